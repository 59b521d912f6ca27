/*
 * Runs cvs rlog on a set of remote resources and passes each parsed log entry to a caller-supplied
 * listener. execute opens a session on the repository root, picks a listener, runs RLog and
 * collects its status. Without a branch tag, LogListenerWithFix turns a "cannot find module"
 * server error into an error status and leaves all other handling to LogListener. With a branch
 * tag, BranchLogListener reads the raw message lines to track which file is being logged and which
 * revision the branch tag has in it. The paired BranchLogEntryListener reads that state to drop
 * revisions that come before the branch point, and puts a synthetic "branchRevision" entry in
 * place of the first such revision of a file.
 */
package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.filesystem.ccvs.internal.util.CVSUtil;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.team.internal.ccvs.core.CVSException;
import org.eclipse.team.internal.ccvs.core.CVSProviderPlugin;
import org.eclipse.team.internal.ccvs.core.CVSStatus;
import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.ICVSFolder;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteResource;
import org.eclipse.team.internal.ccvs.core.ICVSRepositoryLocation;
import org.eclipse.team.internal.ccvs.core.ICVSResource;
import org.eclipse.team.internal.ccvs.core.ILogEntry;
import org.eclipse.team.internal.ccvs.core.client.Command;
import org.eclipse.team.internal.ccvs.core.client.RLog;
import org.eclipse.team.internal.ccvs.core.client.Session;
import org.eclipse.team.internal.ccvs.core.client.listeners.ILogEntryListener;
import org.eclipse.team.internal.ccvs.core.client.listeners.LogEntry;
import org.eclipse.team.internal.ccvs.core.client.listeners.LogListener;
import org.eclipse.team.internal.ccvs.core.resources.RemoteFile;
import org.eclipse.team.internal.ccvs.core.util.Util;
import org.eclipse.team.internal.ccvs.ui.operations.RepositoryLocationOperation;

/**
 * Performs a remote rlog.
 * <p>
 * Uses an alternative implementation of LogListener.  When a branch tag is
 * given, a branch aware listener is used.
 * </p>
 * @see RemoteLogOperation#RemoteLogOperation(ICVSRemoteResource[], org.eclipse.team.internal.ccvs.core.client.Command.LocalOption[], CVSTag, ILogEntryListener)
 */
public class RemoteLogOperation extends RepositoryLocationOperation {
    private final Command.LocalOption[] localOptions;
    /**
     * Only a tag whose type is CVSTag.BRANCH switches execute to the branch-filtering listeners;
     * any other tag, or null, is otherwise unused by this class.
     */
    private final CVSTag tag;
    /**
     * Final receiver of log entries; in branch mode it is wrapped, so it sees only branch
     * revisions plus the synthetic base entries.
     */
    private ILogEntryListener entryListener;

    // LogListener that turns a "cannot find module" server message into an error status.
    private static class LogListenerWithFix extends LogListener {
        public LogListenerWithFix(ILogEntryListener listener) {
            super(listener);
        }

        /**
         * When the server message begins with "cannot find module", the line becomes an ERROR
         * status with code -17 that carries the raw line; any other line goes to LogListener's
         * handling.
         */
        public IStatus errorLine(String line, ICVSRepositoryLocation location,ICVSFolder commandRoot, IProgressMonitor monitor) {
            String serverMessage = getServerMessage(line, location);
            if (serverMessage != null && serverMessage.startsWith("cannot find module")) { //$NON-NLS-1$
                return new CVSStatus(IStatus.ERROR, -17, line, commandRoot);
            }
            return super.errorLine(line, location, commandRoot, monitor);
        }
    }

    // Log entry listener used together with BranchLogListener.
    private static class BranchLogEntryListener implements ILogEntryListener {
        private ILogEntryListener wrappedListener;
        /**
         * Set by the BranchLogListener constructor, and it must be set before any entry arrives,
         * since both entry-handling methods dereference it.
         */
        private BranchLogListener logListener;
        /**
         * Repository-relative path for which a synthetic entry was last emitted; it is compared
         * with each entry's path so that only the first pre-branch entry of that file yields one.
         */
        private String baseRevisionProviderForPath;

        public BranchLogEntryListener(ILogEntryListener entryListener) {
            this.wrappedListener = entryListener;
        }

