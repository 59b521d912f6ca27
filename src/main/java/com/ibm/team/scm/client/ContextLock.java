package com.ibm.team.scm.client;

import com.ibm.team.repository.client.util.ThreadCheck;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Class to perform context locks.
 *
 * Locks can be placed on whole contexts or on components in a context.
 *
 */
public class ContextLock {
	/**
	 * Map from context item id to LockInfo.
	 * 
	 * It is always assumed that the ContextLock.lock is already acquired
	 * when accessing this map.
	 * 
	 */
	private static final HashMap<UUID, LockInfo> locked = new HashMap<UUID, LockInfo>();

	/**
	 * Map from threads to number of locks it has.
	 * 
	 * It is always assumed that the ContextLock.lock is already acquired
	 * when accessing this map.
	 * 
	 */
	private static final Map<Thread, Integer> lockCount = new HashMap<Thread, Integer>();

	/**
	 * The lock to guard the locked and lockCount collections.
	 */
	private static final ReentrantLock lock = new ReentrantLock();

	/**
	 * The contexts and components in the context to lock.
	 * 
	 * All accesses to this collection should lock this collection to prevent
	 * ConcurrentModificationExceptions.
	 * 
	 */
	private final Map<UUID, ToLockInfo> contexts = new LinkedHashMap<UUID, ToLockInfo>();

	/**
	 * Bit flags. A requested type is their OR, so 3 means both shared and exclusive were added.
	 * TYPE_NONE stays on an entry while component locks remain.
	 */
	private static final int TYPE_NONE = 0x00;
	private static final int TYPE_SHARED = 0x01;
	private static final int TYPE_EXCLUSIVE = 0x02;

	/**
	 * Adds an exclusive lock on the specified context
	 * 
	 * @see #release()
	 * 
	 * @param context
	 */
	public void addExclusive(IContextHandle context) {
		// Flags are OR'd in, so adding the same kind twice has no further effect. Adding both
		// kinds keeps both, and each is taken and released on its own.
		synchronized (contexts) {
			ToLockInfo info = contexts.get(context.getItemId());
			if (info == null) {
				info = new ToLockInfo();
				info.type = TYPE_EXCLUSIVE;
				contexts.put(context.getItemId(), info);
			} else
				info.type |= TYPE_EXCLUSIVE;
		}
	}

	/**
	 * Add a shared lock on the specified context
	 * 
	 * @see #release()
	 * 
	 * @param context
	 */
	public void addShared(IContextHandle context) {
		synchronized (contexts) {
			ToLockInfo info = contexts.get(context.getItemId());
			if (info == null) {
				info = new ToLockInfo();
				info.type = TYPE_SHARED;
				contexts.put(context.getItemId(), info);
			} else
				info.type |= TYPE_SHARED;
		}
	}

	/**
	 * Adds an exclusive lock on a component in the context
	 * 
	 * @see #release()
	 * 
	 * @param context
	 * @param component
	 */
	public void addExclusive(IContextHandle context, IComponentHandle component) {
		// The component map is created on first use. Null means this context has no component
		// locks. The context entry itself may carry TYPE_NONE.
		synchronized (contexts) {
			ToLockInfo info = contexts.get(context.getItemId());
			if (info == null) {
				info = new ToLockInfo();
				info.componentLocks = new LinkedHashMap<UUID, Integer>();
				contexts.put(context.getItemId(), info);
				info.componentLocks.put(component.getItemId(),
						TYPE_EXCLUSIVE);
			} else if (info.componentLocks == null) {
				info.componentLocks = new LinkedHashMap<UUID, Integer>();
				info.componentLocks.put(component.getItemId(),
						TYPE_EXCLUSIVE);
			} else {
				Integer oldType = info.componentLocks.get(component
						.getItemId());
				info.componentLocks.put(component.getItemId(),
						oldType == null ? TYPE_EXCLUSIVE : (oldType | TYPE_EXCLUSIVE));
			}
		}
	}

	/**
	 * Adds a shared lock on a component in the context
	 * 
	 * @see #release()
	 * 
	 * @param context
	 * @param component
	 */
	public void addShared(IContextHandle context, IComponentHandle component) {
		synchronized (contexts) {
			ToLockInfo info = contexts.get(context.getItemId());
			if (info == null) {
				info = new ToLockInfo();
				info.componentLocks = new LinkedHashMap<UUID, Integer>();
				contexts.put(context.getItemId(), info);
				info.componentLocks
						.put(component.getItemId(), TYPE_SHARED);
			} else if (info.componentLocks == null) {
				info.componentLocks = new LinkedHashMap<UUID, Integer>();
				info.componentLocks
						.put(component.getItemId(), TYPE_SHARED);
			} else {
				Integer oldType = info.componentLocks.get(component
						.getItemId());
				info.componentLocks.put(component.getItemId(),
						oldType == null ? TYPE_SHARED : (oldType | TYPE_SHARED));
			}
		}
	}

	/**
	 * Remove the exclusive lock on the context.
	 * 
	 * This only removes the lock on the context itself; locks added on
	 * components in the context remain.
	 * 
	 * @see #addExclusive(IContextHandle)
	 * 
	 * @param context
	 */
	public void removeExclusive(IContextHandle context) {
		// An entry is removed only when it has no flag left and no component map. So every entry
		// in contexts requests at least one lock.
		synchronized (contexts) {
			ToLockInfo info = contexts.get(context.getItemId());
			if (info == null)
				return;
			// Only exclusive lock needed, remove the context
			if (info.type == TYPE_EXCLUSIVE) {
				// No components, remove context
				if (info.componentLocks == null)
					contexts.remove(context.getItemId());
				// Still have component locks, remove the lock but keep info
				// structure
				else
					info.type = TYPE_NONE;
			} else
				info.type &= ~TYPE_EXCLUSIVE;
		}
	}

