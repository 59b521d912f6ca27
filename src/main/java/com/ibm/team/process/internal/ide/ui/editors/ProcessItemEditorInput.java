/*
 * Supplies an editor input for a process item, using the item's name as both label and tooltip,
 * and connects a working copy for it lazily. The first getWorkingCopy call resolves the item's
 * repository and working copy manager, installs a UI update context if none is set, connects the
 * item and caches the working copy. release disconnects only when a working copy was obtained,
 * then clear drops both references.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IProcessItemWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Abstract class for process item editor input.
 * 
 * @see IProcessItemWorkingCopy
 * 
 */
public abstract class ProcessItemEditorInput extends AbstractItemEditorInput {
    /**
     * Captured at construction, so the label still works after clear drops the item.
     */
    private String fName;

    private IProcessItem fProcessItem;
    private IProcessItemWorkingCopy fProcessItemWorkingCopy;

    /**
     * Creates process item editor with editor input.
     * 
     * @param processItem
     *            the input for the process item editor
     */
    protected ProcessItemEditorInput(IProcessItem processItem, String activePageId) {
        super(processItem.getItemHandle(), activePageId);
        fProcessItem = processItem;
        fName = fProcessItem.getName();
    }

    public String getName() {
        return fName;
    }

    public String getToolTipText() {
        return getName();
    }

    /**
     * Returns the process item working copy.
     * 
     * @return the process item working copy
     */
    public final IProcessItemWorkingCopy getWorkingCopy() {
        // The item is connected only once per input; later calls return the cached working copy.
        if (fProcessItemWorkingCopy == null) {
            ITeamRepository repository = (ITeamRepository) fProcessItem.getOrigin();
            IProcessItemService itemService = (IProcessItemService) repository.getClientLibrary(IProcessItemService.class);
            IWorkingCopyManager workingCopyManager = itemService.getWorkingCopyManager();
            // Installed only when missing, so a context set elsewhere is kept.
            if (workingCopyManager.getUpdateContext() == null) {
                workingCopyManager.setUpdateContext(new UIUpdateContext());
            }
            workingCopyManager.connect(fProcessItem);

            fProcessItemWorkingCopy = workingCopyManager.getWorkingCopy(fProcessItem);
        }
        return fProcessItemWorkingCopy;
    }

    @Override
    protected void clear() {
        fProcessItemWorkingCopy = null;
        fProcessItem = null;
        super.clear();
    }

    /**
     * Disconnects the {@link IProcessItemWorkingCopy}.
     */
    public final void release() {
        // Pairs this disconnect with the connect in getWorkingCopy; it is skipped when no working
        // copy was ever requested.
        if (fProcessItemWorkingCopy != null) {
            ITeamRepository repository = (ITeamRepository) fProcessItem.getOrigin();
            IProcessItemService itemService = (IProcessItemService) repository.getClientLibrary(IProcessItemService.class);
            IWorkingCopyManager workingCopyManager = itemService.getWorkingCopyManager();
            workingCopyManager.disconnect(fProcessItem);
        }
        clear();
    }
}
