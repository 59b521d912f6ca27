/*
 * Represents a project area's read access list as a process item. It links back to its project
 * area by URL and nests the permitted users in a ReadAccessListUsersRepresentation.
 * ProjectAreaRepresentation holds one instance in its readAccessList field.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("read-access-list-element")
@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class ReadAccessListRepresentation extends ProcessItemRepresentation {

    @Element("project-area-url")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String projectAreaURL;
    
    /**
     * The users sit one level down, in this wrapper's users array, rather than directly on this
     * class.
     */
    @Element("read-access-list-users")
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public ReadAccessListUsersRepresentation readAccessListUsers;

    
    public ReadAccessListRepresentation() {
	}

}
