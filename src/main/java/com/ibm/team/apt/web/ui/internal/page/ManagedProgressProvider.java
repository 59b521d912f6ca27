/*
 * Provides the managed progress service. It runs each runnable with a new monitor from the wrapped
 * ProgressManager and returns the result cast to T. Any exception of type E thrown by the runnable
 * propagates to the caller.
 */
package com.ibm.team.apt.web.ui.internal.page;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.planning.IManagedProgressService;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.web.ui.internal.progress.ProgressManager;

class ManagedProgressProvider extends DojoObject implements IManagedProgressService {

    private ProgressManager fProgressManager;

    public ManagedProgressProvider(ProgressManager progressManager) {
        fProgressManager = progressManager;
    }

    @SuppressWarnings("unchecked")
    public <T, E extends Exception> T runWithProgress(IProgressRunnable<T, E> code) throws E {
        return (T) code.run(fProgressManager.newMonitor());
    }

}
