/*
 * Base for process areas and process definitions: both ProcessAreaRepresentation and
 * ProcessDefinitionRepresentation extend it to share the archived flag, process data and
 * attachments.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
@Representation("process-container")
public class ProcessContainerRepresentation extends ProcessItemRepresentation {

    /**
     * Written as an element here, while the iteration types write archived as an attribute; as a
     * primitive it defaults to false.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element
    public boolean archived;
    
    /**
     * Keyed data entries, each referring to its content by URL and part name.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("process-data")
    public ProcessDataRepresentation processData;
    
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element
    public AttachmentsRepresentation attachments;
}
