package com.ibm.team.enterprise.smpe.toolkit.ant.builddefinition.type;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.extensions.common.IBuildConfigurationDataCollector;
import com.ibm.team.build.extensions.common.IBuildConfigurationDetails;
import com.ibm.team.build.extensions.common.IBuildConfigurationElementItem;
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
import com.ibm.team.enterprise.smpe.common.build.IBuildConfigurationElementItemBorc;
import com.ibm.team.enterprise.smpe.toolkit.ant.builddefinition.data.CreateBuildDefinitionConfigBorcData;
import com.ibm.team.enterprise.smpe.toolkit.internal.builddefinition.nls.Messages;
import com.ibm.team.enterprise.smpe.toolkit.internal.builddefinition.util.BuildConfigurationDetailsBorc;
import com.ibm.team.enterprise.smpe.toolkit.internal.builddefinition.util.BuildConfigurationPropertyBorc;
import com.ibm.team.enterprise.smpe.toolkit.internal.builddefinition.util.BuildDefinitionFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * BuildConfigurationElementItemBorc instances.
 */
public class BuildConfigurationElementItemBorc
       implements IBuildConfigurationElementItem<CreateBuildDefinitionConfigBorcType>
                , IBuildConfigurationElementItemBorc {
	
	/**
	 * Class name used as the first entry of every enter and leave debug trace in this class.
	 */
	private static final String simpleName = BuildConfigurationElementItemBorc.class.getSimpleName();

	/**
	 * The following attributes constitute a Build Orchestrator Build configuration description.
	 */
	// Context Element
	private static final String elementId = "com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorConfigurationElement";
	private static final String licenseId = IBuildDefinitionConstants.BUILD_LICENSE_NULL;

	// Context Details for the Build Element
	private static final String name = Descriptions.BuildOrchestratorConfigElementName;
	private static final String description = Descriptions.BuildOrchestratorConfigElementDescription;
	/**
	 * Declared as UNSPECIFIED, while the orchestrated build element declares BUILD.
	 */
	private static final BuildPhase buildPhase = BuildPhase.UNSPECIFIED;
	private static final boolean substitution = false;
	
	// Dimension attribute for the Build Element
	private static final List<String> propertyNameList = BuildConfigurationDetailsBorc.getName();

	// Team Processes for the Build Element
	private static final List<String> buildPropertyList = new ArrayList<String>();
	
	// Data type class of the element
	private static final Class<?> dataTypeClass = CreateBuildDefinitionConfigBorcType.class;
	
	// XML elements
	private static final String xmlComment = "  Build Orchestrator - Build Properties  ";
	private static final String xmlElement = "borcBuildProperty";

	// Ctor
	public BuildConfigurationElementItemBorc() {
		super();
	}

	/** Id of element */
	public final String getId() {
		// getId and getElementId both return elementId, so the id and the element id of this item
		// are always the same.
		return elementId;
	}

	/** Element Identifier */
	public final String getElementId() {
		return elementId;
	}

	/** Element License */
	public final String getLicenseId() {
		return licenseId;
	}

	/** Element name */
	public final String getName() {
		return name;
	}

	/** Element description */
	public final String getDescription() {
		return description;
	}

	/** Build phase */
	public final BuildPhase getBuildPhase() {
		return buildPhase;
	}

	/** Are build properties substitutable ? */
	public final boolean getSubstitution() {
		return substitution;
	}

	/** List of configuration property names of the element */
	@Override
	public final List<String> getPropertyNameList() {
		// Evaluated once when the class loads and shared by every instance; each call returns the
		// same list object.
		return propertyNameList;
	}

	/** List of build properties required by the team */
	@Override
	public final List<String> getBuildPropertyList() {
		// Always the same static list, empty when the class loads; anything a caller adds is seen
		// through every instance.
		return buildPropertyList;
	}

	/** Return element Class */
	public final Class<?> getDataTypeClass() {
		return dataTypeClass;
	}

	/** XML Comment */
	public final String getXmlComment() {
		return xmlComment;
	}

	/** XML Element */
	public final String getXmlElement() {
		return xmlElement;
	}

	/** Team property details of the build configuration
	 *  Not used for this element, always null
	 */
	@Override
	public final IBuildDefinitionTeamProperty getBuildDefinitionDetailsTeam(String configDetailsId) {
		return null;
	}

	/** Provide new configuration property
	 **/
	@Override
	public final IBuildDefinitionProperty newConfigProperty(String name, IDebugger dbg) {

		IBuildDefinitionProperty buildDefinitionProperty = new BuildConfigurationPropertyBorc(name, dbg);
		// validate name and value
		buildDefinitionProperty.validateName(null);
		// Both checks run with a null collector before the property is returned; their boolean
		// results are not used, so the property is returned whatever they report.
		buildDefinitionProperty.validateValue(null);

		return buildDefinitionProperty;
		
	}

	/** Create new configuration data instance 
	 **/
	public final IBuildDefinitionDataCollector<CreateBuildDefinitionConfigBorcType> newDataInstance(IBuildDefinitionTask task) {
		// Each call gives a fresh collector bound to the given task, with its own empty list and
		// map.
		return (new CreateBuildDefinitionConfigBorcData(task));
	}

	/** For all ANT specified elements perform the following:
	 * 	- Find or create a Build Configuration Element
	 * 	- Process the element with the ANT attribute list
	 * 
	 * 	All changes are set in the BuildDefinition Object
	 *  Processing applies for both Create and Edit
	 */
	@Override
	public final void process(IBuildDefinition definition, IBuildDefinitionDataCollector<?> data, IDebugger dbg)
			throws TeamRepositoryException {
	
		String methodName = (new MethodName(){}).getName();
		if (dbg.isFlow()) {
			String enter[] = {simpleName, methodName};
			Debug.enter(dbg, enter);
		}
		
		// get standard objects
		IBuildDefinitionTask task = data.getTask();
		IBuildDefinitionDetails buildDefinitionDetails = task.getBuildDefinitionDetails();
		
		// get items that need to be processed
		@SuppressWarnings("unchecked")
		IBuildConfigurationDataCollector<CreateBuildDefinitionConfigBorcType> buildConfigurationData = (IBuildConfigurationDataCollector<CreateBuildDefinitionConfigBorcType>) data;
		// The cast requires data to implement IBuildConfigurationDataCollector, as the collector
		// from newDataInstance does; any other collector fails here with ClassCastException.
		List<CreateBuildDefinitionConfigBorcType> dataTypeInstances = buildConfigurationData.getDataTypeInstances();

		// Check the BORC usage
		boolean buildOrchestrator = (dataTypeInstances.size() > 0)
		|| elementId.equals(buildDefinitionDetails.getRequiredElement());

		// if no elements specified and the element is not required then skip
		if (!buildOrchestrator) {
			// Skipped only when no instances were collected and the definition does not name this
			// element as required. The early return emits its own leave trace so the enter trace
			// stays paired.
			if (dbg.isFlow()) {
				String leave[] = {simpleName, methodName};
				Debug.leave(dbg, leave);
			}
			return;
		}

		// get the element details
		IBuildConfigurationDetails buildConfigurationDetails = BuildDefinitionFactory.createBorcElementDetails();
		// The details come from the factory, not from this item's own constants; their id is the
		// key used to look up the element.
		String configDetailsId = buildConfigurationDetails.getId();

		// - Get/Create the build configuration element
		IBuildConfigurationElement buildConfigurationElement = task.findConfigurationElement(definition, configDetailsId);

		// Have we specified properties ?
		@SuppressWarnings("unchecked")
		Map<String, CreateBuildDefinitionConfigBorcType> propertySpecified = (Map<String, CreateBuildDefinitionConfigBorcType>) data.getPropertySpecified();

		// valid build element ?
		if (!buildDefinitionDetails.getSupportedElements().contains(elementId)) {
			// invalid build element specified
			String result = NLS.bind(Messages.CBD_INVALID_BUILDELEMENT, elementId, buildConfigurationDetails.getName());
			// Thrown before any element is created or any property is written.
			throw new TeamRepositoryException(result);
		}

		// An element already on the definition is reused, so an edit keeps its existing
		// properties; only a missing element is built from the details and added.
		if (buildConfigurationElement == null) {
			// Create the Build Configuration IBM BORC Element
			buildConfigurationElement = BuildItemFactory.createBuildConfigurationElement();
			buildConfigurationElement.setName(buildConfigurationDetails.getName());
			buildConfigurationElement.setDescription(buildConfigurationDetails.getDescription());
			buildConfigurationElement.setElementId(buildConfigurationDetails.getElementId());
			buildConfigurationElement.setBuildPhase(buildConfigurationDetails.getBuildPhase());
			buildConfigurationElement.setVariableSubstitutionAllowed(buildConfigurationDetails.getSubstitution());

			// add into the BD Configuration array and set
			task.addBuildElement(definition, buildConfigurationElement);
		}
		// Only names in the details list are applied; a specified property whose name is not in
		// this list is ignored by the loop.
		List<String> configPropertyNames = buildConfigurationDetails.getPropertyNameList();

		// set all of the BORC properties scanning for attribute processing
		for (String configPropertyName : configPropertyNames) {

			// always set the elements into the existing Build Element
			IConfigurationProperty configProperty = buildConfigurationElement.getConfigurationProperty(configPropertyName);

			// if the property is found then update any properties
			if (configProperty != null) {
				// A specified value always wins. With no specified value, the default is written
				// only when the task is not update-only, so an edit leaves unspecified properties
				// unchanged.
				if (propertySpecified.containsKey(configPropertyName)) {
					// update this element position
					CreateBuildDefinitionConfigBorcType configPropertyType = propertySpecified.get(configPropertyName);
					String value = task.getDerivedPropertyValue(configPropertyType);

					// set the value into the Build Definition Configuration Element
					configProperty.setValue(value);
				} else if (!task.isUpdateOnly()) {
					// Always set/overwrite the default value for Create only
					IBuildDefinitionProperty buildDefinitionProperty = BuildDefinitionFactory.createConfigPropertyBorc(configPropertyName, dbg);

					// set the value into the Build Definition Configuration Element
					// handles default if available
					task.setConfigPropertyDefault(definition, buildConfigurationDetails, configProperty, buildDefinitionProperty);
				}

			} else {
				// property not in the element, set it on the definition
				if (propertySpecified.containsKey(configPropertyName)) {

					// update this element position
					CreateBuildDefinitionConfigBorcType configPropertyType = propertySpecified.get(configPropertyName);
					// The element has no such property, so the value is set on the definition
					// under the details id and the property name instead.
					String value = task.getDerivedPropertyValue(configPropertyType);

					// set the value into the Build Definition Configuration Element
					definition.setConfigurationProperty(buildConfigurationDetails.getId(), configPropertyName, value);

				} else if (!task.isUpdateOnly()) {

					// Always set/overwrite the default value for Create only
					IBuildDefinitionProperty buildDefinitionProperty = BuildDefinitionFactory.createConfigPropertyBorc(configPropertyName, dbg);

					// set the value into the Build Definition Configuration Element
					// handles default if available
					task.setConfigPropertyDefault(definition, buildConfigurationDetails, configProperty, buildDefinitionProperty);
				}
			}
		}
		if (dbg.isFlow()) {
			String leave[] = {simpleName, methodName};
			Debug.leave(dbg, leave);
		}
	}

	/** Validate the name and value of each specified element
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void validate(IBuildDefinitionDataCollector<?> data, IDebugger dbg)
			throws TeamRepositoryException {

		String methodName = (new MethodName(){}).getName();
		if (dbg.isFlow()) {
			String enter[] = {simpleName, methodName};
			Debug.enter(dbg, enter);
		}
		
		// The cast requires data to implement IBuildConfigurationDataCollector; any other
		// collector fails here with ClassCastException.
		IBuildConfigurationDataCollector<?> buildConfigurationData = (IBuildConfigurationDataCollector<?>) data;

		// Get list of dataTypes
		List<CreateBuildDefinitionConfigBorcType> dataTypeInstances = (List<CreateBuildDefinitionConfigBorcType>) buildConfigurationData.getDataTypeInstances();

		// validate name and value
		for (CreateBuildDefinitionConfigBorcType dataType : dataTypeInstances) {
			String configPropertyName = dataType.getName();
			String configPropertyValue = dataType.getValue();
			// Instances are checked in list order and the first failure throws, so later instances
			// go unchecked. The name is checked before the value, and the value message carries
			// both.
			boolean nameValid = dataType.validateName(data);
			if (!nameValid) {
				// invalid name specified
				String logConfigPropertyName = LogString.valueOf(configPropertyName);
				String result = NLS.bind(Messages.CBD_INVALID_CONFIG_BORC_NAME, logConfigPropertyName);
				throw new TeamRepositoryException(result);
			}
			boolean valueValid = dataType.validateValue(data);
			if (!valueValid) {
				// invalid value specified
				String logConfigPropertyName = LogString.valueOf(configPropertyName);
				String logConfigPropertyValue = LogString.valueOf(configPropertyValue);
				String result = NLS.bind(Messages.CBD_INVALID_CONFIG_BORC_VALUE, logConfigPropertyName, logConfigPropertyValue);
				throw new TeamRepositoryException(result);
			}
		}
		if (dbg.isFlow()) {
			String leave[] = {simpleName, methodName};
			Debug.leave(dbg, leave);
		}
	}

}
