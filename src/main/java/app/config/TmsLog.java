/*
 * Writes Android log lines under a shared tag, each prefixed with a source file and line taken
 * from the current stack. One static switch silences all output.
 */
package app.config;

import android.util.Log;

public class TmsLog {
	
	public static Boolean enabled = true;
	public static String tag = "TMS";
	
	// Returns "file:line" of the stack frame at the given depth
	public static final String getCallerLocation(int offset) {
		String fileName = "FFF";
		String lineNumber = "LLL";
		// Adds one frame to the depth for this method itself. If the index runs past the stack or
		// a lookup throws, the placeholders FFF and LLL stay in the result.
		offset++;
		StringBuilder ret = new StringBuilder();
		try {
			fileName = Thread.currentThread().getStackTrace()[offset].getFileName();
		} catch (Throwable t) {
		}
		ret.append(fileName).append(":");
		try {
			lineNumber = String.valueOf(Thread.currentThread().getStackTrace()[offset].getLineNumber());
		} catch (Throwable t) {
		}
		ret.append(lineNumber);
		return ret.toString();
	}
	
	public static final void debug(String message) {
		// debug, info, warn and error all pass depth 4 from the same nesting, so each one resolves
		// the same frame relative to its caller.
		final String buffer = getCallerLocation(4) + "> " + message;
		print(0, buffer);
	}
	
	public static final void error(String message) {
		final String buffer = getCallerLocation(4) + "> " + message;
		print(3, buffer);
	}
	
	public static final void info(String message) {
		final String buffer = getCallerLocation(4) + "> " + message;
		print(1, buffer);
	}
	
	public static void print(int type, String buffer) {
		// Level codes are 0 debug, 1 info, 2 warn and 3 error; any other code, or enabled set to
		// false, prints nothing.
		if (!enabled) return;
		if (type == 0) {
			Log.d(tag, buffer);
		}
		if (type == 1) {
			Log.i(tag, buffer);
		}
		if (type == 2) {
			Log.w(tag, buffer);
		}
		if (type == 3) {
			Log.e(tag, buffer);
		}
	}
	
	public static final void warn(String message) {
		final String buffer = getCallerLocation(4) + "> " + message;
		print(2, buffer);
	}
	
}
