/*
 * Shows a preview of the selected plan item's work item next to the plan outline canvas, in a form
 * layout split by a draggable vertical sash. The content area is a StackLayout that switches among
 * a message panel, an animated loading panel and Pane instances cached by project area and work
 * item type. setInput cancels any earlier load, releases the previous editor input and schedules a
 * background Job. That job resolves the working copy and then, on the UI thread, finds or builds
 * the matching Pane or shows a missing-binding message. fLoadJobGuard is shared by the UI thread
 * and the job; loading happens only while the pane is visible, and dispose releases panes,
 * toolkit, actions and write tracking.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.common.PlanCanvas;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.AnimatedLoadingLabel;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.ActiveControlTracker;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.CommandAction;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.dnd.DragSupport;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.common.internal.presentations.EditorPresentation;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.IAuxiliaryItems;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorTabs;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationTab;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationContext;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;
import com.ibm.team.workitem.rcp.ui.UIWorkItemWorkingCopyListener;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemLinkDetectorContextProvider;

import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Encapsulates the preview pane of the {@link IterationPlanEditor}.
 */
public final class PreviewPane extends PlatformObject {

	/**
	 * Passed as the target identifier to each WorkItemEditorInput the load job creates.
	 */
	public static final String TARGET_IDENTIFIER = "com.ibm.team.apt.ui.internal.previewPane"; //$NON-NLS-1$

	/**
	 * The parent composite from the constructor; setVisible re-lays it out after moving the
	 * outline's right edge.
	 */
	private final Composite fContainer;
	private Composite fContentStack;
	/**
	 * Supplies hyperlink context for links opened from the status details text: the current editor
	 * input's reference, the workbench part as UI context, and the loaded work item's project
	 * area.
	 */
	private final ContextProvider fContextProvider = new WorkItemLinkDetectorContextProvider(null) {
		@Override
		public URIReference getContext() {
			// Gives null when no item is loaded, e.g. after setInput(null) or dispose.
			if (fEditorInput != null) {
				return fEditorInput.getReference();
			}
			return null;
		}

		@Override
		public Object getUIContext() {
			return fWorkbenchPart;
		}

		@Override
		public IProjectAreaHandle getProjectArea() {
			IWorkItem workItem = fEditorInput.getWorkItem();
			if (workItem != null) {
				return workItem.getProjectArea();
			}
			return null;
		}
	};
	private WorkItemEditorInput fEditorInput;
	/**
	 * setInput starts loading only while this is true, and the sash ignores drags while it is
	 * false.
	 */
	private boolean fIsVisible;
	/**
	 * True only while this pane has called startWriteTracking on fPlanItem, so endWriteTracking is
	 * called once for each start, in setInput or dispose.
	 */
	private boolean fIsWriteTracked;
	private AnimatedLoadingLabel fLoadingLabel;
	private Composite fLoadingLabelContainer;
	/**
	 * The pending background load, or null when none is scheduled or the last one finished; it is
	 * replaced and cancelled under fLoadJobGuard.
	 */
	private Job fLoadJob;
	/**
	 * Lock shared by the UI thread and the load job around the load job, editor input, plan item
	 * and pane cache.
	 */
	private final Object fLoadJobGuard = new Object();
	private Composite fMessageContainer;
	private PlanCanvas fOutlineControl;
	private PlanItem fPlanItem;
	/**
	 * Keyed first by the project area's item id, then by work item type, so each project area and
	 * type pair builds its presentation tab once and reuses it for later items.
	 */
	private final Map<UUID, Map<IWorkItemType, Pane>> fTabCache = new HashMap<UUID, Map<IWorkItemType, Pane>>();
	private Sash fPreviewSash;
	/**
	 * Owns the images, fonts and colours created here; because it is tied to the parent composite,
	 * it frees them when that composite is disposed.
	 */
	private ResourceManager fResourceManager;
	private CLabel fStatusLabel;
	private FormText fStatusDetails;
	private FormToolkit fToolkit;
	private IWorkbenchPart fWorkbenchPart;
	private final FormEditor fEditor;
	private ActiveControlTracker fActiveControlTracker;

	private Map<String, CommandAction> fActions; // only created on a 3.3 workbench

