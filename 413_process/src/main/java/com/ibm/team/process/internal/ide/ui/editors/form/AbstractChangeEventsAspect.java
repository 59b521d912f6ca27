package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;

/**
 * Base class for change events aspects, e.g. for answering questions like
 * "What should happen when an item of type X is created / modified / ..."?
 */
public abstract class AbstractChangeEventsAspect extends AbstractProcessAspect {
    
    /**
     * Constructor.
     * @param id The ID of this aspect
     * @param xmlTag The tag to use when restoring/saving this aspect's state from/to XML
     * @param parent The parent aspect, or <code>null</code>
     */
    public AbstractChangeEventsAspect(String id, String xmlTag, AbstractProcessAspect parent) {
        // Every change events aspect shows the same display name, whatever its id.
        super(id, Messages.AbstractChangeEventsAspect_0, xmlTag, parent);
    }
    
    @Override
    public boolean isBehaviorAspect() {
        return true;
    }
    
    @Override
    public boolean isPermissionsAspect() {
        return false;
    }
    
    @Override
    public boolean isConfigurable() {
        return true;
    }
    
    /**
     * This is configured only when the configuration element is a BehaviorElement with at least
     * one change event element. A missing element or one of another type counts as unconfigured.
     */
    @Override
    public boolean isConfigured() {
        ModelElement element = getConfigurationElement();
        if (element instanceof BehaviorElement) {
            BehaviorElement behaviorElement = (BehaviorElement)element;
            if (behaviorElement.getChangeEventElements().length > 0) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }
}
