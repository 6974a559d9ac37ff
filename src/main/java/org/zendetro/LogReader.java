/*
 * Contract for a source that yields log messages one at a time until it runs out.
 */
package org.zendetro;

import java.io.IOException;

public interface LogReader {
	public boolean hasMoreMessages();
	public LogMessage nextMessage() throws IOException;
}
