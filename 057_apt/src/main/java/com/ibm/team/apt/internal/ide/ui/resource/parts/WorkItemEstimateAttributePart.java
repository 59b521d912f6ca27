/*
 * Edits the estimate and corrected-estimate durations of a work item in the editor form as two
 * label and text pairs, each checked and written in background jobs. Typing schedules a job that
 * parses the text, shows an error status if it is invalid and marks the working copy dirty. Losing
 * focus parses the text on the UI thread, rewrites it in canonical form and saves the value
 * through DurationSupport. Changes to either attribute schedule jobs that copy the stored value
 * back into its field. A shared update token, bumped by every setInput, makes jobs and UI
 * runnables from an older input drop their results, and per-attribute scheduling rules stop jobs
 * for the same attribute from running at once.
 */
package com.ibm.team.apt.internal.ide.ui.resource.parts;

import com.ibm.team.apt.internal.client.DurationSupport;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.resource.IProcessAreaInfo;
import com.ibm.team.apt.internal.client.resource.ResourcePlanningManager;
import com.ibm.team.apt.internal.client.util.WorkItems;
import com.ibm.team.apt.internal.common.util.EstimateOutputFormat;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedFormsText;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.AttributePart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.RequiredPropertyLabel;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public final class WorkItemEstimateAttributePart extends AttributePart {

	/*
	 * An ISchedulingRule which allows us to schedule work item updates using
	 * jobs that should not run in parallel.
	 */
	private static final class ExclusiveSchedulingRule implements ISchedulingRule {

		/**
		 * Attribute whose item id decides which other rules this one conflicts with.
		 */
		private final IAttribute fAttribute;

		ExclusiveSchedulingRule(IAttribute attribute) {
			fAttribute = attribute;
		}

		/**
		 * A rule contains only itself, so it is never nested inside another rule.
		 */
		public boolean contains(ISchedulingRule rule) {
			if (rule == this) {
				return true;
			}
			return false;
		}

		/**
		 * Two rules conflict when both guard attributes with the same item id, so jobs updating
		 * one attribute run one after another, even across separate part instances. The estimate
		 * rule and the correction rule guard different attributes, so their jobs may still
		 * overlap.
		 */
		public boolean isConflicting(ISchedulingRule rule) {
			if (rule instanceof ExclusiveSchedulingRule) {
				ExclusiveSchedulingRule extended = (ExclusiveSchedulingRule) rule;
				return extended.fAttribute.sameItemId(fAttribute);
			}
			return false;
		}

	}

	/**
	 * Base for the background jobs of this part; a subclass does its work in doRunProtected and
	 * sends its UI changes through runWithToken so they are dropped once the input has changed.
	 */
	private abstract class AttributePartUpdateJob extends FoundationJob {

		private final int fToken;

		AttributePartUpdateJob(String name) {
			super(name);
			// The token is read when the job is built on the UI thread, not when it runs, so an
			// input change made while the job waits in the queue makes it stale.
			fToken = fUpdateToken.get();
		}

		protected abstract IStatus doRunProtected(IProgressMonitor monitor) throws Exception;

		protected final int getToken() {
			return fToken;
		}

		@Override
		protected final IStatus runProtected(IProgressMonitor monitor) throws Exception {
			// DurationSupport is loaded lazily from the work item's project area on the first job
			// that runs. If it still cannot be obtained, the job is cancelled before any update is
			// made.
			if (fDurationSupport == null) {
				IWorkItem workItem = getWorkingCopy().getWorkItem();
				fDurationSupport = DurationSupport.FACTORY.getInstance(workItem.getProjectArea(), monitor);
			}
			if (fDurationSupport == null) {
				return Status.CANCEL_STATUS;
			}

			// A job whose input has been replaced since it was built reports OK and does nothing.
			if (fToken == fUpdateToken.get()) {
				return doRunProtected(monitor);
			} else {
				return Status.OK_STATUS;
			}
		}

		/**
		 * Runs the runnable synchronously on the field's display thread, checking the token there,
		 * because setInput may run between the job's own check and the UI call.
		 */
		protected final void runWithToken(DecoratedText field, final Runnable runnable) {
			Assert.isNotNull(runnable);
			syncExec(field, new Runnable() {
				public void run() {
					if (fToken == fUpdateToken.get()) {
						runnable.run();
					}
				}
			});
		}

		/**
		 * Checks the token on the calling thread and runs the runnable there, with no thread
		 * switch.
		 */
		protected final void runWithToken(final Runnable runnable) {
			Assert.isNotNull(runnable);
			if (fToken == fUpdateToken.get()) {
				runnable.run();
			}
		}

	}

	/**
	 * Shown while an enabled field has focus; error and warning statuses are never replaced by it.
	 */
	private static final Status INFO_STATUS = new Status(IStatus.INFO, PlanningUIPlugin.getPluginId(), Messages.WorkItemEstimateAttributePart_ESTIMATE_HINT);

	private static final Status ERROR_STATUS = new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), Messages.WorkItemEstimateAttributePart_INCOMPATIBLE_ATTRIBUTE_ID);

	/**
	 * Reads the attribute's value as a Long of milliseconds; a null value maps to
	 * Duration.UNSPECIFIED.
	 */
	private static final Duration getDuration(ResolvedWorkItem item, IAttribute attribute) {
		Long number = (Long) item.getValue(attribute);
		if (number != null) {
			return new Duration(number.longValue());
		}
		return Duration.UNSPECIFIED;
	}

	/**
	 * True only when the part's attribute has the built-in duration property id; any other
	 * attribute turns both fields into disabled, error-marked controls.
	 */
	boolean isBuiltInEstimationAttribute() {
		IAttribute estimateAttribute = getEstimateAttribute();
		String id = estimateAttribute.getIdentifier();
		return IWorkItem.DURATION_PROPERTY.equals(id);
	}

	/**
	 * Status to show when no parse error is pending. For a non-built-in attribute this also
	 * disables the text, so the error status sticks.
	 */
	private IStatus getIdleStatus(DecoratedText field) {
		if (isBuiltInEstimationAttribute()) {
			Text text = field.getText();
			if (text.isFocusControl() && text.isEnabled()) {
				return INFO_STATUS;
			}
			return Status.OK_STATUS;
		}

		field.getText().setEnabled(false);
		return ERROR_STATUS;
	}

	/**
	 * Upper limit for an entered duration: 52 weeks of work days. With 5 days per week and
	 * 28800000 ms per day it is 52 * 5 * 28800000 = 7,488,000,000 ms; the int product 52 * days is
	 * widened to long when multiplied by the long milliseconds per day.
	 */
	private static long getWorkYearMillis(DurationFormat format) {
		return 52 * format.getDaysPerWeek() * format.getMillisPerDay();
	}

	/**
	 * Null or empty text means no value, not an error. Anything longer than one work year is
	 * rejected with a ParseException naming the attribute, at offset 0.
	 */
	private static Duration parseDuration(String text, String name, DurationFormat format) throws ParseException {
		if (text == null || text.length() == 0) {
			return Duration.UNSPECIFIED;
		}

		Duration result = format.parse(text);
		if (result.longValue() > getWorkYearMillis(format)) {
			throw new ParseException(MessageFormat.format(Messages.WorkItemEstimateAttributePart_ONE_WORK_YEAR_HINT, name), 0);
		}

		return result;
	}

	/**
	 * Blocks the caller until the runnable has run on the text's display thread. It is skipped
	 * entirely when the widget or display is already disposed.
	 */
	private static void syncExec(DecoratedText field, final Runnable runnable) {

		final Text text = field.getText();
		if (text.isDisposed()) {
			return;
		}

		Display display = text.getDisplay();
		if (display.isDisposed()) {
			return;
		}

		display.syncExec(new Runnable() {
			public void run() {
				// The widget can be disposed between the check above and the moment the UI thread
				// runs this, so disposal is checked again.
				if (!text.isDisposed()) {
					runnable.run();
				}
			}
		});

	}

	/**
	 * Switches only between the focus hint and OK, so a parse error or warning stays visible when
	 * focus moves in or out.
	 */
	private static void updateFocusStatus(DecoratedText field, boolean focus) {
		IStatus status = field.getStatus();
		if (!status.matches(IStatus.ERROR) && !status.matches(IStatus.WARNING)) {
			Text text = field.getText();
			if (focus && text.isEnabled()) {
				field.setStatus(INFO_STATUS);
			} else {
				field.setStatus(Status.OK_STATUS);
			}
		}
	}

	/**
	 * Corrected-estimate attribute tied to a project area; getCorrectionAttribute looks it up
	 * again whenever it is unset or belongs to a different project area than the current work
	 * item.
	 */
	private IAttribute fAttribute = null;
	private Label fCorrectionLabel;
	private ISchedulingRule fCorrectionRule;
	private DecoratedText fCorrectionTextField;
	private DurationSupport fDurationSupport;
	/**
	 * Volatile so the double-checked locking in getDurationFormat publishes a fully built format
	 * to jobs and the UI thread.
	 */
	private volatile DurationFormat fDurationFormat = null;
	private RequiredPropertyLabel fEstimateLabel;
	private ISchedulingRule fEstimateRule;
	private DecoratedText fEstimateTextField;

	/**
	 * Guards the one-time build of fDurationFormat, so concurrent jobs query the server for it at
	 * most once per part.
	 */
	private final Object fFormatLock = new Object();

	/**
	 * Connects the estimate field to presentation events: attribute changes reload the field in a
	 * job, and required state and status go straight to the label and text field.
	 */
	private IPresentationUpdater fEstimateUpdater = new AbstractPresentationUpdater() {
		public void attributeChanged(WorkItemChangeEvent event) {
			updateEstimateField();
		}

		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}

		public void setRequired(boolean required) {
			if (fEstimateLabel != null && !fEstimateLabel.isDisposed()) {
				fEstimateLabel.setRequired(required);
			}
		}

		public void setStatus(IStatus status) {
			fEstimateTextField.setStatus(status);
		}
	};

	/**
	 * Same role for the corrected-estimate field, registered under a descriptor built for the
	 * corrected-estimate property.
	 */
	private IPresentationUpdater fCorrectionUpdater = new AbstractPresentationUpdater() {
		public void attributeChanged(WorkItemChangeEvent event) {
			updateCorrectionField();
		}

		public void setReadOnly(boolean readOnly) {
			// A part that is read-only as a whole keeps the correction field as the part's own
			// read-only handling set it, so this event cannot re-enable it.
			if (!isReadOnly() && fCorrectionTextField != null) {
				Control control = fCorrectionTextField.getLayoutControl();
				if (!control.isDisposed()) {
					control.setEnabled(!readOnly);
				}
			}
		}

		public void setStatus(IStatus status) {
			fCorrectionTextField.setStatus(status);
		}
	};

	/**
	 * Generation counter for the current input; jobs and runnables compare their captured value
	 * against it before touching the fields or the working copy.
	 */
	private final AtomicInteger fUpdateToken = new AtomicInteger(0);

	/**
	 * Needs the site's PresentationHandlerManager; without a site or manager no attribute events
	 * reach the fields. The correction updater is registered only when a corrected-estimate
	 * attribute can be found.
	 */
	private void addListeners() {
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.addPresentationUpdater(fEstimateUpdater, getPresentation());
				if (getCorrectionAttribute() != null) {
					mgr.addPresentationUpdater(fCorrectionUpdater, new PresentationDescriptor(null, null, null, WorkItemAttributes.getPropertyIdentifier(getCorrectionAttribute().getIdentifier()), new HashMap<String, String[]>()));
				}
			}
		}
	}

	/**
	 * Builds both label and text pairs and their listeners, then applies the current read-only
	 * state. setInput dereferences the text fields, so this must run before it.
	 */
	public void createContent(ITeamFormLayout formLayout) {

		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();

		// Compose the display name of the estimate attribute
		fEstimateLabel = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
		String displayName = getLabel();
		if (displayName == null) {
			displayName = getEstimateAttribute().getDisplayName();
		}
		fEstimateLabel.setText(MessageFormat.format(Messages.WorkItemEstimateAttributePart_DISPLAY_NAME_PATTERN, displayName));
		fEstimateLabel.setTooltip(getDescription());
		if (!isBuiltInEstimationAttribute()) {
			fEstimateLabel.setEnabled(false);
		}

		formLayout.add(fEstimateLabel.getLayoutControl(), "label"); //$NON-NLS-1$

		int styles;
		// On the carbon platform the text is aligned left; everywhere else durations are aligned
		// right.
		if ("carbon".equals(SWT.getPlatform())) { //$NON-NLS-1$
			styles = SWT.LEFT;
		} else {
			styles = SWT.RIGHT;
		}

		fEstimateTextField = new DecoratedFormsText(parent, getSite(), styles, SWT.NONE, getBackgroundStyle());
		initAccessible(fEstimateTextField.getText());
		Util.addNarrowWidthHint(fEstimateTextField.getLayoutControl());
		formLayout.add(fEstimateTextField.getLayoutControl(), "content"); //$NON-NLS-1$

		// Sets the initial status before any listener is attached; for a non-built-in attribute
		// this is where the field gets disabled.
		fEstimateTextField.setStatus(getIdleStatus(fEstimateTextField));
		fEstimateTextField.getText().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Runs on each keystroke. The values are read here on the UI thread because the
				// job cannot safely read widget text from its worker thread.
				final ResolvedWorkItem resolved = getUIWorkingCopy().getResolvedWorkItem();
				final IAttribute estimateAttribute = getEstimateAttribute();
				final String estimateValue = fEstimateTextField.getText().getText().trim();

				// Skip the pending placeholder text
				if (!Messages.WorkItemEstimateAttributePart_PENDING_LABEL.equals(estimateValue)) {
					Job job = new AttributePartUpdateJob(Messages.WorkItemEstimateAttributePart_UPDATE_ESTIMATE_JOB_NAME) {
						@Override
						protected IStatus doRunProtected(IProgressMonitor monitor) {
							DurationFormat format = getCachedDurationFormat();
							if (format == null) {
								format = getDurationFormat(monitor);
							}

							// dirtyOnly is true here, so the job only checks the text and marks
							// the working copy dirty; it neither rewrites the text nor saves the
							// value.
							updateAttribute(getToken(), resolved, estimateAttribute, estimateValue, fEstimateTextField, format, true);
							return Status.OK_STATUS;
						}
					};

					job.setPriority(Job.SHORT);
					// The estimate rule makes queued keystroke jobs for this attribute run one
					// after another.
					job.setRule(fEstimateRule);
					job.setSystem(true);
					job.schedule();
				}
			}
		});

		fEstimateTextField.getText().addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				updateFocusStatus(fEstimateTextField, true);
			}

			public void focusLost(FocusEvent e) {
				final ResolvedWorkItem resolved = getUIWorkingCopy().getResolvedWorkItem();
				final IAttribute estimateAttribute = getEstimateAttribute();
				final String estimateValue = fEstimateTextField.getText().getText().trim();
				// Commits on the UI thread with the current token and the cached format. dirtyOnly
				// is false, so the text is rewritten to its canonical form and a changed value is
				// passed to DurationSupport.
				updateAttribute(fUpdateToken.get(), resolved, estimateAttribute, estimateValue, fEstimateTextField, getCachedDurationFormat(), false);
				updateFocusStatus(fEstimateTextField, false);
			}
		});

		fCorrectionLabel = toolkit.createLabel(parent, MessageFormat.format(Messages.WorkItemEstimateAttributePart_DISPLAY_NAME_PATTERN, Messages.WorkItemEstimateAttributePart_CORRECTION_DISPLAY_NAME), SWT.NONE, getBackgroundStyle());
		formLayout.add(fCorrectionLabel, "label2"); //$NON-NLS-1$
		if (!isBuiltInEstimationAttribute()) {
			fCorrectionLabel.setEnabled(false);
		}

		fCorrectionTextField = new DecoratedFormsText(parent, getSite(), styles, SWT.NONE, getBackgroundStyle());
		initAccessible(fCorrectionTextField.getText(), fCorrectionLabel.getText());
		Util.addNarrowWidthHint(fCorrectionTextField.getLayoutControl());
		formLayout.add(fCorrectionTextField.getLayoutControl(), "content2"); //$NON-NLS-1$

		fCorrectionTextField.setStatus(getIdleStatus(fCorrectionTextField));
		fCorrectionTextField.getText().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				final ResolvedWorkItem resolved = getUIWorkingCopy().getResolvedWorkItem();
				final IAttribute correctionAttribute = getCorrectionAttribute();
				final String correctionValue = fCorrectionTextField.getText().getText().trim();

				// Skip the pending placeholder text
				if (!Messages.WorkItemEstimateAttributePart_PENDING_LABEL.equals(correctionValue)) {
					Job job = new AttributePartUpdateJob(Messages.WorkItemEstimateAttributePart_UPDATE_CORRECTION_JOB_NAME) {
						@Override
						protected IStatus doRunProtected(IProgressMonitor monitor) {
							DurationFormat format = getCachedDurationFormat();
							if (format == null) {
								format = getDurationFormat(monitor);
							}

							updateAttribute(getToken(), resolved, correctionAttribute, correctionValue, fCorrectionTextField, format, true);
							runWithToken(fEstimateTextField, new Runnable() {
								public void run() {
									// The estimate field stays enabled only while the correction
									// is empty or still shows the placeholder; once a corrected
									// estimate is entered the original estimate cannot be edited.
									fEstimateTextField.getText().setEnabled("".equals(correctionValue) || Messages.WorkItemEstimateAttributePart_PENDING_LABEL.equals(correctionValue)); //$NON-NLS-1$ 
								}
							});
							return Status.OK_STATUS;
						}
					};

					job.setPriority(Job.SHORT);
					job.setRule(fCorrectionRule);
					job.setSystem(true);
					job.schedule();
				}
			}
		});

		fCorrectionTextField.getText().addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				updateFocusStatus(fCorrectionTextField, true);
			}

			public void focusLost(FocusEvent e) {
				final ResolvedWorkItem resolved = getUIWorkingCopy().getResolvedWorkItem();
				final IAttribute correctionAttribute = getCorrectionAttribute();
				final String correctionValue = fCorrectionTextField.getText().getText().trim();
				updateAttribute(fUpdateToken.get(), resolved, correctionAttribute, correctionValue, fCorrectionTextField, getCachedDurationFormat(), false);
				updateFocusStatus(fCorrectionTextField, false);
			}
		});

		// Applies the read-only state to the text fields, which didn't exist when the part got
		// that state.
		doUpdateReadOnly(isReadOnly());
	}

	/**
	 * Enables or disables the layout control of both fields; null fields and disposed controls are
	 * skipped.
	 */
	protected void doUpdateReadOnly(boolean readOnly) {
		updateReadOnlyFor(fEstimateTextField, readOnly);
		updateReadOnlyFor(fCorrectionTextField, readOnly);
	}

	private void updateReadOnlyFor(DecoratedText textField, boolean readOnly) {
		if (textField != null) {
			Control contorl = textField.getLayoutControl();
			if (!contorl.isDisposed()) {
				contorl.setEnabled(!readOnly);
			}
		}
	}

	@Override
	public void dispose() {
		// Listeners are removed before the working copy is cleared so no presentation event
		// reaches a part without a work item.
		removeListeners();
		fWorkingCopy = null;
		super.dispose();
	}

	@Override
	public IAttribute getAttribute() {
		return getAttribute(getWorkingCopy());
	}

	private DurationFormat getCachedDurationFormat() {
		return fDurationFormat;
	}

	/**
	 * Looks up the corrected-estimate attribute on the resolved work item when there is a working
	 * copy and the stored attribute is unset or from another project area; otherwise returns the
	 * stored value, which is null when no working copy exists.
	 */
	private IAttribute getCorrectionAttribute() {
		WorkItemWorkingCopy copy = getWorkingCopy();
		if (copy != null && (fAttribute == null || !copy.getWorkItem().getProjectArea().sameItemId(fAttribute.getProjectArea()))) {
			return getUIWorkingCopy().getResolvedWorkItem().findAttribute(WorkItemAttributes.CORRECTED_ESTIMATE);
		} else {
			return fAttribute;
		}
	}

	/**
	 * Builds the format once, with double-checked locking on fFormatLock, and may block on server
	 * calls, so the jobs call it only when the cache is empty. The work-week settings come from
	 * the project area's process area info, and the output unit comes from the project area's
	 * estimate output format.
	 */
	private DurationFormat getDurationFormat(IProgressMonitor monitor) {
		if (fDurationFormat == null) {
			synchronized (fFormatLock) {
				if (fDurationFormat == null) {
					DurationFormat format = new DurationFormat(2);
					WorkItemWorkingCopy copy = getWorkingCopy();
					if (copy != null) {
						try {
							ResourcePlanningManager manager = PlanningClientPlugin.getResourcePlanningManager(copy.getTeamRepository());
							IProjectAreaHandle projectArea = copy.getWorkItem().getProjectArea();

							// Get work week parameters
							IProcessAreaInfo info = manager.getProcessAreaInfo(projectArea, false, monitor);
							if (info != null) {
								int days = info.getWorkWeekDays();
								// Zero or negative settings fall back to 5 days per week and
								// 28800000 ms per day.
								if (days <= 0) {
									days = 5;
								}
								format.setDaysPerWeek(days);

								long millis = info.getWorkDayMillis();
								if (millis <= 0) {
									millis = 28800000L;
								}
								format.setMillisPerDay(millis);
							}

							// Get estimate output format
							IterationPlanClient planClient = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(copy.getTeamRepository());
							EstimateOutputFormat outputFormat = planClient.fetchEstimateOutputFormatCached(projectArea, monitor);
							if (EstimateOutputFormat.Hours.equals(outputFormat)) {
								format.setUpperBoundOutputUnit(DurationFormat.Units.Hours);
							}
						} catch (TeamRepositoryException exception) {
							PlanningUIPlugin.log(exception);
						}
					}
					// Without a working copy, the default format is cached as it is.
					fDurationFormat = format;
				}
			}
		}
		return fDurationFormat;
	}

	private IAttribute getEstimateAttribute() {
		return getAttribute();
	}

	private WorkItemUIWorkingCopy getUIWorkingCopy() {
		return (WorkItemUIWorkingCopy) getWorkingCopy().getAdapter(IWorkItemUIWorkingCopy.class);
	}

	/**
	 * Checks only the local cache, with no server call; setInput uses it to decide whether the
	 * fields must wait for a server lookup.
	 */
	private boolean isProcessAreaInfoCached() {
		WorkItemWorkingCopy copy = getWorkingCopy();
		ResourcePlanningManager manager = PlanningClientPlugin.getResourcePlanningManager(copy.getTeamRepository());
		if (manager.findCachedProcessAreaInfo(copy.getWorkItem().getProjectArea()) != null) {
			return true;
		}
		return false;
	}

	private void removeListeners() {
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.removePresentationUpdater(fEstimateUpdater);
				mgr.removePresentationUpdater(fCorrectionUpdater);
			}
		}
	}

	/**
	 * Focus goes to the corrected-estimate field, not the estimate field.
	 */
	public void setFocus() {
		fCorrectionTextField.getText().setFocus();
	}

	public void setInput(Object input) {
		// Bumping the token first makes every pending job and UI runnable from the previous input
		// discard its results.
		fUpdateToken.getAndIncrement();
		removeListeners();
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {

			WorkItemEditorInput extended = (WorkItemEditorInput) input;
			fWorkingCopy = extended.getWorkingCopy();
			fEstimateRule = new ExclusiveSchedulingRule(getEstimateAttribute());
			fCorrectionRule = new ExclusiveSchedulingRule(getCorrectionAttribute());

			addListeners();

			Text text = fEstimateTextField.getText();
			DurationFormat cached = getCachedDurationFormat();
			boolean refreshInfo = !isProcessAreaInfoCached();
			ResolvedWorkItem resolved = getUIWorkingCopy().getResolvedWorkItem();
			// When neither the format nor the process area info is cached yet, a field with a
			// value of zero or more is disabled and shows the placeholder until the refresh job
			// replaces it. The modify listener ignores the placeholder text.
			if (cached == null && getDuration(resolved, getEstimateAttribute()).longValue() >= 0 && refreshInfo) {
				text.setEnabled(false);
				text.setText(Messages.WorkItemEstimateAttributePart_PENDING_LABEL);
			}

			text = fCorrectionTextField.getText();
			if (cached == null && getDuration(resolved, getCorrectionAttribute()).longValue() >= 0 && refreshInfo) {
				text.setEnabled(false);
				text.setText(Messages.WorkItemEstimateAttributePart_PENDING_LABEL);
			}

			// Both refreshes run as jobs, so the format and the placeholder replacement are
			// handled off the UI thread.
			updateEstimateField();
			updateCorrectionField();
		} else {
			// An unresolved or unknown input clears the rules and working copy; the fields keep
			// their text.
			fEstimateRule = null;
			fCorrectionRule = null;
			fWorkingCopy = null;
		}
	}

	/**
	 * Parses and checks the text, updates the field status on the UI thread, and then, in the
	 * finally block, compares the result with the stored value. dirtyOnly true (keystrokes) only
	 * marks the working copy dirty; false (focus loss) rewrites the text and saves a valid value
	 * through DurationSupport.
	 */
	private void updateAttribute(final int token, final ResolvedWorkItem item, final IAttribute attribute, final String value, final DecoratedText field, final DurationFormat format, final boolean dirtyOnly) {
		Duration duration = Duration.INVALID;
		try {
			try {
				duration = parseDuration(value, attribute.getDisplayName(), format);

				// If necessary notify user that duration still has "remaining
				// milliseconds" after parsing
				long number = duration.longValue();
				// Durations must be whole seconds: a parsed value of 1500 ms leaves 1500 % 1000 =
				// 500 and is reported as an error. duration already holds the parsed value at that
				// point, so the finally block still compares it with the stored value.
				if (number >= 0 && number % 1000 != 0) {
					throw new ParseException(MessageFormat.format(Messages.WorkItemEstimateAttributePart_NO_MILLISECONDS_HINT, attribute.getDisplayName()), 0);
				}

				final Duration finalDuration = duration;
				final DurationFormat finalFormat = format;
				syncExec(field, new Runnable() {
					public void run() {
						if (token == fUpdateToken.get()) {
							// Display correct format on text field if necessary
							if (!dirtyOnly) {
								String formatted = finalFormat.format(finalDuration);
								if (!value.equals(formatted)) {
									field.setValue(formatted);
								}
							}
							// Update status
							field.setStatus(getIdleStatus(field));
						}
					}
				});
			} catch (final ParseException exception) {
				syncExec(field, new Runnable() {
					public void run() {
						if (token == fUpdateToken.get()) {
							// Notify user of unparseable text that was
							// entered
							field.setStatus(new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), exception.getLocalizedMessage()));
						}
					}
				});
			}
		} finally {
			// Runs even after a parse error, when duration is still INVALID. A stale token skips
			// all changes to the working copy.
			if (token == fUpdateToken.get()) {
				Duration predecessor = getDuration(item, attribute);
				if (!duration.equals(predecessor)) {
					WorkItemWorkingCopy copy = getWorkingCopy();
					if (copy != null) {
						if (dirtyOnly) {
							// Marking dirty is skipped when the stored value itself is INVALID.
							if (!Duration.INVALID.equals(predecessor)) {
								((WorkItemWorkingCopyImpl) copy).setDirty(true);
							}
						} else {
							// An unparseable entry is never saved. The call reports whether the
							// attribute is the corrected estimate and whether the work item is in
							// a resolved state.
							if (!Duration.INVALID.equals(duration)) {
								fDurationSupport.setCurrentEstimate(item.getWorkItem(), attribute.sameItemId(getCorrectionAttribute()), WorkItems.isResolved(item.getWorkItem(), item.getWorkflowInfo()), duration.longValue());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Schedules a job that reloads the correction field from the stored attribute. The field stays
	 * enabled, subject to the read-only state.
	 */
	private void updateCorrectionField() {

		final ResolvedWorkItem resolved = getUIWorkingCopy().getResolvedWorkItem();
		final IAttribute correctionAttribute = getCorrectionAttribute();
		final String correctionValue = fCorrectionTextField.getText().getText().trim();

		Job job = new AttributePartUpdateJob(Messages.WorkItemEstimateAttributePart_UPDATE_CORRECTION_FIELD_JOB_NAME) {
			@Override
			protected IStatus doRunProtected(IProgressMonitor monitor) {
				DurationFormat format = getCachedDurationFormat();
				if (format == null) {
					format = getDurationFormat(monitor);
				}

				updateTextField(this, resolved, correctionAttribute, correctionValue, fCorrectionTextField, format, true);
				return Status.OK_STATUS;
			}
		};

		job.setPriority(Job.SHORT);
		job.setRule(fCorrectionRule);
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Schedules a job that reloads the estimate field from the stored attribute.
	 */
	private void updateEstimateField() {

		final ResolvedWorkItem resolved = getUIWorkingCopy().getResolvedWorkItem();
		final IAttribute estimateAttribute = getEstimateAttribute();
		final IAttribute correctionAttribute = getCorrectionAttribute();
		final String estimateValue = fEstimateTextField.getText().getText().trim();

		Job job = new AttributePartUpdateJob(Messages.WorkItemEstimateAttributePart_UPDATE_ESTIMATE_FIELD_JOB_NAME) {
			@Override
			protected IStatus doRunProtected(IProgressMonitor monitor) {
				DurationFormat format = getCachedDurationFormat();
				if (format == null) {
					format = getDurationFormat(monitor);
				}

				Duration duration = getDuration(resolved, correctionAttribute);
				// The estimate field is enabled only while the corrected estimate is UNSPECIFIED,
				// matching the rule in the correction modify job.
				updateTextField(this, resolved, estimateAttribute, estimateValue, fEstimateTextField, format, Duration.UNSPECIFIED.equals(duration));
				return Status.OK_STATUS;
			}
		};

		job.setPriority(Job.SHORT);
		job.setRule(fEstimateRule);
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Copies the stored value into the field as formatted text and sets the field's enabled state,
	 * both through the job's token check. Setting the text fires the modify listener, which
	 * schedules a checking job.
	 */
	private void updateTextField(AttributePartUpdateJob job, final ResolvedWorkItem item, final IAttribute attribute, final String value, final DecoratedText field, DurationFormat format, final boolean enabled) {
		Duration duration = getDuration(item, attribute);
		try {
			// Check that current duration is different to the text in the
			// field before overwriting field text.
			if (!duration.equals(parseDuration(value, attribute.getDisplayName(), format))) {
				final String formatted = format.format(duration);
				job.runWithToken(field, new Runnable() {
					public void run() {
						Text text = field.getText();
						text.setText(formatted);
						text.setEnabled(enabled);
					}
				});
			}
		} catch (ParseException exception) {
			// Always update text field if a value is set and the previous
			// text was invalid.
			if (duration.isValid()) {
				final String formatted = format.format(duration);
				job.runWithToken(field, new Runnable() {
					public void run() {
						Text text = field.getText();
						text.setText(formatted);
						text.setEnabled(enabled);
					}
				});
			}

		}
	}

}
