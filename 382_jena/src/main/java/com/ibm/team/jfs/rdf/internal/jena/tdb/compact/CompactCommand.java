/*
 * Compacts Jena TDB index directories while the server is down, as a repository command. execute
 * starts the service registry and stops if the server is running. It then either walks a given
 * srcdir (the directory itself, its children, or failing that its grandchildren) or compacts every
 * server index found under the index root. Each index is compacted into a fresh temporary
 * directory, with the older non-transactional compacter for INDEX_VERSION below 2.2 and the
 * transactional one otherwise. Loops count successful compactions and abort on the first real
 * failure code.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb.compact;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.tdb.base.file.Location;
import com.ibm.team.jfs.indexing.service.IHttpIndexingService;
import com.ibm.team.jfs.indexing.service.IIndexPropertyManager;
import com.ibm.team.jfs.indexing.service.internal.IndexPropertyManager;
import com.ibm.team.jfs.rdf.internal.jena.nls.Messages;
import com.ibm.team.jfs.resource.service.internal.util.IndexUtil;
import com.ibm.team.jfs.resource.service.internal.util.JFSConstants;
import com.ibm.team.jfs.resource.service.internal.util.Queries;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This command compacts TDB triple store indexes.
 * The server must not be running when performing the compaction.
 */
public class CompactCommand extends LocalRepositoryCommand {

	/**
	 * Return codes: 0 is success, RC_NO_OP marks an index that was skipped, and every other code
	 * stops the run at once through needsInterruption.
	 */
	private static final int RC_SERVER_IS_RUNNING = 1;

	private static final int RC_SRCDIR_INVALID = 3;
	private static final int RC_UNEXPECTED_PROBLEM = 4;
	private static final int RC_NO_OP = 5;
	
	
	public static final String TEMPDIR_ARGUMENT = "tempdir";
	public static final String SRCDIR_ARGUMENT = "srcdir";
	public static final String FORCE_ARGUMENT = "force";
	
	private static final String TRUE = "true";
	/**
	 * A directory counts as a TDB index when this file exists directly inside it; see
	 * isIndexDirectory.
	 */
	private static final String A_JENA_FILE = "nodes.dat";
	
