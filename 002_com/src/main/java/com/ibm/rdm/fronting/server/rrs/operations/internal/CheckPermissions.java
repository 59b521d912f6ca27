/*
 * Decides which of a set of requested process actions the current user may perform for one
 * operation on a process area, and returns the verdicts as a CheckOperationsResponse.
 * executeServiceRequest validates the request parameters inherited from the superclass, expands
 * each requested action into itself plus all of its sub-actions, asks the team process server for
 * a boolean per action, and then narrows the result in order: graphical content editing without a
 * template license, configuration modifiability for CLM and RRS operations, and the operation
 * license. Any denial, unmodifiable configuration or missing license turns the overall status to
 * ERROR. Preauthorized users skip every check after expansion.
 */
package com.ibm.rdm.fronting.server.rrs.operations.internal;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.process.Action;
import com.ibm.rdm.fronting.server.common.process.Operation;
import com.ibm.rdm.fronting.server.common.process.operations.models.AllowableAction;
import com.ibm.rdm.fronting.server.common.process.operations.models.OperationsReponse;
import com.ibm.rdm.fronting.server.common.util.RDFUtil;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.spi.OrdinaryServiceRequest;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.process.CheckOperationsResponse;
import com.ibm.rdm.fronting.server.services.process.IOperationsService;
import com.ibm.rdm.fronting.server.services.process.OperationsParams;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.internal.ProjectTypesFeed;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IDefaultConfigurationService;
import com.ibm.rdm.fronting.server.services.vvc.IVVCService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Request handler parameterized by OperationsParams; the inherited params field carries every
 * input read by the methods below.
 */
public class CheckPermissions extends OrdinaryServiceRequest<OperationsParams> {

  private static Log log = LogFactory.getLog(CheckPermissions.class);

  private static final long serialVersionUID = 1L;

  /**
   * Hands the parameters to the superclass, which exposes them as params for the rest of the
   * request.
   */
  public CheckPermissions(OperationsParams params) {
    super(params);
  }

