/*
 * Provides an OK/Cancel question dialog for editing a stream selector. The constructor checks the
 * initial value. If it parses as a label/branch selector, the custom area shows branch and label
 * fields; otherwise it shows a single UCM stream field. Modify listeners copy the text into the
 * string fields as the user types. When validation is on, they also enable or disable OK. After
 * the dialog closes, getStreamSelector builds the result from those strings.
 */
package com.ibm.team.connector.scm.cc.ide.ui.properties;

import com.ibm.team.connector.scm.cc.ide.ui.LabelBranchStream;
import com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard.BaseCCBranchSelectorPart;
import com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard.BaseCCLabelSelectorPart;
import com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard.UCMStreamSelectorPart;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A prompt dialog that allows user to set either a " label / branch " selector or a
 * UCM stream selector. We aim to keep the UI the same between the
 * two forms of stream selection.
 */

public class NewStreamPromptDialog extends MessageDialog
{
    private final String m_initValue ;
    private BaseCCBranchSelectorPart m_branchSel ;
    private BaseCCLabelSelectorPart  m_labelSel ;
    private UCMStreamSelectorPart    m_streamSel ;
    private final boolean m_bIsBaseCCSelector ;
    private final boolean m_bValidate ;
    private Button        m_okButton ;

    /**
     * These strings follow the text fields as they change, so getStreamSelector still works after
     * the widgets have been disposed.
     */
    private String        m_ucmStreamStr ;
    private String        m_branchStr ;
    private String        m_labelStr ;

    /**
     * Upper limit on the button ids searched for the OK button. With the two buttons given below,
     * MessageDialog assigns them ids 0 and 1, so OK is found at id 0.
     */
    private final static int NUM_BUTTONS_TO_CHECK = 20 ;


    public NewStreamPromptDialog(
        Shell parentShell,
        String   title,
        String   message,
        String   initValue,  // either a "label:<label> branch:<branch>" string or a UCM stream selector string
        boolean  bValidate
    )
    {
        // OK and Cancel are the only buttons, with OK as the default.
        super(
            parentShell,
            title,
            null, // accept the default window icon
            message,
            MessageDialog.QUESTION,
            new String [] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
             0 // first button is the default button
        ) ;

        m_initValue = initValue ;
        // Decided once here, before createCustomArea runs, so the dialog's form never changes
        // later.
        m_bIsBaseCCSelector = isBaseCCSelector( m_initValue ) ;
        m_bValidate = bValidate;
        
        m_ucmStreamStr = null ;
        m_branchStr = null ;
        m_labelStr = null ;
    }
    
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.MessageDialog#createCustomArea(org.eclipse.swt.widgets.Composite)
     * 
     * This is where we place a text box that the user can fill in.
     */
    
    protected Control createCustomArea(Composite parent)
    {
        if ( m_bIsBaseCCSelector )
        {
            // Splits the initial selector into its branch and label parts, so each can be edited
            // separately.
            LabelBranchStream label_branch_obj = new LabelBranchStream( m_initValue ) ;
            m_branchStr = label_branch_obj.getBranch() ;
            m_labelStr = label_branch_obj.getLabel() ;
            
            m_branchSel = new BaseCCBranchSelectorPart( parent, m_branchStr, SWT.NONE, 1 ) ;
             m_labelSel = new BaseCCLabelSelectorPart( parent, m_labelStr, SWT.NONE, 1 ) ;

             m_branchSel.getTextWithLabelsPart().addModifyListener(
                 new ModifyListener()
                 {
                     public void modifyText( ModifyEvent event )
                     {
                         // The branch is required, so an empty branch disables OK.
                         m_branchStr = m_branchSel.getTextWithLabelsPart().getTextContents() ;
                         if ( m_bValidate )
                         {
                            toggleOKButtonIfValid( m_branchStr, false ) ;
                         }
                     }
                 }
             ) ;
            
             m_labelSel.getTextWithLabelsPart().addModifyListener(
                 new ModifyListener()
                 {
                     public void modifyText( ModifyEvent event )
                     {
                         m_labelStr = m_labelSel.getTextWithLabelsPart().getTextContents() ;
                         if ( m_bValidate )
                         {
                             toggleOKButtonIfValid( m_labelStr, true ) ; // label is an "optional" field
                         }
                     }
                 }
             ) ;
        }
        else
        {
             // The UCM selector is edited as one string, and getStreamSelector returns it
             // unchanged.
             m_ucmStreamStr = m_initValue ;
             m_streamSel = new UCMStreamSelectorPart( parent, m_ucmStreamStr, SWT.NONE, 1 ) ;

             m_streamSel.getTextWithLabelsPart().addModifyListener(
                 new ModifyListener()
                 {
                     public void modifyText( ModifyEvent event )
                     {
                         m_ucmStreamStr = m_streamSel.getTextWithLabelsPart().getTextContents() ;
                         if ( m_bValidate )
                         {
                             toggleOKButtonIfValid( m_ucmStreamStr, false ) ;
                         }
                     }
                 }
             ) ;
        }
        
        // The selector parts are placed directly in the parent; no extra composite is created.
        return( parent ) ;
    }
    
