package com.ibm.team.integration.reporting.model.constants;

import java.io.File;
import java.util.regex.Pattern;

public class EI_Constants {
	public static final String EOL = "\r\n"; //$NON-NLS-1$
	
	public enum BeanType {Endpoint, Query, Reportdefinition};
	
	public static final String TTL_COPYRIGHT = 
			"##############################################################################\r\n" + //$NON-NLS-1$
			"# Licensed Materials - Property of Example Vendor\r\n" + //$NON-NLS-1$
			"# (c) Copyright Example Vendor 2015. All Rights Reserved.\r\n" + //$NON-NLS-1$
			"# \r\n" + //$NON-NLS-1$
			"# Note to U.S. Government Users Restricted Rights:\r\n" + //$NON-NLS-1$
			"# Use, duplication or disclosure restricted by GSA ADP Schedule\r\n" + //$NON-NLS-1$
			"# Contract with Example Vendor.\r\n" + //$NON-NLS-1$
			"###############################################################################\r\n" + //$NON-NLS-1$
			"\r\n"; //$NON-NLS-1$
	
	
	/**
	 * Case-insensitive, and the greedy group runs to the last '>' in the input. So "service <a> x
	 * <b>" captures "a> x <b", not "a".
	 */
	public static final Pattern p_service = Pattern.compile("SERVICE\\s*<(.*)>", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$	
    /**
     * Read once, when the class loads. Changing the property later does not move the folders
     * below.
     */
    public static final String serverUserHome = 
    		System.getProperty("user.home"); //$NON-NLS-1$
    
    /**
     * Ends with a separator so names can be appended directly. With home "/home/u" on Unix this
     * gives "/home/u/ReportBuilder/", and the export folder becomes
     * "/home/u/ReportBuilder/Export/".
     */
    public static final String serverWorkFolderRoot = serverUserHome + File.separator + "ReportBuilder" + //$NON-NLS-1$
    		File.separator;
    
    public static final String serverExportFolder = serverWorkFolderRoot + "Export" + File.separator; //$NON-NLS-1$
    public static final String serverImportFolder = serverWorkFolderRoot + "Import" + File.separator; //$NON-NLS-1$
	
	public static final String xmlFileExt = ".xml"; //$NON-NLS-1$
	public static final String turtleFileExt = ".ttl"; //$NON-NLS-1$
    public static final String propertyFileExt = ".properties"; //$NON-NLS-1$
 
	public static final String reprotDefinition = "reportDefinition"; //$NON-NLS-1$
	public static final String query = "query"; //$NON-NLS-1$
	public static final String endpoint = "endpoint"; //$NON-NLS-1$
	public static final String propertiesUtf8Folder = "propertiesUTF8"; //$NON-NLS-1$
	public static final String propertiesFolder = "properties"; //$NON-NLS-1$
	public static final String reportDefinitionFolder = "reportDefinitions"; //$NON-NLS-1$
	public static final String queryFolder = "queries"; //$NON-NLS-1$
	public static final String relmSampleQueryFile = "sample.sparql"; //$NON-NLS-1$
	public static final String relmCustomQueryFile = "custom.sparql"; //$NON-NLS-1$
	public static final String relmSampleEnumerationFile = "sample.enumeration"; //$NON-NLS-1$
	public static final String relmCustomEnumerationFile = "custom.enumeration"; //$NON-NLS-1$
	public static final String endpointFolder = "endpoints"; //$NON-NLS-1$
	public static final String indexFile = "index.txt"; //$NON-NLS-1$
	public static final String importOptionFile = "importOptions.properties"; //$NON-NLS-1$
	
	/**
	 * Two EOLs, so the marker is followed by one blank line.
	 */
	public static final String nlsMsgFormatVar = "#NLS_MESSAGEFORMAT_VAR" + EOL + EOL;      //$NON-NLS-1$
    public static final String line_nls = "# NLS_ENCODING=UNICODE"; //$NON-NLS-1$
    public static final String line_start = "# START NON-TRANSLATABLE"; //$NON-NLS-1$
    public static final String line_end = "# END NON-TRANSLATABLE"; //$NON-NLS-1$
    
    /**
     * Prefixes that are presumably completed with an index or key by calling code.
     */
    public static final String subjectPredicate = "Subject_Predicate_";   //$NON-NLS-1$
    public static final String objectValue = "Object_Value_";   //$NON-NLS-1$
    
}
