/*
 * Embeds ContributorLicenseBlock in a team form page and acts as its status handler, turning the
 * block's dirty status into a dirty-state change on the owning FormEditor. createContent must run
 * before setInput, because it creates the block that setInput configures. setInput takes the
 * contributor context from a ContributorEditorInput, passes it to the block, and registers a
 * listener that passes it again on every context change.
 */
package com.ibm.team.process.internal.ide.ui.editors.contributor;

import com.ibm.team.process.internal.ide.ui.wizards.ContextChangedEvent;
import com.ibm.team.process.internal.ide.ui.wizards.ContributorWizardContext;
import com.ibm.team.process.internal.ide.ui.wizards.IContextListener;
import com.ibm.team.process.rcp.ui.IStatusHandler;
import com.ibm.team.ui.editor.TeamFormPart;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormEditor;

public class ContributorLicensePart extends TeamFormPart implements
        IStatusHandler {

    private ContributorEditorInput fEditorInput;
    private Composite fParent;
    private ContributorLicenseBlock fContributorLicenseBlock;
    private FormEditor fEditor;

    public ContributorLicensePart(FormEditor editor) {
        super();
        this.fEditor = editor;
    }

    public void createContent(Composite parent) {

        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.verticalSpacing = 5;
        parent.setLayout(layout);
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));

        this.fParent = parent;
        // Passing this as the handler lets the block build its table into fParent and report dirty
        // status back here.
        fContributorLicenseBlock = new ContributorLicenseBlock(this);
    }

    public Composite getComposite() {
        return fParent;
    }

    /**
     * This part has no buttons to lay out, so it returns null.
     */
    public GridData setButtonLayoutData(Button button) {
        return null;
    }

    public void setInput(Object input) {

        // Any other input type is ignored, leaving the block without a context.
        if (input instanceof ContributorEditorInput) {
            fEditorInput = (ContributorEditorInput) input;
            final ContributorWizardContext context = fEditorInput
                    .getContributorContext();

            fContributorLicenseBlock.setContext(context);
            // Re-applying the same context refreshes the table rows and checks whenever the
            // context reports a change.
            context.addListener(new IContextListener() {

                public void contextChanged(ContextChangedEvent event) {
                    fContributorLicenseBlock.setContext(context);
                }

            });
        }
    }

    /**
     * Sets the status for the composite. If an editor is associated with this
     * composite it will receive a dirty notification for the specific status
     * message ContributorLicenseBlock.DIRTY_INDICATOR.
     * 
     * @param status
     */
    public void setStatus(IStatus status) {
        // The check uses identity, not equals, so any other status, even one with the same
        // content, leaves the editor's dirty state untouched.
        if (status == ContributorLicenseBlock.DIRTY_INDICATOR)
            fEditor.editorDirtyStateChanged();
    }

}
