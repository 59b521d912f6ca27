package com.ibm.team.performance.rpp.base.tools.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VvcConfigurationCacheServiceDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String text) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void readsEveryTableNamedLikeTheTagPatternAndNoOther() throws Exception {
		File file = write("<DATA_TABLE name=\"VVC Global Configuration Service\"/>\n"
				+ "counter\nheader\n"
				+ "x.Vvc.get\t4\t10\t30\t1\t2\t40\n"
				+ "</DATA_TABLE>\n"
				+ "<DATA_TABLE name=\"web service\"/>\n"
				+ "counter\nheader\n"
				+ "x.Web.get\t1\t2\t3\t4\t5\t6\n"
				+ "</DATA_TABLE>\n");
		VvcConfigurationCacheServiceData parser = new VvcConfigurationCacheServiceData();
		TreeMap<String, TreeMap<String, Double>> counters = parser.ParseFile(file.getPath());
		assertEquals(1, counters.size());
		assertTrue(counters.firstKey(), counters.firstKey().endsWith("Vvc.get"));
		assertTrue(parser.fileContainsTable(file.getPath()));
		assertFalse(parser.fileContainsTable(write("<DATA_TABLE name=\"web service\"/>\n").getPath()));
	}
}