  /**
   * Builds the response by validating input, expanding actions, querying permissions, then
   * applying the extra, configuration and license checks in that order; the order matters because
   * the license call chosen depends on whether an earlier step already set ERROR.
   */
  @Override
  protected IServiceResponse executeServiceRequest() {
    boolean[] actionPermissions;
    // TODO check for invalid action ids
    String processAreaUri  = params.getProcessArea();
    List<String> actions = params.getActions();
    // A missing operation id raises a NullPointerException with this message rather than a
    // bad-request error, and it is checked before the process area.
    String operationId = Preconditions.checkNotNull(params.getOperation(), "OperationId must not be null");
    if (processAreaUri == null || processAreaUri.equals("")) {
      throw RRSException.newBadRequestException("Process Area must not be null");
    }
    // An unknown operation id does not throw: the caller gets an ERROR response with no actions,
    // and no permission or license lookup runs.
    Operation op = OperationRules.findOperation(operationId);
    if (op == null) {
      OperationsReponse opsResponse = new OperationsReponse();
      opsResponse.setOverallStatus(OperationsReponse.Status.ERROR);
      return new CheckOperationsResponse(opsResponse);
    }
    Operation.OperationCategory cat = Operation.OperationCategory.findById(op.getCategory());
    // Project operations skip sub-action expansion below and are checked process-wide, without
    // passing the process area to the permission query.
    boolean isProjectOperation = "projectOperation".equals(op.getType());
    String vvcConfigUri = null;
    // Only CLM and RRS operations need a configuration URI; the same value is later given to
    // checkConfiguration, whose helpers compare it with equals and so rely on it being non-null.
    if ((cat == Operation.OperationCategory.CLM) || (cat == Operation.OperationCategory.RRS)) {
      vvcConfigUri = params.getConfigurationUri();
      if (vvcConfigUri == null) {
        throw RRSException.newBadRequestException("Configuration uri must not be null");
      }
    }

    // get allowable actions for the given operation (e.g. get all CLM stream
    // actions for a CLM operation)
    OperationsReponse representation = new OperationsReponse();

    // For team operations each requested action id is replaced by its matching action and every
    // descendant, so the permission query sees the full set the action implies.
    if (!isProjectOperation) {
      // find all the actions associated with this team
      List<Action> allTeamActions = OperationActionFactory.getInstance().getTeamOperationActions(processAreaUri, operationId, params.getConfigurationUri());

      List<Action> allSubActions = Lists.newArrayList();
      
      // determine all the child actions associated with the action to be checked
      for (String actionId : actions) {
        if ((actionId == null) || (actionId.isEmpty())) {
          throw RRSException.newBadRequestException("Action  must not be null");
        }

        // Results are appended without removing duplicates, so requesting both a parent and one of
        // its children puts that child into the list twice.
        allSubActions.addAll(getSubActions(processAreaUri, params.getConfigurationUri(), operationId, allTeamActions, actionId));
      }

      // update the actions to include all required subactions
      actions = Lists.transform(allSubActions, new Function<Action, String>() {
        @Override
        public String apply(Action input) {
          return input.getPath();
        }
      });
    }
    
    // load security if its required
    String[] actionsArray = Iterables.toArray(actions, String.class);
    // Preauthorized users get every expanded action allowed and the license marked granted,
    // without process area lookup, configuration checks or license service calls.
    if (params.isPreauthorizedUser()) {
      for (String actionId : actionsArray) {
        AllowableAction action = new AllowableAction(actionId, operationId, processAreaUri, true);
        representation.addAction(action);
      }
      representation.getLicenseInfo().setGranted(true);
      return new CheckOperationsResponse(representation);
    }

    // Throws a RuntimeException if the URI is not in a recognized project-area or team-area form.
    IProcessArea processArea = getProcessArea(processAreaUri);
    IProcessServerService processService = ServiceManager.getService(this, IProcessServerService.class);
    IServerProcess process = getServerProcess(processArea, processService);

    actionPermissions = null;
    if (isProjectOperation) {
      actionPermissions = getPermittedActions(operationId, process, actionsArray);
    } else {
      actionPermissions = getPermittedActions(operationId, processArea, process, actionsArray);
    }
    
    // iterate through the actions and return those that the user has permission to
    for (int i = 0; i < actionPermissions.length; i++) {
      AllowableAction action = new AllowableAction(actionsArray[i], operationId, processAreaUri, actionPermissions[i]);
      if (!action.isAllowed()) {
        representation.setOverallStatus(OperationsReponse.Status.ERROR);
      }
      representation.addAction(action);
    }
    // Works on the action objects already added to the response and changes their allowed flags in
    // place.
    additionalPermissionCheck(representation.getAllowableActions());

    // check for vvc configs
    if (((cat == Operation.OperationCategory.CLM) || (cat == Operation.OperationCategory.RRS)) && (!params.getNoMappingUpdate())) {
      checkConfiguration(processAreaUri, operationId, vvcConfigUri, processArea, representation, params.getComponent());
    }

    // check for licenses
    ILicenseService licenseService = ServiceManager.getService(this, ILicenseService.class);
    // When everything so far is allowed the license is asserted and assigned to the user; after a
    // denial it is only asserted, so a refused request does not consume a license assignment.
    try {
      if (representation.getOverallStatus() != OperationsReponse.Status.ERROR) {
        licenseService.assertLicenseAndAssign(operationId);
      } else {
        licenseService.assertLicense(operationId);
      }
      representation.getLicenseInfo().setGranted(true);
    } catch (LicenseNotGrantedException exception) {
      representation.getLicenseInfo().setGranted(false);
      representation.getLicenseInfo().setMessage(exception.getMessage());
      representation.setOverallStatus(OperationsReponse.Status.ERROR);
    }

    return new CheckOperationsResponse(representation);
  }

