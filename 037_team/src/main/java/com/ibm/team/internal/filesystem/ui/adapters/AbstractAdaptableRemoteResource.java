/*
 * Lets remote file-system items shown in the UI answer action-filter questions about their
 * resource type, whether they lie outside every registered sandbox, and whether team actions are
 * contributed for them. Subclasses supply the location, parent and type. testAttribute, isUnshared
 * and createShareableToShare build their answers from those three methods. isUnshared asks the
 * sharing manager for its registered sandboxes on every call. The contribute-team-actions flag is
 * fixed at construction and defaults to true.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IActionFilter;

/**
 * Base class providing methods common to all remote resource types
 */
public abstract class AbstractAdaptableRemoteResource implements IAdaptable, IActionFilter {

    /**
     * Attribute name for testAttribute. Its accepted values are the three strings below, each
     * compared with the target's getType.
     */
    private static final String RESOURCE_TYPE = "resourceType"; //$NON-NLS-1$

    private static final String RESOURCE_TYPE_FILE = "file"; //$NON-NLS-1$

    private static final String RESOURCE_TYPE_FOLDER = "folder"; //$NON-NLS-1$

    private static final String RESOURCE_TYPE_SYMLINK = "symlink"; //$NON-NLS-1$

    /**
     * Package-visible so that AbstractAdaptableRemoteResourceTester answers the same property
     * names as testAttribute.
     */
    static final String IS_UNSHARED = "isUnshared"; //$NON-NLS-1$

    static final String IS_CONTRIBUTE_TEAM_ACTIONS = "isContributeTeamActions"; //$NON-NLS-1$

    /**
     * Only the boolean constructor changes this, and nothing resets it afterwards.
     */
    private boolean contributeTeamActions = true;

    public AbstractAdaptableRemoteResource() {}

    public AbstractAdaptableRemoteResource(boolean contributeActions) {
        this.contributeTeamActions = contributeActions;
    }

    /**
     * Return the location of this wrapped resource
     *
     * @return {@link ILocation} that this wrapper is wrapping
     */
    public abstract ILocation getLocation();

    /**
     * Return the parent of this wrapped resource
     *
     * @return the remote resource that is the parent of the resource this wrapper is wrapping
     */
    public abstract AbstractAdaptableRemoteResource getParent();

    public abstract ResourceType getType();

    /**
     * Looks up an existing shareable through the SharingManager singleton. createShareableToShare,
     * by contrast, builds a new Shareable and sandbox itself.
     */
    protected final IShareable findExistingShareable(ILocation shareableLocation, ResourceType type) {
        SharingManager sharingManager = SharingManager.getInstance();

        return sharingManager.findShareable(shareableLocation, type);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IActionFilter#testAttribute(java.lang.Object, java.lang.String, java.lang.String)
     */
    @Override
    public boolean testAttribute(Object target, String name, String value) {
        // Resource type and sharing state are read from target. The contribute flag is read from
        // this instance. A target that is not a remote resource, an unknown attribute name or an
        // unknown resourceType value all end in false.
        if (target instanceof AbstractAdaptableRemoteResource) {
            AbstractAdaptableRemoteResource remote = (AbstractAdaptableRemoteResource) target;
            if (RESOURCE_TYPE.equals(name)) {
                ResourceType type = remote.getType();
                if (RESOURCE_TYPE_FILE.equals(value)) {
                    if (type == ResourceType.FILE) {
                        return true;
                    }
                    return false;
                } else if (RESOURCE_TYPE_FOLDER.equals(value)) {
                    if (type == ResourceType.FOLDER) {
                        return true;
                    }
                    return false;
                } else if (RESOURCE_TYPE_SYMLINK.equals(value)) {
                    if (type == ResourceType.SYMBOLIC_LINK) {
                        return true;
                    }
                    return false;
                }
            } else if (IS_UNSHARED.equals(name)) {
                // Boolean.valueOf yields true only for "true", ignoring case. Any other value,
                // including null, means false, so a value of "yes" matches an item that is shared.
                if (remote.isUnshared() == Boolean.valueOf(value).booleanValue()) {
                    return true;
                }
                return false;
            } else if (IS_CONTRIBUTE_TEAM_ACTIONS.equals(name)) {
                // Uses this object's own flag rather than remote's, unlike the other two
                // attributes.
                if (isContributeActions() == Boolean.valueOf(value).booleanValue()) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    final boolean isContributeActions() {
        return contributeTeamActions;
    }

    public boolean isUnshared() {
        ILocation shareableLocation = getLocation();
        // With no registered sandboxes the loop never runs and the item counts as unshared.
        Iterator iterator = FileSystemCore.getSharingManager().getRegisteredSandboxes().iterator();
        while (iterator.hasNext()) {
            ISandbox sb = (ISandbox) iterator.next();
            ILocation root = sb.getRoot();
            // shared if it lies strictly inside a registered sandbox
            if (root.isPrefixOf(shareableLocation) && !root.equals(shareableLocation)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a fresh sandbox rooted at the parent's location, so the shareable's path is taken
     * relative to the parent. getParent must not return null here, or a NullPointerException
     * results.
     */
    public final IShareable createShareableToShare() {
        ILocation rootLoc = getParent().getLocation();
        ISandbox sandbox = new Sandbox(rootLoc);
        return new Shareable(sandbox, getLocation().getLocationRelativeTo(sandbox.getRoot()), getType());
    }

}
