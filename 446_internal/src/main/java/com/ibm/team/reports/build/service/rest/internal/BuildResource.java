/*
 * Publishes build definitions, build results, build engines, contributors, project areas and team
 * areas as resource types, plus three derived row types for compile results, unit test results and
 * unit test events. registerResourceTypes declares the types and links the item types to the root.
 * registerCustomFields adds the computed fields and relationships of build results and build
 * definitions. The field-name strings tie the custom-field methods together: a field registered in
 * registerCustomFields is matched by the same literal in getExtraFields, getCustomFieldValue and
 * getCustomNestedResourceSet. Build result values come from one build request chosen by
 * getBuildRequest, and build definition area links come from the definition's process area.
 */
package com.ibm.team.reports.build.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.IResourceRegistrar;
import com.ibm.rational.dataservices.interfaces.IResourceType;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.build.common.model.IBuildAction;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.reports.build.service.rest.internal.util.Constants;
import com.ibm.team.reports.service.rest.AbstractRepositoryResource;
import com.ibm.team.reports.service.rest.ItemResourceSet;
import com.ibm.team.reports.service.rest.internal.util.RESTUtil;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements IBuildResource so that resource sets built from this class, such as
 * CompilationResultResourceSet, can reach the team build service through getBuildService.
 */
public class BuildResource extends AbstractRepositoryResource implements IBuildResource {

    /**
     * Each item type is registered and then linked from the root under its type name with the
     * first character lowered. The three derived types get only string and long properties and are
     * not linked from the root here; build results link to them in registerCustomFields.
     */
    public void registerResourceTypes(
        IResourceRegistrar registrar, 
        IResourceType rootResourceType, 
        IRequestInfo reqInfo)
    throws ResourceErrorMessageException
    {
        IResourceType buildDefinition =
            registerResourceType(registrar, IBuildDefinition.ITEM_TYPE);
        // Every root link in this method uses the bounds 0 and -1, while the single-valued links
        // added in registerCustomFields use 0 and 1.
        registerRelationshipType(registrar, rootResourceType, 
            lowerFirstChar(IBuildDefinition.ITEM_TYPE.getName()),
            buildDefinition, 0, -1);

        IResourceType buildResult =
            registerResourceType(registrar, IBuildResult.ITEM_TYPE);
        registerRelationshipType(registrar, rootResourceType, 
            lowerFirstChar(IBuildResult.ITEM_TYPE.getName()),
            buildResult, 0, -1);
        
        IResourceType buildEngine =
            registerResourceType(registrar, IBuildEngine.ITEM_TYPE);
        registerRelationshipType(registrar, rootResourceType, 
            lowerFirstChar(IBuildEngine.ITEM_TYPE.getName()),
            buildEngine, 0, -1);
        
        IResourceType contributor =
            registerResourceType(registrar, IContributor.ITEM_TYPE);
        registerRelationshipType(registrar, rootResourceType, 
            lowerFirstChar(IContributor.ITEM_TYPE.getName()),
            contributor, 0, -1);
        
        IResourceType projectArea =
            registerResourceType(registrar, IProjectArea.ITEM_TYPE);
        registerRelationshipType(registrar, rootResourceType, 
            lowerFirstChar(IProjectArea.ITEM_TYPE.getName()),
            projectArea, 0, -1);
        
        IResourceType teamArea =
            registerResourceType(registrar, ITeamArea.ITEM_TYPE);
        registerRelationshipType(registrar, rootResourceType, 
            lowerFirstChar(ITeamArea.ITEM_TYPE.getName()),
            teamArea, 0, -1);
        
        // The derived row types are keyed by the qualified type constants, not by repository item
        // types, so getIncludedFields returns null for them.
        IResourceType compilationResult =
            registerResourceType(registrar, Constants.BUILD_COMPILATION_RESULT_QTYPE);
        registerPropertyType(registrar, compilationResult, "component", "xs:string");
        registerPropertyType(registrar, compilationResult, "errors", "xs:long");
        registerPropertyType(registrar, compilationResult, "warnings", "xs:long");

        IResourceType unitTestResult =
            registerResourceType(registrar, Constants.BUILD_UNIT_TEST_RESULT_QTYPE);
        registerPropertyType(registrar, unitTestResult, "component", "xs:string");
        registerPropertyType(registrar, unitTestResult, "tests", "xs:long");
        registerPropertyType(registrar, unitTestResult, "failures", "xs:long");
        registerPropertyType(registrar, unitTestResult, "errors", "xs:long");

        IResourceType unitTestEvent =
            registerResourceType(registrar, Constants.BUILD_UNIT_TEST_EVENT_QTYPE);
        registerPropertyType(registrar, unitTestEvent, "component", "xs:string");
        registerPropertyType(registrar, unitTestEvent, "test", "xs:string");
        registerPropertyType(registrar, unitTestEvent, "event", "xs:string");
    }

