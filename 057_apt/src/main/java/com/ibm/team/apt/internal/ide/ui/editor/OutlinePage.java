/*
 * Builds the main plan editor page. It resolves an iteration plan in the background, then shows an
 * outline of plan items along with a hidden plan mode configuration part, a quick-query search
 * bar, a preview pane and a sidebar listing plan modes, actions, filters and related plans.
 * setInput starts a TeamFuture whose listener passes the resolved plan to setResolvedIterationPlan
 * on the display thread. The first time that method runs with a form, it builds the outliner
 * through createOutliner and then initializeOutliner; on later runs it re-applies the mode and the
 * input while restoring selection, expansion and scroll. The active plan mode is kept in
 * fPlanModeState. doSetMode swaps it, saves and reloads the per-mode script store, and fires a
 * REFRESH event through the SettingsDelegate that the outline and the attached listeners observe.
 * Activation listeners on each part record the focused control, and that control decides the
 * action context id and which component getAction asks.
 */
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
 * The main page for the plan editor.
 */
public class OutlinePage extends PlanEditorPage implements IActionProvider {

	/**
	 * Identifier for this page
	 */
	public final static String ID= "com.ibm.team.apt.ui.IterationPlanEditor.PlannedItemsPage"; //$NON-NLS-1$

	/**
	 * Memento key: saveState writes the id of the active plan mode under it, and loadState reads
	 * it back to choose the default mode.
	 */
	private static final String ACTIVE_PLAN_MODE= "active-plan-mode"; //$NON-NLS-1$
	/**
	 * Key of the plugin usage statistics that rank plan modes. doSetMode promotes or touches an
	 * id, the sidebar filter sorts by it, and deleting a mode removes its entry.
	 */
	private static final String USAGE_PLAN_MODE= "usage-plan-mode"; //$NON-NLS-1$

	/**
	 * Outcome of a failed plan resolve. createFailurePage looks at the exception first and uses
	 * the status only when the exception is null.
	 */
	private static class FailureInfo {
		public TeamRepositoryException exception;
		public IStatus status;
		public FailureInfo(TeamRepositoryException e, IStatus s) {
			exception= e;
			status= s;
		}
	}

	/**
	 * Tracks which part of the page is active.
	 */
	private class ActivationListener implements Listener {
		/**
		 * The part this listener reports. On deactivation it is compared with fActivePart so that
		 * only the part that is still active gets cleared.
		 */
		private Control fControl;

		public ActivationListener(Control control) {
			fControl= control;
		}

		/**
		 * An Activate event always makes fControl the active part. A Deactivate event clears it
		 * only if fControl is still the active part, so a deactivate that arrives after another
		 * part's activate does not wipe the newer value.
		 */
		public void handleEvent(Event event) {
			if (event.type == SWT.Activate) {
				activePartChanged(fControl);
			} else if (event.type == SWT.Deactivate && fActivePart == fControl) {
				activePartChanged(null);
			}
		}
	}

	/**
	 * Sorted sets of plan mode states, keyed by plan mode identifier.
	 */
	static class PlanModeStructure implements Iterable<PlanModeState> {
		/**
		 * Orders states by display name, then by id. A TreeSet treats a result of zero as a
		 * duplicate, so two states with the same name and the same id occupy one slot. For
		 * example, "Iteration" with id a and "Iteration" with id b stay separate, sorted by id.
		 */
		private final Comparator<PlanModeState> fgComparator= new Comparator<PlanModeState>() {
			public int compare(PlanModeState o1, PlanModeState o2) {
				int result= o1.getDisplayName().compareTo(o2.getDisplayName());
				if (result != 0) {
					return result;
				}
				return o1.getId().compareTo(o2.getId());
			}
		};

		/**
		 * Maps each plan mode id to its states. insert creates a set on demand and always adds to
		 * it, and remove drops a set once it is empty, so every stored set holds at least one
		 * state. getActive and someIdentifier rely on this when they call first() and next().
		 */
		private Map<String, SortedSet<PlanModeState>> fAllPlanModeStates= new HashMap<String, SortedSet<PlanModeState>>();

		/**
		 * Wraps each resolved plan mode in a PlanModeState that carries the editor's ranking mode
		 * and explicit rank parameters, and files it under its id.
		 */
		private PlanModeStructure(List< ResolvedPlanMode > planModes, String rankingMode, IParameter explicitRankParams[]) {
			Iterator< ResolvedPlanMode > iter= planModes.iterator();
			while (iter.hasNext()) {
				ResolvedPlanMode planMode= iter.next();
				insert(PlanModeState.newState(planMode, rankingMode, explicitRankParams));
			}
		}

		/**
		 * Insert a PlanModeState.
		 * There may be several PlanModeState objects for each identifier.
		 * 
		 * @param planMode
		 */
		public void insert(PlanModeState planMode) {
			// Finds the set for the state's id, creating and registering an empty
			// comparator-ordered set when the id is new.
			SortedSet<PlanModeState> set= all(planMode.getId());
			if (set == null) {
				set= new TreeSet<PlanModeState>(fgComparator);
				fAllPlanModeStates.put(planMode.getId(), set);
			}
			// add returns false when an element that compares equal (same display name and id) is
			// already present. Removing it and adding again replaces the stored instance with the
			// new one, so a freshly saved state takes the place of the stale one.
			boolean add= set.add(planMode);
			if (!add) {
				set.remove(planMode);
				set.add(planMode);
			}
		}

		/**
		 * Returns false for an unknown id. When the last state for an id goes, the key is removed
		 * as well, so containsIdentifier and someIdentifier no longer see it.
		 */
		public boolean remove(PlanModeState planMode) {
			String identifier= planMode.getId();
			SortedSet<PlanModeState> set= fAllPlanModeStates.get(identifier);
			if (set == null) {
				return false;
			}
			boolean remove= set.remove(planMode);
			if (set.isEmpty()) {
				fAllPlanModeStates.remove(identifier);
			}
			return remove;
		}

		/**
		 * The insert happens even when the removal found nothing. The returned flag reports only
		 * whether the old state was present.
		 */
		public boolean replace(PlanModeState remove, PlanModeState insert) {
			boolean b= remove(remove);
			insert(insert);
			return b;
		}

		/**
		 * Return a "good" sample state
		 * 
		 * @param identifier
		 * @return
		 */
		public PlanModeState get(String identifier) {
			// The first state in comparator order, that is, the one with the smallest display name
			// and then the smallest id. Returns null for an unknown id.
			SortedSet<PlanModeState> planModes= all(identifier);
			return planModes != null && !planModes.isEmpty() ? planModes.first() : null;
		}

		/**
		 * Returns all plan states for the given identifier.
		 * 
		 * @param identifier
		 *         an identifier (must not be {@code null})
		 * @return
		 */
		public SortedSet<PlanModeState> all(String identifier) {
			// Returns the stored set itself, so callers see later inserts and removals.
			// DeletePlanModeUI relies on this after it deletes a mode.
			return fAllPlanModeStates.get(identifier);
		}

		public Iterator<PlanModeState> iterator() {
			// Flattens the sets into one sequence. It follows the order of the HashMap's values,
			// which is unspecified, and keeps the comparator order within each set.
			final Iterator<SortedSet<PlanModeState>> outerDelegate = fAllPlanModeStates.values().iterator();
			Iterator<PlanModeState> iterator2 = new Iterator<PlanModeState>() {

				private Iterator<PlanModeState> fDelegate;

				public boolean hasNext() {
					// There is another element if the current set has one left or if another set
					// remains. Because stored sets are never empty, a remaining set guarantees an
					// element.
					return fDelegate != null && fDelegate.hasNext() || outerDelegate.hasNext();
				}

				public PlanModeState next() {
					// Moves on to the next set the first time it is called and whenever the
					// current set is used up.
					if (fDelegate == null || !fDelegate.hasNext()) {
						fDelegate = outerDelegate.next().iterator();
					}
					return fDelegate.next();
				}

				public void remove() {
					// Removal through the iterator is not offered. Use remove(PlanModeState) so
					// the empty-set bookkeeping stays intact.
					throw new UnsupportedOperationException();
				}

			};
			return iterator2;
		}

		/**
		 * Get the 'first' (i.e. "best") of each distinct plan mode.
		 * @return a list of active plan modes
		 */
		public List<PlanModeState> getActive() {
			// Takes one representative per id, namely the first of its set. The order of the
			// result follows the HashMap, and the sidebar viewer sorts it with its own
			// ViewerComparator.
			List<PlanModeState> result= new ArrayList<PlanModeState>();
			Collection<SortedSet<PlanModeState>> values= fAllPlanModeStates.values();
			for (SortedSet<PlanModeState> list : values) {
				PlanModeState first= list.first();
				// Representatives whose description filterV3PlanMode matches are skipped, so that
				// id disappears from the active list even if other states under it would pass.
				if (PlanningUICustomizationSupport.filterV3PlanMode(first.getDescription())) {
					continue;
				}
				result.add(first);
			}
			return result;
		}

		public boolean containsIdentifier(Object key) {
			return fAllPlanModeStates.containsKey(key);
		}

		/** @return an identifier that is in the set  */
		public String someIdentifier() {
			// Returns an arbitrary id and throws NoSuchElementException when the structure is
			// empty. Several code paths use it as the last fallback when choosing a mode to
			// activate.
			return fAllPlanModeStates.keySet().iterator().next();
		}
	}

	/**
	 * Handles the two sidebar links under the plan mode list. fNew is true for the "new" link,
	 * which copies the checked mode, and false for the configuration link, which edits it.
	 */
	final class PlanModeHyperlinkListener extends HyperlinkAdapter {
		private final boolean fNew;

		private PlanModeHyperlinkListener(boolean newPlanMode) {
			fNew= newPlanMode;
		}

