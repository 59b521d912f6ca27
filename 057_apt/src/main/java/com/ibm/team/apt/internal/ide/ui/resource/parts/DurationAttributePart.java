package com.ibm.team.apt.internal.ide.ui.resource.parts;

import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.resource.IProcessAreaInfo;
import com.ibm.team.apt.internal.client.resource.ResourcePlanningManager;
import com.ibm.team.apt.internal.common.util.EstimateOutputFormat;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;
import com.ibm.team.workitem.common.model.IAttribute;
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

import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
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
import org.eclipse.swt.widgets.Text;

public final class DurationAttributePart extends AttributePart {

	private static final long SECOND_MILLIS = 1000L;

	/**
	 * Generic job class for updating attribute part job. Checks before {@code runWithToken} if attribute part is still
	 * valid and can safely run.
	 */
	private abstract class AttributePartUpdateJob extends FoundationJob {
		// token determines validity of UI operation
		private final int fToken;

		AttributePartUpdateJob(String name) {
			super(name);
			// The token is captured when the job is built, not when it runs, so a job scheduled
			// before setInput is dropped even if it starts afterwards.
			fToken = fUpdateToken.get();
		}

		/**
		 * Returns the token valid when the job was created.
		 */
		protected final int getToken() {
			return fToken;
		}

		/**
		 * Runs {@link #doRunProtected(IProgressMonitor)} only if the token is still valid.
		 */
		@Override
		protected final IStatus runProtected(IProgressMonitor monitor) throws Exception {
			// run only if the part has not been given a new input meanwhile
			if (fToken == fUpdateToken.get()) {
				return doRunProtected(monitor);
			}
			return Status.OK_STATUS;
		}

		protected abstract IStatus doRunProtected(IProgressMonitor monitor) throws Exception;

		protected final void runWithToken(final DecoratedText field, final Runnable runnable) {
			Assert.isNotNull(runnable);
			// This token check runs on the UI thread, which catches an input change made after
			// doRunProtected started.
			syncExec(field, new Runnable() {
				public void run() {
					// check if the job is still valid
					if (fToken == fUpdateToken.get()) {
						runnable.run();
					}
				}
			});
		}

	}

	private static final class ExclusiveSchedulingRule implements ISchedulingRule {

		private final IAttribute fAttribute;

		ExclusiveSchedulingRule(IAttribute attribute) {
			fAttribute = attribute;
		}

		/**
		 * A rule contains only itself, and two rules conflict only for the same attribute, so
		 * update jobs for one attribute run one at a time.
		 */
		public boolean contains(ISchedulingRule rule) {
			if (rule == this)
				return true;
			return false;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			if (rule instanceof ExclusiveSchedulingRule) {
				ExclusiveSchedulingRule other = (ExclusiveSchedulingRule) rule;
				return other.fAttribute.sameItemId(fAttribute);
			}
			return false;
		}

	}

	/**
	 * A static info status shown while the enabled text field has the focus.
	 */
	private final static Status INFO_STATUS = new Status(IStatus.INFO, PlanningUIPlugin.getPluginId(),
			Messages.DurationAttributePart_INFO_MESSAGE);

	private static final Duration getDuration(ResolvedWorkItem copy, IAttribute attribute) {
		// A missing value maps to UNSPECIFIED, so callers never get null.
		Long value = (Long) copy.getValue(attribute);
		if (value != null) {
			return new Duration(value);
		}
		return Duration.UNSPECIFIED;
	}

