/*
 * Keeps an editable copy of one project area's iteration structure: its development lines, their
 * nested iterations, and its own and inherited iteration types. asyncUpdate fetches every item in
 * the background, sorts them, builds a LocalWorkingCopyManager and an IterationInformationCache on
 * local objects, and then installs all fields at once under the object's lock. Reads go through
 * findCurrentState, which returns an item's working copy if it has been edited and otherwise the
 * shared item from the item manager. Each edit first gets a working copy, changes it, then calls
 * commitChanges, which fires an event, marks the state dirty and may rebuild the current and
 * completed information. syncSave passes only the edited or created items to a collector, and
 * after dispose the guarded accessors throw InvalidAccessException.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.client.workingcopies.IUpdateContext;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.client.IProcessInternalClientService;
import com.ibm.team.process.internal.common.DevelopmentLine;
import com.ibm.team.process.internal.common.IIterationStructureAccess;
import com.ibm.team.process.internal.common.InvalidAccessException;
import com.ibm.team.process.internal.common.ItemHandleAwareHashMap;
import com.ibm.team.process.internal.common.ItemHandleAwareHashSet;
import com.ibm.team.process.internal.common.Iteration;
import com.ibm.team.process.internal.common.IterationType;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Working copy hierarchy of iteration/development line information for a project
 * area.
 * <p>
 * iteration types					iterationType
 *                                      		iterationType
 * development lines		->				development line		<- duplicate development line ids are possible
 *										iteration				<- duplicate iteration ids within a development line are possible
 *											child iteration		<- duplicate iteration ids within a parent iteration are possible
 *										iteration
 *											child iteration
 *											child iteration
 * 												child iteration
 *                                    development line
 *                                    development line
 * </p>
 *
 */
public class IterationStructureWorkingCopy extends PropertyWorkingCopy implements IIterationStructureWorkingCopy, IIterationStructureAccess {
	/**
	 * Records for each iteration handle whether it lies on the path to a development line's
	 * current iteration, whether it is only an ancestor on that path, and whether it comes before
	 * that path and so counts as completed. computeIterationInformation builds a new instance, and
	 * callers replace the whole cache rather than patching it.
	 */
	private static class IterationInformationCache {
		/**
		 * fCurrent holds the current iteration and every ancestor of it, while
		 * fCurrentAsChildIsCurrent holds only the ancestors. An iteration that is in the first set
		 * but not the second is therefore the current iteration itself.
		 */
		private ItemHandleAwareHashSet fCurrent;
		private ItemHandleAwareHashSet fCompleted;
		private ItemHandleAwareHashSet fCurrentAsChildIsCurrent;

		public IterationInformationCache() {
			fCurrent = new ItemHandleAwareHashSet();
			fCompleted = new ItemHandleAwareHashSet();
			fCurrentAsChildIsCurrent = new ItemHandleAwareHashSet();
		}

		/**
		 * Removing the handle from the ancestor set means a plain current mark made after an
		 * ancestor mark wins.
		 */
		public void markCurrent(IIterationHandle iterationHandle) {
			fCurrent.add(iterationHandle);
			fCurrentAsChildIsCurrent.remove(iterationHandle);
		}

		public void markCompleted(IIterationHandle iterationHandle) {
			fCompleted.add(iterationHandle);
		}

		public boolean isCurrent(IIterationHandle iterationHandle) {
			return fCurrent.contains(iterationHandle);
		}

		public boolean isCurrentAsChildIsCurrent(IIterationHandle iterationHandle) {
			return fCurrentAsChildIsCurrent.contains(iterationHandle);
		}

		public boolean isCompleted(IIterationHandle iterationHandle) {
			return fCompleted.contains(iterationHandle);
		}

		public void clear() {
			fCurrent.clear();
			fCompleted.clear();
			fCurrentAsChildIsCurrent.clear();
		}

		/**
		 * markCurrent clears the ancestor flag first and the next line sets it again, so the
		 * handle ends up in both sets.
		 */
		public void markCurrentAsChildIsCurrent(IIterationHandle iterationHandle) {
			markCurrent(iterationHandle);
			fCurrentAsChildIsCurrent.add(iterationHandle);
		}
	}

	/**
	 * Maps each managed item to its working copy, or to null while the item has not been edited.
	 * The key set is every item the structure knows, and the non-null values are only the edited
	 * ones. fAddedItems remembers which keys were created locally rather than fetched.
	 */
	private class LocalWorkingCopyManager {
		private ItemHandleAwareHashMap fWorkingCopies;
		private ItemHandleAwareHashSet fAddedItems;

		public LocalWorkingCopyManager() {
			fWorkingCopies = new ItemHandleAwareHashMap();
			fAddedItems = new ItemHandleAwareHashSet();
		}

		/**
		 * Every fetched item becomes a key with a null value. Working copies are made later, on
		 * demand, when getWorkingCopy is called with create set.
		 */
		public LocalWorkingCopyManager(List originals) {
			fWorkingCopies = new ItemHandleAwareHashMap();
			fAddedItems = new ItemHandleAwareHashSet();
			for (Iterator e = originals.iterator(); e.hasNext();) {
				fWorkingCopies.put(e.next(), null);
			}
		}

		public boolean manages(IItemHandle itemHandle) {
			return fWorkingCopies.containsKey(itemHandle);
		}

		public int getNumberOfManagedItems() {
			return fWorkingCopies.size();
		}

		/**
		 * Used for newly created items. An item that is already managed is rejected. Otherwise the
		 * item becomes the key, its working copy becomes the value, and it is recorded as added so
		 * abandonWorkingCopies can tell it apart from fetched items.
		 */
		public IItem add(IItem item) {
			if (manages(item))
				throw new IllegalArgumentException();
			IItem workingCopy = (IItem) item.getWorkingCopy();
			fWorkingCopies.put(item, workingCopy);
			fAddedItems.add(item);
			return workingCopy;
		}

		/**
		 * Throws for a handle that is not managed; otherwise drops it from both the map and the
		 * added set.
		 */
		public void remove(IItemHandle itemHandle) {
			if (!manages(itemHandle))
				throw new IllegalArgumentException();
			fAddedItems.remove(itemHandle);
			fWorkingCopies.remove(itemHandle);
		}

		/**
		 * With create false this returns null for an unedited item, and findCurrentState takes
		 * that to mean it should read the shared item. With create true, the shared item must
		 * already be known to the item manager or the assertion fails. The new copy is stored, so
		 * later calls return the same object.
		 */
		public IItem getWorkingCopy(IItemHandle itemHandle, boolean create) {
			if (!manages(itemHandle))
				throw new IllegalArgumentException();
			IItem workingCopy = (IItem) fWorkingCopies.get(itemHandle);
			if (workingCopy == null && create) {
				IItem item = fCachedTeamRepository.itemManager().getSharedItemIfKnown(itemHandle);
				Assert.isNotNull(item);
				workingCopy = (IItem) item.getWorkingCopy();
				fWorkingCopies.put(itemHandle, workingCopy);
			}
			return workingCopy;
		}

		/**
		 * Checks against the map's values, so only working copies handed out by this manager pass.
		 * A shared item, a copy held by a replaced manager, or a copy of a removed item all fail.
		 */
		public boolean isValidWorkingCopy(IItem workingCopy) {
			if (workingCopy != null && fWorkingCopies.containsValue(workingCopy))
				return true;
			return false;
		}

