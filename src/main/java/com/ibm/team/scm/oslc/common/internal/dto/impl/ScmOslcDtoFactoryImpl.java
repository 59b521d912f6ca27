package com.ibm.team.scm.oslc.common.internal.dto.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

import com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO;
import com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoFactory;
import com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoPackage;

/**
 * Creates the objects of the scm OSLC data transfer metamodel by their class.
 */
public class ScmOslcDtoFactoryImpl extends EFactoryImpl implements ScmOslcDtoFactory {

	public static ScmOslcDtoFactory init() {
		try {
			ScmOslcDtoFactory theScmOslcDtoFactory = (ScmOslcDtoFactory) EPackage.Registry.INSTANCE.getEFactory(ScmOslcDtoPackage.eNS_URI);
			if (theScmOslcDtoFactory != null) return theScmOslcDtoFactory;
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ScmOslcDtoFactoryImpl();
	}

	public ScmOslcDtoFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		case ScmOslcDtoPackage.OSLC_PROCESS_AREA_DTO:
			return (EObject) createOslcProcessAreaDTO();
		case ScmOslcDtoPackage.OSLC_SCM_CONFIGURATION_DTO:
			return (EObject) createOslcScmConfigurationDTO();
		case ScmOslcDtoPackage.OSLC_SCM_COMPONENT_DTO:
			return (EObject) createOslcScmComponentDTO();
		case ScmOslcDtoPackage.OSLC_FILE_SELECTION_NODE_DTO:
			return new OslcFileSelectionNodeDTOImpl();
		case ScmOslcDtoPackage.OSLC_FILE_ANCESTOR_DTO:
			return new OslcFileAncestorDTOImpl();
		case ScmOslcDtoPackage.OSLC_FILE_LINKS_DTO:
			return new OslcFileLinksDTOImpl();
		case ScmOslcDtoPackage.RELATED_ARTIFACTS_ENTRY_DTO:
			return new RelatedArtifactsEntryDTOImpl();
		case ScmOslcDtoPackage.RELATED_ARTIFACTS_IN_CONFIGURATION_DTO:
			return new RelatedArtifactsInConfigurationDTOImpl();
		case ScmOslcDtoPackage.RELATED_ARTIFACTS_REPORT_DTO:
			return new RelatedArtifactsReportDTOImpl();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public OslcProcessAreaDTO createOslcProcessAreaDTO() {
		return new OslcProcessAreaDTOImpl();
	}

	public OslcScmConfigurationDTO createOslcScmConfigurationDTO() {
		return new OslcScmConfigurationDTOImpl();
	}

	public OslcScmComponentDTO createOslcScmComponentDTO() {
		return new OslcScmComponentDTOImpl();
	}

	public ScmOslcDtoPackage getScmOslcDtoPackage() {
		return (ScmOslcDtoPackage) getEPackage();
	}
}
