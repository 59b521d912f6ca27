/*
 * Exercises CodeReviewUtil.CodeReviewPresentationCache with a mocked IWorkItemCommon that answers
 * true for task and throws for defect. Each type is asked about twice through the cache, yet
 * verify allows exactly two calls to the mock in all. So the second question for each type must
 * come from the cache, including the defect question whose failure is remembered as false.
 */
package com.ibm.team.filesystem.reviews.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.junit.Test;

/**
 * Whether a work item type shows code reviews is asked once per project area and type, and a
 * failed question counts as no.
 */
public class CodeReviewUtilTest {

	/**
	 * A mock work item that returns only the project area and the type, the two values the cache
	 * is asked about.
	 */
	private static IWorkItem workItem(IProjectAreaHandle projectArea, String type) {
		IWorkItem workItem = mock(IWorkItem.class);
		when(workItem.getProjectArea()).thenReturn(projectArea);
		when(workItem.getWorkItemType()).thenReturn(type);
		return workItem;
	}

	@Test
	public void eachTypeIsAskedOnceAndAFailureCountsAsNo() throws TeamRepositoryException {
		IProjectAreaHandle projectArea = mock(IProjectAreaHandle.class);
		// Gives the mocked handle an item id, as a real project area handle has.
		when(projectArea.getItemId()).thenReturn(UUID.generate());
		IWorkItemCommon workItemCommon = mock(IWorkItemCommon.class);
		String kind = "com.ibm.team.filesystem.kind.codeReview"; //$NON-NLS-1$
		// The last argument is null here and in every cache call below, so this stub matches them.
		when(workItemCommon.isPresentationInWorkItemType(kind, projectArea, "task", null)).thenReturn(true); //$NON-NLS-1$
		// Every defect question fails with TeamRepositoryException, which the cache must turn into
		// false.
		when(workItemCommon.isPresentationInWorkItemType(kind, projectArea, "defect", null)).thenThrow(new TeamRepositoryException("down")); //$NON-NLS-1$ //$NON-NLS-2$
		CodeReviewUtil.CodeReviewPresentationCache cache = new CodeReviewUtil.CodeReviewPresentationCache();
		assertTrue(cache.hasCodeReviewPresentation(workItem(projectArea, "task"), workItemCommon, null)); //$NON-NLS-1$
		assertTrue(cache.hasCodeReviewPresentation(workItem(projectArea, "task"), workItemCommon, null)); //$NON-NLS-1$
		assertFalse(cache.hasCodeReviewPresentation(workItem(projectArea, "defect"), workItemCommon, null)); //$NON-NLS-1$
		assertFalse(cache.hasCodeReviewPresentation(workItem(projectArea, "defect"), workItemCommon, null)); //$NON-NLS-1$
		// The any matchers count every call to the mock; 2 means one call per type, so without
		// caching it would be 4, or 3 if only successes were kept.
		verify(workItemCommon, times(2)).isPresentationInWorkItemType(eq(kind), any(IProjectAreaHandle.class), anyString(), any());
	}
}
