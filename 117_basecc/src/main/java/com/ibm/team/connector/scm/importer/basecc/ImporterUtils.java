/*
 * Compares the versions of an element history on the source side (variables prefixed cc) with the
 * versions imported into the repository (prefixed jazz), and supplies the property, file, message
 * and logging helpers that the importer and exporter share. Validation re-reads both histories
 * with PR_CHILD_LIST_VV and builds a filtered version forest for the cc side through
 * computeVersionTreeForest. It then pairs each cc version with the imported version that stores
 * its USel, and reports every property or predecessor mismatch to a ResourceUnmatchHandler. Long
 * strings are kept as chained user properties named name, name_2, name_3 of at most
 * SMALL_STRING_BYTES UTF-8 bytes each; splitPropertyByLimit writes them and
 * getScmUserPropertyBeyondLimit joins them back. The static msgs table supplies the explanation
 * and user-action text that operationalMsg appends to each message.
 */
package com.ibm.team.connector.scm.importer.basecc;

import com.ibm.rational.wvcm.ct.CTProvider;
import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.interop.ResourceVerifier;
import com.ibm.rational.wvcm.interop.ResourceVerifier.Context;
import com.ibm.rational.wvcm.interop.ResourceVerifier.MessageHandler;
import com.ibm.rational.wvcm.interop.ResourceVerifier.MessageKind;
import com.ibm.rational.wvcm.interop.ResourceVerifier.ResourceUnmatchHandler;
import com.ibm.rational.wvcm.interop.ResourceVerifier.ResourceUnmatchKind;
import com.ibm.rational.wvcm.interop.ResourceVerifier.ValueUnmatchedKind;
import com.ibm.rational.wvcm.interop.ResourceVerifier.VersionVerifier;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.client.JzRepoComponent;
import com.ibm.team.connector.scm.client.JzRepoResource;
import com.ibm.team.connector.scm.client.JzRepoResource.LinkTypeInfo;
import com.ibm.team.connector.scm.client.JzRepoVersionHistory;
import com.ibm.team.connector.scm.importer.basecc.ImportParameters.CreateSymbolicLink;
import com.ibm.team.connector.scm.importer.basecc.TreeNode.UpdateLinksVisitor;
import com.ibm.team.connector.scm.importer.basecc.VersionFilters.FilterType;
import com.ibm.team.connector.scm.importer.basecc.WarningWriter.WarningKind;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.wvcm.Feedback;
import javax.wvcm.PropertyNameList.PropertyName;
import javax.wvcm.PropertyRequestItem.PropertyRequest;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Version;
import javax.wvcm.VersionHistory;
import javax.wvcm.Workspace;
import javax.wvcm.WvcmException;
import javax.wvcm.WvcmException.ReasonCode;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A stateless holder of static members; every method is static and no instance state exists.
 */
public class ImporterUtils {

    /**
     * Charset name passed to String.getBytes whenever a length is measured in bytes, so every byte
     * limit in this class counts UTF-8 bytes.
     */
    public static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	/**
	 * Basename of the file that holds export information.
	 */
	public static final String exportInfoFileBasename = "exportInfo"; //$NON-NLS-1$

	/**
	 * Basename of the file that holds import information.
	 */
	public static final String importInfoFileBasename = "importInfo"; //$NON-NLS-1$

	/**
	 * Basename of the metadata file for folder entries.
	 */
	public static final String folderEntriesFileBasename = "metadataForFolderEntries"; //$NON-NLS-1$
	/**
	 * Basename of the metadata file for versions.
	 */
	public static final String versionsFileBasename = "metadataForVersions"; //$NON-NLS-1$
	/**
	 * Basename of the file that holds configuration entries.
	 */
	public static final String configFileBasename = "configurationEntries"; //$NON-NLS-1$

	/**
	 * Full file name of the user map, including its properties extension.
	 */
	public static final String userMapFilename = "userMap.properties"; //$NON-NLS-1$

	/**
	 * Basename of the archive that holds version contents; dataFileSuffix is appended to it.
	 */
	public static final String dataFileBasename = "versionData"; //$NON-NLS-1$
	public static final String dataFileSuffix = ".zip"; //$NON-NLS-1$

	/**
	 * Byte limit for each chunk of a chained user property; splitPropertyByLimit cuts values into
	 * pieces no longer than this in UTF-8.
	 */
	public static final int SMALL_STRING_BYTES = 250;
	/**
	 * Intermediate byte limit for strings of medium length.
	 */
	public static final int MEDIUM_STRING_BYTES = 1000;
	/**
	 * 1 << 15 is 32768 bytes; setCommentProperty keeps at most this many UTF-8 bytes of a comment
	 * and moves the rest into chained properties.
	 */
	public static final int LARGE_STRING_BYTES = 1 << 15;

	/**
	 * Longest property key putAttributeToProperties will store; longer keys are cut to 128
	 * characters before any conflict suffix is added.
	 */
	public static final int SCM_PROPERTY_NAME_MAX = 128;
	/**
	 * Prefix that putAttributeToProperties puts before every attribute name, so attribute
	 * properties share one name space apart from the other interop properties.
	 */
	public static final String PNPREFIX_VERSION_ATTRIBUTE = "Version.Attribute.";
    /**
     * Property names read from imported versions; validateVersion compares the version name,
     * element USel, branch name and original creator stored under them with the cc version's own
     * values.
     */
    public static final PropertyName<String>
	    PN_ELEMENT_UNIVERSAL_SELECTOR = new PropertyName<String>("com.ibm.team.interop", "Element.UniversalSelector"),
	    PN_ELEMENT_TARGET_ELEMENT_UNIVERSAL_SELECTOR = new PropertyName<String>("com.ibm.team.interop", "Element.TargetElementUniversalSelector"),
	    PN_BRTYPE_DISPLAYNAME = CTProvider.PN_BRTYPE_DISPLAYNAME,
	    PN_VERSION_NAME                                   = new PropertyName<String>("com.ibm.team.interop","Version.Name"),
	    PN_VERSION_UNIVERSAL_SELECTOR                     = new PropertyName<String>("com.ibm.team.interop","Version.UniversalSelector"),
	    PN_PRED_VER_UNIVERSAL_SELECTOR                    = new PropertyName<String>("com.ibm.team.interop","Predecessor.Version.UniversalSelector"),
	    PN_VERSION_ORIGINAL_CREATOR                       = new PropertyName<String>("com.ibm.team.interop","Version.OriginalCreator");

	/**
	 * Names for the creation state, the overflow of a long comment and the activity name;
	 * PN_CHANGESET_COMMENT holds whatever setCommentProperty cut off beyond LARGE_STRING_BYTES.
	 */
	public static final PropertyName<String>
	    PN_CREATION_STATE = new PropertyName<String>("com.ibm.team.interop","CreationState"),
        PN_CHANGESET_COMMENT = new PropertyName<String>("com.ibm.team.interop","ChangesetComment"),
        PN_ACTIVITY_NAME    = CTProvider.PN_ACTIVITY_NAME;

    /**
     * The original main predecessor and the chain of original merge predecessors, stored as
     * originalMergePredecessors_0, _1, ...; the VALIDATE_BY_ORIG_WHEN_POSSIBLE branch of
     * validateVersion reads them.
     */
    public static final PropertyName<String>
        PN_ORIGINAL_PREDECESSOR = new PropertyName<String>("com.ibm.team.interop","originalPredecessor"),
        PN_ORIGINAL_MERGE_PREDECESSORS = new PropertyName<String>("com.ibm.team.interop","originalMergePredecessors");

	/**
	 * One shared comparator, used to sort the cc merge predecessors by version name before they
	 * are paired with the imported names.
	 */
	private static final CcTreeNodeVerNameComparator ccTreeNodeVerNameComp = new CcTreeNodeVerNameComparator();

    /**
     * Requests for the branch-type display name and the activity name, reused inside the larger
     * requests below.
     */
    public static PropertyRequest PR_BRTYPE_DISPLAYNAME = new PropertyRequest(PN_BRTYPE_DISPLAYNAME);
    public static PropertyRequest PR_ACTIVITY_NAME = new PropertyRequest(PN_ACTIVITY_NAME);
    /**
     * Base properties of one version: name, identifier, branch, executable flag, content type,
     * charset, line separator, creator, activity, comment and creation date, which together cover
     * what validateVersion reads.
     */
    public static PropertyRequest PR_VP_BASE = new PropertyRequest(Version.VERSION_NAME,
            Resource.RESOURCE_IDENTIFIER, PR_BRTYPE_DISPLAYNAME, Resource.IS_EXECUTABLE,
            Resource.CONTENT_TYPE, Resource.CONTENT_CHARACTER_SET, InteropUtilities.PN_LINE_SEPARATOR,
            Resource.CREATOR_DISPLAY_NAME, PR_ACTIVITY_NAME, Version.COMMENT, Resource.CREATION_DATE);
    /**
     * Adds each predecessor's USel and version name as a nested request, because predecessor
     * validation reads PN_VERSION_NAME from the predecessor list without another round trip,
     * together with the interop name, USel and original-predecessor properties.
     */
    public static PropertyRequest PR_VP = new PropertyRequest(PR_VP_BASE,
            Version.PREDECESSOR_LIST.nest(PN_VERSION_UNIVERSAL_SELECTOR, PN_VERSION_NAME),
            PN_VERSION_NAME, PN_VERSION_UNIVERSAL_SELECTOR, PN_ELEMENT_UNIVERSAL_SELECTOR, PN_VERSION_ORIGINAL_CREATOR,
            PN_ORIGINAL_PREDECESSOR, PN_ORIGINAL_MERGE_PREDECESSORS);
    /**
     * Adds the SHA-256 content hash, used by the hash check, and the obsolete flag, read by the
     * NO_OBSOLETE_BRANCHES filter, on top of PR_VP.
     */
    public static PropertyRequest PR_VV = new PropertyRequest(InteropUtilities.PR_SHA_256,
            InteropUtilities.PN_IS_OBSOLETE, PR_VP);
    /**
     * Fetches a history's identifier and its whole child list, with PR_VV for each child, in one
     * read; both histories are re-read with this before validation.
     */
    public static PropertyRequest PR_CHILD_LIST_VV = new PropertyRequest(Resource.RESOURCE_IDENTIFIER,
            VersionHistory.CHILD_LIST.nest(PR_VV));

    // asserts on missing values and throws on unmatched values; used by the test validation
    private static final ResourceUnmatchHandler VERSION_UNMATCH_HANDLER_FOR_TESTS = new ResourceUnmatchHandler() {
        // Test handler: the callers in this file pass the jazz version as this and the cc version
        // as that; a missing value fails an Eclipse Assert, whose message names the side that
        // lacks it, because isNotNull is called on a value already known to be null.
        @Override
        public void notifyNull(ValueUnmatchedKind kind, Object thisValue, Object thatValue,
                Resource thisRes, Resource thatRes, Context context) throws WvcmException {
            // May be null for kinds that getValueNameForUnmatchedVersion does not list, such as
            // the content-character-set or attribute kinds; the null label is then bound into the
            // message.
            String valueName = getValueNameForUnmatchedVersion(kind);
            if (thatValue == null) {
                Assert.isNotNull(thatValue, NLS.bind(Messages.ImporterUtils_ERROR_VALUE_MUST_NOT_BE_NUL_CC, valueName, thatRes.getResourceIdentifier()));
            }
            else if (thisValue == null) {
                Assert.isNotNull(thisValue, NLS.bind(Messages.ImporterUtils_ERROR_VALUE_MUST_NOT_BE_NULL_JAZZ, valueName, thisRes.getResourceIdentifier()));
            }
        }

        // A differing value aborts the test at once with a CONFLICT WvcmException whose message
        // holds both values and both resource identifiers.
        public void notifyUnmatched(ValueUnmatchedKind kind, Object thisValue, Object thatValue,
                Resource thisRes, Resource thatRes, Context context) throws WvcmException {
            String valueName = getValueNameForUnmatchedVersion(kind);
            throw new WvcmException(NLS.bind(Messages.ImporterUtils_ERROR_VALUE_DOES_NOT_MATCH, valueName,
                    thatValue, thisValue, thatRes.getResourceIdentifier(), thisRes.getResourceIdentifier()),
                    ReasonCode.CONFLICT);
        }

        // Differences at resource level, such as a version missing on one side, are deliberately
        // ignored by this handler.
        @Override
        public void notifyUnmatched(ResourceUnmatchKind kind, Resource thisRes, Resource thatRes,
                Context context) throws WvcmException {
        }
    };

