/*
 * Base for integration tests that open a plan editor and check its outline of plan items. setUp
 * opens the editor for the record a subclass supplies, waits until the plan checker is done and
 * looks up the move and indent actions. Helpers turn a path of work items, contributors, group
 * elements or integer ids into an outline entry, then select, expand or assert on it. Between
 * steps the SWT event loop is pumped, and awaitEvent polls a condition until a timeout, so UI
 * updates settle before assertions. Await subclasses run a change and block until a matching plan
 * element event arrives and the plan checker finishes.
 */
package com.ibm.team.apt.ide.ui.tests.editor.outliner;

import com.ibm.team.apt.client.tests.PlanningIntegrationTestCase;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.IPlanAttributeDelta;
import com.ibm.team.apt.internal.client.IPlanElementChangeEvent;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanElementDeltaVisitor;
import com.ibm.team.apt.internal.client.IPlanElementListener;
import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.common.ProgressMode;
import com.ibm.team.apt.internal.common.plantype.DefaultPlanType;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IColorizeDescription;
import com.ibm.team.apt.internal.common.plantype.IColumnDescriptor;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IGroupModeDescription;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.ISchedulerDescription;
import com.ibm.team.apt.internal.common.plantype.ISortModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory;
import com.ibm.team.apt.internal.common.util.IEventCondition;
import com.ibm.team.apt.internal.common.util.SimpleEventCondition;
import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureEventCondition;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.OwnerElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.PrimaryLocationTag;
import com.ibm.team.apt.internal.ide.ui.editor.IterationPlanEditor;
import com.ibm.team.apt.internal.ide.ui.editor.IterationPlanEditorInput;
import com.ibm.team.apt.internal.ide.ui.editor.OutlinePage;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IterationPlanViewModel;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemOutline;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemOutlineViewer;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Subclasses supply the plan record to open and pi, which maps the integer ids used in paths to
 * plan items.
 */
public abstract class AbstractPlanOutlineTestCase extends PlanningIntegrationTestCase {
	
	/**
	 * A compile-time false constant, so the delta dumps in acceptEvent are skipped; set it to true
	 * to print every received delta tree to standard output.
	 */
	private static final boolean VERBOSE_DEBUGGING= false;

	/**
	 * Timeout in milliseconds for awaitEvent: 60 * 1000 = 60000, one minute; once it has passed
	 * the test fails. Subclasses may change it.
	 */
	protected int fEventWaitTimeout= 60 * 1000;
	protected IterationPlanEditor fIterationPlanEditor;
	protected IterationPlanData fIterationPlanData;
	/**
	 * Looked up by id in setUp and read only by assertActionEnablement.
	 */
	Action fActionMoveUp;
	Action fActionMoveDown;
	Action fActionIndent;
	Action fActionUnindent;
	
	protected abstract IIterationPlanRecord getIterationPlanRecord();
	/**
	 * Called by convertPathElement for each Integer in a path.
	 */
	protected abstract PlanItem pi(int planItemId);
	
	@Override
	protected void setUp() throws Exception {
		// The superclass set-up runs first, and pending UI events are flushed before the editor
		// opens.
		super.setUp();
		flushEventQueue();
		fIterationPlanEditor= openIterationPlanEditor(getIterationPlanRecord());
		// Waits for the plan checker before the outline page is read, so tests start from a
		// checked plan.
		awaitEvent(getIterationPlan().getPlanCheckerDoneCondition());
		
		OutlinePage outlinePage= fIterationPlanEditor.getOutlinePage();
		assertNotNull(outlinePage);
		
		IterationPlanViewModel viewModel= outlinePage.getViewModel();
		assertNotNull(viewModel);

		fActionMoveUp= viewModel.getAction("com.ibm.team.apt.actions.iterationPlan.move.up");
		fActionMoveDown= viewModel.getAction("com.ibm.team.apt.actions.iterationPlan.move.down");
		fActionIndent= viewModel.getAction("com.ibm.team.apt.actions.iterationPlan.increaseIndent");
		fActionUnindent= viewModel.getAction("com.ibm.team.apt.actions.iterationPlan.decreaseIndent");
	}
	
