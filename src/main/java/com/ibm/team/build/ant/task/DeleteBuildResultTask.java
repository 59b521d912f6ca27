package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ant.AntMessages;

import java.util.List;

import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * An Ant task for deleting a {@link IBuildResult}.
 * 
 * 
 */
public class DeleteBuildResultTask extends AbstractRetrieverTask {
	

	/**
	 * Create a new <code>DeleteBuildResultTask</code> task
	 * 
	 * @term Task instances can be obtained through calls to Project .createTask
	 *       passing the name of the task desired and then using Task.perform,
	 *       or through direct calls on Project.executeTask passing the name of
	 *       the task desired. Task writers are encouraged to use the Project
	 *       methods, since they can take advantage of data type definitions and
	 *       task name definitions. Reference Project.createTask
	 * @term Task instance should contain a attribute to support each attribute
	 *       in it's task element, and use reflection to call the proper
	 *       attribute setter method on the task instance. Optionally, create
	 *       the task instance, and pass it to the project using the
	 *       Project.addTask method.
	 * @see org.apache.tools.ant.Project#createTask(String)
	 * @see org.apache.tools.ant.Project#executeTask(String)
	 */
	public DeleteBuildResultTask() {
	}
	
	/**
	 * The empty body registers no attributes, so none are validated. This includes the rule that
	 * exactly one of UUID or definition id is set.
	 */
	@SuppressWarnings("unchecked")
	protected void collectAntAttributes(List antAttributes) {
		// override parent method to disable attribute validation
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.build.ant.task.AbstractRetrieverTask#retrieveDataFromBuildResult()
	 */
	protected void retrieveDataFromBuildResult() throws Exception {		

		IBuildResult buildResult = null;
		// The result is located by its UUID, because getBuildResult(String[]) builds the handle
		// from that attribute.
		try {
			// fetch the build result
			buildResult = getBuildResult(IBuildResult.PROPERTIES_COMPLETE);

			if (isVerbose())
				log(
						NLS
								.bind(
										AntMessages.DeleteBuildResultTask_DELETING_BUILD_RESULT_WITH_UUID,
										buildResult.getItemId().toString()));
			
			getTeamBuildClient().delete(buildResult, null);
		} catch (Exception exception) {
			// With failOnError false, the failure is reported as a warning and the task ends
			// normally. The full stack trace is logged only in verbose mode.
			if (!shouldFailOnError()) {				// if failOnError is false then 
				log(AntMessages.DeleteBuildResultTask_IGNORING_FAILURE, Project.MSG_WARN);	// consume exceptions and report details if verbose is true	
				if (isVerbose()) {
					logException(exception, Project.MSG_WARN);
				} else {
					log(exception.toString(), Project.MSG_WARN);
				}
				return;
			}
			else {
				if (isVerbose()) {
					logException(exception, Project.MSG_WARN);
				}
				// The original exception is rethrown. In verbose mode its trace is logged first.
				throw exception;			
			}
		}
	}
}
