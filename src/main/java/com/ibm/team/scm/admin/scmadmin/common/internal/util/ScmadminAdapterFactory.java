package com.ibm.team.scm.admin.scmadmin.common.internal.util;

import com.ibm.team.scm.admin.common.IComponentEntryFootprintReport;
import com.ibm.team.scm.admin.common.IConfigurationReport;
import com.ibm.team.scm.admin.common.ICorruptConfigurationReport;
import com.ibm.team.scm.admin.common.IItemTypeFootprintReport;
import com.ibm.team.scm.admin.common.IRepoFootprintReport;
import com.ibm.team.scm.admin.common.IRepoStackTraceElement;
import com.ibm.team.scm.admin.common.IScmSanityReport;
import com.ibm.team.scm.admin.common.IStreamFootprintParameter;
import com.ibm.team.scm.admin.common.IStreamFootprintReport;
import com.ibm.team.scm.admin.common.IThreadStackTraceReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.CorruptConfigurationReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.RepoFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmSanityReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage;
import com.ibm.team.scm.admin.scmadmin.common.internal.StreamFootprintParameter;
import com.ibm.team.scm.admin.scmadmin.common.internal.StreamFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage
 */
public class ScmadminAdapterFactory extends AdapterFactoryImpl {
	/**
     * The cached model package.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	protected static ScmadminPackage modelPackage;

	/**
     * Creates an instance of the adapter factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	public ScmadminAdapterFactory() {
        if (modelPackage == null) {
            modelPackage = ScmadminPackage.eINSTANCE;
        }
    }

	/**
     * Returns whether this factory is applicable for the type of the object.
     * <!-- begin-user-doc -->
     * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
     * <!-- end-user-doc -->
     * @return whether this factory is applicable for the type of the object.
     * @generated
     */
	public boolean isFactoryForType(Object object) {
        if (object == modelPackage) {
            return true;
        }
        if (object instanceof EObject) {
            if (((EObject)object).eClass().getEPackage() == modelPackage) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

	/**
     * The switch that delegates to the <code>createXXX</code> methods.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	protected ScmadminSwitch modelSwitch =
        new ScmadminSwitch() {
            public Object caseRepoFootprintReport(RepoFootprintReport object) {
                return createRepoFootprintReportAdapter();
            }
            public Object caseRepoFootprintReportFacade(IRepoFootprintReport object) {
                return createRepoFootprintReportFacadeAdapter();
            }
            public Object caseItemTypeFootprintReport(ItemTypeFootprintReport object) {
                return createItemTypeFootprintReportAdapter();
            }
            public Object caseItemTypeFootprintReportFacade(IItemTypeFootprintReport object) {
                return createItemTypeFootprintReportFacadeAdapter();
            }
            public Object caseThreadStackTraceReport(ThreadStackTraceReport object) {
                return createThreadStackTraceReportAdapter();
            }
            public Object caseThreadStackTraceReportFacade(IThreadStackTraceReport object) {
                return createThreadStackTraceReportFacadeAdapter();
            }
            public Object caseRepoStackTraceElement(RepoStackTraceElement object) {
                return createRepoStackTraceElementAdapter();
            }
            public Object caseRepoStackTraceElementFacade(IRepoStackTraceElement object) {
                return createRepoStackTraceElementFacadeAdapter();
            }
            public Object caseComponentEntryFootprintReport(ComponentEntryFootprintReport object) {
                return createComponentEntryFootprintReportAdapter();
            }
            public Object caseComponentEntryFootprintReportFacade(IComponentEntryFootprintReport object) {
                return createComponentEntryFootprintReportFacadeAdapter();
            }
            public Object caseStreamFootprintReport(StreamFootprintReport object) {
                return createStreamFootprintReportAdapter();
            }
            public Object caseStreamFootprintReportFacade(IStreamFootprintReport object) {
                return createStreamFootprintReportFacadeAdapter();
            }
            public Object caseStreamFootprintParameter(StreamFootprintParameter object) {
                return createStreamFootprintParameterAdapter();
            }
            public Object caseStreamFootprintParameterFacade(IStreamFootprintParameter object) {
                return createStreamFootprintParameterFacadeAdapter();
            }
            public Object caseConfigurationReport(ConfigurationReport object) {
                return createConfigurationReportAdapter();
            }
            public Object caseConfigurationReportFacade(IConfigurationReport object) {
                return createConfigurationReportFacadeAdapter();
            }
            public Object caseScmSanityReport(ScmSanityReport object) {
                return createScmSanityReportAdapter();
            }
            public Object caseScmSanityReportFacade(IScmSanityReport object) {
                return createScmSanityReportFacadeAdapter();
            }
            public Object caseCorruptConfigurationReport(CorruptConfigurationReport object) {
                return createCorruptConfigurationReportAdapter();
            }
            public Object caseCorruptConfigurationReportFacade(ICorruptConfigurationReport object) {
                return createCorruptConfigurationReportFacadeAdapter();
            }
            public Object defaultCase(EObject object) {
                return createEObjectAdapter();
            }
        };

	/**
     * Creates an adapter for the <code>target</code>.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param target the object to adapt.
     * @return the adapter for the <code>target</code>.
     * @generated
     */
	public Adapter createAdapter(Notifier target) {
        return (Adapter)modelSwitch.doSwitch((EObject)target);
    }


	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoFootprintReport <em>Repo Footprint Report</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.scmadmin.common.internal.RepoFootprintReport
     * @generated
     */
	public Adapter createRepoFootprintReportAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.common.IRepoFootprintReport <em>Repo Footprint Report Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.common.IRepoFootprintReport
     * @generated
     */
	public Adapter createRepoFootprintReportFacadeAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport <em>Item Type Footprint Report</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport
     * @generated
     */
	public Adapter createItemTypeFootprintReportAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.common.IItemTypeFootprintReport <em>Item Type Footprint Report Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.common.IItemTypeFootprintReport
     * @generated
     */
	public Adapter createItemTypeFootprintReportFacadeAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport <em>Thread Stack Trace Report</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport
     * @generated
     */
	public Adapter createThreadStackTraceReportAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.common.IThreadStackTraceReport <em>Thread Stack Trace Report Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.common.IThreadStackTraceReport
     * @generated
     */
	public Adapter createThreadStackTraceReportFacadeAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement <em>Repo Stack Trace Element</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.scmadmin.common.internal.RepoStackTraceElement
     * @generated
     */
	public Adapter createRepoStackTraceElementAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.common.IRepoStackTraceElement <em>Repo Stack Trace Element Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.common.IRepoStackTraceElement
     * @generated
     */
	public Adapter createRepoStackTraceElementFacadeAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport <em>Component Entry Footprint Report</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.scmadmin.common.internal.ComponentEntryFootprintReport
     * @generated
     */
	public Adapter createComponentEntryFootprintReportAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.common.IComponentEntryFootprintReport <em>Component Entry Footprint Report Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.common.IComponentEntryFootprintReport
     * @generated
     */
	public Adapter createComponentEntryFootprintReportFacadeAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.scmadmin.common.internal.StreamFootprintReport <em>Stream Footprint Report</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.scmadmin.common.internal.StreamFootprintReport
     * @generated
     */
	public Adapter createStreamFootprintReportAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.common.IStreamFootprintReport <em>Stream Footprint Report Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.common.IStreamFootprintReport
     * @generated
     */
	public Adapter createStreamFootprintReportFacadeAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.scmadmin.common.internal.StreamFootprintParameter <em>Stream Footprint Parameter</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.scmadmin.common.internal.StreamFootprintParameter
     * @generated
     */
	public Adapter createStreamFootprintParameterAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.common.IStreamFootprintParameter <em>Stream Footprint Parameter Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.common.IStreamFootprintParameter
     * @generated
     */
	public Adapter createStreamFootprintParameterFacadeAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport <em>Configuration Report</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.scmadmin.common.internal.ConfigurationReport
     * @generated
     */
	public Adapter createConfigurationReportAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.common.IConfigurationReport <em>Configuration Report Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.common.IConfigurationReport
     * @generated
     */
	public Adapter createConfigurationReportFacadeAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.scmadmin.common.internal.ScmSanityReport <em>Scm Sanity Report</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.scmadmin.common.internal.ScmSanityReport
     * @generated
     */
	public Adapter createScmSanityReportAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.common.IScmSanityReport <em>Scm Sanity Report Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.common.IScmSanityReport
     * @generated
     */
	public Adapter createScmSanityReportFacadeAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.scmadmin.common.internal.CorruptConfigurationReport <em>Corrupt Configuration Report</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.scmadmin.common.internal.CorruptConfigurationReport
     * @generated
     */
	public Adapter createCorruptConfigurationReportAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for an object of class '{@link com.ibm.team.scm.admin.common.ICorruptConfigurationReport <em>Corrupt Configuration Report Facade</em>}'.
     * <!-- begin-user-doc -->
     * This default implementation returns null so that we can easily ignore cases;
     * it's useful to ignore a case when inheritance will catch all the cases anyway.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.scm.admin.common.ICorruptConfigurationReport
     * @generated
     */
	public Adapter createCorruptConfigurationReportFacadeAdapter() {
        return null;
    }

	/**
     * Creates a new adapter for the default case.
     * <!-- begin-user-doc -->
     * This default implementation returns null.
     * <!-- end-user-doc -->
     * @return the new adapter.
     * @generated
     */
	public Adapter createEObjectAdapter() {
        return null;
    }

}
