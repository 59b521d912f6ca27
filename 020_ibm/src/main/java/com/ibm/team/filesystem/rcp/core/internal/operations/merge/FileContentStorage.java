/*
 * Read-only merge input that streams one repository version of a file, using a chosen line
 * delimiter. Its own dilemma handler records whether the content was found deleted in the
 * repository while the stream was read, so callers check remoteContentDeleted only after reading.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations.merge;

import com.ibm.team.filesystem.client.internal.utils.FileContentInputStream;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

public class FileContentStorage extends PlatformObject implements IMergeStorage
{
    private IFileItemHandle item;
    private IFileContent content;
    private ITeamRepository repository;
    private IPath path;
    /**
     * Delimiter handed to every content stream opened by getContents.
     */
    private final FileLineDelimiter lineDelimeter;
	private final IProgressMonitor monitor;
	/**
	 * Per-instance handler shared by all streams from this storage; it holds the deleted-content
	 * flag.
	 */
	private MergeFileContentDilemmaHandler dilemmaHandler;

    /**
     * Uses the content's own line delimiter setting.
     */
    public FileContentStorage(ITeamRepository repository, IFileItemHandle item, IFileContent content, IPath path, IProgressMonitor monitor)
    {
        this(repository, item, content, path, content.getLineDelimiter(), monitor);
    }

    public FileContentStorage(ITeamRepository repository, IFileItemHandle item, IFileContent content, IPath path, FileLineDelimiter lineDelimeter, IProgressMonitor monitor)
    {
        this.repository = repository;
        this.item = item;
        this.content = content;
        this.path = path;
        this.lineDelimeter = lineDelimeter;
        this.monitor = monitor;
        dilemmaHandler = new MergeFileContentDilemmaHandler();
    }

    public String getCharset() throws CoreException
    {
        return content.getCharacterEncoding();
    }

    /**
     * Each call opens a new stream, but all of them share the same handler and monitor.
     */
    public InputStream getContents() throws CoreException
    {
		return new FileContentInputStream(repository, item, content, lineDelimeter, dilemmaHandler, monitor);
    }

    public IPath getFullPath()
    {
        return path;
    }

    /**
     * Last segment of the path, or null when no path was given.
     */
    public String getName()
    {
        if (path != null)
            return path.lastSegment();
        return null;
    }

    public boolean isReadOnly()
    {
        return true;
    }

    /**
     * False until a stream from getContents hits deleted repository content; the flag is never
     * reset afterwards.
     */
    public boolean remoteContentDeleted() {
    	return dilemmaHandler.isRemoteContentDeleted();
    }
}
