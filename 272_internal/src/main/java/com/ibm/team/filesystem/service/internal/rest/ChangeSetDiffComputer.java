/*
 * Produces line-prefixed text diffs for file changes within one change set. Callers may first call
 * cacheStates to bulk-fetch before and after states in batches of up to 2048. computeDiff then
 * finds the change for an item and uses isDiffable to check content types and sizes. It returns
 * either a refusal message or the diff, built from a FileChange and written into a string by a
 * StringDiffParticipant. Fetched states are shared through stateCache for the object's lifetime.
 * When a change has merge states, the last one stands in for the before state.
 */
package com.ibm.team.filesystem.service.internal.rest;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.internal.patch.CreateDiffUtil;
import com.ibm.team.filesystem.common.internal.patch.HunkRange;
import com.ibm.team.filesystem.common.internal.patch.StringDiffParticipant;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;
import com.ibm.team.scm.service.IScmItemService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Computes diffs (as text) for file items in a SCM ChangeSet
 */

@SuppressWarnings("restriction")
public class ChangeSetDiffComputer {

	/**
	 * Each of these formats is filled by String.format with LocationUtil-encoded content types.
	 * The NEITHER form takes the before type first, then the after type.
	 */
	public static final String BEFORE_STATE_CONTENT_TYPE_NOT_SUPPORTED =
			"BEFORE STATE CONTENT TYPE NOT SUPPORTED FOR DIFFERENCE COMPUTATION: %s"; //$NON-NLS-1$
	public static final String AFTER_STATE_CONTENT_TYPE_NOT_SUPPORTED =
			"AFTER STATE CONTENT TYPE NOT SUPPORTED FOR DIFFERENCE COMPUTATION: %s"; //$NON-NLS-1$
	public static final String NEITHER_STATES_CONTENT_TYPE_SUPPORTED =
			"NEITHER STATES CONTENT TYPE SUPPORTED FOR DIFFERENCE COMPUTATION: %s/%s"; //$NON-NLS-1$
	public static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	
	private final IChangeSet changeSet;
	private final ServiceHelper serviceHelper;
	/**
	 * Supplies the known text content-type prefixes and strings, plus the max diff length setting,
	 * that isDiffable checks against.
	 */
	private final FilesystemRestUtils.DiffLimits diffLimits;
	
	private final Log log;
	 
	/**
	 * Filled one state at a time by fetchState and in bulk by cacheStates. Entries are never
	 * removed, so a state fetched once is reused by every later diff on this object.
	 */
	private final Map<StateId<IVersionable>, IVersionable> stateCache =
		new HashMap<StateId<IVersionable>, IVersionable>();  // state id -> IVersionable mapping, to reduce server-side fetches
	
	public ChangeSetDiffComputer(IChangeSet changeSet, ServiceHelper serviceHelper, FilesystemRestUtils.DiffLimits diffLimits, Log log)
		throws TeamRepositoryException
	{
		this.changeSet= changeSet;
		this.serviceHelper= serviceHelper;
		this.diffLimits= diffLimits;
		this.log= log;
	}
	
	/**
	 * Does no diffability check of its own. status, when given, receives the code returned by
	 * CreateDiffUtil.writeDiff.
	 */
	public String getDiff(IChange change, final String beforePathHint, final String afterPathHint, int [] status) throws TeamRepositoryException {
		FileChange fileChange =  createChange(change);
		String result = getDiff(fileChange, status, beforePathHint, afterPathHint, log);
		return result;
	}

	/**
	 * Computes a diff for the specified file item in a change set, if possible, and returns
	 * the diff as a string.
	 * 
	 * If the content types or sizes don't allow a diff, the result is a message saying so
	 * and the status is set to 0.
	 * 
	 * @param versionableHandle the item to compute diffs for
	 * @param status array of one int, which if specified, will be updated with the change status
	 * @throws TeamRepositoryException if a repository error occurs
	 */
	public String computeDiff(IVersionableHandle versionableHandle, String beforePathHint, final String afterPathHint, int [] status)
		throws TeamRepositoryException
	{
		// Throws IllegalStateException when the item has no change in this change set.
		IChange change= getChangeFor(versionableHandle);

		String isDiffable = isDiffable(change);
		if (isDiffable != null) {
			if(status != null)
				status[0] = 0;
			return isDiffable;
		}
		
		String diff = getDiff(change, beforePathHint, afterPathHint, status);
		
		return diff;
	}
	
