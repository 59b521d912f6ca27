package com.ibm.team.process.ide.ui;

import com.ibm.team.foundation.common.util.IMemento;

/**
 * ProcessAspectEditor for Operation Details.
 *
 */
public abstract class OperationDetailsAspectEditor extends ProcessAspectEditor {
	
	/**
	 * Changes are kept through the memento and stateSaved, not apply/revert, so the buttons are
	 * hidden and those calls throw.
	 */
	@Override
	public final boolean needsApplyAndRevertButtons() {
		return false;
	}

	@Override
	public final void revert() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void apply() {
		throw new UnsupportedOperationException();
	}

	@Override
	protected final void saveState() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Redeclared abstract so that every subclass implements memento saving.
	 */
	@Override
	public abstract boolean saveState(IMemento memento);
	
	/**
	 * Indicates that process container runtime state has successfully been saved for the given operation.
	 */
	public void stateSaved() {
		// Clears the dirty flag once the runtime state is saved.
		setDirty(false);
	}

	public abstract void restoreState(IMemento memento);
}
