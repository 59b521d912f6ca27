/*
 * Tests that publishing a link adds a contribution to the build result through the team build
 * client taken from the repository, and returns that same contribution. A log link publisher
 * produces a log-type contribution carrying label, status, URL and file size as extended
 * properties. A plain link publisher produces a link-type contribution and applies its component
 * name. Every publish call creates a new contribution with its own item id.
 */
package com.ibm.team.build.internal.publishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Publishing a log link: the build result gets a new log contribution that carries the link's label,
 * status, URL and size as the service stores them.
 */
public class LogLinkPublisherTest {

	@Test
	public void publishAddsALogContributionWithTheLinkToTheBuildResult() throws Exception {
		ITeamRepository repository = mock(ITeamRepository.class);
		ITeamBuildClient buildClient = mock(ITeamBuildClient.class);
		when(repository.getClientLibrary(ITeamBuildClient.class)).thenReturn(buildClient);
		IBuildResultHandle buildResult = mock(IBuildResultHandle.class);

		LogLinkPublisher publisher = new LogLinkPublisher("http://logs.example/build/1.log", "compile log"); //$NON-NLS-1$ //$NON-NLS-2$
		publisher.setLinkSize(2048);
		IBuildResultContribution published = publisher.publish(buildResult, BuildStatus.WARNING, repository);

		ArgumentCaptor<IBuildResultContribution> added = ArgumentCaptor.forClass(IBuildResultContribution.class);
		// The contribution is added with a null third argument, and the captor keeps the exact
		// object handed to the client.
		verify(buildClient).addBuildResultContribution(any(IBuildResultHandle.class), added.capture(), isNull());
		IBuildResultContribution contribution = added.getValue();
		assertSame(published, contribution);
		assertEquals(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID, contribution.getExtendedContributionTypeId());
		assertEquals("compile log", contribution.getLabel()); //$NON-NLS-1$
		assertEquals(BuildStatus.WARNING, contribution.getStatus());
		// The contribution counts toward the primary result; no component name was set, so it is
		// null.
		assertTrue(contribution.isImpactsPrimaryResult());
		assertNull(contribution.getComponentName());
		assertEquals("http://logs.example/build/1.log", contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL)); //$NON-NLS-1$
		// The size set as the number 2048 is stored as the string property "2048".
		assertEquals("2048", contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE)); //$NON-NLS-1$
		// The service reads the properties from the contribution's stored list.
		assertEquals(2, ((BuildResultContribution) contribution).getExtendedContributionProperties().size());
		// The contribution already carries an item id when publish returns.
		assertTrue(contribution.getItemId() != null);
	}

	@Test
	public void eachPublishAddsANewContribution() throws Exception {
		ITeamRepository repository = mock(ITeamRepository.class);
		when(repository.getClientLibrary(ITeamBuildClient.class)).thenReturn(mock(ITeamBuildClient.class));
		LinkPublisher publisher = new LinkPublisher("http://example/report", "report"); //$NON-NLS-1$ //$NON-NLS-2$
		publisher.setComponentName("web"); //$NON-NLS-1$

		// Two publishes from one publisher, on different results with different statuses, must
		// give two distinct contributions. The first keeps OK after the second used ERROR, so
		// status is not shared between them.
		IBuildResultContribution first = publisher.publish(mock(IBuildResultHandle.class), BuildStatus.OK, repository);
		IBuildResultContribution second = publisher.publish(mock(IBuildResultHandle.class), BuildStatus.ERROR, repository);

		assertTrue(!first.getItemId().equals(second.getItemId()));
		// The component name set once on the publisher is applied on every publish, the second
		// included.
		assertEquals("web", second.getComponentName()); //$NON-NLS-1$
		assertEquals(BuildStatus.OK, first.getStatus());
		assertEquals(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID, second.getExtendedContributionTypeId());
	}
}
