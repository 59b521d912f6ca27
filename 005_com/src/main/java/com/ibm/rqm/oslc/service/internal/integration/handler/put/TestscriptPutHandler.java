/*
 * Turns an XML test script sent to the integration service into a parameter object for the manual
 * execution script REST service, then saves it either as a draft or, for a non-draft, inside a
 * repository transaction. handle rejects a non-draft PUT that has no id and otherwise delegates to
 * the superclass. unmarshal(BufferedReader) rewrites step namespaces before the inherited JAXB
 * parsing. unmarshal(Testscript, ...) looks up any existing script with getScript, then fills one
 * ParamsPostExecutionScript from the title, owner, variables, record selection criteria, steps,
 * custom attributes, categories and team area. For non-drafts, the same transaction that saves the
 * script also links or unlinks a datapool and creates approvals.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.put;

import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.JSONUtil;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.datapool.common.IDatapool;
import com.ibm.rqm.datapool.common.IDatapoolVariable;
import com.ibm.rqm.datapool.common.service.rest.IDatapoolRestService;
import com.ibm.rqm.datapool.common.web.rest.dto.DatapoolDTO;
import com.ibm.rqm.execution.service.integration.jaxb.util.TestscriptStepUtils;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.MissingRequiredPropertyException;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.keyword.common.IKeyword;
import com.ibm.rqm.keyword.common.service.IKeywordService;
import com.ibm.rqm.oslc.Messages;
import com.ibm.rqm.oslc.internal.util.CategoryUtils;
import com.ibm.rqm.planning.common.IArtifactExecutionVariable;
import com.ibm.rqm.planning.common.IAttachment;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.IDatapoolVariableHandle;
import com.ibm.rqm.planning.common.IExecutionElement2Helper;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IManualExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.service.IExecutionScriptService;
import com.ibm.rqm.planning.common.service.IManualExecutionScriptStepLookupService;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService;
import com.ibm.rqm.planning.common.service.rest.ICustomAttributeRestService;
import com.ibm.rqm.planning.common.service.rest.IManualExecutionScriptRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils;
import com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService;
import com.ibm.rqm.requirement.service.integration.AbstractProcessEnablePostHandler;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.rqm.xml.bind.Recordselectioncriteria;
import com.ibm.rqm.xml.bind.Step;
import com.ibm.rqm.xml.bind.Testscript;
import com.ibm.rqm.xml.bind.Variables;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

/**
 * Handler for transfer objects of type com.ibm.rqm.xml.bind.Testscript
 */
