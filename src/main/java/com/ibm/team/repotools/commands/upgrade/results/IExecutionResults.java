/*
 * XML-bound view of an upgrade run's result: a status code attribute and the list of completed
 * step elements.
 */
package com.ibm.team.repotools.commands.upgrade.results;

import com.ibm.team.jfs.app.xml.binding.XPathLocation;

import java.util.List;

public interface IExecutionResults {
	
	@XPathLocation(path="@statusCode") int getStatusCode();
	
	void setStatusCode(int statusCode);
	
	@XPathLocation(path="completedSteps/step") List<IStep> getCompletedSteps();

}
