/*
 * Converts a date format pattern in SimpleDateFormat letter syntax into a regular expression that
 * matches text written in that format. The constructor runs the whole conversion once: convert
 * walks the pattern as a two-state machine, counting runs of the same letter and handing each
 * finished run to finalizePatternLetter, while quoted text and other characters go through
 * appendChar with regex metacharacters escaped. The getters only read the stored results.
 */
package org.zendetro.util;

public class SimpleDatePattern
{
  /**
   * Text between quotes is taken as a string literal. Outside a literal,
   * two consecutive quotes stand for a single quote character.
   */
  private static final char ESCAPE_CHAR = '\'';
  
  private static final int LITERAL_STATE = 0;
  private static final int QUOTE_STATE = 1;
 
  private String datePattern;
  private int patternLength;
  /**
   * Read position, advanced past the current character before that character is handled.
   */
  private int i = 0;
  
  /**
   * Pending run of one letter; '\0' with a count of 0 means no run is open.
   */
  private char patternLetter = '\0';
  private int patternLetterCount = 0;
  
  private int state = LITERAL_STATE;
  
  private StringBuilder builder = new StringBuilder();
  
  /**
   * Capturing groups added to the regex; only month names, E, a and Z add one, digit fragments add
   * none.
   */
  private int groupCount = 0;
  
  public SimpleDatePattern(String datePattern)
  {
    this.datePattern = datePattern;
    patternLength = datePattern.length();
    convert();
  }
  
  public String getDatePattern()
  {
    return datePattern;
  }
  
  public String getRegexpPattern()
  {    
    return builder.toString();
  }
  
  public int getRegexpGroupCount()
  {
    return groupCount;
  }
  
  private void convert()
  {
    i=0;
    while (i < patternLength)
    {
      char c = datePattern.charAt(i++);
      switch (state)
      {
        case LITERAL_STATE:
          if ( (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
          {
            // handle pattern letters
            if (patternLetter == '\0' || patternLetterCount <= 0 || c == patternLetter)
            {
              patternLetter = c;
              patternLetterCount++;
              if (i == patternLength)
              {
                finalizePatternLetter();
              }
            }
            else
            {
              // A different letter closes the run: in "yyMM" the yy run is emitted before M starts
              // a new one.
              finalizePatternLetter();
              patternLetter = c;
              patternLetterCount = 1;
              if (i == patternLength)
              {
                finalizePatternLetter();
              }
            }
          }
          else
          {
            // Any non-letter closes a pending run first, so its fragment precedes the character.
            if (patternLetter != '\0' && patternLetterCount > 0)
            {
              finalizePatternLetter();
            }
            
            if (c == ESCAPE_CHAR)
            {
              // Looks at the character after the quote: a doubled quote emits one literal quote
              // and skips the second.
              if (datePattern.charAt(i) == ESCAPE_CHAR)
              {
                appendChar(c);  
                i++;
              }
              else
              {
                state = QUOTE_STATE;
              }
            }
            else
            {
              appendChar(c);
            }
          }
          break;
          
        case QUOTE_STATE:
          if (c == ESCAPE_CHAR)
          {
            state = LITERAL_STATE;
          }
          else
          {
            appendChar(c);
          }
          break;
      }
    }
  }
  
  private void finalizePatternLetter()
  {
    switch (patternLetter)
    {
      // numeric fields
      case 'H':
      case 'h':
      case 'K':
      case 'k':
      case 's':
      case 'm':
      case 'S':
      case 'D':
      case 'd':
      case 'F':
      case 'w':
      case 'W':
        // Minimum width equals the letter count, with no maximum: "HH" gives [0-9]{2,}.
        this.builder.append("[0-9]{")
                    .append(patternLetterCount)
                    .append(",}");
        break;

      // either string or digit depending on pattern letter count,
      // 1-2 -> digit, otherwise string
      case 'M':
        // One M allows one or two digits, MM exactly two, three or more a month name.
        if (patternLetterCount == 1)
        {
          this.builder.append("[0-9]{1,2}");
        }
        else if (patternLetterCount == 2)
        {
          this.builder.append("[0-9]{2}");
        }
        else
        {
          // Matches one or more characters that are each either not whitespace, punctuation or a
          // digit, or a dot, so abbreviated names like "Sep." match.
          this.builder.append("([^\\s\\p{Punct}0-9]|\\.)+");  
          groupCount++;
        }
        break;

      // strings not containing whitespace, punctuation characters or digits
      case 'E':
        this.builder.append("([^\\s\\p{Punct}0-9]|\\.)+");
        groupCount++;
        break;
        
      case 'y':
        // Only "yy" is fixed at two digits; "yyyy" becomes [0-9]{4,}.
        if (patternLetterCount == 2)
        {
          this.builder.append("[0-9]{2}");
        }
        else
        {
          this.builder.append("[0-9]{")
              .append(patternLetterCount)
              .append(",}");
        }
        break;
        
      case 'a':
        this.builder.append("(A|P)M");
        groupCount++;
        break;
        
      case 'Z':
        this.builder.append("(\\+|-)[0-9]{4}");
        groupCount++;
        break;
        
        case 'G':
          // These letters abort construction with an exception.
          throw new UnsupportedOperationException("G is not supported in date pattern");
        case 'z':
          throw new UnsupportedOperationException("z is not supported in date pattern");
    }
    // Reset so the next letter opens a fresh run; letters not listed above emit nothing.
    patternLetter = '\0';
    patternLetterCount = 0;
  }

  private void appendChar(char c)
  {
    // Escapes regex metacharacters so pattern text matches literally, e.g. '.' becomes "\.".
    if (c == '['
       || c == ']'
       || c == '\\'
       || c == '('
       || c == ')'
       || c == '*'
       || c == '+'
       || c == '.'
       || c == '?'
       || c == '{'
       || c == '}'
       || c == '^'
       || c == '|'
       || c == '$')
    {
      this.builder.append("\\");
    }
    this.builder.append(c);
  }
}
