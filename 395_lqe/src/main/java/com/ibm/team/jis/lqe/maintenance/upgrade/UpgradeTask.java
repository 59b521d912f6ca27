/*
 * Runs the upgrade steps built by UpgradeHandlerFactory as a Runnable and reports progress through
 * an UpgradeMonitor sized from the handlers' work units. run() executes each version's handlers in
 * map order and stores each finished version in the config store, then stores the target version.
 * Failures are logged and handed to the monitor instead of thrown, and reader caches are refreshed
 * in every case.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.nls.Messages;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class UpgradeTask implements Runnable{
	
	private static final Log logger = LogFactory.getLog(UpgradeTask.class);
	private final Properties props;
	private final IVersion to;
	private final IUpgradeAccessor provider;
	private final IMonitor monitor;
  private final Map<IVersion,List<IUpgradeHandler>> handlers;
  

	UpgradeTask(IVersion from, IVersion to, Properties props, IUpgradeAccessor sc) {
		
		if (sc == null){
			throw new IllegalArgumentException("sc can not be null");
		}else if (props == null){
			throw new IllegalArgumentException("props can not be null");
		}else if (from == null){
			throw new IllegalArgumentException("from can not be null");
		}else if (to == null){
			throw new IllegalArgumentException("to can not be null");
		}
		
		this.handlers = UpgradeHandlerFactory.createHandlers(from);
		// An empty map means no guard passed for from, and that case is refused here.
		if (this.handlers.size() <= 0){
			throw new IllegalArgumentException("can not run upgrade without handlers ");
		}
		
		int count = 0;
		// The monitor total is the sum of every handler's units; handlers reporting 2, 0 and 5
		// give a total of 7.
		for (IUpgradeHandler uh : UpgradeUtil.getAllHandlers(this.handlers)){
			count += uh.getTotalWorkUnits();
		}

		this.monitor = new UpgradeMonitor(count);
		this.provider = sc;
		this.props = props;
		this.to = to;
	}

	@Override
	public void run() {
		try{
			IKeyValueStore<ConfigStoreId> store = this.provider.findStore(StoreIdFactory.Config);
			KeyValuePair kvp = null;

			for (IVersion version : this.handlers.keySet()){
				for (IUpgradeHandler handler : this.handlers.get(version)){
					handler.doUpgrade(this.props, this.provider, monitor);
				}
				// After a version's handlers all finish, the stored version is set to that
				// version, passing the record version just read. A failure stops the loop and
				// leaves the last completed version stored.
				kvp = store.get(IVersion.KEY);
				store.set(IVersion.KEY, version.toBytes(), kvp.version);
			}

			kvp = store.get(IVersion.KEY);
			// The target version is written last, even when it differs from the highest handler
			// key.
			store.set(IVersion.KEY, this.to.toBytes(), kvp.version);
			
		}catch(Exception e){
			logger.error(Messages.getServerString("UpgradeTask.error"),e);
			this.monitor.error(e);
		} finally {
			try {
				// Runs after success or failure so readers reload values the handlers changed; a
				// refresh failure is only logged at debug level.
				for (IKVStoreReader<?> reader : this.provider.getReaders()) {
					reader.refreshCache();
				}
			}
			catch (KeyValueStoreException e) {
				logger.debug("", e); //$NON-NLS-1$
			}
		}
	}
	
	public final IMonitor getMonitor(){
		return this.monitor;
	}
}
