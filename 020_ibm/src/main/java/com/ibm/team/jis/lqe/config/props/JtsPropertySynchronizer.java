/*
 * Runs on a fixed-delay schedule, with the interval in minutes, to read properties from the JTS
 * server over REST and copy its case-insensitive user id setting into the stored query
 * configuration. The scheduler gets the runnable from createNewRunnable, which records the task
 * controller that run then uses for checkpoints. The configuration is read from and written back
 * to the key-value store under QueryConfig.KEY, and is written only when the JTS value differs.
 */
package com.ibm.team.jis.lqe.config.props;

import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.utils.service.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.QueryConfig;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.nls.Messages;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;

/***
 * Copy configuration from JTS to LQE configuration
 ***/
public class JtsPropertySynchronizer extends FixedIntervalService implements Runnable {
	private final static Log logger = LogFactory.getLog(JtsPropertySynchronizer.class);

	/**
	 * Shared admin client from HttpClientManager, handed to each JtsPropertyRestHelper that run
	 * creates.
	 */
	private final HttpClient httpClient;
	/**
	 * Not final, because createNewRunnable sets it and run requires it to be non-null.
	 */
	private ITaskController taskController;
	private final IInboundAuthConfig inboundAuthConfig;
	private final IKeyValueStore<ConfigStoreId> lqeConfigStore;
	private final Map<String,IHttpContextFactory> httpContextFactoryMap;

	public JtsPropertySynchronizer(int repeatInterval,
			Map<String, IHttpContextFactory> httpContextFactoryMap,
			IInboundAuthConfig inboundAuthConfig,
			IKeyValueStore<ConfigStoreId> lqeConfigStore) {
		super(JtsPropertySynchronizer.class.getSimpleName(), repeatInterval, TimeUnit.MINUTES,
				SchedulingPolicy.FIXED_DELAY);
		this.httpContextFactoryMap = httpContextFactoryMap;
		this.inboundAuthConfig = inboundAuthConfig;
		this.httpClient = HttpClientManager.getAdminHttpClient();
		this.lqeConfigStore = lqeConfigStore;
	}

	@Override
	protected Runnable createNewRunnable(final ITaskController taskController) {
		// The service is its own runnable, so the controller is kept in a field for run to use.
		this.taskController = taskController;
		return this;
	}

	@Override
	public void run() {

		// run must not be invoked before createNewRunnable has supplied a controller.
		if ( taskController == null ) {
			throw new IllegalStateException();
		}

		try {

			KeyValuePair kvp = null;
			IQueryConfig configPojo = null;
			try {
				// kvp keeps the stored version for the versioned write below; if the key is
				// absent, a default QueryConfig is used and kvp stays null.
				kvp = lqeConfigStore.get(QueryConfig.KEY);
				configPojo = new QueryConfig(kvp.value);
			} catch (KeyNotFoundException e) {
				configPojo = new QueryConfig();
			}

			// read things from JTS
			taskController.checkpoint();
			JtsPropertyRestHelper helper = new JtsPropertyRestHelper(
					inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL),
					httpClient, httpContextFactoryMap.get("lqe.httpcontextmap.jts"),
					taskController);

			// Checkpoints between the steps let the controller stop the task; the resulting
			// TaskAbortedException is caught below.
			taskController.checkpoint();
			Map<String,Object> props = helper.getProperties();

			taskController.checkpoint();

			// copy data
			boolean case_insensitive = configPojo.get(IQueryConfig.LQE_CASE_INSENSITIVE_USER_COMPARISON);
			Boolean jts_case_insensitive = false;

			// Nothing is written unless JTS reports this key and its value differs from the stored
			// one.
			if (props != null && props.containsKey("caseInsensitiveUserIds")) {
				jts_case_insensitive = (Boolean) props.get("caseInsensitiveUserIds");

				// jts_case_insensitive is unboxed here, so the two values are compared, not
				// references.
				if (jts_case_insensitive != case_insensitive) {
					configPojo.set(IQueryConfig.LQE_CASE_INSENSITIVE_USER_COMPARISON, jts_case_insensitive);
					try {
						// An existing entry is replaced using the version that was read, and a
						// default config is added as a new key. If the key vanished between the
						// read and the write, set throws KeyNotFoundException and the config is
						// added instead.
						if ( kvp != null )
							lqeConfigStore.set(QueryConfig.KEY, configPojo.toStorageBytes(), kvp.version );
						else
							lqeConfigStore.add(QueryConfig.KEY, configPojo.toStorageBytes());
					} catch (KeyNotFoundException e) {
						// Tried to write to key that has gone missing,
						// so write a new version
						lqeConfigStore.add(QueryConfig.KEY, configPojo.toStorageBytes());
					}
				}
			}
		} catch (TaskAbortedException e) {
			// task stopped
		} catch (InterruptedException e) {
			// task stopped

		} catch (Throwable e) {

			// Other failures are logged and not rethrown, while aborts and interrupts end the run
			// without logging.
			logger.error(Messages.getServerString("JtsSynchonizer.error"), e);
		}
	}

}
