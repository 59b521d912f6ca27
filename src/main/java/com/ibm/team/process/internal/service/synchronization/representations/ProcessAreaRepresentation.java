/*
 * A process container with people and team information added: members, admins, a process
 * description and team-data records. It inherits the archived flag, process data and attachments
 * from ProcessContainerRepresentation.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
@Representation("process-area")
public class ProcessAreaRepresentation extends ProcessContainerRepresentation {

    /**
     * Members and admins are kept in two separate lists that share the UserRepresentation entry
     * type; nothing here stops a user from appearing in both.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element
    public MembersRepresentation members;
    
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element
    public AdminsRepresentation admins;
    
    /**
     * Written under the name "process-description", which matches the SEGMENT_PROCESS_DESCRIPTION
     * value.
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("process-description")
    public ProcessDescriptionRepresentation processDescription;
    
    /**
     * Team data is held as TeamDataRecordsRepresentation under the element "team-data".
     */
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    @Element("team-data")
    public TeamDataRecordsRepresentation teamData;
}