	/**
	 * Compacts one index from src into tmp and returns 0 or an RC_ code; a property file error is
	 * logged and mapped to RC_UNEXPECTED_PROBLEM.
	 */
	private int compact(Location src, Location tmp) {
		long startTime = System.currentTimeMillis();
		
		logCompactingMessage(src.getDirectoryPath());
		
		try {
			IIndexPropertyManager propertyManager = new IndexPropertyManager(src.getDirectoryPath(), null);
			String indexVersion = propertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.INDEX_VERSION);
			// Older index versions are compacted with the non-transactional compacter
			if (indexVersion != null && Double.valueOf(indexVersion) < 2.2) {		
				Dataset dataset = TDBCompacter.compact(src, tmp);
			
				// A null dataset from the old compacter is reported as an invalid source
				// directory.
				if (dataset == null) {
					logSrcdirInvalid(src.getDirectoryPath());
					return RC_SRCDIR_INVALID;
				}
				dataset.close();
				double duration = System.currentTimeMillis() - startTime;
				// Duration is truncated to whole seconds: 12345 ms gives 123.45, cast to 123, then
				// 123 / 10 = 12.
				int durationInSecond = ((int)(duration / 100.0))/10;
				logCompletedMessage(durationInSecond, null);
				return 0;
			}
			
			TdbTxCompacter compacter = new TdbTxCompacter();
			boolean compacted = compacter.compact(src, tmp);
			
			if (!compacted) {
				return RC_UNEXPECTED_PROBLEM;
			}
			
			double duration = System.currentTimeMillis() - startTime;
			int durationInSecond = ((int)(duration / 100.0))/10;
			// The compacter's last progress text is passed on so logCompletedMessage can blank it
			// out on the console.
			logCompletedMessage(durationInSecond, compacter.message);
			return 0;
		} catch (IIndexPropertyManager.IndexPropertyException e) {
			logUnexpectedProblem(e);
			return RC_UNEXPECTED_PROBLEM;
		}
	}
	
	/**
	 * Without force, an index is compacted only if its canonical path is among the server index
	 * directories, which are themselves built from canonical paths; every other index returns
	 * RC_NO_OP.
	 */
	private int compactIndex(File indexDirectory, boolean force, List<File> serverIndexDirectories, String tmpDir) throws IOException {
		if (force) {
			return compactIndex(indexDirectory, tmpDir);
		}
		
		if (serverIndexDirectories.contains(indexDirectory.getCanonicalFile())) {
			return compactIndex(indexDirectory, tmpDir);			
		}
		return RC_NO_OP;
	}
	
	/**
	 * Each index gets its own new UUID-named directory under tmpDir, so successive compactions in
	 * one run do not reuse a temporary location; a missing index directory yields RC_NO_OP.
	 */
	private int compactIndex(File indexDirectory, String tmpDir) {
		
		if (indexDirectory.exists()) {
			File indexTmpDir = new File(tmpDir, UUID.generate().getUuidValue());
			Location srcLocation = new Location(indexDirectory.getAbsolutePath());
			Location tempLocation = new Location(indexTmpDir.getAbsolutePath());
			
			return compact(srcLocation, tempLocation);
		}
		return RC_NO_OP;
	}
	
	/**
	 * Compacts every server index found under the index root; directories that do not exist return
	 * RC_NO_OP and are not counted, and the first failing code is returned at once without logging
	 * the summary.
	 */
	private int compactIndexRootDirectory(String tmpDir) throws TeamRepositoryException, IOException {
		long startTime = System.currentTimeMillis();
		List<File> indexDirectories = getServerIndicesFromIndexRoot();
		logCompactingAllServerIndicesMessage();			
		int count = 0;
		for (File indexDirectory : indexDirectories) {
			int rc = compactIndex(indexDirectory, tmpDir);								
			if (needsInterruption(rc)) {
				return rc;
			} 
			if (rc != RC_NO_OP) {
				count++;
			}
		}
		double duration = System.currentTimeMillis() - startTime;
		int durationInSecond = ((int)(duration / 100.0))/10;		
		logCompletedAllMessage(count, durationInSecond);
		return 0;
	}
	
	@Override
	protected int execute() throws Exception {
		setDoNotStartServerOnVersionMismatchError();
		TeamServiceRegistry.INSTANCE.start(new String[0]);
		
		// A running server ends the command with RC_SERVER_IS_RUNNING before any directory is
		// touched.
		if (isServerRunning()) {
			return RC_SERVER_IS_RUNNING;
		}
		
		String srcdir = getParameter(SRCDIR_ARGUMENT);
		String tmpDir = getParameter(TEMPDIR_ARGUMENT);
		
		// A srcdir of null or "<default>" means compacting the server indices under the configured
		// index root instead.
		if (srcdir != null && !srcdir.equals("<default>")) {		
	    	long startTime = System.currentTimeMillis();
			List<File> serverIndexDirectories = getServerIndicesFromIndexRoot();
			File file = new File(srcdir);
			// The source must exist, be readable, be a directory and contain at least one entry;
			// otherwise RC_SRCDIR_INVALID.
			if (!file.exists() || !file.canRead() || !file.isDirectory() || file.list().length == 0) {
				logSrcdirInvalid(srcdir);
				return RC_SRCDIR_INVALID;	
			}
			
			int count = 0;
			
			// When srcdir is itself an index it is compacted with force set, so the server-index
			// filter does not apply.
			if (isIndexDirectory(file)) {
				logCompactingIndexMessage(srcdir);
				int rc = compactIndex(file, true, serverIndexDirectories, tmpDir);								
				if (needsInterruption(rc)) {
					return rc;
				} 
				if (rc != RC_NO_OP) {
					count++;
				}		
			} else if (file.isDirectory()) {
				String forceArg = getParameter(FORCE_ARGUMENT);
				// Only the exact text "true" enables force; "TRUE" or "yes" leave it off, and then
				// only server indices are compacted.
				boolean force = forceArg != null && forceArg.equals(TRUE);
				if (force) {
					logCompactingAllIndicesMessage(srcdir);
				} else {
					logCompactingOnlyServerIndicesMessage(srcdir);
				}
				boolean foundAppIndex = false;
				File[] files = file.listFiles();
				for (File indexDirectory: files) {
					if (isIndexDirectory(indexDirectory)) {
						foundAppIndex = true;
						int rc = compactIndex(indexDirectory, force, serverIndexDirectories, tmpDir);								
						if (needsInterruption(rc)) {
							return rc;
						} 
						if (rc != RC_NO_OP) {
							count++;
						}					
					} 
				}
				// No index directly below srcdir: look one level deeper in each app index directory
				if (!foundAppIndex) {
					for (File appIndexDirectory: files) {
						if (appIndexDirectory.isDirectory()) {
							for (File indexDirectory: appIndexDirectory.listFiles()) {
								if (isIndexDirectory(indexDirectory)) {
									int rc = compactIndex(indexDirectory, force, serverIndexDirectories, tmpDir);								
									if (needsInterruption(rc)) {
										return rc;
									} 
									if (rc != RC_NO_OP) {
										count++;
									}					
								}
							}
						}
					}				
				}
			}
			double duration = System.currentTimeMillis() - startTime;
			int durationInSecond = ((int)(duration / 100.0))/10;		
			logCompletedAllMessage(count, durationInSecond);
			return 0;
		}
		return compactIndexRootDirectory(tmpDir);
	}

	/**
	 * Builds indexRoot/consumerKey, except that "internal" maps to indexRoot/<repository root item
	 * UUID>, and a failure to read that UUID falls back to the "_error_index_" directory name.
	 */
	private String getConsumerIndexRoot(String indexRootDirectory, String consumerKey) {
		if ("internal".equals(consumerKey)) {
			try {
				return new StringBuilder(String.valueOf(indexRootDirectory)).append(File.separator).append(((IRepositoryItemService)getService(IRepositoryItemService.class)).getRepositoryRoot().getItemId().getUuidValue()).toString();
			} catch (TeamRepositoryException e) {
				return new StringBuilder(String.valueOf(indexRootDirectory)).append(File.separator).append("_error_index_").toString();
			}
		}
		
		return new StringBuilder(String.valueOf(indexRootDirectory)).append(File.separator).append(consumerKey).toString();
	}
	
	private String getIndexRootDirectory() {
		IHttpIndexingService indexingService =  (IHttpIndexingService)getService(IHttpIndexingService.class);
		return indexingService.getIndexRootDirectoryNoLogging();
	}

	/**
	 * Keeps the location names whose entry in the parallel INDEX_TYPES array is 0, resolved
	 * against the app directory; the names array bounds the loop.
	 */
	private List<File> getServerIndicesFromAppIndex(File appIndexDirectory) {
		List<File> indexDirectories = new ArrayList<File>();
    	for (int i=0; i<JFSConstants.INDEX_LOCATION_NAMES.length; i++) {
    		if (JFSConstants.INDEX_TYPES[i] == 0) {
    	        String locationName = JFSConstants.INDEX_LOCATION_NAMES[i];
    	        indexDirectories.add(new File(appIndexDirectory, locationName));
    	    }
    	}
    	return indexDirectories;
	}
	
	/**
	 * Collects app index directories, the internal one first and then one per consumer key
	 * returned by the query, and expands each into its server index locations. Only directories
	 * that exist are kept, in canonical form, which is what compactIndex compares against.
	 */
	private List<File> getServerIndicesFromIndexRoot() throws TeamRepositoryException, IOException {
    	String indexRootDirectory = getIndexRootDirectory();
    	List<File> indicesLocations = new ArrayList<File>();
    	List<File> appIndexDirectories = new ArrayList<File>();
    	File privateIndexDirectory = new File(getConsumerIndexRoot(indexRootDirectory, "internal"));
    	if (privateIndexDirectory.exists()) {
    		appIndexDirectories.add(privateIndexDirectory.getCanonicalFile());
    	}
    	IOAuthProviderService oAuthProviderService = (IOAuthProviderService) getService(IOAuthProviderService.class);
    	IDataQuery query = Queries.getAllAuthKeysFromUnarchivedStorageAreasAndBaselinesQuery();
    	IDataQueryResult result = ((IServerQueryService)getService(IServerQueryService.class)).queryData(query, IServerQueryService.EMPTY_PARAMETERS);
    	try {
	    	while (result.hasNext()) {
	    		String consumerKey = result.nextDataRow().getString(0);
		    	try {
		    		// Private apps are excluded, and a key that makes the check throw
		    		// IllegalArgumentException is skipped rather than aborting the scan.
		    		if (IndexUtil.isPrivateApp(consumerKey, oAuthProviderService)) {
		    			continue;
		    		}
		    	} catch (IllegalArgumentException e) {
		    		continue;
		    	}
		    	// "internal_consumer" shares the internal directory, so that directory can be
		    	// listed twice.
		    	File indexDirectory = new File(getConsumerIndexRoot(indexRootDirectory, "internal_consumer".equals(consumerKey) ? "internal" : consumerKey));
		    	if (indexDirectory.exists()) {
		    		appIndexDirectories.add(indexDirectory.getCanonicalFile());
		    	}
	    	}
    	} finally {
    		// The query result is closed even when the loop throws.
    		result.close();
    	}
    	for (File appIndexDirectory : appIndexDirectories) {
    		indicesLocations.addAll(getServerIndicesFromAppIndex(appIndexDirectory));
    	}
    	return indicesLocations;
	}
	
	private boolean isIndexDirectory(File file) {
		return new File(file, A_JENA_FILE).exists();
	}
	
	private void logCompactingAllServerIndicesMessage() {
		String message = Messages.getServerString("CompactCommand.CompactingAllServer");
		logInfo(message);
	}
	private void logCompactingOnlyServerIndicesMessage(String location) {
		String pattern = Messages.getServerString("CompactCommand.CompactingOnlyServer");
		String message = NLS.bind(pattern, location);
		logInfo(message);
	}
	private void logCompactingAllIndicesMessage(String location) {
		String pattern = Messages.getServerString("CompactCommand.CompactingAll");
		String message = NLS.bind(pattern, location);
		logInfo(message);
	}
	private void logCompactingIndexMessage(String location) {
		String pattern = Messages.getServerString("CompactCommand.CompactingIndex");
		String message = NLS.bind(pattern, location);
		logInfo(message);
	}
	private void logCompactingMessage(String location) {
		String pattern = Messages.getServerString("CompactCommand.CompactingTriplestore");
		String message = NLS.bind(pattern, location);
		logInfo(message);
	}	
	
	/**
	 * Printing as many spaces as the progress text has characters overwrites it, and the same
	 * number of backspaces moves the cursor back so the completion message starts where that text
	 * began.
	 */
	private void logCompletedMessage(int durationInSecond, String lastProgressMessage) {
		// Blank out the last progress message on the console
		if (lastProgressMessage != null) {
			for (int i=0; i<lastProgressMessage.length(); i++) {
	            System.out.print(' ');
	        }
			for (int i=0; i<lastProgressMessage.length(); i++) {
	            System.out.print('\b');
	        }
		}
		String pattern = Messages.getServerString("CompactCommand.Completed");
		String message = NLS.bind(pattern, durationInSecond);
		logInfo(message);
	}
	
	private void logCompletedAllMessage(int quantity, int durationInSecond) {
		String pattern = Messages.getServerString("CompactCommand.CompletedAll");
		String message = NLS.bind(pattern, quantity, durationInSecond);
		logInfo(message);
	}
	
	private void logSrcdirInvalid(String location) {
		String pattern = Messages.getServerString("CompactCommand.SrcdirInvalid");
		String message = NLS.bind(pattern, location);
		logError(message);
	}
	
	private void logUnexpectedProblem(Exception e) {
		String message = Messages.getServerString("CompactCommand.UnexpectedProblem");
		logError(message, e);
	}
	
	/**
	 * Any code other than 0 and RC_NO_OP, such as RC_UNEXPECTED_PROBLEM (4), stops the enclosing
	 * loop.
	 */
	private boolean needsInterruption(int rc) {
		if (rc != 0 && rc != RC_NO_OP) {
			return true;
		}
		return false;
	}
}
