/*
 * Shared string constants for a build cache: one command-list option key and, for each cached item
 * kind, a key and a display name, each with a matching handle variant. All keys start with
 * team.build.extensions.buildCache., and the item kinds fall into four groups: build, ccm, build
 * map and definitions, and scm. Each name here, prefixed with buildCache, equals the element id
 * for the same kind in IBuildCacheElements, e.g. BuildDefinition becomes
 * buildCacheBuildDefinition, so the two sets must be changed together.
 */
package com.ibm.team.build.extensions.common;

/**
 * Being interface fields, all of these are implicitly public, static and final, and as
 * compile-time string constants they are inlined into any class that uses them, so changing a
 * value means recompiling those classes too.
 */
public interface IBuildCacheConstants {

	/**
	 * Commandline options.
	 */
	public static final String KEY_COMMANDLIST   = "team.build.extensions.buildCache.commandlist"; //$NON-NLS-1$

	/**
	 * Keys and names for build items.
	 */
	public static final String  ITEM_KEY_BUILDDEFINITION        = "team.build.extensions.buildCache.build.builddefinition"; //$NON-NLS-1$
	/**
	 * A handle key is its item key with handle appended, e.g. the key ending build.builddefinition
	 * becomes build.builddefinitionhandle; keys in this group carry a build segment after the
	 * common prefix and are all lowercase.
	 */
	public static final String  ITEM_KEY_BUILDDEFINITIONHANDLE  = "team.build.extensions.buildCache.build.builddefinitionhandle"; //$NON-NLS-1$
	public static final String  ITEM_KEY_BUILDENGINE            = "team.build.extensions.buildCache.build.buildengine"; //$NON-NLS-1$
	public static final String  ITEM_KEY_BUILDENGINEHANDLE      = "team.build.extensions.buildCache.build.buildenginehandle"; //$NON-NLS-1$
	public static final String  ITEM_KEY_BUILDFOLDER            = "team.build.extensions.buildCache.build.buildfolder"; //$NON-NLS-1$
	public static final String  ITEM_KEY_BUILDFOLDERHANDLE      = "team.build.extensions.buildCache.build.buildfolderhandle"; //$NON-NLS-1$
	public static final String  ITEM_KEY_BUILDRESULT            = "team.build.extensions.buildCache.build.buildresult"; //$NON-NLS-1$
	public static final String  ITEM_KEY_BUILDRESULTHANDLE      = "team.build.extensions.buildCache.build.buildresulthandle"; //$NON-NLS-1$
	/**
	 * Names are the item kind in CamelCase, and each handle name in this group is the item name
	 * plus Handle, e.g. BuildEngine and BuildEngineHandle.
	 */
	public static final String  ITEM_NAME_BUILDDEFINITION       = "BuildDefinition"; //$NON-NLS-1$
	public static final String  ITEM_NAME_BUILDDEFINITIONHANDLE = "BuildDefinitionHandle"; //$NON-NLS-1$
	public static final String  ITEM_NAME_BUILDENGINE           = "BuildEngine"; //$NON-NLS-1$
	public static final String  ITEM_NAME_BUILDENGINEHANDLE     = "BuildEngineHandle"; //$NON-NLS-1$
	public static final String  ITEM_NAME_BUILDFOLDER           = "BuildFolder"; //$NON-NLS-1$
	public static final String  ITEM_NAME_BUILDFOLDERHANDLE     = "BuildFolderHandle"; //$NON-NLS-1$
	public static final String  ITEM_NAME_BUILDRESULT           = "BuildResult"; //$NON-NLS-1$
	public static final String  ITEM_NAME_BUILDRESULTHANDLE     = "BuildResultHandle"; //$NON-NLS-1$