	/**
	 * Returns null when a diff may be computed, otherwise the reason text. A missing side counts
	 * as known text with length 0, so an addition or deletion is judged on the present side only.
	 */
	private String isDiffable(IChange change)
		throws TeamRepositoryException
	{
		String result = null;
		long beforeStateLength = 0;
		String beforeStateContentType = null;
		boolean beforeStateContentTypeIsClientKnownTextContentType = true;
		long afterStateLength = 0;
		String afterStateContentType = null;
		boolean afterStateContentTypeIsClientKnownTextContentType = true;
		
		IVersionableHandle beforeStateHandle = getBeforeStateForDiff(change);
		IVersionableHandle afterStateHandle = change.afterState();
		
		// Neither side exists, so there is nothing to reject and null is returned.
		if (beforeStateHandle == null && afterStateHandle == null) {
			return result;
		}
		
		if (beforeStateHandle != null) {
			// The state is treated as a file item. Its raw content length feeds the size check
			// below.
			IFileItem state = (IFileItem)fetchState(beforeStateHandle);
			beforeStateLength = state.getContent().getRawLength();
			beforeStateContentType = state.getContentType();
			beforeStateContentTypeIsClientKnownTextContentType =
				FilesystemRestUtils.isKnownTextContentType(beforeStateContentType, diffLimits.knownTextContentTypePrefixes, diffLimits.knownTextContentTypeStrings);
		}
		if (afterStateHandle != null) {
			IFileItem state = (IFileItem)fetchState(afterStateHandle);
			afterStateLength = state.getContent().getRawLength();
			afterStateContentType = state.getContentType();
			afterStateContentTypeIsClientKnownTextContentType =
				FilesystemRestUtils.isKnownTextContentType(afterStateContentType, diffLimits.knownTextContentTypePrefixes, diffLimits.knownTextContentTypeStrings);
		}
		try {
			// Example: a before type that is unknown with an after type that is known yields
			// BEFORE_STATE_CONTENT_TYPE_NOT_SUPPORTED with the encoded before type. If both types
			// are unknown, the combined message is used instead.
			if (!beforeStateContentTypeIsClientKnownTextContentType) {
				if (!afterStateContentTypeIsClientKnownTextContentType) {
					result = String.format(NEITHER_STATES_CONTENT_TYPE_SUPPORTED, 
						LocationUtil.encode(beforeStateContentType), LocationUtil.encode(afterStateContentType));
				} else {
					result = String.format(BEFORE_STATE_CONTENT_TYPE_NOT_SUPPORTED, LocationUtil.encode(beforeStateContentType));
				}
			} else if (!afterStateContentTypeIsClientKnownTextContentType) {
				result = String.format(AFTER_STATE_CONTENT_TYPE_NOT_SUPPORTED, LocationUtil.encode(afterStateContentType));
			}
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException(e);
		}
		// The size check runs only when both types passed. A computed limit of 0 or less means no
		// limit. Example: with a limit of 1000, a before length of 500 and an after length of
		// 1500, the result is "TOO BIG TO DIFF".
		if (result == null && diffLimits != null) {
			//check to make sure file is not too big to diff
			Long maxDiffLengthConfigValue = FilesystemRestUtils.computeMaxDiffLength(diffLimits.getMaxDiffLengthConfigValue());
			boolean hasMaxConfigValue = (maxDiffLengthConfigValue > 0);
			if (hasMaxConfigValue && (beforeStateLength > maxDiffLengthConfigValue || afterStateLength > maxDiffLengthConfigValue)) {
				result = "TOO BIG TO DIFF"; //$NON-NLS-1$
			} 
		}
		return result;
	}
	
	/**
	 * For a change with merge states [m1, m2], m2 is used as the before side. An empty merge list,
	 * or a null last entry, falls back to beforeState().
	 */
	private IVersionableHandle getBeforeStateForDiff(IChange change) {
		if (change.mergeStates().isEmpty()) {
			return change.beforeState();
		}
		IVersionableHandle mergeState = (IVersionableHandle) change.mergeStates().get(change.mergeStates().size()-1);
		if (mergeState == null) {
			return change.beforeState();
		}
		return mergeState;
	}
	
	/**
	 * Linear scan that matches on item id and skips entries that are not IChange. The first match
	 * wins.
	 */
	private IChange getChangeFor(IVersionableHandle item) {
		UUID desiredUuid = item.getItemId();
		for (Object o : changeSet.changes()) {
			if (o instanceof IChange) {
				IChange change= (IChange)o;
				if (change.item().getItemId().equals(desiredUuid)) {
					return change;
				}
			}
		}
		throw new IllegalStateException(NLS.bind("Could not find change with item {0} in changeset {0}", desiredUuid.toString(), new Object [] { changeSet.getItemId().getUuidValue() } ) ); //$NON-NLS-1$
	}
	
