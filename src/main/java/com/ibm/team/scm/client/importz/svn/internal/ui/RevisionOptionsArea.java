/*
 * Builds the revision-selection group for a Subversion import and keeps it in sync with the shared
 * ImportConfiguration. A pair of radio buttons chooses between importing the complete history and
 * a revision range typed into two numeric text fields. Every radio click or text edit calls
 * updateRevisions, which writes the start and end revisions into the configuration as Long values,
 * or null when unset. initControls reads those same properties back to restore the widgets. Any
 * configuration property change triggers updateEnablements, and that listener is removed when the
 * parent composite is disposed.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.scm.client.importz.internal.ui.AbstractOptionsArea;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;
import com.ibm.team.scm.client.importz.svn.internal.SVNImportMessages;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RevisionOptionsArea extends AbstractOptionsArea {

	/**
	 * Keys under which the configuration holds the chosen revisions; updateRevisions stores a Long
	 * or null under each.
	 */
	public static final String START_AT_REVISION_PROPERTY = "com.ibm.team.scm.client.importz.svn.startAtRevision"; //$NON-NLS-1$
	public static final String END_AT_REVISION_PROPERTY = "com.ibm.team.scm.client.importz.svn.endAtRevision"; //$NON-NLS-1$

	private ImportConfiguration configuration;

	private Group group;
	private Button importCompleteHistory;
	private Button revisionRange;

	private Text startRevisionText;
	private Label startRevisionLabel;

	private Text endRevisionText;
	private Label endRevisionLabel;

	public RevisionOptionsArea(Composite parent, ImportConfiguration importConfiguration) {
		this.configuration = importConfiguration;

		// The group has two columns: the radio buttons on the left and the label/text pairs for
		// the range on the right.
		group = createGroup(parent, SVNImportMessages.StartAtRevisionArea_0, 2);

		Composite radioComposite = new Composite(group, SWT.NONE);
		GridData gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		radioComposite.setLayoutData(gridData);
		GridLayoutFactory.fillDefaults().equalWidth(false).generateLayout(radioComposite);

		// Both radio buttons share radioComposite, so SWT keeps them mutually exclusive; each
		// click re-derives the stored revisions.
		importCompleteHistory = new Button(radioComposite, SWT.RADIO);
		importCompleteHistory.setText(SVNImportMessages.StartAtRevisionArea_1);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalSpan = 2;
		importCompleteHistory.setLayoutData(data);
		importCompleteHistory.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateRevisions();
			}
		});

		revisionRange = new Button(radioComposite, SWT.RADIO);
		revisionRange.setText(SVNImportMessages.StartAtRevisionArea_2);
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalSpan = 2;
		revisionRange.setLayoutData(data);
		revisionRange.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateRevisions();
			}
		});

		Composite revisionsComposite = new Composite(group, SWT.NONE);
		gridData = new GridData(GridData.CENTER, GridData.CENTER, true, false);
		revisionsComposite.setLayoutData(gridData);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).generateLayout(revisionsComposite);

		startRevisionLabel = new Label(revisionsComposite, SWT.NONE);
		startRevisionLabel.setText(SVNImportMessages.StartAtRevisionArea_3);
		startRevisionLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));

		startRevisionText = new Text(revisionsComposite, SWT.BORDER | SWT.SINGLE);
		// Rejects any keystroke or paste that would leave text that is neither empty nor a
		// non-negative long. A lone "-" or a letter fails to parse and is rejected, as is any
		// negative number.
		startRevisionText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				String text = startRevisionText.getText();
				// Check the text as it would be after this edit
				text = text.substring(0, e.start) + e.text + text.substring(e.end);
				// Empty text is allowed so the field can be cleared; updateRevisions turns empty
				// text into a null property.
				if (text.length() > 0) {
					try {
						long l = Long.parseLong(text);
						if (l < 0) {
							e.doit = false;
						}
					} catch (NumberFormatException exception) {
						e.doit = false;
					}
				}
			}
		});
		startRevisionText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// Each accepted edit pushes the new value straight into the configuration.
		startRevisionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateRevisions();
			}
		});

		endRevisionLabel = new Label(revisionsComposite, SWT.NONE);
		endRevisionLabel.setText(SVNImportMessages.RevisionOptionsArea_0);
		endRevisionLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));

		endRevisionText = new Text(revisionsComposite, SWT.BORDER | SWT.SINGLE);
		endRevisionText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				String text = endRevisionText.getText();
				// Check the text as it would be after this edit
				text = text.substring(0, e.start) + e.text + text.substring(e.end);
				if (text.length() > 0) {
					try {
						long l = Long.parseLong(text);
						if (l < 0) {
							e.doit = false;
						}
					} catch (NumberFormatException exception) {
						e.doit = false;
					}
				}
			}
		});
		endRevisionText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		endRevisionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateRevisions();
			}
		});

		// Fires on every configuration change, including those made by updateRevisions itself.
		IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				updateEnablements();
			}
		};
		configuration.addPropertyChangeListener(propertyChangeListener);

		// Tied to the parent's disposal so the configuration does not keep calling into disposed
		// widgets.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				configuration.removePropertyChangeListener(propertyChangeListener);
			}
		});
	}

	@Override
	public void initControls() {
		super.initControls();
		// -1 means "not set" and is kept whenever the property is missing or is not a Long.
		long startRevision = -1;
		Object startProperty = configuration.getProperty(START_AT_REVISION_PROPERTY);
		if (startProperty != null) {
			try {
				startRevision = (Long) startProperty;
			} catch (NumberFormatException e) {
				// Ignore and use -1
			} catch (ClassCastException e) {
				// Ignore and use -1
			}
		}
		long endRevision = -1;
		Object endProperty = configuration.getProperty(END_AT_REVISION_PROPERTY);
		if (endProperty != null) {
			try {
				endRevision = (Long) endProperty;
			} catch (NumberFormatException e) {
				// Ignore and use -1
			} catch (ClassCastException e) {
				// Ignore and use -1
			}
		}
		// Zero or negative counts as unset. Example: start missing and end missing selects
		// complete history; start 100 and end missing selects the range.
		boolean importAll = (startRevision <= 0 && endRevision <= 0);
		// The radio buttons are set before the text fields because setText fires the modify
		// listeners, and updateRevisions reads the radio state to decide what to store.
		importCompleteHistory.setSelection(importAll);
		revisionRange.setSelection(!importAll);
		if (startRevision > 0) {
			startRevisionText.setText(Long.toString(startRevision));
		}
		// The end is shown only when it exceeds the start. Example: start -1 and end 50 shows 50,
		// while start 100 and end 50 leaves the end field empty.
		if (endRevision > startRevision) {
			endRevisionText.setText(Long.toString(endRevision));
		}
		updateEnablements();
	}

	/**
	 * The superclass decides whether the whole group is enabled. The four range widgets are then
	 * enabled only while the range button is selected.
	 */
	protected void updateEnablements() {
		enableGroup(group, isEnabled());
		startRevisionLabel.setEnabled(revisionRange.getSelection());
		startRevisionText.setEnabled(revisionRange.getSelection());
		endRevisionLabel.setEnabled(revisionRange.getSelection());
		endRevisionText.setEnabled(revisionRange.getSelection());
	}

	private void updateRevisions() {
		// With complete history selected, both properties are cleared, so any typed range is
		// ignored but stays in the fields.
		if (importCompleteHistory.getSelection()) {
			configuration.setProperty(START_AT_REVISION_PROPERTY, null);
			configuration.setProperty(END_AT_REVISION_PROPERTY, null);
		} else {
			String startText = startRevisionText.getText();
			if (startText.length() > 0) {
				// parseLong cannot fail here, because the verify listener only lets through text
				// that is empty or a non-negative long.
				configuration.setProperty(START_AT_REVISION_PROPERTY, Long.parseLong(startText));
			} else {
				configuration.setProperty(START_AT_REVISION_PROPERTY, null);
			}
			String endText = endRevisionText.getText();
			if (endText.length() > 0) {
				configuration.setProperty(END_AT_REVISION_PROPERTY, Long.parseLong(endText));
			} else {
				configuration.setProperty(END_AT_REVISION_PROPERTY, null);
			}
		}
		// Refreshes enablement so the range fields follow the newly selected radio button.
		updateEnablements();
	}
}
