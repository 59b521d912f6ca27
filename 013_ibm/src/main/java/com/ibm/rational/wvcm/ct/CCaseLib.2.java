package com.ibm.rational.wvcm.ct;

import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.wvcm.WvcmException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;

public class CCaseLib {

	/** complete set of args for ClearTool Adaptor */
	protected Map<String, String> ctInitArgs;

	/**
	 * CommandProvider for ClearCase commands.
	 */
	protected final CommandProvider ctProvider;
	
	//whether caching is enabled
	private boolean cachingEnabled;

	// initial MVFS root, e.g. "M:" or "/view"
	private static String mvfsRoot;

	/**
	 * Optional path to view where the commands in the current connection will be
	 * executed. May be null if none specified in CTInitArgs.
	 */
	private static String defaultViewDir;

	/** 
	 * A pattern that matches the standard cleartool message for missing files.
	 * Messages should be sub-groups within the pattern.
	 */
	private static String NOT_FOUND_PATTERN = "Uninitialized IGNORE_NOT_FOUND pattern";

	// Initialized within the constructor
	/**
	 * The cleartool message text reported for an object that does not exist.
	 */
	@SuppressWarnings("hiding")
	protected static String NOT_FOUND = "Uninitialized IGNORE_NOT_FOUND pattern";

	/**
	 * The suffix before an element name for accessing ClearCase view and VOB
	 * features.
	 */
	public final static String ATSIGN = String.valueOf('@');

	/** Default MVFS root for the current platform */
	private static final String DEFAULT_MVFSROOT = CommandProvider.IS_WINDOWS ? "M:" : "/view";

	/**
	 * This is a distinct String instance, so compare it with equals, not ==.
	 */
	public final static String EMPTY_STRING = new String();

	public final static String OPEN_PAREN = String.valueOf('(');

	public final static String CLOSE_PAREN = String.valueOf(')');
	
	Log log = null;

	/**
	 * Returns the value of the ClearTool adaptor init parm used for line endings
	 * in the version-extended filesystem to a ClearTool text mode argument
	 * -text_mode keyword.
	 */
	public final String getTextMode() {
		// Both init args must hold LineSeparator constant names. A missing key passes null to
		// valueOf, which throws. PLATFORM is resolved only on the workspace side, so
		// LINE_DELIMITER=PLATFORM only matches when the workspace is also PLATFORM, and otherwise
		// falls into the exception below.
		InteropUtilities.LineSeparator ls = InteropUtilities.LineSeparator.valueOf(
				ctInitArgs.get("com.ibm.team.connector.scm.LINE_DELIMITER"));
		InteropUtilities.LineSeparator wls = InteropUtilities.LineSeparator.valueOf(
				getActualWorkspaceLineSeparator());
		String ret;
		// For example, LF in the view and CRLF in the workspace gives insert_cr.
		if (ls.equals(InteropUtilities.LineSeparator.LF) && wls.equals(InteropUtilities.LineSeparator.CRLF))
			ret = "insert_cr";
		else if (ls.equals(InteropUtilities.LineSeparator.CRLF) && wls.equals(InteropUtilities.LineSeparator.LF))
			ret = "strip_cr";
		else if (ls.equals(wls))
			ret = "transparent";
		else
			throw new RuntimeException(
					"Unexpected LINE_SEPARATOR and " +
					"WINDOWS_LINE_SEPARATOR values");
		return ret;
	}
	
	/**
	 * returns the value of the ClearTool adaptor init parm used for line endings
	 * in the workspace
	 */
	public String getWorkspaceLineSeparator() {
		InteropUtilities.LineSeparator ls = InteropUtilities.LineSeparator.valueOf(
				ctInitArgs.get("com.ibm.team.connector.scm.LINE_DELIMITER_WORKSPACE"));
		return ls.name();
	}

	/**
	 * returns the value for the text lines separator as defined in the ClearTool adapter workspace
	 * state. If the current value was set to be platform, A value depending on
	 * the platform is returned.
	 */
	public String getActualWorkspaceLineSeparator() {
		InteropUtilities.LineSeparator ls = InteropUtilities.LineSeparator.valueOf(
				ctInitArgs.get("com.ibm.team.connector.scm.LINE_DELIMITER_WORKSPACE"));
		if (InteropUtilities.LineSeparator.PLATFORM.equals(ls)) {
			return (CommandProvider.IS_WINDOWS 
					? InteropUtilities.LineSeparator.CRLF.name() 
							: InteropUtilities.LineSeparator.LF.name());
		} 
		return ls.name();
	}


