package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.ChangeListenerList;
import com.ibm.team.repository.rcp.common.IChangeListener;

import java.util.HashSet;
import java.util.Set;

/**
 * A value computed by {@link #computeValue()} and kept until it goes dirty. While it is computed,
 * the {@link WritableValue}s and other {@link Value}s that it reads are noted; when any of them
 * changes, this value goes dirty, {@link #handleDirty()} is called, and the next
 * {@link #getValue()} computes it again.
 */
public abstract class Value {

	/**
	 * The value being computed on this thread, which notes the values read by its computation.
	 */
	private static final ThreadLocal<Value> computing = new ThreadLocal<Value>();

	/**
	 * The property reported to the listeners when this value goes dirty.
	 */
	public static final Object PROP_DIRTY = new Object();

	private Object value;

	private boolean dirty = true;

	private Set<Object> dependencies = new HashSet<Object>();

	private final ChangeListenerList<Value, Object> listeners = new ChangeListenerList<Value, Object>();

	private final IChangeListener dependencyListener = new IChangeListener() {
		public void changed(Object source, Object property) {
			makeDirty();
		}
	};

	/**
	 * Computes the value. The values read here become dependencies of this value.
	 */
	protected abstract Object computeValue();

	/**
	 * @return the value, computed again if it went dirty since it was last computed
	 */
	public final Object getValue() {
		getterCalled(this);
		if (dirty) {
			Value outer = computing.get();
			computing.set(this);
			try {
				dirty = false;
				value = computeValue();
			} finally {
				computing.set(outer);
			}
		}
		return value;
	}

	/**
	 * Marks this value dirty, so that it is computed again when next asked for, and stops
	 * listening to the values that the last computation read.
	 */
	public final void makeDirty() {
		if (dirty) {
			return;
		}
		dirty = true;
		for (Object next : dependencies) {
			removeDependencyListener(next);
		}
		dependencies = new HashSet<Object>();
		handleDirty();
	}

	/**
	 * Called when this value goes dirty. Tells the listeners of this value; subclasses that
	 * override it call super.
	 */
	protected void handleDirty() {
		listeners.notifyListeners(this, PROP_DIRTY);
	}

	public void addListener(IChangeListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Notes that the given value was read, as a dependency of the value being computed on this
	 * thread, if any.
	 * 
	 * @param source
	 *            a {@link WritableValue} or a {@link Value}
	 */
	static void getterCalled(Object source) {
		Value current = computing.get();
		if (current == null || current == source) {
			return;
		}
		if (current.dependencies.add(source)) {
			current.addDependencyListener(source);
		}
	}

	private void addDependencyListener(Object source) {
		if (source instanceof WritableValue) {
			((WritableValue) source).addListener(dependencyListener);
		} else if (source instanceof Value) {
			((Value) source).addListener(dependencyListener);
		}
	}

	private void removeDependencyListener(Object source) {
		if (source instanceof WritableValue) {
			((WritableValue) source).removeListener(dependencyListener);
		} else if (source instanceof Value) {
			((Value) source).removeListener(dependencyListener);
		}
	}
}
