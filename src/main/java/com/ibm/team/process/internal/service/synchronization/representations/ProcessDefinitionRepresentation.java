/*
 * A process definition: the container data it inherits plus a process id and the path of its
 * process content.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
@Representation("process-definition")
public class ProcessDefinitionRepresentation extends ProcessContainerRepresentation {

    /**
     * Both are plain strings; neither the id nor the path is validated here.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("process-id")
    public String processId;
    
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("process-content-path")
    public String processContentPath;
}
