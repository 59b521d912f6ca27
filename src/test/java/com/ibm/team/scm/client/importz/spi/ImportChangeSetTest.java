package com.ibm.team.scm.client.importz.spi;

import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;
import java.util.Date;

import org.junit.Test;

import com.ibm.team.scm.common.internal.ScmPackage;

public class ImportChangeSetTest {

	@Test
	public void commentOfAnImportedChangeSetIsCutToWhatTheChangeSetHolds() {
		ScmPackage.eINSTANCE.getNsURI(); // registers the model that sets the limit
		StringBuilder comment = new StringBuilder();
		for (int i = 0; i < 400; i++) {
			comment.append('\u00e9'); // two bytes in UTF-8
		}
		ImportChangeSet changeSet = new ImportChangeSet(new Date(0), comment.toString(), "alice"); //$NON-NLS-1$
		String message = changeSet.asCommentMessage(true, false);
		assertTrue(message.startsWith("[alice] ")); //$NON-NLS-1$

		String truncated = ImportChangeSet.truncateComment(message);
		int bytes = truncated.getBytes(Charset.forName("UTF-8")).length; //$NON-NLS-1$
		assertTrue(String.valueOf(bytes), bytes <= 250 && bytes >= 249);
		assertTrue(message.startsWith(truncated));
	}
}
