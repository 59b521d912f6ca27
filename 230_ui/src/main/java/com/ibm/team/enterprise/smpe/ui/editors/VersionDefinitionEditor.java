/*
 * Multi-page form editor for one version definition, working on the definition held by its
 * VersionDefinitionEditorInput. init takes the repository, the definition and the new flag from
 * that input and builds an item cache. addPages then creates a general page, one page per FMID
 * item and a history page. A header context menu offers add and delete FMID item actions, which
 * change the shared packagingVersion model through PackagingFactory, add or remove the matching
 * page and mark the editor dirty. Saving and refreshing both refetch the definition, reinitialize
 * the editor input and rebind every page to the new working copy. FMID page ids are built the same
 * way in three methods, so they must stay in step.
 */
package com.ibm.team.enterprise.smpe.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.dialogs.VersionDefinitionAddFunctionDialog;
import com.ibm.team.enterprise.smpe.ui.dialogs.VersionDefinitionDeleteFunctionDialog;
import com.ibm.team.enterprise.smpe.ui.domain.VersionDefinitionsNodeEE;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.smpe.ui.utils.EditorItemCache;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IFmidItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingFmidItem;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingVersion;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class VersionDefinitionEditor extends AbstractSystemDefinitionEditorSmpe {

    /**
     * Set through setIdChanged and read by performSave to choose a full node refresh; performSave
     * resets it after a successful save.
     */
    private boolean idChanged;
    private ScrolledForm form;
    /**
     * The same object as fSystemDefinition under its version type; it must be reassigned whenever
     * fSystemDefinition is replaced, or the menu actions and validate would work on the previous
     * definition.
     */
    private IVersionDefinition packagingVersion;
    private ISystemDefinitionCache systemDefinitionCache;
    private VersionDefinitionEditorInput editorInput;
    @SuppressWarnings("unused")
    private VersionDefinitionEditorPageGeneral pageGeneral;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // Once super.init has run, the input is cast to VersionDefinitionEditorInput, so any other
        // input type fails here with a ClassCastException.
        super.init(site, input);
        setSite(site);
        setInput(input);
        editorInput = (VersionDefinitionEditorInput) input;
        fTeamRepository = editorInput.getTeamRepository();
        fIsNewSystemDefinition = editorInput.isNewSystemDefinition();
        fSystemDefinition = editorInput.getSystemDefinition();
        // The definition supplied by the input must be an IVersionDefinition for this cast and for
        // every later use of packagingVersion.
        packagingVersion = (IVersionDefinition) fSystemDefinition;
        IProjectAreaHandle projectAreaHandle = fSystemDefinition.getProjectArea();
        systemDefinitionCache = new EditorItemCache(fTeamRepository, projectAreaHandle,
                editorInput.getDebugger());
        // Marks the editor dirty straight away when the loaded model carries a pending save flag.
        handleSaveRequired();
    }

    @Override
    protected void addPages() {
        try {
            pageGeneral =
                    new VersionDefinitionEditorPageGeneral(
                            Messages.VersionDefinition_EditorGeneralPage_TabId,
                            Messages.VersionDefinition_EditorGeneralPage_Title);
            pageGeneral.initialize(this);
            pageGeneral.setWorkingCopy(fSystemDefinition);
            addPage(pageGeneral);
            // Each existing FMID item gets its own page; passing false keeps the general page
            // active while the editor opens.
            for (IFmidItemDefinition packagingFmidItem : packagingVersion.getFmidItems()) {
                addPageFmidItem((IPackagingFmidItem) packagingFmidItem, false);
            }
        } catch (PartInitException exception) {
            // A PartInitException from any page ends the remaining page creation, but it is only
            // logged.
            SmpeUIPlugin.log(exception);
        }
        // Runs outside the try, so the history page is still added when general or FMID page
        // creation fails.
        addHistoryPage();
    }

    /**
     * Builds the tab id as the FMID tab id, then ".", then the function id, and the title as
     * "<title> <id> - <name>"; for a function id X the id is "<TabId>.X". removePageFmidItem and
     * removeUnsavedFmidItemPages rebuild the same id to find this page. When activate is true, the
     * new page is selected and focused.
     */
    protected void addPageFmidItem(IPackagingFmidItem packagingFmidItem, boolean activate) {
        try {
            StringBuilder tabid = new StringBuilder();
            tabid.append(Messages.VersionDefinition_EditorFmidItemPage_TabId);
            tabid.append("."); //$NON-NLS-1$
            tabid.append(packagingFmidItem.getFunctionId());
            StringBuilder title = new StringBuilder();
            title.append(Messages.VersionDefinition_EditorFmidItemPage_Title);
            title.append(" "); //$NON-NLS-1$
            title.append(packagingFmidItem.getFunctionId());
            title.append(" - "); //$NON-NLS-1$
            title.append(packagingFmidItem.getFunctionName());
            VersionDefinitionEditorPageFmidItem fmidItemEditorPage =
                    new VersionDefinitionEditorPageFmidItem(tabid.toString(), title.toString());
            fmidItemEditorPage.initialize(this);
            fmidItemEditorPage.setWorkingCopy(fSystemDefinition);
            fmidItemEditorPage.setWorkingCopyFmidItem(packagingFmidItem);
            addPage(fmidItemEditorPage);
            if (activate) {
                setActivePage(tabid.toString());
                setFocus();
            }
        } catch (PartInitException exception) {
            SmpeUIPlugin.log(exception);
        }
    }

    /**
     * Because setRemoveAllWhenShown is true, the menu is emptied before each display, and the
     * listener from getMenuListener fills it again every time.
     */
    protected void createContextMenu(Form form) {
        IMenuManager menuMgr = form.getMenuManager();
        menuMgr.add(new Separator("additions")); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(getMenuListener());
    }

    @Override
    protected void createHeaderContents(IManagedForm headerForm) {
        createContextMenu(headerForm.getForm().getForm());
        super.createHeaderContents(headerForm);
    }

    @Override
    protected Image getHeaderTitleImage() {
        // Archived definitions get a different header icon from active ones.
        if (fSystemDefinition.isArchived()) {
            return SmpeUIPlugin.getImage("icons/obj16/version_arch_obj.gif"); //$NON-NLS-1$
        }
        return SmpeUIPlugin.getImage("icons/obj16/version_obj.gif"); //$NON-NLS-1$
    }

    @Override
    protected String getHeaderTitleText() {
        return Messages.VersionDefinition_Editor_Title;
    }

    @Override
    protected String getHelpId() {
        return "com.ibm.team.enterprise.smpe.ui.editor_versiondefinitiongeneral";
    }

    protected IAction getMenuActionAddFmidItem() {
        // The action opens the add dialog and, on OK with a function selected, creates an FMID
        // item for that function in the version's project area, attaches it to the version and
        // opens its page as the active one.
        return new Action(Messages.VersionDefinition_Editor_Action_Add_FmidItem) {
            @Override
            public void run() {
                // run has no event, so it forwards to runWithEvent with null.
                runWithEvent(null);
            }

            @Override
            @SuppressWarnings("synthetic-access")
            public void runWithEvent(Event event) {
                VersionDefinitionAddFunctionDialog dialog = getMenuActionAddFmidItemDialog();
                if (dialog.open() == Dialog.OK) {
                    IFunctionDefinition packagingFunction = dialog.getFunctionSelected();
                    if (packagingFunction != null) {
                        IFmidItemDefinition packagingFmidItem =
                                PackagingFactory.createFmidItemDefinition();
                        packagingFmidItem.setFunction(packagingFunction);
                        packagingFmidItem.setProjectArea(packagingVersion.getProjectArea());
                        PackagingFactory.addFmidItemDefinition(packagingVersion, packagingFmidItem);
                        addPageFmidItem((IPackagingFmidItem) packagingFmidItem, true);
                    }
                    // Dirty is set whenever the dialog ends with OK, even when no function was
                    // selected and nothing changed.
                    fDirty = true;
                    fireDirtyPropertyChangeEvent();
                }
            }
        };
    }

    protected VersionDefinitionAddFunctionDialog getMenuActionAddFmidItemDialog() {
        return new VersionDefinitionAddFunctionDialog(getSite().getShell(), new FormToolkit(
                Display.getDefault()), packagingVersion, editorInput.getPackagingFunctions());
    }

    protected IAction getMenuActionDeleteFmidItem() {
        // The action opens the delete dialog, asks for confirmation, then removes the first FMID
        // item whose function has the same item id as the selected one.
        return new Action(Messages.VersionDefinition_Editor_Action_Delete_FmidItem) {
            @Override
            public void run() {
                runWithEvent(null);
            }

            @Override
            @SuppressWarnings("synthetic-access")
            public void runWithEvent(Event event) {
                VersionDefinitionDeleteFunctionDialog dialog = getMenuActionDeleteFmidItemDialog();
                if (dialog.open() == Dialog.OK) {
                    IFunctionDefinition packagingFunction = dialog.getFunctionSelected();
                    if (packagingFunction != null) {
                        if (getMenuActionDeleteFmidItemConfirm(packagingFunction)) {
                            for (IFmidItemDefinition packagingFmidItem : packagingVersion
                                    .getFmidItems()) {
                                if (packagingFmidItem.getFunction().sameItemId(packagingFunction)) {
                                    // The page is removed while the item is still in the model;
                                    // the page id comes from the item's function id.
                                    removePageFmidItem((IPackagingFmidItem) packagingFmidItem);
                                    PackagingFactory.removeFmidItemDefinition(packagingVersion,
                                            packagingFmidItem);
                                    // The loop stops right after the item is removed, so the
                                    // for-each never advances over the changed list.
                                    break;
                                }
                            }
                        }
                    }
                    // As with adding, OK alone marks the editor dirty, whether or not anything was
                    // deleted.
                    fDirty = true;
                    fireDirtyPropertyChangeEvent();
                }
            }
        };
    }

    /**
     * Returns true only when the user confirms; the message is bound with the function's id and
     * name.
     */
    protected boolean getMenuActionDeleteFmidItemConfirm(IFunctionDefinition packagingFunction) {
        return MessageDialog.openConfirm(
                getSite().getShell(),
                Messages.VersionDefinition_Editor_Action_Delete_FmidItem_Confirm_Title,
                NLS.bind(Messages.VersionDefinition_Editor_Action_Delete_FmidItem_Confirm_Text,
                        packagingFunction.getId(), packagingFunction.getName()));
    }

    protected VersionDefinitionDeleteFunctionDialog getMenuActionDeleteFmidItemDialog() {
        return new VersionDefinitionDeleteFunctionDialog(getSite().getShell(), new FormToolkit(
                Display.getDefault()), packagingVersion, editorInput.getPackagingFunctions());
    }

    protected IMenuListener getMenuListener() {
        // New action objects are created on each menu display, so every action reads the current
        // packagingVersion when it runs.
        return new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                manager.add(getMenuActionAddFmidItem());
                manager.add(getMenuActionDeleteFmidItem());
            }
        };
    }

    protected IVersionDefinition getOriginalDefinition() {
        return editorInput.getOriginalDefinition();
    }

    public String[] getPackagingFunctionItems() {
        return editorInput.getPackagingFunctionItems();
    }

    public List<IFunctionDefinition> getPackagingFunctions() {
        return editorInput.getPackagingFunctions();
    }

    protected Set<String> getPackagingVersionIds() {
        return editorInput.getPackagingVersionIds();
    }

    protected Set<String> getPackagingVersionNames() {
        return editorInput.getPackagingVersionNames();
    }

    @Override
    public ISystemDefinitionCache getSystemDefinitionCache() {
        return systemDefinitionCache;
    }

    @Override
    protected void handleRefreshComplete() {
        // The modify listener is detached while the text is set, so the programmatic change is not
        // handled as a user edit.
        fSystemDefinitionIdText.removeModifyListener(fIdModifiedListener);
        fSystemDefinitionIdText.setText(fSystemDefinition.getName());
        fSystemDefinitionIdText.addModifyListener(fIdModifiedListener);
        setErrorMessage(fSystemDefinitionIdText, null);
        removeUnsavedFmidItemPages();
        updatePageWorkingCopies((IVersionDefinition) fSystemDefinition);
        handleArchived();
        setPartName();
        // Each page is cast to AbstractVersionDefinitionEditorPageItem, so every page in the
        // editor, including the history page, must be of that type.
        for (Object page : pages) {
            AbstractVersionDefinitionEditorPageItem editorPage =
                    (AbstractVersionDefinitionEditorPageItem) page;
            editorPage.refresh();
            IManagedForm managedForm = editorPage.getManagedForm();
            if (managedForm != null) {
                managedForm.reflow(true);
            }
        }
        if (form != null) {
            form.reflow(true);
        }
        // Dirty is cleared only when the refreshed model has no pending save flag; otherwise
        // handleSaveRequired has already set it.
        if (!handleSaveRequired()) {
            fDirty = false;
            fireDirtyPropertyChangeEvent();
        }
    }

    /**
     * Consumes the model's save-required flag: the first call after the flag is set marks the
     * editor dirty and returns true, and later calls return false until the model sets it again.
     */
    protected boolean handleSaveRequired() {
        // mark editor as dirty if a save is needed
        IPackagingVersion packagingVersion = (IPackagingVersion) this.packagingVersion;
        if (packagingVersion.isSaveRequired()) {
            setDirty(true);
            packagingVersion.setSaveRequired(false);
            return true;
        }
        return false;
    }

    protected boolean isIdChanged() {
        return idChanged;
    }

    @Override
    protected void pageChange(int newPageIndex) {
        super.pageChange(newPageIndex);
    }

    @Override
    protected void performSave(IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask(Messages.VersionDefinition_Editor_Action_Save, 2);
        try {
            ISystemDefinitionModelClient client =
                    (ISystemDefinitionModelClient) getTeamRepository().getClientLibrary(
                            ISystemDefinitionModelClient.class);
            ISystemDefinitionHandle systemDefinitionHandle =
                    client.saveSystemDefinition(fSystemDefinition, monitor);
            // ensure that the editor input always has the latest saved state
            ISystemDefinition systemDefinition =
                    client.fetchSystemDefinitionComplete(systemDefinitionHandle, true, monitor);
            editorInput.initializeEditorInput(systemDefinition);
            fSystemDefinition = editorInput.getSystemDefinition();
            packagingVersion = (IVersionDefinition) fSystemDefinition;
            updatePageWorkingCopies((IVersionDefinition) fSystemDefinition);
            setWorkingCopyForHistory();
            // refresh the node this editor was opened from
            if (fIsNewSystemDefinition || fNameChanged || idChanged) {
                AbstractEnterpriseExtensionsNode node =
                        ((AbstractEditorInput) getEditorInput()).getNode();
                refreshSystemDefinitionNode(node);
            } else {
                AbstractEnterpriseExtensionsNode node =
                        ((AbstractEditorInput) getEditorInput()).getNode();
                if (node instanceof VersionDefinitionsNodeEE) {
                    VersionDefinitionsNodeEE nodeEE = (VersionDefinitionsNodeEE) node;
                    nodeEE.refreshNode(systemDefinition);
                }
            }
            // The flags are reset only after everything above has succeeded, so a save that throws
            // leaves them set for the next attempt.
            idChanged = false;
            fNameChanged = false;
            fIsNewSystemDefinition = false;
        } finally {
            // done is called in the finally block, so the monitor is closed even when the save or
            // fetch throws.
            monitor.done();
        }
    }

    @Override
    protected void postSave(boolean saveSucceeded) {
        if (saveSucceeded) {
            // Saving may have changed the name, so the part name is updated before dirty is
            // cleared.
            setPartName();// due to a possible name change
            setDirty(false);
        }
    }

    @Override
    public void refreshSystemDefinitionItem(IProgressMonitor monitor) {
        // A new definition has nothing stored to fetch, so the refresh is skipped for it.
        if (!fIsNewSystemDefinition) {
            // The definition is taken from the input before fetching, so the fetch uses the
            // input's current definition rather than the editor's working state.
            fSystemDefinition = editorInput.getSystemDefinition();
            try {
                ISystemDefinitionModelClient client =
                        (ISystemDefinitionModelClient) getTeamRepository().getClientLibrary(
                                ISystemDefinitionModelClient.class);
                ISystemDefinition systemDefinition =
                        client.fetchSystemDefinitionComplete(fSystemDefinition, true, monitor);
                // ensure that the editor input always has the latest saved state
                editorInput.initializeEditorInput(systemDefinition);
                fSystemDefinition = editorInput.getSystemDefinition();
                packagingVersion = (IVersionDefinition) fSystemDefinition;
                updatePageWorkingCopies((IVersionDefinition) fSystemDefinition);
                setWorkingCopyForHistory();
            } catch (TeamRepositoryException e) {
                // When the fetch fails, the trace is printed and the editor keeps its current
                // definition and pages.
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the tab id used by addPageFmidItem. When no page has that id nothing happens;
     * otherwise the page is removed and the first page becomes active. Any exception is logged and
     * not thrown.
     */
    protected void removePageFmidItem(IPackagingFmidItem packagingFmidItem) {
        try {
            StringBuilder tabid = new StringBuilder();
            tabid.append(Messages.VersionDefinition_EditorFmidItemPage_TabId);
            tabid.append("."); //$NON-NLS-1$
            tabid.append(packagingFmidItem.getFunctionId());
            IFormPage page = findPage(tabid.toString());
            if (page != null) {
                removePage(page.getIndex());
                setActivePage(0);
                setFocus();
            }
        } catch (Exception exception) {
            SmpeUIPlugin.log(exception);
        }
    }

    protected void removeUnsavedFmidItemPages() {
        // The page list is copied first because removePage changes this.pages while the loop below
        // runs.
        Vector<IFormPage> pages = new Vector<IFormPage>(this.pages);
        List<String> pageIds = new ArrayList<String>();
        pageIds.add(Messages.VersionDefinition_EditorGeneralPage_TabId);
        pageIds.add(Messages.VersionDefinition_EditorHistoryPage_TabId);
        // Only the general page, the history page and pages for FMID items still in the model are
        // kept; for example, with items A and B and pages "<TabId>.A", "<TabId>.B" and
        // "<TabId>.C", only C is removed.
        for (IFmidItemDefinition packagingFmidItem : packagingVersion.getFmidItems()) {
            StringBuilder tabid = new StringBuilder();
            tabid.append(Messages.VersionDefinition_EditorFmidItemPage_TabId);
            tabid.append("."); //$NON-NLS-1$
            tabid.append(((IPackagingFmidItem) packagingFmidItem).getFunctionId());
            pageIds.add(tabid.toString());
        }
        for (IFormPage page : pages) {
            if (!pageIds.contains(page.getId())) {
                // When the page to remove is the one showing, the first page is selected first;
                // indexes are read on each pass because removals shift them.
                if (page.getIndex() == getCurrentPage()) {
                    setActivePage(0);
                    setFocus();
                }
                removePage(page.getIndex());
            }
        }
    }

    /**
     * Returns false when a message is added and true when the error is cleared. A null control
     * falls back to the id text field when adding a message, and a null control with a null
     * message does nothing and returns true.
     */
    protected boolean setErrorMessage(Control control, String message) {
        if (control != null) {
            if (message != null) {
                addErrorMessage(control, message, control);
                return false;
            }
            removeErrorMessage(control, control);
            return true;
        }
        if (message != null) {
            addErrorMessage(fSystemDefinitionIdText, message, fSystemDefinitionIdText);
            return false;
        }
        return true;
    }

    protected void setIdChanged(boolean idChanged) {
        this.idChanged = idChanged;
    }

    /**
     * Each page receives the new definition. FMID pages also look up the matching item in it
     * through getFmidItem with their old item, so they move from the old definition's item to the
     * new one.
     */
    protected void updatePageWorkingCopies(IVersionDefinition definition) {
        for (Object page : pages) {
            AbstractVersionDefinitionEditorPageItem editorPage =
                    (AbstractVersionDefinitionEditorPageItem) page;
            editorPage.setWorkingCopy(definition);
            if (page instanceof VersionDefinitionEditorPageFmidItem) {
                VersionDefinitionEditorPageFmidItem fmidPage =
                        (VersionDefinitionEditorPageFmidItem) page;
                fmidPage.setWorkingCopyFmidItem(definition
                        .getFmidItem(fmidPage.getWorkingCopyFmidItem()));
            }
        }
    }

    /**
     * The name is required. A changed name that differs from the original name and is already
     * among existing version names is rejected: with original "V1", existing names {V1, V2} and
     * the name edited to "V2", the check fails, while "V1" passes because it equals the original.
     */
    protected boolean validate() {
        boolean ok = true;
        IPackagingVersion packagingVersion = (IPackagingVersion) this.packagingVersion;
        if (!packagingVersion.hasName()) {
            ok =
                    setErrorMessage(fSystemDefinitionIdText,
                            Messages.VersionDefinition_Validation_Required_Name);
        } else if (fNameChanged
                && !fSystemDefinition.getName().equals(
                        editorInput.getOriginalDefinition().getName())
                && editorInput.getPackagingVersionNames().contains(fSystemDefinition.getName())) {
            ok =
                    setErrorMessage(fSystemDefinitionIdText,
                            Messages.VersionDefinition_Validation_Original_Name);
        } else {
            setErrorMessage(fSystemDefinitionIdText, null);
        }
        // Every page's validate runs, even after an earlier one fails.
        for (Object page : pages) {
            if (!((AbstractVersionDefinitionEditorPageItem) page).validate()) {
                ok = false;
            }
        }
        // The base FMID is set only when everything is valid: the item matching the base function
        // when one is set, otherwise the first item marked as base. When no item matches, the base
        // FMID is left unchanged.
        if (ok) {
            IFmidItemDefinition fmidItem;
            if (packagingVersion.hasBaseFunction()) {
                for (Iterator it = packagingVersion.getFmidItems().iterator(); it.hasNext();) {
                    fmidItem = (IFmidItemDefinition) it.next();
                    if (fmidItem.getFunction().sameItemId(packagingVersion.getBaseFunction())) {
                        packagingVersion.setBaseFmid(fmidItem);
                        break;
                    }
                }
            } else {
                for (Iterator it = packagingVersion.getFmidItems().iterator(); it.hasNext();) {
                    fmidItem = (IFmidItemDefinition) it.next();
                    if (fmidItem.isBase()) {
                        packagingVersion.setBaseFmid(fmidItem);
                        break;
                    }
                }
            }
        }
        return ok;
    }

}
