package com.ibm.team.build.extensions.common;

/**
 * <b>
 * Interface to contain the constants used by Ant build definitions tasks.
 * </b>
 * <p>
 * To access the constant values, simply implement the interface and then use the class
 * constant value. Example:
 * </p>
 * 
 * <pre>
 * &lt;code&gt;
 *    public class MyClass implements IBuildDefinitionConstants {
 *      ...some methods...
 *      public void myMethod() {
 *        ...some code...
 *        ...value = CONSTANT_ANTLIB;
 *        ...some more code...
 *      }
 *    }
 * &lt;/code&gt;
 * </pre>
 * 
 * <p>
 * <b>Accepted String Values 'types':</b>
 * </p>
 * <ul>
 * <li><i>DEFAULT_</i> -- default string value</li>
 * <li><i>CONSTANT_</i> -- string value constant</li>
 * <li><i>SETTING_</i> -- string value setting</li>
 * </ul>
 */
public interface IBuildDefinitionConstants {

	/**
	 * Constant: antlib short name
	 */
	public static final String CONSTANT_ANTLIB = "antlib:"; //$NON-NLS-1$

	/**
	 * Constant: *FIRST reserved word
	 */
	public static final String CONSTANT_FIRST = "*FIRST"; //$NON-NLS-1$

	/**
	 * Constant: question mark value;= '?'
	 */
	public static final String CONSTANT_QUESTION = "?"; //$NON-NLS-1$

	/**
	 * Constant: default property value true setting
	 */
	public static final boolean DEFAULT_TRUE = true;

	/**
	 * Constant: default property value false setting
	 */
	public static final boolean DEFAULT_FALSE = false;

	/**
	 * Constant: default property value= bpxwdyn msg(1)
	 */
	public static final String DEFAULT_BPXWDYN = "msg(1)"; //$NON-NLS-1$

	/**
	 * Constant: default property value= empty
	 */
	public static final String DEFAULT_EMPTY = ""; //$NON-NLS-1$

	/**
	 * Constant: default property value= IBMi build
	 */
	public static final String DEFAULT_IBMI = "ibmi"; //$NON-NLS-1$

	/**
	 * Constant: default property value= luw build
	 */
	public static final String DEFAULT_LUW = "luw"; //$NON-NLS-1$

	/**
	 * Constant: default property value= none
	 */
	public static final String DEFAULT_NONE = "none"; //$NON-NLS-1$

	/**
	 * Constant: default property value= null
	 */
	public static final String DEFAULT_NULL = null;

	/**
	 * Constant: default property value= true
	 */
	public static final String DEFAULT_TRUE_S = "true"; //$NON-NLS-1$

	/**
	 * Constant: default property value= false
	 */
	public static final String DEFAULT_FALSE_S = "false"; //$NON-NLS-1$

	/**
	 * Constant: default property value= *CURRENT save file
	 */
	public static final String DEFAULT_SAVEFILE = "TGTRLS(*CURRENT)"; //$NON-NLS-1$

	/**
	 * Constant: default property value= -Xquickstart
	 */
	public static final String DEFAULT_VMARGS = "-Xquickstart"; //$NON-NLS-1$

	/**
	 * Constant: default property value= -verbose
	 */
	public static final String DEFAULT_VERBOSE = "-verbose"; //$NON-NLS-1$

	/**
	 * Constant: default property value= VERBOSE
	 */
	public static final String DEFAULT_VERBOSE_LIT = "VERBOSE"; //$NON-NLS-1$

	/**
	 * Constant: default property value= zos build
	 */
	public static final String DEFAULT_ZOS = "zos"; //$NON-NLS-1$

	/**
	 * Constant: default property value= UNIX script
	 */
	public static final String DEFAULT_ZOSSCRIPT = "/etc/jazz/ccm/startispf.sh"; //$NON-NLS-1$

	/**
	 * Constant: default property value= '0'
	 */
	public static final String DEFAULT_0 = "0"; //$NON-NLS-1$

	/**
	 * Constant: default property value= '1'
	 */
	public static final String DEFAULT_1 = "1"; //$NON-NLS-1$