  /**
   * Check if the vvcConfigUri is modifiable in the current context. if not, set all
   * checked permissions to false
   * 
   * @param processAreaUri
   * @param operationId
   * @param vvcConfigUri
   * @param processArea
   * @param representation
   * @param containerUri
   */
  private void checkConfiguration(String processAreaUri, String operationId, String vvcConfigUri, IProcessArea processArea, OperationsReponse representation, String containerUri) {
    boolean vvcIsModifiable;
    // Computed before the operation-specific branches because the type-creation case further down
    // also reads it.
    boolean vvcConfigIsModifiable = isVvcConfigurationModifiable(vvcConfigUri);

    IProjectArea area = (IProjectArea) fetchItem(processArea.getProjectArea());
    IProcessServerService pss = ServiceManager.getService(this, IProcessServerService.class);
    try {
      pss.getURIForProcessArea(area);
    } catch (TeamRepositoryException e) {
      e.printStackTrace();
    }

    // we don't check for modifiability in the following cases
    // save link
    // export reqif
    // save quick print
    // save review/review approval/comments changed
    // validity changed
    if ("com.ibm.rrs.clm.link.save".equals(operationId) || (("com.ibm.rrs.exportReqIF".equals(operationId))) || (operationId.equals("com.ibm.rrs.team.modifyQuickPrintOperation"))
        || (operationId.equals("com.ibm.rrs.saveAnyReview")) || (operationId.equals("com.ibm.rrs.saveReview")) || (operationId.equals("com.ibm.rrs.saveReviewApproval"))
        || (operationId.equals("com.ibm.rrs.saveComment")) || (operationId.equals("com.ibm.rrs.setValidity"))) {
      vvcIsModifiable = true;
    } else if ("com.ibm.rrs.clearSuspicion".equals(operationId)) {
      // check if vvcConfig is the view
      if (containerUri != null) {
        // With a component given, the default configuration is looked up for that component within
        // the process area's project context; clearing suspicion is allowed only when the
        // requested configuration equals that default.
        vvcIsModifiable = isVvcConfigurationDefault(vvcConfigUri, processAreaUri, containerUri);
      } else {
        // Without a component the comparison uses the project's default configuration alone.
        vvcIsModifiable = isVvcConfigurationDefault(vvcConfigUri, processAreaUri);
      }
    } else if (operationId.equals("com.ibm.rrs.savePrivateTag") || operationId.equals("com.ibm.rrs.savePrivateQuery")) {
      // Private tags and queries need only a mutable configuration; the stream change-set
      // requirement is ignored for them.
      vvcIsModifiable = isVvcConfigurationModifiableSkipChangeManagementCheck(vvcConfigUri);
    } else {
      // All other operations use the full check, which also refuses streams that require manual
      // change sets.
      vvcIsModifiable = vvcConfigIsModifiable;
    }

    // save artifact when creating new types - the stream might be read-only, but the type is not
    // part of the stream yet
    if (vvcConfigIsModifiable && (("com.ibm.rrs.team.saveLink".equals(operationId)) || ("com.ibm.rrs.team.saveArtifact".equals(operationId)))) {
      for (AllowableAction permission : representation.getAllowableActions()) {
        if (permission.getActionId().startsWith(IOperationsService.TeamAction.CreateSpecificType.getActionId()) || permission.getActionId().startsWith(IOperationsService.TeamAction.DeleteSpecificType.getActionId())
            || permission.getActionId().startsWith(IOperationsService.TeamAction.ModifySpecificType.getActionId())) {

          vvcIsModifiable = true;
          break;
        }
      }
    }

    // An unmodifiable configuration overrides the process permissions: every action is denied,
    // including ones the process server allowed, and the status becomes ERROR.
    if (!vvcIsModifiable) {
      for (AllowableAction permission : representation.getAllowableActions()) {
        permission.setAllowed(false);
      }
      representation.setOverallStatus(OperationsReponse.Status.ERROR);       
    }
  }