	@Override
	protected void tearDown() throws Exception {
		// Waits for the plan checker again, so no check is still running while the editors close.
		awaitEvent(fIterationPlanEditor.getIterationPlanData().getIterationPlan().getPlanCheckerDoneCondition());
		closeAllEditorsWhitoutSave();
	}

	/**
	 * Loads the plan data through the input's future before opening the editor, then switches to
	 * the planned items page and waits until the data holds a resolved plan; it stores the data in
	 * fIterationPlanData.
	 */
	protected IterationPlanEditor openIterationPlanEditor(IIterationPlanRecord planRecord) throws Exception {
		IterationPlanEditor result= null;
		IWorkbenchPage activePage= getActiveWorkbenchPage();
		
		IterationPlanEditorInput input= new IterationPlanEditorInput(planRecord);
		TeamFuture<IterationPlanData> future= input.getFuture();
		awaitEvent(new TeamFutureEventCondition(future));
		IterationPlanData data= input.getIterationPlanData();
		// Checked only after the wait, so a failed load ends the test here instead of opening an
		// editor on broken data.
		checkStatus(future.getStatus());

		result= (IterationPlanEditor) activePage.openEditor(input, "com.ibm.team.apt.internal.ide.ui.IterationPlanEditor");
		result.setActivePage("com.ibm.team.apt.ui.IterationPlanEditor.PlannedItemsPage");
		flushEventQueue();

		IterationPlanDataEventCondition eventCondition= null;
		// The null check runs while holding data's monitor; a wait is set up only when no plan is
		// present yet, otherwise the method goes on at once.
		synchronized (data) {
			if (data.getIterationPlan() == null) {
				eventCondition= new IterationPlanDataEventCondition(data);
			}
		}
		if (eventCondition != null) {
			awaitEvent((eventCondition));
		}
		flushEventQueue();

		fIterationPlanData= data;
		
		return result;
	}

	/**
	 * A non-OK status with an exception is rethrown wrapped in a RuntimeException, keeping its
	 * stack trace; without one the test fails with the status message. An OK status passes
	 * silently.
	 */
	private void checkStatus(IStatus status) {
		if (!status.isOK()) {
			if (status.getException() != null) {
				throw new RuntimeException(status.getException());
			} else {
				fail(status.getMessage());
			}
		}
	}
	
	/**
	 * Closes every editor without saving and asserts that closeAllEditors returned true, then
	 * shows the operation advice view, flushing events after each step.
	 */
	protected void closeAllEditorsWhitoutSave() throws Exception {
		flushEventQueue();
		Assert.assertNotNull(fIterationPlanEditor);
		IWorkbenchPage activePage= getActiveWorkbenchPage();
		Assert.assertTrue(activePage.closeAllEditors(false));
		flushEventQueue();
		activePage.showView("com.ibm.team.process.operationAdviceView"); //$NON-NLS-1$
		flushEventQueue();
	}

	/**
	 * Assumes an active workbench window; without one the call to getActivePage throws a
	 * NullPointerException.
	 */
	private IWorkbenchPage getActiveWorkbenchPage() {
		IWorkbench workbench= PlatformUI.getWorkbench();
		IWorkbenchWindow window= workbench.getActiveWorkbenchWindow();
		IWorkbenchPage activePage= window.getActivePage();
		return activePage;
	}
	
	/**
	 * readAndDispatch returns false once no event is pending, so the loop stops when the queue is
	 * empty; like any SWT call it must run on the display thread.
	 */
	protected void flushEventQueue() {
		IWorkbench workbench= PlatformUI.getWorkbench();
		IWorkbenchWindow window= workbench.getActiveWorkbenchWindow();
		Display display= window.getShell().getDisplay();
		while (display.readAndDispatch()) {
			// flush queue
		}
	}

	/**
	 * Polls instead of blocking: each round pumps UI events, then waits at most 10 ms on the
	 * condition, so work that needs the display thread can still run. With the default timeout the
	 * loop gives up after about 60 s.
	 */
	protected void awaitEvent(IEventCondition eventCondition) {
		long start= System.currentTimeMillis();
		while (!eventCondition.isEventTriggered() && System.currentTimeMillis() < start + fEventWaitTimeout) {
			flushEventQueue();
			try {
				eventCondition.awaitEvent(10);
			} catch (InterruptedException e) {
				// try again
			}
		}
		// Fails without a message once the deadline has passed; otherwise a last flush lets the UI
		// react to the event.
		if (System.currentTimeMillis() > start + fEventWaitTimeout) {
			fail();
		}
		flushEventQueue();
	}

