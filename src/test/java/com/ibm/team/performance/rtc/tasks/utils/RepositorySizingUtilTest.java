package com.ibm.team.performance.rtc.tasks.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.team.scm.admin.common.IItemTypeFootprintReport;
import com.ibm.team.scm.admin.common.IRepoFootprintReport;

public class RepositorySizingUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Locale locale;

	@Before
	public void useUsNumbers() {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private static IItemTypeFootprintReport item(final String namespace, final String name, final long states,
			final long items, final long size, final long ormSize, final long content, final long storedContent) {
		return new IItemTypeFootprintReport() {
			public String getNamespace() { return namespace; }
			public String getName() { return name; }
			public long getNumStates() { return states; }
			public long getNumItems() { return items; }
			public long getSize() { return size; }
			public long getContentSize() { return content; }
			public long getPersistedContentSize() { return storedContent; }
			public long getOrmSize() { return ormSize; }
		};
	}

	private static IRepoFootprintReport report(final IItemTypeFootprintReport... items) {
		return new IRepoFootprintReport() {
			public List getItemTypeFootprintReports() { return Arrays.asList(items); }
		};
	}

	@Test
	public void comparesTwoFootprintSnapshots() {
		IRepoFootprintReport before = report(item("scm", "Change", 10, 5, 1000, 100, 2000, 500));
		IRepoFootprintReport after = report(item("scm", "Change", 12, 6, 2048, 100, 1000, 1000),
				item("workitem", "WorkItem", 3, 2, 1000, 0, 0, 1036));

		assertEquals("Added states: 5\nAdded items: 3\nAdded size: 2.00KB\nAdded ORM size: 0B\n"
				+ "Added content size: -1000B\nAdded stored (compressed) content size: 1.50KB\n",
				RepositorySizingUtil.compareReports(before, after));
	}

	@Test
	public void writesTheTotalsOfASnapshotAsXml() throws Exception {
		File file = new File(folder.getRoot(), "stats_start.xml");
		String text = RepositorySizingUtil.printStats(report(item("scm", "Change", 4, 2, 3072, 1024, 0, 0),
				item("scm", "Baseline", 2, 2, 1024, 0, 0, 0)), file.getPath());

		assertEquals("<repository_metrics>\n<Total name=\"states\" value=\"6\" />\n<Total name=\"items\" value=\"4\" />\n"
				+ "<Total name=\"size\" value=\"4.00KB\" />\n<Total name=\"ORM size\" value=\"1024B\" />\n"
				+ "<Total name=\"content size\" value=\"0B\" />\n"
				+ "<Total name=\"compressed content size\" value=\"0B\" />\n</repository_metrics>",
				new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertTrue(text, text.startsWith("Total number of states: 6\nTotal number of items: 4\n"
				+ "Average number of states per item: 1.50\nTotal size: 4.00KB\n"));
		assertTrue(text, text.contains("Stats for item type scm#Change\n  Number of states: 4\n"
				+ "    Percentage of total: 66.67%\n    Percentage of namespace: 66.67%\n"));
	}
}
