/*
 * Runs ClearCase commands and ratlperl scripts through the shared CommandProvider to answer
 * element-type questions, create and address ClearQuest records tied to UCM activities, and rename
 * elements whose paths are not visible in a view. Element-type lookups walk the supertype chain
 * with describe -long and cache the answer for every type they pass. ClearQuest login data comes
 * from the provider init args plus a per-user password file; it is registered with crm register
 * and then held in a static map that every instance reuses. Script paths are resolved once, under
 * ScmConnectors in the install location, and are also static. Activity query strings are built
 * from the activity's record type and id plus the record dbid, with each step cached.
 */
package com.ibm.rational.wvcm.ct;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.wvcm.WvcmException;
import org.eclipse.osgi.util.NLS;

/**
 * CQ Integration with ClearCase Help class
 */
public class CCaseLib  {
    /**
     * a Map of initial arguments of the provider
     */
    protected Map<String,String> ctInitArgs;
    
    /**
     * ClearCase command provider
     */
    protected final CommandProvider ctProvider;
    
    /**
     * Headline used by createUCMUtilityActivityRecord when the caller passes null or a headline
     * that is blank after trimming.
     */
    private final static String GENERIC_HEADLINE = Messages.CCaseLib_CQ_RECORD_NAME;

    /** The -username, -password, -userdb, -dbset arguments for ratlperl */
    private static Map<String,String> CQ_CREDS = null;
    /** The absolute pathname of the CreateUCMActivity Perl script. */
    private static String MKACT_SCRIPT = null;
    /** The absolute pathname of the GetUCMActivityDBID Perl script. */
    private static String DBID_SCRIPT = null;
    /** The absolute pathname of the GetRecordComment Perl script. */
    private static String GET_COMMENT_SCRIPT = null;
    /** The absolute pathname of the SetRecordComment Perl script. */
    private static String SET_COMMENT_SCRIPT = null;
    /** The absolute pathname of the PerformCQAction Perl script. */
    private static String PERFORM_CQ_ACTION_SCRIPT = null;
    /**
     * Compared with equals against trimmed init-arg values in getCQLoginInfo, so a value made only
     * of spaces counts as missing.
     */
    public static final String EMPTY_STRING = new String();
    
    /**
     * Default-constructed behavior flags, passed to execute by setcsCurrent.
     */
    protected static final CommandResult.ResultBehaviorFlags IGNORE_Nothing = new CommandResult.ResultBehaviorFlags();


    /**
    * ElementType --> Content-Type mapping
    */
    private Cache _elementTypeToMimeContentType= new Cache();
    
    /**
     * Element type to character set cache, filled by updateEltypeToStandardTypeMap in the same way
     * as the content-type cache but kept apart so each lookup has its own entries.
     */
    private Cache _elementTypeToCharacterSet= new Cache();
    
    /**
     * Matches a describe -long line that starts with exactly two spaces and "supertype: "; for "
     * supertype: text_file" group 1 is "text_file".
     */
    private final static Pattern SUPERTYPE_PATTERN = Pattern.compile("^  supertype: (.+)");

    /**
    * Sets the current Current view to the specified view
    *
    * @param viewTag tag of the Current view
    * @param feedback object for reporting operation progress
    * @throws WvcmException Forwards exceptions of the command provider
    */
    public void setcsCurrent(String viewTag, SrvcFeedback feedback) throws WvcmException {
        // The view is named explicitly with -tag, so the command acts on viewTag rather than on
        // whatever view the process runs in.
        ctProvider.execute(feedback, null, IGNORE_Nothing, "setcs", "-current", "-tag", viewTag);
    }

    /**
    * Gets the element type
    * @param elementUsel version extended path (vob or other path)
    * @param feedback object for reporting operation progress
    * @throws WvcmException Forwards exceptions of the command provider
    */
    public String getElementType(String elementUsel, SrvcFeedback feedback ) throws WvcmException {
        // The %[type]p format makes describe print only the element type name, so the whole output
        // is returned as the type.
        String elementType= ctProvider.execute(feedback, "describe", "-fmt", "%[type]p", elementUsel);
        return elementType;
    }

