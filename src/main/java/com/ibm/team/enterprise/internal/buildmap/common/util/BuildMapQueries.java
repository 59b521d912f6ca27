/*
 * Builds SPARQL query strings over stored build maps, each returned as plain text for a caller to
 * run. Every method is static and keeps no state between calls, so they can be called in any
 * order. Apart from the first, each query is a UNION of two branches of the same shape, one using
 * the 1.0 buildmap namespaces and one using the teamz "3x" namespaces, so maps stored under either
 * set are matched. Caller values are pasted as given between double quotes, and the text of the
 * query decides what is matched.
 */
package com.ibm.team.enterprise.internal.buildmap.common.util;

import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;

/**
 * Only static builders follow; no instance of this class is needed.
 */
@Deprecated
public class BuildMapQueries {
	
	/**
	 * Builds a build map query. This query will find inputs resources that don't have a corresponding buildmap:Resource with the
	 * name as the buildable file in the input map.
	 * 
	 * For example, this is the query that will be created:
	 * 
	 * PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/>
	 * PREFIX inputs: <http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/>
	 * SELECT distinct ?inputs
	 * WHERE {
	 * ?inputs inputs:file ?file.
	 * OPTIONAL {?resource2 buildmap:inputs ?inputs}.
	 * FILTER ( !bound(?resource2) ) .
	 * }
	 * 
	 * 
	 * @return the query to find the inputs that do not have a corresponding buildmap
	 */
	public static String getInputsThatMissingMainBuildMapQuery() {
		// OPTIONAL binds ?resource2 only when some resource points at these inputs, and the !bound
		// filter keeps the rows where it stayed unbound. The string is the same on every call.
		StringBuffer query = new StringBuffer();
		query.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/>\n");
		query.append("PREFIX inputs: <http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/>\n");
		query.append("SELECT distinct ?inputs\n");
		query.append("WHERE {\n");
		query.append("?inputs inputs:file ?file.\n");
	    query.append("OPTIONAL {?resource2 buildmap:inputs ?inputs}.\n");
	    query.append("FILTER ( !bound(?resource2) ) .\n");				
		query.append("}\n");
		return query.toString();
	}
	
