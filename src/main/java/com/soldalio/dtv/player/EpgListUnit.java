/*
 * Holds fixed in-memory sample data for a channel list and an event guide: fifteen channel entries
 * and, for each of them, one row of timed events. Nothing is loaded or computed; both arrays are
 * built by field initializers when an EpgListUnit is constructed, so every instance gets its own
 * fresh copies. Both arrays have fifteen entries, so a single position can index either one. The
 * event rows reuse five schedules in a repeating cycle, so the channel number stored in an event
 * is not always the row it sits in.
 */
package com.soldalio.dtv.player;

import java.util.GregorianCalendar;

/**
 * Has no constructor or methods; its only state is the two public arrays, which callers read and
 * may modify in place.
 */
public class EpgListUnit {

	/**
	 * Declared without static, so each ChListData carries a hidden reference to an EpgListUnit and
	 * can only be created through one, as chlist_data's initializer does implicitly.
	 */
	public class ChListData
	{
		/**
		 * Equals the entry's position in chlist_data, 0 to 14, and so also the row of evtlist_data
		 * with the same index.
		 */
		public int     chNo;
		public String  chName;
		/**
		 * Set true for only three sample entries, at positions 1, 6 and 11, five apart.
		 */
		public boolean isPlaying;
		/**
		 * Copies the three arguments straight into the fields with no checks; a null name is
		 * stored as is.
		 */
		public ChListData(int no,String name,boolean isPlay)
		{
			chNo=no;
			chName=name;
			isPlaying=isPlay;
		}
	}
	/**
	 * Static, unlike ChListData, so events can be created without an EpgListUnit instance.
	 */
	public static class EvtListData
	{
		/**
		 * Holds values 0 to 4 only, repeating every five rows of evtlist_data; row 7, for example,
		 * holds events whose channel is 2, so this field is the row index mod 5, not the chNo of
		 * the row's channel.
		 */
		public int channel;
		/**
		 * Titles repeat across rows and even within one row, as rows 2, 7 and 12 list the same
		 * title twice in succession.
		 */
		public String evt_name;
		/**
		 * Stored by reference, not copied, so changing the passed calendar later also changes this
		 * event's start.
		 */
		public GregorianCalendar startTime;
		/**
		 * Within a row each endTime is one minute before the next event's startTime, so events
		 * never overlap; in row 0, one event ends at 6:30 and the next starts at 6:31.
		 */
		public GregorianCalendar endTime;
		/**
		 * Takes the calendars as given; nothing checks that start precedes end or that ch fits
		 * within chlist_data.
		 */
		public EvtListData(int ch,String name,GregorianCalendar start,GregorianCalendar end)
		{
			channel=ch;
			evt_name=name;
			startTime=start;
			endTime=end;
		}
	}
	
	/**
	 * Fifteen entries whose chNo equals their index; the trailing comma after the last element is
	 * allowed by Java array initializers and adds no element.
	 */
	public ChListData[] chlist_data={
		new ChListData(0,"CCTV-1",false),
		new ChListData(1,"CCTV-2",true),
		new ChListData(2,"CCTV-3",false),
		new ChListData(3,"CCTV-4",false),
		new ChListData(4,"CCTV-5",false),
		new ChListData(5,"CCTV-6",false),
		new ChListData(6,"CCTV-7",true),
		new ChListData(7,"CCTV-8",false),
		new ChListData(8,"CCTV-9",false),
		new ChListData(9,"CCTV-10",false),
		new ChListData(10,"CCTV-11",false),
		new ChListData(11,"CCTV-12",true),
		new ChListData(12,"CCTV-13",false),
		new ChListData(13,"CCTV-14",false),
		new ChListData(14,"CCTV-15",false),
		
	};
	
