/*
 * A work item editor part that shows a numeric risk cost attribute, writes typed values back into
 * the work item and appends the project area's currency to its label. Label fetches, value storage
 * and redisplay run as background jobs that share one exclusive scheduling rule, so they run one
 * at a time. Each part keeps an update token: every setInput bumps it and dispose sets it to -1,
 * so jobs created for an earlier input or a disposed part skip their work. createContent must
 * build the widgets before setInput triggers any update.
 */
package com.ibm.team.tpt.ide.ui.risk.internal.parts;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.tpt.ide.ui.Activator;
import com.ibm.team.tpt.ide.ui.risk.internal.util.Messages;
import com.ibm.team.tpt.internal.client.ITptClient;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.model.WorkItem;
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
import com.ibm.team.workitem.rcp.ui.internal.util.NumberVerifyListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Displays the risk cost attribute. 
 */
public final class RiskCostAttributePart extends AttributePart {

	/**
	 * Base for this part's background jobs; it snapshots the update token when the job object is
	 * created and compares it again when the job runs and inside each UI step.
	 */
	private abstract class AttributePartUpdateJob extends FoundationJob {
		public static final String PLUGIN_ID = "com.ibm.team.tpt.ide.ui"; //$NON-NLS-1$

		private final int fToken;

		AttributePartUpdateJob(String name) {
			super(name);
			// The snapshot is taken at creation, not at run time; e.g. a job made under token 3
			// finds 4 after a later setInput and does nothing.
			fToken=fUpdateToken.get();
		}

		protected abstract IStatus doRunProtected(
				IProgressMonitor monitor) throws Exception;

		@Override
		protected final IStatus runProtected(IProgressMonitor monitor)
				throws Exception {
			// A stale job still reports OK, so skipped work is never shown as a failure.
			if (fToken==fUpdateToken.get()) {
				return doRunProtected(monitor);
			}
			return Status.OK_STATUS;
		}

		/**
		 * Run given runnable on the UI thread if our token still matches.
		 * Uses a synchronous call.
		 * @param field
		 * @param runnable must not be <code>null</code>
		 */
		@SuppressWarnings("synthetic-access")
		protected final void runWithToken(DecoratedText field,
				final Runnable runnable) {
			Assert.isNotNull(runnable);
			// The background thread blocks until the UI step finishes, and the token is checked
			// again because it may have changed while the step waited in the display queue.
			syncExec(field, new Runnable() {
				public void run() {
					if (fToken==fUpdateToken.get()) {
						runnable.run();
					}
				}
			});
		}

		/**
		 * Run given runnable on the UI thread if our token still matches.
		 * Uses a synchronous call.
		 * @param field
		 * @param runnable must not be <code>null</code>
		 */
		@SuppressWarnings("synthetic-access")
		protected final void runWithToken(RequiredPropertyLabel field,
				final Runnable runnable) {
			Assert.isNotNull(runnable);
			syncExec(field, new Runnable() {
				public void run() {
					if (fToken==fUpdateToken.get()) {
						runnable.run();
					}
				}
			});
		}

		/**
		 * Run given runnable on the calling thread if our token still matches.
		 * Uses a synchronous call.
		 * @param runnable must not be <code>null</code>
		 */
		protected final void runWithToken(final Runnable runnable) {
			Assert.isNotNull(runnable);
			// Unlike the other overloads, this runs directly on the calling job thread, not on the
			// UI thread.
			if (fToken==fUpdateToken.get()) {
				runnable.run();
			}
		}
	}

	/**
	 * A rule that conflicts with any instance of its own type; combined with the single static
	 * instance below, this keeps all of these jobs from overlapping, across every instance of this
	 * part.
	 */
	private static final class ExclusiveSchedulingRule implements
			ISchedulingRule {

		ExclusiveSchedulingRule() {
		}

		public boolean contains(ISchedulingRule rule) {
			if (rule == this) {
				return true;
			}
			return false;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			return rule instanceof ExclusiveSchedulingRule;
		}
	}

