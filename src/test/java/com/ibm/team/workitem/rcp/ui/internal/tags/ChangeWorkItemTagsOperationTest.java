package com.ibm.team.workitem.rcp.ui.internal.tags;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;

import org.junit.Test;

import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IWorkItem;

/**
 * The tags dialog's operation: the work items of the selection whose tags changed get the new
 * tags in their working copies, stored in the work item's tags property; the others stay as they
 * were.
 */
public class ChangeWorkItemTagsOperationTest {

	private static WorkItemWorkingCopy workingCopy(int id, String tags) {
		WorkItem workItem = (WorkItem) IWorkItem.ITEM_TYPE.createItem();
		workItem.setId(id);
		workItem.setInternalTags(tags);
		WorkItemWorkingCopy workingCopy = mock(WorkItemWorkingCopy.class);
		when(workingCopy.getWorkItem()).thenReturn(workItem);
		return workingCopy;
	}

	@Test
	public void removingATagChangesOnlyTheWorkItemsThatCarryIt() throws Exception {
		WorkItemWorkingCopy first = workingCopy(1, "ui, backend"); //$NON-NLS-1$
		WorkItemWorkingCopy second = workingCopy(2, "docs"); //$NON-NLS-1$
		TagInfoSet tags = new TagInfoSet(first.getWorkItem(), second.getWorkItem());
		tags.remove("ui"); //$NON-NLS-1$

		new ChangeWorkItemTagsOperation("Tags", tags).execute(new WorkItemWorkingCopy[] { first, second }, null); //$NON-NLS-1$

		assertEquals(Arrays.asList("backend"), first.getWorkItem().getTags2()); //$NON-NLS-1$
		assertEquals("backend", ((WorkItem) first.getWorkItem()).getInternalTags()); //$NON-NLS-1$
		assertEquals("docs", ((WorkItem) second.getWorkItem()).getInternalTags()); //$NON-NLS-1$
	}
}
