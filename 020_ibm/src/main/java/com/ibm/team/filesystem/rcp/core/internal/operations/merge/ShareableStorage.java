/*
 * Adapts a shareable file to the Eclipse encoded-storage interface so that its stored contents can
 * be read with the encoding and line delimiter recorded for it. The constructor looks up the
 * stored content properties and the current metadata once and builds file options from them.
 * getContents and getCharset then reuse those options. The name comes from the local path, and
 * read-only status comes from the file storage.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations.merge;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IContentExaminer;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileOptions;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.IFileOptions;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.exceptions.ContentRetrievalFailure;

import java.io.InputStream;

import org.eclipse.core.resources.IEncodedStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.SubMonitor;

public class ShareableStorage extends PlatformObject implements IEncodedStorage {
	private Shareable shareable;
	private IFileOptions options;
	
	public ShareableStorage(IShareable shareable, IProgressMonitor progress) throws FileSystemException {
		// The cast requires the concrete Shareable class, so passing any other IShareable
		// implementation fails here with a ClassCastException.
		this.shareable = (Shareable) shareable;
		// Two units of work are used: one for reading the stored content properties and one for
		// fetching the metadata properties.
		SubMonitor monitor = SubMonitor.convert(progress, 2);
		
		IContentExaminer contentExaminer = SharingManager.getInstance().getContentExaminer(shareable);
		IContentProperties contentProperties = contentExaminer.findStoredProperties(shareable, monitor.newChild(1));
		// Line delimiter, encoding and current metadata are captured only at construction time, so
		// later changes to the file's stored properties are not reflected in this object.
		options = new FileOptions(false, contentProperties.getLineDelimiter(), contentProperties.getEncoding(), shareable.getMetadataProperties(monitor.newChild(1)).getCurrentProperties());
	}
	
	public String getCharset() throws CoreException {
		return options.getCharacterEncoding();
	}
	
	public InputStream getContents() throws CoreException {
		try {
			return shareable.getFileStorage().getContents(options);
		} catch (ContentRetrievalFailure e) {
			throw new CoreException(FileSystemStatusUtil.getStatusFor(e));
		}
	}
	
	public IPath getFullPath() {
		return (IPath)shareable.getFullPath().getAdapter(IPath.class);
	}
	
	public String getName() {
		return shareable.getLocalPath().getName();
	}
	
	public boolean isReadOnly() {
		try {
			return shareable.getFileStorage().isReadOnly(TempHelper.MONITOR);
		} catch (FileSystemException e) {
			return true;
		}
	}
}