    /**
    * Returns the cached mapping ElementType to charset mapping if available otherwise computes it in resolver object for the element type
    *
    * @param vobSel     the vob pathname selector
    * @param elementType EltypeSel
    * @param feedback object for reporting operation progress
    */
    public synchronized String elementTypeToCharacterSet(String vobSel, String elementType, SrvcFeedback feedback) throws WvcmException {
        // The first key is null, so entries are keyed by type name alone and the same type name in
        // different vobs shares one entry.
        String result = _elementTypeToCharacterSet.get(null, elementType);
        if(result == null) {
                // On a miss the supertype walk fills this type and every supertype it passes; its
                // return value is ignored and the answer is read back from the cache.
                updateEltypeToStandardTypeMap(_elementTypeToCharacterSet, vobSel, elementType, feedback);
            result = _elementTypeToCharacterSet.get(null, elementType);
        }
        return result;
    }

    /**
    * Returns the cached mapping ElementType to contentType mapping if available
    * otherwise computes it in resolver object for the element type
    *
    * @param vobSel     the vob pathname selector
    * @param elementType EltypeSel
    * @param feedback object for reporting operation progress
    */
    public synchronized String elementTypeToMimeContentType(String vobSel, String elementType, SrvcFeedback feedback) throws WvcmException {
        // Same miss-then-resolve steps as elementTypeToCharacterSet, but against the content-type
        // cache.
        String result = _elementTypeToMimeContentType.get(null, elementType);
        if(result == null) {
                updateEltypeToStandardTypeMap(_elementTypeToMimeContentType, vobSel, elementType, feedback);
            result = _elementTypeToMimeContentType.get(null, elementType);
        }
        return result;
    }


    /**
     * Walks from elementType up its supertypes until one already has an entry in the given cache,
     * then maps every type it visited to that entry. Example: my_xml has supertype xml (unmapped),
     * and xml has supertype text_file (mapped to a value V); the list becomes [my_xml, xml] and
     * both are stored as V. The type that matched is not stored again.
     */
    private String updateEltypeToStandardTypeMap(Cache eltypeToStandardType, String vobSel, String elementType, SrvcFeedback feedback) throws WvcmException {
        List<String> elementTypes = new ArrayList<String>();
        String result = null;

        String nextType = elementType;
        // The loop ends only when some supertype already has an entry in eltypeToStandardType.
        while (result == null) {
            // Each type is added before it is described, so the list holds the starting type plus
            // each unmapped supertype.
            elementTypes.add(nextType);
            
            // The selector ties the type name to vobSel, so the type is described in that vob.
            String eltypeSel = ObjSelUtils.formatSelector("eltype", nextType, vobSel);
            List<String> lines = ctProvider.executeGetValues(feedback, "describe", "-long", eltypeSel);
            for (String line : lines) {
                Matcher m = SUPERTYPE_PATTERN.matcher(line);
                if (m.find()) {
                    nextType = m.group(1);

                    // check if the parent type is already mapped
                    result = eltypeToStandardType.get(null, nextType);
                    // Only the first supertype line of the output is used.
                    break;
                }
            }
        }
            
        // map every visited element type to the resolved standard type
        for (String eltype : elementTypes) {
            // Stored with the same null first key that the public getters read with.
            eltypeToStandardType.put(null, eltype, result);
        }

        return result;
    }


    /**
     * Creates a ClearQuest record, sets it as the view's activity, and returns an activity
     * selector built from the record ID and the stream's PVOB UUID. The record has to exist before
     * setActivity can reference its ID.
     */
    private String createAndSetCQActivity(String headline, String viewTag, String streamPvobUuid, SrvcFeedback feedback) throws WvcmException {

        String recordID = createUCMUtilityActivityRecord(headline, feedback);
    
        setActivity(viewTag, recordID, feedback);
    
        String activitySelector = ObjSelUtils.formatSelector("activity", recordID, streamPvobUuid);
    
        return activitySelector;
    }