		public void linkActivated(HyperlinkEvent e) {
			final GridData gridData= (GridData) fPlanModeConfiguration.getLayoutData();
			// Acts only when the configuration part is hidden (exclude set) or a new mode is
			// requested. Clicking the configuration link while the part is already shown does
			// nothing.
			if (gridData.exclude || fNew) {
				// Holder for the configuration elements that fill the tabs: view modes, groupings,
				// sortings, filters and attribute definitions.
				class Result {
					List<IViewModeDescription > viewmodes;
					List<IGroupModeDescription > groupings;
					List<ISortModeDescription > sortings;
					List<IFilterDescription > filterings;
					List<IAttributeDefinitionDescriptor > attributes;
				}
				// Fetches the owner's process and then the five kinds of configuration elements.
				// The process costs one unit of six and each find costs one more, and each list
				// passes through the PlanningUICustomizationSupport filter that matches its kind.
				final IDeferredResolver< Result > resolver= new IDeferredResolver<Result>() {
					public Result resolve(IProgressMonitor monitor) throws TeamRepositoryException {
						SubMonitor progress= SubMonitor.convert(monitor, 6);
						IProcessArea teamMemberArea= getIterationPlanData().getOwner();
						IPlanningCommon common= PlanningClientPlugin.getIterationPlanClient(teamMemberArea);
						IAuditableCommonProcess process= PlanningClientPlugin.getAuditableClient(teamMemberArea).getProcess(teamMemberArea, progress.newChild(1));
						Result result= new Result();
						result.viewmodes= PlanningUICustomizationSupport.filterViewModes(common.findConfigurationElements(IViewModeDescription.class, process, progress.newChild(1)));
						result.groupings= PlanningUICustomizationSupport.filterGroupModes(common.findConfigurationElements(IGroupModeDescription.class, process, progress.newChild(1)));
						result.sortings= PlanningUICustomizationSupport.filterSortModes(common.findConfigurationElements(ISortModeDescription.class, process, progress.newChild(1)));
						result.filterings= PlanningUICustomizationSupport.excludeWebOnlyFilters(common.findConfigurationElements(IFilterDescription.class, process, progress.newChild(1)));
						result.attributes= common.findConfigurationElements(IAttributeDefinitionDescriptor.class, process, progress.newChild(1));
						return result;
					}
				};
				// All UI work in the callbacks goes through UI.asyncExec on the configuration
				// part, because the resolver's result can arrive off the display thread.
				IDeferredResolveListener< Result > listener= new IDeferredResolveListener<Result>() {

					public void canceled() {
						// On cancel the part is hidden and configuration UI is disabled in the
						// list, the same state the OK and Cancel buttons leave behind.
						UI.asyncExec(fPlanModeConfiguration, new Runnable() {
							public void run() {
								// make sure part is not shown
								gridData.exclude= true;
								fPlanModeViewer.setEnableConfigurationUI(false);
								fPlanModeConfiguration.setVisible(false);
								fPlanModeConfiguration.getParent().layout(true, true);
							}
						});
					}

					public void failed(IStatus state) {
						// A failure is only logged. The configuration part stays hidden and the
						// mode remains unchanged.
						PlanningClientPlugin.log(state);
					}

					public void resolved(final Result result) {
						UI.asyncExec(fPlanModeConfiguration, new Runnable() {
							public void run() {
								// The tabs receive their choice lists before the part receives its
								// input, so the edited state can be shown against the fetched
								// elements.
								fPlanModeBasicTab.setViewModes(result.viewmodes);
								fPlanModeBasicTab.setGroupings(result.groupings);
								fPlanModeBasicTab.setFilterings(result.filterings);
								fPlanModeBasicTab.setSortings(result.sortings);

								fPlanModeColumnsTab.setAvailableAttributes(result.attributes);

								// The mode being edited or copied is the one currently checked in
								// the radio list.
								PlanModeState planModeState= (PlanModeState) ((IStructuredSelection) fPlanModeViewer.getSelection()).getFirstElement();
								PlanModeState input;
								// A new mode is a copy with a "new" display name and a freshly
								// generated UUID as id, so it is stored under its own key in
								// PlanModeStructure instead of joining the original's set.
								if (fNew) {
									input= PlanModeState.copyState(planModeState);
									input.setDisplayName(NLS.bind(Messages.OutlinePage_VIEW_MODES_LABEL_NEW, input.getDisplayName()));
									input.setId(UUID.generate().getUuidValue());
								} else {
									// An edit works on an editState of the selected mode and is
									// marked dirty, so savePlanMode does not take its early return
									// and skip saving.
									input= PlanModeState.editState(planModeState);
									input.setDirty(true);
								}
								fPlanModeConfiguration.setInput(input);
								fPlanModeConfiguration.setVisible(true);

								gridData.exclude= false;
								// Activating the working copy makes the outline use it while it is
								// being configured. OK or Cancel later decides which state remains
								// active.
								doSetMode(input);

								fPlanModeConfiguration.getParent().layout(true, true);
								fPlanModeViewer.setEnableConfigurationUI(true);
							}
						});
					}
				};
				// Runs the resolver through the editor; the listener above receives the outcome.
				getIterationPlanEditor().deferredResolve(resolver, listener, true);
			}
		}
	}

	/**
	 * Configuration action attached to the user-defined entries in the plan mode list. It
	 * confirms, deletes the shared plan mode on the repository, and then picks another mode if the
	 * deleted one was checked.
	 */
	private final class DeletePlanModeUI implements ConfigurationUIProvider.IConfigurationUI {
		private CheckboxListViewer.IDrawingStrategy fDrawingStrategy;

		public void configure(Object element, Shell shell) {
			final PlanModeState planState= (PlanModeState) element;
			// The live set for this id. After the removal below it shows what is left, which the
			// finally block uses to choose a replacement.
			final SortedSet<PlanModeState> modeStates= fPlanModeStructure.all(planState.getId());
			String message;
			// The message differs depending on whether this is the only state with this id or one
			// of several.
			if (modeStates.size() <= 1) {
				message= NLS.bind(Messages.OutlinePage_DELETE_PLAN_MODE_CONFIRM_1, planState.getDisplayName());
			} else {
				message= NLS.bind(Messages.OutlinePage_DELETE_PLAN_MODE_CONFORM_2, planState.getDisplayName());
			}
			if (MessageDialog.openQuestion(shell, Messages.OutlinePage_DELETE_PLAN_MODE_TITLE, message)) {
				IProgressService service= UI.getProgressService(getIterationPlanEditor());
				try {
					// Runs forked and cancelable under the workbench progress service. Failures
					// come back as InvocationTargetException and cancellation as
					// InterruptedException.
					service.run(true, true, new TeamRunnable() {

						@Override
						protected void execute(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException, InterruptedException {
							try {
								IIterationPlanRecord handle= getIterationPlanData().getPlanRecord();
								IterationPlanClient client= (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(handle);
								// The repository deletion happens first. If it throws, the local
								// structure and the usage statistics stay unchanged and control
								// goes straight to the finally block.
								client.deleteSharedPlanModeDescription(getIterationPlanData().getProjectArea(), Arrays.asList(new ISharedPlanMode[] { planState.getOrigin() }), monitor);
								fPlanModeStructure.remove(planState);
								PlanningUIPlugin.getDefault().getUsageStatistics(USAGE_PLAN_MODE).remove(planState.getId());
							} finally {
								// The viewer is always refreshed on the display thread, even after
								// a failure. syncExec blocks the worker until the refresh is done.
								UI.syncExec(fPlanModeViewer.getControl(), new Runnable() {
									public void run() {
										// The checked state is read before refresh, because after
										// refresh a removed element is no longer in the viewer.
										boolean updateSelection= fPlanModeViewer.getChecked(planState);
										fPlanModeViewer.refresh();
										fSideBar.layout(true, true);
										if (updateSelection) {
											// If no state remains for the deleted id, any other
											// id's first state is used; otherwise the next state
											// with the same id is used. Example: deleting one of
											// two "Backlog" states checks the other one.
											PlanModeState selection= modeStates.isEmpty() ? fPlanModeStructure.get(fPlanModeStructure.someIdentifier()) : modeStates.first();
											fPlanModeViewer.setChecked(selection, true);
											doSetPlanModeConfigurationPartInput(selection);
										}
									}
								});
							}
						}
					});
				} catch (InvocationTargetException e) {
					// Failures are logged and reported in a dialog. Interruption, meaning the user
					// canceled, is silently ignored.
					PlanningClientPlugin.log(e);
					MessageDialog.openError(shell, Messages.OutlinePage_DELETE_PLAN_MODE_TITLE, Messages.OutlinePage_DELETE_PLAN_MODE_FAILURE);
				} catch (InterruptedException e) {
				}
			}
		}

		/**
		 * Created on first use and reused afterwards, so all elements share one drawing strategy
		 * instance.
		 */
		public CheckboxListViewer.IDrawingStrategy getDrawingStrategy(Object element) {
			if (fDrawingStrategy == null) {
				fDrawingStrategy= new CheckboxListViewer.DeletationMarkDrawingStrategy();
			}
			return fDrawingStrategy;
		}

		public String getText(Object element) {
			// Text is supplied only for plan mode descriptions. Other elements get null.
			if (element instanceof IPlanModeDescription) {
				IPlanModeDescription description= (IPlanModeDescription) element;
				return NLS.bind(Messages.OutlinePage_DELETE_PLAN_MODE_DESC, description.getDisplayName());
			}
			return null;
		}
	}

	/**
	 * Configuration UI that does nothing when triggered and draws an animated progress image next
	 * to its element.
	 */
	private final class InProgressUI implements ConfigurationUIProvider.IConfigurationUI {

		private CheckboxListViewer.IDrawingStrategy fDrawingStrategy;

		public void configure(Object element, Shell shell) {
		}

		public CheckboxListViewer.IDrawingStrategy getDrawingStrategy(Object element) {
			if (fDrawingStrategy == null) {
				fDrawingStrategy= new CheckboxListViewer.AnimatedImageDrawingStrategy(ImagePool.PROGRESS);
			}
			return fDrawingStrategy;
		}

		public String getText(Object element) {
			return null;
		}

	}

	/**
	 * Labels sidebar actions. The icon shows whether an action is enabled, and the font switches
	 * to italic while it runs.
	 */
	private class ActionLabelProvider extends LabelProvider implements IFontProvider {
		@Override
		public String getText(Object element) {
			return ((ISidebarAction) element).getText();
		}

		@Override
		public Image getImage(Object element) {
			boolean enabled= ((ISidebarAction) element).isEnabled();
			// Images come from fResourceManager, which releases them when the page is disposed.
			return fResourceManager.createImage(enabled ? ImagePool.VERIFY_RUN_ENABLED : ImagePool.VERIFY_RUN_DISABLED);
		}

		public Font getFont(Object element) {
			// Both fonts are prepared in createActionsContainer before the actions viewer is given
			// this provider.
			return ((ISidebarAction) element).isInProgress() ? fActionInProgressFont : fActionFont;
		}
	}

	// Plan Mode <-> Iteration plan
	private IterationPlanData fIterationPlanData;

	// Plan Mode <-> Iteration plan
	private volatile TeamFuture<ResolvedIterationPlan> fFuture;

	/**
	 * Null until the first resolve finishes. Many methods treat null as "plan not loaded yet", for
	 * example setPlanMode and doSetMode.
	 */
	private ResolvedIterationPlan fIterationPlan;

	/**
	 * Created the first time a plan is set, then detached from the old plan and attached to the
	 * new one on each reload.
	 */
	private IterationPlanListener fIterationPlanListener;

	/**
	 * Every plan mode state known to the page. It is filled by the constructor, grows through
	 * savePlanMode and shrinks through deletion.
	 */
	private PlanModeStructure fPlanModeStructure;

	/**
	 * The active plan mode. SettingsDelegate forwards nearly all calls to it, so only isUsable
	 * copes with it being null.
	 */
	private PlanModeState fPlanModeState;

	/**
	 * Id of the mode that initializeOutliner activates. It is set by loadState and changed by
	 * setInput and by setPlanMode before a plan exists.
	 */
	private String fDefaultModeId;

	/**
	 * True unless the memento named a known mode. When true, setInput may replace the default with
	 * the plan type's default mode.
	 */
	private boolean fDefaultOverrideable;

	private JavaScriptItemMovePolicy fItemMovePolicy;

	private PlanItemOutlineViewer fOutlineViewer;

	/**
	 * One colorizer for each colorize description, created by addColorizer and re-evaluated after
	 * every plan reload.
	 */
	private Map<IColorizeDescription,QuickQueryColorizer> fColorizers= new HashMap<IColorizeDescription, QuickQueryColorizer>();

	private IterationPlanViewModel fViewModel;
	private ResourceManager fResourceManager;
	private ILabelProvider fLabelProvider;

	/**
	 * Listeners added through attachSettingListener, kept so that dispose can detach them from the
	 * settings delegate.
	 */
	private List<IOutlineSettingsListener> fAttachedSettingListeners= new ArrayList<IOutlineSettingsListener>();
	/**
	 * Control that last received SWT.Activate. It drives getAction, the context id and the
	 * selection provider.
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
	/**
	 * Set in dispose. Resolve callbacks arriving later check it and do nothing.
	 */
	private boolean fIsDisposed;
	private Font fActionFont;
	private Font fActionInProgressFont;
	private StackLayout fStack;
	private Composite fOutlineComposite;
	private AnimatedLoadingLabel fLoadingLabel;
	/**
	 * Non-null after a failed resolve. createFormContent then shows the failure page instead of
	 * the loading label.
	 */
	private FailureInfo fFailureInfo;
	private QuickQueryParser fQuickQueryParser;
	private Composite fInnerOutlineContainer;
	private StackLayout fOutlineExceptionStack;
	private Composite fOutlineContainer;
	private StatusComposite fErrorContainer;
	/**
	 * Read mode shows the preview pane and hides item details. The flag is kept even before the
	 * pane exists and applied when the pane is created.
	 */
	private boolean fIsReadModeEnabled;
	private PreviewPane fPreviewPane;

	/**
	 * Base part name. setDirtyPartName adds a leading asterisk, and setSavedPartName restores this
	 * value.
	 */
	private static final String PAGE_TITLE= Messages.OutlinePage_OUTLINE_PAGE_NAME;

	/**
	 * Builds the non-UI pieces: resources, the label provider, the quick-query parser and the plan
	 * mode structure. The structure must exist before loadState, which asks it for ids.
	 */
	public OutlinePage(FormEditor editor, List< ResolvedPlanMode > planModes, String rankingMode, IParameter explicitRankParams[], IMemento uiState) {
		super(editor, ID, PAGE_TITLE);
		fResourceManager= new LocalResourceManager(JFaceResources.getResources());
		IElementRemovedNotifier notifier= new ElementRemovedNotifierImpl();
		fLabelProvider= new AntispamLabelProvider(new StandardLabelProvider(notifier), notifier);
		IScriptEnvironment scriptEnvironment= getIterationPlanEditor().getScriptEnvironment();
		// The script-side quick query definition receives a function instead of a value, so every
		// call converts whatever fIterationPlan holds at that moment, including plans loaded
		// later.
		IQuickQueryDefinition quickQueryDefinition= (IQuickQueryDefinition) ScriptUtilities.newInstance(scriptEnvironment, IQuickQueryDefinition.class, "com.ibm.team.apt.shared.ui.internal.quickquery.QuickQueryDefinition", new Object[] { new BaseFunction() { //$NON-NLS-1$
					@Override
					public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
						return ((IScriptTypeConverterFactory) IScriptEnvironment.CURRENT.adapt(IScriptTypeConverterFactory.class)).getConverter(ResolvedPlan.class).toScript(cx, scope, fIterationPlan);
					}
				} });
		fQuickQueryParser= new QuickQueryParser(quickQueryDefinition, scriptEnvironment);
		// Must come before loadState, because loadState takes someIdentifier from this structure.
		fPlanModeStructure= new PlanModeStructure(planModes, rankingMode, explicitRankParams);
		loadState(uiState);
	}

