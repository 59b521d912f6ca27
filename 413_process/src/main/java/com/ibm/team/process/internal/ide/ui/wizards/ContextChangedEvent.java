/*
 * Immutable event carrying the editor input whose context changed; the constructor stores it and
 * getEditorInput returns that same object.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.internal.ide.ui.editors.contributor.ContributorEditorInput;

public class ContextChangedEvent
{

    private final ContributorEditorInput fContext;

    public ContextChangedEvent(ContributorEditorInput editorInput)
    {
        fContext = editorInput;
    }

    public ContributorEditorInput getEditorInput()
    {
        return fContext;
    }
	
}
