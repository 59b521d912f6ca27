/*
 * Supplies display links and open behaviour for enterprise build items such as build maps, IBM i
 * and z/OS language and translator definitions, data set definitions, query descriptors and
 * subsets. createHyperlink and links accept favorites wrappers and any item whose type is in the
 * static types list, building a URIReference from the item's repository location; other objects go
 * to the superclass. handles and resolves check a URI's item type against the same list, and
 * resolve turns a URI back into an object. open2 finds a registered open handler, validates the
 * repository, picks a workbench window and passes the item handle to that handler.
 */
package com.ibm.team.enterprise.common.ui;

import com.ibm.team.build.extensions.common.util.StringUtil;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.ModelFactoryImpl;
import com.ibm.team.enterprise.common.client.util.URIUtilities;
import com.ibm.team.enterprise.common.ui.nls.Messages;
import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptor;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Handler to link system definition items
 *
 */
@SuppressWarnings("restriction")
public class EnterpriseHyperlinkHandler extends HyperlinkHandler {

	/**
	 * Name, description and reference type keep this label when an item is in the types list but
	 * is neither an IBuildMap nor an ISystemDefinition.
	 */
	private static final String UNK = "Unknown"; //$NON-NLS-1$
	/**
	 * Item types recognised by isOurItem and handles; both use List.contains, so the check is a
	 * linear scan that relies on IItemType equality. The list is static and shared by every
	 * handler instance.
	 */
	private static List<IItemType> types = new ArrayList<IItemType>() {
		private static final long serialVersionUID = 1L;
		{
			add(IBuildMap.ITEM_TYPE);
			add(IIBMiLanguageDefinition.ITEM_TYPE);
			add(IIBMiResourceDefinition.ITEM_TYPE);
			add(IIBMiSearchPath.ITEM_TYPE);
			add(IIBMiTranslator.ITEM_TYPE);
			add(IFunctionDefinition.ITEM_TYPE);
			add(IVersionDefinition.ITEM_TYPE);
			add(IDataSetDefinition.ITEM_TYPE);
			add(IZosLanguageDefinition.ITEM_TYPE);
			add(IZosTranslator.ITEM_TYPE);
			add(IScdQueryDescriptor.ITEM_TYPE);
			// The subset type is read from a newly created handle rather than from a type
			// constant.
			add(ModelFactoryImpl.eINSTANCE.createSubsetHandle().getItemType());
		}
	};

