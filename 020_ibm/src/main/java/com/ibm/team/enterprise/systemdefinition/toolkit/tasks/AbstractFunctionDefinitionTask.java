/*
 * Looks up a function definition by the task's name, then creates or updates it and saves it
 * through a shared init task. initialize must run first, because every other method relies on the
 * init task singleton that it stores. createFunctionDefinition reads the project area handle and
 * then calls getThisFunctionDefinition, which fills the shared functionDefinition field. If that
 * field is non-null, it passes through the subclass hooks addFunctionDefinition and
 * addScopedProperties and is then saved. Subclasses decide how a new instance or a working copy is
 * built and what is added to it.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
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

public abstract class AbstractFunctionDefinitionTask extends AbstractSystemDefinitionTask {
    
    /**
     * Only initialize assigns this field, and every other method dereferences it.
     */
    protected AbstractInitTask initTask;
    /**
     * getThisFunctionDefinition sets this field; it stays null when the name exists only in
     * another project area and duplicates are being ignored.
     */
    protected IFunctionDefinition functionDefinition;
    protected IProjectAreaHandle projectAreaHandle;
    
    
    /* ---------------------------------------------------------
     * 
     * initialize
     * 
     * ---------------------------------------------------------
     */
    protected final void initialize() {
        initTask = AbstractInitTask.getInstance();
    }
    
    
    /* ---------------------------------------------------------
     * 
     * createFunctionDefinition
     * 
     * ---------------------------------------------------------
     */
    protected final void createFunctionDefinition()
            throws TeamRepositoryException,
                IllegalArgumentException,
                TransformerConfigurationException,
                UnsupportedEncodingException,
                TransformerFactoryConfigurationError,
                TransformerException,
                ParserConfigurationException
    {   
        log(NLS.bind(Messages.CREATE_FUNCTION_DEFINITION, getName()));

        // The handle must be read before the lookup, because a newly created definition takes it
        // as its project area.
        projectAreaHandle = initTask.getProjectAreaHandle();
        getThisFunctionDefinition();
        
        // The field is null only in the ignored-duplicate case, and then nothing is added or
        // saved; each of the three checks reads the field again.
        if (functionDefinition != null) {
            addFunctionDefinition(functionDefinition);
        }
        
        if (functionDefinition != null) {
            addScopedProperties (functionDefinition);
        }
        
        if (functionDefinition != null) {
            initTask.saveFunctionDefinition(functionDefinition);
        }
        
    }
    
    protected final void deleteAllFunctionDefinitions()
        throws TeamRepositoryException,
            IllegalArgumentException,
            TransformerConfigurationException,
            UnsupportedEncodingException,
            TransformerFactoryConfigurationError,
            TransformerException,
            ParserConfigurationException 
    {
        log(Messages.DELETING_ALL_FUNCTION_DEFINITIONS, Project.MSG_INFO);
        // The whole deletion is delegated to the init task, after an info-level log entry.
        initTask.deleteAllFunctionDefinitions();
    }
    
    
    /* ---------------------------------------------------------
     * 
     * getThisFunctionDefinition
     * 
     * ---------------------------------------------------------
     */
    protected final void getThisFunctionDefinition() throws TeamRepositoryException {

        Boolean duplicate = false;
        Boolean found = false;
        String otherArea = null;
        // Resetting the field here keeps a result from an earlier call from surviving into this
        // one.
        functionDefinition = null;
        
        Set<IFunctionDefinition> functionDefinitions = initTask.getFunctionDefinitionsInThisProjectArea();
        
        // Names are compared exactly and case-sensitively, and the first match in this project
        // area is used.
        for (IFunctionDefinition existingDefinition : functionDefinitions) {
            if (getName().equals(existingDefinition.getName())) {
                functionDefinition = existingDefinition;
                found = true;
                break;
            }
        }
        
        // The repository-wide scan runs only after a local miss; if several definitions match, the
        // area name of the last one is the one reported.
        if (!found) {
            functionDefinitions = initTask.getFunctionDefinitions();

            for (IFunctionDefinition existingDefinition : functionDefinitions) {
                if (getName().equals(existingDefinition.getName())) {
                    otherArea = initTask.getProjectAreaName(existingDefinition.getProjectArea().getItemId().getUuidValue());
                    duplicate = true;
                }
            }
        }
        
        // A name taken in another area fails the task unless the ignore-duplicate flag is set;
        // with the flag the message is only logged and no definition is produced.
        if (duplicate) {
            if (!initTask.isIgnoreDuplicateItemException()) {
                throw new TeamRepositoryException(NLS.bind(Messages.SAME_FUNCTION_DEFINITION_FOUND, getName(), otherArea));
            } else {
                log(NLS.bind(Messages.SAME_FUNCTION_DEFINITION_FOUND, getName(), otherArea), Project.MSG_INFO);
            }
        }
        
        // A new definition gets its name, description, non-impacting flag and this project area.
        if (!found && !duplicate) {
            functionDefinition = createNewFunctionDefinition();
            functionDefinition.setDescription(getDescription());
            functionDefinition.setName(getName());
            functionDefinition.setNonImpacting(isNonImpacting());
            functionDefinition.setProjectArea(projectAreaHandle);
        }
        
        // An existing definition is edited through a working copy, and only its description and
        // non-impacting flag are refreshed; its name and project area stay as they are.
        if (found) {
            functionDefinition = getFunctionDefinitionWorkingCopy(functionDefinition);
            functionDefinition.setDescription(getDescription());
            functionDefinition.setNonImpacting(isNonImpacting());
        }
        
    }
    
    /**
     * Hooks for subclasses: building a fresh instance, registering it, producing an editable copy,
     * and attaching scoped properties before the save.
     */
    protected abstract IFunctionDefinition createNewFunctionDefinition();
    
    protected abstract void addFunctionDefinition(IFunctionDefinition funcDef);
    
    protected abstract IFunctionDefinition getFunctionDefinitionWorkingCopy(IFunctionDefinition functionDefinition);
    
    protected abstract void addScopedProperties(IFunctionDefinition functionDefinition) throws TeamRepositoryException;

}
