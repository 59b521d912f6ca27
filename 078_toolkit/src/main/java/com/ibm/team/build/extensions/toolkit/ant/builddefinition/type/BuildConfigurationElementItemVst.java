/*
 * Holds fixed metadata for one build configuration element and applies collected property data for
 * it to a build definition. process reads the task and the collected instances from the data
 * collector. With at least one instance, it rejects an element the definition does not support,
 * adds the element when absent, then gives each listed property either the specified derived value
 * or, outside update-only mode, its default. With no instances and not update-only, it drops the
 * element from the definition. validate walks the collected instances and throws on the first bad
 * name or value.
 */
package com.ibm.team.build.extensions.toolkit.ant.builddefinition.type;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.builddefinition.IVSTestConfigurationElement;
import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.extensions.common.IBuildConfigurationDataCollector;
import com.ibm.team.build.extensions.common.IBuildConfigurationDetails;
import com.ibm.team.build.extensions.common.IBuildConfigurationElementItem;
import com.ibm.team.build.extensions.common.IBuildConfigurationElementItemVst;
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
import com.ibm.team.build.extensions.toolkit.ant.builddefinition.data.CreateBuildDefinitionConfigVstData;
import com.ibm.team.build.extensions.toolkit.internal.builddefinition.nls.Messages;
import com.ibm.team.build.extensions.toolkit.internal.builddefinition.util.BuildConfigurationDetailsVst;
import com.ibm.team.build.extensions.toolkit.internal.builddefinition.util.BuildConfigurationPropertyVst;
import com.ibm.team.build.extensions.toolkit.internal.builddefinition.util.BuildDefinitionFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Item definition for the Vst (VSTest configuration) IBM Team Build configuration 
 * element.
 * <p>
 * Creates, updates or removes the configuration element and its properties 
 * in a build definition.
