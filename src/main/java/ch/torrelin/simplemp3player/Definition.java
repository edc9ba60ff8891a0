/*
 * Holds shared playback constants and process-wide static state: fast forward and backward step
 * modes, sleep timer modes, and the notification large icon size and cached bitmaps. Callers pass
 * a mode index rather than a value. The index picks an entry from FF_Mode or Sleep_Mode, and the
 * lookup methods turn that entry into a new position, a sleep time or a track count. The icon size
 * and bitmaps are plain static fields behind setters, so every caller in the process shares them,
 * and the bitmaps stay null until a setter runs.
 */
package ch.torrelin.simplemp3player;

import android.graphics.Bitmap;

public class Definition
{
	/**
	 * Values 10, 15, 30 and 60 are fixed steps in seconds; 5, 8, 12 and 20 are divisors of the
	 * track duration. All eight must stay distinct because the switch statements match on the
	 * value.
	 */
	public static final int               							FF_MODE_10         		= 10;
	public static final int               							FF_MODE_15         		= 15;
	public static final int               							FF_MODE_30         		= 30;
	public static final int               							FF_MODE_60         		= 60;
	public static final int               							FF_MODE_1_5            	= 5;
	public static final int               							FF_MODE_1_8             = 8;
	public static final int               							FF_MODE_1_12            = 12;
	public static final int               							FF_MODE_1_20            = 20;

	/**
	 * The minute values 15 to 60 are used by getSleepTime, the values 1 to 10 by getSleepCount,
	 * and 0 matches neither, so it means off.
	 */
	public static final int               							SLEEP_MODE_OFF  		= 0;
	public static final int               							SLEEP_MODE_15   		= 15;
	public static final int               							SLEEP_MODE_30   		= 30;
	public static final int               							SLEEP_MODE_45   		= 45;
	public static final int               							SLEEP_MODE_60   		= 60;
	public static final int               							SLEEP_MODE_1   			= 1;
	public static final int               							SLEEP_MODE_2   			= 2;
	public static final int               							SLEEP_MODE_3   			= 3;
	public static final int               							SLEEP_MODE_4   			= 4;
	public static final int               							SLEEP_MODE_5   			= 5;
	public static final int               							SLEEP_MODE_10   		= 10;

	
	/**
	 * The array order defines the mode index callers pass in: index 0 is the 10-second step, index
	 * 4 the duration/5 step. These arrays are public and not final, so reordering or reassigning
	 * them changes what every stored index means.
	 */
	public static int[]           									FF_Mode					= new int[]{FF_MODE_10, FF_MODE_15, FF_MODE_30, FF_MODE_60, FF_MODE_1_5, FF_MODE_1_8, FF_MODE_1_12, FF_MODE_1_20};
	public static int[]           									Sleep_Mode       		= new int[]{SLEEP_MODE_OFF,SLEEP_MODE_15,SLEEP_MODE_30,SLEEP_MODE_45,SLEEP_MODE_60,SLEEP_MODE_1,SLEEP_MODE_2,SLEEP_MODE_3,SLEEP_MODE_4,SLEEP_MODE_5,SLEEP_MODE_10};
	/**
	 * Default large icon size is 128 by 128 until a setter changes it.
	 */
	private static int 												mLargeIconWidth			= 128;
	private static int 												mLargeIconHeight		= 128;
	private static Bitmap											mNotificationBitmap		= null;
	private static Bitmap											mBitmap64				= null;
	private static Bitmap											mBitmap128				= null;
	private static Bitmap											mBitmap256				= null;

	/**
	 * Returns the position moved forward by the chosen step. With duration 300000: index 0 (10)
	 * gives position + 10000, index 4 (5) gives position + 300000/5 = position + 60000. The fixed
	 * steps multiply seconds by 1000, so position and duration are taken in the same unit as that
	 * product.
	 */
	static public int 												getFastForwardPosition(int mode, int position, int duration)
	{
		int neuPosition = position;
		// The mode is an index into FF_Mode; an index outside 0–7 throws
		// ArrayIndexOutOfBoundsException before the duration check runs.
		int tempMode = FF_Mode[mode];
		//duration 0 nicht erlaubt. Es muss auch groesser als position sein
		if (duration != 0 && duration >= position)
		{
			switch (tempMode)
			{
				case FF_MODE_1_5: 	neuPosition += (duration / FF_MODE_1_5); break;
				case FF_MODE_1_8: 	neuPosition += (duration / FF_MODE_1_8); break;
				case FF_MODE_1_12: 	neuPosition += (duration / FF_MODE_1_12); break;
				case FF_MODE_1_20: 	neuPosition += (duration / FF_MODE_1_20); break;
				case FF_MODE_10: 	neuPosition += (FF_MODE_10 * 1000); break;
				case FF_MODE_15: 	neuPosition += (FF_MODE_15 * 1000); break;
				case FF_MODE_30: 	neuPosition += (FF_MODE_30 * 1000); break;
				case FF_MODE_60: 	neuPosition += (FF_MODE_60 * 1000); break;
				default:			break;
			}
		}
		
		return neuPosition;
	}

