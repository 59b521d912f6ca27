package com.ibm.team.integration.lqe.lib.backup.impl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A table backup file: the header line, then each value CSV-escaped on a line of its own.
 */
public class TableWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesHeaderThenOneEscapedValuePerLine() throws Exception {
		File destination = folder.newFile("table.csv");
		FileUtils.writeStringToFile(destination, "left over from an earlier backup\n", "UTF-8");

		TableWriter writer = new TableWriter(destination, new String[] { "KEY", "VAL" });
		writer.handleRow(Arrays.asList("a", "x,y"));
		writer.handleRow(Arrays.asList("say \"hi\"", ""));
		writer.close();

		assertEquals("KEY,VAL\na\n\"x,y\"\n\"say \"\"hi\"\"\"\n\n",
				FileUtils.readFileToString(destination, "UTF-8"));
	}
}
