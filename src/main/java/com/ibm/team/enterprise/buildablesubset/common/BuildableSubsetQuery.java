package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
 * Builds SPARQL query strings for the index store. Caller-supplied ids and slugs pass through
 * escapeLiteral before they go inside a double-quoted literal. A quote or backslash in a value
 * therefore stays part of the value and cannot end the literal.
 */
public class BuildableSubsetQuery {

	/*
	 * Escapes a value for use inside a double-quoted SPARQL literal.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped. In the other order, the backslash
		// added for each quote would be doubled as well. Example: a"b\c becomes a\"b\\c.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	@Deprecated
	public static String getBuildableSubsetHandlesQuery(String buildDefinitionUUID) {
		// The ownerId pattern is required here, so subsets stored without an owner are not
		// returned.
		StringBuffer sb = new StringBuffer();
		sb.append("PREFIX subset: <http://www.ibm.com/xmlns/prod/rational/rtc/buildablesubset/1.0/> \n");
		sb.append("SELECT ?label ?ownerId ?visibility\n");
		sb.append("WHERE { \n  ");
		sb.append("?resource subset:buildDefinitionUUID "+"\""+ escapeLiteral(buildDefinitionUUID)+"\""+".\n");
		sb.append("?resource subset:ownerId ?ownerId. \n");
		sb.append("?resource subset:label ?label. \n");
		sb.append("?resource subset:visibility ?visibility. \n");
		sb.append("}\n");
		return sb.toString();
	}
	
	@Deprecated
	public static String getOldBuildableSubsetHandlesQuery(String buildDefinitionUUID) {
		// Produces the same query text as the one-argument getBuildableSubsetHandlesQuery.
		StringBuffer sb = new StringBuffer();
		sb.append("PREFIX subset: <http://www.ibm.com/xmlns/prod/rational/rtc/buildablesubset/1.0/> \n");
		sb.append("SELECT ?label ?ownerId ?visibility\n");
		sb.append("WHERE { \n  ");
		sb.append("?resource subset:buildDefinitionUUID "+"\""+ escapeLiteral(buildDefinitionUUID)+"\""+".\n");
		sb.append("?resource subset:ownerId ?ownerId. \n");
		sb.append("?resource subset:label ?label. \n");
		sb.append("?resource subset:visibility ?visibility. \n");
		sb.append("}\n");
		return sb.toString();
	}
	
	/*
	 * This query will be used to get the number of existing old model subsets
	 */
	public static String getOldBuildableSubsetCountQuery() {
		// Old-model subsets are the labelled resources that have no buildDefinitionUUID. The query
		// returns one row holding their count in ?NumSubsets.
		StringBuilder sb = new StringBuilder();
		sb.append("PREFIX subset: <http://www.ibm.com/xmlns/prod/rational/rtc/buildablesubset/1.0/> \n");
		sb.append("SELECT (COUNT(?label) AS ?NumSubsets)\n");
		sb.append("WHERE { \n  ");
		sb.append("?resource subset:label ?label. \n");
		sb.append("FILTER NOT EXISTS{?resource subset:buildDefinitionUUID ?buildDefinitionUUID}");
		sb.append("}\n");
		return sb.toString();
	}
	
