/*
 * Tests that Log4JReader parses entries from any Reader using a ConversionPattern and exposes one
 * property per conversion in that pattern.
 */
package org.zendetro.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.zendetro.LogMessage;

public class Log4JReaderTest {

	@Test
	public void readsEntriesFromAReader() throws IOException {
		Log4JReader reader = new Log4JReader(new StringReader(
				"09:00:01,120 INFO  [main] started\n09:00:04,500 ERROR [http-1] failed\n"), "%d{ABSOLUTE} %-5p [%t] %m%n");
		// Exactly the four properties named by the conversions are reported, and no file name
		// property appears, unlike with Log4JFileReader.
		assertEquals(new HashSet<String>(Arrays.asList(Log4JProperties.TIMESTAMP, Log4JProperties.LEVEL,
				Log4JProperties.THREAD, Log4JProperties.MESSAGE)), reader.getPropertyNames());
		// "INFO" is followed by two spaces, and the padding allowed by %-5p absorbs the extra one.
		assertEquals("started", reader.nextMessage().getProperty(Log4JProperties.MESSAGE));
		LogMessage failed = reader.nextMessage();
		assertEquals("ERROR", failed.getProperty(Log4JProperties.LEVEL));
		assertEquals("http-1", failed.getProperty(Log4JProperties.THREAD));
		assertFalse(reader.hasMoreMessages());
	}
}
