package com.ibm.rational.wvcm.ct;
import com.ibm.rational.wvcm.ct.CommandResult.ResultBehaviorFlags;
import com.ibm.rational.wvcm.ct.CommandResult.ResultBehaviorFlags.Kind;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.wvcm.WvcmException;
import javax.wvcm.WvcmException.ReasonCode;
import org.eclipse.osgi.util.NLS;

/** Convenient wrapper for some ClearCase commands.
 * Centralizes ClearCase command-wrapping functionality to make unit testing easier.
 */
public class CCaseLib {
	/** Pointer to the parent provider (needed for common configuration info). */
	protected final CommandProvider ctProvider;

	/** A static empty string, used to trigger cacheing. */
	public static final String EMPTY_STRING = new String();

    /**
     * With no kinds set, every command failure is reported.
     */
    protected static final ResultBehaviorFlags IGNORE_Nothing = new ResultBehaviorFlags(); // no Kinds.
	protected static final ResultBehaviorFlags IGNORE_NoViewInfo = new ResultBehaviorFlags(Kind.IGNORE_NO_VIEW_INFO);

	/** Map VOB tags to Map of Attributes.
	 */
	protected Map<String, Map<String,String>>
	vobTag2attrMap  =  new HashMap<String, Map<String,String>> ();

	public String getAttr(String attype, String objectSelector, SrvcFeedback feedback)
	throws WvcmException {
		String value = ctProvider.execute(
			feedback,
			new String[] {
				"describe",
				"-fmt",
				"%NS[" + attype + "]a",
				objectSelector});
		int valueLength = value.length();
		// The value comes back surrounded by quotes. We remove them here since we want the attr value raw.
		try {
			// Output of two characters or fewer (for example, just the enclosing quotes) means no
			// value and gives null. Otherwise the quotes are stripped and the rest is URL-decoded
			// as UTF-8. For example, "a%20b" gives a b, and '+' also decodes to a space.
			String result = valueLength <= 2 ? null : URLDecoder.decode(value.substring (1, valueLength - 1), "UTF-8");
			return result;
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException("Unexpected UnsupportedEncodingException decoding characters with UTF-8");
		}
	}
	/** Pattern to extract attribute type from attribute listing output. */
	private static final Pattern ATTRIBUTE_TYPE_PATTERN  = Pattern .compile("^attribute type \"(.+)\"");
	/** Pattern to extract value type from attribute listing output. */
	private static final Pattern VALUE_TYPE_PATTERN  = Pattern .compile("^  value type: (\\w+)");
	/** Get all attribute types in a vob and associated value types.
	 * Results are cached per vob.
	 * @param vobTag Vob to get the types from.
	 * @param feedback Feedback for tracking the execution.
	 */
	public Map<String, String> getAllAttributeTypes(String vobTag, SrvcFeedback feedback) throws WvcmException {
		/*
		Execute "lstype -long -kind attype"
		Split answer in lines
		Search for "^attribute type \"(.+)\"" : group 1 is an attribute type name (at)
		Search for "^  value type: (\w+)"  : group 1 is the value type (vt)
		Insert at, vt in map
		 */
		{
			// Cached per VOB tag with no expiry, so attribute types created later are not seen. An
			// empty map is cached too.
			Map<String, String> attrs = vobTag2attrMap.get(vobTag);
			if (attrs != null) {
				return attrs;
			}
		}
		List<String> lines = ctProvider.executeGetValues(
				feedback, "lstype", "-long", "-kind", "attype", "-invob", vobTag);
		Map<String, String> attrs = new HashMap<String, String> ();
		// Each value type line is paired with the most recent attribute type line. A second value
		// type line under the same type replaces the first.
		String attype = null;

		for (String line : lines) {
			Matcher am = ATTRIBUTE_TYPE_PATTERN .matcher (line);
			if (am.find()) {
				attype = am.group (1);
				continue;
			}
			// We only look for value type once we have seen an attribute type line.
			if (attype != null) {
				Matcher vm = VALUE_TYPE_PATTERN .matcher (line);
				if (vm.find()) {
					String vtype = vm.group (1);
					attrs.put(attype, vtype);
				}
			}
		}
		// Save for re-use.
		vobTag2attrMap.put(vobTag, attrs);
		return attrs;
	}
	/** Fetch the attrs at the given path.
	 * In theory, a single describe -fmt %a would do. In practice, this fails for
	 * attributes with embedded double quotes.
	 * @param path File system path to get attributes for.
	 * @param feedback Feedback for tracking the command execution.
	 */
	public Map<String, String> getAttributes (String path, SrvcFeedback feedback) throws WvcmException {
		/*
		 * The idea is to get all attributes at once without requiring that the
		 * attribute type be provided, by invoking
		 * describe -fmt %a
		 * Regretfully, the output is ambiguous (since double quotes are not escaped/quoted).
		 * 
		 * As a fallback, get the list of attribute types first, then get the attribute for
		 * each attribute type.
		 */
		String attrString = ctProvider.execute(feedback, "describe", "-fmt", "%a", path);
		// No attributes on the object means no further commands are run.
		if (attrString == null || attrString.isEmpty()) {
			return null;
		}
		String vobTag = getVobTagFromGpath(path, feedback);
		Map<String, String> attrMap = getAllAttributeTypes(vobTag, feedback);
		// Removes the first and last character, the delimiters that enclose the whole %a list.
		attrString = attrString.substring(1, attrString.length() -1);
		Map<String, String> values = new HashMap<String, String>();
		boolean error = false;
		// Splitting on ", " breaks a string value that itself contains ", ". For example,
		// (note="a, b") yields the tokens note="a and b". The first token then fails the quote
		// check below, which sends the whole object to the per-type fallback.
		String[] tokens = attrString.split(", ");
		for (String token: tokens) {
			int eq = token.indexOf('=');
			if (eq == -1) {
				error = true;
				break;
			}
			String attype = token.substring(0, eq);
			// A repeated attribute type makes the parse ambiguous, so the fallback is used.
			if (values.containsKey(attype)) {
				error = true;
				break;
			}
			String vtype = attrMap.get(attype);
			// A name not among the VOB's cached attribute types cannot be checked for quoting, so
			// the fallback is used.
			if (vtype == null) {
				error = true;
				break;
			}
			String value = token.substring(eq+1);
			if ("string".equals(vtype)) {
                // A string value needs both an opening and a closing quote. The length test
                // rejects a lone quote character that would satisfy both checks.
                if (value.length() < 2 || !value.startsWith("\"") || !value.endsWith("\"")) {
                    error = true;
                    break;
                } else {
                    value = unquote(value);
                }
			}
			// else we don't care about quoting.
			values.put(attype, value);
		}
		// The fallback issues one describe per attribute type in the VOB. String-typed values are
		// fetched through getAttr, so they come back unquoted and decoded. Other types are stored
		// exactly as cleartool prints them.
		if (error) {
            // Discards whatever the failed parse had already collected, so the result never mixes
            // the two methods.
            values.clear();
			for (String attype : attrMap.keySet()) {
				String vtype = attrMap.get(attype);
				String value;
				if ("string".equals(vtype)) {
					value = getAttr(attype, path, feedback);
				} else {
					value = ctProvider.execute(feedback, "describe", "-fmt", "%NS[" + attype + "]a", path);
				}
				if (value != null && !value.isEmpty()) {
					values.put(attype, value);
				}
			}
		}
		// No attributes gives null rather than an empty map, matching the early return above.
		if (values.isEmpty()) {
			return null;
		}
		return values;
	}
	/** Cache to map baseline selectors to rooted components. */
	private Cache componentByBaseline = new Cache ();

