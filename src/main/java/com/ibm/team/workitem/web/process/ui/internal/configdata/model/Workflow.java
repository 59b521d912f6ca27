/*
 * Describes the shape of one parsed workflow: its actions, states and resolutions, each with an
 * id, display text and icon path.
 */
package com.ibm.team.workitem.web.process.ui.internal.configdata.model;

public class Workflow {
		
		public String name;
		public String description;
		
		public String reopenActionId;
		public String startActionId;
		public String resolveActionId;
		
		public Action [] action;
		public State [] state;
		public Resolution [] resolution;
		
		public class Action {
			public String id;
			public String name;
			public String description;
			public String icon;
			/**
			 * Id of the state the action leads to; the type model files the action's resolutions
			 * under this id.
			 */
			public String state;
			public Resolution [] resolution;
		}
		
		public class State {
			public String id;
			public String name;
			public String description;
			public String icon;
			public String group;
			public String showResolution;
			public Action [] action;
		}
		
		// For the workflow configuration, a resolution does not define the state to which it applies.
		public class Resolution {
			public String id;
			public String name;
			public String description;
			public String icon;
			public String group;
		}
}
