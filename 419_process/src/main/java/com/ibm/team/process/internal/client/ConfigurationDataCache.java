package com.ibm.team.process.internal.client;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.runtime.ConfigurationDataRepresentation;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A size and access time based cache.
 */
public class ConfigurationDataCache {

	/**
	 * Used in the map as the value.
	 */
	private class Value {
		/**
		 * Starts at creation time; get refreshes it on every hit.
		 */
		long lastHitTime = System.currentTimeMillis();

		SoftReference<ConfigurationDataRepresentation> representation;

		private long fExpirationTime;

		Value(AbstractRepresentation rep) {
			// Fixed at creation, so a later setMaxHoldTime only affects entries created after it.
			fExpirationTime = this.lastHitTime + fMaxHoldTime;
			this.representation = new SoftReference<ConfigurationDataRepresentation>(
					(ConfigurationDataRepresentation) rep);
		}

		/**
		 * Does not look at whether the soft reference was cleared, so get can still return null
		 * for an unexpired entry.
		 */
		boolean expired() {
			return ((this.representation != null && System
					.currentTimeMillis() < fExpirationTime) ? false : true);
		}

		public String toString() {
			return new StringBuilder("l:").append(this.lastHitTime).append(", e:").append(fExpirationTime).append(", r:").append(
							(this.representation.get() == null) ? "null" //$NON-NLS-1$
									: this.representation.get().toString())
					.toString();
		}
	}

	/**
	 * Copy-on-write: put and clear swap in a whole new map under fMutex, so get can read without
	 * locking.
	 */
	volatile private HashMap<String, Value> fMap = new HashMap<String, Value>();

	private int fMaxSize;

	private long fMaxHoldTime;

	final private Object fMutex = new Object();

	/**
	 * Creates a new Representation cache.
	 * 
	 * @param paramMaxSize
	 *            maximum size of the cache.
	 * @param paramMaxHoldTime
	 *            maximum time an entry may be held
	 */
	public ConfigurationDataCache(int paramMaxSize, int paramMaxHoldTime) {
		this.fMaxSize = paramMaxSize;
		this.fMaxHoldTime = paramMaxHoldTime;
	}

	/**
	 * Returns the entry for the given projectAreaHandle and configDataId.
	 * 
	 * @param projectAreaHandle
	 *            non-null project area handle.
	 * @param configDataId
	 * @return the cached representation, or <code>null</code> if there is no
	 *         valid entry.
	 */
	public ConfigurationDataRepresentation get(
			IProjectAreaHandle projectAreaHandle, String configDataId) {
		ConfigurationDataRepresentation representation = null;
		String key = createEntryKey(projectAreaHandle, configDataId);

		Value value = fMap.get(key);
		// A hit refreshes lastHitTime but not the expiration time.
		if (value != null && !value.expired()) {
			representation = (ConfigurationDataRepresentation) value.representation
					.get();
			value.lastHitTime = System.currentTimeMillis();
		}

		return representation;
	}

	private String createEntryKey(IProjectAreaHandle projectAreaHandle,
			String configDataId) {
		// The key is the project area UUID string followed directly by configDataId, with no
		// separator.
		return new StringBuilder(String.valueOf(
				projectAreaHandle.getItemId().getUuidValue()))
				.append(configDataId).toString();
	}

	/**
	 * Cache the given representation.
	 * 
	 * @param projectAreaHandle
	 *            new key.
	 * @param configDataId
	 *            object id of the configuration data.
	 * @param representation
	 *            new value.
	 */
	public void put(IProjectAreaHandle projectAreaHandle, String configDataId,
			ConfigurationDataRepresentation representation) {
		synchronized (this.fMutex) {
			// create new hash map and clear all aged and sort out an older entry
			HashMap<String, Value> newHashMap = new HashMap<String, Value>();
			newHashMap.putAll(fMap);

			String key = createEntryKey(projectAreaHandle, configDataId);
			// a new key may require removing an entry
			boolean sortout = this.fMap.get(key) == null;
			// and we are at the max
			if (sortout && fMap.size() == fMaxSize) {
				Map.Entry oldestEntry = null;
				long oldestEntryTime = System.currentTimeMillis();
				boolean findOldestSortOutEntry = true;
				Iterator it = fMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					Value value = (Value) entry.getValue();
					if (value.expired()) {
						// remove this outdated value
						newHashMap.remove(entry.getKey());
						findOldestSortOutEntry = false;
					} else if (findOldestSortOutEntry) {
						long entryTime = value.lastHitTime;
						if (entryTime < oldestEntryTime) {
							oldestEntry = entry;
							oldestEntryTime = entryTime;
						}
					}
				}

				if (findOldestSortOutEntry && oldestEntry != null)
					newHashMap.remove(oldestEntry.getKey());
			}

			Value value = new Value(representation);
			newHashMap.put(key, value);
			// Publishing the finished copy keeps readers from ever seeing a half-updated map.
			this.fMap = newHashMap;
		}
	}

	/**
	 * Clears the map
	 */
	public void clear() {
		synchronized (this.fMutex) {
			this.fMap = new HashMap<String, Value>();
		}
	}

	/**
	 * Get the maximum size of entries in the cache.
	 * 
	 * @return max size
	 */
	public int getMaxSize() {
		return this.fMaxSize;
	}

	public void setMaxSize(int maxSize) {
		synchronized (this.fMutex) {
			// we have more entries than allowed, clear everything, let it fill up
			// again
			if (fMap.size() > maxSize)
				clear();
			this.fMaxSize = maxSize;
		}
	}

	/**
	 * Get the max duration in milliseconds a ConfigurationDataRepresentation
	 * should be held in the cache.
	 * 
	 * @return the max hold time
	 */
	public int getMaxHoldTime() {
		return (int) this.fMaxHoldTime;
	}

	/**
	 * Sets the maximum hold time of a resource in milliseconds.
	 * 
	 * @param maxHoldTime
	 *            max hold time of a resource in milliseconds
	 */
	public void setMaxHoldTime(int maxHoldTime) {
		this.fMaxHoldTime = maxHoldTime;
	}

	public String toString() {
		return new StringBuilder().append("size:").append(this.fMap.size())//$NON-NLS-1$
				.append(", maxSize:").append(this.fMaxSize)//$NON-NLS-1$
				.append(", maxHoldTime:").append(this.fMaxHoldTime).append(//$NON-NLS-1$
						"\n").append(this.fMap).toString();//$NON-NLS-1$
	}
}
