/*
 * A form page that places a search criteria part, which the subclass provides, inside a titled
 * section and pushes every edit of that part into the query working copy. It listens for any
 * working copy change and re-applies enablement: the part is disabled while the copy is busy, and
 * the repository combo can change only while a query is being created. getDefaultRepository picks
 * a repository from the working copy's wrapper, then from the editor input, then from a fallback
 * in AbstractSearchAction. dispose unregisters the listener and drops the working copy reference.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query;

import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditorPage;
import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryCombo;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public abstract class ScmQuerySearchCriteriaPage extends ScmItemEditorPage {

    private ScmQueryWorkingCopy fWorkingCopy;
    private Section        fSearchCriteriaSection;
    private AbstractSearchCriteriaPart   fSearchCriteriaPart;
    
    /**
     * Reacts to every property change without filtering, because enablement depends on both the
     * busy and the creation state.
     */
    private IChangeListener fChangeListener = new IChangeListener() {
        public void changed(final Object source, final Object property) {
            updateEnablement();
        }
    };

    public ScmQuerySearchCriteriaPage(final FormEditor editor, final String pageId, final ScmQueryWorkingCopy workingCopy, IOperationRunner runner) {
        super(editor, pageId, Messages.ScmQuerySearchCriteriaPage_PAGE_TITLE, runner);
        this.fWorkingCopy = workingCopy;
        // Registered before any widgets exist, so updateEnablement must tolerate a null criteria
        // part; it simply skips the update.
        fWorkingCopy.addListener(fChangeListener);
    }

    @Override
    protected void createFormContent(final IManagedForm managedForm) {
        final ScrolledForm form = managedForm.getForm();
        final Composite body = form.getBody();
        // Two-column body; the criteria section below spans both columns and grabs horizontal
        // space only.
        GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(LayoutConstants2.getFormBodyMargins()).spacing(LayoutConstants2.getFormBodySpacing()).applyTo(body);
        fSearchCriteriaSection = createSearchCriteriaSection(body);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fSearchCriteriaSection);
        // Applies the initial enablement once the part exists, since no change event may arrive
        // before the user interacts.
        updateEnablement();
    }

    /**
     * @return The working copy of for the page.
     */
    public ScmQueryWorkingCopy getWorkingCopy() {
        return fWorkingCopy;
    }
    
    /**
     * @return The team repository.
     */
    protected ITeamRepository getDefaultRepository() {
    	// Precedence: the working copy's wrapper first, then a ScmQueryEditorInput, then
    	// AbstractSearchAction.getRepository(null). For example, a new query whose input has no
    	// default repository ends with the fallback.
    	ITeamRepository repo = null;
    	if (getWorkingCopy().getQueryItemWrapper() != null) {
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
    
    private Section createSearchCriteriaSection(final Composite parent) {
        ScmQueryWorkingCopy workingCopy = getWorkingCopy();
        // Assumes the managed form was built with a FileSystemEditorToolkit; any other toolkit
        // fails this cast with a ClassCastException.
        FileSystemEditorToolkit toolkit = (FileSystemEditorToolkit) getManagedForm().getToolkit();
        final Section queryCriteriaSection =
                createSection(toolkit, parent, Section.TITLE_BAR, Messages.ScmQuerySearchCriteriaPage_SEARCH_CRITERIA_SECTION_TITLE);

        final Composite searchCriteriaComposite = toolkit.createComposite(queryCriteriaSection);
        queryCriteriaSection.setClient(searchCriteriaComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).spacing(LayoutConstants.getSpacing()).applyTo(searchCriteriaComposite);
        // The site adapts the composite for the criteria part; its naming and status methods are
        // no-ops.
        EditorPageControlSite site = new EditorPageControlSite(searchCriteriaComposite);
        fSearchCriteriaPart = createSearchCriteriaPart(site);
        // Only update the workingCopy query the first time (before listener is added!)
        if ( workingCopy.getOriginalQuerySearchCriteria() == null ) { 
        	workingCopy.setQuerySearchCriteria(fSearchCriteriaPart.getResult());
        }
        // From here on, each criteria update replaces the working copy's criteria with the part's
        // current result.
        fSearchCriteriaPart.addListener(new AbstractSearchCriteriaPart.ISearchCriteriaListener() {
			@Override
			public void searchCriteriaUpdated() {
				getWorkingCopy().setQuerySearchCriteria(fSearchCriteriaPart.getResult());
			}
        });
        
        return queryCriteriaSection;
    }

    protected abstract AbstractSearchCriteriaPart createSearchCriteriaPart(EditorPageControlSite site);

    private void updateEnablement() {
    	// A null section means the form content is not yet built, so execution continues and the
    	// null-part check below skips the update.
    	if (fSearchCriteriaSection != null && fSearchCriteriaSection.isDisposed()) {
    		return;	// The UI has been disposed
    	}
    	
        if (fSearchCriteriaPart != null) {
            boolean isBusy = fWorkingCopy.isBusy();
            boolean isCreation = fWorkingCopy.isCreation();
            
            // Example: idle and editing an existing query gives an enabled part but a disabled
            // repository combo; busy disables both.
            fSearchCriteriaPart.setEnabled(!isBusy);
            
            RepositoryCombo repoCombo = fSearchCriteriaPart.getRepositoryCombo();
            if (repoCombo != null) {
                // Changing repository of existing query is not a supported operation. 
            	repoCombo.setEnabled(!isBusy && isCreation);
            }
        }
    }
    
    @Override
    public void dispose() {
    	// The listener is removed before the field is cleared, because removal needs the working
    	// copy.
    	fWorkingCopy.removeListener(fChangeListener);
		fWorkingCopy = null;
    	fChangeListener = null;	// Remove strong ref to outer class
		initialize(null);
		super.dispose();
	}

	/**
	 * Minimal control site for hosting the criteria part on an editor page. Mnemonics come from a
	 * generator wrapping NullMnemonicGenerator, and closing, status, name and content description
	 * requests are ignored.
	 */
	public class EditorPageControlSite extends AbstractControlSite {
        public EditorPageControlSite(Composite theControl) {
            super(theControl);
        }
        
        protected MnemonicGenerator createMnemonicGenerator() {
            return new MnemonicGenerator(new NullMnemonicGenerator());
        }
        
        public void close() {
            // Not currently needed for the search criteria part
        }
        
        public void setStatus(IStatus statusMessage) {
            // Not currently needed for the search criteria part
        }
        
        @Override
        public void setName(String newName) {
            // not needed for search criteria part.         
        }
        
        @Override
        public void setContentDescription(String contentDescription) {
            // Not needed for search criteria part.     
        }
    }
}