	@Deprecated
	/**
	 * This method will return the Sparql SELECT query to query the Index Store (rdf:subjects)
	 * for the buildable subset storage resources stored under the specified build definition.
	 * Subsets without an owner are reported with a default owner id.
	 * 
	 * @param buildDefinitionUUID - build definition UUID
	 * @param requestorUserID - The authenticated user ID
	 * @return String representing the select query
	 */
	public static String getBuildableSubsetHandlesQueryPre403(String buildDefinitionUUID, String requestorUserID) {
		StringBuffer sb = new StringBuffer();
		sb.append("PREFIX subset: <http://www.ibm.com/xmlns/prod/rational/rtc/buildablesubset/1.0/> \n");
		// COALESCE fills ?ownerId with the fixed default when ?owner is unbound. Ownerless public
		// subsets still report an owner id this way.
		sb.append("SELECT ?label (COALESCE(?owner, \"_---------------------A\") AS ?ownerId) ?visibility \n");
		sb.append("WHERE { \n  ");
		// get all public subsets AND all the requestors private subsets:
		sb.append("{\n");
		sb.append("?resource subset:buildDefinitionUUID "+"\""+ escapeLiteral(buildDefinitionUUID)+"\""+".\n");
		sb.append("?resource subset:label ?label. \n");
		// OPTIONAL keeps public subsets that have no owner. A plain pattern would drop them.
		sb.append("OPTIONAL {?resource subset:ownerId ?owner}\n");
		sb.append("?resource subset:visibility ?visibility. \n");
		// ?visibility is bound and then matched against the PUBLIC literal. This restricts the
		// branch to public subsets and still projects the value.
		sb.append("?resource subset:visibility "+"\""+ IBuildableSubset.Visibility.PUBLIC.toString() +"\""+ ". \n");
		sb.append("}\n");
		
		// The result is all public subsets plus the requestor's private subsets. Private subsets
		// of other users match neither branch.
		sb.append("UNION \n");
		
		sb.append("{\n");
		sb.append(" ?resource subset:buildDefinitionUUID "+"\""+ escapeLiteral(buildDefinitionUUID)+"\""+".\n");
		sb.append(" ?resource subset:label ?label. \n");
		sb.append("?resource subset:ownerId ?owner. \n");
		sb.append(" ?resource subset:ownerId "+"\""+ escapeLiteral(requestorUserID)+"\""+".\n");
		sb.append("?resource subset:visibility ?visibility. \n");
		sb.append(" ?resource subset:visibility "+"\""+ IBuildableSubset.Visibility.PRIVATE.toString() +"\""+ ". \n");
		sb.append("}\n");
		
		sb.append("}\n");
		
		return sb.toString();
	}

	/**
	 * This method will return the Sparql SELECT query to query the Index Store (rdf:subjects)
	 * for the buildable subset storage resources stored under the specified build definition.
	 * 
	 * @param buildDefinitionUUID - build definition UUID
	 * @param requestorUserID - The authenticated user ID
	 * @return String representing the select query
	 */
	public static String getBuildableSubsetHandlesQuery(String buildDefinitionUUID, String requestorUserID) {
		StringBuffer sb = new StringBuffer();
		sb.append("PREFIX subset: <http://www.ibm.com/xmlns/prod/rational/rtc/buildablesubset/1.0/> \n");
		sb.append("SELECT ?label ?ownerId ?visibility \n");
		sb.append("WHERE { \n  ");
		// get all public subsets AND all the requestors private subsets:
		sb.append("{\n");
		sb.append("?resource subset:buildDefinitionUUID "+"\""+ escapeLiteral(buildDefinitionUUID)+"\""+".\n");
		sb.append("?resource subset:label ?label. \n");
		// Unlike the Pre403 query, ownerless public subsets come back with ?ownerId unbound, not
		// with a default value.
		sb.append("OPTIONAL {?resource subset:ownerId ?ownerId}\n");
		sb.append("?resource subset:visibility ?visibility. \n");
		sb.append("?resource subset:visibility "+"\""+ IBuildableSubset.Visibility.PUBLIC.toString() +"\""+ ". \n");
		sb.append("}\n");
		
		sb.append("UNION \n");
		
		sb.append("{\n");
		sb.append(" ?resource subset:buildDefinitionUUID "+"\""+ escapeLiteral(buildDefinitionUUID)+"\""+".\n");
		sb.append(" ?resource subset:label ?label. \n");
		sb.append("?resource subset:ownerId ?ownerId. \n");
		// Only the requestor's own private subsets match this branch.
		sb.append(" ?resource subset:ownerId "+"\""+ escapeLiteral(requestorUserID)+"\""+".\n");
		sb.append("?resource subset:visibility ?visibility. \n");
		sb.append(" ?resource subset:visibility "+"\""+ IBuildableSubset.Visibility.PRIVATE.toString() +"\""+ ". \n");
		sb.append("}\n");
		
		sb.append("}\n");
		
		return sb.toString();
	}

