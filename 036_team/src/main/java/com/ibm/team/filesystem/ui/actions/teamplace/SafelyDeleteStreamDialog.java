/*
 * Shows a yes/no question before deleting workspaces or streams, with two radio choices: back up
 * to a chosen workspace or stream, or don't back up. Browse opens a selection dialog; a chosen
 * place becomes the peer, and the custom area is rebuilt so the first radio label names it. Yes
 * stays disabled while backup is selected and no peer is chosen. After the dialog closes,
 * getWorkspace gives the peer only if backup was selected.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.scm.common.IWorkspace;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class SafelyDeleteStreamDialog extends MessageDialog {

    ITeamRepository repo;
    private Button radio1;
    private Button radio2;
    /**
     * Starts true, so the backup radio is selected and Yes is disabled until a peer is picked or
     * the other radio is chosen.
     */
    volatile private  boolean doBackup = true; //start with the backup radio button selected
    List<IWorkspace> toDelete;
    Shell shell;

    public SafelyDeleteStreamDialog(Shell shell, ITeamRepository repo, List<IWorkspace> toDelete) {
        // Default button index 0 makes Yes the default.
        super(shell, getTitle(), null, getMessage(toDelete), MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
        this.shell = shell;
        this.repo = repo;
        this.toDelete = toDelete;
    }
    
    static String getTitle() {
        return Messages.SafelyDeleteStreamDialog_6;
    }

    /**
     * Expects a non-empty list: two or more get a counted message, exactly one is named, and an
     * empty list fails at get(0).
     */
    static String getMessage(List<IWorkspace> toDelete) {
        String message;
        if (toDelete.size() > 1) {
            message = NLS.bind(Messages.SafelyDeleteStreamDialog_0, toDelete.size());
        } else {
            message = NLS.bind(Messages.SafelyDeleteStreamDialog_1, toDelete.get(0).getName());
        }
        return message;
    }    
 
    AbstractPlaceWrapper     peer;

    /**
     * Disposes every existing child and recreates the radios and the browse button with fresh
     * listeners and mnemonics, so it can be called again whenever the peer changes.
     */
    void resetButtons(final Composite composite) {
        for (Control c : composite.getChildren()) {
            c.dispose();
        }
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        MnemonicGenerator mnemonicGen = new MnemonicGenerator(true);
        radio1 = new Button(composite, SWT.RADIO);
        String text = peer != null ? NLS.bind(Messages.SafelyDeleteStreamDialog_5, peer.getWorkspace().getName()) : Messages.SafelyDeleteStreamDialog_4;
        radio1.setText(mnemonicGen.generate(text));
        final Button browse = new Button(composite, SWT.PUSH);
        browse.setText(mnemonicGen.generate(Messages.SafelyDeleteStreamDialog_8));
        browse.setEnabled(doBackup);
        GridDataFactory.defaultsFor(browse).align(SWT.END, SWT.CENTER).grab(true, false).applyTo(browse);
        radio2 = new Button(composite, SWT.RADIO);
        radio2.setText(mnemonicGen.generate(Messages.SafelyDeleteStreamDialog_2));
        // The second radio spans both grid columns on its own row below the first radio and browse
        // button.
        GridDataFactory.defaultsFor(browse).span(2, 1).applyTo(radio2);
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(composite);
        radio1.setSelection(doBackup);
        radio2.setSelection(!doBackup);

        SelectionListener selectionListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Button button = (Button) e.widget;
                if (button.getSelection()) {
                    // Selection events fire for the radio being deselected too; acting only on the
                    // selected one sets doBackup true exactly when the first radio is chosen.
                    doBackup = button == radio1;
                    browse.setEnabled(doBackup);
                    enableButtons();
                }
            }
        };
        radio1.addSelectionListener(selectionListener);
        radio2.addSelectionListener(selectionListener);
        browse.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                AbstractPlaceWrapper selection = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(shell, repo,
                        toDelete);
                // A null result leaves the previous peer and the layout unchanged.
                if (selection != null) {
                    peer = selection;
                    resetButtons(composite); // update to show the new peer in the text
                    // The shell is resized to its preferred size so the longer label that names
                    // the peer fits.
                    Point pt = composite.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
                    composite.getShell().setSize(pt);
                    shell.layout();
                    composite.layout();
                    enableButtons();
                }
            }
        });
    }

    protected Control createCustomArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);

        resetButtons(composite);
        return composite;
    }

    /**
     * Must run after the button bar exists, since getButton(0) is the Yes button and is only
     * available then.
     */
    void enableButtons() {
        // the "Yes" button is the first button of the dialog
        getButton(0).setEnabled(!doBackup || peer != null);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Buttons are created by the superclass first, so enableButtons can find the Yes button.
        super.createButtonsForButtonBar(parent);
        enableButtons();
    }

    public AbstractPlaceWrapper getWorkspace() {
        // Null when the no-backup radio is selected or no peer was ever chosen.
        return doBackup ? peer : null;
    }
}