  /**
   * Denies content modification of graphical artifact types when the saveProjectTemplate license
   * is not granted. Only allowed actions shaped "modify/specificType/.../modifyContent" trigger
   * the type scan, and the scan reruns for each such action, so removeActions can hold repeats.
   * Example: a type with actionId "T1" whose default format fragment is "Sketch" makes
   * "modify/specificType/T1/modifyContent" denied.
   */
  @SuppressWarnings("restriction")
  private void additionalPermissionCheck(List<AllowableAction> allowableActions) {
    List<String> removeActions = Lists.newArrayList();
    for(Iterator<AllowableAction> iterator = allowableActions.iterator(); iterator.hasNext(); ) {
      AllowableAction allowableAction = iterator.next();
      if(allowableAction.isAllowed() && allowableAction.getActionId().startsWith("modify/specificType") && allowableAction.getActionId().endsWith("/modifyContent")) {
        boolean shouldDenyGraphicEditing = false;
        final ILicenseService licenseService = ServiceManager.getService(this, ILicenseService.class);
        try {
          // The license is used as a capability check only; a granted license leaves every action
          // untouched.
          licenseService.assertLicense("com.ibm.rrs.saveProjectTemplate");
        } catch (LicenseNotGrantedException e) {
          shouldDenyGraphicEditing = true;
          if(shouldDenyGraphicEditing) {
            // The project context is preferred; otherwise the project URL is derived from the
            // process area URL so the project's type system can be loaded for the requested
            // configuration.
            String projectUrl = (params.getProjectContext() == null)? getProjectUrlFromProcessAreaUrl(params.getProcessArea()) : params.getProjectContext();
            IProjectTypeSystem typeSystem = Activator.getInstance().getProjectTypeSystem(projectUrl, params.getConfigurationUri());
            ProjectTypesFeed feed = typeSystem.getTypesFeed();
            Model feedModel =  feed.getFeedModel();
            // Scans every resource in the types feed declared with RDF type RRMType.ObjectType.
            ResIterator listObjectTypesWithProperty = feedModel.listResourcesWithProperty(RDF.type, feedModel.createResource(RRMType.ObjectType.getURI()));
            while(listObjectTypesWithProperty.hasNext()) {
              Resource resObjectType = listObjectTypesWithProperty.next();
              Statement actionIdProperty = resObjectType.getProperty(RRMType.actionId);
              StmtIterator defaultFormats = resObjectType.listProperties(RRMType.defaultFormat);
              // Only the first default format is examined; a type with no default format, or whose
              // format resource has no URI, is not skipped and so is collected.
              if(defaultFormats.hasNext()) {
                Statement next = defaultFormats.next();
                if(next == null) {
                  continue;
                }
                Resource res = next.getResource();
                if(res.getURI() != null) {
                  // The format name is the fragment after the last '#'; with no '#' the index is
                  // -1 and the whole URI is used.
                  int idx = res.getURI().lastIndexOf('#');
                  String fmt = res.getURI().substring(idx + 1);
                  if(!isGraphicalArtifact(fmt)) {
                    continue;
                  }
                }
              }
              RDFNode nodeActionIdObject = actionIdProperty.getObject();
              if(nodeActionIdObject.isResource()) {
                // The actionId value may be a resource, read through RDFUtil with the same
                // predicate, or a plain literal read as a string.
                String actionId = RDFUtil.getValue(nodeActionIdObject.asResource(), actionIdProperty.getPredicate());
                removeActions.add(actionId);
              } else if(nodeActionIdObject.isLiteral()) {
                String actionId = nodeActionIdObject.asLiteral().getString();
                removeActions.add(actionId);
              }
            }
          }
        }
      }
    }
    
    // Second pass matches by exact id, built as "modify/specificType/" + actionId +
    // "/modifyContent", and only flips actions still allowed.
    if(!removeActions.isEmpty()) {
      for(Iterator<AllowableAction> iterator = allowableActions.iterator(); iterator.hasNext(); ) {
        AllowableAction allowableAction = iterator.next();
        for(String actionId : removeActions) {
          if(allowableAction.isAllowed() && allowableAction.getActionId().equals("modify/specificType/"+actionId+"/modifyContent")) {
            allowableAction.setAllowed(false);
          }
        }
      }
    }
  }

