/*
 * Simulates IBM i library storage on the local disk for tests, mapping a library location (prefix
 * plus library name, optional file, optional member) to a path under SIMULER_AREA/QSYS.LIB ending
 * in .LIB, .FILE and .MBR entries. Whether an instance acts as a file or a folder is settled once
 * in the constructor, and most operations branch on that flag. Reads decode bytes with the JVM's
 * file.encoding and re-encode them to the server encoding, unless the content is binary or has no
 * line delimiter. Writes go the other way, and the static counter records each text write.
 * Directory entries become FileStorageWrapper children, and resolveChildStorage gives each of them
 * its own simulated storage.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal.test;

import com.ibm.team.enterprise.scmee.ibmi.IBMiLibraryLocation;
import com.ibm.team.enterprise.scmee.ibmi.internal.IBMiFileStorage;
import com.ibm.team.enterprise.scmee.ibmi.internal.IBMiSCMConstants;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileStorage;
import com.ibm.team.filesystem.client.internal.FileStorageWrapper;
import com.ibm.team.filesystem.client.internal.IFileOptions;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.IShareableInternal;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.internal.exceptions.ContentRetrievalFailure;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.ReaderToInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Implementation of the storage for IBMi.
 * <p>
 * This is only a very simple implementation for the purpose of unit tests.
 * 
 */
@SuppressWarnings("restriction")
public class IBMiSimulatedStorage extends IBMiFileStorage
{
    /**
     * Counts each entry into updateContents across all instances; it is static and never reset
     * here, so a test should note it before an action and compare after.
     */
    public static int UPDATE_CONTENTS_CALLS;

    private File file;

    /**
     * Fixed at construction and not re-read from disk afterwards, so later calls trust it even if
     * the path is changed outside this object.
     */
    private boolean isFile;

    /**
     * Constructor.
     * 
     * @param storage
     * @param resourceTypeHint
     */
    public IBMiSimulatedStorage(IFileStorage storage, ResourceType resourceTypeHint)
    {
        super(storage);

        // The location comes from adapting the shareable's full path; a path that does not adapt,
        // or an empty location, fails with IllegalArgumentException before any path is built.
        IBMiLibraryLocation location = (IBMiLibraryLocation) storage.getShareable().getFullPath().getAdapter(IBMiLibraryLocation.class);
        if (location == null)
        {
            // Should be an library location.
            throw new IllegalArgumentException();
        }
        if (location.isEmpty())
        {
            // Should be an library location.
            throw new IllegalArgumentException();
        }

        file = new File(new File(SIMULER_AREA, "QSYS.LIB"), location.getPrefix() + location.getLibname() + ".LIB"); //$NON-NLS-1$ //$NON-NLS-2$
        String filename = location.getFilename();
        // The file and member levels are appended only when present, so a location naming just a
        // library maps to a bare .LIB directory.
        if (filename != null)
        {
            file = new File(file, filename + ".FILE"); //$NON-NLS-1$
        }

        String member = location.getMember();
        if (member != null)
        {
            file = new File(file, member + ".MBR"); //$NON-NLS-1$
        }

        // An existing path decides file versus folder; for a missing path only a FILE hint makes a
        // file, so any other hint, null included, makes a folder.
        if (file.exists())
        {
            isFile = file.isFile();
        }
        else
        {
            isFile = (resourceTypeHint == ResourceType.FILE);
        }
    }

    /**
     * Reads the file with the local encoding and returns it re-encoded with the server encoding.
     */
    @Override
    protected InputStream getEncodedContents(String localEncoding, String serverEncoding) throws UnsupportedEncodingException, ContentRetrievalFailure
    {
        try
        {
            // Decodes the bytes with the local encoding and re-encodes them to the server
            // encoding; a missing file becomes a ContentRetrievalFailure carrying the local path.
            return new ReaderToInputStream(new InputStreamReader(new FileInputStream(file), localEncoding), serverEncoding);
        }
        catch (FileNotFoundException ex)
        {
            throw new ContentRetrievalFailure(getLocalPath().toPath(), ex);
        }
    }

