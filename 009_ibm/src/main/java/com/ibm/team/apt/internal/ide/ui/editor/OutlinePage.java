package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.ui.essentials.IMarker;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.IPlanAttributeDelta;
import com.ibm.team.apt.internal.client.IPlanElementChangeEvent;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanElementDeltaVisitor;
import com.ibm.team.apt.internal.client.IPlanElementListener;
import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.client.IterationPlanItem;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.client.planchecker.PlanCheck;
import com.ibm.team.apt.internal.client.planchecker.PlanCheckEngine;
import com.ibm.team.apt.internal.client.teamload.LoadItem;
import com.ibm.team.apt.internal.client.util.IDeferredResolveListener;
import com.ibm.team.apt.internal.client.util.IDeferredResolver;
import com.ibm.team.apt.internal.common.IPlanningCommon;
import com.ibm.team.apt.internal.common.IterationPlanNoCategoriesException;
import com.ibm.team.apt.internal.common.JSUtils;
import com.ibm.team.apt.internal.common.ProgressMode;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.plantype.DefaultPlanType;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IColorizeDescription;
import com.ibm.team.apt.internal.common.plantype.IColumnDescriptor;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IGroupModeDescription;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.apt.internal.common.plantype.ISortModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.plantype.ResolvedPlanMode;
import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory;
import com.ibm.team.apt.internal.common.process.ConfigurationElements;
import com.ibm.team.apt.internal.ide.core.util.ITeamFutureListener;
import com.ibm.team.apt.internal.ide.core.util.StateResolveEvent;
import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureEvent;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.actions.IActionProvider;
import com.ibm.team.apt.internal.ide.ui.common.IOutlineSettingsListener;
import com.ibm.team.apt.internal.ide.ui.common.ISidebarAction;
import com.ibm.team.apt.internal.ide.ui.common.OutlineSettingChangeEvent;
import com.ibm.team.apt.internal.ide.ui.common.PlanCheckTriggerAction;
import com.ibm.team.apt.internal.ide.ui.common.PlanOpenListener;
import com.ibm.team.apt.internal.ide.ui.common.PlanningUICustomizationSupport;
import com.ibm.team.apt.internal.ide.ui.common.ResortItemsAction;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModelContentProvider;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModelViewerSorter;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.QuickQueryBar;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.QuickQueryColorUtil;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.QuickQueryColorizer;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.QuickQueryEntryFilter;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.QuickQueryEntryFinder;
import com.ibm.team.apt.internal.ide.ui.common.structure.ItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.common.structure.JavaScriptItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.common.structure.JavaScriptPlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IPlanOutlineSettings;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IUsageChangeListener;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IUsageStatistics;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IterationPlanViewModel;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemOutline;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemOutlineViewer;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanOutlineSettingChangeEvent;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanOutlineSettingsListener;
import com.ibm.team.apt.internal.ide.ui.jface.CheckboxListViewer;
import com.ibm.team.apt.internal.ide.ui.jface.CommandLinkEvent;
import com.ibm.team.apt.internal.ide.ui.jface.CommandListViewer;
import com.ibm.team.apt.internal.ide.ui.jface.ConfigurationUIProvider;
import com.ibm.team.apt.internal.ide.ui.jface.ICommandLinkListener;
import com.ibm.team.apt.internal.ide.ui.jface.StructuredContentProvider;
import com.ibm.team.apt.internal.ide.ui.progress.IProgressComputer;
import com.ibm.team.apt.internal.ide.ui.progress.OutlineEntryItemAccessorScriptType;
import com.ibm.team.apt.internal.ide.ui.progress.ProgressIDE;
import com.ibm.team.apt.internal.ide.ui.quickquery.IQuickQueryDefinition;
import com.ibm.team.apt.internal.ide.ui.quickquery.IQuickQueryExpression;
import com.ibm.team.apt.internal.ide.ui.quickquery.QuickQueryParser;
import com.ibm.team.apt.internal.ide.ui.scripting.facades.StoreScriptType;
import com.ibm.team.apt.internal.ide.ui.scripting.interfaces.ScriptableSorter;
import com.ibm.team.apt.internal.ide.ui.util.AntispamLabelProvider;
import com.ibm.team.apt.internal.ide.ui.util.TeamRunnable;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.AnimatedLoadingLabel;
import com.ibm.team.apt.internal.ide.ui.widgets.Line;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GDeferredImage;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLabel;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLink;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GText;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Gadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.IGObject;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.IGadgetEditor;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.IGadgetEditorActivationListener;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Rectangles;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.GradientUtilities;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.IElementRemovedNotifier;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.common.scriptengine.environment.WrappedScriptEnvironment;
import com.ibm.team.rtc.foundation.api.ui.model.IExpansionHull;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntrySorter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.IAuditableCommonProcess;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.progress.IProgressService;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * As an IActionProvider the page answers getAction by asking whichever of its parts currently has
 * focus, tracked in fActivePart through ActivationListener instances attached to each part.
 */
public class OutlinePage extends PlanEditorPage implements IActionProvider {

	/** Holds the available plan mode states, grouped by identifier. */
	private static class PlanModeStructure implements Iterable<PlanModeState> {
		/**
		 * A TreeSet built with this comparator treats two states with the same display name as
		 * equal, so within one id at most one state per display name is kept; insert relies on
		 * this to replace such a state.
		 */
		private final Comparator<PlanModeState> fgComparator = new Comparator<PlanModeState>() {
			public int compare(PlanModeState o1, PlanModeState o2) {
				return o1.getDisplayName().compareTo(o2.getDisplayName());
			}
		};

		/** maps to sorted sets */
		private Map<String, SortedSet<PlanModeState>> fAllPlanModeStates = new HashMap<String, SortedSet<PlanModeState>>();

		/**
		 * Wraps each resolved plan mode into a PlanModeState carrying the plan's ranking mode and
		 * explicit rank parameters; if two modes share both id and display name, the later one
		 * replaces the earlier one in the set.
		 */
		private PlanModeStructure(List<ResolvedPlanMode> planModes, String rankingMode, IParameter[] explicitRankParams) {
			Iterator<ResolvedPlanMode> iter = planModes.iterator();
			while (iter.hasNext()) {
				ResolvedPlanMode planMode = iter.next();
				insert(PlanModeState.newState(planMode, rankingMode, explicitRankParams));
			}
		}

		public void insert(PlanModeState planMode) {
			// Looks up the set for this id and creates it on first use, so the map never holds a
			// null value for a present key.
			SortedSet<PlanModeState> set = all(planMode.getId());
			if (set == null) {
				set = new TreeSet<PlanModeState>(fgComparator);
				fAllPlanModeStates.put(planMode.getId(), set);
			}
			boolean add = set.add(planMode);
			// add returns false when an element with the same display name is already present.
			// Example: a state with id "a" and name "X" is in the set and a newer state with the
			// same id and name is inserted; add fails, so the old one is removed by comparator
			// match and the new object put in its place.
			if (!add) {
				/* replace an equal element: remove, then add */
				set.remove(planMode);
				set.add(planMode);
			}
		}

		public boolean remove(PlanModeState planMode) {
			String identifier = planMode.getId();
			SortedSet<PlanModeState> set = fAllPlanModeStates.get(identifier);
			if (set == null) {
				return false;
			}
			// Matching is by the comparator, so any state of this id with the same display name is
			// removed, not only the identical object.
			boolean remove = set.remove(planMode);
			// Dropping emptied sets keeps every stored set non-empty, which getActive and
			// someIdentifier depend on when they call first() and next().
			if (set.isEmpty()) {
				fAllPlanModeStates.remove(identifier);
			}
			return remove;
		}

		public boolean replace(PlanModeState remove, PlanModeState insert) {
			// The insert happens even when nothing was removed; the return value only reports
			// whether an old state was found.
			boolean b = remove(remove);
			insert(insert);
			return b;
		}

		/** @return first plan mode state for the identifier, or <code>null</code> */
		public PlanModeState get(String identifier) {
			SortedSet<PlanModeState> planModes = all(identifier);
			// The first state is the one whose display name sorts lowest; null for an unknown id.
			return planModes == null || planModes.isEmpty() ? null : planModes.first();
		}

		/** @return set of plan modes */
		public SortedSet<PlanModeState> all(String identifier) {
			// Returns the live set, not a copy, or null for an unknown id; later inserts and
			// removes for that id show through it.
			return fAllPlanModeStates.get(identifier);
		}

		public Iterator<PlanModeState> iterator() {
			// Flattens the map into one sequence: ids come in HashMap order and, within an id,
			// states come in display-name order.
			final Iterator<SortedSet<PlanModeState>> outerDelegate = fAllPlanModeStates.values().iterator();
			return new Iterator<PlanModeState>() {
				private Iterator<PlanModeState> fInnerDelegate;

				public boolean hasNext() {
					// Moves to the next id's set until one with elements is found; returns false
					// only after the outer iterator is exhausted.
					while (!hasInnerNext()) {
						if (hasOuterNext()) {
							fInnerDelegate = outerNext().iterator();
						} else {
							return false;
						}
					}
					return true;
				}

				public PlanModeState next() {
					// Same advancing loop as hasNext, so next works without a preceding hasNext
					// call and throws NoSuchElementException once all sets are exhausted.
					while (!hasInnerNext()) {
						if (hasOuterNext()) {
							fInnerDelegate = outerNext().iterator();
						} else {
							throw new NoSuchElementException();
						}
					}
					return innerNext();
				}

				public void remove() {
					// The flattened view is read-only; changes go through insert and remove.
					throw new UnsupportedOperationException();
				}

				private SortedSet<PlanModeState> outerNext() {
					return outerDelegate.next();
				}

				private boolean hasOuterNext() {
					return outerDelegate.hasNext();
				}

				private PlanModeState innerNext() {
					return fInnerDelegate.next();
				}

				private boolean hasInnerNext() {
					return fInnerDelegate != null && fInnerDelegate.hasNext();
				}
			};
		}

		/** @return active Plan Modes */
		public List<PlanModeState> getActive() {
			// Collects one state per id, the one with the lowest display name, skipping any whose
			// description is excluded by filterV3PlanMode. Example: ids "a" with states "B" and
			// "C" and "b" with "Z" give "B" and "Z" unless one of them is filtered out.
			List<PlanModeState> result = new ArrayList<PlanModeState>();
			Collection<SortedSet<PlanModeState>> values = fAllPlanModeStates.values();
			for (SortedSet<PlanModeState> list : values) {
				// get first plan mode of the set
				PlanModeState first = list.first();
				/* check on filtered plan modes */
				if (PlanningUICustomizationSupport.filterV3PlanMode(first.getDescription())) {
					continue;
				}
				result.add(first);
			}
			return result;
		}

		public boolean containsIdentifier(Object key) {
			// Tells whether at least one state is stored for the key, since emptied sets are
			// removed.
			return fAllPlanModeStates.containsKey(key);
		}

		public String someIdentifier() {
			// Returns whichever key the HashMap yields first, used as a fallback default; it
			// throws NoSuchElementException when no plan mode is stored, so the page needs at
			// least one mode.
			return fAllPlanModeStates.keySet().iterator().next();
		}
	}

	private static final String PAGE_TITLE = Messages.OutlinePage_OUTLINE_PAGE_NAME;
	/**
	 * Set by setInput; supplies repository, project area, plan type and filters, and is handed
	 * each loaded plan through setIterationPlan.
	 */
	private IterationPlanData fIterationPlanData;
	/**
	 * Written from the future's listener callbacks, one of which does not run through syncExec, so
	 * the field is volatile for cross-thread visibility.
	 */
	private volatile TeamFuture<ResolvedIterationPlan> fFuture;
	/**
	 * Null until the first load completes; the quick query function built in the constructor reads
	 * it at call time, so it sees whichever plan is current.
	 */
	private ResolvedIterationPlan fIterationPlan;
	private IterationPlanListener fIterationPlanListener;
	private PlanModeStructure fPlanModeStructure;
	private PlanModeState fPlanModeState;
	/**
	 * Id of the mode activated when the outliner is first initialized; may be changed by
	 * loadState, setInput or setPlanMode before that.
	 */
	private String fDefaultModeId;
	/**
	 * True unless a saved active mode was restored; only then may the plan type's default mode
	 * replace fDefaultModeId in setInput.
	 */
	private boolean fDefaultOverrideable;
	private JavaScriptItemMovePolicy fItemMovePolicy;
	private PlanItemOutlineViewer fOutlineViewer;
	/**
	 * One colorizer per configured colorize description, so updates and removals can find the
	 * colorizer belonging to a description.
	 */
	private Map<IColorizeDescription, QuickQueryColorizer> fColorizers = new HashMap<IColorizeDescription, QuickQueryColorizer>();
	private IterationPlanViewModel fViewModel;
	private ResourceManager fResourceManager;
	private ILabelProvider fLabelProvider;

