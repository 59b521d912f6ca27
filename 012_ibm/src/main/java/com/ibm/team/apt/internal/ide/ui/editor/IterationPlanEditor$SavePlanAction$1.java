/*
 * Keeps a save action enabled only while the editor has unsaved changes, by re-reading the
 * editor's dirty flag on each dirty-state property change.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;

class IterationPlanEditor$SavePlanAction$1 implements IPropertyListener {
    final IterationPlanEditor.SavePlanAction action;
    private final IterationPlanEditor editor;

    IterationPlanEditor$SavePlanAction$1(IterationPlanEditor.SavePlanAction _action, IterationPlanEditor _editor) {
        action = _action;
        editor = _editor;
    }

    public void propertyChanged(Object source, int propId) {
        if (IEditorPart.PROP_DIRTY == propId) {
            // The source argument is not used; the state always comes from the editor captured at
            // construction.
            action.setEnabled(editor.isDirty());
        }
    }
}
