/*
 * Re-shares a local Eclipse project with a remote folder of a component, then fills the copy file
 * area with per-item metadata for the loaded tree. reShare shares the project through a
 * SharingDescriptor and fetches a load tree for the remote folder. It then runs loadMetadata
 * inside the copy file area under the shareable's scheduling rule, stores the tree's configuration
 * state, and refreshes local changes. loadMetadata walks the tree's updates and maps each one to a
 * workspace path. For each update it records either info for a matching local resource or info
 * built from the remote content alone. For a local file paired with a remote file, sameContents
 * keeps the local hash and modification stamp only when the converted local bytes match the remote
 * content.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations.share;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.FileSystemManager;
import com.ibm.team.filesystem.client.internal.FileSystemServiceProxy;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingDescriptor;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.filesystem.common.internal.dto.LoadTree;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.ContentLineDelimiterError;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.common.utils.HashComputingInputStream;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.common.utils.VerifyConvertToCRInputStream;
import com.ibm.team.repository.common.utils.VerifyConvertToCRLFInputStream;
import com.ibm.team.repository.common.utils.VerifyConvertToLFInputStream;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.ISyncTime;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

public class ReshareProject {

	/**
	 * Size of the scratch buffer that loadMetadata allocates once and shares with sameContents to
	 * drain hashing streams: 16 * 1024 = 16384 bytes.
	 */
	private final static int BUFFER_LENGTH = 16 * 1024;
	final IConnection connection;
	final IComponent component;
	final IProject localProject;
	final IFolderHandle remoteProject;
	final boolean overwrite;
	/**
	 * Default copy file area, taken once in the constructor; it runs the metadata load and
	 * receives every item info.
	 */
	private CopyFileAreaStore cfa;
	
	public ReshareProject(final IConnection connection, final IComponent component, IFolderHandle remoteProject, IProject localProject, boolean overwrite) {
		this.connection = connection;
		this.component = component;
		this.remoteProject = remoteProject;
		this.localProject = localProject;
		this.overwrite = overwrite;
		this.cfa = CopyFileAreaStore.getDefaultCopyFileArea();
	}

	/**
	 * Shares the project, loads the remote tree, records metadata and sync state, then refreshes
	 * local changes; repository and file-system failures propagate to the caller.
	 */
	public void reShare(IProgressMonitor progress) throws TeamRepositoryException, FileSystemClientException {
		// The 100 units are split as 2 for fetching the remote folder state (only when needed), 3
		// for sharing, 20 for the load tree, 60 for the metadata load, 5 for the configuration
		// state and 10 for the change refresh.
		SubMonitor reshareProgress = SubMonitor.convert(progress, 100);
		// The adapter result is used without a null check and is later cast to Shareable, so the
		// project must adapt to that implementation.
		IShareable shareable = (IShareable) localProject.getAdapter(IShareable.class);
		
		ITeamRepository repo = connection.teamRepository();
		FileSystemServiceProxy fileSystemService = ((FileSystemManager) FileSystemCore.getFileSystemManager(repo)).getFileSystemService();
		
		progress.setTaskName(NLS.bind(Messages.ReshareProject_0, new Object[] { localProject.getName() }));
		IFolderHandle remoteProjectState = remoteProject;
		//If the remote project handle does not have a stateId, fetch the complete item from the configuration.
		if(!remoteProjectState.hasStateId()) {
			// Workspace connections need the component to pick a configuration; any other
			// connection is cast to IBaselineConnection, whose single configuration is used.
			if(connection instanceof IWorkspaceConnection) {
				IWorkspaceConnection wc = (IWorkspaceConnection) connection;
				remoteProjectState = (IFolderHandle) wc.configuration(component).fetchCompleteItem(remoteProject, reshareProgress.newChild(2));
			} else {
				IBaselineConnection bc = (IBaselineConnection) connection;
				remoteProjectState = (IFolderHandle) bc.configuration().fetchCompleteItem(remoteProject, reshareProgress.newChild(2));
			}
		}
		// The descriptor carries the state-bearing handle, while the load tree and the
		// configuration state below are requested with the original remoteProject handle.
		SharingDescriptor descriptor = new SharingDescriptor(repo.getRepositoryURI(), repo.getId(), connection,
				component, component.getName(), remoteProjectState);
		((Shareable) shareable).share(descriptor, overwrite, false, reshareProgress.newChild(3));
		
		// The tree supplies the FileAreaUpdate list consumed by loadMetadata and the configuration
		// state stored afterwards; it is final so the anonymous operation can read it.
		final LoadTree loadTree = fileSystemService.getFileTreeByVersionable(connection, component, 
			new IVersionableHandle[] {remoteProject}, -1, true, null, reshareProgress.newChild(20));
		progress.setTaskName(NLS.bind(Messages.ReshareProject_1, new Object[] { localProject.getName() }));
		// The metadata load receives the 60-unit slice of progress and runs under the shareable's
		// scheduling rule.
		cfa.run(shareable.getRule(), new CopyFileAreaStore.IOperation() {
			public void execute(IProgressMonitor monitor) throws FileSystemClientException {
				loadMetadata(connection, component, localProject, loadTree.getFileAreaUpdates(), monitor);
			}
		}, reshareProgress.newChild(60));

		//Set the configuration state on the project to match the current state of everything
		CopyFileAreaStore.getDefaultCopyFileArea().setConfigurationState(connection.getContextHandle(), component, remoteProject, ISyncTime.FACTORY.createFrom(loadTree.getConfigurationState()), reshareProgress.newChild(5));			
		
		//now refresh changes
		LocalChangeManager.getInstance().refreshChanges(shareable.getShare(), null, reshareProgress.newChild(10));

	}
	
	/**
	 * Load all of the metadata in the CopyFileArea which doesn't require significant calculation.
	 * @param connection
	 * @param component 
	 * @param current 
	 * @param additions
	 * @param monitor
	 * @throws FileSystemClientException
	 */
	private void loadMetadata(IConnection connection, IComponentHandle component, IProject current, List<FileAreaUpdate> additions, IProgressMonitor monitor) throws FileSystemClientException {
		// Maps each folder's item id to the workspace-relative path computed for it, so children
		// are placed under their parent's path; an update whose parent was not yet recorded is
		// treated as top level, so parents must precede their children in the list.
		HashMap<UUID,IPath> foldersEncountered = new HashMap<UUID,IPath>();
		byte[] buffer = new byte[BUFFER_LENGTH];
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		SubMonitor progress = SubMonitor.convert(monitor, additions.size());
		try {
			for (FileAreaUpdate currentAddition : additions) {
				SubMonitor subProgress = progress.newChild(1);
				IPath resourcePath = foldersEncountered.get(currentAddition.parent().getItemId());
				if(resourcePath == null) {
					resourcePath = new Path(currentAddition.getName());
				}else {
					resourcePath =resourcePath.append(currentAddition.getName());
				}
				IResource resource = root.findMember(resourcePath);
				IVersionableHandle handle = currentAddition.afterState();
				// Every update must carry an after state with a state id; otherwise the assertion
				// fails.
				Assert.isTrue(handle.hasStateId());
				boolean isFolder = handle instanceof IFolderHandle;
				if(isFolder) {
					foldersEncountered.put(handle.getItemId(), resourcePath);
				}
				IFolderHandle parent = currentAddition.parent();
				FileItemInfo itemInfo = null;
				
				// Only matching kinds produce an itemInfo: a local file with a remote file, a
				// local folder with a remote folder, or the project with a remote folder. A kind
				// mismatch or a missing resource leaves itemInfo null and falls through to
				// building the info from remote content.
				if(resource != null) {
					//Not null case, make as little progress as you can....
					//Compare contents if its a file.
					switch (resource.getType()) {
					case IResource.FILE:
						if(!isFolder)
						{
							subProgress.setWorkRemaining(2);
							itemInfo = sameContents((IFile) resource, currentAddition, buffer, connection.teamRepository(), subProgress.newChild(1));
						}						
						break;
					case IResource.FOLDER:
						if(isFolder) {
							itemInfo = new FileItemInfo((IFolderHandle) handle, parent, resourcePath.lastSegment());
						}
						break;
					case IResource.PROJECT:
						if(isFolder) {
							// The project is the root of the share, so its info has no parent and
							// no name.
							itemInfo = new FileItemInfo((IFolderHandle) handle, null, null);
						}
						break;
					}
				}
				subProgress.setWorkRemaining(1);
				
				// A non-null itemInfo is only set inside the resource != null branch, so the
				// adapter call below always has a resource.
				if(itemInfo != null) {
					//Just update share.
					subProgress.setWorkRemaining(1);
					IShareable shareable = (IShareable) resource.getAdapter(IShareable.class);
					cfa.setItemInfo(shareable, itemInfo, subProgress.newChild(1));
				} else {
					//Process remote item here
					HashCode hash = null;
					// These -1 and null defaults stay in place when the update carries no content.
					long size = -1;
					LineDelimiter lineDelimiter = null;
					String contentType = null;
					UUID contentId = null;
					UUID deltaPredecessor = null;
					long storedSize = -1;
					String encoding = null;
					long storedChecksum = -1;
					long storedNumLineDelimiters = -1;
					if(currentAddition.getOptionalContent() != null) {
						Content content = (Content) currentAddition.getOptionalContent();
						// When the repository converts delimiters during retrieval, the hash and
						// size are computed from the retrieved stream itself; otherwise the raw
						// hash and estimated converted length are used as they are.
						if(connection.teamRepository().contentManager().convertDelimitersDuringRetrieval(content)) {
							subProgress.setWorkRemaining(10);
							InputStream in = connection.teamRepository().contentManager().retrieveContentStream(content, subProgress.newChild(9));
							try {
								HashComputingInputStream hin = new HashComputingInputStream(in);
								// Reading to the end feeds every byte into the checksum; the data
								// itself is discarded.
								while(hin.read(buffer) != -1){
								}
								hash = new HashCode(hin.getChecksum());
								size = hin.getContentSize();
							}finally {
								in.close();
							}
						}else {
							hash = content.getRawHashCode();
							size = content.getEstimatedConvertedLength();
						}
						lineDelimiter = content.getLineDelimiter();
						contentType = content.getContentType();
						contentId = content.getContentId();
						deltaPredecessor = content.getDeltaPredecessor();
						storedSize = content.getContentLength();
						encoding = content.getCharacterEncoding();
						storedChecksum = content.getChecksum();
						storedNumLineDelimiters = content.getLineDelimiterCount();
					}
					subProgress.setWorkRemaining(1);
					// The modification time is -1 because no local file was compared; the original
					// and actual line delimiter, content type and executable flag are each passed
					// as the same pair.
					itemInfo = new FileItemInfo(handle, -1, parent, resourcePath.lastSegment(), hash, size, lineDelimiter, lineDelimiter, 
							contentType, contentType, contentId, deltaPredecessor, storedSize, encoding, 
							storedChecksum, storedNumLineDelimiters,
							currentAddition.isExecutable(), currentAddition.isExecutable());
					// With no matching local resource, the info is keyed by item, component and
					// context instead of by shareable.
					cfa.setItemInfo(currentAddition.getItem(), component, connection.getContextHandle(), itemInfo, subProgress.newChild(1));
				}
				subProgress.done();
			}
		}catch(IOException e) {
			// IO and repository failures are both wrapped as FileSystemClientException, and the
			// finally marks the whole progress done in every case.
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		}catch(TeamRepositoryException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		}finally {
			progress.done();
		}
	}

	/**
	 * Builds a FileItemInfo for a local file paired with a remote file. The local checksum, size
	 * and modification stamp are used only when the converted local bytes match the remote content
	 * in hash and in both sizes; otherwise the hash comes from the remote content. The update must
	 * carry content, since content is dereferenced without a null check.
	 */
	private static FileItemInfo sameContents(IFile file, FileAreaUpdate addition, byte[] buffer, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Content content = (Content) addition.getOptionalContent();
		// Stays -1 unless the local file matches, so a stamp is recorded only for verified files.
		long modificationTime = -1;
		long contentSize = content.getEstimatedConvertedLength();
		HashCode hashCode = null;
		LineDelimiter originalLineDelimiter = content.getLineDelimiter();
		LineDelimiter actualLineDelimiter = content.getLineDelimiter();
		String originalContentType = content.getContentType();
		String actualContentType = content.getContentType();
		//local file
		URI location = file.getLocationURI();
		if(location != null) {
			try {
				IFileStore store = EFS.getStore(location);
				IFileInfo localInfo = store.fetchInfo();
				long localLength = localInfo.getLength();
				// A length that differs from the estimated converted length counts as a mismatch
				// without reading the file; for example, a 119-byte file against an estimate of
				// 120 goes straight to the remote fallback.
				if(localLength == content.getEstimatedConvertedLength()) {
					//This file could be the same.. compute its hash code.
					InputStream inStream = store.openInputStream(0, progress.newChild(80));
					HashComputingInputStream remoteHashedStream = null;
					HashComputingInputStream localHashedStream = null;
					try {
						// The local stream is converted to the content's delimiter using the
						// file's charset, and hashing sees the converted bytes; for a fixed
						// delimiter, one hashing stream serves as both the local and the remote
						// view.
						switch(content.getLineDelimiter()) {
						case LINE_DELIMITER_LF:
							inStream = new ReaderToInputStream(new VerifyConvertToLFInputStream(inStream, file.getCharset(true)));
							localHashedStream = remoteHashedStream = new HashComputingInputStream(inStream);
							break;
						case LINE_DELIMITER_CR:
							inStream = new ReaderToInputStream(new VerifyConvertToCRInputStream(inStream, file.getCharset(true)));
							localHashedStream = remoteHashedStream = new HashComputingInputStream(inStream);
							break;
						case LINE_DELIMITER_CRLF:
							inStream = new ReaderToInputStream(new VerifyConvertToCRLFInputStream(inStream, file.getCharset(true)));
							localHashedStream = remoteHashedStream = new HashComputingInputStream(inStream);
							break;
						// For the platform delimiter two stages are chained: localHashedStream
						// sees the bytes converted to the platform delimiter, and
						// remoteHashedStream sees those bytes converted again to LF, which is what
						// gets compared with the remote hash.
						case LINE_DELIMITER_PLATFORM:
							String charset = file.getCharset(true);
							switch(LineDelimiter.getPlatformDelimiter()) {
							case LINE_DELIMITER_CR:
								inStream = new ReaderToInputStream(new VerifyConvertToCRInputStream(inStream, charset));
								localHashedStream = new HashComputingInputStream(inStream);
								inStream = new ReaderToInputStream(new VerifyConvertToLFInputStream(inStream, charset));
								remoteHashedStream = new HashComputingInputStream(inStream);
								break;
							case LINE_DELIMITER_CRLF:
								inStream = new ReaderToInputStream(new VerifyConvertToCRLFInputStream(inStream, charset));
								localHashedStream = new HashComputingInputStream(inStream);
								inStream = new ReaderToInputStream(new VerifyConvertToLFInputStream(inStream, charset));
								remoteHashedStream = new HashComputingInputStream(inStream);
								break;
							// Platforms with any other delimiter convert straight to LF and share
							// one hashing stream.
							default:
								inStream = new ReaderToInputStream(new VerifyConvertToLFInputStream(inStream, charset));
								localHashedStream = remoteHashedStream = new HashComputingInputStream(inStream);
								break;
							}
							break;
						// Any other content delimiter hashes the file bytes unconverted.
						default:
							localHashedStream = remoteHashedStream = new HashComputingInputStream(inStream);
							break;
						}
						// Draining the outer stream pulls every byte through the inner hashing
						// stream too, so both sizes and hashes are complete afterwards.
						while(remoteHashedStream.read(buffer) != -1) {
						}
					}finally {
						inStream.close();
					}
					// All three checks must pass: the remote-side hash equals the raw hash, the
					// remote-side size equals the raw length, and the local-side size equals the
					// estimated converted length.
					HashCode convertedRemoteHashCode = new HashCode(remoteHashedStream.getHash());
					if(convertedRemoteHashCode.equals(content.getRawHashCode())) {
						if(remoteHashedStream.getContentSize() == content.getRawLength()) {
							if(localHashedStream.getContentSize() == content.getEstimatedConvertedLength()) {							
								// On a match, the local checksum and size replace the estimated
								// values.
								hashCode = new HashCode(localHashedStream.getChecksum());
								contentSize = localHashedStream.getContentSize();
								//if they are the same... set a modification time so we don't have to rehash later on.
								modificationTime = file.getModificationStamp();
							}
						}
					}
				}
			}catch (ContentLineDelimiterError e) {
				// A delimiter verification error or a read failure sets the actual delimiter to
				// none and leaves hashCode null, while a CoreException leaves the delimiter
				// unchanged; all three fall through to the remote computation.
				actualLineDelimiter = LineDelimiter.LINE_DELIMITER_NONE;
				//ignore, interpreted as no match
			}catch(CoreException e) {
				//ignore, interpreted as no match
			}catch(IOException e) {
				actualLineDelimiter = LineDelimiter.LINE_DELIMITER_NONE;
			}
		}
		
		if(hashCode == null) {
			//could not be found locally, compute hashcode from remote convertion opperations.
			if(repo.contentManager().convertDelimitersDuringRetrieval(content)) {
				// This matches the remote computation in loadMetadata; the remaining work is reset
				// to 20 because local reading may already have consumed 80.
				progress.setWorkRemaining(20);
				InputStream in = repo.contentManager().retrieveContentStream(content, progress.newChild(20));
				try {
					HashComputingInputStream hin = new HashComputingInputStream(in);
					while(hin.read(buffer) != -1){
					}
					hashCode = new HashCode(hin.getChecksum());
					contentSize = hin.getContentSize();
				}finally {
					in.close();
				}
			}else {
				hashCode = content.getRawHashCode();
				contentSize = content.getEstimatedConvertedLength();
			}
		}
		// The original values always come from the content; only the actual line delimiter can
		// differ, set to none after a local conversion failure.
		return new FileItemInfo(addition.afterState(), modificationTime, addition.parent(), file.getName(), hashCode, contentSize, originalLineDelimiter, 
				actualLineDelimiter, originalContentType, actualContentType, 
				content.getContentId(), content.getDeltaPredecessor(), 
				content.getContentLength(), content.getCharacterEncoding(), 
				content.getChecksum(), content.getLineDelimiterCount(),
				addition.isExecutable(), addition.isExecutable());
	}
	
}
