package com.ibm.team.workitem.common.internal.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.team.foundation.common.internal.text.HTML2TextReader;

public class RichTextHelperTest {

	private static boolean isExtended(String tag) {
		return RichTextHelper.isExtendedRichText(HTML2TextReader.tagName(tag), tag);
	}

	@Test
	public void extendedTagsAndTheirEndTags() {
		assertTrue(isExtended("table")); //$NON-NLS-1$
		assertTrue(isExtended("/LI")); //$NON-NLS-1$
		assertFalse(isExtended("b")); //$NON-NLS-1$
		assertFalse(isExtended("br/")); //$NON-NLS-1$
	}

	@Test
	public void plainTagWithAnExtendedAttribute() {
		assertTrue(isExtended("a href=\"x\" STYLE=\"color:red\"")); //$NON-NLS-1$
		assertFalse(isExtended("a href=\"style.html\"")); //$NON-NLS-1$
	}
}
