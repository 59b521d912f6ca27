/*
 * Client-side entry point that turns report, query, folder and snapshot operations into calls on
 * remote report, data-warehouse and image services obtained from the client library context. Every
 * remote call runs inside context.callCancelableService so the caller's progress monitor can
 * cancel it. Deletes and saves are also wrapped in a process-client execution, and only after the
 * server call returns is the local item manager updated, by applying deletes or re-fetching saved
 * items. Fetch methods split their monitor between the service call and a pass through the item
 * manager, and return lists built from the service arrays. The single context field holds all
 * shared state.
 */
package com.ibm.team.reports.client.internal;

import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.common.service.IDataWarehouseService;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.client.internal.nls.Messages;
import com.ibm.team.reports.common.ICoreDescriptorHandle;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IFolderDescriptorHandle;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.service.IReportImageService;
import com.ibm.team.reports.common.service.IReportService;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient.IRestClientConnection;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * A client-side report manager that implements the operations of {@link IReportManager}.
 */
public class ReportManager implements IReportManager
{

	/*
	 * The context provides access to the repository and connection-specific resources. 
	 */
	private final IClientLibraryContext context;

	/**
	 * Constructs a client for a connection.
	 * 
	 * @param context
	 *            the client library context through which the client can acquire resources
	 */
	public ReportManager(IClientLibraryContext context)
	{
		/* Verify input arguments */
		if (context == null) throw new IllegalArgumentException();

		/* Ensure that the model packages are initialized */
		if (ReportsPackage.eINSTANCE == null || DatawarehousePackage.eINSTANCE == null)
		{
			// Reading each eINSTANCE field makes sure these EMF model packages are loaded before
			// this manager exchanges descriptors with the services; a null instance makes
			// construction fail instead of failing on a later call.
			throw new IllegalStateException();
		}
		if (DtoPackage.eINSTANCE == null)
		{
			throw new IllegalStateException();
		}

		/* Store component initialization data */
		this.context = context;
	}

