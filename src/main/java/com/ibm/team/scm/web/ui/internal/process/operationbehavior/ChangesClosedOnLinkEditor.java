/*
 * Edits the component list of the changes-closed-on-link precondition and converts it to and from
 * the precondition's JSON string. The editor keeps one model, created on the first
 * getComponentConfigurationModel call and returned on every later call. The model reads the stored
 * JSON into _components and the match-all flag _matchid. It writes the grid's configured
 * components back as a list of component UUIDs together with that flag.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.scm.web.dtos.ComponentDTO;

/**
 * Editor for Changes Closed on Link condition
 */
public class ChangesClosedOnLinkEditor extends AbstractComponentConfigurationEditor {

	ChangesClosedOnLinkModel _model;

	public ChangesClosedOnLinkEditor(AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams params) {
		super(params);
	}
	
	/**
	 * @see com.ibm.team.scm.web.ui.internal.process.operationbehavior.AbstractComponentConfigurationEditor#getComponentConfigurationModel(com.ibm.team.scm.web.ui.internal.process.operationbehavior.AbstractComponentConfigurationEditor.AbstractComponentConfigurationModelParams)
	 */
	@Override
	protected AbstractComponentConfigurationModel getComponentConfigurationModel(AbstractComponentConfigurationModelParams params) {
		if(this._model ==null){
			// Later calls return this same model and ignore the params they pass.
			this._model = new ChangesClosedOnLinkModel(params);
		}
		
		return this._model;
	}

	public static class ChangesClosedOnLinkModel extends AbstractComponentConfigurationModel{
		
		public ChangesClosedOnLinkModel(AbstractComponentConfigurationModelParams params){
			super(params);
		}
		
		/**
		 * @see com.ibm.team.scm.web.ui.internal.process.operationbehavior.AbstractComponentConfigurationEditor.AbstractComponentConfigurationModel#initializePreconditionData(java.lang.String)
		 */
		protected void initializePreconditionData(String preConditionString){
			// With no stored string, or no compMatcher in it, the inherited state is left as it
			// was.
			if(preConditionString==null) return;
			PreconditionRepresentation.ChangesClosedOnLinkPreConditionData preconditionConfiguration = (PreconditionRepresentation.ChangesClosedOnLinkPreConditionData) dojo.fromJson(preConditionString);
			if(preconditionConfiguration==null || preconditionConfiguration.compMatcher==null) return;
			
			this._components = preconditionConfiguration.compMatcher;
			// A matchall of "true" gives "true"; any other value, or none at all, gives "false".
			if(this._components.matchall != null ){
				if(this._components.matchall=="true"){
					this._matchid = "true";
				}
				else{
					this._matchid="false";
				}
			}
			else{
				this._matchid= "false";
			}
		}
		
		protected String getConfiguredPreCondition(){
			ComponentDTO[] configuredComponents = this._componentsGridViewModel.getConfiguredComponents();
			
			PreconditionRepresentation.ChangesClosedOnLinkPreConditionData saveData = new PreconditionRepresentation.ChangesClosedOnLinkPreConditionData();
			// No configured components together with match-all yields null, so no precondition
			// string is produced.
			if ((configuredComponents == null || configuredComponents.length == 0) && this._matchid == "true")
				return null;
			saveData.compMatcher = new PreconditionRepresentation.Components();
			saveData.compMatcher.component = JSArrays.create();
			// Each configured component adds its item id as a uuid; with no components and
			// match-all "false" the list stays empty.
			if (configuredComponents != null && configuredComponents.length > 0 ){
				for (ComponentDTO entry : configuredComponents){
					PreconditionRepresentation.Component condition = new PreconditionRepresentation.Component();
					condition.uuid = entry.component.itemId;
					JSArrays.push(saveData.compMatcher.component, condition, new PreconditionRepresentation.Component[0]);
				}
			}

			saveData.compMatcher.matchall = this._matchid;
			
			// Example: two components and match-all "false" give a compMatcher with two uuid
			// entries and matchall "false", serialized without pretty-printing.
			String returnString = dojo.toJson(saveData,  false);
			return returnString;
		}
	}
}