	/**
	 * Remove the shared lock on the context.
	 * 
	 * This only removes the lock on the context itself; locks added on
	 * components in the context remain.
	 * 
	 * @see #addShared(IContextHandle)
	 * 
	 * @param context
	 */
	public void removeShared(IContextHandle context) {
		synchronized (contexts) {
			ToLockInfo info = contexts.get(context.getItemId());
			if (info == null)
				return;
			// Only shared lock needed, remove the context
			if (info.type == TYPE_SHARED) {
				// No components, remove context
				if (info.componentLocks == null)
					contexts.remove(context.getItemId());
				// Still have component locks, remove the lock but keep info
				// structure
				else
					info.type = TYPE_NONE;
			} else
				info.type &= ~TYPE_SHARED;
		}
	}

	/**
	 * Remove the exclusive lock on the component in the context.
	 * 
	 * This will only remove the lock on the component in the context.  The
	 * lock on the context itself remains.
	 * 
	 * @see #addExclusive(IContextHandle, IComponentHandle)
	 * 
	 * @param context
	 * @param component
	 */
	public void removeExclusive(IContextHandle context,
			IComponentHandle component) {
		synchronized (contexts) {
			ToLockInfo info = contexts.get(context.getItemId());
			if (info == null)
				return;
			if (info.componentLocks == null)
				return;
			// If the component's flag is not exactly EXCLUSIVE, it is rewritten to SHARED. A
			// component with both flags loses only the exclusive one.
			Integer oldType = info.componentLocks.get(component.getItemId());
			if (oldType == null)
				return;
			// The only lock the component has is exclusive
			if (oldType.intValue() == TYPE_EXCLUSIVE) {
				info.componentLocks.remove(component.getItemId());
				// No more components
				if (info.componentLocks.isEmpty()) {
					// No lock on context, remove it
					if (info.type == TYPE_NONE)
						contexts.remove(context.getItemId());
					// Still have a lock on the context, just remove
					// the component map
					else
						info.componentLocks = null;
				}
			} else
				info.componentLocks.put(component.getItemId(),
						TYPE_SHARED);
		}
	}

	/**
	 * Remove the shared lock on the component in the context.
	 * 
	 * This will only remove the lock on the component in the context.  The
	 * lock on the context itself remains.
	 * 
	 * @see #addShared(IContextHandle, IComponentHandle)
	 * 
	 * @param context
	 * @param component
	 */
	public void removeShared(IContextHandle context,
			IComponentHandle component) {
		synchronized (contexts) {
			ToLockInfo info = contexts.get(context.getItemId());
			if (info == null)
				return;
			if (info.componentLocks == null)
				return;
			// If the component's flag is not exactly SHARED, it is rewritten to EXCLUSIVE. A
			// component with both flags loses only the shared one.
			Integer oldType = info.componentLocks.get(component.getItemId());
			if (oldType == null)
				return;
			// The only lock the component has is shared
			if (oldType.intValue() == TYPE_SHARED) {
				info.componentLocks.remove(component.getItemId());
				// No more components
				if (info.componentLocks.isEmpty()) {
					// No lock on context, remove it
					if (info.type == TYPE_NONE)
						contexts.remove(context.getItemId());
					// Still have a lock on the context, just remove
					// the component map
					else
						info.componentLocks = null;
				}
			} else
				info.componentLocks.put(component.getItemId(),
						TYPE_EXCLUSIVE);
		}
	}

	/**
	 * Clear away all context locks added to this object.
	 * 
	 * @see #addExclusive(IContextHandle)
	 * @see #addShared(IContextHandle)
	 * @see #addExclusive(IContextHandle, IComponentHandle)
	 * @see #addShared(IContextHandle, IComponentHandle)
	 */
	public void clear() {
		synchronized (contexts) {
			contexts.clear();
		}
	}

