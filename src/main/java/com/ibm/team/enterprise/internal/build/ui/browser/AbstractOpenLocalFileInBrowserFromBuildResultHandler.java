package com.ibm.team.enterprise.internal.build.ui.browser;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.repository.common.UUID;

import java.net.URI;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for open local file in browser handlers using build result
 * 
 *
 */
public abstract class AbstractOpenLocalFileInBrowserFromBuildResultHandler extends
		AbstractOpenLocalXmlFileInBrowserHandler {

    private static final String BUILD_RESULT_UUID = "buildResultUUID="; //$NON-NLS-1$
    
    /**
     * Returns the build result handle for an URI
     * 
     * @param uri the URI to parse
     * @return the build result handle
     */
    public IBuildResultHandle getBuildResultHandle(URI uri) {
        
        if(uri!=null) {
            String path = uri.toString();
            int index = path.indexOf(BUILD_RESULT_UUID);
            if(index>-1 && index < path.length()-1) {
                String uuidValue = path.substring(index+BUILD_RESULT_UUID.length());
                try{
                    UUID uuid = UUID.valueOf(uuidValue);
                    return (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(uuid, null);
                }
                catch(Exception e) {
                    MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
                            Messages.DIALOG_TITLE_ERROR, Messages.DIALOG_MSG_ERROR_PREFIX+e.getLocalizedMessage());
                }
            }
        }
        return null;
    }
}
