/*
 * Gathers shared literals for engine and definition handling: boolean defaults and settings,
 * default strings, numeric strings, separators, generic tokens, license and build property ids,
 * load rule tokens, and two families of property identifiers, KIND_ and TYPE_. Fields of an
 * interface are implicitly public static final, so a class implementing it can use them
 * unqualified. Constants initialized from a literal are compile-time constants and are copied into
 * the class files that use them, so changing one needs those users recompiled.
 */
package com.ibm.team.build.extensions.common;

public interface IBuildEngineConstants {
	
	/**
	 * The TRUE and FALSE pairs carry the same values under default and setting names, so either
	 * name of a pair can replace the other without changing behaviour.
	 */
	public static final boolean	DEFAULT_TRUE										= true;
	public static final boolean	DEFAULT_FALSE										= false;
	public static final boolean	SETTING_TRUE										= true;
	public static final boolean	SETTING_FALSE										= false;
	
	public static final String DEFAULT_BPXWDYN  									= "msg(1)";
	public static final String DEFAULT_EMPTY    									= "";
	public static final String DEFAULT_IBMI     									= "ibmi";
	public static final String DEFAULT_LUW      									= "luw";
	public static final String DEFAULT_NONE     									= "none";
	/**
	 * DEFAULT_NULL is null, which is not a compile-time constant expression, so unlike its
	 * neighbours it is read at run time rather than copied into users. Concatenating it yields the
	 * text null.
	 */
	public static final String DEFAULT_NULL     									= null;
	public static final String DEFAULT_TRUE_S										= "true";
	public static final String DEFAULT_FALSE_S										= "false";
	public static final String DEFAULT_SAVEFILE 									= "TGTRLS(*CURRENT)";
	public static final String DEFAULT_VMARGS   									= "-Xquickstart";
	public static final String DEFAULT_VERBOSE  									= "-verbose";
	public static final String DEFAULT_ZOS      									= "zos";
	public static final String DEFAULT_ZOSSCRIPT									= "/etc/jazz/ccm/startispf.sh";
	
	/**
	 * Numeric defaults are held as strings, so callers needing numbers must parse them; for
	 * example Integer.parseInt(DEFAULT_480) gives 480.
	 */
	public static final String	DEFAULT_0											= "0";
	public static final String	DEFAULT_1											= "1";
	public static final String	DEFAULT_3											= "3";
	public static final String	DEFAULT_5											= "5";
	public static final String	DEFAULT_10											= "10";
	public static final String	DEFAULT_30											= "30";
	public static final String	DEFAULT_40											= "40";
	public static final String	DEFAULT_480											= "480";
	
	/**
	 * SETTING_BLANK holds one space, so a length or isEmpty check treats it as content; only
	 * trimming reduces it.
	 */
	public static final String	SETTING_BLANK										= " ";
	public static final String	SETTING_EMPTY										= "";
	public static final String	SETTING_NULL										= null;
	public static final String	SETTING_SEMICOLON									= ";";
	
	// CONSTANTS used for generic value settings
	public static final String CONSTANT_FIRST										= "*FIRST";
	public static final String CONSTANT_QUESTION									= "?";
	
	// Build Property Settings
	public static final String	BUILD_LICENSE_DEPENDENCY							= "com.ibm.teamz.build.rbe.dependency";
	/**
	 * BUILD_LICENSE_NULL is null and is the license id passed by several engine configuration
	 * element constants, so their getLicenseId returns null.
	 */
	public static final String	BUILD_LICENSE_NULL									= null;
	public static final String	BUILD_PROPERTY_MONITOR_THRESHOLD					= "com.ibm.team.build.internal.engine.monitoring.threshold";
	public static final String	BUILD_PROPERTY_PROCESS_REQUESTS						= "com.ibm.team.build.internal.engine.request.processing.disabled";
	public static final String	BUILD_PROPERTY_TEMPLATE_ID							= "com.ibm.team.build.internal.engine.template.id";

	// Loadrule Tokens
	public static final String	LOADRULE_TOKEN_COMPONENT							= "component=";
	/**
	 * The fileitem token starts with a space, which keeps it apart from a preceding component
	 * value: component=abc followed by this token and xyz gives component=abc fileitem=xyz.
	 */
	public static final String	LOADRULE_TOKEN_FILEITEM								= " fileitem=";
	
