/*
 * Shows a project area's links in a two-column table sorted by link type, with Create and Remove
 * buttons and a context menu for opening links. createContent builds the widgets. It must run
 * before setInput, because setInput feeds the table viewer. setInput takes a
 * ProcessAreaEditorInput, caches its repository and binds the viewer to the project area's link
 * working copy. The buttons, double-click and menu actions all act on that working copy and the
 * current selection. A link whose URL begins with the repository URI opens the project area
 * editor; any other link opens a project page in a browser.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.icu.text.Collator;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectLinkListWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.IProjectLinkHandle;
import com.ibm.team.process.internal.client.workingcopies.ProjectLinkListWorkingCopy;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.wizards.ProjectLinkCreationPage;
import com.ibm.team.process.internal.ide.ui.wizards.ProjectLinkCreationWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.ItemHandleImpl;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.ui.editor.TeamFormPart;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A section to display links for a project area
 */
public class LinksPart extends TeamFormPart {

	/**
	 * Null until setInput receives a ProcessAreaEditorInput, and reset to null for any other
	 * input.
	 */
	private IProjectLinkListWorkingCopy fLinksWorkingCopy;
	/**
	 * Repository of the edited project area. It decides which links are local and is the origin
	 * for handles built in openLink.
	 */
	private ITeamRepository fCachedTeamRepository;
	private TableViewer fLinksTableViewer;
	private IWorkingCopyListener fWorkingCopyListener;
	/**
	 * Id under which the context menu is registered with the site.
	 */
	private String fPartId;
	private Button fCreateButton;
	private Button fRemoveButton;
	
	
	public LinksPart(String partId) {
		this.fPartId = partId;
	}
	
