/*
 * Uses the item-list presentation unchanged for contributor-list attributes, and only the kind
 * identifier is different.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.lang.annotations.Inline;

public class ContributorListPresentation extends ItemListPresentation {
    @Inline("\"com.ibm.team.workitem.kind.contributorList\"")
    public static final String ID = "com.ibm.team.workitem.kind.contributorList";

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation#getId()
	 */
	@Override
	public String getId() {
		// Returns the contributor-list kind, which matches the inlined constant.
		return ID;
	}
}
