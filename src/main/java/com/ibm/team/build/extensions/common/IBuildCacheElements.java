/*
 * Holds the element ids of the cached item kinds, one constant per kind and one per handle. Each
 * id is buildCache followed by the matching ITEM_NAME value in IBuildCacheConstants, e.g.
 * LibraryDefinitionHandle gives buildCacheLibraryDefinitionHandle. The field names match too, with
 * ELEMENT_ID_ in place of ITEM_NAME_.
 */
package com.ibm.team.build.extensions.common;

/**
 * Declared as a class holding only static constants, not as an interface like
 * IBuildCacheConstants, so no type can implement it to inherit the names; refer to each field
 * through the class name.
 */
public class IBuildCacheElements  {
	/**
	 * Entries are sorted alphabetically by kind, each non-handle id directly followed by its
	 * handle id. IBuildCacheConstants instead groups them as build, ccm, definition and scm kinds.
	 */
	public static final String ELEMENT_ID_BUILDDEFINITION                = "buildCacheBuildDefinition"; //$NON-NLS-1$
	public static final String ELEMENT_ID_BUILDDEFINITIONHANDLE          = "buildCacheBuildDefinitionHandle"; //$NON-NLS-1$
	public static final String ELEMENT_ID_BUILDENGINE                    = "buildCacheBuildEngine"; //$NON-NLS-1$
	public static final String ELEMENT_ID_BUILDENGINEHANDLE              = "buildCacheBuildEngineHandle"; //$NON-NLS-1$
	public static final String ELEMENT_ID_BUILDFOLDER                    = "buildCacheBuildFolder"; //$NON-NLS-1$
	public static final String ELEMENT_ID_BUILDFOLDERHANDLE              = "buildCacheBuildFolderHandle"; //$NON-NLS-1$
	/**
	 * The build map ids sit between the build folder and build result ids because of the
	 * alphabetical order, though their cache keys belong to the definition group.
	 */
	public static final String ELEMENT_ID_BUILDMAP                       = "buildCacheBuildMap"; //$NON-NLS-1$
	public static final String ELEMENT_ID_BUILDMAPHANDLE                 = "buildCacheBuildMapHandle"; //$NON-NLS-1$
	public static final String ELEMENT_ID_BUILDRESULT                    = "buildCacheBuildResult"; //$NON-NLS-1$
	public static final String ELEMENT_ID_BUILDRESULTHANDLE              = "buildCacheBuildResultHandle"; //$NON-NLS-1$
	public static final String ELEMENT_ID_DATASET                        = "buildCacheDatasetDefinition"; //$NON-NLS-1$
	public static final String ELEMENT_ID_DATASETHANDLE                  = "buildCacheDatasetDefinitionHandle"; //$NON-NLS-1$
	public static final String ELEMENT_ID_FUNCTION                       = "buildCacheFunctionDefinition"; //$NON-NLS-1$
	public static final String ELEMENT_ID_FUNCTIONHANDLE                 = "buildCacheFunctionDefinitionHandle"; //$NON-NLS-1$
	public static final String ELEMENT_ID_LANGUAGE                       = "buildCacheLanguageDefinition"; //$NON-NLS-1$
	public static final String ELEMENT_ID_LANGUAGEHANDLE                 = "buildCacheLanguageDefinitionHandle"; //$NON-NLS-1$
	public static final String ELEMENT_ID_LIBRARY                        = "buildCacheLibraryDefinition"; //$NON-NLS-1$
	public static final String ELEMENT_ID_LIBRARYHANDLE                  = "buildCacheLibraryDefinitionHandle"; //$NON-NLS-1$
	/**
	 * Process area and work item ids carry no ccm marker; the group segment appears only in the
	 * cache keys.
	 */
	public static final String ELEMENT_ID_PROCESSAREA                    = "buildCacheProcessArea"; //$NON-NLS-1$
	public static final String ELEMENT_ID_PROCESSAREAHANDLE              = "buildCacheProcessAreaHandle"; //$NON-NLS-1$
	public static final String ELEMENT_ID_RESOURCE                       = "buildCacheResourceDefinition"; //$NON-NLS-1$
	public static final String ELEMENT_ID_RESOURCEHANDLE                 = "buildCacheResourceDefinitionHandle"; //$NON-NLS-1$
	public static final String ELEMENT_ID_SEARCHPATH                     = "buildCacheSearchpathDefinition"; //$NON-NLS-1$
	public static final String ELEMENT_ID_SEARCHPATHHANDLE               = "buildCacheSearchpathDefinitionHandle"; //$NON-NLS-1$
	public static final String ELEMENT_ID_TRANSLATOR                     = "buildCacheTranslatorDefinition"; //$NON-NLS-1$
	public static final String ELEMENT_ID_TRANSLATORHANDLE               = "buildCacheTranslatorDefinitionHandle"; //$NON-NLS-1$
	public static final String ELEMENT_ID_VERSION                        = "buildCacheVersionDefinition"; //$NON-NLS-1$
	public static final String ELEMENT_ID_VERSIONHANDLE                  = "buildCacheVersionDefinitionHandle"; //$NON-NLS-1$
	public static final String ELEMENT_ID_WORKITEM                       = "buildCacheWorkitem"; //$NON-NLS-1$
	public static final String ELEMENT_ID_WORKITEMHANDLE                 = "buildCacheWorkitemHandle"; //$NON-NLS-1$
	public static final String ELEMENT_ID_WORKSPACE                      = "buildCacheWorkspace"; //$NON-NLS-1$
	/**
	 * Ends in a lowercase handle, matching ITEM_NAME_WORKSPACEHANDLE, while every other handle id
	 * ends in Handle.
	 */
	public static final String ELEMENT_ID_WORKSPACEHANDLE                = "buildCacheWorkspacehandle"; //$NON-NLS-1$
}
