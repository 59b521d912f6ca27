/*
 * Shows a tree dialog for picking an iteration, or only a development line, and loads the tree in
 * the background. The nested content provider resolves the input on a job through a
 * DeferredTreeContentManager. A project area becomes its sorted development lines, or the
 * iterations of its only line. A team area or line becomes that line's top-level iterations. Once
 * an IterationStructure exists, children are read straight from it. A UI job then selects the
 * iteration to reveal and sets the fetched flag, which updateStatus reads; the optional checkbox
 * makes the validator require a deliverable and clears that flag.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.icu.text.Collator;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.util.IterationStructure;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.progress.UIJob;

public class IterationSelectionDialog extends ElementTreeSelectionDialog {

	/**
	 * Acts as its own deferred adapter, so every background fetch started by the manager ends up
	 * in fetchDeferredChildren on this same object.
	 */
	static class IterationContentProvider implements ITreeContentProvider, IDeferredWorkbenchAdapter {

		private DeferredTreeContentManager fManager;
		private StandardLabelProvider fLabelProvider;
		/**
		 * Set in inputChanged, then used by the selection UI job and by the dialog's checkbox
		 * listener.
		 */
		Viewer fViewer;
		private Object fInput;

		private boolean fShowDevLinesOnly;

		/**
		 * Iteration to select once loading ends; when null the selection is cleared instead.
		 */
		IIterationHandle fToResolve;

		/**
		 * Stays null until the first background fetch builds it; while null, hasChildren answers
		 * true and getChildren defers to the manager.
		 */
		IterationStructure fIterationStructure;

		/**
		 * Set to true by the selection UI job and reset by the checkbox listener; updateStatus
		 * reads it to decide how much of a status to show.
		 */
		boolean fFetched;

		public IterationContentProvider(IIterationHandle toResolve, boolean showDevLinesOnly) {
			fShowDevLinesOnly = showDevLinesOnly;
			fToResolve = toResolve;
			// Each new provider overwrites the static field, so the checkbox listener acts on the
			// most recently constructed provider.
			fIterationContentProvider = this;
		}

		public synchronized boolean getFetched() {
			return fFetched;
		}

		public void setFetched(boolean fetched) {
			fFetched = fetched;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			fViewer = viewer;
			// The manager is built once per provider and kept across input changes; its adapter
			// override routes every element, whatever its type, to this provider.
			if (fManager == null) {
				fManager = new DeferredTreeContentManager(this, (AbstractTreeViewer) viewer) {
					@Override
					protected IDeferredWorkbenchAdapter getAdapter(Object element) {
						return IterationContentProvider.this;
					}
				};
			}
			if (fLabelProvider == null) {
				fLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
			}

			fInput = newInput;
		}

		public void dispose() {
			fManager = null;
			if (fLabelProvider != null) {
				fLabelProvider.dispose();
			}
		}

		public Object[] getElements(Object inputElement) {
			// Before inputChanged, or after dispose, the viewer gets one placeholder object
			// instead of real elements.
			if (fManager == null) {
				return new Object[] {new Object()};
			}
			return getChildren(inputElement);
		}

		public boolean hasChildren(Object element) {
			if (element instanceof IDevelopmentLine && fIterationStructure != null) {
				// A line counts as a leaf in lines-only mode or when it holds no iteration handles
				// at all; the handles are counted before any filtering.
				if (fShowDevLinesOnly || ((IDevelopmentLine) element).getIterations().length <= 0)
					return false;
				else
					return true;
			}
			if (element instanceof IIteration && fIterationStructure != null) {
				// An iteration is expandable only if at least one child survives the shown and
				// not-archived filter.
				if (getIterations(((IIteration) element).getChildren()).length <= 0)
					return false;
				else
					return true;
			}
			// Input handles, and any element seen before the structure loads, are reported
			// expandable so the viewer asks for their children.
			return true;
		}

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof IDevelopmentLineHandle && fIterationStructure != null) {
				IDevelopmentLine devLine = fIterationStructure.getDevelopmentLine((IDevelopmentLineHandle) parentElement);
				// Unlike the iteration branch below, these top-level iterations are not passed
				// through the shown and not-archived filter.
				return fIterationStructure.getIterations(devLine.getIterations()).toArray();
			}
			if (parentElement instanceof IIteration && fIterationStructure != null) {
				return getIterations(((IIteration) parentElement).getChildren());

			}
			// Returns the manager's pending placeholder and schedules fetchDeferredChildren on a
			// job.
			return fManager.getChildren(parentElement);
		}

		public Object getParent(Object element) {
			if (element instanceof IDevelopmentLine && fInput instanceof IProjectArea) {
				return fInput;
			}
			if (element instanceof IIteration && fIterationStructure != null) {
				IIterationHandle parent = ((IIteration) element).getParent();
				// A top-level iteration has no parent iteration, so the dialog input stands in as
				// its parent.
				if (parent == null) {
					return fInput;
				}
				return fIterationStructure.getIterations(new IIterationHandle[] {parent});
			}
			return null;
		}

		/**
		 * Runs off the UI thread and turns the element into a more complete item stage by stage;
		 * each remote step takes one tick on its own sub-monitor.
		 */
		public void fetchDeferredChildren(Object inputElement, IElementCollector collector, IProgressMonitor monitor) {
			try {
				IItemManager manager = null;
				Object element = inputElement;
				// The item manager is only derived from an item handle; the later handle fetches
				// use it.
				if (element instanceof IItemHandle) {
					manager = PlanningClientPlugin.getTeamRepository((IItemHandle) element).itemManager();
				}

				if (inputElement instanceof IProjectAreaHandle && !(inputElement instanceof IProjectArea)) {
					element = manager.fetchCompleteItem((IProjectAreaHandle) inputElement, 0, new SubProgressMonitor(monitor, 1));
				}

				if (element instanceof IProjectArea) {

					fIterationStructure = IterationStructure.create((IProjectArea) element, new SubProgressMonitor(monitor, 1));
					ItemList<IDevelopmentLine> developmentLines = fIterationStructure.getDevelopmentLines(false);
					// With exactly one line, the line itself is hidden and the code falls through
					// so its iterations become the top-level rows. With three lines, the three are
					// sorted by collated name, added, and the method returns.
					if (developmentLines.size() == 1) {
						element = developmentLines.get(0);
					} else {
						ItemCollections.sort(developmentLines, new Comparator<IDevelopmentLine>() {
							private Collator collator;
							{
								collator = CollatorCache.getInstance();
							}

							public int compare(IDevelopmentLine o1, IDevelopmentLine o2) {
								return collator.compare(o1.getName(), o2.getName());
							}
						});
						collector.add(developmentLines.toArray(), new SubProgressMonitor(monitor, 1));
						return;
					}
				}
				// A team area is mapped to its development line by the auditable client.
				if (element instanceof ITeamAreaHandle) {
					ITeamAreaHandle handle = ((ITeamAreaHandle) element);
					element = PlanningClientPlugin.getAuditableClient(handle).getDevelopmentLine(handle, new SubProgressMonitor(monitor, 1));
				}

				if (element instanceof IDevelopmentLineHandle && !(element instanceof IDevelopmentLine)) {
					element = manager.fetchCompleteItem((IDevelopmentLineHandle) element, 0, new SubProgressMonitor(monitor, 1));
				}
				if (element instanceof IDevelopmentLine) {
					IDevelopmentLine line = (IDevelopmentLine) element;
					// The single-line project-area path already built the structure, so it is
					// reused here.
					if (fIterationStructure == null) {
						fIterationStructure = IterationStructure.create(line.getProjectArea(), new SubProgressMonitor(monitor, 1));
					}
					collector.add(getIterations(line.getIterations()), new SubProgressMonitor(monitor, 1));
					// Only this path marks the tree as fetched; the multi-line project-area path
					// returns first. The selection is set on the UI thread, with reveal on, after
					// the top-level iterations are handed to the collector.
					new UIJob(Messages.IterationSelectionDialog_JOB_SET_SELECTION) {

						public IStatus runInUIThread(IProgressMonitor uiMonitor) {
							if (fToResolve != null) {
								fViewer.setSelection(new StructuredSelection(fIterationStructure.getIteration(fToResolve)), true);
							} else {
								fViewer.setSelection(StructuredSelection.EMPTY);
							}
							fFetched = true;
							return Status.OK_STATUS;
						}
					}.schedule();

				} else if (element instanceof IIteration) {
					IIteration iteration = (IIteration) element;
					collector.add(getIterations(iteration.getChildren()), new SubProgressMonitor(monitor, 1));
				}
			} catch (TeamRepositoryException e) {
				// the element could not be fetched; the node stays without children
			} finally {
				// Runs on every path, including the early return and a failed fetch, so the viewer
				// can drop its pending placeholder.
				collector.done();
				monitor.done();
			}

		}

		/**
		 * Needs fIterationStructure to be built and keeps the order of the handles. Example:
		 * handles for A (archived), B, and C (not shown) give just [B].
		 */
		public IIteration[] getIterations(IIterationHandle[] handles) {
			ItemList<IIteration> iterations = fIterationStructure.getIterations(handles);
			List<IIteration> result = new ArrayList<IIteration>();
			for (IIteration iteration : iterations) {
				if (fIterationStructure.showIteration(iteration) && !iteration.isArchived()) {
					result.add(iteration);
				}
			}
			return result.toArray(new IIteration[result.size()]);
		}

		public ISchedulingRule getRule(Object object) {
			// No scheduling rule, so fetch jobs run without a mutual-exclusion constraint.
			return null;
		}

		public boolean isContainer() {
			return true;
		}

		public ImageDescriptor getImageDescriptor(Object object) {
			return null;
		}

		public String getLabel(Object o) {
			// Relies on the label provider created in inputChanged.
			return fLabelProvider.getText(o);
		}

	}

	private final boolean fShowCheckBox;

	/**
	 * Null unless the checkbox is shown; the validator then always demands a deliverable.
	 */
	private Button fExcludeIterationsNotInRelease;

	private static IterationContentProvider fIterationContentProvider;

	private static class LabelProvider extends StandardLabelProvider {

		public LabelProvider() {
			super(new ElementRemovedNotifierImpl());
		}

		@Override
		public void updateLabel(ViewerLabel label, Object element) {
			super.updateLabel(label, element);
		}

	}

	public IterationSelectionDialog(Shell parent, IIterationHandle toReveal, boolean showCheckBox) {
		this(parent, toReveal, false, showCheckBox);
	}

	public IterationSelectionDialog(Shell parent, boolean showDevLinesOnly, boolean showCheckBox) {
		this(parent, null, showDevLinesOnly, showCheckBox);
	}

	/**
	 * All other constructors delegate here; in lines-only mode the tree stops at development lines
	 * and the texts switch to timeline wording.
	 */
	public IterationSelectionDialog(Shell parent, IIterationHandle toReveal, final boolean showDevLinesOnly, boolean showCheckBox) {
		super(parent, new LabelProvider(), new IterationContentProvider(toReveal, showDevLinesOnly));
		fShowCheckBox = showCheckBox;

		setMessage(showDevLinesOnly ? Messages.IterationSelectionDialog_MSG_SELECT_TIMELINE : Messages.IterationSelectionDialog_MSG_SELECT_ITERATION);
		setTitle(showDevLinesOnly ? Messages.IterationSelectionDialog_TITLE_SELECT_TIMELINE : Messages.IterationSelectionDialog_SELECT_ITERATION);
		setValidator(new ISelectionStatusValidator() {
			public IStatus validate(Object[] selection) {
				// In lines-only mode any non-empty selection is accepted.
				if (showDevLinesOnly) {
					if (selection.length == 0) {
						return new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), Messages.IterationSelectionDialog_MSG_SELECT_DEV_LINE);
					}
					return new Status(IStatus.OK, PlanningUIPlugin.getPluginId(), ""); //$NON-NLS-1$
				} else {
					// Only the first selected element is checked, and it must be an iteration.
					if (selection.length == 0 || !(selection[0] instanceof IIteration)) {
						return new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), Messages.IterationSelectionDialog_MSG_SELECT_ITERATION);
					}

					IIteration iteration = (IIteration) selection[0];
					// Without the checkbox, or with it checked, an iteration with no deliverable
					// is rejected; with it unchecked, any iteration passes.
					if ((fExcludeIterationsNotInRelease != null && fExcludeIterationsNotInRelease.getSelection() && !iteration.hasDeliverable()) || (fExcludeIterationsNotInRelease == null && !iteration.hasDeliverable())) {
						return new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), Messages.IterationSelectionDialog_NO_RELEASE_SCHEDULED);
					} else {
						return new Status(IStatus.OK, PlanningUIPlugin.getPluginId(), ""); //$NON-NLS-1$
					}
				}
			}
		});

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control result = super.createDialogArea(parent);
		UI.hookHelpListener(result, "com.ibm.team.apt.ide.ui.dialog_select_iteration"); //$NON-NLS-1$
		if (fShowCheckBox) {
			// The checkbox is added to the parent composite, starts checked, and is laid out
			// across three columns with a small indent.
			fExcludeIterationsNotInRelease = new Button(parent, SWT.CHECK);
			fExcludeIterationsNotInRelease.setText(Messages.IterationSelectionDialog_EXCLUDE_ITERATIONS_WITHOUT_RELEASE);
			fExcludeIterationsNotInRelease.setSelection(true);
			fExcludeIterationsNotInRelease.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Clearing the flag makes updateStatus disable OK on errors again until a
					// later fetch sets it, and the refresh makes the viewer rebuild its children.
					fIterationContentProvider.setFetched(false);
					fIterationContentProvider.fViewer.refresh();

				}

			});
			GridDataFactory.swtDefaults().indent(11, 0).span(3, 0).applyTo(fExcludeIterationsNotInRelease);
		}
		return result;
	}

	@Override
	protected void updateStatus(IStatus status) {

		// Until the fetch ends, an error status only disables OK and never reaches the base class;
		// once fetched, or with no viewer or provider yet, the base handling applies unchanged.
		if (getTreeViewer() != null && getTreeViewer().getContentProvider() != null) {
			IterationContentProvider contentProvider = (IterationContentProvider) getTreeViewer().getContentProvider();
			if (contentProvider.getFetched()) {
				super.updateStatus(status);
				return;
			}
			if (status.getSeverity() == IStatus.ERROR) {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			} else {
				super.updateStatus(status);
			}
		} else {
			super.updateStatus(status);
		}
	}
}
