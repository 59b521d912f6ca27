package com.ibm.team.filesystem.ide.ui.internal.editors.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemWorkingCopy;
import com.ibm.team.filesystem.ui.operations.query.CreateQueryItemOperation;
import com.ibm.team.filesystem.ui.operations.query.EditQueryItemOperation;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.filesystem.ui.wrapper.ProcessAreaWrapper;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.StatusCollector;
import com.ibm.team.scm.common.IQueryCriteria;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ISearchCriteria;
import com.ibm.team.scm.common.internal.util.ReadScopeUtils;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * The working copy for the SCM query item editor
 *
 */
@SuppressWarnings("restriction")
public abstract class ScmQueryWorkingCopy extends ScmItemWorkingCopy {

	/**
	 * isCreation tells whether the copy creates a new item rather than editing a stored one.
	 * onSaved moves NEW_QUERY to EDIT_QUERY.
	 */
	public enum MODE {
		NEW_QUERY(true), EDIT_QUERY(false);

		private boolean fIsCreation;

		MODE(boolean isCreation) {
			fIsCreation = isCreation;
		}

		public boolean isCreation() {
			return fIsCreation;
		}
	}

	/**
	 * BUSY also serves as the lock object for the busy counter.
	 */
	public enum PROPERTY {
		QUERY_NAME, QUERY_DESCRIPTION, QUERY_OWNER, QUERY_VISIBILITY, QUERY_SEARCH_CRITERIA, INIT_QUERY_SEARCH_CRITERIA, BUSY
	}

	private MODE fMode;

	private boolean fIsBusy;

	/* the repository which the query item resides in */
	private ITeamRepository fOriginalRepository;
	/* the query item to duplicate */
	private QueryItemWrapper fOriginalQueryItemWrapper;

	/* the working copy of the query item to edit */
	private QueryItemWrapper fQueryItemWrapper;

	/* the original query name */
	private String fOriginalQueryName = ""; //$NON-NLS-1$
	/* the new query name */
	private String fQueryName;

	/* the original query description */
	private String fOriginalQueryDescription = ""; //$NON-NLS-1$
	/* the new query description */
	private String fQueryDescription;

	/* the original query owner */
	private IAuditable fOriginalQueryOwner;
	/* the new query owner */
	private IAuditable fQueryOwner;

	/* the original query parent owner */
	private IAuditable fOriginalQueryParentOwner;
	private IAuditable fQueryParentOwner;

	/* the original query visibility */
	private IReadScope fOriginalQueryReadScope;
	/* the new query visibility */
	private IReadScope fQueryReadScope;

	/* the new query search criteria */
	protected AbstractSearchInput fQuerySearchCriteria;
	/* the original query search criteria */
	protected ISearchCriteria fOriginalQuerySearchCriteria;

	/* the count of operations that are currently running on this working copy */
	private int fBusyCounter = 0;

	/**
	 * Listens for changes to the edited query item in the item manager. Events of other item
	 * types, of other items, or lacking a before or after state are skipped. Only a change in a
	 * field shown by the editor triggers a reload.
	 */
	protected ISharedItemChangeListener fItemListener = new ISharedItemChangeListener() {
		public void itemsChanged(List events) {
			for (Object event : events) {
				if (!(event instanceof ISharedItemChangeEvent)) {
					continue;
				}

				ISharedItemChangeEvent changeEvent = (ISharedItemChangeEvent) event;
				if (changeEvent.getSharedItem().getItemType() != IQueryItem.ITEM_TYPE) {
					continue;
				}

				QueryItemWrapper currentWrapper = getQueryItemWrapper();
				if (currentWrapper == null) {
					continue;
				}

				IQueryItem query = currentWrapper.getQueryItem();
				if (!changeEvent.getSharedItem().sameItemId(query)) {
					continue;
				}

				IQueryItem beforeState = (IQueryItem) changeEvent.getBeforeState();
				IQueryItem afterState = (IQueryItem) changeEvent.getAfterState();
				if (beforeState == null || afterState == null) {
					continue;
				}

				boolean nameChanged = !beforeState.getName().equals(afterState.getName());
				// Description may be null on either side. The comparison treats null to null as
				// unchanged and null to text as changed.
				boolean descChanged = beforeState.getDescription() == null ?
						afterState.getDescription() != null :
							!beforeState.getDescription().equals(afterState.getDescription());
				boolean ownerChanged = !beforeState.getOwner().sameItemId(afterState.getOwner());
				boolean visibilityChanged = !ReadScopeUtils.equals(beforeState.getReadScope(), afterState.getReadScope());

				boolean searchCriteriaChanged = false;
				if (beforeState.getSearchCriteria() == null) {
					searchCriteriaChanged = afterState.getSearchCriteria() != null;
				} else {
					// afterCriteria stays null when the after state has no criteria, and sameAs
					// then receives null.
					IQueryCriteria afterCriteria = null;
					if (afterState.getSearchCriteria() != null) {
						afterCriteria = afterState.getSearchCriteria().asQueryCriteria();
					}
					searchCriteriaChanged = !beforeState.getSearchCriteria().asQueryCriteria().sameAs(afterCriteria);
				}

				// One reload covers the whole batch, so the loop stops at the first relevant event
				// instead of queueing several loads.
				if (nameChanged || descChanged || ownerChanged || visibilityChanged || searchCriteriaChanged) {
					synchronizeToRepository();
					return;
				}
			}
		}
	};

