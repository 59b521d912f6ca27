/*
 * Keeps a list of plan change listeners and hands each fired PlanEvent to every registered
 * listener in turn. INSTANCE offers a shared model, but the public constructor also allows
 * separate models with their own listeners.
 */
package com.ibm.team.apt.internal.ide.core;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;

public class PlanModel implements IPlanModel {

    public final static PlanModel INSTANCE = new PlanModel();

    private ListenerList fListeners;

    public PlanModel() {
        // Identity comparison: adding the same listener object twice keeps one entry, while equal
        // but distinct objects are both kept.
        fListeners = new ListenerList(ListenerList.IDENTITY);
    }

    public void addListener(final IPlanElementChangedListener listener) {
        fListeners.add(listener);
    }

    public void removeListener(final IPlanElementChangedListener listener) {
        fListeners.remove(listener);
    }

    public void firePlanEvent(final PlanEvent event) {
        // getListeners returns a snapshot array, so listeners added or removed during delivery do
        // not affect this round.
        Object[] listeners = fListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            final IPlanElementChangedListener listener = (IPlanElementChangedListener) listeners[i];
            // An exception from one listener goes to handleException below and does not stop
            // delivery to the rest.
            SafeRunner.run(new ISafeRunnable() {
                public void run() throws Exception {
                    listener.changed(event);
                }

                public void handleException(final Throwable exception) {
                    // Errors of listeners are ignored
                }
            });
        }
    }

}
