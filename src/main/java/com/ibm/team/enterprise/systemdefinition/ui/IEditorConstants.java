/*
 * Holds string constants shared by the editors: editor IDs, domain node class names, repository
 * paths, separator strings and plug-in-relative icon paths.
 */
package com.ibm.team.enterprise.systemdefinition.ui;

/**
 * Constants used by the editors.
 *
 */
public interface IEditorConstants {
	
    /**
     * Editor ID for the function definition editor; the matching version editor ID, the two fully
     * qualified node class names and the two paths below cover the same two kinds of definition.
     */
    public static final String FUNCTION_DEFINITION_EDITOR_ID = "com.ibm.team.enterprise.smpe.ui.editors.functionDefinitionEditor"; //$NON-NLS-1$
	
    public static final String VERSION_DEFINITION_EDITOR_ID = "com.ibm.team.enterprise.smpe.ui.editors.versionDefinitionEditor"; //$NON-NLS-1$
	
    public static final String FUNCTION_DEFINITION_EDITOR_NODE = "com.ibm.team.enterprise.smpe.ui.domain.FunctionDefinitionNodeEE"; //$NON-NLS-1$
	
    public static final String VERSION_DEFINITION_EDITOR_NODE = "com.ibm.team.enterprise.smpe.ui.domain.VersionDefinitionNodeEE"; //$NON-NLS-1$
	
    /**
     * Slash-separated path under SystemDefinitions.
     */
    public static final String FUNCTION_DEFINITION_EDITOR_PATH = "SystemDefinitions/ZOS35/VersionDefinitions"; //$NON-NLS-1$
    
    public static final String VERSION_DEFINITION_EDITOR_PATH = "SystemDefinitions/ZOS35/VersionDefinitions"; //$NON-NLS-1$
	
    /**
     * Separator strings; GENERAL_USE_SDASH pads the dash with one space on each side.
     */
    public static final String GENERAL_USE_COMMA = ","; //$NON-NLS-1$
    
    public static final String GENERAL_USE_DASH = "-"; //$NON-NLS-1$
    
    /**
     * GENERAL_USE_DOT and GENERAL_USE_PERIOD hold the same one-character string, so either name
     * yields identical text.
     */
    public static final String GENERAL_USE_DOT = "."; //$NON-NLS-1$
    
    public static final String GENERAL_USE_EMPTY = ""; //$NON-NLS-1$
    
    public static final String GENERAL_USE_PERIOD = "."; //$NON-NLS-1$
    
    public static final String GENERAL_USE_SDASH = " - "; //$NON-NLS-1$

    public static final String GENERAL_USE_SPACE = " "; //$NON-NLS-1$
    
    /**
     * Icon paths are relative to the plug-in root and follow the Eclipse folder layout: etool16
     * for wizard tool images, obj16 for object images, ovr16 for overlays and wizban for wizard
     * banners. A path can be passed to Activator.getImage, which resolves it against the plug-in
     * and caches the image in the registry under the path string.
     */
    public static final String ICON_ETOOL16_ENGINE = "icons/etool16/newengine_wiz.gif"; //$NON-NLS-1$
    
    public static final String ICON_ETOOL16_FUNCTION = "icons/etool16/newfunction_wiz.gif"; //$NON-NLS-1$
    
    public static final String ICON_ETOOL16_JCLINGEN = "icons/etool16/newjclin_wiz.gif"; //$NON-NLS-1$
    
    public static final String ICON_ETOOL16_LANGUAGE = "icons/etool16/newlanguage_wiz.gif"; //$NON-NLS-1$
    
    /**
     * The METADATA constants point at antscript image files, both here and in the wizban entry.
     */
    public static final String ICON_ETOOL16_METADATA = "icons/etool16/newantscript_wiz.gif"; //$NON-NLS-1$
    
    public static final String ICON_ETOOL16_PROJECT = "icons/etool16/newproject_wiz.gif"; //$NON-NLS-1$
    
