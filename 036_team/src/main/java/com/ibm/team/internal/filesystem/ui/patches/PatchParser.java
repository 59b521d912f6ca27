/*
 * Reads the metadata header of a patch stream and turns it into a PatchMetadata holding the change
 * description, moves, folder creates and deletes, empty files, per-path item ids, before and after
 * states and work items. parseMetadata classifies the first line as a Jazz, Eclipse or plain
 * patch. Only for a Jazz header does it go on to read the '#'-prefixed lines that follow,
 * splitting each with tokenizeLine and reading its arguments through getUUID, getString and
 * getPath. A malformed metadata line is logged and skipped, so one bad line does not stop the rest
 * from being read. The item ids recorded per path then let translatePath and getVersionablePath
 * rebuild a VersionablePath for a patch-relative path.
 */
package com.ibm.team.internal.filesystem.ui.patches;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.common.internal.patch.CreatePatchUtil;
import com.ibm.team.filesystem.rcp.core.patches.PatchPath;
import com.ibm.team.filesystem.ui.patches.ApplyPatchUtil;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.NullUtil;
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
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public class PatchParser {
	/**
	 * Marks the last metadata line; parseMetadata stops reading metadata only when a line equals
	 * this exactly, with nothing after it.
	 */
	public static final String TOKEN_END_METADATA = "#---";

	/**
	 * Only a prefix match is needed, so any text after it on the first line is ignored when
	 * detecting an Eclipse-style patch.
	 */
	public static final String ECLIPSE_PATCH_HEADER_PREFIX = "### Eclipse Workspace Patch"; //$NON-NLS-1$
	
	/**
	 * Result of parseMetadata. Sets and lists gathered while reading are installed through the
	 * setters once reading ends, while item ids, before and after states and work items are put
	 * into this object line by line.
	 */
	public static final class PatchMetadata {		

		private ChangeDescription description = new ChangeDescription();

		/**
		 * Stays normal unless parseMetadata recognises a header; parseMetadata compares it by
		 * identity against the ApplyPatchUtil constants.
		 */
		private Object patchType = ApplyPatchUtil.PATCH_TYPE_NORMAL;

		private List<MoveInfo> moves = NewCollection.arrayList();

		/**
		 * Keyed by patch-relative path; lookupItem reads it both for a target path and for each of
		 * its parents.
		 */
		private Map<IPath, SiloedItemId> itemIdMap = NewCollection.hashMap();

		private Set<IPath> emptyFiles = NewCollection.hashSet();
		private Set<IPath> newDirectories = NewCollection.hashSet();
		private Set<IPath> oldDirectories = NewCollection.hashSet();
		/**
		 * Filled from #before_state: and #after_state: lines; each StateId pairs two UUIDs with
		 * the file item type.
		 */
		private Map<IPath, StateId> beforeStateMap = NewCollection.hashMap();
		private Map<IPath, StateId> afterStateMap = NewCollection.hashMap();
		
		private List<ItemId<IAuditable>> workItems = NewCollection.arrayList();
		
		/**
		 * Returns a read-only view, whereas getEmptyFiles and the map getters hand out the stored
		 * collections themselves.
		 */
		public Set<IPath> getNewDirectories() {
			return Collections.unmodifiableSet(newDirectories);
		}
		
		public Set<IPath> getDeletedDirectories() {
			return Collections.unmodifiableSet(oldDirectories);
		}

		/**
		 * @return the empties
		 */
		public Set<IPath> getEmptyFiles() {
			// The stored set itself is returned, so changes made by a caller show up in this
			// metadata.
			return emptyFiles;
		}

		/**
		 * 
		 * @param directoriesToCreate
		 */
		public void setNewDirectories(Set<IPath> directoriesToCreate) {
			// The given set is stored by reference, so later changes to it by the caller are seen
			// here.
			this.newDirectories = directoriesToCreate;
		}
		
		/**
		 * 
		 * @param directoriesToDelete
		 */
		public void setDeletedDirectories(Set<IPath> directoriesToDelete) {
			this.oldDirectories = directoriesToDelete;
		}
		/**
		 * 
		 * @param emptyFiles
		 */
		public void setEmptyFiles(Set<IPath> emptyFiles) {
			this.emptyFiles = emptyFiles;
		}
		
		/**
		 * @return the beforeStateMap
		 */
		public Map<IPath, StateId> getBeforeStates(){
			return beforeStateMap;
		}
		
		/**
		 * @return the afterStateMap
		 */
		public Map<IPath, StateId> getAfterStates(){
			return afterStateMap;
		}

		/**
		 * @return the itemIdMap
		 */
		public Map<IPath,SiloedItemId> getItemIds(){
			return itemIdMap;
		}		
		
		/**
		 * @return the moves
		 */
		public List<MoveInfo> getMoves(){
			return moves;
		}
		
		/**
		 * 
		 * @param path
		 * @param itemId
		 */
		public void putItemId(IPath path, SiloedItemId itemId){
			itemIdMap.put(path, itemId);
		}
		/**
		 * 
		 * @param path
		 * @param vp
		 */
		public void putBeforeState(IPath path, StateId vp){
			beforeStateMap.put(path, vp);
		}
		/**
		 * 
		 * @param path
		 * @param vp
		 */
		public void putAfterState(IPath path, StateId vp){
			afterStateMap.put(path, vp);
		}
		
		/**
		 * 
		 * @param description
		 */
		public void setDescription(ChangeDescription description) {
			this.description = description;
		}

		/**
		 * @return patch type
		 */
		public Object getPatchType() {
			return patchType;
		}

		/**
		 * 
		 * @param patchType
		 */
		public void setPatchType(Object patchType) {
			this.patchType = patchType;
		}

		/**
		 * 
		 * @return ChangeDescription
		 */
		public ChangeDescription getDescription() {
			return description;
		}
		
		/**
		 * 
		 * @param moves
		 */
		public void setMoves(List<MoveInfo> moves) {
			this.moves = moves;
		}
		
		/**
		 * 
		 * @param rootPath
		 * @param patchPath
		 * @param monitor
		 * @return translated PatchPath
		 */
		public PatchPath translatePath(IPath rootPath, IPath patchPath, IProgressMonitor monitor) {
			// The estimated location is the patch path appended to the root. The versionable path
			// is built separately from the recorded item ids, so PatchPath receives both.
			IPath estimatedPath = rootPath.append(patchPath);
			VersionablePath vp = getVersionablePath(patchPath);
			return PatchPath.createFrom(estimatedPath, vp);
		}
		
		/**
		 * 
		 * @param patchPath
		 * @return corresponding VersionablePath
		 */
		public VersionablePath getVersionablePath(IPath patchPath) {
			// Walks from the full path toward the root, dropping one segment per pass and
			// prepending a segment that pairs the parent's item id with the child's name, so the
			// list ends up root first. For a/b.txt the segments are (id of the empty path, a) then
			// (id of a, b.txt), and the target id is the one recorded for a/b.txt.
			SiloedItemId targetId = lookupItem(patchPath);
			LinkedList<VersionablePathSegment> segments = new LinkedList<VersionablePathSegment>();
			IPath currentPath = patchPath;
			while(!currentPath.isEmpty()) {
				IPath parentPath = currentPath.removeLastSegments(1);
				SiloedItemId parentId = lookupItem(parentPath);
				String segmentName = currentPath.lastSegment();
				segments.addFirst(VersionablePathSegment.create(parentId.getItemId(), segmentName));
				currentPath = parentPath;
			}
			VersionablePath vp = VersionablePath.create(segments, targetId, false);
			return vp;
		}
		/**
		 * Looks up the item id recorded for a path, falling back to a null folder item.
		 * @param toQuery
		 * @return SiloedItemId
		 */
		private SiloedItemId lookupItem(IPath toQuery){
			// Never returns null: a path with no #itemid: entry gets the null folder item, which
			// lets getVersionablePath build segments even for parents that were never recorded.
			SiloedItemId result = itemIdMap.get(toQuery);
			if (result != null){
				return result;
			}else{
				return SiloedItemId.getNullItem(IFolder.ITEM_TYPE);
			}
		}
		
		
		/**
		 * 
		 * @param itemId
		 */
		public void addWorkItem(ItemId<IAuditable> itemId) {
			// Filled by #work_item: lines whose type resolved in the registry; being a list, it
			// keeps duplicates.
			workItems.add(itemId);
		}

		public List<ItemId<IAuditable>> getWorkItems() {
			return workItems;
		}
	}

	/**
	 * Holds the two paths of a #move: line as raw token strings; parseMetadata checks that both
	 * parse as paths inside the patch root before storing them.
	 */
	public static final class MoveInfo {
		private String beforePath;

		private String afterPath;
		/**
		 * 
		 * @param beforePath
		 * @param afterPath
		 */
		public MoveInfo(String beforePath, String afterPath){
			this.beforePath = beforePath;
			this.afterPath = afterPath;
		} 
		
		/**
		 * @return the beforePath
		 */
		public String getBeforePath() {
			return beforePath;
		}
		/**
		 * @return the afterPath
		 */
		public String getAfterPath() {
			return afterPath;
		}
	}
	
	/**
	 * 
	 * @param line
	 * @return tokens
	 * @throws ParseException
	 */
	public static String[] tokenizeLine(String line) throws ParseException {
		// Splits a metadata line into its keyword, read from the second character up to the first
		// whitespace, followed by each double-quoted argument with its quotes removed. For #move:
		// "a/b" "c" the result is move:, a/b and c, with the keyword keeping its colon. A line
		// with no whitespace yields the keyword alone.
		ArrayList<String> tokens = NewCollection.arrayList();
		
		char[] input = new char[line.length()];
		line.getChars(0, line.length(), input, 0);
		// All tokens share this one buffer, each token being the slice between nextTokenIndex and
		// the current position. Its capacity equals the line length, which is enough because each
		// input character adds at most one character.
		CharBuffer stringLiteralBuilder = CharBuffer.allocate(input.length);
		
		// the first token is the keyword following the leading '#'
		int i;
		for(i = 1; i < input.length; i++) {
			char ch = input[i];
			if( Character.isWhitespace(ch) ) {
				break;
			} else {
				stringLiteralBuilder.put(ch);
			}
		}
		
		tokens.add(new String(stringLiteralBuilder.array(), 0, stringLiteralBuilder.position()));
		
		
		// Start of the next argument within the shared buffer, just after the keyword's
		// characters.
		int nextTokenIndex = stringLiteralBuilder.position();
		
		int state = 1;
		// 1 == expect whitespace
		// 2 == expect string
		// 3 == expect escape sequence
		
		while(i < input.length) {
			char ch = input[i];
			
			// Scanning resumes at the whitespace that ended the keyword, which state 1 accepts;
			// any other character between arguments, such as text outside quotes, throws with its
			// index as the error offset.
			switch(state) {
			case 1:
				if(ch == '"') {
					state = 2;
				} else if(Character.isWhitespace(ch)) {
					// no-op
				} else {
					throw new ParseException("Unexpected character following whitespace. Expected '\"' or whitespace.", i);
				}
				break;
			case 2:
				if(ch == '\\') {
					state = 3;
				} else if (ch == '"') {
					state = 1;
					// Closing quote: the argument is the text added since nextTokenIndex, so an
					// empty pair of quotes yields an empty string token.
					tokens.add(new String(stringLiteralBuilder.array(), nextTokenIndex, stringLiteralBuilder.position() - nextTokenIndex));
					nextTokenIndex = stringLiteralBuilder.position();
				} else {
					stringLiteralBuilder.append(ch);
				}
				break;
			case 3:
				// the escaped character is kept as written
				switch(ch) {
				case 'b':
				case 'n':
				case 'r':
				case 't':
				case '"':
				case '\'':
				case '\\':
					break;
				default:
					// Only the listed escapes are accepted; any other character after a backslash
					// throws.
					throw new ParseException("Unknown escape sequence", i);
				}

				stringLiteralBuilder.append(ch);
				state = 2;
				break;
			}
			
			i++;
		}
		
		// Ending inside a quoted argument, or straight after a backslash, is rejected.
		if(state == 2 || state == 3) {
			throw new ParseException("Unterminated string literal", i);
		} else {
			return tokens.toArray(new String[tokens.size()]);
		}
	}
	
	/**
	 * @return UUID
	 */
	public static UUID getUUID(String[] tokens, int i) throws ParseException  {
		// The keyword token is read first so an error message can name the line's keyword.
		// getString throws if index i is missing before UUID.valueOf runs, and a UUID that fails
		// to parse becomes a ParseException at offset 0.
		String first = getString(tokens, 0);
		
		try {
			return UUID.valueOf(getString(tokens, i));
		} catch(IllegalArgumentException iae) {
			throw new ParseException(NLS.bind("{0} invalid UUID \"{1}\"", first, tokens[i]), 0);
		}
	}
	
	/**
	 * 
	 * @param tokens
	 * @param i
	 * @return the token at index i
	 */
	private static String getString(String[] tokens, int i) throws ParseException{
		// Requires at least i + 1 tokens so that tokens[i] exists; for index 3 a line needs four
		// tokens, the keyword included.
		if(tokens.length < 1) {
			throw new ParseException("Expecting one or more tokens on this line", 0); //$NON-NLS-1$
		}

		String first = tokens[0];
		
		if(tokens.length < i + 1) {
			throw new ParseException(NLS.bind("{0} expecting at least {1} arguments", first, String.valueOf(i - 1)), 0);
		}
		return tokens[i];
	}
	
	/**
	 * 
	 * @param patchStream
	 * @return PatchMetadata
	 * @throws IOException
	 */
	public static PatchMetadata parseMetadata(InputStream patchStream) throws IOException {
		PatchMetadata result = new PatchMetadata();
		// InputStreamReader is built without a charset, so bytes are decoded with the platform
		// default charset.
		Reader inputStreamReader = new InputStreamReader(patchStream);
		BufferedReader reader = new BufferedReader(inputStreamReader);
		String nextLine;
		
		// These collections are gathered locally and installed on the result after the loop.
		List<MoveInfo> moves = NewCollection.arrayList();
		String comment = ""; //$NON-NLS-1$
		List<ItemId<IChangeSet>> changeSets = NewCollection.arrayList();
		ItemId<IComponent> component = ItemId.getNullItem(IComponent.ITEM_TYPE);
		
		Set<IPath> emptyFile = NewCollection.hashSet(); 
		     
		Set<IPath> folderCreates =  NewCollection.hashSet();  
		Set<IPath> folderDeletes = NewCollection.hashSet(); 
		// Defaults to the time of parsing when no #date: line is present.
		Date date = new Date();

		// Set only for a Jazz header whose version text is exactly 1.0. Unknown keywords are
		// reported only in that case; otherwise they are skipped silently.
		boolean knownVersion = false;
		
		nextLine = NullUtil.safeString(reader.readLine());
		
		if(nextLine.startsWith("### Jazz Patch")) {
			result.setPatchType(ApplyPatchUtil.PATCH_TYPE_JAZZ);
			String versionNumber = nextLine.substring("### Jazz Patch".length(), nextLine.length()).trim();
			String version1 = "1.0";
			if(versionNumber.equals(version1)) {
				knownVersion = true;
			}
		} else if(nextLine.startsWith(ECLIPSE_PATCH_HEADER_PREFIX)) {
			result.setPatchType(ApplyPatchUtil.PATCH_TYPE_ECLIPSE);
		} else {
			result.setPatchType(ApplyPatchUtil.PATCH_TYPE_NORMAL);
		}
		// The identity comparison works because setPatchType above stored one of the
		// ApplyPatchUtil constants.
		if(result.getPatchType() == ApplyPatchUtil.PATCH_TYPE_JAZZ) {
			boolean isMetadata = true;
			// Each pass reads one line. A line equal to #--- or a line not starting with # ends
			// the loop, and that non-# line is consumed and not kept.
			do {
				nextLine = NullUtil.safeString(reader.readLine());
				
				// Keywords are matched by prefix, so a line must start with the exact keyword
				// including its colon.
				if(nextLine.startsWith("#")) { //$NON-NLS-1$
					try {
						if(nextLine.startsWith("#comment:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							if(tokens.length < 2) {
								throw new ParseException("#comment: should be followed by a comment string", 0); //$NON-NLS-1$
							}
							comment = tokens[1];
						} else if(nextLine.startsWith("#changeset:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							changeSets.add(new ItemId<IChangeSet>(IChangeSet.ITEM_TYPE, getUUID(tokens, 1)));
						} else if(nextLine.startsWith("#changeset:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							changeSets.add(new ItemId<IChangeSet>(IChangeSet.ITEM_TYPE, getUUID(tokens, 1)));
						} else if(nextLine.startsWith("#move:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							if(tokens.length < 3) {
								throw new ParseException("#move: should be followed by two or more arguments", 0); //$NON-NLS-1$
							}
							// Called only to validate: both arguments must parse as paths that
							// stay inside the patch root, but MoveInfo keeps the raw strings.
							getPath(tokens, 1);
							getPath(tokens, 2);
							moves.add(new MoveInfo(tokens[1],tokens[2]));
						} else if(nextLine.startsWith("#create_folder:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							folderCreates.add(getPath(tokens, 1));
						} else if(nextLine.startsWith("#delete_folder:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							folderDeletes.add(getPath(tokens, 1));
						} else if(nextLine.startsWith("#itemid:")){
							String tokens[] = tokenizeLine(nextLine);
							if (tokens.length < 3){
								throw new ParseException("#itemid: should be followed by three arguments",0);
							}
							IPath thePath = getPath(tokens, 1);
							// The two UUIDs after the path form a SiloedItemId with the file item
							// type; getUUID at index 3 needs a fourth token.
							SiloedItemId itemId = new SiloedItemId(IFileItem.ITEM_TYPE, getUUID(tokens, 2), getUUID(tokens, 3));
							result.putItemId(thePath, itemId);
						} else if(nextLine.startsWith("#before_state:")){
							String tokens[] = tokenizeLine(nextLine);
							if (tokens.length < 3){
								throw new ParseException("#before_state: should be followed by three arguments",0);
							}
							IPath thePath = getPath(tokens, 1);
							StateId vp = new StateId(IFileItem.ITEM_TYPE,getUUID(tokens,2),getUUID(tokens,3));
							result.putBeforeState(thePath, vp);
						} else if(nextLine.startsWith("#after_state:")){
							String tokens[] = tokenizeLine(nextLine);
							if (tokens.length < 3){
								throw new ParseException("#after_state: should be followed by three arguments",0);
							}
							IPath thePath = getPath(tokens, 1);
							StateId vp = new StateId(IFileItem.ITEM_TYPE, getUUID(tokens,2), getUUID(tokens,3));
							result.putAfterState(thePath, vp);
						} else if (nextLine.startsWith("#work_item:")){
							String tokens[] = tokenizeLine(nextLine);
							UUID itemId = getUUID(tokens,1);
							String itemType = getString(tokens, 2);
							String namespace = getString(tokens, 3);
							// The type is resolved from its name and namespace; a work item whose
							// type the registry does not know is dropped without a log entry.
							IItemType type = IItemType.IRegistry.INSTANCE.getItemType(itemType, namespace);
							if (type != null){
								result.addWorkItem(new ItemId<IAuditable>(type, itemId));
							}
						} else if(nextLine.startsWith("#component:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							component = new ItemId<IComponent>(IComponent.ITEM_TYPE, getUUID(tokens, 1));
						} else if(nextLine.startsWith("#date:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							// Parsed with CreatePatchUtil.DIFF_DATE_FORMAT; a parse failure is
							// logged below and the default date is kept.
							date = CreatePatchUtil.DIFF_DATE_FORMAT.parse(tokens[1]);
						} else if(nextLine.startsWith("#emptyfile:")) { //$NON-NLS-1$
							String[] tokens = tokenizeLine(nextLine);
							emptyFile.add(getPath(tokens, 1));
						} else if(nextLine.equals(TOKEN_END_METADATA)) {
							isMetadata = false;
						} else if(!nextLine.trim().equals("#") && knownVersion) { //$NON-NLS-1$
							throw new ParseException(NLS.bind("Unknown token: {0}", nextLine), 0);
						}
					} catch(ParseException e) {
						// Logging and continuing means the rest of the metadata is still read;
						// whatever the bad line would have added is left out of the result.
						StatusUtil.log(ApplyPatchUtil.class, e);
					}
				} else {
					isMetadata = false;
				}
			} while(isMetadata);
		}
		
		// Change sets keep file order, and the component stays the null component item if no
		// #component: line appeared.
		result.setDescription(new ChangeDescription(comment, Collections.EMPTY_LIST, component, changeSets, date));
		result.setMoves(moves);
		result.setEmptyFiles(emptyFile);
		result.setDeletedDirectories(folderDeletes);
		result.setNewDirectories(folderCreates);
		
		return result;
	}
	
	/**
	 * 
	 * @param tokens
	 * @param i
	 * @return the token at index i as a path
	 * @throws ParseException
	 */
	private static IPath getPath(String[] tokens, int i) throws ParseException {
		// Reading token i first throws if the line is too short. A path whose first segment is ..,
		// for example ../x, is rejected so metadata paths stay under the patch root.
		String first = getString(tokens, i);
		
		IPath path;
		try {
			path = new Path(tokens[i]);
		} catch(IllegalArgumentException iae) {
			throw new ParseException(NLS.bind("{0} invalid Path \"{1}\"", first, tokens[i]), 0);
		}
		if(path.segmentCount() > 0 && "..".equals(path.segment(0))) { //$NON-NLS-1$
			throw new ParseException(NLS.bind("{0} path outside of the patch root \"{1}\"", tokens[0], tokens[i]), 0);
		}
		return path;
	}
	
}
