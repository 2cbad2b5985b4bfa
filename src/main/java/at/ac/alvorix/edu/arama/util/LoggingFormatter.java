/*
 * Formats each log record as its message alone plus the platform line separator, which is read
 * once at class load through a privileged system property lookup.
 */
package at.ac.alvorix.edu.arama.util;

import java.security.AccessController;
import java.text.SimpleDateFormat;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import sun.security.action.GetPropertyAction;

public class LoggingFormatter extends Formatter {
	
	/**
	 * lineSeparator
	 */
	private static String lineSeparator = AccessController
			.doPrivileged(new GetPropertyAction(
					"line.separator"));
	/**
	 * Zeitformatierer.
	 */
	private static final SimpleDateFormat timeFormatter = new SimpleDateFormat(
			"HH:mm:ss");
	
	@Override
	public String format(final LogRecord record) {
        // A null message becomes the text "null" through string concatenation.
        return record.getMessage() + lineSeparator;
    }
}
