/*
 * Holds the property names under which parsed log fields are stored: one per supported log4j
 * specifier, a prefix joined to each MDC key, and Filename, which Log4JFileReader sets instead of
 * the pattern. The private constructor prevents instantiation.
 */
package org.zendetro.log4j;

public class Log4JProperties {

	public static final String CATEGORY = "Category";
	public static final String CLASS = "Class";
	public static final String TIMESTAMP = "Timestamp";
	public static final String FILE = "File";
	public static final String LOCATION = "Location";
	public static final String LINE = "Line";
	public static final String MESSAGE = "Message";
	public static final String METHOD = "Method";
	public static final String LEVEL = "Level";
	public static final String ELAPSEDTIME = "ElapsedTime";
	public static final String THREAD = "Thread";
	public static final String NDC = "NDC";
	public static final String PREFIX_MDC = "MDC.";

	public static final String FILE_NAME = "Filename";

	private Log4JProperties() {
	}

}
