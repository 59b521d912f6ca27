/*
 * Delegates distributed maps, value holders and signals to a backing service chosen at activation.
 * That service is a clustered DistributedDataService built from the injected services when a REST
 * client is present and isInCluster holds, and an InMemoryDataService otherwise. The dependency
 * setters, activate, deactivate and every accessor take the same write lock, so selection,
 * teardown and delegation never overlap. Dependencies must be set before activate, since the
 * choice is made once from whatever fields are set at that moment. Accessors throw
 * IllegalStateException until activate has run, and again after deactivate has cleared the backing
 * service.
 */
package com.ibm.team.jfs.app.distributed.internal;

import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.distributed.DistributedDataService;
import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedDataService;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.IDistributedRestClientService;
import com.ibm.team.jfs.app.distributed.IDistributedSignal;
import com.ibm.team.jfs.app.distributed.IDistributedValue;
import com.ibm.team.jfs.app.distributed.IMqttService;
import com.ibm.team.jfs.app.distributed.IRetainedMqttService;
import com.ibm.team.jfs.app.distributed.InMemoryDataService;
import com.ibm.team.jfs.app.distributed.NodeIdUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A wrapper that chooses between the distributed implementation (when
 * running in a cluster) and the local in-memory implementation.
 */
public class CacheServiceWrapper extends AbstractDistributedDataService {

	/**
	 * Null before activate and, when an MQTT service was set, again after deactivate; every
	 * accessor checks it through ensureServiceActivated.
	 */
	private IDistributedDataService realService;

	/**
	 * Only the write half is ever taken here, so every guarded section runs exclusively, plain
	 * lookups such as getMap included.
	 */
	private final ReadWriteLock activationLock = new ReentrantReadWriteLock();

	public void activate() {
		Lock writeLock = activationLock.writeLock();
		writeLock.lock();
		try {
			// restService is tested first because isInCluster does not look at it, and isInCluster
			// reads configService, so that must be set by now. For example, with a REST client set
			// but the disable property true, isInCluster returns false and the in-memory service
			// is used.
			if (this.restService != null && isInCluster()) {
				this.realService = new DistributedDataService(this.mqttService, this.retainedMqttService, this.restService, this.configService);
				// Marks the node as clustered only on this branch; the in-memory branch leaves the
				// NodeIdUtil flag as it was.
				NodeIdUtil.setInCluster(true);
			} else {
				// Chosen whenever no REST client is set or any isInCluster check fails, so the
				// wrapper still serves maps and signals locally.
				this.realService = new InMemoryDataService();
			}
		} finally {
			writeLock.unlock();
		}
	}


