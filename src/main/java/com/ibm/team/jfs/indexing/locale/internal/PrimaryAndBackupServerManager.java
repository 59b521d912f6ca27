package com.ibm.team.jfs.indexing.locale.internal;

import com.ibm.team.jfs.indexing.common.IPrimaryAndBackupServersManager;
import com.ibm.team.jfs.indexing.common.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.IInternalAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdb.RepoProperties;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

import java.util.HashMap;

/**
 * {@link IPrimaryAndBackupServersManager} implementation that tracks whether this server is the primary
 * or a backup for each index kind. The primary node id is saved in the repository properties so that
 * the state survives a server restart.
 */
public class PrimaryAndBackupServerManager extends AbstractService implements IPrimaryAndBackupServersManager {

	/**
	 * Flags that indicate if this server is running on Backup mode.
	 */
	private boolean[] isBackupServer = new boolean[IndexKind.values().length];
	
	/**
	 * Last time we have backup server notifications. 
	 */
	private HashMap<String, Long> lastBackupServerNotification = new HashMap<String, Long>();

	/**
	 * Last time we read the primary server. 
	 */
	private HashMap<String, Long> lastPrimaryRead = new HashMap<String, Long>();

	private static final String PRIMARY_ID = "PrimaryID"; //$NON-NLS-1$
	/**
	 * 60 * 1000 ms is one minute. It is used when an interval property cannot be read.
	 */
	private static final int DEFAULT_DELAY = 60 * 1000;
	
	/**
	 * Id of the node.
	 */
	private String nodeId = null;
	
	/**
	 * Service that allows transactions to the DD.
	 */
	private IInternalTransactionService internalTransactionService;

	/**
	 * Provides the schema used to access the repository properties.
	 */
	private IPersistentMappingService persistentMappingService;

	/**
	 * This is evaluated once, when the class loads. Setting the system property later has no
	 * effect.
	 */
	public static boolean isRepotoolsRunning = (System.getProperty("com.ibm.team.repository.provision.context.path") != null); //$NON-NLS-1$

	@Override
	public void activate() {
		super.activate();
		nodeId = getService(IDistributedOperationService.class).humanReadableNodeId();
		internalTransactionService = getService(IInternalTransactionService.class);
		persistentMappingService = getService(IPersistentMappingService.class);
		
		// isBackupServer is indexed by IndexKind ordinal and sized to the number of kinds.
		for (int i = 0; i < IndexKind.values().length; i++) {
			
			// In scheduler migration mode every index kind starts as backup; otherwise this server claims primary.
			isBackupServer[i] = getService(IInternalAsynchronousTaskSchedulerService.class).schedulerMigrationModeEnabled();
			if (!isBackupServer[i]) {
				try {
					setRunningOnBackupServer(false, IndexKind.values()[i]);
				} catch (TeamRepositoryException e){
					// A failure for one kind is logged and the loop goes on with the next kind.
					getLog().error(e);
				}
			}
		}

				
		
	}

	@Override
	public String getNodeId() {
		return nodeId;
	}
	
	@Override
	public boolean needToUpdateBackupServer(String key){
		long currentTime = System.currentTimeMillis();
		int delay = notifyBackupEvery();
		// The first call for a key always returns true and records the time. Later calls return
		// true only once the delay has passed, e.g. delay 60000, last at t=0: a call at 59999
		// gives false, a call at 60000 gives true and resets the time.
		if (lastBackupServerNotification.get(key) != null){
			if (currentTime - lastBackupServerNotification.get(key) < delay){
				return false;
			} 
		}
		lastBackupServerNotification.put(key, currentTime);
		return true;
	}
	

	@Override
	public boolean needToReadPrimaryServer(String key){
		long currentTime = System.currentTimeMillis();
		if (lastPrimaryRead.get(key) != null){
			// Same throttling as needToUpdateBackupServer, with the interval read from
			// configuration on every call.
			if (currentTime - lastPrimaryRead.get(key) < readPrimaryEvery()){
				return false;
			} 
		}
		lastPrimaryRead.put(key, currentTime);
		return true;
	}

	private int notifyBackupEvery(){
		try {
			// A missing value fails on unboxing and a non-Integer value fails on the cast. Both
			// are caught, logged, and replaced by the one-minute default.
			return (Integer) getConfigurationProperty("notify.backup.server.every"); //$NON-NLS-1$
		} catch (Exception e){
			getLog().error(e);
			return DEFAULT_DELAY;
		}
	}

