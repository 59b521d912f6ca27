/*
 * Represents a team area built on ProcessAreaRepresentation. Child team areas nest through a
 * TeamAreasRepresentation, which makes a tree of any depth, and each team area holds one timeline
 * and a reference to its project area. With no constructor declared, Java supplies the default
 * one.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("team-area")
@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class TeamAreaRepresentation extends ProcessAreaRepresentation 
{
	/**
	 * Each child is itself a TeamAreaRepresentation, so the nesting recurses. A leaf team area has
	 * this field null or an empty array inside it.
	 */
	@Element("children")
	@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public TeamAreasRepresentation children;
	
	/**
	 * Holds a single timeline, whereas ProjectAreaRepresentation holds a list of them.
	 */
	@Element("time-line")
	@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public TimelineRepresentation timeline;
	
	/**
	 * Points back to a whole ProjectAreaRepresentation, which may itself list this team area, so
	 * the two objects can reference each other.
	 */
	@Element("project-area")
	@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public ProjectAreaRepresentation projectArea;
}
