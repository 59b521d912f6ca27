/*
 * Wraps an existing IFileStorage as a storage for single files that has no EFS file store. Reads
 * go through getContents: it confirms the node is a file, then asks one of three subclass hooks
 * for the bytes, chosen by whether the content is special binary and by the line delimiter. Writes
 * go through setContents: it picks updateSpecialContents or updateContents and closes the caller's
 * stream afterwards. Most other IFileStorage queries return fixed answers (not executable, not
 * read-only, no children, no symbolic link), and the scheduling-rule checks compare paths by
 * prefix. Debug output goes through the debugger that SCMEEStorageManager shares, using flags
 * copied once per instance.
 */
package com.ibm.team.enterprise.scmee.common;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugStack;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogField;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.scmee.common.nls.SCMEEMessages;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileStorage;
import com.ibm.team.filesystem.client.internal.FileStorageWrapper;
import com.ibm.team.filesystem.client.internal.IFileOptions;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.INonEFS;
import com.ibm.team.filesystem.client.internal.IShareableInternal;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.internal.api.storage.IBackupHandler;
import com.ibm.team.filesystem.client.internal.exceptions.ContentRetrievalFailure;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;

/**
 * Minimal functional implementation of IFileStorage.
 */
@SuppressWarnings("restriction")
public abstract class SCMEEFileStorage extends FileStorage implements INonEFS {

    /**
     * Simple class name, passed as the first field of every debug record this class writes.
     */
    private static final String cls = SCMEEFileStorage.class.getSimpleName();

    /** Folder where simulated files are to be materialized */
    public static final File SIMULER_AREA = new File(System.getProperty("java.io.tmpdir"));

    /**
     * Every instance takes the same static debugger from SCMEEStorageManager, and the three flags
     * below are copied from it once at construction, so a later change to the debugger's level
     * does not affect instances that already exist.
     */
    private final IDebugger dbg = SCMEEStorageManager.getCommonDbg();
    private final boolean debug = dbg.isDebug();
    private final boolean trace = dbg.isTrace();
    private final boolean items = dbg.isItems();
    /**
     * Name of the wrapped storage, set in the constructor and added to every debug record so
     * output from different files can be told apart.
     */
    private final String dbgName;

    /**
     * Retrieve the contents of the SCMEEFileStorage instance as an InputStream
     * 
     * @return A given InputStream
     * 
     * @throws ContentRetrievalFailure
     */
    protected abstract InputStream transmitBinaryContents() throws ContentRetrievalFailure;

    /**
     * Update the IFileStorage contents.
     * 
     * @param contents The content to replace the contents.
     * 
     * @return
     *        true if file content was modified, false otherwise.
     * 
     * @throws FileSystemException
     */
    protected abstract boolean updateSpecialContents(InputStream contents) throws FileSystemException;

    /**
     * Binarize file contents.
     * 
     * @return An InputStream of bytes.
     * 
     * @throws ContentRetrievalFailure
     */
    protected abstract InputStream getBinaryContents() throws ContentRetrievalFailure;

    /**
     * Encode file contents.
     * 
     * @param localEncoding
     * @param serverEncoding
     * 
     * @return An InputStream of bytes.
     * 
     * @throws ContentRetrievalFailure
     */
    protected abstract InputStream getEncodedContents(String localEncoding, String serverEncoding) throws UnsupportedEncodingException, ContentRetrievalFailure;

    /**
     * Update the IFileStorage contents.
     * 
     * @param contents The content to replace the contents.
     * @param fileOptions The FileOptions for the contents.
     * @param encoding
     * 
     * @return
     *        true if file content was modified, false otherwise.
     * 
     * @throws FileSystemException
     */
    protected abstract boolean updateContents(InputStream contents, IFileOptions fileOptions, String encoding) throws FileSystemException;

    /**
     * Determine whether this is special binary content.
     * 
     * @param fileOptions
     * 
     * @return true if file content is special, false otherwise.
     */
    protected abstract boolean isSpecialBinaryContent(IFileOptions fileOptions) throws FileSystemException;

    /**
     * Determine local encoding.
     * 
     * @param fileOptions
     * 
     * @return encoding
     */
    protected abstract String retrieveLocalEncoding(IFileOptions fileOptions);


