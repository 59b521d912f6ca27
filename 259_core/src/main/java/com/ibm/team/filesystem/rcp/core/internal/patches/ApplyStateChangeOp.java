/*
 * Represents one patch step that turns an item from a before state into an after state, holding
 * both state ids, both content streams and both charsets. Streams are reference counted: the main
 * constructor, and so copy(), takes a reference to each non-null stream, and dispose() releases
 * them. save writes the ids, charsets, stream-store handles and known path into preferences. The
 * SerializationContext constructor reads the same keys back, reloads both streams from the store
 * and restores the path. The getters return the fields unchanged, and the overloads that take a
 * monitor ignore it.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.preferences.PreferencesUtil;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.preferences.StreamStore;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.core.utils.StreamReference;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

public class ApplyStateChangeOp extends AbstractStateChangeOp {
    /**
     * These keys are shared by save and the deserializing constructor, so renaming one stops
     * previously saved state from being read back.
     */
    private static final String ATTR_AFTER_CHARSET = "afterCharset"; //$NON-NLS-1$
    private static final String ATTR_BEFORE_CHARSET = "beforeCharset"; //$NON-NLS-1$
    private static final String ATTR_AFTER = "after"; //$NON-NLS-1$
    private static final String ATTR_BEFORE = "before"; //$NON-NLS-1$
    private static final String ATTR_BEFORE_STATE_FILE = "beforeFile"; //$NON-NLS-1$
    private static final String ATTR_AFTER_STATE_FILE = "afterFile"; //$NON-NLS-1$
    private static final String ATTR_PATH = "path"; //$NON-NLS-1$
    private StateId beforeState;
    private StateId afterState;
    /**
     * Each non-null stream field holds a reference owned by this op, which is given up only in
     * dispose.
     */
    private StreamReference beforeStream;
    private StreamReference afterStream;
    private String beforeCharset;
    private String afterCharset;

    /**
     * @param beforeStream
     *            will be inc-reffed. May be null for create operations
     * @param afterStream
     *            will be inc-reffed. May be null for delete operations
     */
    public ApplyStateChangeOp(StateId beforeState, StateId afterState, StreamReference beforeStream, String beforeCharset, StreamReference afterStream,
            String afterCharset, VersionablePath knownPathSegments) {
        super(knownPathSegments);
        this.beforeState = beforeState;
        this.afterState = afterState;
        this.beforeStream = (beforeStream != null ? beforeStream.incRef() : null);
        this.afterStream = (afterStream != null ? afterStream.incRef() : null);
        this.beforeCharset = beforeCharset;
        this.afterCharset = afterCharset;
    }

    /**
     * Starts from the null path because the real path can only be built once afterState has been
     * read, at the end of this constructor.
     */
    public ApplyStateChangeOp(SerializationContext ctxt, IProgressMonitor monitor) throws CoreException {
        super(VersionablePath.getNullPath());
        // The 100 units are split evenly between the two stream loads below.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Preferences savedState = ctxt.getPrefs();
        StreamStore fileStore = ctxt.getFileStore();

        beforeState = InternalPreferencesUtil.getStateId(savedState, ATTR_BEFORE);
        afterState = InternalPreferencesUtil.getStateId(savedState, ATTR_AFTER);
        this.beforeCharset = PreferencesUtil.getString(savedState, ATTR_BEFORE_CHARSET);
        this.afterCharset = PreferencesUtil.getString(savedState, ATTR_AFTER_CHARSET);
        // These are the handles that save got back from the stream store, so they find the same
        // stored contents.
        String beforeStateFile = PreferencesUtil.getString(savedState, ATTR_BEFORE_STATE_FILE);
        String afterStateFile = PreferencesUtil.getString(savedState, ATTR_AFTER_STATE_FILE);
        // The loaded streams are wrapped as references and released through dispose, just like
        // streams passed to the main constructor.
        beforeStream = StreamReference.create(fileStore.loadStream(beforeStateFile, progress.newChild(50)));
        afterStream = StreamReference.create(fileStore.loadStream(afterStateFile, progress.newChild(50)));

        // Ensure the versionable path is set because we are rehydrating this op.
        VersionablePath knownSegments = InternalPreferencesUtil.getVersionablePath(savedState, ATTR_PATH, VersionablePath.getUnresolvedPath(afterState
                .getItemId()));
        setKnownPathSegments(knownSegments);
    }

    /**
     * {@inheritDoc}
     */
    public void save(SerializationContext context, IProgressMonitor monitor) throws CoreException {
        // Half of the progress goes to storing each stream.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Preferences whereToSave = context.getPrefs();
        InternalPreferencesUtil.putStateId(whereToSave, ATTR_BEFORE, beforeState);
        InternalPreferencesUtil.putStateId(whereToSave, ATTR_AFTER, afterState);
        whereToSave.put(ATTR_BEFORE_CHARSET, beforeCharset);
        whereToSave.put(ATTR_AFTER_CHARSET, afterCharset);
        // The store returns a handle for each saved stream, and only the handle goes into
        // preferences.
        String beforeHandle = context.getFileStore().saveStream(beforeStream, progress.newChild(50));
        String afterHandle = context.getFileStore().saveStream(afterStream, progress.newChild(50));
        whereToSave.put(ATTR_BEFORE_STATE_FILE, beforeHandle);
        whereToSave.put(ATTR_AFTER_STATE_FILE, afterHandle);
        // The path is saved under its own key so that rehydration does not have to fall back to an
        // unresolved path.
        InternalPreferencesUtil.putVersionablePath(whereToSave, ATTR_PATH, getKnownPathSegments());
    }

    public StateId getBeforeState() {
        return beforeState;
    }

    public StateId getAfterState() {
        return afterState;
    }

    /**
     * Returns the held reference itself, not a new one; the monitor is unused.
     */
    public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) {
        return beforeStream;
    }

    public IInputStreamProvider getAfterStream(IProgressMonitor monitor) {
        return afterStream;
    }

    public String getBeforeCharset() {
        return beforeCharset;
    }
    
    public String getAfterCharset() {
        return afterCharset;
    }
    
    /**
     * Same value as the overload without a monitor; the monitor and the declared exception play no
     * part.
     */
    public String getAfterCharset(IProgressMonitor monitor) throws TeamRepositoryException {
        return afterCharset;
    }
    
    public String getBeforeCharset(IProgressMonitor monitor) throws TeamRepositoryException {
        return beforeCharset;
    }

    /**
     * Goes through the main constructor, so the copy takes its own reference to each stream and
     * has to be disposed separately from this op.
     */
    public PatchOp copy() {
        return new ApplyStateChangeOp(beforeState, afterState, beforeStream, beforeCharset, afterStream, afterCharset, getKnownPathSegments());
    }

    /**
     * Null streams are skipped, and an IOException while releasing is logged rather than passed
     * on.
     */
    public void dispose() {
        try {
            if (beforeStream != null)
                beforeStream.dispose();
            if (afterStream != null)
                afterStream.dispose();
        } catch (IOException e) {
            StatusUtil.log(this, e);
        }
    }

    /**
     * Combines the six fields that equals compares, each null counting as 0, and leaves the path
     * out. With every field null the result is 31 multiplied by itself six times: 887503681.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((afterCharset == null) ? 0 : afterCharset.hashCode());
        result = prime * result + ((afterState == null) ? 0 : afterState.hashCode());
        result = prime * result + ((afterStream == null) ? 0 : afterStream.hashCode());
        result = prime * result + ((beforeCharset == null) ? 0 : beforeCharset.hashCode());
        result = prime * result + ((beforeState == null) ? 0 : beforeState.hashCode());
        result = prime * result + ((beforeStream == null) ? 0 : beforeStream.hashCode());
        return result;
    }

    /**
     * Requires the exact same class and equal charsets, states and stream references, compared
     * null-safely. Known path segments are not compared.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ApplyStateChangeOp other = (ApplyStateChangeOp) obj;
        if (afterCharset == null) {
            if (other.afterCharset != null)
                return false;
        } else if (!afterCharset.equals(other.afterCharset))
            return false;
        if (afterState == null) {
            if (other.afterState != null)
                return false;
        } else if (!afterState.equals(other.afterState))
            return false;
        if (afterStream == null) {
            if (other.afterStream != null)
                return false;
        } else if (!afterStream.equals(other.afterStream))
            return false;
        if (beforeCharset == null) {
            if (other.beforeCharset != null)
                return false;
        } else if (!beforeCharset.equals(other.beforeCharset))
            return false;
        if (beforeState == null) {
            if (other.beforeState != null)
                return false;
        } else if (!beforeState.equals(other.beforeState))
            return false;
        if (beforeStream == null) {
            if (other.beforeStream != null)
                return false;
        } else if (!beforeStream.equals(other.beforeStream))
            return false;
        return true;
    }

    /**
     * Always 0; the monitor is not used.
     */
    public int getStartLine(IProgressMonitor monitor) {
        return 0;
    }
}
