package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.scm.common.IVersionableHandle;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The progress monitor used to report the progress of downloading a file from the Team Server
 * to the local file system.
 */
public interface IDownloadMonitor {

	/**
	 * Start downloading content to the local file system
	 * @param location the location where the file is being downloaded.
	 * @param content the content giving information about the file
	 * @param handle the handle to the remote server
	 */
	public void startDownload(IPath location, IContent content, IVersionableHandle handle);

	/**
	 * Return the progress monitor to use when reporting the progress of the download
	 * @return the progress monitor to use when reporting the progress of the download
	 */
	public IProgressMonitor getProgressMonitor();
}
