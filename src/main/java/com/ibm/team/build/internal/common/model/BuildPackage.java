package com.ibm.team.build.internal.common.model;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import com.ibm.team.build.internal.common.model.impl.BuildPackageImpl;

/**
 * The metamodel of builds: the build items, their handles and the helpers they contain. Registered
 * under the namespace URI that the build item interfaces find their types by.
 */
public interface BuildPackage extends EPackage {
	String eNAME = "build"; //$NON-NLS-1$

	String eNS_URI = "com.ibm.team.build"; //$NON-NLS-1$

	String eNS_PREFIX = "build"; //$NON-NLS-1$

	BuildPackage eINSTANCE = BuildPackageImpl.init();

	int BUILD_PROPERTY = 0;

	int BUILD_PROPERTY__NAME = 1;

	int BUILD_PROPERTY__VALUE = 2;

	int BUILD_PROPERTY__DESCRIPTION = 3;

	int BUILD_PROPERTY__LABEL = 4;

	int BUILD_PROPERTY__KIND = 5;

	int BUILD_PROPERTY__REQUIRED = 6;

	int BUILD_PROPERTY__HIDDEN = 7;

	int BUILD_PROPERTY__GENERIC_EDIT_ALLOWED = 8;

	int BUILD_PROPERTY__WELL_KNOWN = 9;

	int BUILD_PROPERTY__SCHEDULE_OVERRIDE = 10;

	int CONFIGURATION_PROPERTY = 1;

	int CONFIGURATION_PROPERTY__NAME = 1;

	int CONFIGURATION_PROPERTY__VALUE = 2;

	int BUILD_CONFIGURATION_ELEMENT = 2;

	int BUILD_CONFIGURATION_ELEMENT__ELEMENT_ID = 1;

	int BUILD_CONFIGURATION_ELEMENT__NAME = 2;

	int BUILD_CONFIGURATION_ELEMENT__DESCRIPTION = 3;

	int BUILD_CONFIGURATION_ELEMENT__BUILD_PHASE = 4;

	int BUILD_CONFIGURATION_ELEMENT__VARIABLE_SUBSTITUTION_ALLOWED = 5;

	int BUILD_CONFIGURATION_ELEMENT__LICENSE_ID = 6;

	int BUILD_CONFIGURATION_ELEMENT__CONFIGURATION_PROPERTIES = 7;

	int BUILD_RESULT_CONTRIBUTION_HANDLE = 3;

	int BUILD_RESULT_CONTRIBUTION = 4;

	int BUILD_RESULT_CONTRIBUTION__LABEL = 20;

	int BUILD_RESULT_CONTRIBUTION__COMPONENT_NAME = 21;

	int BUILD_RESULT_CONTRIBUTION__STATUS = 22;

	int BUILD_RESULT_CONTRIBUTION__IMPACTS_PRIMARY_RESULT = 23;

	int BUILD_RESULT_CONTRIBUTION__TIME_TAKEN = 24;

	int BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_TYPE_ID = 25;

	int BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION = 26;

	int BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_DATA = 27;

	int BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_PROPERTIES = 28;

	int COMPILE_CONTRIBUTION_HANDLE = 5;

	int COMPILE_CONTRIBUTION = 6;

	int COMPILE_CONTRIBUTION__BUILD_RESULT = 20;

	int COMPILE_CONTRIBUTION__CLASS_COUNT = 21;

	int COMPILE_CONTRIBUTION__ERROR_COUNT = 22;

	int COMPILE_CONTRIBUTION__WARNING_COUNT = 23;

	int COMPILE_CONTRIBUTION__ERRORS = 24;

	int COMPILE_CONTRIBUTION__WARNINGS = 25;

	int COMPILE_CONTRIBUTION__COMPILE_PACKAGES = 26;

	int BUILD_ENGINE_HANDLE = 7;

	int BUILD_ENGINE = 8;

	int BUILD_ENGINE__ID = 20;

	int BUILD_ENGINE__DESCRIPTION = 21;

	int BUILD_ENGINE__PROCESS_AREA = 22;

	int BUILD_ENGINE__ACTIVE = 23;

	int BUILD_ENGINE__REQUEST_PROCESSING_ENABLED = 24;

