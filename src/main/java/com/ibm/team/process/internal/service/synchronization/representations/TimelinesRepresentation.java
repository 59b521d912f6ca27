/*
 * Wraps an array of TimelineRepresentation objects as the time-lines element of a project area.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("time-lines-element")
@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class TimelinesRepresentation extends AbstractRepresentation {

    /**
     * Null until assigned, since the constructor allocates no array.
     */
    @ElementList
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public TimelineRepresentation[] timelines;
    
    public TimelinesRepresentation() {
	}

}
