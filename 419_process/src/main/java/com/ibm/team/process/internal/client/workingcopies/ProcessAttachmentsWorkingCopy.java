/*
 * Keeps an editable client-side view of a process container's attachments. It combines attachments
 * the container owns locally, tracked as added, removed or edited working copies, with read-only
 * attachments taken from a process provider area. asyncUpdate fetches the container's attachments
 * and swaps in a fresh local manager and fresh provider sets. After that, createAttachment,
 * updateAttachmentProperties and deleteAttachment change local state, fire change events and mark
 * the copy dirty, and syncSave uploads pending files and writes the added and removed handles into
 * the container. A provider attachment whose path matches a local one is hidden, and it becomes
 * visible again when that local path goes away.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy;
import com.ibm.team.process.client.workingcopies.IUpdateContext;
import com.ibm.team.process.client.workingcopies.IWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessContainerHandle;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.internal.common.InvalidAccessException;
import com.ibm.team.process.internal.common.ItemHandleAwareHashMap;
import com.ibm.team.process.internal.common.ItemHandleAwareHashSet;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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
 * fireWorkingCopyChanged and setDirty are not defined here and come from PropertyWorkingCopy,
 * which supplies event delivery and dirty tracking.
 */
public class ProcessAttachmentsWorkingCopy extends PropertyWorkingCopy implements IProcessAttachmentsWorkingCopy  {
    
    /**
     * Null once dispose has run; isDisposed reports disposal by this field alone.
     */
    private ITeamRepository fCachedTeamRepository;
    
    /**
     * Container that newly created attachments point to. It is assigned only when an asyncUpdate
     * result is applied, so it is null before the first update completes and after dispose.
     */
    private IProcessContainerHandle fProcessContainerHandle;
    
    /**
     * Pairs one editable attachment item with a pending local file and upload settings, which
     * syncSave later turns into stored content.
     */
    private class ProcessAttachmentWorkingCopy {

        private IProcessAttachment fProcessAttachment;
        private File fFile;
        private String fContentType;
        private String fCharacterEncoding;
        
        /**
         * Builds a brand-new attachment through the process item service and binds it to the
         * current container handle; its content stays unset until syncSave uploads the file.
         */
        public ProcessAttachmentWorkingCopy(String path, File file, String contentType, String characterEncoding) {
            IProcessItemService service = (IProcessItemService) fCachedTeamRepository.getClientLibrary(IProcessItemService.class);
            fProcessAttachment = service.createProcessAttachment();
            fProcessAttachment.setProcessContainer(fProcessContainerHandle);
            fProcessAttachment.setPath(path);
            fFile = file;
            fContentType = contentType;
            fCharacterEncoding = characterEncoding;
        }
        
        /**
         * Wraps a working copy of an existing attachment. File, content type and encoding stay
         * null, so syncSave uploads nothing for it unless setFile later gives it a file.
         */
        public ProcessAttachmentWorkingCopy(IProcessAttachment processAttachment) {
            super();
            fProcessAttachment = processAttachment;
        }
        
        public IProcessAttachment getProcessAttachment() {
            return fProcessAttachment;
        }
        
        /**
         * Prefers the pending file's length, then the stored content's raw length. It reports 0
         * for a new attachment created without a file, for example createAttachment(path, null).
         */
        public long getSize() {
        	if (fFile != null) {
        		return fFile.length();
        	}
        	IContent content = fProcessAttachment.getContent();
        	if (content != null) {
        		return content.getRawLength();
        	}
        	return 0L;
        }
        
        public void setFile(File newFile) {
        	fFile = newFile;
        }
        
        public File getFile() {
            return fFile;
        }
        
        public String getContentType() {
            return fContentType;
        }
        
        public String getCharacterEncoding() {
            return fCharacterEncoding;
        }
    }
    
    /**
     * Tracks which attachment handles the container owns locally and what changed since the last
     * load. The map's keys are every owned handle and its values are lazily created working copies
     * or null; the two sets record additions and removals to push on save.
     */
    private class LocalWorkingCopyManager {

        private ItemHandleAwareHashMap fWorkingCopies = new ItemHandleAwareHashMap();
        private ItemHandleAwareHashSet fAddedItems = new ItemHandleAwareHashSet();
        private ItemHandleAwareHashSet fRemovedItems = new ItemHandleAwareHashSet();

        public LocalWorkingCopyManager() {
        }
        
