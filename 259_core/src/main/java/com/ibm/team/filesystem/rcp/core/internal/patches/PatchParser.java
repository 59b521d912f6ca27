/*
 * Turns patch text into a ParsedPatch of per-file operations, keyed by VersionablePath. parse
 * reads the patch data twice: FilePatchFactory parses the diff bodies, and parseMetadata reads the
 * leading '#' lines that only Jazz patches carry into a PatchMetadata. createPatch then merges
 * both. It adds empty-file, folder, move and state entries from the metadata, then hunks from the
 * diffs. PatchMetadata's item id map is what lets getVersionablePath attach parent folder ids to
 * each path segment, so metadata must be parsed before createPatch runs.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.common.internal.patch.CreatePatchUtil;
import com.ibm.team.filesystem.rcp.core.internal.streams.InputStreamStorage;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.CharBuffer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

class PatchParser {

	/**
	 * Last line of the patch metadata.
	 */
	public static final String TOKEN_END_METADATA = "#---"; //$NON-NLS-1$

	/**
	 * Prefix to Eclipse Workspace Patches
	 */
	public static final String ECLIPSE_PATCH_HEADER_PREFIX = "### Eclipse Workspace Patch"; //$NON-NLS-1$

	/**
	 * Holds everything read from the metadata header. Each collection starts empty, so a plain or
	 * Eclipse patch with no metadata still yields usable empty sets and maps.
	 */
	public static final class PatchMetadata {
		private ChangeDescription description = new ChangeDescription();

		private Object patchType = ParsedPatch.PATCH_TYPE_NORMAL;

		private List<PatchParser.MoveInfo> moves = NewCollection.arrayList();

		private Map<IPath, SiloedItemId> itemIdMap = NewCollection.hashMap();

		private Set<IPath> emptyFiles = NewCollection.hashSet();

		private Set<IPath> newDirectories = NewCollection.hashSet();

		private Set<IPath> oldDirectories = NewCollection.hashSet();

		private Map<IPath, StateId> beforeStateMap = NewCollection.hashMap();

		private Map<IPath, StateId> afterStateMap = NewCollection.hashMap();

		/**
		 * The two directory getters return unmodifiable views, while the empty-file set and the id
		 * and state maps are returned live, so callers of those can change this object's contents.
		 */
		public Set<IPath> getNewDirectories() {
			return Collections.unmodifiableSet(newDirectories);
		}

		public Set<IPath> getDeletedDirectories() {
			return Collections.unmodifiableSet(oldDirectories);
		}

		public Set<IPath> getEmptyFiles() {
			return emptyFiles;
		}

		/**
		 * The setters replace the whole collection rather than merging; parseMetadata builds its
		 * sets locally and installs them this way once the header is read.
		 */
		public void setNewDirectories(Set<IPath> directoriesToCreate) {
			this.newDirectories = directoriesToCreate;
		}

		public void setDeletedDirectories(Set<IPath> directoriesToDelete) {
			this.oldDirectories = directoriesToDelete;
		}

		public void setEmptyFiles(Set<IPath> emptyFiles) {
			this.emptyFiles = emptyFiles;
		}

		public Map<IPath, StateId> getBeforeStates() {
			return beforeStateMap;
		}

		public Map<IPath, StateId> getAfterStates() {
			return afterStateMap;
		}

		public Map<IPath, SiloedItemId> getItemIds() {
			return itemIdMap;
		}

		public List<PatchParser.MoveInfo> getMoves() {
			return moves;
		}

		public void putItemId(IPath path, SiloedItemId id) {
			itemIdMap.put(path, id);
		}

		public void putBeforeState(IPath path, StateId id) {
			beforeStateMap.put(path, id);
		}

		public void putAfterState(IPath path, StateId id) {
			afterStateMap.put(path, id);
		}

		public void setDescription(ChangeDescription description) {
			this.description = description;
		}

		public Object getPatchType() {
			return patchType;
		}

		public void setPatchType(Object patchType) {
			this.patchType = patchType;
		}

		public ChangeDescription getDescription() {
			return description;
		}

		public void setMoves(List<PatchParser.MoveInfo> moves) {
			this.moves = moves;
		}

		/**
		 * Walks the path from its deepest segment upward, pairing each segment name with the item
		 * id recorded for its parent path. It then drops leading segments and prepends
		 * prefixToAdd. Example: "unresolved/<uuid>/src/A.java" becomes "src/A.java" with
		 * isResolved false. The loop adds (id of "src", "A.java") and then (root, "src"), because
		 * the empty parent of "src" has no id and falls back to the UUID folder. With
		 * segmentsToRemove 1, only the A.java segment is left. A prefix "p/q" then puts
		 * null-parent segments p and q in front, in that order.
		 */
		public VersionablePath getVersionablePath(IPath patchPath, int segmentsToRemove, IPath prefixToAdd) {
			SiloedItemId targetId = lookupItem(patchPath);
			LinkedList<VersionablePathSegment> segments = new LinkedList<VersionablePathSegment>();
			ItemId<IComponent> lastComponent = targetId.getComponent();

			ItemId<IFolder> rootItem = ItemId.getNullItem(IFolder.ITEM_TYPE);
			boolean isResolved = true;

			// A first segment "unresolved" only counts as an unresolved root if the second segment
			// parses as a UUID; otherwise the path is handled as an ordinary resolved path.
			if (patchPath.segmentCount() > 1 && patchPath.segment(0).equals("unresolved")) { //$NON-NLS-1$
				String uuidSegment = patchPath.segment(1);
				try {
					UUID theUUID = UUID.valueOf(uuidSegment);
					rootItem = new ItemId<IFolder>(IFolder.ITEM_TYPE, theUUID);
					isResolved = false;
				} catch (IllegalArgumentException e) {
					// Not an unresolved path
				}
			}

			IPath current = patchPath;
			if (!isResolved) {
				current = current.removeFirstSegments(2);
			}

			for (; !current.isEmpty(); current = current.removeLastSegments(1)) {
				IPath parentPath = current.removeLastSegments(1);
				SiloedItemId siloedParentId = lookupItem(parentPath);

				if (lastComponent.isNull() && !siloedParentId.getComponent().isNull()) {
					lastComponent = siloedParentId.getComponent();
				}

				ItemId<IFolder> parentId = (ItemId<IFolder>) siloedParentId.getItemId();

				if (parentPath.isEmpty() && !isResolved && parentId.isNull()) {
					parentId = rootItem;
				}

				String segmentName = current.lastSegment();
				segments.addFirst(VersionablePathSegment.create(parentId, segmentName));
			}

			// Removal stops quietly once the list is empty, so a count larger than the path length
			// gives an empty segment list instead of an error.
			for (int count = 0; count < segmentsToRemove; count++) {
				if (!segments.isEmpty()) {
					segments.removeFirst();
				}
			}

			if (!prefixToAdd.isEmpty()) {
				// Iterating the prefix backwards while adding at the front keeps its segments in
				// their original order.
				for (int idx = prefixToAdd.segmentCount() - 1; idx >= 0; idx--) {
					segments.addFirst(VersionablePathSegment.create(ItemId.getNullItem(IFolder.ITEM_TYPE), prefixToAdd.segment(idx)));
				}
			}

			VersionablePath vp = VersionablePath.create(segments, targetId, isResolved);

			return vp;
		}

		/**
		 * Never returns null: paths without a recorded id map to a null folder item, so callers
		 * test isNull() instead.
		 */
		private SiloedItemId lookupItem(IPath toQuery) {
			SiloedItemId result = itemIdMap.get(toQuery);
			if (result != null) {
				return result;
			}
			return SiloedItemId.getNullItem(IFolder.ITEM_TYPE);
		}

		public Collection<ItemId<IAuditable>> getWorkItems() {
			return description.getWorkItems();
		}
	}

	/**
	 * A single "#move:" line, kept as the raw before and after path strings; createPatch turns
	 * them into paths later.
	 */
	public static final class MoveInfo {
		private String beforePath;

		private String afterPath;

		public MoveInfo(String beforePath, String afterPath) {
			this.beforePath = beforePath;
			this.afterPath = afterPath;
		}

		public String getBeforePath() {
			return beforePath;
		}

		public String getAfterPath() {
			return afterPath;
		}
	}

	/**
	 * Splits a metadata line into a bare keyword followed by double-quoted arguments. The keyword
	 * runs from the second character, skipping the leading '#', up to the first whitespace.
	 * Example: #move: "a/b" "c/d" yields ["move:", "a/b", "c/d"]. Any unquoted non-whitespace
	 * after the keyword throws ParseException at its index. A quote left open, or a line ending
	 * just after a backslash, throws at the end of the line.
	 */
	public static String[] tokenizeLine(String nextLine) throws ParseException {
		ArrayList<String> tokens = NewCollection.arrayList();

		char[] chars = new char[nextLine.length()];
		nextLine.getChars(0, nextLine.length(), chars, 0);
		// Sized to the line length; each input character adds at most one character, so the shared
		// buffer cannot overflow.
		CharBuffer buffer = CharBuffer.allocate(chars.length);
		int index = 1;
		int tokenStart = 0;

		for (; index < chars.length; index++) {
			char ch = chars[index];
			if (Character.isWhitespace(ch)) {
				break;
			}
			buffer.put(ch);
		}
		tokens.add(new String(buffer.array(), tokenStart, buffer.position()));

		// All tokens share one buffer; keep the buffer position so each token can be read as a range of it.
		tokenStart = buffer.position();

		int mode = 1;
		final int NO_QUOTE = 1;
		final int IN_QUOTE = 2;
		final int ESCAPE = 3;

		for (; index < chars.length; index++) {
			char ch = chars[index];
			switch (mode) {
				case NO_QUOTE:
					if (ch == '\"') {
						mode = IN_QUOTE;
					} else if (!Character.isWhitespace(ch)) {
						throw new ParseException("Unexpected character following whitespace. Expected '\"' or whitespace.", index);
					}

					break;

				// Only the listed letters may follow a backslash, and the letter itself is stored:
				// a backslash followed by n inside quotes yields "n", not a newline.
				case ESCAPE:
					// The escaped character is kept as written
					switch (ch) {
						case 'b':
						case 'n':
						case 'r':
						case 't':
						case '"':
						case '\'':
						case '\\':
							buffer.append(ch);
							mode = IN_QUOTE;
							break;

						default:
							throw new ParseException("Unknown escape sequence", index);
					}
					break;

				case IN_QUOTE:
					if (ch == '\\') {
						mode = ESCAPE;
					} else if (ch == '\"') {
						mode = NO_QUOTE;
						tokens.add(new String(buffer.array(), tokenStart, buffer.position() - tokenStart));
						tokenStart = buffer.position(); // See comment above.
					} else {
						buffer.append(ch);
					}

					break;
			}
		}

		if (mode == IN_QUOTE || mode == ESCAPE) {
			throw new ParseException("Unterminated string literal", index);
		}

		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * The keyword in tokens[0] is only used to name the line in the error message when token i is
	 * not a valid UUID.
	 */
	public static UUID getUUID(String[] tokens, int i) throws ParseException {
		String first = getString(tokens, 0);
		try {
			return UUID.valueOf(getString(tokens, i));
		} catch (IllegalArgumentException e) {
			throw new ParseException(NLS.bind("{0} invalid UUID \"{1}\"", first, tokens[i]), 0); //$NON-NLS-1$
		}
	}

	/**
	 * Throws rather than returning null when the line has no tokens or fewer than i + 1 of them.
	 */
	private static String getString(String[] tokens, int i) throws ParseException {
		if (tokens.length < 1) {
			throw new ParseException("Expecting one or more tokens on this line", 0);
		}
		String first = tokens[0];
		if (tokens.length < (i + 1)) {
			throw new ParseException(NLS.bind("{0} expecting at least {1} arguments", first, i - 1 + ""), 0); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return tokens[i];
	}

	/**
	 * Reads the header only; the caller owns and closes the stream. The first line picks the patch
	 * type. Only a Jazz patch has its '#' lines read, and only version "1.0" makes unknown '#'
	 * lines an error. Each line's ParseException is logged and that line skipped, so one bad line
	 * does not stop the rest. Comment and component keep the last value seen, change sets and
	 * moves keep every line in order, and the date defaults to the time of parsing.
	 */
	public static PatchMetadata parseMetadata(InputStream patchStream) throws IOException {
		PatchMetadata result = new PatchMetadata();
		Reader inputStreamReader;
		inputStreamReader = new InputStreamReader(patchStream);

		BufferedReader reader = new BufferedReader(inputStreamReader);

		List<PatchParser.MoveInfo> moves = NewCollection.arrayList();

		String comment = ""; //$NON-NLS-1$
		List<ItemId<IChangeSet>> changeSets = NewCollection.arrayList();
		ItemId<IComponent> component = ItemId.getNullItem(IComponent.ITEM_TYPE);

		Set<IPath> emptyFile = NewCollection.hashSet();
		Set<IPath> folderCreates = NewCollection.hashSet();
		Set<IPath> folderDeletes = NewCollection.hashSet();

		Collection<ItemId<IAuditable>> workItems = NewCollection.hashSet();

		Date date = new Date();

		boolean knownVersion = false;

		String firstLine = NullUtil.safeString(reader.readLine());
		if (firstLine.startsWith("### Jazz Patch")) { //$NON-NLS-1$
			result.setPatchType(ParsedPatch.PATCH_TYPE_JAZZ);

			String versionNumber = firstLine.substring("### Jazz Patch".length(), firstLine.length()).trim(); //$NON-NLS-1$
			if (versionNumber.equals("1.0")) { //$NON-NLS-1$
				knownVersion = true;
			}
		} else if (firstLine.startsWith(ECLIPSE_PATCH_HEADER_PREFIX)) {
			result.setPatchType(ParsedPatch.PATCH_TYPE_ECLIPSE);
		} else {
			result.setPatchType(ParsedPatch.PATCH_TYPE_NORMAL);
		}

		if (result.getPatchType() == ParsedPatch.PATCH_TYPE_JAZZ) {
			boolean isMetadata = true;
			do {
				String nextLine = NullUtil.safeString(reader.readLine());

				// A line not starting with '#' ends the header and is consumed here; that does not
				// lose diff text, because the diff bodies are parsed from a separate read of the
				// data.
				if (nextLine.startsWith("#")) {//$NON-NLS-1$
					try {
						if (nextLine.startsWith("#comment:")) {//$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							if (tokens.length < 2) {
								throw new ParseException("#comment: should be followed by a comment string", 0);
							}
							comment = tokens[1];
						} else if (nextLine.startsWith("#changeset:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							changeSets.add(new ItemId<IChangeSet>(IChangeSet.ITEM_TYPE, getUUID(tokens, 1)));
						} else if (nextLine.startsWith("#changeset:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							changeSets.add(new ItemId<IChangeSet>(IChangeSet.ITEM_TYPE, getUUID(tokens, 1)));
						} else if (nextLine.startsWith("#move:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							if (tokens.length < 3) {
								throw new ParseException("#move: should be followed by two or more arguments", 0);
							}
							moves.add(new MoveInfo(tokens[1], tokens[2]));
						} else if (nextLine.startsWith("#create_folder:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							folderCreates.add(getPath(tokens, 1));
						} else if (nextLine.startsWith("#delete_folder:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							folderDeletes.add(getPath(tokens, 1));
						} else if (nextLine.startsWith("#itemid:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							if (tokens.length < 3) {
								throw new ParseException("#itemid: should be followed by three arguments", 0); //$NON-NLS-1$
							}
							IPath thePath = getPath(tokens, 1);
							SiloedItemId item = new SiloedItemId(IFileItem.ITEM_TYPE, getUUID(tokens, 2), getUUID(tokens, 3));
							result.putItemId(thePath, item);
						} else if (nextLine.startsWith("#before_state:")) {
							String[] tokens = tokenizeLine(nextLine);
							if (tokens.length < 3) {
								throw new ParseException("#before_state: should be followed by three arguments", 0); //$NON-NLS-1$
							}
							IPath thePath = getPath(tokens, 1);
							StateId stateId = new StateId(IFileItem.ITEM_TYPE, getUUID(tokens, 2), getUUID(tokens, 3));
							result.putBeforeState(thePath, stateId);
						} else if (nextLine.startsWith("#after_state:")) {
							String[] tokens = tokenizeLine(nextLine);
							if (tokens.length < 3) {
								throw new ParseException("#after_state: should be followed by three arguments", 0); //$NON-NLS-1$
							}
							IPath thePath = getPath(tokens, 1);
							StateId stateId = new StateId(IFileItem.ITEM_TYPE, getUUID(tokens, 2), getUUID(tokens, 3));
							result.putAfterState(thePath, stateId);
						} else if (nextLine.startsWith("#work_item:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							UUID itemId = getUUID(tokens, 1);
							String itemType = getString(tokens, 2);
							String namespace = getString(tokens, 3);
							// Work items whose type and namespace the registry does not know are
							// dropped without error.
							IItemType type = IItemType.IRegistry.INSTANCE.getItemType(itemType, namespace);
							if (type != null) {
								workItems.add(new ItemId<IAuditable>(type, itemId));
							}
						} else if (nextLine.startsWith("#component:")) {
							String[] tokens = tokenizeLine(nextLine);
							component = new ItemId<IComponent>(IComponent.ITEM_TYPE, getUUID(tokens, 1));
						} else if (nextLine.startsWith("#date:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							date = CreatePatchUtil.DIFF_DATE_FORMAT.parse(tokens[1]);
						} else if (nextLine.startsWith("#emptyfile:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							emptyFile.add(getPath(tokens, 1));
						} else if (nextLine.equals(TOKEN_END_METADATA)) {
							isMetadata = false;
						} else if (!nextLine.trim().equals("#") && knownVersion) {
							throw new ParseException(NLS.bind("Unknown token: {0}", nextLine), 0); //$NON-NLS-1$
						}
					} catch (ParseException e) {
						StatusUtil.log(PatchParser.class, e);
					}
				} else {
					isMetadata = false;
				}
			} while (isMetadata);
		}

		// Change sets, work items and the component go into the ChangeDescription, while paths go
		// into the sets and maps of the result.
		result.setDescription(new ChangeDescription(comment, workItems, component, changeSets, date));
		result.setMoves(moves);
		result.setEmptyFiles(emptyFile);
		result.setDeletedDirectories(folderDeletes);
		result.setNewDirectories(folderCreates);
		return result;
	}

	/**
	 * Wraps Path's IllegalArgumentException in a ParseException so the caller's per-line catch
	 * logs it like any other bad line.
	 */
	private static IPath getPath(String[] tokens, int i) throws ParseException {
		String first = getString(tokens, i);
		try {
			return new Path(tokens[i]);
		} catch (IllegalArgumentException e) {
			throw new ParseException(NLS.bind("{0} invalid Path \"{1}\"", first, tokens[i]), 0); //$NON-NLS-1$
		}
	}

	/**
	 * Builds the ParsedPatch in a fixed order: empty files, folder deletes, folder creates, moves,
	 * before states, after states, then hunks. Every path goes through getVersionablePath with the
	 * same segmentsToRemove and prefixToAdd, so metadata entries and diffs for one file resolve to
	 * the same VersionablePath.
	 */
	public static ParsedPatch createPatch(PatchMetadata metadata, List<FilePatch> body, int segmentsToRemove, IPath prefixToAdd,
		IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ParsedPatch result = ParsedPatch.create(metadata.getDescription(), Collections.<VersionablePath> emptySet());
		result.setPatchType(metadata.getPatchType());
		// Groups the diffs by target path, so several diffs that touch one file land in one list.
		Map<IPath, List<FilePatch>> map = NewCollection.hashMap();
		for (FilePatch nextFilePatch : body) {
			CollectionUtil.addToMapOfLists(map, nextFilePatch.getTargetPath(), nextFilePatch);
		}

		for (IPath nextEmpty : metadata.getEmptyFiles()) {
			VersionablePath nextVPath = metadata.getVersionablePath(nextEmpty, segmentsToRemove, prefixToAdd);
			ParsedFilePatch patch = result.createPatchFor(nextVPath);
			List<FilePatch> associatedFileDiff = map.get(nextEmpty);
			// An empty file that also has a diff is cleared instead of created. Its diff hunks are
			// skipped later, because the hunk loop ignores paths in the empty-file set.
			if (associatedFileDiff == null) {
				patch.addOp(new CreateEmptyFileOp());
			} else {
				patch.addOp(new ClearFileContentsOp());
			}
		}

		for (IPath nextFolderDelete : metadata.getDeletedDirectories()) {
			VersionablePath nextVPath = metadata.getVersionablePath(nextFolderDelete, segmentsToRemove, prefixToAdd);
			ParsedFilePatch patch = result.createPatchFor(nextVPath);
			patch.addOp(new DeleteFolderOp());
		}

		for (IPath nextFolderCreate : metadata.getNewDirectories()) {
			VersionablePath nextVPath = metadata.getVersionablePath(nextFolderCreate, segmentsToRemove, prefixToAdd);
			ParsedFilePatch patch = result.createPatchFor(nextVPath);
			patch.addOp(new CreateFolderOp(nextVPath));
		}

		int moveIdx = 0;
		for (MoveInfo move : metadata.getMoves()) {
			IPath beforePath = new Path(move.getBeforePath());
			VersionablePath beforeVersionablePath = metadata.getVersionablePath(beforePath, segmentsToRemove, prefixToAdd);
			ParsedFilePatch patch = result.createPatchFor(beforeVersionablePath);
			IPath afterPath = new Path(move.getAfterPath());
			// The move target is resolved through its parent folder, since the moved file has no
			// id recorded at its new path. The last segment is appended with a null item id that
			// carries the folder's component.
			VersionablePath afterFolder = metadata.getVersionablePath(afterPath.removeLastSegments(1), segmentsToRemove, prefixToAdd);
			VersionablePath afterVersionablePath = afterFolder.append(afterPath.lastSegment(), SiloedItemId.create(ItemId.getNullItem(IFolder.ITEM_TYPE), afterFolder.getSiloedItemId().getComponent()));
			// moveIdx records the order in which moves appear in the metadata, counting from 0.
			patch.addOp(new MoveFileOp(afterVersionablePath, moveIdx++));
		}

		for (IPath nextFile : metadata.getBeforeStates().keySet()) {
			VersionablePath nextVPath = metadata.getVersionablePath(nextFile, segmentsToRemove, prefixToAdd);
			ParsedFilePatch patch = result.createPatchFor(nextVPath);
			StateId beforeState = metadata.getBeforeStates().get(nextFile);
			patch.setBeforeState(beforeState);
		}

		for (IPath nextFile : metadata.getAfterStates().keySet()) {
			VersionablePath nextVPath = metadata.getVersionablePath(nextFile, segmentsToRemove, prefixToAdd);
			ParsedFilePatch patch = result.createPatchFor(nextVPath);
			StateId afterState = metadata.getAfterStates().get(nextFile);
			patch.setAfterState(afterState);
		}

		// All 100 units of progress go to the hunk pass, one unit per distinct path, and each
		// diff's hunk extraction gets 10 of that path's 100 sub-units.
		SubMonitor hunkProgress = progress.newChild(100).setWorkRemaining(map.size());
		for (Map.Entry<IPath, List<FilePatch>> entry : map.entrySet()) {
			SubMonitor iterationProgress = hunkProgress.newChild(1).setWorkRemaining(100);
			IPath path = entry.getKey();
			if (!metadata.getEmptyFiles().contains(path)) {
				VersionablePath nextVPath = metadata.getVersionablePath(path, segmentsToRemove, prefixToAdd);
				ParsedFilePatch patch = result.createPatchFor(nextVPath);
				for (FilePatch nextPatch : entry.getValue()) {
					List<Hunk> hunks = Hunk.getHunks(nextPatch, iterationProgress.newChild(10));
					patch.addHunks(hunks);
				}
			}
		}
		return result;
	}

	/**
	 * Needs a provider that can supply the patch stream more than once: InputStreamStorage feeds
	 * the diff parser, and getInputStream is called again for the metadata.
	 */
	public static ParsedPatch parse(IInputStreamProvider patchData, int segmentsToRemove, IPath prefixToAdd, IProgressMonitor monitor) throws FileSystemClientException {
		try {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			IStorage storage = new InputStreamStorage(patchData);
			FilePatch[] filePatches = FilePatchFactory.getFactory().parsePatch(storage);
			try {
				// 5% of progress covers opening the metadata stream, 95% covers createPatch; the
				// diff parsing above reports no progress.
				InputStream patchStream = patchData.getInputStream(progress.newChild(5));
				try {
					PatchMetadata metadata = parseMetadata(patchStream);
					return createPatch(metadata, Arrays.asList(filePatches), segmentsToRemove, prefixToAdd, progress.newChild(95));
				} finally {
					// Closed in finally, so the stream is released even if parsing metadata or
					// building the patch throws.
					patchStream.close();
				}
			} catch (IOException e) {
				// IOException from reading and CoreException from diff parsing or hunk extraction
				// both reach callers as FileSystemClientException.
				throw new FileSystemClientException(StatusUtil.newStatus(PatchParser.class, e));
			}
		} catch (CoreException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(PatchParser.class, e));
		}
	}

}
