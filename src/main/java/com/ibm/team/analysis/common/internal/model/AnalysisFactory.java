package com.ibm.team.analysis.common.internal.model;

import com.ibm.team.analysis.common.internal.model.impl.AnalysisFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The factory for the analysis model.
 */
public interface AnalysisFactory extends EFactory{
	/**
	 * The singleton instance of the factory.
	 */
	AnalysisFactory eINSTANCE = AnalysisFactoryImpl.init();

	/**
	 * Create an instance of AnalysisContribution
	 */
	AnalysisContribution createAnalysisContribution();

	/**
	 * Create an instance of AnalysisContributionHandle
	 */
	AnalysisContributionHandle createAnalysisContributionHandle();

	/**
	 * @return the package
	 */
AnalysisPackage getAnalysisPackage();
}
