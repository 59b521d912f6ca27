/*
 * Gives access to named values and maps shared through an IDistributedDataService, which may span
 * a cluster. The data service is injected with setDataService and removed with unsetDataService.
 * getInstance returns the most recently constructed manager, or builds one backed by an
 * InMemoryDataService if none exists. Callers get a Token from registerName, which pairs a name
 * with a byte serializer, and pass it to getValue, updateValue or getMap. Value holders are
 * fetched once per name and kept locally, and distributed failures are rethrown as
 * IllegalStateException.
 */
package com.ibm.team.lpa.common;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedDataService;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.IDistributedValue;
import com.ibm.team.jfs.app.distributed.InMemoryDataService;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("restriction")
public class SharedDataManager {
	/**
	 * Volatile so that a service bound or unbound on one thread is seen by readers on others.
	 */
	private volatile IDistributedDataService distributedDataService;
	/**
	 * Every constructor call overwrites this, so the latest manager becomes the shared one.
	 */
	private static SharedDataManager instance;

	/**
	 * Keyed by token name; entries are never removed, so a cached holder stays in use after its
	 * data service is unset.
	 */
	private Map<String, IDistributedValue> valueHolders = new HashMap<String, IDistributedValue>();

	public SharedDataManager() {
		instance = this;
	}

	IDistributedDataService getDistributedDataService() {
		return distributedDataService;
	}

	public void setDataService(IDistributedDataService distributedDataService) {
		this.distributedDataService = distributedDataService;
	}

	public void unsetDataService(IDistributedDataService distributedDataService) {
		// Clears only when the same service object is passed, so unbinding an older service leaves
		// a newer binding in place.
		if (this.distributedDataService == distributedDataService) {
			this.distributedDataService = null;
		}
	}

	public <T> T getValue(Token<T> token) {
		try {
			IDistributedValue<T, DistributedOperationException> valueHolder = getValueHolder(token);
			return valueHolder.get();
		} catch (DistributedOperationException e) {
			throw new IllegalStateException("DistributedOperationException retrieving the " + token.valueName + " cache value", e);
		}
	}

	/**
	 * Retries compare-and-set until no other writer intervened, and returns the replaced value;
	 * e.g. holder 5, value 7 gives CAS(5,7) and returns 5. When both current and new values are
	 * null, the loop stops without writing.
	 */
	public <T> T updateValue(T value, Token<T> token) {
		try {
			IDistributedValue<T, DistributedOperationException> valueHolder = getValueHolder(token);
			T originalValue;
			do {
				originalValue = valueHolder.get();
			} while ((originalValue != null || value != null) && !valueHolder.compareAndSet(originalValue, value));
			return originalValue;
		} catch (DistributedOperationException e) {
			throw new IllegalStateException("DistributedOperationException updating the " + token.valueName + " cache value", e);
		}
	}

	public <T> IDistributedValue<T, DistributedOperationException> getValueHolder(Token token) throws DistributedOperationException {
		@SuppressWarnings("unchecked")
		IDistributedValue<T, DistributedOperationException> valueHolder = valueHolders.get(token.valueName);
		// On first use of a name, the data service must already be set; the holder it returns is
		// cached for later calls.
		if (valueHolder == null) {
			IDistributedDataService distributedDataService = getDistributedDataService();
			valueHolder = distributedDataService.getValueHolder(token.valueName, token.serializer);
			valueHolders.put(token.valueName, valueHolder);
		}
		return valueHolder;
	}

	public static SharedDataManager getInstance() {
		// Fallback when no manager exists: a fresh in-memory service stands in for the distributed
		// one.
		if (instance == null) {
			instance = new SharedDataManager();
			instance.distributedDataService = new InMemoryDataService();
		}
		return instance;
	}
	public static class Token<T> {
		String valueName;
		IDistributedMap.Serializer<T, byte[]> serializer;
		Token(String valueName, IDistributedMap.Serializer<T, byte[]> serializer) {
			this.valueName = valueName;
			this.serializer = serializer;
		}
	}

	/**
	 * Only builds a token; nothing is stored, and two tokens with the same name share one cached
	 * holder.
	 */
	public <T> Token<T> registerName(String name, IDistributedMap.Serializer<T, byte[]> serializer) {
		return new Token<T>(name, serializer);
	}
	@SuppressWarnings("unchecked")
	// nothing we can do about unchecked cast here, exception is handled
	public <T> IDistributedMap<String, T, DistributedOperationException> getMap(Token<T> token) {
		try {
			// Unlike value holders, maps are not cached and are requested from the data service on
			// every call.
			return (IDistributedMap<String, T, DistributedOperationException>)getDistributedDataService().getMap(token.valueName, token.serializer);
		}  catch (DistributedOperationException e) {
			throw new IllegalStateException("DistributedOperationException retrieving the " + token.valueName + " map", e);
		}
	}

	public boolean isInCluster() {
		return getDistributedDataService().isInCluster();
	}
}
