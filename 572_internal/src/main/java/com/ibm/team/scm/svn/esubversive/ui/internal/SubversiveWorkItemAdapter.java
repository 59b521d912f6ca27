package com.ibm.team.scm.svn.esubversive.ui.internal;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.scm.svn.common.SvnBugtraqProperties;
import com.ibm.team.scm.svn.common.SvnLogEntry;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.team.svn.core.connector.SVNProperty;
import org.eclipse.team.svn.core.connector.SVNRevision;
import org.eclipse.team.svn.core.operation.local.property.RemovePropertiesOperation;
import org.eclipse.team.svn.core.operation.local.property.SetPropertiesOperation;
import org.eclipse.team.svn.core.resource.IRepositoryFolder;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;
import org.eclipse.team.svn.core.svnstorage.SVNRepositoryFolder;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Work item adapter backed by the Subversive SVN client.
 */
public class SubversiveWorkItemAdapter extends SVNWorkItemAdapter
{
  /**
   * Built with a null part, so asLogEntry on this shared instance always returns null.
   */
  private static SVNWorkItemAdapter instance = null;

  private final IWorkbenchPart part;

  public SubversiveWorkItemAdapter(IWorkbenchPart part)
  {
    this.part = part;
  }

  /**
   * Synchronized so concurrent first calls create only one instance.
   */
  public static synchronized SVNWorkItemAdapter getInstance()
  {
    if (instance == null)
    {
      instance = new SubversiveWorkItemAdapter(null);
    }

    return instance;
  }

  /**
   * Answers an SvnLogEntry for a given revision object
   * @param revision The given revision object
   * @return an SvnLogEntry for a given revision object
   */
  public SvnLogEntry asLogEntry(Object revision)
  {
    // Without a part there is no history view to resolve the entry from.
    if (part != null)
    {
      return SubversiveLogEntry.create(part, revision);
    }
    return null;
  }

  /**
   * Answer a map of bugtraq properties for a given project.
   * @param project the given project
   * @return a map of bugtraq properties for a given project.
   * @throws FileSystemException
   */
  public SvnBugtraqProperties getBugTrackingProperties(IProject project) throws FileSystemException
  {
    return SubversiveLogEntry.getBugtraqProperties(project);
  }

  /**
   * Sets bug tracking properties on a given project.
   * @param project The given project
   * @param properties The bug tracking properties to be set
   * @throws FileSystemException
   */
  public void setBugTrackingProperties(IProject project, SvnBugtraqProperties properties) throws FileSystemException
  {
    // Each map entry becomes one SVN property on the project, keyed and valued as given.
    List<SVNProperty> result = new ArrayList<SVNProperty>(properties.entrySet().size());
    for (Iterator iter = properties.entrySet().iterator(); iter.hasNext();)
    {
      Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
      result.add(new SVNProperty(entry.getKey(), entry.getValue()));
    }

    SetPropertiesOperation op = new SetPropertiesOperation(
      new IResource[] { project }, result.toArray(new SVNProperty[result.size()]), false);
    op.run(new NullProgressMonitor());
  }

  /**
   * Removes the standard bug tracking properties on a given project.
   * @param project The given project
   * @throws FileSystemException
   */
  public void removeBugTrackingProperties(IProject project) throws FileSystemException
  {
    // Removes a fixed list, including logregex, which getBugTrackingProperties never returns.
    List<SVNProperty> result = new ArrayList<SVNProperty>();
    result.add(new SVNProperty("bugtraq:url", null));
    result.add(new SVNProperty("bugtraq:message", null));
    result.add(new SVNProperty("bugtraq:label", null));
    result.add(new SVNProperty("bugtraq:append", null));
    result.add(new SVNProperty("bugtraq:number", null));
    result.add(new SVNProperty("bugtraq:warnifnoissue", null));
    result.add(new SVNProperty("bugtraq:logregex", null));

    RemovePropertiesOperation op = new RemovePropertiesOperation(
      new IResource[] { project }, result.toArray(new SVNProperty[result.size()]), false);
    op.run(new NullProgressMonitor());
  }

  public IRepositoryFolder getRemoteFolder(String repoUrl, String revision)
  {
    // Matched by exact string equality; the first match wins.
    IRepositoryLocation[] locations = SVNRemoteStorage.instance().getRepositoryLocations();
    IRepositoryLocation location = null;
    for (int i = 0; i < locations.length; i++)
    {
      IRepositoryLocation l = locations[i];
      if (l.getUrl().equals(repoUrl))
      {
        location = l;
        break;
      }
    }
    if (location == null)
    {
      // We have to create a new location
      location = SVNRemoteStorage.instance().newRepositoryLocation();
      location.setUrl(repoUrl);
    }
    SVNRepositoryFolder folder = new SVNRepositoryFolder(location, repoUrl, SVNRevision.HEAD);
    // The revision must be a decimal number or parseLong throws; setting both revision and peg
    // pins the folder to it, while null keeps HEAD.
    if (revision != null)
    {
      folder.setRevision(Long.parseLong(revision));
      folder.setPegRevision(SVNRevision.fromNumber(Long.parseLong(revision)));

    }
    return folder;
  }

}
