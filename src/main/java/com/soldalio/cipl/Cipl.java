/*
 * Wraps a native manager reached through JNI: loadLibrary, createManager and openManager obtain
 * handles in that order, and closeManager, destroyManager and freeLibrary release them in reverse.
 * Sessions and text commands run through execute in between. Events from the registered native
 * callback and from the SMS registration, version and channel info helpers all funnel into
 * eventCallback. eventCallback either queues them for a NotifyThread that calls the application's
 * handler, or calls the handler directly. Command results are string arrays: the first element
 * names a CiplError and the second holds a tab and newline blob read with CSplitBlob.
 */
package com.soldalio.cipl;

import com.soldalio.verificationlibrary.CiChannelCollector;
import com.soldalio.verificationlibrary.CiSmsRegisterLibrary;
import com.soldalio.verificationlibrary.CiVerificationLibraryDefines;
import com.soldalio.verificationlibrary.VersionManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Cipl implements CiplCallback, CiSmsRegisterLibrary.SmsVerificationListener,
		VersionManager.VersionManagerListener, CiVerificationLibraryDefines.CommandListener {
	static {
		// The JNI bridge loads when the class is initialized, and every native method below
		// depends on it.
		System.loadLibrary("CiplJni");
	}
	
	/**
	 * Native calls take the long handles kept below; a handle of 0 means the load or create step
	 * failed or has not run.
	 */
	private native long		 NLoadLibrary(String libname);
	private native int 		 NFreeLibrary(long library);
	private native long		 NCreateManager(long library);
	private native int 		 NDestroyManager(long manager);
	private native int		 NOpenManager(long manager, int sessionNameCodepage, int escapeChar);
	private native int		 NCloseManager(long manager);
	private native String	 NGetMgrEnv(long manager, String var);
	private native int		 NSetMgrEnv(long manager, String var, String value);
	private native String[]	 NExecute(long manager, String session, String command);
	private native int		 NSetEventCallback(long manager, CiplCallback callback);
	private native int		 NSetWindow(long manager, String session, Object window);
	private native int		 NSetDisplayWindow(String session, long manager, String display, Object pWndObj);
	private native int 		 NCreateSession(long manager, String sessionName, int flags);
	private native int 		 NDestroySession(long manager, String session);
	private native void NPrint(String str);

	/**
	 * Zero means no manager, and almost every public method checks for that first and returns
	 * CI_EUNEXPECTED or null.
	 */
	private long m_manager = 0;
	private long m_library = 0;
	/**
	 * Saved by openManager and used to unescape result blobs in getTunerType.
	 */
	private char m_escape = 0;
	/**
	 * Delivers queued events to uiCallback on its own thread; openManager starts it and
	 * closeManager stops it.
	 */
	private NotifyThread m_notifier = new NotifyThread();
	private boolean m_asyncNotify = true;
	
	private CiplCallback uiCallback = null;
	private CiSmsRegisterResult m_smsreglib = null;
	private CiVersionResult m_versionlib = null;	
	private CiChannelInfoResult m_channelCollector = null;	
	/**
	 * Set by openManager and handed to each helper library when that helper is first created.
	 */
	private Object m_context = null;

	//
	// Interface implementation
	//
	@Override
    public void eventCallback(String[] msg)
	{
		// With async notify on, the event is only queued and this call returns at once; otherwise
		// the handler runs on the calling thread.
		if (m_asyncNotify && m_notifier != null) {
			m_notifier.postMessage(msg);
		}
		else {
			if (uiCallback != null)
				uiCallback.eventCallback(msg);			
		}
	}

	/**
	 * Subtitle and video frame callbacks skip the queue and reach the handler on the calling
	 * thread even when async notify is on.
	 */
	@Override
    public void subtitleCallback(int[] subtitle, int width, int height, int type, boolean display)
    {
		if (uiCallback != null)
			uiCallback.subtitleCallback(subtitle, width, height, type, display);
	}

	@Override
    public void videoFrameCallback(String session, long[] ptsArray, int width, int height, int[] videoFrames) {
		if (uiCallback != null)
			uiCallback.videoFrameCallback(session, ptsArray, width, height, videoFrames);
    }

	/**
	 * Maps tuner names reported by the "get tunertype" command to numeric codes. Name lookups
	 * ignore case, and any name or code not listed gives CIPL_TUNER_UNKNOWN (-1).
	 */
	public enum CiplTunerType {
	
		CIPL_TUNER_NONE("None", -101),
		CIPL_TUNER_UNKNOWN("Unknown", -1),
		CIPL_TUNER_INTEGRATED("Integrated", 0),
		CIPL_TUNER_USB("USB", 1),
		CIPL_TUNER_WIRELESS("Wireless", 2),
		CIPL_TUNER_STREAMING("Streaming", 104),
		CIPL_TUNER_FILE("File", 105);
	
		private final String typeName;
		private final int typeCode;
		
		private CiplTunerType(String typeName, int typeCode) {
			this.typeName = typeName;
			this.typeCode = typeCode;
		}
	
		public int typeCode() {
			return typeCode;
		}
	
		public String typeName() {
			return typeName;
		}
	
		static public int getCode(String typeName) {
			for (CiplTunerType t : values()) {
				if ( t.typeName.equalsIgnoreCase(typeName) ) {
					return t.typeCode;
				}
			}
			return CIPL_TUNER_UNKNOWN.typeCode();
		}
		
		static public String getName(int typeCode) {
			for (CiplTunerType t : values()) {
				if ( t.typeCode == typeCode ) {
					return t.typeName;
				}
			}
			return CIPL_TUNER_UNKNOWN.typeName();
		}
		
		/**
		 * A null name matches nothing, because equalsIgnoreCase(null) is false, so it yields
		 * CIPL_TUNER_UNKNOWN.
		 */
		static public CiplTunerType getTunerType(String typeName) {
			for (CiplTunerType t : values()) {
				if ( t.typeName.equalsIgnoreCase(typeName) ) {
					return t;
				}
			}
			return CIPL_TUNER_UNKNOWN;
		}
	
	
		static public CiplTunerType getTunerType(int typeCode) {
			for (CiplTunerType t : values()) {
				if ( t.typeCode == typeCode ) {
					return t;
				}
			}
			return CIPL_TUNER_UNKNOWN;
		}
	}
	
	//class for communicate with SDK to register product
	private class CiSmsRegisterResult extends CiSmsRegisterLibrary
	{
		//tuner types defined
		public static final int CIPL_TUNER_TYPE_NONE = -101;
		/**
		 * Same values as the codes in CiplTunerType.
		 */
		public static final int CIPL_TUNER_TYPE_UNKNOWN = -1;
		public static final int CIPL_TUNER_TYPE_INTEGRATED = 0;
		public static final int CIPL_TUNER_TYPE_USB = 1;
		public static final int CIPL_TUNER_TYPE_WIRELESS = 2;
		public static final int CIPL_TUNER_TYPE_STREAMING = 104;
		public static final int CIPL_TUNER_TYPE_FILE = 105;

		/**
		 * Set to true only by onStatus; resultPass is meaningful only once this is true.
		 */
		boolean verified = false;
		boolean resultPass = false;
		int errorCode = 0;
		String errorDescription = "";
		
		public CiSmsRegisterResult(Object context) {
			super(context);
		}
		
		//Return true while not yet verified, otherwise whether verification passed
		public boolean registerPass()
		{
			if(!verified){
				return true;
			}
			else{
				return resultPass;
			}
		}
	}
	
	//class for communicate with SDK to retrieve version info
	private class CiVersionResult extends VersionManager
	{
		/**
		 * Set before a version request and cleared in onVersionCheckFinished, so it blocks
		 * overlapping requests.
		 */
		boolean isRetrieving = false;
		boolean isRetrieved = false;
		int errorCode = 0;
		String description = "";
		
		public CiVersionResult(Object context) {
			super(context);
		}
	}
	
	//class for communicate with SDK to check and upload channel info
	private class CiChannelInfoResult extends CiChannelCollector
	{
		boolean isRetrieving = false;
		boolean isRetrieved = false;
		int errorCode = 0;
		String description = "";
		
		public CiChannelInfoResult(Object context) {
			super(context);
		}
	}
	

	//buddy thread for notification
	class NotifyThread extends Thread {
		/**
		 * A synchronized list, because eventCallback adds from the caller's thread while run
		 * removes on this thread.
		 */
		private List<String[]> msgQueue = Collections.synchronizedList(new LinkedList<String[]>());
		/**
		 * Volatile so that the loop sees a flag set by closeManager on another thread.
		 */
		private volatile boolean exit = false;
		
		public void postMessage(String[] msg) {
			msgQueue.add(msg);
		}

		public void clearMessage() {
			msgQueue.clear();
		}

		/**
		 * Only sets the flag: the loop ends at its next check, and messages still queued are not
		 * delivered by this thread.
		 */
		public void exit() {
			exit = true;
		}
		
		@Override
		public void start() {
			// Clears the flag so that a thread created after a previous stop can run its loop.
			exit = false;
			super.start();
		}
		
		@Override
		public void run() {
			// When the queue is empty the thread polls every millisecond.
			while (!exit) {
				if (msgQueue.size() > 0) {
					String[] msg = msgQueue.remove(0);
					// uiCallback is read for each message, so a handler replaced by
					// setEventCallback takes effect from the next message on.
					if (uiCallback != null && msg != null)
						uiCallback.eventCallback(msg);
				}
				else {
					try {
						sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
		
	/**
	 * Creates no native state; loadLibrary must be called before createManager.
	 */
	public Cipl() {	}

	//
	// Setup
	//
	public CiplError loadLibrary(String libname) {

		// Loading again frees the current library first.
		if (m_library != 0) {
			freeLibrary();
		}

		m_library = NLoadLibrary(libname);
		// A zero handle from the native loader is reported as CI_EFAIL.
		return  (m_library == 0) ? CiplError.CI_EFAIL : CiplError.CI_SOK;
	}

	public CiplError freeLibrary() {

		if (m_library == 0)
			return CiplError.CI_EUNEXPECTED;

		// The handle is cleared even when the native free reports an error, so a second call
		// returns CI_EUNEXPECTED.
		int ret = NFreeLibrary(m_library);
		m_library = 0;
		
		return CiplError.getError(ret);
	}

	public CiplError createManager() {

		// Needs a loaded library and no existing manager; a second createManager without
		// destroyManager is refused.
		if ( (m_library == 0) || (m_manager != 0) )
			return CiplError.CI_EUNEXPECTED;

		m_manager = NCreateManager(m_library);
		return (m_manager == 0) ? CiplError.CI_EFAIL : CiplError.CI_SOK;		
	}

	public CiplError destroyManager() {

		if (m_manager == 0)
			return CiplError.CI_EUNEXPECTED;

		// As with freeLibrary, the handle is cleared whatever the native result.
		int ret = NDestroyManager(m_manager);		
		m_manager = 0;

		return CiplError.getError(ret);
	}

	public CiplError openManager(Object context, char escape) {

		if (m_manager == 0)
			return CiplError.CI_EUNEXPECTED;

		// Context and escape are stored before the native open, so helpers and blob parsing use
		// them from then on.
		m_context = context;
		m_escape = escape;
		if (m_notifier != null) {
			// A Thread can be started only once: after closeManager a new notifier takes the stopped
			// one's place. Calling openManager twice without closeManager throws IllegalThreadStateException.
			if (m_notifier.exit)
				m_notifier = new NotifyThread();
			m_notifier.start();
		}
		
		// The session name code page is passed as 0, and the escape character is passed as an int.
		return CiplError.getError(NOpenManager(m_manager, 0, escape));
	}

	public CiplError closeManager() {

		if (m_manager == 0)
			return CiplError.CI_EUNEXPECTED;

		// Events still queued when the notifier stops are never delivered: the next openManager
		// starts a fresh notifier with an empty queue.
		if (m_notifier != null) {
			m_notifier.exit();
		}

		// m_manager stays set after closing, so destroyManager must still be called to release it.
		return CiplError.getError(NCloseManager(m_manager));
	}

	public CiplError setEventCallback(CiplCallback evtCb) {
		return setEventCallback(evtCb, true);
	}

	public CiplError setEventCallback(CiplCallback evtCb, boolean useAsyncNotify) {

		if (m_manager == 0)
			return CiplError.CI_EUNEXPECTED;

		m_asyncNotify = useAsyncNotify;
		uiCallback = evtCb;
		// This object, not the handler, is registered whenever a notifier exists or the handler is
		// null. Native events then pass through eventCallback and follow the async setting.
		return CiplError.getError(NSetEventCallback(m_manager, (evtCb == null || m_notifier != null) ? this : evtCb));
	}

	public CiplError setWindow(String  session, Object hWnd) {

		if (m_manager == 0)
			return CiplError.CI_EUNEXPECTED;

		return CiplError.getError(NSetWindow(m_manager, session, hWnd));
	}

	public CiplError setDisplayWindow(String session, String displayInfo, Object hWnd) {

		if (m_manager == 0)
			return CiplError.CI_EUNEXPECTED;

		return CiplError.getError(NSetDisplayWindow(session, m_manager, displayInfo, hWnd));
	}

	public CiplError setWindow(String  session, String handle) {

		if (m_manager == 0)
			return CiplError.CI_EUNEXPECTED;

		// The handle goes as text inside the "sethwnd internal" command instead of through
		// NSetWindow.
		return convertReturnToError(execute(session, "sethwnd internal "+handle));
	}

	public String getMgrEnv(String var) {

		if (m_manager == 0)
			return null;

		return NGetMgrEnv(m_manager, var);
	}

	public CiplError setMgrEnv(String var, String value) {

		if (m_manager == 0)
			return CiplError.CI_EUNEXPECTED;

		return CiplError.getError(NSetMgrEnv(m_manager, var, value));
	}

	public CiplError createSession(String sessionName, int type) {

		if (m_manager == 0)
			return CiplError.CI_EUNEXPECTED;

		return CiplError.getError(NCreateSession(m_manager, sessionName, type));
	}

	public CiplError destroySession(String sessionName) {

		if (m_manager == 0)
			return CiplError.CI_EUNEXPECTED;

		return CiplError.getError(NDestroySession(m_manager, sessionName));
	}

	public String[] execute(String session, String command) {
		if (m_manager == 0)
			return new String[] { CiplError.CI_EUNEXPECTED.errname() ,  "" , ""};

		return NExecute(m_manager, session, command);
	}

	public CiplError convertReturnToError(String execRet[]) {
		if (execRet == null)
			return CiplError.CI_EFAIL;
			
		// ["CI_EFAIL", ...] gives CI_EFAIL, an empty first element gives CI_SOK, and an unlisted
		// name gives CI_EUNKNOWN.
		return (execRet[0] == null || execRet[0].length() == 0) ?  CiplError.CI_SOK :  CiplError.getError(execRet[0]);
	}

	//
	// utility functions
	//
	static public void printBlob(String blob) {

		// No escape character is given here, so fields are printed without unescaping.
		CSplitBlob resultBlob = new CSplitBlob(blob);
		resultBlob.print();
	}

	static public void printBlob(String blob, char escape) {

		CSplitBlob resultBlob = new CSplitBlob(blob, escape);
		resultBlob.print();
	}

	//
	// SMS Verification
	//
	public CiplError registerPhoneNum(String session, String phoneNumber)
	{
		CiplError error;
		
		//prepare for sms register library
		if(prepareSmsRegister(m_context, session) == false){
			// Fails when there is no manager or the helper rejects the OEM id.
			return CiplError.CI_ELICENSE;
		}

		if (phoneNumber == null) { //phone number is null then to enquire current verfication status
			// The result of either request arrives later through onFinished or onStatus; the code
			// here only says whether the request started.
			int ret = m_smsreglib.checkSmsRegisterStatusAsync(this);
			if (ret != 0) {
				error = CiplError.getError(ret);
			} else {
				error = CiplError.CI_SOK;
			}
		}
		else {		
			m_smsreglib.setPhoneNumber(phoneNumber);
			int ret = m_smsreglib.requestSMSVerificationCodeAsync(this);
			if(ret != 0){
				error = CiplError.getError(ret);
			}
			else		
			{
				error = CiplError.CI_SOK;
			}
		}
	
		return error;
	}


	private String getOEMId(String session)
	{
		// Returns one fixed id, used by both SMS registration and version requests.
		return "OemId";
	}

	private CiplTunerType getTunerType(String session)
	{
		CiplTunerType tunerType = CiplTunerType.CIPL_TUNER_UNKNOWN;

		if (m_manager == 0 || session == null) {
			return tunerType;
		}
		
		String[] ret = NExecute(m_manager, session, "get tunertype");

		// The first field of the first row names the tuner, so "USB" gives CIPL_TUNER_USB. An
		// unlisted error name becomes CI_EUNKNOWN, which fails and leaves CIPL_TUNER_UNKNOWN.
		if (CiplError.getError(ret[0]).succeeded()) {
			CSplitBlob resultBlob = new CSplitBlob(ret[1], m_escape);
			// A null blob gives a null item and an empty one gives "". Neither matches a tuner
			// name, so both yield CIPL_TUNER_UNKNOWN.
			String tunerName = resultBlob.getItem(0, 0);
			tunerType = CiplTunerType.getTunerType(tunerName);
		}
		
		return tunerType;
	}
	
	private boolean prepareSmsRegister(Object context, String session)
	{
		boolean result = false;
		
		// The helper is created once and keeps the first context it was given.
		if(m_smsreglib == null){		
			m_smsreglib = new CiSmsRegisterResult(context);
		}

		if(m_manager != 0)
		{
			// The tuner type is queried again from the session on every call.
			m_smsreglib.setTunerType((int) getTunerType(session).typeCode());

			//setting oem id
			String oemid = getOEMId(session);
			if(oemid!=null){
				result = m_smsreglib.setOemId(oemid);
			}
		}
	
		return result;
	}
	
	// For sms register result
	@Override
	public void onFinished(int error, String errorDescription) {
		// Posts the result through eventCallback with an empty first element, as tab-separated
		// fields, e.g. "CIPL_SDK_RegisterFailed\t7\tbad number".
		m_smsreglib.errorCode = error;
		m_smsreglib.errorDescription = errorDescription;
		if(error == 0){
			String msg = "CIPL_SDK_RegisterSuccess" + '\t' + error + '\t' + errorDescription;
			eventCallback(new String[]{"", msg});
		}
		else{
			String msg = "CIPL_SDK_RegisterFailed" + '\t' + error + '\t' + errorDescription;
			eventCallback(new String[]{"", msg});
		}
	}

	// For sms verification result
	@Override
	public void onStatus(int error, String errorDescription, int isVerified, String number) {
		m_smsreglib.errorCode = error;
		m_smsreglib.errorDescription = errorDescription;
		// A failure still marks the status as verified and is followed by a status event. With
		// error 5 and isVerified 1, RegisterFailed is posted, then RegisterStatus with 1, and
		// resultPass stays false.
		if (error != 0) {
			String msg = "CIPL_SDK_RegisterFailed" + '\t' + error + '\t' + errorDescription;
			eventCallback(new String[]{"", msg});
		}
		
		m_smsreglib.verified = true;
		// An isVerified of zero counts as a pass, so registerPass then returns true.
		if(isVerified == 0){
			m_smsreglib.resultPass = true;
		}
		else{
			m_smsreglib.resultPass = false;
		}
		String msg = "CIPL_SDK_RegisterStatus" + '\t' + isVerified + '\t' + number;
		eventCallback(new String[]{"", msg});
	}
	
	//
	// Version manager
	//
	public boolean retrieveVersionInfo(String session, final String subId) {
		// A call made before openManager creates the helper with a null context.
		if (m_versionlib == null) {
			m_versionlib = new CiVersionResult(m_context);
		}

		// Only one request may be in flight; while isRetrieving is set, further calls return
		// false.
		if (m_versionlib == null || m_manager == 0 || m_versionlib.isRetrieving) {
			return false;
		}
		
		String oemId = getOEMId(session);
		if (subId != null) {
			// With subId "7" the parameters become "oemid:OemId;appid:7"; a null subId leaves
			// "oemid:OemId".
			oemId += ";" + ("appid:" + subId);
		}
		m_versionlib.setParameters("oemid:" + oemId);
		m_versionlib.isRetrieving = true;
		int result = m_versionlib.getVersionAynsc(this);
		
		// True means only that the request was accepted; the version or the error code arrives
		// later as an event.
		return (result == 0);
	}
	
	@Override
	public void onVersionCheckFinished(int errorCode, String description) {
		m_versionlib.errorCode = errorCode;
		m_versionlib.description = description;
		if (errorCode == 0) {
			m_versionlib.isRetrieved = true;
				String msg = "CIPL_SDK_VersionStr" + '\t' + description;
				eventCallback(new String[]{"", msg});
		} else {
				String msg = "CIPL_SDK_VersionErr" + '\t' + errorCode;
				eventCallback(new String[]{"", msg});
		}
		// Cleared last, after the event is posted, so a new request can start.
		m_versionlib.isRetrieving = false;
	}

	//
	// Channel Info
	//
	public boolean isChannelInfoUploaded(String session, String parameters)
	{
		// The collector is created once; the answer arrives later through onCommandFinished.
		if (m_channelCollector == null) {
			m_channelCollector = new CiChannelInfoResult(m_context);
		}
		
		// True when the check request is accepted; the answer comes as a
		// CIPL_SDK_CheckChannelInfoExists event.
		return (m_channelCollector.checkExistsAsync(parameters, this) == 0);
	}
	
	public boolean uploadChannelInfo(String session, String parameters)
	{
		if (m_channelCollector == null) {
			m_channelCollector = new CiChannelInfoResult(m_context);
		}
		
		// True when the upload request is accepted; completion comes as a
		// CIPL_SDK_ChannelInfoUpload event carrying the code.
		return (m_channelCollector.uploadAsync(parameters, this) == 0);
	}

	@Override
	public void onCommandFinished(String command, String code, String message, String result) {
		// Reports the result of the channel info existence check and of the channel info upload.
		
		if (command == null || code == null || message == null || result == null) {
			// An event with any null field is dropped.
			return;
		}
		
		int errCode = 0;

		try
		{
			// A code that is not numeric drops the event silently.
			errCode = Integer.valueOf(code);
		}
		catch(NumberFormatException nfe)
		{
			return;
		}

		String msg = "";
		
		// Command is_channel_info_exists with code "0" and result "1" gives
		// "CIPL_SDK_CheckChannelInfoExists\t1".
		if (command.equals("is_channel_info_exists"))
		{
			// On success the event carries the result; on failure it carries the error code.
			if (errCode == 0) {
				msg = "CIPL_SDK_CheckChannelInfoExists" + '\t' + result;
			} else {
				msg = "CIPL_SDK_CheckChannelInfoExists" + '\t' + code;
			}
		}
		else if (command.equals("upload_channel_info"))
		{
			msg = "CIPL_SDK_ChannelInfoUpload" + '\t' + code;
		} else {
			// Other commands produce no event.
			return;
		}
		
		eventCallback(new String[]{"", msg});
	}
}
