/*
 * Presents a shared local file as an Eclipse encoded storage, so it can serve as the local side of
 * a storage merge. The constructor loads the file's stored content properties once, and getCharset
 * answers from that snapshot. Contents, path, name and read-only state are read from the file on
 * each call.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations.merge;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IContentExaminer;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.TempHelper;

import java.io.InputStream;

import org.eclipse.core.resources.IEncodedStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

public class ShareableStorage extends PlatformObject implements
        IEncodedStorage {

    private Shareable shareable;
    private IContentProperties properties;

    public ShareableStorage(IShareable shareable, IProgressMonitor progress) throws FileSystemClientException {
        // The cast requires the Shareable implementation, because getFileStorage is reached only
        // through it.
        this.shareable = (Shareable) shareable;
        IContentExaminer contentExaminer = SharingManager.getInstance().getContentExaminer();
        properties = contentExaminer.findStoredProperties(shareable, progress);
    }

    public String getCharset() throws CoreException {
        return properties.getEncoding();
    }

    public InputStream getContents() throws CoreException {
        return shareable.getFileStorage().getContents();
    }

    public IPath getFullPath() {
        return shareable.getFullPath();
    }

    public String getName() {
        return shareable.getLocalPath().lastSegment();
    }

    /**
     * Any failure to read the flag reports the file as read-only.
     */
    public boolean isReadOnly() {
        try {
            return shareable.getFileStorage().isReadOnly(TempHelper.MONITOR);
        } catch (FileSystemClientException e) {
            return true;
        }
    }
}
