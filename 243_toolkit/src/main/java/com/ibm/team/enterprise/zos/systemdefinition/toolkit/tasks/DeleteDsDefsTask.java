package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.toolkit.types.ResourceNameRule;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * An Ant task that is used to delete one or more data set definition
 * resources.
 */
public class DeleteDsDefsTask extends Task
	{
	private List<ResourceNameRule> resourceNameRuleList = new ArrayList<ResourceNameRule>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute()
		{
		try
			{
			final InitTask initTask = (InitTask) InitTask.getInstance();
			// An empty rule list means delete every data set definition, not none. A task with no
			// nested rules removes them all.
			if (resourceNameRuleList.size() > 0) { // Delete only these resource
				log(Messages.DELETING_REQ_DS_DEFS, Project.MSG_INFO);
				initTask.deleteResourceDefinitions(resourceNameRuleList);
			}
			else
				{ // Delete everything
				log(Messages.DELETING_ALL_DS_DEFS, Project.MSG_INFO);
				// Only reached when no name rules were added.
				initTask.deleteAllResourceDefinitions();
				}
			}
		catch (Exception e)
			{
			e.printStackTrace();
			throw new BuildException(e);
			}
		}

	/**
	 * Adds the specified resource name rule to this list of name rules. 
	 * 
	 * @param name the rule to add
	 */
	public void add(ResourceNameRule name)
		{
		resourceNameRuleList.add(name);
		}
	}
