package com.ibm.team.dashboard.common.internal.util;

import com.ibm.team.dashboard.common.IPreference;
import com.ibm.team.dashboard.common.IViewlet;
import com.ibm.team.dashboard.common.internal.Column;
import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.DashboardContributorInfo;
import com.ibm.team.dashboard.common.internal.DashboardContributorInfoHandle;
import com.ibm.team.dashboard.common.internal.DashboardHandle;
import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.dashboard.common.internal.Preference;
import com.ibm.team.dashboard.common.internal.Viewlet;
import com.ibm.team.dashboard.common.internal.ViewletContributorInfo;
import com.ibm.team.dashboard.common.internal.ViewletPage;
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

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see com.ibm.team.dashboard.common.internal.DashboardPackage
 * @generated
 */
public class DashboardSwitch {
    /**
     * The cached model package
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected static DashboardPackage modelPackage;

    /**
     * Creates an instance of the switch.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    public DashboardSwitch() {
        if (modelPackage == null) {
            modelPackage = DashboardPackage.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    public Object doSwitch(EObject theEObject) {
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        } else {
            List eSuperTypes = theEClass.getESuperTypes();
            return
                eSuperTypes.isEmpty() ?
                    defaultCase(theEObject) :
                    doSwitch((EClass) eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        switch (classifierID) {
            case 0: {
                Dashboard dashboard = (Dashboard)theEObject;
                Object result = caseDashboard(dashboard);
                if (result == null) result = caseSimpleItem(dashboard);
                if (result == null) result = caseDashboardHandle(dashboard);
                if (result == null) result = caseManagedItem(dashboard);
                if (result == null) result = caseSimpleItemHandle(dashboard);
                if (result == null) result = caseSimpleItemFacade(dashboard);
                if (result == null) result = caseItem(dashboard);
                if (result == null) result = caseManagedItemHandle(dashboard);
                if (result == null) result = caseManagedItemFacade(dashboard);
                if (result == null) result = caseSimpleItemHandleFacade(dashboard);
                if (result == null) result = caseItemHandle(dashboard);
                if (result == null) result = caseItemFacade(dashboard);
                if (result == null) result = caseManagedItemHandleFacade(dashboard);
                if (result == null) result = caseItemHandleFacade(dashboard);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 1: {
                DashboardHandle dashboardHandle = (DashboardHandle)theEObject;
                Object result = caseDashboardHandle(dashboardHandle);
                if (result == null) result = caseSimpleItemHandle(dashboardHandle);
                if (result == null) result = caseManagedItemHandle(dashboardHandle);
                if (result == null) result = caseSimpleItemHandleFacade(dashboardHandle);
                if (result == null) result = caseItemHandle(dashboardHandle);
                if (result == null) result = caseManagedItemHandleFacade(dashboardHandle);
                if (result == null) result = caseItemHandleFacade(dashboardHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 2: {
                DashboardContributorInfo dashboardContributorInfo = (DashboardContributorInfo)theEObject;
                Object result = caseDashboardContributorInfo(dashboardContributorInfo);
                if (result == null) result = caseSimpleItem(dashboardContributorInfo);
                if (result == null) result = caseDashboardContributorInfoHandle(dashboardContributorInfo);
                if (result == null) result = caseManagedItem(dashboardContributorInfo);
                if (result == null) result = caseSimpleItemHandle(dashboardContributorInfo);
                if (result == null) result = caseSimpleItemFacade(dashboardContributorInfo);
                if (result == null) result = caseItem(dashboardContributorInfo);
                if (result == null) result = caseManagedItemHandle(dashboardContributorInfo);
                if (result == null) result = caseManagedItemFacade(dashboardContributorInfo);
                if (result == null) result = caseSimpleItemHandleFacade(dashboardContributorInfo);
                if (result == null) result = caseItemHandle(dashboardContributorInfo);
                if (result == null) result = caseItemFacade(dashboardContributorInfo);
                if (result == null) result = caseManagedItemHandleFacade(dashboardContributorInfo);
                if (result == null) result = caseItemHandleFacade(dashboardContributorInfo);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 3: {
                DashboardContributorInfoHandle dashboardContributorInfoHandle = (DashboardContributorInfoHandle)theEObject;
                Object result = caseDashboardContributorInfoHandle(dashboardContributorInfoHandle);
                if (result == null) result = caseSimpleItemHandle(dashboardContributorInfoHandle);
                if (result == null) result = caseManagedItemHandle(dashboardContributorInfoHandle);
                if (result == null) result = caseSimpleItemHandleFacade(dashboardContributorInfoHandle);
                if (result == null) result = caseItemHandle(dashboardContributorInfoHandle);
                if (result == null) result = caseManagedItemHandleFacade(dashboardContributorInfoHandle);
                if (result == null) result = caseItemHandleFacade(dashboardContributorInfoHandle);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 4: {
                Column column = (Column)theEObject;
                Object result = caseColumn(column);
                if (result == null) result = caseHelper(column);
                if (result == null) result = caseHelperFacade(column);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 5: {
                Preference preference = (Preference)theEObject;
                Object result = casePreference(preference);
                if (result == null) result = caseHelper(preference);
                if (result == null) result = casePreferenceFacade(preference);
                if (result == null) result = caseHelperFacade(preference);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 7: {
                Viewlet viewlet = (Viewlet)theEObject;
                Object result = caseViewlet(viewlet);
                if (result == null) result = caseHelper(viewlet);
                if (result == null) result = caseViewletFacade(viewlet);
                if (result == null) result = caseHelperFacade(viewlet);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 9: {
                ViewletContributorInfo viewletContributorInfo = (ViewletContributorInfo)theEObject;
                Object result = caseViewletContributorInfo(viewletContributorInfo);
                if (result == null) result = caseHelper(viewletContributorInfo);
                if (result == null) result = caseHelperFacade(viewletContributorInfo);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 10: {
                ViewletPage viewletPage = (ViewletPage)theEObject;
                Object result = caseViewletPage(viewletPage);
                if (result == null) result = caseHelper(viewletPage);
                if (result == null) result = caseHelperFacade(viewletPage);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            default: return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Dashboard</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Dashboard</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseDashboard(Dashboard object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Handle</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseDashboardHandle(DashboardHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Contributor Info</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Contributor Info</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseDashboardContributorInfo(DashboardContributorInfo object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Handle</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseDashboardContributorInfoHandle(DashboardContributorInfoHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Column</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Column</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseColumn(Column object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Preference</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Preference</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object casePreference(Preference object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Preference Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Preference Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object casePreferenceFacade(IPreference object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Viewlet</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Viewlet</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseViewlet(Viewlet object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Viewlet Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Viewlet Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseViewletFacade(IViewlet object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Viewlet Contributor Info</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Viewlet Contributor Info</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseViewletContributorInfo(ViewletContributorInfo object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Viewlet Page</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Viewlet Page</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseViewletPage(ViewletPage object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseItemHandleFacade(IItemHandle object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Item Handle</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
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
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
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
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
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
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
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
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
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
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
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
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Managed Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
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
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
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
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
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
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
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
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Simple Item</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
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
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Helper Facade</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
     */
    public Object caseHelperFacade(IHelper object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Helper</em>'.
     * <!-- begin-user-doc -->
     * This implementation returns null;
     * returning a non-null result will terminate the switch.
     * <!-- end-user-doc -->
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Helper</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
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
     * @param object the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
     * @see #doSwitch(org.eclipse.emf.ecore.EObject)
     */
    public Object defaultCase(EObject object) {
        return null;
    }

}
