/*
 * Splits log text into messages: a line in which the regex finds a match starts a new message,
 * whose properties are filled from the capture groups listed in propertyToGroup, and following
 * non-matching lines are appended to it. Lines before the first match are dropped. One message is
 * kept in next as lookahead, primed by the constructor and advanced by each nextMessage call.
 */
package org.zendetro.regexp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zendetro.LogMessage;
import org.zendetro.LogReader;
import org.zendetro.impl.LogMessageImpl;

public class RegexpLogReader implements LogReader
{
  private BufferedReader reader;

  private Pattern pattern;

  private Map<String, Integer> propertyToGroup;

  private LogMessageImpl next;

  public RegexpLogReader(Reader reader, String pattern,
      Map<String, Integer> propertyToGroup) throws IOException
  {
    this.reader = new BufferedReader(reader);
    this.pattern = Pattern.compile(pattern);
    this.propertyToGroup = propertyToGroup;
    next = null;
    gotoNext();
  }

  public boolean hasMoreMessages()
  {
    return next != null;
  }

  public LogMessage nextMessage() throws IOException
  {
    // gotoNext appends continuation lines to this same object before replacing next, so the
    // message is complete when returned; once input is exhausted this returns null.
    LogMessage current = next;
    gotoNext();
    return current;
  }

  private void gotoNext() throws IOException
  {
    String currentLine;
    while ((currentLine = reader.readLine()) != null)
    {
      Matcher matcher = pattern.matcher(currentLine);
      if (matcher.find())
      {
        next = new LogMessageImpl(currentLine);
        Set<Map.Entry<String, Integer>> entries = propertyToGroup.entrySet();
        for (Map.Entry<String, Integer> entry : entries)
        {
          next.setProperty(entry.getKey(), matcher.group(entry.getValue()));
        }
        return;
      }
      else if (next != null)
      {
        // lines not matching the pattern belong to the current message
        next.addLine(currentLine);
      }
    }
    next = null;
  }
}
