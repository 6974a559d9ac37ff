/*
 * Tests Log4JPattern, which turns a log4j ConversionPattern into a regular expression plus a map
 * from each property to its capture group. Most cases apply the regex to a sample line and read
 * the fields back through that map.
 */
package org.zendetro.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class Log4JPatternTest {

	/**
	 * If the property has no group, get returns null and unboxing it into group(int) throws
	 * NullPointerException.
	 */
	private static String field(String log4jPattern, String line, String property) {
		Log4JPattern pattern = new Log4JPattern(log4jPattern);
		Matcher matcher = Pattern.compile(pattern.getRegexpPattern()).matcher(line);
		assertTrue(log4jPattern + " / " + line, matcher.find());
		return matcher.group(pattern.getPropertyToGroup().get(property));
	}

	@Test
	public void patternBecomesRegexpWithAGroupPerProperty() {
		String log4jPattern = "%d %-5p [%t] %c - %m%n";
		String line = "2026-12-11 09:00:04,500 ERROR [http-1] org.shop.Cart - checkout failed";
		assertEquals("2026-12-11 09:00:04,500", field(log4jPattern, line, Log4JProperties.TIMESTAMP));
		assertEquals("ERROR", field(log4jPattern, line, Log4JProperties.LEVEL));
		assertEquals("http-1", field(log4jPattern, line, Log4JProperties.THREAD));
		assertEquals("org.shop.Cart", field(log4jPattern, line, Log4JProperties.CATEGORY));
		assertEquals("checkout failed", field(log4jPattern, line, Log4JProperties.MESSAGE));
	}

	@Test
	public void formatModifiersBoundTheField() {
		// %-5p becomes upper-case letters followed by up to 5 padding spaces, and %.30c becomes a
		// class of up to 30 name characters. %5.10c puts up to 5 padding spaces before a field of
		// at most 10 characters. The literal | is escaped, and with no %n the regex has no closing
		// anchor.
		assertEquals("^([A-Z]*) {0,5}\\|([A-Za-z_0-9\\.]{0,30})\\| {0,5}([A-Za-z_0-9\\.]{0,10})",
				new Log4JPattern("%-5p|%.30c|%5.10c").getRegexpPattern());
	}

	@Test
	public void percentSignAndLineSeparator() {
		// %% yields a literal percent sign, %m yields (.*), and %n becomes the end anchor $.
		assertEquals("^([A-Z]*)%(.*)$", new Log4JPattern("%p%%%m%n").getRegexpPattern());
	}

	@Test
	public void dateOptionsAndTheGroupsAfterThem() {
		// Each date option produces text of a different shape. Checking LEVEL and MESSAGE as well
		// as TIMESTAMP confirms that the group numbers after the date still point at the right
		// fields, whatever groups the date regex adds.
		String[][] cases = {
				{"%d %p %m", "2026-12-11 09:00:04,500"},
				{"%d{ISO8601} %p %m", "2026-12-11 09:00:04,500"},
				{"%d{ABSOLUTE} %p %m", "09:00:04,500"},
				{"%d{DATE} %p %m", "11 Dec 2026 09:00:04,500"},
				{"%d{EEE hh:mm a} %p %m", "Fri 09:00 AM"}};
		for (String[] c : cases) {
			String line = c[1] + " WARN disk full";
			assertEquals(c[0], c[1], field(c[0], line, Log4JProperties.TIMESTAMP));
			assertEquals(c[0], "WARN", field(c[0], line, Log4JProperties.LEVEL));
			assertEquals(c[0], "disk full", field(c[0], line, Log4JProperties.MESSAGE));
		}
	}

	@Test
	public void badPatternsAreRefused() {
		// A dot with no digits, an unknown conversion letter and a category precision of zero must
		// each throw IllegalArgumentException.
		for (String bad : new String[] {"%.p", "%q", "%c{0}"}) {
			try {
				new Log4JPattern(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