		/**
		 * A null array counts as valid. A single null entry makes the whole array invalid, because
		 * isValidWorkingCopy rejects null.
		 */
		public boolean isValidWorkingCopies(IItem[] workingCopies) {
			if (workingCopies != null) {
				for (int i = 0; i < workingCopies.length; ++i) {
					IItem item = workingCopies[i];
					if (!isValidWorkingCopy(item))
						return false;
				}
				return true;
			}
			return true;
		}

		/**
		 * Unedited keys have null values and are skipped, so the result holds only created or
		 * modified items. This is the set that syncSave hands on.
		 */
		public List getWorkingCopies() {
			List workingCopies = new ArrayList();
			for (Iterator e = fWorkingCopies.values().iterator(); e.hasNext();) {
				IItem item = (IItem) e.next();
				if (item != null) {
					workingCopies.add(item);
				}
			}
			return workingCopies;
		}

		/**
		 * Drops all edits. Fetched items stay as keys with null values, so reads fall back to the
		 * shared state. Locally added items are re-keyed by their shared item if the item manager
		 * now knows one, and dropped otherwise. For example, one edited fetched line plus one
		 * added iteration unknown to the manager yields a map holding just the line, mapped to
		 * null.
		 */
		public void abandonWorkingCopies() {
			IItemManager itemManager = fCachedTeamRepository.itemManager();
			ItemHandleAwareHashMap workingCopies = new ItemHandleAwareHashMap();
			for (Iterator e = fWorkingCopies.keySet().iterator(); e.hasNext();) {
				IItem item = (IItem) e.next();
				if (fAddedItems.contains(item)) {
					IItem sharedItem = itemManager.getSharedItemIfKnown(item);
					if (sharedItem != null) {
						workingCopies.put(sharedItem, null);
					}
				} else {
					workingCopies.put(item, null);
				}
			}
			fAddedItems.clear();
			fWorkingCopies = workingCopies;
		}

		public void clear() {
			fWorkingCopies.clear();
			fAddedItems.clear();
		}
	}

	/**
	 * Set only when an asyncUpdate runnable installs its results, so it is null before the first
	 * load and again after dispose.
	 */
	private IProjectAreaHandle fProjectArea;
	/**
	 * isDisposed tests this field, so setting it to null is what marks the object disposed.
	 */
	private ITeamRepository fCachedTeamRepository;
	private ArrayList fIterationTypes = new ArrayList(); //of IIterationType, owned by PA
	private ArrayList fAllIterationTypes = new ArrayList(); //of IIterationType, owned ones and inherited ones that are not overridden
	private ArrayList fOverriddenIterationTypes = new ArrayList(); //of IIterationType, inherited and overidden by Iteration Types
	private ArrayList fDevelopmentLines = new ArrayList(); //of IDevelopmentLine
	/**
	 * Held as a handle only. isProjectDevelopmentLine compares it by item id, and syncSave writes
	 * it back to the project area.
	 */
	private IDevelopmentLineHandle fProjectDevelopmentLine; // owned by PA

	/**
	 * Both start empty, so queries made before the first load see no items. asyncUpdate replaces
	 * these instances instead of filling them.
	 */
	private LocalWorkingCopyManager fWorkingCopyManager = new LocalWorkingCopyManager();
	private IterationInformationCache fIterationInformationCache = new IterationInformationCache();

	public IterationStructureWorkingCopy(ITeamRepository teamRepository) {
		fCachedTeamRepository = teamRepository;
	}

	/**
	 * The repository is set to null first, inside the lock, so any guarded access that runs
	 * afterwards sees isDisposed and throws InvalidAccessException. The lists and helpers are then
	 * cleared and set to null, so getters that read them directly must not be called after
	 * dispose.
	 */
	public void dispose() {
		synchronized (this) {
			fCachedTeamRepository = null;
			fProjectArea = null;
			fProjectDevelopmentLine = null;
			if (fIterationTypes != null) {
				fIterationTypes.clear();
				fIterationTypes = null;
			}
			if (fAllIterationTypes != null) {
				fAllIterationTypes.clear();
				fAllIterationTypes = null;
			}
			if (fOverriddenIterationTypes != null) {
				fOverriddenIterationTypes.clear();
				fOverriddenIterationTypes = null;
			}
			if (fDevelopmentLines != null) {
				fDevelopmentLines.clear();
				fDevelopmentLines = null;
			}
			if (fWorkingCopyManager != null) {
				fWorkingCopyManager.clear();
				fWorkingCopyManager = null;
			}
			if (fIterationInformationCache != null) {
				fIterationInformationCache.clear();
				fIterationInformationCache = null;
			}
		}
	}

	/**
	 * Locks the same monitor as dispose and the load runnable, so the answer agrees with the field
	 * swap.
	 */
	public boolean isDisposed() {
		synchronized (this) {
			return fCachedTeamRepository == null;
		}
	}

	/**
	 * Returns straight away. The fetch runs when ExecUtil executes the request, and the results
	 * reach the fields only through the runnable built inside execute.
	 */
	public void asyncUpdate(final IProjectAreaHandle projectAreaHandle, IUpdateContext context, IProgressMonitor monitor) {
		if (isDisposed())
			return;

		IUpdateRequest request = new UpdateRequest(Messages.getString("IterationStructureWorkingCopy.0")) { //$NON-NLS-1$
			public IStatus execute(IUpdateContext context, IProgressMonitor monitor) {
				// Checked again because the object may have been disposed while the request was
				// waiting to run.
				if (isDisposed())
					return Status.OK_STATUS;
				// Of the 1000 units, 500 go to fetching the structure and 500 to resolving the
				// inherited iteration types.
				monitor.beginTask(getName(), 1000);
				try {
					ArrayList iterationTypes = new ArrayList();
					ArrayList developmentLines = new ArrayList();

					IProjectArea projectArea = null;
					boolean iterationsChangedOnLoad = false;

					// itemTrap holds every fetched item. After the loop it keeps the iterations,
					// lines and types but not the project area or null entries, and it becomes the
					// key set of the new working copy manager.
					List itemTrap = fetchCompleteIterationStructure(projectAreaHandle, new SubProgressMonitor(monitor, 500));
					for (Iterator e = itemTrap.iterator(); e.hasNext();) {
						IItem item = (IItem) e.next();
						if (item instanceof IIterationType) {
							iterationTypes.add(item);
						} else if (item instanceof IDevelopmentLine) {
							developmentLines.add(item);
						} else if (item instanceof IIteration) {
							// iterations stay in the item trap
						} else if (item instanceof IProjectArea) {
							projectArea = (IProjectArea) item;
							e.remove();
						} else if (item == null) {
							// missing item, the structure changed on load
							e.remove();
							// A null entry means a referenced item did not load, and this flag
							// makes the installed state start out dirty.
							iterationsChangedOnLoad = true;
						}
					}
					final ArrayList allIterationTypes;
					final ArrayList overriddenIterationTypes = new ArrayList();
					// Also appends every inherited type to itemTrap, so those types become managed
					// keys that findCurrentState can resolve.
					allIterationTypes = getAllIterationTypes(projectAreaHandle, iterationTypes, overriddenIterationTypes, itemTrap, new SubProgressMonitor(monitor, 500));
					// Checked again after the second remote call, so a disposed object is never
					// repopulated.
					if (isDisposed())
						return Status.OK_STATUS;
					final IDevelopmentLineHandle projectDevLine = projectArea == null ? null : projectArea.getProjectDevelopmentLine();
					// The manager and cache are built on local objects without the lock and are
					// published only by the runnable, so readers never see a half-built structure.
					final LocalWorkingCopyManager workingCopyManager = new LocalWorkingCopyManager(itemTrap);
					// Takes the new manager explicitly, because fWorkingCopyManager still holds
					// the old state at this point.
					final IterationInformationCache informationCache = computeIterationInformation(developmentLines, workingCopyManager);
					final boolean markInitiallyDirty = iterationsChangedOnLoad;
					// All fields are swapped together under the object's lock. The change event is
					// fired after the lock is released, so listeners that call back into this
					// object do not run while it is held.
					Runnable runnable = new Runnable() {
						public void run() {
							boolean isDisposed;
							synchronized (IterationStructureWorkingCopy.this) {
								isDisposed = isDisposed();
								if (!isDisposed) {
									fProjectArea = projectAreaHandle;
									fIterationTypes = iterationTypes;
									fAllIterationTypes = allIterationTypes;
									fOverriddenIterationTypes = overriddenIterationTypes;
									fDevelopmentLines = developmentLines;
									fProjectDevelopmentLine = projectDevLine;
									fWorkingCopyManager = workingCopyManager;
									fIterationInformationCache = informationCache;
									setDirty(markInitiallyDirty, true);
								}
							}
							if (!isDisposed) {
								// The event carries no items, which tells listeners the whole
								// structure was replaced.
								fireWorkingCopyChanged(new WorkingCopyChangeEvent(IterationStructureWorkingCopy.this, "iterationStructure.change", null, null)); //$NON-NLS-1$
							}
						}
					};
					// The swap runs through the update context when one is given, and otherwise on
					// the current thread.
					if (context != null) {
						context.execute(runnable);
					} else {
						runnable.run();
					}
					return Status.OK_STATUS;
				} catch (TeamRepositoryException x) {
					// A failure after disposal is reported as OK. Otherwise it is returned as an
					// error status carrying the request name and the exception.
					if (isDisposed())
						return Status.OK_STATUS;
					return new Status(IStatus.ERROR, "com.ibm.team.process.client", 0, getName(), x); //$NON-NLS-1$
				} finally {
					monitor.done();
				}
			}
		};
		ExecUtil.asyncExec(request, context, monitor);
	}

