package com.ibm.team.internal.filesystem.ui.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.internal.patch.CreatePatchUtil;
import com.ibm.team.filesystem.common.internal.util.CollectionUtil;
import com.ibm.team.filesystem.rcp.core.patches.PatchPath;
import com.ibm.team.filesystem.ui.patches.ClearFileContentsOp;
import com.ibm.team.filesystem.ui.patches.CreateEmptyFileOp;
import com.ibm.team.filesystem.ui.patches.CreateFolderOp;
import com.ibm.team.filesystem.ui.patches.DeleteFolderOp;
import com.ibm.team.filesystem.ui.patches.Hunk;
import com.ibm.team.filesystem.ui.patches.MoveFileOp;
import com.ibm.team.internal.filesystem.ui.streams.InputStreamStorage;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.compare.patch.ApplyPatchOperation;
import org.eclipse.compare.patch.IFilePatch;
import org.eclipse.compare.patch.IHunk;
import org.eclipse.compare.patch.PatchConfiguration;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A parsed patch combines the result of syntactic analysis (the Eclipse compare patch parser, which yields the body file patches and
 * their hunks) with the tool-specific metadata read by PatchParser, linked together by the target path of each file.
 * Clients can retrieve the body of this patch (the List<IFilePatch> component) for reading data; the per-file operations derived from
 * both parts are available through the file patches.
 */
public class ParsedPatch {
	
	/**
	 * Builds the per-file patches from the patch metadata and the body file patches.
	 * @throws CoreException
	 */
	public ParsedPatch(PatchParser.PatchMetadata metadata, List<IFilePatch> body, PatchConfiguration configuration, IProgressMonitor monitor) throws CoreException {
		// All 100 units go to hunk collection; the metadata loops report no progress.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		this.metadata = metadata;
		this.body = body;
		this.configuration = configuration;

		// Groups body file patches by target path, since one path may have several.
		Map<IPath, List<IFilePatch>> map = NewCollection.hashMap();
		for (IFilePatch nextFilePatch : body) {
			CollectionUtil.addToMapOfLists(map, nextFilePatch.getTargetPath(configuration), nextFilePatch);
		}
		
		// An empty file without an associated file patch is created empty.
		// If we do find an associated diff here, the text of this patch modifies a file to blank it, so its contents get cleared.
		for (IPath nextEmpty : metadata.getEmptyFiles()) {
			// Creates the file patch for this path if needed; later loops add to the same
			// instance.
			ParsedFilePatch patch = createPatchFor(nextEmpty);
			List<IFilePatch> associatedFileDiff = map.get(nextEmpty);
			// With no diff the file is created empty; with a diff its contents are cleared. Its
			// hunks are skipped below.
			if (associatedFileDiff == null)
				patch.addOp(new CreateEmptyFileOp());
			else
				patch.addOp(new ClearFileContentsOp());
		}
		
		for (IPath nextFolderDelete : metadata.getDeletedDirectories()) {
			ParsedFilePatch patch = createPatchFor(nextFolderDelete);
			patch.addOp(new DeleteFolderOp());
		}
		
		for (IPath nextFolderCreate : metadata.getNewDirectories()) {
			ParsedFilePatch patch = createPatchFor(nextFolderCreate);
			patch.addOp(new CreateFolderOp());
		}
		
		for (PatchParser.MoveInfo move : metadata.getMoves()) {
			IPath beforePath = new Path(move.getBeforePath());
			// Move operations belong to the file patch of the source path, not the destination.
			ParsedFilePatch patch = createPatchFor(beforePath);
			IPath afterPath = new Path(move.getAfterPath());
			
			// Produce a look-alike versionable path for the target, using a null folder ItemId
			VersionablePath afterFolder = metadata.getVersionablePath(afterPath.removeLastSegments(1));
			// The destination keeps the parent folder's component but uses a null item id.
			// Example: for "a/b/c.txt" the parent is "a/b" and the appended segment is "c.txt".
			VersionablePath afterVersionablePath = afterFolder.append(afterPath.lastSegment(), SiloedItemId.create(ItemId.getNullItem(IFolder.ITEM_TYPE), afterFolder.getSiloedItemId().getComponent()));
			PatchPath path = new PatchPath(afterPath, afterVersionablePath);
			patch.addOp(new MoveFileOp(path));
		}
		
		// If any of our files appear in the before-tag, these should be set now on the target patch
		for (IPath nextFile : metadata.getBeforeStates().keySet()) {
			// This can create a file patch with no operations, holding only a state.
			ParsedFilePatch patch = createPatchFor(nextFile);
			StateId beforeState = metadata.getBeforeStates().get(nextFile);
			patch.setBeforeState(beforeState);
		}
		
		// Likewise for files appearing in the after-tag
		for (IPath nextFile : metadata.getAfterStates().keySet()) {
			ParsedFilePatch patch = createPatchFor(nextFile);
			StateId afterState = metadata.getAfterStates().get(nextFile);
			patch.setAfterState(afterState);
		}
		
		// Collect the hunks of every body file patch
		SubMonitor hunkProgress = progress.newChild(100).setWorkRemaining(map.size());
		for (Map.Entry<IPath, List<IFilePatch>> entry : map.entrySet()) {
			SubMonitor iterationProgress = hunkProgress.newChild(1).setWorkRemaining(100);
			IPath path = entry.getKey();
			// Files marked empty in the metadata get a "clear file" op above instead of hunks
			if (!metadata.getEmptyFiles().contains(path)) {
				ParsedFilePatch patch = createPatchFor(path);
				for (IFilePatch nextPatch : entry.getValue()) {
					List<IHunk> hunks = Hunk.getHunks(nextPatch, configuration, iterationProgress.newChild(10));
					patch.addHunks(hunks);
				}
			}
		}
	}

