package com.ibm.team.build.internal.service.projectmove;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Test;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.model.BuildFactory;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.model.IBuildResultContributions;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

/**
 * Moving a project: the links that a build result's contributions hold are stored as JPI values and
 * shown as URLs; a link contribution's label is its URL as well.
 */
public class BuildResultContributionsURLRewriterTest {

	@Test
	public void fetchingTheContributionsMapsTheirStoredLinksToURLs() throws Exception {
		IBuildResultContributions contributions = (IBuildResultContributions) IBuildResultContributions.ITEM_TYPE.createItem();
		BuildResultContribution link = BuildFactory.eINSTANCE.createBuildResultContribution();
		link.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
		link.setLabel("jpi:/build/log"); //$NON-NLS-1$
		link.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, "jpi:/build/log"); //$NON-NLS-1$
		BuildResultContribution log = BuildFactory.eINSTANCE.createBuildResultContribution();
		log.setLabel("jpi:/build/log"); //$NON-NLS-1$
		contributions.getContributions().add(link);
		contributions.getContributions().add(log);
		IJPIMappingService mapping = mock(IJPIMappingService.class);
		when(mapping.jpiToUrl("jpi:/build/log")).thenReturn("https://host/ccm/build/log"); //$NON-NLS-1$ //$NON-NLS-2$

		new BuildResultContributionsURLRewriter().rewriteItemOnFetch(mapping, contributions);

		assertEquals("https://host/ccm/build/log", link.getLabel()); //$NON-NLS-1$
		assertEquals("https://host/ccm/build/log", link.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL)); //$NON-NLS-1$
		assertEquals("jpi:/build/log", log.getLabel()); //$NON-NLS-1$
	}
}
