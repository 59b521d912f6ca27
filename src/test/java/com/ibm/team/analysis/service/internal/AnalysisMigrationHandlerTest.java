package com.ibm.team.analysis.service.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AnalysisMigrationHandlerTest {

	@Test
	public void contributionsAreLeftOutOfTheImportAndItemsAreMappedFromTheOldNamespace() throws Exception {
		AnalysisMigrationHandler handler = new AnalysisMigrationHandler();
		handler.initializeNamespaceMapping();

		assertFalse(handler.shouldImportItem("AnalysisContribution", "_id1")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(handler.shouldImportItem("AnalysisReport", "_id2")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("http://www.ibm.com/team/analysis/data", handler.getOldNamespaceURI()); //$NON-NLS-1$
	}
}
