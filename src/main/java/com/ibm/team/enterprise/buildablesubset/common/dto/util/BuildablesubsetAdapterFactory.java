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

import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The Adapter Factory for the model.
 */
public class BuildablesubsetAdapterFactory extends AdapterFactoryImpl {

	/**
	 * The cached model package
	 */
	protected static BuildablesubsetPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 */
	public BuildablesubsetAdapterFactory() {
		// The package is cached in a static field shared by all factories. It is filled on the
		// first construction and never reset, so isFactoryForType compares against the same
		// instance every time.
		if (modelPackage == null) {
			modelPackage = BuildablesubsetPackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 */
	public boolean isFactoryForType(Object object) {
		// The package object itself counts as a supported type, so callers can ask by package as
		// well as by model object.
		if (object == modelPackage) {
			return true;
		}
		// Only objects whose EClass belongs directly to this package qualify. An EObject whose
		// class lives in another EPackage gets false here, even if that class extends a class of
		// this model. Non-EObjects always get false.
		if (object instanceof EObject) {
			if (((EObject) object).eClass().getEPackage() == modelPackage) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Each case forwards to its createXxxAdapter method. The switch moves on whenever a case
	 * returns null, so a subclass that overrides only createBuildableSubsetCriteria2Adapter also
	 * receives WorkItemSubsetCriteria2 and SubsetSubsetCriteria2 objects, unless their own create
	 * methods return non-null first.
	 */
	protected BuildablesubsetSwitch modelSwitch= new BuildablesubsetSwitch() {
        @Override
        public Object caseBuildableFileDesc(BuildableFileDesc object) {
            return createBuildableFileDescAdapter();
        }
        @Override
        public Object caseBuildableFileDescFacade(IBuildableFileDesc2 object) {
            return createBuildableFileDescFacadeAdapter();
        }
        @Override
        public Object caseBuildableSubset2(BuildableSubset2 object) {
            return createBuildableSubset2Adapter();
        }
        @Override
        public Object caseBuildableSubset2Facade(IBuildableSubset2 object) {
            return createBuildableSubset2FacadeAdapter();
        }
        @Override
        public Object caseBuildableSubsetCriteria2(BuildableSubsetCriteria2 object) {
            return createBuildableSubsetCriteria2Adapter();
        }
        @Override
        public Object caseBuildableSubsetCriteria2Facade(IBuildableSubsetCriteria2 object) {
            return createBuildableSubsetCriteria2FacadeAdapter();
        }
        @Override
        public Object caseWorkItemSubsetCriteria2(WorkItemSubsetCriteria2 object) {
            return createWorkItemSubsetCriteria2Adapter();
        }
        @Override
        public Object caseWorkItemSubsetCriteria2Facade(IBuildableSubsetWorkItemCriteria2 object) {
            return createWorkItemSubsetCriteria2FacadeAdapter();
        }
        @Override
        public Object caseSubsetSubsetCriteria2(SubsetSubsetCriteria2 object) {
            return createSubsetSubsetCriteria2Adapter();
        }
        @Override
        public Object caseSubsetSubsetCriteria2Facade(IBuildableSubsetSubsetCriteria2 object) {
            return createSubsetSubsetCriteria2FacadeAdapter();
        }
        @Override
        public Object caseStringToStringMapEntry(Map.Entry object) {
            return createStringToStringMapEntryAdapter();
        }
        @Override
        public Object caseHelperFacade(IHelper object) {
            return createHelperFacadeAdapter();
        }
        @Override
        public Object caseHelper(Helper object) {
            return createHelperAdapter();
        }
        @Override
        public Object defaultCase(EObject object) {
            return createEObjectAdapter();
        }
    };

	/**
	 * Creates an adapter for the target.
	 */
	public Adapter createAdapter(Notifier target) {
		// The target must be an EObject, since any other Notifier fails the cast with
		// ClassCastException. With no create method overridden, every call yields null, and the
		// caller gets no adapter.
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}

    /**
	 * Creates a new adapter for an object of class '<em>Buildable File Desc</em>'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; 
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc
	 */
    public Adapter createBuildableFileDescAdapter() {
        // Returning null here lets the switch fall through to the supertype and facade cases, and
        // finally to createEObjectAdapter.
        return null;
    }

    /**
	 * Creates a new adapter for an object of class '<em>Buildable File Desc</em>'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; 
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2
	 */
    public Adapter createBuildableFileDescFacadeAdapter() {
        return null;
    }

    /**
	 * Creates a new adapter for an object of class '<em>Buildable Subset</em>'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; 
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2
	 */
    public Adapter createBuildableSubset2Adapter() {
        return null;
    }

    /**
	 * Creates a new adapter for an object of class '<em>Buildable Subset</em>'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; 
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2
	 */
    public Adapter createBuildableSubset2FacadeAdapter() {
        return null;
    }

    /**
	 * Creates a new adapter for an object of class '<em>Buildable Subset Criteria</em>'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; 
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2
	 */
    public Adapter createBuildableSubsetCriteria2Adapter() {
        return null;
    }

    /**
	 * Creates a new adapter for an object of class '<em>Buildable Subset Criteria</em>'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; 
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetCriteria2
	 */
    public Adapter createBuildableSubsetCriteria2FacadeAdapter() {
        return null;
    }

    /**
	 * Creates a new adapter for an object of class '<em>Work Item Subset Criteria</em>'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; 
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.WorkItemSubsetCriteria2
	 */
    public Adapter createWorkItemSubsetCriteria2Adapter() {
        return null;
    }

    /**
	 * Creates a new adapter for an object of class '<em>Work Item Subset Criteria</em>'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; 
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetWorkItemCriteria2
	 */
    public Adapter createWorkItemSubsetCriteria2FacadeAdapter() {
        return null;
    }

    /**
	 * Creates a new adapter for an object of class '<em>Subset Subset Criteria</em>'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; 
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.SubsetSubsetCriteria2
	 */
    public Adapter createSubsetSubsetCriteria2Adapter() {
        return null;
    }

    /**
	 * Creates a new adapter for an object of class '<em>Subset Subset Criteria</em>'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; 
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetSubsetCriteria2
	 */
    public Adapter createSubsetSubsetCriteria2FacadeAdapter() {
        return null;
    }

    /**
	 * Creates a new adapter for an object of class '<em>String To String Map Entry</em>'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; 
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see java.util.Map.Entry
	 */
    public Adapter createStringToStringMapEntryAdapter() {
        return null;
    }

    /**
	 * Creates a new adapter for an object of class '<em>Helper</em>'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; 
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.IHelper
	 */
    public Adapter createHelperFacadeAdapter() {
        return null;
    }

    /**
	 * Creates a new adapter for an object of class '<em>Helper</em>'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases; 
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see com.ibm.team.repository.common.model.Helper
	 */
    public Adapter createHelperAdapter() {
        return null;
    }

    /**
	 * Creates a new adapter for the default case.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 */
	public Adapter createEObjectAdapter() {
		// This is the fallback for every object, so a non-null result here becomes the adapter for
		// all types not handled earlier.
		return null;
	}

}
