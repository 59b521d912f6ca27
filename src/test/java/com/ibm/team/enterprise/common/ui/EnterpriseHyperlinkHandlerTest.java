package com.ibm.team.enterprise.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

public class EnterpriseHyperlinkHandlerTest {

	/**
	 * A link that no open handler takes is refused with an error that names the link, before any
	 * repository is looked up.
	 */
	@Test
	public void linkWithoutOpenHandlerIsRefused() {
		URI uri = URI.create("https://jazz.example/ccm/resource/itemOid/com.ibm.team.enterprise.systemdefinition.DataSetDefinition/_abc"); //$NON-NLS-1$
		IStatus status = new EnterpriseHyperlinkHandler().open2(uri, null, null);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage(), status.getMessage().contains(uri.toString()));
	}
}