	int BUILD_ENGINE__MONITORING_THRESHOLD = 25;

	int BUILD_ENGINE__SUPPORTED_BUILD_DEFINITIONS = 26;

	int BUILD_ENGINE__PROPERTIES = 27;

	int BUILD_ENGINE__CONFIGURATION_ELEMENTS = 28;

	int BUILD_ENGINE__BUILD_ENGINE_ACTIVITY = 29;

	int BUILD_STATUS = 9;

	int BUILD_PHASE = 10;

	int BUILD_DEFINITION_HANDLE_FACADE = 11;

	int BUILD_RESULT_HANDLE_FACADE = 12;

	int BUILD_RESULT_HANDLE = 13;

	int BUILD_RESULT = 14;

	int BUILD_RESULT__LABEL = 20;

	int BUILD_RESULT__BUILD_DEFINITION = 21;

	int BUILD_RESULT__BUILD_STATE = 22;

	int BUILD_RESULT__BUILD_STATUS = 23;

	int BUILD_RESULT__BUILD_START_TIME = 24;

	int BUILD_RESULT__BUILD_TIME_TAKEN = 25;

	int BUILD_RESULT__BUILD_REQUESTS = 26;

	int BUILD_RESULT__PERSONAL_BUILD = 27;

	int BUILD_RESULT__TAGS = 28;

	int BUILD_RESULT__DELETE_ALLOWED = 29;

	int BUILD_RESULT__IGNORE_WARNINGS = 30;

	int BUILD_RESULT__BUILD_ACTIVITIES = 31;

	int BUILD_RESULT__BUILD_RESULT_CONTRIBUTIONS = 32;

	int BUILD_RESULT_CONTRIBUTIONS_HANDLE = 15;

	int BUILD_RESULT_CONTRIBUTIONS = 16;

	int BUILD_RESULT_CONTRIBUTIONS__BUILD_RESULT = 20;

	int BUILD_RESULT_CONTRIBUTIONS__CONTRIBUTIONS = 21;

	int BUILD_RESULT_CONTRIBUTIONS__DELETED = 22;

	int BUILD_ACTIVITIES_HANDLE = 17;

	int BUILD_ACTIVITIES = 18;

	int BUILD_ACTIVITIES__BUILD_RESULT = 20;

	int BUILD_ACTIVITIES__ACTIVITIES = 21;

	int BUILD_ENGINE_HANDLE_FACADE = 19;

	int BUILD_DEFINITION_FACADE = 20;

	int BUILD_ENGINE_FACADE = 21;

	int BUILD_REQUEST_FACADE = 22;

	int BUILD_RESULT_FACADE = 23;

	int BUILD_AVERAGE_DATA_FACADE = 24;

	int BUILD_ACTIVITY_FACADE = 25;

	int BUILD_RESULT_CONTRIBUTION_FACADE = 26;

	int COMPILE_CONTRIBUTION_HANDLE_FACADE = 27;

	int COMPILE_PACKAGE_HANDLE_FACADE = 28;

	int COMPILE_PACKAGE_FACADE = 29;

	int COMPILE_SOURCE_FACADE = 30;

	int COMPILE_PACKAGE_HANDLE = 31;

	int COMPILE_PACKAGE = 32;

	int COMPILE_PACKAGE__BUILD_RESULT = 20;

	int COMPILE_PACKAGE__PACKAGE_NAME = 21;

	int COMPILE_PACKAGE__PACKAGE_TYPE = 22;

	int COMPILE_PACKAGE__CLASS_COUNT = 23;

	int COMPILE_PACKAGE__ERROR_COUNT = 24;

	int COMPILE_PACKAGE__WARNING_COUNT = 25;

	int COMPILE_PACKAGE__SUB_COMPILE_PACKAGES = 26;

	int COMPILE_PACKAGE__COMPILE_SOURCES = 27;

	int COMPILE_SOURCE = 33;

	int COMPILE_SOURCE__SOURCE_NAME = 1;

	int COMPILE_SOURCE__SOURCE_PATH = 2;

	int COMPILE_SOURCE__ERROR_COUNT = 3;