    /**
     * Builds the ratlperl argument list for CreateUCMActivity.pl from the cached login data and
     * the headline, and returns the script's output as the record ID.
     */
    private String createUCMUtilityActivityRecord(String headline, SrvcFeedback feedback) throws WvcmException {
        
        Map<String,String> cqArgs = getCQLoginInfo(feedback);
        String login = cqArgs.get("-username");
        String password = cqArgs.get("-password");
        String dbset = cqArgs.get("-dbset");
        String userdb = cqArgs.get("-userdb");
        
        
        // A null or whitespace-only headline is replaced by GENERIC_HEADLINE, so the script always
        // receives a non-empty headline.
        if (headline == null) {
            headline = GENERIC_HEADLINE;
        }
        else {
            if (headline.trim().length() == 0) {
                headline = GENERIC_HEADLINE;
            }
        }
        String script = getMkactScriptAbsolutePath();
        
        List<String> ratlPerlArgs = new ArrayList<String>();
        ratlPerlArgs.add(script);
        ratlPerlArgs.add("-username");
        ratlPerlArgs.add(login);
        ratlPerlArgs.add("-password");
        ratlPerlArgs.add(password);
        ratlPerlArgs.add("-userdb");
        ratlPerlArgs.add(userdb);
        ratlPerlArgs.add("-dbset");
        ratlPerlArgs.add(dbset);
        ratlPerlArgs.add("-headline");
        ratlPerlArgs.add(headline);
        
        // The password folder, the same directory that holds the .cq_password file, is handed to
        // executeRatlPerl along with the arguments.
        String recordID = ctProvider.executeRatlPerl(getPasswordFolderPath(),feedback, ratlPerlArgs);
        return recordID;
    }

    /**
     * Every script-path getter goes through this; a missing install location raises a
     * NullPointerException labelled InstalledScmConnectorsLocation.
     */
    private File getInstalledScmConnectorsLocation() {
        String installLocation = CTInitArgUtils.getInstallLocation(ctInitArgs);
        if (installLocation == null)
            throw new NullPointerException("InstalledScmConnectorsLocation");
        return new File(installLocation,"ScmConnectors");
    }
    
    private String getMkactScriptAbsolutePath() {
        // The path is kept in a static field, so the first resolution is reused by later calls on
        // any instance.
        if (MKACT_SCRIPT == null) {
            File script = new File(getInstalledScmConnectorsLocation(), "CreateUCMActivity.pl");
            MKACT_SCRIPT = script.getAbsolutePath();
        }
        return MKACT_SCRIPT;
    }
    
    private String getDbidScriptAbsolutePath() {
        if (DBID_SCRIPT == null) {
            File script = new File(getInstalledScmConnectorsLocation(), "GetUCMActivityDBID.pl");
            DBID_SCRIPT = script.getAbsolutePath();
        }
        return DBID_SCRIPT;
    }
    
    private String getReadCommentScriptAbsolutePath() {
        if (GET_COMMENT_SCRIPT == null) {
            File script = new File(getInstalledScmConnectorsLocation(), "GetRecordComment.pl");
            GET_COMMENT_SCRIPT = script.getAbsolutePath();
        }
        return GET_COMMENT_SCRIPT;
    }
    
    private String getWriteCommentScriptAbsolutePath() {
        if (SET_COMMENT_SCRIPT == null) {
            File script = new File(getInstalledScmConnectorsLocation(), "SetRecordComment.pl");
            SET_COMMENT_SCRIPT = script.getAbsolutePath();
        }
        return SET_COMMENT_SCRIPT;
    }

