/*
 * Shows an iteration plan in a multi-page form editor, starting with a loading page while the
 * editor input's TeamFuture resolves. Once the future resolves, setInput swaps in the outline
 * page, contributed pages and wiki pages, and hooks listeners onto the IterationPlanData; later
 * refreshes call setInput again and rebuild those pages. The header holds the plan title, a status
 * link with open and closed counts, a stack that shows either a progress bar or a load bar, and a
 * toolbar whose actions live in PlanActionGroup and are re-evaluated on page changes and dirty
 * changes. Saving runs through the workbench progress service: it waits for the plan checker and
 * for deferred resolves tracked in fOutstandingFutures, then turns stale-data, conflict and
 * back-link failures into dialogs. The active page and outline state are written to a per-plan
 * memento file on dispose, when the plan has loaded, and read back in init.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.icu.text.Collator;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.ide.core.IResolvedIterationPlanRecord;
import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.ide.ui.editor.IIterationPlanEditor;
import com.ibm.team.apt.ide.ui.editor.IterationPlanEditorPage;
import com.ibm.team.apt.internal.client.ICorePlanItemFilter;
import com.ibm.team.apt.internal.client.IItemResolveService;
import com.ibm.team.apt.internal.client.IPlanElementChangeEvent;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanElementDeltaVisitor;
import com.ibm.team.apt.internal.client.IPlanElementListener;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.client.IterationPlanDataListener;
import com.ibm.team.apt.internal.client.IterationPlanSaveResult;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanSaveResult;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.client.planchecker.PlanCheckReport;
import com.ibm.team.apt.internal.client.progress.ProgressClient;
import com.ibm.team.apt.internal.client.teamload.LoadInformation;
import com.ibm.team.apt.internal.client.teamload.TeamLoadItem;
import com.ibm.team.apt.internal.client.util.IDeferredResolveListener;
import com.ibm.team.apt.internal.client.util.IDeferredResolver;
import com.ibm.team.apt.internal.client.util.Items;
import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPage;
import com.ibm.team.apt.internal.client.wiki.WikiClient;
import com.ibm.team.apt.internal.client.wiki.WikiManager;
import com.ibm.team.apt.internal.common.InvalidConfigurationException;
import com.ibm.team.apt.internal.common.Message;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_PlanSaveExceptionData;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.apt.internal.common.wiki.WikMarkupCleaner;
import com.ibm.team.apt.internal.common.wiki.WikiCommon;
import com.ibm.team.apt.internal.ide.core.ResolvedIterationPlanRecord;
import com.ibm.team.apt.internal.ide.core.util.ITeamFutureListener;
import com.ibm.team.apt.internal.ide.core.util.StateResolveEvent;
import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureAdapter;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureEvent;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.actions.IActionProvider;
import com.ibm.team.apt.internal.ide.ui.common.PlanningUIScriptEnvironment;
import com.ibm.team.apt.internal.ide.ui.common.PlanningUIScriptingSupport;
import com.ibm.team.apt.internal.ide.ui.common.SaveConflictDialog;
import com.ibm.team.apt.internal.ide.ui.common.SaveConflictItem;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IterationPlanLoadBar;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IterationPlanProgressBar;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IterationPlanViewModel;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemOutlineViewer;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.compare.WikiCompareEditorInput;
import com.ibm.team.apt.internal.ide.ui.jface.StructuredContentProvider;
import com.ibm.team.apt.internal.ide.ui.navigator.AddPlanToSubscriptionsAction;
import com.ibm.team.apt.internal.ide.ui.progress.ProgressIDE;
import com.ibm.team.apt.internal.ide.ui.util.DisplayCallable;
import com.ibm.team.apt.internal.ide.ui.util.ExceptionHandler;
import com.ibm.team.apt.internal.ide.ui.util.Result;
import com.ibm.team.apt.internal.ide.ui.util.TeamRunnable;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.InformationViewer;
import com.ibm.team.calm.foundation.rcp.ui.linking.CALMBackLinkProblemDialog;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.dnd.URIReferenceTransfer;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.rcp.ui.ContextMenuHelper2;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IReconcileReport;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptableProxy;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.ui.editor.TeamFormEditor;
import com.ibm.team.workitem.common.internal.wiki.transformer.Token;
import com.ibm.team.workitem.common.model.MultiStaleDataException;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.rcp.ui.QueriesUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.eclipse.ui.progress.UIJob;

/**
 * Also serves as the plan data's item resolve service (registered in setInput), so deferred and
 * blocking loads show their busy state in this editor.
 */
public class IterationPlanEditor extends TeamFormEditor implements IItemResolveService, IIterationPlanEditor, PlanningUIScriptEnvironment.IPlanAccessor {

	public static final String ID = "com.ibm.team.apt.internal.ide.ui.IterationPlanEditor"; //$NON-NLS-1$
	
	/**
	 * Ids of the group markers that fillTitleToolbar places into the header toolbar.
	 */
	public static final String GROUP_PLAN = "plan"; //$NON-NLS-1$
	public static final String GROUP_PAGES = "pages"; //$NON-NLS-1$
	public static final String GROUP_ITEMS = "items"; //$NON-NLS-1$

	/**
	 * Stays null until the first setInput, so isDirty, getPlan and the PlanAction checks all guard
	 * against null.
	 */
	private IterationPlanData fIterationPlanData;
	/**
	 * Registered on the plan data in setInput and removed from the old data before a new one is
	 * installed.
	 */
	private IterationPlanDataDirtyListener fIterationPlanDataListener;
	/**
	 * Comes from the plan data in setInput; updateHeaderStatus may replace it with a new scripted
	 * instance created in this editor's script environment.
	 */
	private IProgressInformation fProgressInformation;
	private ProgressInformationUpdater fProgressInformationUpdater;
	private IPlanElementListener fIterationPlanListener;
	/**
	 * Pages from PageManager, kept so the next setInput can remove them before adding the new set.
	 */
	private List<IterationPlanEditorPage> fContributedPages;
	/**
	 * Wiki page tabs, kept for the same rebuild on each setInput and searched by findPage when a
	 * page goes stale.
	 */
	private List<WikiFormPage2> fWikiPages; 
	private final LocalResourceManager fResourceManager;
	/**
	 * Memento read in init; null when no state file exists or reading it failed, in which case the
	 * overview page is the initial page.
	 */
	private IMemento fUIState;
	
	private final PlanActionGroup fActionGroup;

	private OutlinePage fOutlinePage;
	/**
	 * Cached active page, updated by the page-changed listener and by setInput; setInput reads it
	 * to restore the same page after a refresh.
	 */
	private IFormPage fActivePage;
	private Form fFormHead;
	private Link fStatusLink;
	/**
	 * Uses a StackLayout, so only one of the progress bar or the load bar is visible at a time;
	 * ToggleBarAction reads its topControl.
	 */
	private Composite fBarContainer;
	private IterationPlanProgressBar fIterationPlanProgressBar;
	private IterationPlanLoadBar fIterationPlanLoadBar;
	private InformationViewer fInformationViewer;
	private InformationMessageProvider fInformationProvider;
	private final OverlayIcon fTitleImageWithError;
	private final OverlayIcon fTitleImageWithWarning;
	
	/**
	 * Italic copy of the default font, put on a tab by setBusy while work runs for that page.
	 */
	private final Font fBusyFont;
	/**
	 * Set first thing in dispose so UI jobs scheduled earlier can skip work on a closed editor.
	 */
	private boolean fIsDisposed;
	private ProblemDialog fProblemDialog;
	/**
	 * Futures started by deferredResolve and not yet finished; internalSave waits on this list's
	 * monitor until it is empty, and done removes entries and calls notifyAll.
	 */
	private final List<TeamFuture<?>> fOutstandingFutures = Collections.synchronizedList(new ArrayList<TeamFuture<?>>());
	private IScriptEnvironment fScriptEnvironment;

	/**
	 * Added to each page in configurePage and removed in removePage, so a page's dirty change is
	 * re-fired as the editor's own dirty change.
	 */
	private final IPropertyListener fPropertyListener = new IPropertyListener() {

		public void propertyChanged(Object source, int propId) {
			// propagate dirty state changes of the pages to the editor
			if (propId == PROP_DIRTY) {
				firePropertyChange(PROP_DIRTY);
			}
		}
	};
	/**
	 * Context menu of the tab folder, created by addPagesMenu; the page-changed listener in init
	 * passes it to PlanEditorPage.removeCTabFolderMenu with the new page's control.
	 */
	private Menu fCTabFolderMenu;

	/**
	 * Combined with the plan record's UUID to name the UI state file, one file per plan.
	 */
	private static final String FILENAME_PREFIX = "editor_state_"; //$NON-NLS-1$
	
	private static final String ITERATION_PLAN_EDITOR = "iterationPlanEditor"; //$NON-NLS-1$
	private static final String ACTIVE_PAGE = "activePage"; //$NON-NLS-1$
	private static final String ACTIVE_PLANMODE = "activePlanMode"; //$NON-NLS-1$

