package com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard;

import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Text field, browse button and two labels for choosing the connector install folder, which must
 * be named "ccctools". Picks a default that passes the on-disk check, or leaves the field blank.
 */
public class InstallLocationPart
{
    private final TextWithLabelsPart m_installLocPart;
    private final IHandleStatus m_handleStatus;
    /**
     * Create a text part for getting the install location
     *
     * @param parent  Composite for this part
     *
     * @param bLabel1OnTop boolean to indicate if the label1 portion of the TextWithLabelsPart should be on top (generally it 
     *                     must be else it is assumed to be on the side)
     *
     * @param stream    If not null, the install location of this stream is used for the default
     *
     * @param nNumColumns  The number of columns in layout
     */
    public InstallLocationPart(final Composite parent, FormToolkit toolkit, boolean bLabel1OnTop,
            ISynchronizedStream stream, int nNumColumns, IHandleStatus handleStatus)
    {
        m_handleStatus = handleStatus;
        // The plugin's folder is the default; a non-null stream always overrides it, even when the
        // stream's location is empty.
        String installFolder = InteropPlugin.getDefault().getConnectorInstallFolder();
        if (stream != null)
        {
            installFolder = stream.getInstallLocation();
        }

        // if no folder is known, look for a ccctools folder near the eclipse launcher
        if (installFolder.isEmpty())
        {
            String launcherPath = System.getProperty("eclipse.launcher"); //$NON-NLS-1$
            if (launcherPath != null)
            {
                File launcherFile = new File(launcherPath);
                // First candidate is beside the launcher: launcher /a/b/c/eclipse gives
                // /a/b/c/ccctools.
                File installDir = new File(launcherFile.getParentFile(), "ccctools"); //$NON-NLS-1$
                // if not found beside the launcher, try three levels above the launcher
                if (validateInstallLocation(true, installDir.toString()) != null &&
                        launcherFile.getParentFile() != null && launcherFile.getParentFile().getParentFile() != null)
                {
                    // Fallback for the same launcher is /a/ccctools. It is taken without checking
                    // it, because the check at the end decides for every candidate.
                    installDir = new File(launcherFile.getParentFile().getParentFile().getParentFile(),
                            "ccctools"); //$NON-NLS-1$
                }
                installFolder = installDir.toString();
            }
        }

        // Any default that is missing, is not a folder or does not end in "ccctools" is dropped,
        // so the field is only ever prefilled with a path that passed the disk check.
        if (validateInstallLocation(true, installFolder) != null)
        {
            installFolder = InteropConstants.EMPTY_STRING;
        }

        m_installLocPart = new TextWithLabelsPart(parent, toolkit,
                Messages.JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_LABEL,
                installFolder,
                Messages.JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_TOOLTIP,
                Messages.JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_BROWSE_BUTTON,
                NLS.bind(Messages.InstallLocationPart_SCM_CONNECTOR_INSTALL_FORMAT_LABEL, "ccctools")); //$NON-NLS-1$

        GridData data = new GridData();
        // With the label on top it takes a full row, leaving the text (n-1 columns) plus the
        // button (1) to fill the next row of n columns.
        data.horizontalSpan = bLabel1OnTop ? nNumColumns : 1;
        data.grabExcessHorizontalSpace = bLabel1OnTop;
        data.horizontalAlignment = bLabel1OnTop ? SWT.FILL : SWT.BEGINNING;
        m_installLocPart.setLayoutData(data, TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);

        data = new GridData();
        data.horizontalSpan = nNumColumns - 1;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        m_installLocPart.setLayoutData(data, TextWithLabelsPart.getTextEnum());

        data = new GridData();
        data.horizontalSpan = 1;
        m_installLocPart.setLayoutData(data, TextWithLabelsPart.ControlsEnum.BUTTON_CONTROL);

        data = new GridData();
        data.horizontalSpan = nNumColumns;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        m_installLocPart.setLayoutData(data, TextWithLabelsPart.ControlsEnum.SECOND_LABEL_CONTROL);

        m_installLocPart.addSelectionListener(new SelectionAdapter()
        {
            /**
             * Override widgetSelected to handle when the user clicked on the filepath folder picker.
             * 
             * @param e - SelectionEvent
             */
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                DirectoryDialog dialog = new DirectoryDialog(parent.getShell(), SWT.OPEN);
                dialog.setMessage(NLS.bind(Messages.JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_BROWSE_TOOLTIP,
                        "ccctools")); //$NON-NLS-1$

                // open up the file selection dialog
                String retStr = dialog.open();
                if (retStr != null)
                {
                    // A non-null path means only a text check here, since the dialog returned an
                    // existing folder.
                    String status = validateInstallLoc(retStr);
                    // The chosen path is shown even when invalid, so the status message refers to
                    // what the user sees.
                    m_installLocPart.setText(retStr);

                    if (m_handleStatus != null)
                    {
                        // A null status is passed on as well, so the handler can clear an earlier
                        // error.
                        m_handleStatus.handleStatusMessage(status);
                    }
                }
                super.widgetSelected(e);
            }
        });

    }

    /**
     * Validate the install location
     * 
     * @param installLoc  Location to check, or null to check the text typed into the part
     * @return  Error message, or null if no error
     */
    public String validateInstallLoc(String installLoc)
    {
        // Only typed text gets the on-disk check. A path passed in gets the text check only and is
        // written into the field only if it passes.
        boolean bManuallyTyped = true;
        if (installLoc == null)
        {
            installLoc = m_installLocPart.getTextContents();
        }
        else
        {
            bManuallyTyped = false;  // caused by the browse button
        }

        String statusMsg = validateInstallLocation(bManuallyTyped, installLoc);
        if (statusMsg == null && !bManuallyTyped)
        {
            m_installLocPart.setText(installLoc);
        }

        return statusMsg;
    }

    /**
     * Validate install location
     *
     * @param bCheckOnDisk  Check to see if this is an acutal folder, or only textual validation
     *
     * @param installLoc  String to check
     *
     * @return  Error message, or null if no error, in which case install location is ok
     */
    public static String validateInstallLocation(boolean bCheckOnDisk, String installLoc)
    {
        // Returns the first problem found. Disk errors come before name errors.
        String statusMessage = null;

        if (bCheckOnDisk)
        {
            File file = new File(installLoc);
            if (!file.exists())
            {
                statusMessage = NLS.bind(Messages.JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_NOT_EXIST_ERROR,
                        "ccctools"); //$NON-NLS-1$
            }
            else if (!file.isDirectory())
            {
                statusMessage = NLS.bind(Messages.JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_NOT_FOLDER_ERROR,
                        "ccctools"); //$NON-NLS-1$
            }
            if (statusMessage != null)
            {
                return statusMessage;
            }
        }
        // An empty path is reported before the name check, so the user gets "nothing entered"
        // rather than "not ccctools".
        if (installLoc == null || (installLoc.equals(InteropConstants.EMPTY_STRING)))
        {
            statusMessage = Messages.JazzWorkspaceNamePage_NO_CCCTOOLS_LOCATION_ENTERED_ERROR;
        }
        else if (!installLoc.endsWith("ccctools")) //$NON-NLS-1$
        {
            statusMessage = NLS.bind(Messages.JazzWorkspaceNamePage_SCM_CONNECTOR_INSTALL_LOCATION_NOT_CCCTOOLS_ERROR,
                    "ccctools"); //$NON-NLS-1$
        }

        return statusMessage;
    }

    /**
     * Get the TextWithLabelsPart for this
     */
    public TextWithLabelsPart getTextWithLabelsPart()
    {
        return m_installLocPart;
    }

    // this exists so the UI can appropriately handle the failure.
    public interface IHandleStatus
    {
        /**
         * The return value is not used by this class.
         */
        public boolean handleStatusMessage(String status);
    }
}
