/*
 * Runs cleartool commands through the shared ctProvider and turns their output into lists, strings
 * and token arrays for callers working with checkouts, streams, project vobs, UCM objects, locks,
 * deliveries and baseline diffs. Each method builds an argument list and runs it, checking the
 * result against ResultBehaviorFlags that name which failures may pass. Commands over many objects
 * go through executeBatched, which splits the objects over several runs by command length and then
 * checks and merges each run's output. describeForObjInfo keeps raw describe lines in the
 * describeOutputByName cache between calls, and getComment rebuilds marked comments that span
 * several output lines. Settings such as the maximum command length, expected login name and
 * comment sync come from ctInitArgs through CTInitArgUtils.
 */
package com.ibm.rational.wvcm.ct;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.wvcm.Workspace;
import javax.wvcm.WvcmException;
import org.eclipse.osgi.util.NLS;

public class CCaseLib {

    /**
     * Settings map read through CTInitArgUtils for the maximum command length, the expected login
     * name, the version comment sync switch and the change-set comment format option.
     */
    protected Map<String, String> ctInitArgs;

    protected final CommandProvider ctProvider;

    /**
     * new String() gives a distinct empty instance; it is used only as the fallback text in the
     * invalid comment format error.
     */
    public static final String EMPTY_STRING = new String();

    /**
     * No kinds are listed, so no failure kind is excused; diffBl checks its output with these
     * flags.
     */
    protected static final CommandResult.ResultBehaviorFlags IGNORE_Nothing =
            new CommandResult.ResultBehaviorFlags(new CommandResult.ResultBehaviorFlags.Kind[0]);

    /**
     * Excuses only the no-view-info kind; it is the default for lsvob, plain checkouts and batched
     * runs that get no flags from their caller.
     */
    protected static final CommandResult.ResultBehaviorFlags IGNORE_NoViewInfo =
            new CommandResult.ResultBehaviorFlags(new CommandResult.ResultBehaviorFlags.Kind[] {
                    CommandResult.ResultBehaviorFlags.Kind.IGNORE_NO_VIEW_INFO });

    // Matches "lsvob" output lines of UCM project vobs and captures the vob tag
    private static final Pattern LS_VOB_OUT_PATTERN = Pattern.compile("^[ \\*] (.*?) .*? .*? \\(.*ucmvob.*\\)");

    /**
     * With find() and a reluctant group, the match ends one character after "vob:", so
     * replaceFirst keeps the rest of the string: "vob:\pv" becomes "folder:RootFolder@\pv".
     */
    private static final Pattern VOB_SEL_PATTERN = Pattern.compile("vob:(.+?)");

    /**
     * Raw describe lines, keyed both by the pathname asked for and by the object's universal
     * selector; the first argument of get and put is always null here.
     */
    private Cache describeOutputByName = new Cache();

    /**
     * Returns the distinct checkouts of the given view below the given component roots.
     */
    public List<String> getCheckouts(List<String> componentRoots, String viewTag, SrvcFeedback feedback)
            throws WvcmException {
        // Starts empty so that an empty componentRoots list returns at once without running
        // cleartool.
        List<String> checkouts = new ArrayList<>();
        if (!componentRoots.isEmpty()) {
            // The command runs from a path inside the view, so -cview refers to that view.
            String pathIntoView = getPathIntoView(viewTag);
            List<String> cleartoolArgs = new ArrayList<>(Arrays.asList("lsco", "-cview", "-short", "-all"));
            checkouts = executeBatched(feedback, pathIntoView, IGNORE_NoViewInfo, cleartoolArgs, componentRoots);
            // With several lines, the list is rebuilt from a HashSet only when it really held
            // duplicates; ["a","b","a"] gives a set of 2 below 3, so a new list of a and b in hash
            // order replaces it, while a list with no duplicates keeps its order.
            if (checkouts.size() > 1) {
                // drop duplicates reported for overlapping roots
                Set<String> fixedCheckouts = new HashSet<>(checkouts.size());
                fixedCheckouts.addAll(checkouts);
                if (fixedCheckouts.size() < checkouts.size()) {
                    checkouts = new ArrayList<>(fixedCheckouts.size());
                    checkouts.addAll(fixedCheckouts);
                }
            }
        }
        return checkouts;
    }

