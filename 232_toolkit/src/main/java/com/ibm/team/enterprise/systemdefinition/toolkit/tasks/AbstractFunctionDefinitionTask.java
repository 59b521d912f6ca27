/*
 * Creates or updates the function definition named by this task and saves it through the shared
 * init task. Call initialize first, because every other method reads initTask.
 * createFunctionDefinition logs the step and stores the project area handle. It then resolves the
 * definition with getThisFunctionDefinition and lets the subclass add it and its scoped properties
 * before the save. The resolved definition is kept in the protected fields for subclasses.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.toolkit.AbstractInitTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.UnsupportedEncodingException;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.tools.ant.Project;

/**
 * This is the base class of function definition tasks, which provides common functionality. 
 */
public abstract class AbstractFunctionDefinitionTask extends AbstractSystemDefinitionTask {

	/**
	 * The process-wide init task instance, set by initialize; it stays null until then.
	 */
	protected AbstractInitTask initTask;
	/**
	 * Holds the lookup result; it is null when the name exists only in another project area and
	 * duplicates are ignored.
	 */
	protected IFunctionDefinition functionDefinition;
	protected IProjectAreaHandle projectAreaHandle;

	/**
	 * Used only when no definition with this name exists anywhere; the caller then fills in the
	 * name, description, impact flag and project area.
	 */
	protected abstract IFunctionDefinition createNewFunctionDefinition();

	/**
	 * Used for a definition found in this project area; the returned copy replaces the field and
	 * is the object that gets edited and saved.
	 */
	protected abstract IFunctionDefinition getFunctionDefinitionWorkingCopy(IFunctionDefinition functionDefinition);

	protected abstract void addFunctionDefinition(IFunctionDefinition functionDefinition);

	protected abstract void addScopedProperties(IFunctionDefinition functionDefinition) throws TeamRepositoryException;

	protected final void initialize(){
		initTask = AbstractInitTask.getInstance();
	}

	protected final void createFunctionDefinition() throws TeamRepositoryException, IllegalArgumentException, TransformerConfigurationException, UnsupportedEncodingException,
	TransformerFactoryConfigurationError, TransformerException, ParserConfigurationException {
		log(NLS.bind(Messages.CREATE_FUNCTION_DEFINITION, getName()));
		// This must be set before the lookup, because a newly created definition takes this handle
		// as its project area.
		projectAreaHandle = initTask.getProjectAreaHandle();
		getThisFunctionDefinition();
		// A null here means a duplicate was found elsewhere and ignored, so the add,
		// scoped-property and save steps are all skipped.
		if (functionDefinition != null)
			addFunctionDefinition(functionDefinition);
		if(functionDefinition != null)
			addScopedProperties(functionDefinition);
		if (functionDefinition != null)
			initTask.saveFunctionDefinition(functionDefinition);
	}

	protected final void deleteAllFunctionDefinitions() throws TeamRepositoryException, IllegalArgumentException, TransformerConfigurationException,
			UnsupportedEncodingException, TransformerFactoryConfigurationError, TransformerException, ParserConfigurationException {
		log(Messages.DELETING_ALL_FUNCTION_DEFINITIONS, Project.MSG_INFO);
		initTask.deleteAllFunctionDefinitions();	
	}


	// find if we are to use an existing function definition or to create a new one.
	// if a function definition with this name is found in this project area then use it, otherwise if one with this name is found in another project area,
	// throw an exception unless ignoreDuplicateItemException is true, in which case only log it and leave functionDefinition null;
	// otherwise create a new function definition.
	protected final void getThisFunctionDefinition() throws TeamRepositoryException {
		Boolean duplicate = false;
		Boolean found = false;
		String otherArea = null;
		functionDefinition = null;
		Set<IFunctionDefinition> functionDefinitions = initTask.getFunctionDefinitionsInThisProjectArea();
		for (IFunctionDefinition existingDefinition : functionDefinitions) {
			if (getName().equals(existingDefinition.getName())) {
				functionDefinition = existingDefinition;
				found = true;
				break;
			}
		}
		if (!found) {
			// This is reached only when the name is not in this project area, so any match here is
			// treated as belonging to another area.
			functionDefinitions = initTask.getFunctionDefinitions();
			for (IFunctionDefinition existingDefinition : functionDefinitions) {
				if (getName().equals(existingDefinition.getName())) {
					// The loop does not break, so with several matches the message names the
					// project area of the last one.
					otherArea = initTask.getProjectAreaName(existingDefinition.getProjectArea().getItemId().getUuidValue());
					duplicate = true;
				}
			}
		}
		if (duplicate) {
			if (!initTask.isIgnoreDuplicateItemException()) {
				throw new TeamRepositoryException(NLS.bind(Messages.SAME_FUNCTION_DEFINITION_FOUND, getName(), otherArea));
			} else
				log(NLS.bind(Messages.SAME_FUNCTION_DEFINITION_FOUND, getName(), otherArea), Project.MSG_INFO);
		}
		// Only a brand-new definition gets its name and project area set; a found one keeps its
		// own.
		if (!found && !duplicate) {
			functionDefinition = createNewFunctionDefinition();
			functionDefinition.setDescription(getDescription());
			functionDefinition.setName(getName());
			functionDefinition.setNonImpacting(isNonImpacting());
			functionDefinition.setProjectArea(projectAreaHandle);
		}
		if (found) {
			functionDefinition = getFunctionDefinitionWorkingCopy(functionDefinition);
			functionDefinition.setDescription(getDescription());
			functionDefinition.setNonImpacting(isNonImpacting());
		}
	}
}
