/*
 * Lets an import/export component create, look up and save repository items such as work items,
 * categories, attributes, project and team areas, iterations, iteration plans and roles, by
 * delegating to platform services obtained through getService on each call. Lookups by name or id
 * build an item query and pass it to runQuery, which gathers every result page. resolveIItemHandle
 * then fetches the profile's properties and protects the item. Project areas are created and
 * changed by posting ParmsPostProjectArea forms to the process web UI service, with members,
 * admins, roles and permissions written as hand-built JSON strings. Role setup runs in a fixed
 * order: define the role, grant it operations, reload the area, then assign it to the caller.
 */
package com.ibm.team.tpt.internal.service.impex;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanSaveResult;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_PlannedWorkItems;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.SnapshotDTO;
import com.ibm.team.apt.internal.common.util.ItemQueryResults;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.service.rest.ISnapshotRestService;
import com.ibm.team.calm.foundation.common.SecureDocumentBuilderFactory;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.IRole2;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.service.ProcessDataValidationException;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.RolePersistence;
import com.ibm.team.process.internal.common.query.BaseIterationQueryModel;
import com.ibm.team.process.internal.common.query.BaseProcessAttachmentQueryModel;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.process.internal.common.service.IProcessRestService;
import com.ibm.team.process.internal.service.AbstractProcessDataInitializer;
import com.ibm.team.process.internal.service.web.IProcessWebUIService;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.RetryableDatabaseException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.tpt.internal.common.Impex.IImportRequest;
import com.ibm.team.tpt.internal.common.Impex.IImportRequestHandle;
import com.ibm.team.tpt.internal.service.Messages;
import com.ibm.team.tpt.internal.service.util.AttributeUtil;
import com.ibm.team.tpt.internal.service.util.AuditablesHelper;
import com.ibm.team.tpt.internal.service.util.ResourceProfile;
import com.ibm.team.workitem.common.internal.model.Category;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds no instance fields of its own. Every method reads the services it needs at call time, so
 * calls share no state except the static lock below and whatever AttributeUtil keeps.
 */
public class ImpexProxyService extends AbstractService implements IImpexProxyService {
    
    /**
     * Keys of each role object in the definedRoles JSON array that createRole builds. The same
     * four keys are filled from every existing role and for the new one.
     */
    private final static String ROLES_PARAM_DESCRIPTION = "description"; //$NON-NLS-1$
    private final static String ROLES_PARAM_CARDINALITY = "cardinality"; //$NON-NLS-1$
    private final static String ROLES_PARAM_LABEL = "label"; //$NON-NLS-1$
    private final static String ROLES_PARAM_ID = "id"; //$NON-NLS-1$
    private final static String ROLES_PARAM_DEFINED_ROLES = "definedRoles"; //$NON-NLS-1$
    /**
     * Sent as the itemId by createProjectArea. The update paths send the area's real UUID string
     * there instead.
     */
    private final static String NEW_PROJECT_AREA = "new"; //$NON-NLS-1$
    /**
     * Identifier of the internal string attribute that createMspTaskAttribute creates and
     * getMspTaskAttributeValues looks up through the work item large-string extensions.
     */
    public static final Identifier<IAttribute> ATTRIBUTEID_MSP_TASK = Identifier.create(IAttribute.class, "mspTaskInfo"); //$NON-NLS-1$
    
    
    @Override
    protected void activate() {
        super.activate();
    }
    
