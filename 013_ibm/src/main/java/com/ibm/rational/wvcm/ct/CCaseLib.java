/*
 * Holds the shared vocabulary a ClearCase command layer needs: cleartool subcommand names, option
 * flags, -fmt format specifiers, and regular expressions that pick values out of cleartool output,
 * dump output and error messages. Instances keep a CommandProvider, the initialization arguments
 * and several per-instance lookup caches, while static fields such as the MVFS root, credentials,
 * script paths and the activity and view sets are shared by every instance in the class loader.
 * Format fragments are meant to be concatenated, for example a hyperlink prefix, a type name and a
 * suffix, so the pieces here only make sense in combination.
 */
package com.ibm.rational.wvcm.ct;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

/**
 * {@code CCaseLib} is the base class for ClearCase support.
 */
public class CCaseLib
{
    /**
     * Initialization arguments, not final, so a subclass may replace the whole map after
     * construction.
     */
    protected Map<String,String> ctInitArgs;
    /**
     * Final, so the command provider is fixed for the lifetime of the instance.
     */
    protected final CommandProvider ctProvider;
    /**
     * Defaults to false because it is a boolean field that has no initializer.
     */
    private boolean               cachingEnabled;
    /**
     * Built from CommonUtils.FWDSLASH followed by "config_spec" once, during class initialization.
     */
    private static final String CONFIG_SPEC                 = CommonUtils.FWDSLASH +
        "config_spec";

    // MIME content types.
    public static final String APPLICATION_HTML = "application/html";
    public static final String APPLICATION_MSWORD = "application/msword";
    public static final String APPLICATION_UNKNOWN = "application/unknown";
    public static final String APPLICATION_XML = "application/xml";
    public static final String TEXT_PLAIN = "text/plain";
    /**
     * Static and not final, so one value is shared by all instances and stays null until something
     * assigns it.
     */
    private static String mvfsRoot;
    private static String defaultViewDir;
    /**
     * Bare script file names; the matching full paths are held separately in the static fields
     * further down.
     */
    private static final String MKACT_SCRIPT_NAME = "CreateUCMActivity.pl";
    private static final String DBID_SCRIPT_NAME = "GetUCMActivityDBID.pl";
    private static final String GET_COMMENT_SCRIPT_NAME = "GetRecordComment.pl";
    private static final String SET_COMMENT_SCRIPT_NAME = "SetRecordComment.pl";
    private static final String PERFORM_CQ_ACTION_SCRIPT_NAME = "PerformCQAction.pl";
    /**
     * File-name extension appended to a name to form a credentials property file name.
     */
    private static final String CQ_PROP_FILE_EXT = ".cq_password";
    /**
     * Taken from Messages at class initialization, so it carries whatever text that resource holds
     * when the class loads.
     */
    private static final String GENERIC_HEADLINE = Messages.CCaseLib_CQ_RECORD_NAME;
    private static final String RECORD_TYPE_KEY = "Record_Type";
    private static final String RECORD_ID_KEY = "Record_ID";
    /**
     * Prefix for record selectors; a type and an id would be appended after the final colon.
     */
    private static final String QUERY_PREFIX = "CQ:cq.repo.cq-record:";
    /**
     * Static and initially null, so credentials are shared across all instances of the class.
     */
    private static Map<String, String> CQ_CREDS = null;
    /**
     * These full script paths begin as null and are static, so a single resolved location is
     * shared by every instance.
     */
    private static String MKACT_SCRIPT = null;
    private static String DBID_SCRIPT = null;
    private static String GET_COMMENT_SCRIPT = null;
    private static String SET_COMMENT_SCRIPT = null;
    private static String PERFORM_CQ_ACTION_SCRIPT = null;

