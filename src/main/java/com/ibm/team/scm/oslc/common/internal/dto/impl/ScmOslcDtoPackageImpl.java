package com.ibm.team.scm.oslc.common.internal.dto.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO;
import com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoFactory;
import com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoPackage;

/**
 * Builds the metamodel of the scm OSLC data transfer objects (process areas, configurations and
 * components offered for selection): creates the classes and their attributes, then types them, and
 * registers the package under its namespace URI.
 */
public class ScmOslcDtoPackageImpl extends EPackageImpl implements ScmOslcDtoPackage {
	private EClass oslcProcessAreaDTOEClass = null;
	private EClass oslcScmConfigurationDTOEClass = null;
	private EClass oslcScmComponentDTOEClass = null;

	private ScmOslcDtoPackageImpl() {
		super(eNS_URI, ScmOslcDtoFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Creates, initialises and registers the package, once; later calls return the registered one.
	 */
	public static ScmOslcDtoPackage init() {
		if (isInited) return (ScmOslcDtoPackage) EPackage.Registry.INSTANCE.getEPackage(ScmOslcDtoPackage.eNS_URI);
		ScmOslcDtoPackageImpl thePackage = (ScmOslcDtoPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ScmOslcDtoPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new ScmOslcDtoPackageImpl());
		isInited = true;
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		// Made while the factory interface is still being initialized (the factory looks the package
		// up first), the package has no factory yet: it gets the one the factory then takes from it.
		if (thePackage.getEFactoryInstance() == null)
			thePackage.setEFactoryInstance(new ScmOslcDtoFactoryImpl());
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(ScmOslcDtoPackage.eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getOslcProcessAreaDTO() {
		return oslcProcessAreaDTOEClass;
	}

	public EAttribute getOslcProcessAreaDTO_Name() {
		return (EAttribute) oslcProcessAreaDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getOslcProcessAreaDTO_ItemID() {
		return (EAttribute) oslcProcessAreaDTOEClass.getEStructuralFeatures().get(1);
	}

	public EClass getOslcScmConfigurationDTO() {
		return oslcScmConfigurationDTOEClass;
	}

	public EAttribute getOslcScmConfigurationDTO_Name() {
		return (EAttribute) oslcScmConfigurationDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getOslcScmConfigurationDTO_Uri() {
		return (EAttribute) oslcScmConfigurationDTOEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getOslcScmConfigurationDTO_ItemKind() {
		return (EAttribute) oslcScmConfigurationDTOEClass.getEStructuralFeatures().get(2);
	}

	public EClass getOslcScmComponentDTO() {
		return oslcScmComponentDTOEClass;
	}

	public EAttribute getOslcScmComponentDTO_Name() {
		return (EAttribute) oslcScmComponentDTOEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getOslcScmComponentDTO_ItemID() {
		return (EAttribute) oslcScmComponentDTOEClass.getEStructuralFeatures().get(1);
	}

	public ScmOslcDtoFactory getScmOslcDtoFactory() {
		return (ScmOslcDtoFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		oslcProcessAreaDTOEClass = createEClass(OSLC_PROCESS_AREA_DTO);
		createEAttribute(oslcProcessAreaDTOEClass, OSLC_PROCESS_AREA_DTO__NAME);
		createEAttribute(oslcProcessAreaDTOEClass, OSLC_PROCESS_AREA_DTO__ITEM_ID);
		oslcScmConfigurationDTOEClass = createEClass(OSLC_SCM_CONFIGURATION_DTO);
		createEAttribute(oslcScmConfigurationDTOEClass, OSLC_SCM_CONFIGURATION_DTO__NAME);
		createEAttribute(oslcScmConfigurationDTOEClass, OSLC_SCM_CONFIGURATION_DTO__URI);
		createEAttribute(oslcScmConfigurationDTOEClass, OSLC_SCM_CONFIGURATION_DTO__ITEM_KIND);
		oslcScmComponentDTOEClass = createEClass(OSLC_SCM_COMPONENT_DTO);
		createEAttribute(oslcScmComponentDTOEClass, OSLC_SCM_COMPONENT_DTO__NAME);
		createEAttribute(oslcScmComponentDTOEClass, OSLC_SCM_COMPONENT_DTO__ITEM_ID);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		initEClass(oslcProcessAreaDTOEClass, OslcProcessAreaDTO.class, "OslcProcessAreaDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getOslcProcessAreaDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, OslcProcessAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOslcProcessAreaDTO_ItemID(), ecorePackage.getEString(), "itemID", null, 0, 1, OslcProcessAreaDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(oslcScmConfigurationDTOEClass, OslcScmConfigurationDTO.class, "OslcScmConfigurationDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getOslcScmConfigurationDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, OslcScmConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOslcScmConfigurationDTO_Uri(), ecorePackage.getEString(), "uri", null, 0, 1, OslcScmConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOslcScmConfigurationDTO_ItemKind(), ecorePackage.getEInt(), "itemKind", null, 0, 1, OslcScmConfigurationDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(oslcScmComponentDTOEClass, OslcScmComponentDTO.class, "OslcScmComponentDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getOslcScmComponentDTO_Name(), ecorePackage.getEString(), "name", null, 0, 1, OslcScmComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getOslcScmComponentDTO_ItemID(), ecorePackage.getEString(), "itemID", null, 0, 1, OslcScmComponentDTO.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	}
}
