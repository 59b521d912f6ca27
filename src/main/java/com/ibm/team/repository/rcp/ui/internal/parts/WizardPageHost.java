/*
 * Shows a part built by an IPartFactory as a wizard page. createBody wraps the page body in a
 * control site and asks the factory for a part with the stored input. The site routes the part's
 * requests back to the page: closing advances the wizard, status becomes the page message and its
 * completion, and name and description become the title and description. getAdapter passes adapter
 * lookups on to the hosted part.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.internal.databinding.DatabindingUtil;
import com.ibm.team.repository.rcp.ui.parts.AbstractControlSite;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;
import com.ibm.team.repository.rcp.ui.wizards.WizardUtil;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page host.
 */
public class WizardPageHost extends BaseWizardPage implements IAdaptable {

    private IPartFactory factory;
    private AbstractPart part;
    private Object input;
    private Set<IWorkingCopy> workingCopies = new HashSet<IWorkingCopy>();
    
    /**
     * Inner class, so each site is tied to the enclosing page and calls its methods.
     */
    private class WizardPageControlSite extends AbstractControlSite {
        public WizardPageControlSite(Composite theControl) {
            super(theControl);
        }

        public void close() {
            // Closing the part moves the wizard forward instead of closing a window.
            WizardUtil.advance(getWizard());
        }

        public void setStatus(IStatus statusMessage) {
            // -1163014131 marks a status that carries no message of its own
            DatabindingUtil.setMessage(WizardPageHost.this, statusMessage, statusMessage.getCode() == -1163014131);
            // IStatus severities OK, INFO and WARNING (0, 1, 2) leave the page complete; ERROR (4)
            // and CANCEL (8) mark it incomplete.
            setPageComplete(statusMessage.getSeverity() < 3);
        }

        public void setName(String newName) {
            WizardPageHost.this.setTitle(newName);
        }

        public void setContentDescription(String contentDescription) {
            WizardPageHost.this.setDescription(contentDescription);
        }

        protected MnemonicGenerator createMnemonicGenerator() {
            return MnemonicGenerator.forWizardPage();
        }
    }
    
    /**
     * Create a new wizard page host.
     */
    public WizardPageHost(String pageName, ImageDescriptor titleImage, Object input, IPartFactory partFactory) {
        // No description is passed here; the part supplies one later through
        // setContentDescription.
        super(pageName,null,titleImage);
        factory = partFactory;
        this.input = input;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage#createBody(org.eclipse.swt.widgets.Composite)
     */
    protected void createBody(Composite parent) {
        WizardPageControlSite site = new WizardPageControlSite(parent);
        part = factory.createPart(site, input);
        // The input is dropped once the part has it, so a second createBody call would pass null
        // to the factory.
        input = null;
    }

    public Object getAdapter(Class adapter) {
        return Adapters.getAdapter(part, adapter);
    }

}
