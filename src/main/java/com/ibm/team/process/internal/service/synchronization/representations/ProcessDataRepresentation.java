/*
 * Groups a container's ProcessDataEntryRepresentation values into one "process-data" element for
 * ProcessContainerRepresentation.processData.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
@Representation("process-data")
public class ProcessDataRepresentation extends AbstractRepresentation {

    /**
     * Element list; nothing here checks that the keys are unique.
     */
    @ElementList
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public ProcessDataEntryRepresentation[] values;
    
}