        public void handleLogEntryReceived(ILogEntry entry) {
            if (isRevisionOnBranch(entry)) {
                wrappedListener.handleLogEntryReceived(entry);
            } else {
                // Create a fake revision that adds the file on the branch at the branch point.

                String relativePath = entry.getRemoteFile().getRepositoryRelativePath();
                String currentFile = logListener.getCurrentFile();
                String branchPointRevision = logListener.getBranchPointRevision();

                // The entry must belong to the file whose header was parsed last; otherwise the
                // branch point read from the listener would belong to another file.
                if (currentFile != null && PathUtils.isPathsEquals(relativePath, currentFile) && branchPointRevision != null
                        && (baseRevisionProviderForPath == null || !PathUtils.isPathsEquals(relativePath, baseRevisionProviderForPath))) {
                    // Wrap real revision with fake revision number ("branchRevision").
                    baseRevisionProviderForPath = relativePath; // Only create base revisions for the first found entry for the file.
                    wrappedListener.handleLogEntryReceived(new LogEntry((RemoteFile) entry.getRemoteFile(), "branchRevision", null, null, null, null, //$NON-NLS-1$
                            new CVSTag[] { logListener.getBranch() }, new String[] { CVSUtil.getBaseRevision(branchPointRevision) }));
                }
            }
        }

        private boolean isRevisionOnBranch(ILogEntry entry) {
            // Ignore fake entries that we've created.
            if (entry.getRevision().equals("branchRevision")) {
                return true;
            }

            // Filter out revisions that are before the branch point.
            String relativePath = entry.getRemoteFile().getRepositoryRelativePath();
            String currentFile = logListener.getCurrentFile();
            if (currentFile != null && PathUtils.isPathsEquals(relativePath, currentFile)) {
                String branchPointRevision = logListener.getBranchPointRevision();
                if (branchPointRevision != null) {
                    int[] bpd = convertBranchPointToDigits(branchPointRevision);
                    return CVSUtil.isPredecessorRevision(bpd, Util.convertToDigits(entry.getRevision()));
                }
            }

            return true;
        }

        /**
         * Converts a branch revision such as 4.6.0.12 into the digits
         * 4.6.12.0. Returns null for any other revision.
         */
        private int[] convertBranchPointToDigits(String branchPointRevision) {
            int[] digits = Util.convertToDigits(branchPointRevision);
            if (digits.length % 2 == 0 && digits.length > 2) {
                if (digits[digits.length-2] != 0) {
                    return null;
                }
                // Moving the last digit into the zero slot gives the branch number followed by 0,
                // so any revision 1.2.4.n with n > 0, or one branched deeper from it, counts as
                // following it.
                digits[digits.length-2] = digits[digits.length-1];
                digits[digits.length-1] = 0;
                return digits;
            }
            return null;
        }

        public BranchLogListener getLogListener() {
            return logListener;
        }

        public void setLogListener(BranchLogListener logListener) {
            this.logListener = logListener;
        }
    }

    // Log listener that records the current file and the revision of the branch tag for it.
    private static class BranchLogListener extends LogListenerWithFix {
        private static final String RCS_FILE_PREFIX = "RCS file: "; //$NON-NLS-1$
        private final CVSTag branch;
        /**
         * Repository-relative path from the latest "RCS file:" header, or null if it couldn't be
         * made relative.
         */
        private String currentFile;
        /**
         * Revision the branch tag points to in the current file; it is reset at each new header,
         * so a file that lacks the tag has no branch point.
         */
        private String branchPointRevision;
        /**
         * True between a "symbolic names:" line and the next "keyword substitution:" line, while
         * tag lines are being listed.
         */
        private boolean isReceivingTags = false;
        private static final String KEYWORD_SUBSTITUTION_PREFIX = "keyword substitution:"; //$NON-NLS-1$

        public BranchLogListener(BranchLogEntryListener listener, CVSTag branch) {
            super(listener);
            this.branch = branch;
            // Links the entry listener back to this parser so it can read the current file and the
            // branch point.
            listener.setLogListener(this);
        }

        public CVSTag getBranch() {
            return branch;
        }