	@Override
	public int readPrimaryEvery(){
		try {
			return (Integer) getConfigurationProperty("read.primary.server.notification.every"); //$NON-NLS-1$
		} catch (Exception e){
			getLog().error(e);
			return DEFAULT_DELAY;
		}
	}
	

	@Override
	public boolean isRunningOnBackupServer(IndexKind indexKind) throws TeamRepositoryException{
		
		// While repotools is running the server is never treated as a backup.
		if (isRepotoolsRunning )  {
			return false;
		}
		
		// Check if there is primary id change. 
		if ((indexKind == IndexKind.SYNCHRONOUS) || (needToReadPrimaryServer(indexKind.name()))){
			for (IndexKind kind : IndexKind.values()) {
				String primaryId = readProperty(PRIMARY_ID + kind);
				if (primaryId != null) {
					// This only ever switches a kind to backup. An absent id, or one equal to this
					// node, leaves the current flag as it is.
					if (!primaryId.equals(nodeId)){
						setRunningOnBackupServer(true, kind);
					} 
				}
			}
		}
		return isBackupServer[indexKind.ordinal()];
	}
	
	
	@Override
	public void setRunningOnBackupServer(boolean isBackupServer, IndexKind indexValue)
			throws TeamRepositoryException {
		
		// Write a log when there is any change in relation of primaries / backups servers. 
		if (this.isBackupServer[indexValue.ordinal()] != isBackupServer)  {
			if (!isBackupServer) {
				if (indexValue == IndexKind.ASYNCHRONOUS) {
					getLog().info(NLS.bind(Messages.getString("PrimaryAndBackupServerService.ServerChangedToPrimaryAsyncInfo"), nodeId)); //$NON-NLS-1$
				} else {
					getLog().info(NLS.bind(Messages.getString("PrimaryAndBackupServerService.ServerChangedToPrimarySyncInfo"), nodeId)); //$NON-NLS-1$
				}
			} else {
			if (indexValue == IndexKind.ASYNCHRONOUS) {
				getLog().info(NLS.bind(Messages.getString("PrimaryAndBackupServerService.ServerChangedToBackupAsyncInfo"), nodeId)); //$NON-NLS-1$
				} else {
					getLog().info(NLS.bind(Messages.getString("PrimaryAndBackupServerService.ServerChangedToBackupSyncInfo"), nodeId)); //$NON-NLS-1$
				}
			}
			
			// If this server is new primary we want to save that in the DD		
			if (!isBackupServer) {
				// The key is PRIMARY_ID joined with the kind, the same form
				// isRunningOnBackupServer reads back.
				writeProperty(PRIMARY_ID + indexValue, nodeId);
			}
		} 
		this.isBackupServer[indexValue.ordinal()] = isBackupServer;
	}
	
	@Override
	public String readProperty(final String key) throws TeamRepositoryException {
		final RepositoryQueryRewriter rewriter = new RepositoryQueryRewriter(new Schema[] { persistentMappingService.getSchema() });
		return (String) internalTransactionService.runInTransaction(true, new IRepositoryRunnable<String>() {

			@Override
			public String run(IRepositoryDataMediator repositoryDataMediator) throws TeamRepositoryException {
				IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator)repositoryDataMediator;
				RepoProperties properties = new RepoProperties(rewriter, mediator.getTxConnection());
				// An absent key yields null, which callers treat as no primary recorded.
				if (!properties.containsKey(key)){
					return null;
				} 
				String result = properties.get(key);
				return result;
			}
		});
	}
	
	@Override
	public void writeProperty(final String key, final String changeInfo) throws TeamRepositoryException {
		final RepositoryQueryRewriter rewriter = new RepositoryQueryRewriter(new Schema[] { persistentMappingService.getSchema() });
		internalTransactionService.runInTransaction(false, new IRepositoryRunnable<Object>() {

			@Override
			public Object run(IRepositoryDataMediator repositoryDataMediator) throws TeamRepositoryException {
				IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator)repositoryDataMediator;
				RepoProperties properties = new RepoProperties(rewriter, mediator.getTxConnection());
				properties.put(key, changeInfo);
				return null;
			}

		});
	}

}
