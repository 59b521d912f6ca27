/*
 * Builds an in-memory index over a project area's parsed work item type, workflow, workflow
 * binding and providers configuration so callers can look things up by id. The constructor copies
 * the parameter fields and then runs four initializers. They fill maps of wrapped types, custom
 * attribute ids per type, type ids per category and condition providers by id. Each type is
 * wrapped with the workflow found by mapping its category to a workflow id through the bindings,
 * and the wrapper indexes that workflow's states, resolutions and per-state resolutions. The full
 * attribute set is the only part fetched from the server, lazily and once, through a Deferred that
 * later calls share.
 */
package com.ibm.team.workitem.web.process.ui.internal.configdata.model;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.client.internal.WorkItemAttributesStore;
import com.ibm.team.workitem.web.process.ui.internal.ProcessImagePool;
import com.ibm.team.workitem.web.process.ui.internal.ResourceLocation;

/**
 * The work item model that exposes the ability to query various parts of the work item definition.
 * 
 */
public class WorkItemTypesModel extends DojoObject {
	
	/**
	 * Keyed by type id; only the first type seen for an id is kept.
	 */
	private JSMap<WorkItemTypeWrapper> _workItemTypes = new JSMap<WorkItemTypeWrapper>();
	/**
	 * Type id to the ids of the custom attributes declared for its category; a type with no
	 * matching group has no entry.
	 */
	private JSMap<String[]> _customAttributeIdsForType;
	/**
	 * Distinct custom attribute ids across all types in first-seen order; stays unset when there
	 * is no type configuration.
	 */
	private String[] _allCustomAttributeIdsInProjectArea;
	/**
	 * Created on the first call to getAllAttributesInProjectArea and reused afterwards, so the
	 * server is asked at most once per model.
	 */
	private Deferred<JSMap<Attribute>> _allAttributesInProjectArea;
	private WorkItemTypesConfiguration _workItemTypesConfiguration;
	private WorkflowConfiguration _workflowConfiguration;
	private WorkflowBindingConfiguration _workflowBindingConfiguration;
	private ProvidersConfiguration _providersConfiguration;
	private String _projectAreaId;
	
	/**
	 * Condition provider by its id, filled once by _initializeConditionProviders; a later provider
	 * with the same id replaces the earlier one.
	 */
	private JSMap<ProvidersConfiguration.ProviderType> _conditionProviders;
	/**
	 * Category id to the ids of its types in configuration order.
	 */
	private JSMap<JSArray<String>> _typeIdsForCategory;

	/**
	 * Carries the parsed configuration objects into the constructor; any of them may be null, and
	 * the initializers check for that before reading them.
	 */
	public static class WorkItemTypesModelParam {
		public WorkItemTypesConfiguration workItemTypesConfiguration;
		public WorkflowConfiguration workflowConfiguration;
		public WorkflowBindingConfiguration workflowBindingConfiguration;
		public ProvidersConfiguration providersConfiguration;
		public String projectAreaId;
	}

 	/**
 	 * Pairs one work item type with its workflow and precomputes lookups by state and resolution
 	 * id, plus icon URLs, in the constructor so the getters are plain map reads.
 	 */
 	public static class WorkItemTypeWrapper extends DojoObject {

		private WorkItemTypesConfiguration.Type _type;
		
		private String[] _stateIds;
		private JSMap<Workflow.State> _stateIdToObject;
		private JSMap<String> _stateIdToIconUrl;

		private JSMap<String []> _stateIdToResolution;
		private JSMap<Workflow.Resolution> _resolutionIdToObject;
		private JSMap<String> _resolutionIdToIconUrl;
		private JSMap<Workflow.Resolution []> _stateIdToResolutionObject;

		/**
		 * Null when the type's category has no workflow binding or the bound id has no definition;
		 * then no states or resolutions are indexed.
		 */
		private Workflow _workflow;

		private String _projectAreaId;
		
		private String _iconUrl;
		
		public WorkItemTypeWrapper(WorkItemTypesConfiguration.Type type, Workflow workflow, String projectAreaId) {
			super();
			this._type = type;
			this._workflow = workflow;
			
			_stateIdToObject = new JSMap<Workflow.State>();
			_stateIdToResolution = new JSMap<String[]>();
			_resolutionIdToObject = new JSMap<Workflow.Resolution>();
			_stateIdToResolutionObject = new JSMap<Workflow.Resolution[]>();
			
			_stateIdToIconUrl = new JSMap<String>();
			_resolutionIdToIconUrl = new JSMap<String>();
			_projectAreaId = projectAreaId;
			// Runs after all maps are created because _initialize writes into them.
			_initialize();
		}

