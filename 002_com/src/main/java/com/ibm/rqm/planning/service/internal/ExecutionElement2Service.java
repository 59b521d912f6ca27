/*
 * Builds, edits, saves and looks up script steps that belong to a versioned execution script.
 * createExecutionElement2 and updateExecutionElement only fill an item in memory from request
 * strings: they unescape the text, wrap it as XHTML content and collect the execution variables it
 * refers to. save persists the step, inside the script's component when one resolves, and then
 * raises a created, modified or archived event. saveAndUpdateLookup calls save and then rewrites
 * the newest step lookup entry so that it points at the step's new state. The remaining methods
 * query steps by keyword, or fetch a step at its current state or at a state recorded in a helper.
 */
package com.ibm.rqm.planning.service.internal;

import com.ibm.rqm.common.IExecutionVariable;
import com.ibm.rqm.common.IExecutionVariableHandle;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.rqm.configuration.IQualityManagerConfigurationExecutionService;
import com.ibm.rqm.history.common.service.ITrsEventService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.keyword.common.IKeyword;
import com.ibm.rqm.keyword.common.IKeywordHandle;
import com.ibm.rqm.planning.common.IAttachment;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.IExecutionElement2;
import com.ibm.rqm.planning.common.IExecutionElement2Handle;
import com.ibm.rqm.planning.common.IExecutionElement2Helper;
import com.ibm.rqm.planning.common.IManualExecutionScript;
import com.ibm.rqm.planning.common.IManualExecutionScriptHandle;
import com.ibm.rqm.planning.common.IManualExecutionScriptStepLookup;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.internal.registry.ExecutionElementTypeRegistry;
import com.ibm.rqm.planning.common.model.query.BaseExecutionElement2QueryModel;
import com.ibm.rqm.planning.common.model.query.BaseManualExecutionScriptStepLookupQueryModel;
import com.ibm.rqm.planning.common.service.IExecutionElement2Service;
import com.ibm.rqm.planning.common.service.IManualExecutionScriptStepLookupService;
import com.ibm.rqm.planning.common.service.rest.ICustomAttributeValueRestService;
import com.ibm.rqm.planning.common.web.rest.dto.SimpleExtensionType;
import com.ibm.rqm.planning.service.internal.utils.PlanningRestUtil;
import com.ibm.rqm.planning.service.utils.ExecutionVariableUtil;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.vvc.model.IComponent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class ExecutionElement2Service extends TestScriptArtifactCommon implements IExecutionElement2Service {

    /**
     * Returns an item that has not been saved, so the caller must still pass it to save or
     * saveAndUpdateLookup. Variable ids from the content and from the expected result go into one
     * HashSet, so a variable used in both fields is added to the step only once.
     */
    @Override
    public IExecutionElement2 createExecutionElement2(IVersionedExecutionScriptHandle vscriptHandle, String typeId, String summary, String strContent,
            String expectedResult, String comment, String compare, UUID keywordItemId, UUID[] attachmentItemIds, IProjectAreaHandle projectArea)
            throws TeamRepositoryException {

        IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);

        IExecutionElement2 element2 = (IExecutionElement2) IExecutionElement2.ITEM_TYPE.createItem();

        element2.setVExecutionScript(vscriptHandle);
        // Stores the id that the registry returns for typeId rather than the raw argument.
        SimpleExtensionType resolvedType = ExecutionElementTypeRegistry.getInstance().getTypeById(typeId);
        element2.setElementType(resolvedType.getId());
        element2.setSummary(Util.trimToSmallString(summary));
        element2.setProjectArea(projectArea);
        element2.setContextId(IContext.PUBLIC);
        element2.setComment(comment);
        element2.setCompare(compare);

        // A null keywordItemId leaves the keyword unset. createItemHandle builds only a handle, so
        // the keyword item is not looked up here.
        if (keywordItemId != null) {
            IKeywordHandle keyH = (IKeywordHandle) IKeyword.ITEM_TYPE.createItemHandle(keywordItemId, null);
            element2.setKeyword(keyH);
        }

        Set<String> variables = new HashSet<String>();
        List<IExecutionVariableHandle> variableList = element2.getExecutionVariables();

        // The manual script is resolved even when both text fields are blank, because the same
        // script supplies the variable list for both validation calls below.
        IManualExecutionScript script = getManualExecutionScript(vscriptHandle, rSvc);

        // Null, empty or whitespace-only content leaves the content unset and contributes no
        // variables; for example "  " trims to length 0.
        if (strContent != null && strContent.trim().length() > 0) {
            // turn digit entity to unicode & unescape JS string.
            strContent = CommonUtils.unEscapeUnicode(CommonUtils.unescape(strContent));

            element2.setContent(createIContentObject(strContent, "application/xhtml+xml"));
            // Each returned string is later parsed with UUID.valueOf, so every entry must be a
            // UUID in string form.
            variables.addAll(ExecutionVariableUtil.findAndValidateProjectExecutionVariables(strContent, script.getExecutionVariables(), rSvc));
        }

        if (expectedResult != null && expectedResult.trim().length() > 0) {
            // turn digit entity to unicode & unescape JS string.
            expectedResult = CommonUtils.unEscapeUnicode(CommonUtils.unescape(expectedResult));
            element2.setExpectedResult(createIContentObject(expectedResult, "application/xhtml+xml"));
            variables.addAll(ExecutionVariableUtil.findAndValidateProjectExecutionVariables(expectedResult, script.getExecutionVariables(), rSvc));
        }

        // Each attachment id becomes a handle without being fetched; a null or empty array adds no
        // attachments.
        if (attachmentItemIds != null && attachmentItemIds.length > 0) {
            for (int i = 0; i < attachmentItemIds.length; i++) {
                IAttachmentHandle attachmentH = (IAttachmentHandle) IAttachment.ITEM_TYPE.createItemHandle(attachmentItemIds[i], null);
                element2.getAttachments().add(attachmentH);
            }
        }

        // The set is iterated in HashSet order, so the order of the variable handles does not
        // follow where the variables appear in the text.
        for (String variable : variables) {
            variableList.add((IExecutionVariableHandle) IExecutionVariable.ITEM_TYPE.createItemHandle(UUID.valueOf(variable), null));
        }

        return element2;

    }

    /**
     * Utility method that gets the Manual execution script for a given execution script.
     * @param vscriptHandle
     * @param rSvc
     * @return
     * @throws TeamRepositoryException
     */
    protected IManualExecutionScript getManualExecutionScript(IVersionedExecutionScriptHandle vscriptHandle, IRepositoryItemService rSvc)
            throws TeamRepositoryException {
        // Uses the state already cached on the handle when there is one and fetches only
        // otherwise. The same two-step pattern then applies to the execution script, which is cast
        // to a manual script.
        IVersionedExecutionScript vScript = (IVersionedExecutionScript) vscriptHandle.getFullState();
        if (vScript == null) {
            vScript = (IVersionedExecutionScript) rSvc.fetchItem(vscriptHandle, null);
        }

        IManualExecutionScript script = (IManualExecutionScript) vScript.getExecutionScript().getFullState();
        if (script == null) {
            script = (IManualExecutionScript) rSvc.fetchItem(vScript.getExecutionScript(), null);
        }
        return script;
    }

    @Override
    public IExecutionElement2 save(final IExecutionElement2 workingCopy) throws TeamRepositoryException {
        IQualityManagerConfigurationExecutionService qmConfigExeSvc = (IQualityManagerConfigurationExecutionService) getService(IQualityManagerConfigurationExecutionService.class);
        IVersionedExecutionScriptHandle vScriptH = workingCopy.getVExecutionScript();
        IComponent vscriptComp = null;
        try {
            // An ItemNotFoundException from the component lookup is treated the same as having no
            // component, so the step is still saved, just without an active component.
            vscriptComp = qmConfigExeSvc.getComponent(vScriptH);
        } catch (ItemNotFoundException e) {
            vscriptComp = null;
        }

        IExecutionElement2 element2 = null;

        // Both branches make the same saveItem call; they differ only in whether the script's
        // component is active while it runs.
        if (vscriptComp != null) {
            /**
             * For trs-events proper context needed
             */

            element2 = (IExecutionElement2) qmConfigExeSvc.runWithActiveSubcomponent(new Callable<IExecutionElement2>() {
                @Override
                public IExecutionElement2 call() throws Exception {
                    return (IExecutionElement2) TransactionUtils.saveItem((IRepositoryItemService) getService(IRepositoryItemService.class), workingCopy);
                }
            }, vscriptComp);
        } else {
            element2 = (IExecutionElement2) TransactionUtils.saveItem((IRepositoryItemService) getService(IRepositoryItemService.class),
                    workingCopy);
        }

        // The event kind is read from workingCopy, not from the saved result, so isNewItem still
        // reflects the state before the save. Archived takes precedence: a new step that is
        // already archived gets only an archived event.
        if (workingCopy.isArchived()) {
            ((ITrsEventService) getService(ITrsEventService.class)).createItemArchivedEvent(workingCopy, workingCopy.getProjectArea());
        } else {
            if (workingCopy.isNewItem()) {
                ((ITrsEventService) getService(ITrsEventService.class)).createItemCreatedEvent(workingCopy, workingCopy.getProjectArea());
            } else {
                ((ITrsEventService) getService(ITrsEventService.class)).createItemModifiedEvent(workingCopy, workingCopy.getProjectArea());
            }
        }

        return element2;
    }

    @Override
    public IExecutionElement2 saveAndUpdateLookup(IExecutionElement2 workingCopy, boolean createNewLookupEntry) throws TeamRepositoryException {
        IRepositoryItemService itemSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IManualExecutionScriptStepLookupService lookupSvc = (IManualExecutionScriptStepLookupService) getService(IManualExecutionScriptStepLookupService.class);
        // The state id is captured before save because the lookup entries refer to the step at the
        // state it had before this save; that is the value the first query matches against.
        UUID preStepStateId = CommonUtils.resolveStateId(workingCopy, itemSvc);
        IExecutionElement2 element2 = save(workingCopy);

        IItemHandle elem2ItemHandle = element2.getItemHandle();
        BaseManualExecutionScriptStepLookupQueryModel.ManualExecutionScriptStepLookupQueryModel lookupQueryModel = BaseManualExecutionScriptStepLookupQueryModel.ManualExecutionScriptStepLookupQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(lookupQueryModel);
        // predicate1 matches lookups whose helpers reference this step at any state. The combined
        // predicate also requires the helper's state id to equal the state captured before the
        // save.
        IPredicate predicate1 = lookupQueryModel.element2Helpers().element2()._eq(query.newItemHandleArg());
        IPredicate predicate = predicate1._and(lookupQueryModel.element2Helpers().element2StateIdentifier()._eq(query.newUUIDArg()));

        query.filter(predicate);
        query.distinct();
        // Sorting by modified in descending order with a limit of 1 picks only the most recently
        // modified matching lookup.
        query.orderByDsc(lookupQueryModel.modified());
        query.setResultLimit(1);

        Object[] paramValues = { elem2ItemHandle, preStepStateId };
        IItemQueryPage page = getQueryService().queryItems(query, paramValues, 5);
        List<IItem> results = getAllItemsForPages(page);
        int resultSize = results.size();
        // The fallback applies when no lookup records the pre-save state, for example when the
        // step had no state yet. It then takes the newest lookup that references the step at any
        // state.
        if (resultSize == 0) {
            IItemQuery query11 = (IItemQuery) IItemQuery.FACTORY.newInstance(lookupQueryModel);
            query11.filter(predicate1);
            query11.distinct();
            query11.orderByDsc(lookupQueryModel.modified());
            query11.setResultLimit(1);

            Object[] paramValues1 = { elem2ItemHandle };
            IItemQueryPage page1 = getQueryService().queryItems(query11, paramValues1, 5);
            results = getAllItemsForPages(page1);
            resultSize = results.size();
        }

        // If neither query matches, no lookup is changed and only the saved step is returned.
        if (resultSize > 0) {
            IManualExecutionScriptStepLookup lookup = (IManualExecutionScriptStepLookup) results.get(0);
            IManualExecutionScriptHandle manScriptH = lookup.getManualExecutionScript();
            UUID scriptStateId = lookup.getScriptStateIdentifier();
            List<IExecutionElement2Helper> helpers = lookup.getElement2Helpers();

            List<IExecutionElement2Helper> newHelpersList = new ArrayList<IExecutionElement2Helper>();
            // Rebuilds the helper list in its original order. The saved step's entry is replaced
            // by a helper that points at its new state, and every other entry is copied with the
            // same handle and state id. Example: [A@s1, B@s2] after saving B as state s3 becomes
            // [A@s1, B@s3].
            for (int i = 0; i < helpers.size(); i++) {
                /*
                 * if this is the modified step in question, add the new one
                 */
                if (elem2ItemHandle.sameItemId(helpers.get(i).getElement2())) {
                    IExecutionElement2Helper newHelper = createExecutionElement2Helper(element2);
                    newHelpersList.add(newHelper);
                } else {
                    IExecutionElement2Helper newelement2Helper = (IExecutionElement2Helper) IExecutionElement2Helper.HELPER_TYPE.createHelper();
                    newelement2Helper.setElement2(helpers.get(i).getElement2());
                    newelement2Helper.setElement2StateIdentifier(helpers.get(i).getElement2StateIdentifier());
                    newHelpersList.add(newelement2Helper);
                }
            }

            // When true, the found lookup is left as it is and a new lookup is saved with the same
            // script state id and the rebuilt helpers. When false, the found lookup's helpers are
            // replaced in place.
            if (createNewLookupEntry) {
                IManualExecutionScriptStepLookup newlookup = (IManualExecutionScriptStepLookup) lookupSvc.createScriptStepLookup(manScriptH).getWorkingCopy();
                newlookup.setScriptStateIdentifier(scriptStateId);
                newlookup.getElement2Helpers().addAll(newHelpersList);
                lookupSvc.saveScriptStepLookup(newlookup);
            } else {
                // The edits go to a working copy of the found lookup, and that working copy is
                // what gets saved.
                lookup = (IManualExecutionScriptStepLookup) lookup.getWorkingCopy();
                lookup.getElement2Helpers().clear();
                lookup.getElement2Helpers().addAll(newHelpersList);
                lookupSvc.saveScriptStepLookup(lookup);
            }
        }

        return element2;
    }

    /**
     * Pairs the step's item handle with its resolved state id. saveAndUpdateLookup calls it after
     * save, so the id it records is the state just written.
     */
    private IExecutionElement2Helper createExecutionElement2Helper(IExecutionElement2 executionElement2) throws TeamRepositoryException {
        IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);

        IExecutionElement2Helper element2Helper = (IExecutionElement2Helper) IExecutionElement2Helper.HELPER_TYPE.createHelper();

        element2Helper.setElement2((IExecutionElement2Handle) executionElement2.getItemHandle());

        element2Helper.setElement2StateIdentifier(CommonUtils.resolveStateId(executionElement2, rSvc));
        return element2Helper;
    }

    @Override
    public IExecutionElement2 fetchExecutionElement2ByItemId(UUID itemId) throws TeamRepositoryException {

        IExecutionElement2Handle element2Handle = (IExecutionElement2Handle) IExecutionElement2.ITEM_TYPE.createItemHandle(itemId, null);
        IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // Fetches the full item with the COMPLETE profile; it does not fall back to a cached state
        // the way getExecutionElement2 does.
        IExecutionElement2 element2 = (IExecutionElement2) rSvc.fetchItem(element2Handle, IRepositoryItemService.COMPLETE);

        return element2;
    }

    @Override
    public boolean doesScriptHaveKeywordStep(IVersionedExecutionScriptHandle vScriptH, boolean includeArchived) throws TeamRepositoryException {
        Object[] paramValues = { vScriptH };
        // Only the reported total result size of the first page is checked, so the page size of 10
        // does not limit the answer. The result is true as soon as any step of the keyword element
        // type matches.
        IItemQueryPage page = getQueryService().queryItems(createElement2FindKeywordStepQuery(includeArchived), paramValues,
                10);

        if (page.getResultSize() > 0) {
            return true;
        }
        return false;
    }

    /**
     * archived is compared for equality with includeArchived, so true returns keywords only from
     * archived steps and false only from unarchived ones. In createElement2FindKeywordStepQuery,
     * by contrast, true removes the archived filter.
     */
    @Override
    public IKeyword[] getKeywordsForScriptSteps(IVersionedExecutionScriptHandle vScriptH, boolean includeArchived) throws TeamRepositoryException {
        ArrayList<Object> queryArgs = new ArrayList<Object>();
        queryArgs.add(vScriptH);
        queryArgs.add(includeArchived);

        BaseExecutionElement2QueryModel.ExecutionElement2QueryModel queryModel = BaseExecutionElement2QueryModel.ExecutionElement2QueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
        query.select(queryModel.keyword().itemId());

        IPredicate predicate = queryModel.vExecutionScript()._eq(query.newItemHandleArg())
                ._and(queryModel.archived()._eq(query.newBooleanArg())._and(queryModel.keyword()._isNull()._not()));
        query.filter(predicate);
        // fetched in pages of 512 rows
        IDataQueryPage page = getQueryService().queryData(query, queryArgs.toArray(new Object[queryArgs.size()]), 512);

        List<IKeyword> results = new ArrayList<IKeyword>();
        IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // Walks every page of 512 rows and fetches each keyword one row at a time. The data query
        // is not distinct, so a keyword used by several steps appears once per step. A fetch that
        // returns null is skipped.
        do {
            for (int i = 0; i < page.getSize(); i++) {
                IDataRow row = (IDataRow) page.getRow(i);
                IKeywordHandle kwH = (IKeywordHandle) IKeyword.ITEM_TYPE.createItemHandle(row.getUUID(0), null);
                IKeyword keyword = (IKeyword) rSvc.fetchItem(kwH, null);

                if (keyword != null) {
                    results.add(keyword);
                }

            }
            // The loop ends only here, when no further page exists, and returns everything
            // collected so far.
            if (page.hasNext()) {
                page = (IDataQueryPage) getQueryService().fetchPage(page.getToken(), page.getNextStartPosition(), 512);
            } else {
                return results.toArray(new IKeyword[results.size()]);
            }
        } while (true);

    }

    /**
     * Matches the script's steps whose element type is the keyword type, with the archived rule
     * added by appendElement2ExcludePredicate.
     */
    private static IItemQuery createElement2FindKeywordStepQuery(boolean includeArchived) {
        BaseExecutionElement2QueryModel.ExecutionElement2QueryModel queryModel = BaseExecutionElement2QueryModel.ExecutionElement2QueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        IPredicate predicate = queryModel.vExecutionScript()._eq(query.newItemHandleArg())
                ._and(queryModel.elementType()._eq(IManualExecutionScript.KEYWORD_ELEMENT_TYPE));
        query.filter(appendElement2ExcludePredicate(predicate, includeArchived));
        return query;
    }

    private static IPredicate appendElement2ExcludePredicate(IPredicate predicate, boolean includeArchived) {

        // When includeArchived is false, the rule adds archived == false. When it is true, the
        // predicate is returned unchanged and matches both archived and unarchived steps.
        if (!includeArchived) {
            BaseExecutionElement2QueryModel.ExecutionElement2QueryModel queryModel = BaseExecutionElement2QueryModel.ExecutionElement2QueryModel.ROOT;
            IPredicate excludeArchivedPredicate = queryModel.archived()._eq(Boolean.valueOf(false));
            return predicate._and(excludeArchivedPredicate);
        }

        return predicate;
    }

    /**
     * A null argument leaves its field unchanged. A blank expectedResult or keywordItemId clears
     * that field, while a blank strContent leaves the content unchanged. A non-null attachments
     * array replaces the whole list, so an empty array removes every attachment.
     */
    @Override
    public IExecutionElement2 updateExecutionElement(IVersionedExecutionScriptHandle vscriptHandle, IExecutionElement2 element, String strContent,
            String expectedResult, String comment, String compare, String keywordItemId, UUID[] attachments, String customAttributeJson)
            throws TeamRepositoryException {

        List<IExecutionVariableHandle> variableList = element.getExecutionVariables();
        // The variable list is cleared first and refilled only from text passed in this call. A
        // call with null strContent and null expectedResult therefore leaves the step with no
        // variables, even if its stored content uses some.
        variableList.clear();
        Set<String> variables = new HashSet<String>();
        IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IManualExecutionScript script = getManualExecutionScript(vscriptHandle, rSvc);

        if (strContent != null && strContent.trim().length() > 0) {
            // turn digit entity to unicode & unescape JS string.
            strContent = CommonUtils.unEscapeUnicode(CommonUtils.unescape(strContent));

            // we need to retrive IContent
            IContent oldContent = element.getContent();
            // support conditional update if oldContent is null, create a new content
            IContent newContent = null;
            // When content already exists, the overload that takes the old content is used. A new
            // XHTML content is created only when the step had none.
            if (oldContent != null) {
                newContent = createIContentObject(strContent, oldContent);
            } else {
                newContent = createIContentObject(strContent, "application/xhtml+xml");
            }
            element.setContent(newContent);
            variables.addAll(ExecutionVariableUtil.findAndValidateProjectExecutionVariables(strContent, script.getExecutionVariables(), rSvc));
        }

        if (expectedResult != null) {
            if (expectedResult.trim().length() > 0) {
                // turn digit entity to unicode & unescape JS string.
                expectedResult = CommonUtils.unEscapeUnicode(CommonUtils.unescape(expectedResult));

                IContent oldExpResult = element.getExpectedResult();
                IContent newExpResult = null;
                if (oldExpResult != null) {
                    newExpResult = createIContentObject(expectedResult, oldExpResult);
                } else {
                    newExpResult = createIContentObject(expectedResult, "application/xhtml+xml");
                }
                element.setExpectedResult(newExpResult);
                variables.addAll(ExecutionVariableUtil.findAndValidateProjectExecutionVariables(expectedResult, script.getExecutionVariables(), rSvc));
            } else {
                element.setExpectedResult(null);
            }
        }

        if (comment != null) {
            element.setComment(comment);
        }

        if (compare != null) {
            element.setCompare(compare);
        }

        if (keywordItemId != null) {
            IKeywordHandle keywordHandle = null;
            // A blank id gives a null handle, which removes the keyword; any other value must
            // parse as a UUID or UUID.valueOf fails.
            if (!keywordItemId.trim().isEmpty()) {
                keywordHandle = (IKeywordHandle) IKeyword.ITEM_TYPE.createItemHandle(UUID.valueOf(keywordItemId), null);
            }
            element.setKeyword(keywordHandle);
        }

        if (attachments != null) {
            element.getAttachments().clear();
            for (int i = 0; i < attachments.length; i++) {
                IAttachmentHandle attachmentH = (IAttachmentHandle) IAttachment.ITEM_TYPE.createItemHandle(attachments[i], null);
                element.getAttachments().add(attachmentH);
            }
        }

        for (String variable : variables) {
            variableList.add((IExecutionVariableHandle) IExecutionVariable.ITEM_TYPE.createItemHandle(UUID.valueOf(variable), null));
        }

        // Custom attribute values are replaced only when JSON is given: the existing enumerated
        // values are cleared, then rebuilt from the JSON.
        if (customAttributeJson != null) {
            // remove existing custom attribute values prior to process new custom attribute values
            element.getEnumeratedCustomAttributeValues().clear();

            PlanningRestUtil.processCustomAttributesWithEnumeration(element, customAttributeJson, rSvc, (ICustomAttributeValueRestService) getService(ICustomAttributeValueRestService.class));

        }
        // The element is returned unsaved; persisting it is left to the caller.
        return element;
    }

    @Override
    public IExecutionElement2 getExecutionElement2(IExecutionElement2Helper elem2helper) throws TeamRepositoryException {
        // Prefers the state cached on the helper's handle and fetches the COMPLETE item only when
        // none is cached, so the result may be whatever state was cached rather than the stored
        // one.
        IExecutionElement2 elem2 = (IExecutionElement2) elem2helper.getElement2().getFullState();
        if (elem2 == null) {
            elem2 = (IExecutionElement2) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(elem2helper.getElement2(),
                    IRepositoryItemService.COMPLETE);
        }
        return elem2;
    }

    @Override
    public IExecutionElement2 getExecutionElement2State(IExecutionElement2Helper elem2helper) throws TeamRepositoryException {
        IExecutionElement2Handle elem2handle = elem2helper.getElement2();
        UUID elem2StateId = elem2helper.getElement2StateIdentifier();

        // Builds a handle from the item id together with the state id recorded in the helper, so
        // fetchState returns the step as it was at that state, which may not be its current state.
        IExecutionElement2Handle elem2StateHandle = (IExecutionElement2Handle) getStateHandle(IExecutionElement2.ITEM_TYPE,
                elem2handle.getItemId().getUuidValue(), elem2StateId.getUuidValue());
        IExecutionElement2 element = (IExecutionElement2) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchState(
                elem2StateHandle, IRepositoryItemService.COMPLETE);
        return element;
    }

}
