package com.ibm.team.scm.svn.rcp.ui.internal.workitems;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.svn.common.SVNWorkItemExtractor;
import com.ibm.team.scm.svn.common.SvnBugtraqProperties;
import com.ibm.team.scm.svn.common.SvnLogEntry;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Adapts objects for SVN work items.  This class may be sub-classed to support different kinds of objects that support
 * work items such as SVN log entries or annotation (blame) objects.
 *
 */
public abstract class SVNWorkItemAdapter {

    public SVNWorkItemAdapter() {
	super();
    }

    /**
     * Returns null for objects that cannot be adapted; the methods below treat null as "no log
     * entry".
     */
    public abstract SvnLogEntry asLogEntry(Object object);

    /**
     * Returns null when there is no log entry or the entry's URI is malformed. The syntax error is
     * logged, not thrown.
     */
    public final IURIReference getSelectedRevisionReference(Object object) {
	SvnLogEntry logEntry = asLogEntry(object);
	if (logEntry != null) {
	    try {
		return logEntry.asUriReference();
	    } catch (URISyntaxException e) {
		logException(e);
	    }
	}
	return null;
    }

    public final String getRepositoryUrl(Object object) {
	SvnLogEntry logEntry = asLogEntry(object);
	if (logEntry != null) {
	    return logEntry.getRepositoryUrl();
	}
	return null;
    }

    /**
     * Get a team repository capable of resolving work items based on the source of the object.
     */
    public final ITeamRepository getTeamRepository(Object object) throws TeamRepositoryException {
	// Returns null unless the log entry has bugtraq properties with a non-empty URL.
	SvnLogEntry log = asLogEntry(object);
	SvnBugtraqProperties p = log.getBugtraqProperties();
	if (p != null) {
	    String url = p.getUrl();
	    if (url != null && url.length() > 0) {
		return getTeamRepository(url, p.getMessage(), log.getComment());
	    }
	}
	return null;
    }

    /**
     * Return a list of work items associated with the given object.  The object is adapted to the given
     * element if possible.  If an appropriate URL scheme is found and work items are resolvable using the
     * given team repository, a non-empty list will be returned.  Otherwise, an empty list is returned.
     *
     *
     * @param object the object to check
     * @param teamRepository the repository against whicn work items are resolved
     * @param extractor an extractor to use for extracting work item numbers from log messages
     * @return a list of work item handles that are considered as links to the original object
     *
     * @throws TeamRepositoryException if there is a problem finding/contacting the work item server
     */
    public final List<IWorkItemHandle> getWorkItems(Object object, ITeamRepository teamRepository, SVNWorkItemExtractor extractor, IProgressMonitor monitor) throws TeamRepositoryException {
	SvnLogEntry logEntry = asLogEntry(object);
	if (logEntry != null) {
	    SvnBugtraqProperties p = logEntry.getBugtraqProperties();
	    // With no bugtraq properties, or properties without a URL, defaults are built from the
	    // given team repository, using %BUGID% as the placeholder for the work item number.
	    if (p == null) {
		p = new SvnBugtraqProperties();
		p.setDefaultBugtraqProperties(getWorkItemUrl(teamRepository, "%BUGID%")); //$NON-NLS-1$
	    } else if (p.getUrl() == null)
		p.setDefaultBugtraqProperties(getWorkItemUrl(teamRepository, "%BUGID%")); //$NON-NLS-1$
	    return getWorkItems(p,logEntry, extractor, monitor);
	}
	return new ArrayList<IWorkItemHandle>();
    }

    private List<IWorkItemHandle> getWorkItems(SvnBugtraqProperties p, SvnLogEntry logEntry, SVNWorkItemExtractor extractor, IProgressMonitor monitor) throws TeamRepositoryException {
	String workItemUrlPattern = p.getUrl();
	// A missing or empty URL pattern yields an empty list without contacting any server.
	if (workItemUrlPattern == null || workItemUrlPattern.length() == 0)
	return new ArrayList<IWorkItemHandle>();
	return getWorkItems(extractor, workItemUrlPattern, p.getMessage(), logEntry.getComment(), monitor);
    }

    /**
     * Return the Bugtraq properties for the given project
     * @param p the project
     * @throws FileSystemException
     */
    public abstract SvnBugtraqProperties getBugTrackingProperties(IProject p) throws FileSystemException;

