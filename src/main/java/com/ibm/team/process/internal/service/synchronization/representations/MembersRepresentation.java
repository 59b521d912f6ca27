/*
 * Lists the users who are members of a process area; ProcessAreaRepresentation holds one in its
 * members field, next to an AdminsRepresentation built the same way.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
@Representation("members")
public class MembersRepresentation extends AbstractRepresentation {

    /**
     * Element list of users; it stays null until it is set.
     */
    @ElementList
    @Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
    public UserRepresentation[] users;
    
}