		/**
		 * States are indexed before resolutions, and resolutions before the action pass, because
		 * _setResolutionsForState looks each resolution up in _resolutionIdToObject and would find
		 * nothing for ids not yet indexed.
		 */
		private void _initialize() {
			if (_workflow != null) {
				if (_workflow.state != null && _workflow.state.length > 0) {
					_setStates(_workflow.state);
				}
				// Even if there are no resolutions on the state, one can be a end state, so let's
				// gather all resolutions
				if (_workflow.resolution != null && _workflow.resolution.length > 0) {
					_setResolutions(_workflow.resolution);
				}
				// Collect the resolutions that each action assigns to its target state.
				if (_workflow.action != null && _workflow.action.length > 0) {
					for (Workflow.Action action : _workflow.action) {
						if (action != null && action.resolution != null && action.resolution.length > 0) {
							this._setResolutionsForState(action.state, action.resolution);
						}
					}
				}
			}
			// The icon path is turned into a remote URL using the web context root and the project
			// area id; a missing or empty icon falls back to the empty image, so _iconUrl is
			// assigned in both cases.
			if (_type.icon != null && !_type.icon.equals("")) { //$NON-NLS-1$
				_iconUrl = ResourceLocation.getRemoteResourceURL(_type.icon, Ajax.contextRoot(), _projectAreaId).toString();
			} else {
				_iconUrl = ProcessImagePool.EMPTY.toUri();
			}
		}
		
		public WorkItemTypesConfiguration.Type getType() {
			return _type;
		}
		
		public String getIconUrl() {
			return _iconUrl;
		}
		
		public Workflow.State getState(String stateId) {
			return _stateIdToObject.get(stateId);
		}
		
		/**
		 * Returns null rather than an empty array when the workflow has no states.
		 */
		public Workflow.State [] getStatesForType() {
			if (_stateIdToObject != null && _stateIdToObject.values() != null && ((Workflow.State []) _stateIdToObject.values()).length > 0) {
				return (Workflow.State []) _stateIdToObject.values();
			}
			return null;
		}
		
		public String [] getStateIdsForType() {
			return _stateIds;
		}
		
		public String getIconUrlForState(String stateId) {
			return _stateIdToIconUrl.get(stateId);
		}
		
		/**
		 * The first state with a given id wins and later duplicates are skipped, so _stateIds
		 * lists distinct ids in first-seen order; for example states s1, s2, s1 give [s1, s2].
		 */
		private void _setStates(Workflow.State [] states) {
			JSArray<String> stateIds = new JSArray<String>();
			if (states != null) {
				for (Workflow.State state : states) {
					if (state != null && state.id != null && !_stateIdToObject.contains(state.id)) {
						stateIds.push(state.id);
						_stateIdToObject.put(state.id, state);
						if (state.icon != null && !state.icon.equals("")) { //$NON-NLS-1$
							_stateIdToIconUrl.put(state.id, ResourceLocation.getRemoteResourceURL(state.icon, Ajax.contextRoot(), _projectAreaId).toString());
						} else {
							_stateIdToIconUrl.put(state.id, ProcessImagePool.EMPTY.toUri());
						}
					}
				}
				// _stateIds is only set here, so a type whose workflow has no states keeps it
				// unset.
				_stateIds = (String []) stateIds.toArray();
			}
		}
		
		public Workflow.Resolution getResolution(String resolutionId) {
			return _resolutionIdToObject.get(resolutionId);
		}
		
		/**
		 * Indexes resolutions declared at workflow level, first id wins, with the same icon
		 * fallback as states.
		 */
		private void _setResolutions(Workflow.Resolution [] resolutions) {
			if (resolutions != null) {
				for (Workflow.Resolution resolution : resolutions) {
					if (resolution != null && resolution.id != null && !_resolutionIdToObject.contains(resolution.id)) {
						_resolutionIdToObject.put(resolution.id, resolution);
						if (resolution.icon != null && !resolution.icon.equals("")) { //$NON-NLS-1$
							_resolutionIdToIconUrl.put(resolution.id, ResourceLocation.getRemoteResourceURL(resolution.icon, Ajax.contextRoot(), _projectAreaId).toString());
						} else {
							_resolutionIdToIconUrl.put(resolution.id, ProcessImagePool.EMPTY.toUri());
						}
					}
				}
			}
		}