	/**
	 * Constant: default property value= '5'
	 */
	public static final String DEFAULT_5 = "5"; //$NON-NLS-1$

	/**
	 * Constant: default property value= '10'
	 */
	public static final String DEFAULT_10 = "10"; //$NON-NLS-1$

	/**
	 * Constant: default property value= '40'
	 */
	public static final String DEFAULT_40 = "40"; //$NON-NLS-1$

	/**
	 * Constant: default property value= '100'
	 */
	public static final String DEFAULT_100 = "100"; //$NON-NLS-1$

	/**
	 * Constant: default property value= '480'
	 */
	public static final String DEFAULT_480 = "480"; //$NON-NLS-1$

	/**
	 * Constant: default property value= true
	 */
	public static final boolean SETTING_TRUE = true;

	/**
	 * Constant: default property value= false
	 */
	public static final boolean SETTING_FALSE = false;

	/**
	 * Constant: setting value blank
	 */
	public static final String SETTING_BLANK = " "; //$NON-NLS-1$

	/**
	 * Constant: setting value empty
	 */
	public static final String SETTING_EMPTY = ""; //$NON-NLS-1$

	/**
	 * Constant: setting value null
	 */
	public static final String SETTING_NULL = null;

	/**
	 * Constant: setting value semicolon
	 */
	public static final String SETTING_SEMICOLON = ";"; //$NON-NLS-1$

	/**
	 * Constant: setting value semicolons
	 */
	public static final String SETTING_SEMICOLON2 = ";;"; //$NON-NLS-1$

	/**
	 * Constant: build property= com.ibm.teamz.build.rbe.dependency
	 */
	public static final String BUILD_LICENSE_DEPENDENCY = "com.ibm.teamz.build.rbe.dependency"; //$NON-NLS-1$

	/**
	 * Constant: build property= null
	 */
	public static final String BUILD_LICENSE_NULL = null;

	/**
	 * Constant: build property= com.ibm.team.build.internal.template.id
	 */
	public static final String BUILD_PROPERTY_TEMPLATE_ID = "com.ibm.team.build.internal.template.id"; //$NON-NLS-1$

	/**
	 * Constant: delivery trigger= ALWAYS
	 */
	public static final String DELIVER_TRIGGER_POLICY_ALWAYS = "ALWAYS"; //$NON-NLS-1$

	/**
	 * Constant: delivery trigger= NO_ERRORS
	 */
	public static final String DELIVER_TRIGGER_POLICY_NO_ERRORS = "NO_ERRORS"; //$NON-NLS-1$

	/**
	 * Constant: delivery trigger= NO_WARNINGS
	 */
	public static final String DELIVER_TRIGGER_POLICY_NO_WARNINGS = "NO_WARNINGS"; //$NON-NLS-1$

	/**
	 * Constant: load rule token= component=(.*?) fileitem=(.*?)
	 */
	public static final String LOADRULE_TOKEN = "component=(.*?) fileitem=(.*?) "; //$NON-NLS-1$

	/**
	 * Constant: load rule token= component=
	 */
	public static final String LOADRULE_TOKEN_COMPONENT = "component="; //$NON-NLS-1$

	/**
	 * Constant: load rule token= fileitem=
	 */
	public static final String LOADRULE_TOKEN_FILEITEM = " fileitem="; //$NON-NLS-1$

	/**
	 * Constant: MSBuild property= Build
	 */
	public static final String MSBUILD_TYPE_BUILD = "Build"; //$NON-NLS-1$

	/**
	 * Constant: MSBuild property= Rebuild
	 */
	public static final String MSBUILD_TYPE_REBUILD = "Rebuild"; //$NON-NLS-1$

	/**
	 * Constant: MSBuild property= Devenv
	 */
	public static final String MSBUILD_CMD_DEVENV = "Devenv"; //$NON-NLS-1$

	/**
	 * Constant: MSBuild property= MSbuild
	 */
	public static final String MSBUILD_CMD_MSBUILD = "MSbuild"; //$NON-NLS-1$

	/**
	 * Constant: Kind= blank
	 */
	public static final String KIND_BLANK = ""; //$NON-NLS-1$