    /**
     * Runs the cleartool command on all objects, splitting them over several
     * invocations so that no command line exceeds the configured maximum length.
     */
    private List<CommandResult> executeBatched(SrvcFeedback feedback, String cwd, List<String> cleartoolArgs,
            List<String> objNames) throws WvcmException {
        List<CommandResult> result = new ArrayList<>(objNames.size());
        List<String> args = new ArrayList<>(cleartoolArgs);
        int maxCmdLen = CTInitArgUtils.getMaxCmdLen(ctInitArgs);
        // Each argument counts its length plus one separator; "lsco","-cview","-short","-all"
        // gives 5+7+7+5 = 24.
        int cleartoolArgLen = 0;
        for (String cleartoolArg : cleartoolArgs) {
            cleartoolArgLen += cleartoolArg.length() + 1;
        }
        int cmdLen = cleartoolArgLen;
        for (String objName : objNames) {
            int newLen = cmdLen + objName.length() + 1;
            // A batch is flushed only when adding the object would pass the maximum and the batch
            // already holds an object, so a single over-long name still runs alone. With maximum
            // 30 and prefix 24, "abc" makes 28, then "de" would make 31, so [abc] runs and the
            // count restarts at 24+3 = 27.
            if (newLen > maxCmdLen && cmdLen != cleartoolArgLen) {
                result.add(ctProvider.executeGetResult(feedback, cwd, args));
                args.clear();
                args.addAll(cleartoolArgs);
                cmdLen = cleartoolArgLen + objName.length() + 1;
            } else {
                cmdLen = newLen;
            }
            args.add(objName);
        }
        // The last batch always runs, so an empty objNames list still runs the bare prefix once.
        result.add(ctProvider.executeGetResult(feedback, cwd, args));
        return result;
    }

    private List<String> executeBatched(SrvcFeedback feedback, String cwd, CommandResult.ResultBehaviorFlags flags,
            List<String> cleartoolArgs, List<String> objNames) throws WvcmException {
        List<CommandResult> commandResults = executeBatched(feedback, cwd, cleartoolArgs, objNames);
        List<String> result = new ArrayList<>(objNames.size());
        for (CommandResult r : commandResults) {
            // Reset to the caller's flags for each batch, so the Windows adjustment is decided
            // batch by batch.
            CommandResult.ResultBehaviorFlags successFlags = flags;
            if (CommandProvider.IS_WINDOWS) {
                // only object names containing a backslash may explain a "not found" on Windows
                boolean hasBackslash = hasBackSlash(r.getCommand()
                        .subList(cleartoolArgs.size() + 1, r.getCommand().size()));
                if (!hasBackslash) {
                    successFlags = successFlags.subtract(
                            CommandResult.ResultBehaviorFlags.Kind.NOT_FOUND_IMPLIES_BACKSLASH_IN_NAME_ON_WINDOWS);
                }
            }
            r.assertSuccess(successFlags);
            // Output lines are added in batch order, one run after another.
            result.addAll(r.getStdOutList());
        }
        return result;
    }

    /**
     * Returns true at the first path holding CommonUtils.BACKSLASH; an empty list gives false.
     */
    private boolean hasBackSlash(List<String> paths) {
        for (String path : paths) {
            if (path.indexOf(CommonUtils.BACKSLASH) >= 0) {
                return true;
            }
        }
        return false;
    }

    private List<String> executeBatched(SrvcFeedback feedback, List<String> cleartoolArgs, List<String> objNames)
            throws WvcmException {
        // No working directory, with IGNORE_NoViewInfo as the flags.
        return executeBatched(feedback, null, IGNORE_NoViewInfo, cleartoolArgs, objNames);
    }

    public String getCheckouts(String viewTag, String path, SrvcFeedback feedback) throws WvcmException {
        // Lists the checked-out view-private objects of the tagged view inside the vob at path and
        // returns the raw output as one string.
        return ctProvider.execute(feedback, new String[] { "lsprivate", "-co", "-short", "-tag", viewTag, "-invob", path });
    }

