/*
 * Creates this model's objects and converts its MigrationState data type to and from text. init
 * returns the factory registered under the package namespace, or a new instance when the lookup
 * fails or finds none. create, createFromString and convertToString dispatch on EMF classifier IDs
 * to the typed create and convert methods further down.
 */
package com.ibm.team.repository.migration.internal.applicationmigration.impl;

import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatus;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatusHandle;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationmigrationFactory;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationmigrationPackage;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationState;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class ApplicationmigrationFactoryImpl extends EFactoryImpl implements ApplicationmigrationFactory {
    /**
     * Returns the registered factory, or creates the default factory implementation.
     */
    public static ApplicationmigrationFactory init() {
        // Any exception during lookup or the cast is logged, not thrown, so the caller gets either
        // the registered factory or a fresh one.
        try {
            ApplicationmigrationFactory theApplicationmigrationFactory = (ApplicationmigrationFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.applicationmigration");
            if (theApplicationmigrationFactory != null) {
                return theApplicationmigrationFactory;
            }
        }
        catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        return new ApplicationmigrationFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        // Only classifier IDs 0, 1 and 4 are object classes here. Any other ID, including 5, which
        // createFromString treats as a data type, raises IllegalArgumentException naming the
        // class.
        switch (eClass.getClassifierID()) {
            case 0: return (EObject)createApplicationMigrationStatus();
            case 1: return (EObject)createApplicationMigrationStatusHandle();
            case 4: return (EObject)createMigrationStatusDTO();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public Object createFromString(EDataType eDataType, String initialValue) {
        // Only classifier 5 has a string form here; for it, the text must match a MigrationState
        // literal.
        switch (eDataType.getClassifierID()) {
            case 5:
                return createMigrationStateFromString(eDataType, initialValue);
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public String convertToString(EDataType eDataType, Object instanceValue) {
        switch (eDataType.getClassifierID()) {
            case 5:
                return convertMigrationStateToString(eDataType, instanceValue);
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }
    }

    public ApplicationMigrationStatus createApplicationMigrationStatus() {
        ApplicationMigrationStatusImpl applicationMigrationStatus = new ApplicationMigrationStatusImpl();
        return applicationMigrationStatus;
    }

    public ApplicationMigrationStatusHandle createApplicationMigrationStatusHandle() {
        ApplicationMigrationStatusHandleImpl applicationMigrationStatusHandle = new ApplicationMigrationStatusHandleImpl();
        return applicationMigrationStatusHandle;
    }

    public MigrationStatusDTO createMigrationStatusDTO() {
        MigrationStatusDTOImpl migrationStatusDTO = new MigrationStatusDTOImpl();
        return migrationStatusDTO;
    }

    /**
     * A null result from MigrationState.get means the text matched no literal. That case becomes
     * an IllegalArgumentException naming the text and the data type, so this method never returns
     * null.
     */
    public MigrationState createMigrationStateFromString(EDataType eDataType, String initialValue) {
        MigrationState result = MigrationState.get(initialValue);
        if (result == null)
            throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
        return result;
    }

    /**
     * Null maps to null; otherwise the enumerator's toString supplies the text.
     */
    public String convertMigrationStateToString(EDataType eDataType, Object instanceValue) {
        return instanceValue == null ? null : instanceValue.toString();
    }

    /**
     * This instance method casts the package this factory is bound to, while the static getPackage
     * below returns the package singleton without needing a factory.
     */
    public ApplicationmigrationPackage getApplicationmigrationPackage() {
        return (ApplicationmigrationPackage)getEPackage();
    }

    public static ApplicationmigrationPackage getPackage() {
        return ApplicationmigrationPackage.eINSTANCE;
    }

} //ApplicationmigrationFactoryImpl
