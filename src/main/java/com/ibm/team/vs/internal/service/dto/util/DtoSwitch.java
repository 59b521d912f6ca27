package com.ibm.team.vs.internal.service.dto.util;

import com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO;
import com.ibm.team.vs.internal.service.dto.ContributorDTO;
import com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO;
import com.ibm.team.vs.internal.service.dto.DtoPackage;
import com.ibm.team.vs.internal.service.dto.IterationDTO;
import com.ibm.team.vs.internal.service.dto.ProcessAreaDTO;
import com.ibm.team.vs.internal.service.dto.ProjectAreaDTO;
import com.ibm.team.vs.internal.service.dto.RepoItemDTO;
import com.ibm.team.vs.internal.service.dto.ResolutionErrorDTO;
import com.ibm.team.vs.internal.service.dto.ResultSetDTO;
import com.ibm.team.vs.internal.service.dto.TeamAreaDTO;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see com.ibm.team.vs.internal.service.dto.DtoPackage
 * @generated
 */
public class DtoSwitch 
{
	/**
	 * The cached model package
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static DtoPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public DtoSwitch()
	{
		if (modelPackage == null)
		{
			modelPackage = DtoPackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	public Object doSwitch(EObject theEObject)
	{
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	protected Object doSwitch(EClass theEClass, EObject theEObject)
	{
		if (theEClass.eContainer() == modelPackage)
		{
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		else
		{
			List eSuperTypes = theEClass.getESuperTypes();
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch((EClass)eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	protected Object doSwitch(int classifierID, EObject theEObject)
	{
		// case labels are the model's classifier IDs
		switch (classifierID)
		{
			case 0:
			{
				ContributorDTO contributorDTO = (ContributorDTO)theEObject;
				Object result = caseContributorDTO(contributorDTO);
				if (result == null) result = caseRepoItemDTO(contributorDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1:
			{
				DevelopmentLineDTO developmentLineDTO = (DevelopmentLineDTO)theEObject;
				Object result = caseDevelopmentLineDTO(developmentLineDTO);
				if (result == null) result = caseRepoItemDTO(developmentLineDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2:
			{
				ProcessAreaDTO processAreaDTO = (ProcessAreaDTO)theEObject;
				Object result = caseProcessAreaDTO(processAreaDTO);
				if (result == null) result = caseRepoItemDTO(processAreaDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 3:
			{
				ProjectAreaDTO projectAreaDTO = (ProjectAreaDTO)theEObject;
				Object result = caseProjectAreaDTO(projectAreaDTO);
				if (result == null) result = caseProcessAreaDTO(projectAreaDTO);
				if (result == null) result = caseRepoItemDTO(projectAreaDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4:
			{
				RepoItemDTO repoItemDTO = (RepoItemDTO)theEObject;
				Object result = caseRepoItemDTO(repoItemDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 5:
			{
				TeamAreaDTO teamAreaDTO = (TeamAreaDTO)theEObject;
				Object result = caseTeamAreaDTO(teamAreaDTO);
				if (result == null) result = caseProcessAreaDTO(teamAreaDTO);
				if (result == null) result = caseRepoItemDTO(teamAreaDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 6:
			{
				IterationDTO iterationDTO = (IterationDTO)theEObject;
				Object result = caseIterationDTO(iterationDTO);
				if (result == null) result = caseRepoItemDTO(iterationDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 7:
			{
				ResultSetDTO resultSetDTO = (ResultSetDTO)theEObject;
				Object result = caseResultSetDTO(resultSetDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 8:
			{
				CompactRenderingRepresentationDTO compactRenderingRepresentationDTO = (CompactRenderingRepresentationDTO)theEObject;
				Object result = caseCompactRenderingRepresentationDTO(compactRenderingRepresentationDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 9:
			{
				ResolutionErrorDTO resolutionErrorDTO = (ResolutionErrorDTO)theEObject;
				Object result = caseResolutionErrorDTO(resolutionErrorDTO);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default:
				return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Contributor DTO</em>'.
	 * <!-- begin-user-comment -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-comment -->
	 * @return the result of interpreting the object as an instance of '<em>Contributor DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseContributorDTO(ContributorDTO object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Development Line DTO</em>'.
	 * <!-- begin-user-comment -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-comment -->
	 * @return the result of interpreting the object as an instance of '<em>Development Line DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseDevelopmentLineDTO(DevelopmentLineDTO object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Process Area DTO</em>'.
	 * <!-- begin-user-comment -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-comment -->
	 * @return the result of interpreting the object as an instance of '<em>Process Area DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseProcessAreaDTO(ProcessAreaDTO object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Project Area DTO</em>'.
	 * <!-- begin-user-comment -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-comment -->
	 * @return the result of interpreting the object as an instance of '<em>Project Area DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseProjectAreaDTO(ProjectAreaDTO object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Repo Item DTO</em>'.
	 * <!-- begin-user-comment -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-comment -->
	 * @return the result of interpreting the object as an instance of '<em>Repo Item DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseRepoItemDTO(RepoItemDTO object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Team Area DTO</em>'.
	 * <!-- begin-user-comment -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-comment -->
	 * @return the result of interpreting the object as an instance of '<em>Team Area DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseTeamAreaDTO(TeamAreaDTO object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Iteration DTO</em>'.
	 * <!-- begin-user-comment -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-comment -->
	 * @return the result of interpreting the object as an instance of '<em>Iteration DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseIterationDTO(IterationDTO object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Result Set DTO</em>'.
	 * <!-- begin-user-comment -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-comment -->
	 * @return the result of interpreting the object as an instance of '<em>Result Set DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseResultSetDTO(ResultSetDTO object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Compact Rendering Representation DTO</em>'.
	 * <!-- begin-user-comment -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-comment -->
	 * @return the result of interpreting the object as an instance of '<em>Compact Rendering Representation DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseCompactRenderingRepresentationDTO(CompactRenderingRepresentationDTO object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Resolution Error DTO</em>'.
	 * <!-- begin-user-comment -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-comment -->
	 * @return the result of interpreting the object as an instance of '<em>Resolution Error DTO</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseResolutionErrorDTO(ResolutionErrorDTO object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * <!-- begin-user-comment -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-comment -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object defaultCase(EObject object)
	{
		return null;
	}

}
