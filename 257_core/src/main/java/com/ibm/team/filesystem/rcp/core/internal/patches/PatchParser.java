/*
 * Turns a patch into a ParsedPatch by reading the same data twice. The first read gives a body
 * parser the per-file diffs. The second lets parseMetadata read the leading '#' lines of a Jazz
 * patch into a PatchMetadata. PatchMetadata stores item ids and before/after states by patch path,
 * retypes them as folders, links or files as evidence arrives, and maps each patch path to a
 * VersionablePath. createPatch groups the diffs by target path and adds operations for empty
 * files, folders, links, hunks and moves, then applies the recorded states; a malformed metadata
 * line is logged and skipped.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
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
import java.util.HashSet;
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

public class PatchParser {

	/**
	 * A metadata line equal to this ends the header loop in parseMetadata even though it starts
	 * with '#'; any line not starting with '#' also ends it.
	 */
	public static final String TOKEN_END_METADATA = "#---"; //$NON-NLS-1$

	/**
	 * Only the prefix is matched, so text after it on the first line is ignored; such patches get
	 * the Eclipse type and no metadata lines are read.
	 */
	public static final String ECLIPSE_PATCH_HEADER_PREFIX = "### Eclipse Workspace Patch"; //$NON-NLS-1$

	/**
	 * Holds what the header said, keyed by the path exactly as written in the patch. Ids and
	 * states are first typed by guessType and later corrected by adjustRelated when a path turns
	 * out to be a folder, link or file, so the final types depend on the order in which entries
	 * and setters arrive.
	 */
	public static final class PatchMetadata {

		private ChangeDescription description = new ChangeDescription();
		/**
		 * Stays normal unless parseMetadata recognises a header on the first line.
		 */
		private Object patchType = ParsedPatch.PATCH_TYPE_NORMAL;

		private List<MoveInfo> moves = NewCollection.arrayList();
		/**
		 * This map and the two state maps below are the only sources that getItemUUID and
		 * hasChildPath consult.
		 */
		private Map<IPath, SiloedItemId> itemIdMap = NewCollection.hashMap();
		private Set<IPath> emptyFiles = NewCollection.hashSet();

		// changes directory layout
		private Set<IPath> newDirectories = NewCollection.hashSet();
		private Set<IPath> oldDirectories = NewCollection.hashSet();

		// change states
		private Map<IPath, StateId> beforeStateMap = NewCollection.hashMap();
		private Map<IPath, StateId> afterStateMap = NewCollection.hashMap();

		/**
		 * The three link fields start null, and the matching getters wrap them with
		 * Collections.unmodifiableSet/Map, which reject null, so the setters must run first, as
		 * parseMetadata always does.
		 */
		private Set<IPath> oldLinks;
		private Map<IPath, String> newLinks;
		private Map<IPath, String> modLinks;

		public Set<IPath> getNewDirectories() {
			return Collections.unmodifiableSet(newDirectories);
		}

		public Set<IPath> getDeletedDirectories() {
			return Collections.unmodifiableSet(oldDirectories);
		}

		public Set<IPath> getDeletedLinks() {
			return Collections.unmodifiableSet(oldLinks);
		}

		public Map<IPath, String> getNewLinks() {
			return Collections.unmodifiableMap(newLinks);
		}

		public Map<IPath, String> getChangedLinks() {
			return Collections.unmodifiableMap(modLinks);
		}

		/**
		 * Returns the live set, unlike the directory and link getters; createPatch uses it for
		 * membership tests.
		 */
		public Set<IPath> getEmptyFiles() {
			return emptyFiles;
		}

		/**
		 * Besides storing the set, retypes as a folder each path that already has an id or state,
		 * which also retypes its recorded ancestors.
		 */
		public void setNewDirectories(Set<IPath> directoriesToCreate) {
			this.newDirectories = directoriesToCreate;
			
			for (IPath path : newDirectories) {
				UUID itemId = getItemUUID(path);
				if (itemId != null) {
					adjustRelated(path, itemId, IFolder.ITEM_TYPE);
				}
			}			
		}

		public void setDeletedDirectories(Set<IPath> directoriesToDelete) {
			this.oldDirectories = directoriesToDelete;
			
			for (IPath path : oldDirectories) {
				UUID itemId = getItemUUID(path);
				if (itemId != null) {
					adjustRelated(path, itemId, IFolder.ITEM_TYPE);
				}
			}
		}

		/**
		 * Paths that already carry an id or state are retyped as symbolic links; paths without one
		 * are kept in the set but nothing is retyped for them.
		 */
		public void setDeletedLinks(Set<IPath> linkDeletes) {
			this.oldLinks = linkDeletes;
			
			for (IPath path : oldLinks) {
				UUID itemId = getItemUUID(path);
				if (itemId != null) {
					adjustRelated(path, itemId, ISymbolicLink.ITEM_TYPE);
				}
			}
		}

		public void setNewLinks(Map<IPath, String> linkCreates) {
			this.newLinks = linkCreates;
			
			for (IPath path : newLinks.keySet()) {
				UUID itemId = getItemUUID(path);
				if (itemId != null) {
					adjustRelated(path, itemId, ISymbolicLink.ITEM_TYPE);
				}
			}
		}

		public void setChangedLinks(Map<IPath, String> linkChanges) {
			this.modLinks = linkChanges;
			
			for (IPath path : modLinks.keySet()) {
				UUID itemId = getItemUUID(path);
				if (itemId != null) {
					adjustRelated(path, itemId, ISymbolicLink.ITEM_TYPE);
				}
			}
		}

		/**
		 * Empty files are typed as file items, so only ids and states recorded before this call
		 * get retyped.
		 */
		public void setEmptyFiles(Set<IPath> emptyFiles) {
			this.emptyFiles = emptyFiles;
			
			for (IPath path : emptyFiles) {
				UUID itemId = getItemUUID(path);
				if (itemId != null) {
					adjustRelated(path, itemId, IFileItem.ITEM_TYPE);
				}
			}
		}

		/**
		 * The state and id maps are returned live, so retyping done later by adjustRelated, for
		 * example in createPatch, shows up through them.
		 */
		public Map<IPath, StateId> getBeforeStates() {
			return beforeStateMap;
		}

		public Map<IPath, StateId> getAfterStates() {
			return afterStateMap;
		}

		public Map<IPath, SiloedItemId> getItemIds() {
			return itemIdMap;
		}

		public List<MoveInfo> getMoves() {
			return moves;
		}

		private void putItemId(IPath path, SiloedItemId id) {
			itemIdMap.put(path, id);
		}

		private void putBeforeState(IPath path, StateId state) {
			beforeStateMap.put(path, state);
		}

		private void putAfterState(IPath path, StateId state) {
			afterStateMap.put(path, state);
		}		

		/**
		 * A path with recorded descendants is typed as a folder, otherwise with the null item type
		 * until a setter or a child says otherwise. Example: record 'a/b', then 'a/b/c.txt'; 'a/b'
		 * starts untyped, and the child's adjustRelated call climbs to 'a/b' and makes it a
		 * folder.
		 */
		public void putSiloedItemId(IPath path, UUID itemId, UUID componentId) {
			IItemType itemType = guessType(path, itemId);
			SiloedItemId item = new SiloedItemId(itemType, itemId, componentId);
			putItemId(path, item);
			
			adjustRelated(path, itemId, itemType);
		}

		/**
		 * Retypes the id and the before/after states stored at path, but only entries whose UUID
		 * equals itemId, so an entry for a different item at the same path is left alone. It then
		 * goes one level up and, if the parent has any UUID, retypes it as a folder; this stops at
		 * a one-segment path or at the first ancestor with no recorded UUID.
		 */
		private void adjustRelated(IPath path, UUID itemId, IItemType itemType) {
			// fix up related itemIds/beforeStates/afterStates/parent directories
			
			SiloedItemId siloedItemId = itemIdMap.get(path);
			if (siloedItemId != null && siloedItemId.getItemType() != itemType && siloedItemId.getItemUUID().equals(itemId)) {
				siloedItemId = new SiloedItemId(itemType, siloedItemId.getItemUUID(), siloedItemId.getComponentUUID());
				putItemId(path, siloedItemId);
			}
			
			StateId beforeState = beforeStateMap.get(path);
			if (beforeState != null && beforeState.getItemType() != itemType && beforeState.getItemUUID().equals(itemId)) {
				beforeState = new StateId(itemType, beforeState.getItemUUID(), beforeState.getStateUUID());
				putBeforeState(path, beforeState);
			}
			
			StateId afterState = afterStateMap.get(path);
			if (afterState != null && afterState.getItemType() != itemType && afterState.getItemUUID().equals(itemId)) {
				afterState = new StateId(itemType, afterState.getItemUUID(), afterState.getStateUUID());
				putAfterState(path, afterState);
			}
			
			IPath parentPath = path.removeLastSegments(1);
			if (parentPath.segmentCount() > 0) {
				UUID parentId = getItemUUID(parentPath);
				if (parentId != null) {
					adjustRelated(parentPath, parentId, IFolder.ITEM_TYPE);
				}
			}
		}

		/**
		 * Looks in the id map first, then before states, then after states, so an itemid line wins
		 * when they disagree; null means nothing is recorded for the path.
		 */
		private UUID getItemUUID(IPath path) {
			SiloedItemId siloedItemId = itemIdMap.get(path);
			if (siloedItemId != null) {
				return siloedItemId.getItemUUID();
			}
			
			StateId beforeState = beforeStateMap.get(path);
			if (beforeState != null) {
				return beforeState.getItemUUID();
			}
			
			StateId afterState = afterStateMap.get(path);
			if (afterState != null) {
				return afterState.getItemUUID();
			}
			
			return null;
		}
		
		private IItemType guessType(IPath path, UUID itemId) {
			if (hasChildPath(path, itemId)) {
				return IFolder.ITEM_TYPE;
			} else {
				return ItemId.getNullItemType();
			}
		}
		
		/**
		 * True when any recorded path other than path itself starts with it segment-wise, e.g. 'a'
		 * before 'a/b'. The union of the three key sets is rebuilt on every call, so each put
		 * costs time linear in the paths seen so far.
		 */
		private boolean hasChildPath(IPath path, UUID itemId) {
			// this search is O(n), but how do we make it better?
			Set<IPath> paths = new HashSet<IPath>();
			paths.addAll(itemIdMap.keySet());
			paths.addAll(beforeStateMap.keySet());
			paths.addAll(afterStateMap.keySet());
			
			for (IPath testPath : paths) {
				if (path.isPrefixOf(testPath) && !testPath.equals(path)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * These public overloads take raw UUIDs and type them like putSiloedItemId; the private
		 * overloads above store a StateId without any retyping.
		 */
		public void putBeforeState(IPath path, UUID itemId, UUID stateId) {
			IItemType itemType = guessType(path, itemId);
			putBeforeState(path, new StateId(itemType, itemId, stateId));
			adjustRelated(path, itemId, itemType);
		}

		public void putAfterState(IPath path, UUID itemId, UUID stateId) {
			IItemType itemType = guessType(path, itemId);
			putAfterState(path, new StateId(itemType, itemId, stateId));
			adjustRelated(path, itemId, itemType);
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

		public void setMoves(List<MoveInfo> moves) {
			this.moves = moves;
		}

		/**
		 * Rebuilds patchPath as segments, each paired with the id recorded for its parent path (a
		 * null folder id when absent), then strips segmentsToRemove leading segments and prepends
		 * prefixToAdd with null folder parents. Example: 'p/src/A.java' with 1 removed and prefix
		 * 'x' gives x, src (parent id of 'p'), A.java (parent id of 'p/src').
		 */
		public VersionablePath getVersionablePath(IPath patchPath, int segmentsToRemove, IPath prefixToAdd) {
			// check for any component on the path and add it to the target
			// item id
			SiloedItemId targetId = lookupItem(patchPath);

			LinkedList<VersionablePathSegment> segments = new LinkedList<VersionablePathSegment>();
			// check for a component on the path
			ItemId<IComponent> lastComponent = targetId.getComponent();

			// Unresolved paths start with "unresolved/<root folder UUID>"
			ItemId<IFolder> rootItem = ItemId.getNullItem(IFolder.ITEM_TYPE);
			boolean isResolved = true;
			// If the second segment is not a valid UUID, the exception is swallowed and the path
			// is treated as resolved and walked whole.
			if (patchPath.segmentCount() > 1 && patchPath.segment(0).equals("unresolved")) { //$NON-NLS-1$
				String uuidSegment = patchPath.segment(1);
				try {
					UUID theUUID = UUID.valueOf(uuidSegment);
					rootItem = new ItemId<IFolder>(IFolder.ITEM_TYPE, theUUID);
					isResolved = false;
				} catch (IllegalArgumentException e) {
					// do nothing
				}
			}

			IPath current = patchPath;
			// drop the synthetic root and its UUID
			if (!isResolved) {
				current = current.removeFirstSegments(2);
			}

			// Walks from the leaf toward the root, so addFirst keeps the segments in root-to-leaf
			// order. lastComponent only changes while null, so it ends up as the component of the
			// nearest ancestor that has one.
			while (current.segmentCount() > 0) {
				IPath parentPath = current.removeLastSegments(1);
				SiloedItemId siloedParentId = lookupItem(parentPath);
				if (lastComponent.isNull() && !siloedParentId.getComponent().isNull()) {
					lastComponent = siloedParentId.getComponent();
				}
				ItemId parentId = siloedParentId.getItemId();
				// Only the top segment of an unresolved path can fall back to the root folder
				// named in the path, and only when no id is recorded for its empty parent path.
				if (parentPath.isEmpty() && !isResolved && parentId.isNull()) {
					parentId = rootItem;
				}
				String segmentName = current.lastSegment();
				segments.addFirst(VersionablePathSegment.create(parentId, segmentName));
				current = parentPath;
			}

			// Asking to remove more segments than exist empties the list instead of failing.
			for (int count = 0; count < segmentsToRemove; count++) {
				if (!segments.isEmpty()) {
					segments.removeFirst();
				}
			}

			if (!prefixToAdd.isEmpty()) {
				// Iterates backwards because each addFirst pushes in front; prefix 'x/y' ends up
				// as x then y.
				for (int idx = prefixToAdd.segmentCount() - 1; idx >= 0; idx--) {
					segments.addFirst(VersionablePathSegment.create(ItemId.getNullItem(IFolder.ITEM_TYPE),
							prefixToAdd.segment(idx)));
				}
			}

			// add the component if we saw one
			if (targetId.getComponent().isNull() && !lastComponent.isNull()) {
				targetId = SiloedItemId.create(targetId.getItemId(), lastComponent);
			}
			VersionablePath vp = VersionablePath.create(segments, targetId, false, isResolved);
			return vp;
		}

		/**
		 * Never returns null, so callers can call getComponent and getItemId without checks.
		 */
		private SiloedItemId lookupItem(IPath toQuery) {
			SiloedItemId result = (itemIdMap.get(toQuery));
			if (result != null) {
				return result;
			} else {
				return SiloedItemId.getNullItem(IFolder.ITEM_TYPE);
			}
		}

		public Collection<ItemId<IAuditable>> getWorkItems() {
			return description.getWorkItems();
		}

	}

	/**
	 * Keeps both paths as the raw strings from a #move: line; createPatch turns them into Paths
	 * and versionable paths.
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
	 * Splits a metadata line into its keyword and quoted arguments. The first character, the
	 * leading '#', is skipped, the keyword runs to the first whitespace, and after that only
	 * whitespace and double-quoted strings may appear. Example: '#move: "a/x" "b/x"' gives move:,
	 * a/x and b/x.
	 */
	public static String[] tokenizeLine(String nextLine) throws ParseException {
		ArrayList<String> tokens = NewCollection.arrayList();
		char[] chars = new char[nextLine.length()];
		nextLine.getChars(0, nextLine.length(), chars, 0);
		// All tokens share this one buffer, with tokenStart marking where the current token
		// begins. Its capacity equals the line length, which is enough because the output never
		// outgrows the input: the '#' and the quotes are dropped, and each two-character escape
		// yields one character.
		CharBuffer buffer = CharBuffer.allocate(chars.length);
		int index = 1;
		
		int tokenStart = 0;
		
		// read the first token up to whitespace
		for (; index < chars.length; ++index) {
			char ch = chars[index];
			if (Character.isWhitespace(ch)) {
				break;
			} else {
				buffer.put(ch);
			}
		}
		tokens.add(new String(buffer.array(), tokenStart, buffer.position()));
		tokenStart = buffer.position();
		
		// INIT is between tokens, STRING is inside quotes, and ESCAPE follows a backslash inside
		// quotes.
		final int INIT = 1, STRING = 2, ESCAPE = 3;
		int mode = INIT;
		for (; index < chars.length; ++index) {
			char ch = chars[index];
			switch (mode) {
				case INIT:
					if (ch == '"') {
						mode = STRING;
					} else if (!Character.isWhitespace(ch)) {
						throw new ParseException("Unexpected character following whitespace. Expected '\"' or whitespace.", index);
					}
					break;
				// Each recognised escape appends one character and continues the loop, so control
				// never falls into the STRING case; any other character after a backslash throws.
				case ESCAPE:
					mode = STRING;
					switch (ch) {
						case 'b':
							buffer.append('\b');
							continue;
						case 't':
							buffer.append('\t');
							continue;
						case 'n':
							buffer.append('\n');
							continue;
						case 'r':
							buffer.append('\r');
							continue;
						case '"':
						case '\'':
						case '\\':
							buffer.append(ch);
							continue;
						default:
							throw new ParseException("Unknown escape sequence", index);
					}
				case STRING:
					if (ch == '\\') {
						mode = ESCAPE;
					} else if (ch == '"') {
						mode = INIT;
						tokens.add(new String(buffer.array(), tokenStart, buffer.position()-tokenStart));
						tokenStart = buffer.position();
					} else {
						buffer.append(ch);
					}
			}
		}
		// Ending inside quotes, or right after a backslash, is an error; ending in INIT is
		// accepted even with trailing whitespace.
		if (mode == STRING || mode == ESCAPE) {
			throw new ParseException("Unterminated string literal", index);
		}
		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * Reads token i as a UUID. getString first rejects a line that is too short, and a malformed
	 * UUID becomes a ParseException naming the line's keyword.
	 */
	public static UUID getUUID(String[] tokens, int i) throws ParseException {
		String first = getString(tokens, 0);
		try {
			return UUID.valueOf(getString(tokens, i));
		} catch (IllegalArgumentException e) {
			throw new ParseException(NLS.bind("{0} invalid UUID \"{1}\"", first, tokens[i]), 0);
		}
	}

	/**
	 * Throws ParseException unless there are at least i + 1 tokens, so that index i exists.
	 */
	private static String getString(String[] tokens, int i) throws ParseException {
		if (tokens.length < 1) {
			throw new ParseException("Expecting one or more tokens on this line", 0);
		}
		String first = tokens[0];
		if (tokens.length < i + 1) {
			throw new ParseException(NLS.bind("{0} expecting at least {1} arguments", first, "" + (i - 1)), 0);
		}
		return tokens[i];
	}

	/**
	 * Reads only the header: the first line picks the patch type, and only a Jazz patch has its
	 * '#' lines parsed. For Jazz version '1.0' an unrecognised '#' line is logged as an error;
	 * other versions ignore it. Collected values reach the result only after the loop, with the
	 * setters called in a fixed order.
	 */
	private static PatchMetadata parseMetadata(InputStream patchStream) throws IOException {
		PatchMetadata result = new PatchMetadata();
		// The reader is not closed here; parse closes the underlying stream.
		Reader inputStreamReader = new InputStreamReader(patchStream);
		BufferedReader reader = new BufferedReader(inputStreamReader);

		boolean isMetadata = true;
		List<MoveInfo> moves = NewCollection.arrayList();
		String comment = ""; //$NON-NLS-1$
		List<ItemId<IChangeSet>> changeSets = NewCollection.arrayList();
		ItemId<IComponent> component = ItemId.getNullItem(IComponent.ITEM_TYPE);
		Set<IPath> emptyFile = NewCollection.hashSet();
		Set<IPath> folderCreates = NewCollection.hashSet();
		Set<IPath> folderDeletes = NewCollection.hashSet();
		Set<IPath> linkDeletes = NewCollection.hashSet();
		Map<IPath, String> linkCreates = NewCollection.hashMap();
		Map<IPath, String> linkChanges = NewCollection.hashMap();
		Collection<ItemId<IAuditable>> workItems = NewCollection.hashSet();
		// Defaults to the time of parsing when there is no #date: line.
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
			// Stops at the end marker or at the first line not starting with '#'. That line is
			// consumed, but the diff body is read separately in parse.
			do {
				String nextLine = NullUtil.safeString(reader.readLine());
				if (nextLine.startsWith("#")) { //$NON-NLS-1$
					// Each line is parsed in its own try, so one bad line is logged and dropped
					// while later lines still apply.
					try {
						if (nextLine.startsWith("#comment:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							if (tokens.length < 2) {
								throw new ParseException("#comment: should be followed by a comment string", 0);
							}
							// tokenizeLine has already turned backslash escapes into characters;
							// unescapeLines then expands any backslash-n pairs that survived, such
							// as ones written with a doubled backslash in the file.
							comment = unescapeLines(tokens[1]);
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
						} else if (nextLine.startsWith("#create_link:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							linkCreates.put(getPath(tokens, 1), getString(tokens, 2));
						} else if (nextLine.startsWith("#change_link:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							linkChanges.put(getPath(tokens, 1), getString(tokens, 2));
						} else if (nextLine.startsWith("#delete_link:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							linkDeletes.add(getPath(tokens, 1));
						} else if (nextLine.startsWith("#itemid:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							// #itemid:, #before_state: and #after_state: take a path, an item UUID
							// and a third UUID (the component for itemid, the state otherwise);
							// getUUID rejects a line without that fourth token.
							if (tokens.length < 3) {
								throw new ParseException("#itemid: should be followed by three arguments", 0);
							}
							result.putSiloedItemId(getPath(tokens, 1), getUUID(tokens, 2), getUUID(tokens, 3));
						} else if (nextLine.startsWith("#before_state:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							if (tokens.length < 3) {
								throw new ParseException("#before_state: should be followed by three arguments", 0);
							}
							result.putBeforeState(getPath(tokens, 1), getUUID(tokens, 2), getUUID(tokens, 3));
						} else if (nextLine.startsWith("#after_state:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							if (tokens.length < 3) {
								throw new ParseException("#after_state: should be followed by three arguments", 0);
							}
							result.putAfterState(getPath(tokens, 1), getUUID(tokens, 2), getUUID(tokens, 3));
						} else if (nextLine.startsWith("#work_item:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							UUID itemId = getUUID(tokens, 1);
							String itemType = getString(tokens, 2); // item type name
							String namespace = getString(tokens, 3); // namespace of item type
							// An item type the registry does not know is dropped without logging.
							IItemType type = IItemType.IRegistry.INSTANCE.getItemType(itemType, namespace);
							if (type != null) {
								workItems.add(new ItemId<IAuditable>(type, itemId));
							}
						} else if (nextLine.startsWith("#component:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							component = new ItemId<IComponent>(IComponent.ITEM_TYPE, getUUID(tokens, 1));
						} else if (nextLine.startsWith("#date:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							date = CreatePatchUtil.DIFF_DATE_FORMAT.parse(getString(tokens, 1));
						} else if (nextLine.startsWith("#emptyfile:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							emptyFile.add(getPath(tokens, 1));
						} else if (nextLine.equals(TOKEN_END_METADATA)) {
							isMetadata = false;
						} else if (!nextLine.trim().equals("#") && knownVersion) { //$NON-NLS-1$
							throw new ParseException(NLS.bind("Unknown token: {0}", nextLine), 0);
						}
					} catch (ParseException e) {
						// This goes into the log but is not displayed to the
						// user.
						// If a single metadata item is malformed, treat the
						// metadata as if that aspect of it was not present.
						StatusUtil.log(PatchParser.class, e);
					}
				} else {
					isMetadata = false;
				}
			} while (isMetadata);
		}
		result.setDescription(new ChangeDescription(comment, workItems, component, changeSets, date));
		result.setMoves(moves);
		// Empty files are retyped first, then directories, then links, so when one path appears in
		// several lists the last setter's type wins.
		result.setEmptyFiles(emptyFile);
		result.setDeletedDirectories(folderDeletes);
		result.setNewDirectories(folderCreates);
		result.setDeletedLinks(linkDeletes);
		result.setNewLinks(linkCreates);
		result.setChangedLinks(linkChanges);
		return result;
	}

	/**
	 * Order matters: replacing the backslash-r-backslash-n pair first yields one CRLF, while doing
	 * backslash-n first would leave a stray literal backslash-r before the newline.
	 */
	private static String unescapeLines(String string) {
		string = string.replace("\\r\\n", "\r\n"); //$NON-NLS-1$//$NON-NLS-2$
		string = string.replace("\\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		return string;
	}

	/**
	 * Uses the same count check as getString; text that the Path constructor rejects becomes a
	 * ParseException.
	 */
	public static IPath getPath(String[] tokens, int i) throws ParseException {
		String first = getString(tokens, i);
		try {
			return new Path(tokens[i]);
		} catch (IllegalArgumentException e) {
			throw new ParseException(NLS.bind("{0} invalid Path \"{1}\"", first, tokens[i]), 0);
		}
	}

	/**
	 * Builds one ParsedPatch from metadata and diffs, adding operations in a fixed order: empty
	 * files, folder deletes and creates, link deletes, creates and changes, content hunks, moves,
	 * then before and after states. Every path goes through getVersionablePath with the same
	 * segmentsToRemove and prefixToAdd, so metadata paths and diff paths are mapped alike.
	 */
	private static ParsedPatch createPatch(PatchMetadata metadata, List<FilePatch> body, int segmentsToRemove, IPath prefixToAdd,
			IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Starts with no file patches; they are added only through the createPatchFor calls below.
		ParsedPatch result = ParsedPatch.create(metadata.getDescription(), Collections.<ParsedFilePatch> emptySet());
		result.setPatchType(metadata.getPatchType());

		// Several diffs can target one path, so they are grouped into a list per target path.
		Map<IPath, List<FilePatch>> map = NewCollection.hashMap();
		for (FilePatch nextFilePatch : body) {
			CollectionUtil.addToMapOfLists(map, nextFilePatch.getTargetPath(), nextFilePatch);
		}

		for (IPath nextEmpty : metadata.getEmptyFiles()) {
			VersionablePath nextVPath = metadata.getVersionablePath(nextEmpty, segmentsToRemove, prefixToAdd);
			ParsedFilePatch patch = result.createPatchFor(nextVPath);
			List<FilePatch> associatedFileDiff = map.get(nextEmpty);
			// An empty-file entry with no diff creates the file; when a diff exists, the existing
			// file is cleared instead, and the hunk loop later skips that path.
			if (associatedFileDiff == null) {
				patch.addOp(new CreateEmptyFileOp());
			} else {
				// an associated diff means an existing file whose contents
				// get cleared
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
		for (IPath nextLinkDelete : metadata.getDeletedLinks()) {
			VersionablePath nextVPath = metadata.getVersionablePath(nextLinkDelete, segmentsToRemove, prefixToAdd);
			ParsedFilePatch patch = result.createPatchFor(nextVPath);
			patch.addOp(new DeleteLinkOp());
		}
		for (Map.Entry<IPath, String> entry : metadata.getNewLinks().entrySet()) {
			VersionablePath nextVPath = metadata.getVersionablePath(entry.getKey(), segmentsToRemove, prefixToAdd);
			ParsedFilePatch patch = result.createPatchFor(nextVPath);

			// with a known after state, a new link starts from the deleted
			// state of the same item
			StateId afterState = metadata.getAfterStates().get(entry.getKey());
			StateId beforeState;
			if (afterState == null) {
				// unknown
				afterState = ParsedFilePatch.UNKNOWN_STATE;
				beforeState = ParsedFilePatch.UNKNOWN_STATE;
			} else {
				beforeState = StateId.getDeletedState(ISymbolicLink.ITEM_TYPE, afterState.getItemUUID());
			}
			// The boolean is true for link creations here and false for changes below; the link
			// target string comes from the metadata line's second argument.
			patch.addOp(new ApplyLinkStateChangeOp(entry.getValue(), true, beforeState, afterState, nextVPath));
		}
		for (Map.Entry<IPath, String> entry : metadata.getChangedLinks().entrySet()) {
			VersionablePath nextVPath = metadata.getVersionablePath(entry.getKey(), segmentsToRemove, prefixToAdd);
			ParsedFilePatch patch = result.createPatchFor(nextVPath);

			// missing states are left unknown
			StateId afterState = metadata.getAfterStates().get(entry.getKey());
			if (afterState == null) {
				// unknown
				afterState = ParsedFilePatch.UNKNOWN_STATE;
			}
			StateId beforeState = metadata.getBeforeStates().get(entry.getKey());
			if (beforeState == null) {
				beforeState = ParsedFilePatch.UNKNOWN_STATE;
			}

			patch.addOp(new ApplyLinkStateChangeOp(entry.getValue(), false, beforeState, afterState, nextVPath));
		}

		// All 100 ticks go to the hunk loop, one per target path, each split into 100 ticks of
		// which every diff takes 10.
		SubMonitor hunkProgress = progress.newChild(100).setWorkRemaining(map.size());
		for (Map.Entry<IPath, List<FilePatch>> entry : map.entrySet()) {
			SubMonitor iterationProgress = hunkProgress.newChild(1).setWorkRemaining(100);
			// items with content diffs are files
			IPath path = entry.getKey();
			// This retyping comes after the earlier operations built their versionable paths, but
			// before the move and state loops, so those see these paths as files and their
			// recorded parents as folders.
			UUID itemId = metadata.getItemUUID(path);
			if (itemId != null) {
				metadata.adjustRelated(path, itemId, IFileItem.ITEM_TYPE);
			}
			// Paths already handled as empty files get no hunks, because their content is replaced
			// by the clear operation.
			if (!metadata.getEmptyFiles().contains(path)) {
				VersionablePath nextVPath = metadata.getVersionablePath(path, segmentsToRemove, prefixToAdd);
				ParsedFilePatch patch = result.createPatchFor(nextVPath);
				for (FilePatch nextPatch : entry.getValue()) {
					List<Hunk> hunks = Hunk.getHunks(nextPatch, iterationProgress.newChild(10));
					patch.addHunks(hunks);
				}
			}
		}
		// moveIdx gives each MoveFileOp its position in the #move: order, starting at 0.
		int moveIdx = 0;
		for (MoveInfo move : metadata.getMoves()) {
			IPath beforePath = new Path(move.getBeforePath());
			VersionablePath beforeVersionablePath = metadata.getVersionablePath(beforePath, segmentsToRemove, prefixToAdd);
			ParsedFilePatch patch = result.createPatchFor(beforeVersionablePath);
			IPath afterPath = new Path(move.getAfterPath());
			// The destination is built from the versionable path of the target's parent folder
			// plus the final name, with a null folder id that carries only the parent's component,
			// rather than looking up the after path itself.
			VersionablePath afterFolder = metadata.getVersionablePath(afterPath.removeLastSegments(1), segmentsToRemove,
					prefixToAdd);
			SiloedItemId siloedeId = afterFolder.getSiloedItemId();
			VersionablePath afterVersionablePath = afterFolder.append(afterPath.lastSegment(),
					SiloedItemId.create(ItemId.getNullItem(IFolder.ITEM_TYPE), siloedeId.getComponent()));
			patch.addOp(new MoveFileOp(afterVersionablePath, moveIdx++));
		}
		// States are set last, after all retyping, so they carry the final item types.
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
		return result;
	}

	/**
	 * Reads patchData twice: once through InputStreamStorage for the diff body and once as a raw
	 * stream for the header. Of 100 progress ticks, 5 cover opening the stream and 95 cover
	 * building the patch; IOException and CoreException are both wrapped in
	 * FileSystemClientException.
	 */
	public static ParsedPatch parse(IInputStreamProvider patchData, int segmentsToRemove, IPath prefixToAdd, IProgressMonitor monitor)
			throws FileSystemClientException {
		try {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			IStorage storage = new InputStreamStorage(patchData);
			FilePatch[] filePatches = FilePatchFactory.getFactory().parsePatch(storage);
			try {
				InputStream patchStream = patchData.getInputStream(progress.newChild(5));
				try {
					PatchMetadata metadata = parseMetadata(patchStream);
					ParsedPatch patch = createPatch(metadata, Arrays.asList(filePatches), segmentsToRemove, prefixToAdd,
							progress.newChild(95));
					return patch;
				} finally {
					// Closes the metadata stream even when parsing or building the patch fails.
					patchStream.close();
				}
			} catch (IOException e) {
				throw new FileSystemClientException(StatusUtil.newStatus(PatchParser.class, e));
			}

		} catch (CoreException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(PatchParser.class, e));
		}
	}
}
