/*
 * Runs command-line queries through a CommandProvider and turns their formatted text output into
 * Java maps and entry objects: activity universal selectors, composite baseline members, a
 * baseline's creation stream, version tree lines and version history entries. Most queries build
 * an argument list with a -fmt directive whose fields are separated by '|' or spaces. They run it
 * directly on ctProvider or through executeBatched, which receives fixed arguments plus a list of
 * operands, and split each returned line back into fields. Nested helpers cover related work: a
 * per-instance string cache gated by cachingEnabled, a walker that exposes an extended pathname
 * one leaf at a time, parsing and ordering of integer label attribute values, and undoing a
 * temporarily visible name or branch.
 */
package com.ibm.rational.wvcm.ct;

import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import javax.wvcm.WvcmException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public class CCaseLib {

    /**
     * Initialization arguments; getVersionHistoryEntries reads an optional change set comment
     * format from them through CTInitArgUtils.
     */
    protected Map<String, String> ctInitArgs;
    /**
     * Runs every command issued here, either directly or through executeBatched.
     */
    protected final CommandProvider ctProvider;
    
    /**
     * Gates every Cache operation: while false, gets return empty or null, containsKey returns
     * false and puts store nothing.
     */
    private boolean cachingEnabled;
    

    public static final String SEMICOLON = String.valueOf(';');

    public static final String ATSIGN = String.valueOf('@');
    
    /**
     * Replacement text used to delete commas from baseline output lines in
     * getAllCompositeBaselines.
     */
    public static final String EMPTY_STRING = new String();
    
    /**
     * Maps activity name to the corresponding activity universal selector.
     * 
     * @param  activityNames Activity names
     * @throws WvcmException
     */
    public Map<String, String> getActivitiesUniversalSelectors(final Collection<String> activityNames, final SrvcFeedback feedback) throws WvcmException {
        // The map is pre-sized to the number of requested names; the output is expected to hold
        // one line per activity.
        final int count = activityNames.size();
        final Map<String, String> results = new HashMap<String, String>(count);
        // Each output line becomes "<selector>|<universal selector>", so splitting on '|' yields
        // the two fields in that order.
        final String format = "%Xn" + '|' + "%[universal_selector]p\\n"; //$NON-NLS-1$ //$NON-NLS-2$
        // The activity names are the batched operands, appended after the fixed lsactivity
        // arguments.
        final List<String> info = executeBatched(feedback, Arrays.asList("lsactivity", "-fmt", format), new ArrayList<String>(activityNames)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        for (String line : info) {
            final String[] nameAndUSel = line.split("\\|"); //$NON-NLS-1$
            final String activitySelector = nameAndUSel[0];
            // The key is the selector reformatted without its kind, so callers look up by plain
            // name; a repeated name keeps the last line's value.
            final String name = ObjSelUtils.formatSelectorNoKind(activitySelector);
            results.put(name, nameAndUSel[1]);
        }
        return results;
    }
    
    /**
     *  Returns map of composite baseline universal selectors to the
     *  universal selectors of their member baselines.
     */
    public LinkedHashMap<String, List<String>> getAllCompositeBaselines(final String streamSelector, final String compositeComponentSelector, final SrvcFeedback feedback)
            throws WvcmException {
        // Restricts lsbl to one stream and one component, then shares the parsing of the
        // list-based overload.
        final List<String> selectors = Arrays.asList("-stream", streamSelector, "-component", compositeComponentSelector); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        return getAllCompositeBaselines(selectors, feedback);
    }

    /**
     *  Returns map of composite baseline universal selectors to the
     *  universal selectors of their member baselines.
     */
    public LinkedHashMap<String, List<String>> getAllCompositeBaselines(final List<String> selectors, final SrvcFeedback feedback)
            throws WvcmException {
        
        // The directive puts the composite's universal selector first and its depends_on list
        // after it, so each line starts with the key.
        final String formatDirective =  CommonUtils.myToString(
                " ", Arrays.asList("%[universal_selector]p", "%[depends_on]CXp\\n", "\\n"), false); //$NON-NLS-1$ //$NON-NLS-2$
        final List<String> cleartoolArgs = new ArrayList<String>(Arrays.asList("lsbl", "-fmt", formatDirective)); //$NON-NLS-1$ //$NON-NLS-2$
        cleartoolArgs.addAll(selectors);
        // The caller's selector arguments are appended after the format, so any lsbl filter can be
        // passed in.
        final List<String> lines = ctProvider.executeGetValues(feedback, cleartoolArgs);
        final LinkedHashMap<String, List<String>> results = new LinkedHashMap<String, List<String>>();
        for (String line : lines) {
            // Commas between member selectors are removed before splitting on spaces. For example
            // "A B, C" becomes [A, B, C], with key A and members [B, C].
            final String[] parts = line.replace(CommonUtils.COMMA, EMPTY_STRING).split(" "); //$NON-NLS-1$
            // Lines with two or fewer tokens, such as "A B", are skipped, so a composite appears
            // only when this test passes.
            if (parts.length > 2) {
                final List<String> partsList = new ArrayList<String>(Arrays.asList(parts));
                final String key = partsList.remove(0);
                // A separate batched lsbl runs for each kept composite, turning its member
                // selectors into universal selectors; the LinkedHashMap keeps the order of the
                // output lines.
                final List<String> memberBaselineUSels = executeBatched(feedback, Arrays.asList("lsbl", "-fmt", "%[universal_selector]p\\n"), partsList); //$NON-NLS-1$ //$NON-NLS-2$
                results.put(key, memberBaselineUSels);
            }
        }
        return results;
    }
    
    public String getCreationStreamSel(final String baselineSelector, final SrvcFeedback feedback) throws WvcmException {
        // Asks for the stream name recorded on the baseline; the result is a bare name, not a
        // selector.
        final String streamName = ctProvider.execute(feedback, new String[] { "describe", "-fmt", "%[bl_stream]p", baselineSelector }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Builds a full stream selector from that name, qualified by the part
        // ObjSelUtils.getObjSelVobSel takes from the baseline selector.
        return ObjSelUtils.formatSelector("stream", streamName, ObjSelUtils.getObjSelVobSel(baselineSelector)); //$NON-NLS-1$
    }

    /**
     * 
     * @param  pname A resolved pathname
     * @throws WvcmException 
     */
    public List<String> getVersionTreeAllLines(final String pname, final SrvcFeedback feedback) throws WvcmException {
        // The command runs in the parent directory with only the last segment as operand. For
        // example "/v/dir/file.c" runs in "/v/dir" with operand "file.c"; toOSString gives
        // platform separators.
        final IPath path = new Path(pname);
        final IPath parentPath = path.removeLastSegments(1);
        // The flags are built from an empty Kind array, so no special result behavior is
        // requested.
        return ctProvider.executeGetValues(feedback, parentPath.toOSString(),
                new CommandResult.ResultBehaviorFlags(new CommandResult.ResultBehaviorFlags.Kind[0]),
                new String[] { "lsvtree", "-all", path.lastSegment() }); //$NON-NLS-1$  //$NON-NLS-2$
    }
    
    /**
     * Fields in order: kind, universal selector, version name, predecessor version name, date,
     * group/user, merge hyperlinks, then a literal marker opening the comment section.
     * getVersionHistoryEntries(List) relies on this index order.
     */
    public static final String VERSION_HISTORY_FMT_FIRST_PART =
            "%m" + '|' + "%[universal_selector]p" + '|' + "%Vn" + '|' + "%PVn" + '|' + "%Nd" + '|' + "%[group]p" + CommonUtils.FWDSLASH + "%u" + '|' + "%[hlink:Merge]p" + '|' + "!#$"; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$  //$NON-NLS-5$  

    /**
     * Returns the version history entries of the element at the given pathname.
     * @param pname A resolved pathname 
     * @throws WvcmException
     */
    public List<VersionHistoryEntry> getVersionHistoryEntries(final String pname, final SrvcFeedback feedback) throws WvcmException {
        final IPath path = new Path(pname);
        final IPath parentPath = path.removeLastSegments(1);
        // A configured format replaces the default comment section; either way the section ends
        // with the closing marker and a newline.
        final String changeSetCommentFormat = CTInitArgUtils.getChangeSetCommentFormatOption(ctInitArgs);
        final String format;
        // Without a configured format, the comment section is the version name, " : ", then the
        // comment.
        if (changeSetCommentFormat == null) {
            format = VERSION_HISTORY_FMT_FIRST_PART + "%Vn" + " " + CommonUtils.COLON + " " + "%Nc" + "$#!\\n"; //$NON-NLS-1$ //$NON-NLS-2$    //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$   
        } else {
            format = VERSION_HISTORY_FMT_FIRST_PART + changeSetCommentFormat + "$#!\\n"; //$NON-NLS-1$    
        }
        // Like getVersionTreeAllLines, this runs in the parent directory with the leaf name as
        // operand.
        final List<String> lines = ctProvider.executeGetValues(feedback, parentPath.toOSString(),
                new CommandResult.ResultBehaviorFlags(new CommandResult.ResultBehaviorFlags.Kind[0]),
                new String[] { "lshistory", "-nco", "-fmt", format, path.lastSegment() }); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$ //$NON-NLS-5$
        final List<VersionHistoryEntry> results = getVersionHistoryEntries(lines);
        return results;
    }

    /**
     * The loop index is also advanced by getComment, so one entry may span several input lines.
     */
    public List<VersionHistoryEntry> getVersionHistoryEntries(final List<String> lines) throws WvcmException {
        final int count = lines.size();
        final List<VersionHistoryEntry> results = new ArrayList<VersionHistoryEntry>(count);
        String line;
        for (int i = 0; i < count; i++) {
            line = lines.get(i);
            // A limit of 8 leaves any '|' after the seventh separator inside the last field, which
            // holds the marker and comment text.
            final String[] parts = line.split("\\|", 8); //$NON-NLS-1$
            if (parts.length < 7) { // sanity check
                throw new IllegalStateException(NLS.bind(
                        "Could not parse into 7 or more parts, only {0}.  line: {1}", Integer.valueOf(parts.length), line)); //$NON-NLS-1$
            }
            final String[] comment = new String[1];
            // getComment fills comment[0] and its return value replaces i, so the loop resumes one
            // past the index it returns.
            i = getComment(i, parts[7], lines, comment);
            String mtype = parts[0];
            // Only kinds ending in "version" become entries; other lines still have their comment
            // lines consumed above.
            if (mtype.endsWith("version")) { //$NON-NLS-1$
                
                if ("version".equals(mtype)) { //$NON-NLS-1$
                    mtype = "version";   //$NON-NLS-1$
                }
                else if ("directory version".equals(mtype)) { //$NON-NLS-1$
                    mtype = "directory version";  //$NON-NLS-1$
                }
                else if ("derived object version".equals(mtype)) { //$NON-NLS-1$
                     mtype = "derived object version";  //$NON-NLS-1$
                }
                
                // Field 6 holds the merge hyperlink text; only incoming merges are kept.
                final List<String> merges = parseMerges(parts[6]);
                
                // copy the fields into strings of their own
                for (int j = 1; j < 6; j++) {
                    parts[j] = String.valueOf(parts[j].toCharArray());
                }
                // The constructor takes version name and predecessor before date and group/user,
                // matching field indexes 2 to 5.
                final VersionHistoryEntry e = new VersionHistoryEntry(mtype, parts[1], parts[2], parts[3], parts[4], parts[5], merges, comment[0]);
                results.add(e);
            }
        }
        return results;
    }

    /**
     * Scans every MERGE_PATTERN match; group 1 carries the arrow and group 2 the path of the other
     * end.
     */
    public static List<String> parseMerges(final String mergesString) {
        final List<String> results = new ArrayList<String>();
        final Matcher m = MERGE_PATTERN.matcher(mergesString);
        while (m.find()) {
            final String arrowInfo = m.group(1);
            // only merges coming into this version
            if (arrowInfo.contains("<-")) { //$NON-NLS-1$
                // toPortableString gives the path with forward slashes whatever the platform.
                IPath svPath = new Path(m.group(2));
                results.add(svPath.toPortableString());
            }
        }
        return results;
    }

    /**
     * Inner class, so each CCaseLib has its own map and shares its cachingEnabled flag; a key
     * prefix is joined to the key by plain concatenation.
     */
    private class Cache {

        private Map<String, String> cache = new HashMap<String, String>();

        Cache() {
        }

        /**
         * Return empty list if not found
         * 
         * @param keyPrefix May be null if no prefix on these keys
         */
        private List<String> get(final String keyPrefix, final List<String> keys) {
            // All or nothing: if any key is missing the list comes back empty, so an empty result
            // means a miss or an empty key list.
            final List<String> result = new ArrayList<String>(keys.size());
            if (cachingEnabled) {
                for (String key : keys) {
                    String realKey = keyPrefix == null ? key :  keyPrefix + key;
                    if (!cache.containsKey(realKey)) {
                        // Values found before the missing key are discarded so callers never see a
                        // partial list.
                        result.clear();
                        return result;
                    }
                    result.add(cache.get(realKey));
                }
            }
            return result;
        }

        /**
         * Return null if not found
         * 
         * @param keyPrefix May be null if no prefix on this key
         */
        private String get(final String keyPrefix, final String key) {
            // A null result means either caching is off or the key is absent; a stored value can
            // never be null because put rejects null.
            if (!cachingEnabled) {
                return null;
            }
            if (keyPrefix == null) {
                return cache.get(key);
            }
            else {
                return cache.get(keyPrefix + key);
            }
        }

        /**
         * Keys and values pair up in iteration order; extra keys are ignored, while too few keys
         * throw after the earlier pairs are already stored.
         */
        private void put(final String keyPrefix, final List<String> keys, final List<String> values) {
            if (cachingEnabled) {
                final Iterator<String> it = keys.iterator();
                for (String value : values) {
                    if (!it.hasNext()) {
                        throw new IllegalArgumentException("Number of keys does not match number of values");
                    }
                    final String key = it.next();
                    if (keyPrefix == null) {
                        cache.put(key, value);
                    }
                    else {
                        cache.put(keyPrefix + key, value);
                    }
                }
            }
        }

        private void put(final String keyPrefix, final String key, final String value) {
            // Null is rejected even when caching is off, because this check comes before the
            // cachingEnabled test.
            if (value == null) {
                throw new IllegalArgumentException("Attempt to cache null value");
            }
            if (cachingEnabled) {
                if (keyPrefix == null) {
                    cache.put(key, value);
                }
                else {
                    cache.put(keyPrefix + key, value);
                }
            }
        }

        /**
         * Uses the same prefix joining as get and put, and reports false whenever caching is off.
         */
        private boolean containsKey(final String keyPrefix, final String key) {
            boolean contains = false;
            if (cachingEnabled) {
                String searchKey = key;
                if (keyPrefix != null) {
                    searchKey = keyPrefix + key;
                }
                if (cache.containsKey(searchKey)) {
                    contains = true;
                }
            }
            return contains;
        }
    }

    /**
     * Immutable record of one history line; merges holds portable paths of incoming merges, and
     * comment is whatever getComment produced.
     */
    public static class VersionHistoryEntry {
        public final String mtype;
        public final String universalSelector;
        public final String creationDate;
        public final String groupUser;
        public final String versionName;
        public final String predVersionName;
        public final List<String> merges;
        public final String comment;

        /**
         * Parameter order differs from field order: version names come before date and group/user.
         */
        public VersionHistoryEntry(String mtype, String universalSelector, String versionName, String predVersionName, String creationDate,
                String groupUser, final List<String> merges, final String comment) {
            this.mtype = mtype;
            this.universalSelector = universalSelector;
            this.creationDate = creationDate;
            this.groupUser = groupUser;
            this.versionName = versionName;
            this.predVersionName = predVersionName;
            this.merges = merges;
            this.comment = comment;
        }
    }
    
    /**
     * Splits an extended pathname into a visible base plus one leaf and version extension per "@@"
     * segment. The leaves are then exposed one at a time, deepest last, as visibleIndex advances.
     */
    public static class InvisiblePathname {
        private final String basePathSegment;
        private final String[] leafNames; // first to last
        private final String[] tempLeafNames; // temporary names used in place of leaf names when set
        private final String[] versionExts; // first to last
        
        /**
         * Starts at the first leaf; makeChildVisible moves it one level deeper.
         */
        private int visibleIndex = 0; // index of the deepest leaf made visible so far

        /**
         * For example, with delimiter "main", "/vobs/dir@@/main/X/2/file.c@@/main/X/1" gives base
         * "/vobs", leaves [dir, file.c] and extensions [/main/X/2, /main/X/1].
         */
        public InvisiblePathname(String pathname, String delimiter) {
            final String isS = "@@";//object selector separator; //$NON-NLS-1$
            pathname = CommonUtils.canonicalizePathname(pathname);
            // The base ends at the first "@@"; its last slash then splits off the first leaf name,
            // and everything before that slash is the base.
            final String basePathSegment = pathname.substring(0, pathname.indexOf(isS));
            final int separatorPos = basePathSegment.lastIndexOf(CommonUtils.FWDSLASH);
            this.basePathSegment = basePathSegment.substring(0, separatorPos);
            // Once the first leaf is cut loose, all "@@" markers are removed, so leaves and
            // version segments form one slash-separated list.
            pathname = pathname.substring(separatorPos + 1); // drop slash for easier parsing
            pathname = pathname.replace(isS, new String());
            final List<String> leafNamesList = new ArrayList<String>();
            final List<String> versionExtsList = new ArrayList<String>();
            // The scan runs from the last segment backwards, prepending each segment to the
            // current extension until it meets the delimiter.
            final String[] segments = pathname.split(CommonUtils.FWDSLASH);
            String versionExt = null;
            for (int i = segments.length - 1; i >= 0; i--) {
                final String segment = segments[i];
                final String newPath = CommonUtils.FWDSLASH + segment;
                versionExt = (versionExt != null) ? newPath + versionExt : newPath;
                // A segment equal to the delimiter closes an extension that starts with it, and
                // the segment just before it is taken as the leaf name.
                if (delimiter.equals(segment)) {
                    versionExtsList.add(0, versionExt.toString());
                    // Skips the leaf segment so it is not added to the next extension.
                    i--;
                    leafNamesList.add(0, segments[i]);
                    versionExt = null;
                }
            }
            this.leafNames = leafNamesList.toArray(new String[]{});
            this.versionExts = versionExtsList.toArray(new String[]{});
            this.tempLeafNames = new String[leafNamesList.size()];
            assert leafNames.length == versionExts.length;
        }
        
        /**
         * Calling this while on the last leaf makes hasDescendant false, and the pathname methods
         * then index past the arrays.
         */
        public void makeChildVisible() {
            visibleIndex++;
        }
        
        public boolean hasDescendant() {
            if (visibleIndex < leafNames.length) {
                return true;
            }
            return false;
        }
        
        /**
         * True when the current leaf is the deepest one, for example visibleIndex 1 with two
         * leaves.
         */
        public boolean isLast() {
            if (visibleIndex == leafNames.length - 1) {
                return true;
            }
            return false;
        }

        public String visiblePathname() {
            return visiblePathname(visibleIndex);
        }
        
        /**
         * Empty when the first leaf is current, since the base alone is not returned.
         */
        public String parentPathname() {
            return (visibleIndex > 0) ? visiblePathname(visibleIndex - 1) : new String();
        }

        /**
         * @param upUntil may not exceed visibleIndex
         */
        private String visiblePathname(final int upUntil) {
            // Uses temporary leaf names where assigned, so the result is the name currently
            // present in the view path.
            String path = basePathSegment;
            for (int i = 0; i <= upUntil; i++) {
                path += CommonUtils.FWDSLASH + leafName(i);
            }
            return path.toString();
        }

        /**
         * Rebuilds the extended form up to the current leaf with the real names, for example
         * "/vobs/dir@@/main/X/2/file.c@@/main/X/1" at index 1.
         */
        public String originalPathname() {
            final StringBuilder buf = new StringBuilder(basePathSegment);
            for (int i = 0; i <= visibleIndex; i++) {
                buf.append(CommonUtils.FWDSLASH).append(leafNames[i]).append(ATSIGN).append(ATSIGN);
                buf.append(versionExts[i]);
            }
            return buf.toString();
        }
        
        public String leafName() {
            return leafName(visibleIndex);
        }

        /**
         * Temp leaf name if set, else the real leaf name
         */
        private String leafName(final int i) {
            // Temporary names override only the visible forms; originalPathname always uses the
            // real names.
            return (tempLeafNames[i] != null) ? tempLeafNames[i] : leafNames[i];
        }

        /**
         * Replaces only the current leaf's visible name; deeper leaves keep theirs until they are
         * reached.
         */
        public void assignUniqueLeafName() {
            tempLeafNames[visibleIndex] = CommonUtils.uniquifier(false);
        }
    }
    
    /**
     * Pairs a raw "label|value" string with the integer chosen from it, for ordering by
     * LabelTypeComparator.
     */
    private static class LabelAttribute {
        private final String labelAttribute;
        private final int value;
        
        private LabelAttribute(final String labelAndAttribute, final int value) {
            this.labelAttribute = labelAndAttribute;
            this.value = value;
        }
        
        /**
         * Malformed input that is not exactly two '|' tokens with a non-empty value is not an
         * error: the value stays -1.
         */
        public static LabelAttribute validateLabelAttributeInfo(final String baseCcSubVobCompName, final List<String> allBaseCcSubVobCompNames, final String labelAndAttribute)
                throws WvcmException {
            final String[] tokens = labelAndAttribute.split("\\|"); //$NON-NLS-1$
            String labelTypeName = null;
            int attributeValue = -1;
            // The value may be quoted and URL-encoded; getDecodedAttrValue strips the quotes and
            // decodes it first.
            if ((tokens.length == 2) && (tokens[1].length() > 0)) {
                labelTypeName = tokens[0];
                final String token = getDecodedAttrValue(tokens[1]);
                if (baseCcSubVobCompName != null) {
                    // With a component name, the value may list "number@component" entries
                    // separated by ';', for example "5@compA;7@compB" gives 7 for base name
                    // "compB".
                    final String[] values = token.split(SEMICOLON);
                    boolean foundAtSign = false;
                    for (String v : values) {
                        final String[] split = v.split(ATSIGN);
                        // More than one '@' in an entry is rejected.
                        if (split.length > 2) {
                            throw new WvcmException(NLS.bind(Messages.CCaseLib_ERROR_INVALID_ATTRIBUTE_VALUE, v, labelTypeName), WvcmException.ReasonCode.FORBIDDEN);
                        }
                        if (split.length > 1) {
                            foundAtSign = true;
                            final String name = split[1];
                            // Only the first entry naming the base component sets the value; other
                            // names must appear in allBaseCcSubVobCompNames or the call fails.
                            if (baseCcSubVobCompName.equals(name) && (attributeValue < 0)) {
                                final String valueString = split[0];
                                attributeValue = lookupIntValue(valueString, labelTypeName);
                            }
                            else if (!allBaseCcSubVobCompNames.contains(name)) {
                                throw new WvcmException(NLS.bind(Messages.CCaseLib_ERROR_UNRECOGNIZED_SUBVOB_COMP_NAME, name, labelTypeName), WvcmException.ReasonCode.FORBIDDEN);
                            }
                        }

                    }
                    // If no entry has an '@', the whole decoded value must be a single integer, so
                    // "3;4" is rejected.
                    if (!foundAtSign) {
                        attributeValue = lookupIntValue(token, labelTypeName);
                    }
                }
                else {
                    // Without a component name there is no per-component form, and the whole value
                    // must parse.
                    attributeValue = lookupIntValue(token, labelTypeName);
                }
            }
            return new LabelAttribute(labelAndAttribute, attributeValue);
        }

        private int getValue() {
            return value;
        }

        private String getLabelAttribute() {
            return labelAttribute;
        }
        
        /**
         * The caller has already checked the token is non-empty; each quote is stripped on its own
         * side, and URLDecoder turns '+' into a space.
         */
        private static String getDecodedAttrValue(final String token) {
            final int valLength = token.length();
            final boolean leadingQuote = (token.charAt(0) == '"');
            final boolean trailingQuote = (token.charAt(valLength - 1) == '"');
            // A leading quote moves the start to 1 and a trailing quote moves the end back by 1,
            // so "\"12\"" becomes "12".
            final String value = token.substring((leadingQuote ? 1 : 0), (trailingQuote ? valLength - 1 : valLength));
            try {
                // UTF-8 support is guaranteed by the Java platform, so the catch below is not
                // expected to run.
                final String result = URLDecoder.decode(value, "UTF-8"); //$NON-NLS-1$
                return result;
            }
            catch (UnsupportedEncodingException e) {
                throw new IllegalStateException("Unexpected UnsupportedEncodingException decoding characters with UTF-8"); //$NON-NLS-1$
            }
        }

        /**
         * Zero is accepted; negative numbers and non-numbers both raise the same FORBIDDEN error
         * that names the token and label type.
         */
        private static int lookupIntValue(final String token, final String labelTypeName) throws WvcmException {
            int attributeValue;
            try {
                attributeValue = Integer.parseInt(token);
                // Rejecting negatives keeps -1 free to mean that no value was given.
                if (attributeValue < 0) {
                    throw new WvcmException(NLS.bind(Messages.CCaseLib_ERROR_INVALID_ATTRIBUTE_VALUE,
                    		token, labelTypeName), WvcmException.ReasonCode.FORBIDDEN);
                }
            }
            catch (NumberFormatException e) {
                throw new WvcmException(NLS.bind(Messages.CCaseLib_ERROR_INVALID_ATTRIBUTE_VALUE,
                		token, labelTypeName), WvcmException.ReasonCode.FORBIDDEN);
            }
            return attributeValue;
        }
    }
    
    /**
     * Sorts attributes by ascending integer value, so any with -1 sort first.
     */
    private class LabelTypeComparator implements Comparator<LabelAttribute> {
        @Override
        public int compare(final LabelAttribute thisObject, final LabelAttribute otherObject) {
            int thisValue = thisObject.getValue();
            int otherValue = otherObject.getValue();
            if (thisValue > otherValue) {
               return 1;
            }
            if (thisValue < otherValue) {
                return -1;
            }
            return 0;
            
        }
    }
    
    /**
     * Can be restored by completing branch deletion, or removing just the leaf name
     *
     */
    class TempVisiblePath {
        /**
         * The view tag is used only to obtain the parent's extended name in restoreAll.
         */
        private final String viewTag;
        private final String parentPath;
        private final String leafName;
        private final boolean restoreOnlyLeaf;

        TempVisiblePath(final String viewTag, final String parentPath, final String leafName, final boolean restoreOnlyLeaf) {
            this.viewTag = viewTag;
            this.parentPath = parentPath;
            this.leafName = leafName;
            this.restoreOnlyLeaf = restoreOnlyLeaf;
        }

        /**
         * Either removes just the leaf name from the parent, or undoes the parent's checkout and
         * may remove the branch it was on.
         */
        public void restore(final String delimiter, final SrvcFeedback feedback) throws WvcmException {
            if (this.restoreOnlyLeaf) {
                removeName(this.parentPath, this.leafName, feedback);
            }
            else {
                restoreAll(delimiter, feedback);
            }
        }
        
        private void restoreAll(final String delimiter, final SrvcFeedback feedback) throws WvcmException {
            // The uncheckout happens first, so the extended name read next describes the version
            // left after it.
            uncheckout(this.parentPath, feedback);
            final String xName = getExtendedName(this.viewTag, this.parentPath, feedback);
            final String branchName;
            String branchName1 = null;
            // An extended name ending in version 0, with either separator, yields its branch by
            // dropping the final "\0" or "/0". Any other ending leaves branchName null, and
            // nothing is removed.
            if (xName.endsWith("\\0")) { //$NON-NLS-1$
                branchName1 = xName.substring(0, xName.lastIndexOf("\\0")); //$NON-NLS-1$
            }
            else if (xName.endsWith("/0")) { //$NON-NLS-1$
                branchName1 = xName.substring(0, xName.lastIndexOf("/0")); //$NON-NLS-1$
            }
            branchName = branchName1;
            // A branch directly after "@@" and named by the delimiter is kept. For example, with
            // delimiter "main", ".../dir@@/main" stays and ".../dir@@/main/X" is removed.
            if ((branchName != null) && (!branchName.matches(".*@@[\\\\/]" + delimiter + "$"))) { //$NON-NLS-1$ //$NON-NLS-2$  
                removeBranch(branchName, feedback);
            }
        }

    }
    
}
