/*
 * Creates a new empty file at a known versionable path and records the before and after state ids.
 * The op can be built from values or read back from preferences under the keys before, after and
 * path. save writes those same three keys, so a saved op reloads with its values. autoResolve
 * first checks that nothing exists at the target, then creates the file with empty contents.
 * Equality and hashing use only the path, so two ops for one path with different states compare
 * equal.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.internal.IFileOptions;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.Preferences;

public class CreateEmptyFileOp extends PatchOp {
    /**
     * These keys are shared by save and the deserializing constructor, so renaming one makes
     * previously saved state unreadable.
     */
    private static final String ATTR_BEFORE = "before";  //$NON-NLS-1$
    private static final String ATTR_AFTER = "after";  //$NON-NLS-1$
    private static final String ATTR_PATH ="path"; //$NON-NLS-1$
    
    // Known path to the file.
    private final VersionablePath knownPathSegments;
    
    /**
     * The state ids are persisted and copied. afterState's item id also supplies the fallback path
     * when none was saved.
     */
    private final StateId beforeState;
    private final StateId afterState;
    
    public CreateEmptyFileOp(StateId beforeState, StateId afterState, VersionablePath path) {
        this.beforeState = beforeState;
        this.afterState = afterState;
        this.knownPathSegments = path; 
    }
    
    public CreateEmptyFileOp(SerializationContext ctxt, IProgressMonitor monitor) throws FileSystemException {
        final Preferences savedState = ctxt.getPrefs(); 
        try {
			beforeState = InternalPreferencesUtil.getStateId(savedState, ATTR_BEFORE);
			afterState = InternalPreferencesUtil.getStateId(savedState, ATTR_AFTER);
        } catch (CoreException e) {
			// A CoreException from reading the state ids is converted into the file system
			// exception that this constructor declares.
			throw FileSystemStatusException.fromCoreException(null, e);
        }
        // When no path was saved, an unresolved path built from afterState's item id is used. This
        // relies on afterState having been read first.
        knownPathSegments = InternalPreferencesUtil.getVersionablePath(savedState, ATTR_PATH, VersionablePath.getUnresolvedPath(afterState.getItemId()));
    }

    @Override
	public void save(SerializationContext context, IProgressMonitor monitor) throws CoreException {
		final Preferences whereToSave = context.getPrefs();
		// These writes mirror the reads in the deserializing constructor, key for key.
		InternalPreferencesUtil.putStateId(whereToSave, ATTR_BEFORE, getBeforeState());
		InternalPreferencesUtil.putStateId(whereToSave, ATTR_AFTER, getAfterState());
		InternalPreferencesUtil.putVersionablePath(whereToSave, ATTR_PATH, knownPathSegments);
    }

    @Override
    public void autoResolve(MovableResource resource, IProgressMonitor monitor) throws FileSystemException, PatchConflictException {
        // Verify, shareable and options take 1 unit each, and creation takes 50 of the 100.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        // Check to see if we should try to resolve this file
        doVerify(resource, progress.newChild(1));
        
        // Create an empty file
        IFileOptions options = CoreShareablesUtil.getFileOptions(false, resource.getShareable(progress.newChild(1)), null, progress.newChild(1));
        // The known path segments are passed along with the empty stream and the options, so the
        // new file is created at the recorded versionable path.
        resource.createFile(EmptyInputStreamProvider.getDefault(), options, knownPathSegments, progress.newChild(50));
    }

    @Override
    protected void doVerify(MovableResource resource, IProgressMonitor monitor) throws PatchConflictException, FileSystemException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        // Verify that there is no file already at the given path
        if (resource.exists(progress.newChild(1))) {
            // Any existing resource, whether file, folder or link, blocks creation and is reported
            // with its full path.
            throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.CreateEmptyFileOp_0, resource.getFullPath(progress.newChild(1)))));
        }
    }
    
    @Override
    public boolean isCreate() {
        // Always true, so callers classify this op as creating a resource.
        return true;
    }

    @Override
    public void dispose() {
    }

    @Override
    public PatchOp copy() {
        // The copy reuses the same state id and path objects.
        return new CreateEmptyFileOp(beforeState, afterState, knownPathSegments);
    }
    
    @Override
    public int hashCode() {
        // The hash comes from the path alone to match equals, so a null path gives 31 * 1 + 0 =
        // 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((knownPathSegments == null) ? 0 : knownPathSegments.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // An exact class match is required, so a subclass instance never equals a
        // CreateEmptyFileOp.
        if (getClass() != obj.getClass()) return false;
        final CreateEmptyFileOp other = (CreateEmptyFileOp) obj;
        if (knownPathSegments == null) {
            if (other.knownPathSegments != null) return false;
        } else if (!knownPathSegments.equals(other.knownPathSegments)) return false;
        return true;
    }


}
