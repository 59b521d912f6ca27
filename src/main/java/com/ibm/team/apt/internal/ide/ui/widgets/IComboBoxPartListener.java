/*
 * Listener told when a deferred combo finishes, given the input it resolved for.
 */
package com.ibm.team.apt.internal.ide.ui.widgets;

public interface IComboBoxPartListener<E> {
	void deferredElementResolved(E element);
}