	/*
	 * Create an actual hyperlink (i.e. the actual text to display for the link
	 * @see com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler#createHyperlink(java.lang.Object, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public URIReference createHyperlink(Object object, IProgressMonitor monitor) {
	
		// Favorites wrappers are checked before the type list, so they get a link whatever the
		// wrapped item's type, using the wrapper's own name, description and reference type.
		if (object instanceof IEnterpriseFavoritesItem) {
			IEnterpriseFavoritesItem efi = (IEnterpriseFavoritesItem)object;
			IItem item = efi.getItem(); 
			ITeamRepository repository = (ITeamRepository) item.getOrigin();
			// For query descriptors the repository comes from the project area's origin instead of
			// the item's own origin.
			if (item instanceof IScdQueryDescriptor) {
				repository =  (ITeamRepository) ((IScdQueryDescriptor) item).getProjectArea().getOrigin();
			}

			// The item location is built against the repository URI and made absolute, so the link
			// carries the full repository address.
			URI uri = Location.itemLocation(item, repository.getRepositoryURI()).toAbsoluteUri();
			return new URIReference(efi.getItemName(), efi.getItemDescription(), efi.getItemReferenceType(), uri);
		}

		// isOurItem casts to IItem, so the instanceof test must run first to keep other objects
		// from throwing ClassCastException.
		if (object instanceof IItem && isOurItem(object)) {
			//We handle these... get label and description, if available
			String itemName = UNK;
			String itemDescription = UNK;
			String itemReferenceType = UNK;
			if (object instanceof IBuildMap) {
				IBuildMap item = (IBuildMap)object;
				// When the buildable file handle already holds full state its name is read
				// directly; otherwise the complete item is fetched from the build map's
				// repository.
				if (item.getBuildableFile().hasFullState()) {
					itemName = ((IVersionable) item.getBuildableFile()).getName();
				} else {
					// If the fetch throws, the exception is dropped and itemName stays Unknown
					// while the link is still built.
					try {
						ITeamRepository r = (ITeamRepository)item.getOrigin();
						IVersionable v =(IVersionable)r.itemManager().fetchCompleteItem(item.getBuildableFile(), 0, monitor);
						itemName = v.getName();
					} catch (TeamRepositoryException e) {
					}
				}
				// The build label, passed through StringUtil.valueOf, becomes the link
				// description.
				itemDescription = StringUtil.valueOf(item.getBuildLabel());
				// The reference type is the runtime implementation class name, not the interface
				// name.
				itemReferenceType = object.getClass().getName(); 
			} else if (object instanceof ISystemDefinition) {
				//Any other system definition item
				ISystemDefinition item = (ISystemDefinition)object;
				itemName = item.getName();
				itemDescription = StringUtil.valueOf(item.getDescription());
				itemReferenceType = object.getClass().getName();
			}
			// Unlike the favorites path, every listed item here takes its repository from its own
			// origin, including query descriptors.
			IItem item = (IItem)object;
			ITeamRepository repository = (ITeamRepository) item.getOrigin();
			URI uri = Location.itemLocation(item, repository.getRepositoryURI()).toAbsoluteUri();
			return new URIReference(itemName, itemDescription, itemReferenceType, uri);
		}
		
		return super.createHyperlink(object, monitor);
	}
	
	/*
	 * See if we can't get the item type from the URI and use this to resolve the item.
	 */
	@Override
	public IItemType guessItemType(URI uri) {
		String uriString = uri.toString();
		// The type id is matched anywhere in the whole URI string, so any URI containing it maps
		// to the data set definition type; all other URIs are left to the superclass.
		if (uriString.contains("com.ibm.team.enterprise.systemdefinition.DataSetDefinition")) { //$NON-NLS-1$
			return IDataSetDefinition.ITEM_TYPE;
		}
		return super.guessItemType(uri);
	}
	
	/**
	 * @return true if this link is to one of our items
	 */
	public boolean handles(URI uri) {
		IItemType itemType = URIUtilities.findItemType(uri);
		return (types.contains(itemType));
	}

	/**
	 * This method determines whether the object is one that we know how to
	 * depict in a clickable way.
	 * 
	 * @param object to be checked.
	 * @return true if link is possible, false otherwise.
	 */
	@Override
	public boolean links(Object object) {
		
		// These checks mirror createHyperlink, so every object accepted here gets its URIReference
		// from this class rather than the superclass.
		if (object instanceof IEnterpriseFavoritesItem) {
			return true;
		}
		
		if (object instanceof IItem && isOurItem(object)) {
			return true;
		}
		return super.links(object);
	}
		
