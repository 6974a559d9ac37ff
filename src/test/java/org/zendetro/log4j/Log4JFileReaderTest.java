/*
 * Tests Log4JFileReader on files in a temporary folder. It checks that each entry carries the
 * file's name as a property next to those parsed from the pattern. It also checks that the
 * underlying FileReader is closed as soon as the input runs out, which it confirms through
 * reflection on a private field.
 */
package org.zendetro.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zendetro.LogMessage;

public class Log4JFileReaderTest {

	/**
	 * TemporaryFolder creates a fresh directory for each test and deletes it afterwards, so file
	 * names such as app.log cannot clash between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsEntriesOfAFileWithItsName() throws Exception {
		File log = this.folder.newFile("app.log");
		FileWriter writer = new FileWriter(log);
		writer.write("2026-12-11 09:00:01,120 INFO  [main] org.shop.Web - started\n");
		writer.close();
		Log4JFileReader reader = new Log4JFileReader(log, "%d %-5p [%t] %c - %m%n");
		assertTrue(reader.getPropertyNames().contains(Log4JProperties.FILE_NAME));
		LogMessage message = reader.nextMessage();
		// The stored file name is the bare name passed to newFile, not the temporary folder's full
		// path.
		assertEquals("app.log", message.getProperty(Log4JProperties.FILE_NAME));
		assertEquals("2026-12-11 09:00:01,120", message.getProperty(Log4JProperties.TIMESTAMP));
		assertEquals("org.shop.Web", message.getProperty(Log4JProperties.CATEGORY));
		// Asking for more after the single entry must both report false and close the file, and a
		// later nextMessage then returns null.
		assertFalse(reader.hasMoreMessages());
		assertClosed(reader);
		assertNull(reader.nextMessage());
	}

	@Test
	public void closesAnEmptyFileAtOnce() throws Exception {
		Log4JFileReader reader = new Log4JFileReader(this.folder.newFile("empty.log"), "%d %m%n");
		// An empty file is closed on the first hasMoreMessages call, before any entry is read.
		assertFalse(reader.hasMoreMessages());
		assertClosed(reader);
	}

	private void assertClosed(Log4JFileReader reader) throws Exception {
		// Depends on the private field being named fileReader and holding a FileReader, so
		// renaming or retyping that field breaks this check.
		Field fileReader = Log4JFileReader.class.getDeclaredField("fileReader");
		fileReader.setAccessible(true);
		try {
			((FileReader) fileReader.get(reader)).ready();
			fail("the file is still open");
		} catch (IOException closed) {
		}
	}
}