    public List<String> findStreams(String pVobTag, String filter, boolean all, SrvcFeedback feedback)
            throws WvcmException {
        List<String> cleartoolArgs = new ArrayList<>(Arrays.asList("lsstream", "-fmt", "%Xn\\n"));
        // A non-empty filter limits the listing to streams in filter@pVobTag, adding -recurse only
        // when all is set; without a filter every stream of the vob is listed and all has no
        // effect. Filter "proj", pVobTag "\pv" and all true gives lsstream -fmt ... -recurse -in
        // proj@\pv.
        if (filter != null && filter.length() != 0) {
            if (all) {
                cleartoolArgs.add("-recurse");
            }
            cleartoolArgs.add("-in");
            cleartoolArgs.add(filter + '@' + pVobTag);
        } else {
            cleartoolArgs.add("-invob");
            cleartoolArgs.add(pVobTag);
        }
        return ctProvider.executeGetValues(feedback, cleartoolArgs);
    }

    /**
     * Returns the selectors of the project vobs; only the first one unless all is set.
     */
    public List<String> getPvobSelectors(boolean all, SrvcFeedback feedback) throws WvcmException {
        CommandResult r = ctProvider.executeGetResult(feedback, new String[] { "lsvob" });
        r.assertSuccess(IGNORE_NoViewInfo);
        // Lines that do not match LS_VOB_OUT_PATTERN are skipped, so output with no UCM vob lines
        // returns an empty list; the NOT_FOUND error is thrown only for a nonzero status or empty
        // output.
        if (r.getStat() == 0 && r.getStdOutList() != null && r.getStdOutList().size() != 0) {
            List<String> pvobs = new ArrayList<>();
            for (int i = 0; i < r.getStdOutList().size(); i++) {
                Matcher m = LS_VOB_OUT_PATTERN.matcher(r.getStdOutList().get(i));
                // The pattern wants a space or '*' first, then captures the tag up to the next
                // space; each tag becomes a "vob" selector.
                if (m.find()) {
                    pvobs.add(ObjSelUtils.formatSelector("vob", m.group(1)));
                    if (!all) {
                        return pvobs;
                    }
                }
            }
            return pvobs;
        }
        throw new WvcmException(Messages.CCaseLib_NO_VOBS_FOUND, WvcmException.ReasonCode.NOT_FOUND);
    }

    /**
     * Returns the children (folders, projects or integration stream) or the
     * sources (default streams) of the given UCM object.
     */
    List<String> findUcmObjSels(String ucmObjSel, boolean children, SrvcFeedback feedback) throws WvcmException {
        Matcher m = VOB_SEL_PATTERN.matcher(ucmObjSel);
        // A vob selector is rewritten to the vob's RootFolder selector and handled by a recursive
        // call.
        if (m.find()) {
            // a vob selector stands for its root folder
            return findUcmObjSels(m.replaceFirst(String.format("folder:%s@$1", "RootFolder")), children, feedback);
        }
        String objKind = ObjSelUtils.getObjSelKind(ucmObjSel);
        // When the selector carries no kind prefix, cleartool is asked for the kind.
        if (objKind == null) {
            objKind = getUcmObjKind(ucmObjSel, feedback);
        }
        List<String> sourceCmd;
        List<String> childCmd;
        // Folders and projects have children only and streams have sources only; asking the other
        // way leaves cmd null, so an empty list is returned without running cleartool. Any other
        // kind fails with FORBIDDEN.
        if (objKind.equals("folder")) {
            sourceCmd = null;
            childCmd = Arrays.asList("lsfolder", "-fmt", "%[contains_folders]CXp",
                    "%[contains_projects]CXp", ucmObjSel);
        } else if (objKind.equals("project")) {
            sourceCmd = null;
            childCmd = Arrays.asList("lsproject", "-fmt", "%[istream]CXp", ucmObjSel);
        } else {
            if (!objKind.equals("stream")) {
                throw new WvcmException(NLS.bind(Messages.CCaseLib_FIND_UCM_OBJ_LOCATIONS_BAD_OBJECT_KIND_ERROR,
                        objKind), WvcmException.ReasonCode.FORBIDDEN);
            }
            sourceCmd = Arrays.asList("lsstream", "-fmt", "%[dstreams]CXp", ucmObjSel);
            childCmd = null;
        }
        List<String> cmd = children ? childCmd : sourceCmd;
        if (cmd == null) {
            return Collections.emptyList();
        }
        List<String> outList = ctProvider.executeGetValues(feedback, cmd);
        // Each output value may list several selectors, which splitStdOutList splits into single
        // entries.
        List<String> objSels = CommandResult.splitStdOutList(outList);
        return objSels;
    }

