/*
 * Decides whether a compare should open in an external tool, based on the UI plugin preference
 * "external_compare_tool_policy". The Object overload reduces a selection or change element to a
 * bare file name and hands it to the String overload, which applies the policy. The values
 * "always" and "never" answer directly, while "inclusive" and "exclusive" match the name against
 * the "external_compare_file_patterns_list" preference. The no-argument overload reads only the
 * policy.
 */
package com.ibm.team.filesystem.ide.ui.internal.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ContentChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.filesystem.rcp.core.internal.compare.ExternalCompareToolsUtil;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.views.ce.CombinedChangeSetsItemEntry;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFileNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewSymbolicLinkNode;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ExternalCompareToolUtils {

    /**
     * Only the first element of a structured selection is examined; null, and any type not listed
     * below, leave the name null, which the String overload turns into false.
     */
    public static boolean shouldUseExternalCompareTool(Object obj) {
        if (obj instanceof IStructuredSelection) {
            obj = ((IStructuredSelection)obj).getFirstElement();
        }

        String filename = null;
        if (obj instanceof IRemoteChangeSummary) {
            filename = ((IRemoteChangeSummary)obj).getResourceName();
        } else if (obj instanceof IAbstractConflictItem) {
            filename = ((IAbstractConflictItem)obj).getName(false);
        } else if (obj instanceof ILocalChange) {
            filename = ((ILocalChange)obj).getPath().getName();
        } else  if (obj instanceof IShareable) {
            filename = ((IShareable)obj).getFullPath().getName();
        } else if (obj instanceof VersionableChangeNode) {
            filename = ((VersionableChangeNode)obj).getName();
        } else if (obj instanceof FileChange) {
            filename = ((FileChange)obj).getFinal().getPath().getName();
        } else if (obj instanceof StructuralChangesViewFileNode){
            filename = ((StructuralChangesViewFileNode)obj).getChange().getFinal().getPath().getName();
        } else if (obj instanceof StructuralChangesViewSymbolicLinkNode){
            filename = ((StructuralChangesViewSymbolicLinkNode)obj).getChange().getFinal().getPath().getName();
        } else if (obj instanceof CombinedChangeSetsItemEntry) {
            CombinedChangeSetsItemEntry item = (CombinedChangeSetsItemEntry)obj;
            // An entry with no name falls back to getFallbackName.
            filename = item.getName() != null ? item.getName() : item.getFallbackName();
        } else if (obj instanceof ContentChangeDetailNode) {
            // A content detail node borrows its parent's name; a node with no parent leaves the
            // name null and so yields false.
            VersionableChangeNode parent = ((ContentChangeDetailNode)obj).getParentNode();
            if (parent != null)
                filename = parent.getName();
        }
        return shouldUseExternalCompareTool(filename);
    }

    /**
     * Patterns are never consulted here, so "inclusive", "exclusive" and any unknown value all
     * give false; only "always" gives true.
     */
    public static boolean shouldUseExternalCompareTool() {
        IPreferenceStore prefs = UiPlugin.getDefault().getPreferenceStore();
        String policy = prefs.getString("external_compare_tool_policy"); //$NON-NLS-1$

        if ("always".equalsIgnoreCase(policy)) //$NON-NLS-1$
            return true;

        if ("never".equalsIgnoreCase(policy)) //$NON-NLS-1$
            return false;

        return false;
    }

    public static boolean shouldUseExternalCompareTool(String filename) {
        // A null name gives false before the policy is read, even when the policy is "always".
        if (filename == null)
            return false;

        IPreferenceStore prefs = UiPlugin.getDefault().getPreferenceStore();
        String policy = prefs.getString("external_compare_tool_policy"); //$NON-NLS-1$

        if ("always".equalsIgnoreCase(policy)) //$NON-NLS-1$
            return true;

        if ("never".equalsIgnoreCase(policy)) //$NON-NLS-1$
            return false;

        // The pattern list is read only once the policy is neither "always" nor "never".
        String fileExtString = prefs.getString("external_compare_file_patterns_list"); //$NON-NLS-1$

        // Custom
        if ("inclusive".equalsIgnoreCase(policy)) { //$NON-NLS-1$
            // The last argument selects the matching mode passed to filenameMatches: true for the
            // inclusive policy, false for the exclusive one.
            return ExternalCompareToolsUtil.filenameMatches(fileExtString, filename, true);
        }

        if ("exclusive".equalsIgnoreCase(policy)) { //$NON-NLS-1$
            return ExternalCompareToolsUtil.filenameMatches(fileExtString, filename, false);
        }

        // An empty or unrecognised policy value falls through to false.
        return false;
    }
}
