/*
 * Merges several LogReaders into one stream ordered by a comparator, either one the caller
 * supplies or one that compares a single named property. It buffers one message per source in
 * nextMessages, index-aligned with logReaders; a null slot means that source must be read again.
 * Each nextMessage call refills null slots, drops exhausted sources and returns the smallest
 * buffered message, leaving its slot null.
 */
package org.zendetro;

import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

public class MultiLogReader implements LogReader {

	private List<LogReader> logReaders;
	private Comparator<LogMessage> comparator;
	private List<LogMessage> nextMessages;

	private static class PropertyComparator implements Comparator<LogMessage> {
		private List<String> properties;

		public PropertyComparator(List<String> properties) {
			this.properties = properties;
		}

		/**
		 * Compares by each property in list order; the first non-zero result decides, and 0 means
		 * every listed property ties.
		 */
		public int compare(LogMessage m1, LogMessage m2) {
			for (String property : this.properties) {
				int i = compare(m1, m2, property);
				if (i != 0) return i;
			}
			return 0;
		}

		/**
		 * A missing message or property sorts before any present value; present values compare as
		 * strings, so "10" sorts before "9".
		 */
		public int compare(LogMessage m1, LogMessage m2, String property) {
			String p1 = (m1 == null ? null : m1.getProperty(property));
			String p2 = (m2 == null ? null : m2.getProperty(property));
			if (p1 == null && p2 == null) {
				return 0;
			} else if (p1 != null) {
				if (p2 == null) {
					return 1;
				} else {
					return p1.compareTo(p2);
				}
			} else {
				return -1;
			}
		}


	}

	public MultiLogReader(List<LogReader> logReaders, String compareProperty) {
		this(logReaders);
		List<String> compareProperties = new LinkedList<String>();
		compareProperties.add(compareProperty);
		this.comparator = new PropertyComparator(compareProperties);
	}

	public MultiLogReader(List<LogReader> logReaders, Comparator<LogMessage> comparator) {
		this(logReaders);
		this.comparator = comparator;
	}

	private MultiLogReader(List<LogReader> logReaders) {
		this.logReaders = new LinkedList<LogReader>(logReaders);
		this.nextMessages = new LinkedList<LogMessage>();
		// One null slot per source, so the first nextMessage call pulls a message from every
		// reader.
		for (int i = 0; i < logReaders.size(); i++) nextMessages.add(null);
	}

	public boolean hasMoreMessages() {
		for (LogMessage message : this.nextMessages) {
			if (message != null) return true;
		}
		for (LogReader logReader : this.logReaders) {
			if (logReader.hasMoreMessages()) return true;
		}
		return false;
	}

	public LogMessage nextMessage() throws IOException {
		for (int i = 0; i < this.nextMessages.size(); i++) {
			if (this.nextMessages.get(i) == null) {
				this.nextMessages.remove(i);
				LogReader logReader = this.logReaders.get(i);
				if (logReader.hasMoreMessages()) {
					this.nextMessages.add(i, logReader.nextMessage());
				} else {
					// Removing the exhausted reader shifts later entries down, so i steps back to
					// revisit the same index and keeps both lists aligned.
					this.logReaders.remove(i);
					i--;
				}
			}
		}

		// Empty once every reader has been exhausted and removed.
		if (this.nextMessages.isEmpty()) return null;

		// The TreeSet orders buffered messages by the comparator; of messages that compare equal,
		// only the one added first (lowest index) is kept.
		TreeSet<LogMessage> sorted = new TreeSet<LogMessage>(this.comparator);
		sorted.addAll(this.nextMessages);
		LogMessage next = sorted.first();
		int i = this.nextMessages.indexOf(next);
		// Putting null back marks only this source for refilling on the next call.
		this.nextMessages.remove(i);
		this.nextMessages.add(i, null);

		return next;
	}

}
