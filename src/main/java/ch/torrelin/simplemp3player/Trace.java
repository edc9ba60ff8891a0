/*
 * Offers static logging calls, one per severity, each taking a tag and a message, next to integer
 * constants that rank logging levels.
 */
package ch.torrelin.simplemp3player;

public class Trace {
	private static final int		LOGGING_LEVEL			= 0;	

	/**
	 * Level values 0 through 5 step up by one; SPEZIAL_DEBUG1 stands apart at 10, above all of
	 * them.
	 */
	public static final int			NONE								= 0;
	public static final int			ERRORS_ONLY					= 1;
	public static final int			ERRORS_WARNINGS			= 2;
	public static final int			ERRORS_WARNINGS_INFO	= 3;
	public static final int			ERRORS_WARNINGS_INFO_DEBUG	= 4;
	public static final int			ERRORS_WARNINGS_INFO_DEBUG_POLL	= 5;
	public static final int			SPEZIAL_DEBUG1			= 10;

	public static void e(String ltag, String message) {	
	}
	
	/**
	 * Overload of e that also receives an exception alongside the tag and message.
	 */
	public static void e(String ltag, String message, Exception exception) {	
	}
	
	public static void w(String ltag, String message) {	
	}
	
	public static void i(String ltag, String message) {	
	}
	
	public static void d(String ltag, String message) {	
	}

	public static void poll(String ltag, String message) {	
	}

	public static void spezial1(String ltag, String message) {	
	}

}