	int COMPILE_SOURCE__WARNING_COUNT = 4;

	int COMPILE_SOURCE__ERRORS = 5;

	int COMPILE_SOURCE__WARNINGS = 6;

	int COMPILE_SOURCE__COMPILE_OUTPUT_FILES = 7;

	int COMPILE_PROBLEM = 34;

	int COMPILE_PROBLEM__PROBLEM_TYPE = 1;

	int COMPILE_PROBLEM__MESSAGE_TEXT = 2;

	int COMPILE_PROBLEM__SOURCE_TEXT = 3;

	int COMPILE_PROBLEM__LINE_NUMBER = 4;

	int COMPILE_PROBLEM__SOURCE_START = 5;

	int COMPILE_PROBLEM__SOURCE_END = 6;

	int COMPILE_OUTPUT_FILE = 35;

	int COMPILE_OUTPUT_FILE__OUTPUT_FILE_PATH = 1;

	int COMPILE_PROBLEM_TYPE = 36;

	int JUNIT_TEST_SUITE_CONTRIBUTION_HANDLE = 37;

	int JUNIT_TEST_SUITE_CONTRIBUTION = 38;

	int JUNIT_TEST_SUITE_CONTRIBUTION__BUILD_RESULT = 20;

	int JUNIT_TEST_SUITE_CONTRIBUTION__TEST_SUITE_CLASS_NAME = 21;

	int JUNIT_TEST_SUITE_CONTRIBUTION__TEST_COUNT = 22;

	int JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_COUNT = 23;

	int JUNIT_TEST_SUITE_CONTRIBUTION__FAILURE_COUNT = 24;

	int JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_DATA = 25;

	int JUNIT_TEST_SUITE_CONTRIBUTION__TEST_CLASSES = 26;

	int JUNIT_TEST_CLASS_HANDLE = 39;

	int JUNIT_TEST_CLASS = 40;

	int JUNIT_TEST_CLASS__BUILD_RESULT = 20;

	int JUNIT_TEST_CLASS__CLASS_NAME = 21;

	int JUNIT_TEST_CLASS__ORDINAL = 22;

	int JUNIT_TEST_CLASS__TIME_TAKEN = 23;

	int JUNIT_TEST_CLASS__TEST_COUNT = 24;

	int JUNIT_TEST_CLASS__ERROR_COUNT = 25;

	int JUNIT_TEST_CLASS__FAILURE_COUNT = 26;

	int JUNIT_TEST_CLASS__TEST_CASES = 27;

	int JUNIT_TEST_CASE = 41;

	int JUNIT_TEST_CASE__NAME = 1;

	int JUNIT_TEST_CASE__CLASS_NAME = 2;

	int JUNIT_TEST_CASE__ORDINAL = 3;

	int JUNIT_TEST_CASE__TIME_TAKEN = 4;

	int JUNIT_TEST_CASE__ERROR = 5;

	int JUNIT_TEST_CASE__FAILURE = 6;

	int JUNIT_TEST_CASE__ERROR_DATA = 7;

	int JUNIT_TEST_CASE__FAILURE_DATA = 8;

	EClass getBuildProperty();

	EAttribute getBuildProperty_Name();

	EAttribute getBuildProperty_Value();

	EAttribute getBuildProperty_Description();

	EAttribute getBuildProperty_Label();

	EAttribute getBuildProperty_Kind();

	EAttribute getBuildProperty_Required();

	EAttribute getBuildProperty_Hidden();

	EAttribute getBuildProperty_GenericEditAllowed();

	EAttribute getBuildProperty_WellKnown();

	EAttribute getBuildProperty_ScheduleOverride();

	EClass getConfigurationProperty();

	EAttribute getConfigurationProperty_Name();

	EAttribute getConfigurationProperty_Value();

	EClass getBuildConfigurationElement();

	EAttribute getBuildConfigurationElement_ElementId();

	EAttribute getBuildConfigurationElement_Name();

	EAttribute getBuildConfigurationElement_Description();

	EAttribute getBuildConfigurationElement_BuildPhase();

	EAttribute getBuildConfigurationElement_VariableSubstitutionAllowed();

	EAttribute getBuildConfigurationElement_LicenseId();

