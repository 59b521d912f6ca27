/*
 * Serves a REST "deliver" request by flowing change sets, baselines, components or whole
 * workspaces from source to target workspaces. Parameters arrive as JSON strings, are checked up
 * front, and are then queued onto a single deliver operation, which runs once at the end. A
 * dilemma handler built from the request's instructions answers the operation's questions without
 * prompting. Some answers also set flags on the returned result, so the caller can tell which
 * dilemmas came up.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IDeliverOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DeliverResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetFactory;
import com.ibm.team.filesystem.rcp.core.internal.EclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.rest.ParmValidation;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.util.RestUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Stateless helpers; the only static state is the request name used in validation messages.
 */
@SuppressWarnings("nls")
public class DeliverUtil {

    /**
     * Passed to ParmValidation and the commit handler so that failures name the "deliver" request.
     */
    private static final String REQUEST = "deliver";

    /**
     * Validates the parameters, builds the handler, queues every delivery, then runs the
     * operation. Ten of the hundred progress units go to preparing and ninety to running. The
     * result object is created first so the handler can write flags and out-of-sync or
     * line-delimiter details into it during the run.
     */
    public static DeliverResultDTO deliver(IFilesystemRestClient.ParmsDeliver parms, IProgressMonitor mon) throws TeamRepositoryException {
        final SubMonitor monitor = SubMonitor.convert(mon, 100);
        final DeliverResultDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createDeliverResultDTO();
        // Validation happens before any repository lookup, so a bad request fails with
        // IllegalArgumentException before any work is done.
        validateParms(parms);
        final DeliverDilemmaHandler dilemmaHandler = getDeliverDilemmaHandler(parms, result);
        final IDeliverOperation deliverOperation = prepareDeliverOperation(parms, dilemmaHandler, monitor.newChild(10));
        try {
            deliverOperation.run(monitor.newChild(90));
        } catch (FileSystemClientException e) {
            // Client-side failures are rethrown as the checked repository exception that this
            // method declares.
            throw new TeamRepositoryException(e);
        } catch (OperationCanceledException e) {
            // Cancellation is reported through the result rather than thrown, so the caller still
            // gets whatever the handler recorded before the cancel.
            result.setCancelled(true);
        }
        return result;
    }

    /**
     * Reads each instruction once, up front, and captures them in an anonymous handler. Because of
     * this, a malformed instruction string fails here, before delivery starts. The result is
     * passed in so that some answers can also leave a flag on it.
     */
    private static DeliverDilemmaHandler getDeliverDilemmaHandler(final IFilesystemRestClient.ParmsDeliver parms,
            final DeliverResultDTO result) {
        // The out-of-sync handler collects affected shares into the result's list. The commit
        // handler wraps it and collects line-delimiter failures, both for the response.
        final OutOfSyncDilemmaHandler outOfSyncDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(
                parms.outOfSyncDilemmaHandler, result.getOutOfSyncShares());
        final CommitDilemmaHandler commitDilemmaHandler = CommitUtil.getCommitDilemmaHandler(parms.changeDilemmaHandler,
                outOfSyncDilemmaHandler, result.getLineDelimiterFailures(), REQUEST);
        final int uncheckedInChanges = CommitUtil.getUncheckedInChangesInstruction(parms.changeDilemmaHandler);
        // These values are the codes from the two parsers at the end of the class. For example,
        // {"flowComponents":"cancel"} yields 1.
        final int flowComponents = getFlowComponentsDilemaValue(parms.changeDilemmaHandler);
        final int flowToNonDefaultTarget = getFlowToNonDefaultTarget(parms.changeDilemmaHandler);
        final DeliverDilemmaHandler handler = new DeliverDilemmaHandler() {

            @Override
            public int uncheckedInChanges(Collection<IComponentHandle> componentHandles) {
                return uncheckedInChanges;
            }

            // Besides giving the precomputed answer, this marks the result so the caller knows the
            // target was not the default one.
            public int notDefaultTarget(Collection<IWorkspaceConnection> targets) {
                result.setFlowToNonDefaultTarget(true);
                return flowToNonDefaultTarget;
            }

            @Override
            public CommitDilemmaHandler getCommitHandler() {
                return commitDilemmaHandler;
            }

            @Override
            public int deliverCombinedProblem(IWorkspaceConnection targetWorkspace,
                    IChangeHistorySyncReport syncReport, List<IBaselineHandle> baselineHandles,
                    List<IChangeSetHandle> changeSetHandles, TeamRepositoryException e) {
                // Defers to the base handler's behaviour; no instruction from the request applies
                // to this case.
                return super.deliverCombinedProblem(targetWorkspace, syncReport, baselineHandles, changeSetHandles, e);
            }

            // Flags that component additions or removals came up, then answers with the
            // flowComponents code.
            public int componentsToBeAddedOrRemoved(List<IComponentHandle> deliveredComponentHandles,
                    List<IComponentHandle> baseComponentHandles) {
                result.setComponentsToFlow(true);
                return flowComponents;
            }
        };
        return handler;
    }

