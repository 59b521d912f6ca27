/*
 * Resolves dojo type names to script features loaded from a project area's process attachments. A
 * caller first runs initializeProjectAttachmentScripts. It fetches the project's process scripts,
 * loads each one's source and registers it under the type name it provides. It then records
 * whether process scripts are allowed. After that, resolve looks names up in the resulting map,
 * and throws a runtime exception when a registered type is asked for while scripts are disabled.
 */
package com.ibm.team.workitem.shared.common.internal;

import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.environment.IScriptTypeFeature;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.ITypeResolver;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.WorkItemCommon;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ProcessAttachmentScriptTypeResolver implements ITypeResolver {
    final private IAuditableCommon fAuditableCommon;
    final private IProjectAreaHandle fProjectArea;

    /**
     * Keyed by provided type name; if two attachments provide the same name, the later one
     * replaces the earlier. Until initialization the map is empty, so resolve returns null for
     * every name.
     */
    private final Map<String, IScriptTypeFeature> fTypesFeatures= new HashMap<String, IScriptTypeFeature>();
    /**
     * Stays false until initializeProjectAttachmentScripts finishes its loop.
     */
    private boolean fScriptsEnabled;
    
    
    public ProcessAttachmentScriptTypeResolver(IAuditableCommon auditableCommon, IProjectAreaHandle projectArea) {
        fAuditableCommon= auditableCommon;
        fProjectArea = projectArea;
    }

    @Override
    public void initializeConversion(IScriptTypeConverterFactory converterFactory) {
    }

    @Override
    public IScriptTypeFeature resolve(String typeName) {
        IScriptTypeFeature scriptTypeFeature= fTypesFeatures.get(typeName);
        // Unknown names still return null whatever the flag, so only registered types are blocked
        // when scripts are disabled.
        if (scriptTypeFeature != null && !fScriptsEnabled) {
            throw new RuntimeException(Messages.ProcessAttachmentScriptTypeResolver_SCRIPTS_NOT_ENABLED);
        }
        return scriptTypeFeature;
    }
    
    public void initializeProjectAttachmentScripts(IProgressMonitor monitor) throws TeamRepositoryException
    {
        WorkItemCommon workItemCommon= (WorkItemCommon) fAuditableCommon.getPeer(IWorkItemCommon.class);
        Collection<IProcessAttachment> processAttachments= workItemCommon.getProcessScripts(fProjectArea, monitor);
        for (IProcessAttachment processAttachment: processAttachments) {
            ProcessAttachmentScriptFeature feature= new ProcessAttachmentScriptFeature(processAttachment, fAuditableCommon);
            try {
                // Each attachment uses one unit of the caller's monitor. An IOException, including
                // one for a script with no dojo.provide call, ends the loop; features put before
                // it stay in the map.
                feature.loadSource(new SubProgressMonitor(monitor, 1));
            } catch (IOException e) {
                throw new TeamRepositoryException(e);
            }
            fTypesFeatures.put(feature.getProvidedTypeName(), feature);
        }
        // Read only after every attachment has loaded, so a failed load leaves the flag at its
        // earlier value.
        fScriptsEnabled= workItemCommon.allowProcessScripts(monitor);
    }
}
