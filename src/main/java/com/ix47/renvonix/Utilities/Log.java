package com.ix47.renvonix.Utilities;

/**
 * This is an overloaded class of the android Log class. It was implemented (and should be used) to always print the calling method before
 * the log statement.
 */
public class Log {
	public Log() {}
	
	public static void d(Object... text) {
		  // Frame 1 of a Throwable made here is the caller of d on any runtime (a thread's own
		  // trace has one frame more on Android than on a JVM). substring(21) drops that many
		  // leading characters of its class name and throws on shorter names.
		  String callingMethod = new Throwable().getStackTrace()[1].getClassName().substring(21) + "." + new Throwable().getStackTrace()[1].getMethodName();
		  StringBuilder sb = new StringBuilder();
		  sb.append(callingMethod);
		  if (text.length > 0) {
			  sb.append(". ");
			  for (Object obj : text) {
				  sb.append(obj + ". ");
			  }
		  }
		  android.util.Log.d("debug1", sb.toString());
	}
	
}
