/*
 * Shows a checkbox tree of the sparse-load model and keeps tri-state checks: a full check, a grey
 * check for a partly chosen folder, or none. updateModel makes the model the viewer input, then
 * runs precacheTree in the wizard container with progress. precacheTree walks ancestor reports for
 * each versionable to load and records which nodes to check and which folders to expand, and
 * updateModel applies these afterwards and grey-checks their ancestors. A check-state listener
 * keeps the states consistent as the user clicks, and getFullyCheckedElements returns only the
 * checked, non-grey nodes. An expandable copy-area picker is built once, by createBody or by
 * setSparseInput, whichever first has an input, and its status feeds validationStatus.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import com.ibm.team.enterprise.metadata.ui.query.util.UIUtils;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class SelectFilesToLoadPage extends WizardPage implements
		IPropertyChangeListener {

	private CheckboxTreeViewer viewer;

	/**
	 * Chooses between placing the copy area inside a collapsible twistie or directly on the page.
	 */
	private final boolean showAdvancedTwistie = true;
	/**
	 * Set by createCopyFileAreaExpander so a later setSparseInput does not build the copy area a
	 * second time.
	 */
	private boolean bCopyFileAreaExist = false;
	 
	private DataBindingContext dataBindingContext;
	/**
	 * Collects the connection status observable from each copy-area combo built in
	 * createCopyFileAreaPart.
	 */
	private final CombinedStatus validationStatus = new CombinedStatus();
	private SparseInput sparseInput;
	
	protected SelectFilesToLoadPage() {
		super(""); //$NON-NLS-1$
	}
	
	/**
	 * Clears root and, recursively, every descendant the provider has already cached; null cached
	 * kids count as none, so recursion stops at nodes whose children were never loaded.
	 */
	private void uncheckKnownSubtree(Object root, SparseLoadFilesContentProvider provider) {
		viewer.setChecked(root, false);
		Object[] kids = provider.getCachedKids(root);
		int numKids = (kids == null) ? 0 : kids.length;
		for (int i=0; i<numKids; i++)
			uncheckKnownSubtree(kids[i], provider);
	}
	
	/**
	 * Grey-checks each ancestor, starting from the parent; the first ancestor that is not a
	 * SparseLoadNode is grey-checked too before the loop stops.
	 */
	private void greyCheckParents(Object obj) {
		while (obj instanceof SparseLoadNode) {
			obj = ((SparseLoadNode) obj).getParent();
			viewer.setGrayChecked(obj, true);
		}
	}
	
	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// The control is set before the body is built, so getControl returns this composite, which
		// setSparseInput relies on.
		super.setControl(composite);
		createBody(composite);
	}
	
	private void createBody(Composite composite) {
		
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		viewer = new CheckboxTreeViewer(composite);
		final SparseLoadFilesContentProvider provider = new SparseLoadFilesContentProvider();
		viewer.setContentProvider(provider);
		viewer.setLabelProvider(provider);
		viewer.setComparator(new ViewerComparator());
		viewer.setUseHashlookup(true);
		viewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object obj = event.getElement();
				boolean checked = event.getChecked();
				// A user click always leaves the node either fully checked or unchecked, never
				// partial.
				viewer.setGrayed(obj, false); // Setting the checkbox unsets its greyness
				Object[] kids = provider.getCachedKids(obj);
				int numKids = (kids == null) ? 0 : kids.length;
				// Whether the node was checked or unchecked, its cached descendants are cleared,
				// so a node and its own descendants are never checked at the same time.
				if (numKids > 0) {
					// Make sure all kids get unchecked by the checkbox auto-dance
					for (int i=0; i<numKids; i++)
						uncheckKnownSubtree(kids[i], provider);
				}
				if (!checked) {
					// Check to see if we need to un-grey any parent nodes
					while (obj instanceof SparseLoadNode) {
						obj = ((SparseLoadNode) obj).getParent();
						if (viewer.getChecked(obj)) {
							/* Check to see if there are any remaining checked siblings, and if not, uncheck the grayed folder */
							boolean anyChecked = false;
							Object[] cachedKids = provider.getCachedKids(obj);
							int numCachedKids = (cachedKids == null) ? 0 : cachedKids.length;
							for (int i = 0; i<numCachedKids && !anyChecked; i++) {
								if (viewer.getChecked(cachedKids[i]))
									anyChecked = true;
							}
							if (!anyChecked)
								viewer.setGrayChecked(obj, false);
						}
					}
				} else {
					// Checking a node marks every ancestor as partly selected.
					greyCheckParents(obj);
				}
			}});
		
		setTitle(Messages.SparseLoadWizard_SelectFilesToLoadPage_Title);
		setDescription(Messages.SparseLoadWizard_SelectFilesToLoadPage_Description);

		// Make sure the "Show advanced feature" is visible
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 250;
		viewer.getTree().setLayoutData(gridData);
		
		// Without an input yet, setSparseInput builds the copy area later.
		if (getSparseInput() != null)
		  createCopyFileAreaExpander(composite);
	}

	/**
	 * Only loads the model when the viewer has none, so calling it again keeps the user's current
	 * checks.
	 */
	public void ensureModelExists(SparseLoadModel model) {
		if (!(viewer.getInput() instanceof SparseLoadModel))
			updateModel(model);
	}

	public void updateModel(final SparseLoadModel model) {
		// The input is set first so the content provider is bound before precacheTree fetches it
		// from the viewer.
		viewer.setInput(model);
		final List<SparseLoadNode> initiallyExpandedFolders = new ArrayList<SparseLoadNode>();
		final List<SparseLoadNode> initiallyCheckedElements = new ArrayList<SparseLoadNode>();
		try {
			// Runs forked and cancelable. A TeamRepositoryException is wrapped so it can leave the
			// runnable and be shown in an error dialog. After an error or a cancel, whatever the
			// two lists already hold is still applied below.
			this.getWizard().getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						precacheTree(model, initiallyCheckedElements, initiallyExpandedFolders, monitor);
					} catch (TeamRepositoryException ex) {
						throw new InvocationTargetException(ex);
					}
				}});
		} catch (InvocationTargetException ex) {
			UIUtils.showError(Messages.SparseLoadWizard_Error, Messages.SparseLoadWizard_SelectFilesToLoadPage_ErrorSearchingForFiles, ex.getTargetException());
		} catch (InterruptedException ex) {
			// do nothing; cancelled by user
		}
		// Expand the folders recorded while precaching the tree
		for (SparseLoadNode folder : initiallyExpandedFolders)
			viewer.expandToLevel(folder, 1);
		// Check the previously-checked elements
		Object[] initCheckArray = initiallyCheckedElements.toArray();
		// Replaces every existing check with exactly this set.
		viewer.setCheckedElements(initCheckArray);
		// Grey the ancestors of previously-checked nodes, since these are partially-
		// checked folders
		for (Object obj : initCheckArray)
			greyCheckParents(obj);
	}
	
	/**
	 * Clears both output lists and caches the model's children. It searches further only when
	 * there is exactly one child and it is a workspace connection; that child's components are
	 * then cached. For each component in getVersionablesToLoad, ancestor reports for its UUIDs are
	 * followed down the cached tree one level per name-item pair.
	 */
	public void precacheTree(SparseLoadModel model, List<SparseLoadNode> initiallyCheckedElements, List<SparseLoadNode> initiallyExpandedFolders, IProgressMonitor monitor) throws TeamRepositoryException {
		initiallyCheckedElements.clear();
		initiallyExpandedFolders.clear();
		final SparseLoadFilesContentProvider contentProvider = (SparseLoadFilesContentProvider)viewer.getContentProvider();
		// Compute & cache the sandboxes only (repo workspaces and components)
		Object[] rwsNode = contentProvider.precomputeCacheFor(model, monitor);
		Object[] compNodes = null;
		// Any other shape, such as no child or several, leaves compNodes null, so nothing is
		// checked or expanded.
		if ((rwsNode != null) && (rwsNode.length == 1) && (rwsNode[0] instanceof IWorkspaceConnection))
			compNodes = contentProvider.precomputeCacheFor(rwsNode[0], monitor);
		
		if (compNodes != null) {
			// Loop through the Loads we have to make and see if the precalculated nodes match
			Iterator<Map.Entry<UUID, Set<UUID>>> toLoad = model.getVersionablesToLoad().entrySet().iterator();
			while (toLoad.hasNext()) {
				Map.Entry<UUID, Set<UUID>> thisCompLoads = toLoad.next();
				// Kept per component, so a folder holding several loaded files is recorded for
				// expansion only once.
				Set<UUID> processedFolders = new HashSet<UUID>();
				
				// The configuration comes from the model's workspace to load from, keyed by this
				// entry's component UUID.
				IConfiguration config = model.getWorkspaceToLoadFrom().configuration((IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(thisCompLoads.getKey(),null));
				// Create a list of IVersionableHandle's
				List<IVersionableHandle> versionableHandles = new ArrayList<IVersionableHandle>();
				for (UUID thisFileUUID : thisCompLoads.getValue())
					versionableHandles.add((IVersionableHandle)IFileItem.ITEM_TYPE.createItemHandle(thisFileUUID,null));
				List<IAncestorReport> reports = config.determineAncestorsInHistory(versionableHandles, monitor);
				for (IAncestorReport report : reports) {
					Object[] potentialNodes = compNodes;
					List<INameItemPair> niPairs = report.getNameItemPairs();
					int numPairs = niPairs.size();
					// Trace with pairs [root, src, Main.java]: i=0 matches root among the
					// candidates and loads its children; i=1 matches src, which is second-to-last,
					// so it is expanded; i=2 matches Main.java, the last, so it is checked.
					for (int i=0; i<numPairs; i++) {
						// Drill down in the precalculated nodes until we find the one(s) that match this report
						int numPotentialNodes = (potentialNodes == null) ? 0 : potentialNodes.length;
						INameItemPair niPair = niPairs.get(i);
						
						SparseLoadNode matchingNode = null;
						for (int j=0; j<numPotentialNodes && matchingNode==null; j++) {
							if (potentialNodes[j] instanceof SparseLoadNode) {
								SparseLoadNode node = (SparseLoadNode)potentialNodes[j];
								if (node.getHandle().getItemId().equals(niPair.getItem().getItemId()))
									matchingNode = node;
							}
						}
						// potentialNodes is left unchanged, so the next pair is matched against
						// the same level; report entries with no node of their own are skipped
						// this way.
						if (matchingNode == null) {
							// No precalculated node for this pair; try the next pair
							continue;
						}
						// Special case checking of the last element, rather than checking
						// the ancestors
						if (i == (numPairs - 1)) {
							// Record this matching node as something that we want to check
							initiallyCheckedElements.add(matchingNode);
						} else {
							// Special case the second-to-last element - record it
							// so we can initially expand it later
							if (i == (numPairs - 2)) {
								UUID folderUUID = matchingNode.getHandle().getItemId();
								// HashSet.add returns false for a folder already recorded, which
								// prevents duplicate expansion.
								if (processedFolders.add(folderUUID))
									initiallyExpandedFolders.add(matchingNode);
							}
							// Set up for the next time through the loop
							potentialNodes = contentProvider.precomputeCacheFor(matchingNode, monitor);
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Keeps checked elements that are not greyed; a grey check only marks a folder with some
	 * chosen descendants.
	 */
	public List<Object> getFullyCheckedElements() {
		List<Object> fullyCheckedElements = new ArrayList<Object>();
		Object[] allCheckedElements = viewer.getCheckedElements();
		int numElements = (allCheckedElements == null) ? 0 : allCheckedElements.length;
		for (int i=0; i<numElements; i++)
			if (!viewer.getGrayed(allCheckedElements[i]))
				fullyCheckedElements.add(allCheckedElements[i]);
		return fullyCheckedElements;
	}

	public void setSparseInput(SparseInput sparseInput) {
		this.sparseInput = sparseInput;
		
		// Builds the copy area here only if createBody skipped it; createControl must already have
		// run, since getControl is cast to the parent composite.
		if (!bCopyFileAreaExist)
			createCopyFileAreaExpander((Composite) getControl());
	}
	
	private SparseInput getSparseInput() {
		return sparseInput;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (dataBindingContext != null)
			dataBindingContext.dispose();
		
		if (sparseInput != null)
			sparseInput.removePropertyChangeListener(this);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only this property refreshes the wizard buttons, so their enablement follows changes to
		// the input's error message.
		if (event.getProperty().equals("com.ibm.team.filesystem.ide.ui.ErrorMessageProperty")) //$NON-NLS-1$
			getContainer().updateButtons();
	}

	private void createCopyFileAreaExpander(final Composite parent) {
		bCopyFileAreaExist = true;
		final WidgetFactoryContext context = WidgetFactoryContext.forWizardPage(this);
		// Created once per page because the guard flag is set above; dispose releases it.
		dataBindingContext = new DataBindingContext();
		
		if (showAdvancedTwistie) {
			WidgetToolkit toolkit = context.getToolkit();
			ExpandableComposite copyFileAreaPart = toolkit.createExpandableComposite(parent, ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT);
			copyFileAreaPart.setText(Messages.SparseLoadWizard_SelectFilesToLoadPage_AdvancedFeatures);
			copyFileAreaPart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			copyFileAreaPart.addExpansionListener(new ExpansionAdapter() {
				public void expansionStateChanged(ExpansionEvent e) {
					// Re-layout and resize the container so expanding the twistie makes room
					// instead of clipping its contents.
					parent.layout();
					
					IWizardContainer container = getContainer();
					if(container instanceof IWizardContainer2) {
						((IWizardContainer2) container).updateSize();
					}
				}
			});
			
			Composite composite = new Composite(copyFileAreaPart, SWT.NONE);
			copyFileAreaPart.setClient(composite);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			createCopyFileAreaPart(composite, context);
			// The three-column layout is applied after the combo has added its widgets to the
			// composite.
			GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);
			
			// if eclipse sandbox is currently selected, the section starts collapsed.
			copyFileAreaPart.setExpanded(!isEclipseSandboxSelected());		
		} else {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			createCopyFileAreaPart(composite, context);
			GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);
		}
		
		parent.layout();
	}

	private void createCopyFileAreaPart(final Composite composite, final WidgetFactoryContext context) {
		CopyFileAreaCombo copyFileAreaCombo = new CopyFileAreaCombo(composite, context, getCopyFileAreaComboDescription()) {
			
			@Override
			protected boolean filterSandbox(ISandbox sandbox) {
				// Hides any sandbox whose root storage id equals the page's fixed storage id.
				return !getStorageIdForPage().equals(sandbox.getRoot().getStorageId());
			}
			
			@Override
			protected ILocation createSandboxLocation(Shell shell) {
				return SelectFilesToLoadPage.this.createSandboxLocation(shell);
			}
		};
		IObservableValue connectionStatus = copyFileAreaCombo.connectLoadInput(getSparseInput(), dataBindingContext);
		validationStatus.addStatus(connectionStatus);
	}

	private String getStorageIdForPage() {
		return "com.ibm.team.filesystem.hfs"; //$NON-NLS-1$
	}
	
	/**
	 * Opens a directory chooser starting at the Eclipse workspace root location; a cancelled
	 * dialog returns null.
	 */
	private ILocation createSandboxLocation(Shell shell) {
		DirectoryDialog dialog = new DirectoryDialog(shell);
		dialog.setFilterPath(new PathLocation(ResourcesPlugin.getWorkspace().getRoot().getLocation()).toOSString());
		String pathString = dialog.open();
		if (pathString != null) {
			IPath path = Path.fromOSString(pathString);
			return new PathLocation(path);
		}
		return null;
	}
	
	private String getCopyFileAreaComboDescription() {
		return Messages.SparseLoadWizard_SelectFilesToLoadPage_CopyFileAreaPickerDescription;
	}
	
	/**
	 * True only when the current sandbox path adapts to an IPath equal to the workspace root
	 * location; a path that does not adapt counts as false. getSparseInput must be non-null here.
	 */
	private boolean isEclipseSandboxSelected() {
		ILocation curSandboxPath = getSparseInput().getSandboxPath();
		Object adapted = curSandboxPath.getAdapter(IPath.class);
		if (adapted == null)
			return false;
		
		IPath rootPath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		return rootPath.equals(adapted);
	}
}