	/**
	 * Returns the workspace line separator text.
	 * 
	 * @throws RuntimeException if the workspace line separator is none of LF or CRLF.
	 */
	public String getWorkspaceLineDelimiterText() {
		// getActualWorkspaceLineSeparator never returns PLATFORM, so the default case is reached
		// only for any other constant.
		switch (InteropUtilities.LineSeparator.valueOf(getActualWorkspaceLineSeparator())) {
			case LF: return "\n";
			case CRLF: return "\r\n";
			default:
				throw new RuntimeException("Unexpected LineSeparator value");
		}
	}

	static final String getDefaultViewDir() {
		return defaultViewDir;
	}

	/**
	 * This is static and changes the default view for all instances. It depends on mvfsRoot being
	 * set already.
	 */
	public static void setDefaultViewTag(String viewTag) {
		defaultViewDir = getPathIntoView(viewTag);
	}

	/**
	 * The logger is created lazily on the first debug message.
	 */
	void logDebug(String msg) {
		if( log == null ) {
			log = LogFactory.getLog(CCaseLib.class.getName());
		}
		log.debug(msg);

	}
	
	/**
	 * Messages that must always be visible go to standard output rather than the log.
	 */
	void logInfo(String msg) {
		System.out.println(msg);
	}
	
	void logIgnoredExceptionAsNotAlwaysVisible(String methodName, 
			String operation, Exception e) {
		logDebug("Ignored Exception: method: " + methodName + 
				" in an attempt to " + operation + " is ignoring exception: " + 
				e.getMessage());
	}
	
	void logIgnoredExceptionAsNotAlwaysVisible(String methodName, String operation, 
			Exception e, String extraDescription) {
		logDebug(
				"Ignored Exception: method: " + methodName +
				" in an attempt to " + operation + " is ignoring exception: " + 
				e.getMessage() + " with additional description: " + 
				extraDescription );
	}
	
	/**
	 * logMessage is an NLS template in which {0} is the method name and {1} is the exception
	 * message.
	 */
	void logIgnoredExceptionAsAlwaysVisible(String methodName, 
			String logMessage, Exception e) {
		String[] bindings = new String[]{methodName, e.getMessage()};
		logInfo(NLS.bind(logMessage, bindings));
	}
	
	void logIgnoredExceptionAsAlwaysVisible(String methodName, 
			String logMessage, Exception e, String extraDescription) {
		// {2} in the template receives extraDescription.
		String[] bindings = new String[]{methodName, e.getMessage(), 
				extraDescription};
		logInfo(NLS.bind(logMessage, bindings));
	}