    /**
     * Returns the stored property names to include for the six listed item types, each starting
     * with the same five common item properties. Any other type, including the three derived row
     * types, yields null rather than an empty set.
     */
    public Set<String> getIncludedFields(IType type)
        throws ResourceErrorMessageException
    {
        String[] includedProperties = null;
        if (type.equals(IBuildDefinition.ITEM_TYPE)) {
            includedProperties = new String[] {
                IItem.ITEM_ID_PROPERTY, 
                IItem.STATE_ID_PROPERTY,  
                IItem.CONTEXT_ID_PROPERTY,  
                IItem.MODIFIED_BY_PROPERTY, 
                IItem.MODIFIED_PROPERTY,
                
                IBuildDefinition.PROPERTY_ID,
                IBuildDefinition.PROPERTY_DESCRIPTION
            };
        }
        else if (type.equals(IBuildResult.ITEM_TYPE)) {
            includedProperties = new String[] {
                IItem.ITEM_ID_PROPERTY,
                IItem.STATE_ID_PROPERTY,
                IItem.CONTEXT_ID_PROPERTY,
                IItem.MODIFIED_BY_PROPERTY,
                IItem.MODIFIED_PROPERTY,
                
                IBuildResult.PROPERTY_LABEL,
                IBuildResult.PROPERTY_BUILD_DEFINITION,
                IBuildResult.PROPERTY_BUILD_STATE,
                IBuildResult.PROPERTY_BUILD_STATUS,
                IBuildResult.PROPERTY_PERSONAL_BUILD
            };
        }
        else if (type.equals(IBuildEngine.ITEM_TYPE)) {
            includedProperties = new String[] {
                IItem.ITEM_ID_PROPERTY,
                IItem.STATE_ID_PROPERTY,
                IItem.CONTEXT_ID_PROPERTY,
                IItem.MODIFIED_BY_PROPERTY,
                IItem.MODIFIED_PROPERTY,
                
                IBuildEngine.PROPERTY_ID
            };
        }
        else if (type.equals(IProjectArea.ITEM_TYPE)) {
            // Project and team areas name their own two properties by string literal instead of by
            // constant, and both use the same pair.
            includedProperties = new String[] {
                IItem.ITEM_ID_PROPERTY,
                IItem.STATE_ID_PROPERTY,
                IItem.CONTEXT_ID_PROPERTY,
                IItem.MODIFIED_BY_PROPERTY,
                IItem.MODIFIED_PROPERTY,
                
                "name",
                "archived"
            };
        }
        else if (type.equals(ITeamArea.ITEM_TYPE)) {
            includedProperties = new String[] {
                IItem.ITEM_ID_PROPERTY,
                IItem.STATE_ID_PROPERTY,
                IItem.CONTEXT_ID_PROPERTY,
                IItem.MODIFIED_BY_PROPERTY,
                IItem.MODIFIED_PROPERTY,
                
                "name",
                "archived"
            };
        }
        else if (type.equals(IContributor.ITEM_TYPE)) {
            includedProperties = new String[] {
                IItem.ITEM_ID_PROPERTY,
                IItem.STATE_ID_PROPERTY,
                IItem.CONTEXT_ID_PROPERTY,
                IItem.MODIFIED_BY_PROPERTY,
                IItem.MODIFIED_PROPERTY,
                
                IContributor.NAME_PROPERTY,
                IContributor.USERID_PROPERTY,
                IContributor.EMAIL_ADDRESS_PROPERTY,
                IContributor.ARCHIVED_PROPERTY
            };
        }
        if (includedProperties == null) 
            return null;
        return new HashSet<String>(Arrays.asList(includedProperties));
    }

