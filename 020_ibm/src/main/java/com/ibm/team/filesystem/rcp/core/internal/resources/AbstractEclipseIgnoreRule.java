/*
 * Base for ignore rules that judge items by their Eclipse resource. The rule reports itself as
 * global, recursive and in force below any shareable, and it has no root shareable.
 * shouldBeIgnored adapts the shareable to an IResource and passes it to the subclass check.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;

import org.eclipse.core.resources.IResource;

public abstract class AbstractEclipseIgnoreRule implements IIgnoreProvider.IIgnoreRule {

    private final IIgnoreProvider provider;

    protected AbstractEclipseIgnoreRule(IIgnoreProvider provider) {
        super();
        this.provider = provider;
    }

    public final boolean isEffectiveBelow(IShareable shareable) {
        return true;
    }

    public final boolean isGlobal() {
        return true;
    }

    public final boolean isRecursive() {
        return true;
    }

    public final IShareable getRootShareable() {
        return null;
    }

    @Override
    public final IIgnoreProvider getProvider() {
        return provider;
    }

    public final boolean shouldBeIgnored(IShareable shareable) {
        IResource resource = (IResource) shareable.getAdapter(IResource.class);
        // A shareable with no IResource adapter is never ignored by a rule of this kind.
        if (resource == null)
            return false;
        return shouldBeIgnored(resource);
    }

    protected abstract boolean shouldBeIgnored(IResource resource);

}
