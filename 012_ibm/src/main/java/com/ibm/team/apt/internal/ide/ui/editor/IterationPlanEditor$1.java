/*
 * Keeps an editor's page tab labels in step with its form pages: when a page reports a new part
 * name, the matching tab text is set to that name.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.forms.editor.FormPage;

class IterationPlanEditor$1 implements IPropertyListener {
    final IterationPlanEditor editor;

    IterationPlanEditor$1(IterationPlanEditor _editor) {
        editor = _editor;
    }

    public void propertyChanged(Object source, int propId) {
        // Any other property, and any source that is not a FormPage, is ignored.
        if (IWorkbenchPartConstants.PROP_PART_NAME != propId || !(source instanceof FormPage))
            return;

        FormPage page = (FormPage) source;
        editor.setPageText(editor.pages.indexOf(page), page.getPartName());
    }
}
