/*
 * Acts as an SVNKit editor that turns the callbacks of an update drive into SVNChange records.
 * Adds, deletes, committed-revision properties and svn:ignore each add or update a change, stored
 * both in a map keyed by path and in a list in call order. currentDir follows the open, add and
 * close directory calls, and directory property changes rely on it. File content arrives as
 * applyTextDelta, then textDeltaChunk calls, then textDeltaEnd, rebuilt from the tree's previous
 * content into a temp file that closeFile attaches to the path's change. Each callback first
 * checks the progress monitor for cancellation.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;
import com.ibm.team.scm.client.importz.svn.internal.SVNTreeNode;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindowApplyBaton;

class Editor implements ISVNEditor {

    private static final String ROOT_PATH = ""; //$NON-NLS-1$
    
    /**
     * Property whose value is parsed as a revision number and passed to updateRevision, for files
     * by path and for directories through currentDir.
     */
    private static final String REVISION_PROPERTY = "svn:entry:committed-rev"; //$NON-NLS-1$
    /**
     * On a directory this becomes a kind 5 change for a .jazzignore file in that directory.
     */
    private static final String IGNORE_PROPERTY = "svn:ignore"; //$NON-NLS-1$
    /**
     * Supplies the previous content of a changed file and the revision of each known node.
     */
    private final RevisionTree tree;
    
    // Track current progress
    private long targetRevision;
    /**
     * Directory the next directory callbacks apply to: starts at the root, is set by openRoot,
     * openDir and addDir, and moves to the parent on closeDir. changeDirProperty gets no path, so
     * it depends on this being right.
     */
    private String currentDir;
    /**
     * Base content the text delta is applied to, taken from the tree for the file's path.
     */
    private File originalFile;

    // State used when computing the changes to a file

    /**
     * Current file we're working on. Null if we're not computing changes to
     * a file.
     */
    private File currentFile;

    /**
     * If the current file has properties changes this will not be null
     */
    private SVNFilePropertiesDelta propertiesDelta;

    /**
     * Non-null only between applyTextDelta and textDeltaEnd; every textDeltaChunk writes through
     * it.
     */
    private SVNDiffWindowApplyBaton currentBaton;
    /**
     * MD5 of the rebuilt file, produced when the baton closes and compared in closeFile with the
     * checksum the driver sends.
     */
    private String currentChecksum;

    /**
     * The changes keyed by path.
     */
    private final Map<String, SVNChange> changesMap= new HashMap<String, SVNChange>();
    
    /**
     * The ordered list of the changes. 
     */
    private final List<SVNChange> changesList = new ArrayList<SVNChange>();
    /**
     * Used both for subtask labels and for the cancellation check made at the start of each
     * callback.
     */
    private final SubMonitor progress;
    
    /**
     * Starting at the root path means directory properties reported before any openDir apply to
     * the root.
     */
    public Editor(RevisionTree tree, SubMonitor progress) {
        this.tree = tree;
        this.progress = progress;
        this.currentDir = ROOT_PATH;
    }

    private RevisionTree getTree() {
        return tree;
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#textDeltaEnd(java.lang.String)
     */
    public void textDeltaEnd(String commitPath) throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("textDeltaEnd: " + commitPath); //$NON-NLS-1$
        // Closing the baton finishes writing currentFile and yields its checksum; clearing the
        // baton marks that no delta is in progress.
        this.currentChecksum = currentBaton.close();
        this.currentBaton = null;
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#textDeltaChunk(java.lang.String, org.tmatesoft.svn.core.io.diff.SVNDiffWindow)
     */
    public OutputStream textDeltaChunk(String commitPath, SVNDiffWindow diffWindow) throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("textDeltaChunk: " + commitPath); //$NON-NLS-1$
        // Windows are applied in arrival order through the same baton into currentFile, and no
        // stream is handed back to the driver.
        diffWindow.apply(this.currentBaton);
        return null;
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#applyTextDelta(java.lang.String, java.lang.String)
     */
    public void applyTextDelta(String commitPath, String checksum) throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("applyTextDelta: " + commitPath + " checksum " + checksum); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        this.progress.subTask(NLS.bind(SVNRCPMessages.Editor_0, Long.valueOf(this.targetRevision), commitPath));
        // If MD5 is unavailable the failure is only logged and a null digest is passed on to the
        // baton.
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
        } catch (NoSuchAlgorithmException e) {
            StatusUtil.log(this, e);
        }
        try {
            // The base file comes from the tree and the target is a new temp file named after the
            // path's base name. An IOException from either step is rethrown as an SVNException
            // with IO_ERROR, so the driver sees a Subversion failure.
            this.originalFile = getTree().getCurrentFileFor(commitPath);
            this.currentFile = DebugUtils.createTempFile(PathUtils.getBaseName(commitPath));
            this.currentBaton = SVNDiffWindowApplyBaton.create(this.originalFile, this.currentFile, digest);
        } catch (IOException e) {
            throw new SVNException(SVNErrorMessage.create(SVNErrorCode.IO_ERROR, SVNRCPMessages.Editor_1, e), e);
        }
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#targetRevision(long)
     */
    public void targetRevision(long revision) throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("targetRevision: " + revision); //$NON-NLS-1$
        // Later adds and ignore changes are stamped with this revision, and progress labels show
        // it.
        this.targetRevision = revision;
        this.progress.subTask(NLS.bind(SVNRCPMessages.Editor_2, Long.valueOf(this.targetRevision)));
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#openRoot(long)
     */
    public void openRoot(long revision) throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("openRoot: " + revision); //$NON-NLS-1$
        this.progress.subTask(NLS.bind(SVNRCPMessages.Editor_3, Long.valueOf(this.targetRevision)));
        internalOpenDir(ROOT_PATH, revision);
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#openFile(java.lang.String, long)
     */
    public void openFile(String commitPath, long revision) throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("openFile: " + revision + " " + commitPath); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // No change is recorded here; for an existing file, the change that closeFile looks up has
        // to come from a committed-revision property through updateRevision.
        this.progress.subTask(NLS.bind(SVNRCPMessages.Editor_4, Long.valueOf(this.targetRevision), commitPath));
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#openDir(java.lang.String, long)
     */
    public void openDir(String commitPath, long revision) throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("openDir: " + revision + " " + commitPath); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        this.progress.subTask(NLS.bind(SVNRCPMessages.Editor_5, Long.valueOf(this.targetRevision), commitPath));
        internalOpenDir(commitPath, revision);
    }

    /**
     * A node revision of zero or more means the tree already knows the directory; the incoming
     * revision may not be older, and only the root has its change revision raised here. A negative
     * revision means the directory is not yet in the tree; only the root is then recorded as a
     * kind 2 folder add at the given revision, and other unknown directories get nothing here.
     */
    private void internalOpenDir(String commitPath, long revision) {
        checkCanceled();
        this.currentDir = commitPath;
        SVNTreeNode node = getTree().getNode(this.currentDir);
        if (node.getRevision() >= 0) {
            Assert.isTrue(revision >= node.getRevision());
            if (commitPath.equals(ROOT_PATH)) {
                // We might be increasing the revision of this folder
                updateRevision(ROOT_PATH, revision);
            }
        } else {
            if (commitPath.equals(ROOT_PATH)) {
                // Root folder not yet in the tree: record it as a folder add
                SVNChange change = new SVNChange(2, commitPath, revision);
                addChange(change);
            }            
        }
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#deleteEntry(java.lang.String, long)
     */
    public void deleteEntry(String path, long revisionNumber) throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("Delete: " + revisionNumber + " " + path); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        this.progress.subTask(NLS.bind(SVNRCPMessages.Editor_6, Long.valueOf(this.targetRevision), path));
        // 1: delete
        SVNChange change = new SVNChange(1, path, revisionNumber);
        addChange(change);
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#closeFile(java.lang.String, java.lang.String)
     */
    public void closeFile(String commitPath, String textChecksum) throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("closeFile: " + commitPath + " checksum " + textChecksum); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // A mismatch is only logged, so the change still receives the file; the check is skipped
        // when no checksum was computed.
        if (this.currentChecksum != null && !this.currentChecksum.equals(textChecksum)) {
            StatusUtil.log(this, NLS.bind(SVNRCPMessages.Editor_9, new String[] {
                commitPath, textChecksum, this.currentChecksum }));
        }
        // Expects a change already recorded for this path, by addFile or by updateRevision.
        SVNChange change = getChange(commitPath);
        change.setContents(this.currentFile);
        if (this.propertiesDelta != null) {
            change.setFilePropertiesDelta(this.propertiesDelta);
        }
        // Clearing both fields makes the next file start with no content and no property delta.
        this.currentFile = null;
        this.propertiesDelta = null;
    }
    
    /**
     * Returns the newest change recorded for the path, or null if there is none.
     */
    private SVNChange getChange(String path) {
        SVNChange result = this.changesMap.get(path);
        return result;
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#closeEdit()
     */
    public SVNCommitInfo closeEdit() throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("closeEdit"); //$NON-NLS-1$
        // No commit info is produced; the collected changes are read afterwards with getChanges.
        return null;
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#closeDir()
     */
    public void closeDir() throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("closeDir"); //$NON-NLS-1$
        // Moves up one level, so open or add and close directory calls must stay balanced for
        // currentDir and the ignore file path to stay correct.
        this.currentDir = PathUtils.getParentFolderPath(this.currentDir);
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#changeFileProperty(java.lang.String, java.lang.String, java.lang.String)
     */
    public void changeFileProperty(String commitPath, String name, String value) throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("changeFileProperty: " + commitPath); //$NON-NLS-1$
        if (SyncRoot.DEBUG) System.out.println("     " + name + " = " + value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Only four property names matter: committed-rev raises the revision of the path's change,
        // and eol-style, mime-type and executable go into one delta created on first use and kept
        // until closeFile. Any other name is ignored.
        if (name.equals(REVISION_PROPERTY)) {
            updateRevision(commitPath, Long.parseLong(value));
        } else if (name.equals("svn:eol-style")) { //$NON-NLS-1$
            if (this.propertiesDelta == null)
                this.propertiesDelta = new SVNFilePropertiesDelta();
            this.propertiesDelta.setEolStyle(value);
        } else if (name.equals("svn:mime-type")) { //$NON-NLS-1$
            if (this.propertiesDelta == null)
                this.propertiesDelta = new SVNFilePropertiesDelta();
            this.propertiesDelta.setContentType(value);
        } else if (name.equals("svn:executable")) { //$NON-NLS-1$
            if (this.propertiesDelta == null)
                this.propertiesDelta = new SVNFilePropertiesDelta();
            // Any non-null value marks the file executable; a null value, as for a removed
            // property, clears it.
            this.propertiesDelta.setExecutable(value != null);
        }
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#changeDirProperty(java.lang.String, java.lang.String)
     */
    public void changeDirProperty(String name, String value) throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("changeDirProperty: " + name + " = " + value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Directory properties always apply to currentDir.
        if (name.equals(REVISION_PROPERTY)) {
            updateRevision(this.currentDir, Long.parseLong(value));
        } else if (name.equals(IGNORE_PROPERTY)) {
            handleIgnorePropertyChange(value);
        }
    }
    
    /**
     * Records a kind 5 change for .jazzignore inside currentDir at targetRevision, carrying the
     * raw svn:ignore value.
     */
    private void handleIgnorePropertyChange(String value) {
        String filePath = PathUtils.appendPath(this.currentDir, ".jazzignore"); //$NON-NLS-1$
        // 5: ignore patterns update
        SVNChange change = new SVNChange(5, filePath, this.targetRevision);
        change.setIgnorePatterns(value);
        addChange(change);
    }

    /**
     * Only ever raises a recorded revision. If a change at revision 10 exists, 12 sets it to 12
     * while 8 leaves it at 10. With no change for the path, a kind 4 change is added at the given
     * revision.
     */
    private void updateRevision(String filePath, long revision) {
        SVNChange change = getChange(filePath);
        if (change == null) {
            // 4: revision update
            change = new SVNChange(4, filePath, revision);
            addChange(change);
        } else {
            if (change.getRevision() < revision) {
                change.setRevision(revision);
            }
        }
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#addFile(java.lang.String, java.lang.String, long)
     */
    public void addFile(String commitPath, String copyFromPath, long copyFromRevision) throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("addFile: " + commitPath); //$NON-NLS-1$
        this.progress.subTask(NLS.bind(SVNRCPMessages.Editor_7, Long.valueOf(this.targetRevision), commitPath));
        // 3: file add
        SVNChange change = new SVNChange(3, commitPath, this.targetRevision);
        addChange(change);
        if (copyFromPath != null && SyncRoot.DEBUG)
            System.out.println("     copyFrom " + copyFromRevision + " " + copyFromPath); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * @see org.tmatesoft.svn.core.io.ISVNEditor#addDir(java.lang.String, java.lang.String, long)
     */
    public void addDir(String commitPath, String copyFromPath, long copyFromRevision) throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG)
            System.out.println("addDir: " + commitPath); //$NON-NLS-1$
        this.progress.subTask(NLS.bind(SVNRCPMessages.Editor_8, Long.valueOf(this.targetRevision), commitPath));
        // The new directory becomes current, so its property changes apply to it until closeDir.
        this.currentDir = commitPath;
        // 2: folder add
        SVNChange change = new SVNChange(2, commitPath, this.targetRevision);
        addChange(change);
        if (copyFromPath != null && SyncRoot.DEBUG)
            System.out.println("     copyFrom " + copyFromRevision + " " + copyFromPath); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * The map put replaces an earlier change for the same path while the list keeps both, so
     * getChange sees the newest one but getChanges returns every recorded change.
     */
    private void addChange(SVNChange change) {
        this.changesMap.put(change.getPath(), change);
        this.changesList.add(change);
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#absentFile(java.lang.String)
     */
    public void absentFile(String commitPath) throws SVNException {
        // Absent entries are not recorded as changes.
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("absentFile: " + commitPath); //$NON-NLS-1$
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#absentDir(java.lang.String)
     */
    public void absentDir(String commitPath) throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("absentDir: " + commitPath); //$NON-NLS-1$
    }

    /** 
     * @see org.tmatesoft.svn.core.io.ISVNEditor#abortEdit()
     */
    public void abortEdit() throws SVNException {
        checkCanceled();
        if (SyncRoot.DEBUG) System.out.println("abortEdit"); //$NON-NLS-1$
    }
    
    /**
     * Throwing here aborts the whole edit drive from inside whichever callback noticed the cancel.
     */
    private void checkCanceled() {
        if (this.progress.isCanceled()) {
            throw new OperationCanceledException();
        }
    }

    /**
     * Returns the live list itself, in callback order, possibly with more than one entry per path.
     */
    public List<SVNChange> getChanges() {
        return this.changesList;
    }
}
