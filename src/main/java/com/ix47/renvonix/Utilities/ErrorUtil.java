/*
 * Gives method names and stack traces as strings for logging.
 */
package com.ix47.renvonix.Utilities;

public class ErrorUtil {
	private static final int CLIENT_CODE_STACK_INDEX;
    static {
    	// Counts frames up to and including the first ErrorUtil one, so the index lands one past
    	// it; for the current thread, getMethodName then reads the frame of whoever called it.
    	int i = 0;
        StackTraceElement aStackTraceElement[] = Thread.currentThread().getStackTrace();
        for (StackTraceElement ste : aStackTraceElement) {
        	i++;
            if (ste.getClassName().equals(ErrorUtil.class.getName())) {
                break;
            }
        }
        CLIENT_CODE_STACK_INDEX = i;
    }
    

    public static String getMethodName(Thread thread) {
      return thread.getStackTrace()[CLIENT_CODE_STACK_INDEX].getMethodName();
    }
    
    public static String getMethodName(Throwable throwable) {
        // A throwable's trace starts at the frame that made it, unlike a thread's.
        return throwable.getStackTrace()[0].getMethodName();
      }
    
    public static String getStackTrace(Throwable ex) {
    	return android.util.Log.getStackTraceString(ex);
    }
    
    /**
     * Each frame is written on its own line, the trace's first frame first.
     */
    public static String getStackTrace(Thread thread) {
	    	StringBuilder sb = new StringBuilder();
	    	for (StackTraceElement stack : thread.getStackTrace()) {
	    		sb.append(stack.toString());
	    		sb.append("\n");
	    	}
	    	return sb.toString();
    }
}