	/**
	 * @param object
	 * @return true if object is one of the items we handle
	 */
	private boolean isOurItem(Object object) {
		if (types.contains(((IItem)object).getItemType())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Open system definition items.
	 */
	public IStatus open2(URI uri, ContextProvider context, IProgressMonitor progressmonitor) {
		try {
			// The open handler is chosen per URI from the registry; with none registered an error
			// status naming the URI is returned.
			IEnterpriseOpenHandler handler = HyperlinkOpenHandlerRegistery.getInstance().getOpenHandler(uri);
			if (handler == null) {
				return new Status(IStatus.ERROR, "com.ibm.team.enterprise.common.ui", NLS.bind(Messages.EnterpriseHyperlinkHandler_NOTFOUND_OPENHANDLER, uri)); //$NON-NLS-1$
			}
			
			// get TeamRepository from uri if it is connected
			ITeamRepository repository = URIUtilities.findTeamRepository(uri);
			// An unknown or unconnected repository yields CANCEL_STATUS rather than an error.
			if (repository == null) {
				return Status.CANCEL_STATUS;
			}

			// validate repository and connect to it. Use Non-UI authentication
			IStatus status = FoundationUIUtils.validateRepository(repository, false, progressmonitor);
			// A failed validation status is returned unchanged.
			if (!status.isOK()) {
				return status;
			}

			// get ItemHandle from uri
			IItemHandle handle = URIUtilities.getItemHandle(uri);
			if (handle == null) {
				return new Status(IStatus.ERROR, "com.ibm.team.enterprise.common.ui", NLS.bind(Messages.EnterpriseHyperlinkHandler_NOTFOUND_ITEMHANDLE, uri)); //$NON-NLS-1$
			}
			
			IWorkbenchWindow workbenchWindow = null;
			// Window lookup order is the context's window, then the workbench window owning the
			// context's shell, then the active or first open window; an error is returned only
			// when all three fail.
			if (context!=null) {
				Object uiContext = context.findUIContext();
				if (uiContext instanceof IWorkbenchWindow) {
					workbenchWindow = (IWorkbenchWindow)uiContext;
				} else if (uiContext instanceof Shell) {
					workbenchWindow = getWorkbenchWindow((Shell)uiContext);
				}
			}
			if (workbenchWindow == null) {
				workbenchWindow = getWorkbenchWindow();
			}
			if (workbenchWindow == null) {
				return new Status(IStatus.ERROR, "com.ibm.team.enterprise.common.ui", Messages.EnterpriseHyperlinkHandler_NOTFOUND_WORKBENCHWINDOW); //$NON-NLS-1$
			}
			
			// The handler receives the active page of the chosen window.
			handler.open(repository, handle, workbenchWindow.getActivePage(), progressmonitor);

			return Status.OK_STATUS;
		}
		catch (PermissionDeniedException e) {
			// Permission failures are reported through a dialog and then OK_STATUS is returned, so
			// the caller sees no error status.
			Activator.openErrorDialog(NLS.bind(Messages.EnterpriseHyperlinkHandler_ERROR_PERMISSION, uri));
			return Status.OK_STATUS;
		} catch (TeamRepositoryException e) {
			// Any other repository failure becomes an ERROR status that keeps the exception as its
			// cause.
			return new Status(IStatus.ERROR, "com.ibm.team.enterprise.common.ui", NLS.bind(Messages.EnterpriseHyperlinkHandler_ERROR_HYPERLINK, uri), e); //$NON-NLS-1$
		}
	}

	/**
	 * Return a suitable workbench window in case none is passed in. Currently
	 * we use the active workbench window or the first window we find if there is
	 * no active window.
	 * 
	 * @return IWorkbenchWindow or <code>null</code> if no window is available
	 */
	private static IWorkbenchWindow getWorkbenchWindow() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		// With no active window the first open window is used; if none is open the result is null.
		if (window == null && workbench.getWorkbenchWindowCount() > 0) {
			window = workbench.getWorkbenchWindows()[0];
		}
		return window;
	}

	private static IWorkbenchWindow getWorkbenchWindow(Shell shell) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow windows[] = workbench.getWorkbenchWindows();
		// Windows are matched by shell equality; a shell owned by no workbench window gives null,
		// letting open2 fall back to the default window.
		for (int i = 0; i < windows.length; i++) {
			if (windows[i].getShell().equals(shell))
				return windows[i];
		}
		return null;
	}


	/**
	 * Resolution is claimed for the same item types that handles accepts.
	 */
	public boolean resolves(URI uri) {
		return handles(uri);
	}

	public Object resolve(URI uri, ContextProvider provider) throws TeamRepositoryException {
		// The context provider is ignored and no progress monitor is passed.
		return URIUtilities.resolveObject(uri, null);
	}

	public Object resolve(URI uri, ContextProvider provider, IProgressMonitor monitor) throws CoreException {
		try {
			return URIUtilities.resolveObject(uri, monitor);
		} catch (TeamRepositoryException e) {
			// The repository exception is wrapped in a CoreException whose status has an empty
			// message but keeps the original cause.
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.enterprise.common.ui", "", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