    /**
     * Looks up types through getResourceType, including the three derived ones, so
     * registerResourceTypes must have registered them before this runs. Types other than build
     * results and build definitions get no custom fields.
     */
    public void registerCustomFields(IResourceRegistrar registrar, IType type) throws ResourceErrorMessageException
    {
        if (type == IBuildResult.ITEM_TYPE) {
            IResourceType buildResult =
                getResourceType(registrar, type);
            // These names are matched as literals in getExtraFields, getCustomFieldValue and
            // getCustomNestedResourceSet. Renaming one here means changing it in all of those
            // methods.
            registerPropertyType(registrar, buildResult, "startTime", "xs:time");
            registerPropertyType(registrar, buildResult, "timeWaiting", "xs:long");
            // creator and buildEngine allow at most one linked item, because each is taken from
            // the single build request that getBuildRequest picks.
            registerRelationshipType(registrar, buildResult, "creator", 
                getResourceType(registrar, IContributor.ITEM_TYPE), 0, 1);
            registerRelationshipType(registrar, buildResult, "buildEngine", 
                getResourceType(registrar, IBuildEngine.ITEM_TYPE), 0, 1);
            registerRelationshipType(registrar, buildResult, "compilationsResults", 
                getResourceType(registrar, Constants.BUILD_COMPILATION_RESULT_QTYPE), 0, -1);
            registerRelationshipType(registrar, buildResult, "unitTestResults", 
                getResourceType(registrar, Constants.BUILD_UNIT_TEST_RESULT_QTYPE), 0, -1);
            registerRelationshipType(registrar, buildResult, "unitTestEvents", 
                getResourceType(registrar, Constants.BUILD_UNIT_TEST_EVENT_QTYPE), 0, -1);
        }
        else if (type == IBuildDefinition.ITEM_TYPE) {
            IResourceType buildDefinition =
                getResourceType(registrar, type);
            registerRelationshipType(registrar, buildDefinition, "projectArea",
                getResourceType(registrar, IProjectArea.ITEM_TYPE), 0, 1);
            registerRelationshipType(registrar, buildDefinition, "teamArea",
                getResourceType(registrar, ITeamArea.ITEM_TYPE), 0, 1);
        }
    }

    /**
     * Only startTime and timeWaiting of build results are computed here. Relationship fields are
     * served by getCustomNestedResourceSet, and any other field or type gives null.
     */
    public Object getCustomFieldValue(IType type, Object object, IFieldDefinition field)
        throws ResourceErrorMessageException
    {
        if (type.equals(IBuildResult.ITEM_TYPE)) {
            String fieldName = field.getSimpleName();
            IBuildResult buildResult = (IBuildResult) object;
            if (fieldName.equals("startTime")) {
                long buildStartTime = buildResult.getBuildStartTime();
                // A start time of Long.MAX_VALUE is read as not set. That gives null here, and 0
                // for timeWaiting below.
                if (buildStartTime == Long.MAX_VALUE)
                    return null;
                return new Timestamp(buildStartTime);
            }
            if (fieldName.equals("timeWaiting")) {
                long buildStartTime = buildResult.getBuildStartTime();
                if (buildStartTime == Long.MAX_VALUE)
                    return 0;
                // Waiting time runs from the creation of the request-build request to the build
                // start, in milliseconds. It is 0 when no such request is found.
                IBuildRequest buildRequest = getBuildRequest(buildResult);
                if (buildRequest == null)
                    return 0;
                // Example: a request created at 1,000 ms and a build start time of 4,500 ms give
                // 3,500.
                return buildStartTime - buildRequest.getCreated().getTime();
            }
        }
        return null;
    }
    
