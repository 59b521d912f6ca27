/*
 * Form page whose managed form can be hidden: after setIgnoreInputChange(true), getManagedForm
 * returns null instead of the inherited form until the flag is set back to false.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.ui.editor.TeamFormPage;

import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;

public abstract class ProcessItemOverviewPage extends TeamFormPage {

    private boolean fIgnoreInputChange;

    protected ProcessItemOverviewPage(FormEditor editor, String id, String title) {
        super(editor, id, title);
    }
    
    public void setIgnoreInputChange(boolean value) {
    	fIgnoreInputChange = value;
    }

    @Override
    public IManagedForm getManagedForm() {
    	if (fIgnoreInputChange) return null;
    	return super.getManagedForm();
    }
}
