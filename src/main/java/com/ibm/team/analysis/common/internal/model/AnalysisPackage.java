package com.ibm.team.analysis.common.internal.model;

import com.ibm.team.analysis.common.internal.model.impl.AnalysisPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The package for the analysis model.
 */
public interface AnalysisPackage extends EPackage {
	/**
	 * The package name.
	 */
	String eNAME = "analysis";

	/**
	 * The package namespace URI.
	 */
	String eNS_URI = "com.ibm.team.analysis";

	/**
	 * The package namespace name.
	 */
	String eNS_PREFIX = "analysis";

	/**
	 * The singleton instance of the package.
	 */
	AnalysisPackage eINSTANCE = AnalysisPackageImpl.init();

	/**
	 * The meta object id for the {@link com.ibm.team.analysis.common.internal.model.impl.AnalysisContributionImpl <em>Analysis Contribution</em>} class.
	 * @see com.ibm.team.analysis.common.internal.model.impl.AnalysisContributionImpl
	 * @see com.ibm.team.analysis.common.internal.model.impl.AnalysisPackageImpl#getAnalysisContribution()
	 */
	int ANALYSIS_CONTRIBUTION = 0;

	/**
	 * The feature id for the 'State Id' feature.
	 */
	int ANALYSIS_CONTRIBUTION__STATE_ID = 0;

	/**
	 * The feature id for the 'Item Id' feature.
	 */
	int ANALYSIS_CONTRIBUTION__ITEM_ID = 1;

	/**
	 * The feature id for the 'Origin' feature.
	 */
	int ANALYSIS_CONTRIBUTION__ORIGIN = 2;

	/**
	 * The feature id for the 'Immutable' feature.
	 */
	int ANALYSIS_CONTRIBUTION__IMMUTABLE = 3;

	/**
	 * The feature id for the 'Modified' feature.
	 */
	int ANALYSIS_CONTRIBUTION__MODIFIED = 4;

	/**
	 * The feature id for the 'Modified By' feature.
	 */
	int ANALYSIS_CONTRIBUTION__MODIFIED_BY = 5;

	/**
	 * The feature id for the 'Working Copy' feature.
	 */
	int ANALYSIS_CONTRIBUTION__WORKING_COPY = 6;

	/**
	 * The feature id for the 'Merge Predecessor' feature.
	 */
	int ANALYSIS_CONTRIBUTION__MERGE_PREDECESSOR = 15;

	/**
	 * The feature id for the 'Working Copy Predecessor' feature.
	 */
	int ANALYSIS_CONTRIBUTION__WORKING_COPY_PREDECESSOR = 16;

	/**
	 * The feature id for the 'Working Copy Merge Predecessor' feature.
	 */
	int ANALYSIS_CONTRIBUTION__WORKING_COPY_MERGE_PREDECESSOR = 17;

	/**
	 * The feature id for the 'Predecessor' feature.
	 */
	int ANALYSIS_CONTRIBUTION__PREDECESSOR = 18;

	/**
	 * The metaobject id for the '{@link com.ibm.team.analysis.common.IAnalysisContribution#getEngineLabel() Engine Label}' attribute feature.
	 * @see com.ibm.team.analysis.common.IAnalysisContribution#getEngineLabel()
	 */
	int ANALYSIS_CONTRIBUTION__ENGINE_LABEL = 19;
	
	/**
	 * The metaobject id for the '{@link com.ibm.team.analysis.common.IAnalysisContribution#getEngineInformation() Engine Information}' attribute feature.
	 * @see com.ibm.team.analysis.common.IAnalysisContribution#getEngineInformation()
	 */
	int ANALYSIS_CONTRIBUTION__ENGINE_INFORMATION = 20;
	
	/**
	 * The metaobject id for the '{@link com.ibm.team.analysis.common.IAnalysisContribution#getScope() Scope}' attribute feature.
	 * @see com.ibm.team.analysis.common.IAnalysisContribution#getScope()
	 */
	int ANALYSIS_CONTRIBUTION__SCOPE = 21;
	
	/**
	 * The metaobject id for the '{@link com.ibm.team.analysis.common.IAnalysisContribution#getTimeTaken() Time Taken}' attribute feature.
	 * @see com.ibm.team.analysis.common.IAnalysisContribution#getTimeTaken()
	 */
	int ANALYSIS_CONTRIBUTION__TIME_TAKEN = 22;
	
	/**
	 * The metaobject id for the '{@link com.ibm.team.analysis.common.IAnalysisContribution#getErrorCount() Error Count}' attribute feature.
	 * @see com.ibm.team.analysis.common.IAnalysisContribution#getErrorCount()
	 */
	int ANALYSIS_CONTRIBUTION__ERROR_COUNT = 23;
	
	/**
	 * The metaobject id for the '{@link com.ibm.team.analysis.common.IAnalysisContribution#getWarningCount() Warning Count}' attribute feature.
	 * @see com.ibm.team.analysis.common.IAnalysisContribution#getWarningCount()
	 */
	int ANALYSIS_CONTRIBUTION__WARNING_COUNT = 24;
	
