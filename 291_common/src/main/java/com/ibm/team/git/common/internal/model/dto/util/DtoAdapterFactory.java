package com.ibm.team.git.common.internal.model.dto.util;

import com.ibm.team.git.common.internal.model.dto.DtoPackage;
import com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO;
import com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO;
import com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport;
import com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model. It provides an adapter <code>createXXX</code> method for each class of the model. <!-- end-user-doc -->
 *
 * @generated
 */
public class DtoAdapterFactory extends AdapterFactoryImpl {

    /**
     * The cached model package. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    protected static DtoPackage modelPackage;

    /**
     * Creates an instance of the adapter factory. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public DtoAdapterFactory() {
        if (modelPackage == null) {
            modelPackage = DtoPackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object. <!-- begin-user-doc --> This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model. <!--
     * end-user-doc -->
     *
     * @return whether this factory is applicable for the type of the object.
     * @generated
     */
    @Override
    public boolean isFactoryForType(Object object) {
        if (object == modelPackage) {
            return true;
        }
        if (object instanceof EObject) {
            return ((EObject) object).eClass().getEPackage() == modelPackage;
        }
        return false;
    }

    /**
     * The switch that delegates to the <code>createXXX</code> methods. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    protected DtoSwitch modelSwitch = new DtoSwitch() {
        @Override
        public Object caseGitRepositoryDescriptorDTO(GitRepositoryDescriptorDTO object) {
            return createGitRepositoryDescriptorDTOAdapter();
        }
        @Override
        public Object caseGitRefDescriptorDTO(GitRefDescriptorDTO object) {
            return createGitRefDescriptorDTOAdapter();
        }
        @Override
        public Object caseWorkItemCommitLinksUpdateReport(WorkItemCommitLinksUpdateReport object) {
            return createWorkItemCommitLinksUpdateReportAdapter();
        }
        @Override
        public Object caseWorkItemCommitMessageTuple(WorkItemCommitMessageTuple object) {
            return createWorkItemCommitMessageTupleAdapter();
        }
        @Override
        public Object defaultCase(EObject object) {
            return createEObjectAdapter();
        }
    };

    /**
     * Creates an adapter for the <code>target</code>. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @param target the object to adapt.
     * @return the adapter for the <code>target</code>.
     * @generated
     */
    @Override
    public Adapter createAdapter(Notifier target) {
        return (Adapter)modelSwitch.doSwitch((EObject)target);
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO <em>Git Repository Descriptor DTO</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we
     * can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO
     * @generated
     */
    public Adapter createGitRepositoryDescriptorDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO <em>Git Ref Descriptor DTO</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily
     * ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO
     * @generated
     */
    public Adapter createGitRefDescriptorDTOAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport <em>Work Item Commit Links Update Report</em>}'. <!-- begin-user-doc --> This default implementation returns null
     * so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport
     * @generated
     */
    public Adapter createWorkItemCommitLinksUpdateReportAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple <em>Work Item Commit Message Tuple</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can
     * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @see com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple
     * @generated
     */
    public Adapter createWorkItemCommitMessageTupleAdapter() {
        return null;
    }

    /**
     * Creates a new adapter for the default case. <!-- begin-user-doc --> This default implementation returns null. <!-- end-user-doc -->
     *
     * @return the new adapter.
     * @generated
     */
    public Adapter createEObjectAdapter() {
        return null;
    }

}
