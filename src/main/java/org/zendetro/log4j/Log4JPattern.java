/*
 * Translates a log4j conversion pattern into a regular expression that starts with ^ and captures
 * each conversion specifier in its own group, plus a map from property name to group number; all
 * of it is built in the constructor. convert walks the pattern as a state machine over literal
 * text, an optional '-', a minimum width, '.' and a maximum width, then finalizeConverter emits
 * the group for the specifier letter. The cursor i is shared with extractOption, which consumes a
 * {...} option directly after the letter.
 */
package org.zendetro.log4j;

import java.util.HashMap;
import java.util.Map;

import org.zendetro.util.SimpleDatePattern;

public class Log4JPattern {

	public static final String ABS_TIME_DATE_FORMAT   = "ABSOLUTE";
	public static final String DATE_AND_TIME_DATE_FORMAT  = "DATE";
	public static final String ISO8601_DATE_FORMAT = "ISO8601";

	private static final char ESCAPE_CHAR = '%';

	private static final int LITERAL_STATE = 0;
	private static final int CONVERTER_STATE = 1;
	private static final int DOT_STATE = 3;
	private static final int MIN_STATE = 4;
	private static final int MAX_STATE = 5;

	/**
	 * Width settings of the specifier being read; min -1 and max Integer.MAX_VALUE mean not given.
	 */
	private static class FormattingInfo {
		public int min = -1;
		public int max = Integer.MAX_VALUE;
		public boolean leftAlign = false;
		public void reset() {
			min = -1;
			max = Integer.MAX_VALUE;
			leftAlign = false;
		}
	}

	private String log4jPattern;
	/**
	 * Cursor into log4jPattern, pointing at the next unread char; extractOption also moves it.
	 */
	private int i = 0;
	private int group = 0;
	private int state = LITERAL_STATE;
	private FormattingInfo formattingInfo = new FormattingInfo();
	private int patternLength;
	/**
	 * Starts with ^ so a match is anchored at the start of the text being matched.
	 */
	private StringBuilder builder = new StringBuilder("^");
	private Map<String, Integer> propertyToGroup = new HashMap<String, Integer>();

	public Log4JPattern(String log4jPattern) {
		this.log4jPattern = log4jPattern;
		this.patternLength = log4jPattern.length();
		convert();
	}

	public String getRegexpPattern() {
		return this.builder.toString();
	}

	public Map<String, Integer> getPropertyToGroup() {
		// Returns a copy, so callers cannot change the stored mapping.
		return new HashMap<String, Integer>(this.propertyToGroup);
	}

	private void convert() {
		this.i = 0;
		while (this.i < this.patternLength) {
			char c = this.log4jPattern.charAt(this.i++);

			switch (this.state) {
			case LITERAL_STATE:
				// In literal state, the last char is always taken literally.
				if (this.i == this.patternLength) {
					appendChar(c);
					continue;
				}
				// A '%' here is never the last char, so peeking at charAt(i) stays in range.
				if (c == ESCAPE_CHAR) {
					// peek at the next char.
					switch (this.log4jPattern.charAt(this.i)) {
					case ESCAPE_CHAR:
						// "%%" emits one '%', which needs no regex escape.
						this.builder.append(c);
						this.i++; // (skip) move cursor ahead
						break;
					case 'n':
						// line separator: matches the end of the line
						this.builder.append("$");
						this.i++; // move cursor ahead
						break;
					default:
						// The char after '%' is not consumed here; the next iteration reads it in
						// CONVERTER_STATE, e.g. the '-' of "%-5p".
						this.state = CONVERTER_STATE;
						this.formattingInfo.reset();
						break;
					}
				} else {
					appendChar(c);
				}
				break;
			case CONVERTER_STATE:
				switch (c) {
				case '-':
					this.formattingInfo.leftAlign = true;
					break;
				case '.':
					this.state = DOT_STATE;
					break;
				default:
					// A digit starts the minimum width, and MIN_STATE appends later digits, so
					// "%125m" gives 1, then 12, then 125.
					if (c >= '0' && c <= '9') {
						this.formattingInfo.min = c - '0';
						this.state = MIN_STATE;
					} else {
						finalizeConverter(c);
					}
				} // switch
				break;
			case MIN_STATE:
				if (c >= '0' && c <= '9') {
					this.formattingInfo.min = (this.formattingInfo.min * 10) + (c - '0');
				} else if (c == '.') {
					this.state = DOT_STATE;
				} else {
					finalizeConverter(c);
				}
				break;
			case DOT_STATE:
				if (c >= '0' && c <= '9') {
					this.formattingInfo.max = c - '0';
					this.state = MAX_STATE;
				} else {
					// A '.' must be followed by a digit, as in "%.30c".
					throw new IllegalArgumentException("Error occured in position " + this.i + ".\n Was expecting digit, instead got char \"" + c + "\".");
				}
				break;
			case MAX_STATE:
				if (c >= '0' && c <= '9') {
					this.formattingInfo.max = (this.formattingInfo.max * 10) + (c - '0');
				} else {
					finalizeConverter(c);
					this.state = LITERAL_STATE;
				}
				break;
			} // switch
		} // while
	}

