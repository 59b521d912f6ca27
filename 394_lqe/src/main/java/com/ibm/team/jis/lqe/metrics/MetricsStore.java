/*
 * Writes metrics asynchronously and reads them straight from the database configuration store. The
 * two add methods turn a name and parameters into a storage key and offer the key/value pair to a
 * bounded queue. A background Writer thread, started by the constructor, drains that queue into
 * the store and then passes each pair to the optional notifier. The getMetrics methods add a
 * trailing "%" to the built key and query the store directly, so a metric that is still queued is
 * not yet visible. After shutdown, add, getMetrics and getMetric throw IllegalStateException, but
 * removeMetrics does not.
 */
package com.ibm.team.jis.lqe.metrics;

import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.notifications.INotifier;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the metrics store backed by a persistence store.
 */
public class MetricsStore implements IMetricsStore
{
	private static final Log _logger = LogFactory.getLog(MetricsStore.class);

	private static final String TIMESTAMP = "timestamp";
	private static final String ORDER = "order";
	
	/**
	 * Supplies the "order" key parameter. incrementAndGet is called before use, so the first
	 * timestamped add gets order 2, the next 3, and so on.
	 */
	private final AtomicLong _counter = new AtomicLong(1);
	private final AtomicBoolean _shutdown = new AtomicBoolean(false);
	private final ILQEDatabaseConfiguration _store;
	private final INotifier _notifier;
	/**
	 * Holds at most 1000 pending pairs. When it is full, add waits up to 2 seconds for space and
	 * then returns false.
	 */
	private final ArrayBlockingQueue<KeyValuePair> _queue = new ArrayBlockingQueue<KeyValuePair>(1000); 
	
	/**
	 * Package-private and not final. shutdown joins this thread if it is still alive.
	 */
	Thread _writerThread;

	/**
	 * Constructs a metrics store backed by the persistence store.
	 * 
	 * @param store
	 *            the persistence store that will be used to store the metrics.
	 * @param notifier
	 * 			  the notification service.  Set to null if no notifications are required.
	 * @throws IllegalArgumentException
	 *             thrown if one of the arguments is invalid.
	 */
	public MetricsStore(ILQEDatabaseConfiguration store, INotifier notifier)
	{
		if (store == null)
		{
			throw new IllegalArgumentException("store must not be null");
		}
		_store = store;
		_notifier = notifier;
		
		// The thread starts inside the constructor, so queued metrics begin draining as soon as
		// the instance exists.
		Writer _writer = new Writer();
		_writerThread = new Thread( _writer );
		_writerThread.start();
		_logger.info("MetricsStore initialized");
	}

	@Override
	public boolean add(String name, LinkedHashMap<String, String> params, long timestamp, Object metric)
	{
		// Example: params {a=1}, timestamp 5 and the first call give {a=1, timestamp=5, order=2},
		// in that insertion order, before the key is built. The order value keeps keys distinct
		// when two metrics share a timestamp.
		LinkedHashMap<String, String> p = buildKeyParams(params, timestamp, _counter.incrementAndGet());
		return add(name, p, metric);
	}
	