	/**
	 * The metaobject id for the '{@link com.ibm.team.analysis.common.IAnalysisContribution#getInfoCount() Info Count}' attribute feature.
	 * @see com.ibm.team.analysis.common.IAnalysisContribution#getInfoCount()
	 */
	int ANALYSIS_CONTRIBUTION__INFO_COUNT = 25;

	/**
	 * The metaobject id for the '{@link com.ibm.team.analysis.common.IAnalysisContribution#getActiveRuleCount() Active Rule Count}' attribute feature.
	 * @see com.ibm.team.analysis.common.IAnalysisContribution#getActiveRuleCount()
	 */
	int ANALYSIS_CONTRIBUTION__ACTIVE_RULE_COUNT = 26;

	/**
	 * The metaobject id for the '{@link com.ibm.team.analysis.common.IAnalysisContribution#getReportContent() Report Content}' reference feature.
	 * @see com.ibm.team.analysis.common.IAnalysisContribution#getReportContent()
	 */
	int ANALYSIS_CONTRIBUTION__REPORT_CONTENT = 27;

	/**
	 * The number of structural features of the 'Analysis Contribution' class.
	 */
	int ANALYSIS_CONTRIBUTION_FEATURE_COUNT = 28;
	
	/**
	 * The meta object id for the {@link com.ibm.team.analysis.common.internal.model.impl.AnalysisContributionHandleImpl <em>Analysis Contribution Handle</em>} class.
	 * @see com.ibm.team.analysis.common.internal.model.impl.AnalysisContributionHandleImpl
	 * @see com.ibm.team.analysis.common.internal.model.impl.AnalysisPackageImpl#getAnalysisContributionHandle()
	 */
	int ANALYSIS_CONTRIBUTION_HANDLE = 1;

	/**
	 * The feature id for the 'State Id' feature of the handle.
	 */
	int ANALYSIS_CONTRIBUTION_HANDLE__STATE_ID = ANALYSIS_CONTRIBUTION__STATE_ID;

	/**
	 * The feature id for the 'Item Id' feature of the handle.
	 */
	int ANALYSIS_CONTRIBUTION_HANDLE__ITEM_ID = ANALYSIS_CONTRIBUTION__ITEM_ID;

	/**
	 * The feature id for the 'Origin' feature of the handle.
	 */
	int ANALYSIS_CONTRIBUTION_HANDLE__ORIGIN = ANALYSIS_CONTRIBUTION__ORIGIN;

	/**
	 * The feature id for the 'Immutable' feature of the handle.
	 */
	int ANALYSIS_CONTRIBUTION_HANDLE__IMMUTABLE = ANALYSIS_CONTRIBUTION__IMMUTABLE;

	/**
	 * The number of structural features of the 'Analysis Contribution Handle' class.
	 */
	int ANALYSIS_CONTRIBUTION_HANDLE_FEATURE_COUNT = 4;