    /**
     * Delivers the stream to the view; a failed deliver is cancelled before the error is thrown.
     */
    public void deliverStream(String fromStream, String toView, Workspace.MergeFlag[] flags, SrvcFeedback feedback)
            throws WvcmException {
        CommandResult r = ctProvider.executeGetResult(feedback,
                new String[] { "deliver", "-complete", "-force", "-abort", "-stream", fromStream, "-to", toView });
        r.assertSuccess(IGNORE_NotFound_NoViewInfo);
        // A nonzero status cancels the pending deliver first and then reports cleartool's stderr.
        if (r.getStat() != 0) {
            ctProvider.execute(feedback, new String[] { "deliver", "-cancel", "-force", "-stream", fromStream });
            throw new WvcmException(NLS.bind(Messages.CCaseLib_DELIVER_FAILED_ERROR, r.getStdErr()),
                    WvcmException.ReasonCode.CANNOT_MERGE_CHECKOUT_NOT_ALLOWED);
        }
    }

    public void lock(String objSel, SrvcFeedback feedback) throws WvcmException {
        try {
            CommandResult r = ctProvider.executeGetResult(feedback, new String[] { "lock", objSel });
            r.assertSuccess(IGNORE_NotFound_NoViewInfo);
        } catch (WvcmException e) {
            throw new WvcmException(NLS.bind(Messages.CCaseLib_LOCK_FAILED_ERROR, objSel),
                    WvcmException.ReasonCode.CONFLICT);
        }
    }

    /**
     * Locks the object for all users except the current one.
     */
    public void reserve(String objSel, SrvcFeedback feedback) throws WvcmException {
        String loginName = System.getProperty("user.name");
        String expectedCCLoginName = CTInitArgUtils.getCCLoginName(ctInitArgs);
        // The check runs only when a login name is configured, and fails with UNAUTHORIZED when
        // the system user.name differs from it.
        if (expectedCCLoginName != null && !expectedCCLoginName.equals(loginName)) {
            throw new WvcmException(NLS.bind(Messages.CCaseLib_UNEXPECTED_LOGIN_NAME, loginName, expectedCCLoginName),
                    WvcmException.ReasonCode.UNAUTHORIZED);
        }
        // A stream being rebased is not locked, so the rebase is left undisturbed.
        if (rebaseInProgress(objSel, feedback)) {
            throw new WvcmException(NLS.bind(Messages.CCaseLib_ERROR_REBASE_IN_PROGRESS, objSel),
                    WvcmException.ReasonCode.CONFLICT);
        }
        // -nusers exempts loginName, so only the current user can still change the object.
        CommandResult r = ctProvider.executeGetResult(feedback, new String[] { "lock", "-nusers", loginName, objSel });
        r.assertSuccess(IGNORE_NotFound_NoViewInfo);
    }

    public void unlock(String objSel, SrvcFeedback feedback) throws WvcmException {
        ctProvider.execute(feedback, new String[] { "unlock", objSel });
    }

    public boolean isLocked(String objSel, SrvcFeedback feedback) throws WvcmException {
        String stdOut = ctProvider.execute(feedback, new String[] { "describe", "-fmt", "%[locked]p", objSel });
        // Only output exactly equal to "locked" counts; any other text gives false.
        return stdOut.equals("locked");
    }

    public void checkout(String pathname, SrvcFeedback feedback) throws WvcmException {
        ctProvider.execute(feedback, new String[] { "checkout", "-nc", pathname });
    }

