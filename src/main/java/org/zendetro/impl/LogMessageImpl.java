/*
 * Holds one log entry as its first line plus any continuation lines, which are kept in a buffer
 * created on the first addLine and joined with "\n", together with a mutable map of string
 * properties.
 */
package org.zendetro.impl;

import java.util.HashMap;
import java.util.Map;

import org.zendetro.LogMessage;

/**
 * A log entry: the line it starts with, the lines that follow it
 * (such as a stack trace) and the properties read from it.
 */
public class LogMessageImpl implements LogMessage {

	private static final String LINE_BREAK = "\n";

	private String firstLine;
	/**
	 * Stays null until the first addLine, so getExtraLines can return "" and getCompleteMessage
	 * can return the first line alone with no trailing line break.
	 */
	private StringBuilder extraLines = null;
	private Map<String, String> properties = new HashMap<String, String>();

	public LogMessageImpl(String firstLine) {
		this.firstLine = firstLine;
	}

	public void addLine(String line) {
		if (this.extraLines == null) {
			this.extraLines = new StringBuilder(line);
		} else {
			this.extraLines.append(LINE_BREAK).append(line);
		}
	}

	public String getFirstLine() {
		return this.firstLine;
	}

	public String getExtraLines() {
		return (this.extraLines == null ? "" : this.extraLines.toString());
	}

	public String getCompleteMessage() {
		if (this.extraLines == null) return this.firstLine;
		return this.firstLine + LINE_BREAK + this.extraLines;
	}

	public Map<String, String> getProperties() {
		// Hands out a copy, so callers changing the returned map do not alter this entry;
		// setProperty is the way to change it.
		return new HashMap<String, String>(this.properties);
	}

	public String getProperty(String property) {
		return this.properties.get(property);
	}

	public void setProperty(String property, String value) {
		this.properties.put(property, value);
	}
}