	/**
	 * Returns the UUID string of the handle's state id, which differs for each state of an item;
	 * getItemIdValue below returns the item id, shared by all states.
	 */
	public static String getStateIdValue(IItemHandle itemHandle) {
		return itemHandle.getStateId().getUuidValue();
	}

	public static String getItemIdValue(IItemHandle itemHandle) {
		return itemHandle.getItemId().getUuidValue();
	}

	/**
	 * Scans the change set's changes in order and returns the first whose item
	 * ItemUtil.equivItemRef matches h; if none matches it throws a NOT_FOUND WvcmException instead
	 * of returning null.
	 */
	public static IChange getRelevantChange(IChangeSet cs, IVersionableHandle h) throws WvcmException {
		List<IChange> changes = cs.changes();
		for (IChange c : changes) {
			IVersionableHandle changedItem = (IVersionableHandle) c.item();
			boolean equivItemRef = ItemUtil.equivItemRef(h, changedItem);
			if (equivItemRef) return c;
		}
		throw new WvcmException(Messages.ImporterUtils_ERROR_CHANGE_NOT_FOUND, ReasonCode.NOT_FOUND);
	}

	/**
	 * Collects the before state, when present, and all merge states; the set compares by state id,
	 * so a merge state equal to the before state is kept once.
	 */
	public static Set<IVersionableHandle> getDependentStates(IChange change) throws WvcmException {
		Set<IVersionableHandle> dependStates = createStateIdVersionableHandleSet();
		if (change.beforeState() != null)
		    dependStates.add((IVersionableHandle) change.beforeState());
		dependStates.addAll(change.mergeStates());
		return dependStates;
	}

	/**
	 * The TreeSet is ordered and deduplicated by ItemUtil.stateIdComparator, not by equals, so two
	 * handles with the same state id count as one element.
	 */
	public static TreeSet<IVersionableHandle> createStateIdVersionableHandleSet() {
		TreeSet<IVersionableHandle> result = new TreeSet<IVersionableHandle>(ItemUtil.stateIdComparator);
		return result;
	}

	/**
	 * Same state-id ordering and deduplication as above, applied to change sets.
	 */
	public static Set<IChangeSet> createChangeSetStateIdSet() {
		TreeSet<IChangeSet> result = new TreeSet<IChangeSet>(ItemUtil.stateIdComparator);
		return result;
	}

	/**
	 * Delegates to JzRepoVersionHistory.getClonesOfTargets, wrapping the plain Feedback in a
	 * SrvcFeedback as the service layer expects.
	 */
	public static List<JzRepoVersionHistory> lookupClones(JzProvider p, List<String> elementUSels, Feedback f) throws WvcmException {
		List<JzRepoVersionHistory> clones = JzRepoVersionHistory.getClonesOfTargets(p, elementUSels, new SrvcFeedback(f));
		return clones;
	}

	/**
	 * Looks up the CLONE link value for each handle in one call; the result is a TreeMap keyed by
	 * the handles.
	 */
	public static TreeMap<IItemHandle, String> lookupClones(JzProvider p, Collection<IVersionableHandle> handles, Feedback f) throws WvcmException {
		return JzRepoResource.lookupLinkedValues(p, LinkTypeInfo.CLONE, handles.toArray(new IVersionableHandle[0]), new SrvcFeedback(f));
	}

	/**
	 * Builds the component and a version history at the component's location, then reads the
	 * PN_CLONE property; a missing property returns null, otherwise its toString form.
	 */
	public static String lookupClone(JzProvider p, IComponentHandle compHandle, IVersionableHandle handle, Feedback f) throws WvcmException {
		JzRepoComponent comp = JzRepoComponent.create(compHandle, p);
		JzRepoVersionHistory vh = JzRepoVersionHistory.create(p, comp.location(), handle);
		Object value = vh.getThisProperty(InteropCore.PN_CLONE, null, new SrvcFeedback(f));
		return value != null ? value.toString() : null;
	}

	/**
	 * Looks up clones for a single-element list and takes the first entry; a null entry throws
	 * NOT_FOUND naming the element USel.
	 */
	public static IVersionableHandle getVersionableHandle(JzProvider p, String elementUSel, Feedback f) throws WvcmException {
		JzRepoVersionHistory clone = (JzRepoVersionHistory) lookupClones(p, Collections.singletonList(elementUSel), f).get(0);
		if (clone == null) {
			throw new WvcmException(NLS.bind(Messages.ImporterUtils_ERROR_FILE_ITEM_NOT_FOUND_BY_ELEM, elementUSel), ReasonCode.NOT_FOUND);
		}
		return (IVersionableHandle) clone.getItemHandle(new SrvcFeedback(f));
	}

    // ----------------------------------------------------------------------

    public static void validateVersions(VersionHistory ccElement, VersionHistory jazzVersionable, boolean printJazzVersionTree, VersionFiltersForTests filters, Feedback f) throws WvcmException {
        // Re-reads both histories so every child version carries the PR_VV properties before
        // anything is compared.
        ccElement = (VersionHistory) ccElement.doReadProperties(PR_CHILD_LIST_VV);
        jazzVersionable = (VersionHistory) jazzVersionable.doReadProperties(PR_CHILD_LIST_VV);
        // Optional debug output: the imported tree with nodes named by PN_VERSION_NAME, printed to
        // standard output.
        if (printJazzVersionTree) {
            TreeNode<Version> tree = computeVersionTree(jazzVersionable, PN_VERSION_NAME, f);
            tree.print(System.out);
        }
        // The tag-to-workspace map only exists when test filters are given; without filters
        // computeSelectedVersions returns an empty set and never reads it.
        LinkedHashMap<String, Workspace> tags2Workspaces = filters != null ? filters.tags2Workspaces : null;

        ByteArrayOutputStream ccOut = null;
        PrintStream ccPs = null;
        try {
            // The cc tree is printed into this in-memory stream and then discarded, so the print
            // only has to succeed.
            ccOut = new ByteArrayOutputStream();
            ccPs = new PrintStream(ccOut);
            ResourceList<Resource> ccChildList = ccElement.getChildList();
            ResourceList<Resource> jazzChildList = jazzVersionable.getChildList();
            // Pairs each imported version with the cc USel it stores; when several share a USel,
            // only the root of their subtree is kept.
            Map<String, Version> jazzVersionsByCCVerUSel = getImportedVersionsWithoutDuplication(jazzChildList);
            // Test settings: extra or missing versions are not reported, content hashes are
            // compared, creation dates are not, there is no content verifier or message handler,
            // and predecessors are not checked on elements with a merge cycle.
            validateVersions(new Path(""), ccElement, ccChildList, jazzVersionable, jazzVersionsByCCVerUSel, ccPs, filters, tags2Workspaces, //$NON-NLS-1$
                false, true, false, null, null, VERSION_UNMATCH_HANDLER_FOR_TESTS, false, f);
        }
        finally {
            // Closing the PrintStream also closes the byte stream; the second close and any
            // IOException make no difference to an in-memory stream.
            try {
                if (ccPs != null)
                    ccPs.close();
                if (ccOut != null)
                    ccOut.close();
            }
            catch (IOException e) {
            }
        }
    }

	/**
	 * Validates every unfiltered cc version of one element against its imported counterpart in
	 * jazzVersionsByCCVerUSel; when checkMissingVersions is set, it also reports cc versions never
	 * imported and imported versions with no cc source.
	 */
	public static void validateVersions(IPath relativePath, VersionHistory ccElement, ResourceList<Resource> ccChildList
			, VersionHistory jazzVersionable, Map<String, Version> jazzVersionsByCCVerUSel, PrintStream ccPs
			, VersionFilters filters, LinkedHashMap<String, Workspace> tags2Workspaces, boolean checkMissingVersions
			, boolean checkContentHash, boolean checkCreationDate
			, VersionVerifier contentVerifier, MessageHandler messageHandler
			, ResourceUnmatchHandler unmatchHandler, boolean verifyPredecessorWithCycle, Feedback f) throws WvcmException {
	    //validate versions
	    String ccElementUSel = ccElement.getResourceIdentifier();
	    // Set when the cc tree cannot be built because a merge link closes a cycle; predecessor
	    // checks are then skipped unless verifyPredecessorWithCycle asks for them.
	    boolean hasCyclicMergeLink = false;
	    try {
	        // The unfiltered tree is built first only to print it to ccPs and to detect a cycle;
	        // the forest used for checking is built below with the filters.
	        TreeNode<Version> ccTree = computeVersionTree(ccElement, Version.VERSION_NAME, f);
	        ccTree.print(ccPs);
	    }
	    catch (CycleInGraphException e) {
	        hasCyclicMergeLink = true;
	    }
	    // Versions that the tag workspaces select; computeVersionTreeForest keeps these even when
	    // the filters would otherwise drop them.
	    Set<Version> requiredVersions = computeSelectedVersions(ccElement, filters, tags2Workspaces, f);
	    // previousExportedData is null here, so every version takes part in filtering.
	    Forest<Version> forest = computeVersionTreeForest(ccElement, Version.VERSION_NAME, filters, requiredVersions, null, f);
	    Traverser<Version> traverser = new Traverser<Version>();
	    // special handling for aggressive pruning
	    if (filters != null && filters.size() > 0) {
	        // The first root is the history's initial version; computeVersionTreeForest has
	        // already checked that there is exactly one root.
	        TreeNode<Version> mainZero = forest.roots().get(0);
	        traverser.traverseFilteredTree(new UpdateLinksVisitor<Version>(mainZero), mainZero);
	    }
		// Lets the rest of the method call notify without null checks.
		if (messageHandler == null)
			messageHandler = ResourceVerifier.NULL_MESSAGE_HANDLER;
		// Records every cc USel seen, filtered or not, so the final pass does not report imported
		// versions of filtered-out cc versions as extra.
		USelSet ccVerVerified = new USelSet();
		for (Resource ccVer : ccChildList) {
			// The forest was built from the same child list, so every cc version has a node.
			TreeNode<Version> node = forest.get((Version) ccVer);
		    String ccVerUSel = ccVer.getResourceIdentifier();
		    boolean jazzVerExists = jazzVersionsByCCVerUSel.containsKey(ccVerUSel);
		    // Filtered-out versions are neither compared nor reported as missing, but are still
		    // recorded in ccVerVerified below.
		    if (!node.filterOut) {
		        String versionName = ((Version) ccVer).getVersionName();
		        Context context = ResourceVerifier.createDefaultContext(relativePath, versionName);
		        if (jazzVerExists) {
		            // START and END bracket each version's checks; END is sent in finally so the
		            // handler sees it even when a check throws.
		            messageHandler.notify(MessageKind.NOTIFY_START, context);
		            try {
            		    // Predecessors are skipped for cyclic histories unless
            		    // verifyPredecessorWithCycle is set; with filters, plain VALIDATE is used
            		    // because pruning reshapes the links; without filters the original
            		    // predecessor properties are preferred when present.
            		    ValidatePredType validatePredecessor =
            		    		(!verifyPredecessorWithCycle && hasCyclicMergeLink) ? ValidatePredType.NO_VALIDATE :
            		    		    filters != null ?
            		    		        ValidatePredType.VALIDATE :
            		    		        ValidatePredType.VALIDATE_BY_ORIG_WHEN_POSSIBLE;
            			validateVersion(relativePath, node, ccElementUSel, validatePredecessor, jazzVersionsByCCVerUSel, checkContentHash, checkCreationDate, contentVerifier, unmatchHandler);
		            }
		            finally {
		                messageHandler.notify(MessageKind.NOTIFY_END, context);
		            }
		        }
		        else {
		            if (checkMissingVersions) {
		                messageHandler.notify(MessageKind.NOTIFY_START, context);
		                try {
		                    // THIS_VER_IS_NULL with this = null and that = the cc version: the cc
		                    // version was never imported.
		                    unmatchHandler.notifyUnmatched(ResourceUnmatchKind.THIS_VER_IS_NULL, null, (Version) ccVer, context);
		                }
                        finally {
                            messageHandler.notify(MessageKind.NOTIFY_END, context);
                        }
		            }
		        }
		    }
		    ccVerVerified.add(ccVerUSel);
		}
		// Second pass: imported versions whose cc USel did not appear in the cc child list.
		if (checkMissingVersions) {
            for (String ccVerUSel : jazzVersionsByCCVerUSel.keySet()) {
                if (!ccVerVerified.contains(ccVerUSel)) {
                    Version jazzVer = (Version) jazzVersionsByCCVerUSel.get(ccVerUSel);
                    // The name is read from the chained property because the cc version is absent
                    // and cannot supply it.
                    String versionName = getScmUserPropertyBeyondLimit(jazzVer, PN_VERSION_NAME);
                    Context context = ResourceVerifier.createDefaultContext(relativePath, versionName);
                    messageHandler.notify(MessageKind.NOTIFY_START, context);
                    try {
                        // THAT_VER_IS_NULL with that = null: the imported version has no cc
                        // source.
                        unmatchHandler.notifyUnmatched(ResourceUnmatchKind.THAT_VER_IS_NULL, jazzVer, null, context);
                    }
                    finally {
                        messageHandler.notify(MessageKind.NOTIFY_END, context);
                    }
                }
            }
		}
	}