    /**
     * Checks out the file; if the view has no current activity, one is created and the checkout retried.
     */
    public void checkout(String pathname, String viewTag, String streamSelector, SrvcFeedback feedback)
            throws WvcmException {
        CommandResult r = ctProvider.executeGetResult(feedback, new String[] { "checkout", "-nc", pathname });
        // Only this exact stderr text triggers creating an activity; any other result is checked
        // normally.
        if (r.getStdErr()
                .contains("cleartool: Error: To operate on UCM branch, must be set to an activity and a UCM view.")) {
            try {
                makeActivityInView(viewTag, streamSelector, null, null, true, feedback);
            } catch (WvcmException e) {
                // A failure to create the activity is logged and ignored, and the retry below runs
                // anyway, so its own error is what the caller sees.
                logIgnoredExceptionAsAlwaysVisible("CCaseLib.checkout",
                        Messages.CCaseLib_IGNORED_EXCEPTION_CREATE_ACTIVITY_FOR_CHECKOUT, e);
            }
            checkout(pathname, feedback);
        } else {
            r.assertSuccess(IGNORE_NoViewInfo);
        }
    }

    public void uncheckout(String pathname, SrvcFeedback feedback) throws WvcmException {
        ctProvider.execute(feedback, new String[] { "uncheckout", "-rm", pathname });
    }

    public List<String[]> describeForVerInfo(List<String> pathnames, CommandResult.ResultBehaviorFlags flags,
            SrvcFeedback feedback) throws WvcmException {
        return describeForObjInfo(pathnames, true, false, flags, feedback);
    }

    public List<String[]> describeForElemInfo(List<String> pathnames, CommandResult.ResultBehaviorFlags flags,
            SrvcFeedback feedback) throws WvcmException {
        return describeForObjInfo(pathnames, false, true, flags, feedback);
    }

    public List<String[]> describeForObjInfo(List<String> pathnames, CommandResult.ResultBehaviorFlags flags,
            SrvcFeedback feedback) throws WvcmException {
        return describeForObjInfo(pathnames, false, false, flags, feedback);
    }

    /**
     * Describes the objects and returns the tokens of each description.
     * Cached descriptions are reused; only the rest is described by cleartool.
     */
    private List<String[]> describeForObjInfo(List<String> pathnames, boolean getElementPathName,
            boolean getElementInfo, CommandResult.ResultBehaviorFlags flags, SrvcFeedback feedback) throws WvcmException {
        // The two options add different fields to the format, so asking for both is rejected.
        if (getElementPathName && getElementInfo) {
            throw new IllegalArgumentException("Only one of getElementPathName and getElementType may be specified");
        }
        List<String> stdOutList = new ArrayList<>(pathnames.size());
        List<String> reorderedPathnames = new ArrayList<>(pathnames.size());
        List<String> subsetToDescribe = new ArrayList<>();
        // Cached lines come first and the described ones after, so results follow this reordered
        // sequence, not the input order; reorderedPathnames stays parallel to stdOutList so index
        // i maps a line to its pathname.
        for (String pathname : pathnames) {
            String describeOutput = describeOutputByName.get(null, pathname);
            if (describeOutput == null) {
                subsetToDescribe.add(pathname);
                continue;
            }
            stdOutList.add(describeOutput);
            reorderedPathnames.add(pathname);
        }
        String isSyncCCVersionCommentsEnabledString = CTInitArgUtils.getSyncCCVersionComments(ctInitArgs);
        // Only the value "true", in any case, turns comment syncing on; null or any other text
        // leaves it off.
        boolean isSyncCCVersionCommentsEnabled = isSyncCCVersionCommentsEnabledString != null
                && isSyncCCVersionCommentsEnabledString.equalsIgnoreCase("true");
        // count is the number of '|' separated fields: 4 in the base format, 6 with element
        // pathname, 7 with the comment too, and 6 with element info.
        int count = 4;
        String format = "%m|%[universal_selector]p|%n|%Nd";
        if (getElementPathName) {
            if (isSyncCCVersionCommentsEnabled) {
                // the comment is enclosed in markers since it may span several lines
                format = format + "|%En|%[group]p/%u|!#$%Nc$#!";
                count += 3;
            } else {
                format = format + "|%En|%[group]p/%u";
                count += 2;
            }
        } else if (getElementInfo) {
            format = format + "|%[type]p|%[permissions]p";
            count += 2;
        }
        // The Java text "\\n" passes backslash-n to cleartool's format, which ends each object's
        // line.
        format = format + "\\n";
        List<String> argsPrefix = new ArrayList<>(Arrays.asList("describe", "-fmt", format));
        if (subsetToDescribe.size() > 0) {
            stdOutList.addAll(executeBatched(feedback, null, flags, argsPrefix, subsetToDescribe));
            reorderedPathnames.addAll(subsetToDescribe);
        }
        List<String[]> result = new ArrayList<>(pathnames.size());
        // i may jump ahead inside the loop when getComment uses continuation lines of a multi-line
        // comment.
        for (int i = 0; i < stdOutList.size(); i++) {
            String line = stdOutList.get(i);
            String[] tokens = getObjInfoTokens(line, count, argsPrefix, subsetToDescribe, stdOutList);
            if (getElementPathName) {
                // Token 4 is the element pathname, which is rewritten to its extended form.
                tokens[4] = ObjSelUtils.extendedElemPathName(tokens[4]);
                if (isSyncCCVersionCommentsEnabled) {
                    String[] comment = new String[1];
                    i = getComment(i, tokens[count - 1], stdOutList, comment);
                    tokens[count - 1] = new String(comment[0]);
                }
            }
            String mtype = tokens[0];
            // Versions, elements, symbolic links, view-private and derived objects are never
            // cached; other objects are stored under both the pathname and the selector in
            // tokens[1].
            if (!mtype.endsWith("version") && !mtype.equals("symbolic link") && !mtype.endsWith("element")
                    && !mtype.equals("view private object") && !mtype.equals("derived object")) {
                describeOutputByName.put(null, reorderedPathnames.get(i), line);
                describeOutputByName.put(null, tokens[1], line);
            }
            result.add(tokens);
        }
        return result;
    }

