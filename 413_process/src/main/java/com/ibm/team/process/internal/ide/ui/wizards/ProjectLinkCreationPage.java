/*
 * Drives a wizard page that lets the user link a project area to a service provider on a related
 * server. initialize() runs in the background and reads this repository's root services document
 * to learn which link types the project area supports. It also reads the friends listing and fills
 * the server combo. Picking a server fetches that server's service-provider catalogs, which fill a
 * tree filtered by the selected link type. The tree's leaf selection feeds the link preview,
 * canFinish() and getProjectAreaLink(). Background steps run through the wizard container and push
 * their UI updates back with DisplayHelper.asyncExec.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.internal.client.IProcessInternalClientService;
import com.ibm.team.process.internal.client.workingcopies.ProjectLinkListWorkingCopy;
import com.ibm.team.process.internal.client.workingcopies.ProjectLinkListWorkingCopy.ServiceProviderCatalogEntry;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.common.links.LinkTypes;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.ProjectLinkListLabelProvider;
import com.ibm.team.process.internal.ide.ui.editors.util.AbstractDeferredContentProvider;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection.Response;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProjectLinkCreationPage extends WizardPage {

	/**
	 * Repository used for every REST call; it is also cast to IClientLibraryContext to run
	 * cancelable service blocks.
	 */
	private ITeamRepository fRepository;
	private ComboViewer fServerCombo;
	private TreeViewer fServiceProvidersViewer;
	private CLabel fLinkPreviewLabel;
	private ProjectLinkListWorkingCopy fWorkingCopy;
	/**
	 * Holds two panels, fNoServers and fDialogArea, in a StackLayout; showServers() or
	 * showNoServers() picks which one is on top.
	 */
	private Composite fStackContainer;
	private StackLayout fStackLayout;
	private Composite fDialogArea;
	private Composite fNoServers;
	private ISelectionChangedListener fServerComboListener;
	private ServiceProvidersContentProvider fServiceProvidersContentProvider;
	/**
	 * True until the first real server selection; updateForServerChange() uses it to drop the
	 * placeholder entry, and updateServiceProviders() uses it to show the "select a server"
	 * message.
	 */
	private boolean fFirstServerChange = true;
	private LinkRepresentation fCurrentLink;
	/**
	 * Link types the project area supports, built by determineLinkTypes(); handleServerChange()
	 * narrows this set to the types the chosen server offers.
	 */
	private LinkRepresentation[] fLinkTypes;
	private ProjectLinkListLabelProvider fLinkLabelProvider;
	private ComboViewer fServiceCombo;
	/**
	 * Tag names of the service-provider catalog types the selected server offers, refilled by
	 * readServiceProvidersResponse() and matched against link types in isSupportedType().
	 */
	private List fCurrentServerTypes = new ArrayList();
	/**
	 * Every catalog option read from the selected server, sorted by label;
	 * getFilteredServiceProviderOptions() keeps only the ones whose tag matches the current link
	 * type.
	 */
	private ServiceProviderCatalogOption[] fServiceProviderOptions = new ServiceProviderCatalogOption[0];
	/**
	 * Set once in initialize(); when false, catalogs are always parsed in the pre-core discovery
	 * format, whatever version header the response carries.
	 */
	private boolean fIsOSLCCoreEnabled;
	
	/**
	 * Combo entry for one server; its resource is the server's root services URL.
	 */
	private class ServerOption implements Comparable {
		private static final String SELECT_SERVER = "SelectServer";
		private final String fLabel;
		private final String fResource;
		public ServerOption(String label, String resource) {
			fResource = resource;
			fLabel = label;
		}
		
		public String toString() {
			return fLabel;
		}
		
		public String getResource() {
			// Identity comparison on purpose: only the placeholder built with the SELECT_SERVER
			// constant matches, so a friend whose URL text happened to equal "SelectServer" would
			// still be treated as a real server.
			if(fResource == SELECT_SERVER)
				return "";
			
			return fResource;
		}
		
		/**
		 * The placeholder always sorts first, so index 0 of the sorted array is the placeholder;
		 * updateForServerChange() relies on this when it removes element 0. Other servers sort by
		 * label, ignoring case.
		 */
		public int compareTo(Object o) {
			if(fResource == SELECT_SERVER)
				return -1;
			
			if(o instanceof ServerOption) {
				if(((ServerOption)o).fResource == SELECT_SERVER)
					return 1;
				
				return fLabel.compareToIgnoreCase(((ServerOption)o).fLabel);
			}
			
			return 0;
		}
	}
	
	/**
	 * A leaf provider that can be linked to; it carries the services and consumer-registry URLs
	 * that are copied into the new IProjectLink.
	 */
	private class ServiceProviderOption extends ServiceProviderCatalogOption {
		private final String fConsumerRegistryUrl;
		private final String fServicesUrl;
		
		public ServiceProviderOption(String label, String url, String consumerRegistryUrl, String servicesUrl, String tagName) {
			super(label, url, tagName);
			
			fConsumerRegistryUrl = consumerRegistryUrl;
			fServicesUrl = servicesUrl;
		}
	}
	
	/**
	 * Holds the raw result of parsing one catalog document; the determineServiceProviders* methods
	 * turn it into option objects.
	 */
	private class ServiceProviderCatalog {
		//Service providers come in one of two flavors, either a new service provider is provided
		//directly, or a reference to an existing service provider is provided.
		//Catalogs similarly provide either a new catalog directly, or a reference to one.
		public List<Node> providers = new ArrayList<Node>();
		public List<Node> providerCatalogs = new ArrayList<Node>();
		public List<String> providerRefs = new ArrayList<String>();
		public List<String> providerCatalogRefs = new ArrayList<String>();
	}
	
	/**
	 * One selectable link type; NONE is a shared sentinel that is recognised by identity and shows
	 * a fixed label instead of a type label.
	 */
	private static class LinkRepresentation implements Comparable  {
		private static final LinkRepresentation NONE = new LinkRepresentation("None");
		
		private final String fType;
		private boolean fNeedsQualification;
		
		public LinkRepresentation(String type) {
			fType = type;
			fNeedsQualification = false;
		}
		
		public String getLabel(boolean isGroupedByUsesAndProvides) {
			if(NONE == this)
				return Messages.ProjectLinkCreationPage_30;
				
			return ProjectLinkListLabelProvider.getLinkTypeLabel(fType, isGroupedByUsesAndProvides);
		}
		
		public String toString() {
			if(NONE == this)
				return Messages.ProjectLinkCreationPage_30;
			
			// Qualification is switched on only by createLinkRepresentations() when another type
			// in the same batch has the same short label, so the combo can tell such types apart.
			return fNeedsQualification ?
					ProjectLinkListLabelProvider.getQualifiedLinkLabel(fType, true) :
					ProjectLinkListLabelProvider.getLinkTypeLabel(fType, true);
		}
		
		public String getType() {
			return fType;
		}
		
		public void needsQualification(boolean qualify) {
			fNeedsQualification = qualify;
		}

		/**
		 * Sorts by the unqualified grouped label, ignoring case, so types with duplicate labels
		 * end up next to each other.
		 */
		public int compareTo(Object o) {
			if(o instanceof LinkRepresentation) {
				return getLabel(true).compareToIgnoreCase(((LinkRepresentation)o).getLabel(true));
			}
			return 0;
		}
	}
	
	/**
	 * Tree label provider: wraps a plain LabelProvider for text and adds provider and catalog
	 * icons. It owns a LocalResourceManager, so dispose() must run to free the created images.
	 */
	private class ProjectLinkCreationLabelProvider implements ILabelProvider, IColorProvider {
		private LabelProvider fLabelProvider = new LabelProvider();
		private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		
		public void addListener(ILabelProviderListener listener) {
			fLabelProvider.addListener(listener);
		}

		public void dispose() {
			fLabelProvider.dispose();
			fResourceManager.dispose();
		}

		public boolean isLabelProperty(Object element, String property) {
			return fLabelProvider.isLabelProperty(element, property);
		}

		public void removeListener(ILabelProviderListener listener) {
			fLabelProvider.removeListener(listener);
		}

		public Color getBackground(Object element) {
			return null;
		}

		public Color getForeground(Object element) {
			// Bare strings in the tree are status messages, not providers, so they are drawn in
			// the shadow colour.
			if(element instanceof String) {
				return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
			}
			
			return null;
		}

		public Image getImage(Object element) {
			// ServiceProviderOption must be tested first because it is also a
			// ServiceProviderCatalogOption; reversing the branches would give providers the
			// catalog icon.
			if (element instanceof ServiceProviderOption){
				return fResourceManager.createImageWithDefault(ImagePool.SERVICE_PROVIDER);
			} else if (element instanceof ServiceProviderCatalogOption){
				return fResourceManager.createImageWithDefault(ImagePool.SERVICE_PROVIDER_CATALOG);
			}
			return fLabelProvider.getImage(element);
		}

		public String getText(Object element) {
			return fLabelProvider.getText(element);
		}
	}

	/**
	 * Base tree node for a catalog. The label can change after construction, because
	 * determineServiceProvidersAndUpdateCatalogName() replaces a placeholder title with the
	 * catalog's real title.
	 */
	private class ServiceProviderCatalogOption implements Comparable {
		protected String fLabel;
		protected final String fUrl;
		protected final String fTagName;
		
		public ServiceProviderCatalogOption(String label, String url, String tagName) {
			fLabel = label;
			fUrl = url;
			fTagName = tagName;
		}
		
		public String toString() {
			return fLabel;
		}
		
		/**
		 * Case-sensitive label order, unlike ServerOption's case-insensitive order.
		 */
		public int compareTo(Object o) {
			if(o instanceof ServiceProviderCatalogOption) {
				return fLabel.compareTo(((ServiceProviderCatalogOption)o).fLabel);
			}
			return 0;
		}
		
		/**
		 * Equality uses only URL and tag name, not the label, so the HashSet in
		 * readServiceProvidersResponse() merges the same provider reached through two catalogs
		 * into one entry.
		 */
		public boolean equals(Object o) {
			if (o instanceof ServiceProviderCatalogOption) {
				ServiceProviderCatalogOption other = (ServiceProviderCatalogOption) o;
				if (fUrl.equals(other.fUrl) && fTagName.equals(other.fTagName)) {
					return true;
				}
				return false;
			}
			return false;
		}
		
		/**
		 * Matches equals(): it is built from the same two fields, so equal options hash alike.
		 */
		public int hashCode() {
			return fUrl.hashCode() + fTagName.hashCode();
		}
	}
	
	/**
	 * Lazily expands catalog nodes. When a catalog is expanded, computeChildren() fetches it from
	 * the server through the deferred base class and returns its providers and nested catalogs.
	 */
	private class ServiceProvidersContentProvider extends AbstractDeferredContentProvider {

		protected Object[] computeChildren(Object parentElement, IProgressMonitor monitor) {
			if(parentElement instanceof ServiceProviderCatalogOption) {
				ServiceProviderCatalogOption providerCatalog = (ServiceProviderCatalogOption)parentElement;
				String serviceProviderResource = providerCatalog.fUrl;
				// On a failed request the error is reported and an empty child list is returned,
				// so the node expands to nothing instead of failing.
				String failureMessage = NLS.bind(Messages.ProjectLinkCreationPage_21, serviceProviderResource);

				Map<String, String> requestHeaders = new HashMap<String, String>();
				// Asks for the version 2.0 format; the version the server actually answered with
				// is read back from the response header when the body is parsed.
				requestHeaders.put("OSLC-Core-Version", "2.0"); //$NON-NLS-1$ //$NON-NLS-2$
				IServiceRunnable block = rawRestDoGetBlock(serviceProviderResource, failureMessage, requestHeaders);
				try {
					Response response = (Response) ((IClientLibraryContext) fRepository).callCancelableService(block, monitor);
					handleResponse(response, failureMessage);
					return determineServiceProvidersAndUpdateCatalogName(response, providerCatalog.fTagName, providerCatalog).toArray();
				} catch (TeamRepositoryException e) {
					reportError(e);
				}
			}

			return new Object[0];
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object parentElement) {
			// The provider itself can be a parent node in the deferred base class; other strings
			// and options fall through to the checks below.
			if(parentElement == this)
				return true;
			
			if(parentElement instanceof ServiceProviderOption)
				return false;
			
			if(parentElement instanceof ServiceProviderCatalogOption)
				return true;
			
			return false;
		}

		public Object[] getChildren(Object parentElement) {
			// The viewer input is always a plain array (options or a single message), so its
			// elements are returned directly with no fetch.
			if(parentElement instanceof Object[])
				return (Object[])parentElement;
			
			return super.getChildren(parentElement);
		}
		
		public void updatePresentation(Object element) {
			super.updatePresentation(element);
		}

	}
	
	public ProjectLinkCreationPage(ITeamRepository repository, ProjectLinkListWorkingCopy workingCopy) {
		// Only sets up fields and titles; the widgets are built in createControl() and the data is
		// loaded later by initialize().
		super(Messages.ProjectLinkCreationPage_0);

		
		fWorkingCopy = workingCopy;
		fRepository = repository;
		setDescription(NLS.bind(Messages.ProjectLinkCreationPage_1, workingCopy.getProjectAreaName()));
		setTitle(Messages.ProjectLinkCreationPage_2);
		
		fLinkLabelProvider = new ProjectLinkListLabelProvider();
	}
	
	/**
	 * Builds both stacked panels but sets no top control; the first one shown is picked by
	 * populateServers() or by the error path in initialize().
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 200;
		data.widthHint  = 500;
		// Sizes the wizard's content area to a 500x200 minimum hint so the tree has room.
		parent.setLayoutData(data);	
		
		fStackContainer = new Composite(parent, SWT.NONE);
		fStackLayout = new StackLayout();
		fStackContainer.setLayout(fStackLayout);
		fStackContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));		
		
		fNoServers = new Composite(fStackContainer, SWT.NONE);
		fNoServers.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		fNoServers.setLayout(new GridLayout(1, false));
		createNoServersLink();
		
		fDialogArea = new Composite(fStackContainer, SWT.NONE);	
		fDialogArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		fDialogArea.setLayout(layout);

		createServerSelector(fDialogArea);
		createServiceTypeSelector(fDialogArea);
		
		Label label = new Label(fDialogArea, SWT.NONE);
		label.setText(Messages.ProjectLinkCreationPage_9);
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 2, 1));
	
		createServiceProviderTreeViewer(fDialogArea);
		
		label = new Label(fDialogArea, SWT.NONE);
		label.setText(Messages.ProjectLinkCreationPage_22);
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 2, 1));
		
		fLinkPreviewLabel = new CLabel(fDialogArea, SWT.NONE);
		fLinkPreviewLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		
		Dialog.applyDialogFont(fStackContainer);
		setControl(fStackContainer);
	}

	/**
	 * Builds the panel shown when no other server is known. Its link closes the wizard and opens
	 * the repository's admin page where friend servers are set up.
	 */
	private void createNoServersLink() {
		String fullLinkText = Messages.ProjectLinkCreationPage_25;
	
		Link noServersLink = new Link(fNoServers, SWT.WRAP);
		noServersLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		noServersLink.setText(fullLinkText);
		noServersLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				try {
					IWizardContainer container = getContainer();
					// The dialog is closed before the browser opens; other containers are left
					// open.
					if(container instanceof WizardDialog) {
						WizardDialog dialog = (WizardDialog)container;
						dialog.close();
					}
					
					String browserId = fRepository.getRepositoryURI();
					int style = IWorkbenchBrowserSupport.LOCATION_BAR | IWorkbenchBrowserSupport.NAVIGATION_BAR | IWorkbenchBrowserSupport.STATUS;
					IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser(style, browserId, Messages.ProjectLinkCreationPage_26, Messages.ProjectLinkCreationPage_27);

					String root = fRepository.publicUriRoot();
					if(root == null)
						root = fRepository.getRepositoryURI();
					
					// Strips every trailing slash so the appended path has exactly one; for
					// example "a/b//" becomes "a/b" and then "a/b/admin#...".
					while(root.endsWith("/")) //$NON-NLS-1$
						root = root.substring(0, root.length()-1);
					
					String repoSetup = new StringBuffer(root).append("/admin#action=com.ibm.team.repository.admin.friends").toString(); //$NON-NLS-1$
					browser.openURL(new URL(repoSetup));
				} catch (PartInitException e) {
					ProcessIdeUIPlugin.getDefault().log(e);
				} catch (MalformedURLException e){
					ProcessIdeUIPlugin.getDefault().log(e);
				}
			}
		});
		
	}

	private void createServiceProviderTreeViewer(Composite parent) {
		fServiceProvidersViewer = new TreeViewer(parent, SWT.V_SCROLL | SWT.SINGLE | SWT.H_SCROLL | SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
		fServiceProvidersViewer.getControl().setLayoutData(gridData);
		// Asks for room for ten rows; with an item height of 18 pixels the hint is 180 pixels, and
		// it never shrinks below 50.
		gridData.heightHint = (fServiceProvidersViewer.getTree().getItemHeight() * 10);
		gridData.minimumHeight = 50;
		fServiceProvidersViewer.setLabelProvider(new ProjectLinkCreationLabelProvider());
		fServiceProvidersContentProvider = new ServiceProvidersContentProvider();		
		fServiceProvidersViewer.setContentProvider(fServiceProvidersContentProvider);
		
		fServiceProvidersViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The Finish button depends on the tree selection through canFinish(), so the
				// buttons are refreshed on every change.
				getContainer().updateButtons();
				updateLinkPreview();
			}
		});
		
		fServiceProvidersViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IWizardContainer container = getContainer();
				if(container instanceof WizardDialog) {
					WizardDialog dialog = (WizardDialog)container;
					// Double-clicking a provider leaf acts as Finish. The finally block closes the
					// dialog even if performFinish() throws, and its boolean result is ignored.
					if (getWizard().canFinish()){
						try {
							getWizard().performFinish();
						}finally {
							dialog.close();
						}
					}
				}
			}
		});
	}
	
	private void createServiceTypeSelector(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.ProjectLinkCreationPage_19);
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1));
		
		fServiceCombo = new ComboViewer(new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY));
		fServiceCombo.getControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
		fServiceCombo.setContentProvider(new ArrayContentProvider());
		fServiceCombo.setLabelProvider(new LabelProvider());
		fServiceCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleServiceChange();
			}
		});
	}

	private void createServerSelector(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.ProjectLinkCreationPage_12);
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1));
		
		fServerCombo = new ComboViewer(new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY));
		fServerCombo.getControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
		fServerCombo.setContentProvider(new ArrayContentProvider());
		fServerCombo.setLabelProvider(new LabelProvider());
		// The listener is kept in a field so populateServers() can detach it while it selects the
		// placeholder programmatically.
		fServerComboListener = new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection s = event.getSelection();
				// Empty selections are ignored, so clearing the combo does not start a fetch.
				if(!s.isEmpty() && s instanceof IStructuredSelection) {
					updateForServerChange();
				}
			}
		};
		fServerCombo.addSelectionChangedListener(fServerComboListener);		
	}
	
	/**
	 * Runs on the UI thread each time the user picks a server: it clears the tree, then fetches
	 * the server's catalogs in a forked, cancelable step.
	 */
	private void updateForServerChange() {
		if(fFirstServerChange) {
			// On the first real pick, element 0 is the sorted placeholder; removing it means the
			// user cannot go back to "no server".
			fServerCombo.remove(fServerCombo.getElementAt(0));
			fFirstServerChange = false;
		}

		// The tree is cleared first, so stale providers from the previous server never stay
		// visible while the new fetch runs or after it fails.
		fServiceProvidersViewer.setInput(new Object[0]);
		fServiceProvidersViewer.setSelection(StructuredSelection.EMPTY);
		
		final String serverURLString = getServerURL();
		
		// An empty URL means the placeholder or nothing is selected, so nothing is fetched.
		if(serverURLString.length() == 0)
			return;
		
		IRunnableWithProgress getServiceProvidersStep = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					readAndPopulateServiceProviders(serverURLString, monitor);
					// A successful fetch clears any error left by an earlier server. The change is
					// posted to the UI thread because this code runs in the forked thread.
					if(getErrorMessage() != null) {
						DisplayHelper.asyncExec(getControl(), new Runnable() {
							public void run() {
								setErrorMessage(null);
							}});
					}
				} catch (TeamRepositoryException e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};

		try {
			getContainer().run(true, true, getServiceProvidersStep);
		} catch (InvocationTargetException e) {
			reportError(e);
		} catch (InterruptedException e) {
			// Thrown when the user cancels through the progress monitor.
			setErrorMessage(Messages.ProjectLinkCreationPage_13);
		}
	}

	/**
	 * Updates the current link type from the type combo and refilters the tree.
	 * populateLinkTypes() also triggers this when it sets the combo selection.
	 */
	private void handleServiceChange() {
		ISelection s = fServiceCombo.getSelection();
		if(!s.isEmpty() && s instanceof IStructuredSelection) {
			fCurrentLink = (LinkRepresentation)(((IStructuredSelection)s).getFirstElement());
			updateServiceProviders();
		}		
	}
	
	private void updateServiceProviders() {
		if(fFirstServerChange) {
			// Before any server is chosen the tree shows the same message used as the server
			// placeholder's label.
			fServiceProvidersViewer.setInput(new String[]{Messages.ProjectLinkCreationPage_17});
		} else {
			//only show service providers supporting the selected link type
			ServiceProviderCatalogOption[] filteredOptions = getFilteredServiceProviderOptions();
			
			if(filteredOptions.length > 0) {
				fServiceProvidersViewer.setInput(filteredOptions);
			} else {
				//a different message is shown in this case to distinguish between not having selected a server type,
				//and having selected a server type that does not provide any service providers.
				fServiceProvidersViewer.setInput(new String[]{Messages.ProjectLinkCreationPage_24});
			}
		}
		
		updateLinkPreview();
	}
	
	/**
	 * Runs on the UI thread after a server's catalogs are read: it keeps only the link types whose
	 * tag the server offers. For example, if the project supports types with tags A and B and the
	 * server offers only B, just the B types are listed.
	 */
	private void handleServerChange() {
		ArrayList<LinkRepresentation> validLinks = new ArrayList<LinkRepresentation>();
		for (LinkRepresentation linkRepresentation : fLinkTypes) {
			if(isSupportedType(linkRepresentation.getType())) {
				validLinks.add(linkRepresentation);
			}
		}
		
		if(validLinks.size() > 0) {		
			populateLinkTypes(validLinks.toArray(new LinkRepresentation[0]));
		} else {
			//Make the 'None' link type appear automatically selected when the server changes.
			populateLinkTypes(new LinkRepresentation[]{ LinkRepresentation.NONE });
		}
	
		updateServiceProviders();
	}
	
	/**
	 * Maps the link type to its catalog tag and checks whether the selected server offers that
	 * tag; a linear scan is used because the list is small.
	 */
	private boolean isSupportedType(String linkType) {
		String tagName = LinkTypes.getTagNameForLinkType(linkType);
		for (Iterator iterator = fCurrentServerTypes.iterator(); iterator.hasNext();) {
			String type = (String) iterator.next();
			if(type.equals(tagName))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Must be called after createControl(), since it runs through the wizard container and fills
	 * the combos. The 700 monitor ticks are split as 100 for the version check, 300 for root
	 * services and 300 for link types; the friends read gets the parent monitor directly.
	 */
	public void initialize() {
		IRunnableWithProgress getLinkTypeAndServerStep = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					monitor.beginTask("", 700); //$NON-NLS-1$
					IProcessInternalClientService service = (IProcessInternalClientService) fRepository.getClientLibrary(IProcessInternalClientService.class);
					fIsOSLCCoreEnabled = service.isOslcCoreEnabled(new SubProgressMonitor(monitor, 100));
					readAndPopulateServers(monitor);
				} catch (TeamRepositoryException e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		
		try {
			getContainer().run(true, true, getLinkTypeAndServerStep);
		} catch (InvocationTargetException e) {
			reportError(e);
			// On failure the server panel is still brought up, so the page shows the combos with
			// the NONE link type instead of an empty stack.
			showServers(); //so that the <None> link type will be displayed
		} catch (InterruptedException e) {
			setErrorMessage(Messages.ProjectLinkCreationPage_14);
		}
	}
	
	private void reportError(InvocationTargetException x) {
		reportError(x.getTargetException());
	}
	
	/**
	 * Shows one generic message on the page and logs the real cause.
	 */
	private void reportError(Throwable targetException) {
		String message = Messages.ProjectLinkCreationPage_15;
		setErrorMessage(message);
		ProcessIdeUIPlugin.getDefault().log(targetException);
	}
	
	/**
	 * Runs in the forked thread: it reads this repository's root services, works out the supported
	 * link types, and fills the server list from the friends document.
	 */
	private void readAndPopulateServers(IProgressMonitor monitor) throws TeamRepositoryException {
		Document servicesXmlDocument = fWorkingCopy.readRootServicesXml(new SubProgressMonitor(monitor, 300));
		NodeList children = servicesXmlDocument.getChildNodes();
		
		Node descriptionNode = fWorkingCopy.getNode(children, "Description", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
		NodeList descriptionNodeChildren = descriptionNode.getChildNodes();
		determineLinkTypes(descriptionNodeChildren, new SubProgressMonitor(monitor, 300));
		
		// The type combo starts with only NONE; the real supported types appear once a server is
		// picked and handleServerChange() filters them.
		populateLinkTypes(new LinkRepresentation[]{LinkRepresentation.NONE});

		Document friendsListingXmlDocument = fWorkingCopy.readFriendsXML(descriptionNodeChildren, monitor);		
		populateServers(friendsListingXmlDocument);
	}
	
	/**
	 * linkTypes must not be empty. fCurrentLink is set at once on the calling thread, so later
	 * code in the same step sees the new type before the combo is updated.
	 */
	private void populateLinkTypes(final LinkRepresentation[] linkTypes) {
		fCurrentLink = linkTypes[0];
		DisplayHelper.asyncExec(fServiceCombo.getControl(), new Runnable() {
			public void run() {
				fServiceCombo.setInput(linkTypes);
				fServiceCombo.setSelection(new StructuredSelection(fCurrentLink));
			}
		});
	}
	
	/**
	 * Builds one server option for each friend entry, adds this repository itself if no friend
	 * points back to it, and adds the placeholder. The sorted list then goes to the combo on the
	 * UI thread.
	 */
	private void populateServers(Document friendsListingXmlDocument) {
		List servers = new ArrayList();
		
		NodeList children = friendsListingXmlDocument.getChildNodes();
		Node rdfNode = fWorkingCopy.getNode(children, "RDF", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");

	
		List allFriends = fWorkingCopy.getNodes(rdfNode.getChildNodes(), "Friend", "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/");
		
		boolean friendOfMyself = false;
		// Builds this repository's own root services URL so it can be matched against friend
		// entries. It is a plain append, so the repository URI is expected to end with a slash.
		String myRootServicesURL = new StringBuilder(String.valueOf(fRepository.getRepositoryURI())).append("rootservices").toString(); //$NON-NLS-1$
		// When the testdiscovery system property is true, a bundled example document is used
		// instead.
		if(Boolean.parseBoolean(System.getProperty("testdiscovery"))) { //$NON-NLS-1$
			myRootServicesURL = new StringBuilder(String.valueOf(fRepository.getRepositoryURI())).append("processexample/rootservices.xml").toString(); //$NON-NLS-1$
		}
		
		for (Iterator iterator = allFriends.iterator(); iterator.hasNext();) {
			Node friend = (Node) iterator.next();
			
			NodeList friendChildren = friend.getChildNodes();
			Node titleNode = fWorkingCopy.getNode(friendChildren, "title", "http://purl.org/dc/terms/");
			String friendTitle = titleNode.getFirstChild().getTextContent();
			//When reading, we must decode once
			friendTitle = UriUtil.decode(friendTitle);
		
			Node rootServicesNode = fWorkingCopy.getNode(friendChildren, "rootServices", "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/");
			Node rootServicesResourceNode = fWorkingCopy.getAttributeNode(rootServicesNode, "resource", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
			// The label combines the friend's title with the host of its root services URL; the
			// full URL is kept as the resource that is fetched later.
			ServerOption serverOption = new ServerOption(NLS.bind(Messages.ProjectLinkCreationPage_29, friendTitle, getHost(rootServicesResourceNode.getTextContent())), rootServicesResourceNode.getTextContent());
			servers.add(serverOption);
			
			if(rootServicesResourceNode.getTextContent().equals(myRootServicesURL)) {
				friendOfMyself = true;
			}
		}
		
		// Lets the user link within the same repository even when it is not listed as its own
		// friend.
		if(!friendOfMyself) {
			String hostname = getHost(myRootServicesURL);
			String applicationName = NLS.bind(Messages.ProjectLinkCreationPage_29, Messages.ProjectLinkCreationPage_35, hostname);

			ServerOption serverOption = new ServerOption(applicationName, myRootServicesURL);		
			servers.add(serverOption);
		}
		
		servers.add(new ServerOption(Messages.ProjectLinkCreationPage_17, ServerOption.SELECT_SERVER));
		final Object[] serversArray = servers.toArray();
		Arrays.sort(serversArray);
		
		DisplayHelper.asyncExec(fServerCombo.getControl(), new Runnable() {
			public void run() {
				fServerCombo.setInput(serversArray);
				// A length of 1 means only the placeholder exists, so the no-servers panel is
				// shown instead of an empty combo.
				if(serversArray.length > 1) {
					showServers();
					// The listener is removed around the programmatic selection of the
					// placeholder; otherwise updateForServerChange() would run and remove element
					// 0 before the user picks anything.
					fServerCombo.removeSelectionChangedListener(fServerComboListener);
					fServerCombo.setSelection(new StructuredSelection(serversArray[0]));
					fServerCombo.addSelectionChangedListener(fServerComboListener);
				} else {
					showNoServers();
				}
			}
		});		
	}
	
	private void showNoServers() {
		fStackLayout.topControl = fNoServers;
		updateShellSize();
	}
	
	private void showServers() {
		fStackLayout.topControl = fDialogArea;
		updateShellSize();
		fServerCombo.getCombo().setFocus();
	}
	
	/**
	 * Grows or shrinks the shell by the height change of the stack after a panel switch. For
	 * example, a stack that was 200 pixels high and now needs 260 makes the shell 60 pixels
	 * taller, while its width stays the same.
	 */
	private void updateShellSize() {
		Point beforeSize = fStackContainer.getSize();
		fStackContainer.layout();
		Point afterSize = fStackContainer.computeSize(beforeSize.x, SWT.DEFAULT, true);
		
		int yDiff = afterSize.y - beforeSize.y;
		
		Point shellSize = getShell().getSize();
		getShell().setSize(new Point(shellSize.x, shellSize.y + yDiff));
	}

	/**
	 * Accepts only status 200, 201 or 202; any other code, such as 404 or a 304 redirect status,
	 * becomes a TeamRepositoryException with the given message.
	 */
	private void handleResponse(Response response, String failureMessage)
			throws TeamRepositoryException {
		if (response.getStatusCode() != 200
				&& response.getStatusCode() != 201
				&& response.getStatusCode() != 202) {
			throw new TeamRepositoryException(failureMessage);
		}
	}
	
	/**
	 * Every error change also refreshes the wizard buttons, so a cleared or new error is reflected
	 * in Finish right away.
	 */
	@Override
	public void setErrorMessage(String errorMessage) {
		super.setErrorMessage(errorMessage);
		
		getWizard().getContainer().updateButtons();
	}

	/**
	 * Runs in the forked thread. Half of the 1000 ticks go to fetching the server's root services
	 * document, and half go to reading its catalogs.
	 */
	private void readAndPopulateServiceProviders(String serverURLString, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 1000); //$NON-NLS-1$
		String failureMessage = NLS.bind(Messages.ProjectLinkCreationPage_18, serverURLString);
		IServiceRunnable block = rawRestDoGetBlock(serverURLString, failureMessage, null);

		Response response = (Response) ((IClientLibraryContext) fRepository).callCancelableService(block, new SubProgressMonitor(monitor, 500));
		handleResponse(response, failureMessage);
		readServiceProvidersResponse(response, new SubProgressMonitor(monitor, 500));
	}
	
	/**
	 * Returns "" both for an empty selection and for the placeholder, so callers need only one
	 * check.
	 */
	private String getServerURL() {
		ISelection selection = fServerCombo.getSelection();
		if(selection.isEmpty())
			return ""; //$NON-NLS-1$
		
		return ((ServerOption)(((IStructuredSelection)selection).getFirstElement())).getResource();
	}

	/**
	 * Refills fCurrentServerTypes and fServiceProviderOptions for the newly selected server, then
	 * asks the UI thread to refilter link types and providers.
	 */
	private void readServiceProvidersResponse(Response response, IProgressMonitor monitor) throws TeamRepositoryException {
		fCurrentServerTypes.clear();
		String serviceProviderXml = fWorkingCopy.readResponse(response);
		Document serviceProviderXmlDocument = fWorkingCopy.constructDocument(serviceProviderXml);
		NodeList children = serviceProviderXmlDocument.getChildNodes();
		
		Node descriptionNode = fWorkingCopy.getNode(children, "Description", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
		NodeList descriptionNodeChildren = descriptionNode.getChildNodes();
			
		//To determine which service providers we can link to, first determine all the different service types
		List<ServiceProviderCatalogEntry> serviceProviderCatalogs = fWorkingCopy.getAllUniqueServicesProviderCatalogEntries(descriptionNodeChildren);
		
		for (ServiceProviderCatalogEntry entry : serviceProviderCatalogs) {
			fCurrentServerTypes.add(entry.getTagName());
		}
		
		// With no catalogs, the options are emptied and a message is shown; handleServerChange()
		// is not posted in this case, so the type combo keeps its earlier contents.
		if(serviceProviderCatalogs.isEmpty()) {
			fServiceProviderOptions = new ServiceProviderCatalogOption[0];
			DisplayHelper.asyncExec(fServiceProvidersViewer.getControl(), new Runnable() {
				public void run() {
					fServiceProvidersViewer.setInput(new String[]{Messages.ProjectLinkCreationPage_20});
					updateLinkPreview();
				}
			});
			return;
		}
		
		Set allOptions = new HashSet();
		for (ServiceProviderCatalogEntry serviceProviderCatalogEntry : serviceProviderCatalogs) {
			//Next, get the set of actual service providers from each provider type catalog on the specific server.
			String serviceProviderResource = serviceProviderCatalogEntry.getResourceUrl();
			String failureMessage = NLS.bind(Messages.ProjectLinkCreationPage_21, serviceProviderResource);
					
			Map<String, String> requestHeaders = new HashMap<String, String>();
			requestHeaders.put("OSLC-Core-Version", "2.0"); //$NON-NLS-1$ //$NON-NLS-2$
			// This request also asks for XML, unlike the lazy expansion in the content provider.
			requestHeaders.put("Accept", "application/xml"); //$NON-NLS-1$ //$NON-NLS-2$
			IServiceRunnable block = rawRestDoGetBlock(serviceProviderResource, failureMessage, requestHeaders);
			// The same monitor is passed to each catalog request, so cancelling stops the loop at
			// the next call.
			response = (Response) ((IClientLibraryContext) fRepository).callCancelableService(block, monitor);
			handleResponse(response, failureMessage);
			
			allOptions.addAll(determineServiceProviders(getDocumentFromResponse(response), serviceProviderCatalogEntry.getTagName(), getOslcVersionFromResponse(response)));
		}

		// Sorted by label after de-duplication; the order is kept when
		// getFilteredServiceProviderOptions() filters the array.
		ServiceProviderCatalogOption[] options = (ServiceProviderCatalogOption[]) allOptions.toArray(new ServiceProviderCatalogOption[allOptions.size()]);
		Arrays.sort(options);
		fServiceProviderOptions = options;

		DisplayHelper.asyncExec(fServiceCombo.getControl(), new Runnable() {
			public void run() {
				handleServerChange();
			}
		});
	}

	/**
	 * Works out which link types this project area supports: for each catalog type on its own
	 * server, it checks whether a provider titled with the project area's original name exists.
	 * Matching catalogs add their link types and record source project info in the working copy.
	 */
	private void determineLinkTypes(NodeList descriptionNodeChildren, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 2000); //$NON-NLS-1$
		
		String name = fWorkingCopy.getOriginalProjectAreaName();
		List<LinkRepresentation> linkTypeList = new ArrayList<LinkRepresentation>();
		
		//Determine the set of unique service providers catalog's that we can create links to
		List<ServiceProviderCatalogEntry> catalogEnties = fWorkingCopy.getAllUniqueServicesProviderCatalogEntries(descriptionNodeChildren);

		for (ServiceProviderCatalogEntry entry : catalogEnties) {
			String failureMessage = NLS.bind(Messages.ProjectLinkCreationPage_21, entry.getResourceUrl());
			Map<String, String> requestHeaders = new HashMap<String, String>();
			requestHeaders.put("OSLC-Core-Version", "2.0"); //$NON-NLS-1$ //$NON-NLS-2$

			IServiceRunnable block = rawRestDoGetBlock(entry.getResourceUrl(), failureMessage, requestHeaders);
			Response response = (Response) ((IClientLibraryContext) fRepository).callCancelableService(block, new SubProgressMonitor(monitor, 400));
			handleResponse(response, failureMessage);
			
			//Determine whether we can create links to that type of service provider
			List options = determineServiceProvidersRecursively(response, entry.getTagName(), new SubProgressMonitor(monitor, 400));
			for (Iterator iterator = options.iterator(); iterator.hasNext();) {
				ServiceProviderCatalogOption serviceProviderCatalogOption = (ServiceProviderCatalogOption) iterator.next();
				// A match is by exact, case-sensitive title; a project area listed under a
				// different name adds nothing for that catalog type.
				if(name.equals(serviceProviderCatalogOption.fLabel)) {
					LinkRepresentation[] linkTypes = createLinkRepresentations(LinkTypes.getLinkTypesForTagName(entry.getTagName()));
					linkTypeList.addAll(Arrays.asList(linkTypes));
					
					//Record this provider as source project info in the working copy.
					if(serviceProviderCatalogOption instanceof ServiceProviderOption) {
						ServiceProviderOption serviceProviderOption = (ServiceProviderOption)serviceProviderCatalogOption;
						fWorkingCopy.addSourceProjectInfo(serviceProviderOption.fServicesUrl, serviceProviderOption.fConsumerRegistryUrl, serviceProviderOption.fTagName);
					}
				}
			}
		}
		
		//Check in the case that the new server doesn't define any valid catalog's, but does forward
		//to another server that does. If so, read the link types from that server (and recursively from
		//any other forwarding servers).
		if(catalogEnties.isEmpty()) {
			String frontingServerRootServicesResource = fWorkingCopy.getFrontingServerRootServicesResource(new SubProgressMonitor(monitor, 100), descriptionNodeChildren);
			if(frontingServerRootServicesResource != null) {
				Document servicesXmlDocument = fWorkingCopy.readRootServicesXml(frontingServerRootServicesResource, monitor);
				NodeList children = servicesXmlDocument.getChildNodes();
				
				Node descriptionNode = fWorkingCopy.getNode(children, "Description", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
				descriptionNodeChildren = descriptionNode.getChildNodes();
				// Recurses into the fronting server's root services; that call sets fLinkTypes, so
				// this level returns without setting it.
				determineLinkTypes(descriptionNodeChildren, new SubProgressMonitor(monitor, 400));

				return;
			}
		} else {
			//Display all the link types that are valid against any of the additional servers.
			if(linkTypeList.size() > 0) {
				fLinkTypes = linkTypeList.toArray(new LinkRepresentation[0]);
				Arrays.sort(fLinkTypes);
			} else {
				// If no provider matches, NONE is the only type, so the combo is never empty.
				fLinkTypes = new LinkRepresentation[] { LinkRepresentation.NONE };
			}

			monitor.worked(500);
		}
	}

	/**
	 * Turns raw link type ids into combo entries and marks those whose labels clash. For example,
	 * two types that both label as "Uses" are both qualified, while a third unique label stays
	 * short.
	 */
	private LinkRepresentation[] createLinkRepresentations(String[] linkTypes) {
		if(linkTypes.length == 0)
			return new LinkRepresentation[]{LinkRepresentation.NONE};
		
		Set duplicates = ProjectLinkListLabelProvider.calculateDuplicateLabels(linkTypes, true);

		LinkRepresentation[] representations = new LinkRepresentation[linkTypes.length];
		for(int i = 0; i < linkTypes.length; i++) {
			representations[i] = new LinkRepresentation(linkTypes[i]);
			representations[i].needsQualification(duplicates.contains(representations[i].getLabel(true)));
		}
		
		return representations;
	}

	/**
	 * Parses the version 2.0 catalog format: under the root element's catalog node, each
	 * serviceProvider or serviceProviderCatalog child is either a reference (an rdf:resource
	 * attribute) or an inline node. Inline entries without the expected child are skipped.
	 */
	private ServiceProviderCatalog determineServiceProvidersOSLCCore(Document catalog) {
		ServiceProviderCatalog catalogObjs = new ServiceProviderCatalog();
		
		Node rootRDF = catalog.getDocumentElement();
		Node serviceProviderCatalog = fWorkingCopy.getNode(rootRDF.getChildNodes(), "ServiceProviderCatalog", "http://open-services.net/ns/core#");
		NodeList children = serviceProviderCatalog.getChildNodes();
		List<Node> serviceProviders = fWorkingCopy.getNodes(children, "serviceProvider", "http://open-services.net/ns/core#");
		for (Node serviceProvider : serviceProviders) {
			String serviceProviderRef = fWorkingCopy.getAttributeValue(serviceProvider, "resource", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
			if (serviceProviderRef != null) {
				catalogObjs.providerRefs.add(serviceProviderRef);
			} else {
				Node provider = fWorkingCopy.getNode(serviceProvider.getChildNodes(), "ServiceProvider", "http://open-services.net/ns/core#");
				if (provider != null) {
					catalogObjs.providers.add(provider);
				}
			}
		}
		
		List<Node> serviceProviderCatalogs = fWorkingCopy.getNodes(children, "serviceProviderCatalog", "http://open-services.net/ns/core#");
		for (Node serviceProviderCat : serviceProviderCatalogs) {
			String serviceProviderCatRef = fWorkingCopy.getAttributeValue(serviceProviderCat, "resource", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
			if (serviceProviderCatRef != null) {
				catalogObjs.providerCatalogRefs.add(serviceProviderCatRef);
			} else {
				Node providerCatalog = fWorkingCopy.getNode(serviceProviderCat.getChildNodes(), "ServiceProviderCatalog", "http://open-services.net/ns/core#");
				if (providerCatalog != null) {
					catalogObjs.providerCatalogs.add(providerCatalog);
				}
			}
		}
		
		return catalogObjs;
	}
	
	/**
	 * Parses the older discovery format. If there is no top catalog node, entries are looked for
	 * directly under the document. This format yields inline providers and nested catalogs only,
	 * never references.
	 */
	private ServiceProviderCatalog determineServiceProvidersOSLCPreCore(Document catalog) {
		ServiceProviderCatalog catalogObjs = new ServiceProviderCatalog();
		
		NodeList children = catalog.getChildNodes();
		
		Node serviceProviderCatalog = fWorkingCopy.getNode(children, "ServiceProviderCatalog", "http://open-services.net/xmlns/discovery/1.0/");
		if(serviceProviderCatalog != null)
			children = serviceProviderCatalog.getChildNodes();
		
		List entries = fWorkingCopy.getNodes(children, "entry", "http://open-services.net/xmlns/discovery/1.0/");
		
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			Node entry = (Node) iterator.next();
			Node serviceProvider = fWorkingCopy.getNode(entry.getChildNodes(), "ServiceProvider", "http://open-services.net/xmlns/discovery/1.0/");
			if(serviceProvider != null) {
				catalogObjs.providers.add(serviceProvider);
			} else {
				Node nestedServiceProviderCatalog = fWorkingCopy.getNode(entry.getChildNodes(), "ServiceProviderCatalog", "http://open-services.net/xmlns/discovery/1.0/");
				if(nestedServiceProviderCatalog != null) {
					catalogObjs.providerCatalogs.add(nestedServiceProviderCatalog);
				}
			}
		}
		
		return catalogObjs;
	}
	
	/**
	 * Builds one leaf option per provider node; each node must have a title with a text child. A
	 * missing details node leaves the target URL as "".
	 */
	private List< ServiceProviderOption> getServiceProviderOptions(List<Node> serviceProviderNodes, String tagName, String oslcVersion) {
		List<ServiceProviderOption> serviceProviderOptions = new ArrayList<ServiceProviderOption>();
		for (Node serviceProvider : serviceProviderNodes) {
			NodeList serviceProviderChildren = null;
			serviceProviderChildren = serviceProvider.getChildNodes();
			Node titleNode = fWorkingCopy.getNode(serviceProviderChildren, "title", "http://purl.org/dc/terms/");
			String name = titleNode.getFirstChild().getTextContent();
			
			Node detailsNode = null;
			if ("2.0".equals(oslcVersion)) {
				detailsNode = fWorkingCopy.getNode(serviceProviderChildren, "details", "http://open-services.net/ns/core#");
			} else {
				detailsNode = fWorkingCopy.getNode(serviceProviderChildren, "details", "http://open-services.net/xmlns/discovery/1.0/");
			}
			
			String url = "";
			if (detailsNode != null) {
				url = fWorkingCopy.getAttributeValue(detailsNode, "resource", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
			}
		
			String servicesUrl = null;
			if ("2.0".equals(oslcVersion)) {
				// In version 2.0 the services URL is the provider's own rdf:about; in the older
				// format it comes from a separate services node.
				servicesUrl = fWorkingCopy.getAttributeValue(serviceProvider, "about", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
			} else {
				Node servicesNode = fWorkingCopy.getNode(serviceProviderChildren, "services", "http://open-services.net/xmlns/discovery/1.0/");
				servicesUrl = fWorkingCopy.getAttributeValue(servicesNode, "resource", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
			}
			
			// The consumer registry is optional and stays null when the node is absent.
			Node consumerRegistryNode = fWorkingCopy.getNode(serviceProviderChildren, "consumerRegistry", "http://galbenia.net/xmlns/prod/jazz/process/1.0/");
			String consumerRegistryUrl = null;
			if(consumerRegistryNode != null) {
				consumerRegistryUrl = fWorkingCopy.getAttributeValue(consumerRegistryNode, "resource", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
			}
			
			ServiceProviderOption option = new ServiceProviderOption(name, url, consumerRegistryUrl, servicesUrl, tagName);
			serviceProviderOptions.add(option);
		}
		return serviceProviderOptions;
	}

	/**
	 * Fetches each referenced provider document in turn, keeps the ServiceProvider found under its
	 * root, and turns those nodes into options. A NullProgressMonitor is used, so these requests
	 * report no progress.
	 */
	private List<ServiceProviderOption> getServiceProviderOptionsFromReferences(List<String> serviceProviderRefs, String tagName, String oslcVersion) throws TeamRepositoryException {
		List<Node> providers = new ArrayList<Node>();
		for (String serviceProviderRef : serviceProviderRefs) {
			String failureMessage = NLS.bind(Messages.ProjectLinkCreationPage_38, serviceProviderRef);
			Map<String, String> requestHeaders = new HashMap<String, String>();
			requestHeaders.put("OSLC-Core-Version", "2.0"); //$NON-NLS-1$ //$NON-NLS-2$
			IServiceRunnable block = rawRestDoGetBlock(serviceProviderRef, failureMessage, requestHeaders);
			Response response = (Response) ((IClientLibraryContext) fRepository).callCancelableService(block, new NullProgressMonitor());
			handleResponse(response, failureMessage);
			
			String serviceProviderCatalogXml = fWorkingCopy.readResponse(response);
			Node rootNode = fWorkingCopy.constructDocument(serviceProviderCatalogXml).getDocumentElement();
			
			Node provider = fWorkingCopy.getNode(rootNode.getChildNodes(), "ServiceProvider", "http://open-services.net/ns/core#");
			if (provider != null) {
				providers.add(provider);
			}
		}
		return getServiceProviderOptions(providers, tagName, oslcVersion);
	}
	
	private List<ServiceProviderCatalogOption> getServiceProviderCatalogOptions(List<Node> serviceProviderCatalogNodes, String tagName, String oslcVersion) {
		List<ServiceProviderCatalogOption> catalogOptions = new ArrayList<ServiceProviderCatalogOption>();
		for (Node nestedServiceProviderCatalog : serviceProviderCatalogNodes) {
			NodeList serviceProviderChildren = nestedServiceProviderCatalog.getChildNodes();
			// Catalog nodes must carry a title and an rdf:about attribute, which become the
			// option's label and the URL fetched on expansion.
			Node titleNode = fWorkingCopy.getNode(serviceProviderChildren, "title", "http://purl.org/dc/terms/");
			String name = titleNode.getFirstChild().getTextContent();
			
			Node attributeNode = fWorkingCopy.getAttributeNode(nestedServiceProviderCatalog, "about", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
			String url = attributeNode.getTextContent();
			
			ServiceProviderCatalogOption option = new ServiceProviderCatalogOption(name, url, tagName);
			catalogOptions.add(option);
		}
		return catalogOptions;
	}
	
	private List<ServiceProviderCatalogOption> getServiceProviderCatalogOptionsFromReferences(List<String> serviceProviderCatalogRefs, String tagName) {
		List<ServiceProviderCatalogOption> catalogOptions = new ArrayList<ServiceProviderCatalogOption>();
		for (String catalogRef : serviceProviderCatalogRefs) {
			// A referenced catalog has not been fetched yet, so it gets a generic label;
			// determineServiceProvidersAndUpdateCatalogName() replaces it with the real title when
			// the node is expanded.
			String name = Messages.ProjectLinkCreationPage_31;
			ServiceProviderCatalogOption option = new ServiceProviderCatalogOption(name, catalogRef, tagName);
			catalogOptions.add(option);
		}
		return catalogOptions;
	}
	
	/**
	 * Parses one catalog level without following nested catalogs; the tree fetches those lazily on
	 * expansion. The result lists inline providers, inline catalogs, referenced providers and
	 * referenced catalogs, in that order.
	 */
	private List determineServiceProviders(Document catalog, String tagName, String oslcResponseVersion) throws TeamRepositoryException {
		ServiceProviderCatalog catalogObjs = null;
		// The core parser is used only when it was enabled at initialize() and the server answered
		// with version 2.0; otherwise the older format is assumed.
		if (fIsOSLCCoreEnabled && "2.0".equals(oslcResponseVersion)) {
			catalogObjs = determineServiceProvidersOSLCCore(catalog);
		} else {
			catalogObjs = determineServiceProvidersOSLCPreCore(catalog);
		}
		
		List serviceProviders = new ArrayList();
		serviceProviders.addAll(getServiceProviderOptions(catalogObjs.providers, tagName, oslcResponseVersion));
		serviceProviders.addAll(getServiceProviderCatalogOptions(catalogObjs.providerCatalogs, tagName, oslcResponseVersion));
		serviceProviders.addAll(getServiceProviderOptionsFromReferences(catalogObjs.providerRefs, tagName, oslcResponseVersion));
		serviceProviders.addAll(getServiceProviderCatalogOptionsFromReferences(catalogObjs.providerCatalogRefs, tagName));
		
		return serviceProviders;
	}
	
	/**
	 * Unlike determineServiceProviders(), this fetches every nested catalog right away and adds
	 * its providers, so determineLinkTypes() can look at the whole tree. The nested catalogs
	 * themselves are also in the result.
	 */
	private List determineServiceProvidersRecursively(Response response, String tagName, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 2000); //$NON-NLS-1$
		String oslcResponseVersion = response.getResponseHeader("OSLC-Core-Version"); //$NON-NLS-1$
		String serviceProviderCatalogXml = fWorkingCopy.readResponse(response);
		Document serviceProviderCatalogXmlDocument = fWorkingCopy.constructDocument(serviceProviderCatalogXml);
		
		ServiceProviderCatalog catalogObjs = null;
		if (fIsOSLCCoreEnabled && "2.0".equals(oslcResponseVersion)) {
			catalogObjs = determineServiceProvidersOSLCCore(serviceProviderCatalogXmlDocument);
		} else {
			catalogObjs = determineServiceProvidersOSLCPreCore(serviceProviderCatalogXmlDocument);
		}

		
		List serviceProviders = new ArrayList();
		serviceProviders.addAll(getServiceProviderOptions(catalogObjs.providers, tagName, oslcResponseVersion));
		serviceProviders.addAll(getServiceProviderOptionsFromReferences(catalogObjs.providerRefs, tagName, oslcResponseVersion));
		List<ServiceProviderCatalogOption> catalogList = new ArrayList<ServiceProviderCatalogOption>();
		catalogList.addAll(getServiceProviderCatalogOptions(catalogObjs.providerCatalogs, tagName, oslcResponseVersion));
		catalogList.addAll(getServiceProviderCatalogOptionsFromReferences(catalogObjs.providerCatalogRefs, tagName));
		
		serviceProviders.addAll(catalogList);
		
		//It's possible for top level service provider catalogs to contain nested service provider catalogs,
		//which we need to retrieve to find out if they contain service providers we can link to.
		for (ServiceProviderCatalogOption catalog : catalogList) {		
			String failureMessage = NLS.bind(Messages.ProjectLinkCreationPage_21, catalog.fUrl);
			Map<String, String> requestHeaders = new HashMap<String, String>();
			requestHeaders.put("OSLC-Core-Version", "2.0"); //$NON-NLS-1$ //$NON-NLS-2$
			IServiceRunnable block = rawRestDoGetBlock(catalog.fUrl, failureMessage, requestHeaders);
			// Each nested catalog gets an equal share of 1000 ticks for the request and again for
			// the recursion; with three catalogs, each call gets 333. The loop runs only when the
			// list is non-empty, so the division is safe.
			Response newResponse = (Response) ((IClientLibraryContext) fRepository).callCancelableService(block, new SubProgressMonitor(monitor, 1000 / catalogList.size()));
			handleResponse(newResponse, failureMessage);
			
			serviceProviders.addAll(determineServiceProvidersRecursively(newResponse, tagName, new SubProgressMonitor(monitor, 1000 / catalogList.size())));
		}
		
		return serviceProviders;
	}

	/**
	 * Shows one of three states: no link type chosen, a type but no leaf provider selected, or a
	 * full sentence using the project name, the type label and the target. Uses-type links and
	 * other links use different sentence templates.
	 */
	private void updateLinkPreview() {
		String linkTypeString = null;
		String targetName = null;
		if(fCurrentLink != null && fCurrentLink != LinkRepresentation.NONE) {
			linkTypeString = fCurrentLink.getLabel(false);
		}
		IStructuredSelection structuredSelection = (IStructuredSelection)fServiceProvidersViewer.getSelection();
		if(!structuredSelection.isEmpty() && structuredSelection.getFirstElement() instanceof ServiceProviderOption) {
			ServiceProviderOption serviceProviderOption = (ServiceProviderOption)structuredSelection.getFirstElement();
			targetName = serviceProviderOption.fLabel;
		}
		
		if (linkTypeString == null){
			fLinkPreviewLabel.setImage(null);
			fLinkPreviewLabel.setText(Messages.ProjectLinkCreationPage_33);
		} else if (targetName == null) {
			fLinkPreviewLabel.setImage(null);
			fLinkPreviewLabel.setText(Messages.ProjectLinkCreationPage_34);
		} else {
			fLinkPreviewLabel.setImage(fLinkLabelProvider.getLinkImage(fCurrentLink.getType()));
			
			// Is it uses or usedBy?
			if (LinkTypes.isUsesLinkType(fCurrentLink.getType())){
				fLinkPreviewLabel.setText(NLS.bind(Messages.ProjectLinkCreationPage_36, new String[]{ fWorkingCopy.getProjectAreaName() , linkTypeString, targetName }));
			} else {
				fLinkPreviewLabel.setText(NLS.bind(Messages.ProjectLinkCreationPage_37, new String[]{ fWorkingCopy.getProjectAreaName() , linkTypeString, targetName }));
			}
		}
	}
	
	/**
	 * Returns null unless a leaf provider is selected, matching canFinish(). The new link copies
	 * the current link type and the provider's label and URLs.
	 */
	protected IProjectLink getProjectAreaLink() {
		Object selection = ((IStructuredSelection)fServiceProvidersViewer.getSelection()).getFirstElement();
		if(!(selection instanceof ServiceProviderOption))
			return null;
		
		ServiceProviderOption serviceProvider = (ServiceProviderOption)selection;
		IProjectLink newProjectLink = (IProjectLink) IProjectLink.ITEM_TYPE.createItem();		
		newProjectLink.setLinkType(fCurrentLink.getType());
		newProjectLink.setLabel(serviceProvider.toString());
		newProjectLink.setTargetUrl(serviceProvider.fUrl);
		newProjectLink.setTargetServicesUrl(serviceProvider.fServicesUrl);
		newProjectLink.setTargetConsumerRegistryUrl(serviceProvider.fConsumerRegistryUrl);
		return newProjectLink;
	}

	/**
	 * Catalog nodes and message strings are not valid targets; only a leaf provider allows Finish.
	 */
	protected boolean canFinish() {
		Object selection = ((IStructuredSelection)fServiceProvidersViewer.getSelection()).getFirstElement();
		return selection instanceof ServiceProviderOption;
	}
	
	/**
	 * Wraps a GET in a block that runs later through callCancelableService; headers are added only
	 * when a non-empty map is given. URI syntax errors keep their own message, and repository
	 * errors are rewrapped with failureMessage.
	 */
	private IServiceRunnable rawRestDoGetBlock(final String resourceUrlString, final String failureMessage, final Map<String, String> requestHeaders) {
		IServiceRunnable block = new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				IRawRestClientConnection connection = null;
				try {
					URI url = new URI(resourceUrlString);
					connection = fRepository.getRawRestServiceClient().getConnection(url);

					if (requestHeaders != null && requestHeaders.size() > 0) {
						for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
							connection.addRequestHeader(header.getKey(), header.getValue());
						}
					}
					return connection.doGet();
				} catch (URISyntaxException e) {
					throw new TeamRepositoryException(e.getMessage(), e);
				} catch (TeamRepositoryException e) {
					throw new TeamRepositoryException(failureMessage, e);
				}
			}
		};
		return block;
	}

	/**
	 * Frees the link label provider's resources; the null check stops a second dispose from
	 * touching it again.
	 */
	public void dispose() {
		if(fLinkLabelProvider != null) {
			fLinkLabelProvider.dispose();
			fLinkLabelProvider = null;
		}
		super.dispose();
	}
	
	/**
	 * Returns "" for an unparsable URL; java.net.URI.getHost() returns null when the URL parses
	 * but has no host part.
	 */
	private String getHost(String url) {
		try {
			return new URI(url).getHost();
		} catch (URISyntaxException e) {
			return "";
		}
	}
	
	/**
	 * Keeps the options whose tag matches the current link type's tag, keeping their sorted order;
	 * with no options read, it returns an empty array without looking at fCurrentLink.
	 */
	private ServiceProviderCatalogOption[] getFilteredServiceProviderOptions() {
		if(fServiceProviderOptions.length > 0) {
			String tagName = LinkTypes.getTagNameForLinkType(fCurrentLink.getType());
			List<ServiceProviderCatalogOption> filteredOptions = new ArrayList<ServiceProviderCatalogOption>();
			
			for(ServiceProviderCatalogOption option : fServiceProviderOptions) {
				if(option.fTagName.equals(tagName)) {
					filteredOptions.add(option);
				}
			}
			
			return filteredOptions.toArray(new ServiceProviderCatalogOption[0]);
		}
		
		return new ServiceProviderCatalogOption[0];
	}

	/**
	 * Used when a catalog node is expanded: it finds the catalog's title, writes it into the
	 * node's label and refreshes that node, then parses the providers beneath it.
	 */
	private List determineServiceProvidersAndUpdateCatalogName(Response response, String tagName, ServiceProviderCatalogOption providerCatalog) throws TeamRepositoryException {
		String oslcResponseVersion = getOslcVersionFromResponse(response);
		Document serviceProviderCatalogXmlDocument = getDocumentFromResponse(response);

		Node serviceProviderCatalog = null;
		// Chooses where the catalog node sits from the response version alone, independent of
		// fIsOSLCCoreEnabled.
		if ("2.0".equals(oslcResponseVersion)) {
			Node rootRDF = serviceProviderCatalogXmlDocument.getDocumentElement();
			serviceProviderCatalog = fWorkingCopy.getNode(rootRDF.getChildNodes(), "ServiceProviderCatalog", "http://open-services.net/ns/core#");
		} else {
			NodeList children = serviceProviderCatalogXmlDocument.getChildNodes();
			serviceProviderCatalog = fWorkingCopy.getNode(children, "ServiceProviderCatalog", "http://open-services.net/xmlns/discovery/1.0/");
		}
		
		if (serviceProviderCatalog != null) {
			Node titleNode = fWorkingCopy.getNode(serviceProviderCatalog.getChildNodes(), "title", "http://purl.org/dc/terms/");
			if(titleNode != null) {
				// Changing the label does not change equals() or hashCode(), since those use only
				// URL and tag.
				providerCatalog.fLabel = titleNode.getFirstChild().getTextContent();
				fServiceProvidersContentProvider.updatePresentation(providerCatalog);
			}
		}

		return determineServiceProviders(serviceProviderCatalogXmlDocument, tagName, oslcResponseVersion);
	}

	/**
	 * Reads the full response body and parses it; the body is consumed, so a response can be read
	 * only once.
	 */
	private Document getDocumentFromResponse(Response response) throws TeamRepositoryException {
		String serviceProviderCatalogXml = fWorkingCopy.readResponse(response);
		return fWorkingCopy.constructDocument(serviceProviderCatalogXml);
	}
	
	private String getOslcVersionFromResponse(Response response) {
		return response.getResponseHeader("OSLC-Core-Version"); //$NON-NLS-1$
	}
}
