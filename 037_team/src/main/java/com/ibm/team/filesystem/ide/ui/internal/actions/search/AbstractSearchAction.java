/*
 * Turns a workbench selection into a search. A subclass builds the criteria part's input from the
 * first selected element, and a wizard page hosting that part is opened in a dialog. On finish,
 * the part's result goes to an IPartResult callback. The default callback either reruns a query
 * already shown in a search result view for that input, or computes the search name in a queued
 * repository operation and starts a new PartSearchQuery. SearchActionArgs carries each concrete
 * action's settings into the constructor. The static helpers need no action instance and are also
 * called from other actions.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.search;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchPage;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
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

public abstract  class AbstractSearchAction extends AbstractActionDelegate {
	
	/**
	 * Wizard page that hosts the search criteria part. It keeps the search button's mnemonic free
	 * and shows the part's validation status as the page message.
	 */
	private static final class SearchWizardPageHost extends WizardPageHost {
		
		private SearchWizardPageHost(String pageName, ImageDescriptor titleImage, Object input, IPartFactory partFactory) {
			super(pageName, titleImage, input, partFactory);
		}

		/**
		 * Reserving the mnemonic taken from the search button label keeps the generator from
		 * giving that same letter to any control in the part.
		 */
		protected MnemonicGenerator createMnemonicGenerator() {
			MnemonicGenerator mnemonics = new MnemonicGenerator(true);
			mnemonics.reserve(LegacyActionTools.extractMnemonic(Messages.ChangeSetSearchCriteriaPart_searchButton));
			return mnemonics;
		}

		@Override
		protected void createBody(Composite parent) {
			// The part is read only after super.createBody has run. A part that is not an
			// AbstractSearchCriteriaPart gets no validation message binding.
			super.createBody(parent);
			AbstractPart part = getPart();
			if (part instanceof AbstractSearchCriteriaPart) {
				AbstractSearchCriteriaPart searchPart = (AbstractSearchCriteriaPart) part;
				DatabindingUtil.bindMessage(this, searchPart.getValidationStatus());				
			}
		}
	}

	/**
	 * Set once by the subclass constructor and passed unchanged to promptAndSearch on every run.
	 */
	private SearchActionArgs searchActionArgs;

	public AbstractSearchAction(SearchActionArgs searchActionArgs) {
		this.searchActionArgs = searchActionArgs;
	}

	/**
	 * Immutable bundle of per-search settings. The constructor takes helpContextId before
	 * wizardTitleImage, which is not the field order. wizardTitle also serves as the dialog title,
	 * and searchViewImage and searchViewClass are used only when the results are opened. Every
	 * concrete action shown passes null for wizardTitleImage.
	 */
	public static class SearchActionArgs { 
		
		public final Class partClass;
		public final String wizardTitle;
		public final ImageDescriptor wizardTitleImage;
		public final String helpContextId;
		public final ImageDescriptor searchViewImage;
		public final Class<? extends AbstractSearchPage> searchViewClass;

		public SearchActionArgs(Class partClass, String wizardTitle, String helpContextId, 
				ImageDescriptor wizardTitleImage, ImageDescriptor searchViewImage, 
				Class<? extends AbstractSearchPage> searchViewClass) {
			this.partClass = partClass;
			this.wizardTitle = wizardTitle;
			this.wizardTitleImage = wizardTitleImage;
			this.helpContextId = helpContextId;
			this.searchViewImage = searchViewImage;
			this.searchViewClass = searchViewClass;
		}
	
	}
	
	/**
	 * Only the first selected element is used. For an empty selection getFirstElement returns
	 * null, so createPartInput must accept null.
	 */
	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		Object firstElement = selection.getFirstElement();
		
		Object partInput = createPartInput(firstElement);

		promptAndSearch(getContext(), searchActionArgs, partInput);
	}
	
	/**
	 * Wraps openSearch in a callback, so a result handed back by the wizard's finish runnable
	 * opens the results page named by searchViewClass with searchViewImage.
	 */
	public static void promptAndSearch(final UIContext context, final SearchActionArgs searchActionArgs, Object partInput) {
		IPartResult<AbstractSearchInput> partResult = new IPartResult<AbstractSearchInput>() {
			@Override
			public void setResult(AbstractSearchInput result) {
				openSearch(context, searchActionArgs.searchViewImage, result, searchActionArgs.searchViewClass);
			}
		};
		
		promptAndSearch(context.getShell(), searchActionArgs, partInput, partResult);
	}
	
	/**
	 * wizardTitle is passed twice, as the page title and as the dialog title.
	 */
	public static <T extends AbstractSearchInput> void promptAndSearch(Shell shell, SearchActionArgs searchActionArgs,
		Object partInput, IPartResult<T> partResult) {
		promptAndSearch(partInput, searchActionArgs.partClass, searchActionArgs.wizardTitle, searchActionArgs.wizardTitleImage, 
				shell, searchActionArgs.wizardTitle, searchActionArgs.helpContextId, partResult);
	}
	
	/**
	 * Resolution order: a repository is used as is, and a process area gives its own repository.
	 * Anything else, including null, falls back to the default repository, as does a process area
	 * whose lookup returns null.
	 */
	public static  ITeamRepository getRepository(Object firstElement) {
		ITeamRepository repo=null;
		if (firstElement instanceof ITeamRepository) {
			repo = (ITeamRepository)firstElement;
		}
		else if (firstElement instanceof IProcessArea) {
			IProcessArea ta = (IProcessArea)firstElement;
			repo = ClientRepositoryUtil.getRepository(ta);
		}
		if (repo ==null) {
			repo = ClientRepositoryUtil.getDefaultRepository();
		}
		return repo;
	}
	
	/**
	 * Builds the object given to the criteria part as its input. firstElement may be null or of
	 * any type.
	 */
	protected abstract Object createPartInput(Object firstElement);

	/**
	 * Pairs the process area handle found under a DomainSubtreeRoot with the repository resolved
	 * for it.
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
	 * Returns null unless o is a DomainSubtreeRoot whose category element is an
	 * IProcessAreaHandle. A handle that is not also an IProcessArea makes getRepository fall back
	 * to the default repository.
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
	 * The page name is always "SearchCriteria", and every search type gets the same description
	 * message; only the title and image vary.
	 */
	private static SearchWizardPageHost createWizardPage(Object partInput, Class partClass, 
			String wizardTitle, ImageDescriptor wizardTitleImage) {
		SearchWizardPageHost wizardPage = 
			new SearchWizardPageHost("SearchCriteria", wizardTitleImage, partInput, new PartFactory(partClass)); //$NON-NLS-1$
		wizardPage.setDescription(Messages.ChangeSetSearchCriteriaWizardPage_pageDescription); 
		wizardPage.setTitle(wizardTitle); 
		return wizardPage;
	}
		
	/**
	 * The finish runnable passes the part's result on only when the part is an
	 * AbstractSearchCriteriaPart, and the cast to AbstractSearchCriteriaPart<T> is unchecked. It
	 * returns TRUE even when nothing was passed on.
	 */
	public static <T extends AbstractSearchInput> void promptAndSearch(Object partInput, Class partClass, 
			String wizardTitle, ImageDescriptor wizardTitleImage,
			Shell shell, String dialogTitle, String helpContextId, final IPartResult<T> result) {
		
		final SearchWizardPageHost wizardPage = createWizardPage(partInput, partClass, wizardTitle, wizardTitleImage);
		WizardUtil.open(shell, dialogTitle, Messages.ChangeSetSearchCriteriaPart_searchButton, false, wizardPage, new IRunnableWithResult<Boolean>() {
			@Override
			public Boolean run() {
				AbstractPart part = wizardPage.getPart();
				if (part instanceof AbstractSearchCriteriaPart) {
					AbstractSearchCriteriaPart<T> searchPart = (AbstractSearchCriteriaPart)part;
					result.setResult(searchPart.getResult());
				}
				return Boolean.TRUE;
			}}, helpContextId);
	}
	
	/**
	 * If a search result view already shows this input, its query is rerun in that view and no
	 * name is computed. Otherwise a queued repository operation computes the search name with its
	 * progress monitor, then opens a new query.
	 */
	public static void openSearch(final UIContext context,  
			final ImageDescriptor image, final AbstractSearchInput input, 
			final Class<? extends AbstractSearchPage>clazz) {
		PartSearchQuery.ExistingSearchView searchView = PartSearchQuery.findSearchResultViewPart(input);
		if (searchView != null) {
			final PartSearchQuery query = searchView.getPartSearchQuery();
			final ISearchResultViewPart srvp = searchView.getSearchResultViewPart();
			// Passing the existing view to runQueryInBackground refreshes the results in place
			// instead of opening another view.
			SWTUtil.greedyExec(context.getDisplay(), new Runnable() {
				@Override
				public void run() {
					NewSearchUI.runQueryInBackground(query, srvp);
				}});
		} else {
			context.getUserOperationRunner().enqueue(Messages.AbstractSearchInput_computingSearchNameJobName, new RepositoryOperation() {
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
						throws TeamRepositoryException, FileSystemException, OperationFailedException {
					Display display = context.getDisplay();
					// getSearchName takes the operation's monitor, which is why it runs inside the
					// queued operation and not directly in openSearch.
					String searchName = input.getSearchName(monitor);
					openSearch(display, image, searchName, input, clazz);
				}});
		}
	}

	/**
	 * searchName fills both label arguments of the query, and clazz becomes the factory for the
	 * results page.
	 */
	public static void openSearch(final Display display, final ImageDescriptor image, String searchName, final Object input,
			final Class clazz) {
		final PartSearchQuery query = new PartSearchQuery(display, input, searchName, searchName, image, new PartFactory(clazz));
		SWTUtil.greedyExec(display, new Runnable() {
			@Override
			public void run() {
				NewSearchUI.runQueryInBackground(query);
			}});
	}

}
