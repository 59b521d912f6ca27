/*
 * Builds a change-set archive from CVS history. For each remote resource in a resource map it
 * gathers log entries within a date range. It then checks out every needed revision through a
 * session whose root can be reset. The contents of each received file go into a LogCache backed by
 * a tar stream. `createChangeSetArchive` runs the steps in a fixed order: initialise state,
 * gather, merge the cached logs, append authors. Cleanup closes the tar stream and deletes the
 * cache's stored files, whether the run succeeds or fails.
 */
package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.filesystem.ccvs.internal.LogEntryFetcher.LogEntry;
import com.ibm.team.filesystem.ccvs.internal.util.CVSUtil;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.internal.repository.rcp.tar.TarEntry;
import com.ibm.team.internal.repository.rcp.tar.TarOutputStream;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.client.importz.internal.IImporter;
import com.ibm.team.scm.client.importz.internal.utils.TimerUtil;
import com.ibm.team.scm.client.importz.spi.ChangeSetArchiveCreator;
import com.ibm.team.scm.client.importz.spi.LogCache;
import com.ibm.team.scm.client.importz.spi.LogCacheMerger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.core.TeamException;
import org.eclipse.team.internal.ccvs.core.CVSException;
import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.ICVSFile;
import org.eclipse.team.internal.ccvs.core.ICVSFolder;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteFolder;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteResource;
import org.eclipse.team.internal.ccvs.core.ICVSRepositoryLocation;
import org.eclipse.team.internal.ccvs.core.ICVSResource;
import org.eclipse.team.internal.ccvs.core.ICVSStorage;
import org.eclipse.team.internal.ccvs.core.client.Checkout;
import org.eclipse.team.internal.ccvs.core.client.Command;
import org.eclipse.team.internal.ccvs.core.client.Session;
import org.eclipse.team.internal.ccvs.core.client.Update;
import org.eclipse.team.internal.ccvs.core.client.UpdatedHandler;
import org.eclipse.team.internal.ccvs.core.resources.RemoteFile;
import org.eclipse.team.internal.ccvs.core.resources.RemoteFolder;
import org.eclipse.team.internal.ccvs.core.resources.RemoteFolderSandbox;
import org.eclipse.team.internal.ccvs.core.util.Util;

public class CVSImporter extends ChangeSetArchiveCreator implements IImporter{
	
	public static final String START_DATE_PROPERTY= "com.team.ibm.scm.client.importz.startDate"; //$NON-NLS-1$

	public static final String END_DATE_PROPERTY= "com.team.ibm.scm.client.importz.endDate"; //$NON-NLS-1$
	
	public static final String VERSION_TAG_PROPERTY= "com.team.ibm.scm.client.importz.versionTag"; //$NON-NLS-1$

	/**
	 * Name of the file in the tar file that holds the authors.
	 */
	public static final String AUTHORS_FILENAME= "authors.txt.gz"; //$NON-NLS-1$
			
	private CVSMigrationFactory factory;
	private CVSResourceMap resourceMap;
	/**
	 * Created anew by checkAndInitArgs on every run; every log entry and every received file body
	 * is written here through processEntry.
	 */
	private LogCache cache;
	/**
	 * Handed to each LogEntryFetcher; the public entry point always passes an empty map.
	 */
	private Map latestVersions;
	/**
	 * Both handlers are rebuilt per run and share the same files-to-receive map during each
	 * checkout in fetchFiles.
	 */
	private UpdateExistingHandler updateExistingHandler;
	private CreatedHandler createdHandler;
	private Set<String> authors = new HashSet<String>();
	
	public static final int MAX_RETRIES= 3;

	public CVSImporter(IMigrationFactory migrationFactory) {
		super(migrationFactory);
	}

