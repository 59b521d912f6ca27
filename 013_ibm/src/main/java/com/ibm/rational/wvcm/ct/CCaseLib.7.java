package com.ibm.rational.wvcm.ct;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.wvcm.WvcmException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Utility library methods for ClearCase.
 */
public class CCaseLib {
    /**
     * The agent that executes CCaseLib's command requests.
     */
    protected final CommandProvider ctProvider;

    /**
     * Appended to the view storage directory by setViewConfigSpec.
     */
    private static final String CONFIG_SPEC = CommonUtils.FWDSLASH + "config_spec"; //$NON-NLS-1$

    /**
     * The mount point of the mvfs.
     */
    private static String mvfsRoot;

    /**
     * '^' without MULTILINE anchors at the start of stderr, and '.' does not cross line breaks.
     * The "already exists" message is therefore only recognized on the first stderr line, and
     * group 1 is the quoted name.
     */
    private static final Pattern OBJECT_ALREADY_EXISTS_PATTERN =
        Pattern.compile("^.*?Error: Name \"(.*?)\" already exists."); //$NON-NLS-1$
    /**
     * String that represents blank input and output pathnames.
     */
    public static final String EMPTY_STRING = new String();

    /**
     * This constant is for using as the expectedResultBehavior argument.
     * It indicates that no command result is ignored.
     */
    protected static final CommandResult.ResultBehaviorFlags IGNORE_Nothing
        = new CommandResult.ResultBehaviorFlags();

    /**
     * This constant is for using as the expectedResultBehavior argument.
     * It indicates that a non-zero status code may have come from attempting
     * to describe an object that is not visible in the invocation view.
     */
    protected static final CommandResult.ResultBehaviorFlags IGNORE_NoViewInfo
        = new CommandResult.ResultBehaviorFlags(
                CommandResult.ResultBehaviorFlags.Kind.IGNORE_NO_VIEW_INFO);

    /**
     * Regex pattern for "hyperlinks" command output which gets the
     * target selector.
     */
    private static final Pattern HLINK_TARGET_LEFT_ARROW_PATTERN =
        Pattern.compile("\".+?\" <- \"(.+?)\" "); //$NON-NLS-1$

    // Cache used by getVobTagFromGpath.
    String cachedVobTagValue = null;
    /**
     * These two fields form a single-entry cache for getVobTagFromGpath and are only set together.
     */
    IPath cachedVobTagPath = null;

    /**
     * A cache of extended-names for given uSels.
     * Views don't matter here, so they are set to null.
     */
    private Cache extendedNameByUSel = new Cache();

    /**
     * Cache entries in which we cannot determine a parent stream
     * are recorded as EMPTY_STRING.
     */
    private Cache parentByStreamSel = new Cache();

    /**
     * Matches cleartool output when a request fails because
     * it cannot connect to the ClearCase agent.
     */
    private static final Pattern CANT_CONTACT_ALBD_PATTERN =
        Pattern.compile("^cleartool: Error: Unable to contact albd_server on host '(.*?)'");  //$NON-NLS-1$

    // Cache of base ClearCase view info by view tag.
    private Cache baseCCViewInfo = new Cache();
    
    /**
     * Gets the component selector associated with the specified path.
     *
     * @param path Pathname or object selector for the desired path's component.
     * @param feedback An optional srvcFeedback object.
     * @return The desired component selector.
     * @throws WvcmException If an error occurs.
     */
    String getComponentSelector(String path, SrvcFeedback feedback) throws WvcmException {
        String result = null;

        // An empty line means the object has no ComponentRootDir hyperlink.
        String line = getHyperlinksLine("ComponentRootDir", path, feedback); //$NON-NLS-1$
        if (line.length() == 0) {
            // This object is in no component.
            return null;
        }

        // The pattern captures the quoted text after "<-" and needs a following space. For
        // example, "\"a\" <- \"b\" " yields "b".
        Matcher m = HLINK_TARGET_LEFT_ARROW_PATTERN.matcher(line);
        if (m.find()) {
            result = m.group(1);
        } else {
            throw new WvcmException(
                    NLS.bind(Messages.CCaseLib_COULD_NOT_GET_COMPONENT_SELECTOR_ERROR,
                            new Object[]{"ComponentRootDir", line}), //$NON-NLS-1$
                            null,
                            WvcmException.ReasonCode.FORBIDDEN);
        }

        return result;
    }

