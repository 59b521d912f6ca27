/*
 * Describes the configuration model as EMF metadata: int classifier ids, int feature ids for each
 * class, and accessors that return the matching EClass, EAttribute, EReference and EEnum objects
 * from eINSTANCE. Feature ids are positions in a class's feature list, with inherited features
 * numbered first. The Literals interface holds the same metadata objects as constants.
 */
package com.ibm.team.enterprise.internal.common.common.model;

import com.ibm.team.enterprise.internal.common.common.model.impl.ModelPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface ModelPackage extends EPackage {
	/**
	 * Name, namespace URI and prefix identify this package to EMF.
	 */
	String eNAME = "model"; //$NON-NLS-1$

	String eNS_URI = "com.ibm.team.enterprise.common"; //$NON-NLS-1$

	String eNS_PREFIX = "configuration"; //$NON-NLS-1$

	ModelPackage eINSTANCE = ModelPackageImpl.init();

	/**
	 * Classifier ids 0 to 4 are the five classes declared below, and CODE_PAGE takes 5 for the
	 * enum.
	 */
	int ENTERPRISE_CONFIGURATION = 0;

	/**
	 * Ids 0 to 20 are the features inherited from the auditable base, from state id through
	 * predecessor; the first four have the same numbers as the handle's four features.
	 */
	int ENTERPRISE_CONFIGURATION__STATE_ID = 0;

	int ENTERPRISE_CONFIGURATION__ITEM_ID = 1;

	int ENTERPRISE_CONFIGURATION__ORIGIN = 2;

	int ENTERPRISE_CONFIGURATION__IMMUTABLE = 3;

	int ENTERPRISE_CONFIGURATION__CONTEXT_ID = 4;

	int ENTERPRISE_CONFIGURATION__MODIFIED = 5;

	int ENTERPRISE_CONFIGURATION__MODIFIED_BY = 6;

	int ENTERPRISE_CONFIGURATION__WORKING_COPY = 7;

	int ENTERPRISE_CONFIGURATION__STRING_EXTENSIONS = 8;

	int ENTERPRISE_CONFIGURATION__INT_EXTENSIONS = 9;

	int ENTERPRISE_CONFIGURATION__BOOLEAN_EXTENSIONS = 10;

	int ENTERPRISE_CONFIGURATION__TIMESTAMP_EXTENSIONS = 11;

	int ENTERPRISE_CONFIGURATION__LONG_EXTENSIONS = 12;

	int ENTERPRISE_CONFIGURATION__LARGE_STRING_EXTENSIONS = 13;

	int ENTERPRISE_CONFIGURATION__MEDIUM_STRING_EXTENSIONS = 14;

	int ENTERPRISE_CONFIGURATION__BIG_DECIMAL_EXTENSIONS = 15;

	int ENTERPRISE_CONFIGURATION__FLOAT_EXTENSIONS = 16;

	int ENTERPRISE_CONFIGURATION__MERGE_PREDECESSOR = 17;

	int ENTERPRISE_CONFIGURATION__WORKING_COPY_PREDECESSOR = 18;

	int ENTERPRISE_CONFIGURATION__WORKING_COPY_MERGE_PREDECESSOR = 19;

	int ENTERPRISE_CONFIGURATION__PREDECESSOR = 20;

	/**
	 * Own features start right after the 21 inherited ones, so name is 21 and the seventh own
	 * feature, default item, is 27.
	 */
	int ENTERPRISE_CONFIGURATION__NAME = 21;

	int ENTERPRISE_CONFIGURATION__DESCRIPTION = 22;

	int ENTERPRISE_CONFIGURATION__PROJECT_AREA = 23;

	int ENTERPRISE_CONFIGURATION__CODE_PAGE = 24;

	int ENTERPRISE_CONFIGURATION__NATIONAL_CHARACTERS = 25;

	int ENTERPRISE_CONFIGURATION__PROPERTIES = 26;

	int ENTERPRISE_CONFIGURATION__DEFAULT_ITEM = 27;

	/**
	 * Equals the last id plus one: 21 inherited plus 7 own features gives 28.
	 */
	int ENTERPRISE_CONFIGURATION_FEATURE_COUNT = 28;

	/**
	 * The handle has only the four leading features it shares with the configuration, so its
	 * feature count is 4.
	 */
	int ENTERPRISE_CONFIGURATION_HANDLE = 1;

	int ENTERPRISE_CONFIGURATION_HANDLE__STATE_ID = 0;

	int ENTERPRISE_CONFIGURATION_HANDLE__ITEM_ID = 1;

	int ENTERPRISE_CONFIGURATION_HANDLE__ORIGIN = 2;

	int ENTERPRISE_CONFIGURATION_HANDLE__IMMUTABLE = 3;

	int ENTERPRISE_CONFIGURATION_HANDLE_FEATURE_COUNT = 4;

	/**
	 * Both facade classes declare no features, hence their counts of 0.
	 */
	int ENTERPRISE_CONFIGURATION_HANDLE_FACADE = 2;

	int ENTERPRISE_CONFIGURATION_HANDLE_FACADE_FEATURE_COUNT = 0;

	int ENTERPRISE_CONFIGURATION_FACADE = 3;

	int ENTERPRISE_CONFIGURATION_FACADE_FEATURE_COUNT = 0;

	/**
	 * Key and value sit at 1 and 2, after an internal id at 0.
	 */
	int STRING_TO_STRING_MAP_ENTRY = 4;

	int STRING_TO_STRING_MAP_ENTRY__INTERNAL_ID = 0;

	int STRING_TO_STRING_MAP_ENTRY__KEY = 1;

	int STRING_TO_STRING_MAP_ENTRY__VALUE = 2;

	int STRING_TO_STRING_MAP_ENTRY_FEATURE_COUNT = 3;

	int CODE_PAGE = 5;

    /**
     * Each accessor returns the metadata object for one class or feature; the int ids above locate
     * the same items by number.
     */
    EClass getEnterpriseConfiguration();

    EAttribute getEnterpriseConfiguration_Name();

    EAttribute getEnterpriseConfiguration_Description();

    EReference getEnterpriseConfiguration_ProjectArea();

    EAttribute getEnterpriseConfiguration_CodePage();

    EAttribute getEnterpriseConfiguration_NationalCharacters();

    EReference getEnterpriseConfiguration_Properties();

    EAttribute getEnterpriseConfiguration_DefaultItem();

    EClass getEnterpriseConfigurationHandle();

    EClass getEnterpriseConfigurationHandleFacade();

    EClass getEnterpriseConfigurationFacade();

    EClass getStringToStringMapEntry();

    EAttribute getStringToStringMapEntry_Key();

    EAttribute getStringToStringMapEntry_Value();

    EEnum getCodePage();

    ModelFactory getModelFactory();

    /**
     * These constants are filled on first use of Literals by calling the accessors on
     * ModelPackage.eINSTANCE, so they hold the same objects that the accessors return.
     */
    interface Literals {
		EClass ENTERPRISE_CONFIGURATION = ModelPackage.eINSTANCE.getEnterpriseConfiguration();

		EAttribute ENTERPRISE_CONFIGURATION__NAME = ModelPackage.eINSTANCE.getEnterpriseConfiguration_Name();

		EAttribute ENTERPRISE_CONFIGURATION__DESCRIPTION = ModelPackage.eINSTANCE.getEnterpriseConfiguration_Description();

		EReference ENTERPRISE_CONFIGURATION__PROJECT_AREA = ModelPackage.eINSTANCE.getEnterpriseConfiguration_ProjectArea();

		EAttribute ENTERPRISE_CONFIGURATION__CODE_PAGE = ModelPackage.eINSTANCE.getEnterpriseConfiguration_CodePage();

		EAttribute ENTERPRISE_CONFIGURATION__NATIONAL_CHARACTERS = ModelPackage.eINSTANCE.getEnterpriseConfiguration_NationalCharacters();

		EReference ENTERPRISE_CONFIGURATION__PROPERTIES = ModelPackage.eINSTANCE.getEnterpriseConfiguration_Properties();

		EAttribute ENTERPRISE_CONFIGURATION__DEFAULT_ITEM = ModelPackage.eINSTANCE.getEnterpriseConfiguration_DefaultItem();

		EClass ENTERPRISE_CONFIGURATION_HANDLE = ModelPackage.eINSTANCE.getEnterpriseConfigurationHandle();

		EClass ENTERPRISE_CONFIGURATION_HANDLE_FACADE = ModelPackage.eINSTANCE.getEnterpriseConfigurationHandleFacade();

		EClass ENTERPRISE_CONFIGURATION_FACADE = ModelPackage.eINSTANCE.getEnterpriseConfigurationFacade();

		EClass STRING_TO_STRING_MAP_ENTRY = ModelPackage.eINSTANCE.getStringToStringMapEntry();

		EAttribute STRING_TO_STRING_MAP_ENTRY__KEY = ModelPackage.eINSTANCE.getStringToStringMapEntry_Key();

		EAttribute STRING_TO_STRING_MAP_ENTRY__VALUE = ModelPackage.eINSTANCE.getStringToStringMapEntry_Value();

		EEnum CODE_PAGE = ModelPackage.eINSTANCE.getCodePage();

	}

}
