/*
 * Represents one timeline as a process item. It has archived and project-timeline flags as boolean
 * attributes, start and end dates, its own id, the owning project area URL and a nested
 * IterationsRepresentation. ProjectAreaRepresentation lists timelines through
 * TimelinesRepresentation, and TeamAreaRepresentation holds one timeline directly.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("time-line-element")
@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class TimelineRepresentation extends ProcessItemRepresentation  {

    /**
     * Reads false until set, as does projectTimeline, so an unset timeline is neither archived nor
     * marked as the project timeline.
     */
    @Attribute
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public boolean archived;
	
    @Attribute("project-timeline")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public boolean projectTimeline;

    /**
     * Dates are held as strings, and this class neither fixes their format nor checks that the
     * start comes before the end.
     */
    @Element("start-date")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String startDate;

    @Element("end-date")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String endDate;
    
    /**
     * Separate from the inherited elementID, so a timeline carries two distinct identifier fields.
     */
    @Element("id")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String id;

    @Element("project-area-url")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String projectAreaURL;
    
    /**
     * Unlike the other nested fields, whose element names drop "-element", this one keeps the
     * suffix in its tag.
     */
    @Element("iterations-element")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public IterationsRepresentation iterations;
	
    public TimelineRepresentation() {
	}



}
