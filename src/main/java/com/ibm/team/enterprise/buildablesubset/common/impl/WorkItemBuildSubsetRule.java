/*
 * Collects work item handles and separate display summaries for a build subset rule, with two
 * flags and optional extra text. Validity depends on the handles alone, while getCriteriaSummary
 * lists the summaries when any were added and falls back to the handles' UUIDs otherwise, then
 * appends the extra text. The two lists are filled independently, so nothing keeps their lengths
 * or order matched.
 */
package com.ibm.team.enterprise.buildablesubset.common.impl;

import com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule;
import com.ibm.team.enterprise.internal.buildablesubset.common.helper.Messages;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base WorkItem build subset rule implementation
 * 
 */
public class WorkItemBuildSubsetRule implements IWorkItemBuildSubsetRule {
	private final List<IWorkItemHandle> workItemHandles = new ArrayList<IWorkItemHandle>();
	private final List<String> workItemSummaries = new ArrayList<String>();
	private boolean isIncludeChildren;
	private boolean isDynamic;
	/**
	 * Stays null until the first addAdditionalSummaryText call, which tells getCriteriaSummary
	 * whether to add the extra block.
	 */
	private StringBuilder additionalSummaryText;

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule#getWorkItemHandles()
	 */
	@Override
	public List<IWorkItemHandle> getWorkItemHandles() {
		// Returns the live list, so callers can add handles without addWorkItem.
		return workItemHandles;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule#addWorkItem(com.ibm.team.workitem.common.model.IWorkItemHandle)
	 */
	@Override
	public void addWorkItem(IWorkItemHandle workItemHandle) {
		workItemHandles.add(workItemHandle);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule#addWorkItemSummary(java.lang.String)
	 */
	@Override
	public void addWorkItemSummary(String workItemSummary) {
		workItemSummaries.add(workItemSummary);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule#addAdditionalSummaryText(java.lang.String)
	 */
	@Override
	public void addAdditionalSummaryText(String text) {
		if (additionalSummaryText == null) {
			additionalSummaryText = new StringBuilder(text);
		} else { 
			// Pieces are joined with no separator; callers supply any spacing or line breaks.
			additionalSummaryText.append(text);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule#isValid()
	 */
	@Override
	public boolean isValid() {
		// Summaries and extra text do not count: a rule with summaries but no handles is invalid.
		if (workItemHandles.size() > 0)
			return true;
		else
			return false;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer("_workItems="); //$NON-NLS-1$
		for (IWorkItemHandle h : workItemHandles) {
			// Ids are concatenated with no separator between them.
			b.append(h.getItemId());
		}
		return b.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule#getCriteriaSummary()
	 */
	@Override
	public String getCriteriaSummary() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Messages.getCommonString("WorkItemBuildSubsetRule_WORKITEMS")) //$NON-NLS-1$
		.append("\n"); //$NON-NLS-1$
		// Summaries replace the UUID listing entirely once any exist; summaries use a two-space
		// indent and UUIDs a three-space indent.
		if (workItemSummaries.size() > 0) {
			for (String workItemSummary : workItemSummaries) {
				buffer.append("  ").append(workItemSummary).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else {
			for (IWorkItemHandle h : workItemHandles) {
				buffer.append("   ") //$NON-NLS-1$
				.append(h.getItemId().getUuidValue())
				.append("\n"); //$NON-NLS-1$
			}
		}
		if (additionalSummaryText != null) {
			// The previous line already ends in a newline, so this leaves a blank line before the
			// extra text.
			buffer.append('\n');
			buffer.append(additionalSummaryText);
		}
		return buffer.toString();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule#setIncludeChildren(boolean)
	 */
	@Override
	public void setIncludeChildren(boolean isIncludeChildren) {
		// Stored and returned only; this class does not use the flag itself.
		this.isIncludeChildren = isIncludeChildren;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule#isIncludeChildren()
	 */
	@Override
	public boolean isIncludeChildren() {
		return isIncludeChildren;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule#isDynamic()
	 */
	@Override
	public boolean isDynamic() {
		return isDynamic;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule#setDynamic(boolean)
	 */
	@Override
	public void setDynamic(boolean isDynamic) {
		// Stored and returned only; this class does not use the flag itself.
		this.isDynamic = isDynamic;
	}
}