    /**
     * Placeholder value of the not-found patterns before they are initialized.
     */
    static protected final String UNINITIALIZED_NOT_FOUND = "Uninitialized IGNORE_NOT_FOUND pattern";
    /**
     * Both not-found fields start equal to the placeholder, so code can compare against
     * UNINITIALIZED_NOT_FOUND to see whether a real pattern has been set; being static and
     * mutable, a value set once is visible to every instance.
     */
    private static String NOT_FOUND_PATTERN = UNINITIALIZED_NOT_FOUND;
    static protected String NOT_FOUND = UNINITIALIZED_NOT_FOUND;
    private static final String DOES_NOT_EXIST = "THIS_THING_DOES_NOT_EXIST";
    /**
     * Matches the fixed head of a cleartool "Unable to" error up to the separator after the quoted
     * object, e.g. "cleartool: Error: Unable to access "foo": " where .+? takes "access", the
     * quoted part takes "foo", " ?" takes nothing and [:-] takes the colon.
     */
    private static final String NF_PREFIX      = "^cleartool: Error: Unable to .+? \".+?\" ?[:-] ";
    private static final String NF_PATTERN     = "(.+?)";
    private static final String NF_SUFFIX      = "\\.?$";
    /**
     * Joins prefix, capture and optional trailing period; for "cleartool: Error: Unable to access
     * "foo": No such file or directory." group 1 is "No such file or directory", because the lazy
     * capture stops before the optional dot at end of line.
     */
    private static final String NF_SEARCH      = NF_PREFIX + NF_PATTERN + NF_SUFFIX;
    
    static final String DEFAULT_CQ_ACTION                 = "" ;
    static final String DEFAULT_CI_COMMENT                = "" ;

    /**
     * Plain substring rather than a compiled regex; callers would have to search output for it
     * themselves.
     */
    protected static final String READ_ONLY_PATTERN    = "read only";    
    
    /**
     * Built from char literals with String.valueOf, so each holds a one-character string.
     */
    public static final String SEMICOLON               = String.valueOf(';');
    public static final String ATSIGN                  = String.valueOf('@');    

    // Base commands.
    protected static final String CATCS                = "catcs";
    protected static final String CHBL                 = "chbl";
    protected static final String CHECKIN              = "checkin";
    protected static final String CHECKOUT             = "checkout";
    protected static final String CHEVENT              = "chevent";
    protected static final String CHPROJECT            = "chproject";
    protected static final String CHTYPE               = "chtype";
    protected static final String DELIVER              = "deliver";
    protected static final String DESCRIBE             = "describe";
    protected static final String DIFFBL               = "diffbl";
    protected static final String DUMP                 = "dump";
    protected static final String FIND                 = "find";
    protected static final String LN                   = "ln";
    protected static final String LOCK                 = "lock";
    protected static final String LS                   = "ls";
    protected static final String LSACTIVITY           = "lsactivity";
    protected static final String LSBL                 = "lsbl";
    protected static final String LSCO                 = "lsco";
    protected static final String LSFOLDER             = "lsfolder";
    protected static final String LSHISTORY            = "lshistory";
    protected static final String LSPRIVATE            = "lsprivate";
    protected static final String LSPROJECT            = "lsproject";
    protected static final String LSSTREAM             = "lsstream";
    protected static final String LSTYPE               = "lstype";
    protected static final String LSVIEW               = "lsview";
    protected static final String LSVTREE              = "lsvtree";
    protected static final String LSVOB                = "lsvob";
    protected static final String MKACT                = "mkact";
    protected static final String MKATTR               = "mkattr";
    protected static final String MKBL                 = "mkbl";
    protected static final String MKBRTYPE             = "mkbrtype";
    protected static final String MKCOMP               = "mkcomp";
    protected static final String MKDIR                = "mkdir";
    protected static final String MKELEM               = "mkelem";
    protected static final String MKHLINK              = "mkhlink";
    protected static final String MKLBTYPE             = "mklbtype";
    protected static final String MKPROJECT            = "mkproject";
    protected static final String MKSTREAM             = "mkstream";
    protected static final String MKVIEW               = "mkview";
    /**
     * Package-private rather than protected, so it is only visible within this package.
     */
    static final String PWV                            = "pwv";

    protected static final String MOVE                 = "move";
    protected static final String PROTECT              = "protect";
    protected static final String REBASE               = "rebase";
    protected static final String RMATTR               = "rmattr";
    protected static final String RMBRANCH             = "rmbranch";
    protected static final String RMNAME               = "rmname";
    protected static final String RMSTREAM             = "rmstream";
    protected static final String RMTYPE               = "rmtype";
    protected static final String RMVIEW               = "rmview";
    protected static final String SETACT               = "setact";
    protected static final String SETCS                = "setcs";
    protected static final String STARTVIEW            = "startview";
    protected static final String UNCHECKOUT           = "uncheckout";
    protected static final String UNLOCK               = "unlock";

