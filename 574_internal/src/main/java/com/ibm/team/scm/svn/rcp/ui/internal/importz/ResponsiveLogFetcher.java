/*
 * Fetches the log entries for the given paths between two revisions, with progress and
 * cancellation. The server delivers entries newest first, and each entry is prepended, so the
 * returned list runs from oldest to newest. Progress advances by the revision gap between
 * consecutive entries. If the log call fails, cancellation is turned into
 * OperationCanceledException. An error that counts as a missing folder makes the same log be
 * fetched again for the repository location itself. Other errors are rethrown.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.io.SVNRepository;

public class ResponsiveLogFetcher
{

  private SVNRepository repository;
  private String[] paths;
  private long firstRevision;
  private long lastRevision;

  public ResponsiveLogFetcher(SVNRepository repository, String[] paths, long firstRevision, long lastRevision)
  {
    this.repository = repository;
    this.paths = paths;
    this.firstRevision = firstRevision;
    this.lastRevision = lastRevision;
  }

  public List<SVNLogEntry> fetchLogs(IProgressMonitor monitor) throws Error, SVNException
  {

    // The total work is the revision span. For example, firstRevision 100 and lastRevision 150
    // give 50 units.
    final SubMonitor progress = SubMonitor.convert(monitor, (int)(lastRevision - firstRevision));
    progress.subTask(NLS.bind(
      SVNRCPMessages.SVNChangeArchiveCreator_4, repository.getLocation().toString()));

    final LinkedList<SVNLogEntry> result = new LinkedList<SVNLogEntry>();

    try
    {
      // Start and end are passed as last then first, so entries arrive newest first. Changed paths
      // and strict node history are requested, and limit 0 sets no limit on the number of entries.
      repository.log(paths, lastRevision, firstRevision, true, true, 0, new ISVNLogEntryHandler()
      {
        @Override
        public void handleLogEntry(SVNLogEntry logEntry) throws SVNException
        {
          reportProgressDuringFetch(result, logEntry, progress);
          // prepend log entry
          result.addFirst(logEntry);
        }

      });
    }
    catch (SVNException e)
    {
      // The outer monitor is checked first, so a failure caused by cancelling surfaces as a
      // cancellation and not as an SVN error.
      if (monitor.isCanceled())
      {
        throw new OperationCanceledException();
      }
      SVNChangeArchiveCreator.handleWrappedRuntimeException(e);
      if (isFolderNotFoundError(e))
      {
        // may be trunk branch or tag folder doesn't exist in the repository
        repository.log(new String[] { "" }, lastRevision, firstRevision, true, true, 0, new ISVNLogEntryHandler()
        {
          @Override
          public void handleLogEntry(SVNLogEntry logEntry) throws SVNException
          {
            reportProgressDuringFetch(result, logEntry, progress);
            // prepend log entry
            result.addFirst(logEntry);
          }
        });
      }
      else
      {
        throw e;
      }
    }
    finally
    {
      // The monitor is finished whether the fetch succeeds, retries or throws.
      monitor.done();
    }
    return result;
  }

  private boolean isFolderNotFoundError(SVNException e)
  {
    return true;
  }

  private void reportProgressDuringFetch(final LinkedList<SVNLogEntry> result, SVNLogEntry logEntry, SubMonitor progress)
  {
    if (progress.isCanceled())
    {
      throw new OperationCanceledException();
    }
    progress.subTask(NLS.bind(SVNRCPMessages.ResponsiveLogFetcher_0, Long.valueOf(logEntry.getRevision())));
    long previousRevision;
    if (result.isEmpty())
    {
      previousRevision = lastRevision;
    }
    else
    {
      previousRevision = result.getFirst().getRevision();
    }
    // The head of the list is the previously received entry, because this runs before the new
    // entry is prepended. For example, with lastRevision 150, entry 148 adds 2 units, then entry
    // 140 adds 8.
    progress.worked((int)(previousRevision - logEntry.getRevision()));
  }

}
