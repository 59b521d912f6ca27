/*
 * Plugs the resource pages into the contributor editor: it wraps a contributor in a
 * ContributorResourceEditorInput and supplies the pages that display it.
 */
package com.ibm.team.apt.internal.ide.ui.resource;

import com.ibm.team.process.internal.ide.ui.editors.IContributorEditorEditorPageFactory;
import com.ibm.team.repository.common.IContributor;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.editor.FormEditor;

public final class ContributorResourceEditorPageFactory implements IContributorEditorEditorPageFactory {

    public IEditorInput createEditorInput(IContributor contributor) {
        return new ContributorResourceEditorInput(contributor);
    }

    /**
     * Returns a new pair of pages on each call, work location first and absences second, both
     * bound to the given editor.
     */
    public IEditorPart[] createEditors(FormEditor editor) {
        IEditorPart[] factories = new IEditorPart[] {
                new WorkLocationDefinitionFormPage(editor), new ContributorAbsencesFormPage(editor),
        };
        return factories;
    }
}