    // for creating objects.
    protected static final String MKTYPE_PREFIX        = "mk";

    // arguments.
    protected static final String _ABORT               = "-abort";
    protected static final String _ACTIVITY            = "-activity";
    protected static final String _ACTIVITIES          = "-activities";
    protected static final String _ADEPENDS_ON         = "-adepends_on";
    protected static final String _ALL                 = "-all";
    protected static final String _AMODCOMP            = "-amodcomp";
    protected static final String _ANCESTOR            = "-ancestor";
    protected static final String _BASELINE            = "-baseline";
    protected static final String _BRANCH              = "-branch";
    protected static final String _CACT                = "-cact";
    protected static final String _CANCEL              = "-cancel";
    protected static final String _CHMOD               = "-chmod";
    protected static final String _CI                  = "-ci";
    protected static final String _CO                  = "-co";
    protected static final String _COMMENT             = "-comment";
    protected static final String _COMPLETE            = "-complete";
    protected static final String _COMPONENT           = "-component";
    protected static final String _CURRENT             = "-current";
    protected static final String _CVIEW               = "-cview";
    protected static final String _DDEPENDS_ON         = "-ddepends_on";
    protected static final String _DEPTH               = "-depth";
    protected static final String _DUMP                = "-dump";
    protected static final String _ELEMENT             = "-element";
    protected static final String _ELEMENTS            = "-elements";
    protected static final String _FAMILY              = "-family";
    protected static final String _FIRST_ONLY          = "-first_only";
    protected static final String _FMT                 = "-fmt";
    protected static final String _FORCE               = "-force";
    protected static final String _GLOBAL              = "-global";
    protected static final String _GPATH               = "-gpath";
    protected static final String _HEADLINE            = "-headline";
    protected static final String _HOST                = "-host";
    protected static final String _HPATH               = "-hpath";
    protected static final String _IDENTICAL           = "-identical";
    protected static final String _IN                  = "-in";
    protected static final String _INCREMENTAL         = "-incremental";
    protected static final String _INTEGRATION         = "-integration";
    protected static final String _INVOB               = "-invob";
    protected static final String _KIND                = "-kind";
    protected static final String _LONG                = "-long";
    protected static final String _MASTER              = "-master";
    protected static final String _MODEL               = "-model";
    protected static final String _MODCOMP             = "-modcomp";
    /**
     * Package-private like PWV and _NONE, unlike the protected arguments around it.
     */
    static final String _MVFSROOT            = "-mvfsroot";  
    protected static final String _NC                  = "-nc";
    protected static final String _NCO                 = "-nco";
    static final String _NONE                = "-none";
    protected static final String _NSET                = "-nset";
    protected static final String _NUSERS              = "-nusers";
    protected static final String _NWARN               = "-nwarn";
    protected static final String _PNAME               = "-pname";
    protected static final String _PRINT               = "-print";
    protected static final String _READONLY            = "-readonly";
    protected static final String _RECURSE             = "-recurse";
    protected static final String _REPLACE             = "-replace";
    protected static final String _RM                  = "-rm";
    protected static final String _RMALL               = "-rmall";
    protected static final String _ROOT                = "-root";
    protected static final String _S                   = "-s";
    protected static final String _SHARED              = "-shared";
    protected static final String _SHORT               = "-short";
    protected static final String _STREAM              = "-stream";
    protected static final String _TAG                 = "-tag";
    protected static final String _TMODE               = "-tmode";
    protected static final String _TO                  = "-to";
    protected static final String _VERSION             = "-version";
    protected static final String _VERSIONS            = "-versions";
    protected static final String _VIEW                = "-view";
    protected static final String _VISIBLE             = "-visible";

    // values
    protected static final String COMPRESSED_FILE      = "compressed_file";