	/**
	 * Builds a query that finds the buildable file UUIDs of the given build definition whose build maps
	 * record the passed in output file with a newer timestamp than the passed in one.
	 * 
	 * @param outputFile
	 *            the output file
	 * @return the query
	 */
	public static String getOutputThatHasNotBeenBuiltQuery(IBuildFile outputFile, String buildDefinitionUUID) {
		StringBuffer query = new StringBuffer();
		// Read once and used only in the 1.0 branch; null or empty leaves the outputType triple
		// out.
		String outputType = outputFile.getOutputType();
		query.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> \n");
		query.append("PREFIX outputs: <http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/>\n");
		query.append("PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> \n");
		query.append("PREFIX outputs3x: <http://www.ibm.com/teamz/build/buildmap/outputs/> \n");
		query.append("PREFIX xsd:    <http://www.w3.org/2001/XMLSchema#>");
		query.append("SELECT ").append("?").append("buildableFileUUID").append(" \n");		
		query.append("WHERE { \n  ");
		query.append("{\n");		
		query.append("?resource buildmap:buildDefinitionUUID " + "\"" + buildDefinitionUUID + "\"" + ".").append("\n");
		query.append("?resource buildmap:").append("buildableFileUUID").append(" ").append("?").append("buildableFileUUID").append(".\n");
		query.append("?resource buildmap:outputs ").append("?outputs.\n");
		query.append("?outputs outputs:file ").append("?file.\n");
		query.append("?file outputs:buildPath " + "\"" + outputFile.getBuildPath() + "\"" + ".").append("\n");	
		query.append("?file outputs:buildFile " + "\"" + outputFile.getBuildFile() + "\"" + ".").append("\n");
		// The timestamp test sits in its own group so that its FILTER applies to the ?timestamp
		// bound there. Both sides are cast to xsd:double so they compare as numbers: with
		// getTimestamp() 1000, a stored "1500" matches and a stored "1000" does not.
		query.append("{").append("?file outputs:timestamp ").append("?").append("timestamp .").append("\n");
		query.append("FILTER (xsd:double(").append("?").append("timestamp)").append(" > xsd:double(").append(outputFile.getTimestamp()).append("))").append("} \n");
		// Only the 1.0 branch checks outputType. The 3x branch below matches on path, file and
		// timestamp alone.
		if(outputType != null && outputType.length() > 0){
			query.append("?file outputs:outputType " + "\"" + outputType + "\"" + ".").append("\n");	
		}
		query.append("}\n");		
		// The second branch repeats the pattern under the 3x namespaces. Rows from both branches
		// are combined in the result.
		query.append("UNION\n");
		query.append("{\n");
		query.append("?resource buildmap3x:buildDefinitionUUID " + "\"" + buildDefinitionUUID + "\"" + ".").append("\n");
		query.append("?resource buildmap3x:").append("buildableFileUUID").append(" ").append("?").append("buildableFileUUID").append(".\n");
		query.append("?resource buildmap3x:outputs ").append("?outputs.\n");
		query.append("?outputs outputs3x:file ").append("?file.\n");
		query.append("?file outputs3x:buildPath " + "\"" + outputFile.getBuildPath() + "\"" + ".").append("\n");	
		query.append("?file outputs3x:buildFile " + "\"" + outputFile.getBuildFile() + "\"" + ".").append("\n");
		query.append("{").append("?file outputs3x:timestamp ").append("?").append("timestamp .").append("\n");
		query.append("FILTER (xsd:double(").append("?").append("timestamp)").append(" > xsd:double(").append(outputFile.getTimestamp()).append("))").append("} \n");
		query.append("}");
		query.append("}");
		return query.toString();
	}
	
	/**
	 * Selects the buildable file UUIDs of resources for the build definition in propertyValue that
	 * have an input file of type SELF with no componentUUID. There is no DISTINCT, so a UUID is
	 * returned once for each matching input file.
	 */
	public static String getAllBuildableFilesForBuildDefinitionQuery(String propertyValue) {
		StringBuffer query = new StringBuffer();
		query.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> \n");
		query.append("PREFIX inputs: <http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/> \n");
		query.append("PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> \n");
		query.append("PREFIX inputs3x: <http://www.ibm.com/teamz/build/buildmap/inputs/> \n");
		query.append("SELECT ").append("?").append("buildableFileUUID").append("\n");
		query.append("WHERE {\n");
		query.append("{\n");
		query.append("    ?resource buildmap:");			
		// propertyValue is placed between double quotes as given; a null value becomes the literal
		// text "null".
		query.append("buildDefinitionUUID" + " \"").append(propertyValue + "\"" + ".").append("\n"); 
		query.append("    ?resource buildmap:").append("buildableFileUUID").append(" ").append("?").append("buildableFileUUID").append(".").append("\n");
		query.append("    ?resource buildmap:inputs").append(" ").append("?inputs.").append("\n");
		query.append("    ?inputs inputs:file ").append("?file.\n");		
		query.append("    ?file inputs:").append("type").append(" \"").append("SELF").append("\" .").append("\n");
		// OPTIONAL plus the !bound filter keeps only SELF files that have no componentUUID triple.
		// Files that carry one are dropped.
		query.append("    OPTIONAL {?file inputs:").append("componentUUID").append(" ?").append("comUUID").append(" } .").append("\n");
		query.append("    FILTER (!bound(?").append("comUUID").append("))").append(" \n");
		query.append("}\n");
		query.append("UNION\n");
		query.append("{\n");
		query.append("    ?resource buildmap3x:");			
		query.append("buildDefinitionUUID" + " \"").append(propertyValue + "\"" + ".").append("\n"); 
		query.append("    ?resource buildmap3x:").append("buildableFileUUID").append(" ").append("?").append("buildableFileUUID").append(".").append("\n");		
		query.append("    ?resource buildmap3x:inputs").append(" ").append("?inputs.").append("\n");
		query.append("    ?inputs inputs3x:file ").append("?file.\n");		
		query.append("    ?file inputs3x:").append("type").append(" \"").append("SELF").append("\" .").append("\n");
		query.append("    OPTIONAL {?file inputs3x:").append("componentUUID").append(" ?").append("comUUID").append(" } .").append("\n");		
		query.append("    FILTER (!bound(?").append("comUUID").append("))").append(" \n");
		query.append("}\n");
		query.append("}\n");
		return query.toString();
	}

