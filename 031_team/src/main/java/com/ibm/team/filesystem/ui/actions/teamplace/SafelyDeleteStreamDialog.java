/*
 * Asks the user to confirm deleting one or more workspaces or streams with a Yes/No choice that
 * defaults to Yes. A custom area offers either a backup into another workspace or stream, picked
 * through a browse dialog, or no backup. The radio buttons and the browse handler update the
 * shared doBackup and peer fields. Those fields decide whether Yes is enabled and what
 * getWorkspace returns after the dialog closes.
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
     * Starts true, so the backup option is selected and Yes stays disabled until a target is
     * chosen or the user switches to no backup.
     */
    private volatile boolean doBackup= true;
    List<IWorkspace> toDelete;
    Shell shell;
    
    AbstractPlaceWrapper peer;
    
    public SafelyDeleteStreamDialog(Shell shell, ITeamRepository repo,List<IWorkspace> toDelete) {
        super(shell, getTitle(), null, getMessage(toDelete), MessageDialog.QUESTION, 
                new String[]{ IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
        this.shell=shell;
        this.repo=repo;
        this.toDelete=toDelete;
    }

    static String getTitle(){
        return Messages.SafelyDeleteStreamDialog_6;
    }
    
    /**
     * The list must hold at least one workspace: with two or more the message gives the count, and
     * with exactly one it names that workspace.
     */
    static String getMessage(List<IWorkspace> toDelete){
        String message;
        if (toDelete.size()>1){
            message= NLS.bind(Messages.SafelyDeleteStreamDialog_0, toDelete.size());
        } else {
            message= NLS.bind(Messages.SafelyDeleteStreamDialog_1, toDelete.get(0).getName());
        }
        
        return message;
    }
    
    /**
     * Rebuilds the whole custom area from scratch, disposing the old children, so it can run again
     * after a target is picked and show that target's name in the first radio label.
     */
    void resetButtons(final Composite composite) {
    
        for ( final Control control : composite.getChildren() ) {
            control.dispose();
        }
       
        GridDataFactory.fillDefaults().grab( true, true ).applyTo( composite );
        MnemonicGenerator mnemonicGen = new MnemonicGenerator(true);

        // Radio 1
        radio1 = new Button( composite, SWT.RADIO );
        String text= (peer!=null)
        ? NLS.bind(Messages.SafelyDeleteStreamDialog_5, peer.getWorkspace().getName())
        : Messages.SafelyDeleteStreamDialog_4;
        radio1.setText( mnemonicGen.generate( text ) );
        
        final Button browse= new Button( composite, SWT.PUSH );
        browse.setText(mnemonicGen.generate(Messages.SafelyDeleteStreamDialog_8));
        browse.setEnabled(doBackup);
        
        GridDataFactory.defaultsFor( browse ).align( SWT.END, SWT.CENTER ).grab( true, false ).applyTo( browse );

        // Radio2
        radio2 = new Button( composite, SWT.RADIO );
        radio2.setText( mnemonicGen.generate(Messages.SafelyDeleteStreamDialog_2 ));
        // The second radio spans both grid columns, which puts it on its own row below the first
        // radio and the browse button.
        GridDataFactory.defaultsFor( browse ).span( 2, 1 ).applyTo( radio2 );

        GridLayoutFactory.fillDefaults().numColumns( 2 ).generateLayout( composite );
        radio1.setSelection( doBackup );
        radio2.setSelection( !doBackup);
        
        SelectionListener selectionListener = new SelectionAdapter() {
          public void widgetSelected( SelectionEvent e ) {
            Button button = ( Button )e.widget;
            // SWT fires the listener for the radio being deselected as well, so only the newly
            // selected radio updates the state.
            if( button.getSelection() ) {
                doBackup=(button == radio1);
                browse.setEnabled(doBackup);
                enableButtons();
            }
          }
        };
        radio1.addSelectionListener( selectionListener );
        radio2.addSelectionListener( selectionListener );
        
        browse.addListener( SWT.Selection, new Listener() {
              @Override
              public void handleEvent(Event event) {
                  AbstractPlaceWrapper peer_= WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(shell, repo,toDelete);
                  
                  // A null result means the selection dialog was cancelled and nothing changes;
                  // otherwise the area is rebuilt and the shell is resized to its new preferred
                  // size so the longer label fits.
                  if (peer_ != null){
                      peer=peer_;
                      resetButtons(composite);
                      Point pt = composite.getShell().computeSize(-1, -1, true);
                      composite.getShell().setSize(pt);
                      shell.layout();
                      composite.layout();
                      enableButtons();
                  }
                
            }});
        }

    @Override
    protected Control createCustomArea( Composite parent ) {
        Composite composite = new Composite(parent, SWT.NONE);

        resetButtons(composite);

        return composite;
    }
    
    void enableButtons(){
        // Yes (button 0) is enabled when no backup is wanted or a backup target exists; for
        // example, doBackup true with no peer disables it, and selecting the second radio enables
        // it.
        getButton(0).setEnabled(!doBackup || peer!=null);
    }


    @Override
    protected void createButtonsForButtonBar( Composite parent ) {
        super.createButtonsForButtonBar( parent );
        // Initial enablement has to wait until super has created the buttons, because the custom
        // area is built before the button bar and getButton(0) has nothing to return at that
        // point.
        enableButtons();
    }

    public AbstractPlaceWrapper getWorkspace(){
        // A chosen target is discarded if the user later selects the no-backup radio, and null
        // means no backup.
        return (doBackup) ? peer : null;
    }
}