	/**
	 * Constant: Kind= Boolean
	 */
	public static final String KIND_BOOLEAN = "com.ibm.team.build.property.string"; //$NON-NLS-1$

	/**
	 * Constant: Kind= Build
	 */
	public static final String KIND_BUILD = "com.ibm.team.build.property.string"; //$NON-NLS-1$

	/**
	 * Constant: Kind= Build Result
	 */
	public static final String KIND_BUILDRESULT = "com.ibm.team.build.property.string"; //$NON-NLS-1$

	/**
	 * Constant: Kind= Component
	 */
	public static final String KIND_COMPONENT = "com.ibm.team.build.property.string"; //$NON-NLS-1$

	/**
	 * Constant: Kind= Custom
	 */
	public static final String KIND_CUSTOM = "com.ibm.team.build.property.string"; //$NON-NLS-1$

	/**
	 * Constant: Kind= Dataset
	 */
	public static final String KIND_DATASET = "com.ibm.teamz.build.property.dataset.definition"; //$NON-NLS-1$

	/**
	 * Constant: Kind= File Item
	 */
	public static final String KIND_FILEITEM = "com.ibm.team.build.property.string"; //$NON-NLS-1$

	/**
	 * Constant: Kind= Int
	 */
	public static final String KIND_INTEGER = "com.ibm.team.build.property.string"; //$NON-NLS-1$

	/**
	 * Constant: Kind= Language
	 */
	public static final String KIND_LANGUAGE = "IZosDependencyBuildConfigurationElement.language"; //$NON-NLS-1$

	/**
	 * Constant: Kind= Library
	 */
	public static final String KIND_LIBRARY = "com.ibm.teamz.build.property.dataset.definition"; //$NON-NLS-1$

	/**
	 * Constant: Kind= Library List
	 */
	public static final String KIND_LIBRARYLIST = "com.ibm.team.build.property.string"; //$NON-NLS-1$

	/**
	 * Constant: Kind= Search Path
	 */
	public static final String KIND_SEARCHPATH = "com.ibm.team.enterprise.ibmi.build.property.searchpath"; //$NON-NLS-1$

	/**
	 * Constant: Kind= Stream
	 */
	public static final String KIND_STREAM = "com.ibm.team.build.property.string"; //$NON-NLS-1$

	/**
	 * Constant: Kind= String
	 */
	public static final String KIND_STRING = "com.ibm.team.build.property.string"; //$NON-NLS-1$

	/**
	 * Constant: Kind= String List
	 */
	public static final String KIND_STRINGLIST = "com.ibm.team.build.property.string"; //$NON-NLS-1$

	/**
	 * Constant: Kind= String Pair
	 */
	public static final String KIND_STRINGPAIR = "com.ibm.team.build.property.string"; //$NON-NLS-1$

	/**
	 * Constant: Kind= String Pair List
	 */
	public static final String KIND_STRINGPAIRLIST = "com.ibm.team.build.property.string"; //$NON-NLS-1$

	/**
	 * Constant: Kind= Timestamp
	 */
	public static final String KIND_TIMESTAMP = "com.ibm.team.build.property.string"; //$NON-NLS-1$

	/**
	 * Constant: Kind= Translator
	 */
	public static final String KIND_TRANSLATOR = "com.ibm.teamz.build.property.translator"; //$NON-NLS-1$

	/**
	 * Constant: Kind= Work Item
	 */
	public static final String KIND_WORKITEM = "com.ibm.team.build.property.string"; //$NON-NLS-1$

	/**
	 * Constant: Kind= Work Space
	 */
	public static final String KIND_WORKSPACE = "com.ibm.team.scm.property.workspace"; //$NON-NLS-1$

	/**
	 * Constant: Type= blank
	 */
	public static final String TYPE_DEFAULT = ""; //$NON-NLS-1$

	/**
	 * Constant: Type= Boolean
	 */
	public static final String TYPE_BOOLEAN = "com.ibm.team.build.property.boolean"; //$NON-NLS-1$

	/**
	 * Constant: Type= Build
	 */
	public static final String TYPE_BUILD = "com.ibm.team.build.property.build"; //$NON-NLS-1$