    /**
     * Creates the folder and any missing parents through mkdirs whatever createParents says; the
     * assert only runs when assertions are enabled.
     */
    @Override
    public void create(boolean createParents, Object additionaInfo, IProgressMonitor progress) throws FileSystemException
    {
        file.mkdirs();

        assert (file.exists());
    }

    /**
     * Needs options and a file-type storage, first making an empty file (createNewFile leaves an
     * existing one alone) and then filling it; text content passes the CCSID property as the local
     * code page.
     */
    @Override
    public void create(IFileOptions fileOptions, InputStream in, IProgressMonitor progress) throws FileSystemException
    {
        if (fileOptions == null)
        {
            throw new IllegalArgumentException();
        }

        if (!isFile)
        {
            throw new IllegalStateException();
        }

        try
        {
            file.createNewFile();
        }
        catch (IOException e)
        {
            throw new FileSystemException(NLS.bind("Failed to create file {0} : {1}", file.getAbsolutePath(), new Object[] { e.getMessage() }), e);
        }

        // The property is a string parsed by Boolean.valueOf, so a missing value or anything but
        // "true" (in any case) means text.
        boolean isBinary = Boolean.valueOf((String) fileOptions.getProperties().get("isBinary"));
        if (isBinary)
        {
            updateSpecialContents(in);
        }
        else
        {
            updateContents(in, fileOptions, (String) fileOptions.getProperties().get(IBMiSCMConstants.KEY_CCSID));
        }
    }

    /**
     * Children go before the directory itself, because File.delete cannot remove a non-empty
     * directory.
     */
    @Override
    public void delete(IProgressMonitor monitor) throws FileSystemException
    {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        Collection<IFileStorage> children = getChildren(true, progress.newChild(1));

        // Progress starts at 100 units, spends 1 on listing, then resets to 10 per child plus 10
        // for this entry; e.g. 3 children give 40 units.
        progress.setWorkRemaining(10 * children.size() + 10);

        for (IFileStorage child : getChildren(true, monitor))
        {
            child.delete(new Shed(null), progress.newChild(10));
        }

        try
        {
            file.delete();
            progress.worked(10);
            // File.delete reports failure by returning false rather than throwing, so existence is
            // checked again to turn a failed delete into an exception.
            if (file.exists())
            {
                throw new FileSystemException(NLS.bind("Failed to delete {0} it still exists", file.getAbsolutePath(), new Object[0]));
            }
        }
        finally
        {
            progress.done();
        }
    }

    @Override
    public String getActualName()
    {
        return file.getName();
    }

    /**
     * Only folders can have children; the child's wrapper gets a new simulated storage built from
     * its own location and the given type hint.
     */
    @Override
    public void resolveChildStorage(FileStorageWrapper childStorage, String name, ResourceType type)
    {
        if (!isFile)
        {
            childStorage.setUnderlyingStorage(new IBMiSimulatedStorage(childStorage, type));
        }
        else
        {
            throw new IllegalStateException(NLS.bind("Trying to resolve child {0} of file {1}", name, new Object[] { childStorage.getShareable().getLocalPath().toString() }));
        }
    }

    /**
     * A file, or a directory that listFiles cannot read (null), yields an empty list; every listed
     * entry is wrapped with type FILE, whatever it is on disk.
     */
    public Collection<IFileStorage> getChildren(boolean refreshAllowed, IProgressMonitor progress) throws FileSystemException
    {
        if (isFile)
        {
            return new ArrayList<IFileStorage>();
        }

        File[] listing = file.listFiles();
        if (listing == null)
        {
            return new ArrayList<IFileStorage>();
        }

        ArrayList<IFileStorage> children = new ArrayList<IFileStorage>(listing.length);
        ISandbox sandbox = getSandbox();
        IRelativeLocation path = getLocalPath();

        for (File child : listing)
        {
            IShareableInternal childShareable = new Shareable(sandbox, path.append(child.getName()), ResourceType.FILE);
            IFileStorage storage = new FileStorageWrapper(childShareable, getStorage(), ResourceType.FILE);
            children.add(storage);
        }

        return children;
    }

    public IRelativeLocation getIDEPath()
    {
        return getLocalPath();
    }