	/**
	 * Stacks a loading label and the outline composite in the form body. If a plan resolved before
	 * the form was built, it builds the outline at once; otherwise it animates the loading label
	 * until setResolvedIterationPlan runs.
	 */
	protected void createFormContent(IManagedForm managedForm) {
		Composite parent= managedForm.getForm().getBody();
		fStack= new StackLayout();
		fStack.marginWidth= 0;
		fStack.marginHeight= 0;
		parent.setLayout(fStack);
		fLoadingLabel= new AnimatedLoadingLabel(parent, SWT.NONE);
		fLoadingLabel.setFont(JFaceResources.getHeaderFont());
		fOutlineComposite= new Composite(parent, SWT.NONE);

		// A stored failure takes precedence and shows the failure page instead of the outline or
		// the loading label.
		if (fFailureInfo == null) {
			if (fIterationPlan != null) {
				fStack.topControl= fOutlineComposite;
				parent.layout();
				setResolvedIterationPlan(fIterationPlan);
			} else {
				fLoadingLabel.start(0);
				fStack.topControl= fLoadingLabel;
				parent.layout();
			}
		} else {
			createFailurePage(parent);
		}
		UI.hookHelpListener(parent, "com.ibm.team.apt.ide.ui.page_plannedItems"); //$NON-NLS-1$
	}

	@Override
	public void dispose() {
		if (fQuickSearch != null)
			fQuickSearch.dispose();
		// Iterates over a copy of the keys, because removeColorizer removes entries from the map,
		// and iterating the live key set would throw ConcurrentModificationException.
		for (IColorizeDescription configuration : new ArrayList<IColorizeDescription>(fColorizers.keySet()))
			removeColorizer(configuration);
		if (fPreviewPane != null) {
			fPreviewPane.dispose();
		}
		if (fViewModel != null) {
			fViewModel.dispose();
		}
		if (fIterationPlanListener != null) {
			// The listener exists only once a plan has been set, so fIterationPlan is non-null
			// here.
			fIterationPlan.removeListener(fIterationPlanListener);
		}
		fResourceManager.dispose();
		for (IOutlineSettingsListener listener : fAttachedSettingListeners) {
			getPlanOutlineSettings().removeSettingsChangeListener(listener);
		}
		fLabelProvider.dispose();
		PlanningUIPlugin.getDefault().getFilterUsageStatistics().removeUsageChangeListener(fFilterRankingListener);
		// Set before super.dispose, so resolve callbacks that are still pending see the page as
		// gone.
		fIsDisposed= true;
		super.dispose();
	}

	@Override
	public void aboutToSave() {
		// Writes the script options of the current view model into the plan store so they are
		// saved with the plan. Nothing happens before a store has been loaded.
		if (fScriptStore != null) {
			storeScriptStore();
		}
	}

	@Override
	public void setFocus() {
		if (fOutline != null) {
			fOutline.setFocus();
		} else {
			super.setFocus();
		}
	}

	@Override
	public Object getAdapter(Class adapter) {
		// Adapters from the page itself take precedence; the preview pane is asked only when the
		// page has none.
		Object result= super.getAdapter(adapter);
		if (result == null && fPreviewPane != null) {
			result= fPreviewPane.getAdapter(adapter);
		}
		return result;
	}

	public Action getAction(String id) {
		// Looks up an action by id in priority order: colorize tab, then search bar, then view
		// model or preview pane, each only when its part (or the outline or sidebar) is active.
		// The first non-null result wins.
		Action result= null;
		if (fPlanModeColorizeTab != null && fActivePart == fPlanModeColorizeTab.getControl()) {
			result= fPlanModeColorizeTab.getAction(id);
			if (result != null) {
				return result;
			}
		}
		// The search bar answers when it has focus, and also when the outline or sidebar has
		// focus, except for the content assist proposals id, which it handles only while it has
		// focus itself.
		if (fQuickSearch != null && (fActivePart == fQuickSearch.getControl() || ((fActivePart == fOutline || fActivePart == fSideBar) && !"org.eclipse.ui.edit.text.contentAssist.proposals".equals(id)))) { //$NON-NLS-1$
			result= fQuickSearch.getAction(id);
			if (result != null) {
				return result;
			}
		}
		if (fViewModel != null && (fActivePart == fOutline || fActivePart == fSideBar)) {
			result= fViewModel.getAction(id);
		} else if (fPreviewPane != null && fActivePart == fPreviewPane.getControl()) {
			result= fPreviewPane.getAction(id);
		}
		return result;
	}

