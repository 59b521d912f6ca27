package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ant.AntMessages;

import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Ant task for retrieving information to properties from a build result
 * 
 * 
 */
public class BuildResultRetrieverTask extends AbstractRetrieverTask {

	/**
	 * The values of these attributes are names of Ant properties to set, not the values
	 * themselves.
	 */
	public static final String LABEL_PROPERTY = "labelProperty"; //$NON-NLS-1$

	public static final String DELETE_ALLOWED_PROPERTY = "deleteAllowedProperty"; //$NON-NLS-1$

	public static final String TAGS_PROPERTY = "tagsProperty"; //$NON-NLS-1$
	
	private String fLabelProperty = null;

	private String fDeleteAllowedProperty = null;

	private String fTagsProperty = null;

	/**
	 * Create a BuildResultRetrieverTask
	 * 
	 * @term Task instances can be obtained through calls to Project
	 *       .createTask passing the name of the task desired and then using
	 *       Task.perform, or through direct calls on Project.executeTask passing
	 *       the name of the task desired. Task writers are encouraged to use
	 *       the Project methods, since they can take advantage of data type
	 *       definitions and task name definitions. Reference Project.createTask
	 * @term Task instance should contain a attribute to support each attribute
	 *       in it's task element, and use reflection to call the proper
	 *       attribute setter method on the task instance. Optionally, create
	 *       the task instance, and pass it to the project using the
	 *       Project.addTask method.
	 * @see org.apache.tools.ant.Project#createTask(String)
	 * @see org.apache.tools.ant.Project#executeTask(String)
	 * @see org.apache.tools.ant.ProjectHelper
	 */
	public BuildResultRetrieverTask() {
	}

	protected String getLabelProperty() {
		return fLabelProperty;
	}

	public void setLabelProperty(String labelProperty) {
		this.fLabelProperty = labelProperty;
	}

	protected String getDeleteAllowedProperty() {
		return fDeleteAllowedProperty;
	}

	public void setDeleteAllowedProperty(String deleteAllowedProperty) {
		this.fDeleteAllowedProperty = deleteAllowedProperty;
	}

	protected String getTagsProperty() {
		return fTagsProperty;
	}

	public void setTagsProperty(String tagsProperty) {
		this.fTagsProperty = tagsProperty;
	}

	/**
	 * Sets the label, delete allowed and tags project properties, where
	 * requested, from the build result.
	 * 
	 * @see AbstractRetrieverTask#retrieveDataFromBuildResult()
	 */
	protected void retrieveDataFromBuildResult() throws Exception {
		// The complete item is fetched even when no property attribute was given.
		IBuildResult buildResult = getBuildResult(IBuildResult.PROPERTIES_COMPLETE);

		// Each project property is set only when its attribute was supplied.
		if (fLabelProperty != null) {
			String label = buildResult.getLabel();
			getProject().setProperty(fLabelProperty, label);
			if (isVerbose())
				log(NLS.bind(
						AntMessages.BuildResultRetrieverTask_PROPERTY_SET_TO_VALUE,
						fLabelProperty, label));
		}

		if (fDeleteAllowedProperty != null) {
			// The flag is stored as the text "true" or "false".
			String deleteAllowed = new Boolean(buildResult.isDeleteAllowed())
					.toString();
			getProject().setProperty(fDeleteAllowedProperty, deleteAllowed);
			if (isVerbose())
				log(NLS.bind(
						AntMessages.BuildResultRetrieverTask_PROPERTY_SET_TO_VALUE,
						fDeleteAllowedProperty, deleteAllowed));
		}

		if (fTagsProperty != null) {
			String tags = buildResult.getTags();
			getProject().setProperty(fTagsProperty, tags);
			if (isVerbose()) {
				log(NLS.bind(
						AntMessages.BuildResultRetrieverTask_PROPERTY_SET_TO_VALUE,
						fTagsProperty, tags));
			}
		}
	}

	/**
	 * The base attributes come first, so the UUID/definition-id rule applies to this task too.
	 */
	protected void collectAntAttributes(List antAttributes) {
		super.collectAntAttributes(antAttributes);
		
		antAttributes.add(new AntAttribute(LABEL_PROPERTY, fLabelProperty, false));
		antAttributes.add(new AntAttribute(DELETE_ALLOWED_PROPERTY, fDeleteAllowedProperty, false));
		antAttributes.add(new AntAttribute(TAGS_PROPERTY, fTagsProperty, false));
	}
}
