/*
 * Wraps one named session of a Cipl engine. Each method builds a space-separated text command,
 * sends it through Cipl.execute with the session name, and turns the string reply into a
 * CiplError, a value or a CSplitBlob. Window handles go through Cipl.setWindow or setDisplayWindow
 * instead of text commands. The cache path is the only mutable state: setCachePath sets it,
 * closeSource clears it, and the scan, store and restore methods refuse to run while it is null.
 */
package com.soldalio.cipl;

//Class representing a CIPL session
public class CiplSession
{
    private Cipl   m_cipl; //parent CIPL
    private String m_session;      //name of session
    /**
     * Passed to CSplitBlob to unescape string and array payloads and to parse show replies.
     */
    private char   m_escape;          //escape character for CBlobs
    /**
     * Null means no path is known; scanning, storescan and restorescan return CI_EACCESSDENIED
     * until setCachePath is called again.
     */
    private String m_cachePath;  //path for storing channel-list


    //Constructor
    public CiplSession( String name, Cipl cipl, char escape )
    {
        m_cipl = cipl;
        m_session = name;
        m_escape = escape;
        m_cachePath = null;
    }

    //Open a source document (with optional parameters)
    public CiplError openSource( String method, String options )
    {
        // Sends "open <method> <options>", so openSource("a", "b") sends "open a b".
        return m_cipl.convertReturnToError(
                m_cipl.execute(m_session, "open " + method + " " + options)
        );
    }


    //Close a source document or driver
    public CiplError closeSource()
    {
        // Cleared before close is sent, so the path is dropped even if the engine reports a
        // failure.
        m_cachePath = null;
        return m_cipl.convertReturnToError(
                m_cipl.execute(m_session, "close")
        );
    }

    //set the device-window
    public CiplError setSurface(Object window)
    {
        // The window object is handed to Cipl.setWindow rather than encoded into a command string.
        return m_cipl.setWindow(m_session, window);
    }

    //Start any of the open media
    public CiplError play()
    {
        return m_cipl.convertReturnToError(
                m_cipl.execute(m_session, "play")
        );
    }

    //Pause any of the started media
    public CiplError pause()
    {
        return m_cipl.convertReturnToError(
                m_cipl.execute(m_session, "pause")
        );
    }

    //Resume any of the paused media
    public CiplError resume()
    {
        return m_cipl.convertReturnToError(
                m_cipl.execute(m_session, "resume")
        );
    }