	private List<IFilePatch> body;
	private PatchParser.PatchMetadata metadata;
	private PatchConfiguration configuration;
	
	// Only exposed through an unmodifiable view
	private Map<IPath, ParsedFilePatch> filePatches = NewCollection.hashMap();
	
	public List<IFilePatch> getBody() {
		return this.body;
	}
	
	public Map<IPath, ParsedFilePatch> getFilePatches() {
		return Collections.unmodifiableMap(this.filePatches);
	}
	
	public PatchParser.PatchMetadata getMetadata() {
		return this.metadata;
	}
	
	public PatchConfiguration getConfiguration() {
		return this.configuration;
	}
	
	public ParsedFilePatch getPatchFor(IPath thePath) {
		return this.filePatches.get(thePath);
	}

	public ParsedFilePatch createPatchFor(IPath thePath) {
		ParsedFilePatch result = this.filePatches.get(thePath);
		if (result == null) {
			result = new ParsedFilePatch(thePath);
			this.filePatches.put(thePath, result);
		}
		return result;
	}
	
	public void setStates(StateId beforeState, StateId afterState) {
	}

	/**
	 * Given a path to use as the root and a target monitor, returns the set of paths touched by the patch data, translated
	 * relative to the root.  You may get paths which do not refer to existing resources.
	 * @param root The root of the path where we should begin treating this patch as relative from
	 * @param monitor Self-explanatory
	 * @return
	 */
	public Set<PatchPath> getAffectedPaths(IPath root, IProgressMonitor monitor) {
		// One unit per untranslated path; duplicates collapse in both sets, so the result may have
		// fewer entries.
		SubMonitor progress = SubMonitor.convert(monitor);
		Set<PatchPath> result = NewCollection.hashSet();
		Set<IPath> untranslated = getUntranslatedPaths();
		progress.setWorkRemaining(untranslated.size());
		for (IPath nextUntranslated : untranslated)
			result.add(getMetadata().translatePath(root, nextUntranslated, progress.newChild(1)));
		
		return result;
	}
	
	/**
	 * Covers body targets, move sources and directory changes. Empty files without a diff and
	 * paths named only in state tags are not included, so isEmpty() ignores them.
	 */
	private Set<IPath> getUntranslatedPaths() {
		Set<IPath> untranslated = NewCollection.hashSet();

		for (IFilePatch nextFile : getBody())
			untranslated.add(nextFile.getTargetPath(getConfiguration()));

		for (PatchParser.MoveInfo nextMove : getMetadata().getMoves())
			untranslated.add(new Path(nextMove.getBeforePath()));

		untranslated.addAll(getMetadata().getNewDirectories());
		untranslated.addAll(getMetadata().getDeletedDirectories());

		return untranslated;
	}
	
	/**
	 * Returns the existing resources for the affected paths; paths whose resource cannot be resolved are skipped.
	 * 
	 * @param root
	 * @param monitor
	 * @return
	 */
	public Set<IResource> getAffectedResources(IPath root, IProgressMonitor monitor) {
		Set<PatchPath> paths = getAffectedPaths(root, monitor);
		Set<IResource> resources = NewCollection.hashSet();
		
		SubMonitor progress = SubMonitor.convert(monitor, paths.size());

		for (PatchPath next : paths) {
			IResource nextResource;
			try {
				// A failed lookup is logged and the path is skipped instead of aborting the whole
				// set.
				nextResource = next.getResource(progress.newChild(1));
			} catch (TeamRepositoryException e) {
				StatusUtil.log(ParsedPatch.class, e);
				nextResource = null;
			}
			
			if (nextResource != null)
				resources.add(nextResource);
		}
		
		return resources;
	}
	
	public static ParsedPatch parse(IInputStreamProvider patchData, IProgressMonitor monitor) throws FileSystemClientException {
		
		try {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			IStorage storage = new InputStreamStorage(patchData);
			// First pass over the patch data; the metadata pass below reads it again, so the
			// provider must supply a new stream on each call.
			IFilePatch[] filePatches = ApplyPatchOperation.parsePatch(storage);

			// The patch configuration is kept with the parsed patch
			PatchConfiguration patchConfiguration = new PatchConfiguration();
			patchConfiguration.setFuzz(-1);

			// The custom metadata is read in a second pass over the patch data
			try {
				// 5 units for opening the stream, 95 for building the parsed patch.
				InputStream patchStream = patchData.getInputStream(progress.newChild(5));
				try {
					PatchParser.PatchMetadata metadata = PatchParser.parseMetadata(patchStream);
					return new ParsedPatch(metadata, Arrays.asList(filePatches), patchConfiguration, progress.newChild(95));
				} finally {
					// Closed even when metadata parsing or construction throws.
					patchStream.close();
				}
			} catch (IOException e) {
				throw new OperationFailedException(StatusUtil.newStatus(CreatePatchUtil.class, e));
			}
		} catch (CoreException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(ParsedPatch.class, e));
		}
	}

	public boolean isEmpty() {
		return this.getUntranslatedPaths().isEmpty();
	}
}
