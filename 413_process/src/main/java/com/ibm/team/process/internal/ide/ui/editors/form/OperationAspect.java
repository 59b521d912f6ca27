/*
 * Models one operation entry under a role in the process editor's behavior settings, holding a
 * "final" flag and two child aspects for preconditions and follow-up actions. The constructor
 * takes its XML tag from the parent role aspect and registers both children. restoreState and
 * saveState then read and write those children as child elements of the operation's memento.
 * saveState writes only what differs from the defaults restoreState assumes, so a save and restore
 * keeps the same final flag and child content, and toXML and toString render that state as a
 * standalone XML string.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorRoleElement;

public class OperationAspect extends AbstractProcessAspect {

    /**
     * Starts true, and while it is true isEmpty reports false whatever the children hold;
     * restoreState never changes it, only setConfigured does.
     */
    private boolean fConfigured= true;
    private final OperationPreconditionsAspect fPreConditionsAspect;
    private final OperationFollowUpActionsAspect fFollowUpActionsAspect;
	private boolean fFinal;

    public OperationAspect(OperationsModel model, String operationId, OperationsRoleAspect parent) {
        // The element tag comes from the parent role aspect rather than being fixed here, so this
        // aspect is saved under whichever tag that parent supplies.
        super(operationId, parent.getOperationXmlTag(), parent);

        // Preconditions are added before follow-up actions, which sets their order among this
        // aspect's children.
        addChild(fPreConditionsAspect= new OperationPreconditionsAspect(model, this));
        addChild(fFollowUpActionsAspect= new OperationFollowUpActionsAspect(model, this));
    }

    /**
     * Returns the <code>id</code>.
     * 
     * @return String
     */
    public String getOperationId() {
        return getId();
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

    /**
     * Looks up the operation with this aspect's id in a behavior role element; any other kind of
     * parent, null included, yields null.
     */
    protected ModelElement getConfigurationElement(ModelElement parent) {
        if (parent instanceof BehaviorRoleElement) {
            BehaviorRoleElement roleElement= (BehaviorRoleElement) parent;
            return roleElement.getOperation(getId());
        }
        return null;
    }

    /**
     * @return Returns the OperationPreconditionsAspect.
     */
    public OperationPreconditionsAspect getPreconditionsAspect() {
        return this.fPreConditionsAspect;
    }
    
    public OperationFollowUpActionsAspect getFollowUpActionsAspect() {
    	return this.fFollowUpActionsAspect;
    }

    /**
     * Once unconfigured, the aspect counts as empty only if it is not final and both children are
     * empty; for example, final=false with one precondition left gives false.
     */
    public boolean isEmpty() {
        if (getConfigured() == true)
            return false;
        if (!this.fFinal && getPreconditionsAspect().isEmpty() && getFollowUpActionsAspect().isEmpty())
            return true;
        return false;
    }

    public void restoreState(IMemento memento) {
    	// A missing attribute reads as false, matching saveState, which writes the attribute only
    	// when the flag is true.
    	this.fFinal = XMLUtil.getBooleanAttribute(memento, "final", false); //$NON-NLS-1$
        final IMemento preConditions= memento.getChild(getPreconditionsAspect().getXmlTag());
        // When a child element is absent, that child aspect is left as it was rather than cleared.
        if (preConditions != null)
            getPreconditionsAspect().restoreState(preConditions);
        final IMemento followUpActions= memento.getChild(getFollowUpActionsAspect().getXmlTag());
        if (followUpActions != null)
            getFollowUpActionsAspect().restoreState(followUpActions);
    }

    public String toString() {
    	return toXML();
    }
    
    public String toXML() {
        // Builds a fresh root named with this aspect's tag, so the XML has the same shape as when
        // saved inside a parent memento.
        XMLMemento memento= XMLMemento.createWriteRoot(getXmlTag());
        saveState(memento);
        return XMLUtil.asXMLString(memento);
    }
    
    public void saveState(IMemento memento) {
        // The id is always written, even when nothing else is.
        memento.putString("id", getOperationId()); //$NON-NLS-1$
        if (isFinal()) {
            memento.putBoolean("final", true); //$NON-NLS-1$
        }
        // Empty children are left out, which restoreState tolerates by skipping absent child
        // elements.
        if (!getPreconditionsAspect().isEmpty()) {
            getPreconditionsAspect().saveState(memento.createChild(getPreconditionsAspect().getXmlTag()));
        }
        if (!getFollowUpActionsAspect().isEmpty()) {
        	getFollowUpActionsAspect().saveState(memento.createChild(getFollowUpActionsAspect().getXmlTag()));
        }
    }

    public boolean isFinal() {
    	return fFinal;
    }

    public void setFinal(boolean isFinal) {
    	fFinal= isFinal;
    }

	public boolean getConfigured() {
		return fConfigured;
	}

	public void setConfigured(boolean configured) {
		fConfigured = configured;
	}
}
