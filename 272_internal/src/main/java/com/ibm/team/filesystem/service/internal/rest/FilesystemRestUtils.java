/*
 * Builds REST change descriptions for one change set, and adds unified-diff text for file contents
 * where that is allowed. fillInChangeSetDTO drives the flow. computeChangeInfos interprets the
 * change set and pairs each changed item with its raw change kind and its before and after paths.
 * Each ChangeInfo becomes a ChangeDTO, and for file changes that pass hasDiff, computeDiff first
 * asks isDiffable for a refusal message and otherwise asks a ChangeSetDiffComputer, built once per
 * change set, to render the diff. getDiff splits each content version into lines, runs LCS over
 * them and appends hunks to one shared StringBuilder. DiffLimits carries the size setting in KB
 * and optional text content-type filters.
 */
package com.ibm.team.filesystem.service.internal.rest;

import com.ibm.team.filesystem.common.IChangeSetSummary;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.internal.patch.CreateDiffUtil;
import com.ibm.team.filesystem.common.internal.patch.DiffParticipant;
import com.ibm.team.filesystem.common.internal.patch.HunkRange;
import com.ibm.team.filesystem.common.internal.patch.ILCSInput;
import com.ibm.team.filesystem.common.internal.patch.LCS;
import com.ibm.team.filesystem.common.internal.patch.RangeDifference;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.filesystem.service.internal.operations.InterpretChangesOperation;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.rest.dto.ChangeDTO;
import com.ibm.team.scm.common.internal.rest.dto.ScmRestDtoFactory;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.Assert;

public class FilesystemRestUtils extends AbstractService {

    /**
     * Returned by join when it is given no segments.
     */
    public static final String EMPTY_STRING = new String();
    
    public static final String UTF_8 = "UTF-8";
    
    public static final String MAX_DIFFABLE_LENGTH_PROP_NAME = "max.file.length.for.web.diff";

    /**
     * Returned as the diff text, in place of a real diff, when either state's raw length is over
     * the computed limit.
     */
    public static final String TOO_BIG_TO_DIFF = "TOO BIG TO DIFF";
    
    /**
     * These templates are filled in isDiffable with URL-encoded content types and returned as the
     * diff text in place of a real diff.
     */
    public static final String BEFORE_STATE_CONTENT_TYPE_NOT_SUPPORTED = "BEFORE STATE CONTENT TYPE NOT SUPPORTED FOR DIFFERENCE COMPUTATION: %s";

    public static final String AFTER_STATE_CONTENT_TYPE_NOT_SUPPORTED = "AFTER STATE CONTENT TYPE NOT SUPPORTED FOR DIFFERENCE COMPUTATION: %s";
    
    public static final String NEITHER_STATES_CONTENT_TYPE_SUPPORTED = "NEITHER STATES CONTENT TYPE SUPPORTED FOR DIFFERENCE COMPUTATION: %s/%s";


    /**
     * 
     * @param maxFileLengthForWebDiff
     *            a configuration value in KB: -1 means a heuristic limit of
     *            5% of the max memory is used; null means no limit.
     *    
     * @return if > 0 then the max file length in bytes that can be diffed;
     *         otherwise no limit applies.
     */
    public static long computeMaxDiffLength(Long maxFileLengthForWebDiff) {
        // Null gives -1, which means no limit, because isDiffable only applies a limit above 0.
        if (maxFileLengthForWebDiff == null) {
            return -1;
        }
        
        long result = maxFileLengthForWebDiff.longValue();
        // Example: with a max memory of 1,073,741,824 bytes, -1 gives round(53,687,091.2) =
        // 53,687,091 bytes. A setting of 512 gives 524,288 bytes, and 0 or any other negative
        // value gives a result of 0 or less, so no limit applies.
        if (result == -1) {
            //use a heuristic -- 5% of max memory
            long maxMemory = Runtime.getRuntime().maxMemory();
            result =  Math.round(maxMemory * 0.05);
        } else {
            //otherwise convert the value from KBytes to bytes
            result = result * 1024;
        }
        return result;
    }

    
    