        /**
         * Seeds the manager from a fresh load: each fetched attachment is owned but has no working
         * copy yet. Handles whose items could not be fetched start out as removed, so the next
         * save drops them from the container.
         */
        public LocalWorkingCopyManager(List originals, List removed) {
            Iterator i = originals.iterator();
            while(i.hasNext()) {
                fWorkingCopies.put(i.next(), null);
            }
            i = removed.iterator();
            while(i.hasNext()) {
                fRemovedItems.add(i.next());
            }
        }
        
        public boolean manages(IItemHandle item) {
            return fWorkingCopies.containsKey(item);
        }
        
        public Collection getManagedItems() {
            return fWorkingCopies.keySet();
        }

        /**
         * Registers a new local attachment together with its working copy; adding a handle that is
         * already owned throws IllegalArgumentException.
         */
        public Object add(IItemHandle item, Object newWorkingCopy) {
            if (manages(item)) {
                throw new IllegalArgumentException();
            }
            fWorkingCopies.put(item, newWorkingCopy);
            fAddedItems.add(item);
            return newWorkingCopy;
        }

        public Collection getAddedItems() {
            return fAddedItems;
        }
        
        /**
         * An item added since the last load is simply forgotten, because the container never held
         * it. Only an item that came from the container is recorded as removed, so syncSave calls
         * removeAttachment just for those.
         */
        public void remove(IItemHandle item) {
            if (!manages(item)) {
                throw new IllegalArgumentException();
            }
            fWorkingCopies.remove(item);
            if (!fAddedItems.remove(item)) {
                fRemovedItems.add(item);
            }
        }

        public Collection getRemovedItems() {
            return fRemovedItems;
        }
        
        /**
         * A null value means the handle has no local edits yet. With create set, the shared cached
         * item's working copy is wrapped and stored, so later calls return the same object. The
         * shared item must already be cached, otherwise the Assert fails.
         */
        public Object getWorkingCopy(IItemHandle item, boolean create) {
            if (!manages(item)) {
                throw new IllegalArgumentException();
            }
            Object wc = fWorkingCopies.get(item);
            if (wc == null && create) {
                IItem shared = fCachedTeamRepository.itemManager().getSharedItemIfKnown(item);
                Assert.isNotNull(shared);
                wc = createWorkingCopy(shared.getWorkingCopy());
                fWorkingCopies.put(item, wc);
            }
            return wc;
        }
        
        /**
         * Returns only items that have a working copy, that is items created or edited locally;
         * untouched loaded attachments are skipped and so are not resaved.
         */
        public List getWorkingCopies() {
            List result = new ArrayList();
            Iterator i = fWorkingCopies.values().iterator();
            while(i.hasNext()) {
                Object wc = i.next();
                if (wc != null) {
                    result.add(wc);
                }
            }
            return result;
        }
        
        /**
         * Drops every working copy but keeps ownership. Loaded items stay as keys with a null
         * value, and added items stay only if the item manager now knows a shared item for them;
         * otherwise they vanish. The added set is cleared and the removed set is kept.
         */
        public void abandonWorkingCopies() {
            IItemManager itemManager = fCachedTeamRepository.itemManager();
            ItemHandleAwareHashMap newWorkingCopies = 
                new ItemHandleAwareHashMap();
            Iterator i = fWorkingCopies.keySet().iterator();
            while(i.hasNext()) {
                IItem item = (IItem) i.next();
                if (fAddedItems.contains(item)) {
                    item = itemManager.getSharedItemIfKnown(item);
                    if (item != null) {
                        newWorkingCopies.put(item, null);
                    }
                } else {
                    newWorkingCopies.put(item, null);
                }
            }
            fAddedItems.clear();
            fWorkingCopies = newWorkingCopies;
        }
        
        public void clear() {
            // clear the hash tables to avoid defunct references
            fWorkingCopies.clear();
            fAddedItems.clear();
            fRemovedItems.clear();
        }
        
        /**
         * Used by getWorkingCopy to wrap a shared item's working copy when an owned handle is
         * first edited.
         */
        public Object createWorkingCopy(IItem itemWorkingCopy) {
            return new ProcessAttachmentWorkingCopy((IProcessAttachment) itemWorkingCopy);
        }
    }

    /*
     * Process attachments are a combination of local attachments plus those that the current process
     * provider/process area declares itself to be interested in.
     *    
     * WARNING: All access to these collection objects should be synchronized on "this".
     */
    
