package com.ibm.team.repository.service.internal.rdbmap;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the elements of the object-relational mapping model.
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage
 */
public interface RdbmapFactory extends EFactory {

    RdbmapFactory eINSTANCE = com.ibm.team.repository.service.internal.rdbmap.impl.RdbmapFactoryImpl.init();

    SchemaMap createSchemaMap();

    ItemTableMap createItemTableMap();

    SubclassContributionMap createSubclassContributionMap();

    ColumnMap createColumnMap();

    MultivaluedFeatureMap createMultivaluedFeatureMap();

    Relationship createRelationship();

    SingleValuedFeatureMap createSingleValuedFeatureMap();

    ChildTableMap createChildTableMap();

} // RdbmapFactory
