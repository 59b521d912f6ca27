/*
 * Collects the string constants for an Ant project of system definitions: project and target
 * element and attribute names, comment texts, and the attribute names and property-reference
 * values for the init, loadBuildExtensions and four metadata elements with their rules. Every
 * field is a compile-time constant except FORMAT_NEWLINE, which is read from the line.separator
 * system property when the interface is initialised. The nested SdcUtil class joins a task name
 * with the ANT_NS prefix, and that same prefix appears in the xmlns:xt attribute name, so the two
 * must stay in step.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.util;

/**
 * File: ISystemDefinitionConstants.java
 * 
 * System definition constants interface
 */
public interface ISystemDefinitionConstants {

	/** Util class */
	public static class SdcUtil {
		/**
		 * Builds a prefixed task name from ANT_NS, a colon and the given name; for example
		 * addNs("createBuildDefinition") returns "xt:createBuildDefinition", the same text as
		 * ANT_NS_CBE. A null task gives "xt:null", because string concatenation does not reject
		 * null.
		 */
		public static String addNs(String task) {
			return ANT_NS + ":" + task;
		}
	}
	
	/** Debug Component Names */
	public final String DEBUG_COMPONENT						= "Component";
	/**
	 * DEBUG_COMPONENT and DEBUG_FILE omit static, yet as interface fields both are implicitly
	 * public, static and final like the rest.
	 */
	public final String DEBUG_FILE		                    = "File";
	
	/** Indent */
	public final static String FORMAT_INDENT 				= "\t\t";
	
	/** Line separator */
	public final static String FORMAT_NEWLINE 				= System.getProperty("line.separator");

	/** Platform Attribute */
	public final static String PLATFORM_ATTRIBUTE			= "platformType";
	/**
	 * The two values for the attribute named by PLATFORM_ATTRIBUTE, both in lower case.
	 */
	public final static String PLATFORM_IBMI				= "ibmi";
	public final static String PLATFORM_ZOS					= "zos";
	
	/** Ant attributes */
	public final static String ANT_DESCRIPTION 				= "description";
	
	/** Ant description text */
	public final static String ANT_DESCRIPTION_TEXT			= "System Definitions";
	
	/** Ant namespace */
	public final static String ANT_NS						= "xt";
	/**
	 * These two repeat ANT_NS as literal text instead of calling SdcUtil.addNs, so a change to
	 * ANT_NS must be copied here by hand to keep the prefixes equal.
	 */
	public final static String ANT_NS_CBE					= "xt:createBuildDefinition";
	public final static String ANT_NS_UPD					= "xt:updateBuildDefinition";

	/** Ant project & attributes */
    public final static String ANT_PROJECT_XMLNS             = "http://www.w3.org/2000/xmlns/";	
	/**
	 * Element and attribute names for the project element, each paired with a _VALUE constant
	 * where a fixed value exists.
	 */
	public final static String ANT_PROJECT 					 = "project";
	public final static String ANT_PROJECT_DEFAULT			 = "default";
	/**
	 * "all" is the same text as ANT_DEFAULT_NAME_VALUE, so a project default taken from this
	 * constant names the default target defined further down.
	 */
	public final static String ANT_PROJECT_DEFAULT_VALUE	 = "all";
	public final static String ANT_PROJECT_NAME				 = "name";
	public final static String ANT_PROJECT_NAME_VALUE		 = "SystemDefinitions";
	/**
	 * The prefix in this attribute name must equal ANT_NS, since it binds that prefix to the
	 * antlib URI below; ANT_PROJECT_XMLNS holds the standard namespace URI reserved for xmlns
	 * declarations.
	 */
	public final static String ANT_PROJECT_XMLNS_XT			 = "xmlns:xt";
	public final static String ANT_PROJECT_XMLNS_XT_VALUE	 = "antlib:com.ibm.team.build.extensions.toolkit";

	/** Ant Target & attributes */
	public final static String ANT_TARGET					= "target";
	public final static String ANT_TARGET_DESCRIPTION		= "description";
	public final static String ANT_TARGET_DESCRIPTION_VALUE	= "Create metadata definitions";
	public final static String ANT_TARGET_NAME				= "name";
	/**
	 * The build target name matches ANT_DEFAULT_DEPENDS_VALUE, which is how the default target
	 * comes to depend on this one, so both must change together.
	 */
	public final static String ANT_TARGET_NAME_VALUE		= "System.Definitions";
	
	/** Ant default Target & attributes */
	public final static String ANT_DEFAULT					= "target";
	/**
	 * The default target reuses the element and attribute names of the build target group above,
	 * with its own values.
	 */
	public final static String ANT_DEFAULT_DESCRIPTION		= "description";
	public final static String ANT_DEFAULT_DESCRIPTION_ALL	= "Default.Target";
	public final static String ANT_DEFAULT_DEPENDS			= "depends";
	public final static String ANT_DEFAULT_DEPENDS_VALUE	= "System.Definitions";
	public final static String ANT_DEFAULT_NAME				= "name";
	public final static String ANT_DEFAULT_NAME_VALUE		= "all";