    private LocalWorkingCopyManager fWorkingCopyManager = new LocalWorkingCopyManager();
    /**
     * Provider attachments that are returned by getAttachments and can be read through the
     * getters.
     */
    private ItemHandleAwareHashSet fVisibleProviderAttachments = new ItemHandleAwareHashSet();
    /**
     * Provider attachments whose path is shadowed by a local attachment. They are kept so that
     * deleting or renaming the local attachment can show them again.
     */
    private ItemHandleAwareHashSet fHiddenProviderAttachments = new ItemHandleAwareHashSet();
    
    /**
     * Process provider working copy of the owning project area, observed for provider changes. It
     * is null unless the constructor received a ProjectAreaWorkingCopy, and dispose resets it to
     * null.
     */
    private IWorkingCopy fProcessSharingWorkingCopy = null;
    private ProviderListener fProcessSharingListener = null;
    
    /**
     * Rebuilds the provider sets when the project area's process provider changes or stops being
     * used.
     */
    private class ProviderListener implements IWorkingCopyListener {
    	
		public void workingCopyChanged(WorkingCopyChangeEvent event) {
			// A new provider makes the old provider attachments invalid at once. The replacements
			// are fetched asynchronously, so no provider attachments are visible until that merge
			// finishes.
			if (event.getProperty().equals("ProcessProviderProjectAreaChange")) { //$NON-NLS-1$
				synchronized (ProcessAttachmentsWorkingCopy.this) {
					fVisibleProviderAttachments.clear();
					fHiddenProviderAttachments.clear();
				}
				final IProcessContainer newProvider = (IProcessContainer) event.getNewValue();
				if (newProvider != null) {
					final IUpdateRequest request = new UpdateRequest(Messages.getString("ProcessAttachmentsWorkingCopy.0")) { //$NON-NLS-1$
						public IStatus execute(IUpdateContext context, IProgressMonitor monitor) {
							// Disposal can happen between scheduling and execution; in that case
							// nothing is fetched.
							if (isDisposed()) {
								return Status.OK_STATUS;
							}
							monitor.beginTask(getName(), 1000);
							try {
								// Paths of the current local attachments decide which provider
								// attachments are hidden; for example, a local "a.xml" hides the
								// provider's "a.xml".
								Set<String> localPaths = new HashSet<String>();
								for (IProcessAttachmentHandle existingLocal : getLocalAttachments()) {
									localPaths.add(getPath(existingLocal));
								}
								mergeProviderAttachments(newProvider, localPaths, new SubProgressMonitor(monitor, 1000));
								Runnable action = new Runnable() {
									public void run() {
										fireWorkingCopyChanged(new WorkingCopyChangeEvent(ProcessAttachmentsWorkingCopy.this, "processAttachments.change", null, null)); //$NON-NLS-1$
									}	
								};
								// When an update context exists, the change event is delivered
								// through it; otherwise it is fired directly from the request.
								if (context != null) {
									context.execute(action);
								} else {
									action.run();
								}
								return Status.OK_STATUS;
							} catch (TeamRepositoryException x) {
								// A failure after disposal is reported as OK, since no state would
								// be applied anyway.
								if (isDisposed()) {
									return Status.OK_STATUS;
								}
								return new Status(IStatus.ERROR, "com.ibm.team.process.client", 0, getName(), x); //$NON-NLS-1$
							} finally {
								monitor.done();
							}
						}
					};
					// The listener has no update context of its own, so it uses the update context
					// of the process item service's working copy manager.
					IUpdateContext updateContext = 
						((IProcessItemService) fCachedTeamRepository.getClientLibrary(IProcessItemService.class)).
							getWorkingCopyManager().getUpdateContext();
					ExecUtil.asyncExec(request, updateContext, null);
				} else {
					// With no provider the sets stay empty, and listeners are told at once.
					fireWorkingCopyChanged(new WorkingCopyChangeEvent(ProcessAttachmentsWorkingCopy.this, "processAttachments.change", null, null)); //$NON-NLS-1$
				}
			} else if (event.getProperty().equals("ProcessProviderUsesChange")) { //$NON-NLS-1$
				// Turning provider use on changes nothing here; only turning it off clears the
				// provider attachments.
				boolean nowUses = ((Boolean) event.getNewValue()).booleanValue();
				if (!nowUses) {
					synchronized (ProcessAttachmentsWorkingCopy.this) {
						fVisibleProviderAttachments.clear();
						fHiddenProviderAttachments.clear();
					}
					fireWorkingCopyChanged(new WorkingCopyChangeEvent(ProcessAttachmentsWorkingCopy.this, "processAttachments.change", null, null)); //$NON-NLS-1$
				}
			}
		}
    	
    }
    