	/** Get the components associated with the given baselines.
	 * Any subset is cached for re-use.
	 * @param baselineSels List of baseline selectors.
	 * @param objSelector True to use objSels as the cache key.
	 * @param feedback Feedback for tracking command execution.
	 * @return Component selectors corresponding with input ordinally.
	 * @throws WvcmException
	 */
	public List<String> getComponents(
			List<String> baselineSels,
			boolean objSelector,
			SrvcFeedback feedback)
	throws WvcmException {
		List<String> result = new ArrayList<String> (baselineSels.size());
		List<String> subsetToCompute = new ArrayList<String> ();
		// Separates cache entries looked up by object selector from those looked up by uuid, so
		// the same string under either form cannot collide.
		String key = objSelector ? "objSel" : "uuid";
		// Empty input returns an empty list without touching the cache or running a command.
		if (baselineSels.isEmpty()) {
			return result;
		}
		for (String baselineSel : baselineSels) {
			String componentName = componentByBaseline.get(key, baselineSel);
			if (componentName == null) {
				subsetToCompute.add(baselineSel);
			}
		}
		List<String> computedComponents = Collections.emptyList();
		if (subsetToCompute.size() > 0) {
			computedComponents = computeComponents(subsetToCompute, objSelector, feedback);
			componentByBaseline.put(key, subsetToCompute, computedComponents);
		}
		// Entries still missing from the cache after the put are filled from computedComponents in
		// order. This relies on those misses coming up in the same order as they were added to
		// subsetToCompute. Running out of computed values throws instead of returning a short
		// list.
		Iterator<String> it = computedComponents.iterator();
		for (String baselineSel : baselineSels) {
			String componentName = (String) componentByBaseline.get(key, baselineSel);
			if (componentName == null) {
				if (it.hasNext()) {
					componentName = it.next();
				} else {
					throw new IllegalStateException("Uncached component list is not of expected length");
				}
			}
			result.add(componentName);
		}
		return result;
	}
	/** Get the component associated with the given baseline. */
	public String getComponent(String baselineSel, boolean objSelector, SrvcFeedback feedback) throws WvcmException {
		// A single input yields exactly one result, so get(0) is always in range.
		return getComponents(
				Collections.singletonList(baselineSel),
				objSelector, feedback).get(0);
	}
	/** Get all rooted component selectors to rooted directories for the indicated stream.
	 * @param streamSel Stream to get rooted components for.
	 * @param viewTag View the command that executes command is running in, or null.
	 *   If not null, returned rootedDir values are absolute pathnames in the view.
	 *   Otherwise they are relative pathnames, relative to the VOB or project vob.
	 * @param feedback Feedback for tracking command execution.
	 * @return rootedComponents/rootedDir map, with all elements non-null strings. The rootedDirs are
	 *   absolute pathnames into the view whose view tag is given.
	 * @throws WvcmException
	 */
	public Map<String, String> getRootedComponents(
			String streamSel, String viewTag, SrvcFeedback feedback) throws WvcmException {
		return getRootedComponentsHelper(streamSel, viewTag, false, feedback);
	}
	
