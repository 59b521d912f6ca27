/*
 * Base for project-level aspects that each configure one initialization operation, selected by an
 * operation ID, together with a child aspect holding that operation's follow-up actions. The
 * constructor creates and registers the child. Emptiness, saving and restoring all delegate to it,
 * wrapping its state in a child memento named by the child's XML tag. The configuration element is
 * found by scanning the operations of an InitializationElement for a matching ID. The aspect
 * reports itself as a project aspect, and not as a team, behavior or permissions aspect.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.OperationBehaviorConfiguration;
import com.ibm.team.process.internal.common.model.specification.InitializationElement;

/**
 * Base class for Initialization aspects.
 */
public abstract class AbstractInitializationAspect extends AbstractProcessAspect {
    
    private final String fOperationId;
    private OperationFollowUpActionsAspect fFollowUpActionsAspect;

    /**
     * Constructor.
     * @param id The ID of this aspect, also used as its name
     * @param xmlTag The tag to use when restoring/saving this aspect's state from/to XML
     * @param parent The parent aspect, or <code>null</code>
     */
    protected AbstractInitializationAspect(ProjectInitializationModel projectInitModel, String id, String xmlTag, String operationId, ProjectInitializationAspect parent) {
        // The id is passed as both the ID and the display name.
        super(id, id, xmlTag, parent);
        fOperationId = operationId;
        
        // The child exists from construction on, so isEmpty, saveState and restoreState can call
        // it without a null check.
        fFollowUpActionsAspect = new OperationFollowUpActionsAspect(projectInitModel, this);
        addChild(fFollowUpActionsAspect);
    }
    
    public OperationFollowUpActionsAspect getFollowUpActionsAspect() {
        return fFollowUpActionsAspect;
    }
    
    public String getOperationId() {
        return fOperationId;
    }
    
    public boolean isBehaviorAspect() {
        return false;
    }
    
    public boolean isPermissionsAspect() {
        return false;
    }
    
    @Override
    public boolean isTeamAspect() {
        return false;
    }
    
    @Override
    public boolean isProjectAspect() {
        return true;
    }
    
    public boolean isConfigurable() {
        return true;
    }
    
    @Override
    protected ModelElement getConfigurationElement(ModelElement parentElement) {
        // Returns null when the parent is not an InitializationElement or when no operation
        // matches; if IDs repeat, the first match in array order wins.
        if (parentElement instanceof InitializationElement) {
            InitializationElement initElement = (InitializationElement)parentElement;
            OperationBehaviorConfiguration[] opConfigs = initElement.getOperations();
            for (int i = 0; i < opConfigs.length; i++) {
                OperationBehaviorConfiguration operationBehaviorConfiguration = opConfigs[i];
                if (getOperationId().equals(operationBehaviorConfiguration.getId())) {
                    return operationBehaviorConfiguration;
                }
            }
            return null;
        }
        else {
            return null;
        }
    }
    
    @Override
    protected boolean isNextSibling(AbstractElement sibling) {
        return false;
    }
    
    public boolean isEmpty() {
        return getFollowUpActionsAspect().isEmpty();
    }
    
    public void restoreState(IMemento memento) {
        IMemento fCompositeMemento;
        
        // When the memento has no child under the follow-up tag, the follow-up state is left as it
        // was.
        fCompositeMemento = memento.getChild(getFollowUpActionsAspect().getXmlTag());
        if (fCompositeMemento != null) {
            getFollowUpActionsAspect().restoreState(fCompositeMemento);
        }
    }
    
    public void saveState(IMemento memento) {
        IMemento fCompositeMemento;
        
        // Empty follow-up state writes no child element, so a later restoreState finds nothing and
        // skips it.
        if (!getFollowUpActionsAspect().isEmpty()) {
            fCompositeMemento = memento.createChild(getFollowUpActionsAspect().getXmlTag());
            getFollowUpActionsAspect().saveState(fCompositeMemento);
        }
    }

}
