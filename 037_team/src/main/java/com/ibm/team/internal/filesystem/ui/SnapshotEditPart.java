/*
 * SWT form part for a snapshot's name and description, with two modes chosen by constructor. With
 * a status collector and no baseline set, the name is editable and every edit reports an OK or
 * error status for the name. With a repository and baseline set, it also shows creator and
 * creation date, fills both fields read-only, and fetches the creator's name in a background job.
 * Modify listeners mirror the texts into nameName and commentName, which the getters and
 * isNameValid read. Ctrl+Enter in the description calls the open listener, and the shell's default
 * button is suspended while the description has focus.
 */
package com.ibm.team.internal.filesystem.ui;

import com.ibm.team.internal.filesystem.ui.labelproviders.BaselineLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.scm.common.IBaselineSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IOpenEventListener;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class SnapshotEditPart {
	private Text nameText;
	private Text commentText;
	/**
	 * Starts empty so getName returns "" and isNameValid is false before any typing.
	 */
	private String nameName = ""; //$NON-NLS-1$
	private String commentName = ""; //$NON-NLS-1$
	private final IBaselineSet baselineSet;
	private Label creatorLabel;
	private final ITeamRepository repo;

	private final IStatusCollector statusCollector;

	private final IOpenEventListener openListener;

	private Button defaultButton;

	public SnapshotEditPart(IStatusCollector statusCollector, IOpenEventListener openListener) {
		this.statusCollector= statusCollector;
		this.openListener= openListener;
		this.repo= null;
		this.baselineSet= null;
	}
	public SnapshotEditPart(ITeamRepository repo,IBaselineSet baseline,IOpenEventListener openListener) {
		this.openListener= openListener;
		Assert.isNotNull(repo);
		Assert.isNotNull(baseline);
		this.repo= repo;
		this.baselineSet= baseline;
		this.statusCollector= null;
	}

	public Control createContents(Composite top) {
		final Composite parent= new Composite(top, SWT.NONE);

		// Height hint 150 with horizontal grab only; the default width is kept.
		GridDataFactory.fillDefaults().hint(-1, 150).grab(true, false).applyTo(parent);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(parent);

		// Display creator and creation date for an existing snapshot
		if (baselineSet != null) {
			// ///////// Creator ///////////////////////
			Label label= new Label(parent, SWT.NONE);
			label.setText(Messages.SnapshotEditPart_2);
			GridDataFactory.fillDefaults().applyTo(label);
			creatorLabel= new Label(parent, SWT.NONE);
			creatorLabel.setText(Messages.SnapshotEditPart_3);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(creatorLabel);

			// //////////// Creation Date //////////////////////
			label= new Label(parent, SWT.NONE);
			label.setText(Messages.SnapshotEditPart_4);
			GridDataFactory.fillDefaults().applyTo(label);
			label= new Label(parent, SWT.NONE);
			label.setText(BaselineLabelProvider.getDate(baselineSet.getCreationDate()));
			GridDataFactory.fillDefaults().grab(true, false).applyTo(label);

			// The display is taken on the UI thread because the job below runs off it and needs it
			// to post the result back.
			final Display display= creatorLabel.getShell().getDisplay();
			// Fetch creator in the background
			Job fetchCreator= new Job(Messages.SnapshotEditPart_5) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// Fallback text kept when fetching the contributor fails.
					String contributorName= Messages.SnapshotEditPart_6;
					try {
						IContributor contributor= (IContributor) repo.itemManager().fetchCompleteItem(
								baselineSet.getCreator(), 0, monitor);
						contributorName= NLS.bind(Messages.SnapshotEditPart_1,
								contributor.getName(), contributor.getUserId());
					} catch (TeamRepositoryException e) {
					}
					final String contributorLabel= contributorName;
					// Widgets may only be touched on the UI thread; the dispose check covers a
					// form closed before the fetch returns.
					display.asyncExec(new Runnable() {
						public void run() {
							if (creatorLabel!=null && !creatorLabel.isDisposed()) {
								creatorLabel.setText(contributorLabel);
							}	
						}
					});
					return Status.OK_STATUS;
				}
			};
			fetchCreator.schedule();

		}

		// ////////// Snapshot name
		Label label= new Label(parent, SWT.NONE);
		label.setText(Messages.SnapshotEditPart_9);
		GridDataFactory.fillDefaults().applyTo(label);

		nameText= new Text(parent, SWT.SINGLE | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nameText);

		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each edit copies the text and re-validates, so the collector always reflects the
				// current name.
				nameName= nameText.getText();
				updateEnablements();
			}
		});

		// /////////// Snapshot Description
		label= new Label(parent, SWT.NONE);
		label.setText(Messages.SnapshotEditPart_10);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(label);

		commentText= new Text(parent, SWT.MULTI | SWT.WRAP | SWT.BORDER);
		GridDataFactory.fillDefaults().hint(-1, 70).grab(true, false).span(2, 1).applyTo(commentText);

		// One listener handles focus, modify and traverse events for the description field.
		Listener listener= new Listener() {

			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.FocusIn:
					// Clearing the shell's default button lets Return insert a newline in the
					// multi-line field instead of pressing the button; focus-out restores it.
					if (defaultButton != null) { 
						commentText.getShell().setDefaultButton(null);
						commentText.getShell().setDefaultButton(null);
					}
					break;
				case SWT.FocusOut:
					if (defaultButton != null) {
						commentText.getShell().setDefaultButton(defaultButton);
					}
					break;
				case SWT.Modify:
					commentName= commentText.getText();
					break;
				case SWT.Traverse:					
					// ctrl + CR notifies the open listener
					if ((e.character == SWT.CR) && ((e.stateMask & SWT.CTRL) != 0)) {
						Event event= new Event();
						event.widget= e.widget;
						openListener.handleOpen(new SelectionEvent(event));
					}
					break;
				}
			}
		};

		commentText.addListener(SWT.Modify, listener);
		commentText.addListener(SWT.Traverse, listener);
		commentText.addListener(SWT.FocusOut, listener);	
		commentText.addListener(SWT.FocusIn, listener);	

		if(baselineSet != null){
			// setText fires the modify listeners, so nameName and commentName take the baseline's
			// values; in this mode statusCollector is null and updateEnablements reports nothing.
			nameText.setText(baselineSet.getName());
			commentText.setText(baselineSet.getComment());
			nameText.setEditable(false);
			commentText.setEditable(false);
		}	
		if (statusCollector!=null) {
			// The part starts invalid with an empty message, so no error text shows before the
			// user types.
			statusCollector.reportProblem(StatusUtil.newStatus(this, IStatus.ERROR, ""));  //$NON-NLS-1$
		}


			
		return parent;
	}
	public void updateEnablements() {
		if (statusCollector!=null) {
			// OK for a valid name, else an error with a message; does nothing without a collector.
			if(isNameValid())
				statusCollector.reportProblem(StatusUtil.newStatus(this, IStatus.OK, "")); //$NON-NLS-1$
			else
				statusCollector.reportProblem(StatusUtil.newStatus(this, IStatus.ERROR, Messages.SnapshotEditPart_12)); 
		}
	}

	public boolean isNameValid() {
		// Whitespace-only names are invalid: "  " trims to length 0.
		if(nameName == null || nameName.trim().length() <= 0){
			return false;
		}
		return true;
	}

	/**
	 * Check to see if everything is valid
	 * 
	 * @return whether the entered values are valid
	 */
	public boolean isValid() {
		return isNameValid();
	}

	/**
	 * Requires createContents to have run; the resulting modify event also updates nameName and
	 * the reported status.
	 */
	public void setNameText(String name){
		nameText.setText(name);
	}
	public void setCommentText(String comment){
		commentText.setText(comment);
	}
	public String getName() {
		return nameName;
	}

	public String getComment() {
		return commentName;
	}

	public void setDefaultButton(Button button) {
		defaultButton= button;
	}

}