  /**
   * True only for the seven listed ArtifactFormats names, compared case-sensitively against the
   * enum constant names; null or blank input is false.
   */
  private boolean isGraphicalArtifact(String fmt) {
    if(fmt != null && !"".equals(fmt.trim())) {
      if(RRMType.ArtifactFormats.BusinessProcessDiagram.name().equals(fmt) ||
          RRMType.ArtifactFormats.Part.name().equals(fmt) ||
          RRMType.ArtifactFormats.ScreenFlow.name().equals(fmt) ||
          RRMType.ArtifactFormats.SimpleFlowDiagram.name().equals(fmt) ||
          RRMType.ArtifactFormats.Sketch.name().equals(fmt) ||
          RRMType.ArtifactFormats.Storyboard.name().equals(fmt) ||
          RRMType.ArtifactFormats.UseCaseDiagram.name().equals(fmt)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Team-scoped query against the given process area; checked exceptions are rethrown wrapped in a
   * RuntimeException by Throwables.propagate, while runtime exceptions pass through unchanged.
   */
  private boolean[] getPermittedActions(String operationId, IProcessArea processArea, IServerProcess process, String[] actionsArray) {
    boolean actionPermissions[];
    try {
      actionPermissions = process.getPermittedActions(processArea, operationId, actionsArray);

    } catch (Exception e) {
      throw Throwables.propagate(e);
    }
    return actionPermissions;
  }

  /**
   * Process-wide query used for project operations, with the same exception wrapping as the
   * team-scoped overload.
   */
  private boolean[] getPermittedActions(String operationId, IServerProcess process, String[] actionsArray) {
    boolean actionPermissions[];
    try {
      actionPermissions = process.getPermittedActions(operationId, actionsArray);
    } catch (Exception e) {
      throw Throwables.propagate(e);
    }
    return actionPermissions;
  }

  /**
   * Resolves the server process for the area; any failure is rethrown unchecked so the request
   * aborts.
   */
  private IServerProcess getServerProcess(IProcessArea processArea, IProcessServerService processService) {
    try {
      return processService.getServerProcess(processArea);
    } catch (Exception e) {
      throw Throwables.propagate(e);
    }
  }

  /**
   * Asks the VVC service only whether the configuration is mutable, forwarding the preauthorized
   * flag; unlike isVvcConfigurationModifiable it does not refuse streams that require manual
   * change sets.
   */
  private boolean isVvcConfigurationModifiableSkipChangeManagementCheck(String configUri) {

    MappingParameters p = new MappingParameters();
    p.setConfigurationUri(configUri); // ensure that the current config uri matches
    if (params.isPreauthorizedUser()) {
      p.setPreauthorizedUser();
    }
    return ((IVVCService) Activator.getInstance().getService(IVVCService.class)).isConfigurationMutable(p);
  }

  /**
   * A configuration counts as modifiable when the VVC service reports it mutable and it is not a
   * stream that requires manual change sets; for non-streams the change-set query is never made.
   */
  private boolean isVvcConfigurationModifiable(String configUri) {
    MappingParameters p = new MappingParameters();
    p.setConfigurationUri(configUri); // ensure that the current config uri matches
    if (params.isPreauthorizedUser()) {
      p.setPreauthorizedUser();
    }
    boolean configIsModifiable = ((IVVCService) Activator.getInstance().getService(IVVCService.class)).isConfigurationMutable(p);
    boolean isStream = ((IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class)).getIsStream(configUri);
    if (isStream && changeManagementIsEnabledOnStream(configUri))
      configIsModifiable = false;
    return configIsModifiable;
  }

  /**
   * Reports whether the stream requires manual change sets, forwarding the preauthorized flag like
   * the other VVC queries.
   */
  private boolean changeManagementIsEnabledOnStream(String configUri) {
    MappingParameters p = new MappingParameters();
    p.setConfigurationUri(configUri);
    if (params.isPreauthorizedUser()) {
      p.setPreauthorizedUser();
    }
    return (ServiceManager.getService(this, IVVCService.class)).areManualChangeSetsRequiredForStream(p);
  }

  /**
   * The process area URI is used as the project context when resolving the default configuration;
   * the match is exact string equality.
   */
  private boolean isVvcConfigurationDefault(String configUri, String processArea) {
    String defaultConfig = ((IDefaultConfigurationService) Activator.getInstance().getService(IDefaultConfigurationService.class)).getDefaultProjectConfiguration(new RestParams()
        .setProjectContext(processArea));
    return configUri.equals(defaultConfig);
  }

  /**
   * Same comparison as the two-argument overload, but the default is resolved for the given
   * component within the project context.
   */
  private boolean isVvcConfigurationDefault(String configUri, String processArea, String componentUri) {
    RestParams rp = new RestParams();
    rp.setProjectContext(processArea);
    rp.setComponent(componentUri);
    String defaultConfig = ((IDefaultConfigurationService) Activator.getInstance().getService(IDefaultConfigurationService.class)).getDefaultProjectConfiguration(rp);
    return configUri.equals(defaultConfig);
  }

  /**
   * Get a list of all actions taking into account the parent team operation and the operation being
   * checked
   * 
   * @param projectUri the project we're operating on
   * @param configurationUri the configuration we're operating on
   * @param operationId the parent operation (e.g. com.ibm.rrs.clm.stream) or the actual operation
   * @param allTeamActions all team actions for the team the operation is being checked on
   * @param path the action/subaction (all if none are specified) to look up
   * @return list of the matching action and all of its subactions
   */
  private List<Action> getSubActions(String projectUri, String configurationUri, String operationId, List<Action> allTeamActions, String path) {
    List<Action> teamActions = new ArrayList<Action>();
    Action teamAction = findAction(projectUri, configurationUri, operationId, allTeamActions, path);
    // TODO implement the following (for now user has to pass in all the appropriate subactions)
    // - if im dealing with a subaction part of team operation X, there may be more than one actionPath that maps to that subaction,
    // if none of the actionPath's passed in are those path(s) then maybe im dealing with
    // duplicates remove the others? or would the server disallow them anyway if not all
    // sub actions were passed through?
    teamActions.addAll(addSubActions(teamAction));
    return teamActions;
  }

  /**
   * Return the Action that inludes the specified path ... recursively searches through all actions
   * 
   * @param projectUri
   * @param configurationUri
   * @param operationId
   * @param teamActions the list of actions to search through
   * @param path the path to search for
   * @return the matching action, or a new action with the dynamically calculated subactions if none matches
   */
  private Action findAction(String projectUri, String configurationUri, String operationId, List<Action> teamActions, String path) {
    // Returns the first action whose path equals the target; on a prefix match it searches only
    // that action's children and returns the outcome, even if nothing deeper matches. The prefix
    // test is on raw strings, so "ab" also descends into an action with path "a".
    for (Action teamAction : teamActions) {
      if (path.equals(teamAction.getPath())) {
        return teamAction;
      } else if (path.startsWith(teamAction.getPath())) {
        return findAction(projectUri, configurationUri, operationId, teamAction.getActions(), path);
      }
    }
    // When no action matches, sub-actions are computed dynamically for the path, using the last
    // segment of the project URI as the process area UUID.
    List<Action> subActions = new LinkedList<Action>();
    try {
      // Example: a URI ending in ".../project-areas/P1" gives "P1" as the UUID passed to
      // OperationRules.
      String[] projectSplit = projectUri.split("/");
      String projectUUID = projectSplit[projectSplit.length -1];
      IProcessContainer processContainer = OperationRules.getProcessArea(projectUUID); 
      subActions = OperationRules.calculateDynamicActions(operationId, new Path(path), processContainer, configurationUri);
    } catch (TeamRepositoryException e) {
      Throwables.propagate(e);
    }
    // TODO verify this is the best way to do this (all subactions?)
    return new Action(path, path, subActions);
  }

  /**
   * Helper method to return the subactions of a given path
   * 
   * @param teamAction the action to get all subactions for
   * @return all subactions of teamAction, empty if none found
   */

  private List<Action> addSubActions(Action teamAction) {
    // Flattens an action tree in pre-order: action a with children b and c, where b has child d,
    // gives [a, b, d, c]; null gives an immutable empty list.
    if (teamAction == null)
      return Collections.emptyList();
    List<Action> actionIds = new ArrayList<Action>();
    actionIds.add(teamAction);
    for (Action subAction : teamAction.getActions()) {
      actionIds.addAll(addSubActions(subAction));
    }
    return actionIds;
  }

  /**
   * Parses the text from "project-areas/" onward; the marker must occur after the first character.
   * Two segments name a project area by segments[1]; four segments name a team area by
   * segments[3]. A trailing slash is tolerated because split drops trailing empty strings.
   * Example: ".../project-areas/P1" splits to ["project-areas", "P1"] and fetches project area P1.
   * Any other shape throws a RuntimeException naming the URI.
   */
  IProcessArea getProcessArea(String uri) {
    int index = uri.indexOf("/project-areas/");
    if (index > 0) {
      String relativeUrl = uri.substring(index + 1);
      String[] segments = relativeUrl.split("/");
      if (segments.length == 2) {
        String uuid = segments[1];
        IProjectAreaHandle handle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
        return fetchItem(handle);
      } else if (segments.length == 4) {
        String uuid = segments[3];
        ITeamAreaHandle handle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
        return fetchItem(handle);
      }
    }
    throw new RuntimeException(NLS.bind("Invalid process area specified: {0}", uri));
  }

  /**
   * Fetches the complete item and casts it unchecked to whatever type the caller assigns, so a
   * mismatch surfaces as a ClassCastException at the call site; repository failures are rethrown
   * unchecked.
   */
  private <T> T fetchItem(IItemHandle handle) {
    try {
      return (T) ((IRepositoryItemService) ServiceManager.getService(this, IRepositoryItemService.class)).fetchItem(handle, IRepositoryItemService.COMPLETE);
    } catch (TeamRepositoryException e) {
      throw Throwables.propagate(e);
    }
  }
  
  /**
   * Treats the last URI segment as a project area UUID, fetches that project area and asks the
   * process server for its canonical URI; repository failures are rethrown unchecked.
   */
  private String getProjectUrlFromProcessAreaUrl(String processAreaUrl) {
    URIUtil.ParsedURI parsedUri = URIUtil.parse(processAreaUrl);
    String projectUUID = parsedUri.toLastSegment();
    IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectUUID), null);
    IRepositoryItemService serviceRepositoryItem = (IRepositoryItemService) ServiceManager.getService(this, IRepositoryItemService.class);
    IProcessServerService serviceProcessServer = (IProcessServerService) ServiceManager.getService(this, IProcessServerService.class);
    try {
      final IProjectArea projectArea = (IProjectArea) serviceRepositoryItem.fetchItem(projectAreaHandle, null);
      final String sProjectUri = serviceProcessServer.getURIForProcessArea(projectArea);
      return sProjectUri;
    } catch(TeamRepositoryException e) {
      throw Throwables.propagate(e);
    }
  }
}