	/**
	 * Maps a mismatch kind to the label used in messages; kinds not listed here, such as
	 * VERSION_VALUE_CONTENT_CHARACTER_SET or VERSION_ATTRIBUTE, give null.
	 */
	public static String getValueNameForUnmatchedVersion(ValueUnmatchedKind kind) {
		String valueName = null;
		if (kind == ValueUnmatchedKind.VERSION_VALUE_SHA_256) {
			valueName = Messages.ImporterUtils_LABEL_CONTENT_HASH;
		}
		else if (kind == ValueUnmatchedKind.VERSION_VALUE_VERSION_NAME) {
		    valueName = Messages.ImporterUtils_LABEL_VER_NAME;
		}
        else if (kind == ValueUnmatchedKind.VERSION_VALUE_ELEMENT_UNIVERSAL_SELECTOR) {
            valueName = Messages.ImporterUtils_LABEL_ELEM_UNIV_SEL;
        }
        else if (kind == ValueUnmatchedKind.VERSION_VALUE_BRTYPE_DISPLAYNAME) {
            valueName = Messages.ImporterUtils_LABEL_BR_NAME;
        }
        else if (kind == ValueUnmatchedKind.VERSION_VALUE_ACTIVITY_NAME) {
            valueName = Messages.ImporterUtils_LABEL_ACTIVITY_NAME;
        }
        else if (kind == ValueUnmatchedKind.VERSION_VALUE_IS_EXECUTABLE) {
            valueName = Messages.ImporterUtils_LABEL_EXEC;
        }
        else if (kind == ValueUnmatchedKind.VERSION_VALUE_COMMENT) {
            valueName = Messages.ImporterUtils_LABEL_COMMENT;
        }
        else if (kind == ValueUnmatchedKind.VERSION_VALUE_CONTENT_TYPE) {
            valueName = Messages.ImporterUtils_LABEL_CONTENT_TYPE;
        }
        else if (kind == ValueUnmatchedKind.VERSION_VALUE_CREATION_DATE) {
            valueName = Messages.ImporterUtils_LABEL_CREATION_DATE;
        }
        else if (kind == ValueUnmatchedKind.VERSION_VALUE_CREATOR_DISPLAY_NAME) {
            valueName = Messages.ImporterUtils_LABEL_ORIGINAL_CREATOR;
        }
        else if (kind == ValueUnmatchedKind.VERSION_VALUE_PRED_LIST_LEN) {
            valueName = Messages.ImporterUtils_LABEL_PRED_LIST_LEN;
        }
        else if (kind == ValueUnmatchedKind.VERSION_VALUE_PRED_VER) {
            valueName = Messages.ImporterUtils_LABEL_PRED_VER;
        }
        else if (kind == ValueUnmatchedKind.VERSION_VALUE_MERGE_PRED_VER) {
            valueName = Messages.ImporterUtils_LABEL_MERGE_PRED_VER;
        }
		return valueName;
	}

    /**
     * How validateVersion checks predecessors.
     */
    public enum ValidatePredType {
        /**
         * Predecessors are not compared at all.
         */
        NO_VALIDATE,
        /**
         * Compare against the originalPredecessor and originalMergePredecessors properties when
         * they are set, otherwise fall back to VALIDATE.
         */
        VALIDATE_BY_ORIG_WHEN_POSSIBLE,
        /**
         * Compare against the names of the imported version's actual predecessor list.
         */
        VALIDATE
    }

	/**
	 * Validates one unfiltered cc node: an optional content check, the property comparison, and
	 * then the predecessor check chosen by validatePredecessor.
	 */
	protected static void validateVersion(IPath relativePath, TreeNode<Version> node, String ccElementUSel
	        , ValidatePredType validatePredecessor, Map<String, Version> jazzVersionsByCCVerUSel
	        , boolean checkContentHash, boolean checkCreationDate, VersionVerifier contentVerifier, ResourceUnmatchHandler unmatchHandler) throws WvcmException {
	    Version ccVer = node.item;
	    String ccVersionName = ccVer.getVersionName();
	    String verUSel = ccVer.getResourceIdentifier();
	    // The caller calls this only when the map holds this USel, so jazzVer is not null.
	    Version jazzVer = (Version) jazzVersionsByCCVerUSel.get(verUSel);
	    if (contentVerifier != null)
	        contentVerifier.verify(relativePath, jazzVer, ccVer);
	    // Full property comparison; checkFull is true through the shorter overload.
	    validateVersion(relativePath, ccVersionName, ccElementUSel, ccVer, jazzVer, checkContentHash, checkCreationDate, unmatchHandler);
	    // NO_VALIDATE has no case and does nothing; VALIDATE_BY_ORIG_WHEN_POSSIBLE breaks only
	    // inside its if, so when no original data exists it falls through into VALIDATE.
	    switch (validatePredecessor) {
    	    case VALIDATE_BY_ORIG_WHEN_POSSIBLE: {
    	        // getScmUserPropertyBeyondLimit joins the chained chunks and returns an empty
    	        // string, not null, when the property is absent.
    	        String origPred = getScmUserPropertyBeyondLimit(jazzVer, PN_ORIGINAL_PREDECESSOR);
    	        // The first merge predecessor is stored under the suffix _0; it is read with the
    	        // chunk reader, so a long value may continue in originalMergePredecessors_0_2 and
    	        // so on.
    	        String origMergePred0 = getScmUserPropertyBeyondLimit(jazzVer, new PropertyName<String>(PN_ORIGINAL_MERGE_PREDECESSORS.getNamespace() ,PN_ORIGINAL_MERGE_PREDECESSORS.getName() + "_0")); //$NON-NLS-1$
    	        // Neither original property is set, so this version was imported without them and
    	        // its real predecessor list is compared instead.
    	        boolean usePrevSemantics = (origPred == null || origPred.isEmpty())
    	            && (origMergePred0 == null || origMergePred0.isEmpty());
    	        if (!usePrevSemantics) {
        	        // Builds a name list in the same shape as a predecessor list: main predecessor
        	        // first, then the merge predecessors.
        	        List<String> origMergePreds = new ArrayList<String>();
        	        // Without an original main predecessor, the name of the first real predecessor
        	        // is used; with an empty predecessor list the main slot is left out.
        	        if (origPred != null && !origPred.isEmpty())
        	            origMergePreds.add(origPred);
        	        else
        	            if (jazzVer.getPredecessorList().size() > 0)
        	                origMergePreds.add((String) jazzVer.getPredecessorList().get(0).getProperty(PN_VERSION_NAME));
        	        // Original merge predecessors are read as _0, _1, _2 ... until the first empty
        	        // value; for example _0 = A, _1 = B and an empty _2 give [main, A, B].
        	        if (origMergePred0 != null && !origMergePred0.isEmpty()) {
        	            origMergePreds.add(origMergePred0);
        	            for (int index = 1; ; index++) {
        	                PropertyName<String> propName = new PropertyName<String>(PN_ORIGINAL_MERGE_PREDECESSORS.getNamespace() ,PN_ORIGINAL_MERGE_PREDECESSORS.getName() + '_' + index);
        	                String origMergePred = getScmUserPropertyBeyondLimit(jazzVer, propName);
        	                if (origMergePred != null && !origMergePred.isEmpty())
        	                    origMergePreds.add(origMergePred);
        	                else
        	                    break;
        	            }
        	        }
        	        else {
        	            // Without original merge data, the real predecessors from index 1 onward
        	            // serve as merge predecessors.
        	            for (int i = 1; i < jazzVer.getPredecessorList().size(); i++) {
                            origMergePreds.add((String) jazzVer.getPredecessorList().get(i).getProperty(PN_VERSION_NAME));
        	            }
        	        }
        	        // The break below skips the VALIDATE case, so the predecessors are checked
        	        // only once.
        	        validateVersionPredecessors(relativePath, node, jazzVer, origMergePreds, unmatchHandler);
        	        break;
    	        }
    	    }
    	    case VALIDATE: {
                // Collects each predecessor's PN_VERSION_NAME, which PR_VP fetched as a nested
                // property.
                ResourceList<Version> jazzPredecessorVerList = jazzVer.getPredecessorList();
                List<String> jazzPredecessorList = new ArrayList<String>(jazzPredecessorVerList.size());
                for (Version ver : jazzPredecessorVerList)
                    jazzPredecessorList.add((String) ver.getProperty(PN_VERSION_NAME));
                validateVersionPredecessors(relativePath, node, jazzVer, jazzPredecessorList, unmatchHandler);
    	        break;
    	    }
    	    }
	}

    /**
     * Compares the cc node's predecessors, main first, with a list of imported predecessor names:
     * first the count, then the main predecessor, then the merge predecessors after sorting both
     * sides by name.
     */
    protected static void validateVersionPredecessors(IPath relativePath, TreeNode<Version> node, Version jazzVer,
            List<String> jazzPredecessorList, ResourceUnmatchHandler unmatchHandler) throws WvcmException {
        Version ccVer = node.item;
        Context context = ResourceVerifier.createDefaultContext(relativePath, ccVer.getVersionName());
        List<TreeNode<Version>> ccNodePredecessors = node.predecessors();
        int ccNodePredCount = ccNodePredecessors.size();
        int jazzPredCount = jazzPredecessorList.size();
        // The length check goes through the unmatch handler; if the handler does not throw, the
        // following checks still run.
        ResourceVerifier.verifyValues(relativePath, ValueUnmatchedKind.VERSION_VALUE_PRED_LIST_LEN, String.valueOf(jazzPredCount), String.valueOf(ccNodePredCount), jazzVer, ccVer, unmatchHandler, context);
        // make sure that main predecessor is first in jazzPredecessorList
        if (ccNodePredCount == 2 && !ccNodePredecessors.get(0).item.getVersionName().equals(jazzPredecessorList.get(0))) {
            // The main predecessor may sit second in the imported list; when the cc node has two
            // predecessors and the imported first name is not the cc main, the two imported names
            // are swapped, e.g. [br/2, main/5] with cc main main/5 becomes [main/5, br/2].
            List<String> tempList = new ArrayList<String>();
            tempList.add(jazzPredecessorList.get(1));
            tempList.add(jazzPredecessorList.get(0));
            jazzPredecessorList = tempList;
        }
        // With no predecessors on either side there is nothing to pair; the length check above has
        // already reported any difference in count.
        if (ccNodePredCount > 0 && jazzPredCount > 0) {
            // The main predecessor is compared by name alone: the imported name against the cc
            // predecessor node's version name.
            ResourceVerifier.verifyValues(relativePath, ValueUnmatchedKind.VERSION_VALUE_PRED_VER, jazzPredecessorList.get(0), ccNodePredecessors.get(0).item.getVersionName(), jazzVer, ccVer, unmatchHandler, context);
            // NOTE: we assume that jazzPredecessorList is sorted by the merge-predecessor resource USel's.
            if (ccNodePredCount == jazzPredCount && ccNodePredCount > 1) {
                // Merge predecessors are compared only when the counts match, so the two iterators
                // below stay in step.
                jazzPredecessorList = jazzPredecessorList.subList(1, jazzPredCount);
                // Sorting the subList view sorts the tail of the backing list; both callers pass a
                // newly built list, so no shared data is reordered.
                Collections.sort(jazzPredecessorList);
                // The cc merge predecessors are copied before sorting, so the node's own
                // predecessor order is left unchanged.
                List<TreeNode<Version>> subList = new ArrayList<TreeNode<Version>>(ccNodePredecessors.subList(1, ccNodePredCount));
                // Both sides are now sorted by version name, e.g. cc {br/3, br/1} and imported
                // {br/1, br/3} both become br/1, br/3 and pair one to one.
                Collections.sort(subList, ccTreeNodeVerNameComp);
                Iterator<TreeNode<Version>> ccPredIterator = subList.iterator();
                Iterator<String> jazzPredIterator = jazzPredecessorList.iterator();
                while (ccPredIterator.hasNext()) {
                    Version ccPredecessor = ccPredIterator.next().item;
                    String jazzPredecessor = jazzPredIterator.next();
                    ResourceVerifier.verifyValues(relativePath, ValueUnmatchedKind.VERSION_VALUE_MERGE_PRED_VER, jazzPredecessor, ccPredecessor.getVersionName(), jazzVer, ccVer, unmatchHandler, context);
                }
            }
        }
    }

