package com.ibm.team.build.internal.common.model;

import org.eclipse.emf.ecore.EFactory;

import com.ibm.team.build.internal.common.model.impl.BuildFactoryImpl;

/**
 * Creates the objects of the build metamodel.
 */
public interface BuildFactory extends EFactory {
	BuildFactory eINSTANCE = BuildFactoryImpl.init();

	BuildProperty createBuildProperty();

	ConfigurationProperty createConfigurationProperty();

	BuildConfigurationElement createBuildConfigurationElement();

	BuildResultContributionHandle createBuildResultContributionHandle();

	BuildResultContribution createBuildResultContribution();

	CompileContributionHandle createCompileContributionHandle();

	CompileContribution createCompileContribution();

	BuildEngineHandle createBuildEngineHandle();

	BuildEngine createBuildEngine();

	BuildResultHandle createBuildResultHandle();

	BuildResult createBuildResult();

	BuildResultContributionsHandle createBuildResultContributionsHandle();

	BuildResultContributions createBuildResultContributions();

	BuildActivitiesHandle createBuildActivitiesHandle();

	BuildActivities createBuildActivities();

	CompilePackageHandle createCompilePackageHandle();

	CompilePackage createCompilePackage();

	CompileSource createCompileSource();

	CompileProblem createCompileProblem();

	CompileOutputFile createCompileOutputFile();

	JUnitTestSuiteContributionHandle createJUnitTestSuiteContributionHandle();

	JUnitTestSuiteContribution createJUnitTestSuiteContribution();

	JUnitTestClassHandle createJUnitTestClassHandle();

	JUnitTestClass createJUnitTestClass();

	JUnitTestCase createJUnitTestCase();
}
