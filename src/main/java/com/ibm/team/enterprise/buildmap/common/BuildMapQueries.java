/*
 * Builds SPARQL query strings over build map data stored as RDF. Three of the four builders
 * produce a UNION of two branches, one for the 1.0 namespaces and one for the 3.x teamz
 * namespaces, so maps written in either form match. Caller-supplied strings go inside quoted
 * literals only after escapeLiteral, while constants and numbers are appended as they are. The
 * methods only build text and leave running the query to the caller.
 */
package com.ibm.team.enterprise.buildmap.common;

public class BuildMapQueries {

	/**
	 * Finds input groups that have a file but that no build map resource links to through
	 * buildmap:inputs; it takes no arguments and has no 3.x branch.
	 */
	public static String getInputsThatMissingMainBuildMapQuery() {

		StringBuffer query = new StringBuffer();
		query.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/>\n");
		query.append("PREFIX inputs: <http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/>\n");
		query.append("SELECT distinct ?inputs\n");
		query.append("WHERE {\n");
		query.append("?inputs inputs:file ?file.\n");
		// OPTIONAL plus FILTER(!bound) is the SPARQL not-exists pattern: a row where some
		// ?resource2 links to ?inputs gets ?resource2 bound and is dropped.
		query.append("OPTIONAL {?resource2 buildmap:inputs ?inputs}.\n");
		query.append("FILTER ( !bound(?resource2) ) .\n");
		query.append("}\n");
		return query.toString();
	}

	/**
	 * Returns buildable file UUIDs under the given build definition whose recorded output matches
	 * the parser output's build path and build file but carries a strictly newer timestamp.
	 */
	public static String getOutputThatHasNotBeenBuiltQuery(IBuildFile parserOutputFile,
			String buildDefinitionUuid) {

		StringBuffer query = new StringBuffer();

		// Read once up front because it decides whether the 1.0 branch gets an output type
		// constraint.
		String outputType = parserOutputFile.getOutputType();

		query.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> \n");
		query.append("PREFIX outputs: <http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/>\n");

		// 3.x buildmap namespace
		query.append("PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> \n");
		query.append("PREFIX outputs3x: <http://www.ibm.com/teamz/build/buildmap/outputs/> \n");

		query.append("PREFIX xsd:    <http://www.w3.org/2001/XMLSchema#>");
		query.append("SELECT ?buildableFileUUID \n");
		query.append("WHERE { \n  ");

		query.append("{\n");
		query.append("?resource buildmap:buildDefinitionUUID \""
				+ escapeLiteral(buildDefinitionUuid) + "\"" + ".\n");
		query.append("?resource buildmap:buildableFileUUID ?buildableFileUUID.\n");
		query.append("?resource buildmap:outputs ?outputs.\n");
		query.append("?outputs outputs:file ?file.\n");
		query.append("?file outputs:buildPath \""
				+ escapeLiteral(parserOutputFile.getBuildPath()) + "\"" + ".\n");
		query.append("?file outputs:buildFile \""
				+ escapeLiteral(parserOutputFile.getBuildFile()) + "\"" + ".\n");
		query.append("{?file outputs:timestamp ?timestamp .\n");
		// The long timestamp is appended unquoted as a number and both sides are cast to
		// xsd:double; for a parser timestamp of 1000, a stored 1001 passes and a stored 1000 does
		// not, since the test is strict.
		query.append("FILTER (xsd:double(?timestamp) > xsd:double(" + parserOutputFile.getTimestamp()
				+ "))} \n");
		// The output type is matched only when non-empty and only in this 1.0 branch; the 3.x
		// branch below has no output type line.
		if (outputType != null && outputType.length() > 0) {
			query.append("?file outputs:outputType \"" + escapeLiteral(outputType) + "\"" + ".\n");
		}
		query.append("}\n");

		query.append("UNION\n");

		// 3.x Artifacts

		query.append("{\n");
		query.append("?resource buildmap3x:buildDefinitionUUID \""
				+ escapeLiteral(buildDefinitionUuid) + "\"" + ".\n");
		query.append(
				"?resource buildmap3x:buildableFileUUID ?buildableFileUUID.\n");
		query.append("?resource buildmap3x:outputs ?outputs.\n");
		query.append("?outputs outputs3x:file ?file.\n");
		query.append("?file outputs3x:buildPath \""
				+ escapeLiteral(parserOutputFile.getBuildPath()) + "\"" + ".\n");
		query.append("?file outputs3x:buildFile \""
				+ escapeLiteral(parserOutputFile.getBuildFile()) + "\"" + ".\n");
		query.append("{?file outputs3x:timestamp ?timestamp .\n");
		query.append("FILTER (xsd:double(?timestamp) > xsd:double(" + parserOutputFile.getTimestamp()
				+ "))} \n");
		query.append("}");

		query.append("}");

		return query.toString();
	}