	/** Copyright literal */
	public final static String COMMENT_COPYRIGHT = "\n"
			+ "\tLicensed Materials - Property of IBM\n"
			+ "\t(c) Copyright IBM Corporation 2015, 2018. All Rights Reserved.\n\n"
			+ "\tNote to U.S. Government Users Restricted Rights:\n"
			+ "\tUse, duplication or disclosure restricted by GSA ADP Schedule\n" 
			+ "\tContract with IBM Corp.\n";
	
	/** Literals */
	public final static String COMMENT_DEFAULT	= " Default Target ";
	/**
	 * These literals keep a leading and a trailing space as part of their value.
	 */
	public final static String COMMENT_INIT		= " Initialization ";
	public final static String COMMENT_LOAD		= " Load Ant Tasks ";
	public final static String COMMENT_TARGET	= " Build Target ";
	public final static String COMMENT_TASK		= " File Metadata ";
	
	/** Init attributes */
	public final static String ELEMENT_INI					= "init";
	/**
	 * Each attribute name is paired with a _VALUE of the form ${name}, an Ant property reference,
	 * so the real password, project area, repository and user come from properties defined when
	 * the script runs, not from this interface.
	 */
	public final static String ELEMENT_INI_PASSWORD			= "password";
	public final static String ELEMENT_INI_PASSWORD_VALUE	= "${password}";
	public final static String ELEMENT_INI_PROJECTAREA      = "projectArea";
	public final static String ELEMENT_INI_PROJECTAREA_VALUE= "${projectArea}";
	public final static String ELEMENT_INI_REPOSITORY		= "repositoryAddress";
	public final static String ELEMENT_INI_REPOSITORY_VALUE	= "${repositoryAddress}";
	public final static String ELEMENT_INI_USERID			= "userId";
	public final static String ELEMENT_INI_USERID_VALUE		= "${userId}";

	/** Load Build Extensions */
	public final static String ELEMENT_LBE = "loadBuildExtensions";

	/** Global file metadata */
	public final static String ELEMENT_GFM					= "globalFileMetadata";
	public final static String ELEMENT_GFM_PASSWORD			= "password";
	public final static String ELEMENT_GFM_PASSWORD_VALUE	= "${password}";
	public final static String ELEMENT_GFM_REPOSITORY		= "repositoryAddress";
	public final static String ELEMENT_GFM_REPOSITORY_VALUE	= "${repositoryAddress}";
	public final static String ELEMENT_GFM_USERID			= "userId";
	public final static String ELEMENT_GFM_USERID_VALUE		= "${userId}";
	/**
	 * clean, importAsis and update have no _VALUE constant, unlike the credential and workspace
	 * attributes in this group.
	 */
	public final static String ELEMENT_GFM_CLEAN			= "clean";
	public final static String ELEMENT_GFM_IMPORTASIS		= "importAsis";
	public final static String ELEMENT_GFM_UPDATE			= "update";
	public final static String ELEMENT_GFM_WSNAME			= "workspaceName";
	public final static String ELEMENT_GFM_WSNAME_VALUE		= "${workspaceName}";
	public final static String ELEMENT_GFM_WSUUID			= "workspaceUUID";
	public final static String ELEMENT_GFM_WSUUID_VALUE		= "${workspaceUUID}";
	/**
	 * zOSsrc likewise has no paired value here.
	 */
	public final static String ELEMENT_GFM_ZOSSRC       = "zOSsrc";

	/** Global file metadata rule */
	public final static String ELEMENT_GFMR					= "globalFileMetadataRule";
	/**
	 * Rule attributes are plain names with no ${...} values in this interface.
	 */
	public final static String ELEMENT_GFMR_CONTENTTYPE		= "contentType";
	public final static String ELEMENT_GFMR_LINEDELIMITER	= "lineDelimiter";
	public final static String ELEMENT_GFMR_MATCH			= "match";
	public final static String ELEMENT_GFMR_NAME			= "name";
	public final static String ELEMENT_GFMR_PROJECTNAME		= "projectName";
	public final static String ELEMENT_GFMR_VALUE           = "value";

	/** Global folder metadata */
	public final static String ELEMENT_GPM					= "globalFolderMetadata";
	/**
	 * The folder metadata group repeats the file metadata names and values one for one, so
	 * renaming an attribute means changing it in each of the four metadata groups.
	 */
	public final static String ELEMENT_GPM_PASSWORD			= "password";
	public final static String ELEMENT_GPM_PASSWORD_VALUE	= "${password}";
	public final static String ELEMENT_GPM_REPOSITORY		= "repositoryAddress";
	public final static String ELEMENT_GPM_REPOSITORY_VALUE	= "${repositoryAddress}";
	public final static String ELEMENT_GPM_USERID			= "userId";
	public final static String ELEMENT_GPM_USERID_VALUE		= "${userId}";
	public final static String ELEMENT_GPM_CLEAN			= "clean";
	public final static String ELEMENT_GPM_IMPORTASIS		= "importAsis";
	public final static String ELEMENT_GPM_UPDATE			= "update";
	public final static String ELEMENT_GPM_WSNAME			= "workspaceName";
	public final static String ELEMENT_GPM_WSNAME_VALUE		= "${workspaceName}";
	public final static String ELEMENT_GPM_WSUUID			= "workspaceUUID";
	public final static String ELEMENT_GPM_WSUUID_VALUE		= "${workspaceUUID}";
	public final static String ELEMENT_GPM_ZOSSRC       = "zOSsrc";

