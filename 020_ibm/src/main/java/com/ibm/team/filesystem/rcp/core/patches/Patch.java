package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedFilePatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.PatchResult;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * List of {@link PatchFile} instances to be applied to a version of a set of directories. 
 */
public class Patch {
	/** 
	 * Standard attribute key for {@link #load(PatchModel, SerializationContext, IProgressMonitor)} and
	 * {@link #save(PatchModel, SerializationContext, IProgressMonitor)} 
	 */	
	private static final String DESCRIPTION = "description";
	/** 
	 * Standard attribute key for {@link #load(PatchModel, SerializationContext, IProgressMonitor)} and
	 * {@link #save(PatchModel, SerializationContext, IProgressMonitor)}
	 */
	private static final String ATTR_UUID = "uuid";
	/**
	 * Owner model, handed to copies and to every op handle built from this patch.
	 */
	private final PatchModel model;
	/**
	 * A set, so adding the same work item twice keeps one entry; getWorkItems returns this live
	 * set, not a copy.
	 */
	private Set<ItemId<IAuditable>> workItems = NewCollection.hashSet();
	private String description;
	/**
	 * Keyed by versionable path, so a patch holds at most one PatchFile per path.
	 */
	private Map<VersionablePath, PatchFile> files = NewCollection.hashMap();
	private UUID id;

	/**
	 * Create change with gen. UUID
	 * @param model The underlying patch model
	 * @param description Description for the patch
	 */
	public Patch(PatchModel model, String description) {
		this(model, description, UUID.generate());
	}

	/**
	 * Create change with specific UUID
	 * @param model The underlying patch model
	 * @param description Description for the patch
	 * @param id UUID for the patch
	 */
	public Patch(PatchModel model, String description, UUID id) {
		this.model = model;
		this.description = description;
		this.id = id;
	}

	/**
	 * @return a list of all contained {@link PatchOpHandle}s
	 */
	public Collection<PatchOpHandle> getOpHandles() {
		ArrayList<PatchOpHandle> result = new ArrayList<PatchOpHandle>();
		for (PatchFile nextFile : files.values()) {
			result.addAll(nextFile.getOpHandles());
		}
		
		return result;
	}
	
	/**
	 * @return change description for this patch to be committed eventually to a repository
	 */
	public ChangeDescription getChangeDescription() {
		// Builds a fresh description on each call, with the null component, an empty set and the
		// current time, so two calls differ in their date.
		return new ChangeDescription(description, workItems, ItemId.getNullItem(IComponent.ITEM_TYPE), Collections.emptySet(), new Date());
	}
	
	/**
	 * Get UUID of the change
	 * @return UUID of the patch
	 */
	public UUID getId() {
		return id;
	}

	/**
	 * Retrieve patch description
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Add a file patch to a set of changes
	 * 
	 * @param file the file to add
	 */
	public void addFile(PatchFile file) {
		// A file already stored under the same path is replaced and is not disposed here.
		files.put(file.getVersionablePath(), file);
	}

	/**
	 * @return all contained file patches
	 */
	public Collection<PatchFile> getPatchedFiles() {
		// Live view of the map values: later adds and removes show through it.
		return files.values();
	}

	/**
	 * @param path
	 * @return the file for the given path, or <code>null</code> if not found
	 */
	public PatchFile getFile(PatchPath path) {
		return getFile(path.getVersionablePath());
	}

	/**
	 * @param path
	 * @return the file for the given path, or <code>null</code> if not found
	 */
	public PatchFile getFile(VersionablePath path) {
		return files.get(path);
	}
	
	/**
	 * Remove accompanying patch file.
	 * @param filePath
	 */
	public void remove(VersionablePath filePath) {
		// A path with no file is a no-op; a removed file has its ops disposed.
		PatchFile removed = files.remove(filePath);
		if (removed != null) {
			removed.dispose();
		}
	}
	
	/**
	 * Remove accompanying ops
	 * @param filePath
	 * @param op
	 */
	public void remove(VersionablePath filePath, PatchOp op) {
		PatchFile file = getFile(filePath);
		if (file != null) {
			file.removeOp(op);
			// Dropping the file once its last op is gone keeps isEmpty meaning "no ops left
			// anywhere".
			if (file.getOps().isEmpty()) {
				remove(filePath);
			}
		}
	}
	
	/**
	 * Create a patch from a given stored {@link SerializationContext} instance.
	 * @param model The parent patch model
	 * @param context Content for the patch
	 * @param monitor Progress monitor to report progress and allow aborting
	 * @return The parsed patch
	 * @throws FileSystemException In case of errors
	 * @see #save(PatchModel, SerializationContext, IProgressMonitor)
	 */
	public static Patch load(PatchModel model, SerializationContext context, IProgressMonitor monitor) throws FileSystemException {
		// 100 ticks: 90 for reading the stored result, 10 for handing it to the model.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Preferences prefs = context.getPrefs();
		String description = PreferencesUtil.getString(prefs, DESCRIPTION, "");
		
		// Fall back to a generated UUID if the stored one is missing or invalid
		String id = PreferencesUtil.getString(prefs, ATTR_UUID, "");
		UUID uuid;
		try {
			// A regenerated id gives the loaded patch a new identity, so handles keyed by the
			// stored id will not find it.
			uuid = UUID.valueOf(id);
		} catch (IllegalArgumentException ex) {
			uuid = UUID.generate();
		}
		
		try {
			PatchResult patch = new PatchResult(context, progress.newChild(90));
			Patch result = new Patch(model, description, uuid);
			// The patch must exist before its results are registered, since the model attaches
			// them to it.
			model.addResults(result, patch, progress.newChild(10));

			return result;
		} catch (CoreException e) {
			// Callers only see FileSystemException; the message and cause are kept.
			throw FileSystemStatusException.fromCoreException(e.getMessage(), e);
		}
	}