    /**
     * Constructor
     * 
     * @param storage
     */
    protected SCMEEFileStorage(IFileStorage storage) {
        // The wrapped storage is handed to FileStorage first, as Java requires, and its name is
        // then kept for debug records.
        super(storage);
        dbgName = storage.getName();
        if (debug) {
            // When both debug and trace are on, setup runs twice: once here and once more below
            // with an extra field.
            Debug.setup(dbg, new String[] { cls, dbgName });
        }
        if (trace) {
            // The trace setup also records whether the wrapped storage has a shareable, which
            // backup, isConflicting and getParent depend on.
            Debug.setup(dbg, new String[] { cls, dbgName, LogField.valueOf(storage.getShareable() != null) });
        }
        if (items) {
            // With item-level debugging on, a debug stack for this class is prepared as well.
            DebugStack.setup(dbg, cls);
        }
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.FileStorage#backup(com.ibm.team.filesystem.client.internal.api.storage.IBackupHandler, com.ibm.team.filesystem.client.operations.BackupDilemmaHandler, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public void backup(IBackupHandler shed, BackupDilemmaHandler dilemmaHandler, IProgressMonitor monitor) throws FileSystemException {
        // The backup is delegated to the handler's shed for the wrapped storage's shareable; the
        // log entry is written only after it returns, so a failed backup leaves no debug record
        // here.
        shed.backupInShed(getStorage().getShareable(), monitor);
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.FileStorage#getFileStore()
     */
    @Override
    protected IFileStore getFileStore() {
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
        // Returns no EFS file store, in keeping with the INonEFS marker on this class.
        return null;
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.IFileStorage#getIDEPath()
     */
    public IRelativeLocation getIDEPath() {
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
        // The IDE path is the local path; contains compares these paths to decide rule
        // containment.
        return getLocalPath();
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.IFileStorage#getLocalTimeStamp()
     */
    public long getLocalTimeStamp() throws FileSystemException {
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
        // The local timestamp is the modification stamp that FileStorage computes.
        return getModificationStamp();
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.IFileStorage#supportsExecBit()
     */
    public boolean supportsExecBit() {
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
        // The exec bit is reported as unsupported, consistent with isExecutable and setExecutable
        // both answering false.
        return false;
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.IFileStorage#shouldBeIgnored(org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean shouldBeIgnored(IProgressMonitor monitor) {
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
        // No file is ever ignored by this storage.
        return false;
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.IFileStorage#setWritable(boolean, org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean setWritable(boolean writable, IProgressMonitor progress) {
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
        // Changes nothing and reports false, so callers see the writable flag as not applied.
        return false;
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.IFileStorage#setExecutable(boolean, org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean setExecutable(boolean exec, IProgressMonitor monitor) {
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
        // Changes nothing and reports false, matching the lack of exec-bit support.
        return false;
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.FileStorage#isSymbolicLink(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public boolean isSymbolicLink(IProgressMonitor monitor) throws FileSystemException {
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
        // Symbolic links are not modelled; the setter below does nothing and the getter returns
        // null.
        return false;
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.FileStorage#setSymLinkTarget(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public void setSymLinkTarget(String targetPath, IProgressMonitor newChild) throws FileSystemException {
        // The target path is discarded, so getSymLinkTarget still returns null afterwards.
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.FileStorage#getSymLinkTarget(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public String getSymLinkTarget(IProgressMonitor newChild) throws FileSystemException {
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
        return null;
    }

    /*
     * @see org.eclipse.core.runtime.jobs.ISchedulingRule#contains(org.eclipse.core.runtime.jobs.ISchedulingRule)
     */
    public boolean contains(ISchedulingRule rule) {
        // The method name is computed only while the debugger is on, which avoids creating an
        // anonymous Mnm object on every call; since contains calls itself for MultiRule children,
        // each level computes its own. The exit codes 0 to 4 in the leave records identify which
        // branch returned.
        String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (debug) {
            Debug.enter(dbg, new String[] { cls, mnm, dbgName });
        }
        // A storage always contains itself, checked by identity.
        if (this == rule) {
            if (debug) {
                Debug.leave(dbg, new String[] { cls, mnm, dbgName, "0" });
            }
            return true;
        } else if (rule instanceof MultiRule) {
            MultiRule multi = (MultiRule)rule;
            // A MultiRule is contained only if every child is, tested recursively; a MultiRule
            // with no children yields true because the loop never runs.
            ISchedulingRule[] children = multi.getChildren();
            for (int i = 0; i < children.length; i++) {
                if (!contains(children[i])) {
                	if (debug) {
                        Debug.leave(dbg, new String[] { cls, mnm, dbgName, "1" });
                    }
                    return false;
                }
            }
            if (debug) {
                Debug.leave(dbg, new String[] { cls, mnm, dbgName, "2" });
            }
            return true;
        } else if (!(rule instanceof IFileStorage)) {
            if (debug) {
                Debug.leave(dbg, new String[] { cls, mnm, dbgName, "3" });
            }
            return false;
        }

        if (debug) {
            Debug.leave(dbg, new String[] { cls, mnm, dbgName, "4" });
        }
        // Containment runs one way only: a storage at a/b contains one at a/b/c because its IDE
        // path is a prefix of the other, but the storage at a/b/c does not contain a/b. Exit code
        // 4 is logged before this comparison runs.
        return getIDEPath().isPrefixOf(((IFileStorage)rule).getIDEPath());
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.IFileStorage#deregisterRepositoryProvider(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void deregisterRepositoryProvider(IProgressMonitor monitor) throws FileSystemException {
        // Deregistration is a no-op; isRepositoryProviderRegistered always reports false anyway.
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.IFileStorage#getChildren(boolean, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public Collection<IFileStorage> getChildren(boolean refreshAllowed, IProgressMonitor progress) throws FileSystemException {
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
        // A file has no children, so an empty list is returned; Collections.emptyList is
        // immutable, so callers must not add to it.
        return Collections.emptyList();
    }

    /*
     * @see com.ibm.team.filesystem.client.ISharingManager#getResourceRuleForIDE(com.ibm.team.filesystem.client.ISharingManager.RuleKind)
     */
    @Override
    public ISchedulingRule getResourceRuleForIDE(ISharingManager.RuleKind kind) {
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
        // No IDE scheduling rule is supplied for any kind.
        return null;
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.FileStorage#isConflicting(org.eclipse.core.runtime.jobs.ISchedulingRule)
     */
    @Override
    public boolean isConflicting(ISchedulingRule rule) {
        // Rules that are not file storages never conflict. This return happens before the debug
        // record, so such calls leave no log entry.
        if (!(rule instanceof IFileStorage)) {
            return false;
        }
        // The full paths come from the shareables of both storages, unlike contains, which
        // compares IDE paths.
        ILocation otherPath = ((IFileStorage)rule).getShareable().getFullPath();
        ILocation fullPath = getStorage().getShareable().getFullPath();

        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }

        // Conflict is symmetric: a/b and a/b/c conflict in either order because one path is a
        // prefix of the other, while a/b and a/c do not.
        if (fullPath.isPrefixOf(otherPath) || otherPath.isPrefixOf(fullPath)) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.IFileStorage#isExecutable(org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean isExecutable(IProgressMonitor monitor) throws FileSystemException {
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
        // Always reports not executable.
        return false;
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.IFileStorage#isRepositoryProviderRegistered(org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean isRepositoryProviderRegistered(IProgressMonitor monitor) throws FileSystemException {
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
        // Always reports no registered repository provider, so callers that register on demand
        // will find nothing registered.
        return false;
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.IFileStorage#preserveHistory(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void preserveHistory(IProgressMonitor monitor) throws FileSystemException {
        // History preservation does nothing here.
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.IFileStorage#refreshCachedSubTree(int, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void refreshCachedSubTree(int depth, IProgressMonitor monitor) throws FileSystemException {
        // There is no cached subtree to refresh, whatever the depth.
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.IFileStorage#registerRepositorProvider(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void registerRepositorProvider(IProgressMonitor monitor) throws FileSystemException {
        // Registration is a no-op, so a later isRepositoryProviderRegistered still returns false.
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.IFileStorage#getParent()
     */
    public IFileStorage getParent() {
        // The parent is derived from the shareable's local path, not from any stored parent
        // reference.
        IRelativeLocation parentPath = getStorage().getShareable().getLocalPath().getParent();
        FileStorageWrapper parent = null;

        // If we have a parent, wrap it
        if (parentPath != null && !parentPath.isEmpty()) {
            // Each call builds a new folder Shareable in the same sandbox plus a new wrapper, so
            // two calls never return the same object, and the identity test in contains will not
            // match an earlier result.
            IShareableInternal parentShareable = new Shareable(getStorage().getShareable().getSandbox(), parentPath,
                    ResourceType.FOLDER);
            parent = new FileStorageWrapper(parentShareable, ResourceType.FOLDER);
        }
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }

        return parent;
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.IFileStorage#isReadOnly(org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean isReadOnly(IProgressMonitor progress) throws FileSystemException {
        if (debug) {
            Debug.inout(dbg, new String[] { cls, new Mnm() {}.get(), dbgName });
        }
        // Storage is always reported writable.
        return false;
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.FileStorage#getContents(com.ibm.team.filesystem.client.internal.IFileOptions)
     */
    @Override
    public InputStream getContents(IFileOptions fileOptions) throws ContentRetrievalFailure {
        // As in contains, the method name is computed only while the debugger is on.
        String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (debug) {
            Debug.enter(dbg, new String[] { cls, mnm, dbgName });
        }
        // Null options are rejected before any work, because the delimiter and encodings below
        // come from them.
        if (fileOptions == null) {
            throw new IllegalStateException();
        }
        boolean isFile = false;
        try {
            // Any failure to decide whether this is a file is wrapped in a ContentRetrievalFailure
            // keyed by the IDE path.
            isFile = isFile(new NullProgressMonitor());
        } catch (FileSystemException e) {
            throw new ContentRetrievalFailure(getIDEPath().toPath(), e);
        }
        // A folder or missing node yields null rather than an exception, so callers must check for
        // null.
        if (!isFile) {
            if (debug) {
                Debug.leave(dbg, new String[] { cls, mnm, dbgName, "0" });
            }
            return null;
        }

        // The stream comes from exactly one hook: special binary content goes to
        // transmitBinaryContents; otherwise a line delimiter of none gives raw bytes from
        // getBinaryContents; any other delimiter gives getEncodedContents, with the local encoding
        // from retrieveLocalEncoding and the server encoding from the options.
        InputStream in = null;

        // A FileSystemException from the special-binary check is rethrown as a
        // ContentRetrievalFailure whose message includes the local path and the cause's message.
        boolean isSpecialBinary = false;
        try {
            isSpecialBinary = isSpecialBinaryContent(fileOptions);
        } catch (FileSystemException e) {
            throw new ContentRetrievalFailure(
                    NLS.bind(SCMEEMessages.SCMEEFileStorage_0,
                            getLocalPath().toString(),
                            new Object[] { e.getMessage() }),
                    getLocalPath(),
                    e);
        }

        // If a special binary object
        if (isSpecialBinary) {
            in = transmitBinaryContents();

        } else {
            // Compute the line delimiter.
            FileLineDelimiter lineDelimiter = fileOptions.getLineDelimiter();

            // Binarize file contents.
            if (lineDelimiter.equals(FileLineDelimiter.LINE_DELIMITER_NONE)) {

                in = getBinaryContents();

            } else {
                // Retrieve the local encoding.
                String localEncoding = retrieveLocalEncoding(fileOptions);

                // Retrieve the server encoding.
                String serverEncoding = fileOptions.getCharacterEncoding();

                // Encode file content.
                try {
                    in = getEncodedContents(localEncoding, serverEncoding);

                } catch (UnsupportedEncodingException e) {
                    // Only UnsupportedEncodingException is translated here, and its message names
                    // the local encoding that failed; a ContentRetrievalFailure thrown by any hook
                    // passes through unchanged.
                    throw new ContentRetrievalFailure(
                            NLS.bind(SCMEEMessages.SCMEEFileStorage_1,
                                    getLocalPath().toString(),
                                    new Object[] { localEncoding, e.getMessage() }),
                            getLocalPath(),
                            e);
                }
            }
        }

        // Exit code 1 marks the path where a hook was consulted; the stream can still be null if
        // that hook returned null.
        if (debug) {
            Debug.leave(dbg, new String[] { cls, mnm, dbgName, "1" });
        }
        // The caller receives the open stream and is responsible for closing it.
        return in;
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.IFileStorage#setContents(com.ibm.team.filesystem.client.internal.IFileOptions, java.io.InputStream, com.ibm.team.filesystem.client.internal.Shed,
     * org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public void setContents(IFileOptions fileOptions, InputStream in, Shed backupShed, IProgressMonitor monitor) throws FileSystemException {
        // As in getContents, the method name is computed only while the debugger is on.
        String mnm = dbg.isOn() ? new Mnm() {}.get() : null;

        if (debug) {
            Debug.enter(dbg, new String[] { cls, mnm, dbgName });
        }

        // This check runs before the try block, so when the options are null the finally block
        // never runs and the stream stays with the caller to close.
        if (fileOptions == null) {
            throw new IllegalStateException();
        }
        // setup our progress montior
        SubMonitor progress = SubMonitor.convert(monitor, 1);
        // Records whether the hook reported that the content changed; the finally block uses it to
        // decide whether a close failure matters.
        boolean success = false;

        try {

            // Check for special binary content.
            if (isSpecialBinaryContent(fileOptions)) {
                // Special binary content receives only the stream, with no options or encoding; a
                // FileSystemException from the check itself propagates unwrapped, unlike in
                // getContents.
                success = updateSpecialContents(in);
            } else {
                // The encoding argument is always null here, so updateContents must take whatever
                // encoding it needs from the options.
                success = updateContents(in, fileOptions, null);
            }

        } finally {
            // Finishes the single unit of progress even when a hook throws.
            progress.done();

            // After the null check has passed, this method owns the stream and closes it on every
            // exit, whether normal or exceptional.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // A close failure is raised only if the hook reported a change. For example,
                    // if updateContents returns true and close throws, a FileSystemException
                    // results; if it returns false or the hook threw, the close error is dropped
                    // and any hook exception propagates instead.
                    if (success) {
                        throw new FileSystemException(e);
                    }
                }
            }
        }

        // The leave record is written only on a normal return.
        if (debug) {
            Debug.leave(dbg, new String[] { cls, mnm, dbgName });
        }
    }

} // SCMEEFileStorage
