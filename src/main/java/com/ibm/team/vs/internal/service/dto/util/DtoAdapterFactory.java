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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.vs.internal.service.dto.DtoPackage
 * @generated
 */
public class DtoAdapterFactory extends AdapterFactoryImpl
{
	/**
	 * The cached model package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static DtoPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public DtoAdapterFactory()
	{
		if (modelPackage == null)
		{
			modelPackage = DtoPackage.eINSTANCE;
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
	public boolean isFactoryForType(Object object)
	{
		if (object == modelPackage)
		{
			return true;
		}
		if (object instanceof EObject)
		{
			if (((EObject)object).eClass().getEPackage() == modelPackage)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected DtoSwitch modelSwitch =
		new DtoSwitch()
		{
			@Override
			public Object caseContributorDTO(ContributorDTO object)
			{
				return createContributorDTOAdapter();
			}
			@Override
			public Object caseDevelopmentLineDTO(DevelopmentLineDTO object)
			{
				return createDevelopmentLineDTOAdapter();
			}
			@Override
			public Object caseProcessAreaDTO(ProcessAreaDTO object)
			{
				return createProcessAreaDTOAdapter();
			}
			@Override
			public Object caseProjectAreaDTO(ProjectAreaDTO object)
			{
				return createProjectAreaDTOAdapter();
			}
			@Override
			public Object caseRepoItemDTO(RepoItemDTO object)
			{
				return createRepoItemDTOAdapter();
			}
			@Override
			public Object caseTeamAreaDTO(TeamAreaDTO object)
			{
				return createTeamAreaDTOAdapter();
			}
			@Override
			public Object caseIterationDTO(IterationDTO object)
			{
				return createIterationDTOAdapter();
			}
			@Override
			public Object caseResultSetDTO(ResultSetDTO object)
			{
				return createResultSetDTOAdapter();
			}
			@Override
			public Object caseCompactRenderingRepresentationDTO(CompactRenderingRepresentationDTO object)
			{
				return createCompactRenderingRepresentationDTOAdapter();
			}
			@Override
			public Object caseResolutionErrorDTO(ResolutionErrorDTO object)
			{
				return createResolutionErrorDTOAdapter();
			}
			@Override
			public Object defaultCase(EObject object)
			{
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
	public Adapter createAdapter(Notifier target)
	{
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.vs.internal.service.dto.ContributorDTO <em>Contributor DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see ContributorDTO
	 * @generated
	 */
	public Adapter createContributorDTOAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO <em>Development Line DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see DevelopmentLineDTO
	 * @generated
	 */
	public Adapter createDevelopmentLineDTOAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.vs.internal.service.dto.ProcessAreaDTO <em>Process Area DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see ProcessAreaDTO
	 * @generated
	 */
	public Adapter createProcessAreaDTOAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.vs.internal.service.dto.ProjectAreaDTO <em>Project Area DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see ProjectAreaDTO
	 * @generated
	 */
	public Adapter createProjectAreaDTOAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.vs.internal.service.dto.RepoItemDTO <em>Repo Item DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see RepoItemDTO
	 * @generated
	 */
	public Adapter createRepoItemDTOAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.vs.internal.service.dto.TeamAreaDTO <em>Team Area DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see TeamAreaDTO
	 * @generated
	 */
	public Adapter createTeamAreaDTOAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.vs.internal.service.dto.IterationDTO <em>Iteration DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see IterationDTO
	 * @generated
	 */
	public Adapter createIterationDTOAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.vs.internal.service.dto.ResultSetDTO <em>Result Set DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see ResultSetDTO
	 * @generated
	 */
	public Adapter createResultSetDTOAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO <em>Compact Rendering Representation DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see CompactRenderingRepresentationDTO
	 * @generated
	 */
	public Adapter createCompactRenderingRepresentationDTOAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.vs.internal.service.dto.ResolutionErrorDTO <em>Resolution Error DTO</em>}'.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * <!-- end-user-doc -->
	 * @return the new adapter.
	 * @see ResolutionErrorDTO
	 * @generated
	 */
	public Adapter createResolutionErrorDTOAdapter()
	{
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
	public Adapter createEObjectAdapter()
	{
		return null;
	}

}