    /**
     * Without a process area no provider listener is installed, so provider attachments arrive
     * only through asyncUpdate's own merge.
     */
    public ProcessAttachmentsWorkingCopy(ITeamRepository teamRepository) {
        super();
        fCachedTeamRepository = teamRepository;
    }
    
    /**
     * Only a ProjectAreaWorkingCopy supplies a process provider to observe; dispose removes the
     * listener registered here.
     */
    public ProcessAttachmentsWorkingCopy(ITeamRepository teamRepository, IProcessAreaWorkingCopy processArea) {
        super();
        fCachedTeamRepository = teamRepository;
        if (processArea instanceof ProjectAreaWorkingCopy) {
        	fProcessSharingListener = new ProviderListener();
        	fProcessSharingWorkingCopy = ((ProjectAreaWorkingCopy)processArea).getProcessProvider();
        	fProcessSharingWorkingCopy.addWorkingCopyListener(fProcessSharingListener);
        }
    }

    /**
     * Requests already running check isDisposed and stop, and getAttachmentWorkingCopy then throws
     * InvalidAccessException. Methods that read the manager or the provider sets without that
     * check find null afterwards.
     */
    public void dispose() {
        synchronized(this) {
            // will enforce all related action to fail with InvalidAccessExceptions
            fCachedTeamRepository = null;
            fProcessContainerHandle = null;
            if (fWorkingCopyManager != null) {
                fWorkingCopyManager.clear();
                fWorkingCopyManager = null;
            }
            fVisibleProviderAttachments = null;
            fHiddenProviderAttachments = null;
            if (fProcessSharingWorkingCopy != null && fProcessSharingListener != null) {
            	fProcessSharingWorkingCopy.removeWorkingCopyListener(fProcessSharingListener);
            	fProcessSharingWorkingCopy = null;
            	fProcessSharingListener = null;
            }
        }
    }
    
    public boolean isDisposed() {
    	synchronized(this) {
    		return fCachedTeamRepository == null;
    	}
    }

