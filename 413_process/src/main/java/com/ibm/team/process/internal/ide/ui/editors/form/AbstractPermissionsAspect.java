/*
 * Base for aspects that hold role permissions: it marks itself as a configurable permissions
 * aspect tied to the license operation for enforcing process permissions.
 * getParentPermissionsAspect finds the permissions aspect one level up in the process hierarchy by
 * checking the types of this aspect's parent and grandparent. isConfigured counts role elements
 * when the configuration element is a PermissionsElement and otherwise defers to the superclass.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;

/**
 * Base class for process aspects that contain permissions.
 */
public abstract class AbstractPermissionsAspect extends AbstractProcessAspect {
    
    /**
     * Constructor.
     * @param id The ID of this aspect
     * @param name The name of this aspect
     * @param xmlTag The tag to use when restoring/saving this aspect's state from/to XML
     * @param parent The parent aspect, or <code>null</code>
     */
    public AbstractPermissionsAspect(String id, String name, String xmlTag, AbstractProcessAspect parent) {
        super(id, name, xmlTag, parent);
    }
    
    /**
     * Returns the parent permissions aspect, or <code>null</code> if this aspect does not have one.
     * @return the parent permissions aspect, or <code>null</code>
     */
    public AbstractPermissionsAspect getParentPermissionsAspect() {
        // Under an iteration type, the team configuration's permissions aspect is used if there is
        // one, then the root's if the root is TeamAspects, and otherwise null.
        if (getParent() instanceof IterationTypeAspect) {
            TeamConfigurationAspect teamConfigurationAspect = getTeamConfigurationAspect();
            if (teamConfigurationAspect != null) {
                return teamConfigurationAspect.getPermissionsAspect();
            }
            else {
                RootAspect rootAspect = getRootAspect();
                if (rootAspect instanceof TeamAspects) {
                    TeamAspects teamAspects = (TeamAspects)rootAspect;
                    return teamAspects.getPermissionsAspect();
                }
                else {
                    return null;
                }
            }
        }
        else if (getParent() instanceof DevelopmentLineAspect) {
            // Under a development line, the team configuration's permissions aspect is returned
            // directly.
            TeamConfigurationAspect teamConfigurationAspect = getTeamConfigurationAspect();
            return teamConfigurationAspect.getPermissionsAspect();
        }
        else if (getParent() instanceof IterationAspect) {
            // Under an iteration, the grandparent decides: an enclosing iteration, a development
            // line or TeamAspects supplies its own permissions aspect. For example, an iteration
            // nested in another iteration yields the outer iteration's permissions. Any other
            // grandparent falls through to null.
            if (getParent().getParent() instanceof IterationAspect) {
                IterationAspect iterationAspect = (IterationAspect)(getParent().getParent());
                return iterationAspect.getPermissionsAspect();
            }
            else if (getParent().getParent() instanceof DevelopmentLineAspect) {
                DevelopmentLineAspect lineAspect = (DevelopmentLineAspect)(getParent().getParent());
                return lineAspect.getPermissionsAspect();
            }
            else if (getParent().getParent() instanceof TeamAspects) {
                TeamAspects teamAspects = (TeamAspects)(getParent().getParent());
                return teamAspects.getPermissionsAspect();
            }
        }
        
        // Any other parent type, including no parent, yields null.
        return null;
    }
    
    public IterationTypeAspect getIterationTypeAspect() {
        // Only an iteration parent has an iteration type; all other parents give null.
        if (getParent() instanceof IterationAspect) {
            IterationAspect iterationAspect = (IterationAspect)getParent();
            return iterationAspect.getIterationTypeAspect();
        }
        else {
            return null;
        }
    }
    
    @Override
    public boolean isBehaviorAspect() {
        return false;
    }
    
    @Override
    public boolean isPermissionsAspect() {
        return true;
    }
    
    @Override
    public boolean isConfigurable() {
        return true;
    }
    
    @Override
    public boolean isConfigured() {
        ModelElement element = getConfigurationElement();
        if (element instanceof PermissionsElement) {
            PermissionsElement permissionsElement = (PermissionsElement)element;
            // A permissions element with zero role elements counts as not configured, even though
            // the element exists.
            if (permissionsElement.getRoleElements().length > 0) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return super.isConfigured();
        }
    }
    
    @Override
    public String getLicenseOperationId() {
        return "com.ibm.team.process.enforceProcessPermissions"; //$NON-NLS-1$
    }
    
    @Override
    public String getUnsupportedByLicenseMessage() {
        return Messages.AbstractPermissionsAspect_0;
    }
}
