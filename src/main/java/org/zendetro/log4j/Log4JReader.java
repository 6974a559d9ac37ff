/*
 * Parses log4j-formatted text from a Reader: Log4JPattern turns the conversion pattern into a
 * regex and a property-to-group map, and RegexpLogReader does all reading with them. An invalid
 * pattern throws in the constructor before any RegexpLogReader is created.
 */
package org.zendetro.log4j;

import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

import org.zendetro.LogMessage;
import org.zendetro.LogReader;
import org.zendetro.regexp.RegexpLogReader;

public class Log4JReader implements LogReader {

	private Log4JPattern pattern;
	private RegexpLogReader logReader;

	public Log4JReader(Reader reader, String log4jPattern) throws IOException {
		this.pattern = new Log4JPattern(log4jPattern);
		this.logReader = new RegexpLogReader(reader, this.pattern.getRegexpPattern(), this.pattern.getPropertyToGroup());
	}

	public boolean hasMoreMessages() {
		return this.logReader.hasMoreMessages();
	}

	public LogMessage nextMessage() throws IOException {
		return this.logReader.nextMessage();
	}

	public Set<String> getPropertyNames() {
		// Returns a new set on each call, so callers such as Log4JFileReader can add to it.
		return new HashSet<String>(this.pattern.getPropertyToGroup().keySet());
	}
}
