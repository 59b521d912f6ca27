/*
 * One entry in a synchronization feed. It gives the URL of an item, the method to apply to it, its
 * ETag and whether the change applies recursively. FeedRepresentation holds an array of these
 * entries.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
@Representation("synchronization-feed-entry-element")
public class FeedEntryRepresentation extends AbstractRepresentation {

    /**
     * Kept as a plain string, not as the SynchronizationConstants.Method enum, so any value reads
     * without error and a caller must map it to GET, PUT, POST or DELETE itself.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Attribute("method")
    public String method;
    
    /**
     * ETag of the item, written as an attribute; SynchronizationConstants.NO_ETAG_FOR_ITEM is a
     * key for items that have none.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Attribute("etag")
    public String eTag;
    
    /**
     * Primitive boolean, so it defaults to false when it is not given.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("recursively")
    public boolean recursively;
    
    /**
     * Location of the item; the other three fields describe what to do at it.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("url")
    public String url;
}