	/*
	 * Returns all the buildable files for the given input build definition uuid
	 */
	public static String getAllBuildableFilesForBuildDefinitionQuery(String buildDefUuidValue) {

		// Only inputs of type SELF with no componentUUID are matched, in either namespace.
		StringBuffer query = new StringBuffer();

		query.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> \n");
		query.append("PREFIX inputs: <http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/> \n");

		// 3.x inputs
		query.append("PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> \n");
		query.append("PREFIX inputs3x: <http://www.ibm.com/teamz/build/buildmap/inputs/> \n");

		query.append("SELECT ?buildableFileUUID\n");
		query.append("WHERE {\n");

		query.append("{\n");

		query.append("    ?resource buildmap:buildDefinitionUUID \""
				+ escapeLiteral(buildDefUuidValue) + "\".\n");
		query.append("    ?resource buildmap:buildableFileUUID"
				+ " ?buildableFileUUID.\n");
		query.append("    ?resource buildmap:inputs ?inputs.\n");
		query.append("    ?inputs inputs:file ?file.\n");
		// TYPE_SELF is a constant with no quotes or backslashes, so it is appended without
		// escaping.
		query.append("    ?file inputs:type \""
				+ IBuildArtifact.TYPE_SELF + "\" .\n");
		query.append("    OPTIONAL {?file inputs:componentUUID ?comUUID } .\n");
		query.append("    FILTER (!bound(?comUUID)) \n");
		query.append("}\n");

		query.append("UNION\n");

		// 3.x inputs

		query.append("{\n");
		query.append("    ?resource buildmap3x:buildDefinitionUUID \""
				+ escapeLiteral(buildDefUuidValue) + "\".\n");
		query.append("    ?resource buildmap3x:buildableFileUUID"
				+ " ?buildableFileUUID.\n");
		query.append("    ?resource buildmap3x:inputs ?inputs.\n");
		query.append("    ?inputs inputs3x:file ?file.\n");
		query.append("    ?file inputs3x:type \"" + IBuildArtifact.TYPE_SELF
				+ "\" .\n");
		query.append("    OPTIONAL {?file inputs3x:componentUUID ?comUUID } .\n");
		query.append("    FILTER (!bound(?comUUID)) \n");
		query.append("}\n");

		query.append("}\n");
		return query.toString();
	}

	/**
	 * Returns buildable file UUIDs under the build definition whose outputs include the given
	 * build file and build path, with output type added to the match only when queryType is true.
	 */
	public static String getQueryForDeletedOutputsReferredBuildableFiles(String buildDefUUID,
			String buildFile, String buildPath, String outputType, boolean isIBMiTemplate) {
		// True only for an IBMi template with non-empty output type and build file; for example
		// isIBMiTemplate true with an empty outputType gives false, so any output type matches.
		boolean queryType = isIBMiTemplate && (outputType != null && outputType.length() > 0)
				&& (buildFile != null && buildFile.length() > 0);

		StringBuilder buf = new StringBuilder(500);
		buf.append("PREFIX outputs: <http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/>\n");
		buf.append("PREFIX outputs3x: <http://www.ibm.com/teamz/build/buildmap/outputs/>\n");

		buf.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/>\n");
		buf.append("PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> \n");

		buf.append("SELECT ?buildableFileUUID\n");
		buf.append("WHERE {\n");
		buf.append("{\n");
		buf.append("?resource buildmap:buildDefinitionUUID \"" + escapeLiteral(buildDefUUID)
				+ "\".\n");
		buf.append("?resource buildmap:outputs ?outputs.\n");
		buf.append("?resource buildmap:buildableFileUUID ?buildableFileUUID.\n");
		buf.append("?outputs outputs:file ?file.\n");
		// escapeLiteral returns null for null, and string concatenation then writes the text null
		// inside the quotes, so a null build file or path is matched as that literal word.
		buf.append("?file outputs:buildFile \"" + escapeLiteral(buildFile) + "\".\n");
		buf.append("?file outputs:buildPath \"" + escapeLiteral(buildPath) + "\".\n");
		if (queryType)
			buf.append("?file outputs:outputType \"" + escapeLiteral(outputType) + "\".\n");
		buf.append("}\n");
		buf.append("UNION {\n");
		buf.append("?resource buildmap3x:buildDefinitionUUID \"" + escapeLiteral(buildDefUUID)
				+ "\".\n");
		buf.append("?resource buildmap3x:outputs ?outputs.\n");
		buf.append("?resource buildmap3x:buildableFileUUID"
				+ " ?buildableFileUUID.\n");
		buf.append("?outputs outputs3x:file ?file.\n");
		buf.append("?file outputs3x:buildFile \"" + escapeLiteral(buildFile) + "\".\n");
		buf.append("?file outputs3x:buildPath \"" + escapeLiteral(buildPath) + "\".\n");
		if (queryType)
			buf.append("?file outputs3x:outputType \"" + escapeLiteral(outputType)
					+ "\".\n");
		buf.append("}\n");
		buf.append("}\n");
		return buf.toString();
	}

	/*
	 * Escapes backslashes and double quotes so a value cannot break out of a
	 * quoted SPARQL string literal. Null is passed through unchanged.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes must be doubled before quotes are escaped, or the backslash added for each
		// quote would itself be doubled; for example the input a"b\c becomes a\"b\\c.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

}
