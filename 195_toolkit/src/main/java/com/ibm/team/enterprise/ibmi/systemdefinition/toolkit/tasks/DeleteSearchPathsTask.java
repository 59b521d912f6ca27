/*
 * Ant task that deletes search paths through the shared InitTask instance. When nested name rules
 * were added, only the matching search paths are deleted; with none, all of them are. The preview
 * attribute picks the logged message and is passed on with the call. Any exception is printed and
 * rethrown as a BuildException so the build fails.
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

public class DeleteSearchPathsTask extends Task implements PreviewableTask {
    /**
     * Collected from nested elements before execute(); its emptiness alone decides between
     * selective and full deletion.
     */
    private List<ResourceNameRule> nameRuleList = new ArrayList<ResourceNameRule>();

    private boolean preview;

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.tools.ant.Task#execute()
     */
    @Override
    public void execute() {
        try {
            if (nameRuleList.size() > 0) {
                // The selective branch calls the two-argument overload of deleteAllSearchPaths,
                // passing the rule list as a raw List.
                this.log(preview ? Messages.DELETING_REQ_SEARCH_PATHS_PREVIEW : Messages.DELETING_REQ_SEARCH_PATHS,
                        Project.MSG_INFO);
                // Delete only required set of search paths
                ((InitTask) InitTask.getInstance()).deleteAllSearchPaths(preview, (List) nameRuleList);
            } else {
                // Reached with zero nested rules, for example a task element with no children.
                this.log(preview ? Messages.DELETING_ALL_SEARCH_PATHS_PREVIEW : Messages.DELETING_ALL_SEARCH_PATHS,
                        Project.MSG_INFO);
                // no names to match so delete all search paths
                ((InitTask) InitTask.getInstance()).deleteAllSearchPaths(preview);
            }
        } catch (Exception ex) {
            // The exception, including a failed cast of the shared instance, is printed before
            // being wrapped.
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
        // Ant calls this once per nested rule element, in document order.
        nameRuleList.add(resourceNameRule);
    }

    public final boolean getPreview() {
        return preview;
    }

    /**
     * Set by Ant from the preview attribute; defaults to false.
     */
    public void setPreview(boolean preview) {
        this.preview = preview;
    }
}