	/**
	 * Same steps as getFastForwardPosition but subtracted, with the same guard that leaves the
	 * position unchanged when duration is 0 or smaller than position.
	 */
	static public int 												getFastBackwardPosition(int mode, int position, int duration)
	{
		int neuPosition = position;
		int tempMode = FF_Mode[mode];
		//duration 0 nicht erlaubt. Es muss auch groesser als position sein
		if (duration != 0 && duration >= position)
		{
			switch (tempMode)
			{
				case FF_MODE_1_5: 	neuPosition -= (duration / FF_MODE_1_5); break;
				case FF_MODE_1_8: 	neuPosition -= (duration / FF_MODE_1_8); break;
				case FF_MODE_1_12: 	neuPosition -= (duration / FF_MODE_1_12); break;
				case FF_MODE_1_20: 	neuPosition -= (duration / FF_MODE_1_20); break;
				case FF_MODE_10: 	neuPosition -= (FF_MODE_10 * 1000); break;
				case FF_MODE_15: 	neuPosition -= (FF_MODE_15 * 1000); break;
				case FF_MODE_30: 	neuPosition -= (FF_MODE_30 * 1000); break;
				case FF_MODE_60: 	neuPosition -= (FF_MODE_60 * 1000); break;
				default:			break;
			}
			// Clamps at the start of the track. With position 20000 and index 2 (30), 20000 -
			// 30000 = -10000 becomes 0.
			if (neuPosition < 0)
			{
				neuPosition = 0;
			}
		}
		return neuPosition;
	}
	
	/**
	 * Turns a sleep mode index into minutes converted to milliseconds. Index 2 (30) gives 30 * 60
	 * * 1000 = 1800000. Off and the count modes give 0.
	 */
	static public int 												getSleepTime(int mode)
	{
		int iRet = 0;
		int tempMode = Sleep_Mode[mode];
		switch (tempMode)
		{
			case SLEEP_MODE_15: 	iRet = (SLEEP_MODE_15 * 60 * 1000); break;
			case SLEEP_MODE_30: 	iRet = (SLEEP_MODE_30 * 60 * 1000); break;
			case SLEEP_MODE_45: 	iRet = (SLEEP_MODE_45 * 60 * 1000); break;
			case SLEEP_MODE_60: 	iRet = (SLEEP_MODE_60 * 60 * 1000); break;
			default:				break;			
		}
		return iRet;
	}

	/**
	 * Returns the number held by a count mode (indices 5–10, values 1, 2, 3, 4, 5, 10). Index 7
	 * gives 3; off and the minute modes give 0, so for any index at most one of getSleepTime and
	 * getSleepCount is non-zero.
	 */
	static public int 												getSleepCount(int mode)
	{
		int iRet = 0;
		int tempMode = Sleep_Mode[mode];
		switch (tempMode)
		{
			case SLEEP_MODE_1: 	iRet = tempMode; break;
			case SLEEP_MODE_2: 	iRet = tempMode; break;
			case SLEEP_MODE_3: 	iRet = tempMode; break;
			case SLEEP_MODE_4: 	iRet = tempMode; break;
			case SLEEP_MODE_5: 	iRet = tempMode; break;
			case SLEEP_MODE_10: iRet = tempMode; break;
			default:			break;			
		}
		return iRet;
	}

	public static int getLargeIconWidth()
	{
		return mLargeIconWidth;
	}

	public static void setLargeIconWidth(int largeIconWidth)
	{
		Definition.mLargeIconWidth = largeIconWidth;
	}




	public static int getLargeIconHeight()
	{
		return mLargeIconHeight;
	}




	public static void setLargeIconHeight(int largeIconHeight)
	{
		Definition.mLargeIconHeight = largeIconHeight;
	}

	public static Bitmap getNotificationBitmap()
	{
		return mNotificationBitmap;
	}

	public static void setNotificationBitmap(Bitmap m_notification_bitmap)
	{
		Definition.mNotificationBitmap = m_notification_bitmap;
	}

	public static Bitmap getBitmap64()
	{
		return mBitmap64;
	}



	public static void setBitmap64(Bitmap m_bitmap_64)
	{
		Definition.mBitmap64 = m_bitmap_64;
	}



	public static Bitmap getBitmap128()
	{
		return mBitmap128;
	}



	public static void setBitmap128(Bitmap m_bitmap_128)
	{
		Definition.mBitmap128 = m_bitmap_128;
	}



	public static Bitmap getBitmap256()
	{
		return mBitmap256;
	}



	public static void setBitmap256(Bitmap m_bitmap_256)
	{
		Definition.mBitmap256 = m_bitmap_256;
	}

}
