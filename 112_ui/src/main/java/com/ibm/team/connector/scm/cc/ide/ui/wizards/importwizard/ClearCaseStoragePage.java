package com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard;

import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.team.connector.scm.cc.ide.ui.ClearCaseInteropManager;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.connector.scm.cc.ide.ui.common.TripleSetStr;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.SaveCCInfo;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.parts.DefaultSwtToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * ClearCase Storage page implementation for the import wizard:
 * storage location, optional triple set of storage paths, 
 * and line delimiter preference.
 */
public class ClearCaseStoragePage extends WizardPage {

   // Contains the label, entry field and format label for the storage location
   private TextWithLabelsPart m_stgLocPart;
   // Check box to allow entering a triple set of storage paths
   // (enables host, host path and global path)
   private Button m_tripleSetButton;
   // Triple set fields (contain labels and entry field)
   private TextWithLabelsPart m_gPathPart;
   private TextWithLabelsPart m_hPathPart;
   private TextWithLabelsPart m_hostPart;
   private String m_storageStr;
   
   // Line delimiter radio buttons
   private Button m_lineDelimiterUnixButton;
   private Button m_lineDelimiterWindowsButton;
   private String m_lineDelimiter;

   // Default share name for the view storage
   private static final String SHARE_NAME = Messages.ClearCaseInfoPage_VIEWSTORAGE_DEFAULT_NAME;
   // Number of pixels to indent dependent fields in the dialog (triple set)
   private static final int INDENT_PIXELS = 20;
   // Number of columns in the page layout
   private static final int NUM_COLUMNS = 2;
   
   // Minimum length for a UNC path:  "\\x\y"
   private static final int MIN_UNC_PATH_LEN = 5;
   
   private static final String DESCRIPTION_TEXT =
      Messages.ClearCaseStoragePage_CLEARCASE_STORAGE_PAGE_DESCRIPTION;
   
   /**
    * Constructor
    */
   public ClearCaseStoragePage(String sPageName, String sTitle,
      ImageDescriptor iImage)
   {
      super(sPageName, sTitle, iImage);   
      setPageComplete(false);
      setDescription(DESCRIPTION_TEXT);
   }
   
