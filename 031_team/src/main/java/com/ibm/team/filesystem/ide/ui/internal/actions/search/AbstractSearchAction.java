/*
 * Lets the user enter search criteria in a wizard and shows the results in an Eclipse search view,
 * and also reruns saved query items. A subclass turns the selected element into the input of a
 * criteria part, and promptAndSearch hosts that part on a SearchWizardPageHost inside a wizard
 * dialog. When the wizard finishes, the part's result goes to an IPartResult, which by default
 * calls openSearch. openSearch reruns an existing result view for the same input, or computes a
 * search name in a background operation and then starts a new PartSearchQuery on the display.
 * Saved query wrappers skip the wizard: each run method rebuilds UI criteria from the stored
 * search DTO and calls openSearch directly.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.search;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.ui.wrapper.BaselineQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.LockQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotQueryWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceQueryWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchPage;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchView;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchView;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchView;
import com.ibm.team.internal.filesystem.ui.views.search.snapshot.SnapshotSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.snapshot.SnapshotSearchView;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.WorkspaceSearchView;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.databinding.DatabindingUtil;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSearchQuery;
import com.ibm.team.repository.rcp.ui.internal.parts.WizardPageHost;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;
import com.ibm.team.repository.rcp.ui.parts.PartFactory;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.wizards.IRunnableWithResult;
import com.ibm.team.repository.rcp.ui.wizards.WizardUtil;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.ILockSearchCriteria;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.dto.NameFilter;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Each concrete action supplies a SearchActionArgs describing its part, wizard and result view,
 * and implements createPartInput; the static helpers can also be called without an action
 * instance.
 */
public abstract class AbstractSearchAction extends AbstractActionDelegate {

    /**
     * A subclass of the WizardPageHost used for with the certain exceptions.
     * One, the {@link SearchWizardPageHost#createMnemonicGenerator()} method
     * is overridden to create a {@link MnemonicGenerator} for our search wizards.
     * 
     * The second reason that we need to subclass the {@link WizardPageHost} is so
     * that we can listen for validation errors on the part itself and propagate them
     * up to the wizard
     */
    private static final class SearchWizardPageHost extends WizardPageHost {
        private SearchWizardPageHost(String pageName, ImageDescriptor titleImage, Object input, IPartFactory partFactory) {
            super(pageName, titleImage, input, partFactory);
        }

        /**
         * The search button's mnemonic is reserved first, so the letters assigned to the part's
         * own controls cannot clash with it.
         */
        protected MnemonicGenerator createMnemonicGenerator() {
            MnemonicGenerator mnemonics = new MnemonicGenerator(true);
            mnemonics.reserve(LegacyActionTools.extractMnemonic(Messages.ChangeSetSearchCriteriaPart_searchButton));
            return mnemonics;
        }

        protected void createBody(Composite parent) {
            // The part is read only after super.createBody has run; parts that are not
            // AbstractSearchCriteriaPart get no validation binding.
            super.createBody(parent);
            AbstractPart part = this.getPart();
            if (part instanceof AbstractSearchCriteriaPart) {
                // This is necessary to listen for validation events on the part itself and propagate them back up to the wizard.
                AbstractSearchCriteriaPart searchPart = (AbstractSearchCriteriaPart)part;
                DatabindingUtil.bindMessage(this, searchPart.getValidationStatus());
            }
        }

    }

    /**
     * Immutable settings for one kind of search. partClass is instantiated through a PartFactory
     * for the wizard page, wizardTitle serves as both page and dialog title, helpContextId goes to
     * the wizard dialog, and searchViewImage with searchViewClass are used when the result is
     * opened.
     */
    public static class SearchActionArgs {
        public final Class partClass;

        public final String wizardTitle;

        public final ImageDescriptor wizardTitleImage;

        public final String helpContextId;

        public final ImageDescriptor searchViewImage;

        public final Class<? extends AbstractSearchPage> searchViewClass;