*/
public class BuildConfigurationElementItemVst
	implements IBuildConfigurationElementItem<CreateBuildDefinitionConfigVstType>,
	IBuildConfigurationElementItemVst {
	// simple name for debug
	private static final String simpleName =
		BuildConfigurationElementItemVst.class.getSimpleName();
	/****************************************************************
	 *********************		Vst Element Details		**********
	 ****************************************************************/
	private static final String elementId = "com.ibm.team.build.vstest.config";
	private static final String licenseId = IBuildDefinitionConstants.BUILD_LICENSE_NULL;
	private static final String name = Descriptions.VsTestConfigElementName;
	private static final String description = Descriptions.VsTestConfigElementDescription;
	private static final BuildPhase buildPhase = IVSTestConfigurationElement.BUILD_PHASE;
	/**
	 * Returned by getSubstitution only; process sets variable substitution from the details object
	 * built by BuildDefinitionFactory.
	 */
	private static final boolean substitution = true;
	/**
	 * Loaded once at class initialisation and returned as the same shared instance by
	 * getPropertyNameList.
	 */
	private static final List<String> propertyNameList =
			BuildConfigurationDetailsVst.getName();
	/**
	 * Empty at start and never filled by this class; getBuildPropertyList exposes this shared
	 * instance.
	 */
	private static final List<String> buildPropertyList = new ArrayList<String>();
	/****************************************************************
	 * ********************		XML		***************************
	 ****************************************************************/
	private static final String xmlComment = "  VSTest Configuration - Build Properties  ";
	private static final String xmlElement = "vstBuildProperty";
	/****************************************************************
	 * ********************		Data 	 ***************************
	 ***************************************************************/
	private static final Class<?> dataTypeClass = CreateBuildDefinitionConfigVstType.class;

	/***************************************************************
	 *********************		Class Methods	********************
	 ***************************************************************/
	/**
	 * @see com.ibm.team.build.extensions.common.IBuildConfigurationElementItemVst#getId()
	 */
	@Override
	public final String getId() {
		// Same id as getElementId; process compares it against the definition's supported
		// elements.
		return elementId;
	}
	public final String getElementId() {
		return elementId;
	}
	public final String getLicenseId() {
		return licenseId;
	}
	public final String getName() {
		return name;
	}
	public final String getDescription() {
		return description;
	}
	public final BuildPhase getBuildPhase() {
		return buildPhase;
	}
	public final boolean getSubstitution() {
		return substitution;
	}
	@Override
	public final List<String> getPropertyNameList() {
		return propertyNameList;
	}
	public final List<String> getBuildPropertyList() {
		return buildPropertyList;
	}
	public final String getXmlComment() {
		return xmlComment;
	}
	/**
	 * @see com.ibm.team.build.extensions.common.IBuildConfigurationElementItem#getXmlElement()
	 */
	@Override
	public final String getXmlElement() {
		return xmlElement;
	}
	@Override
	public final Class<?> getDataTypeClass() {
		return dataTypeClass;
	}
	public final IBuildDefinitionTeamProperty getBuildDefinitionDetailsTeam(String elementId) {
		// Always returns null for any argument, so callers get no team property object for this
		// element.
		return null;
	}
	/**
	 * @see com.ibm.team.build.extensions.common.IBuildConfigurationElementItem#newConfigProperty(java.lang.String, com.ibm.team.build.extensions.common.debug.IDebugger)
	 */
	@Override
	public final IBuildDefinitionProperty newConfigProperty(String name,
			IDebugger dbg) {
		// Both validation calls are made with a null collector and their results are not checked
		// before the property is returned.
		IBuildDefinitionProperty result = new BuildConfigurationPropertyVst(name, dbg);
		result.validateName(null);
		result.validateValue(null);
		return result;
	}
	/**
	 * @see com.ibm.team.build.extensions.common.IBuildConfigurationElementItem#newDataInstance(com.ibm.team.build.extensions.common.IBuildDefinitionTask)
	 */
	@Override
	public final IBuildDefinitionDataCollector<CreateBuildDefinitionConfigVstType> newDataInstance(
			IBuildDefinitionTask task) {
		// A new collector tied to the given task on every call.
		return new CreateBuildDefinitionConfigVstData(task);
	}
	/**
	 * @see com.ibm.team.build.extensions.common.IBuildConfigurationElementItem#process(com.ibm.team.build.common.model.IBuildDefinition, com.ibm.team.build.extensions.common.IBuildDefinitionDataCollector, com.ibm.team.build.extensions.common.debug.IDebugger)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void process(IBuildDefinition definition,
			IBuildDefinitionDataCollector<?> dataCollector,
			IDebugger dbg) throws TeamRepositoryException {
		// Debug enter and leave records are written only when flow tracing is enabled.
		if (dbg.isFlow())
			Debug.enter(dbg, new String[] {simpleName,
				new MethodName() {}.getName()});
		IBuildDefinitionTask task = dataCollector.getTask();
		IBuildDefinitionDetails buildDefinitionDetails = task.getBuildDefinitionDetails();
		// The collector must also be an IBuildConfigurationDataCollector, or this cast throws
		// ClassCastException before anything changes.
		List<CreateBuildDefinitionConfigVstType> dataTypeInstances =
				 ((IBuildConfigurationDataCollector)dataCollector).getDataTypeInstances();
		// Any instance at all leads to the create-or-update path; zero instances lead to the
		// removal path.
		if (dataTypeInstances.size() > 0) {
			//
			//  Config has been found
			//
			IBuildConfigurationDetails configDetails = 
					BuildDefinitionFactory.createVstElementDetails();
			// Looked up by the id from the factory details before the support check runs.
			IBuildConfigurationElement configElement =
					task.findConfigurationElement(definition, configDetails.getId());
			Map<String, CreateBuildDefinitionConfigVstType> propertySpecified = 
					dataCollector.getPropertySpecified();
			//
			// validate the element is supported by the definition
			//
			if (!buildDefinitionDetails.getSupportedElements().contains(getId())) {
				// Raised before the element or any property is touched, so an unsupported element
				// leaves the definition unchanged.
				throw	new TeamRepositoryException(
							NLS.bind(Messages.CBD_INVALID_BUILDELEMENT,
								getId(), new Object[] {configDetails.getName()} ));
			}
			// A new element is built only if none was found; it takes name, description, id, phase
			// and substitution from configDetails and is added through the task.
			if (configElement == null) {
				// Create the build configuration element
				configElement =
						BuildItemFactory.createBuildConfigurationElement();
				configElement.setName(configDetails.getName());
				configElement.setDescription(configDetails.getDescription());
				configElement.setElementId(configDetails.getElementId());
				configElement.setBuildPhase(configDetails.getBuildPhase());
				configElement.setVariableSubstitutionAllowed(configDetails.getSubstitution());
				task.addBuildElement(definition, configElement);
			}
			// 
			//  for each of the configuration property name 
			//
			for (String configPropertyName : configDetails.getPropertyNameList()) {
				// see if the property already exists
				IConfigurationProperty configProperty = 
						configElement.getConfigurationProperty(configPropertyName);
				// An existing property takes the specified value if one was given; otherwise it is
				// reset to its default unless the task is update-only.
				if (configProperty != null) {
					//
					// existing property 
					//
					if (propertySpecified.containsKey(configPropertyName)) {
						//
						// set the property to the requested value
						//
						CreateBuildDefinitionConfigVstType configPropertyType =
								propertySpecified.get(configPropertyName);
						// The task derives the value from the specified instance before it is
						// stored on the existing property.
						configProperty.setValue(task.getDerivedPropertyValue(configPropertyType));
					} else {
						//
						// not specified -- see if should reset to default
						//
						if (!task.isUpdateOnly()) {
							// Skipped in update-only mode so that unspecified properties keep
							// their current values.
							IBuildDefinitionProperty buildDefinitionProperty = 
									BuildDefinitionFactory.createConfigPropertyVst(configPropertyName, dbg);
							task.setConfigPropertyDefault(definition, configDetails, configProperty, buildDefinitionProperty);
						}
					}
				} else {
					//
					// new property 
					//
					if (propertySpecified.containsKey(configPropertyName)) {
						CreateBuildDefinitionConfigVstType configPropertyType =
								propertySpecified.get(configPropertyName);
						// A property not yet on the element is stored through the definition under
						// the element id.
						definition.setConfigurationProperty(configDetails.getId(), configPropertyName,
								task.getDerivedPropertyValue(configPropertyType));
					} else {
						//
						// not specified -- see if should set to default
						//
						if (!task.isUpdateOnly()) {
							IBuildDefinitionProperty buildDefinitionProperty = 
									BuildDefinitionFactory.createConfigPropertyVst(configPropertyName, dbg);
							// configProperty is null here, so the default handler is called with
							// no existing property.
							task.setConfigPropertyDefault(definition, configDetails, configProperty, buildDefinitionProperty);
						}
					}
				}
			}
		} else {
			//
			// Config has not been found 
			//
			if (!task.isUpdateOnly()) {
				//
				//  remove the configuration if it exists
				//
				IBuildConfigurationDetails configDetails = 
						BuildDefinitionFactory.createVstElementDetails();
				// Reached only when the task is not update-only; an element that is not there is
				// simply left absent.
				IBuildConfigurationElement configElement =
						task.findConfigurationElement(definition, configDetails.getId());
				if (configElement != null) {
					task.removeBuildElement(definition, configElement);
				}
			}
		}
		if (dbg.isFlow())
			Debug.leave(dbg, new String[] {simpleName,
				new MethodName() {}.getName()});
		return;
	}
	/**
	 * @see com.ibm.team.build.extensions.common.IBuildConfigurationElementItem#validate(com.ibm.team.build.extensions.common.IBuildDefinitionDataCollector, com.ibm.team.build.extensions.common.debug.IDebugger)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void validate(IBuildDefinitionDataCollector<?> dataCollector,
			IDebugger dbg) throws TeamRepositoryException {
		if (dbg.isFlow())
			Debug.enter(dbg, new String[] {simpleName,
				new MethodName() {}.getName()});
		// With an empty list the loop does nothing and validation succeeds.
		List<CreateBuildDefinitionConfigVstType> dataTypeInstances =
				 ((IBuildConfigurationDataCollector)dataCollector).getDataTypeInstances();
		//
		//  check all the properties associated with this configuration
		//
		for (CreateBuildDefinitionConfigVstType dataTypeInstance : dataTypeInstances ) {
			String name = dataTypeInstance.getName();
			String value = dataTypeInstance.getValue();
			//
			// validate property name 
			//
			if (!dataTypeInstance.validateName(dataCollector)) {
				// The name check comes first, so an instance with a bad name is reported without
				// its value; the first failure stops further checks.
				throw new TeamRepositoryException(
						NLS.bind(Messages.CBD_INVALID_CONFIG_VST_NAME, 
								LogString.valueOf(name)));
			}
			//
			//  validate property value
			//
			if (!dataTypeInstance.validateValue(dataCollector)) {
				// The message carries both name and value; LogString formats each of them for
				// logging.
				throw new TeamRepositoryException(
						NLS.bind(Messages.CBD_INVALID_CONFIG_VST_VALUE, 
								LogString.valueOf(name), LogString.valueOf(value)));
			}
		}
		if (dbg.isFlow())
			Debug.leave(dbg, new String[] {simpleName,
				new MethodName() {}.getName()});
		return;
	}
}
