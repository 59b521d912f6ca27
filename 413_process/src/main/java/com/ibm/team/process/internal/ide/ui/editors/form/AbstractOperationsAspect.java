package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;

/**
 * Base class for process aspects that configure operation behavior.
 */
public abstract class AbstractOperationsAspect extends AbstractProcessAspect {
    
    /**
     * Constructor.
     * @param id The ID of this aspect
     * @param xmlTag The tag to use when restoring/saving this aspect's state from/to XML
     * @param parent The parent aspect, or <code>null</code>
     */
    public AbstractOperationsAspect(String id, String xmlTag, AbstractProcessAspect parent) {
        // Every operations aspect shows the same display name, whatever its id.
        super(id, Messages.AbstractOperationsAspect_0, xmlTag, parent);
    }
    
    @Override
    public String getHtmlDescription() {
        // Builds two paragraphs separated by an empty one: "<p>part1</p><p></p><p>part2</p>".
        String part1 = Messages.AbstractOperationsAspect_5;
        String part2 = Messages.AbstractOperationsAspect_6;
        
        StringBuilder sb = new StringBuilder();
        sb.append("<p>"); //$NON-NLS-1$
        sb.append(part1);
        sb.append("</p><p></p><p>"); //$NON-NLS-1$
        sb.append(part2);
        sb.append("</p>"); //$NON-NLS-1$
        return sb.toString();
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
     * one role element. Anything else counts as unconfigured.
     */
    @Override
    public boolean isConfigured() {
        ModelElement element = getConfigurationElement();
        if (element instanceof BehaviorElement) {
            BehaviorElement behaviorElement = (BehaviorElement)element;
            if (behaviorElement.getRoleElements().length > 0) {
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
