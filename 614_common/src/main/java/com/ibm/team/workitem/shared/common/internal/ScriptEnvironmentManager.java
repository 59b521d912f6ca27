/*
 * Hands out one script environment per project area, grouped under one manager per repository URI
 * in a static map. The static getScriptEnvironment finds or creates the manager for the repository
 * under a lock on that map, then delegates to the instance method. The instance method calls
 * checkCache from CacheHelper before reading its map, and the entry is expected to be filled by
 * the updateCache override. updateCache builds a resolver over the project's process attachment
 * scripts, wraps it in a Dojo feature environment and stores it under the project area's item id.
 */
package com.ibm.team.workitem.shared.common.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.FeatureScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.DefaultDojoEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.ITypeResolver;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.internal.util.CacheHelper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class ScriptEnvironmentManager extends CacheHelper {
    /**
     * Lives as long as the class and is guarded by synchronizing on itself. Nothing here removes
     * managers.
     */
    private static Map<String, ScriptEnvironmentManager> fgScriptEnvironmentManagers= new HashMap<String, ScriptEnvironmentManager>();
    
    public static IScriptEnvironment getScriptEnvironment(IAuditableCommon auditableCommon, IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
        ScriptEnvironmentManager environmentManager;
        synchronized (fgScriptEnvironmentManagers) {
            // The lookup and the insert share one lock, so two threads cannot create separate
            // managers for the same repository.
            environmentManager= fgScriptEnvironmentManagers.get(auditableCommon.getRepositoryURI());
            if (environmentManager == null) {
                environmentManager= new ScriptEnvironmentManager(auditableCommon);
                fgScriptEnvironmentManagers.put(auditableCommon.getRepositoryURI(), environmentManager);
            }
        }
        // Runs outside the static lock; the per-instance map has no lock of its own here.
        return environmentManager.getScriptEnvironment(projectArea, monitor);
    }

	/**
	 * Keyed by project area item id; a new entry replaces any earlier environment for the same
	 * project.
	 */
	private Map<UUID, IScriptEnvironment> fScriptEngines= new HashMap<UUID, IScriptEnvironment>();
    
    public ScriptEnvironmentManager(IAuditableCommon auditableCommon) {
        super(auditableCommon);
    }
    

    @Override
    protected void updateCache(IProjectAreaHandle projectAreaHandle, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException {
        ProcessAttachmentScriptTypeResolver processAttachedScriptResolver= new ProcessAttachmentScriptTypeResolver(auditableCommon, projectAreaHandle);
        // Scripts load before the environment is built. A load failure throws
        // TeamRepositoryException and leaves the stored entry unchanged.
        processAttachedScriptResolver.initializeProjectAttachmentScripts(monitor);
        FeatureScriptEnvironment environment= new FeatureScriptEnvironment(DefaultDojoEnvironment.createFeatures(new ITypeResolver[] { processAttachedScriptResolver }));
        fScriptEngines.put(projectAreaHandle.getItemId(), environment);
    }

    public IScriptEnvironment getScriptEnvironment(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
    	checkCache(projectArea, monitor);
        // Null if no environment was stored for this project area.
        return fScriptEngines.get(projectArea.getItemId());
    }
}
