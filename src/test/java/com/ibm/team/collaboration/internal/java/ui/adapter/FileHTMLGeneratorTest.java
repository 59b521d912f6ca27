package com.ibm.team.collaboration.internal.java.ui.adapter;

import static org.junit.Assert.assertTrue;

import com.ibm.team.collaboration.internal.java.ui.CollaborationMessages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHTMLGeneratorTest {

	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	@Test
	public void previewShowsEscapedNameFolderAndSize() throws Exception {
		File file = fFolder.newFile("notes & plans.txt");
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(new byte[3000]);
		} finally {
			out.close();
		}

		// The head already carries the file CSS, as after an earlier file of the same preview.
		HashMap<String, String> head = new HashMap<String, String>();
		head.put("GENERAL_FILE_CSS", "<style type=\"text/css\"></style>"); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuffer body = new StringBuffer();
		new FileHTMLGenerator(file).generate(head, body, null);
		String html = body.toString();

		assertTrue(html, html.contains("notes &amp; plans.txt"));
		assertTrue(html, html.contains(fFolder.getRoot().getCanonicalPath()));
		// 3000 bytes are shown as 2 whole KiB
		assertTrue(html, html.contains(MessageFormat.format(CollaborationMessages.FileHTMLGenerator_2, 2L)));
	}
}