		public String getIconUrlForResolution(String resolutionId) {
			return _resolutionIdToIconUrl.get(resolutionId);
		}
		
		/**
		 * Only states targeted by an action that carries resolutions have an entry.
		 */
		public String [] getResolutionIdsForState(String stateId) {
			return _stateIdToResolution.get(stateId);
		}
		
		public Workflow.Resolution [] getResolutionsForState(String stateId) {
			return _stateIdToResolutionObject.get(stateId);
		}
		
		public Workflow getWorkflow() {
			return _workflow;
		}
		
		public Workflow.Action [] getActions() {
			if (_workflow != null) {
				return _workflow.action;
			}
			return null;
		}
		
		/**
		 * Keeps two parallel arrays per state, ids and objects, in the same order; the objects
		 * come from the workflow-level index by id, not from the action's own copies.
		 */
		private void _setResolutionsForState(String stateId, Workflow.Resolution [] resolutions) {
			if (resolutions == null) {
				return;
			}
			
			// Always make sure to merge the list of resolutions for a state if they are inferred from the action path
			String [] resolutionIdsForState = _stateIdToResolution.get(stateId);
			if (resolutionIdsForState == null) {
				JSArray<String> resolutionIds = new JSArray<String>();
				JSArray<Workflow.Resolution> resolutionsForState = new JSArray<Workflow.Resolution>();
				for (Workflow.Resolution resolution : resolutions) {
					if (resolution != null && resolution.id != null) {
						resolutionIds.push(resolution.id);
						resolutionsForState.push(_resolutionIdToObject.get(resolution.id));
					}
				}
				this._stateIdToResolution.put(stateId, (String []) resolutionIds.toArray());
				_stateIdToResolutionObject.put(stateId, (Workflow.Resolution []) resolutionsForState.toArray());
			} else {
				// Merge case: appends only ids not yet present, building new arrays with concat;
				// for example a state already holding [r1, r2] and an action with [r2, r3] ends as
				// [r1, r2, r3].
				Workflow.Resolution[] resolutionsForState = _stateIdToResolutionObject.get(stateId);
				for (Workflow.Resolution resolution : resolutions) {
					if (resolution != null && resolution.id != null) {
						if (dojo.indexOf(resolutionIdsForState, resolution.id) == -1) {
							resolutionIdsForState = (String[]) JSArrays.concat(resolutionIdsForState, resolution.id);
							resolutionsForState = (Workflow.Resolution[]) JSArrays.concat(resolutionsForState, _resolutionIdToObject.get(resolution.id));
						}
					}
				}
				// Both maps are written back because concat returned new arrays rather than
				// growing the stored ones.
				this._stateIdToResolution.put(stateId, resolutionIdsForState);
				_stateIdToResolutionObject.put(stateId, resolutionsForState);
			}
		}
	}
	
	/**
	 * The fields must be set before _initialize because every initializer reads them.
	 */
	public WorkItemTypesModel(WorkItemTypesModelParam param) {
		_workItemTypesConfiguration = param.workItemTypesConfiguration;
		_workflowConfiguration = param.workflowConfiguration;
		_workflowBindingConfiguration = param.workflowBindingConfiguration;
		_providersConfiguration = param.providersConfiguration;
		_projectAreaId = param.projectAreaId;
		_customAttributeIdsForType = new JSMap<String[]>();
		_typeIdsForCategory = new JSMap<JSArray<String>>();
		_initialize();
	}
	
	private void _initialize() {
		_initializeWorkItemTypes();
		_initializeAttributeIds();
		_initializeConditionProviders();
		_initializeTypeIdsForCategory();
	}

