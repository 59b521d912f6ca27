package com.ibm.team.enterprise.buildablesubset.common.dto.util;

import com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetWorkItemCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.SubsetSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.WorkItemSubsetCriteria2;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.model.Helper;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Switch</b> for the model's inheritance hierarchy. 
 */
public class BuildablesubsetSwitch {

	/**
	 * The cached model package
	 */
	protected static BuildablesubsetPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 */
	public BuildablesubsetSwitch() {
		// This is the same lazily filled static cache as in the adapter factory, but this class
		// holds its own copy. The package check in doSwitch depends on it being set, which every
		// constructor ensures before any switch can run.
		if (modelPackage == null) {
			modelPackage = BuildablesubsetPackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 */
	public Object doSwitch(EObject theEObject) {
		// theEObject must not be null, because its EClass drives the whole dispatch.
		return doSwitch(theEObject.eClass(),theEObject);
	}


	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 */
	protected Object doSwitch(EClass theEClass,EObject theEObject) {
		// Only classes contained directly in this package are dispatched by classifier id, since
		// the ids in the switch below are only matched against this package's classes. For a class
		// from another package, the walk follows the first supertype alone, recursively. Cases
		// reachable only through a second or later supertype are never tried. A class with no
		// supertypes at all goes straight to defaultCase.
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(),theEObject);
		}
		else {
			List eSuperTypes = theEClass.getESuperTypes();
			return eSuperTypes.isEmpty() ? defaultCase(theEObject) :	doSwitch((EClass)eSuperTypes.get(0),theEObject);
		}
	}


	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 */
	protected Object doSwitch(int classifierId, EObject theEObject) {
		// Cases run from the most specific type outward and stop at the first non-null result. An
		// id without a case here falls to defaultCase, so such an object never reaches any caseXxx
		// method.
		switch (classifierId) {
			// The class case is tried before its facade interface. If both are overridden, the
			// facade case runs only when the class case returns null.
			case 0: {
				BuildableFileDesc buildableFileDesc = (BuildableFileDesc)theEObject;
				Object result = caseBuildableFileDesc(buildableFileDesc);
				if (result == null) result = caseBuildableFileDescFacade(buildableFileDesc);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2: {
				BuildableSubset2 buildableSubset2 = (BuildableSubset2)theEObject;
				Object result = caseBuildableSubset2(buildableSubset2);
				if (result == null) result = caseBuildableSubset2Facade(buildableSubset2);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4: {
				BuildableSubsetCriteria2 buildableSubsetCriteria2 = (BuildableSubsetCriteria2)theEObject;
				Object result = caseBuildableSubsetCriteria2(buildableSubsetCriteria2);
				if (result == null) result = caseBuildableSubsetCriteria2Facade(buildableSubsetCriteria2);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// The order is the concrete class, then its parent class BuildableSubsetCriteria2,
			// then the two facade interfaces from specific to general. An override of
			// caseBuildableSubsetCriteria2 therefore also answers for work-item criteria whenever
			// caseWorkItemSubsetCriteria2 returns null. That override also takes priority over
			// both facade cases.
			case 6: {
				WorkItemSubsetCriteria2 workItemSubsetCriteria2 = (WorkItemSubsetCriteria2)theEObject;
				Object result = caseWorkItemSubsetCriteria2(workItemSubsetCriteria2);
				if (result == null) result = caseBuildableSubsetCriteria2(workItemSubsetCriteria2);
				if (result == null) result = caseWorkItemSubsetCriteria2Facade(workItemSubsetCriteria2);
				if (result == null) result = caseBuildableSubsetCriteria2Facade(workItemSubsetCriteria2);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// This follows the same four-step order as the work-item criteria case, with
			// SubsetSubsetCriteria2 as the concrete class.
			case 8: {
				SubsetSubsetCriteria2 subsetSubsetCriteria2 = (SubsetSubsetCriteria2)theEObject;
				Object result = caseSubsetSubsetCriteria2(subsetSubsetCriteria2);
				if (result == null) result = caseBuildableSubsetCriteria2(subsetSubsetCriteria2);
				if (result == null) result = caseSubsetSubsetCriteria2Facade(subsetSubsetCriteria2);
				if (result == null) result = caseBuildableSubsetCriteria2Facade(subsetSubsetCriteria2);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 10: {
				Map.Entry stringToStringMapEntry = (Map.Entry)theEObject;
				Object result = caseStringToStringMapEntry(stringToStringMapEntry);
				if (result == null) result = caseHelper((Helper)stringToStringMapEntry);
				if (result == null) result = caseHelperFacade((IHelper)stringToStringMapEntry);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Buildable File Desc</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Buildable File Desc</em>'.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.util.BuildablesubsetSwitch#doSwitch(EObject)
	 */
    public Object caseBuildableFileDesc(BuildableFileDesc object) {
        // Null from any case means the case is not handled and the chain continues, so it is not a
        // final answer. Only a null from the final defaultCase reaches the caller.
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Buildable File Desc</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Buildable File Desc</em>'.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.util.BuildablesubsetSwitch#doSwitch(EObject)
	 */
    public Object caseBuildableFileDescFacade(IBuildableFileDesc2 object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Buildable Subset</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Buildable Subset</em>'.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.util.BuildablesubsetSwitch#doSwitch(EObject)
	 */
    public Object caseBuildableSubset2(BuildableSubset2 object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Buildable Subset</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Buildable Subset</em>'.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.util.BuildablesubsetSwitch#doSwitch(EObject)
	 */
    public Object caseBuildableSubset2Facade(IBuildableSubset2 object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Buildable Subset Criteria</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Buildable Subset Criteria</em>'.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.util.BuildablesubsetSwitch#doSwitch(EObject)
	 */
    public Object caseBuildableSubsetCriteria2(BuildableSubsetCriteria2 object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Buildable Subset Criteria</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Buildable Subset Criteria</em>'.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.util.BuildablesubsetSwitch#doSwitch(EObject)
	 */
    public Object caseBuildableSubsetCriteria2Facade(IBuildableSubsetCriteria2 object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Work Item Subset Criteria</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Work Item Subset Criteria</em>'.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.util.BuildablesubsetSwitch#doSwitch(EObject)
	 */
    public Object caseWorkItemSubsetCriteria2(WorkItemSubsetCriteria2 object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Work Item Subset Criteria</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Work Item Subset Criteria</em>'.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.util.BuildablesubsetSwitch#doSwitch(EObject)
	 */
    public Object caseWorkItemSubsetCriteria2Facade(IBuildableSubsetWorkItemCriteria2 object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Subset Subset Criteria</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Subset Subset Criteria</em>'.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.util.BuildablesubsetSwitch#doSwitch(EObject)
	 */
    public Object caseSubsetSubsetCriteria2(SubsetSubsetCriteria2 object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>Subset Subset Criteria</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Subset Subset Criteria</em>'.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.util.BuildablesubsetSwitch#doSwitch(EObject)
	 */
    public Object caseSubsetSubsetCriteria2Facade(IBuildableSubsetSubsetCriteria2 object) {
        return null;
    }

    /**
	 * Returns the result of interpreting the object as an instance of '<em>String To String Map Entry</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>String To String Map Entry</em>'.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.util.BuildablesubsetSwitch#doSwitch(EObject)
	 */
    public Object caseStringToStringMapEntry(Map.Entry object) {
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
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.util.BuildablesubsetSwitch#doSwitch(EObject)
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
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.util.BuildablesubsetSwitch#doSwitch(EObject)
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
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.util.BuildablesubsetSwitch#doSwitch(org.eclipse.emf.ecore.EObject)
	 */
	public Object defaultCase(EObject object) {
		// Whatever this method returns is passed back unchanged, so a null here is what doSwitch
		// returns for an object no case handled.
		return null;
	}

}
