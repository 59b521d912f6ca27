package com.ibm.team.build.extensions.toolkit.ant.builddefinition.type;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.extensions.common.IBuildConfigurationDataCollector;
import com.ibm.team.build.extensions.common.IBuildConfigurationDetails;
import com.ibm.team.build.extensions.common.IBuildConfigurationElementItem;
import com.ibm.team.build.extensions.common.IBuildConfigurationElementItemNut;
import com.ibm.team.build.extensions.common.IBuildDefinitionConstants;
import com.ibm.team.build.extensions.common.IBuildDefinitionDataCollector;
import com.ibm.team.build.extensions.common.IBuildDefinitionDetails;
import com.ibm.team.build.extensions.common.IBuildDefinitionProperty;
import com.ibm.team.build.extensions.common.IBuildDefinitionTask;
import com.ibm.team.build.extensions.common.IBuildDefinitionTeamProperty;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Descriptions;
import com.ibm.team.build.extensions.toolkit.ant.builddefinition.data.CreateBuildDefinitionConfigNutData;
import com.ibm.team.build.extensions.toolkit.internal.builddefinition.nls.Messages;
import com.ibm.team.build.extensions.toolkit.internal.builddefinition.util.BuildConfigurationDetailsNut;
import com.ibm.team.build.extensions.toolkit.internal.builddefinition.util.BuildConfigurationPropertyNut;
import com.ibm.team.build.extensions.toolkit.internal.builddefinition.util.BuildDefinitionFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Configuration Element constants and processing - NUnit
 */
