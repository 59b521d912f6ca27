/*
 * Asks the user, through modal dialogs run on the display thread, how to handle problems found
 * while loading shares: items that collide with existing files, shares about to be removed, and
 * new items that could be loaded. Each prompt writes the user's choices straight onto the
 * passed-in objects (load location, will-load flag or to-be-deleted flag). Each prompt returns 0
 * when the user confirms with OK and 1 otherwise. collision chains two prompts: first the
 * collisions, with those on out-of-sync shares preselected, then the removed shares, but only if
 * the first prompt was confirmed or had nothing to show. The nested label providers render each
 * kind of item in those dialogs.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class WarnLoadUser extends LoadDilemmaHandler {
    
    /**
     * Parent shell for every dialog opened here; it is passed through DialogUtil.checkShell before
     * each use.
     */
    protected Shell shell;
    protected String dialogTitle;

    /**
     * Takes the shell from the part's site, so targetPart must already have a site.
     */
    public WarnLoadUser(IWorkbenchPart targetPart, String dialogTitle) {
        this(targetPart.getSite().getShell(), dialogTitle);
    }
    
    public WarnLoadUser(Shell shell, String dialogTitle) {
        this.shell = shell;
        this.dialogTitle = dialogTitle;
    }

    /**
     * Renders a collision by its status message, with the icon the workbench shows for the
     * colliding resource when one can be found.
     */
    private class CollisionLabelProvider extends BaseLabelProvider {
        public void updateLabel(ViewerLabel label, Object element) {
            if (element instanceof ICollision) {
                ICollision collision = (ICollision)element;
                label.setText(collision.getStatus().getMessage());
                ImageDescriptor desc = getImageDescriptor(collision);
                label.setImage(desc == null ? null : getResources().createImageWithDefault(desc));
            }
        }
        
        /**
         * Adapts the shareable to a workspace resource and asks that resource's workbench adapter
         * for an icon. Returns null when either adaptation fails, and the caller then sets no
         * image.
         */
        private ImageDescriptor getImageDescriptor(ICollision collision) {
            IResource resource = (IResource)collision.getShareable().getAdapter(IResource.class);
            if (resource != null) {
                IWorkbenchAdapter wbAdapter = (IWorkbenchAdapter)resource.getAdapter(IWorkbenchAdapter.class);
                if (wbAdapter != null) {
                    return wbAdapter.getImageDescriptor(resource);
                }
            }
            return null;
        }
    }
    
    /**
     * Renders an item that could be loaded as its workspace-relative path, reformatted to include
     * the target component's name when a load location is set. The project icon is always shown.
     */
    private class ShareableToLoadLabelProvider extends BaseLabelProvider {
        
        /**
         * Fetched from the workbench's shared images on first use and reused for every later row.
         */
        private Image projectImage;

        public void updateLabel(ViewerLabel label, Object element) {
            if (element instanceof IShareableToLoad) {
                IShareableToLoad shareableToLoad = (IShareableToLoad)element;
                String name = shareableToLoad.getShareable().getLocalFullPath().makeRelative().toString();
                ILoadLocation loadLocation = shareableToLoad.getLoadLocation();
                if (loadLocation != null)
                    name = NLS.bind(Messages.WarnLoadUser_0, name, loadLocation.getComponent().getName());
                label.setText(name);
                if (projectImage == null)
                    projectImage = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_PROJECT);
                label.setImage(projectImage);
            }
        }
    }
    
    /**
     * Renders a share about to be removed. Starts from its relative path; when the share has a
     * sharing descriptor, the text is rebuilt to also name the connection and component. It is
     * then wrapped once more with the number of uncommitted changes when that number is positive.
     */
    private class RemoveShareLabelProvider extends BaseLabelProvider {
        
        public void updateLabel(ViewerLabel label, Object element) {
            if (element instanceof IRemovedShare) {
                IRemovedShare removedShare = (IRemovedShare)element;
                String name = removedShare.getShareable().getLocalFullPath().makeRelative().toString();
                IShare share = removedShare.getShareable().getShare();
                if (share != null) {
                    ISharingDescriptor descriptor = share.getSharingDescriptor();
                    if (descriptor != null)
                        name = NLS.bind(Messages.WarnLoadUser_1, new String[] { name, descriptor.getConnectionName(), descriptor.getComponentName() });
                }
                if (removedShare.getUncommittedChangeCount() > 0) {
                    name = NLS.bind(Messages.WarnLoadUser_2, name, Integer.valueOf(removedShare.getUncommittedChangeCount()));
                }
                label.setText(name);
                ImageDescriptor desc = getImageDescriptor(removedShare);
                label.setImage(desc == null ? null : getResources().createImageWithDefault(desc));
            }
        }
        
        /**
         * Same lookup as in the collision provider: null unless the shareable adapts to a resource
         * that has a workbench adapter.
         */
        private ImageDescriptor getImageDescriptor(IRemovedShare removedShare) {
            IResource resource = (IResource)removedShare.getShareable().getAdapter(IResource.class);
            if (resource != null) {
                IWorkbenchAdapter wbAdapter = (IWorkbenchAdapter)resource.getAdapter(IWorkbenchAdapter.class);
                if (wbAdapter != null) {
                    return wbAdapter.getImageDescriptor(resource);
                }
            }
            return null;
        }
    }

    private class LocationLabelProvider extends BaseLabelProvider {
        
        public void updateLabel(ViewerLabel label, Object element) {
            if (element instanceof ILoadLocation) {
                ILoadLocation location = (ILoadLocation)element;
                label.setText(WarnLoadUser.toString(location));
            }
        }
    }
    
    /**
     * Formats a load location from its component name and share name. The same text is the sort
     * key in the location chooser, so list order follows what the user reads.
     */
    private static String toString(ILoadLocation location) {
        return NLS.bind(Messages.WarnLoadUser_3, location.getComponent().getName(), location.getShareName());
    }
    
    /**
     * Returns 0 when there is nothing to ask. Out-of-sync shares are indexed by share path so
     * collisions on them can be preselected; a duplicate path keeps the last entry, and only the
     * keys are read. If the overwrite dialog is cancelled the result stays 1 and the deletion
     * prompt is skipped. An empty collision set leaves the result at 0 and goes straight to
     * deletion.
     */
    public int collision(Collection<ICollision> loadCollisions, Collection<IRemovedShare> sharesToRemove, Collection<IShareOutOfSync> sharesOutOfSync) {
        int result = 0;
        HashMap<IPath, IShareOutOfSync> sharesNeedingReload = new HashMap<IPath, IShareOutOfSync>();
        for (IShareOutOfSync shareOutOfSync : sharesOutOfSync) {
            sharesNeedingReload.put(shareOutOfSync.getShare().getPath(), shareOutOfSync);
        }
        if (loadCollisions.size() > 0)
            result = promptForOverwrite(loadCollisions, collisionsToSelect(loadCollisions, sharesNeedingReload));
        if (result == 0 && !sharesToRemove.isEmpty())
            result = promptForDeletion(sharesToRemove);
        return result;
    }

    /**
     * Picks the collisions to check in advance: those whose shareable belongs to a share whose
     * path is a key of the map. A null or empty map yields the immutable empty list, and
     * collisions without a share are never picked.
     */
    private List<ICollision> collisionsToSelect(Collection<ICollision> collisions, HashMap<IPath, IShareOutOfSync> sharesNeedingReload) {
        if (sharesNeedingReload == null || sharesNeedingReload.isEmpty())
            return Collections.emptyList();
        ArrayList<ICollision> toSelect = new ArrayList<ICollision>(collisions.size());
        for (ICollision collision : collisions) {
            IShare share = collision.getShareable().getShare();
            if (share != null && sharesNeedingReload.containsKey(share.getPath())) {
                toSelect.add(collision);
            }
        }
        return toSelect;
    }
    
    /**
     * Lets the user check which new items to load, with every item checked at first. syncExec
     * makes the calling thread wait for the answer. The one-element array carries the result out
     * of the anonymous Runnable. Returns 0 on OK and 1 otherwise.
     */
    public int newItemsToLoad(final Collection<IShareableToLoad> sharesToLoad) {
        final int result[]= new int[] {1};
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                IShareableToLoad toLoad[]= sharesToLoad.toArray(new IShareableToLoad[sharesToLoad.size()]);
                // preset checked as false
                for (int i = 0; i < toLoad.length; i++) {
                    // Every item starts as not loaded, so an item the user unchecks, or every item
                    // after a cancel, stays false.
                    toLoad[i].setWillLoad(false);
                }
                // sort for display
                Arrays.sort(toLoad, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        String msg1 = ((IShareableToLoad)o1).getShareableLocalPath();
                        String msg2 = ((IShareableToLoad)o2).getShareableLocalPath();
                        return msg1.compareToIgnoreCase(msg2);
                    }
                });
                String msg = Messages.WarnLoadUser_4;
                CollisionListSelectionDialog dialog =
                    new CollisionListSelectionDialog(DialogUtil.checkShell(shell), toLoad, new ArrayContentProvider(),
                        new ShareableToLoadLabelProvider(), msg, false);
                dialog.setTitle(dialogTitle);
                // preset check marks
                dialog.setInitialSelections(toLoad);
                if (dialog.open() == Window.OK) { 
                    Object[] toBeLoaded = dialog.getResult();
                    for (int i = 0; i < toBeLoaded.length; i++) {
                        IShareableToLoad shareableToLoad = (IShareableToLoad)toBeLoaded[i];
                        // Only the items left checked are flagged for loading.
                        shareableToLoad.setWillLoad(true);
                    }
                    result[0] = 0; 
                }
            }
        });
        return result[0];
    }

    /**
     * Shows all collisions sorted by status message, preselecting those in collisionsToSelect, and
     * records a load location on each one the user checks. A checked collision with one candidate
     * location gets it directly; one with several opens a separate chooser for that collision.
     * Returns 0 when the first dialog ends with OK, even if a later chooser is cancelled, and 1
     * otherwise.
     */
    private int promptForOverwrite(final Collection<ICollision> loadCollisions, final List<ICollision> collisionsToSelect) {
        final int result[]= new int[] {1};
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                ICollision collisions[]= loadCollisions.toArray(new ICollision[loadCollisions.size()]);
                // make sure there are no old locations hanging around
                for (int i = 0; i < collisions.length; i++) {
                    // Cleared first so that unchecked collisions, and all of them after a cancel,
                    // end up with no load location.
                    collisions[i].setLoadLocation(null);
                }
                // sort for display
                Arrays.sort(collisions, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        String msg1 = ((ICollision)o1).getStatus().getMessage();
                        String msg2 = ((ICollision)o2).getStatus().getMessage();
                        return msg1.compareToIgnoreCase(msg2);
                    }
                });
                String msg = Messages.WarnLoadUser_5;
                CollisionListSelectionDialog dialog =
                    new CollisionListSelectionDialog(DialogUtil.checkShell(shell), collisions, new ArrayContentProvider(),
                        new CollisionLabelProvider(), msg, true);
                dialog.setTitle(dialogTitle);
                dialog.setInitialElementSelections(collisionsToSelect);
                if (dialog.open() == Window.OK) { 
                    Object[] overwrite = dialog.getResult();
                    for (int i = 0; i < overwrite.length; i++) {
                        ICollision collision = (ICollision)overwrite[i];
                        Object locations[] = collision.getLocations().toArray();
                        // A single candidate needs no question; otherwise the user picks from the
                        // sorted list below.
                        if (locations.length == 1) {
                            collision.setLoadLocation((ILoadLocation)locations[0]);
                        }
                        else {
                            // must select which one
                            String itemName;
                            // Names the item by its relative local path, or by the status message
                            // when there is no shareable. A null path is shown as the text "null"
                            // through String.valueOf.
                            if (collision.getShareable() != null) {
                                IPath path = collision.getShareable().getLocalFullPath();
                                if (path != null)
                                    path = path.makeRelative();
                                itemName = String.valueOf(path);
                            }
                            else {
                                itemName = collision.getStatus().getMessage();
                            }
                            String msg2 = NLS.bind(Messages.WarnLoadUser_6, itemName);
                            // sort for display
                            Arrays.sort(locations, new Comparator() {
                                public int compare(Object o1, Object o2) {
                                    String str1 = WarnLoadUser.toString((ILoadLocation)o1);
                                    String str2 = WarnLoadUser.toString((ILoadLocation)o2);
                                    return str1.compareToIgnoreCase(str2);
                                }
                            });
                            ListDialog locationDialog = new ListDialog(DialogUtil.checkShell(shell));
                            locationDialog.setTitle(dialogTitle);
                            locationDialog.setMessage(msg2);
                            locationDialog.setAddCancelButton(true);
                            locationDialog.setContentProvider(new ArrayContentProvider());
                            locationDialog.setLabelProvider(new LocationLabelProvider());
                            // Preselects the first entry after sorting, that is, the location
                            // whose formatted text comes first alphabetically.
                            locationDialog.setInitialElementSelections(Collections.singletonList(locations[0]));
                            locationDialog.setInput(locations);
                            // If this chooser is cancelled or returns nothing, the collision keeps
                            // the null location set above.
                            if (locationDialog.open() == Window.OK) {
                                Object[] result = locationDialog.getResult();
                                if (result.length > 0) {
                                    collision.setLoadLocation((ILoadLocation)result[0]);
                                }
                            }
                        }
                    }
                    result[0] = 0; 
                }
            }
        });
        return result[0];
    }

    /**
     * Lets the user check which removed shares should also be deleted. The list starts with
     * nothing checked, since no initial selection is set. Returns 0 on OK and 1 otherwise.
     */
    private int promptForDeletion(final Collection<IRemovedShare> sharesToRemove) {
        final int result[]= new int[] {1};
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                IRemovedShare toRemove[]= sharesToRemove.toArray(new IRemovedShare[sharesToRemove.size()]);
                // preset checked as false
                for (int i = 0; i < toRemove.length; i++) {
                    // Reset first, so a cancel or an unchecked share leaves the flag false.
                    toRemove[i].isToBeDeleted(false);
                }
                // sort for display
                Arrays.sort(toRemove, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        String msg1 = ((IRemovedShare)o1).getShareableLocalPath();
                        String msg2 = ((IRemovedShare)o2).getShareableLocalPath();
                        return msg1.compareToIgnoreCase(msg2);
                    }
                });
                String msg = Messages.WarnLoadUser_7;
                CollisionListSelectionDialog dialog =
                    new CollisionListSelectionDialog(DialogUtil.checkShell(shell), toRemove, new ArrayContentProvider(),
                        new RemoveShareLabelProvider(), msg, false);
                dialog.setTitle(dialogTitle);
                if (dialog.open() == Window.OK) { 
                    Object[] toDelete = dialog.getResult();
                    for (int i = 0; i < toDelete.length; i++) {
                        IRemovedShare removedShare = (IRemovedShare)toDelete[i];
                        removedShare.isToBeDeleted(true);
                    }
                    result[0] = 0; 
                }
            }
        });
        return result[0];
    }

}
