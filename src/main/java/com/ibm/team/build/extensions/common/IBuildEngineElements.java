/*
 * Holds the string constants for a build engine configuration written as an Ant build file. These
 * cover the project, target and default-target element and attribute names with their fixed
 * values, the comment texts, the attributes of the createBuildEngine and updateBuildEngine task
 * elements, and the names of the property elements nested in them. The project declares the xt
 * prefix bound to the toolkit antlib, so the task elements appear as xt:createBuildEngine or
 * xt:updateBuildEngine. The default target named all depends on the Build.Engines target, so
 * running the file with no target named still runs the engine target.
 */
package com.ibm.team.build.extensions.common;

/**
 * This class contains the XML element names for a build engine configuration file.
 * 
 */
public interface IBuildEngineElements {
	
	public static final String ANT_DESCRIPTION                = "description";
	public static final String ANT_DESCRIPTION_TEXT           = "Build Engines";

	/**
	 * ANT_NS is the prefix that ANT_NS_CBE and ANT_NS_UPD carry, and it has to match the prefix
	 * declared by ANT_PROJECT_XMLNS_XT. Otherwise the qualified task names would not bind to the
	 * antlib namespace.
	 */
	public static final String ANT_NS                         = "xt";
	public static final String ANT_NS_CBE                     = "xt:createBuildEngine";
	public static final String ANT_NS_UPD                     = "xt:updateBuildEngine";

	public static final String ANT_PROJECT                    = "project";

	public static final String ANT_PROJECT_DEFAULT            = "default";
	public static final String ANT_PROJECT_DEFAULT_VALUE      = "all";

	public static final String ANT_PROJECT_NAME               = "name";
	public static final String ANT_PROJECT_NAME_VALUE         = "BuildEngines";

	/**
	 * This is the namespace reserved for xmlns declarations, which a namespace-aware DOM call
	 * expects when it sets an attribute such as xmlns:xt.
	 */
	public static final String ANT_PROJECT_XMLNS              = "http://www.w3.org/2000/xmlns/";

	public static final String ANT_PROJECT_XMLNS_XT           = "xmlns:xt";
	/**
	 * An antlib: URI tells Ant to load the task definitions from the named package, which is what
	 * lets the xt-prefixed elements resolve to tasks.
	 */
	public static final String ANT_PROJECT_XMLNS_XT_VALUE     = "antlib:com.ibm.team.build.extensions.toolkit";

	public static final String ANT_TARGET                     = "target";

	public static final String ANT_TARGET_DESCRIPTION         = "description";
	public static final String ANT_TARGET_DESCRIPTION_VALUE   = "Create build engines";

	public static final String ANT_TARGET_NAME                = "name";
	public static final String ANT_TARGET_NAME_VALUE          = "Build.Engines";

	/**
	 * The default target is a second target element. Its name, all, has to equal
	 * ANT_PROJECT_DEFAULT_VALUE so that the project's default attribute finds it.
	 */
	public static final String ANT_DEFAULT                    = "target";

	public static final String ANT_DEFAULT_DESCRIPTION        = "description";
	public static final String ANT_DEFAULT_DESCRIPTION_ALL    = "Default.Target";

	public static final String ANT_DEFAULT_DEPENDS            = "depends";
	/**
	 * This value has to equal ANT_TARGET_NAME_VALUE. Both are Build.Engines, so the default target
	 * runs the engine target first.
	 */
	public static final String ANT_DEFAULT_DEPENDS_VALUE      = "Build.Engines";

	public static final String ANT_DEFAULT_NAME               = "name";
	public static final String ANT_DEFAULT_NAME_VALUE         = "all";

	/**
	 * Each section comment text is padded with two spaces at both ends, while COMMENT_DEFAULT and
	 * COMMENT_TARGET use one.
	 */
	public static final String COMMENT_CBE_BORC               = "  Build Orchestrator - Engine Properties  ";
	public static final String COMMENT_CBE_HDSN               = "  Hudson/Jenkins Build - Engine Properties  ";
	public static final String COMMENT_CBE_RBA                = "  Rational Build Forge - Engine Properties  ";
	public static final String COMMENT_CBE_RBF                = "  Rational Build Forge - Engine Properties  ";
	public static final String COMMENT_CBE_BP                 = "  Build Properties  ";
	public static final String COMMENT_CBE_TEAM               = "  Team Build Properties  ";
	public static final String COMMENT_COPYRIGHT              = "\n" +
	                                                            "\tLicensed Materials - Property of Example Vendor\n" + 
	                                                            "\t(c) Copyright Example Vendor 2014, 2016. All Rights Reserved.\n" +
	                                                            "\n" +
	                                                            "\tNote to U.S. Government Users Restricted Rights:\n" +
	                                                            "\tUse, duplication or disclosure restricted by GSA ADP Schedule\n" + 
	                                                            "\tContract with Example Vendor.\n";

	public static final String COMMENT_DEFAULT                = " Default Target ";
	public static final String COMMENT_TARGET                 = " Build Target ";
	