	public OutlinePage(FormEditor editor, List<ResolvedPlanMode> planModes, final String rankingMode, IParameter[] explicitRankParams, IMemento uiState) {
		super(editor, ID, PAGE_TITLE);
		// A local resource manager so images, colors and fonts made for this page are released
		// together in dispose.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		IElementRemovedNotifier notifier = new ElementRemovedNotifierImpl();
		fLabelProvider = new AntispamLabelProvider(new StandardLabelProvider(notifier), notifier);

		IScriptEnvironment scriptEnvironment = getIterationPlanEditor().getScriptEnvironment();
		// The quick query definition is created in the script environment with a function that
		// converts the page's current plan into a script object on each call, letting query
		// expressions refer to the plan without holding a fixed reference.
		IQuickQueryDefinition quickQueryDefinition = ScriptUtilities.newInstance(scriptEnvironment, IQuickQueryDefinition.class,
				"com.ibm.team.apt.shared.ui.internal.quickquery.QuickQueryDefinition", new Object[] { new BaseFunction() { //$NON-NLS-1$
					public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
						return IScriptEnvironment.CURRENT.adapt(IScriptTypeConverterFactory.class).getConverter(ResolvedPlan.class).toScript(cx, scope,
								fIterationPlan);
					}
				} });
		fQuickQueryParser = new QuickQueryParser(quickQueryDefinition, scriptEnvironment);
		// Must be built before loadState, which reads the structure to choose the default mode id.
		fPlanModeStructure = new PlanModeStructure(planModes, rankingMode, explicitRankParams);