    /**
     * Requires at least one of the three arrays to be set. Each element of every set array must be
     * present, and is reported by name and index.
     */
    private static void validateParms(IFilesystemRestClient.ParmsDeliver parms) {
        if (!RestUtils.isSet(parms.deliverWorkspaces) && !RestUtils.isSet(parms.deliverComponents)
                && !RestUtils.isSet(parms.deliverChangeSetsOrBaselines)) {
            throw new IllegalArgumentException(
                    "At least one of deliverWorkspaces, deliverComponents, or deliverChangeSetsOrBaselines parameters need to be set");
        }
        if (RestUtils.isSet(parms.deliverWorkspaces)) {
            for (int i = 0; i < parms.deliverWorkspaces.length; ++i) {
                ParmValidation.required(parms.deliverWorkspaces[i], "deliverWorkspaces", i, REQUEST); //$NON-NLS-1$
            }
        }
        if (RestUtils.isSet(parms.deliverComponents)) {
            for (int i = 0; i < parms.deliverComponents.length; ++i) {
                ParmValidation.required(parms.deliverComponents[i], "deliverComponents", i, REQUEST); //$NON-NLS-1$
            }
        }
        if (RestUtils.isSet(parms.deliverChangeSetsOrBaselines)) {
            for (int i = 0; i < parms.deliverChangeSetsOrBaselines.length; ++i) {
                ParmValidation.required(parms.deliverChangeSetsOrBaselines[i], "deliverChangeSetsOrBaselines", i,
                        REQUEST); //$NON-NLS-1$
            }
        }
    }