    //Stop any of the open media
    public CiplError stop()
    {
        return m_cipl.convertReturnToError(
                m_cipl.execute(m_session, "stop")
        );
    }
    /**
     * Sends "start <scope>"; the overload below appends the control word after a further space.
     */
    public CiplError start(String scope)
    {
        return m_cipl.convertReturnToError(m_cipl.execute(m_session, "start " + scope));
    }
    public CiplError start(String scope, String control)
    {
        return m_cipl.convertReturnToError(m_cipl.execute(m_session, "start " + scope + " " + control));
    }
    public CiplError stop(String scope)
    {
        return m_cipl.convertReturnToError(m_cipl.execute(m_session, "stop " + scope));
    }
    public CiplError  setCachePath( String path)
    {
        // Stored before the command is sent, so the path is kept even when the engine rejects it;
        // the scan methods resend it.
        m_cachePath = path;
        return m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + path));
    }
    public CiplError  startScanFrequency( int system, int start, int end)
    {
    //force set cache path
    if (m_cachePath == null)
    {
            // Returns without sending any command while no cache path is held.
            return CiplError.CI_EACCESSDENIED;
    }
    // The path is resent before each scan; the result of that call is not used, and the returned
    // error is the scan command's own.
    m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
    // For example, startScanFrequency(2, 10, 20) sends "startscan 2 10 20".
    return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startscan " + system + " " + start + " " + end));
    }
    public CiplError  startReScanFrequency( int channel, int system, int start)
    {
    //force set cache path
    if (m_cachePath == null)
    {
            return CiplError.CI_EACCESSDENIED;
    }
    m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
    // Channel comes first here, unlike the other scan commands: "startrescan <channel> <system>
    // <start>".
    return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startrescan " + channel + " " + system + " " + start));
    }
    public CiplError  startScanRegion( int system, int channel)
    {
    //force set cache path
    if (m_cachePath == null)
    {
            return CiplError.CI_EACCESSDENIED;
    }
    m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
    return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startscan region " + system + " " + channel));
    }
    public CiplError  startReScanRegion( int system, int channel)
    {
    //force set cache path
    if (m_cachePath == null)
    {
            return CiplError.CI_EACCESSDENIED;
    }
    m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
    return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startrescan region " + system + " " + channel));
    }
    public CiplError  startScanFile()
    {
    // Needs no cache path, unlike the other scan starters.
    return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startscan file"));
    }
    public CiplError  stopScan()
    {
    return m_cipl.convertReturnToError(m_cipl.execute(m_session, "stopscan"));
    }
    public CiplError  storeScan()
    {
    //force set cache path
    if (m_cachePath == null)
    {
            return CiplError.CI_EACCESSDENIED;
    }
    m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
    // The cache path is sent both as the setting and as the storescan argument.
    return m_cipl.convertReturnToError(m_cipl.execute(m_session, "storescan " + m_cachePath));
    }
    public CiplError  restoreScan()
    {
    //force set cache path
    if (m_cachePath == null)
    {
            return CiplError.CI_EACCESSDENIED;
    }
    m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
    return m_cipl.convertReturnToError(m_cipl.execute(m_session, "restorescan " + m_cachePath));
    }
    public CiplError  waitFor( String scope)
    {
        // Sends "wait <scope>"; the overload below appends the timeout as a decimal number.
        return m_cipl.convertReturnToError(m_cipl.execute(m_session, "wait " + scope));
    }

    public CiplError waitFor(String scope, int timeout)
    {
        return m_cipl.convertReturnToError(m_cipl.execute(m_session, "wait " + scope + " " + timeout));
    }

    public CiplError  select( String scope,int index)
    {
        return m_cipl.convertReturnToError(m_cipl.execute(m_session, "select " + scope + " " + index));
    }
    public Integer getValue( String channel)
    {
    String[] res = m_cipl.execute(m_session, "get " + channel);
    // res[0] holds the status and res[1] the payload; a failure returns 0, and a payload that is
    // not a decimal integer makes Integer.parseInt throw NumberFormatException.
    CiplError error = CiplError.getError(res[0]);

    if(error.failed())
    {
            return 0;
    }
    else {
            return Integer.parseInt(res[1]);
    }
    }
    public CiplError  setValue( String channel, int value)
    {
    return m_cipl.convertReturnToError(m_cipl.execute(m_session, "set " + channel + " " + value));
    }
    public String getString( String channel)
    {
    String[] res = m_cipl.execute(m_session, "get " + channel);
    CiplError error = CiplError.getError(res[0]);

    if(error.failed())
    {
            return null;
    }
    else {
            // The payload is unescaped with this session's escape character; null signals failure.
            return CSplitBlob.unescapeString(res[1], m_escape);
    }
    }
    public CiplError  setString( String channel, String value)
    {
    return m_cipl.convertReturnToError(m_cipl.execute(m_session, "set " + channel + " " + value));
    }
    
    public int[] getRange( String channel)
    {
    int[] out = null;
    String[] res = m_cipl.execute(m_session, "getrange " + channel);
    CiplError error = CiplError.getError(res[0]);

    if (!error.failed())
    {
        // The payload must split on tabs into exactly three integers, so "0\t10\t1" gives {0, 10,
        // 1}; any other field count, or a failed reply, returns null.
        String[] values = res[1].split("\t");
        if (values.length == 3)
            out = new int[]{Integer.parseInt(values[0]), Integer.parseInt(values[1]),
                    Integer.parseInt(values[2])};
    }

    return  out;
    }
    public String getArray( String channel)
    {
    String[] res = m_cipl.execute(m_session, "getarray " + channel);
    CiplError error = CiplError.getError(res[0]);

    if(error.failed())
    {
            return null;
    }
    else {
            return CSplitBlob.unescapeString(res[1], m_escape);
    }
    }
    public CiplError  setArray( String channel, String value)
    {
    return m_cipl.convertReturnToError(m_cipl.execute(m_session, "setarray " + channel + " " + value));
    }

    public CiplError setObject( String channel, Object  window)
    {
    // Only the "ginga display window" channel is handled, and it goes to setDisplayWindow with
    // "ginga"; any other channel returns null rather than a CiplError.
    if (channel.equals("ginga display window"))
    {
            return m_cipl.setDisplayWindow("ginga", m_session, window);
    }
    return null;
    }
    public CiplError  adjustValue( String channel, int steps)
    {
        return m_cipl.convertReturnToError(m_cipl.execute(m_session, "adjust " + channel + " " + steps));
    }
    public CiplError  snapshot( String location)
    {
        return m_cipl.convertReturnToError(m_cipl.execute(m_session, "snapshot " + location));
    }
    public CiplError  snapshot( String location, String path)
    {
        return m_cipl.convertReturnToError(m_cipl.execute(m_session, "snapshot " + location + " " + path));
    }
    public CSplitBlob show( String channel)
    {
    String[] ret = m_cipl.execute(m_session, "show " + channel);
    CiplError error= m_cipl.convertReturnToError(ret);

    // Returns null for a failed reply and also for an empty payload; otherwise the payload is
    // parsed into a CSplitBlob.
    if (error.failed() || ret[1].length() <= 0)
            return null;
    else return new CSplitBlob(ret[1], m_escape);
    }
    public CSplitBlob show( String channel, String response)
    {
    String[] ret = m_cipl.execute(m_session, "show " + channel + " "+response);
    CiplError error= m_cipl.convertReturnToError(ret);

    // Unlike the one-argument form, an empty payload still produces a CSplitBlob.
    if (error.failed())
            return null;
    else return new CSplitBlob(ret[1], m_escape);
    }

    public CiplError startSignalTest(int freq, int bandwith)
    {
        // Sends "startsignaltest <freq> <bandwith>".
        return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startsignaltest " + freq + " " + bandwith));
    }

    public CiplError stopSignalTest()
    {
        return m_cipl.convertReturnToError(m_cipl.execute(m_session, "stopsignaltest"));
    }
    public String[] execute(String command)
    {   return m_cipl.execute(m_session, command);  }
}