		loadState(uiState);
	}

	/**
	 * The form body uses a stack layout holding the loading label, the outline composite and, when
	 * loading failed, a status composite; only the top control is visible.
	 */
	protected void createFormContent(IManagedForm managedForm) {
		Composite parent = managedForm.getForm().getBody();

		fStack = new StackLayout();
		fStack.marginWidth = 0;
		fStack.marginHeight = 0;
		parent.setLayout(fStack);

		fLoadingLabel = new AnimatedLoadingLabel(parent, SWT.NONE);
		fLoadingLabel.setFont(JFaceResources.getHeaderFont());

		fOutlineComposite = new Composite(parent, SWT.NONE);

		// A failure recorded before the form existed (doResolvingFailed skips the page when there
		// is no managed form) is shown now.
		if (fFailureInfo == null) {
			// The plan finished loading before the form was created; calling
			// setResolvedIterationPlan again with the same plan now finds a form but no outline
			// viewer and therefore builds the outliner.
			if (fIterationPlan != null) {
				fStack.topControl = fOutlineComposite;
				parent.layout();
				setResolvedIterationPlan(fIterationPlan);
			} else {
				fLoadingLabel.start(0);
				fStack.topControl = fLoadingLabel;
				parent.layout();
			}
		} else {
			createFailurePage(parent);
		}

		UI.hookHelpListener(parent, "com.ibm.team.apt.ide.ui.page_plannedItems"); //$NON-NLS-1$
	}

	public void dispose() {
		if (fQuickSearch != null) {
			fQuickSearch.dispose();
		}
		// Iterates over a copy of the keys because removeColorizer removes entries from the map.
		for (IColorizeDescription configuration : new ArrayList<IColorizeDescription>(fColorizers.keySet())) {
			removeColorizer(configuration);
		}
		if (fPreviewPane != null) {
			fPreviewPane.dispose();
		}
		if (fViewModel != null) {
			fViewModel.dispose();
		}
		// The listener only exists after a plan was loaded, so fIterationPlan is set whenever this
		// branch runs.
		if (fIterationPlanListener != null) {
			fIterationPlan.removeListener(fIterationPlanListener);
		}
		fResourceManager.dispose();
		for (IOutlineSettingsListener l : fAttachedSettingListeners) {
			getPlanOutlineSettings().removeSettingsChangeListener(l);
		}
		fLabelProvider.dispose();
		PlanningUIPlugin.getDefault().getFilterUsageStatistics().removeUsageChangeListener(fFilterRankingListener);
		// Pending callbacks check this flag (setResolvedIterationPlan, doResolvingFailed) so that
		// work arriving after disposal is skipped.
		fIsDisposed = true;
		super.dispose();
	}

	/**
	 * Stores the script state of the active plan mode before the plan is saved.
	 */
	public void aboutToSave() {
		// storeScriptStore checks the active mode and view model again, so this only saves when
		// the outline was built.
		if (fScriptStore != null) {
			storeScriptStore();
		}
	}

	public void setFocus() {
		// The outline exists only after createOutliner; before that, focus falls back to the
		// superclass.
		if (fOutline != null) {
			fOutline.setFocus();
			return;
		}
		// else (fOutline == null)
		super.setFocus();
	}

	public Object getAdapter(Class adapter) {
		Object result = super.getAdapter(adapter);
		// fallback if no result
		if (result == null && fPreviewPane != null) {
			// The preview pane is asked only when the superclass gives nothing, so the page's own
			// adapters take precedence.
			result = fPreviewPane.getAdapter(adapter);
		}
		return result;
	}

	/**
	 * Returns the action for the given id, depending on the part of the page that is currently
	 * active (colorize tab, quick search, outline, sidebar or preview pane).
	 */
	public Action getAction(String id) {
		Action result = null;
		// The colorize tab is asked first, and only while its control is the active part.
		if (fPlanModeColorizeTab != null && fActivePart == fPlanModeColorizeTab.getControl()) {
			result = fPlanModeColorizeTab.getAction(id);
			if (result != null) {
				return result;
			}
		}
		// Content assist is excluded outside the search bar so that, in the outline or sidebar,
		// the request falls through to the view model instead of the quick search.
		if (fQuickSearch != null) {
			/*
			 * Quick search actions are also offered in the outline and the sidebar, except for
			 * content assist.
			 */
			if (fActivePart == fQuickSearch.getControl() //
					|| ((fActivePart == fOutline || fActivePart == fSideBar) //
					&& !"org.eclipse.ui.edit.text.contentAssist.proposals".equals(id))) { //$NON-NLS-1$

				result = fQuickSearch.getAction(id);
				if (result != null) {
					return result;
				}
			}
		}
		// When the outline or sidebar is active the view model answers; otherwise the preview pane
		// answers if it has focus, else null is returned.
		if (fViewModel != null && (fActivePart == fOutline || fActivePart == fSideBar)) {
			result = fViewModel.getAction(id);
		} else if (fPreviewPane != null && fActivePart == fPreviewPane.getControl()) {
			result = fPreviewPane.getAction(id);
		}
		return result;
	}

	public void setInput(IterationPlanData data) {
		// Must run on the display thread because it updates widgets and fields the UI callbacks
		// read.
		Assert.isTrue(Thread.currentThread().equals(getIterationPlanEditor().getSite().getShell().getDisplay().getThread()));

		fIterationPlanData = data;

		// Only when no saved mode was restored, and only if the plan type's default mode is among
		// the available ones; doSetMode returns early before the view model exists, so on a first
		// load only fDefaultModeId takes effect.
		if (fDefaultOverrideable) {
			String defaultPlanMode = data.getPlanType().getDefaultPlanMode();
			// the default plan mode may not be available
			if (defaultPlanMode != null && fPlanModeStructure.containsIdentifier(defaultPlanMode)) {
				fDefaultModeId = defaultPlanMode;
				doSetMode(fPlanModeStructure.get(defaultPlanMode));
			}
		}

		// On a reload with existing widgets the loading label is brought back on top until the new
		// plan arrives.
		if (fStack != null && fLoadingLabel != null) {
			fLoadingLabel.start(0);
			fStack.topControl = fLoadingLabel;
			getManagedForm().getForm().getBody().layout();
		}

		setBusy(true);

		// Cancel old fetch iteration plan job
		if (fFuture != null) {
			fFuture.cancel();
		}

		fFailureInfo = null;

		// Completion and failure detach the listener and then switch to the UI thread with
		// syncExec, where the page fields are updated; cancellation only clears fFuture.
		final ITeamFutureListener<ResolvedIterationPlan> teamFutureListener = new ITeamFutureListener<ResolvedIterationPlan>() {
			public void resolvingDone(final TeamFutureEvent<ResolvedIterationPlan> event) {
				event.getTeamFuture().removeListener(this);
				getIterationPlanEditor().syncExec(new Runnable() {
					public void run() {
						setResolvedIterationPlan(event.getTeamFuture().getResult());
						fFuture = null;
					}
				});
			}

			public void resolvingCanceled(TeamFutureEvent<ResolvedIterationPlan> event) {
				fFuture = null;
			}

			public void resolvingFailed(final TeamFutureEvent<ResolvedIterationPlan> event) {
				event.getTeamFuture().removeListener(this);
				getIterationPlanEditor().syncExec(new Runnable() {
					public void run() {
						doResolvingFailed(event);
						fFuture = null;
					}
				});
			}

			public void stateResolved(StateResolveEvent<ResolvedIterationPlan> event) {
			}
		};

		fFuture = new TeamFuture<ResolvedIterationPlan>(true, teamFutureListener) {
			protected ResolvedIterationPlan resolve(IProgressMonitor monitor) throws TeamRepositoryException {
				// Six work units: process, attribute descriptors, plan checks, fetch, connect, and
				// prepare; the last unit is used only on a reload.
				monitor.beginTask("", 6); //$NON-NLS-1$
				IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(fIterationPlanData.getTeamRepository());
				IterationPlanClient planningClient = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(fIterationPlanData
						.getTeamRepository());

				// The project area's process configuration is needed to look up attribute
				// descriptors and plan checks.
				IAuditableCommonProcess processCommon = auditableClient.getProcess(fIterationPlanData.getProjectArea(), new SubProgressMonitor(monitor,
						1));

				ILicenseClient licenseClient = (ILicenseClient) fIterationPlanData.getTeamRepository().getClientLibrary(ILicenseClient.class);
				IScriptEnvironment scriptEnvironment = getIterationPlanEditor().getScriptEnvironment();

				List<IAttributeDefinitionDescriptor> attributeDescriptors = planningClient.findConfigurationElements(
						IAttributeDefinitionDescriptor.class, processCommon, new SubProgressMonitor(monitor, 1));
				// Custom attributes and plan checks are created in the editor's script environment
				// from the process and plan type configuration and passed to fetchIterationPlan
				// with the descriptors.
				List<IPlanningAttribute<?, ?>> customAttributes = PlanningUICustomizationSupport.createCustomAttributes(attributeDescriptors, scriptEnvironment);
				List<PlanCheck> planChecks = PlanningUICustomizationSupport.createPlanChecks(fIterationPlanData.getPlanType().getPlanChecks(),
						scriptEnvironment, licenseClient, new SubProgressMonitor(monitor, 1));

				ResolvedIterationPlan result = planningClient.fetchIterationPlan(fIterationPlanData, attributeDescriptors, customAttributes, planChecks,
						new SubProgressMonitor(monitor, 1));
				result.connect(new SubProgressMonitor(monitor, 1));
				// getPlanModel returns the previously shown plan, so this runs only on a reload:
				// every attribute the old plan had prepared is prepared on the new result, keeping
				// the same columns ready. On a first load it is null and the result is returned
				// unprepared.
				if (getPlanModel() != null) {
					Collection<IPlanningAttributeIdentifier> attributes = new ArrayList<IPlanningAttributeIdentifier>();
					for (Iterator<IPlanningAttribute<?, ?>> iter = result.getAllAttributes().iterator(); iter.hasNext();) {
						IPlanningAttribute<?, ?> next = iter.next();
						if (getPlanModel().isPrepared(Collections.singleton(next))) {
							attributes.add(next);
						}
					}
					result.prepare(result, attributes, new SubProgressMonitor(monitor, 1));
					return result;
				}
				return result;
			}
		};

		fFuture.addListener(teamFutureListener);
	}

	public Composite getSideBar() {
		return fSideBar;
	}

	public IterationPlanViewModel getViewModel() {
		return fViewModel;
	}

	/**
	 * It sets the plan mode for the plan. This plan mode should be in the potential plan mode list.
	 * 
	 * @param planModeId
	 *            - the plan mode id
	 */
	public void setPlanMode(String planModeId) {
		// Rejects unknown ids; before a plan is loaded the id is only remembered and applied when
		// the outliner is initialized.
		PlanModeState newState = fPlanModeStructure.get(planModeId);
		if (newState == null) {
			throw new IllegalArgumentException(NLS.bind("Unknown plan mode: {0}", planModeId)); //$NON-NLS-1$
		}
		if (fIterationPlan != null) {
			doSetMode(newState);
		} else {
			// default mode id is applied on next load
			fDefaultModeId = planModeId;
		}
	}

	/**
	 * @return the future
	 */
	public TeamFuture<ResolvedIterationPlan> getFuture() {
		return fFuture;
	}

	/**
	 * Toggles the read mode (ON/OFF) and changes the show details setting of the active plan mode.
	 * In read mode the preview pane is shown and details are hidden in the outline.
	 * 
	 * @return whether the read mode is now enabled
	 */
	public boolean toggleReadMode() {
		// The flag flips even when no preview pane exists, but the details setting of the active
		// mode changes only together with the pane's visibility.
		fIsReadModeEnabled = !fIsReadModeEnabled;

		if (fPreviewPane != null) {
			fPreviewPane.setVisible(fIsReadModeEnabled);
			if (fIsReadModeEnabled) {
				fPlanModeState.setShowDetails(false);
			} else {
				fPlanModeState.setShowDetails(true);
			}
		}
		return fIsReadModeEnabled;
	}

	/** @return ranking mode of iteration plan */
	protected String getRankingMode() {
		return fIterationPlanData.getRankingMode();
	}

	/** @return explicit rank parameter values */
	protected IParameter[] getExplicitRankParams() {
		return fIterationPlanData.getExplicitRankParams();
	}

	/**
	 * Allows to change the Outliner Settings for Debugging. Has to be called in a UI thread.
	 * 
	 * @param showDetails
	 *            true for Read-Mode, false for Write-Mode
	 * @param planMode
	 *            plan mode description to activate
	 */
	public void setPlanOutlineSettingsDEBUG(boolean showDetails, IPlanModeDescription planMode) {
		// Builds a fresh, unsaved shared plan mode item owned by the project area around the given
		// description; the resulting state is activated but not added to fPlanModeStructure, so it
		// does not appear in the sidebar list.
		ISharedPlanMode sharedPlanMode = (ISharedPlanMode) ISharedPlanMode.ITEM_TYPE.createItem();
		sharedPlanMode.setOwner(fIterationPlanData.getProjectArea());

		doSetMode(PlanModeState.newState(new ResolvedPlanMode(sharedPlanMode, planMode), getRankingMode(), getExplicitRankParams()));
	}

	/*
	 * Finishes the future.
	 */
	private void setResolvedIterationPlan(ResolvedIterationPlan plan) {
		// Called through syncExec after a background fetch, so the page may already be closed.
		if (fIsDisposed) {
			return;
		}

		ISelection selection = null;
		IExpansionHull expansionHull = null;
		int scrollX = 0;
		int scrollY = 0;
		// A previous plan means this is a reload; its script state, listener and UI position are
		// taken down before the new plan replaces it.
		boolean inputExists = fIterationPlan != null;
		if (inputExists) {
			// Saves the active mode's script options into the old plan's store before the view
			// model switches away from it.
			storeScriptStore();
			// remove listener from previous plan and it´s data
			fIterationPlan.removeListener(fIterationPlanListener);
			fIterationPlanData.setIterationPlan(null);

			// Collect outline information
			if (fOutlineViewer != null) {
				// Selection, expansion and scroll offsets are captured so the reloaded outline can
				// return to the same place.
				selection = fOutlineViewer.getSelection();
				expansionHull = fViewModel.getExpansionHull(null);
				scrollX = fOutline.getTransformation().getX();
				scrollY = fOutline.getTransformation().getY();
			}
		}

		fIterationPlan = plan;
		fIterationPlanData.setIterationPlan(fIterationPlan);

		// An existing outline viewer means the widgets are built: re-applying the current mode
		// loads its script options from the new plan, then the view model gets the new input. With
		// no managed form yet, doSetMode returns early and createFormContent later builds the
		// outliner.
		if (fOutlineViewer != null || getManagedForm() == null) {
			// user interface exists or is not yet created: install plan
			doSetMode((PlanModeState) getPlanMode());
			if (fViewModel != null) {
				// ViewModelSafeRunnable clears any shown error first and shows the exception in
				// the error container if setInput fails.
				SafeRunner.run(new ViewModelSafeRunnable() {
					public void doRun() throws Exception {
						fViewModel.setInput(fIterationPlan);
					}
				});
			}
		} else {
			// need to initialize UI first
			createOutliner();
			initializeOutliner();
		}

		if (!inputExists) {
			// first load of initial plan listen
			fIterationPlanListener = new IterationPlanListener();
		} else if (fOutlineViewer != null) {
			// restore expansion, selection and scroll position
			if (expansionHull != null) {
				// Collapsing first makes the restored hull the exact expansion state, rather than
				// a union with what the new input expanded by default.
				fOutlineViewer.collapseAll();
				fViewModel.setExpansionHull(null, expansionHull);
			}
			if (selection != null) {
				fOutlineViewer.setSelection(selection);
				// The scroll offsets are reapplied after the selection, which may itself scroll
				// the outline.
				fOutline.scroll(scrollX, scrollY);
			}
		}

		// update filter information from model
		if (fQuickFilterViewer != null) {
			// The list of all filters comes from the plan data, which may differ for the newly
			// loaded plan.
			fQuickFilterViewer.setInput(fIterationPlanData.getAllFilters());
		}
		// continue listening
		fIterationPlan.addListener(fIterationPlanListener);

		// hooks to compute progress information
		hookProgressComputerExtension();

		// update actions on sidebar
		updateActions();

		// Stop progress monitor and loading label if all is finished
		setBusy(false);
		if (fLoadingLabel != null) {
			fLoadingLabel.stop();
		}
		// The outline replaces the loading label on the stack only when the widgets exist.
		if (fOutline != null) {
			fStack.topControl = fOutlineComposite;
			getManagedForm().getForm().getBody().layout();
		}

		// begin calculating plan checker counters
		fIterationPlan.triggerCheckerCalculation();

		// start with asterisk if dirty
		if (plan.isDirty()) {
			setDirtyPartName();
		} else {
			setSavedPartName();
		}

		// reactivate part name
		if (plan.isDirty()) {
			setDirtyPartName();
		} else {
			setSavedPartName();
		}

		// scan colorizer information
		for (IColorizeDescription colorizeDescription : fColorizers.keySet()) {
			updateColorizer(colorizeDescription);
		}

		// set default focus
		setFocus();
	}

	private void updateActions() {
		// The sidebar actions viewer exists only after createOutliner.
		if (fActionsViewer == null) {
			return;
		}
		Collection<ISidebarAction> oldActions = (Collection<ISidebarAction>) fActionsViewer.getInput();
		if (oldActions != null) {
			// Previous actions are detached from the progress listener and disposed before the
			// list is rebuilt for the new plan.
			for (ISidebarAction sidebarAction : oldActions) {
				sidebarAction.removePropertyChangeListener(fInProgressActionListener);
				sidebarAction.dispose();
			}
		}
		List<ISidebarAction> sidebarActions = new ArrayList<ISidebarAction>();
		// The list holds the resort action plus one trigger action per plan check whose trigger is
		// manual; the viewer's comparator decides the display order.
		sidebarActions.add(new ResortItemsAction(fViewModel));
		PlanCheckEngine checkEngine = fIterationPlan.getPlanChecker();
		Collection<PlanCheck> checks = checkEngine.getChecks();
		for (PlanCheck planCheck : checks) {
			if (planCheck.getCheckDescription().getTrigger() == IPlanCheckDescription.Trigger.manual) {
				PlanCheckTriggerAction checkTriggerAction = new PlanCheckTriggerAction(checkEngine, planCheck, fOutline);
				sidebarActions.add(checkTriggerAction);
				// The listener redraws the action row when its in-progress property changes,
				// switching it to the italic font.
				checkTriggerAction.addPropertyChangeListener(fInProgressActionListener);
			}
		}
		fActionsViewer.setInput(sidebarActions);
		fSideBar.layout(true, true);
	}

	private void hookProgressComputerExtension() {
		if (fViewModel == null) {
			// not yet initialized
			return;
		}
		Class<IProgressComputer> key = IProgressComputer.class;
		// The computer is installed once per view model; the option check keeps reloads from
		// installing it again.
		if (fViewModel.getOption(key) != null) {
			// avoid insertion of hook
			return;
		}
		fViewModel.setOption(key, new IProgressComputer() {

			/*
			 * Computes the progress of an entry by running the script progress computer over the
			 * entry or, when complexity is used, over its children.
			 */
			public IProgressInformation getProgress(final IViewEntry<?> entry) {
				final IScriptEnvironment environment = getIterationPlanEditor().getScriptEnvironment();
				// Runs under the view model's read access and inside the script environment,
				// because the script computer reads entries through the reader.
				return entry.getModel().readModel(new IViewModelReadFunction<IProgressInformation, RuntimeException>() {
					public IProgressInformation run(final IViewModelReader readAccessor) throws RuntimeException {
						return environment.execute(new IScriptRunnable<IProgressInformation, RuntimeException>() {
							public IProgressInformation run(Context cx, Scriptable scope) throws RuntimeException {
								IComplexityAttribute attribute = ((ResolvedIterationPlan) entry.getModel().getInput()).getComplexityAttribute();
								OutlineEntryItemAccessorScriptType accessor = new OutlineEntryItemAccessorScriptType(cx, scope, readAccessor, attribute);
								IProgressInformation progressInformation = ScriptUtilities.newInstance(environment, IProgressInformation.class,
										"com.ibm.team.apt.shared.client.internal.progress.ProgressInformation"); //$NON-NLS-1$
								// The computer accumulates into progressInformation. When
								// complexity is used for the entry and the plan defines a
								// complexity attribute, compute runs once per child; otherwise
								// once on the entry itself. Example: an entry with three children
								// and a complexity attribute gives three compute calls.
								Scriptable computer = ProgressIDE.newProgressComputer(environment, entry, attribute != null, new Object[] { accessor,
										progressInformation });
								IViewEntry[] children = ProgressIDE.useComplexity(entry) && attribute != null ? accessor.getChildren(entry)
										: new IViewEntry[] { entry };
								for (IViewEntry child : children) {
									JSUtils.callMethod(environment, cx, computer, "compute", new Object[] { child }); //$NON-NLS-1$
								}
								return progressInformation;
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Runs on the UI thread; ignored after disposal.
	 */
	private void doResolvingFailed(TeamFutureEvent<ResolvedIterationPlan> event) {
		if (fIsDisposed) {
			return;
		}
		setBusy(false);
		if (fLoadingLabel != null) {
			fLoadingLabel.stop();
		}

		final TeamFuture<ResolvedIterationPlan> teamFuture = event.getTeamFuture();
		// Either the exception or the status may be missing; createFailurePage handles both.
		fFailureInfo = new FailureInfo(teamFuture.getException(), teamFuture.getStatus());

		// Without a managed form the failure is only recorded and createFormContent shows it
		// later.
		if (getManagedForm() != null) {
			createFailurePage(getManagedForm().getForm().getBody());
		}
	}

	/**
	 * Holder for the future's outcome, read by createFailurePage to pick the message.
	 */
	private static class FailureInfo {
		public TeamRepositoryException exception;
		public IStatus status;

		public FailureInfo(TeamRepositoryException e, IStatus s) {
			exception = e;
			status = s;
		}
	}

	private FailureInfo fFailureInfo;

	/**
	 * Main composite of this page; holds the outline and the sidebar
	 */
	private Composite fOutlineComposite;

	private void createFailurePage(Composite parent) {
		// A new status composite is created on each call and made the top control of the page's
		// stack.
		StatusComposite statusPresenter = new StatusComposite(parent, SWT.NONE);
		final TeamRepositoryException exception = fFailureInfo.exception;
		if (exception != null) {
			if (exception instanceof IterationPlanNoCategoriesException) {
				// Missing categories are reported as information, worded for a team area or a
				// project area depending on the plan's owner, with a help link.
				IStatus status = new Status(IStatus.INFO, PlanningUIPlugin.getPluginId(), fIterationPlanData.getOwner() instanceof ITeamAreaHandle ? NLS
						.bind(Messages.OutlinePage_ERROR_NO_CATEGORIES_TEAM_AREA, fIterationPlanData.getOwner().getName()) : NLS.bind(
						Messages.OutlinePage_ERROR_NO_CATEGORIES_PROJECT_AREA, fIterationPlanData.getOwner().getName()));
				SelectionAdapter hyperLinkListener = new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {
						IProcessArea teamMemberArea = fIterationPlanData.getOwner();
						IProjectAreaHandle handle = teamMemberArea.getProjectArea();
						// The link opens the owner's project area at its repository location in an
						// external browser.
						Location location = Location.itemLocation(handle, fIterationPlanData.getTeamRepository().getRepositoryURI());
						// open on our own. expecting a web browser
						Hyperlinks.open(location.toAbsoluteUri(), null);
					}
				};
				statusPresenter.setStatus(status, Messages.OutlinePage_NO_CATEGORIES_HELP_MESSAGE, hyperLinkListener);
			} else if (exception instanceof NotLoggedInException) {
				IStatus status = new Status(IStatus.INFO, PlanningUIPlugin.getPluginId(), Messages.OutlinePage_ERROR_NOT_LOGGED_IN);
				statusPresenter.setStatus(status);
			} else {
				// Exceptions other than missing categories and not logged in are logged and shown
				// as errors with their message.
				PlanningUIPlugin.log(exception);
				IStatus status = new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), exception.getMessage(), exception);
				statusPresenter.setStatus(status);
			}
		} else {
			IStatus status = fFailureInfo.status;
			// Without an exception, a non-OK status is logged and shown; an OK or absent status
			// leaves only the generic loading-failed message.
			if (status != null && !status.isOK()) {
				PlanningUIPlugin.log(status);
				statusPresenter.setStatus(status);
			} else {
				// nothing known, just say that it failed
				IStatus errorStatus = new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), Messages.OutlinePage_ERROR_LOADING_FAILED);
				statusPresenter.setStatus(errorStatus);
			}
		}
		fStack.topControl = statusPresenter;
		parent.layout();
	}

	private final SettingsDelegate fSettingsDelegate = new SettingsDelegate();

	/**
	 * Outline components hold this one object as their settings, and it forwards every call to
	 * whichever mode is active, so mode switches need no rewiring. It also listens to the active
	 * mode and rebroadcasts its change events; isUsable is the only member that accepts a null
	 * active mode.
	 */
	private class SettingsDelegate implements IPlanOutlineSettings, IOutlineSettingsListener {

		/**
		 * Identity comparison; adding the same listener instance twice keeps one registration.
		 */
		private final ListenerList fSettingListeners = new ListenerList(ListenerList.IDENTITY);

		public boolean isUsable() {
			return fPlanModeState == null ? false : fPlanModeState.isUsable();
		}

		public boolean isTaskboardViewmode() {
			return fPlanModeState.isTaskboardViewmode();
		}
		
		public ItemMovePolicy getItemMovePolicy() {
			return fItemMovePolicy;
		}

		public IColumnDescriptor[] getColumns() {
			return fPlanModeState.getColumns();
		}

		public IColumnDescriptor[] setColumns(IColumnDescriptor[] value) {
			return fPlanModeState.setColumns(value);
		}

		public boolean getShowDetails() {
			return fPlanModeState.getShowDetails();
		}

		public String getDefaultWorkItemType() {
			return fPlanModeState.getDefaultWorkItemType();
		}

		public void setDefaultWorkItemType(String value) {
			fPlanModeState.setDefaultWorkItemType(value);
		}

		public ProgressMode getProgressMode() {
			return fPlanModeState.getProgressMode();
		}

		public String getDisplayName() {
			return fPlanModeState.getDisplayName();
		}

		public IFilterDescription[] getFilters() {
			return fPlanModeState.getFilters();
		}

		public IGroupModeDescription getGroupMode() {
			return fPlanModeState.getGroupMode();
		}

		public String getId() {
			return fPlanModeState.getId();
		}

		public ISortModeDescription getSortMode() {
			return fPlanModeState.getSortMode();
		}

		public IViewModeDescription getViewMode() {
			return fPlanModeState.getViewMode();
		}

		public String setDisplayName(String value) {
			return fPlanModeState.setDisplayName(value);
		}

		public IFilterDescription[] setFilters(IFilterDescription[] value) {
			return fPlanModeState.setFilters(value);
		}

		public IGroupModeDescription setGroupMode(IGroupModeDescription value) {
			return fPlanModeState.setGroupMode(value);
		}

		public IAttributeDefinitionDescriptor[] getPlanChecks() {
			return fPlanModeState.getPlanChecks();
		}

		public IAttributeDefinitionDescriptor[] setPlanChecks(IAttributeDefinitionDescriptor[] planChecks) {
			return fPlanModeState.setPlanChecks(planChecks);
		}

		public String setId(String value) {
			return fPlanModeState.setId(value);
		}

		public ProgressMode setProgressMode(ProgressMode value) {
			return fPlanModeState.setProgressMode(value);
		}

		public ISortModeDescription setSortMode(ISortModeDescription value) {
			return fPlanModeState.setSortMode(value);
		}

		public IViewModeDescription setViewMode(IViewModeDescription value) {
			return fPlanModeState.setViewMode(value);
		}

		public IColorizeDescription[] getColors() {
			return fPlanModeState.getColors();
		}

		public IColorizeDescription[] setColors(IColorizeDescription[] value) {
			return fPlanModeState.setColors(value);
		}

		public String isDeprecated() {
			// The page's settings are never reported as deprecated.
			return null;
		}

		public void addSettingsChangeListener(IOutlineSettingsListener listener) {
			fSettingListeners.add(listener);
		}

		public void removeSettingsChangeListener(IOutlineSettingsListener listener) {
			fSettingListeners.remove(listener);
		}

		public void settingChanged(OutlineSettingChangeEvent event) {
			// Works on a snapshot array, so listeners may add or remove themselves while an event
			// is dispatched.
			Object[] listeners = fSettingListeners.getListeners();
			for (int i = 0; i < listeners.length; i++) {
				IOutlineSettingsListener listener = (IOutlineSettingsListener) listeners[i];
				listener.settingChanged(event);
			}
		}
	}

	/**
	 * Returns the same delegate instance for the life of the page, so registrations made on it
	 * survive mode switches.
	 */
	public IPlanOutlineSettings getPlanOutlineSettings() {
		return fSettingsDelegate;
	}

	/** Creates configured colorizers on UI and initial Model. */
	protected void addColorizer(IColorizeDescription config) {
		// The colorizer is bound to the view model and configured through updateColorizer from the
		// description.
		QuickQueryColorizer colorizer = new QuickQueryColorizer(fViewModel);
		fColorizers.put(config, colorizer);
		updateColorizer(config);
	}

	/** Updates colorizer on UI and on Model. */
	protected void updateColorizer(IColorizeDescription config) {
		QuickQueryColorizer colorizer = fColorizers.get(config);
		if (colorizer != null) {
			// Updates are suspended while the four properties are set so the view is updated once,
			// and resumed in finally even if parsing the expression throws.
			colorizer.allowUpdates(false);
			try {
				colorizer.setExpression(fQuickQueryParser.getExpression(config.getExpression()));
				colorizer.setColor(QuickQueryColorUtil.parseColor(config.getValue()));
				colorizer.setEnabled(config.isEnabled());
				colorizer.setPriority(config.getPriority());
			} finally {
				colorizer.allowUpdates(true);
			}
		}
	}

	/** Removes colorizer on UI and on Model. */
	protected void removeColorizer(IColorizeDescription config) {
		QuickQueryColorizer colorizer = fColorizers.remove(config);
		if (colorizer != null) {
			// Disabling removes its coloring from the view; the colorizer is no longer tracked
			// afterwards.
			colorizer.setEnabled(false);
		}
	}

	private void doSetMode(PlanModeState mode) {
		// Before the outline is built there is nothing to apply; callers fall back on
		// fDefaultModeId for that phase.
		if (fViewModel == null) {
			return;
		}
		if (fIterationPlan != null && fPlanModeState != null) {
			// The outgoing mode's script options are written to the plan before its state is
			// replaced.
			storeScriptStore();
		}
		IPlanModeDescription oldValue = null;
		if (fPlanModeState != null) {
			// The delegate moves its listener from the old mode to the new one, so only the active
			// mode's changes are rebroadcast.
			fPlanModeState.removeSettingsChangeListener(fSettingsDelegate);
			oldValue = fPlanModeState;
		}
		fPlanModeState = mode;
		fPlanModeState.addSettingsChangeListener(fSettingsDelegate);
		if (fIterationPlan != null) {
			// The new mode's stored script options are loaded into the transformer and sorter only
			// when a plan exists to hold them.
			loadScriptStore();
		}
		// update usages
		IUsageStatistics stats = PlanningUIPlugin.getDefault().getUsageStatistics(USAGE_PLAN_MODE);
		// Choosing a mode while the full list is expanded promotes it in the usage ranking;
		// otherwise it is only touched.
		if (fPlanModeViewer.isExpanded()) {
			stats.promote(mode.getId());
		} else {
			stats.touch(mode.getId());
		}

		// update filter list
		if (fQuickFilterViewer != null) {
			// The built-in default plan mode cannot take filters, so the filter list is disabled
			// for it and shows the mode's own filters as checked.
			fQuickFilterViewer.getControl().setEnabled(mode.getDescription() != DefaultPlanType.DefaultPlanMode.INSTANCE);
			fQuickFilterViewer.setSelection(new StructuredSelection(mode.getFilters()));
			fQuickFilterViewer.setFilter(new DeprecatedConfigurationElementCheckboxViewerFilter(), false);
		}

		fPlanModeViewer.setChecked(mode, true);
		// A REFRESH event carrying the previous mode lets listeners rebuild the outline for the
		// new mode.
		fSettingsDelegate.settingChanged(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.REFRESH, mode, new Object[] { oldValue }));
	}

	private void initializeOutliner() {
		// Handlers need the quick search and view model that createOutliner built; the mode is
		// then activated with its script options before the plan is given to the view model.
		hookActions();
		// activate mode
		// use saved mode or first mode as default mode
		doSetMode(fPlanModeStructure.get(fDefaultModeId));
		// hooks to compute progress information
		hookProgressComputerExtension();
		// install plans
		SafeRunner.run(new ViewModelSafeRunnable() {
			public void doRun() throws Exception {
				fViewModel.setInput(fIterationPlan);
			}
		});

	}

	private void storeScriptStore() {
		// Does nothing until a script store was loaded for a mode and the view model exists.
		if (fScriptStore != null && fPlanModeState != null && fViewModel != null) {
			// Under read access, a script transformer and a script sorter each write their options
			// into the store object.
			fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {

				public Void run(IViewModelReader readAccessor) throws RuntimeException {
					PlanModelTransformer modelTransformer = (PlanModelTransformer) fViewModel.getModelTransformer();
					if (modelTransformer instanceof JavaScriptPlanModelTransformer) {
						((JavaScriptPlanModelTransformer) modelTransformer).storeOptions(readAccessor);
					}
					IViewEntrySorter sorter = fViewModel.getSorter();
					if (sorter instanceof ScriptableSorter) {
						((ScriptableSorter) sorter).storeOptions(readAccessor);
					}
					return null;
				}
			});
			// The collected options are serialized into the plan's store entry for the active
			// mode's id.
			fScriptStore.serialize(fIterationPlan.getStore().getStore(fPlanModeState.getId(), true));
		}
	}

	private void loadScriptStore() {
		if (fPlanModeState != null) {
			// Callers check that a plan exists; the store object is made inside a wrapped copy of
			// the editor's script environment.
			IScriptEnvironment storeCreationScriptEnvironment = new WrappedScriptEnvironment(getIterationPlanEditor().getScriptEnvironment());
			fScriptStore = storeCreationScriptEnvironment.execute(new IScriptRunnable<StoreScriptType, RuntimeException>() {
				public StoreScriptType run(Context cx, Scriptable scope) throws RuntimeException {
					return new StoreScriptType(cx, scope, fIterationPlan.getStore().getStore(fPlanModeState.getId()), fIterationPlan);
				}
			});

			// The transformer and sorter read their options back only when they are the
			// script-backed kinds.
			PlanModelTransformer modelTransformer = (PlanModelTransformer) fViewModel.getModelTransformer();
			if (modelTransformer instanceof JavaScriptPlanModelTransformer) {
				((JavaScriptPlanModelTransformer) modelTransformer).loadOptions(fScriptStore);
			}
			IViewEntrySorter sorter = fViewModel.getSorter();
			if (sorter instanceof ScriptableSorter) {
				((ScriptableSorter) sorter).loadOptions(fScriptStore);
			}
		}
	}

	/** @return iteration plan resource */
	ResolvedPlan getPlanModel() {
		return fIterationPlan;
	}

	/** @return active plan mode */
	IPlanModeDescription getPlanMode() {
		return fPlanModeState;
	}

	/** @return ruleset to move items */
	JavaScriptItemMovePolicy getItemMovePolicy() {
		return fItemMovePolicy;
	}

	void setItemMovePolicy(JavaScriptItemMovePolicy itemMovePolicy) {
		this.fItemMovePolicy = itemMovePolicy;
	}

	/** @return quick query evaluation parser */
	QuickQueryParser getQuickQueryParser() {
		return fQuickQueryParser;
	}

	/** @return active store script type in iteration page */
	StoreScriptType getScriptStore() {
		return fScriptStore;
	}

	/*
	 * User Interface
	 */
	private Control fActivePart;
	private PlanModeConfigurationPart fPlanModeConfiguration;
	private PlanModeConfigurationTab fPlanModeBasicTab;
	private PlanModeColumnsTab fPlanModeColumnsTab;
	private PlanModeColorizeTab fPlanModeColorizeTab;

	private CheckboxListViewer fPlanModeViewer;
	private CommandListViewer fActionsViewer;
	private CheckboxListViewer fQuickFilterViewer;
	private PlanItemOutline fOutline;
	private Composite fSideBar;
	private HyperlinkGroup fHyperlinkGroup;
	private QuickQueryBar fQuickSearch;
	private CheckboxListViewer fQuickFilterList;

	private boolean fIsDisposed;
	private Font fActionFont;
	private Font fActionInProgressFont;
	private StackLayout fStack;
	private AnimatedLoadingLabel fLoadingLabel;
	private boolean fIsReadModeEnabled;

	private void activePartChanged(Control control) {
		// The context id changes when the outline gains or loses focus, and the action bar is
		// refreshed to match.
		fActivePart = control;
		fContextId = computeContextId();
		getIterationPlanEditor().refreshActionBarContributor();

		// The outline viewer is the site's selection provider only while the outline is active.
		if (fActivePart == fOutline && fOutline != null) {
			getSite().setSelectionProvider(fOutlineViewer);

		} else {
			getSite().setSelectionProvider(null);
		}
	}

	private QuickQueryParser fQuickQueryParser;
	/** The container of {@link #fOutlineContainer} and {@link #fErrorContainer} */
	private Composite fInnerOutlineContainer;
	/** Stack to handle whether outline or failure are shown. */
	private StackLayout fOutlineExceptionStack;
	/** The container of outline and preview pane, has layout FormLayout */
	private Composite fOutlineContainer;
	private StatusComposite fErrorContainer;

	private void createOutliner() {
		// outline main composite
		GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).spacing(0, 0).applyTo(fOutlineComposite);

		// Hyperlink group container
		fHyperlinkGroup = new HyperlinkGroup(getSite().getShell().getDisplay());
		fHyperlinkGroup.setHyperlinkUnderlineMode(HyperlinkSettings.UNDERLINE_HOVER);

		Composite outerOutlineContainer = new Composite(fOutlineComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(outerOutlineContainer);
		GridLayoutFactory.swtDefaults().numColumns(1).margins(0, 0).spacing(0, 0).applyTo(outerOutlineContainer);

		// 'Plan Mode' Configuration part, hidden by default
		fPlanModeConfiguration = createPlanModeConfigurationPart(outerOutlineContainer);
		// Excluding the configuration part removes it from the layout until a plan mode link shows
		// it.
		GridDataFactory.fillDefaults().grab(true, false).exclude(true).applyTo(fPlanModeConfiguration);

		// container below the plan mode configuration part
		fInnerOutlineContainer = new Composite(outerOutlineContainer, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fInnerOutlineContainer);
		// put it onto a stack layout, will show either the composite with
		// outline + preview or the error message
		fOutlineExceptionStack = new StackLayout();
		fOutlineExceptionStack.marginWidth = 0;
		fOutlineExceptionStack.marginHeight = 0;
		fInnerOutlineContainer.setLayout(fOutlineExceptionStack);

		// error container layout
		fErrorContainer = new StatusComposite(fInnerOutlineContainer, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(fErrorContainer);
		fErrorContainer.setBackground(fErrorContainer.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		// outline container composite
		fOutlineContainer = new Composite(fInnerOutlineContainer, SWT.NONE);
		fOutlineContainer.setLayout(new FormLayout());

		fOutlineExceptionStack.topControl = fOutlineContainer;

		// The outline reads all its settings through the delegate that follows the active mode.
		fOutline = new PlanItemOutline(fOutlineContainer, SWT.NONE, getPlanOutlineSettings());
		// form data for the outline
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100, 0);
		fOutline.setLayoutData(data);

		// Activation events tell the page when the outline gains or loses focus for action routing
		// and the context id.
		Listener listener = new ActivationListener(fOutline);
		fOutline.addListener(SWT.Activate, listener);
		fOutline.addListener(SWT.Deactivate, listener);

		// bind Outliner to viewer
		fOutlineViewer = new PlanItemOutlineViewer(fOutline, getEditorSite());
		fOutlineViewer.setComparator(new OutlineModelViewerSorter());
		fOutlineViewer.setContentProvider(new OutlineModelContentProvider());
		fOutlineViewer.addOpenListener(new PlanOpenListener(getEditorSite().getPage()));
		getSite().setSelectionProvider(fOutlineViewer);
		fViewModel = new IterationPlanViewModel(getPlanOutlineSettings());
		fViewModel.setViewer(fOutlineViewer);
		fViewModel.hookContextMenu(getSite());

		attachSettingListener(new OutlinePageSettingsListener(this));

		// Besides the page's own listener, this one resets the filter checkboxes when a filter
		// changes and ends any running inline edit when the mode, view mode, grouping or columns
		// change.
		attachSettingListener(new PlanOutlineSettingsListener(getPlanOutlineSettings()) {
			// properties which stop the edit session when changed
			private final EnumSet<PlanOutlineSettingChangeEvent.Property> fProperties = EnumSet.of(PlanOutlineSettingChangeEvent.Property.REFRESH,
					PlanOutlineSettingChangeEvent.Property.VIEW_MODE, PlanOutlineSettingChangeEvent.Property.GROUP_MODE,
					PlanOutlineSettingChangeEvent.Property.COLUMNS);

			public void handleFilterChanged(IFilterDescription filter, boolean added) {
				// explicitly set the selection to the filters of the plan mode
				fQuickFilterViewer.setSelection(new StructuredSelection(getPlanMode().getFilters()));
			}

			public void settingChanged(OutlineSettingChangeEvent event) {
				if (fProperties.contains(event.getChangedProperty())) {
					fOutline.stopEditSession();
				}
			}
		});

		// set input to viewer
		fOutlineViewer.setInput(fViewModel);

		// add preview pane next to the outline
		createPreviewPane(fOutlineContainer);

		// place search bar below the outline
		createSearchBar(outerOutlineContainer);

		// place sidebar to the right of the outline
		fOutlineComposite.layout(new Control[] { fOutlineContainer, createSideBar(fOutlineComposite) });

		// add tooltip support
		new TooltipSupport(fOutline, true, false) {
			// Maps the graphical object under the pointer to the element for the tooltip: the work
			// item handle for a plan item link, the contributor for a label or image, the
			// referenced item for a reference, and markers, load items and progress information as
			// they are.
			public Object getElement(Control control, int x, int y) {
				IGObject object = fOutline.getGObjectUnder(x, y);
				if (object == null) {
					return null;
				}
				Object element = object.getElement();
				if (element instanceof IterationPlanItem && object instanceof GLink) {
					return ((IterationPlanItem) element).getWorkItemHandle();
				} else if (element instanceof IContributor && (object instanceof GLabel || object instanceof GDeferredImage)) {
					return element;
				} else if (element instanceof IMarker) {
					return element;
				} else if (element instanceof LoadItem) {
					return element;
				} else if (element instanceof IProgressInformation) {
					return element;
				} else if (element instanceof IItemReference) {
					return ((IItemReference) element).getReferencedItem();
				}
				return null;
			}

			public Rectangle getElementBounds(Control control, int x, int y) {
				IGObject object = fOutline.getGObjectUnder(x, y);
				if (object == null) {
					// An empty rectangle when nothing lies under the pointer; otherwise the
					// object's bounds converted to viewport coordinates.
					return new Rectangle(0, 0, 0, 0);
				}
				return Rectangles.create(fOutline.getTransformation().toViewPort(object.getBounds()));
			}
		};

		// activate menu for command contribution items
		((IterationPlanEditor) getEditor()).refreshActionBarContributor();
	}

	private PlanModeConfigurationPart createPlanModeConfigurationPart(Composite parent) {
		FormToolkit toolkit = getManagedForm().getToolkit();
		fPlanModeConfiguration = new PlanModeConfigurationPart(parent, toolkit, SWT.NONE);
		fPlanModeConfiguration.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// On OK, an edited mode whose description still equals its parent's is simply
				// switched back to the parent; any other result is saved as a shared plan mode.
				if (e.data == PlanModeConfigurationPart.OK) {
					PlanModeState newPlanModeState = fPlanModeConfiguration.getInput();
					String parentId = newPlanModeState.getParentId();
					PlanModeState originalPlanModeState = parentId != null ? fPlanModeStructure.get(parentId) : null;
					if (parentId != null && ConfigurationElements.deepEquals(newPlanModeState.getDescription(), originalPlanModeState.getDescription())) {
						doSetMode(originalPlanModeState);
					} else {
						savePlanMode(newPlanModeState);
					}
				} else if (e.data == PlanModeConfigurationPart.CANCEL) {
					// On cancel the page falls back to the stored mode with the same id, else to
					// the parent it was derived from, else to an arbitrary stored mode.
					PlanModeState changedPlanModeState = fPlanModeConfiguration.getInput();
					PlanModeState originalPlanMode = fPlanModeStructure.get(changedPlanModeState.getId());

					doSetMode(originalPlanMode != null ? originalPlanMode : changedPlanModeState.getParentId() != null ? fPlanModeStructure
							.get(changedPlanModeState.getParentId()) : fPlanModeStructure.get(fPlanModeStructure.someIdentifier()));
				}

				// After either button the part is hidden again and configuration of list entries
				// is turned off.
				GridData gridData = (GridData) fPlanModeConfiguration.getLayoutData();
				gridData.exclude = true;
				fPlanModeViewer.setEnableConfigurationUI(false);
				fPlanModeConfiguration.setVisible(false);
				fPlanModeConfiguration.getParent().layout(true, true);
			}
		});
		// The basic tab needs the plan's project area, so this runs only after a plan was loaded.
		fPlanModeBasicTab = new PlanModeConfigurationTab(fIterationPlan.getProjectArea());
		Control control = fPlanModeConfiguration.addTab(fPlanModeBasicTab);
		// Each tab's control reports activation so getAction can route to it, used for the
		// colorize tab.
		Listener listener = new ActivationListener(control);
		control.addListener(SWT.Activate, listener);
		control.addListener(SWT.Deactivate, listener);

		fPlanModeColumnsTab = new PlanModeColumnsTab();
		control = fPlanModeConfiguration.addTab(fPlanModeColumnsTab);
		listener = new ActivationListener(control);
		control.addListener(SWT.Activate, listener);
		control.addListener(SWT.Deactivate, listener);

		fPlanModeColorizeTab = new PlanModeColorizeTab(fQuickQueryParser);
		control = fPlanModeConfiguration.addTab(fPlanModeColorizeTab);
		listener = new ActivationListener(control);
		control.addListener(SWT.Activate, listener);
		control.addListener(SWT.Deactivate, listener);
		return fPlanModeConfiguration;
	}

	private void createSearchBar(Composite parent) {
		// The search bar feeds each parsed expression to three participants: a filter, a colorizer
		// and a finder on the view model.
		fQuickSearch = new QuickQueryBar(parent);
		fQuickSearch.setQuickQueryParser(fQuickQueryParser);
		Control control = fQuickSearch.getControl();
		Listener listener = new ActivationListener(control);
		control.addListener(SWT.Activate, listener);
		control.addListener(SWT.Deactivate, listener);
		// add filter and participate to quick query
		QuickQueryEntryFilter filter = new QuickQueryEntryFilter(fViewModel);
		fQuickSearch.registerParticipant(filter);

		QuickQueryColorizer colorizer = new QuickQueryColorizer(fViewModel);
		// The quick search highlight is an always-enabled yellow colorizer with priority -1.
		colorizer.setPriority(-1);
		colorizer.setLabel(Messages.OutlinePage_QUICK_COLORIZE);
		colorizer.setEnabled(true);
		colorizer.setColor(new RGB(255, 255, 0));
		fQuickSearch.registerParticipant(colorizer);

		QuickQueryEntryFinder finder = new QuickQueryEntryFinder(fViewModel) {
			public void setExpression(IQuickQueryExpression expression) {
				super.setExpression(expression);
				// When the expression matches nothing, the selection is cleared so no stale hit
				// stays selected.
				if (!find(true)) {
					fViewModel.setSelectedEntries((Collection) Collections.EMPTY_LIST);
				}
			}
		};
		fQuickSearch.registerParticipant(finder);
	}

	private PreviewPane fPreviewPane;

	private Control createPreviewPane(Composite parent) {
		fPreviewPane = new PreviewPane(parent, fOutline, this);
		Control previewControl = fPreviewPane.getControl();
		Listener listener = new ActivationListener(previewControl);
		previewControl.addListener(SWT.Activate, listener);
		previewControl.addListener(SWT.Deactivate, listener);
		// Visibility follows read mode, so a toggle made before the pane existed still takes
		// effect.
		fPreviewPane.setVisible(fIsReadModeEnabled);
		fOutlineViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				PlanItem planItem = null;
				// The preview shows the first selected entry when it is a plan item; any other
				// selection gives it null input.
				IViewEntry<?> firstElement = (IViewEntry) ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (EntryUtils.isType(firstElement, PlanItem.class)) {
					planItem = (PlanItem) firstElement.getElement();
				}
				fPreviewPane.setInput(planItem);
			}
		});
		return previewControl;
	}

	private Composite createSideBar(Composite parent) {
		fSideBar = new Composite(parent, SWT.NONE);
		Listener listener = new ActivationListener(fSideBar);
		fSideBar.addListener(SWT.Activate, listener);
		fSideBar.addListener(SWT.Deactivate, listener);

		// compute the width hint from the average char width of the title font
		int wHint = -1;
		GC gc = new GC(fSideBar);
		try {
			gc.setFont(JazzResources.getFont("com.ibm.team.jface.itemview.TitleFont")); //$NON-NLS-1$
			// The minimum width is 23 average characters of the title font; each section's title
			// width can only raise it. Example: an average width of 7 pixels gives 161, a
			// 180-pixel title raises it to 180, and the final hint is 190 with the extra margin.
			wHint = gc.getFontMetrics().getAverageCharWidth() * 23;
		} finally {
			gc.dispose();
		}

		// Sidebar container composite
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.FILL).applyTo(fSideBar);
		// Only the bottom margin is used
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).spacing(0, 0).extendedMargins(0, 0, 0, 10).applyTo(fSideBar);
		// Vertical Line which distinguish sidebar from the outliner
		Line separator = new Line(fSideBar, SWT.VERTICAL);
		separator.setForeground(JazzResources.getColor("com.ibm.team.jface.itemview.OutlineColor")); //$NON-NLS-1$
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.FILL).grab(false, true).span(0, 2).applyTo(separator);
		// Sidebar content
		Composite container = new Composite(fSideBar, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(container);
		GridLayoutFactory.fillDefaults().spacing(0, 5).extendedMargins(0, 0, 5, 0).applyTo(container);
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);

		wHint = Math.max(wHint, createPlanModeContainer(container));
		createSeparator(container);

		wHint = Math.max(wHint, createActionsContainer(container));
		createSeparator(container);

		wHint = Math.max(wHint, createFilterContainer(container));
		createSeparator(container);

		wHint = Math.max(wHint, createRelatedPlansContainer(container));

		// add gradient
		RGB listBackgroundRGB = fSideBar.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
		Color widgetBackgroundColor = fSideBar.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		// The top color blends the widget and list backgrounds, giving a vertical gradient that
		// ends in the widget background.
		Color sideBarTopColor = JazzResources.getColor(fResourceManager, FormColors.blend(widgetBackgroundColor.getRGB(), listBackgroundRGB, 10));
		GradientUtilities.setVerticalGradient(fSideBar, sideBarTopColor, widgetBackgroundColor);

		GridData data = (GridData) fSideBar.getLayoutData();
		data.widthHint = wHint + 10; //additional margin to container composite 
		return fSideBar;
	}

	private int createPlanModeContainer(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.swtDefaults().applyTo(composite);

		// Title
		Text label = createTitle(composite, Messages.OutlinePage_VIEW_MODES_LABEL, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(label);
		// Sidebar - View Mode List
		fPlanModeViewer = new CheckboxListViewer(composite, SWT.RADIO);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fPlanModeViewer.getControl());
		fPlanModeViewer.setContentProvider(new StructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof PlanModeStructure) {
					// The list shows one state per id, as returned by getActive.
					return ((PlanModeStructure) inputElement).getActive().toArray();
				}
				return super.getElements(inputElement);
			}
		});
		fPlanModeViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof PlanModeState) {
					return ((PlanModeState) element).getDisplayName();
				}
				return super.getText(element);
			}
		});
		fPlanModeViewer.setComparator(new ViewerComparator());
		fPlanModeViewer.setFilter(new ViewerFilter() {
			private final int fTop = 5;
			private List<String> fPlanModeIds = new ArrayList<String>(fTop);

			// On each refresh the ids of the active modes are ranked by usage and only the first
			// five are kept. Example: eight active modes show the five most used; three show all
			// three.
			public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
				fPlanModeIds.clear();
				for (PlanModeState planModeState : fPlanModeStructure.getActive()) {
					fPlanModeIds.add(planModeState.getId());
				}

				// sorting must go along with ranking order
				IUsageStatistics stats = PlanningUIPlugin.getDefault().getUsageStatistics(USAGE_PLAN_MODE);
				// sort most used plan modes well ordered
				stats.sort(fPlanModeIds);
				// sublist of sorted plan modes
				fPlanModeIds = fPlanModeIds.size() < fTop ? fPlanModeIds : fPlanModeIds.subList(0, fTop);
				return super.filter(viewer, parent, elements);
			}

			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return fPlanModeIds.contains(((IPlanModeDescription) element).getId());
			}

		});
		fPlanModeViewer.setConfigurationUIProvider(new ConfigurationUIProvider() {

			public boolean canConfigure(Object element) {
				if (!(element instanceof PlanModeState)) {
					return false;
				}
				// Modes owned by a process definition are built in and cannot be deleted from
				// here; all other plan mode states get the delete UI.
				return !(((PlanModeState) element).getOrigin().getOwner() instanceof IProcessDefinitionHandle);
			}

			public com.ibm.team.apt.internal.ide.ui.jface.ConfigurationUIProvider.IConfigurationUI getConfigureUI(Object element) {
				return new DeletePlanModeUI();
			}
		});

		fPlanModeViewer.setInput(fPlanModeStructure);
		// default mode
		fPlanModeViewer.setChecked(fPlanModeStructure.get(fDefaultModeId), true);
		fPlanModeViewer.addCheckStateListener(new ICheckStateListener() {

			public void checkStateChanged(CheckStateChangedEvent event) {
				// Unchecking the previous radio entry also fires; only the newly checked mode is
				// applied.
				if (!event.getChecked()) {
					return;
				}
				PlanModeState planModeState = (PlanModeState) event.getElement();
				doSetPlanModeConfigurationPartInput(planModeState);
			}
		});
		fPlanModeViewer.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				fSideBar.layout(true, true);
			}
		});

		// Sidebar - View Mode Config
		Composite commands = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(3).spacing(LayoutConstants.getSpacing().x / 2, 0).applyTo(commands);
		GridDataFactory.swtDefaults().indent(5, 0).align(SWT.BEGINNING, SWT.CENTER).applyTo(commands);

		// View Mode Configuration
		Hyperlink link = createLink(commands, Messages.OutlinePage_VIEW_MODES_SHOW_CONFIGURATION);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(link);
		fHyperlinkGroup.add(link);
		link.addHyperlinkListener(new PlanModeHyperlinkListener(false));

		/*
		 * Separator height := font height - leading.
		 */
		int hint = 8;
		GC gc = new GC(link);
		try {
			gc.setFont(link.getFont());

			hint = gc.getFontMetrics().getHeight() - gc.getFontMetrics().getLeading();
		} finally {
			gc.dispose();
		}

		// vertical separator between the two links
		Label line = new Label(commands, SWT.SEPARATOR | SWT.VERTICAL);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(SWT.DEFAULT, hint).applyTo(line);

		// View Mode New
		link = createLink(commands, Messages.OutlinePage_VIEW_MODES_NEW);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(link);
		fHyperlinkGroup.add(link);
		link.addHyperlinkListener(new PlanModeHyperlinkListener(true));

		return label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
	}

	/**
	 * Activates the plan mode; if the configuration part is shown, it edits the plan mode.
	 * 
	 * @param planModeState
	 */
	private void doSetPlanModeConfigurationPartInput(PlanModeState planModeState) {
		// While the configuration part is visible, a chosen mode is opened as an edit copy and
		// shown in the part, so edits do not touch the stored state until saved.
		if (!((GridData) fPlanModeConfiguration.getLayoutData()).exclude) {
			planModeState = PlanModeState.editState(planModeState);
			fPlanModeConfiguration.setInput(planModeState);
		}
		doSetMode(planModeState);
	}

	private int createActionsContainer(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		GridLayoutFactory.swtDefaults().applyTo(container);
		// Title
		Text label = createTitle(container, Messages.OutlinePage_ACTIONS_LABEL, SWT.NONE);
		// Font
		fActionFont = container.getFont();
		// The italic variant copies each font data entry with the italic bit added and is obtained
		// through the resource manager, so it is released with it.
		FontData[] normalFontData = fActionFont.getFontData();
		FontData[] italicFontData = new FontData[normalFontData.length];
		for (int i = 0; i < normalFontData.length; i++) {
			italicFontData[i] = new FontData(normalFontData[i].getName(), normalFontData[i].getHeight(), normalFontData[i].getStyle() | SWT.ITALIC);
		}
		fActionInProgressFont = JazzResources.getFont(fResourceManager, FontDescriptor.createFrom(italicFontData), fActionFont);

		// Actions Container
		fActionsViewer = new CommandListViewer(container, fHyperlinkGroup, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fActionsViewer.getControl());
		fActionsViewer.setContentProvider(new ArrayContentProvider());
		fActionsViewer.setLabelProvider(new ActionLabelProvider());
		fActionsViewer.setComparator(new ViewerComparator());
		fActionsViewer.addCommandLinkListener(new ICommandLinkListener() {
			// Clicking an action's link runs it directly.
			public void selected(CommandLinkEvent e) {
				((ISidebarAction) e.getElement()).run();
			}
		});

		return label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
	}

	/** Refreshes the quick filter list when the filter ranking changes. */
	private IUsageChangeListener fFilterRankingListener = new IUsageChangeListener() {
		public void filterRankingChanged() {
			Control control = fQuickFilterList.getControl();
			// Skips the refresh once the list's control is gone.
			if (control != null && !control.isDisposed()) {
				fQuickFilterList.refresh();
			}
		}
	};

	private int createFilterContainer(Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		GridLayoutFactory.swtDefaults().applyTo(container);
		// Title
		Text label = createTitle(container, Messages.OutlinePage_GROUP_FILTERS, SWT.NONE);
		// List of Filter
		fQuickFilterViewer = new CheckboxListViewer(container, SWT.CHECK);
		GridDataFactory.fillDefaults().indent(5, 0).grab(true, false).applyTo(fQuickFilterViewer.getControl());
		fQuickFilterViewer.setLabelProvider(new ConfigurationDescriptorLabelProvider());
		fQuickFilterViewer.setContentProvider(new ArrayContentProvider());
		fQuickFilterViewer.setComparator(new ViewerComparator());
		fQuickFilterViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Checking or unchecking a filter changes the active mode's filter list, whose
				// change event reaches the outline through the delegate.
				IFilterDescription filter = (IFilterDescription) event.getElement();
				if (event.getChecked()) {
					fPlanModeState.addFilter(filter);
				} else {
					fPlanModeState.removeFilter(filter);
				}
			}
		});

		// The filter list is filled here when plan data is already set; setResolvedIterationPlan
		// refreshes it on each load.
		if (getIterationPlanData() != null) {
			fQuickFilterViewer.setInput(getIterationPlanData().getAllFilters());
		}

		return label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
	}

	private int createRelatedPlansContainer(Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(container);
		GridLayoutFactory.swtDefaults().applyTo(container);
		// Title
		Text title = createTitle(container, Messages.OutlinePage_SIDEBAR_PLANS_RELATED, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(title);
		int width = title.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;

		// List of related plans
		final CommandListViewer viewer = new CommandListViewer(container, fHyperlinkGroup, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, true).applyTo(viewer.getControl());
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(fLabelProvider);
		viewer.addCommandLinkListener(new ICommandLinkListener() {
			public void selected(CommandLinkEvent e) {
				Object element = e.getElement();
				if (element instanceof IIterationPlanRecordHandle) {
					PlanningUI.openIterationPlanEditor((IIterationPlanRecordHandle) element, getIterationPlanEditor().getSite().getPage());
				}
			}
		});
		// Labels are resolved lazily by the label provider; each change refreshes the list so
		// fetched names appear.
		fLabelProvider.addListener(new ILabelProviderListener() {
			public void labelProviderChanged(LabelProviderChangedEvent event) {
				viewer.refresh();
			}
		});

		// fetch related plans in the background
		IDeferredResolver<List<IIterationPlanRecord>> resolver = new IDeferredResolver<List<IIterationPlanRecord>>() {
			public List<IIterationPlanRecord> resolve(IProgressMonitor monitor) throws TeamRepositoryException {
				// Two units: finding the related plans and fetching the complete records.
				SubMonitor progress = SubMonitor.convert(monitor, 2);
				/*
				 * We are bound to the record handle here, so we must 'find' the data
				 */
				final IIterationPlanRecordHandle handle = ((IterationPlanEditorInput) getIterationPlanEditor().getEditorInput()).getHandle();
				final IIterationPlanClient planClient = PlanningClientPlugin.getIterationPlanClient(handle);
				IItemQueryPage queryPage = planClient.fetchRelatedPlans(handle, progress.newChild(1));
				if (queryPage != null) {
					IItemManager itemManager = PlanningClientPlugin.getTeamRepository(handle).itemManager();
					return itemManager.fetchCompleteItems(queryPage.getItemHandles(), IItemManager.DEFAULT, progress.newChild(1));
				} else {
					return Collections.emptyList();
				}
			}
		};
		IDeferredResolveListener<List<IIterationPlanRecord>> resolveListener = new IDeferredResolveListener<List<IIterationPlanRecord>>() {
			public void canceled() {
				// show an empty list
				resolved(Collections.<IIterationPlanRecord> emptyList());
			}

			public void failed(IStatus state) {
				// show an empty list and log instead of opening an error dialog
				resolved(Collections.<IIterationPlanRecord> emptyList());
				PlanningClientPlugin.log(state);
			}

			public void resolved(final List<IIterationPlanRecord> result) {
				// The result arrives on a background thread and is applied on the UI thread
				// through the container.
				UI.asyncExec(container, new Runnable() {
					public void run() {
						viewer.setInput(result);
						fSideBar.layout(true, true);
					}
				});
			}
		};
		getIterationPlanEditor().deferredResolve(resolver, resolveListener, false);
		return width;
	}

	private Hyperlink createLink(Composite composite, String string) {
		Hyperlink l = new Hyperlink(composite, SWT.WRAP);
		l.setText(string);
		return l;
	}

	private Text createTitle(Composite parent, String text, int style) {
		// A read-only transparent text field styled with the item view title font and color.
		Text l = new Text(parent, style | SWT.READ_ONLY | SWT.TRANSPARENT);
		l.setText(text);
		l.setFont(JazzResources.getFont("com.ibm.team.jface.itemview.TitleFont")); //$NON-NLS-1$
		l.setForeground(JazzResources.getColor("com.ibm.team.jface.itemview.TitleColor")); //$NON-NLS-1$
		return l;
	}

	private void createSeparator(Composite parent) {
		Label label = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(gd);
	}

	private class ActivationListener implements Listener {
		private Control fControl;

		public ActivationListener(Control control) {
			fControl = control;
		}

		/**
		 * Activation marks this control as the active part; deactivation clears it only if this
		 * control is still active, so it never overrides a part that another control has already
		 * claimed.
		 */
		public void handleEvent(Event event) {
			if (event.type == SWT.Activate) {
				activePartChanged(fControl);
			} else if (event.type == SWT.Deactivate) {
				if (fActivePart == fControl) {
					activePartChanged(null);
				}
			}
		}

	}

	// -----------------------------------------------------------
	// Part Name
	// -----------------------------------------------------------
	private boolean fDirty = false;

	@SuppressWarnings("nls")
	private void setDirtyPartName() {
		// The flag makes repeated calls with the same state do nothing, so the title is posted
		// only on a change.
		if (fDirty) {
			return;
		}
		fDirty = true;
		// The part name is set through an asynchronous call to the editor.
		getIterationPlanEditor().asyncExec(new Runnable() {
			public void run() {
				setPartName("*" + PAGE_TITLE);
			}
		});
	}

	private void setSavedPartName() {
		if (!fDirty) {
			return;
		}
		fDirty = false;
		getIterationPlanEditor().asyncExec(new Runnable() {
			public void run() {
				setPartName(PAGE_TITLE);
			}
		});
	}

	// -----------------------------------------------------------
	// Active Action Context / Actions Enablement
	// -----------------------------------------------------------

	private String fContextId = "com.ibm.team.apt.actions.iterationPlanEditor.outline.bars";//$NON-NLS-1$

	public String getContextId() {
		return fContextId;
	}

	private String computeContextId() {
		// The outline has its own context; every other part uses the bars context.
		if (fOutline != null && fActivePart == fOutline) {
			return "com.ibm.team.apt.actions.iterationPlanEditor.outline.plannedItems";//$NON-NLS-1$
		}
		return "com.ibm.team.apt.actions.iterationPlanEditor.outline.bars";//$NON-NLS-1$
	}

	/*
	 * Global action handler registration. 
	 * The action context changes while a summary, description or other text gadget editor is active.
	 */
	private void hookActions() {

		// Each quick search and view model action is activated as the handler for its command id,
		// which needs both built by createOutliner first.
		IHandlerService handlerService = (IHandlerService) getSite().getService(IHandlerService.class);
		for (Action action : fQuickSearch.getActions()) {
			handlerService.activateHandler(action.getActionDefinitionId(), new ActionHandler(action));
		}
		for (Action action : fViewModel.getActions()) {
			handlerService.activateHandler(action.getActionDefinitionId(), new ActionHandler(action));
		}

		fOutline.addGadgetEditorActivationListener(new IGadgetEditorActivationListener() {

			public void activated(IGadgetEditor editor) {
				if (editor == null) {
					return;
				}
				Gadget gadget = editor.getGadget();
				// Only text gadgets switch the context; their id selects a summary, description or
				// general editing context.
				if (!(gadget instanceof GText)) {
					// this must be a GText
					return;
				}
				String id = ((GText) gadget).getId();
				if ("summary".equals(id)) { //$NON-NLS-1$
					fContextId = "com.ibm.team.apt.actions.iterationPlanEditor.editing.summary";//$NON-NLS-1$
				} else if ("description".equals(id)) { //$NON-NLS-1$
					fContextId = "com.ibm.team.apt.actions.iterationPlanEditor.editing.description";//$NON-NLS-1$
				} else {
					fContextId = "com.ibm.team.apt.actions.iterationPlanEditor.editing";//$NON-NLS-1$
				}
				getIterationPlanEditor().refreshActionBarContributor();
			}

			public void deactivated(IGadgetEditor editor) {
				if (editor == null) {
					return;
				}
				// When an inline editor closes, the context goes back to the one for the focused
				// part.
				fContextId = computeContextId();
				getIterationPlanEditor().refreshActionBarContributor();
			}
		});
	}

	private StoreScriptType fScriptStore;

	private IPropertyChangeListener fInProgressActionListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			// Only the in-progress property affects the row, through the font chosen by
			// ActionLabelProvider.
			if ("inprogress".equals(event.getProperty())) { //$NON-NLS-1$
				fActionsViewer.update(event.getSource());
			}
		}
	};

	private static final String USAGE_PLAN_MODE = "usage-plan-mode";//$NON-NLS-1$
	private static final String ACTIVE_PLAN_MODE = "active-plan-mode";//$NON-NLS-1$

	// ------------------------------------------------------------------------
	// State persistence
	// ------------------------------------------------------------------------
	public void saveState(IMemento memento) {
		if (fPlanModeState != null) {
			// Only the active mode's id is saved; nothing is written when no mode was ever
			// activated.
			memento.putString(ACTIVE_PLAN_MODE, fPlanModeState.getId());
		}
	}

	public void loadState(IMemento memento) {
		fDefaultOverrideable = true;
		// Starts from an arbitrary stored mode that setInput may still replace with the plan
		// type's default.
		fDefaultModeId = fPlanModeStructure.someIdentifier();
		if (memento == null) {
			return;
		}
		String value = memento.getString(ACTIVE_PLAN_MODE);
		// A saved id is used only if that mode still exists; it then locks the default against
		// replacement. Example: a saved id of a deleted mode is ignored, leaving the fallback
		// overrideable.
		if (value != null && fPlanModeStructure.containsIdentifier(value)) {
			fDefaultModeId = value;
			fDefaultOverrideable = false;
		}
	}

	public void savePlanMode(final PlanModeState modeState) {
		IDeferredResolver<PlanModeState> resolver = new IDeferredResolver<PlanModeState>() {
			public PlanModeState resolve(IProgressMonitor monitor) throws TeamRepositoryException {
				// An unchanged mode is not written and resolves to null.
				if (!modeState.isDirty()) {
					return null;
				}
				ISharedPlanMode sharedPlanMode = (ISharedPlanMode) modeState.getOrigin().getWorkingCopy();
				// transform builtin plan modes to the owner of the plan
				if (sharedPlanMode.getOwner() instanceof IProcessDefinitionHandle) {
					sharedPlanMode.setOwner(fIterationPlanData.getOwner());
				}

				try {
					// The description is serialized as XML under a fixed root, and an IOException
					// is rethrown as a TeamRepositoryException so the failure path handles it.
					XMLMemento memento = XMLMemento.createWriteRoot("auxiliaryData"); //$NON-NLS-1$
					ConfigurationElementFactory.serializeIntoConfigData(modeState.getDescription(), memento);
					sharedPlanMode.setDescription(memento.asXMLString());
				} catch (IOException e) {
					throw new TeamRepositoryException(e);
				}
				IterationPlanClient client = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(fIterationPlanData.getTeamRepository());
				sharedPlanMode = (ISharedPlanMode) client.saveSharedPlanModeDescription(Arrays.asList(sharedPlanMode), monitor).get(0);
				// The saved item is wrapped into a new state with the plan's ranking settings.
				return PlanModeState.newState(new ResolvedPlanMode(sharedPlanMode, modeState.getDescription()), getRankingMode(), getExplicitRankParams());
			}
		};
		IDeferredResolveListener<PlanModeState> listener = new IDeferredResolveListener<PlanModeState>() {

			public void canceled() {
				// Cancellation is reported through the failure path with a cancel status.
				failed(new Status(IStatus.CANCEL, PlanningClientPlugin.getPluginId(), null));
			}

			public void failed(IStatus status) {
				UI.asyncExec(fOutline, new Runnable() {
					public void run() {
						// After the error dialog the page falls back to an arbitrary stored mode.
						ErrorDialog.openError(fOutline.getShell(), Messages.OutlinePage_PLAN_MODE_SAVE_TITLE, NLS.bind(
								Messages.OutlinePage_PLAN_MODE_SAVE_FAILURE, modeState.getDisplayName()), status);
						String identifier = fPlanModeStructure.someIdentifier();
						doSetMode(fPlanModeStructure.get(identifier));
					}
				});
			}

			public void resolved(final PlanModeState result) {
				UI.asyncExec(fOutline, new Runnable() {
					public void run() {
						// The saved state joins the structure, replacing an entry with the same id
						// and display name, is promoted in usage so the top-five filter shows it,
						// and is then activated.
						fPlanModeStructure.insert(result);
						IUsageStatistics stats = PlanningUIPlugin.getDefault().getUsageStatistics(USAGE_PLAN_MODE);
						stats.promote(result.getId());
						fPlanModeViewer.refresh();
						fSideBar.layout(true, true);

						// set mode explicitly
						doSetMode(result);
					}
				});
			}
		};
		getIterationPlanEditor().deferredResolve(resolver, listener, true);
	}

	/** Attaches listener to model and saves listener to have a handle to detach on 'dispose'. */
	private void attachSettingListener(IOutlineSettingsListener listener) {
		// Listeners are recorded so dispose can detach them from the delegate.
		getPlanOutlineSettings().addSettingsChangeListener(listener);
		fAttachedSettingListeners.add(listener);
	}

	private List<IOutlineSettingsListener> fAttachedSettingListeners = new ArrayList<IOutlineSettingsListener>();

	/**
	 * Listen on plan model changes and update dirty information.
	 */
	private final class IterationPlanListener implements IPlanElementListener {
		/**
		 * Visits the change delta for the plan's DIRTY attribute and updates the part name with
		 * its new value; events without that attribute leave the name unchanged.
		 */
		public void planElementChanged(final IPlanElementChangeEvent event) {
			final Boolean[] dirty = new Boolean[1];
			// Without an outline the visit stops descending below the plan once its dirty change
			// is found; with an outline the whole delta tree is visited. If several values are
			// found, the last one visited wins.
			if (fOutlineViewer == null) {
				event.getDelta().accept(new IPlanElementDeltaVisitor() {
					public boolean visit(IPlanElementDelta delta) {
						PlanElement element = delta.getPlanElement();

						if (element instanceof ResolvedIterationPlan) {
							IPlanAttributeDelta attribute = delta.getAttributeDelta(ResolvedPlan.DIRTY);
							if (attribute == null) {
								return true;
							}
							dirty[0] = (Boolean) attribute.getNewValue();
							return false;
						}
						return true;
					}
				});
			} else {
				final String[] ss = new String[1];
				// visit the entire delta tree
				event.getDelta().accept(new IPlanElementDeltaVisitor() {
					public boolean visit(IPlanElementDelta delta) {
						PlanElement element = delta.getPlanElement();

						if (element instanceof ResolvedIterationPlan) {
							IPlanAttributeDelta attribute = delta.getAttributeDelta(ResolvedPlan.DIRTY);
							if (attribute == null) {
								return true;
							}
							dirty[0] = (Boolean) attribute.getNewValue();
							return true;
						}
						return true;
					}
				});
			}
			if (dirty[0] != null) {
				if (dirty[0].booleanValue()) {
					setDirtyPartName();
				} else {
					setSavedPartName();
				}
			}
		}
	}

	private class ActionLabelProvider extends LabelProvider implements IFontProvider {

		public String getText(Object element) {
			return ((ISidebarAction) element).getText();
		}

		public Image getImage(Object element) {
			boolean enabled = ((ISidebarAction) element).isEnabled();
			// The run icon shows whether the action is enabled; images come from the page's
			// resource manager.
			return fResourceManager.createImage(enabled ? ImagePool.VERIFY_RUN_ENABLED : ImagePool.VERIFY_RUN_DISABLED);
		}

		public Font getFont(Object element) {
			// Actions in progress are drawn in the italic font built in createActionsContainer.
			return ((ISidebarAction) element).isInProgress() ? fActionInProgressFont : fActionFont;
		}

	}

	public static final String ID = "com.ibm.team.apt.ui.IterationPlanEditor.PlannedItemsPage";//$NON-NLS-1$

	/** Shows the given error status instead of the outline, or the outline if the status is OK or null. */
	void displayErrorStatus(IStatus s) {
		Composite topControl;
		if (s != null && !s.isOK()) {
			fErrorContainer.setStatus(s);
			topControl = fErrorContainer;
		} else {
			topControl = fOutlineContainer;
		}
		// Relayout happens only when the visible control actually changes.
		if (fOutlineExceptionStack.topControl != topControl) {
			fOutlineExceptionStack.topControl = topControl;
			fInnerOutlineContainer.layout(true, true);
		}
	}

	abstract class ViewModelSafeRunnable implements ISafeRunnable {

		private String fMessage;

		public ViewModelSafeRunnable() {
			// no message
		}

		public ViewModelSafeRunnable(String message) {
			fMessage = message;
		}

		/**
		 * Clears any previous error before the work runs; when doRun throws, SafeRunner calls
		 * handleException, which shows the error status with the given message.
		 */
		public final void run() throws Exception {
			displayErrorStatus(null);
			doRun();
		}

		protected abstract void doRun() throws Exception;

		public void handleException(Throwable e) {
			displayErrorStatus(new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), fMessage, e));
		}

	}

	private final class DeletePlanModeUI implements ConfigurationUIProvider.IConfigurationUI {
		private CheckboxListViewer.DeletationMarkDrawingStrategy fDrawingStrategy;

		public void configure(Object element, Shell shell) {

			final PlanModeState planState = (PlanModeState) element;

			// The live set of states with this mode's id; it is consulted again after the removal
			// to choose a replacement.
			SortedSet<PlanModeState> modeStates = fPlanModeStructure.all(planState.getId());

			// The confirmation text depends on whether other states share the id.
			String message = modeStates.size() <= 1 ? NLS.bind(Messages.OutlinePage_DELETE_PLAN_MODE_CONFIRM_1, planState.getDisplayName()) : NLS.bind(
					Messages.OutlinePage_DELETE_PLAN_MODE_CONFORM_2, planState.getDisplayName());

			if (MessageDialog.openQuestion(shell, Messages.OutlinePage_DELETE_PLAN_MODE_TITLE, message)) {
				IProgressService service = UI.getProgressService(OutlinePage.this.getIterationPlanEditor());
				try {
					// Runs forked and cancelable under the progress service: deletes the shared
					// mode in the repository, then removes it from the structure and the usage
					// statistics.
					service.run(true, true, new TeamRunnable() {
						protected void execute(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException, InterruptedException {
							try {
								IIterationPlanRecord handle = getIterationPlanData().getPlanRecord();
								IterationPlanClient client = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(handle);

								// update repository
								client.deleteSharedPlanModeDescription(getIterationPlanData().getProjectArea(), Arrays.asList(planState.getOrigin()),
										monitor);

								// update model
								fPlanModeStructure.remove(planState);

								// update usage statistics
								IUsageStatistics stats = PlanningUIPlugin.getDefault().getUsageStatistics(USAGE_PLAN_MODE);
								stats.remove(planState.getId());

							} finally {

								// update view
								UI.syncExec(fPlanModeViewer.getControl(), new Runnable() {
									public void run() {
										// The finally block refreshes the list even when deletion
										// fails. If the deleted mode was checked, another is
										// chosen: the first remaining state with the same id, or
										// an arbitrary stored mode when none remain. Example: with
										// two states under one id, deleting one checks the other.
										boolean updateSelection = fPlanModeViewer.getChecked(planState);

										fPlanModeViewer.refresh();
										fSideBar.layout(true, true);

										if (updateSelection) {
											PlanModeState selection = modeStates.isEmpty() ? fPlanModeStructure.get(fPlanModeStructure.someIdentifier())
													: modeStates.first();
											fPlanModeViewer.setChecked(selection, true);
											doSetPlanModeConfigurationPartInput(selection);
										}
									}
								});
							}
						}
					});
				} catch (InvocationTargetException e) {
					PlanningClientPlugin.log(e);
					MessageDialog.openError(shell, Messages.OutlinePage_DELETE_PLAN_MODE_TITLE, Messages.OutlinePage_DELETE_PLAN_MODE_FAILURE);
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}

		public CheckboxListViewer.IDrawingStrategy getDrawingStrategy(Object element) {
			// Created lazily once and reused for every element.
			if (fDrawingStrategy == null) {
				// create strategy
				fDrawingStrategy = new CheckboxListViewer.DeletationMarkDrawingStrategy();
			}
			return fDrawingStrategy;
		}

		public String getText(Object element) {
			// delete entities
			if (element instanceof IPlanModeDescription) {
				// The entry text names the plan mode being deleted; non-mode elements get no text.
				return NLS.bind(Messages.OutlinePage_DELETE_PLAN_MODE_DESC, ((IPlanModeDescription) element).getDisplayName());
			}
			return null;
		}
	}

	private final class PlanModeHyperlinkListener extends HyperlinkAdapter {
		private final boolean fNew;

		private PlanModeHyperlinkListener(boolean newPlanMode) {
			fNew = newPlanMode;
		}

		public void linkActivated(HyperlinkEvent e) {
			final GridData gridData = (GridData) fPlanModeConfiguration.getLayoutData();
			// open the configuration if it is hidden, or always for a new plan mode
			if (gridData.exclude || fNew) {
				// Carries the configuration elements fetched in the background to the UI callback.
				class Result {
					List<IViewModeDescription> viewmodes;
					List<IGroupModeDescription> groupings;
					List<ISortModeDescription> sortings;
					List<IFilterDescription> filterings;
					List<IAttributeDefinitionDescriptor> attributes;
				}

				IDeferredResolver<Result> resolver = new IDeferredResolver<Result>() {
					public Result resolve(IProgressMonitor monitor) throws TeamRepositoryException {

						// Six units: the process and five element lookups, each narrowed by the
						// filter helpers except the attribute descriptors.
						SubMonitor progress = SubMonitor.convert(monitor, 6);

						// resolve current client and available configuration elements
						IProcessArea teamMemberArea = getIterationPlanData().getOwner();
						IPlanningCommon common = PlanningClientPlugin.getIterationPlanClient(teamMemberArea);
						IAuditableCommonProcess process = PlanningClientPlugin.getAuditableClient(teamMemberArea).getProcess(teamMemberArea,
								progress.newChild(1));
						Result result = new Result();
						result.viewmodes = PlanningUICustomizationSupport.filterViewModes(common.findConfigurationElements(IViewModeDescription.class,
								process, progress.newChild(1)));
						result.groupings = PlanningUICustomizationSupport.filterGroupModes(common.findConfigurationElements(IGroupModeDescription.class,
								process, progress.newChild(1)));
						result.sortings = PlanningUICustomizationSupport.filterSortModes(common.findConfigurationElements(ISortModeDescription.class,
								process, progress.newChild(1)));
						result.filterings = PlanningUICustomizationSupport.excludeWebOnlyFilters(common.findConfigurationElements(IFilterDescription.class,
								process, progress.newChild(1)));
						result.attributes = common.findConfigurationElements(IAttributeDefinitionDescriptor.class, process, progress.newChild(1));
						return result;
					}
				};

				IDeferredResolveListener<Result> listener = new IDeferredResolveListener<Result>() {
					public void canceled() {
						UI.asyncExec(fPlanModeConfiguration, new Runnable() {
							public void run() {
								// turn off
								gridData.exclude = true;
								fPlanModeViewer.setEnableConfigurationUI(false);
								fPlanModeConfiguration.setVisible(false);
								fPlanModeConfiguration.getParent().layout(true, true);
							}
						});
					}

					public void failed(IStatus state) {
						PlanningClientPlugin.log(state);
					}

					public void resolved(final Result result) {
						UI.asyncExec(fPlanModeConfiguration, new Runnable() {
							public void run() {
								// The tabs receive the available choices before the input is set.
								fPlanModeBasicTab.setViewModes(result.viewmodes);
								fPlanModeBasicTab.setGroupings(result.groupings);
								fPlanModeBasicTab.setFilterings(result.filterings);
								fPlanModeBasicTab.setSortings(result.sortings);
								fPlanModeColumnsTab.setAvailableAttributes(result.attributes);

								final PlanModeState planModeState = (PlanModeState) ((IStructuredSelection) fPlanModeViewer.getSelection()).getFirstElement();
								PlanModeState input;
								// A new mode copies the selected one under a new display name and
								// a freshly generated id, so saving creates a separate shared
								// mode. Editing copies it and marks it dirty so savePlanMode
								// writes it even without changes.
								if (fNew) {
									// copy into a new mode
									input = PlanModeState.copyState(planModeState);
									input.setDisplayName(NLS.bind(Messages.OutlinePage_VIEW_MODES_LABEL_NEW, input.getDisplayName()));
									input.setId(UUID.generate().getUuidValue());
								} else {
									input = PlanModeState.editState(planModeState);
									input.setDirty(true);
								}
								fPlanModeConfiguration.setInput(input);
								fPlanModeConfiguration.setVisible(true);
								// turn on
								gridData.exclude = false;
								// The edit copy becomes the active mode, so changes are previewed
								// in the outline while the part is open.
								doSetMode(input);
								fPlanModeConfiguration.getParent().layout(true, true);
								fPlanModeViewer.setEnableConfigurationUI(true);
							}
						});
					}
				};
				getIterationPlanEditor().deferredResolve(resolver, listener, true);
			}
		}

	}

	/**
	 * A configuration UI that draws an animated progress image and does nothing when configured.
	 */
	private final class InProgressUI implements ConfigurationUIProvider.IConfigurationUI {

		private CheckboxListViewer.IDrawingStrategy fDrawingStrategy;

		public void configure(Object element, Shell shell) {
			// nothing to do
		}

		public CheckboxListViewer.IDrawingStrategy getDrawingStrategy(Object element) {
			if (fDrawingStrategy == null) {
				fDrawingStrategy = new CheckboxListViewer.AnimatedImageDrawingStrategy(ImagePool.PROGRESS);
			}
			return fDrawingStrategy;
		}

		public String getText(Object element) {
			return null;
		}
	}

}
