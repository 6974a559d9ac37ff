/*
 * Tests that SimpleDatePattern turns a SimpleDateFormat pattern into a regex that matches the
 * printed date and reports that regex's group count.
 */
package org.zendetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.Test;

public class SimpleDatePatternTest
{
  @Test
  public void regexpMatchesWhatSimpleDateFormatPrints()
  {
    Date date = new Date(1765443604500L);
    String[] datePatterns = {"dd MMM yyyy HH:mm:ss,SSS", "EEE, d MMM yy hh:mm a Z", "d/M/y"};
    for (String datePattern : datePatterns)
    {
      SimpleDatePattern pattern = new SimpleDatePattern(datePattern);
      // Locale.US fixes the month and weekday names. The default time zone still affects the
      // printed text, which is why the check is only that the regex matches it.
      String printed = new SimpleDateFormat(datePattern, Locale.US).format(date);
      assertTrue(datePattern + " / " + printed, printed.matches(pattern.getRegexpPattern()));
      // The reported group count must equal the compiled regex's real count.
      assertEquals(datePattern, Pattern.compile(pattern.getRegexpPattern()).matcher("").groupCount(),
          pattern.getRegexpGroupCount());
    }
  }

  @Test
  public void quotedTextIsLiteral()
  {
    // Quoted text is escaped literally and '' becomes one quote. yyyy maps to at least 4 digits,
    // MM to exactly 2 and dd or HH to at least 2.
    assertEquals("[0-9]{4,}\\.[0-9]{2}\\.[0-9]{2,} at \\(HH\\) [0-9]{2,}'",
        new SimpleDatePattern("yyyy.MM.dd 'at (HH)' HH''").getRegexpPattern());
  }

  @Test(expected = UnsupportedOperationException.class)
  public void eraIsRefused()
  {
    // The era letter G is not supported and throws.
    new SimpleDatePattern("yyyy G");
  }
}