	/**
	 * Instantiates a CCaseLib using the provided CommandProvider to execute
	 * ClearCase commands.
	 */
	public CCaseLib(CommandProvider provider, Map<String, String> initArgs, 
			boolean enableCaching) {
		ctProvider = provider;
		// A non-null map is kept by reference, so later changes made by the caller show through
		// here.
		ctInitArgs = (initArgs == null ? new HashMap<String, String>() : initArgs);
		cachingEnabled = enableCaching;

		SrvcFeedback feedback = new CTProvider.CTFeedback(null);

		// Get the mvfsroot value if null

		if (mvfsRoot == null) {
			try {
				// request the MVFS root from a cleartool adapter without a VWS
				mvfsRoot = ctProvider.execute(feedback, new String[] { "pwv", "-mvfsroot" });
			} catch (WvcmException e) {
				mvfsRoot = DEFAULT_MVFSROOT;
				// log the exception as always visible
				logIgnoredExceptionAsAlwaysVisible("CCaseLib.CCaseLib", 
						Messages.CCaseLib_IGNORED_EXCEPTION_GET_MVFS_ROOT, e);
			}
		}

		// Enable setting of the connection's default view via
		// com.ibm.team.connector.scm.VIEW_TAG.
		// It's cleaner to keep the initArgs Map untouched.

		String defaultViewTag = CTInitArgUtils.getViewTag(ctInitArgs);
		// defaultViewDir is static, so each new instance replaces the view directory for every
		// instance. This must run after mvfsRoot is set, because getPathIntoView formats mvfsRoot
		// as it stands.
		defaultViewDir = (defaultViewTag == null) ? null : getPathIntoView(defaultViewTag);

		_elementTypeToMimeContentType.put(null, "binary_delta_file", "application/unknown");
		_elementTypeToMimeContentType.put(null, "compressed_file", "application/unknown");
		_elementTypeToMimeContentType.put(null, "compressed_text_file", "text/plain");
		_elementTypeToMimeContentType.put(null, "directory", "text/directory");
		_elementTypeToMimeContentType.put(null, "file", "application/unknown");
		_elementTypeToMimeContentType.put(null, "file_system_object", "application/unknown");
		_elementTypeToMimeContentType.put(null, "html", "application/html");
		_elementTypeToMimeContentType.put(null, "ms_word", "application/msword");
		_elementTypeToMimeContentType.put(null, "process_def_object", "application/unknown");
		_elementTypeToMimeContentType.put(null, "rose", "application/unknown");
		_elementTypeToMimeContentType.put(null, "rosert", "application/unknown");
		_elementTypeToMimeContentType.put(null, "text_file", "text/plain");
		_elementTypeToMimeContentType.put(null, "xde", "application/unknown");
		_elementTypeToMimeContentType.put(null, "xml", "application/xml");
		_elementTypeToMimeContentType.put(null, "utf16be_file", "text/plain");
		_elementTypeToMimeContentType.put(null, "utf16le_file", "text/plain");
		_elementTypeToMimeContentType.put(null, "utf32be_file", "text/plain");
		_elementTypeToMimeContentType.put(null, "utf32le_file", "text/plain");
		_elementTypeToMimeContentType.put(null, "utf8_file", "text/plain");
		// The empty element type is the fallback entry.
		_elementTypeToMimeContentType.put(null, new String(), "application/unknown");

		//******** build the element type to character set map

		_elementTypeToCharacterSet.put(null, "binary_delta_file", EMPTY_STRING);
		_elementTypeToCharacterSet.put(null, "compressed_file", EMPTY_STRING);
		_elementTypeToCharacterSet.put(null, "compressed_text_file", EMPTY_STRING);
		_elementTypeToCharacterSet.put(null, "directory", EMPTY_STRING);
		_elementTypeToCharacterSet.put(null, "file", EMPTY_STRING);
		_elementTypeToCharacterSet.put(null, "file_system_object", EMPTY_STRING);
		_elementTypeToCharacterSet.put(null, "html", EMPTY_STRING);
		_elementTypeToCharacterSet.put(null, "ms_word", EMPTY_STRING);
		_elementTypeToCharacterSet.put(null, "process_def_object", EMPTY_STRING);
		_elementTypeToCharacterSet.put(null, "rose", EMPTY_STRING);
		_elementTypeToCharacterSet.put(null, "rosert", EMPTY_STRING);
		_elementTypeToCharacterSet.put(null, "text_file", EMPTY_STRING);
		_elementTypeToCharacterSet.put(null, "xde", EMPTY_STRING);
		_elementTypeToCharacterSet.put(null, "xml", EMPTY_STRING);
		_elementTypeToCharacterSet.put(null, "utf16be_file", "UTF-16BE");
		_elementTypeToCharacterSet.put(null, "utf16le_file", "UTF-16LE");
		_elementTypeToCharacterSet.put(null, "utf32be_file", "UTF-32BE");
		_elementTypeToCharacterSet.put(null, "utf32le_file", "UTF-32LE");
		_elementTypeToCharacterSet.put(null, "utf8_file", "UTF-8");
		_elementTypeToCharacterSet.put(null, EMPTY_STRING, EMPTY_STRING);

		// NOT_FOUND_PATTERN is static, so only the first constructor to find it at its sentinel
		// runs the probe below, and later instances reuse its result. If the probe throws or its
		// output does not match, the sentinel stays in place and getNotFoundPattern keeps failing.
		if (!NOT_FOUND_PATTERN.equals("Uninitialized IGNORE_NOT_FOUND pattern"))
			return;

		// This describes a name that cannot exist, so cleartool reports its own "not found"
		// wording in whatever language it is running in. For "cleartool: Error: Unable to access
		// "THIS_THING_DOES_NOT_EXIST": No such file or directory." group 1 is "No such file or
		// directory".
		try {
			CommandResult result = ctProvider.executeGetResult(
					feedback, new String[] { "describe", "-short", "THIS_THING_DOES_NOT_EXIST" });
			String error = result.getStdErr();
			// e.g. cleartool: Error: Unable to access "THIS_THING_DOES_NOT_EXIST": No such file or directory.
			// Capture the message text after the quoted name, without a trailing period.
			Pattern pattern = Pattern.compile("^cleartool: Error: Unable to .+? \".+?\" ?[:-] (.+?)\\.?$");
			Matcher m = pattern.matcher(error);
			if (m.find()) {
				NOT_FOUND = m.group(1);
				NOT_FOUND_PATTERN = "^cleartool: Error: Unable to .+? \".+?\" ?[:-] " + NOT_FOUND + "\\.?$";
			}

		} catch (WvcmException e) {
			// log the exception as always visible
			logIgnoredExceptionAsAlwaysVisible("CCaseLib.CCaseLib", 
					Messages.CCaseLib_IGNORED_EXCEPTION_MATCH_NOT_FOUND_MSG, 
					e);
		}
	}

