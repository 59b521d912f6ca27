/*
 * Declares lookups for repository metadata: an initializer, mediator service or component metadata
 * provider, found by an EMF EClass or by a package name string, plus schemas and custom-table data
 * for a target database platform string, and accessors for the database provider, generic mediator
 * and mediator dependencies.
 */
package com.ibm.team.repository.service.internal;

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
 * Service for storing and determining the component metadata providers of a specific
 * repository configuration.
 */
public interface IComponentMetadataProviderManagerService {

    public IRepositoryInitializer getInitializer(String packageName);

    public IMediatorService getMediatorService(EClass clazz);

    /**
     * Looks up by EClass; getProviderForPackage below does the same lookup by package name string.
     */
    public IComponentMetadataProvider getProviderFor(EClass clazz);

    public IComponentMetadataProvider getProviderForPackage(
            String packageName);

    /**
     * Building a schema can fail with the checked MappingException, which callers must handle or
     * rethrow.
     */
    public Schema getSchema(String targetDbPlatform) throws MappingException;

    public Schema getSchemaForCustomTables(String targetDbPlatform) throws MappingException;

    /**
     * Returns table names as an array and, unlike the schema methods, declares no checked
     * exception.
     */
    public String[] getObsoleteCustomTableNames(String targetDbPlatform);

    public GenericDocumentMediatorService getGenericMediatorService() throws InternalRepositoryException;

    public GenerationContext getGenerationContext(String typeName, String units);

    public IDbProvider getDbProvider();

    public MediatorDependencies getMediatorDependencies() throws InternalRepositoryException;

    /**
     * Takes a table mapping and a feature mapping together with the platform string.
     */
    public void updateConditionalIndexes(TableMap tableMap,
            FeatureMap featureMap, final String targetDbPlatform) throws InternalRepositoryException;
}
