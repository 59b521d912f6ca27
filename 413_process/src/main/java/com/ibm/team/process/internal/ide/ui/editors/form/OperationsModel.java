/*
 * Holds per-role operation settings as a list of role aspects, each owning operation aspects that
 * carry preconditions, follow-up actions and final and configured flags. Every lookup goes through
 * getOperationAspect, which either only finds or, with create set, adds missing role and operation
 * aspects on demand. Edits that can leave an operation aspect with nothing set then call
 * removeIfEmpty, so it is detached from its role. restoreState rebuilds the list from "role"
 * memento children, and saveState writes back only the roles that report themselves configured.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.internal.ide.ui.extension.AdvisorExtension;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension;
import com.ibm.team.process.internal.ide.ui.extension.ParticipantExtension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;

public class OperationsModel extends AbstractOperationsModel {

    /**
     * Kept in insertion order and searched linearly by id; restoreState does not check for
     * repeated ids, and lookups only ever see the first match.
     */
    private List /*<OperationsRoleAspect>*/ fRoleAspects;
    
    public OperationsModel(AbstractOperationsAspect aspect) {
        super(aspect);
        fRoleAspects = new ArrayList();
    }

    public void restoreState(IMemento memento) {
        // Clearing first makes a second restore replace the roles rather than append to them; role
        // children without an id are skipped.
        fRoleAspects.clear();
        IMemento[] roleMementos = memento.getChildren("role");
        for (int i = 0; i < roleMementos.length; i++) {
            IMemento roleMemento = roleMementos[i];
            String roleId = roleMemento.getString("id");
            if (roleId != null) {
                OperationsRoleAspect roleAspect = new OperationsRoleAspect(this, roleId, (AbstractOperationsAspect)getAspect());
                roleAspect.restoreState(roleMemento);
                addRoleAspect(roleAspect);
            }
        }
    }
    
    public OperationsRoleAspect[] getRoleAspects() {
        // Returns a new array, so callers can change it without touching the list.
        return (OperationsRoleAspect[])fRoleAspects.toArray(new OperationsRoleAspect[fRoleAspects.size()]);
    }
    
    private void addRoleAspect(OperationsRoleAspect aspect) {
        fRoleAspects.add(aspect);
    }

    /**
     * With create false this returns null when either the role or the operation is missing; with
     * create true it never returns null. Example: for unknown role "r" and operation "o", create
     * true adds a role aspect "r" to the list and an operation aspect "o" under it.
     */
    public OperationAspect getOperationAspect(String roleId, String operationId, boolean create) {
        OperationsRoleAspect roleAspect = getRoleAspect(roleId);
        if (roleAspect == null && create) {
            roleAspect = new OperationsRoleAspect(this, roleId, (AbstractOperationsAspect)getAspect());
            addRoleAspect(roleAspect);
        }
        OperationAspect operationAspect = null;
        if (roleAspect != null) {
            operationAspect = roleAspect.getOperationAspect(operationId);
            if (operationAspect == null && create) {
                operationAspect = new OperationAspect(this, operationId, roleAspect);
                roleAspect.addChild(operationAspect);
            }
        }
        return operationAspect;
    }
    
    public OperationsRoleAspect getRoleAspect(String roleId) {
        // roleId must not be null, because equals is called on it.
        for (Iterator i = fRoleAspects.iterator(); i.hasNext();) {
            OperationsRoleAspect roleAspect = (OperationsRoleAspect) i.next();
            if (roleId.equals(roleAspect.getId())) {
                return roleAspect;
            }
        }
        return null;
    }

    public OperationPreconditionAspect addPrecondition(IRole role, AdvisorExtension precondition) {
        // The precondition's valid operation identifier picks the operation, which is created
        // together with its role if needed, and the precondition is appended there.
        OperationAspect operationAspect = getOperationAspect(role.getId(), precondition.getValidOperationIdentifier(), true);
        return operationAspect.getPreconditionsAspect().addPrecondition(precondition);
    }

    public OperationFollowUpActionAspect addFollowUpAction(IRole role, ParticipantExtension followUpAction) {    
        String roleId = role.getId();
        // Fails fast on a null role or operation id before it becomes a lookup key, where
        // getRoleAspect would otherwise fail on it.
        Assert.isNotNull(roleId);
        String operationId = followUpAction.getValidOperationIdentifier();
        Assert.isNotNull(operationId);

        OperationAspect operationAspect = getOperationAspect(roleId, operationId, true);
        return operationAspect.getFollowUpActionsAspect().addFollowUpAction(followUpAction);
    }

    public void saveState(IMemento memento) {
        for (Iterator i = fRoleAspects.iterator(); i.hasNext();) {
            OperationsRoleAspect child = (OperationsRoleAspect) i.next();
            // An unconfigured role is left out of the memento entirely, so it does not come back
            // on the next restoreState.
            if (child.getConfigured()) {
                child.saveState(memento.createChild(child.getXmlTag()));
            }
        }
    }

    public void removePreconditions(IRole role, OperationExtension operation, List toRemove) {
        // Lookup without creating, so removing from an operation that was never set is a no-op;
        // afterwards the operation aspect is dropped if nothing remains in it.
        OperationAspect operationAspect = getOperationAspect(role.getId(), operation.getIdentifier(), false);
        if (operationAspect != null) {
            operationAspect.getPreconditionsAspect().removePreconditions(toRemove);
            removeIfEmpty(operationAspect);
        }
    }

    public void removeFollowUpActions(IRole role, OperationExtension operation, List toRemove) {
        OperationAspect operationAspect = getOperationAspect(role.getId(), operation.getIdentifier(), false);
        if (operationAspect != null) {
            operationAspect.getFollowUpActionsAspect().removeFollowUpActions(toRemove);
            removeIfEmpty(operationAspect);
        }
    }

    /**
     * Only the operation aspect is detached; its role aspect stays in the list even when it has no
     * children left.
     */
    private void removeIfEmpty(OperationAspect operationAspect) {
        if (operationAspect.isEmpty()) {
            OperationsRoleAspect roleAspect = (OperationsRoleAspect) operationAspect.getParent();
            roleAspect.removeChild(operationAspect);
        }
    }

    public void movePrecondition(IRole role, OperationExtension operation, OperationPreconditionAspect precondition, boolean up) {
        OperationAspect operationAspect = getOperationAspect(role.getId(), operation.getIdentifier(), false);
        if (operationAspect != null) {
            // No empty check is needed here, since moving reorders entries without changing what
            // the aspect holds.
            operationAspect.getPreconditionsAspect().movePrecondition(precondition, up);
        }
    }

    public void moveFollowUpAction(IRole role, OperationExtension operation, OperationFollowUpActionAspect followUpAction, boolean up) {
        OperationAspect operationAspect = getOperationAspect(role.getId(), operation.getIdentifier(), false);
        if (operationAspect != null) {
            operationAspect.getFollowUpActionsAspect().moveFollowUpAction(followUpAction, up);
        }
    }

    public boolean isFinal(IRole role, OperationExtension operation) {
        OperationAspect operationAspect = getOperationAspect(role.getId(), operation.getIdentifier(), false);
        // An operation with no aspect counts as not final.
        return operationAspect != null ? operationAspect.isFinal() : false;     
    }
    
    public void setFinal(IRole role, OperationExtension operation, boolean isFinal) {
        // The aspect is created so the flag can be set, then removed again if it ends up empty, so
        // clearing the flag on an otherwise unset operation leaves nothing behind.
        OperationAspect operationAspect = getOperationAspect(role.getId(), operation.getIdentifier(), true); 
        operationAspect.setFinal(isFinal);
        removeIfEmpty(operationAspect);
    }

    public boolean getConfigured(IRole role, OperationExtension operation) {
        OperationAspect operationAspect = getOperationAspect(role.getId(), operation.getIdentifier(), false);
        return operationAspect != null ? operationAspect.getConfigured() : false;     
    }
    
    public void setConfigured(IRole role, OperationExtension operation, boolean configured) {
        OperationAspect operationAspect = getOperationAspect(role.getId(), operation.getIdentifier(), true); 
        // Same create-then-prune order as setFinal, so setting configured to false on an otherwise
        // empty operation removes its aspect.
        operationAspect.setConfigured(configured);
        removeIfEmpty(operationAspect);
    }
    
}
