/*
 * Builds the stream property page for the Jazz provider. The page shows the merge workspace, sync
 * stream, internal workspace and clone workspace names, a password field for the sync user, and an
 * init-args table. createContentsImpl first fills the four name fields with FETCHING_TEXT and then
 * calls fetchValuesInJob. fetchRealValues reads the persisted names from m_stream and posts them
 * back to the UI thread. The page shares m_stream and m_tablePart with its base class. Creating a
 * new merge workspace and performOk both write the current init args back through that base class.
 */
package com.ibm.team.connector.scm.cc.ide.ui.properties;

import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.connector.scm.cc.ide.ui.properties.initargs.InitArgsTablePart;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Implements Jazz stream provider options where option values are persisted
 * in the repository metadata.
 */
public class JazzProviderPropertyPage extends AbstractConnectorPropertyPage
{

    // GUI parts:
    private JazzMergeWorkspacePart m_mergeWorkspacePart ;
    private JazzStreamPart              m_streamPart ;
    private JazzInternalWorkspacePart   m_syncWorkspacePart ;
    private JazzCloneWorkspacePart      m_cloneWorkspacePart ;

    /**
     * Grid column count for the whole panel. Each part pads its row to this width, and the
     * init-args table and the final layout use it too.
     */
    private final static int NUM_COLUMNS              = 3 ;

    private Text                        m_password ;                       // password of current sync user

    /**
     * Read once when the contents are built. disablePageControls uses it so that the password
     * field stays disabled on any machine that is not the sync host, whatever the disable flag is.
     */
    private boolean                     m_bCurrMachineIsCurrSyncHost ;

    /**
     * When there is no stream the panel is returned empty and none of the parts are created.
     * Otherwise the children are added in this order, and the grid lays them out row by row in
     * that order.
     */
    protected Control createContentsImpl( Composite parent )
    {
        Composite panel = new Composite( parent, SWT.NONE ) ;

         if ( m_stream == null )
         {
             return panel ;
         }

        // Each part starts with the FETCHING_TEXT placeholder. Passing a null toolkit makes the
        // part create its own DefaultSwtToolkit.
        m_streamPart = new JazzStreamPart( panel, null, FETCHING_TEXT, NUM_COLUMNS ) ;
        m_mergeWorkspacePart = new JazzMergeWorkspacePart( panel, null, FETCHING_TEXT, true /* padRow */) ;
       
        // The new-workspace button opens the create dialog before the default adapter handling
        // runs.
        m_mergeWorkspacePart.getNewWorkspaceButton().
            addSelectionListener( new SelectionAdapter() {
                public void widgetSelected( SelectionEvent e )
                {
                    createNewThisMergeWorkspace() ;
                    super.widgetSelected(e);
                }
            });
               
        m_syncWorkspacePart = new JazzInternalWorkspacePart( panel, null, FETCHING_TEXT, NUM_COLUMNS ) ;
        m_cloneWorkspacePart = new JazzCloneWorkspacePart( panel, null, FETCHING_TEXT, NUM_COLUMNS ) ;

        // get initial values (defaults) from stream

        Map<String, String> map = m_stream.getThisProviderInitArgs() ;
        // create label for password

        Label label = new Label( panel, SWT.NONE ) ;
        // The label names the sync user, which is taken from the provider init args read just
        // above.
        label.setText(
            NLS.bind(
                Messages.JazzProviderPropertyPage_SYNC_USER_ID_PASSWORD_LABEL,
                JzProvider.getSyncUserId( map ), 
                new Object[ 0 ]
            )
        );
        
        // the password field starts empty
        m_password = new Text( panel, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD ) ;
        // The password is never filled from stored data, so the user has to type it again each
        // time.
        m_password.setText( InteropConstants.EMPTY_STRING ) ;
        m_password.setToolTipText(Messages.JazzProviderPropertyPage_SYNC_USER_ID_PASSWORD_TOOLTIP);
              
        // the password can only be edited when this machine is the current sync host

        m_bCurrMachineIsCurrSyncHost = m_stream.isCurrMachineCurrSyncHost() ;
        // Editing is allowed only when this machine is the current sync host.
        m_password.setEnabled( m_bCurrMachineIsCurrSyncHost ) ;
                               
        // Lets the password field take the free width of its grid cell.
        GridData gd = new GridData() ;                        
        gd.grabExcessHorizontalSpace = true ;
        gd.horizontalAlignment = SWT.FILL ;
        m_password.setLayoutData( gd ) ;
        
        // init table part with initArgs values
        
        m_tablePart = new InitArgsTablePart( panel, NUM_COLUMNS, map ) ;

        // The layout is generated after every child exists, so the three-column grid covers all of
        // them.
        GridLayoutFactory.fillDefaults().numColumns( NUM_COLUMNS ).margins( LayoutConstants.getMargins() ).generateLayout( panel );
        
        // The background fetch starts only after the layout is built, so the placeholders are
        // visible until the real values arrive.
        fetchValuesInJob(this) ;

        return panel ;
    }


    /**
     *
     * Obtains current persisted values from remote server/DB and asynchronously updates UI if necessary.
     * Must be run in background thread as it takes some time to complete.
     *
     * @param monitor
     */

