package com.ibm.team.build.extensions.toolkit.ant.builddefinition.type;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.builddefinition.IPropertiesConfigurationElement;
import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.extensions.common.IBuildConfigurationDetails;
import com.ibm.team.build.extensions.common.IBuildConfigurationElementItem;
import com.ibm.team.build.extensions.common.IBuildConfigurationElementItemProp;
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
 * Configuration Element constants and processing - Properties
 */
public class BuildConfigurationElementItemProp 
    implements IBuildConfigurationElementItem, IBuildConfigurationElementItemProp {
    
/*--------------------------------------------------------------------------*
 * Constants                                                                *
 *--------------------------------------------------------------------------*/
    
    private static final String simpleName = BuildConfigurationElementItemProp.class.getSimpleName();
    
    /**
     * Checked in process against both the supported-element list and the task's required-element
     * list.
     */
    private static final String           elementId        = "com.ibm.team.build.properties";
    private static final String           licenseId        = IBuildDefinitionConstants.BUILD_LICENSE_NULL;
    private static final String           name             = Descriptions.PropertiesConfigElementName;
    private static final String           description      = Descriptions.PropertiesConfigElementDescription;        
    /**
     * The phase comes from the platform's properties element, so it follows that constant.
     */
    private static final BuildPhase       buildPhase       = IPropertiesConfigurationElement.BUILD_PHASE;
    /**
     * Describes the element only. A created element takes its substitution flag from the factory
     * details.
     */
    private static final boolean          substitution     = false;
    /**
     * Empty: this element carries no configuration properties for the task to set. The same list
     * instance is returned to every caller.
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
        // No team configuration properties for this element, whatever ID is passed.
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
        // The element has no configuration properties, so no property object is ever created.
        // Callers receive null.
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
            // The element's presence is decided by the task's required-element list, not by ant
            // data.
            Debug.enter(dbg, simpleName, new MethodName() {}.getName());
        }

        // get the current build task
        IBuildDefinitionTask task = dataCollector.getTask();

        // get the build definition details
        IBuildDefinitionDetails buildDefinitionDetails = task.getBuildDefinitionDetails();

        // check supports
        if (buildDefinitionDetails.getSupportedElements().contains(this.getElementId())) {
            
            // check if required
            if (task.getRequiredConfigurationElements().contains(this.getElementId())) {
            
                // check if already exists
                if (!task.hasConfigurationElement(definition, this.getElementId())) {

                    // Reached only when hasConfigurationElement reports the element absent. The
                    // lookup below still guards the add on its own.
                    IBuildConfigurationDetails configDetails = BuildDefinitionFactory.createPropertiesElementDetails();
                    // Found by the factory details' ID, which must match elementId for the checks
                    // above to agree.
                    IBuildConfigurationElement configElement = task.findConfigurationElement(definition, configDetails.getId());
                    
                    // add the configuration element to the build definition
                    if (configElement == null) {
                        // add the configuration element
                        configElement = BuildItemFactory.createBuildConfigurationElement();
                        // Every attribute comes from the factory details, not from this class's
                        // constants.
                        configElement.setName(configDetails.getName());
                        configElement.setDescription(configDetails.getDescription());
                        configElement.setElementId(configDetails.getElementId());
                        configElement.setBuildPhase(configDetails.getBuildPhase());
                        configElement.setVariableSubstitutionAllowed(configDetails.getSubstitution());
                        // Added only when missing, so a second run does not create a duplicate.
                        task.addBuildElement(definition, configElement);
                    }
                }
            }
            // remove if (not required and not update-only) 
            else {
                // The element is not required, so it is removed when present, unless the run is
                // update-only.
                if (!task.isUpdateOnly()) {
                    IBuildConfigurationDetails configDetails = BuildDefinitionFactory.createPropertiesElementDetails();
                    IBuildConfigurationElement configElement = task.findConfigurationElement(definition, configDetails.getId());
                    if (configElement != null) {
                        task.removeBuildElement(definition, configElement);
                    }
                }
            }
        }

        // exit
        if (dbg.isFlow()) {
            // When the definition type does not support the element, process changes nothing and
            // throws nothing.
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
