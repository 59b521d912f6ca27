/*
 * Wraps a stream provider as read-only Eclipse storage with a charset, so provider-backed content
 * can be used where an IStorage is expected. Each instance gets a synthetic path made of a fixed
 * prefix, the creation time in milliseconds and a file name. getName returns the last segment of
 * that path. Reading delegates to the provider, and its IOException is rethrown as a
 * CoreException.
 */
package com.ibm.team.filesystem.rcp.core.internal.streams;

import com.ibm.team.filesystem.client.internal.TempHelper;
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

public class InputStreamStorage implements IStorage, IEncodedStorage {

    private IInputStreamProvider inputStreamProvider;
    private IPath fullPath;
    private String encoding;

    /**
     * Uses the workspace default encoding from ResourcesPlugin, then chains on to the default name
     * "temp.txt".
     */
    public InputStreamStorage(IInputStreamProvider inputStreamProvider) {
        this(inputStreamProvider, ResourcesPlugin.getEncoding());
    }

    public InputStreamStorage(IInputStreamProvider inputStreamProvider, String encoding) {
        this(inputStreamProvider, encoding, "temp.txt");
    }

    public InputStreamStorage(IInputStreamProvider inputStreamProvider, String encoding, String filename) {
        this.inputStreamProvider = inputStreamProvider;
        final long currentTime = System.currentTimeMillis();
        // Example: created at 1000 ms with the default name, the path is
        // __temporary_pathname__/1000/temp.txt. Two instances made in the same millisecond with
        // the same name get equal paths.
        this.fullPath = new Path("__temporary_pathname__/" + currentTime + "/" + filename);
        this.encoding = encoding;
    }

    public InputStream getContents() throws CoreException {
        try {
            // IStorage.getContents takes no monitor, so the shared TempHelper monitor is passed to
            // the provider instead.
            return this.inputStreamProvider.getInputStream(TempHelper.MONITOR);
        } catch (IOException e) {
            throw new CoreException(StatusUtil.newStatus(this, e));
        }
    }

    public IPath getFullPath() {
        return this.fullPath;
    }

    public String getName() {
        // This is the file name given at construction, unless that name contains slashes, in which
        // case only its last part is returned.
        return this.fullPath.lastSegment();
    }

    public boolean isReadOnly() {
        return true;
    }

    @SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter) {
        // No adapters are offered; this always returns null.
        return null;
    }

    @Override
    public String getCharset() {
        return this.encoding;
    }

}
