/*
 * The factory that builds the elements of the database schema model. It works either directly,
 * through one create method per class, or reflectively, through create(EClass), which switches on
 * the classifier id. init prefers the factory already registered for the package's namespace URI,
 * so one instance is shared. The element constructors are protected, so code in other packages
 * creates elements here.
 */
package com.ibm.team.repository.service.internal.rdbmodel.impl;

import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.Key;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.RdbPackage;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.rdbmodel.View;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Creates the elements of the database schema model.
 */
public class RdbFactoryImpl extends EFactoryImpl implements RdbFactory {

    /**
     * The factory registered for the package, or a new one.
     */
    public static RdbFactory init() {
        // A null lookup and any exception thrown by the lookup both lead to a new, unregistered
        // factory below.
        try {
            RdbFactory theRdbFactory = (RdbFactory) EPackage.Registry.INSTANCE.getEFactory(RdbPackage.eNS_URI);
            if (theRdbFactory != null) {
                return theRdbFactory;
            }
        } catch (Exception exception) {
            // no factory registered yet: one is made below
        }
        return new RdbFactoryImpl();
    }

    public RdbFactoryImpl() {
        super();
    }

    @Override
    public EObject create(EClass eClass) {
        // The classifier ids are the ones given to the EClasses in
        // RdbPackageImpl.createPackageContents. DbElement has no case because it is abstract.
        // DbElement, and any class whose id matches no case, is rejected with
        // IllegalArgumentException.
        switch (eClass.getClassifierID()) {
            case RdbPackage.COLUMN: return createColumn();
            case RdbPackage.SCHEMA: return createSchema();
            case RdbPackage.TABLE: return createTable();
            case RdbPackage.KEY: return createKey();
            case RdbPackage.INDEX: return createIndex();
            case RdbPackage.VIEW: return createView();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public Column createColumn() {
        return new ColumnImpl();
    }

    public Schema createSchema() {
        return new SchemaImpl();
    }

    public Table createTable() {
        return new TableImpl();
    }

    public Key createKey() {
        return new KeyImpl();
    }

    public Index createIndex() {
        return new IndexImpl();
    }

    public View createView() {
        return new ViewImpl();
    }

} // RdbFactoryImpl
