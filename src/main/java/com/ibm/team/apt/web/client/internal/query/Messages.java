/*
 * Holds the English text of the plan query labels that QueryDescriptor.getLabel picks and fills
 * in. The ${n} markers are placeholders that NLS.bind replaces with keywords, predefined query
 * labels or resolved item labels.
 */
package com.ibm.team.apt.web.client.internal.query;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {


	/**
	 * ${0} is the search keywords. INVALID is the message of the exception getLabel throws when a
	 * descriptor has nothing to label.
	 */
	public static final String QueryDescriptor_KEYWORD = "Search Results for '${0}'"; //$NON-NLS-1$
	public static final String QueryDescriptor_INVALID = "Invalid Query"; //$NON-NLS-1$
	
	public static final String QueryDescriptor_ALL = "All Plans"; //$NON-NLS-1$
	public static final String QueryDescriptor_CURRENT = "Current Plans"; //$NON-NLS-1$
	public static final String QueryDescriptor_MYCURRENT = "My Current Plans"; //$NON-NLS-1$
	
	/**
	 * Each relationship type has a pair of entries. The one with ${0} takes the resolved related
	 * item label, and its _UNKNOWN partner is used while no label is known. Contributor, team and
	 * plan share the same text.
	 */
	public static final String QueryDescriptor_RELATED_CONTRIBUTOR = "Plans Related to '${0}'"; //$NON-NLS-1$
	public static final String QueryDescriptor_RELATED_CONTRIBUTOR_UNKNOWN = "Plans Related to Contributor"; //$NON-NLS-1$
	public static final String QueryDescriptor_RELATED_TEAM = "Plans Related to '${0}'"; //$NON-NLS-1$
	public static final String QueryDescriptor_RELATED_TEAM_UNKNOWN = "Plans Related to a Team or Project Area"; //$NON-NLS-1$
	public static final String QueryDescriptor_RELATED_TEAMHIERARCHY = "Plans Related to Teams and Subteams of '${0}'"; //$NON-NLS-1$
	public static final String QueryDescriptor_RELATED_TEAMHIERARCHY_UNKNOWN = "Plans Related to Teams and Subteams"; //$NON-NLS-1$
	public static final String QueryDescriptor_RELATED_TIMELINE = "Plans Related to Timeline '${0}'"; //$NON-NLS-1$
	public static final String QueryDescriptor_RELATED_TIMELINE_UNKNOWN = "Plans Related to Timeline"; //$NON-NLS-1$
	public static final String QueryDescriptor_RELATED_PLANS = "Plans Related to '${0}'"; //$NON-NLS-1$
	public static final String QueryDescriptor_RELATED_PLANS_UNKNOWN = "Related Plans"; //$NON-NLS-1$
	
	/**
	 * Combined forms for descriptors that mix keywords, a predefined query and a related item.
	 * ${0} is the keywords or, in RELATED_PREDEFINED, the related item label.
	 */
	public static final String QueryDescriptor_KEYWORD_PREDEFINED = "Search Results for '${0}' in ${1}"; //$NON-NLS-1$
	public static final String QueryDescriptor_RELATED_PREDEFINED = "Plans Related to '${0}' in ${1}"; //$NON-NLS-1$
	public static final String QueryDescriptor_KEYWORD_RELATED = "Search Results for '${0}' in Plans Related to '${1}'"; //$NON-NLS-1$
	public static final String QueryDescriptor_KEYWORD_PREDEFINED_RELATED = "Search Results for '${0}' in ${1} for Plans Related to '${2}'"; //$NON-NLS-1$
	

	public final static String SearchResult_MONITOR_LOADRESULTS = "Loading results"; //$NON-NLS-1$
	
}
