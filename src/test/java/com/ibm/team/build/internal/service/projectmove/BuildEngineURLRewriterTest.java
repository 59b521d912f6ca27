package com.ibm.team.build.internal.service.projectmove;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Test;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

/**
 * Moving a project: a Hudson/Jenkins engine keeps the URL of its server in the stored JPI form, and
 * shows it as a URL when fetched.
 */
public class BuildEngineURLRewriterTest {

	private static final String HUDSON_ENGINE = "com.ibm.rational.connector.hudson.engine"; //$NON-NLS-1$

	private static final String HUDSON_URL = "com.ibm.rational.connector.hudson.url"; //$NON-NLS-1$

	@Test
	public void savingAndFetchingAHudsonEngineMapsItsServerURL() throws Exception {
		IBuildEngine engine = (IBuildEngine) IBuildEngine.ITEM_TYPE.createItem();
		engine.setConfigurationProperty(HUDSON_ENGINE, HUDSON_URL, "https://hudson/ci"); //$NON-NLS-1$
		IJPIMappingService mapping = mock(IJPIMappingService.class);
		when(mapping.urlToJpi("https://hudson/ci")).thenReturn("jpi:/hudson/ci"); //$NON-NLS-1$ //$NON-NLS-2$
		when(mapping.jpiToUrl("jpi:/hudson/ci")).thenReturn("https://moved/ci"); //$NON-NLS-1$ //$NON-NLS-2$
		BuildEngineURLRewriter rewriter = new BuildEngineURLRewriter();

		rewriter.rewriteItemOnSave(mapping, engine);
		assertEquals("jpi:/hudson/ci", engine.getConfigurationPropertyValue(HUDSON_ENGINE, HUDSON_URL, null)); //$NON-NLS-1$

		rewriter.rewriteItemOnFetch(mapping, engine);
		assertEquals("https://moved/ci", engine.getConfigurationPropertyValue(HUDSON_ENGINE, HUDSON_URL, null)); //$NON-NLS-1$
	}
}
