package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.ui.internal.ProjectArea;

public class ViewConfigurationManager extends DojoObject {
	
	// a map from the project area item id to the WorkItemViewConfiguration associated with it.
	private JSMap<WorkItemViewConfiguration> _configurations = new JSMap<WorkItemViewConfiguration>();
	
	// protected constructor to enforce singleton pattern.
	protected ViewConfigurationManager() {
		// The constructor registers itself as the singleton, and _getInstance relies on this
		// rather than assigning the result of new.
		_singleton = this;
	}
	
	// The singleton instance, used internally by protected static _getInstance()
	private static ViewConfigurationManager _singleton;
	
	// Public API
	
	// Returns the view configuration for the project area from the lookup store, or creates a new one if necessary
	
	public static WorkItemViewConfiguration getViewConfiguration(ProjectArea projectArea) {
		// Keeps one configuration per project area item id. The first call for an id creates and
		// stores it, and later calls return that same instance. projectArea must not be null.
		WorkItemViewConfiguration config = _getConfigurations().get(projectArea.getItemId());
		if (config == null) {
			_getConfigurations().put(projectArea.getItemId(), new WorkItemViewConfiguration(projectArea));
			config = _getConfigurations().get(projectArea.getItemId());
		}
		return config;
	}
	
	// Internal Methods
	
	// Returns the singleton instance of ViewConfigurationManager
	protected static ViewConfigurationManager _getInstance() {
		// Created lazily on first use.
		if (_singleton == null) {
			new ViewConfigurationManager();
		}
		return _singleton;
	}
	
	protected static JSMap<WorkItemViewConfiguration> _getConfigurations() {
		return _getInstance()._configurations;
	}
}