	protected ResolvedIterationPlan getIterationPlan() {
		return fIterationPlanEditor.getIterationPlanData().getIterationPlan();
	}
	
	@SuppressWarnings("unchecked")
	protected OutlineEntry<?> getOutlineEntry(final Object... path) {
		flushEventQueue();
		PlanViewModel viewModel= getViewModel();
		OutlineEntry<?> result= viewModel.readModel(new IViewModelReadFunction<OutlineEntry<?>, RuntimeException>() {
			public OutlineEntry<?> run(IViewModelReader readAccessor) throws RuntimeException {
				IViewModelNavigator n= readAccessor.getEntryNavigator(false);
				final Collection<OutlineEntry<?>> candidateEntries= readAccessor.getElementEntries(convertPathElement(path[path.length - 1]));
				for (OutlineEntry<?> candidateEntry : candidateEntries) {
					boolean pathEqual= true;
					int level= path.length - 1;
					OutlineEntry<?> chainEntry= candidateEntry;
					while (pathEqual && level >= 0 && chainEntry != null) {
						Object proposedItem= convertPathElement(path[level--]);
						// Once a comparison fails, pathEqual stays false and the loop stops.
						pathEqual &= proposedItem.equals(chainEntry.getElement());
						chainEntry= (OutlineEntry<?>) n.parentEntry(chainEntry);
					}
					// level == -1 proves the whole path was matched, not cut short by running out
					// of parents.
					if (pathEqual && level == -1 && n.parentEntry(chainEntry).isRootEntry()) {
						return candidateEntry;
					}
				}
				return null;
			}
		});
		return result;
	}


