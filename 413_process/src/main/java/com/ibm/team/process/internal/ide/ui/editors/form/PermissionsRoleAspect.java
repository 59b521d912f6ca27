/*
 * Holds one role's permission settings in the editor as a node whose children are per-operation
 * aspects, each holding that role's action tree for one operation. Queries and toggles arrive with
 * an operation extension and a slash-separated action path. The role finds the operation child by
 * the operation's identifier, converts the string to a Path and delegates, creating the operation
 * child on demand only when toggling. Children are built from the role's configuration element on
 * request, and the role is written out as XML or to a memento.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.OperationPermissionsConfiguration;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsRoleElement;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension;

import org.eclipse.core.runtime.Path;

public class PermissionsRoleAspect extends AbstractProcessAspect {

    /**
     * Role id; sole basis of equals and hashCode, and used to find this role's configuration
     * element and to check it is still in the model.
     */
    private final String fRoleId;
    private final PermissionsModel fPermissionsModel;
    
    /**
     * With initFromConfig true, one operation child is created from each configured operation that
     * has an id, and each reads its own settings from configuration.
     */
    public PermissionsRoleAspect(PermissionsModel model, String roleId, AbstractPermissionsAspect parent, boolean initFromConfig) {
        super(roleId, "role", parent);
        fPermissionsModel = model;
        fRoleId = roleId;
        if (initFromConfig) {
            initializeChildren();
        }
    }

    public PermissionsModel getPermissionsModel() {
        return fPermissionsModel;
    }
    
    private void initializeChildren() {
        ModelElement element = getConfigurationElement();
        if (element instanceof PermissionsRoleElement) {
            PermissionsRoleElement roleElement = (PermissionsRoleElement) element;
            OperationPermissionsConfiguration[] operations = roleElement.getOperations();
            for (int i = 0; i < operations.length; i++) {
                OperationPermissionsConfiguration operation = operations[i];
                if (operation.getId() != null) {
                    addChild(new PermissionsOperationAspect(getPermissionsModel() , operation.getId(), this, true));
                }
            }
        } 
    }
    
    /**
     * Two role aspects are equal when their role ids match, regardless of parent or children;
     * fRoleId must be non-null for equals and hashCode.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof PermissionsRoleAspect) {
            String otherId = ((PermissionsRoleAspect) o).getRoleId();
            return fRoleId.equals(otherId);
        }
        return false;
    }
    
    public int hashCode() {
        return fRoleId.hashCode();
    }
    
    public String getRoleId() {
        return fRoleId;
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
     * Finds this role's element among the permissions element's roles by role id; other parent
     * types give null.
     */
    protected ModelElement getConfigurationElement(ModelElement parentElement) {
        if (parentElement instanceof PermissionsElement) {
            PermissionsElement permissions = (PermissionsElement) parentElement;
            return permissions.getRoleElement(getRoleId());
        }
        return null;
    }

    /**
     * Returns false when the role has no operation child for the operation, so an unconfigured
     * operation is reported as not permitted.
     */
    public boolean hasPermission(OperationExtension operation, String actionPath) {
        PermissionsOperationAspect operationAspect = getOperationAspect(operation.getIdentifier());
        if (operationAspect != null) {
            if (operationAspect.hasPermission(operation, new Path(actionPath))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same lookup as hasPermission, but asks whether the whole path, including declared
     * sub-actions, is permitted.
     */
    public boolean hasAllPermissions(OperationExtension operation, String actionPath) {
        PermissionsOperationAspect operationAspect = getOperationAspect(operation.getIdentifier());
        if (operationAspect != null) {
            if (operationAspect.hasAllPermissions(operation, new Path(actionPath))) {
                return true;
            }
        }
        return false;
    }
    
    public PermissionsOperationAspect getOperationAspect(String operationId) {
        return getOperationAspect(operationId, false);
    }
    
    /**
     * Linear search of the children by operation id; with create true a new unconfigured operation
     * aspect is appended and returned, so the result is then never null.
     */
    public PermissionsOperationAspect getOperationAspect(String operationId, boolean create) {
        AbstractProcessAspect[] children = getChildren();
        for (int i=0; i < children.length; i++) {
            if (children[i] instanceof PermissionsOperationAspect) {
                PermissionsOperationAspect operationAspect = (PermissionsOperationAspect) children[i];
                if (operationId.equals(operationAspect.getOperationId())) {
                    return operationAspect;
                }
            }
        }
        if (create) {
            PermissionsOperationAspect operationAspect = new PermissionsOperationAspect(getPermissionsModel(), operationId, this, false);
            addChild(operationAspect);
            return operationAspect;
        } else {
            return null;
        }
    }
    
    /**
     * Creates the operation child when missing so a first grant has a node to hold it; a new child
     * is empty, so its first toggle grants.
     */
    public void togglePermission(OperationExtension operation, String actionPath) {
        PermissionsOperationAspect operationAspect = getOperationAspect(operation.getIdentifier(), true);
        operationAspect.togglePermission(operation, new Path(actionPath));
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
     * Writes the role start tag with its id, each operation child one tab deeper, and the end tag;
     * the cast expects every child to be an operation aspect.
     */
    public void toXML(String prefix, StringBuilder sb) {
        sb.append(prefix).append("<").append(getXmlTag()).append(" ").append("id").append("=\"").append(getRoleId()).append("\">\n");
        AbstractProcessAspect[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            PermissionsOperationAspect child = (PermissionsOperationAspect) children[i];
            child.toXML(prefix + "\t", sb);
        }
        sb.append(prefix).append("</").append(getXmlTag()).append(">\n");
    }

    protected String createElementStart(String parentLineIndent, boolean advanceIndent, String lineDelimiter) {
        return createElementStart(parentLineIndent, advanceIndent, lineDelimiter, "id", getRoleId());
    }

    /**
     * Passes the role's XML to update(String, boolean) while the model still holds a role with
     * this id, otherwise passes null.
     */
    public void update() {
        if (fPermissionsModel.getRoleAspect(getRoleId()) != null) {
            update(toXML(), true);
        } else {
            update(null, true);
        }
    }

    /**
     * A role is empty only when it has no operation children; an operation child that is itself
     * empty still makes the role non-empty.
     */
    public boolean isEmpty() {
        if (getNumChildren() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Stores the id and one child memento per operation child, named by that child's XML tag.
     */
    public void saveState(IMemento memento) {
        memento.putString("id", getId());
        AbstractProcessAspect[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof PermissionsOperationAspect) {
                PermissionsOperationAspect operationAspect = (PermissionsOperationAspect) children[i];
                operationAspect.saveState(memento.createChild(operationAspect.getXmlTag()));
            }
        }
    }

}
