/*
 * Wraps an array of TeamAreaRepresentation objects. It serves both as the team-areas element of a
 * project area and as the children element of a team area.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("team-areas-element")
@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class TeamAreasRepresentation extends AbstractRepresentation {

    /**
     * Null until assigned, because the constructor allocates nothing.
     */
    @ElementList
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public TeamAreaRepresentation[] teamAreas;
    
    public TeamAreasRepresentation() {
	}
}