    /**
     * Equal to the modification stamp, the last-modified time in milliseconds, which
     * File.lastModified gives as 0 for a missing path.
     */
    public long getLocalTimeStamp() throws FileSystemException
    {
        return getModificationStamp();
    }

    @Override
    public long getModificationStamp() throws FileSystemException
    {
        return file.lastModified();
    }

    /**
     * Only a file has a parent here: a FOLDER wrapper over the parent of its local path; a folder
     * returns null.
     */
    public IFileStorage getParent()
    {
        if (isFile)
        {
            Shareable shareable = new Shareable(getSandbox(), getStorage().getShareable().getLocalPath().getParent(), ResourceType.FOLDER);
            IFileStorage storage = new FileStorageWrapper(shareable, ResourceType.FOLDER);

            return storage;
        }
        return null;
    }

    /**
     * The target must adapt to java.io.File, otherwise IllegalStateException is thrown; the move
     * itself is a File.renameTo.
     */
    @Override
    public void move(FileStorage targetStorage, IProgressMonitor monitor) throws FileSystemException
    {
        File target = (File) targetStorage.getAdapter(java.io.File.class);
        if (target != null)
        {
            file.renameTo(target);
        }
        else
        {
            throw new IllegalStateException(targetStorage.toString());
        }
    }

    @Override
    public boolean storageExists(IProgressMonitor progress) throws FileSystemException
    {
        return file.exists();
    }

    /**
     * Options are required; a directory gives null, binary content and a null or NONE delimiter
     * give the raw bytes, and any other delimiter gives contents re-encoded from the local to the
     * server encoding.
     */
    public InputStream getContents(IFileOptions fileOptions) throws ContentRetrievalFailure
    {
        if (fileOptions == null)
        {
            throw new IllegalArgumentException();
        }

        if (file.isDirectory())
        {
            return null;
        }
        else
        {
            try
            {
                boolean isBinaryCode = Boolean.valueOf((String) fileOptions.getProperties().get("isBinary"));
                if (isBinaryCode)
                {
                    return new FileInputStream(file);
                }

                // Without a delimiter the raw stream is returned
                FileLineDelimiter lineDelimiter = fileOptions.getLineDelimiter();
                if (lineDelimiter == null)
                {
                    lineDelimiter = FileLineDelimiter.LINE_DELIMITER_NONE;
                }

                if (lineDelimiter.equals(FileLineDelimiter.LINE_DELIMITER_NONE))
                {
                    return new FileInputStream(file);
                }

                // Re-encode the contents from the local encoding to the server encoding
                String localEncoding = retrieveLocalEncoding(fileOptions);

                String serverEncoding = fileOptions.getCharacterEncoding();
                try
                {
                    return new ReaderToInputStream(new InputStreamReader(new FileInputStream(file), localEncoding), serverEncoding);
                }
                catch (UnsupportedEncodingException e)
                {
                    throw new ContentRetrievalFailure(NLS.bind("Error getting contents of {0}, unsupported encoding {1} : {2} ", getLocalPath().toString(),
                            new Object[] { localEncoding, e.getMessage() }), getLocalPath(), e);
                }
            }
            catch (FileSystemException e)
            {
                // Failures while finding the encoding or opening the file are reported as
                // ContentRetrievalFailure with the local path.
                throw new ContentRetrievalFailure(NLS.bind("Error determining encoding of {0} : {1}", getLocalPath().toString(), new Object[] { e.getMessage() }),
                        getLocalPath(), e);
            }
            catch (FileNotFoundException e)
            {
                throw new ContentRetrievalFailure(NLS.bind("Failure to read file", getLocalPath().toString(), new Object[] { e.getMessage() }), null, e);
            }
        }
    }

    /**
     * Folders cannot hold contents: the given stream is closed and an exception is thrown.
     */
    public void setContents(IFileOptions fileOptions, InputStream in, Shed backupShed, IProgressMonitor monitor) throws FileSystemException
    {
        // 100 progress units, of which the backup takes 1; done() runs in the finally block, on
        // success or on error.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try
        {
            if (!isFile)
            {
                // A folder cannot hold contents, so the caller's stream is closed before the
                // refusal and is not left open.
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        throw new FileSystemException(NLS.bind("Unable to set contents of {0} due to {1}", getLocalPath(), new Object[] { e.getMessage() }), e);
                    }
                }
                throw new FileSystemException(NLS.bind("Unable to set contents of dataset {0}", getLocalPath(), new Object[0]));
            }