    private String getCQActionScriptAbsolutePath() {
        if (PERFORM_CQ_ACTION_SCRIPT == null) {
            File script = new File(getInstalledScmConnectorsLocation(), "PerformCQAction.pl");
            PERFORM_CQ_ACTION_SCRIPT = script.getAbsolutePath();
        }
        return PERFORM_CQ_ACTION_SCRIPT;
    }

    /**
     * Checks, in order, the login name, dbset and userdb init args; a null or blank value ends the
     * call with NOT_FOUND and a message naming the provider property. It then loads <password
     * folder>/<login>.cq_password as a Properties file, reads the key "-password", and registers
     * the four values through executeCrmRegister. For login user1 the file is user1.cq_password.
     * CQ_CREDS is assigned only after registration returns, so any failure leaves it null and the
     * next call starts again.
     */
    private Map<String,String> getCQLoginInfo(SrvcFeedback feedback) throws WvcmException {
        // Once CQ_CREDS is set it is returned as is; init args and the password file are not read
        // again.
        if (CQ_CREDS == null) {
                    
            Map<String,String> args = new HashMap<String,String>();
            
            String cqLoginName = CTInitArgUtils.getCQLoginName(ctInitArgs);
            if (cqLoginName == null || cqLoginName.trim().equals(EMPTY_STRING)) {
                StringBuffer messageBuffer = new StringBuffer();
                messageBuffer.append(Messages.CCaseLib_INVALID_CQ_USERNAME);
                messageBuffer.append(NLS.bind(Messages.CommandResult_MSG_CHECK_VALUE_OF_PROVIDER_PROPERTY, CommandResult.getPropertyFriendlyName(CTInitArgUtils.getCQLoginNameKeyName())));
                throw new WvcmException(messageBuffer.toString(), WvcmException.ReasonCode.NOT_FOUND);
            }
    
            String dbsetName = CTInitArgUtils.getCQDbsetName(ctInitArgs);
            if (dbsetName == null || dbsetName.trim().equals(EMPTY_STRING)) {
                StringBuffer messageBuffer = new StringBuffer();
                messageBuffer.append(Messages.CCaseLib_INVALID_CQ_DBSET);
                messageBuffer.append(NLS.bind(Messages.CommandResult_MSG_CHECK_VALUE_OF_PROVIDER_PROPERTY, CommandResult.getPropertyFriendlyName(CTInitArgUtils.getCQDbsetNameKeyName())));
                throw new WvcmException(messageBuffer.toString(), WvcmException.ReasonCode.NOT_FOUND);
            }
    
            String userdbName = CTInitArgUtils.getCQUserdbName(ctInitArgs);
            if (userdbName == null || userdbName.trim().equals(EMPTY_STRING)) {
                StringBuffer messageBuffer = new StringBuffer();
                messageBuffer.append(Messages.CCaseLib_INVALID_CQ_USERDB);
                messageBuffer.append(NLS.bind(Messages.CommandResult_MSG_CHECK_VALUE_OF_PROVIDER_PROPERTY, CommandResult.getPropertyFriendlyName(CTInitArgUtils.getCQUserdbNameKeyName())));
                throw new WvcmException(messageBuffer.toString(), WvcmException.ReasonCode.NOT_FOUND);
            }
    
            
            Properties properties = new Properties();
            
            String passwordFolderPath;
            
            passwordFolderPath = getPasswordFolderPath();
            
            File passwordFile = new File(passwordFolderPath, cqLoginName + ".cq_password");
    
            try {
                properties.load(new FileInputStream(passwordFile));   

                String password = properties.getProperty("-password"); 

                // A file that loads but lacks the "-password" key is reported as NOT_FOUND, with
                // its canonical path and a hint about the password file.
                if (password == null) {
                    StringBuffer messageBuffer = new StringBuffer();
                    messageBuffer.append(NLS.bind(Messages.CCaseLib_ERROR_CANNOT_GET_PWD_FOR_CQ_USER, cqLoginName));
                    messageBuffer.append(NLS.bind(Messages.CCaseLib_INVALID_CQ_PASSWORD_PROPERTY, CommonUtils.canonicalizePathname(passwordFile.getAbsolutePath())));
                    messageBuffer.append(CommandResult.computeMsgCqPasswordFile(getPasswordFolderPath(), cqLoginName));
                    throw new WvcmException(messageBuffer.toString(), WvcmException.ReasonCode.NOT_FOUND);
                }
    
                args.put("-dbset",dbsetName);
                args.put("-userdb",userdbName);
                args.put("-username",cqLoginName);
                args.put("-password",password);
                
                List<String> crmRegisterArgs = new ArrayList<String>();
                crmRegisterArgs.add("add");
                crmRegisterArgs.add("-database");
                crmRegisterArgs.add(userdbName);
                crmRegisterArgs.add("-connection");
                crmRegisterArgs.add(dbsetName);
                crmRegisterArgs.add("-username");
                crmRegisterArgs.add(cqLoginName);        
                crmRegisterArgs.add("-password");
                crmRegisterArgs.add(password);
                ctProvider.executeCrmRegister(passwordFolderPath, feedback, crmRegisterArgs);
                
                // Assigned last, after registration, so only complete and registered credentials
                // are ever cached.
                CQ_CREDS = args;
            }
            catch (FileNotFoundException e) {
                StringBuffer messageBuffer = new StringBuffer();
                messageBuffer.append(NLS.bind(Messages.CCaseLib_ERROR_CANNOT_GET_PWD_FOR_CQ_USER, cqLoginName));
                if (passwordFile.exists() && !passwordFile.canRead()) {
                    String user = System.getProperty("user.name", "sync");
                    messageBuffer.append(NLS.bind(Messages.CCaseLib_NO_READ_PERMISSION_CQ_PWD_FILE, user,  CommonUtils.canonicalizePathname(passwordFile.getAbsolutePath())));
                }
                else {
                    messageBuffer.append(NLS.bind(Messages.CCaseLib_MISSING_CQ_PWD_FILE, CommonUtils.canonicalizePathname(passwordFile.getAbsolutePath())));
                    messageBuffer.append(NLS.bind(Messages.CommandResult_MSG_CQ_PASSWORD_FILE, passwordFolderPath, cqLoginName));
                }
                throw new WvcmException(messageBuffer.toString(), WvcmException.ReasonCode.NOT_FOUND);
            
            } catch (IOException e) {
                StringBuffer messageBuffer = new StringBuffer();
                messageBuffer.append(NLS.bind(Messages.CCaseLib_ERROR_CANNOT_GET_PWD_FOR_CQ_USER, cqLoginName));
                messageBuffer.append(NLS.bind(Messages.CommandResult_MSG_CQ_PASSWORD_FILE, passwordFolderPath, cqLoginName));
                messageBuffer.append(NLS.bind(Messages.CCaseLib_ERROR_READING_PROPERTIES_FILE,cqLoginName));
                throw new WvcmException(messageBuffer.toString(), WvcmException.ReasonCode.READ_FAILED);
            }
        }
        return CQ_CREDS;
    }