	/**
	 * The caller changes the returned list in place, removing some entries and adding inherited
	 * types.
	 */
	private List fetchCompleteIterationStructure(IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		final IProcessItemService processClientService = (IProcessItemService) fCachedTeamRepository.getClientLibrary(IProcessItemService.class);
		return processClientService.fetchCompleteIterationStructure(projectAreaHandle, monitor);
	}

	/*
	 * Compute the current and completed iterations.
	 */
	private IterationInformationCache computeIterationInformation(List developmentLines, LocalWorkingCopyManager workingCopyManager) {
		IterationInformationCache informationCache = new IterationInformationCache();
		for (Iterator e = developmentLines.iterator(); e.hasNext();) {
			IDevelopmentLine developmentLine = (IDevelopmentLine) e.next();
			computeCurrentIterations(developmentLine, workingCopyManager, informationCache);
			if (developmentLine.getCurrentIteration() != null) {
				computeCompletedIterations(developmentLine, workingCopyManager, informationCache);
			}
		}
		return informationCache;
	}

	private void computeCurrentIterations(IDevelopmentLine developmentLine, LocalWorkingCopyManager workingCopyManager, IterationInformationCache informationCache) {
		// Resolved through the given manager, so an edited line's working copy is used.
		developmentLine = (IDevelopmentLine) findCurrentState((IDevelopmentLineHandle) developmentLine, workingCopyManager);
		IIterationHandle iterationHandle = developmentLine.getCurrentIteration();
		if (iterationHandle != null) {
			informationCache.markCurrent(iterationHandle);
			IIteration iteration = (IIteration) findCurrentState(iterationHandle, workingCopyManager);
			// Climbs through parent handles until a top-level iteration, whose parent is null, has
			// been processed. Each ancestor ends up in both sets of the cache.
			for (iterationHandle = iteration.getParent(); iterationHandle != null; iterationHandle = iteration.getParent()) {
				informationCache.markCurrent(iterationHandle);
				informationCache.markCurrentAsChildIsCurrent(iterationHandle);
				iteration = (IIteration) findCurrentState(iterationHandle, workingCopyManager);
			}
		}
	}

	private void computeCompletedIterations(IDevelopmentLine developmentLine, LocalWorkingCopyManager workingCopyManager, IterationInformationCache informationCache) {
		markCompletedIterations(getIterations(developmentLine, workingCopyManager), workingCopyManager, informationCache);
	}

	/**
	 * Walks the siblings in order, marking each one and its whole subtree completed, until it
	 * reaches the one on the current path. There it stops, first recursing into that iteration's
	 * children if it is an ancestor rather than the current iteration itself. Siblings after it
	 * stay unmarked, and null entries fall to markAllCompleted, which ignores them.
	 */
	private void markCompletedIterations(IIteration[] iterations, LocalWorkingCopyManager workingCopyManager, IterationInformationCache informationCache) {
		for (int i = 0; i < iterations.length; i++) {
			IIteration iteration = iterations[i];
			if (iteration != null && informationCache.isCurrent(iteration)) {
				if (informationCache.isCurrentAsChildIsCurrent(iteration)) {
					markCompletedIterations(getChildIterations(iteration, workingCopyManager), workingCopyManager, informationCache);
				}
				break;
			} else {
				markAllCompleted(iteration, workingCopyManager, informationCache);
			}
		}
	}

	/**
	 * Marks the iteration and then, depth first, every descendant.
	 */
	private void markAllCompleted(IIteration iteration, LocalWorkingCopyManager workingCopyManager, IterationInformationCache informationCache) {
		if (iteration == null)
			return;

		informationCache.markCompleted(iteration);
		IIteration[] children = getChildIterations(iteration, workingCopyManager);
		for (int i = 0; i < children.length; i++) {
			markAllCompleted(children[i], workingCopyManager, informationCache);
		}
	}

	// ------------------------------------------------------------------------
	// -- Development lines

	public IDevelopmentLine[] getDevelopmentLines() {
		IDevelopmentLine[] lines = new IDevelopmentLine[fDevelopmentLines.size()];
		for (int i = 0; i < lines.length; i++) {
			IDevelopmentLine developmentLine = (IDevelopmentLine) fDevelopmentLines.get(i);
			lines[i] = (IDevelopmentLine) findCurrentState(developmentLine, fWorkingCopyManager);
		}
		return lines;
	}

	public IIteration[] getIterations(IDevelopmentLineHandle developmentLineHandle) {
		return getIterations(developmentLineHandle, fWorkingCopyManager);
	}

	public IIteration[] getChildIterations(IIterationHandle iterationHandle) {
		return getChildIterations(iterationHandle, fWorkingCopyManager);
	}

	/**
	 * Returns null for a top-level iteration.
	 */
	public IIteration getParentIteration(IIterationHandle iterationHandle) {
		IIteration iteration = (IIteration) findCurrentState(iterationHandle, fWorkingCopyManager);
		IIterationHandle parentHandle = iteration.getParent();
		if (parentHandle == null)
			return null;
		return (IIteration) findCurrentState(parentHandle, fWorkingCopyManager);
	}

	/**
	 * Returns the current state of the line the iteration points to, or null when the iteration
	 * points to none.
	 */
	public IDevelopmentLine getDevelopmentLine(IIterationHandle iterationHandle) {
		IIteration iteration = (IIteration) findCurrentState(iterationHandle, fWorkingCopyManager);
		IDevelopmentLineHandle developmentLineHandle = iteration.getDevelopmentLine();
		if (developmentLineHandle == null)
			return null;
		return (IDevelopmentLine) findCurrentState(developmentLineHandle, fWorkingCopyManager);
	}