	private static final ISchedulingRule EXCLUSIVE_SCHEDULING_RULE = new ExclusiveSchedulingRule();
	private static final Status INFO_STATUS = new Status(IStatus.INFO, "com.ibm.team.tpt.ide.ui.risk", "Info"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Marks the error status set when parsing fails, so later steps can tell it apart from other
	 * statuses and keep or clear it deliberately.
	 */
	private static final int STATUS_CODE_PARSE_ERROR = 4;

	/**
	 * Returns the field's status if it is a warning or error; otherwise returns info while the
	 * text has focus and is enabled, and OK in every other case.
	 */
	private static IStatus getIdleStatus(DecoratedText field) {
		IStatus status = field.getStatus();
		if (status.matches(IStatus.WARNING | IStatus.ERROR)) {
			return status;
		}
		Text text = field.getText();
		if (text.isFocusControl() && text.isEnabled()) {
			return INFO_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Drops the runnable silently if the widget or its display is already disposed; disposal is
	 * checked again inside because the widget can go away before the queued runnable executes.
	 */
	private static void syncExec(final DecoratedText field,
			final Runnable runnable) {
		final Text text = field.getText();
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

	private static void syncExec(final RequiredPropertyLabel text,
			final Runnable runnable) {
		if (!text.isDisposed()) {
			Display display = text.getLayoutControl().getDisplay();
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

	private RequiredPropertyLabel fTextLabel;
	private Text fText;
	private DecoratedText fTextField;

	/**
	 * Starts at 0, is incremented on each setInput and is set to -1 on dispose; jobs compare
	 * against it to tell whether they are still current.
	 */
	private final AtomicInteger fUpdateToken = new AtomicInteger(0);

	public RiskCostAttributePart() {
		super();
	}

	/**
	 * Registers the updater with the site's manager, if there is one, using this presentation's
	 * dependencies extended with the duration and corrected estimate properties.
	 */
	private void addListeners() {
		PresentationHandlerManager mgr = (PresentationHandlerManager) getSite()
				.getAdapter(PresentationHandlerManager.class);
		if (mgr != null) {
			mgr.addPresentationUpdater(fPresentationUpdater, Util
					.addDependencies(getPresentation(),
						new String[] {
							IWorkItem.DURATION_PROPERTY,
							WorkItem.CORRECTED_ESTIMATE_PROPERTY
							}
					));
		}
	}

	/**
	 * Builds the label, then either a read-only text or an editable decorated field; in the
	 * read-only case fTextField stays null, and only fText is set.
	 */
	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite()
				.getToolkit();
		Composite parent = formLayout.getContainer();
		fTextLabel = new RequiredPropertyLabel(parent, toolkit,
				getBackgroundStyle());
		formLayout.add(fTextLabel.getLayoutControl(), "label"); //$NON-NLS-1$

		fTextLabel.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
		
		int styles;

		if (isReadOnly()) {
			fText = toolkit.createReadOnlyText(parent, "", SWT.NONE, //$NON-NLS-1$
					getBackgroundStyle());
			initAccessible(fText);
			TeamFormLayouts.setLayoutData(fText, SINGLE_LINE_GROW_READONLY_TEXT);
			Util.addWidthHint(fText);
			formLayout.add(fText, "content"); //$NON-NLS-1$
		} else {
			// Left-aligned on Carbon, right-aligned elsewhere
			if ("carbon".equals(SWT.getPlatform())) { //$NON-NLS-1$
				styles = SWT.LEFT;
			} else {
				styles = SWT.RIGHT;
			}
			fTextField = new DecoratedFormsText(parent, getSite(), styles, 0,
					getBackgroundStyle());
			initAccessible(fTextField.getText());
			formLayout.add(fTextField.getLayoutControl(), "content"); //$NON-NLS-1$
			fTextField.setStatus(getIdleStatus(fTextField));
			fText = fTextField.getText();
			// Each edit schedules a store with dirtyOnly true, so the typed text is stored without
			// being written back into the field.
			fText.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e) {
					updateAttribute(true);
				}
			});
			
			fText.addVerifyListener(new NumberVerifyListener(Long.class));
			
			fTextField.setStatus(getIdleStatus(fTextField));
			if (isReadOnly()) {
				fTextField.getText().setEnabled(false);
			}
		}
	}

	@Override
	public void dispose() {
		// the following will prevent an already scheduled job
		// to set the widget status
		fUpdateToken.set(-1);
		removeListeners();
		fWorkingCopy = null;
		super.dispose();
	}

	public IAttribute getAttribute()
	{
		return getAttribute(getWorkingCopy());
	}

	/**
	 * Routes attribute changes to a redisplay and read-only changes to updateReadOnly; the
	 * remaining callbacks do nothing.
	 */
	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {

		public void attributeChanged(WorkItemChangeEvent event) {
			updateTextField();
		}
		
		public void setVisible(boolean visible) {
		}
		
		public void setStatus(IStatus status) {
		}
		
		public void setRequired(boolean required) {
		}
		
		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}
		
		public void dependencyChanged(List<String> dependenciesUnused) {
		}
	};
	
	private void removeListeners() {
		// The site may be null if the part is disposed before it was ever placed on a site.
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite()
					.getAdapter(PresentationHandlerManager.class);
			if (mgr != null) {
				mgr.removePresentationUpdater(fPresentationUpdater);
			}
		}
	}
	
