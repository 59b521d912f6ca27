package com.ibm.team.analysis.common;

import com.ibm.team.analysis.common.internal.model.AnalysisPackage;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;

/**
 * An analysis contribution item holding the results of an analysis run.
 *
 * @see AnalysisItemFactory#createAnalysisContribution()
 */
public interface IAnalysisContribution extends IAnalysisContributionHandle, IAuditable {

    /**
     * The extended contribution type ID for analysis contributions.
     */
    public static final String EXTENDED_CONTRIBUTION_TYPE_ID = IAnalysisContribution.class.getName();
	
	/**
	 * The item type instance for this item interface.
	 */
	public static final IItemType ITEM_TYPE =
		IItemType.IRegistry.INSTANCE.getItemType(AnalysisPackage.eINSTANCE.getAnalysisContribution().getName(), "com.ibm.team.analysis"); //$NON-NLS-1$

	/**
	 * Returns the value of the '<em><b>Engine Label</b></em>' attribute.
	 * <!-- begin-property-doc -->
	 * A label for the analysis engine
	 * <!-- end-property-doc -->
	 * @return the value of the '<em>Engine Label</em>' attribute.
	 */
	public String getEngineLabel();

	/**
	 * Sets the '{@link IAnalysisContribution#getEngineLabel() Engine Label}' attribute.
	 * @param engineLabel the new value of the '<em>Engine Label</em>' attribute.
	 */
	public void setEngineLabel(String engineLabel);

	/**
	 * Returns the value of the '<em><b>Engine Information</b></em>' attribute.
	 * <!-- begin-property-doc -->
	 * An information string about the engine environment
	 * <!-- end-property-doc -->
	 * @return the value of the '<em>Engine Information</em>' attribute.
	 */
	public String getEngineInformation();

	/**
	 * Sets the '{@link IAnalysisContribution#getEngineInformation() Engine Information}' attribute.
	 * @param engineInformation the new value of the '<em>Engine Information</em>' attribute.
	 */
	public void setEngineInformation(String engineInformation);

	/**
	 * Returns the value of the '<em><b>Scope</b></em>' attribute.
	 * <!-- begin-property-doc -->
	 * A descriptor on what the results cover
	 * <!-- end-property-doc -->
	 * @return the value of the '<em>Scope</em>' attribute.
	 */
	public String getScope();

	/**
	 * Sets the '{@link IAnalysisContribution#getScope() Scope}' attribute.
	 * @param scope the new value of the '<em>Scope</em>' attribute.
	 */
	public void setScope(String scope);

	/**
	 * Returns the value of the '<em><b>Time Taken</b></em>' attribute.
	 * <!-- begin-property-doc -->
	 * The duration of the analysis
	 * <!-- end-property-doc -->
	 * @return the value of the '<em>Time Taken</em>' attribute.
	 */
	public long getTimeTaken();

	/**
	 * Sets the '{@link IAnalysisContribution#getTimeTaken() Time Taken}' attribute.
	 * @param timeTaken the new value of the '<em>Time Taken</em>' attribute.
	 */
	public void setTimeTaken(long timeTaken);

	/**
	 * Returns the value of the '<em><b>Error Count</b></em>' attribute.
	 * <!-- begin-property-doc -->
	 * The number of errors found
	 * <!-- end-property-doc -->
	 * @return the value of the '<em>Error Count</em>' attribute.
	 */
	public int getErrorCount();

	/**
	 * Sets the '{@link IAnalysisContribution#getErrorCount() Error Count}' attribute.
	 * @param errorCount the new value of the '<em>Error Count</em>' attribute.
	 */
	public void setErrorCount(int errorCount);

	/**
	 * Returns the value of the '<em><b>Warning Count</b></em>' attribute.
	 * <!-- begin-property-doc -->
	 * The number of warnings found
	 * <!-- end-property-doc -->
	 * @return the value of the '<em>Warning Count</em>' attribute.
	 */
	public int getWarningCount();

	/**
	 * Sets the '{@link IAnalysisContribution#getWarningCount() Warning Count}' attribute.
	 * @param warningCount the new value of the '<em>Warning Count</em>' attribute.
	 */
	public void setWarningCount(int warningCount);

	/**
	 * Returns the value of the '<em><b>Info Count</b></em>' attribute.
	 * <!-- begin-property-doc -->
	 * The number of pieces of information messages
	 * <!-- end-property-doc -->
	 * @return the value of the '<em>Info Count</em>' attribute.
	 */
	public int getInfoCount();

	/**
	 * Sets the '{@link IAnalysisContribution#getInfoCount() Info Count}' attribute.
	 * @param infoCount the new value of the '<em>Info Count</em>' attribute.
	 */
	public void setInfoCount(int infoCount);

	/**
	 * Returns the value of the '<em><b>Active Rule Count</b></em>' attribute.
	 * <!-- begin-property-doc -->
	 * The number of rules that have been performed
	 * <!-- end-property-doc -->
	 * @return the value of the '<em>Active Rule Count</em>' attribute.
	 */
	public int getActiveRuleCount();

	/**
	 * Sets the '{@link IAnalysisContribution#getActiveRuleCount() Active Rule Count}' attribute.
	 * @param activeRuleCount the new value of the '<em>Active Rule Count</em>' attribute.
	 */
	public void setActiveRuleCount(int activeRuleCount);

	/**
	 * Returns the value of the '<em><b>Report Content</b></em>' reference.
	 * <!-- begin-property-doc -->
	 * The detailed report of the analysis stored as IContent.
	 * <!-- end-property-doc -->
	 * @return the value of the '<em>Report Content</em>' reference.
	 */
	public IContent getReportContent();

	/**
	 * Sets the '{@link IAnalysisContribution#getReportContent() Report Content}' reference.
	 * @param reportContent the new value of the '<em>Report Content</em>' reference.
	 */
	public void setReportContent(IContent reportContent);


}
