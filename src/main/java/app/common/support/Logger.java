/*
 * Logging facade in which every method has an empty body, so each call, including the click
 * logging in Dialogs, discards its message.
 */
package app.common.support;

public class Logger {

	public static final void verbose(final String clazz, String msg) {
	}

	public static final void debug(final String clazz, String msg) {
	}

	public static final void debugMessage(String msg) {
	}

	public static final void info(final String clazz, String msg) {
	}

	public static final void infoMessage(String msg) {
	}

	public static final void log(final String clazz, String msg) {
	}

	public static final void error(final String clazz, String msg) {
	}
}