	private void finalizeConverter(char c) {
		// Incremented before use, so the first specifier gets group 1, matching how the regex
		// numbers capturing groups from left to right.
		this.group++;
		switch (c) {
		case 'C':
			// Consumes a {n} option such as "%c{2}" so its braces are not read back as literal
			// text.
			extractPrecisionOption();
			resolveFormattingInfo("[A-Za-z_0-9\\.]");
			this.propertyToGroup.put(Log4JProperties.CLASS, this.group);
			break;
		case 'F':
			resolveFormattingInfo(".");
			this.propertyToGroup.put(Log4JProperties.FILE, this.group);
			break;
		case 'L':
			resolveFormattingInfo("[0-9]");
			this.propertyToGroup.put(Log4JProperties.LINE, this.group);
			break;
		case 'M':
			resolveFormattingInfo("[a-zA-Z0-9_]");
			this.propertyToGroup.put(Log4JProperties.METHOD, this.group);
			break;
		case 'X':
			String xOpt = extractOption();
			resolveFormattingInfo(".");
			// The key from "%X{user}" yields the property "MDC.user".
			this.propertyToGroup.put(Log4JProperties.PREFIX_MDC + xOpt, this.group);
			break;
		case 'c':
			extractPrecisionOption();
			resolveFormattingInfo("[A-Za-z_0-9\\.]");
			this.propertyToGroup.put(Log4JProperties.CATEGORY, this.group);
			break;
		case 'd':
			String opt = extractOption();
			// No option means ISO8601; the named formats map to fixed date patterns, and any other
			// option is used as the date pattern itself.
			if (opt == null) opt = ISO8601_DATE_FORMAT;
			String datePattern;
			if (opt.equals(ISO8601_DATE_FORMAT)) {
				datePattern = "yyyy-MM-dd HH:mm:ss,SSS";
			} else if (opt.equals(ABS_TIME_DATE_FORMAT)) {
				datePattern = "HH:mm:ss,SSS";
			} else if (opt.equals(DATE_AND_TIME_DATE_FORMAT)) {
				datePattern = "dd MMM yyyy HH:mm:ss,SSS";
			} else {
				datePattern = opt;
			}
			SimpleDatePattern dp = new SimpleDatePattern(datePattern);
			// Width settings are not applied here; the group wraps whatever regex
			// SimpleDatePattern builds.
			this.builder.append("(").append(dp.getRegexpPattern()).append(")");
			this.propertyToGroup.put(Log4JProperties.TIMESTAMP, this.group);
			// Advances by the group count SimpleDatePattern reports, so later specifiers' numbers
			// take its groups into account.
			this.group += dp.getRegexpGroupCount();
			break;
		case 'l':
			resolveFormattingInfo(".");
			this.propertyToGroup.put(Log4JProperties.LOCATION, this.group);
			break;
		case 'm':
			resolveFormattingInfo(".");
			this.propertyToGroup.put(Log4JProperties.MESSAGE, this.group);
			break;
		case 'p':
			resolveFormattingInfo("[A-Z]");
			this.propertyToGroup.put(Log4JProperties.LEVEL, this.group);
			break;
		case 'r':
			resolveFormattingInfo("[0-9]");
			this.propertyToGroup.put(Log4JProperties.ELAPSEDTIME, this.group);
			break;
		case 't':
			resolveFormattingInfo(".");
			this.propertyToGroup.put(Log4JProperties.THREAD, this.group);
			break;
		case 'x':
			resolveFormattingInfo(".");
			this.propertyToGroup.put(Log4JProperties.NDC, this.group);
			break;
		default:
			throw new IllegalArgumentException("Unexpected char <" + c +
					"> at position <" + this.i +
					"> in conversion pattern.");
		}
		// Resumes literal text with the char after the letter, or after its {...} option.
		this.state = LITERAL_STATE;
		this.formattingInfo.reset();
	}

