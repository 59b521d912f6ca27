/*
 * Extends the export context with the queries that the project-area setup report exporter needs.
 * These are the iteration tree, the available roles, the current iterations of a development line,
 * the locale and the title of a remote process provider. Each query goes through a client library
 * obtained from the inherited repository field.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.internal.client.IProcessInternalClientService;
import com.ibm.team.process.internal.common.ProcessProviderCacheItem;
import com.ibm.team.process.internal.common.util.ProjectAreaRuntimeReportExporter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class ClientProjectAreaSetupContext extends ClientProcessExportContext implements ProjectAreaRuntimeReportExporter.IProjectAreaSetupExportContext {


	public ClientProjectAreaSetupContext(
			ITeamRepository teamRepository, Shell shell, boolean yesToAll) {
		super(teamRepository, shell, yesToAll);
	}

	/**
	 * Converts the service's list of iteration-structure items into an array of process items.
	 */
	public IProcessItem[] fetchCompleteIterationStructure(IProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		IProcessItemService itemService= (IProcessItemService) fTeamRepository.getClientLibrary(IProcessItemService.class);
		List children= itemService.fetchCompleteIterationStructure(projectArea, monitor);
		return (IProcessItem[]) children.toArray(new IProcessItem[children.size()]);
	}	
	
	public IRole[] getAvailableRoles(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
		// The 1000 ticks are split evenly: 500 for loading the client process and 500 for reading
		// its roles.
		monitor.beginTask("", 1000); //$NON-NLS-1$
		IProcessItemService itemService= (IProcessItemService) fTeamRepository.getClientLibrary(IProcessItemService.class);
		IClientProcess clientProcess= itemService.getClientProcess(processArea, new SubProgressMonitor(monitor, 500));
		return clientProcess.getRoles(processArea, new SubProgressMonitor(monitor, 500));
	}
	
	public IIteration[] getCurrentIterations(IDevelopmentLine devLine, IProgressMonitor monitor) throws TeamRepositoryException {
		IProcessItemService itemService= (IProcessItemService) fTeamRepository.getClientLibrary(IProcessItemService.class);
		return itemService.getCurrentIterations(devLine, monitor);
	}

	/**
	 * Reports use the JVM's default locale.
	 */
	public Locale getLocale() {
		return Locale.getDefault();
	}
	
	/*
	 * @see ProjectAreaRuntimeReportExporter.IProjectAreaSetupExportContext#getRemoteServerTitle(com.ibm.team.process.internal.common.ProcessProviderCacheItem, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public String getRemoteServerTitle(ProcessProviderCacheItem processProvider, IProgressMonitor monitor) throws TeamRepositoryException {
		// The title is looked up by the provider's URL through the internal client service.
		IProcessInternalClientService clientService= (IProcessInternalClientService) fTeamRepository.getClientLibrary(IProcessInternalClientService.class);
		return clientService.getTitleForRemoteSever(processProvider.getProcessProviderUrl(), monitor);
	}
}
