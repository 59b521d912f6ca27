package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.IResourceNameRule;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.PreviewableTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Delete resource definitions.
 *
 */
public class DeleteResDefsTask extends Task implements PreviewableTask {

	/**
	 * Filled by add for each nested name rule; an empty list at execute time means every resource
	 * definition is deleted.
	 */
	private final List<IResourceNameRule> resourceNameRuleList = new ArrayList<>();
	private boolean  preview;
	
	/**
	 * Constructor for delete task.
	 */
	public DeleteResDefsTask() {
	}
	
	/**
	 * execute for delete task.
	 * @see org.apache.tools.ant.Task#execute()
	 */
	@Override
	public void execute() {

		try {

			InitTask initTask = (InitTask)InitTask.getInstance();
			// No nested rules selects the delete-all path, so a task with no children removes all
			// resource definitions, or previews that.
			if (resourceNameRuleList.size() > 0) {
				log((preview ? Messages.DELETING_REQ_RES_DEFS_PREVIEW : Messages.DELETING_REQ_RES_DEFS), Project.MSG_INFO);
				initTask.deleteResourceDefinitions(preview, resourceNameRuleList);
			} else {
				log((preview ? Messages.DELETING_ALL_RES_DEFS_PREVIEW : Messages.DELETING_ALL_RES_DEFS), Project.MSG_INFO);
				initTask.deleteAllResourceDefinitions(preview);
			}
		} catch (Exception e) {
			// The stack trace is printed first, then the exception is rethrown as a BuildException
			// so the Ant build fails.
			e.printStackTrace();
			throw new BuildException(e);
		}
	}
	
	/**
	 * Nested element processing for add the IResourceNameRule to delete.
	 * @param deleteNameRule IResourceNameRule
	 */
	public void add(IResourceNameRule deleteNameRule) {
		resourceNameRuleList.add(deleteNameRule);
	}

	/**
	 * get the preview field for this task.
	 * @return boolean preview
	 */
	@Override
	public final boolean getPreview() {
		return preview;
	}
	
	/**
	 * set the preview field for this task.
	 * @param preview boolean to set
	 */
	@Override
	public void setPreview(boolean preview) {
		this.preview = preview;
	}
}
