/*
 * Holds one role's operation settings, with operation aspects as children and the role id stored
 * as the aspect name. Project or team scope comes from the parent aspect, and so does the tag
 * under which operations are read back. It restores children from operation mementos and writes
 * back only configured operations. It counts as configured when any child is, which decides
 * whether OperationsModel saves it at all.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;

public class OperationsRoleAspect extends AbstractProcessAspect {

	/**
	 * Passed on to each operation aspect this role creates.
	 */
	private final OperationsModel fModel;

    public OperationsRoleAspect(OperationsModel model, String roleId, AbstractOperationsAspect parent) {
		super(roleId, "role", parent);
		fModel = model;
	}

	/**
	 * Does not clear existing children, so a second call appends; operation mementos without an id
	 * are skipped.
	 */
	public void restoreState(IMemento memento) {
		String xmlTag = getOperationXmlTag();
		IMemento[] operationMementos = memento.getChildren(xmlTag);
		for (int i = 0; i < operationMementos.length; i++) {
			IMemento operationMemento = operationMementos[i];
			String operationId = operationMemento.getString("id");
			if (operationId != null) {
				OperationAspect operationAspect = new OperationAspect(fModel, operationId, this);
				operationAspect.restoreState(operationMemento);
				addChild(operationAspect);
			}
		}
	}
	
	String getOperationXmlTag() {
		// Operations under a project-scoped parent are read from "project-operation" children, all
		// others from "operation" children.
		return isProjectAspect() ? "project-operation" : "operation";
	}

    /**
     * Equality and hash use only the role id, so aspects for the same role under different parents
     * compare equal.
     */
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o instanceof OperationsRoleAspect) {
            String roleId = ((OperationsRoleAspect)o).getRoleId();
            return getRoleId().equals(roleId);
        }
        return false;
    }
    
    public int hashCode() {
        return getRoleId().hashCode();
    }
    
	public String getRoleId() {
		return getName();
	}

	public boolean isProjectAspect() {
		return getParent().isProjectAspect();
	}

	public boolean isTeamAspect() {
		return getParent().isTeamAspect();
	}

	public boolean isBehaviorAspect() {
		return true;
	}
	
	public boolean isPermissionsAspect() {
		return false;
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

	protected ModelElement getConfigurationElement(ModelElement parentElement) {
		// Picks the element for this role id out of a behavior element; any other parent yields
		// null.
		if (parentElement instanceof BehaviorElement) {
			BehaviorElement behavior= (BehaviorElement)parentElement;
			return behavior.getRoleElement(getRoleId());
		}
		return null;
	}

	public OperationAspect getOperationAspect(String operationId) {
		AbstractProcessAspect[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			AbstractProcessAspect child = children[i];
			if (child instanceof OperationAspect) {
				OperationAspect operation = (OperationAspect) child;
				// operationId must not be null; the first operation aspect with that id wins.
				if (operationId.equals(operation.getId()))
					return operation;
			}
		}
		return null;
	}

	public String toString() {
		return toXML();
	}

	public String toXML() {
		// Builds a standalone root under this aspect's own tag and fills it through saveState, so
		// the text matches what is persisted.
		XMLMemento memento = XMLMemento.createWriteRoot(getXmlTag());
		saveState(memento);
		return XMLUtil.asXMLString(memento);
	}

	public void saveState(IMemento memento) {
		memento.putString("id", getRoleId());
		AbstractProcessAspect[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			// Every child is cast to OperationAspect, so only operation aspects may be added under
			// a role.
			OperationAspect child = (OperationAspect) children[i];
			if (child.getConfigured()) {
                IMemento childMemento = memento.createChild(child.getXmlTag());
                child.saveState(childMemento);
            }
		}
	}

	protected String createElementStart(String parentLineIndent,
			boolean advanceIndent, String lineDelimiter) {
		return createElementStart(parentLineIndent, advanceIndent, lineDelimiter, "id", getRoleId());
	}

    /**
     * False when there are no children, and true as soon as one operation is configured.
     */
    public boolean getConfigured() {
        AbstractProcessAspect[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            OperationAspect child = (OperationAspect) children[i];
            if (child.getConfigured()) {
                return true;
            }
        }
        return false;
    }

}