    /**
     * Items without a context id are saved with IContext.PUBLIC; items that already have one keep
     * it. The unchecked cast assumes the repository service returns the same item type it was
     * given.
     */
    @SuppressWarnings("unchecked")
    public <T extends IManagedItem> T saveItem(T itemWorkingCopy, IRepositoryItemService repositoryItemService) throws TeamRepositoryException {
        if (itemWorkingCopy.getContextId()==null)
            itemWorkingCopy.setContextId(IContext.PUBLIC);
        return (T) repositoryItemService.saveItem(itemWorkingCopy);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.tpt.internal.service.impex.IImpexProxyService#resolveIItemHandle(com.ibm.team.repository.common.IItemHandle, com.ibm.team.tpt.internal.service.util.ResourceProfile)
     */
    @Override
    public <T extends IItemHandle> T resolveIItemHandle(IItemHandle handle, ResourceProfile<T> profile) throws TeamRepositoryException {
        // With no profile, falls back to the small profile of the handle's own item type, so
        // callers may pass null.
        if (profile == null)
            profile = ResourceProfile.createSmallProfile(handle.getItemType());
        // The property names taken from the profile decide which fields fetchItem loads; fields
        // outside the profile are not fetched.
        Collection<String> properties = AuditablesHelper.getProperties(profile, handle.getItemType()); 
        @SuppressWarnings("unchecked")
        T item = (T) getRepositoryItemService().fetchItem(handle, properties.toArray(new String[properties.size()]));
        // The fetched item is protected before it is returned, and initializeItem lets a null
        // result pass through unchanged.
        initializeItem(item);
        return item;
    }

    @Override
    public IWorkItem createWorkItem(IProjectAreaHandle projectAreaHandle, String workitemType) throws TeamRepositoryException {
        // Finds the type by its identifier within the project area, then creates a new work item
        // of that type; the null argument is the progress monitor.
        IWorkItemType type = getWorkItemServer().findWorkItemType(projectAreaHandle, workitemType, null);
        IWorkItem workitem = getWorkItemServer().createWorkItem2(type);
        return workitem;
    }

    @Override
    public String[] getWorkItemTypes(IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
        // Each entry has the form "identifier:displayName". For example, a type with identifier
        // task and display name Task becomes "task:Task". The order follows findWorkItemTypes, and
        // an empty type list gives an empty array.
        String[] workItemTypes = null;
        
        List<IWorkItemType> wiTypes = getWorkItemServer().findWorkItemTypes(projectAreaHandle, null);        
        
        workItemTypes = new String[wiTypes.size()];
    
        int count=0;
        for (IWorkItemType wiType : wiTypes) {        
            workItemTypes[count++]= wiType.getIdentifier() + ":" + wiType.getDisplayName(); //$NON-NLS-1$
        }
        
        return workItemTypes;
    }

    @Override
    public void saveWorkItem(IWorkItem workItem, String workflowAction) throws TeamRepositoryException {                
        // The workflow action goes straight to saveWorkItem2; this variant saves without link
        // references.
        IStatus status = getWorkItemServer().saveWorkItem2(workItem, null, workflowAction);                
        status.getSeverity();
    }

    @Override
    public void saveWorkItemWithReferences(IWorkItem workItem, IWorkItemReferences references, String workflowAction) throws TeamRepositoryException {
        // Same as saveWorkItem, but the given references are saved together with the work item in
        // a single saveWorkItem2 call.
        IStatus status = getWorkItemServer().saveWorkItem2(workItem, references, workflowAction);
        status.getSeverity();
    }
        
    @Override
    public ICategory createCategory(IProjectArea projectArea, ITeamArea teamArea, ICategoryHandle parentCategory) throws TeamRepositoryException {        
        IWorkItemServer workItemServer = getWorkItemServer();
      
        // The category is named after the team area when one is given, otherwise after the project
        // area.
        String name = teamArea == null ? projectArea.getName() : teamArea.getName();
      
        ICategory category = null;
        // A null parent makes a top-level category of the project area; otherwise the category is
        // created under parentCategory.
        if (parentCategory == null)
            category = workItemServer.createCategory(projectArea, name, null);
        else
            category = workItemServer.createSubcategory(parentCategory, name, null);
        // The description repeats the name as plain text converted to the HTML form.
        category.setHTMLDescription(XMLString.createFromPlainText(name));
      
        // The cast to the internal Category class is needed because setProjectArea, getTeamAreas
        // and setDefaultTeamArea are used here and are not called through ICategory.
        Category categoryImpl = (Category) category;
        categoryImpl.setProjectArea(projectArea.getProjectArea());

        // A given team area is both added to the category's team areas and made its default. With
        // no team area the category keeps only the project area.
        if (teamArea != null) {
            categoryImpl.getTeamAreas().add(teamArea);
            categoryImpl.setDefaultTeamArea(teamArea);
        }

        // Returns the saved copy from saveCategory, not the working copy built above.
        ICategory svdCategory = workItemServer.saveCategory(categoryImpl, null);        
        return svdCategory;
    }
    
    @Override
    public ICategoryHandle guessCategory(IWorkItem item) throws TeamRepositoryException {
        IWorkItemServer workItemServer = getWorkItemServer();                     
        // Lets the work item server choose a category for the item; the null argument is the
        // progress monitor.
        ICategoryHandle svdCategory = workItemServer.guessCategory(item, null);
        return svdCategory;
    }
    
    @Override
    public IWorkItem findWorkItemById(String id, ResourceProfile<IWorkItem> profile) throws TeamRepositoryException {
        // With no profile, falls back to the small work item profile.
        if(null == profile)
            profile = ResourceProfile.createSmallProfile(IWorkItem.ITEM_TYPE);
        // Converts the ResourceProfile into the ItemProfile that the work item server expects,
        // keeping the same item type and property names.
        ItemProfile<IWorkItem> workitemProfile = ItemProfile.createProfile(profile.getItemType(), profile.getProperties());        
        try {
            // The id is parsed as a decimal int, so a value such as "12a" or one beyond the int
            // range raises NumberFormatException, which is rethrown as TeamRepositoryException.
            return getWorkItemServer().findWorkItemById(Integer.parseInt(id), workitemProfile, null);                
        } catch (NumberFormatException e) {
            throw new TeamRepositoryException(e);
        }
    }
    
    @Override
    public IWorkItemHandle findWorkItemByItemId(String itemId) throws TeamRepositoryException {
        IWorkItemHandle returnedHandle = null;
        BaseWorkItemQueryModel.WorkItemQueryModel workItemQueryModel = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT; 
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(workItemQueryModel);
        // The UUID is built into the predicate as a literal, so the query takes no arguments and
        // runQuery gets an empty parameter array.
        IPredicate predicate = workItemQueryModel.itemId()._eq(UUID.valueOf(itemId));
        itemQuery.filter(predicate);
        // Returns the first handle that matches, or null when there is none.
        List<IItemHandle> queryResult = runQuery(itemQuery, new Object[0], -1);
        if(!queryResult.isEmpty()) {
            returnedHandle = (IWorkItemHandle) queryResult.get(0);
        }
        return returnedHandle;
    }

    @Override
    public IWorkItemHandle findWorkItemHandleById(String id) throws TeamRepositoryException {
        IWorkItemHandle returnedHandle = null;
        BaseWorkItemQueryModel.WorkItemQueryModel workItemQueryModel = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT; 
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(workItemQueryModel);
        // Unlike findWorkItemByItemId, the numeric id is bound as an integer query argument and
        // not as a literal.
        IPredicate predicate = workItemQueryModel.id()._eq(itemQuery.newIntegerArg());
        itemQuery.filter(predicate);
        // Integer.parseInt runs before the query. Here a non-numeric id raises an unwrapped
        // NumberFormatException, unlike findWorkItemById.
        List<IItemHandle> queryResult = runQuery(itemQuery, new Object[] {Integer.parseInt(id)}, -1);
        if(!queryResult.isEmpty()) {
            returnedHandle = (IWorkItemHandle) queryResult.get(0);
        }
        return returnedHandle;
    }
    
    @Override
    public void setAttributeValue(IWorkItem workingCopy, String attributeIdentifier, Object attributeValue) throws TeamRepositoryException {        
        // Does nothing when the working copy is null or has no project area, so nothing is set in
        // those cases.
        if(null != workingCopy) {
            IProjectAreaHandle projectAreaHandle = workingCopy.getProjectArea();          
            if(null != projectAreaHandle) {
                setAttributeValue2(workingCopy, attributeIdentifier, attributeValue);
            }
        }                
    }

    @Override
    public IAttribute getAttribute(IWorkItem workitem, String attributeIdentifier) throws TeamRepositoryException {
        // Looks the attribute up first by its identifier among the attributes of the work item's
        // project area.
        IAttribute attribute=getWorkItemServer().findAttribute(workitem.getProjectArea(),attributeIdentifier,null);
        if (attribute == null) {                
                List<IAttributeHandle> attributesList=workitem.getCustomAttributes();
                boolean found=false;
                for (int i=0;i<attributesList.size()&&!found;i++) {
                   IAttributeHandle attributeHandle=attributesList.get(i);         
                   attribute=resolveAttribute(attributeHandle);
                   
                }         
       } 
        return attribute;
    }
    
    @Override
    public IAttribute getAttributeForType(IWorkItem workitem, String attributeIdentifier) throws TeamRepositoryException {
        // Returns the project-area attribute only when its item id is among the work item's custom
        // attributes, checked with sameItemId. In every other case, including an unknown
        // identifier, it returns null.
        IAttribute attribute=getWorkItemServer().findAttribute(workitem.getProjectArea(),attributeIdentifier,null);
        
        if (attribute != null) {
            List<IAttributeHandle> attributesList=workitem.getCustomAttributes();        
            for (int i=0;i<attributesList.size();i++) {
                IAttributeHandle attributeHandle=attributesList.get(i);        
                if (attributeHandle.sameItemId(attribute)) {
                    return attribute;
                }
                }
            return null;
        } else {
            return null;
        }   
    }
    
    @Override
    public IAttribute getWorkItemAttribute(IProjectAreaHandle projectArea, String attributeIdentifier) throws TeamRepositoryException {
        // Throws when the identifier is unknown in the project area, where getAttribute and
        // getAttributeForType return null instead.
        IAttribute attribute=getWorkItemServer().findAttribute(projectArea,attributeIdentifier,null);
        if (attribute==null) {
            throw new TeamRepositoryException("Invalid work item attribute");
        }
        return attribute;
    }

    @Override
    public IAttribute resolveAttribute(IAttributeHandle attributeHandle) throws TeamRepositoryException {
        // Checks the attributes held by AttributeUtil first. On a miss the attribute is fetched
        // with the full profile and stored, so later calls for the same handle skip the fetch.
        IAttribute attribute = AttributeUtil.getAttribute(attributeHandle);
        if(null == attribute) {
            attribute = resolveIItemHandle(attributeHandle, ResourceProfile.createFullProfile(IAttribute.ITEM_TYPE));
            AttributeUtil.addAttribute(attribute);
        }
        return attribute;
    }

    @Override
    public IWorkItemReferences resolveWorkItemReferences(IWorkItemHandle workItem) throws TeamRepositoryException {
        // Resolves all link references of the work item; the null argument is the progress
        // monitor.
        return getWorkItemServer().resolveWorkItemReferences(workItem, null);
    }

    // helpers
    
    private void setAttributeValue2(IWorkItem workingCopy, String attributeIdentifier, Object attributeValue) throws TeamRepositoryException {
        // Attribute lookup goes through getAttribute, so the same project-area-first rule applies.
        IAttribute attribute = getAttribute(workingCopy, attributeIdentifier);
        
        // For enumeration attributes the caller passes a literal id as a String. It is replaced by
        // that literal's Identifier from the resolved enumeration before setValue. A value that is
        // not a String fails the cast.
        if(isEnumAttribute(attribute)) {
            IEnumeration<?> enumeration = getWorkItemServer().resolveEnumeration(attribute, null);
            attributeValue = enumeration.findEnumerationLiteral(Identifier.create(ILiteral.class, (String)attributeValue)).getIdentifier2();
        }

        // For non-enumeration types the value is set as given, so its Java type must fit the
        // attribute type.
        workingCopy.setValue(attribute, attributeValue);
    }

    /**
     * Any attribute type not among the seven names below counts as an enumeration. Matching
     * ignores case, so "Boolean" matches "boolean" and gives false.
     */
    private boolean isEnumAttribute(IAttribute attribute) {
        boolean isEnum = true;
        String attributeType = attribute.getAttributeType();
        if ("string".equalsIgnoreCase(attributeType)) { //$NON-NLS-1$
            isEnum = false;
        } else if ("integer".equalsIgnoreCase(attributeType)){ //$NON-NLS-1$
            isEnum = false;
        } else if ("boolean".equalsIgnoreCase(attributeType)) { //$NON-NLS-1$
            isEnum = false;
        } else if ("html".equalsIgnoreCase(attributeType)) { //$NON-NLS-1$
            isEnum = false;
        } else if ("timestamp".equalsIgnoreCase(attributeType)) { //$NON-NLS-1$
            isEnum = false;
        } else if ("long".equalsIgnoreCase(attributeType)) { //$NON-NLS-1$
            isEnum = false;
        } else if ("smallString".equalsIgnoreCase(attributeType)) { //$NON-NLS-1$
            isEnum = false;
        }
        return isEnum;
    }
    
    @Override
    public IProjectAreaHandle getProjectArea(String projectAreaName) throws TeamRepositoryException {        
        // Finds project areas whose name equals the argument exactly; the name is bound as a
        // string query argument.
        BaseProjectAreaQueryModel.ProjectAreaQueryModel projectAreaQueryModel =  BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(projectAreaQueryModel);
        
        IPredicate predicate = projectAreaQueryModel.name()._eq(itemQuery.newStringArg());
        itemQuery.filter(predicate);
        
        List<IItemHandle> returnedList = runQuery(itemQuery, new Object[]{projectAreaName}, -1); //TODO Need to handle Duplicate cases
        // No match throws "Invalid project area". Several matches return the first handle in query
        // order.
        if(returnedList == null || returnedList.size() == 0) {
            throw new TeamRepositoryException("Invalid project area");
        }
        return (IProjectAreaHandle) returnedList.get(0);        
    }
    /**
     * Fetches the complete current state of the area, which picks up changes that earlier
     * postProjectArea calls made on the server.
     */
    private IProjectArea reLoadProjectArea(IProjectArea projectArea) throws TeamRepositoryException {
        return (IProjectArea) getRepositoryItemService().fetchItem(projectArea, IRepositoryItemService.COMPLETE);

    }

    @Override
    public ITeamAreaHandle getTeamArea(String teamAreaId, String projectAreaId) throws TeamRepositoryException {
        BaseTeamAreaQueryModel.TeamAreaQueryModel teamAreaQueryModel =  BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(teamAreaQueryModel);
                
        // Both ids go into the predicate as literals: the team area must have the given UUID and
        // also belong to the given project area. A team from another project area gives "Invalid
        // team area".
        IPredicate predicate = teamAreaQueryModel.itemId()._eq(UUID.valueOf(teamAreaId))
                              ._and(teamAreaQueryModel
                              .projectArea()
                              .itemId()
                              ._eq(UUID.valueOf(projectAreaId)));
        itemQuery.filter(predicate);
        
        List<IItemHandle> returnedList = runQuery(itemQuery, new Object[0], -1); //TODO Need to handle Duplicate cases
        if(returnedList == null || returnedList.size() == 0) {
            throw new TeamRepositoryException("Invalid team area");
        }
        return (ITeamAreaHandle) returnedList.get(0);  
    }

    @Override
    public IIterationHandle getIterationHandle(String itemId) throws TeamRepositoryException {
        BaseIterationQueryModel.IterationQueryModel iterationQueryModel =  BaseIterationQueryModel.IterationQueryModel.ROOT;        
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(iterationQueryModel);        
        // The iteration is matched by item UUID alone, not by its id string or name.
        IPredicate predicate = iterationQueryModel.itemId()._eq(UUID.valueOf(itemId));
        itemQuery.filter(predicate);
        
        List<IItemHandle> returnedList = runQuery(itemQuery, new Object[0], -1); //TODO Need to handle Duplicate cases
        if(returnedList == null || returnedList.size() == 0) {
            throw new TeamRepositoryException("Invalid iteration Id");
        }
        return (IIterationHandle) returnedList.get(0);  
    }

    @Override
    public ICategory getCategory(IProcessAreaHandle processArea) throws TeamRepositoryException {
        IWorkItemServer workItemServer = getWorkItemServer();
        // Categories of the process area are loaded with the small profile; the null argument is
        // the progress monitor.
        List<ICategory> results = workItemServer.findCategoriesOfProcessArea(processArea, ICategory.SMALL_PROFILE, null);
        // Returns the first category, in result order, that is not marked unassigned. Returns null
        // when there are none or all are unassigned.
        for (Iterator iterator = results.iterator(); iterator.hasNext();) {
            ICategory cat = (ICategory) iterator.next();
            if (!cat.isUnassigned())
                return cat;
        }
        return null;        
    }    
            
    /**
     * Replaces the contributor's stored role list in the project area and saves the area through
     * the process server service. A null value stores null role data for the contributor.
     */
    private void setRoleToContributor(IContributorHandle contributorHandle, IProjectArea pa, String value) throws TeamRepositoryException {
        String roles = null;
        if(null != value) {
            // Validation runs on the comma list before "default" is removed, so "default" passes
            // only when the process defines a role with that id.
            validateRoleForAssignment(pa, value);
            // The stored form is pipe-separated with a trailing pipe and without default entries.
            // For example, "dev,default,lead" becomes "dev|default|lead|" and then "dev|lead|".
            roles = value.replaceAll(",", "|"); //$NON-NLS-1$ //$NON-NLS-2$
            roles += "|"; //$NON-NLS-1$
            if(roles.contains("default|")) { //$NON-NLS-1$
                roles = roles.replaceAll("default\\|", ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // A list that held only default entries ends up empty and is stored as null.
            if(roles.equalsIgnoreCase("")) { //$NON-NLS-1$
                roles = null;
            }
        }
        // Role data is written into a working copy of the area's team data; the passed area itself
        // is not changed.
        IProjectArea workingCopy = (IProjectArea) pa.getWorkingCopy();
        RolePersistence.setPersistedRoleData(workingCopy.getTeamData(), contributorHandle, roles);
        IProcessItem[] teamAreaToSave = {workingCopy};
        getProcessServerService().saveProcessItems(teamAreaToSave);
    }

    /**
     * Each comma-separated token must equal a role id exactly, with case counted; the first
     * unknown token throws "Invalid role". An empty string yields no tokens and passes.
     */
    private void validateRoleForAssignment(IProjectArea pa, String rolesString) throws TeamRepositoryException {
        IRole[] roleList = fetchAllRoles(pa);
        StringTokenizer st = new StringTokenizer(rolesString, ","); //$NON-NLS-1$
        String passedRole = ""; //$NON-NLS-1$
        boolean validRole = false;
        while(st.hasMoreTokens()) {
            passedRole = st.nextToken();
            validRole = false;
            for(IRole role : roleList) {
                if(role.getId().equals(passedRole)) {
                    validRole = true;
                    break;
                }
            }
            if(!validRole) {
                throw new TeamRepositoryException("Invalid role"); //$NON-NLS-1$
            }
        }
    }

    public IRole[] fetchAllRoles(IProjectArea projectArea) throws TeamRepositoryException {
        // Roles come from the server process that governs the given project area.
        IRole[] roles = getProcessServerService().getServerProcess(projectArea).getRoles(projectArea);
        return roles;
    }
    
    /**
     * Runs the operation through the area's server process with adviseAndExecute, so the process's
     * advisors are applied; exceptions thrown there propagate to the caller.
     */
    public void runOperation(AdvisableOperation operation, IProcessArea processArea, String resourceName) throws TeamRepositoryException {
        IServerProcess serverProcess = getProcessServerService().getServerProcess(processArea);        
        IOperationReport report = serverProcess.adviseAndExecute(operation);
        IItemsResponse itemResponse = ProcessCommon.createItemsResponse();
        itemResponse.setOperationReport(report);
    }    
    
    @Override
    public IItem[] saveProcessItems(IProcessItem... processItems) throws TeamRepositoryException {
        IItem[] savedProcessItems = null;
        try {
            // A ProcessDataValidationException is rewrapped as TeamRepositoryException; a null
            // response gives a null array.
            IItemsResponse response = getProcessServerService().saveProcessItems(processItems);
            if(null != response) {
                savedProcessItems = response.getClientItems();
            }
        } catch (ProcessDataValidationException e) {
            throw new TeamRepositoryException(e);
        }
        return savedProcessItems;
    }

    /**
     * Static, so every instance of this service runs findProcessDefinition calls one at a time.
     */
    private static Object ProcessDefinitionFetchLock = new Object();
    
    @Override
    public IProcessDefinition findProcessDefinition(String processId) throws TeamRepositoryException {
        synchronized (ProcessDefinitionFetchLock) {
            return getProcessServerService().findProcessDefinition(processId, null, null);
        }
    }

    /* There are two possibility 
     * 1) Use ProcessAttachment attached to each ProcessDefinition
     * 2) Use WorkItem Type Definition
     * 
     *   This code is using a combination of 1 and 2 to get the final result
     */
   @Override
   public String[] fetchTopLevelItemsFromProcessDefinitions(String processId, String processLocale) throws TeamRepositoryException {
    
       // Keeps the ids of top-level plan work item types in first-seen order, with no duplicates.
       List<String> topLevelWorkItems = new ArrayList<String>(); 
       // Maps work item type id to display name, filled from the work item types configuration and
       // then translated.
       Map<String, String> topLevelWorkItemNames = new HashMap<String, String>();
      
       IProcessDefinition pd = getProcessServerService().findProcessDefinition(processId, null, null);
       // Each process data entry holds an XML document that is parsed and scanned separately.
       Map<String, IContent> temp = pd.getProcessData();
        
       for (Map.Entry<String, IContent> entry: temp.entrySet()) {
        Document doc = createDocFromContent(entry.getValue());
        // Both passes below look only at configuration-data elements, matched by their id
        // attribute.
        NodeList projectConfigNodeList = doc.getElementsByTagName("configuration-data"); //$NON-NLS-1$
        
        for (int count=0; count<projectConfigNodeList.getLength(); count++) {
            Node config = projectConfigNodeList.item(count);
            // First pass: collect the workitemType attribute of every child element of the
            // top-level plan binding configuration. The break stops after the first matching
            // configuration in this document.
            if (config.getAttributes().getNamedItem("id").getNodeValue().equals("com.ibm.team.apt.configuration.topLevelPlanWorkItemBinding")) { //$NON-NLS-1$ //$NON-NLS-2$
                for (int cnt=0; cnt<config.getChildNodes().getLength(); cnt++) {
                    Node valueNode = config.getChildNodes().item(cnt);
                    // Only element children have attributes; text and whitespace nodes between
                    // elements are skipped here.
                    if (valueNode.hasAttributes()) {
                        String topLevelWorkItem = valueNode.getAttributes().getNamedItem("workitemType").getNodeValue(); //$NON-NLS-1$
                        if (!topLevelWorkItems.contains(topLevelWorkItem)) {
                            topLevelWorkItems.add(topLevelWorkItem);
                        } 
                    }
                }
                break;
            }
        }
        
        for (int count=0; count<projectConfigNodeList.getLength(); count++) {
            Node config = projectConfigNodeList.item(count);
            // Second pass: read id and name from each child of the work item types configuration.
            // Children missing either attribute are left out of the map.
            if(config.getAttributes().getNamedItem("id").getNodeValue().equals("com.ibm.team.workitem.configuration.workItemTypes")) { //$NON-NLS-1$ //$NON-NLS-2$
                for (int cnt=0; cnt<config.getChildNodes().getLength(); cnt++) {
                    Node valueNode = config.getChildNodes().item(cnt);
                    if (valueNode.hasAttributes()) {
                        Node wiID = valueNode.getAttributes().getNamedItem("id"); //$NON-NLS-1$
                        Node wiName = valueNode.getAttributes().getNamedItem("name"); //$NON-NLS-1$
                        if((wiID !=null) && (wiName !=null)) {
                            topLevelWorkItemNames.put(wiID.getNodeValue(), wiName.getNodeValue());
                        }
                    }                       
                }
                // Translation runs on the accumulated map as soon as the first work item types
                // configuration is found in this document.
                getTranslatedFromPD(pd, processLocale, topLevelWorkItemNames);
                break;
            }
        }
       }
     
    // result[0] lists the top-level types and result[1] lists every known type, each starting with
    // ";" and each entry ending with ";". For example, top-level ids [epic] and names {epic=Epic,
    // task=Task} give ";epic:Epic;" and ";epic:Epic;task:Task;", where the second order follows
    // the HashMap. With no top-level ids both stay ";".
    String[] result = new String[]{";", ";"}; //$NON-NLS-1$ //$NON-NLS-2$
    if (topLevelWorkItems.size()>0) {
        String[] ids = topLevelWorkItems.toArray(new String[topLevelWorkItems.size()]);
        for (int count=0; count<ids.length; count++) {
            result[0] = result[0] + ids[count] + ":" + topLevelWorkItemNames.get(ids[count]) +";" ; //$NON-NLS-1$ //$NON-NLS-2$
        }
        for (Map.Entry<String, String> entry: topLevelWorkItemNames.entrySet()) {
            result[1] = result[1] + entry.getKey() + ":" + entry.getValue() + ";"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return result;
    } else {
        return result;
    }   
 }
    
    //TODO Refactor 
    private void getTranslatedFromPD(IProcessDefinition definition, String processLocale, Map<String, String> untranslatedWorkItemTypes) throws TeamRepositoryException {               
        // Translates the values of the map in place, using properties loaded from the definition's
        // message attachments, and then falls back once to the default message file.
        IQueryService queryService = getQueryService();

        // retrieve the messages attachments for this process definition
        BaseProcessAttachmentQueryModel.ProcessAttachmentQueryModel model = BaseProcessAttachmentQueryModel.ProcessAttachmentQueryModel.ROOT;
        // An empty locale selects "template.messages"; a locale such as de selects
        // "template_de.messages". The path is matched with like and a backslash escape.
        String argument = processLocale.equals("")?"template.messages":"template_"+processLocale+".messages"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        query.filter(model.internalOwningItem().itemId()._eq(definition.getItemId())
                ._and(model.path()._like(argument, '\\')));

        // Attachments are read in pages of 100. The properties of every matching attachment are
        // merged, and a later file overwrites a key set by an earlier one.
        int pageSize = 100;
        IItemQueryPage page = queryService.queryItems(query, new Object[0], pageSize);
        IRepositoryItemService service = getRepositoryItemService();
        Properties properties = new Properties();

        if (page.getResultSize() > 0) {
            List<?> handles = page.getItemHandles();
            IItemServiceIterator itemIterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(service, handles.toArray(new IItemHandle[handles.size()]),
                    IRepositoryItemService.COMPLETE);
            while (itemIterator.hasNext()) {               
                IProcessAttachment attachment = (IProcessAttachment) itemIterator.next();
                Properties localeProperties = AbstractProcessDataInitializer.loadProperties(attachment.getContent(), getContentService());
                properties.putAll(localeProperties);
            }
            
            // Further pages are fetched by token and start position until the query reports no
            // more, with the same attachment loading as the first page.
            while (page.hasNext()) {
                
                page = (IItemQueryPage) getQueryService().fetchPage(page.getToken(), page.getNextStartPosition(), pageSize);
                handles = page.getItemHandles();
                itemIterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(service, handles.toArray(new IItemHandle[handles.size()]),
                        IRepositoryItemService.COMPLETE);
                while (itemIterator.hasNext()) {               
                    IProcessAttachment attachment = (IProcessAttachment) itemIterator.next();
                    Properties localeProperties = AbstractProcessDataInitializer.loadProperties(attachment.getContent(), getContentService());
                    properties.putAll(localeProperties);
                }
            }

        }
        // Replacing values of existing keys while iterating the entry set is not a structural
        // change to the HashMap, so the loop does not fail.
        for (Map.Entry<String, String> entry: untranslatedWorkItemTypes.entrySet()) {
            untranslatedWorkItemTypes.put(entry.getKey(), AbstractProcessDataInitializer.internalizeStrings(entry.getValue(), properties));
        }
        // fall back to the default template messages
        if(!processLocale.equals("")) { //$NON-NLS-1$
            getTranslatedFromPD(definition, "", untranslatedWorkItemTypes); //$NON-NLS-1$
        }
    }
    
    /**
     * Reads the whole content into memory and parses it as XML without namespaces, dropping
     * comments. Configuration, SAX and IO failures are each rethrown as TeamRepositoryException.
     */
    private Document createDocFromContent(IContent content) throws TeamRepositoryException {        
        java.io.ByteArrayOutputStream stream = new ByteArrayOutputStream();
        getContentService().retrieveContent(content, stream);
        // The factory comes from SecureDocumentBuilderFactory, not directly from
        // DocumentBuilderFactory.
        DocumentBuilderFactory dbf = SecureDocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(false); // no namespace
        dbf.setIgnoringComments(true);
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            ByteArrayInputStream input = new ByteArrayInputStream(stream.toByteArray());
            Document doc = db.parse(input);
            return doc;
        } catch (ParserConfigurationException e) {
            throw new TeamRepositoryException(e);
        } catch (SAXException e) {
            throw new TeamRepositoryException(e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }


    @Override
    public IProjectAreaHandle createProjectArea(final String projectAreaName, final String description, final String processItemID, final String processLocale,
            int accessLevel, String[] members, String[] administrators, String[] users) throws TeamRepositoryException {
        // Admins and members are sent as {"add":[...]} JSON strings; null or empty arrays send
        // null.
        String administratorsList = getJsonStringForContributors(administrators, null);
        String membersList = getJsonStringForContributors(members, null);

        // The area is first created with public visibility and with the name also used as its
        // summary. processLocale must not be null, because the private createProjectArea calls
        // replaceAll on it.
        createProjectArea(projectAreaName, projectAreaName, description, processItemID, processLocale, false, true, false, membersList, administratorsList, users);

        // The new area is looked up again by name, so an existing area with the same name may be
        // found first. It is then loaded in full, because the update needs its item id and state
        // id.
        IProjectAreaHandle projectAreaHandle = getProjectArea(projectAreaName);
        IProjectArea projectArea = resolveIItemHandle(projectAreaHandle, ResourceProfile.createFullProfile(projectAreaHandle.getItemType()));
        // The access level is applied in a second post, using the state of the area just loaded.
        updateProjectArea(projectArea, accessLevel, null, null, null, null, null, null);

        // Returns a handle from a fresh lookup by name.
        return getProjectArea(projectAreaName);
    }

    private void updateProjectArea(IProjectArea projectArea, int accessLevel, String[] memebersToBeAdded, String[] membersToBeRemoved, String[] administratorsToBeAdded,
            String[] administratorsToBeRemoved, String[] usersToBeAdded, String[] usersToBeRemoved) throws TeamRepositoryException {

        // publicAccess starts true and no case sets it false. Level 2 sends members and public,
        // level 3 sends members, users and public, level 4 sends users and public, and 0 or any
        // other value sends public only.
        boolean publicAccess = true;
        boolean membersAccess = false;
        boolean usersAccess = false;

        String administratorsList = getJsonStringForContributors(administratorsToBeAdded, administratorsToBeRemoved);
        String membersList = getJsonStringForContributors(memebersToBeAdded, membersToBeRemoved);

        switch (accessLevel) {
            case 0:
                publicAccess = true;
                break;
            case 2:
                membersAccess = true;
                break;
            case 3:
                membersAccess = true;
                usersAccess = true;
                break;
            case 4:
                usersAccess = true;
                break;
        }
        updateProjectArea(projectArea, membersAccess, publicAccess, usersAccess, membersList, administratorsList, usersToBeAdded, usersToBeRemoved);
    }

    /**
     * Builds {"add":[...],"remove":[...]}, leaving out each part whose array is null or empty, and
     * returns null when both are. For example, ["a","b"] and ["c"] give
     * {"add":["a","b"],"remove":["c"]}. Names are placed between quotes as they are.
     */
    private String getJsonStringForContributors(String[] contributorsToBeAdded, String[] contributorToBeRemoved) {
        String jsonString = null;
        if(contributorsToBeAdded != null && contributorsToBeAdded.length > 0) {
            jsonString = "{\"add\":[\"" + contributorsToBeAdded[0] + "\""; //$NON-NLS-1$ //$NON-NLS-2$
            for(int i =1; i<contributorsToBeAdded.length; i++) {
                jsonString = jsonString + ",\"" + contributorsToBeAdded[i] + "\""; //$NON-NLS-1$ //$NON-NLS-2$
            }
            jsonString = jsonString + "]"; //$NON-NLS-1$
        }
        if(contributorToBeRemoved != null && contributorToBeRemoved.length > 0) {
            if(jsonString == null) {
                jsonString = "{\"remove\":[\"" + contributorToBeRemoved[0] + "\""; //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                jsonString = jsonString + ",\"remove\":[\"" + contributorToBeRemoved[0] + "\"";
            }
            for(int i =1; i<contributorToBeRemoved.length; i++) {
                jsonString = jsonString + ",\"" + contributorToBeRemoved[i] + "\""; //$NON-NLS-1$ //$NON-NLS-2$
            }
            jsonString = jsonString + "]"; //$NON-NLS-1$
        }
        if(jsonString != null) {
            jsonString = jsonString + "}"; //$NON-NLS-1$
        }
        return jsonString;
    }

    private void createProjectArea(String projectAreaName, String projectAreaSummary, String description, String processUuid, String processLocale, boolean membersAccess, 
            boolean publicAccess, boolean usersAccess, String projectAreaMembers, String projectAreaAdministrators, String[] usersToAccess) throws TeamRepositoryException {
        IProcessRestService.ParmsPostProjectArea projectAreaParms = new IProcessRestService.ParmsPostProjectArea();
        // The itemId NEW_PROJECT_AREA and the absence of a stateId set this post apart from the
        // update posts, which send both from an existing area.
        projectAreaParms.itemId = NEW_PROJECT_AREA;
        projectAreaParms.name = projectAreaName;
        projectAreaParms.summary = projectAreaSummary;
        projectAreaParms.description = description;
        projectAreaParms.processUuid = processUuid;
        projectAreaParms.memberVisible = membersAccess;
        projectAreaParms.publicVisible = publicAccess;
        projectAreaParms.specificUserVisible = usersAccess;
        projectAreaParms.jsonMembers = projectAreaMembers;
        projectAreaParms.jsonAdmins = projectAreaAdministrators;
        projectAreaParms.membersToGiveReadAccess = usersToAccess;
        // The locale is normalized to lower case with hyphens, so "en_US" becomes "en-us";
        // Locale.ROOT keeps the lowering independent of the server's default locale.
        processLocale = processLocale.replaceAll("_", "-"); //$NON-NLS-1$ //$NON-NLS-2$
        projectAreaParms.processLocale = processLocale.toLowerCase(Locale.ROOT);
        try {
            getProcessWebUIService().postProjectArea(projectAreaParms);
        } catch (RetryableDatabaseException e) {
            throw new TeamRepositoryException("Server busy retryable");
        }
    }

    private void updateProjectArea(IProjectArea projectArea, boolean membersAccess, boolean publicAccess, boolean usersAccess, String projectAreaMembers, String projectAreaAdministrators, String[] usersToAccess, String[] usersToRemoveAccess) throws TeamRepositoryException {
        IProcessRestService.ParmsPostProjectArea projectAreaParms = new IProcessRestService.ParmsPostProjectArea();
        // Item id and state id come from the passed copy, so callers hand in a freshly fetched
        // area.
        projectAreaParms.itemId = projectArea.getItemId().getUuidValue();
        projectAreaParms.stateId = projectArea.getStateId().getUuidValue();
        projectAreaParms.memberVisible = membersAccess;
        projectAreaParms.publicVisible = publicAccess;
        projectAreaParms.specificUserVisible = usersAccess;
        projectAreaParms.jsonMembers = projectAreaMembers;
        projectAreaParms.jsonAdmins = projectAreaAdministrators;
        projectAreaParms.membersToGiveReadAccess = usersToAccess;
        projectAreaParms.membersToRemoveReadAccess = usersToRemoveAccess;
        try {
            getProcessWebUIService().postProjectArea(projectAreaParms);
        } catch (RetryableDatabaseException e) {
            throw new TeamRepositoryException("Server busy retryable");
        }
    }

    @Override
    public IContributorHandle getAuthenticatedContributor2() {
        // Exposes the inherited getAuthenticatedContributor through the service interface.
        return getAuthenticatedContributor();
    }


    @Override
    public IContributorHandle getContributorByUserID(String userId) throws TeamRepositoryException {
        // Returns null when no contributor has that user id; otherwise returns the contributor
        // resolved with the small profile.
        IContributorHandle handle = getContributorService().fetchContributorByUserId(userId);
        if (handle == null)
            return null;
        return resolveIItemHandle(handle, ResourceProfile.createSmallProfile(IContributor.ITEM_TYPE));
    }

    /**
     * Each accessor looks its service up again on every call; none of them keeps the result.
     */
    private ISnapshotRestService getSnapshotRestService() {
        return getService(ISnapshotRestService.class);
    }

    private IContentService getContentService() {
        return getService(IContentService.class); 
    }
    private IContributorService getContributorService() {
        return getService(IContributorService.class); 
    }
    private IRepositoryItemService getRepositoryItemService() {
        return getService(IRepositoryItemService.class);
    }
    
    private IWorkItemServer getWorkItemServer() {
        return getService(IWorkItemServer.class);
    }
    
    private IProcessServerService getProcessServerService() {
        return getService(IProcessServerService.class);
    }
    
    private IQueryService getQueryService() {
        return getService(IQueryService.class);
    }
    private IProcessWebUIService getProcessWebUIService() {
       return getService(IProcessWebUIService.class);
    }
    
    private IIterationPlanService getIterationPlanService() {
        return getService(IIterationPlanService.class);
     }
    
    /**
     * Null handles are ignored; any other item has protect called on it before resolveIItemHandle
     * returns it.
     */
    private  void initializeItem(IItemHandle itemHandle) {
        if (itemHandle == null)
            return;
        itemHandle.protect();
    }

    private void addCurrentUserToProjectAreaAsMemberWithRole(String projectAreaName, String roleId, boolean add) throws TeamRepositoryException {
        // Resolves the project area by name and acts for the current authenticated contributor.
        addContributorToProjectAreaAsMemberWithRole(getProjectArea(projectAreaName), getAuthenticatedContributor2(), roleId, add);
    }

    private void addContributorToProjectAreaAsMemberWithRole(IProjectAreaHandle pa, IContributorHandle contributorHandle, String roleId, boolean add) throws TeamRepositoryException {
        // The area is loaded with the full profile, because reading and writing role data need its
        // team data.
        IProjectArea projectArea = resolveIItemHandle(pa, ResourceProfile.createFullProfile(pa.getItemType()));
        String roles = roleId;
        // A null result means the contributor has no stored role data. Then roleId goes to
        // setRoleToContributor unchanged, and that method does its own validation and conversion.
        String rolelist = getContributorRoles(contributorHandle, projectArea);
        // When role data exists, roleId is validated and converted to the pipe form without
        // default entries, in the same way as in setRoleToContributor.
        if(null != rolelist) { 
            validateRoleForAssignment(projectArea, roleId);
            roleId = roleId.replaceAll(",", "|"); //$NON-NLS-1$ //$NON-NLS-2$
            roleId += "|"; //$NON-NLS-1$
            if(roleId.contains("default|")) { //$NON-NLS-1$
                roleId = roleId.replaceAll("default\\|", ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // With add false, every token is removed from the converted string. For example, "dev"
            // becomes "dev|" and then the empty string, which is sent as null.
            if(!add) {
                StringTokenizer st = new StringTokenizer(roleId, "|"); //$NON-NLS-1$
                while (st.hasMoreTokens()) {
                  String passedRole = st.nextToken();
                  roleId = roleId.replaceAll(passedRole+"\\|", ""); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            if(roleId.equalsIgnoreCase("")) //$NON-NLS-1$
                roles = null;
            else
                roles = roleId; 
        } 
        setRoleToContributor(contributorHandle, projectArea, roles);
    }
    
    private String getContributorRoles(IContributorHandle contributorHandle, IProjectArea projectArea) throws TeamRepositoryException {
        String roles = "";
        // Reads the persisted role string for the contributor from a working copy of the area's
        // team data; it may be null.
        roles = RolePersistence.getPersistentRoleData(((IProjectArea)projectArea.getWorkingCopy()).getTeamData(), contributorHandle);
        return roles;
    }

    /*
     * Set a given roleId to an existing project Area
     * 1) Get all existing roles
     * 2) Add the new roleId
     */
    private IProjectArea createRole(IProjectArea projectArea, String roleId) throws TeamRepositoryException {
        // memberVisible is carried over from the current area into the post.
        IProcessRestService.ParmsPostProjectArea projectAreaParms = new IProcessRestService.ParmsPostProjectArea();
        ProjectArea internalProjectArea = ((ProjectArea)projectArea);
        projectAreaParms.memberVisible = internalProjectArea.isInternalVisibleToMembers();
        // The post carries the complete definedRoles array: every existing role with its id,
        // cardinality, description and, for IRole2, its label, followed by the new role.
        IRole[] allRoles = fetchAllRoles(projectArea);
        JSONObject rolesJSON = new JSONObject();
        // The capacity is one more than the existing roles, to leave room for the appended new
        // role.
        JSONArray definedRoles = new JSONArray(allRoles.length+1);
        for (int i = 0; i< allRoles.length; i++) {
            IRole role = allRoles[i];
            JSONObject definedRole = new JSONObject();
            definedRole.put(ROLES_PARAM_ID, role.getId());
            definedRole.put(ROLES_PARAM_CARDINALITY, role.getCardinality());
            definedRole.put(ROLES_PARAM_DESCRIPTION, role.getDescription());
            if (role instanceof IRole2) {
                definedRole.put(ROLES_PARAM_LABEL, ((IRole2) role).getRoleLabel());
            }
            definedRoles.add(definedRole);
        }
        // The new role uses its id as its label, has cardinality 1 and an empty description.
        JSONObject definedRole = new JSONObject();
        definedRole.put(ROLES_PARAM_ID, roleId);
        definedRole.put(ROLES_PARAM_LABEL, roleId);
        definedRole.put(ROLES_PARAM_CARDINALITY, 1);
        definedRole.put(ROLES_PARAM_DESCRIPTION, ""); //$NON-NLS-1$
        definedRoles.add(definedRole);

        rolesJSON.put(ROLES_PARAM_DEFINED_ROLES, definedRoles);
        projectAreaParms.itemId = projectArea.getItemId().getUuidValue();
        projectAreaParms.stateId = projectArea.getStateId().getUuidValue();
        projectAreaParms.jsonRoles = rolesJSON.toString();
        
        getProcessWebUIService().postProjectArea(projectAreaParms);
        // Returns the area fetched again in full, so the caller holds its state after the post.
        return (IProjectArea) getRepositoryItemService().fetchItem(projectArea, IRepositoryItemService.COMPLETE);
    }
    
    @Override
    public IProjectArea deleteRole(IProjectArea projectArea, String roleId) throws TeamRepositoryException {
        // Reset the current user to the default role before removing the defined role
        setRoleToContributor(getAuthenticatedContributor2(), projectArea, null);
        
        // The removal post sends only the id of the role, in the form
        // {"remove":[{"id":"<roleId>"}]}, with the area's item id, state id and member visibility.
        IProcessRestService.ParmsPostProjectArea projectAreaParms = new IProcessRestService.ParmsPostProjectArea();
        ProjectArea internalProjectArea = ((ProjectArea)projectArea);
        projectAreaParms.memberVisible = internalProjectArea.isInternalVisibleToMembers();
        projectAreaParms.itemId = projectArea.getItemId().getUuidValue();
        projectAreaParms.stateId = projectArea.getStateId().getUuidValue();
        String role = "{\"remove\":[{\"id\":\"" + roleId + "\"}]}";
        projectAreaParms.jsonRoles = role;
        getProcessWebUIService().postProjectArea(projectAreaParms);
        
        // Returns the area fetched again in full after the removal.
        return (IProjectArea) getRepositoryItemService().fetchItem(projectArea, IRepositoryItemService.COMPLETE);
    }
    
    /*
     * Grants permission to a role to execute an operation
     *  Operation             Example
     *    IOperationId        "com.ibm.team.process.server.saveProjectArea"
     *    TeamOperation       "com.ibm.team.workitem.operation.workItemSave"
     *    
     */
    private IProjectArea grantRolePermission(IProjectArea projectArea, String roleId, String[] operationIds, String[] teamOperationIds) throws TeamRepositoryException {
        // Returns the area unchanged, with no post, when there are no operations of either kind.
        if (operationIds.length == 0 && teamOperationIds.length == 0) return projectArea;
        
        IProcessRestService.ParmsPostProjectArea projectAreaParms = new IProcessRestService.ParmsPostProjectArea();
        ProjectArea internalProjectArea = ((ProjectArea)projectArea);
        projectAreaParms.memberVisible = internalProjectArea.isInternalVisibleToMembers();
        projectAreaParms.itemId = projectArea.getItemId().getUuidValue();
        projectAreaParms.stateId = projectArea.getStateId().getUuidValue();
        
        // Each operation is granted with a single empty action path. For role dev and operation a,
        // the result is {"granted":{"rolesToOperations":{"dev":{"a":[{"actionPaths":[""]}]}}}},
        // where prefix and suffix balance four braces each.
        String permissionPrefix = "{\"granted\":{\"rolesToOperations\":{\"" + roleId +"\":{"; //$NON-NLS-1$ //$NON-NLS-2$
        String permissionsSufix =  "}}}}"; //$NON-NLS-1$
        String operationsPermissions = ""; //$NON-NLS-1$
        for(String operationId : operationIds) {
            operationsPermissions += "\"" + operationId + "\":[{\"actionPaths\":[\"\"]}],";
        }
        //Remove last ,
        operationsPermissions = operationsPermissions.substring(0, operationsPermissions.length()-1);
        String[] permissions = {permissionPrefix + operationsPermissions + permissionsSufix  };
        
        String teamOperationsPermissions = ""; //$NON-NLS-1$
        for(String teamOperationId : teamOperationIds) {
            teamOperationsPermissions += "\"" + teamOperationId + "\":[{\"actionPaths\":[\"\"]}],";
        }
        //Remove last ,
        teamOperationsPermissions = teamOperationsPermissions.substring(0, teamOperationsPermissions.length()-1);
        String[] teamPermissions = {permissionPrefix + teamOperationsPermissions + permissionsSufix};
        
        // The project-level and team-level permission strings go into separate fields of the form.
        // Both callers pass non-empty arrays of both kinds.
        if(operationIds.length > 0)
            projectAreaParms.jsonProjectConfigurationPermissions = permissions;
        if(teamOperationIds.length > 0)
            projectAreaParms.jsonTeamConfigurationPermissions = teamPermissions;
        getProcessWebUIService().postProjectArea(projectAreaParms);
        
        // Returns the area fetched again in full, so a next post from the caller uses its new
        // state id.
        return (IProjectArea) getRepositoryItemService().fetchItem(projectArea, IRepositoryItemService.COMPLETE);
    }
    
    /**
     * Run the query
     * @param itemQuery
     * @param parameters
     * @param pageSize
     * @return
     * @throws TeamRepositoryException 
     */
    private List<IItemHandle> runQuery(IItemQuery itemQuery, Object[] parameters, int pageSize)  throws TeamRepositoryException {
        // A page size of zero or less becomes 512; every caller here passes -1.
        if(pageSize <= 0) {
            pageSize = 512;
        }       
        IItemQueryPage page = getQueryService().queryItems(itemQuery, parameters, pageSize);
        // Later pages are appended to the list returned for the first page, so the result holds
        // every matching handle in page order.
        List<IItemHandle> queriedItemHandlesList = page.getItemHandles();            
        while (page.hasNext()) {
            page = (IItemQueryPage) getQueryService().fetchPage(page.getToken(), page.getNextStartPosition(), pageSize);
            queriedItemHandlesList.addAll(queriedItemHandlesList.size(), page.getItemHandles());
        }
        // An empty result is replaced by Collections.emptyList(), which is immutable; callers only
        // test it and read the first element.
        if (queriedItemHandlesList.isEmpty()) {
            queriedItemHandlesList = Collections.emptyList();
        }
        return queriedItemHandlesList;
    }            
            
    @Override
    public IWorkflowInfo findWorkflowInfo(IWorkItem workItem) throws TeamRepositoryException {
        // Workflow of the work item's own type; the null argument is the progress monitor.
        return getWorkItemServer().findWorkflowInfo(workItem, null);
    }

    @Override
    public IWorkflowInfo findCombinedWorkflowInfo(IWorkItem workItem, String targetWorkflowId) throws TeamRepositoryException {
        // Scans the combined workflows of the work item's project area and returns the first one
        // whose identifier equals targetWorkflowId, or null when none does.
        ICombinedWorkflowInfos combinedWorkflowInfos = getWorkItemServer().findCombinedWorkflowInfos(workItem.getProjectArea(), null);
        IWorkflowInfo[] workflowInfos = combinedWorkflowInfos.getWorkflowInfos();
        for(int i=0; i<workflowInfos.length; i++) {
            if (workflowInfos[i].getIdentifier().equals(targetWorkflowId)) {
                return workflowInfos[i];
            }
        }
        return null;
    }

    @Override
    public IIterationPlanRecord createIterationPlan(IIterationHandle iterationHandle, String planName, IProjectArea projectArea) throws TeamRepositoryException {
        IProcessAreaHandle owner = projectArea;
        // The plan is owned by the project area and bound to the given iteration under the given
        // name.
        IIterationPlanRecord planRecord = (IIterationPlanRecord) IIterationPlanRecord.ITEM_TYPE.createItem();
        planRecord.setName(planName);
        planRecord.setOwner(owner);
        planRecord.setIteration(iterationHandle);

        // An overview wiki page is created with wiki id overview, an empty name, empty plain-text
        // content and the current user as creator, and it is owned by the plan record.
        IWikiPage overviewPage = (IWikiPage) IWikiPage.ITEM_TYPE.createItem();
        overviewPage.setName(""); //$NON-NLS-1$
        overviewPage.setWikiID("overview"); //$NON-NLS-1$
        overviewPage.setCreator(getAuthenticatedContributor());
        overviewPage.setOwner(planRecord);
        String xmlText = ""; //$NON-NLS-1$
        overviewPage.setContent(getContentService().storeText("text/plain", xmlText, null)); //$NON-NLS-1$
        
        IIterationPlanService planService = getIterationPlanService();
        // The plan and its overview page are saved in one call; the saved record is taken from the
        // result.
        DTO_IterationPlanSaveResult result = planService.save(projectArea, planRecord, new IWikiPage[]{overviewPage});

        return result.getIterationPlanRecord();
    }

    @Override
    public IIterationPlanRecord getIterationPlan(String planId) throws TeamRepositoryException {
        // A handle is built from the UUID string through the auditable server and then fetched in
        // full.
        IIterationPlanRecordHandle planHandle = getItemHandle(planId, IIterationPlanRecord.ITEM_TYPE);
        IIterationPlanRecord plan = (IIterationPlanRecord) getRepositoryItemService().fetchItem(planHandle, IRepositoryItemService.COMPLETE);
        return plan;
    }
    
    @Override
    public Object[] getPlannedWorkItems(String projectAreaId, IIterationPlanRecordHandle planHandle) throws TeamRepositoryException {
        IIterationPlanService planService = getIterationPlanService();
        // Asks the plan service for the work items planned in the given plan and returns them as
        // an array.
        DTO_PlannedWorkItems result = planService.fetchPlannedWorkItems(planHandle);
        return result.getWorkItems().toArray();
    }


    /**
     * The unchecked cast relies on the caller naming a handle type that matches itemType, as
     * getIterationPlan does with the plan record type.
     */
    @SuppressWarnings("unchecked")
    private <T extends IItemHandle, I extends IItemType> T getItemHandle(String itemId, I itemType) throws TeamRepositoryException {
        return (T) getAuditableServer().createAuditableHandle(itemType, UUID.valueOf(itemId), null);
    }

    protected IAuditableServer getAuditableServer() {
        return getService(IAuditableServer.class);
    }

    @Override
    public void modifyPermissionforProjectArea(String ProjectAreaName ) throws TeamRepositoryException {
        // The area is looked up by name and loaded in full, because grantRolePermission needs its
        // item id, state id and member visibility.
        IProjectAreaHandle projectAreaHandle = getProjectArea(ProjectAreaName);
        IProjectArea projectArea = resolveIItemHandle(projectAreaHandle, ResourceProfile.createFullProfile(projectAreaHandle.getItemType()));
        String[] creatorOperations = { "com.ibm.team.process.server.saveProjectArea", "com.ibm.team.workitem.server.saveAttachment", "com.ibm.team.workitem.server.saveCategory", "com.ibm.team.workitem.server.saveDeliverable" };  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        String[] creatorTeamOperations = {"com.ibm.team.workitem.operation.workItemSave", "com.ibm.team.apt.server.saveIterationPlan", "com.ibm.team.apt.server.saveSnapshot"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Grants the role with id default the four project-level and three team-level save
        // operations listed above.
        grantRolePermission(projectArea, "default", creatorOperations, creatorTeamOperations); //$NON-NLS-1$
    }

    @Override
    public SnapshotDTO getLatestShapshotForPlan(String planId) throws TeamRepositoryException {
        ISnapshotRestService.GetSnapshotOfTypeParams params = new ISnapshotRestService.GetSnapshotOfTypeParams();
        params.planId = planId;
        // Asks for the plan's snapshot of the planned type only.
        params.type = "com.ibm.team.apt.plansnapshot.planned"; //$NON-NLS-1$

        return getSnapshotRestService().getSnapshotOfType(params);
    }

    @Override
    public IProjectArea addRoleAndAssignToCurrentUser(IProjectArea projectArea, String roleId) throws TeamRepositoryException {
        // Each step returns a freshly fetched area, so the next post uses the state id that the
        // previous step left.
        projectArea = createRole(projectArea, roleId);
        String[] creatorOperations = { "com.ibm.team.process.server.saveProjectArea", "com.ibm.team.workitem.server.saveAttachment", "com.ibm.team.workitem.server.saveCategory", "com.ibm.team.workitem.server.saveDeliverable" };  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        String[] creatorTeamOperations = {"com.ibm.team.workitem.operation.workItemSave", "com.ibm.team.apt.server.saveIterationPlan", "com.ibm.team.apt.server.saveSnapshot"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The new role receives the same operations that modifyPermissionforProjectArea grants to
        // the role with id default.
        projectArea = grantRolePermission(projectArea, roleId, creatorOperations, creatorTeamOperations);
        // Reloads the area after the permission post; the current user is then looked up by the
        // area's name and given the role.
        projectArea = reLoadProjectArea(projectArea);
        addCurrentUserToProjectAreaAsMemberWithRole(projectArea.getName(), roleId, true);
        // Reloads again so the returned area includes the new role assignment.
        return reLoadProjectArea(projectArea);
    }

    @Override
    public String getNamedLocation(IItem item) throws TeamRepositoryException {
        // Returns the absolute URI with the request repository URL cut off the front, so for
        // repository URL R a URI of R followed by x/y gives x/y. Returns an empty string when
        // there is no named location.
        Location loc = Location.namedLocation(item, getRequestRepositoryURL());
        if (loc == null) {
            return ""; //$NON-NLS-1$
        }
        return loc.toAbsoluteUri().toString().substring(getRequestRepositoryURL().length());
    }

    @Override
    public String getItemLocation(IItem item) throws TeamRepositoryException {
        // Same as getNamedLocation, but uses the item's item location in place of its named
        // location.
        Location loc = Location.itemLocation(item, getRequestRepositoryURL());
        if (loc == null) {
            return ""; //$NON-NLS-1$
        }
        return loc.toAbsoluteUri().toString().substring(getRequestRepositoryURL().length());
    }

    @Override
    public IIteration getIteration(String itemId) throws TeamRepositoryException {
        // Looks the iteration up by item UUID, then resolves it with the full profile.
        IIterationHandle iterationHandle = getIterationHandle(itemId);
        return resolveIItemHandle(iterationHandle, ResourceProfile.createFullProfile(iterationHandle.getItemType()));
    }

    // create msp attribute if it does not already exist
    @Override
    public IAttribute createMspTaskAttribute(IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {

        // A found attribute is returned as it is. A new one is created as an internal string
        // attribute, gets its display name from the server messages, and is returned as the saved
        // copy.
        IAttribute attribute = getWorkItemServer().findAttribute(projectAreaHandle, ATTRIBUTEID_MSP_TASK.getStringIdentifier(), null);
        if ( attribute == null) {
            attribute = getWorkItemServer().createNewAttribute(projectAreaHandle, ATTRIBUTEID_MSP_TASK.getStringIdentifier(), "string", Messages.getServerString("ImpexProxyService.MSP_TASK"), null); //$NON-NLS-1$ //$NON-NLS-2$
            attribute.setInternal(true);
            attribute.setDisplayName(Messages.getServerString("ImpexProxyService.MSP_TASK")); //$NON-NLS-1$
            attribute = getWorkItemServer().saveAttribute(attribute, null);
        }
        return attribute;
    }

    @Override
    public Map<String, String> getMspTaskAttributeValues(IProjectAreaHandle projectAreaHandle,String planId ) throws TeamRepositoryException {

        // A null plan id returns null, where a missing attribute later returns an empty map.
        if (planId == null)
        {
            return null;
        }
        // get the plan handle and owner handle and check if planned workitem
        IIterationPlanRecord planRecord = getIterationPlan(planId);
        // The plan's owner and iteration restrict which work items are collected below.
        IProcessAreaHandle  planProcessAreaHandle = planRecord.getOwner();
        IIterationHandle planIterationHandle = planRecord.getIteration();
        Map<String, String> importTaskIdMap = new HashMap<String,String>();
        IAttribute attribute = getWorkItemServer().findAttribute(projectAreaHandle, ATTRIBUTEID_MSP_TASK.getStringIdentifier(), null);
        if ( attribute != null) {
            BaseWorkItemQueryModel.WorkItemQueryModel model = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
            IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
            // Matches work items of the project area that have the attribute's key among their
            // large-string extensions and whose target is the plan's iteration.
            IPredicate predicate1 = model.largeStringExtensions().key()._eq(ATTRIBUTEID_MSP_TASK.getStringIdentifier());
            IPredicate predicate2 = model.projectArea()._eq(projectAreaHandle);
            IPredicate predicate3 = model.target()._eq(planIterationHandle);
            query.filter(predicate1._and(predicate2._and(predicate3)));
            ItemQueryResults <IWorkItemHandle> iterHandle = new ItemQueryResults(getQueryService(), query, new Object[0]);

            while (iterHandle.hasNext()) {
                IItemHandle handle = (IItemHandle) iterHandle.next();
                if (handle != null) {
                    IWorkItemHandle workItemHandle = (IWorkItemHandle)handle;
                    IWorkItem workItem = (IWorkItem) getRepositoryItemService().fetchItem(workItemHandle, IRepositoryItemService.COMPLETE);
                    // make sure that the workitem is a planned workitem
                    IProcessAreaHandle processAreaHandle = getWorkItemServer().findProcessArea(workItem, null);

                    // Work items whose process area differs from the plan owner are skipped. When
                    // either process area is unknown, the work item is kept.
                    if (processAreaHandle != null && planProcessAreaHandle != null)
                    {
                        if ( !processAreaHandle.getItemId().equals(planProcessAreaHandle.getItemId()))
                        {
                            continue;
                        }
                    }

                    // Maps each non-empty attribute value to the work item's id as a string. For
                    // example, a value T12 on work item 345 gives T12 mapped to 345, and a later
                    // work item with the same value overwrites it.
                    String attribVal = (String)workItem.getValue(attribute);
                    if ( !"".equals(attribVal))
                        importTaskIdMap.put(attribVal, Integer.toString(workItem.getId()));  //assume string type for now
                }
            }
            return importTaskIdMap;
        }
        else {
            return importTaskIdMap;
        }

    }

    @Override
    public Map<String, PlanningAttributes> getPlanningAttributesForExport(String contentItemId) throws TeamRepositoryException {

        Map<String, PlanningAttributes> planningAttributesMap = new HashMap<String, PlanningAttributes>();
        // Builds the import request handle from the UUID string and fetches the request in full.
        IImportRequestHandle contentItemHandle = (IImportRequestHandle) IImportRequest.ITEM_TYPE.createItemHandle(UUID.valueOf(contentItemId), null);
        if( contentItemHandle != null) {
            IImportRequest contentItem = (IImportRequest) getRepositoryItemService().fetchItem(contentItemHandle, IRepositoryItemService.COMPLETE);
            if ( contentItem != null) {
                IContent content = contentItem.getContent();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                getContentService().retrieveContent(content, outStream);
                // The stored content is read as text and parsed as a JSON object; its workItems
                // array drives the loop below.
                JSONObject exportPlanDTO = parseJSONString(outStream.toString());
                JSONArray workItems = (JSONArray) getParameter(exportPlanDTO, "workItems"); //$NON-NLS-1$
                if (workItems != null) {
                    for (Object workItem : workItems) {
                        // Each entry's id, accumulatedStart and accumulatedEnd are read as Long
                        // where present. For example, an entry with id 42 and accumulatedStart
                        // 1000 is stored under key 42. Entries without an id are not stored.
                        PlanningAttributes planningAttributes = new PlanningAttributes();
                        JSONObject json = (JSONObject) workItem;
                        Object id = getParameter(json, "id");  //$NON-NLS-1$
                        if (id != null) {
                            planningAttributes.id = (Long) id;
                        }

                        Object accumulatedStart = getParameter(json, "accumulatedStart"); //$NON-NLS-1$
                        if (accumulatedStart != null) {
                            planningAttributes.accumulatedStart = (Long) accumulatedStart;
                        }

                        Object accumulatedEnd = getParameter(json, "accumulatedEnd"); //$NON-NLS-1$
                        if (accumulatedEnd != null) {
                            planningAttributes.accumulatedEnd = (Long) accumulatedEnd;
                        }
                        if (id != null) {
                            planningAttributesMap.put(Long.toString(planningAttributes.id), planningAttributes);
                        }
                    }
                }
                // The import request is deleted once read, so the same content item id can be read
                // only once. This happens even when the JSON held no work items.
                getRepositoryItemService().deleteItem(contentItem);
            }

        }

        return planningAttributesMap;

    }

    private Object getParameter(JSONObject json, String field) {
        // Returns null for a null object, so a content that failed to parse leaves workItems null.
        return json != null ? json.get(field) : null;
    }

    private JSONObject parseJSONString(String jsonString) throws TeamRepositoryException {
        try
        {
            // Null or empty text, and text that is not a valid JSON object, give null rather than
            // an exception.
            if (jsonString == null || jsonString.length() <= 0) {
                return null;
            }
            
            JSONObject jsonObject     = JSONObject.parse(new StringReader(jsonString));
            if (JSONObject.isValidObject(jsonObject)) {
                return jsonObject;
            }
            else {
                return null;
            }
        } catch (IOException ioException){
            // IO failures are rethrown with their message only, without the original exception.
            throw new TeamRepositoryException(ioException.getMessage());
        }
    }
}
