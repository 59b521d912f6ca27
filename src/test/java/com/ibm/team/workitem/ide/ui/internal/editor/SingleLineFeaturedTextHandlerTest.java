package com.ibm.team.workitem.ide.ui.internal.editor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SingleLineFeaturedTextHandlerTest {

	@Test
	public void lineBreaksAndExtendedMarkupLeaveNoText() {
		SingleLineFeaturedTextHandler handler= new SingleLineFeaturedTextHandler(0);
		assertEquals("", handler.substituteHtml("br/")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", handler.substituteHtml("table border=\"1\"")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