    /**
     * Set the Bugtraq properties for the given project
     * @param p the project
     * @param properties the properties to set
     * @throws FileSystemException
     */
    public abstract void setBugTrackingProperties(IProject p,SvnBugtraqProperties properties) throws FileSystemException;

    /**
     * Unset all the bugtraq properties related to work items
     * @param p the project
     * @throws FileSystemException
     */
    public abstract void removeBugTrackingProperties(IProject p) throws FileSystemException;

    /**
     * Return a team repository that can be used to resolve the work item numbers in the
     * pattern.
     * @param workItemUrlPattern the pattern
     * @param workItemPattern the work item pattern to use (if <code>null</code> if will be extracted from the workItemUrlPattern)
     * @param message the message to search for work item references
     * @throws TeamRepositoryException
     */
    protected ITeamRepository getTeamRepository(String workItemUrlPattern, String workItemPattern , String message) throws TeamRepositoryException {
	Set<Location> locations = SVNWorkItemExtractor.getInstance().getWorkItemLocations(workItemUrlPattern, workItemPattern , message, true);
	// If the message names no work item, the ID 1 is used only to build a location from the URL
	// pattern, so that its repository URI can be read.
	if (locations.isEmpty()) {
	    // Fall back on the bugid 1 which means we have to get the extractor to construct the pattern
	    List<Long> bugids = new ArrayList<Long>(1);
	    bugids.add(1L);
	    locations = SVNWorkItemExtractor.getInstance().getWorkItemLocations(workItemUrlPattern, bugids);
	}
	// Only the first location is used; with several locations, which one is picked depends on the
	// set's iteration order.
	Location location = locations.iterator().next();
	return getTeamRepository(location);
    }

    private ITeamRepository getTeamRepository(Location location) {
	String repoUri = location.getRepoUri();
	// A location without a repository URI gives null instead of a lookup.
	if (repoUri == null || repoUri.length() <= 0)
	    return null;

	return TeamPlatform.getTeamRepositoryService().getTeamRepository(repoUri);
    }

    /**
     * Return the list of work item handles from the work item extractor. by first extracting work item references from the URL patterns,
     * extacting the work items from the comment and then resolving the work items.
     * @param extractor the work item extractor
     * @param workItemUrlPattern the URL pattern
     * @param bugTraqMessage an augmented bugTraq pattern as specified in SVN (<link> instead of <url>) or <code>null</code>
     * @param comment the message to parse for resolving work item references.
     * @param monitor a progress monitor
     * @return the list of work item handles referenced in the work item extractor
     * @throws TeamRepositoryException
     */
    public List<IWorkItemHandle> getWorkItems(SVNWorkItemExtractor extractor, String workItemUrlPattern, String bugTraqMessage, String comment, IProgressMonitor monitor) throws TeamRepositoryException {
	// Numbers are extracted from the comment, mapped to locations through the URL pattern, and
	// then fetched from the server.
	List<Long> itemNumbers = extractor.extractWorkItemNumbers(bugTraqMessage, comment, true);
	Set<Location> itemLocations = extractor.getWorkItemLocations(workItemUrlPattern, itemNumbers);
	return resolveWorkItemLocations(itemLocations, monitor);
    }

    /**
     * Returns a list of work items whose ID's match one of the give ids.
     * @param workItemUrlPattern a team repository URL pattern for work item references
     * @param ids a list of numbers representing possible work item id's
     * @param monitor a progress monitor
     * @return the work items that match the given id's
     * @throws TeamRepositoryException
     */
    public List<IWorkItemHandle> getWorkItems(String workItemUrlPattern, List<Long> ids, IProgressMonitor monitor) throws TeamRepositoryException {
	Set<Location> itemLocations = SVNWorkItemExtractor.getInstance().getWorkItemLocations(workItemUrlPattern, ids);
	return resolveWorkItemLocations(itemLocations, monitor);
    }

