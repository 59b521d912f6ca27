package com.ibm.team.install.jfs.check.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

public class CheckOpenFileLimitTest {

	@Test
	public void testModeReportsEveryOutcomeWithItsMessage() {
		IStatus status = new CheckOpenFileLimit().createTvtStatus();

		IStatus[] children = status.getChildren();
		assertEquals(3, children.length);
		for (IStatus child : children) {
			assertEquals(IStatus.WARNING, child.getSeverity());
		}
		// The insufficient limit names the limit found and the one required, then what to do.
		String insufficient = children[1].getMessage();
		assertTrue(insufficient, insufficient.startsWith("The open file limit is 999,")); //$NON-NLS-1$
		assertEquals(2, insufficient.split("\n").length); //$NON-NLS-1$
	}
}