    /**
     * Loads the container's attachments in the background. Of 1000 monitor units, 600 fetch the
     * local items, 50 fetch the provider area and 350 merge its attachments; for a container that
     * is not a project area, 400 are marked worked instead. The new state is built outside the
     * lock and applied in one step through the update context.
     */
    public void asyncUpdate(final IProcessContainer processContainer, final int flags, IUpdateContext context, IProgressMonitor monitor) {
        if (isDisposed()) return;
        IUpdateRequest request = new UpdateRequest(Messages.getString("ProcessAttachmentsWorkingCopy.0")) { //$NON-NLS-1$
            public IStatus execute(IUpdateContext context, IProgressMonitor monitor) {
                if (isDisposed()) return Status.OK_STATUS;
                monitor.beginTask(getName(), 1000);
                try {
                    List attachmentHandles = 
                    	Arrays.asList(processContainer.getAttachments());
                    List deletedAttachments = new ArrayList();
                    List fetchedAttachments = fCachedTeamRepository.
                    	itemManager().fetchCompleteItems(attachmentHandles, flags, new SubProgressMonitor(monitor, 600));
                    // The loop relies on the fetched list being parallel to the handles, so both
                    // iterators advance together. For example, handles [h1, h2] fetched as [a1,
                    // null] leave a1 owned and record h2 as deleted.
                    Iterator i1 = attachmentHandles.iterator();
                    Iterator i2 = fetchedAttachments.iterator();
                    // remove null elements from the fetched list and record their handles as deleted
                    while(i2.hasNext()) {
                        IProcessAttachmentHandle attachment = (IProcessAttachmentHandle) i1.next();
                        IProcessAttachment pa = (IProcessAttachment) i2.next();
                        if (pa == null) {
                            deletedAttachments.add(attachment);
                            i2.remove();
                        }
                    }
                    // Both provider sets are replaced before the merge, so provider attachments
                    // from an earlier load do not survive.
                    synchronized(ProcessAttachmentsWorkingCopy.this) {
                    	fVisibleProviderAttachments = new ItemHandleAwareHashSet();
                    	fHiddenProviderAttachments = new ItemHandleAwareHashSet();
                    }                    
                    if (processContainer instanceof ProjectArea) {
                    	// The direct process provider is used first, and the remote provider only
                    	// when no direct one is set.
                    	IItemHandle providerProcessArea = ((ProjectArea) processContainer).getProcessProvider();
                    	if (providerProcessArea == null) {
                    		providerProcessArea = ((ProjectArea) processContainer).getRemoteProcessProvider();
                    	}
                    	if (providerProcessArea != null) {
                    		IProcessContainer providerAttachmentPA = (IProcessContainer)fCachedTeamRepository.itemManager().fetchCompleteItem(providerProcessArea, flags, new SubProgressMonitor(monitor, 50));
                    		// Local paths come from the freshly fetched items rather than the
                    		// current manager, because the new manager replaces it.
                    		Set<String> localPaths = new HashSet<String>();
                    		for (Object p : fetchedAttachments) {
                    			localPaths.add(((IProcessAttachment)p).getPath());
                    		}
                    		mergeProviderAttachments(providerAttachmentPA, localPaths, 
                    				new SubProgressMonitor(monitor, 350));
                    	}

                    } else {
                    	monitor.worked(400);
                    }
                    // Disposal during the fetch is checked again before any new state is built.
                    if (isDisposed()) return Status.OK_STATUS;
                    final LocalWorkingCopyManager localWorkingCopyManager = 
                        new LocalWorkingCopyManager(fetchedAttachments, deletedAttachments);
                    // Deleted attachments still have to be removed from the container, so in that
                    // case the copy starts out dirty.
                    final boolean markInitiallyDirty = !deletedAttachments.isEmpty();
                    Runnable action = new Runnable() {
                        public void run() {
                            boolean disposed;
                            // The container handle and the manager are swapped together under the
                            // lock, and the event is fired outside it.
                            synchronized(ProcessAttachmentsWorkingCopy.this) {
                                disposed = isDisposed();
                                if (!disposed) {
                                    fProcessContainerHandle = (IProcessContainerHandle) processContainer;
                                    fWorkingCopyManager = localWorkingCopyManager;
                                    setDirty(markInitiallyDirty, true);
                                }
                            }
                            if (!disposed) {
                                fireWorkingCopyChanged(new WorkingCopyChangeEvent(ProcessAttachmentsWorkingCopy.this, "processAttachments.change", null, null)); //$NON-NLS-1$
                            }
                        }
                    };
                    if (context != null) {
                        context.execute(action);
                    } else {
                        action.run();
                    }
                    return Status.OK_STATUS;
                } catch (TeamRepositoryException x) {
                    if (isDisposed()) return Status.OK_STATUS;
                    return new Status(IStatus.ERROR, "com.ibm.team.process.client", 0, getName(), x); //$NON-NLS-1$
                } finally {
                    monitor.done();
                }
            }
        };
        ExecUtil.asyncExec(request, context, monitor);
    }
    
    /**
     * @see com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy#getAttachments()
     */
    public IProcessAttachmentHandle[] getAttachments() {
        // Hidden provider attachments are left out; each shares its path with a local attachment
        // that is returned instead.
        synchronized(this) {
        	Collection attachments = fWorkingCopyManager.getManagedItems();
        	attachments.addAll(fVisibleProviderAttachments);
            return (IProcessAttachmentHandle[]) attachments.toArray(
                new IProcessAttachmentHandle[attachments.size()]);
        }
    }

    /**
     * @see com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy#getLocalAttachments()
     */
    public IProcessAttachmentHandle[] getLocalAttachments() {
        // Returns only locally owned handles, without any provider attachments.
        synchronized(this) {
            Collection attachments = fWorkingCopyManager.getManagedItems();
            return (IProcessAttachmentHandle[]) attachments.toArray(
                new IProcessAttachmentHandle[attachments.size()]);
        }
    }
    
    /**
     * @see com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy#isModifiable(IProcessAttachmentHandle)
     */
    public boolean isModifiable(IProcessAttachmentHandle item) {
        // Provider attachments, visible or hidden, are read-only, so only locally owned handles
        // count as modifiable.
        synchronized(this) {
            return fWorkingCopyManager.manages(item);
        }
    }

    /**
     * @see com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy#getPath(IProcessAttachmentHandle)
     */
    public String getPath(IProcessAttachmentHandle pa) {
        // A null working copy here means either an owned attachment with no local edits or a
        // visible provider attachment. Both are read from the item manager's shared cache, which
        // must hold the item.
        ProcessAttachmentWorkingCopy wc = getAttachmentWorkingCopy(pa, false);
        if (wc != null) {
            return wc.getProcessAttachment().getPath();
        }
        IProcessAttachment attachment = (IProcessAttachment) fCachedTeamRepository.itemManager().getSharedItemIfKnown(pa);
        Assert.isNotNull(attachment);
        return attachment.getPath();
    }