	/**
	 * Creates a new ScmQueryWorkingCopy to either create a new query or edit an existing one from the given editor input.
	 *
	 * @param editorInput
	 *            The editor input used to initialize the working copy with.  Never <code>null</code>.
	 * @param name
	 *            The name of the part to display.  Never <code>null</code>.
	 * @param runner
	 *            The operation runner to use when running the operation to load from repository.
	 * @param shell
	 *            The shell to use when validating before save.
	 *
	 * @throws IllegalArgumentException
	 *            if the editor input is invalid.
	 */
	public ScmQueryWorkingCopy(Object editorInput, String name, IOperationRunner runner, Shell shell) {
		// init runs inside this constructor, so validateEditorInputType and getQuerySearchCriteria
		// (through checkValid) are called before any subclass field initializers have run.
		// Subclass overrides must not depend on their own initialized fields.
		super(name, runner, shell);
		init(editorInput);
	}

	/**
	 * Validate the given editor input.
	 * <p>
	 * This method is invoked before the working copy is initialized from the editor input.
	 *
	 * @param editorInput
	 *            The editor input.  Never <code>null</code>.
	 *
	 * @throws IllegalArgumentException
	 *            if the editor input is invalid.
	 */
	protected abstract void validateEditorInputType(Object editorInput) throws IllegalArgumentException;

	private void init(Object editorInput) {

		validateEditorInputType(editorInput);
		// The cast relies on validateEditorInputType having rejected anything that is not a
		// ScmQueryEditorInput. Otherwise it throws ClassCastException.
		ScmQueryEditorInput input = ((ScmQueryEditorInput) editorInput);

		setOriginalRepository(input.getRepository());
		setParentFolder(input.getParentFolder());
		setShouldAddToRootFolder(input.shouldAddToRootFolder());
		setFolderOwner(input.getFolderOwner());

		if (input.isCreation()) {
			setMode(MODE.NEW_QUERY);

			// The default scope follows the owner kind: process area owners get a process area
			// scope and contributors a private scope. An explicit read scope on the input
			// overrides both. It is stored as the working value, not the original, so in creation
			// mode it counts as a user change.
			IReadScope readScope = null;
			if (input.getQueryItemWrapper() != null) {
				QueryItemWrapper wrapper = input.getQueryItemWrapper();
				setOriginalQueryItemWrapper(wrapper);
				// These originals come from the item already held by the wrapper. The background
				// load started by initForCreation replaces them with freshly fetched values.
				setOriginalQueryName(NLS.bind(Messages.ScmQueryWorkingCopy_DuplicatedQueryName, wrapper.getQueryItem().getName()));
				setOriginalQueryDescription(wrapper.getQueryItem().getDescription());
				setOriginalQuerySearchCriteria(wrapper.getQueryItem().getSearchCriteria());
			}

			AbstractWrapper owner = input.getOwner();
			if (owner instanceof ProcessAreaWrapper) {
				ProcessAreaWrapper tw = (ProcessAreaWrapper) input.getOwner();
				setQueryOwner((IAuditable) tw.getItem());
				readScope = IReadScope.FACTORY.createProcessAreaScope();
			}
			if (owner instanceof ContributorWrapper) {
				ContributorWrapper cw = (ContributorWrapper) owner;
				setQueryOwner(cw.getContributor());
				readScope = IReadScope.FACTORY.createPrivateScope();
			}
			if (input.getReadScope() != null) {
				readScope = input.getReadScope();
			}
			setQueryReadScope(readScope);
			initForCreation();

		} else {
			setMode(MODE.EDIT_QUERY);

			QueryItemWrapper queryWrapper = input.getQueryItemWrapper();
			setQueryItemWrapper(queryWrapper);
			setOriginalQueryName(queryWrapper.getQueryItem().getName());
			setOriginalQueryDescription(queryWrapper.getQueryItem().getDescription());
			setOriginalQuerySearchCriteria(queryWrapper.getQueryItem().getSearchCriteria());
			setOriginalQueryReadScope(queryWrapper.getQueryItem().getReadScope());
			initForEdit();

			// Clears dirtiness until the background load finishes. Its updateUI clears it again
			// after installing the fetched originals.
			setDirty(false);
		}

		setValid(checkValid());
	}

	private void initForCreation() {
		if (getOriginalQueryItemWrapper() != null) {
			// A duplicate is unsaved, so it is marked dirty both here and again in updateUI once
			// the fetched values arrive.
			initializeFromOriginal(getOriginalQueryItemWrapper());
			stateChanged();
			setDirty(true);
		}
	}