    /**
     * Gets the VOB tag associated with the specified path.
     *
     * @param gpath Path for which the VOB tag is desired.
     *  The path may be to an extant or xpath object (UNIX style, with forward
     *  slashes), or to an unformatted object selector.
     *  Kind is not required. It defaults to "vob".
     * @param feedback An optional srvcFeedback object.
     * @return The VOB tag (e.g. "/vobs/myVOB").
     * @throws WvcmException If an error occurs.
     */
    public String getVobTagFromGpath(String gpath, SrvcFeedback feedback) throws WvcmException {

        // Look in the cache first because this method is called many times
        if (cachedVobTagPath != null && cachedVobTagPath.isPrefixOf(new Path(gpath))) {
            // IPath.isPrefixOf compares whole segments, so a cached "/v/vobs/a" matches
            // "/v/vobs/a/src" but not "/v/vobs/ab".
            return cachedVobTagValue;
        }

        CommandResult r = ctProvider.executeGetResult(feedback,
                new String[] { "describe", //$NON-NLS-1$
                        "-short", //$NON-NLS-1$
                        ObjSelUtils.formatSelector("vob", gpath) }); //$NON-NLS-1$
        try {
            r.assertSuccess(new CommandResult.ResultBehaviorFlags(
                CommandResult.ResultBehaviorFlags.Kind.IGNORE_NO_VIEW_INFO));
            
        } catch (WvcmException ex) {
            // Only cleartool's "Unable to determine VOB" wording becomes NOT_FOUND. Every other
            // failure is rethrown as it came, so this test depends on that exact text.
            if (ex.getMessage().contains("Unable to determine VOB for pathname")) { //$NON-NLS-1$
                throw new WvcmException(
                        NLS.bind(Messages.CCaseLib_UNABLE_TO_DETERMINE_VOB, ex.getMessage()),
                        WvcmException.ReasonCode.NOT_FOUND);
            }
            throw ex;
        }
        String vobTag = r.getStdOut();

        // Save in cache for later fast access (this method is called many times)
        // only if we are in a viewtag with an actual mvfs.
        if (vobTag != null && vobTag.length() > 0) {
            // Get the path to use as a key into the cache
            String viewTag = ObjSelUtils.getViewTag(mvfsRoot, gpath);
            // Paths for which no view tag can be found under mvfsRoot are never cached. The tag is
            // still returned.
            if (viewTag != null) {
                this.cachedVobTagValue = vobTag;
                // The cache key is the view's root path followed by the VOB tag, so any later
                // gpath under that VOB root in the same view is answered without running describe.
                // Only one entry is kept, and each new lookup that yields a tag inside a view
                // replaces it.
                this.cachedVobTagPath = new Path(getPathIntoView(viewTag) + vobTag);
            }
        }

        return vobTag;
    }

    /**
     * Are the two given object selectors equal? This can be true only
     * if they represent the same physical object.
     * 
     * @param sel1 The first object selector.
     * @param sel2 The second object selector.
     * @param feedback An optional srvcFeedback object.
     * @return true if the given selectors represent the same physical object.
     * @throws WvcmException
     */
    public boolean equalObjSels(String sel1, String sel2, SrvcFeedback feedback) throws WvcmException {
        boolean isEqual = false;
        // Null or empty selectors compare unequal without running cleartool. Otherwise universal
        // selectors are compared, so different names for one object compare equal.
        if (sel1 != null && sel2 != null
            && sel1.length() != 0 && sel2.length() != 0) {
            String uSel1 = getUniversalSelector(sel1, feedback);
            String uSel2 = getUniversalSelector(sel2, feedback);
            isEqual = uSel1.equals(uSel2);
        }
        return isEqual;
    }

    /**
     * Gets the display name for the given object selector (element, type, or vob).
     *
     * @param objSel An objselector for which the display name is desired.
     * @param feedback An optional srvcFeedback object.
     * @return The display name for the given objselector.
     * @throws WvcmException If an error occurs.
     */
    public String getDisplayName(String objSel, SrvcFeedback feedback) throws WvcmException
    {
        return ctProvider.execute(feedback, new String[] {
                "describe", //$NON-NLS-1$
                "-fmt", //$NON-NLS-1$
                "%n", //$NON-NLS-1$
                objSel });
    }

    /**
     * Gets the extended name for the given object selector in the given view context
     * (if any).
     *
     * @param viewTag If non-null, describe the object in this view.
     *  Otherwise, context doesn't matter.
     * @param objSel An objselector for which the extended name is desired.
     * @param feedback An optional srvcFeedback object.
     * @return The extended name for the given objselector.
     * @throws WvcmException If an error occurs.
     */
    public String getExtendedName(String viewTag,
            String objSel,
            SrvcFeedback feedback) throws WvcmException
    {
        String result = null;
        
        String objSelKind = ObjSelUtils.getObjSelKind(objSel);
        
        // Only universal selectors and label types are looked up in the cache, with a null view
        // because their extended names do not depend on view context.
        if (ObjSelUtils.isUniversalSelector(objSel) ||
            "lbtype".equals(objSelKind)) { //$NON-NLS-1$
            result = this.extendedNameByUSel.get(null, objSel);
            if (result != null) {
                return result;
            }
        }

        // Extended names are like 
        // "/vobs/testTest/src.clo@@/main/1/mybranch-baseline/CHECKEDOUT"
        CommandResult.ResultBehaviorFlags ignoreFlags = IGNORE_NoViewInfo;
        
        String viewPath = null;
        if (viewTag != null) {
            viewPath = getPathIntoView(viewTag);
        } else {
            // Without a view context, a not-found result is ignored in addition to missing view
            // info.
            ignoreFlags = IGNORE_NotFound_NoViewInfo;
        }
        result = ctProvider.execute(feedback, viewPath, ignoreFlags,
                new String[] {
                    "describe", //$NON-NLS-1$
                    "-fmt", //$NON-NLS-1$
                    "%Xn", //$NON-NLS-1$
                    objSel });

        // What gets stored is decided by the result prefix rather than the test above. A universal
        // selector whose result is neither folder nor stream is queried again on every call, and
        // an entry is stored under objSel whatever viewTag was.
        if (result.startsWith("folder:") || //$NON-NLS-1$
            result.startsWith("stream:") || //$NON-NLS-1$
            "lbtype".equals(objSelKind)) //$NON-NLS-1$
        {
        	this.extendedNameByUSel.put(null, objSel, result);
        } 
        
        return result;
    }