    /**
     * Resolves each JSON entry to a repository, source and target workspace and a sync report,
     * then queues it on the operation. Nothing is delivered yet. The order is change
     * sets/baselines first, then components, then whole workspaces, all on one operation object.
     * Each section sizes its progress by its number of entries.
     */
    private static IDeliverOperation prepareDeliverOperation(final IFilesystemRestClient.ParmsDeliver parms,
            final DeliverDilemmaHandler dilemmaHandler, IProgressMonitor mon) throws TeamRepositoryException {
        final SubMonitor monitor = SubMonitor.convert(mon, 200);
        IDeliverOperation deliverOperation = EclipseFileSystemManager.instance.getDeliverOperation(dilemmaHandler);
        if (parms.deliverChangeSetsOrBaselines != null) {
            // One section of progress per parameter kind, split into ten units per entry.
            final SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(
                    10 * parms.deliverChangeSetsOrBaselines.length);

            for (String changeSetsOrBaselinesParm : parms.deliverChangeSetsOrBaselines) {
                // Re-parses the entry and checks its common keys plus its item-id arrays, so the
                // lookups below can read the keys directly.
                final JSONObject deliverChangeSets = validateDeliverChangeSetsOrBaselines(changeSetsOrBaselinesParm);
                final ITeamRepository repo = CommonUtil.getTeamRepository(RestUtils.getString(deliverChangeSets, "repositoryUrl")); //$NON-NLS-1$
                final IWorkspaceConnection sourceWorkspace = CommonUtil.getWorkspace(repo,
                        RestUtils.getString(deliverChangeSets, "sourceWorkspaceItemId"), subMonitor.newChild(10)); //$NON-NLS-1$
                final IWorkspaceConnection targetWorkspace = CommonUtil.getWorkspace(repo,
                        RestUtils.getString(deliverChangeSets, "targetWorkspaceItemId"), subMonitor.newChild(10)); //$NON-NLS-1$
                final List<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>();
                final JSONArray changeSetItemIds = RestUtils.getJSONArray(deliverChangeSets, "changeSetItemIds"); //$NON-NLS-1$
                // Either array may be missing; the validator has already required that at least
                // one of them is present.
                if (changeSetItemIds != null) {
                    for (String changeSetItemId : changeSetItemIds) {
                        changeSets.add(CommonUtil.createChangeSetHandle(repo, changeSetItemId));
                    }
                }
                final List<IBaselineHandle> baselines = new ArrayList<IBaselineHandle>();
                final JSONArray baselineItemIds = RestUtils.getJSONArray(deliverChangeSets, "baselineItemIds"); //$NON-NLS-1$
                if (baselineItemIds != null) {
                    for (String baselineItemId : baselineItemIds) {
                        // Builds a handle from the id alone, with no fetch of the baseline itself.
                        baselines.add((IBaselineHandle) IBaseline.ITEM_TYPE.createItemHandle(repo,
                                UUID.valueOf(baselineItemId), null));
                    }
                }
                // A fresh compare report is fetched for each entry, since different entries can
                // name different workspace pairs.
                IChangeHistorySyncReport report = DeliverUtil.getCompareReport(sourceWorkspace, targetWorkspace, monitor);
                deliverOperation.deliver(sourceWorkspace, targetWorkspace, report, baselines, changeSets,
                        Collections.EMPTY_LIST);
            }
        }
        if (parms.deliverComponents != null) {
            final SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(10 * parms.deliverComponents.length);

            for (String componentsParm : parms.deliverComponents) {
                final JSONObject componentsJson = validateDeliverComponents(componentsParm);
                final ITeamRepository repo = CommonUtil.getTeamRepository(RestUtils.getString(componentsJson, "repositoryUrl")); //$NON-NLS-1$
                final IWorkspaceConnection sourceWorkspace = CommonUtil
                        .getWorkspace(repo, RestUtils.getString(componentsJson, "sourceWorkspaceItemId"), subMonitor.newChild(10)); //$NON-NLS-1$
                final IWorkspaceConnection targetWorkspace = CommonUtil
                        .getWorkspace(repo, RestUtils.getString(componentsJson, "targetWorkspaceItemId"), subMonitor.newChild(10)); //$NON-NLS-1$
                final JSONArray componentItemIds = RestUtils.getJSONArray(componentsJson, "componentItemIds"); //$NON-NLS-1$
                // No null check is needed here because validateDeliverComponents has already
                // required componentItemIds.
                for (String componentItemId : componentItemIds) {
                    IComponentHandle component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo,
                            UUID.valueOf(componentItemId), null);
                    // The report is fetched inside the component loop, so one pair of workspaces
                    // is compared once for each component listed.
                    final IChangeHistorySyncReport report = DeliverUtil.getCompareReport(sourceWorkspace,
                            targetWorkspace, monitor);
                    // Queues one delivery per component id for this workspace pair.
                    deliverOperation.deliver(sourceWorkspace, targetWorkspace, report, component);
                }
            }
        }
        if (parms.deliverWorkspaces != null) {
            final SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(10 * parms.deliverWorkspaces.length);

            for (String workspacesParm : parms.deliverWorkspaces) {
                final JSONObject deliverChangeSets = validateDeliverWorkspaces(workspacesParm);
                final ITeamRepository repo = CommonUtil.getTeamRepository(RestUtils.getString(deliverChangeSets, "repositoryUrl")); //$NON-NLS-1$
                final IWorkspaceConnection sourceWorkspace = CommonUtil.getWorkspace(repo,
                        RestUtils.getString(deliverChangeSets, "sourceWorkspaceItemId"), subMonitor.newChild(10)); //$NON-NLS-1$
                final IWorkspaceConnection targetWorkspace = CommonUtil.getWorkspace(repo,
                        RestUtils.getString(deliverChangeSets, "targetWorkspaceItemId"), subMonitor.newChild(10)); //$NON-NLS-1$
                final IChangeHistorySyncReport report = DeliverUtil.getCompareReport(sourceWorkspace, targetWorkspace,
                        monitor); 
                // Queues a whole-workspace delivery, with no selection of components or change
                // sets.
                deliverOperation.deliver(sourceWorkspace, targetWorkspace, report);
            }
        }
        return deliverOperation;
    }

    /**
     * Uses the compare flags currently set on the shared component sync model. The report comes
     * through the shared SyncCache, so results reflect the same comparison settings the model
     * uses.
     */
    private static IChangeHistorySyncReport getCompareReport(IWorkspaceConnection source, IWorkspaceConnection target,
            IProgressMonitor mon) throws TeamRepositoryException {
        int flags = ((ComponentSyncModel) ComponentSyncModel.getInstance()).getCompareToFlags();
        return SyncCache.get().fetch(source, target, flags, mon).syncReport;
    }

    /**
     * Checks the common keys, then each id in both arrays, reporting the failing index per array.
     * The index restarts at zero for baselines. Only absence of both keys is rejected, so an entry
     * with an empty changeSetItemIds array passes.
     */
    private static JSONObject validateDeliverChangeSetsOrBaselines(String deliverChangeSetsOrBaselines) {
        final JSONObject json = validateCommonParameters(deliverChangeSetsOrBaselines);
        final JSONArray changeSetItemIds = RestUtils.getJSONArray(json, "changeSetItemIds"); //$NON-NLS-1$
        final JSONArray baselineItemIds = RestUtils.getJSONArray(json, "baselineItemIds"); //$NON-NLS-1$
        int i = 0;
        if (changeSetItemIds != null) {
            for (String changeSetItemId : changeSetItemIds) {
                ParmValidation.required(changeSetItemId, "changeSetItemIds", i, REQUEST); //$NON-NLS-1$
                ++i;
            }
        }
        i = 0;
        if (baselineItemIds != null) {
            for (String baselineItemId : baselineItemIds) {
                ParmValidation.required(baselineItemId, "baselineItemIds", i, REQUEST); //$NON-NLS-1$
                ++i;
            }
        }
        if (changeSetItemIds == null && baselineItemIds == null) {
            throw new IllegalArgumentException("Need one of changeSetItemIds or baselineItemIds");
        }
        return json;
    }

    /**
     * The componentItemIds array itself is required, and so is each element. Its loop index goes
     * into the message for a missing id.
     */
    private static JSONObject validateDeliverComponents(String deliverComponents) {
        final JSONObject json = validateCommonParameters(deliverComponents);
        final JSONArray componentItemIds = RestUtils.getJSONArray(json, "componentItemIds"); //$NON-NLS-1$
        ParmValidation.required(componentItemIds, "componentItemIds", REQUEST); //$NON-NLS-1$
        int i = 0;
        for (String componentItemId : componentItemIds) {
            ParmValidation.required(componentItemId, "componentItemId", i, REQUEST); //$NON-NLS-1$
            ++i;
        }
        return json;
    }

    /**
     * Whole-workspace entries need only the repository and the two workspace ids.
     */
    private static JSONObject validateDeliverWorkspaces(String deliverChangeSetsOrBaselines) {
        final JSONObject json = validateCommonParameters(deliverChangeSetsOrBaselines);
        return json;
    }

    /**
     * Parses one JSON entry and requires repositoryUrl, sourceWorkspaceItemId and
     * targetWorkspaceItemId. A read failure while parsing becomes IllegalArgumentException, so
     * every bad input surfaces as the same exception type.
     */
    private static JSONObject validateCommonParameters(String parms) {
        JSONObject json;
        try {
            json = JSONObject.parse(new StringReader(parms));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        String repositoryUrl = RestUtils.getString(json, "repositoryUrl"); //$NON-NLS-1$
        ParmValidation.required(repositoryUrl, "repositoryUrl", REQUEST); //$NON-NLS-1$
        String workspaceItemId = RestUtils.getString(json, "sourceWorkspaceItemId"); //$NON-NLS-1$
        ParmValidation.required(workspaceItemId, "sourceWorkspaceItemId", REQUEST); //$NON-NLS-1$
        String targetWorkspaceItemId = RestUtils.getString(json, "targetWorkspaceItemId"); //$NON-NLS-1$
        ParmValidation.required(targetWorkspaceItemId, "targetWorkspaceItemId", REQUEST); //$NON-NLS-1$
        return json;
    }

    // 0 = continue, 1 = cancel, 2 = fail, 3 = no
    public static int getFlowComponentsDilemaValue(String deliverParms) {
        // Maps the request's "flowComponents" instruction to a code. A null parameter string or a
        // missing key defaults to 0 (continue). For example, {"flowComponents":"no"} gives 3, and
        // any unlisted word throws IllegalArgumentException.
        int result;
        if (deliverParms == null) {
            result = 0;
        } else {
            JSONObject deliverDelimaParms;
            try {
                // The same changeDilemmaHandler string is parsed again here, separately from the
                // other instruction readers.
                deliverDelimaParms = JSONObject.parse(new StringReader(deliverParms));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
            String instruction = RestUtils.getString(deliverDelimaParms, "flowComponents"); //$NON-NLS-1$
            // "continue" is tested before null; this order does not matter, because both cases
            // give 0.
            if ("continue".equals(instruction)) { //$NON-NLS-1$
                result = 0;
            } else if (instruction == null) {
                result = 0;
            } else if ("cancel".equals(instruction)) { //$NON-NLS-1$
                result = 1;
            } else if ("fail".equals(instruction)) { //$NON-NLS-1$
                result = 2;
            } else if ("no".equals(instruction)) { //$NON-NLS-1$
                result = 3;
            } else {
                throw new IllegalArgumentException("The value of flowComponents must be one of cancel, continue, no or fail");
            }
        }
        return result;
    }

    // 0 = continue, 1 = cancel, 2 = fail
    public static int getFlowToNonDefaultTarget(String deliverParms) {
        // Maps the "flowToNonDefault" instruction to 0, 1 or 2. A null string or a missing key
        // gives 0 (continue), and any other value, including "no", throws
        // IllegalArgumentException. For example, {"flowToNonDefault":"fail"} gives 2.
        int result;
        if (deliverParms == null) {
            result = 0;
        } else {
            JSONObject deliverDelimaParms;
            try {
                deliverDelimaParms = JSONObject.parse(new StringReader(deliverParms));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
            // The key read here is "flowToNonDefault", which differs from the method's name.
            String instruction = RestUtils.getString(deliverDelimaParms, "flowToNonDefault"); //$NON-NLS-1$
            if ("continue".equals(instruction)) { //$NON-NLS-1$
                result = 0;
            } else if (instruction == null) {
                result = 0;
            } else if ("cancel".equals(instruction)) { //$NON-NLS-1$
                result = 1;
            } else if ("fail".equals(instruction)) { //$NON-NLS-1$
                result = 2;
            } else {
                throw new IllegalArgumentException("The value of flowToNonDefault must be one of cancel, continue, no or fail");
            }
        }
        return result;
    }
}