	/**
	 * The exception message is the sentinel text itself.
	 */
	final static String getNotFoundPattern() throws WvcmException {
		if (NOT_FOUND_PATTERN.equals("Uninitialized IGNORE_NOT_FOUND pattern"))
			throw new WvcmException(NOT_FOUND_PATTERN, WvcmException.ReasonCode.FORBIDDEN);
		return NOT_FOUND_PATTERN;
	}

	/**
	 * This throws until the first constructor has run.
	 */
	public final static String getMvfsRoot() {
		if (mvfsRoot == null)
			throw new IllegalStateException("CCaseLib has not been initialized");

		return mvfsRoot;
	}
	
	/**
	 * Returns the path (including MVFS root) to the specified View Tag.
	 */
	public final static String getPathIntoView(String viewTag) {
		// With "M:" and tag "myview" this gives "M:\myview" on Windows and "/view/myview"
		// elsewhere. Before any constructor has run, mvfsRoot is null and the prefix becomes the
		// text "null".
		return String.format("%s%s%s", mvfsRoot, File.separator, viewTag);
	}
	
	/**
	 * compares a pair of view-pathnames, presumably normalized via getPathIntoView
	 */
	public static boolean compareViewPrefix(String viewPrefix1, String viewPrefix2) {
		// On Windows, view paths are compared case-insensitively, with both separators mapped to
		// one form. Elsewhere the comparison is exact. A null argument throws.
		if (CommandProvider.IS_WINDOWS) {
			viewPrefix1 = viewPrefix1.toLowerCase().replace(
					File.separator,CTLocation.PATHNAME_SEPARATOR_STRING);
			viewPrefix2 = viewPrefix2.toLowerCase().replace(
					File.separator, CTLocation.PATHNAME_SEPARATOR_STRING);
		}
		return viewPrefix1.equals(viewPrefix2);
	}
	