	/**
	 * This method will return the Sparql SELECT query to query the Index Store (rdf:subjects)
	 * for the buildable subset storage resources stored under the specified build definition.
	 * The restuls will be limited to the public subsets as well as the shared subsets created
	 * by other users.
	 * 
	 * @param buildDefinitionUUID - build definition UUID
	 * @param requestorUserID - The authenticated user ID
	 * @return String representing the select query
	 */
	public static String getMySharedBuildableSubsetHandlesQuery(String buildDefinitionUUID, String requestorUserID) {
		StringBuffer sb = new StringBuffer();
		sb.append("PREFIX subset: <http://www.ibm.com/xmlns/prod/rational/rtc/buildablesubset/1.0/> \n");
		sb.append("SELECT ?label ?ownerId ?visibility\n");
		sb.append("WHERE { \n  ");
		
		// get all public subsets without an owner:
		sb.append("{\n");
		sb.append(" ?resource subset:buildDefinitionUUID "+"\""+ escapeLiteral(buildDefinitionUUID)+"\""+".\n");
		// NOT EXISTS uses its own variable ?ownerId2 so the projected ?ownerId is not bound. Rows
		// from this branch have ?ownerId unbound.
		sb.append(" FILTER ( NOT EXISTS {?resource subset:ownerId ?ownerId2})\n");
		sb.append(" ?resource subset:label ?label. \n");
		sb.append(" ?resource subset:visibility "+"\""+ IBuildableSubset.Visibility.PUBLIC.toString() +"\""+ ". \n");
		sb.append("}\n");
		
		sb.append("UNION \n");
		
		// get shared subsets created by other users:
		sb.append("{\n");
		sb.append(" ?resource subset:buildDefinitionUUID "+"\""+ escapeLiteral(buildDefinitionUUID)+"\""+".\n");
		// Owned public subsets of the requestor are excluded. Only other users' public subsets
		// pass this filter.
		sb.append(" ?resource subset:ownerId ?ownerId . FILTER (?ownerId != "
				+"\""+ escapeLiteral(requestorUserID)+"\")\n"); 
		sb.append(" ?resource subset:label ?label. \n");
		// Both branches require PUBLIC, so no private subset is ever returned by this query.
		sb.append(" ?resource subset:visibility "+"\""+ IBuildableSubset.Visibility.PUBLIC.toString() +"\""+ ". \n");
		sb.append("}\n");
		
		sb.append("}\n");
		
		return sb.toString();
	}

	/**
	 * This method will return the Sparql SELECT query to query the Index Store (rdf:subjects)
	 * for subsets created by this user, that are public or private.
	 * 
	 * @param buildDefinitionUUID - build definition UUID
	 * @param userID - The authenticated user ID
	 * @return String representing the select query
	 */
	public static String getMyBuildableSubsetHandlesQuery(String buildDefinitionUUID, String userID) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("PREFIX subset: <http://www.ibm.com/xmlns/prod/rational/rtc/buildablesubset/1.0/> \n");
		sb.append("SELECT ?label ?ownerId ?visibility\n");
		sb.append("WHERE { \n  ");
		sb.append("?resource subset:buildDefinitionUUID "+"\""+escapeLiteral(buildDefinitionUUID)+"\""+".\n");
		// There is no visibility filter, so both public and private subsets of this owner are
		// returned.
		sb.append("?resource subset:ownerId "+"\""+escapeLiteral(userID))
			.append("\"")
			.append(".\n");
		sb.append("?resource subset:label ?label. \n");
		sb.append("?resource subset:visibility ?visibility. \n");	
		
		sb.append("}\n");
		