	/** Get the rooted components (all or only modifiable, depending on the flag).
	 * @param streamSel Stream to get rooted components for.
	 * @param viewTag View the command that executes command is running in, or null.
	 *   If not null, returned rootedDir values are absolute pathnames in the view.
	 *   Otherwise they are relative pathnames, relative to the VOB or project vob.
	 * @param onlyModifiable True if only modifiable components should be fetched, false
	 *   if all rooted components should be fetched.
	 * @param feedback Feedback for tracking command execution.
	 * @return rootedComponents/rootedDir map, with all elements non-null strings. The rootedDirs are
	 *   absolute pathnames into the view whose view tag is given.
	 * @throws WvcmException
	 */
	private Map<String, String> getRootedComponentsHelper(
			String streamSel, String viewTag, boolean onlyModifiable, SrvcFeedback feedback) throws WvcmException {
		List<String> allComponents = getRootedComponentNameSelectors(streamSel, onlyModifiable, feedback);
		// A null viewTag leaves the path into the view null, so root directories come back
		// relative to the VOB or project VOB.
		Map<String, String> result = computeComponentRootDirs(
				allComponents,
				viewTag == null
				  ? null
				  : getPathIntoView(viewTag),
			    feedback);
		return result;
	}
	
	/** Gets the list of component specifiers (names, with optional project vob) for all rooted components.
	 * @param streamSel Stream Selector to get root components from.
	 * @param onlyModifiable If true, only the Modifiable components will be returned.
	 *                       If false, all rooted components will be returned (even read-only ones).
	 * @param feedback Feedback for tracking command execution.
	 * @return List of all rooted components, not necessarily sorted. */
	public List<String> getRootedComponentNameSelectors (
			String streamSel,
			boolean onlyModifiable,
			SrvcFeedback feedback) throws WvcmException {
		if (streamSel  ==  null) {
			throw new IllegalArgumentException ("Stream selector must not be null");
		}
		if (onlyModifiable) {
			List<String> lines = ctProvider.executeGetValues(
				feedback, "describe", "-fmt", "%[mod_comps]CXp", streamSel);
			List<String> allComponents = CommandResult.splitStdOutList(lines);
			return allComponents;
		} else { // All
			// All rooted components, including the read-only ones, are taken
			// from the foundation baselines.
			return new ArrayList<String> (getFoundationBaselines(streamSel, true, feedback).keySet());
		}
	}
	/** Get all modifiable rooted components for the indicated stream.
	 * @param streamSel Stream to get rooted components for.
	 * @param viewTag View the command that executes command is running in, or null.
	 *   If not null, returned rootedDir values are absolute pathnames in the view.
	 *   Otherwise they are relative pathnames, relative to the VOB or project vob.
	 * @param feedback Feedback for tracking command execution.
	 * @return rootedComponents/rootedDir map, with all elements non-null strings. The rootedDirs are
	 *   absolute pathnames into the view whose view tag is given.
	 * @throws WvcmException
	 */
	public Map<String, String> getModifiableRootedComponents(
			String streamSel, String viewTag, SrvcFeedback feedback) throws WvcmException {
		return getRootedComponentsHelper(streamSel, viewTag, true, feedback);
	}

