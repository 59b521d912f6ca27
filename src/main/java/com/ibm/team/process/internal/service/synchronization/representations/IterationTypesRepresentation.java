/*
 * Wraps an array of IterationTypeRepresentation entries so that a set of iteration types can
 * travel as one element.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
@Representation("iteration-types-element")
public class IterationTypesRepresentation extends AbstractRepresentation {

    /**
     * Element list; the order of the array is kept as given and there is no check for duplicate
     * ids.
     */
    @ElementList
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public IterationTypeRepresentation iterationTypes[];
}
