package com.ibm.team.repository.service.internal.rdbmodel;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the elements of the database schema model.
 *
 * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage
 */
public interface RdbFactory extends EFactory {

    RdbFactory eINSTANCE = com.ibm.team.repository.service.internal.rdbmodel.impl.RdbFactoryImpl.init();

    Column createColumn();

    Schema createSchema();

    Table createTable();

    Key createKey();

    Index createIndex();

    View createView();

} // RdbFactory
