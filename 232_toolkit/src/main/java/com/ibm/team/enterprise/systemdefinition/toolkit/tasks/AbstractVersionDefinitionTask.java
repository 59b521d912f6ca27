package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.toolkit.AbstractInitTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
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
 * Abstract class AbstractVersionDefinitionTask.
 */
public abstract class AbstractVersionDefinitionTask extends AbstractSystemDefinitionTask {

    /**
     * Set only by initialize(), which must run before any method that uses initTask.
     */
    protected AbstractInitTask initTask;
    protected IVersionDefinition versionDefinition;
    protected IProjectAreaHandle projectAreaHandle;
    
    protected abstract void addVersionDefinition(IVersionDefinition vDef);
    protected abstract void addScopedProperties(IVersionDefinition vDef)
            throws TeamRepositoryException;

    protected abstract IVersionDefinition createNewVersionDefinition();
    protected abstract IVersionDefinition getVersionDefinitionWorkingCopy (IVersionDefinition vDef);

    protected final void initialize() {
        initTask = AbstractInitTask.getInstance();
    }

    /**
     * Create a version definition.
     * 
     * @throws TeamRepositoryException
     *             Exception thrown during processing.
     * @throws IllegalArgumentException
     *             Exception thrown during processing.
     * @throws TransformerConfigurationException
     *             Exception thrown during processing.
     * @throws UnsupportedEncodingException
     *             Exception thrown during processing.
     * @throws TransformerFactoryConfigurationError
     *             Exception thrown during processing.
     * @throws TransformerException
     *             Exception thrown during processing.
     * @throws ParserConfigurationException
     *             Exception thrown during processing.
     */
    protected final void createVersionDefinition() throws TeamRepositoryException,
                                                          IllegalArgumentException,
                                                          TransformerConfigurationException,
                                                          UnsupportedEncodingException,
                                                          TransformerFactoryConfigurationError,
                                                          TransformerException,
                                                          ParserConfigurationException {
        // Order matters: look up or create the definition, add it, add scoped properties, then
        // save.
        log(NLS.bind(Messages.CREATE_VERSION_DEFINITION, getName()));

        projectAreaHandle = initTask.getProjectAreaHandle();

        // search this project area first
        getThisVersionDefinition();

        // add Version Definition
        if (versionDefinition != null) {
            addVersionDefinition(versionDefinition);
        }

        // add the scoped properties if any
        if (versionDefinition != null) {
            addScopedProperties(versionDefinition);
        }

        // call api to finalize the version definition if it has changed
        if (versionDefinition != null) {
            initTask.saveVersionDefinition(versionDefinition);
        }
    }

    /**
     * @throws TeamRepositoryException
     *             Exception thrown during processing.
     * @throws IllegalArgumentException
     *             Exception thrown during processing.
     * @throws TransformerConfigurationException
     *             Exception thrown during processing.
     * @throws UnsupportedEncodingException
     *             Exception thrown during processing.
     * @throws TransformerFactoryConfigurationError
     *             Exception thrown during processing.
     * @throws TransformerException
     *             Exception thrown during processing.
     * @throws ParserConfigurationException
     *             Exception thrown during processing.
     * 
     */
    protected final void deleteAllVersionDefinitions() throws TeamRepositoryException,
                                                                  IllegalArgumentException,
                                                                  TransformerConfigurationException,
                                                                  UnsupportedEncodingException,
                                                                  TransformerFactoryConfigurationError,
                                                                  TransformerException,
                                                                  ParserConfigurationException {
        // Deletion is left entirely to the init task.
        log(Messages.DELETING_ALL_VERSION_DEFINITIONS, Project.MSG_INFO);
        initTask.deleteAllVersionDefinitions();

    }

    /**
     * @return the Team Repository
     * @throws TeamRepositoryException
     */
    protected final ITeamRepository getRepository() throws TeamRepositoryException {
        return initTask.getTeamRepository();
    }

    /**
     * Check to see if the Version Definition exists. Check the Project Area first then the whole repository.
     * 
     * @exception TeamRepositoryException
     *                The Version Definition is in another Project Area
     */
    protected final void getThisVersionDefinition() throws TeamRepositoryException {

        /*
         * Look in the Project Area First
         */
        Boolean sameName = false; // same name found on another ProjectArea
        Boolean sameNameThisProjectArea = false; // name found in current ProjectArea
        String sameNamePA = null; // name of a different ProjectArea with the same name
        // Cleared first so a value from an earlier call cannot survive a failed lookup.
        versionDefinition = null;

        // this project area first
        Set<IVersionDefinition> versionDefinitions = initTask.getVersionDefinitionsInThisProjectArea();

        // The first definition with this name in this project area is used.
        for (IVersionDefinition vD : versionDefinitions) {
            if (getName().equals(vD.getName())) {
                sameNameThisProjectArea = true;
                versionDefinition = vD;
                break;
            }
        }

        // if not the current project area, look for other versions
        if (!sameNameThisProjectArea) {

            versionDefinitions = initTask.getVersionDefinitions();

            // This loop has no break, so with several matches sameNamePA names the project area of
            // the last one.
            for (IVersionDefinition vD : versionDefinitions) {
                if (getName().equals(vD.getName())) {
                    sameName = true;
                    sameNamePA = initTask.getProjectAreaName(vD.getProjectArea());
                }
            }
        }

        // A same-named definition in another project area fails the build unless duplicates are
        // ignored. When ignored, only a message is logged and nothing is created or saved.
        if (sameName) {
            if (!initTask.isIgnoreDuplicateItemException()) {
                throw new TeamRepositoryException(NLS.bind(Messages.SAME_VERSION_DEFINITION_FOUND,
                        getName(),
                        sameNamePA));
            }

            log(NLS.bind(Messages.SAME_VERSION_DEFINITION_FOUND,
                    getName(),
                    sameNamePA), Project.MSG_INFO);
        }

        // create the version definition if it does not already exist
        if (sameNameThisProjectArea == false && sameName == false) {
            versionDefinition = createNewVersionDefinition();
            versionDefinition.setDescription(getDescription());
            versionDefinition.setName(getName());
            versionDefinition.setNonImpacting(isNonImpacting());
            versionDefinition.setProjectArea(projectAreaHandle);

        }
        
        // get the working copy if the definition existed already
        if (sameNameThisProjectArea){
            versionDefinition = getVersionDefinitionWorkingCopy(versionDefinition);
            versionDefinition.setDescription(getDescription());
            versionDefinition.setNonImpacting(isNonImpacting());
        }

    }

}
