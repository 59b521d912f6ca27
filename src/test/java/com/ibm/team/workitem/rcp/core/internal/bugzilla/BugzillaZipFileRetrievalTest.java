package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.AttachmentData;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.AttachmentDescription;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BugzillaZipFileRetrievalTest {

	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	private BugzillaZipFileRetrieval fRetrieval;

	@After
	public void tearDown() {
		if (fRetrieval != null) {
			fRetrieval.close();
		}
	}

	private BugzillaZipFileRetrieval open(String... namesAndContents) throws Exception {
		File file = fFolder.newFile("export.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		try {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndContents[i]));
				out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		} finally {
			out.close();
		}
		fRetrieval = new BugzillaZipFileRetrieval(file.getPath());
		return fRetrieval;
	}

	private static List<String> ids(Iterator<String> iterator) {
		List<String> ids = new ArrayList<String>();
		while (iterator.hasNext()) {
			ids.add(iterator.next());
		}
		return ids;
	}

	private static AttachmentDescription description(String id, String fileName) {
		AttachmentDescription description = new AttachmentDescription();
		description.set("0", id);
		description.set("5", fileName);
		return description;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void readsTheBugsAndAttachmentsOfAnExport() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><bugzilla><bug><short_desc>Caf\u00e9 crashes</short_desc></bug></bugzilla>";
		BugzillaZipFileRetrieval retrieval = open(
				"export/12.xml", xml,
				"export/12/3", "stack trace",
				"export/old/9.xml", "<bugzilla/>");

		assertEquals(Collections.singletonList("12"), ids(retrieval.getIterator()));
		assertEquals(1, retrieval.getNumberOfBugs());
		assertEquals(xml, retrieval.getXML("12"));

		AttachmentData[] attachments = retrieval.getAttachments("12", Arrays.asList(description("3", "trace.txt")));
		assertEquals(1, attachments.length);
		assertEquals("trace.txt", attachments[0].getString("0"));
		assertEquals("stack trace", read(attachments[0].getData()));
	}

	@Test
	public void keepsOnlyTheTopmostFoldersWithBugs() throws Exception {
		BugzillaZipFileRetrieval retrieval = open(
				"a/b/2.xml", "<bugzilla/>",
				"a/1.xml", "<bugzilla/>",
				"c/3.xml", "<bugzilla/>",
				"c/notes.txt", "not a bug");

		assertEquals(Arrays.asList("1", "3"), ids(retrieval.getIterator()));
	}

	@Test
	public void findsAttachmentsByPaddedIdOrFileName() throws Exception {
		BugzillaZipFileRetrieval retrieval = open(
				"12.xml", "<bugzilla/>",
				"12/ 4", "padded",
				"12/log.txt", "by name",
				"12/6", "no name");
		retrieval.getIterator();

		AttachmentData[] attachments = retrieval.getAttachments("12",
				Arrays.asList(description("4", "a.txt"), description("5", "log.txt"), description("6", "")));

		assertArrayEquals(new String[] { "padded", "by name", "no name" },
				new String[] { read(attachments[0].getData()), read(attachments[1].getData()), read(attachments[2].getData()) });
		assertEquals("a.txt", attachments[0].getString("0"));
		assertEquals("6", attachments[2].getString("0"));
	}

	@Test
	public void failsOnAMissingAttachmentAndGivesNullForNone() throws Exception {
		BugzillaZipFileRetrieval retrieval = open("12.xml", "<bugzilla/>");
		retrieval.getIterator();

		assertNull(retrieval.getAttachments("12", new ArrayList<AttachmentDescription>()));
		try {
			retrieval.getAttachments("12", Arrays.asList(description("7", "gone.txt")));
			fail("a missing attachment must fail");
		} catch (BugzillaException e) {
			assertFalse(e.getMessage() == null);
		}
	}

}
