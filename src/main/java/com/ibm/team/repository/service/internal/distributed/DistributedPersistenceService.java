package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.jfs.app.distributed.InMemorySignal;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.AbstractConfigurationPropertyValidator;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.util.ThreadHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * The real work is done by realService;  This service just selects the real
 * service to use and queues update operations.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
@ServiceMotivation("Need a place to store distributed objects in case the JTS goes offline and clustered nodes expect certain data to be in a distributed map when the JTS comes back online.")
@ServiceDescription("This service delegates requests to store the contents of a Distributed Map to an implementation layer.")
@ServiceName("Distributed Persistence Service")
@ArchitecturalComment("The real work is done by realService; This service just selects the real service to use, and queues update operations.")
@Visibility("private")
public class DistributedPersistenceService extends AbstractService implements IDistributedPersistenceService {

	public static class DistributedPersistenceServicePropertyValidator extends AbstractConfigurationPropertyValidator {
		private List<String> lastValidIds = getValidIds();

		@Override
		public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
			return this.validateProperties(properties, fast, null);
		}

		@Override
		public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast, Map<String, Object> services) {
			Map<String, IStatus> result = new HashMap<String, IStatus>();
			String id = (String) properties.get(PROPERTY_PERSISTENCE_LAYER_ID);
			// In fast mode the list cached at construction or at the last full lookup is reused. A
			// full lookup refreshes that cache as a side effect.
			List<String> validIds = (fast ? lastValidIds : getValidIds());
			// The result is keyed by the layer id value rather than the property name; a null id
			// becomes a null key.
			result.put(id, validIds.contains(id) ? Status.OK_STATUS :
				new Status(IStatus.ERROR, "com.ibm.team.repository.service",
						Messages.getServerString("DistributedPersistenceService.InvalidLayerId", validIds)));
			return result;
		}

		/**
		 * This only checks for a non-empty id, not whether the id is registered.
		 */
		public boolean validateLayerId(String id) {
			if (id == null || id.isEmpty())
				return false;
			return true;
		}

		public List<String> getValidIds() {
			List<String> validIds = new ArrayList<String>();
			IConfigurationElement configs[] = Platform.getExtensionRegistry().getConfigurationElementsFor(EXT_POINT);
			for (IConfigurationElement c : configs)
				validIds.add(c.getAttribute("layerId"));
			lastValidIds = validIds;
			return validIds;
		}

	}

	/** Defines the extension point name */
	static final String EXT_POINT = "com.ibm.team.repository.service.distributedPersistenceLayer"; //$NON-NLS-1$

	/**
	 * Configuration property name that needs to be checked to find out the
	 * current specific implementation of the persistence layer.
	 */
	static final String PROPERTY_PERSISTENCE_LAYER_ID = "persistence.impl";
	private static final String DEFAULT_PERSISTENCE_LAYER_ID = "com.ibm.team.repository.service.internal.distributed.NetFilePersistence";

	/** Number of millis we wait in a spin loop when the queue is empty */
	private static final int EMPTY_QUEUE_WAIT_TIMEOUT = 2000;
	private static final String NLS_ERROR_LOADING_LAYER = "DistributedPersistenceService.ErrorLoadingLayer";
	private static final String NLS_NO_PERSISTENCE_LAYER = "DistributedPersistenceService.NoPersistenceLayer";
	private static final String NLS_CHANGE_LAYER_FAILURE = "DistributedPersistenceService.ChangeLayerFailure";
	private static final String NLS_INVALID_LAYER_ID = "DistributedPersistenceService.InvalidLayerId";
	/** A template logged with two parameters; {0} the extension point id and {1} the inner failure message */
	private static final String NLS_LOG_ERROR_ONCE = "DistributedPersistenceService.LogErrorOnce"; //$NON-NLS-1$
	/** A template logged with three parameters; {0} the layer id, {1} the map id and {2} the operation */
	private static final String NLS_OPERATION_FAILED = "DistributedPersistenceService.OperationFailed"; //$NON-NLS-1$
	private JazzLog log = JazzLog.getLog(EXT_POINT, DistributedPersistenceService.class);

	/** Holds a string that identifies the error for those errors that we have already logged. */
	private List<String> loggedErrors = Collections.synchronizedList(new ArrayList<String>());

	/** Holds the layer ID that is currently in use */
	private String currentLayerId;
	/** Holds the instantiated reference to the service that performs the backend operations. */
	private IDistributedPersistenceLayer realService = null;

	/** Holds the queued opearions */
	private Queue<DPLOperation> operationsQueue = null;

	/** Signals when an operation has been queued for the consumer thread */
	private InMemorySignal consumerThreadSignal = null;

	/** Holds the thread we use to apply operations */
	private Thread consumerThread = null;

	private DistributedPersistenceRegistry registry;

	@Override
	public void activate() {
		String id = getStringConfigProperty(PROPERTY_PERSISTENCE_LAYER_ID);
		// DEFAULT_PERSISTENCE_LAYER_ID is used when the property is not set.
		if (id == null)
			id = DEFAULT_PERSISTENCE_LAYER_ID;
		registry = new DistributedPersistenceRegistry();
		registry.start();
		// The load runs under the same lock as the other writers of realService.
		synchronized (this) {
			loadStorageProvider(id);
		}

		// Create a consumer thread that will apply queued operations to the real service
		operationsQueue = new ConcurrentLinkedQueue<DPLOperation>();
		consumerThreadSignal = new InMemorySignal();
		// The queue and signal must exist before the thread starts, because runConsumingLoop uses
		// them immediately.
		consumerThread = ThreadHelper.createThread(new Runnable() {
			@Override
			public void run() {
				runConsumingLoop();
			}
		}, "DistributedPersistenceService Consumer", getService(IBaseServerDescriptionService.class));
		// A daemon thread does not keep the JVM alive at shutdown.
		consumerThread.setDaemon(true);
		consumerThread.start();
	}

	@Override
	public void deactivate() {
		synchronized (this) {
			// After this, restoreMap returns null.
			realService = null;
		}
		if (consumerThread != null) {
			Thread temp = consumerThread;
			consumerThread = null;
			temp.interrupt();
		}
		loggedErrors.clear();
		registry.stop();
		registry = null;
	}

	private void loadStorageProvider(String id) {
		// The requested id is recorded even when no descriptor matches or loading fails. Callers
		// hold the lock because this method writes realService.
		currentLayerId = id;
		List<IDistributedPersistenceDescriptor> descriptors = registry.getDescriptors();
		if (descriptors.isEmpty()) {
			log.warn(Messages.getServerString(NLS_NO_PERSISTENCE_LAYER));
			return;
		}
		// If several descriptors share the id, the last one that loads successfully wins.
		for (IDistributedPersistenceDescriptor d : descriptors)
			// This code needs to load and instance of a class that has the ID provided IFF that class can be
			// found in the descriptor list
			if (d.getLayerIdAttribute().equals(id)) {
				try {
					realService = (IDistributedPersistenceLayer) d.getExtensionServiceElementDescriptor()
							.getImplementation();
					log.debug(MessageFormat.format("Loading {0} as the active distributed persistence layer implementation.", d.getLayerIdAttribute()));
				} catch (TeamServiceRegistryException e) {
					log.error(Messages.getServerString(NLS_ERROR_LOADING_LAYER, id), e);
				}
			}

		if (realService == null)
			log.warn(Messages.getServerString(NLS_NO_PERSISTENCE_LAYER));
	}

	@Override
	protected void configurationChanged() {
		String id = getStringConfigProperty(PROPERTY_PERSISTENCE_LAYER_ID);
		// The property is read first, but nothing is changed once deactivate has cleared the
		// registry.
		if (registry == null) return; // service is deactivating
		synchronized (this) {
			// A migration happens only when the configured id differs from the one recorded by the
			// last load.
			if (!id.equals(currentLayerId)) {
				try {
					changeStorageLayer(id);
				} catch (TeamRepositoryException e) {
					log.error(Messages.getServerString(NLS_CHANGE_LAYER_FAILURE), e);
				}
			}
		}
	}

	/** Enqueue an operation for later execution.  This is Intended to allow persistence requests to
	 * be serviced in a separate thread from the one that requested the update.  Queued operations
	 * that the new one supersedes are marked obsolete.
	 *
	 * @param operation the operation to queue
	 */
	protected void queuePersistentOperation(DPLOperation operation) {
		if (log.isDebugEnabled()) log.debug(MessageFormat.format("Queueing {0}", operation));
		// Every operation still in the queue is checked against the new one before it is appended.
		// The new operation is never marked itself, and operations the consumer has already polled
		// are unaffected.
		if (!operationsQueue.isEmpty()) {
			Iterator<DPLOperation> i = operationsQueue.iterator();
			while (i.hasNext()) {
				DPLOperation queued = i.next();
				queued.markIfObsoletedBy(operation);
			}
			operationsQueue.add(operation);
		} else {
			operationsQueue.add(operation);
		}
		consumerThreadSignal.trigger();
	}

	/** Method run by the consumer thread.  This method applies persistence operations to the real service. */
	protected void runConsumingLoop() {
		String layerId = null;
		// deactivate nulls registry after interrupting this thread. The interrupt may therefore
		// land before the check, and the loop can wait one more timeout before it exits.
		while (registry != null) {
			DPLOperation operation = operationsQueue.poll();
			if (operation == null) {
				try {
					// Waits up to 2000 ms or until queuePersistentOperation triggers the signal.
					// The bound also makes the loop re-check registry.
					consumerThreadSignal.waitFor(EMPTY_QUEUE_WAIT_TIMEOUT);
				} catch (InterruptedException e) {
					// Ignore
				}
			} else {
				long startNanos = System.nanoTime();
				if (operation.isObsolete()) {
					if (log.isDebugEnabled()) log.debug(MessageFormat.format("Ignoring {0}", operation));
				} else {
					try {
						// The layer id is captured inside the lock so that an error is logged
						// against the layer that actually ran the operation.
						synchronized (this) { // Let's not change providers in mid-operaiton
							if (log.isDebugEnabled())
								log.debug("Applying {0}\nTime in Queue: {1} ms", new Object[] {operation, System.currentTimeMillis() - operation.getCreationTime()}); //$NON-NLS-1$
							layerId = currentLayerId;
							switch (operation.type) {
							case UPDATE_MAP_VALUE:
								realService.updateMapValue(operation.mapId, operation.key, operation.value);
								break;
							case DELETE_MAP_KEY:
								realService.deleteMapKey(operation.mapId, operation.key);
								break;
							case DELETE_MAP:
								realService.deleteMap(operation.mapId);
								break;
							case DELETE_ALL_MAPS:
								realService.deleteAllMaps();
								break;
							}
							if (log.isDebugEnabled()) log.debug("Applied {0} in {1} ms", new Object[] {operation, (System.nanoTime()-startNanos)/1000000}); //$NON-NLS-1$
						}
					} catch (TeamRepositoryException e) {
						logErrorOnce(DPLOperation.typeString(operation.type), layerId, operation.mapId, e);
					} finally {
						// Statistics are reported whether the call succeeded or threw. Obsolete
						// operations skip this branch and are never counted.
						reportStatisictics(DPLOperation.typeString(operation.type), startNanos, operation.value);
					}
				}
			}
		}
	}

	/** Log any error at the server at least once so somebody notices but not much more than once */
	private void logErrorOnce(String operation, String layerId, String mapId, TeamRepositoryException e) {
		if (log.isDebugEnabled()) {
			log.error(Messages.getServerString(NLS_OPERATION_FAILED, layerId, (mapId == null ? "N/A" : mapId), operation), e); //$NON-NLS-1$
		} else {
			// Duplicates are detected by operation type only, so each type is logged once until a
			// layer change or deactivate clears the list. In debug mode every failure is logged
			// and the list is left untouched.
			if (loggedErrors.contains(operation)) return;
			loggedErrors.add(operation);
			String innerMessage = Messages.getServerString(NLS_OPERATION_FAILED, layerId, (mapId == null ? "N/A" : mapId), operation);
			log.error(Messages.getServerString(NLS_LOG_ERROR_ONCE, EXT_POINT, innerMessage), e);
		}
	}

	@SuppressWarnings("unused")
	@Override
	public ConcurrentHashMap restoreMap(String mapId) throws TeamRepositoryException {
		long startNanos = System.nanoTime();
		ConcurrentHashMap map = null;
		// Reads run synchronously under the lock and bypass the queue. Updates still waiting in
		// the queue are not reflected in the restored map.
		synchronized (this) {
			if (realService == null)
				return null;
			try {
				log.debug("Restoring {0}", new Object[] {mapId}); //$NON-NLS-1$
				map = realService.restoreMap(mapId);
				if (log.isDebugEnabled()) log.debug("Restored {0} in {1} ms", new Object[] {mapId, (System.nanoTime()-startNanos)/1000000}); //$NON-NLS-1$
				return map;
			} finally {
				// -1 means nothing was restored and 0 means serialization failed. Otherwise the
				// size is the serialized byte count of the map.
				int size = -1;
				if (map != null) {
					try {
						ByteArrayOutputStream bOut = new ByteArrayOutputStream();
						ObjectOutputStream out = new ObjectOutputStream(bOut);
						out.writeObject(map);
						size = bOut.toByteArray().length;
					} catch (IOException e) {
						size = 0;
					}
				}
				reportStatisictics("Restore Map", startNanos, size);
			}
		}
	}

	@Override
	public void updateMapValue(String mapId, String key, byte[] value) throws TeamRepositoryException {
		queuePersistentOperation(DPLOperation.updateMapValue(mapId, key, value));
	}

	@Override
	public void deleteMapKey(String mapId, String key) throws TeamRepositoryException {
		queuePersistentOperation(DPLOperation.deleteMapKey(mapId, key));
	}

	@Override
	public void deleteMap(String mapId) throws TeamRepositoryException {
		queuePersistentOperation(DPLOperation.deleteMap(mapId));
	}

	@Override
	public void deleteAllMaps() throws TeamRepositoryException {
		queuePersistentOperation(DPLOperation.deleteAllMaps());
	}

	private void changeStorageLayer(String newStorageProvider) throws TeamRepositoryException {
		// Returning here leaves currentLayerId unchanged, so the next configuration change will
		// compare against the old id again.
		if (realService == null)
			return;
		long startNanos = System.nanoTime();
		log.debug("Migrate from {0} to {1}", new Object[] {currentLayerId, newStorageProvider}); //$NON-NLS-1$
		// The export must happen before loadStorageProvider replaces realService; otherwise the
		// old layer's contents would be lost. The caller holds the lock, so the consumer cannot
		// apply operations during the migration.
		ConcurrentHashMap<String,ConcurrentHashMap<String,byte[]>> allMaps = realService.exportMaps();
		loadStorageProvider(newStorageProvider);
		// Errors are cleared so that failures in the new layer get logged once again.
		loggedErrors.clear();
		if (allMaps != null && realService  != null)
			realService.importMaps(allMaps);
		if (log.isDebugEnabled()) log.debug("Migrated in {0} ms", new Object[] {(System.nanoTime()-startNanos)/1000000}); //$NON-NLS-1$
	}

	/** Report our updating a Map, including payload size and elapsed time.
	 *  @param startTimeNanos the system nanos recorded before the operation.
	 */
	void reportStatisictics(String name, long startTimeNanos, byte[] payload) {
		reportStatisictics(name,startTimeNanos,payload == null ? 0 : payload.length);
	}
	void reportStatisictics(String name, long startTimeNanos, int length) {
		ICounterService counterService = getService(ICounterService.class);
		IRangeCounter writeCounter = counterService.createRangeCounter(
				"Distributed Persistence Layer", name, "Bytes transferred (in kb)");
		// Bytes are divided by 1000, e.g. 2500 bytes is recorded as 2.5.
		double b = (length == 0) ? 0 : (double)length / 1000;
		counterService.updateCounter(writeCounter, b);

		IIntegralRangeCounter timeCounter = counterService.createIntegralRangeCounter(
				"Distributed Persistence Layer", name, "Elapsed time (in ms)");
		// Integer division truncates, e.g. 1,999,999 ns is recorded as 1 ms.
		long elapsed = (System.nanoTime() - startTimeNanos) / 1000000;
		counterService.updateIntegralRangeCounter(timeCounter, elapsed);
	}


	/** An Operation we might apply to the persistence layer */
	private static class DPLOperation {
		enum OperationType {
			UPDATE_MAP_VALUE,
			DELETE_MAP_KEY,
			DELETE_MAP,
			DELETE_ALL_MAPS
		};

		private OperationType type;
		private String mapId;
		private String key;
		private byte[] value;
		private boolean obsolete = false;
		private long creationTime;

		public DPLOperation(OperationType type, String mapId, String key, byte[] value) {
			this.type = type;
			this.mapId = mapId;
			this.key = key;
			this.value = value;
			this.creationTime = System.currentTimeMillis();
		}

		public long getCreationTime() {
			return creationTime;
		}

		public boolean isObsolete() {
			return obsolete;
		}

		/** Given a later operation in the queue, mark this one as obsolete. Note that this routine can set and clear this flag.
		 */
		public boolean markIfObsoletedBy(DPLOperation laterOperation) {
			// A later update or delete of a key supersedes an earlier update or delete of the same
			// map and key. DELETE_MAP supersedes anything queued for that map, and DELETE_ALL_MAPS
			// supersedes everything. Any other pairing clears the flag, so the flag reflects only
			// the most recent operation queued after this one.
			switch (laterOperation.type) {
			case UPDATE_MAP_VALUE:
				if (type == OperationType.UPDATE_MAP_VALUE || type == OperationType.DELETE_MAP_KEY)
					this.obsolete = mapId.equals(laterOperation.mapId) && key.equals(laterOperation.key);
				else
					this.obsolete = false;
				break;
			case DELETE_MAP_KEY:
				if (type == OperationType.UPDATE_MAP_VALUE || type == OperationType.DELETE_MAP_KEY)
					this.obsolete = mapId.equals(laterOperation.mapId) && key.equals(laterOperation.key);
				else
					this.obsolete = false;
				break;
			case DELETE_MAP:
				this.obsolete = mapId.equals(laterOperation.mapId);
				break;
			case DELETE_ALL_MAPS:
				this.obsolete = true;
			}
			return obsolete;
		}

		public static DPLOperation updateMapValue(String mapId, String key, byte[] value) {
			return new DPLOperation(OperationType.UPDATE_MAP_VALUE, mapId, key, value);
		}

		public static DPLOperation deleteMapKey(String mapId, String key) {
			return new DPLOperation(OperationType.DELETE_MAP_KEY, mapId, key, null);
		}

		public static DPLOperation deleteMap(String mapId) {
			return new DPLOperation(OperationType.DELETE_MAP, mapId, null, null);
		}

		public static DPLOperation deleteAllMaps() {
			return new DPLOperation(OperationType.DELETE_ALL_MAPS, null, null, null);
		}

		/**
		 * These names also serve as counter names and as keys for logErrorOnce.
		 */
		public static String typeString(OperationType type) {
			switch (type) {
			case UPDATE_MAP_VALUE: return "Update Map";
			case DELETE_MAP_KEY: return "Delete Map Key";
			case DELETE_MAP: return "Delete Map";
			case DELETE_ALL_MAPS: return "Delete All";
			}
			return null;
		}

		@Override
		public String toString() {
			StringBuffer b = new StringBuffer();
			b.append(typeString(type));
			// Example output: "Update Map: m1 {k1}", or just "Delete All" when there is no map or
			// key.
			if (mapId != null) b.append(": " + mapId);
			if (key != null) {
				b.append(" {");
				b.append(key);
				b.append('}');
			}
			return b.toString();
		}

	}
}
