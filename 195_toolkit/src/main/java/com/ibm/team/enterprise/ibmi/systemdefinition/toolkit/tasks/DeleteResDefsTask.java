/*
 * Ant task that deletes resource definitions through the shared InitTask instance, either only
 * those matched by nested name rules or all of them when no rule was nested. The preview attribute
 * picks which message is logged and is passed on with each delete call. Any failure is printed and
 * rethrown as a BuildException so Ant fails the build.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.PreviewableTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ResourceNameRule;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class DeleteResDefsTask extends Task implements PreviewableTask {
    /**
     * Filled by add() as Ant processes nested elements before execute(); an empty list means
     * delete everything.
     */
    private List<ResourceNameRule> resourceNameRuleList = new ArrayList<ResourceNameRule>();

    private boolean preview;

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.tools.ant.Task#execute()
     */
    @Override
    public void execute() {
        try {
            // If the shared instance is not an InitTask, the ClassCastException is caught below
            // and wrapped.
            InitTask initTask = (InitTask) InitTask.getInstance();
            // Example: two nested rules take this branch and pass both rules; zero rules fall to
            // the delete-all branch.
            if (resourceNameRuleList.size() > 0) {
                this.log(preview ? Messages.DELETING_REQ_RES_DEFS_PREVIEW : Messages.DELETING_REQ_RES_DEFS, Project.MSG_INFO);
                // Delete only required set of definitions
                initTask.deleteResourceDefinitions(preview, resourceNameRuleList);
            } else {
                this.log(preview ? Messages.DELETING_ALL_RES_DEFS_PREVIEW : Messages.DELETING_ALL_RES_DEFS, Project.MSG_INFO);
                // no names to match so delete all resource definitions
                initTask.deleteAllResourceDefinitions(preview);
            }
        } catch (Exception ex) {
            // The stack trace goes to standard error before wrapping, so it is visible even when
            // Ant reports only the message.
            ex.printStackTrace();
            throw new BuildException(ex);
        }
    }

    /**
     * Adds a name rule.
     * 
     * @param resourceNameRule
     */
    public void add(ResourceNameRule resourceNameRule) {
        // Called once per nested rule element; duplicates are kept.
        resourceNameRuleList.add(resourceNameRule);
    }

    public final boolean getPreview() {
        return preview;
    }

    /**
     * Ant calls this for a preview attribute.
     */
    public void setPreview(boolean preview) {
        this.preview = preview;
    }
}
