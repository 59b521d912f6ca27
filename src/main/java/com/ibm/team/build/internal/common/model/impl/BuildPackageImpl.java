package com.ibm.team.build.internal.common.model.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.CompileProblemType;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.ICompileContributionHandle;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompilePackageHandle;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.common.model.BuildActivities;
import com.ibm.team.build.internal.common.model.BuildActivitiesHandle;
import com.ibm.team.build.internal.common.model.BuildConfigurationElement;
import com.ibm.team.build.internal.common.model.BuildEngine;
import com.ibm.team.build.internal.common.model.BuildEngineHandle;
import com.ibm.team.build.internal.common.model.BuildFactory;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.BuildProperty;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.model.BuildResultContributionHandle;
import com.ibm.team.build.internal.common.model.BuildResultContributions;
import com.ibm.team.build.internal.common.model.BuildResultContributionsHandle;
import com.ibm.team.build.internal.common.model.BuildResultHandle;
import com.ibm.team.build.internal.common.model.CompileContribution;
import com.ibm.team.build.internal.common.model.CompileContributionHandle;
import com.ibm.team.build.internal.common.model.CompileOutputFile;
import com.ibm.team.build.internal.common.model.CompilePackage;
import com.ibm.team.build.internal.common.model.CompilePackageHandle;
import com.ibm.team.build.internal.common.model.CompileProblem;
import com.ibm.team.build.internal.common.model.CompileSource;
import com.ibm.team.build.internal.common.model.ConfigurationProperty;
import com.ibm.team.build.internal.common.model.JUnitTestCase;
import com.ibm.team.build.internal.common.model.JUnitTestClass;
import com.ibm.team.build.internal.common.model.JUnitTestClassHandle;
import com.ibm.team.build.internal.common.model.JUnitTestSuiteContribution;
import com.ibm.team.build.internal.common.model.JUnitTestSuiteContributionHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * Builds the build metamodel: creates the classes, features and data types, then types them, and
 * registers the package under its namespace URI. The status and phase enumerations are data types
 * that are stored by their names.
 */
public class BuildPackageImpl extends EPackageImpl implements BuildPackage {
	private EClass buildPropertyEClass = null;

	private EClass configurationPropertyEClass = null;

	private EClass buildConfigurationElementEClass = null;

	private EClass buildResultContributionHandleEClass = null;

	private EClass buildResultContributionEClass = null;

	private EClass compileContributionHandleEClass = null;

	private EClass compileContributionEClass = null;

	private EClass buildEngineHandleEClass = null;

	private EClass buildEngineEClass = null;

	private EDataType buildStatusEDataType = null;

	private EDataType buildPhaseEDataType = null;

	private EClass buildDefinitionHandleFacadeEClass = null;

	private EClass buildResultHandleFacadeEClass = null;

	private EClass buildEngineHandleFacadeEClass = null;

	private EClass buildDefinitionFacadeEClass = null;

	private EClass buildEngineFacadeEClass = null;

	private EClass buildRequestFacadeEClass = null;

	private EClass buildResultFacadeEClass = null;

	private EClass buildAverageDataFacadeEClass = null;

	private EClass buildActivityFacadeEClass = null;

	private EClass buildResultContributionFacadeEClass = null;

	private EClass compileContributionHandleFacadeEClass = null;

	private EClass compilePackageHandleFacadeEClass = null;

	private EClass compilePackageFacadeEClass = null;

	private EClass compileSourceFacadeEClass = null;

	private EClass buildResultHandleEClass = null;

	private EClass buildResultEClass = null;

	private EClass buildResultContributionsHandleEClass = null;

	private EClass buildResultContributionsEClass = null;

	private EClass buildActivitiesHandleEClass = null;

	private EClass buildActivitiesEClass = null;

	private EClass compilePackageHandleEClass = null;

	private EClass compilePackageEClass = null;

	private EClass compileSourceEClass = null;

	private EClass compileProblemEClass = null;

	private EClass compileOutputFileEClass = null;

	private EClass jUnitTestSuiteContributionHandleEClass = null;

	private EClass jUnitTestSuiteContributionEClass = null;

	private EClass jUnitTestClassHandleEClass = null;

	private EClass jUnitTestClassEClass = null;

	private EClass jUnitTestCaseEClass = null;

	private EDataType compileProblemTypeEDataType = null;

