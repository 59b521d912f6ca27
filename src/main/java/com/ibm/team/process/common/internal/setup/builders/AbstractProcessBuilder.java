package com.ibm.team.process.common.internal.setup.builders;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.internal.setup.builders.AbstractArtifactBuilder;
import com.ibm.team.rtc.common.internal.setup.builders.BuildContext;
import com.ibm.team.rtc.common.internal.setup.builders.IArtifactBuilder;

/**
 * Process builders are saved as one tree, with all process items written in a single bulk call.
 */
public abstract class AbstractProcessBuilder<T extends IProcessItem> extends AbstractArtifactBuilder<T> {

    public AbstractProcessBuilder(IProcessBuilderContext buildContext) {
        super(buildContext);
    }

    /**
     * Creates the process item with the provided information  and all of its children (recursively).
     * The process items will be saved in bulk via the process service. Any items replaced by
     * saved items will be updated in the save context.
     */
    @Override
    protected T doSave(BuildContext saveContext) throws TeamRepositoryException {
        // Only the outermost builder of a save tree finds no bulk map, creates one and later calls
        // performSave. Nested builders only add to the map, so the whole tree goes to the service
        // once.
        boolean savedByParent = saveContext.isPropertySet(BuildContext.BULK_PROCESS_SAVE);
        if (!savedByParent) {
            saveContext.setProperty(BuildContext.BULK_PROCESS_SAVE, new BuildContext.ProcessItemMap());
        }

        T artifact = doArtifactSave(saveContext);
        // Records which builder produced the item, so the builder can be handed the saved copy
        // after the bulk save.
        saveContext.getProperty(BuildContext.BULK_PROCESS_SAVE).put(artifact, this);

        for (IArtifactBuilder<?> builder : getChildBuilders()) {
            // Each child gets its own context built from this one, plus whatever
            // contributeToContext adds.
            builder.save(createContext(artifact, saveContext));
        }

        // Runs after all children are saved and before the outermost bulk save.
        postSaveChildren(saveContext, artifact);

        if (!savedByParent) {
            artifact = performSave(artifact, saveContext);
        }

        // Returns the latest copy recorded in the context, which after a bulk save is the saved
        // item.
        return saveContext.getUpdatedItem(artifact);
    }

    protected void postSaveChildren(BuildContext saveContext, T artifact) throws TeamRepositoryException {}


    /**
     * Creates the process item with the provided information  and all of its children (recursively).
     * The calling method is responsible for handling saving the created item as well as replacing
     * it in any of its parents.
     */
    @Override
    protected T doBuild(BuildContext buildContext) {
        // Seeds the map so the put calls here and in child builders have somewhere to record
        // items.
        if (!(buildContext.isPropertySet(BuildContext.BULK_PROCESS_SAVE))) {
            buildContext.setProperty(BuildContext.BULK_PROCESS_SAVE, new BuildContext.ProcessItemMap());
        }

        T artifact = doArtifactBuild(buildContext);
        buildContext.getProperty(BuildContext.BULK_PROCESS_SAVE).put(artifact, this);

        for (IArtifactBuilder<?> builder : getChildBuilders()) {
            builder.build(createContext(artifact, buildContext));
        }
        return artifact;
    }
    private BuildContext createContext(T artifact, BuildContext saveContext) {
        return contributeToContext(artifact, new BuildContext(saveContext));
    }

    /**
     * Save the process items in the ProcessItemMap of the savecontext.
     *
     * @param artifact this builders process item
     * @throws TeamRepositoryException
     */
    protected T performSave(T artifact, BuildContext saveContext) throws TeamRepositoryException {
        BuildContext.ProcessItemMap itemsToBeSaved = saveContext.getProperty(BuildContext.BULK_PROCESS_SAVE);
        // Puts the parent at position 0 with no builder, for builders whose parent must be saved
        // before them.
        itemsToBeSaved.put(0, getParentArtifact(artifact), null);
        for (IItem clientItem : saveProcessItems(saveContext, itemsToBeSaved)) {
            // Saved items other than this one only update the context, plus their builder if they
            // were registered with one. Items put with a null builder, such as parents and
            // iterations, get only the context update.
            if (!clientItem.sameItemId(artifact)) {
                @SuppressWarnings("unchecked")
                AbstractArtifactBuilder<IItem> builder = (AbstractArtifactBuilder<IItem	>) (IArtifactBuilder<?>) itemsToBeSaved.get((IProcessItem) clientItem);
                saveContext.updateItem(clientItem);
                if (builder != null) {
                    builder.updateItem(clientItem);
                }
            } else {
                artifact = (T) clientItem;
                saveContext.updateItem(artifact);
            }
        }
        return artifact;
    }

    /**
     * Get the working copies of the process items.  bulk save them through the process service.
     * Update the items in the build context.
     *
     * @return the resulting saved items
     * @throws TeamRepositoryException
     */
    private IItem[] saveProcessItems(BuildContext saveContext,
                                     BuildContext.ProcessItemMap itemMap) throws TeamRepositoryException {
        IProcessItem[] itemsToBeSaved = new IProcessItem[itemMap.size()];

        int i = 0;
        for (IProcessItem item : itemMap.keySet()) {
            // Each key is swapped for its latest copy in the context before a working copy is
            // taken.
            itemsToBeSaved[i++] = (IProcessItem) saveContext.getUpdatedItem(item).getWorkingCopy();
        }

        IProcessService processServerService = getContext().getLibrary(IProcessService.class);
        // One service call saves every collected item.
        IItem[] clientItems = processServerService.saveProcessItems(itemsToBeSaved).getClientItems();

        for (IItem clientItem : clientItems) {
            saveContext.updateItem(clientItem);
        }

        return clientItems;
    }


    /**
     * Used to provide additional context during the save/build phases
     *
     * @param artifact
     * @param context
     * @return
     */
    protected BuildContext contributeToContext(T artifact, BuildContext context) {
        return context;
    }

    @Override
    protected IProcessBuilderContext getContext() {
        return (IProcessBuilderContext) super.getContext();
    }

    /**
     * Order: null handle gives null, then the handle's own full state, then the context. With no
     * context the result is null.
     */
    protected IItem resolve(IItemHandle itemHandle) throws TeamRepositoryException {
        if (itemHandle == null) {
            return null;
        }
        if (itemHandle.getFullState() != null) {
            return itemHandle.getFullState();
        }
        if (getContext() == null) {
            return null;
        }
        return getContext().resolve(itemHandle);
    }

    /**
     * Used to identify the parent for process item builders who require their parent item
     * be saved prior to being saved.
     *
     * @param artifact
     * @return
     */
    protected IProcessItem getParentArtifact(T artifact) {
        // By default there is no parent to save first.
        return null;
    }

    protected abstract T doArtifactBuild(BuildContext buildContext);


    /**
     * Builder implementations must override this method.
     */
    protected T  doArtifactSave(BuildContext saveContext) throws TeamRepositoryException {
        // Builders that do not override this can only build(), not save().
        throw new UnsupportedOperationException("Cannot call save() while running unit tests. ");
    }
}
