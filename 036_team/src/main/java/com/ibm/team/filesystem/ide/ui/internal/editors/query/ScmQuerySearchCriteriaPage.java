/*
 * Editor page that hosts a search criteria part (supplied by a subclass through
 * createSearchCriteriaPart) and keeps it in step with an ScmQueryWorkingCopy. Edits in the part
 * flow into the working copy through fUIChangeListener. Changes in the working copy come back
 * through fChangeListener, which rebuilds the whole section when the criteria are reinitialised
 * and refreshes enablement on every change. The working-copy listener is registered in the
 * constructor and removed in dispose. createFormContent must run before either listener can touch
 * the UI.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query;

import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditorPage;
import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryCombo;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.parts.NullMnemonicGenerator;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.AbstractControlSite;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public abstract class ScmQuerySearchCriteriaPage extends ScmItemEditorPage {
    private ScmQueryWorkingCopy fWorkingCopy;
    private Composite fPageBody;
    private Section fSearchCriteriaSection;
    private AbstractSearchCriteriaPart fSearchCriteriaPart;
    private AbstractSearchCriteriaPart.ISearchCriteriaListener fUIChangeListener;

    /**
     * Runs for every working-copy property change. Only INIT_QUERY_SEARCH_CRITERIA rebuilds the
     * section, and that only after the page content exists.
     */
    private IChangeListener fChangeListener = new IChangeListener() {
        public void changed(Object source, Object property) {
            if (property == ScmQueryWorkingCopy.PROPERTY.INIT_QUERY_SEARCH_CRITERIA) {
                if (fSearchCriteriaSection != null) {
                    //look for input changes and set or reset search criteria on the UI as required
                    disposeUiChangeListener();
                    fSearchCriteriaSection.dispose();
                    fSearchCriteriaSection = createSearchCriteriaSection(fPageBody);
                    // The parent needs a new layout because the replacement section is created
                    // after the section it replaces was disposed.
                    fSearchCriteriaSection.getParent().layout();
                }
            }
            updateEnablement();
        }
    };

    public ScmQuerySearchCriteriaPage(FormEditor editor, String pageId, ScmQueryWorkingCopy workingCopy, IOperationRunner runner) {
        super(editor, pageId, Messages.ScmQuerySearchCriteriaPage_PAGE_TITLE,
                runner);

        fWorkingCopy = workingCopy;
        fWorkingCopy.addListener(fChangeListener);
    }

    @Override
    protected void createFormContent(IManagedForm managedForm) {
        ScrolledForm form = managedForm.getForm();
        fPageBody = form.getBody();
        // The page body uses two columns; the criteria section spans both.
        GridLayoutFactory.fillDefaults().numColumns(2)
        .extendedMargins(LayoutConstants2.getFormBodyMargins())
        .spacing(LayoutConstants2.getFormBodySpacing()).applyTo(fPageBody);

        fSearchCriteriaSection = createSearchCriteriaSection(fPageBody);
        updateEnablement();
    }

    public ScmQueryWorkingCopy getWorkingCopy() {
        return fWorkingCopy;
    }

    /**
     * Picks the repository in order: the working copy's current query, then the editor input (its
     * wrapper or default repository), and finally AbstractSearchAction.getRepository(null) when
     * both give null.
     */
    protected ITeamRepository getDefaultRepository() {
        ITeamRepository repo = null;
        if (getWorkingCopy().getQueryItemWrapper() != null) {
            //use current queryItem's repo
            repo = getWorkingCopy().getQueryItemWrapper().getRepository();
        } else if (getEditorInput() instanceof ScmQueryEditorInput) {
            ScmQueryEditorInput input = (ScmQueryEditorInput) getEditorInput();
            repo = input.getRepository();
        }

        if (repo == null) {
            repo = AbstractSearchAction.getRepository(null);
        }

        return repo;
    }

    private Section createSearchCriteriaSection(Composite parent) {

        final ScmQueryWorkingCopy workingCopy = getWorkingCopy();
        FileSystemEditorToolkit toolkit = (FileSystemEditorToolkit) getManagedForm().getToolkit();
        Section queryCriteriaSection = createSection(toolkit, parent, Section.TITLE_BAR, Messages.ScmQuerySearchCriteriaPage_SEARCH_CRITERIA_SECTION_TITLE);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(queryCriteriaSection);
        Composite searchCriteriaComposite = toolkit.createComposite(queryCriteriaSection);
        queryCriteriaSection.setClient(searchCriteriaComposite);

        GridLayoutFactory.fillDefaults().numColumns(2).spacing(LayoutConstants.getSpacing())
        .applyTo(searchCriteriaComposite);

        EditorPageControlSite site = new EditorPageControlSite(searchCriteriaComposite);
        final AbstractSearchCriteriaPart searchCriteriaPart = createSearchCriteriaPart(site);
        fSearchCriteriaPart = searchCriteriaPart;

        // A new query has no original criteria yet. Seeding it from the part's first result makes
        // the part's defaults the starting point that later edits are compared with.
        if (workingCopy.getOriginalQuerySearchCriteria() == null)
        {
            //if we do not have a search criteria then populate the original and working copy
            workingCopy.setQuerySearchCriteria(fSearchCriteriaPart.getResult());
        }

        fUIChangeListener = new AbstractSearchCriteriaPart.ISearchCriteriaListener() {
            @Override
            public void searchCriteriaUpdated() {
                // Checks the field, which always refers to the current section, so updates are
                // ignored once that section is disposed. A null result from the part leaves the
                // working copy unchanged.
                if (!fSearchCriteriaSection.isDisposed()) {
                    AbstractSearchInput part = fSearchCriteriaPart.getResult();
                    if (part != null) {
                        getWorkingCopy().setQuerySearchCriteria(
                                part);
                    }
                }
            }
        };

        fSearchCriteriaPart.addListener(fUIChangeListener);
        // Also unhooks the listener when the section is disposed other than by a rebuild, for
        // example when the whole form goes away.
        queryCriteriaSection.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                if (searchCriteriaPart != null
                        && fUIChangeListener != null) {
                    searchCriteriaPart.removeListener(fUIChangeListener);
                }
            }
        });
        return queryCriteriaSection;
    }

    private void disposeUiChangeListener() {
        if (fSearchCriteriaPart != null
                && fUIChangeListener != null) {
            fSearchCriteriaPart.removeListener(fUIChangeListener);
        }
    }

    protected abstract AbstractSearchCriteriaPart createSearchCriteriaPart(EditorPageControlSite site);

    private void updateEnablement() {
        // Nothing to update once the section's widgets are gone; a null section (before
        // createFormContent) still falls through, but the part is null then too.
        if (fSearchCriteriaSection != null && fSearchCriteriaSection.isDisposed()) {
            return;
        }

        if (fSearchCriteriaPart != null) {
            boolean isBusy = fWorkingCopy.isBusy();
            boolean isCreation = fWorkingCopy.isCreation();
            //disable the criteria part while the working copy is busy
            fSearchCriteriaPart.setEnabled(!isBusy);
            RepositoryCombo repoCombo = fSearchCriteriaPart.getRepositoryCombo();
            if (repoCombo != null) {
                // The repository can only be chosen for a new query. For an existing query it
                // stays fixed even when the page is idle.
                repoCombo.setEnabled(!isBusy && isCreation);
            }
        }
    }

    @Override
    public void dispose() {
        // Listeners are removed before the references are cleared so neither side calls back into
        // a half-disposed page.
        disposeUiChangeListener();
        fWorkingCopy.removeListener(fChangeListener);
        fWorkingCopy = null;
        fChangeListener = null;
        initialize(null);
        super.dispose();
    }

    /**
     * Control site hosting the search criteria part inside the editor page.
     */
    public class EditorPageControlSite extends AbstractControlSite {

        public EditorPageControlSite(Composite theControl) {
            super(theControl);
        }

        @Override
        public void close() {
        }

        public void setStatus(IStatus statusMessage) {
        }

        @Override
        public void setName(String newName) {
        }

        @Override
        public void setContentDescription(String contentDescription) {
        }

        //override the mnemonic creator, the site does not provide UI (no visible parent)
        protected MnemonicGenerator createMnemonicGenerator() {
            return new MnemonicGenerator(new NullMnemonicGenerator());
        }

    }
}