    /**
     * Lists the stored properties that the requested custom fields are computed from. The list can
     * hold duplicates: asking for both startTime and timeWaiting adds the build start time twice.
     * Fields not named here add nothing, and types other than build results and definitions give
     * an empty list.
     */
    public List<String> getExtraFields(
        IType type, 
        List<IFieldDefinition> fields)
        throws ResourceErrorMessageException 
    {
        List<String> ret = new LinkedList<String>();
        if (type.equals(IBuildResult.ITEM_TYPE)) {
            for (IFieldDefinition field: fields) {
                String fieldName = field.getSimpleName();
                if (fieldName.equals("startTime"))
                    ret.add(IBuildResult.PROPERTY_BUILD_START_TIME);
                else if (fieldName.equals("timeWaiting")) {
                    ret.add(IBuildResult.PROPERTY_BUILD_START_TIME);
                    ret.add(IBuildResult.PROPERTY_BUILD_REQUESTS);
                }
                else if (fieldName.equals("creator")) {
                    ret.add(IBuildResult.PROPERTY_BUILD_REQUESTS);
                }
                else if (fieldName.equals("buildEngine")) {
                    ret.add(IBuildResult.PROPERTY_BUILD_REQUESTS);
                }
                else if (fieldName.equals("unitTestEvents")) {
                    // unitTestEvents asks for the result's modification time and its build
                    // definition.
                    ret.add(IBuildResult.MODIFIED_PROPERTY);
                    ret.add(IBuildResult.PROPERTY_BUILD_DEFINITION);
                }
            }
        }
        else if (type.equals(IBuildDefinition.ITEM_TYPE)) {
            for (IFieldDefinition field: fields) {
                String fieldName = field.getSimpleName();
                if (fieldName.equals("projectArea")) {
                    // projectArea and teamArea are both derived from the one process area
                    // property.
                    ret.add(IBuildDefinition.PROPERTY_PROCESS_AREA);
                }
                else if (fieldName.equals("teamArea")) {
                    ret.add(IBuildDefinition.PROPERTY_PROCESS_AREA);
                }
            }
        }
        return ret;
    }

    /**
     * Returns the resource set behind a relationship field, or null when the field is not handled
     * or the linked item is absent. Single links are wrapped as one-handle ItemResourceSets that
     * carry the caller's filter and nested fields. The three derived collections get their own
     * resource sets bound to the build result.
     */
    public IResourceSet getCustomNestedResourceSet(
        IType type, 
        Object object,
        IFieldDefinition field,
        IFilter filter,
        List<IFieldDefinition> nestedFields,
        boolean reqParamsNeeded
    )
    throws ResourceErrorMessageException
    {
        if (type == IBuildResult.ITEM_TYPE) {
            IBuildResult buildResult = (IBuildResult) object;
            String fieldName = field.getSimpleName();
            if (fieldName.equals("creator")) {
                // An absent request, or a request with no initiating contributor, leaves creator
                // empty through the final null.
                IBuildRequest buildRequest = getBuildRequest(buildResult);
                if (buildRequest != null) {
                    IContributorHandle creator = buildRequest.getInitiatingContributor();
                    if (creator != null) {
                        List<IItemHandle> handles =
                            Collections.<IItemHandle>singletonList(creator);
                        return new ItemResourceSet(this, IContributor.ITEM_TYPE, filter,
                            nestedFields, reqParamsNeeded, handles);
                    }
                }
            }
            else if (fieldName.equals("buildEngine")) {
                IBuildRequest buildRequest = getBuildRequest(buildResult);
                if (buildRequest != null) {
                    // The engine is the request's handler; a request without a handler gives no
                    // buildEngine set.
                    IBuildEngineHandle buildEngineHandle = buildRequest.getHandler();
                    if (buildEngineHandle != null) {
                        List<IItemHandle> handles =
                            Collections.<IItemHandle>singletonList(buildEngineHandle);
                        return new ItemResourceSet(this, IBuildEngine.ITEM_TYPE, filter,
                            nestedFields, reqParamsNeeded, handles);
                    }
                }
            }
            else if (fieldName.equals("compilationsResults")) {
                return new CompilationResultResourceSet(this, buildResult);
            }
            else if (fieldName.equals("unitTestResults")) {
                return new UnitTestResultResourceSet(this, buildResult);
            }
            else if (fieldName.equals("unitTestEvents")) {
                return new UnitTestEventResourceSet(this, buildResult);
            }
        }
        else if (type == IBuildDefinition.ITEM_TYPE) {
            IBuildDefinition buildDefinition = (IBuildDefinition) object;
            String fieldName = field.getSimpleName();
            if (fieldName.equals("projectArea")) {
                // Unlike teamArea, this needs a fetch of the process area, done in getProjectArea.
                IProjectAreaHandle projectArea = getProjectArea(buildDefinition);
                if (projectArea != null) {
                    List<IItemHandle> handles =
                        Collections.<IItemHandle>singletonList(projectArea);
                    return new ItemResourceSet(this, IProjectArea.ITEM_TYPE, filter,
                        nestedFields, reqParamsNeeded, handles);
                }
            }
            else if (fieldName.equals("teamArea")) {
                IProcessAreaHandle procAreaHandle = buildDefinition.getProcessArea();
                // Only a process area handle that is a team area handle yields a teamArea. A
                // definition owned by any other kind of process area gets null.
                if ((procAreaHandle != null) && (procAreaHandle instanceof ITeamAreaHandle)) {
                    List<IItemHandle> handles =
                        Collections.<IItemHandle>singletonList(procAreaHandle);
                    return new ItemResourceSet(this, ITeamArea.ITEM_TYPE, filter,
                        nestedFields, reqParamsNeeded, handles);
                }
            }
        }
        return null;
    }