	/** checkin the given files (via batched cleartool checkin command).<br>
	 * Unless identicalOK is set, files whose content is identical to their
	 * predecessor are unchecked out instead.
	 */
	public void checkin(boolean identicalOK, String ciComment,
			List<String> checkouts, SrvcFeedback feedback)
					throws WvcmException {
		List<String> cleartoolArgs = new ArrayList<String>(7);

		cleartoolArgs.add("checkin");
		cleartoolArgs.add("-nwarn");

		if (identicalOK) 
			cleartoolArgs.add("-identical");

		addCommentArg(cleartoolArgs, ciComment);

		List<CommandResult> checkoutResults = executeBatched(feedback, null, cleartoolArgs, checkouts);

		for (CommandResult checkoutResult: checkoutResults) {
			if ((checkoutResult.getStat() != 0)
					&& (checkoutResult.getStdErrList() != null)) {
				// With identicalOK, -identical makes cleartool create the version anyway, so
				// nothing needs to be unchecked out.
				if ( (! identicalOK) )
				{
					// getPathsToUnco rewrites this result's stderr, so the identical-data lines
					// are already gone before the filtering below.
					List<String> pathsToUnco = getPathsToUnco(checkouts.size(), checkoutResult);
					if (pathsToUnco.size() > 0)
					{
						System.out.printf("** Duplicate content write to ClearCase\n");
						uncheckoutSilently(pathsToUnco, feedback);
					}
				}

				// Errors about elements that are not checked out to the view are
				// reported as warnings and removed from the error output.

				List<String> newStdErr = new ArrayList<String>(
						checkoutResult.getStdErrList().size());
				for (String line: checkoutResult.getStdErrList())
				{
					if(line.contains("Error: No branch of element is checked out to view") ||
							line.contains("Error: Unable to find checked out version for"))
					{
						feedback.notifyWarning(NLS.bind(Messages.CCaseLib_WARNING_IGNORE_CLEARTOOL_ERROR,line));
					}
					else {
						newStdErr.add(line);
					}
				}
				checkoutResult.updateResults(
						checkoutResult.getStat(),
						newStdErr,
						checkoutResult.getStdOutList(),
						checkoutResult.getDurationMillis());

				// If a nonzero status left no stderr lines after filtering, the checkin is treated
				// as successful.
				if (! checkoutResult.getStdErrList().isEmpty())
					checkoutResult.assertSuccess(IGNORE_NotFound_NoViewInfo);

			}
		}
	}

	private void addCommentArg(List<String> cleartoolArgs, String ciComment) {
		String comment = ciComment;
		String defaultCIComment = CTInitArgUtils.getCheckinComment(
				ctInitArgs);
		if ( defaultCIComment != null 
				&& defaultCIComment.length() > 0 ) {
			if ( comment == null ) {
				comment = defaultCIComment;
			} else {
				// The configured default comes first and the caller's comment follows on a new
				// line, e.g. "Default" and "fix" become "Default\nfix". An empty but non-null
				// comment still passes -comment rather than -nc.
				comment = defaultCIComment + '\n' + comment;
			}
		}

		if (comment == null) 
			cleartoolArgs.add("-nc");
		else {
			cleartoolArgs.add("-comment");
			cleartoolArgs.add(comment);
		}
	}

	/**
	 * Check the STDERR stream of the executed 'cleartool checkin ...', and 
	 * returns the list of paths to UNCO. Moreover, the stderr is stripped out
	 * from the feedback information related to identical checkin.
	 * In those specific cases (e.g the checked in content is the same as
	 * the base one), cleartool reports that it won't create a version with data
	 * identical to the predecessor, and names the element that was not checked
	 * in on the next error line; that path is returned so it can be unco'd.
	 * 
	 * @return the list of sandbox relative paths that requires being unco from the view
	 * @throws WvcmException 
	 */
	public static List<String> getPathsToUnco(
			int size,
			CommandResult checkoutResult) throws WvcmException {
		ArrayList<String> pathsToUnco= new ArrayList<String>(size);

		List<String> stdErr = checkoutResult.getStdErrList();
		List<String> newStdErr = new ArrayList<String>(stdErr.size());
		// This is a two-line state machine. An identical-data error is dropped, and the next error
		// line is dropped too, whether or not it names a file. Other error lines are kept, trigger
		// lines are kept, and every other line is discarded.
		boolean getNotCheckedInName = false;// after an identical-data error,
		// the filename will be specified on the next line, so in order to streamline this
		// parsing, we will pick that file name, if next line is an error.

		for (String line : stdErr) {
			// String.matches needs the whole line to match, so only lines that begin with
			// "cleartool: Error: " count as errors.
			if (line.matches("cleartool: Error: .*")) {
				if (getNotCheckedInName) {
					Matcher notCheckedIn = NOT_CHECKED_IN_PATTERN.matcher(line);
					if (notCheckedIn.find()) {
						// For "cleartool: Error: Unable to check in "a.txt"." this yields a.txt.
						// Any text after the matched period is kept.
						String uncheckout = notCheckedIn.replaceAll("$1");
						pathsToUnco.add(uncheckout);
					}
					getNotCheckedInName = false;
				} else {
					Matcher m = CHECKIN_IDENTICAL_ERR_PATTERN.matcher(line);
					getNotCheckedInName = m.find();
					if (getNotCheckedInName)
						continue;// do not add the following error message.
					newStdErr.add(line);
				}
			}  // keep trigger and firing lines
			else if (line.matches("^.*\\(cleartool\\): Firing.*") || line.matches("cleartool: Warning: Trigger.*"))
				newStdErr.add(line);

		}
		checkoutResult.updateResults(
				checkoutResult.getStat(),
				newStdErr,
				checkoutResult.getStdOutList(),
				checkoutResult.getDurationMillis());
		return pathsToUnco;
	}

