/*
 * Holds the shared constants of the import tooling: one-letter codes, debug labels, default paths
 * and code pages, numeric limits, and templates with positional %1$s and %2$s placeholders in
 * String.format syntax. These templates generate XML metadata, Eclipse project and settings files,
 * and link-edit parameter strings. The interface has no behavior. Several templates are pieces of
 * one output file, so a caller must write them in a fixed order: an opening text, then repeated
 * per-item lines, then a closing text.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

import com.ibm.team.enterprise.systemdefinition.common.IPackagingProperties;

@SuppressWarnings({ "javadoc", "nls" })
public interface IImportConstants {
	// Single-letter codes share values across groups: DATASET_PDS and DISK_PROD are both "P", and
	// DATASET_SEQ differs from TRANSFER_TXT. A code is only meaningful together with the field it
	// is compared against.
	public static final String DATASET_PDS = "P";
	public static final String DATASET_SEQ = "S";

	// Labels and fragments for debug output. DEBUG_COMPO and DEBUG_COMPV each open a bracket that
	// DEBUG_COMPC closes, so "zOS[" + name + "]" yields a tag such as zOS[ABC].
	public static final String DEBUG_BITS1 = "bits1";
	public static final String DEBUG_BITS2 = "bits2";
	public static final String DEBUG_CMD = "cmd";
	public static final String DEBUG_COMPC = "]";
	public static final String DEBUG_COMPO = "zOS[";
	public static final String DEBUG_COMPV = "zVM[";
	public static final String DEBUG_FILE = "file";
	public static final String DEBUG_FILES = "files";
	public static final String DEBUG_HEX = "hex";
	public static final String DEBUG_LINE = "line";
	// The format takes three arguments, in the order local, type and the offending record text.
	// The ruler line marks columns 1 to 80. It carries the same "Error: " prefix as the third
	// line, so the record's characters line up under the column numbers.
	public static final String DEBUG_LONG = "Error: Record length invalid local[%1$s] type[%2$s]\n"
			+ "Error: |...+....1....+....2....+....3....+....4....+....5....+....6....+....7....+....8....+\n"
			+ "Error: %3$s";
	public static final String DEBUG_MKDIR = "mkdir";
	public static final String DEBUG_OK = "completed OK";
	public static final String DEBUG_POUND = "#";
	public static final String DEBUG_PRERR = "processErr";
	public static final String DEBUG_PROUT = "processOut";
	public static final String DEBUG_ROOT = "root";
	public static final String DEBUG_SCM = "scm";
	public static final String DEBUG_START = "start";
	public static final String DEBUG_TXT = "txt";

	// Without modifiers, an interface field is still implicitly public static final. It is read
	// from the JVM's file.separator property when the interface initializes, so it is not a
	// compile-time constant.
	String DEFAULT_SEPARATOR = System.getProperty("file.separator");
	public static final String DEFAULT_OBJECTS = "objects";
	// DEFAULT_ROOT and DEFAULT_WORK inherit the runtime value of the separator. With "/" they
	// become "/root" and "/.work".
	public static final String DEFAULT_ROOT = DEFAULT_SEPARATOR + DEBUG_ROOT;
	public static final String DEFAULT_UPDATES = "updates";
	public static final String DEFAULT_VALUE = "-";
	public static final String DEFAULT_WORK = DEFAULT_SEPARATOR + ".work";
	public static final String DEFAULT_WINCODEPAGE = "CP1252";
	public static final String DEFAULT_ZOSCODEPAGE = "TCPXLBIN";
	public static final String DEFAULT_ZVMCODEPAGE = "WW200037";

	// Interface fields are all static final, so these limits cannot be adjusted per run without
	// changing this file.
	public static final int MAXIMUM_GETATTEMPT = 3;
	public static final int MAXIMUM_THREADCNT = 1000;
	public static final int MAXIMUM_THREADMAX = 32;
	// The product evaluates to 600 and is folded at compile time.
	public static final int MAXIMUM_TIMEOUTINT = 10 * 60;

	public static final String DISK_BASE = "B";
	public static final String DISK_OBJ = "O";
	public static final String DISK_PROD = "P";

	public static final String EXCP_CCD = "createComponentDirectories";
	public static final String EXCP_RZV = "retrieveZvmSource";
	public static final String EXCP_RZO = "retrieveZosSource";

	public static final String FILE_METADATA_NAME = ".metadata.xml";
	// This opening text leaves both the project element and the filemetadata target element open.
	// FILE_METADATA_TXTT must be appended after the generated blocks, or the resulting XML is not
	// well formed.
	public static final String FILE_METADATA_TEXT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!-- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - *\n"
			+ "*                                                                              *\n"
			+ "*  File Metadata Definitions                                                   *\n"
			+ "*                                                                              *\n"
			+ "*- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -->\n"
			+ "<project default=\"all\" name=\"FileMetadataDefinitions\" xmlns:ld=\"antlib:com.ibm.team.enterprise.zos.systemdefinition.toolkit\">\n"
			+ "\t<description>File Metadata Definitions</description>\n"
			+ "\t\n"
			+ "\t<!-- File metadata -->\n"
			+ "\t<target description=\"Create file metadata definitions\" name=\"filemetadata\">\n";
	// This closing text ends the open target. It then adds an "all" target that depends on
	// "filemetadata", which is the project's default.
	public static final String FILE_METADATA_TXTT = "\t</target>\n"
			+ "\t\n"
			+ "\t<target depends=\"filemetadata\" description=\"File Metadata\" name=\"all\"/>\n"
			+ "</project>\n";

	public static final String FILE_METADATA_CM_CMPRENT = "\t\t\t<!-- team.enterprise.build.var.CMPRENT -->\n";
	public static final String FILE_METADATA_CM_FMID = "\t\t\t<!-- team.enterprise.smpe.packaging.file.fmid -->\n";
	public static final String FILE_METADATA_CM_HFSDATA = "\t\t\t<!-- team.enterprise.smpe.packaging.file.hfsdata -->\n";
	public static final String FILE_METADATA_CM_LINEDEL = "\t\t\t<!-- linedelimiterrule -->\n";
	public static final String FILE_METADATA_CM_LNKPARM = "\t\t\t<!-- team.enterprise.smpe.packaging.file.leparm -->\n";
	public static final String FILE_METADATA_CM_LNKREUS = "\t\t\t<!-- team.enterprise.build.var.LNKREUS -->\n";
	public static final String FILE_METADATA_CM_MVSPAGE = "\t\t\t<!-- mvsCodePage -->\n";
	public static final String FILE_METADATA_CM_UPDATED = "\t\t\t<!-- team.enterprise.smpe.packaging.file.updated -->\n";
	// Block markers are indented two tabs and rule lines three tabs. Each FM_* or LD_* rule line
	// therefore belongs between FILE_METADATA_FM and FILE_METADATA_FM_Z. Each CM_* line is an XML
	// comment naming the property of the rule that follows it.
	public static final String FILE_METADATA_FM = "\t\t<ld:filemetadata>\n";
	public static final String FILE_METADATA_FM_CMPRENT = "\t\t\t<ld:filemetadatarule match=\"%1$s\" name=\"team.enterprise.build.var.CMPRENT\" value=\"%2$s\"/>\n";
	public static final String FILE_METADATA_FM_FMID = "\t\t\t<ld:filemetadatarule match=\"%1$s\" name=\"team.enterprise.smpe.packaging.file.fmid\" value=\"%2$s\"/>\n";
	// Unlike its siblings, the name attribute here comes from
	// IPackagingProperties.DEFAULT_FILEITEM_HFSDATA. Changing that constant changes the generated
	// rule name.
	public static final String FILE_METADATA_FM_HFSDATA = "\t\t\t<ld:filemetadatarule match=\"%1$s\" name=\""
			+ IPackagingProperties.DEFAULT_FILEITEM_HFSDATA + "\" value=\"%2$s\"/>\n";
	public static final String FILE_METADATA_FM_LNKPARM = "\t\t\t<ld:filemetadatarule match=\"%1$s\" name=\"team.enterprise.smpe.packaging.file.leparm\" value=\"%2$s\"/>\n";
	public static final String FILE_METADATA_FM_LNKREUS = "\t\t\t<ld:filemetadatarule match=\"%1$s\" name=\"team.enterprise.build.var.LNKREUS\" value=\"%2$s\"/>\n";
	public static final String FILE_METADATA_FM_MVSPAGE = "\t\t\t<ld:filemetadatarule match=\"%1$s\" name=\"mvsCodePage\" value=\"%2$s\"/>\n";
	public static final String FILE_METADATA_FM_UPDATED = "\t\t\t<ld:filemetadatarule match=\"%1$s\" name=\"team.enterprise.smpe.packaging.file.updated\" value=\"%2$s\"/>\n";
	// Only the match pattern is a placeholder. The line delimiter value is always fixed to None.
	public static final String FILE_METADATA_LD_LINEDEL = "\t\t\t<ld:linedelimiterrule match=\"%1$s\" value=\"None\"/>\n";
	public static final String FILE_METADATA_FM_Z = "\t\t</ld:filemetadata>\n";
	public static final String FILE_METADATA_RM = "\t\t<ld:resolvemetadata>\n";
	public static final String FILE_METADATA_RM_LANGCHG = "\t\t\t<ld:langdefrule match=\".*/%1$s$\" languageDefinition=\"%2$s\"/>\n";
	public static final String FILE_METADATA_RM_Z = "\t\t</ld:resolvemetadata>\n";

	public static final String FILE_PROJECT_NAME = ".project";
	// The single placeholder is the project name. The natures list is fixed text, so every
	// generated .project file gets the same three natures.
	public static final String FILE_PROJECT_TEXT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<projectDescription>\n"
			+ "    <name>%1$s</name>\n"
			+ "    <comment></comment>\n"
			+ "    <projects></projects>\n"
			+ "    <buildSpec></buildSpec>\n"
			+ "    <natures>\n"
			+ "        <nature>com.ibm.teamz.zcomponent.AntzBuild</nature>\n"
			+ "        <nature>com.ibm.teamz.zcomponent.zComponent</nature>\n"
			+ "        <nature>com.ibm.ftt.ui.views.project.navigator.local</nature>\n"
			+ "    </natures>\n"
			+ "</projectDescription>\n";

	// Settings files are assembled as one TEXT header, which takes the first argument on its
	// comment line, then zero or more TXTE lines, then the TXTT trailer.
	public static final String FILE_SETTINGS_NAME = ".settings/org.eclipse.core.resources.prefs";
	public static final String FILE_SETTINGS_TEXT = "#zImport: %1$s\n" + "encoding/<project>=UTF-8\n";
	// The first argument is a path below zOSsrc and the second is an encoding. For example,
	// dir/A.cbl and UTF-8 yield encoding//zOSsrc/dir/A.cbl=UTF-8.
	public static final String FILE_SETTINGS_TXTE = "encoding//zOSsrc/%1$s=%2$s\n";
	public static final String FILE_SETTINGS_TXTT = "eclipse.preferences.version=1\n";

	public static final String FUNCTION_EXTRACT = "EXTRACT";
	public static final String FUNCTION_DELIVER = "DELIVER";
	public static final String FUNCTION_EXTRACT_UPDATE = "EXTRACT_UPDATE";
	public static final String FUNCTION_DELIVER_UPDATE = "DELIVER_UPDATE";

	public static final String GENERAL_BASE = "BASE";
	public static final String GENERAL_CREATE = "Create-";
	// In SimpleDateFormat pattern syntax, hh is the 12-hour clock and a adds the AM/PM marker. The
	// quoted 'at' is emitted as literal text.
	public static final String GENERAL_DATE_FORMAT = "E yyyy.MM.dd 'at' hh:mm:ss a zzz";
	public static final String GENERAL_ENCODING = "encoding//zOSsrc/";
	public static final String GENERAL_ISO8859 = "encoding//zOSsrc/";
	public static final String GENERAL_LINESEP = "line.separator";
	public static final String GENERAL_NO_COMMENT = "No comment";
	public static final String GENERAL_PASSWORD = "********";
	public static final String GENERAL_PWD1 = "pwd1:";
	public static final String GENERAL_SHARE_PROJ = "Share projects";
	public static final String GENERAL_TEST = "TEST";
	public static final String GENERAL_TRANSLATE = "translate";
	public static final String GENERAL_UPDATE = "Update-";
	public static final String GENERAL_USR1 = "usr1:";
	public static final String GENERAL_UTF8 = "UTF-8";
	public static final String GENERAL_WIN1252 = "windows-1252";
	public static final String GENERAL_WINCODEPAGE = "CP1252";

	// Referencing DEFAULT_VALUE ties the "no link-edit characteristic" code to the same "-" used
	// for other absent values. Changing one changes both.
	public static final String LINKEDIT_CHAR_NONE = DEFAULT_VALUE;
	public static final String LINKEDIT_CHAR_REFR = "E";
	public static final String LINKEDIT_CHAR_RENT = "N";
	public static final String LINKEDIT_CHAR_SERIAL = "U";

	// The split literals concatenate at compile time. For example, LINKEDIT_APRM_REFR becomes
	// "AMODE=31,NCAL,LIST,REUS=REFR,XREF". The three variants differ only in the REUS value.
	public static final String LINKEDIT_APRM_REFR = "AMODE=31,N" + "CAL,LIST,REUS=REFR,XREF";
	public static final String LINKEDIT_APRM_RENT = "AMODE=31,N" + "CAL,LIST,REUS=RENT,XREF";
	public static final String LINKEDIT_APRM_SERIAL = "AMODE=31,N" + "CAL,LIST,REUS=SERIAL,XREF";

	// These are the same parameter strings without the AMODE=31 prefix. For example,
	// LINKEDIT_PARM_RENT is "NCAL,LIST,REUS=RENT,XREF".
	public static final String LINKEDIT_PARM_REFR = "N" + "CAL,LIST,REUS=REFR,XREF";
	public static final String LINKEDIT_PARM_RENT = "N" + "CAL,LIST,REUS=RENT,XREF";
	public static final String LINKEDIT_PARM_SERIAL = "N" + "CAL,LIST,REUS=SERIAL,XREF";

	public static final String LINKEDIT_TYPE_REFR = "REFR";
	public static final String LINKEDIT_TYPE_RENT = "RENT";
	public static final String LINKEDIT_TYPE_SERIAL = "SERIAL";

	// These hold command-line tokens. The field names keep the case of each option letter, because
	// -C and -c, or -P and -p, are distinct options.
	public static final String SCM_CMD_CHANGE_TARGET = "CHANGE-TARGET";
	public static final String SCM_DASH_C = "-C";
	public static final String SCM_DASH_P = "-P";
	public static final String SCM_DASH_d = "-d";
	public static final String SCM_DASH_n = "-n";
	public static final String SCM_DASH_r = "-r";
	public static final String SCM_DASH_s = "-s";
	public static final String SCM_DASH_t = "-t";
	public static final String SCM_DASH_u = "-u";
	public static final String SCM_DASH_v = "-v";
	public static final String SCM_ALLOW = "--allow";
	public static final String SCM_RESHARE = "--reshare";
	public static final String SCM_TOKEN_COMMENT = "comment";
	public static final String SCM_TOKEN_SNAPSHOT = "snapshot";

	// These are single-letter flag values rather than booleans, so a comparison must use the exact
	// strings "T" and "F".
	public static final String SOURCE_UPDATE_FALSE = "F";
	public static final String SOURCE_UPDATE_TRUE = "T";

	public static final String SYSDEF_NS = "ld";

	public static final String TRANSFER_BIN = "B";
	public static final String TRANSFER_TXT = "T";

	// This classpath-style resource path is paired with the element and attribute names below,
	// which must match the names declared in that schema.
	public static final String XSD_COMPONENTS = "schema/zImport.components.xsd";

	public static final String ELEMENT_COMPONENTS = "components";
	public static final String ELEMENT_COMPONENT = "component";
	public static final String ELEMENT_GROUP = "group";
	public static final String ELEMENT_PROJECTS = "projects";
	public static final String ELEMENT_PROJECT = "project";
	public static final String ATTRIBUTE_IGNORE = "ignore";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_PREFIX = "prefix";
	public static final String PROPERTY_REFERENCED = "referenced";
	public static final String PROPERTY_RTC_COMPONENT = "rtc.component";
	// The value is composed as "rtc.component.path", so renaming PROPERTY_RTC_COMPONENT also
	// renames this key.
	public static final String PROPERTY_RTC_COMPONENT_PATH = PROPERTY_RTC_COMPONENT + ".path";
	public static final String PROPERTY_RTC_PROJECT_DIR = "rtc.project.dir";
	public static final String PROPERTY_RTC_PROJECT_IGNORE = "rtc.project.ignore";

	// This schema governs the language element names and the attribute names that follow it.
	public static final String XSD_LANGUAGES = "schema/zImport.languages.xsd";

	public static final String ELEMENT_LANGUAGES = "languages";
	public static final String ELEMENT_LANGUAGE = "language";
	public static final String ATTRIBUTE_TYPE = "type";
	public static final String ATTRIBUTE_SUBTYPE = "subtype";
	public static final String ATTRIBUTE_FILEEXTENSION = "fileExtension";
	public static final String ATTRIBUTE_FILEDIRECTORY = "fileDirectory";
	public static final String ATTRIBUTE_FILEFOLDERMCS = "fileFolderMcs";
	public static final String ATTRIBUTE_FILEFOLDERUPD = "fileFolderUpd";
	public static final String ATTRIBUTE_FILELINEFILTER = "fileLineFilter";
	public static final String ATTRIBUTE_FILELONGRECORD = "fileLongRecord";
	public static final String ATTRIBUTE_FORMATTINGOPT = "formattingOpt";
	public static final String ATTRIBUTE_COMPILERPARMS = "compilerParms";
	public static final String ATTRIBUTE_LINKEDITAMODE = "linkEditAmode";
	public static final String ATTRIBUTE_PACKAGELEPARM = "packageLEParm";
}
