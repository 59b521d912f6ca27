/*
 * Answers the dilemmas raised while changing file properties. Out-of-sync shares, collisions and
 * new items to load go to a WarnOutOfSync built from the same shell and title. Inconsistent line
 * delimiters are handled here: a LineDelimiterListSelectionDialog runs on the UI thread. Each
 * request the user checks is set to force line-delimiter conversion. The method returns 0 when the
 * dialog is confirmed and 1 when it is not.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.filesystem.rcp.core.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.IChangePropertiesRequest;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class WarnChangeFileProperties extends ChangePropertiesDilemmaHandler {
    
    /**
     * Passed through DialogUtil.checkShell before use as a dialog parent.
     */
    protected final Shell shell;
    private WarnOutOfSync warnOutOfSync;
    private String title;

    public WarnChangeFileProperties(Shell shell, String title) {
        this.shell= shell;
        warnOutOfSync= new WarnOutOfSync(shell, title);
        this.title= title;
    }

    public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
        return warnOutOfSync.outOfSync(sharesOutOfSync);
    }

    public boolean willIgnoreAllSharesOutOfSync() {
        return warnOutOfSync.willIgnoreAllSharesOutOfSync();
    }

    public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares, Collection<IShareOutOfSync> sharesOutOfSync) {
        return warnOutOfSync.collision(collisions, removedShares, sharesOutOfSync);
    }

    public int newItemsToLoad(Collection<IShareableToLoad> sharesToLoad) {
        return warnOutOfSync.newItemsToLoad(sharesToLoad);
    }

    public int inconsistentLineDelimiters(final List<IChangePropertiesRequest> inconsistentDelimiters) {
        // A one-element array because the anonymous Runnable cannot assign a local variable. The
        // initial 1 is what the method returns when the dialog is not confirmed.
        final int[] result= new int[] { 1 };
        Display display= PlatformUI.getWorkbench().getDisplay();
        // syncExec blocks the caller until run() finishes on the UI thread, so result[0] holds its
        // final value when it is read below. This lets callers invoke the method off the UI
        // thread.
        display.syncExec(new Runnable() {
            public void run() {
                IChangePropertiesRequest[] requests= inconsistentDelimiters.toArray(new IChangePropertiesRequest[inconsistentDelimiters.size()]);        
                String msg= Messages.WarnChangeFileProperties_0;
                LineDelimiterListSelectionDialog dialog= new LineDelimiterListSelectionDialog(DialogUtil.checkShell(shell) , requests, new ArrayContentProvider(), new ConvertRequestLabelProvider(), msg);
                dialog.setTitle(title);
                // A cancelled or closed dialog leaves every request unchanged and result[0] at 1.
                if (dialog.open() != Window.OK) {
                    return;
                }
                // Only checked requests are flagged. Confirming with nothing checked still returns
                // 0. Example: three requests with two checked flags those two and returns 0.
                Object[] convert= dialog.getResult();
                for (int i= 0; i < convert.length; i++) {
                    IChangePropertiesRequest request= (IChangePropertiesRequest) convert[i];
                    request.setForceLineDelimiterConversion(true);
                }
                result[0]= 0;
            }
        });
        return result[0];
    }
    
    /**
     * Labels each request with its shareable's portable local path and, when available, the
     * workbench icon of the matching resource.
     */
    private class ConvertRequestLabelProvider extends BaseLabelProvider {

        public void updateLabel(ViewerLabel label, Object element) {
            // Any element that is not a request is left unlabelled.
            if (element instanceof IChangePropertiesRequest) {
                IChangePropertiesRequest request= (IChangePropertiesRequest) element;
                label.setText(request.getShareableToChange().getLocalFullPath().toPortableString());
                ImageDescriptor desc= getImageDescriptor(request);
                // A null descriptor means no image. Otherwise the image comes from the provider's
                // resources, with a default used if creation fails.
                label.setImage(desc == null ? null : getResources().createImageWithDefault(desc));
            }
        }
        
        /**
         * Adapts the shareable to IResource, then the resource to IWorkbenchAdapter. It returns
         * null if either adaptation yields nothing.
         */
        private ImageDescriptor getImageDescriptor(IChangePropertiesRequest request) {
            IResource resource = (IResource) request.getShareableToChange().getAdapter(IResource.class);
            if (resource != null){
                IWorkbenchAdapter wbAdapter = (IWorkbenchAdapter) resource.getAdapter(IWorkbenchAdapter.class);
                if (wbAdapter != null){
                    return wbAdapter.getImageDescriptor(resource);
                }
            }
            return null;
        }
    }
}