    /**
     * Returns immediate parent of the given stream.
     * Returns null if the parent cannot be determined.
     * 
     * @param streamSel Stream selector, either a universal selector,
     * a fully qualified selector, or a pathname.
     * @param feedback An optional srvcFeedback object.
     * @return The parent's stream selector.
     * @throws WvcmException If an error occurs.
     */
    public String getParentStream(String streamSel, SrvcFeedback feedback)
        throws WvcmException
    {
        String parentStream = null;
        if (this.parentByStreamSel.containsKey(null, streamSel)) {
        	parentStream = this.parentByStreamSel.get(null, streamSel);
            // EMPTY_STRING in the cache records "already queried, no parent", so repeat calls
            // return null without running lsstream. The test is by content, so any cached empty
            // string counts.
            if (parentStream.equals(EMPTY_STRING)) {
                parentStream = null;
            }
        } else {
            String streamObjectSelector = streamSel;
            // Use the extended name if streamSel is a USel.
            if (ObjSelUtils.isUniversalSelector(streamSel)) {
                // lsstream is run on the extended name whenever the caller passes a universal
                // selector.
                streamObjectSelector = getExtendedName(null, streamSel, feedback);
            }
            
            // The "%m|%Xn\n" format prints one "kind|extended-name" line per stream, and -depth 2
            // limits the listing to the stream and one ancestor.
            CommandResult r = ctProvider.executeGetResult(feedback, new String[] {
                "lsstream", //$NON-NLS-1$
                "-ancestor", //$NON-NLS-1$
                "-fmt", //$NON-NLS-1$
                "%m|%Xn\\n", //$NON-NLS-1$
                "-depth", //$NON-NLS-1$
                "2", //$NON-NLS-1$ only want the child and the parent
                streamObjectSelector });
            r.assertSuccess(IGNORE_Nothing);
            List<String> ancestorTree = r.getStdOutList();
            // If the parent exists, we get these two lines;
            // otherwise, just the first.
            if (ancestorTree.size() != 2) {
                StringBuffer msg = new StringBuffer(
                        String.format(
                        "Expected 2 lines in ancestor tree of %s.\nStandard Output:%s\n",  //$NON-NLS-1$
                        new Object[] { streamSel, r.getStdOut() } ));
                throw new IllegalStateException(msg.toString());
            }
            // Check for stream kind -- there is no parent when
            // it is not a stream.
            String[] tokens  = getObjInfoTokens((String)ancestorTree.get(0), 2);
            // Only a "stream" kind yields a parent. Any other kind is cached as EMPTY_STRING, so
            // later calls return null at once.
            if (tokens[0].equals("stream")) { //$NON-NLS-1$
                parentStream = tokens[1];
            } else {
                parentStream = EMPTY_STRING;
            }
            // The cache is keyed by the selector as passed in, so a universal selector and its
            // extended name are cached and queried separately.
            this.parentByStreamSel.put(null, streamSel, parentStream);
        }
        return parentStream;
    }

