/*
 * Wraps an array of IterationRepresentation entries; it is used both at the top level and as the
 * children of one iteration, which forms the tree.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
@Representation("iterations-element")
public class IterationsRepresentation extends  AbstractRepresentation {

    /**
     * Each entry may hold its own children, so this list is one level of the tree.
     */
    @ElementList
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public IterationRepresentation iterations[];
    
}