	/**
	 * Attribute names of the createBuildEngine element. The same names are reused for
	 * updateBuildEngine, which only changes the element name.
	 */
	public static final String ELEMENT_CBE                    = "createBuildEngine";
	public static final String ELEMENT_CBE_ACTIVATEENGINE     = "activateEngine";
	public static final String ELEMENT_CBE_COMMASEPARATED     = "commaSeparated";
	public static final String ELEMENT_CBE_CREATEREPORT       = "createReport";
	public static final String ELEMENT_CBE_CREATEWORKSPACE    = "createWorkspace";
	public static final String ELEMENT_CBE_ENGINEDESCRIPTION  = "engineDescription";
	public static final String ELEMENT_CBE_ENGINEID           = "engineId";
	public static final String ELEMENT_CBE_ENGINEWORKSPACE    = "engineWorkspace";
	public static final String ELEMENT_CBE_PASSWORD           = "password";
	/**
	 * Values of the form ${name} are Ant property references. The generated file therefore takes
	 * the user id, password and repository address from properties when it runs, instead of
	 * holding literal values.
	 */
	public static final String ELEMENT_CBE_PASSWORD_VALUE     = "${password}";
	public static final String ELEMENT_CBE_MONITORTHRESHOLD   = "monitorThreshold";
	public static final String ELEMENT_CBE_PROCESSAREANAME    = "processAreaName";
	public static final String ELEMENT_CBE_PROCESSAREANAMESD  = "processAreaNameDefinitions";
	public static final String ELEMENT_CBE_PROCESSREQUESTS    = "processRequests";
	public static final String ELEMENT_CBE_REPORTAPPEND       = "reportAppend";
	public static final String ELEMENT_CBE_REPORTCONDENSED    = "reportCondensed";
	public static final String ELEMENT_CBE_REPORTFILE         = "reportFile";
	public static final String ELEMENT_CBE_REPORTFOLDER       = "reportFolder";
	public static final String ELEMENT_CBE_REPORTNOUUID       = "reportNoUuid";
	public static final String ELEMENT_CBE_REPORTONLY         = "reportOnly";
	public static final String ELEMENT_CBE_REPORTSORTED       = "reportSorted";
	public static final String ELEMENT_CBE_REPOSITORY         = "repositoryAddress";
	public static final String ELEMENT_CBE_REPOSITORY_VALUE   = "${repositoryAddress}";
	public static final String ELEMENT_CBE_TEMPLATEID         = "templateId";
	public static final String ELEMENT_CBE_USERID             = "userId";
	public static final String ELEMENT_CBE_USERID_VALUE       = "${userId}";
	
	/**
	 * Name of the nested element for a general build property. The id, name, value, kind, label,
	 * description, asis and override attribute names follow.
	 */
	public static final String ELEMENT_CBE_BP                 = "engineProperty";

	public static final String ELEMENT_CBE_BP_ASIS            = "asis";
	/**
	 * asis and override take the literal strings true or false as attribute values, not booleans.
	 */
	public static final String ELEMENT_CBE_BP_ASIS_FALSE      = "false";
	public static final String ELEMENT_CBE_BP_ASIS_TRUE       = "true";

	public static final String ELEMENT_CBE_BP_DESCRIPTION     = "description";

	public static final String ELEMENT_CBE_BP_ID              = "id";

	public static final String ELEMENT_CBE_BP_KIND            = "kind";

	public static final String ELEMENT_CBE_BP_LABEL           = "label";

	public static final String ELEMENT_CBE_BP_NAME            = "name";

	public static final String ELEMENT_CBE_BP_OVERRIDE        = "override";
	public static final String ELEMENT_CBE_BP_OVERRIDE_FALSE  = "false";
	public static final String ELEMENT_CBE_BP_OVERRIDE_TRUE   = "true";

	public static final String ELEMENT_CBE_BP_VALUE           = "value";

	/**
	 * exportBuildEngine has no attribute constants of its own here.
	 */
	public static final String ELEMENT_EXP                    = "exportBuildEngine";
	
	public static final String ELEMENT_UPD                    = "updateBuildEngine";

	/**
	 * Element names for engine-specific property entries. The hdsn, rba and rbf entries each come
	 * with their own ${...} user id and password references, while borc and team have none here.
	 */
	public static final String ELEMENT_CBE_BORC               = "borcEngineProperty";

	public static final String ELEMENT_CBE_HDSN               = "hdsnEngineProperty";
	public static final String ELEMENT_CBE_HDSN_PASSWORD_VALUE= "${hudsonPassword}";
	public static final String ELEMENT_CBE_HDSN_USERID_VALUE  = "${hudsonUserid}";

	public static final String ELEMENT_CBE_RBA                = "rbaEngineProperty";
	public static final String ELEMENT_CBE_RBA_PASSWORD_VALUE = "${buildagentPassword}";
	public static final String ELEMENT_CBE_RBA_USERID_VALUE   = "${buildagentUserid}";

	public static final String ELEMENT_CBE_RBF                = "rbfEngineProperty";
	public static final String ELEMENT_CBE_RBF_PASSWORD_VALUE = "${brinonixPassword}";
	public static final String ELEMENT_CBE_RBF_USERID_VALUE   = "${brinonixUserid}";

	public static final String ELEMENT_CBE_TEAM               = "teamEngineProperty";

}
