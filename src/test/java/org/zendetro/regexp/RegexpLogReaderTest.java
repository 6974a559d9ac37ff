/*
 * Tests RegexpLogReader, which splits text into entries using a regular expression and maps its
 * groups to named properties. A line that matches starts an entry, and the lines that do not match
 * after it are kept as that entry's extra lines.
 */
package org.zendetro.regexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.zendetro.LogMessage;

public class RegexpLogReaderTest
{
  private static RegexpLogReader reader(String text) throws IOException
  {
    Map<String, Integer> propertyToGroup = new HashMap<String, Integer>();
    propertyToGroup.put("Time", 1);
    propertyToGroup.put("Level", 2);
    propertyToGroup.put("Message", 3);
    // A line matches only if it has digits, a space, upper-case letters and a space, so stack
    // trace lines fail and become continuation lines.
    return new RegexpLogReader(new StringReader(text), "^(\\d+) ([A-Z]+) (.*)$", propertyToGroup);
  }

  @Test
  public void readsEntriesByRegexpGroups() throws IOException
  {
    RegexpLogReader reader = reader("1 INFO started\n2 WARN disk full\n");
    Map<String, String> properties = reader.nextMessage().getProperties();
    // Only the three mapped groups become properties, and nothing else is added to the entry.
    assertEquals(3, properties.size());
    assertEquals("1", properties.get("Time"));
    assertEquals("INFO", properties.get("Level"));
    assertEquals("disk full", reader.nextMessage().getProperty("Message"));
    assertFalse(reader.hasMoreMessages());
  }

  @Test
  public void unmatchedLinesJoinTheEntryBeforeAndLeadingOnesAreDropped() throws IOException
  {
    // "header" comes before any matching line, so it belongs to no entry and is dropped. The
    // exception and "\tat" lines attach to entry 1, and "2 INFO done" starts entry 2.
    RegexpLogReader reader = reader("header\n1 ERROR failed\njava.lang.Exception\n\tat A.b(A.java:1)\n2 INFO done\n");
    LogMessage failed = reader.nextMessage();
    assertEquals("1 ERROR failed", failed.getFirstLine());
    assertEquals("java.lang.Exception\n\tat A.b(A.java:1)", failed.getExtraLines());
    assertEquals("1 ERROR failed\njava.lang.Exception\n\tat A.b(A.java:1)", failed.getCompleteMessage());
    LogMessage done = reader.nextMessage();
    // An entry with no continuation lines gives "" for its extra lines and its first line alone as
    // the complete message.
    assertEquals("", done.getExtraLines());
    assertEquals("2 INFO done", done.getCompleteMessage());
    assertFalse(reader.hasMoreMessages());
  }
}