	/**
	 * Fills a menu with the add, rename and delete page actions found through getAction; used by
	 * the tab folder menu and by the pages drop-down.
	 */
	private final class AttachedPagesMenuBuilder implements IMenuListener {
		public void menuAboutToShow(IMenuManager manager) {
			manager.add(getAction("com.ibm.team.apt.action.pages.addPage")); //$NON-NLS-1$
			manager.add(getAction("com.ibm.team.apt.action.pages.renamePage")); //$NON-NLS-1$
			manager.add(getAction("com.ibm.team.apt.action.pages.deltePage")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Base of the header actions: update sets enabled and checked to false when the active page is
	 * not one of the listed page classes or no plan data is loaded, and otherwise defers to
	 * updateEnabled and updateChecked.
	 */
	public static abstract class PlanAction extends Action {
		
		protected IterationPlanEditor fEditor;
		private final Collection<Class<? extends IFormPage>> fWorkForPages;
		
		public PlanAction(IterationPlanEditor editor, Class<? extends IFormPage>... pages) {
			this(editor, IAction.AS_PUSH_BUTTON, pages);
		}

		public PlanAction(IterationPlanEditor editor, int style, Class<? extends IFormPage>... pages) {
			super(null, style);
			fEditor = editor;
			// An empty list means the action is valid on any page (see validPage).
			fWorkForPages = Arrays.asList(pages);
		}

		public final void update() {
			// Because && stops early, updateEnabled and updateChecked only run when plan data
			// exists, so overrides can call getIterationPlanData() without a null check.
			setEnabled(validPage() && fEditor.getIterationPlanData() != null && updateEnabled());
			setChecked(validPage() && fEditor.getIterationPlanData() != null && updateChecked());
		}
		
		protected boolean updateChecked() {
			// Keeps whatever checked state the action already has.
			return isChecked();
		}

		protected boolean updateEnabled() {
			return true;
		}
		
		private boolean validPage() {
			IFormPage page = fEditor.getActivePageInstance();
			if(page == null)
				return false;
			if(!fWorkForPages.isEmpty()) {
				// Matches the exact runtime class via contains, so a subclass of a listed page
				// class does not count as valid.
				if(!fWorkForPages.contains(page.getClass()))
					return false;
			}
			return true;
		}
	}
	
	/**
	 * Puts an action into a toolbar as a real SWT button and keeps the button's enabled state,
	 * tooltip and text in step with the action through a property listener.
	 */
	public static class ButtonControlContribution extends ControlContribution {
		
		private final IPropertyChangeListener fListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// The action can fire property changes before createControl has built the button
				// or after it was disposed.
				if (fButton == null || fButton.isDisposed()) {
					return;
				}
				if (IAction.ENABLED.equals(event.getProperty())) {
					fButton.setEnabled(fDelegate.isEnabled());
				}
				else if (IAction.TOOL_TIP_TEXT.equals(event.getProperty())) {
					fButton.setToolTipText(fDelegate.getToolTipText());
				}
				else if (IAction.TEXT.equals(event.getProperty())) {
					fButton.setText(fDelegate.getText());
				}
			}
		};
		
		final IAction fDelegate;
		
		Button fButton;
		
		public ButtonControlContribution(IAction delegate) {
			super(delegate.getId());
			fDelegate = delegate;
			fDelegate.addPropertyChangeListener(fListener);
		}
		
		@Override
		public void dispose() {
			super.dispose();
			// Detaches from the action, which outlives this contribution and would otherwise keep
			// calling the listener.
			fDelegate.removePropertyChangeListener(fListener);
		}
		
		@Override
		protected Control createControl(Composite parent) {
			fButton = new Button(parent, SWT.FLAT | map(fDelegate.getStyle()));
			fButton.setText(fDelegate.getText());
			fButton.setToolTipText(fDelegate.getToolTipText());
			fButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Runs the action only for selections coming from this button.
					if (e.widget == fButton) {
						fDelegate.run();
					}
				}
			});
			fButton.setEnabled(fDelegate.isEnabled());
			return fButton;
		}
		
		@Override
		public boolean isEnabled() {
			return fDelegate.isEnabled();
		}
		
		/**
		 * Maps action styles to button styles, ORed with SWT.FLAT by createControl; for example
		 * AS_CHECK_BOX becomes SWT.TOGGLE, and unknown styles become SWT.NONE.
		 */
		private static int map(int actionStyle) {
			switch (actionStyle) {
			case IAction.AS_PUSH_BUTTON: return SWT.PUSH;
			case IAction.AS_CHECK_BOX: return SWT.TOGGLE;
			case IAction.AS_DROP_DOWN_MENU: return SWT.ARROW;
			case IAction.AS_RADIO_BUTTON: return SWT.RADIO;
			default: return SWT.NONE;
			}
		}
	}
	
	/**
	 * Subscribes the user to the plan by handing the current plan record to an
	 * AddPlanToSubscriptionsAction.
	 */
	public static class SubscribeToPlanAction extends PlanAction {

		private final AddPlanToSubscriptionsAction fDelegate;

		public SubscribeToPlanAction(IterationPlanEditor editor) {
			super(editor);
			fDelegate = new AddPlanToSubscriptionsAction(editor.getSite());
			setToolTipText(Messages.IterationPlanEditor_ACTION_SUBSCRIBE_TO_PLAN_TOOLTIP);
			setImageDescriptor(ImagePool.RSS_FEED);
		}
		
		@Override
		public void run() {
			// Sets the active part on the delegate before running it.
			fDelegate.setActivePart(this, fEditor);
			fDelegate.run(fEditor.getIterationPlanData().getPlanRecord());
		}
	}
	
	public static class RefreshPlanAction extends PlanAction {

		public RefreshPlanAction(IterationPlanEditor editor) {
			super(editor);
			setToolTipText(Messages.IterationPlanEditor_ACTION_REFRESH_TOOLTIP);
			setImageDescriptor(ImagePool.REFRESH);
		}
		
		@Override
		public void run() {
			fEditor.refresh();
		}
	}
	
	/**
	 * Collapses every node in the outline viewer, but does nothing when the current view mode is
	 * the taskboard.
	 */
	public static class CollapseAllAction extends PlanAction {
		
		public CollapseAllAction(IterationPlanEditor editor) {
			super(editor, OutlinePage.class);
			setImageDescriptor(ImagePool.COLLAPSE_ALL);
			setToolTipText(Messages.IterationPlanEditor_ACTION_COLLAPSE_ALL_TOOLTIP);
		}

		@Override
		public void run() {
			// Do not apply expand/collapse for taskboard
			IPlanModeDescription planMode = fEditor.getOutlinePage().getPlanMode();
			IViewModeDescription viewModeDescription = planMode.getViewMode();
			String implementationName = viewModeDescription.getImplementationName();
			// Compares the view mode's implementation class name; any other view mode goes on to
			// collapse, provided a viewer exists.
			if (! "com.ibm.team.apt.shared.ui.internal.structure.TaskboardViewMode".equals(implementationName)) { //$NON-NLS-1$
				PlanItemOutlineViewer viewer = fEditor.getViewer();
				if (viewer != null) {
					viewer.collapseAll();
				}
			}
		}
	}

	public static class ExpandAllAction extends PlanAction {
		
		public ExpandAllAction(IterationPlanEditor editor) {
			super(editor, OutlinePage.class);
			setImageDescriptor(ImagePool.EXPAND_ALL);
			setToolTipText(Messages.IterationPlanEditor_ACTION_EXPAND_ALL_TOOLTIP);
		}

		@Override
		public void run() {
			PlanItemOutlineViewer viewer = fEditor.getViewer();
			if (viewer != null) {
				viewer.expandAll();
			}
		}
	}
	
	/**
	 * Save button in the header; it re-evaluates itself whenever this editor fires PROP_DIRTY and
	 * starts disabled until the first update.
	 */
	public static class SavePlanAction extends PlanAction {

		public SavePlanAction(IterationPlanEditor editor) {
			super(editor, IAction.AS_PUSH_BUTTON);
			setText(Messages.IterationPlanEditor_ACTION_SAVE_LABEL);
			editor.addPropertyListener(new IPropertyListener() {		
				public void propertyChanged(Object source, int propId) {
					if ((propId == IWorkbenchPartConstants.PROP_DIRTY) && (source == fEditor)) {
						update();
					}
				}
			});
			setEnabled(false);
		}
		
		@Override
		protected boolean updateEnabled() {
			// Enabled only when the user may save the plan and the editor is dirty.
			if(fEditor.getIterationPlanData().canSavePlan() && fEditor.isDirty())
				return true;
			return false;
		}

		@Override
		public void run() {
			fEditor.doSave(new NullProgressMonitor());
		}
	}

	/**
	 * Prints the active wiki page by running window.print() in the page's browser.
	 */
	public class WikiPrintAction extends PlanAction {
		private static final String JS_PRINT = "window.print();"; //$NON-NLS-1$
		private final IterationPlanEditor fEditor;
		
		public WikiPrintAction(IterationPlanEditor editor) {
			super(editor, WikiFormPage2.class);
			Assert.isNotNull(editor);
			fEditor = editor;
		}

		@Override
		protected boolean updateEnabled() {
			// Disabled while the wiki page is in edit mode.
			return !((WikiFormPage2)fEditor.getActivePageInstance()).getEditMode();
		}
		
		@Override
		public void run() {
			Browser browser = ((WikiFormPage2)fEditor.getActivePageInstance()).getBrowser();
			browser.execute(JS_PRINT);
		}

	}

	/**
	 * Toggles read mode on the outline page; entering read mode also hides the sidebar and
	 * refreshes the header toolbar so the sidebar toggle shows as unchecked.
	 */
	public static class ToggleReadModeAction extends PlanAction {
		public ToggleReadModeAction(IterationPlanEditor editor) {
			super(editor, IAction.AS_CHECK_BOX, OutlinePage.class);
			setToolTipText(Messages.IterationPlanEditor_ACTION_READ_MODE_TOOLTIP);
			setImageDescriptor(ImagePool.TOGGLE_READMODE);
			setChecked(false);
		}

		@Override
		public void run() {
			final boolean readMode = fEditor.getOutlinePage().toggleReadMode();
			if (readMode) {
				fEditor.showSideBar(false);
				fEditor.updateHeaderToolBar();
			}
		}
	}
	
	/**
	 * Shows or hides the outline page's sidebar; the checked state is read back from the sidebar's
	 * GridData exclude flag.
	 */
	public static class ShowSideBarAction extends PlanAction {
		public ShowSideBarAction(IterationPlanEditor editor) {
			super(editor, IAction.AS_CHECK_BOX, OutlinePage.class);
			setImageDescriptor(ImagePool.TOGGLE_SIDE_BAR);
			setToolTipText(Messages.IterationPlanEditor_ACTION_SHOW_SIDEBAR_TOOLTIP);
		}

		@Override
		public void run() {
			fEditor.showSideBar(isChecked());
		}
		
		@Override
		protected boolean updateChecked() {
			final OutlinePage page = fEditor.getOutlinePage();
			if (page != null) {
				final Composite composite = page.getSideBar();
				if (composite != null)
					return ! ((GridData) composite.getLayoutData()).exclude;
			}
			// With no outline page or no sidebar, the action reports itself checked.
			return true;
		}
	}

	/**
	 * Switches the header between the progress bar and the team load bar.
	 */
	public static class ToggleBarAction extends PlanAction {
		public ToggleBarAction(IterationPlanEditor editor) {
			super(editor, IAction.AS_CHECK_BOX, OutlinePage.class);
			setImageDescriptor(ImagePool.TOGGLE_LOAD_BAR);
			setToolTipText(Messages.IterationPlanEditor_ACTION_SHOW_LOAD_BAR_TOOLTIP);
		}

		@Override
		public void run() {
			fEditor.showLoadBar(isChecked());
		}
		
		@Override
		protected boolean updateEnabled() {
			// Enabled only for a loaded iteration plan of the default plan type, the same type
			// test as isSprintPlan.
			if (fEditor.fIterationPlanData == null) {
				return false;
			}
			else if(fEditor.fIterationPlanData.getIterationPlan() != null) {
				final String id= fEditor.fIterationPlanData.getPlanType().getId();
				return "com.ibm.team.apt.plantype.default".equals(id); //$NON-NLS-1$
			} 
			return false;
		}

		@Override
		protected boolean updateChecked() {
			// Checked whenever the load bar, rather than the progress bar, is on top of the stack;
			// fBarContainer is created in createHeaderClient, before any update can run.
			final StackLayout layout = (StackLayout) fEditor.fBarContainer.getLayout();
			if (layout.topControl != fEditor.fIterationPlanProgressBar) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Check-box action that switches the active wiki page between view and edit mode; on each page
	 * change its tooltip takes the new wiki page's title.
	 */
	public final class EditPageAction extends PlanAction {
		
		public EditPageAction(final IterationPlanEditor editor) {
			super(editor, IAction.AS_CHECK_BOX, WikiFormPage2.class);
			setImageDescriptor(ImagePool.EDIT_OVERVIEW_ENABLED);
			setDisabledImageDescriptor(ImagePool.EDIT_OVERVIEW_DISABLED);
			editor.addPageChangedListener(new IPageChangedListener() {
				public void pageChanged(PageChangedEvent event) {
					IFormPage page = getActivePageInstance();
					if(page instanceof WikiFormPage2) {
						setToolTipText(NLS.bind(Messages.IterationPlanEditor_ACTION_EDIT_PAGE_TOOLTIP, page.getTitle()));
					}
				}
			});
		}
		
		@Override
		protected boolean updateEnabled() {
			return fEditor.getIterationPlanData().canSavePages();
		}

		@Override
		protected boolean updateChecked() {
			return ((WikiFormPage2) fEditor.getActivePageInstance()).getEditMode();
		}
		
		@Override
		public void run() {
			if(IterationPlanEditor.this.fActivePage instanceof WikiFormPage2) {
				final boolean edit = isChecked();
				final WikiFormPage2 page = (WikiFormPage2) IterationPlanEditor.this.fActivePage;
				final ResolvedWikiPage input = page.getInput();
				// A page without input cannot be edited, so the check mark is put back and the
				// action returns without refreshing the group.
				if(input == null) {
					this.setChecked(!edit);
					return;
				}

				if(edit) {
					String version = input.getWikiPage().getVersion();
					// pages in the old format are migrated before editing
					if("1.0".equals(version)) { //$NON-NLS-1$
						final ResolvedWikiPage resolvedPage = page.getWikiPage();
						IWikiPage wikiPage = resolvedPage.getWikiPage();
						String name = "overview".equals(wikiPage.getWikiID()) ? //$NON-NLS-1$
								IterationPlanData.OVERVIEW_PAGE_NAME : wikiPage.getLabel();
						boolean proceed = MessageDialog.openQuestion(
								fEditor.getSite().getShell(),
								NLS.bind(Messages.IterationPlanEditor_CONFIRM_EDIT_OLDPAGE_TITLE, name),
								Messages.IterationPlanEditor_CONFIRM_EDIT_OLDPAGE_MESSAGE);
						// Declining the migration restores the check mark and leaves the page in
						// view mode.
						if(!proceed) {
							this.setChecked(!edit);
							return;
						}
						FoundationJob job = new FoundationJob(Messages.IterationPlanEditor_JOB_MIGRATE_WIKI_PAGE) {
							
							// Captures the text between <body> and </body>; DOTALL lets the dot
							// match line breaks, so a body spanning several lines is still
							// captured whole.
							private final Pattern fgPattern = Pattern.compile(".*<body>(.*)</body>.*", Pattern.MULTILINE | Pattern.DOTALL);  //$NON-NLS-1$

							@Override
							protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
								// Cleans the stored content, stores the result in the resolved
								// page, upgrades the page on the server, then refreshes the page
								// widget on the UI thread.
								XMLString clean = (new WikMarkupCleaner(true)).clean(page.getWikiPage().getContent());
								clean = stripOutBodyEncloseInAngles(clean);
								resolvedPage.setContent(clean);
								IterationPlanEditor.this.getIterationPlanData().upgradeAttachedPage(resolvedPage, monitor);
								syncExec(new Runnable() {
									public void run() {
										page.update(resolvedPage);
									}
								});
								return Status.OK_STATUS;
							}

							// Wraps the body text in the wiki XHTML start and end tokens; when no
							// body element is present, the whole cleaned text is wrapped instead.
							// Example: "<html><body><p>x</p></body></html>" becomes XHTML_START,
							// "<p>x</p>", XHTML_END.
							private XMLString stripOutBodyEncloseInAngles(XMLString clean) {
								String text = clean.getXMLText();
								Matcher matcher = fgPattern.matcher(text); 
								StringBuilder body = new StringBuilder();

								body.append(Token.XHTML_START.wiki);
								if(!matcher.matches()) {
									body.append(clean.getXMLText());
								} else {
									body.append(matcher.group(1));
								}
								body.append(Token.XHTML_END.wiki);
								
								return XMLString.createFromXMLText(body.toString());
							}
						};

						// Shows the tab in the busy font while the job runs; done clears the busy
						// font and starts editing on the UI thread, and done is called for any job
						// result.
						setBusy(page, true);
						job.addJobChangeListener(new JobChangeAdapter() {

							@Override
							public void done(IJobChangeEvent event) {
								syncExec(new Runnable() {
									public void run() {
										setBusy(page, false);
										page.startEdit();
									}
								});
							}
						});
						job.schedule();
					} else {
						page.startEdit();
					}
				} else {
					page.stopEdit();
				}
			}
			// Re-evaluates every action so the edit, print, rename and delete states match the new
			// mode.
			fActionGroup.update();
		}
	}

	/**
	 * Drop-down button for attached pages: a plain click runs the add-page action when it is
	 * enabled, otherwise it opens the pages menu under the tool item.
	 */
	public final class PagesMenuAction extends PlanAction {
		private final IAction fDelegate;
		private IMenuCreator fMenuCreator;
		
		public PagesMenuAction(IterationPlanEditor editor, IAction delegate) {
			super(editor, IAction.AS_DROP_DOWN_MENU);
			Assert.isNotNull(delegate);
			fDelegate = delegate;
			setText(fDelegate.getText());
			setImageDescriptor(fDelegate.getImageDescriptor());
			setDisabledImageDescriptor(fDelegate.getDisabledImageDescriptor());
		}
		
		@Override
		public void runWithEvent(Event event) {
			if(fDelegate.isEnabled()) {
				fDelegate.run();
			} else if(event.widget instanceof ToolItem) {
				ToolItem item = (ToolItem) event.widget;
				Rectangle bounds = item.getBounds();
				// Converts the tool item's bottom-left corner from toolbar coordinates to display
				// coordinates so the menu opens directly below the button.
				Point point = item.getDisplay().map(item.getParent(), null, new Point(bounds.x, bounds.y + bounds.height));
				Menu menu = getMenuCreator().getMenu(item.getParent());
				menu.setLocation(point);
				menu.setVisible(true);
			}
		}

		@Override
		public IMenuCreator getMenuCreator() {
			// Created lazily; each getMenu(Control) clears the manager and rebuilds its items, so
			// enablement is current every time the menu opens. getMenu(Menu) returns null, so the
			// menu is never offered as a submenu.
			if(fMenuCreator == null) {
				fMenuCreator = new IMenuCreator() {
					
					private final AttachedPagesMenuBuilder fBuilder = new AttachedPagesMenuBuilder();
					private final MenuManager fManager = new MenuManager();
					
					public Menu getMenu(Menu parent) {
						return null;
					}
					
					public Menu getMenu(Control parent) {
						fManager.removeAll();
						fBuilder.menuAboutToShow(fManager);
						return fManager.createContextMenu(parent);
					}
					
					public void dispose() {
						fManager.removeAll();
						fManager.dispose();
					}
				};
			}
			return fMenuCreator;
		}
	}
	
	/**
	 * Adds a new attached wiki page; enabled only when the user may save both the plan and its
	 * pages.
	 */
	public final class AddAttachedPageAction extends PlanAction {
		public AddAttachedPageAction(final IterationPlanEditor editor) {
			super(editor);
			setText(Messages.IterationPlanEditor_ACTION_ADD_PAGE_LABEL);
			setImageDescriptor(ImagePool.CREATE_PAGE_ENABLED);
			setDisabledImageDescriptor(ImagePool.CREATE_PAGE_DISABLED);
		}

		@Override
		protected boolean updateEnabled() {
			if(fEditor.getIterationPlanData().canSavePlan() && fEditor.getIterationPlanData().canSavePages())
				return true;
			return false;
		}
		
		@Override
		public void run() {
			fEditor.addNewContentPage();
			// The new page becomes the active one, so the edit-page action is updated right away.
			final Action action = fEditor.getAction("com.ibm.team.apt.action.pages.editPage"); //$NON-NLS-1$
			if (action instanceof PlanAction) {
				((PlanAction) action).update();
			}
		}
	}

	/**
	 * Renames the active attached page; not available on the overview page.
	 */
	public final class RenameAttachedPageAction extends PlanAction {
		public RenameAttachedPageAction(final IterationPlanEditor editor) {
			super(editor, WikiFormPage2.class);
			setText(Messages.IterationPlanEditor_ACTION_RENAME_PAGE_LABEL);
		}

		@Override
		protected boolean updateEnabled() {
			// The overview page keeps its fixed name, so rename is disabled for it.
			if(fEditor.getIterationPlanData().canSavePlan() && ! "overview".equals(fActivePage.getId())) //$NON-NLS-1$
				return true;
			return false;
		}

		@Override
		public void run() {
			final WikiFormPage2 wikiFormPage = ((WikiFormPage2) getActivePageInstance());
			final ResolvedWikiPage resolvedWikiPage = wikiFormPage.getWikiPage();
			// The dialog receives the titles of all pages so it can refuse a name that is already
			// taken.
			final AttachedPageNameDialog dialog = new AttachedPageNameDialog(getSite().getShell(),
					Messages.IterationPlanEditor_ACTION_RENAME_PAGE_DIALOG_LABEL,
					resolvedWikiPage.getWikiPage().getName(), 
					getPageNames());
			dialog.setTitle(Messages.IterationPlanEditor_RENAME_PAGE_DIALOG_TITLE);
			if(dialog.open() == Window.OK) {
				final String name = dialog.getResult();
				try {
					// Runs forked and cancelable; on success the tab title is updated on the UI
					// thread and keeps a leading "*" dirty marker, for example "*Notes" renamed to
					// "Risks" becomes "*Risks".
					getSite().getWorkbenchWindow().getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							try {
								getIterationPlanData().renameAttachedPage(resolvedWikiPage, name, monitor);
								UI.syncExec(getSite().getShell(), new Runnable() {
									public void run() {
										if(getActivePageInstance() instanceof WikiFormPage2) {
											WikiFormPage2 page = ((WikiFormPage2) getActivePageInstance());
											String oldName = page.getPartName();
											String dirtyPrefix = "*"; //$NON-NLS-1$
											page.setPartName(oldName.startsWith(dirtyPrefix) ? dirtyPrefix + name : name);
										}
									}
								});
							} catch(StaleDataException e) {
								UI.syncExec(getSite().getShell(), new Runnable() {
									public void run() {
										handleStaleData(e);
									}
								});
							} catch(TeamRepositoryException e) {
								throw new InvocationTargetException(e);
							} catch(IOException e) {
								throw new InvocationTargetException(e);
							}
						}
					});
				} catch (InvocationTargetException e) {
					ExceptionHandler.handle(e, 
							getSite().getShell(),
							Messages.IterationPlanEditor_RENAME_ATTACHED_PAGE_FAILED_TITLE, 
							Messages.IterationPlanEditor_RENAME_ATTACHED_PAGE_FAILED_MESSAGE);
				} catch (InterruptedException e) {
					//do nothing here
				}
			}
		}
	}

	/**
	 * Deletes the active attached page after confirmation; not available on the overview page.
	 */
	public final class DeleteAttachedPageAction extends PlanAction {
		public DeleteAttachedPageAction(final IterationPlanEditor editor) {
			super(editor, WikiFormPage2.class);
			setText(Messages.IterationPlanEditor_ACTION_DELETE_PAGE_LABEL);
		}
		
		@Override
		protected boolean updateEnabled() {
			if(fEditor.getIterationPlanData().canSavePlan() && ! "overview".equals(fActivePage.getId())) //$NON-NLS-1$
				return true;
			return false;
		}

		@Override
		public void run() {
			final WikiFormPage2 page = ((WikiFormPage2) getActivePageInstance());
			final IWikiPage wikiPage = page.getWikiPage().getWikiPage();
			if(MessageDialog.openConfirm(getSite().getShell(), 
					Messages.IterationPlanEditor_CONFIRM_DELETE_PAGE_TITLE,  
					NLS.bind(Messages.IterationPlanEditor_CONFIRM_DELETE_PAGE_MESSAGE, wikiPage.getName()))) {
				try {
					// Deletes on the server first, then removes the currently active tab on the UI
					// thread; a failure leaves the tab in place and shows an error.
					getSite().getWorkbenchWindow().getWorkbench().getProgressService().run(true, true, new TeamRunnable() {
						public void execute(IProgressMonitor monitor) throws TeamRepositoryException {
							getIterationPlanData().deleteAttachedPage(wikiPage, monitor);
							UI.syncExec(getSite().getShell(), new Runnable() {
								public void run() {
									int index = getActivePage();
									removePage(index);
								}
							});
							monitor.done();
						}
					});
				} catch (InvocationTargetException e) {
					ExceptionHandler.handle(e, 
							getSite().getShell(),
							Messages.IterationPlanEditor_DELETE_ATTACHED_PAGE_FAILED_TITLE, 
							Messages.IterationPlanEditor_DELETE_ATTACHED_PAGE_FAILED_MESSAGE);
				} catch (InterruptedException e) {
					//do nothing here
				}
			}
		}
	}
	
	/**
	 * Holds the editor's PlanActions by id; update, called on each page change and from
	 * updateHeaderToolBar, re-evaluates them all. The selection provider exposes the plan record
	 * for the standard context-menu actions.
	 */
	public class PlanActionGroup extends ActionGroup implements IActionProvider {
		
		private final Map<String, PlanAction> fActions = new HashMap<String, PlanAction>();
		private IterationPlanEditor fEditor;
		private ISelectionProvider fSelectionProvider;
		
		public PlanActionGroup(final IterationPlanEditor editor) {
			
			Assert.isNotNull(editor);
			fEditor = editor;
			fEditor.addPageChangedListener(new IPageChangedListener() {
				public void pageChanged(PageChangedEvent event) {
					update();
				}
			});
			// Read-only provider: its selection is the plan record, or an empty selection before
			// the plan loads, and any attempt to listen or set a selection throws.
			fSelectionProvider = new ISelectionProvider() {
				
				private final StructuredSelection emptySelection = new StructuredSelection();
				
				public ISelection getSelection() {					
					IterationPlanData data = fEditor.getIterationPlanData();
					if (data != null) {
						IIterationPlanRecord record = data.getPlanRecord();
						if (record != null) {	
							return new StructuredSelection(record);
						}
					}				
					return emptySelection; 
				}
				
				public void addSelectionChangedListener(ISelectionChangedListener listener) {
					throw new UnsupportedOperationException();
				}
				
				public void removeSelectionChangedListener(ISelectionChangedListener listener) {
					throw new UnsupportedOperationException();
				}
				
				public void setSelection(ISelection selection) {
					throw new UnsupportedOperationException();					
				}
			};
			initActions();
		}

		public ISelectionProvider getSelectionProvider() {
			return fSelectionProvider;
		}
		
		protected void initActions() {			
			initAction("com.ibm.team.apt.action.iterationPlan.header.subscribeToPlan", new SubscribeToPlanAction(fEditor)); //$NON-NLS-1$
			initAction("com.ibm.team.apt.action.iterationPlan.header.toggleReadMode", new ToggleReadModeAction(fEditor)); //$NON-NLS-1$
			initAction("com.ibm.team.apt.action.iterationPlan.header.toogleSideBar", new ShowSideBarAction(fEditor)); //$NON-NLS-1$
			initAction("com.ibm.team.apt.action.iterationPlan.header.toogleBars", new ToggleBarAction(fEditor)); //$NON-NLS-1$
			initAction("com.ibm.team.apt.action.iterationPlan.header.expandAll", new ExpandAllAction(fEditor)); //$NON-NLS-1$
			initAction("com.ibm.team.apt.action.iterationPlan.header.collapseAll", new CollapseAllAction(fEditor)); //$NON-NLS-1$
			initAction("com.ibm.team.apt.action.pages.editPage", new EditPageAction(fEditor)); //$NON-NLS-1$
			initAction("com.ibm.team.apt.action.pages.addPage", new AddAttachedPageAction(fEditor)); //$NON-NLS-1$
			// The pages menu wraps the add-page action, so add-page must already be registered
			// when this entry is created.
			initAction("com.ibm.team.apt.action.pages.pagesMenu", //$NON-NLS-1$
					new PagesMenuAction(fEditor, getAction("com.ibm.team.apt.action.pages.addPage"))); //$NON-NLS-1$
			initAction("com.ibm.team.apt.action.pages.renamePage", new RenameAttachedPageAction(fEditor)); //$NON-NLS-1$
			initAction("com.ibm.team.apt.action.pages.deltePage", new DeleteAttachedPageAction(fEditor)); //$NON-NLS-1$
			initAction(ActionFactory.REFRESH.getId(), new RefreshPlanAction(fEditor));
			initAction(ActionFactory.SAVE.getId(), new SavePlanAction(fEditor));
			initAction(ActionFactory.PRINT.getId(), new WikiPrintAction(fEditor));
		}

		protected void initAction(String id, PlanAction action) {
			fActions.put(id, action);
		}
		
		public void update() {
			for(PlanAction action : fActions.values()) {
				action.update();
			}
		}
		
		@Override
		public Action getAction(String id) {
			return fActions.get(id);
		}

		public void uncheckEditPageAction() {
			getAction("com.ibm.team.apt.action.pages.editPage").setChecked(false); //$NON-NLS-1$
		}
		
		/**
		 * Builds the header toolbar: item actions, then pages actions, then refresh and save,
		 * separated by group markers; save is shown as a real button through
		 * ButtonControlContribution.
		 */
		public void fillTitleToolbar(IToolBarManager manager) {
			manager.add(new GroupMarker(GROUP_ITEMS));
			manager.add(getAction("com.ibm.team.apt.action.iterationPlan.header.subscribeToPlan")); //$NON-NLS-1$
			manager.add(getAction("com.ibm.team.apt.action.iterationPlan.header.collapseAll")); //$NON-NLS-1$
			manager.add(getAction("com.ibm.team.apt.action.iterationPlan.header.expandAll")); //$NON-NLS-1$
			manager.add(getAction("com.ibm.team.apt.action.iterationPlan.header.toggleReadMode")); //$NON-NLS-1$
			manager.add(getAction("com.ibm.team.apt.action.iterationPlan.header.toogleSideBar")); //$NON-NLS-1$
			manager.add(getAction("com.ibm.team.apt.action.iterationPlan.header.toogleBars")); //$NON-NLS-1$
			manager.add(new Separator());
			manager.add(new GroupMarker(GROUP_PAGES));
			manager.add(new Separator());
			manager.add(getAction("com.ibm.team.apt.action.pages.editPage")); //$NON-NLS-1$
			manager.add(getAction("com.ibm.team.apt.action.pages.pagesMenu")); //$NON-NLS-1$
			manager.add(new GroupMarker(GROUP_PLAN));
			manager.add(new Separator());
			manager.add(getAction(ActionFactory.REFRESH.getId()));
			manager.add(new ButtonControlContribution(getAction(ActionFactory.SAVE.getId())));
			
		}

		@Override
		public void fillContextMenu(IMenuManager menu) {
			// build standard context menu groups
			ContextMenuHelper.buildStandardContextMenuGroups(menu);
			// add the standard actions for the plan record selection
			ContextMenuHelper2.addStandardActions(menu, fSelectionProvider, fEditor.getSite(), IMenuOperationTarget.ALL_TYPES);
		}
	}

	/**
	 * Watches plan deltas for a changed plan-check report on the plan itself and schedules a UI
	 * job that updates the title icon and the header problem message.
	 */
	private class IterationPlanListener implements IPlanElementListener {

		public void planElementChanged(IPlanElementChangeEvent event) {
			
			final ResolvedPlan plan = getIterationPlanData().getIterationPlan();
			IPlanElementDelta delta = event.getDelta();
			delta.accept(new IPlanElementDeltaVisitor() {
				
				public boolean visit(IPlanElementDelta delta) {
					PlanElement element = delta.getPlanElement();
					// Only the delta for the plan object counts; returning true keeps the visitor
					// going into child deltas.
					if (plan == element) {
						if (delta.affectsAttribute(PlanElement.PLANCHECK_REPORT)) {
							UIJob job = new UIJob(getSite().getShell().getDisplay(), Messages.IterationPlanEditor_JOB_UPDATE_EDITOR_ICON) {

								@Override
								public IStatus runInUIThread(IProgressMonitor monitor) {
									// The job can run after the editor has been disposed, so it
									// returns early then.
									if (fIsDisposed)
										return Status.OK_STATUS;
									PlanCheckReport report = plan.getPlanCheckReport();
									Image image = JazzResources.getImageWithDefault(fResourceManager, PlanningUI.getImageDescriptor(
											getIterationPlanData().getPlanType()));
									// Fatal errors and errors both get the error overlay, warnings
									// the warning overlay; otherwise the plan type's own image is
									// used.
									if (report.isSeverity(Severity.FATAL_ERROR)) {
										image = JazzResources.getImageWithDefault(fResourceManager, fTitleImageWithError);
									} else if (report.isSeverity(Severity.ERROR)) {
										image = JazzResources.getImageWithDefault(fResourceManager, fTitleImageWithError);
									} else if (report.isSeverity(Severity.WARNING)) {
										image = JazzResources.getImageWithDefault(fResourceManager, fTitleImageWithWarning);
									}
									setTitleImage(image);
									updateHeaderMessage(report);
									return Status.OK_STATUS;
								}
							};
							job.setSystem(true);
							job.schedule();
						}
					}
					return true;
				}
			});
		}
	}

	/**
	 * Reacts to plan data events: re-fires dirty state, refreshes the bar toggle and feeds the
	 * load bar for default-type plans.
	 */
	private class IterationPlanDataDirtyListener extends IterationPlanDataListener {

		@Override
		public void iterationPlanResolved(ResolvedIterationPlan plan) {			
			// update dirty state
		    if (plan.isDirty() && !fIterationPlanData.isWikiPageDirty(null)) {
				// Fires PROP_DIRTY only when the resolved plan is dirty and isWikiPageDirty(null)
				// reports false.
				firePropertyChange(PROP_DIRTY);
			}
		    ((ToggleBarAction) getAction("com.ibm.team.apt.action.iterationPlan.header.toogleBars")).update(); //$NON-NLS-1$

		    if (getIterationPlanData() != null && isSprintPlan(getIterationPlanData())) {
		    	TeamLoadItem input=null;
		    	LoadInformation loadInformation = plan.getLoadInformation(plan.getInterval());
		    	if (loadInformation != null) {
		    		input = new TeamLoadItem(loadInformation);
		    	}
		    	// Input becomes null when no load information exists for the plan interval, which
		    	// clears the load bar.
		    	fIterationPlanLoadBar.setInput(input);
		    }
		}

		@Override
		public void dirtyStateChanged(final boolean oldValue, final boolean newValue) {
			// Posted as a system UIJob so PROP_DIRTY fires on the display thread whatever thread
			// reports the change.
			UIJob job = new UIJob(getSite().getShell().getDisplay(), Messages.IterationPlanEditor_JOB_UPDATE_DIRTY_STATE) {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					// update dirty state
					firePropertyChange(PROP_DIRTY);
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
		}
	}
	
	/**
	 * Handles clicks on the status link's anchors: "open" and "closed" run the matching sidebar
	 * query and show its results in the queries view.
	 */
	private class LinkQueryAdapter extends SelectionAdapter {
		
		public static final String OPEN = "open"; //$NON-NLS-1$
		public static final String CLOSED = "closed"; //$NON-NLS-1$

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Maps the anchor text to a state, for example "closed" gives 0 and then CLOSED_ITEMS;
			// any other text gives -1 and is ignored.
			int state = OPEN.equals(e.text) ? 1 : CLOSED.equals(e.text) ? 0 : -1;
			if (state == -1)
				return;

			final IProgressService service = getSite().getWorkbenchWindow().getWorkbench().getProgressService();
			final ITeamRepository repository = getIterationPlanData().getTeamRepository();
			final IProjectAreaHandle projectArea = getIterationPlanData().getProjectArea();
			final PlanModeDescription.SidebarQuery query = (state == 0) ? PlanModeDescription.SidebarQuery.CLOSED_ITEMS : PlanModeDescription.SidebarQuery.OPEN_ITEMS;
			try {
				// The query is built and shown inside a forked, cancelable progress run; failures
				// are reported and cancellation is ignored.
				service.run(true, true, new TeamRunnable() {
					@Override
					public void execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException, TeamRepositoryException {
						QueryDescriptor descriptor = new TeamPlanMode().getSidebarQuery(query, getIterationPlanData(), monitor);
						QueriesUI.showQueryResults(getSite().getWorkbenchWindow(), repository, projectArea, descriptor.getLabel(), descriptor.getQuery());
					}
				});
			} catch (InvocationTargetException e1) {
				ExceptionHandler.handle(e1, getSite().getShell(), Messages.IterationPlanEditor_RUN_QUERY_FAILED_TITLE,
						Messages.IterationPlanEditor_RUN_QUERY_FAILED_MESSAGE);
			} catch (InterruptedException e1) {
			}
		}
	}

	public IterationPlanEditor() {
		super();
		// The action group is created here, before init and any pages, because page-changed
		// listeners and header building use it.
		fActionGroup = new PlanActionGroup(this);
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		fTitleImageWithError = new OverlayIcon(ImagePool.ITERATION_PLAN_OBJ, new ImageDescriptor[] { null, ImagePool.ERROR_OVR }, SWT.BOTTOM | SWT.LEFT);
		fTitleImageWithWarning = new OverlayIcon(ImagePool.ITERATION_PLAN_OBJ, new ImageDescriptor[] { null, ImagePool.WARNING_OVR }, SWT.BOTTOM | SWT.LEFT);
		// Derives the busy font as an italic copy of the default font; JazzResources falls back to
		// the default font passed in.
		FontData[] datas = JFaceResources.getDefaultFont().getFontData();
		datas = UI.modifyFont(datas, 0, SWT.ITALIC);
		fBusyFont = JazzResources.getFont(fResourceManager, FontDescriptor.createFrom(datas), JFaceResources.getDefaultFont());
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		// On each page change: refresh the action bar contributor, cache the new active page,
		// refresh the toolbar and the information viewer, and pass the tab folder menu and the
		// page's control to PlanEditorPage.removeCTabFolderMenu.
		addPageChangedListener(new IPageChangedListener() {
			public void pageChanged(PageChangedEvent event) {
				refreshActionBarContributor();
				fActivePage = getActivePageInstance();
				updateHeaderToolBar();
				fInformationViewer.refresh();
				if (getTabFolderMenu() != null) {
					PlanEditorPage.removeCTabFolderMenu(getTabFolderMenu(), fActivePage.getPartControl());
				}
			}
		});
		// Loaded here so setInput can hand the saved outline state to the OutlinePage and pick the
		// initial page.
		fUIState = loadUIState();
	}

	public void refreshActionBarContributor() {
		final IEditorActionBarContributor contributor = getEditorSite().getActionBarContributor();
		((IterationPlanEditorActionBarContributor) contributor).refresh(this);
	}
	
	/**
	 * Locks the input's future so it cannot resolve halfway through: a resolved plan is
	 * disconnected and its UI state saved, while an unresolved load is canceled.
	 */
	@Override
	public synchronized void dispose() {
		fIsDisposed = true;
		final IterationPlanEditorInput input = (IterationPlanEditorInput) getEditorInput();
		TeamFuture future = input.getFuture();
		synchronized (future) {
			if (future.isResolved()) {
				if (fIterationPlanData != null) {
					fIterationPlanData.disconnect();
					fIterationPlanData.removePlanListener(fIterationPlanListener);
				}
				saveUIState();
			} else {
				future.cancel();
			}
		}
		// Runs after the future section in both cases, then frees images and fonts and closes any
		// open problem dialog.
		input.clear();
		fResourceManager.dispose();
		if (fProblemDialog != null) {
			fProblemDialog.close();
		}
		
		super.dispose();
	}
	
	@Override
	protected void configurePage(int index, IFormPage page) throws PartInitException {
		super.configurePage(index, page);
		// Each page's dirty changes are forwarded through fPropertyListener.
		page.addPropertyListener(fPropertyListener);
	}
	
	@Override
	public void removePage(int pageIndex) {
		// Detaches the dirty forwarder only for an index inside the page list.
		if(pageIndex >= 0 && pageIndex < pages.size()) {
			Object page = pages.get(pageIndex);
			if(page instanceof IFormPage) {
				((IFormPage) page).removePropertyListener(fPropertyListener);
			}
		}
		super.removePage(pageIndex);
	}

	@Override
	public void setBusy(IFormPage page, boolean value) {
		// Busy marking works only when pages are shown as CTabFolder tabs; tab positions match the
		// pages list, so indexOf gives the tab index.
		if(!(getContainer() instanceof CTabFolder)) {
			return;
		}
		CTabFolder folder = (CTabFolder) getContainer();
		int index = pages.indexOf(page);
		if(index >= 0 && index < folder.getItemCount()) {
			folder.getItem(index).setFont(value ? fBusyFont : null);
		}
	}

	/**
	 * Runs on the UI thread of the page container, waiting for completion; asyncExec below does
	 * not wait.
	 */
	void syncExec(Runnable runnable) {
		UI.syncExec(getContainer(), runnable);
	}

	void asyncExec(Runnable runnable) {
		UI.asyncExec(getContainer(), runnable);
	}

	IProgressInformation getProgressInformation() {
		return fProgressInformation;
	}

	public IterationPlanData getIterationPlanData() {
		return fIterationPlanData;
	}
	
	public IScriptEnvironment getScriptEnvironment() {
		return fScriptEnvironment;
	}

	public OutlinePage getOutlinePage() {
		return fOutlinePage;
	}

	public InformationViewer getInformationViewer() {
		return fInformationViewer;
	}

	public Font getBusyFont() {
		return fBusyFont;
	}

	/**
	 * Hides the sidebar by setting its GridData exclude flag and relaying it out; the toolbar is
	 * then refreshed so the sidebar toggle shows the new state.
	 */
	void showSideBar(final boolean show) {
		final Composite composite = getOutlinePage().getSideBar();
		if (composite != null) {
			((GridData) composite.getLayoutData()).exclude = ! show;
			composite.getParent().layout(new Control[] { composite });
		}
		fFormHead.updateToolBar();
	}

	/**
	 * Looks for an adapter on the active page first, then on the editor itself, then on the
	 * outline page.
	 */
	@Override
	public Object getAdapter(Class adapter) {
		Object result = null;
		if(fActivePage != null) {
			result = fActivePage.getAdapter(adapter);
		}
		if(result == null) {
			result = super.getAdapter(adapter);
		}
		if(result == null && fOutlinePage != null) {
			result = fOutlinePage.getAdapter(adapter);
		}
		return result;
	}
	
	/**
	 * Editor-level actions win; only ids the group does not know are asked of an active page that
	 * provides actions.
	 */
	public Action getAction(String id) {
		final Action action;
		if((action = fActionGroup.getAction(id)) != null) {
			return action;
		}

		final IFormPage activePage;
		if((activePage = getActivePageInstance()) instanceof IActionProvider) {
			return ((IActionProvider)activePage).getAction(id);
		}
		return null;
	}

	/**
	 * Wiki pages share one context id; outline pages supply their own; other pages have none.
	 */
	public String getContextId() {
		final IFormPage page;
		if((page = getActivePageInstance()) instanceof WikiFormPage2) {
			return "com.ibm.team.apt.actions.iterationPlanEditor.editing.pages"; //$NON-NLS-1$
		} else if (page instanceof OutlinePage) {
			return ((OutlinePage)page).getContextId();
		}
		return null;
	}

	@Override
	protected void createHeaderContents(IManagedForm headerForm) {
		super.createHeaderContents(headerForm);
		// Clicking the header message opens the plan-problem dialog.
		fFormHead = headerForm.getForm().getForm();
		fFormHead.addMessageHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				openProblemDialog();
			}
		});
		fActionGroup.fillTitleToolbar(fFormHead.getToolBarManager());
		// Lets the title be dragged as a plan link, either as a URI reference or as a local
		// selection holding the plan record.
		fFormHead.addTitleDragSupport(DND.DROP_LINK | DND.DROP_DEFAULT, new Transfer[] {
				URIReferenceTransfer.getInstance(),
				LocalSelectionTransfer.getTransfer() 
		}, new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				// The selection is set when the drag starts so dragSetData can return it for local
				// transfers.
				LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(fIterationPlanData.getPlanRecord()));
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				if (URIReferenceTransfer.getInstance().isSupportedType(event.dataType)) {
					IIterationPlanRecord record = fIterationPlanData.getPlanRecord();

					URIReference reference = Hyperlinks.createHyperlink(record);
					if (reference != null) {
						event.data = new URIReference[] { reference };
					} else {
						// Cancels the drop data when no hyperlink can be built for the record.
						event.doit = false;
					}
				} else if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
					event.data = LocalSelectionTransfer.getTransfer().getSelection();
				}
			}
			
		});
		final Composite body = fFormHead.getHead();
		fFormHead.setHeadClient(createHeaderClient(body));
		createContextMenu(fFormHead);
	}

	protected void createContextMenu(Form form) {
		IMenuManager menuMgr = form.getMenuManager();
		menuMgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		// The menu is emptied each time it is shown, so the listener adds the additions separator
		// again to give registered contributions a place.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
			}
		});
		if (menuMgr instanceof MenuManager) {
			getSite().registerContextMenu(getSite().getId(), (MenuManager) menuMgr, fActionGroup.getSelectionProvider());	
		}
	}
	
	/**
	 * Lays the header out in two columns: the status link, and the bar container that stacks the
	 * progress bar over the load bar.
	 */
	protected Composite createHeaderClient(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(client);
		fStatusLink = new Link(client, SWT.NONE);
		fStatusLink.addSelectionListener(new LinkQueryAdapter());
		GridDataFactory.swtDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(fStatusLink);
		fBarContainer = new Composite(client, SWT.NONE);
		StackLayout layout = new StackLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		fBarContainer.setLayout(layout);
		fIterationPlanProgressBar = new IterationPlanProgressBar(fBarContainer, SWT.NONE, SWT.RIGHT);
        // Width hint 1 lets the container take only the grabbed spare width, while the height is
        // that of the progress bar; the progress bar starts on top.
        Point size = fIterationPlanProgressBar.computeSize(1, SWT.DEFAULT);
		GridDataFactory.swtDefaults().grab(true, false).hint(1, size.y).align(SWT.FILL, SWT.CENTER).applyTo(fBarContainer);
		layout.topControl = fIterationPlanProgressBar;
		fIterationPlanLoadBar = new IterationPlanLoadBar(fBarContainer, SWT.NONE, SWT.RIGHT);
		
		return client;
	}

	/**
	 * Puts the load bar on top when value is true, the progress bar otherwise, then lays the
	 * container out again.
	 */
	private void showLoadBar(boolean value) {
		StackLayout layout = (StackLayout) fBarContainer.getLayout();
		if (value) {
			layout.topControl = fIterationPlanLoadBar;	
		}
		else {
			layout.topControl = fIterationPlanProgressBar;
		}
		fBarContainer.layout();
	}

	private boolean isSprintPlan(IterationPlanData data) {
		final String id= data.getPlanType().getId();
		return "com.ibm.team.apt.plantype.default".equals(id); //$NON-NLS-1$
	}

	@Override
	protected Composite createPageContainer(Composite parent) {
		Composite composite = super.createPageContainer(parent);
		GridLayoutFactory.swtDefaults().margins(0, 0).spacing(0, 0).applyTo(composite);
		fInformationViewer = new InformationViewer(composite, SWT.BORDER);
		fInformationProvider = new InformationMessageProvider(InformationMessageProvider.ANY_PAGE, fInformationViewer);
		fInformationViewer.setComparator(new InformationViewer.MessageComparator());
		fInformationViewer.setLabelProvider(new InformationViewer.MessageLabelProvider());
		// Lists the editor's own messages plus those of every page that adapts to
		// IInformationMessageProvider, in page order; the viewer's comparator then sorts them.
		fInformationViewer.setContentProvider(new StructuredContentProvider() {
			/**
			 * Element is ignored
			 */
			@Override
			public Object[] getElements(Object inputElement) {
				List<Message> messages = new ArrayList<Message>();
				messages.addAll(fInformationProvider.getMessages());
				for (Object page : pages) {
					if (page instanceof IAdaptable) {
						Object adapter = ((IAdaptable) page).getAdapter(IInformationMessageProvider.class);
						if (adapter instanceof IInformationMessageProvider) {
							messages.addAll(((IInformationMessageProvider) adapter).getMessages());
						}
					}
				}
				return messages.toArray();
			}
		});
		fInformationViewer.addInformationMessageListener(new InformationViewer.IInformationMessageListener() {
			public void clicked(Object element, String text) {
				// The "webClient" link opens the plan in an external browser; the job runs off the
				// UI thread because building the link takes a progress monitor.
				if ("webClient".equals(text)) { //$NON-NLS-1$
					if (fIterationPlanData == null)
						return;
					new FoundationJob("") { //$NON-NLS-1$
						@Override
						protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
							IIterationPlanRecord planRecord = fIterationPlanData.getPlanRecord();
							URIReference reference = Hyperlinks.create(planRecord, monitor);
							PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(reference.getURI().toURL());
							return Status.OK_STATUS;
						}
					}.schedule();
				}
			}

			/**
			 * Reference is ignored
			 */
			public void closed(Object element) {
				// nothing to do here
			}
		});
		// A placeholder input; getElements ignores it.
		fInformationViewer.setInput(new Object());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fInformationViewer.getControl());
		Composite result = getToolkit().createComposite(composite, SWT.NONE);
		result.setFont(composite.getFont());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(result);
		return result;
	}

	@Override
	protected FormToolkit createToolkit(Display display) {
		return WorkItemIDEUIPlugin.getDefault().getWorkItemEditorToolkit();
	}
	
	/**
	 * Fills the header from the plan data; does nothing before data is loaded or after the header
	 * is disposed.
	 */
	protected void updateHeader() {
		IterationPlanData data = getIterationPlanData();
		if (data == null)
			return;
		if (fFormHead == null || fFormHead.isDisposed())
			return;

		ImageDescriptor image = PlanningUI.getImageDescriptor(data.getPlanType());
		fFormHead.setImage(fResourceManager.createImage(image));
		fFormHead.setText(TextProcessor.process(UI.safeString(data.getName())));
		// The tab title binds plan name and iteration label, for example a name and iteration
		// label formatted through IterationPlanEditor_PLAN_TITLE.
		setPartName(NLS.bind(Messages.IterationPlanEditor_PLAN_TITLE, data.getName(), UI.safeString(data.getIteration().getLabel())));
		setTitleImage(fResourceManager.createImage(image));

		updateHeaderStatus();
		// update toolbars
		updateHeaderToolBar();
		fInformationViewer.refresh();
	}

	protected void updateHeaderToolBar() {
		fActionGroup.update();
		fFormHead.getToolBarManager().markDirty();
		fFormHead.updateToolBar();
	}
	
	/**
	 * Refreshes the progress bar, the load bar and the status link from the current progress
	 * information and plan data.
	 */
	protected void updateHeaderStatus() {
		IterationPlanData data = getIterationPlanData();
		if (data == null)
			return;

		// When the progress object's script environment cannot adapt to ResolvedPlan, a fresh
		// ProgressInformation is created in this editor's environment, both are passed to
		// ProgressClient.delta, and the new one replaces the field.
		if (fProgressInformation instanceof IScriptableProxy && ((IScriptableProxy) fProgressInformation).getScriptEnvironment().adapt(ResolvedPlan.class) == null) {
			IScriptEnvironment scriptEnvironment = getScriptEnvironment();
			IProgressInformation progressInformation = ScriptUtilities.newInstance(
					scriptEnvironment,
					IProgressInformation.class,
					"com.ibm.team.apt.shared.client.internal.progress.ProgressInformation"); //$NON-NLS-1$
			ProgressClient.delta(progressInformation, fProgressInformation);
			fProgressInformation = progressInformation;
		}
		fIterationPlanProgressBar.setLabelProvider(ProgressIDE.newLabelProvider(
				((IScriptableProxy) fProgressInformation).getScriptEnvironment(), data.getComplexityAttribute()));
		fIterationPlanProgressBar.setProgressInformation(fProgressInformation);
		fIterationPlanProgressBar.redraw();
		fIterationPlanProgressBar.update();
	
		ResolvedIterationPlan iterationPlan = data.getIterationPlan();
		TeamLoadItem input = null;
		// The load bar gets input only for default-type plans with load information for the plan
		// interval; otherwise it is cleared with null.
		if (iterationPlan != null && isSprintPlan(data)) {
			LoadInformation loadInformation = iterationPlan.getLoadInformation(iterationPlan.getInterval());
			if (loadInformation != null) {
				input = new TeamLoadItem(loadInformation);
			}
		}
		fIterationPlanLoadBar.setInput(input);

		fFormHead.layout(new Control[] { fBarContainer });

		
		// The duration text is empty unless the iteration has both a start and an end date.
		Date startDate = data.getIteration().getStartDate();
		Date endDate = data.getIteration().getEndDate();
		String iterationDuration = ""; //$NON-NLS-1$
		if (startDate != null && endDate != null) {
			iterationDuration = MessageFormat.format(
					Messages.IterationPlanEditor_HEADER_SUMMARY_ITERATION_DURATION,
					startDate,
					endDate);
		}
		String name = data.getOwner().getName();
		// strip angle brackets from the names shown in the link text
		name = name.replace("<", ""); //$NON-NLS-1$ //$NON-NLS-2$
		name = name.replace(">", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String iteration = data.getIteration().getLabel();
		iteration = iteration.replace("<", ""); //$NON-NLS-1$ //$NON-NLS-2$
		iteration = iteration.replace(">", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// The "closed" and "open" arguments become anchor hrefs that LinkQueryAdapter reads back,
		// next to the closed and open counts.
		fStatusLink.setText(UI.safeString(NLS.bind(
				Messages.IterationPlanEditor_HEADER_SUMMARY, 
				name,
				new Object[] {iteration, iterationDuration, 
					LinkQueryAdapter.CLOSED, 
					fProgressInformation.getCloseCount(), 
					LinkQueryAdapter.OPEN,
					fProgressInformation.getOpenCount()})
			));
		fStatusLink.getParent().layout(true, true);
	}

	/**
	 * Sets the header message by the report's severity, checking error, then warning, then info;
	 * no report or none of these clears it.
	 */
	protected void updateHeaderMessage(PlanCheckReport report) {
		if (fFormHead.isDisposed()) {
			return;
		}
		if (report == null) {
			fFormHead.setMessage(null);
		} else if (report.isSeverity(Severity.ERROR)) {
			fFormHead.setMessage(Messages.IterationPlanEditor_PROBLEMS_ERRORS, IMessageProvider.ERROR);
		} else if (report.isSeverity(Severity.WARNING)) {
			fFormHead.setMessage(Messages.IterationPlanEditor_PROBLEMS_WARNINGS, IMessageProvider.WARNING);
		} else if (report.isSeverity(Severity.INFO)) {
			fFormHead.setMessage(Messages.IterationPlanEditor_PROBLEMS_INFO, IMessageProvider.INFORMATION);
		} else {
			fFormHead.setMessage(null);
		}
	}

	@Override
	public void setFocus() {
		super.setFocus();
		IFormPage page = getActivePageInstance();
		if(page != null) {
			page.setFocus();
		}
	}
	
	/**
	 * Shows the loading page and then acts on the input future under its lock: a null status means
	 * still resolving, so a listener is added; OK installs the input right away; ERROR shows the
	 * failure. Other severities leave the loading page.
	 */
	@Override
	protected void addPages() {
		// add loading page
		doAddPages();
		// let's wait for plan to resolve
		final IterationPlanEditorInput input = (IterationPlanEditorInput) getEditorInput();
		final TeamFuture future = input.getFuture();
		synchronized (future) {
			IStatus status = future.getStatus();
			if (status == null) {
				if (getPartName().length() == 0) {
					setPartName(Messages.IterationPlanEditor_LOADING_PLAN_MESSAGE);
				}
				showAnimation();
				// Each terminal callback removes the listener; state events arrive before
				// completion and may update the title early.
				future.addListener(new TeamFutureAdapter() {
					@Override
					public void resolvingCanceled(TeamFutureEvent event) {
						future.removeListener(this);
					}

					@Override
					public void resolvingFailed(TeamFutureEvent event) {
						future.removeListener(this);
						doResolvingFailed(event.getTeamFuture().getStatus(), event.getTeamFuture().getException());
					}

					@Override
					public void resolvingDone(TeamFutureEvent event) {
						future.removeListener(this);
						doResolvingDone(event);
					}

					@Override
					public void stateResolved(StateResolveEvent event) {
						doStateResolved(event);
					}
				});
			} else if (status.getSeverity() == IStatus.OK) {
				setInput(input.getIterationPlanData(), input.getScriptEnvironment());
			} else if (status.getSeverity() == IStatus.ERROR) {
				doResolvingFailed(status, status.getException());
			}
		}
	}

	/**
	 * Runs on the UI thread: stops the busy animation, marks title and header as failed, and picks
	 * a status for the loading page from the exception type.
	 */
	private void doResolvingFailed(final IStatus status, final Throwable exception) {
		asyncExec(new Runnable() {
			public void run() {
				stopAnimation();
				setPartName(Messages.IterationPlanEditor_LOADING_PLAN_FAILED);
				fFormHead.setText(Messages.IterationPlanEditor_LOADING_PLAN_FAILED_HEADERTEXT);
				final LoadingPage page = (LoadingPage) getActivePageInstance();
				if (exception instanceof ItemNotFoundException) {
					page.setStatus(new Status(IStatus.INFO, PlanningUI.getPluginId(), 
							Messages.IterationPlanEditor_LOADING_PLAN_FAILED_DELETED));
				} else if (exception instanceof NotLoggedInException) {
					page.setStatus(new Status(IStatus.INFO, PlanningUI.getPluginId(),
							Messages.IterationPlanEditor_LOADING_PLAN_FAILED_NOT_LOGGED_IN));
				} else if (exception instanceof PermissionDeniedException) {
					page.setStatus(new Status(IStatus.INFO, PlanningUI.getPluginId(), 
							exception.getMessage()));
				} else if (exception instanceof LicenseNotGrantedException) {
					page.setStatus(new Status(IStatus.ERROR, PlanningUI.getPluginId(),
							MessageFormat.format(Messages.IterationPlanEditor_NO_READ_ACCESS_LICENSE, exception.getMessage())));
				} else if (exception instanceof InvalidConfigurationException) {
					Status status2 = new Status(IStatus.INFO, PlanningUIPlugin.getPluginId(), 
							Messages.IterationPlanEditor_LOADING_PLAN_FAILED_INVALID_CONFIG);
					String message = NLS.bind(Messages.IterationPlanEditor_LOADING_PLAN_FAILED_INVALID_CONFIG_HINT, exception.getMessage());
					// For an invalid configuration the page offers a link that opens the owner's
					// project area.
					page.setStatus(status2, message, new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent arg0) {
							IIterationPlanRecordHandle handle = ((IterationPlanEditorInput) getEditorInput()).getHandle();
							// Works only when the handle is a full record and its owner is already
							// in the item cache; otherwise the link does nothing.
							if (handle instanceof IIterationPlanRecord) {
								final ITeamRepository repository = PlanningClientPlugin.getTeamRepository(handle);
								IProcessAreaHandle ownerHandle = ((IIterationPlanRecord) handle).getOwner();
								IProcessArea owner = (IProcessArea) repository.itemManager().getSharedItemIfKnown(ownerHandle);
								if (owner != null) {
									Location location = Location.itemLocation(owner.getProjectArea(), repository.getRepositoryURI());
									Hyperlinks.open(location.toAbsoluteUri(), null);
								}
							}
						}
					});
				} else {
					page.setStatus(status);
				}
			}
		});
	}
	
	protected void doAddPages() {
		try {
			// The loading page is the only page until setInput removes it at index 0.
			addPage(new LoadingPage(this, Messages.IterationPlanEditor_OVERVIEW_PAGE));
			setActivePage(0);
		} catch (PartInitException e) {
			ExceptionHandler.handle(
					e, 
					getSite().getShell(),
					Messages.IterationPlanEditor_CREATE_OVERVIEW_PAGE_FAILED_TITLE, 
					Messages.IterationPlanEditor_CREATE_OVERVIEW_PAGE_FAILED_MESSAGE);
		}
	}

	/**
	 * Only tab-folder containers get a pages context menu; it is rebuilt each time it is shown,
	 * and the builder is detached when the container is disposed.
	 */
	protected void addPagesMenu() {
		final Composite container = getContainer();
		if(container instanceof CTabFolder) {
			final AttachedPagesMenuBuilder menuBuilder = new AttachedPagesMenuBuilder();
			final MenuManager menu = new MenuManager();
			menu.setRemoveAllWhenShown(true);
			menu.addMenuListener(menuBuilder);
			fCTabFolderMenu = menu.createContextMenu(container);
			container.setMenu(fCTabFolderMenu);
			container.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					menu.removeMenuListener(menuBuilder);
				}
			});
		}
	}

	public Menu getTabFolderMenu() {
		return fCTabFolderMenu;
	}
	
	@Override
	public boolean isDirty() {
		// Nothing is dirty before the plan data has loaded.
		if(fIterationPlanData == null)
			return false;
		return fIterationPlanData.isDirty();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// The monitor is not used; progress comes from the workbench progress service inside
		// internalSave.
		internalSave(false);
	}

	private void internalSave(final boolean ignoreBackLinksProblem) {
		// With the repository connection gone, saving is impossible; the user may close the editor
		// without saving, and either way the method returns.
		if (!PlanningClientPlugin.exists(getIterationPlanData().getTeamRepository())) {
			if (MessageDialog.openQuestion(getSite().getShell(), 
					Messages.IterationPlanEditor_SAVE_CONFIRMATION_DIALOG_TITLE,
					Messages.IterationPlanEditor_SAVE_CONFIRMATION_CONNECTION_GONE_MESSAGE)) {
				close(false);
			}
			return;
		}

		try {
			PlanItemOutlineViewer outlineViewer = getViewer();
			ISelection selection = null;
			// Ends any running edit session in the outline and remembers the selection, so it can
			// be restored after a successful save.
			if (outlineViewer != null) {
				outlineViewer.getOutline().stopEditSession();
				selection = outlineViewer.getSelection();
			}

			try {
				// One-slot array that carries the save result out of the runnable.
				final PlanSaveResult[] saveResult = new IterationPlanSaveResult[1];
				getSite().getWorkbenchWindow().getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							Runnable notifyPagesAboutToSave = new Runnable() {
								public void run() {
									for (Object page : pages) {
										if (page instanceof PlanEditorPage) {
											((PlanEditorPage) page).aboutToSave();
										} else if (page instanceof WikiFormPage2) {
											((WikiFormPage2) page).aboutToSave();
										}
									}
								}
							};

							final ResolvedIterationPlan iterationPlan = getIterationPlanData().getIterationPlan();
							if (iterationPlan != null) {
								monitor.beginTask(Messages.IterationPlanEditor_MONITOR_SAVE_AWAIT_REFRESHES, IProgressMonitor.UNKNOWN);
								// Waits for the plan checker to finish, then on the UI thread asks
								// for confirmation if the report holds a fatal error; declining
								// aborts with OperationCanceledException.
								iterationPlan.joinPlanChecker(monitor);

								Result<Boolean> result = new DisplayCallable<Boolean>(getSite().getShell().getDisplay()) {
									@Override
									protected Boolean execute() {
										PlanCheckReport problemReport = iterationPlan.getPlanCheckReport();
										if (problemReport != null && problemReport.isSeverity(Severity.FATAL_ERROR)) {
											if (! MessageDialog.openQuestion(getSite().getShell(), 
													Messages.IterationPlanEditor_SAVE_CONFIRMATION_DIALOG_TITLE,
													Messages.IterationPlanEditor_SAVE_CONFIRMATION_ERRORS_MESSAGE)) {
												return false;
											}
										}
										// Pages are told about the save on the UI thread in both
										// branches, just before the save starts.
										notifyPagesAboutToSave.run();
										return true;
									}
								}.syncExec();

								if (result.isCanceled() || ! result.value.booleanValue()) {
									throw new OperationCanceledException();
								}
							} else {
								UI.syncExec(getSite().getShell(), notifyPagesAboutToSave);
							}

							// Waits in 500 ms steps until every deferred resolve has finished;
							// done in deferredResolve calls notifyAll to wake it, and cancel is
							// checked after each wait.
							synchronized (fOutstandingFutures) {
								if (! fOutstandingFutures.isEmpty()) {
									if (iterationPlan == null) {
										monitor.beginTask(Messages.IterationPlanEditor_MONITOR_SAVE_AWAIT_REFRESHES, IProgressMonitor.UNKNOWN);
									}
									while (! fOutstandingFutures.isEmpty()) {
										fOutstandingFutures.wait(500);
										if (monitor.isCanceled()) {
											throw new OperationCanceledException();
										}
									}
								}
							}

							saveResult[0] = fIterationPlanData.save(ignoreBackLinksProblem, monitor);
						} catch (TeamRepositoryException e) {
							throw new InvocationTargetException(e);
						} catch(IOException e) {
							throw new InvocationTargetException(e);
						}
					}
				});
				// A save result with error status is shown in an error dialog; otherwise the
				// earlier outline selection is restored.
				if (saveResult[0].getStatus().matches(IStatus.ERROR)) {
					ErrorDialog.openError(
							getSite().getShell(),
							Messages.IterationPlanEditor_SAVE_PLAN_FAILED_TITLE, 
							Messages.IterationPlanEditor_SAVE_PLAN_FAILED_PROBLEM_MESSAGE,
							saveResult[0].getStatus());
				} else {
					if (selection != null) {
						outlineViewer.setSelection(selection, true);
					}
				}
			} catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				// Repository exceptions are rethrown so the outer catches can sort them into merge
				// conflicts, stale data, cancellation or plan save data.
				if (t instanceof TeamRepositoryException) {
					throw (TeamRepositoryException) t;
				}
				ExceptionHandler.handle(
						e, 
						getSite().getShell(), 
						Messages.IterationPlanEditor_SAVE_PLAN_FAILED_TITLE, 
						Messages.IterationPlanEditor_SAVE_PLAN_FAILED_UNKNOWN_MESSAGE);
			} catch (InterruptedException e) {
				// do nothing here
				return;
			}
		} catch (MultiStaleDataException e) {
			final IReconcileReport[] reports = e.getReconcileReports();
			final SaveConflictItem[] saveConflicts = new SaveConflictItem[reports.length];
			for (int i = 0; i < reports.length; i++) {
				IReconcileReport report = reports[i];
				ITeamRepository origin = (ITeamRepository) e.getOrigin();
				Items.setOrigin(report.getBase(), origin);
				Items.setOrigin(report.getOutgoing(), origin);
				Items.setOrigin(report.getIncoming(), origin);
				Items.setOrigin(report.getMergeResult(), origin);
				saveConflicts[i] = new SaveConflictItem(report);
			}
			SaveConflictDialog dialog = new SaveConflictDialog(getSite().getShell(), saveConflicts);
			// Dialog return codes pick the reaction to the conflict: cancel stops here, 1025
			// auto-merges, 1026 refreshes and 1027 reverts the conflicting items.
			switch (dialog.open()) {
			case Window.CANCEL:
				return;
			case 1025:
				fIterationPlanData.autoMerge(reports);
				break;
			case 1026:
				fIterationPlanData.refresh(reports);
				break;
			case 1027:
				fIterationPlanData.revert(reports);
				break;
			default:
				break;
			}
		} catch (StaleDataException e) {
			handleStaleData(e);
		} catch (TeamOperationCanceledException e) {
			// do nothing here
		} catch (TeamRepositoryException e) {
			// Errors that carry plan save data may be handled by the back-link dialog; anything
			// not handled gets the generic failure message.
			boolean exceptionHandled = false;
			Object exceptionData = e.getData();
			if (exceptionData instanceof DTO_PlanSaveExceptionData) {
				exceptionHandled = handlePlanSaveExceptionData((DTO_PlanSaveExceptionData) exceptionData);
			}
			if (! exceptionHandled) {
				ExceptionHandler.handle(e, 
						getSite().getShell(),
						Messages.IterationPlanEditor_SAVE_PLAN_FAILED_TITLE, 
						Messages.IterationPlanEditor_SAVE_PLAN_FAILED_UNKNOWN_MESSAGE);
			}
		}
		// Reached on every path except the early returns, so the dirty state is re-read after each
		// save attempt.
		firePropertyChange(PROP_DIRTY);
	}

	/**
	 * Handles exception data.
	 * 
	 * @param exceptionData
	 */
	private boolean handlePlanSaveExceptionData(final DTO_PlanSaveExceptionData exceptionData) {
		if (exceptionData.isSetErrorCode() && exceptionData.getErrorCode() == 327680) {
			CALMBackLinkProblemDialog backLinkDialog = new CALMBackLinkProblemDialog(
					this.getEditorSite().getShell(), 
					Messages.PlanReferences_BACK_LINKS_PROBLEM_DIALOG_NAME, 
					exceptionData.getErrorReasons());

			int result = backLinkDialog.open();
			if (result == Window.OK) {
				CALMBackLinkProblemDialog.SaveStrategy saveStrategy = backLinkDialog.getSaveStrategy();
				boolean save = true;
				boolean ignorebackLinksProblem= false;

				// IGNORE_BACKLINKS saves again while ignoring back links, REVERT_LINKS only
				// reverts the references without saving, and any other strategy saves again
				// normally.
				if (CALMBackLinkProblemDialog.SaveStrategy.IGNORE_BACKLINKS.equals(saveStrategy)){
					ignorebackLinksProblem= true;
				} else if (CALMBackLinkProblemDialog.SaveStrategy.REVERT_LINKS.equals(saveStrategy)){
					save = false;
				}

				if (save){
					internalSave(ignorebackLinksProblem);
				} else {
					// reset back links
					fIterationPlanData.getReferences().revert();
				}
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Finds the wiki tab whose input has the same item id; tabs without input are skipped, and
	 * null is returned when none matches.
	 */
	private static WikiFormPage2 findPage(List<WikiFormPage2> pages, IWikiPageHandle page) {
		for(WikiFormPage2 wpage : pages) {
			if(wpage.getInput() != null && wpage.getInput().getWikiPage().sameItemId(page)) {
				return wpage;
			}
		}
		return null;
	}

	/**
	 * For a stale wiki page, compare input is prepared in a progress run and counts as a content
	 * change when prepareInput returns something; a content change opens the page conflict dialog,
	 * everything else the work item conflict dialog.
	 */
	private void handleStaleData(final StaleDataException e) {
		final boolean[] contentChange= new boolean[1];
		Object data= e.getData();
		final WikiCompareEditorInput[] input= new WikiCompareEditorInput[1];
		boolean stalePage= data instanceof IWikiPage;
		
		if (stalePage) {
			WikiFormPage2 handler = findPage(fWikiPages, (IWikiPage) data);
			input[0]= new WikiCompareEditorInput(handler.getInput2());
			try {
				UI.getProgressService(this).run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						Object object= input[0].prepareInput(monitor);
						contentChange[0]= object != null;
					}
				});
			} catch (InvocationTargetException e1) {
				// Failing to prepare the comparison reports the error and ends conflict handling.
				ExceptionHandler.handle(e, 
						getSite().getShell(),
						Messages.IterationPlanEditor_COMPARE_PAGES_FAILED_TITLE, 
						Messages.IterationPlanEditor_COMPARE_PAGES_FAILED_MESSAGE);
				return;
			} catch (InterruptedException e1) {
				return;
			}
		}
		
		if (contentChange[0]) {
			handleStaleWikiPage((IWikiPage) data, input[0]);
		} else {
			handleStaleWorkItem(e);
		}
	}

	private void handleStaleWorkItem(final StaleDataException e) {
		// Buttons are Refresh (0), Overwrite (1) and Cancel (2), with Refresh as the default;
		// Cancel or closing the dialog does nothing.
		MessageDialog dialog = new MessageDialog(
				getSite().getShell(),  
				Messages.IterationPlanEditor_SAVE_PLAN_CONFLICT_DIALOG_TITLE, null, 
				Messages.IterationPlanEditor_SAVE_PLAN_CONFLICT_DIALOG_MESSAGE,
				MessageDialog.WARNING, 
				new String[] { 
					Messages.IterationPlanEditor_SAVE_PLAN_CONFLICT_DIALOG_REFRESH, 
					Messages.IterationPlanEditor_SAVE_PLAN_CONFLICT_DIALOG_OVERWRITE, 
					Messages.IterationPlanEditor_SAVE_PLAN_CONFLICT_DIALOG_CANCEL },
					0);
													
		switch (dialog.open()) {
		case 0:
			doRefresh();
			break;
		
		case 1:
			try {
				UI.getProgressService(this).run(true, true, new TeamRunnable() {
					@Override
					protected void execute(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException, InterruptedException {
						// Overwrite writes the local plan record over the server copy inside a
						// cancelable progress run.
						fIterationPlanData.overwriteRecord(monitor);
					}				
				});
				
			} catch (InvocationTargetException e1) {
				ExceptionHandler.handle(
						e1, 
						getSite().getShell(), 
						Messages.IterationPlanEditor_SAVE_PLAN_FAILED_TITLE, 
						Messages.IterationPlanEditor_SAVE_PLAN_FAILED_UNKNOWN_MESSAGE);
			} catch (InterruptedException e1) {
				// do nothing
			}
			break;
		}
	}
	
	private void handleStaleWikiPage(IWikiPage data, WikiCompareEditorInput input) {
		// Buttons are Refresh (0), Merge (1) and Cancel (2), with Merge as the default; Merge
		// opens the compare dialog built from the prepared input.
		MessageDialog dialog = new MessageDialog(
				getSite().getShell(),  
				Messages.IterationPlanEditor_SAVE_PAGE_CONFLICT_DIALOG_TITLE, null, 
				NLS.bind(Messages.IterationPlanEditor_SAVE_PAGE_CONFLICT_DIALOG_MESSAGE, WikiClient.getLabel(data)),
				MessageDialog.WARNING, 
				new String[] { 
					Messages.IterationPlanEditor_SAVE_PAGE_CONFLICT_DIALOG_REFRESH, 
					Messages.IterationPlanEditor_SAVE_PAGE_CONFLICT_DIALOG_MERGE, 
					Messages.IterationPlanEditor_SAVE_PAGE_CONFLICT_DIALOG_CANCEL },
			1);
													
		switch (dialog.open()) {
		case 0:
			doRefresh();
			break;
		
		case 1:
			CompareUI.openCompareDialog(input);
			break;
		}
	}

	/**
	 * Asks before discarding unsaved changes; a clean editor refreshes right away.
	 */
	private void refresh() {
		if(isDirty() && !MessageDialog.openConfirm(getSite().getShell(), 
				Messages.IterationPlanEditor_REFRESH_PLAN_CONFIRMATION_TITLE,
				Messages.IterationPlanEditor_REFRESH_PLAN_CONFIRMATION_MESSAGE))
			return;
		doRefresh();
	}

	/**
	 * Ends outline editing, then loads fresh plan data and a script environment in a forked,
	 * cancelable workbench run using two progress units.
	 */
	private void doRefresh() {
		PlanItemOutlineViewer viewer = getViewer();
		if (viewer != null) {
			viewer.stopEditSession();
		}
		final IterationPlanData[] newData= new IterationPlanData[1];
		final IScriptEnvironment[] scriptEnvironment= new IScriptEnvironment[1];
		final IterationPlanData oldData= fIterationPlanData;
		try {
			IWorkbenchWindow workbenchWindow= getSite().getWorkbenchWindow();
			workbenchWindow.run(true, true, new TeamRunnable() {
				@Override
				protected void execute(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException, InterruptedException {
					monitor.beginTask("", 2); //$NON-NLS-1$
					try {
						IterationPlanClient client = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(oldData.getTeamRepository());
						TeamFuture<IScriptEnvironment> future = PlanningUIScriptingSupport.getScriptEnvironmentFuture(oldData.getOwner(), IterationPlanEditor.this);
						newData[0]= client.fetchIterationPlanData((IIterationPlanRecordHandle) oldData.getPlanRecord().getItemHandle(), new SubProgressMonitor(monitor, 1));
						scriptEnvironment[0]= future.join(0);
					} finally {
						monitor.done();
					}
				}
			});
			// Reached only after the run succeeded; the old data is disconnected and the new data
			// is installed only when both results are present.
			oldData.disconnect();
			if(newData[0] != null && scriptEnvironment[0] != null) {
				setInput(newData[0], scriptEnvironment[0]);
			}
			firePropertyChange(PROP_DIRTY);
		} catch (InvocationTargetException e) {
			ExceptionHandler.handle(e, getSite().getShell(), Messages.IterationPlanEditor_REFRESH_PLAN_FAILED_TITLE, 
					Messages.IterationPlanEditor_REFRESH_PLAN_FAILED_MESSAGE);
		} catch (InterruptedException e2) {
		}
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Null until plan data exists; otherwise the resolved iteration plan, which may itself be
	 * null.
	 */
	@Override
	public ResolvedPlan getPlan() {
		return fIterationPlanData != null ? fIterationPlanData.getIterationPlan() : null; 
	}
	  
	/**
	 * Installs the now-resolved input on the UI thread and stops the busy animation.
	 */
	private void doResolvingDone(TeamFutureEvent event) {
		syncExec(new Runnable() {
			public void run() {
				stopAnimation();
				IterationPlanEditorInput input = (IterationPlanEditorInput) getEditorInput();
				setInput(input.getIterationPlanData(), input.getScriptEnvironment());
			}
		});
	}
	
	/**
	 * First call replaces the loading page with the outline page; later calls detach listeners and
	 * the resolve service from the old data and update the editor input. Either way it then wires
	 * the new data, rebuilds pages and picks the active page.
	 */
	private synchronized void setInput(IterationPlanData iterationPlanData, IScriptEnvironment scriptEnvironment) {
		boolean inputExists = fIterationPlanData != null;
		// Taken before pages are rebuilt so a refresh returns to the same page.
		String currentActivePageId = fActivePage != null ? fActivePage.getId() : null;
		fScriptEnvironment = scriptEnvironment;
		
		if (!inputExists) {
			fIterationPlanListener = new IterationPlanListener();
			fIterationPlanDataListener = new IterationPlanDataDirtyListener();
			removePage(0);
			fOutlinePage = new OutlinePage(this,
					iterationPlanData.getPlanModes(),
					iterationPlanData.getRankingMode(),
					iterationPlanData.getExplicitRankParams(),
					fUIState);
			try {
				addPage(fOutlinePage);
			} catch (PartInitException e) {
				ExceptionHandler.handle(e, getSite().getShell(),
						Messages.IterationPlanEditor_CREATE_PAGE_FAILED_TITLE,
						Messages.IterationPlanEditor_CREATE_PAGE_FAILED_MESSAGE);
			}
		}else {
			fIterationPlanData.removePlanListener(fIterationPlanListener);
			fIterationPlanData.setItemResolveService(null);
			fIterationPlanData.removeListener(fIterationPlanDataListener);
			((IterationPlanEditorInput) getEditorInput()).setIterationPlan(iterationPlanData, scriptEnvironment);
		}
		
		fIterationPlanData = iterationPlanData;
		fProgressInformation = iterationPlanData.getProgressInformation();
		// Each input gets its own progress updater; the previous one is disposed first.
		if (fProgressInformationUpdater != null) {
			fProgressInformationUpdater.dispose();
		}
		
		fProgressInformationUpdater = new ProgressInformationUpdater(this);
		fIterationPlanData.setCoreElementCriteria(new ICorePlanItemFilter[0]);
		fOutlinePage.setInput(iterationPlanData);

		fIterationPlanData.addListener(fIterationPlanDataListener);
		fIterationPlanData.addPlanListener(fIterationPlanListener);
		
		refreshActionBarContributor();

		// Registered after the listeners so deferred loads from this data go through this editor.
		fIterationPlanData.setItemResolveService(this);

		addPagesMenu();

		addContributedPages();
		addWikiPages();

		if(!inputExists) {
			// On first load the saved page id is used, or "overview"; if no page has that id any
			// longer, the overview page is activated instead.
			String activePageId = getInitialActivePage();
			if (activePageId == null) {
				activePageId = "overview"; //$NON-NLS-1$
			}
			setActivePage(activePageId);
			IFormPage activePageInstance = getActivePageInstance();
			if (activePageInstance == null) {
				setActivePage("overview"); //$NON-NLS-1$
			}
			fActivePage = getActivePageInstance();
		} else {
			setActivePage(currentActivePageId);
			fActivePage = getActivePageInstance();
			// Wiki pages are recreated on refresh and start in view mode, so the edit action is
			// unchecked.
			fActionGroup.uncheckEditPageAction();
		}

		// update information viewer
		fInformationProvider.clear();
		// noPlan holds canSavePlan and noPages canSavePages; if exactly one is true, an info
		// message names the missing permission, and if both are false one combined message is
		// shown.
		boolean noPlan = iterationPlanData.canSavePlan(); 
		boolean noPages = iterationPlanData.canSavePages();
		if (noPlan ^ noPages) {
			if (! noPlan) {
				fInformationProvider.addMessage(new Message(Messages.IterationPlanEditor_NO_PERMISSION_SAVE_PLAN, Severity.INFO));
			} else {
				fInformationProvider.addMessage(new Message(Messages.IterationPlanEditor_NO_PERMISSION_SAVE_PAGE, Severity.INFO));
			}
		} else if (! noPages && ! noPlan) {
			fInformationProvider.addMessage(new Message(Messages.IterationPlanEditor_NO_PERMISSION_SAVE_PLAN_PAGE, Severity.INFO));
		}
		Message message = null;
		// Only the first archived area found, checked in the order project area, team area,
		// iteration, produces a warning.
		if (iterationPlanData.getProjectArea().isArchived()) {
			message = new Message(Messages.IterationPlanEditor_MSG_ARCHIVED_PROJECT_AREA, Severity.WARNING);
		} else if (iterationPlanData.getOwner().isArchived()) {
			message = new Message(Messages.IterationPlanEditor_MSG_ARCHIVED_TEAM_AREA, Severity.WARNING);
		} else if (iterationPlanData.getIteration().isArchived()) {
			message = new Message(Messages.IterationPlanEditor_MSG_ARCHIVED_ITERATION, Severity.WARNING);
		}
		if (message != null) {
			fInformationProvider.addMessage(message);
		}
		IProgressInformation progressInformation = fIterationPlanData.getProgressInformation();
		// Warns on large plans, for example 1500 closed plus 600 open items gives 2100, which is
		// above 2048.
		if (progressInformation.getCloseCount() + progressInformation.getOpenCount() > 2048) {
			fInformationProvider.addMessage(new Message(Messages.IterationPlanEditor_MSG_MORE_THAN_2048_ITEMS, Severity.WARNING));
		}
		updateHeader();
		firePropertyChange(PROP_DIRTY);
	}
	
	/**
	 * Removes the previous wiki tabs, then adds one tab per wiki page: overview first at index 0,
	 * the rest appended in collator order of their labels.
	 */
	private void addWikiPages() {
		
		if(fWikiPages != null) {
			for(WikiFormPage2 page : fWikiPages) {
				removePage(pages.indexOf(page));
			}
			fWikiPages.clear();
		} else {
			fWikiPages = new ArrayList<WikiFormPage2>();
		}

		ItemList<IWikiPage> wikiPages = new ItemArrayList<IWikiPage>(fIterationPlanData.getWikiPages());
		if(wikiPages.isEmpty())
			return;

		ItemCollections.sort(wikiPages, new Comparator<IWikiPage>() {
			Collator collator = CollatorCache.getInstance();
			public int compare(IWikiPage w1, IWikiPage w2) {
				// Example: labels "beta", "Alpha" and the overview page sort as overview, Alpha,
				// beta.
				boolean o1 = w1.getWikiID().equals("overview"); //$NON-NLS-1$
				boolean o2 = w2.getWikiID().equals("overview"); //$NON-NLS-1$
				if(o1 && o2) {
					return 0;
				} else if(o1) {
					return -1;
				} else if(o2) {
					return 1;
				} else {
					String s1 = w1.getLabel();
					String s2 = w2.getLabel();
					return collator.compare(s1, s2);
				}
			}
		});
		
		for(IWikiPage page : wikiPages) {
			String name = "overview".equals(page.getWikiID()) ? //$NON-NLS-1$
					IterationPlanData.OVERVIEW_PAGE_NAME : page.getLabel();
			try {
				WikiFormPage2 wikiPage = new WikiFormPage2(this, page.getWikiID(), name, false);
				fWikiPages.add(wikiPage);
				if("overview".equals(page.getWikiID())) { //$NON-NLS-1$
					addPage(0, wikiPage);
				} else {
					addPage(wikiPage);
				}
			} catch (PartInitException e) {
				ExceptionHandler.handle(e, getSite().getShell(),
						Messages.IterationPlanEditor_CREATE_ATTACHED_PAGE_EDITOR_FAILED_MESSAGE,
						NLS.bind(Messages.IterationPlanEditor_CREATE_ATTACHED_PAGE_EDITOR_FAILED_TITLE, name));
			}
		}
	}

	/**
	 * Removes the previous contributed pages and adds the new ones ordered by position: literal
	 * "null" first, a page id to place them right after that page, and no position last, each
	 * group sorted by name.
	 */
	private void addContributedPages() {
		Comparator<PageDescriptor> descriptorComparator = new Comparator<PageDescriptor>() {
			Collator collator = CollatorCache.getInstance();
			public int compare(PageDescriptor o1, PageDescriptor o2) {
				return collator.compare(o1.getName(), o2.getName());
			}
		};

		try {
			ResolvedIterationPlanRecord input = new ResolvedIterationPlanRecord(fIterationPlanData);
			List<PageDescriptor> pageDescriptors = PageManager.getInstance().getPages(input, fIterationPlanData.showChartPage());

			if(fContributedPages != null) {
				for(IFormPage page : fContributedPages) {
					removePage(pages.indexOf(page));
				}
				fContributedPages.clear();
			} else {
				fContributedPages = new ArrayList<IterationPlanEditorPage>(pageDescriptors.size());
			}
			
			// Pages with position "null" are inserted from index 0, ahead of the outline and wiki
			// pages.
			int index = 0;
			// partition descriptors into first/last/positioned
			final class PageDescriptorOrder {
				public List<PageDescriptor> first = new ArrayList<PageDescriptor>();
				public Map<String, List<PageDescriptor>> positioned = new HashMap<String, List<PageDescriptor>>();
				public List<PageDescriptor> last = new ArrayList<PageDescriptor>();

				public PageDescriptorOrder(List input, Comparator comparator) {
					for (Iterator iterator = input.iterator(); iterator.hasNext();) {
						PageDescriptor pageDescriptor = (PageDescriptor) iterator.next();
						String position = pageDescriptor.getPosition();
						// a position of "null" puts the page first
						if (String.valueOf((Object) null).equals(position)) {
							first.add(pageDescriptor);
						} else if (position == null) {
							last.add(pageDescriptor);
						} else {
							List<PageDescriptor> list = positioned.get(position);
							if (list == null) {
								list = new ArrayList<PageDescriptor>(2);
								positioned.put(position, list);
							}
							list.add(pageDescriptor);
						}
					}
					// sort
					Collections.sort(first, comparator);
					Collections.sort(last, comparator);
					for (List<PageDescriptor> list : positioned.values()) {
						Collections.sort(list, comparator);
					}
				}
			}
			PageDescriptorOrder order = new PageDescriptorOrder(pageDescriptors, descriptorComparator);

			for (PageDescriptor descriptor : order.first) {
				addContributedPage(descriptor, input, index++);
			}

			// try to insert positioned descriptors in correct order
			for (int i = 0; i < pages.size() && !order.positioned.isEmpty(); i++) {
				Object page = pages.get(i);
				if (page instanceof IFormPage) {
					String id = ((IFormPage) page).getId();
					List<PageDescriptor> toInsert = order.positioned.remove(id);
					if (toInsert != null) {
						index = i + 1;
						for (PageDescriptor descriptor : toInsert) {
							addContributedPage(descriptor, input, index++);
						}
					}
				}
			}
			
			// Positions naming no existing page id are sorted by name and appended.
			if (! order.positioned.isEmpty()) {
				// there are left-overs due to missing page ids or other
				// reasons - sort and add in any order but sorted
				List<PageDescriptor> rest = new ArrayList<PageDescriptor>();
				for (List<PageDescriptor> list : order.positioned.values()) {
					rest.addAll(list);
				}
				Collections.sort(rest, descriptorComparator);
				// add at the end
				for (PageDescriptor descriptor : rest) {
					addContributedPage(descriptor, input, -1);
				}
			}
			
			// set the last pages at the end
			for (PageDescriptor descriptor : order.last) {
				addContributedPage(descriptor, input, -1);
			}
		} catch (PartInitException e) {
			ExceptionHandler.handle(
					e, 
					getSite().getShell(),
					Messages.IterationPlanEditor_CREATE_CONTRIBUTED_PAGE_FAILED_TITLE, 
					Messages.IterationPlanEditor_CREATE_CONTRIBUTED_PAGE_FAILED_MESSAGE);
		} catch(CoreException e) {
			ExceptionHandler.handle(
					e, 
					getSite().getShell(),
					Messages.IterationPlanEditor_CREATE_CONTRIBUTED_PAGE_FAILED_TITLE, 
					Messages.IterationPlanEditor_CREATE_CONTRIBUTED_PAGE_FAILED_MESSAGE);
		}
	}

	/**
	 * An insertion index of -1 appends the page; the page gets its input only after it has been
	 * added.
	 */
	private void addContributedPage(PageDescriptor descriptor,
			IResolvedIterationPlanRecord input, int insertionIndex) throws CoreException {
		
		IterationPlanEditorPage newPage = descriptor.createPage(this);
		fContributedPages.add(newPage);
		if (insertionIndex != -1) {
			addPage(insertionIndex, newPage);
		} else {
			addPage(newPage);
		}
		newPage.setInput(input);
	}

	/**
	 * Asks for a name, derives a wiki id, and appends the counter to the id until the id is free
	 * on the server. Example: "notes" taken gives "notes1", then "notes12" if that is taken too.
	 */
	private void addNewContentPage() {
		final AttachedPageNameDialog dialog = new AttachedPageNameDialog(getSite().getShell(), getPageNames());
		if(dialog.open() == Window.OK) {
			try {
				getSite().getWorkbenchWindow().getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						IIterationPlanRecord planRecord = getIterationPlanData().getPlanRecord();
						WikiManager manager = WikiClient.getWikiManager(planRecord);
						
						final String name = dialog.getResult();
						String id = WikiCommon.createWikiId(name);
						int appendix = 0;
						try {
							// Three units: the lookup, creating the page, and the remaining step
							// after creation.
							monitor.beginTask(Messages.IterationPlanEditor_MONITOR_ADDING_NEW_PAGE, 3);
							for(;;) {
								if(manager.findPageUsingOwner(planRecord, id, new SubProgressMonitor(monitor, 1)) == null) {
									monitor.worked(1);
									manager.createPageUsingOwner(planRecord, id, name, new SubProgressMonitor(monitor, 1));
									final String pageId = id;
									monitor.worked(2);
									// The new tab is added and activated on the UI thread; a
									// failure to create it is only logged.
									syncExec(new Runnable() {
										public void run() {
											try {
												WikiFormPage2 newPage = new WikiFormPage2(IterationPlanEditor.this, pageId, name, true);
												fWikiPages.add(newPage);
												int i = addPage(newPage);
												setActivePage(i);
											} catch (PartInitException e) {
												PlanningUIPlugin.log(e);
											}
										}
									});
									return;
								}
								++appendix;
								// the id is taken, try again with a numeric suffix
								id += appendix;
							}
						} catch (TeamRepositoryException e) {
							throw new InvocationTargetException(e);
						} finally {
							monitor.done();
						}
					}
				});
			} catch (InvocationTargetException e) {
				PlanningUIPlugin.log(e.getTargetException());
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Collects the titles of all pages, used to keep names unique and to find a tab by name; every
	 * page is expected to be an IFormPage.
	 */
	private List<String> getPageNames() {
		List<String> pageNames = new ArrayList<String>(pages.size());
		for(Iterator iter = pages.iterator(); iter.hasNext(); ) {
			pageNames.add(((IFormPage) iter.next()).getTitle());
		}
		return pageNames;
	}

	/**
	 * Once the plan record resolves, ahead of the full data, its name is shown in the tab and the
	 * header.
	 */
	private void doStateResolved(final StateResolveEvent event) {
		final Object element = event.getResolvedElement();
		if(element instanceof IIterationPlanRecord) {
			syncExec(new Runnable() {
				public void run() {
					String name = ((IIterationPlanRecord) element).getName();
					setPartName(name);
					fFormHead.setText(UI.safeString(name));
				}
			});
		}
	}

	public void showAnimation() {
		fFormHead.setBusy(true);
	}

	public void stopAnimation() {
		fFormHead.setBusy(false);
	}
	
	/**
	 * Reuses the open problem dialog and only gives it the current report; problemDialogClosed
	 * clears the field so the next call opens a new dialog.
	 */
	private synchronized void openProblemDialog() {
		if (fProblemDialog != null) {
			fProblemDialog.setInput(fIterationPlanData.getIterationPlan().getPlanCheckReport());
		} else {
			fProblemDialog = new ProblemDialog(this);
			fProblemDialog.open();
			fProblemDialog.setInput(fIterationPlanData.getIterationPlan().getPlanCheckReport());
		}
	}

	/**
	 * Finds the tab by title, using the fixed overview name for the overview page; unknown titles
	 * are ignored.
	 */
	public void revealAttachedPage(IWikiPage wikiPage) {
		List<String> names = getPageNames();
		String name = "overview".equals(wikiPage.getWikiID()) ? //$NON-NLS-1$
				IterationPlanData.OVERVIEW_PAGE_NAME : wikiPage.getName();
		int index = names.indexOf(name);
		if(index != -1) {
			setActivePage(index);
		}
	}

	synchronized void problemDialogClosed() {
		fProblemDialog = null;
	}

	/**
	 * Switches to the planned items page and selects and reveals the item; returns false when the
	 * outline or its view model is missing, or when any primary entry for the item is null.
	 */
	boolean select(PlanItem item) {		
		setActivePage("com.ibm.team.apt.ui.IterationPlanEditor.PlannedItemsPage"); //$NON-NLS-1$
		if (fOutlinePage != null) {
			IterationPlanViewModel viewModel = fOutlinePage.getViewModel();
			if (viewModel != null) {
				Collection<IViewEntry<PlanItem>> primaryEntries = viewModel.getPrimaryEntries(Collections.<PlanItem>singleton(item));
				for (IViewEntry<PlanItem> entry : primaryEntries) {
					if (entry == null) {
						return false;
					}
				}
				viewModel.setSelectedElements(item);
				viewModel.revealElement(item);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Writes the active page id and the outline state as UTF-8 XML to the per-plan state file; on
	 * an IO error the file is deleted.
	 */
	private void saveUIState() {
		final IPath stateLocation = PlanningUIPlugin.getDefault().getStateLocation();
		final File stateFile = stateLocation.append(getUIStateFilename()).toFile();
		try {
			final FileOutputStream stream = new FileOutputStream(stateFile);
			final OutputStreamWriter writer = new OutputStreamWriter(stream, "utf-8"); //$NON-NLS-1$
			final XMLMemento memento = XMLMemento.createWriteRoot(ITERATION_PLAN_EDITOR);
			if(fActivePage != null) {
				memento.putString(ACTIVE_PAGE, fActivePage.getId());
			}
			if (fOutlinePage != null) {
				fOutlinePage.saveState(memento);
			}
			memento.save(writer);
			writer.close();
		} catch(IOException e) {
			stateFile.delete();
		}
	}
	
	/**
	 * Returns null when the state file is missing or unreadable; read errors are logged.
	 */
	private XMLMemento loadUIState() {
		final IPath stateLocation = PlanningUIPlugin.getDefault().getStateLocation();
		final File stateFile = stateLocation.append(getUIStateFilename()).toFile();
		if(!stateFile.exists()) {
			return null;
		}
		try {
			final FileInputStream input = new FileInputStream(stateFile);
			final BufferedReader reader = new BufferedReader(new InputStreamReader(input, "utf-8")); //$NON-NLS-1$
			return XMLMemento.createReadRoot(reader);
		} catch (IOException e) {
			PlanningUIPlugin.log(e);
		} catch (CoreException e) {
			PlanningUIPlugin.log(e);
		}
		return null;
	}

	/**
	 * Falls back to "overview" when no state was loaded or it holds no active page.
	 */
	private String getInitialActivePage() {
		if(fUIState == null) {
			return "overview"; //$NON-NLS-1$
		}
		String result = fUIState.getString(ACTIVE_PAGE);
		if(result == null) {
			result = "overview"; //$NON-NLS-1$
		}
		return result;
	}

	@SuppressWarnings("unused")
	private String getInitialPlanModeId() {
		if (fUIState != null) {
			return fUIState.getString(ACTIVE_PLANMODE);
		}
		return null;
	}

	/**
	 * For example "editor_state_" followed by the UUID of the plan record's item id.
	 */
	private String getUIStateFilename() {
		return new StringBuilder(FILENAME_PREFIX).append(
				((IterationPlanEditorInput) getEditorInput()).getHandle().getItemId().getUuidValue()).toString();
	}

	/**
	 * Marks the editor busy on the UI thread, optionally disabling the page container, then tracks
	 * a future that runs the resolver. Each outcome is passed to the listener on the UI thread and
	 * then to done, which undoes the busy state and wakes a save waiting on fOutstandingFutures.
	 */
	public <T> void deferredResolve(final IDeferredResolver<T> resolver, final IDeferredResolveListener<T> resolveListener, final boolean isBlocking) {
		getSite().getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				showAnimation();
				((IWorkbenchSiteProgressService) getEditorSite().getAdapter(IWorkbenchSiteProgressService.class)).incrementBusy();
				if (isBlocking) {
					getContainer().setEnabled(false);
				}
			}
		});
		TeamFuture<T> future= new TeamFuture<T>(false) {
			@Override
			protected T resolve(IProgressMonitor monitor) throws TeamRepositoryException {
				return resolver.resolve(monitor);
			}
		};
		fOutstandingFutures.add(future);
		future.addListener(new ITeamFutureListener<T>() {
			public void resolvingDone(final TeamFutureEvent<T> event) {
				asyncExec(new Runnable() {
					public void run() {
						try {
							resolveListener.resolved(event.getTeamFuture().getResult());
						} finally {
							done(event);
						}
					}
				});
			}
			
			public void resolvingCanceled(final TeamFutureEvent<T> event) {
				asyncExec(new Runnable() {
					public void run() {
						try {
							resolveListener.canceled();
						} finally {
							done(event);
						}
					}
				});
			}
			
			public void resolvingFailed(final TeamFutureEvent<T> event) {
				asyncExec(new Runnable() {
					public void run() {
						try {
							resolveListener.failed(event.getTeamFuture().getStatus());
						} finally {
							done(event);
						}
					}
				});
			}
			
			public void stateResolved(StateResolveEvent<T> event) {
				// no state support
				Assert.isTrue(false, "No state resolving support"); //$NON-NLS-1$
			}
			
			private void done(TeamFutureEvent<T> event) {
				synchronized (fOutstandingFutures) {
					// Removes the future and wakes threads waiting in internalSave while holding
					// the list's monitor, as wait and notifyAll require.
					fOutstandingFutures.remove(event.getTeamFuture());
					fOutstandingFutures.notifyAll();
				}
				((IWorkbenchSiteProgressService) getEditorSite().getAdapter(IWorkbenchSiteProgressService.class)).decrementBusy();
				stopAnimation();
				if (isBlocking) {
					getContainer().setEnabled(true);
				}
			}
		});
	}

	/**
	 * Runs the resolver in a non-cancelable progress run inside syncExec, with the page container
	 * disabled meanwhile; any failure is stored and rethrown on the calling thread as a
	 * TeamRepositoryException.
	 */
	public <T> T blockingResolve(final IDeferredResolver<T> resolver) throws TeamRepositoryException {
		final Object[] result= new Object[1];
		final TeamRepositoryException[] resolveException= new TeamRepositoryException[1];
		final IWorkbenchSiteProgressService progressService= (IWorkbenchSiteProgressService) getSite().getAdapter(IWorkbenchSiteProgressService.class);
		Display display= getSite().getShell().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				try {
					getContainer().setEnabled(false);					
					progressService.run(true, false, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							monitor.beginTask(Messages.IterationPlanEditor_MONITOR_LOADING_ADDITIONAL_PLAN_DATA, 1);
							try {
								result[0]= resolver.resolve(new SubProgressMonitor(monitor, 1));
							} catch (TeamRepositoryException e) {
								resolveException[0]= e;
							} finally {
								monitor.done();
							}
						}
					});
				} catch (InvocationTargetException e) {
					resolveException[0]= new TeamRepositoryException(e);
				} catch (InterruptedException e) {
					resolveException[0]= new TeamRepositoryException(e);
				} finally {
					getContainer().setEnabled(true);
				}
			}
		});
		if (resolveException[0] != null) {
			throw resolveException[0];
		}
		return (T) result[0];
	}

	/**
	 * Returns null while no outline page or view model exists.
	 */
	private PlanItemOutlineViewer getViewer() {
		PlanItemOutlineViewer result = null;
		if (fOutlinePage != null) {
			IterationPlanViewModel viewModel = fOutlinePage.getViewModel();
			if (viewModel != null) {
				result = (PlanItemOutlineViewer) viewModel.getViewer();
			}
		}
		return result;
	}
}
