/*
 * Declares what each component supplies to the repository: its EMF package and Java URI, schema
 * maps for standard and custom tables, an initializer, a version string and per-EClass mediator
 * services. The table-map methods let callers collect version tables and update conditional
 * indexes for a component's features.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.SchemaMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.IRepositoryInitializer;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * A component (vertical) is expected to provided a set of metadata describing
 * the component itself.
 */
public interface IComponentMetadataProvider {

    public SchemaMap getSchemaMap() throws MappingException;

    public SchemaMap getSchemaMapForCustomTables() throws MappingException;

    public String[] getObsoleteCustomTableNames();

    public String getComponentVersion();

    public IRepositoryInitializer getInitializer();

    public EPackage getEPackage();

    /**
     * Returns mediator services that the provider may cache; clearMediatorServices discards that
     * cache.
     */
    public IMediatorService getMediatorService(EClass clazz);

    public String getJavaURI();

    /**
     * Clear all data services generated and cached by this component metadata
     * provider.
     */
    public void clearMediatorServices();

    public void updateConditionalIndexes(TableMap tableMap,
            FeatureMap featureMap) throws InternalRepositoryException;

    /**
     * Derives version tables given the live table names; mapping problems surface as
     * MappingException.
     */
    public List<Table> getAllVersionTables(List<String> liveTables)
            throws MappingException;

    public List<ItemTableMap> getAllTableMapsWithVersionTables()
            throws MappingException;
}
