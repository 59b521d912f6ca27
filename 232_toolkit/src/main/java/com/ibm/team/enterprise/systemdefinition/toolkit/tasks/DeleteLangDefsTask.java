package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.toolkit.AbstractInitTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ResourceNameRule;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * This class implements an Ant task for bulk deleting 
 * language definitions.
 */
public class DeleteLangDefsTask extends org.apache.tools.ant.Task
    implements com.ibm.team.enterprise.systemdefinition.toolkit.tasks.PreviewableTask
{
            
    private java.util.List<ResourceNameRule> nameRuleList = new java.util.ArrayList<ResourceNameRule>(); 
    /**
     * Defaults to false, so definitions are actually deleted unless preview is set.
     */
    private boolean preview = false;
    
	/* (non-Javadoc)
	 * @see org.apache.tools.ant.Task#execute()
	 * 
	 * review the nameRuleList -- if there are rules delete the language
	 * definitions selected by the rules. If there are no rules,
	 * delete every language definition.
	 */
	public void execute() 
	{
		try {
			// A non-empty rule list deletes only the matching language definitions. An empty list
			// deletes every language definition.
			if (nameRuleList.size()>0) {
				log((preview)?(Messages.DELETING_REQ_LANG_DEFS_PREVIEW):(Messages.DELETING_REQ_LANG_DEFS), Project.MSG_INFO);
				AbstractInitTask.getInstance().deleteAllLanguageDefinitions(preview, nameRuleList);
			} else {
				log((preview)?(Messages.DELETING_ALL_LANG_DEFS_PREVIEW):(Messages.DELETING_ALL_LANG_DEFS), Project.MSG_INFO);
				AbstractInitTask.getInstance().deleteAllLanguageDefinitions(preview);
			}
		} catch (Exception e) {
			// The stack trace is printed here in addition to being wrapped for Ant.
			e.printStackTrace();
			throw new BuildException(e);
		}
	}
	/**
	 * Called by the generated code to define a nameRule in
	 * this container.
	 * @param nameRule
	 */
	public void add(ResourceNameRule nameRule) {
		// Each nested rule is appended; all of them are passed together on execute.
		this.nameRuleList.add(nameRule);
	}

	/**
	 * Implement preview getter
	 * @return boolean
	 */
	@Override
	public final boolean getPreview() {
		return this.preview;
	}
	/**
	 * Implement preview setter
	 * @param preview
	 */
	@Override
	public void setPreview(boolean preview) {
		this.preview = preview;
	}
}
