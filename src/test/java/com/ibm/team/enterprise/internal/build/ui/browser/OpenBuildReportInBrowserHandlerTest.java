package com.ibm.team.enterprise.internal.build.ui.browser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;

import org.junit.Test;

public class OpenBuildReportInBrowserHandlerTest {

	@Test
	public void opensBuildReportsAndBuildComponents() throws Exception {
		OpenBuildReportInBrowserHandler handler = new OpenBuildReportInBrowserHandler();
		assertTrue(handler.canOpen(new URI("https://host/ccm/resource/enterprise/buildReport?buildResultUUID=_AbCdEfGhIjKlMnOpQrStUv"))); //$NON-NLS-1$
		assertTrue(handler.canOpen(new URI("https://host/ccm/resource/enterprise/buildComponent?buildResultUUID=_AbCdEfGhIjKlMnOpQrStUv"))); //$NON-NLS-1$
	}

	@Test
	public void otherResourcesAreNotOpened() throws Exception {
		OpenBuildReportInBrowserHandler handler = new OpenBuildReportInBrowserHandler();
		assertFalse(handler.canOpen(new URI("https://host/ccm/resource/enterprise/enterprise_buildmap/x"))); //$NON-NLS-1$
		assertFalse(handler.canOpen(null));
	}
}
