/*
 * Checks that OperationListParser reads an operation list XML file. It reads the workspace to load
 * with its data set prefix, HFS destination and load flags, plus the UUIDs of the files to load in
 * document order.
 */
package com.ibm.team.enterprise.build.preprocess.fileagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OperationListParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the XML to a fresh temporary file and calls parse before returning, so callers only
	 * see parsed results.
	 */
	private OperationListParser parse(String xml) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		OperationListParser parser = new OperationListParser(file);
		parser.parse();
		return parser;
	}

	@Test
	public void readsTheWorkspaceToLoadAndItsFiles() throws Exception {
		OperationListParser parser = parse("<operationList>\n"
				+ " <loadWorkspace workspaceUUID=\"_ws1\" dataSetPrefix=\"BUILD.V1\" HFSDestination=\"/u/build\" loadHFS=\"TRUE\" loadLibrary=\"no\"/>\n"
				+ " <loadFiles><file fileUUID=\"_f1\"/><file fileUUID=\"_f2\"/></loadFiles>\n"
				+ "</operationList>\n");
		assertTrue(parser.hasAnythingToLoad());
		assertEquals("_ws1", parser.getWorkspaceID());
		assertEquals("BUILD.V1", parser.getDatasetPrefix());
		assertEquals("/u/build", parser.getDestinationHFS());
		// The flag attributes read TRUE as true and no as false.
		assertTrue(parser.isLoadHFS());
		assertFalse(parser.isLoadLibaray());
		assertEquals(Arrays.asList("_f1", "_f2"), parser.getFilesToLoad());

		// An empty loadFiles element with no workspace leaves nothing to load.
		assertFalse(parse("<operationList><loadFiles/></operationList>").hasAnythingToLoad());
	}
}