	@Override
	public boolean add(String name, LinkedHashMap<String, String> params, Object metric)
	{
		if (isShutdown())
		{
			throw new IllegalStateException("This metrics store was previously shutdown. A new instance must be used");
		}		

		if (name == null)
		{
			throw new IllegalArgumentException("name must not be null");
		}
		if (metric == null)
		{
			throw new IllegalArgumentException("value must not be null");
		}

		// The key is built on the caller's thread, so any failure in StorageKeyFactory reaches the
		// caller rather than the writer.
		String key = StorageKeyFactory.createStorageKey(name, params);
		try
		{
			// Will block up to 2 seconds whilst waiting for space in the queue
			return _queue.offer( new KeyValuePair(key, metric), 2L, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			// An interrupt during the wait is logged, and the method falls through to return
			// false.
			_logger.error("Error while adding a metric to the metrics store", e);			
		}
		
		// We return false if we could not queue it.
		return false;
	}

	@Override
	public LinkedHashMap<String, Object> getMetrics(String name, LinkedHashMap<String, String> params)
	{
		if (isShutdown())
		{
			throw new IllegalStateException("This metrics store was previously shutdown. A new instance must be used");
		}		

		if (name == null)
		{
			throw new IllegalArgumentException("name must not be null");
		}
		
		String keyPrefix = StorageKeyFactory.createStorageKey(name, params);
		// Appending "%" turns the exact key into a prefix pattern, so metrics whose keys extend
		// it, such as the timestamp/order variants, also match.
		keyPrefix += "%";
		
		return _store.find(keyPrefix);
	}
	
	@Override
	public LinkedHashMap<String, Object> getMetrics(String name, LinkedHashMap<String, String> params, int resultLimit)
	{
		if (isShutdown())
		{
			throw new IllegalStateException("This metrics store was previously shutdown. A new instance must be used");
		}		

		if (name == null)
		{
			throw new IllegalArgumentException("name must not be null");
		}
		
		String keyPrefix = StorageKeyFactory.createStorageKey(name, params);
		keyPrefix += "%";
		
		return _store.find(keyPrefix, resultLimit);
	}
	
	@Override
	public LinkedHashMap<String, Object> getMetrics(String name, LinkedHashMap<String, String> params, String newerThanMetric)
	{
		if (isShutdown())
		{
			throw new IllegalStateException("This metrics store was previously shutdown. A new instance must be used");
		}		

		if (name == null)
		{
			throw new IllegalArgumentException("name must not be null");
		}
		if(newerThanMetric == null) {
			throw new IllegalArgumentException("newerThanMetric must not be null");
		}
		
		String keyPrefix = StorageKeyFactory.createStorageKey(name, params);
		keyPrefix += "%";
		
		// The stored timestamp of the named metric becomes the lower bound for the search.
		Timestamp since = _store.getTimestamp(newerThanMetric);
		return _store.find(keyPrefix, since);
	}

	@Override
	public Object getMetric(String id)
	{
		if (isShutdown())
		{
			throw new IllegalStateException("This metrics store was previously shutdown. A new instance must be used");
		}		
		
		return _store.getProperty(id);
	}
	
	@Override
	public void removeMetrics(String keyLike)
	{
		if (keyLike == null)
		{
			throw new IllegalArgumentException("Argument keyLike must not be null");
		}
		
		// We use keyLike as a way of removing a queued item, so i strip out any wildcard
		String key  = keyLike.endsWith( "%" ) ?
						keyLike.substring(0, keyLike.length() - 1) : keyLike;
		// ArrayBlockingQueue.remove calls this probe's equals on each queued pair and removes only
		// the first match. add never queues a null value, so a match happens only when both keys
		// carry the same queryUuid parameter.
		_queue.remove(new KeyValuePair(key, null));
		// The store receives the original keyLike, wildcard included, while the queue lookup used
		// the stripped key.
		_store.clearProperties(keyLike);
	}
	
	@Override
	public void shutdown() throws InterruptedException
	{
		if (!isShutdown()) {
			_shutdown.compareAndSet(false, true);
			
			// The writer only sees the flag between polls, so join can wait up to the 2-second
			// poll timeout plus any write in progress.
			if ( _writerThread != null && _writerThread.isAlive() ) {
				_writerThread.join();
			}
			
			_logger.info("Metrics store is shutdown");
		}	
	}

	@Override
	public boolean isShutdown()
	{
		return _shutdown.get();		
	}
	
	/**
	 * Copies into a new map, so the caller's params are never modified. A caller-supplied
	 * "timestamp" or "order" entry is overwritten but keeps its original position.
	 */
	private LinkedHashMap<String, String> buildKeyParams(LinkedHashMap<String, String> params, long timestamp, long order)
	{
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		
		if ( params != null ) {
			p.putAll(params);
		}
		p.put(TIMESTAMP, Long.toString(timestamp));
		p.put(ORDER, Long.toString(order));
		
		return p;
	}
	
	private class Writer implements Runnable {

		@Override
		public void run() {
			// The loop ends only when the shutdown flag is set; exceptions and interrupts keep it
			// running.
			while ( !isShutdown() ) {
				try {
					// The timed poll lets the thread wake regularly to recheck the shutdown flag
					// even when no metrics arrive.
					KeyValuePair metric = _queue.poll(2, TimeUnit.SECONDS);
					if ( metric == null ) {
						continue;
					}
					try {
						_store.setProperty(metric.key, metric.value);
						if ( _logger.isTraceEnabled() ) {
							_logger.trace("Written metric " + metric.toString() );
						}
					} catch (Exception e) {
						// A failed write drops the pair. The notifier is still called for it
						// afterwards.
						_logger.error("Failed to write the metric " + metric.toString() + " to the store. Skipping", e);
					}
					if (_notifier != null) {
						try {
							_notifier.notify(metric.key, metric.value);
						} catch (Exception e) {
							_logger.error("Failed to send notification for metric " + metric.toString(), e );
						}
					}
					
				} catch (InterruptedException e) {
					// The interrupt is logged and the loop carries on; only shutdown stops it.
					_logger.error("Error while polling the metrics queue", e);
				}				
			}
		}
		
	}
	/**
	 * Queue entry pairing a storage key with its metric. Its equals rule is what removeMetrics
	 * uses to find entries.
	 */
	private class KeyValuePair {
		
		protected String key;
		
		protected Object value;
		
		KeyValuePair ( String key, Object value ) {
			if ( key == null) {
				throw new IllegalArgumentException( "key can not be null");
			}
			this.key = key;
			this.value = value;
		}

		@Override
		public String toString() {
			return "[" + key + " : " + value + "]";
		}
		
		@Override
		public boolean equals(Object inQueue) {
	        if (this == inQueue)
	            return true;
	        if (inQueue == null)
	            return false;
	        if (getClass() != inQueue.getClass())
	            return false;
	        
	        KeyValuePair queued = (KeyValuePair) inQueue;
	        
	        // Pairs sharing the same queryUuid are treated as equal
	        String uuid = StorageKeyFactory.getParamFromKey(key, "queryUuid");
	        String queuedUuid = StorageKeyFactory.getParamFromKey(queued.key, "queryUuid");
	        if ((uuid != null) && 
				(queuedUuid != null) && uuid.equals(queuedUuid))  {
	        	return true;
	        } 
	        // Without a shared queryUuid, equality needs identical keys and equal values, with two
	        // nulls counting as equal.
	        if (!key.equals(queued.key))
	            return false;
	        if (value == null) {
	            if (queued.value != null)
	                return false;
	        } else if (!value.equals(queued.value))
	            return false;
			return true;
		}	
		
	}

}