    public static final String ICON_ETOOL16_VERSION = "icons/etool16/newversion_wiz.gif"; //$NON-NLS-1$
    
    /**
     * The only icon outside the size-named folders, stored under gen.
     */
    public static final String ICON_GEN_REFRESH = "icons/gen/refresh.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_BUILD = "icons/obj16/build.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_BUILDS = "icons/obj16/builds.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_BUILD_ENGINE = "icons/obj16/build_engine_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_CHECK = "icons/obj16/check_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_COPY = "icons/obj16/copy_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_DETAILS = "icons/obj16/details_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_DETAILS_ERROR = "icons/obj16/details_error_obj.gif"; //$NON-NLS-1$
    
    /**
     * Disabled and enabled object images each come in none, some and tick variants, six files in
     * all.
     */
    public static final String ICON_OBJ16_DISABLED_NONE = "icons/obj16/disabled_none_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_DISABLED_SOME = "icons/obj16/disabled_some_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_DISABLED_TICK = "icons/obj16/disabled_tick_obj.gif"; //$NON-NLS-1$
    
    /**
     * Same path as Activator.ICON_OBJ16_DSDEF; because the image registry is keyed by path, both
     * names load one shared entry.
     */
    public static final String ICON_OBJ16_DSDSF = "icons/obj16/dsdef_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_ENABLED_NONE = "icons/obj16/enabled_none_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_ENABLED_SOME = "icons/obj16/enabled_some_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_ENABLED_TICK = "icons/obj16/enabled_tick_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_FUNCTION = "icons/obj16/function_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_FUNCTION_ARCH = "icons/obj16/function_arch_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_FUNCTIONS = "icons/obj16/functions_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_LANGUAGE = "icons/obj16/language_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_LANGUAGE_ARCH = "icons/obj16/language_arch_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_LANGUAGE_ERROR = "icons/obj16/language_error_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_OK = "icons/obj16/ok_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_PACKAGE = "icons/obj16/package_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_PACKAGE_ERROR = "icons/obj16/package_error_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_PROJECTAREA = "icons/obj16/projectarea_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_VERSION = "icons/obj16/version_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_VERSION_ARCH = "icons/obj16/version_arch_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_VERSIONS = "icons/obj16/versions_obj.gif"; //$NON-NLS-1$
    
    public static final String ICON_OBJ16_WORKSPACE = "icons/obj16/workspace_obj.gif"; //$NON-NLS-1$
    
    /**
     * Same path as Activator.ICON_OVR16_FAILED, so it also resolves to the same registry entry.
     */
    public static final String ICON_OVR16_FAILED = "icons/ovr16/failed_ovr.gif"; //$NON-NLS-1$
    
    /**
     * Wizard banners; each of the seven wizban entries has an etool16 counterpart with the same
     * subject: engine, function, jclin, language, antscript, project and version.
     */
    public static final String ICON_WIZBAN_ENGINE = "icons/wizban/engine_wizban.gif"; //$NON-NLS-1$
    
    public static final String ICON_WIZBAN_FUNCTION = "icons/wizban/function_wizban.gif"; //$NON-NLS-1$
    
    public static final String ICON_WIZBAN_JCLINGEN = "icons/wizban/jclin_wizban.gif"; //$NON-NLS-1$
    
    public static final String ICON_WIZBAN_LANGUAGE = "icons/wizban/language_wizban.gif"; //$NON-NLS-1$
    
    public static final String ICON_WIZBAN_METADATA = "icons/wizban/antscript_wizban.gif"; //$NON-NLS-1$
    
    public static final String ICON_WIZBAN_PROJECT = "icons/wizban/project_wizban.gif"; //$NON-NLS-1$
    
    public static final String ICON_WIZBAN_VERSION = "icons/wizban/version_wizban.gif"; //$NON-NLS-1$

}
