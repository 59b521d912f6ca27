/*
 * Identifier strings for the voting feature: the voters-list and vote-count attribute ids and the
 * presentation kind returned by VotesPresentation.getId.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.votes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;

public class VotingConstants extends DojoObject {
	@Inline("\"com.ibm.team.workitem.attribute.voting.upvoters\"")
	public static final String	VOTERS_LIST_ATTRIBUTE_ID	= "com.ibm.team.workitem.attribute.voting.upvoters";
	@Inline("\"com.ibm.team.workitem.attribute.voting.score\"")
	public static final String	VOTES_COUNT_ATTRIBUTE_ID	= "com.ibm.team.workitem.attribute.voting.score";
	@Inline("\"com.ibm.team.workitem.kind.internal.votes\"")
	public static final String	VOTES_PRESENTATION_KIND		= "com.ibm.team.workitem.kind.internal.votes";
}
