/*
 * Builds a change-set archive from SVN history: the import data supplies the archive file,
 * repository, mapping, revision range and default user to an SVNChangeArchiveCreator. If the
 * repository rejects the login, a password dialog opens on the UI thread, and the import is
 * retried until it succeeds or the user cancels.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IImporter;
import com.ibm.team.scm.client.importz.internal.ISyncFileReader;
import com.ibm.team.scm.client.importz.internal.ISyncImportParticipant;
import com.ibm.team.scm.client.importz.spi.ImportData;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.tmatesoft.svn.core.SVNAuthenticationException;

public class SVNImporter implements IImporter
{

  public SVNImporter()
  {
    super();
  }

  public void createChangeSetArchive(final ISyncFileReader reader, final String archive, final IProgressMonitor monitor) throws CoreException, IOException
  {
  }

  public void createChangeSetArchive(final ISyncImportParticipant participant, final String archive, final IProgressMonitor monitor) throws CoreException, IOException
  {
  }

  public void createChangeSetArchive(final IImportData data, final IProgressMonitor monitor) throws TeamRepositoryException
  {
    // The data must be both an SVNImportData and an ImportData, or these casts throw
    // ClassCastException.
    SVNImportData svnImportData = (SVNImportData)data;
    File archiveFile = ((ImportData)data).getArchiveFile();
    
    final SVNRepositoryInfo repository = svnImportData.getRepository();
    
    // One-element arrays let the anonymous Runnable below write these flags, since captured locals
    // must be effectively final.
    final boolean[] tryAgain = { true };
    final boolean[] canceled = new boolean[1];
    while(tryAgain[0])
    {
      try
      {
        new SVNChangeArchiveCreator(archiveFile,
                                    repository,
                                    svnImportData.getMapping(),
                                    svnImportData.getEarliestRevision(),
                                    svnImportData.getLatestRevision(),
                                    svnImportData.getDefaultUser()).createChangeSetArchive(monitor);
        // The loop ends only here on success, or when an exception leaves the method.
        break;
      }
      catch (final SVNAuthenticationException e)
      {
        tryAgain[0] = false;
        
        // ask for new credentials and retry unless the user cancels
        Display.getDefault().syncExec(new Runnable() {
          public void run()
          {
            PasswordDialog dialog = new PasswordDialog(repository.getRepository().getLocation().toString(),
                repository.getCredentials(), e.getMessage());
            tryAgain[0] = dialog.open() == Window.OK;
            canceled[0] = !tryAgain[0];
          }
        });
        // If the user cancels, the import stops. If they press OK, the loop builds a new creator
        // and tries again, with no limit on attempts.
        if (canceled[0]) throw new OperationCanceledException();
        
        if (!tryAgain[0])
        {
          throw new TeamRepositoryException(e);
        }
      }
    }
  }
}