    /**
     * Dialog creates the dialog area before the button bar, so a listener can fire while
     * m_okButton is still null. A null or disposed button is left alone.
     */
    private void toggleOKButtonIfValid( String value, boolean bOptional )
    {
        if ( m_okButton != null )
        {
            if ( !m_okButton.isDisposed())
            {
                m_okButton.setEnabled( validateSelector( value, bOptional ) ) ;
            }
        }
    }
        
    /**
     * A null or empty value counts as not label/branch, so the dialog falls back to the UCM stream
     * form.
     */
    private boolean isBaseCCSelector( String stream )
    {
        boolean result = false ;
        if ( stream != null )
        {
            if ( stream.length() > 0  )
            {
                if ( LabelBranchStream.isLabelBranchStreamType( stream  ) )
                {
                    result = true ;
                }
            }
        }        
        return result ;
    }
    
    /**
     * In label/branch mode, the selector string is rebuilt from the latest label and branch texts;
     * otherwise the UCM text is returned as typed.
     */
    public String getStreamSelector()
    {
        return m_bIsBaseCCSelector ?
                   // reconstruct a valid selector string with new label and branch values:
               LabelBranchStream.createLabelBranchStreamObject(
                   m_labelStr,
                   m_branchStr
               ) :
               m_ucmStreamStr ;
    }

    
    protected void createButtonsForButtonBar( Composite parent )
    {
        super.createButtonsForButtonBar( parent ) ;
        
        // Finds the OK button by comparing each button's text with the OK label, and stops at the
        // first match.
        for ( int i = 0 ; i < NUM_BUTTONS_TO_CHECK ; i++ )
        {
            Button button = getButton( i ) ;
            if ( button.getText().equals( IDialogConstants.OK_LABEL) )
            {
                m_okButton = button ;
                break ;
            }
        }
        
        // Sets the initial OK state from the starting text, before any modify event has fired.
        if ( m_bValidate )
        
        {
            if ( m_okButton != null )
            {
                m_okButton.setEnabled( validateStreamSelector() ) ;
            }
        }
    }
    
    /**
     * In label/branch mode only the branch text is checked, so a fresh dialog can start with OK
     * enabled whatever the label holds.
     */
    private boolean validateStreamSelector()
    {
        return m_bIsBaseCCSelector ? 
            validateSelector( m_branchSel.getTextWithLabelsPart().getTextContents(), false ) : // then label is "optional"
            validateSelector( m_streamSel.getTextWithLabelsPart().getTextContents(),  false) ;
    }
    
    private boolean validateSelector( String value, boolean bOptional )
    {
        // a NULL or 0-length string is OK if label is optional to support base cc:<empty> selector
        if ( bOptional )
        {
            if ( value == null )
            {
                return true ;
            }
            
            if ( value.length() == 0 )
            {
                return true ;
            }
        }
        
        if ( value.length() < 3 )
        {
            return false ;
        }
        
        // a valid selector must contain an "@" sign
        
        if ( value.indexOf( '@' ) == -1 )
        {
            return false ;
        }
        
        return true ;
    }
    
}