        /**
         * The parameter order differs from the field order: helpContextId comes third and
         * wizardTitleImage fourth, so callers must pass them in that order.
         */
        public SearchActionArgs(Class partClass, String wizardTitle, String helpContextId, ImageDescriptor wizardTitleImage, ImageDescriptor searchViewImage, 
                Class<? extends AbstractSearchPage> searchViewClass) {
            super();
            this.partClass = partClass;
            this.wizardTitle = wizardTitle;
            this.wizardTitleImage = wizardTitleImage;
            this.helpContextId = helpContextId;
            this.searchViewImage = searchViewImage;
            this.searchViewClass = searchViewClass;
        }
    }

    /**
     * Set once by the constructor and reused on every run of this action.
     */
    private SearchActionArgs searchActionArgs;

    public AbstractSearchAction(SearchActionArgs searchActionArgs) {
        super();
        this.searchActionArgs = searchActionArgs;

    }

    /**
     * Only the first selected element is used, and it is null for an empty selection; the shell
     * and page parameters are not used, because the UI context comes from getContext.
     */
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        final Object firstElement = selection.getFirstElement();
        Object partInput = createPartInput(firstElement);
        promptAndSearch(getContext(), searchActionArgs, partInput);
    }

    /**
     * Default path: the criteria the user confirms are passed straight to openSearch with the view
     * image and class from searchActionArgs.
     */
    public static void promptAndSearch(final UIContext context, final SearchActionArgs searchActionArgs, Object partInput) {
        IPartResult<AbstractSearchInput> partResult = new IPartResult<AbstractSearchInput>() {
            public void setResult(AbstractSearchInput result) {
                AbstractSearchAction.openSearch(context, searchActionArgs.searchViewImage, result, searchActionArgs.searchViewClass);
            }
            
        };
        promptAndSearch(context.getShell(), searchActionArgs, partInput, partResult);
    }

    /**
     * wizardTitle is passed twice, once as the page title and once as the dialog title, so both
     * always show the same text.
     */
    public static <T extends AbstractSearchInput> void promptAndSearch(Shell shell, final SearchActionArgs searchActionArgs, Object partInput, IPartResult<T> partResult) {
        promptAndSearch(partInput, searchActionArgs.partClass, searchActionArgs.wizardTitle, searchActionArgs.wizardTitleImage, shell, 
                searchActionArgs.wizardTitle, searchActionArgs.helpContextId, partResult);
    }

    /**
     * Resolves the repository in three steps: the element itself if it is a repository, otherwise
     * the repository of a process area, otherwise the client's default. For example, a plain
     * String, or an IProcessAreaHandle that is not also an IProcessArea, yields the default
     * repository.
     */
    public static ITeamRepository getRepository(Object firstElement) {
        ITeamRepository repo = null;
        if (firstElement instanceof ITeamRepository) {
            repo = (ITeamRepository) firstElement;
        }
        else if (firstElement instanceof IProcessArea) {
            IProcessArea ta = (IProcessArea) firstElement;
            repo = ClientRepositoryUtil.getRepository(ta);
        }
        
        if (repo == null) { 
            repo = ClientRepositoryUtil.getDefaultRepository();
        }
        return repo;
    }

    /**
     * Receives the first selected element, possibly null, and returns whatever input the
     * configured criteria part expects.
     */
    protected abstract Object createPartInput(Object element);
    
    /**
     * Pairs a process area handle from a team navigator node with the repository resolved for it,
     * so a subclass can prefill criteria scoped to that area.
     */
    public static class InputFromDomainSubtree {
        private ITeamRepository repository;
        private IProcessAreaHandle processAreaHandle;

        public InputFromDomainSubtree(ITeamRepository repository, IProcessAreaHandle processAreaHandle) {
            this.repository = repository;
            this.processAreaHandle = processAreaHandle;
        }

        public ITeamRepository getRepository() {
            return repository;
        }

        public IProcessAreaHandle getProcessAreaHandle() {
            return processAreaHandle;
        }
    }

    /**
     * Returns null unless the object is a DomainSubtreeRoot whose category element is a process
     * area handle; the repository is resolved through getRepository, so it may be the default
     * repository.
     */
    public static InputFromDomainSubtree getInputFromDomainSubtree(Object o) {
        if (o instanceof DomainSubtreeRoot) {
            DomainSubtreeRoot dsr = (DomainSubtreeRoot) o;
            Object categoryElement = dsr.getCategoryElement();
            if (categoryElement instanceof IProcessAreaHandle) {
                IProcessAreaHandle handle = (IProcessAreaHandle) categoryElement;
                ITeamRepository repository = getRepository(handle);
                return new InputFromDomainSubtree(repository, handle);
            }
        }
        return null;
    }

    /**
     * Every search type uses the same page name and the same description text; only the title,
     * image and part class vary.
     */
    private static SearchWizardPageHost createWizardPage(Object partInput, Class partClass, String wizardTitle, ImageDescriptor wizardTitleImage) {
        SearchWizardPageHost wizardPage = new SearchWizardPageHost("SearchCriteria", wizardTitleImage, partInput, new PartFactory(partClass));
        wizardPage.setDescription(Messages.ChangeSetSearchCriteriaWizardPage_pageDescription);
        wizardPage.setTitle(wizardTitle);
        return wizardPage;
    }

    public static <T extends AbstractSearchInput> void promptAndSearch(Object partInput, Class partClass, String wizardTitle, 
            ImageDescriptor wizardTitleImage, Shell shell, String dialogTitle, String helpContextId, final IPartResult<T> result) {
        final SearchWizardPageHost wizardPage = createWizardPage(partInput, partClass, wizardTitle, wizardTitleImage);
        // The search button label becomes the wizard's finish label, which is why
        // SearchWizardPageHost reserves its mnemonic.
        WizardUtil.open(shell, dialogTitle, Messages.ChangeSetSearchCriteriaPart_searchButton, false, wizardPage, new IRunnableWithResult<Boolean>() {
            // Runs on finish: the result is delivered only when the hosted part is an
            // AbstractSearchCriteriaPart, and true is returned whether or not a result was
            // delivered.
            public Boolean run() {
                AbstractPart part = wizardPage.getPart();
                if (part instanceof AbstractSearchCriteriaPart) {
                    AbstractSearchCriteriaPart<T> searchPart = (AbstractSearchCriteriaPart<T>)part;
                    result.setResult(searchPart.getResult());
                }
                return true;
            }
        }, helpContextId);
    }

    /**
     * Chooses between two paths. If a result view already shows a query for this input, that query
     * is rerun into the same view on the context's display. Otherwise, a user operation computes
     * the search name, which takes a progress monitor and may fail with repository exceptions, and
     * then opens a new query through the Display overload.
     */
    public static void openSearch(final UIContext context, final ImageDescriptor image, final AbstractSearchInput input,
            final Class<? extends AbstractSearchPage> clazz) {
        PartSearchQuery.ExistingSearchView searchView = PartSearchQuery.findSearchResultViewPart(input);
        if (searchView != null) {
            final PartSearchQuery query = searchView.getPartSearchQuery();
            final ISearchResultViewPart srvp = searchView.getSearchResultViewPart();
            SWTUtil.greedyExec(context.getDisplay(), new Runnable() {
                public void run() {
                    NewSearchUI.runQueryInBackground(query, srvp);
                }
            });
        } else {
            context.getUserOperationRunner().enqueue(Messages.AbstractSearchInput_computingSearchNameJobName, new RepositoryOperation() {
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException,
                        OperationFailedException {
                    Display display = context.getDisplay();
                    String searchName = input.getSearchName(monitor);
                    AbstractSearchAction.openSearch(display, image, searchName, input, clazz);
                }
            });
        }
    }

    /**
     * searchName is used for both name arguments of the query; PartFactory(clazz) creates the
     * result page, and the query is started from the given display.
     */
    public static void openSearch(final Display display, final ImageDescriptor image, final String searchName, final Object input, final Class clazz) {
        final PartSearchQuery query = new PartSearchQuery(display, input, searchName, searchName, image, new PartFactory(clazz));
        SWTUtil.greedyExec(display, new Runnable() {
            public void run() {
                NewSearchUI.runQueryInBackground(query);
            }
        });
    }

    /**
     * Given a query wrapper, open the query with the appropriate
     * search view.
     */
    public static void openSearch(UIContext uiContext, QueryItemWrapper wrapper) {
        // Dispatches on the concrete wrapper type in a fixed order; a wrapper matching none of
        // these types is ignored.
        if (wrapper instanceof BaselineQueryWrapper) {
            runBaselineQuery(uiContext, (BaselineQueryWrapper)wrapper);
        }
        else if (wrapper instanceof ChangeSetQueryWrapper) {
            runChangeSetQuery(uiContext, (ChangeSetQueryWrapper) wrapper);
        }
        else if (wrapper instanceof ComponentQueryWrapper) {
            runComponentQuery(uiContext, (ComponentQueryWrapper) wrapper);
        }
        else if (wrapper instanceof LockQueryWrapper) {
            runLockQuery(uiContext, (LockQueryWrapper) wrapper);
        }
        else if (wrapper instanceof SnapshotQueryWrapper) {
            runSnapshotQuery(uiContext, (SnapshotQueryWrapper) wrapper);
        }
        else if (wrapper instanceof WorkspaceQueryWrapper) {
            runWorkspaceQuery(uiContext, (WorkspaceQueryWrapper) wrapper);
        }
    }
    
    public static void runBaselineQuery(UIContext uiContext, BaselineQueryWrapper wrapper) {
    }
    
    /**
     * The stored change-set criteria are reused as saved, but the result limit comes from the
     * current ChangeSetSearchCriteriaPart setting rather than from the query item.
     */
    public static void runChangeSetQuery(UIContext uiContext, ChangeSetQueryWrapper wrapper) {
        ITeamRepository repo = wrapper.getRepository();
        IQueryItem query = wrapper.getQueryItem();
        IChangeSetSearchCriteria searchCriteria = (IChangeSetSearchCriteria) query.getSearchCriteria();    
        int maxResults = ChangeSetSearchCriteriaPart.getChangeSetSearchMaxResults();
        ChangeSetSearchCriteria criteria = new ChangeSetSearchCriteria(repo, searchCriteria, maxResults);
        openSearch(uiContext, ImagePool.QUERY_CHANGE_SET, criteria, ChangeSetSearchView.class);
    }

    /**
     * A missing name filter, or a filter with no pattern, becomes an empty prefix. With no owner
     * the null contributor item id is used, and when several owners are stored only the first is
     * applied; for example, owners [A, B] search for A alone.
     */
    public static void runComponentQuery(UIContext uiContext, ComponentQueryWrapper wrapper) {
        ITeamRepository repo = wrapper.getRepository();
        IQueryItem query = wrapper.getQueryItem();
        IComponentSearchCriteria searchCriteria = (IComponentSearchCriteria) query.getSearchCriteria();    
        String nameStartsWith = ""; //$NON-NLS-1$
        NameFilter nameFilter = searchCriteria.getOptionalNameFilter();
        if (nameFilter != null && nameFilter.getMatchPattern() != null) {
            nameStartsWith = nameFilter.getMatchPattern();
        }
        ItemId<? extends IAuditable> owner = ItemId.getNullItem(IContributor.ITEM_TYPE);
        if (searchCriteria.getFilterByOwnerOptional().size() > 0) {
            owner = ItemId.create((IItemHandle) searchCriteria.getFilterByOwnerOptional().get(0));
        }
        ComponentSearchCriteria criteria = new ComponentSearchCriteria(repo, null, nameStartsWith, owner);
        openSearch(uiContext, ImagePool.QUERY_COMPONENT, criteria, ComponentSearchView.class);
    }

    /**
     * Streams, components and contributor are copied from the stored lock criteria, and the result
     * limit comes from the current LockSearchCriteriaPart setting.
     */
    public static void runLockQuery(UIContext uiContext, LockQueryWrapper wrapper) {
        ITeamRepository repo = wrapper.getRepository();
        IQueryItem query = wrapper.getQueryItem();
        ILockSearchCriteria searchCriteria = (ILockSearchCriteria) query.getSearchCriteria();    
        int maxResults = LockSearchCriteriaPart.getLockSearchMaxResults();
        Collection<SiloedItemId<IVersionable>> versionableHandles = Collections.emptyList();
        searchCriteria.getVersionables();
        LockSearchCriteria criteria = new LockSearchCriteria(repo, 
                searchCriteria.getStreams(), 
                searchCriteria.getComponents(), 
                searchCriteria.getContributor(), 
                versionableHandles,
                maxResults);
        openSearch(uiContext, ImagePool.QUERY_LOCK, criteria, LockSearchView.class);
    }

    /**
     * Conversion from the stored DTO is left entirely to
     * SnapshotSearchCriteria.createFromSearchCriteriaDTO, using the wrapper's repository.
     */
    public static void runSnapshotQuery(UIContext uiContext, SnapshotQueryWrapper wrapper) {
        IBaselineSetSearchCriteria searchCriteriaDTO = (IBaselineSetSearchCriteria) wrapper.getQueryItem().getSearchCriteria();
        SnapshotSearchCriteria uiSearchCriteria = SnapshotSearchCriteria.createFromSearchCriteriaDTO(wrapper.getRepository(), searchCriteriaDTO);
        openSearch(uiContext, ImagePool.QUERY_SNAPSHOT, uiSearchCriteria, SnapshotSearchView.class);
    }
    
    /**
     * The kind checked below picks only the type value and the icon; the criteria themselves come
     * from createFromSearchCriteriaDTO with a null second argument.
     */
    public static void runWorkspaceQuery(UIContext uiContext, ITeamRepository repo, IQueryItem query) {
        IWorkspaceSearchCriteria searchCriteria = (IWorkspaceSearchCriteria) query.getSearchCriteria();    
        PlaceSearchCriteria criteria = PlaceSearchCriteria.createFromSearchCriteriaDTO(repo, null, searchCriteria);
        // TYPE_ANY == either, TYPE_WORKSPACE == workspace, TYPE_STREAM == stream
        Object type = PlaceSearchCriteria.TYPE_ANY;
        // workspace kind 2 selects workspaces, 1 selects streams
        if (2 == searchCriteria.getWorkspaceKind()) {
            type = PlaceSearchCriteria.TYPE_WORKSPACE;
        }
        else if (1 == searchCriteria.getWorkspaceKind()) {
            type = PlaceSearchCriteria.TYPE_STREAM;
        }
        // Only TYPE_WORKSPACE gets the workspace icon. Kind 2 gives the workspace icon, kind 1
        // gives the stream icon, and any other kind, such as 0, stays TYPE_ANY and also gets the
        // stream icon.
        ImageDescriptor icon = PlaceSearchCriteria.TYPE_WORKSPACE == type ? ImagePool.QUERY_WORKSPACE : ImagePool.QUERY_STREAM;
        openSearch(uiContext, icon, criteria, WorkspaceSearchView.class);   
    }

    /**
     * Unwraps the repository and query item and delegates to the overload above, which can also be
     * called without a wrapper.
     */
    public static void runWorkspaceQuery(UIContext uiContext, WorkspaceQueryWrapper wrapper) {
        ITeamRepository repo = wrapper.getRepository();
        IQueryItem query = wrapper.getQueryItem();
        runWorkspaceQuery(uiContext, repo, query);
    }
}