	/**
	 * One row per chlist_data entry, fifteen in total, built from five schedules repeated three
	 * times, so rows 0, 5 and 10 match in content but are separate objects. Rows 2, 7 and 12 hold
	 * five events and the others four, so callers must use each row's own length.
	 * GregorianCalendar months are zero-based, and the literal 04 in some end times is octal but
	 * equals 4, naming the same month as the plain 4 elsewhere. Each row starts late in the
	 * evening and runs past midnight, spanning more than a full day.
	 */
	public EvtListData[][] evtlist_data = {
		{new EvtListData(0,"NEWS ASIA",new GregorianCalendar(2011, 4, 24, 23, 58),new GregorianCalendar(2011, 04, 25, 6, 30)),
		 new EvtListData(0,"LEARNING CHINESE",new GregorianCalendar(2011, 4, 25, 6, 31),new GregorianCalendar(2011, 4, 25, 13, 58)),
		 new EvtListData(0,"DOCUMENTARY",new GregorianCalendar(2011, 4, 25, 13, 59),new GregorianCalendar(2011, 4, 25, 19, 31)),
		 new EvtListData(0,"KUNGFU",new GregorianCalendar(2011, 4, 25, 19, 32),new GregorianCalendar(2011, 4, 26, 0, 59))
		},
		{new EvtListData(1,"ShouShou",new GregorianCalendar(2011, 4, 24, 23, 30),new GregorianCalendar(2011, 04, 25, 3, 50)),
		 new EvtListData(1,"YanFengJiao",new GregorianCalendar(2011, 4, 25, 3, 51),new GregorianCalendar(2011, 4, 25, 12, 28)),
		 new EvtListData(1,"Feng Sister",new GregorianCalendar(2011, 4, 25, 12, 29),new GregorianCalendar(2011, 4, 25, 18, 46)),
		 new EvtListData(1,"FuRong Sister",new GregorianCalendar(2011, 4, 25, 18, 47),new GregorianCalendar(2011, 4, 26, 1, 29))
		},
		{new EvtListData(2,"CULTURE EXPRESS",new GregorianCalendar(2011, 4, 24, 23, 22),new GregorianCalendar(2011, 04, 25, 11, 35)),
		 new EvtListData(2,"AROUND CHINA",new GregorianCalendar(2011, 4, 25, 11, 36),new GregorianCalendar(2011, 4, 25, 16, 22)),
		 new EvtListData(2,"CCTV NEWS",new GregorianCalendar(2011, 4, 25, 16, 23),new GregorianCalendar(2011, 4, 25, 20, 36)),
		 new EvtListData(2,"CENTRE STAGE",new GregorianCalendar(2011, 4, 25, 20, 37),new GregorianCalendar(2011, 4, 25, 23, 20)),
		 new EvtListData(2,"CENTRE STAGE",new GregorianCalendar(2011, 4, 25, 23, 21),new GregorianCalendar(2011, 4, 26, 1, 50))
		},
		{new EvtListData(3,"China News",new GregorianCalendar(2011, 4, 24, 22, 50),new GregorianCalendar(2011, 04, 25, 3, 40)),
		 new EvtListData(3,"WORLD WIDE WATCH",new GregorianCalendar(2011, 4, 25, 3, 41),new GregorianCalendar(2011, 4, 25, 13, 50)),
		 new EvtListData(3,"AROUND CHINA 30",new GregorianCalendar(2011, 4, 25, 13, 51),new GregorianCalendar(2011, 4, 25, 17, 20)),
		 new EvtListData(3,"FINANCIAL REPORT",new GregorianCalendar(2011, 4, 25, 17, 21),new GregorianCalendar(2011, 4, 26, 0, 30))
		},
		{new EvtListData(4,"SPORTSCENE",new GregorianCalendar(2011, 4, 24, 23, 10),new GregorianCalendar(2011, 04, 25, 2, 10)),
		 new EvtListData(4,"NEWS ASIA",new GregorianCalendar(2011, 4, 25, 2, 11),new GregorianCalendar(2011, 4, 25, 8, 29)),
		 new EvtListData(4,"CULTURE EXPRESS",new GregorianCalendar(2011, 4, 25, 8, 30),new GregorianCalendar(2011, 4, 25, 16, 55)),
		 new EvtListData(4,"CHINESE COOKING",new GregorianCalendar(2011, 4, 25, 16, 56),new GregorianCalendar(2011, 4, 26, 0, 30))
		},
		{new EvtListData(0,"NEWS ASIA",new GregorianCalendar(2011, 4, 24, 23, 58),new GregorianCalendar(2011, 04, 25, 6, 30)),
		 new EvtListData(0,"LEARNING CHINESE",new GregorianCalendar(2011, 4, 25, 6, 31),new GregorianCalendar(2011, 4, 25, 13, 58)),
		 new EvtListData(0,"DOCUMENTARY",new GregorianCalendar(2011, 4, 25, 13, 59),new GregorianCalendar(2011, 4, 25, 19, 31)),
		 new EvtListData(0,"KUNGFU",new GregorianCalendar(2011, 4, 25, 19, 32),new GregorianCalendar(2011, 4, 26, 0, 59))
		},
		{new EvtListData(1,"ShouShou",new GregorianCalendar(2011, 4, 24, 23, 30),new GregorianCalendar(2011, 04, 25, 3, 50)),
		 new EvtListData(1,"YanFengJiao",new GregorianCalendar(2011, 4, 25, 3, 51),new GregorianCalendar(2011, 4, 25, 12, 28)),
		 new EvtListData(1,"Feng Sister",new GregorianCalendar(2011, 4, 25, 12, 29),new GregorianCalendar(2011, 4, 25, 18, 46)),
		 new EvtListData(1,"FuRong Sister",new GregorianCalendar(2011, 4, 25, 18, 47),new GregorianCalendar(2011, 4, 26, 1, 29))
		},
		{new EvtListData(2,"CULTURE EXPRESS",new GregorianCalendar(2011, 4, 24, 23, 22),new GregorianCalendar(2011, 04, 25, 11, 35)),
		 new EvtListData(2,"AROUND CHINA",new GregorianCalendar(2011, 4, 25, 11, 36),new GregorianCalendar(2011, 4, 25, 16, 22)),
		 new EvtListData(2,"CCTV NEWS",new GregorianCalendar(2011, 4, 25, 16, 23),new GregorianCalendar(2011, 4, 25, 20, 36)),
		 new EvtListData(2,"CENTRE STAGE",new GregorianCalendar(2011, 4, 25, 20, 37),new GregorianCalendar(2011, 4, 25, 23, 20)),
		 new EvtListData(2,"CENTRE STAGE",new GregorianCalendar(2011, 4, 25, 23, 21),new GregorianCalendar(2011, 4, 26, 1, 50))
		},
		{new EvtListData(3,"China News",new GregorianCalendar(2011, 4, 24, 22, 50),new GregorianCalendar(2011, 04, 25, 3, 40)),
		 new EvtListData(3,"WORLD WIDE WATCH",new GregorianCalendar(2011, 4, 25, 3, 41),new GregorianCalendar(2011, 4, 25, 13, 50)),
		 new EvtListData(3,"AROUND CHINA 30",new GregorianCalendar(2011, 4, 25, 13, 51),new GregorianCalendar(2011, 4, 25, 17, 20)),
		 new EvtListData(3,"FINANCIAL REPORT",new GregorianCalendar(2011, 4, 25, 17, 21),new GregorianCalendar(2011, 4, 26, 0, 30))
		},
		{new EvtListData(4,"SPORTSCENE",new GregorianCalendar(2011, 4, 24, 23, 10),new GregorianCalendar(2011, 04, 25, 2, 10)),
		 new EvtListData(4,"NEWS ASIA",new GregorianCalendar(2011, 4, 25, 2, 11),new GregorianCalendar(2011, 4, 25, 8, 29)),
		 new EvtListData(4,"CULTURE EXPRESS",new GregorianCalendar(2011, 4, 25, 8, 30),new GregorianCalendar(2011, 4, 25, 16, 55)),
		 new EvtListData(4,"CHINESE COOKING",new GregorianCalendar(2011, 4, 25, 16, 56),new GregorianCalendar(2011, 4, 26, 0, 30))
		},
		{new EvtListData(0,"NEWS ASIA",new GregorianCalendar(2011, 4, 24, 23, 58),new GregorianCalendar(2011, 04, 25, 6, 30)),
		 new EvtListData(0,"LEARNING CHINESE",new GregorianCalendar(2011, 4, 25, 6, 31),new GregorianCalendar(2011, 4, 25, 13, 58)),
		 new EvtListData(0,"DOCUMENTARY",new GregorianCalendar(2011, 4, 25, 13, 59),new GregorianCalendar(2011, 4, 25, 19, 31)),
		 new EvtListData(0,"KUNGFU",new GregorianCalendar(2011, 4, 25, 19, 32),new GregorianCalendar(2011, 4, 26, 0, 59))
		},
		{new EvtListData(1,"ShouShou",new GregorianCalendar(2011, 4, 24, 23, 30),new GregorianCalendar(2011, 04, 25, 3, 50)),
		 new EvtListData(1,"YanFengJiao",new GregorianCalendar(2011, 4, 25, 3, 51),new GregorianCalendar(2011, 4, 25, 12, 28)),
		 new EvtListData(1,"Feng Sister",new GregorianCalendar(2011, 4, 25, 12, 29),new GregorianCalendar(2011, 4, 25, 18, 46)),
		 new EvtListData(1,"FuRong Sister",new GregorianCalendar(2011, 4, 25, 18, 47),new GregorianCalendar(2011, 4, 26, 1, 29))
		},
		{new EvtListData(2,"CULTURE EXPRESS",new GregorianCalendar(2011, 4, 24, 23, 22),new GregorianCalendar(2011, 04, 25, 11, 35)),
		 new EvtListData(2,"AROUND CHINA",new GregorianCalendar(2011, 4, 25, 11, 36),new GregorianCalendar(2011, 4, 25, 16, 22)),
		 new EvtListData(2,"CCTV NEWS",new GregorianCalendar(2011, 4, 25, 16, 23),new GregorianCalendar(2011, 4, 25, 20, 36)),
		 new EvtListData(2,"CENTRE STAGE",new GregorianCalendar(2011, 4, 25, 20, 37),new GregorianCalendar(2011, 4, 25, 23, 20)),
		 new EvtListData(2,"CENTRE STAGE",new GregorianCalendar(2011, 4, 25, 23, 21),new GregorianCalendar(2011, 4, 26, 1, 50))
		},
		{new EvtListData(3,"China News",new GregorianCalendar(2011, 4, 24, 22, 50),new GregorianCalendar(2011, 04, 25, 3, 40)),
		 new EvtListData(3,"WORLD WIDE WATCH",new GregorianCalendar(2011, 4, 25, 3, 41),new GregorianCalendar(2011, 4, 25, 13, 50)),
		 new EvtListData(3,"AROUND CHINA 30",new GregorianCalendar(2011, 4, 25, 13, 51),new GregorianCalendar(2011, 4, 25, 17, 20)),
		 new EvtListData(3,"FINANCIAL REPORT",new GregorianCalendar(2011, 4, 25, 17, 21),new GregorianCalendar(2011, 4, 26, 0, 30))
		},
		{new EvtListData(4,"SPORTSCENE",new GregorianCalendar(2011, 4, 24, 23, 10),new GregorianCalendar(2011, 04, 25, 2, 10)),
		 new EvtListData(4,"NEWS ASIA",new GregorianCalendar(2011, 4, 25, 2, 11),new GregorianCalendar(2011, 4, 25, 8, 29)),
		 new EvtListData(4,"CULTURE EXPRESS",new GregorianCalendar(2011, 4, 25, 8, 30),new GregorianCalendar(2011, 4, 25, 16, 55)),
		 new EvtListData(4,"CHINESE COOKING",new GregorianCalendar(2011, 4, 25, 16, 56),new GregorianCalendar(2011, 4, 26, 0, 30))
		}
		
	};

	
}