	/**
	 * Initialize the working copy using the attributes of the given query
	 */
	private void initializeFromOriginal(final QueryItemWrapper originalQuery) {
		if (originalQuery == null) {
			return;
		}

		UIOperation<QueryItemData> op = new UIOperation<QueryItemData>() {
			@Override
			protected QueryItemData runInBackground(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {

				try {
					return loadFromRepository(originalQuery, true, monitor);
				} catch (TeamRepositoryException e) {
					throw new OperationFailedException(StatusUtil.newStatus(this, e));
				}
			}

			@Override
			protected void updateUI(QueryItemData queryItemData) {
				if (queryItemData != null) {
					setOriginalQueryName(NLS.bind(Messages.ScmQueryWorkingCopy_DuplicatedQueryName, queryItemData.getName()));
					setOriginalQueryDescription(queryItemData.getDescription());
					setOriginalQueryOwner(queryItemData.getOwner());
					setOriginalQueryParentOwner(queryItemData.getParentOwner());
					setOriginalQueryReadScope(queryItemData.getReadScope());
					setOriginalQuerySearchCriteria(queryItemData.getSearchCriteria());
				}

				setDirty(true);
			}
		};

		op.enqueue(getOperationRunner(), NLS.bind(Messages.ScmQueryWorkingCopy_LOADING_QUERY_JOB_NAME, originalQuery.getQueryItem().getName()));
	}

	private void initForEdit() {
		final QueryItemWrapper queryWrapper = getQueryItemWrapper();
		if (queryWrapper == null) {
			return;
		}

		UIOperation<?> op = new UIOperation<QueryItemData>() {
			@Override
			protected QueryItemData runInBackground(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
				try {
					// The change listener is registered only in edit mode, from the background
					// thread, after the first successful load. dispose removes it from the
					// repository of the current query wrapper.
					QueryItemData result = loadFromRepository(queryWrapper, true, monitor);
					ITeamRepository repoToListenTo = queryWrapper.getRepository();
					repoToListenTo.itemManager().addItemChangeListener(IQueryItem.ITEM_TYPE, fItemListener);
					return result;
				} catch (TeamRepositoryException e) {
					throw new OperationFailedException(StatusUtil.newStatus(this, e));
				}
			}

			@Override
			protected void updateUI(QueryItemData queryItemData) {
				if (queryItemData != null) {
					setOriginalQueryName(queryItemData.getName());
					setOriginalQueryDescription(queryItemData.getDescription());
					setOriginalQueryOwner(queryItemData.getOwner());
					setOriginalQueryParentOwner(queryItemData.getParentOwner());
					setOriginalQueryReadScope(queryItemData.getReadScope());
					setOriginalQuerySearchCriteria(queryItemData.getSearchCriteria());
				}
				setDirty(false);
			}
		};

		op.enqueue(getOperationRunner(), NLS.bind(Messages.ScmQueryWorkingCopy_LOADING_QUERY_JOB_NAME, queryWrapper.getQueryItem().getName()));

	}

	protected void synchronizeToRepository() {
		final QueryItemWrapper queryItemWrapper = getQueryItemWrapper();
		if (queryItemWrapper == null) {
			return;
		}

		UIOperation<?> op = new UIOperation<QueryItemData>() {
			@Override
			protected QueryItemData runInBackground(IProgressMonitor reporter, IStatusCollector problems) throws OperationFailedException {
				try {
					// Passes false so the item manager is not asked for a refresh. The change
					// event that triggered this already concerns that item.
					return loadFromRepository(queryItemWrapper, false, reporter);
				} catch (TeamRepositoryException e) {
					throw new OperationFailedException(StatusUtil.newStatus(this, e));
				}
			}

			@Override
			protected void updateUI(QueryItemData queryItemData) {
				if (queryItemData != null) {
					setOriginalQueryName(queryItemData.getName());
					setOriginalQueryDescription(queryItemData.getDescription());
					setOriginalQueryOwner(queryItemData.getOwner());
					setOriginalQueryParentOwner(queryItemData.getParentOwner());
					setOriginalQueryReadScope(queryItemData.getReadScope());
					setOriginalQuerySearchCriteria(queryItemData.getSearchCriteria());
				}
			}
		};

		op.enqueue(getOperationRunner(), NLS.bind(Messages.ScmQueryWorkingCopy_UPDATING_QUERY_JOB_NAME, queryItemWrapper.getQueryItem().getName()));
	}

	/**
	 * Loads the data of the given query item from its repository.
	 *
	 * @param queryWrapper
	 *            The query item to load.  Never <code>null</code>.
	 * @param refresh
	 *            The flag indicating if the item should be refreshed from the repository.
	 * @param monitor
	 *            The progress monitor.
	 *
	 * @return The loaded query item data.  Never <code>null</code>.
	 *
	 * @throws TeamRepositoryException
	 */
	private static QueryItemData loadFromRepository(QueryItemWrapper queryWrapper, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {

		// Work is split out of 100 units. Login takes 15, then 85 remain: fetching the item takes
		// 15, the owner 20, then 35 remain, of which the parent project area takes 20. If already
		// logged in, the unused 15 are folded into the remaining 85.
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		String queryItemName = ""; //$NON-NLS-1$
		String queryItemDescription = ""; //$NON-NLS-1$
		IAuditable queryItemOwner = null;
		IAuditable parentOwner = null;
		IReadScope queryItemReadScope = null;
		ISearchCriteria searchCriteria = null;
		// 1 requests a refresh of the fetched items and 0 does not, matching the refresh
		// parameter.
		int refreshFlag = refresh ? 1 : 0;

		// use the same repository which query belongs to
		ITeamRepository repo = queryWrapper.getRepository();
		IQueryItem queryItem = queryWrapper.getQueryItem();

		if (!repo.loggedIn()) {
			// attempt to login
			repo.login(progress.newChild(15));
		}
		progress.setWorkRemaining(85);

		IItemManager itemManager = repo.itemManager();

		IQueryItem fetchedQueryItem = null;
		fetchedQueryItem = (IQueryItem) itemManager.fetchCompleteItem(queryItem.getItemHandle(), refreshFlag, progress.newChild(15));

		// When the item cannot be fetched, the result keeps empty name and description and null
		// owner, parent owner, scope and criteria.
		if (fetchedQueryItem != null) {
			queryItemName = fetchedQueryItem.getName();
			queryItemDescription = fetchedQueryItem.getDescription();

			// A missing owner leaves queryItemOwner null, which also skips the parent owner fetch
			// below.
			try {
				IAuditableHandle ownerHandle = fetchedQueryItem.getOwner();
				queryItemOwner = (IAuditable) itemManager.fetchCompleteItem(ownerHandle, refreshFlag, progress.newChild(20));
			} catch (ItemNotFoundException e) {
				// the owner could not be found; leave it unset
			}
			progress.setWorkRemaining(35);

			try {
				// A parent owner is looked up only for team area owners, as their project area.
				// Other owners leave it null.
				if (queryItemOwner instanceof ITeamArea) {
					IProcessArea teamArea = (IProcessArea) queryItemOwner;
					parentOwner = (IAuditable) itemManager.fetchCompleteItem(teamArea.getProjectArea(), refreshFlag, progress.newChild(20));
				}
			} catch (ItemNotFoundException e) {
				// the parent owner could not be found; leave it unset
			}

			queryItemReadScope = fetchedQueryItem.getReadScope();
			searchCriteria = fetchedQueryItem.getSearchCriteria();
		}

		return new QueryItemData(queryItemName, queryItemDescription, queryItemOwner, parentOwner, queryItemReadScope, searchCriteria);
	}

	public MODE getMode() {
		return fMode;
	}

	public boolean isInMode(MODE mode) {
		if (fMode == mode) {
			return true;
		}
		return false;
	}

	protected void setMode(MODE newMode) {
		fMode = newMode;
	}

	@Override
	public boolean isBusy() {
		return fIsBusy;
	}

	@Override
	public boolean isCreation() {
		return fMode.isCreation();
	}

	@Override
	public String getToolTipText() {
		// Same result as getQueryName: the working name if set, else the original.
		return fQueryName != null ? fQueryName : getOriginalQueryName();
	}

	abstract public String getNewQueryName();

	/**
	 * Gets the original query name.
	 *
	 * @return The query name. Never <code>null</code>.
	 */
	public String getOriginalQueryName() {
		return fOriginalQueryName;
	}

	/**
	 * Sets the original query name.
	 *
	 * @param name
	 *            The new original query name. Never <code>null</code>.
	 */
	protected void setOriginalQueryName(String name) {
		Assert.isNotNull(name);
		// Original setters notify only when the effective value changes. For example, if the user
		// typed "Bar" and the original changes from "Foo" to "Baz", getQueryName still returns
		// "Bar" and no event fires.
		if (!name.equals(fOriginalQueryName)) {
			String currentName = getQueryName();
			/*
			 * See if an event needs to be fired
			 */
			fOriginalQueryName = name;

			// Assumption: getQueryName() will not return null
			if ((currentName == null && getQueryName() != null) || (currentName != null && !currentName.equals(getQueryName()))) {
				notifyListeners(PROPERTY.QUERY_NAME);
			}
		}
	}

	/**
	 * Gets the query name. If it was configured from the user interface, it is the query name as input by the end user. Otherwise it is the original
	 * query name.
	 *
	 * @return The query name.
	 * @see #getOriginalQueryName()
	 */
	public String getQueryName() {
		return fQueryName != null ? fQueryName : getOriginalQueryName();
	}

	/**
	 * Sets the query name.
	 *
	 * @param newName
	 *            The query name to set. The original name is used if <code>null</code> is specified.
	 */
	public void setQueryName(String newName) {

		// Blank names are normalized to null, which falls back to the original. For example, "
		// Foo " with original "Foo" trims to "Foo", matches the original, and is stored as null,
		// so the copy stays clean.
		if (newName != null) {
			newName = newName.trim();
			if (newName.length() == 0)
				newName = null;
		}

		// If the configured label is the same as the original label, don't record it
		if (fOriginalQueryName != null && fOriginalQueryName.equals(newName)) {
			newName = null;
		}

		// Don't notify if the value did not change
		if ((newName == null && fQueryName != null) || (newName != null && !newName.equals(fQueryName))) {

			// Check wheather an event needs to be fired
			String oldName = getQueryName();
			fQueryName = newName;
			stateChanged();
			// Assumption: getQueryName() will not return null

			if ((oldName == null && getQueryName() != null) || (oldName != null && !oldName.equals(getQueryName()))) {
				notifyListeners(PROPERTY.QUERY_NAME);
			}
		}
	}

	/**
	 * Gets the original query description.
	 *
	 * @return The query description. Never <code>null</code>.
	 */
	private String getOriginalQueryDescription() {
		return fOriginalQueryDescription;
	}

	/**
	 * Sets the original query description.
	 *
	 * @param text
	 *            The new original query description. Never <code>null</code>.
	 */
	protected void setOriginalQueryDescription(String text) {
		Assert.isNotNull(text);
		if (!text.equals(fOriginalQueryDescription)) {
			String currentDescription = getQueryDescription();
			fOriginalQueryDescription = text;

			/*
			 * fire event if description differs
			 */
			if ((currentDescription == null && getQueryDescription() != null) || (currentDescription != null && !currentDescription.equals(getQueryDescription()))) {
				notifyListeners(PROPERTY.QUERY_DESCRIPTION);
			}
		}
	}

	/**
	 * Gets the query description. If it was configured from the user interface, it is the query description as input by the end user. Otherwise it is the original description.
	 *
	 * @return The query description.
	 */
	public String getQueryDescription() {
		return fQueryDescription != null ? fQueryDescription : getOriginalQueryDescription();
	}

	/**
	 * Sets the query description.
	 *
	 * @param newDescription
	 *            The query description. The original description is used if <code>null</code> is specified.
	 */
	public void setQueryDescription(String newDescription) {

		// If the configured description summary is the same as the original description summary, don't record it
		if (fOriginalQueryDescription != null && fOriginalQueryDescription.equals(newDescription)) {
			newDescription = null;
		}

		// Don't notify if the value did not change
		if ((newDescription == null && fQueryDescription != null) || (newDescription != null && !newDescription.equals(fQueryDescription))) {

			// Check wheather an event needs to be fired
			String oldDescription = getQueryDescription();
			fQueryDescription = newDescription;
			stateChanged();
			// Assumption: getQueryDescription() will not return null

			if ((oldDescription == null && getQueryDescription() != null) || (oldDescription != null && !oldDescription.equals(getQueryDescription()))) {
				notifyListeners(PROPERTY.QUERY_DESCRIPTION);
			}
		}
	}

	/**
	 * Gets the original query owner.
	 *
	 * @return The original query owner or <code>null</code>.
	 */
	public IAuditable getOriginalQueryOwner() {
		return fOriginalQueryOwner;
	}

	/**
	 * Sets the original query owner.
	 *
	 * @param owner
	 *            The original query owner or <code>null</code>.
	 */
	protected void setOriginalQueryOwner(IAuditable owner) {
		// Owners are compared by item id, so a refetched copy of the same owner causes no event.
		if (owner == null ? fOriginalQueryOwner != null : !owner.sameItemId(fOriginalQueryOwner)) {
			IAuditable currentOwner = getQueryOwner();
			fOriginalQueryOwner = owner;
			if ((currentOwner == null && getQueryOwner() != null) || (currentOwner != null && !currentOwner.equals(getQueryOwner()))) {
				notifyListeners(PROPERTY.QUERY_OWNER);
			}
		}
	}

	/**
	 * Gets the query owner. If it was configured from the user interface, it is the query owner as selected by the end user. Otherwise it is the
	 * original query owner.
	 *
	 * @return The query owner.
	 */
	public IAuditable getQueryOwner() {
		return fQueryOwner != null ? fQueryOwner : getOriginalQueryOwner();
	}

	/**
	 * Sets the query owner.
	 *
	 * @param newOwner
	 *            The query owner. The original query owner is used if <code>null</code> is specified.
	 */
	public void setQueryOwner(IAuditable newOwner) {

		if (fOriginalQueryOwner != null && fOriginalQueryOwner.sameItemId(newOwner)) {
			newOwner = null;
		}

		// Don't notify if the value did not change
		if ((newOwner == null && fQueryOwner != null) || (newOwner != null && !newOwner.sameItemId(fQueryOwner))) {

			// Check wheather an event needs to be fired
			IAuditable oldOwner = getQueryOwner();
			fQueryOwner = newOwner;
			stateChanged();

			if ((oldOwner == null && getQueryOwner() != null) || (oldOwner != null && !oldOwner.sameItemId(getQueryOwner()))) {
				notifyListeners(PROPERTY.QUERY_OWNER);
			}
		}
	}

	/**
	 * Gets the original query parent owner.
	 *
	 * @return The original query parent owner or <code>null</code>.
	 */
	public IAuditable getOriginalQueryParentOwner() {
		return fOriginalQueryParentOwner;
	}

	/**
	 * Sets the original query parent owner.
	 *
	 * @param parentOwner
	 *            The original query parent owner or <code>null</code>.
	 */
	protected void setOriginalQueryParentOwner(IAuditable parentOwner) {
		// The parent owner must be a project area or null, matching what loadFromRepository
		// fetches for team area owners.
		Assert.isLegal(parentOwner == null || parentOwner instanceof IProjectArea);

		if (parentOwner == null ? fOriginalQueryParentOwner != null : !parentOwner.sameItemId(fOriginalQueryParentOwner)) {
			IAuditable currentParentOwner = getQueryParentOwner();
			fOriginalQueryParentOwner = parentOwner;
			// Parent owner changes are announced as QUERY_VISIBILITY. Listeners for that property
			// must re-read the parent owner as well as the read scope.
			if ((currentParentOwner == null && getQueryParentOwner() != null) || (currentParentOwner != null && !currentParentOwner.equals(getQueryParentOwner()))) {
				notifyListeners(PROPERTY.QUERY_VISIBILITY);
			}
		}
	}

	/**
	 * Gets the query parent owner. If it was configured from the user interface, it is the query parent owner as selected by the end user. Otherwise
	 * it is the original query parent owner.
	 *
	 * @return The query parent owner.
	 */
	public IAuditable getQueryParentOwner() {
		return fQueryParentOwner != null ? fQueryParentOwner : getOriginalQueryParentOwner();
	}

	/**
	 * Sets the query parent owner.
	 *
	 * @param newParentOwner
	 *            The query parent owner. The original query parent owner is used if <code>null</code> is specified.
	 */
	public void setParentOwner(IAuditable newParentOwner) {

		if (fOriginalQueryParentOwner != null && fOriginalQueryParentOwner.sameItemId(newParentOwner)) {
			newParentOwner = null;
		}

		Assert.isLegal(newParentOwner == null || newParentOwner instanceof IProjectArea);
		// Don't notify if the value did not change
		if ((newParentOwner == null && fQueryParentOwner != null) || (newParentOwner != null && !newParentOwner.sameItemId(fQueryParentOwner))) {

			IAuditable oldParentOwner = getQueryParentOwner();
			fQueryParentOwner = newParentOwner;
			stateChanged();

			if ((oldParentOwner == null && getQueryParentOwner() != null) || (oldParentOwner != null && !oldParentOwner.equals(getQueryParentOwner()))) {
				notifyListeners(PROPERTY.QUERY_VISIBILITY);
			}
		}
	}

	/**
	 * Gets the original query visibility.
	 *
	 * @return The original query visibility or <code>null</code>.
	 */
	public IReadScope getOriginalQueryReadScope() {
		return fOriginalQueryReadScope;
	}

	/**
	 * Sets the original query visibility.
	 *
	 * @param readScope
	 *            The original query visibility or <code>null</code>.
	 */
	protected void setOriginalQueryReadScope(IReadScope readScope) {
		if (readScope == null ? fOriginalQueryReadScope != null : !ReadScopeUtils.equals(readScope, fOriginalQueryReadScope)) {
			IReadScope currentReadScope = getQueryReadScope();
			fOriginalQueryReadScope = readScope;
			if ((currentReadScope == null && getQueryReadScope() != null) || (currentReadScope != null && !ReadScopeUtils.equals(currentReadScope, getQueryReadScope()))) {
				notifyListeners(PROPERTY.QUERY_VISIBILITY);
			}
		}
	}

	/**
	 * Gets the query visibility. If it was configured from the user interface, it is the query visibility as selected by the end user. Otherwise
	 * it is the original query visibility.
	 *
	 * @return The query visibility.
	 */
	public IReadScope getQueryReadScope() {
		return fQueryReadScope != null ? fQueryReadScope : getOriginalQueryReadScope();
	}

	/**
	 * Sets the query visibility.
	 *
	 * @param newReadScope
	 *            The query visibility. The original query visibility is used if <code>null</code> is specified.
	 */
	public void setQueryReadScope(IReadScope newReadScope) {

		// ReadScopeUtils.equals is used throughout so that equal scopes held in different
		// instances are treated as unchanged.
		if (ReadScopeUtils.equals(newReadScope, fOriginalQueryReadScope)) {
			newReadScope = null;
		}

		// Don't notify if the value did not change
		if (!ReadScopeUtils.equals(newReadScope, fQueryReadScope)) {

			IReadScope oldReadScope = getQueryReadScope();
			fQueryReadScope = newReadScope;
			stateChanged();

			if (!ReadScopeUtils.equals(getQueryReadScope(), oldReadScope)) {
				notifyListeners(PROPERTY.QUERY_VISIBILITY);
			}
		}
	}

	/**
	 * Gets the original query search criteria.
	 *
	 * @return The original query search criteria or <code>null</code>.
	 */
	public ISearchCriteria getOriginalQuerySearchCriteria() {
		return fOriginalQuerySearchCriteria;
	}

	/**
	 * Sets the original query search criteria.
	 *
	 * @param searchCriteria
	 *            The original query search criteria. Never <code>null</code>.
	 */
	protected void setOriginalQuerySearchCriteria(ISearchCriteria searchCriteria) {
		// Item search criteria are compared by query criteria content. Any other criteria type
		// counts as different unless it is the same instance.
		Assert.isNotNull(searchCriteria);

		boolean isDifferent = false;
		if (searchCriteria instanceof IItemSearchCriteria) {
			if (fOriginalQuerySearchCriteria == null) {
				isDifferent = true;
			} else {
				// Check to see that both original and the new search criteria are IItemSearchCriteria
				if (fOriginalQuerySearchCriteria instanceof IItemSearchCriteria) {
					IItemSearchCriteria newOriginal = (IItemSearchCriteria) searchCriteria;
					IItemSearchCriteria oldOriginal = (IItemSearchCriteria) fOriginalQuerySearchCriteria;
					isDifferent = !newOriginal.asQueryCriteria().sameAs(oldOriginal.asQueryCriteria());
				} else {
					isDifferent = true;
				}
			}
		} else if (searchCriteria != fOriginalQuerySearchCriteria) {
			isDifferent = true;
		}

		if (isDifferent) {
			AbstractSearchInput currentSearchCriteria = getQuerySearchCriteria();
			fOriginalQuerySearchCriteria = searchCriteria;
			if ((currentSearchCriteria == null && getQuerySearchCriteria() != null) || (currentSearchCriteria != null && !currentSearchCriteria.isEquivalentTo(getQuerySearchCriteria()))) {
				notifyListeners(PROPERTY.QUERY_SEARCH_CRITERIA);
			}
		}
	}

	/**
	 * Gets the query search criteria.
	 *
	 * @return The query search criteria, or null if none have been configured from the user interface or the original query
	 *         search criteria.
	 */
	public abstract AbstractSearchInput getQuerySearchCriteria();

	/**
	 * Sets the query search criteria.
	 *
	 * @param newSearchCriteria
	 *            The query search criteria. The original search criteria is used if <code>null</code> is specified.
	 */
	public void setQuerySearchCriteria(AbstractSearchInput newSearchCriteria) {
		boolean wasNewSearchCriteriaNull = newSearchCriteria == null;
		// A value equivalent to the original is stored as null, like the other working fields.
		if (newSearchCriteria != null && newSearchCriteria.isEquivalentTo(fOriginalQuerySearchCriteria)) {
			newSearchCriteria = null;
		}

		// Don't notify if the value did not change
		if ((newSearchCriteria != null && fQuerySearchCriteria == null) || (fQuerySearchCriteria != null && !fQuerySearchCriteria.isEquivalentTo(newSearchCriteria))) {

			// Check wheather an event needs to be fired
			AbstractSearchInput oldSearchCriteria = getQuerySearchCriteria();
			fQuerySearchCriteria = newSearchCriteria;
			stateChanged();
			if ((oldSearchCriteria == null && getQuerySearchCriteria() != null) || (oldSearchCriteria != null && !oldSearchCriteria.isEquivalentTo(getQuerySearchCriteria()))) {
				notifyListeners(PROPERTY.QUERY_SEARCH_CRITERIA);
				// INIT_QUERY_SEARCH_CRITERIA fires only when the caller explicitly passed null,
				// removing a local criteria that was in effect. It does not fire when an
				// equivalent value was normalized to null.
				if (wasNewSearchCriteriaNull && oldSearchCriteria != null) { // local criteria was removed
					notifyListeners(PROPERTY.INIT_QUERY_SEARCH_CRITERIA);
				}
			}
		}
	}

	/**
	 * Whether the query search criteria is valid.
	 * <p>
	 * A search input is valid if its search criteria is not null.
	 *
	 */
	public boolean isSearchCriteriaValid() {
		if (getQuerySearchCriteria() != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return the repository which this item originally resides in.
	 */
	public ITeamRepository getOriginalRepository() {
		return fOriginalRepository;
	}

	/**
	 * @param originalRepository
	 *            the newly set Original Repository of the item. Never <code>null</code>.
	 */
	public void setOriginalRepository(ITeamRepository originalRepository) {
		this.fOriginalRepository = originalRepository;
	}

	public QueryItemWrapper getOriginalQueryItemWrapper() {
		return fOriginalQueryItemWrapper;
	}

	protected void setOriginalQueryItemWrapper(QueryItemWrapper queryItemWrapper) {
		this.fOriginalQueryItemWrapper = queryItemWrapper;
	}

	/**
	 * @return the current query working copy.
	 */
	public QueryItemWrapper getQueryItemWrapper() {
		return fQueryItemWrapper;
	}

	/**
	 * Sets the query working copy.
	 *
	 * @param queryItemWrapper
	 *            The working copy of the query to set.  Never <code>null</code>.
	 */
	public void setQueryItemWrapper(QueryItemWrapper queryItemWrapper) {
		this.fQueryItemWrapper = queryItemWrapper;
	}

	/**
	 * Common logic performed when the working copy state changes.
	 */
	private void stateChanged() {
		updateDirtyState();
		setValid(checkValid());
	}

	/**
	 * Updates the dirty state.
	 * <p>
	 * The origin of the working copy (existing item manipulation working copy or new item creation working copy) and the modified values determine the
	 * dirty state.
	 */
	private void updateDirtyState() {

		// New item creation working copies are per definition dirty
		boolean isDirty = isCreation();
		isDirty |= fQuerySearchCriteria != null;
		isDirty |= fQueryName != null;
		isDirty |= fQueryDescription != null;
		isDirty |= fQueryOwner != null;
		isDirty |= fQueryParentOwner != null;
		isDirty |= fQueryReadScope != null;
		setDirty(isDirty);
	}

	/**
	 * Check the working copy items describe valid query item.
	 */
	public boolean checkValid() {
		// Validity needs a query item wrapper, a non-empty name, an owner, a read scope and search
		// criteria. Without a wrapper the copy is never valid.
		if (getQueryItemWrapper() != null && getQueryName() != null && getQueryName().length() > 0 && getQueryOwner() != null && getQueryReadScope() != null) {
			if (isSearchCriteriaValid()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public IStatus validateForSave() {
		// Checks run in a fixed order and report only the first missing field.
		if (getQueryName() == null || getQueryName().equals("")) { //$NON-NLS-1$
			return StatusUtil.newStatus(this, Messages.ScmQueryWorkingCopy_QUERY_NAME_REQUIRED_MSG);
		}
		if (getQueryOwner() == null) {
			return StatusUtil.newStatus(this, Messages.ScmQueryWorkingCopy_QUERY_OWNER_REQUIRED_MSG);
		}
		if (getQueryReadScope() == null) {
			return StatusUtil.newStatus(this, Messages.ScmQueryWorkingCopy_QUERY_VISIBILITY_REQUIRED_MSG);
		}
		if (getQuerySearchCriteria() == null) {
			return StatusUtil.newStatus(this, Messages.ScmQueryWorkingCopy_QUERY_SEARCH_CRITERIA_REQUIRED_MSG);
		}
		return Status.OK_STATUS;
	}

	@Override
	public void saveStarting() {
		// Paired with setBusy(false) in saveDone, so a save holds the copy busy like a background
		// load.
		setBusy(true);
	}

	/**
	 * Runs the create or edit operation synchronously on the given monitor. Collected problems are
	 * logged rather than thrown, and a null operation saves nothing.
	 */
	public void save(IProgressMonitor monitor) throws CoreException {
		StatusCollector problems = new StatusCollector();

		if (isInMode(MODE.NEW_QUERY)) {
			CreateQueryItemOperation op = getNewScmQueryOperation();
			if (op != null) {
				op.run(monitor, problems);
			}

		} else if (isInMode(MODE.EDIT_QUERY)) {
			EditQueryItemOperation op = getEditScmQueryOperation();
			if (op != null) {
				op.run(monitor, problems);
			}

		} else {
			// Reached only when fMode is null, since both enum values are handled above.
			Assert.isTrue(false, Messages.ScmQueryWorkingCopy_UNEXPECTED_WORKING_COPY_MODE_MSG);
		}

		if (!problems.getStatus().isOK()) {
			StatusUtil.log(problems.getStatus());
		}
	}

	/**
	 * @return the create query operation, or <code>null</code>.
	 */
	abstract public CreateQueryItemOperation getNewScmQueryOperation();

	/**
	 * @return the edit query operation, or <code>null</code>.
	 */
	abstract public EditQueryItemOperation getEditScmQueryOperation();

	@Override
	public void saveSucceeded() {
		onSaved();
	}

	@Override
	public void saveDone() {
		setBusy(false);
	}

	private int getBusyCounter() {
		// Locks on the shared BUSY constant, the same monitor used by setBusy, so reads see the
		// counter as the other busy methods leave it.
		synchronized (PROPERTY.BUSY) {
			return fBusyCounter;
		}
	}

	private void incrementBusyCounter() {
		synchronized (PROPERTY.BUSY) {
			fBusyCounter++;
		}
	}

	private void decrementBusyCounter() {
		synchronized (PROPERTY.BUSY) {
			fBusyCounter--;
		}
	}

	/**
	 * Notifies the busy state change and if the busy state has changed notifies the listeners.
	 *
	 * @param busy
	 *            The busy state change. <code>true</code> if the busy state should be incremented
	 */
	@Override
	protected void setBusy(boolean busy) {
		boolean toNotify = false;
		// All instances lock on the same enum constant, so the counter and flag change together.
		// Listeners are notified outside the lock. Every setBusy(true) must be matched by one
		// setBusy(false). Only the 0 to 1 and 1 to 0 transitions flip fIsBusy and fire BUSY. For
		// example, two overlapping loads move the counter 1, 2, 1, 0 and fire BUSY twice, at the
		// first and the last step.
		synchronized (PROPERTY.BUSY) {
			if (busy) {
				incrementBusyCounter();
			} else {
				decrementBusyCounter();
			}

			if (getBusyCounter() > 0) {
				if (!fIsBusy) {
					toNotify = true;
					fIsBusy = true;
				}
			} else {
				if (fIsBusy) {
					toNotify = true;
					fIsBusy = false;
				}
			}
		}

		if (toNotify) {
			notifyListeners(PROPERTY.BUSY);
		}
	}

	@Override
	protected void onSaved() {
		// After a successful save a new query is edited like an existing one, and the duplicate
		// source is no longer needed.
		if (isInMode(MODE.NEW_QUERY)) {
			setMode(MODE.EDIT_QUERY);
		}
		setOriginalQueryItemWrapper(null);
		setDirty(false);
	}

	@Override
	public void refresh() {
		// A copy that was never saved has nothing in the repository to reload.
		if (isCreation()) {
			// Nothing to do
			return;
		}
		reloadFromRepository();
		/*
		 * no need to call setDirty(false) due to reloadFromRepository(), which
		 * will call the method.
		 */
		setDirty(false);
	}

	/**
	 * Working values are cleared first, each possibly firing its own event. init then re-reads the
	 * editor input and queues a new background load, and the criteria override is cleared last.
	 */
	protected void reloadFromRepository() {
		setQueryName(null);
		setQueryDescription(null);
		setQueryOwner(null);
		setParentOwner(null);
		setQueryReadScope(null);
		init(ScmQueryEditor.getEditorInput(getQueryItemWrapper()));
		setQuerySearchCriteria(null);
	}

	@Override
	public void dispose() {
		QueryItemWrapper wrapper = getQueryItemWrapper();
		if (wrapper != null) {
			// Must be the same repository the listener was registered on in initForEdit.
			IItemManager itemManager = wrapper.getRepository().itemManager();
			itemManager.removeItemChangeListener(IQueryItem.ITEM_TYPE, fItemListener);
		}
		fItemListener = null;
		super.dispose();
	}

	/**
	 * Carries values loaded on the background thread to updateUI on the UI thread. Fields are set
	 * only in the constructor.
	 */
	protected static class QueryItemData {

		private String fName;
		private String fDescription;

		private IAuditable fOwner;
		private IAuditable fParentOwner;

		private IReadScope fReadScope;

		private ISearchCriteria fSearchCriteria;

		public QueryItemData(String name, String description, IAuditable owner, IAuditable parentOwner, IReadScope readScope, ISearchCriteria searchCriteria) {
			fName = name;
			fDescription = description;
			fOwner = owner;
			fParentOwner = parentOwner;
			fReadScope = readScope;
			fSearchCriteria = searchCriteria;

		}

		public String getName() {
			return fName;
		}

		public String getDescription() {
			return fDescription;
		}

		public IAuditable getOwner() {
			return fOwner;
		}

		public IAuditable getParentOwner() {
			return fParentOwner;
		}

		public IReadScope getReadScope() {
			return fReadScope;
		}

		public ISearchCriteria getSearchCriteria() {
			return fSearchCriteria;
		}
	}

	/**
	 * An operation from the background that finishes in the UI.
	 *
	 * @param <ResultType>
	 */
	public abstract class UIOperation<ResultType> implements Operation {

		/**
		 * When runner is null the operation is neither queued nor counted as busy. Otherwise this
		 * increment is balanced by the setBusy(false) that run() posts to the display thread.
		 */
		public final void enqueue(IOperationRunner runner, String operationName) {
			if (runner != null) {
				setBusy(true);
				runner.enqueue(operationName, this);
			}
		}

		/**
		 * The background result is handed to the UI thread with asyncExec. Busy is released there
		 * on both paths: after updateUI on success, and on its own when OperationFailedException
		 * is thrown. The exception is rethrown so the runner still sees the failure.
		 */
		public final void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
			try {
				final ResultType result = runInBackground(monitor, problems);
				// The result is captured in a final local because the Runnable executes later on
				// the display thread, after this method has returned.
				getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							updateUI(result);
						} finally {
							setBusy(false);
						}
					}
				});
			} catch (OperationFailedException e) {
				getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						setBusy(false);
					}
				});

				throw e;
			}
		}

		/**
		 * Runs in a background thread. Called to perform the operation that can be done
		 * in the background.
		 *
		 * @param monitor The monitor to use to report the progress. Not <code>null</code>.
		 * @param problems Use this to report non-fatal problems. Not <code>null</code>.
		 * @return The object that contains all data recovered by this operation that will
		 *         be used by {@link #updateUI(Object)}. May be <code>null</code>.
		 * @throws OperationFailedException in case the operation fails
		 */
		abstract protected ResultType runInBackground(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException;

		/**
		 * Runs in the UI thread. Updates the UI using the <code>result</code>
		 * parameter.
		 *
		 * @param result The result from {@link #runInBackground(IProgressMonitor, IStatusCollector)}.
		 * May be <code>null</code> in case {@link #runInBackground(IProgressMonitor, IStatusCollector)}
		 * returned <code>null</code>.
		 */
		abstract protected void updateUI(ResultType result);
	}
}