    /**
     * Convenience form that runs the full check, with checkFull set to true.
     */
    public static void validateVersion(IPath relativePath, String versionName, String ccElementUSel, Version ccVer, Version jazzVer
            , boolean checkContentHash, boolean checkCreationDate, ResourceUnmatchHandler unmatchHandler) throws WvcmException {
        validateVersion(relativePath, versionName, ccElementUSel, ccVer, jazzVer, checkContentHash, checkCreationDate, true, unmatchHandler);
    }

	/**
	 * Compares one cc version with its imported counterpart property by property, imported value
	 * first; with checkFull false only the version name, executable flag, content character set
	 * and content type are compared.
	 */
	public static void validateVersion(IPath relativePath, String versionName, String ccElementUSel, Version ccVer, Version jazzVer
	        , boolean checkContentHash, boolean checkCreationDate, boolean checkFull, ResourceUnmatchHandler unmatchHandler) throws WvcmException {
	    // One context for every check of this version, so each reported mismatch names the same
	    // path and version.
	    Context context = ResourceVerifier.createDefaultContext(relativePath, versionName);
	    // compare content SHA-256 hashes
	    if (checkContentHash && checkFull) {
	        // SHA-256 hashes are compared as Byte arrays fetched by PR_VV; they are skipped unless
	        // checkContentHash and checkFull are both set.
	        Byte[] ccVerContentHash = (Byte[]) ccVer.getProperty(InteropUtilities.PN_SHA_256);
	        Byte[] jazzVerContentHash = (Byte[]) jazzVer.getProperty(InteropUtilities.PN_SHA_256);
	        ResourceVerifier.verifyValues(relativePath, ValueUnmatchedKind.VERSION_VALUE_SHA_256, jazzVerContentHash, ccVerContentHash, jazzVer, ccVer, unmatchHandler, context);
	    }
        // compare version names
	    String ccVersionName = ccVer.getVersionName();
	    // The imported name may exceed one property chunk, so the chained reader joins it first.
	    String jazzVersionName = getScmUserPropertyBeyondLimit(jazzVer, PN_VERSION_NAME);
	    ResourceVerifier.verifyValues(relativePath, ValueUnmatchedKind.VERSION_VALUE_VERSION_NAME, jazzVersionName, ccVersionName, jazzVer, ccVer, unmatchHandler, context);
	    // Element USel, branch and activity belong to the full check only.
	    if (checkFull) {
            // compare element USel's
            String jazzElementUSel = (String) jazzVer.getProperty(PN_ELEMENT_UNIVERSAL_SELECTOR);
            ResourceVerifier.verifyValues(relativePath, ValueUnmatchedKind.VERSION_VALUE_ELEMENT_UNIVERSAL_SELECTOR, jazzElementUSel, ccElementUSel, jazzVer, ccVer, unmatchHandler, context);
            // compare branch names
            String ccBrName = (String) ccVer.getProperty(PN_BRTYPE_DISPLAYNAME);
            String jazzBrName = getScmUserPropertyBeyondLimit(jazzVer, PN_BRTYPE_DISPLAYNAME);
            ResourceVerifier.verifyValues(relativePath, ValueUnmatchedKind.VERSION_VALUE_BRTYPE_DISPLAYNAME, jazzBrName, ccBrName, jazzVer, ccVer, unmatchHandler, context);
            // compare activity names
            String ccActivityName = (String) ccVer.getProperty(PN_ACTIVITY_NAME);
            String jazzActivityName = (String) jazzVer.getProperty(PN_ACTIVITY_NAME);
            ResourceVerifier.verifyValues(relativePath, ValueUnmatchedKind.VERSION_VALUE_ACTIVITY_NAME, jazzActivityName, ccActivityName, jazzVer, ccVer, unmatchHandler, context);
	    }
        // compare isExecutable attr
        Boolean ccIsExecutable = (Boolean) ccVer.getProperty(Resource.IS_EXECUTABLE);
        // The executable flag is compared even in the reduced check.
        Boolean jazzIsExecutable = (Boolean) jazzVer.getProperty(Resource.IS_EXECUTABLE);
        ResourceVerifier.verifyValues(relativePath, ValueUnmatchedKind.VERSION_VALUE_IS_EXECUTABLE, jazzIsExecutable, ccIsExecutable, jazzVer, ccVer, unmatchHandler, context);
        // The imported comment is compared as the joined result of Version.COMMENT and its
        // PN_CHANGESET_COMMENT overflow, so a comment split by setCommentProperty matches the
        // whole cc comment.
        if (checkFull) {
            // compare comment attr
            String ccComment = (String) ccVer.getProperty(Version.COMMENT);
            String jazzComment = getCommentProperty(jazzVer);
            ResourceVerifier.verifyValues(relativePath, ValueUnmatchedKind.VERSION_VALUE_COMMENT, jazzComment, ccComment, jazzVer, ccVer, unmatchHandler, context);
        }
        // compare content character set
        String jazzLineSep = (String) jazzVer.getProperty(InteropUtilities.PN_LINE_SEPARATOR);
        // The character set is compared only when the imported line separator is PLATFORM; for
        // other values it is not checked. The line separator must be set, since equals is called
        // on it.
        if (jazzLineSep.equals("PLATFORM")) { //$NON-NLS-1$
            String ccContentCharacterSet = (String) ccVer.getProperty(Resource.CONTENT_CHARACTER_SET);
            String jazzContentCharacterSet = (String) jazzVer.getProperty(Resource.CONTENT_CHARACTER_SET);
            ResourceVerifier.verifyValues(relativePath, ValueUnmatchedKind.VERSION_VALUE_CONTENT_CHARACTER_SET, jazzContentCharacterSet, ccContentCharacterSet, jazzVer, ccVer, unmatchHandler, context);
        }
        // compare content type
        String ccContentType = (String) ccVer.getProperty(Resource.CONTENT_TYPE);
        String jazzContentType = (String) jazzVer.getProperty(Resource.CONTENT_TYPE);
        ResourceVerifier.verifyValues(relativePath, ValueUnmatchedKind.VERSION_VALUE_CONTENT_TYPE, jazzContentType, ccContentType, jazzVer, ccVer, unmatchHandler, context);
        if (checkFull) {
            // compare original creator name
            String ccCreatorName = (String) ccVer.getProperty(Resource.CREATOR_DISPLAY_NAME);
            String jzOrigCreatorName = getScmUserPropertyBeyondLimit(jazzVer, PN_VERSION_ORIGINAL_CREATOR);
            ResourceVerifier.verifyValues(relativePath, ValueUnmatchedKind.VERSION_VALUE_CREATOR_DISPLAY_NAME, jzOrigCreatorName, ccCreatorName, jazzVer, ccVer, unmatchHandler, context);
        }
        if (checkCreationDate && checkFull) {
            // compare creation date
            Date ccCreationDate = ccVer.getCreationDate();
            // Both dates are cut to whole seconds before comparing, e.g. 1234567 ms and 1234999 ms
            // both become 1234000, so differences below a second never count as a mismatch.
            ccCreationDate = new Date(((ccCreationDate.getTime() / 1000) * 1000));
            Date jazzCreationDate = jazzVer.getCreationDate();
            jazzCreationDate = new Date(((jazzCreationDate.getTime() / 1000) * 1000));
            ResourceVerifier.verifyValues(relativePath, ValueUnmatchedKind.VERSION_VALUE_CREATION_DATE, jazzCreationDate, ccCreationDate, jazzVer, ccVer, unmatchHandler, context);
        }
	}

    /**
     * Returns the attribute name recorded for a generated property key, or the key itself when
     * none is recorded.
     */
    private static String getOrignalAttributeName(Map<String, String> origNames, String attrName) {
        String origName = origNames.get(attrName);
        if (origName != null)
            return origName;
        else
            return attrName;
    }

	/**
	 * Compares two attribute maps key by key, reporting keys present on one side only through
	 * notifyNull and comparing shared keys by value; null maps count as empty.
	 */
	public static void validateVersionAttributes(IPath relativePath, String versionName, Map<String, String> origNames, Map<String, String> thisValues, Map<String, String> thatValues
	        , Version thisVer, Version thatVer, ResourceUnmatchHandler unmatchHandler) throws WvcmException {
	    if (thisValues == null) {
	        thisValues = Collections.emptyMap();
	    }
	    if (thatValues == null) {
	        thatValues = Collections.emptyMap();
	    }

        // Keys only in thatValues are reported with a null this-value; the context carries the
        // original attribute name.
        for (String attr : thatValues.keySet()) {
            if (!thisValues.containsKey(attr)) {
                unmatchHandler.notifyNull(ValueUnmatchedKind.VERSION_ATTRIBUTE, null, thatValues.get(attr), thisVer, thatVer, ResourceVerifier.createDefaultContext(relativePath, versionName, getOrignalAttributeName(origNames, attr)));
            }
            else {
        	    String thatValue = thatValues.get(attr);
        	    String thisValue = thisValues.get(attr);
                validateVersionAttribute(relativePath, versionName, getOrignalAttributeName(origNames, attr), thisValue, thatValue, thisVer, thatVer, unmatchHandler);
            }
        }
        // Second pass: keys only in thisValues are reported with a null that-value; shared keys
        // were compared in the first pass.
        for (String attr : thisValues.keySet()) {
            if (!thatValues.containsKey(attr)) {
                unmatchHandler.notifyNull(ValueUnmatchedKind.VERSION_ATTRIBUTE, thisValues.get(attr), null, thisVer, thatVer, ResourceVerifier.createDefaultContext(relativePath, versionName, getOrignalAttributeName(origNames, attr)));
            }
        }
	}

	/**
	 * Wraps one string comparison in a context that names the attribute, for attribute-level
	 * messages.
	 */
	public static void validateVersionAttribute(IPath relativePath, String versionName, String attrName, String thisValue, String thatValue
	        , Version thisVer, Version thatVer, ResourceUnmatchHandler unmatchHandler) throws WvcmException {
                ResourceVerifier.verifyValues(relativePath, ValueUnmatchedKind.VERSION_ATTRIBUTE, thisValue, thatValue, thisVer, thatVer, unmatchHandler,
                        ResourceVerifier.createDefaultContext(relativePath, versionName, attrName));
    }

	/**
	 * Compares a cc version's attributes, turned into property keys as at import time, with the
	 * attributes stored on the imported version; keys that collided while being built are matched
	 * by value, because their suffixes may differ between the two sides.
	 */
	public static void validateVersionAttributes(IPath relativePath, String versionName, Version ccVer, Version jazzVer
	            , CTAttributesForVersions attributesForVersions, ResourceUnmatchHandler unmatchHandler, Feedback f) throws WvcmException {
        // Filled by getCcAttributes with each generated key and its attribute name, so messages
        // show the original name.
        Map<String, String> origNames = new HashMap<String, String>();
        Set<String> conflicts = new HashSet<String>();
	    // conflicts receives every key involved in a name collision during generation.
	    Map<String, String> ccAttrs = getCcAttributes(origNames, conflicts, ccVer, attributesForVersions, f);
	    Map<String, String> jazzAttrs = getJzAttributes(jazzVer);
	    // With any conflict, plain key matching can pair the wrong values, so the three passes
	    // below are used.
	    if (!conflicts.isEmpty()) {
    	    // First pass: keys without conflicts are matched by name; each matched imported key is
    	    // removed so it cannot be claimed again.
    	    for (String attr : ccAttrs.keySet()) {
    	        if (!conflicts.contains(attr)) {
        	        String ccValue = ccAttrs.get(attr);
        	        if (!jazzAttrs.containsKey(attr)) {
        	            unmatchHandler.notifyNull(ValueUnmatchedKind.VERSION_ATTRIBUTE, null, ccValue, jazzVer, ccVer, ResourceVerifier.createDefaultContext(relativePath, versionName, attr));
        	        }
        	        else {
        	            String jazzValue = jazzAttrs.remove(attr);
        	            validateVersionAttribute(relativePath, versionName, getOrignalAttributeName(origNames, attr), jazzValue, ccValue, jazzVer, ccVer, unmatchHandler);
        	        }
    	        }
    	    }
    	    // Second pass: each conflicting cc key claims the first remaining imported entry with
    	    // an equal value, two nulls counting as equal; with no such entry the cc value is
    	    // reported as missing on the imported side.
    	    for (String attr : conflicts) {
    	        String ccValue = ccAttrs.get(attr);
    	        String jazzKey = null;
                String jazzValue = null;
    	        for (Map.Entry<String, String> jazzAttr : jazzAttrs.entrySet()) {
    	            jazzValue = jazzAttr.getValue();
    	            boolean equals;
    	            if (ccValue == null && jazzValue == null) {
    	                equals = true;
    	            }
    	            else if (ccValue != null && jazzValue != null) {
    	                equals = ccValue.equals(jazzValue);
    	            }
    	            else {
    	                equals = false;
    	            }
    	            if (equals) {
    	                jazzKey = jazzAttr.getKey();
    	                break;
    	            }
    	        }
    	        // jazzKey stays null when no value matched, since it is set only on a match.
    	        if (jazzKey == null) {
    	            unmatchHandler.notifyNull(ValueUnmatchedKind.VERSION_ATTRIBUTE, null, ccValue, jazzVer, ccVer, ResourceVerifier.createDefaultContext(relativePath, versionName, getOrignalAttributeName(origNames, attr)));
    	        }
    	        else {
    	            // Removing the claimed entry keeps two conflicting cc keys from matching the
    	            // same imported value.
    	            jazzAttrs.remove(jazzKey);
    	        }
    	    }
    	    // Third pass: imported entries nobody claimed are reported as missing on the cc side.
    	    for (String attr : jazzAttrs.keySet()) {
                unmatchHandler.notifyNull(ValueUnmatchedKind.VERSION_ATTRIBUTE, jazzAttrs.get(attr), null, jazzVer, ccVer, ResourceVerifier.createDefaultContext(relativePath, versionName, attr));
    	    }
	    }
	    else {
	        // No conflicts, so plain key comparison applies, with the imported map as this and the
	        // cc map as that.
	        validateVersionAttributes(relativePath, versionName, origNames, jazzAttrs, ccAttrs, jazzVer, ccVer, unmatchHandler);
	    }
	}

