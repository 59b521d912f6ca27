/*
 * Handles hyperlinks for process items: it recognizes URIs that name team areas, project areas or
 * process definitions, resolves them to repository items, opens editors for them and builds links
 * for process container handles. A URI is first parsed as a repository Location; if that fails,
 * the type and item id come from the "type" and "itemId" query parameters, and the repository URI
 * is built from scheme, authority and path. handles and resolves share the same item-type test.
 * open and resolve both find the repository, then an item handle, and then act on it.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessContainerHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ProcessHyperlinkHandler extends HyperlinkHandler {

	/**
	 * Platform default charset, used when URL-decoding item ids.
	 */
	private static final String DEFAULT_ENCODING = System.getProperty("file.encoding"); //$NON-NLS-1$

	public ProcessHyperlinkHandler() {
		super();
	}

	public boolean handles(URI uri) {
		Location location = createLocation(uri);
		IItemType itemType = findItemType(uri, location);
		
		// Item types are compared by identity; a null type from an unparsable URI fails the test
		// and returns false.
		if (ITeamArea.ITEM_TYPE != itemType &&
			IProjectArea.ITEM_TYPE != itemType && 
			IProcessDefinition.ITEM_TYPE != itemType) {
			return false;
		}
		
		return true;
	}

	/**
	 * The Location's type wins; otherwise the "type" query value is split at its last dot, e.g.
	 * "a.b.TeamArea" gives namespace prefix "a.b" and name "TeamArea".
	 */
	private IItemType findItemType(URI uri, Location location) {
		if (location != null) {
			return location.getItemType();
		}
		String namespace = findItemTypeNamespaceURI(uri);
		if (namespace == null) {
			return null;
		}
		String name = findItemTypeName(uri);
		if (name == null) {
			return null;
		}
		
		return IItemType.IRegistry.INSTANCE.getItemType(name, namespace);
	}

	/**
	 * Maps the namespace prefix to its namespace URI by scanning the EMF package registry.
	 */
	private String findItemTypeNamespaceURI(URI uri) {
		String query = uri.getQuery();
		if (query == null) {
			return null;
		}
		String qualifiedType = getValue(query, "type"); //$NON-NLS-1$
		if (qualifiedType == null) {
			return null;
		}
		int i = qualifiedType.lastIndexOf("."); //$NON-NLS-1$
		if (i == -1) {
			return null;
		}

		String nsPrefix = qualifiedType.substring(0, i);
		
		String nsURI = null;
		EPackage.Registry registry = EPackage.Registry.INSTANCE;
		// Iterates over a copy of the registry values, so registry changes made during the loop do
		// not affect it.
		for (Iterator iter = new ArrayList(registry.values()).iterator(); iter.hasNext();) {
			Object object = iter.next();
			EPackage ePackage;
			// Descriptors are resolved to packages here; packages whose classes cannot be found
			// are skipped, while other wrapped errors propagate.
			if (object instanceof EPackage.Descriptor) {
				try {
					ePackage = ((EPackage.Descriptor)object).getEPackage();
				} catch (WrappedException x) {
					if (x.exception() instanceof ClassNotFoundException) {
						continue;
					}
					throw x;
				}
			} else {
				ePackage = (EPackage)object;
			}
			
			// The first package with a matching prefix wins; the result is null if none matches.
			if (ePackage != null && ePackage.getNsPrefix().equals(nsPrefix)) {
				nsURI = ePackage.getNsURI();
				break;
			}
		}
		return nsURI;
	}

	private String findItemTypeName(URI uri) {
		String query = uri.getQuery();
		if (query == null) {
			return null;
		}
		String qualifiedType = getValue(query, "type"); //$NON-NLS-1$
		if (qualifiedType == null) {
			return null;
		}
		int i = qualifiedType.lastIndexOf("."); //$NON-NLS-1$
		if (i == -1) {
			return null;
		}
		
		return qualifiedType.substring(i + 1);
	}

	/**
	 * Finds key at the start of the query or after an "&" and returns the raw, undecoded value up
	 * to the next "&". For example, "type=a.b&itemId=x" with key "itemId" finds "&itemId=" at 8,
	 * starts at 8+6+2=16 and returns "x".
	 */
	private String getValue(String query, String key) {
		int i;
		if (query.startsWith(key + "=")) { //$NON-NLS-1$
			i = key.length() + 1;
		} else {	
			i = query.indexOf("&" + key + "="); //$NON-NLS-1$ //$NON-NLS-2$
			if (i == -1) {
				return null;
			}
			i += key.length() + 2;
		}
		int j = query.indexOf("&", i); //$NON-NLS-1$
		if (j == -1) {
			j = query.length();
		}
		return query.substring(i, j);
	}

	/**
	 * Builds a handle without logging in, then opens the editor only for process container
	 * handles; other handle types are ignored.
	 */
	public void open(final URI uri, ContextProvider context, IProgressMonitor monitor) {
		try {
			Location location = createLocation(uri);
			ITeamRepository repo = getTeamRepository(uri, location, null);
			if (repo != null) {
				final IItemHandle itemHandle = resolveItemHandle(uri, location, repo, null);	
				if (itemHandle instanceof IProcessContainerHandle) {
					final IWorkbenchPage page = getWorkbenchPage();
					// asyncExec runs the editor opening later on the display's UI thread and
					// returns at once.
					page.getWorkbenchWindow().getShell().getDisplay().asyncExec(new Runnable() {
						public void run() {
							EditorUtilities.openProcessContainerEditor(page, (IProcessContainerHandle)itemHandle);
						}
					});
				} 
			}
		} catch (TeamRepositoryException x) {
			ProcessIdeUIPlugin.getDefault().log(Messages.ProcessHyperlinkHandler_9, x);
		}
	}
	
	/**
	 * Prefers the active window and page, falls back to the first of each, and returns null when
	 * there is none.
	 */
	private IWorkbenchPage getWorkbenchPage() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null) {
			if (workbench.getWorkbenchWindowCount() <= 0) {
				return null;
			}
			window = workbench.getWorkbenchWindows()[0];
		}
		IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			if (window.getPages().length <= 0) {
				return null;
			}
			page = window.getPages()[0];
		}	
		return page;
	}
	
	private IItemHandle resolveItemHandle(URI uri, Location location, ITeamRepository teamRepository, IProgressMonitor monitor) {
		if (location != null) {
			IItemHandle itemHandle = location.getItemHandle();
			if (itemHandle != null) {
				// Rebuilds the handle with teamRepository as its origin, keeping only its type and
				// item id.
				itemHandle = itemHandle.getItemType().createItemHandle(teamRepository, itemHandle.getItemId(), null);						
				return itemHandle;
			}
		}
		return resolveItemHandle(uri, location, teamRepository);
	}

	/**
	 * Parses the query: both itemId and a resolvable type are required, and only team and project
	 * area types produce handles, so a process definition type yields null here.
	 */
	private IItemHandle resolveItemHandle(URI uri, Location location, ITeamRepository teamRepository) {
		String query = uri.getQuery();
		if (query == null) {
			return null;
		}
		String itemId = decode(getValue(query, "itemId")); //$NON-NLS-1$
		if (itemId == null) {
			return null;
		}
		IItemType itemType = findItemType(uri, location);
		if (itemType == null) {
			return null;
		}
		if (ITeamArea.ITEM_TYPE.equals(itemType)) {
			return itemType.createItemHandle(teamRepository, UUID.valueOf(itemId), null);			
		}
		if (IProjectArea.ITEM_TYPE.equals(itemType)) {
			return itemType.createItemHandle(teamRepository, UUID.valueOf(itemId), null);			
		}
		return null;
	}

	private String findRepositoryURI(URI uri, Location location) {
		if (location != null && location.getRepoUri().length() > 0) {
			return location.getRepoUri();
		}
		String scheme = uri.getScheme();
		String authority = uri.getAuthority();
		String path = uri.getPath();
		if (path.endsWith("/")) { //$NON-NLS-1$
			path = path.substring(0, path.length() - 1);
		}
		StringBuffer repositoryURI = new StringBuffer(scheme);
		repositoryURI.append("://"); //$NON-NLS-1$
		repositoryURI.append(authority);
		repositoryURI.append(path);
		return repositoryURI.toString();
	}
	
	private String decode(String string) {
		try {
			// Null passes through so that a missing itemId reaches the caller's null check.
			if (string == null) {
				return null;
			}
			return URLDecoder.decode(string.replace("%20", "+"), DEFAULT_ENCODING); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (UnsupportedEncodingException x) {
			throw new RuntimeException(x); // This can't happen.
		}
	}	

	/**
	 * Failed Location parses become null, which makes callers fall back to query parsing.
	 */
	private Location createLocation(URI uri) {
		try {
			return Location.location(uri);
		} catch (TeamRepositoryException e) {
		} catch (IllegalArgumentException e) {
		}
		return null;
	}

	private ITeamRepository getTeamRepository(URI uri, Location location, IProgressMonitor monitor) throws TeamRepositoryException {
		return	TeamPlatform.getTeamRepositoryService().getTeamRepository(findRepositoryURI(uri, location), monitor);
	}

	/**
	 * For process container handles, logs in if needed, fetches the container for its name and
	 * summary, and returns a reference labeled with the name, a message built from the name and
	 * summary, and the absolute item location. The 200 progress units are split 100 for login and
	 * 100 for fetch.
	 */
	public URIReference createHyperlink(Object object, IProgressMonitor monitor) {
		if (object instanceof IProcessContainerHandle) {
			if (monitor == null)
				monitor = new NullProgressMonitor();
			monitor.beginTask(Messages.ProcessHyperlinkHandler_7, 200);
			try {
				IProcessContainerHandle handle = (IProcessContainerHandle) object;
				ITeamRepository repo = (ITeamRepository) handle.getOrigin();
				if (!repo.loggedIn())
					repo.login(new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
				else
					monitor.worked(100);
				IProcessContainer container = (IProcessContainer) repo.itemManager().fetchCompleteItem(handle, 0, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
				String containerName = container.getName();
				return new URIReference(containerName, NLS.bind(Messages.ProcessHyperlinkHandler_15, containerName, container.getDescription().getSummary()), Location.itemLocation(handle, repo.getRepositoryURI()).toAbsoluteUri()); 
			} catch (ItemNotFoundException x) {
				ProcessIdeUIPlugin.getDefault().log(Messages.ProcessHyperlinkHandler_16, x);
			} catch (IllegalStateException x) {
				ProcessIdeUIPlugin.getDefault().log(Messages.ProcessHyperlinkHandler_17, x);
			} catch (TeamRepositoryException x) {
				ProcessIdeUIPlugin.getDefault().log(Messages.ProcessHyperlinkHandler_18, x);
			} finally {
				monitor.done();
			}
		}
		// Reached for other objects and after any logged failure above.
		return super.createHyperlink(object, monitor);
	}

	public boolean links(Object object) {
		if (object instanceof IProcessContainerHandle) {
			return true;
		}
		return super.links(object);
	}

	public boolean resolves(URI uri) {
		return handles(uri);
	}
	
	public Object resolve(URI uri, ContextProvider contextProvider, IProgressMonitor monitor) throws CoreException {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		// The 300 progress units cover 100 for repository lookup, 100 for login and 100 for the
		// fetch.
		monitor.beginTask(Messages.ProcessHyperlinkHandler_8, 300);
		try {
			Location location = createLocation(uri);
			ITeamRepository repo = getTeamRepository(uri, location, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			// An error state returns null before any login attempt.
			if (repo.getErrorState() != Status.OK) {
				return null;
			}
			if (!repo.loggedIn()) {
				repo.login(new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			} else {
				monitor.worked(100);
			}
			IItemHandle itemHandle = resolveItemHandle(uri, location, repo, null);
			// Non-container handles, including a null handle from an unparsable query, fall
			// through and return null.
			if (itemHandle instanceof IProcessContainerHandle) {
				return repo.itemManager().fetchCompleteItem(itemHandle, 0, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			} 
		} catch (TeamRepositoryException x) {
			// Repository failures are wrapped in a CoreException with an error status for the
			// caller.
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.ProcessHyperlinkHandler_9, x)); //$NON-NLS-1$
		} finally {
			monitor.done();
		}
		return null;
	}
	
}
