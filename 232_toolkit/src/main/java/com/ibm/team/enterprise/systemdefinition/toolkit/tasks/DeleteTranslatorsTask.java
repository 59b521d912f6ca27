/*
 * An Ant task that deletes translators through the shared AbstractInitTask instance. Nested
 * ResourceNameRule elements collected by add before execute limit the deletion to matching
 * translators, and with no rules every translator is deleted. The preview flag is passed to the
 * deletion and also picks the preview or normal log message.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.toolkit.AbstractInitTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ResourceNameRule;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Deletes all installed translators, or only those matching the added resource name rules.
 */
public class DeleteTranslatorsTask extends Task implements PreviewableTask {

    private final List<ResourceNameRule> nameRuleList = new ArrayList<ResourceNameRule>();
    private boolean preview;

    /**
     * Called by Ant to delete matching translators.
     */
    public void execute() {
        try
        {
            // An empty rule list means delete everything, so leaving out nested rules widens the
            // scope to all translators rather than none.
            if (nameRuleList.size() > 0) {
                log(preview ? Messages.DELETING_REQ_TRANSLATORS_PREVIEW : Messages.DELETING_REQ_TRANSLATORS, Project.MSG_INFO);
                AbstractInitTask.getInstance().deleteAllTranslators(preview, nameRuleList);
            }
            else {
                log(preview ? Messages.DELETING_ALL_TRANSLATORS_PREVIEW : Messages.DELETING_ALL_TRANSLATORS, Project.MSG_INFO);
                AbstractInitTask.getInstance().deleteAllTranslators(preview);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, checked or not, is printed and then rethrown as a BuildException, so
            // Ant fails the build instead of going on.
            throw new BuildException(e);
        }
    }

    /**
     * Adds a resource name rule.
     */
    public void add(ResourceNameRule rule) {
        // Rules are only appended, with no duplicate or null check, and the whole list is handed
        // to the deletion as is.
        nameRuleList.add(rule);
    }

    @Override
    public final boolean getPreview() {
        return preview;
    }

    @Override
    public void setPreview(boolean preview) {
        this.preview = preview;
    }
}