	public void createContent(Composite parent) {
		parent.setLayout(new FillLayout());
		// The original parent gets a FillLayout so the new composite fills it. All widgets below
		// are created in the new composite.
		parent = new WidthConstrainedComposite(parent, SWT.NONE);

		FormToolkit toolkit = this.getSite().getToolkit();
		
		GridLayout layout = new GridLayout();
		// Two columns: the table on the left and the button toolbar on the right.
		layout.numColumns = 2;
		layout.verticalSpacing = 5;
		parent.setLayout(layout);
		
		// Create the links table
		final Table table = toolkit.createTable(parent, SWT.MULTI|SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL|SWT.FULL_SELECTION|SWT.LEFT);
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setEnabled(true);
		// The 35/65 weights split the width between name and type. The resize handler reapplies
		// the same ratio.
		tableLayout.addColumnData(new ColumnWeightData(35, 0, true));
		TableColumn nameColumn = new TableColumn(table, SWT.LEFT);
		nameColumn.setText(Messages.LinksPart_0); 
		nameColumn.setMoveable(true);
		nameColumn.setResizable(true);
			
		// Create links index column
		tableLayout.addColumnData(new ColumnWeightData(65, 0, true));
		TableColumn linkTypeColumn = new TableColumn(table, SWT.LEFT);
		linkTypeColumn.setText(Messages.LinksPart_1); 
		linkTypeColumn.setMoveable(true);
		linkTypeColumn.setResizable(true);
		
		// Create table viewer
		fLinksTableViewer = new TableViewer(table);
		fLinksTableViewer.setContentProvider(new ProjectLinkListContentProvider());
		fLinksTableViewer.setLabelProvider(new ProjectLinkListLabelProvider());
		
		// Sorts rows by link type with a locale-aware collator. The casts assume every row is an
		// IProjectLink.
		fLinksTableViewer.setComparator(new ViewerComparator(){
			public int compare(Viewer viewer, Object e1, Object e2) {
				IProjectLink c1 = (IProjectLink)e1;
				IProjectLink c2 = (IProjectLink)e2;
				Collator collator = CollatorCache.getInstance();
				return collator.compare(c1.getLinkType(), c2.getLinkType());
			}
		});
		
		fLinksTableViewer.getControl().getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						// CHILDID_SELF names the table itself for assistive tools, not its
						// individual rows.
						if (e.childID == ACC.CHILDID_SELF)
							e.result = Messages.ProjectAreaLinksPage_2; 
					}
				}
		);
		
		// Hook up the resize handler
		hookResizeHandler(table);

		IDoubleClickListener doubleClickListener = new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Only the first selected link opens, even when several rows are selected.
				openLink((IProjectLink)((IStructuredSelection) fLinksTableViewer.getSelection()).getFirstElement());
				
			}
		};
		fLinksTableViewer.addDoubleClickListener(doubleClickListener);
		
		ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Remove is enabled only while something is selected; it starts disabled below.
				fRemoveButton.setEnabled(!event.getSelection().isEmpty());
			}
		};
		fLinksTableViewer.addSelectionChangedListener(selectionChangedListener);
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);	
		// Preferred table height of 200 pixels, while the grab flags still let it stretch.
		data.heightHint = 200;
		fLinksTableViewer.getTable().setLayoutData(data);
		
		ScrolledComposite sc = new ScrolledComposite(fLinksTableViewer.getTable(), SWT.BORDER|SWT.V_SCROLL);
		toolkit.adapt(sc);
		
		registerContextMenus();
		
		Composite toolbar = toolkit.createComposite(parent);
		// Keeps the buttons at the top right, beside the table.
		toolbar.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginLeft = 5;
		toolbar.setLayout(layout);
		
		fCreateButton = toolkit.createButton(toolbar, Messages.LinksPart_5, SWT.FLAT); 
		fCreateButton.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		fCreateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleCreate();
			}
		});
		fCreateButton.setEnabled(true);
		
		fRemoveButton = toolkit.createButton(toolbar, Messages.LinksPart_6, SWT.FLAT); 
		fRemoveButton.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		fRemoveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleRemove();
			}
		});
		fRemoveButton.setEnabled(false);
	}
		
	/**
	 * Called when a link double click, or the open link context menu
	 * is clicked.
	 * 
	 * @param projectLink
	 */
	protected void openLink(IProjectLink projectLink) {
		String targetUrl = projectLink.getTargetUrl();
		// Check if link is pointing to the same repository.
		// If yes, open it inside the process
		// if not, launch a WebBrowser
		String repositoryURI = fCachedTeamRepository.getRepositoryURI();
		// A plain prefix test on the URL string decides whether the link points into this
		// repository.
		if (targetUrl.startsWith(repositoryURI)) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// Without an active workbench window the link is silently not opened.
			if (window != null) {
				IPath targetPath = new Path(targetUrl);
				// The last path segment is taken as the project area's UUID. UUID.valueOf throws
				// IllegalArgumentException when it does not parse.
				String uuidValue = targetPath.lastSegment();
				try {
					UUID projectAreaUUID = UUID.valueOf(uuidValue);
					// Builds a handle with no state id and sets its origin to the cached
					// repository, so the editor resolves it there.
					IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(projectAreaUUID, null);
					((ItemHandleImpl)projectAreaHandle).setOrigin(fCachedTeamRepository);
					IWorkbenchPage page = window.getActivePage();
					// Opens the editor on the page with id processAreaOverview.
					EditorUtilities.openProjectAreaEditor(page, projectAreaHandle, "processAreaOverview"); //$NON-NLS-1$
				} catch (IllegalArgumentException e) {
					// We can't find a UUID in the URL, so we can't
					// open the project area in an editor.
					// Just check if it a URL, we can't do better than that.
					try {
						// The unparsable segment becomes the browser id, and the raw URL serves as
						// name and tooltip.
						openBrowser(uuidValue, targetUrl, targetUrl, targetUrl);
					} catch (PartInitException e1) {
						ProcessIdeUIPlugin.getDefault().log(e1);
					} catch (MalformedURLException e1) {
						ProcessIdeUIPlugin.getDefault().log(e1);
					}
				}
			}
		} else {
			// Links into other repositories go through the web UI path.
			openLinkInWebUI(projectLink);
		}
	}
	
	/**
	 * Called when the open link in web ui context menu is
	 * selected.
	 * 
	 * @param link
	 */
	protected void openLinkInWebUI(IProjectLink link) {
		String targetUrl = link.getTargetUrl();
		try {
			IPath targetPath = new Path(targetUrl);
			String browserId = targetPath.lastSegment();
			String uuidValue = browserId;
			try {
				// Only validates the segment as a UUID; the parsed value is discarded.
				UUID.valueOf(uuidValue);
			} catch (IllegalArgumentException e) {
				// The target URI doesn't look like a URI to a
				// process area, so just open the URI in the browser as is.
				openBrowser(browserId, targetUrl, targetUrl, targetUrl);
				return;
			}
	
			// 2 - to delete the UUID and process area segments
			targetPath = targetPath.uptoSegment(2);
			// URLEncode the PA name made from the LinkLabel
			String linkLabel = link.getLabel();
			// URLEncoder turns spaces into "+", which is then rewritten to "%20". A label "Team A"
			// becomes "Team%20A".
			String projectAreaName = URLEncoder.encode(linkLabel, "UTF-8").replace("+", "%20"); 
			String projectWebURL = targetPath + "/web/projects/" + projectAreaName; //$NON-NLS-1$
	
			// The browser id is the UUID segment, so every link gets a browser id tied to its
			// target.
			openBrowser(browserId, projectWebURL, linkLabel, NLS.bind(Messages.LinksPart_2, linkLabel));	//$NON-NLS-1$
		} catch (PartInitException e) {
			// All failures are only logged; the user sees no error dialog.
			ProcessIdeUIPlugin.getDefault().log(e);
		} catch (MalformedURLException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
		} catch (UnsupportedEncodingException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
		}
	}

	/**
	 * @param browserId
	 * @param url
	 * @param name
	 * @param tooltip
	 * @throws PartInitException
	 * @throws MalformedURLException
	 */
	private void openBrowser(String browserId, String url, String name,
			String tooltip) throws PartInitException, MalformedURLException {
		// The browser opens with location bar, navigation buttons and status line.
		int style = IWorkbenchBrowserSupport.LOCATION_BAR | IWorkbenchBrowserSupport.NAVIGATION_BAR | IWorkbenchBrowserSupport.STATUS;
		IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser(style, browserId, name, tooltip);
		// A malformed URL string throws here and propagates to the caller, which logs it.
		browser.openURL(new URL(url));
	}
		
	/**
	 * Coalesces resize events on the enclosing Section. The first event queues one asynchronous
	 * layout, and later events are ignored until it runs.
	 */
	private void hookResizeHandler(final Table table) {
		final Section section = getSection(table);
		// With no enclosing Section, column widths are never adjusted after creation.
		if (section == null) return;
		section.addListener(SWT.Resize, new Listener() {
			private boolean fResizeHandlerQueued = false;
			private Runnable fResizeHandler = new Runnable() {
				public void run() {
					try {
						// The runnable runs later on the UI thread, when the table may already be
						// disposed.
						if (!fLinksTableViewer.getTable().isDisposed()) {
							fLinksTableViewer.getTable().layout(true);
						}
						if (!table.isDisposed()) {
							// Integer arithmetic already truncates. With a 401-pixel client area,
							// column 0 gets 140 and column 1 gets 260.
							table.getColumn(0).setWidth((int) Math.floor((table.getClientArea().width * 35) / 100));
							table.getColumn(1).setWidth((int) Math.floor((table.getClientArea().width * 65) / 100));
						}

					} finally {
						// Reset in finally, so a failing layout does not block all later resizes.
						fResizeHandlerQueued = false;
					}
				}
			};

			public void handleEvent(Event event) {
				if (!fResizeHandlerQueued) {
					fResizeHandlerQueued = true;
					table.getDisplay().asyncExec(fResizeHandler);
				}
			}
		});
	}
	
	/**
	 * Walks up the parent chain to the nearest Section. The loop ends with control null, so the
	 * method returns null when there is none.
	 */
	private Section getSection(Control control) {
		while (control != null) {
			if (control instanceof Section) { 
				return (Section) control;
			}
			control = control.getParent();
		}
		return (Section) control;
	}
	
	private void registerContextMenus() {
		// Create menu manager.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied and rebuilt by the listener each time it opens, so the actions
		// always match the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		IMenuListener listener = new IMenuListener() {
			public void menuAboutToShow(IMenuManager menuManager) {
				// Builds the common menu group
				ContextMenuHelper.buildStandardContextMenuGroups(menuManager);	
				// The additions separator gives menu contributions registered below a place to
				// appear.
				menuManager.add(new Separator("additions"));
				IStructuredSelection selection = (IStructuredSelection) fLinksTableViewer.getSelection();
				
				// The open actions appear only when exactly one link is selected.
				if((selection != null) && (selection.size() == 1)) {
					Object firstElement = selection.getFirstElement();
					final IProjectLink link = (IProjectLink) firstElement;
					if (link != null) {
						Action action = new Action(Messages.LinksPart_3) {	
							public void run() {
								openLink(link);
							}
						};
						// Both open actions go into the jazz.open.group group.
						menuManager.appendToGroup("jazz.open.group", action);
						
						action = new Action(Messages.LinksPart_4) {	
							public void run() {
								openLinkInWebUI(link);
							}
						};
						menuManager.appendToGroup("jazz.open.group", action);
					}
				}
			}
		};
		
		menuMgr.addMenuListener(listener);
		
		// Registers the menu under fPartId and exposes the viewer's selection to the site.
		getSite().registerContextMenu(fPartId, menuMgr, fLinksTableViewer);
		getSite().registerSelectionProvider(fLinksTableViewer, fLinksTableViewer.getControl());
		Menu menu = menuMgr.createContextMenu(fLinksTableViewer.getControl());
		fLinksTableViewer.getControl().setMenu(menu);
	}
	
	public void dispose() {
		// Detaches the listener only if both the working copy and the listener were set.
		if (fLinksWorkingCopy != null && fWorkingCopyListener != null) {
			fLinksWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
		}
		super.dispose();
	}
	
	private void handleRemove() {
		ISelection selection = fLinksTableViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			List list = ss.toList();
			// All selected rows are removed in one call. The array cast requires every selected
			// element to be an IProjectLinkHandle.
			fLinksWorkingCopy.removeLinks((IProjectLinkHandle[])list.toArray(new IProjectLinkHandle[list.size()]));
		}
	}
	
	protected void handleCreate() {
		IWorkbenchPage page = getSite().getWorkbenchPage();
		// The wizard works on the concrete working-copy class, so the links working copy must be a
		// ProjectLinkListWorkingCopy.
		final ProjectLinkCreationWizard wizard = new ProjectLinkCreationWizard(fCachedTeamRepository, (ProjectLinkListWorkingCopy)fLinksWorkingCopy);
		WizardDialog dialog = new WizardDialog(page.getWorkbenchWindow().getShell(), wizard);
		dialog.create();
		dialog.getShell().pack();
		// The width is at least 500 and the height is fixed at 500. A packed width of 420 gives
		// 500x500, and 640 gives 640x500.
		dialog.getShell().setSize(Math.max(500, dialog.getShell().getSize().x), 500);
		// dialog.open blocks until the dialog closes, so the page is initialized asynchronously
		// once the dialog's event loop is running.
		page.getWorkbenchWindow().getShell().getDisplay().asyncExec(new Runnable(){
			public void run() {
				((ProjectLinkCreationPage)wizard.getStartingPage()).initialize();
			}
		});
		// On OK, the new link is resolved through the working copy and then selected in the table.
		if (dialog.open() == Window.OK) {
			IProjectLink addedLink = wizard.getAddedLink();
			if (addedLink != null)
				fLinksTableViewer.setSelection(new StructuredSelection(((ProjectLinkListWorkingCopy)fLinksWorkingCopy).resolveLink(addedLink)));
		}
	}

	public void setInput(Object input) {
		if (input instanceof ProcessAreaEditorInput) {
			ProcessAreaEditorInput paei = (ProcessAreaEditorInput) input;
			IProcessAreaWorkingCopy workingCopy = paei.getProcessAreaWorkingCopy();
			// The origin of the process area is cast to the repository. The next cast requires the
			// working copy to be a project area's.
			fCachedTeamRepository = (ITeamRepository)workingCopy.getUnderlyingProcessArea().getOrigin();
			fLinksWorkingCopy = ((IProjectAreaWorkingCopy)workingCopy).getLinks();
			fLinksTableViewer.setInput(fLinksWorkingCopy);
		} else {
			// Clearing the working copy empties the table and makes getSummary return an empty
			// string; the cached repository is kept.
			fLinksWorkingCopy = null;
			fLinksTableViewer.setInput(null);
		}
	}

	protected ProjectLinkListWorkingCopy getProjectAreaLinksWorkingCopy(IProcessAreaWorkingCopy workingCopy) {
		// Builds a separate working copy from the repository and the area's name, not the one
		// bound by setInput.
		return new ProjectLinkListWorkingCopy((ITeamRepository)workingCopy.getUnderlyingProcessArea().getOrigin(), workingCopy.getName());
	}
	
	public boolean stretchHorizontally() {
		return true;
	}
	
	public boolean stretchVertically() {
		return true;
	}

	public String getSummary() {
		if (fLinksWorkingCopy != null) {
			// The summary is the link count, so three links give "3".
			return "" + fLinksWorkingCopy.getLinks().size(); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}
	
}