public class BuildConfigurationElementItemNut 
    implements IBuildConfigurationElementItem<CreateBuildDefinitionConfigNutType>, IBuildConfigurationElementItemNut {
    
/*--------------------------------------------------------------------------*
 * Constants                                                                *
 *--------------------------------------------------------------------------*/
    
    private static final String simpleName = BuildConfigurationElementItemNut.class.getSimpleName();
    
    /**
     * The ID getId and getElementId return, and the one process checks against the definition's
     * supported elements. The element itself is found and built from
     * BuildDefinitionFactory.createNutElementDetails(), so that ID must match this one.
     */
    private static final String           elementId        = "com.ibm.team.build.nunit.config";
    private static final String           licenseId        = IBuildDefinitionConstants.BUILD_LICENSE_NULL;
    private static final String           name             = Descriptions.NUnitConfigElementName;
    private static final String           description      = Descriptions.NUnitConfigElementDescription;        
    /**
     * Describes the element only. The element that process creates takes its phase from the
     * factory details, not from this constant.
     */
    private static final BuildPhase       buildPhase       = BuildPhase.POST_BUILD;
    /**
     * Substitution is allowed for this element. As with the phase, process reads it from the
     * factory details, so changing it here does not change a created element.
     */
    private static final boolean          substitution     = true;
    /**
     * The property names process walks, in this list's order. The getter returns this same static
     * list, so a change made through it is seen by every caller.
     */
    private static final List<String>     propertyNameList = BuildConfigurationDetailsNut.getName();
    /**
     * Stays empty: this element has no build (process) properties. The same list instance is
     * returned to every caller.
     */
    private static final List<String>     buildPropertyList = new ArrayList<String>();
    /**
     * The spaces at each end are part of the value.
     */
    private static final String           xmlComment       = "  NUnit Configuration - Build Properties  ";
    /**
     * Tag name of the nested ant data type that carries NUnit properties.
     */
    private static final String           xmlElement       = "nutBuildProperty";
    private static final Class<?>         dataTypeClass    = CreateBuildDefinitionConfigNutType.class;
    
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
        // This element has no team configuration properties, so callers always receive null
        // whatever ID they pass.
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
        // Built with no data collector, so the validation calls below also pass null. Their
        // boolean results are discarded, so creation never fails on an invalid name or value.
        IBuildDefinitionProperty result = new BuildConfigurationPropertyNut(name, dbg);
        result.validateName(null);
        result.validateValue(null);
        return result;
    }

    /**
     * Create the corresponding ant data type. 
     * 
     * @param task the current build definition task.
     * @return the data type instance.
     */
    @Override
    public final IBuildDefinitionDataCollector<CreateBuildDefinitionConfigNutType> newDataInstance(IBuildDefinitionTask task) {
        // process and validate cast the collector they receive to
        // IBuildConfigurationDataCollector. The collector made here must implement it, or those
        // casts throw ClassCastException.
        return new CreateBuildDefinitionConfigNutData(task);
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
    @SuppressWarnings({"cast"})
    public final void process(IBuildDefinition definition, IBuildDefinitionDataCollector<?> dataCollector, IDebugger dbg) throws TeamRepositoryException {

        // entry
        if (dbg.isFlow()) {
            // The anonymous MethodName subclass yields this method's name for the trace. Tracing
            // runs only when flow debugging is on.
            Debug.enter(dbg, simpleName, new MethodName() {}.getName());
        }

        // get the current build task
        IBuildDefinitionTask task = dataCollector.getTask();

        // get the build definition details
        IBuildDefinitionDetails buildDefinitionDetails = task.getBuildDefinitionDetails();
        
        // get the corresponding data instances
        IBuildConfigurationDataCollector<CreateBuildDefinitionConfigNutType> detailedDataCollector =
            (IBuildConfigurationDataCollector<CreateBuildDefinitionConfigNutType>)dataCollector;
        // Unchecked cast. Any collector not made by newDataInstance fails here with
        // ClassCastException before anything changes.
        List<CreateBuildDefinitionConfigNutType> dataTypeInstances = detailedDataCollector.getDataTypeInstances();

        // check if any were defined
        if (dataTypeInstances.size() > 0) {
           
            // The details' ID is the key for finding the element in the definition and for writing
            // properties that it lacks.
            IBuildConfigurationDetails configDetails = BuildDefinitionFactory.createNutElementDetails();
            // Looked up before the supports check, and null when the definition has no NUnit
            // element yet.
            IBuildConfigurationElement configElement = task.findConfigurationElement(definition, configDetails.getId());
            // Maps each property name set in ant to the data type instance that set it. Names not
            // in the map fall back to defaults below.
            Map<String, CreateBuildDefinitionConfigNutType> propertySpecified = dataCollector.getPropertySpecified();

            // check supports
            if (buildDefinitionDetails.getSupportedElements().contains(this.getElementId())) {

                // add the configuration element to the build definition
                if (configElement == null) {
                    // Created only when missing. An existing element keeps its name, phase and
                    // other settings unchanged.
                    configElement = BuildItemFactory.createBuildConfigurationElement();
                    configElement.setName(configDetails.getName());
                    configElement.setDescription(configDetails.getDescription());
                    configElement.setElementId(configDetails.getElementId());
                    configElement.setBuildPhase(configDetails.getBuildPhase());
                    configElement.setVariableSubstitutionAllowed(configDetails.getSubstitution());
                    task.addBuildElement(definition, configElement);
                }

                // process the configuration/build properties
                for (String configPropertyName : configDetails.getPropertyNameList()) {
                    // configElement is never null here: it was either found or just created. The
                    // property itself may still be absent from it.
                    IConfigurationProperty configProperty = configElement.getConfigurationProperty(configPropertyName);
                    if (configProperty != null) {
                        // the configuration property was found - check if specified in ant
                        if (propertySpecified.containsKey(configPropertyName)) {
                            // the configuration property was specified
                            CreateBuildDefinitionConfigNutType configPropertyType = propertySpecified.get(configPropertyName);
                            // A value given in ant is always written, even in update-only mode.
                            configProperty.setValue(task.getDerivedPropertyValue(configPropertyType));
                        }
                        else {
                            // try to set default configuration property if not update-only (forced update)
                            if (!task.isUpdateOnly()) {
                                // Defaults are applied only outside update-only mode. With
                                // update-only, unspecified properties keep their current values.
                                IBuildDefinitionProperty buildDefinitionProperty = BuildDefinitionFactory.createConfigPropertyNut(configPropertyName, dbg);
                                task.setConfigPropertyDefault(definition, configDetails, configProperty, buildDefinitionProperty);
                            }
                        }
                    }
                    else {
                        // add the property if was specified in ant
                        if (propertySpecified.containsKey(configPropertyName)) {
                            // the configuration property was specified
                            CreateBuildDefinitionConfigNutType configPropertyType = propertySpecified.get(configPropertyName);
                            // The element lacks this property, so it is written through the
                            // definition under the element's ID rather than on the element.
                            definition.setConfigurationProperty(configDetails.getId(), configPropertyName, task.getDerivedPropertyValue(configPropertyType));
                        }
                        else {
                            if (!task.isUpdateOnly()) {
                                IBuildDefinitionProperty buildDefinitionProperty = BuildDefinitionFactory.createConfigPropertyNut(configPropertyName, dbg);
                                // configProperty is null on this branch and is passed on as null.
                                task.setConfigPropertyDefault(definition, configDetails, configProperty, buildDefinitionProperty);
                            }
                        }
                    }
                }
            }
            else {
                // Thrown when NUnit properties were given but the definition type does not support
                // the element. Nothing has been changed yet at this point.
                throw new TeamRepositoryException(NLS.bind(Messages.CBD_INVALID_BUILDELEMENT, this.getElementId(), new Object[] {configDetails.getName()}));
            }
        }
        // remove if (no elements and not update-only) 
        else {
            // No NUnit data in ant means an existing NUnit element is removed, unless the run is
            // update-only.
            if (!task.isUpdateOnly()) {
                IBuildConfigurationDetails configDetails = BuildDefinitionFactory.createNutElementDetails();
                IBuildConfigurationElement configElement = task.findConfigurationElement(definition, configDetails.getId());
                if (configElement != null) {
                    task.removeBuildElement(definition, configElement);
                }
            }
        }
        
        // exit
        if (dbg.isFlow()) {
            // Reached only on a normal return. A thrown exception skips the leave trace.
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
    @SuppressWarnings({"cast"})
    public final void validate(IBuildDefinitionDataCollector<?> dataCollector, IDebugger dbg) throws TeamRepositoryException {
        
        // entry
        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName, new MethodName() {}.getName());
        }
        
        // get the corresponding data instances
        IBuildConfigurationDataCollector<CreateBuildDefinitionConfigNutType> detailedDataCollector =
            (IBuildConfigurationDataCollector<CreateBuildDefinitionConfigNutType>)dataCollector;
        // An empty list passes validation with no checks.
        List<CreateBuildDefinitionConfigNutType> dataTypeInstances = detailedDataCollector.getDataTypeInstances();

        // Stops at the first invalid instance. Later instances are not checked.
        for (CreateBuildDefinitionConfigNutType dataTypeInstance: dataTypeInstances) {

            // Read before validating so the error message can name the property. LogString.valueOf
            // formats the values for the message.
            String name  = dataTypeInstance.getName();  
            String value = dataTypeInstance.getValue();
            
            // The name is checked before the value, so an instance with both wrong reports only
            // the name.
            if (!dataTypeInstance.validateName(dataCollector)) {
                throw new TeamRepositoryException(NLS.bind(Messages.CBD_INVALID_CONFIG_NUT_NAME, LogString.valueOf(name), new Object[] {}));
            }
            if (!dataTypeInstance.validateValue(dataCollector)) {
                throw new TeamRepositoryException(NLS.bind(Messages.CBD_INVALID_CONFIG_NUT_VALUE, LogString.valueOf(name), new Object[] {LogString.valueOf(value)}));
            }

        }

        // exit
        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName, new MethodName() {}.getName());
        }
    }

}