    // -fmt format specifiers
    protected static final String FMT_BAR              = "|";
    /**
     * Combine as FMT_HLINK_PREFIX + type + FMT_SUFFIX, e.g. "Merge" gives "%[hlink:Merge]p"; with
     * FMT_SUFFIX_COMMA the result is "%[hlink:Merge]Cp" instead.
     */
    protected static final String FMT_HLINK_PREFIX     = "%[hlink:";
    /**
     * Holds a backslash followed by n, not a newline character, so the escape reaches the
     * cleartool -fmt formatter rather than being interpreted in Java.
     */
    protected static final String FMT_NEWLINE          = "\\n"; 
    protected static final String FMT_SUFFIX           = "]p";
    protected static final String FMT_SUFFIX_COMMA     = "]Cp";
    /**
     * Wrap an attribute name, e.g. "Status" becomes "|%NS[Status]a", where the leading bar acts as
     * a field separator in the formatted output.
     */
    protected static final String FMT_ATTRIBUTE_PREFIX = "|%NS["; 
    protected static final String FMT_ATTRIBUTE_SUFFIX = "]a";

    // Execute-permission modes.
    protected static final String PLUS_X               = "+x";
    protected static final String MINUS_X              = "-x";

    protected static final String FMT_ACTIVITY_P       = "%[activity]Xp";
    /**
     * Concatenates to "%[activity]Xp\n" (backslash-n as two characters), so each activity would be
     * printed on its own line.
     */
    protected static final String FMT_ACTIVITY_P_NEWLINE = 
        FMT_ACTIVITY_P + FMT_NEWLINE;
    protected static final String FMT_BL_STREAM        = "%[bl_stream]p";
    protected static final String FMT_CO               = "%Rf";
    protected static final String FMT_COMPONENTS_CXP   = "%[components]CXp";
    protected static final String FMT_COMPONENT_XP     = "%[component]Xp";
    protected static final String FMT_CONTAINS_FOLDERS_CXP =
        "%[contains_folders]CXp";
    protected static final String FMT_CONTAINS_PROJECTS_CXP = 
        "%[contains_projects]CXp";
    protected static final String FMT_CRM_RECORD_TYPE_P = 
        "%[crm_record_type]p";
    protected static final String FMT_CRM_RECORD_ID_P = 
        "%[crm_record_id]p";
    protected static final String FMT_DEPENDS_ON_CLOSURE_CXP_NEWLINE= 
        "%[depends_on_closure]CXp" + FMT_NEWLINE;
    protected static final String FMT_DEPENDS_ON_CXP   = "%[depends_on]CXp" + 
        FMT_NEWLINE;
    protected static final String FMT_DSTREAMS_CXP     = "%[dstreams]CXp";
    protected static final String FMT_ELEMENT_TYPE     = "%[type]p";
    protected static final String FMT_EN               = "%En";
    protected static final String FMT_FOUND_BLS_CXP    = "%[found_bls]CXp";
    protected static final String FMT_GROUP            = "%[group]p";
    protected static final String FMT_HLINK_FOUNDATION_P = 
        "%[hlink:Foundation]p";
    protected static final String FMT_INITIAL_BL_XP    = "%[initial_bl]Xp";
    protected static final String FMT_ISSTREAM_CXP     = "%[istream]CXp";
    protected static final String FMT_LABEL_STATUS_P   = "%[label_status]p"; 
    protected static final String FMT_LATEST_BLS_CXP   = "%[latest_bls]CXp";
    protected static final String FMT_LOCKED_P         = "%[locked]p";
    protected static final String FMT_MODEL_P          = "%[model]p";
    protected static final String FMT_MOD_COMPONENTS_CXP = "%[mod_comps]CXp";
    protected static final String FMT_MTYPE            = "%m";
    protected static final String FMT_N                = "%n";
    protected static final String FMT_NC               = "%Nc";
    protected static final String FMT_NUMERIC_DATE     = "%Nd";
    /**
     * Evaluates to "%[group]p/%u", i.e. the group and user specifiers joined by a slash.
     */
    protected static final String FMT_OWNER            = FMT_GROUP + "/" + 
        CCaseLib.FMT_USER;
    protected static final String FMT_PERMISSIONS_P    = "%[permissions]p";
    protected static final String FMT_PRED_VERSION_NAME= "%PVn";
    protected static final String FMT_PREDECESSOR_XP   = "%[predecessor]Xp";
    protected static final String FMT_PROJECT_XP       = "%[project]Xp";
    protected static final String FMT_READ_ONLY        = "%[read_only]p";
    protected static final String FMT_ROOT_DIR         = "%[root_dir]p";
    protected static final String FMT_SLINK_TEXT_P     = "%[slink_text]p";
    protected static final String FMT_TYPE_P           = "%[type]p";
    protected static final String FMT_UNIVERSAL_SELECTOR_P =
        "%[universal_selector]p";
    protected static final String FMT_UNIVERSAL_SELECTOR_XP =
        "%[universal_selector]%Xp";
    protected static final String FMT_USER             = "%u";
    protected static final String FMT_VERSION_NAME     = "%Vn";
    protected static final String FMT_XN               = "%Xn";
    protected static final String ADMIN_VOB            = "AdminVOB";
    protected static final String ATTRIBUTE            = "attribute";
    protected static final String BASELINE_LBTYPE      = "BaselineLbtype";
    protected static final String BRANCH_LATEST        = "/LATEST";
    protected static final String COMPONENT_ROOT_DIR_HLTYPE =
        "ComponentRootDir";

