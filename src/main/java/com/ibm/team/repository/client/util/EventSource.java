package com.ibm.team.repository.client.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A source of events that queues them and delivers them later, in the order queued, on a thread
 * of its own.
 * <p>
 * Generic listeners ({@link IListener}) are added for a category and receive, in one call for each
 * delivery, the {@link IEvent}s among whose categories it is. Typed listeners, of any type, are
 * added for a category and receive through {@link #dispatchEvents(Object, List)} the events for
 * which {@link #getCategoriesForEvent(Object)} gives that category.
 * <p>
 * A subclass changes its state between {@link #acquire()} and {@link #release()}: the events it
 * queues in between are delivered only once the outermost release is done.
 */
public class EventSource implements IEventSource {

	private static final ExecutorService DELIVERY = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "EventSource delivery"); //$NON-NLS-1$
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * The lock and the queue of events of a source, shared with the sources made with it as
	 * their parent. Each entry of the queue is the source of an event and the event.
	 */
	private static final class Queue {
		final ReentrantLock lock = new ReentrantLock();
		/* queued while the lock was held, delivered after the outermost release */
		final List heldEvents = new ArrayList();
		/* ready to deliver */
		final List readyEvents = new ArrayList();
		boolean delivering = false;
	}

	private final Queue queue;

	private final Map genericListeners = new LinkedHashMap();
	private final Map typedListeners = new LinkedHashMap();

	/**
	 * A source with a lock and a queue of its own.
	 */
	public EventSource() {
		this.queue = new Queue();
	}

	/**
	 * A source that shares the lock and the queue of the parent: taking the lock of one takes
	 * the lock of the other, and the events of both are delivered in the order they were queued.
	 */
	public EventSource(EventSource parent) {
		this.queue = parent.queue;
	}

	public void addGenericListener(Object category, IListener listener) {
		addListener(genericListeners, category, listener);
	}

	public void removeGenericListener(Object category, IListener listener) {
		removeListener(genericListeners, category, listener);
	}

	public void purgeGenericListener(IListener listener) {
		purgeListener(genericListeners, listener);
	}

	protected void addTypedListener(Object category, Object listener) {
		addListener(typedListeners, category, listener);
	}

	protected void removeTypedListener(Object category, Object listener) {
		removeListener(typedListeners, category, listener);
	}

	protected void purgeTypedListener(Object listener) {
		purgeListener(typedListeners, listener);
	}

	/**
	 * The categories under which the typed listeners receive the event: those of an
	 * {@link IEvent}, and none for another object.
	 */
	public List getCategoriesForEvent(Object event) {
		if (event instanceof IEvent) {
			List categories = ((IEvent) event).getCategories();
			if (categories != null) {
				return categories;
			}
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * Hands the events for a typed listener to it. A listener that is an {@link IListener} gets
	 * them all in one call; a subclass with other listener types overrides this.
	 */
	public void dispatchEvents(Object listener, List events) {
		if (listener instanceof IListener) {
			((IListener) listener).handleEvents(events);
		}
	}

	/**
	 * Takes the lock of this source; it may be taken again by the same thread. Must be matched by
	 * a call to {@link #release()}.
	 */
	public void acquire() {
		queue.lock.lock();
	}

	/**
	 * Gives up the lock of this source; when the thread no longer holds it, the events queued
	 * while it was held go out for delivery.
	 */
	public void release() {
		boolean outermost = queue.lock.getHoldCount() == 1;
		try {
			if (outermost) {
				synchronized (queue) {
					queue.readyEvents.addAll(queue.heldEvents);
					queue.heldEvents.clear();
				}
			}
		} finally {
			queue.lock.unlock();
		}
		if (outermost) {
			scheduleDelivery();
		}
	}

	/**
	 * Queues an event for delivery to the listeners of its categories.
	 */
	public void queueEvent(Object event) {
		boolean held = queue.lock.isHeldByCurrentThread();
		Object[] entry = new Object[] { this, event };
		synchronized (queue) {
			if (held) {
				queue.heldEvents.add(entry);
			} else {
				queue.readyEvents.add(entry);
			}
		}
		if (!held) {
			scheduleDelivery();
		}
	}

	/**
	 * Whether events are waiting for delivery or being delivered.
	 */
	public boolean internalIsBusy() {
		synchronized (queue) {
			return queue.delivering || !queue.readyEvents.isEmpty() || !queue.heldEvents.isEmpty();
		}
	}

	private void scheduleDelivery() {
		final Queue toDeliver = queue;
		synchronized (toDeliver) {
			if (toDeliver.delivering || toDeliver.readyEvents.isEmpty()) {
				return;
			}
			toDeliver.delivering = true;
		}
		DELIVERY.execute(new Runnable() {
			public void run() {
				deliverQueued(toDeliver);
			}
		});
	}

	/**
	 * Delivers the entries of the queue until it is empty, each run of events of one source in
	 * one delivery of that source.
	 */
	private static void deliverQueued(Queue toDeliver) {
		try {
			while (true) {
				List entries;
				synchronized (toDeliver) {
					if (toDeliver.readyEvents.isEmpty()) {
						toDeliver.delivering = false;
						return;
					}
					entries = new ArrayList(toDeliver.readyEvents);
					toDeliver.readyEvents.clear();
				}
				EventSource source = null;
				List batch = new ArrayList();
				for (Iterator i = entries.iterator(); i.hasNext();) {
					Object[] entry = (Object[]) i.next();
					if (entry[0] != source && source != null) {
						source.deliver(batch);
						batch = new ArrayList();
					}
					source = (EventSource) entry[0];
					batch.add(entry[1]);
				}
				source.deliver(batch);
			}
		} catch (RuntimeException e) {
			synchronized (toDeliver) {
				toDeliver.delivering = false;
			}
			throw e;
		}
	}

	private void deliver(List batch) {
		// generic listeners: each gets the IEvents of the categories it listens to
		Map eventsByGeneric = new LinkedHashMap();
		Map eventsByTyped = new LinkedHashMap();
		for (Iterator events = batch.iterator(); events.hasNext();) {
			Object event = events.next();
			if (event instanceof IEvent) {
				List categories = ((IEvent) event).getCategories();
				if (categories != null) {
					collect(eventsByGeneric, listenersOf(genericListeners, categories), event);
				}
			}
			collect(eventsByTyped, listenersOf(typedListeners, getCategoriesForEvent(event)), event);
		}
		for (Iterator entries = eventsByGeneric.entrySet().iterator(); entries.hasNext();) {
			Map.Entry entry = (Map.Entry) entries.next();
			try {
				((IListener) entry.getKey()).handleEvents(Collections.unmodifiableList((List) entry.getValue()));
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		for (Iterator entries = eventsByTyped.entrySet().iterator(); entries.hasNext();) {
			Map.Entry entry = (Map.Entry) entries.next();
			try {
				dispatchEvents(entry.getKey(), Collections.unmodifiableList((List) entry.getValue()));
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private static void collect(Map eventsByListener, Set listeners, Object event) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Object listener = i.next();
			List events = (List) eventsByListener.get(listener);
			if (events == null) {
				events = new ArrayList();
				eventsByListener.put(listener, events);
			}
			events.add(event);
		}
	}

	private static Set listenersOf(Map listenersByCategory, List categories) {
		Set listeners = new LinkedHashSet();
		synchronized (listenersByCategory) {
			for (Iterator i = categories.iterator(); i.hasNext();) {
				List forCategory = (List) listenersByCategory.get(i.next());
				if (forCategory != null) {
					listeners.addAll(forCategory);
				}
			}
		}
		return listeners;
	}

	private static void addListener(Map listenersByCategory, Object category, Object listener) {
		synchronized (listenersByCategory) {
			List forCategory = (List) listenersByCategory.get(category);
			if (forCategory == null) {
				forCategory = new ArrayList();
				listenersByCategory.put(category, forCategory);
			}
			if (!forCategory.contains(listener)) {
				forCategory.add(listener);
			}
		}
	}

	private static void removeListener(Map listenersByCategory, Object category, Object listener) {
		synchronized (listenersByCategory) {
			List forCategory = (List) listenersByCategory.get(category);
			if (forCategory != null) {
				forCategory.remove(listener);
				if (forCategory.isEmpty()) {
					listenersByCategory.remove(category);
				}
			}
		}
	}

	private static void purgeListener(Map listenersByCategory, Object listener) {
		synchronized (listenersByCategory) {
			for (Iterator entries = listenersByCategory.values().iterator(); entries.hasNext();) {
				List forCategory = (List) entries.next();
				forCategory.remove(listener);
				if (forCategory.isEmpty()) {
					entries.remove();
				}
			}
		}
	}
}
