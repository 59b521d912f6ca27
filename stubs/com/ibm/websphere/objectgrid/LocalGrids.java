// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.ibm.websphere.objectgrid.datagrid.AgentManager;
import com.ibm.websphere.objectgrid.datagrid.EntryErrorValue;
import com.ibm.websphere.objectgrid.datagrid.MapGridAgent;
import com.ibm.websphere.objectgrid.plugins.ObjectGridLifecycleListener;
import com.ibm.websphere.objectgrid.plugins.index.MapIndex;

/**
 * The grids of this stand-in, all held in this process. A container's grids are the server side; a
 * client that asks for a grid of the same name gets a view of the same maps. Each map keeps its
 * entries in the order they were added; a session's writes are undone if it rolls back.
 */
public final class LocalGrids {

	private static final Map<String,Data> DATA = new ConcurrentHashMap<String,Data>();

	private LocalGrids() {
	}

	/** The maps of a grid, shared by its server and client views. */
	static final class Data {
		final String name;
		final Map<String,MapData> maps = new ConcurrentHashMap<String,MapData>();
		final Map<String,Set<String>> declaredIndexes = new ConcurrentHashMap<String,Set<String>>();

		Data(String name) {
			this.name = name;
		}

		MapData map(String n) {
			MapData m = maps.get(n);
			if (m == null) {
				synchronized (this) {
					m = maps.get(n);
					if (m == null) {
						Set<String> idx = declaredIndexes.get(n);
						m = new MapData(idx == null ? Collections.<String>emptySet() : idx);
						maps.put(n, m);
					}
				}
			}
			return m;
		}
	}

	/** One map's entries, in insertion order. */
	static final class MapData {
		final LinkedHashMap<Object,Object> entries = new LinkedHashMap<Object,Object>();
		final Set<String> indexes;

		MapData(Set<String> indexes) {
			this.indexes = indexes;
		}
	}

	static Data data(String gridName) {
		Data d = DATA.get(gridName);
		if (d == null) {
			synchronized (DATA) {
				d = DATA.get(gridName);
				if (d == null) {
					d = new Data(gridName);
					DATA.put(gridName, d);
				}
			}
		}
		return d;
	}

	/** Starts the grids of a configuration as the server side, telling their listeners they are online. */
	public static List<ObjectGrid> start(GridConfiguration c) throws ObjectGridException {
		List<ObjectGrid> started = new ArrayList<ObjectGrid>();
		for (Map.Entry<String,GridConfiguration.Grid> e : c.grids.entrySet()) {
			Data d = data(e.getKey());
			for (Map.Entry<String,Set<String>> m : e.getValue().maps.entrySet()) {
				d.declaredIndexes.put(m.getKey(), m.getValue());
				d.map(m.getKey());
			}
			List<ObjectGridLifecycleListener> listeners = new ArrayList<ObjectGridLifecycleListener>();
			for (String cn : e.getValue().listeners) {
				try {
					Class<?> lc = Class.forName(cn, true, Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : LocalGrids.class.getClassLoader());
					listeners.add((ObjectGridLifecycleListener)lc.getDeclaredConstructor().newInstance());
				} catch (Exception x) {
					throw new ObjectGridException("Cannot create lifecycle listener " + cn, x);
				}
			}
			Grid g = new Grid(d, ObjectGrid.SERVER, listeners);
			g.fire(ObjectGridLifecycleListener.State.ONLINE);
			started.add(g);
		}
		return started;
	}

	/** Takes server-side grids offline, telling their listeners. */
	public static void stop(List<ObjectGrid> grids) throws ObjectGridException {
		for (ObjectGrid g : grids)
			((Grid)g).fire(ObjectGridLifecycleListener.State.OFFLINE);
	}

	static ObjectGrid clientGrid(String name) {
		return new Grid(data(name), ObjectGrid.CLIENT, Collections.<ObjectGridLifecycleListener>emptyList());
	}

	static final class Grid implements ObjectGrid {
		final Data data;
		final int type;
		final List<ObjectGridLifecycleListener> listeners;

		Grid(Data data, int type, List<ObjectGridLifecycleListener> listeners) {
			this.data = data;
			this.type = type;
			this.listeners = listeners;
		}

		void fire(ObjectGridLifecycleListener.State s) throws ObjectGridException {
			for (ObjectGridLifecycleListener l : listeners)
				l.objectGridStateChanged(new ObjectGridLifecycleListener.LifecycleEvent(this, s));
		}

		public String getName() {
			return data.name;
		}

		public int getObjectGridType() {
			return type;
		}

		public List<String> getListOfMapNames() {
			return new ArrayList<String>(data.maps.keySet());
		}

		public Session getSession() {
			return new LocalSession(this);
		}

		@Override
		public String toString() {
			return "ObjectGrid[" + data.name + "]";
		}
	}

	static final class LocalSession implements Session {
		final Grid grid;
		boolean active;
		final List<Runnable> undo = new ArrayList<Runnable>();
		final Map<String,Set<Object>> handedKeys = new HashMap<String,Set<Object>>();
		long deadline;
		int timeoutSeconds;

		LocalSession(Grid grid) {
			this.grid = grid;
		}

		public void begin() throws ObjectGridException {
			if (active)
				throw new ObjectGridException("A transaction is already active");
			active = true;
			undo.clear();
			deadline = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : 0;
		}

