package com.ibm.team.qp.cql.workitem.web.dtos.util;

import com.ibm.team.qp.cql.workitem.proposals.IMarker;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.proposals.IProposalGroup;
import com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage;
import com.ibm.team.qp.cql.workitem.web.dtos.Marker;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Switch</b> for the model's inheritance hierarchy. It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model, starting with the actual class of the object and proceeding up the
 * inheritance hierarchy until a non-null result is returned, which is the result of the switch. <!-- end-user-doc -->
 * 
 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage
 * @generated
 */
public class DtosSwitch {
    /**
     * The cached model package <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected static DtosPackage modelPackage;

    /**
     * Creates an instance of the switch. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public DtosSwitch() {
        if (modelPackage == null) {
            modelPackage = DtosPackage.eINSTANCE;
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    public Object doSwitch(EObject theEObject) {
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        } else {
            List<EClass> eSuperTypes = theEClass.getESuperTypes();
            return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch(eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the first non-null result returned by a <code>caseXXX</code> call.
     * @generated
     */
    @SuppressWarnings("unchecked")
    protected Object doSwitch(int classifierID, EObject theEObject) {
        switch (classifierID) {
            case 0: {
                @SuppressWarnings("rawtypes")
                Map.Entry entry = (Map.Entry) theEObject;
                Object result = caseEntry(entry);
                if (result == null)
                    result = defaultCase(theEObject);
                return result;
            }
            case 1: {
                Proposal proposal = (Proposal) theEObject;
                Object result = caseProposal(proposal);
                if (result == null)
                    result = caseProposalFacade(proposal);
                if (result == null)
                    result = defaultCase(theEObject);
                return result;
            }
            case 2: {
                IProposal proposalFacade = (IProposal) theEObject;
                Object result = caseProposalFacade(proposalFacade);
                if (result == null)
                    result = defaultCase(theEObject);
                return result;
            }
            case 3: {
                Marker marker = (Marker) theEObject;
                Object result = caseMarker(marker);
                if (result == null)
                    result = caseMarkerFacade(marker);
                if (result == null)
                    result = defaultCase(theEObject);
                return result;
            }
            case 4: {
                IMarker markerFacade = (IMarker) theEObject;
                Object result = caseMarkerFacade(markerFacade);
                if (result == null)
                    result = defaultCase(theEObject);
                return result;
            }
            case 5: {
                ProposalGroup proposalGroup = (ProposalGroup) theEObject;
                Object result = caseProposalGroup(proposalGroup);
                if (result == null)
                    result = caseProposalGroupFacade(proposalGroup);
                if (result == null)
                    result = defaultCase(theEObject);
                return result;
            }
            case 6: {
                IProposalGroup proposalGroupFacade = (IProposalGroup) theEObject;
                Object result = caseProposalGroupFacade(proposalGroupFacade);
                if (result == null)
                    result = defaultCase(theEObject);
                return result;
            }
            default:
                return defaultCase(theEObject);
        }
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Entry</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Entry</em>'.
     * @see java.util.Map.Entry
     * @generated
     */
    @SuppressWarnings("rawtypes")
    public Object caseEntry(Map.Entry object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Proposal</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Proposal</em>'.
     * @see com.ibm.team.qp.cql.workitem.web.dtos.Proposal
     * @generated
     */
    public Object caseProposal(Proposal object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Proposal Facade</em>'. <!-- begin-user-doc --> This implementation returns
     * null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Proposal Facade</em>'.
     * @see com.ibm.team.qp.cql.workitem.proposals.IProposal
     * @generated
     */
    public Object caseProposalFacade(IProposal object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Marker</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Marker</em>'.
     * @see com.ibm.team.qp.cql.workitem.web.dtos.Marker
     * @generated
     */
    public Object caseMarker(Marker object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Marker Facade</em>'. <!-- begin-user-doc --> This implementation returns
     * null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Marker Facade</em>'.
     * @see com.ibm.team.qp.cql.workitem.proposals.IMarker
     * @generated
     */
    public Object caseMarkerFacade(IMarker object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>ProposalGroup</em>'. <!-- begin-user-doc --> This implementation returns
     * null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>ProposalGroup</em>'.
     * @see com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup
     * @generated
     */
    public Object caseProposalGroup(ProposalGroup object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>Proposal Group Facade</em>'. <!-- begin-user-doc --> This implementation
     * returns null; returning a non-null result will terminate the switch. <!-- end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>Proposal Group Facade</em>'.
     * @see com.ibm.team.qp.cql.workitem.proposals.IProposalGroup
     * @generated
     */
    public Object caseProposalGroupFacade(IProposalGroup object) {
        return null;
    }

    /**
     * Returns the result of interpreting the object as an instance of '<em>EObject</em>'. <!-- begin-user-doc --> This implementation returns null;
     * returning a non-null result will terminate the switch, but this is the last case anyway. <!-- end-user-doc -->
     * 
     * @param object
     *            the target of the switch.
     * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
     * @see org.eclipse.emf.ecore.EObject
     * @generated
     */
    public Object defaultCase(EObject object) {
        return null;
    }

}
