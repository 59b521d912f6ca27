package com.ibm.team.build.extensions.toolkit.ant.builddefinition.type;

import com.ibm.rational.brinonix.buildagent.common.builddefinition.BuildAgentConfigurationElement;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.extensions.common.IBuildConfigurationDetails;
import com.ibm.team.build.extensions.common.IBuildConfigurationElementItem;
import com.ibm.team.build.extensions.common.IBuildConfigurationElementItemRba;
import com.ibm.team.build.extensions.common.IBuildDefinitionConstants;
import com.ibm.team.build.extensions.common.IBuildDefinitionDataCollector;
import com.ibm.team.build.extensions.common.IBuildDefinitionDetails;
import com.ibm.team.build.extensions.common.IBuildDefinitionProperty;
import com.ibm.team.build.extensions.common.IBuildDefinitionTask;
import com.ibm.team.build.extensions.common.IBuildDefinitionTeamProperty;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Descriptions;
import com.ibm.team.build.extensions.toolkit.ant.builddefinition.data.CreateBuildDefinitionDataCollector;
import com.ibm.team.build.extensions.toolkit.internal.builddefinition.util.BuildDefinitionFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration Element constants and processing - RBA Configuration.
 */
public class BuildConfigurationElementItemRba 
    implements IBuildConfigurationElementItem, IBuildConfigurationElementItemRba {
    
/*--------------------------------------------------------------------------*
 * Constants                                                                *
 *--------------------------------------------------------------------------*/
    
    private static final String simpleName = BuildConfigurationElementItemRba.class.getSimpleName();
    
    /**
     * Checked in process against the definition's supported elements. Created elements take their
     * ID from the factory details.
     */
    private static final String           elementId        = "com.ibm.rational.brinonix.buildagent";
    private static final String           licenseId        = IBuildDefinitionConstants.BUILD_LICENSE_NULL;
    private static final String           name             = Descriptions.RationalBuildAgentElementName;
    private static final String           description      = Descriptions.RationalBuildAgentElementDescription;
    /**
     * The phase follows the build agent element's own constant.
     */
    private static final BuildPhase       buildPhase       = BuildAgentConfigurationElement.BUILD_PHASE;
    /**
     * Describes the element only. A created element takes its substitution flag from the factory
     * details.
     */
    private static final boolean          substitution     = false;
    /**
     * Empty: the task sets no configuration or build properties for this element. Each getter
     * returns the same list instance to every caller.
     */
    private static final List<String>     propertyNameList = new ArrayList<String>();
    private static final List<String>     buildPropertyList = new ArrayList<String>();
    /**
     * These three are null because this element has no nested ant data type. Callers get null from
     * the matching getters.
     */
    private static final String           xmlComment       = null;
    private static final String           xmlElement       = null;
    private static final Class<?>         dataTypeClass    = null;
    
/*--------------------------------------------------------------------------*
 * Basic Attributes                                                         *
 *--------------------------------------------------------------------------*/

    /**
     * Get the element Id.
     * 
     * @return The build element ID.
     */
    @Override
    final public String getId() {
        return elementId;
    }

    /**
     * Get the element Id.
     * 
     * @return The build element ID.
     */
    final public String getElementId() {
        return elementId;
    }

    /**
     * Get the element license.
     * 
     * @return the build element license Id.
     */
    final public String getLicenseId() {
        return licenseId;
    }

    /**
     * Get the element name.
     * 
     * @return the build element name.
     */
    final public String getName() {
        return name;
    }

    /**
     * Get the element description.
     * 
     * @return the build element description.
     */
    final public String getDescription() {
        return description;
    }

    /**
     * Get the element build phase.
     * 
     * @return the build phase of the build element.
     */
    final public BuildPhase getBuildPhase() {
        return buildPhase;
    }

    /**
     * Get the element substitution.
     * 
     * @return the build phase substitution allowed.
     */
    final public boolean getSubstitution() {
       return substitution;
    }
    
    /**
     * Get the property list.
     * 
     * @return the build definition configuration property definitions supported by the task and ant type.
     */
    @Override
    final public List<String> getPropertyNameList() {
        return propertyNameList;
    }

    /**
     * Get the build property list.
     * 
     * @return the build definition process property definitions supported by the task and ant type.
     */
    final public List<String> getBuildPropertyList() {
        return buildPropertyList;
    }

    /**
     * Get the xml comment.
     * 
     * @return the xml comment tag name used for the build definition element type.
     */
    final public String getXmlComment() {
        return xmlComment;
    }

    /**
     * Get the xml element. 
     * 
     * @return the Xml element tag name used for the build definition element type.
     */
    @Override
    final public String getXmlElement() {
        return xmlElement;
    }   
    
    /**
     * Gets the corresponding ant data type class. 
     * 
     * @return the data type class. 
     */
    @Override
    public final Class<?> getDataTypeClass() {
        return dataTypeClass;
    }

    /**
     * Get the team configuration properties definition - if any.
     * 
     * @param elementId the build element identifier.
     * @return the build definition team configuration properties.
     */
    public final IBuildDefinitionTeamProperty getBuildDefinitionDetailsTeam( String elementId ) {
        // No team configuration properties for this element.
        return null;
    }

/*--------------------------------------------------------------------------*
 * Configuration Property Processing                                        *
 *--------------------------------------------------------------------------*/

    /**
     * Create the configuration property.
     * 
     * @param name the configuration property name. 
     * @param dbg the debugger interface.
     * @return the associated build definition configuration property.
     */
    @Override
    public final IBuildDefinitionProperty newConfigProperty(String name, IDebugger dbg) {
        // No configuration properties exist here, so callers always receive null.
        return null;
    }

    /**
     * Create the corresponding ant data type. 
     * 
     * @param task the current build definition task.
     * @return the data type instance.
     */
    @Override
    public final IBuildDefinitionDataCollector newDataInstance(IBuildDefinitionTask task) {
        // A plain collector, since no element-specific data type exists.
        return new CreateBuildDefinitionDataCollector(task);
    }    
    
/*--------------------------------------------------------------------------*
 * Task Processing                                                          *
 *--------------------------------------------------------------------------*/

    /**
     * Process the element attributes.
     * 
     * @param definition the build definition.
     * @param dataCollector the element data collector.
     * @param dbg the debugging interface.
     * @throws TeamRepositoryException
     */
    @Override
    public final void process(IBuildDefinition definition, IBuildDefinitionDataCollector dataCollector, IDebugger dbg) throws TeamRepositoryException {
               
        // entry
        if (dbg.isFlow()) {
            // process only ever adds this element. Unlike the NUnit and properties elements, it
            // never removes an existing one, in any mode.
            Debug.enter(dbg, simpleName, new MethodName() {}.getName());
        }

        // get the current build task
        IBuildDefinitionTask task = dataCollector.getTask();

        // get the build definition details
        IBuildDefinitionDetails buildDefinitionDetails = task.getBuildDefinitionDetails();

        // check supports
        if (buildDefinitionDetails.getSupportedElements().contains(this.getElementId())) {
            
            // check if already exists
            if (!task.hasConfigurationElement(definition, this.getElementId())) {

                // Reached only when the supports check passes and the element is absent. If the
                // definition type does not support it, nothing happens and nothing is thrown.
                IBuildConfigurationDetails configDetails = BuildDefinitionFactory.createRbaElementDetails();

                // add the configuration element to the build definition
                IBuildConfigurationElement configElement = BuildItemFactory.createBuildConfigurationElement();
                // Created without a prior lookup because hasConfigurationElement already reported
                // it absent. Every attribute comes from the factory details.
                configElement.setName(configDetails.getName());
                configElement.setDescription(configDetails.getDescription());
                configElement.setElementId(configDetails.getElementId());
                configElement.setBuildPhase(configDetails.getBuildPhase());
                configElement.setVariableSubstitutionAllowed(configDetails.getSubstitution());
                // Added once. Later runs find it present and skip creation.
                task.addBuildElement(definition, configElement);
            }
        }
        
        // exit
        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, new MethodName() {}.getName());
        }
    }

    /**
     * Validate the element attributes.
     * 
     * @param dataCollector the element data collector.
     * @param dbg the debugging interface.
     * @throws TeamRepositoryException
     */
    @Override
    public final void validate(IBuildDefinitionDataCollector dataCollector, IDebugger dbg) throws TeamRepositoryException {
               
        // entry
        if (dbg.isFlow()) {
            // No ant attributes exist for this element, so validation only traces entry and exit.
            Debug.enter(dbg, simpleName, new MethodName() {}.getName());
        }
        
        // exit
        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, new MethodName() {}.getName());
        }
    }

}