   /**
    * createControl defines parameters for storage page
    */
   public void createControl(Composite iParent)
   {
      Composite parent = new Composite(iParent, SWT.NONE);
      initializeDialogUnits(parent);
      
      FormToolkit toolkit = new DefaultSwtToolkit(Display.getCurrent());
      SaveCCInfo saveCCInfo = ClearCaseInteropManager.getInstance().getSaveCCInfo();
      
      boolean bIsWinVariant = InteropPlugin.isWindowsOS();
      String seedStr = (saveCCInfo == null)
         ? InteropConstants.EMPTY_STRING
         : saveCCInfo.getStgLoc();
      boolean bIsTripleSet = false;
      TripleSetStr tripleSetStr = null;
      //   If no storage specified, seed with the system file share and local host;
      // otherwise, check if string in triple set or legacy pathname format
      if (seedStr.length() == 0)
      {
         final String hostName = InteropPlugin.getLocalHost();
         // With no known host name the seed stays empty, so the page is incomplete until the user
         // types a location.
         if (hostName.length() > 0)
         {
            // On Windows the seed is a UNC path. For host "build01" it becomes \\build01\ followed
            // by the default share name. Elsewhere it is the share name under the root separator.
            if (bIsWinVariant)
            {
               // Use UNC path format (\\mycomputer\mysharedfolder)
               seedStr = File.separator + File.separator + 
                  hostName + File.separator + SHARE_NAME;
            }
            else
            {
               seedStr = File.separator + SHARE_NAME; 
            }
         }
      }
      else
      {
         // A saved value in triple-set form supplies all four fields. Any other saved value is
         // used as the storage location unchanged.
         bIsTripleSet = TripleSetStr.isTripleSetStr(seedStr);
         if (bIsTripleSet)
            tripleSetStr = new TripleSetStr(seedStr);
      }

      //    Create a platform dependent text field for the local share name with
      // vanilla values and help strings
      String formatStr = InteropConstants.EMPTY_STRING;
      if (bIsWinVariant)
      {
         formatStr = Messages.ClearCaseInfoPage_LOCAL_SHARE_WINDOWS_LABEL;
      }
      else
      {
         formatStr = Messages.ClearCaseInfoPage_LOCAL_SHARE_UNIX_LABEL;
      }
      // For a saved triple set, only its storage pathname part appears in this field.
      m_stgLocPart = new TextWithLabelsPart(parent,    // Parent Composite
         toolkit,                                      // Defines toolkit for controls
         Messages.ClearCaseInfoPage_LOCAL_SHARE_LABEL, // Label for text field
         (bIsTripleSet) ? tripleSetStr.getStgPathname() : seedStr,
         Messages.ClearCaseInfoPage_LOCAL_SHARE_TEXT_TOOLTIP, // Tooltip
         false, /*No required first char*/
         NLS.bind(Messages.ClearCaseInfoPage_LOCAL_SHARE_FORMAT_LABEL + 
         InteropConstants.EMPTY_STRING, formatStr));   // Message next to text box
      m_stgLocPart.addModifyListener(new ModifyListener()
      {
         public void modifyText(ModifyEvent iEvent)
         {
            // Editing the storage location clears a stale validation error. The triple-set
            // listeners only refresh completeness.
            resetErrorMessage();
            setPageComplete(areAllFieldsCompleted());            
         }   
      });
      // Lay out storage location text field and label
      GridData gd = new GridData();
      gd.horizontalSpan = NUM_COLUMNS;
      gd.horizontalAlignment = GridData.FILL;
      m_stgLocPart.setLayoutData(gd,
         TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);
      gd = new GridData();
      gd.horizontalSpan = NUM_COLUMNS;
      gd.horizontalAlignment = GridData.FILL;
      m_stgLocPart.setLayoutData(gd, 
         TextWithLabelsPart.getTextEnum());
      gd = new GridData();
      gd.horizontalSpan = NUM_COLUMNS;
      gd.horizontalAlignment = GridData.FILL;
      m_stgLocPart.setLayoutData(gd,
         TextWithLabelsPart.ControlsEnum.SECOND_LABEL_CONTROL);
      // New section for triple set use with a check box and a text field entry
      m_tripleSetButton = toolkit.createButton(
         parent,  //Composite,
         Messages.ClearCaseStoragePage_TRIPLE_SET_CHECKBOX_BUTTON,// Label on button
         SWT.CHECK); // Button style
      m_tripleSetButton.setToolTipText(
         Messages.ClearCaseStoragePage_TRIPLE_SET_CHECKBOX_BUTTON_TOOLTIP);
      m_tripleSetButton.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            onSelectionChanged();
         }
      });
      gd = new GridData();
      gd.horizontalSpan = NUM_COLUMNS;
      gd.horizontalAlignment = GridData.FILL;
      m_tripleSetButton.setLayoutData(gd);
      // Use the host machine from existing triple set or current machine
      m_hostPart = new TextWithLabelsPart(parent, // Parent composite
         toolkit,
         Messages.ClearCaseStoragePage_TRIPLE_SET_HOST_LABEL,
         (bIsTripleSet) ? tripleSetStr.getHost() : InteropPlugin.getLocalHost(),
         Messages.ClearCaseStoragePage_TRIPLE_SET_HOST_TOOLTIP, // Tip
         false /*No required first char*/);
      m_hostPart.addModifyListener(new ModifyListener()
      {
         public void modifyText(ModifyEvent iEvent)
         {
            setPageComplete(areAllFieldsCompleted());         }   
      });
      // Lay out the triple set host machine text field and label
      gd = new GridData();
      gd.horizontalSpan = 1;
      gd.horizontalAlignment = GridData.FILL;
      gd.horizontalIndent = INDENT_PIXELS;
      m_hostPart.setLayoutData(gd,
         TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);
      gd = new GridData();
      gd.horizontalSpan = 1;
      gd.horizontalAlignment = GridData.FILL;
      gd.horizontalIndent = INDENT_PIXELS;
      m_hostPart.setLayoutData(gd, TextWithLabelsPart.getTextEnum());

      // Now do the host path, global path components
      m_hPathPart = new TextWithLabelsPart(parent,
         toolkit,
         Messages.ClearCaseStoragePage_TRIPLE_SET_HOSTPATH_LABEL,
         (bIsTripleSet) ? 
            tripleSetStr.getHpath() : InteropConstants.EMPTY_STRING,
         Messages.ClearCaseStoragePage_TRIPLE_SET_HOSTPATH_TOOLTIP, //Tip
         false /*No required first char*/);
      m_hPathPart.addModifyListener(new ModifyListener()
      {
         public void modifyText(ModifyEvent iEvent)
         {
            setPageComplete(areAllFieldsCompleted());         }   
      });
      // Lay out the triple set host path text field and label
      gd = new GridData();
      gd.horizontalSpan = 1;
      gd.horizontalAlignment = GridData.FILL;
      gd.horizontalIndent = INDENT_PIXELS;
      m_hPathPart.setLayoutData(gd, 
         TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);
      gd = new GridData();
      gd.horizontalSpan = 1;
      gd.horizontalAlignment = GridData.FILL;
      gd.horizontalIndent = INDENT_PIXELS;
      m_hPathPart.setLayoutData(gd, 
         TextWithLabelsPart.getTextEnum());

      // Now do the global path text field
      m_gPathPart = new TextWithLabelsPart(parent,
         toolkit,          
         Messages.ClearCaseStoragePage_TRIPLE_SET_GLOBALPATH_LABEL,
         (bIsTripleSet) ? tripleSetStr.getGpath() : 
            InteropConstants.EMPTY_STRING, 
         Messages.ClearCaseStoragePage_TRIPLE_SET_GLOBALPATH_TOOLTIP,
         false /*No required first char*/);
      // Lay out the triple set global path text field and label
      gd = new GridData();
      gd.horizontalSpan = 1;
      gd.horizontalAlignment = GridData.FILL;
      gd.horizontalIndent = INDENT_PIXELS;
      m_gPathPart.setLayoutData(gd, 
         TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);
      gd = new GridData();
      gd.horizontalSpan = 1;
      gd.horizontalAlignment = GridData.FILL;
      gd.horizontalIndent = INDENT_PIXELS;
      m_gPathPart.setLayoutData(gd, 
         TextWithLabelsPart.getTextEnum());
      m_gPathPart.addModifyListener(new ModifyListener()
      {
         public void modifyText(ModifyEvent iEvent)
         {
            setPageComplete(areAllFieldsCompleted());
            }   
      });
       

      // Set before onSelectionChanged so the triple-set fields start enabled only when the saved
      // storage string was in triple-set form.
      m_tripleSetButton.setSelection(bIsTripleSet);
      
      // generateLayout also supplies layout data to children that have none. The line delimiter
      // group is created after this call, so it sets its own GridData.
      GridLayoutFactory.fillDefaults().numColumns(NUM_COLUMNS)
         .extendedMargins(LayoutConstants2.getWizardPageMargins())
         .generateLayout(parent);
      
      setControl(parent);
      Dialog.applyDialogFont(parent);
      // Must follow creation of all three triple-set parts, which it dereferences. It also calls
      // getContainer().updateButtons(), so the page must already belong to a wizard container.
      onSelectionChanged();
      
      //Line delimiter comprised of radio buttons surrounded by a group box
      Group lineDelimiter = new Group(parent, SWT.NONE);
      lineDelimiter.setText(Messages.ClearCaseStoragePage_LINE_DELIMITER_GROUPBOX);
      GridLayout layout = new GridLayout();
      layout.numColumns = NUM_COLUMNS;
      lineDelimiter.setLayout(layout);
      lineDelimiter.setToolTipText(
         Messages.ClearCaseStoragePage_LINE_DELIMITER_TOOLTIP);
      gd = new GridData();
      gd.horizontalAlignment = GridData.FILL;
      gd.grabExcessHorizontalSpace = true;
      gd.horizontalSpan = NUM_COLUMNS;
      lineDelimiter.setLayoutData(gd);

      // CRLF is preselected only when the saved info names CRLF. With no saved info or any other
      // value, the LF button is selected.
      boolean windowsSelected = saveCCInfo != null && saveCCInfo.getLineDelimiter().equals(
         InteropUtilities.LineSeparator.CRLF.name());
      
      m_lineDelimiterUnixButton = toolkit.createButton(
         lineDelimiter,
         Messages.ClearCaseStoragePage_LINE_DELIMITER_LF,
         SWT.RADIO);
      m_lineDelimiterUnixButton.setLayoutData(gd);
      m_lineDelimiterUnixButton.setSelection(!windowsSelected);
      
      m_lineDelimiterWindowsButton = toolkit.createButton(
         lineDelimiter,                                                   
         Messages.ClearCaseStoragePage_LINE_DELIMITER_CRLF,
         SWT.RADIO);
      m_lineDelimiterWindowsButton.setLayoutData(gd);
      m_lineDelimiterWindowsButton.setSelection(windowsSelected);
      
      PlatformUI.getWorkbench().getHelpSystem().setHelp(
         parent, "com.ibm.team.connector.scm.cc.ide.ui.cc_storage_page"); //$NON-NLS-1$

   }
   
   /**
    * Selection changed for triple set button; if enabled, the host machine, host path
    * and global path text fields are enabled; otherwise, disabled.
    */
   private void onSelectionChanged()
   {
      final boolean bTripleSet = m_tripleSetButton.getSelection();
      m_hostPart.setEnabled(bTripleSet, 
         TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);
      m_hostPart.setEnabled(bTripleSet, 
         TextWithLabelsPart.getTextEnum());
      m_hPathPart.setEnabled(bTripleSet, 
         TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);
      m_hPathPart.setEnabled(bTripleSet, 
         TextWithLabelsPart.getTextEnum());
      m_gPathPart.setEnabled(bTripleSet, 
         TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);
      m_gPathPart.setEnabled(bTripleSet, 
         TextWithLabelsPart.getTextEnum());
      
      // Focus moves to the first field that the checkbox state makes relevant.
      if (bTripleSet)
         m_hostPart.setFocus();
      else
         m_stgLocPart.setFocus();
      
      updateButtons();
   }
   
   private boolean isPageInitialized()
   {
      // Checked before any field access. Until createControl has built the checkbox, validation
      // and completeness both report false.
      return TextWithLabelsPart.isValidControl(m_tripleSetButton);
   }
   
   /**
    * Validate storage field(s)
    * @return Valid storage
    */
   public boolean validateStorage()
   {
      if (!isPageInitialized())
         return false;

      // The storage location is checked first. Its success clears any earlier error, and the
      // triple-set check may then set a new one.
      if (!validateLocalShare()) 
         return false;
      
      // Triple-set fields are validated only while the checkbox is selected. When disabled, they
      // keep their text but are ignored.
      if (m_tripleSetButton.getSelection() && !validateTripleSet())
         return false;

      return true;
   }
   
   /**
    * Validate the triple set of storage pathnames; host and host path are
    * required and the global path must exist.
    * @return Triple set is valid
    */
   private boolean validateTripleSet()
   {
      // A field whose control is null or not valid is skipped, and a skipped field counts as
      // valid.
      if (m_hostPart != null && 
          m_hostPart.isValidControl(TextWithLabelsPart.getTextEnum()))
      {
         String str = m_hostPart.getTextContents();
         if (str == null || str.length() == 0)
         {
            setErrorMsg(
               Messages.ClearCaseStoragePage_NO_HOST_MACHINE_SPECIFIED_ERROR);
            m_hostPart.setFocus();
            return false;
         }
      }
      if (m_hPathPart != null && 
          m_hPathPart.isValidControl(TextWithLabelsPart.getTextEnum()))
      {
         String str = m_hPathPart.getTextContents();
         if (str == null || str.length() == 0)
         {
            setErrorMsg(
               Messages.ClearCaseStoragePage_NO_HOSTPATH_SPECIFIED_ERROR);
            m_hPathPart.setFocus();
            return false;
         }
      }
      if (m_gPathPart != null && 
          m_gPathPart.isValidControl(TextWithLabelsPart.getTextEnum()))
      {
          String str = m_gPathPart.getTextContents();
          // The global path must contain a separator and exist on disk. Host and host path only
          // need to be non-empty.
          if (!validateUNCPath(str))
          {
             setErrorMsg(Messages.ClearCaseStoragePage_GLOBALPATH_DOESNT_EXIST_ERROR);
             m_gPathPart.setFocus();
             return false;
          }
      }
      // Clear any vestiges of error messages
      resetErrorMessage();
      return true;
   }
   
   /**
    * Validate the UNC equivalent path (check for valid path)
    * @param iPath Input path to WVCM view storage location
    * @return Path is valid;   otherwise, invalid
    */
   private boolean validateUNCPath(String iPath)
   {
      // A null or empty path is invalid before the file system is consulted.
      if (iPath == null || iPath.length() == 0)
      {
         return false;
      }
      
      final File uncFile = new File(iPath);
      // Anything shorter than "\\x\y" (5 characters) is rejected on every platform, so a short
      // existing path such as "/tmp" (4) fails too.
      if (iPath.length() < MIN_UNC_PATH_LEN) //Conservative, but keeps checks simple
      {
         return false;
      }
      
      // Path must contain a separator and exist
      if (iPath.contains(File.separator))
      {
         if (uncFile.exists())
            return true;         
      }
      return false;
   }

   /**
    * Validate the local share directory/view storage location.
    * @return Storage location is valid
    */
   private boolean validateLocalShare()
   {
      if (!m_stgLocPart.isValidControl(TextWithLabelsPart.getTextEnum()))
         return false;

      final boolean bLocalShareOK = validateUNCPath(m_stgLocPart.getTextContents());
      if (!bLocalShareOK)
      {
         setErrorMsg(Messages.ClearCaseInfoPage_INVALID_LOCAL_SHARE_ERROR);
         m_stgLocPart.setFocus();
         return false;
      }
      resetErrorMessage();
      
      return true;
   }
   
   /**
    * Specify the error message to display on the wizard page
    * @param sErrorStr Error message to display
    */
   private void setErrorMsg(String sErrorStr)
   {
      // Clears the description first so only the error shows. resetErrorMessage restores the
      // description.
      setMessage(null);
      setErrorMessage(sErrorStr);
   }
   
   /**
    * Reset the error message on the dialog if messages are already displayed.  Don't
    * want to clear out the original help messages on the page if not needed.
    */
   private void resetErrorMessage()
   {
      // The description is restored only when an error is showing, so other messages are not
      // overwritten on every keystroke.
      if (getErrorMessage() != null)
      {
          setErrorMessage(null);
          setMessage(DESCRIPTION_TEXT);
      }   
   }
   
   /*
    * (non-Javadoc)
    * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
    */
   @Override
   public boolean isPageComplete()
   {
      // This override ignores the flag stored by setPageComplete and recomputes completeness on
      // every query. The setPageComplete calls in the constructor and listeners still matter,
      // because WizardPage refreshes the container buttons when the page is current.
      return areAllFieldsCompleted();
   }
   
   /**
    * Check that all mandatory fields are entered
    * @return All fields are complete
    */
   private boolean areAllFieldsCompleted()
   {
      // Only checks that fields are non-empty. Whether the paths exist is checked separately by
      // validateStorage.
      if (!isPageInitialized())
         return false;
      
      // Do we have the local share path to store view info
      if (TextWithLabelsPart.isStringEmpty(m_stgLocPart.getTextContents()))
         return false;
      
      // Are the triple set fields complete when used?
      if (m_tripleSetButton.getSelection())
      {
         if (TextWithLabelsPart.isStringEmpty(m_hostPart.getTextContents()) ||
             TextWithLabelsPart.isStringEmpty(m_hPathPart.getTextContents()) ||
             TextWithLabelsPart.isStringEmpty(m_gPathPart.getTextContents()))
         {
            return false;
         }    
      }
      return true;
   }
   
   /**
    * Set buttons for the page
    */
   private void updateButtons()
   {
      getContainer().updateButtons();
   }
   
   public String getStorage()
   {  
      m_storageStr = InteropConstants.EMPTY_STRING;
      // syncExec lets a non-UI thread read the widgets. The result goes through a field because
      // the anonymous Runnable cannot assign a local variable.
      Display.getDefault().syncExec(new Runnable()
      {
         public void run()
         {
            // If the checkbox is disposed or unchecked, the result is just the storage location
            // text.
            if ((m_tripleSetButton != null) && (!m_tripleSetButton.isDisposed()) &&
                m_tripleSetButton.getSelection()) 
            {
               // All four fields go into the triple-set string, including the storage location.
               m_storageStr = TripleSetStr.getTripleSetStrObject(
                  m_hostPart.getTextContents(),
                  m_hPathPart.getTextContents(),
                  m_gPathPart.getTextContents(),
                  m_stgLocPart.getTextContents());
            }
            else 
            {
               m_storageStr = m_stgLocPart.getTextContents();
            }
         }
      });
      return m_storageStr;
   }
   
   public String getLineDelimiter()
   {
      m_lineDelimiter = InteropConstants.EMPTY_STRING;
      Display.getDefault().syncExec(new Runnable()
      {
         public void run()
         {
            if ((m_lineDelimiterUnixButton != null) && 
                (!m_lineDelimiterUnixButton.isDisposed()) &&
                m_lineDelimiterUnixButton.getSelection()) 
            {
               m_lineDelimiter = InteropUtilities.LineSeparator.LF.name();
            }
            else if ((m_lineDelimiterWindowsButton != null) && 
                     (!m_lineDelimiterWindowsButton.isDisposed()) &&
                     m_lineDelimiterWindowsButton.getSelection()) 
            {
               m_lineDelimiter = InteropUtilities.LineSeparator.CRLF.name();
            }
            else
            {
               // If neither radio button is readable and selected, for example after the page is
               // disposed, the result is UNSPECIFIED rather than LF.
               m_lineDelimiter = InteropUtilities.LineSeparator.UNSPECIFIED.name();
            }
         }
      });
      return m_lineDelimiter;
   }
}
