package com.ibm.team.build.internal.service.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.notification.NotificationCriteria;
import com.ibm.team.build.common.notification.NotificationCriteriaFromProjectConfigHelper;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.repository.common.IChangeEvent;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BuildNotifierTest {

	/**
	 * A rule of the process configuration that asks for mail on failed completed builds matches a
	 * build that has just completed with an error.
	 */
	@Test
	public void ruleForFailedBuildsMatchesABuildThatJustFailed() {
		List<NotificationCriteria> criterias = NotificationCriteriaFromProjectConfigHelper
				.getAllCriterias(element("configuration-data", //$NON-NLS-1$
						Collections.<String, String> emptyMap(),
						element("criteria", Collections.singletonMap("notifyCompleted", "ON_ERROR")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(1, criterias.size());

		IChangeEvent event = mock(IChangeEvent.class);
		when(event.getStringExtension("build.IBuildResult.state.old")).thenReturn("IN_PROGRESS"); //$NON-NLS-1$ //$NON-NLS-2$
		IBuildResult result = mock(IBuildResult.class);
		when(result.getState()).thenReturn(BuildState.COMPLETED);
		when(result.getStatus()).thenReturn(BuildStatus.ERROR);

		BuildNotifier notifier = new BuildNotifier(new BuildNotificationTask(), false);
		assertTrue(notifier.evaluateNotificationCriteria(criterias.get(0), event, result));
	}

	private static ModelElement element(final String name, final Map<String, String> attributes,
			final ModelElement... children) {
		return new ModelElement() {
			public String getName() {
				return name;
			}

			public String getAttribute(String attribute) {
				return attributes.get(attribute);
			}

			public List<ModelElement> getChildElements() {
				return java.util.Arrays.asList(children);
			}

			public int getStartOffset() {
				return 0;
			}

			public int getStartTagEndOffset() {
				return 0;
			}

			public int getEndOffset() {
				return 0;
			}
		};
	}
}
