/*
 * Creates script environments configured with the default Dojo features, either right away or
 * deferred inside a FutureTask.
 */
package com.ibm.team.apt.internal.client.progress;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.FeatureScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.DefaultDojoEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ProgressScriptEnvironment {
    /**
     * The task is returned unstarted: nothing is built until a caller runs it, and get blocks
     * until then. The environment is then created on whichever thread runs the task.
     */
    public static FutureTask<IScriptEnvironment> getScriptEnvironmentFuture() {
        FutureTask<IScriptEnvironment> future = new FutureTask<IScriptEnvironment>(new Callable<IScriptEnvironment>() {
            @Override
            public IScriptEnvironment call() throws Exception {
                return createScriptEnvironment();
            }
        });
        return future;
    }
    
    /**
     * Each call builds a new environment; nothing is cached.
     */
    public static IScriptEnvironment createScriptEnvironment() {
        return new FeatureScriptEnvironment(DefaultDojoEnvironment.createFeatures());
    }
}
