/*
 * Ant task that deletes every version definition. execute calls the inherited initialize, then
 * deleteAllVersionDefinitions. It takes no attributes or nested elements that limit the deletion.
 * Its hook overrides are empty or return null.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractVersionDefinitionTask;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.tools.ant.BuildException;

/**
 * An Ant task that is used to delete one or more z/OS SMP/E 
 * version definition resources.
 * 
 */
public class DeleteVersionDefinitionSmpeTask extends AbstractVersionDefinitionTask
	{
	/**
	 * Deletes the z/OS SMP/E version definition resources
	 */
	public void execute()
		{
		try
			{
			// initialize runs first so the inherited state is set up before deletion.
			initialize();
			deleteAllVersionDefinitions();
			}
		catch (Exception e)
			{
			// Any failure is printed and rethrown as a BuildException so Ant fails the build.
			e.printStackTrace();
			throw new BuildException(e);
			}
		}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractVersionDefinitionTask#addScopedProperties(com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition)
	 */
	protected void addScopedProperties(IVersionDefinition versionDefinition) throws TeamRepositoryException
		{
		}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractVersionDefinitionTask#addVersionDefinition(com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition)
	 */
	protected void addVersionDefinition(IVersionDefinition versionDefinition)
		{
		}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractVersionDefinitionTask#createNewVersionDefinition()
	 */
	protected IVersionDefinition createNewVersionDefinition()
		{
		// Returns null, so this task never supplies a new version definition to the base class.
		return null;
		}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractVersionDefinitionTask#getVersionDefinitionWorkingCopy(com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition)
	 */
	protected IVersionDefinition getVersionDefinitionWorkingCopy(IVersionDefinition versionDefinition)
		{
		return null;
		}
	}
