package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.dataaccess.GenericDocumentMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.schemagen.GenerationContext;
import com.ibm.team.repository.service.internal.verticalRegistry.IRepositoryInitializer;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import org.eclipse.emf.ecore.EClass;

/**
 * Internal registry that resolves component metadata by component id, by EClass, or by package URI
 * string.
 */
@ServiceName("Component Metadata Provider Manager Service")
@Comment( { "Component-related information services" })
@Visibility("internal")
public interface IComponentMetadataProviderManagerService
{
    // Looked up by component id. The same id keys getSchema, getSchemaForCustomTables,
    // getObsoleteCustomTableNames and getGenerationContext.
    IRepositoryInitializer getInitializer(String componentId);
    
    IMediatorService getMediatorService(EClass eClass);

    // Resolves the provider from an EClass. Use getProviderForPackage when only the package URI
    // string is at hand.
    IComponentMetadataProvider getProviderFor(EClass eClass);
    
    IComponentMetadataProvider getProviderForPackage(String ePackageURI);

    /**
     * Returns the database schema for the component.  This schema does not include
     * the custom database tables defined by the component; see schema returned by
     * <code>getSchemaForCustomTables()</code> for the custom database tables schema.
     * 
     * @param componentId
     * @return the database schema for the component
     * @throws MappingException
     * @see getSchemaForCustomTables(String)
     */
    Schema getSchema(String componentId) throws MappingException;
    /**
     * Returns the database schema for all out-of-spec database tables defined by the given component.
     * 
     * @throws MappingException
     */
	Schema getSchemaForCustomTables(String componentId) throws MappingException;
	/**
	 * Returns the list of obsolete out-of-spec table names defined for the given component.
	 * This does not include the long obsolete table names in 'g_' format that are now batch
	 * deleted at startup.
	 */
	String[] getObsoleteCustomTableNames(String componentId);
	
    // Unlike the EClass-specific getMediatorService, this returns the single generic document
    // mediator. It may throw InternalRepositoryException.
    GenericDocumentMediatorService getGenericMediatorService() throws InternalRepositoryException;
    
    GenerationContext getGenerationContext(String componentId, String providerClass);
    
    IDbProvider getDbProvider();
    
    // Declared to throw InternalRepositoryException, so callers must handle the failure rather
    // than assume a result.
    MediatorDependencies getMediatorDependencies() throws InternalRepositoryException;
    
    void updateConditionalIndexes(TableMap tableMap, FeatureMap map, String configName) throws InternalRepositoryException;
}
