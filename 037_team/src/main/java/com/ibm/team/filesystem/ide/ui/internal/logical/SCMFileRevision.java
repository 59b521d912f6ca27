/*
 * Exposes a remote file item as a Team history file revision. Name, timestamp and content
 * identifier come straight from the item, while the contents are fetched only when getStorage is
 * called, through the component context. The item holds every property, so none are reported
 * missing and withAllProperties returns the same object.
 */
package com.ibm.team.filesystem.ide.ui.internal.logical;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.common.IFileItem;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.core.history.IFileRevision;
import org.eclipse.team.core.history.provider.FileRevision;

public class SCMFileRevision extends FileRevision {

	private final ComponentResourceMappingContext componentInfo;
	private final IFileItem fileItem;
	
	public SCMFileRevision(ComponentResourceMappingContext componentInfo, IFileItem fileItem) {
		this.componentInfo = componentInfo;
		this.fileItem = fileItem;
	}

	public IFileItem getFileItem() {
		return fileItem;
	}
	
	public String getName() {
		return fileItem.getName();
	}

	/**
	 * File system failures are rethrown as a CoreException that carries their status, because this
	 * method may only throw CoreException.
	 */
	public IStorage getStorage(IProgressMonitor monitor) throws CoreException {
		try {
			return componentInfo.getStorage(fileItem, monitor);
		} catch (FileSystemException e) {
			throw new CoreException(FileSystemStatusUtil.getStatusFor(e));
		}
	}

	public boolean isPropertyMissing() {
		return false;
	}
	
	public IFileRevision withAllProperties(IProgressMonitor monitor) throws CoreException {
		return this;
	}

	/**
	 * Uses the UUID value of the state id, so revisions of the same state share an identifier.
	 */
	public String getContentIdentifier() {
		return fileItem.getStateId().getUuidValue();
	}

	public long getTimestamp() {
		return fileItem.getFileTimestamp().getTime();
	}

	public String getAuthor() {
		return super.getAuthor();
	}

	public String getComment() {
		return super.getComment();
	}

}
