package com.ibm.team.jrs.service.rdfstore;

import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.IResource;

import java.util.List;

/**
 * Interface for the RDF store service.  Service provider implementations of {@link IRDFStore} may be retrieved using the configured Service Provider.
 * See {@link #CFG_STORE_CLASS} for information on how Service Providers are configured.
 *
 */
public interface IRDFStoreService {
    /**
     * Configuration property that is the service provider class that implements {@link IRDFStore}.
     * 
     * Service Provider properties are loosely typed and are implemented by the provider
     */
    public static final String  CFG_STORE_CLASS                   = "rdfstore.provider.className"; //$NON-NLS-1$

    /**
     * Retrieves the configured service provider instance that implements {@link IRDFStore}.
     * 
     * @return The configured provider instance.
     */
    public IRDFStore getConfiguredStore();

    /**
     * Retrieves a configuration parameter from the configured store.
     * 
     * @param name Configuration property to lookup.
     * @param defaultValue Default value if a property is not found.
     * @return Configuration property value if it exists, defaultValue otherwise.
     */
    public String getStoreConfigProperty(String name, String defaultValue);

    /**
     * Updates the internal RDF store based on index entries for a particular resource.
     * 
     * @param resource Resource to update.
     * @param indexes List of index entries to process.
     * @throws RDFStoreException if an error occurs updating the store.
     */
    public void createRDFFromIndexes(IResource resource, List<IIndexEntryHandle> indexes);

}