	EReference getBuildConfigurationElement_ConfigurationProperties();

	EClass getBuildResultContributionHandle();

	EClass getBuildResultContribution();

	EAttribute getBuildResultContribution_Label();

	EAttribute getBuildResultContribution_ComponentName();

	EAttribute getBuildResultContribution_Status();

	EAttribute getBuildResultContribution_ImpactsPrimaryResult();

	EAttribute getBuildResultContribution_TimeTaken();

	EAttribute getBuildResultContribution_ExtendedContributionTypeId();

	EReference getBuildResultContribution_ExtendedContribution();

	EReference getBuildResultContribution_ExtendedContributionData();

	EReference getBuildResultContribution_ExtendedContributionProperties();

	EClass getCompileContributionHandle();

	EClass getCompileContribution();

	EReference getCompileContribution_BuildResult();

	EAttribute getCompileContribution_ClassCount();

	EAttribute getCompileContribution_ErrorCount();

	EAttribute getCompileContribution_WarningCount();

	EReference getCompileContribution_Errors();

	EReference getCompileContribution_Warnings();

	EReference getCompileContribution_CompilePackages();

	EClass getBuildEngineHandle();

	EClass getBuildEngine();

	EAttribute getBuildEngine_Id();

	EAttribute getBuildEngine_Description();

	EReference getBuildEngine_ProcessArea();

	EAttribute getBuildEngine_Active();

	EAttribute getBuildEngine_RequestProcessingEnabled();

	EAttribute getBuildEngine_MonitoringThreshold();

	EReference getBuildEngine_SupportedBuildDefinitions();

	EReference getBuildEngine_Properties();

	EReference getBuildEngine_ConfigurationElements();

	EReference getBuildEngine_BuildEngineActivity();

	EDataType getBuildStatus();

	EDataType getBuildPhase();

	EClass getBuildDefinitionHandleFacade();

	EClass getBuildResultHandleFacade();

	EClass getBuildEngineHandleFacade();

	EClass getBuildResultHandle();

	EClass getBuildResult();

	EAttribute getBuildResult_Label();

	EReference getBuildResult_BuildDefinition();

	EAttribute getBuildResult_BuildState();

	EAttribute getBuildResult_BuildStatus();

	EAttribute getBuildResult_BuildStartTime();

	EAttribute getBuildResult_BuildTimeTaken();

	EReference getBuildResult_BuildRequests();

	EAttribute getBuildResult_PersonalBuild();

	EAttribute getBuildResult_Tags();

	EAttribute getBuildResult_DeleteAllowed();

	EAttribute getBuildResult_IgnoreWarnings();

	EReference getBuildResult_BuildActivities();

	EReference getBuildResult_BuildResultContributions();

	EClass getBuildResultContributionsHandle();

	EClass getBuildResultContributions();

	EReference getBuildResultContributions_BuildResult();

	EReference getBuildResultContributions_Contributions();

	EAttribute getBuildResultContributions_Deleted();

	EClass getBuildActivitiesHandle();

	EClass getBuildActivities();

	EReference getBuildActivities_BuildResult();

	EReference getBuildActivities_Activities();

	EClass getBuildDefinitionFacade();

	EClass getBuildEngineFacade();

	EClass getBuildRequestFacade();

	EClass getBuildResultFacade();

	EClass getBuildAverageDataFacade();

	EClass getBuildActivityFacade();

	EClass getBuildResultContributionFacade();

	EClass getCompileContributionHandleFacade();

	EClass getCompilePackageHandleFacade();

	EClass getCompilePackageFacade();

	EClass getCompileSourceFacade();

	EClass getCompilePackageHandle();

	EClass getCompilePackage();

	EClass getCompileSource();

	EClass getCompileProblem();

	EClass getCompileOutputFile();

	EDataType getCompileProblemType();

	EClass getJUnitTestSuiteContributionHandle();

	EClass getJUnitTestSuiteContribution();

	EClass getJUnitTestClassHandle();

	EClass getJUnitTestClass();

	EClass getJUnitTestCase();

	/**
	 * The classes of the package, as constants.
	 */
	interface Literals {
		EClass BUILD_PROPERTY = eINSTANCE.getBuildProperty();

