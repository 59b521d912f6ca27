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
 * Delete search paths.
 *
 */
public class DeleteSearchPathsTask extends Task implements PreviewableTask {

	/**
	 * Nested rules from add; when this is empty, execute deletes every search path instead of only
	 * the matching ones.
	 */
	private final List<IResourceNameRule> nameRuleList = new ArrayList<>();
	private boolean  preview;
	
	/**
	 * Constructor for delete task.
	 */
	public DeleteSearchPathsTask() {
	}
	
	/**
	 * execute for delete task.
	 * @see org.apache.tools.ant.Task#execute()
	 */
	@Override
	public void execute() {

		try {

			// Both branches pass the preview flag on to InitTask, which does the actual deleting;
			// only the log message here differs by preview.
			if (nameRuleList.size() > 0) {
				log((preview ? Messages.DELETING_REQ_SEARCH_PATHS_PREVIEW : Messages.DELETING_REQ_SEARCH_PATHS), Project.MSG_INFO);
				((InitTask)InitTask.getInstance()).deleteAllSearchPaths(preview, (List) nameRuleList);
			} else {
				log((preview ? Messages.DELETING_ALL_SEARCH_PATHS_PREVIEW : Messages.DELETING_ALL_SEARCH_PATHS), Project.MSG_INFO);
				((InitTask)InitTask.getInstance()).deleteAllSearchPaths(preview);
			}
		} catch (Exception e) {
			// Any failure, including a ClassCastException if the singleton is not an InitTask,
			// ends up as a BuildException.
			e.printStackTrace();
			throw new BuildException(e);
		}
	}
	
	/**
	 * Nested element processing for add the IResourceNameRule to delete.
	 * @param deleteNameRule IResourceNameRule
	 */
	public void add(IResourceNameRule deleteNameRule) {
		nameRuleList.add(deleteNameRule);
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
