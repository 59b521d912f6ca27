/*
 * Handles a PUT of an execution script resource, either creating a new script or updating an
 * existing one. It first looks the script up by internal or external id, which decides whether the
 * request is a create (201) or an update (200). It then builds one ParamsPostExecutionScript from
 * the JAXB payload: name, state, people, variables, datapool record criteria, custom attributes,
 * categories, team area, remote-script data and step commands. Inside a single transaction it
 * posts those parameters through IExecutionScriptRestService, links a datapool for non-remote
 * scripts and records approvals. Helper methods resolve attachments, record selection criteria,
 * remote properties and datapool links.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.put;

import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.JSONUtil;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.datapool.common.IDatapool;
import com.ibm.rqm.datapool.common.IDatapoolVariable;
import com.ibm.rqm.datapool.common.service.rest.IDatapoolRestService;
import com.ibm.rqm.datapool.common.web.rest.dto.DatapoolDTO;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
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
import com.ibm.rqm.planning.common.IPropertyEntry;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.editor.PropertyJSONUtil;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.service.IExecutionScriptService;
import com.ibm.rqm.planning.common.service.IManualExecutionScriptStepLookupService;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService;
import com.ibm.rqm.planning.common.service.rest.ICustomAttributeRestService;
import com.ibm.rqm.planning.common.service.rest.IExecutionScriptRestService;
import com.ibm.rqm.planning.common.web.rest.dto.ExecutionScriptType;
import com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils;
import com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService;
import com.ibm.rqm.requirement.service.integration.AbstractProcessEnablePostHandler;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.ExecutionScriptStep;
import com.ibm.rqm.xml.bind.Executionscript;
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.rqm.xml.bind.Recordselectioncriteria;
import com.ibm.rqm.xml.bind.Richtext;
import com.ibm.rqm.xml.bind.Variables;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * PUT a new execution script or modify an existing execution script.
 */
