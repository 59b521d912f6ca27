package com.ibm.team.interop.service.managers.workitem.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class InteropURILinkDetectorTest {

	@Test
	public void takesTheLinksOutOfAnOutsideSystemsComment() {
		InteropURILinkDetector result = InteropURILinkDetector.detectLinks(
				"See https://tracker.example.org/browse/ABC-12?focus=1, and&nbsp;ftp://files.example.org/a.zip.");

		assertTrue(result.containsUris());
		assertEquals(new TreeSet<String>(Arrays.asList("https://tracker.example.org/browse/ABC-12?focus=1", "ftp://files.example.org/a.zip")), result.getUris()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("See , and.", result.getContentWithUrisRemoved()); //$NON-NLS-1$
	}
}