	/**
	 * Dispatches work item and working copy events to presentation handlers; its context reads the
	 * current editor input on each call, so handlers see whichever item is loaded at that moment.
	 */
	private final PresentationHandlerManager fPresentationHandlerManager = new PresentationHandlerManager(
			new IPresentationContext() {

				public WorkItemWorkingCopy getWorkingCopy() {
					return fEditorInput.getWorkingCopy();
				}

				public IWorkbenchWindow getWorkbench() {
					return Workbench.getInstance().getActiveWorkbenchWindow();
				}

				public IAuxiliaryItems getAuxiliaryItems() {
					return fEditorInput;
				}
			});

	/**
	 * Creates a new instance.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param outlineControl
	 *            the outline control
	 * @param outlinePage
	 *            the outline page
	 */
	public PreviewPane(Composite parent, PlanCanvas outlineControl, OutlinePage outlinePage) {
		fContainer = parent;
		// The outline page must already know its editor, because the workbench part is taken from
		// that editor's site and is later used by the actions and the tabs.
		fEditor = outlinePage.getIterationPlanEditor();
		fWorkbenchPart = fEditor.getSite().getPart();
		createControls(parent, outlineControl);
		initActions();
	}

	private void initActions() {
		// Only a header string that starts with "3.3" creates the command actions; any other
		// value, or a missing header, leaves fActions null, so getAction returns null.
		Object version = Platform.getBundle("org.eclipse.ui").getHeaders().get("Bundle-Version"); //$NON-NLS-1$ //$NON-NLS-2$
		if (version instanceof String && ((String) version).startsWith("3.3")) { //$NON-NLS-1$
			// Command actions are only needed on a 3.3 workbench.
			fActions = new HashMap<String, CommandAction>();
			// Each CommandAction runs its standard edit command through the part's site, which
			// serves as the service locator.
			IServiceLocator serviceLocator = fWorkbenchPart.getSite();
			fActions.put(ActionFactory.CUT.getId(), new CommandAction(serviceLocator, "org.eclipse.ui.edit.cut")); //$NON-NLS-1$
			fActions.put(ActionFactory.COPY.getId(), new CommandAction(serviceLocator, "org.eclipse.ui.edit.copy")); //$NON-NLS-1$
			fActions.put(ActionFactory.PASTE.getId(), new CommandAction(serviceLocator, "org.eclipse.ui.edit.paste")); //$NON-NLS-1$
			fActions.put(ActionFactory.UNDO.getId(), new CommandAction(serviceLocator, "org.eclipse.ui.edit.undo")); //$NON-NLS-1$
			fActions.put(ActionFactory.REDO.getId(), new CommandAction(serviceLocator, "org.eclipse.ui.edit.redo")); //$NON-NLS-1$

		}
	}

	/**
	 * Returns an action by the id specified in {@link ActionFactory}.
	 * 
	 * @param id
	 *            the id of the action
	 * @return the action or <code>null</code> if no such action exists
	 */
	public Action getAction(String id) {
		// Null here means the actions were never created on this workbench, not that the id is
		// unknown.
		if (fActions == null) {
			return null;
		}
		return fActions.get(id);
	}

	private void createControls(final Composite parent, PlanCanvas outlineControl) {
		fOutlineControl = outlineControl;
		// One toolkit serves every control here, including the panes; dispose releases it.
		fToolkit = new WorkItemEditorToolkit(WorkItemIDEUIPlugin.getDefault().getSharedFormColors(parent.getDisplay()));
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);

