/*
 * Log severities, in order from verbose to error, that tag each Logger call.
 */
package net.sylavel.shake.kia.clockwidget.util;

enum LogLevel {
	verbose, // 0

	debug, // 1

	info, // 2

	warn, // 3

	error // 4
}