	/**
	 * {@inheritDoc}
	 */
	public ITeamRepository teamRepository()
	{
		// Every method below reaches the item manager and logged-in contributor through this
		// accessor, so they all use the repository bound to the context passed to the constructor.
		return context.teamRepository();
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteFolderDescriptor(final IFolderDescriptorHandle descriptor, IProgressMonitor monitor) throws TeamRepositoryException
	{
		// Argument checks run before the monitor is touched, so a bad call fails without starting
		// any progress task.
		if (descriptor == null) throw new IllegalArgumentException();
		// A null monitor is swapped for a no-op one so the rest of the method can call beginTask,
		// worked and done without null checks.
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			// The 100 units are split so the process execution gets 90 through a
			// SubProgressMonitor; the remaining 10 are finished by monitor.done() in the finally
			// block.
			monitor.beginTask("", 100); //$NON-NLS-1$

			IProcessClientService processClient = (IProcessClientService) context.teamRepository().getClientLibrary(IProcessClientService.class);
			// Declared final so the anonymous runnables can capture it; the inner service call
			// fills it and the outer method reads it after execute returns.
			final List<ICoreDescriptorHandle> deleted = new ArrayList<ICoreDescriptorHandle>();
			// The service call is nested two levels deep: the process client runs the
			// ProcessRunnable under the localized operation name, and inside it
			// callCancelableService performs the actual request so a cancel on the monitor can
			// stop it.
			processClient.execute(new ProcessRunnable()
			{
				public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					context.callCancelableService(new IServiceRunnable<Object>()
					{
						public Object run(IProgressMonitor monitor) throws TeamRepositoryException
						{
							// The service returns an array of handles; all of them are collected,
							// not just the folder passed in, so the local delete step below covers
							// whatever the server reports as removed.
							deleted.addAll(Arrays.asList(getReportService().deleteFolderDescriptor(descriptor)));
							return null;
						}
					}, monitor);
					// No operation report is produced; returning null leaves the process client
					// without extra report data.
					return null;
				}
			}, Messages.getString("ReportManager.1"), new SubProgressMonitor(monitor, 90)); //$NON-NLS-1$  

			// Local deletes are applied only after execute returns normally, so if the server call
			// throws, the item manager is left unchanged.
			teamRepository().itemManager().applyItemDeletes(deleted);
		}
		catch (TeamOperationCanceledException e)
		{
			// The process layer's cancel exception is rethrown as the Eclipse
			// OperationCanceledException that monitor-driven callers expect.
			throw new OperationCanceledException();
		}
		finally
		{
			// Runs on success, failure and cancel, closing the task begun above.
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteQueryDescriptor(final IReportQueryDescriptorHandle descriptor, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (descriptor == null) throw new IllegalArgumentException();
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			IProcessClientService processClient = (IProcessClientService) context.teamRepository().getClientLibrary(IProcessClientService.class);
			processClient.execute(new ProcessRunnable()
			{
				public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					context.callCancelableService(new IServiceRunnable<Object>()
					{
						public Object run(IProgressMonitor monitor) throws TeamRepositoryException
						{
							// The return value of the service call is ignored here, unlike the
							// folder and report deletes.
							getReportService().deleteQueryDescriptor(descriptor);
							return null;
						}
					}, monitor);
					return null;
				}
			}, Messages.getString("ReportManager.3"), new SubProgressMonitor(monitor, 90)); //$NON-NLS-1$  

			// Only the one handle the caller passed is removed from the item manager, since no
			// list of deleted items is gathered for queries.
			teamRepository().itemManager().applyItemDeletes(Collections.<ICoreDescriptorHandle> singletonList(descriptor));
		}
		catch (TeamOperationCanceledException e)
		{
			throw new OperationCanceledException();
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteReportDescriptor(final IReportDescriptorHandle descriptor, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (descriptor == null) throw new IllegalArgumentException();
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			IProcessClientService processClient = (IProcessClientService) context.teamRepository().getClientLibrary(IProcessClientService.class);
			final List<ICoreDescriptorHandle> deleted = new ArrayList<ICoreDescriptorHandle>();
			processClient.execute(new ProcessRunnable()
			{
				public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					context.callCancelableService(new IServiceRunnable<Object>()
					{
						public Object run(IProgressMonitor monitor) throws TeamRepositoryException
						{
							// As with folders, each handle returned by the service is collected
							// for the local delete step.
							deleted.addAll(Arrays.asList(getReportService().deleteReportDescriptor(descriptor)));
							return null;
						}
					}, monitor);
					return null;
				}
			}, Messages.getString("ReportManager.5"), new SubProgressMonitor(monitor, 90)); //$NON-NLS-1$  

			// The collected handles are applied as deletes after the process execution completes.
			teamRepository().itemManager().applyItemDeletes(deleted);
		}
		catch (TeamOperationCanceledException e)
		{
			throw new OperationCanceledException();
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean doesReportDescriptorExist(final IProjectAreaHandle projectArea, final String reportId, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (projectArea == null) throw new IllegalArgumentException();
		if (reportId == null) throw new IllegalArgumentException();
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$
			// The service's Boolean result is returned directly through callCancelableService,
			// with no item-manager step.
			return context.callCancelableService(new IServiceRunnable<Boolean>()
			{
				public Boolean run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					return getReportService().doesReportDescriptorExist(projectArea, reportId);
				}
			}, monitor);
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<String> fetchAllSnapshotNames(IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			return context.callCancelableService(new IServiceRunnable<List<String>>()
			{
				public List<String> run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					String[] snapshotNames = getDataWarehouseService().fetchAllSnapshotNames();
					// Arrays.asList gives a fixed-size list backed by the service array, so
					// callers cannot add or remove names.
					return Arrays.asList(snapshotNames);
				}
			}, monitor);
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * Fetches folder descriptors matching the given filters and passes them through the item
	 * manager before returning them; the filter arguments are not checked here and go to the
	 * service as given.
	 */
	public List<IFolderDescriptor> fetchFolderDescriptors(final IContributorHandle owner, final IProjectAreaHandle projectArea, final List<IProcessAreaHandle> processAreas, final IFolderDescriptorHandle parent, final int flags, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			// 200 units: 100 are marked done right after the service call returns and the other
			// 100 go to the item-manager pass through a SubProgressMonitor.
			monitor.beginTask("", 200); //$NON-NLS-1$
	
			final IFolderDescriptor[] descriptors = context.callCancelableService(new IServiceRunnable<IFolderDescriptor[]>()
			{
				public IFolderDescriptor[] run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					// A null list of process areas stays null for the service; otherwise it is
					// copied into an array of the same size.
					return getReportService().fetchFolderDescriptors(owner, projectArea, processAreas == null ? null : processAreas.toArray(new IProcessAreaHandle[processAreas.size()]), parent, flags);
				}
			}, monitor);
			monitor.worked(100);
			// The list returned is the one the item manager gives back for the fetched
			// descriptors, not the raw service array.
			return teamRepository().itemManager().applyItemUpdatesOrRefresh(Arrays.asList(descriptors), new SubProgressMonitor(monitor, 100));
		}
		finally
		{
			monitor.done();
		}
	}

	public List<IReportQueryDescriptor> fetchQueryDescriptors(final IContributorHandle owner, final IProjectAreaHandle projectArea, final List<IProcessAreaHandle> processAreas, final IReportDescriptorHandle report, final IFolderDescriptorHandle folder, final int flags, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			monitor.beginTask("", 200); //$NON-NLS-1$
	
			final IReportQueryDescriptor[] descriptors = context.callCancelableService(new IServiceRunnable<IReportQueryDescriptor[]>()
			{
				public IReportQueryDescriptor[] run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					// The caller's flags are combined with 0x10 by bitwise OR, so that bit is set
					// on every request whatever the caller passed; for example flags 0x01 reach
					// the service as 0x11.
					return getReportService().fetchQueryDescriptors(owner, projectArea, processAreas == null ? null : processAreas.toArray(new IProcessAreaHandle[processAreas.size()]), report, folder, flags | 0x10);
				}
			}, monitor);
			monitor.worked(100);
			return teamRepository().itemManager().applyItemUpdatesOrRefresh(Arrays.asList(descriptors), new SubProgressMonitor(monitor, 100));
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public IReportDescriptor fetchReportDescriptor(final String projectAreaId, final String reportId, IProgressMonitor monitor) throws TeamRepositoryException
	{
		// Only reportId is checked; projectAreaId is passed to the service as given.
		if (reportId == null) throw new IllegalArgumentException(Messages.getString("ReportManager.10")); //$NON-NLS-1$
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			monitor.beginTask("", 200); //$NON-NLS-1$

			final IReportDescriptor descriptor = context.callCancelableService(new IServiceRunnable<IReportDescriptor>()
			{
				public IReportDescriptor run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					return getReportService().fetchReportDescriptor(projectAreaId, reportId);
				}
			}, monitor);
			monitor.worked(100);
			// The single descriptor is wrapped in a one-element list for the item manager, and the
			// first element of the result is cast back to IReportDescriptor.
			return (IReportDescriptor) teamRepository().itemManager().applyItemUpdatesOrRefresh(Collections.<IItemHandle> singletonList(descriptor), new SubProgressMonitor(
					monitor, 100)).get(0);
		}
		finally
		{
			monitor.done();
		}
	}

	public List<IReportDescriptor> fetchReportDescriptors(final IContributorHandle owner, final IProjectAreaHandle projectArea, final List<IProcessAreaHandle> processAreas, final List<String> parameters, final int flags, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			monitor.beginTask("", 200); //$NON-NLS-1$
			
			final IReportDescriptor[] descriptors = context.callCancelableService(new IServiceRunnable<IReportDescriptor[]>() {
				public IReportDescriptor[] run(IProgressMonitor monitor) throws TeamRepositoryException {
					// Both lists are converted to arrays, or stay null when null; the fourth
					// service argument is passed as null.
					return getReportService().fetchReportDescriptors(owner, projectArea, 
							processAreas == null ? null : processAreas.toArray(new IProcessAreaHandle[processAreas.size()]), 
							null, 
							parameters == null ? null : parameters.toArray(new String[parameters.size()]), 
							flags);
				}
			}, monitor); 
			monitor.worked(100);
			return teamRepository().itemManager().applyItemUpdatesOrRefresh(Arrays.asList(descriptors), new SubProgressMonitor(monitor, 100));
		}
		finally
		{
			monitor.done();
		}
	}

	public List<IReportDescriptor> fetchMissingSharedReportDescriptors(final IProcessAreaHandle processArea, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (processArea == null) throw new IllegalArgumentException();
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			monitor.beginTask("", 200); //$NON-NLS-1$

			final IReportDescriptor[] descriptors = context.callCancelableService(new IServiceRunnable<IReportDescriptor[]>()
			{
				public IReportDescriptor[] run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					return getReportService().fetchMissingSharedReportDescriptors(processArea);
				}
			}, monitor);
			monitor.worked(100);
			// Unlike the other fetch methods, the service array is not passed through the item
			// manager, so the list holds exactly what the service returned; the second 100 units
			// are finished by done().
			return Arrays.asList(descriptors);
		}
		finally
		{
			monitor.done();
		}
	}

	public List<IFolderDescriptor> fetchRootFolderDescriptors(final IContributorHandle owner, final IProjectAreaHandle projectArea, final List<IProcessAreaHandle> processAreas, final int flags, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			monitor.beginTask("", 200); //$NON-NLS-1$
	
			final IFolderDescriptor[] descriptors = context.callCancelableService(new IServiceRunnable<IFolderDescriptor[]>()
			{
				public IFolderDescriptor[] run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					// Same filter conversion as fetchFolderDescriptors, but without a parent
					// folder.
					return getReportService().fetchRootFolderDescriptors(owner, projectArea, processAreas == null ? null : processAreas.toArray(new IProcessAreaHandle[processAreas.size()]), flags);
				}
			}, monitor);
			monitor.worked(100);
			return teamRepository().itemManager().applyItemUpdatesOrRefresh(Arrays.asList(descriptors), new SubProgressMonitor(monitor, 100));
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ISnapshotDescriptor fetchSnapshotDescriptorByName(final String snapshotName, IProgressMonitor monitor) throws TeamRepositoryException
	{
		// Both null and empty names are rejected before any service call is made.
		if (snapshotName == null || snapshotName.length() == 0) throw new IllegalArgumentException();
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			ISnapshotDescriptor desc = context.callCancelableService(new IServiceRunnable<ISnapshotDescriptor>()
			{
				public ISnapshotDescriptor run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					return getDataWarehouseService().fetchSnapshotDescriptorByName(snapshotName);
				}
			}, monitor);

			// A missing snapshot is turned into ItemNotFoundException, with the localized message
			// and the requested name joined by a space, so this method never returns null.
			if (desc == null)
			{
				throw new ItemNotFoundException(Messages.getString("ReportManager.15") + " " + snapshotName); //$NON-NLS-1$
			}
			return desc;
		}
		finally
		{
			monitor.done();
		}
	}


	public IReportQueryDescriptorHandle getDefaultQueryDescriptor(final IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (projectArea == null) throw new IllegalArgumentException();
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			return context.callCancelableService(new IServiceRunnable<IReportQueryDescriptorHandle>()
			{
				public IReportQueryDescriptorHandle run(IProgressMonitor monitor) throws TeamRepositoryException 
				{ 
					// The logged-in contributor is looked up inside the runnable and sent with the
					// project area, so the default returned is the one for the current user.
					return getReportService().getDefaultQueryDescriptor(teamRepository().loggedInContributor(), projectArea); 
				}
			}, monitor);
		}
		finally
		{
			monitor.done();
		}
	}

	public IReportDescriptorHandle getDefaultReportDescriptor(final IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (projectArea == null) throw new IllegalArgumentException();
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			return context.callCancelableService(new IServiceRunnable<IReportDescriptorHandle>() {
				public IReportDescriptorHandle run(IProgressMonitor monitor) throws TeamRepositoryException {
					// Only the project area identifies the default report; no contributor is sent.
					return getReportService().getDefaultReportDescriptor(projectArea);
				}
			}, monitor);
		}
		finally
		{
			monitor.done();
		}
	}

	public IProcessAreaHandle getDefaultProcessArea(final IProjectAreaHandle projectArea, final IContributorHandle contributor, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (projectArea == null) throw new IllegalArgumentException();
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			return context.callCancelableService(new IServiceRunnable<IProcessAreaHandle>() {
				public IProcessAreaHandle run(IProgressMonitor monitor) throws TeamRepositoryException {
					// The contributor is not checked here and goes to the service as given.
					return getReportService().getDefaultProcessArea(projectArea, contributor);
				}
			}, monitor);
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void saveFolderDescriptor(final IFolderDescriptor descriptor, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (descriptor == null) throw new IllegalArgumentException();
		// Only working copies are accepted; any other descriptor is rejected with a localized
		// message before progress starts.
		if (!descriptor.isWorkingCopy()) throw new IllegalArgumentException(Messages.getString("ReportManager.18")); //$NON-NLS-1$
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			// 50 units go to the process execution and 50 to re-fetching the changed items.
			monitor.beginTask("", 100); //$NON-NLS-1$

			IProcessClientService processClient = (IProcessClientService) context.teamRepository().getClientLibrary(IProcessClientService.class);
			final List<ICoreDescriptorHandle> modified = new ArrayList<ICoreDescriptorHandle>();
			processClient.execute(new ProcessRunnable()
			{
				public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					context.callCancelableService(new IServiceRunnable<Object>()
					{
						public Object run(IProgressMonitor monitor) throws TeamRepositoryException
						{
							// The service returns the handles it changed, which are collected for
							// the refresh step below.
							modified.addAll(Arrays.asList(getReportService().saveFolderDescriptor(descriptor)));
							return null;
						}
					}, monitor);
					return null;
				}
			}, Messages.getString("ReportManager.20"), new SubProgressMonitor(monitor, 50)); //$NON-NLS-1$  

			// Every handle the service reported is fetched again through the item manager, passing
			// flag value 1, after the save has completed.
			teamRepository().itemManager().fetchCompleteItems(modified, 1, new SubProgressMonitor(monitor, 50));
		}
		catch (TeamOperationCanceledException e)
		{
			throw new OperationCanceledException();
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void saveQueryDescriptor(final IReportQueryDescriptor descriptor, final boolean sharedIfNullFolder, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (descriptor == null) throw new IllegalArgumentException();
		if (!descriptor.isWorkingCopy()) throw new IllegalArgumentException(Messages.getString("ReportManager.21")); //$NON-NLS-1$
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			IProcessClientService processClient = (IProcessClientService) context.teamRepository().getClientLibrary(IProcessClientService.class);
			// A one-element array lets the anonymous runnable hand back the folder handle returned
			// by the service, since captured locals must be final.
			final IFolderDescriptorHandle[] folder = new IFolderDescriptorHandle[1];
			processClient.execute(new ProcessRunnable()
			{
				public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					context.callCancelableService(new IServiceRunnable<Object>()
					{
						public Object run(IProgressMonitor monitor) throws TeamRepositoryException
						{
							// The sharedIfNullFolder flag is forwarded unchanged; the service may
							// return a folder handle or null.
							folder[0] = getReportService().saveQueryDescriptor(descriptor, sharedIfNullFolder);
							return null;
						}
					}, monitor);
					return null;
				}
			}, Messages.getString("ReportManager.23"), new SubProgressMonitor(monitor, 50)); //$NON-NLS-1$ 

			// The saved descriptor is always refreshed; the folder is added only when the service
			// returned one, giving one or two items (for example [descriptor] or [descriptor,
			// folder]).
			List<IItemHandle> itemsToRefresh = new ArrayList<IItemHandle>(2);
			itemsToRefresh.add(descriptor);
			if (folder[0] != null) 
				itemsToRefresh.add(folder[0]);
			
			// Refresh happens after execute returns, so items are re-fetched only if the save did
			// not throw.
			teamRepository().itemManager().fetchCompleteItems(itemsToRefresh, 1, new SubProgressMonitor(monitor, 50));
		}
		catch (TeamOperationCanceledException e)
		{
			throw new OperationCanceledException();
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void saveReportDescriptor(final IReportDescriptor descriptor, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (descriptor == null) throw new IllegalArgumentException();
		if (!descriptor.isWorkingCopy()) throw new IllegalArgumentException(Messages.getString("ReportManager.24")); //$NON-NLS-1$
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			IProcessClientService processClient = (IProcessClientService) context.teamRepository().getClientLibrary(IProcessClientService.class);
			processClient.execute(new ProcessRunnable()
			{
				public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					context.callCancelableService(new IServiceRunnable<Object>()
					{
						public Object run(IProgressMonitor monitor) throws TeamRepositoryException
						{
							// The service result is not used; the descriptor passed in is the item
							// refreshed afterwards.
							getReportService().saveReportDescriptor(descriptor);
							return null;
						}
					}, monitor);
					return null;
				}
			}, Messages.getString("ReportManager.26"), new SubProgressMonitor(monitor, 50)); //$NON-NLS-1$  

			// Re-fetches the saved descriptor with flag value 1 using the second 50 units of
			// progress.
			teamRepository().itemManager().fetchCompleteItem(descriptor, 1, new SubProgressMonitor(monitor, 50));
		}
		catch (TeamOperationCanceledException e)
		{
			throw new OperationCanceledException();
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void resetReportDescriptor(final IReportDescriptor descriptor, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (descriptor == null) throw new IllegalArgumentException();
		if (!descriptor.isWorkingCopy()) throw new IllegalArgumentException(Messages.getString("ReportManager.24")); //$NON-NLS-1$
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			IProcessClientService processClient = (IProcessClientService) context.teamRepository().getClientLibrary(IProcessClientService.class);
			processClient.execute(new ProcessRunnable()
			{
				public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					context.callCancelableService(new IServiceRunnable<Object>()
					{
						public Object run(IProgressMonitor monitor) throws TeamRepositoryException
						{
							// Same flow as saveReportDescriptor, but the service's reset operation
							// is called; the descriptor is re-fetched afterwards.
							getReportService().resetReportDescriptor(descriptor);
							return null;
						}
					}, monitor);
					return null;
				}
			}, Messages.getString("ReportManager.26"), new SubProgressMonitor(monitor, 50)); //$NON-NLS-1$  

			teamRepository().itemManager().fetchCompleteItem(descriptor, 1, new SubProgressMonitor(monitor, 50));
		}
		catch (TeamOperationCanceledException e)
		{
			throw new OperationCanceledException();
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void clearReportQueryParameters(final IReportQueryDescriptor descriptor, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (descriptor == null) throw new IllegalArgumentException();
		if (!descriptor.isWorkingCopy()) throw new IllegalArgumentException(Messages.getString("ReportManager.21")); //$NON-NLS-1$
		if (monitor == null) monitor = new NullProgressMonitor();
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$
			
			IProcessClientService processClient = (IProcessClientService) context.teamRepository().getClientLibrary(IProcessClientService.class);
			final IFolderDescriptorHandle[] folder = new IFolderDescriptorHandle[1];
			processClient.execute(new ProcessRunnable()
			{
				public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					// The parameters of the working copy are cleared on the client inside the
					// process runnable, before the save request is sent, so the emptied list is
					// what the service receives.
					descriptor.getParameters().clear();
					context.callCancelableService(new IServiceRunnable<Object>()
					{
						public Object run(IProgressMonitor monitor) throws TeamRepositoryException
						{
							// Saved with sharedIfNullFolder set to false; any folder handle
							// returned is kept for the refresh below.
							folder[0] = getReportService().saveQueryDescriptor(descriptor, false);
							return null;
						}
					}, monitor);
					return null;
				}
			}, Messages.getString("ReportManager.23"), new SubProgressMonitor(monitor, 50)); //$NON-NLS-1$ 

			// As in saveQueryDescriptor, the refresh list holds the descriptor plus the returned
			// folder when it is not null.
			List<IItemHandle> itemsToRefresh = new ArrayList<IItemHandle>(2);
			itemsToRefresh.add(descriptor);
			if (folder[0] != null) 
				itemsToRefresh.add(folder[0]);
			
			teamRepository().itemManager().fetchCompleteItems(itemsToRefresh, 1, new SubProgressMonitor(monitor, 50));
		}
		catch (TeamOperationCanceledException e)
		{
			throw new OperationCanceledException();
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDefaultQueryDescriptor(final IReportQueryDescriptorHandle query, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (query == null) throw new IllegalArgumentException();
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			context.callCancelableService(new IServiceRunnable<Object>()
			{
				public Object run(IProgressMonitor monitor) throws TeamRepositoryException 
				{ 
					// Sets the per-user default: the logged-in contributor is read inside the
					// runnable and sent with the query handle.
					getReportService().setDefaultQueryDescriptor(teamRepository().loggedInContributor(), query);
					return null;
				}
			}, monitor);
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDefaultQueryDescriptor(final IProcessAreaHandle processArea, final IReportQueryDescriptorHandle query, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (processArea == null) throw new IllegalArgumentException();
		if (query == null) throw new IllegalArgumentException();
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			context.callCancelableService(new IServiceRunnable<Object>()
			{
				public Object run(IProgressMonitor monitor) throws TeamRepositoryException 
				{ 
					// This overload targets a process area and calls the team variant of the
					// service method instead of the per-user one.
					getReportService().setDefaultTeamQueryDescriptor(processArea, query);
					return null;
				}
			}, monitor);
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDefaultReportDescriptor(final IProjectAreaHandle projectArea, final IReportDescriptorHandle report, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (projectArea == null) throw new IllegalArgumentException();
		if (report == null) throw new IllegalArgumentException();
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			context.callCancelableService(new IServiceRunnable<Object>()
			{
				public Object run(IProgressMonitor monitor) throws TeamRepositoryException 
				{ 
					// Both the project area and the report are required; nothing is refreshed
					// locally after the call.
					getReportService().setDefaultReportDescriptor(projectArea, report);
					return null;
				}
			}, monitor);
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public IReportDescriptor getReportDescriptor(final String reportId, final IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (reportId == null) throw new IllegalArgumentException(Messages.getString("ReportManager.29")); //$NON-NLS-1$
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			final IReportDescriptor descriptor = context.callCancelableService(new IServiceRunnable<IReportDescriptor>()
			{
				public IReportDescriptor run(IProgressMonitor monitor) throws TeamRepositoryException
				{
					// The project area handle is turned into its UUID string so the same service
					// lookup as fetchReportDescriptor can be used; projectArea is not
					// null-checked.
					return getReportService().fetchReportDescriptor(projectArea.getItemId().getUuidValue(), reportId);
				}
			}, monitor);
			// The item-manager pass uses all 100 units through a SubProgressMonitor; the single
			// result is taken from index 0 and cast.
			return (IReportDescriptor) teamRepository().itemManager().applyItemUpdatesOrRefresh(Collections.<IItemHandle> singletonList(descriptor), new SubProgressMonitor(
					monitor, 100)).get(0);
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public TeamContent getReportImage(final IReportDescriptorHandle reportHandle, final String imageBookmark, Map<String, String> parameters, IProgressMonitor monitor) throws TeamRepositoryException
	{
		// verify the arguments
		if (reportHandle == null)
			throw new IllegalArgumentException();
		// A null bookmark is rejected, while null parameters are treated as an empty map below.
		if (imageBookmark == null) 
			throw new IllegalArgumentException();
		// Replacing null with an empty map lets the loop below run without a null check, adding no
		// extra pairs.
		if (parameters == null) 
			parameters = Collections.emptyMap();

		// Load the complete report descriptor
		IReportDescriptor report = (IReportDescriptor) teamRepository().itemManager().fetchCompleteItem(reportHandle, 0, monitor);
		
		// Construct the query arguments
		IProjectAreaHandle projectArea = report.getProjectArea();
		// The query always starts with the project area UUID, report UUID and bookmark, taken from
		// the fully fetched descriptor; for bookmark chart1 it ends with __imageBookmark=chart1.
		String query = "__projectAreaUUID=" + projectArea.getItemId().getUuidValue() + "&__reportUUID=" + report.getItemId().getUuidValue() + "&__imageBookmark=" + imageBookmark;
		for (Iterator<String> iter = parameters.keySet().iterator(); iter.hasNext();)
		{
			String parameterName = iter.next();
			String value = parameters.get(parameterName);
			// Each map entry is appended as &name=value in the map's iteration order, exactly as
			// given; for {width=400} the query gains &width=400.
			query += "&" + parameterName + "=" + value;
		}
		
		// Run the actual request
		final ITeamRestServiceClient restClient = (ITeamRestServiceClient) context.getServiceInterface(IReportImageService.class);
		// The absolute URI is built from the repository URI, the image service location and the
		// query string above, and a connection is opened on it before the request runs.
		final IRestClientConnection connection = restClient.getConnection(Location.serviceLocation(teamRepository().getRepositoryURI(), IReportImageService.class, null, query).toAbsoluteUri());
		IRestClientConnection.Response response = (IRestClientConnection.Response) context.callCancelableService(new IServiceRunnable<IRestClientConnection.Response>() {
			public IRestClientConnection.Response run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
				try
				{
					// The GET has no known size, so the inner monitor uses UNKNOWN work and is
					// closed in finally whether doGet returns or throws.
					progressMonitor.beginTask("", IProgressMonitor.UNKNOWN);
					return connection.doGet();
				}
				finally
				{
					progressMonitor.done();
				}
			}
		}, monitor);
        // The response body stream is returned unread inside the TeamContent, with its type taken
        // from the Content-Type header.
        InputStream stream = response.getResponseStream();
		TeamContent result = new TeamContent();
		result.setContentType(response.getResponseHeader("Content-Type"));
        result.setInputStream(stream);
        return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String[] resolveVariables(final IProjectAreaHandle projectArea, final int flags, final String[] values, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (projectArea == null) throw new IllegalArgumentException("project area must not be null");
		if (values == null) throw new IllegalArgumentException(Messages.getString("ReportManager.38")); //$NON-NLS-1$
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			return (String[]) context.callCancelableService(new IServiceRunnable<String[]>() {
				public String[] run(IProgressMonitor monitor) throws TeamRepositoryException {
					// The values array is forwarded unchanged together with the flags; the
					// resolved strings come back as the service returns them.
					return getReportService().resolveVariables(projectArea, flags, values);
				}
			}, monitor);
		}
		finally
		{
			monitor.done();
		}
	}

	public UUID[] getTeamAreaItemIds(final String[] projectAreaNames, final String[] teamAreaNames, IProgressMonitor monitor) throws TeamRepositoryException
	{
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			return (UUID[]) context.callCancelableService(new IServiceRunnable<UUID[]>() {
				public UUID[] run(IProgressMonitor monitor) throws TeamRepositoryException {
					// Both name arrays are passed to the service as given; neither is checked
					// here.
					return getReportService().getTeamAreaItemIds(projectAreaNames, teamAreaNames);
				}
			}, monitor);
		}
		finally
		{
			monitor.done();
		}
	}

	public List<String> fetchAllSupportedFileExtensions(IProgressMonitor monitor) throws TeamRepositoryException
	{
		try
		{
			monitor.beginTask("", 100); //$NON-NLS-1$

			// The extension array is wrapped with Arrays.asList, so the returned list is
			// fixed-size.
			return Arrays.asList((String[]) context.callCancelableService(new IServiceRunnable<String[]>() {
				public String[] run(IProgressMonitor monitor) throws TeamRepositoryException {
					return getReportService().fetchAllSupportedFileExtensions();
				}
			}, monitor));
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * Returns the query service proxy.
	 * 
	 * @return a query service proxy
	 * @throws TeamRepositoryException 
	 *           Thrown if there is an error accessing the query service interface.
	 */
	public IQueryService getQueryService() throws TeamRepositoryException
	{
		// Each call asks the context for the proxy again; no proxy is cached in this class.
		return (IQueryService) context.getServiceInterface(IQueryService.class);
	}

	/**
	 * Returns the data warehouse service proxy.
	 * 
	 * @return a data warehouse service proxy
	 */
	private IDataWarehouseService getDataWarehouseService()
	{
		// Used by the snapshot methods; fetched from the context on each call.
		return (IDataWarehouseService) context.getServiceInterface(IDataWarehouseService.class);
	}

	/**
	 * Returns the report service proxy.
	 * 
	 * @return a report service proxy
	 */
	private IReportService getReportService()
	{
		// Every report operation above calls this inside its runnable, so the proxy is obtained
		// fresh for each request.
		return (IReportService) context.getServiceInterface(IReportService.class);
	}

}