	/**
	 * Must run before anything touches cache, factory or the handlers, since it assigns them. A
	 * null map, resource map or monitor gives an IllegalArgumentException with no message;
	 * filename is not checked here.
	 */
	private void checkAndInitArgs(CVSResourceMap resourceMap, Map latestVersions, String filename, IProgressMonitor monitor) throws IOException {
		if(resourceMap == null){
			throw new IllegalArgumentException();
		}
		if(monitor == null){
			throw new IllegalArgumentException();
		}
		if(latestVersions == null){
			throw new IllegalArgumentException();
		}
		
		updateExistingHandler = new UpdateExistingHandler();
		createdHandler = new CreatedHandler();
		this.resourceMap = resourceMap;
		 
		 factory = new CVSMigrationFactory();
		 
		 this.cache = new LogCache(new CVSLogFileWriter(resourceMap),
				 filename,
				 new CVSDerivedChangeSetComparator());
		 this.latestVersions = latestVersions;
	}

	/**
	 * Returns at once when no cache was ever created. Otherwise it closes the tar stream and
	 * ignores any close failure, then deletes each file the cache reports as stored.
	 */
	private void cleanup() {
		if(cache == null){
			return;
		}
		
		TarOutputStream out = cache.getTarOutputStream();
		if(out != null){
			try {
				out.close();
			} catch (IOException e1) {
			}
		}
		
		List files = cache.getStoredFiles();
		Iterator i = files.iterator();
		while (i.hasNext()) {
			File f = (File) i.next();
			f.delete();
		}
	}
	
	public void createChangeSetArchive(IImportData scmSpecificData, IProgressMonitor monitor) throws TeamRepositoryException {
		
		
		// Any IImportData that is not a CVSImportData fails here with a ClassCastException.
		CVSImportData d = (CVSImportData)scmSpecificData;
		
		File archiveFile = d.getArchiveFile();
		
		try {
			createChangeSetArchive(d.getResourceMap(), Collections.EMPTY_MAP, archiveFile.getAbsolutePath(),d.getStartDate(), d.getEndDate(), d.getInitialStateAuthor(), monitor);
			if(!authors.isEmpty())
				d.setAuthors(authors);
		} catch (CoreException e) {
			// CoreException and IOException are both wrapped with the archive path in the message,
			// so callers see only TeamRepositoryException.
			throw new TeamRepositoryException(NLS.bind(CVSImportMessages.CVSImporter_0, archiveFile.getAbsolutePath()), e);
		} catch (IOException e) {
			throw new TeamRepositoryException(NLS.bind(CVSImportMessages.CVSImporter_1, archiveFile.getAbsolutePath()), e);
		}
	}

