/*
 * Internal model view of an analysis contribution that joins the public IAnalysisContribution with
 * the repository Auditable model type and this package's handle type. For every feature of the
 * public interface it repeats the getter and setter and adds an unset method and an isSet query. A
 * caller can therefore ask isSetErrorCount instead of reading getErrorCount, which returns a plain
 * int such as 0.
 */
package com.ibm.team.analysis.common.internal.model;

import com.ibm.team.analysis.common.IAnalysisContribution;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.Auditable;

public interface AnalysisContribution extends Auditable, AnalysisContributionHandle, IAnalysisContribution {

	public String getEngineLabel();

	public void setEngineLabel(String engineLabel);

	/**
	 * Each feature below follows the same get, set, unset and isSet pattern. The isSet result
	 * reflects the most recent set or unset call on that feature.
	 */
	public void unsetEngineLabel();

	public boolean isSetEngineLabel();

	public String getEngineInformation();

	public void setEngineInformation(String engineInformation);

	public void unsetEngineInformation();

	public boolean isSetEngineInformation();

	public String getScope();

	public void setScope(String scope);

	public void unsetScope();

	public boolean isSetScope();

	public long getTimeTaken();

	public void setTimeTaken(long timeTaken);

	public void unsetTimeTaken();

	public boolean isSetTimeTaken();

	public int getErrorCount();

	public void setErrorCount(int errorCount);

	public void unsetErrorCount();

	public boolean isSetErrorCount();

	public int getWarningCount();

	public void setWarningCount(int warningCount);

	public void unsetWarningCount();

	public boolean isSetWarningCount();

	public int getInfoCount();

	public void setInfoCount(int infoCount);

	public void unsetInfoCount();

	public boolean isSetInfoCount();

	public int getActiveRuleCount();

	public void setActiveRuleCount(int activeRuleCount);

	public void unsetActiveRuleCount();

	public boolean isSetActiveRuleCount();

	public IContent getReportContent();

	public void setReportContent(IContent reportContent);

	public void unsetReportContent();

	public boolean isSetReportContent();


}
