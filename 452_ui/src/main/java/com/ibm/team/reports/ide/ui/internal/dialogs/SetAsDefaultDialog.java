/*
 * Lets the user make a report query the default either for themselves or for a chosen process
 * area. The constructor builds two radio choices, a read-only process area field with a Browse
 * button, and OK/Cancel buttons, and it wires listeners that keep the isMine flag and the
 * processArea field up to date. Pressing OK calls ok, which schedules a background job that calls
 * the report manager's per-user or per-area setter according to those two fields, and then closes
 * the site. The static open method is the entry point and wraps both arguments in Input.
 */
package com.ibm.team.reports.ide.ui.internal.dialogs;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.util.Util;
import com.ibm.team.reports.rcp.ui.parts.AbstractPart;
import com.ibm.team.reports.rcp.ui.parts.IControlSite;
import com.ibm.team.reports.rcp.ui.parts.PartFactory;
import com.ibm.team.reports.rcp.ui.parts.Parts;
import com.ibm.team.reports.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;

public class SetAsDefaultDialog extends AbstractPart {

	private final IReportQueryDescriptor queryDescriptor;
	/**
	 * Starts as the area passed in and is replaced whenever Browse returns a selection.
	 */
	private IProcessArea processArea = null;
	/**
	 * True selects the per-user default; it is written by the first radio's listener and read when
	 * the save job runs.
	 */
	private boolean isMine = true;

	public static void open(IWorkbenchPage page, IReportQueryDescriptor queryDescriptor, IProcessArea processArea) {
		Parts.openDialog(page.getWorkbenchWindow().getShell(), new Input(queryDescriptor,
		        processArea), new PartFactory(SetAsDefaultDialog.class));
	}

	/**
	 * Carries the dialog's arguments through the part factory to the constructor.
	 */
	protected static class Input {
		public final IReportQueryDescriptor query;
		public final IProcessArea processArea;

		public Input(IReportQueryDescriptor query, IProcessArea processArea) {
			// Both values are required: the constructor reads the area's name right away and ok
			// uses the query.
			if (query == null)
				throw new IllegalArgumentException();
			if (processArea == null)
				throw new IllegalArgumentException();

			this.query = query;
			this.processArea = processArea;
		}
	}