    /**
     * Builds the property map the import would produce for a cc version's attributes, recording
     * each key's attribute name in origNames and any colliding keys in conflicts.
     */
    private static Map<String, String> getCcAttributes(Map<String, String> origNames, Set<String> conflicts, Version ccVer, CTAttributesForVersions attributesForVersions, Feedback f)
            throws WvcmException {
        // A null result means the version has no attributes, and an empty map is returned.
        Map<String, String> attrs = attributesForVersions.getAttributesForVersion(ccVer.getResourceIdentifier(), f);
        Map<String, String> properties = new HashMap<String, String>();
        if (attrs != null) {
            for (Map.Entry<String, String> attr : attrs.entrySet()) {
                String attype = attr.getKey();
                // The value type decides the key prefix; attributes of type opaque are skipped and
                // never compared.
                String vtype = attributesForVersions.getValueType(attype);
                if (vtype.equals("opaque")) { //$NON-NLS-1$
                    continue;
                }
                String value = attr.getValue();
                // The key starts with the first letter of the value type, e.g. type string and
                // attribute Owner give s.Owner, before the Version.Attribute. prefix is added.
                String name = vtype.substring(0, 1) + '.' + attype;
                Set<String> conf = new HashSet<String>();
                // A fresh set per attribute shows whether this attribute collided with one stored
                // earlier.
                Set<String> keys = putAttributeToProperties(properties, conf, name, value, 0);
                // On a collision, the colliding names and every key this attribute produced are
                // marked as conflicts.
                if (!conf.isEmpty()) {
                    conflicts.addAll(conf);
                    conflicts.addAll(keys);
                }
                for (String key : keys)
                    origNames.put(key, attype);
            }
            return properties;
        }
        else {
            return properties;
        }
    }

    /**
     * Reads the attribute map stored on the imported version, using a cached value if present; the
     * unchecked cast assumes string keys and values.
     */
    private static Map<String, String> getJzAttributes(Version ver) throws WvcmException {
        return (Map<String, String>) InteropUtilities.getOrReadProperty(ver, InteropUtilities.PN_ATTRIBUTES, null);
    }


	/**
	 * Splits a non-empty value into SMALL_STRING_BYTES chunks under Version.Attribute. plus name,
	 * stores each chunk in properties under a key made unique, and returns the keys used; null or
	 * empty values store nothing and return an empty set.
	 */
	public static Set<String> putAttributeToProperties(Map<String, String> properties, Set<String> conflicts, String name, String value, int count) {
	    if (value != null && !value.isEmpty()) {
            List<PropertyName<String>> names = new ArrayList<PropertyName<String>>();
            List<String> values = new ArrayList<String>();
            // count is passed through as the starting chunk number, so 0 yields names without a
            // suffix for the first chunk, then _2, _3.
            splitPropertyByLimit(names, values, "com.ibm.team.interop", PNPREFIX_VERSION_ATTRIBUTE + name, value, count, SMALL_STRING_BYTES);
            Set<String> propNames = new HashSet<String>();
            for (int index = 0; index < names.size(); ++index) {
                PropertyName<String> prop = names.get(index);
                String propName = prop.toString();
                // suffix is the chunk index and is used only when a renamed key needs
                // disambiguation.
                String suffix = (index == 0) ? "" : ('_' + String.valueOf(index));
                // Keys are cut to SCM_PROPERTY_NAME_MAX characters first, so two long names that
                // share their first 128 characters collide here.
                if (propName.length() > SCM_PROPERTY_NAME_MAX) {
                    propName = propName.substring(0, SCM_PROPERTY_NAME_MAX);
                }
                // While the key is taken, another suffix is added and the collision recorded;
                // suffixes accumulate, e.g. taken a gives a_0, and if a_0 is also taken the next
                // is a_0_1. The loop runs at most as many times as properties has keys.
                for (int i = 0; properties.containsKey(propName) && i < properties.keySet().size(); i++) {
                    if (conflicts != null)
                        conflicts.add(propName);
                    // For chunks after the first, the chunk index comes before the counter, e.g.
                    // chunk 1 with i = 0 adds _1_0.
                    String s = suffix + '_' + String.valueOf(i);
                    // When the suffix would exceed the maximum, it overwrites the end of the key
                    // instead, keeping the length at 128.
                    if (propName.length() + s.length() > SCM_PROPERTY_NAME_MAX) {
                        propName = propName.substring(0, propName.length() - s.length()) + s;
                    }
                    else
                        propName = propName + s;
                }
                // An earlier entry could still hold this key if the loop stopped at its bound; put
                // then replaces that entry.
                properties.put(propName, values.get(index));
                propNames.add(propName);
            }
            // The caller uses these keys to map each one back to its attribute name and, on a
            // collision, to mark them all as conflicts.
            return propNames;
	    }
	    else
	        return Collections.emptySet();
	}

	/**
	 * Same as getImportedVersions, but throws away the map of duplicate imported versions that
	 * remain for each USel.
	 */
	public static Map<String, Version> getImportedVersionsWithoutDuplication(ResourceList<Resource> jazzChildList) throws WvcmException {
        Map<String, List<Version>> jazzVersionListByCCVerUSel = new HashMap<String, List<Version>>(jazzChildList.size());
        return getImportedVersions(jazzChildList, jazzVersionListByCCVerUSel);
    }

    /**
     * Groups the imported versions by the cc version USel they store and keeps one per USel, the
     * root of its group; duplicates are left in jazzVersionListByCCVerUSel for the caller.
     */
    public static Map<String, Version> getImportedVersions(ResourceList<Resource> jazzChildList, Map<String, List<Version>> jazzVersionListByCCVerUSel)
            throws WvcmException {
        Map<String, Version> jazzVersionsByCCVerUSel = new HashMap<String, Version>(jazzChildList.size());
        for (Resource r : jazzChildList) {
            // Versions without a stored cc USel are skipped and never take part in validation.
            String key = (String) r.getProperty(PN_VERSION_UNIVERSAL_SELECTOR);
            if (key != null) {
                List<Version> versions = (List<Version>) jazzVersionListByCCVerUSel.get(key);
                if (versions == null) {
                    versions = new ArrayList<Version>();
                    jazzVersionListByCCVerUSel.put(key, versions);
                }
                versions.add((Version) r);
            }
        }

        // Every list here holds at least one version, because a list is created only when a
        // version is added to it.
        for (String usel : jazzVersionListByCCVerUSel.keySet()) {
            List<Version> versions = jazzVersionListByCCVerUSel.get(usel);
            // Several imported versions carry the same cc USel; a forest built from only their
            // links picks the earliest one.
            if (versions.size() > 1) {
                Forest<Version> forest = new Forest<Version>(versions.size());
                for (Version v : versions) {
                    ResourceList<Version> predecessorList = v.getPredecessorList();
                    // An empty list from the same provider, filled with only those predecessors
                    // that belong to the same group.
                    ResourceList<Version> filteredPredList = v.provider().resourceList(new Version[0]);
                    for (Version predV : predecessorList) {
                        // Predecessors outside the group are dropped, so a version whose
                        // predecessors are all outside becomes a root.
                        if (versions.contains(predV)) {
                            filteredPredList.add(predV);
                        }
                    }
                    forest.addLinkage(filteredPredList, v, (String) v.getProperty(PN_VERSION_NAME));
                }
                // The group must form one subtree; two unconnected copies of a USel fail this
                // assertion.
                Assert.isTrue(forest.roots().size() == 1, "Sub-Forest with identical univ. selector must have single root."); //$NON-NLS-1$
                Version rootVersion = forest.roots().get(0).item;
                jazzVersionsByCCVerUSel.put(usel, rootVersion);
                // Removing the root leaves only the duplicates in the caller's list.
                versions.remove(rootVersion);
            } else {
                // A single version is taken as is, leaving its list empty.
                jazzVersionsByCCVerUSel.put(usel, versions.remove(0));
            }
        }
        return jazzVersionsByCCVerUSel;
    }

	/**
	 * Creates a new empty file and fails if one already exists, so earlier output is never
	 * overwritten; the existing-file error carries explanation and user-action text.
	 */
	public static void createNewFile(File file, boolean verbose, Feedback f) throws IOException {
		String metadataPathname = file.getAbsolutePath();
		if (file.exists()){
			throw new IllegalArgumentException(operationalMsg(Messages.ImporterUtils_ERROR_FILE_ALREADY_EXISTS, metadataPathname));
		}

		// createNewFile returns false when the file could not be created, which is reported as
		// IllegalStateException.
		boolean success = file.createNewFile();
		if (success) {
			if (verbose) {
				f.notifyActive(NLS.bind(Messages.ImporterUtils_INF_EXPORT_TO, metadataPathname));
			}
		}
		else {
			throw new IllegalStateException(NLS.bind(Messages.ImporterUtils_ERROR_FAILED_TO_CREATE_METADAT_FILE, metadataPathname));
		}
	}

	/**
	 * Creates the file only when it is absent; an existing file is accepted as is.
	 */
	public static void createFileIfNotExists(File f) throws IOException {
		if (!f.exists()){
			boolean success = f.createNewFile();
			if (!success){
				throw new IllegalStateException(NLS.bind(Messages.ImporterUtils_ERROR_FAILED_TO_CREATE_USERMAP_FILE, f.getAbsolutePath()));
			}
		}
	}

    /**
     * Unfiltered tree: no filters, no required versions and no earlier export, so no node is
     * marked as filtered out.
     */
    public static TreeNode<Version> computeVersionTree(VersionHistory vh, PropertyName<String> versionNamePN, Feedback f) throws WvcmException {
        return computeVersionTree(vh, versionNamePN, VersionFilters.None, Collections.<Version> emptySet(), null, f);
    }

    /**
     * Builds the forest and returns its root; computeVersionTreeForest ensures there is exactly
     * one.
     */
    public static TreeNode<Version> computeVersionTree(VersionHistory vh, PropertyName<String> versionNamePN
            , VersionFilters filters, Set<Version> requiredVersions, PreviousExportedData previousExportedData, Feedback f) throws WvcmException {
		Forest<Version> forest = computeVersionTreeForest(vh, versionNamePN, filters, requiredVersions, previousExportedData, f);
		TreeNode<Version> result = forest.roots().get(0);
		return result;
	}

