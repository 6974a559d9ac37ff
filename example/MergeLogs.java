import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.zendetro.LogMessage;
import org.zendetro.LogReader;
import org.zendetro.MultiLogReader;
import org.zendetro.log4j.Log4JFileReader;
import org.zendetro.log4j.Log4JProperties;

/**
 * Merges log files written with one log4j ConversionPattern in timestamp order.
 * Usage: java -cp target/classes example/MergeLogs.java PATTERN FILE...
 */
public class MergeLogs {

	public static void main(String[] args) throws Exception {
		List<LogReader> readers = new ArrayList<LogReader>();
		// args[0] is the log4j pattern, so file names start at index 1, and every file is read
		// with that same pattern.
		for (int i = 1; i < args.length; i++) {
			readers.add(new Log4JFileReader(new File(args[i]), args[0]));
		}
		// Entries from all files are interleaved by their TIMESTAMP property; FILE_NAME on each
		// entry shows which file it came from.
		LogReader merged = new MultiLogReader(readers, Log4JProperties.TIMESTAMP);
		while (merged.hasMoreMessages()) {
			LogMessage message = merged.nextMessage();
			System.out.println(message.getProperty(Log4JProperties.FILE_NAME) + ": " + message.getCompleteMessage());
		}
	}
}