	/**
	 * True for the current iteration and its ancestors, according to the cache as last computed.
	 * Commits that do not rebuild the cache leave this answer unchanged.
	 */
	public boolean isOnPathToCurrentIteration(IIterationHandle iterationHandle) {
		return fIterationInformationCache.isCurrent(iterationHandle);
	}

	/**
	 * True only for an iteration that a line names as current, not for its ancestors.
	 */
	public boolean isCurrentIteration(IIterationHandle iterationHandle) {
		if (fIterationInformationCache.isCurrent(iterationHandle) && !fIterationInformationCache.isCurrentAsChildIsCurrent(iterationHandle))
			return true;
		return false;
	}

	/**
	 * With ignoreArchivedChildren set, an iteration whose children are all archived counts as a
	 * leaf, and so does one with a null or empty child list.
	 */
	public boolean isLeafIteration(IIterationHandle iterationHandle, boolean ignoreArchivedChildren) {
		IIteration iteration = (IIteration) findCurrentState(iterationHandle, fWorkingCopyManager);
		IIterationHandle[] children = iteration.getChildren();
		if ((children == null) || (children.length == 0))
			return true;
		if (ignoreArchivedChildren && isArchived(children))
			return true;
		return false;
	}

	/**
	 * Reads each child through getSharedMutableIteration, which creates a working copy for any
	 * child that has none. Those children then appear in getWorkingCopies like any edited item.
	 */
	private boolean isArchived(IIterationHandle[] children) {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				IIteration iteration = getSharedMutableIteration(children[i]);
				if (!iteration.isArchived())
					return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Completed means an earlier sibling of an iteration on the current path, or anything inside
	 * such a sibling's subtree.
	 */
	public boolean isCompletedIteration(IIterationHandle iterationHandle) {
		return fIterationInformationCache.isCompleted(iterationHandle);
	}

	/**
	 * @param developmentLineHandle
	 * @return shared mutable development line, possibly creating working copy.
	 */
	private IDevelopmentLine getSharedMutableDevelopmentLine(IDevelopmentLineHandle developmentLineHandle) {
		synchronized (this) {
			if (isDisposed())
				throw new InvalidAccessException();
			return (IDevelopmentLine) fWorkingCopyManager.getWorkingCopy(developmentLineHandle, true);
		}
	}

	/**
	 * Commits at once. The new line is one of this manager's working copies, so an add event fires
	 * and the state becomes dirty. The cache is not rebuilt, because a new line has no current
	 * iteration.
	 */
	public IDevelopmentLine createDevelopmentLine(String id, String name, Date startDate, Date endDate) {
		IDevelopmentLine developmentLine = internalCreateDevelopmentLine(id, name, startDate, endDate);
		commitChanges(new IProcessItem[] {developmentLine}, "iterationStructure.add", false); //$NON-NLS-1$
		return developmentLine;
	}

	/**
	 * The service supplies a fresh item that is both key and value in the manager. Appending it to
	 * fDevelopmentLines makes getDevelopmentLines and syncSave include it.
	 */
	private IDevelopmentLine internalCreateDevelopmentLine(String id, String name, Date startDate, Date endDate) {
		IProcessItemService service = (IProcessItemService) fCachedTeamRepository.getClientLibrary(IProcessItemService.class);
		IDevelopmentLine developmentLine = (IDevelopmentLine) fWorkingCopyManager.add(service.createDevelopmentLine());
		developmentLine.setProjectArea(fProjectArea);
		developmentLine.setId(id);
		developmentLine.setName(name);
		developmentLine.setStartDate(startDate);
		developmentLine.setEndDate(endDate);
		fDevelopmentLines.add(developmentLine);
		return developmentLine;
	}

	public boolean isProjectDevelopmentLine(IDevelopmentLineHandle lineHandle) {
		// Compares item ids, so any handle or item for the same line matches.
		if (fProjectDevelopmentLine != null && fProjectDevelopmentLine.sameItemId(lineHandle)) {
			return true;
		}
		return false;
	}

	public IDevelopmentLine getProjectDevelopmentLine() {
		if (fProjectDevelopmentLine != null) {
			return (IDevelopmentLine) findCurrentState(fProjectDevelopmentLine, fWorkingCopyManager);
		}
		return null;
	}

	/**
	 * Only a managed line can be chosen. The line is given a working copy so that it is a valid
	 * item for the update event. The project area itself receives the handle only in syncSave.
	 */
	public void setProjectDevelopmentLine(IDevelopmentLineHandle lineHandle) {
		if (!containsDevelopmentLine(lineHandle)) {
			throw new IllegalArgumentException();
		}
		fProjectDevelopmentLine = lineHandle;
		IDevelopmentLine developmentLine = (IDevelopmentLine) findCurrentState(lineHandle, fWorkingCopyManager);
		developmentLine = getSharedMutableDevelopmentLine(developmentLine);
		commitChanges(new IProcessItem[] {developmentLine}, "iterationStructure.update", false); //$NON-NLS-1$
	}

	/**
	 * The previous line gets a working copy so the event has a valid item. When no project line is
	 * set, nothing changes and no event fires.
	 */
	public void removeProjectDevelopmentLine() {
		if (fProjectDevelopmentLine != null) {
			IDevelopmentLine previous = getSharedMutableDevelopmentLine(fProjectDevelopmentLine);
			fProjectDevelopmentLine = null;
			commitChanges(new IProcessItem[] {previous}, "iterationStructure.update", false); //$NON-NLS-1$
		}
	}

	/**
	 * @param iterationHandle
	 * @return shared mutable iteration, possibly creating working copy.
	 */
	private IIteration getSharedMutableIteration(IIterationHandle iterationHandle) {
		synchronized (this) {
			if (isDisposed())
				throw new InvalidAccessException();
			return (IIteration) fWorkingCopyManager.getWorkingCopy(iterationHandle, true);
		}
	}

	/**
	 * @param parent IDevelopmentLine or IIteration working copy.
	 */
	public IIteration createIteration(IProcessItem parent, IIterationTypeHandle iterationTypeHandle, String newId, String newName, Date startDate, Date endDate, boolean hasDeliverable) {
		IIteration iteration = internalCreateIteration(parent);
		iteration.setIterationType(iterationTypeHandle);
		iteration.setId(newId);
		iteration.setName(newName);
		iteration.setStartDate(startDate);
		iteration.setEndDate(endDate);
		iteration.setHasDeliverable(hasDeliverable);
		commitChanges(new IProcessItem[] {iteration}, "iterationStructure.add", false); //$NON-NLS-1$
		return iteration;
	}

	/**
	 * Does not commit change.
	 */
	private IIteration internalCreateIteration(IProcessItem parent) {
		final IIteration newIteration = createIteration();
		if (parent instanceof IDevelopmentLineHandle) {
			final IDevelopmentLine developmentLine = getSharedMutableDevelopmentLine((IDevelopmentLineHandle) parent);
			developmentLine.addIteration(newIteration);
			newIteration.setDevelopmentLine(developmentLine);
		} else if (parent instanceof IIteration) {
			final IIteration parentIteration = getSharedMutableIteration((IIteration) parent);
			parentIteration.addChild(newIteration);
			newIteration.setParent(parentIteration);
			newIteration.setDevelopmentLine(getDevelopmentLine(parentIteration));
		}
		return newIteration;
	}

	private IIteration createIteration() {
		IProcessItemService service = (IProcessItemService) fCachedTeamRepository.getClientLibrary(IProcessItemService.class);
		return (IIteration) fWorkingCopyManager.add(service.createIteration());
	}

	/**
	 * Fires an event and marks the state dirty only when every item passed is a working copy from
	 * this manager; otherwise it does nothing. Callers that change the tree's shape or a current
	 * iteration pass true, which rebuilds the current and completed information from scratch.
	 */
	private void commitChanges(IProcessItem[] workingCopies, String eventProperty, boolean flushIterationInformation) {
		if (fWorkingCopyManager.isValidWorkingCopies(workingCopies)) {
			if (flushIterationInformation) {
				fIterationInformationCache = computeIterationInformation(fDevelopmentLines, fWorkingCopyManager);
			}
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, eventProperty, workingCopies, workingCopies));
			setDirty(true, true);
		}
	}

	/**
	 * Takes the manager as a parameter so the same code serves the loader, before the new manager
	 * is installed, and normal reads.
	 */
	private IIteration[] getIterations(IDevelopmentLineHandle developmentLineHandle, LocalWorkingCopyManager workingCopyManager) {
		IDevelopmentLine developmentLine = (IDevelopmentLine) findCurrentState(developmentLineHandle, workingCopyManager);
		return findCurrentIterationStates(developmentLine.getIterations(), workingCopyManager);
	}

	private IIteration[] getChildIterations(IIterationHandle iterationHandle, LocalWorkingCopyManager workingCopyManager) {
		IIteration iteration = (IIteration) findCurrentState(iterationHandle, workingCopyManager);
		return findCurrentIterationStates(iteration.getChildren(), workingCopyManager);
	}

	public IIteration getCurrentIteration(IDevelopmentLineHandle developmentLineHandle) {
		IDevelopmentLine developmentLine = (IDevelopmentLine) findCurrentState(developmentLineHandle, fWorkingCopyManager);
		IIterationHandle currentIteration = developmentLine.getCurrentIteration();
		if (currentIteration != null) {
			return (IIteration) findCurrentState(currentIteration, fWorkingCopyManager);
		}
		return null;
	}

	/**
	 * The central read path. It returns the working copy if there is one, otherwise the shared
	 * item, and asserts that the item manager knows that item. The lock keeps it from interleaving
	 * with dispose or the load swap.
	 */
	private IItem findCurrentState(IItemHandle itemHandle, LocalWorkingCopyManager workingCopyManager) {
		synchronized (this) {
			if (isDisposed())
				throw new InvalidAccessException();
			IItem currentItem = workingCopyManager.getWorkingCopy(itemHandle, false);
			if (currentItem == null) {
				currentItem = fCachedTeamRepository.itemManager().getSharedItemIfKnown(itemHandle);
				Assert.isNotNull(currentItem);
			}
			return currentItem;
		}
	}

	private IIteration[] findCurrentIterationStates(IIterationHandle[] iterationHandles, LocalWorkingCopyManager workingCopyManager) {
		// Null or empty input yields an empty array, never null, so callers can loop without
		// checks.
		if (iterationHandles == null || iterationHandles.length == 0)
			return new IIteration[0];

		IIteration[] iterations = new IIteration[iterationHandles.length];
		for (int i = 0; i < iterationHandles.length; i++) {
			iterations[i] = (IIteration) findCurrentState(iterationHandles[i], workingCopyManager);
		}
		return iterations;
	}

	/**
	 * Collects only the created or edited items, in the order sortWorkingCopies gives. It then
	 * writes every line (archived ones included), the project line and the owned iteration types
	 * onto the project area. Inherited types are not written. The method always returns true.
	 */
	public boolean syncSave(IProjectArea mutableProcessArea, List processItemsToSaveCollector, IProgressMonitor monitor) {
		List workingCopies = fWorkingCopyManager.getWorkingCopies();
		sortWorkingCopies(workingCopies);
		processItemsToSaveCollector.addAll(workingCopies);
		mutableProcessArea.setDevelopmentLines((IDevelopmentLine[]) fDevelopmentLines.toArray(new IDevelopmentLine[fDevelopmentLines.size()]));
		mutableProcessArea.setProjectDevelopmentLine(fProjectDevelopmentLine);
		mutableProcessArea.setIterationTypes((IIterationType[])fIterationTypes.toArray(new IIterationType[fIterationTypes.size()]));
		return true;
	}

	private void sortWorkingCopies(List workingCopies) {
		// sort the working copies so development lines come before
		// iterations, and all other items come last.
		Collections.sort(workingCopies, new Comparator() {
			public int compare(Object left, Object right) {
				int leftWeight = 3;
				if (left instanceof IIteration) {
					leftWeight = 2;
				} else if (left instanceof IDevelopmentLine) {
					leftWeight = 1;
				}
				int rightWeight = 3;
				if (right instanceof IIteration) {
					rightWeight = 2;
				} else if (right instanceof IDevelopmentLine) {
					rightWeight = 1;
				}
				return leftWeight - rightWeight;
			}
		});
	}

	protected void updateUnderlyingPropertyState() {
		// Drops every edit, so later reads return the shared items again; added items stay only if
		// the item manager knows them.
		fWorkingCopyManager.abandonWorkingCopies();
	}

	// ------------------------------------------------------------------------
	// -- update commands

	public void archiveSubtrees(IProcessItem[] rootsToDelete) {
		if (rootsToDelete == null) {
			throw new IllegalArgumentException();
		}
		if (rootsToDelete.length > 0) {
			boolean wordChange = false;
			ArrayList workingCopies = new ArrayList();
			for (int i = 0; i < rootsToDelete.length; i++) {
				if (rootsToDelete[i] instanceof IDevelopmentLine) {
					IDevelopmentLine developmentLine = getSharedMutableDevelopmentLine((IDevelopmentLineHandle) rootsToDelete[i]);
					archiveIterations(getIterations(developmentLine, fWorkingCopyManager));
					boolean archived = archiveDevelopmentLine(developmentLine);
					if (archived)
						workingCopies.add(developmentLine);
					else
						wordChange = true;
				} else if (rootsToDelete[i] instanceof IIteration) {
					IIteration iteration = getSharedMutableIteration((IIterationHandle) rootsToDelete[i]);
					// The parent is looked up before archiving, because removing a new iteration
					// clears its parent and line links.
					IProcessItem parent = getParentIteration(iteration);
					if (parent == null) {
						parent = getDevelopmentLine(iteration);
					}
					// Children are archived first, so new children disappear before their parent
					// is checked. An entirely new subtree can therefore be removed whole.
					archiveIterations(getChildIterations(iteration, fWorkingCopyManager));
					boolean archived = archiveIteration(iteration);
					if (archived)
						workingCopies.add(iteration);
					else
						workingCopies.add(parent);
				}
			}
			if (wordChange) {
				fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "iterationStructure.change", null, null)); //$NON-NLS-1$
				setDirty(true, true);
				return;
			}
			IProcessItem[] archived = (IProcessItem[]) workingCopies.toArray(new IProcessItem[workingCopies.size()]);
			commitChanges(archived, "iterationStructure.archive", false); //$NON-NLS-1$
		}
	}

	/**
	 * Always sets the archived flag. A new line with no iterations is also removed from
	 * fDevelopmentLines and the manager, and false reports that removal. A fetched line, or a new
	 * line that still has iterations, stays in place, flagged as archived.
	 */
	private boolean archiveDevelopmentLine(IDevelopmentLine developmentLine) {
		((DevelopmentLine) developmentLine).setArchived(true);
		if (developmentLine.isNewItem()) {
			IIteration[] childIterations = getIterations(developmentLine);
			if (childIterations.length == 0) {
				for (Iterator e = fDevelopmentLines.iterator(); e.hasNext();) {
					IDevelopmentLine line = (IDevelopmentLine) e.next();
					if (developmentLine.sameItemId(line)) {
						e.remove();
						fWorkingCopyManager.remove(developmentLine);
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Applies the same rule to iterations. A new, childless iteration is detached from its parent
	 * or line and unmanaged, and false is returned. If it was its line's current iteration, that
	 * setting is cleared first, which commits an update of the line and rebuilds the cache.
	 */
	private boolean archiveIteration(IIteration iteration) {
		((Iteration) iteration).setArchived(true);
		if (iteration.isNewItem()) {
			IIteration[] childIterations = getChildIterations(iteration);
			if (childIterations.length == 0) {
				IDevelopmentLine developmentLine = getDevelopmentLine(iteration);
				IIteration currentIteration = getCurrentIteration(developmentLine);
				if (currentIteration != null && iteration.sameItemId(currentIteration)) {
					removeCurrentIteration(developmentLine, true);
				}
				IIteration parentIteration = getParentIteration(iteration);
				if (parentIteration != null) {
					parentIteration = getSharedMutableIteration(parentIteration);
					parentIteration.removeChild(iteration);
					iteration.setParent(null);
					iteration.setDevelopmentLine(null);
				} else {
					developmentLine = getSharedMutableDevelopmentLine(developmentLine);
					developmentLine.removeIteration(iteration);
					iteration.setDevelopmentLine(null);
				}
				fWorkingCopyManager.remove(iteration);
				return false;
			}
		}
		return true;
	}

	/**
	 * Post-order: each iteration's children are handled before the iteration itself.
	 */
	private void archiveIterations(IIteration[] iterations) {
		if (iterations != null && iterations.length > 0) {
			for (int i = 0; i < iterations.length; i++) {
				archiveIterations(getChildIterations(iterations[i]));
				archiveIteration(getSharedMutableIteration(iterations[i]));
			}
		}
	}

	/**
	 * @param  isTargetPotentialSibling if true, target can be a potential
	 * sibling iteration.
	 */
	public void moveIterationSubtree(IIteration iteration, IProcessItem target, boolean isTargetPotentialSibling) {
		if (iteration == null || target == null) {
			throw new IllegalArgumentException();
		}
		ItemHandleAwareHashSet rootsToUpdate = new ItemHandleAwareHashSet();

		// Uses the working copy from here on, so the detach and relink edit a copy this manager
		// owns.
		iteration = getSharedMutableIteration(iteration);
		IDevelopmentLine previousDevelopmentLine = getDevelopmentLine(iteration);

		// remove iteration from old parent
		IIteration previousParentIteration = getParentIteration(iteration);
		if (previousParentIteration != null) {
			previousParentIteration = getSharedMutableIteration(previousParentIteration);
			previousParentIteration.removeChild(iteration);
			iteration.setParent(null);
			rootsToUpdate.add(previousParentIteration);
		} else {
			previousDevelopmentLine = getSharedMutableDevelopmentLine(previousDevelopmentLine);
			previousDevelopmentLine.removeIteration(iteration);
			rootsToUpdate.add(previousDevelopmentLine);
		}
		
		IIteration anchor = null;

		// map target to parent and find anchor
		if (isTargetPotentialSibling) {
			if (target instanceof IIteration) {
				anchor = (IIteration) target;
				final IIteration parent = getParentIteration((IIteration) target);
				if (parent == null) {
					target = getDevelopmentLine((IIteration) target);
				} else {
					target = parent;
				}
			}
		}

		// insert iteration into new parent
		IDevelopmentLine targetDevelopmentLine = null;
		if (target instanceof IIteration) {
			IIteration newParentIteration = (IIteration) target;
			newParentIteration = getSharedMutableIteration(newParentIteration);
			newParentIteration.insertChildAfter(iteration, anchor);
			iteration.setParent(newParentIteration);

			// Read from the new parent's current state, to compare against the old line below.
			targetDevelopmentLine = getDevelopmentLine(newParentIteration);
			rootsToUpdate.add(newParentIteration);
		} else if (target instanceof IDevelopmentLine) {
			targetDevelopmentLine = (IDevelopmentLine) target;
			targetDevelopmentLine = getSharedMutableDevelopmentLine(targetDevelopmentLine);
			targetDevelopmentLine.insertIterationAfter(iteration, anchor);
			rootsToUpdate.add(targetDevelopmentLine);
		}
		
		// isOnPathToCurrentIteration still uses the cache from before the move. A subtree on the
		// old line's current path therefore clears that line's current iteration, and the line is
		// added to the roots instead of committed on its own.
		if (!targetDevelopmentLine.sameItemId(previousDevelopmentLine)) {
			if (isOnPathToCurrentIteration(iteration)) {
				final IDevelopmentLine line = removeCurrentIteration(previousDevelopmentLine, false);
				rootsToUpdate.add(line);
			}
			iteration.setDevelopmentLine(targetDevelopmentLine);
			// Every descendant gets a working copy that points at the new line.
			setDevelopmentLine(getChildIterations(iteration), targetDevelopmentLine);
		}

		// Rebuilds the cache, because both the tree shape and possibly a current iteration have
		// changed.
		commitChanges(consolidateRoots(rootsToUpdate), "iterationStructure.move", true); //$NON-NLS-1$
	}

	/**
	 * Remove entries that are contained in other entries.
	 * @param rootsToUpdate set of IProcessItems including iterations
	 * @return reduced array of entries
	 */
	private IProcessItem[] consolidateRoots(ItemHandleAwareHashSet rootsToUpdate) {
		final ArrayList minimalRoots = new ArrayList(rootsToUpdate);
		nextRoot: for (Iterator e1 = rootsToUpdate.iterator(); e1.hasNext();) {
			IProcessItem processItem = (IProcessItem) e1.next();
			if (processItem instanceof IIteration) {
				IIteration iteration = (IIteration) processItem;
				IDevelopmentLine developmentLine = getDevelopmentLine(iteration);
				IIteration parent = iteration;
				for (; parent != null; parent = getParentIteration(parent)) {
					for (Iterator e2 = minimalRoots.iterator(); e2.hasNext();) {
						IProcessItem potentialRoot = (IProcessItem) e2.next();
						if (potentialRoot.sameItemId(developmentLine)) {
							minimalRoots.remove(iteration);
							continue nextRoot;
						} else if (parent != iteration && potentialRoot.sameItemId(parent)) {
							minimalRoots.remove(iteration);
							continue nextRoot;
						}
					}
				}
			}
		}
		return (IProcessItem[]) minimalRoots.toArray(new IProcessItem[minimalRoots.size()]);
	}

	/**
	 * Recursive, giving every descendant a working copy that points at the given line.
	 */
	private void setDevelopmentLine(IIteration[] iterations, IDevelopmentLine developmentLine) {
		if (iterations == null || iterations.length == 0)
			return;
		for (int i = 0; i < iterations.length; i++) {
			IIteration iteration = getSharedMutableIteration(iterations[i]);
			iteration.setDevelopmentLine(developmentLine);
			setDevelopmentLine(getChildIterations(iteration), developmentLine);
		}
	}

	/**
	 * An archived origin returns null. Otherwise a new line is made with the given values, and the
	 * origin's unarchived iterations, with their unarchived descendants, are copied into it. Only
	 * the new line is named in the event, and the cache is rebuilt.
	 */
	public IDevelopmentLine duplicateDevelopmentLine(IDevelopmentLine origin, String id, String name, Date startDate, Date endDate) {
		if (origin != null && origin.isArchived())
			return null;
		IDevelopmentLine duplicate = internalCreateDevelopmentLine(id, name, startDate, endDate);
		IIteration[] iterations = getIterations(origin);
		for (int i = 0; i < iterations.length; i++) {
			IIteration iteration = iterations[i];
			if (!iteration.isArchived()) {
				internalDuplicateIteration(iteration, duplicate);
			}
		}
		commitChanges(new IProcessItem[] {duplicate}, "iterationStructure.add", true); //$NON-NLS-1$
		return duplicate;
	}

	/**
	 * Places the copy next to the origin, under the same parent iteration or the same line. Only
	 * the top copy takes the new id, name and dates; copied children keep the origin's values.
	 */
	public IIteration duplicateIteration(IIteration origin, String id, String name, Date startDate, Date endDate) {
		if (origin != null && origin.isArchived())
			return null;
		// origin shall not be archived
		IProcessItem parent = getParentIteration(origin);
		if (parent == null) {
			parent = getDevelopmentLine(origin);
		}
		IIteration duplicate = internalDuplicateIteration(origin, parent);
		duplicate.setId(id);
		duplicate.setName(name);
		duplicate.setStartDate(startDate);
		duplicate.setEndDate(endDate);
		commitChanges(new IProcessItem[] {duplicate}, "iterationStructure.add", true); //$NON-NLS-1$
		return duplicate;
	}

	/**
	 * Recurse copies down into subtree
	 */
	private IIteration internalDuplicateIteration(IIteration origin, IProcessItem parent) {
		IIteration copy = internalCreateIteration(parent);
		copy.setId(origin.getId());
		copy.setName(origin.getName());
		copy.setIterationType(origin.getIterationType());
		copy.setStartDate(origin.getStartDate());
		copy.setEndDate(origin.getEndDate());
		copy.setHasDeliverable(origin.hasDeliverable());
		IIteration[] children = getChildIterations(origin);
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				IIteration child = children[i];
				if (!child.isArchived()) {
					internalDuplicateIteration(child, copy);
				}
			}
		}
		return copy;
	}

	/**
	 * Overwrites every listed property, nulls included, on a working copy. The cache is kept,
	 * because neither the tree shape nor a current iteration changes.
	 */
	public IIteration updateIterationProperties(IIterationHandle iterationHandle, IIterationTypeHandle iterationTypeHandle, String newId, String newName, Date startDate, Date endDate, boolean hasDeliverable) {
		IIteration workingCopy = getSharedMutableIteration(iterationHandle);
		workingCopy.setIterationType(iterationTypeHandle);
		workingCopy.setId(newId);
		workingCopy.setName(newName);
		workingCopy.setStartDate(startDate);
		workingCopy.setEndDate(endDate);
		workingCopy.setHasDeliverable(hasDeliverable);
		commitChanges(new IProcessItem[] {workingCopy}, "iterationStructure.update", false); //$NON-NLS-1$
		return workingCopy;
	}

	public IDevelopmentLine updateDevelopmentLineProperties(IDevelopmentLineHandle developmentLineHandle, String newId, String newName, Date startDate, Date endDate) {
		IDevelopmentLine devLineWorkingCopy = getSharedMutableDevelopmentLine(developmentLineHandle);
		devLineWorkingCopy.setId(newId);
		devLineWorkingCopy.setName(newName);
		devLineWorkingCopy.setStartDate(startDate);
		devLineWorkingCopy.setEndDate(endDate);
		commitChanges(new IProcessItem[] {devLineWorkingCopy}, "iterationStructure.update", false); //$NON-NLS-1$
		return devLineWorkingCopy;
	}

	/**
	 * Updates the line the iteration belongs to and rebuilds the cache, so isCurrentIteration and
	 * isCompletedIteration reflect the new choice.
	 */
	public IDevelopmentLine setCurrentIteration(IIterationHandle iterationHandle, boolean allowArchivedChildren) {
		IDevelopmentLine developmentLine = getDevelopmentLine(iterationHandle);
		developmentLine = getSharedMutableDevelopmentLine(developmentLine);
		developmentLine.setCurrentIteration(iterationHandle);
		commitChanges(new IProcessItem[] {developmentLine}, "iterationStructure.update", true); //$NON-NLS-1$
		return developmentLine;
	}

	/**
	 * With commitChanges false, the caller must report the returned line itself, as
	 * moveIterationSubtree does through its set of roots.
	 */
	private IDevelopmentLine removeCurrentIteration(IDevelopmentLineHandle developmentLineHandle, boolean commitChanges) {
		IDevelopmentLine developmentLine = getSharedMutableDevelopmentLine(developmentLineHandle);
		developmentLine.setCurrentIteration(null);
		if (commitChanges) {
			commitChanges(new IProcessItem[] {developmentLine}, "iterationStructure.update", true); //$NON-NLS-1$
		}
		return developmentLine;
	}

	// ------------------------------------------------------------------------
	// -- public client query/update methods

	/**
	 * Returns true if the development line handle is managed by
	 * this working copy.
	 */
	public boolean containsDevelopmentLine(IDevelopmentLineHandle developmentLineHandle) {
		synchronized (this) {
			if (isDisposed())
				throw new InvalidAccessException();
			return fWorkingCopyManager.manages(developmentLineHandle);
		}
	}

	/**
	 * Returns true if the iteration handle is managed by
	 * this working copy.
	 */
	public boolean containsIteration(IIterationHandle iterationHandle) {
		synchronized (this) {
			if (isDisposed())
				throw new InvalidAccessException();
			return fWorkingCopyManager.manages(iterationHandle);
		}
	}

	/**
	 * Gives a variable indicating the number of items in the
	 * hierarchy
	 * @return int >= 0
	 */
	public int size() {
		return fWorkingCopyManager.getNumberOfManagedItems();
	}

	/**
	 * An owned type that has been edited is returned as its working copy; other types are read as
	 * shared items.
	 */
	public IIterationType getIterationType(IIterationHandle iterationHandle) {
		IIteration iteration = (IIteration) findCurrentState(iterationHandle,fWorkingCopyManager);
		IIterationTypeHandle iterationTypeHandle = iteration.getIterationType();
		if (iterationTypeHandle == null) {
			return null;
		}
		return (IIterationType) findCurrentState(iterationTypeHandle, fWorkingCopyManager);
	}

	/**
	 * Only the types this project area owns.
	 */
	public IIterationType[] getIterationTypes() {
		IIterationType[] types = new IIterationType[fIterationTypes.size()];
		for (int i = 0; i < types.length; i++) {
			IIterationType iterationType = (IIterationType) fIterationTypes.get(i);
			types[i] = (IIterationType) findCurrentState(iterationType, fWorkingCopyManager);
		}
		return types;
	}

	/**
	 * The effective types: the owned ones plus the inherited ones whose id no owned type uses.
	 */
	public IIterationType[] getAllIterationTypes() {
		IIterationType[] types = new IIterationType[fAllIterationTypes.size()];
		for (int i = 0; i < types.length; i++) {
			IIterationType iterationType = (IIterationType) fAllIterationTypes.get(i);
			types[i] = (IIterationType) findCurrentState(iterationType, fWorkingCopyManager);
		}
		return types;
	}

	/**
	 * Commits at once, firing an add event for the new owned type.
	 */
	public IIterationType createIterationType(String id, String name, String summary) {
		IIterationType iterationType = internalCreateIterationType(id, name, summary);
		commitChanges(new IProcessItem[] {iterationType}, "iterationStructure.add", false); //$NON-NLS-1$
		return iterationType;
	}

	private IIterationType internalCreateIterationType(String id, String name, String summary) {
		IProcessItemService service = (IProcessItemService) fCachedTeamRepository.getClientLibrary(IProcessItemService.class);
		IIterationType iterationType = (IIterationType) fWorkingCopyManager.add(service.createIterationType());
		iterationType.setProjectArea(fProjectArea);
		iterationType.setId(id);
		iterationType.setName(name);
		iterationType.getDescription().setSummary(summary);
		fIterationTypes.add(iterationType);
		// Any effective type with the same id moves to the overridden list and the new type takes
		// its place. The break right after the removal is what stops the for-each from continuing
		// over the changed list.
		for (Object other : fAllIterationTypes) {
			if (((IIterationType)other).getId().equals(iterationType.getId())) {
				fAllIterationTypes.remove(other);
				fOverriddenIterationTypes.add(other);
				break;
			}
		}
		fAllIterationTypes.add(iterationType);
		return iterationType;
	}

	/**
	 * handleIterationTypeIdChange has to run before setId, because it reads the old id from the
	 * working copy.
	 */
	public IIterationType updateIterationTypeProperties(IIterationTypeHandle iterationTypeHandle, String newId, String newName, String newSummary) {
		IIterationType workingCopy = getSharedMutableIterationType(iterationTypeHandle);
		handleIterationTypeIdChange(workingCopy, newId);
		workingCopy.setId(newId);
		workingCopy.setName(newName);
		workingCopy.getDescription().setSummary(newSummary);
		commitChanges(new IProcessItem[] {workingCopy}, "iterationStructure.update", false); //$NON-NLS-1$
		return workingCopy;
	}

	/**
	 * Always sets the archived flag and commits an archive event. A new type is also cleared from
	 * every iteration of every line, and those iterations are committed as a change. The type is
	 * then removed from the owned and effective lists and from the manager. After that removal it
	 * is no longer a valid working copy, so the final archive commit fires nothing.
	 */
	public void archiveIterationType(IIterationTypeHandle iterationTypeHandle) {
		if (iterationTypeHandle == null) {
			throw new IllegalArgumentException();
		}
		IIterationType iterationType = getSharedMutableIterationType(iterationTypeHandle);
		((IterationType) iterationType).setArchived(true);
		ArrayList changedIterations = new ArrayList();
		if (iterationType.isNewItem()) {
			IDevelopmentLine[] developmentLines = getDevelopmentLines();
			for (int i = 0; i < developmentLines.length; i++) {
				IDevelopmentLine developmentLine = developmentLines[i];
				archiveIterationType(iterationType, getIterations(developmentLine, fWorkingCopyManager), changedIterations);
			}
			for (Iterator e = fIterationTypes.iterator(); e.hasNext();) {
				IIterationType type = (IIterationType) e.next();
				if (iterationType.sameItemId(type)) {
					e.remove();
					fWorkingCopyManager.remove(iterationType);
					break;
				}
			}
			for (Iterator e = fAllIterationTypes.iterator(); e.hasNext();) {
				IIterationType type = (IIterationType) e.next();
				if (iterationType.sameItemId(type)) {
					e.remove();
					break;
				}
			}
		}
		// Non-zero only when the type was new and some iteration used it.
		int size = changedIterations.size();
		if (size > 0) {
			IProcessItem[] changed = (IProcessItem[]) changedIterations.toArray(new IProcessItem[size]);
			commitChanges(changed, "iterationStructure.change", false); //$NON-NLS-1$
		}
		commitChanges(new IProcessItem[] {iterationType}, "iterationStructure.archive", false); //$NON-NLS-1$
	}
	
	/**
	 * @param iterationTypeHandle
	 * @return shared mutable iteration type, possibly creating working copy.
	 */
	private IIterationType getSharedMutableIterationType(IIterationTypeHandle iterationTypeHandle) {
		synchronized (this) {
			if (isDisposed())
				throw new InvalidAccessException();
			return (IIterationType) fWorkingCopyManager.getWorkingCopy(iterationTypeHandle, true);
		}
	}

	
	/**
	 * Post-order over the tree. Each iteration whose type has the same item id gets a working copy
	 * with the type cleared, and that copy is collected.
	 */
	private void archiveIterationType(IIterationType iterationType, IIteration[] iterations, List changedIterationsCollector) {
		if (iterations != null && iterations.length > 0) {
			for (int i = 0; i < iterations.length; i++) {
				final IIteration iteration = iterations[i];
				archiveIterationType(iterationType, getChildIterations(iteration), changedIterationsCollector);
				if (iterationType.sameItemId(iteration.getIterationType())) {
					IIteration workingCopy = getSharedMutableIteration(iteration);
					workingCopy.setIterationType(null);
					changedIterationsCollector.add(workingCopy);
				}
			}
		}
	}

	/**
	 * Starts from the owned types. Each inherited type whose id an owned type also uses goes to
	 * overriddenIterationTypes, and the others are appended. Every inherited type is added to
	 * workingCopyList so the manager will know it. Example: owned {phase} and inherited {phase,
	 * release} give all = [owned phase, inherited release] and overridden = [inherited phase].
	 */
	private ArrayList getAllIterationTypes(IProjectAreaHandle projectAreaHandle, ArrayList iterationTypes, ArrayList overriddenIterationTypes, List workingCopyList, IProgressMonitor monitor) throws TeamRepositoryException {
		ArrayList allIterationTypes = new ArrayList(iterationTypes);
		IProcessInternalClientService service = (IProcessInternalClientService) fCachedTeamRepository.getClientLibrary(IProcessInternalClientService.class);
		List inheritedIterationTypes = service.getInheritedIterationTypes(projectAreaHandle, monitor);
		Set<String> definedIds = new HashSet<String>();
		for (Object iterationType : iterationTypes) {
			definedIds.add(((IIterationType)iterationType).getId());
		}
		for (Object iterationType : inheritedIterationTypes) {
			if (definedIds.contains(((IIterationType)iterationType).getId())) {
				overriddenIterationTypes.add(iterationType);
			} else {
				allIterationTypes.add(iterationType);
			}
			workingCopyList.add(iterationType);
		}
		return allIterationTypes;
	}
	
	/**
	 * Does nothing when the id is unchanged. Otherwise an overridden type with the old id returns
	 * to the effective list, and an effective type with the new id, other than this one, moves to
	 * overridden. Example: renaming owned "phase" to "release" restores inherited "phase" and
	 * overrides inherited "release". Each loop breaks right after changing its list.
	 */
	private void handleIterationTypeIdChange(IIterationType iterationType, String newId){
		String oldId = iterationType.getId();
		if(!oldId.equals(newId)){
			for (Object item : fOverriddenIterationTypes) {
				if (oldId.equals(((IIterationType)item).getId())) {
					fOverriddenIterationTypes.remove(item);
					fAllIterationTypes.add(item);
					break;
				}
			}
			for (Object item : fAllIterationTypes) {
				if (newId.equals(((IIterationType)item).getId()) && !iterationType.sameItemId((IIterationType)item)) {
					fAllIterationTypes.remove(item);
					fOverriddenIterationTypes.add(item);
					break;
				}
			}
		}
		
	}

}
