package com.ibm.team.jis.lqe.acp;

import java.io.IOException;
import java.security.Principal;
import java.util.Set;

/**
 * An AcpChallengePolicy can provide a set of resource URIs (in term of the value
 * resulting from the reading of the http header returned by a jazz ACP permission 
 * evaluation endpoint) for which the indexer should not emit a Not-Authorized
 * Challenge in the event that it is encountered.
 */
public interface IAcpChallengePolicy {

    /**
     * @param user
     * @return list of resources that the user don't want to be challenged on
     * @throws IOException
     */
    public Set<String> getIgnoreList(Principal user) throws IOException;
}