	/**
	 * When the cursor is on '{', returns the text up to the next '}' and moves the cursor past it,
	 * e.g. "ABSOLUTE" from "%d{ABSOLUTE} %m"; otherwise returns null without moving, and an
	 * unclosed '{' is later read as literal text.
	 */
	private String extractOption() {
		if ((this.i < this.patternLength) && (this.log4jPattern.charAt(this.i) == '{')) {
			int end = this.log4jPattern.indexOf('}', this.i);
			if (end > this.i) {
				String r = this.log4jPattern.substring(this.i + 1, end);
				this.i = end + 1;
				return r;
			}
		}
		return null;
	}

	/**
	 * Returns 0 when no option is given; a non-numeric option throws NumberFormatException from
	 * Integer.parseInt, and zero or negative values throw IllegalArgumentException.
	 */
	protected int extractPrecisionOption() {
		String opt = extractOption();
		int r = 0;
		if (opt != null) {
			r = Integer.parseInt(opt);
			if (r <= 0)
				throw new IllegalArgumentException("Precision option (" + opt +
						") isn't a positive integer.");
		}
		return r;
	}

	/**
	 * Appends one capturing group of expr repeated, shaped by the width settings; with [A-Z], "%p"
	 * gives ([A-Z]*), "%.5p" gives ([A-Z]{0,5}), "%5p" gives " {0,5}([A-Z]*)" and "%-5p" gives
	 * "([A-Z]*) {0,5}", so padding spaces stay outside the captured value.
	 */
	private void resolveFormattingInfo(String expr) {
		// No min/max values: this means any number of any of the given chars
		if ((this.formattingInfo.min == -1) && (this.formattingInfo.max == Integer.MAX_VALUE)) {
			this.builder.append("(").append(expr).append("*").append(")");
			return;
		}
		// Max-only value given: this means any number up to max of the chars
		if (this.formattingInfo.min == -1) {
			this.builder.append("(").append(expr).append("{0,").append(this.formattingInfo.max).append("}").append(")");
			return;
		}
		// Min (and maybe max) value(s) given: any number between min and
		// max of the chars, optionally surrounded by spaces.
		// If this.formattingInfo.leftAlign is false, the spaces will precede the text, otherwise they
		// will be appended thereafter.
		if (!this.formattingInfo.leftAlign) {
			this.builder.append(" ").append("{0,").append(this.formattingInfo.min).append("}");
		}
		this.builder.append("(").append(expr);
		// The minimum only bounds the padding spaces; the captured text itself may still be empty.
		if (this.formattingInfo.max < Integer.MAX_VALUE) {
			this.builder.append("{0,").append(this.formattingInfo.max).append("}");
		} else {
			this.builder.append("*");
		}
		this.builder.append(")");
		if (this.formattingInfo.leftAlign) {
			this.builder.append(" ").append("{0,").append(this.formattingInfo.min).append("}");
		}
	}

	/**
	 * Escapes regex metacharacters with a backslash so pattern text matches literally, e.g. "["
	 * becomes "\[", while other chars, spaces included, are appended unchanged.
	 */
	private void appendChar(char c) {
		if (c == '[' || c == ']' ||
			c == '\\' ||
			c == '(' || c == ')' ||
			c == '*' || c == '+' ||
			c == '.' || c == '?' ||
			c == '{' || c == '}' ||
			c == '^' || c == '|' ||
			c == '$') {
			this.builder.append("\\");
		}
		this.builder.append(c);
	}

}
