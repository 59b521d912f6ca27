/*
 * Keeps the editable permission tree for one operation under one role: nested action nodes, where
 * a node with the id "any" stands for every action declared at its level. hasPermission and
 * hasAllPermissions walk this tree along a slash-separated action path. togglePermission rewrites
 * the tree in three steps: it expands "any" nodes into the declared actions they cover, adds or
 * removes one action, then prunes empty ancestors or collapses complete levels back to "any".
 * Declared actions come from the shared PermissionsModel. The tree is built from the configuration
 * element on request and written out as XML or to a memento.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.OperationPermissionsConfiguration;
import com.ibm.team.process.internal.common.model.settings.PermissionActionElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsRoleElement;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class PermissionsOperationAspect extends AbstractProcessAspect {

    /**
     * Reserved action id meaning every action declared at the level where the node sits; at top
     * level it grants the whole operation.
     */
    private static final String ANY = "any";

    /**
     * Shared model that supplies the declared top-level actions for an operation id, used to
     * expand and collapse "any" nodes.
     */
    private final PermissionsModel fPermissionsModel;
    
    /**
     * Description text from the "description" attribute, written to XML and to the memento, and
     * null when none is set.
     */
    private String fExplanation;
    /**
     * Final flag from the "final" attribute, default false; saved to the memento only when true,
     * and it keeps isEmpty from returning true.
     */
    private boolean fFinal;

    /**
     * The XML tag depends on the parent role: "project-operation" under a project aspect,
     * otherwise "operation". With initFromConfig false the aspect starts with no children, no
     * description and not final, as copy and on-demand creation by the role need.
     */
    public PermissionsOperationAspect(PermissionsModel model, String operationId, PermissionsRoleAspect parent, boolean initFromConfig) {
        super(operationId, parent.isProjectAspect() ? "project-operation" : "operation", parent);
        fPermissionsModel = model;
        if (initFromConfig) {
            initializeFromConfig();
        }
    }
    
    private void initializeFromConfig() {
        ModelElement element = getConfigurationElement();
        if (element != null) {
            fFinal = XMLUtil.getBooleanAttribute(element, "final", false);
            fExplanation = element.getAttribute("description");
        }
        initializeChildren();
    }
    
    /**
     * Builds one PermissionsActionAspect per configured action, in configuration order, each
     * created with initFromConfig true; actions without an id are skipped.
     */
    private void initializeChildren() {
        ModelElement element = getConfigurationElement();
        if (element instanceof OperationPermissionsConfiguration) {
            OperationPermissionsConfiguration configuration = (OperationPermissionsConfiguration) element;
            PermissionActionElement[] actions = configuration.getActions();
            for (int i = 0; i < actions.length; i++) {
                PermissionActionElement action = actions[i];
                if (action.getId() != null) {
                    addChild(new PermissionsActionAspect(action.getId(), this, true));
                }
            }
        } 
    }
    
    public boolean isProjectAspect() {
        return getParent().isProjectAspect();
    }
    
    public boolean isTeamAspect() {
        return getParent().isTeamAspect();
    }
    
    public boolean isBehaviorAspect() {
        return false;
    }
    
    public boolean isPermissionsAspect() {
        return true;
    }
    
    public boolean isConfigurable() {
        return true;
    }
    
    public boolean hasSortedChildren() {
        return false;
    }
    
    protected boolean isNextSibling(AbstractElement sibling) {
        return false;
    }
    
    /**
     * Resolves this operation's element inside the role's configuration element by operation id;
     * any other parent type yields null.
     */
    protected ModelElement getConfigurationElement(ModelElement parent) {
        if (parent instanceof PermissionsRoleElement) {
            PermissionsRoleElement roleElement = (PermissionsRoleElement) parent;
            return roleElement.getOperation(getOperationId());
        }
        return null;
    }
    
    /**
     * Reports whether at least part of the action path is permitted. A top-level "any" permits
     * everything, and an empty path, meaning the operation itself, is permitted when any child
     * exists. Otherwise the first segment must match a top-level action, and deeper segments are
     * checked by that action aspect.
     */
    public boolean hasPermission(OperationExtension operation, IPath actionPath) {
        // check for any permission
        if (getActionAspect(ANY) != null) {
            return true;
        }
        
        // get first segment aspect and if present check remaining segments
        if (actionPath.isEmpty()) {
            if (getNumChildren() > 0) {
                return true;
            }
            return false;
        }
        
        PermissionsActionAspect actionAspect = getActionAspect(actionPath.segment(0));
        if (actionAspect != null) {
            if (actionPath.segmentCount() == 1) {
                return true;
            }
            return actionAspect.hasPermission(actionPath.removeFirstSegments(1));
        }
        return false;
    }
    
    /**
     * Reports whether the whole action path is permitted, including every declared sub-action. For
     * path a/b the loop checks "any" and "a/any". If node a/b exists, the result is true when a/b
     * is declared with no child actions or when "a/b/any" exists.
     */
    public boolean hasAllPermissions(OperationExtension operation, IPath actionPath) {
        
        //check for any in any ancestor
        for (int i=0; i < actionPath.segmentCount(); i++) {
            // uptoSegment(i) keeps the first i segments, so i = 0 gives the empty path and the
            // check becomes the top-level "any".
            IPath prefix = actionPath.uptoSegment(i);
            if (getActionAspect(prefix.append(ANY), false) != null) {
                return true;
            }
        }
        
        if (actionPath.isEmpty()) {
            // check for any at operation root
            if (getActionAspect(ANY) != null) {
                return true;
            }
            return false;
        }
            
        // check that the actual action exists
        if (getActionAspect(actionPath, false) != null) {
            
            // get action element
            OperationExtension.ActionElement actionElement = getActionElement(operation, actionPath);    
            
            // a declared action without child actions is fully permitted
            if (actionElement != null && actionElement.getChildActions().size() == 0) {
                return true;
            }
            
            // check for any 
            if (getActionAspect(actionPath.append(ANY), false) != null) {
                // An existing node whose action is undeclared, or declared with children but
                // lacking its own "any" node, falls through to false.
                return true;
            }
            
        }
        
        return false;
    }
    
    public String getOperationId() {
        return getName();
    }
    
    private PermissionsActionAspect getActionAspect(String actionId) {
        AbstractProcessAspect[] children = getChildren();
        for (int i=0; i < children.length; i++) {
            if (children[i] instanceof PermissionsActionAspect) {
                PermissionsActionAspect actionAspect = (PermissionsActionAspect) children[i];
                if (actionId.equals(actionAspect.getActionId())) {
                    return actionAspect;
                }
            }
        }
        return null;
    }
    
    /**
     * Flips the permission for one action path and keeps the tree minimal. Example with declared
     * actions a (children x, y) and b, starting from a top-level "any": revoking a/x leaves a{y}
     * and b. Granting a/x again recreates a/x, and collapseToAny turns a{x, y} into a{any}. Since
     * a then has "any" and b exists, the top level collapses back to "any".
     */
    public void togglePermission(OperationExtension operation, IPath actionPath) {
        if (actionPath.isEmpty()) {
            // toggle any
            if (getActionAspect(ANY) != null) {
                // An empty path toggles the whole operation: with "any" present every child is
                // removed, otherwise all partial grants are replaced by a single "any".
                removeAllChildren();
            } else {
                removeAllChildren();
                addChild(new PermissionsActionAspect(ANY, this, false));
            }
        } else {
            // A fully permitted path is revoked and a partly or not permitted one is granted, so
            // toggling a partly granted action grants it fully.
            if (hasAllPermissions(operation, actionPath)) {
                // revoke permission: remove action, expanding any
                // need to ensure action path is fully expanded
                IPath parentPath = actionPath.removeLastSegments(1);
                // Replaces "any" nodes down to the parent with explicit declared actions, so the
                // target node exists and can be removed alone.
                expandAny(operation, parentPath);
                removeActionAspect(actionPath);
                // now remove ancestors left without children
                while (!parentPath.isEmpty() && getActionAspect(parentPath, false).getNumChildren() == 0) {
                    removeActionAspect(parentPath);
                    parentPath = parentPath.removeLastSegments(1);
                }
            } else {
                // grant permission: add action and collapse to any where possible
                // need to ensure action path is fully expanded
                IPath parentPath = actionPath.removeLastSegments(1);
                expandAny(operation, parentPath);
                // Drops any partial subtree at the target so it is rebuilt as a full grant.
                removeActionAspect(actionPath);
                PermissionsActionAspect actionAspect = getActionAspect(actionPath, true);
                // add any action if actionpath has children
                OperationExtension.ActionElement actionElement = getActionElement(operation, actionPath);
                // An action with declared children is granted fully through an "any" child; a leaf
                // action needs only its own node.
                if (actionElement != null && actionElement.getChildActions().size() > 0) {
                    actionAspect.addChild(new PermissionsActionAspect(ANY, actionAspect, false));
                }
                collapseToAny(operation, actionPath.removeLastSegments(1));
            }
        }
    }
    
    /**
     * Removes the node at the path from its parent; the empty path clears the whole operation, and
     * a missing node or parent is ignored.
     */
    private void removeActionAspect(IPath actionPath) {
        switch (actionPath.segmentCount()) {
            case 0: // operation aspect
                removeAllChildren();
                break;
            case 1: // top level action
                String actionId = actionPath.segment(0);
                PermissionsActionAspect actionAspect = getActionAspect(actionId);
                if (actionAspect != null) {
                    removeChild(actionAspect);
                }
                break;
            default: // rest of hierarchy
                PermissionsActionAspect parentAspect = getActionAspect(actionPath.removeLastSegments(1), false);
                if (parentAspect != null) {
                    actionId = actionPath.lastSegment();
                    actionAspect = parentAspect.getActionAspect(actionId);
                    if (actionAspect != null) {
                        parentAspect.removeChild(actionAspect);
                    }
                }
                break;
        }
    }
    
    /**
     * Turns "any" nodes on the path into explicit nodes for the declared actions they stand for,
     * from the top level down to actionPath, so one action can then be removed without losing its
     * siblings. Each created node whose action has declared children gets an "any" child through
     * addAnyIfNeeded, keeping that subtree fully granted.
     */
    private void expandAny(OperationExtension operation, IPath actionPath) {
        if (actionPath.isEmpty()) {
            PermissionsActionAspect anyAspect = getActionAspect(ANY);
            if (anyAspect != null) {
                removeChild(anyAspect);
                List actions = getChildActionElements(operation, actionPath);
                for (Iterator i=actions.iterator(); i.hasNext(); ) {
                    OperationExtension.ActionElement actionElement = (OperationExtension.ActionElement) i.next();
                    if (actionElement.getId() != null) {
                        PermissionsActionAspect actionAspect = getActionAspect(new Path(actionElement.getId()), true);
                        if (actionElement.getChildActions().size() > 0) {
                            actionAspect.addAnyIfNeeded();
                        }
                    }
                }
            }
            return;
        }
        // recurse to top level and expand any going down
        IPath parentPath = actionPath.removeLastSegments(1);
        // The parent must be expanded first, otherwise an "any" above this level would still cover
        // the path and this node might not exist yet.
        expandAny(operation, parentPath);
            
        // create is true, so the node exists afterwards even when nothing covered it before; the
        // grant branch relies on this.
        PermissionsActionAspect action = getActionAspect(actionPath, true);
        PermissionsActionAspect anyAspect = action.getActionAspect(ANY);
        if (anyAspect != null) {
            action.removeChild(anyAspect);
            List actions = getChildActionElements(operation, actionPath);
            for (Iterator i=actions.iterator(); i.hasNext(); ) {
                OperationExtension.ActionElement actionElement = (OperationExtension.ActionElement) i.next();
                if (actionElement.getId() != null) {
                    PermissionsActionAspect actionAspect = getActionAspect(actionPath.append(actionElement.getId()), true);
                    if (actionElement.getChildActions().size() > 0) {
                        actionAspect.addAnyIfNeeded();
                    }
                }
            }
        }
    }
    
    /**
     * Replaces the children of the node at actionPath with a single "any" when every declared
     * child action is fully granted, then tries the same one level up. A declared child counts as
     * granted when its node exists and, if it has declared children itself, carries an "any"
     * child. The call does nothing when the node is missing, already has "any", has no declared
     * child actions, or lacks any declared child.
     */
    private void collapseToAny(OperationExtension operation, IPath actionPath) {
        // collapse any children
        // exit if any defined or parent none defined
        AbstractProcessAspect aspect = actionPath.isEmpty() ? this : getActionAspect(actionPath, false);
        if (aspect == null) {
            return;
        }
        PermissionsActionAspect anyAspect = getActionAspect(actionPath.append(ANY), false);
        if (anyAspect == null) {
            // continue to check action elements for permitted actions
            List actions = getChildActionElements(operation, actionPath);
            if (!actions.isEmpty())  {
                boolean allFound = true;
                for (Iterator i=actions.iterator(); i.hasNext(); ) {
                    OperationExtension.ActionElement actionElement = (OperationExtension.ActionElement) i.next();
                    if (actionElement.getId() == null) {
                        continue;
                    }
                    PermissionsActionAspect actionAspect = getActionAspect(actionPath.append(actionElement.getId()), false);
                    //if any child then this is enough for children of this action
                    // if no children then must be an explicit action 
                    if (actionAspect == null || 
                            actionElement.getChildActions().size() > 0 && actionAspect.getActionAspect(ANY) == null) {
                        allFound = false;
                        break;
                    }
                }
                if (allFound) {
                    // Every declared child is covered here, so the explicit nodes give way to one
                    // "any".
                    aspect.removeAllChildren();
                    aspect.addChild(new PermissionsActionAspect(ANY, this, false));
                    if (!actionPath.isEmpty()) {
                        // recursively collapse
                        collapseToAny(operation, actionPath.removeLastSegments(1));
                    }
                }
                
            }
        }
    }

    /**
     * Follows the declared action hierarchy one segment at a time, starting from the model's
     * top-level actions for the operation; a/x resolves a among top-level actions, then x among
     * a's children. Returns null as soon as a segment is not declared, and the path must not be
     * empty.
     */
    private OperationExtension.ActionElement getActionElement(OperationExtension operation, IPath actionPath) {
        Assert.isTrue(actionPath.segmentCount() > 0);
        // traverse segments from root looking for declared action elements 
        OperationExtension.ActionElement actionElement = null;
        for (int i=0; i < actionPath.segmentCount(); i++) {
            List actionElements = null;
            if (i == 0) {
                // action elements from top level actions of operation extension
                actionElements = fPermissionsModel.getActions(operation.getIdentifier());
            } else {
                // action elements from child actions of element for current segment
                actionElements = actionElement.getChildActions();
            }
            String actionId = actionPath.segment(i);
            OperationExtension.ActionElement found = null;
            if (actionElements != null) {
                for (Iterator j=actionElements.iterator(); j.hasNext(); ) {
                    OperationExtension.ActionElement e = (OperationExtension.ActionElement) j.next();
                    if (actionId.equals(e.getId())) {
                        found = e;
                        break;
                    }
                }
            }
            if (found == null) {
                return null;
            } else {
                actionElement = found;
            }
        }
        return actionElement;
    }

    /**
     * Lists the declared actions directly below actionPath: the top-level actions for an empty
     * path, otherwise the child actions of the declared element; an undeclared path gives an empty
     * list.
     */
    private List getChildActionElements(OperationExtension operation, IPath actionPath) {
        if (actionPath.segmentCount() == 0) {
            List actions = fPermissionsModel.getActions(operation.getIdentifier());
            if (actions != null) {
                return actions;
            }
        } else {
            OperationExtension.ActionElement actionElement = getActionElement(operation, actionPath);
            if (actionElement != null) {
                return actionElement.getChildActions();
            }
        }
        return Collections.EMPTY_LIST;
    }
    
    /**
     * Resolves the node for an action path by looking up each ancestor in turn. With create true
     * every missing node along the path is added, so a/b/c on an empty tree creates a, a/b and
     * a/b/c. With create false the first missing level returns null, and the empty path always
     * gives null.
     */
    private PermissionsActionAspect getActionAspect(IPath actionPath, boolean create) {
        switch (actionPath.segmentCount()) {
            case 0: // operation aspect
                return null;
            case 1: // top level action
                String actionId = actionPath.segment(0);
                PermissionsActionAspect action = getActionAspect(actionId);
                if (action == null && create) {
                    action = new PermissionsActionAspect(actionId, this, false);
                    addChild(action);
                }
                return action;
            default: // rest of hierarchy
                IPath parentPath = actionPath.removeLastSegments(1);
                PermissionsActionAspect parent = getActionAspect(parentPath, create);
                if (parent == null) {
                    return null;
                }
                actionId = actionPath.lastSegment();
                action = parent.getActionAspect(actionId);
                if (action == null && create) {
                    action = new PermissionsActionAspect(actionId, parent, false);
                    parent.addChild(action);
                }
                return action;
        }
    }
    
    public PermissionsModel getPermissionsModel() {
        return fPermissionsModel;
    }
    
    public String toString() {
        return toXML();
    }
    
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        toXML("", sb);
        return sb.toString();
    }
    
    /**
     * Writes the start tag with the operation id and the escaped description, each action child
     * one tab deeper, then the end tag; the cast expects every child to be a
     * PermissionsActionAspect.
     */
    public void toXML(String prefix, StringBuilder sb) {
        sb.append(prefix).append("<").append(getXmlTag()).append(" ").append("id").append("=\"").append(getOperationId()).append("\"");
        if (fExplanation != null) {
            sb.append(" ").append("description").append("=\"");
            sb.append(XMLUtil.toAttributeXML(fExplanation));
            sb.append("\"");
        }
        sb.append(">\n");
        AbstractProcessAspect[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            PermissionsActionAspect child = (PermissionsActionAspect) children[i];
            child.toXML(prefix + "\t", sb);
        }
        sb.append(prefix).append("</").append(getXmlTag()).append(">\n");
    }
    
    /**
     * Passes this operation's XML to update(String, boolean) while the parent role still finds an
     * operation with this id, otherwise passes null.
     */
    public void update() {
        PermissionsRoleAspect roleAspect = (PermissionsRoleAspect) getParent();
        if (roleAspect.getOperationAspect(getOperationId()) != null) {
            update(toXML(), true);
        } else {
            update(null, true);
        }
    }
    
    protected String createElementStart(String parentLineIndent, boolean advanceIndent, String lineDelimiter) {
        return createElementStart(parentLineIndent, advanceIndent, lineDelimiter, "id", getOperationId());
    }
    
    /**
     * Creates an unconfigured aspect under roleAspect bound to newModel, copies the description
     * and adds a copy of each action child made for the new parent.
     */
    public PermissionsOperationAspect copy(PermissionsModel newModel, PermissionsRoleAspect roleAspect) {
        PermissionsOperationAspect copy = new PermissionsOperationAspect(newModel, getOperationId(), roleAspect, false);
        copy.setExplanation(getExplanation());
        AbstractProcessAspect[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof PermissionsActionAspect) {
                PermissionsActionAspect actionAspect = (PermissionsActionAspect) children[i];
                copy.addChild(actionAspect.copy(copy));
            }
        }
        return copy;
    }
    
    public String getExplanation() {
        return fExplanation;
    }
    
    public void setExplanation(String explanation) {
        fExplanation = explanation;
    }

    /**
     * An operation counts as empty only when it is not final, has no description and has no action
     * children.
     */
    public boolean isEmpty() {
        if (!fFinal && fExplanation == null && getNumChildren() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Stores the id, the final flag only when set, the description with converted line separators,
     * and one child memento per action child named by its XML tag.
     */
    public void saveState(IMemento memento) {
        memento.putString("id", getId());
        if (isFinal()) {
            memento.putBoolean("final", true);
        }
        if (getExplanation() != null) {
            memento.putString("description", XMLUtil.convertLineSeparators(getExplanation()));
        }
        AbstractProcessAspect[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof PermissionsActionAspect) {
                PermissionsActionAspect actionAspect = (PermissionsActionAspect) children[i];
                actionAspect.saveState(memento.createChild(actionAspect.getXmlTag()));
            }
        }
    }
    
    public boolean isFinal() {
        return fFinal;
    }
    
    public void setFinal(boolean isFinal) {
        this.fFinal = isFinal;
    }
    
}