	// kind standard enum
	public static final String	KIND_BLANK											= "";
	/**
	 * Most KIND_ constants share one identifier, so comparing kinds cannot tell, say, KIND_BOOLEAN
	 * from KIND_INTEGER. Apart from KIND_BLANK, only the dataset, library, language, translator,
	 * search path and workspace kinds differ, and KIND_DATASET equals KIND_LIBRARY.
	 */
	public static final String	KIND_BOOLEAN										= "com.ibm.team.build.property.string";
	public static final String	KIND_BUILD											= "com.ibm.team.build.property.string";
	public static final String	KIND_BUILDRESULT									= "com.ibm.team.build.property.string";
	public static final String	KIND_COMPONENT										= "com.ibm.team.build.property.string";
	public static final String	KIND_CUSTOM											= "com.ibm.team.build.property.string";
	public static final String	KIND_DATASET										= "com.ibm.teamz.build.property.dataset.definition";
	public static final String	KIND_FILEITEM										= "com.ibm.team.build.property.string";
	public static final String	KIND_INTEGER										= "com.ibm.team.build.property.string";
	public static final String	KIND_LANGUAGE										= "IZosDependencyBuildConfigurationElement.language";
	public static final String	KIND_LIBRARY										= "com.ibm.teamz.build.property.dataset.definition";
	public static final String	KIND_LIBRARYLIST									= "com.ibm.team.build.property.string";
	// kind used for Build Definition and Project settings
	public static final String	KIND_SEARCHPATH										= "com.ibm.team.enterprise.ibmi.build.property.searchpath";
	public static final String	KIND_STREAM											= "com.ibm.team.build.property.string";
	public static final String	KIND_STRING											= "com.ibm.team.build.property.string";
	public static final String	KIND_STRINGLIST										= "com.ibm.team.build.property.string";
	public static final String	KIND_STRINGPAIR										= "com.ibm.team.build.property.string";
	public static final String	KIND_STRINGPAIRLIST									= "com.ibm.team.build.property.string";
	public static final String	KIND_TIMESTAMP										= "com.ibm.team.build.property.string";
	public static final String	KIND_TRANSLATOR										= "com.ibm.teamz.build.property.translator";
	public static final String	KIND_WORKITEM										= "com.ibm.team.build.property.string";
	public static final String	KIND_WORKSPACE										= "com.ibm.team.scm.property.workspace";
	
	// TYPE  standard enum
	public static final String	TYPE_DEFAULT										= "";
	public static final String	TYPE_BOOLEAN										= "com.ibm.team.build.property.boolean";
	public static final String	TYPE_BUILD											= "com.ibm.team.build.property.build";
	public static final String	TYPE_BUILDRESULT									= "com.ibm.team.build.property.buildresult";
	public static final String	TYPE_COMPONENT										= "com.ibm.team.build.property.component";
	public static final String	TYPE_CUSTOM											= "com.ibm.team.build.property.custom";
	public static final String	TYPE_DATASET										= "com.ibm.team.build.property.dataset";
	public static final String	TYPE_FILEITEM										= "com.ibm.team.build.property.fileitem";
	public static final String	TYPE_INTEGER										= "com.ibm.team.build.property.integer";
	public static final String	TYPE_LANGUAGE										= "com.ibm.team.build.property.language";
	public static final String	TYPE_LIBRARY										= "com.ibm.team.build.property.library";
	public static final String	TYPE_LIBRARYLIST									= "com.ibm.team.build.property.librarylist";
	/**
	 * NOTDEFINABLE and NOTSUPPORTED have no KIND_ counterpart.
	 */
	public static final String	TYPE_NOTDEFINABLE									= "com.ibm.team.build.property.notdefinable";
	public static final String	TYPE_NOTSUPPORTED									= "com.ibm.team.build.property.notsupported";
	// TYPE used for Build Definition and Project settings
	public static final String	TYPE_SEARCHPATH										= "com.ibm.team.build.property.searchpath";
	public static final String	TYPE_STREAM											= "com.ibm.team.build.property.stream";
	public static final String	TYPE_STRING											= "com.ibm.team.build.property.string";
	public static final String	TYPE_STRINGLIST										= "com.ibm.team.build.property.stringlist";
	public static final String	TYPE_STRINGPAIR										= "com.ibm.team.build.property.stringpair";
	public static final String	TYPE_STRINGPAIRLIST									= "com.ibm.team.build.property.stringpairlist";
	public static final String	TYPE_TIMESTAMP										= "com.ibm.team.build.property.timestamp";
	public static final String	TYPE_TRANSLATOR										= "com.ibm.team.build.property.translator";
	public static final String	TYPE_WORKITEM										= "com.ibm.team.build.property.workitem";
	public static final String	TYPE_WORKSPACE										= "com.ibm.team.build.property.workspace";

}