	/**
	 * Store patch in a {@link SerializationContext}, together with the current result of the patch model.
	 * 
	 * @see #load(PatchModel, SerializationContext, IProgressMonitor)
	 * @param patchModel The parent patch model
	 * @param context The context to save the patch into
	 * @param monitor Progress monitor to report progress and allow aborting
	 * @throws CoreException In case of errors
	 */
	public void save(PatchModel patchModel, SerializationContext context, IProgressMonitor monitor) throws CoreException {
		SubMonitor progress = SubMonitor.convert(monitor);
		Preferences prefs = context.getPrefs();
		try {
			// Clear child nodes first so nodes from an earlier save with more files do not
			// survive.
			PreferencesUtil.clearDescendants(prefs);
		} catch (BackingStoreException e1) {
			throw new CoreException(StatusUtil.newStatus(this, e1));
		}
		// Initialize patch properties
		prefs.put(DESCRIPTION, description);
		
		// Written as the string form that load parses back with UUID.valueOf.
		prefs.put(ATTR_UUID, id.getUuidValue());
		
		// Save last result
		PatchResult result = patchModel.getCurrentResult(this);
		try {
			// All ticks go to the result, since description and id are cheap to write.
			result.save(context, progress.newChild(100));
		} finally {
			// The result is disposed even when saving it fails.
			result.dispose();
		}
	}

	/**
	 * Dispose resources associated with patch, i.e. all contained file patches.
	 */
	public void dispose() {
		// Only disposes the ops; the file map keeps its entries.
		for (PatchFile next : files.values()) {
			next.dispose();
		}
	}

	/**
	 * Add a list of associated work items
	 * @param workItems
	 */
	public void addWorkItems(Collection<ItemId<IAuditable>> workItems) {
		this.workItems.addAll(workItems);
	}
	
	/**
	 * @return Return a list of all associated work items
	 */
	public Set<ItemId<IAuditable>> getWorkItems() {
		return workItems;
	}

	/**
	 * @return Return a {@link ParsedPatch} representation
	 */
	public ParsedPatch asParsedPatch() {
		ParsedPatch pp = ParsedPatch.create();
		for (PatchFile patchedFile : files.values()) {
			ParsedFilePatch pfp = pp.createPatchFor(patchedFile.getVersionablePath());
			if (pfp == null) {
				continue;
			}

			// Add copies of the ops so the parsed patch doesn't share them with this patch
			Set<PatchOp> ops = patchedFile.getOps();
			for (PatchOp patchOp : ops) {
				pfp.addOp(patchOp.copy());
			}
		}
		pp.setDescription(getChangeDescription());
		return pp;
	}

	Patch copy() {
		// Same id as the original, so a lookup by id in the model cannot tell the two apart.
		Patch newChange = new Patch(model, description, id);
		newChange.addWorkItems(workItems);

		for (PatchFile patchedFile : files.values()) {
			// PatchFile.copy shares op instances, so disposing an op in one patch disposes it in
			// the other too.
			newChange.addFile(patchedFile.copy(newChange));
		}

		return newChange;
	}
	
	/**
	 * @return <code>true</code> if patch doesn't contain any files, <code>false</code> otherwise 
	 */
	public boolean isEmpty() {
		return files.isEmpty();
	}

	/**
	 * Get underlying model
	 * @return the underlying patch model
	 */
	public PatchModel getModel() {
		return model;
	}

	/**
	 * Return all files that have a given versionable parent path
	 * @param path the path of the parent of all returned files
	 * @return All files that have a given versionable parent path
	 */
	public Collection<PatchFile> getFilesForDirectory(VersionablePath path) {
		Collection<PatchFile> result = NewCollection.arrayList();
		for (PatchFile patchFile : getPatchedFiles()) {
			// Matches direct children only: a/b/c.txt is returned for a/b, but not for a.
			if (patchFile.getVersionablePath().removeLastSegment().equals(path)) {
				result.add(patchFile);
			}
		}
		
		return result;
	}

	/**
	 * Move operation from one file to another
	 * @param op the op to move
	 * @param fromFilePath path of the original file
	 * @param toFile target file
	 */
	void moveOp(PatchOp op, VersionablePath fromFilePath, PatchFile toFile) {
		PatchFile fromFile = getFile(fromFilePath);
		if (fromFile != null) {
			fromFile.moveOp(op, toFile);
			// Remove file if its last op was moved to the other file
			if (fromFile.isEmpty()) {
				remove(fromFilePath);
			}
		} else {
			// With no source file the op is just attached to the target, and no file is removed.
			toFile.acceptOp(op);
		}
	}

}
