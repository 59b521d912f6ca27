/*
 * Supplies tree children for the patch view. A List root yields its elements, a ChangeFolder
 * yields its changes, and any other element has no children. Each call copies the children into a
 * new writable set.
 */
package com.ibm.team.internal.filesystem.ui.patches;

import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;

import java.util.List;

public class PatchTreeProvider implements ITreeProvider {

    public PatchTreeProvider() {
        super();
    }

    public ISetWithListeners getChildren(Object element) {
        // A List is treated as the root of the tree, and each of its entries becomes a top-level
        // node.
        if (element instanceof List) {
            WritableSetWithListeners result = new WritableSetWithListeners();
            result.addAll(((List) element));
            return result;
        }

        if (element instanceof ChangeFolder) {
            ChangeFolder cf = (ChangeFolder) element;
            WritableSetWithListeners result = new WritableSetWithListeners();
            result.addAll(cf.getChanges());
            return result;
        }

        // Any other element, such as a single file change, gets null, which marks it as a leaf.
        return null;
    }
}