	/**
	 * Acquires all locks added to this object and returns when it has
	 * permission to proceed.  All locks held by the calling thread before
	 * calling this method will also be held upon return.
	 * 
	 */
	public void acquire(IProgressMonitor monitor) {
		// The monitor is only polled for cancellation while waiting. No work is reported on it
		// before done().
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ThreadCheck.checkLongOpsAllowed();
		Thread current = Thread.currentThread();
		// The contexts monitor is held for all of acquire, including any waits. Other threads
		// calling add, remove, release or isLocked on this same object block until it returns.
		synchronized (contexts) {
			// Find out what to lock
			if (contexts.isEmpty()) {
				progress.done();
				return; // nothing to lock on
			}
			lock.lock();
			try {
				Integer cnt = lockCount.get(current);
				// A thread that already holds any lock may only re-enter locks it has. Each wait
				// method throws IllegalStateException instead of waiting for a new one, so a
				// thread never blocks in acquire while holding locks.
				boolean canLock = cnt == null;
				boolean keepGoing = true;
				// The scan restarts from the first context whenever a wait method returns true,
				// because state may have changed while the global lock was released. The loop ends
				// only after one full pass with no waiting. That pass runs entirely under the
				// global lock, so recording below sees the same state it checked.
				while (keepGoing) {
					keepGoing = false;
					// Make sure all locks can be acquired
					waitForLock: for (Map.Entry<UUID,ToLockInfo> e : contexts.entrySet()) {
						UUID id = e.getKey();
						ToLockInfo info = e.getValue();
						if ((info.type & TYPE_EXCLUSIVE) != 0)
							keepGoing |= waitForExclusive(id, canLock, current, progress);
						else if ((info.type & TYPE_SHARED) != 0
								&& waitForShared(id, canLock, current, progress))
							keepGoing = true;
						// Have either completely waited or must wait
						// for a retest
						if (keepGoing)
							break waitForLock;
						// Now go through component locks
						if (info.componentLocks != null) {
							for (Map.Entry<UUID, Integer> en : info.componentLocks.entrySet()) {
								UUID cmpId = en.getKey();
								int lockType = en.getValue().intValue();
								if ((lockType & TYPE_EXCLUSIVE) != 0)
									keepGoing |= waitForExclusive(id, cmpId,
											canLock, current, progress);
								else if ((lockType & TYPE_SHARED) != 0
										&& waitForShared(id, cmpId, canLock,
												current, progress))
									keepGoing = true;
								// Have either completely waited or must wait
								// for a retest
								if (keepGoing)
									break waitForLock;
							}
						}
					}
				}
				// All locks can be acquired, acquire them
				int numLocked = 0;
				// This is reached only after the check pass, so it is all or nothing. Every
				// requested flag is recorded, and no partial set is left behind on cancellation.
				for (Map.Entry<UUID,ToLockInfo> e : contexts.entrySet()) {
					UUID id = e.getKey();
					ToLockInfo info = e.getValue();
					LockInfo lInfo = locked.get(id);
					if (lInfo == null) {
						lInfo = new LockInfo();
						locked.put(id, lInfo);
					}
					// The LockInfo monitor is held while counts change because waiters read these
					// fields holding only that monitor, not the global lock.
					synchronized (lInfo) {
						// Lock the context
						if ((info.type & TYPE_EXCLUSIVE) != 0) {
							lInfo.writeOwner = current;
							++lInfo.writeLockCount;
							++numLocked;
						}
						// When both flags are requested, both are recorded and both are counted in
						// numLocked. release undoes each one separately.
						if ((info.type & TYPE_SHARED) != 0) {
							Integer oldValue = lInfo.readLocks.get(current);
							int newValue;
							if (oldValue == null)
								newValue = 1;
							else
								newValue = oldValue.intValue() + 1;
							lInfo.readLocks.put(current, newValue);
							++numLocked;
						}
						// Lock the components
						if (info.componentLocks != null) {
							int cmpWriteLocks = 0;
							for (Map.Entry<UUID, Integer> en : info.componentLocks.entrySet()) {
								UUID cmpId = en.getKey();
								int lockType = en.getValue().intValue();
								ComponentLockInfo cmpInfo = lInfo.componentLocks.get(cmpId);
								if (cmpInfo == null) {
									cmpInfo = new ComponentLockInfo();
									lInfo.componentLocks.put(cmpId, cmpInfo);
								}
								if ((lockType & TYPE_EXCLUSIVE) != 0) {
									cmpInfo.writeOwner = current;
									++cmpInfo.writeLockCount;
									++numLocked;
									++cmpWriteLocks;
								}
								if ((lockType & TYPE_SHARED) != 0) {
									Integer oldValue = cmpInfo.readLocks.get(current);
									int newValue;
									if (oldValue == null)
										newValue = 1;
									else
										newValue = oldValue.intValue() + 1;
									cmpInfo.readLocks.put(current, newValue);
									++numLocked;
								}
							}
							// Component write locks are also totalled per context and per thread.
							// waitForShared uses these totals to tell this thread's component
							// writers from other threads' writers.
							if (cmpWriteLocks != 0) {
								lInfo.totalComponentWriteLocks += cmpWriteLocks;
								Integer oldValue = lInfo.numComponentWriteLocksPerThread.get(current);
								int newValue;
								if (oldValue == null)
									newValue = cmpWriteLocks;
								else
									newValue = oldValue.intValue() + cmpWriteLocks;
								lInfo.numComponentWriteLocksPerThread.put(current, newValue);
							}
						}
					}
				}
				// lockCount holds the number of flags this thread has recorded across all
				// contexts. For example, addExclusive(ctx) plus addShared(ctx, cmp) adds 2. An
				// absent entry means the thread holds nothing, which is what canLock tests.
				Integer oldCount = lockCount.get(current);
				if (oldCount == null)
					lockCount.put(current, numLocked);
				else
					lockCount.put(current, oldCount + numLocked);
			} finally {
				lock.unlock();
			}
		}
		progress.done();
	}