	/**
	 * Gives the text field focus.
	 */
	public void setFocus()
	{
		fText.setFocus();
	}
	
	public void setInput(Object input)
	{
		// Bumping the token first invalidates jobs queued for the previous input before the
		// working copy is swapped.
		fUpdateToken.getAndIncrement();
		removeListeners();
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved() && getAttribute() != null)
		{
			WorkItemEditorInput extended = (WorkItemEditorInput)input;
			fWorkingCopy = extended.getWorkingCopy();
			addListeners();
			// Because of the shared rule, the currency fetch scheduled here runs before the
			// redisplay scheduled next.
			updateLabel();
			updateTextField();
		}
		else
		{
			fWorkingCopy = null;
		}
	}

	/**
	 * Set the text of the label to contain a reference to the project area's currency type.
	 */
	private void updateLabel() {
		// Fetches the currency from the repository off the UI thread, keyed by the project area's
		// UUID string.
		Job job = new AttributePartUpdateJob(Messages.FETCHING_ATTRIBUTES) {
			
			@SuppressWarnings("synthetic-access")
			@Override
			protected IStatus doRunProtected(IProgressMonitor monitor) {
					final IProjectAreaHandle projectAreaHandle = fWorkingCopy.getWorkItem().getProjectArea();
					final ITeamRepository repository = fWorkingCopy.getTeamRepository();
					ITptClient client = (ITptClient) repository.getClientLibrary(ITptClient.class);
					
					try {
						final String currency = client.getProjectAreaCurrency(projectAreaHandle.getItemId().getUuidValue(), monitor);
						
						runWithToken(fTextLabel, new Runnable() {
							public void run() {
								// With no currency, the label keeps the plain attribute name set
								// in createContent.
								if (currency != null)
								{
									fTextLabel.setText(NLS.bind(ATTRNAME_COLON, getLabel() + " (" + currency + ")")); //$NON-NLS-1$ //$NON-NLS-2$
									fTextLabel.layout();
									// The shell is laid out again because the longer label text
									// can change the label's width.
									fTextLabel.getLayoutControl().getShell().layout(new Control [] {fTextLabel.getLayoutControl()});
								}
							}
						});
						
					} catch (TeamRepositoryException e) {
						// A repository failure is only logged; the label stays unchanged and the
						// job still returns OK.
						Activator.log(e);
					}
						
					return Status.OK_STATUS;
				}
		};
		
		// System jobs are hidden from the progress views; interactive priority puts them ahead of
		// longer background work.
		job.setPriority(Job.INTERACTIVE);
		job.setRule(EXCLUSIVE_SCHEDULING_RULE);
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * In read-only mode it only resets the text from the stored value. Otherwise it parses the
	 * field and stores a Long: empty text stores 0, " 250 " stores 250, and "abc" sets an error
	 * status with the parse-error code.
	 */
	private void updateAttribute(final boolean dirtyOnly) {
		if (isReadOnly())
		{
			fText.setText(getNonNullValue());
			return;
		}
		// The text is read on the UI thread now, before the job is scheduled, because widgets must
		// not be touched from the job thread.
		final String trimmed = fTextField.getText().getText().trim();
		Job job = new AttributePartUpdateJob(
				Messages.STORING_ATTRIBUTES) {
			@SuppressWarnings("synthetic-access")
			@Override
			protected IStatus doRunProtected(IProgressMonitor monitor) {
				runWithToken(fTextField, new Runnable() {
					public void run() {
						if (!dirtyOnly) {
							fTextField.setValue(trimmed);
						}
						IStatus currentStatus = fTextField.getStatus();
						// A parse error left by an earlier edit is cleared before the new text is
						// parsed.
						if (currentStatus.getCode() == STATUS_CODE_PARSE_ERROR)
							fTextField.setStatus(Status.OK_STATUS);
					}
				});
				
				runWithToken(new Runnable() {
					public void run() {
						// Nothing is stored when the work item has no such attribute, but the
						// final status step below still runs.
						if (fWorkingCopy != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
							
							Long attribValue = null;
							
							try {
								if (trimmed.equals("")) //$NON-NLS-1$
									attribValue = new Long(0);
								else
									attribValue = Long.parseLong(trimmed);
								
								fWorkingCopy.getWorkItem().setValue(getAttribute(), attribValue);
								
							} catch (NumberFormatException e) {
								fTextField.setStatus(
										new Status(IStatus.ERROR, PLUGIN_ID, STATUS_CODE_PARSE_ERROR, e.getLocalizedMessage(), e));
							}
						}
						// Resets the status to OK unless this parse just failed, so the error
						// stays visible until the next edit.
						runWithToken(fTextField, new Runnable() {
							public void run() {
								IStatus currentStatus = fTextField.getStatus();
								if (currentStatus.getCode() != STATUS_CODE_PARSE_ERROR)
									fTextField.setStatus(Status.OK_STATUS);
							}
						});
						
					}
				});
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.INTERACTIVE);
		job.setRule(EXCLUSIVE_SCHEDULING_RULE);
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Shows the stored value in the field, writing it only when it differs from the trimmed
	 * current text. For example, stored 300 with "250" shown becomes "300", while stored 250 with
	 * " 250" shown is left alone. Skipping equal values matters, because setText fires the modify
	 * listener and would schedule another store.
	 */
	private void updateTextField() {
		if (isReadOnly())
		{
			fText.setText(getNonNullValue());
			return;
		}
		
		final String trimmed = fTextField.getText().getText().trim();
		Job job = new AttributePartUpdateJob(Messages.DISPLAYING_ATTRIBUTES) {
			@SuppressWarnings("synthetic-access")
			@Override
			protected IStatus doRunProtected(IProgressMonitor monitor) {
				final String textValue = getNonNullValue();
				if (textValue.compareTo(trimmed) != 0) {
						runWithToken(fTextField, new Runnable() {
							public void run() {
								Text text = fTextField.getText();
								text.setText(textValue);
								if (!isReadOnly()) {
									text.setEnabled(true);
								}
							}
						});
				}
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.INTERACTIVE);
		job.setRule(EXCLUSIVE_SCHEDULING_RULE);
		job.setSystem(true);
		job.schedule();
	}
	
	/**
	 * Reads the value from the resolved work item behind the UI working copy and expects a Long;
	 * with no working copy, no attribute or a null value it returns an empty string.
	 */
	private String getNonNullValue() {
		String value = null;
		if (fWorkingCopy != null && getAttribute() != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
			WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
			Long l = (Long)workItem.getValue(getAttribute());
			if (l != null) {
				value = l.toString();
			}
		
		}
		if (value == null) {
			value = ""; //$NON-NLS-1$
		}
		
		return value;
	}	
	
	/**
	 * Leaves the widgets unchanged when the read-only state changes; updateAttribute and
	 * updateTextField check isReadOnly again on every call.
	 */
	@Override
	protected void doUpdateReadOnly(boolean readOnly) {
	}

} // RiskCostAttributePart
