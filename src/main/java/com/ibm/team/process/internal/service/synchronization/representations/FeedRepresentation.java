/*
 * The whole synchronization feed: an "updated" stamp and the ordered array of
 * FeedEntryRepresentation entries that clients walk through.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
@Representation("synchronization-feed-element")
public class FeedRepresentation extends AbstractRepresentation {

    /**
     * Held as a raw string; no date format is parsed or checked here.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Attribute("updated")
    public String updated;
    
    /**
     * Element list of entries; it is null, not empty, until it is set.
     */
    @ElementList
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public FeedEntryRepresentation feedEntries[];
    
}