		public void commit() throws ObjectGridException {
			if (!active)
				throw new ObjectGridException("No transaction is active");
			boolean late = deadline > 0 && System.currentTimeMillis() > deadline;
			if (late)
				rollback();
			active = false;
			undo.clear();
			if (late)
				throw new TransactionTimeoutException("The transaction ran longer than " + timeoutSeconds + " seconds and was rolled back");
		}

		public void rollback() throws ObjectGridException {
			if (!active)
				throw new ObjectGridException("No transaction is active");
			for (int i = undo.size() - 1; i >= 0; i--)
				undo.get(i).run();
			undo.clear();
			active = false;
		}

		public boolean isTransactionActive() {
			return active;
		}

		public ObjectMap getMap(String name) {
			return new LocalMap(this, name, grid.data.map(name));
		}

		public void setTransactionIsolation(int level) {
			// One process holds every entry, so each read sees the latest committed or own write.
		}

		public void setTransactionTimeout(int seconds) {
			this.timeoutSeconds = seconds;
		}

		public void close() {
			if (active)
				try {
					rollback();
				} catch (ObjectGridException e) {
					throw new ObjectGridRuntimeException(e);
				}
		}
	}

	static final class LocalMap implements ObjectMap {
		final LocalSession session;
		final String name;
		final MapData data;

		LocalMap(LocalSession session, String name, MapData data) {
			this.session = session;
			this.name = name;
			this.data = data;
		}

		/**
		 * Writes go into the shared map at once, so other sessions see them before commit; the
		 * real grid keeps a transaction's changes from other transactions until it commits.
		 */
		private void write(final Object key, Object value, boolean remove) {
			synchronized (data) {
				final boolean had = data.entries.containsKey(key);
				final Object old = data.entries.get(key);
				if (remove)
					data.entries.remove(key);
				else
					data.entries.put(key, value);
				if (session.active)
					session.undo.add(new Runnable() {
						public void run() {
							synchronized (data) {
								if (had)
									data.entries.put(key, old);
								else
									data.entries.remove(key);
							}
						}
					});
				data.notifyAll();
			}
		}

		public Object get(Object key) {
			synchronized (data) {
				return data.entries.get(key);
			}
		}

		/**
		 * Only reads here and takes no lock, unlike the real grid, where pessimistic locking holds
		 * a lock on the entry until the transaction ends.
		 */
		public Object getForUpdate(Object key) {
			return get(key);
		}

		public boolean containsKey(Object key) {
			synchronized (data) {
				return data.entries.containsKey(key);
			}
		}

		public Object put(Object key, Object value) {
			synchronized (data) {
				Object old = data.entries.get(key);
				write(key, value, false);
				return old;
			}
		}

		public void insert(Object key, Object value) throws DuplicateKeyException {
			synchronized (data) {
				if (data.entries.containsKey(key))
					throw new DuplicateKeyException("Map " + name + " already has key " + key);
				write(key, value, false);
			}
		}

		public Object remove(Object key) {
			synchronized (data) {
				Object old = data.entries.get(key);
				write(key, null, true);
				return old;
			}
		}

		public Object getNextKey(long timeoutMillis) throws ObjectGridException {
			Set<Object> handed = session.handedKeys.get(name);
			if (handed == null) {
				handed = new HashSet<Object>();
				session.handedKeys.put(name, handed);
			}
			long end = timeoutMillis < 0 ? 0 : System.currentTimeMillis() + Math.min(timeoutMillis, Long.MAX_VALUE / 2);
			synchronized (data) {
				while (true) {
					for (Object k : data.entries.keySet())
						if (handed.add(k))
							return k;
					long left = end - System.currentTimeMillis();
					if (timeoutMillis < 0 || left <= 0)
						return null;
					try {
						data.wait(left);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new ObjectGridException("Interrupted while waiting for a key of map " + name, e);
					}
				}
			}
		}

		public Object getIndex(String indexName, boolean forUpdate) throws IndexUndefinedException {
			if (!data.indexes.contains(indexName))
				throw new IndexUndefinedException("Map " + name + " has no index " + indexName);
			return new MapIndex() {
				@SuppressWarnings("rawtypes")
				public Iterator findAll() {
					synchronized (data) {
						return new ArrayList<Object>(data.entries.keySet()).iterator();
					}
				}
			};
		}

		/**
		 * Always the local type here, even for a client's view of the grid, unlike the real grid,
		 * which gives the distributed type for a client-side map of a distributed grid.
		 */
		public int getMapType() {
			return MAP_TYPE_LOCAL;
		}

		public AgentManager getAgentManager() {
			return new AgentManager() {
				@SuppressWarnings({ "rawtypes", "unchecked" })
				public Map callMapAgent(MapGridAgent agent, Collection keys) {
					Map results = new LinkedHashMap();
					for (Object key : new LinkedHashSet<Object>(keys)) {
						LocalSession s = new LocalSession(session.grid);
						try {
							s.begin();
							Object r = agent.process(s, s.getMap(name), key);
							s.commit();
							results.put(key, r);
						} catch (Throwable t) {
							if (s.active)
								try {
									s.rollback();
								} catch (ObjectGridException e) {
									t.addSuppressed(e);
								}
							results.put(key, new EntryErrorValue(t));
						}
					}
					return results;
				}
			};
		}
	}
}