		// The sash is attached to the outline control's right side and the content stack to the
		// sash, so moving the outline's right edge moves both.
		fPreviewSash = new Sash(parent, SWT.VERTICAL);
		fToolkit.adapt(fPreviewSash, true, true);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(outlineControl);
		data.bottom = new FormAttachment(100);
		fPreviewSash.setLayoutData(data);
		fPreviewSash.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (fIsVisible) {
					Rectangle clientArea = parent.getClientArea();
					// Vetoes positions within 40 pixels of either edge; e.g. with client x 0 and
					// width 800, only 40 to 760 are accepted.
					if (event.x < clientArea.x + 40 || event.x > clientArea.x + clientArea.width - 40) {
						event.doit = false;
					} else {
						((FormData) fOutlineControl.getLayoutData()).right = new FormAttachment(event.x,
								clientArea.width, 0);
						// The outline's right edge becomes the fraction event.x over the width,
						// e.g. 300 of 800 gives 37.5 percent, and the layout moves the sash and
						// content along with it.
						parent.layout();
					}
				}
			}
		});

		fContentStack = fToolkit.createComposite(parent);
		// Tracks which control inside the content stack is active; getAdapter hands it out.
		fActiveControlTracker = new ActiveControlTracker(fContentStack);
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(fPreviewSash, 0);
		data.bottom = new FormAttachment(100);
		data.right = new FormAttachment(100);
		fContentStack.setLayoutData(data);
		// StackLayout shows one child at a time; showContainer swaps topControl among the message,
		// loading and pane composites.
		fContentStack.setLayout(new StackLayout());

		createMessageContainer(fContentStack);
		createLoadingContainer(fContentStack);
		// The message panel is the first top control, reporting that nothing is selected.
		showMessage(Messages.PreviewPane_NO_ITEM_SELECTED, null, null);
	}

	private void createLoadingContainer(Composite parent) {
		fLoadingLabelContainer = fToolkit.createComposite(parent);
		fLoadingLabelContainer.setLayout(new FillLayout());
		fLoadingLabel = new AnimatedLoadingLabel(fLoadingLabelContainer, SWT.NONE);
		fLoadingLabel.setFont(JFaceResources.getBannerFont());
	}

	private void createMessageContainer(Composite parent) {
		fMessageContainer = fToolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().applyTo(fMessageContainer);
		fStatusLabel = new CLabel(fMessageContainer, SWT.CENTER);
		fToolkit.adapt(fStatusLabel);
		fStatusLabel.setFont(JFaceResources.getBannerFont());
		fStatusLabel.setForeground(PlanningUIPlugin.getDefault().getMidShadow());
		// The label is bottom-aligned in the upper half and the details text top-aligned in the
		// lower half, so the two meet at the vertical centre.
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.END).applyTo(fStatusLabel);
		fStatusDetails = fToolkit.createFormText(fMessageContainer, true);
		fToolkit.adapt(fStatusDetails);
		fStatusDetails.setHyperlinkSettings(fToolkit.getHyperlinkGroup());
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.TOP).applyTo(fStatusDetails);
		fStatusDetails.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Links in the details text, such as the project area location in the
				// missing-binding hint, open through Hyperlinks with this pane's context provider.
				Object href = e.getHref();
				// An href that is not a valid URI makes URI.create throw IllegalArgumentException,
				// and the click is then ignored.
				try {
					URI uri = URI.create(href.toString());
					Hyperlinks.open(uri, fContextProvider);
				} catch (IllegalArgumentException ignore) {
				}
			}
		});
	}

	public void dispose() {
		// Runs under the guard so a load job cannot install pane input or replace the editor input
		// partway through teardown.
		synchronized (fLoadJobGuard) {
			Collection<Map<IWorkItemType, Pane>> values = fTabCache.values();
			for (Map<IWorkItemType, Pane> m : values) {
				Collection<Pane> panes = m.values();
				for (Pane p : panes) {
					// Each cached pane removes its working copy listeners and disposes its tab and
					// label provider.
					p.dispose();
				}
				m.clear();
			}
			fTabCache.clear();
			if (fLoadJob != null) {
				// Cancelling only signals the job; its UI step checks the monitor before setting
				// pane input.
				fLoadJob.cancel();
				fLoadJob = null;
			}
			if (fEditorInput != null) {
				fEditorInput.release();
				fEditorInput = null;
			}
			if (fPlanItem != null) {
				// Ends write tracking only if this pane started it.
				if (fIsWriteTracked) {
					fPlanItem.endWriteTracking();
				}
			}
			if (fToolkit != null) {
				fToolkit.dispose();
				fToolkit = null;
			}

			if (fActions != null) {
				Collection<CommandAction> actions = fActions.values();
				for (CommandAction action : actions) {
					action.dispose();
				}
			}

			fPlanItem = null;
			fWorkbenchPart = null;
		}
	}

	private Pane findPresentation(WorkItemEditorInput editorInput, IWorkItemType type,
			EditorPresentation presentation) {
		// The first lookup for a project area creates an empty inner map, so the put at the end
		// always finds one.
		Map<IWorkItemType, Pane> types = fTabCache.get(editorInput.getWorkItem().getProjectArea().getItemId());
		Pane pane = null;
		if (types != null)
			pane = types.get(type);
		else
			fTabCache.put(editorInput.getWorkItem().getProjectArea().getItemId(), //
					new HashMap<IWorkItemType, Pane>());
		if (pane != null)
			return pane;
		// The tab id comes from the presentation; apart from that the descriptor is empty, with an
		// empty title and no properties.
		String tabId = presentation.getPresentationId();
		TabDescriptor tabDescriptor = new TabDescriptor(tabId, "", new HashMap<String, String>()); //$NON-NLS-1$
		TeamFormPage tab = WorkItemEditorTabs.createTab(editorInput, editorInput.getEditorPresentation()
				.getPresentationsMap(), tabDescriptor);
		// When no tab can be made, nothing is cached, so a later load tries again, and the caller
		// shows the missing-binding message.
		if (tab == null)
			return null;
		// Building the Pane creates the tab's controls inside the content stack.
		pane = new Pane(fContentStack, (PresentationTab) (Object) tab);
		fTabCache.get(editorInput.getWorkItem().getProjectArea().getItemId()).put(type, pane);
		return pane;
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		// Because of isAssignableFrom, a request for IWorkbenchPart or any of its supertypes
		// returns the part.
		if (adapter.isAssignableFrom(IWorkbenchPart.class)) {
			return fWorkbenchPart;
		}
		if (ContextProvider.class.equals(adapter)) {
			return fContextProvider;
		}
		// Any subtype of UIWorkItemListener matches; with no loaded item or no UI adapter on the
		// working copy, the request falls through to the later checks.
		if (UIWorkItemListener.class.isAssignableFrom(adapter) && fEditorInput != null) {
			WorkItemWorkingCopy workingCopy = fEditorInput.getWorkingCopy();
			if (workingCopy != null) {
				WorkItemUIWorkingCopy uiWorkingCopy = (WorkItemUIWorkingCopy) workingCopy
						.getAdapter(WorkItemUIWorkingCopy.class);
				if (uiWorkingCopy != null) {
					return uiWorkingCopy.getUIWorkItemListener();
				}
			}
		}
		if (IServiceLocator.class.equals(adapter)) {
			return fWorkbenchPart.getSite();
		}
		if (IWorkbenchWindow.class.equals(adapter)) {
			return fWorkbenchPart.getSite().getWorkbenchWindow();
		}
		if (ActiveControlTracker.class.equals(adapter)) {
			return fActiveControlTracker;
		}

		Object result = super.getAdapter(adapter);
		if (result != null) {
			return result;
		}

		if (PresentationHandlerManager.class.equals(adapter)) {
			return fPresentationHandlerManager;
		}
		// The presentation is offered only once the editor input has resolved.
		if (EditorPresentation.class.equals(adapter) && fEditorInput != null && fEditorInput.isResolved()) {
			return fEditorInput.getEditorPresentation();
		}
		return null;
	}

	/**
	 * Returns the top control of the preview pane.
	 * 
	 * @return the top control
	 */
	public Control getControl() {
		return fContentStack;
	}

	/**
	 * Read from the StackLayout instead of a separate field, so this and showContainer always
	 * agree.
	 */
	private Control getCurrentContent() {
		return ((StackLayout) fContentStack.getLayout()).topControl;
	}

	/**
	 * Sets the plan item.
	 * 
	 * @param planItem
	 *            the plan item
	 */
	public void setInput(PlanItem planItem) {
		setInput(planItem, false);
	}

	/**
	 * 
	 * Sets the plan item.
	 * 
	 * @param planItem
	 *            the plan item
	 * @param force
	 *            <code>true</code> if the plan item's input should be updated even
	 *            if it hasn't changed. This will update the work item in case the
	 *            user saved their changes.
	 */
	public void setInput(final PlanItem planItem, boolean force) {
		// The same item without force does nothing, so selecting one item again does not reload
		// it.
		if (planItem == fPlanItem && !force) {
			return;
		}
		synchronized (fLoadJobGuard) {
			// The old editor input is released and write tracking ended before switching, so each
			// item's resources are freed once another item is chosen.
			if (fEditorInput != null) {
				fEditorInput.release();
				fEditorInput = null;
			}
			if (fPlanItem != null) {
				if (fIsWriteTracked) {
					fPlanItem.endWriteTracking();
				}
			}
			fPlanItem = planItem;
			fIsWriteTracked = false;
			// After cancellation, the old job's UI step skips its stale pane update through the
			// monitor check.
			if (fLoadJob != null) {
				fLoadJob.cancel();
				fLoadJob = null;
			}
			// Nothing loads while hidden; setVisible later calls setInput with force true to load
			// the stored item.
			if (fIsVisible && planItem != null) {
				planItem.startWriteTracking();
				fIsWriteTracked = true;
				// The loading panel stays up until the job's UI step replaces it.
				showLoadingLabel(0);

				fLoadJob = new Job(Messages.PreviewPane_JOB_LOAD_PLAN_ITEM) {
					protected IStatus run(final IProgressMonitor monitor) {
						// Runs off the UI thread and builds a fresh editor input for the plan
						// item's work item.
						final WorkItemEditorInput editorInput = new WorkItemEditorInput(planItem.getWorkItemHandle(),
								PreviewPane.TARGET_IDENTIFIER);
						fEditorInput = editorInput;
						// Two acquires: the finally block releases one when the job ends, and the
						// other stays with fEditorInput until setInput or dispose releases it.
						editorInput.acquire();
						editorInput.acquire();
						try {
							final IProjectArea projectArea = planItem.getPlan().getProjectArea();
							// Blocks this job until the working copy is loaded, which the editor
							// presentation read next relies on.
							editorInput.getWorkingCopy(new SubProgressMonitor(monitor, 1));
							final EditorPresentation presentation = editorInput.getEditorPresentation();
							final IWorkItemType workItemType = planItem.getItemType();
							// A cancel during loading ends the job before any UI work.
							if (monitor.isCanceled()) {
								return Status.CANCEL_STATUS;
							}
							// Switches to the UI thread and waits, because panes and labels may
							// only be touched there.
							UI.syncExec(fContentStack, new Runnable() {
								public void run() {
									boolean presentationFound = false;
									// The default editor presentation is not previewed; it falls
									// through to the missing-binding message.
									if (!presentation.getPresentationId().equals(
											"com.ibm.team.workitem.editor.default")) { //$NON-NLS-1$
										Pane p = findPresentation(fEditorInput, workItemType, presentation);
										// Taken so a concurrent setInput or dispose cannot
										// interleave with installing the pane input.
										synchronized (fLoadJobGuard) {
											if (p != null) {
												presentationFound = true;
												// The pane may still be built after a cancel, but
												// its input is set and shown only if the load is
												// still current and resolved.
												if (!monitor.isCanceled() && editorInput.isResolved()) {
													p.setInput(editorInput, workItemType, planItem.getWorkItem(false));
													showContainer(p.getTopComposite(), false);
												}
											}
										}
									}
									// Also reached for the default presentation or when no tab
									// could be made; shows an info message naming the type and a
									// hint linking to the project area's location URI.
									if (!presentationFound) { // if no presentation was found
										Location location = Location.itemLocation(projectArea,
												PlanningClientPlugin.getTeamRepository(projectArea).getRepositoryURI());
										showMessage(NLS.bind(Messages.PreviewPane_MISSING_EDITOR_BINDING_MSG,
												workItemType.getDisplayName()), ImagePool.INFO_OBJ, NLS.bind(
												Messages.PreviewPane_MISSING_EDITOR_BINDING_HINT,
												location.toAbsoluteUri().toString()));
									}
								}
							});
							// Clears the job reference after the UI step, so setInput has nothing
							// left to cancel.
							synchronized (fLoadJobGuard) {
								fLoadJob = null;
							}
						} finally {
							// Releases the job's own acquire even when loading throws or is
							// cancelled.
							editorInput.release();
						}
						return Status.OK_STATUS;
					}
				};
				fLoadJob.schedule();
			} else {
				// Reached for a null item or a hidden pane.
				if (fEditorInput != null) {
					fEditorInput.release();
					fEditorInput = null;
				}
				showMessage(Messages.PreviewPane_NO_ITEM_SELECTED, null, null);
			}
		}
	}

	/**
	 * Sets whether the preview pane is visible.
	 * 
	 * @param visible
	 *            <code>true</code> if the preview pane should be visible
	 */
	public void setVisible(boolean visible) {
		// Repeated calls with the same value do nothing.
		if (fIsVisible == visible) {
			return;
		}
		fIsVisible = visible;
		fPreviewSash.setVisible(visible);
		fContentStack.setVisible(visible);
		if (visible) {
			((FormData) fOutlineControl.getLayoutData()).right = new FormAttachment(50);
			if (fPlanItem != null) {
				// Forcing a reload picks up an item chosen while hidden, as well as saved changes.
				setInput(fPlanItem, true);
			}
			// Force re-lays out the current top control even though it did not change.
			showContainer((Composite) getCurrentContent(), true);
		} else {
			((FormData) fOutlineControl.getLayoutData()).right = new FormAttachment(100);
		}
		fContainer.layout(true, true);
	}

	private void showContainer(Composite content, boolean force) {
		// Without force, bringing up the control that is already on top is skipped.
		if (!force && getCurrentContent() == content) {
			return;
		}
		// The animation stops whenever anything other than the loading panel comes to the top.
		if (content != fLoadingLabelContainer) {
			fLoadingLabel.stop();
		}
		((StackLayout) fContentStack.getLayout()).topControl = content;
		// Layout is skipped while hidden; setVisible forces it later.
		if (fIsVisible) {
			fContentStack.layout(true, true);
		}
	}

	private void showLoadingLabel(long timeout) {
		fLoadingLabel.start(0);
		showContainer(fLoadingLabelContainer, false);
	}

	private void showMessage(String message, ImageDescriptor image, String details) {
		fStatusLabel.setText(message);
		// Images come from the resource manager, so they are freed with the parent composite; a
		// null descriptor clears the image.
		fStatusLabel.setImage(image != null ? fResourceManager.createImage(image) : null);
		// Details are parsed as form markup only when given, which makes the hint's hyperlinks
		// live; null gives empty plain text.
		fStatusDetails.setText(details != null ? details : "", details != null, false); //$NON-NLS-1$
		showContainer(fMessageContainer, false);
	}

	/**
	 * One cached preview: a title label above a work item presentation tab. setInput swaps the
	 * working copy it listens to, and its two listeners forward matching events to the shared
	 * presentation handler manager.
	 */
	private class Pane {
		private ILabelProvider fLabelProvider = WorkItemUI.createWorkItemLabelProvider();
		private Composite fContainer;

		private CLabel fLabel;
		private final PresentationTab fTab;

		private final IWorkItemListener fWorkItemListener = new WorkItemListener();
		private WorkItemWorkingCopy fWorkingCopy;

		Pane(Composite parent, PresentationTab tab) {
			fTab = tab;
			createControls(parent);
		}

		private void createControls(Composite parent) {
			fLabelProvider = WorkItemUI.createWorkItemLabelProvider();
			fContainer = fToolkit.createComposite(parent);
			// A single column with 3-pixel margins and 3-pixel vertical spacing.
			GridLayoutFactory.fillDefaults().spacing(0, 3).margins(3, 3).numColumns(1).applyTo(fContainer);
			createParts();
		}

		public Composite getTopComposite() {
			return fContainer;
		}

		private void createParts() {

			fLabel = new CLabel(fContainer, SWT.NONE);
			fLabel.setBackground(fContainer.getBackground());
			// Dragging the title offers the outer pane's current plan item's work item as a link
			// drop, read when the drag starts.
			new DragSupport(fLabel, DND.DROP_LINK) {
				@Override
				public ISelection getSelection() {
					return new StructuredSelection(fPlanItem.getWorkItem(false));
				}
			};
			GridDataFactory.fillDefaults().span(2, 0).grab(false, false).applyTo(fLabel);

			Font font = fContainer.getFont();
			FontData[] datas = font.getFontData();
			FontData[] newDatas = new FontData[datas.length];
			for (int i = 0; i < datas.length; i++) {
				FontData data = datas[i];
				// Each face of the container font becomes two points larger and bold, never below
				// 6; e.g. 9-point normal becomes 11-point bold.
				newDatas[i] = new FontData(data.getName(), Math.max(6, data.getHeight() + 2), data.getStyle() | SWT.BOLD);
			}

			// A temporary FormColors is used only to read the title colour's RGB and is disposed
			// at once; the colour itself is then held by fResourceManager.
			FormColors formColors = new FormColors(fContainer.getDisplay());
			RGB titleColorRGB = formColors.getColor(IFormColors.TITLE).getRGB();
			formColors.dispose();
			Font titleFont = JazzResources.getFont(fResourceManager, FontDescriptor.createFrom(newDatas), font);
			Color titleColor = JazzResources.getColor(fResourceManager, titleColorRGB);
			fLabel.setFont(titleFont);
			fLabel.setForeground(titleColor);

			// The tab is initialised with the plan editor and the outer pane's current editor
			// input before its controls are created in the container.
			fTab.initialize(fEditor);
			fTab.init((IEditorSite) fWorkbenchPart.getSite(), fEditorInput);
			fTab.createPartControl(fContainer);
			// The form fills the space below the title.
			fTab.getManagedForm().getForm().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}

		/**
		 * Attaches to both the UI work item listener and the working copy; removeListeners mirrors
		 * this, and setInput removes before adding, so an old working copy keeps no listener from
		 * this pane.
		 */
		private void addListeners() {
			if (fWorkingCopy != null) {
				WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy
						.getAdapter(IWorkItemUIWorkingCopy.class);
				UIWorkItemListener listener = uiCopy.getUIWorkItemListener();
				if (listener != null) {
					listener.addListener(fWorkItemListener);
				}
				fWorkingCopy.addWorkingCopyListener(fWorkingCopyListener);
			}
		}

		private void removeListeners() {
			if (fWorkingCopy != null) {
				WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy
						.getAdapter(IWorkItemUIWorkingCopy.class);
				UIWorkItemListener listener = uiCopy.getUIWorkItemListener();
				if (listener != null) {
					listener.removeListener(fWorkItemListener);
				}
				fWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			}
		}

		public void setInput(WorkItemEditorInput input, IWorkItemType type, IWorkItem item) {
			// Detaches from the previous working copy before switching to the new one.
			removeListeners();
			fWorkingCopy = null;
			if (input != null) {
				fWorkingCopy = input.getWorkingCopy();
				addListeners();
				fLabel.setImage(fLabelProvider.getImage(item));
				fLabel.setText(NLS.bind(Messages.PreviewPane_PREVIEW_TITLE, type.getDisplayName(),
						WorkItemTextUtilities.getWorkItemId(item)));
			}
			// The managed form gets the input even when it is null.
			fTab.getManagedForm().setInput(input);
		}

		public void dispose() {
			removeListeners();
			fTab.dispose();
			if (fLabelProvider != null) {
				fLabelProvider.dispose();
				fLabelProvider = null;
			}
		}

		private final class WorkItemListener implements IWorkItemListener {
			public void workItemAttributeChanged(WorkItemChangeEvent event) {
				// Ignores events when nothing is loaded and events about other work items.
				if (fPlanItem != null && fWorkingCopy != null) {
					if (!event.affects(fPlanItem.getWorkItem(false))) {
						return;
					}

					// Only type or id changes refresh the title text and image; every matching
					// event then goes to the handler manager.
					if ((event.affects(IWorkItem.TYPE_PROPERTY) || event.affects(IWorkItem.ID_PROPERTY))
							&& !fLabel.isDisposed()) {
						IWorkItem item = event.getWorkItem();
						fLabel.setImage(fLabelProvider.getImage(item));
						IWorkItemType workItemType = fPlanItem.getItemType();
						if (workItemType != null) {
							fLabel.setText(NLS.bind(Messages.PreviewPane_PREVIEW_TITLE, workItemType.getDisplayName(),
									WorkItemTextUtilities.getWorkItemId(item)));
						}
					}
					fPresentationHandlerManager.presentationEvent(event);
				}
			}

			public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
			}
		}

		private final UIWorkItemWorkingCopyListener fWorkingCopyListener = new UIWorkItemWorkingCopyListener(
				new IWorkingCopyListener() {

					public void workingCopyEvent(WorkingCopyEvent event) {
						// Only save, cancelled save, revert and workflow action events reach the
						// handler manager.
						if (event.hasType("saved") //$NON-NLS-1$
								|| event.hasType("saveCanceled") //$NON-NLS-1$
								|| event.hasType("reverted") //$NON-NLS-1$
								|| event.hasType("workflowAction")) { //$NON-NLS-1$
							fPresentationHandlerManager.presentationEvent(event);
						}
					}
				});
	}
}