	public void setInput(IterationPlanData data) {
		// Must be called on the display thread, because it touches widgets and the listeners read
		// fields without locking.
		Assert.isTrue(Thread.currentThread().equals(getIterationPlanEditor().getSite().getShell().getDisplay().getThread()));
		fIterationPlanData= data;
		// The plan type's default mode is used only when it is overrideable and known to the
		// structure. A mode restored from the memento is never replaced.
		if (fDefaultOverrideable) {
			String defaultPlanMode= data.getPlanType().getDefaultPlanMode();
			if (defaultPlanMode != null && fPlanModeStructure.containsIdentifier(defaultPlanMode)) {
				fDefaultModeId= defaultPlanMode;
				doSetMode(fPlanModeStructure.get(defaultPlanMode));
			}
		}
		// When the form already exists, the loading label is shown again while the new plan
		// resolves.
		if (fStack != null && fLoadingLabel != null) {
			fLoadingLabel.start(0);
			fStack.topControl= fLoadingLabel;
			getManagedForm().getForm().getBody().layout();
		}
		setBusy(true);
		// Any previous resolve is canceled before a new future is created, and the old failure is
		// forgotten.
		if (fFuture != null) {
			fFuture.cancel();
		}
		fFailureInfo= null;
		// Each callback removes itself from the future. Success and failure are handled on the
		// display thread through syncExec, after which fFuture is cleared.
		final ITeamFutureListener<ResolvedIterationPlan> teamFutureListener= new ITeamFutureListener<ResolvedIterationPlan>() {

			public void stateResolved(StateResolveEvent<ResolvedIterationPlan> event) {
			}

			public void resolvingDone(final TeamFutureEvent<ResolvedIterationPlan> event) {
				event.getTeamFuture().removeListener(this);
				getIterationPlanEditor().syncExec(new Runnable() {

					public void run() {
						setResolvedIterationPlan(event.getTeamFuture().getResult());
						fFuture= null;
					}
				});
			}

			public void resolvingFailed(final TeamFutureEvent<ResolvedIterationPlan> event) {
				event.getTeamFuture().removeListener(this);
				getIterationPlanEditor().syncExec(new Runnable() {

					public void run() {
						doResolvingFailed(event);
						fFuture= null;
					}
				});
			}

			public void resolvingCanceled(TeamFutureEvent<ResolvedIterationPlan> event) {
				// On cancel only fFuture is cleared; the page is left as it is.
				fFuture= null;
			}
		};
		// Work done by the future. It fetches the project's process, attribute definitions, custom
		// attributes and plan checks, then fetches and connects the plan.
		fFuture= new TeamFuture<ResolvedIterationPlan>(true, teamFutureListener) {

			@Override
			protected ResolvedIterationPlan resolve(IProgressMonitor monitor) throws TeamRepositoryException {
				// Six units: process, attribute descriptors, plan checks, fetching the plan,
				// connecting it and preparing attributes, each as a one-unit sub monitor.
				monitor.beginTask("", 6); //$NON-NLS-1$
				IAuditableClient auditableClient= PlanningClientPlugin.getAuditableClient(OutlinePage.this.fIterationPlanData.getTeamRepository());
				IterationPlanClient planningClient= (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(OutlinePage.this.fIterationPlanData.getTeamRepository());
				IAuditableCommonProcess processCommon= auditableClient.getProcess(fIterationPlanData.getProjectArea(), new SubProgressMonitor(monitor, 1));
				ILicenseClient licenseClient= (ILicenseClient) fIterationPlanData.getTeamRepository().getClientLibrary(ILicenseClient.class);
				IScriptEnvironment scriptEnvironment= getIterationPlanEditor().getScriptEnvironment();
				List< IAttributeDefinitionDescriptor > attributeDescriptors= planningClient.findConfigurationElements(IAttributeDefinitionDescriptor.class, processCommon, new SubProgressMonitor(monitor, 1));
				List<IPlanningAttribute< ? , ? >> customAttributes= PlanningUICustomizationSupport.createCustomAttributes(attributeDescriptors, scriptEnvironment);
				List<PlanCheck> planChecks= PlanningUICustomizationSupport.createPlanChecks(fIterationPlanData.getPlanType().getPlanChecks(), scriptEnvironment, licenseClient, new SubProgressMonitor(monitor, 1));
				ResolvedIterationPlan result= planningClient.fetchIterationPlan(fIterationPlanData, attributeDescriptors, customAttributes, planChecks, new SubProgressMonitor(monitor, 1));
				result.connect(new SubProgressMonitor(monitor, 1));
				// getPlanModel returns the plan currently shown. On a reload, the attributes the
				// old plan had prepared are prepared on the new one as well. The first load skips
				// this.
				if (getPlanModel() != null) {
					Collection<IPlanningAttributeIdentifier> attributes= new ArrayList<IPlanningAttributeIdentifier>();
					for (Iterator<IPlanningAttribute< ? , ? >> iter= result.getAllAttributes().iterator(); iter.hasNext();) {
						IPlanningAttribute< ? , ? > next= iter.next();
						// Each attribute is checked on its own against the old plan, so only
						// attributes that were already prepared are carried over.
						if (getPlanModel().isPrepared(Collections.singleton(next))) {
							attributes.add(next);
						}
					}
					result.prepare(result, attributes, new SubProgressMonitor(monitor, 1));
					return result;
				} else {
					return result;
				}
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

	// Plan mode <-> Iteration plan
	public void setPlanMode(String planModeId) {
		// An unknown id throws IllegalArgumentException. Before a plan has loaded, the id is only
		// remembered for initializeOutliner.
		PlanModeState newState= fPlanModeStructure.get(planModeId);
		if (newState == null) {
			throw new IllegalArgumentException(NLS.bind("Unknown plan mode: {0}", planModeId)); //$NON-NLS-1$
		}
		if (fIterationPlan != null) {
			doSetMode(newState);
		} else {
			fDefaultModeId= planModeId;
		}
	}

	// Plan mode <-> Iteration plan
	public TeamFuture<ResolvedIterationPlan> getFuture() {
		return fFuture;
	}

	public boolean toggleReadMode() {
		// Flips the flag even before the preview pane exists. Once the pane exists, read mode
		// shows the pane and turns details off, and the opposite leaves the pane hidden and
		// details on.
		fIsReadModeEnabled= !fIsReadModeEnabled;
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

	// Plan mode <-> IIterationPlanEditor
	protected String getRankingMode() {
		// Requires setInput to have run, because it reads fIterationPlanData.
		return fIterationPlanData.getRankingMode();
	}

	// Plan mode <-> IIterationPlanEditor
	protected IParameter[] getExplicitRankParams() {
		return fIterationPlanData.getExplicitRankParams();
	}
	// Plan mode <-> IIterationPlanEditor
	public void setPlanOutlineSettingsDEBUG(boolean showDetails, IPlanModeDescription planMode) {
		// Wraps the given description in a freshly created, unsaved shared plan mode owned by the
		// project area and activates it. Nothing is stored in PlanModeStructure.
		ISharedPlanMode sharedPlanMode= (ISharedPlanMode) ISharedPlanMode.ITEM_TYPE.createItem();
		sharedPlanMode.setOwner(fIterationPlanData.getProjectArea());
		doSetMode(PlanModeState.newState(new ResolvedPlanMode(sharedPlanMode, planMode), getRankingMode(), getExplicitRankParams()));
	}

	// Plan mode <-> Iteration plan
	private void setResolvedIterationPlan(ResolvedIterationPlan plan) {
		// Installs a resolved plan. On a reload it keeps the view state; on the first call with a
		// form it builds the outliner. It then refreshes filters, listeners, actions, the checker,
		// the part name and the colorizers.
		if (fIsDisposed)
			return;

		// Distinguishes a reload from the first plan. The view state below is captured only on a
		// reload.
		boolean inputExists= fIterationPlan != null;
		ISelection selection= null;
		IExpansionHull expansionHull= null;
		int scrollX= 0;
		int scrollY= 0;
		if (inputExists) {
			// The old plan's script options are stored before the listener and the data link move
			// to the new plan.
			storeScriptStore();
			fIterationPlan.removeListener(fIterationPlanListener);
			fIterationPlanData.setIterationPlan(null);
			if (fOutlineViewer != null) {
				selection= fOutlineViewer.getSelection();
				// Selection, expansion hull and scroll offset are taken from the old plan so they
				// can be restored after the new input is set.
				expansionHull= fViewModel.getExpansionHull(null);
				scrollX= fOutline.getTransformation().getX();
				scrollY= fOutline.getTransformation().getY();
			}
		}

		fIterationPlan= plan;
		fIterationPlanData.setIterationPlan(fIterationPlan);
		// The outliner is built only once a form exists. If the form does not exist yet, the else
		// branch does nothing, because doSetMode and the view model need the outliner;
		// createFormContent later calls this method again and builds it.
		if (fOutlineViewer == null && getManagedForm() != null) {
			createOutliner();
			initializeOutliner();
		} else {
			// getPlanMode returns fPlanModeState, so this re-applies the current mode, which
			// reloads its script store for the new plan.
			doSetMode((PlanModeState) getPlanMode());
			if (fViewModel != null) {
				// Errors while the view model takes the input are shown in the outline's error
				// container rather than propagated.
				SafeRunner.run(new ViewModelSafeRunnable() {
					public void doRun() throws Exception {
						fViewModel.setInput(fIterationPlan);
					}
				});
			}
		}
		// The listener is created only once. On a reload the existing one is re-attached to the
		// new plan below.
		if (!inputExists) {
			fIterationPlanListener= new IterationPlanListener();
		} else {
			if (fOutlineViewer != null) {
				// Collapsing first makes the restored hull the only expansion state. Scrolling
				// back is tied to having a selection to restore.
				if (expansionHull != null) {
					fOutlineViewer.collapseAll();
					fViewModel.setExpansionHull(null, expansionHull);
				}
				if (selection != null) {
					fOutlineViewer.setSelection(selection);
					fOutline.scroll(scrollX, scrollY);
				}
			}
		}
		// The quick filter list offers every filter of the current plan data.
		if (fQuickFilterViewer != null) {
			fQuickFilterViewer.setInput(fIterationPlanData.getAllFilters());
		}

		// Attached after the outliner is built, so the listener's visitor takes the branch for an
		// existing viewer.
		fIterationPlan.addListener(fIterationPlanListener);

		// Plan mode <-> Plan item outline
		hookProgressComputerExtension();

		// Plan mode <-> Plan item outline
		updateActions();

		// Plan mode <-> IIterationPlanEditor & Iteration plan
		setBusy(false);
		if (fLoadingLabel != null)
			fLoadingLabel.stop();
		if (fOutline != null) {
			fStack.topControl= fOutlineComposite;
			getManagedForm().getForm().getBody().layout();
		}
		// Starts plan check calculation for the freshly set plan, after the actions for manual
		// checks have been rebuilt.
		fIterationPlan.triggerCheckerCalculation();
		if (plan.isDirty()) {
			setDirtyPartName();
		} else {
			setSavedPartName();
		}

		// Plan mode <-> IIterationPlanEditor & Iteration plan
		if (plan.isDirty()) {
			setDirtyPartName();
		} else {
			setSavedPartName();
		}

		// The colorizer expressions are re-parsed against the new plan; the quick-query definition
		// reads fIterationPlan whenever it is called.
		for (IColorizeDescription colorizeDescription : fColorizers.keySet()) {
			updateColorizer(colorizeDescription);
		}

		// Plan mode <-> Plan item outline
		setFocus();
	}

	// Plan mode <-> Plan item outline
	private void updateActions() {
		// Rebuilds the sidebar actions. The old ones lose the in-progress listener and are
		// disposed, and the new list holds a resort action plus one trigger action per plan check
		// with a manual trigger.
		if (fActionsViewer != null) {
			@SuppressWarnings("unchecked")
			Collection<ISidebarAction> oldActions= (Collection<ISidebarAction>) fActionsViewer.getInput();
			if (oldActions != null) {
				for (ISidebarAction sidebarAction : oldActions) {
					sidebarAction.removePropertyChangeListener(fInProgressActionListener);
					sidebarAction.dispose();
				}
			}
			List<ISidebarAction> sidebarActions= new ArrayList<ISidebarAction>();
			sidebarActions.add(new ResortItemsAction(fViewModel));
			PlanCheckEngine checkEngine= fIterationPlan.getPlanChecker();
			Collection<PlanCheck> checks= checkEngine.getChecks();
			for (PlanCheck planCheck : checks) {
				// Checks with other triggers get no sidebar action.
				if (planCheck.getCheckDescription().getTrigger() == IPlanCheckDescription.Trigger.manual) {
					PlanCheckTriggerAction checkTriggerAction= new PlanCheckTriggerAction(checkEngine, planCheck, fOutline);
					sidebarActions.add(checkTriggerAction);
					checkTriggerAction.addPropertyChangeListener(fInProgressActionListener);
				}
			}
			fActionsViewer.setInput(sidebarActions);
			fSideBar.layout(true, true);
		}
	}

	// Plan mode <-> Plan item outline
	private void hookProgressComputerExtension() {
		// Installs the progress computer once per view model. Without a view model, or when the
		// option is already set, it returns at once, so repeated reloads keep the first computer.
		if (fViewModel == null)
			return;

		Class<IProgressComputer> key= IProgressComputer.class;
		if (fViewModel.getOption(key) != null)
			return;

		fViewModel.setOption(key, new IProgressComputer() {
			// Computes an entry's progress inside a model read and a script execution. A script
			// ProgressInformation object collects results, and a script computer's compute
			// function runs on either the entry's children or the entry itself.
			public IProgressInformation getProgress(final IViewEntry< ? > entry) {
				final IScriptEnvironment environment= getIterationPlanEditor().getScriptEnvironment();
				IProgressInformation result= (IProgressInformation) entry.getModel().readModel(new IViewModelReadFunction<IProgressInformation, RuntimeException>() {
					public IProgressInformation run(final IViewModelReader readAccessor) throws RuntimeException {
						IProgressInformation result= (IProgressInformation) environment.execute(new IScriptRunnable<IProgressInformation, RuntimeException>() {

							public IProgressInformation run(Context cx, final Scriptable scope) throws RuntimeException {
								IComplexityAttribute attribute= ((ResolvedIterationPlan) entry.getModel().getInput()).getComplexityAttribute();
								final OutlineEntryItemAccessorScriptType accessor= new OutlineEntryItemAccessorScriptType(cx, scope, readAccessor, attribute);
								IProgressInformation progressInformation= (IProgressInformation) ScriptUtilities.newInstance(environment, IProgressInformation.class, "com.ibm.team.apt.shared.client.internal.progress.ProgressInformation", new Object[] {}); //$NON-NLS-1$
								final Scriptable computer= ProgressIDE.newProgressComputer(environment, entry, attribute != null, accessor, progressInformation);

								// The children are used only when ProgressIDE.useComplexity
								// accepts the entry and the plan has a complexity attribute;
								// otherwise the single entry is computed.
								for (IViewEntry< ? > child : ProgressIDE.useComplexity(entry) && attribute != null ? accessor.getChildren(entry) : new IViewEntry< ? >[] { entry }) {
									JSUtils.callMethod(environment, cx, computer, "compute", new Object[] { child }); //$NON-NLS-1$
								}
								return progressInformation;
							}
						});
						return result;
					}
				});
				return result;
			}
		});
	}

	// Plan mode <-> IIterationPlanEditor
	private void doResolvingFailed(TeamFutureEvent<ResolvedIterationPlan> event) {
		// Does nothing after disposal. Otherwise it stops busy state and the loading label and
		// records the future's exception and status for the failure page.
		if (fIsDisposed) {
			return;
		}
		setBusy(false);
		if (fLoadingLabel != null) {
			fLoadingLabel.stop();
		}
		TeamFuture<ResolvedIterationPlan> teamFuture= event.getTeamFuture();
		fFailureInfo= new FailureInfo(teamFuture.getException(), teamFuture.getStatus());
		// Without a form the info is only stored, and createFormContent shows the failure page
		// later.
		if (getManagedForm() != null) {
			createFailurePage(getManagedForm().getForm().getBody());
		}
	}

	/**
	 * Shows a status instead of the outline. A missing-categories or not-logged-in exception gives
	 * an info status, other exceptions are logged and shown as errors, and without an exception a
	 * non-OK status or a generic loading error is shown.
	 */
	private void createFailurePage(Composite parent) {
		StatusComposite statusPresenter= new StatusComposite(parent, SWT.NONE);
		Exception exception= fFailureInfo.exception;
		if (exception != null) {
			// For a missing-categories exception the message names the team area or project area
			// that owns the plan, and the help action opens the owning project area.
			if (exception instanceof IterationPlanNoCategoriesException) {
				statusPresenter.setStatus(new Status(IStatus.INFO, PlanningUIPlugin.getPluginId(), fIterationPlanData.getOwner() instanceof ITeamAreaHandle ? NLS.bind(Messages.OutlinePage_ERROR_NO_CATEGORIES_TEAM_AREA, fIterationPlanData.getOwner().getName()) : NLS.bind(Messages.OutlinePage_ERROR_NO_CATEGORIES_PROJECT_AREA, fIterationPlanData.getOwner().getName())), Messages.OutlinePage_NO_CATEGORIES_HELP_MESSAGE, new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// Builds the project area's item location on the plan's repository and
						// opens it as a hyperlink.
						IProcessArea teamMemberArea= fIterationPlanData.getOwner();
						IProjectAreaHandle handle= teamMemberArea.getProjectArea();
						Location location= Location.itemLocation(handle, fIterationPlanData.getTeamRepository().getRepositoryURI());
						Hyperlinks.open(location.toAbsoluteUri(), null);
					}
				});
			} else if (exception instanceof NotLoggedInException) {
				statusPresenter.setStatus(new Status(IStatus.INFO, PlanningUIPlugin.getPluginId(), Messages.OutlinePage_ERROR_NOT_LOGGED_IN));
			} else {
				// Unexpected exceptions are logged before being shown.
				PlanningUIPlugin.log(exception);
				statusPresenter.setStatus(new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), exception.getMessage(), exception));
			}
		} else {
			IStatus status= fFailureInfo.status;
			// A status is used only if it is present and not OK; otherwise the generic
			// loading-failed message appears.
			if (status != null && !status.isOK()) {
				PlanningUIPlugin.log(status);
				statusPresenter.setStatus(status);
			} else {
				statusPresenter.setStatus(new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), Messages.OutlinePage_ERROR_LOADING_FAILED));
			}
		}
		fStack.topControl= statusPresenter;
		parent.layout();
	}