        public IStatus messageLine(String line, ICVSRepositoryLocation location, ICVSFolder commandRoot, IProgressMonitor monitor) {
            if (isReceivingTags) {
                if (line.startsWith(KEYWORD_SUBSTITUTION_PREFIX)) {
                    isReceivingTags = false;
                } else {
                    int firstColon = line.indexOf(':');
                    if (firstColon != -1) {
                        String tagName = line.substring(1, firstColon).trim();
                        if (tagName.equals(branch.getName())) {
                            String tagRevision = line.substring(firstColon + 2).trim();
                            branchPointRevision = tagRevision;
                        }
                    }
                }
            } else if (line.startsWith(RCS_FILE_PREFIX)) {
                // RCS file: /path/to/file.ext,v
                currentFile = getRelativePath(location, line.substring(RCS_FILE_PREFIX.length()).trim());
                branchPointRevision = null; // Reset the branch point marker.
            } else if (line.startsWith("symbolic names:")) { //$NON-NLS-1$
                isReceivingTags = true;
            }
            return super.messageLine(line, location, commandRoot, monitor);
        }

        /**
         * Strips the ",v" suffix and any Attic segment, then makes the path relative to the
         * location's root directory when it starts with it. Paths outside the root are returned as
         * they are. A CVSException is logged and yields null, which leaves that file unfiltered.
         */
        private String getRelativePath(ICVSRepositoryLocation location, String fileName) {
            if (fileName.endsWith(",v")) { //$NON-NLS-1$
                fileName = fileName.substring(0, fileName.length() - 2);
            }
            fileName = Util.removeAtticSegment(fileName);
            String rootDirectory = location.getRootDirectory();
            if (fileName.startsWith(rootDirectory)) {
                try {
                    fileName = Util.getRelativePath(rootDirectory, fileName);
                } catch (CVSException e) {
                    CVSProviderPlugin.log(e);
                    return null;
                }
            }
            return fileName;
        }

        public String getCurrentFile() {
            return currentFile;
        }

        public String getBranchPointRevision() {
            return branchPointRevision;
        }
    }

    /**
     * Create the operation
     * @param remoteResources the array of resources to run rlog for
     * @param localOptions options local to this command (optional)
     */
    public RemoteLogOperation(ICVSRemoteResource[] remoteResources, Command.LocalOption[] localOptions, CVSTag tag, final ILogEntryListener entryListener) {
        super(null, remoteResources);
        this.localOptions = localOptions;
        this.tag = tag;
        this.entryListener = entryListener;
    }

    /**
     * Executes this operation by running the 'cvs rlog' remote command.
     * @see org.eclipse.team.internal.ccvs.ui.operations.RepositoryLocationOperation#execute(org.eclipse.team.internal.ccvs.core.ICVSRepositoryLocation, org.eclipse.team.internal.ccvs.core.ICVSRemoteResource[],
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    protected void execute(ICVSRepositoryLocation location, ICVSRemoteResource[] remoteResources, IProgressMonitor monitor) throws CVSException {
        // Progress is split 10 for opening the session and 90 for the rlog command.
        final SubMonitor progress = SubMonitor.convert(monitor,100);
        // The session is rooted at the repository's top-level remote folder (empty relative path).
        Session session = new Session(location, location.getRemoteFolder("", null), false); //$NON-NLS-1$
        LogListener listener;
        // Branch mode builds the entry listener first and hands it to BranchLogListener, whose
        // constructor links the two.
        if (tag != null && tag.getType() == CVSTag.BRANCH) {
            listener = new BranchLogListener(new BranchLogEntryListener(entryListener), tag);
        } else {
            listener = new LogListenerWithFix(entryListener);
        }
        try {
            session.open(progress.newChild(10));
            IStatus status = new RLog().execute(session, Command.NO_GLOBAL_OPTIONS, localOptions, (ICVSResource[]) remoteResources, listener, progress.newChild(90));
            // The rlog status is handed to collectStatus instead of being checked here.
            collectStatus(status);
        } finally {
            // Closing in finally releases the connection even when open or rlog throws; the
            // caller's monitor is marked done either way.
            session.close();
            monitor.done();
        }
    }

    protected String getTaskName() {
        return CVSImportMessages.CVSImporter_7;
    }
}
