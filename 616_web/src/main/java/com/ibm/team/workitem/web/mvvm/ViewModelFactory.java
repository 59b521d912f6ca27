/*
 * Builds the editor widget for one work item attribute, either from a registered presentation or
 * from the widget class named in its creation spec. isViewModel decides which: it asks the
 * presentation registry for the presentation id, and a comments attribute is always looked up
 * under the discussion presentation. On the registry path, createWidget builds an instantiate
 * context from the working copy, view config and link-detection settings, and asks the
 * presentation for its view. Attribute presentations first get an attribute model registered on
 * the working copy, and its values are filled in only once the view exists.
 */
package com.ibm.team.workitem.web.mvvm;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.client.dtos.LinkDetectionConfigDTO;
import com.ibm.team.workitem.web.internal.registry.PresentationRegistry;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
import com.ibm.team.workitem.web.mvvm.dialog.DialogLauncher;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.ui.internal.EditorPresentation;
import com.ibm.team.workitem.web.ui.internal.LinkDetectionConfig;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditor;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemEditorContext;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute.AttributePresentation;

/**
 * Factory class for view model related objects.
 */
public class ViewModelFactory extends DojoObject {

	/**
	 * Returns true exactly when the registry holds a presentation for the id; for the comments
	 * type the given presentation id is ignored.
	 */
	public static boolean isViewModel(String attributeTypeId, String presentationId) {
		attributeTypeId = AttributeTypes.normalize(attributeTypeId);
		if (attributeTypeId == "comments")
			presentationId = "com.ibm.team.workitem.kind.internal.discussion";
		WorkItemEditorPresentation presentation = PresentationRegistry.getInstance()
				.getPresentation(presentationId);
		if (presentation != null)
			return true;
		return false;
	}

	/**
	 * Returns the view defined by the specified presentation.
	 */
	public static _Widget createWidget(WorkItemEditor.WidgetConfigurationParams creationArgs) {
		// Non-registry path: the spec's widget class is constructed reflectively, with the
		// creation args and the value node as its two constructor arguments.
		if (!isViewModel(creationArgs.attributeTypeId, creationArgs.presentation.presentationId)) {
			return (_Widget) Types.newInstance(
					creationArgs.creationSpec.widget,
					new Object[] {creationArgs, creationArgs.valueNode});
		} else {
			EditorPresentation attributePresentation = 
				new EditorPresentation(creationArgs.presentation);
			// The presentation is fetched again under the wrapper's id, because isViewModel
			// returns only a boolean.
			WorkItemEditorPresentation presentation = 
				PresentationRegistry.getInstance().getPresentation(
						attributePresentation.getPresentationId());
			// working copy
			WorkItemWorkingCopy workItem = 
				creationArgs.workingCopy.getWorkingCopy();
			//the property name is "presentationProps" for a "normal" attribute
			//the property name is "inlinePresentationProps" for an inline attribute
			JSMap property = (JSMap) creationArgs.workingCopy.getWorkItemSpec().get("presentationProps");
			// A spec with no presentationProps is read as an inline attribute from
			// inlinePresentationProps instead.
			if(property == null)
			{
				property = (JSMap) creationArgs.workingCopy.getWorkItemSpec().get("inlinePresentationProps");
			}
			// bidiSupport is read reflectively from the raw presentation object, and the
			// link-detection config is built from the DTO in the chosen props map.
			WorkItemEditorPresentation.InstantiateContext instantiateContext =
				new WorkItemEditorPresentation.InstantiateContext().editorPresentation(attributePresentation).bidiSupport(
						(Boolean)Properties.getProperty(creationArgs.presentation, "bidiSupport")).editorContext(new WorkItemEditorContext().workingCopy(workItem).viewConfig(creationArgs.viewConfig).linkDetectionConfig(LinkDetectionConfig.createFrom((LinkDetectionConfigDTO)property.get("linkDetectionConfig"))));
			_Widget widget = null;
			if (presentation instanceof AttributePresentation) {
				// The registered model is the one handed to the view model params below and
				// populated after the view is created.
				AttributeModel attributeModel = workItem.registerAttributeModel(
					new AttributeModel.AttributeModelParams()
					.attributeId(creationArgs.attributeId)
					.attributeLabel(creationArgs.presentation.attributeLabel)
					.attributeTypeId(creationArgs.attributeTypeId));
				@SuppressWarnings("unchecked")
				AttributeViewModel.AttributeViewModelParams viewModelParams = 
					new AttributeViewModel.AttributeViewModelParams()
					.editorPresentation(attributePresentation)
					.dialogLauncher(new DialogLauncher(creationArgs.workingCopy))
					.attributeModel(attributeModel)
					.attributeId(creationArgs.attributeId)
					.attributeLabel(creationArgs.presentation.attributeLabel);
				// The proxy is attached as a plain property rather than through the builder chain.
				Properties.setProperty(viewModelParams, "workingCopy", creationArgs.workingCopy);
				widget = ((AttributePresentation)presentation).createView(
					instantiateContext,
					viewModelParams,
					creationArgs.valueNode);
				// Runs after createView, so the view built from viewModelParams already holds this
				// model when its values are filled.
				attributeModel.populateValues();
			} else {
				// Presentations that are not attribute presentations receive null in place of view
				// model params.
				widget = presentation.createView(
					instantiateContext,
					null,
					creationArgs.valueNode);
			}
			return widget;
		}
	}
}