    /**
     * Builds the forest of an element's versions from each version's predecessor list and marks
     * nodes as filtered out according to filters; required versions and their needed ancestors are
     * kept, and versions already present in previousExportedData are left unmarked.
     */
    public static Forest<Version> computeVersionTreeForest(VersionHistory vh, PropertyName<String> versionNamePN
                , VersionFilters filters, Set<Version> requiredVersions, PreviousExportedData previousExportedData, Feedback f) throws WvcmException {
        // A null filter set behaves like no filters, so callers may pass null.
        if (filters == null)
            filters = VersionFilters.None;
        ResourceList<Resource> allVersions = vh.getChildList();
		int versionsCount = allVersions.size();
		// Every element has at least its initial version; an empty child list is treated as an
		// internal error.
		if (versionsCount < 1)
			throw new IllegalStateException("internal error: an element must have at least one version, but its child list length is less than 1."); //$NON-NLS-1$
		Forest<Version> forest = new Forest<Version>(versionsCount);
		// Versions dropped for being obsolete or too old; they are marked last so the keep passes
		// below cannot clear their flag.
		Set<TreeNode<Version>> foVers = new HashSet<TreeNode<Version>>(); // for filter out versions
		for (Resource r : allVersions) {
			Version v = (Version) r;
	        ResourceList<Version> predecessorList = v.getPredecessorList();
	        String versionName = (String) v.getProperty(versionNamePN);
			// Every version is linked before any filtering, so the forest always holds the whole
			// history.
			forest.addLinkage(predecessorList, v, versionName);
			// Versions from an earlier export are neither filtered nor reported as selected.
			if (previousExportedData != null && previousExportedData.hasVersion(v.getResourceIdentifier())) {
			    continue;
			}
			// Required versions are never marked and are reported as selected.
			if (requiredVersions.contains(v)) {
			    f.notifyActive(NLS.bind(Messages.ImporterUtils_INFO_SELECTING_VERSION_WITH_VERS_NAME, versionName));
			}
			else {
                TreeNode<Version> tv = forest.get(v);
                // With any of these filters every version starts out dropped; the keep passes
                // below then clear the flag on the versions that stay.
                if (filters.containsAny(FilterType.ONLY_PREDS, FilterType.NO_MERGE_PREDS, FilterType.NO_HISTORY)) {
                    tv.setFilterOut(true);
                }
                // The obsolete flag comes from PR_VV and must be present when this filter is
                // active, because a null Boolean cannot be unboxed.
                if (filters.contains(FilterType.NO_OBSOLETE_BRANCHES) && (Boolean) v.getProperty(InteropUtilities.PN_IS_OBSOLETE)) {
                    foVers.add(tv);
                }

                // With SINCE, versions created before the cutoff are dropped, e.g. a cutoff of
                // noon drops a version created at eleven.
                if (filters.contains(FilterType.SINCE) && filters.since().after(v.getCreationDate())) {
                    foVers.add(tv);
                }
			}
		}

		// More than one root means some version has no path to the initial version; the forest is
		// logged before the exception is thrown.
		int rootCount = forest.rootCount();
        if (rootCount != 1) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            PrintStream writer = new PrintStream(stream);
            try {
                forest.print(writer);
                writer.flush();
                logErrorThrowable(stream.toString(), null, f);
            }
            finally {
                writer.close();
            }
			throw new IllegalStateException(NLS.bind("internal error: expected version forest to have a single root, but it has: {0} roots.", rootCount)); //$NON-NLS-1$
        }

        // NO_MERGE_PREDS keeps each required version and its chain of main predecessors only.
        if (filters.containsAny(FilterType.NO_MERGE_PREDS)) {
            selectDirectPredVersions(forest, requiredVersions, filters);
        }

        // ONLY_PREDS keeps all ancestors of the required versions, merge predecessors included.
        if (filters.contains(FilterType.ONLY_PREDS)) {
            selectVersionsInMergeClosure(forest, requiredVersions, filters);
        }

        // Runs after both keep passes, so an obsolete or too-old version stays dropped even if it
        // is an ancestor of a required version.
        for (TreeNode<Version> foVer : foVers) {
            foVer.setFilterOut(true);
        }

