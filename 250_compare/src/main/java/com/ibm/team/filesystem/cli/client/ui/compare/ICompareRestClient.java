/*
 * Defines the parameter objects and request methods for showing compare views: two states of one
 * repository item, a sandbox file against a repository state, a versionable change in a
 * workspace's current patch, a property change detail, and a sync conflict. Each wrapper's
 * validate method checks required fields and enumerated values through ParmValidation. Helper
 * methods then turn the validated string ids into repository handles, changes or item types. Three
 * of the wrappers also choose an external compare command line, from an explicit command or from
 * an externalTool rule matched against a file name.
 */
package com.ibm.team.filesystem.cli.client.ui.compare;

import com.ibm.team.filesystem.cli.client.ui.compare.internal.Messages;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.rest.IValidatingParameterWrapper;
import com.ibm.team.filesystem.client.internal.rest.ParmValidation;
import com.ibm.team.filesystem.client.rest.parameters.ParmsExternalTool;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSyncDescription;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeDetail;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IPropertyChangeDetail;
import com.ibm.team.scm.common.IVersionableChange;
import com.ibm.team.scm.common.IVersionableHandle;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ICompareRestClient {

    /**
     * The three values accepted for compareProperties in the validate methods below; each wrapper
     * that has that field starts it at COMPARE_PROPERTIES_PROMPT.
     */
    public static final String COMPARE_PROPERTIES_ALWAYS = "always";
    public static final String COMPARE_PROPERTIES_NEVER = "never";
    public static final String COMPARE_PROPERTIES_PROMPT = "prompt";

    /**
     * Parameters for comparing a before state and an after state of one versionable item,
     * identified by repositoryUrl, itemId and a type string, with optional path hints and label
     * suffixes for each side.
     */
    public class ParmsShowItemCompare implements IValidatingParameterWrapper {
        public String repositoryUrl;
        public String versionableItemType;
        public String itemId;

        public String beforeStateId;
        public String afterStateId;

        public String beforePathHint;
        public String afterPathHint;

        public String beforeLabelSuffix;
        public String afterLabelSuffix;

        public String externalCompareTool;
        public ParmsExternalTool externalTool;
        /**
         * Starts as "prompt", so a caller that never sets it still passes the compareProperties
         * enum check in validate.
         */
        public String compareProperties = COMPARE_PROPERTIES_PROMPT;

        public ParmsShowItemCompare() {}

        public ParmsShowItemCompare(String repositoryUrl, String itemId, String versionableItemType,
            String beforeStateId, String beforePathHint, String beforeLabelSuffix,
            String afterStateId, String afterPathHint, String afterLabelSuffix) {
            super();
            this.repositoryUrl = repositoryUrl;
            this.itemId = itemId;
            this.versionableItemType = versionableItemType;
            this.beforeStateId = beforeStateId;
            this.beforePathHint = beforePathHint;
            this.beforeLabelSuffix = beforeLabelSuffix;
            this.afterStateId = afterStateId;
            this.afterPathHint = afterPathHint;
            this.afterLabelSuffix = afterLabelSuffix;
        }

        @Override
        public void validate(String requestName, Object... path) {
            // The caller's path varargs array is wrapped together with the field name, so a
            // failure can report where the field sits in the enclosing request.
            ParmValidation.requiredValue(repositoryUrl, requestName, new Object[] { path, "repositoryUrl" });
            ParmValidation.requiredValue(itemId, requestName, new Object[] { path, "itemId" });
            ParmValidation.requiredValue(versionableItemType, requestName, new Object[] { path, "versionableItemType" });
            // These three strings are exactly the ones getVersionableHandle and getItemType test,
            // so a value that passes this check maps to a non-null result there.
            String[] itemEnum = { "file", "symbolic_link", "folder" };
            ParmValidation.inEnum(versionableItemType, requestName, itemEnum, new Object[] { "versionableItemType" });
            String[] compareEnum = { COMPARE_PROPERTIES_ALWAYS, COMPARE_PROPERTIES_NEVER, COMPARE_PROPERTIES_PROMPT };
            ParmValidation.inEnum(compareProperties, requestName, compareEnum, new Object[] { "compareProperties" });
            // externalTool is optional and is checked only when present, with its own fields
            // nested under "externalTool".
            if (externalTool != null) externalTool.validate(requestName, new Object[] { path, "externalTool" });
        }

        /**
         * Picks the item type from versionableItemType and builds a handle for
         * UUID.valueOf(itemId), passing null for the state id. The string literal is on the left
         * of equals, so a null type does not throw; it falls through to the null return, as does
         * any unrecognized type.
         */
        public IVersionableHandle getVersionableHandle(ITeamRepository repo) throws TeamRepositoryException {
            if ("file".equals(versionableItemType)) {
                return (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(itemId), null);
            }
            if ("folder".equals(versionableItemType)) {
                return (IFolderHandle) IFolder.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(itemId), null);
            }
            if ("symbolic_link".equals(versionableItemType)) {
                return (ISymbolicLinkHandle) ISymbolicLink.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(itemId), null);
            }
            return null;
        }

        /**
         * Same type-string mapping as getVersionableHandle, returning the item type constant
         * instead of a handle; returns null for null or unrecognized types.
         */
        public IItemType getItemType() throws TeamRepositoryException {
            if ("file".equals(versionableItemType)) {
                return IFileItem.ITEM_TYPE;
            }
            if ("folder".equals(versionableItemType)) {
                return IFolder.ITEM_TYPE;
            }
            if ("symbolic_link".equals(versionableItemType)) {
                return ISymbolicLink.ITEM_TYPE;
            }
            return null;
        }

        /**
         * An explicit externalCompareTool always wins. Otherwise the after path hint is used,
         * falling back to the before hint, and its last segment is tested against the externalTool
         * rule. For example, with afterPathHint null and beforePathHint "/proj/src/A.java", the
         * segment "A.java" is matched, and on a match the rule's externalTool command is returned.
         * Null means no external tool applies.
         */
        public String getExternalToolCommandLine() {
            if (externalCompareTool != null) return externalCompareTool;
            String path = this.afterPathHint;
            if (path == null) path = this.beforePathHint;
            if (this.externalTool != null && path != null) {
                String segs[] = PathUtils.getSegments(path);
                // The length check covers a path that yields no segments, where segs.length - 1
                // would be -1.
                if (segs.length > 0 && this.externalTool.matches(segs[segs.length - 1])) return this.externalTool.externalTool;
            }
            return null;
        }
    }

    /**
     * Parameters for comparing a local file at path inside the sandbox at sandboxPath with the
     * repository state given by itemId and stateId.
     */
    public class ParmsShowLocalChangeCompare implements IValidatingParameterWrapper {
        public String repositoryUrl;
        public String sandboxPath;

        public String path;
        public String versionableItemType;
        public String itemId;

        public String stateId;

        public String externalCompareTool;
        public ParmsExternalTool externalTool;
        public String compareProperties = COMPARE_PROPERTIES_PROMPT;

        public ParmsShowLocalChangeCompare() {}

        public ParmsShowLocalChangeCompare(String repositoryUrl, String sandboxPath, String path, String itemId, String versionableItemType, String stateId) {
            super();
            this.repositoryUrl = repositoryUrl;
            this.sandboxPath = sandboxPath;
            this.path = path;
            this.itemId = itemId;
            this.versionableItemType = versionableItemType;
            this.stateId = stateId;
        }

        @Override
        public void validate(String requestName, Object... parameterName) {
            ParmValidation.requiredValue(repositoryUrl, requestName, new Object[] { parameterName, "repositoryUrl" });
            ParmValidation.requiredValue(sandboxPath, requestName, new Object[] { parameterName, "sandboxPath" });
            // The field is called path, but it is reported as "filePath" in validation failures.
            ParmValidation.requiredValue(path, requestName, new Object[] { parameterName, "filePath" });
            ParmValidation.requiredValue(versionableItemType, requestName, new Object[] { parameterName, "versionableItemType" });
            String[] itemEnum = { "file", "symbolic_link", "folder" };
            // Unlike the item-compare wrapper, this enum check nests the field name under the
            // caller's parameter path.
            ParmValidation.inEnum(versionableItemType, requestName, itemEnum, new Object[] { parameterName, "versionableItemType" });
            String[] compareEnum = { COMPARE_PROPERTIES_ALWAYS, COMPARE_PROPERTIES_NEVER, COMPARE_PROPERTIES_PROMPT };
            ParmValidation.inEnum(compareProperties, requestName, compareEnum, new Object[] { "compareProperties" });
            if (externalTool != null) externalTool.validate(requestName, new Object[] { parameterName, "externalTool" });
        }

        public IItemType getItemType() throws TeamRepositoryException {
            if ("file".equals(versionableItemType)) {
                return IFileItem.ITEM_TYPE;
            }
            if ("folder".equals(versionableItemType)) {
                return IFolder.ITEM_TYPE;
            }
            if ("symbolic_link".equals(versionableItemType)) {
                return ISymbolicLink.ITEM_TYPE;
            }
            return null;
        }

        /**
         * Same choice as in the item-compare wrapper, but only the local path is tested: an
         * explicit command first, then the externalTool rule on the last path segment, else null.
         */
        public String getExternalToolCommandLine() {
            if (externalCompareTool != null) return externalCompareTool;
            if (this.externalTool != null && path != null) {
                String segs[] = PathUtils.getSegments(path);
                if (segs.length > 0 && this.externalTool.matches(segs[segs.length - 1])) return this.externalTool.externalTool;
            }
            return null;
        }
    }

    /**
     * Parameters for comparing one versionable's change in the current patch of a workspace
     * component. The name field is used only for external tool matching.
     */
    public class ParmsShowVersionableChangeCompare implements IValidatingParameterWrapper {
        public ParmsWorkspace workspace;

        public String componentId;
        public String versionableId;
        public String name;

        public boolean useThreeWayCompare;

        public String externalCompareTool;
        public ParmsExternalTool externalTool;
        public String compareProperties = COMPARE_PROPERTIES_PROMPT;

        public ParmsShowVersionableChangeCompare() {}

        public ParmsShowVersionableChangeCompare(ParmsWorkspace workspace, String componentId, String versionableId, boolean useThreeWayCompare) {
            super();
            this.workspace = workspace;
            this.componentId = componentId;
            this.versionableId = versionableId;
            this.useThreeWayCompare = useThreeWayCompare;
        }

        @Override
        public void validate(String requestName, Object... parameterName) {
            // workspace must be set before any of the helpers below, since each of them reads it.
            ParmValidation.requiredValue(workspace, requestName, new Object[] { parameterName, "workspace" });
            ParmValidation.requiredValue(componentId, requestName, new Object[] { parameterName, "componentId" });
            ParmValidation.requiredValue(versionableId, requestName, new Object[] { parameterName, "versionableId" });
            ParmValidation.requiredValue(useThreeWayCompare, requestName, new Object[] { parameterName, "useThreeWayCompare" });
            String[] compareEnum = { COMPARE_PROPERTIES_ALWAYS, COMPARE_PROPERTIES_NEVER, COMPARE_PROPERTIES_PROMPT };
            ParmValidation.inEnum(compareProperties, requestName, compareEnum, new Object[] { "compareProperties" });
            if (externalTool != null) externalTool.validate(requestName, new Object[] { parameterName, "externalTool" });
        }

        /**
         * Resolves the repository from the workspace's repositoryUrl and builds the component
         * handle from componentId; both steps go through CommonUtil.
         */
        public IComponentHandle getComponentHandle() throws TeamRepositoryException {
            ITeamRepository repo = CommonUtil.getTeamRepository(workspace.repositoryUrl);
            IComponentHandle componentHandle = CommonUtil.createComponentHandle(repo, componentId);
            return componentHandle;
        }

        /**
         * Opens the workspace connection with a null monitor, takes the current patch for the
         * component, and looks up the change for UUID.valueOf(versionableId). The result is
         * returned unchecked, so callers must handle a null change themselves, as
         * getPropertyChangeDetail does in the wrapper below.
         */
        public IVersionableChange getVersionableChange() throws TeamRepositoryException {
            IWorkspaceConnection workspaceConnection = workspace.getWorkspaceConnection(null);
            ICurrentPatch currentPort = workspaceConnection.getCurrentPatch(getComponentHandle());
            return currentPort.getVersionableChange(UUID.valueOf(versionableId));
        }

        public IWorkspaceConnection getWorkspaceConnection(IProgressMonitor monitor) throws TeamRepositoryException {
            return workspace.getWorkspaceConnection(monitor);
        }

        /**
         * Here name is passed whole to matches, with no splitting into path segments. An explicit
         * externalCompareTool still takes precedence, and a null name means only that explicit
         * command can be returned.
         */
        public String getExternalToolCommandLine() {
            if (externalCompareTool != null) return externalCompareTool;
            if (this.externalTool != null && name != null) {
                if (externalTool.matches(name)) return this.externalTool.externalTool;
            }
            return null;
        }
    }

    /**
     * Parameters for comparing a single property change detail inside a versionable's change in a
     * workspace's current patch. It carries no external tool or compareProperties settings.
     */
    public class ParmsShowPropertyChangeDetailCompare implements IValidatingParameterWrapper {
        public ParmsWorkspace workspace;

        public String componentId;
        public String versionableId;
        public String propertyChangeDetailId;

        public ParmsShowPropertyChangeDetailCompare() {}

        public ParmsShowPropertyChangeDetailCompare(ParmsWorkspace workspace, String componentId, String versionableId, String propertyChangeDetailId) {
            super();
            this.workspace = workspace;
            this.componentId = componentId;
            this.versionableId = versionableId;
            this.propertyChangeDetailId = propertyChangeDetailId;
        }

        @Override
        public void validate(String requestName, Object... parameterName) {
            ParmValidation.requiredValue(workspace, requestName, new Object[] { parameterName, "workspace" });
            ParmValidation.requiredValue(componentId, requestName, new Object[] { parameterName, "componentId" });
            ParmValidation.requiredValue(versionableId, requestName, new Object[] { parameterName, "versionableId" });
            // All four fields are required; there are no optional settings to validate.
            ParmValidation.requiredValue(propertyChangeDetailId, requestName, new Object[] { parameterName, "propertyChangeDetailId" });
        }

        public IComponentHandle getComponentHandle() throws TeamRepositoryException {
            ITeamRepository repo = CommonUtil.getTeamRepository(workspace.repositoryUrl);
            IComponentHandle componentHandle = CommonUtil.createComponentHandle(repo, componentId);
            return componentHandle;
        }

        /**
         * Same lookup as in ParmsShowVersionableChangeCompare, but the caller's monitor is passed
         * when opening the workspace connection.
         */
        public IVersionableChange getVersionableChange(IProgressMonitor monitor) throws TeamRepositoryException {
            IWorkspaceConnection workspaceConnection = workspace.getWorkspaceConnection(monitor);
            ICurrentPatch currentPort = workspaceConnection.getCurrentPatch(getComponentHandle());
            return currentPort.getVersionableChange(UUID.valueOf(versionableId));
        }

        /**
         * Turns each missing or wrong result into a TeamRepositoryException with its own message:
         * no change for the versionable, no change detail with propertyChangeDetailId, or a detail
         * that is not a property change. A successful return is therefore never null.
         */
        public IPropertyChangeDetail getPropertyChangeDetail(IProgressMonitor monitor) throws TeamRepositoryException {
            IVersionableChange versionableChange = getVersionableChange(monitor);
            if (versionableChange == null) {
                throw new TeamRepositoryException(Messages.ICompareRestClient_2);
            }
            IChangeDetail changeDetail = versionableChange.getChangeDetail(UUID.valueOf(propertyChangeDetailId));
            if (changeDetail == null) {
                throw new TeamRepositoryException(Messages.ICompareRestClient_3);
            }
            // The detail id may name any kind of change detail, so the instanceof check must come
            // before the cast to keep it from throwing ClassCastException.
            if (!(changeDetail instanceof IPropertyChangeDetail)) {
                throw new TeamRepositoryException(Messages.ICompareRestClient_4);
            }
            return (IPropertyChangeDetail)changeDetail;
        }

        public IWorkspaceConnection getWorkspaceConnection(IProgressMonitor monitor) throws TeamRepositoryException {
            return workspace.getWorkspaceConnection(monitor);
        }
    }

    /**
     * Each request takes one of the wrappers above, except postShowConflictCompare, which takes a
     * ParmsSyncDescription. Three of them return a String and two return nothing. Only
     * postShowPropertyChangeDetailCompare also takes a progress monitor.
     */
    public String postShowFileItemCompare(ParmsShowItemCompare details) throws TeamRepositoryException;

    public void postShowConflictCompare(ParmsSyncDescription parms) throws TeamRepositoryException;

    public String postShowLocalFileChangeCompare(ParmsShowLocalChangeCompare parms) throws TeamRepositoryException;

    public String postShowVersionableChangeCompare(ParmsShowVersionableChangeCompare parms) throws TeamRepositoryException;

    /**
     * Its wrapper's getPropertyChangeDetail accepts a monitor as well, so this monitor can be
     * passed on to the workspace connection.
     */
    public void postShowPropertyChangeDetailCompare(ParmsShowPropertyChangeDetailCompare parms, IProgressMonitor monitor) throws TeamRepositoryException;
}