	private void createChangeSetArchive(CVSResourceMap resourceMap, Map latestVersions, String filename, Date startDate, Date endDate, String initialStateAuthor, IProgressMonitor monitor) throws IOException, CoreException {
		
		// The 100 units split as 95 for gathering history and 5 for merging log files.
		SubMonitor progress = SubMonitor.convert(monitor, CVSImportMessages.CVSImporter_2, 100);
		
		try{
			checkAndInitArgs(resourceMap, latestVersions, filename, monitor);
			gatherInformation(startDate, endDate, initialStateAuthor, progress.newChild(95));
			mergeLogFiles(progress.newChild(5));
			writeAuthors();
		}finally{
			// Runs even when gathering or merging throws, so the tar stream is closed and
			// temporary files are removed on every path.
			cleanup();
		}
		monitor.done();

	}
	
	

	
	private void writeAuthors() throws IOException {
		if (!authors.isEmpty()) {
			InputStream contents = getAuthorsAsStream(authors);
			// Adds a single gzip-filtered entry; 0644 is an octal literal giving the entry's file
			// mode.
			cache.getTarOutputStream().putNextEntry(new TarEntry(AUTHORS_FILENAME, 0644, 0, 0, 0, 0, (byte) 48, "", "", "", 0, 0, 0, 0), contents, TarOutputStream.gzipFilter); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/*
	 * Turn the given set of authors in to an input stream that can be written
	 * to the import. One entry per line.
	 */
	private InputStream getAuthorsAsStream(Set<String> authors) {
		// PrintStream uses the platform line separator and default charset, so each author ends up
		// on its own line in that encoding.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(os);
		for (String string : authors) {
			ps.println(string);
		}
		ps.close();
		return new ByteArrayInputStream(os.toByteArray());
	}

	private void mergeLogFiles(IProgressMonitor monitor) throws IOException {
		LogCacheMerger creater = new CVSLogCacheMerger();
		
		creater.mergeLogFiles(this.cache, this.factory, monitor);
	}

	private void gatherInformation(Date startDate, Date endDate, String initialStateAuthor, IProgressMonitor monitor) throws IOException, CoreException {
		ICVSRemoteResource[] cvsResources= resourceMap.getResources();
		
		// One unit of work per remote resource, each passed to fetchHistory as its own child
		// monitor.
		SubMonitor progress= SubMonitor.convert(monitor, CVSImportMessages.CVSImporter_3, cvsResources.length);
		
		for (int i= 0; i < cvsResources.length; i++) {
			
			TimerUtil.startTimer();
			fetchHistory(cvsResources[i],startDate,endDate, initialStateAuthor, progress.newChild(1));
		
			TimerUtil.log("Browsing of "+ cvsResources[i].getRepositoryRelativePath()+" took: "+ TimerUtil.logTimer()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		monitor.done();
	}
	
	/**
	 * Splits its work 10 to 90 between reading the log and downloading file contents for one
	 * resource.
	 */
	private void fetchHistory(ICVSRemoteResource remoteResource,Date startDate,Date endDate, String initialStateAuthor, IProgressMonitor monitor) throws IOException, CoreException {
		SubMonitor progress= SubMonitor.convert(monitor, NLS.bind(CVSImportMessages.CVSImporter_4, remoteResource.getName()), 100);
		CVSTag tag = CVSUtil.getTag(remoteResource);
		Map<String, List<LogEntry>> filesToFetch = getFilesToFetch(remoteResource, tag, startDate, endDate, initialStateAuthor, progress.newChild(10));
		
		fetchFiles(remoteResource, tag, filesToFetch, progress.newChild(90));
		
		monitor.done();
	}
	
	private Map<String, List<LogEntry>> getFilesToFetch(ICVSRemoteResource remoteResource, CVSTag tag, Date startDate, Date endDate, String initialStateAuthor, IProgressMonitor monitor) throws CVSException {
		
		try {
			// A fresh fetcher per resource. The result maps a revision string to the log entries
			// that must be fetched at that revision.
			LogEntryFetcher logEntryCache= new LogEntryFetcher(this.resourceMap, this.latestVersions, tag, startDate, endDate, initialStateAuthor );
			
			return logEntryCache.getFileToFetch(remoteResource,monitor);
		} finally {
			monitor.done();
		}
	}

	/**
	 * One shared checkout command used for every revision; the override stops the command's normal
	 * completion handling from acting on the received resources.
	 */
	private static final Checkout CHECKOUT= new Checkout() {
		protected IStatus commandFinished(Session session, GlobalOption[] globalOptions, LocalOption[] commandOptions, ICVSResource[] resources, IProgressMonitor monitor, IStatus status) throws CVSException {
			// Skip the default post-checkout handling and pass the status through.
			return status;
		}
	};
	
	/**
	 * Cancellation is checked only before the session opens. Both handlers are registered before
	 * any command, so created and updated responses reach the current files-to-receive map. The
	 * session is always closed in the finally block.
	 */
	private void fetchFiles(ICVSRemoteResource remoteResource, CVSTag tag, Map<String, List<LogEntry>> remoteFileRevisions, IProgressMonitor monitor) throws IOException, CoreException {
		SubMonitor progress= SubMonitor.convert(monitor, CVSImportMessages.CVSImporter_6, 100);
		MySession session= new MySession(remoteResource.getRepository(), remoteResource.getRepository().getRemoteFolder("/", CVSUtil.getTag(remoteResource))); //$NON-NLS-1$
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		session.open(progress.newChild(5));
		session.registerResponseHandler(updateExistingHandler);
		session.registerResponseHandler(createdHandler);
		SubMonitor subProgress= progress.newChild(95);
		subProgress.beginTask("", remoteFileRevisions.size()); //$NON-NLS-1$
		try {
			// On a branch tag the revisions come sorted; otherwise they follow the map's key
			// order.
			Collection<String> revisions = getRevisions(remoteFileRevisions, tag);
			
			for (String revision : revisions) {
				List<LogEntry> toFetch= remoteFileRevisions.get(revision);
				Set foldersToFetch= new HashSet();
				// Sized as count divided by the default load factor 0.75 so the map holds all
				// entries without rehashing. For example, 30 entries give an initial capacity of
				// 40.
				Map filesToFetch= new HashMap((int)(toFetch.size() / 0.75));
				for (Iterator it= toFetch.iterator(); it.hasNext();) {
					LogEntry logEntry= (LogEntry) it.next();
					// A deletion that is not also an addition is written straight to the cache
					// with no contents. An entry that is both is dropped without being written.
					if (logEntry.isDeletion()) {
						if (!logEntry.isAddition()) {
							processEntry(logEntry, false, null);
						} 
					} else {
						// Each entry is keyed by its repository-relative path, so a second entry
						// for the same path replaces the first. Only the distinct parent folders
						// are checked out.
						String path= logEntry.getRepositoryRelativePath();
						foldersToFetch.add(PathUtils.getParentFolderPath(path));
						filesToFetch.put(path, logEntry);
					}
				}
				if (!foldersToFetch.isEmpty()) {
					// Resets the session root before each checkout, so every revision starts from
					// the repository root.
					session.setRemoteFolder(remoteResource.getRepository().getRemoteFolder("/", CVSUtil.getTag(remoteResource))); //$NON-NLS-1$
					updateExistingHandler.setFilesToReceive(filesToFetch);
					createdHandler.setFilesToReceive(filesToFetch);
					// Checks out each parent folder without recursion at this exact revision tag.
					// The handlers remove each path from filesToFetch as its contents arrive.
					CVSTag version = new CVSTag(revision, CVSTag.VERSION);
					CVSUtil.retryCommand(CHECKOUT, session, Command.NO_GLOBAL_OPTIONS, 
							new Command.LocalOption[] {Command.DO_NOT_RECURSE,  Update.makeTagOption(version)}, 
							(String [])foldersToFetch.toArray(new String[foldersToFetch.size()]), null, 
							subProgress.newChild(1));
				}
				
				// Paths still in the map after the checkout received no content.
				// handleNoContentFetched decides whether that is acceptable. Any others are joined
				// as "a, b, " and reported in an IllegalStateException that stops the import.
				if(!filesToFetch.isEmpty()) {
					String files = ""; //$NON-NLS-1$
					boolean realError = false;
					for(Iterator it = filesToFetch.keySet().iterator(); it.hasNext();) {
						String path = (String)it.next();
						LogEntry logEntry= (LogEntry) filesToFetch.get(path);
						if(logEntry.handleNoContentFetched()) {
							//do nothing, already handled
						} else {
							realError = true;
							files = files + path + ", "; //$NON-NLS-1$
						}
					}
					
					if(realError) {
						throw new IllegalStateException( NLS.bind(CVSImportMessages.CVSImporter_8, files) );
					}
				}
			}
		} finally {
			if (session != null) {
				session.close();
			}
			monitor.done();
		}
	}
	
	/**
	 * Sorts only for branch tags, so a revision is processed after the revisions it descends from.
	 * When neither revision is a predecessor of the other, digits are compared field by field and
	 * then by length. For example, "1.9" sorts before "1.10" because the second fields compare as
	 * 9 against 10.
	 */
	private Collection<String> getRevisions(Map<String, List<LogEntry>> remoteFileRevisions, CVSTag tag) {
		if (tag.getType() == CVSTag.BRANCH) {
			List<String> revisions = new ArrayList<String>(remoteFileRevisions.size());
			revisions.addAll(remoteFileRevisions.keySet());
			Collections.sort(revisions, new Comparator<String>() {
				public int compare(String s1, String s2) {
					int r1[] = Util.convertToDigits(s1);
					int r2[] = Util.convertToDigits(s2);
					if (CVSUtil.isPredecessorRevision(r1, r2))
						return -1;
					if (CVSUtil.isPredecessorRevision(r2, r1))
						return 1;
					for (int i = 0; i < Math.min(r1.length, r2.length); i++) {
						int c = r1[i] - r2[i];
						if (c != 0)
							return c;
					}
					return r1.length - r2.length;
				}
			});
			return revisions;
		}
		return remoteFileRevisions.keySet();
	}

	/**
	 * Contents are null for deletions. The MIME type is chosen only by whether the server flagged
	 * the file as binary.
	 */
	public void processEntry(LogEntry logEntry, boolean isText, InputStream contents) throws IOException, CoreException {
			logEntry.addToCache(cache, isText ? "text/plain" : "application/unknown", contents); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A session whose root folder can be swapped between commands without reopening the
	 * connection. getLocalRoot and sendLocalRootDirectory both use the replaceable field rather
	 * than the root given at construction.
	 */
	private static class MySession extends Session {
		/**
		 * Field initialisers run after the superclass constructor, so this captures the sandbox
		 * built by computeRoot in the constructor.
		 */
		private ICVSRemoteFolder localRoot= (ICVSRemoteFolder) super.getLocalRoot();
		public MySession(ICVSRepositoryLocation location, ICVSRemoteFolder folder) {
			super(location, computeRoot(folder));
		}
		public ICVSFolder getLocalRoot() {
			return localRoot;
		}
		public void setRemoteFolder(ICVSRemoteFolder folder) {
			localRoot= computeRoot(folder);
		}
		public void sendLocalRootDirectory() throws CVSException {
			sendDirectory(".", localRoot.getRemoteLocation(localRoot)); //$NON-NLS-1$
		}
		private static RemoteFolderSandbox computeRoot(ICVSRemoteFolder folder) {
			// The sandbox is rooted at the folder's parent: "proj/sub" yields "proj", and a single
			// segment such as "proj" yields an empty path, mapped to "".
			IPath sandboxPath= new Path(null, folder.getRepositoryRelativePath()).removeLastSegments(1);
			String pathString;
			if (sandboxPath.isEmpty()) {
				pathString= ""; //$NON-NLS-1$
			} else {
				pathString= sandboxPath.toString();
			}
			return new RemoteFolderSandbox(null, folder.getRepository(), pathString, folder.getTag());
		}
	}
	
    
    /**
     * Receives a file's contents during checkout and passes them on to processEntry with this
     * file's log entry instead of storing them. All three setContents overloads funnel into
     * internalSetContents.
     */
    private class ReceivingCVSFile extends RemoteFile {
    	private LogEntry logEntry;
    	private boolean isText;
		public ReceivingCVSFile(RemoteFolder parent, int workspaceSyncState, String name, String remoteSyncBytes, Command.KSubstOption ksubst, CVSTag tag, LogEntry logEntry, boolean binary) {
			super(parent, workspaceSyncState, name, remoteSyncBytes, ksubst, tag);
			this.logEntry= logEntry;
			// The server's binary flag is inverted here and decides the MIME type in processEntry.
			this.isText= !binary;
		}
        public void setContents(IFile file, IProgressMonitor monitor) throws TeamException, CoreException {
            internalSetContents(file.getContents(), monitor);
        }
        public void setContents(InputStream stream, int responseType, boolean keepLocalHistory, IProgressMonitor monitor) throws CVSException {
			try {
            	internalSetContents(stream, monitor);
			} catch (CoreException e) {
				throw CVSException.wrapException(e);
			}
        }
        protected void setContents(InputStream stream, IProgressMonitor monitor) throws TeamException {
			try {
            	internalSetContents(stream, monitor);
			} catch (CoreException e) {
				throw CVSException.wrapException(e);
			}
        }
        /**
         * The stream is closed in every case, and a failure on close is ignored. An IOException
         * from the cache is rethrown as a CVSException.
         */
        private void internalSetContents(InputStream in, IProgressMonitor monitor) throws CoreException {
            monitor.beginTask(null, 1);
            try {
                processEntry(logEntry, isText, in);
            } catch (IOException e) {
                throw CVSException.wrapException(e);
            } finally {
                try {
                    if(in != null) in.close();
                } catch (IOException e) {
                }
            }
            monitor.done();
        }
    }
	/**
	 * Used for received files with no matching log entry, or for .jazzignore. It reads and
	 * discards the whole stream and records nothing.
	 */
	private class IgnoringCVSFile extends RemoteFile {
		public IgnoringCVSFile(RemoteFolder parent, int workspaceSyncState, String name, String remoteSyncBytes, Command.KSubstOption ksubst, CVSTag tag) {
			super(parent, workspaceSyncState, name, remoteSyncBytes, ksubst, tag);
		}
		public void setContents(IFile file, IProgressMonitor monitor) throws TeamException, CoreException {
			internalSetContents(file.getContents(), monitor);
		}
		public void setContents(InputStream stream, int responseType, boolean keepLocalHistory, IProgressMonitor monitor) throws CVSException {
			internalSetContents(stream, monitor);
		}
		protected void setContents(InputStream stream, IProgressMonitor monitor) throws TeamException {
			internalSetContents(stream, monitor);
		}
		private void internalSetContents(InputStream in, IProgressMonitor monitor) throws CVSException {
			monitor.beginTask(null, 1);
			try {
				// read returns one byte to test for end of stream, and skip then discards as much
				// as is available; the loop ends only when read returns -1.
				while(in.read() != -1) {
					in.skip(Long.MAX_VALUE);
				}
			} catch (IOException e) {
				throw CVSException.wrapException(e);
			}
			monitor.done();
		}
	}
	
	/**
	 * Replaces the default handling of updated and created responses. Each received file is routed
	 * to ReceivingCVSFile or IgnoringCVSFile by a lookup in the map set by setFilesToReceive. That
	 * map must be set before the first response arrives.
	 */
	private class MyUpdatedHandler extends UpdatedHandler {
		private Map filesToReceive;
		private int handlerType;
		
		public MyUpdatedHandler(int handlerType) {
			super(handlerType);
			this.handlerType= handlerType;
		}

		protected void receiveTargetFile(Session session, ICVSFile mFile, String entryLine, Date modTime, boolean binary, boolean readOnly, boolean executable, IProgressMonitor monitor) throws CVSException {
			LogEntry logEntry = (LogEntry) filesToReceive.get(mFile.getRepositoryRelativePath());
			RemoteFile file;
			// A .jazzignore file is discarded even when a log entry exists for it.
			if ((logEntry != null) && !isJazzIgnoreFile(mFile.getName())) {
				file= new ReceivingCVSFile((RemoteFolder) mFile.getParent(), 0, mFile.getName(), null, null, ((RemoteFolder) mFile.getParent()).getTag(), logEntry, binary);
			} else {
				file= new IgnoringCVSFile((RemoteFolder) mFile.getParent(), 0, mFile.getName(), null, null, ((RemoteFolder) mFile.getParent()).getTag());
			}
		    session.receiveFile((ICVSStorage) file, binary, handlerType, monitor);
			// Removal happens whenever a log entry was found, including the discarded .jazzignore
			// case, so that path is not later reported as missing content.
			if (logEntry != null) {                                                                     
				filesToReceive.remove(((ICVSFile) file).getRepositoryRelativePath());
			}
		}
		
		private boolean isJazzIgnoreFile(String name) {
			return name.equals(".jazzignore"); //$NON-NLS-1$
		}
		
		public void setFilesToReceive(Map filesToReceive) {
			this.filesToReceive= filesToReceive;
		}
	}
	
	private class UpdateExistingHandler extends MyUpdatedHandler {
		public UpdateExistingHandler() {
			super(3);
		}
	}
	
	private class CreatedHandler extends MyUpdatedHandler {
		public CreatedHandler() {
			super(4);
		}
	}
}
