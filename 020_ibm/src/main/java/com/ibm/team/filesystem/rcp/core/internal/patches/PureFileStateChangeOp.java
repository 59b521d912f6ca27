/*
 * Supplies the before and after contents, file states, line delimiters and content-change test for
 * a file versionable, building on the repository fetching done by PureStateChangeOp. Each stream
 * getter fetches the file item for its side, wraps the item's repository content in a local buffer
 * through TemporaryOutputStream, and holds the result in a soft reference that the garbage
 * collector may clear. A side that is absent or not a file yields an empty stream. copy shares the
 * held buffers with the new op by raising their reference counts, and dispose releases whatever
 * buffers are still reachable.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.client.internal.FileContentInputStreamProvider;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.core.utils.StreamReference;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.ItemWithLinks;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;
import java.lang.ref.SoftReference;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class PureFileStateChangeOp extends PureStateChangeOp {

	/**
	 * Buffered after-content. An empty reference, either never filled or cleared under memory
	 * pressure, makes the next getAfterStream fetch and buffer the content again.
	 */
	private SoftReference<StreamReference> afterStream = new SoftReference<StreamReference>(null);
	private SoftReference<StreamReference> beforeStream = new SoftReference<StreamReference>(null);

	public PureFileStateChangeOp(ITeamRepository repository, ItemId<IComponent> component, StateId<IVersionable> before, StateId<IVersionable> after, VersionablePath knownPathSegments) {
		super(repository, component, before, after, knownPathSegments);
	}
	
	public PureFileStateChangeOp(SerializationContext ctxt, IProgressMonitor monitor) throws TeamRepositoryException {
		super(ctxt, monitor);
	}
	
	/**
	 * Returns the cached buffer if the soft reference still holds one; otherwise it fetches the
	 * after file item and buffers its content. Repository failures from either step surface as
	 * FileSystemException.
	 */
	@Override
	public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemException {
		// The monitor gets 100 units, but only 20 of them are handed to the item fetch.
		SubMonitor progress= SubMonitor.convert(monitor, 100);
		IInputStreamProvider afterStream = this.afterStream.get();
		if (afterStream == null) {
			ItemWithLinks<IFileItem> afterItem;
			try {
				afterItem = getAfterFileItem(progress.newChild(20));
			} catch (TeamRepositoryException e) {
				throw new FileSystemException(e);
			}
			// When the after side is missing or is not a file, for example a deleted file, its
			// content is treated as empty rather than failing.
			if (afterItem == null) {
				afterStream = EmptyInputStreamProvider.getDefault();
			} else { 
				try {
					IFileItem item = afterItem.getItem();
					afterStream = TemporaryOutputStream.createLocalBuffer(new FileContentInputStreamProvider(getRepository(), item, item.getContent()), null);
				} catch (IOException exception) {
					throw new FileSystemException(exception);
				}
			}
		} 
		// The soft reference is replaced on every call, including when the buffer was found in the
		// cache.
		this.afterStream = new SoftReference<StreamReference>(StreamReference.create(afterStream));
		return afterStream;
	}
	
	/**
	 * Mirrors getAfterStream for the before side, caching in beforeStream.
	 */
	@Override
	public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress= SubMonitor.convert(monitor, 100);
		IInputStreamProvider beforeStream = this.beforeStream.get();
		if (beforeStream == null) {
			ItemWithLinks<IFileItem> beforeItem;
			try {
				beforeItem = getBeforeFileItem(progress.newChild(20));
			} catch (TeamRepositoryException e) {
				throw new FileSystemException(e);
			}
			// A missing or non-file before side, as with an added file, reads as empty content.
			if (beforeItem == null) {
				beforeStream = EmptyInputStreamProvider.getDefault();
			} else { 
				try {
					IFileItem item = beforeItem.getItem();
					beforeStream = TemporaryOutputStream.createLocalBuffer(new FileContentInputStreamProvider(getRepository(), item, item.getContent()), null);
				} catch (IOException exception) {
					throw new FileSystemException(exception);
				}
			}
		}
		this.beforeStream = new SoftReference<StreamReference>(StreamReference.create(beforeStream));
		return beforeStream;
	}
	
	/**
	 * Only buffers still held by the soft references can be released; a cleared reference gives
	 * null, which disposeStream ignores.
	 */
	@Override
	public void dispose() {
		disposeStream(beforeStream.get());
		disposeStream(afterStream.get());
	}
	
	/**
	 * An IOException is logged rather than thrown, so dispose still goes on to release the after
	 * stream after a failure on the before stream.
	 */
	private void disposeStream(IInputStreamProvider provider) {
		if (provider instanceof DisposableInputStreamProvider) {
			DisposableInputStreamProvider prov = (DisposableInputStreamProvider) provider;
			try {
				prov.dispose();
			} catch (IOException e) {
				StatusUtil.log(this, e);
			}
		}
	}
	
	/**
	 * The copy keeps the same repository, component, states and path, and shares the buffered
	 * streams instead of fetching them again.
	 */
	@Override
	public PatchOp copy() {
		PureFileStateChangeOp result = new PureFileStateChangeOp(getRepository(), getComponent(), getBeforeState(), getAfterState(), getKnownPathSegments());
		result.beforeStream = copySoftRef(this.beforeStream);
		result.afterStream = copySoftRef(this.afterStream);
		return result;
	}
	
	/**
	 * incRef gives the copy its own count on the shared StreamReference, so one op's dispose does
	 * not leave the other without a buffer. A cleared reference gives the copy an empty one, and
	 * the copy will fetch again.
	 */
	private SoftReference<StreamReference> copySoftRef(SoftReference<StreamReference> toCopy) {
		StreamReference sr = toCopy.get();
		if(sr == null)
			return new SoftReference<StreamReference>(null);
		return new SoftReference<StreamReference>(sr.incRef());
	}

	/**
	 * Equality comes entirely from PureStateChangeOp's checks on states, repository and component
	 * plus the exact-class test. The inherited hashCode stays consistent with this.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(!super.equals(obj))
			return false;
		if(getClass() != obj.getClass())
			return false;
		return true;
	}

	@Override
	public boolean hasContentChange(SubMonitor progress) throws TeamRepositoryException {
		// Two units, one for each side's fetch.
		progress.setWorkRemaining(2);
		
		ItemWithLinks<IFileItem> beforeFileItem = getBeforeFileItem(progress.newChild(1));
		ItemWithLinks<IFileItem> afterFileItem = getAfterFileItem(progress.newChild(1));
		
		// Both sides must be file items here, because the fetch results are dereferenced without a
		// null check. The content objects are compared with sameContent.
		return !beforeFileItem.getItem().getContent().sameContent(afterFileItem.getItem().getContent());
	}
	
	@Override
	public FileState getBeforeState(FileState currentState, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		SubMonitor sub = SubMonitor.convert(monitor, 2);
		ItemWithLinks<IFileItem> fileItem = getBeforeFileItem(sub.newChild(1));
		// A side that is not a file falls back to the superclass's state, which is derived from
		// currentState.
		if (fileItem == null) {
			return super.getBeforeState(currentState, sub.newChild(1));
		}
		// The state is built from the fetched item together with its external links.
		return ClientFileStateFactory.create(getRepository(), fileItem.getItem().getItemType(), fileItem);
	}
	
	@Override
	public FileState getAfterState(FileState currentState, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		SubMonitor sub = SubMonitor.convert(monitor, 2);
		ItemWithLinks<IFileItem> fileItem = getAfterFileItem(sub.newChild(1));
		if (fileItem == null) {
			return super.getAfterState(currentState, sub.newChild(1));
		}
		return ClientFileStateFactory.create(getRepository(), fileItem.getItem().getItemType(), fileItem);
	}

	@Override
	protected FileLineDelimiter getAfterLineDelimiter(IProgressMonitor monitor) throws TeamRepositoryException {
		// Both a missing file and a non-text content type give LINE_DELIMITER_NONE. Only text
		// content reports the delimiter recorded on the item's content.
		SubMonitor sub = SubMonitor.convert(monitor, 1);
		ItemWithLinks<IFileItem> fileItem = getAfterFileItem(sub.newChild(1));
		if (fileItem == null) {
			return FileLineDelimiter.LINE_DELIMITER_NONE;
		}
		String contentType = fileItem.getItem().getContentType();
		if (FileState.isTextType(contentType)) {
			return fileItem.getItem().getContent().getLineDelimiter();
		}
		return FileLineDelimiter.LINE_DELIMITER_NONE;
	}

	/**
	 * Same rules as getAfterLineDelimiter, applied to the before side.
	 */
	@Override
	protected FileLineDelimiter getBeforeLineDelimiter(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor sub = SubMonitor.convert(monitor, 1);
		ItemWithLinks<IFileItem> fileItem = getBeforeFileItem(sub.newChild(1));
		if (fileItem == null) {
			return FileLineDelimiter.LINE_DELIMITER_NONE;
		}
		String contentType = fileItem.getItem().getContentType();
		if (FileState.isTextType(contentType)) {
			return fileItem.getItem().getContent().getLineDelimiter();
		}
		return FileLineDelimiter.LINE_DELIMITER_NONE;
	}
}