	/**
	 * Constant: Type= Build Result
	 */
	public static final String TYPE_BUILDRESULT = "com.ibm.team.build.property.buildresult"; //$NON-NLS-1$

	/**
	 * Constant: Type= Component
	 */
	public static final String TYPE_COMPONENT = "com.ibm.team.build.property.component"; //$NON-NLS-1$

	/**
	 * Constant: Type= Custom
	 */
	public static final String TYPE_CUSTOM = "com.ibm.team.build.property.custom"; //$NON-NLS-1$

	/**
	 * Constant: Type= Dataset
	 */
	public static final String TYPE_DATASET = "com.ibm.team.build.property.dataset"; //$NON-NLS-1$

	/**
	 * Constant: Type= File Item
	 */
	public static final String TYPE_FILEITEM = "com.ibm.team.build.property.fileitem"; //$NON-NLS-1$

	/**
	 * Constant: Type= Int
	 */
	public static final String TYPE_INTEGER = "com.ibm.team.build.property.integer"; //$NON-NLS-1$

	/**
	 * Constant: Type= Language
	 */
	public static final String TYPE_LANGUAGE = "com.ibm.team.build.property.language"; //$NON-NLS-1$

	/**
	 * Constant: Type= Library
	 */
	public static final String TYPE_LIBRARY = "com.ibm.team.build.property.library"; //$NON-NLS-1$

	/**
	 * Constant: Type= Library List
	 */
	public static final String TYPE_LIBRARYLIST = "com.ibm.team.build.property.librarylist"; //$NON-NLS-1$

	/**
	 * Constant: Type= Not Definable
	 */
	public static final String TYPE_NOTDEFINABLE = "com.ibm.team.build.property.notdefinable"; //$NON-NLS-1$

	/**
	 * Constant: Type= Not Supported
	 */
	public static final String TYPE_NOTSUPPORTED = "com.ibm.team.build.property.notsupported"; //$NON-NLS-1$

	/**
	 * Constant: Type= Search Path
	 */
	public static final String TYPE_SEARCHPATH = "com.ibm.team.build.property.searchpath"; //$NON-NLS-1$

	/**
	 * Constant: Type= Stream
	 */
	public static final String TYPE_STREAM = "com.ibm.team.build.property.stream"; //$NON-NLS-1$

	/**
	 * Constant: Type= String
	 */
	public static final String TYPE_STRING = "com.ibm.team.build.property.string"; //$NON-NLS-1$

	/**
	 * Constant: Type= String List
	 */
	public static final String TYPE_STRINGLIST = "com.ibm.team.build.property.stringlist"; //$NON-NLS-1$

	/**
	 * Constant: Type= String Pair
	 */
	public static final String TYPE_STRINGPAIR = "com.ibm.team.build.property.stringpair"; //$NON-NLS-1$

	/**
	 * Constant: Type= String Pair List
	 */
	public static final String TYPE_STRINGPAIRLIST = "com.ibm.team.build.property.stringpairlist"; //$NON-NLS-1$

	/**
	 * Constant: Type= Timestamp
	 */
	public static final String TYPE_TIMESTAMP = "com.ibm.team.build.property.timestamp"; //$NON-NLS-1$

	/**
	 * Constant: Type= Translator
	 */
	public static final String TYPE_TRANSLATOR = "com.ibm.team.build.property.translator"; //$NON-NLS-1$

	/**
	 * Constant: Type= Work Item
	 */
	public static final String TYPE_WORKITEM = "com.ibm.team.build.property.workitem"; //$NON-NLS-1$

	/**
	 * Constant: Type= Work Space
	 */
	public static final String TYPE_WORKSPACE = "com.ibm.team.build.property.workspace"; //$NON-NLS-1$

	/**
	 * Constant: uDeploy password type PASSWORD
	 */
	public static final String UDEPLOY_PASSWORD_TYPE_PASSWORD = "PASSWORD"; //$NON-NLS-1$

	/**
	 * Constant: uDeploy password type PASSWORD_FILE
	 */
	public static final String UDEPLOY_PASSWORD_TYPE_PASSWORDFILE = "PASSWORD_FILE"; //$NON-NLS-1$
}