	/**
	 * Checked in order: a work item becomes its plan item, a contributor becomes a new owner group
	 * element, plan items and group elements pass unchanged and an Integer goes through pi. Any
	 * other type throws IllegalArgumentException.
	 */
	protected Object convertPathElement(Object element) {
		ResolvedIterationPlan iterationPlan= getIterationPlan();
		if (element instanceof IWorkItem) {
			return iterationPlan.getPlanItem((IWorkItemHandle) element);
		} else if (element instanceof IContributor) {
			return new OwnerElement(iterationPlan, (IContributor) element);
		} else if (element instanceof PlanItem || element instanceof GroupElement) {
			return element;
		} else if (element instanceof Integer) {
			return pi((Integer) element);
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Paths that match no entry are skipped, so the list may be shorter than paths;
	 * assertMultiSelection compares the size against paths.length for that reason.
	 */
	protected List<IViewEntry<?>> getOutlineEntries(Object[]... paths) {
		List<IViewEntry<?>> entries= new ArrayList<IViewEntry<?>>();
		for (Object[] path : paths) {
			OutlineEntry<?> outlineEntry = getOutlineEntry(path);
			if (outlineEntry != null) {
				entries.add(outlineEntry);
			}
		}
		return entries;
	}

	/**
	 * Returns null when the path matches no entry or the viewer has no item for it.
	 */
	protected OutlineItem getOutlineItem(Object... path) {
		OutlineEntry<?> outlineEntry = getOutlineEntry(path);
		return (outlineEntry != null) ? getViewer().findOutlineItem(outlineEntry) : null;
	}
	
	/**
	 * Expansion goes through the view model; paths that match nothing are left out.
	 */
	protected void setExpandedItems(Object[]... paths) {
		getViewModel().expandEntries(getOutlineEntries(paths));
		flushEventQueue();
	}

	/**
	 * Unlike setExpandedItems this sets the state on the viewer for a single entry; an unmatched
	 * path changes nothing but still flushes events.
	 */
	protected void setExpandedState(boolean expand, Object... path) {
		OutlineEntry<?> outlineEntry = getOutlineEntry(path);
		if (outlineEntry != null) {
			getViewer().setExpandedState(outlineEntry, expand);
		}
		flushEventQueue();
	}
	
	/**
	 * An unmatched path leaves the current selection as it is.
	 */
	protected void setSelection(Object... path) {
		OutlineEntry<?> outlineEntry = getOutlineEntry(path);
		if (outlineEntry != null) {
			getViewModel().setSelectedEntry(outlineEntry);
		}
		flushEventQueue();
	}

	protected void setMultiSelection(Object[]... paths) {
		getViewModel().setSelectedEntries(getOutlineEntries(paths));
		flushEventQueue();
	}

	/**
	 * Every path must resolve, and the selection must hold the same entries in the same iteration
	 * order; for two found paths, the first selected entry must equal the first path's entry and
	 * the second the second's.
	 */
	protected void assertMultiSelection(Object[]... paths) {
		flushEventQueue();
		Collection<IViewEntry<?>> expected= getOutlineEntries(paths);
		assertEquals(paths.length, expected.size());
		Collection<IViewEntry<?>> actual= getViewModel().getSelectedEntries();
		assertEquals(expected.size(), actual.size());
		Iterator<IViewEntry<?>> expectedIterator= expected.iterator();
		Iterator<IViewEntry<?>> actualIterator= actual.iterator();
		while (true) {
			boolean expectedNext= expectedIterator.hasNext();
			assertEquals(expectedNext, actualIterator.hasNext());
			if (!expectedNext) {
				break;
			}
			assertEquals(expectedIterator.next(), actualIterator.next());
		}
	}

	/**
	 * Passes only when exactly one entry is selected and it is the entry at the given path.
	 */
	protected void assertSelection(Object... path) {
		flushEventQueue();
		OutlineEntry<?> expected= getOutlineEntry(path);
		assertNotNull(expected);
		Collection<IViewEntry<?>> actualSelection= getViewModel().getSelectedEntries();
		assertEquals(1, actualSelection.size());
		assertEquals(expected, actualSelection.iterator().next());
	}

	protected void assertPlaceholderItem(boolean isPlaceholder, Object... path) {
		OutlineEntry<?> entry= getOutlineEntry(path);
		assertNotNull(entry);
		// An entry counts as a placeholder when it lacks PrimaryLocationTag, so isPlaceholder true
		// expects the tag to be absent.
		assertEquals("item should" + (isPlaceholder ? " " : "n't ") + "be a placeholder", isPlaceholder, !entry.hasTag(PrimaryLocationTag.INSTANCE));
	}

	/**
	 * Parameters list unindent before indent, while the checks test indent first; match arguments
	 * to parameter names, not to assertion order.
	 */
	protected void assertActionEnablement(boolean canMoveUp, boolean canMoveDown, boolean canUnindent, boolean canIndent) {
		flushEventQueue();
		assertEquals(canMoveUp, fActionMoveUp.isEnabled());
		assertEquals(canMoveDown, fActionMoveDown.isEnabled());
		assertEquals(canIndent, fActionIndent.isEnabled());
		assertEquals(canUnindent, fActionUnindent.isEnabled());
	}

	/**
	 * Builds a read-only plan mode from the given grouping, sort mode and filters, with the
	 * default view mode, progress mode and no columns, plan checks or colors, then hands it to the
	 * outline page.
	 */
	protected void setOutlineViewOptions(final IGroupModeDescription groupMode, final ISortModeDescription sortMode, final IFilterDescription... filters) {
		IPlanModeDescription description= new IPlanModeDescription() {

			public String getDisplayName() {
				return "Testing Plan Mode";
			}

			public String getId() {
				return "com.ibm.team.apt.testing.planmode";
			}

			public IViewModeDescription getViewMode() {
				return DefaultPlanType.DefaultViewMode.INSTANCE;
			}

			public ProgressMode getProgressMode() {
				return ProgressMode.PROGRESS;
			}

			public IGroupModeDescription getGroupMode() {
				return groupMode;
			}

			public ISortModeDescription getSortMode() {
				return sortMode;
			}

			public IFilterDescription[] getFilters() {
				return filters;
			}

			public IColumnDescriptor[] getColumns() {
				return new IColumnDescriptor[0];
			}

			public IAttributeDefinitionDescriptor[] getPlanChecks() {
				return new IAttributeDefinitionDescriptor[0];
			}

			public IColorizeDescription[] getColors() {
				return new IColorizeDescription[0];
			}

			// Each setter throws, since this mode only carries the given settings.
			public String setDisplayName(String value) {
				throw new UnsupportedOperationException();
			}

			public IFilterDescription[] setFilters(IFilterDescription[] value) {
				throw new UnsupportedOperationException();
			}

			public IGroupModeDescription setGroupMode(IGroupModeDescription value) {
				throw new UnsupportedOperationException();
			}

			public String setId(String value) {
				throw new UnsupportedOperationException();
			}

			public ISortModeDescription setSortMode(ISortModeDescription value) {
				throw new UnsupportedOperationException();
			}

			public ProgressMode setProgressMode(ProgressMode value) {
				throw new UnsupportedOperationException();
			}

			public IViewModeDescription setViewMode(IViewModeDescription value) {
				throw new UnsupportedOperationException();
			}

			public IAttributeDefinitionDescriptor[] setPlanChecks(IAttributeDefinitionDescriptor[] value) {
				throw new UnsupportedOperationException();
			}

			public IColorizeDescription[] setColors(IColorizeDescription[] value) {
				throw new UnsupportedOperationException();
			}

			public IColumnDescriptor[] setColumns(IColumnDescriptor[] value) {
				throw new UnsupportedOperationException();
			}

			public String isDeprecated() {
				return null;
			}
		};

		OutlinePage outlinePage= fIterationPlanEditor.getOutlinePage();
		// Flushing afterwards lets the outline rebuild under the new settings before the next
		// step.
		outlinePage.setPlanOutlineSettingsDEBUG(false, description);
		flushEventQueue();
	}
	
	/**
	 * Creating an instance does the whole wait, because the constructor calls execute. Java runs a
	 * subclass's field initializers only after this constructor returns, so run must not rely on
	 * them.
	 */
	protected abstract class Await {
		public Await() {
			execute();
		}
		
		protected void execute() {
			final ResolvedIterationPlan iterationPlan= getIterationPlan();
			final SimpleEventCondition eventsProcessed= new SimpleEventCondition();
			IPlanElementListener eventFiredListener= new IPlanElementListener() {

				public void planElementChanged(IPlanElementChangeEvent event) {
					if (acceptEvent(event)) {
						eventsProcessed.setEventTriggered();
					}
				}
			};
			// The listener is added before run, so events fired during run are caught, and is
			// removed in finally even when run or a wait fails.
			iterationPlan.addListener(eventFiredListener);
			try {
				run();
				// Waits first for one accepted change event, then for the plan checker pass that
				// follows.
				awaitEvent(eventsProcessed);
				awaitEvent(getIterationPlan().getPlanCheckerDoneCondition());
			} finally {
				iterationPlan.removeListener(eventFiredListener);
			}
		}

		/**
		 * Walks the event's delta tree and returns true when any visited delta is accepted; the
		 * one-element array lets the anonymous visitor set the result.
		 */
		boolean acceptEvent(IPlanElementChangeEvent event) {
			String prefix= String.format("[%s - %s]", Thread.currentThread().getName(), Integer.toHexString(event.hashCode()));
			if (VERBOSE_DEBUGGING) {
				StringBuilder sb= new StringBuilder();
				IPlanElementDelta delta= event.getDelta();
				dumpDelta(sb, delta);
				System.out.println(prefix + " received event: " + sb.toString());
			}
			final boolean[] result= new boolean[1];
			event.getDelta().accept(new IPlanElementDeltaVisitor() {
				public boolean visit(IPlanElementDelta delta) {
					if (acceptDelta(delta)) {
						result[0]= true;
						// Returning false skips the children of the accepted delta, since the
						// answer is already known.
						return false;
					} else {
						return true;
					}
				}
			});
			if (VERBOSE_DEBUGGING) {
				System.out.println(prefix + " accepted: " + result[0]);
			}
			return result[0];
		}
		
		/**
		 * Accepts any delta, so by default any change event ends the wait; override it to wait for
		 * a specific change.
		 */
		boolean acceptDelta(IPlanElementDelta  delta) {
			return true;
		}
		
		abstract void run();
	
		/**
		 * Appends a one-line text form of a delta and, recursively, its children in braces;
		 * elements that are neither the plan nor a plan item print nothing after the label.
		 */
		private void dumpDelta(StringBuilder target, IPlanElementDelta delta) {
			PlanElement planElement= delta.getPlanElement();
			target.append("chgId: ").append(Integer.toHexString(delta.hashCode())).append(", ");
			target.append("element: ");
			if (planElement instanceof ResolvedIterationPlan) {
				target.append("RIP# ").append(Integer.toHexString(planElement.hashCode()));
			} else if (planElement instanceof PlanItem) {
				PlanItem item= (PlanItem) planElement;
				target.append("PlanElement #").append(item.getId());
			}
			target.append(", change: ");
			if (delta.isAdded()) {
				target.append("add ");
			}
			if (delta.isChanged()) {
				target.append("changed ");
			}
			if (delta.isContentChange()) {
				target.append("content ");
			}
			if (delta.isDeleted()) {
				target.append("deleted ");
			}
			if (delta.isMoveChange()) {
				target.append("moveChange ");
			}
			if (delta.isRemoved()) {
				target.append("removed ");
			}
			if (delta.isStructuralChange()) {
				target.append("structural ");
			}
			target.append(", ");
			// Null and empty attribute or child arrays add no section.
			if (delta.getAttributeDeltas() != null && delta.getAttributeDeltas().length > 0) {
				target.append("attributes: [");
				for (IPlanAttributeDelta attrDelta: delta.getAttributeDeltas()) {
					target.append(attrDelta.getAttribute().getId()).append(", ");
				}
				target.append("], ");
			}
			if (delta.getChildren() != null && delta.getChildren().length > 0) {
				target.append("children: [");
				for (IPlanElementDelta subDelta: delta.getChildren()) {
					target.append("{");
					dumpDelta(target, subDelta);
					target.append("}, ");
				}
				target.append("], ");
			}
		}
	
	}

	protected IterationPlanViewModel getViewModel() {
		return fIterationPlanEditor.getOutlinePage().getViewModel();
	}
	
	protected PlanItemOutlineViewer getViewer() {
		// The casts assume the outline page uses a PlanItemOutlineViewer and PlanItemOutline; any
		// other type throws ClassCastException.
		return (PlanItemOutlineViewer) getViewModel().getViewer();
	}
	
	protected PlanItemOutline getOutline() {
		return (PlanItemOutline) getViewer().getOutline();
	}

	/**
	 * Singleton group mode naming the owner grouping provider, with no parameters; pass INSTANCE
	 * to setOutlineViewOptions.
	 */
	static final class OwnerGroupMode extends DefaultPlanType.AbstractPlanConfigurationElement implements IGroupModeDescription {
		public static final IGroupModeDescription INSTANCE= new OwnerGroupMode();

		public String getDescription() {
			return null;
		}

		public String getDisplayName() {
			return "Group By Owner";
		}

		public String getId() {
			return "com.ibm.team.apt.testing.grouping.owner";
		}

		public String getImplementationName() {
			return "com.ibm.team.apt.shared.ui.internal.structure.OwnerGroupProvider";
		}

		public IParameter[] getParameters() {
			return new IParameter[0];
		}
	}
	
	/**
	 * Singleton scheduler description naming the agile scheduler, with no parameters.
	 */
	static final class AgileScheduler extends DefaultPlanType.AbstractPlanConfigurationElement implements ISchedulerDescription {

		public static final ISchedulerDescription INSTANCE= new AgileScheduler();

		public String getDescription() {
			return null;
		}

		public String getDisplayName() {
			return "Agile Scheduler";
		}

		public String getId() {
			return "com.ibm.team.apt.scheduler.agileScheduler";
		}

		public String getImplementationName() {
			return "com.ibm.team.apt.shared.client.internal.scheduler.AgileScheduler";
		}

		public IParameter[] getParameters() {
			return new IParameter[0];
		}
		
	}

	/**
	 * Singleton filter description naming the resolved-items filter, with no parameters.
	 */
	static final class ResolvedFilter extends DefaultPlanType.AbstractPlanConfigurationElement implements IFilterDescription {
		public static final IFilterDescription INSTANCE= new ResolvedFilter();

		public String getDescription() {
			return null;
		}

		public String getDisplayName() {
			return "Resolved Items";
		}

		public String getId() {
			return "com.ibm.team.apt.testing.filter.resolved";
		}

		public String getImplementationName() {
			return "com.ibm.team.apt.shared.ui.internal.filter.ResolvedFilter";
		}

		public IParameter[] getParameters() {
			return new IParameter[0];
		}
	}

	/**
	 * Singleton filter description naming the no-estimate filter, with no parameters.
	 */
	static final class NoEstimateFilter extends DefaultPlanType.AbstractPlanConfigurationElement implements IFilterDescription {
		public static final IFilterDescription INSTANCE= new NoEstimateFilter();

		public String getDescription() {
			return null;
		}

		public String getDisplayName() {
			return "Un-Estimated Items";
		}

		public String getId() {
			return "com.ibm.team.apt.testing.filter.noestimate";
		}

		public String getImplementationName() {
			return "com.ibm.team.apt.shared.ui.internal.filter.NoEstimateFilter";
		}

		public IParameter[] getParameters() {
			return new IParameter[0];
		}
	}

	/**
	 * Uses the generic sorter with parameters selecting the plan item id attribute in descending
	 * order.
	 */
	static final class CreationDateSortMode extends DefaultPlanType.AbstractPlanConfigurationElement implements ISortModeDescription {
		public final static ISortModeDescription INSTANCE= new CreationDateSortMode();

		public String getDescription() {
			return null;
		}

		public String getDisplayName() {
			return "Sort By Creation Date";
		}

		public String getId() {
			return "com.ibm.team.apt.testing.sort.creation";
		}

		public String getImplementationName() {
			return "com.ibm.team.apt.shared.ui.internal.sortmode.GenericPlanItemSorter";
		}

		public IParameter[] getParameters() {
			return new IParameter[] {
					createParameter("attribute", "com.ibm.team.apt.attribute.planitem.id"),
					createParameter("sortorder", "descending"),
			};
		}
	}

	/**
	 * Same generic sorter, keyed on the priority attribute in descending order.
	 */
	static final class PrioritySortMode extends DefaultPlanType.AbstractPlanConfigurationElement implements ISortModeDescription {
		public final static ISortModeDescription INSTANCE= new PrioritySortMode();

		public String getDescription() {
			return null;
		}

		public String getDisplayName() {
			return "Sort By Priority";
		}

		public String getId() {
			return "com.ibm.team.apt.testing.sort.priority";
		}

		public String getImplementationName() {
			return "com.ibm.team.apt.shared.ui.internal.sortmode.GenericPlanItemSorter";
		}

		public IParameter[] getParameters() {
			return new IParameter[] {
					createParameter("attribute", "com.ibm.team.apt.attribute.planitem.priority"),
					createParameter("sortorder", "descending"),
			};
		}
	}

	/**
	 * Same generic sorter, keyed on the estimate attribute in descending order.
	 */
	static final class EstimateSortMode extends DefaultPlanType.AbstractPlanConfigurationElement implements ISortModeDescription {
		public final static ISortModeDescription INSTANCE= new EstimateSortMode();

		public String getDescription() {
			return null;
		}

		public String getDisplayName() {
			return "Sort By Estimate";
		}

		public String getId() {
			return "com.ibm.team.apt.testing.sort.estimate";
		}

		public String getImplementationName() {
			return "com.ibm.team.apt.shared.ui.internal.sortmode.GenericPlanItemSorter";
		}

		public IParameter[] getParameters() {
			return new IParameter[] {
					createParameter("attribute", "com.ibm.team.apt.attribute.planitem.estimate"),
					createParameter("sortorder", "descending"),
			};
		}
	}

	/**
	 * Gets an empty IParameter from the factory and fills in key and value; used for the sort mode
	 * parameters.
	 */
	static IParameter createParameter(String key, String value) {
		IParameter result= (IParameter) ConfigurationElementFactory.emptyInstance(IParameter.class);
		result.setKey(key);
		result.setValue(value);
		return result;
	}
	
	
}