    /**
     * Uses the same lookup order as getPath: pending local state first, then the shared cached
     * item's stored content length.
     */
    public long getSize(IProcessAttachmentHandle pa) {
        ProcessAttachmentWorkingCopy wc = getAttachmentWorkingCopy(pa, false);
        if (wc != null) {
            return wc.getSize();
        }
        IProcessAttachment attachment = (IProcessAttachment) fCachedTeamRepository.itemManager().getSharedItemIfKnown(pa);
        Assert.isNotNull(attachment);
        return attachment.getContent().getRawLength();
    }

    /**
     * @see com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy#getContent(IProcessAttachmentHandle)
     */
    public IContent getContent(IProcessAttachmentHandle pa) {
        // Returns stored content only. A file chosen through create or update shows up here only
        // after syncSave uploads it and sets it as the item's content.
        ProcessAttachmentWorkingCopy wc = getAttachmentWorkingCopy(pa, false);
        if (wc != null) {
            return wc.getProcessAttachment().getContent();
        }
        IProcessAttachment attachment = (IProcessAttachment) fCachedTeamRepository.itemManager().getSharedItemIfKnown(pa);
        Assert.isNotNull(attachment);
        return attachment.getContent();
    }
    
    /**
     * @see com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy#getLocalFile(IProcessAttachmentHandle)
     */
    public File getLocalFile(IProcessAttachmentHandle pa) {
        // Only an owned attachment with a working copy can hold a pending file; provider
        // attachments and unedited loaded ones give null.
        ProcessAttachmentWorkingCopy wc = getAttachmentWorkingCopy(pa, false);
        if (wc != null) {
            return wc.getFile();
        }
        return null;
    }

    /**
     * @see com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy#createAttachment(String, File)
     */
    public void createAttachment(String path, File file) {
        // The attachment is built outside the lock, then registered, and it hides any visible
        // provider attachment with the same path. The event and the dirty flag follow outside the
        // lock.
        ProcessAttachmentWorkingCopy wc = new ProcessAttachmentWorkingCopy(path, file, null, null);
        synchronized(this) {
            fWorkingCopyManager.add(wc.getProcessAttachment(), wc);
            localAttachmentCreated(path);
        }
        commitChanges("processAttachments.add", null, new IProcessItemHandle[] { wc.getProcessAttachment() }); //$NON-NLS-1$
    }
    
    /**
     * @see com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy#createAttachment(java.lang.String, java.io.File, java.lang.String, java.lang.String)
     */
    public void createAttachment(String path, File file, String contentType, String characterEncoding) {
        // Same as the two-argument form, but keeps the content type and encoding for the upload; a
        // blank content type is replaced at save time.
        ProcessAttachmentWorkingCopy wc = new ProcessAttachmentWorkingCopy(path, file, contentType, characterEncoding);
        synchronized(this) {
            fWorkingCopyManager.add(wc.getProcessAttachment(), wc);
            localAttachmentCreated(path);
        }        
        commitChanges("processAttachments.add", null, new IProcessItemHandle[] { wc.getProcessAttachment() }); //$NON-NLS-1$
    }

    /**
     * @see com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy#updateAttachmentProperties(IProcessAttachmentHandle, String, File)
     */
    public void updateAttachmentProperties(IProcessAttachmentHandle handle, String path, File file) {
        // For an owned attachment, a working copy is created if needed and then the path and file
        // change. On a rename, the old path shows its provider attachment again and the new path
        // hides a matching one. Editing a visible provider attachment instead creates a local
        // attachment with the given path and file. Any other handle is ignored.
        synchronized(this) {
        	if (fWorkingCopyManager.manages(handle)) {
        		ProcessAttachmentWorkingCopy wc = getAttachmentWorkingCopy(handle, true);
        		String oldPath = wc.getProcessAttachment().getPath();
        		wc.getProcessAttachment().setPath(path);
        		wc.setFile(file);
        		IProcessItemHandle[] items = new IProcessItemHandle[] {wc.getProcessAttachment()};
        		commitChanges("processAttachments.update", items, items); //$NON-NLS-1$
        		if (!path.equals(oldPath)) {
        			localAttachmentDeleted(oldPath);
        			localAttachmentCreated(path);
        		}
        	} else if (fVisibleProviderAttachments.contains(handle)) {
    			createAttachment(path, file);
    		}
        }
    }