    protected void fetchRealValues( IProgressMonitor monitor, boolean bFirstTime )
    {
        // The 100 units are split into four children of 25 each, one for each remote name lookup.
        SubMonitor subMon = SubMonitor.convert( monitor ) ;
        subMon.beginTask( Messages.JazzProviderPropertyPage_FETCHING_DATA_FROM_JAZZ_TASK, 100 ) ;

        // try to get persisted values from Jazz database and display as initial values

        String thisMergeWorkspace = m_stream.getThisMergeWorkspaceName( subMon.newChild( 25 ) ) ;
        String thisSyncStream = m_stream.getThisSyncStreamName( subMon.newChild( 25 ) ) ;
        String thisSyncWorkspace = m_stream.getThisInternalWorkspaceName( subMon.newChild( 25 ) ) ;
        String thisCloneWorkspace = m_stream.getThisCloneWorkspaceName( subMon.newChild( 25 ) ) ;
        // The init args are read again after the lookups, so the table shows the latest values
        // rather than the ones used when the page was built.
        Map<String, String> map = m_stream.getThisProviderInitArgs() ;
        subMon.done() ;

        // update components

        Display.getDefault().asyncExec(
            new Runnable()
            {
                public void run()
                {
                    // If any of the four text controls fails isValidControl, the update is skipped
                    // entirely. The fields are therefore either all refreshed or none of them is.
                    if (
                        !m_mergeWorkspacePart.getTextWithLabelsPart().isValidControl( TextWithLabelsPart.getTextEnum() ) ||
                        !m_streamPart.getTextWithLabelsPart().isValidControl( TextWithLabelsPart.getTextEnum() ) ||
                        !m_syncWorkspacePart.getTextWithLabelsPart().isValidControl( TextWithLabelsPart.getTextEnum() ) ||
                        !m_cloneWorkspacePart.getTextWithLabelsPart().isValidControl( TextWithLabelsPart.getTextEnum() ) 
                    )
				{
					return;
				}

                    m_mergeWorkspacePart.getTextWithLabelsPart().setText( thisMergeWorkspace ) ;
                    m_streamPart.getTextWithLabelsPart().setText( thisSyncStream ) ;
                    m_syncWorkspacePart.getTextWithLabelsPart().setText( thisSyncWorkspace ) ;
                    m_cloneWorkspacePart.getTextWithLabelsPart().setText( thisCloneWorkspace ) ;
                    // The table is filled before updatePageControls runs, so the control state
                    // reflects the new init args.
                    m_tablePart.populateTable( map ) ;
                    updatePageControls() ;
               }
            }
        ) ;
    }


    /**
     * Prompts for a merge workspace name, starting from the text currently in the field. An empty
     * entry is rejected. On OK, the current init args are saved, the workspace is created through
     * m_stream, and the values are fetched again. Cancelling does nothing.
     */
    private void createNewThisMergeWorkspace()
    {
        Shell shell = getShell() ;

        final String dlgTitle = Messages.JazzProviderPropertyPage_CREATE_NEW_CC_WORKSPACE_DIALOG_TITLE ;
        final String dlgMessage = Messages.JazzProviderPropertyPage_CREATE_NEW_CC_WORKSPACE_DIALOG_MESSAGE ;
        final String initValue = m_mergeWorkspacePart.getTextWithLabelsPart().getTextContents() ;
        final InputDialog inputDlg =
            new InputDialog( shell,  dlgTitle, dlgMessage,  initValue,
                new IInputValidator()
                {
                    public String isValid( String text )
                    {
                        if ( text.length() < 1 )
                        {
                            return Messages.JazzProviderPropertyPage_CREATE_NEW_CC_WORKSPACE_DIALOG_ERROR ;
                        }
                        return null ;
                    }
                }
            ) ;

        // Saved here because inside the anonymous runnable below, "this" would refer to the
        // runnable, not the page.
        final AbstractConnectorPropertyPage thisPage = this ;

        if ( inputDlg.open() == Window.OK )
        {
            // update local memory copy of initArgs

            final Map<String, String> map = this.getUpdatedInitArgs( true ) ;

            IRunnableWithProgress runnable =
                new IRunnableWithProgress()
                {
                    public void run( IProgressMonitor monitor )
                    throws InvocationTargetException, InterruptedException
                    {
                        // Substitutes a NullProgressMonitor so the calls below never receive a
                        // null monitor.
                        monitor = (monitor == null) ? new NullProgressMonitor() : monitor ;
                        monitor.beginTask( Messages.JazzProviderPropertyPage_CREATE_NEW_CC_WORKSPACE_TASK, 100 ) ;

                        if ( map != null )
                        {
                            // The init args are written before the workspace is created. When the
                            // snapshot is null, that write is skipped.
                            updateInitArgs( map, true, monitor ) ;
                        }

                        // InputDialog keeps the entered value after it closes, so the name can
                        // still be read here.
                        m_stream.createNewJazzMergeWorkspace( inputDlg.getValue(), monitor ) ;

                        monitor.done() ;
                        // Fetches the values again so the merge workspace field shows the new
                        // name.
                        fetchValuesInJob( thisPage ) ;
                    }
                }
            ;

            runIt( runnable, Messages.JazzProviderPropertyPage_CREATE_NEW_CC_WORKSPACE_TASK ) ;
        }
    }

   
    /**
     * Writes the typed password together with the init args, then returns the base class result.
     */
    public boolean performOk()
    {
        String password = m_password.getText() ;
        this.updateInitArgs( Messages.JazzProviderPropertyPage_SETTING_INITARGS_INTO_PROVIDER_TASK, password ) ;
        return ( super.performOk() ) ;
    }

    /**
     * Posted to the UI thread so that it can be called from any thread. Example: with bDisable
     * false on a machine that is not the sync host, the table and the new-workspace button are
     * enabled, but the password stays disabled.
     */
    protected void disablePageControls( final boolean bDisable )
    {
        Display.getDefault().asyncExec(
            new Runnable()
            {
                public void run()
                {
                    m_tablePart.setControlsDisabled( bDisable ) ;
                    m_password.setEnabled( m_bCurrMachineIsCurrSyncHost ? !bDisable : false ) ;
                    m_mergeWorkspacePart.getNewWorkspaceButton().setEnabled( !bDisable) ;
                }
            }
        );
    }

}
