/*
 * Patch operation that applies a single diff hunk to a file. At construction the hunk's patched
 * contents are counted in lines, its creation and deletion flags are computed, and the hunk is
 * written out as UTF-8 text into a reference-counted StreamReference. Afterwards every use
 * (resolving, verifying, building before or after streams, the start line) parses a fresh Hunk
 * from that stored text. Resolution is delegated to MovableResource: computeResolve produces a
 * FilePatchResult that autoResolve then applies. Saved state records the flags, count, path and a
 * file-store handle for the hunk text, while restoring also accepts hunk text stored inline in
 * preferences.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.internal.streams.HunkInputStream;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.core.utils.StreamReference;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

public class ApplyHunkOp extends PatchOp {

    private final static String ITEM_ID = "itemId"; //$NON-NLS-1$

    private static final String ATTR_HUNK = "hunk"; //$NON-NLS-1$

    private static final String ATTR_HUNKDATA = "hunkdata"; //$NON-NLS-1$

    private static final String ATTR_LINE_COUNT = "linecount"; //$NON-NLS-1$

    private static final String ATTR_IS_DELETION = "deletion"; //$NON-NLS-1$

    private static final String ATTR_IS_CREATION = "creation"; //$NON-NLS-1$

    private static final String VERSIONABLE_PATH_ID = "versionablePath"; //$NON-NLS-1$

    private int patchedLineCount;

    private boolean isCreation;

    private boolean isDeletion;

    private StreamReference hunkData;

    private VersionablePath versionablePath;

    /**
     * Keeps the given path and derives every other field from the hunk via initialize.
     */
    public ApplyHunkOp(Hunk toApply, VersionablePath optionalItemId, IProgressMonitor monitor) throws CoreException {
        this.versionablePath = optionalItemId;
        initialize(toApply, monitor);
    }

    /**
     * Fills patchedLineCount, the creation and deletion flags and hunkData from the hunk; any
     * failure, including I/O, is wrapped in a CoreException.
     */
    private void initialize(Hunk toApply, IProgressMonitor monitor) throws CoreException {
        InputStream input = toApply.getPatchedContents();
        try {
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            try {
                // The count is the number of lines parseAsText yields when decoding the patched
                // contents in the hunk's own charset; the finally closes the input whether or not
                // parsing succeeds.
                patchedLineCount = Hunk.parseAsText(Hunk.getCharset(toApply), input, progress.newChild(50)).size();
            } finally {
                input.close();
            }
            isCreation = Hunk.isCreation(toApply, progress.newChild(30));
            isDeletion = Hunk.isDeletion(toApply, progress.newChild(30));

            TemporaryOutputStream outputStream = TemporaryOutputStream.getEstimatedSizeTemporaryOutputStream(-1L);
            OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");//$NON-NLS-1$
            Hunk.store(toApply, writer, progress.newChild(40));
            // The writer is closed before the byte stream so that characters still buffered by the
            // encoder reach outputStream before it is wrapped into hunkData.
            writer.close();
            outputStream.close();
            hunkData = StreamReference.create(outputStream);
        } catch (Exception e) {
            throw new CoreException(StatusUtil.newStatus(this, e));
        }
    }

    /**
     * Used by copy: stores hunkData as given, so the caller must pass a reference it has already
     * incremented.
     */
    private ApplyHunkOp(int patchedLineCount, boolean isCreation, boolean isDeletion, StreamReference hunkData, VersionablePath optionalItemId) {
        this.patchedLineCount = patchedLineCount;
        this.isCreation = isCreation;
        this.isDeletion = isDeletion;
        this.hunkData = hunkData;
        this.versionablePath = optionalItemId;
    }

    /**
     * Two stored forms are accepted. Without inline hunk text, the flags, line count and
     * file-store handle written by save are read back, and the content is loaded from the store.
     * With inline text under the hunk key, the text is parsed and initialize recomputes every
     * field from it. The path is then read; if its item id is null, the op falls back to an item
     * id saved under itemId, defaulting to a null file item, and wraps it as an unresolved path.
     */
    public ApplyHunkOp(SerializationContext savedState, IProgressMonitor monitor) throws CoreException {
        Preferences prefs = savedState.getPrefs();
        String hunkData = prefs.get(ATTR_HUNK, ""); //$NON-NLS-1$
        if (hunkData.equals("")) { //$NON-NLS-1$
            isCreation = prefs.getBoolean(ATTR_IS_CREATION, false);
            isDeletion = prefs.getBoolean(ATTR_IS_DELETION, false);
            patchedLineCount = prefs.getInt(ATTR_LINE_COUNT, 0);
            this.hunkData = StreamReference.create(savedState.getFileStore().loadStream(prefs.get(ATTR_HUNKDATA, ""), monitor)); //$NON-NLS-1$
        } else {
            StringReader reader = new StringReader(hunkData);
            Hunk theHunk = parseHunk(reader, monitor);
            initialize(theHunk, monitor);
        }
        versionablePath = InternalPreferencesUtil.getVersionablePath(prefs, VERSIONABLE_PATH_ID, VersionablePath.getNullPath());
        if (versionablePath.getItemId().isNull()) {
            ItemId itemId = InternalPreferencesUtil.getItemId(prefs, ITEM_ID, ItemId.getNullItem(IFileItem.ITEM_TYPE));
            versionablePath = VersionablePath.getUnresolvedPath(itemId);
        }
    }

    /**
     * Only an IOException from Hunk.load is converted, into a FileSystemClientException tagged
     * with this class.
     */
    private static Hunk parseHunk(Reader reader, IProgressMonitor monitor) throws FileSystemClientException {
        BufferedReader bufferedReader = new BufferedReader(reader);
        try {
            Hunk theHunk = Hunk.load(bufferedReader, monitor);
            return theHunk;
        } catch (IOException e) {
            throw new FileSystemClientException(StatusUtil.newStatus(ApplyHunkOp.class, e));
        }
    }

    public int getPatchedLineCount() {
        return patchedLineCount;
    }

    /**
     * Computes the patch result against the resource, then asks the resource to apply it with this
     * op's path and flags; each step gets half the progress.
     */
    @Override
    public void autoResolve(MovableResource moveResource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException,
            TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        FilePatchResult result = computeResolve(moveResource, progress.newChild(50));
        moveResource.autoResolve(result, versionablePath, isDeletion, isCreation, progress.newChild(50));
    }

    /**
     * Parses the stored hunk again on every call, then hands it, with the path and flags, to the
     * resource, which produces the result or throws PatchConflictException.
     */
    public FilePatchResult computeResolve(MovableResource moveResource, IProgressMonitor monitor) throws PatchConflictException, FileSystemClientException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        Hunk hunk = getHunk(progress.newChild(30));
        return moveResource.computeResolve(hunk, versionablePath, isDeletion, isCreation, progress.newChild(70));
    }

    public Hunk getHunk(IProgressMonitor monitor) throws FileSystemClientException {
        SubMonitor progress = SubMonitor.convert(monitor, 40);
        try {
            // Decoded as UTF-8 to match the writer used in initialize; the stream is closed even
            // if parsing fails.
            InputStream inputStream = hunkData.getInputStream(progress.newChild(20));
            try {
                InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8"); //$NON-NLS-1$
                return parseHunk(reader, progress.newChild(20));
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            throw new FileSystemClientException(StatusUtil.newStatus(this, e));
        }
    }

    /**
     * Verification runs computeResolve and discards the result, so only the exceptions it throws
     * signal a problem.
     */
    @Override
    protected void doVerify(MovableResource path, IProgressMonitor monitor) throws PatchConflictException, FileSystemClientException {
        computeResolve(path, monitor);
    }

    /**
     * Always writes the file-store form, never inline text under the hunk key, and does not write
     * itemId; the path is stored whole under versionablePath.
     */
    public void save(SerializationContext context, IProgressMonitor monitor) throws CoreException {
        Preferences whereToSave = context.getPrefs();
        whereToSave.put(ATTR_HUNKDATA, context.getFileStore().saveStream(hunkData, monitor));

        whereToSave.putBoolean(ATTR_IS_CREATION, isCreation);
        whereToSave.putBoolean(ATTR_IS_DELETION, isDeletion);
        whereToSave.putInt(ATTR_LINE_COUNT, patchedLineCount);
        InternalPreferencesUtil.putVersionablePath(whereToSave, VERSIONABLE_PATH_ID, versionablePath);
    }

    public boolean isCreate() {
        return isCreation;
    }

    public boolean isDelete() {
        return isDeletion;
    }

    /**
     * A hunk that neither creates nor deletes the file counts as a modification.
     */
    public boolean isModify() {
        return !isCreation && !isDeletion;
    }

    @Override
    public PatchOp copy() {
        // Calls incRef before handing the reference over, so the copy holds its own reference and
        // each op's dispose releases just one.
        return new ApplyHunkOp(patchedLineCount, isCreation, isDeletion, hunkData.incRef(), versionablePath);
    }

    /**
     * Releases this op's reference to the hunk text; an IOException is logged, not thrown.
     */
    @Override
    public void dispose() {
        try {
            hunkData.dispose();
        } catch (IOException e) {
            StatusUtil.log(this, e);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((hunkData == null) ? 0 : hunkData.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (isCreation ? 1231 : 1237);
        result = prime * result + (isDeletion ? 1231 : 1237);
        result = prime * result + ((versionablePath == null) ? 0 : versionablePath.hashCode());
        result = prime * result + patchedLineCount;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ApplyHunkOp other = (ApplyHunkOp) obj;
        if (hunkData == null) {
            if (other.hunkData != null)
                return false;
        } else if (!hunkData.equals(other.hunkData))
            return false;
        if (isCreation != other.isCreation)
            return false;
        if (isDeletion != other.isDeletion)
            return false;
        if (versionablePath == null) {
            if (other.versionablePath != null)
                return false;
        } else if (!versionablePath.equals(other.versionablePath))
            return false;
        if (patchedLineCount != other.patchedLineCount)
            return false;
        return true;
    }

    /**
     * A hunk records no version states, so both ends report ParsedFilePatch.UNKNOWN_STATE.
     */
    public StateId getAfterState() {
        return ParsedFilePatch.UNKNOWN_STATE;
    }

    public StateId getBeforeState() {
        return ParsedFilePatch.UNKNOWN_STATE;
    }

    /**
     * The after stream is a HunkInputStream over a freshly parsed hunk with flag true, and
     * getBeforeStream passes false. A CoreException raised while reading the hunk is rewrapped in
     * a FileSystemClientException with this op as source.
     */
    public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemClientException {
        Hunk hunk;
        try {
            hunk = getHunk(monitor);
        } catch (CoreException e) {
            throw new FileSystemClientException(StatusUtil.newStatus(this, e));
        }
        return new HunkInputStream(hunk, true);
    }

    public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemClientException {
        Hunk hunk;
        try {
            hunk = getHunk(monitor);
        } catch (CoreException e) {
            throw new FileSystemClientException(StatusUtil.newStatus(this, e));
        }
        return new HunkInputStream(hunk, false);
    }

    /**
     * The start line is the hunk's start position, read from a freshly parsed copy of the stored
     * hunk.
     */
    public int getStartLine(IProgressMonitor monitor) throws FileSystemClientException {
        Hunk hunk;
        try {
            hunk = getHunk(monitor);
        } catch (CoreException e) {
            throw new FileSystemClientException(StatusUtil.newStatus(this, e));
        }
        return hunk.getStartPosition();
    }

}
