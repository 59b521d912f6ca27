/*
 * Builds hash-fragment URIs for the plan search action from a query descriptor. getSearchURI
 * delegates to buildSearchURI with start index 0. That method copies the query's predefined-query
 * or relationship data, its keywords and a sequence token into a parameter object. encodeTheURI
 * then serializes the object as a query string behind a fixed action prefix.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.web.client.internal.query.QueryDescriptor;
import com.ibm.team.rtc.foundation.web.ui.util.Flags;

public class PlanningUtil1 extends DojoObject {

	/**
	 * Parameter bag serialized field by field into the URI query; buildSearchURI fills either
	 * predef or the relationship fields, never both.
	 */
	private static class QueryDescriptorParams {

		public String predef;

		public String relationshipType;

		public String relatedItemId;

		public String currentOnly;

		public String keywords;

		public String tq;

		public int index;

	}

	private final String ACTION_PREFIX = "#action=com.ibm.team.apt."; //$NON-NLS-1$

	public static boolean onDemand;

	static {
		onDemand = Flags.isOnDemand();
	}

	public String getSearchURI(QueryDescriptor query, boolean bImmediateExecution) {
		return buildSearchURI(query, 0, bImmediateExecution);
	}

	protected String buildSearchURI(QueryDescriptor query, int startIndex, boolean bImmediateExecution) {
		String tq = query.getSequenceId();
		// A fresh token replaces the query's own sequence id when it has none or when immediate
		// execution is requested, so the URI differs from one built earlier for the same query.
		if (tq == null || bImmediateExecution) {
			tq = "" + generateSequenceId();
		}

		QueryDescriptorParams params = new QueryDescriptorParams();
		// A predefined query takes priority, so relationship data is read only when no predefined
		// query is set.
		if (query.fPredefinedQuery != null) {
			params.predef = query.fPredefinedQuery.getId();
		} else if (query.fRelationshipQueryData != null) {
			QueryDescriptor.RelationshipQueryData relationshipQuery = query.fRelationshipQueryData;
			params.relationshipType = relationshipQuery.relationshipType.getIdentifier();
			params.relatedItemId = relationshipQuery.relatedItemId.getItemId();
			if (relationshipQuery.currentOnly) {
				params.currentOnly = "true"; //$NON-NLS-1$
			}
		}

		if (query.fKeywords != null) {
			params.keywords = query.fKeywords;
		}

		params.tq = tq;

		// The index is assigned only for a positive start; getSearchURI passes 0, which leaves it
		// unassigned.
		if (startIndex > 0) {
			params.index = startIndex;
		}

		return this.encodeTheURI("search", params); //$NON-NLS-1$
	}

	private String encodeTheURI(String actionVerb, QueryDescriptorParams attributes) {
		return new StringBuilder(ACTION_PREFIX).append(actionVerb).append("&").append(dojo.objectToQuery(attributes)).toString(); //$NON-NLS-1$
	}

	/**
	 * Parses the current date's string form back to milliseconds; the standard date string has no
	 * milliseconds, so two calls within the same second yield the same id.
	 */
	private long generateSequenceId() {
		return JSDate.parse((new JSDate()).toString());
	}
}