		EClass CONFIGURATION_PROPERTY = eINSTANCE.getConfigurationProperty();

		EClass BUILD_CONFIGURATION_ELEMENT = eINSTANCE.getBuildConfigurationElement();

		EClass BUILD_RESULT_CONTRIBUTION_HANDLE = eINSTANCE.getBuildResultContributionHandle();

		EClass BUILD_RESULT_CONTRIBUTION = eINSTANCE.getBuildResultContribution();

		EClass COMPILE_CONTRIBUTION_HANDLE = eINSTANCE.getCompileContributionHandle();

		EClass COMPILE_CONTRIBUTION = eINSTANCE.getCompileContribution();

		EClass BUILD_ENGINE_HANDLE = eINSTANCE.getBuildEngineHandle();

		EClass BUILD_ENGINE = eINSTANCE.getBuildEngine();

		EClass BUILD_DEFINITION_HANDLE_FACADE = eINSTANCE.getBuildDefinitionHandleFacade();

		EClass BUILD_RESULT_HANDLE_FACADE = eINSTANCE.getBuildResultHandleFacade();

		EClass BUILD_ENGINE_HANDLE_FACADE = eINSTANCE.getBuildEngineHandleFacade();

		EClass BUILD_RESULT_HANDLE = eINSTANCE.getBuildResultHandle();

		EClass BUILD_RESULT = eINSTANCE.getBuildResult();

		EClass BUILD_RESULT_CONTRIBUTIONS_HANDLE = eINSTANCE.getBuildResultContributionsHandle();

		EClass BUILD_RESULT_CONTRIBUTIONS = eINSTANCE.getBuildResultContributions();

		EClass BUILD_ACTIVITIES_HANDLE = eINSTANCE.getBuildActivitiesHandle();

		EClass BUILD_ACTIVITIES = eINSTANCE.getBuildActivities();

		EClass BUILD_DEFINITION_FACADE = eINSTANCE.getBuildDefinitionFacade();

		EClass BUILD_ENGINE_FACADE = eINSTANCE.getBuildEngineFacade();

		EClass BUILD_REQUEST_FACADE = eINSTANCE.getBuildRequestFacade();

		EClass BUILD_RESULT_FACADE = eINSTANCE.getBuildResultFacade();

		EClass BUILD_AVERAGE_DATA_FACADE = eINSTANCE.getBuildAverageDataFacade();

		EClass BUILD_ACTIVITY_FACADE = eINSTANCE.getBuildActivityFacade();

		EClass BUILD_RESULT_CONTRIBUTION_FACADE = eINSTANCE.getBuildResultContributionFacade();

		EClass COMPILE_CONTRIBUTION_HANDLE_FACADE = eINSTANCE.getCompileContributionHandleFacade();

		EClass COMPILE_PACKAGE_HANDLE_FACADE = eINSTANCE.getCompilePackageHandleFacade();

		EClass COMPILE_PACKAGE_FACADE = eINSTANCE.getCompilePackageFacade();

		EClass COMPILE_SOURCE_FACADE = eINSTANCE.getCompileSourceFacade();

		EClass COMPILE_PACKAGE_HANDLE = eINSTANCE.getCompilePackageHandle();

		EClass COMPILE_PACKAGE = eINSTANCE.getCompilePackage();

		EClass COMPILE_SOURCE = eINSTANCE.getCompileSource();

		EClass COMPILE_PROBLEM = eINSTANCE.getCompileProblem();

		EClass COMPILE_OUTPUT_FILE = eINSTANCE.getCompileOutputFile();

		EClass JUNIT_TEST_SUITE_CONTRIBUTION_HANDLE = eINSTANCE.getJUnitTestSuiteContributionHandle();

		EClass JUNIT_TEST_SUITE_CONTRIBUTION = eINSTANCE.getJUnitTestSuiteContribution();

		EClass JUNIT_TEST_CLASS_HANDLE = eINSTANCE.getJUnitTestClassHandle();

		EClass JUNIT_TEST_CLASS = eINSTANCE.getJUnitTestClass();

		EClass JUNIT_TEST_CASE = eINSTANCE.getJUnitTestCase();
	}
}
