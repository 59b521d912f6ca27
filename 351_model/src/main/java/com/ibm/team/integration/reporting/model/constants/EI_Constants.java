/*
 * Holds the fixed names used when report builder items are exported to files or imported from
 * them: the working folder layout under the user's home directory, file and folder names, file
 * extensions, and header lines written into generated text. All fields are static, and the folder
 * paths are built once when the class loads.
 */
package com.ibm.team.integration.reporting.model.constants;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Contains static fields which are used in exporting or importing files.
 */
public class EI_Constants {
	/**
	 * The constant names differ in case from the lowercase strings reprotDefinition, query and
	 * endpoint below, so equalsIgnoreCase matches them but equals does not.
	 */
	public static enum BeanType {
		Endpoint, Query, Reportdefinition
	};
	
	/**
	 * A fixed CRLF pair, used instead of the platform line separator, so the headers below are
	 * byte-identical on every operating system.
	 */
	public static final String EOL = "\r\n";
	/**
	 * Each line starts with '#', which begins a comment in Turtle syntax, so the block adds no
	 * data when parsed; the final extra EOL leaves a blank line before the content that follows.
	 */
	public static final String TTL_COPYRIGHT = "##############################################################################"
			+ EOL
			+ "# Licensed Materials - Property of IBM"
			+ EOL
			+ "# (c) Copyright IBM Corporation 2015. All Rights Reserved."
			+ EOL
			+ "# "
			+ EOL
			+ "# Note to U.S. Government Users Restricted Rights:"
			+ EOL
			+ "# Use, duplication or disclosure restricted by GSA ADP Schedule"
			+ EOL
			+ "# Contract with IBM Corp."
			+ EOL
			+ "###############################################################################"
			+ EOL + EOL;

	// SERVICE <http://localhost:9024/lqe/sparql> 
	public final static Pattern p_service  = Pattern.compile("SERVICE\\s*<(.*)>", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Read once at class load; if the property is unset, getProperty returns null and the
	 * concatenations below start with the text "null".
	 */
	public static final String serverUserHome = System.getProperty("user.home");
	public static final String serverWorkFolderRoot = serverUserHome + File.separator
			+ "ReportBuilder" + File.separator;
	/**
	 * For a home of /home/u on a system whose separator is '/', this becomes
	 * /home/u/ReportBuilder/Export/; the trailing separator lets a file name be appended directly.
	 */
	public static final String serverExportFolder = serverWorkFolderRoot
			+ "Export" + File.separator;
	public static final String serverImportFolder = serverWorkFolderRoot
			+ "Import" + File.separator;

	/**
	 * These extensions include the leading dot, so they append straight onto a base name, unlike
	 * the dotless extensions in SR_ServletConstants.
	 */
	public static final String xmlFileExt = ".xml";
	public static final String turtleFileExt = ".ttl";
	public static final String propertyFileExt = ".properties";
	
	public static final String reprotDefinition = "reportDefinition";
	public static final String query = "query";
	public static final String endpoint = "endpoint";
	public static final String propertiesUtf8Folder = "propertiesUTF8";
	public static final String propertiesFolder = "properties";
	public static final String reportDefinitionFolder = "reportDefinitions";
	public static final String queryFolder = "queries";
	public static final String relmSampleQueryFile="sample.sparql";
	public static final String relmCustomQueryFile="custom.sparql";
	public static final String relmSampleEnumerationFile="sample.enumeration";
	public static final String relmCustomEnumerationFile="custom.enumeration";

	public static final String endpointFolder = "endpoints";
	public static final String indexFile = "index.txt";

	/**
	 * Ends with two EOLs, so a blank line follows the marker.
	 */
	public static final String nlsMsgFormatVar = "#NLS_MESSAGEFORMAT_VAR" + EOL
			+ EOL;

	/**
	 * These lines all start with '#', which starts a comment in a properties file, so they add no
	 * keys when the file is loaded.
	 */
	public static final String line_nls = "# NLS_ENCODING=UNICODE";
	public static final String line_start = "# START NON-TRANSLATABLE";
	public static final String line_end = "# END NON-TRANSLATABLE";
	public static final String subjectPredicate = "Subject_Predicate_";
	public static final String objectValue = "Object_Value_";
}