    /**
     * Extracts the marked comment starting in the given output line, following
     * it over the next lines if needed. The comment is stored in resultComment[0];
     * returns the index of the last line used.
     */
    public int getComment(int i, String input, List<String> stdOutList, String[] resultComment) throws WvcmException {
        // Without a start marker resultComment is left alone and i returned unchanged. "!#$fix$#!"
        // gives "fix". For "!#$one" followed by "two$#!" the result is "one", the workspace line
        // delimiter and "two", and i+1 is returned.
        int commentStartIdx = input.indexOf("!#$");
        if (commentStartIdx != -1) {
            String commentStart = input.substring(commentStartIdx + "!#$".length());
            int commentEndIdx = commentStart.indexOf("$#!");
            if (commentEndIdx == -1) {
                StringBuffer result = new StringBuffer(commentStart);
                boolean endOfCommentFound = false;
                for (int j = i + 1; j < stdOutList.size(); j++) {
                    i = j;
                    commentEndIdx = stdOutList.get(j).indexOf("$#!");
                    if (commentEndIdx != -1) {
                        result.append(getWorkspaceLineDelimiterText())
                                .append(stdOutList.get(j).substring(0, commentEndIdx));
                        endOfCommentFound = true;
                        break;
                    }
                    result.append(getWorkspaceLineDelimiterText()).append(stdOutList.get(j));
                }
                // Reaching the end of the output with no end marker fails with ABORTED, naming the
                // configured change-set comment format or an empty text.
                if (!endOfCommentFound) {
                    String changeSetCommentFormat = CTInitArgUtils.getChangeSetCommentFormatOption(ctInitArgs);
                    if (changeSetCommentFormat == null) {
                        changeSetCommentFormat = EMPTY_STRING;
                    }
                    throw new WvcmException(NLS.bind(Messages.CCaseLib_ERROR_INVALID_CHANGE_SET_COMMENT_FORMAT,
                            changeSetCommentFormat), WvcmException.ReasonCode.ABORTED);
                }
                resultComment[0] = result.toString();
                return i;
            }
            resultComment[0] = commentStart.substring(0, commentEndIdx);
        }
        return i;
    }

