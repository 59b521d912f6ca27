/*
 * Holds the English strings for the votes UI as a localization bundle: the ellipsis and empty-list
 * text for the voter hover, the vote button's two tooltips, and the error for disabled voting.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.votes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
	public static final String	VotesView_ELLIPSIS						= "..."; //$NON-NLS-1$
	public static final String	VotesView_NO_VOTERS						= "No voters."; //$NON-NLS-1$
	public static final String	VotesView_VOTE_BUTTON_TOOLTIP			= "You have not voted yet. Click to add your vote."; //$NON-NLS-1$
	public static final String	VotesView_VOTE_BUTTON_TOGGLED_TOOLTIP	= "You have voted. Click to retract your vote."; //$NON-NLS-1$
	public static final String	VotesPresentation_FEATURE_NOT_ENABLED	= "The voting feature is not eabled."; //$NON-NLS-1$

}
