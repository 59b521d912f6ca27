/*
 * Ant task that deletes every function definition. execute calls the inherited initialize, then
 * deleteAllFunctionDefinitions. It takes no attributes or nested elements that limit the deletion.
 * The create hooks it must implement do nothing or return null.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFunctionDefinitionTask;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.tools.ant.BuildException;

/**
 * An Ant task that is used to delete one or more z/OS SMP/E 
 * function definition resources.
 * 
 */
public class DeleteFunctionDefinitionSmpeTask extends AbstractFunctionDefinitionTask
	{
	/**
	 * Deletes the z/OS SMP/E function definition resources
	 */
	public void execute()
		{
		try
			{
			// initialize runs first so the inherited state is set up before deletion.
			initialize();
			deleteAllFunctionDefinitions();
			}
		catch (Exception e)
			{
			// Any failure is printed and rethrown as a BuildException so Ant fails the build.
			e.printStackTrace();
			throw new BuildException(e);
			}
		}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFunctionDefinitionTask#addFunctionDefinition(com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition)
	 */
	protected void addFunctionDefinition(final IFunctionDefinition functionDefinition)
		{
		}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFunctionDefinitionTask#addScopedProperties(com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition)
	 */
	protected void addScopedProperties(final IFunctionDefinition functionDefinition) throws TeamRepositoryException
		{
		}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFunctionDefinitionTask#createNewFunctionDefinition()
	 */
	protected IFunctionDefinition createNewFunctionDefinition()
		{
		// Returns null instead of a new definition, so no caller may rely on this task to make
		// one.
		return null;
		}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFunctionDefinitionTask#getFunctionDefinitionWorkingCopy(com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition)
	 */
	protected IFunctionDefinition getFunctionDefinitionWorkingCopy(final IFunctionDefinition functionDefinition)
		{
		return null;
		}
	}