	private FileChange createChange(IChange change)
		throws TeamRepositoryException
	{
		// The before side uses the same merge-aware choice as isDiffable and cacheStates, so the
		// cached states get hit.
		IVersionable afterVersionable= fetchState(change.afterState());
		IVersionable beforeVersionable= fetchState(getBeforeStateForDiff(change));
		
		FileState after= ServerFileStateFactory.create(serviceHelper.getContentService(), afterVersionable.getItemType(), afterVersionable);
		FileState before= ServerFileStateFactory.create(serviceHelper.getContentService(), beforeVersionable.getItemType(), beforeVersionable);
		// The change's identity comes from the before state's item id, tied to the change set's
		// component through SiloedItemId.
		ItemId<IVersionable> itemId = ItemId.forItem(beforeVersionable);
		return new FileChange(before, after, SiloedItemId.create(itemId, ItemUtil.getComponent(changeSet.getComponent())));
	}
	
	/**
	 * Looks in the cache first, otherwise fetches the COMPLETE state from the server and stores
	 * it. A null fetch result is stored as null, so a later call fetches again.
	 */
	private IVersionable fetchState(IVersionableHandle state)
		throws TeamRepositoryException
	{
		StateId stateId = new StateId<IVersionable>(state);
		IVersionable v = stateCache.get(stateId);
		if (v == null) {
			v = getScmItemService().fetchState(state, IScmItemService.COMPLETE);
			stateCache.put(stateId, v);
		}
		return v;
	}
	
	private IScmItemService getScmItemService() {
		return serviceHelper.getScmItemService();
	}

	/**
	 * The anonymous participant appends everything to one StringBuilder. Hunk ranges end with
	 * '\n', and each line gets a ' ', '+' or '-' prefix. No newline is added after a line, so the
	 * line breaks in the output are those carried in the line strings.
	 */
	private String getDiff(FileChange change, int[] diffStatuses, final String beforePathHint,
            final String afterPathHint, Log log) throws TeamRepositoryException
    {
	    final String EOL = "\n";
	    
	    // A null change yields an empty diff and leaves the status untouched.
	    if (change == null)
			return "";
		
		final StringBuilder result = new StringBuilder();
		
		StringDiffParticipant participant = new StringDiffParticipant() {

			protected void writeHeader(String header) {
				result.append(header);
			}

			public void writeHunkRange(HunkRange range) {
				result.append(range.toString());
				result.append('\n');
			}

			public void writeCommonLine(List<String> range, int lineNum) {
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
				result.append(EOL + "\\ No newline at end of file" + EOL); //$NON-NLS-1$
			}
		};
		
		try {
			int code = CreateDiffUtil.writeDiff(participant, change, beforePathHint, afterPathHint, false, null);
			if (diffStatuses != null)
				diffStatuses[0] = code;
		} catch (IOException e) {
			log.error(e);
			throw new TeamRepositoryException(e);
		}
		return result.toString();
    }
	
	

	/*
	 * Fetches the before and after states of all file item changes in batches
	 * and caches them, so that later diffs don't need a server call per state.
	 */
	public void cacheStates(List<IChange> changes) throws TeamRepositoryException {
		// Capacity allows two handles per change, a before and an after.
		List<IVersionableHandle> toFetch= new ArrayList<IVersionableHandle>(changes.size() * 2);

		for (IChange change : changes) {
			// Only file-item changes are prefetched. Either side is skipped when absent, as in an
			// addition or deletion.
			if (change.item().getItemType().equals(IFileItem.ITEM_TYPE)) {
				IVersionableHandle afterState= change.afterState();
				if (afterState != null) toFetch.add(afterState);
				IVersionableHandle beforeState= getBeforeStateForDiff(change);
				if (beforeState != null) toFetch.add(beforeState);
			}
		}

		if (!toFetch.isEmpty()) {
			Map<StateId<IVersionable>, IVersionable> states= fetchStates(toFetch);
			// putAll replaces any cached entry that has the same state id.
			stateCache.putAll(states);
		}
	}

	/**
	 * Upper bound on the number of handles sent in one fetchStates server call.
	 */
	private final int BATCH= 2048;

	private Map<StateId<IVersionable>, IVersionable> fetchStates(List<IVersionableHandle> versionableHandles)
		throws TeamRepositoryException
	{
		Map<StateId<IVersionable>, IVersionable> result= new HashMap<StateId<IVersionable>, IVersionable>();

		// Example: 5000 handles are fetched as 2048 (0–2047), 2048 (2048–4095), then 904
		// (4096–4999). Null results are dropped, and each state is keyed by StateId.forItem of the
		// fetched item.
		int left= versionableHandles.size();
		int i= 0;
		while (left > 0){
			int from= i * BATCH;
			int size= Math.min(BATCH, left);
			List<IVersionable> temp= Arrays.asList(getScmItemService().fetchStates(versionableHandles.subList(from, from + size).toArray(new IVersionableHandle[size]), IScmItemService.COMPLETE));
			for (IVersionable v : temp) {
				if (v != null){
					result.put(StateId.forItem(v), v);
				}
			}

			left -= size;
			i++;
		}

		return result;
	}
}
