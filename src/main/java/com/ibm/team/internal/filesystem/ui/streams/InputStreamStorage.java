package com.ibm.team.internal.filesystem.ui.streams;

import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IEncodedStorage;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class smoothes over the official (stupid)
 * way of wrapping an IStorage around a class
 * that allows to read the same piece data again
 * and again by making it act like a file object.
 *
 * @see IStorage
 */
@SuppressWarnings("unchecked")
public final class InputStreamStorage implements IStorage, IEncodedStorage {

    private IInputStreamProvider inputStreamProvider;
    private IPath fullPath;
    private String encoding;

    /**
     * Creates a new input stream storage using the
     * default filesystem encoding (determined by ResourcesPlugin.getEncoding()).
     * @param inputStreamProvider input stream provider to use.
     */
    public InputStreamStorage(IInputStreamProvider inputStreamProvider) {
        this(inputStreamProvider,ResourcesPlugin.getEncoding());
    }
    /**
     * Creates a new input stream storage using the specified
     * character set encoding.
     * @param inputStreamProvider input stream provider to use.
     * @param encoding the character set encoding of the stream
     * in question.
     */
    public InputStreamStorage(IInputStreamProvider inputStreamProvider,
            String encoding) {
        // With no name given, the storage appears as "temp.txt". Content type selection sees the
        // .txt extension.
        this(inputStreamProvider,encoding,"temp.txt");
    }
    /**
     * Creates a new input stream storage using the specified
     * character set encoding.
     * @param inputStreamProvider input stream provider to use.
     * @param encoding the character set encoding of the stream
     * in question.
     * @param filename the filename to make it appear as.
     * The name of the file is very significant for the behavior
     * of some consumers and content type selection. For instance,
     * Eclipse support using a bunch of heuristics for auto selection
     * of content type.
     */
    public InputStreamStorage(IInputStreamProvider inputStreamProvider,String encoding, String filename) {
        this.inputStreamProvider = inputStreamProvider;
        // The timestamp separates paths built in different milliseconds. Two instances created in
        // the same millisecond with the same name share a path.
        long currentTime = System.currentTimeMillis();
        // a made-up path that ends in the given file name
        this.fullPath = new Path("__temporary_pathname__/" + currentTime + "/" + filename);
        this.encoding = encoding;
    }
    @Override
    public InputStream getContents() throws CoreException {
        try {
            // Each call asks the provider for a new stream, with a null monitor. Contents can be
            // read again as often as the provider allows.
            return inputStreamProvider.getInputStream(null);
        } catch(IOException ioe) {
            // IStorage.getContents only declares CoreException, so the IOException travels as a
            // status.
            throw new CoreException(StatusUtil.newStatus(this, ioe));
        }
    }
    @Override
    public IPath getFullPath() {
        return this.fullPath;
    }
    @Override
    public String getName() {
        return fullPath.lastSegment();
    }
    @Override
    public boolean isReadOnly() {
        return true;
    }
    @Override
    public Object getAdapter(Class adapter) {
        return null;
    }
    /**
     * Fixed at construction. With the one-argument constructor this is the workspace encoding as
     * it was at that moment.
     */
    public String getCharset() throws CoreException {
        return encoding;
    }
}
