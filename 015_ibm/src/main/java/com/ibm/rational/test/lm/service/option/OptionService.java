/*
 * Stores and looks up Option items in the repository, scoped by project area, user and category,
 * any of which may be absent. Lookups build an item query whose predicate gains one condition per
 * non-null argument, while a parameter list collects the matching values in the same order;
 * results favour the most recently modified match. Saves pack their arguments into an OpData and
 * hand it to one of three shared OptionOperation instances (project, user or global), which
 * update, create or delete the item. Project and global saves check a permission and then run the
 * operation in a transaction, while user saves run it through the process service.
 */
package com.ibm.rational.test.lm.service.option;

import com.ibm.rational.test.lm.common.model.Option;
import com.ibm.rational.test.lm.common.model.OptionHandle;
import com.ibm.rational.test.lm.common.model.query.BaseOptionQueryModel;
import com.ibm.rational.test.lm.common.util.ModeledItemTypes;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rational.test.lm.service.IProcessService;
import com.ibm.rational.test.lm.service.Operation;
import com.ibm.rational.test.lm.service.internal.utils.QueryUtils;
import com.ibm.rational.test.lm.service.internal.utils.SingleItemCallback;
import com.ibm.rqm.common.service.IOptionService;
import com.ibm.rqm.common.service.rest.IOption;
import com.ibm.rqm.common.service.rest.IOptionRestService;
import com.ibm.rqm.common.service.util.LogUtils;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionService extends AbstractService implements IOptionService
{
	/**
	 * Passed to every trace and error call as the logging source.
	 */
	private static final Class<OptionService> CLASS = OptionService.class;
    private static final ITracer g_logger = RlmTracer.getTracer("com.ibm.rational.test.lm.service");
    /**
     * Used both as the trace text and as the exception message when a lookup with throwIfExists
     * finds a match.
     */
    private static final String CREATE_EXISTING_ERROR = "Create called for an existing option";

    
    /**
     * Convenience for passing required data to operation execution
     */
    private static final class OpData
    {
        /**
         * A null value combined with a non-null option handle asks execute to delete that option
         * rather than save it.
         */
        public OpData(OptionService svc,
                      IProjectAreaHandle projectArea,
                      OptionHandle optionHandle,
                      IContributorHandle userHandle,
                      String category,
                      String value)
        {
            m_svc = svc;
            m_projectArea = projectArea;
            m_optionHandle = optionHandle;
            m_userHandle = userHandle;
            m_category = category;
            m_value = value;
		}
        private final OptionService m_svc;
        private final IProjectAreaHandle m_projectArea;
        private final OptionHandle  m_optionHandle; // Nullable
        private final IContributorHandle m_userHandle; // Nullable
        private final String            m_category; // Nullable
        private final String m_value;
    }

    /**
     * A category is rejected by throwing anything at all; execute turns any such throwable into a
     * TeamRepositoryException.
     */
    private interface ICategoryValidator
    {
        public void assertValid(String category);
    }

    private static final class OptionOperation extends Operation<Option, OpData>
    {
        /**
         * Every instance shares the same save action id and the "postOption" operation name, and
         * differs only in its optional process actions and its validator.
         */
        protected OptionOperation(String[] optionalProcessActions,
                                  ICategoryValidator validator)
        {
            super("com.ibm.rqm.option.save", //$NON-NLS-1$
                  optionalProcessActions,
                  "postOption"); //$NON-NLS-1$

            m_validator = validator;
        }
        /**
         * Updates the option named by the handle, or creates a new one when no handle is given,
         * then copies the non-null fields onto it and saves. With a handle and a null value it
         * deletes instead and returns null.
         */
        @Override
        protected Option execute(OpData opData) throws TeamRepositoryException
        {
            IRepositoryItemService repositoryItemService = (IRepositoryItemService) opData.m_svc.getService(IRepositoryItemService.class);

            Option option = null;
            // If option handle specified, treat it as the option to update
            if (opData.m_optionHandle != null)
            {
                // The fields set below are changed on this working copy, which is what is saved.
                option = (Option) repositoryItemService.fetchItem(
                                            opData.m_optionHandle,
                                            null).getWorkingCopy();

                // A null value without a handle does not delete anything; it falls through and
                // saves a new option whose value is null.
                if (opData.m_value == null)
                {
                    repositoryItemService.deleteItem(option);
                    return null;
                }
            }

            // Without a handle every call creates a new item, even when an option with the same
            // attributes already exists. Callers that need to avoid this can first call
            // getByAttributes with throwIfExists.
            if (option == null)
                option = (Option) ModeledItemTypes.OPTION_ITEM_TYPE.createItem();

            // The project area is always overwritten, so a global save, which passes null, stores
            // the option with no project area.
            option.setProjectArea(opData.m_projectArea);
            // A null category skips validation entirely and, on an update, leaves the stored
            // category unchanged.
            if (opData.m_category != null)
            {
                try
                {
                    m_validator.assertValid(opData.m_category);
                }
                catch (Throwable t)
                {
                    // The original exception is not kept; only the category text reaches the log
                    // and the new exception.
                    g_logger.trace(CLASS, getEnclosingMethName(), "invalid option category: "+opData.m_category);
                    throw new TeamRepositoryException("invalid option category: "+opData.m_category);
                }
                option.setCategory(opData.m_category);
            }
        	// On an update a null user handle keeps the existing user id.
        	if(opData.m_userHandle!=null){
        		option.setUserId(opData.m_userHandle);
        	}
            option.setValue(opData.m_value);
            // The instance returned by the save is returned instead of the working copy.
            option = (Option) TransactionUtils.saveItem(repositoryItemService, option);
            return option;
        }
        private final ICategoryValidator m_validator;
    }

    /**
     * Project options require the "edit" process action, and their category must be the exact name
     * of a ProjectCategory constant. For example, "foo" makes valueOf throw
     * IllegalArgumentException, which execute reports as "invalid option category: foo".
     */
    public static final OptionOperation PROJECT_POST_OP = new OptionOperation(new String[] { "edit" }, //$NON-NLS-1$
                                                                              new ICategoryValidator()
    {
        @Override
        public void assertValid(String category)
        {
            IOptionRestService.ProjectCategory.valueOf(category);
        }
    });
    /**
     * User options take no category. Because execute only validates non-null categories, null is
     * never seen here; an empty string passes and is stored, while any non-empty text is rejected.
     */
    public static final OptionOperation USER_POST_OP    = new OptionOperation(null,
                                                                              new ICategoryValidator()
    {
        @Override
        public void assertValid(String category)
        {
            if (category != null && category.length() > 0)
                throw new IllegalArgumentException("no category for user options"); //$NON-NLS-1$
        }
    });
    /**
     * Global options must use the exact name of a GlobalCategory constant, checked through valueOf
     * in the same way as project categories.
     */
    public static final OptionOperation GLOBAL_POST_OP  = new OptionOperation(null,
                                                                              new ICategoryValidator()
    {
        @Override
        public void assertValid(String category)
        {
            IOptionRestService.GlobalCategory.valueOf(category);
        }
    });
    
	/**
	 * Returns the most recently modified option that matches every non-null argument, or null if
	 * none does. For example, category "A", a project area p and no user give the filter category
	 * = ? AND projectArea = ?, with parameters ["A", p]. When all three arguments are null there
	 * is no filter, and the newest option of any kind is returned.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public IOption getByAttributes(final IProjectAreaHandle projectArea, final IContributorHandle userHandle,
            final String category, final boolean throwIfExists) throws TeamRepositoryException
    {
    	g_logger.trace(CLASS, "getByAttributes", null);
    	try{
            IPredicate predicate = null;
            final BaseOptionQueryModel.OptionQueryModel model = BaseOptionQueryModel.OptionQueryModel.ROOT;
            final IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
            final ArrayList<Object> queryParams = new ArrayList<Object>();
            if (category != null)
            {
                // Each query argument is created in the same order as its value is added to
                // queryParams, so the two must stay in step if conditions are added or reordered.
                predicate = model.category()._eq(itemQuery.newStringArg());
                queryParams.add(category);
            }
            if (projectArea != null)
            {
                // Category may have been null, so this can be the first condition; andWithExisting
                // combines it with whatever predicate exists so far.
                predicate = QueryUtils.andWithExisting(predicate,
                                                       model.projectArea()._eq(itemQuery.newItemHandleArg()));
                queryParams.add(projectArea);
            }
            if (userHandle != null)
            {
                predicate = QueryUtils.andWithExisting(predicate,
                                                       model.userId()._eq(itemQuery.newItemHandleArg()));
                queryParams.add(userHandle);
            }
            itemQuery.distinct();
            if (predicate != null)
                itemQuery.filter(predicate);
            // Together, the one-row limit and the descending sort on modification time pick only
            // the newest match.
            itemQuery.setResultLimit(1);
            itemQuery.orderByDsc(model.modified());
            final SingleItemCallback<Option> callback = new SingleItemCallback();
            
            QueryUtils.forEachMatchingItem(itemQuery,
                                           queryParams.toArray(),
                                           (IQueryService) getService(IQueryService.class),
                                           (IRepositoryItemService) getService(IRepositoryItemService.class),
                                           callback);
            final Option opt = callback.getItem();
            // With throwIfExists set, a create path can reject a duplicate instead of receiving
            // the existing option.
            if (throwIfExists && opt!=null) {
            	g_logger.trace(CLASS, "getByAttributes", CREATE_EXISTING_ERROR);
            	throw new TeamRepositoryException(CREATE_EXISTING_ERROR);
            }
            return opt;
    	}finally{
    		g_logger.trace(CLASS, "getByAttributes", null);
    	}
	}
    
    /**
     * Returns null, not an empty map, when categoryList is null or empty. Otherwise the categories
     * form a single IN condition, and the project and user conditions are added as in
     * getByAttributes. For ["A","B"] and project p the parameters are ["A","B",p]. The result map
     * is keyed by category, so a later item with the same category replaces an earlier one.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Map<String, IOption> getByMultipleAttributes(final IProjectAreaHandle projectArea, final IContributorHandle userHandle,
            final List<String> categoryList, final boolean throwIfExists) throws TeamRepositoryException
    {
    	g_logger.trace(CLASS, "getByMultipleAttributes", null);
    	try{
            IPredicate predicate = null;
            final BaseOptionQueryModel.OptionQueryModel model = BaseOptionQueryModel.OptionQueryModel.ROOT;
            final IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
            final ArrayList<Object> queryParams = new ArrayList<Object>();
            if (categoryList != null && categoryList.size() > 0)
            {
            	final int size= categoryList.size();
            	final IStringInputArg[] stringArgs = new IStringInputArg[size];
            	// Each category gets its own string argument, added in list order so that it lines
            	// up with its parameter value.
            	for (int i = 0; i < size; i++) {
            		stringArgs[i] = itemQuery.newStringArg();
                    queryParams.add(categoryList.get(i));
                }
                predicate = model.category()._in(stringArgs);
                if (projectArea != null)
                {
                    predicate = QueryUtils.andWithExisting(predicate,
                                                           model.projectArea()._eq(itemQuery.newItemHandleArg()));
                    queryParams.add(projectArea);
                }
                if (userHandle != null)
                {
                    predicate = QueryUtils.andWithExisting(predicate,
                                                           model.userId()._eq(itemQuery.newItemHandleArg()));
                    queryParams.add(userHandle);
                }
                itemQuery.distinct();
                if (predicate != null)
                    itemQuery.filter(predicate);
                itemQuery.setResultLimit(1);
                itemQuery.orderByDsc(model.modified());
                
                IItemQueryPage page = null;
                final IQueryService qSvc = (IQueryService)getService(IQueryService.class);
				// Results are read in pages of 512 handles.
				page = ((IQueryService) getService(IQueryService.class)).queryItems(itemQuery, queryParams.toArray(), 512);
                final IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
                final Map<String, IOption> optionMap = new HashMap<String, IOption>();
                // Each page's handles are fetched as complete items, and the loop follows the page
                // token until no further page remains.
                do {
                    final IItemHandle[] handles = page.handlesAsArray();
                    final Object[] items = rSvc.fetchItems(handles, IRepositoryItemService.COMPLETE);
                    for (final Object item : items) {
                    	IOption opt = (IOption)item;
                    	// With throwIfExists set, the first fetched option aborts the call before
                    	// anything is returned.
                    	if (throwIfExists && opt!=null) {
                        	g_logger.trace(CLASS, "getByMultipleAttributes", CREATE_EXISTING_ERROR);
                        	throw new TeamRepositoryException(CREATE_EXISTING_ERROR);
                        }
                    	optionMap.put(opt.getCategory(), opt);
                    }
                    if (!page.hasNext())
                        break;
                    
                    page = (IItemQueryPage) qSvc.fetchPage(page.getToken(), page.getNextStartPosition(), 512);
                    
                } while (true);
                return optionMap;
            }
            return null;
    	}finally{
    		g_logger.trace(CLASS, "getByMultipleAttributes", null);
    	}
	}
    
    @Override
    public IOption saveGlobalOption(final ItemHandle optionalOptionHandle, final String category, final String value) throws TeamRepositoryException
    {
        g_logger.trace(CLASS, "saveGlobalOption", null);
        try
        {
            ((IPermissionService)getService(IPermissionService.class)).assertPermission("JazzAdmins");
            // Project area and user are null, so global options are bound to neither.
            final OpData data = new OpData(this,null, (OptionHandle) optionalOptionHandle, null, category, value);
            
            // The read and the save or delete inside execute all run in one transaction.
            return (IOption) runInTransaction(false, new ITransactionRunnable<Option>() 
            {
                @Override
                public Option run() throws TeamRepositoryException
                {
                    return GLOBAL_POST_OP.execute(data);
                }
            });
        }
        finally
        {
            g_logger.trace(CLASS, "saveGlobalOption", null);
        }
    }

	@Override
	public IOption saveOption(boolean isProject, IProjectAreaHandle projectArea,
			ItemHandle optionHandle, IContributorHandle userHandle,
			String category, String value) throws TeamOperationCanceledException, TeamRepositoryException {
		// Traced and logged under the name "postOption" rather than the method name.
		g_logger.trace(CLASS, "postOption", null);
		try {
			final OpData data = new OpData(this, projectArea, (OptionHandle) optionHandle, userHandle, category, value);
			// The isProject flag selects both the validator and the process actions that apply to
			// the save.
			final OptionOperation op = isProject ? PROJECT_POST_OP : USER_POST_OP;

	        if (isProject) {
	        	((com.ibm.rqm.process.deployment.IPermissionService)getService(com.ibm.rqm.process.deployment.IPermissionService.class)).assertProjectAreaAdmin(projectArea, null);
	            return (IOption) runInTransaction(false, new ITransactionRunnable<Option>() 
	                    {
	                        @Override
	                        public Option run() throws TeamRepositoryException
	                        {
	                            return op.execute(data);
	                        }
	                    });
	        } else {
	        	// User saves run through the process service against the given project area, with
	        	// no admin check made here.
	        	return (IOption) ((IProcessService) getService(IProcessService.class)).execute(projectArea, op, data);
	        }
	        
		} catch (final PermissionDeniedException e) {
			final String localizedMessage = LogUtils.getMessage("com.ibm.rational.test.lm.service", "OPTIONS_MISSING_ADMIN_PERMISSIONS", getClientLocales());
			g_logger.error(CLASS, "postOption", localizedMessage);
			throw new TeamRepositoryException(localizedMessage);
		} catch (final Exception e) {
			g_logger.error(CLASS, "postOption", "OPTIONS_SAVE_ERROR", e.getLocalizedMessage());
			throw new TeamRepositoryException(e.getLocalizedMessage());
		} finally {
			g_logger.trace(CLASS, "postOption", null);
		}
	}

}
