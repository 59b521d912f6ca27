/*
 * Feeds a JFace tree viewer with one synthetic root node for external repository connections,
 * followed by the connected project areas; process areas expand to their associated sync rules.
 * Children are loaded in background jobs: the nested deferred content manager routes process areas
 * and the root back to fetchDeferredChildren. Two synchronized maps cache process area id to sync
 * rules and sync rule id to parent area, and a per-repository sync rule change listener keeps them
 * current. Every viewer change is posted to the display thread with asyncExec. User operations run
 * as Jobs that report failures in an error dialog, and dispose must be called to remove the
 * listeners the constructor and getElements register.
 */
package com.ibm.team.interop.ide.ui.internal.views;

import com.ibm.team.interop.client.IInteropManager;
import com.ibm.team.interop.client.admin.IItemConnectorAdminClient;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Internal implementation of a content provider for the Interop Explorer View.
 */
public class InteropExplorerContentProvider implements ITreeContentProvider, IDeferredWorkbenchAdapter {

	// Charset used to serialize sync rules to/from the file system.
	private static Charset UTF8 = Charset.forName("UTF-8");
		
	/**
	 * The content manager is built after fTreeViewer is assigned because it needs the viewer. The
	 * listener fields are declared further down, but field initializers run before the constructor
	 * body, so they are already non-null when registered here.
	 */
	public InteropExplorerContentProvider(TreeViewer treeViewer) {
		fTreeViewer = treeViewer;
		fContentManager = new DeferredInteropContentManager(this, fTreeViewer);
		
		// Cache the show archived preference setting.
		IPreferenceStore prefs = InteropIdeUIPlugin.getDefault().getPreferenceStore();
		fShowArchived = prefs.getBoolean("syncRulesView.showArchivedProjectAreas");
		prefs.addPropertyChangeListener(fPreferencePropertyChangeListener);
		
		TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(fRepositoryServiceListener);
	}

	/**
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		// For process areas and the root, the manager's getAdapter returns this provider. It then
		// shows a pending placeholder and later calls fetchDeferredChildren in a background job,
		// adding the results to the tree.
		return fContentManager.getChildren(parentElement);
	}

	/**
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		
		// A sync rule's parent comes only from the cache filled by getAssociatedSyncRules or
		// updateAssociatedSyncRule, so this is null for a rule whose area was never expanded or
		// was evicted by removeCachedProcessArea; project areas are top level and also get null.
		if (element instanceof ISyncRule) {
			return fSyncRuleIdToProjectAreaMap.get(((ISyncRule)element).getItemId());
		} else if (element instanceof IExternalRepositoryConnection) {
			return fExternalRepositoryConnectionsRoot;
		}
		
		return null;
	}

	/**
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		
		// Process areas always report children, without a lookup, so an area with no rules expands
		// to nothing. This method also decides which elements DeferredInteropContentManager routes
		// to this adapter.
		if (element instanceof IProcessArea) {
			return true;
		}
		
		if (isExternalRepositoryConnectionsRoot(element)) {
			return true;
		}
		
		return false;
	}

	/**
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// The external repositories root node comes first, followed by all connected project areas.
		List projectAreas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null, fShowArchived);
		// The array is one longer than the area list so the root can sit at index 0; for example
		// three connected areas give a four-slot array with areas at indexes 1 to 3.
		Object[] elements = new Object[projectAreas.size() + 1];
		elements[0] = fExternalRepositoryConnectionsRoot;
		int idx = 1;
		for (Object pa : projectAreas) {
			// Hooking is per repository and idempotent, so many areas from one repository register
			// only one change listener.
			hookRepositoryListeners((IItemHandle)pa);
			elements[idx++] = pa;
		}
		
		return elements;
	}

	/**
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
		// Undoes every registration the constructor and hookRepositoryListeners made.
		unhookRepositoryListeners();
		InteropIdeUIPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(fPreferencePropertyChangeListener);
		TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(fRepositoryServiceListener);
	}

	/**
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#fetchDeferredChildren(java.lang.Object, org.eclipse.ui.progress.IElementCollector, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void fetchDeferredChildren(Object element, IElementCollector collector, IProgressMonitor monitor) {
		// Runs on a background thread. The work is split ten units: eight for the lookup and two
		// for handing results to the collector. A null list means the query succeeded with nothing
		// to add.
		if (element instanceof IProcessArea) {
			IProcessArea pa = (IProcessArea)element;
			SubMonitor subMonitor = SubMonitor.convert(monitor, 10);
			try {
				List items = getAssociatedSyncRules(pa, false, subMonitor.newChild(8));
				if (items != null) {
					collector.add(items.toArray(), subMonitor.newChild(2));
				} else {
					// Succeeded but no sync rules found, so just mark the work as done.
					subMonitor.worked(2);
				}
			} catch (NotLoggedInException e) {
				// Ignore
			} catch (TeamRepositoryException e) {
				// Failures are only logged here, not shown in a dialog; the node simply stays
				// empty.
				InteropIdeUIPlugin.getDefault().log(Messages.InteropExplorerContentProvider_ERROR_FETCHING_SYNCRULES, e);
			} finally {
				collector.done();
			}
		} else if (isExternalRepositoryConnectionsRoot(element)) {
			// Same eight-plus-two split as the process area branch, using the cached connection
			// list unless updateAll or refresh cleared it.
			SubMonitor subMonitor = SubMonitor.convert(monitor, 10);
			try {
				List items = getExternalRepositoryConnections(false, subMonitor.newChild(8));
				if (items != null) {
					collector.add(items.toArray(), subMonitor.newChild(2));
				} else {
					// Succeeded but no connections found, so just mark the work as done.
					subMonitor.worked(2);
				}
			} catch (NotLoggedInException e) {
				// Ignore
			} catch (TeamRepositoryException e) {
				InteropIdeUIPlugin.getDefault().log(Messages.InteropExplorerContentProvider_ERROR_FETCHING_EXTERNAL_REPOSITORY_CONNECTIONS, e);
			}
		}
	}

	/**
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#getRule(java.lang.Object)
	 */
	public ISchedulingRule getRule(Object object) {
		// No scheduling rule, so deferred fetches for several nodes may run at the same time; the
		// shared caches rely on their own locking.
		return null;
	}