    public List<String> describeGetElemPathnames(List<String> verStrings, CommandResult.ResultBehaviorFlags flags,
            SrvcFeedback feedback) throws WvcmException {
        // An empty list returns a new empty list without running cleartool; otherwise one element
        // pathname line is expected per version string.
        if (verStrings.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> cleartoolArgs = new ArrayList<>(Arrays.asList("describe", "-fmt", "%En\\n"));
        return executeBatched(feedback, null, flags, cleartoolArgs, verStrings);
    }

    public String describeShort(String arg, CommandResult.ResultBehaviorFlags flags, String viewTag,
            SrvcFeedback feedback) throws WvcmException {
        // A working directory inside the view is used only when a view tag is given.
        String dirContext = viewTag == null ? null : getPathIntoView(viewTag);
        try {
            return ctProvider.execute(feedback, dirContext, flags, new String[] { "describe", "-short", arg });
        } catch (WvcmException ex) {
            // For universal selectors, "Not a vob object" is reported as NOT_FOUND with a hint
            // prepended; every other failure is rethrown as is.
            if (ObjSelUtils.isUniversalSelector(arg) && ex.getMessage().contains("cleartool: Error: Not a vob object: ")) {
                throw new WvcmException(Messages.CCaseLib_POSSIBLE_RMELEM + '\n' + ex.getMessage(),
                        WvcmException.ReasonCode.NOT_FOUND);
            }
            throw ex;
        }
    }

    /**
     * Describes all ids in batches; if that fails, each id is described on its own.
     */
    public List<String> describeShort(List<String> ids, CommandResult.ResultBehaviorFlags flags, String viewTag,
            SrvcFeedback feedback) throws WvcmException {
        String dirContext = viewTag == null ? null : getPathIntoView(viewTag);
        List<String> cmd = new ArrayList<>(Arrays.asList("describe", "-short"));
        // Any failure of the batched run makes each id be described alone, so the error, if any,
        // comes from the id that fails on its own.
        try {
            return executeBatched(feedback, dirContext, flags, cmd, ids);
        } catch (WvcmException e) {
            List<String> results = new ArrayList<>();
            for (String id : ids) {
                results.add(describeShort(id, flags, viewTag, feedback));
            }
            return results;
        }
    }

    public String describeGetSLink(String objSel, SrvcFeedback feedback) throws WvcmException {
        // Returns the symbolic link's target text exactly as printed.
        String stdOut = ctProvider.execute(feedback, new String[] { "describe", "-fmt", "%[slink_text]p", objSel });
        return stdOut;
    }

    /**
     * Compares two baselines or streams. Unless only the first-level activities
     * are asked for, only the difference lines ("<<", ">>", "<-", "->") are returned.
     */
    public List<String> diffBl(boolean activities, boolean elements, boolean firstOnly, String firstVersionSet,
            String secondVersionSet, String contextViewTag, SrvcFeedback feedback) throws WvcmException {
        String workingDirectory = getPathIntoView(contextViewTag);
        List<String> args = new ArrayList<>();
        args.add("diffbl");
        if (activities) {
            args.add("-activities");
        }
        args.add(elements ? "-element" : "-versions");
        if (firstOnly) {
            args.add("-first_only");
        }
        args.add(firstVersionSet);
        args.add(secondVersionSet);
        // Runs in a directory inside the context view with IGNORE_Nothing.
        List<String> outputLines = ctProvider.executeGetValues(feedback, workingDirectory, IGNORE_Nothing,
                args.toArray(new String[args.size()]));
        // Filtering is skipped only for first-level activity lists (activities and firstOnly set,
        // elements not); both returns give the same list.
        if (!activities || elements || !firstOnly) {
            int count = outputLines.size();
            int i = 0;
            while (i < count) {
                String line = outputLines.get(i);
                // Lines are removed in place, so i stays put and count shrinks after each removal;
                // ["x","<< a",">> b"] becomes ["<< a",">> b"].
                if (!line.startsWith("<<") && !line.startsWith(">>") && !line.startsWith("<-") && !line.startsWith("->")) {
                    outputLines.remove(i);
                    count--;
                    continue;
                }
                i++;
            }
            return outputLines;
        }
        return outputLines;
    }

    private List<String> generateAttrArgs(String attype, String objectSelector, String value) {
        String preparedValue;
        try {
            // The value is URL-encoded as UTF-8 and quoted, so "a b" becomes "\"a+b\""; the
            // arguments are the attribute type, the quoted value and the selector, in that order.
            preparedValue = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException("Unexpected UnsupportedEncodingException encoding characters with UTF-8");
        }
        return Arrays.asList(attype, "\"" + preparedValue + "\"", objectSelector);
    }
}