public class TestscriptPutHandler
        extends AbstractProcessEnablePostHandler< Testscript > {

    /**
     * Marker substring for attachment hrefs that address the attachment REST service directly;
     * when an href contains it, getNestedAttachments takes the text after the last slash as the
     * attachment UUID instead of resolving the href through the integration URI.
     */
    public final static String ATTACHMENT_REST_SERVICE =
            "service/com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService";

    /**
     * The three property names below are left out of the general step comment text built by
     * getNestedProperties, and each is collected separately by getNestedProperty so it can go into
     * its own part of the step JSON.
     */
    public final static String RMT_COMPARE_DATA_PROPERTY = ".CompareData";
    public final static String RMT_PASTE_DATA_PROPERTY = ".PasteData";
    public final static String RMT_DEFECTS_PROPERTY = ".Defects";

    /**
     * Only a non-draft PUT without an id is refused; a PUT with an id, a draft PUT, and every
     * other HTTP method fall through to the inherited handling.
     */
    @Override
    public void handle( IIntegrationServiceURI uri, HttpServletRequest request,
            HttpServletResponse response ) throws TeamRepositoryException {

        // equalsIgnoreCase lets a lowercase method name match as well, and all three conditions
        // must hold before the request is rejected.
        if (
            "PUT".equalsIgnoreCase( request.getMethod() ) //$NON-NLS-1$
            && !uri.hasId()
            && !uri.isDraft() ) {
            // not a draft
            log.error( "PUT non-draft testscript with no id is improper usage; please provide a known id" ); //$NON-NLS-1$
            // The request ends here with status 400 and no body, so no script lookup or save is
            // attempted.
            response.setStatus( HttpServletResponse.SC_BAD_REQUEST );
            return;
        }

        // call the super
        super.handle( uri, request, response );
    }

    /**
     * Fills one ParamsPostExecutionScript step by step from the parsed test script and posts it
     * once at the end. The order matters: newScript must be decided before the name check and
     * before step itemIds are added, and the existing script must be known before variables, step
     * ids and the team area are taken from it.
     */
    @Override
    protected void unmarshal( Testscript testscriptJaxb,
            IIntegrationServiceURI iuri, UUID stateID,
            HttpServletResponse response ) throws TeamRepositoryException {

        // The same REST service is used to look up the existing script and, at the end, to post
        // either the draft or the versioned script.
        IManualExecutionScriptRestService mesRestService =
                getService( IManualExecutionScriptRestService.class );

        // A null result means there is no existing script, or no draft, for the URI id, and the
        // request is handled as a create.
        IVersionedExecutionScript vScript = getScript(
                mesRestService,
                iuri
         );

        IManualExecutionScriptRestService.ParamsPostExecutionScript postParams = new IManualExecutionScriptRestService.ParamsPostExecutionScript();

        IRepositoryItemService repositoryItemService =
                getService( IRepositoryItemService.class );

        // handlers for execution variables and their values
        IIntegrationService integrationService =
                getService( IIntegrationService.class );

        // Both handlers are only passed on to processExecutionVariable, which fills the variable
        // JSON arrays declared further down.
        IURIHandler variableGetHandler =
                integrationService.getHandler( "executionvariable", "GET" ); //$NON-NLS-1$//$NON-NLS-2$

        IURIHandler variablevalueGetHandler =
                integrationService.getHandler( "executionvariablevalue", "GET" ); //$NON-NLS-1$ //$NON-NLS-2$

        /*
         * construct the iri prefix without the external id prepended so that
         * we're comparing apples to apples
         */
        IManualExecutionScript script = null;
        // An id that starts with this prefix is treated as an IRI and is reduced to the text after
        // the prefix. For example, with a prefix of P: the id P:abc becomes the id abc; any other
        // id is sent as an external id.
        String iriPrefix = getIRIPrefix() + getURIPrefix() + ":"; //$NON-NLS-1$

        // New item: both flags are set, and the response status is preset to 201 before the save
        // has happened.
        if (vScript == null) {

            // new item
            postParams.isNewItem = true;
            postParams.newScript = true;
            response.setStatus( HttpServletResponse.SC_CREATED );
        } else {
            // existing item
            // get the unversioned script
            script = (IManualExecutionScript) getService(
                    IExecutionScriptService.class ).getExecutionScript( vScript );

            // Version identity is sent only for non-drafts. A draft update leaves
            // versionableItemId unset, so it goes through the draftId branch below instead.
            if ( ! iuri.isDraft() ) {

                // A state id supplied by the caller takes precedence; otherwise the current state
                // of the stored script is resolved and sent with the update.
                if ( stateID != null ) {
                    postParams.versionableStateId = stateID.getUuidValue();
                } else {
                    postParams.versionableStateId = CommonUtils.resolveStateIdValue( vScript, repositoryItemService );
                }

                postParams.versionableItemId = vScript.getItemId().getUuidValue();

            }

            // newScript false stops the required-name check and makes each step JSON carry its
            // itemId further down.
            postParams.newScript = false;
            response.setStatus( HttpServletResponse.SC_OK );
        }

        // Every draft gets a draftId: the URI id when present, or a freshly generated UUID. The
        // same draftId later builds the Content-Location header.
        if ( iuri.isDraft() ) {
            postParams.draftId =
                    ( iuri.getId() != null )
                    ? iuri.getId()
                    : UUID.generate().getUuidValue();
        }
        // do not set id and externalId parameters for an existing item
        else if (
            !RestUtils.isParameterSet( postParams.versionableItemId ) ) {

            // Only reached for a non-draft whose versionableItemId is unset, that is a new item,
            // so the caller's chosen id or external id is sent for the new script.
            String sId = iuri.getId();

            // the caller can give us an IRI, an external ID, or an UUID ...
            if ( sId.startsWith( iriPrefix ) ) {
                // this is an IRI, extract the id
                postParams.id = sId.substring( iriPrefix.length() );
            } else {
                // no IRI, treat it as an externalID
                postParams.externalId = sId;
            }
        }

        // The project area comes from the URI, whichever branch was taken above.
        postParams.projectArea = iuri.getProjectArea()
                .getItemId()
                .getUuidValue();

        if ( log.isDebugEnabled() ) {
            log.debug( new StringBuilder( "Saving TestScript " ).append( postParams.name ).toString() ); //$NON-NLS-1$
        }

        IContributorService contributorService =
                getService( IContributorService.class );

        // Set originator
        String creatorUserId = null;
        // A missing creator element or empty creator text leaves originatorId unset; only a
        // non-empty user id is converted to a contributor UUID.
        Creator creator = testscriptJaxb.getCreator();
        if ( creator != null ) {
            creatorUserId = creator.getContent();
        }

        if ( creatorUserId != null && creatorUserId.length() > 0 ) {

            postParams.originatorId = userId2UUID(
                    creatorUserId,
                    contributorService
             );
        }

        // The owner uses the same rule as the creator: an absent or empty owner leaves ownerId
        // unset.
        String ownerUserId = null;
        Owner owner = testscriptJaxb.getOwner();
        if ( owner != null ) {
            ownerUserId = owner.getContent();
        }

        if ( ownerUserId != null && ownerUserId.length() > 0 ) {
            postParams.ownerId =
                    userId2UUID( ownerUserId, contributorService );
        }

        // set name
        String name = Util.trimToSmallString(
                        CommonUtils.unEscapeURL( testscriptJaxb.getTitle() )
         );

        // A title is required only when creating. An update may omit it, in which case a null or
        // empty name is still assigned to postParams.name below.
        if ( postParams.newScript
                && ( name == null || name.isEmpty() ) ) {

            // The message is looked up by key, with the missing property name passed as its single
            // argument.
            throw new MissingRequiredPropertyException(
                        Messages.getClientString(
                                "Integration_OslcService_22", //$NON-NLS-1$
                                new Object[] { "name" } //$NON-NLS-1$
                        )
                );
        }

        postParams.name = name;

        // set description
        postParams.description =
                CommonUtils.unEscapeURL( testscriptJaxb.getDescription() );

        // set state
        if ( testscriptJaxb.getState() != null ) {
            // State is set only when the state element is present; otherwise the parameter keeps
            // its default.
            postParams.state = testscriptJaxb.getState().getContent();
        }

        // set type
        postParams.type = testscriptJaxb.getScripttype();
        // A null, empty or whitespace-only script type falls back to Manual, so every post carries
        // a type.
        if (
            (postParams.type == null)
            || (postParams.type.trim().length() == 0) ) {

            postParams.type = "Manual"; //$NON-NLS-1$
        }

        /*
         * set variables
         */

        List< IArtifactExecutionVariable > aevList =
                (script != null) ? script.getExecutionVariables()
                                : new ArrayList< IArtifactExecutionVariable >();

        // The execution variables of the existing script, or an empty list for a new one, are
        // compared against these submitted variables.
        Variables jaxbvariable = testscriptJaxb.getVariables();

        // arrays for the added, modified and removed project variables
        JSONArray addedjsonArray = new JSONArray();
        // processExecutionVariable sorts variables into added, modified and removed arrays, plus a
        // separate array of the defined variables.
        JSONArray modifiedjsonArray = new JSONArray();
        JSONArray removedjsonArray = new JSONArray();

        // separate array to hold defined variable
        JSONArray variablejsonArray = new JSONArray();
        processExecutionVariable(
                iuri,
                variableGetHandler,
                variablevalueGetHandler,
                aevList,
                jaxbvariable,
                addedjsonArray,
                modifiedjsonArray,
                removedjsonArray,
                variablejsonArray,
                name
         );

        // Populate variable set
        postParams.addedProjectVariableJson = (addedjsonArray != null) ? addedjsonArray.toString() : ""; //$NON-NLS-1$

        // Each array is sent to the REST service as its JSON text form.
        postParams.modifiededProjectVariableJson =
                (modifiedjsonArray != null) ? modifiedjsonArray.toString()
                                           : ""; //$NON-NLS-1$

        postParams.removedProjectVariableJson =
                (removedjsonArray != null)
                ? removedjsonArray.toString()
                : ""; //$NON-NLS-1$

        postParams.variableJson = (variablejsonArray != null) ? variablejsonArray.toString()
                                                             : ""; //$NON-NLS-1$

        // The built-in variables flag is a nullable Boolean; an absent attribute keeps the
        // parameter default rather than forcing false.
        if ( testscriptJaxb.isIncludeBuiltInVars() != null ) {
            postParams.includeBuiltinVars = testscriptJaxb.isIncludeBuiltInVars();
        }

        // These criteria only take effect when the script also names a datapool, as checked inside
        // setRecordSelectionCriteriaParams.
        List< Recordselectioncriteria > recordSelectionCriteriaList =
                testscriptJaxb.getRecordselectioncriteria();

        // When a criterion matches datapool records, this sets params.value,
        // datapoolVariableItemId and datapoolItemId.
        setRecordSelectionCriteriaParams(
                recordSelectionCriteriaList,
                script,
                testscriptJaxb,
                repositoryItemService,
                iuri,
                postParams
         );

        /*
         * process the script elements
         */

        // create a list from the children elements

        List< Step > stepList =
                (testscriptJaxb.getSteps() != null)
                ? testscriptJaxb.getSteps().getStep()
                : new ArrayList< Step >();

        /*
         * Collect the item ids of the steps currently in this test script to
         * decide whether a step is new or not.
         */

        Set< UUID > existingStepItemIds = new HashSet< UUID >();

        // Existing step ids are collected only for a stored non-draft script; for drafts and new
        // scripts the set stays empty, so every step becomes a create command.
        if (
            (script != null)
            && !iuri.isDraft() )
        {

            IManualExecutionScriptStepLookupService lookupService =
                    (IManualExecutionScriptStepLookupService) getService(
                            IManualExecutionScriptStepLookupService.class
                     );

            // The helpers wrap the stored steps; their element item ids are what submitted step
            // ids are matched against.
            List< IExecutionElement2Helper > elem2helpers = lookupService.getScriptStepHelpers( script, null );

            for ( IExecutionElement2Helper helper : elem2helpers ) {
                existingStepItemIds.add( helper.getElement2().getItemId() );
            }
        }

        // Collects one create or update command per submitted step, in document order, and is
        // serialised into elementsJsonString.
        JSONArray commands = new JSONArray();

        // Process each child
        for (int stepNum = 0; stepNum < stepList.size(); stepNum++) {

            // stepNum + 1 becomes the step number in the JSON, so numbering follows the order of
            // the submitted list.
            Step step = stepList.get(stepNum);

            // collapse nested steps
            TestscriptStepUtils.collapse( step );

            // Each command has the shape {cmd: create|update, elementObj: {...}}.
            JSONObject command = new JSONObject();

            // set the create/update command and elementObj
            String stepUUIDstr = step.getId();

            // stepUUID stays null when the step has no id or the id is not a UUID.
            UUID stepUUID = null;

            // Parsing failures are swallowed on purpose; a step whose id cannot be parsed is
            // simply treated as new.
            try {
                stepUUID = UUID.valueOf(stepUUIDstr);
            } catch (Exception e) {
                // Could not resolve an UUID from the id string
            }

            // Update only when all four conditions hold. For example, a valid UUID that belongs to
            // a step of another script is not in existingStepItemIds, so it produces a create.
            if (
                (iuri.isDraft() == false)
                && (script != null)
                && (stepUUID != null)
                && existingStepItemIds.contains( stepUUID ) ) {

                // Take care of Update Step
                command.put("cmd", "update"); //$NON-NLS-1$ //$NON-NLS-2$

            } else {
                // Take care of New Step

                command.put("cmd", "create"); //$NON-NLS-1$ //$NON-NLS-2$

            }

            // Convert the datapool variable tags in the description to buttons

            String description = TestscriptStepUtils.descriptionToString( step.getDescription() );
            // Datapool variable fields in the description are replaced with disabled button markup
            // before the content is escaped.
            description = parseDpVariableString(description);

            // Build the comment string from the nested step properties
            ArrayList<HashMap<String, Object>> nestedAttachments =   new ArrayList<HashMap<String, Object>>();
            // Accumulators for the nested step properties; each helper call appends to its
            // starting string with newline separators.
            String propStr = "";        //$NON-NLS-1$
            String propDefectStr = "";  //$NON-NLS-1$
            String propPasteDataStr = "";       //$NON-NLS-1$
            // A compare attribute on the step wins; the nested .CompareData properties are only
            // gathered when the attribute is absent.
            String propCompareDataStr = step.getCompare();
            // Likewise, a comment attribute on the step wins over nested properties named comment.
            String propComment = step.getComment();
            //get nested attachment from the outer step and if step is group type, get all it's comments and append to this step
            nestedAttachments =getNestedAttachments(iuri,step,nestedAttachments);
            // Gathers the properties of the child steps, not of this step, skipping Type and the
            // three special properties, and recursing through group children.
            propStr = getNestedProperties(step, propStr);
            // Unlike getNestedProperties, these calls also read the outer step's own properties
            // before those of its children.
            propDefectStr = getNestedProperty(step, propDefectStr, RMT_DEFECTS_PROPERTY);
            propPasteDataStr = getNestedProperty(step, propPasteDataStr, RMT_PASTE_DATA_PROPERTY);
            // Starting from an empty string keeps getNestedProperty from concatenating onto null.
            if (propCompareDataStr == null){
                propCompareDataStr = "";                //$NON-NLS-1$
                propCompareDataStr = getNestedProperty(step, propCompareDataStr, RMT_COMPARE_DATA_PROPERTY);
            }
            // Same fallback for the comment, matching properties whose name is exactly comment.
            if (propComment == null){
                propComment = "";               //$NON-NLS-1$
                propComment = getNestedProperty(step, propComment, "comment"); //$NON-NLS-1$
            }

            // elementObj is placed into the command and the command into the array before it is
            // filled; later puts go to the same object.
            JSONObject elementObj = new JSONObject();
            command.put("elementObj", elementObj); //$NON-NLS-1$

            // Aggregate the commands
            commands.add( command );

            // Set the step information
            elementObj.put( "num", new Integer( stepNum+1 ) ); //$NON-NLS-1$
            // Content is the datapool-converted description, escaped for this handler; keyword
            // steps overwrite it further down.
            elementObj.put(
                    "content", //$NON-NLS-1$
                    Util.escapeDescriptionForPuthandler( description )
             );

            // When the request URI has no internal id but has an id, that id is recorded on each
            // step as its script.
            if ( ! iuri.hasInternalId()
                    && iuri.getId() != null ) {

                elementObj.put( "script", iuri.getId() ); //$NON-NLS-1$

            }
            // Handle the Keyword Steps
            if ( step.getType().equals("keyword") ) { //$NON-NLS-1$
                // Extract the keyword id from the URL
                String hrefStr = step.getLink().getHref();

                // The keyword link is resolved relative to the request URI. An internal id is
                // parsed as an integer and looked up by id; otherwise the id is looked up as an
                // external id, both in the request's project area.
                IIntegrationServiceURI keywordUri = iuri.resolveHref( hrefStr );
                IKeyword keyword = null;

                if ( keywordUri.hasInternalId() ) {
                    keyword =
                            (
                                    (IKeywordService) getService(
                                            IKeywordService.class
                                     )
                            ).findKeywordWithId(
                                    Integer.valueOf( keywordUri.getInternalId() ),
                                    null,
                                    false,
                                    iuri.getProjectArea()
                             );

                } else {
                    keyword =
                            (
                                    (IKeywordService) getService(
                                            IKeywordService.class
                                     )
                            ).findKeywordWithExternalId(
                                    keywordUri.getId(),
                                    null,
                                    false,
                                    iuri.getProjectArea()
                             );
                }

                // Set the keyword step properties
                elementObj.put("keywordItemId", keyword.getItemId().getUuidValue() ); //$NON-NLS-1$
                // Keyword steps take their summary from the keyword name, or a non-breaking space
                // entity when the name is empty.
                elementObj.put("typeName", "Keyword" ); //$NON-NLS-1$ //$NON-NLS-2$
                String keywordName = keyword.getName();
                elementObj.put(
                        "summary", //$NON-NLS-1$
                        ( isSet( keywordName )
                          ? keywordName
                          : ("&nbsp;") )//$NON-NLS-1$
                 );
                // The step's own description is replaced by a non-breaking space entity, so a
                // keyword step's content comes only from the keyword.
                elementObj.put("content", "&nbsp;" );//$NON-NLS-1$ //$NON-NLS-2$
            } else
            // Handle the rest of the step types
            if ( step.getType().equals("rp")  ////$NON-NLS-1$
                    || step.getType().equals("reporting") //$NON-NLS-1$
                    || step.getType().equals("vp") ) //$NON-NLS-1$
            {

                // The types rp, reporting and vp all map to the same reporting step type name.
                elementObj.put("typeName", "Reporting Step" ); //$NON-NLS-1$ //$NON-NLS-2$

            } else if ( step.getType().equals("variable") ) { //$NON-NLS-1$
                elementObj.put("typeName", "Variable" ); //$NON-NLS-1$ //$NON-NLS-2$

            }
            else {
                // Any step type not matched above, including unknown ones, becomes an execution
                // step.
                elementObj.put("typeName", "Execution Step"  ); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Set the expected result after a conversion
            if ( step.getExpectedResult() != null ) {
                // The expected result is converted to text, URL-encoded, and then has its
                // non-ASCII characters escaped as Unicode escapes, in that order.
                String expectedResult =
                        TestscriptStepUtils.expectedResultToString(
                                step.getExpectedResult()
                         );

                // Encode non ASCII characters
                expectedResult = CommonUtils.encodeUrl(expectedResult);
                expectedResult = CommonUtils.escapeAsUnicode(expectedResult);

                elementObj.put( "expectedResult", expectedResult ); //$NON-NLS-1$

            }
            // if no summary
            if ( elementObj.get( "summary") == null ) { //$NON-NLS-1$
                // Only when the keyword branch did not already set a summary: the step title, or a
                // non-breaking space entity when the title is null or empty.
                String stepTitle = step.getTitle();
                if ( isSet( stepTitle ) ) {
                    elementObj.put("summary", stepTitle); //$NON-NLS-1$
                } else {
                    elementObj.put("summary", "&nbsp;"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }

            // The four parts are concatenated with no separator between them. For example,
            // properties A, no defects, no paste data and comment note give Anote.
            elementObj.put(
                    "comment", //$NON-NLS-1$
                    propStr
                    + propDefectStr
                    + propPasteDataStr
                    + propComment );

            // Include the compareData field if it existed
            elementObj.put( "compare", propCompareDataStr ); //$NON-NLS-1$
            // include nested attachments properties array if it existed
            if (!nestedAttachments.isEmpty()){
            // The list is copied into a raw HashMap array for JSONUtil.toJSONArray; each entry
            // holds only the attachment itemId.
            HashMap[] newArray = new HashMap[nestedAttachments.size()];
            for (int i=0; i<nestedAttachments.size(); i++){
                newArray[i] = (HashMap) nestedAttachments.get(i);
            }
            JSONArray properties = JSONUtil.toJSONArray(newArray);
            elementObj.put( "attachments", properties); //$NON-NLS-1$
            }
            // Put the step id for an existing script
            if ( !postParams.newScript ) {
               // For existing scripts the submitted step id is sent as itemId even when the
               // command is create, for example for an id that was not found among the stored
               // steps.
               elementObj.put( "itemId", step.getId() ); //$NON-NLS-1$
            }
        }

        // Aggregate the commands
        postParams.elementsJsonString = commands.toString();

        // set custom atts
        try {
            // Custom attributes are resolved against the project area's test script attributes.
            // Any failure is only logged, and the script is still saved without them.
            postParams.customAttributesJson = JaxbUtils.getCustomAttributeJSON(
                    getService( ICustomAttributeRestService.class ),
                    iuri.getProjectArea(),
                    ItemScope.TEST_SCRIPT_LITERAL,
                    testscriptJaxb.getCustomAttributes()
             );
        } catch (Exception e) {
            log.warn(
                    new StringBuilder( "Error creating custom attributes for test script " ) //$NON-NLS-1$
                            .append( postParams.name )
                            .toString(),
                    e
             );
        }

        // categories
        CategoryUtils.JaxbCategoryHandler jaxbCategoryHandler =
                new CategoryUtils.JaxbCategoryHandler() {

                    // Adapter that lets CategoryUtils read term and value from the
                    // Testscript-specific category type.
                    public String getTerm( Object category ) {
                        return ( (Testscript.Category) category ).getTerm();
                    }

                    public String getValue( Object category ) {
                        return ( (Testscript.Category) category ).getValue();
                    }
                };

        // The category list is passed as a plain Object array together with the services that
        // CategoryUtils needs.
        postParams.categories =
                CategoryUtils.processCategories(
                        testscriptJaxb.getCategory().toArray(
                                new Object[ testscriptJaxb.getCategory().size() ] ),
                        jaxbCategoryHandler,
                        iuri.getProjectArea(),
                        IManualExecutionScript.ITEM_TYPE,
                        testscriptJaxb.getTitle(),
                        log,
                        getService( ICategoryRestService.class ),
                        getService( ICategoryTypeRestService.class ),
                        getService( ICategoryValueSetRestService.class ),
                        getService( IRepositoryItemService.class ),
                        getService( ITransactionService.class )

                 );

        // team area
        if (
            testscriptJaxb.getTeamArea() != null ) {

            // The team area href is resolved within the request's project area; a null handle only
            // produces a warning, leaving teamArea unset.
            String href = testscriptJaxb.getTeamArea().getUrl();
            ITeamAreaHandle teamAreaHandle =
                    getTeamArea(
                            href,
                            iuri.getProjectAreaHandle(),
                            repositoryItemService
                     );

            if ( teamAreaHandle != null ) {

                postParams.teamArea =
                        teamAreaHandle.getItemId().getUuidValue();

            } else {
                log.warn(
                        new StringBuilder( "no teamarea found for link " ) //$NON-NLS-1$
                                .append( href )
                                .append( " from test script " ) //$NON-NLS-1$
                                .append( postParams.name )
                                .toString()
                 );
            }
        } else
            if (
                (script != null)
                && (script.getProcessArea().getItemType() == ITeamArea.ITEM_TYPE) ) {

            // team area must be the same as on the script
            postParams.teamArea =
                    script.getProcessArea().getItemId().getUuidValue();
        }

        // Draft path: saved through postDraftItem with no transaction, no datapool linking and no
        // approvals.
        if ( iuri.isDraft() ) {

            mesRestService.postDraftItem( postParams );
        	// The Content-Location points at the draft by its draftId, with draft=true as the only
        	// query parameter.
        	IIntegrationService intSvc =
                getService( IIntegrationService.class );
        	Map< String, String[] > parameterMap = new HashMap< String,String[] >(1);
        	parameterMap.put( "draft", new String[] { "true" } );
			IIntegrationServiceURI draftScriptURI = intSvc.createExternalIdURI(
                    iuri.getProjectArea(),
                    "testscript",
                    postParams.draftId, parameterMap );

            response.setHeader("Content-Location", draftScriptURI.toString(true) ); //$NON-NLS-1$

        } else {

            ((ITransactionService) getService( ITransactionService.class )).runInTransaction(false,
			new ITransactionRunnable<Object>() {

                // Everything in run happens inside one repository transaction: the script is
                // saved, its datapool link is set or cleared, and approvals are created.
                public Object run() throws TeamRepositoryException {

                // The saved versioned script is read back so that linking and approvals refer to
                // the stored item, including a newly created one.
                IVersionedExecutionScript versionedScript =
                		mesRestService.postExecutionScript( postParams );

                IManualExecutionScript script = (IManualExecutionScript) getService(
                    IExecutionScriptService.class ).getExecutionScript( versionedScript );

                //Link Datapool to the newly created test script
                if(testscriptJaxb.getDatapool() != null){
                    // A datapool element links its href; an absent element clears any existing
                    // link, so omitting the element removes a previous link.
                    String datapoolLink = testscriptJaxb.getDatapool().getHref();
                    linkDPToScript(iuri, datapoolLink, versionedScript);
                }else{
                    removeDP(iuri, versionedScript);
                }

                // enhance the process after creation
                enhanceProcess( iuri, testscriptJaxb, versionedScript, script );
                // The runnable returns null; only its side effects matter.
                return null;
        }
}
);

        }
    }

    /**
     * @param recordSelectionCriteriaList
     * @param script
     * @param testscriptJaxb
     * @param rsvc
     * @param uri
     * @param params
     * @throws TeamRepositoryException
     */
    private void setRecordSelectionCriteriaParams(
            List< Recordselectioncriteria > recordSelectionCriteriaList,
            IManualExecutionScript script,
            Testscript testscriptJaxb,
            IRepositoryItemService rsvc,
            IIntegrationServiceURI uri,
            IManualExecutionScriptRestService.ParamsPostExecutionScript params ) throws TeamRepositoryException
    {

        // Runs only when the script names a datapool. For each criterion it looks up the linked
        // datapool, finds a column whose name equals the criterion's column name ignoring case,
        // and asks for datapool data filtered by the criterion value. For example, criterion city
        // = Boston and a column City match, and if records are returned, the value, variable id
        // and datapool id are set on params. The break only leaves the column loop, so a later
        // criterion can overwrite the result.
        if ( testscriptJaxb.getDatapool() != null ) {
            for ( Recordselectioncriteria recordSelectionCriteria : recordSelectionCriteriaList ) {
            String datapoolLink = testscriptJaxb.getDatapool().getHref();
            // An empty href skips the criterion; the datapool is looked up again for each
            // criterion.
            if ( datapoolLink.length() != 0 ) {
                // get the parameters for getting a datapool
                IDatapoolRestService.ParamsGetDatapool datapoolParam = new IDatapoolRestService.ParamsGetDatapool();
                try {
                    // The href is resolved as a URL relative to the request URI. A malformed URL
                    // only prints the stack trace, and the lookup continues without an id.
                    IIntegrationServiceURI linkURI = uri.resolve( new URL( datapoolLink ) );
                    datapoolParam.id = linkURI.getId();
                } catch ( MalformedURLException e ) {
                    // malformed link: no id is set
                    e.printStackTrace();
                }
                datapoolParam.processArea = uri.getProjectArea()
                        .getItemId()
                        .getUuidValue();
                // get the REST service for datapool
                IDatapoolRestService dpRestService =
                        getService( IDatapoolRestService.class );
                IDatapool[] datapools =
                        dpRestService.getDatapools( datapoolParam );
                IDatapool datapool = null;
                // Exactly one datapool must match; zero or several matches leave params unchanged
                // for this criterion.
                if ( datapools != null && datapools.length == 1 ) {
                    datapool = datapools[0];
                    List< IDatapoolVariableHandle > dpColumns = datapool.getVariables();
                    for ( int i = 0; i < dpColumns.size(); i++ ) {
                        // Each column handle is fetched as a full item so that its name can be
                        // compared.
                        IDatapoolVariable var = (IDatapoolVariable) RepositoryUtils.fetchItem(
                                rsvc,
                                dpColumns.get( i ),
                                null );
                        String columnName = recordSelectionCriteria.getColumnName();
                        if ( var.getName()
                                .equalsIgnoreCase( columnName ) ) {
                            UUID variableItemId = var.getItemId();
                            String variableValue = recordSelectionCriteria.getValue();
                            // get the parameters for getting a datapool
                            datapoolParam.isDataRequired = true;
                            datapoolParam.isIterationRequired = true;
                            datapoolParam.includeArchived = false;
                            datapoolParam.itemId = datapool.getItemId()
                                    .getUuidValue();
                            datapoolParam.variableItemId = variableItemId
                                    .getUuidValue();
                            datapoolParam.variableValue = variableValue;
                            // get the REST service for datapool
                            IDatapoolRestService dpSvc =
                                    getService( IDatapoolRestService.class );
                            DatapoolDTO datapooldtos[] =
                                    dpSvc.getDatapoolDTOs( datapoolParam );

                            // Only the first returned DTO is checked; a non-empty record list
                            // counts as a match.
                            if ( datapooldtos[0].getRecords()
                                    .size() > 0 ) {
                                params.value = variableValue;
                                params.datapoolVariableItemId = variableItemId;
                                params.datapoolItemId = datapool.getItemId();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
    }

    /**
     * Posts a datapool link whose data item and state ids are null for the script's execution
     * script, using its current state id.
     */
    private void removeDP( IIntegrationServiceURI iuri,
            IVersionedExecutionScript vScript ) throws TeamRepositoryException {

        // get the repository service
        IRepositoryItemService repositoryItemService =
        getService(IRepositoryItemService.class);

    // get the REST service for datapool
        IDatapoolRestService dpRestService = getService(IDatapoolRestService.class);

    // Null data ids in ParamsDatapoolLink are how the link is cleared; execItemUUID and
    // execItemStateUUID name the script side.
    IDatapoolRestService.ParamsDatapoolLink dpLink = new IDatapoolRestService.ParamsDatapoolLink();
        dpLink.dataItemUUID = null;
        dpLink.dataItemStateUUID = null;
        dpLink.execItemUUID = vScript.getExecutionScript().getItemId().getUuidValue();
        dpLink.execItemStateUUID = CommonUtils.resolveStateIdValue( vScript.getExecutionScript(), repositoryItemService );

    // Remove the Datapool link from the script
        dpRestService.postDatapoolLink( dpLink );
    }

    /**
     *
     * @param iuri
     * @param datapoolLink
     * @throws TeamRepositoryException
     */
    private void linkDPToScript( IIntegrationServiceURI iuri, String datapoolLink, IVersionedExecutionScript vScript ) throws TeamRepositoryException {

        // get the repository service
        IRepositoryItemService repositoryItemService =
                getService( IRepositoryItemService.class );

        // get the Manual Execution Script Step Lookup service
        IManualExecutionScriptStepLookupService lookupService =
                getService( IManualExecutionScriptStepLookupService.class );

        // get the unversioned script
        IManualExecutionScript script = (IManualExecutionScript) getService(
                IExecutionScriptService.class ).getExecutionScript( vScript );
        // get the parameters for getting a datapool
        IDatapoolRestService.ParamsGetDatapool paramsDp = new IDatapoolRestService.ParamsGetDatapool();

        // A null link clears the datapool link instead. An empty string, in contrast, falls past
        // the next check and does nothing.
        if ( datapoolLink == null )
        {

            removeDP( iuri, vScript );
            return;
        }

        if ( datapoolLink.length() != 0 ) {
            // It has the link to the datapool, get the uuid from the link.
            try {
                // The datapool id is taken from the href resolved against the request URI; a
                // malformed URL leaves paramsDp.id unset.
                IIntegrationServiceURI linkURI =
                        iuri.resolve( new URL( datapoolLink ) );
                paramsDp.id = linkURI.getId();
            } catch ( MalformedURLException e ) {
                // malformed link: no id is set
                e.printStackTrace();
            }
            paramsDp.processArea = iuri.getProjectArea()
                    .getItemId()
                    .getUuidValue();

            // get the REST service for datapool
            IDatapoolRestService dpRestService =
                    getService( IDatapoolRestService.class );
            IDatapool[] datapools = dpRestService.getDatapools( paramsDp );
            IDatapool datapool = null;

            // The link is made only when the lookup returns exactly one datapool; otherwise
            // nothing is linked and no error is raised.
            if ( datapools != null && datapools.length == 1 ) {

                datapool = datapools[0];

                IDatapoolRestService.ParamsDatapoolLink dpLink =
                        new IDatapoolRestService.ParamsDatapoolLink();

                // Both sides of the link carry their item id and current state id.
                dpLink.dataItemUUID = datapool.getItemId()
                        .getUuidValue();

                dpLink.dataItemStateUUID =
                        CommonUtils.resolveStateIdValue( datapool, repositoryItemService );

                dpLink.execItemUUID = vScript.getExecutionScript().getItemId().getUuidValue();

                dpLink.execItemStateUUID =
                        CommonUtils.resolveStateIdValue( vScript.getExecutionScript(), repositoryItemService );

                // Link the Datapool to the script
                dpRestService.postDatapoolLink( dpLink );

                // Link each of the Datapool variables to the script steps

                // Iterate the script steps

                List< IExecutionElement2Helper > stepHelpers =
                        lookupService.getScriptStepHelpers( script, null );

                // Every variable is linked to every step, one REST call per pair. For example, 3
                // steps and 2 variables make 6 postDatapoolVariableLink2 calls, each with a
                // one-element JSON array.
                for ( IExecutionElement2Helper helper : stepHelpers ) {

                    // Iterate the datapool variables
                    List< IDatapoolVariableHandle > variables = datapool.getVariables();

                    for ( IDatapoolVariableHandle aVariableHandle : variables ) {

                        // Each variable handle is fetched again for every step to read its item
                        // id.
                        IDatapoolVariable aVariable = (IDatapoolVariable) RepositoryUtils.fetchItem(
                                getService(IRepositoryItemService.class), aVariableHandle, null );

                        // Create the JSON connection string
                        JSONArray stepArray = new JSONArray();
                        JSONObject aStepJson = new JSONObject();

                        JSONArray variableArray = new JSONArray();
                        variableArray.add( aVariable.getItemId()
                                .getUuidValue() );

                        // JSON shape per call: [{variables: [variableId], stepItemId: stepId}].
                        aStepJson.put( "variables", variableArray );  //$NON-NLS-1$

                        aStepJson.put( "stepItemId",  //$NON-NLS-1$
                                helper.getElement2()
                                        .getItemId()
                                        .getUuidValue() );

                        stepArray.add( aStepJson );

                        IDatapoolRestService.ParamsDatapoolLink2 params2 =
                                new IDatapoolRestService.ParamsDatapoolLink2();

                        params2.jsonString = stepArray.toString();
                        dpRestService.postDatapoolVariableLink2( params2 );
                    }
                }
            }
        }
    }

    /**
     * This method gets all the nested properties/comment of manual step and returns it as a String
     * This method is called recursively to gets all nested properties/comment if step contains "group" sub-steps
     * @param step--outer step
     * @param nestedPropertyStr - comment string of outer manual step. Appends each nested property to this string
     * @return  nestedpropertyStr - comment string with all nested properties appended to it
     */
    private String getNestedProperties(Step step, String nestedPropertyStr){
        // Only the properties of child steps are read, never the outer step's own. Each child's
        // properties are appended first, then a group child is recursed into. For example, a child
        // with properties x and y turns an empty string into x\ny.
        String temp=nestedPropertyStr;
        List<Step> stepList=step.getStep();
        for(Step s : stepList){
            List<Step.Property> properties=s.getProperty();
            for (Step.Property p : properties){
                    // Type and the three special properties are skipped here; getNestedProperty
                    // collects them separately.
                    if ((!p.getName().equals("Type")) && //$NON-NLS-1$
                       (!p.getName().equals(RMT_COMPARE_DATA_PROPERTY))
                       && (!p.getName().equals(RMT_DEFECTS_PROPERTY))
                       && (!p.getName().equals(RMT_PASTE_DATA_PROPERTY)))
                    {
                        // A newline separates values only when something has already been
                        // collected, so there is no leading newline.
                        if (!temp.isEmpty()){
                            temp = temp.concat("\n"); //$NON-NLS-1$
                        }
                        temp=temp.concat(p.getValue());
                    }
            }
            if (s.getType().equals("group")){ //$NON-NLS-1$
                    temp=getNestedProperties(s, temp);
            }
        }
        return temp;
    }

    /**
     * This method gets all the nested property value of manual step and returns it as a String.
     * This method is called recursively to gets all nested property if step contains "group" sub-steps
     * @param step -outer step
     * @param nestedProperty - property string of outer manual step. Appends each nested property to this string
     * @param valToMatch - String which is used to compare against property name and only returns matching property
     * @return nestedproperty - property string with nested property appended to it
     */
    private String getNestedProperty(Step step, String nestedProperty, String valToMatch){
        // Collects values of properties named exactly valToMatch: first the step's own, then those
        // of non-group children, and recursively those of group children, which in turn include
        // their own properties.
        String temp = nestedProperty;
        List<Step.Property> propertiesOfStep = step.getProperty();
        for (Step.Property p : propertiesOfStep){
            // The Type check can only matter if valToMatch is Type; callers pass other names.
            if ((p.getName().equals(valToMatch)) && (!p.getName().equals("Type"))){ //$NON-NLS-1$
                if(!temp.isEmpty()){
                    temp=temp.concat("\n"); //$NON-NLS-1$
                }
                temp=temp.concat(p.getValue());
            }
        }
        List<Step> subStpList=step.getStep();
        for(Step s : subStpList){
            // Group children are handled by recursion, which reads their own properties and
            // descends further; non-group children are read one level deep only.
            if (s.getType().equals("group")){ //$NON-NLS-1$
                temp = getNestedProperty(s, temp, valToMatch);
            }
            else{
                List<Step.Property> properties=s.getProperty();
                for (Step.Property p : properties){
                    if ((p.getName().equals(valToMatch)) && (!p.getName().equals("Type"))){ //$NON-NLS-1$
                        if(!temp.isEmpty()){
                            temp=temp.concat("\n"); //$NON-NLS-1$
                        }
                        temp=temp.concat(p.getValue());
                    }
                }
            }
        }
        return temp;
    }

    /**
     * This method gets all the nested attachments of manual step and returns it as ArrayList<HashMap<>>
     * This method is called recursively to gets all nested attachments if step contains "group" sub-steps
     * @param iuri - uri for the step
     * @param step--outer step
     * @param attachmentsList - attachments ArrayList of outer manual step. Appends each nested attachment to this list
     * @return  attachmentsList - list with all nested attachments appended to it
     */
    private ArrayList<HashMap<String, Object>> getNestedAttachments(IIntegrationServiceURI iuri, Step step,ArrayList attachmentsList) {
        // Appends one map per resolvable attachment of this step, then recurses only into group
        // children; non-group children's attachments are not gathered here. The list passed in is
        // mutated and also returned.
        List<Step.Attachment> attachments = step.getAttachment();
        for (Step.Attachment attachment : attachments)
        {
            IAttachmentHandle attachHandle = null;
            IAttachment attachmentItem = null;
            String href = attachment.getHref();

            try{

                // Direct REST hrefs carry the attachment UUID as the last path segment; for
                // example .../IAttachmentRestService/abc gives abc.
                if(href.contains(ATTACHMENT_REST_SERVICE)){
                    int index = href.lastIndexOf("/"); //$NON-NLS-1$
                    String attachmentUuid = href.substring(index+1);
                    attachHandle =(IAttachmentHandle) getItemHandle(IAttachment.ITEM_TYPE, attachmentUuid);
                    }else{
                // Other hrefs are resolved against the request URI and looked up by internal id
                // when present, otherwise by external id.
                IIntegrationServiceURI attachmentIUri = iuri.resolveHref( href );

                // get the attachment rest service
                IAttachmentRestService attachRestService = getService( IAttachmentRestService.class );

                if ( attachmentIUri.hasInternalId() )
                {
                    // fetch by internal id
                    attachHandle = attachRestService.findAttachmentById(attachmentIUri.getInternalId());
                }
                else
                {
                    // we need to fetch by external id
                    attachHandle = attachRestService.findAttachmentByExternalId(attachmentIUri.getId());
                }

                 }

                // The handle is fetched as a full item so that its item id can be read.
                attachmentItem =
                        (IAttachment) RepositoryUtils.fetchItem(
                                getService( IRepositoryItemService.class ),
                                attachHandle,
                                null
                         );


                // Each entry holds only the item id; it is later serialised as the step's
                // attachments JSON array.
                HashMap<String, Object> arr = new HashMap<String, Object>();
                arr.put("itemId", attachmentItem.getItemId().getUuidValue()); //$NON-NLS-1$
                attachmentsList.add(arr);
            }catch(Exception e){
                // Any failure while resolving one attachment is logged and that attachment is
                // skipped, so one bad href does not fail the whole save.
                log.warn(new StringBuilder("cannot resolve attachment href ").append(href) //$NON-NLS-1$
                        .append(" for testscript ").append(iuri).toString()); //$NON-NLS-1$
            }
        }

        List<Step> stepList=step.getStep();
        for(Step subStep : stepList){
            // Recursion only follows group sub-steps, using the same list as accumulator.
            if (subStep.getType().equals("group")){ //$NON-NLS-1$
                attachmentsList=getNestedAttachments(iuri,subStep, attachmentsList);
            }
        }
        return attachmentsList;
    }


    /**
     * Finds the stored script for the URI id, or returns null to signal a create. Drafts are read
     * by draft id, and a missing draft or empty id means create. Non-drafts are queried by id when
     * the id starts with the IRI prefix, otherwise by external id.
     */
    protected IVersionedExecutionScript getScript(
            IManualExecutionScriptRestService service,
            IIntegrationServiceURI iuri
    ) throws TeamRepositoryException
    {
        IVersionedExecutionScript[]
         scripts = null;

        IManualExecutionScriptRestService.ParamsGetExecutionScripts getParams = new IManualExecutionScriptRestService.ParamsGetExecutionScripts();

        // get the proj area id
        getParams.projectAreaItemId = iuri.getProjectArea().getItemId().getUuidValue();

        // need to fetch by (internal) id or external id...
        String sId = iuri.getId();

        // A draft lookup returns straight away and never uses the query parameters built above.
        if( iuri.isDraft() )
        {
            if (sId != null && sId.length() > 0 ) {
                try {
                    return (IVersionedExecutionScript) service.getDraftItem(
                            iuri.getProjectArea(),
                            sId,
                            null );
                } catch (ItemNotFoundException e) {
                    // no such draft, treat this as a create
                    return null;
                }
            } else {
                return null;
            }
        }

        // try to get the script
        String iriPrefix = getIRIPrefix() + getURIPrefix() + ":"; //$NON-NLS-1$

        // the caller can give us an IRI, an external ID, or an UUID ...
        if ( sId.startsWith( iriPrefix ) )
        {
            // this is an IRI, extract the id
            getParams.id = sId.substring( iriPrefix.length() );
        }
        else
        {
            // no IRI, treat it as an externalID
            getParams.externalId = sId;
        }

        // fetch the script
        try
        {
            // A lookup failure is logged rather than thrown, so it is treated the same as not
            // found and the request becomes a create.
            scripts = service.getExecutionScripts(getParams);
        }
        catch( TeamRepositoryException e )
        {
            getLog().warn(e.getMessage(), e);
        }

        // Only the first result is used, and only when the lookup returned a non-null first
        // element for a non-empty id.
        if ( (scripts == null) || (scripts.length == 0) || (scripts[0] == null) ) {
            return null;
        }
        else {
        	if ( isSet(sId) ) {
        		return scripts[0];
        	}else{
        		return null;
        	}

        }

    }

    /**
     * Test a string.
     * @return true if the string is not null and has non-zero length
     */
    @Override
	protected boolean isSet( String attribute )
    {
        // True only for a non-null, non-empty string; whitespace-only strings count as set.
        if( (attribute != null) && (attribute.length() != 0) )
            return true;
        else
            return false;
    }

    /**
     * Create an item handle
     * @param itemType is the item type
     * @param uuidValue is the UUID string value
     * @return an item handle, or null if no UUID value is given
     */
    protected IItemHandle getItemHandle( IItemType itemType, String uuidValue )
    {
        // A null or empty UUID string gives a null handle; otherwise a handle is created with a
        // null state id.
        if( (uuidValue == null) || (uuidValue.length() == 0) )
            return null;


        UUID itemId = UUID.valueOf(uuidValue);

        return itemType.createItemHandle( itemId, null );
    }

    /**
     * Reads the whole body in 1024-char chunks, closes the reader, rewrites the namespace on step
     * elements so that they bind to the test script step namespace, and parses the result with the
     * inherited unmarshal. An IOException is logged and null is returned.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Object unmarshal( BufferedReader reader ) throws JAXBException {

        try	{
            StringBuilder xmlData = new StringBuilder();
            char[] buf = new char[1024];
            int numRead = 0;
            while( (numRead = reader.read(buf)) != -1){
                xmlData.append(buf, 0, numRead);
            }
            reader.close();

            String xml = xmlData.toString();

            // The first rewrite swaps the base namespace declared on step elements for the
            // testscript one. replaceAll treats the pattern as a regular expression.
            int index = xmlData.indexOf("<step xmlns=\"http://galbenia.net/xmlns/alm/qm/v0.1/\" "); //$NON-NLS-1$
            if (index > -1) {
            	xml = xml.replaceAll("<step xmlns=\"http://galbenia.net/xmlns/alm/qm/v0.1/\" ", "<step xmlns=\"http://galbenia.net/xmlns/alm/qm/v0.1/testscript/v0.1/\" "); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // The second rewrite gives untyped-namespace step elements that start with a type
            // attribute the testscript namespace. Steps that already declare xmlns begin with
            // <step xmlns, so they do not match and are not given a second declaration. The check
            // uses the original text in xmlData.
            int index2 = xmlData.indexOf("<step type="); //$NON-NLS-1$
            if (index2 > -1) {
            	xml = xml.replaceAll("<step type", "<step xmlns=\"http://galbenia.net/xmlns/alm/qm/v0.1/testscript/v0.1/\" type"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Trimming removes whitespace in front of an XML declaration, which an XML parser
            // would reject.
            StringReader sreader = new StringReader(xml.trim());
            BufferedReader breader = new BufferedReader(sreader);

            return super.unmarshal( breader );
        } catch( IOException e ) {
            getLog().warn( e.getMessage(), e );
        }
        return null;
    }

    /**
     * Finds each occurrence of the 20-character marker Datapool variable - , takes the text up to
     * the next double quote as the variable name, and replaces its four known field forms with a
     * disabled button. For example, <sdfield type="USERFIELD" subtype="Datapool variable -
     * City">[[City]]</sdfield> becomes a button with id and text City.
     */
    private String parseDpVariableString( String description ) {
        // If there are datapool variables, they must be converted to a custom button html
        int index1 = 0;
        int index2 = 0;
        // The loop stops when the search position passes the end or when no closing quote was
        // found after a marker (index2 becomes -1).
        while ( index1 < description.length() && index2 != -1 ) {
            index1 = description.indexOf( "Datapool variable - " , index1);  //$NON-NLS-1$
            // A marker found at position 0 is handled like no marker, which ends the loop.
            if ( index1 > 0 ) {
                // index2 is relative to index1; the substring from index1 + 20 to index1 + index2
                // is the variable name.
                index2 = description.substring( index1 ).indexOf( "\"" ) ; //$NON-NLS-1$
                if ( index2 > 0 ) {

                    String dpVar = description.substring( index1 + 20, index1 + index2 ) ;

                    // The first two forms are regular expressions for the HTML-escaped field
                    // markup, in both attribute orders, with the brackets escaped.
                    String sdfield1 = "&lt;sdfield subtype=\"Datapool variable - " + dpVar + "\" type=\"USERFIELD\"&gt;\\[\\[" + dpVar + "\\]\\]&lt;sdfield endtag=\"true\"&gt;"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    String sdfield2 = "&lt;sdfield type=\"USERFIELD\" subtype=\"Datapool variable - " + dpVar + "\"&gt;\\[\\[" + dpVar + "\\]\\]&lt;sdfield endtag=\"true\"&gt;"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    // The last two forms are literal strings for unescaped field markup in both
                    // attribute orders, replaced with plain String.replace.
                    String sdfield3 = "<sdfield subtype=\"Datapool variable - " + dpVar + "\" type=\"USERFIELD\">[[" + dpVar + "]]</sdfield>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    String sdfield4 = "<sdfield type=\"USERFIELD\" subtype=\"Datapool variable - " + dpVar + "\">[[" + dpVar + "]]</sdfield>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

                    description = description.replaceAll( sdfield1 ,
                            "<button disabled=\"true\" id=\"" + dpVar + "\" name=\"variable\" style=\"color: rgb(0, 92, 135);background-color: rgb(235, 243, 241);\">" + dpVar + "</button>"); //$NON-NLS-1$ //$NON-NLS-2$
                    description = description.replaceAll( sdfield2 ,
                            "<button disabled=\"true\" id=\"" + dpVar + "\" name=\"variable\" style=\"color: rgb(0, 92, 135);background-color: rgb(235, 243, 241);\">" + dpVar + "</button>"); //$NON-NLS-1$ //$NON-NLS-2$
                    description = description.replace( sdfield3 ,
                            "<button disabled=\"true\" id=\"" + dpVar + "\" name=\"variable\" style=\"color: rgb(0, 92, 135);background-color: rgb(235, 243, 241);\"" + " type=\"button\"  xmlns:ns14=\"http://www.w3.org/1999/xhtml\" >" + dpVar + "</button>"); //$NON-NLS-1$ //$NON-NLS-2$
                    description = description.replace( sdfield4 ,
                            "<button disabled=\"true\" id=\"" + dpVar + "\" name=\"variable\" style=\"color: rgb(0, 92, 135);background-color: rgb(235, 243, 241);\"" + " type=\"button\" xmlns:ns14=\"http://www.w3.org/1999/xhtml\" >" + dpVar + "</button>"); //$NON-NLS-1$ //$NON-NLS-2$

                    // The search resumes from the closing quote of this marker; all occurrences of
                    // this variable have already been replaced.
                    index1 = index1 + index2;
                }
            } else
            {
                // No further marker: moving index1 to the end ends the loop.
                index1 = description.length();
            }
        }
        return description;
    }

    // process the approvals for the item (after post handler is completed)
    private void enhanceProcess( IIntegrationServiceURI iuri,
            Testscript jaxbTestscript,
            IItemHandle vScript,
            IExecutionScript testscript
    ) throws TeamRepositoryException
    {

        // set approvals
        Approvals jaxbApprovals = jaxbTestscript.getApprovals();

        // Approvals default to the script's owner, or to the handler's default owner when the
        // script has none.
        IContributorHandle defaultContributor = ( ( testscript.getOwner() == null ) ? getDefaultOwner()
                : testscript.getOwner() );
        // Called inside the save transaction with the versioned script handle, after the script
        // itself has been posted.
        createArtifactApprovals( vScript, jaxbApprovals, defaultContributor, iuri );
    }

    protected String getApprovalArtifactItemTypeName()
    {
        // Item type name returned for the approval artifact of this handler.
        return "VersionedExecutionScript"; //$NON-NLS-1$
    }

    protected String getApprovalArtifactPackageUri()
    {
        // Package URI returned alongside the approval artifact type name.
        return "com.ibm.rqm.planning"; //$NON-NLS-1$
    }

    public IItemType getItemType()
    {
        // This handler works on versioned execution scripts.
        return IVersionedExecutionScript.ITEM_TYPE;
    }

}