	/**
	 * Keys and names for ccm items.
	 */
	public static final String  ITEM_KEY_PROCESSAREA       = "team.build.extensions.buildCache.ccm.processarea";       //$NON-NLS-1$
	/**
	 * Keys in this group carry a ccm segment after the common prefix and follow the same pattern
	 * as the build keys, the handle key being the item key plus handle.
	 */
	public static final String  ITEM_KEY_PROCESSAREAHANDLE = "team.build.extensions.buildCache.ccm.processareahandle"; //$NON-NLS-1$
	public static final String  ITEM_KEY_WORKITEM          = "team.build.extensions.buildCache.ccm.workitem";          //$NON-NLS-1$
	public static final String  ITEM_KEY_WORKITEMHANDLE    = "team.build.extensions.buildCache.ccm.workitemhandle";    //$NON-NLS-1$
	public static final String  ITEM_NAME_PROCESSAREA       = "ProcessArea"; //$NON-NLS-1$
	public static final String  ITEM_NAME_PROCESSAREAHANDLE = "ProcessAreaHandle"; //$NON-NLS-1$
	/**
	 * The work item kind is spelled Workitem, with a lowercase i, in both names, and the element
	 * id buildCacheWorkitem in IBuildCacheElements uses the same spelling.
	 */
	public static final String  ITEM_NAME_WORKITEM          = "Workitem"; //$NON-NLS-1$
	public static final String  ITEM_NAME_WORKITEMHANDLE    = "WorkitemHandle"; //$NON-NLS-1$