	private void uncheckoutSilently(List<String> checkouts, SrvcFeedback feedback) throws WvcmException {
		List<String> cleartoolArgs = new ArrayList<String>(Arrays.asList(
				"uncheckout", "-rm"));
		executeBatched(feedback, cleartoolArgs, checkouts);
	}


		private Cache _elementTypeToMimeContentType = new Cache();
		private Cache _elementTypeToCharacterSet = new Cache();

	private static final Pattern NOT_CHECKED_IN_PATTERN = Pattern
			.compile("^.*?Error: Unable to check in \"(.*?)\"\\.");
	
	private static final Pattern CHECKIN_IDENTICAL_ERR_PATTERN = Pattern
			.compile("^.*?By default, won't create version with data identical to predecessor.$");

	/** captures the third whitespace-separated token of a listing line. */
	private static final Pattern LS_VOBVIEW_PATTERN = Pattern
			.compile("^.? +.+? +([^ ]+)");

	/**
	 * maps a VOB tag to its main branch name
	 */
	private Cache mainBranchNameByVobTag = new Cache();

	/** an optimization */
	String cachedVobTagValue = null;
	IPath cachedVobTagPath = null;

	private Cache extendedNameByUSel = new Cache();

	private Cache parentByStreamSel = new Cache();

	private static final Pattern CANT_CONTACT_ALBD_PATTERN = Pattern
			.compile("^cleartool: Error: Unable to contact albd_server on host '(.*?)'");

	/**
	 * maps basecc uri-string (which can be rebased) to its host,viewname
	 * (which cannot be rebased)
	 */
	private Cache baseCCViewInfo = new Cache();

	private static final Pattern SUPERTYPE_PATTERN = Pattern
			.compile("^  supertype: (.+)");

	private Cache queryStringForActivity = new Cache();

	private Cache ucmActivityPvar = new Cache();

	private Cache recordDbids = new Cache();

	private Map<String, Boolean> cachedIsVOBUCM = new HashMap<String, Boolean>();

	private static final Pattern CRDE_PATTERN = Pattern.compile("^crde=(\\d+) *$");

	private Cache intstreamByStream = new Cache();

	/**
	 * maps the projectUri (or any int-stream selector) to its matching
	 * integration stream
	 */
	private Cache intstreamByProject = new Cache();

	/**
	 * stores the views that are 'Base ClearCase Views'
	 */
	private Set<String> isBaseCCView = Collections.synchronizedSet( new HashSet<String>() );

	/**
	 * stores the views that are 'UCM Views'
	 */
	private Set<String> isUCMView = Collections.synchronizedSet( new HashSet<String>() );

	/**
	 * This map is static and shared by every instance.
	 */
	private static Map<String, List<String>> checkoutVobs
	= new Hashtable<String, List<String>>();

	private static final Pattern MODE_PATTERN = Pattern
			.compile("^ino: (\\d+); type: (\\d+); mode: (\\d+)$");

	/**
	 * These are the octal mode digits with the execute bit set (all odd), plus the symbolic 'x'.
	 */
	private static List<Character> executableValues = 
			Arrays.asList(new Character[] {'1','3','5','7','x'});

	private static final Pattern LOGFILE_PATTERN = Pattern.compile("^\\s*Kernel logfile:\\s+\"(.+)\"$");


	// first pattern helps ignore ota/extended names as params to cmd
	private final static String EITHER_SLASH = ".*[/\\\\]";