public class ExecutionscriptPutHandler
  extends AbstractProcessEnablePostHandler<Executionscript>
{
  /**
   * Marker substring for attachment hrefs. When an href contains it, getAttachments takes the text
   * after the last slash as the attachment UUID and does not resolve the href through the
   * integration URI.
   */
  public static final String ATTACHMENT_REST_SERVICE =  "service/com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService";
  
  /*
   * (non-Javadoc)
   * @see com.ibm.rqm.requirement.service.integration.AbstractProcessEnablePostHandler#unmarshal(java.lang.Object,
   * com.ibm.rqm.integration.common.IIntegrationServiceURI,
   * com.ibm.team.repository.common.UUID,
   * javax.servlet.http.HttpServletResponse)
   */
  @Override
  @SuppressWarnings("unchecked")
  protected void unmarshal(final Executionscript executionScriptJaxb, final IIntegrationServiceURI iuri,
                           UUID stateID, HttpServletResponse response) throws TeamRepositoryException
  {
    // get required services
    IExecutionScriptService scriptService = (IExecutionScriptService) getService(IExecutionScriptService.class);
    // Declared final, like scriptRestService below, because the anonymous transaction runnable at
    // the end of unmarshal uses it.
    final IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
    IContributorService contributorService = (IContributorService) getService(IContributorService.class);
    ICustomAttributeRestService customerAttributeService = (ICustomAttributeRestService) getService(ICustomAttributeRestService.class);
    IIntegrationService integService = (IIntegrationService) getService(IIntegrationService.class);
    ITransactionService transService = (ITransactionService) getService(ITransactionService.class);
    final IExecutionScriptRestService scriptRestService = (IExecutionScriptRestService) getService(IExecutionScriptRestService.class);
    
    // These two GET handlers are passed to processExecutionVariable, which fills the variable JSON
    // arrays declared further down.
    IURIHandler variableGetHandler = integService.getHandler("executionvariable", "GET");
    IURIHandler variablevalueGetHandler = integService.getHandler("executionvariablevalue", "GET");
    // vScript stays null when no script is found, and that is what makes the request a create.
    // Only the external-id branch fetches the full script item, so a lookup by internal id leaves
    // script null.
    IVersionedExecutionScript vScript = null;
    IExecutionScript script = null;
       
    // resolve the url to get a pointer to testscriptHandle
    IProjectArea projectArea = iuri.getProjectArea();
    // An internal id in the URI means a numeric lookup. Otherwise the URI's id is treated as an
    // external id.
    if (iuri.hasInternalId())
    {
      // look up the current script by its internal id
      int internalId = Integer.valueOf(iuri.getInternalId());
      vScript = scriptService.findExecutionScriptWithIdAsVersionable(internalId, false, projectArea);
    }
    else
    {
      // Several scripts may share an external id. Only the first one returned is used.
      IVersionedExecutionScript[] scripts = scriptService.findAllExecutionScriptByExternalId(iuri.getId(), false, projectArea);
      if ((scripts != null) && (scripts.length > 0))
      {
        vScript = scripts[0];
        script = (IExecutionScript) RepositoryUtils.fetchItem(itemService, vScript.getExecutionScript(),
                                                              IRepositoryItemService.COMPLETE);
      }
    }
  
    // True exactly when neither lookup produced a versioned script.
    boolean isNewScript = (vScript == null) ? true : false;
    
    IExecutionScriptRestService.ParamsPostExecutionScript postParams = new IExecutionScriptRestService.ParamsPostExecutionScript();
    
    if (isNewScript)
    {
      // The status is set before the payload is processed. A later invalid step URL replaces it
      // with 400.
      response.setStatus(HttpServletResponse.SC_CREATED);
      postParams.newScript = true;
    }
    else
    {
      response.setStatus(HttpServletResponse.SC_OK);
      postParams.newScript = false;
      // A state id supplied with the request takes precedence. Otherwise the current state of the
      // found script is resolved from the repository.
      if (stateID != null)
      {
        postParams.stateId = stateID.getUuidValue();
      }
      else
      {
        postParams.stateId = CommonUtils.resolveStateIdValue(vScript, itemService);
      }
      postParams.itemId = vScript.getItemId().getUuidValue();
    }
    
    // Exactly one of id or externalId is sent. The step loop copies externalId into each step's
    // "script" field.
    if (iuri.hasInternalId())
    {
      postParams.id = iuri.getInternalId();
    }
    else
    {
      postParams.externalId = iuri.getId();  
    }

    postParams.projectAreaItemId = projectArea.getItemId().getUuidValue();
    //check for required name
    String name = Util.trimToSmallString(CommonUtils.unEscapeURL(executionScriptJaxb.getTitle()));
    if (postParams.newScript && ((name == null) || (name.isEmpty())))
    {
      throw new MissingRequiredPropertyException(Messages.getClientString("Integration_OslcService_22",
                                                                          new Object[] {
                                                                            "name"
                                                                          }));
    }
    postParams.name = name;

    postParams.description = CommonUtils.unEscapeURL(executionScriptJaxb.getDescription());

    // set the state if it was specified in the jaxb, if state is null, default
    // to DRAFT state
    String state = null;

    if (executionScriptJaxb.getState() != null)
    {
      state = executionScriptJaxb.getState().getContent();
    }
    // An absent or unset state element means the new or updated script is posted in the DRAFT
    // state group.
    if (isSet(state))
    {
      postParams.state = state;
    }
    else
    {
      postParams.state = IWorkflowService.StateGroupCategory.DRAFT.toString();
    }
    // set the originator
    Creator creator = executionScriptJaxb.getCreator();
    String originatorId = null;
    if (creator != null)
    {
      originatorId = creator.getContent();
    }
    // Creator and owner ids are converted to contributor UUIDs only when non-empty. Otherwise the
    // corresponding parameter stays unset.
    if ((originatorId != null) && (originatorId.length() > 0))
    {
      postParams.originatorId = userId2UUID(originatorId, contributorService);
    }

    Owner owner = executionScriptJaxb.getOwner();
    String ownerId = null;
    if (owner != null)
    {
      ownerId = owner.getContent();
    }
    if ((ownerId != null) && (ownerId.length() > 0))
    {
      postParams.ownerId = userId2UUID(ownerId, contributorService);
    }

    // set execution script type
    postParams.type = executionScriptJaxb.getType();
    
    // Starts from the variables of the current script when it was fetched, otherwise from an empty
    // list.
    List<IArtifactExecutionVariable> aevList = (script != null)?script.getExecutionVariables():new ArrayList();
    //Execution Script Variables 
    Variables jaxbvariable = executionScriptJaxb.getVariables();
    // processExecutionVariable fills these arrays with added, modified, removed and all variables.
    // Each array is then serialized into its string parameter.
    JSONArray addedjsonArray = new JSONArray(); 
    JSONArray modifiedjsonArray = new JSONArray();
    JSONArray removedjsonArray = new JSONArray();
    JSONArray variablejsonArray = new JSONArray();
    //Project Area(Project) variables 
   processExecutionVariable (iuri, variableGetHandler, variablevalueGetHandler,
        aevList, jaxbvariable, addedjsonArray,
        modifiedjsonArray, removedjsonArray, variablejsonArray,
        name);
    postParams.addedProjectVariableJson = addedjsonArray != null ? addedjsonArray.toString() : "";
    postParams.modifiededProjectVariableJson = modifiedjsonArray != null?modifiedjsonArray.toString():"";
    postParams.removedProjectVariableJson = removedjsonArray!=null?removedjsonArray.toString():"";
    postParams.variableJson = variablejsonArray!=null?variablejsonArray.toString():"";
    
    // The built-in-variables flag is copied only when the payload carries it, so an absent element
    // leaves the parameter's default untouched.
    if (executionScriptJaxb.isIncludeBuiltInVars()!=null) {
    	postParams.includeBuiltinVars= executionScriptJaxb.isIncludeBuiltInVars();
    } 
    
    //RECORD SELECTION CRITERIA FOR DATAPOOL
    setRecordSelectionCriteriaParams(executionScriptJaxb.getRecordselectioncriteria(),
                                     script,
                                     executionScriptJaxb,
                                     itemService, iuri, postParams);

      /*CATEGORIES handling --> get he data from the JAXB pojo add the categories to
       * the list of dto input parameters for the executionscriptpost. 
       */
      postParams.customAttributesJson =
        JaxbUtils.getCustomAttributeJSON(customerAttributeService,
                                         projectArea,                                            
                                         ItemScope.TEST_SCRIPT_LITERAL,
                                         executionScriptJaxb.getCustomAttributes());
      
      // This adapter lets CategoryUtils read term and value from the payload's category objects.
      // Each element is cast to Executionscript.Category.
      CategoryUtils.JaxbCategoryHandler jaxbCategoryHandler = new CategoryUtils.JaxbCategoryHandler() {
        
        public String getTerm(Object category)
        {
          final Executionscript.Category cat = (Executionscript.Category) category;
          return cat.getTerm();
        }

        public String getValue(Object category)
        {
          final Executionscript.Category cat = (Executionscript.Category) category;
          return cat.getValue();
        }        
      };
      
      // The category list is copied into an array and resolved against the project area. The title
      // and log are passed so CategoryUtils can report problems per script.
      postParams.categories = CategoryUtils.processCategories(executionScriptJaxb.getCategory().toArray(new Object[executionScriptJaxb.getCategory().size()]),
                                        jaxbCategoryHandler,
                                        iuri.getProjectArea(),
                                        IManualExecutionScript.ITEM_TYPE,
                                        executionScriptJaxb.getTitle(),
                                        log,
                                        (ICategoryRestService)getService(ICategoryRestService.class),
                                        (ICategoryTypeRestService)getService(ICategoryTypeRestService.class),
                                        (ICategoryValueSetRestService)getService(ICategoryValueSetRestService.class),
                                        (IRepositoryItemService)getService(IRepositoryItemService.class),
                                        (ITransactionService)getService(ITransactionService.class));
           
      //team area
      if (executionScriptJaxb.getTeamArea() != null)
      {
        // An unresolvable team area href is logged as a warning and leaves the team area unset.
        // The request still proceeds.
        String href = executionScriptJaxb.getTeamArea().getUrl();
        ITeamAreaHandle teamAreaHandle = getTeamArea(href, iuri.getProjectAreaHandle(), itemService);
        if (teamAreaHandle != null)
        {
          postParams.teamArea = teamAreaHandle.getItemId().getUuidValue();
        }
        else
        {
          log.warn(new StringBuilder().append("no teamarea found for link ").append(href).append(" from executionscript ").append(postParams.name).toString());  
        }
      }
      else
      {
        //update the team area only on modification
        if (script != null && script.getProcessArea().getItemType() == ITeamArea.ITEM_TYPE)
        {
          // When the payload omits a team area, an existing script that belongs to a team area
          // keeps it. In every other case no team area is sent.
          postParams.teamArea = script.getProcessArea().getItemId().getUuidValue();
        }
      }
      
      /*
       * remote script
       */
      ExecutionScriptType scriptType = scriptService.getTypeByIdOrName(projectArea,
                                                                       executionScriptJaxb.getType());
      // getTypeByIdOrName accepts either form of the type. Any resolved type id other than the
      // manual script type id makes the script remote.
      postParams.isRemote = (!"com.ibm.rqm.planning.common.scripttype.manual".equals(scriptType.getId()));      
      if (postParams.isRemote)
      {        
        // Remote location and adapter fields are copied from the remote element. managedByAdapter
        // is set only when the flag is present.
        Executionscript.Remote remote = executionScriptJaxb.getRemote();
        postParams.sharePrefix = remote.getShareprefix();
        postParams.relativePath = remote.getRelativepath();
        postParams.fullPath = remote.getFullpath();
        if (remote.isManageadapter() != null)
        {
          postParams.managedByAdapter = remote.isManageadapter();
        }
        postParams.adapterId = remote.getAdapterid();
        
        // favorite machine
        Executionscript.Remote.Labresource favMachineJaxb = remote.getLabresource();
        if (favMachineJaxb != null)
        {         
          // The favorite machine href is resolved through the labresource GET handler. A missing
          // handler, a missing item or an invalid href only leaves favoriteMachineItemId unset,
          // the last two with a warning.
          IURIHandler labResourceGetHandler = integService.getHandler("labresource", "GET");  
          if (labResourceGetHandler != null)
          {
            try
            {
              IIntegrationServiceURI linkURI = iuri.resolveHref(favMachineJaxb.getHref());
              IItemHandle resourceHandle = labResourceGetHandler.getItem(linkURI);
              if (resourceHandle != null)
              {
                postParams.favoriteMachineItemId = resourceHandle.getItemId().getUuidValue();
              }
              else
              {
                log.warn(new StringBuilder().append("No target lab resource found the link ").append(favMachineJaxb.getHref()).append(" from execution result ").append(executionScriptJaxb.getTitle()).toString());                
              }
            }
            catch (IntegrationServiceURIException e)
            {
              log.warn(new StringBuilder().append("Invalid Labresource link ").append(favMachineJaxb.getHref()).toString(), e);
            }
          }
        }
        
        // input params
        postParams.inputParamJson = JaxbUtils.toInputParamsJson(remote.getInputParameter());
        
        //properties
        postParams.propertiesJson = extractProperties(executionScriptJaxb);
      } 
      
    // Each payload step becomes a "create" command holding an elementObj. Numbers are 1-based, so
    // the step at list index 2 gets num 3. elementsJsonString is set only when a steps element
    // exists, and a null step list yields an empty array.
    if (executionScriptJaxb.getSteps() != null)
    {

      List<ExecutionScriptStep> stepList = (executionScriptJaxb.getSteps().getStep() != null) ? executionScriptJaxb.getSteps().getStep() : new ArrayList<ExecutionScriptStep>();
      JSONArray commands = new JSONArray();
      for (int stepNum = 0; stepNum < stepList.size(); stepNum++)
      {
        ExecutionScriptStep step = stepList.get(stepNum);
        JSONObject command = new JSONObject();
        command.put("cmd", "create");
        String description = "";
        Richtext descriptionRichtext = step.getDescription();
        // Rich-text description is converted to a UTF-8 string only when it has content. Otherwise
        // the step content is an empty string.
        if (descriptionRichtext != null && descriptionRichtext.getContent().size() > 0) {
        	description = this.getRichTextString(descriptionRichtext, "UTF-8");
        }
        
        // Attachment hrefs are resolved before the element is built. Hrefs that cannot be resolved
        // are dropped with a warning.
        List<HashMap<String, Object>> attachments = getAttachments(iuri, step);

        JSONObject elementObj = new JSONObject();
        // The command holds a reference to elementObj, so every later put on elementObj still
        // appears in the serialized commands.
        command.put("elementObj", elementObj);
        commands.add(command);
        elementObj.put("num", new Integer(stepNum + 1));
        elementObj.put("content", description);
        if (postParams.externalId != null) {
        	elementObj.put("script", postParams.externalId);
        }
        
		// if its a keyword then get the keyword and add keyword uuid to it
        if (step.getType().equals("keyword")) {
        	elementObj.put("typeName", "Keyword");
        	elementObj.put("summary", " ");
        	elementObj.put("content", " ");
        	String hrefStr = step.getLink().getHref();
        	IIntegrationServiceURI keywordUri = iuri.resolveHref(hrefStr);
        	IKeyword keyword = null;
    		// The keyword link is looked up by internal id when it has one, otherwise by external
    		// id, in both cases within the request's project area.
    		if (keywordUri.hasInternalId())
    		{
    		  keyword = ((IKeywordService) getService(IKeywordService.class)).findKeywordWithId(Integer.valueOf(keywordUri.getInternalId()), null, false, iuri.getProjectArea());
    		}
    		else {
    			keyword = ((IKeywordService) getService(IKeywordService.class)).findKeywordWithExternalId(keywordUri.getId(), null, false, iuri.getProjectArea());
    		}
    		elementObj.put("keywordItemId", keyword.getItemId().getUuidValue());
        } else if (step.getType().equals("reporting")) {
        	elementObj.put("typeName", "Reporting Step");
        } else if (step.getType().equals("variable")) {
        	elementObj.put("typeName", "Variable");
        } else {
        	elementObj.put("typeName", "Execution Step");
        }
        
        // The expectedResult key is added only when the rich text has content. Otherwise the key
        // is absent from elementObj.
        String expectedResult = "";
        Richtext expectedResultRichtext = step.getExpectedResult();
        if (expectedResultRichtext != null && expectedResultRichtext.getContent().size() > 0) {
        	expectedResult = this.getRichTextString(expectedResultRichtext, "UTF-8");
            elementObj.put("expectedResult", expectedResult);
        }
        
        // A step summary is always written here; an unset title becomes the "&nbsp;" placeholder,
        // replacing any earlier value.
        String stepTitle = step.getTitle();
        if (isSet(stepTitle))
        {

          elementObj.put("summary", stepTitle);
        }
        else
        {

          elementObj.put("summary", "&nbsp;");
        }
        String stepComment = step.getComment();
        // An unset comment is likewise stored as "&nbsp;" rather than omitted.
        if (isSet(stepComment))
        {
        	elementObj.put("comment", stepComment);
        }
        else
        {
        	elementObj.put("comment", "&nbsp;");
        }
        
        //ADD THE ATTACHMENTS
        if(!attachments.isEmpty()){
       	 // The list is copied into a HashMap array for JSONUtil.toJSONArray. Each entry has the
       	 // form {"itemId": attachmentUuid}.
       	 HashMap[] newArray = new HashMap[attachments.size()];
            for (int i = 0; i < attachments.size(); i++) {
           	 newArray[i] = attachments.get(i);
            }
            JSONArray attachmentJSONArray = JSONUtil.toJSONArray(newArray);
            elementObj.put("attachments", attachmentJSONArray);        
        }
        
        // On updates, the step's about URL names an existing step through a step query parameter.
        // For example, "...?step=_abc" gives itemId "_abc" once UUID.valueOf accepts it. stepId
        // stays null when no parameter starts with "step=".
        if (!postParams.newScript) {
        	String url = step.getAbout();
        	if (url != null) {
           			try {
						URL stepUrl = new URL(url);
						String stepId = null;
						String[] queryParts = stepUrl.getQuery().split("&");
						for (String param : queryParts) {
							if (param.startsWith("step=")) {
								stepId = param.split("=")[1];
								// validates that the step parameter is a UUID
								UUID.valueOf(stepId); 
								break;
							}
						}
						elementObj.put("itemId", stepId);
					} catch (Exception e) {
						log.error("the step about property is invalid. It should be an URL like: https://..../executionscript/urn:com.ibm.rqm:executionscript:1?step=_Xr6CkE0OEeGbaf1zOFvNxQ, where the value of step parameter is a UUID value");
						// Any failure here, such as a malformed URL, a missing query or a step
						// value that is not a UUID, returns 400 before the transaction. Nothing is
						// posted in that case.
						response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						return;
					}

        	}
        }
      }      
      postParams.elementsJsonString = commands.toString();
    } 
    
    // The post, the datapool linking and the approvals all run inside this one transaction
    // runnable.
    transService.runInTransaction(false, new ITransactionRunnable<Object>()
    {
      public Object run() throws TeamRepositoryException
      {
    	  // post the execution script with main attributes
        Map<UUID, UUID> oldNewStepIdMap = new HashMap<UUID, UUID>();
        IVersionedExecutionScript versionedScript = scriptRestService.postExecutionScript(postParams, oldNewStepIdMap);
        // Datapool linking happens only after the post and only for non-remote scripts that name a
        // datapool. It needs the saved versioned script.
        if (!postParams.isRemote && executionScriptJaxb.getDatapool() != null)
        {
          String datapoolLink = executionScriptJaxb.getDatapool().getHref();
          linkDPToScript(iuri, datapoolLink, versionedScript);
        }
        // Only the id and name properties are fetched. The resulting item is what enhanceProcess
        // receives.
        IExecutionScript exeScript = (IExecutionScript) RepositoryUtils.fetchItem(itemService,
                                                                                  versionedScript.getExecutionScript(),
                                                                                  new String[] {
                                                                                                IExecutionScript.ID_PROPERTY,
                                                                                                IExecutionScript.NAME_PROPERTY
                                                                                  });
        enhanceProcess(iuri, executionScriptJaxb, versionedScript, exeScript);
        return null;
      }
    });
  }
  
  private void enhanceProcess(IIntegrationServiceURI iuri, final Executionscript jaxbExecutionScript, final IVersionedExecutionScript vExecutionScript,
                              IExecutionScript exeScript) throws TeamRepositoryException
  {
    final Approvals jaxbApprovals = jaxbExecutionScript.getApprovals();
    
    // Approvals use the script owner as the default contributor, falling back to getDefaultOwner
    // when the script has no owner.
    IContributorHandle defaultContributor = (exeScript.getOwner() == null ? getDefaultOwner() : exeScript.getOwner());

    createArtifactApprovals(vExecutionScript, jaxbApprovals, defaultContributor, iuri);
  }
    
  protected String getApprovalArtifactItemTypeName()
  {
    // Together with the package URI below, this identifies approved artifacts as versioned
    // execution scripts in the planning package.
    return "VersionedExecutionScript";
  }
  
  protected String getApprovalArtifactPackageUri()
  {
    return "com.ibm.rqm.planning";
  }

  /**Returns the item handle for the itemtype and uuid string
   * if the uuid is null or empty then the returned handle will be null
   * @param type itemtype
   * @param uuidValue uuidString
   * @return itemhandle interface  of the type of the itemType
   */
  protected IItemHandle getItemHandle(IItemType type, String uuidValue)
  {
    // A null or empty UUID string yields null rather than a handle. getAttachments relies on this,
    // and its catch block logs whatever follows.
    if ((uuidValue == null) || (uuidValue.length() == 0))
    {
      return null;
    }
    UUID itemId = UUID.valueOf(uuidValue);
    return type.createItemHandle(itemId, null);
  }
  
  private String extractProperties(Executionscript executionScriptJaxb)
  {
    List<IPropertyEntry> properties = new ArrayList<IPropertyEntry>();
    
    // Each DOM element under remote becomes a property entry keyed by its local name, with its
    // text as the value and its namespace as the type. For example, a timeout element in namespace
    // urn:x with text 30 gives key timeout, value 30 and type urn:x. Elements without a namespace
    // get the fixed default type.
    for (int i=0; i < executionScriptJaxb.getRemote().getAny().size(); i++)
    {
      Element element = (Element) executionScriptJaxb.getRemote().getAny().get(i);
      
      IPropertyEntry propEntry = (IPropertyEntry) IPropertyEntry.HELPER_TYPE.createHelper();
      propEntry.setKey(element.getLocalName());
      propEntry.setValue(element.getTextContent());
      String xmlNameSpace = element.getNamespaceURI();
      if (xmlNameSpace != null)
      {
        propEntry.setPropertyType(xmlNameSpace);
      }
      else
      {
        propEntry.setPropertyType("http://galbenia.net/xmlns/alm/qm/remotescript/v0.1/");
      }
      
      properties.add(propEntry);
     
    }
   
    // A serialization failure is swallowed, so propertiesJson is simply null in that case.
    String propsJson = null;
    try
    {
      propsJson = PropertyJSONUtil.createPropertiesJSONString(properties);
    }
    catch (Exception ignore) 
    {
      // Don't do anything, just leave propsJson null
    }
    
    return propsJson;
  }
  
  private ArrayList<HashMap<String, Object>> getAttachments(IIntegrationServiceURI iuri, ExecutionScriptStep step){
	    ArrayList<HashMap<String, Object>> attachmentList = new ArrayList<HashMap<String, Object>>();
		List<ExecutionScriptStep.Attachment> attachments = step.getAttachment();
        for (ExecutionScriptStep.Attachment attachment : attachments)
        {
          IAttachmentHandle attachHandle = null;
          IAttachment attachmentItem = null;
        	
          String href= attachment.getHref();
          try {
        	  //case where the uri is of the format .../service/com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService/<itemid>
        	  if(href.contains(ATTACHMENT_REST_SERVICE)){
           	   // For example, an href ending in ".../IAttachmentRestService/_abc" yields the UUID
           	   // string "_abc".
           	   int index = href.lastIndexOf("/");
                  String attachmentUUID = href.substring(index + 1);
                  attachHandle = (IAttachmentHandle) getItemHandle(IAttachment.ITEM_TYPE, attachmentUUID);
        	  }else{
        		  // Any other href is resolved as an integration URI. The attachment is then found
        		  // by internal id or by external id.
        		  IIntegrationServiceURI attachmentIURI = iuri.resolveHref(href);
              IAttachmentRestService attachRestService = (IAttachmentRestService) getService(IAttachmentRestService.class);
              if(attachmentIURI.hasInternalId()){
           	    attachHandle = attachRestService.findAttachmentById(attachmentIURI.getInternalId());   		   //get the attachment using an id
              }else{
           	   attachHandle = attachRestService.findAttachmentByExternalId(attachmentIURI.getId());    //get the attachment using externalId
              }
        	  }
        	  // The full attachment is fetched only to read its item id. Any failure in this block
        	  // skips the attachment with a warning.
        	  attachmentItem = (IAttachment) RepositoryUtils.fetchItem((IRepositoryItemService) getService(IRepositoryItemService.class), attachHandle, null);
        	  HashMap<String, Object> arr = new HashMap<String, Object>();
        	  arr.put("itemId", attachmentItem.getItemId().getUuidValue());
        	  attachmentList.add(arr);
        	  
          }catch (Exception e) {
        	  log.warn(new StringBuilder().append("cannot resolve attachment href ").append(href).
        			  append(" for executionscript ").append(iuri).toString());
		}
        }
        return attachmentList;
	  }
  
	  private void setRecordSelectionCriteriaParams(List<Recordselectioncriteria> recordSelectionCriteriaList,
	                                                IExecutionScript script,
	                                                Executionscript testscriptJaxb,
	                                                IRepositoryItemService rsvc,
	                                                IIntegrationServiceURI uri,
	                                                IExecutionScriptRestService.ParamsPostExecutionScript params) throws TeamRepositoryException
	  {
	    // The method runs only when the payload names a datapool. For each criterion it matches
	    // the column name to a variable of that datapool and checks that records exist for the
	    // value. Because break leaves only the variable loop, a later matching criterion
	    // overwrites an earlier one.
	    if (testscriptJaxb.getDatapool() != null)
	    {
	      for (Recordselectioncriteria recordSelectionCriteria : recordSelectionCriteriaList)
	      {
	        String datapoolLink = testscriptJaxb.getDatapool().getHref();
	        if (datapoolLink.length() != 0)
	        {
	          IDatapoolRestService.ParamsGetDatapool datapoolParam = new IDatapoolRestService.ParamsGetDatapool();
	          try
	          {
	            // A malformed datapool URL prints a stack trace and leaves the id unset. The
	            // datapool query still runs.
	            IIntegrationServiceURI linkURI = uri.resolve(new URL(datapoolLink));
	            datapoolParam.id = linkURI.getId();
	          }
	          catch (MalformedURLException e)
	          {
	            e.printStackTrace();
	          }
	          datapoolParam.processArea = uri.getProjectArea().getItemId().getUuidValue();
	          IDatapoolRestService dpRestService = (IDatapoolRestService) getService(IDatapoolRestService.class);
	          IDatapool[] datapools = dpRestService.getDatapools(datapoolParam);
	          IDatapool datapool = null;
	          // Zero or several matching datapools cause the criterion to be skipped.
	          if (datapools != null && datapools.length == 1)
	          {
	            datapool = datapools[0];
	            List<IDatapoolVariableHandle> dpColumns = datapool.getVariables();
	            for (int i = 0; i < dpColumns.size(); i++)
	            {
	              IDatapoolVariable var = (IDatapoolVariable) RepositoryUtils.fetchItem(rsvc,
	                                                                                    dpColumns.get(i),
	                                                                                    null);
	              String columnName = recordSelectionCriteria.getColumnName();
	              // Column names are compared case-insensitively, so "Region" matches "region".
	              if (var.getName().equalsIgnoreCase(columnName))
	              {
	                UUID variableItemId = var.getItemId();
	                String variableValue = recordSelectionCriteria.getValue();
	                // check for a data
                  datapoolParam.isDataRequired = true;
                  datapoolParam.isIterationRequired = true;
                  datapoolParam.includeArchived = false;
                  datapoolParam.itemId = datapool.getItemId().getUuidValue();
                  datapoolParam.variableItemId = variableItemId.getUuidValue();
                  datapoolParam.variableValue = variableValue;
                  IDatapoolRestService dpSvc = (IDatapoolRestService) getService(IDatapoolRestService.class);
                  DatapoolDTO[] datapooldtos = dpSvc.getDatapoolDTOs(datapoolParam);
                  // Only a value with at least one matching record sets the script's datapool,
                  // variable and value parameters.
                  if (datapooldtos[0].getRecords().size() > 0)
                  {
                    //if exists then link query variable with iteration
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
	  
	  
	private void linkDPToScript(IIntegrationServiceURI iuri,
	                            String datapoolLink,
	                            IVersionedExecutionScript vScript) throws TeamRepositoryException
	
	{
	  IRepositoryItemService itemService = ((IRepositoryItemService) getService(IRepositoryItemService.class));
	  IExecutionScriptService scriptService = ((IExecutionScriptService) getService(IExecutionScriptService.class));
	  IDatapoolRestService dpRestService = (IDatapoolRestService) getService(IDatapoolRestService.class);
	  IManualExecutionScriptStepLookupService lookupService = (IManualExecutionScriptStepLookupService) getService(IManualExecutionScriptStepLookupService.class);
	  // Resolves the script item from the versioned script so its item id and state can be used in
	  // the links.
	  IExecutionScript script = scriptService.getExecutionScript(vScript);
	  IDatapoolRestService.ParamsGetDatapool paramsDP = new IDatapoolRestService.ParamsGetDatapool();
	  // An empty link posts no links at all.
	  if (datapoolLink.length() > 0)
	  {
  	  try
      {
        IIntegrationServiceURI linkURI = iuri.resolve(new URL(datapoolLink));
        paramsDP.id = linkURI.getId();
      }
      catch (MalformedURLException e)
      {
        e.printStackTrace();
      }
      paramsDP.processArea = iuri.getProjectArea().getItemId().getUuidValue();
      IDatapool[] datapools = dpRestService.getDatapools(paramsDP);
      if (datapools != null && datapools.length == 1 )
      {
        IDatapool datapool = datapools[0];
        // link the datapool to the script
        IDatapoolRestService.ParamsDatapoolLink dpLink = new IDatapoolRestService.ParamsDatapoolLink();
        dpLink.dataItemUUID = datapool.getItemId().getUuidValue();
        dpLink.dataItemStateUUID = CommonUtils.resolveStateIdValue(datapool, itemService);
        dpLink.execItemUUID = script.getItemId().getUuidValue();
        dpLink.execItemStateUUID = CommonUtils.resolveStateIdValue(script, itemService);
        dpRestService.postDatapoolLink(dpLink);
        // link every datapool variable to every script step
        IManualExecutionScript mScript = (IManualExecutionScript) script;
        List<IExecutionElement2Helper> stepHelpers = lookupService.getScriptStepHelpers(mScript,null);
        List<IDatapoolVariableHandle> dpVariables = datapool.getVariables();
        // Links every datapool variable to every step, posting one request per pair. For example,
        // 3 steps and 4 variables give 12 posts, each a one-element array of the form
        // {"variables":[varId],"stepItemId":stepId}.
        for (IExecutionElement2Helper helper : stepHelpers)
        {
          for (IDatapoolVariableHandle dpVariableHandle : dpVariables)
          {
            IDatapoolVariable dpVar = (IDatapoolVariable) RepositoryUtils.fetchItem(itemService, dpVariableHandle);
            JSONArray varArray = new JSONArray();
            JSONObject stepJSON = new JSONObject();
            varArray.add(dpVar.getItemId().getUuidValue());
            stepJSON.put("variables", varArray);
            stepJSON.put("stepItemId", helper.getElement2().getItemId().getUuidValue());
            JSONArray stepArray = new JSONArray();
            stepArray.add(stepJSON);
            IDatapoolRestService.ParamsDatapoolLink2 dpLink2 = new IDatapoolRestService.ParamsDatapoolLink2();
            dpLink2.jsonString = stepArray.toString();
            dpRestService.postDatapoolVariableLink2(dpLink2);
          }
        }
      }
	  }
	}
	
  public IItemType getItemType()
  {
    // Reports the versioned execution script item type as the one this handler works on.
    return IVersionedExecutionScript.ITEM_TYPE;
  }

}
