/*
 * Presents one repository file content as a read-only IEncodedStorage for the merger. The object
 * only holds the repository, item, content, path, line delimiter and monitor. Each getContents
 * call opens a new FileContentInputStream from them, while the charset comes from the content's
 * character encoding and the name from the path's last segment.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations.merge;

import com.ibm.team.filesystem.client.internal.utils.FileContentInputStream;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.io.InputStream;

import org.eclipse.core.resources.IEncodedStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

public class FileContentStorage extends PlatformObject implements IEncodedStorage {

    private IFileItemHandle item;
    private IFileContent content;
    private ITeamRepository repository;
    private IPath path;
    private final FileLineDelimiter lineDelimeter;
    /**
     * The same monitor is handed to every stream this storage opens.
     */
    private final IProgressMonitor monitor;

    public FileContentStorage(ITeamRepository repository, IFileItemHandle item, IFileContent content, IPath path, IProgressMonitor monitor) {
        // Uses the content's own stored delimiter, so content must not be null here.
        this(repository, item, content, path, content.getLineDelimiter(), monitor);
    }
    
    /**
     * Lets the caller read the content with a different line delimiter than the one stored with
     * it.
     */
    public FileContentStorage(ITeamRepository repository, IFileItemHandle item, IFileContent content, IPath path, FileLineDelimiter lineDelimeter, IProgressMonitor monitor) {
        this.repository = repository;
        this.item = item;
        this.content = content;
        this.path = path;
        this.lineDelimeter = lineDelimeter;
        this.monitor = monitor;
    }
    
    @Override
    public String getCharset() throws CoreException {
        return content.getCharacterEncoding();
    }
    
    @Override
    public InputStream getContents() throws CoreException {
        // Opens a new stream on each call; closing it is up to the caller.
        return new FileContentInputStream(repository, item, content, lineDelimeter, monitor);
    }

    @Override
    public IPath getFullPath() {
        return path;
    }
    
    @Override
    public String getName() {
        return path.lastSegment();
    }
    
    @Override
    public boolean isReadOnly() {
        return true;
    }

}