	private final static String EOS_OR_EITHER_SLASH = "($|" + EITHER_SLASH
			+ ".+)";

	private final static String OPTIONAL_ATAT = "(" + ATSIGN + ATSIGN + ")?";

	// matches paths in or at the special lost+found directory
	private final static String lAndFPattern = EITHER_SLASH + "lost\\+found"
			+ OPTIONAL_ATAT + EOS_OR_EITHER_SLASH;
	
	
	private static final Pattern MTYPE_STREAM_PATTERN = Pattern.compile("^mtype=(\\S+)");
	
	private static final String CHILD_ACTIVITIES_HEADER = "child activities:";
	
	private static final String TIMELINES_HEADER = "timelines:";
	
	private static final Pattern DBID_PATTERN = Pattern.compile("(\\d+) ");

	//The mtype of a stream.
	private static final String FLEVEL7_MTYPE = "stream";
	
	private static final Pattern FOUNDATION_BL_PATTERN = Pattern.compile("<-\\s+\"(\\S+)\"");
	
	//Remember the initial foundation baseline of the passed in stream to avoid querying the server multiple times.
	protected Map<String,Map<String, String>> streamInitialFoundationMap = new HashMap<String,Map<String, String>>();
	
	private HashMap<String, List<String>> allBaselinesForStreamByComponent=
			new HashMap<String, List<String>>();

	private HashMap<String, List<String>> allObjectsWithAttribute = 
			new HashMap<String, List<String>>();

	protected HashMap<String, Map<String, String>> streamFoundationMap =
			new HashMap<String, Map<String, String>>();

	private HashMap<String, List<String>> baselineMemberMap =
			new HashMap<String, List<String>>();

	/**
	 * This matches two newlines with only spaces, tabs or further newlines between them.
	 */
	static final Pattern CONSECUTIVE_LINE_BREAKS = Pattern.compile("\n[\t\n ]*\n");

	/**
	 * Fields are separated by '|'. This part ends with "!#$" and VERSION_HISTORY_FMT_LAST_PART
	 * starts with "$#!", so whatever is placed between them is bracketed by these markers. "\\n"
	 * is a literal backslash-n for cleartool to expand.
	 */
	public static final String VERSION_HISTORY_FMT_FIRST_PART = "%m|%[universal_selector]p|%Vn|%PVn|%Nd|%[group]p"
			+ CommonUtils.FWDSLASH + "%u" + '|' + "%[hlink:"
			+ "Merge" + "]p" + '|' + "!#$";

	// Constant indicates the fifth date portion of the version history
	// This value is attached separately in case a single quote is passed in on
	// file names
	public static final String VERSION_HISTORY_FMT_LAST_PART = "$#!\\n";

	public static final String DIGITS_PATTERN = "\\d+";

	public static final String START_GROUPING_PATTERN = OPEN_PAREN;

	public static final String END_GROUPING_PATTERN = CLOSE_PAREN;

	public static final String EITHER_WAY_ARROW_PATTERN = " (?:(?:<-)|(?:->)) ";

	public static final String ANYTHING_BUT_DOUBLE_QUOTE_PATTERN = "[^\"]+?";

	public static final String OPTIONAL_WHITE_SPACE = "\\s*";

	/**
	 * For "Merge@17@/vobs/p" <- "/vobs/p/a.c@@/main/3", group 1 is " <- " including its
	 * surrounding spaces, and group 2 is "/vobs/p/a.c@@/main/3".
	 */
	public static final Pattern MERGE_PATTERN = Pattern
			.compile("\"Merge" + ATSIGN + DIGITS_PATTERN + ATSIGN
					+ ANYTHING_BUT_DOUBLE_QUOTE_PATTERN + "\""
					+ START_GROUPING_PATTERN + EITHER_WAY_ARROW_PATTERN
					+ END_GROUPING_PATTERN + "\""
					+ START_GROUPING_PATTERN
					+ ANYTHING_BUT_DOUBLE_QUOTE_PATTERN + END_GROUPING_PATTERN
					+ "\"" + OPTIONAL_WHITE_SPACE);

	public static final String MERGE_INTO_ARROW = "<-";

}