	/**
	 * Single settings object handed to the outline and the view model. It forwards to whichever
	 * PlanModeState is active, and because doSetMode registers it on the active state, it receives
	 * that state's changes and rebroadcasts them to its own listeners.
	 */
	private class SettingsDelegate implements IPlanOutlineSettings, IOutlineSettingsListener {
		/**
		 * Identity comparison, so adding the same listener instance twice keeps one entry.
		 */
		private final ListenerList fSettingListeners= new ListenerList(ListenerList.IDENTITY);

		public boolean isUsable() {
			// The only accessor that tolerates a missing mode: it reports false until a mode has
			// been set.
			return fPlanModeState == null ? false : fPlanModeState.isUsable();
		}

		// Plan mode <-> Plan item outline
		public ItemMovePolicy getItemMovePolicy() {
			// Served from the page rather than from the mode, so the policy survives mode
			// switches.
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

		public IAttributeDefinitionDescriptor[] setPlanChecks(IAttributeDefinitionDescriptor[] value) {
			return fPlanModeState.setPlanChecks(value);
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
			// Always null.
			return null;
		}

		public void addSettingsChangeListener(IOutlineSettingsListener listener) {
			fSettingListeners.add(listener);
		}

		public void removeSettingsChangeListener(IOutlineSettingsListener listener) {
			fSettingListeners.remove(listener);
		}

		public void settingChanged(OutlineSettingChangeEvent event) {
			// Dispatches over a snapshot of the listeners, so a listener may add or remove
			// listeners while it is being notified.
			Object[] listeners= fSettingListeners.getListeners();
			for (int i= 0; i < listeners.length; i++) {
				IOutlineSettingsListener listener= (IOutlineSettingsListener) listeners[i];
				listener.settingChanged(event);
			}
		}

		public boolean isTaskboardViewmode() {
			return fPlanModeState.isTaskboardViewmode();
		}
	}

	/**
	 * Created with the page and never replaced, so listeners attached to it stay valid across mode
	 * switches.
	 */
	private final SettingsDelegate fSettingsDelegate= new SettingsDelegate();

	// Plan mode <-> Plan item outline
	public IPlanOutlineSettings getPlanOutlineSettings() {
		return fSettingsDelegate;
	}

	// Plan mode <-> Colorize tab
	protected void addColorizer(IColorizeDescription config) {
		// Binds a new colorizer to the view model, registers it under its description and applies
		// the description's settings at once.
		QuickQueryColorizer colorizer= new QuickQueryColorizer(fViewModel);
		fColorizers.put(config, colorizer);
		updateColorizer(config);
	}

	// Plan mode <-> Colorize tab
	protected void updateColorizer(IColorizeDescription config) {
		QuickQueryColorizer colorizer= fColorizers.get(config);
		if (colorizer != null) {
			// Updates are suspended while expression, color, enabled flag and priority change
			// together, and re-enabled in finally even when parsing throws.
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

	// Plan mode <-> Colorize tab
	protected void removeColorizer(IColorizeDescription config) {
		// The colorizer is taken out of the map and disabled. An unknown description is ignored.
		QuickQueryColorizer colorizer= fColorizers.remove(config);
		if (colorizer != null) {
			colorizer.setEnabled(false);
		}
	}

	private void doSetMode(PlanModeState mode) {
		// Before the outliner exists this has no effect; callers rely on fDefaultModeId until
		// initializeOutliner runs.
		if (fViewModel == null) {
			return;
		}
		// The outgoing mode's script options are stored under its id before fPlanModeState
		// changes, so each mode keeps its own options.
		if (fIterationPlan != null && fPlanModeState != null) {
			storeScriptStore();
		}
		IPlanModeDescription oldValue= null;
		if (fPlanModeState != null) {
			// The delegate stops listening to the old state, so only the active state's changes
			// reach the outline.
			fPlanModeState.removeSettingsChangeListener(fSettingsDelegate);
			oldValue= fPlanModeState;
		}
		fPlanModeState= mode;
		fPlanModeState.addSettingsChangeListener(fSettingsDelegate);
		if (fIterationPlan != null) {
			// Without a plan there is no store to read from; setResolvedIterationPlan calls this
			// method again once a plan arrives.
			loadScriptStore();
		}
		IUsageStatistics stats= PlanningUIPlugin.getDefault().getUsageStatistics(USAGE_PLAN_MODE);
		// Choosing a mode while the list is expanded counts as a promotion in the usage
		// statistics; otherwise it is only touched.
		if (fPlanModeViewer.isExpanded()) {
			stats.promote(mode.getId());
		} else {
			stats.touch(mode.getId());
		}
		if (fQuickFilterViewer != null) {
			// Quick filters are disabled for the default plan type's built-in mode, and their
			// checks mirror the new mode's filters.
			fQuickFilterViewer.getControl().setEnabled(mode.getDescription() != DefaultPlanType.DefaultPlanMode.INSTANCE);
			fQuickFilterViewer.setSelection(new StructuredSelection(mode.getFilters()));
			fQuickFilterViewer.setFilter(new DeprecatedConfigurationElementCheckboxViewerFilter(), false);
		}
		fPlanModeViewer.setChecked(mode, true);
		// The REFRESH event carries the new and the old mode; the old value is null on the first
		// activation.
		fSettingsDelegate.settingChanged(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.REFRESH, mode, oldValue));
	}

	/**
	 * Called once, right after createOutliner. Handlers are hooked before the default mode is set,
	 * then the progress computer is installed and the view model receives the plan.
	 */
	private void initializeOutliner() {
		// Plan mode <-> IIterationPlanEditor
		hookActions();

		doSetMode(fPlanModeStructure.get(fDefaultModeId));

		// Plan mode <-> Plan item outline
		hookProgressComputerExtension();

		SafeRunner.run(new ViewModelSafeRunnable() {
			public void doRun() throws Exception {
				fViewModel.setInput(fIterationPlan);
			}
		});
	}

	/**
	 * Script-side store for the active mode's options. loadScriptStore creates it, and
	 * storeScriptStore writes it back into the plan's store.
	 */
	private StoreScriptType fScriptStore;

	/**
	 * Lets a JavaScript model transformer and a scriptable sorter write their options inside a
	 * model read, then serializes the store into the plan under the active mode's id. It needs
	 * both a store and a mode, and also a view model.
	 */
	private void storeScriptStore() {
		if (fScriptStore != null && fPlanModeState != null) {
			if (fViewModel != null) {
				fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
					public Void run(IViewModelReader readAccessor) throws RuntimeException {
						PlanModelTransformer modelTransformer= (PlanModelTransformer) fViewModel.getModelTransformer();
						if (modelTransformer instanceof JavaScriptPlanModelTransformer) {
							((JavaScriptPlanModelTransformer) modelTransformer).storeOptions(readAccessor);
						}
						IViewEntrySorter sorter= fViewModel.getSorter();
						if (sorter instanceof ScriptableSorter) {
							((ScriptableSorter) sorter).storeOptions(readAccessor);
						}
						return null;
					}
				});
				fScriptStore.serialize(fIterationPlan.getStore().getStore(fPlanModeState.getId(), true));
			}
		}
	}

	/**
	 * Creates a store wrapper for the active mode's id in a wrapped script environment and lets a
	 * JavaScript transformer and a scriptable sorter read their options from it. Requires
	 * fIterationPlan and fViewModel.
	 */
	private void loadScriptStore() {
		if (fPlanModeState != null) {
			IScriptEnvironment storeCreationScriptEnvironment= new WrappedScriptEnvironment(getIterationPlanEditor().getScriptEnvironment());
			fScriptStore= (StoreScriptType) storeCreationScriptEnvironment.execute(new IScriptRunnable<StoreScriptType, RuntimeException>() {

				public StoreScriptType run(Context cx, final Scriptable scope) throws RuntimeException {
					return new StoreScriptType(cx, scope, fIterationPlan.getStore().getStore(fPlanModeState.getId()), fIterationPlan);
				}
			});
			PlanModelTransformer modelTransformer= (PlanModelTransformer) fViewModel.getModelTransformer();
			if (modelTransformer instanceof JavaScriptPlanModelTransformer) {
				((JavaScriptPlanModelTransformer) modelTransformer).loadOptions(fScriptStore);
			}
			IViewEntrySorter sorter= fViewModel.getSorter();
			if (sorter instanceof ScriptableSorter) {
				((ScriptableSorter) sorter).loadOptions(fScriptStore);
			}
		}
	}

	ResolvedPlan getPlanModel() {
		return fIterationPlan;
	}

	IPlanModeDescription getPlanMode() {
		return fPlanModeState;
	}

	// Plan mode <-> Plan item outline
	JavaScriptItemMovePolicy getItemMovePolicy() {
		return fItemMovePolicy;
	}

	// Bars<->Plan item outline
	void setItemMovePolicy(JavaScriptItemMovePolicy itemMovePolicy) {
		fItemMovePolicy= itemMovePolicy;
	}

	// Plan mode <-> Colorize tab
	QuickQueryParser getQuickQueryParser() {
		return fQuickQueryParser;
	}

	// Plan mode <-> Plan item outline
	StoreScriptType getScriptStore() {
		return fScriptStore;
	}

	/**
	 * Records the focused part, recomputes the action context and refreshes the action bar
	 * contributor. Only the outline acts as the site's selection provider; any other part clears
	 * it.
	 */
	private void activePartChanged(Control control) {
		fActivePart= control;
		fContextId= computeContextId();
		getIterationPlanEditor().refreshActionBarContributor();
		if (fActivePart == fOutline && fOutline != null) {
			getSite().setSelectionProvider(fOutlineViewer);
		} else {
			getSite().setSelectionProvider(null);
		}
	}

	/**
	 * Lays out a two-column composite. The left column holds the hidden configuration part, a
	 * stack that switches between an error container and the outline container (outline with
	 * preview pane), and the search bar; the right column holds the sidebar.
	 */
	private void createOutliner() {
		GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).spacing(0, 0).applyTo(fOutlineComposite);

		fHyperlinkGroup= new HyperlinkGroup(getSite().getShell().getDisplay());
		fHyperlinkGroup.setHyperlinkUnderlineMode(HyperlinkGroup.UNDERLINE_HOVER);

