package com.ibm.team.enterprise.smpe.toolkit.ant.buildengine.type;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.extensions.common.IBuildDefinitionConstants;
import com.ibm.team.build.extensions.common.IBuildEngineConfigTypeCollector;
import com.ibm.team.build.extensions.common.IBuildEngineConfigurationDetails;
import com.ibm.team.build.extensions.common.IBuildEngineConfigurationElementItem;
import com.ibm.team.build.extensions.common.IBuildEngineDataCollector;
import com.ibm.team.build.extensions.common.IBuildEngineDetails;
import com.ibm.team.build.extensions.common.IBuildEngineProperty;
import com.ibm.team.build.extensions.common.IBuildEngineTask;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.enterprise.smpe.common.build.IBuildEngineConfigurationElementItemBorc;
import com.ibm.team.enterprise.smpe.toolkit.ant.buildengine.data.CreateBuildEngineConfigBorcData;
import com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.util.BuildEngineConfigurationDetailsBorc;
import com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.util.BuildEngineConfigurationPropertyBorc;
import com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.util.BuildEngineFactoryBorc;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Represents the definitions required for the build configuration
 * Defines the the target element within the build definitions (configuration element) with all its properties (configuration properties).
 */
public class BuildEngineConfigurationElementItemBorc implements IBuildEngineConfigurationElementItem<CreateBuildEngineConfigBorcType>, 
																IBuildEngineConfigurationElementItemBorc {
	
	/**
	 * Stores simple class name.
	 */
	private final static String simpleName = BuildEngineConfigurationElementItemBorc.class.getSimpleName();
	
	/**
     * Returns an identifier for the build definition
     * @return build definition id
     */
    public final String getId() {
    	
    	// getId and getElementId return the same constant, and
    	// CreateBuildEngineConfigBorcType.getElementId repeats it, so the three must change
    	// together.
    	return elementId;
    }

	/**
	 * Stores element identifier.
	 */
	private final static String elementId = "com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement";
	
	/**
	 * Returns element identifier
	 * @return element identifier
	 */
	public final String getElementId() {
		
		return elementId;
	}

	/**
	 * Stores license identifier.
	 */
	private final static String licenseId = IBuildDefinitionConstants.BUILD_LICENSE_NULL;

	/**
	 * Returns license identifier
	 * @return license identifier
	 */
	public final String getLicenseId() {
		
		return licenseId;
	}
	
	/**
	 * Stores name.
	 */
	private final static String name = com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.nls.Messages.CBE_BORC_NAME;
	
	/**
	 * Returns name
	 * @return Name
	 */
	public final String getName() {
		
		return name;
	}
	
	/**
	 * Stores description.
	 */
	private final static String description = com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.nls.Messages.CBE_BORC_NAME;

	/**
	 * Returns description
	 * @return Description
	 */
	public final String getDescription() {
	
		return description;
	}
	
	/**
	 * Stores build phase.
	 */
	private final static BuildPhase buildPhase = BuildPhase.UNSPECIFIED;
	
	/**
	 * Returns build phase
	 * @return Build phase
	 */
	public final BuildPhase getBuildPhase() {
		
		return buildPhase;
	}

	/**
	 * Stores whether properties defined in this category allow variable substitution.
	 */
	private final static boolean substitution = true;

	/**
	 * Returns whether properties defined in this category allow variable substitution
	 * @return True or false
	 */
	public final boolean getSubstitution()	{
	
		return substitution;
	}
		
	/**
	 * Stores list of property names defined in this category.
	 */
	private final static List<String> propertyNameList = BuildEngineConfigurationDetailsBorc.getName();
	
	/**
	 * Returns list of property names defined in this category
	 * @return list of property names
	 */
	public final List<String> getPropertyNameList() {
	
		return propertyNameList;
	}
	
	/**
	 * Stores list of properties that are not available as system properties at runtime.
	 */
	private final static List<String> buildPropertyList = new ArrayList<String>();
	
	/**
	 * Returns list of properties that are not available as system properties at runtime
	 * @return list of property names
	 */
	public final List<String> getBuildPropertyList() {
			
		return buildPropertyList;
	}
	
    /**
     * Returns element comment in build definitions file
     * @return element comment in build definitions file
     */
    public final String getXmlComment()	{
		
    	return xmlComment;
	}
    
    /**
     * Stores element comment name in build definitions file
     */
    private final static String xmlComment = "  Build Orchestrator - Engine Properties  ";
    
    /**
     * Returns element type name in build definitions file
     * @return element type name in build definitions file
     */
    public final String getXmlElement()	{
		
    	return xmlElement;
	}
    
    /**
     * Stores element type name in build definitions file
     */
    private final static String xmlElement = "borcEngineProperty";
    
	/**
	 * Returns the data type class for the task configuration properties
	 * @return class associated to defined configuration properties
	 */
	public final Class<?> getDataTypeClass() {
		
		return dataTypeClass;
	}
	
	/**
	 * Reference to data type class
	 */
	private final static Class<?> dataTypeClass = CreateBuildEngineConfigBorcType.class;
		
	/**
	 * Constructs a new instance of the configuration property associated to this element item
	 * @param name name of the configuration property
	 * @param dbg debugger instance for debug purposes
	 * @return configuration property instance
	 */
	public final IBuildEngineProperty newConfigProperty(String name, IDebugger dbg) {
		
		IBuildEngineProperty result = new BuildEngineConfigurationPropertyBorc(name, dbg);
		// Both checks run with a null data collector, and their results are not looked at; the
		// property is returned either way.
		result.validateName(null);
		result.validateValue(null);
		return result;
	}
	
	/**
	 * Constructs a new instance of the task associated to this element configuration
	 * @param task for this configuration 
	 * @return task instance for configuration data processing
	 */
	public final IBuildEngineDataCollector<CreateBuildEngineConfigBorcType> newDataInstance(IBuildEngineTask task) {
		
		return new CreateBuildEngineConfigBorcData(task);
	}
	
	
	/**
	 * Add/Update property values to <code>IBuildConfigurationElement</code> instance associated with the linked <code>IBuildEngine</code> instance
	 * @param buildEngine build engine containing the target build definition
	 * @param dataCollector data collected for this task
	 * @param dbg debugger instance for debug purposes
	 * @throws TeamRepositoryException If an error occurs retrieving the current values
	 */
	public final void process(IBuildEngine buildEngine, IBuildEngineDataCollector<?> dataCollector, IDebugger dbg) throws TeamRepositoryException {

		// Enter and leave traces are not in a finally block, so a TeamRepositoryException thrown
		// in between leaves the leave trace unwritten.
		if( dbg.isFlow() ) {
            Debug.enter(dbg, simpleName, new MethodName() {}.getName());
		}

    	IBuildEngineTask task = dataCollector.getTask();
    	IBuildEngineDetails buildEngineDetails = task.getBuildEngineDetails();

    	// Unchecked cast: the collector must hold Borc type instances, as the one built by
    	// newDataInstance does.
    	@SuppressWarnings("unchecked")
		IBuildEngineConfigTypeCollector<CreateBuildEngineConfigBorcType> dataCollectorBorc = (IBuildEngineConfigTypeCollector<CreateBuildEngineConfigBorcType>) dataCollector;
	    List<CreateBuildEngineConfigBorcType> typeInstances = dataCollectorBorc.getTypeInstances();
		// Nothing on the engine changes unless at least one type instance was given or the engine
		// names this element as required. With neither, even update-only and default handling are
		// skipped.
		if( typeInstances.size() > 0 ||
		   elementId.equals(buildEngineDetails.getRequiredElement()) ) {
	    	
	    	//Properties were specified or the build engine requires this element
			IBuildEngineConfigurationDetails configDetails = BuildEngineFactoryBorc.createBorcElementDetails();
		   	// The element is looked up by the id from the Borc element details, not by this
		   	// class's elementId constant.
		   	IBuildConfigurationElement configElement = task.findConfigurationElement(buildEngine, configDetails.getId());
		   	
		   	//Retrieve the properties specified by the task
		   	Map<String, CreateBuildEngineConfigBorcType> propertySpecified = dataCollector.getPropertySpecified();
		   	
			// A missing element is created from the same details and added to the engine before
			// any property is set. The property loop below then works on an element the engine
			// already holds.
			if( configElement == null ){
				
				//Add element if it does not exist
				configElement = BuildItemFactory.createBuildConfigurationElement();
		    	configElement.setName(configDetails.getName());
		    	configElement.setDescription(configDetails.getDescription());
		    	configElement.setElementId(configDetails.getElementId());
		    	configElement.setBuildPhase(configDetails.getBuildPhase());
		    	configElement.setVariableSubstitutionAllowed(configDetails.getSubstitution());
		    	task.addEngineElement(buildEngine, configElement);
			}

			//Process property values
	    	List<String> configPropertyNameList = configDetails.getPropertyNameList();
	    	// The loop runs over every defined property name, not over the specified ones.
	    	// propertySpecified is filled only by validateName, so if validate has not run it is
	    	// empty. Every existing property is then reset to its default, unless the task is
	    	// update-only.
	    	for( String configPropertyName : configPropertyNameList ){

	    		//Look up the existing build configuration property
	    		IConfigurationProperty configProperty = configElement.getConfigurationProperty(configPropertyName);
	    		// An existing property is updated in place. A missing one is written through the
	    		// engine by element id.
	    		if( configProperty != null ){	

	    			//Configured property exists
	    			if( propertySpecified.containsKey(configPropertyName) ) {

	    				//Update property if task has specified it
	    				CreateBuildEngineConfigBorcType configPropertyType = propertySpecified.get(configPropertyName);
	    				// The stored value is the task's derived value for the type instance, not
	    				// its raw value.
	    				configProperty.setValue(task.getDerivedPropertyValue(configPropertyType));
	    			}
	    			else {
	    				
	    				//Configure property to default value if task has not specified it
	    				if( !task.isUpdateOnly() ) {
	    					//Reconfigure property to default value
	    					IBuildEngineProperty buildEngineProperty = BuildEngineFactoryBorc.createConfigPropertyBorc(configPropertyName, dbg);
	    					task.setConfigPropertyDefault(buildEngine, configDetails, configProperty, buildEngineProperty);
	    				}
	    			}
	    		}
	    		else {

	    			//Configured property does not exist
	    			if( propertySpecified.containsKey(configPropertyName) ) {
	    				
	    				//Configure property if task has specified it
	    				CreateBuildEngineConfigBorcType configPropertyType = propertySpecified.get(configPropertyName);
	    				// The property is created on the engine under the element id, so the
	    				// element must already be attached to it.
	    				buildEngine.setConfigurationProperty(configDetails.getId(), configPropertyName, task.getDerivedPropertyValue(configPropertyType));
	    			}
	    			else {

	    				//Configure property to default value if task has not specified it
	    				if( !task.isUpdateOnly() ) {
	    					//Create new property
	    					IBuildEngineProperty buildDefinitionProperty = BuildEngineFactoryBorc.createConfigPropertyBorc(configPropertyName, dbg);
	    					// configProperty is null on this path, so setConfigPropertyDefault
	    					// receives no existing property to change.
	    					task.setConfigPropertyDefault(buildEngine, configDetails, configProperty, buildDefinitionProperty);
	    				}
	    			}
				}
			}
		}
		if( dbg.isFlow() ) {
            Debug.leave(dbg, simpleName, new MethodName() {}.getName());
		}
	}

	/**
	 * Validates the ability to process this collection of data properly against the target <code>IBuildEngine</code> instance
	 * @param dataCollector data collected for this task
	 * @param dbg debugger instance for debug purposes
	 * @throws TeamRepositoryException If a name or value of a specified property is not valid
	 */
	public final void validate(IBuildEngineDataCollector<?> dataCollector, IDebugger dbg) throws TeamRepositoryException {
					
		if( dbg.isFlow() ) {
            Debug.enter(dbg, simpleName, new MethodName() {}.getName());
		}

		@SuppressWarnings("unchecked")
		IBuildEngineConfigTypeCollector<CreateBuildEngineConfigBorcType> dataCollectorBorc = (IBuildEngineConfigTypeCollector<CreateBuildEngineConfigBorcType>) dataCollector;
		List<CreateBuildEngineConfigBorcType> typeInstances = dataCollectorBorc.getTypeInstances();
		// The first failing instance throws and stops the loop. Instances that passed before it
		// are already recorded in propertySpecified. For each instance the name is checked before
		// the value, so a bad name hides any bad value.
		for(CreateBuildEngineConfigBorcType typeInstance : typeInstances ) {
			
			String name = typeInstance.getName();
			String value = typeInstance.getValue();
			
			if( typeInstance.validateName(dataCollector) == false ) {
				throw new TeamRepositoryException(NLS.bind(
						com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.nls.Messages.CBE_INVALID_CONFIG_BORC_NAME, 
						LogString.valueOf(name), 
						new Object[0]));
			}

			// validateValue relies on the kind that validateName looked up, so the two calls must
			// keep this order.
			if( typeInstance.validateValue(dataCollector) == false ) {
				throw new TeamRepositoryException(NLS.bind(
						com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.nls.Messages.CBE_INVALID_CONFIG_BORC_VALUE, 
						LogString.valueOf(name), 
						new Object[] {LogString.valueOf(value)}));
			}
		}
		if( dbg.isFlow() ) {
            Debug.leave(dbg, simpleName, new MethodName() {}.getName());
		}
	}
}
