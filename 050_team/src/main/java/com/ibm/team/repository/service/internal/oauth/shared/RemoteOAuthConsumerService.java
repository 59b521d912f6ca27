/*
 * Keeps a distributed map from OAuth realm to consumer key, obtained from
 * IDistributedOperationService when the service is activated. register stores a provider's
 * consumer key under its realm, and getConsumerKey reads it back. Both normalise the realm with
 * ensureTrailingSlash first, so the two spellings of a realm share one entry. activate must run
 * before either method, since until then the map field is null.
 */
package com.ibm.team.repository.service.internal.oauth.shared;

import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.jfs.app.distributed.StringValueSerializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.OAuthServiceProviderInfo;
import com.ibm.team.repository.common.oauth.IRemoteOAuthConsumerService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;

/**
 * Registers OAuth providers and looks up their consumer keys by realm.
 */
@ServiceName("Remote OAuth Consumer Service")
@ServiceDescription("Registers OAuth providers and gets consumer keys.<br/> This class extends AbstractService.<br/>This class implements IRemoteOAuthConsumerService.<br/>")
@ServiceMotivation("Enable OAuth support for Jazz Team Server")
@Visibility("private")
public class RemoteOAuthConsumerService extends AbstractService implements
        IRemoteOAuthConsumerService {

    // maps realm to consumer key
    private IDistributedOperationService.IDistributedMap<String,String> realmToConsumer;

    public RemoteOAuthConsumerService() {
        super();
    }

    @Override
    protected void activate() {
        super.activate();

        IDistributedOperationService distributedOperationService = getService(IDistributedOperationService.class);
        try {
            // The map name is the class name plus ".realmToConsumer". A failure is rethrown
            // unchecked, so activation fails rather than leaving realmToConsumer null for later
            // calls.
            realmToConsumer = distributedOperationService.getStringKeyedMap(
                    getClass().getName() + ".realmToConsumer", //$NON-NLS-1$
                    new StringValueSerializer());
        } catch (TeamRepositoryException e) {
            // abort
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getConsumerKey(String realm) throws TeamRepositoryException {
        if (realm == null)
            throw new IllegalArgumentException("The realm cannot be null"); //$NON-NLS-1$

        // Normalising here matches how register stored the key: "x/realm" and "x/realm/" both look
        // up "x/realm/".
        realm = ensureTrailingSlash(realm);

        String consumerKey = realmToConsumer.get(realm);
        // A realm that was never registered yields null rather than an exception.
        if (consumerKey == null)
            return null; // no such key
        return consumerKey;
    }

    /**
     * Appends a slash only when one is missing, so applying it twice gives the same result; an
     * empty realm becomes "/".
     */
    private String ensureTrailingSlash(String realm) {
        if (!realm.endsWith("/")) { //$NON-NLS-1$
            realm += "/"; //$NON-NLS-1$
        }
        return realm;
    }

    @Override
    public void register(OAuthServiceProviderInfo information) throws TeamRepositoryException {
        String realm = information.getRealm();
        realm = ensureTrailingSlash(realm);
        // putIfAbsent keeps the first consumer key registered for a realm; registering again with
        // a different key leaves the stored one unchanged.
        realmToConsumer.putIfAbsent(realm, information.getConsumerKey());
    }
}
