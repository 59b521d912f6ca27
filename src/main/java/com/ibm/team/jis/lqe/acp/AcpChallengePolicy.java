package com.ibm.team.jis.lqe.acp;

import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.impl.UserPreferences;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;

import java.io.IOException;
import java.security.Principal;
import java.util.Set;

/**
 * An AcpChallengePolicy can provide a set of resource URIs (in term of the value
 * resulting from the reading of the http header returned by a jazz ACP permission 
 * evaluation endpoint) for which the indexer should not emit a Not-Authorized
 * Challenge in the event that it is encountered.
 */
public class AcpChallengePolicy implements IAcpChallengePolicy {

    protected final ILQEDatabaseConfiguration userprefconfig;
    protected final ICache<String, String> hashCache;
    protected final ICache<String, byte[]> blobCache;

    /**
     * All three references are stored as given, without null checks.
     */
    public AcpChallengePolicy(ILQEDatabaseConfiguration userprefconfig,
            ICache<String, String> hashCache,
            ICache<String, byte[]> blobCache) {
        this.userprefconfig = userprefconfig;
        this.hashCache = hashCache;
        this.blobCache = blobCache;
    }

    /**
     * Read through UserPreferences for the principal's name on every call; a null principal
     * throws.
     */
    public Set<String> getIgnoreList(Principal principal) throws IOException {
        return UserPreferences.instance(principal.getName(),
                userprefconfig,
                hashCache,
                blobCache).getIgnoreList();
    }
}
