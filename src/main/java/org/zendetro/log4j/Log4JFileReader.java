/*
 * Applies a Log4JReader to a file: it opens the file, lets Log4JReader parse it, stamps each
 * returned message with the file's name under the Filename property, and closes the file as soon
 * as the parser reports nothing left.
 */
package org.zendetro.log4j;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Set;

import org.zendetro.LogMessage;
import org.zendetro.LogReader;

/**
 * Reads a text file according to a log4j pattern and provides {@link LogMessage}s.
 *
 */
public class Log4JFileReader implements LogReader {

	private File logFile;
	private FileReader fileReader;
	private Log4JReader logReader;

	public Log4JFileReader(File logFile, String log4jPattern) throws IOException {
		this.logFile = logFile;
		this.fileReader = new FileReader(logFile);
		this.logReader = new Log4JReader(this.fileReader, log4jPattern);
		// Closes at once when the file yields no messages, since nextMessage may then never be
		// called.
		if (!this.logReader.hasMoreMessages()) {
			this.fileReader.close();
		}
	}

	public boolean hasMoreMessages() {
		return this.logReader.hasMoreMessages();
	}

	public LogMessage nextMessage() throws IOException {

		LogMessage message = this.logReader.hasMoreMessages() ? this.logReader.nextMessage() : null;
		if (message != null) {
			message.setProperty(Log4JProperties.FILE_NAME, this.logFile.getName());
		}
		if (!this.logReader.hasMoreMessages()) {
			this.fileReader.close();
		}
		return message;
	}

	public Set<String> getPropertyNames() {
		Set<String> names = this.logReader.getPropertyNames();
		// Log4JReader builds a new set on each call, so adding here leaves the pattern's own
		// mapping untouched.
		names.add(Log4JProperties.FILE_NAME);
		return names;
	}

}
