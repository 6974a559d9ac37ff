/*
 * Tests how MultiLogReader merges several RegexpLogReaders built over in-memory text. The merge is
 * ordered either by a named property or by a Comparator. The helper drains the merged reader and
 * collects each entry's "Message" property in the order it comes out.
 */
package org.zendetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.zendetro.regexp.RegexpLogReader;

public class MultiLogReaderTest {

	private static LogReader reader(String text) throws IOException {
		Map<String, Integer> propertyToGroup = new HashMap<String, Integer>();
		propertyToGroup.put("Time", 1);
		propertyToGroup.put("Message", 2);
		// The leading digits are optional, so a line that starts with a space still matches and
		// yields an entry whose "Time" group did not take part in the match.
		return new RegexpLogReader(new StringReader(text), "^(\\d+)? (.*)$", propertyToGroup);
	}

	private static List<String> messages(LogReader merged) throws IOException {
		List<String> messages = new ArrayList<String>();
		while (merged.hasMoreMessages()) {
			messages.add(merged.nextMessage().getProperty("Message"));
		}
		return messages;
	}

	@Test
	public void mergesReadersByProperty() throws IOException {
		// The first reader holds times 1 and 3 and the second holds 2, 4 and 5, so a correct merge
		// alternates and then finishes with the second reader's tail.
		MultiLogReader merged = new MultiLogReader(Arrays.asList(reader("1 a\n3 c\n"), reader("2 b\n4 d\n5 e\n")), "Time");
		assertEquals(Arrays.asList("a", "b", "c", "d", "e"), messages(merged));
		// Once every reader is used up, nextMessage returns null rather than throwing.
		assertNull(merged.nextMessage());
	}

	@Test
	public void entryWithoutThePropertyComesFirst() throws IOException {
		// " a" has no time digits, yet it is expected ahead of time 1.
		MultiLogReader merged = new MultiLogReader(Arrays.asList(reader("1 b\n"), reader(" a\n")), "Time");
		assertEquals(Arrays.asList("a", "b"), messages(merged));
	}

	@Test
	public void mergesReadersByComparator() throws IOException {
		Comparator<LogMessage> byMessageDescending = new Comparator<LogMessage>() {
			public int compare(LogMessage m1, LogMessage m2) {
				return m2.getProperty("Message").compareTo(m1.getProperty("Message"));
			}
		};
		// With the comparator reversed, the heads c and b are compared first and c goes out. Then
		// a and b are compared and b goes out, leaving a last, so the descending order is c, b, a.
		MultiLogReader merged = new MultiLogReader(Arrays.asList(reader("1 c\n2 a\n"), reader("3 b\n")), byMessageDescending);
		assertEquals(Arrays.asList("c", "b", "a"), messages(merged));
	}
}
