package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.lang.annotations.Inline;

public class PreconditionRepresentation  {
	
	public static class ComponentsConfiguration {
		/**
		 * Starts non-null, so code reading compMatcher on a fresh instance never has to null-check
		 * components.
		 */
		Components components = new Components();
	}
	
	public static class Components {
		Component[] component;
		/**
		 * The JSON key is "match-all". The hyphen cannot appear in a Java identifier, so the
		 * property is read and written through this expression instead.
		 */
		@Inline("#{expression}['match-all']")
		public String matchall;
	}
	
	public static class Component {
		public String uuid;
	}
	
	//----------------------------------------
	//Value value type
	//----------------------------------------
	public static class Value {
		public String value;
	}
	
	//----------------------------------------
	//WorkItemsMatchQueryDeliverPreConditionData 
	//----------------------------------------
	
	public static class WorkItemsMatchQueryDeliverPreConditionData {
		public Value queryId;
		public Value matchMode;
		public Value otherProjectAreaPolicy;
		public Components compMatcher ;
	}

	//----------------------------------------
	//ChangesClosedOnLinkPreConditionData 
	//----------------------------------------
	
	public static class ChangesClosedOnLinkPreConditionData {
		public Components compMatcher;
	}

	public static class AllowedType {
		public String approvalType;
		public String stateType;
	}

	/**
	 * <b>Data structure for the JSON content of the prevent link to approved
	 * work items precondition.</b>
	 * 
	 * Besides the <code>compMatcher</code> property, it carries the allowed
	 * approval type and state combinations.
	 */
	public static class PreventLinkToApprovalsPreConditionData {
		/**
		 * Each entry pairs one approval type with one state type. An empty array means no
		 * combination is listed.
		 */
		public AllowedType [] allowedLink;
		public Components compMatcher;
	}
}