	private static IStatus getIdleStatus(DecoratedText field) {
		Text text = field.getText();
		// The info status appears only while the field is focused and editable.
		if (text.isFocusControl() && text.isEnabled()) {
			return INFO_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Time duration may not be longer then a year (52 weeks).
	 */
	private static long getWorkYearMillis(DurationFormat format) {
		// For example, 8-hour days and 5-day weeks give 28,800,000 * 5 * 52 = 7,488,000,000 ms,
		// which needs a long.
		return format.getMillisPerDay() * format.getDaysPerWeek() * 52L;
	}

	private static Duration parseDuration(String input, String label, DurationFormat format) throws ParseException {
		if(input == null || input.length() == 0){
			return Duration.UNSPECIFIED;
		}
		Duration result = format.parse(input);
		// Only the upper bound is checked; negative results pass through.
		if (result.longValue() > getWorkYearMillis(format)) { 
			throw new ParseException(Messages.DurationAttributePart_NOT_LONGER_THEN_A_YEAR, 0);
		}
		return result;
	}

	private static void syncExec(final DecoratedText field, final Runnable runnable) {
		final Text text = field.getText();
		// Disposal is checked before and inside syncExec, because the widget may be disposed while
		// the runnable waits for the UI thread.
		if (!text.isDisposed()) {
			Display display = text.getDisplay();
			if (!display.isDisposed()) {
				display.syncExec(new Runnable() {
					public void run() {
						if (!text.isDisposed()) {
							runnable.run();
						}
					}
				});
			}
		}
	}

	/**
	 * Updates the Input field on focus changes. Focus gained, sets the status of the field to an info. Focus lost,
	 * removes the info depending on the current field status (warning or error have higher precedence).
	 * 
	 * @param gained
	 *            <code>true</code> if is a focus gained event, <code>false</code> otherwise.
	 * @param field
	 *            the text field to update
	 */
	private static void updateFocusStatus(DecoratedText field, boolean gained) {
		final IStatus status = field.getStatus();
		// keep the status if warning or error.
		if (status.matches(IStatus.ERROR) || status.matches(IStatus.WARNING)) {
			return;
		}
		Text text = field.getText();
		if (gained && text.isEnabled()) {
			field.setStatus(INFO_STATUS);
		} else {
			field.setStatus(Status.OK_STATUS);
		}
	}

	private volatile DurationFormat fDurationFormat = null;
	// used to guard methods that may trigger load of process area info from the
	// server
	private final Object fFormatLock = new Object();
	private IPresentationUpdater fEstimateUpdater;
	private RequiredPropertyLabel fLabel;
	private ISchedulingRule fRule;
	private DecoratedText fTextField;
	// token determines validity of UI operation
	private final AtomicInteger fUpdateToken = new AtomicInteger(0);

	public DurationAttributePart() {
		fEstimateUpdater = new AbstractPresentationUpdater() {
			@Override
			public void setRequired(boolean required) {
				// The label may be gone or already disposed when required-ness changes.
				if (fLabel != null && !fLabel.isDisposed()) {
					fLabel.setRequired(required);
				}
			}

			@Override
			public void setReadOnly(boolean readOnly) {
				// Read-only changes go through updateReadOnly, which ends in doUpdateReadOnly
				// below.
				updateReadOnly(readOnly);
			}

			@Override
			public void attributeChanged(WorkItemChangeEvent event) {
				updateEstimateField();
			}

			public void setStatus(IStatus status) {
				fTextField.setStatus(status);
			}
		};
	}

	private void addListeners() {
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(
					PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.addPresentationUpdater(fEstimateUpdater, getPresentation());
			}
		}
	}

	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();

		fLabel = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
		String label = getLabel();
		if (label == null) {
			label = getAttribute().getDisplayName();
		}
		fLabel.setText(MessageFormat.format(Messages.DurationAttributePart_LABEL_FORMAT, label));
		fLabel.setTooltip(getDescription());
		formLayout.add(fLabel.getLayoutControl(), "label"); //$NON-NLS-1$

		String skin = SWT.getPlatform();
		// The text is left-aligned on the carbon platform and right-aligned elsewhere.
		int spellCheckingFlag = "carbon".equals(skin) ? SWT.LEFT : SWT.RIGHT; //$NON-NLS-1$
		fTextField = new DecoratedFormsText(parent, getSite(), spellCheckingFlag, 0, getBackgroundStyle());

		initAccessible(fTextField.getText());

		Util.addNarrowWidthHint(fTextField.getLayoutControl());
		formLayout.add(fTextField.getLayoutControl(), "content"); //$NON-NLS-1$

		fTextField.setStatus(getIdleStatus(fTextField));
		fTextField.getText().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				final ResolvedWorkItem resolvedWorkingCopy = getUIWorkingCopy().getResolvedWorkItem();
				final IAttribute attribute = getAttribute();
				final String text = fTextField.getText().getText().trim();

				// Setting the pending label fires this listener too; without this check the label
				// text would be parsed as a duration and flagged as an error.
				if (Messages.DurationAttributePart_PENDING_LABEL.equals(text)) {
					// ignore update if "pending" label is set into the text field.
					return;
				}
				// run this in non UI thread to be sure we don't block. Since
				// duration format may require hitting the server we don't
				// want to sometimes block while UI thread while typing
				FoundationJob updateTextJob = new AttributePartUpdateJob(
						Messages.DurationAttributePart_UPDATE_ATTRIBUTE) {
					@Override
					protected IStatus doRunProtected(IProgressMonitor monitor) {
						DurationFormat format = getCachedDurationFormat();
						if (format == null) {
							format = getDurationFormat(monitor);
						}
						updateAttribute(getToken(), resolvedWorkingCopy, attribute, text, fTextField, format, true);
						return Status.OK_STATUS;
					}
				};

				updateTextJob.setPriority(Job.INTERACTIVE);
				// fRule is null while the input is unresolved, and then the jobs are not
				// serialized.
				updateTextJob.setRule(fRule);
				updateTextJob.setSystem(true);
				updateTextJob.schedule();
			}
		});
		fTextField.getText().addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				updateFocusStatus(fTextField, true);
			}

			public void focusLost(FocusEvent e) {
				final ResolvedWorkItem resolvedWorkingCopy = getUIWorkingCopy().getResolvedWorkItem();
				final IAttribute attribute = getAttribute();
				final String text = fTextField.getText().getText().trim();
				// Runs on the UI thread with the current token and only the cached format, so no
				// server lookup happens here.
				updateAttribute(fUpdateToken.get(), resolvedWorkingCopy, attribute, text, fTextField,
						getCachedDurationFormat(), false);
				updateFocusStatus(fTextField, false);
			}
		});
		doUpdateReadOnly(isReadOnly());
	}

	@Override
	protected void doUpdateReadOnly(boolean isReadOnly) {
		// Called from createContent, and it may run before the field exists.
		if (fTextField != null) {
			Control control = fTextField.getLayoutControl();
			if (!control.isDisposed()) {
				control.setEnabled(!isReadOnly);
			}
		}
	}

	@Override
	public void dispose() {
		// Listeners are removed before the working copy is cleared, so no updater callback runs
		// against a null copy.
		removeListeners();
		fWorkingCopy = null;
		super.dispose();
	}

	/**
	 * Gets the attribute for this part.
	 */
	@Override
	public IAttribute getAttribute() {
		return getAttribute(getWorkingCopy());
	}

	private DurationFormat getCachedDurationFormat() {
		return fDurationFormat;
	}

	/**
	 * Retrieves the duration format and caches it (either hits the server first time or uses information that has
	 * been cached in the client library). Access is guarded by a lock to block additional calls while the duration
	 * format is still being retrieved.
	 */
	private DurationFormat getDurationFormat(IProgressMonitor monitor) {
		// Double-checked locking: fDurationFormat is volatile and only assigned once the local
		// format is fully configured, so readers never see a half-set format.
		if (fDurationFormat == null) {
			synchronized (fFormatLock) {
				if (fDurationFormat == null) {
					// Any failure below still caches this default format, so the server is not
					// asked again for this part.
					DurationFormat durationFormat = new DurationFormat(2);
					WorkItemWorkingCopy wc = getWorkingCopy();
					if (wc != null) {
						try {
							ITeamRepository repository = wc.getTeamRepository();
							ResourcePlanningManager manager = PlanningClientPlugin.getResourcePlanningManager(repository);
							IProjectAreaHandle projectArea = wc.getWorkItem().getProjectArea();
							IProcessAreaInfo processAreaInfo = manager.getProcessAreaInfo(projectArea, false, monitor);
							boolean isProcessAreaInfoEmpty = false;
							// A null info leaves the empty flag false, so the estimate output
							// format is still fetched.
							if (processAreaInfo != null) {
								int daysPerWeek = processAreaInfo.getWorkWeekDays();
								if (daysPerWeek > 0) {
									durationFormat.setDaysPerWeek(daysPerWeek);
								} else {
									isProcessAreaInfoEmpty = true;
								}
								long millisPerDay = processAreaInfo.getWorkDayMillis();
								if (millisPerDay > 0L) {
									durationFormat.setMillisPerDay(millisPerDay);
								} else {
									isProcessAreaInfoEmpty = true;
								}
							}
							// If either days per week or millis per day is not positive, output is
							// capped at hours instead of days or weeks.
							if (isProcessAreaInfoEmpty) {
								// if either days per week or millisPerDay is unset
								// use hours as ultimate unit for display
								durationFormat.setUpperBoundOutputUnit(DurationFormat.Units.Hours);
							} else {
								IterationPlanClient client = (IterationPlanClient) PlanningClientPlugin
										.getIterationPlanClient(repository);
								EstimateOutputFormat unitFormat = client.fetchEstimateOutputFormatCached(projectArea,
										monitor);
								if (EstimateOutputFormat.Hours.equals(unitFormat)) {
									durationFormat.setUpperBoundOutputUnit(DurationFormat.Units.Hours);
								}
							}
						} catch (TeamRepositoryException e) {
							PlanningUIPlugin.log(e);
						}
					}
					fDurationFormat = durationFormat;
				}
			}
		}
		return fDurationFormat;
	}

	private WorkItemUIWorkingCopy getUIWorkingCopy() {
		return (WorkItemUIWorkingCopy) getWorkingCopy().getAdapter(IWorkItemUIWorkingCopy.class);
	}

	/**
	 * Returns <code>true</code> if process area information is cached in the client library.
	 */
	private boolean isProcessAreaInfoCached() {
		WorkItemWorkingCopy wc = getWorkingCopy();
		ITeamRepository repository = wc.getTeamRepository();
		ResourcePlanningManager manager = PlanningClientPlugin.getResourcePlanningManager(repository);
		if(manager.findCachedProcessAreaInfo(wc.getWorkItem().getProjectArea())!=null){
			return true;
		}
		return false;
	}


	private void removeListeners() {
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(
					PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.removePresentationUpdater(fEstimateUpdater);
			}
		}
	}

	@Override
	public void setInput(Object input) {
		// Bumping the token first invalidates every job and queued UI runnable created for the
		// previous input; they compare their captured token with this counter and do nothing on a
		// mismatch.
		fUpdateToken.getAndIncrement();

		removeListeners();

		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
			WorkItemEditorInput editorInput = (WorkItemEditorInput) input;
			fWorkingCopy = editorInput.getWorkingCopy();
			fRule = new ExclusiveSchedulingRule(getAttribute());
			addListeners();
			Text text = fTextField.getText();
			DurationFormat durationFormat = getCachedDurationFormat();
			boolean refreshInfo = !isProcessAreaInfoCached();
			ResolvedWorkItem wc = getUIWorkingCopy().getResolvedWorkItem();
			// The pending label is shown only when no format is cached yet, the process area info
			// is not cached in the client, and the stored value is not negative; otherwise the
			// field is filled directly by updateEstimateField.
			if (durationFormat == null && getDuration(wc, getAttribute()).longValue() >= 0L && refreshInfo) {
				text.setEnabled(false);
				text.setText(Messages.DurationAttributePart_PENDING_LABEL);
			}
			updateEstimateField();
		} else {
			fRule = null;
			fWorkingCopy = null;
		}

	}

	/**
	 * Parses the text, updates the field status and either sets the work item attribute or only marks the working
	 * copy dirty.
	 */
	private void updateAttribute(final int token, final ResolvedWorkItem resolvedWorkingCopy,
			final IAttribute attribute, final String text, final DecoratedText field, final DurationFormat format,
			final boolean dirtyOnly) {
		// Starting from INVALID means a parse failure still reaches the finally block with INVALID
		// as the new value.
		Duration newDuration = Duration.INVALID;
		Duration duration = null;
		try {
			try {
				newDuration = parseDuration(text, attribute.getDisplayName(), format);
				long longValue = newDuration.longValue();
				// Sub-second values are rejected: 1500 ms leaves 500 and fails, 2000 ms passes.
				// Negative values skip the check.
				if (longValue >= 0 && (longValue % SECOND_MILLIS) != 0) {
					throw new ParseException(MessageFormat.format(Messages.DurationAttributePart_NO_MILLI_SECONDS,
							attribute.getDisplayName()), 0);
				}
				final Duration finalDuration = newDuration;
				final Format finalFormat = format;
				syncExec(field, new Runnable() {
					public void run() {
						if (token == fUpdateToken.get()) {
							// checks if we need to update the field, will turn a '1 2:3' into a '1 2:03'
							if (!dirtyOnly) {
								String result = finalFormat.format(finalDuration);
								if (!text.equals(result)) {
									field.setValue(result);
								}
							}
							field.setStatus(getIdleStatus(field));
						}
					}
				});
			} catch (final ParseException exception) {
				syncExec(field, new Runnable() {
					public void run() {
						if (token == fUpdateToken.get()) {
							field.setStatus(new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), exception
									.getLocalizedMessage()));
						}
					}
				});
			}
		} finally {
			// Runs even after a parse error, on the calling thread: a job thread for edits, the UI
			// thread on focus loss.
			if (token == fUpdateToken.get()) {
				duration = getDuration(resolvedWorkingCopy, attribute);
				if (!newDuration.equals(duration)) {
					WorkItemWorkingCopy wc = getWorkingCopy();
					if (wc != null) {
						// While typing, only the dirty flag is set, and not when the stored value
						// is INVALID; the attribute is written on focus loss.
						if (dirtyOnly) {
							// only set dirty flag, don't change attribute value
							if(!Duration.INVALID.equals(duration)){
								((WorkItemWorkingCopyImpl) wc).setDirty(true);
							}
						} else {
							// update attribute with the new duration (may be Duration.UNSPECIFIED)
							resolvedWorkingCopy.getWorkItem().setValue(getAttribute(), newDuration.longValue());
						}
					}
				}
			}
		}
	}

	/**
	 * Updates the Text Control to the Work Items value.
	 */
	private void updateEstimateField() {
		final ResolvedWorkItem workingCopy = getUIWorkingCopy().getResolvedWorkItem();
		final IAttribute attribute = getAttribute();
		// The text is read here on the UI thread, because the job runs on another thread.
		final String text = fTextField.getText().getText().trim();
		// run this in non UI thread to be sure we don't block. Since
		// duration format may require hitting the server we don't
		// want to sometimes block the UI thread
		FoundationJob updateTextJob = new AttributePartUpdateJob(Messages.DurationAttributePart_UPDATE_ATTRIBUTE) {
			@Override
			protected IStatus doRunProtected(IProgressMonitor monitor) {
				DurationFormat format = getCachedDurationFormat();
				if (format == null) {
					format = getDurationFormat(monitor);
				}
				updateTextField(this, workingCopy, attribute, text, fTextField, format);
				return Status.OK_STATUS;
			}
		};
		updateTextJob.setPriority(Job.INTERACTIVE);
		updateTextJob.setRule(fRule);
		updateTextJob.setSystem(true);
		updateTextJob.schedule();
	}

	/**
	 * Updates the Text Control to the Work Items value.
	 */
	private void updateTextField(AttributePartUpdateJob job, final ResolvedWorkItem resolvedWorkingCopy,
			final IAttribute attribute, final String text, final DecoratedText field, final DurationFormat format) {
		final Duration duration = getDuration(resolvedWorkingCopy, attribute);
		try {
			// The text is rewritten only when it does not already parse to the stored value, so
			// equivalent input such as '1 2:3' is left as typed.
			if (!duration.equals(parseDuration(text, attribute.getDisplayName(), format))) {
				final String formatted = format.format(duration);
				job.runWithToken(field, new Runnable() {
					public void run() {
						Text text = field.getText();
						text.setText(formatted);
					}
				});
			}

		} catch (ParseException exception) {
			// Unparseable text is replaced only when the stored value is valid; otherwise the
			// user's text stays.
			if (duration.isValid()) {
				final String formatted = format.format(duration);
				job.runWithToken(field, new Runnable() {
					public void run() {
						Text text = field.getText();
						text.setText(formatted);
					}
				});
			}

		}
	}

}