		Composite outerOutlineContainer= new Composite(fOutlineComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(outerOutlineContainer);
		GridLayoutFactory.swtDefaults().numColumns(1).margins(0, 0).spacing(0, 0).applyTo(outerOutlineContainer);

		fPlanModeConfiguration= createPlanModeConfigurationPart(outerOutlineContainer);
		// exclude(true) keeps the configuration part out of the layout until a link or an OK or
		// Cancel action changes that flag.
		GridDataFactory.fillDefaults().grab(true, false).exclude(true).applyTo(fPlanModeConfiguration);

		fInnerOutlineContainer= new Composite(outerOutlineContainer, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fInnerOutlineContainer);
		fOutlineExceptionStack= new StackLayout();
		fOutlineExceptionStack.marginWidth= 0;
		fOutlineExceptionStack.marginHeight= 0;
		fInnerOutlineContainer.setLayout(fOutlineExceptionStack);

		// Sits in the same stack as the outline; displayErrorStatus switches between the two.
		fErrorContainer= new StatusComposite(fInnerOutlineContainer, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(fErrorContainer);
		fErrorContainer.setBackground(fErrorContainer.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		fOutlineContainer= new Composite(fInnerOutlineContainer, SWT.NONE);
		fOutlineContainer.setLayout(new FormLayout());
		// The outline is on top at first.
		fOutlineExceptionStack.topControl= fOutlineContainer;

		// The outline reads every setting through the delegate, so it follows mode switches
		// without being rebuilt.
		fOutline= new PlanItemOutline(fOutlineContainer, SWT.NONE, getPlanOutlineSettings());
		FormData data= new FormData();
		// Attaching at 0 and 100 percent on all sides makes the outline fill its container.
		data.top= new FormAttachment(0);
		data.bottom= new FormAttachment(100);
		data.left= new FormAttachment(0);
		data.right= new FormAttachment(100, 0);
		fOutline.setLayoutData(data);
		Listener listener= new ActivationListener(fOutline);
		fOutline.addListener(SWT.Activate, listener);
		fOutline.addListener(SWT.Deactivate, listener);

		fOutlineViewer= new PlanItemOutlineViewer(fOutline, getEditorSite());
		fOutlineViewer.setComparator(new OutlineModelViewerSorter());
		fOutlineViewer.setContentProvider(new OutlineModelContentProvider());
		fOutlineViewer.addOpenListener(new PlanOpenListener(getEditorSite().getPage()));
		getSite().setSelectionProvider(fOutlineViewer);

		// The view model shares the same settings delegate and drives the viewer created above.
		fViewModel= new IterationPlanViewModel(getPlanOutlineSettings());
		fViewModel.setViewer(fOutlineViewer);
		fViewModel.hookContextMenu(getSite());

		attachSettingListener(new OutlinePageSettingsListener(this));

		attachSettingListener(new PlanOutlineSettingsListener(getPlanOutlineSettings()) {

			// A change to any of these properties ends an in-progress inline edit, so an edit does
			// not outlive a restructured outline.
			private final EnumSet<PlanOutlineSettingChangeEvent.Property> fProperties= EnumSet.of(PlanOutlineSettingChangeEvent.Property.REFRESH, PlanOutlineSettingChangeEvent.Property.VIEW_MODE, PlanOutlineSettingChangeEvent.Property.GROUP_MODE, PlanOutlineSettingChangeEvent.Property.COLUMNS);

			@Override
			public void handleFilterChanged(IFilterDescription filter, boolean added) {
				// When a filter is added or removed on the mode, the quick filter checks are reset
				// to the mode's filters.
				fQuickFilterViewer.setSelection(new StructuredSelection(getPlanMode().getFilters()));
			}

			@Override
			public void settingChanged(OutlineSettingChangeEvent event) {
				if (fProperties.contains(event.getChangedProperty())) {
					fOutline.stopEditSession();
				}
			}
		});

		fOutlineViewer.setInput(fViewModel);
		createPreviewPane(fOutlineContainer);
		createSearchBar(outerOutlineContainer);
		// createSideBar runs as an argument here, so the sidebar is created right before this
		// layout call.
		fOutlineComposite.layout(new Control[] { fOutlineContainer, createSideBar(fOutlineComposite) });

		// the ability to show tooltips over labels
		new TooltipSupport(fOutline, true, false) {

			@Override
			public Object getElement(Control control, int x, int y) {
				// Maps the object under the cursor to a tooltip element: links to plan items give
				// the work item handle, item references give the referenced item, and contributors
				// on labels or images, markers, load items and progress information are returned
				// as they are.
				IGObject graphicalObject= fOutline.getGObjectUnder(x, y);
				if (graphicalObject != null) {
					Object element= graphicalObject.getElement();
					if (element instanceof IterationPlanItem && graphicalObject instanceof GLink) {
						return ((IterationPlanItem) element).getWorkItemHandle();
					} else if (element instanceof IContributor && (graphicalObject instanceof GLabel || graphicalObject instanceof GDeferredImage)) {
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
				}
				return null;
			}

			@Override
			public Rectangle getElementBounds(Control control, int x, int y) {
				// Tooltip bounds are the object's bounds in viewport coordinates; when nothing is
				// under the cursor an empty rectangle is returned.
				IGObject graphicalObject= fOutline.getGObjectUnder(x, y);
				if (graphicalObject != null) {
					return Rectangles.create(fOutline.getTransformation().toViewPort(graphicalObject.getBounds()));
				}
				return new Rectangle(0, 0, 0, 0);
			}
		};
		((IterationPlanEditor) getEditor()).refreshActionBarContributor();
	}

	/**
	 * Creates the configuration part with its three tabs, each with an activation listener. OK or
	 * Cancel applies or discards the edited state and hides the part.
	 */
	private PlanModeConfigurationPart createPlanModeConfigurationPart(Composite parent) {
		FormToolkit toolkit= getManagedForm().getToolkit();

		fPlanModeConfiguration= new PlanModeConfigurationPart(parent, toolkit, SWT.NONE);
		fPlanModeConfiguration.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// On OK, a state derived from a parent whose description is deep-equal to the
				// parent's reactivates the parent instead of saving an identical copy.
				if (e.data == PlanModeConfigurationPart.OK) {
					PlanModeState newPlanModeState= fPlanModeConfiguration.getInput();
					String parentId= newPlanModeState.getParentId();
					PlanModeState originalPlanModeState= parentId != null ? fPlanModeStructure.get(parentId) : null;
					if (parentId != null && ConfigurationElements.deepEquals(newPlanModeState.getDescription(), originalPlanModeState.getDescription())) {
						// re-activate
						doSetMode(originalPlanModeState);
					} else {
						savePlanMode(newPlanModeState);
					}
				} else if (e.data == PlanModeConfigurationPart.CANCEL) {
					// On Cancel the fallback order is: the state stored under the edited id, then
					// the parent, then any mode.
					PlanModeState changedPlanModeState= fPlanModeConfiguration.getInput();
					PlanModeState originalPlanMode= fPlanModeStructure.get(changedPlanModeState.getId());
					doSetMode(originalPlanMode != null ? originalPlanMode : changedPlanModeState.getParentId() != null ? fPlanModeStructure.get(changedPlanModeState.getParentId()) : fPlanModeStructure.get(fPlanModeStructure.someIdentifier()));
				}
				// Both buttons end by hiding the part and disabling configuration UI in the mode
				// list.
				GridData gridData= (GridData) fPlanModeConfiguration.getLayoutData();
				gridData.exclude= true;
				fPlanModeViewer.setEnableConfigurationUI(false);
				fPlanModeConfiguration.setVisible(false);
				fPlanModeConfiguration.getParent().layout(true, true);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		Control control;
		Listener listener;

		// fIterationPlan is set here, because this runs inside createOutliner, which only
		// setResolvedIterationPlan calls after assigning the plan.
		fPlanModeBasicTab= new PlanModeConfigurationTab(this.fIterationPlan.getProjectArea());
		control= fPlanModeConfiguration.addTab(fPlanModeBasicTab);
		// Each tab's control reports activation, which lets getAction send actions to the colorize
		// tab while it has focus.
		listener= new ActivationListener(control);
		control.addListener(SWT.Activate, listener);
		control.addListener(SWT.Deactivate, listener);

		fPlanModeColumnsTab= new PlanModeColumnsTab();
		control= fPlanModeConfiguration.addTab(fPlanModeColumnsTab);
		listener= new ActivationListener(control);
		control.addListener(SWT.Activate, listener);
		control.addListener(SWT.Deactivate, listener);

		fPlanModeColorizeTab= new PlanModeColorizeTab(fQuickQueryParser);
		control= fPlanModeConfiguration.addTab(fPlanModeColorizeTab);
		listener= new ActivationListener(control);
		control.addListener(SWT.Activate, listener);
		control.addListener(SWT.Deactivate, listener);

		return fPlanModeConfiguration;
	}

	private void createSearchBar(Composite parent) {
		// Registers three participants on the search bar: a filter that hides entries, a highlight
		// colorizer and a finder that selects matches. A query updates all of them.
		fQuickSearch= new QuickQueryBar(parent);
		fQuickSearch.setQuickQueryParser(fQuickQueryParser);
		{
			Control control= fQuickSearch.getControl();
			Listener listener= new ActivationListener(control);
			control.addListener(SWT.Activate, listener);
			control.addListener(SWT.Deactivate, listener);
		}
		{
			QuickQueryEntryFilter filter= new QuickQueryEntryFilter(fViewModel);
			fQuickSearch.registerParticipant(filter);
		}
		{
			QuickQueryColorizer colorizer= new QuickQueryColorizer(fViewModel);
			// Priority -1 with a fixed yellow RGB(255, 255, 0), enabled from the start.
			colorizer.setPriority(-1);
			colorizer.setLabel(Messages.OutlinePage_QUICK_COLORIZE);
			colorizer.setEnabled(true);
			colorizer.setColor(new RGB(255, 255, 0));
			fQuickSearch.registerParticipant(colorizer);
		}
		{
			QuickQueryEntryFinder finder= new QuickQueryEntryFinder(fViewModel) {

				@Override
				public void setExpression(IQuickQueryExpression expression) {
					super.setExpression(expression);
					// When no entry matches, the selection is cleared so it does not show a stale
					// hit.
					if (!find(true)) {
						fViewModel.setSelectedEntries(Collections.EMPTY_LIST);
					}
				}
			};
			fQuickSearch.registerParticipant(finder);
		}
	}

	// Plan mode <-> Plan item outline
	private Control createPreviewPane(Composite parent) {
		// Creates the preview pane next to the outline, applies the current read mode and follows
		// the outline selection.
		fPreviewPane= new PreviewPane(parent, fOutline, this);
		Control previewControl= fPreviewPane.getControl();
		Listener listener= new ActivationListener(previewControl);
		previewControl.addListener(SWT.Activate, listener);
		previewControl.addListener(SWT.Deactivate, listener);
		fPreviewPane.setVisible(fIsReadModeEnabled);
		fOutlineViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				PlanItem planItem= null;
				// Only plan item entries are previewed; any other selection sets the pane's input
				// to null.
				IViewEntry< ? > firstElement= (IViewEntry< ? >) ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (EntryUtils.isType(firstElement, PlanItem.class)) {
					planItem= (PlanItem) firstElement.getElement();
				}
				fPreviewPane.setInput(planItem);
			}
		});
		return previewControl;
	}