		return forest;
	}

	/**
	 * Formats and logs only when debug is enabled, so NLS.bind is not paid for in other cases.
	 */
	public static void logDebug(String formatString, String... args) {
	    Log log = LoggingFeedback.getLog();
	    final boolean debugEnabled = log.isDebugEnabled();
        if (debugEnabled) {
            String msg = NLS.bind(formatString, args);
            log.debug(msg);
        }
    }

	/**
	 * Walks every ancestor of the given versions, through main and merge predecessors alike, and
	 * clears their filtered-out flag.
	 */
	private static void selectVersionsInMergeClosure(Forest<Version> forest, Set<Version> versions, VersionFilters filters) throws WvcmException {
        List<Version> toDo = new ArrayList<Version>(versions);
        // seen stops a version reached through two paths, such as both sides of a merge, from
        // being queued twice.
        Set<Version> seen = new HashSet<Version>(versions);

        while (!toDo.isEmpty()) {
            // Taking from the front and appending at the end makes this a breadth-first walk;
            // forest.get requires every reached version to be in the forest.
            final Version primary = toDo.remove(0);
            TreeNode<Version> node = forest.get(primary);
            node.setFilterOut(false);
            ResourceList<Version> preds = node.item.getPredecessorList();
            if (preds != null && !preds.isEmpty()) {
                // Only predecessors not yet seen are queued, e.g. preds {A, B} with A seen queues
                // only B.
                Set<Version> toAdd = new HashSet<Version>(preds);
                toAdd.removeAll(seen);
                seen.addAll(toAdd);
                toDo.addAll(toAdd);
            }
        }
    }

    /**
     * Clears the filtered-out flag on each given version and on its chain of first predecessors
     * down to the root; merge predecessors stay dropped.
     */
    private static void selectDirectPredVersions(Forest<Version> forest, Set<Version> versions, VersionFilters filters) throws WvcmException {
        List<Version> toDo = new ArrayList<Version>(versions);

        while (!toDo.isEmpty()) {
            final Version primary = toDo.remove(0);
            TreeNode<Version> node = forest.get(primary);
            node.setFilterOut(false);
            ResourceList<Version> preds = node.item.getPredecessorList();
            if (preds != null && !preds.isEmpty()) {
                Version pred = preds.get(0);
                // The first predecessor goes to the front of the list, so one chain is followed to
                // the root before the next version starts; chains shared by several versions are
                // walked again.
                toDo.add(0, pred);
            }
        }
    }

	/**
	 * Two links count as equivalent when they agree on the folder flag, the target and the user
	 * properties; null incoming properties match an existing link with no properties.
	 */
	public static boolean isEquivLink(CreateSymbolicLink csl, ISymbolicLink existingLink) {
		boolean isFolderMatches = csl.targetIsFolder == existingLink.isDirectoryLink();
		boolean targetMatches = csl.target.equals(existingLink.getTarget());

		Map<String, String> existingProperties = existingLink.getUserProperties();
		Map<String, String> incomingProperties = csl.properties;
        // Map.equals compares the entries; a null incoming map matches only when the existing map
        // is empty.
        boolean propertiesMatch = (incomingProperties == null && existingProperties.isEmpty())
            || existingProperties.equals(incomingProperties);

		if (isFolderMatches && targetMatches && propertiesMatch)
			return true;
		return false;
	}

	/**
	 * Returns the index of the first differing character within the shorter length, or -1 when
	 * none differs, e.g. abc vs abd gives 2, while ab vs abc gives -1 even though the lengths
	 * differ.
	 */
	public static int findDifference(String expStr, String actStr) {
		int expStrLen = expStr.length();
		int actStrLen = actStr.length();
		boolean diffFound = false;
		int i = 0;
		// The loop bound is the shorter length, so charAt never reads past either string.
		for (; i < ((actStrLen > expStrLen) ? expStrLen : actStrLen); i++) {
			if (expStr.charAt(i) != actStr.charAt(i)) {
				diffFound = true;
				break;
			}
		}
		return diffFound ? i : -1;
	}

	/**
	 * Adds an underscore and a newly generated UUID value, giving a different name on each call.
	 */
	public static String uniquify(String basis) {
		return basis + '_' + UUID.generate().getUuidValue();
	}

    /**
     * Sends the message to the console log when it logs at info level; only otherwise does the
     * feedback receive it.
     */
    public static void logActive(String msg, Feedback f) {
        if (LoggingFeedback.getConsoleLog().isInfoEnabled())
            LoggingFeedback.getConsoleLog().info(msg);
        else
            f.notifyActive(msg);
    }

    /**
     * Same routing as logActive, but ends on notifyCompleted.
     */
    public static void logCompleted(String msg, Feedback f) {
        if (LoggingFeedback.getConsoleLog().isInfoEnabled())
            LoggingFeedback.getConsoleLog().info(msg);
        else
            f.notifyCompleted(msg);
    }

    /**
     * Reads a user property under the full string form of the name; a property that is not set
     * gives null.
     */
    public static String lookupScmUserProperty(IVersionable item, PropertyName<String> propertyName) throws WvcmException {
        return (String) item.getUserProperties().get(propertyName.toString());
	}

	/**
	 * Stores the value under the property name's string form as one property, without splitting.
	 */
	public static void setScmUserProperty(IVersionable item, PropertyName<String> propertyName, String value, Feedback f) throws WvcmException {
	    setScmUserPropertyX(item, propertyName.toString(), value, f);
	}

	public static void setScmUserPropertyX(IVersionable item, String name, String value, Feedback f) throws WvcmException {
        item.setUserProperty(name, value);
	}

	/**
	 * Removes one property only; chunks stored under _2, _3 are left in place.
	 */
	public static void removeScmUserProperty(IVersionable item, PropertyName<String> propertyName) {
        item.removeUserProperty(propertyName.toString());
	}

	/**
	 * Copies one property as a single value, so only the first chunk of a chained property is
	 * copied.
	 */
	public static void setScmUserProperty(IVersionable target, PropertyName<String> propName, IVersionable src, Feedback f) throws WvcmException {
        setScmUserProperty(target, propName, lookupScmUserProperty(src, propName), f);
	}

	/**
	 * Copies a chained property: all chunks are joined from src and split again on target.
	 */
	public static void setScmUserPropertyBeyondLimit(IVersionable target, PropertyName<String> propName, IVersionable src, Feedback f) throws WvcmException {
        setScmUserPropertyBeyondLimit(target, propName, getScmUserPropertyBeyondLimit(src, propName), f);
	}

	/**
	 * Splits the value into SMALL_STRING_BYTES chunks and sets each one, e.g. 600 ASCII bytes
	 * become name, name_2 and name_3 with 250, 250 and 100 bytes.
	 */
	public static void setScmUserPropertyBeyondLimit(IVersionable item, PropertyName<String> propName, String value, Feedback f) throws WvcmException {
        List<PropertyName<String>> names = new ArrayList<PropertyName<String>>();
        List<String> values = new ArrayList<String>();
        splitPropertyByLimit(names, values, propName.getNamespace(), propName.getName(), value, 0, SMALL_STRING_BYTES);
        for (int index = 0; index < names.size(); ++index) {
            setScmUserProperty(item, names.get(index), values.get(index), f);
        }
	}

    /**
     * Joins the chunks of a chained property read through WVCM, stopping at the first missing
     * chunk; an absent property gives an empty string, never null.
     */
    public static String getScmUserPropertyBeyondLimit(Version jazzVer, PropertyName<String> jazzPropName) throws WvcmException {
        StringBuffer sb = new StringBuffer();
        // Chunk 0 has no suffix and chunk n is read as name_(n+1), matching the names
        // splitPropertyByLimit writes: name, name_2, name_3.
        for (int count = 0; ; count++) {
            String suffix = (count == 0) ? JzProvider.EMPTY_STRING : ('_' + String.valueOf(count + 1));
            PropertyName<String> subPropName = new PropertyName<String>(jazzPropName.getNamespace(), jazzPropName.getName() + suffix);
            PropertyRequest pr = new PropertyRequest(subPropName);
            // Each chunk is fetched with its own doReadProperties call, so a value in k chunks
            // costs k + 1 reads, counting the one that finds nothing.
            Resource res = jazzVer.doReadProperties(pr);
            String subPropValue = (String) res.getProperty(subPropName);
            // The first missing chunk ends the value, so a gap makes the chunks after it
            // unreachable.
            if (subPropValue == null) {
                break;
            }
            sb.append(subPropValue);
        }
        return sb.toString();
    }

	/**
	 * Same joining as the Version overload, but reads the item's user property map directly and so
	 * needs a full-state item.
	 */
	public static String getScmUserPropertyBeyondLimit(IVersionable version, PropertyName<String> jazzPropName) throws WvcmException {
	    // An item without full state cannot supply its user properties here, so it is rejected
	    // before any read.
	    if (!version.hasFullState()) {
	        throw new IllegalArgumentException("version must have full state");
	    }
        StringBuffer sb = new StringBuffer();
        for (int count = 0; ; count++) {
            String suffix = (count == 0) ? JzProvider.EMPTY_STRING : ('_' + String.valueOf(count + 1));
            PropertyName<String> subPropName = new PropertyName<String>(jazzPropName.getNamespace(), jazzPropName.getName() + suffix);
            String subPropValue = (String) lookupScmUserProperty(version, subPropName);
            if (subPropValue == null) {
                break;
            }
            sb.append(subPropValue);
        }
        return sb.toString();
    }

    /**
     * Keeps at most LARGE_STRING_BYTES UTF-8 bytes of the comment and returns that head; any
     * overflow is stored in chained PN_CHANGESET_COMMENT properties, which getCommentProperty
     * appends again.
     */
    public static String setCommentProperty(IVersionable item, String value, Feedback f) throws WvcmException {
        // The length is counted in characters but sized by bytes, so a comment of multibyte
        // characters is cut sooner than its character count suggests.
        int truncateSize = getTruncateLengthByBytes(value, LARGE_STRING_BYTES);
        if (value.length() > truncateSize) {
            String remain = value.substring(truncateSize);
            value = value.substring(0, truncateSize);
            // Only the part cut off is stored as properties; the head is returned for the caller
            // to store.
            setScmUserPropertyBeyondLimit(item, PN_CHANGESET_COMMENT, remain, f);
        }
        return value;
    }

    /**
     * Rebuilds the full comment by appending the overflow chunks to Version.COMMENT; with no
     * overflow the comment comes back unchanged.
     */
    public static String getCommentProperty(Version jazzVer) throws WvcmException {
        StringBuffer sb = new StringBuffer((String) jazzVer.getProperty(Version.COMMENT));
        sb.append(getScmUserPropertyBeyondLimit(jazzVer, PN_CHANGESET_COMMENT));
        return sb.toString();
    }

    /**
     * Cuts value into pieces of at most limit UTF-8 bytes, recursing on the remainder, and appends
     * each piece with its name: count 0 gives name, count 1 gives name_2, and so on.
     */
    public static void splitPropertyByLimit(List<PropertyName<String>> names, List<String> values, String namespace, String name, String value, int count, int limit) {
        String remain = null;
        // An empty value gives length 0, so a single empty piece is still added under the plain
        // name.
        int truncateSize = getTruncateLengthByBytes(value, limit);
        if (value.length() > truncateSize) {
            remain = value.substring(truncateSize);
            value = value.substring(0, truncateSize);
        }
        String suffix = JzProvider.EMPTY_STRING;
        // The suffix is count + 1, so the second piece is _2, not _1; readers must follow the same
        // rule.
        if (count > 0) {
            suffix = '_' + String.valueOf(count + 1);
        }
        PropertyName<String> propName = new PropertyName<String>(namespace, name + suffix);
        names.add(propName);
        values.add(value);
        if (remain != null) {
            // Recursion depth grows with the number of pieces, about one level per limit bytes.
            ImporterUtils.splitPropertyByLimit(names, values, namespace, name, remain, count + 1, limit);
        }
    }

    /**
     * Maps each message template to its explanation and user-action text; operationalMsg looks
     * messages up here by template.
     */
    public static Map<String,String[]> msgs = new HashMap<String, String[]>();
    static {
        msgs.put(Messages.BaseCcVersionExporter_ERROR_FAILED_TO_LOAD_USERMAP, new String[] { Messages.BaseCcVersionExporter_ERROR_FAILED_TO_LOAD_USERMAP$explanation, Messages.BaseCcVersionExporter_ERROR_FAILED_TO_LOAD_USERMAP$useraction });
        msgs.put(Messages.BaseCcVersionExporter_ERROR_FAILED_TO_GET_RELATIVE_PATH, new String[] { Messages.BaseCcVersionExporter_ERROR_FAILED_TO_GET_RELATIVE_PATH$explanation, Messages.BaseCcVersionExporter_ERROR_FAILED_TO_GET_RELATIVE_PATH$useraction });
        msgs.put(Messages.BaseCcVersionExporter_WARN_ELEMENT_FAILURE, new String[] { Messages.BaseCcVersionExporter_WARN_ELEMENT_FAILURE$explanation, Messages.BaseCcVersionExporter_WARN_ELEMENT_FAILURE$useraction });
        msgs.put(Messages.BaseCcVersionExporter_WARN_UNENCODABLE_TEXT, new String[] { Messages.BaseCcVersionExporter_WARN_UNENCODABLE_TEXT$explanation, Messages.BaseCcVersionExporter_WARN_UNENCODABLE_TEXT$useraction });
        msgs.put(Messages.BaseCcVersionExporter_WARN_UNREADABLE_VER, new String[] { Messages.BaseCcVersionExporter_WARN_UNREADABLE_VER$explanation, Messages.BaseCcVersionExporter_WARN_UNREADABLE_VER$useraction });
        msgs.put(Messages.BaseCcVersionExporter_WARN_UNREADABLE_FOLDER, new String[] { Messages.BaseCcVersionExporter_WARN_UNREADABLE_FOLDER$explanation, Messages.BaseCcVersionExporter_WARN_UNREADABLE_FOLDER$useraction });
        msgs.put(Messages.BaseCcVersionImporter_ERROR_FAILED_TO_LOAD_USERMAP, new String[] { Messages.BaseCcVersionImporter_ERROR_FAILED_TO_LOAD_USERMAP$explanation, Messages.BaseCcVersionImporter_ERROR_FAILED_TO_LOAD_USERMAP$useraction });
        msgs.put(Messages.BaseCcVersionImporter_ERROR_JAZZ_USER_NOT_FOUND, new String[] { Messages.BaseCcVersionImporter_ERROR_JAZZ_USER_NOT_FOUND$explanation, Messages.BaseCcVersionImporter_ERROR_JAZZ_USER_NOT_FOUND$useraction });
        msgs.put(Messages.BaseCcVersionImporter_ERROR_CC_FILES_HAVE_BEEN_IMPORTED_PREVIOUSLY, new String[] { Messages.BaseCcVersionImporter_ERROR_CC_FILES_HAVE_BEEN_IMPORTED_PREVIOUSLY$explanation, Messages.BaseCcVersionImporter_ERROR_CC_FILES_HAVE_BEEN_IMPORTED_PREVIOUSLY$useraction });
        msgs.put(Messages.ImporterOps_ERROR_LOOKUP_WORKSPACE, new String[] { Messages.ImporterOps_ERROR_LOOKUP_WORKSPACE$explanation, Messages.ImporterOps_ERROR_LOOKUP_WORKSPACE$useraction });
        msgs.put(Messages.ImporterUtils_ERROR_FILE_ALREADY_EXISTS, new String[] { Messages.ImporterUtils_ERROR_FILE_ALREADY_EXISTS$explanation, Messages.ImporterUtils_ERROR_FILE_ALREADY_EXISTS$useraction });
        msgs.put(Messages.BaseCcVersionExporter_WARN_ELEMENT_WITH_CYCLIC_VERSIONS, new String[] { Messages.BaseCcVersionExporter_WARN_ELEMENT_WITH_CYCLIC_VERSIONS$explanation, Messages.BaseCcVersionExporter_WARN_ELEMENT_WITH_CYCLIC_VERSIONS$useraction });
        msgs.put(Messages.ImporterOps_ERROR_CHECKED_OUT_ROOT_WITH_PATHNAME, new String[] { Messages.ImporterOps_ERROR_CHECKED_OUT_ROOT_WITH_PATHNAME$explanation, Messages.ImporterOps_ERROR_CHECKED_OUT_ROOT_WITH_PATHNAME$useraction });
        msgs.put(Messages.ImporterOps_ERROR_CHECKED_OUT_FILE, new String[] { Messages.ImporterOps_ERROR_CHECKED_OUT_FILE$explanation, Messages.ImporterOps_ERROR_CHECKED_OUT_FILE$useraction });
        msgs.put(Messages.BaseCcVersionImporter_ERROR_UNSUPPORTED_EXPORTINFO_VER, new String[] { Messages.BaseCcVersionImporter_ERROR_UNSUPPORTED_EXPORTINFO_VER$explanation, Messages.BaseCcVersionImporter_ERROR_UNSUPPORTED_EXPORTINFO_VER$useraction });
        msgs.put(Messages.BaseCcVersionImporter_ERROR_UNSUPPORTED_EXPORTINFO_MINOR_VER, new String[] { Messages.BaseCcVersionImporter_ERROR_UNSUPPORTED_EXPORTINFO_MINOR_VER$explanation, Messages.BaseCcVersionImporter_ERROR_UNSUPPORTED_EXPORTINFO_MINOR_VER$useraction });
        msgs.put(Messages.LoggingFeedback_ERROR_CREATING_LOGS_DIR, new String[] { Messages.LoggingFeedback_ERROR_CREATING_LOGS_DIR$explanation, Messages.LoggingFeedback_ERROR_CREATING_LOGS_DIR$useraction });
        msgs.put(Messages.LoggingFeedback_ERROR_LOADING_LOG4J_PROP, new String[] { Messages.LoggingFeedback_ERROR_LOADING_LOG4J_PROP$explanation, Messages.LoggingFeedback_ERROR_LOADING_LOG4J_PROP$useraction });
        msgs.put(Messages.BaseCcVersionImporter_WARN_NO_MERGE_SOURCE, new String[] { Messages.BaseCcVersionImporter_WARN_NO_MERGE_SOURCE$explanation, Messages.BaseCcVersionImporter_WARN_NO_MERGE_SOURCE$useraction });
        msgs.put(Messages.BaseCcVersionExporter_WARN_REPLACE_HARDLINK_WITH_SYMLINK, new String[] { Messages.BaseCcVersionExporter_WARN_REPLACE_HARDLINK_WITH_SYMLINK$explanation, Messages.BaseCcVersionExporter_WARN_REPLACE_HARDLINK_WITH_SYMLINK$useraction });
        msgs.put(Messages.ImporterOps_WARN_FILES_FAILD_WITH_COUNT_NO_BL_CREATED, new String[] { Messages.ImporterOps_WARN_FILES_FAILD_WITH_COUNT_NO_BL_CREATED$explanation, Messages.ImporterOps_WARN_FILES_FAILD_WITH_COUNT_NO_BL_CREATED$useraction });
        msgs.put(Messages.BaseCcVersionExporter_ERROR_FAILED_REEXPORT_DIFFERENT_EXPORT_ROOT, new String[] { Messages.BaseCcVersionExporter_ERROR_FAILED_REEXPORT_DIFFERENT_EXPORT_ROOT$explanation, Messages.BaseCcVersionExporter_ERROR_FAILED_REEXPORT_DIFFERENT_EXPORT_ROOT$useraction });
        msgs.put(Messages.BaseCcVersionExporter_ERROR_FAILED_REEXPORT_DIFFERENT_PREV_DIRS, new String[] { Messages.BaseCcVersionExporter_ERROR_FAILED_REEXPORT_DIFFERENT_PREV_DIRS$explanation, Messages.BaseCcVersionExporter_ERROR_FAILED_REEXPORT_DIFFERENT_PREV_DIRS$useraction });
        msgs.put(Messages.BaseCcVersionImporter_ERROR_IMPORT_IN_WRONG_ORDER_MISSING_MAIN_ZERO, new String[] { Messages.BaseCcVersionImporter_ERROR_IMPORT_IN_WRONG_ORDER_MISSING_MAIN_ZERO$explanation, Messages.BaseCcVersionImporter_ERROR_IMPORT_IN_WRONG_ORDER_MISSING_MAIN_ZERO$useraction });
        msgs.put(Messages.BaseCcVersionImporter_ERROR_IMPORT_IN_WRONG_ORDER_MISSING_DEPENDENT_VERSION, new String[] { Messages.BaseCcVersionImporter_ERROR_IMPORT_IN_WRONG_ORDER_MISSING_DEPENDENT_VERSION$explanation, Messages.BaseCcVersionImporter_ERROR_IMPORT_IN_WRONG_ORDER_MISSING_DEPENDENT_VERSION$useraction });
        msgs.put(Messages.UcmLinksImporter_WARN_MISSING_VERSION, new String[] { Messages.UcmLinksImporter_WARN_MISSING_VERSION$explanation, Messages.UcmLinksImporter_WARN_MISSING_VERSION$useraction });
        msgs.put(Messages.UcmLinksImporter_WARN_ACTIVITIES_MISSING_WORKITEM, new String[] { Messages.UcmLinksImporter_WARN_ACTIVITIES_MISSING_WORKITEM$explanation, Messages.UcmLinksImporter_WARN_ACTIVITIES_MISSING_WORKITEM$useraction });
        msgs.put(Messages.BaseCcVersionVerifier_WARN_DIFFERENT_CONFIGURATION_STRUCTURE, new String[] { Messages.BaseCcVersionVerifier_WARN_DIFFERENT_CONFIGURATION_STRUCTURE$explanation, Messages.BaseCcVersionVerifier_WARN_DIFFERENT_CONFIGURATION_STRUCTURE$useraction });
        msgs.put(Messages.BaseCcVersionVerifier_WARN_DIFFERENT_LINK_TARGET, new String[] { Messages.BaseCcVersionVerifier_WARN_DIFFERENT_LINK_TARGET$explanation, Messages.BaseCcVersionVerifier_WARN_DIFFERENT_LINK_TARGET$useraction });
        msgs.put(Messages.BaseCcVersionVerifier_WARN_DIFFERENT_CONTENT, new String[] { Messages.BaseCcVersionVerifier_WARN_DIFFERENT_CONTENT$explanation, Messages.BaseCcVersionVerifier_WARN_DIFFERENT_CONTENT$useraction });
        msgs.put(Messages.BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_PREDECESSORS, new String[] { Messages.BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_PREDECESSORS$explanation, Messages.BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_PREDECESSORS$useraction });
        msgs.put(Messages.BaseCcVersionVerifier_WARN_DIFFERENT_CONTROLLABLE_RESOURCE_PROPERTIES, new String[] { Messages.BaseCcVersionVerifier_WARN_DIFFERENT_CONTROLLABLE_RESOURCE_PROPERTIES$explanation, Messages.BaseCcVersionVerifier_WARN_DIFFERENT_CONTROLLABLE_RESOURCE_PROPERTIES$useraction });
        msgs.put(Messages.BaseCcVersionVerifier_WARN_DIFFERENT_CLONE_LINK, new String[] { Messages.BaseCcVersionVerifier_WARN_DIFFERENT_CLONE_LINK$explanation, Messages.BaseCcVersionVerifier_WARN_DIFFERENT_CLONE_LINK$useraction });
        msgs.put(Messages.BaseCcVersionVerifier_WARN_DIFFERENT_LINE_SEPARATOR, new String[] { Messages.BaseCcVersionVerifier_WARN_DIFFERENT_LINE_SEPARATOR$explanation, Messages.BaseCcVersionVerifier_WARN_DIFFERENT_LINE_SEPARATOR$useraction });
        msgs.put(Messages.BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_ATTRIBUTES, new String[] { Messages.BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_ATTRIBUTES$explanation, Messages.BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_ATTRIBUTES$useraction });
        msgs.put(Messages.BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_PROPERTIES, new String[] { Messages.BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_PROPERTIES$explanation, Messages.BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_PROPERTIES$useraction });
        msgs.put(Messages.BaseCcVersionVerifier_WARN_CONVERTED_SYMLINK, new String[] { Messages.BaseCcVersionVerifier_WARN_CONVERTED_SYMLINK$explanation, Messages.BaseCcVersionVerifier_WARN_CONVERTED_SYMLINK$useraction });
        msgs.put(Messages.BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_HISTORY, new String[] { Messages.BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_HISTORY$explanation, Messages.BaseCcVersionVerifier_WARN_DIFFERENT_VERSION_HISTORY$useraction });
        msgs.put(Messages.BaseCcVersionVerifier_WARN_ELEMENT_FAILURE, new String[] { Messages.BaseCcVersionVerifier_WARN_ELEMENT_FAILURE$explanation, Messages.BaseCcVersionVerifier_WARN_ELEMENT_FAILURE$useraction });
    }

    /**
     * Formats the message with its arguments and appends the explanation and user action; msg must
     * be a template registered in msgs, or msgs.get returns null and the lookup throws
     * NullPointerException.
     */
    public static String operationalMsg(String msg, Object... arguments) {
        return NLS.bind("{0} {1} {2}", new Object[] { NLS.bind(msg, arguments), msgs.get(msg)[0], msgs.get(msg)[1] });
    }

    /**
     * Writes to the warning log when enabled; otherwise the feedback receives the message with the
     * stack trace appended. When neither is available, nothing is reported.
     */
    public static void logWarnThrowable(String msg, Throwable t, Feedback f) {
            if (LoggingFeedback.getLog().isWarnEnabled()) {
                LoggingFeedback.getLog().warn(msg, t);
            }
            else if (f != null) {
                // The trace is printed into memory and joined to the message after a newline,
                // since the feedback takes a single string.
                if (t != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    PrintWriter writer = new PrintWriter(stream);
                    try {
                        t.printStackTrace(writer);
                        writer.flush();
                        f.notifyWarning(msg + '\n' + stream.toString());
                    }
                    finally {
                        writer.close();
                    }
                }
                else
                    f.notifyWarning(msg);
            }
        }

    /**
     * Same routing as logWarnThrowable, but checks and writes at error level; the feedback path
     * still goes through notifyWarning.
     */
    public static void logErrorThrowable(String msg, Throwable t, Feedback f) {
        if (LoggingFeedback.getLog().isErrorEnabled()) {
            LoggingFeedback.getLog().error(msg, t);
        }
        else if (f != null) {
            if (t != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                PrintWriter writer = new PrintWriter(stream);
                try {
                    t.printStackTrace(writer);
                    writer.flush();
                    f.notifyWarning(msg + '\n' + stream.toString());
                }
                finally {
                    writer.close();
                }
            }
            else
                f.notifyWarning(msg);
        }
    }

    /**
     * Reports one summary line for a warning kind only if it occurred, with the warning count
     * inserted as the first format argument.
     */
    public static void reportWarningSummary(CompositeWarningWriter warningWriter, WarningKind warning, Feedback f, String msgFmt, Object... args) {
      if (warningWriter.hasWarning(warning)) {
          // The count becomes {0} and the caller's arguments shift to {1} onward, e.g. args (x)
          // with 3 warnings become (3, x).
          Object[] newArgs = new Object[args.length + 1];
          newArgs[0] = warningWriter.warningCount(warning);
          System.arraycopy(args, 0, newArgs, 1, args.length);
          String msg = ImporterUtils.operationalMsg(msgFmt, newArgs);
          if (LoggingFeedback.getConsoleLog().isWarnEnabled())
              LoggingFeedback.getConsoleLog().warn(msg);
          else
              f.notifyWarning(msg);
      }
  }

	/**
	 * Largest number of leading characters of str that fits in maxBytes UTF-8 bytes.
	 */
	public static int getTruncateLengthByBytes(String str, int maxBytes) {
        return getTruncateLengthByBytes(str, null, maxBytes);
	}


    /**
     * Counts down from at most maxBytes characters, since a character takes at least one byte,
     * until the UTF-8 size fits; with truncateFmt the formatted result is measured instead, so the
     * template's own text counts against the limit.
     */
    public static int getTruncateLengthByBytes(String str, String truncateFmt, int maxBytes) {
        // Example: 200 two-byte characters with a limit of 250 start at length 200, which is 400
        // bytes, and stop at 125, which is 250 bytes.
        int len = Math.min(str.length(), maxBytes);
        try {
            for (;; --len) {
                // Length 0 gives an empty candidate of zero bytes, which ends the loop for any
                // limit that is not negative.
                String candidate = (truncateFmt != null) ? NLS.bind(truncateFmt, str.substring(0, len)) : str.substring(0, len);
                if (candidate.getBytes(UTF_8).length <= maxBytes) {
                    break;
                }
            }
        }
        catch (UnsupportedEncodingException e) {
        }
        return len;
    }

	/**
	 * Returns str unchanged when it fits in bytes; otherwise warns and returns the longest head
	 * that, inserted into truncateFmt, still fits.
	 */
	public static String truncateByBytes(String str, String truncateFmt, int bytes, Feedback f) {
		int len = getTruncateLengthByBytes(str, bytes);
	    // This first check measures str alone, so a string that fits is returned without the
	    // template being applied.
	    if (len >= str.length()) {
	        return str;
	    }
	    f.notifyWarning(Messages.ImporterUtils_WARN_TRUNCATE_STR);
	    // Computed again with the template, because its text uses up part of the byte budget.
	    len = getTruncateLengthByBytes(str, truncateFmt, bytes);
        return NLS.bind(truncateFmt, str.substring(0, len));
	}

    /**
     * Turns each path into an absolute one, resolving relative paths against the working
     * directory; a null list gives an empty list.
     */
    public static List<String> makeAbsolutePaths(List<String> paths) {
        List<String> absolutePaths = new ArrayList<String>();
        if (paths != null) {
            for (String path : paths) {
                absolutePaths.add(new File(path).getAbsolutePath());
            }
            return absolutePaths;
        }
        else {
            return absolutePaths;
        }
    }

    /**
     * Orders tree nodes by their version's name as a string, so the merge predecessors of both
     * sides sort the same way.
     */
    public static class CcTreeNodeVerNameComparator implements Comparator<TreeNode<Version>> {

        @Override
        public int compare(TreeNode<Version> object1, TreeNode<Version> object2) {
            String line1 = null;
            String line2 = null;
            try {
                line1 = object1.item.getVersionName();
                line2 = object2.item.getVersionName();
            }
            catch (WvcmException e) {
            }
            return line1.compareTo(line2);
        }
    }

    /**
     * With filters present, returns the versions of this history that each tag's workspace selects
     * and that exist; with no filters it returns an empty set. tags2Workspaces must be non-null
     * when filters are present.
     */
    public static Set<Version> computeSelectedVersions(VersionHistory versionHistory, VersionFilters filters,
            LinkedHashMap<String, Workspace> tags2Workspaces, Feedback f) throws WvcmException {
        if (filters != null && filters.size() >= 1) {
            Set<Version> results = new HashSet<Version>(tags2Workspaces.size());
            Set<Entry<String, Workspace>> entrySet = tags2Workspaces.entrySet();
            for (Entry<String, Workspace> entry : entrySet) {
                // Versions not found or not existing are skipped, so a tag whose workspace does
                // not select this element adds nothing.
                Version v = InteropUtilities.doFindVersionInWorkspace(entry.getValue(), versionHistory, f.nest());
                if (v != null && v.doExists(f.nest())) {
                    results.add(v);
                }
            }
            return results;
        }
        else {
            return Collections.<Version> emptySet();
        }
    }

    /**
     * Parses an xsd:dateTime string with DatatypeConverter; text that does not parse gives null
     * rather than an exception.
     */
    public static Date parseDateDoesNotThrow(String whenString) {
        try {
            Calendar cal = DatatypeConverter.parseDateTime(whenString);
            Date result = cal.getTime();
            return result;
        }
        catch (IllegalArgumentException iae) {
            String message = iae.getMessage();
            return null;
        }
    }

    /**
     * Same parsing, but malformed input raises ParseException with offset 0 and the input in the
     * message.
     */
    public static Date parseDate(String whenString) throws ParseException {
        Date result = parseDateDoesNotThrow(whenString);
        if (result == null) {
            throw new ParseException(NLS.bind(Messages.ImporterUtils_ERROR_CANNOT_PARSE_STRING_AS_DATE_WITH_STRING, whenString), 0);
        }
        return result;
    }

    /**
     * Builds the filtered tree, rewires links around dropped nodes when filters are present, and
     * returns the tree's topology as printed text; filters must be non-null because its size is
     * read directly.
     */
    public static String reportTopologyOfFilteredTree(VersionHistory vh, PropertyName<String> versionNamePN
            , VersionFilters filters, Set<Version> requiredVersions, PreviousExportedData previousExportedData, Traverser<Version> traverser, Feedback f) throws WvcmException {
        TreeNode<Version> mainZero = computeVersionTree(vh, versionNamePN, filters,
                requiredVersions, previousExportedData, f);
        // As in validateVersions, UpdateLinksVisitor runs only when there are filters, so the
        // unfiltered topology is printed unchanged.
        if (filters.size() > 0) {
            traverser.traverseFilteredTree(new UpdateLinksVisitor<Version>(mainZero), mainZero);
        }
        String str = null;
        ByteArrayOutputStream baos = null;
        PrintStream ps = null;
        try {
            baos = new ByteArrayOutputStream();
            ps = new PrintStream(baos);
            mainZero.printTopology(ps);
            str = baos.toString();
        }
        finally {
            try {
                if (ps != null)
                    ps.close();
                if (baos != null)
                    baos.close();
            }
            catch (IOException e) {
            }
        }
        return str;
    }
}
