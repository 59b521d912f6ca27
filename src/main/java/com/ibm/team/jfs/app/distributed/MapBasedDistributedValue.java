package com.ibm.team.jfs.app.distributed;

/**
 * A distributed value kept as the one entry of a distributed map.
 *
 * @param <V> the value type
 * @param <E> the exception of the map's operations
 */
public class MapBasedDistributedValue<V, E extends Exception> implements IDistributedValue<V, E> {

	private static final String KEY = "value"; //$NON-NLS-1$

	private final IDistributedMap<String, V, E> map;

	public MapBasedDistributedValue(IDistributedMap<String, V, E> map) {
		this.map = map;
	}

	@Override
	public V get() throws E {
		return map.get(KEY);
	}

	@Override
	public boolean compareAndSet(V expect, V update) throws E {
		if (expect == null) {
			return update == null ? map.get(KEY) == null : map.putIfAbsent(KEY, update) == null;
		}
		if (update == null) {
			return map.remove(KEY, expect);
		}
		return map.replace(KEY, expect, update);
	}

	@Override
	public void destroy() throws E {
		map.destroy();
	}
}
