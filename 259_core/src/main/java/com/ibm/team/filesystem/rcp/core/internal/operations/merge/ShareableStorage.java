/*
 * Adapts a local shared file to IEncodedStorage for the merger. The stored content properties are
 * looked up once, in the constructor, so getCharset reports the encoding recorded at that time.
 * Contents, path, name and read-only state are read from the file each time they are asked for.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations.merge;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IContentExaminer;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;

import java.io.InputStream;

import org.eclipse.core.resources.IEncodedStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

public class ShareableStorage extends PlatformObject implements IEncodedStorage {

    private Shareable shareable;
    private IContentProperties properties;
    
    public ShareableStorage(IShareable shareable, IProgressMonitor progress) throws FileSystemClientException {
        // The cast requires the concrete Shareable class, whose getFileStorage supplies contents
        // and read-only state.
        this.shareable = (Shareable)shareable;
        IContentExaminer contentExaminer = SharingManager.getInstance().getContentExaminer();
        properties = contentExaminer.findStoredProperties(shareable, progress);
    }
    
    @Override
    public String getCharset() throws CoreException {
        // Returns the encoding from the stored properties, not one detected from the current
        // bytes.
        return properties.getEncoding();
    }

    @Override
    public InputStream getContents() throws CoreException {
        return shareable.getFileStorage().getContents();
    }

    @Override
    public IPath getFullPath() {
        return shareable.getFullPath();
    }

    @Override
    public String getName() {
        // The name comes from the local path's last segment, while getFullPath reports the
        // shareable's full path.
        return shareable.getLocalPath().lastSegment();
    }

    @Override
    public boolean isReadOnly() {
        return shareable.getFileStorage().isReadOnly();
    }
}
