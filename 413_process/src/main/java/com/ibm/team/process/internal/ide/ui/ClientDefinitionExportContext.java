/*
 * Supplies a process definition exporter with client-side context: construction passes the
 * repository and shell to the parent export context, component extensions come from the Eclipse
 * extension registry, and the remaining queries answer with fixed null or false values.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.internal.common.util.IConfigurationData;
import com.ibm.team.process.internal.common.util.IConfigurationDataInstance;
import com.ibm.team.process.internal.common.util.IInstanceContent;
import com.ibm.team.process.internal.common.util.ProcessDefinitionExporter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;

public class ClientDefinitionExportContext extends ClientProcessExportContext implements
        ProcessDefinitionExporter.IDefinitionExportContext {

    public ClientDefinitionExportContext(ITeamRepository teamRepository, Shell shell) {
        super(teamRepository, shell);
    }

    public IExtension[] getComponentExtensions() {
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        // The extension point is looked up by its fixed identifier; the registry returns null when
        // no such point is registered.
        IExtensionPoint exPts = reg.getExtensionPoint("com.ibm.team.process.common.processDataProviders");
        return exPts.getExtensions();
    }

    public IConfigurationData[] getSelectedConfigurationData() {
        // Returns null rather than an empty array.
        return null;
    }

    @Override
    public boolean isJTSModeEnabled() throws TeamRepositoryException {
        // Fixed to false for any repository, so the declared exception is never thrown here.
        return false;
    }

    @Override
    public IInstanceContent getInstanceContent(IConfigurationDataInstance processDataInstance, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Returns null for every instance without reading the monitor.
        return null;
    }

}