    /**
     * A content type counts as text if it starts with any prefix or equals any listed string. When
     * either array has an element, contentType must be non-null because startsWith or equals is
     * called on it.
     */
    public static boolean isKnownTextContentType(String contentType,
            String[] knownTextContentTypePrefixes,
            String[] knownTextContentTypeStrings) {
        if (knownTextContentTypePrefixes == null
                && knownTextContentTypeStrings == null) {
            //no restrictions given: treat every content type as text
            return true;
        }

        if (knownTextContentTypePrefixes != null) {
            for (String prefix : knownTextContentTypePrefixes) {
                if (contentType.startsWith(prefix)) {
                    return true;
                }
            }
        }

        // When the string list is null, this branch is skipped, and a type that matched no prefix
        // also ends at false.
        if (knownTextContentTypeStrings != null) {
            for (String string : knownTextContentTypeStrings) {
                if (contentType.equals(string)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Holds the raw configuration value (KB, -1 or null), which computeMaxDiffLength converts only
     * when isDiffable runs. The package-visible arrays are read directly by isDiffable, and null
     * arrays put no restriction on content type.
     */
    public static class DiffLimits {
        private final Long maxDiffLengthConfigValue;
        final String[] knownTextContentTypePrefixes;
        final String[] knownTextContentTypeStrings;

        private DiffLimits() {
            // -1 selects the 5% of max memory heuristic in computeMaxDiffLength.
            this(-1L);
        }

        public DiffLimits(Long maxDiffLengthConfigValue) {
            // Without content-type filters, every content type passes and only the size limit can
            // refuse a diff.
            this(maxDiffLengthConfigValue, null, null);
        }

        public DiffLimits(Long maxDiffLengthConfigValue,
                String[] knownTextContentTypePrefixes, String[] knownTextContentTypeStrings) {
            super();
            this.maxDiffLengthConfigValue = maxDiffLengthConfigValue;
            this.knownTextContentTypePrefixes = knownTextContentTypePrefixes;
            this.knownTextContentTypeStrings = knownTextContentTypeStrings;
        }

        public Long getMaxDiffLengthConfigValue() {
            return maxDiffLengthConfigValue;
        }
    }

    static List<ChangeDTO> fillInChangeSetDTO(IChangeSet changeSet, 
                                              Long maxDiffLengthConfigValue,
                                              IContextHandle contextHandle,
                                              IComponent component,
                                              ServiceHelper serviceHelper,
                                              Log log) 
            throws TeamRepositoryException 
    {
        DiffLimits diffLimits = new DiffLimits(maxDiffLengthConfigValue);
        // Integer.MAX_VALUE as the change cap means every change in the set gets a DTO.
        return fillInChangeSetDTO(changeSet, diffLimits, Integer.MAX_VALUE,
                contextHandle, component, serviceHelper, log);

    }

    static List<ChangeDTO> fillInChangeSetDTO(IChangeSet changeSet, 
                                              DiffLimits diffLimits, 
                                              int maxChanges,
                                              IContextHandle contextHandle,
                                              IComponent component,
                                              ServiceHelper serviceHelper,
                                              Log log) 
            throws TeamRepositoryException
    {
        // These values come from a HashMap, so their iteration order is unspecified. That is why
        // the result is sorted below, and why the changes kept under a smaller maxChanges are not
        // chosen by any fixed order.
        Collection<ChangeInfo> changes = computeChangeInfos(changeSet, contextHandle, component, serviceHelper).values();
        
        int count = changes.size();
        // Example: a maxChanges of 10 with 3 changes gives max 3, which also sizes the list.
        int max  = maxChanges < count ? maxChanges : count;
        
        List<ChangeDTO> changeDTOs = new ArrayList<ChangeDTO>(max);
        
        int i = 0;
        // Built once, so the content changes of the whole set are computed a single time and
        // reused for every diff in the loop.
        ChangeSetDiffComputer changeSetDiffComputer = 
                new ChangeSetDiffComputer(changeSet, serviceHelper);
        for (ChangeInfo changeInfo : changes) {            
            ChangeDTO changeDTO = changeInfo.computeChangeDTO();
            changeDTO.setDiff(changeInfo.computeDiff(changeSetDiffComputer, 
                    diffLimits, contextHandle, serviceHelper, log));
            changeDTOs.add(changeDTO);
            // The counter is checked after the DTO is added, so the loop stops right after the
            // max-th DTO.
            if (++i >= max) {
                break;
            }
        }

        //sort the change DTOs to be predictable
        Collections.sort(changeDTOs, new Comparator<ChangeDTO>(){
            public int compare(ChangeDTO o1, ChangeDTO o2) {
                // Item type strings sort in descending order because the comparison is negated,
                // and ties are broken by path in ascending order, ignoring case. Example: "ns.B"
                // sorts before "ns.A", and among equal types "a/x" sorts before "B/y".
                int t = o1.getItemType().compareTo(o2.getItemType());
                if (t != 0) {
                    return -t;
                }
                return o1.getPath().compareToIgnoreCase(o2.getPath());
            }});
        return changeDTOs;
    }
            


    /**
     * a data structure to hold those elements about a change that we need to have
     * on hand... derived from the contents of the change set. 
     */
    public static class ChangeInfo {
        public final IVersionableHandle statelessHandle;
        public final IChangeSummary changeSummary;
        /**
         * The raw kind taken from the change set's IChange for this item, not one from the
         * summary; it becomes the DTO change type.
         */
        public final int kind;
        /**
         * Slash-joined path hints from the interpreted summary. Where the hint is UNKNOWN_PATH,
         * computeChangeInfos may have replaced it with UNKNOWN_PATH/name or "/".
         */
        public final String beforePath;
        public final String afterPath;

        ChangeInfo(IVersionableHandle statelessHandle,
                   IChangeSummary summary,
                   int kind,
                   String beforePath,
                   String afterPath)
        {
            this.statelessHandle = statelessHandle;
            this.changeSummary = summary;
            this.kind = kind;
            this.beforePath = beforePath;
            this.afterPath = afterPath;
            
        }
        
        /**
         * Builds the DTO from the summary's item handle, the stored kind and the stored paths.
         * Before and after state ids are set only when those states exist.
         */
        ChangeDTO computeChangeDTO() {
            ChangeDTO result = ScmRestDtoFactory.eINSTANCE.createChangeDTO();
            IVersionableHandle itemFromChange = changeSummary.item();
            UUID itemFromChangeId = itemFromChange.getItemId();
            
            result.setChangeType(kind);
            result.setItemId(itemFromChangeId.getUuidValue());
            IItemType itemType = itemFromChange.getItemType();
            // the item type is written as namespace.name
            result.setItemType(String.format("%s.%s",itemType.getNamespaceURI(),itemType.getName()));
            
            
            IVersionableHandle beforeStateHandle = changeSummary.beforeState();
            IVersionableHandle afterStateHandle = changeSummary.afterState();
            // Change type 8 is held in isMoveOrRename and decides which stored path becomes the
            // after path.
            boolean isMoveOrRename = changeSummary.isChangeType(8);

            if (beforeStateHandle != null) {
                result.setBeforeStateId(beforeStateHandle.getStateId().getUuidValue());
            }
            if (afterStateHandle != null) {
                result.setAfterStateId(afterStateHandle.getStateId().getUuidValue());
                // The after path is set only when an after state exists. It is the new path hint
                // when change type 8 applies, and otherwise it repeats the before path.
                String pathString = isMoveOrRename ? afterPath : beforePath;
                result.setAfterPath(pathString);
            }
            //the path field is always filled, using the before path
            result.setPath(beforePath);            
            return result;
        }
        
        /**
         * Returns null when hasDiff rejects the change, so the DTO's diff stays null. Otherwise it
         * returns either a refusal message from isDiffable or the diff text.
         */
        public String computeDiff(ChangeSetDiffComputer changeSetDiffComputer, 
                                  DiffLimits diffLimits,
                                  IContextHandle contextHandle,
                                  ServiceHelper serviceHelper,
                                  Log log) throws TeamRepositoryException {
            
            String result = null;
            IVersionableHandle versionableHandle = changeSummary.item();
            if (FilesystemRestUtils.hasDiff(changeSummary)) {
                result = FilesystemRestUtils.computeDiff(versionableHandle, changeSetDiffComputer,
                                     beforePath, afterPath, 
                                     diffLimits,
                                     contextHandle, serviceHelper, log);
            }
            return result;
        }    
    }
    
    
    /**
     * Only file items whose summary has change type 1 or 4 get a diff; every other item type or
     * change type gives false.
     */
    public static boolean hasDiff(IChangeSummary changeSummary) {
        IVersionableHandle versionableHandle = changeSummary.item();
        if (versionableHandle.getItemType().equals(IFileItem.ITEM_TYPE)
            && (changeSummary.isChangeType(1) || changeSummary
                    .isChangeType(4))) {
            return true;
        }
        return false;
    }
    

    /**
     * compute a map of item ids to ChangeInfo's given a change set and a setup
     *  
     * @param changeSet
     * @param contextHandle
     * @param component
     * 
     * @return  a map of item uuids to ChangeInfo data structures that encapsulate pertinent data about the change.
     * 
     * @throws TeamRepositoryException
     */
    public static Map<UUID, ChangeInfo> computeChangeInfos(IChangeSet changeSet, 
                                                                   IContextHandle contextHandle, 
                                                                   IComponent component, 
                                                                   ServiceHelper serviceHelper) 
            throws TeamRepositoryException 
    {
        List<IChange> changeSetChanges = changeSet.changes();
        int numberOfChanges = changeSetChanges.size();
        
        // Maps item id to raw change kind. If two changes share an item id, the later one
        // overwrites the earlier.
        Map<UUID, Integer> changeKindByItem = new HashMap<UUID, Integer>(numberOfChanges);
        for (IChange change : changeSetChanges) {
            changeKindByItem.put(change.item().getItemId(), change.kind());
        }
        // Use an InterpretChangesOperation to compute paths for the change
        // set changes.
        InterpretChangesOperation ico = new InterpretChangesOperation(
                contextHandle, new IChangeSetHandle[] { changeSet }, serviceHelper, null);
        // Only one change set handle is passed in, so index 0 holds its summary.
        IChangeSetSummary changeSetSummary = ico.run(null)[0];
        List<IChangeSummary> interpretedChanges = changeSetSummary.changes();
        
        Map<UUID, ChangeInfo> results = new HashMap<UUID, ChangeInfo>(interpretedChanges.size());
        for (IChangeSummary changeSummary : interpretedChanges) {
            IVersionableHandle itemFromChange = changeSummary.item();
            UUID itemFromChangeId = itemFromChange.getItemId();            
            
            // Every interpreted change must match a raw change by item id; otherwise Assert.isTrue
            // throws before the lookup below could unbox a null.
            Assert.isTrue(changeKindByItem.containsKey(itemFromChangeId));
            int kind = changeKindByItem.get(itemFromChangeId);
            // The path hint segments are joined with "/"; for example, segments proj, src and
            // A.java give "proj/src/A.java".
            String beforePath = join(changeSummary.getPathHint());

            if (IChangeSummary.UNKNOWN_PATH.equals(beforePath)) {
            	IVersionableHandle beforeState = changeSummary.beforeState();
                if (beforeState != null) {
                    // When the path is unknown but the state exists, the state's name is fetched
                    // and appended, giving UNKNOWN_PATH/name.
                    beforePath = appendVersionableName(beforeState, serviceHelper);
                } else {
                    //special handling for the component's root folder
                    if (itemFromChangeId.equals(component.getRootFolder().getItemId())) {
                    	beforePath = "/";
                    }
                }
            } 

            String afterPath = join(changeSummary.getNewPathHint());
            // The after path is resolved the same way from the new path hint and the after state.
            if (IChangeSummary.UNKNOWN_PATH.equals(afterPath)) {
            	IVersionableHandle afterState = changeSummary.afterState();
                if (afterState != null) {
                    afterPath = appendVersionableName(afterState, serviceHelper);
                } else {
                    //special handling for the component's root folder
                    if (itemFromChangeId.equals(component.getRootFolder().getItemId())) {
                    	afterPath = "/";
                    }
                }
            }

            // Keyed by item id, so a second summary for the same item replaces the first.
            results.put(itemFromChangeId, new ChangeInfo(itemFromChange, changeSummary, kind, beforePath, afterPath));
        }

        return results;
    }

    /**
     * Append the state's name to the UNKNOWN_PATH
     * @param state
     * @return
     * @throws TeamRepositoryException
     */
    private static String appendVersionableName(IVersionableHandle state, ServiceHelper serviceHelper) throws TeamRepositoryException {
        // Fetch the state and append it's name to the unknown path
        IVersionable v = serviceHelper.getScmItemService().fetchState(state, null);
        // Each unknown path costs one state fetch from the item service; the result is, for
        // example, UNKNOWN_PATH/Foo.java.
        return join(IChangeSummary.UNKNOWN_PATH, v.getName());
    }

    /**
     * Computes the content changes of the whole change set up front and groups them by item within
     * a component. Each getDiff call is then only a map lookup plus rendering.
     */
    public static class ChangeSetDiffComputer {
        private final IChangeSet changeSet;
        private final Map<SiloedItemId<IVersionable>, List<FileChange>> changesByItem;

        public ChangeSetDiffComputer(IChangeSet changeSet, ServiceHelper serviceHelper) throws TeamRepositoryException {
            this.changeSet = changeSet;
            ConfigurationChange theConfigChange = ServerContentChangeFactory
                    .createChange(serviceHelper.getScmService(), serviceHelper.getContentService(),
                            Collections.singletonList(changeSet), null);
            this.changesByItem = theConfigChange.getChangesByItem();
        }
        
        public IChangeSet getChangeSet() {
            return changeSet;
        }
        
        public String getDiff(IVersionableHandle versionableHandle,
                              String beforePathHint, String afterPathHint, Log log) throws TeamRepositoryException {
            // The lookup key must pair the handle with the change set's component, as the map's
            // keys do. A miss returns null, which getDiff turns into an empty string.
            ItemId<IComponent> component = ChangeSetUtil.getComponent(changeSet);
            SiloedItemId<IVersionable> item = SiloedItemId.create(versionableHandle, component);
            String result = FilesystemRestUtils.getDiff(changesByItem.get(item), beforePathHint, afterPathHint, component, log);
            return result;            
        }
    }
    
    
    private static String computeDiff(IVersionableHandle versionableHandle, 
                                      ChangeSetDiffComputer changeSetDiffComputer, 
                                      String beforePathHint, String afterPathHint,
                                      DiffLimits diffLimits, IContextHandle contextHandle,
                                      ServiceHelper serviceHelper, Log log) throws TeamRepositoryException {
        
        // A non-null answer from isDiffable is a refusal message and becomes the diff text, so no
        // content is read or compared.
        String isDiffable = isDiffable(versionableHandle, changeSetDiffComputer.getChangeSet(), 
                                       diffLimits, serviceHelper);
        if (isDiffable != null) {
            return isDiffable;
        }
        
        String diff = changeSetDiffComputer.getDiff(versionableHandle, beforePathHint, afterPathHint, log);

        return diff;

    }

    /**
     * Returns null when a diff may be made, and otherwise the message to show in its place.
     * Content types are checked first, and the size limit is checked only when both types pass.
     */
    private static String isDiffable(IVersionableHandle handleFromChange, 
                                     IChangeSet changeSet, 
                                     DiffLimits diffLimits,
                                     ServiceHelper serviceHelper)
                    throws TeamRepositoryException {
        String result = null;
            
        // These defaults mean a missing state (an add or a delete) counts as text and as length 0,
        // so it can neither block nor trip the size check.
        long beforeStateLength = 0;
        String beforeStateContentType = null;
        boolean beforeStateContentTypeIsClientKnownTextContentType = true;
        long afterStateLength = 0;
        String afterStateContentType = null;
        boolean afterStateContentTypeIsClientKnownTextContentType = true;
        
        // The states come from the raw IChange in the change set, found by item id, not from the
        // interpreted summary.
        IChange theChange = getTheChange(handleFromChange, changeSet);

        IVersionableHandle beforeStateHandle = theChange.beforeState();
        IVersionableHandle afterStateHandle = theChange.afterState();

        if (beforeStateHandle == null && afterStateHandle == null) {
            //we can diff non-existent things
            return result;
        }
        
        if (beforeStateHandle != null) {
            // The cast relies on the caller having passed only file items, as hasDiff ensures.
            IFileItem state = (IFileItem) serviceHelper
                    .getScmItemService()
                    .fetchState(beforeStateHandle, null);
            beforeStateLength = state.getContent().getRawLength();
            beforeStateContentType = state.getContentType();
            beforeStateContentTypeIsClientKnownTextContentType = isKnownTextContentType(
                    beforeStateContentType,
                    diffLimits.knownTextContentTypePrefixes,
                    diffLimits.knownTextContentTypeStrings);
        }
        if (afterStateHandle != null) {
            IFileItem state = (IFileItem) serviceHelper
                    .getScmItemService()
                    .fetchState(afterStateHandle, null);
            afterStateLength = state.getContent().getRawLength();
            afterStateContentType = state.getContentType();
            afterStateContentTypeIsClientKnownTextContentType = isKnownTextContentType(
                    afterStateContentType,
                    diffLimits.knownTextContentTypePrefixes,
                    diffLimits.knownTextContentTypeStrings);
        }    
        
        try {
            // If both types fail, the NEITHER message lists before then after; if only one fails,
            // that side's message is used. Encoding the types can throw
            // UnsupportedEncodingException, which is wrapped as a TeamRepositoryException.
            if (!beforeStateContentTypeIsClientKnownTextContentType) {
                if (!afterStateContentTypeIsClientKnownTextContentType){
                    result = String.format(
                            NEITHER_STATES_CONTENT_TYPE_SUPPORTED,
                            LocationUtil.encode(beforeStateContentType),
                            LocationUtil.encode(afterStateContentType));
                } else {
                    result = String.format(
                            BEFORE_STATE_CONTENT_TYPE_NOT_SUPPORTED,
                            LocationUtil.encode(beforeStateContentType));
                }    
            } else if (!afterStateContentTypeIsClientKnownTextContentType) {
                result = String.format(AFTER_STATE_CONTENT_TYPE_NOT_SUPPORTED,
                        LocationUtil.encode(afterStateContentType));
            }
        } catch (UnsupportedEncodingException e) {
            throw new TeamRepositoryException(e);
        }

        if (result == null && diffLimits != null) {
            Long maxDiffLengthConfigValue = computeMaxDiffLength(diffLimits
                    .getMaxDiffLengthConfigValue());
            // Example: a setting of 512 gives a limit of 524,288 bytes, so a before state of
            // 100,000 and an after state of 600,000 give TOO_BIG_TO_DIFF. A length equal to the
            // limit still passes.
            boolean hasMaxConfigValue = maxDiffLengthConfigValue > 0;
            if (hasMaxConfigValue
                    && (beforeStateLength > maxDiffLengthConfigValue || afterStateLength > maxDiffLengthConfigValue)) {
                result = TOO_BIG_TO_DIFF;
            }
        }
        return result;
    }

    /**
     * Searches the change set in order and returns the first change whose item id matches; if none
     * matches, it throws IllegalStateException.
     */
    private static IChange getTheChange(IVersionableHandle itemFromChange,
            IChangeSet changeSet) {
        UUID desiredUuid = itemFromChange.getItemId();
        List<IChange> changes = changeSet.changes();
        for (IChange change : changes) {
            if (change.item().getItemId().equals(desiredUuid)) {
                return change;
            }
        }
        throw new IllegalStateException(NLS.bind("Could not find change with item {0} in changeset {0}", //$NON-NLS-N$
                desiredUuid.toString(), new Object[] {changeSet.getItemId().getUuidValue()} ));
    }
    

    public static String getDiff(List<FileChange> changes, 
            String beforePathHint, String afterPathHint, ItemId<IComponent> component, final Log log)
            throws TeamRepositoryException {
        // A null change list gives an empty string, not null.
        if (changes == null) {
            return new String();
        }
        // Every participant callback writes into this builder, so the diffs of all FileChanges
        // below are joined in order.
        final StringBuilder result = new StringBuilder();
        final DiffParticipant<List<String>> participant = new DiffParticipant<List<String>>() {

            @Override
            public List<String> getRange(InputStream in, String optionalCharsetName) throws IOException {
                Charset c;
                try {
                    // Charset.forName throws IllegalArgumentException (or a subclass) for a null,
                    // illegal or unsupported name, so all of those fall back to UTF-8.
                    c = Charset.forName(optionalCharsetName);                    
                } catch (IllegalArgumentException e) {
                    //for illegal or unknown charsets - just use UTF-8
                    c = Charset.forName(UTF_8);
                }
                ArrayList<String> lines = new ArrayList<String>();
                // Malformed or unmappable bytes become replacement characters instead of failing
                // the read.
                InputStreamReader r = new InputStreamReader(in,
                        c.newDecoder()
                            .onMalformedInput(CodingErrorAction.REPLACE)
                            .onUnmappableCharacter(CodingErrorAction.REPLACE));
                // Reads 32768 chars at a time and keeps each '\n' on its line, so lines can be
                // written back verbatim. A line that crosses a buffer boundary is built up in
                // currentLine. Example: "ab\ncd" gives "ab\n" and "cd"; a '\r' stays in the line
                // text.
                char[] buf = new char[32768];
                StringBuilder currentLine = new StringBuilder();
                for (;;) {
                    int count = r.read(buf);
                    if (count == -1) {
                        break;
                    }
                    int start = 0;
                    for (int i = 0; i < count; ++i) {
                        if (buf[i] == '\n') {
                            currentLine.append(buf, start, i - start + 1);
                            lines.add(currentLine.toString());
                            currentLine.setLength(0);
                            start = i + 1;
                        }
                    }
                    if (start < count) {
                        currentLine.append(buf, start, count - start);
                    }
                }
                // Adds the final piece that has no '\n'; hasTrailingNL detects it later.
                if (currentLine.length() != 0) {
                    lines.add(currentLine.toString());
                }
                return lines;
            }

            @Override
            public RangeDifference[] getDifferences(final List<String> range1,
                    final List<String> range2) {
                ILCSInput<String> input = new ILCSInput<String>() {

                    public int length1() {
                        return range1.size();
                    }

                    public int length2() {
                        return range2.size();
                    }

                    public String get1(int i) {
                        return range1.get(i);
                    }

                    public String get2(int i) {
                        return range2.get(i);
                    }

                    public boolean match(String e1, String e2) {
                        // Comparing hash codes first is a cheap way to reject unequal lines before
                        // equals runs. Lines include their newline, so "x" and "x\n" do not match.
                        if (e1.hashCode() == e2.hashCode() && e1.equals(e2)) {
                            return true;
                        }
                        return false;
                    }
                };
                return LCS.lcs(input).getDifferences();
            }

            @Override
            public boolean hasTrailingNL(List<String> range) {
                int size = range.size();
                // An empty range counts as ending in a newline, so empty content never gets the
                // no-newline marker.
                if (size == 0) {
                    return true;
                }
                String last = range.get(size - 1);
                // Every stored line is non-empty, because only a non-empty currentLine or a piece
                // ending in '\n' is added, so the last character always exists.
                if (last.charAt(last.length() - 1) == '\n') {
                    return true;
                }
                return false;
            }

            @Override
            public int numLines(List<String> range) {
                return range.size();
            }

            @Override
            protected void writeHeader(String header) {
                result.append(header);
            }

            public void writeHunkRange(HunkRange range) {
                // The hunk range text is followed by a newline, because the lines after it carry
                // their own.
                result.append(range.toString());
                result.append('\n');
            }

            public void writeCommonLine(List<String> range, int lineNum) {
                // No newline is appended here because each line already ends with its own '\n',
                // except a final unterminated line.
                result.append(' ');
                result.append(range.get(lineNum));
            }

            public void writeAddedLine(List<String> range, int lineNum) {
                result.append('+');
                result.append(range.get(lineNum));
            }

            public void writeRemovedLine(List<String> range, int lineNum) {
                result.append('-');
                result.append(range.get(lineNum));
            }

            public void writeNoTrailingNL(List<String> range) {
                // The leading "\n" ends a final line that had no newline of its own before the
                // marker is written.
                result.append("\n\\ No newline at end of file\n");
            }
        };
        try {
            // Each FileChange for the item is rendered in turn by CreateDiffUtil into the same
            // builder.
            for (FileChange change : changes) {
                CreateDiffUtil.writeDiff(participant, change, 
                		beforePathHint, afterPathHint, null);
            }
            return result.toString();
        } catch (IOException e) {
            // The IOException is logged before it is rethrown wrapped as a
            // TeamRepositoryException.
            log.error(e);
            throw new TeamRepositoryException(e);
        }
    }
    
    /**
     * Null or blank parts are dropped; otherwise each gets "_" appended. Example: prefix "tmp" and
     * suffix "x" give "tmp_" + uuid + "x_".
     */
    public static String generateUniqueName(String prefix, String suffix) {
        prefix = (prefix == null || prefix.trim().length() == 0) ?
                "" : prefix + "_";
        suffix = (suffix == null || suffix.trim().length() == 0) ?
                "" : suffix + "_";
        return prefix + UUID.generate().getUuidValue() + suffix;
    }
    
	/**
	 * Joins the segments with "/"; for example, "a" and "b" give "a/b", and a single segment is
	 * returned unchanged.
	 */
	public static String join(String... segments) {
        if (segments == null || segments.length == 0) {
            return EMPTY_STRING;
        }
        StringBuilder sb = new StringBuilder(segments[0]);
        for (int i = 1; i < segments.length; ++i) {
            sb.append("/");
            sb.append(segments[i]);
        }
        String result = sb.toString();
        return result;
    }


}
