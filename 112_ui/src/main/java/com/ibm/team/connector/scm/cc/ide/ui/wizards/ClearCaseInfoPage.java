package com.ibm.team.connector.scm.cc.ide.ui.wizards;

import com.ibm.team.connector.scm.cc.ide.ui.ClearCaseInteropManager;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.LabelBranchStream;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropWrappedException;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.SaveCCInfo;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.parts.DefaultSwtToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A Wizard Page that allows the user to specify a Stream PVOB and a local 
 * storage shared directory.
 * 
 */
public class ClearCaseInfoPage extends WizardPage
{
	
    /** Text that is used to input the Stream Selector value */
    private Text m_streamText;
    
    /** Text that is used to input the local shared directory location */
    private Text m_stgLocText;
    
    /** Object that retains the users input selections */
    private SaveCCInfo m_info;
    
    private Button m_ucmButton;
    private Button m_baseCCButton;
    
    private Text  m_branchText;         // Base CC Branch: e.g. "@\dts0"
    private Text  m_labelText;          // Base CC Label: e.g. "build-003d@\dts0" or "" to use last label for the selected branch

    private boolean m_bSettingPageComplete;   // used to decide if we show messages in our getNextPage() override
    
    private Label m_streamLabel;
    private Label m_branchLabel;
    private Label m_labelLabel;

    /** The CC user ID for the current OS user */
    private final String      m_userIDStr;

    /** The name to be used for the view storage directory on the local machine */
    private static final String SHARE_NAME = Messages.ClearCaseInfoPage_VIEWSTORAGE_DEFAULT_NAME; 

    /** Number of pixels to indent fields */
    private static final int INDENT_PIXELS = 20;
    
    /** Number of columns to put the individual controls in for the layout */
    private static final int NUM_COLUMNS = 1;
    
