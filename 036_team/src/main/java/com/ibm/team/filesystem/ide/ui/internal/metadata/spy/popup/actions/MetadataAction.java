/*
 * Adds a context-menu action that shows share metadata for a selected workspace resource. The
 * workbench supplies the selection and the active part through selectionChanged and setActivePart.
 * run reads both, adapts the first selected resource to a shareable and builds a text report in a
 * StringBuilder. If the resource has its own share, the report covers it in the first copy file
 * area whose root is a prefix of its path. Otherwise, for a project or folder, the report covers
 * matching shares in every copy file area, read under a lock. The result is shown in a modal
 * window parented on the stored shell.
 */
package com.ibm.team.filesystem.ide.ui.internal.metadata.spy.popup.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.copyfileareas.AbstractLock;
import com.ibm.team.filesystem.client.internal.copyfileareas.CFALockUtil;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class MetadataAction implements IObjectActionDelegate {

	/**
	 * Last selection from the workbench; run only uses it when it is a structured selection.
	 */
	private ISelection selection;
	/**
	 * Parent shell for the report window, taken from the active part's site.
	 */
	Shell shell;	

	/**
	 * Appends one framed block: the state flags, repository ID and URI when resolvable, local
	 * path, connection and component names, and the root versionable's IDs. If reading the state
	 * fails, the error is printed and state stays 0.
	 */
	static void dumpShare(StringBuilder result, ICopyFileArea cfa, IShareable shareable, IShare baseShare)  {
		printLn(result, "=========================================="); //$NON-NLS-1$
		int state = 0;
		try {
			state = baseShare.getShareable().getState(new NullProgressMonitor());
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
		getStateString(result, state);
		ISharingDescriptor desc = baseShare.getSharingDescriptor();
		UUID uuid  = desc.getRepositoryId();
		ITeamRepository repository = null;
		try {
			repository = IRepositoryResolver.EXISTING_SHARED.getRepoFor(null, uuid);
		} catch (TeamRepositoryException ex) {
			// repository not available; the URI is left out
		}
		printLn(result, "Repository id: " + uuid.getUuidValue()); //$NON-NLS-1$
		if (repository != null) {
			printLn(result, "Repository URI: " + repository.getRepositoryURI()); //$NON-NLS-1$
		}
		printLn(result, "Local path: " + String.valueOf(baseShare.getPath())); //$NON-NLS-1$
		String connectionName = ""; //$NON-NLS-1$
		// A baseline connection handle gets the baseline label; any other handle is labelled as a
		// repository name.
		if (desc.getConnectionHandle() instanceof IBaselineHandle) {
			connectionName = "Baseline name: "; //$NON-NLS-1$
		} else {
			connectionName = "Repository name: ";						 //$NON-NLS-1$
		}
		result.append(connectionName);
		printLn(result, desc.getConnectionName());
		result.append("Component name: "); //$NON-NLS-1$
		printLn(result, desc.getComponentName());

		// With no root versionable, both ID lines are omitted; the state ID line also needs
		// hasStateId.
		IVersionableHandle handle = desc.getRootVersionable();		
		if (handle != null) {
			result.append("Item id: "); //$NON-NLS-1$
			printLn(result, String.valueOf(handle.getItemId().getUuidValue()));
			if (handle.hasStateId()) {
				result.append("State id: "); //$NON-NLS-1$
				printLn(result, String.valueOf(handle.getStateId().getUuidValue()));
			}
		}
		printLn(result, "=========================================="); //$NON-NLS-1$
	}

	/**
	 * Writes the set bits as a comma-separated list: 1 is share, 8 is local, 2 is remote, always
	 * in that order. The final character is deleted, so state 9 gives "State: share,local". With
	 * no bits set, the space after the colon is deleted instead, giving "State:".
	 */
	private static void getStateString(StringBuilder result, int type) {
		result.append("State: "); //$NON-NLS-1$
		// share state bit
		if ((type  & 1) != 0) {
			result.append("share,"); //$NON-NLS-1$
		}
		// local state bit
		if ((type  & 8) != 0 ) {
			result.append("local,"); //$NON-NLS-1$
		}
		// remote state bit
		if ((type  & 2) != 0) {
			result.append("remote,"); //$NON-NLS-1$
		}
		result.deleteCharAt(result.length()-1); 
		result.append(System.getProperty("line.separator")); //$NON-NLS-1$
	}
	private static void printLn(StringBuilder result, String value) {
		result.append(value);
		result.append(System.getProperty("line.separator")); //$NON-NLS-1$

	}


	/**
	 * Opens a resizable, application-modal child of the stored shell that holds the report as
	 * wrapped read-only text. Both widgets are packed so the window fits the message.
	 */
	void displayShare(String message) {
		Shell top = new Shell(shell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		Text text = new Text(top, SWT.WRAP | SWT.READ_ONLY);
		top.setText("Share Info"); //$NON-NLS-1$
		text.setText(message);
		text.pack();
		top.pack();
		top.open();										   
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// Process resources: files, folders or projects
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection iSelection = (IStructuredSelection) selection;

			// Only look at the first selection which must be a resource to process 
			Object object = iSelection.getFirstElement();
			// Non-resource elements, and resources that do not adapt to IShareable, are ignored
			// and no window opens.
			if (object instanceof IResource) {
				IResource resource = (IResource)object;				
				object = resource.getAdapter(IShareable.class);
				if (object != null) {	
					IShareable ishareable = (IShareable) object;
					IShare baseShare;
					StringBuilder result = new StringBuilder();
					try {
						// A null share sends control to the branch that searches for shares under
						// the resource.
						baseShare = ishareable.getShare(new NullProgressMonitor());
						 Collection<ICopyFileArea> cfas = CopyFileAreaManager.instance.getAllCopyFileAreas();
						
						if (baseShare != null) {
							switch (resource.getType()) {
							case IResource.FILE: case IResource.FOLDER: case IResource.PROJECT:
							{
								// Keeps the first copy file area whose root is a prefix of the
								// share's full path. If none matches, nothing is appended and the
								// window shows an empty report.
								ILocation location = baseShare.getShareable().getFullPath();
								ICopyFileArea tmp_cfa = null;
								for(ICopyFileArea cfa: cfas) {
									ILocation root = cfa.getRoot();
									if ((root).isPrefixOf(location)) {		
										tmp_cfa= cfa;
										break;
									}
								}
								if (tmp_cfa != null) {
									dumpShare(result, tmp_cfa, ishareable, baseShare);
								}
								break;
							}	

							default:
								// Any other resource type gets this note instead of share data.
								result.append("Case that is not handled with share != null"); //$NON-NLS-1$
							}							
						} else {
							switch (resource.getType()) {
							// dump every share located below the selected resource
							case IResource.PROJECT: case IResource.FOLDER:
								// Shares are matched when their path starts with this local path
								// of the selected resource.
								IRelativeLocation loc = ishareable.getLocalPath();
								for (ICopyFileArea cfa : cfas) {
									try {
										// Each area's root is read-locked before its shares are
										// listed, and a null lock skips the area. Errors in one
										// area are printed and the loop moves on to the next.
										final AbstractLock lock = CFALockUtil.lockExistingForRead(cfa.getRoot(), new NullProgressMonitor());
										if (lock != null) {
											try {
												Collection<IShare> shares = cfa.allShares();
												for (IShare share: shares) {
													if (loc.isPrefixOf(share.getPath())) {											  
														dumpShare(result, cfa, share.getShareable(), share);
													} 
												}
											} catch (FileSystemException e) {
												e.printStackTrace();
											} finally {
												// Batching ends in finally, so the lock is released
												// even when listing shares fails.
												CFALockUtil.endBatching(lock, new NullProgressMonitor());
											}
										}
									} catch (FileSystemException e) {
										e.printStackTrace();
									}
								}   
								break;   

							default:
								result.append("Case that is not handled with share == null"); //$NON-NLS-1$
							}

						}

					} catch (FileSystemException e) {
						e.printStackTrace();
					}
					// The window opens even when the report is empty or a lookup failed, because
					// the exceptions above are only printed.
					displayShare(String.valueOf(result));
				}
			}
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Stores the shell that displayShare uses as the parent of the report window.
		shell = targetPart.getSite().getShell();
	}

}