    protected final List<IWorkItemHandle> resolveWorkItemLocations(Set<Location> itemLocations, IProgressMonitor monitor) throws TeamRepositoryException {
	List<IWorkItemHandle> result = new ArrayList<IWorkItemHandle>();
	if (itemLocations.size() > 0) {
	    // Each location gets 100 ticks; for example, 3 locations give 300 ticks in total.
	    SubMonitor monitor2 = SubMonitor.convert(monitor, itemLocations.size() * 100);
	    for (Location location : itemLocations) {
		try {
		    // A location whose item is not found is skipped. Any other TeamRepositoryException
		    // aborts the loop and discards the items resolved so far.
		    IWorkItemHandle item = resolveWorkItem((Location)location, monitor2.newChild(100));
		    if (item != null) {
			result.add(item);
		    }
		} catch (ItemNotFoundException e) {
		}
	    }
	}
	return result;
    }

    private IWorkItemHandle resolveWorkItem(Location location, IProgressMonitor monitor) throws TeamRepositoryException {
	ITeamRepository teamRepository = getTeamRepository(location);
	IItemManager manager = teamRepository.itemManager();
	// Only fetched items that are work item handles are returned; any other item gives null, and
	// the caller drops it.
	IItem item = manager.fetchCompleteItem(location, 0, monitor);
	if (item instanceof IWorkItemHandle) {
	    return (IWorkItemHandle) item;
	}
	return null;
    }

   public void logException(Throwable e) {
       StatusUtil.log(this, e);
    }

    public String getWorkItemUrl(ITeamRepository teamRepository, String pattern) {
	String uri = teamRepository.getRepositoryURI();
	return SVNWorkItemExtractor.getInstance().getWorkItemUrl(uri, pattern);
    }

    /**
     * Returns an empty list when either the URL pattern or the message pattern is unset, or when
     * reading the properties throws a FileSystemException. A TeamRepositoryException is logged and
     * also gives an empty list.
     */
    public List<URI> getWorkItemUris(IProject p, String comment) {
	try {
	    SvnBugtraqProperties properties = getBugTrackingProperties(p);
	    String pattern = properties.getUrl();
	    String pattern2 = properties.getMessage();
	    if (pattern == null || pattern2 == null) {
		return new ArrayList<URI>();
	    }
	    return getWorkItemUris(pattern,pattern2, comment);
	} catch (FileSystemException e) {
	    // Ignore
	} catch (TeamRepositoryException e) {
	    logException(e);
	}
	return new ArrayList<URI>();
    }

    /**
     * Return a list of the work items referenced in the comment which match the given pattern. The pattern is usually derived
     * from one of the link properties specified in bugtraq configuration. One or more work item references matching the link
     * pattern are found in the comment.
     * @param urlPattern the URL pattern which matches a repository that might contain the work item link
     * @param pattern2 the work item pattern
     * @param comment the comment that might contain work item references
     * @return the list of URIs representing the matching work item references
     * @throws TeamRepositoryException if an error occurs
     */
    private List<URI> getWorkItemUris(String urlPattern, String pattern2, String comment) throws TeamRepositoryException {
	Set<Location> locations = SVNWorkItemExtractor.getInstance().getWorkItemLocations(urlPattern, pattern2, comment, true);
	List<URI> result = new ArrayList<URI>();
	for (Location location2 : locations) {
	    result.add(location2.toAbsoluteUri());
	}
	return result;
    }

    /**
     * Replaces the project's bugtraq properties with defaults built from the given URL.
     */
    public void setDefaultBugtraqProperties(IProject p, String url) throws FileSystemException {
	SvnBugtraqProperties properties = new SvnBugtraqProperties();
	properties.setDefaultBugtraqProperties(url);
	setBugTrackingProperties(p, properties);
    }

    /**
     * Does nothing when the object does not lead to a project. The link URL uses %BUGID% as the
     * work item placeholder, the same as in getWorkItems.
     */
    public void linkProjectToRepository(Object object, ITeamRepository othertRepository) throws FileSystemException {
	IProject p = getProject(object);
	if (p == null)
	    return;
	String url = getWorkItemUrl(othertRepository, "%BUGID%"); //$NON-NLS-1$
	setDefaultBugtraqProperties(p, url);
    }

    protected IProject getProject(Object object) {
	SvnLogEntry logEntry = asLogEntry(object);
	if (logEntry != null) {
	    // The project is found through the log entry's IResource adapter; without one, the result
	    // is null.
	    IResource r = (IResource) logEntry.getAdapter(IResource.class);
	    if (r != null)
		return r.getProject();
	}
	return null;
    }
}