    /**
     * Returns null when no rename applies. A type that passes both checks gets both renames in one
     * map, because the helper-type branch reuses a map already made.
     */
    public Map<String, String> getRenamedFields(IType type) throws ResourceErrorMessageException {
        Map<String, String> ret = null;
        if (type == IBuildResult.ITEM_TYPE) {
            ret = new HashMap<String, String>();
            ret.put(IBuildResult.PROPERTY_BUILD_TIME_TAKEN, "timeTaken");
        }
        if (type instanceof IHelperType)  {
            if (ret == null)
                ret = new HashMap<String, String>();
            ret.put(INTERNAL_HELPER_ID_PROPERTY, "helperId");
        }
        return ret;
    }

    @Override
    public IPredicate createModifiedSincePredicate(IItemType itemType, Date date) throws ResourceErrorMessageException {
        // Project areas use a dedicated modified-since predicate built from a Timestamp of the
        // same instant. Every other item type uses the inherited predicate.
        if (itemType.equals(IProjectArea.ITEM_TYPE))
            return RESTUtil.createQueryPredicateProjectAreaModifiedSince(new Timestamp(date.getTime()));
        else
            return super.createModifiedSincePredicate(itemType, date);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.reports.build.service.rest.internal.IBuildResource#getBuildService()
     */
    public ITeamBuildService getBuildService() {
        // The service is looked up again on each call rather than cached in a field.
        return (ITeamBuildService) getService(ITeamBuildService.class);
    }

    /**
     * Returns the first request in the result's list that fetches to non-null and whose action id
     * is the request-build action. Returns null when no request matches or the list is empty.
     */
    private IBuildRequest getBuildRequest(IBuildResult buildResult) {
        IBuildRequest ret = null;
        List<IBuildRequestHandle> requests = buildResult.getBuildRequests();
        for (IBuildRequestHandle h: requests) {
            try {
                IBuildRequest r = (IBuildRequest) fetchItem(h, IRepositoryItemService.COMPLETE, true);
                if (r == null)
                    continue;
                IBuildAction action = r.getBuildAction();
                // Requests with no action or another action id are skipped, so only the request
                // that asked for the build counts.
                if ((action == null) || !"com.ibm.team.build.action.requestBuild".equals(action.getAction()))
                    continue;
                ret = r;
                break;
            }
            catch (TeamRepositoryException e) {
                // A fetch failure is logged and the loop goes on to the next handle instead of
                // failing the whole field.
                getLog().error("Error fetching build request data", e);
            }
        }
        return ret;
    }

    /**
     * Fetches only the projectArea property of the definition's process area and returns that
     * project area handle. A missing process area, a null fetch or a repository error gives null.
     */
    private IProjectAreaHandle getProjectArea(IBuildDefinition buildDefinition) {
        try {
            IProcessAreaHandle procAreaHandle = buildDefinition.getProcessArea();
            if (procAreaHandle == null)
                return null;
            IProcessArea procArea = (IProcessArea) fetchItem(procAreaHandle, new String[] {"projectArea"}, true);
            if (procArea == null)
                return null;
            return procArea.getProjectArea();
        }
        catch (TeamRepositoryException ex) {
            // ignore
        }
        return null;
    }
}