    /** A stream, branch or label selector must be longer than this number of characters */
    private static final int MIN_USER_CHARS = 3;
    

	
   /**
	* Constructor for the wizard page
	*
	* @param pageName  The name of the wizard page
	* @param title The title of the wizard page
	* @param titleImage  The banner image of the wizard page
	*/
	protected ClearCaseInfoPage(String pageName, String title, ImageDescriptor titleImage)
	{
        super(pageName, title, titleImage);
        setPageComplete(false);
        setDescription(Messages.ClearCaseInfoPage_CC_INFO_PAGE_DESCRIPTION); 

        m_bSettingPageComplete = false;                   // used to decide if we show messages in our getNextPage() override

        m_streamText    = null;
        m_info          = null; 
        m_streamText    = null; 
        m_stgLocText    = null;
        m_ucmButton     = null;
        m_baseCCButton      = null;
        m_branchText        = null;
        m_labelText         = null;
        
        // The user ID is read once. It is shown in the header label and stored in every SaveCCInfo
        // this page returns.
        m_userIDStr = InteropPlugin.getCCUserId();   // get USER info once only
	}
	
	
   /**
	* Creates the controls on the wizard page
	*
	* @param parent The parent composite
	*/
    public void createControl(Composite parent)
	{
        // Create the container, set up the number of columns, set the help context        
        Composite composite = new Composite( parent, SWT.NULL );

        // Display.getCurrent() requires createControl() to run on the UI thread.
        FormToolkit toolkit = new DefaultSwtToolkit(Display.getCurrent());

        SaveCCInfo info = ClearCaseInteropManager.getInstance().getSaveCCInfo();

        boolean bIsUCMSelector = true;                             // Do we default to a UCM stream or Base CC?
        String  stream         = InteropConstants.EMPTY_STRING;    // Store stream selector here (empty or UCM case)
        String  branchStr      = InteropConstants.EMPTY_STRING;    // Branch text stored here: e.g. the "@\dts0" of the "build-1036_Integ@\dts0"
        String  labelStr       = InteropConstants.EMPTY_STRING;    // Label text stored here: e.g. the "build-1036_Integ" of the "build-1036_Integ@\dts0" 
        if ( info != null )
        {
        	// Initialize state based on what we stored for last time we ran.
        	stream = info.getStreamPVOB();
        	int nSepLoc = LabelBranchStream.getLabelBranchSepLoc( stream);
        	// Only a separator found after position 0 marks a saved label/branch selector. Text
        	// before it fills the branch field and text after it fills the label field. Any other
        	// stored value stays in UCM mode and is shown as a stream.
        	if ( nSepLoc > 0 )
        	{
        		bIsUCMSelector = false;
        		branchStr      = stream.substring(0,nSepLoc);
        		labelStr       = stream.substring(nSepLoc+1);
        	}
        }
        // User who we are importing for is static, so scope it just to this "controls" block
        { 
        	Label label =  toolkit.createLabel(composite, NLS.bind(Messages.ClearCaseInfoPage_CLEARCASE_USER_ID_LABEL, new Object[] {m_userIDStr}) );   // Show the ClearCase user ID
        	GridData data = new GridData();
        	data.horizontalSpan = 1;
        	label.setLayoutData(data);              
        	// In the one-column grid an empty label serves as a spacer row.
        	label = toolkit.createLabel(composite, InteropConstants.EMPTY_STRING);
        	data = new GridData();
        	data.horizontalSpan = 1;
        	label.setLayoutData(data);   // Add blank row
        }

        Color darkGray;

        // Add the UCM stream selection option 
        {
	        m_ucmButton  =  toolkit.createButton(composite, Messages.ClearCaseInfoPage_IMPORT_UCM_RADIO_BUTTON, SWT.RADIO);
	        m_ucmButton.setToolTipText(Messages.ClearCaseInfoPage_IMPORT_UCM_RADIO_BUTTON_TOOLTIP);
	        GridData data = new GridData();
	        data.horizontalSpan = 1;
	        m_ucmButton.setLayoutData(data);     

	        m_streamLabel =  toolkit.createLabel(composite, Messages.ClearCaseInfoPage_CC_STREAM_SELECTOR_LABEL);
	        data = new GridData();
			data.horizontalIndent = INDENT_PIXELS;
			data.horizontalSpan   = 1;
	        m_streamLabel.setLayoutData( data );
	        
	        // Each selector field is seeded only when it matches the saved mode, so the other
	        // group starts blank.
	        m_streamText =  toolkit.createText(composite, bIsUCMSelector ? stream : InteropConstants.EMPTY_STRING);
	        m_streamText.setToolTipText(Messages.ClearCaseInfoPage_CC_STREAM_SELECTOR_TEXT_TOOLTIP);

	        m_streamText.addModifyListener(
	    			new ModifyListener() {
	    				public void modifyText(ModifyEvent e) {
	    					
	    					validateUCMStreamSelector( false, true );
	    				}
	    			}
	    		);
	        m_streamText.addTraverseListener(new TraverseListener() {
                public void keyTraversed(TraverseEvent event) {
                	if ( event.detail == SWT.TRAVERSE_TAB_NEXT) {
                		// Cancelling the default traversal lets focus skip the disabled Base CC
                		// fields or switch modes. m_stgLocText is created later in
                		// createControl(), but it exists before any key event can arrive.
                		event.doit = false;
                		//
                		// If they just pressed 'Tab' in the stream selector
                		// and the stream field has a value in it, then take them
                		// to the next field. If it doesn't, we will
                		// select the alternate "Base ClearCase" radio button and
                		// take them to the branch text field so they can specify
                		// a branch.
                		if (m_streamText.getText().trim().length() > 0) {
                			m_stgLocText.setFocus();
                		}
                		else {
                			// Setting the radio buttons from code fires no events, so the enabled
                			// state and colours are updated by the explicit onSelectionChanged()
                			// call.
                			m_ucmButton.setSelection(false);
                			m_baseCCButton.setSelection(true);
                			onSelectionChanged();
                			m_branchText.setFocus();
                		}
                	}
                	else {
                		event.doit = true;
                	}
                }
            });


	        data = new GridData();
			data.horizontalIndent    = INDENT_PIXELS;
			data.grabExcessHorizontalSpace = true;
	        data.horizontalAlignment = SWT.FILL;
	        m_streamText.setLayoutData( data);
	        
	        Label label =  toolkit.createLabel(composite, Messages.ClearCaseInfoPage_STREAM_SELECTOR_FORMAT_LABEL );
	        // System colours belong to the display and are not disposed. The same colour is reused
	        // for every format hint on the page.
	        darkGray =  Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
	        label.setForeground( darkGray );
	        data = new GridData();
			data.horizontalIndent = INDENT_PIXELS;
			label.setLayoutData( data);
	        
	        if (bIsUCMSelector) {
	        	m_streamText.setFocus();
	        }
        }
        
        // Add blank row
        {
	        Label label = toolkit.createLabel(composite, InteropConstants.EMPTY_STRING); 
        }
        
        // Add the Base Branch/Label selection option 
        {
	        m_baseCCButton  = toolkit.createButton(composite, Messages.ClearCaseInfoPage_IMPORT_BASE_CC_RADIO_BUTTON, SWT.RADIO);
	        m_baseCCButton.setToolTipText(Messages.ClearCaseInfoPage_IMPORT_BASE_CC_RADIO_BUTTON_TOOLTIP);
	        GridData data = new GridData();
	        data.horizontalSpan = 1;
	        m_baseCCButton.setLayoutData(data);     

	        m_branchLabel =  toolkit.createLabel(composite, Messages.ClearCaseInfoPage_CC_BRANCH_SELECTOR_LABEL);
	        data = new GridData();
		    data.horizontalIndent = INDENT_PIXELS;
			data.horizontalSpan   = 1;
	        m_branchLabel.setLayoutData( data );
	        
	        m_branchText =  toolkit.createText(composite, bIsUCMSelector ? InteropConstants.EMPTY_STRING : branchStr );
	        m_branchText.setToolTipText(Messages.ClearCaseInfoPage_CC_BRANCH_SELECTOR_TEXT_TOOLTIP);
	        m_branchText.addModifyListener(
	    			new ModifyListener() {
	    				public void modifyText(ModifyEvent e) {
	    					validateBranchSelector( false, true );
	    				}
	    			}
	    		);

	        data = new GridData();
			data.horizontalIndent    = INDENT_PIXELS;
			data.grabExcessHorizontalSpace = true;
	        data.horizontalAlignment = SWT.FILL;
	        m_branchText.setLayoutData( data);
	        
	        Label label =  toolkit.createLabel(composite, Messages.ClearCaseInfoPage_BRANCH_SELECTOR_FORMAT_LABEL );
	        label.setForeground( darkGray );
	        data = new GridData();
			data.horizontalIndent = INDENT_PIXELS;
			label.setLayoutData( data);

	        label = toolkit.createLabel(composite, InteropConstants.EMPTY_STRING);   // Add blank row to cover tooltip
	        if (!bIsUCMSelector) {
	        	m_branchText.setFocus();
	        }

	        
	        m_labelLabel =  toolkit.createLabel(composite, Messages.ClearCaseInfoPage_CC_LABEL_SELECTOR_LABEL );
	        data = new GridData();
		    data.horizontalIndent = INDENT_PIXELS;
			data.horizontalSpan   = 1;
	        m_labelLabel.setLayoutData( data );
	        
	        m_labelText =  toolkit.createText(composite, bIsUCMSelector ? InteropConstants.EMPTY_STRING : labelStr);
	        m_labelText.setToolTipText(Messages.ClearCaseInfoPage_CC_LABEL_SELECTOR_TEXT_TOOLTIP);
	        m_labelText.addModifyListener(
	    			new ModifyListener() {
	    				public void modifyText(ModifyEvent e) {
	    					validateLabelSelector( false, true );
	    				}
	    			}
	    		);

	        data = new GridData();
			data.horizontalIndent    = INDENT_PIXELS;
			data.grabExcessHorizontalSpace = true;
	        data.horizontalAlignment = SWT.FILL;
	        m_labelText.setLayoutData( data);
	        
	        label =  toolkit.createLabel(composite, Messages.ClearCaseInfoPage_LABEL_SELECTOR_FORMAT_LABEL );
	        label.setForeground( darkGray );
	        data = new GridData();
			data.horizontalIndent = INDENT_PIXELS;
			label.setLayoutData( data);

	        label = toolkit.createLabel(composite, InteropConstants.EMPTY_STRING);   // Add blank row to cover tooltip
        }
        
        // Listener for the button click
        m_ucmButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onSelectionChanged();
            }
        });

        // Select the UCM or Base CC option according to the stored selector
        m_ucmButton.setSelection(bIsUCMSelector);
        m_baseCCButton.setSelection(!bIsUCMSelector);
        onSelectionChanged();        

        boolean bIsWinVariant = InteropPlugin.isWindowsOS();
        
        // Add the Local Shared directory
        String seedStr = (info == null) ? InteropConstants.EMPTY_STRING : info.getStgLoc();
    	// With no saved location the default is built from the host name. On Windows host "pc1"
    	// gives "\\pc1\" followed by SHARE_NAME, as a UNC share. Elsewhere it is "/" followed by
    	// SHARE_NAME. If the host lookup fails the field starts empty.
    	if ( seedStr.length() == 0 ) {
    		String hostName = InteropConstants.EMPTY_STRING;
    		try { 
    			InetAddress addr = InetAddress.getLocalHost();
    			hostName = addr.getHostName();
    		} catch (UnknownHostException except ) {
    			except.printStackTrace();
    		}
    		
    		if ( hostName.length() > 0 ) {
    			if ( bIsWinVariant ) {
    				seedStr = File.separator + File.separator + hostName + File.separator + SHARE_NAME;
    			} else {
    				seedStr = File.separator + SHARE_NAME;
    			}
    		}
    	}
    	

        String formatStr = InteropConstants.EMPTY_STRING;

        if ( bIsWinVariant ) {
        	formatStr = Messages.ClearCaseInfoPage_LOCAL_SHARE_WINDOWS_LABEL; // Label directing user to use '\\host\share\dir' pattern.
        } else {
        	formatStr = Messages.ClearCaseInfoPage_LOCAL_SHARE_UNIX_LABEL;  // Label directing user to use '/dir' pattern
        }

        toolkit.createLabel(composite, Messages.ClearCaseInfoPage_LOCAL_SHARE_LABEL);
        
        m_stgLocText =  toolkit.createText(composite, seedStr);
        m_stgLocText.setToolTipText(Messages.ClearCaseInfoPage_LOCAL_SHARE_TEXT_TOOLTIP);
        m_stgLocText.addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						validateLocalShare( false, true );
					}
				}
		);
        m_stgLocText.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent event) {
            	if ( event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
            	  // If we're doing a "Tab" back to the previous field event,
            	  // don't send focus to the "Stream" field unless the user
            	  // is on the UCM Stream option.
          		  event.doit = false;
          		  // Shift+Tab from the share field goes back to whichever selector group is
          		  // active, never into a disabled field.
          		  if (m_ucmButton.getSelection()) {
          			  m_streamText.setFocus();
          		  }
          		  else {
          			m_labelText.setFocus();
          		  }
            	}
            	else {
            		event.doit = true;
            	}
            }
        });
        

        GridData data = new GridData();
        data.horizontalSpan = 1;
        data.horizontalAlignment = SWT.FILL;
        m_stgLocText.setLayoutData( data); 

        //
        // Display a label for the share directory that shows the user the format
        // they should be using, depending on the platform we're running on.
        //
        Label label = toolkit.createLabel( composite, NLS.bind( Messages.ClearCaseInfoPage_LOCAL_SHARE_FORMAT_LABEL,
        																		new Object[] {formatStr} ) );
        label.setForeground( darkGray );

        // Single column layout without spacing, using the wizard page margins.
        GridLayoutFactory.fillDefaults().numColumns(NUM_COLUMNS).extendedMargins(
                                   LayoutConstants2.getWizardPageMargins()).generateLayout(composite);
        
        // Labels are left out of the tab list. The traverse listeners on the stream and share
        // fields further change Tab order depending on the selected mode.
        Control[] tabOrder = new Control[] {
        		m_ucmButton, m_streamText, m_baseCCButton, m_branchText,
        		m_labelText, m_stgLocText };
        composite.setTabList( tabOrder );
        
        setControl( composite );

        // This runs once the page control is set, so the Next and Finish state matches the seeded
        // values without showing errors. Validators stop at the first failure. A failure with
        // bOutputErrors false leaves page completeness unchanged.
        checkAllFields();

        // Set help id on the page container
        {
        	PlatformUI.getWorkbench().getHelpSystem().setHelp( composite, "com.ibm.team.connector.scm.cc.ide.ui.cc_info_page" );                                                                  //$NON-NLS-1$
        }

	}

    
	/**
	 * Returns the ClearCase info that the user has entered.
	 * 
	 * @return Returns the ClearCase info that the user has entered.
	 */
	public SaveCCInfo getSaveCCInfo()
	{
		m_info = null;

		// Widgets may only be read on the UI thread. syncExec blocks the caller until the read
		// finishes, and runs at once when already on that thread. The result passes through m_info
		// because the Runnable cannot assign a local. Each call returns a new SaveCCInfo.
		Display.getDefault().syncExec( new Runnable()
		{ 
			public void run() 
			{
				m_info = new SaveCCInfo(m_stgLocText.getText().trim(), getStreamText(), m_userIDStr );
			}
		});

		return m_info;
	}

	/*
	 *  Get possible Label/Branch or Stream Object text from GUI
	 */
	private String getStreamText() {
		
		String resultStr = InteropConstants.EMPTY_STRING;
		// Only the selected mode's fields are read. Text left in the disabled group is ignored.
		if ( m_ucmButton.getSelection() ) {
			resultStr = m_streamText.getText().trim();
		} else {
			resultStr = LabelBranchStream.createLabelBranchStreamObject( m_labelText.getText().trim(),
																  	     m_branchText.getText().trim() );
		}
		// If label/branch, empty label will result in empty return value to use latest label for specificed branch.
		return resultStr;
	}

	
	/*
	 *  Validates the content of the UCM Stream Selector text box.
	 * 
	 * @param bOutputErrors Set this to "true" if we should output an error message when validation fails since field content is currently enabled.
	 * @param bUpdateButtons Set this to "true" if we should call "setPageComplete" appropriately given the result of the validation.
	 * @return True if the stream is valid. False otherwise.
	 */
    private boolean validateUCMStreamSelector ( boolean bOutputErrors, boolean bUpdateButtons ) {
    	
		// When the UCM option is not selected this check passes, so an empty stream never blocks
		// Base CC mode. The branch and label checks follow the same rule in reverse.
		if ( m_ucmButton.getSelection() ) {  // If this is enabled
			String streamTxt = m_streamText.getText().trim();

			// A stream selector must be at least four characters after trimming and contain '@':
			// "a@bc" passes, "a@b" fails, and a blank field always fails.
			boolean bStreamOK = (streamTxt.length() > MIN_USER_CHARS) && (streamTxt.indexOf('@') != -1); 
			if ( !bStreamOK ) {
				if ( bOutputErrors  ) {
					setMessage(null);
					setErrorMessage( Messages.ClearCaseInfoPage_INVALID_CC_STREAM_SELECTOR_ERROR );
					m_streamText.setFocus();
					
					// Flag the setPageComplete() call so that getNextPage(), which may be
					// called back from it, does not validate and show errors again.
					if ( bUpdateButtons ) {
						// The flag is reset straight after, so getNextPage() calls made later
						// validate normally again.
						m_bSettingPageComplete = true;
						setPageComplete(false );
						m_bSettingPageComplete = false;
					}
				}
				return false;
			}
		}

		// A stale error from any field is replaced by the "passed" message only when one is
		// showing. Otherwise the current message is left alone.
		if ( getErrorMessage() != null ) 
		{
			setErrorMessage(null);
			setMessage( Messages.ClearCaseInfoPage_FIELDS_PASSED_VALIDATION_MSG );
		}
		
		if ( bUpdateButtons ) {
			m_bSettingPageComplete = true;
			setPageComplete(true );
			m_bSettingPageComplete = false;
		}
		return true;

    }

	/*
	 *  Validates the content of the Baseline Branch Selector text box.
	 * 
	 * @param bOutputErrors Set this to "true" if we should output an error message when validation fails since field content is currently enabled.
	 * @param bUpdateButtons Set this to "true" if we should call "setPageComplete" appropriately given the result of the validation.
	 * @return True if the branch is valid. False otherwise.
	 */
    private boolean validateBranchSelector ( boolean bOutputErrors, boolean bUpdateButtons ) {
    	
		if ( m_baseCCButton.getSelection() ) {  // If this is enabled
			String currTxt = m_branchText.getText().trim();

			boolean bBranchOK = (currTxt.length() > MIN_USER_CHARS) && (currTxt.indexOf('@') != -1); 
			if ( !bBranchOK ) {
				if ( bOutputErrors  ) {

					setMessage(null);
					setErrorMessage( Messages.ClearCaseInfoPage_INVALID_BRANCH_SELECTOR_ERROR );
					m_branchText.setFocus();
					
					// Flag the setPageComplete() call so that getNextPage(), which may be
					// called back from it, does not validate and show errors again.
					if ( bUpdateButtons ) {
						m_bSettingPageComplete = true;
						setPageComplete(false );
						m_bSettingPageComplete = false;
					}
				}
				return false;
			}
		}
		
		if ( getErrorMessage() != null ) 
		{
			setErrorMessage(null);
			setMessage( Messages.ClearCaseInfoPage_FIELDS_PASSED_VALIDATION_MSG);
		}
				
		if ( bUpdateButtons ) {
			m_bSettingPageComplete = true;
			setPageComplete(true );
			m_bSettingPageComplete = false;
		}
		return true;

    }

    
	/*
	 *  Validates the content of the Baseline Label Selector text box.
	 * 
	 * @param bOutputErrors Set this to "true" if we should output an error message when validation fails since field content is currently enabled.
	 * @param bUpdateButtons Set this to "true" if we should call "setPageComplete" appropriately given the result of the validation.
	 * @return True if the label is valid. False otherwise.
	 */
    private boolean validateLabelSelector ( boolean bOutputErrors, boolean bUpdateButtons ) {
    	
		if ( m_baseCCButton.getSelection() ) {  // If this is enabled
			String currTxt = m_labelText.getText().trim();

			// && binds tighter than ||, so this reads as blank OR (longer than MIN_USER_CHARS and
			// containing '@'). A blank label passes so the latest label on the branch is used.
			boolean bLabelOK = ( currTxt.length() == 0 ) ||  // Label field can be blank (to get latest on branch)
				               ( currTxt.length() > MIN_USER_CHARS) && (currTxt.indexOf('@') != -1);  // A specific label value must contain '@'
			if ( !bLabelOK) {
				if ( bOutputErrors  ) {

					setMessage(null);
					setErrorMessage( Messages.ClearCaseInfoPage_INVALID_LABEL_SELECTOR_ERROR );
					m_labelText.setFocus();
					
					// Flag the setPageComplete() call so that getNextPage(), which may be
					// called back from it, does not validate and show errors again.
					if ( bUpdateButtons ) {
						m_bSettingPageComplete = true;
						setPageComplete(false );
						m_bSettingPageComplete = false;
					}
				}
				return false;
			}
		}
		
		if ( getErrorMessage() != null ) 
		{
			setErrorMessage(null);
			setMessage( Messages.ClearCaseInfoPage_FIELDS_PASSED_VALIDATION_MSG );
		}
		
		if ( bUpdateButtons ) {
			m_bSettingPageComplete = true;
			setPageComplete(true );
			m_bSettingPageComplete = false;
		}
		return true;

    }

    
	/*
	 *  Validates the content of the Local Shared Dir text box.
	 * 
	 * @param bOutputErrors Set this to "true" if we should output an error message when validation fails.
	 * @param bUpdateButtons Set this to "true" if we should call "setPageComplete" appropriately, given the result of the validation.
	 * @return True if the share location is valid. False otherwise.
	 */
	private boolean validateLocalShare( boolean bOutputErrors, boolean bUpdateButtons)
	{
        String stglocTxt = m_stgLocText.getText().trim();
        File file = new File( stglocTxt );

		
		// The path must be non-empty, contain the platform separator and already exist on this
		// machine when checked. A relative name with no separator fails even if it exists.
		boolean bLocalShareOK = (stglocTxt.length() > 0) &&
				                (stglocTxt.contains( File.separator )) &&
								file.exists();
    			
		if ( !bLocalShareOK )
		{
			if ( bOutputErrors  ) {
				setMessage(null);
				setErrorMessage( Messages.ClearCaseInfoPage_INVALID_LOCAL_SHARE_ERROR );
				m_stgLocText.setFocus();
				
				// Flag the setPageComplete() call so that getNextPage(), which may be
				// called back from it, does not validate and show errors again.
				if ( bUpdateButtons ) {
					m_bSettingPageComplete = true;
					setPageComplete(false );
					m_bSettingPageComplete = false;
				}
			}
			return false;
		}
						
		if ( getErrorMessage() != null ) 
		{
			setErrorMessage(null);
			setMessage( Messages.ClearCaseInfoPage_FIELDS_PASSED_VALIDATION_MSG );
		}
		
		if ( bUpdateButtons ) {
			m_bSettingPageComplete = true;
			setPageComplete(true );
			m_bSettingPageComplete = false;
		}
		return true;

	}

	
    
	/*
	 *  Validates the content of all text fields without popping up error messages.
	 * 
	 * @return True if all fields have valid field input content.
	 */
    private boolean checkAllFields()
    {
		// Each field's modify listener runs only its own validator, so the whole form is checked
		// only here and in allFieldsPassValidation().
		if ( validateUCMStreamSelector(false,true) &&   // note explicitly not suppressing lazy evaluation here!
			 validateBranchSelector(false,true) &&
			 validateLabelSelector(false,true) &&
			 validateLocalShare(false,true))
		{
			return true;
		}
		return false;
	}  

    
	/*
	 * Validates all fields, bring up error messages when fields fail validation. @return True if all fields have valid field input content.
	 */
    private boolean allFieldsPassValidation()
    {
		if ( validateUCMStreamSelector(true,false) &&  // note explicitly not suppressing lazy evaluation here!
			 validateBranchSelector(true,false) &&
			 validateLabelSelector(true,false) &&
			 validateLocalShare(true,false))
		{
			return true;
		}
		return false;
    	
    }

    
    /**
	 * Override for getNextPage so we can validate the fields and throw up error messages when our user tries to advance
	 * the page.
	 */
    @Override
	public IWizardPage getNextPage()
    {
		// Prevent advancing to next page if any of the fields have invalid data.
    	if ( m_bSettingPageComplete || allFieldsPassValidation())
    		return super.getNextPage();
    	
		// Returning null keeps the user on this page. JFace also calls getNextPage() to decide
		// whether Next is enabled, so this check can run whenever the buttons are refreshed. That
		// is why m_bSettingPageComplete skips it while this page is changing its own completeness.
		return null;
    }

	/*
	 * Process selection in UCM or Base CC (Label' Branch) button CC selection.
	 */
    private void onSelectionChanged() {
        // Exactly one group is enabled at a time, and the text backgrounds repeat that state so
        // disabled fields look greyed.
        boolean bUcmEnabled = m_ucmButton.getSelection();

        m_streamText.setEnabled(bUcmEnabled);
        m_streamLabel.setEnabled(bUcmEnabled);
        
        m_branchText.setEnabled(!bUcmEnabled);
        m_labelText.setEnabled(!bUcmEnabled);
        m_branchLabel.setEnabled(!bUcmEnabled);
        m_labelLabel.setEnabled(!bUcmEnabled);
        
        // Display.getCurrent() is non-null only on the UI thread, so this must be called from UI
        // events or control creation.
        Display display = Display.getCurrent();
        Color disabledColor = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        Color enabledColor = display.getSystemColor(SWT.COLOR_WHITE);

        m_streamText.setBackground(bUcmEnabled ? enabledColor : disabledColor);
        m_branchText.setBackground(!bUcmEnabled ? enabledColor : disabledColor);
        m_labelText.setBackground(!bUcmEnabled ? enabledColor : disabledColor);
    }

    /**
     * If the exception is one that we know how to recover from, show its message
     * on the page and ready this page to either fix the problem or try again.
     * 
     * @param except The exception that was thrown.
     */
    public void displayError( com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropWrappedException except) {

		//
		// Stream not found on server? Highlight it and ask the 
		// user to try again.
		//
		if ( except.getExceptionCode() == 
			InteropWrappedException.ExceptionCode.CC_STREAM_NOT_FOUND ) {
			
			// A stream that is not found is reported against the branch field in Base CC mode,
			// because that is where the selector came from.
			Text text = m_ucmButton.getSelection() ? m_streamText : m_branchText;  // Are we on the UCM or Base CC view??
			
			text.setFocus();
			// Selecting the whole text lets the user type a replacement straight away.
			text.setSelection( 0,text.getText().length() );
			// The page is marked incomplete without setting m_bSettingPageComplete, so a button
			// refresh here runs the full validation.
			setPageComplete( false );
			setErrorMessage( except.getLocalizedMessage() );
		}
 	}        
}
