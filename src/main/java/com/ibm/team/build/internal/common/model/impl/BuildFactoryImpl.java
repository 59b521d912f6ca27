package com.ibm.team.build.internal.common.model.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.CompileProblemType;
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
import com.ibm.team.build.internal.common.model.JUnitTestCase;
import com.ibm.team.build.internal.common.model.JUnitTestClass;
import com.ibm.team.build.internal.common.model.JUnitTestClassHandle;
import com.ibm.team.build.internal.common.model.JUnitTestSuiteContribution;
import com.ibm.team.build.internal.common.model.JUnitTestSuiteContributionHandle;
import com.ibm.team.build.internal.common.model.ConfigurationProperty;

/**
 * Creates the objects of the build metamodel, for each class of the package, and reads and writes
 * the status and phase data types by their names.
 */
public class BuildFactoryImpl extends EFactoryImpl implements BuildFactory {
	/**
	 * @return the factory registered for the package, or a new one
	 */
	public static BuildFactory init() {
		try {
			BuildFactory theBuildFactory = (BuildFactory) EPackage.Registry.INSTANCE.getEFactory(BuildPackage.eNS_URI);
			if (theBuildFactory != null) {
				return theBuildFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new BuildFactoryImpl();
	}

	public BuildFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		case BuildPackage.BUILD_PROPERTY:
			return createBuildProperty();
		case BuildPackage.CONFIGURATION_PROPERTY:
			return createConfigurationProperty();
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT:
			return createBuildConfigurationElement();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION_HANDLE:
			return createBuildResultContributionHandle();
		case BuildPackage.BUILD_RESULT_CONTRIBUTION:
			return createBuildResultContribution();
		case BuildPackage.COMPILE_CONTRIBUTION_HANDLE:
			return createCompileContributionHandle();
		case BuildPackage.COMPILE_CONTRIBUTION:
			return createCompileContribution();
		case BuildPackage.BUILD_ENGINE_HANDLE:
			return createBuildEngineHandle();
		case BuildPackage.BUILD_ENGINE:
			return createBuildEngine();
		case BuildPackage.BUILD_RESULT_HANDLE:
			return createBuildResultHandle();
		case BuildPackage.BUILD_RESULT:
			return createBuildResult();
		case BuildPackage.BUILD_RESULT_CONTRIBUTIONS_HANDLE:
			return createBuildResultContributionsHandle();
		case BuildPackage.BUILD_RESULT_CONTRIBUTIONS:
			return createBuildResultContributions();
		case BuildPackage.BUILD_ACTIVITIES_HANDLE:
			return createBuildActivitiesHandle();
		case BuildPackage.BUILD_ACTIVITIES:
			return createBuildActivities();
		case BuildPackage.COMPILE_PACKAGE_HANDLE:
			return createCompilePackageHandle();
		case BuildPackage.COMPILE_PACKAGE:
			return createCompilePackage();
		case BuildPackage.COMPILE_SOURCE:
			return createCompileSource();
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION_HANDLE:
			return createJUnitTestSuiteContributionHandle();
		case BuildPackage.JUNIT_TEST_SUITE_CONTRIBUTION:
			return createJUnitTestSuiteContribution();
		case BuildPackage.JUNIT_TEST_CLASS_HANDLE:
			return createJUnitTestClassHandle();
		case BuildPackage.JUNIT_TEST_CLASS:
			return createJUnitTestClass();
		case BuildPackage.JUNIT_TEST_CASE:
			return createJUnitTestCase();
		case BuildPackage.COMPILE_PROBLEM:
			return createCompileProblem();
		case BuildPackage.COMPILE_OUTPUT_FILE:
			return createCompileOutputFile();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		if (initialValue == null)
			return null;
		switch (eDataType.getClassifierID()) {
		case BuildPackage.BUILD_STATUS:
			return BuildStatus.valueOf(initialValue);
		case BuildPackage.BUILD_PHASE:
			return BuildPhase.valueOf(initialValue);
		case BuildPackage.COMPILE_PROBLEM_TYPE:
			return CompileProblemType.valueOf(initialValue);
		default:
			return super.createFromString(eDataType, initialValue);
		}
	}

	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
		case BuildPackage.BUILD_STATUS:
		case BuildPackage.BUILD_PHASE:
		case BuildPackage.COMPILE_PROBLEM_TYPE:
			return instanceValue == null ? null : ((Enum<?>) instanceValue).name();
		default:
			return super.convertToString(eDataType, instanceValue);
		}
	}

	public BuildProperty createBuildProperty() {
		return new BuildPropertyImpl();
	}

	public ConfigurationProperty createConfigurationProperty() {
		return new ConfigurationPropertyImpl();
	}

	public BuildConfigurationElement createBuildConfigurationElement() {
		return new BuildConfigurationElementImpl();
	}

	public BuildResultContributionHandle createBuildResultContributionHandle() {
		return new BuildResultContributionHandleImpl();
	}

	public BuildResultContribution createBuildResultContribution() {
		return new BuildResultContributionImpl();
	}

	public CompileContributionHandle createCompileContributionHandle() {
		return new CompileContributionHandleImpl();
	}

	public CompileContribution createCompileContribution() {
		return new CompileContributionImpl();
	}

	public BuildEngineHandle createBuildEngineHandle() {
		return new BuildEngineHandleImpl();
	}

	public BuildEngine createBuildEngine() {
		return new BuildEngineImpl();
	}

	public BuildResultHandle createBuildResultHandle() {
		return new BuildResultHandleImpl();
	}

	public BuildResult createBuildResult() {
		return new BuildResultImpl();
	}

	public BuildResultContributionsHandle createBuildResultContributionsHandle() {
		return new BuildResultContributionsHandleImpl();
	}

	public BuildResultContributions createBuildResultContributions() {
		return new BuildResultContributionsImpl();
	}

	public BuildActivitiesHandle createBuildActivitiesHandle() {
		return new BuildActivitiesHandleImpl();
	}

	public BuildActivities createBuildActivities() {
		return new BuildActivitiesImpl();
	}

	public CompilePackageHandle createCompilePackageHandle() {
		return new CompilePackageHandleImpl();
	}

	public CompilePackage createCompilePackage() {
		return new CompilePackageImpl();
	}

	public CompileSource createCompileSource() {
		return new CompileSourceImpl();
	}

	public JUnitTestSuiteContributionHandle createJUnitTestSuiteContributionHandle() {
		return new JUnitTestSuiteContributionHandleImpl();
	}

	public JUnitTestSuiteContribution createJUnitTestSuiteContribution() {
		return new JUnitTestSuiteContributionImpl();
	}

	public JUnitTestClassHandle createJUnitTestClassHandle() {
		return new JUnitTestClassHandleImpl();
	}

	public JUnitTestClass createJUnitTestClass() {
		return new JUnitTestClassImpl();
	}

	public JUnitTestCase createJUnitTestCase() {
		return new JUnitTestCaseImpl();
	}

	public CompileProblem createCompileProblem() {
		return new CompileProblemImpl();
	}

	public CompileOutputFile createCompileOutputFile() {
		return new CompileOutputFileImpl();
	}
}