	/**
	 * Returns the meta object for class '{@link com.ibm.team.analysis.common.internal.model.AnalysisContribution <em>Analysis Contribution</em>}'.
	 * @return the meta object for class '<em>Analysis Contribution</em>'.
	 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution
	 */
	EClass getAnalysisContribution();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.analysis.common.internal.model.AnalysisContribution#getReportContent() Report Content}'.
	 * @return the meta object for the reference '<em>Report Content</em>'.
	 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getReportContent()
	 * @see #getAnalysisContribution()
	 */
	EReference getAnalysisContribution_ReportContent();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.analysis.common.internal.model.AnalysisContribution#getEngineLabel() Engine Label}'.
	 * @return the meta object for the attribute '<em>Engine Label</em>'.
	 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getEngineLabel()
	 * @see #getAnalysisContribution()
	 */
	EAttribute getAnalysisContribution_EngineLabel();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.analysis.common.internal.model.AnalysisContribution#getEngineInformation() Engine Information}'.
	 * @return the meta object for the attribute '<em>Engine Information</em>'.
	 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getEngineInformation()
	 * @see #getAnalysisContribution()
	 */
	EAttribute getAnalysisContribution_EngineInformation();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.analysis.common.internal.model.AnalysisContribution#getScope() Scope}'.
	 * @return the meta object for the attribute '<em>Scope</em>'.
	 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getScope()
	 * @see #getAnalysisContribution()
	 */
	EAttribute getAnalysisContribution_Scope();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.analysis.common.internal.model.AnalysisContribution#getTimeTaken() Time Taken}'.
	 * @return the meta object for the attribute '<em>Time Taken</em>'.
	 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getTimeTaken()
	 * @see #getAnalysisContribution()
	 */
	EAttribute getAnalysisContribution_TimeTaken();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.analysis.common.internal.model.AnalysisContribution#getErrorCount() Error Count}'.
	 * @return the meta object for the attribute '<em>Error Count</em>'.
	 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getErrorCount()
	 * @see #getAnalysisContribution()
	 */
	EAttribute getAnalysisContribution_ErrorCount();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.analysis.common.internal.model.AnalysisContribution#getWarningCount() Warning Count}'.
	 * @return the meta object for the attribute '<em>Warning Count</em>'.
	 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getWarningCount()
	 * @see #getAnalysisContribution()
	 */
	EAttribute getAnalysisContribution_WarningCount();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.analysis.common.internal.model.AnalysisContribution#getInfoCount() Info Count}'.
	 * @return the meta object for the attribute '<em>Info Count</em>'.
	 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getInfoCount()
	 * @see #getAnalysisContribution()
	 */
	EAttribute getAnalysisContribution_InfoCount();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.analysis.common.internal.model.AnalysisContribution#getActiveRuleCount() Active Rule Count}'.
	 * @return the meta object for the attribute '<em>Active Rule Count</em>'.
	 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getActiveRuleCount()
	 * @see #getAnalysisContribution()
	 */
	EAttribute getAnalysisContribution_ActiveRuleCount();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.analysis.common.internal.model.AnalysisContributionHandle <em>Analysis Contribution Handle</em>}'.
	 * @return the meta object for class '<em>Analysis Contribution Handle</em>'.
	 * @see com.ibm.team.analysis.common.internal.model.AnalysisContributionHandle
	 */
	EClass getAnalysisContributionHandle();

	/**
	 * Returns the factory that creates the instances of the model.
	 * @return the factory that creates the instances of the model.
	 */
	AnalysisFactory getAnalysisFactory();

	/**
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class, and</li>
	 *   <li>each feature of each class.</li>
	 * </ul>
	 */
	public interface Literals {
		/**
		 * The metaobject literal for the '{@link com.ibm.team.analysis.common.internal.model.impl.AnalysisContributionImpl <em>Analysis Contribution</em>}' class.
		 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution
		 * @see com.ibm.team.analysis.common.internal.model.impl.AnalysisPackageImpl#getAnalysisContribution()
		 */
		EClass ANALYSIS_CONTRIBUTION = AnalysisPackage.eINSTANCE.getAnalysisContribution();

		/**
		* @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getEngineLabel() Engine Label
		*/
		EAttribute ANALYSIS_CONTRIBUTION__ENGINE_LABEL = AnalysisPackage.eINSTANCE.getAnalysisContribution_EngineLabel();

		/**
		 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getEngineInformation() Engine Information
		 */
		EAttribute ANALYSIS_CONTRIBUTION__ENGINE_INFORMATION = AnalysisPackage.eINSTANCE.getAnalysisContribution_EngineInformation();

		/**
		 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getScope() Scope
		 */
		EAttribute ANALYSIS_CONTRIBUTION__SCOPE = AnalysisPackage.eINSTANCE.getAnalysisContribution_Scope();

		/**
		 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getTimeTaken() Time Taken
		 */
		EAttribute ANALYSIS_CONTRIBUTION__TIME_TAKEN = AnalysisPackage.eINSTANCE.getAnalysisContribution_TimeTaken();

		/**
		 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getErrorCount() Error Count
		 */
		EAttribute ANALYSIS_CONTRIBUTION__ERROR_COUNT = AnalysisPackage.eINSTANCE.getAnalysisContribution_ErrorCount();

		/**
		 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getWarningCount() Warning Count
		 */
		EAttribute ANALYSIS_CONTRIBUTION__WARNING_COUNT = AnalysisPackage.eINSTANCE.getAnalysisContribution_WarningCount();

		/**
		 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getInfoCount() Info Count
		 */
		EAttribute ANALYSIS_CONTRIBUTION__INFO_COUNT = AnalysisPackage.eINSTANCE.getAnalysisContribution_InfoCount();

		/**
		 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getActiveRuleCount() Active Rule Count
		 */
		EAttribute ANALYSIS_CONTRIBUTION__ACTIVE_RULE_COUNT = AnalysisPackage.eINSTANCE.getAnalysisContribution_ActiveRuleCount();

		/**
		 * @see com.ibm.team.analysis.common.internal.model.AnalysisContribution#getReportContent() Report Content
		 */
		EReference ANALYSIS_CONTRIBUTION__REPORT_CONTENT = AnalysisPackage.eINSTANCE.getAnalysisContribution_ReportContent();

		/**
		 * The metaobject literal for the '{@link com.ibm.team.analysis.common.internal.model.impl.AnalysisContributionHandleImpl <em>Analysis Contribution Handle</em>}' class.
		 * @see com.ibm.team.analysis.common.internal.model.impl.AnalysisContributionHandleImpl
		 * @see com.ibm.team.analysis.common.internal.model.impl.AnalysisPackageImpl#getAnalysisContributionHandle()
		 */
		EClass ANALYSIS_CONTRIBUTION_HANDLE = AnalysisPackage.eINSTANCE.getAnalysisContributionHandle();
	}
}
