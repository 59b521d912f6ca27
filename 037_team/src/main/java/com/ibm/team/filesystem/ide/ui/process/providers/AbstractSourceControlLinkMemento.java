/*
 * Extends the link memento with the source-control context that a link points at: an optional
 * component id and an optional context id marked as workspace or baseline. extract fills these
 * from the tag attributes. The getters turn the stored ids into item handles of the matching type,
 * and they throw when the recorded type does not fit the request.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.xml.sax.Attributes;

public class AbstractSourceControlLinkMemento extends AbstractLinkMemento implements ITagMemento {
    UUID component;
    UUID contextUuid;
    ContextType contextType;

    public AbstractSourceControlLinkMemento(AbstractLinkDetailHandler toRun) {
        super(toRun);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.filesystem.ide.ui.process.providers.AbstractLinkMemento#extract(org.xml.sax.Attributes)
     */
    @Override
    public void extract(Attributes attr) {
        // The repository id is read first, so getRepository works for every subclass.
        super.extract(attr);
        String compStr = attr.getValue("component-uuid");//$NON-NLS-1$
        // Without a component-uuid attribute, component stays null.
        if (compStr != null) {
            component = UUID.valueOf(compStr);
        }
        String ctxUuidStr = attr.getValue("context-uuid"); //$NON-NLS-1$
        // The context type is read only when a context id exists, so without a context id
        // contextType stays unset.
        if (ctxUuidStr != null) {
            contextUuid = UUID.valueOf(ctxUuidStr);
            contextType = findContextType(attr.getValue("context-type")); //$NON-NLS-1$
        }
    }

    protected ContextType findContextType(String type) {
        // Only these two literal values are accepted; a missing or unknown context-type makes
        // extract throw IllegalArgumentException.
        if ("workspace".equals(type)) { //$NON-NLS-1$
            return ContextType.WORKSPACE;
        } else if ("baseline".equals(type)) { //$NON-NLS-1$
            return ContextType.BASELINE;
        }
        throw new IllegalArgumentException("Unknown context type: " + type); //$NON-NLS-1$
    }

    protected IWorkspaceHandle getWorkspaceHandle() {
        if (contextUuid == null) {
            return null;
        }
        // A baseline context is not a workspace, so this throws instead of returning a handle of
        // the wrong kind.
        if (contextType != ContextType.WORKSPACE) {
            throw new ClassCastException("Can not cast type: " + contextType + " to " + ContextType.WORKSPACE); //$NON-NLS-1$//$NON-NLS-2$
        }
        return (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(contextUuid, null);
    }

    public IContextHandle getContextHandle() {
        if (contextUuid == null) {
            return null;
        } else if (contextType == ContextType.WORKSPACE) {
            return (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(contextUuid, null);
        } else if (contextType == ContextType.BASELINE) {
            return (IBaselineHandle) IBaseline.ITEM_TYPE.createItemHandle(contextUuid, null);
        }
        throw new IllegalArgumentException("Unknown context type: " + contextType); //$NON-NLS-1$
    }

    public IComponentHandle getComponent() {
        return (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(component, null);
    }
}
