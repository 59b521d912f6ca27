/*
 * Base for client-side configurations that ask the server for ancestor reports on a list of
 * versionable handles, sent in batches. Subclasses supply the WorkspaceManager, whose server
 * configuration service does the work, and the ServiceConfigurationProvider passed on every server
 * call. One progress monitor covers the whole query: monitorFor wraps it for each server call, and
 * it is closed when the query ends.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class ClientConfigurationProxy extends EventSource implements IConfiguration
{
	protected abstract WorkspaceManager workspaceManager();

	protected IRepositoryProgressMonitor monitorFor(IProgressMonitor monitor)
	{
		return IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor);
	}

	protected abstract ServiceConfigurationProvider getServiceConfigurationProvider();

	public List determineAncestorsInHistory(List versionableHandles,IProgressMonitor monitor) throws TeamRepositoryException
	{
		// Passes null as the synchronization info, so Connection.getSyncTimes decides which times
		// are sent.
		return determineAncestorsInHistory(versionableHandles, null, monitor);
	}

	public List determineAncestorsInHistory(List versionableHandles, ISynchronizationInfo sync, IProgressMonitor monitor) throws TeamRepositoryException
	{
		if (versionableHandles == null)
		{
			throw new IllegalArgumentException();
		}

		monitor = SCMClientUtil.getMonitor(monitor, versionableHandles.size());
		try
		{
			// argument checking
			for (Iterator i = versionableHandles.iterator(); i.hasNext();)
			{
				Object element = i.next();
				// The whole list is checked before any server call, so one bad element fails the
				// request with IllegalArgumentException before any batch is sent.
				if (element == null || !(element instanceof IVersionableHandle))
				{
					throw new IllegalArgumentException();
				}
			}

			List<IAncestorReport> result = new ArrayList<IAncestorReport>();
			int left = versionableHandles.size();

			ISynchronizationTimes[] synchronizationTimes = Connection.getSyncTimes(sync);

			IScmService service = workspaceManager().getServerConfigurationService();


			int i = 0;
			while (left > 0)
			{
				// Handles go to the server at most 2048 per call; for 5000 handles the batches
				// start at 0, 2048 and 4096 with sizes 2048, 2048 and 904, and left drops from
				// 5000 to 2952, then 904, then 0.
				int from = i * 2048;
				int size = Math.min(2048, left);

				IAncestorReport[] reports = service.configurationDetermineAncestorsInHistory(getServiceConfigurationProvider(), (IVersionableHandle[]) versionableHandles.subList(from, from + size).toArray(new IVersionableHandle[size]), synchronizationTimes, monitorFor(monitor));
				// Each batch's reports are appended after those of the previous batch.
				result.addAll(Arrays.asList(reports));
				left -= size;
				SCMClientUtil.checkMonitor(monitor);
				// Work is counted in handles, matching the total passed to getMonitor.
				monitor.worked(size);
				i++;
			}
			return result;
		}
			finally
			{
				// Runs on success and on any exception, so the monitor is finished either way.
				monitor.done();
			}
		}
	}
