/*
 * Persistent model for one compare provider service's registration: the service URI, its providers
 * and a locking flag, each stored as an RDF property. CompareProviderStorageService creates, loads
 * and converts these records.
 */
package com.ibm.team.vvc.server.core.services.internal.compare;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.core.models.AbstractModel;
import com.ibm.team.vvc.shared.core.models.CompareProvider;

import java.util.ArrayList;
import java.util.List;

public class CompareProvidersStorage extends AbstractModel {

    /**
     * FRONTING_NAME is the name under which these records are exposed.
     */
    @FrontingName
    public static final String FRONTING_NAME = "compareProvider";

    /**
     * TYPE is stored as the record's RDF type.
     */
    @RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
    public static final String TYPE = "http://galbenia.net/ns/vvc#CompareProvidersStorage";

    /**
     * The URL of the provider service. Its prefix is the key that resource versions are matched
     * against, and create uses it to find an existing record.
     */
    @RdfPersistentUri("http://galbenia.net/ns/vvc#compareProviderUri")
    private String providerServiceUri;

    /**
     * Each provider is persisted as its own compareProvider value. The list is mutable and is
     * sorted in place by the storage service.
     */
    @RdfPersistentCollection(property = "http://galbenia.net/ns/vvc#compareProvider", contentType = CompareProvider.class)
    protected List<CompareProvider> providers = new ArrayList<CompareProvider>(4);

    /**
     * Defaults to false and is copied as-is into and out of CompareProviderList.
     */
    @RdfPersistent("http://galbenia.net/ns/vvc#requiresExplicitLocking")
    private boolean requiresExplicitLocking = false;

    /**
     * @return the compare provider service uri
     */
    public String getProviderServiceUri() {
	return providerServiceUri;
    }

    public void setProviderServiceUri(String uri) {
	this.providerServiceUri = uri;
    }

    /**
     * Returns the live list, not a copy, so callers that add to it or sort it change this record.
     */
    public List<CompareProvider> getProviders() {
	return providers;
    }

    /**
     * Stores the given list itself, so the record and the caller share it.
     */
    public void setProviders(List<CompareProvider> providers) {
	this.providers = providers;
    }

    public boolean requiresExplicitLocking() {
	return this.requiresExplicitLocking;
    }

    public void setRequiresExplicitLocking(boolean requiresExplicitLocking) {
	this.requiresExplicitLocking = requiresExplicitLocking;
    }
}
