package com.ibm.team.repository.internal.tests.omtest.util;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.internal.tests.omtest.AuditableNewType0;
import com.ibm.team.repository.internal.tests.omtest.AuditableNewType0Handle;
import com.ibm.team.repository.internal.tests.omtest.AuditableOldType0;
import com.ibm.team.repository.internal.tests.omtest.AuditableOldType0Handle;
import com.ibm.team.repository.internal.tests.omtest.ExtractedContent;
import com.ibm.team.repository.internal.tests.omtest.ExtractedContentHandle;
import com.ibm.team.repository.internal.tests.omtest.OmtestPackage;
import com.ibm.team.repository.internal.tests.omtest.SimpleNewType0;
import com.ibm.team.repository.internal.tests.omtest.SimpleNewType0Handle;
import com.ibm.team.repository.internal.tests.omtest.SimpleOldType0;
import com.ibm.team.repository.internal.tests.omtest.SimpleOldType0Handle;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Switch</b> for the model's inheritance hierarchy. It supports the call
 * {@link #doSwitch(EObject) doSwitch(object)} to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object and proceeding up the inheritance hierarchy until a non-null result is
 * returned, which is the result of the switch. <!-- end-user-doc -->
 *
 * @see com.ibm.team.repository.internal.tests.omtest.OmtestPackage
 */
public class OmtestSwitch {

    /**
     * The cached model package
     */
    protected static OmtestPackage modelPackage;

    /**
     * Creates an instance of the switch.
     */
    public OmtestSwitch() {
        // The package is held in a static field shared by every switch. Each assignment stores the
        // same OmtestPackage.eINSTANCE, so later constructions leave the reference unchanged.
        if (modelPackage == null) {
            modelPackage = OmtestPackage.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that
     * result.
     *
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    public Object doSwitch(EObject theEObject) {
        // A null argument throws NullPointerException here. Dispatch starts from the object's own
        // class, not from a declared type.
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that
     * result.
     *
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        // Only classes defined directly in this package, compared by reference identity, are
        // dispatched by classifier ID.
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        }
        else {
            // Otherwise only the first supertype is climbed, and any further supertypes are never
            // visited. A class from another package that lists an omtest class as its second
            // supertype therefore never reaches the omtest cases. Each level climbed adds one
            // recursive call.
            List<EClass> eSuperTypes = theEClass.getESuperTypes();
            // A class with no supertype left ends in defaultCase. The common-model cases such as
            // caseItem are called only from the classifier branches below. They fire only for
            // objects whose first-supertype chain enters this package.
            return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch(eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that
     * result.
     *
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        // IDs 0 to 9 must match the classifier IDs that OmtestPackage assigns. Any other ID goes
        // straight to defaultCase. If the two orders differ, the cast at the top of a branch
        // throws ClassCastException.
        switch (classifierID) {
            case 0: {
                AuditableOldType0 auditableOldType0 = (AuditableOldType0) theEObject;
                // Cases run from the most specific type outward, each only while the result is
                // still null, with the same object passed as each supertype. A model class comes
                // before its facade interface: caseAuditable is second, caseAuditableFacade sixth.
                // Worked example: with both caseManagedItem (fourth) and caseItem (seventh)
                // overridden, caseManagedItem wins.
                Object result = caseAuditableOldType0(auditableOldType0);
                if (result == null) result = caseAuditable(auditableOldType0);
                // The item's own handle type comes third, after caseAuditable. An override of
                // caseAuditable therefore hides an override of caseAuditableOldType0Handle for
                // these objects.
                if (result == null) result = caseAuditableOldType0Handle(auditableOldType0);
                if (result == null) result = caseManagedItem(auditableOldType0);
                if (result == null) result = caseAuditableHandle(auditableOldType0);
                if (result == null) result = caseAuditableFacade(auditableOldType0);
                if (result == null) result = caseItem(auditableOldType0);
                if (result == null) result = caseManagedItemHandle(auditableOldType0);
                if (result == null) result = caseManagedItemFacade(auditableOldType0);
                if (result == null) result = caseAuditableHandleFacade(auditableOldType0);
                if (result == null) result = caseItemHandle(auditableOldType0);
                if (result == null) result = caseItemFacade(auditableOldType0);
                if (result == null) result = caseManagedItemHandleFacade(auditableOldType0);
                if (result == null) result = caseItemHandleFacade(auditableOldType0);
                // The result of defaultCase, null included, becomes the result of the switch.
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Handle objects take only the handle chain, seven cases long. caseAuditable,
            // caseManagedItem and caseItem are never tried for them, although branch 0 does reach
            // every handle case.
            case 1: {
                AuditableOldType0Handle auditableOldType0Handle = (AuditableOldType0Handle) theEObject;
                Object result = caseAuditableOldType0Handle(auditableOldType0Handle);
                if (result == null) result = caseAuditableHandle(auditableOldType0Handle);
                if (result == null) result = caseManagedItemHandle(auditableOldType0Handle);
                if (result == null) result = caseAuditableHandleFacade(auditableOldType0Handle);
                if (result == null) result = caseItemHandle(auditableOldType0Handle);
                if (result == null) result = caseManagedItemHandleFacade(auditableOldType0Handle);
                if (result == null) result = caseItemHandleFacade(auditableOldType0Handle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // This branch has the same fourteen-step order as branch 0, with the NewType0 cases in
            // place of the OldType0 ones.
            case 2: {
                AuditableNewType0 auditableNewType0 = (AuditableNewType0) theEObject;
                Object result = caseAuditableNewType0(auditableNewType0);
                if (result == null) result = caseAuditable(auditableNewType0);
                if (result == null) result = caseAuditableNewType0Handle(auditableNewType0);
                if (result == null) result = caseManagedItem(auditableNewType0);
                if (result == null) result = caseAuditableHandle(auditableNewType0);
                if (result == null) result = caseAuditableFacade(auditableNewType0);
                if (result == null) result = caseItem(auditableNewType0);
                if (result == null) result = caseManagedItemHandle(auditableNewType0);
                if (result == null) result = caseManagedItemFacade(auditableNewType0);
                if (result == null) result = caseAuditableHandleFacade(auditableNewType0);
                if (result == null) result = caseItemHandle(auditableNewType0);
                if (result == null) result = caseItemFacade(auditableNewType0);
                if (result == null) result = caseManagedItemHandleFacade(auditableNewType0);
                if (result == null) result = caseItemHandleFacade(auditableNewType0);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // This branch has the same seven-step handle order as branch 1.
            case 3: {
                AuditableNewType0Handle auditableNewType0Handle = (AuditableNewType0Handle) theEObject;
                Object result = caseAuditableNewType0Handle(auditableNewType0Handle);
                if (result == null) result = caseAuditableHandle(auditableNewType0Handle);
                if (result == null) result = caseManagedItemHandle(auditableNewType0Handle);
                if (result == null) result = caseAuditableHandleFacade(auditableNewType0Handle);
                if (result == null) result = caseItemHandle(auditableNewType0Handle);
                if (result == null) result = caseManagedItemHandleFacade(auditableNewType0Handle);
                if (result == null) result = caseItemHandleFacade(auditableNewType0Handle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Simple items follow the SimpleItem chain, and no Auditable case is tried for them.
            // caseSimpleItem is second and caseSimpleItemFacade sixth.
            case 4: {
                SimpleOldType0 simpleOldType0 = (SimpleOldType0) theEObject;
                Object result = caseSimpleOldType0(simpleOldType0);
                if (result == null) result = caseSimpleItem(simpleOldType0);
                if (result == null) result = caseSimpleOldType0Handle(simpleOldType0);
                if (result == null) result = caseManagedItem(simpleOldType0);
                if (result == null) result = caseSimpleItemHandle(simpleOldType0);
                if (result == null) result = caseSimpleItemFacade(simpleOldType0);
                if (result == null) result = caseItem(simpleOldType0);
                if (result == null) result = caseManagedItemHandle(simpleOldType0);
                if (result == null) result = caseManagedItemFacade(simpleOldType0);
                if (result == null) result = caseSimpleItemHandleFacade(simpleOldType0);
                if (result == null) result = caseItemHandle(simpleOldType0);
                if (result == null) result = caseItemFacade(simpleOldType0);
                if (result == null) result = caseManagedItemHandleFacade(simpleOldType0);
                if (result == null) result = caseItemHandleFacade(simpleOldType0);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // This is the handle-only chain of the Simple types, the same shape as branch 1.
            case 5: {
                SimpleOldType0Handle simpleOldType0Handle = (SimpleOldType0Handle) theEObject;
                Object result = caseSimpleOldType0Handle(simpleOldType0Handle);
                if (result == null) result = caseSimpleItemHandle(simpleOldType0Handle);
                if (result == null) result = caseManagedItemHandle(simpleOldType0Handle);
                if (result == null) result = caseSimpleItemHandleFacade(simpleOldType0Handle);
                if (result == null) result = caseItemHandle(simpleOldType0Handle);
                if (result == null) result = caseManagedItemHandleFacade(simpleOldType0Handle);
                if (result == null) result = caseItemHandleFacade(simpleOldType0Handle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // This branch has the same order as branch 4, with the NewType0 cases.
            case 6: {
                SimpleNewType0 simpleNewType0 = (SimpleNewType0) theEObject;
                Object result = caseSimpleNewType0(simpleNewType0);
                if (result == null) result = caseSimpleItem(simpleNewType0);
                if (result == null) result = caseSimpleNewType0Handle(simpleNewType0);
                if (result == null) result = caseManagedItem(simpleNewType0);
                if (result == null) result = caseSimpleItemHandle(simpleNewType0);
                if (result == null) result = caseSimpleItemFacade(simpleNewType0);
                if (result == null) result = caseItem(simpleNewType0);
                if (result == null) result = caseManagedItemHandle(simpleNewType0);
                if (result == null) result = caseManagedItemFacade(simpleNewType0);
                if (result == null) result = caseSimpleItemHandleFacade(simpleNewType0);
                if (result == null) result = caseItemHandle(simpleNewType0);
                if (result == null) result = caseItemFacade(simpleNewType0);
                if (result == null) result = caseManagedItemHandleFacade(simpleNewType0);
                if (result == null) result = caseItemHandleFacade(simpleNewType0);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // This branch has the same handle-only order as branch 5.
            case 7: {
                SimpleNewType0Handle simpleNewType0Handle = (SimpleNewType0Handle) theEObject;
                Object result = caseSimpleNewType0Handle(simpleNewType0Handle);
                if (result == null) result = caseSimpleItemHandle(simpleNewType0Handle);
                if (result == null) result = caseManagedItemHandle(simpleNewType0Handle);
                if (result == null) result = caseSimpleItemHandleFacade(simpleNewType0Handle);
                if (result == null) result = caseItemHandle(simpleNewType0Handle);
                if (result == null) result = caseManagedItemHandleFacade(simpleNewType0Handle);
                if (result == null) result = caseItemHandleFacade(simpleNewType0Handle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // ExtractedContent uses the Auditable chain of branch 0, with its own handle type
            // third.
            case 8: {
                ExtractedContent extractedContent = (ExtractedContent) theEObject;
                Object result = caseExtractedContent(extractedContent);
                if (result == null) result = caseAuditable(extractedContent);
                if (result == null) result = caseExtractedContentHandle(extractedContent);
                if (result == null) result = caseManagedItem(extractedContent);
                if (result == null) result = caseAuditableHandle(extractedContent);
                if (result == null) result = caseAuditableFacade(extractedContent);
                if (result == null) result = caseItem(extractedContent);
                if (result == null) result = caseManagedItemHandle(extractedContent);
                if (result == null) result = caseManagedItemFacade(extractedContent);
                if (result == null) result = caseAuditableHandleFacade(extractedContent);
                if (result == null) result = caseItemHandle(extractedContent);
                if (result == null) result = caseItemFacade(extractedContent);
                if (result == null) result = caseManagedItemHandleFacade(extractedContent);
                if (result == null) result = caseItemHandleFacade(extractedContent);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // This is the handle-only chain for ExtractedContentHandle, the same shape as branch
            // 1.
            case 9: {
                ExtractedContentHandle extractedContentHandle = (ExtractedContentHandle) theEObject;
                Object result = caseExtractedContentHandle(extractedContentHandle);
                if (result == null) result = caseAuditableHandle(extractedContentHandle);
                if (result == null) result = caseManagedItemHandle(extractedContentHandle);
                if (result == null) result = caseAuditableHandleFacade(extractedContentHandle);
                if (result == null) result = caseItemHandle(extractedContentHandle);
                if (result == null) result = caseManagedItemHandleFacade(extractedContentHandle);
                if (result == null) result = caseItemHandleFacade(extractedContentHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // An ID outside 0 to 9 skips every specific case.
            default:
                return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Old Type0</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Old Type0</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseAuditableOldType0(AuditableOldType0 object) {
        // Null means not handled here and lets doSwitch try the next case. Any non-null value ends
        // the switch and is returned unchanged.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Old Type0 Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Old Type0 Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseAuditableOldType0Handle(AuditableOldType0Handle object) {
        // This case is reached first for AuditableOldType0Handle objects and third for
        // AuditableOldType0 objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable New Type0</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable New Type0</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseAuditableNewType0(AuditableNewType0 object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable New Type0 Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable New Type0 Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseAuditableNewType0Handle(AuditableNewType0Handle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Old Type0</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Simple Old Type0</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseSimpleOldType0(SimpleOldType0 object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Old Type0 Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Simple Old Type0 Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseSimpleOldType0Handle(SimpleOldType0Handle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple New Type0</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Simple New Type0</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseSimpleNewType0(SimpleNewType0 object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple New Type0 Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Simple New Type0 Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseSimpleNewType0Handle(SimpleNewType0Handle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Extracted Content</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Extracted Content</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseExtractedContent(ExtractedContent object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Extracted Content Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Extracted Content Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseExtractedContentHandle(ExtractedContentHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseItemHandleFacade(IItemHandle object) {
        // This is the last specific case in every branch from 0 to 9. An override here catches
        // every object of this package that no earlier case claimed.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Handle</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseItemHandle(ItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Facade</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseItemFacade(IItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item</em>'. <!-- begin-user-doc --> This
     * implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseItem(Item object) {
        // This case is tried only for IDs 0, 2, 4, 6 and 8, always seventh, and never for handle
        // objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseManagedItemHandle(ManagedItemHandle object) {
        // This case is eighth for item objects and third for handle objects.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseManagedItemFacade(IManagedItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Managed Item</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseManagedItem(ManagedItem object) {
        // This case is fourth for every item type of this package.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Handle Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseAuditableHandleFacade(IAuditableHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseAuditableHandle(AuditableHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseAuditableFacade(IAuditable object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Auditable</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Auditable</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseAuditable(Auditable object) {
        // This case is second for IDs 0, 2 and 8, so it outranks each type's own handle case.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseSimpleItemHandle(SimpleItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'. <!--
     * begin-user-doc --> This implementation returns null; returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseSimpleItemFacade(ISimpleItem object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Simple Item</em>'. <!-- begin-user-doc
     * --> This implementation returns null; returning a non-null result will terminate the switch. <!--
     * end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Simple Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object caseSimpleItem(SimpleItem object) {
        // This case is second for IDs 4 and 6, and never tried for the Auditable types.
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>EObject</em>'. <!-- begin-user-doc -->
     * This implementation returns null; returning a non-null result will terminate the switch, but this is the last
     * case anyway. <!-- end-user-doc -->
     *
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object defaultCase(EObject object) {
        // This is the last step of every branch and the only step for classes outside this
        // package. Its return value, null included, is what doSwitch returns.
        return null;
    }

}
