package com.ibm.team.repository.migration.internal.applicationmigration.util;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.migration.IApplicationMigrationStatus;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatus;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatusHandle;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationmigrationPackage;
import com.ibm.team.repository.migration.internal.applicationmigration.IApplicationMigrationStatusHandle;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 *
 * A switch utility class for the model.
 * It can be used to dispatch calls to case methods based on an EObject's ePackage and classifier (ie. Java class).
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 */
public class ApplicationmigrationSwitch {
    /**
     * The cached model package
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected static ApplicationmigrationPackage modelPackage;
    /**
     * Creates an instance of the switch.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    public ApplicationmigrationSwitch() {
        // The package is cached in a static field that every switch shares, and the first
        // constructor call fills it. doSwitch compares each EClass's container to this instance by
        // identity, so it must be the same eINSTANCE that the model's classes belong to.
        if (modelPackage == null) {
            modelPackage = ApplicationmigrationPackage.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    public Object doSwitch(EObject theEObject) {
        // theEObject must not be null, since eClass() is called on it directly. The search starts
        // at the object's own class and tries supertypes only when that class lies outside this
        // package.
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        // This is an identity check, not equality: only a class contained in this very package is
        // dispatched by classifier ID. A class from another package that extends one of this
        // model's classes fails the check and climbs to its supertype.
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        }
        else {
            // Only the first supertype is followed. A foreign class whose first listed supertype
            // leads elsewhere never reaches this model's cases, even if a later supertype would. A
            // class with no supertypes goes straight to defaultCase.
            List<EClass> eSuperTypes = theEClass.getESuperTypes();
            return
                eSuperTypes.isEmpty() ?
                    defaultCase(theEObject) :
                    doSwitch(eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        // Only IDs 0, 1 and 4 have cases here. IDs 2 and 3, and any other ID, go to defaultCase.
        // The ID must come from this package, which the caller ensures.
        switch (classifierID) {
            case 0: { // application migration status
                // The cast relies on the ID matching the object's class. A mismatched pair throws
                // ClassCastException instead of reaching defaultCase.
                ApplicationMigrationStatus applicationMigrationStatus = (ApplicationMigrationStatus)theEObject;
                // Each later case runs only while every earlier one has returned null, so the
                // first non-null answer wins. The order runs from this model class through its
                // item supertypes and their facade interfaces to the most general ones. Overriding
                // an early case hides every later one for this object.
                Object result = caseApplicationMigrationStatus(applicationMigrationStatus);
                if (result == null) result = caseSimpleItem(applicationMigrationStatus);
                if (result == null) result = caseApplicationMigrationStatusHandle(applicationMigrationStatus);
                if (result == null) result = caseApplicationMigrationStatusFacade(applicationMigrationStatus);
                if (result == null) result = caseManagedItem(applicationMigrationStatus);
                if (result == null) result = caseSimpleItemHandle(applicationMigrationStatus);
                if (result == null) result = caseSimpleItemFacade(applicationMigrationStatus);
                if (result == null) result = caseApplicationMigrationStatusHandleFacade(applicationMigrationStatus);
                if (result == null) result = caseItem(applicationMigrationStatus);
                if (result == null) result = caseManagedItemHandle(applicationMigrationStatus);
                if (result == null) result = caseManagedItemFacade(applicationMigrationStatus);
                if (result == null) result = caseSimpleItemHandleFacade(applicationMigrationStatus);
                if (result == null) result = caseItemHandle(applicationMigrationStatus);
                if (result == null) result = caseItemFacade(applicationMigrationStatus);
                if (result == null) result = caseManagedItemHandleFacade(applicationMigrationStatus);
                if (result == null) result = caseItemHandleFacade(applicationMigrationStatus);
                // This is reached only when every specific case has returned null.
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // A handle is never passed to the item cases (caseSimpleItem, caseManagedItem,
            // caseItem and their facades); only handle cases apply.
            case 1: { // application migration status handle
                ApplicationMigrationStatusHandle applicationMigrationStatusHandle = (ApplicationMigrationStatusHandle)theEObject;
                Object result = caseApplicationMigrationStatusHandle(applicationMigrationStatusHandle);
                if (result == null) result = caseSimpleItemHandle(applicationMigrationStatusHandle);
                if (result == null) result = caseApplicationMigrationStatusHandleFacade(applicationMigrationStatusHandle);
                if (result == null) result = caseManagedItemHandle(applicationMigrationStatusHandle);
                if (result == null) result = caseSimpleItemHandleFacade(applicationMigrationStatusHandle);
                if (result == null) result = caseItemHandle(applicationMigrationStatusHandle);
                if (result == null) result = caseManagedItemHandleFacade(applicationMigrationStatusHandle);
                if (result == null) result = caseItemHandleFacade(applicationMigrationStatusHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // The DTO falls back only to the helper cases, never to any item or handle case.
            case 4: { // migration status DTO
                MigrationStatusDTO migrationStatusDTO = (MigrationStatusDTO)theEObject;
                Object result = caseMigrationStatusDTO(migrationStatusDTO);
                if (result == null) result = caseHelper(migrationStatusDTO);
                if (result == null) result = caseHelperFacade(migrationStatusDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            default: return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Application Migration Status</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseApplicationMigrationStatus(ApplicationMigrationStatus object) {
        // Null is the "not handled" signal, so an override cannot return null as a real answer.
        // The switch would treat it as a miss and try the next case.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Application Migration Status Handle</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseApplicationMigrationStatusHandle(ApplicationMigrationStatusHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Application Migration Status Handle Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseApplicationMigrationStatusHandleFacade(IApplicationMigrationStatusHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Application Migration Status Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseApplicationMigrationStatusFacade(IApplicationMigrationStatus object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Migration Status DTO</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseMigrationStatusDTO(MigrationStatusDTO object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseItemHandleFacade(IItemHandle object) {
        // This is the last specific case for both statuses and handles, so it sees any such object
        // that the earlier cases left unhandled.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Handle</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseItemHandle(ItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseItemFacade(IItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseItem(Item object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseManagedItemHandle(ManagedItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseManagedItemFacade(IManagedItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseManagedItem(ManagedItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseSimpleItemHandle(SimpleItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseSimpleItemFacade(ISimpleItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Item</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseSimpleItem(SimpleItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Helper Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseHelperFacade(IHelper object) {
        // This is the last specific case for MigrationStatusDTO before defaultCase.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Helper</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     */
    public Object caseHelper(Helper object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch, but this is the last case anyway.
     * <!-- end-user-doc -->
     */
    public Object defaultCase(EObject object) {
        // This is also the result for unknown IDs and for foreign classes with no supertype
        // leading into this package. Returning null here makes doSwitch return null.
        return null;
    }

} //ApplicationmigrationSwitch