	/**
	 * Keys and names for build map and definition items.
	 */
	public static final String  ITEM_KEY_BUILDMAP                 = "team.build.extensions.buildCache.buildMap";            //$NON-NLS-1$
	/**
	 * Unlike the other groups, these keys have no group segment and keep camelCase after the
	 * prefix, e.g. datasetDefinition; the handle key still just appends lowercase handle, giving
	 * datasetDefinitionhandle.
	 */
	public static final String  ITEM_KEY_BUILDMAPHANDLE           = "team.build.extensions.buildCache.buildMaphandle";      //$NON-NLS-1$
	public static final String  ITEM_KEY_DATASET                  = "team.build.extensions.buildCache.datasetDefinition";   //$NON-NLS-1$
	public static final String  ITEM_KEY_DATASETHANDLE            = "team.build.extensions.buildCache.datasetDefinitionhandle"; //$NON-NLS-1$
	public static final String  ITEM_KEY_FUNCTION                 = "team.build.extensions.buildCache.functionDefinition";  //$NON-NLS-1$
	public static final String  ITEM_KEY_FUNCTIONHANDLE           = "team.build.extensions.buildCache.functionDefinitionhandle"; //$NON-NLS-1$
	public static final String  ITEM_KEY_LANGUAGE                 = "team.build.extensions.buildCache.languageDefinition";    //$NON-NLS-1$
	public static final String  ITEM_KEY_LANGUAGEHANDLE           = "team.build.extensions.buildCache.languageDefinitionhandle"; //$NON-NLS-1$
	public static final String  ITEM_KEY_LIBRARY                  = "team.build.extensions.buildCache.libraryDefinition";      //$NON-NLS-1$
	public static final String  ITEM_KEY_LIBRARYHANDLE            = "team.build.extensions.buildCache.libraryDefinitionhandle"; //$NON-NLS-1$
	public static final String  ITEM_KEY_RESOURCE                 = "team.build.extensions.buildCache.resourceDefinition";      //$NON-NLS-1$
	public static final String  ITEM_KEY_RESOURCEHANDLE           = "team.build.extensions.buildCache.resourceDefinitionhandle"; //$NON-NLS-1$
	public static final String  ITEM_KEY_SEARCHPATH               = "team.build.extensions.buildCache.searchpathDefinition";  //$NON-NLS-1$
	public static final String  ITEM_KEY_SEARCHPATHHANDLE         = "team.build.extensions.buildCache.searchpathDefinitionhandle"; //$NON-NLS-1$
	public static final String  ITEM_KEY_TRANSLATOR               = "team.build.extensions.buildCache.translatorDefinition";   //$NON-NLS-1$
	public static final String  ITEM_KEY_TRANSLATORHANDLE         = "team.build.extensions.buildCache.translatorDefinitionhandle"; //$NON-NLS-1$
	public static final String  ITEM_KEY_VERSION                  = "team.build.extensions.buildCache.versionDefinition";      //$NON-NLS-1$
	public static final String  ITEM_KEY_VERSIONHANDLE            = "team.build.extensions.buildCache.versionDefinitionhandle"; //$NON-NLS-1$
	/**
	 * Apart from BuildMap, each name in this group ends in Definition, and its handle name adds
	 * Handle, e.g. LanguageDefinition and LanguageDefinitionHandle; keys and names here are
	 * matched by kind, not by spelling, e.g. the key searchpathDefinition pairs with the name
	 * SearchpathDefinition.
	 */
	public static final String  ITEM_NAME_BUILDMAP                = "BuildMap";              //$NON-NLS-1$
	public static final String  ITEM_NAME_BUILDMAPHANDLE          = "BuildMapHandle";        //$NON-NLS-1$
	public static final String  ITEM_NAME_DATASET                 = "DatasetDefinition";     //$NON-NLS-1$
	public static final String  ITEM_NAME_DATASETHANDLE           = "DatasetDefinitionHandle"; //$NON-NLS-1$
	public static final String  ITEM_NAME_FUNCTION                = "FunctionDefinition";    //$NON-NLS-1$
	public static final String  ITEM_NAME_FUNCTIONHANDLE          = "FunctionDefinitionHandle"; //$NON-NLS-1$
	public static final String  ITEM_NAME_LANGUAGE                = "LanguageDefinition";    //$NON-NLS-1$
	public static final String  ITEM_NAME_LANGUAGEHANDLE          = "LanguageDefinitionHandle"; //$NON-NLS-1$
	public static final String  ITEM_NAME_LIBRARY                 = "LibraryDefinition";     //$NON-NLS-1$
	public static final String  ITEM_NAME_LIBRARYHANDLE           = "LibraryDefinitionHandle"; //$NON-NLS-1$
	public static final String  ITEM_NAME_RESOURCE                = "ResourceDefinition";    //$NON-NLS-1$
	public static final String  ITEM_NAME_RESOURCEHANDLE          = "ResourceDefinitionHandle"; //$NON-NLS-1$
	public static final String  ITEM_NAME_SEARCHPATH              = "SearchpathDefinition";  //$NON-NLS-1$
	public static final String  ITEM_NAME_SEARCHPATHHANDLE        = "SearchpathDefinitionHandle"; //$NON-NLS-1$
	public static final String  ITEM_NAME_TRANSLATOR              = "TranslatorDefinition";  //$NON-NLS-1$
	public static final String  ITEM_NAME_TRANSLATORHANDLE        = "TranslatorDefinitionHandle"; //$NON-NLS-1$
	public static final String  ITEM_NAME_VERSION                 = "VersionDefinition";     //$NON-NLS-1$
	public static final String  ITEM_NAME_VERSIONHANDLE           = "VersionDefinitionHandle"; //$NON-NLS-1$

	/**
	 * Keys and names for scm items.
	 */
	public static final String  ITEM_KEY_WORKSPACE       = "team.build.extensions.buildCache.scm.workspace";       //$NON-NLS-1$
	/**
	 * Keys in this group carry an scm segment after the prefix, and the handle key is again formed
	 * by appending handle to the item key.
	 */
	public static final String  ITEM_KEY_WORKSPACEHANDLE = "team.build.extensions.buildCache.scm.workspacehandle"; //$NON-NLS-1$
	public static final String  ITEM_NAME_WORKSPACE       = "Workspace"; //$NON-NLS-1$
	/**
	 * This handle name ends in a lowercase handle, unlike the Handle suffix of the other handle
	 * names here; the element id buildCacheWorkspacehandle in IBuildCacheElements matches this
	 * spelling, so both must keep it.
	 */
	public static final String  ITEM_NAME_WORKSPACEHANDLE = "Workspacehandle"; //$NON-NLS-1$
}