	/** Get the initial baseline selector for a component.
	 * @param compSel Component selector to get initial baseline for.
	 * @param feedback Feedback for tracking command execution.
	 */
	public String getInitialBaseline(String compSel, SrvcFeedback feedback) throws WvcmException {
		return ctProvider.execute(feedback, "describe", "-fmt", "%[initial_bl]Xp", compSel);
	}

	/** Update the stream-aware view to the current stream configuration.
	 * Fails with METHOD_NOT_SUPPORTED if no snapshot view handle can be obtained.
	 * @param viewTag Tag of view to update.
	 * @param feedback Feedback for tracking command execution.
	 */
	public void syncToStreamConfiguration(String viewTag, SrvcFeedback feedback) throws WvcmException {
		CommandResult r = ctProvider.executeGetResult(feedback, "setcs", "-stream", "-tag", viewTag);
		final String stdErr = r.getStdErr();
		// Checked before assertSuccess so this failure surfaces as METHOD_NOT_SUPPORTED rather
		// than as a generic command failure.
		if (stdErr.contains("cleartool: Error: Unable to get snapshot view handle")) {
			throw new WvcmException(
					NLS.bind(Messages.CCaseLib_ERROR_CCLT, stdErr),
			        ReasonCode.METHOD_NOT_SUPPORTED);
		}
		r.assertSuccess( IGNORE_NoViewInfo );
	}
	/** Get the Current Activity for the indicated view.
	 * @param viewTag Tag of view to get current activity for.
	 * @param feedback Feedback for tracking command execution.
	 * @return Universal activity selector, or null if not currently in an activity.
	 */
	public String getCurrentActivity (String viewTag, SrvcFeedback feedback) throws WvcmException {
		String curAct =
			ctProvider.execute(feedback, "lsactivity", "-cact", "-fmt", "%[universal_selector]p", "-view", viewTag);
		// Empty output means the view has no current activity.
		return curAct.length()==0
		  ? null
		  : curAct;
	}
	/** Get an ordered directory listing of the parent VOB for the given object.
	 * @param verString Objectselector for the directory object.
	 * @param vobuuid UUID of the VOB the vstring belongs to.
	 * @param feedback Feedback for tracking the operation.
	 * @return Directory entries in the order returned by ClearCase. Keys are usel
	 * strings, values are (final) pathname element strings. 
	 * lost+found is filtered out.
	 */
	public CCaseDirectoryEntryMap getDirectoryOfVobObjects (
		String verString,
		String vobuuid,
		SrvcFeedback feedback)
		throws WvcmException {
		if (verString == null) {
			throw new IllegalArgumentException ("Null version for getDirectory()");
		}
		// Get raw directory listing.
		List<String> entryLines = ctProvider.executeGetValues(feedback, "ls", "-dump", verString);
		if (entryLines  ==  null) {
			throw new IllegalArgumentException ("getDirectoryOfVobObjects: null result from executing ls -dump of "
				+ verString);
		}
		CCaseDirectoryEntryMap result = new CCaseDirectoryEntryMap(entryLines.size());
		boolean lookingForName  =  true;
		String name  =  null;
		for (String line : entryLines) {
			// Two-state parse of ls -dump. A name line is followed by its cataloged oid line.
			// Lines in between are ignored.
			if (lookingForName) {
				Matcher nameMatcher = NAME_PATTERN.matcher(line);
				if (nameMatcher.find()) {
					name = nameMatcher.replaceFirst("$1");
					// Stays in the name-seeking state, so the oid line for lost+found never
					// matches and is skipped.
					if (name.equals("lost+found")) {
						continue; // not supported
					}
					lookingForName = false; // go to next line
				}
			} else {
				    Matcher oidMatcher = OID_PATTERN.matcher(line);
					if (oidMatcher.find()) {
						final String oid = oidMatcher.replaceFirst("$1");
						// The entry is keyed by a universal selector built from the VOB uuid and
						// the oid. A repeated oid replaces the earlier name.
						String usel = ObjSelUtils.makeUsel(vobuuid, oid);
						result.put(usel, name);
						lookingForName = true; // back to looking for name.
						name = null;
					}
				}
		}
		return result;
	}
	 