	/**
	 * A wrapper is built for every type, but one whose id is already present is discarded, so the
	 * first type per id is the one returned.
	 */
	private void _initializeWorkItemTypes() {
		if (_workItemTypesConfiguration != null && _workItemTypesConfiguration.type != null) {
			for (WorkItemTypesConfiguration.Type workItemType : _workItemTypesConfiguration.type) {
				String category = workItemType.category;
				// The type's category, not its id, is the key used to find the workflow binding.
				String workflowId = this.getWorkflowIdforType(category);
				Workflow workflow = (workflowId != null) ? this.getWorkflow(workflowId) : null;
				WorkItemTypeWrapper workItemTypeWrapper = new WorkItemTypeWrapper(workItemType, workflow, _projectAreaId);
				if (!_workItemTypes.contains(workItemTypeWrapper._type.id)) {
					_workItemTypes.put(workItemTypeWrapper._type.id, workItemTypeWrapper);
				}
			}
		}
	}
	
	public WorkItemTypeWrapper getWorkItemType(String typeId){
		return _workItemTypes.get(typeId);
	} 
	
	/**
	 * Returns the workflow id of the first binding whose category id matches, or null when no
	 * binding matches or there is no binding configuration.
	 */
	public String getWorkflowIdforType (String typeCategory) {
		if (_workflowBindingConfiguration != null && _workflowBindingConfiguration.workItemCategoryBinding != null) {
			for (WorkflowBindingConfiguration.WorkItemCategoryBinding data : _workflowBindingConfiguration.workItemCategoryBinding) {
				if (data.workItemCategoryId.equals(typeCategory)) {
					return data.workflowId;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Returns an empty array for an unknown category, so callers can iterate without a null check.
	 */
	public String[] getWorkItemTypeIdsForCategory(String category) {
		
		JSArray<String> typeIdsForCategory = _typeIdsForCategory.get(category);
		if (typeIdsForCategory == null) {
			return new String[0];
		}
		
		return (String[]) _typeIdsForCategory.get(category).toArray();
	}

	/**
	 * For every type, each custom attribute group with the same category stores its ids under the
	 * type id, and a later matching group overwrites an earlier one; for example, types A and B in
	 * category c and one group for c with ids x and y give A to [x, y], B to [x, y], and a
	 * project-wide list of [x, y], since indexOf skips repeats.
	 */
	private void _initializeAttributeIds() {
	    JSArray<String> allCustomAttributeIds = new JSArray<String>();
		if (_workItemTypesConfiguration != null && _workItemTypesConfiguration.type != null) {

			for (WorkItemTypesConfiguration.Type workItemType : _workItemTypesConfiguration.type) {

				if (workItemType != null && _workItemTypesConfiguration.customAttributes != null) {

					for (WorkItemTypesConfiguration.CustomAttributes customAttributeGroup : _workItemTypesConfiguration.customAttributes) {

						if (customAttributeGroup.category != null && customAttributeGroup.category.equals(workItemType.category)) {

							WorkItemTypesConfiguration.CustomAttribute[] customAttributesForType = customAttributeGroup.customAttribute;
							if (customAttributesForType != null) {
								String [] customAttributeIds = new String[customAttributesForType.length];
								for (int i = 0; i < customAttributesForType.length; i++) {
									String customAttributeId = customAttributesForType[i].id;
									customAttributeIds[i] = customAttributeId;
									if (allCustomAttributeIds.indexOf(customAttributeId) < 0) {
									    allCustomAttributeIds.push(customAttributeId);
									}
								}
								_customAttributeIdsForType.put(workItemType.id, customAttributeIds);
							}
						}
					}
				}
			}
			_allCustomAttributeIdsInProjectArea = (String[]) allCustomAttributeIds.toArray();
		}
	}
	
	/**
	 * Type ids are appended in configuration order without removing repeats; a type without a
	 * category is left out of every list.
	 */
	private void _initializeTypeIdsForCategory () {
		// Initialize the type ids for the category
		if (_workItemTypesConfiguration != null && _workItemTypesConfiguration.type != null) {
			for (WorkItemTypesConfiguration.Type workItemType : _workItemTypesConfiguration.type) {
				if (workItemType != null && workItemType.category != null) {
					JSArray<String> typeIds = _typeIdsForCategory.get(workItemType.category);
					if (typeIds == null) {
						typeIds = new JSArray<String>();
						_typeIdsForCategory.put(workItemType.category, typeIds);
					}
					typeIds.push(workItemType.id);
				}
			}
		}
	}
	
	/**
	 * Returns the workflow of the first definition whose id matches, or null if none matches or
	 * there is no workflow configuration.
	 */
	public Workflow getWorkflow(String workflowId) {
		if (_workflowConfiguration != null && _workflowConfiguration.workflowDefinition != null) {
			for (WorkflowConfiguration.WorkflowDefinition data : _workflowConfiguration.workflowDefinition) {
				if (data.id.equals(workflowId)) {
					return data.workflow;
				}
			}
			return null;
		}
		return null;
	}
	
	public WorkItemTypesConfiguration.Type[] getAllTypes() {
		return _workItemTypesConfiguration.type;
	}

	/**
	 * Returns the live map itself, so changes made by a caller are seen by this model.
	 */
	public JSMap<WorkItemTypeWrapper> getAllWorkItemTypes() {
		return _workItemTypes;
	}
	
	public String [] getAllCustomAttributeIdsForType(String typeId) {
		return _customAttributeIdsForType.get(typeId);
	}
	
	public String [] getAllCustomAttributeIdsInProjectArea() {
		return _allCustomAttributeIdsInProjectArea;
	}
	
	/**
	 * The fetch result is turned by CallBackHandler into a map keyed by attribute identifier and
	 * delivered through the cached Deferred; a rejected result also stays cached, so later calls
	 * get the same failure.
	 */
	public Deferred<JSMap<Attribute>> getAllAttributesInProjectArea() {
		if (_allAttributesInProjectArea == null) {
			_allAttributesInProjectArea = new Deferred<JSMap<Attribute>>();
			CallBackHandler callBackHandler = new CallBackHandler(_allAttributesInProjectArea);
			// The handlers are looked up by method name, so renaming _onReceivingSuccess or
			// _onReceivingError breaks the callback wiring.
			Promise.IDeferredHandler<Attribute[]> onSuccess = (Promise.IDeferredHandler<Attribute[]>) Functions.getFunction(callBackHandler, "_onReceivingSuccess"); //$NON-NLS-1$
			Promise.IDeferredHandler<JSError> onError = (Promise.IDeferredHandler<JSError>) Functions.getFunction(callBackHandler, "_onReceivingError"); //$NON-NLS-1$
			Deferred<Attribute []> deferred = WorkItemAttributesStore.fetchAttributes(_projectAreaId, null);
			deferred.then(onSuccess, onError);
		}
		return _allAttributesInProjectArea;
	}
	
	public ProvidersConfiguration getAllProviders() {
		return _providersConfiguration;
	}
	
	public ProvidersConfiguration.ProviderType getConditionProvider(String ruleId) {
		return _conditionProviders.get(ruleId);
	}
	
	public ProvidersConfiguration.ProviderType [] getAllConditionProviders() {
		return (ProvidersConfiguration.ProviderType []) _conditionProviders.values();
	}
	
	/**
	 * The null check makes the method fill the map only once; null entries in the condition list
	 * are skipped.
	 */
	private void _initializeConditionProviders () {
		if (_conditionProviders == null) {
			_conditionProviders = new JSMap<ProvidersConfiguration.ProviderType>();
			if (_providersConfiguration != null && _providersConfiguration.conditions != null && _providersConfiguration.conditions.condition != null) {
				for (ProvidersConfiguration.ProviderType condition : _providersConfiguration.conditions.condition) {
					if (condition != null) {
						_conditionProviders.put(condition.id, condition);
					}
				}
			}
		}
	}
	
	/**
	 * Adapts the attribute fetch result to the model's Deferred of attributes by identifier.
	 */
	private static class CallBackHandler extends DojoObject {

		private Deferred<JSMap<Attribute>> _deferred;

		public CallBackHandler(Deferred<JSMap<Attribute>> deferred) {
			_deferred = deferred;
		}

		protected Attribute[] _onReceivingSuccess(final Attribute[] attributes) {
			JSMap<Attribute> attributeIdToObject = new JSMap<Attribute>();
			for (Attribute attribute : attributes) {
				// Attributes sharing an identifier keep the last one.
				attributeIdToObject.put(attribute.getIdentifier(), attribute);
			}
			_deferred.resolve(attributeIdToObject);
			// Returns the input so any further handler chained on the fetch still sees the
			// original array.
			return attributes;
		}

		protected JSError _onReceivingError(final JSError error) {
			// The error is wrapped in a new JSError before rejecting the model's Deferred.
			_deferred.reject(new JSError(error), true);
			return error;
		}
	}
}