    /**
     * @see com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy#deleteAttachment(IProcessAttachmentHandle)
     */
    public void deleteAttachment(IProcessAttachmentHandle item) {
        synchronized(this) {
        	if (fWorkingCopyManager.manages(item)) {
        		// The path is read before removal, because once the handle is no longer owned,
        		// getPath can no longer resolve it through the working copy lookup.
        		localAttachmentDeleted(getPath(item));
        		fWorkingCopyManager.remove(item);
        		commitChanges("processAttachments.delete", new IProcessItemHandle[] { item }, null); //$NON-NLS-1$
        	} else if (fVisibleProviderAttachments.contains(item)) {
        		// provider attachments are left untouched
        	} else {
        		// Hidden provider attachments reach this branch as well, so they cannot be deleted
        		// either.
        		throw new IllegalArgumentException();        		
        	}
        }
    }

    /**
     * Every local change fires its event first and then marks the copy dirty.
     */
    private void commitChanges(String eventType, IProcessItemHandle[] oldValue, IProcessItemHandle[] newValue) {
        fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, eventType, oldValue, newValue));
        setDirty(true, true);
    }

    /**
     * Returns the working copy of an owned handle, which is null while it has no local edits and
     * create is false. A visible provider attachment gives null when create is false. Asking to
     * create one, or passing a hidden or unknown handle, throws IllegalArgumentException.
     */
    private ProcessAttachmentWorkingCopy getAttachmentWorkingCopy(
        IProcessAttachmentHandle processAttachmentHandle, boolean create) {
        synchronized(this) {
            if (isDisposed()) {
                throw new InvalidAccessException();
            }
            if (fWorkingCopyManager.manages(processAttachmentHandle)) {
            	return (ProcessAttachmentWorkingCopy) fWorkingCopyManager.
            		getWorkingCopy(processAttachmentHandle, create);
            }
            if (create || !fVisibleProviderAttachments.contains(processAttachmentHandle)) {
            	throw new IllegalArgumentException();
            }
        }
    	return null;
    }

    /**
     * Holds the lock for its whole length, uploads included, so other synchronized calls wait for
     * the save. Each working copy's item goes to the collector whether or not a file was uploaded.
     * The return value tells whether the container itself gained or lost attachments.
     */
    public boolean syncSave(IProcessContainer processContainer, List itemWorkingCopiesCollector, IProgressMonitor monitor) throws TeamRepositoryException {
        boolean processContainerChanged = false;
        synchronized(this) {
            List attachmentWorkingCopies = fWorkingCopyManager.getWorkingCopies();
            if (!attachmentWorkingCopies.isEmpty()) {
                monitor.beginTask(Messages.getString("ProcessAttachmentsWorkingCopy.1"), attachmentWorkingCopies.size() * 100); //$NON-NLS-1$
                try {
                    Iterator i = attachmentWorkingCopies.iterator();
                    while(i.hasNext()) {
                        ProcessAttachmentWorkingCopy wc = (ProcessAttachmentWorkingCopy) i.next();
                        // Only a pending file triggers an upload; otherwise the item keeps its
                        // existing content.
                        if (wc.getFile() != null) {
                            File file = wc.getFile();
                            String contentType = wc.getContentType();
                            // A null or blank content type, such as "  ", falls back to
                            // application/unknown.
                            if (contentType == null || contentType.trim().length() == 0) {
                                contentType = "application/unknown"; //$NON-NLS-1$
                            }
                            // The previous content's id, if there is one, is passed as the
                            // predecessor of the newly stored content.
                            IContent content = uploadContent(file, contentType, wc.getCharacterEncoding(), wc.getProcessAttachment().getContent(), new SubProgressMonitor(monitor, 100));
                            wc.getProcessAttachment().setContent(content);
                        } else {
                            monitor.worked(100);
                        }
                        itemWorkingCopiesCollector.add(wc.getProcessAttachment());
                    }
                } finally {
                    monitor.done();
                }
            }
            
            // apply the locally added and removed attachments to the process container
            Collection addedAttachments = fWorkingCopyManager.getAddedItems();
            // The added and removed sets are not cleared here. They remain until asyncUpdate
            // replaces the manager; abandonWorkingCopies clears only the additions.
            Iterator i = addedAttachments.iterator();
            while(i.hasNext()) {
                processContainer.addAttachment((IProcessAttachmentHandle) i.next());
                processContainerChanged = true;
            }
            Collection removedAttachments = fWorkingCopyManager.getRemovedItems();
            i = removedAttachments.iterator();
            while(i.hasNext()) {
                processContainer.removeAttachment((IProcessAttachmentHandle) i.next());
                processContainerChanged = true;
            }
            return processContainerChanged;
        }
    }

    /**
     * Runs the store request synchronously and returns its result through a one-element array,
     * since the anonymous request cannot assign a local variable. A missing file is rethrown as a
     * TeamRepositoryException.
     */
    private IContent uploadContent(final File file, final String contentType, final String characterEncoding, final IContent predecessorContent, IProgressMonitor monitor) throws TeamRepositoryException {
        final IContent result[] = new IContent[1];
        IServerRequest request = new ServerRequest(Messages.getString("ProcessAttachmentsWorkingCopy.2")) { //$NON-NLS-1$
            public void execute(IProgressMonitor monitor) throws TeamRepositoryException {
                IContentManager contentManager = fCachedTeamRepository.contentManager();
                try {
                    InputStream in = new FileInputStream(file);
                    UUID predecessorID = predecessorContent != null ? predecessorContent.getContentId() : null;
                    result[0] = contentManager.storeContent(contentType, characterEncoding, LineDelimiter.LINE_DELIMITER_NONE, in, predecessorID, monitor);
                } catch (FileNotFoundException x) {
                    throw new TeamRepositoryException (x);
                }
            }
        };
        ExecUtil.syncExec(request, monitor);
        return result[0];
    }

    /**
     * Moves every visible provider attachment with exactly this path to the hidden set, reading
     * each path from the item manager's shared cache. Removing through the iterator keeps the loop
     * valid.
     */
    private void localAttachmentCreated(String path) {
    	for (Iterator iter = fVisibleProviderAttachments.iterator(); iter.hasNext();) {
    		IProcessAttachmentHandle h = (IProcessAttachmentHandle)iter.next();
    		String remotePath = ((IProcessAttachment)fCachedTeamRepository.itemManager().getSharedItemIfKnown(
    				(IProcessAttachmentHandle)h)).getPath();
    		if (path.equals(remotePath)) {
    			iter.remove();
    			fHiddenProviderAttachments.add(h);
    		}
    	}
    }
    
    /**
     * Does the reverse of localAttachmentCreated: every hidden provider attachment with this path
     * becomes visible again.
     */
    private void localAttachmentDeleted(String path) {
    	for (Iterator iter = fHiddenProviderAttachments.iterator(); iter.hasNext();) {
    		IProcessAttachmentHandle h = (IProcessAttachmentHandle)iter.next();
    		String remotePath = ((IProcessAttachment)fCachedTeamRepository.itemManager().getSharedItemIfKnown(
    				(IProcessAttachmentHandle)h)).getPath();
    		if (path.equals(remotePath)) {
    			iter.remove();
    			fVisibleProviderAttachments.add(h);
    		}
    	}
    }
    
    /**
     * Fetches the provider container's attachments and puts each in the hidden set when a local
     * attachment has the same path, otherwise in the visible set. For example, with local paths
     * {a} and provider paths {a, b}, a is hidden and b is visible. The fetch runs outside the
     * lock, and results are added to whichever sets are current.
     */
    private void mergeProviderAttachments(IProcessContainer remoteAttachments, 
    		Set<String> localPaths, 
    		IProgressMonitor monitor) throws TeamRepositoryException {
        List<IProcessAttachmentHandle> attachmentHandles =
        	Arrays.asList(remoteAttachments.getAttachments());
        List<IProcessAttachment> fetchedAttachments = fCachedTeamRepository.
            itemManager().fetchCompleteItems(attachmentHandles, 
            		1, 
            		new SubProgressMonitor(monitor, 350));
        synchronized (ProcessAttachmentsWorkingCopy.this) {
        	for (IProcessAttachment p : fetchedAttachments) {
        		if (localPaths.contains(p.getPath())) {
        			fHiddenProviderAttachments.add(p);
        		} else {
        			fVisibleProviderAttachments.add(p);
        		}
        	}
        }        	
    }
    
    /**
     * Drops every local working copy, so later reads come from the shared items again; ownership
     * and pending removals are kept.
     */
    protected void updateUnderlyingPropertyState() {
        synchronized(this) {
            fWorkingCopyManager.abandonWorkingCopies();
        }
    }
    
}
