/*
 * Builds the objects of the dto package from their metaclass and supplies the factory instance.
 * init first asks the global EPackage registry for a factory registered under the package
 * namespace string. It returns a fresh instance if none is registered or if the lookup throws.
 * create maps a metaclass's classifier ID, from 0 to 9, to one typed create method, and each of
 * those just runs the matching Impl class's no-argument constructor.
 */
package com.ibm.team.vs.internal.service.dto.impl;

import com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO;
import com.ibm.team.vs.internal.service.dto.ContributorDTO;
import com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO;
import com.ibm.team.vs.internal.service.dto.DtoFactory;
import com.ibm.team.vs.internal.service.dto.DtoPackage;
import com.ibm.team.vs.internal.service.dto.IterationDTO;
import com.ibm.team.vs.internal.service.dto.ProcessAreaDTO;
import com.ibm.team.vs.internal.service.dto.ProjectAreaDTO;
import com.ibm.team.vs.internal.service.dto.RepoItemDTO;
import com.ibm.team.vs.internal.service.dto.ResolutionErrorDTO;
import com.ibm.team.vs.internal.service.dto.ResultSetDTO;
import com.ibm.team.vs.internal.service.dto.TeamAreaDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class DtoFactoryImpl extends EFactoryImpl implements DtoFactory {

	public static DtoFactory init() {
		try {
			// The cast fails with ClassCastException if the factory registered under this
			// namespace is not a DtoFactory. The catch below handles that.
			DtoFactory theDtoFactory = (DtoFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.vs.internal.service.dto");
			if (theDtoFactory != null) {
				return theDtoFactory;
			}
		}
		catch (Exception exception) {
			// The exception is logged and not rethrown, so callers still get a usable factory from
			// the fallback below.
			EcorePlugin.INSTANCE.log(exception);
		}
		return new DtoFactoryImpl();
	}

	@Override
	public EObject create(EClass eClass) {
		// Each case must match the classifier IDs in the package. For example, the metaclass with
		// ID 1 yields a DevelopmentLineDTOImpl.
		switch (eClass.getClassifierID()) {
			case 0 : return (EObject)createContributorDTO();
			case 1 : return (EObject)createDevelopmentLineDTO();
			case 2 : return (EObject)createProcessAreaDTO();
			case 3 : return (EObject)createProjectAreaDTO();
			case 4 : return (EObject)createRepoItemDTO();
			case 5 : return (EObject)createTeamAreaDTO();
			case 6 : return (EObject)createIterationDTO();
			case 7 : return (EObject)createResultSetDTO();
			case 8 : return (EObject)createCompactRenderingRepresentationDTO();
			case 9 : return (EObject)createResolutionErrorDTO();
			default:
				// Any other ID, such as a metaclass from another package, is rejected here.
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public ContributorDTO createContributorDTO() {
		ContributorDTOImpl contributorDTO = new ContributorDTOImpl();
		return contributorDTO;
	}

	public DevelopmentLineDTO createDevelopmentLineDTO() {
		// This works with the protected constructor of DevelopmentLineDTOImpl because both classes
		// are in the same package.
		DevelopmentLineDTOImpl developmentLineDTO = new DevelopmentLineDTOImpl();
		return developmentLineDTO;
	}

	public ProcessAreaDTO createProcessAreaDTO() {
		ProcessAreaDTOImpl processAreaDTO = new ProcessAreaDTOImpl();
		return processAreaDTO;
	}

	public ProjectAreaDTO createProjectAreaDTO() {
		ProjectAreaDTOImpl projectAreaDTO = new ProjectAreaDTOImpl();
		return projectAreaDTO;
	}

	public RepoItemDTO createRepoItemDTO() {
		RepoItemDTOImpl repoItemDTO = new RepoItemDTOImpl();
		return repoItemDTO;
	}

	public TeamAreaDTO createTeamAreaDTO() {
		TeamAreaDTOImpl teamAreaDTO = new TeamAreaDTOImpl();
		return teamAreaDTO;
	}

	public IterationDTO createIterationDTO() {
		IterationDTOImpl iterationDTO = new IterationDTOImpl();
		return iterationDTO;
	}

	public ResultSetDTO createResultSetDTO() {
		ResultSetDTOImpl resultSetDTO = new ResultSetDTOImpl();
		return resultSetDTO;
	}

	public CompactRenderingRepresentationDTO createCompactRenderingRepresentationDTO() {
		CompactRenderingRepresentationDTOImpl compactRenderingRepresentationDTO = new CompactRenderingRepresentationDTOImpl();
		return compactRenderingRepresentationDTO;
	}

	public ResolutionErrorDTO createResolutionErrorDTO() {
		ResolutionErrorDTOImpl resolutionErrorDTO = new ResolutionErrorDTOImpl();
		return resolutionErrorDTO;
	}

	public DtoPackage getDtoPackage() {
		// The cast relies on this factory's package being a DtoPackage.
		return (DtoPackage)getEPackage();
	}

	public static DtoPackage getPackage() {
		// Static access to the package singleton; it does not depend on any factory instance.
		return DtoPackage.eINSTANCE;
	}

}