    protected static final String HYPERLINK            = "hyperlink";
    protected static final String INDEPENDENT_GUARD    = "IndependentGuard";
    protected static final String LOCKED               = "locked";
    protected static final String LOST_AND_FOUND_NAME  = "lost+found";
    protected static final String MTYPE_EQUALS_SYMBOLIC_LINK = 
        "mtype=symbolic link";
    /**
     * Query prefixes close with QUERY_SUFFIX_CHAR, e.g. "brtype(" + "main" + ')' gives
     * "brtype(main)".
     */
    protected static final String QUERY_BRTYPE_PREFIX    = "brtype(";
    protected static final String QUERY_CREATED_SINCE_PREFIX = "created_since(";
    protected static final String QUERY_LABEL_TYPE       = "lbtype(";
    protected static final String QUERY_NOT_LABEL_TYPE   = "!lbtype(";
    protected static final char QUERY_SUFFIX_CHAR      = ')';
    /**
     * With a branch path and the suffix, e.g. "dev/LATEST", this becomes
     * "version(.../dev/LATEST)".
     */
    protected static final String QUERY_VERSION_PREFIX = "version(.../";
    protected static final String ROOT_FOLDER          = "RootFolder";
    protected static final String UCM_REBASE_PVAR      = "UCM_REBASE";

    // Non-values reported by cleartool.
    protected static final String NOT_LABELED          =
        "Not Labeled";

    /**
     * Literal text cleartool prints in place of a value it cannot supply, compared against output
     * rather than sent as an argument.
     */
    protected static final String _UNAVAILABLE_        =
        "<unavailable>";

    static final String LATEST = "LATEST";
    static final String CHECKEDOUT = "CHECKEDOUT";
    protected static final String BACKSTOP = "BACKSTOP";

    /**
     * Kept as a string regex rather than a compiled Pattern, so it is compiled again wherever it
     * is used.
     */
    private static final String CLEARTOOL_ERROR_PATTERN         =
        "cleartool: Error: .*";
    /**
     * Group 1 is the quoted name, e.g. "cleartool: Error: Name "foo" already exists." yields
     * "foo"; the final dot is unescaped and matches any character.
     */
    private static final Pattern OBJECT_ALREADY_EXISTS_PATTERN   =
        Pattern.compile("^.*?Error: Name \"(.*?)\" already exists.") ;
    
    /**
     * Chosen once at class initialization from CommandProvider.IS_WINDOWS: "M:" on Windows,
     * "/view" otherwise.
     */
    private static final String DEFAULT_MVFSROOT = CommandProvider.IS_WINDOWS ?
            "M:" : "/view";

    public static final String AT_AT = "@@";    

    /**
     * Has a space on each side so it can be placed directly between two command strings.
     */
    private static final String AMPAMP                 = " && ";

    public static final String SPACE                   = " ";

    public static final String DOUBLE_QUOTE            = "\"";

    /**
     * new String() creates an object that equals "" but is a distinct instance, so comparisons
     * must use equals, not ==.
     */
    public static final String EMPTY_STRING            = new String();
       
    private static final String DEPTH_LIMIT            = "2";

    public static final String  OPEN_PAREN             = String.valueOf('(');
    public static final String  CLOSE_PAREN            = String.valueOf(')');
     
    public static final String MERGE_HLTYPE_NAME       = "Merge";

