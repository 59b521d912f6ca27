package com.ibm.team.build.internal.service.rest;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import org.junit.Test;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.model.BuildFactory;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoFactory;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultPresentationDTO;
import com.ibm.team.repository.service.IRepositoryItemService;

/**
 * The build result preview page: the REST service renders a build result and its contributions, as
 * the presentation DTO carries them, into one HTML page.
 */
public class BuildHtmlRendererTest {

	@Test
	public void thePreviewPageShowsTheResultAndLinksItsContributions() {
		IBuildResult result = (IBuildResult) IBuildResult.ITEM_TYPE.createItem();
		result.setLabel("nightly <42>"); //$NON-NLS-1$
		BuildResultContribution link = BuildFactory.eINSTANCE.createBuildResultContribution();
		link.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
		link.setLabel("the wiki"); //$NON-NLS-1$
		link.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, "https://host/wiki"); //$NON-NLS-1$
		BuildResultPresentationDTO presentation = BuildRestDtoFactory.eINSTANCE.createBuildResultPresentationDTO();
		presentation.setBuildResult(result);
		BuildResultContributionDTO contribution = BuildRestDtoFactory.eINSTANCE.createBuildResultContributionDTO();
		contribution.setContribution(link);
		presentation.getContributions().add(contribution);

		String page = new BuildHtmlRenderer(mock(IRepositoryItemService.class), "https://host/ccm/").render(null, presentation, false); //$NON-NLS-1$

		assertTrue(page, page.contains("nightly &lt;42&gt;")); //$NON-NLS-1$
		assertTrue(page, page.contains("href=\"https://host/wiki\"")); //$NON-NLS-1$
		assertTrue(page, page.contains("the wiki")); //$NON-NLS-1$
	}
}
