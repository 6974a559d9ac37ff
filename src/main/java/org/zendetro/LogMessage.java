/*
 * Contract for a log entry: its text, whole and in parts, and named string properties.
 */
package org.zendetro;

import java.util.Map;

public interface LogMessage {
	String getFirstLine();
	String getExtraLines();
	String getCompleteMessage();
	Map<String, String> getProperties();
	String getProperty(String property);
	void setProperty(String property, String value);
}