    public static final String BASE_CC_SUBVOB_COMPONENT_ATTYPE = 
        "com.ibm.rational.interop.ClearCase.subVOB_Component"; 
    /**
     * Surround a type name, e.g. "Status" becomes "{attype(Status)}".
     */
    private static final String ATT_TYPE_OPEN          = "{attype(";    
    private static final String ATT_TYPE_CLOSE         = ")}";    
    private static final String ADD                    = "add";
    private static final String _DATABASE              = "-database";
    private static final String _CONNECTION            = "-connection";
    private static final String _USERNAME              = "-username";
    static final String _PASSWORD              = "-password";
    private static final String _USERDB                = "-userdb";
    private static final String _DBSET                 = "-dbset";
    private static final String _TYPE                  = "-type";
    private static final String _ID                    = "-id";    
    private static final String _ACTION                = "-action";
    private static final String COVOB_ATTR_NAMESPACE   = "com.ibm.team.interop";
    private static final String COVOB_ATTR_NAME        = "CoVOB";    
    /**
     * Joined with an underscore at class initialization, giving "com.ibm.team.interop_CoVOB".
     */
    private static final String COVOB_ATTR               =
          COVOB_ATTR_NAMESPACE + '_' + COVOB_ATTR_NAME ;
    /**
     * Literal mode phrases, matched against command output to tell which naming mode is active.
     */
    private static final String MVFS_CASE_PRESERVING_MODE = 
        "Case PRESERVING mode";
    private static final String MVFS_DOWNCASING_MODE      = 
        "Downcasing mode";
    
    /**
     * Escaped so the dot and colon are matched literally when passed to regex-taking methods such
     * as String.split.
     */
    static final String DOT_REGEXP                     = "\\.";
    static final String COLON_REGEXP                   = "\\:";

    /**
     * A zero-length Kind array, so this flag set suppresses nothing.
     */
    protected static final CommandResult.ResultBehaviorFlags IGNORE_Nothing
        = new CommandResult.ResultBehaviorFlags(new CommandResult.ResultBehaviorFlags.Kind[0]);
    /**
     * Suppresses only the no-view-information condition.
     */
    protected static final CommandResult.ResultBehaviorFlags IGNORE_NoViewInfo
        = new CommandResult.ResultBehaviorFlags(new CommandResult.ResultBehaviorFlags.Kind[]{CommandResult.ResultBehaviorFlags.Kind.IGNORE_NO_VIEW_INFO});
    /**
     * Combines both kinds, so a not-found result and a missing view result are both tolerated.
     */
    protected static final CommandResult.ResultBehaviorFlags IGNORE_NotFound_NoViewInfo
        = new CommandResult.ResultBehaviorFlags(new CommandResult.ResultBehaviorFlags.Kind[]{CommandResult.ResultBehaviorFlags.Kind.IGNORE_NOT_FOUND,
                                                                 CommandResult.ResultBehaviorFlags.Kind.IGNORE_NO_VIEW_INFO});
    
    
    /**
     * Package-private and null until assigned, so anything logging through it must check for null
     * first.
     */
    Log                        log                 = null;
    
    
    
    public static final String DIRECTORY_CONTENT_TYPE  = "text/directory";

    /**
     * These Cache fields are per instance, so cached entries are never shared between two CCaseLib
     * objects.
     */
    private Cache _elementTypeToMimeContentType = new Cache();    
    private Cache _elementTypeToCharacterSet = new Cache();

    //no Branch is Checked out
    private static final String NO_BRANCH_CHECKED_OUT = "Error: No branch of element is checked out to view";
    
    /**
     * Message fragment searched for in checkin and uncheckout output, like NO_BRANCH_CHECKED_OUT
     * above.
     */
    private static final String UNABLE_TO_FIND_CHECKED_OUT_VERSION =
        "Error: Unable to find checked out version for";
    
    /**
     * Group 1 is the quoted path, e.g. "cleartool: Error: Unable to check in "a.c"." yields "a.c".
     */
    private static
    final Pattern NOT_CHECKED_IN_PATTERN               =
        Pattern.compile("^.*?Error: Unable to check in \"(.*?)\"\\.");
    
    /**
     * Anchored with $, so it only matches when this sentence ends the line being tested.
     */
    private
    static final Pattern CHECKIN_IDENTICAL_ERR_PATTERN =
        Pattern.compile("^.*?By default, won't create version" +
        		" with data identical to predecessor.$");
    
