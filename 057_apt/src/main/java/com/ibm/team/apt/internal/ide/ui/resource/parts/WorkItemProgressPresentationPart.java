/*
 * Shows a work item's progress in the work item editor as a painted bar with a progress text and a
 * quality text beneath it, and computes that progress off the UI thread. setInput binds the part
 * to the working copy of a resolved editor input. It registers a working-copy listener and a
 * presentation updater keyed on the references attribute, then starts refreshProgress; dispose and
 * every later setInput unregister both first. refreshProgress runs a background job that fills
 * fProgressInformation and may replace fLabelProvider, then hands update to the UI thread, which
 * feeds the drawing strategy and rewrites the labels. A revert of the working copy or a change to
 * parent or child links triggers the same refresh, and tooltips on all three controls render the
 * current progress information as HTML.
 */
package com.ibm.team.apt.internal.ide.ui.resource.parts;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.progress.ProgressScriptEnvironment;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.ide.ui.preview.ProgressInformationDomainAdapter;
import com.ibm.team.apt.internal.ide.ui.progress.ProgressBarDrawingStrategy;
import com.ibm.team.apt.internal.ide.ui.progress.ProgressIDE;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarResources;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.jface.DoubleBufferPainter;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ReferencesChangeDetails;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.TeamFormUtil;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public final class WorkItemProgressPresentationPart extends PresentationPart {
	/**
	 * Listens to events firing by work item working copies: If the working copy of the
	 * work item containing the progress presentation was reverted, the progress information
	 * has to be refreshed.
	 */
	private final class WorkItemWorkingCopyListener implements IWorkingCopyListener {
		/**
		 * Acts only on a "reverted" event whose source is the bound working copy, and only while
		 * the content composite exists and is not disposed. The listener is registered on the
		 * repository's working-copy manager rather than on one working copy, so the source check
		 * filters out events for other work items.
		 */
		public void workingCopyEvent(WorkingCopyEvent event) {
			Assert.isNotNull(event);
			if (fWorkingCopy != null)
				if (event.getSource().equals(fWorkingCopy))
					if (fComposite != null && !fComposite.isDisposed())
						if ("reverted".equals(event.getType())) { //$NON-NLS-1$
							refreshProgress();
						}
		}
	}
	
	/**
	 * Kept as one instance so that removeWorkingCopyListener in removeListeners receives the same
	 * object that addListeners registered.
	 */
	private final WorkItemWorkingCopyListener fListener = new WorkItemWorkingCopyListener();
	
	/**
	 * Null while the input is unresolved or after dispose; addListeners and removeListeners both
	 * return at once in that case.
	 */
	private WorkItemWorkingCopy fWorkingCopy;
	/**
	 * Starts as the script-created provider from createContent and is replaced by the background
	 * job once the complexity attribute is known; the drawing strategy must be handed the same
	 * provider each time.
	 */
	private IProgressLabelProvider fLabelProvider;
	/**
	 * Written by the background job and read by update and by the tooltips; it stays null until
	 * the first job for a bound work item completes.
	 */
	private IProgressInformation fProgressInformation;
	private Label fLabel;
	private Composite fComposite;
	private Label fLblProgress;
	private Label fLblQuality;
	private Canvas fCvsProgress;
	private ProgressBarDrawingStrategy fDrawingStrategy;

	/**
	 * Builds an optional caption label and a two-column composite: the canvas spans both columns,
	 * with the progress label on the left and the quality label on the right below it. The label
	 * provider is created before the canvas because the drawing strategy and the initial label
	 * texts, taken from getProgressText(null) and getQualityText(null), need it.
	 */
	public void createContent(ITeamFormLayout formLayout) {
		Assert.isNotNull(formLayout);
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		if (isLabelVisible()) {
			String labelString = getLabel();
			// With no configured label the default display name is used as is; a configured label
			// is formatted through ATTRNAME_COLON instead.
			if (labelString == null) {
				labelString = Messages.WorkItemProgressPresentationPart_DISPLAY_NAME;
			} else {
				labelString = NLS.bind(ATTRNAME_COLON, labelString);
			}
			fLabel = toolkit.createLabel(parent, labelString, SWT.NONE, getBackgroundStyle());
			fLabel.setToolTipText(getDescription());
			formLayout.add(fLabel, "label"); //$NON-NLS-1$
		}

		fComposite = toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle());
		TeamFormLayouts.setLayoutData(fComposite, ITeamFormData.SINGLE_LINE_FIXED.addOffset(4, 0));
		formLayout.add(fComposite, "content"); //$NON-NLS-1$
		
		// Zero spacing keeps the canvas flush against the two labels in the row below it.
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).applyTo(fComposite);
		fLabelProvider =
			(IProgressLabelProvider) ScriptUtilities.newInstance(
				ProgressScriptEnvironment.createScriptEnvironment(),
				IProgressLabelProvider.class,
				"com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider2"); //$NON-NLS-1$
		// The double-buffered painter below draws the whole client area through the drawing
		// strategy, so SWT need not clear the background first.
		fCvsProgress = new Canvas(fComposite, SWT.NO_BACKGROUND);
		toolkit.adapt(fCvsProgress);
		BarResources resources = new BarResources(fCvsProgress);
		fDrawingStrategy = new ProgressBarDrawingStrategy(resources);
		fDrawingStrategy.setLabelProvider(fLabelProvider);
		// The height hint from computeMinimalHeight keeps the bar at least as tall as the strategy
		// needs to draw it, while grab lets it take any extra width.
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).hint(SWT.DEFAULT, fDrawingStrategy.computeMinimalHeight()).applyTo(fCvsProgress);
		new DoubleBufferPainter(fCvsProgress) {
			// Each paint delegates to the drawing strategy with the canvas client area, so the bar
			// shows whatever input and label provider the strategy holds at repaint time.
			public void doPaint(PaintEvent e) {
				fDrawingStrategy.paint(e.gc, fCvsProgress.getClientArea());
			}
		};
		
		fLblProgress = toolkit.createLabel(fComposite, fLabelProvider.getProgressText(null));
		fLblProgress.setFont(resources.getMessageFont());
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(fLblProgress);
		
		fLblQuality = toolkit.createLabel(fComposite, fLabelProvider.getQualityText(null));
		fLblQuality.setFont(resources.getMessageFont());
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(fLblQuality);
		
		// All three controls show the same tooltip element, opening on focus but not on selection.
		new ProgressTooltipSupport(fCvsProgress, true, false);
		new ProgressTooltipSupport(fLblProgress, true, false);
		new ProgressTooltipSupport(fLblQuality, true, false);
	}

	protected void doUpdateReadOnly(boolean isReadOnly) {
		// IGNORE, this control does not offer write access to the underlying work item
	}

	protected boolean isDirty() {
		return false; // This control is always 'clean', as models it does important information is always derived from the work item.
	}

	/**
	 * This methods dispatches an asynchronous job to calculate the progress information
	 * for the work item represented by this presentation part. Upon completion, back in
	 * the UI thread, the progress bar drawing strategy will be initialized with the
	 * progress information model and then repainted.
	 */
	private void refreshProgress() {
		// The work item is read from the working copy before the job is scheduled, so the job does
		// not read fWorkingCopy, which setInput or dispose may change later.
		final IWorkItem workItem = fWorkingCopy.getWorkItem();
		new FoundationJob(Messages.WorkItemProgressPresentationPart_JOB_COMPUTE_PROGRESS) {
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				// For a new item the information is built directly with the arguments TRUE and
				// null, and the label provider and drawing strategy keep their current provider.
				if (workItem.isNewItem()) {
					// There is no related progress information for new work items
					fProgressInformation =
						(IProgressInformation) ScriptUtilities.newInstance(
							ProgressScriptEnvironment.createScriptEnvironment(),
							IProgressInformation.class, "com.ibm.team.apt.shared.client.internal.progress.ProgressInformation", Boolean.TRUE, null); //$NON-NLS-1$
				} else {
					IIterationPlanClient planClient = PlanningClientPlugin.getIterationPlanClient(workItem);
					// Two units of work, one for fetching the progress and one for looking up the
					// project area's complexity attribute.
					SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
					fProgressInformation = planClient.fetchWorkItemProgress(workItem, subMonitor.newChild(1));
					IComplexityAttribute complexityAttribute =
						planClient.findComplexityAttribute(workItem.getProjectArea(), subMonitor.newChild(1));
					// The provider is rebuilt from the project area's complexity attribute on
					// every refresh of an existing item.
					fLabelProvider = ProgressIDE.newLabelProvider(ProgressScriptEnvironment.createScriptEnvironment(), complexityAttribute);
					// Without invoking the drawing strategy's "setLabelProvider(IProgressLabelProvider)"
					// method the computed progress label would not show up in the progress component
					fDrawingStrategy.setLabelProvider(fLabelProvider);
				}
				// update touches SWT widgets, so it is run synchronously through fComposite rather
				// than from the job thread, and the job returns only after it finishes.
				UI.syncExec(fComposite, new Runnable() {
					public void run() {
						update();
					}
				});
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Returns early if any of the three controls is missing or disposed, for example when setInput
	 * runs before createContent or after the editor has closed. Otherwise it pushes the
	 * information into the strategy, repaints the canvas at once through redraw followed by
	 * update, rewrites both labels, and relayouts the form because the text lengths may change.
	 */
	protected void update() {
		if (fCvsProgress == null | fLblProgress == null | fLblQuality == null)
			return;
		if (fCvsProgress.isDisposed() | fLblProgress.isDisposed() | fLblQuality.isDisposed())
			return;
		fDrawingStrategy.setInput(fProgressInformation);
		fCvsProgress.redraw(); fCvsProgress.update();
		fLblProgress.setText(fLabelProvider.getProgressText(fProgressInformation));
		fLblQuality.setText(fLabelProvider.getQualityText(fProgressInformation));
		Util.updateFormLayout(new Control[] {fCvsProgress, fLblProgress, fLblQuality});
	}

	/**
	 * Listeners are removed before fWorkingCopy is cleared, because removeListeners needs the
	 * working copy to find the repository's manager and does nothing once it is null.
	 */
	public void dispose() {
		removeListeners();
		fWorkingCopy = null;
		super.dispose();
	}

	/**
	 * The updater is registered only when the site adapts to PresentationHandlerManager. It gets a
	 * clone of this part's descriptor whose attribute id is "references", so that attributeChanged
	 * is called for link changes while the part's own descriptor stays unchanged.
	 */
	private void addListeners() {
		if (fWorkingCopy == null) {
			return;
		}
		IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(fWorkingCopy.getTeamRepository());
		final IWorkItemWorkingCopyManager wcManager = workItemClient.getWorkItemWorkingCopyManager();
		wcManager.addWorkingCopyListener(fListener);
		PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
		if (mgr != null) {
			PresentationDescriptor desc = Util.cloneDescriptor(getPresentation());
			desc.setAttributeId(WorkItemAttributes.getPropertyIdentifier("references")); //$NON-NLS-1$
			mgr.addPresentationUpdater(fPresentationUpdater, desc);
		}
	}

	private void removeListeners() {
		if (fWorkingCopy == null) {
			return;
		}
		IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(fWorkingCopy.getTeamRepository());
		final IWorkItemWorkingCopyManager wcManager = workItemClient.getWorkItemWorkingCopyManager();
		wcManager.removeWorkingCopyListener(fListener);
		PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
		if (mgr != null) {
			mgr.removePresentationUpdater(fPresentationUpdater);
		}
	}

	/**
	 * Unregisters from the previous working copy first, so the listener is never added twice or
	 * left on an old manager. The final update runs at once, before the job has finished, so the
	 * controls show the previously held information until the job's own update call.
	 */
	public void setInput(Object input) {
		removeListeners();
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
			WorkItemEditorInput workItemInput = (WorkItemEditorInput) input;
			fWorkingCopy = workItemInput.getWorkingCopy();
			addListeners();
			refreshProgress();
		} else {
			fWorkingCopy = null;
		}
		update();
	}
	
	/**
	 * Tool tip support that shows the current progress information as HTML markup.
	 */
	private class ProgressTooltipSupport extends TooltipSupport {

		/**
		 * Creates a tool tip support for the given control and activation parameters.
		 * 
		 * @param control
		 *           - the control for which this tool tip support will display tool tips
		 */
		public ProgressTooltipSupport(Control control, boolean showOnFocus, boolean showOnSelection) {
			super(control, showOnFocus, showOnSelection);
		}

		/*
		 * @see com.ibm.team.jface.tooltip.TooltipSupport#getElement(org.eclipse.swt.widgets.Control, int, int)
		 */
		public Object getElement(Control control, int xAbs, int yAbs) {
			// Ignores the position: every point of the control maps to the same element, the
			// current progress information.
			return fProgressInformation;
		}

		/*
		 * @see com.ibm.team.jface.tooltip.TooltipSupport#getMarkupInBackground(com.ibm.team.jface.preview.IDomainAdapter, java.lang.Object, com.ibm.team.jface.preview.IDomainAdapter$Info, org.eclipse.core.runtime.IProgressMonitor)
		 */
		protected String getMarkupInBackground(IDomainAdapter domainAdapter, Object element, IDomainAdapter.Info domainInfo, IProgressMonitor monitor) {
			// Builds a complete HTML document whose head carries a UTF-8 content-type meta entry
			// and whose body the domain adapter generates. The current label provider is passed
			// along so that the tooltip wording matches the labels under the bar.
			ProgressInformationDomainAdapter progressAdapter = (ProgressInformationDomainAdapter) domainAdapter;
			IProgressInformation progressInformation = (IProgressInformation) element;
			HashMap definitions = new HashMap();
			definitions.put("meta charset", "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
			StringBuffer body = new StringBuffer();
			progressAdapter.generateContentWithLabelProvider(definitions, body, progressInformation, fLabelProvider);
			StringBuffer contents = new StringBuffer();
			contents.append("<html><head>\n" ); //$NON-NLS-1$
			HTMLGenerator.getHeadDefinitions( contents, definitions );
			contents.append("\n</head><body>\n" ); //$NON-NLS-1$
			contents.append(body);
			contents.append("\n</body></html>\n" ); //$NON-NLS-1$
			return contents.toString();
		}
	}
	
	/**
	 * The presentation updater shows or hides the controls of this part and refreshes the
	 * progress when parent or child links of the work item change.
	 */
	private final IPresentationUpdater fPresentationUpdater= new AbstractPresentationUpdater() {

		// Shows or hides the caption and the content composite, skipping any that are null or
		// disposed, and relayouts only the controls it changed.
		public void setVisible(boolean isVisible) {
			List<Control> changedControls= new ArrayList<Control>();
			if (fLabel != null && !fLabel.isDisposed()) {
				TeamFormUtil.setVisible(fLabel, isVisible);
				changedControls.add(fLabel);
			}
			if (fComposite != null && !fComposite.isDisposed()) {
				TeamFormUtil.setVisible(fComposite, isVisible);
				changedControls.add(fComposite);
			}
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}

		// Reacts only to events that carry references change details. Added and removed references
		// are joined in one set, and the loop stops at the first reference whose endpoint is the
		// parent or child work items. So an event adding one "related" link and one child link
		// refreshes once, while one that changes only non-parent, non-child links refreshes
		// nothing.
		public void attributeChanged(WorkItemChangeEvent event) {
			// IGNORE other than references changes, this component is interested only in 'parent' and 'child' changes
			ReferencesChangeDetails referencesChangeDetails = (ReferencesChangeDetails)
					event.getAttributeChangeDetails("references", ReferencesChangeDetails.class); //$NON-NLS-1$
			if (referencesChangeDetails != null) {
				boolean affectsProgress = false;
				// Both the added and the removed links have to be regarded
				Collection<IReference> allChanges= new HashSet<IReference>(16);
				allChanges.addAll(referencesChangeDetails.getAdded());
				allChanges.addAll(referencesChangeDetails.getRemoved());
				for (IReference candidate: allChanges) {
					IEndPointDescriptor endpoint= WorkItemLinkTypes.getEndPointDescriptor(candidate);
					// Check if this reference contains links to either the parent or the child work
					// items: Either way the aggregated progress may have changed and needs to be
					// refreshed.
					if (WorkItemEndPoints.PARENT_WORK_ITEM.equals(endpoint) || WorkItemEndPoints.CHILD_WORK_ITEMS.equals(endpoint)) {
						affectsProgress= true;
						break;
					}
				}
				if (affectsProgress)
					refreshProgress();
			}
		}
	};
}
