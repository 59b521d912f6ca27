/*
 * Creates the two DTO model objects of this EMF package, either through the typed create methods
 * or through create, which picks one by the EClass's classifier ID. init first asks the global
 * EPackage registry for a factory registered under a fixed namespace URI and builds a new factory
 * only when none is found or the lookup fails.
 */
package com.ibm.team.qp.web.dtos.impl;

import com.ibm.team.qp.web.dtos.DtosFactory;
import com.ibm.team.qp.web.dtos.DtosPackage;
import com.ibm.team.qp.web.dtos.ProjectConfigurationDto;
import com.ibm.team.qp.web.dtos.ProjectDto;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 */
public class DtosFactoryImpl extends EFactoryImpl implements DtosFactory
{
	/**
     * Creates the default factory implementation.
	 */
	public static DtosFactory init()
	{
		// The lookup or the cast can throw, for example when a factory of another type is
		// registered; the exception is logged through EcorePlugin and a fresh DtosFactoryImpl is
		// returned instead.
		try
		{
			DtosFactory theDtosFactory = (DtosFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.qp.cql.workitem.web.dtos"); 
			if (theDtosFactory != null)
			{
				return theDtosFactory;
			}
		}
		catch (Exception exception)
		{
			EcorePlugin.INSTANCE.log(exception);
		}
		return new DtosFactoryImpl();
	}

	/**
     * Creates an instance of the factory.
	 */
	public DtosFactoryImpl()
	{
		super();
	}

	/**
	 * Any EClass whose classifier ID is neither PROJECT_DTO nor PROJECT_CONFIGURATION_DTO raises
	 * IllegalArgumentException naming that class.
	 */
	public EObject create(EClass eClass)
	{
		switch (eClass.getClassifierID())
		{
			case DtosPackage.PROJECT_DTO: return (EObject)createProjectDto();
			case DtosPackage.PROJECT_CONFIGURATION_DTO: return (EObject)createProjectConfigurationDto();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public ProjectDto createProjectDto()
	{
		ProjectDtoImpl projectDto = new ProjectDtoImpl();
		return projectDto;
	}

	public ProjectConfigurationDto createProjectConfigurationDto()
	{
		ProjectConfigurationDtoImpl projectConfigurationDto = new ProjectConfigurationDtoImpl();
		return projectConfigurationDto;
	}

	public DtosPackage getDtosPackage()
	{
		// getEPackage is inherited from EFactoryImpl, so the cast holds only once this factory has
		// been attached to the dtos package.
		return (DtosPackage)getEPackage();
	}

	public static DtosPackage getPackage()
	{
		return DtosPackage.eINSTANCE;
	}

} //DtosFactoryImpl