		return sb.toString();
	}
	
	/*
	 * This query will be used to find all old subsets
	 */
	public static String getOldBuildableSubsetsQuery() {
		// Old subsets are identified here only by having a workspaceUUID.
		StringBuffer sb = new StringBuffer();
		sb.append("PREFIX subset: <http://www.ibm.com/xmlns/prod/rational/rtc/buildablesubset/1.0/> \n");
		sb.append("SELECT ?label ?workspaceUUID \n");
		sb.append("WHERE { \n  ");
		sb.append("?resource subset:workspaceUUID ?workspaceUUID.\n");
		sb.append("?resource subset:label ?label. \n");
		sb.append("}\n");
		return sb.toString();
	}
	
	/*
	 * Find all subsets that have a build definition UUID; the owner and the
	 * workspace UUID are optional
	 */
	public static String getAllBuildableSubsetsQuery() {
		StringBuffer sb = new StringBuffer();
		sb.append("PREFIX subset: <http://www.ibm.com/xmlns/prod/rational/rtc/buildablesubset/1.0/> \n");
		sb.append("SELECT ?label ?buildDefinitionUUID ?ownerId ?visibility\n");
		sb.append("WHERE { \n  ");
		sb.append("?resource subset:buildDefinitionUUID ?buildDefinitionUUID . \n");
		// OPTIONAL keeps subsets without an owner, leaving ?ownerId unbound for them.
		sb.append("OPTIONAL {?resource subset:ownerId ?ownerId}\n");
		sb.append("?resource subset:label ?label . \n");
		sb.append("?resource subset:visibility ?visibility . \n");
		// ?workspaceUUID is matched but not selected, so it never appears in the results.
		sb.append("OPTIONAL {?resource subset:workspaceUUID ?workspaceUUID .}\n");
		sb.append("}\n");
		return sb.toString();
	}
	
	public static String getNewBuildableSubsetSlugQuery(String oldSlug) {
		// Returns no rows when no mapping exists for oldSlug.
		StringBuffer sb = new StringBuffer();
		sb.append("PREFIX bsm: <http://www.ibm.com/team/enterprise/buildablesubset/mappings> \n");
		sb.append("SELECT ?newSlug \n");
		sb.append("WHERE { \n  ");
		sb.append("?resource bsm:oldSlug "+"\""+escapeLiteral(oldSlug)+"\""+".\n");
		sb.append("?resource bsm:newSlug ?newSlug. \n");
		sb.append("}\n");
		return sb.toString();
	}
	
	public static String getAllBuildableSubsetSlugMappingQuery() {
		StringBuffer sb = new StringBuffer();
		sb.append("PREFIX bsm: <http://www.ibm.com/team/enterprise/buildablesubset/mappings> \n");
		sb.append("select ?oldSlug ?newSlug \n");
		sb.append("WHERE { \n  ");
		sb.append("?resource bsm:oldSlug ?oldSlug .\n");
		sb.append("?resource bsm:newSlug ?newSlug. \n");
		sb.append("}\n");
		return sb.toString();
	}
	
	/**
	 * This query will fetch all of the subsets in the store that have a non-empty description.
	 * 
	 * @return  String sparql query string
	 */
	public static String getAllBuildableSubsetsWithDescriptionQuery() {
		StringBuilder sb = new StringBuilder(200);
		sb.append("PREFIX subset: <http://www.ibm.com/xmlns/prod/rational/rtc/buildablesubset/1.0/> \n");
		sb.append("SELECT ?label ?buildDefinitionUUID ?description\n");
		sb.append("WHERE { \n  ");
		sb.append("?resource subset:buildDefinitionUUID ?buildDefinitionUUID . \n");
		sb.append("?resource subset:label ?label . \n");
		sb.append("?resource subset:description ?description . \n");
		// Subsets with no description triple are already excluded by the required pattern above.
		// This filter also drops those whose description is the empty string.
		sb.append("FILTER (?description != \"\" ) . \n");
		sb.append("}\n");
		return sb.toString();
	}
	
	/**
	 * This query will fetch the resource locations of all transitory file lists in the store
	 * that were modified before the specified date.
	 * 
	 * @return  String sparql query string
	 * @throws TeamRepositoryException
	 */
	public static String getAllTransitoryFileListsPriorToThisDateQuery(String repositoryAddress, Date date) throws TeamRepositoryException {
		// Any exception in building the query is rethrown wrapped in a TeamRepositoryException.
		// This includes a null repositoryAddress or date.
		try{
			// construct URIs
			String context  = repositoryAddress;
			// A trailing slash is added when missing so "storage/" is joined as a new path
			// segment.
			if( ! context.endsWith("/") ) {
				context = context + "/";
			}
			String storageURI    = context + "storage/";
			storageURI    = storageURI    + "team_enterprise_transitory_filelist";
			
			// The pattern writes the 'Z' as literal text, so the zone must be set to GMT for the
			// output to be a true UTC xsd:dateTime. Example: 1500 ms past midnight UTC formats
			// with the time part 00:00:01.500Z.
			DateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			formater.setTimeZone(new SimpleTimeZone(0, "GMT"));
			String targetDate = formater.format(date);
			
			
			StringBuilder sb = new StringBuilder(200);
			sb.append("PREFIX dc: <http://purl.org/dc/terms/> \n");
			sb.append("PREFIX fn: <http://www.w3.org/2005/xpath-functions> \n");
			sb.append("PREFIX jazz:  <http://galbenia.net/xmlns/foundation/1.0/> \n");
			sb.append("PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> \n");
			sb.append("SELECT ?resourceLocation\n");
			sb.append("WHERE { \n  ");
			sb.append("  ?resource dc:isPartOf <" + storageURI + "> . \n");
			sb.append("  ?resource dc:modified ?modified . \n");
			sb.append("  ?resource jazz:resourceLocation ?resourceLocation .\n");
			// The comparison is strict, so lists modified exactly at the given instant are not
			// returned.
			sb.append("     FILTER ( ?modified < xsd:dateTime(\""+targetDate+"\"))\n");
			sb.append("}\n");
			return sb.toString();
		}catch(Exception e) {
			throw new TeamRepositoryException(e);
		}
	}
}
