package com.ibm.team.workitem.rcp.core.internal.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVBugRetrievalStrategyTest {

	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	private File write(String content) throws IOException {
		File file = fFolder.newFile("items.csv");
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write(content);
		} finally {
			writer.close();
		}
		return file;
	}

	private static List<String> ids(Iterator<String> iterator) {
		List<String> ids = new ArrayList<String>();
		while (iterator.hasNext()) {
			ids.add(iterator.next());
		}
		return ids;
	}

	@Test
	public void readsEachRowAsTheDataOfOneItem() throws Exception {
		File file = write("summary,owner\nFirst,ann\n\nThird,bob\n");
		CSVBugRetrievalStrategy strategy = new CSVBugRetrievalStrategy(file.getPath(), ",");

		assertEquals(Arrays.asList("1", "3"), ids(strategy.getIterator()));
		ReportData third = strategy.getData("3");
		assertEquals("Third", third.getString("summary"));
		assertEquals("bob", third.getString("owner"));
		assertEquals("CSV line: items.csv, 4", third.getString("bug_id"));
		assertEquals(0, strategy.getAttachments("3", null).length);
	}

	@Test
	public void keepsFileOrderPastNineRowsAndLeavesShortRowsUnset() throws Exception {
		StringBuilder csv = new StringBuilder("bug_id;summary\n");
		for (int i = 1; i <= 10; i++) {
			csv.append("B").append(i).append(";S").append(i).append('\n');
		}
		csv.append("B11\n");
		CSVBugRetrievalStrategy strategy = new CSVBugRetrievalStrategy(write(csv.toString()).getPath(), ";");

		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"), ids(strategy.getIterator()));
		assertEquals("B10", strategy.getData("10").getString("bug_id"));
		assertNull(strategy.getData("11").getString("summary"));
	}

	@Test
	public void rejectsARowWiderThanTheHeader() throws Exception {
		File file = write("summary\nOne\nTwo,extra\n");
		try {
			new CSVBugRetrievalStrategy(file.getPath(), ",");
			fail("a row with more columns than the header must fail");
		} catch (IOException e) {
			assertEquals("Column mismatch: 2", e.getMessage());
		}
	}

}
