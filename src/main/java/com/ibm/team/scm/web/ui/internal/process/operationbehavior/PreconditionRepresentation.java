package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.lang.annotations.Inline;

public class PreconditionRepresentation {

	public static class ComponentsConfiguration {
		Components components = new Components();
	}

	/*
	 * Representation of the Precondition value in XML
	 */
	public static class Components{
		Component[] component;
		/**
		 * The key is 'match-all', whose hyphen is not legal in a Java identifier, so the field is
		 * read through a bracket expression.
		 */
		@Inline("#{expression}['match-all']")
		public String matchall;
	}

	public static class Component{
		public String uuid;
	}

	/**
	 * Each setting is wrapped in its own object so that it carries a single value property.
	 */
	public static class Value{
		public String value;
	}

	/*
	 * Data model for WorkItems Match Query deliver Precondition editor
	 */
	public static class WorkItemsMatchQueryDeliverPreConditionData{
		public Value queryId;
		public Value matchMode;
		public Value otherProjectAreaPolicy;
		public Value foreignQueryPolicy;
		public Components compMatcher;
	}
	
	/*
	 * Data model for Changes Closed on Link Deliver Precondition editor
	 */

	public static class ChangesClosedOnLinkPreConditionData{
		public Components compMatcher;
	}
	
	/*
	 *	Representation for the Prevent Link Precondition 
	 */
	public static class AllowedType{
		public String approvalType;
		public String stateType;
	}
	
	public static class PreventLinkToApprovalsPreConditionData{
		public AllowedType allowedLink[];
		public Components compMatcher;
	}
}
