/*
 * Models a permitted action as a tree node whose name is the action id and whose children are
 * nested actions, always reporting itself as a project-scoped permissions aspect. When built with
 * initFromConfig, it fills its children recursively from the matching configuration element.
 * hasPermission walks an action path one segment per level, and an "any" child grants everything
 * below its node. The tree can be deep-copied, saved to a memento or rendered as tab-indented XML
 * text.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.OperationPermissionsConfiguration;
import com.ibm.team.process.internal.common.model.settings.PermissionActionElement;

import org.eclipse.core.runtime.IPath;

public class PermissionsActionAspect extends AbstractProcessAspect {

    public PermissionsActionAspect(String actionId, AbstractProcessAspect parent, boolean initFromConfig) {
        super(actionId, "action", parent);
        
        // Only the configuration-driven path reads children; copies and the "any" node pass false
        // and start empty.
        if (initFromConfig) {
            initializeChildren();
        }
    }

    private void initializeChildren() {
		ModelElement element = getConfigurationElement();
		if (element instanceof PermissionActionElement) {
			PermissionActionElement myElement= (PermissionActionElement)element;
			PermissionActionElement[] actions = myElement.getChildren();
			for (int i = 0; i < actions.length; i++) {
				PermissionActionElement action = actions[i];
				// Children without an id are skipped; the rest are built with initFromConfig true,
				// so the whole configured subtree is mirrored.
				if (action.getId() != null) {
					addChild(new PermissionsActionAspect(action.getId(), this, true));
				}
			}
		}
    }

	public boolean isProjectAspect() {
		return true;
	}
	
	public boolean isTeamAspect() {
		return false;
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

	protected ModelElement getConfigurationElement(ModelElement parent) {
		// The action is looked up by id in either an operation's permissions configuration or a
		// parent action element; any other parent yields null.
		if (parent instanceof OperationPermissionsConfiguration) {
			OperationPermissionsConfiguration operationElement = (OperationPermissionsConfiguration) parent;
			return operationElement.getAction(getActionId());
		}
    	if (parent instanceof PermissionActionElement) {
			PermissionActionElement actionElement = (PermissionActionElement) parent;
			return actionElement.getAction(getActionId());
    	}
    	return null;
    }
	
	/**
	 * Example: with a child "save" that has a child "modify", path "save/modify" matches "save",
	 * still has two segments, and recurses with "modify", which matches and returns true. An empty
	 * path is false unless "any" is present. A single segment needs only a matching child,
	 * whatever that child holds.
	 */
	public boolean hasPermission(IPath actionPath) {
		if (getActionAspect("any") != null)
			return true;
	    if (actionPath.segmentCount() == 0)
	        return false;
	    PermissionsActionAspect actionAspect = getActionAspect(actionPath.segment(0));
	    if (actionAspect != null) {
	        if (actionPath.segmentCount() == 1)
	            return true;
	        return actionAspect.hasPermission(actionPath.removeFirstSegments(1));
	    }
	    return false;
	}

    public String getActionId() {
    	return getName();
    }

    public PermissionsActionAspect getActionAspect(String actionId) {
		AbstractProcessAspect[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof PermissionsActionAspect) {
			    PermissionsActionAspect actionAspect = (PermissionsActionAspect) children[i];
				// actionId must not be null; the first matching child wins.
				if (actionId.equals(actionAspect.getActionId()))
					return actionAspect;
			}
		}
        return null;
    }

	public void addAnyIfNeeded() {
		// Only a childless node gets "any", which by hasPermission then grants every path below
		// it.
		if (getNumChildren() == 0)
    		addChild(new PermissionsActionAspect("any", this, false));
	}

	public String toString() {
		return toXML();
	}

	public String toXML() {
		StringBuilder sb= new StringBuilder();
		toXML("", sb);
		return sb.toString();
	}

	/**
	 * Each level adds one tab to the prefix, and a node without children is written as a
	 * self-closing element; a node with one child gives an opening line, a tab-indented child line
	 * and a closing line.
	 */
	public void toXML(String prefix, StringBuilder sb) {
		sb
			.append(prefix)
			.append("<")
			.append(getXmlTag())
			.append(" ")
			.append("id")
			.append("=\"")
			.append(getActionId())
			.append("\"");
		AbstractProcessAspect[] children = getChildren();
		if (children.length == 0) {
			sb.append("/>\n");
		} else {
			sb.append(">\n");
			for (int i = 0; i < children.length; i++) {
				// Assumes every child is an action aspect, whereas copy and saveState skip other
				// children.
				PermissionsActionAspect child = (PermissionsActionAspect) children[i];
				child.toXML(prefix + "\t", sb);
			}
			sb
				.append(prefix)
				.append("</")
				.append(getXmlTag())
				.append(">\n");
		}
	}

	protected String createElementStart(String parentLineIndent,
			boolean advanceIndent, String lineDelimiter) {
		return createElementStart(parentLineIndent, advanceIndent, lineDelimiter, "id", getActionId());
	}

    public PermissionsActionAspect copy(AbstractProcessAspect newParent) {
    	// Built with initFromConfig false so the configuration is not read again; children are
    	// copied recursively and attached to the new node.
    	PermissionsActionAspect copy = new PermissionsActionAspect(getActionId(), newParent, false);
		AbstractProcessAspect[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof PermissionsActionAspect) {
			    PermissionsActionAspect actionAspect = (PermissionsActionAspect) children[i];
			    copy.addChild(actionAspect.copy(copy));
			}
		}
		return copy;
    }

	public void saveState(IMemento memento) {
	    // Each action child is written into its own child memento, recursively, so the memento
	    // mirrors the tree.
	    memento.putString("id", getId());
		AbstractProcessAspect[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof PermissionsActionAspect) {
                PermissionsActionAspect actionAspect = (PermissionsActionAspect) children[i];
                actionAspect.saveState(memento.createChild(actionAspect.getXmlTag()));
            }
		}
	}

}