	/**
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#isContainer()
	 */
	public boolean isContainer() {
		return true;
	}

	/**
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	/**
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object o) {
		return null;
	}


	/**
	 * Hooks the area's repository immediately so its rule changes are heard, then redraws the
	 * whole tree since getElements must rebuild the top-level list; nothing happens once the
	 * control is disposed.
	 */
	void addProcessArea(IProcessAreaHandle pa){
		if (!fTreeViewer.getControl().isDisposed()){
			hookRepositoryListeners(pa);
			fTreeViewer.getControl().getDisplay().asyncExec(new Runnable() {
				public void run() {
					fTreeViewer.refresh();
				}
			});
		}
	}

	/**
	 * Cache eviction and the shared-item lookup happen on the caller's thread. If the full item is
	 * known locally, only that node is removed; otherwise the whole tree is refreshed.
	 */
	void removeProcessArea(IProcessAreaHandle pa) {
		removeCachedProcessArea(pa);
		if (!fTreeViewer.getControl().isDisposed()) {
			final IProcessArea processArea = (IProcessArea) itemManager(pa).getSharedItemIfKnown(pa);
			fTreeViewer.getControl().getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (processArea != null) {
						fTreeViewer.remove(processArea);
					} else {
						fTreeViewer.refresh();
					}
				}
			});
		}
	}

	/**
	 * The cache is cleared first so that the node refresh at the end makes fetchDeferredChildren
	 * query the server again instead of returning the stale list.
	 */
	void updateProcessArea(final IProcessAreaHandle pa) {
		// Clear the cache
		removeCachedProcessArea(pa);
		
		// A system job does not appear in the progress UI; cancellation and a disposed control are
		// checked only once, before the fetch.
		Job job = new Job(Messages.InteropExplorerContentProvider_UPDATING_SYNCRULES_JOB_NAME) {
			protected IStatus run(IProgressMonitor monitor) {
				if (!fTreeViewer.getControl().isDisposed()){
					if (!monitor.isCanceled()) {
						try {
							final IProcessArea processArea = (IProcessArea) itemManager(pa).fetchCompleteItem(pa, IItemManager.DEFAULT, monitor);
							fTreeViewer.getControl().getDisplay().asyncExec(new Runnable() {
								public void run() {
									fTreeViewer.refresh(processArea);
								}
							});
						} catch (ItemNotFoundException e) {
							// Ignore
						} catch (NotLoggedInException e) {
							// Ignore
						} catch (TeamRepositoryException e) {
							// Log the error and continue
							InteropIdeUIPlugin.getDefault().log(Messages.InteropExplorerContentProvider_ERROR_FETCHING_PROCESS_AREA, e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}
	
	/**
	 * Drops every cached rule list and parent link, and nulls the connection list under the root
	 * lock that getExternalRepositoryConnections holds, so the next expansion of any node reloads
	 * from the repositories.
	 */
	void updateAll() {
		fProjectAreaIdToSyncRulesMap.clear();
		fSyncRuleIdToProjectAreaMap.clear();
		synchronized(fExternalRepositoryConnectionsRoot) {
			fExternalRepositoryConnections = null;
		}
		
		if (!fTreeViewer.getControl().isDisposed()) {
			fTreeViewer.getControl().getDisplay().asyncExec(new Runnable() {
				public void run() {
					fTreeViewer.refresh();
				}
			});
		}
	}
	
	/**
	 * Each element gets two progress units; for example, a list of three sync rules gives six.
	 * Elements are handled in order, and errors are reported per element without stopping the
	 * loop.
	 */
	void refresh(final List elements) {
		// Kick off a job to refresh the given elements.
		Job job = new Job(Messages.InteropExplorerContentProvider_REFRESH_JOB_NAME) {
			protected IStatus run(IProgressMonitor monitor) {
				SubMonitor progress = SubMonitor.convert(monitor, elements.size() * 2);
				for (Object element: elements) {
					try {
						// Reloads connections from every logged-in repository, then refreshes the
						// root node. The break leaves the loop, so no later element in the list is
						// processed; the listeners in this class pass singleton lists.
						if (isExternalRepositoryConnectionsRoot(element)) {
							getExternalRepositoryConnections(true, progress.newChild(2));
							if (!fTreeViewer.getControl().isDisposed()) {
								fTreeViewer.getControl().getDisplay().asyncExec(new Runnable() {
									public void run() {
										fTreeViewer.refresh(element);
									}
								});
							}
							break;
						} else if (element instanceof IItem) {
							IProcessArea pa = null;
							IItem item = (IItem)element;
							// One unit goes to re-fetching the item with REFRESH; the second goes
							// to reloading the area's rules or fetching a sync rule's project
							// area.
							IItem fetchedItem = itemManager(item).fetchCompleteItem(item, IItemManager.REFRESH, progress.newChild(1));
							if (fetchedItem instanceof IProcessArea) {
								pa = (IProcessArea) fetchedItem;
								getAssociatedSyncRules(pa, true, progress.newChild(1));
							} else if (fetchedItem instanceof ISyncRule) {
								IProjectAreaHandle projectArea = ((ISyncRule)fetchedItem).getProjectArea();
								if (projectArea != null) {
									pa = (IProcessArea) itemManager(fetchedItem).fetchCompleteItem(projectArea, IItemManager.REFRESH, progress.newChild(1));
								}
							}
							// When a parent area was found, its cache entry is evicted and the
							// area node refreshed, so its children are fetched again by
							// fetchDeferredChildren.
							if (pa != null) {
								// Refresh the parent
								final IProcessArea processArea = pa;
								removeCachedProcessArea(pa);
								if (!fTreeViewer.getControl().isDisposed()) {
									fTreeViewer.getControl().getDisplay().asyncExec(new Runnable() {
										public void run() {
											fTreeViewer.refresh(processArea);
										}
									});
								}
							} else {
								// Refresh the element only
								if (!fTreeViewer.getControl().isDisposed()) {
									fTreeViewer.getControl().getDisplay().asyncExec(new Runnable() {
										public void run() {
											fTreeViewer.update(item, null);
										}
									});
								}
								// No second fetch ran on this path, so the unused unit is marked
								// done to keep the totals consistent.
								progress.worked(1);
							}
						} else {
							// Anything that is neither the root nor an IItem ends the loop.
							break;
						}
					} catch (NotLoggedInException e) {
						// Ignore
					} catch (TeamRepositoryException e) {
						reportError(Messages.InteropExplorerContentProvider_ERROR_REFRESHING_ITEM, e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(false);
		job.schedule();
	}

	/**
	 * For each rule, the old association is removed from the cache and tree before the working
	 * copy is saved against the area's project area. Passing a team area still associates the rule
	 * with its project area, and the rule's enabled team areas are emptied.
	 */
	void associate(final IProcessArea processArea, final List<ISyncRule> items) {
		Job job = new Job(Messages.InteropExplorerContentProvider_ASSOCIATE_SYNCRULES_JOB_NAME) {
			protected IStatus run(IProgressMonitor monitor) {
				IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();
				SubMonitor progress = SubMonitor.convert(monitor, items.size());
				for (ISyncRule syncRule : items) {
					try {
						// Remove the old sync rule association.
						IProjectAreaHandle previous = syncRule.getProjectArea();
						if (previous != null) {
							removeAssociatedSyncRule(syncRule, previous);
						}
						
						// Make the new association and save the sync rule.
						ISyncRule wc = (ISyncRule) syncRule.getWorkingCopy();
						wc.setProjectArea(projectAreaHandle);
						
						// Clear the team areas that filter changes.
						wc.getEnabledTeamAreas().clear();
												
						// This job adds nothing to the tree under the new area itself; that
						// happens when the change listener receives the saved rule and calls
						// updateAssociatedSyncRule.
						interopManager(processArea).saveSyncRule(wc, progress.newChild(1));
					} catch (NotLoggedInException e) {
						// Ignore
					} catch (TeamRepositoryException e) {
						reportError(Messages.InteropExplorerContentProvider_ERROR_ASSOCIATING_SYNCRULES, e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(false);
		job.schedule();
	}

	/**
	 * Grouping runs on the caller's thread and uses getParent, so rules with no cached parent are
	 * skipped and not counted. For example, with three rules where two sit under one area and one
	 * is unknown, itemCount is 2 and only those two are saved.
	 */
	void unassociate(List<ISyncRule> items) {

		// Group the sync rules by process area.
		Map<IProcessArea,List<ISyncRule>> areaItemsMap = new HashMap<IProcessArea, List<ISyncRule>>();
		int itemWork = 0;
		for (ISyncRule item : items)
		{
			IProcessArea processArea = (IProcessArea)getParent(item);
			if (processArea != null)
			{
				List<ISyncRule> areaItems = areaItemsMap.get(processArea);
				if (areaItems == null)
				{
					areaItems = new ArrayList<ISyncRule>();
					areaItemsMap.put(processArea, areaItems);
				}
				
				areaItems.add(item);
				itemWork++;
			}
		}
		
		final int itemCount = itemWork;
		Job job = new Job(Messages.InteropExplorerContentProvider_UNASSOCIATE_SYNCRULES_JOB_NAME) {
			protected IStatus run(IProgressMonitor monitor) {
				SubMonitor progress = SubMonitor.convert(monitor, itemCount);
				Set<Map.Entry<IProcessArea, List<ISyncRule>>> entries = areaItemsMap.entrySet();
				for (Map.Entry<IProcessArea, List<ISyncRule>> e : entries) {
					IProcessArea processArea = e.getKey();
					// The map key only selects whose repository's interop manager saves the rule;
					// each working copy is saved with its project area cleared.
					List<ISyncRule> items = e.getValue();
					for (ISyncRule item: items) {
						try {
							final ISyncRule wc = (ISyncRule) item.getWorkingCopy();
							wc.setProjectArea(null);
							
							interopManager(processArea).saveSyncRule(wc, progress.newChild(1));
						} catch (NotLoggedInException ex) {
							// Ignore
						} catch (TeamRepositoryException ex) {
							reportError(Messages.InteropExplorerContentProvider_ERROR_UNASSOCIATING_SYNCRULES, ex);
						}
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(false);
		job.schedule();
	}

	/**
	 * Steps run strictly in order: disable (5 of 100 units), find proxies (20), synchronize each
	 * proxy's deletion and wait (70), delete the rule (5). Disabling comes first and deleting
	 * comes last, so the rule still exists while each proxy's deletion is synchronized.
	 */
	void deleteSyncRule(final ISyncRule syncRule) {
		Job job = new Job(Messages.InteropExplorerContentProvider_DELETE_SYNCRULES_JOB_NAME) {
			protected IStatus run(IProgressMonitor monitor) {
				IInteropManager interopManager = interopManager(syncRule);
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				
				try {
					// 1. disable the sync rule
					interopManager.setSynchronizationEnabled(syncRule, false, progress.newChild(5));

					// 2. find proxies associated with the sync rule
					IExternalProxyHandle[] proxies = interopManager.findProxiesBySyncRule(syncRule, progress.newChild(20));
					
					// 3. for each proxy, synchronize and wait
					SubMonitor subMonitor = progress.newChild(70).setWorkRemaining(proxies.length);
					for (IExternalProxyHandle proxy : proxies) {
						interopManager.synchronizeDeletionAndWait(proxy, subMonitor.newChild(1));
					}
					
					// 4. delete sync rule
					interopManager.deleteSyncRule(syncRule, progress.newChild(5));
				} catch (NotLoggedInException e) {
					// A failure at any step abandons the remaining steps; not being logged in ends
					// the job silently.
					return Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					reportError(Messages.InteropExplorerContentProvider_ERROR_DELETING_SYNCRULE, e);
				}
				return Status.OK_STATUS;
			}
		};
		
		// A user job, so the platform shows its progress to the user rather than running it
		// hidden.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Each file gets two progress units: one after its definition is parsed as UTF-8 into a new
	 * rule and one for the save. Cancellation is checked before each file, and the first failure
	 * stops the import, leaving earlier files already saved.
	 */
	void importSyncRules(final IProcessArea processArea, final IExternalRepositoryConnection externalConnection, final List<File> files) {
		Job job = new Job(Messages.InteropExplorerContentProvider_IMPORT_SYNCRULES_JOB_NAME) {
			protected IStatus run(IProgressMonitor monitor) {
				SubMonitor progress = SubMonitor.convert(monitor, files.size() * 2);
				IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();
				for (File file : files) {
					InputStreamReader reader = null;
					try {
						if (progress.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						ISyncRule syncRule = InteropFactory.INSTANCE.createSyncRule();
						reader = new InputStreamReader(new FileInputStream(file), UTF8);
						syncRule.importDefinition(reader);
						// The rule always goes to the area's project area; a non-null connection
						// replaces whatever repository the imported definition named.
						syncRule.setProjectArea(projectAreaHandle);
						// Optionally override external repository connection to use with the import
						if (externalConnection != null) {
							syncRule.setExternalRepository(externalConnection);
						}
						progress.worked(1);
						interopManager(processArea).saveSyncRule(syncRule, progress.newChild(1));
					} catch (TeamRepositoryException e) {
						reportError(Messages.InteropExplorerContentProvider_ERROR_IMPORTING_SYNCRULES, e);
						break;
					} catch (FileNotFoundException e) {
						reportError(Messages.InteropExplorerContentProvider_ERROR_IMPORTING_SYNCRULES, NLS.bind(Messages.InteropExplorerContentProvider_ERROR_FILE_NOT_FOUND, file.getAbsolutePath()), null);
						break;
					} finally {
						// The reader is closed in finally even when the loop breaks or returns on
						// cancel, and close errors are ignored.
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								// Ignore
							}
						}
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(false);
		job.schedule();
	}

	/**
	 * Writes the rule's definition to the file as UTF-8 in a job. With waitForFinish the caller
	 * blocks in join until the file is written; any error dialog is queued with asyncExec and so
	 * appears after the wait returns.
	 */
	void exportSyncRule(final ISyncRule syncRule, final File file, boolean waitForFinish) {		
		Job job = new Job(Messages.InteropExplorerContentProvider_EXPORT_SYNCRULES_JOB_NAME) {
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.InteropExplorerContentProvider_EXPORT_SYNCRULES_TASK_NAME, 1);
				OutputStreamWriter writer = null;
				try {
					writer = new OutputStreamWriter(new FileOutputStream(file), UTF8);
					syncRule.exportDefinition(writer);
				} catch (TeamRepositoryException e) {
					reportError(Messages.InteropExplorerContentProvider_ERROR_EXPORTING_SYNCRULE, e);
				} catch (IOException e) {
					reportError(Messages.InteropExplorerContentProvider_ERROR_EXPORTING_SYNCRULE, NLS.bind(Messages.InteropExplorerContentProvider_ERROR_CANNOT_WRITE_FILE, file.getAbsoluteFile()), e);
				} finally {
					monitor.done();
					if (writer != null) {
						try {
							writer.close();
						} catch (IOException e) {
							// Ignore
						}
					}
				}
				return Status.OK_STATUS;
			}
		};
		
		job.setSystem(false);
		job.schedule();
		
		if (waitForFinish) {
			try {
				// An interrupted wait just returns early; the job keeps running.
				job.join();
			} catch (InterruptedException e) {
				// do nothing
			}
		}
	}

	/**
	 * SINCE_SYNC_RULE_MODIFIED resets the rule's last search time with false, ALL_ITEMS with true,
	 * and any other option leaves it as is; in every case outgoing synchronization of all items is
	 * then triggered. The admin client comes from the repository the rule was loaded from.
	 */
	void synchronizeOut(final ISyncRule syncRule, final OutgoingSyncOptionsDialog.SyncOption option) {
		Job job = new Job(Messages.InteropExplorerContentProvider_OUTGOING_SYNC_JOB_NAME) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					ITeamRepository repo = (ITeamRepository)syncRule.getOrigin();
					
					switch(option) {
					case SINCE_SYNC_RULE_MODIFIED:
						adminClient(repo).resetLastSearchTime(syncRule, false, monitor);
						break;
					case ALL_ITEMS:
						adminClient(repo).resetLastSearchTime(syncRule, true, monitor);
						break;
					default:
						break;
					}
					
					adminClient(repo).synchronizeOutgoingAllItems(syncRule, monitor);
				} catch (TeamRepositoryException e){
					reportError(Messages.InteropExplorerContentProvider_ERROR_TRIGGERING_OUTGOING_SYNC, e);
				}
				
				return Status.OK_STATUS;
			}
		};
		
		job.setSystem(false);
		job.schedule();
	}

	boolean isExternalRepositoryConnectionsRoot(Object element) {
		// The root is a private sentinel Object, so identity comparison is the only test needed.
		if (element == fExternalRepositoryConnectionsRoot) {
			return true;
		}
		
		return false;
	}
	
	Object getExternalRepositoryConnectionsRoot() {
		return fExternalRepositoryConnectionsRoot;
	}
	
	void deleteExternalRepositoryConnection(final IExternalRepositoryConnection externalConnection) {
		// After a successful delete, refresh schedules a second job that reloads all connections
		// and redraws the root.
		Job job = new Job(Messages.InteropExplorerContentProvider_DELETE_EXTERNAL_REPOSITORY_CONNECTION_TASK_NAME) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					ITeamRepository repo = (ITeamRepository)externalConnection.getOrigin();
					adminClient(repo).deleteExternalRepositoryConnection(externalConnection, monitor);
					// Force a refresh of the current external connections.
					refresh(Collections.singletonList(fExternalRepositoryConnectionsRoot));
				} catch (TeamRepositoryException e) {
					reportError(Messages.InteropExplorerContentProvider_ERROR_DELETING_EXTERNAL_REPOSITORY_CONNECTION, e);
				}
				
				return Status.OK_STATUS;
			}
		};
		
		job.setUser(true);
		job.schedule();
	}
	
	/**
	 * Overrides adapter lookup so process areas and the root, the elements for which hasChildren
	 * is true, are expanded by this provider; all other elements fall back to the default adapter
	 * lookup.
	 */
	private class DeferredInteropContentManager extends DeferredTreeContentManager {
		
		public DeferredInteropContentManager(ITreeContentProvider provider, AbstractTreeViewer viewer) {
			super(provider, viewer);
		}

		@Override
		protected IDeferredWorkbenchAdapter getAdapter(Object element) {
			// Make sure we return the InteropExplorerContentProvider as the IDeferredWorkbenchAdapter 
			// for PAs and the external repositories root element.
			if (hasChildren(element)) {
				return InteropExplorerContentProvider.this;
			} else {
				return super.getAdapter(element);
			}
		}
		
	}
	
	/**
	 * Synchronized on this provider, together with unhookRepositoryListeners, so the set and the
	 * registrations stay in step. Only sync rule item changes are listened to.
	 */
	private synchronized void hookRepositoryListeners(final IItemHandle pa) {
		ITeamRepository repository = teamRepository(pa);
		if (!fHookedRepositories.contains(repository)) {
			repository.itemManager().addItemChangeListener(ISyncRule.ITEM_TYPE, fAssociatedItemChangeListener);
			fHookedRepositories.add(repository);
		}
	}
	
	/**
	 * The set is cleared so that a later hook in the same repository registers again.
	 */
	private synchronized void unhookRepositoryListeners() {
		for (ITeamRepository repo : fHookedRepositories) {
			repo.itemManager().removeItemChangeListener(ISyncRule.ITEM_TYPE, fAssociatedItemChangeListener);
		}
		fHookedRepositories.clear();
	}
	
	/**
	 * Without refresh, a cached list is returned as is, and that same list object is what
	 * updateAssociatedSyncRule and removeCachedSyncRule later mutate. Otherwise rules are found by
	 * the area's project area, so a team area shows its project area's rules, cached under the
	 * team area's own id. Progress splits three units for the query and seven for the fetch.
	 */
	private List getAssociatedSyncRules(IProcessArea pa, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
		List items = null;
		
		if (!refresh) {
			items = fProjectAreaIdToSyncRulesMap.get(pa.getItemId());
			if (items != null) {
				return items;
			}
		}
		
		SubMonitor progress = SubMonitor.convert(monitor, 10);
		ISyncRuleHandle[] itemHandles = interopManager(pa).findSyncRulesByProjectArea(pa.getProjectArea(), progress.newChild(3));
		// A null result evicts any stale entry and returns null, which the callers treat as no
		// children.
		if (itemHandles == null) {
			// No sync rules found for this project area.
			fProjectAreaIdToSyncRulesMap.remove(pa.getItemId());
			progress.worked(7);
			return null;
		}
		
		items = itemManager(pa).fetchCompleteItems(Arrays.asList(itemHandles), refresh ? IItemManager.REFRESH : IItemManager.DEFAULT, progress.newChild(7));
		// Both directions are cached so getParent and later removals can find the rule's area
		// without another query.
		fProjectAreaIdToSyncRulesMap.put(pa.getItemId(), items);
		for (Object item : items) {
			IItem iItem = (IItem)item;
			fSyncRuleIdToProjectAreaMap.put(iItem.getItemId(), pa);
		}
		
		return items;
	}
	
	/**
	 * Runs in the change listener's job. Under the map lock, it checks by item id whether the
	 * area's cached list already holds the rule. If not, and the area is a connected project area,
	 * the rule is added to both caches and inserted under it; otherwise the rule's existing node
	 * is just refreshed.
	 */
	private void updateAssociatedSyncRule(final ISyncRule syncRule, IProcessAreaHandle pa) {
		IProjectArea processArea = null;
		synchronized(fProjectAreaIdToSyncRulesMap) {
			List items = fProjectAreaIdToSyncRulesMap.get(pa.getItemId());
			boolean exists = false;
			if (items != null) {
				for(Object item : items) {
					if (syncRule.sameItemId((IItemHandle)item)) {
						exists = true;
						break;
					}
				}
			}
			
			if (!exists) {
				// PA for the sync rule is available but we don't know about it. 
				// Add to the cache.
				processArea = resolveProjectArea(pa);
				if (processArea != null) {
					if (items == null) {
						items = new ArrayList();
					}
					items.add(syncRule);
					fProjectAreaIdToSyncRulesMap.put(pa.getItemId(), items);
					fSyncRuleIdToProjectAreaMap.put(syncRule.getItemId(), processArea);
				}
			}
		}
		
		if (!fTreeViewer.getControl().isDisposed()) {
			final IProcessArea parent = processArea;
			fTreeViewer.getControl().getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (parent == null) {
						fTreeViewer.refresh(syncRule);
					} else {
						fTreeViewer.add(parent, syncRule);
					}
				}
			});
		}
	}
	
	/**
	 * The rule always leaves the caches, but the tree node is removed only when the area is a
	 * connected project area; associate calls this before saving so a moved rule is never cached
	 * under both areas.
	 */
	private void removeAssociatedSyncRule(final ISyncRule syncRule, IProcessAreaHandle pa) {
		IProjectArea processArea = resolveProjectArea(pa);
		removeCachedSyncRule(syncRule);
		if (processArea != null) {
			if (!fTreeViewer.getControl().isDisposed()) {
				fTreeViewer.getControl().getDisplay().asyncExec(new Runnable() {
					public void run() {
						fTreeViewer.remove(syncRule);
					}
				});
			}
		}
	}
	
	/**
	 * Under the root lock, the list is rebuilt on the first call or when refresh is set. The same
	 * list object is cleared and refilled rather than replaced, and that shared list itself is
	 * returned, not a copy. Only logged-in repositories are queried. For example, three
	 * repositories with two logged in return the concatenation of those two results.
	 */
	private List<IExternalRepositoryConnection> getExternalRepositoryConnections(boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
		synchronized(fExternalRepositoryConnectionsRoot) {
			if (refresh || fExternalRepositoryConnections == null) {
				if (fExternalRepositoryConnections == null) {
				    fExternalRepositoryConnections = new ArrayList<IExternalRepositoryConnection>();
				} else {
					fExternalRepositoryConnections.clear();
				}
				
				// Aggregate external connections from all connected team repositories.
				ITeamRepositoryService repoService = TeamPlatform.getTeamRepositoryService();
				ITeamRepository[] repositories = repoService.getTeamRepositories();
				SubMonitor progress = SubMonitor.convert(monitor, repositories.length);
				for (ITeamRepository repository : repositories) {
					if (repository.loggedIn()) {
						// Each logged-in repository consumes one progress unit, while a logged-out
						// one leaves its unit unused.
						SubMonitor childProgress = progress.newChild(1);
						IExternalRepositoryConnection[] conns = adminClient(repository).getAllExternalRepositoryConnections(childProgress);
						if (conns.length > 0) {
							fExternalRepositoryConnections.addAll(Arrays.asList(conns));
						}
					}
				}
			}
		}
		
		return fExternalRepositoryConnections;
	}
	
	/**
	 * Removes the area's rule list, then scans the reverse map for every rule whose parent has the
	 * same item id. Iterating a synchronizedMap's view requires holding the map's lock, hence the
	 * block.
	 */
	private void removeCachedProcessArea(IProcessAreaHandle pa) {
		fProjectAreaIdToSyncRulesMap.remove(pa.getItemId());
		synchronized(fSyncRuleIdToProjectAreaMap) {
			Collection<IProcessArea> parents = fSyncRuleIdToProjectAreaMap.values();
			for (Iterator<IProcessArea> iter = parents.iterator(); iter.hasNext();) {
				IProcessArea p = iter.next();
				if (p.sameItemId(pa)) {
					iter.remove();
				}
			}
		}
	}
	
	/**
	 * The parent is looked up before the reverse entry is dropped. Then only the first list entry
	 * with the same item id is removed, under the same lock that updateAssociatedSyncRule holds
	 * while editing these lists.
	 */
	private void removeCachedSyncRule(ISyncRule syncRule) {
		IProcessArea pa = fSyncRuleIdToProjectAreaMap.get(syncRule.getItemId());
		fSyncRuleIdToProjectAreaMap.remove(syncRule.getItemId());
		if (pa != null) {
			synchronized(fProjectAreaIdToSyncRulesMap) {
				List items = fProjectAreaIdToSyncRulesMap.get(pa.getItemId());
				if (items != null) {
					for (Iterator iter = items.iterator(); iter.hasNext();) {
						ISyncRule item = (ISyncRule)iter.next();
						if (syncRule.sameItemId(item)) {
							iter.remove();
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the connected project area with the same item id only when it is a full IProjectArea
	 * and not a bare handle. Archived areas count, and a team area handle never matches, so null
	 * is returned for it.
	 */
	private IProjectArea resolveProjectArea(IProcessAreaHandle pa) {
		List projectAreas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null, true);
		for (Object obj : projectAreas) {
			IProjectAreaHandle projectArea = (IProjectAreaHandle)obj;
			if (projectArea.sameItemId(pa) && projectArea instanceof IProjectArea) {
				return (IProjectArea)projectArea;
			}
		}
		
		return null;
	}
	
	private void reportError(final String title, final Throwable e) {
		// Uses the exception's localized message as the dialog text.
		reportError(title, e.getLocalizedMessage(), e);
	}
	
	/**
	 * Jobs call this from worker threads, so the dialog is opened on the display thread; once the
	 * control is disposed, the error is neither shown nor logged.
	 */
	private void reportError(final String title, final String message, final Throwable e) {
		if (!fTreeViewer.getControl().isDisposed()) {
			// Display an error dialog if we can
			fTreeViewer.getControl().getDisplay().asyncExec(new Runnable() {
				public void run() {
					ErrorDialog.openError(fTreeViewer.getControl().getShell(), title, null, new Status(IStatus.ERROR, "com.ibm.team.interop.ide.ui", message, e));
				}
			});
		}
	}
	
	private ITeamRepository teamRepository(IItemHandle itemHandle) {
		// Item handles carry the repository they came from as their origin, so every repository
		// lookup below goes through this cast.
		return (ITeamRepository)itemHandle.getOrigin();
	}
	
	private IInteropManager interopManager(IItemHandle itemHandle) {
		return (IInteropManager) teamRepository(itemHandle).getClientLibrary(IInteropManager.class);
	}
	
	private IItemConnectorAdminClient adminClient(ITeamRepository repo) {
		return (IItemConnectorAdminClient) repo.getClientLibrary(IItemConnectorAdminClient.class);
	}
	
	private IItemManager itemManager(IItemHandle itemHandle) {
		return teamRepository(itemHandle).itemManager();
	}
	
	/**
	 * Events are handled in a system job, off the notifying thread. A rule whose current copy has
	 * a project area is added or refreshed under it. Otherwise the before state's project area is
	 * used to remove it; this covers a deleted rule, which has no after state, and an unassociated
	 * one, whose area is null.
	 */
	private final ISharedItemChangeListener fAssociatedItemChangeListener = new ISharedItemChangeListener() {
		public void itemsChanged(List events) {
			Job job = new Job(Messages.InteropExplorerContentProvider_UPDATE_SYNCRULES_JOB_NAME) {
				protected IStatus run(IProgressMonitor monitor) {
					for (Object obj: events) {
						ISharedItemChangeEvent event = (ISharedItemChangeEvent)obj;
						IItem item = event.getSharedItem();
						if (item instanceof ISyncRule) {
							ISyncRule syncRule = (ISyncRule)item;
							IProcessAreaHandle pa = null;
							if (event.getAfterState() != null)
							{
								// The area is read from the shared item, not from the after state,
								// and only when an after state exists.
								pa = syncRule.getProjectArea();
							}
							
							if (pa != null) {
								updateAssociatedSyncRule(syncRule, pa);
							} else if (event.getBeforeState() != null){
								pa = ((ISyncRule)event.getBeforeState()).getProjectArea();
								removeAssociatedSyncRule(syncRule, pa);
							}
						}
					}
					
					return Status.OK_STATUS;
				}
			};
			
			job.setSystem(true);
			job.schedule();
		}
	};
	
	private final ITeamRepositoryService.IRepositoryServiceListener fRepositoryServiceListener = new ITeamRepositoryService.IRepositoryServiceListener() {
		// Adding or removing a repository changes the set that connections are gathered from, so
		// the root is reloaded in a job.
		public void addedRepository(ITeamRepository teamRepository) {
			// update root if any repositories added or removed.
			refresh(Collections.singletonList(fExternalRepositoryConnectionsRoot));
		}

		public void removedRepository(ITeamRepository teamRepository) {
			// update root if any repositories added or removed.
			refresh(Collections.singletonList(fExternalRepositoryConnectionsRoot));
		}
	};
	
	private final IPropertyChangeListener fPreferencePropertyChangeListener = new IPropertyChangeListener() { 
		public void propertyChange(PropertyChangeEvent event) {
			String prop = event.getProperty();
			// The new value is parsed from its string form, so a Boolean or a "true" string both
			// work. The full refresh reruns getElements with the updated flag.
			if (prop.equals("syncRulesView.showArchivedProjectAreas")) {
				fShowArchived = Boolean.parseBoolean(event.getNewValue().toString());
				// refresh the viewer after this change
				if (!fTreeViewer.getControl().isDisposed()) {
					fTreeViewer.getControl().getDisplay().asyncExec(new Runnable() {
						public void run() {
							fTreeViewer.refresh();
						}
					});
				}
			}
		}
	};
	
	/**
	 * Guarded by this provider's monitor through the synchronized hook and unhook methods; holds
	 * one entry per repository with a registered listener.
	 */
	private final Set<ITeamRepository> fHookedRepositories = new HashSet<ITeamRepository>();
	private final DeferredTreeContentManager fContentManager;
	private final TreeViewer fTreeViewer;
	/**
	 * Sentinel shown as the connections root; it also serves as the lock for
	 * fExternalRepositoryConnections.
	 */
	private final Object fExternalRepositoryConnectionsRoot = new Object();
	/**
	 * Single calls are synchronized by the wrapper, while check-then-modify sequences and edits to
	 * the stored lists lock on the map object.
	 */
	private final Map<UUID, List> fProjectAreaIdToSyncRulesMap = Collections.synchronizedMap(new HashMap<UUID, List>());
	private final Map<UUID, IProcessArea> fSyncRuleIdToProjectAreaMap = Collections.synchronizedMap(new HashMap<UUID, IProcessArea>());
	private boolean fShowArchived;
	/**
	 * Null until the root is first expanded and again after updateAll; a non-null value is reused
	 * unless a refresh is asked for.
	 */
	private List<IExternalRepositoryConnection> fExternalRepositoryConnections;
}
