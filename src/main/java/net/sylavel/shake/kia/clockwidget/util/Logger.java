/*
 * Static logging entry points: debug and error pass their varargs, the shared tag and a LogLevel
 * to the private log method, so callers never build a Logger instance.
 */
package net.sylavel.shake.kia.clockwidget.util;

public class Logger {
	private static String tag = "MLog =====-";
	private static String prefix = "\u27a4 ";
	private static String separator = "\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af\u23af";

	private static boolean verbose = true;

	/**
	 * One switch per LogLevel, indexed in the enum's declaration order from verbose to error.
	 */
	private static boolean[] enabled = { true, // verbose
			true, // debug
			true, // info
			true, // warn
			true, // error
	};

	// 로그를 출력하지 않음
	private static void log(LogLevel level, String tag, Object... args) {
	}

	/**
	 * The arguments are passed on as one varargs array.
	 */
	public static void debug(Object... args) {
		log(LogLevel.debug, tag, args);
	}

	public static void error(Object... args) {
		log(LogLevel.error, tag, args);
	}

}
