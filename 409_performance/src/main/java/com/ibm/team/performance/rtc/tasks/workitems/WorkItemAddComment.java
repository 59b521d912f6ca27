/*
 * Appends a plain-text comment, authored by the logged-in contributor, to the current work item
 * and saves it, with connectWorkItem run first.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.workitem.common.model.IComment;

/**
 * Task that adds a comment to a work item
 */
public class WorkItemAddComment extends WorkItemUtils {

	private static final String TEXT = "Adding comment for WorkItemAddComment functionality";

	private IComment comment = null;

	public WorkItemAddComment() {
		// Do Nothing
	}

	protected String run(String args[]) throws Exception {
		
		connectWorkItem();
	
		comment = userState.tempWorkItem.getComments().createComment(userState.teamRepository.loggedInContributor(), XMLString.createFromPlainText(TEXT));		
		// The comment is appended to the same comments collection it was created from, so the
		// following save includes it.
		userState.tempWorkItem.getComments().append(comment);

		saveWorkItem("Appended a comment to work item: " + userState.workItem.getId());

		return null;
	}

}
