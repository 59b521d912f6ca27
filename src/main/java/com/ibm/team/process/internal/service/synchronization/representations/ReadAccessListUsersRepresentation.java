/*
 * Wraps an array of UserRepresentation entries, each carrying only a user URL, to give the user
 * list nested in a read access list.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("read-access-list-users-element")
@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class ReadAccessListUsersRepresentation extends AbstractRepresentation {

    /**
     * Null until assigned, with no array made by the constructor. An empty read access list can
     * therefore be either null or a zero-length array.
     */
    @ElementList
    @Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public UserRepresentation[] users;
    
    public ReadAccessListUsersRepresentation() {
	}

}