    /**
     * The stream script directory init arg serves as the password folder and as the directory
     * passed to ratlperl and crm register.
     */
    private String getPasswordFolderPath() {
        return CTInitArgUtils.getStreamScriptDirectory(ctInitArgs);
    }

    /**
     * Activity selector to URL-encoded query string, filled only by getQueryStringForCQResource.
     */
    private Cache queryStringForActivity = new Cache();

    /**
     * Compute the query string for a CQ resource.
     * @param activitySelector The activity's selector.
     * @param feedback SrvcFeedback
     * @return A string value. Throws WvcmException in case of any errors.
     */
    public String getQueryStringForCQResource (String activitySelector, SrvcFeedback feedback) throws WvcmException {
    
         // Keyed by the activity selector under a null first key; a hit skips the describe and
         // ratlperl calls.
         String queryString = queryStringForActivity.get(null, activitySelector);

         if (queryString == null) {

            Map<String,String> pvarMap = getCQPvarForActivity(activitySelector, feedback);
            Map<String,String> cqArgs = getCQLoginInfo(feedback);

            // An empty pvar map means the describe output did not split into two '|'-separated
            // tokens. This is reported as FORBIDDEN with the selector named in the message.
            if (pvarMap.isEmpty() || cqArgs.isEmpty()) {
                throw new WvcmException(NLS.bind(Messages.CCaseLib_MISSING_CQ_QUERY_ERROR, activitySelector), WvcmException.ReasonCode.FORBIDDEN);
            }

            String recordType = pvarMap.get("Record_Type");
            String recordID = pvarMap.get("Record_ID");

            // Double quotes are stripped from the dbset and userdb names before they go into the
            // query string.
            String dbset = cqArgs.get("-dbset").replaceAll("\"", new String());
            String userdb = cqArgs.get("-userdb").replaceAll("\"", new String());

            String dbid = getRecordDbid(cqArgs, recordType, recordID, feedback);

            // Gives CQ:cq.repo.cq-record:<type>, then FWDSLASH, <dbid>@<dbset>, FWDSLASH and
            // <userdb>; for type defect, dbset dbsetA and userdb udb, the '@' joins the dbid to
            // dbsetA.
            queryString = "CQ:cq.repo.cq-record:" +  recordType + CommonUtils.FWDSLASH + dbid + '@' + dbset + CommonUtils.FWDSLASH + userdb;

            // Escape special characters in URL (e.g. '@').
            // Need to encode using some character set; it is not enough to just encode '@'.
            // Encode using UTF-8 so any part of a record type that may contain special characters will be
            // encoded properly.
            try {
                // URLEncoder replaces ':' with %3A and '@' with %40, and turns spaces into '+', so
                // the whole string is one encoded token.
                queryString = URLEncoder.encode(queryString, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                throw new IllegalStateException("Unexpected UnsupportedEncodingException encoding characters with UTF-8"); // shouldn't happen; UTF-8 is definitely a supported encoding
            }
            // Only a fully built and encoded string is cached; an exception anywhere above leaves
            // no entry.
            queryStringForActivity.put(null, activitySelector, queryString);
        }
        return queryString;
    }

    /**
     * Activity selector to the raw "type|id" output of describe, reused by every ClearQuest call
     * for that activity.
     */
    private Cache ucmActivityPvar = new Cache();

    /**
     * Fetches the raw output once per selector, then splits it on every call into a map with
     * Record_Type and Record_ID, or an empty map when fewer than two tokens are present.
     */
    private Map<String, String> getCQPvarForActivity(String activitySelector, SrvcFeedback feedback) throws WvcmException {
        String pvar = ucmActivityPvar.get(null, activitySelector);

        if (pvar == null) {
            // Output such as "defect|ABC00000012" becomes Record_Type=defect and
            // Record_ID=ABC00000012.
            pvar = ctProvider.execute(feedback, "describe", "-fmt", "%[crm_record_type]p|%[crm_record_id]p", activitySelector);
            // The raw output is cached even when it yields no tokens, so an activity without a
            // record is not described again.
            ucmActivityPvar.put(null, activitySelector, pvar);
        }

        StringTokenizer t = new StringTokenizer(pvar, "|");
        Map<String, String> pvarMap = new HashMap<String,String>(); 
        
        // StringTokenizer skips empty tokens, so "|" or "defect|" gives an empty map; tokens after
        // the second are ignored.
        if (t.countTokens() >= 2) {
            String recordType = t.nextToken();
            String recordID = t.nextToken();
            pvarMap.put("Record_Type", recordType);
            pvarMap.put("Record_ID", recordID);
        }
        return pvarMap;
    }

    /**
     * Keyed by record type and record ID together, so the same ID under two record types gets two
     * entries.
     */
    private Cache recordDbids = new Cache();

    private String getRecordDbid (Map<String,String> cqArgs, String recordType, String recordID, SrvcFeedback feedback) throws WvcmException {

        String dbid = recordDbids.get(recordType, recordID);

        if (dbid == null) {
            String login = cqArgs.get("-username");
            String password = cqArgs.get("-password");
            String dbset = cqArgs.get("-dbset");
            String userdb = cqArgs.get("-userdb");
            
            String script = getDbidScriptAbsolutePath();
            
            List<String> ratlPerlArgs = new ArrayList<String>();
            ratlPerlArgs.add(script);
            ratlPerlArgs.add("-username");
            ratlPerlArgs.add(login);
            ratlPerlArgs.add("-password");
            ratlPerlArgs.add(password);
            ratlPerlArgs.add("-userdb");
            ratlPerlArgs.add(userdb);
            ratlPerlArgs.add("-dbset");
            ratlPerlArgs.add(dbset);
            ratlPerlArgs.add("-type");
            ratlPerlArgs.add(recordType);
            ratlPerlArgs.add("-id");
            ratlPerlArgs.add(recordID);

            // The output of GetUCMActivityDBID.pl is taken as the dbid and cached under
            // (recordType, recordID).
            dbid = ctProvider.executeRatlPerl(getPasswordFolderPath(),feedback, ratlPerlArgs);
            recordDbids.put(recordType, recordID, dbid);
        }
        return dbid;
    }
    
    /**
     * Get the content of the comment for the activity's record.
     * @param activitySelector The activity's selector
     * @param feedback SrvcFeedback
     * @return A string value. Throws WvcmException in case of any errors.
     */
    public String getCQActivityComment (String activitySelector, SrvcFeedback feedback) throws WvcmException {
        // Unlike getQueryStringForCQResource, there is no empty-map check here, so recordType and
        // recordId may be null when they are put into the argument list.
        Map<String,String> pvarMap = getCQPvarForActivity(activitySelector, feedback);
        String recordType = pvarMap.get("Record_Type");
        String recordId = pvarMap.get("Record_ID");

        Map<String,String> cqArgs = getCQLoginInfo(feedback);
        String login = cqArgs.get("-username");
        String password = cqArgs.get("-password");
        String dbset = cqArgs.get("-dbset");
        String userdb = cqArgs.get("-userdb");
        
        String script = getReadCommentScriptAbsolutePath();
        
        List<String> ratlPerlArgs = new ArrayList<String>();
        ratlPerlArgs.add(script);
        ratlPerlArgs.add("-username");
        ratlPerlArgs.add(login);
        ratlPerlArgs.add("-password");
        ratlPerlArgs.add(password);
        ratlPerlArgs.add("-userdb");
        ratlPerlArgs.add(userdb);
        ratlPerlArgs.add("-dbset");
        ratlPerlArgs.add(dbset);
        ratlPerlArgs.add("-type");
        ratlPerlArgs.add(recordType);
        ratlPerlArgs.add("-id");
        ratlPerlArgs.add(recordId);

        // Not cached: each call runs GetRecordComment.pl and returns its output as the comment.
        String comment = ctProvider.executeRatlPerl(getPasswordFolderPath(),feedback, ratlPerlArgs);
        return comment;
    }
    
    /**
     * Set the content of the comment for the activity's record.
     * @param activitySelector The activity's selector
     * @param comment The new comment
     * @param feedback SrvcFeedback
     * @throws WvcmException in case of any errors.
     */
    public void setCQActivityComment (String activitySelector, String comment, SrvcFeedback feedback) throws WvcmException {
        // Uses the same arguments as getCQActivityComment plus -comment; the script's output is
        // discarded.
        Map<String,String> pvarMap = getCQPvarForActivity(activitySelector, feedback);
        String recordType = pvarMap.get("Record_Type");
        String recordId = pvarMap.get("Record_ID");

        Map<String,String> cqArgs = getCQLoginInfo(feedback);
        String login = cqArgs.get("-username");
        String password = cqArgs.get("-password");
        String dbset = cqArgs.get("-dbset");
        String userdb = cqArgs.get("-userdb");
        
        String script = getWriteCommentScriptAbsolutePath();
        
        List<String> ratlPerlArgs = new ArrayList<String>();
        ratlPerlArgs.add(script);
        ratlPerlArgs.add("-username");
        ratlPerlArgs.add(login);
        ratlPerlArgs.add("-password");
        ratlPerlArgs.add(password);
        ratlPerlArgs.add("-userdb");
        ratlPerlArgs.add(userdb);
        ratlPerlArgs.add("-dbset");
        ratlPerlArgs.add(dbset);
        ratlPerlArgs.add("-type");
        ratlPerlArgs.add(recordType);
        ratlPerlArgs.add("-id");
        ratlPerlArgs.add(recordId);
        ratlPerlArgs.add("-comment");
        ratlPerlArgs.add(comment);

        ctProvider.executeRatlPerl(getPasswordFolderPath(), feedback, ratlPerlArgs);
    }
    
    /**
     * Uses the vob's main branch name as the delimiter for InvisiblePathname, then walks down the
     * old path one component at a time. Each component that describe cannot show without "@@" is
     * linked under a unique visible name in its checked-out parent. Each temporary change is
     * pushed on a stack. After the walk the element is moved to newPathname, and the stack is
     * popped so changes are restored innermost first.
     */
    void fixInvisibleElementPaths (String viewTag, String oldVersPathname, String newPathname, String newParentPathname, SrvcFeedback feedback) throws WvcmException {
        String vobTag = getVobTagFromGpath(oldVersPathname, feedback);
        String delimiter = getMainBranchName(vobTag, feedback);
        InvisiblePathname invisiblePathname = new InvisiblePathname(oldVersPathname, delimiter);
        Stack<TempVisiblePath> stack = new Stack<TempVisiblePath>();
        while (invisiblePathname.hasDescendant()) {
            String oldBase = invisiblePathname.originalPathname();
            String parent = invisiblePathname.parentPathname();
            List<String> args = Arrays.asList("describe", "-fmt", "%En", oldBase);
            CommandResult r = ctProvider.executeGetResult(feedback, args);
            // A component counts as visible only when describe exits with status 0 and its %En
            // output has no "@@".
            boolean visible = r.getStat() == 0 && !r.getStdOut().contains("@@");
            if (!visible || invisiblePathname.isLast()) {
                // Check out the parent so the element can be linked under a visible name
                boolean isCheckedOut = isCheckedout(parent, feedback);
                if (!isCheckedOut)
                    checkout(parent, feedback);
                if (!visible) {
                    invisiblePathname.assignUniqueLeafName();
                    String base = invisiblePathname.visiblePathname();
                    link(oldBase, base, feedback);
                }
                // Pushed when this call checked out the parent, or when the component is not the
                // last; a last component whose parent was already checked out leaves nothing to
                // restore.
                if (!isCheckedOut || !invisiblePathname.isLast())
                    stack.push(new TempVisiblePath(viewTag, parent, invisiblePathname.leafName(), isCheckedOut || parent.equals(newParentPathname)));
            }
            // Advances to the next component, so parentPathname() returns the visible path built
            // so far.
            invisiblePathname.makeChildVisible();
        }
        // The source of the move is the visible path produced by the walk, not oldVersPathname.
        moveName(invisiblePathname.parentPathname(), newPathname, feedback);
        // Stack order restores the deepest temporary path first, before its parent directories are
        // restored.
        while (!stack.isEmpty()) {
            TempVisiblePath path = stack.pop();
            path.restore(delimiter, feedback);
        }
    }

    private void removeBranch(String branchName, SrvcFeedback feedback) throws WvcmException {
        // -nc records no comment and -force skips the confirmation prompt, so the branch is
        // removed without interaction.
        ctProvider.execute(feedback, "rmbranch", "-nc", "-force", branchName);
    }
}
