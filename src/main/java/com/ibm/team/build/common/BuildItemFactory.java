package com.ibm.team.build.common;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompileOutputFile;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.common.model.IJUnitTestCase;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.internal.common.model.BuildFactory;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.repository.common.model.Item;

/**
 * Creates new build items and the helpers they hold, on the build metamodel's factory. An item made
 * here is new: it has an item id of its own and no state in the repository until it is saved.
 */
public final class BuildItemFactory {
	private BuildItemFactory() {
	}

	public static IBuildResultContribution createBuildResultContribution() {
		return newItem(BuildFactory.eINSTANCE.createBuildResultContribution());
	}

	public static ICompileContribution createCompileContribution() {
		return newItem(BuildFactory.eINSTANCE.createCompileContribution());
	}

	public static ICompilePackage createCompilePackage() {
		return newItem(BuildFactory.eINSTANCE.createCompilePackage());
	}

	public static ICompileSource createCompileSource() {
		return BuildFactory.eINSTANCE.createCompileSource();
	}

	public static ICompileProblem createCompileProblem() {
		return BuildFactory.eINSTANCE.createCompileProblem();
	}

	public static ICompileOutputFile createCompileOutputFile() {
		return BuildFactory.eINSTANCE.createCompileOutputFile();
	}

	public static IJUnitTestSuiteContribution createJUnitTestSuiteContribution() {
		return newItem(BuildFactory.eINSTANCE.createJUnitTestSuiteContribution());
	}

	public static IJUnitTestClass createJUnitTestClass() {
		return newItem(BuildFactory.eINSTANCE.createJUnitTestClass());
	}

	public static IJUnitTestCase createJUnitTestCase() {
		return BuildFactory.eINSTANCE.createJUnitTestCase();
	}

	public static IBuildEngine createBuildEngine() {
		return newItem(BuildFactory.eINSTANCE.createBuildEngine());
	}

	public static IBuildProperty createBuildProperty() {
		return BuildFactory.eINSTANCE.createBuildProperty();
	}

	public static IBuildProperty createBuildProperty(String name, String value) {
		IBuildProperty property = createBuildProperty();
		property.setName(name);
		property.setValue(value);
		return property;
	}

	/**
	 * @return new parameters for a build request, to be filled in by the caller
	 */
	public static IBuildRequestParams createBuildRequestParams() {
		return new BuildRequestParams();
	}

	/**
	 * Initializes the build metamodel's package, so that it is registered before any build item is
	 * read or queried. Ant tasks call this once when their class loads; later calls do nothing more.
	 */
	public static void initializeBuildPackage() {
		BuildPackage.eINSTANCE.eClass();
	}

	private static <T extends Item> T newItem(T item) {
		item.initNew();
		return item;
	}
}