    /**
     * <code>TRACE_TRIGGER_PATTERN</code> Header of cleartool trigger
     * trace output.
     */
    private static final String TRACE_TRIGGER_PATTERN   =
        "^.*\\(cleartool\\): Firing.*";
    /**
     * Like the trace header, these let trigger output be told apart from real command results.
     */
    private static final String TRIGGER_WARNING_PATTERN =
        "cleartool: Warning: Trigger.*";

    /**
     * Takes the first field after a leading space or asterisk, but only on lines whose
     * parenthesized part contains "ucmvob"; "* /vobs/pvob /store/pvob.vbs public (ucmvob)" yields
     * "/vobs/pvob".
     */
    private static final Pattern LS_VOB_OUT_PATTERN =
        Pattern.compile("^[ \\*] (.*?) .*? .*? \\(.*ucmvob.*\\)");

    /**
     * When the whole selector is matched, group 1 is the text after the prefix, e.g.
     * "vob:/vobs/pvob" yields "/vobs/pvob".
     */
    private static final Pattern VOB_SEL_PATTERN = Pattern.compile("vob:(.+?)");
    
    // Delimiters around a comment.
    private static final String COMMENT_START_DELIM = "!#$";
    /**
     * The end delimiter is the start delimiter reversed, so together they bracket the comment text
     * on both sides.
     */
    private static final String COMMENT_END_DELIM = "$#!";

    /**
     * Per-instance cache, so describe output saved by one instance is not visible to another.
     */
    private Cache describeOutputByName            = new Cache();

    /**
     * For text data when we can not reliably identify the charset 
     * the octets are in, UTF-8 is the best guess.
     */
    private static final String UTF_8 = "UTF-8";
    
    /**
     * The greedy group runs to the last quote, e.g. attribute type "Foo" yields "Foo".
     */
    private static final Pattern ATTRIBUTE_TYPE_PATTERN =
        Pattern.compile("^attribute type \"(.+)\"");

    /**
     * Expects exactly two leading spaces and one word, e.g. "  value type: string" yields
     * "string".
     */
    private static final Pattern VALUE_TYPE_PATTERN =
        Pattern.compile("^  value type: (\\w+)");

    /**
     * Map from VOB tag to a map of attributes.
     */
    protected Map<String, Map<String,String>> vobTag2attrMap = new HashMap<String, Map<String,String>>();
    
    /**
     * Like the other caches, this one is created together with the instance, so it starts empty
     * each time.
     */
    private Cache      componentByBaseline = new Cache();

    /**
     * Map keys, so producers and consumers of these maps must agree on these exact strings.
     */
    private static final String KEY_OBJSEL = "objSel";    
    private static final String KEY_UUID = "uuid";
    
    // Patterns for dump output.
    private static final Pattern NAME_PATTERN =
        Pattern.compile("===> name: \"(.*?)\", ino: .*");
    
    /**
     * Restricts the oid to lowercase hex digits, dots and colons, stopping before the "(mtype"
     * text.
     */
    private static final Pattern OID_PATTERN =
        Pattern.compile("     cataloged oid: ([0-9a-f.:]+) \\(mtype .*");
    
    /**
     * Requires two spaces before "branch=", e.g. "elem=123  branch=..." yields "123".
     */
    private static final Pattern ELEM_DBID_PATTERN =
        Pattern.compile("^elem=([0-9]+)  branch=.*");    

    /**
     * Captures everything after "oid=" up to the first space.
     */
    private static final Pattern DUMP_OID_PATTERN =
        Pattern.compile("^oid=([^ ]*)");    

    /**
     * Group 1 is the mtype number as a string, e.g. "     cataloged oid: 1a2b.3c (mtype 2)" yields
     * "2", which equals DUMP_MTYPE_DIRECTORY.
     */
    private static final Pattern MTYPE_PATTERN =
        Pattern.compile("     cataloged oid: [0-9a-f.:]+ \\(mtype ([0-9]+)\\)");
    
    // mtype values in dump output.
    public static final String DUMP_MTYPE_DIRECTORY = "2";    
    /**
     * Kept as strings so they can be compared directly with the text captured by MTYPE_PATTERN.
     */
    public static final String DUMP_MTYPE_SYMLINK = "7";    
    public static final String DUMP_MTYPE_VIEW_PRIVATE = "19";

