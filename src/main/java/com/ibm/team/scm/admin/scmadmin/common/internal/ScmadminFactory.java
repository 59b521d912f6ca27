package com.ibm.team.scm.admin.scmadmin.common.internal;

import com.ibm.team.scm.admin.scmadmin.common.internal.impl.ScmadminFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage
 */
public interface ScmadminFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 */
	ScmadminFactory eINSTANCE = ScmadminFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Repo Footprint Report</em>'.
	 */
	RepoFootprintReport createRepoFootprintReport();

	/**
	 * Returns a new object of class '<em>Item Type Footprint Report</em>'.
	 */
	ItemTypeFootprintReport createItemTypeFootprintReport();

	/**
	 * Returns a new object of class '<em>Thread Stack Trace Report</em>'.
	 */
	ThreadStackTraceReport createThreadStackTraceReport();

	/**
	 * Returns a new object of class '<em>Repo Stack Trace Element</em>'.
	 */
	RepoStackTraceElement createRepoStackTraceElement();

	/**
	 * Returns a new object of class '<em>Component Entry Footprint Report</em>'.
	 */
	ComponentEntryFootprintReport createComponentEntryFootprintReport();

	/**
	 * Returns a new object of class '<em>Stream Footprint Report</em>'.
	 */
	StreamFootprintReport createStreamFootprintReport();

	/**
	 * Returns a new object of class '<em>Stream Footprint Parameter</em>'.
	 */
	StreamFootprintParameter createStreamFootprintParameter();

	/**
	 * Returns a new object of class '<em>Configuration Report</em>'.
	 */
	ConfigurationReport createConfigurationReport();

	/**
	 * Returns a new object of class '<em>Scm Sanity Report</em>'.
	 */
	ScmSanityReport createScmSanityReport();

	/**
	 * Returns a new object of class '<em>Corrupt Configuration Report</em>'.
	 */
	CorruptConfigurationReport createCorruptConfigurationReport();

	/**
	 * Returns the package supported by this factory.
	 */
	ScmadminPackage getScmadminPackage();

}