	public void deactivate() {
		Lock writeLock = activationLock.writeLock();
		writeLock.lock();
		try {
			// Teardown runs only when an MQTT service is still set; otherwise realService stays in
			// place and NodeIdUtil is not reset.
			if (mqttService != null) {
				NodeIdUtil.setInCluster(false);
				this.realService.setMqttService(null);
				this.realService.setRestService(null);
				this.realService.setConfigService(null);
				this.realService.setMqttService(null);
				this.realService = null;
			}
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public void setMqttService(IMqttService mqttService) {
		Lock writeLock = activationLock.writeLock();
		writeLock.lock();
		try {
			super.setMqttService(mqttService);
		} finally {
			writeLock.unlock();
		}

	}

	@Override
	public void unsetMqttService(IMqttService mqttService) {
		// Clears the field through the locked setter rather than storing the argument.
		setMqttService(null);
	}

	@Override
	public void setRetainedMqttService(IRetainedMqttService retainedMqttService) {
		Lock writeLock = activationLock.writeLock();
		writeLock.lock();
		try {
			super.setRetainedMqttService(retainedMqttService);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public void unsetRetainedMqttService(IRetainedMqttService retainedMqttService) {
		setRetainedMqttService(null);
	}

	@Override
	public void setRestService(IDistributedRestClientService restService) {
		Lock writeLock = activationLock.writeLock();
		writeLock.lock();
		try {
			super.setRestService(restService);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public void unsetRestService(IDistributedRestClientService restService) {
		setRestService(null);
	}

	@Override
	public void setConfigService(IConfigurationPropertiesService configService) {
		Lock writeLock = activationLock.writeLock();
		writeLock.lock();
		try {
			super.setConfigService(configService);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public void unsetConfigService(IConfigurationPropertiesService configService) {
		setConfigService(null);
	}

	@Override
	public <K, V> IDistributedMap<K, V, DistributedOperationException> getMap(Boolean useSerialised, String name, IDistributedMap.Serializer<K, String> keySerializer, IDistributedMap.Serializer<V, byte[]> valueSerializer) throws DistributedOperationException {
		Lock writeLock = activationLock.writeLock();
		writeLock.lock();
		try {
			// Throws IllegalStateException before delegating if activate has not run; holding the
			// write lock keeps deactivate from clearing realService between the check and the
			// call.
			ensureServiceActivated();
			return realService.getMap(useSerialised, name, keySerializer, valueSerializer);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public <V> IDistributedMap<String, V, DistributedOperationException> getMap(Boolean useSerialised, String name, IDistributedMap.Serializer<V, byte[]> valueSerializer) throws DistributedOperationException {
		Lock writeLock = activationLock.writeLock();
		writeLock.lock();
		try {
			ensureServiceActivated();
			return realService.getMap(useSerialised, name, valueSerializer);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public <K, V> IDistributedMap<K, V, DistributedOperationException> getMap(String name, IDistributedMap.Serializer<K, String> keySerializer, IDistributedMap.Serializer<V, byte[]> valueSerializer) throws DistributedOperationException {
		Lock writeLock = activationLock.writeLock();
		writeLock.lock();
		try {
			ensureServiceActivated();
			return realService.getMap(name, keySerializer, valueSerializer);
		} finally {
			writeLock.unlock();
		}
	}


	@Override
	public <V> IDistributedMap<String, V, DistributedOperationException> getMap(String name, IDistributedMap.Serializer<V, byte[]> valueSerializer) throws DistributedOperationException {

		Lock writeLock = activationLock.writeLock();
		writeLock.lock();
		try {
			ensureServiceActivated();
			return realService.getMap(name, valueSerializer);
		} finally {
			writeLock.unlock();
		}
	}


	@Override
	public <V> IDistributedValue<V, DistributedOperationException> getValueHolder(String name, IDistributedMap.Serializer<V, byte[]> valueSerializer) throws DistributedOperationException {
		Lock writeLock = activationLock.writeLock();
		writeLock.lock();
		try {
			ensureServiceActivated();
			return realService.getValueHolder(name, valueSerializer);
		} finally {
			writeLock.unlock();
		}
	}


	@Override
	public IDistributedSignal<DistributedOperationException> getSignal(String name) throws DistributedOperationException {
		Lock writeLock = activationLock.writeLock();
		writeLock.lock();
		try {
			ensureServiceActivated();
			return realService.getSignal(name);
		} finally {
			writeLock.unlock();
		}
	}


	@Override
	public void deleteSignal(String name) throws DistributedOperationException {
		Lock writeLock = activationLock.writeLock();
		writeLock.lock();
		try {
			ensureServiceActivated();
			realService.deleteSignal(name);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public String humanReadableNodeId() {
		// Asks the MQTT service for the node id rather than NodeIdUtil as the base class does, so
		// an MQTT service must be set when this is called.
		return mqttService.humanReadableNodeId();
	}

	/**
	 * Called by each delegating method while the write lock is held.
	 */
	private void ensureServiceActivated() {
		if (this.realService == null) {
			throw new IllegalStateException("This IDistributedDataService cannot be used because this service is not activated");
		}
	}

}
