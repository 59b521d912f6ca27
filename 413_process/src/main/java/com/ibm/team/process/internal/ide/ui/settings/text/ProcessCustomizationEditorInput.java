/*
 * Editor input that names a process area's customization and records whether the editor works on
 * the shared working copy or on a read-only private copy. All services come from the repository
 * the process area originated from. It lazily creates and owns two private project area working
 * copies, one for the area's own project and one for an optional process-provider project, and
 * release disposes both. Same-class inputs are equal only for the same item state, and a future
 * input is equivalent only while this input is connected.
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.client.workingcopies.ProjectAreaWorkingCopy;
import com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditorInput;
import com.ibm.team.repository.client.ITeamRepository;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.osgi.util.NLS;

/**
 * Provides editor input for process customization documents,
 * see {@link ProcessCustomizationDocumentProvider}.
 *
 */
public class ProcessCustomizationEditorInput extends AbstractItemEditorInput {

    /**
     * True: shared working copy, editable, plain name. False: private copy, read-only, name
     * carries the modification date.
     */
    private final boolean fConnectToWorkingCopy;
    private final IProjectArea fProjectArea;
    private IProjectAreaWorkingCopy fPrivateProjectAreaWorkingCopy;
    /**
     * Set by setProcessProvider; until then getProcessProviderProjectAreaWorkingCopy returns null.
     */
    private IProjectArea fProcessProvider;
    private IProjectAreaWorkingCopy fProcessProviderProjectAreaWorkingCopy;

    public ProcessCustomizationEditorInput(IProcessArea area, final IProjectArea projectArea, boolean connectToWorkingCopy) {
        super(area);
        // The process area must be complete; a partial item is rejected with
        // IllegalArgumentException before any field is set.
        if (!area.isComplete()) {
            throw new IllegalArgumentException(Messages.ProcessCustomizationEditorInput_0);
        }
        fConnectToWorkingCopy= connectToWorkingCopy;
        fProjectArea = projectArea;
    }

    public void setProcessProvider(IProjectArea processProvider){
        fProcessProvider = processProvider;
    }

    protected IProcessItemService getProcessService() {
        return (IProcessItemService)getRepository().getClientLibrary(IProcessItemService.class);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditorInput#getRepository()
     */
    public ITeamRepository getRepository() {
        // The repository is the process area's origin; every service lookup in this class goes
        // through it.
        return (ITeamRepository)getProcessArea().getOrigin();
    }

    /**
     * Returns the working copy manager used to manage the workspace copy.
     *
     * @return working copy manager
     */
    public IWorkingCopyManager getWorkingCopyManager() {
        return getProcessService().getWorkingCopyManager();
    }

    /**
     * @return the process area that owns this editor input
     */
    public IProcessArea getProcessArea() {
        return (IProcessArea) getItemHandle();
    }

    /**
     * Returns the project to which the process area chosen by
     * {@link #getProcessArea()} belongs.
     *
     * @return <code>IProjectArea</code>
     */
    public IProjectArea getProjectArea() {
        return fProjectArea;
    }

    /**
     * Returns a private working copy of the project to which the process area chosen by
     * {@link #getProcessArea()} belongs.
     *
     * @return <code>IProjectAreaWorkingCopy</code> non-shared working copy
     */
    public IProjectAreaWorkingCopy getPrivateProjectAreaWorkingCopy() {
        // Created on the first call and cached; it stays null while the project area is null, so
        // later calls try again.
        if (fPrivateProjectAreaWorkingCopy == null) {
            IProjectArea projectArea= getProjectArea();
            if (projectArea != null) {
                fPrivateProjectAreaWorkingCopy = (IProjectAreaWorkingCopy) getWorkingCopyManager().createPrivateWorkingCopy(projectArea);
            }
        }
        return fPrivateProjectAreaWorkingCopy;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getName()
     */
    @Override
    public String getName() {
        String name= getProcessArea().getName();

        Date modified= getProcessArea().modified();
        // Private-copy inputs with a known modification date show it, formatted with the default
        // DateFormat; all other cases use the name alone.
        if (!fConnectToWorkingCopy && modified != null) {
            return NLS.bind(Messages.ProcessCustomizationEditorInput_1, new String[] {name, DateFormat.getInstance().format(modified)});
        }
        return NLS.bind(Messages.ProcessCustomizationEditorInput_2, name);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getToolTipText()
     */
    public String getToolTipText() {
        return getName();
    }

    public boolean connectToWorkingCopy() {
        return fConnectToWorkingCopy;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.ide.ui.editors.AbstractItemEditorInput#isEquivalentInputClass(java.lang.Class)
     */
    @Override
    protected boolean isEquivalentInputClass(Class theClass) {
        // An input of the same class is always equivalent. Another class is equivalent only when
        // it is ProcessCustomizationEditorInputFuture and this input is connected.
        if (!getClass().equals(theClass)) {
            // a future input is equivalent only while this input is connected to the working copy
            if (!ProcessCustomizationEditorInputFuture.class.equals(theClass) || !connectToWorkingCopy()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // When super.equals accepts the object, two inputs of the same class must also have the
        // same state id, so snapshots of different states stay distinct. A different accepted
        // class counts as equal.
        if (super.equals(object)) {
            if (getClass().equals(object.getClass())) {
                return getItemHandle().sameStateId(((AbstractItemEditorInput)object).getItemHandle());
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Disposes only the copies this input created; the fields are set to null, so a second call
     * does nothing.
     */
    public void release() {

        if (fPrivateProjectAreaWorkingCopy != null) {
            fPrivateProjectAreaWorkingCopy.dispose();
            fPrivateProjectAreaWorkingCopy = null;
        }

        if (fProcessProviderProjectAreaWorkingCopy != null) {
            fProcessProviderProjectAreaWorkingCopy.dispose();
            fProcessProviderProjectAreaWorkingCopy = null;
        }
    }

    public IProjectAreaWorkingCopy getProcessProviderProjectAreaWorkingCopy() {
        // Needs setProcessProvider first; the copy is created once and cached until release.
        if(fProcessProvider != null){
            if(fProcessProviderProjectAreaWorkingCopy == null) {
                fProcessProviderProjectAreaWorkingCopy = (ProjectAreaWorkingCopy) getWorkingCopyManager()
                        .createPrivateWorkingCopy(fProcessProvider);
            }
        }
        return fProcessProviderProjectAreaWorkingCopy;
    }
}
