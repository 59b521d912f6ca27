package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.internal.repository.rcp.tar.TarEntry;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Groups the dump's node records into revisions and passes each completed revision to
 * handleRevision.
 */
public abstract class SVNDumpProcessor {

	public static final String SVN_REVISIONS_LOG_FILENAME = "revisions.txt.gz"; //$NON-NLS-1$

	private SVNRevisionNode currentRevision;
	private SVNDumpReader reader;

	public SVNDumpProcessor() {
		reader = new SVNDumpReader();
	}
	
	//	this is a callback for clients to initialize their state at the start of the read
	public void initialize() throws IOException {
	}
	
	public void read(InputStream in, SubMonitor monitor) throws IOException {
		try {
			startRead(in);
			read(monitor);
			endRead(monitor);
		} finally {
			monitor.setTaskName(SVNImportMessages.SVNDumpProcessor_0);
			close();
		}
	}

	protected void endRead(SubMonitor monitor) throws IOException {
		// Hands over the last revision, which no later header flushes. If readNode already flushed
		// it at the end of the dump, the field is null and nothing happens.
		processCurrentRevision();
	}

	void startRead(InputStream in) throws IOException {
		initialize();
		reader.startRead(in);
	}

	private void read(SubMonitor monitor) throws IOException {
		// The node count is unknown, so the remaining work is reset after every node. Each node
		// then takes 1/2048 of what is left, and the bar approaches the end without reaching it.
		monitor.setWorkRemaining(2048);
		for(SVNNode node = null; (node = readNode()) != null;) {
			if(monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			monitor.worked(1);
			monitor.setWorkRemaining(2048);
			if(node instanceof SVNRevisionNode) {
				SVNRevisionNode revision = (SVNRevisionNode) node;
	
				monitor.subTask(NLS.bind(SVNImportMessages.SVNDumpProcessor_1, revision.getIdString()));
	
			}
		}
	}
	

	//	return the next node, or null at the end of the dump
	protected SVNNode readNode() throws IOException
	{

		Map<String, String> properties = reader.readProperties();
		if(properties == null) {
			if(reader.atEnd()) {
				processCurrentRevision();				
			} else {
				signalError(SVNImportMessages.SVNDumpProcessor_2);
			}
			return null;
		}
		SVNNode node = handleProperties(properties);
		if(node != null) {
			if(node instanceof SVNFileNode) {
				// A subclass overriding this hook must consume exactly the file's content bytes,
				// for example through getReader().getContents(node) and closing that stream.
				// Otherwise the next readProperties parses file bytes as header lines.
				readContent((SVNFileNode)node);
			}
		}
		return node;
	}
	
	protected void readContent(SVNFileNode node) throws IOException {
		//	provide a hook for clients to read the content in any way they want
	}


	void signalError(String s) throws IOException {
		if(getCurrentRevision() != null) {
			// The message is prefixed with the revision being read, when there is one.
			s = NLS.bind(SVNImportMessages.SVNDumpProcessor_3, getCurrentRevision().getIdString(), s);
		}
		throw new IOException(s);
	}

	public void close() {
		handleClose();
	}

	private void processCurrentRevision() throws IOException {
		if(currentRevision != null) {
			try {
				handleRevision(currentRevision);
			} finally {
				// Cleared even if handleRevision throws, so endRead or a later header never hands
				// the same revision over a second time.
				currentRevision = null;
			}
		}
	}
	

	protected void handleClose() {
	}

	protected abstract void handleRevision(SVNRevisionNode revision) throws IOException;

	private boolean isRevision(Map<String, String> props) {
		return props.containsKey("Revision-number"); //$NON-NLS-1$
	}

	private boolean isFileNode(Map<String, String> props) {
		return props.containsKey("Node-path"); //$NON-NLS-1$
	}

	public SVNNode handleProperties(Map<String, String> props) throws IOException {
		if(isRevision(props)) {
			if(currentRevision != null) {
				// The previous revision is complete once the next revision header appears, so it
				// is handed over before being replaced.
				processCurrentRevision();
			}
			currentRevision = new SVNRevisionNode(props);
			return currentRevision;
		} else if(isFileNode(props)) {
			SVNFileNode file = new SVNFileNode(props);
			// A node header must follow a revision header, because the file joins the revision
			// that is open at this point.
			currentRevision.add(file);
			nodeFound(file);
			return file;
		} else if(!props.isEmpty()) {
			IllegalStateException e = new IllegalStateException();
			e.fillInStackTrace();
			StatusUtil.log(this, NLS.bind("Invalid properties node encountered importing revision {0}", new Long(currentRevision.getIntId()) ), e); //$NON-NLS-1$
		}
		return null;
	}

	protected void nodeFound(SVNFileNode file) {
		
	}

	public SVNRevisionNode getCurrentRevision() {
		return currentRevision;
	}

	public void customDataRead(byte[] bytes) throws IOException {
	}

	public void lineRead(byte[] bytes) throws IOException {
	}
	
	protected TarEntry getTarEntry(String path, long getDate, long size) {
		// Divides by 1000 to turn milliseconds into whole seconds for the tar header. For example,
		// 1500000000123 becomes 1500000000.
		long lastModified = getDate/1000;
		//	regular file ('0') with mode 0644
		return new TarEntry(path, 0644, 0, 0, size, lastModified, (byte) 48, "", "", "", 0, 0, lastModified, lastModified); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}


	public SVNDumpReader getReader() {
		return reader;
	}
	
	//	Reorders the nodes of a revision so that copies from the current revision see their sources.
	//	For a node that follows a delete of the same path, or a file add, change or replace, all later
	//	copies from the current revision related to its path are pulled forward, together with the later
	//	adds of their parent folders. The earlier delete of the same path is placed before the node,
	//	unless the node is a copy of itself from the current revision that is not a file add with contents,
	//	in which case the node itself is dropped. A directory replace pulls its later copies forward.
	//	Deletes that were not placed are appended at the end.
	protected List<SVNFileNode> reorderNodes(SVNRevisionNode revision) {
		List<SVNFileNode> nodes = revision.getNodes();
		if (nodes == null) {
			return nodes;
		}
		List<SVNFileNode> earlierDeletes = new ArrayList<SVNFileNode>();
		//	nodes that were already placed or must be skipped
		Set<SVNFileNode> ignoreList = new HashSet<SVNFileNode>();
		List<SVNFileNode> reorderedNodes = new ArrayList<SVNFileNode>(nodes.size());
		for(int i = 0; i < nodes.size(); i++) {
			SVNFileNode fileNode = nodes.get(i);
			// Deletes are held back rather than emitted. They are later placed just before a node
			// of the same path, or appended at the end.
			if(fileNode.getAction().equals("delete")) { //$NON-NLS-1$
				earlierDeletes.add(fileNode);
				continue;
			}
			SVNFileNode earlierDelete = null;
			// earlierDelete is assigned inside the condition. When no delete of the same path is
			// pending, it stays null and the remaining file tests decide.
			if((earlierDelete = getEarlierDelete(fileNode, earlierDeletes)) != null ||
				(fileNode.isFile() && fileNode.getAction().equals("replace")) || //$NON-NLS-1$
				(fileNode.isFile() && fileNode.getAction().equals("change")) || //$NON-NLS-1$
				(fileNode.isFile() && fileNode.getAction().equals("add")) //$NON-NLS-1$
				) {
					//	find any later copy from the current revision no matter how deep since we will then have to
					//	add the entire chain from the top down
					List<SVNFileNode> laterCopies = getLaterCopies(revision.getIntId(), fileNode.getPath(), nodes, i + 1);
					for(SVNFileNode copyNode : laterCopies) {
						// ignoreList keeps a node from being placed twice when it turns up in
						// several later-copy lists, or again at its own index below.
						if(!ignoreList.contains(copyNode)) {
							if(copyNode.getAction().equals("add")) { //$NON-NLS-1$
								//	we must also search upwards for all parent adds
								//	here because we may have children adds that are about
								//	to be added before the containing parent directory exists...
								List<SVNFileNode> laterAdds = getLaterAddsOfParents(copyNode.getPath(), nodes, i + 1);
								for(SVNFileNode lateAdd : laterAdds) {
									if(!ignoreList.contains(lateAdd)) {
										reorderedNodes.add(lateAdd);
										ignoreList.add(lateAdd);
									}
								}
								
							}
							reorderedNodes.add(copyNode);
							ignoreList.add(copyNode);
						}
					}
					
					if(earlierDelete != null) {
						if(!ignoreList.contains(earlierDelete)) {
							ignoreList.add(earlierDelete);
							if(isCopyOfSelfFromCurrentTree(fileNode)) {
								if(fileNode.getAction().equals("add") && fileNode.isFile() && fileNode.hasFileContents()) { //$NON-NLS-1$
									// The delete goes first, so the path is free when the copy
									// with new contents is added.
									reorderedNodes.add(earlierDelete);
								} else {
									//	a copy of itself without new file contents is dropped
									ignoreList.add(fileNode);
								}
							} else {
								reorderedNodes.add(earlierDelete);
							}
						}
						//	the delete cancels out the pending deletes below it
						for(Iterator<SVNFileNode> iter = earlierDeletes.iterator(); iter.hasNext();) {
							SVNFileNode d = iter.next();
							if(PathUtils.isParentFolder(earlierDelete.getPath(), d.getPath())) {
								iter.remove();
							}
						}
					}
			} else if(!fileNode.isFile() && fileNode.getAction().equals("replace")) { //$NON-NLS-1$
				//	a directory replace pulls its later copies from the current revision forward
				List<SVNFileNode> laterCopies = getLaterCopies(revision.getIntId(), fileNode.getPath(), nodes, i + 1);
				for(SVNFileNode copyNode : laterCopies) {
					// Copies are placed ahead of the directory replace. Unlike the branch above,
					// no parent adds are pulled and ignoreList is not checked.
					reorderedNodes.add(copyNode);
					ignoreList.add(copyNode);
				}
			}
			// The node itself goes after everything pulled forward for it.
			if(!ignoreList.contains(fileNode)) {
				reorderedNodes.add(fileNode);
			}
		}
		//	now append any leftover deletes...
		for(SVNFileNode d : earlierDeletes) {
			if(!ignoreList.contains(d)) {
				reorderedNodes.add(d);
			}
		}
		return reorderedNodes;
	}
	
	//	true if the node is copied from its own path in the revision currently being processed
	private boolean isCopyOfSelfFromCurrentTree(SVNFileNode fileNode) {
		// All three must hold: a copy source exists, it is the node's own path, and it lies in the
		// revision being processed.
		return fileNode.getCopyFromPath() != null && PathUtils.isPathsEquals(fileNode.getCopyFromPath(), fileNode.getPath()) && isCurrentRevision(fileNode.getCopyFromPath(), fileNode.getCopyFromRevision());
	}
	

	private List<SVNFileNode> getLaterAddsOfParents(String path, List<SVNFileNode> nodes, int offset) {
		List<SVNFileNode> guys = new ArrayList<SVNFileNode>();
		for(int j = offset; j < nodes.size(); j++) {
			SVNFileNode fileNode = nodes.get(j);
			// The equal path is excluded so that the copy is not counted as its own parent add.
			if(fileNode.getAction().equals("add") && PathUtils.isParentFolder(fileNode.getPath(), path) && !PathUtils.isPathsEquals(fileNode.getPath(), path)) { //$NON-NLS-1$
				//	do not add the thing we were looking for, i.e., the parent coming in with the children...
				guys.add(fileNode);
			}
		}
		return guys;
	}



	//	get the first earlier delete with the same path as the given node
	protected SVNFileNode getEarlierDelete(SVNFileNode refNode, List<SVNFileNode> earlierDeletes) {
		// Returns the oldest pending delete for the path. Paths are compared with String.equals
		// here, whereas elsewhere PathUtils.isPathsEquals is used.
		for(Iterator iter = earlierDeletes.iterator(); iter.hasNext();) {
			SVNFileNode d = (SVNFileNode) iter.next();
			if(d.getPath().equals(refNode.getPath())) {
				return d;
			}
		}
		return null;
	}
	
	//	get the later copies from the current revision whose source is above or below the given path,
	//	each preceded by the copies below it and the earlier delete of its target, if any
	protected List<SVNFileNode> getLaterCopies(long revision, String path, List<SVNFileNode> nodes, int offset) {
		List<SVNFileNode> guys = new ArrayList<SVNFileNode>();
		for(int i = offset; i < nodes.size(); i++) {
			SVNFileNode copySourceNode = (SVNFileNode) nodes.get(i);
			String copyFromPath = copySourceNode.getCopyFromPath();
			long copyFromRevision = copySourceNode.getCopyFromRevision();
			if(copyFromPath != null && isCurrentRevision(copyFromPath, copyFromRevision)) {
				if((PathUtils.isParentFolder(path, copyFromPath) ||
					PathUtils.isParentFolder(copyFromPath, path)
					) && !(PathUtils.isPathsEquals(copySourceNode.getPath(), copyFromPath))) {
					//	get deeper copies if present...
					SVNFileNode earlierDelete = null;
					if((earlierDelete = getEarlierDelete(copySourceNode.getPath(), nodes, i)) != null) {
						// Copies that depend on this copy's target are placed first, then the
						// delete that frees the target, then the copy. The offset grows with each
						// call, so the recursion ends.
						List<SVNFileNode> descendingCopies = getLaterCopies(revision, copySourceNode.getPath(), nodes, i + 1);
						guys.addAll(descendingCopies);
						guys.add(earlierDelete);
					}
					guys.add(copySourceNode);
				}
			}
		}
		return guys;
	}

	protected abstract boolean isCurrentRevision(String path, long revision);

	//	get the nearest earlier delete node of the same path...
	private SVNFileNode getEarlierDelete(String copyFromPath, List<SVNFileNode> nodes, int offset) {
		// Scans backwards from just before offset, so the nearest delete wins.
		for(int i = offset - 1; i >= 0; i--) {
			SVNFileNode earlierDeleteNode = (SVNFileNode) nodes.get(i);
			if(earlierDeleteNode.getAction().equals("delete") && //$NON-NLS-1$
				PathUtils.isPathsEquals(earlierDeleteNode.getPath(), copyFromPath)) {
				return earlierDeleteNode;
			}
		}
		return null;
	}

	protected boolean isFileAddFromCurrentRevision(SVNFileNode fileNode, SVNRevisionTree.ICopySource copySource) {
		if(isCopyOfSelfFromCurrentTree(fileNode)&& fileNode.isFile()) {
			return true;
		}
		return false;
	}

}