	private BuildPackageImpl() {
		super(eNS_URI, BuildFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	public static BuildPackage init() {
		if (isInited) return (BuildPackage) EPackage.Registry.INSTANCE.getEPackage(BuildPackage.eNS_URI);
		BuildPackageImpl thePackage = (BuildPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof BuildPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new BuildPackageImpl());
		isInited = true;
		RepositoryPackage.eINSTANCE.eClass();
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		// Made while the factory interface is still being initialized, the package has no factory
		// yet: it gets the one the factory then takes from it.
		if (thePackage.getEFactoryInstance() == null)
			thePackage.setEFactoryInstance(new BuildFactoryImpl());
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(BuildPackage.eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getBuildProperty() {
		return buildPropertyEClass;
	}

	public EAttribute getBuildProperty_Name() {
		return (EAttribute) buildPropertyEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getBuildProperty_Value() {
		return (EAttribute) buildPropertyEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getBuildProperty_Description() {
		return (EAttribute) buildPropertyEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getBuildProperty_Label() {
		return (EAttribute) buildPropertyEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getBuildProperty_Kind() {
		return (EAttribute) buildPropertyEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getBuildProperty_Required() {
		return (EAttribute) buildPropertyEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getBuildProperty_Hidden() {
		return (EAttribute) buildPropertyEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getBuildProperty_GenericEditAllowed() {
		return (EAttribute) buildPropertyEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getBuildProperty_WellKnown() {
		return (EAttribute) buildPropertyEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getBuildProperty_ScheduleOverride() {
		return (EAttribute) buildPropertyEClass.getEStructuralFeatures().get(9);
	}

	public EClass getConfigurationProperty() {
		return configurationPropertyEClass;
	}

	public EAttribute getConfigurationProperty_Name() {
		return (EAttribute) configurationPropertyEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getConfigurationProperty_Value() {
		return (EAttribute) configurationPropertyEClass.getEStructuralFeatures().get(1);
	}

	public EClass getBuildConfigurationElement() {
		return buildConfigurationElementEClass;
	}

	public EAttribute getBuildConfigurationElement_ElementId() {
		return (EAttribute) buildConfigurationElementEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getBuildConfigurationElement_Name() {
		return (EAttribute) buildConfigurationElementEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getBuildConfigurationElement_Description() {
		return (EAttribute) buildConfigurationElementEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getBuildConfigurationElement_BuildPhase() {
		return (EAttribute) buildConfigurationElementEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getBuildConfigurationElement_VariableSubstitutionAllowed() {
		return (EAttribute) buildConfigurationElementEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getBuildConfigurationElement_LicenseId() {
		return (EAttribute) buildConfigurationElementEClass.getEStructuralFeatures().get(5);
	}

	public EReference getBuildConfigurationElement_ConfigurationProperties() {
		return (EReference) buildConfigurationElementEClass.getEStructuralFeatures().get(6);
	}

	public EClass getBuildResultContributionHandle() {
		return buildResultContributionHandleEClass;
	}

	public EClass getBuildResultContribution() {
		return buildResultContributionEClass;
	}

	public EAttribute getBuildResultContribution_Label() {
		return (EAttribute) buildResultContributionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getBuildResultContribution_ComponentName() {
		return (EAttribute) buildResultContributionEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getBuildResultContribution_Status() {
		return (EAttribute) buildResultContributionEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getBuildResultContribution_ImpactsPrimaryResult() {
		return (EAttribute) buildResultContributionEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getBuildResultContribution_TimeTaken() {
		return (EAttribute) buildResultContributionEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getBuildResultContribution_ExtendedContributionTypeId() {
		return (EAttribute) buildResultContributionEClass.getEStructuralFeatures().get(5);
	}

	public EReference getBuildResultContribution_ExtendedContribution() {
		return (EReference) buildResultContributionEClass.getEStructuralFeatures().get(6);
	}

	public EReference getBuildResultContribution_ExtendedContributionData() {
		return (EReference) buildResultContributionEClass.getEStructuralFeatures().get(7);
	}

	public EReference getBuildResultContribution_ExtendedContributionProperties() {
		return (EReference) buildResultContributionEClass.getEStructuralFeatures().get(8);
	}

	public EClass getCompileContributionHandle() {
		return compileContributionHandleEClass;
	}

	public EClass getCompileContribution() {
		return compileContributionEClass;
	}

	public EReference getCompileContribution_BuildResult() {
		return (EReference) compileContributionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getCompileContribution_ClassCount() {
		return (EAttribute) compileContributionEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getCompileContribution_ErrorCount() {
		return (EAttribute) compileContributionEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getCompileContribution_WarningCount() {
		return (EAttribute) compileContributionEClass.getEStructuralFeatures().get(3);
	}

	public EReference getCompileContribution_Errors() {
		return (EReference) compileContributionEClass.getEStructuralFeatures().get(4);
	}

	public EReference getCompileContribution_Warnings() {
		return (EReference) compileContributionEClass.getEStructuralFeatures().get(5);
	}

	public EReference getCompileContribution_CompilePackages() {
		return (EReference) compileContributionEClass.getEStructuralFeatures().get(6);
	}

	public EClass getBuildEngineHandle() {
		return buildEngineHandleEClass;
	}

	public EClass getBuildEngine() {
		return buildEngineEClass;
	}

	public EAttribute getBuildEngine_Id() {
		return (EAttribute) buildEngineEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getBuildEngine_Description() {
		return (EAttribute) buildEngineEClass.getEStructuralFeatures().get(1);
	}

	public EReference getBuildEngine_ProcessArea() {
		return (EReference) buildEngineEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getBuildEngine_Active() {
		return (EAttribute) buildEngineEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getBuildEngine_RequestProcessingEnabled() {
		return (EAttribute) buildEngineEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getBuildEngine_MonitoringThreshold() {
		return (EAttribute) buildEngineEClass.getEStructuralFeatures().get(5);
	}

	public EReference getBuildEngine_SupportedBuildDefinitions() {
		return (EReference) buildEngineEClass.getEStructuralFeatures().get(6);
	}

	public EReference getBuildEngine_Properties() {
		return (EReference) buildEngineEClass.getEStructuralFeatures().get(7);
	}

	public EReference getBuildEngine_ConfigurationElements() {
		return (EReference) buildEngineEClass.getEStructuralFeatures().get(8);
	}

	public EReference getBuildEngine_BuildEngineActivity() {
		return (EReference) buildEngineEClass.getEStructuralFeatures().get(9);
	}

	public EDataType getBuildStatus() {
		return buildStatusEDataType;
	}

	public EDataType getBuildPhase() {
		return buildPhaseEDataType;
	}

	public EClass getBuildDefinitionHandleFacade() {
		return buildDefinitionHandleFacadeEClass;
	}

	public EClass getBuildResultHandleFacade() {
		return buildResultHandleFacadeEClass;
	}

	public EClass getBuildEngineHandleFacade() {
		return buildEngineHandleFacadeEClass;
	}

	public EClass getBuildDefinitionFacade() {
		return buildDefinitionFacadeEClass;
	}

	public EClass getBuildEngineFacade() {
		return buildEngineFacadeEClass;
	}

	public EClass getBuildRequestFacade() {
		return buildRequestFacadeEClass;
	}

	public EClass getBuildResultFacade() {
		return buildResultFacadeEClass;
	}

	public EClass getBuildAverageDataFacade() {
		return buildAverageDataFacadeEClass;
	}

	public EClass getBuildActivityFacade() {
		return buildActivityFacadeEClass;
	}

	public EClass getBuildResultContributionFacade() {
		return buildResultContributionFacadeEClass;
	}

	public EClass getCompileContributionHandleFacade() {
		return compileContributionHandleFacadeEClass;
	}

	public EClass getCompilePackageHandleFacade() {
		return compilePackageHandleFacadeEClass;
	}

	public EClass getCompilePackageFacade() {
		return compilePackageFacadeEClass;
	}

	public EClass getCompileSourceFacade() {
		return compileSourceFacadeEClass;
	}

	public EClass getCompilePackageHandle() {
		return compilePackageHandleEClass;
	}

	public EClass getCompilePackage() {
		return compilePackageEClass;
	}

	public EClass getCompileSource() {
		return compileSourceEClass;
	}

	public EClass getCompileProblem() {
		return compileProblemEClass;
	}

	public EClass getCompileOutputFile() {
		return compileOutputFileEClass;
	}

	public EDataType getCompileProblemType() {
		return compileProblemTypeEDataType;
	}

	public EClass getJUnitTestSuiteContributionHandle() {
		return jUnitTestSuiteContributionHandleEClass;
	}

	public EClass getJUnitTestSuiteContribution() {
		return jUnitTestSuiteContributionEClass;
	}

	public EClass getJUnitTestClassHandle() {
		return jUnitTestClassHandleEClass;
	}

	public EClass getJUnitTestClass() {
		return jUnitTestClassEClass;
	}

	public EClass getJUnitTestCase() {
		return jUnitTestCaseEClass;
	}

	public EClass getBuildResultHandle() {
		return buildResultHandleEClass;
	}

	public EClass getBuildResult() {
		return buildResultEClass;
	}

	public EAttribute getBuildResult_Label() {
		return (EAttribute) buildResultEClass.getEStructuralFeatures().get(0);
	}

	public EReference getBuildResult_BuildDefinition() {
		return (EReference) buildResultEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getBuildResult_BuildState() {
		return (EAttribute) buildResultEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getBuildResult_BuildStatus() {
		return (EAttribute) buildResultEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getBuildResult_BuildStartTime() {
		return (EAttribute) buildResultEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getBuildResult_BuildTimeTaken() {
		return (EAttribute) buildResultEClass.getEStructuralFeatures().get(5);
	}

	public EReference getBuildResult_BuildRequests() {
		return (EReference) buildResultEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getBuildResult_PersonalBuild() {
		return (EAttribute) buildResultEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getBuildResult_Tags() {
		return (EAttribute) buildResultEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getBuildResult_DeleteAllowed() {
		return (EAttribute) buildResultEClass.getEStructuralFeatures().get(9);
	}

	public EAttribute getBuildResult_IgnoreWarnings() {
		return (EAttribute) buildResultEClass.getEStructuralFeatures().get(10);
	}

	public EReference getBuildResult_BuildActivities() {
		return (EReference) buildResultEClass.getEStructuralFeatures().get(11);
	}

	public EReference getBuildResult_BuildResultContributions() {
		return (EReference) buildResultEClass.getEStructuralFeatures().get(12);
	}

	public EClass getBuildResultContributionsHandle() {
		return buildResultContributionsHandleEClass;
	}

	public EClass getBuildResultContributions() {
		return buildResultContributionsEClass;
	}

	public EReference getBuildResultContributions_BuildResult() {
		return (EReference) buildResultContributionsEClass.getEStructuralFeatures().get(0);
	}

	public EReference getBuildResultContributions_Contributions() {
		return (EReference) buildResultContributionsEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getBuildResultContributions_Deleted() {
		return (EAttribute) buildResultContributionsEClass.getEStructuralFeatures().get(2);
	}

	public EClass getBuildActivitiesHandle() {
		return buildActivitiesHandleEClass;
	}

	public EClass getBuildActivities() {
		return buildActivitiesEClass;
	}

	public EReference getBuildActivities_BuildResult() {
		return (EReference) buildActivitiesEClass.getEStructuralFeatures().get(0);
	}

	public EReference getBuildActivities_Activities() {
		return (EReference) buildActivitiesEClass.getEStructuralFeatures().get(1);
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		buildPropertyEClass = createEClass(BUILD_PROPERTY);
		createEAttribute(buildPropertyEClass, BUILD_PROPERTY__NAME);
		createEAttribute(buildPropertyEClass, BUILD_PROPERTY__VALUE);
		createEAttribute(buildPropertyEClass, BUILD_PROPERTY__DESCRIPTION);
		createEAttribute(buildPropertyEClass, BUILD_PROPERTY__LABEL);
		createEAttribute(buildPropertyEClass, BUILD_PROPERTY__KIND);
		createEAttribute(buildPropertyEClass, BUILD_PROPERTY__REQUIRED);
		createEAttribute(buildPropertyEClass, BUILD_PROPERTY__HIDDEN);
		createEAttribute(buildPropertyEClass, BUILD_PROPERTY__GENERIC_EDIT_ALLOWED);
		createEAttribute(buildPropertyEClass, BUILD_PROPERTY__WELL_KNOWN);
		createEAttribute(buildPropertyEClass, BUILD_PROPERTY__SCHEDULE_OVERRIDE);
		configurationPropertyEClass = createEClass(CONFIGURATION_PROPERTY);
		createEAttribute(configurationPropertyEClass, CONFIGURATION_PROPERTY__NAME);
		createEAttribute(configurationPropertyEClass, CONFIGURATION_PROPERTY__VALUE);
		buildConfigurationElementEClass = createEClass(BUILD_CONFIGURATION_ELEMENT);
		createEAttribute(buildConfigurationElementEClass, BUILD_CONFIGURATION_ELEMENT__ELEMENT_ID);
		createEAttribute(buildConfigurationElementEClass, BUILD_CONFIGURATION_ELEMENT__NAME);
		createEAttribute(buildConfigurationElementEClass, BUILD_CONFIGURATION_ELEMENT__DESCRIPTION);
		createEAttribute(buildConfigurationElementEClass, BUILD_CONFIGURATION_ELEMENT__BUILD_PHASE);
		createEAttribute(buildConfigurationElementEClass, BUILD_CONFIGURATION_ELEMENT__VARIABLE_SUBSTITUTION_ALLOWED);
		createEAttribute(buildConfigurationElementEClass, BUILD_CONFIGURATION_ELEMENT__LICENSE_ID);
		createEReference(buildConfigurationElementEClass, BUILD_CONFIGURATION_ELEMENT__CONFIGURATION_PROPERTIES);
		buildResultContributionHandleEClass = createEClass(BUILD_RESULT_CONTRIBUTION_HANDLE);
		buildResultContributionEClass = createEClass(BUILD_RESULT_CONTRIBUTION);
		createEAttribute(buildResultContributionEClass, BUILD_RESULT_CONTRIBUTION__LABEL);
		createEAttribute(buildResultContributionEClass, BUILD_RESULT_CONTRIBUTION__COMPONENT_NAME);
		createEAttribute(buildResultContributionEClass, BUILD_RESULT_CONTRIBUTION__STATUS);
		createEAttribute(buildResultContributionEClass, BUILD_RESULT_CONTRIBUTION__IMPACTS_PRIMARY_RESULT);
		createEAttribute(buildResultContributionEClass, BUILD_RESULT_CONTRIBUTION__TIME_TAKEN);
		createEAttribute(buildResultContributionEClass, BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_TYPE_ID);
		createEReference(buildResultContributionEClass, BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION);
		createEReference(buildResultContributionEClass, BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_DATA);
		createEReference(buildResultContributionEClass, BUILD_RESULT_CONTRIBUTION__EXTENDED_CONTRIBUTION_PROPERTIES);
		compileContributionHandleEClass = createEClass(COMPILE_CONTRIBUTION_HANDLE);
		compileContributionEClass = createEClass(COMPILE_CONTRIBUTION);
		createEReference(compileContributionEClass, COMPILE_CONTRIBUTION__BUILD_RESULT);
		createEAttribute(compileContributionEClass, COMPILE_CONTRIBUTION__CLASS_COUNT);
		createEAttribute(compileContributionEClass, COMPILE_CONTRIBUTION__ERROR_COUNT);
		createEAttribute(compileContributionEClass, COMPILE_CONTRIBUTION__WARNING_COUNT);
		createEReference(compileContributionEClass, COMPILE_CONTRIBUTION__ERRORS);
		createEReference(compileContributionEClass, COMPILE_CONTRIBUTION__WARNINGS);
		createEReference(compileContributionEClass, COMPILE_CONTRIBUTION__COMPILE_PACKAGES);
		buildEngineHandleEClass = createEClass(BUILD_ENGINE_HANDLE);
		buildEngineEClass = createEClass(BUILD_ENGINE);
		createEAttribute(buildEngineEClass, BUILD_ENGINE__ID);
		createEAttribute(buildEngineEClass, BUILD_ENGINE__DESCRIPTION);
		createEReference(buildEngineEClass, BUILD_ENGINE__PROCESS_AREA);
		createEAttribute(buildEngineEClass, BUILD_ENGINE__ACTIVE);
		createEAttribute(buildEngineEClass, BUILD_ENGINE__REQUEST_PROCESSING_ENABLED);
		createEAttribute(buildEngineEClass, BUILD_ENGINE__MONITORING_THRESHOLD);
		createEReference(buildEngineEClass, BUILD_ENGINE__SUPPORTED_BUILD_DEFINITIONS);
		createEReference(buildEngineEClass, BUILD_ENGINE__PROPERTIES);
		createEReference(buildEngineEClass, BUILD_ENGINE__CONFIGURATION_ELEMENTS);
		createEReference(buildEngineEClass, BUILD_ENGINE__BUILD_ENGINE_ACTIVITY);
		buildStatusEDataType = createEDataType(BUILD_STATUS);
		buildPhaseEDataType = createEDataType(BUILD_PHASE);
		buildDefinitionHandleFacadeEClass = createEClass(BUILD_DEFINITION_HANDLE_FACADE);
		buildResultHandleFacadeEClass = createEClass(BUILD_RESULT_HANDLE_FACADE);
		buildResultHandleEClass = createEClass(BUILD_RESULT_HANDLE);
		buildResultEClass = createEClass(BUILD_RESULT);
		createEAttribute(buildResultEClass, BUILD_RESULT__LABEL);
		createEReference(buildResultEClass, BUILD_RESULT__BUILD_DEFINITION);
		createEAttribute(buildResultEClass, BUILD_RESULT__BUILD_STATE);
		createEAttribute(buildResultEClass, BUILD_RESULT__BUILD_STATUS);
		createEAttribute(buildResultEClass, BUILD_RESULT__BUILD_START_TIME);
		createEAttribute(buildResultEClass, BUILD_RESULT__BUILD_TIME_TAKEN);
		createEReference(buildResultEClass, BUILD_RESULT__BUILD_REQUESTS);
		createEAttribute(buildResultEClass, BUILD_RESULT__PERSONAL_BUILD);
		createEAttribute(buildResultEClass, BUILD_RESULT__TAGS);
		createEAttribute(buildResultEClass, BUILD_RESULT__DELETE_ALLOWED);
		createEAttribute(buildResultEClass, BUILD_RESULT__IGNORE_WARNINGS);
		createEReference(buildResultEClass, BUILD_RESULT__BUILD_ACTIVITIES);
		createEReference(buildResultEClass, BUILD_RESULT__BUILD_RESULT_CONTRIBUTIONS);
		buildResultContributionsHandleEClass = createEClass(BUILD_RESULT_CONTRIBUTIONS_HANDLE);
		buildResultContributionsEClass = createEClass(BUILD_RESULT_CONTRIBUTIONS);
		createEReference(buildResultContributionsEClass, BUILD_RESULT_CONTRIBUTIONS__BUILD_RESULT);
		createEReference(buildResultContributionsEClass, BUILD_RESULT_CONTRIBUTIONS__CONTRIBUTIONS);
		createEAttribute(buildResultContributionsEClass, BUILD_RESULT_CONTRIBUTIONS__DELETED);
		buildActivitiesHandleEClass = createEClass(BUILD_ACTIVITIES_HANDLE);
		buildActivitiesEClass = createEClass(BUILD_ACTIVITIES);
		createEReference(buildActivitiesEClass, BUILD_ACTIVITIES__BUILD_RESULT);
		createEReference(buildActivitiesEClass, BUILD_ACTIVITIES__ACTIVITIES);
		buildEngineHandleFacadeEClass = createEClass(BUILD_ENGINE_HANDLE_FACADE);
		buildDefinitionFacadeEClass = createEClass(BUILD_DEFINITION_FACADE);
		buildEngineFacadeEClass = createEClass(BUILD_ENGINE_FACADE);
		buildRequestFacadeEClass = createEClass(BUILD_REQUEST_FACADE);
		buildResultFacadeEClass = createEClass(BUILD_RESULT_FACADE);
		buildAverageDataFacadeEClass = createEClass(BUILD_AVERAGE_DATA_FACADE);
		buildActivityFacadeEClass = createEClass(BUILD_ACTIVITY_FACADE);
		buildResultContributionFacadeEClass = createEClass(BUILD_RESULT_CONTRIBUTION_FACADE);
		compileContributionHandleFacadeEClass = createEClass(COMPILE_CONTRIBUTION_HANDLE_FACADE);
		compilePackageHandleFacadeEClass = createEClass(COMPILE_PACKAGE_HANDLE_FACADE);
		compilePackageFacadeEClass = createEClass(COMPILE_PACKAGE_FACADE);
		compileSourceFacadeEClass = createEClass(COMPILE_SOURCE_FACADE);
		compilePackageHandleEClass = createEClass(COMPILE_PACKAGE_HANDLE);
		compilePackageEClass = createEClass(COMPILE_PACKAGE);
		createEReference(compilePackageEClass, COMPILE_PACKAGE__BUILD_RESULT);
		createEAttribute(compilePackageEClass, COMPILE_PACKAGE__PACKAGE_NAME);
		createEAttribute(compilePackageEClass, COMPILE_PACKAGE__PACKAGE_TYPE);
		createEAttribute(compilePackageEClass, COMPILE_PACKAGE__CLASS_COUNT);
		createEAttribute(compilePackageEClass, COMPILE_PACKAGE__ERROR_COUNT);
		createEAttribute(compilePackageEClass, COMPILE_PACKAGE__WARNING_COUNT);
		createEReference(compilePackageEClass, COMPILE_PACKAGE__SUB_COMPILE_PACKAGES);
		createEReference(compilePackageEClass, COMPILE_PACKAGE__COMPILE_SOURCES);
		compileSourceEClass = createEClass(COMPILE_SOURCE);
		createEAttribute(compileSourceEClass, COMPILE_SOURCE__SOURCE_NAME);
		createEAttribute(compileSourceEClass, COMPILE_SOURCE__SOURCE_PATH);
		createEAttribute(compileSourceEClass, COMPILE_SOURCE__ERROR_COUNT);
		createEAttribute(compileSourceEClass, COMPILE_SOURCE__WARNING_COUNT);
		createEReference(compileSourceEClass, COMPILE_SOURCE__ERRORS);
		createEReference(compileSourceEClass, COMPILE_SOURCE__WARNINGS);
		createEReference(compileSourceEClass, COMPILE_SOURCE__COMPILE_OUTPUT_FILES);
		compileProblemEClass = createEClass(COMPILE_PROBLEM);
		createEAttribute(compileProblemEClass, COMPILE_PROBLEM__PROBLEM_TYPE);
		createEAttribute(compileProblemEClass, COMPILE_PROBLEM__MESSAGE_TEXT);
		createEAttribute(compileProblemEClass, COMPILE_PROBLEM__SOURCE_TEXT);
		createEAttribute(compileProblemEClass, COMPILE_PROBLEM__LINE_NUMBER);
		createEAttribute(compileProblemEClass, COMPILE_PROBLEM__SOURCE_START);
		createEAttribute(compileProblemEClass, COMPILE_PROBLEM__SOURCE_END);
		compileOutputFileEClass = createEClass(COMPILE_OUTPUT_FILE);
		createEAttribute(compileOutputFileEClass, COMPILE_OUTPUT_FILE__OUTPUT_FILE_PATH);
		compileProblemTypeEDataType = createEDataType(COMPILE_PROBLEM_TYPE);
		jUnitTestSuiteContributionHandleEClass = createEClass(JUNIT_TEST_SUITE_CONTRIBUTION_HANDLE);
		jUnitTestSuiteContributionEClass = createEClass(JUNIT_TEST_SUITE_CONTRIBUTION);
		createEReference(jUnitTestSuiteContributionEClass, JUNIT_TEST_SUITE_CONTRIBUTION__BUILD_RESULT);
		createEAttribute(jUnitTestSuiteContributionEClass, JUNIT_TEST_SUITE_CONTRIBUTION__TEST_SUITE_CLASS_NAME);
		createEAttribute(jUnitTestSuiteContributionEClass, JUNIT_TEST_SUITE_CONTRIBUTION__TEST_COUNT);
		createEAttribute(jUnitTestSuiteContributionEClass, JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_COUNT);
		createEAttribute(jUnitTestSuiteContributionEClass, JUNIT_TEST_SUITE_CONTRIBUTION__FAILURE_COUNT);
		createEReference(jUnitTestSuiteContributionEClass, JUNIT_TEST_SUITE_CONTRIBUTION__ERROR_DATA);
		createEReference(jUnitTestSuiteContributionEClass, JUNIT_TEST_SUITE_CONTRIBUTION__TEST_CLASSES);
		jUnitTestClassHandleEClass = createEClass(JUNIT_TEST_CLASS_HANDLE);
		jUnitTestClassEClass = createEClass(JUNIT_TEST_CLASS);
		createEReference(jUnitTestClassEClass, JUNIT_TEST_CLASS__BUILD_RESULT);
		createEAttribute(jUnitTestClassEClass, JUNIT_TEST_CLASS__CLASS_NAME);
		createEAttribute(jUnitTestClassEClass, JUNIT_TEST_CLASS__ORDINAL);
		createEAttribute(jUnitTestClassEClass, JUNIT_TEST_CLASS__TIME_TAKEN);
		createEAttribute(jUnitTestClassEClass, JUNIT_TEST_CLASS__TEST_COUNT);
		createEAttribute(jUnitTestClassEClass, JUNIT_TEST_CLASS__ERROR_COUNT);
		createEAttribute(jUnitTestClassEClass, JUNIT_TEST_CLASS__FAILURE_COUNT);
		createEReference(jUnitTestClassEClass, JUNIT_TEST_CLASS__TEST_CASES);
		jUnitTestCaseEClass = createEClass(JUNIT_TEST_CASE);
		createEAttribute(jUnitTestCaseEClass, JUNIT_TEST_CASE__NAME);
		createEAttribute(jUnitTestCaseEClass, JUNIT_TEST_CASE__CLASS_NAME);
		createEAttribute(jUnitTestCaseEClass, JUNIT_TEST_CASE__ORDINAL);
		createEAttribute(jUnitTestCaseEClass, JUNIT_TEST_CASE__TIME_TAKEN);
		createEAttribute(jUnitTestCaseEClass, JUNIT_TEST_CASE__ERROR);
		createEAttribute(jUnitTestCaseEClass, JUNIT_TEST_CASE__FAILURE);
		createEReference(jUnitTestCaseEClass, JUNIT_TEST_CASE__ERROR_DATA);
		createEReference(jUnitTestCaseEClass, JUNIT_TEST_CASE__FAILURE_DATA);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);

		buildPropertyEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		configurationPropertyEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		buildConfigurationElementEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		buildResultContributionHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		buildResultContributionEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		buildResultContributionEClass.getESuperTypes().add(this.getBuildResultContributionHandle());
		compileContributionHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		compileContributionEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		compileContributionEClass.getESuperTypes().add(this.getCompileContributionHandle());
		buildEngineHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		buildEngineEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		buildEngineEClass.getESuperTypes().add(this.getBuildEngineHandle());
		buildDefinitionHandleFacadeEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandleFacade());
		buildResultHandleFacadeEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandleFacade());
		buildEngineHandleFacadeEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandleFacade());
		buildResultHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		buildResultEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		buildResultEClass.getESuperTypes().add(this.getBuildResultHandle());
		buildResultContributionsHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		buildResultContributionsEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		buildResultContributionsEClass.getESuperTypes().add(this.getBuildResultContributionsHandle());
		buildActivitiesHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		buildActivitiesEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		buildActivitiesEClass.getESuperTypes().add(this.getBuildActivitiesHandle());
		buildDefinitionFacadeEClass.getESuperTypes().add(this.getBuildDefinitionHandleFacade());
		buildEngineFacadeEClass.getESuperTypes().add(this.getBuildEngineHandleFacade());
		buildResultFacadeEClass.getESuperTypes().add(this.getBuildResultHandleFacade());
		compilePackageFacadeEClass.getESuperTypes().add(this.getCompilePackageHandleFacade());
		compilePackageHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		compilePackageEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		compilePackageEClass.getESuperTypes().add(this.getCompilePackageHandle());
		compileSourceEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		compileProblemEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		compileOutputFileEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		jUnitTestSuiteContributionHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		jUnitTestSuiteContributionEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		jUnitTestSuiteContributionEClass.getESuperTypes().add(this.getJUnitTestSuiteContributionHandle());
		jUnitTestClassHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		jUnitTestClassEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		jUnitTestClassEClass.getESuperTypes().add(this.getJUnitTestClassHandle());
		jUnitTestCaseEClass.getESuperTypes().add(theRepositoryPackage.getHelper());


		initEClass(buildPropertyEClass, BuildProperty.class, "BuildProperty", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getBuildProperty_Name(), ecorePackage.getEString(), "name", null, 0, 1, BuildProperty.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildProperty_Value(), ecorePackage.getEString(), "value", null, 0, 1, BuildProperty.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildProperty_Description(), ecorePackage.getEString(), "description", null, 0, 1, BuildProperty.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildProperty_Label(), ecorePackage.getEString(), "label", null, 0, 1, BuildProperty.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildProperty_Kind(), ecorePackage.getEString(), "kind", null, 0, 1, BuildProperty.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildProperty_Required(), ecorePackage.getEBoolean(), "required", null, 0, 1, BuildProperty.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildProperty_Hidden(), ecorePackage.getEBoolean(), "hidden", null, 0, 1, BuildProperty.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildProperty_GenericEditAllowed(), ecorePackage.getEBoolean(), "genericEditAllowed", null, 0, 1, BuildProperty.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildProperty_WellKnown(), ecorePackage.getEBoolean(), "wellKnown", null, 0, 1, BuildProperty.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildProperty_ScheduleOverride(), ecorePackage.getEBoolean(), "scheduleOverride", null, 0, 1, BuildProperty.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(configurationPropertyEClass, ConfigurationProperty.class, "ConfigurationProperty", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getConfigurationProperty_Name(), ecorePackage.getEString(), "name", null, 0, 1, ConfigurationProperty.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getConfigurationProperty_Value(), ecorePackage.getEString(), "value", null, 0, 1, ConfigurationProperty.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(buildConfigurationElementEClass, BuildConfigurationElement.class, "BuildConfigurationElement", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getBuildConfigurationElement_ElementId(), ecorePackage.getEString(), "elementId", null, 0, 1, BuildConfigurationElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildConfigurationElement_Name(), ecorePackage.getEString(), "name", null, 0, 1, BuildConfigurationElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildConfigurationElement_Description(), ecorePackage.getEString(), "description", null, 0, 1, BuildConfigurationElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildConfigurationElement_BuildPhase(), this.getBuildPhase(), "buildPhase", null, 0, 1, BuildConfigurationElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildConfigurationElement_VariableSubstitutionAllowed(), ecorePackage.getEBoolean(), "variableSubstitutionAllowed", null, 0, 1, BuildConfigurationElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildConfigurationElement_LicenseId(), ecorePackage.getEString(), "licenseId", null, 0, 1, BuildConfigurationElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getBuildConfigurationElement_ConfigurationProperties(), this.getConfigurationProperty(), null, "configurationProperties", null, 0, -1, BuildConfigurationElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEClass(buildResultContributionHandleEClass, BuildResultContributionHandle.class, "BuildResultContributionHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(buildResultContributionEClass, BuildResultContribution.class, "BuildResultContribution", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getBuildResultContribution_Label(), ecorePackage.getEString(), "label", null, 0, 1, BuildResultContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildResultContribution_ComponentName(), ecorePackage.getEString(), "componentName", null, 0, 1, BuildResultContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildResultContribution_Status(), this.getBuildStatus(), "status", null, 0, 1, BuildResultContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildResultContribution_ImpactsPrimaryResult(), ecorePackage.getEBoolean(), "impactsPrimaryResult", null, 0, 1, BuildResultContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildResultContribution_TimeTaken(), ecorePackage.getELong(), "timeTaken", null, 0, 1, BuildResultContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildResultContribution_ExtendedContributionTypeId(), ecorePackage.getEString(), "extendedContributionTypeId", null, 0, 1, BuildResultContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getBuildResultContribution_ExtendedContribution(), theRepositoryPackage.getItemHandleFacade(), null, "extendedContribution", null, 0, 1, BuildResultContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getBuildResultContribution_ExtendedContributionData(), theRepositoryPackage.getContentFacade(), null, "extendedContributionData", null, 0, 1, BuildResultContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getBuildResultContribution_ExtendedContributionProperties(), this.getBuildProperty(), null, "extendedContributionProperties", null, 0, -1, BuildResultContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEClass(compileContributionHandleEClass, CompileContributionHandle.class, "CompileContributionHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(compileContributionEClass, CompileContribution.class, "CompileContribution", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(getCompileContribution_BuildResult(), theRepositoryPackage.getItemHandleFacade(), null, "buildResult", null, 0, 1, CompileContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getCompileContribution_ClassCount(), ecorePackage.getEInt(), "classCount", null, 0, 1, CompileContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getCompileContribution_ErrorCount(), ecorePackage.getEInt(), "errorCount", null, 0, 1, CompileContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getCompileContribution_WarningCount(), ecorePackage.getEInt(), "warningCount", null, 0, 1, CompileContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getCompileContribution_Errors(), theRepositoryPackage.getContentFacade(), null, "errors", null, 0, 1, CompileContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getCompileContribution_Warnings(), theRepositoryPackage.getContentFacade(), null, "warnings", null, 0, 1, CompileContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getCompileContribution_CompilePackages(), ecorePackage.getEObject(), null, "compilePackages", null, 0, -1, CompileContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEClass(buildEngineHandleEClass, BuildEngineHandle.class, "BuildEngineHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(buildEngineEClass, BuildEngine.class, "BuildEngine", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getBuildEngine_Id(), ecorePackage.getEString(), "id", null, 0, 1, BuildEngine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildEngine_Description(), ecorePackage.getEString(), "description", null, 0, 1, BuildEngine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getBuildEngine_ProcessArea(), theRepositoryPackage.getItemHandleFacade(), null, "processArea", null, 0, 1, BuildEngine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildEngine_Active(), ecorePackage.getEBoolean(), "active", null, 0, 1, BuildEngine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildEngine_RequestProcessingEnabled(), ecorePackage.getEBoolean(), "requestProcessingEnabled", null, 0, 1, BuildEngine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildEngine_MonitoringThreshold(), ecorePackage.getEInt(), "monitoringThreshold", null, 0, 1, BuildEngine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getBuildEngine_SupportedBuildDefinitions(), theRepositoryPackage.getItemHandleFacade(), null, "supportedBuildDefinitions", null, 0, -1, BuildEngine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getBuildEngine_Properties(), this.getBuildProperty(), null, "properties", null, 0, -1, BuildEngine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getBuildEngine_ConfigurationElements(), this.getBuildConfigurationElement(), null, "configurationElements", null, 0, -1, BuildEngine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getBuildEngine_BuildEngineActivity(), theRepositoryPackage.getItemHandleFacade(), null, "buildEngineActivity", null, 0, 1, BuildEngine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEDataType(buildStatusEDataType, BuildStatus.class, "BuildStatus", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEDataType(buildPhaseEDataType, BuildPhase.class, "BuildPhase", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(buildDefinitionHandleFacadeEClass, IBuildDefinitionHandle.class, "BuildDefinitionHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(buildResultHandleFacadeEClass, IBuildResultHandle.class, "BuildResultHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(buildEngineHandleFacadeEClass, IBuildEngineHandle.class, "BuildEngineHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(buildResultHandleEClass, BuildResultHandle.class, "BuildResultHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(buildResultEClass, BuildResult.class, "BuildResult", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getBuildResult_Label(), ecorePackage.getEString(), "label", null, 0, 1, BuildResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getBuildResult_BuildDefinition(), theRepositoryPackage.getItemHandleFacade(), null, "buildDefinition", null, 0, 1, BuildResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildResult_BuildState(), ecorePackage.getEString(), "buildState", "NOT_STARTED", 0, 1, BuildResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEAttribute(getBuildResult_BuildStatus(), ecorePackage.getEString(), "buildStatus", "OK", 0, 1, BuildResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEAttribute(getBuildResult_BuildStartTime(), ecorePackage.getELong(), "buildStartTime", null, 0, 1, BuildResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildResult_BuildTimeTaken(), ecorePackage.getELong(), "buildTimeTaken", null, 0, 1, BuildResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getBuildResult_BuildRequests(), theRepositoryPackage.getItemHandleFacade(), null, "buildRequests", null, 0, -1, BuildResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildResult_PersonalBuild(), ecorePackage.getEBoolean(), "personalBuild", null, 0, 1, BuildResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildResult_Tags(), ecorePackage.getEString(), "tags", "", 0, 1, BuildResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEAttribute(getBuildResult_DeleteAllowed(), ecorePackage.getEBoolean(), "deleteAllowed", "true", 0, 1, BuildResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEAttribute(getBuildResult_IgnoreWarnings(), ecorePackage.getEBoolean(), "ignoreWarnings", null, 0, 1, BuildResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getBuildResult_BuildActivities(), theRepositoryPackage.getItemHandleFacade(), null, "buildActivities", null, 0, 1, BuildResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getBuildResult_BuildResultContributions(), theRepositoryPackage.getItemHandleFacade(), null, "buildResultContributions", null, 0, 1, BuildResult.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEClass(buildResultContributionsHandleEClass, BuildResultContributionsHandle.class, "BuildResultContributionsHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(buildResultContributionsEClass, BuildResultContributions.class, "BuildResultContributions", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(getBuildResultContributions_BuildResult(), theRepositoryPackage.getItemHandleFacade(), null, "buildResult", null, 0, 1, BuildResultContributions.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getBuildResultContributions_Contributions(), this.getBuildResultContribution(), null, "contributions", null, 0, -1, BuildResultContributions.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getBuildResultContributions_Deleted(), ecorePackage.getEBoolean(), "deleted", "false", 0, 1, BuildResultContributions.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEClass(buildActivitiesHandleEClass, BuildActivitiesHandle.class, "BuildActivitiesHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(buildActivitiesEClass, BuildActivities.class, "BuildActivities", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(getBuildActivities_BuildResult(), theRepositoryPackage.getItemHandleFacade(), null, "buildResult", null, 0, 1, BuildActivities.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getBuildActivities_Activities(), ecorePackage.getEObject(), null, "activities", null, 0, -1, BuildActivities.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(buildDefinitionFacadeEClass, IBuildDefinition.class, "BuildDefinitionFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(buildEngineFacadeEClass, IBuildEngine.class, "BuildEngineFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(buildRequestFacadeEClass, IBuildRequest.class, "BuildRequestFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(buildResultFacadeEClass, IBuildResult.class, "BuildResultFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(buildAverageDataFacadeEClass, IBuildAverageData.class, "BuildAverageDataFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(buildActivityFacadeEClass, IBuildActivity.class, "BuildActivityFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(buildResultContributionFacadeEClass, IBuildResultContribution.class, "BuildResultContributionFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(compileContributionHandleFacadeEClass, ICompileContributionHandle.class, "CompileContributionHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(compilePackageHandleFacadeEClass, ICompilePackageHandle.class, "CompilePackageHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(compilePackageFacadeEClass, ICompilePackage.class, "CompilePackageFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(compileSourceFacadeEClass, ICompileSource.class, "CompileSourceFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(compilePackageHandleEClass, CompilePackageHandle.class, "CompilePackageHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(compilePackageEClass, CompilePackage.class, "CompilePackage", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference((EReference) compilePackageEClass.getEStructuralFeatures().get(0), theRepositoryPackage.getItemHandleFacade(), null, "buildResult", null, 0, 1, CompilePackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) compilePackageEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "packageName", null, 0, 1, CompilePackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) compilePackageEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "packageType", null, 0, 1, CompilePackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) compilePackageEClass.getEStructuralFeatures().get(3), ecorePackage.getEInt(), "classCount", null, 0, 1, CompilePackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) compilePackageEClass.getEStructuralFeatures().get(4), ecorePackage.getEInt(), "errorCount", null, 0, 1, CompilePackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) compilePackageEClass.getEStructuralFeatures().get(5), ecorePackage.getEInt(), "warningCount", null, 0, 1, CompilePackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference((EReference) compilePackageEClass.getEStructuralFeatures().get(6), this.getCompilePackage(), null, "subCompilePackages", null, 0, -1, CompilePackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference((EReference) compilePackageEClass.getEStructuralFeatures().get(7), this.getCompileSource(), null, "compileSources", null, 0, -1, CompilePackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(compileSourceEClass, CompileSource.class, "CompileSource", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute((EAttribute) compileSourceEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "sourceName", null, 0, 1, CompileSource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) compileSourceEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "sourcePath", null, 0, 1, CompileSource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) compileSourceEClass.getEStructuralFeatures().get(2), ecorePackage.getEInt(), "errorCount", null, 0, 1, CompileSource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) compileSourceEClass.getEStructuralFeatures().get(3), ecorePackage.getEInt(), "warningCount", null, 0, 1, CompileSource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference((EReference) compileSourceEClass.getEStructuralFeatures().get(4), this.getCompileProblem(), null, "errors", null, 0, -1, CompileSource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference((EReference) compileSourceEClass.getEStructuralFeatures().get(5), this.getCompileProblem(), null, "warnings", null, 0, -1, CompileSource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference((EReference) compileSourceEClass.getEStructuralFeatures().get(6), this.getCompileOutputFile(), null, "compileOutputFiles", null, 0, -1, CompileSource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(compileProblemEClass, CompileProblem.class, "CompileProblem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute((EAttribute) compileProblemEClass.getEStructuralFeatures().get(0), this.getCompileProblemType(), "problemType", null, 0, 1, CompileProblem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) compileProblemEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "messageText", null, 0, 1, CompileProblem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) compileProblemEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "sourceText", null, 0, 1, CompileProblem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) compileProblemEClass.getEStructuralFeatures().get(3), ecorePackage.getEInt(), "lineNumber", null, 0, 1, CompileProblem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) compileProblemEClass.getEStructuralFeatures().get(4), ecorePackage.getEInt(), "sourceStart", null, 0, 1, CompileProblem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) compileProblemEClass.getEStructuralFeatures().get(5), ecorePackage.getEInt(), "sourceEnd", null, 0, 1, CompileProblem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(compileOutputFileEClass, CompileOutputFile.class, "CompileOutputFile", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute((EAttribute) compileOutputFileEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "outputFilePath", null, 0, 1, CompileOutputFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEDataType(compileProblemTypeEDataType, CompileProblemType.class, "CompileProblemType", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jUnitTestSuiteContributionHandleEClass, JUnitTestSuiteContributionHandle.class, "JUnitTestSuiteContributionHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jUnitTestSuiteContributionEClass, JUnitTestSuiteContribution.class, "JUnitTestSuiteContribution", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference((EReference) jUnitTestSuiteContributionEClass.getEStructuralFeatures().get(0), theRepositoryPackage.getItemHandleFacade(), null, "buildResult", null, 0, 1, JUnitTestSuiteContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) jUnitTestSuiteContributionEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "testSuiteClassName", null, 0, 1, JUnitTestSuiteContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) jUnitTestSuiteContributionEClass.getEStructuralFeatures().get(2), ecorePackage.getEInt(), "testCount", null, 0, 1, JUnitTestSuiteContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) jUnitTestSuiteContributionEClass.getEStructuralFeatures().get(3), ecorePackage.getEInt(), "errorCount", null, 0, 1, JUnitTestSuiteContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) jUnitTestSuiteContributionEClass.getEStructuralFeatures().get(4), ecorePackage.getEInt(), "failureCount", null, 0, 1, JUnitTestSuiteContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference((EReference) jUnitTestSuiteContributionEClass.getEStructuralFeatures().get(5), theRepositoryPackage.getContentFacade(), null, "errorData", null, 0, 1, JUnitTestSuiteContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference((EReference) jUnitTestSuiteContributionEClass.getEStructuralFeatures().get(6), theRepositoryPackage.getItemHandleFacade(), null, "testClasses", null, 0, -1, JUnitTestSuiteContribution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(jUnitTestClassHandleEClass, JUnitTestClassHandle.class, "JUnitTestClassHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(jUnitTestClassEClass, JUnitTestClass.class, "JUnitTestClass", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference((EReference) jUnitTestClassEClass.getEStructuralFeatures().get(0), theRepositoryPackage.getItemHandleFacade(), null, "buildResult", null, 0, 1, JUnitTestClass.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) jUnitTestClassEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "className", null, 0, 1, JUnitTestClass.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) jUnitTestClassEClass.getEStructuralFeatures().get(2), ecorePackage.getEInt(), "ordinal", null, 0, 1, JUnitTestClass.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) jUnitTestClassEClass.getEStructuralFeatures().get(3), ecorePackage.getELong(), "timeTaken", null, 0, 1, JUnitTestClass.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) jUnitTestClassEClass.getEStructuralFeatures().get(4), ecorePackage.getEInt(), "testCount", null, 0, 1, JUnitTestClass.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) jUnitTestClassEClass.getEStructuralFeatures().get(5), ecorePackage.getEInt(), "errorCount", null, 0, 1, JUnitTestClass.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) jUnitTestClassEClass.getEStructuralFeatures().get(6), ecorePackage.getEInt(), "failureCount", null, 0, 1, JUnitTestClass.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference((EReference) jUnitTestClassEClass.getEStructuralFeatures().get(7), this.getJUnitTestCase(), null, "testCases", null, 0, -1, JUnitTestClass.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(jUnitTestCaseEClass, JUnitTestCase.class, "JUnitTestCase", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute((EAttribute) jUnitTestCaseEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "name", null, 0, 1, JUnitTestCase.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) jUnitTestCaseEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "className", null, 0, 1, JUnitTestCase.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) jUnitTestCaseEClass.getEStructuralFeatures().get(2), ecorePackage.getEInt(), "ordinal", null, 0, 1, JUnitTestCase.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) jUnitTestCaseEClass.getEStructuralFeatures().get(3), ecorePackage.getELong(), "timeTaken", null, 0, 1, JUnitTestCase.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) jUnitTestCaseEClass.getEStructuralFeatures().get(4), ecorePackage.getEBoolean(), "error", null, 0, 1, JUnitTestCase.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute((EAttribute) jUnitTestCaseEClass.getEStructuralFeatures().get(5), ecorePackage.getEBoolean(), "failure", null, 0, 1, JUnitTestCase.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference((EReference) jUnitTestCaseEClass.getEStructuralFeatures().get(6), theRepositoryPackage.getContentFacade(), null, "errorData", null, 0, 1, JUnitTestCase.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference((EReference) jUnitTestCaseEClass.getEStructuralFeatures().get(7), theRepositoryPackage.getContentFacade(), null, "failureData", null, 0, 1, JUnitTestCase.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		createResource(eNS_URI);
	}
}