	/**
	 * Selects the buildable file UUIDs of build maps for buildDefUUID that list an output with
	 * this buildFile and buildPath. The outputType is added as a condition only in the case worked
	 * out below.
	 */
	public static String getQueryForDeletedOutputsReferredBuildableFiles(String buildDefUUID, String buildFile, String buildPath,
			                                                             String outputType, boolean isIBMiTemplate) {
		// 500 is only the starting capacity; the builder grows as needed.
		StringBuilder buf = new StringBuilder(500);		
		// True only when isIBMiTemplate is set and both outputType and buildFile are non-empty.
		// For example, isIBMiTemplate true, outputType "X" and buildFile "" gives false, so no
		// outputType triple is written. Unlike getOutputThatHasNotBeenBuiltQuery, the flag adds
		// the triple to both branches.
		boolean queryType = isIBMiTemplate && outputType != null && outputType.length() > 0 && buildFile != null && buildFile.length() > 0;
		buf.append("PREFIX outputs: <http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/>\n");
		buf.append("PREFIX outputs3x: <http://www.ibm.com/teamz/build/buildmap/outputs/>\n");
		buf.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/>\n");
		buf.append("PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> \n");
		buf.append("SELECT ").append("?").append("buildableFileUUID").append("\n");
		buf.append("WHERE {\n");
		buf.append("{\n");
		buf.append("?resource buildmap:buildDefinitionUUID" + " " + "\"").append(buildDefUUID + "\"" + ".").append("\n");
		buf.append("?resource buildmap:outputs ").append("?outputs.\n");
		buf.append("?resource buildmap:").append("buildableFileUUID").append(" ").append("?").append("buildableFileUUID").append(".").append("\n");
		buf.append("?outputs outputs:file ").append("?file.\n");
		// String concatenation turns a null buildFile or buildPath into the literal text "null",
		// which is then matched like any other value.
		buf.append("?file outputs:buildFile").append(" ").append("\"").append(buildFile + "\"" + ".").append("\n");
		buf.append("?file outputs:buildPath").append(" ").append("\"").append(buildPath + "\"" + ".").append("\n");
		if(queryType) {
			buf.append("?file outputs:outputType").append(" ").append("\"").append(outputType + "\"" + ".").append("\n");
		}
		buf.append("}\n");

		// Same pattern under the 3x namespaces, combined with the first branch by UNION.
		buf.append("UNION {\n");
		buf.append("?resource buildmap3x:buildDefinitionUUID" + " " + "\"").append(buildDefUUID + "\"" + ".").append("\n");
		buf.append("?resource buildmap3x:outputs ").append("?outputs.\n");
		buf.append("?resource buildmap3x:").append("buildableFileUUID").append(" ").append("?").append("buildableFileUUID").append(".").append("\n");
		buf.append("?outputs outputs3x:file ").append("?file.\n");
		buf.append("?file outputs3x:buildFile").append(" ").append("\"").append(buildFile + "\"" + ".").append("\n");
		buf.append("?file outputs3x:buildPath").append(" ").append("\"").append(buildPath + "\"" + ".").append("\n");
		if(queryType) {
			buf.append("?file outputs3x:outputType").append(" ").append("\"").append(outputType + "\"" + ".").append("\n");
		}
		buf.append("}\n");
		// Closes the WHERE block that holds both branches.
		buf.append("}\n");
		
		return buf.toString();

	}

}
