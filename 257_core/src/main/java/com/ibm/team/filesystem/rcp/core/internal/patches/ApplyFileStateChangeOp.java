/*
 * Carries a file's content before and after a change, together with their charsets, on top of the
 * state change kept by the superclass. Content is held in reference-counted StreamReference
 * objects: the public constructor takes its own reference to each stream passed in, copy goes
 * through that constructor so the copy owns separate references, and dispose releases this op's
 * references. When saved, charsets go into preferences and stream contents into the context's file
 * store, with the store handles recorded in preferences; the restoring constructor reverses this.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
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

public class ApplyFileStateChangeOp extends AbstractFileStateChangeOp {

    private static final String ATTR_AFTER_CHARSET = "afterCharset"; //$NON-NLS-1$

    private static final String ATTR_BEFORE_CHARSET = "beforeCharset"; //$NON-NLS-1$

    private static final String ATTR_BEFORE_STATE_FILE = "beforeFile"; //$NON-NLS-1$

    private static final String ATTR_AFTER_STATE_FILE = "afterFile"; //$NON-NLS-1$

    private StreamReference beforeStream;

    private StreamReference afterStream;

    private final String beforeCharset;

    private final String afterCharset;

    public ApplyFileStateChangeOp(StateId beforeState, StateId afterState, StreamReference beforeStream, String beforeCharset, StreamReference afterStream,
            String afterCharset, VersionablePath knownPathSegments) {
        super(beforeState, afterState, knownPathSegments);

        // Takes an extra reference via incRef, which dispose later releases; a null stream is kept
        // as null.
        this.beforeStream = (beforeStream != null) ? beforeStream.incRef() : null;
        this.afterStream = (afterStream != null) ? afterStream.incRef() : null;
        this.beforeCharset = beforeCharset;
        this.afterCharset = afterCharset;
    }

    /**
     * Restores states and path through super first, then the charsets and the two stream handles;
     * each stream is loaded from the file store and wrapped with StreamReference.create, taking
     * half the progress.
     */
    public ApplyFileStateChangeOp(SerializationContext ctxt, IProgressMonitor monitor) throws CoreException {
        super(ctxt);
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Preferences savedState = ctxt.getPrefs();
        StreamStore fileStore = ctxt.getFileStore();

        beforeCharset = PreferencesUtil.getString(savedState, ATTR_BEFORE_CHARSET);
        afterCharset = PreferencesUtil.getString(savedState, ATTR_AFTER_CHARSET);
        String beforeStateFile = PreferencesUtil.getString(savedState, ATTR_BEFORE_STATE_FILE);
        String afterStateFile = PreferencesUtil.getString(savedState, ATTR_AFTER_STATE_FILE);

        beforeStream = StreamReference.create(fileStore.loadStream(beforeStateFile, progress.newChild(50)));
        afterStream = StreamReference.create(fileStore.loadStream(afterStateFile, progress.newChild(50)));
    }

    @Override
    public void save(SerializationContext context, IProgressMonitor monitor) throws CoreException {
        // 110 units: 10 for the superclass keys and 50 for each stream written to the file store.
        SubMonitor progress = SubMonitor.convert(monitor, 110);
        super.save(context, progress.newChild(10));
        Preferences whereToSave = context.getPrefs();

        // Preferences.put rejects null values, so both charsets must be set when saving.
        whereToSave.put(ATTR_BEFORE_CHARSET, beforeCharset);
        whereToSave.put(ATTR_AFTER_CHARSET, afterCharset);
        String beforeHandle = context.getFileStore().saveStream(beforeStream, progress.newChild(50));
        String afterHandle = context.getFileStore().saveStream(afterStream, progress.newChild(50));
        // Only the store handles go into preferences; the restoring constructor reads them under
        // the same keys to load the content back.
        whereToSave.put(ATTR_BEFORE_STATE_FILE, beforeHandle);
        whereToSave.put(ATTR_AFTER_STATE_FILE, afterHandle);
    }

    /**
     * Returns the held reference itself, without incRef; the monitor is unused, and the result is
     * null if no stream was given.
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
     * The monitor-taking variants answer from the same fields as the plain getters and never
     * throw.
     */
    public String getAfterCharset(IProgressMonitor monitor) throws TeamRepositoryException {
        return afterCharset;
    }

    public String getBeforeCharset(IProgressMonitor monitor) throws TeamRepositoryException {
        return beforeCharset;
    }

    /**
     * Always 0, since this op stores no start offset of its own.
     */
    public int getStartLine(IProgressMonitor monitor) {
        return 0;
    }

    @Override
    public PatchOp copy() {
        // Passing the streams through the public constructor increments their counts, so the
        // original and the copy can each be disposed once.
        return new ApplyFileStateChangeOp(getBeforeState(), getAfterState(), beforeStream, beforeCharset, afterStream, afterCharset, getKnownPathSegments());
    }

    /**
     * Releases this op's references; an IOException is logged rather than thrown.
     */
    @Override
    public void dispose() {
        try {
            if (beforeStream != null) {
                beforeStream.dispose();
            }
            if (afterStream != null) {
                afterStream.dispose();
            }
        } catch (IOException e) {
            StatusUtil.log(this, e);
        }
    }

    /**
     * Extends the superclass hash of the two states with the charsets and streams, in step with
     * equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((afterCharset == null) ? 0 : afterCharset.hashCode());
        result = prime * result + ((afterStream == null) ? 0 : afterStream.hashCode());
        result = prime * result + ((beforeCharset == null) ? 0 : beforeCharset.hashCode());
        result = prime * result + ((beforeStream == null) ? 0 : beforeStream.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // super.equals already rejects null, a different class and differing states.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        ApplyFileStateChangeOp other = (ApplyFileStateChangeOp) obj;
        if (afterCharset == null) {
            if (other.afterCharset != null)
                return false;
        } else if (!afterCharset.equals(other.afterCharset))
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
        if (beforeStream == null) {
            if (other.beforeStream != null)
                return false;
        } else if (!beforeStream.equals(other.beforeStream))
            return false;
        return true;
    }

}
