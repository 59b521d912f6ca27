/*
 * An operation-behavior editor that shows three checkboxes and converts their checked states to
 * and from a JSON content string. postCreate builds the checkboxes and places them into the three
 * element fields; initialize and getContent both use those checkboxes, so postCreate must run
 * first. initialize parses the incoming content and ticks the box for each known feature id, and
 * getContent writes the ticked boxes back out as feature ids. Any checkbox click sets the shared
 * _changesPending flag and notifies listeners; getContent clears that flag after serializing.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;

public class ImpliedPropertiesEditor extends AbstractOperationBehaviorCustomEditor implements _Templated {
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web.process", "ui/internal/operationbehavior/templates/ImpliedPropertiesEditor.html");

	@InitializeInPrototype
	protected final Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
	
	
	private HTMLElement _unAssignedNode;
	
	private HTMLElement _startWorkingNode;

	private HTMLElement _resolveNode;
	
	private CheckBox _unAssignedNodeCheckBox;
	
	private CheckBox _startWorkingNodeCheckBox;
	
	private CheckBox _resolveNodeCheckBox;
	
	/**
	 * Set to true by any checkbox click and back to false by getContent; changesPending reports
	 * it.
	 */
	private boolean _changesPending = false;
	/**
	 * These three nested classes mirror the stored JSON shape
	 * {"features":{"feature":[{"id":...}]}}.
	 */
	private static class Feature{
		public String id;
	}
	private static class Features{
		public Feature[] feature;
	}
	
	private static class ImpliedPropertiesOperationData{
		public Features features;
		public ImpliedPropertiesOperationData() {
			features = new Features();			
		}
	}

	public ImpliedPropertiesEditor(AbstractOperationBehaviorCustomEditorParams params) {
		super(params);
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// create 'Unassigned' on Team Area Change checkbox
		CheckBox.CheckBoxParameters unAssignedNodeParams = new CheckBox.CheckBoxParameters();
		unAssignedNodeParams.label = "'Unassigned' on Team Area Change";
		// Every click, whether it checks or unchecks the box, marks the editor as changed and
		// fires notifyContentChanged through _widgetContentChanged.
		unAssignedNodeParams.onClickHandler = new AbstractFormWidget.IClickHandler(){
			public boolean handleClick(MouseEvent event) {
				_widgetContentChanged(true);
				return false;
			}
		};
		_unAssignedNodeCheckBox = new CheckBox(unAssignedNodeParams);
		dojo.place(_unAssignedNodeCheckBox.domNode, _unAssignedNode);

		
		// create 'Current User on start working' checkbox
		CheckBox.CheckBoxParameters startWorkingNodeParams = new CheckBox.CheckBoxParameters();
		startWorkingNodeParams.label = "Current User on start working";
		startWorkingNodeParams.onClickHandler = new AbstractFormWidget.IClickHandler(){
			public boolean handleClick(MouseEvent event) {
				_widgetContentChanged(true);
				return false;
			}
		};
		_startWorkingNodeCheckBox = new CheckBox(startWorkingNodeParams);
		dojo.place(_startWorkingNodeCheckBox.domNode, _startWorkingNode);

		
		// create 'Current User on resolve' checkbox
		CheckBox.CheckBoxParameters resolveNodeParams = new CheckBox.CheckBoxParameters();
		resolveNodeParams.label = "Current User on resolve";
		resolveNodeParams.onClickHandler = new AbstractFormWidget.IClickHandler(){
			public boolean handleClick(MouseEvent event) {
				_widgetContentChanged(true);
				return false;
			}
		};
		_resolveNodeCheckBox = new CheckBox(resolveNodeParams);
		dojo.place(_resolveNodeCheckBox.domNode, _resolveNode);

	}

	@Override
	public void initialize(String content, String operationBehaviorId) {
		super.initialize(content, operationBehaviorId);
		if (content != null) {
			// For example, content {"features":{"feature":[{"id":"assignOnResolve"}]}} ticks only
			// the resolve checkbox.
			ImpliedPropertiesOperationData operationData = (ImpliedPropertiesOperationData) dojo.fromJson(content);
			// Null content, a missing features object or an empty feature array leaves all
			// checkboxes in their current state.
			if (operationData != null && operationData.features != null && operationData.features.feature != null && operationData.features.feature.length > 0){
                for(Feature feature: operationData.features.feature){
                	// Ids other than the three known ones are skipped. Matches only ever set a box
                	// to checked and never clear one, so a box that is already checked stays
                	// checked.
                	if(feature.id == "unassignOnAreaChange") {
                		_unAssignedNodeCheckBox.setChecked(true);
                	} else if(feature.id == "assignOnStartWorking") {
                		_startWorkingNodeCheckBox.setChecked(true);
                	} else if(feature.id == "assignOnResolve") {
                		_resolveNodeCheckBox.setChecked(true);
                	}
                }
            }
		         
		} 
	}

	protected String getContent() { 
		ImpliedPropertiesEditor.ImpliedPropertiesOperationData saveData = new ImpliedPropertiesEditor.ImpliedPropertiesOperationData();
		// A fresh Features object with an empty array is built here, so with nothing checked the
		// output is {"features":{"feature":[]}}.
		saveData.features = new Features();
		saveData.features.feature = JSArrays.<Feature> create();
		// Ids are appended in a fixed order: unassign, then start working, then resolve,
		// regardless of the order in which they were loaded.
		if(_unAssignedNodeCheckBox.isChecked()){
			Feature feature = new Feature();
			feature.id = "unassignOnAreaChange";
			JSArrays.<ImpliedPropertiesEditor.Feature> push(saveData.features.feature, feature);
		}
		if(_startWorkingNodeCheckBox.isChecked()){
			Feature feature = new Feature();
			feature.id = "assignOnStartWorking";
			JSArrays.<ImpliedPropertiesEditor.Feature> push(saveData.features.feature, feature);
		}
		if(_resolveNodeCheckBox.isChecked()){
			Feature feature = new Feature();
			feature.id = "assignOnResolve";
			JSArrays.<ImpliedPropertiesEditor.Feature> push(saveData.features.feature, feature);
		}
		// Passing false to dojo.toJson gives compact JSON without pretty-printing.
		String returnString = dojo.toJson(saveData, false);
		// Reading the content has side effects: it resets the pending flag to false and also calls
		// notifyContentChanged.
		_widgetContentChanged(false);
		return returnString;
	}

	/**
	 * The editor places no conditions on saving.
	 */
	protected boolean canSave() {
		return true;
	}

	/**
	 * Returns no validation message, because every combination of the three checkboxes is
	 * accepted.
	 */
	protected String validate() {
		return null;
	}

	protected boolean changesPending() {
		return _changesPending;
	}
	
	
	@Override
	public void destroy(boolean preserveDom) {
		// The child checkbox widgets are destroyed before the superclass destroy runs, and each
		// receives the same preserveDom flag.
		_unAssignedNodeCheckBox.destroy(preserveDom);
		_resolveNodeCheckBox.destroy(preserveDom);
		_startWorkingNodeCheckBox.destroy(preserveDom);
		super.destroy(preserveDom);
	}	
	
	
	
	
	/**
	 * The single path shared by click handlers and getContent. It records the flag and then
	 * notifies listeners, so listeners already see the updated changesPending value.
	 */
	private void _widgetContentChanged(boolean isChanged) {
		_changesPending = isChanged;
		notifyContentChanged();
	}

}