	/**
	 * Called from acquire to wait for an exclusive grab of a context.
	 * 
	 * It is assumed that the ContextLock.lock is already held by the
	 * "current" Thread and that this method is called from a
	 * "synchronized(contexts)".
	 * 
	 * @param context
	 * @param canLock
	 * @param current
	 * @return <code>true</code> if it had to wait and the test must be
	 *         repeated, <code>false</code> otherwise
	 */
	private boolean waitForExclusive(UUID context, boolean canLock, Thread current, IProgressMonitor monitor) {
		// A context exclusive lock needs the context fully idle: no writer, no readers and no
		// component locks of any kind.
		LockInfo info = locked.get(context);
		// Already holding exclusive lock
		if (info != null
				&& info.writeOwner == current)
			return false;
		// Cannot expand, already holding locks
		if (!canLock)
			throw new IllegalStateException(
					"Cannot expand lock list (" + getLockInfo(true) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		// No locks on context
		if (info == null)
			return false;
		// No owners on the context
		if (info.writeOwner == null
				&& info.readLocks.isEmpty()
				&& info.componentLocks.isEmpty())
			return false;
		// The waiter enters this entry's monitor before it gives up the global lock. A releaser
		// must take the global lock and then this monitor, so its notifyAll cannot run until this
		// thread is already in wait(). The waiterCount increment is likewise visible to the
		// releaser before it decides whether to drop the entry.
		try {
			synchronized(info) {
				lock.unlock();
				// While waiterCount is above zero, release keeps this entry in the locked map.
				// This guarantees the object this thread waits on is the one later acquirers and
				// releasers update.
				++info.waiterCount;
				try {
					do {
						if (monitor.isCanceled())
							throw new OperationCanceledException();
						try {
							// The 500 ms timeout bounds any missed notification and lets
							// cancellation be polled. An interrupt is swallowed, so only the
							// monitor ends the wait early, by throwing OperationCanceledException.
							info.wait(500);
						} catch (InterruptedException e) {
							// Ignored
						}
					} while (info.writeOwner != null
							|| !info.readLocks.isEmpty()
							|| !info.componentLocks.isEmpty());
				} finally {
					--info.waiterCount;
				}
			}
		} finally {
			// The global lock is re-taken even on cancellation, so the unlock in acquire's finally
			// stays balanced.
			lock.lock();
			// The entry is looked up again, and dropped if it is now idle and nobody else is
			// waiting on it. This covers a releaser that left it in place because this thread was
			// counted as a waiter.
			info = locked.get(context);
			if (info != null
					&& info.writeOwner == null
					&& info.readLocks.isEmpty()
					&& info.componentLocks.isEmpty()
					) {
				synchronized(info) {
					if (info.waiterCount == 0)
						locked.remove(context);
				}
			}
		}
		// True tells acquire to restart its scan from the beginning.
		return true;
	}

	/**
	 * Called from acquire to wait for a shared grab of a context, under the same preconditions as
	 * the exclusive version. It returns true when it had to wait and the scan must restart.
	 * Readers and component read locks do not block it. Writers do, on the context or on any of
	 * its components, apart from those held by this thread.
	 */
	private boolean waitForShared(UUID context, boolean canLock, Thread current, IProgressMonitor monitor) {
		LockInfo info = locked.get(context);
		// Already holding a lock on the context
		if (info != null
				&& (info.writeOwner == current
						|| info.readLocks.containsKey(current)))
			return false;
		// Cannot lock since already holding locks
		if (!canLock)
			throw new IllegalStateException(
					"Cannot expand lock list (" + getLockInfo(true) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		// No locks on context
		if (info == null)
			return false;
		// No one else has the context or its components write locked
		Integer numWritesO = info.numComponentWriteLocksPerThread.get(current);
		// For example, if three component write locks are held and one belongs to this thread, it
		// waits until the total drops back to one.
		int numWrites = numWritesO == null ? 0 : numWritesO.intValue();
		if (info.writeOwner == null
				&& info.totalComponentWriteLocks == numWrites)
			return false;
		try {
			synchronized(info) {
				lock.unlock();
				++info.waiterCount;
				try {
					do {
						if (monitor.isCanceled())
							throw new OperationCanceledException();
						try {
							info.wait(500);
						} catch (InterruptedException e) {
							// Ignored
						}
					} while (info.writeOwner != null
							|| info.totalComponentWriteLocks != numWrites);
				} finally {
					--info.waiterCount;
				}
			}
		} finally {
			lock.lock();
			info = locked.get(context);
			if (info != null
					&& info.writeOwner == null
					&& info.readLocks.isEmpty()
					&& info.componentLocks.isEmpty()
					) {
				synchronized(info) {
					if (info.waiterCount == 0)
						locked.remove(context);
				}
			}
		}
		return true;
	}

	/**
	 * Called from acquire to wait for an exclusive grab of a component in a
	 * context.
	 * 
	 * It is assumed that the ContextLock.lock is already held by the
	 * "current" Thread and that this method is called from a
	 * "synchronized(contexts)".
	 * 
	 * @param context
	 * @param component
	 * @param canLock
	 * @param current
	 * @param monitor
	 * @return <code>true</code> to repeat the test because something may
	 *         happen outside the locks, <code>false</code> if no further
	 *         testing needs to be done
	 */
	private boolean waitForExclusive(UUID context, UUID component,
			boolean canLock, Thread current, IProgressMonitor monitor) {
		// A context exclusive lock held by this thread covers the component. Otherwise the
		// component needs no context writer, no context readers, and no writer or readers on this
		// component.
		LockInfo info = locked.get(context);
		// Already holding exclusive lock on the context
		if (info != null
				&& info.writeOwner == current)
			return false; // Okay
		// Not holding lock on the context, cannot lock
		if (info == null) {
			if (!canLock)
				throw new IllegalStateException(
						"Cannot expand lock list (" + getLockInfo(true) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			return false; // No lock on context, okay
		}
		// LockInfo always creates its componentLocks map, so no null check is needed here, unlike
		// ToLockInfo.
		ComponentLockInfo ci = info.componentLocks.get(component);
		if (ci != null && ci.writeOwner == current)
			return false; // Already holding lock on component
		if (!canLock)
			throw new IllegalStateException(
					"Cannot expand lock list (" + getLockInfo(true) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		// Check if something is using the context
		if (info.writeOwner == null
				&& info.readLocks.isEmpty()
				&& (ci == null
						|| (ci.writeOwner == null && ci.readLocks
								.isEmpty())))
			return false; // okay
		try {
			synchronized(info) {
				lock.unlock();
				++info.waiterCount;
				try {
					do {
						if (monitor.isCanceled())
							throw new OperationCanceledException();
						try {
							info.wait(500);
						} catch (InterruptedException e) {
							// Ignored
						}
						// The component entry is removed when it goes idle, so it is looked up
						// again on every wakeup.
						ci = info.componentLocks.get(component);
					} while (info.writeOwner != null
							|| !info.readLocks.isEmpty()
							|| (ci != null && (ci.writeOwner != null
									|| !ci.readLocks.isEmpty())));
				} finally {
					--info.waiterCount;
				}
			}
		} finally {
			lock.lock();
			info = locked.get(context);
			if (info != null
					&& info.writeOwner == null
					&& info.readLocks.isEmpty()
					&& info.componentLocks.isEmpty()
					) {
				synchronized(info) {
					if (info.waiterCount == 0)
						locked.remove(context);
				}
			}
		}
		return true;
	}

	/**
	 * Any lock this thread holds on the context, shared or exclusive, covers a shared component
	 * lock. Otherwise only writers block it: one on the context, or one on this component.
	 */
	private boolean waitForShared(UUID context, UUID component,
			boolean canLock, Thread current, IProgressMonitor monitor) {
		LockInfo info = locked.get(context);
		// Already holding a lock on the context
		if (info != null
				&& (info.writeOwner == current
						|| info.readLocks.containsKey(current)))
			return false;
		// No locks on context
		if (info == null) {
			// Cannot lock since already holding locks
			if (!canLock)
				throw new IllegalStateException(
						"Cannot expand lock list (" + getLockInfo(true) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		ComponentLockInfo ci = info.componentLocks.get(component);
		if (ci != null
				&& (ci.writeOwner == current
						|| ci.readLocks.containsKey(current)))
			return false; // Already holding lock
		if (!canLock)
			throw new IllegalStateException(
					"Cannot expand lock list (" + getLockInfo(true) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		// No one has the context or component write locked
		if (info.writeOwner == null
				&& (ci == null || ci.writeOwner == null))
			return false; // okay
		try {
			synchronized(info) {
				lock.unlock();
				++info.waiterCount;
				try {
					do {
						if (monitor.isCanceled())
							throw new OperationCanceledException();
						try {
							info.wait(500);
						} catch (InterruptedException e) {
							// Ignored
						}
						ci = info.componentLocks.get(component);
					} while (info.writeOwner != null
							|| (ci != null && ci.writeOwner != null));
				} finally {
					--info.waiterCount;
				}
			}
		} finally {
			lock.lock();
			info = locked.get(context);
			if (info != null
					&& info.writeOwner == null
					&& info.readLocks.isEmpty()
					&& info.componentLocks.isEmpty()
					) {
				synchronized(info) {
					if (info.waiterCount == 0)
						locked.remove(context);
				}
			}
		}
		return true;
	}

	/**
	 * Releases all context locks held by this object.
	 * 
	 * It is assumed that acquire has already been called before calling this.
	 * 
	 */
	public void release() {
		// Release runs in two passes. The first checks every requested lock is held by this thread
		// and throws before anything changes, so a failed release leaves all counts intact.
		Thread current = Thread.currentThread();
		synchronized (contexts) {
			if (contexts.isEmpty())
				return; // nothing to unlock
			lock.lock();
			try {
				// Check that the needed locks are already held
				for (Map.Entry<UUID,ToLockInfo> e : contexts.entrySet()) {
					UUID id = e.getKey();
					ToLockInfo info = e.getValue();
					LockInfo lInfo = locked.get(id);
					if (lInfo == null)
						throw new IllegalStateException(
								"Not holding any locks for context " + id //$NON-NLS-1$
										+ "(" + getLockInfo(false) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
					// Not holding exclusive lock
					if ((info.type & TYPE_EXCLUSIVE) != 0
							&& lInfo.writeOwner != current)
						throw new IllegalStateException(
								"Not holding exclusive lock for context " + id //$NON-NLS-1$
										+ "(" + getLockInfo(false) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
					// Not holding shared lock
					if ((info.type & TYPE_SHARED) != 0
							&& !lInfo.readLocks.containsKey(current))
						throw new IllegalStateException(
								"Not holding shared lock for context " + id //$NON-NLS-1$
										+ "(" + getLockInfo(false) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
					// Check components
					if (info.componentLocks != null) {
						for (Map.Entry<UUID, Integer> en : info.componentLocks.entrySet()) {
							UUID cmpId = en.getKey();
							int lockType = en.getValue().intValue();
							ComponentLockInfo cmpInfo = lInfo.componentLocks.get(cmpId);
							if (cmpInfo == null)
								throw new IllegalStateException(
										"Not holding any locks for context " + id //$NON-NLS-1$
												+ " component " + cmpId //$NON-NLS-1$
												+ "(" + getLockInfo(false) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
							// Not holding exclusive lock
							if ((lockType & TYPE_EXCLUSIVE) != 0
									&& cmpInfo.writeOwner != current)
								throw new IllegalStateException(
										"Not holding exclusive lock for context " + id //$NON-NLS-1$
												+ " component " + cmpId //$NON-NLS-1$
												+ "(" + getLockInfo(false) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
							// Not holding shared lock
							if ((lockType & TYPE_SHARED) != 0
									&& !cmpInfo.readLocks.containsKey(current))
								throw new IllegalStateException(
										"Not holding shared lock for context " + id //$NON-NLS-1$
												+ " component " + cmpId //$NON-NLS-1$
												+ "(" + getLockInfo(false) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
				// All the correct locks are being held, perform the unlock
				boolean doNotify;
				int numUnloked = 0;
				// Every lookup below is known to succeed because the first pass verified it.
				for (Map.Entry<UUID,ToLockInfo> e : contexts.entrySet()) {
					doNotify = false;
					UUID id = e.getKey();
					ToLockInfo info = e.getValue();
					LockInfo lInfo = locked.get(id);
					synchronized(lInfo) {
						// Unlock the context
						if ((info.type & TYPE_EXCLUSIVE) != 0) {
							--lInfo.writeLockCount;
							++numUnloked;
							if (lInfo.writeLockCount == 0) {
								lInfo.writeOwner = null;
								doNotify = true;
							}
						}
						if ((info.type & TYPE_SHARED) != 0) {
							++numUnloked;
							Integer lCnt = lInfo.readLocks.get(current);
							// Not null: the first pass checked that this thread holds a read lock
							// here.
							int oldValue = lCnt.intValue();
							if (oldValue == 1) {
								lInfo.readLocks.remove(current);
								if (lInfo.readLocks.isEmpty() && lInfo.writeOwner == null)
									doNotify = true;
							} else
								lInfo.readLocks.put(current, oldValue-1);
						}
						// Unlock the components
						if (info.componentLocks != null) {
							int cmpWriteUnlocks = 0;
							for (Map.Entry<UUID, Integer> en : info.componentLocks.entrySet()) {
								UUID cmpId = en.getKey();
								int lockType = en.getValue().intValue();
								ComponentLockInfo cmpInfo = lInfo.componentLocks.get(cmpId);
								if ((lockType & TYPE_EXCLUSIVE) != 0) {
									--cmpInfo.writeLockCount;
									++numUnloked;
									++cmpWriteUnlocks;
									if (cmpInfo.writeLockCount == 0) {
										cmpInfo.writeOwner = null;
										// A component entry is removed once it has neither writer
										// nor readers. The wait loops rely on this when they treat
										// a missing entry as free.
										if (cmpInfo.readLocks.isEmpty())
											lInfo.componentLocks.remove(cmpId);
										if (lInfo.writeOwner == null)
											doNotify = true;
									}
								}
								if ((lockType & TYPE_SHARED) != 0) {
									Integer lCnt = cmpInfo.readLocks.get(current);
									int oldValue = lCnt.intValue();
									if (oldValue == 1) {
										cmpInfo.readLocks.remove(current);
										if (cmpInfo.readLocks.isEmpty() && cmpInfo.writeOwner == null) {
											lInfo.componentLocks.remove(cmpId);
											if (lInfo.readLocks.isEmpty() && lInfo.writeOwner == null)
												doNotify = true;
										}
									} else
										cmpInfo.readLocks.put(current, oldValue-1);
									++numUnloked;
								}
							}
							if (cmpWriteUnlocks != 0) {
								lInfo.totalComponentWriteLocks -= cmpWriteUnlocks;
								int oldValue = lInfo.numComponentWriteLocksPerThread.get(current).intValue();
								if (oldValue == cmpWriteUnlocks)
									lInfo.numComponentWriteLocksPerThread.remove(current);
								else
									lInfo.numComponentWriteLocksPerThread.put(current, oldValue - cmpWriteUnlocks);
							}
						}
						// If nobody is waiting, the entry is dropped once fully idle. Otherwise
						// waiters are woken, and the last one to leave removes the idle entry
						// itself.
						if (doNotify) {
							// No waiters, drop the entry once nothing is held
							if (lInfo.waiterCount == 0) {
								if (lInfo.writeOwner == null
										&& lInfo.readLocks.isEmpty()
										&& lInfo.componentLocks.isEmpty())
									locked.remove(id);
							} else
								lInfo.notifyAll();
						}
					}
				}
				// Unlock the number of locks held
				int oldCount = lockCount.get(current).intValue();
				// The thread's entry is removed when its count reaches zero, so that canLock in
				// acquire sees it as holding nothing.
				if (oldCount == numUnloked)
					lockCount.remove(current);
				else
					lockCount.put(current, oldCount - numUnloked);
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Determines if this object holds all locks.
	 * 
	 * @return <code>true</code> when all locks are held, <code>false</code>
	 *         otherwise
	 */
	public boolean isLocked() {
		// An empty request list reports true. A held exclusive lock also satisfies a shared
		// request.
		Thread current = Thread.currentThread();
		synchronized (contexts) {
			if (contexts.isEmpty())
				return true; // nothing to verify
			lock.lock();
			try {
				// Check that the needed locks are already held
				for (Map.Entry<UUID,ToLockInfo> e : contexts.entrySet()) {
					UUID id = e.getKey();
					ToLockInfo info = e.getValue();
					LockInfo lInfo = locked.get(id);
					if (lInfo == null)
						return false; // Most common case is nothing locked
					// Not holding exclusive lock
					if ((info.type & TYPE_EXCLUSIVE) != 0
							&& lInfo.writeOwner != current)
						return false;
					// Not holding shared lock
					if ((info.type & TYPE_SHARED) != 0
							&& !lInfo.readLocks.containsKey(current)
							&& lInfo.writeOwner != current) // Check for recursive sublock
						return false;
					// Check components
					if (info.componentLocks != null) {
						for (Map.Entry<UUID, Integer> en : info.componentLocks.entrySet()) {
							UUID cmpId = en.getKey();
							int lockType = en.getValue().intValue();
							// If have exclusive lock, remove shared (which is implied)
							if ((lockType & TYPE_EXCLUSIVE) != 0)
								lockType = TYPE_EXCLUSIVE;
							ComponentLockInfo cmpInfo = lInfo.componentLocks.get(cmpId);
							// This boolean shadows the static locked map for the rest of the loop
							// body.
							boolean locked = false;
							if (cmpInfo != null) {
								// If already holding exclusive lock don't have to check shared
								if (lockType == TYPE_EXCLUSIVE
										&& cmpInfo.writeOwner == current)
									locked = true;
								if (lockType == TYPE_SHARED
										&& (cmpInfo.readLocks.containsKey(current)
												|| cmpInfo.writeOwner == current)) // an exclusive lock implies the shared one
									locked = true;
							}
							// A context lock covers its components. Exclusive covers an exclusive
							// component request, and either kind covers a shared one.
							if (lockType == TYPE_EXCLUSIVE
									&& lInfo.writeOwner == current)
								locked = true;
							if (lockType == TYPE_SHARED
									&& (lInfo.readLocks.containsKey(current)
											|| lInfo.writeOwner == current)) // an exclusive lock implies the shared one
								locked = true;
							if (!locked)
								return false;
						}
					}
				}
			} finally {
				lock.unlock();
			}
		}
		return true;
	}

	/**
	 * Get the lock info in string form. Must be holding the ContextLock.lock
	 * before calling this.
	 * 
	 * @return the locks held by the current thread and the locks of this
	 *         object
	 */
	private String getLockInfo(boolean isLocking) {
		// This iterates the shared locked map, so the global lock must be held. The callers also
		// hold the contexts monitor.
		Thread current = Thread.currentThread();
		StringBuilder b = new StringBuilder();
		b.append("locked: "); //$NON-NLS-1$
		boolean first = true;
		for (Map.Entry<UUID,LockInfo> e : locked.entrySet()) {
			UUID wsId = e.getKey();
			LockInfo info = e.getValue();
			if (info.writeOwner == current) {
				if (!first)
					b.append(", "); //$NON-NLS-1$
				else
					first = false;
				b.append('(');
				b.append(Integer.toString(info.writeLockCount));
				b.append("w) "); //$NON-NLS-1$
				b.append(wsId.getUuidValue());
			}
			Integer cnt = info.readLocks.get(current);
			if (cnt != null) {
				if (!first)
					b.append(", "); //$NON-NLS-1$
				else
					first = false;
				b.append('(');
				b.append(cnt.toString());
				b.append("r) "); //$NON-NLS-1$
				b.append(wsId.getUuidValue());
			}
			for (Map.Entry<UUID, ComponentLockInfo> ce : info.componentLocks.entrySet()) {
				UUID cmpId = ce.getKey();
				ComponentLockInfo cInfo = ce.getValue();
				if (cInfo.writeOwner == current) {
					if (!first)
						b.append(", "); //$NON-NLS-1$
					else
						first = false;
					b.append('(');
					b.append(Integer.toString(cInfo.writeLockCount));
					b.append("w) "); //$NON-NLS-1$
					b.append(wsId.getUuidValue());
					b.append(", "); //$NON-NLS-1$
					b.append(cmpId.getUuidValue());
				}
				cnt = cInfo.readLocks.get(current);
				if (cnt != null) {
					if (!first)
						b.append(", "); //$NON-NLS-1$
					else
						first = false;
					b.append('(');
					b.append(cnt.toString());
					b.append("r) "); //$NON-NLS-1$
					b.append(wsId.getUuidValue());
					b.append(", "); //$NON-NLS-1$
					b.append(cmpId.getUuidValue());
				}
			}
		}
		if (isLocking)
			b.append(", locking: "); //$NON-NLS-1$
		else
			b.append(", unlocking: "); //$NON-NLS-1$
		first = true;
		for (Map.Entry<UUID,ToLockInfo> e : contexts.entrySet()) {
			UUID wsId = e.getKey();
			ToLockInfo info = e.getValue();
			if (info.type != TYPE_NONE) {
				if (!first)
					b.append(", "); //$NON-NLS-1$
				else
					first = false;
				b.append('(');
				// The type is printed as its flag value. For example, "(3) id" means both shared
				// and exclusive were requested on that context.
				b.append(Integer.toString(info.type));
				b.append(") "); //$NON-NLS-1$
				b.append(wsId.getUuidValue());
			}
			if (info.componentLocks != null) {
				for (Map.Entry<UUID, Integer> ce : info.componentLocks.entrySet()) {
					UUID cmpId = ce.getKey();
					Integer type = ce.getValue();
					if (!first)
						b.append(", "); //$NON-NLS-1$
					else
						first = false;
					b.append('(');
					b.append(type.toString());
					b.append(") "); //$NON-NLS-1$
					b.append(wsId.getUuidValue());
					b.append(", "); //$NON-NLS-1$
					b.append(cmpId.getUuidValue());
				}
			}
		}
		return b.toString();
	}

	/**
	 * This recounts every thread's locks from the locked map and reports any that differ from the
	 * stored lockCount and component write totals.
	 */
	public static String internalDumpLockInfo() {
		ThreadCheck.checkLongOpsAllowed();
		lock.lock();
		StringBuilder b;
		try {
			b = new StringBuilder();
			b.append("Locks held: "); //$NON-NLS-1$
			boolean first = true;
			Map<Thread, Integer> realLockCount = new HashMap<Thread, Integer>();
			for (Map.Entry<UUID, LockInfo> e : locked.entrySet()) {
				UUID id = e.getKey();
				LockInfo info = e.getValue();
				if (!first)
					b.append(", "); //$NON-NLS-1$
				else
					first = false;
				b.append("context: "); //$NON-NLS-1$
				b.append(id.getUuidValue());
				Thread t = info.writeOwner;
				Integer old;
				if (t != null) {
					b.append("\n write owner: "); //$NON-NLS-1$
					b.append(Long.toString(t.getId()));
					b.append(':');
					b.append(t.getName());
					b.append(" ("); //$NON-NLS-1$
					b.append(info.writeLockCount);
					b.append(')');
					old = realLockCount.get(t);
					if (old == null)
						realLockCount.put(t, info.writeLockCount);
					else
						realLockCount.put(t, old.intValue() + info.writeLockCount);
				} else if (info.writeLockCount != 0) {
					b.append("\n write locks: "); //$NON-NLS-1$
					b.append(Integer.toString(info.writeLockCount));
				}
				b.append("\n readers:"); //$NON-NLS-1$
				for (Map.Entry<Thread, Integer> re : info.readLocks.entrySet()) {
					t = re.getKey();
					Integer n = re.getValue();
					b.append("\n  "); //$NON-NLS-1$
					b.append(Long.toString(t.getId()));
					b.append(':');
					b.append(t.getName());
					b.append(" ("); //$NON-NLS-1$
					b.append(n.toString());
					b.append(')');
					old = realLockCount.get(t);
					if (old == null)
						realLockCount.put(t, n);
					else
						realLockCount.put(t, old.intValue() + n.intValue());
				}
				int totalComponentWriteLocks = 0;
				Map<Thread, Integer> cmpLocks = new HashMap<Thread, Integer>();
				for (Map.Entry<UUID, ComponentLockInfo> ce : info.componentLocks.entrySet()) {
					UUID cmpId = ce.getKey();
					ComponentLockInfo cInfo = ce.getValue();
					b.append("\n   component "); //$NON-NLS-1$
					b.append(cmpId.getUuidValue());
					t = cInfo.writeOwner;
					if (t != null) {
						b.append("\n    write owner: "); //$NON-NLS-1$
						b.append(Long.toString(t.getId()));
						b.append(':');
						b.append(t.getName());
						b.append(" ("); //$NON-NLS-1$
						b.append(cInfo.writeLockCount);
						b.append(')');
						Integer v = cmpLocks.get(t);
						if (v == null)
							cmpLocks.put(t, cInfo.writeLockCount);
						else
							cmpLocks.put(t, cInfo.writeLockCount + v.intValue());
						old = realLockCount.get(t);
						if (old == null)
							realLockCount.put(t, cInfo.writeLockCount);
						else
							realLockCount.put(t, old.intValue() + cInfo.writeLockCount);
					} else if (cInfo.writeLockCount != 0) {
						b.append("\n    write locks: "); //$NON-NLS-1$
						b.append(Integer.toString(cInfo.writeLockCount));
					}
					totalComponentWriteLocks += cInfo.writeLockCount;
					b.append("\n    readers:"); //$NON-NLS-1$
					for (Map.Entry<Thread, Integer> re : cInfo.readLocks.entrySet()) {
						t = re.getKey();
						Integer n = re.getValue();
						b.append("\n     "); //$NON-NLS-1$
						b.append(Long.toString(t.getId()));
						b.append(':');
						b.append(t.getName());
						b.append(" ("); //$NON-NLS-1$
						b.append(n.toString());
						b.append(')');
						old = realLockCount.get(t);
						if (old == null)
							realLockCount.put(t, n);
						else
							realLockCount.put(t, old.intValue() + n.intValue());
					}
				}
				if (info.totalComponentWriteLocks != totalComponentWriteLocks) {
					b.append("\n Total component write locks is "); //$NON-NLS-1$
					b.append(Integer.toString(totalComponentWriteLocks));
					b.append(" but the stored value is "); //$NON-NLS-1$
					b.append(Integer.toString(info.totalComponentWriteLocks));
				}
				for (Map.Entry<Thread, Integer> cw : info.numComponentWriteLocksPerThread.entrySet()) {
					t = cw.getKey();
					Integer n = cw.getValue();
					Integer r = cmpLocks.remove(t);
					if (r == null)
						r = 0;
					// A stored count of zero is also reported, because entries are removed when
					// they reach zero.
					if (!n.equals(r) || n.intValue() == 0) {
						b.append("\n Real number of component write locks for "); //$NON-NLS-1$
						b.append(Long.toString(t.getId()));
						b.append(':');
						b.append(t.getName());
						b.append(" is "); //$NON-NLS-1$
						b.append(r == null ? Integer.toString(0) : r.toString());
						b.append(" but stored value is "); //$NON-NLS-1$
						b.append(n.toString());
					}
				}
				for (Map.Entry<Thread, Integer> cw : cmpLocks.entrySet()) {
					t = cw.getKey();
					Integer r = cw.getValue();
					b.append("\n Stored value of component write locks for "); //$NON-NLS-1$
					b.append(Long.toString(t.getId()));
					b.append(':');
					b.append(t.getName());
					b.append(" is 0 but real value is "); //$NON-NLS-1$
					b.append(r.toString());
				}
				b.append("\n "); //$NON-NLS-1$
				b.append(Integer.toString(info.waiterCount));
				b.append(" waiting threads"); //$NON-NLS-1$
			}
			for (Map.Entry<Thread, Integer> e : lockCount.entrySet()) {
				Thread t = e.getKey();
				Integer cnt = e.getValue();
				Integer rCnt = realLockCount.remove(t);
				// A thread is skipped only when its stored count is nonzero and matches the
				// recount. Anything left in realLockCount afterwards holds locks with no stored
				// count.
				if (cnt.intValue() != 0 && cnt.equals(rCnt))
					continue;
				b.append("\nReal number of locks for "); //$NON-NLS-1$
				b.append(Long.toString(t.getId()));
				b.append(':');
				b.append(t.getName());
				b.append(": is "); //$NON-NLS-1$
				b.append(rCnt == null ? Integer.toString(0) : rCnt.toString());
				b.append(" but stored value is "); //$NON-NLS-1$
				b.append(cnt.toString());
			}
			for (Map.Entry<Thread, Integer> e : realLockCount.entrySet()) {
				Thread t = e.getKey();
				Integer cnt = e.getValue();
				b.append("\nStored value for number of locks for "); //$NON-NLS-1$
				b.append(Long.toString(t.getId()));
				b.append(':');
				b.append(t.getName());
				b.append(": is 0 but real value is "); //$NON-NLS-1$
				b.append(cnt.toString());
			}
		} finally {
			lock.unlock();
		}
		return b.toString();
	}

	/**
	 * The locks one ContextLock wants: context flags plus an optional map from component id to
	 * flags.
	 */
	private static class ToLockInfo {
		int type;
		Map<UUID, Integer> componentLocks;
	}

	/**
	 * Information about a lock on a context.
	 */
	private static class LockInfo {
		/**
		 * Component id to holders. An entry exists only while the component has a writer or
		 * readers.
		 */
		Map<UUID, ComponentLockInfo> componentLocks = new HashMap<UUID, ComponentLockInfo>();
		Map<Thread, Integer> readLocks = new HashMap<Thread, Integer>();
		/**
		 * Per-thread component write locks in this context. Their sum equals
		 * totalComponentWriteLocks.
		 */
		Map<Thread, Integer> numComponentWriteLocksPerThread = new HashMap<Thread, Integer>();
		/**
		 * The write lock is reentrant. The owner is cleared only when writeLockCount returns to
		 * zero.
		 */
		Thread writeOwner;
		int writeLockCount;
		int totalComponentWriteLocks;
		/**
		 * The number of threads inside a wait loop on this object. While nonzero, the entry is
		 * kept in the locked map.
		 */
		int waiterCount;
	}

	/**
	 * Holders of one component in a context. The write lock is reentrant like the context one, and
	 * readLocks counts re-entries per thread.
	 */
	private static class ComponentLockInfo {
		Thread writeOwner;
		int writeLockCount;
		Map<Thread, Integer> readLocks = new HashMap<Thread, Integer>();
	}
}