	private Composite createSideBar(Composite parent) {
		// Builds the sidebar: a vertical line, then the plan mode, action, filter and related plan
		// sections separated by horizontal lines, over a vertical gradient background.
		fSideBar= new Composite(parent, SWT.NONE);
		Listener listener= new ActivationListener(fSideBar);
		fSideBar.addListener(SWT.Activate, listener);
		fSideBar.addListener(SWT.Deactivate, listener);
		int wHint= -1;
		{
			GC gc= new GC(fSideBar);
			try {
				gc.setFont(JazzResources.getFont("com.ibm.team.jface.itemview.TitleFont")); //$NON-NLS-1$
				// Base width is 23 average characters of the title font; for example, an average
				// width of 7 pixels gives 161.
				wHint= gc.getFontMetrics().getAverageCharWidth() * 23;
			} finally {
				gc.dispose();
			}
		}
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.FILL).applyTo(fSideBar);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).spacing(0, 0).extendedMargins(0, 0, 0, 10).applyTo(fSideBar);
		Line separator= new Line(fSideBar, SWT.VERTICAL);
		separator.setForeground(JazzResources.getColor("com.ibm.team.jface.itemview.OutlineColor")); //$NON-NLS-1$
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.FILL).grab(false, true).span(0, 2).applyTo(separator);
		Composite container= new Composite(fSideBar, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(container);
		GridLayoutFactory.fillDefaults().spacing(0, 5).extendedMargins(0, 0, 5, 0).applyTo(container);
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Each section returns its title's preferred width, and the widest one is kept.
		wHint= Math.max(wHint, createPlanModeContainer(container));
		createSeparator(container);
		wHint= Math.max(wHint, createActionsContainer(container));
		createSeparator(container);
		wHint= Math.max(wHint, createFilterContainer(container));
		createSeparator(container);
		wHint= Math.max(wHint, createRelatedPlansContainer(container));

		// The gradient's top color is a blend of the widget and list background colors, fading to
		// the widget background.
		RGB listBackgroundRGB= fSideBar.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
		Color widgetBackgroundColor= fSideBar.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		Color sideBarTopColor= JazzResources.getColor(fResourceManager, FormColors.blend(widgetBackgroundColor.getRGB(), listBackgroundRGB, 10));
		GradientUtilities.setVerticalGradient(fSideBar, sideBarTopColor, widgetBackgroundColor);

		GridData data= (GridData) fSideBar.getLayoutData();
		// Ten pixels of extra room; in the example above the sidebar width hint becomes 171.
		data.widthHint= wHint + 10;
		return fSideBar;
	}

	/**
	 * Radio list of plan modes with a filter, a delete action for user-defined modes, and
	 * configuration and "new" links. Returns the title's width for sizing the sidebar.
	 */
	private int createPlanModeContainer(Composite parent) {
		Composite composite= new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.swtDefaults().applyTo(composite);
		Text label= createTitle(composite, Messages.OutlinePage_VIEW_MODES_LABEL, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(label);
		fPlanModeViewer= new CheckboxListViewer(composite, SWT.RADIO);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fPlanModeViewer.getControl());
		fPlanModeViewer.setContentProvider(new StructuredContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				// The input is the structure itself, so the list shows one representative per id
				// from getActive.
				return inputElement instanceof PlanModeStructure ? ((PlanModeStructure) inputElement).getActive().toArray() : super.getElements(inputElement);
			}
		});
		fPlanModeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof PlanModeState ? ((PlanModeState) element).getDisplayName() : super.getText(element);
			}
		});
		fPlanModeViewer.setComparator(new ViewerComparator());
		// Shows at most fTop (5) modes, those ranked highest by the usage statistics among the
		// active ones.
		fPlanModeViewer.setFilter(new ViewerFilter() {
			private final int fTop= 5;

			private List< String > fPlanModeIds= new ArrayList< String >(fTop);

			@Override
			public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
				// The id list is rebuilt on each filter pass, so a refresh picks up new rankings
				// and saved or deleted modes.
				fPlanModeIds.clear();
				for (PlanModeState planModeState : fPlanModeStructure.getActive()) {
					fPlanModeIds.add(planModeState.getId());
				}
				IUsageStatistics stats= PlanningUIPlugin.getDefault().getUsageStatistics(USAGE_PLAN_MODE);
				stats.sort(fPlanModeIds);
				// subList keeps the first five after sorting; for example, eight active ids leave
				// five and drop the three least used.
				fPlanModeIds= fPlanModeIds.size() < fTop ? fPlanModeIds : fPlanModeIds.subList(0, fTop);
				return super.filter(viewer, parent, elements);
			}

			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return fPlanModeIds.contains(((IPlanModeDescription) element).getId());
			}
		});
		// Offers the delete UI on plan mode states only. Predefined modes, whose origin is owned
		// by a process definition, cannot be deleted.
		fPlanModeViewer.setConfigurationUIProvider(new ConfigurationUIProvider() {
			@Override
			public ConfigurationUIProvider.IConfigurationUI getConfigureUI(Object element) {
				return new DeletePlanModeUI();
			}

			@Override
			public boolean canConfigure(Object element) {
				if (! (element instanceof PlanModeState)) {
					return false; // false if element not a plan mode state
				}
				// no deletion possible for predefined plan modes
				return !(((PlanModeState) element).getOrigin().getOwner() instanceof IProcessDefinitionHandle);
			}
		});
		fPlanModeViewer.setInput(fPlanModeStructure);
		// The default mode is checked before any plan has loaded; doSetMode checks the chosen mode
		// again later.
		fPlanModeViewer.setChecked(fPlanModeStructure.get(fDefaultModeId), true);
		fPlanModeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Radio switching also reports the element being unchecked, which is ignored; only
				// the newly checked mode is applied.
				if (!event.getChecked()) {
					return;
				}
				PlanModeState planModeState= (PlanModeState) event.getElement();
				doSetPlanModeConfigurationPartInput(planModeState);
			}
		});
		fPlanModeViewer.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				fSideBar.layout(true, true);
			}
		});
		Composite commands= new Composite(composite, SWT.NONE);
		// Three columns: configuration link, separator line and "new" link.
		GridLayoutFactory.fillDefaults().numColumns(3).spacing(LayoutConstants.getSpacing().x / 2, 0).applyTo(commands);
		GridDataFactory.swtDefaults().indent(5, 0).align(SWT.BEGINNING, SWT.CENTER).applyTo(commands);
		Hyperlink link= createLink(commands, Messages.OutlinePage_VIEW_MODES_SHOW_CONFIGURATION);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(link);
		fHyperlinkGroup.add(link);
		link.addHyperlinkListener(new PlanModeHyperlinkListener(false));
		int hint= 8;
		{
			GC gc= new GC(link);
			try {
				gc.setFont(link.getFont());
				// The separator is as tall as the link text: font height minus leading, for
				// example 15 - 2 = 13. The initial 8 is kept if measuring throws before the
				// assignment.
				hint= gc.getFontMetrics().getHeight() - gc.getFontMetrics().getLeading();
			} finally {
				gc.dispose();
			}
		}
		Label line= new Label(commands, SWT.SEPARATOR | SWT.VERTICAL);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(-1, hint).applyTo(line);
		link= createLink(commands, Messages.OutlinePage_VIEW_MODES_NEW);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(link);
		fHyperlinkGroup.add(link);
		link.addHyperlinkListener(new PlanModeHyperlinkListener(true));
		return label.computeSize(-1, -1).x;
	}

	/**
	 * While the configuration part is visible, an edit copy of the chosen mode becomes the part's
	 * input and is activated; otherwise the mode itself is activated.
	 */
	private void doSetPlanModeConfigurationPartInput(PlanModeState planModeState) {
		if (!((GridData) fPlanModeConfiguration.getLayoutData()).exclude) {
			planModeState= PlanModeState.editState(planModeState);
			fPlanModeConfiguration.setInput(planModeState);
		}
		doSetMode(planModeState);
	}

	/**
	 * Actions section. It prepares a normal font and an italic variant for running actions, and
	 * each link click runs its action.
	 */
	private int createActionsContainer(Composite parent) {
		Composite container= new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		GridLayoutFactory.swtDefaults().applyTo(container);
		Text label= createTitle(container, Messages.OutlinePage_ACTIONS_LABEL, SWT.NONE);
		fActionFont= container.getFont();
		FontData[] normalFontData= fActionFont.getFontData();
		FontData[] italicFontData= new FontData[normalFontData.length];
		// Copies each FontData with the italic bit added; fonts with several FontData entries keep
		// all of them.
		for (int i= 0; i < normalFontData.length; i++) {
			italicFontData[i]= new FontData(normalFontData[i].getName(), normalFontData[i].getHeight(), normalFontData[i].getStyle() | SWT.ITALIC);
		}
		// Created through the resource manager, so it is released with the page; fActionFont comes
		// from the container and is not owned here.
		fActionInProgressFont= JazzResources.getFont(fResourceManager, FontDescriptor.createFrom(italicFontData), fActionFont);
		fActionsViewer= new CommandListViewer(container, fHyperlinkGroup, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fActionsViewer.getControl());
		fActionsViewer.setContentProvider(new ArrayContentProvider());
		fActionsViewer.setLabelProvider(new ActionLabelProvider());
		fActionsViewer.setComparator(new ViewerComparator());
		fActionsViewer.addCommandLinkListener(new ICommandLinkListener() {

			public void selected(CommandLinkEvent e) {
				((ISidebarAction) e.getElement()).run();
			}
		});
		return label.computeSize(-1, -1).x;
	}

	/**
	 * Check list of the plan's filters. Checking or unchecking a filter adds it to or removes it
	 * from the active mode.
	 */
	private int createFilterContainer(Composite parent) {
		Composite container= new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		GridLayoutFactory.swtDefaults().applyTo(container);
		Text label= createTitle(container, Messages.OutlinePage_GROUP_FILTERS, SWT.NONE);
		fQuickFilterViewer= new CheckboxListViewer(container, SWT.CHECK);
		GridDataFactory.fillDefaults().indent(5, 0).grab(true, false).applyTo(fQuickFilterViewer.getControl());
		fQuickFilterViewer.setLabelProvider(new ConfigurationDescriptorLabelProvider());
		fQuickFilterViewer.setContentProvider(new ArrayContentProvider());
		fQuickFilterViewer.setComparator(new ViewerComparator());
		fQuickFilterViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				IFilterDescription filter= (IFilterDescription) event.getElement();
				if (event.getChecked()) {
					fPlanModeState.addFilter(filter);
				} else {
					fPlanModeState.removeFilter(filter);
				}
			}
		});
		// Before setInput there is no plan data, and setResolvedIterationPlan fills the list
		// later.
		if (getIterationPlanData() != null) {
			fQuickFilterViewer.setInput(getIterationPlanData().getAllFilters());
		}

		return label.computeSize(-1, -1).x;
	}

	/**
	 * Related plans section. It fetches plans related to this editor's plan and lists them as
	 * links that open each plan in a plan editor.
	 */
	private int createRelatedPlansContainer(Composite parent) {
		final Composite container= new Composite(parent, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(container);
		GridLayoutFactory.swtDefaults().applyTo(container);
		Text title= createTitle(container, Messages.OutlinePage_SIDEBAR_PLANS_RELATED, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(title);
		int width= title.computeSize(-1, -1).x;
		final CommandListViewer viewer= new CommandListViewer(container, fHyperlinkGroup, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, true).applyTo(viewer.getControl());
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(fLabelProvider);
		viewer.addCommandLinkListener(new ICommandLinkListener() {

			public void selected(CommandLinkEvent e) {
				Object element= e.getElement();
				if (element instanceof IIterationPlanRecordHandle) {
					PlanningUI.openIterationPlanEditor((IIterationPlanRecordHandle) element, getIterationPlanEditor().getSite().getPage());
				}
			}
		});
		// The shared label provider may report later label changes, and the list is refreshed each
		// time.
		fLabelProvider.addListener(new ILabelProviderListener() {

			public void labelProviderChanged(LabelProviderChangedEvent event) {
				viewer.refresh();
			}
		});
		// Two units: one for the related-plans query and one for fetching complete items. A null
		// query page gives an empty list without a fetch.
		IDeferredResolver<List<IIterationPlanRecord>> resolver= new IDeferredResolver<List<IIterationPlanRecord>>() {

			public List<IIterationPlanRecord> resolve(IProgressMonitor monitor) throws TeamRepositoryException {
				SubMonitor progress= SubMonitor.convert(monitor, 2);
				IIterationPlanRecordHandle handle= ((IterationPlanEditorInput) getIterationPlanEditor().getEditorInput()).getHandle();
				IIterationPlanClient planClient= PlanningClientPlugin.getIterationPlanClient(handle);
				IItemQueryPage queryPage= planClient.fetchRelatedPlans(handle, progress.newChild(1));
				if (queryPage != null) {
					IItemManager itemManager= PlanningClientPlugin.getTeamRepository(handle).itemManager();
					@SuppressWarnings("unchecked")
					List<IIterationPlanRecord> result= itemManager.fetchCompleteItems(queryPage.getItemHandles(), IItemManager.DEFAULT, progress.newChild(1));
					return result;
				}
				return Collections.emptyList();
			}
		};
		IDeferredResolveListener<List<IIterationPlanRecord>> resolveListener= new IDeferredResolveListener<List<IIterationPlanRecord>>() {

			public void resolved(final List<IIterationPlanRecord> result) {
				// Sets the list on the display thread and lays out the sidebar, because the result
				// may arrive elsewhere.
				UI.asyncExec(container, new Runnable() {

					public void run() {
						viewer.setInput(result);
						fSideBar.layout(true, true);
					}
				});
			}

			// Cancellation and failure both show an empty list; a failure is also logged.
			public void canceled() {
				resolved(Collections.<IIterationPlanRecord> emptyList());
			}

			public void failed(IStatus state) {
				resolved(Collections.<IIterationPlanRecord> emptyList());
				PlanningClientPlugin.log(state);
			}
		};
		getIterationPlanEditor().deferredResolve(resolver, resolveListener, false);
		return width;
	}

	/**
	 * Wrapping hyperlink with the given text.
	 */
	private Hyperlink createLink(Composite composite, String string) {
		Hyperlink l= new Hyperlink(composite, SWT.WRAP);
		l.setText(string);
		return l;
	}

	private Text createTitle(Composite parent, String text, int style) {
		// Section title built as a read-only Text, using the title font and title color fetched by
		// their resource names.
		Text l= new Text(parent, style | SWT.READ_ONLY | 0x40000000);
		l.setText(text);
		l.setFont(JazzResources.getFont("com.ibm.team.jface.itemview.TitleFont")); //$NON-NLS-1$
		l.setForeground(JazzResources.getColor("com.ibm.team.jface.itemview.TitleColor")); //$NON-NLS-1$
		return l;
	}

	private void createSeparator(Composite parent) {
		// Horizontal separator that fills the container's width.
		Label label= new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData gd= new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(gd);
	}

	// Bars<->Plan item outline
	private String fContextId= "com.ibm.team.apt.actions.iterationPlanEditor.outline.bars"; //$NON-NLS-1$

	// Bars<->Plan item outline
	public String getContextId() {
		// Context used for key bindings and the action bar. It changes with the focused part and
		// with the active inline editor.
		return fContextId;
	}

	// Bars<->Plan item outline
	private String computeContextId() {
		// The planned-items context applies only while the outline has focus; every other part
		// uses the bars context.
		if (fOutline != null) {
			if (fActivePart == fOutline) {
				return "com.ibm.team.apt.actions.iterationPlanEditor.outline.plannedItems"; //$NON-NLS-1$
			}
		}
		return "com.ibm.team.apt.actions.iterationPlanEditor.outline.bars"; //$NON-NLS-1$
	}

	// Bars<->Plan item outline (Plan mode <-> IIterationPlanEditor)
	private void hookActions() {
		// Activates a handler for each search bar and view model action, using the action
		// definition id, and tracks inline editors to switch the context id.
		IHandlerService handlerService= (IHandlerService) getSite().getService(IHandlerService.class);
		for (Action action : fQuickSearch.getActions()) {
			handlerService.activateHandler(action.getActionDefinitionId(), new ActionHandler(action));
		}
		for (Action action : fViewModel.getActions()) {
			handlerService.activateHandler(action.getActionDefinitionId(), new ActionHandler(action));
		}
		fOutline.addGadgetEditorActivationListener(new IGadgetEditorActivationListener() {

			public void activated(IGadgetEditor editor) {
				// A null editor is ignored in both callbacks.
				if (editor == null) {
					return;
				}
				Gadget gadget= editor.getGadget();
				if (! (gadget instanceof GText)) {
					return;
				}
				String id= ((GText) gadget).getId();
				// Summary and description text gadgets get their own editing contexts; any other
				// text gadget gets the general editing context, and gadgets that are not text
				// leave the context unchanged.
				if ("summary".equals(id)) { //$NON-NLS-1$
					fContextId= "com.ibm.team.apt.actions.iterationPlanEditor.editing.summary"; //$NON-NLS-1$
				} else if ("description".equals(id)) { //$NON-NLS-1$
					fContextId= "com.ibm.team.apt.actions.iterationPlanEditor.editing.description"; //$NON-NLS-1$
				} else {
					fContextId= "com.ibm.team.apt.actions.iterationPlanEditor.editing"; //$NON-NLS-1$
				}
				getIterationPlanEditor().refreshActionBarContributor();
			}

			// When editing ends, the context falls back to whatever the focused part implies.
			public void deactivated(IGadgetEditor editor) {
				if (editor == null) {
					return;
				}
				fContextId= computeContextId();
				getIterationPlanEditor().refreshActionBarContributor();
			}
		});
	}


	// Plan mode <-> IIterationPlanEditor
	public void saveState(IMemento memento) {
		// Nothing is written when no mode has been activated.
		if (fPlanModeState != null) {
			memento.putString(ACTIVE_PLAN_MODE, fPlanModeState.getId());
		}
	}

	// Plan mode <-> IIterationPlanEditor
	public void loadState(IMemento memento) {
		// Resets to an arbitrary mode that may still be overridden. A memento naming a mode the
		// structure knows pins that mode and stops setInput from applying the plan type's default.
		fDefaultOverrideable= true;
		fDefaultModeId= fPlanModeStructure.someIdentifier();
		if (memento == null) {
			return;
		}
		String value= memento.getString(ACTIVE_PLAN_MODE);
		if (value != null) {
			if (fPlanModeStructure.containsIdentifier(value)) {
				fDefaultModeId= value;
				fDefaultOverrideable= false;
			}
		}
	}

	/**
	 * Saves a mode as a shared plan mode on the repository, then inserts the returned state,
	 * promotes it and activates it. Failure or cancel shows an error and falls back to any mode.
	 */
	public void savePlanMode(final PlanModeState modeState) {
		IDeferredResolver<PlanModeState> resolver= new IDeferredResolver<PlanModeState>() {
			public PlanModeState resolve(IProgressMonitor monitor) throws TeamRepositoryException {
				// A clean state returns null without contacting the repository.
				if (!modeState.isDirty()) {
					return null;
				}
				ISharedPlanMode sharedPlanMode= (ISharedPlanMode) modeState.getOrigin().getWorkingCopy();
				// A predefined mode saved from the editor is given the plan's owner, so the saved
				// copy belongs to that process area rather than to the process definition.
				if (sharedPlanMode.getOwner() instanceof IProcessDefinitionHandle) {
					sharedPlanMode.setOwner(fIterationPlanData.getOwner());
				}
				try {
					// The description is serialized as XML under an "auxiliaryData" root and
					// stored as the shared mode's description; an IOException is rethrown as a
					// TeamRepositoryException.
					XMLMemento memento= XMLMemento.createWriteRoot("auxiliaryData"); //$NON-NLS-1$
					ConfigurationElementFactory.serializeIntoConfigData(modeState.getDescription(), memento);
					sharedPlanMode.setDescription(memento.asXMLString());
				} catch (IOException e) {
					throw new TeamRepositoryException(e);
				}
				IterationPlanClient client= (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(fIterationPlanData.getTeamRepository());
				// The save call takes and returns a list; the single saved item is the first
				// element.
				sharedPlanMode= (ISharedPlanMode) client.saveSharedPlanModeDescription(Arrays.asList(new ISharedPlanMode[] { sharedPlanMode }), monitor).get(0);
				return PlanModeState.newState(new ResolvedPlanMode(sharedPlanMode, modeState.getDescription()), getRankingMode(), getExplicitRankParams());
			}
		};
		IDeferredResolveListener<PlanModeState> listener= new IDeferredResolveListener<PlanModeState>() {
			public void canceled() {
				// Cancellation goes through the failure path with a CANCEL status, so the user
				// sees the same dialog and the same mode fallback.
				failed(new Status(Status.CANCEL, PlanningClientPlugin.getPluginId(), null));
			}

			public void failed(final IStatus status) {
				UI.asyncExec(fOutline, new Runnable() {
					public void run() {
						ErrorDialog.openError(fOutline.getShell(), Messages.OutlinePage_PLAN_MODE_SAVE_TITLE, NLS.bind(Messages.OutlinePage_PLAN_MODE_SAVE_FAILURE, modeState.getDisplayName()), status);
						// After a failed save the edited copy is dropped and some stored mode
						// becomes active again.
						String identifier= fPlanModeStructure.someIdentifier();
						doSetMode(fPlanModeStructure.get(identifier));
					}
				});
			}

			public void resolved(final PlanModeState result) {
				UI.asyncExec(fOutline, new Runnable() {

					public void run() {
						// insert replaces an existing state with the same name and id, so an
						// edited mode is updated in place rather than duplicated.
						fPlanModeStructure.insert(result);
						PlanningUIPlugin.getDefault().getUsageStatistics(USAGE_PLAN_MODE).promote(result.getId());
						fPlanModeViewer.refresh();
						fSideBar.layout(true, true);
						doSetMode(result);
					}
				});
			}
		};
		getIterationPlanEditor().deferredResolve(resolver, listener, true);
	}

	/**
	 * Registers on the delegate and remembers the listener so dispose can remove it.
	 */
	private void attachSettingListener(IOutlineSettingsListener listener) {
		getPlanOutlineSettings().addSettingsChangeListener(listener);
		fAttachedSettingListeners.add(listener);
	}

	/**
	 * Refreshes the quick filter list when filter rankings change, returning early if the list's
	 * control is missing or disposed. dispose unregisters it.
	 */
	private IUsageChangeListener fFilterRankingListener= new IUsageChangeListener() {

		public void filterRankingChanged() {
			Control control= fQuickFilterList.getControl();
			if (control == null || control.isDisposed()) {
				return;
			}
			fQuickFilterList.refresh();
		}
	};

	private IPropertyChangeListener fInProgressActionListener= new IPropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent event) {
			// Only the "inprogress" property updates the action's row, which switches it between
			// the normal and italic font.
			if ("inprogress".equals(event.getProperty())) { //$NON-NLS-1$
				fActionsViewer.update(event.getSource());
			}
		}
	};

	/**
	 * Watches plan deltas for a change of the DIRTY attribute on the plan and updates the part
	 * name. Before the outliner exists the visitor stops descending into the plan once it has
	 * found the change; afterwards it keeps visiting.
	 */
	private final class IterationPlanListener implements IPlanElementListener {
		public void planElementChanged(IPlanElementChangeEvent event) {
			// A one-element array so the anonymous visitors can write the result; null means the
			// delta held no dirty change.
			final Boolean dirty[]= new Boolean[1];

			if (fOutlineViewer == null) {

				event.getDelta().accept(new IPlanElementDeltaVisitor() {

					public boolean visit(IPlanElementDelta delta) {
						PlanElement element= delta.getPlanElement();
						if (element instanceof ResolvedIterationPlan) {
							IPlanAttributeDelta attribute= delta.getAttributeDelta(ResolvedPlan.DIRTY);
							if (attribute == null) {
								return true;
							}
							dirty[0]= (Boolean) attribute.getNewValue();
							return false;
						}
						return true;
					}
				});
			} else {
				final String newLabel[]= new String[1];

				event.getDelta().accept(new IPlanElementDeltaVisitor() {

					public boolean visit(IPlanElementDelta delta) {
						PlanElement element= delta.getPlanElement();
						if (element instanceof ResolvedIterationPlan) {
							IPlanAttributeDelta attribute= delta.getAttributeDelta(ResolvedPlan.DIRTY);
							if (attribute == null) {
								return true;
							}
							dirty[0]= (Boolean) attribute.getNewValue();
							return true;
						}
						return true;
					}
				});
			}

			// No dirty change leaves the part name as it is.
			if (dirty[0] != null) {
				if (dirty[0]) {
					setDirtyPartName();
				} else {
					setSavedPartName();
				}
			}
		}
	}

	/**
	 * Mirrors whether the part name carries the dirty marker, so repeated calls schedule no
	 * redundant renames.
	 */
	private boolean fDirty= false;

	/**
	 * Sets the flag at once and renames asynchronously on the display thread; a second call before
	 * the rename runs is ignored.
	 */
	private void setDirtyPartName() {
		if (fDirty) {
			return;
		}
		fDirty= true;
		getIterationPlanEditor().asyncExec(new Runnable() {
			public void run() {
				setPartName("*" + PAGE_TITLE); //$NON-NLS-1$
			}
		});
	}

	/**
	 * Counterpart of setDirtyPartName; it does nothing unless the dirty marker is set.
	 */
	private void setSavedPartName() {
		if (!fDirty) {
			return;
		}
		fDirty= false;
		getIterationPlanEditor().asyncExec(new Runnable() {
			public void run() {
				setPartName(PAGE_TITLE);
			}
		});
	}

	/**
	 * A null or OK status brings the outline to the top of the stack; any other status is shown in
	 * the error container. The layout runs only when the top control actually changes.
	 */
	void displayErrorStatus(IStatus s) {
		Composite topControl;
		if (s == null || s.isOK()) {
			topControl= fOutlineContainer;
		} else {
			fErrorContainer.setStatus(s);
			topControl= fErrorContainer;
		}
		if (fOutlineExceptionStack.topControl != topControl) {
			fOutlineExceptionStack.topControl= topControl;
			fInnerOutlineContainer.layout(true, true);
		}
	}

	/**
	 * Wraps view model work for SafeRunner: a run first clears any shown error, and an exception
	 * from doRun is shown in the outline's error container with the optional message, which is
	 * null when the no-argument constructor is used.
	 */
	abstract class ViewModelSafeRunnable implements ISafeRunnable {

		private String fMessage;

		public ViewModelSafeRunnable() {
		}

		public ViewModelSafeRunnable(String message) {
			fMessage= message;
		}

		/**
		 * Clearing the error before doRun lets a successful run remove an error left by an earlier
		 * attempt.
		 */
		public final void run() throws Exception {
			OutlinePage.this.displayErrorStatus(null);
			doRun();
		}

		protected abstract void doRun() throws Exception;

		/**
		 * The exception is kept as the status cause, so the error container has it alongside the
		 * message.
		 */
		public void handleException(Throwable e) {
			OutlinePage.this.displayErrorStatus(new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), fMessage, e));
		}
	}
}
