/*
 * Maps a frequency in Hz on an 8 MHz grid to a channel number, e.g. 482000000 gives 22.
 */
package com.soldalio.dtv.player;

public class FreqTable {
	public static int dvbUHFGetChannelNo8MHz(int nFreqHz)
	{
		int nStartFreq = 474000000;
		int nChannelNo = 21;
		int nNum = (850000000 - nStartFreq) / 8000000 + 1;
		
		for (int i=0; i<nNum; i++)
		{
			if ((nStartFreq + i * 8000000) == nFreqHz)
			{
				return nChannelNo + i;
			}
		}
		
		// Returned for any frequency that is off the grid.
		return 65535;
	}
}