	/**
	 * create the set as default dialog
	 * 
	 * @param site
	 * @param input
	 */
	public SetAsDefaultDialog(IControlSite site, Input input) {

		super(site, input);
		this.queryDescriptor = input.query;
		this.processArea = input.processArea;

		final Composite parent = site.getParent();
		WidgetToolkit toolkit = site.getToolkit();

		final Composite descriptionInformation = new Group(parent, SWT.NONE);
		final Label descriptionLabel =
		        toolkit.createLabel(descriptionInformation, Messages
		                .getString("SetAsDefaultDialog.0")); //$NON-NLS-1$
		GridDataFactory.generate(descriptionLabel, 3, 1);

		// The first radio is labelled with the current user's name, resolved with fallbacks by
		// getCurrentUserName.
		final Button myButton =
		        toolkit.createButton(descriptionInformation, getCurrentUserName(), SWT.RADIO);
		GridDataFactory.generate(myButton, 3, 1);

		// This second radio has no listener of its own. SWT radios also fire a selection event
		// when they are deselected, so the first radio's listener keeps isMine and the Browse
		// button in step for both choices.
		toolkit.createButton(descriptionInformation, Messages
		        .getString("SetAsDefaultDialog.1"), SWT.RADIO); //$NON-NLS-1$
		final Text processAreaText = toolkit.createText(descriptionInformation, this.processArea
		        .getName());
		processAreaText.setEditable(false);
		GridDataFactory.fillDefaults().grab(true, false).span(1, 1).hint(125, -1).applyTo(
		        processAreaText);

		final Button browseButton =
		        toolkit.createButton(descriptionInformation, Messages
		                .getString("SetAsDefaultDialog.2"), SWT.PUSH); //$NON-NLS-1$
		// Disabled while isMine is at its starting value of true; it is enabled only after the
		// personal radio is deselected.
		browseButton.setEnabled(false);
		browseButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// select a process area
				ProcessAreaSelectionDialog dialog =
				        new ProcessAreaSelectionDialog(parent.getShell(), false);
				dialog.setAllowMultiple(false);
				// Choices are limited to the project area of the current process area, so each
				// pick also fixes the scope of the next Browse.
				dialog.setInput(SetAsDefaultDialog.this.processArea.getProjectArea());
				dialog.open();
				IProcessArea processArea = dialog.getSelectedProcessArea();
				// A cancelled or empty selection returns null, which keeps the previous area and
				// text.
				if (null != processArea) {
					SetAsDefaultDialog.this.processArea = processArea;
					processAreaText.setText(processArea.getName());
				}
			}

		});

		myButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseButton.setEnabled(!myButton.getSelection());
				SetAsDefaultDialog.this.isMine = myButton.getSelection();
			}
		});

		// Three columns: the description label and the personal radio span the full row, while the
		// area radio, the text field and Browse share a row.
		GridLayoutFactory.fillDefaults().numColumns(3).margins(
		        LayoutConstants.getMargins()).generateLayout(descriptionInformation);

		final Composite buttons = toolkit.createComposite(parent);
		final Button okButton =
		        toolkit.createButton(buttons, Messages.getString("SetAsDefaultDialog.3"), SWT.PUSH); //$NON-NLS-1$
		site.setDefaultButton(okButton);

		final Button cancelButton =
		        toolkit.createButton(buttons, Messages.getString("SetAsDefaultDialog.4"), SWT.PUSH); //$NON-NLS-1$
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(buttons);

		// Keeps the OK/Cancel row right-aligned without stretching it.
		GridDataFactory
		        .fillDefaults()
		        .align(SWT.END, SWT.FILL)
		        .grab(false, false)
		        .applyTo(buttons);

		GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(parent);

		site.getNameable().setName(Messages.getString("SetAsDefaultDialog.5")); //$NON-NLS-1$

		okButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// ok only schedules a job, so the site closes at once while the save may still be
				// running or may later fail.
				ok();
				site.close();
			}

		});

		cancelButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				site.close();
			}

		});

		Util
		        .hookHelpListener(
		                parent,
		                "com.ibm.team.reports.ide.ui.setAsDefaultDialog"); //$NON-NLS-1$
	}

	private void ok() {
		final ITeamRepository repository = (ITeamRepository) this.queryDescriptor.getOrigin();
		// Without an origin repository nothing is saved, and the dialog still closes with no
		// message.
		if (repository == null)
			return;
		final IReportManager reportManager =
		        (IReportManager) repository.getClientLibrary(IReportManager.class);
		
		final Job job = new Job(Messages.getString("SetAsDefaultDialog.6")) { //$NON-NLS-1$

			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Either branch passes the same query; the area branch also sends the process
					// area selected at the time the job runs.
					if(isMine)
						reportManager.setDefaultQueryDescriptor(SetAsDefaultDialog.this.queryDescriptor, monitor);
					else
						reportManager.setDefaultQueryDescriptor(SetAsDefaultDialog.this.processArea,SetAsDefaultDialog.this.queryDescriptor, monitor);
					return Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					return new Status(
					        IStatus.ERROR,
					        "com.ibm.team.reports.ide.ui", Messages.getString("SetAsDefaultDialog.7"), e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		};
		// Unlike the properties dialog's save, this job runs as a system-level background job that
		// is not marked user-initiated.
		job.setUser(false);
		job.schedule();
	}

	/**
	 * Prefers the contributor's non-empty display name, then a non-empty user id, and otherwise a
	 * localized fallback string when no repository, contributor or usable value is present.
	 */
	private String getCurrentUserName() {
		ITeamRepository repo = (ITeamRepository) this.queryDescriptor.getOrigin();
		if (null != repo) {
			IContributor user = repo.loggedInContributor();
			if (null != user) {
				String name = user.getName();
				if (null != name && name.length() > 0)
					return name;
				String userId = user.getUserId();
				if (null != userId && userId.length() > 0)
					return userId;
			}
		}
		return Messages.getString("SetAsDefaultDialog.8"); //$NON-NLS-1$
	}

}