    /**
     * The bar must be escaped for split: an unescaped "|" is an empty alternation that matches
     * between every character.
     */
    private static final String LITERAL_VERTICAL_BAR_PATTERN = "\\|";
    
    /**
     * Plain HashMap, so concurrent use from several threads would need outside synchronization.
     */
    private HashMap<String, String> vobFamily2VobTag =
        new HashMap<String, String>();

    /**
     * Three more per-instance caches, created empty with each object.
     */
    private Cache         streamByView                  = new Cache();

    private Cache         projectByStream               = new Cache();

    private Cache         labeltypeByBaseline           = new Cache();

    /**
     * These sets are static and wrapped by Collections.synchronizedSet, so single calls are
     * synchronized and shared by all instances, but iterating one still requires synchronizing on
     * the set.
     */
    private static Set<String> viewsOnUCMCQStreams      =
        Collections.synchronizedSet(new HashSet<String>());

    // List of activities on Non-UCM CQ enabled projects.
    private static Set<String> activityOnNonCQEnabledProject  =
        Collections.synchronizedSet(new HashSet<String>());
    
    // List of activities on UCM CQ enabled projects.
    private static Set<String> activityOnCQEnabledProject =
        Collections.synchronizedSet(new HashSet<String>());
    
    /**
     * Matches the error of a type manager failing the create_version operation.
     */
    public static final Pattern TFD_CREATE_VERSION_FAILED =
        Pattern.compile("^cleartool: Error: Type manager \"\\w+\" failed create_version operation.$");

    

    /**
     * Per-instance cache created along with the object.
     */
    private Cache         mtypeByObject                 = new Cache();

    /**
     * Group 1 is the baseline name, e.g. Created baseline "bl_1" in component "c" yields "bl_1".
     */
    private static final Pattern CREATED_BASELINE_PATTERN =
        Pattern.compile("Created baseline \"(.+?)\" in component.+");
    
    /**
     * Spans four lines joined by literal \n characters; group 1 captures the stream name from its
     * quoted form.
     */
    private static final Pattern UNLABELED_BASELINE_PATTERN =
        Pattern.compile("cleartool: Warning: Some of stream \"(.+?)\"'s latest" +
    		                " baselines are not labeled\n" +
    		                 "Unlabeled baselines can't be recommended and can't be rebased" +
    		                  " to.\n" +
    		                   "Use \"cleartool chbl -incremental <baseline-selector>\"" +
    		                    " to label these baselines:\n(.+?)");
    
    /**
     * Splits a line such as "bl_1 (component comp_a)" into "bl_1" and "comp_a".
     */
    private static final Pattern COMPONENT_LINE_PATTERN =
        Pattern.compile("(.+?) \\(component (.+?)\\)");
    
    
    /**
     * Its name suggests a composite key, but it is built the same way as the other caches.
     */
    private Cache         rootDirByComponentAndView     = new Cache();

    /**
     * Matches a hyperlink with an empty target, e.g. "x" -> "" yields "x".
     */
    private static final Pattern HLINK_TO_EMPTY_PATTERN =
        Pattern.compile("\"(.+?)\" -> \"\"");    

    /**
     * Greedy group 1 makes the split at the last "@@": for a target "/vobs/comp@@/main", group 1
     * is "/vobs/comp" and group 2 is "/main".
     */
    private static final Pattern COMP_ROOT_DIR_PATTERN =     
        Pattern.compile(".+ -> \"(.+)@@(.*)\"");
    
    /**
     * Prefix form of the hyperlink specifier, distinct from FMT_HLINK_PREFIX, which carries "%["
     * in front.
     */
    private static final String HLINK_COLON            = "hlink:";
    
    /**
     * Captures the quoted name after "<-" and requires a trailing space, e.g. "a" <- "b"  (with
     * that space) yields "b".
     */
    private static final Pattern HLINK_TARGET_LEFT_ARROW_PATTERN  =
        Pattern.compile("\".+?\" <- \"(.+?)\" ");    
    
    /**
     * An instance field rather than static, so the pattern is compiled again for every new object;
     * group 1 is the tag inside the single quotes.
     */
    private final Pattern ERROR_VIEW_TAG_EXISTS        =
        Pattern.compile("View tag registry entry for tag '(.*)' already exists.");
}