            boolean isBinaryCode = Boolean.valueOf((String) fileOptions.getProperties().get("isBinary"));

            // The current shareable goes to the backup shed before anything is overwritten.
            backupShed.backupIfDirty(getStorage().getShareable(), progress.newChild(1));

            if (isBinaryCode)
            {
                updateSpecialContents(in);
            }
            else
            {
                // A null code page makes updateContents fall back to retrieveLocalEncoding, i.e.
                // file.encoding.
                updateContents(in, fileOptions, null);
            }
        }
        finally
        {
            progress.done();
        }
    }

    /**
     * Reports false without reading the stream or touching the file, so a binary create leaves the
     * empty file that createNewFile made.
     */
    @Override
    protected boolean updateSpecialContents(InputStream contentStream) throws FileSystemException
    {
        return false;
    }

    /**
     * Input is in the server encoding and is re-encoded into localCodePage when it is not blank,
     * else into file.encoding; a NONE delimiter copies bytes unchanged, and a null delimiter
     * throws NullPointerException on equals.
     */
    @Override
    protected boolean updateContents(InputStream in, IFileOptions fileOptions, String localCodePage) throws FileSystemException
    {
        UPDATE_CONTENTS_CALLS++;

        boolean success = false;
        InputStream contentStream = null;

        try
        {
            FileLineDelimiter lineDelimiter = fileOptions.getLineDelimiter();
            String serverEncoding = fileOptions.getCharacterEncoding();

            if (!lineDelimiter.equals(FileLineDelimiter.LINE_DELIMITER_NONE))
            {
                contentStream = new ReaderToInputStream(new InputStreamReader(in, serverEncoding), (localCodePage != null && localCodePage.trim().length() >= 1) ? localCodePage
                        : retrieveLocalEncoding(fileOptions));
            }
            else
            {
                contentStream = in;
            }

            // FileOutputStream truncates an existing file, so the new contents replace the old
            // ones entirely.
            OutputStream out = new FileOutputStream(file);
            try
            {
                if (contentStream != null)
                {
                    // Copies in 8192-byte chunks until read returns -1; e.g. a 20000-byte input is
                    // written as 8192, 8192 and 3616 bytes.
                    byte[] buf = new byte[8192];
                    int size = contentStream.read(buf);
                    while (size != -1)
                    {
                        out.write(buf, 0, size);
                        size = contentStream.read(buf);
                    }
                }
                success = true;
            }
            finally
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    // A close failure is rethrown only after a successful copy, so it never hides
                    // an exception already thrown by the copy.
                    if (success)
                    {
                        success = false; // Throwing exception (maybe redundant)
                        throw e;
                    }
                }
            }

        }
        catch (IOException e)
        {
            throw new FileSystemException(e);
        }
        finally
        {
            // For a NONE delimiter this closes the caller's own stream, since contentStream is the
            // same object as in.
            if (contentStream != null) try
            {
                contentStream.close();
            }
            catch (IOException e)
            {
                // A close failure is only reported when the write itself succeeded
                if (success) throw new FileSystemException(e);
            }
        }
        // Any failure leaves by exception, so the value returned here is true.
        return success;
    }

    @Override
    protected String retrieveLocalEncoding(IFileOptions options)
    {
        // Always the JVM default file.encoding; the options are not consulted.
        return System.getProperty("file.encoding"); //$NON-NLS-1$
    }

    /**
     * Returns FILE or FOLDER, or null when the storage does not exist.
     */
    @Override
    public ResourceType getResourceType(IProgressMonitor progress) throws FileSystemException
    {
        // A missing path gives null; otherwise the type comes from the flag set at construction.
        if (file.exists())
        {
            return isFile ? ResourceType.FILE : ResourceType.FOLDER;
        }
        return null;
    }
}
