/*
 * Describes an iteration type: an archived flag, an id and the URL of the owning project area, on
 * top of the fields of ProcessItemRepresentation. IterationRepresentation embeds one, and
 * IterationTypesRepresentation lists them.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
@Representation("iteration-type-element")
public class IterationTypeRepresentation extends ProcessItemRepresentation {

    /**
     * Attribute; as a primitive it reads false when absent.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Attribute
    public boolean archived;

    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("id")
    public String id;
    
    /**
     * Links the type back to its project area by URL, not by embedding it.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("project-area-url")
    public String projectAreaURL;
}