    public boolean isViewValid(String viewTag, SrvcFeedback feedback)
        throws WvcmException
    {
        CommandResult r = ctProvider.executeGetResult(feedback, new String[] {
                    "lsview", //$NON-NLS-1$
                    viewTag });

        // An unreachable albd_server raises WvcmException here rather than returning false, unlike
        // isVobValid.
        checkAlbdRunning(r);

        // Note: lsview returns stat=0 if view exists,
        // STAT != 0 if view does not exist
        if (r != null && r.getStat() == 0 && r.getStdOutList() != null && r.getStdOutList().size() != 0) {
            String line = (String)r.getStdOutList().get(0);
            // A leading '*' in lsview output marks an active view. An inactive view is started as
            // a side effect, and it counts as valid only if startview reports status zero and
            // writes nothing to stderr.
            if (line.charAt(0) == '*') {
                // view is active
            } else {
                r = ctProvider.executeGetResult(feedback, new String[] {
                        "startview", //$NON-NLS-1$
                        viewTag });

                if (r != null && r.getStat() == 0 && (r.getStdErrList() == null || r.getStdErrList().size() == 0)) {
                    // view started
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    public boolean isVobValid(String vobTag, SrvcFeedback feedback)
    {   // Note: lsvob returns stat=0 if vob exists,
        // STAT != 0 if vob does not exist, or register-status is unclear	
    	CommandResult r = getLsVobOutput(vobTag, feedback);
        // getLsVobOutput turns every WvcmException, albd failures included, into null, so this
        // returns false instead of throwing.
        if (r != null && r.getStat() == 0 && r.getStdOutList() != null && r.getStdOutList().size() != 0) {
            return true;
        }
        return false;
    }

    public boolean isVobMounted(String vobTag, SrvcFeedback feedback)
    {   // Note: lsvob returns stat=0 if vob exists,
        // STAT != 0 if vob does not exist, or register-status is unclear	
        CommandResult r = getLsVobOutput(vobTag, feedback);
        if (r != null && r.getStat() == 0 && r.getStdOutList() != null && r.getStdOutList().size() != 0) {
            String line = (String)r.getStdOutList().get(0);
            // A leading '*' in lsvob output marks a mounted VOB.
            if (line.charAt(0) == '*') {
                return true;
            }
        }
        return false;	
    }

    private CommandResult getLsVobOutput(String vobTag, SrvcFeedback feedback)
    {
        try {
            CommandResult r = ctProvider.executeGetResult(feedback, new String[] {
                    "lsvob", //$NON-NLS-1$
                    vobTag });
            checkAlbdRunning(r);
            return r;
        } catch (WvcmException e) {
        	logIgnoredExceptionAsAlwaysVisible("CCaseLib.getLsVobOutput", //$NON-NLS-1$
        			Messages.CCaseLib_IGNORED_EXCEPTION_LIST_VOB, e);
            return null;
        }
    }

    /**
     * Every stderr line is scanned, and the first albd-contact failure is turned into NOT_FOUND
     * with a platform-specific message. Other stderr content is left for the caller to judge.
     */
    public void checkAlbdRunning(CommandResult r) throws WvcmException {
        if (r.getStdErrList().size() != 0) {
            Iterator<?> iterator = r.getStdErrList().iterator();
            Matcher m;
            while (iterator.hasNext()) {
                String error = (String)iterator.next();
                m = CANT_CONTACT_ALBD_PATTERN.matcher(error);
                if (m.find()) {
                    String message = CommandProvider.IS_WINDOWS ?
                        Messages.CommandProvider_UNABLE_TO_EXECUTE_CLEARTOOL_WINDOWS :
                        Messages.CommandProvider_UNABLE_TO_EXECUTE_CLEARTOOL_UNIX;
                    throw new WvcmException(
                        NLS.bind(message, m.replaceFirst("$1")), //$NON-NLS-1$
                        WvcmException.ReasonCode.NOT_FOUND);
                }
            }
        }
    }

    /**
     * This does a lsstream -fmt %Xn|%[read_only]p\n on 
     * whatever streamSelSuffix is.
     * @param streamSelSuffix  Either a fully-qualified/uuid style stream-selector, or
     *       the suffix of a stream selector, e.g. just the name.
     *       The PVOB is included in the suffix when present.
     * @param feedback
     * @return 2-item String[]; null when the stream could not be resolved.
     *         [0] is the extended name; if [1] is "true", the stream is
     *         read-only; if "false" the stream is readwrite.
     */
    public String[] queryStream(String streamSelSuffix, SrvcFeedback feedback)
        throws WvcmException
    {
        // Selectors that are not fully qualified are wrapped with the "stream" kind before use.
        String streamSel =
            (ObjSelUtils.isFullyQualifiedSelector(streamSelSuffix) ?
                streamSelSuffix :
                ObjSelUtils.formatSelector("stream", streamSelSuffix)); //$NON-NLS-1$
        String vobSel = ObjSelUtils.getObjSelVobSel(streamSel);
        // The PVOB is validated first, so a bad PVOB raises FORBIDDEN instead of the null return
        // used for an unresolved stream.
        if (!isVobValid(vobSel, feedback)) {
            throw new WvcmException(
                NLS.bind(Messages.CCaseLib_INVALID_PVOB_TAG_ERROR,
                         vobSel),
                WvcmException.ReasonCode.FORBIDDEN);
        }
        CommandResult r = ctProvider.executeGetResult(feedback, new String[] {
                "lsstream", //$NON-NLS-1$
                "-fmt", //$NON-NLS-1$
                "%Xn|%[read_only]p\\n", //$NON-NLS-1$
                streamSel });

        // The result is accepted only with status zero, no stderr and exactly one stdout line. Any
        // other outcome returns null.
        if (r.getStat() == 0 &&
            (r.getStdErrList() == null || r.getStdErrList().size() == 0) &&
            (r.getStdOutList() != null && r.getStdOutList().size() == 1)) {
            // The array holds more than two items if the extended name itself contains '|'.
            String[] tokens = r.getStdOut().split("\\|"); //$NON-NLS-1$
            return tokens;
        }
        return null;
    }

    public String getComponentPathnameFromAnyKindOfName(String viewTag,
            String displayName,
            SrvcFeedback feedback) throws WvcmException {

        // A name that is not a universal selector is used as a root directory name, so "comp" is
        // composed as "/comp" under the view.
        return ObjSelUtils.isUniversalSelector(displayName)
                ? getComponentRootDirPathname(displayName, viewTag, feedback)
                : ObjSelUtils.composePathname(viewTag, String.valueOf('/') + displayName, "."); //$NON-NLS-1$
    }

    /**
     * Returns the version extended pathname associated with
     * the given version universal selector.
     * @param versionUniversalSelector
     * @param feedback
     * @return The version extended pathname.
     * @throws WvcmException
     */
    public String getPathname(String versionUniversalSelector,
        SrvcFeedback feedback) throws WvcmException
    {
        return ctProvider.execute(feedback, new String[] {
                "describe", //$NON-NLS-1$
                "-fmt", //$NON-NLS-1$
                "%n\\n", //$NON-NLS-1$
                versionUniversalSelector });
    }

    /**
     * Computes the actual pathname in a given context view for a given
     *  version-extended pathname or universal selector. 
     * @param viewTag - the view tag corresponding to a ClearCase view-context
     * @param versionSelector - a version extended name or universal selector
     * @param feedback where this activity can report its progress
     * @return Pathname for the version as seen in the view-context.
     * @throws WvcmException
     */

    public String getVerExtendedPathnameInView(String viewTag,
        String versionSelector, SrvcFeedback feedback) throws WvcmException
    {
        String viewPath = null;
        // With a null viewTag the command runs without a view path.
        if (viewTag != null) {
            viewPath = getPathIntoView(viewTag);
        }
        return ctProvider.execute(feedback, viewPath, IGNORE_NoViewInfo, new String[] {
                "describe", //$NON-NLS-1$
                "-cview", //$NON-NLS-1$
                "-fmt", //$NON-NLS-1$
                "%n\\n", //$NON-NLS-1$
                versionSelector });
    }

    /**
     * Get an event or object's comment.
     *
     * @param pathname Object or event to describe.
     * @param feedback Shuttles information back to the caller.
     * @return The object's or event's comment.
     * @throws WvcmException If an error occurs.
     */
    public String getComment(String pathname, SrvcFeedback feedback)
        throws WvcmException
    {
        return ctProvider.execute(feedback, new String[] {
                "describe", //$NON-NLS-1$
                "-fmt", //$NON-NLS-1$
                "%Nc", //$NON-NLS-1$
                pathname });
    }

    /**
     * Set an event or object's comment.
     *
     * @param pathname Object or event to describe.
     * @param comment Annotation text to associate with the object or event.
     * @param feedback Shuttles information back to the caller.
     * @throws WvcmException If an error occurs.
     */
    public void setComment(String pathname, String comment, SrvcFeedback feedback)
        throws WvcmException
    {
        ctProvider.execute(feedback, new String[] {
                    "chevent", //$NON-NLS-1$
                    "-replace", //$NON-NLS-1$
                    "-comment", //$NON-NLS-1$
                    comment,
                    pathname });
    }

    /**
     * Removes the given type from folders and local elements in its
     * VOB ({@code -nc -rmall}), and then deletes the type.
     * @param typeSel Extended-name selector for the type.
     * @param feedback where this method can send progress and status events
     * @return The output of the rmtype command.
     * @throws WvcmException If an error occurs.
     */
    public String removeType(String typeSel, SrvcFeedback feedback) throws WvcmException
    {
        return ctProvider.execute(feedback, new String[] {
                    "rmtype", //$NON-NLS-1$
                    "-nc", //$NON-NLS-1$
                    "-rmall", //$NON-NLS-1$
                    "-force", //$NON-NLS-1$
                    typeSel });
    }

    /**
     * Gets the configspec for the given view tag.
     *
     * @param viewTag Specify the view whose configspec is desired.
     * @param feedback Shuttles information back to the caller.
     * @return The configspec associated with the view.
     * @throws WvcmException If an error occurs.
     */
    public String getViewConfigSpec(String viewTag, SrvcFeedback feedback)
        throws WvcmException
    {
        return ctProvider.execute(feedback, new String[] {
                "catcs", //$NON-NLS-1$
                "-tag", //$NON-NLS-1$
                viewTag });
    }

    /**
     * Rewrites the configspec for the given view as the list of configuration rules.
     *
     * @param viewTag Specify the view whose configspec should be updated.
     * @param configSpec The configspec expression to be applied to the view.
     * @param feedback Shuttles information back to the caller.
     * @throws WvcmException If an error occurs.
     */
    public void setViewConfigSpec(String viewTag, String[] configSpec,
        SrvcFeedback feedback) throws WvcmException
    {
        // The rules are written one per line to the config_spec file in the view storage
        // directory. The writer is closed before setcs so the file is complete when the view
        // rereads it.
        String viewStorage = getStorageDirectory(viewTag, false, feedback);
        String fileName = viewStorage + CONFIG_SPEC;
        File file = new File(fileName);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            PrintWriter writer = new PrintWriter(fos);

            for (int i = 0; i < configSpec.length; i++) {
                writer.println(configSpec[i]);
            }
            writer.close();
            fos.close();

            // setcs -current makes the view reread the config spec it already has, which is the
            // file just written.
            ctProvider.execute( feedback, new String[] {
                    "setcs", //$NON-NLS-1$
                    "-current", //$NON-NLS-1$
                    "-tag", //$NON-NLS-1$
                    viewTag });

        } catch (FileNotFoundException e) {
            throw new WvcmException(NLS.bind(Messages.CCaseLib_CS_FILE_NOT_FOUND_ERROR, file.getAbsolutePath()),
                WvcmException.ReasonCode.WRITE_FAILED);
        } catch (IOException e) {
            // Both failure paths report the same message with WRITE_FAILED, naming the file's
            // absolute path.
            throw new WvcmException(NLS.bind(Messages.CCaseLib_CS_FILE_NOT_FOUND_ERROR, file.getAbsolutePath()),
                WvcmException.ReasonCode.WRITE_FAILED);
        }
    }

    /**
     * Make global brtype; if the name already exists, make up a new name.
     *
     * @param brtypeName A suggested branch-type name. It must already be expanded
     *  with the namespace prefix.
     * @param vobTag The VOB where the type should be created.
     * @param feedback Shuttles information back to the caller.
     * @return The branch-type name. The name may be expanded relative to {@code brtypeName}
     *  if there is already an object by that name.
     * @throws WvcmException If an unexpected error occurs.
     */
    public String mkBrType(String brtypeName, String vobTag, SrvcFeedback feedback)
        throws WvcmException
    {
        String name = createExtendedTypeName("brtype", brtypeName, vobTag); //$NON-NLS-1$
        String[] args = new String[]{
                "mkbrtype", //$NON-NLS-1$
                "-nc", //$NON-NLS-1$
                "-global", //$NON-NLS-1$
                name };

        CommandResult r = ctProvider.executeGetResult(feedback, args);
        // Any of these four stderr conditions (name exists, eclipses or is eclipsed by a global
        // definition, or clashes with a label type) leads to one retry with a uniquified name. Any
        // other outcome must pass assertSuccess.
        Matcher alreadyExists = OBJECT_ALREADY_EXISTS_PATTERN.matcher(r.getStdErr());
        if (!alreadyExists.find()
            && !r.getStdErr().contains("would eclipse global definition of branch type") //$NON-NLS-1$
            && !r.getStdErr().contains("would be eclipsed by definition") //$NON-NLS-1$
            && !r.getStdErr().contains("Cannot define branch type with the same name as a label type")) { // $NON-NLS-1$
                r.assertSuccess(IGNORE_NoViewInfo);
        } else {
            // Bind a uniquifier.
            name = createExtendedTypeName("brtype", //$NON-NLS-1$
                    brtypeName + CommonUtils.uniquifier(),
                    vobTag);
            // Only the trailing name argument changes, so the retry uses the same flags as the
            // first attempt.
            args[args.length - 1] = name;
            // The retry goes through execute once, and a second collision is not retried.
            ctProvider.execute(feedback, args);
        }

        return name;
    }

    /**
     * Make global lbtype; if the name already exists, make up a new name.
     *
     * @param lbtypeName A suggested label-type name. It must already be expanded
     *  with the namespace prefix.
     * @param vobTag The VOB where the type should be created.
     * @param feedback Shuttles information back to the caller.
     * @return The label-type name. The name may be expanded relative to {@code lbtypeName}
     *  if there is already an object by that name.
     * @throws WvcmException If an unexpected error occurs.
     */
    public String mkLbType(String lbtypeName, String vobTag, SrvcFeedback feedback)
        throws WvcmException
    {
        String name = createExtendedTypeName("lbtype", lbtypeName, vobTag); //$NON-NLS-1$
        String[] args = new String[]{
                "mklbtype", //$NON-NLS-1$
                "-nc", //$NON-NLS-1$
                "-global", //$NON-NLS-1$
                "-shared", //$NON-NLS-1$
                name };

        CommandResult r = ctProvider.executeGetResult(feedback, args);
        // Same retry rule as mkBrType, with the clash reported against branch types. -shared is
        // kept on the retry because only the last argument is replaced.
        Matcher alreadyExists = OBJECT_ALREADY_EXISTS_PATTERN.matcher(r.getStdErr());
        if (!alreadyExists.find()
            && !r.getStdErr().contains("would eclipse global definition of label type") //$NON-NLS-1$
            && !r.getStdErr().contains("would be eclipsed by definition") //$NON-NLS-1$
            && !r.getStdErr().contains("Cannot define label type with the same name as a branch type")) { // $NON-NLS-1$
            r.assertSuccess(IGNORE_NoViewInfo);
        } else {
            // Bind a uniquifier.
            name = createExtendedTypeName(
                    "lbtype", lbtypeName + CommonUtils.uniquifier(), vobTag); //$NON-NLS-1$
            args[args.length - 1] = name;
            ctProvider.execute(feedback, args);
        }

        return name;
    }

    private String createExtendedTypeName(String type, String typeName, String vobTag) {
        return ObjSelUtils.formatSelector(type, typeName, vobTag);
    }

    /**
     * Verify that the given branch type indeed is a branch type,
     * and that its vob is valid.
     * @param brtypeSelSuffix Either a fully-qualified/uuid style selector, or
     *       the suffix of a selector, e.g. just the name.
     *       The PVOB is included in the suffix when present.
     * @param feedback Shuttles information back to the caller.
     * @return Extended name of the branch type from the lstype output
     * @throws WvcmException If the branch type does not exist or is invalid.
     */
    public String validateBranchType(String brtypeSelSuffix, SrvcFeedback feedback)
        throws WvcmException
    {
        String brtypeSel = ObjSelUtils.formatSelector("brtype", brtypeSelSuffix); //$NON-NLS-1$
        return validateAndLockType(brtypeSel, false, feedback);
    }

    /**
     * Apply lock to the given label type. Verify that it indeed is a label type,
     * and that its vob is valid.
     * @param lbtypeSelSuffix Either a fully-qualified/uuid style selector, or
     *       the suffix of a selector, e.g. just the name.
     *       The PVOB is included in the suffix when present.
     * @param feedback Shuttles information back to the caller.
     * @return Extended name of the label type from the lstype output
     * @throws WvcmException If the label type does not exist or is invalid.
     */

    public String validateAndLockLabelType(String lbtypeSelSuffix, SrvcFeedback feedback)
        throws WvcmException
    {
        String lbtypeSel = ObjSelUtils.formatSelector("lbtype", lbtypeSelSuffix); //$NON-NLS-1$
        String lbtypeName = ObjSelUtils.getObjSelName(lbtypeSel);
        // The comparison is exact and case-sensitive, and the rejection happens before any
        // cleartool call.
        if (isPredefinedLabelType(lbtypeName)) {
            throw new WvcmException(
                NLS.bind(Messages.CCaseLib_INVALID_PREDEFINED_LABEL_TYPE_ERROR,
                         lbtypeSelSuffix),
                WvcmException.ReasonCode.FORBIDDEN);
        }
        return validateAndLockType(lbtypeSel, true, feedback);
    }

    /**
     * @param typeName
     * @return true if the given type is one of the predefined label types LATEST, CHECKEDOUT, or BACKSTOP.
     */
    private boolean isPredefinedLabelType(String typeName) {
        if (!typeName.equals("LATEST") && //$NON-NLS-1$
            !typeName.equals("CHECKEDOUT") && //$NON-NLS-1$
            !typeName.equals("BACKSTOP")) { //$NON-NLS-1$
            return false;
        }
        return true;
    }

    /**
     * @param typeSel
     * @param lock - Whether do lock the type.
     * @param feedback Shuttles information back to the caller.
     * @return Extended name of the branch/label type from the lstype output
     * @throws WvcmException
     */

    private String validateAndLockType(String typeSel, boolean lock,
        SrvcFeedback feedback) throws WvcmException
    {
        String stdout = validateTypeInternal(typeSel, feedback);
        // lstype output has the form "extended-name|lock-status", per the "%Xn|%[locked]p" format
        // used in validateTypeInternal.
        String[] tokens  = getObjInfoTokens(stdout, 2);
        String type = tokens[0];
        String lockStatus = tokens[1];
        // A type is locked only when the caller asks for it and its lock status is not the literal
        // "locked", so an already locked type is not locked again. validateBranchType never locks.
        if (!lockStatus.equals("locked") && lock) { //$NON-NLS-1$
            lock(typeSel, feedback);
        }
        return type;
    }

    /**
    * @param typeSel
    * @throws WvcmException
    */
    public void validateType(String typeSel) throws WvcmException {
        // A new feedback object is created because this entry point takes none from the caller.
        SrvcFeedback feedback = new CTProvider.CTFeedback(null);
        validateTypeInternal(typeSel, feedback);
    }

    /**
     * @param typeSel
     * @return lsType output
     * @throws WvcmException
     */

    private String validateTypeInternal( String typeSel, SrvcFeedback feedback)
        throws WvcmException
    {
        CommandResult r = null;
        try {
            String vobSel = ObjSelUtils.getObjSelVobSel(typeSel);
            // The admin VOB is checked first, so an unknown VOB is reported before lstype runs.
            if (!isVobValid(vobSel, feedback)) {
                throw new WvcmException(
                    NLS.bind(Messages.CCaseLib_INVALID_ADMIN_VOB_TAG_ERROR, vobSel),
                    WvcmException.ReasonCode.NOT_FOUND);
            }
            r = ctProvider.executeGetResult(feedback, new String[] {
                    "lstype", //$NON-NLS-1$
                    "-fmt", //$NON-NLS-1$
                    "%Xn|%[locked]p\\n", //$NON-NLS-1$
                    typeSel });

            r.assertSuccess(IGNORE_NoViewInfo);
            // The type must resolve to exactly one line. Otherwise the stderr lines are joined
            // without separators into the message.
            if (r.getStdOutList() == null || r.getStdOutList().size() != 1) {
                String msg = EMPTY_STRING;
                for (String s: r.getStdErrList()) {
                    msg += s;
                }
                throw new WvcmException(msg, WvcmException.ReasonCode.CONFLICT);
            }
        } catch (WvcmException e) {
            // Every failure here, including an invalid VOB, is rewrapped as NOT_FOUND naming
            // typeSel, with the original kept as the cause.
            throw new WvcmException(
                NLS.bind(Messages.CTProvider_ERROR_TYPE_SELECTOR_NOT_FOUND, typeSel),
                WvcmException.ReasonCode.NOT_FOUND,
                e);
        }
        return r.getStdOut();
    }

    /**
     * Searches for new versions on the given synchronized branch that were created since
     * the specified date and time.
     *
     * @param searchRoot Begin the search with this pathname.
     * @param createdSince Earliest creation-date of interest.
     * @param syncBranch The synchronized branch that should be searched for new versions.
     * @param feedback Shuttles information back to the caller.
     * @return List of new versions found on the given synchronized
     * branch since the specified time.
     * @throws WvcmException
     */
    public List<String> findNewVersions(String searchRoot,
        String createdSince, String syncBranch, SrvcFeedback feedback)
        throws WvcmException
    {
        List<String> findArgs = new ArrayList<String>();
        findArgs.add("find"); //$NON-NLS-1$
        findArgs.add(searchRoot);
        findArgs.add("-all"); //$NON-NLS-1$
        findArgs.add("-version"); //$NON-NLS-1$

        // For createdSince T and syncBranch b this builds "{created_since(T) &&
        // version(.../b/LATEST)}".
        String timeQuery =
            new StringBuilder()
                .append("{created_since(").append(createdSince).append(')') //$NON-NLS-1$
                .append(" && ") //$NON-NLS-1$
                .append("version(.../").append(syncBranch).append("/LATEST") //$NON-NLS-1$ //$NON-NLS-2$
                .append(')').append('}')
            .toString();
        findArgs.add(timeQuery);

        // Select merge candidates among versions on the given branch only.
        findArgs.add("-branch"); //$NON-NLS-1$
        // This restricts the search to branches of type b, giving "brtype(b)".
        String branchQuery = new StringBuilder("brtype(") //$NON-NLS-1$
                                .append(syncBranch)
                                .append(')')
                             .toString();
        findArgs.add(branchQuery);
        findArgs.add("-print"); //$NON-NLS-1$

        return ctProvider.executeGetValues(feedback, findArgs);
    }

    /**
     * @param viewTag The tag for the view for which info is required
     * @return the branch type and the label type from the view's config spec,
     * joined by {@code CTLocation.INFO_SEPARATOR_STRING} (either may be empty);
     * null if neither exists
     * 
     * Refer to <code>CTBaseCCView.getInfo()</code> API for details on how the returning string is used
     * @param feedback for communicating progress and status
     * @throws WvcmException if there is an error in reading config spec
     * @see CTBaseCCView#getInfo()
     */
    String getBaseCCInfo(String viewTag, SrvcFeedback feedback) throws WvcmException {
    	// Results are cached per view tag. An entry that holds only the separator stands for
    	// "neither type present", so that case is not re-read either.
    	String info = this.baseCCViewInfo.get(null, viewTag);
    	if (info == null) {
    		// info is not available in cache and must be fetched from the view's config spec
    		String configSpec = getViewConfigSpec(viewTag, feedback);
    		String branch = getBrtypeFromConfigSpec(configSpec);
    		if (branch == null) {
                branch = EMPTY_STRING;
    		}
    		String label = getLbypeFromConfigSpec(configSpec);
    		if (label == null) {
                label = EMPTY_STRING;
    		}
    		// For example, branch "b" and no label give "b" plus the separator. With both missing
    		// the separator alone is stored, and it is mapped to null on return.
    		info = new String(branch + CTLocation.INFO_SEPARATOR_STRING + label);
    		this.baseCCViewInfo.put(null, viewTag, info);
    	}
    	if (info.equals(CTLocation.INFO_SEPARATOR_STRING)) {
    		// special case, the config spec doesn't have branch type or label type
    		return null;
    	}
    	return info;
    }

	/**
	 * The branch type is the text between the first and last occurrence of the marker. For a
	 * marker M, "xMdevMy" gives "dev".
	 */
	private static String getBrtypeFromConfigSpec(String configSpec) {
		String branch = null;
		if (configSpec.contains(CTBaseCCView.ConfigSpec.BRANCH_INFO)) {
			int start = configSpec.indexOf(CTBaseCCView.ConfigSpec.BRANCH_INFO)
					+ CTBaseCCView.ConfigSpec.BRANCH_INFO.length();
			int end = configSpec.lastIndexOf(CTBaseCCView.ConfigSpec.BRANCH_INFO);			
			branch = configSpec.substring(start, end);
		}
		return branch;
	}

	/**
	 * Same rule as getBrtypeFromConfigSpec, applied to the label marker.
	 */
	private static String getLbypeFromConfigSpec(String configSpec) {
		String label = null;
		if (configSpec.contains(CTBaseCCView.ConfigSpec.LABEL_INFO)) {
			int start = configSpec.indexOf(CTBaseCCView.ConfigSpec.LABEL_INFO)
					+ CTBaseCCView.ConfigSpec.LABEL_INFO.length();
			int end = configSpec.lastIndexOf(CTBaseCCView.ConfigSpec.LABEL_INFO);			
			label = configSpec.substring(start, end);
		}
		return label;
	}
}
