/*
 * Resolves load dilemmas by asking the user through modal dialogs, each opened with syncExec on
 * the workbench display so the calling thread waits for the answer. collision() first prompts
 * about overwriting colliding items and preselects those whose share is out of sync. Only if that
 * prompt is confirmed does it go on to prompt about removing shares. Each prompt clears the flag
 * on every item before the dialog opens and sets it again only on the items the user selects.
 * Every prompt returns OK_ID or CANCEL_ID. Backup questions are passed to the handler given to the
 * constructor.
 */
package com.ibm.team.filesystem.rcp.ui.internal.util;

import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.rcp.ui.internal.ImagePool;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class WarnLoadUser extends LoadDilemmaHandler {

	protected Shell shell;
	protected String dialogTitle;
	/**
	 * Returned unchanged by getBackupDilemmaHandler; this class never calls it itself.
	 */
	private BackupDilemmaHandler warnBackupUser;
	
	public WarnLoadUser(Shell shell, String dialogTitle, BackupDilemmaHandler warnBackupUser) {
		this.shell = shell;
		this.dialogTitle = dialogTitle;
		this.warnBackupUser = warnBackupUser;
	}

	/**
	 * Labels a collision with its status message, which is also the sort key in
	 * promptForOverwrite, so rows appear in alphabetical order of their text.
	 */
	private class CollisionLabelProvider extends BaseLabelProvider {
		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof ICollision) {
				ICollision collision = (ICollision) element;
				label.setText(collision.getStatus().getMessage());
				ImageDescriptor desc = getImageDescriptor(collision);
				label.setImage(desc == null ? null : getResources().createImageWithDefault(desc));
			}
		}

		private ImageDescriptor getImageDescriptor(ICollision collision) {
			// A collision can lack a shareable; such rows get no image.
			if (collision.getShareable() == null) {
				return null;
			}
			IResource resource = (IResource) collision.getShareable().getAdapter(IResource.class);
			if (resource != null) {
				IWorkbenchAdapter wbAdapter = (IWorkbenchAdapter) resource.getAdapter(IWorkbenchAdapter.class);
				if (wbAdapter != null) {
					return wbAdapter.getImageDescriptor(resource);
				}
			}
			return null;
		}
	}

	private class ShareableToLoadLabelProvider extends BaseLabelProvider {
		/**
		 * Created lazily on the first label and shared by every row, so one image serves the whole
		 * list; dispose releases it.
		 */
		private Image projectImage;

		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof IShareableToLoad) {
				IShareableToLoad shareableToLoad = (IShareableToLoad) element;

				String name = shareableToLoad.getShareable().getLocalPath().toString();
				ILoadLocation loadLocation = shareableToLoad.getLoadLocation();
				if (loadLocation != null) {
					name = NLS.bind(Messages.WarnLoadUser_0, name, loadLocation.getComponent().getName());
				}
				label.setText(name);
				if (projectImage == null) {
					projectImage = ImagePool.PROJECT.createImage();
				}
				label.setImage(projectImage);
			}
		}

		public void dispose() {
			super.dispose();
			// The image is only created once a row has been labelled, so it may still be null
			// here.
			if (projectImage != null) {
				projectImage.dispose();
			}
		}
	}

	/**
	 * Text is the local path, reformatted with the share's connection and component names when a
	 * share is present. The uncommitted change count is added only when it is above zero.
	 */
	private class RemoveShareLabelProvider extends BaseLabelProvider {
		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof IRemovedShare) {
				IRemovedShare removedShare = (IRemovedShare) element;

				String name = removedShare.getLocalPath().toString();

				IShare share = removedShare.getShare();
				if (share != null) {
					ISharingDescriptor descriptor = share.getSharingDescriptor();
					if(share != null) {
						name = NLS.bind(Messages.WarnLoadUser_1, new String[] {name, descriptor.getConnectionName(), descriptor.getComponentName()});
					}
				}
				// For example, a count of 3 is bound into the text, while a count of 0 leaves the
				// name as built so far.
				if (removedShare.getUncommittedChangeCount() > 0) {
					name = NLS.bind(Messages.WarnLoadUser_2, name, Integer.valueOf(removedShare.getUncommittedChangeCount()));
				}
				label.setText(name);
				ImageDescriptor desc = getImageDescriptor(removedShare);
				label.setImage(desc == null ? null : getResources().createImageWithDefault(desc));
			}
		}

		private ImageDescriptor getImageDescriptor(IRemovedShare removedShare) {
			if (removedShare.getShare() == null) {
				return null;
			}
			// The icon is taken from the shareable behind the removed share, which is why a null
			// share was ruled out just above.
			IResource resource = (IResource)removedShare.getShare().getShareable().getAdapter(IResource.class);
			if (resource != null) {
				IWorkbenchAdapter wbAdapter = (IWorkbenchAdapter) resource.getAdapter(IWorkbenchAdapter.class);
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
				ILoadLocation location = (ILoadLocation) element;
				label.setText(WarnLoadUser.toString(location));
			}
		}
	}

	/**
	 * Used both for row text in the location dialog and as the sort key for the locations, so the
	 * list order matches what the user reads.
	 */
	private static String toString(ILoadLocation location) {
		return NLS.bind(Messages.WarnLoadUser_3, location.getComponent().getName(), location.getLoadPath().toString());
	}

	@Override
	public int collision(Collection<ICollision> loadCollisions, Collection<IRemovedShare> sharesToRemove, Collection<IShareOutOfSync> sharesOutOfSync) {
		int result = IDialogConstants.OK_ID;
		
		// Keyed by share path so collisions can be matched to out-of-sync shares in
		// collisionsToSelect. If two entries share a path, the later one replaces the earlier.
		HashMap<IRelativeLocation,IShareOutOfSync> sharesNeedingReload = new HashMap<IRelativeLocation,IShareOutOfSync>();
		for (IShareOutOfSync shareOutOfSync : sharesOutOfSync) {
			sharesNeedingReload.put(shareOutOfSync.getShare().getPath(), shareOutOfSync);
		}
		
		// With no collisions the overwrite prompt is skipped and result stays OK_ID.
		if (loadCollisions.size() > 0) {
			result = promptForOverwrite(loadCollisions, collisionsToSelect(loadCollisions, sharesNeedingReload));
		}
		// Cancelling the overwrite prompt returns CANCEL_ID at once, and the deletion prompt is
		// never shown.
		if (result == IDialogConstants.OK_ID && !sharesToRemove.isEmpty()) {
			result = promptForDeletion(sharesToRemove);
		}
		return result;
	}
	
	/**
	 * Picks the collisions to preselect. For example, if the map holds path P, only collisions
	 * whose share path equals P are returned. A null or empty map yields an empty list, so nothing
	 * is preselected.
	 */
	private List<ICollision> collisionsToSelect(Collection<ICollision> collisions, final HashMap<IRelativeLocation,IShareOutOfSync> sharesNeedingReload) {
		if (sharesNeedingReload == null || sharesNeedingReload.isEmpty()) {
			return Collections.<ICollision>emptyList();
		}
		
		ArrayList<ICollision> toSelect = new ArrayList<ICollision>(collisions.size());
		for (ICollision collision : collisions) {
			IShare share = collision.getShare();
			
			// Collisions with no share can never match a path, so they are never preselected.
			if (share == null || !sharesNeedingReload.containsKey(share.getPath())) {
				continue;
			}
			
			toSelect.add(collision);
		}
		return toSelect;
	}

	public int newItemsToLoad(final Collection<IShareableToLoad> sharesToLoad) {
		final int[] result = new int[] { IDialogConstants.CANCEL_ID };
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				// The items are copied into an array so they can be sorted and handed to the
				// dialog as its input.
				IShareableToLoad[] toLoad = sharesToLoad.toArray(new IShareableToLoad[sharesToLoad.size()]);
				// nothing is loaded unless the user selects it
				for (int i = 0; i < toLoad.length; i++) {
					toLoad[i].setWillLoad(false);
				}					
				// Sort projects
				Arrays.sort(toLoad, new Comparator<IShareableToLoad>() {
					public int compare(IShareableToLoad o1, IShareableToLoad o2) {
						// Comparing without case puts "alpha" before "Beta", although plain
						// compareTo would put "Beta" first.
						String msg1 = o1.getShareableLocalPath();
						String msg2 = o2.getShareableLocalPath();
						return msg1.compareToIgnoreCase(msg2);
					}
				});
				String msg = Messages.WarnLoadUser_4;
				CollisionListSelectionDialog dialog = 
					new CollisionListSelectionDialog(DialogUtil.checkShell(shell), toLoad, new ArrayContentProvider(), new ShareableToLoadLabelProvider(), msg,
							false, "com.ibm.team.filesystem.ide.ui.dialog_confirm_load_new_items"); //$NON-NLS-1$
				dialog.setTitle(dialogTitle);
				// Every item starts selected, so pressing OK without changes loads them all.
				// Cancelling leaves all of them cleared by the loop above.
				dialog.setInitialSelections(toLoad);
				if (dialog.open() == Window.OK) {
					// mark the selected items to be loaded
					Object[] toBeLoaded = dialog.getResult();
					for (int i = 0; i < toBeLoaded.length; i++) {
						IShareableToLoad shareableToLoad = (IShareableToLoad) toBeLoaded[i];
						shareableToLoad.setWillLoad(true);
					}
					result[0] = IDialogConstants.OK_ID;
				}
			}
		});
		return result[0];
	}

	private int promptForOverwrite(final Collection<ICollision> loadCollisions, final List<ICollision> collisionsToSelect) {
		final int[] result = new int[] { IDialogConstants.CANCEL_ID };
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				// Every collision loses its load location first, so a collision the user does not
				// select, or the whole dialog being cancelled, leaves it with none.
				ICollision[] collisions = loadCollisions.toArray(new ICollision[loadCollisions.size()]);
				// clear any load location until the user chooses one
				for (int i = 0; i < collisions.length; i++) {
					collisions[i].setLoadLocation(null);
				}
				// Sort projects
				Arrays.sort(collisions, new Comparator<ICollision>() {
					public int compare(ICollision o1, ICollision o2) {
						// Sorting on the status message gives the same order as the label text.
						String msg1 = o1.getStatus().getMessage();
						String msg2 = o2.getStatus().getMessage();
						return msg1.compareToIgnoreCase(msg2);
					}
				});
				String msg = Messages.WarnLoadUser_5;
				CollisionListSelectionDialog dialog = 
					new CollisionListSelectionDialog(DialogUtil.checkShell(shell), collisions, new ArrayContentProvider(), new CollisionLabelProvider(), msg,
							true, "com.ibm.team.filesystem.ide.ui.dialog_confirm_load_conflicting"); //$NON-NLS-1$
				dialog.setTitle(dialogTitle);
				// Collisions whose share is out of sync start selected; all others start
				// unselected.
				dialog.setInitialElementSelections(collisionsToSelect);
				if (dialog.open() == Window.OK) {
					// assign a load location to each selected collision
					Object[] overwrite = dialog.getResult();
					for (int i = 0; i < overwrite.length; i++) {
						ICollision collision = (ICollision) overwrite[i];
						ILoadLocation[] locations = collision.getLocations().toArray(new ILoadLocation[collision.getLocations().size()]);
						// A single candidate location is assigned without asking. Two or more open
						// a second dialog so the user can pick one.
						if (locations.length == 1) {
							collision.setLoadLocation(locations[0]);
						} else {
							// prompt for location
							String itemName;
							// Items with no shareable are named by their status message in the
							// prompt instead of a path.
							if (collision.getShareable()!=null) {
								IRelativeLocation path = collision.getShareable().getLocalPath();
								itemName = String.valueOf(path);
							} else {
								itemName = collision.getStatus().getMessage();
							}
							String msg2 = NLS.bind(Messages.WarnLoadUser_6, itemName); 
							// Sort project locations
							Arrays.sort(locations, new Comparator<ILoadLocation>() {
								public int compare(ILoadLocation o1, ILoadLocation o2) {
									String str1 = WarnLoadUser.toString(o1);
									String str2 = WarnLoadUser.toString(o2);
									return str1.compareToIgnoreCase(str2);
								}
							});
							ListDialog locationDialog = new ListDialog(DialogUtil.checkShell(shell));
							locationDialog.setTitle(dialogTitle);
							locationDialog.setMessage(msg2);
							locationDialog.setAddCancelButton(true);
							locationDialog.setContentProvider(new ArrayContentProvider());
							locationDialog.setLabelProvider(new LocationLabelProvider());
							// The first location in sorted order is preselected.
							locationDialog.setInitialElementSelections(Collections.singletonList(locations[0]));
							locationDialog.setInput(locations);
							if (locationDialog.open() == Window.OK) {
								Object[] result = locationDialog.getResult();
								// If the location dialog is cancelled or returns no selection,
								// this collision keeps its null location.
								if (result.length > 0) {
									collision.setLoadLocation((ILoadLocation) result[0]);
								}
							}
						}
					}
					// OK_ID is returned once the main dialog is confirmed, even when some location
					// choices were cancelled.
					result[0] = IDialogConstants.OK_ID;
				} 
			}
		});
		return result[0];
	}

	private int promptForDeletion(final Collection<IRemovedShare> sharesToRemove) {
		final int[] result = new int[] { IDialogConstants.CANCEL_ID };
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				IRemovedShare[] toRemove = sharesToRemove.toArray(new IRemovedShare[sharesToRemove.size()]);
				// load should deselect this items by default
				for (int i = 0; i < toRemove.length; i++) {
					// Every share starts unmarked. Unlike the other prompts, no initial selection
					// is set, so nothing is deleted unless the user picks it.
					toRemove[i].isToBeDeleted(false);
				}					
				// Sort projects
				Arrays.sort(toRemove, new Comparator<IRemovedShare>() {
					public int compare(IRemovedShare o1, IRemovedShare o2) {
						String msg1 = o1.getLocalPath().toString();
						String msg2 = o2.getLocalPath().toString();
						return msg1.compareToIgnoreCase(msg2);
					}
				});
				String msg = Messages.WarnLoadUser_7;
				CollisionListSelectionDialog dialog = 
					new CollisionListSelectionDialog(DialogUtil.checkShell(shell), toRemove, new ArrayContentProvider(), new RemoveShareLabelProvider(), msg,
						false, "com.ibm.team.filesystem.ide.ui.dialog_confirm_deletion_on_load"); //$NON-NLS-1$
				dialog.setTitle(dialogTitle);
				if (dialog.open() == Window.OK) {
					// mark the selected shares for deletion
					Object[] toDelete = dialog.getResult();
					for (int i = 0; i < toDelete.length; i++) {
						IRemovedShare removedShare = (IRemovedShare) toDelete[i];
						removedShare.isToBeDeleted(true);
					}
					result[0] = IDialogConstants.OK_ID;
				}
			}
		});
		// CANCEL_ID tells collision() the user cancelled; OK_ID means only the selected shares
		// were marked.
		return result[0];
	}
	
	public BackupDilemmaHandler getBackupDilemmaHandler() {
		return this.warnBackupUser;
	}

	@Override
	public int deletedContent(final Collection<IShareable> contentDeleted) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		final Collection<IRelativeLocation> input = new ArrayList<IRelativeLocation>();
		final int[] result = new int[] {IDialogConstants.CANCEL_ID};
		for (IShareable share : contentDeleted) {
			input.add(share.getLocalPath());
		}
		display.syncExec(new Runnable() {
			
			public void run() {
				String message = Messages.WarnLoadUser_contentDeletedMessage;
				// Replaces the default buttons so the confirming button, labelled as continue,
				// still returns OK_ID.
				ListDialog dialog = new ListDialog(shell) {
					@Override
					protected void createButtonsForButtonBar(Composite parent) {
						createButton(parent, IDialogConstants.OK_ID, Messages.WarnLoadUser_continue, true);
						createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
				    }                              
				};
				dialog.setInput(input);
				dialog.setMessage(message);
				dialog.setTitle(dialogTitle);
				dialog.setContentProvider(ArrayContentProvider.getInstance());
				dialog.setLabelProvider(new LabelProvider());
				// open returns the ID of the button that closed the dialog.
				result[0] = dialog.open();
			}
		});
		// Any return other than OK_ID, such as the dialog being closed by other means, is reported
		// as CANCEL_ID.
		if (result[0] == IDialogConstants.OK_ID) {
			return IDialogConstants.OK_ID;
		} else {
			return IDialogConstants.CANCEL_ID;
		}
	}
}