	/** Pattern to extract name from directory dump. */
    private final static Pattern NAME_PATTERN
      = Pattern.compile("===> name: \"(.*?)\", ino: .*");
	/** Pattern to extract oid from directory dump. */
	private final static Pattern OID_PATTERN  =  Pattern .compile("     cataloged oid: ([0-9a-f.:]+) \\(mtype .*");
	/** Pattern to extract Element Db-id from cleartool dump. */
	private final static Pattern ELEM_DBID_PATTERN  =  Pattern .compile("^elem=([0-9]+)  branch=.*");
	/** Pattern to extract OID from cleartool dump. */
	private final static Pattern DUMP_OID_PATTERN  =  Pattern .compile("^oid=([^ ]*)");
	/** Pattern to extract mtype from directory dump. */
	private final static Pattern MTYPE_PATTERN  =  Pattern .compile("     cataloged oid: [0-9a-f.:]+ \\(mtype ([0-9]+)\\)");

	/** Get the universal selector of the element of the indicated version.
	 * For a symbolic link, an oid selector built from the dump is returned.
	 * @param verSelectorString Version selector to dump.
	 * @param vobSel Selector of the VOB the version lives in.
	 * @param feedback Feedback for tracking operation.
	 * @return element selector, or null if none found.
	 * @throws WvcmException
	 */
	public String getElementUsel (
		String verSelectorString,
		String vobSel,
		SrvcFeedback feedback)
		throws WvcmException {
		List<String> verDump  = ctProvider.executeGetValues(feedback, "dump", verSelectorString);
		String oid  =  null;
		for (String line : verDump) {
			Matcher dbidMatcher  =  ELEM_DBID_PATTERN. matcher(line);
			// The first elem= line wins and is resolved through a dbid selector. Later lines are
			// not read.
			if (dbidMatcher. find()) {
				String elemDbidString = dbidMatcher.replaceAll("$1");
				String dbidSel = ObjSelUtils.formatSelector("dbid", elemDbidString, vobSel);
				String oidSel = getUniversalSelector(dbidSel,feedback);
				return oidSel;
			}
			Matcher dumpOidMatcher  =  DUMP_OID_PATTERN. matcher(line);
			if (dumpOidMatcher. find()) {
				// Remembers the most recent oid= line. The symbolic link case below uses it, so an
				// oid= line must come before the mtype line. Otherwise the oid passed to
				// formatSelector is null.
				oid = dumpOidMatcher. group(1);
			}
			if (line.startsWith("mtype=symbolic link")) {
				return ObjSelUtils.formatSelector("oid", oid, vobSel);
			}
		}
		return null;
	}
	/** Get the element pathnames for the given selectors.
	 * @param pathNames  List of Object Selectors. These can be version selectors (outside of
	 * the view), or element selectors (within the view).
	 * @return List of pathName.
	 * @throws WvcmException
	 */
	private List<String> getElemPathNames (List<String> pathNames,SrvcFeedback feedback)  throws WvcmException {
		// IGNORE_Nothing makes any describe failure surface as an error.
		List<String> elemPathNamesAlmost  =  describeGetElemPathnames(pathNames , IGNORE_Nothing,  feedback);
		List<String> result  =  new ArrayList<String> (elemPathNamesAlmost . size());
		for (String elemPathName : elemPathNamesAlmost ) {
			result.add(ObjSelUtils.extendedElemPathName (elemPathName));
		}
		return result;
	}
	/** Get the element pathname for the given selector. */
	 private String getElemPathName (String pathName, SrvcFeedback feedback)
	 throws WvcmException {
		return getElemPathNames(
				Collections.singletonList(pathName), feedback).get(0);
	}
	/** Get the universal selectors of the given objects.
	 * @param objNames  List of Object names (paths and object-selectors), can be mixed.
	 * @return List of selectors, ordinal with objNames.
	 * @throws WvcmException
	 */
	private List<String> computeUniversalSelectors (List<String> objNames, SrvcFeedback feedback)
	throws WvcmException {
		// The \n reaches cleartool's -fmt as a backslash-n escape, so each object's output ends in
		// a newline. The ArrayList copy makes the argument list resizable, unlike the
		// Arrays.asList view.
		List<String> cleartoolArgs = new ArrayList<String> (Arrays.asList("describe", "-fmt", "%[universal_selector]p\\n"));
		return executeBatched(feedback, cleartoolArgs, objNames);
	}
	/** Get the universal selector of the given object.
	 * @param objName Pathname of selector.
	 * @param feedback To track command execution.
	 */
	private String computeUniversalSelector (String objName, SrvcFeedback feedback)
	throws WvcmException {
		return computeUniversalSelectors(
				Collections.singletonList(objName), feedback).get(0);
	}
	/** Get the universal selectors of the given object and/or selectors. */
	public List<String> getUniversalSelectors (List<String> objNames, SrvcFeedback feedback) throws WvcmException {
		List<String> result = new ArrayList<String> (objNames.size());
		boolean needCompute  =  false;
		// All or nothing. If every name is already a universal selector, no command runs.
		// Otherwise the whole list, including names that are already universal, is recomputed in
		// one batch so positions stay aligned with objNames.
		for (String objName : objNames) {
			if (!ObjSelUtils.isUniversalSelector(objName)) {
				result.clear();
				needCompute  =  true;
				break;
			}
			result.add(objName);
		}
		if (needCompute) {
			result  = computeUniversalSelectors(objNames, feedback);
		}
		return result;
	}
	/** Get the universal selector of the given object or selector. */
	public String getUniversalSelector (String objName, SrvcFeedback feedback) throws WvcmException {
		return getUniversalSelectors(
				Collections.singletonList(objName), feedback).get(0);
	}
	/** Get the list of entries in the given file system directory.
	 * @param pathname  Pathname or objectselector to get info for.
 	 * @return Map of entries.
 	 *   Keys of map are filenames, values are whether the entry is an FS dir
 	 *   (whether the Java File.isDirectory() test for that pathname element returns true).
	 * @throws WvcmException
	 */
	public Map<String, Boolean> getFSDirectory (String pathname, SrvcFeedback feedback) throws WvcmException {
		if (pathname == null) {
			throw new IllegalArgumentException("Null pathname for getFSDirectory()");
		}
		// An oid selector is first turned into a file system path with no version extension, so
		// File can list it.
		String targetName = ObjSelUtils.isOidSelector(pathname)
			? gpathNoVersionExtension(pathname, null, feedback)
			: pathname;
		File rootdir = new File (targetName);
		File files[] = rootdir.listFiles();
		// listFiles returns null both for a non-directory and for a directory that cannot be read.
		if (files  == null) {
			// Not a directory, or it cannot be listed.
			throw new IllegalArgumentException("Can't list files for non-directory: " + targetName);
		}
		Map<String, Boolean> result = new HashMap<String, Boolean> (files.length);
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// File.exists follows symbolic links, so dangling links and entries that vanished
			// after listing are left out.
			if (file.exists()) {
				boolean isDirectory = file.isDirectory();
				result.put(file.getName(), new Boolean(isDirectory));
			}
		}
		return result;
	}
	/** Get the contents of the given ClearCase directory path.
	 * This methods calls ls -dump.
	 * @param pathname  Version-extended element pathname or version selector (version-extended element pathname sans version).
	 * @return Map of entries, keys are names, values mtype of the element. lost+found is filtered out.
	 * @throws WvcmException
	 */
	public Map<String, String> getCCDirectory (String pathname, SrvcFeedback feedback) throws WvcmException {
		if (pathname == null) {
			throw new IllegalArgumentException ("Null pathname for getCCDirectory()");
		}
		String targetName = ObjSelUtils.isOidSelector(pathname)
			? gpathNoVersionExtension(pathname, null, feedback)
			: pathname;

		List<String> entryLines = directoryTreeHelper(targetName, false, feedback);

		Map<String, String> result = new HashMap<String, String> ();
		String name  =  null;
		for (String line : entryLines) {
			// A null name means a name line is being sought. Resetting it for lost+found keeps
			// that entry's mtype line from being recorded.
			if (name == null) {
				Matcher nameMatcher = NAME_PATTERN.matcher(line);
				if (nameMatcher.find()) {
					name = nameMatcher.group(1);
					if (name.equals("lost+found")) {
						name = null; // not supported
					}
				}
			} else {
				Matcher mtypeMatcher = MTYPE_PATTERN.matcher(line);
				if (mtypeMatcher. find()) {
					final String mtype = mtypeMatcher.group(1);
					// mtype is kept as its digit string. A repeated name replaces the earlier
					// entry.
					result.put(name,  mtype);
					name  =  null; // back to looking for name.
				}
			}
		}
		return result;
	}
	/** Run cleartool ls on the target, either recursively or as a dump.
	 * 
	 * @param targetName The ls target.
	 * @param doRecurse Whether to recurse.
	 * @param feedback Feedback for reporting errors.
	 * @return stdout lines if successful.
	 * @throws WvcmException
	 */
	private List<String> directoryTreeHelper(String targetName, boolean doRecurse, SrvcFeedback feedback) throws WvcmException {
		// A capacity of four fits the longest argument list built here: ls -recurse -short target.
		List<String> args = new ArrayList<String> (4);
		args.add("ls");
		if (doRecurse) {
			args.add("-recurse");
			args.add("-short");
		} else {
			args.add("-dump");
		}
		args.add(targetName);
		CommandResult r = ctProvider.executeGetResult(feedback, null, args);
		// A target outside a VOB is reported as METHOD_NOT_SUPPORTED. Any other non-zero status
		// goes through assertSuccess, which ignores nothing.
		if (r.getStat() != 0) {
			String pattern = "cleartool: Error: Pathname is not within a VOB:";
			if (r.getStdErr() != null && r.getStdErr().startsWith(pattern)) {
				throw new WvcmException (r.toString(), ReasonCode.METHOD_NOT_SUPPORTED);
			} else {
				r.assertSuccess(IGNORE_Nothing);
			}
		}
		List<String> stdOutList = r.getStdOutList();
	
		if (r.getStdOutList() == null) {
			throw new IllegalArgumentException ("directoryTreeHelper: null result from executing cleartool ls of "
				+ targetName);
		}
		return stdOutList;
	}
	/** Get gPath without the version extension. */
	private String gpathNoVersionExtension (String pathname, String viewTag, SrvcFeedback feedback)
	throws WvcmException {
		// Drops the version extension. For example, /vobs/a/f.c@@/main/3 becomes /vobs/a/f.c. A
		// trailing @@ with nothing after the slash is left as is.
		return gpath(pathname, viewTag, feedback).replaceAll("@@/.+", EMPTY_STRING);
	}
	/** Get the latest baselines of the rooted components. */	
	public List<String> getLatestRootedBaselines (String streamSel,  SrvcFeedback feedback) throws WvcmException {

		List<String> allBaselines = getLatestBaselines(streamSel,  feedback);

		//   Get all rooted components, and collect all rooted baselines
		//   from these rooted components.
		
		List<String> rootedComponents
		  = getUniversalSelectors(new ArrayList<String> (getRootedComponents (streamSel, null, feedback).keySet()), feedback);
		List<String> allComponents = getComponents(allBaselines, false, feedback);

		List<String> result = new ArrayList<String> (rootedComponents.size());
		Iterator<String> it = allComponents.iterator();
		// Walks baselines and components in parallel, relying on getComponents returning one
		// component per baseline in input order.
		for(String baseline : allBaselines) {
			if (it.hasNext()) {
				String component = it.next();
				if (rootedComponents.contains(component)) {
					result.add(baseline);
				}
			} else {
				throw new IllegalStateException("Number of components does not match number of baselines");
			}
		}
		return result;
	}
	/** Get the set of latest baselines in the indicated stream.
	 * @param streamSel Selector of stream to get baselines from.
	 * @param feedback Feedback for tracking command execution.
	 */
	public List<String> getLatestBaselines(String streamSel, SrvcFeedback feedback) throws WvcmException {
		List<String> baselines = ctProvider.executeGetValues(
				feedback, "describe", "-fmt", "%[latest_bls]CXp", streamSel);
		return CommandResult.splitStdOutList(baselines);
	}
	public static String[] getObjInfoTokens(
			String line, int count, List<String> cleartoolArgs, List<String> objNames, List<String> fullStdOutList) {
		// String.split drops trailing empty strings. With count 2, "sel|" gives one token, not
		// two, and throws. A '|' inside a field gives too many tokens and also throws.
		String[] tokens = line.split("\\|");
		if (tokens.length != count) {
			String argString = (cleartoolArgs==null) ? "<command not provided>" : CommonUtils.myToString(' ', cleartoolArgs, false);
			String objString = (objNames==null) ? "<object names not provided>" : CommonUtils.myToString(' ', objNames, false);
			String stdOutString = (fullStdOutList==null) ? "<stdout not provided>" : CommonUtils.myToString('\n', fullStdOutList, false);
			throw new IllegalStateException(String.format(
            "stdout line contains %d tokens, but expected %d tokens separated by '|'.\n" +
            "Line:\n%s\nCleartool command and full output:\n\n%s\n%s\n\n%s\n",
            tokens.length, count, line, argString, objString,stdOutString));
		}
		return tokens;
	}
	public static String[] getObjInfoTokens(String line, int count) {
		return getObjInfoTokens(line, count, null, null, null);
	}
	
	/** Map VOB family UUIDs to VOB tags. */
	private HashMap<String,String> vobFamily2VobTag = new HashMap<String,String>();
	/** Get VOB tag from VOB Family uuid.
	 * 
	 * @param vobFamilyUUID UUID to find the VOB tag of.
	 * @param feedback feedback object for tracking command execution.
	 * @return vob tag corresponding to uuid, or the empty string if not found.
	 */
	public String computeVobTagFromVobFamilyUuid(String vobFamilyUUID, SrvcFeedback feedback) throws WvcmException {
		// containsKey rather than a null test, because a not-found result is cached as the empty
		// string.
		if (vobFamily2VobTag.containsKey(vobFamilyUUID)) {
			return (String) vobFamily2VobTag.get(vobFamilyUUID);
		}
		// Same behaviour as IGNORE_NoViewInfo; a new instance is built on each call.
		ResultBehaviorFlags ignoreFlags = new ResultBehaviorFlags(Kind.IGNORE_NO_VIEW_INFO);
		List<String> lines = ctProvider.executeGetValues(feedback, null, ignoreFlags, "lsvob", "-short", "-family", vobFamilyUUID);
		int count = lines.size();
		// More than one tag is reported as CONFLICT and is not cached, so the lookup runs again on
		// the next call.
		if (count > 1) {
			// More than one VOB tag for the family.
	        throw new WvcmException (
	        		NLS.bind(Messages.ERR_TOO_MANY_VOB_TAGS_WITH_COUNT, vobFamilyUUID, count),
	        		ReasonCode.CONFLICT);
		}
		// No tag gives the empty string, which is cached so later calls skip the lsvob.
		String vobTag = (count > 0) ? (String) lines.get(0) : EMPTY_STRING;
		vobFamily2VobTag.put(vobFamilyUUID, vobTag);
		return vobTag;
	}
	/** Get the stream portions of a stream-aware view.
	 * 
	 * @param viewTag Tag of view to get the stream of.
	 * @param feedback Feedback for tracking command execution.
	 * @return The stream universal selector and the stream name.
	 * @throws WvcmException
	 */
	private String[] getViewsStreamSelectorParts(String viewTag, SrvcFeedback feedback) throws WvcmException {
		ResultBehaviorFlags ignoreFlags = IGNORE_NotFound_NoViewInfo;
		String stdout = ctProvider.execute(
		    feedback, null, ignoreFlags,
		    "lsstream", "-fmt", "%[universal_selector]%Xp|%n",
			"-view", viewTag);
		// Exactly two fields are expected: [0] is the universal selector and [1] is the stream
		// name.
		String[] parts = getObjInfoTokens(stdout, 2);
		return parts;
	}

	/**  Cache of streams by view tag. */
	private Cache streamByView = new Cache();


	/** Get the stream universal selector that is configured into the given view.
	 * Non-empty results are cached.
	 * @param viewTag Tag of the view.
	 * @param feedback Feedback for tracking command execution.
	 */
	public String getStreamUniversalSelector(String viewTag, SrvcFeedback feedback) throws WvcmException {
		String streamSel = streamByView.get(null, viewTag);
		if (streamSel == null) {
			streamSel = getViewsStreamSelectorParts(viewTag, feedback)[0];
			// An empty selector (a view with no stream) is not cached, so it is queried again next
			// time.
			if (streamSel.length()>0) {
				streamByView.put(null, viewTag, streamSel);
			}
		}
		return streamSel;
	}
	
	/**  Cache of projects by stream selector. */
	private Cache projectByStream = new Cache();

	/** Given a stream selector get the object selector of its project.
	 * 
	 * @param streamSel Stream to get the project for.
	 * @param feedback Feedback for tracking command execution.
	 * @return Project object selector.
	 * @throws WvcmException
	 */
	public String getProjectObjectSelector(String streamSel, SrvcFeedback feedback) throws WvcmException {
		String projectSel = projectByStream.get(null, streamSel);
		if (projectSel == null) {
			projectSel = ctProvider.execute(feedback, "describe", "-fmt", "%[project]Xp", streamSel);
			// Only null is left uncached. An empty result is stored and returned from then on.
			if (projectSel != null) {
				projectByStream.put(null, streamSel, projectSel);
			}
		}
		return projectSel;
	}
}