	/** Global folder metadata rule */
	public final static String ELEMENT_GPMR					= "globalFolderMetadataRule";
	/**
	 * Folder rules name only match, name, projectName and value, with no contentType or
	 * lineDelimiter as the file rules have.
	 */
	public final static String ELEMENT_GPMR_MATCH			= "match";
	public final static String ELEMENT_GPMR_NAME			= "name";
	public final static String ELEMENT_GPMR_PROJECTNAME		= "projectName";
	public final static String ELEMENT_GPMR_VALUE           = "value";

	/** Remote file metadata */
	public final static String ELEMENT_RFM					= "remoteFileMetadata";
	/**
	 * Same attribute set as the global file metadata group, under the remote element name.
	 */
	public final static String ELEMENT_RFM_PASSWORD			= "password";
	public final static String ELEMENT_RFM_PASSWORD_VALUE	= "${password}";
	public final static String ELEMENT_RFM_REPOSITORY		= "repositoryAddress";
	public final static String ELEMENT_RFM_REPOSITORY_VALUE	= "${repositoryAddress}";
	public final static String ELEMENT_RFM_USERID			= "userId";
	public final static String ELEMENT_RFM_USERID_VALUE		= "${userId}";
	public final static String ELEMENT_RFM_CLEAN			= "clean";
	public final static String ELEMENT_RFM_IMPORTASIS		= "importAsis";
	public final static String ELEMENT_RFM_UPDATE			= "update";
	public final static String ELEMENT_RFM_WSNAME			= "workspaceName";
	public final static String ELEMENT_RFM_WSNAME_VALUE		= "${workspaceName}";
	public final static String ELEMENT_RFM_WSUUID			= "workspaceUUID";
	public final static String ELEMENT_RFM_WSUUID_VALUE		= "${workspaceUUID}";
	public final static String ELEMENT_RFM_ZOSSRC       = "zOSsrc";

	/** Remote file metadata rule */
	public final static String ELEMENT_RFMR					= "remoteFileMetadataRule";
	/**
	 * Same six attribute names as the global file metadata rule.
	 */
	public final static String ELEMENT_RFMR_CONTENTTYPE		= "contentType";
	public final static String ELEMENT_RFMR_LINEDELIMITER	= "lineDelimiter";
	public final static String ELEMENT_RFMR_MATCH			= "match";
	public final static String ELEMENT_RFMR_NAME			= "name";
	public final static String ELEMENT_RFMR_PROJECTNAME		= "projectName";
	public final static String ELEMENT_RFMR_VALUE           = "value";

	/** Remote folder metadata */
	public final static String ELEMENT_RPM					= "remoteFolderMetadata";
	/**
	 * Remote folder metadata mirrors the global folder metadata group.
	 */
	public final static String ELEMENT_RPM_PASSWORD			= "password";
	public final static String ELEMENT_RPM_PASSWORD_VALUE	= "${password}";
	public final static String ELEMENT_RPM_REPOSITORY		= "repositoryAddress";
	public final static String ELEMENT_RPM_REPOSITORY_VALUE	= "${repositoryAddress}";
	public final static String ELEMENT_RPM_USERID			= "userId";
	public final static String ELEMENT_RPM_USERID_VALUE		= "${userId}";
	public final static String ELEMENT_RPM_CLEAN			= "clean";
	public final static String ELEMENT_RPM_IMPORTASIS		= "importAsis";
	public final static String ELEMENT_RPM_UPDATE			= "update";
	public final static String ELEMENT_RPM_WSNAME			= "workspaceName";
	public final static String ELEMENT_RPM_WSNAME_VALUE		= "${workspaceName}";
	public final static String ELEMENT_RPM_WSUUID			= "workspaceUUID";
	public final static String ELEMENT_RPM_WSUUID_VALUE		= "${workspaceUUID}";
	public final static String ELEMENT_RPM_ZOSSRC       = "zOSsrc";

	/** Remote folder metadata rule */
	public final static String ELEMENT_RPMR					= "remoteFolderMetadataRule";
	/**
	 * Same four attribute names as the global folder metadata rule; file and folder rules still
	 * share the match, name, projectName and value strings.
	 */
	public final static String ELEMENT_RPMR_MATCH			= "match";
	public final static String ELEMENT_RPMR_NAME			= "name";
	public final static String ELEMENT_RPMR_PROJECTNAME		= "projectName";
	public final static String ELEMENT_RPMR_VALUE           = "value";
}
