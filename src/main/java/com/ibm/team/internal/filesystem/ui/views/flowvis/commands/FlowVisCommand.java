package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * Command whose first execute() builds and records UpdateArgs through createAndExecute(). Later
 * executes replay the records.
 */
public abstract class FlowVisCommand extends Command {
    private List<UpdateArg> updateArgs;

    protected abstract void createAndExecute();

    @Override
    public void execute() {
        // Once any argument is recorded, createAndExecute() is never called again.
        if (updateArgs != null) {
            for (UpdateArg updateArg : updateArgs) {
                redo(updateArg);
            }
        } else {
            createAndExecute();
        }
    }

    /**
     * The list is created lazily. Arguments are applied in the order they are added.
     */
    public void add(UpdateArg updateArg) {
        if (updateArgs == null) {
            updateArgs = new ArrayList<UpdateArg>();
        }
        updateArgs.add(updateArg);
    }

    @Override
    public void redo() {
        execute();
    }

    static private void redo(UpdateArg updateArg) {
        FlowVisModel observable = updateArg.getObservable();
        Object propertyId = updateArg.getPropertyId();
        Object newValue = updateArg.getNewValue();
        observable.setPropertyValue(propertyId, newValue);
    }

    @Override
    public void undo() {
        if (updateArgs != null) {
            // Reverse order, so a later update is undone before the earlier one it may rely on.
            for (int i = updateArgs.size() - 1; i >= 0; i--) {
                undo(updateArgs.get(i));
            }
        }
    }

    private static void undo(UpdateArg updateArg) {
        FlowVisModel observable = updateArg.getObservable();
        Object propertyId = updateArg.getPropertyId();
        Object oldValue = updateArg.getOldValue();
        observable.setPropertyValue(propertyId, oldValue);
    }

    /**
     * @param toAdd
     * @param toRemove
     * @return the two collections in the pair. The first is a collection made out of the entries passed in as
     *         toAdd. The second is a collection made out of the entries passed in as toRemove. The collections may be
     *         empty but there are always two entries. Empty collections are constructed from Collections.EMPTY_LIST.
     *         Non-empty, non-collection entries are constructed from Collections.singleton(entry). Collection entries
     *         are unchanged.
     */
    static public Collection[] addRemove(Object toAdd, Object toRemove) {
        // Example: addRemove(null, x) returns {[], {x}}. The array always has length 2. A
        // Collection argument is used as given, not copied, and the empty and singleton forms are
        // immutable.
        Collection toAddC = null;
        if (toAdd == null) {
            toAddC = Collections.EMPTY_LIST;
        } else if (toAdd instanceof Collection) {
            toAddC = (Collection) toAdd;
        } else {
            toAddC = Collections.singleton(toAdd);
        }
        Collection toRemoveC = null;
        if (toRemove == null) {
            toRemoveC = Collections.EMPTY_LIST;
        } else if (toRemove instanceof Collection) {
            toRemoveC = (Collection) toRemove;
        } else {
            toRemoveC = Collections.singleton(toRemove);
        }
        return new Collection[] { toAddC, toRemoveC };
    }
}
