/*
 * Describes one flow entry: integer flags, a description, a target workspace handle, an optional
 * contained remote descriptor and a lazily built list of component handles that scopes the entry.
 * The first four keep a bit each in eSetFlags, while the component list tracks its own set state.
 * The remote descriptor is held as a containment: setting or unsetting it detaches the old
 * descriptor, attaches the new one and dispatches all resulting notifications as one chain once
 * the field is updated. Convenience methods read through these features: the flow node is the
 * target workspace, and the remote repository id and URI come from the descriptor.
 */
package com.ibm.team.scm.common.internal.impl;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.RemoteDescriptor;
import com.ibm.team.scm.common.internal.ScmPackage;

/**
 * The FlowEntry of the scm metamodel, with its features kept in fields.
 */
public class FlowEntryImpl extends HelperImpl implements FlowEntry {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Unset flags read as 0, the same as flags explicitly set to 0; isSetFlags is the only way to
	 * tell them apart.
	 */
	protected static final int FLAGS_EDEFAULT = 0;

	protected int flags = FLAGS_EDEFAULT;

	/**
	 * Bits 0 to 3 of eSetFlags belong to flags, description, target workspace and remote
	 * descriptor; the component list keeps its set state inside the list itself.
	 */
	private static final int FLAGS_ESETFLAG = 1 << 0;

	protected static final String DESCRIPTION_EDEFAULT = null;

	protected String description = DESCRIPTION_EDEFAULT;

	private static final int DESCRIPTION_ESETFLAG = 1 << 1;

	protected static final IWorkspaceHandle TARGET_WORKSPACE_EDEFAULT = null;

	protected IWorkspaceHandle targetWorkspace = TARGET_WORKSPACE_EDEFAULT;

	private static final int TARGET_WORKSPACE_ESETFLAG = 1 << 2;

	protected static final RemoteDescriptor REMOTE_DESCRIPTOR_EDEFAULT = null;

	protected RemoteDescriptor remoteDescriptor = REMOTE_DESCRIPTOR_EDEFAULT;

	private static final int REMOTE_DESCRIPTOR_ESETFLAG = 1 << 3;

	/**
	 * Stays null until getComponentScopes first runs; code in this class that reads the field
	 * directly must allow for null, as the unset and isSet methods do.
	 */
	protected EList<IComponentHandle> componentScopes;

	protected FlowEntryImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmPackage.Literals.FLOW_ENTRY;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * The notification boxes the old and new ints; its last argument is true only when this call
	 * moves the flags from unset to set.
	 */
	public void setFlags(int newValue) {
		int old = flags;
		flags = newValue;
		boolean oldESet = (eSetFlags & FLAGS_ESETFLAG) != 0;
		eSetFlags |= FLAGS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.FLOW_ENTRY__FLAGS, old, flags, !oldESet));
	}

	public void unsetFlags() {
		int old = flags;
		boolean oldESet = (eSetFlags & FLAGS_ESETFLAG) != 0;
		flags = FLAGS_EDEFAULT;
		eSetFlags &= ~FLAGS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.FLOW_ENTRY__FLAGS, old, FLAGS_EDEFAULT, oldESet));
	}

	public boolean isSetFlags() {
		return (eSetFlags & FLAGS_ESETFLAG) != 0;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newValue) {
		String old = description;
		description = newValue;
		boolean oldESet = (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
		eSetFlags |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.FLOW_ENTRY__DESCRIPTION, old, description, !oldESet));
	}

	public void unsetDescription() {
		String old = description;
		boolean oldESet = (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		eSetFlags &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.FLOW_ENTRY__DESCRIPTION, old, DESCRIPTION_EDEFAULT, oldESet));
	}

	public boolean isSetDescription() {
		return (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
	}

	public IWorkspaceHandle getTargetWorkspace() {
		return targetWorkspace;
	}

	public void setTargetWorkspace(IWorkspaceHandle newValue) {
		IWorkspaceHandle old = targetWorkspace;
		targetWorkspace = newValue;
		boolean oldESet = (eSetFlags & TARGET_WORKSPACE_ESETFLAG) != 0;
		eSetFlags |= TARGET_WORKSPACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.FLOW_ENTRY__TARGET_WORKSPACE, old, targetWorkspace, !oldESet));
	}

	public void unsetTargetWorkspace() {
		IWorkspaceHandle old = targetWorkspace;
		boolean oldESet = (eSetFlags & TARGET_WORKSPACE_ESETFLAG) != 0;
		targetWorkspace = TARGET_WORKSPACE_EDEFAULT;
		eSetFlags &= ~TARGET_WORKSPACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.FLOW_ENTRY__TARGET_WORKSPACE, old, TARGET_WORKSPACE_EDEFAULT, oldESet));
	}

	public boolean isSetTargetWorkspace() {
		return (eSetFlags & TARGET_WORKSPACE_ESETFLAG) != 0;
	}

	public RemoteDescriptor getRemoteDescriptor() {
		return remoteDescriptor;
	}

	/**
	 * Changes only this side: writes the field, sets the bit and adds a SET notification to the
	 * chain, starting the chain with it when msgs is null. The caller dispatches the chain, which
	 * lets setRemoteDescriptor batch these events with the container changes of the old and new
	 * descriptor.
	 */
	public NotificationChain basicSetRemoteDescriptor(RemoteDescriptor newValue, NotificationChain msgs) {
		RemoteDescriptor old = remoteDescriptor;
		remoteDescriptor = newValue;
		boolean oldESet = (eSetFlags & REMOTE_DESCRIPTOR_ESETFLAG) != 0;
		eSetFlags |= REMOTE_DESCRIPTOR_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ScmPackage.FLOW_ENTRY__REMOTE_DESCRIPTOR, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * A different descriptor goes through three steps in order: the old one drops this entry as
	 * its container, the new one takes this entry as container, which in EMF first removes it from
	 * any earlier container, and then the field is written; notifications from all steps are
	 * dispatched together at the end.
	 */
	public void setRemoteDescriptor(RemoteDescriptor newValue) {
		if (newValue != remoteDescriptor) {
			NotificationChain msgs = null;
			if (remoteDescriptor != null)
				msgs = ((InternalEObject) remoteDescriptor).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmPackage.FLOW_ENTRY__REMOTE_DESCRIPTOR, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ScmPackage.FLOW_ENTRY__REMOTE_DESCRIPTOR, null, msgs);
			msgs = basicSetRemoteDescriptor(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & REMOTE_DESCRIPTOR_ESETFLAG) != 0;
			eSetFlags |= REMOTE_DESCRIPTOR_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.FLOW_ENTRY__REMOTE_DESCRIPTOR, newValue, newValue, !oldESet));
		}
	}

	/**
	 * Counterpart of the basic setter: clears the field and the bit and queues an UNSET, leaving
	 * dispatch to the caller; eInverseRemove also uses it when the descriptor is taken away from
	 * its own side.
	 */
	public NotificationChain basicUnsetRemoteDescriptor(NotificationChain msgs) {
		RemoteDescriptor old = remoteDescriptor;
		remoteDescriptor = null;
		boolean oldESet = (eSetFlags & REMOTE_DESCRIPTOR_ESETFLAG) != 0;
		eSetFlags &= ~REMOTE_DESCRIPTOR_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, ScmPackage.FLOW_ENTRY__REMOTE_DESCRIPTOR, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * With a descriptor present, it is first released from this container, then the field is
	 * cleared and the joint chain dispatched; with none, only the bit is cleared and an UNSET with
	 * null values is sent.
	 */
	public void unsetRemoteDescriptor() {
		if (remoteDescriptor != null) {
			NotificationChain msgs = ((InternalEObject) remoteDescriptor).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ScmPackage.FLOW_ENTRY__REMOTE_DESCRIPTOR, null, null);
			msgs = basicUnsetRemoteDescriptor(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & REMOTE_DESCRIPTOR_ESETFLAG) != 0;
			eSetFlags &= ~REMOTE_DESCRIPTOR_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.FLOW_ENTRY__REMOTE_DESCRIPTOR, null, null, oldESet));
		}
	}

	public boolean isSetRemoteDescriptor() {
		return (eSetFlags & REMOTE_DESCRIPTOR_ESETFLAG) != 0;
	}

	/**
	 * Builds the list on first call; it resolves proxies when elements are read, is unsettable,
	 * and notifies under the component scopes feature id.
	 */
	public List<IComponentHandle> getComponentScopes() {
		if (componentScopes == null) {
			componentScopes = new EObjectResolvingEList.Unsettable<IComponentHandle>(IComponentHandle.class, this, ScmPackage.FLOW_ENTRY__COMPONENT_SCOPES);
		}
		return componentScopes;
	}

	/**
	 * Does nothing while the list was never built, since there is nothing to reset; otherwise the
	 * list empties itself and marks itself unset.
	 */
	public void unsetComponentScopes() {
		if (componentScopes != null) ((InternalEList.Unsettable<?>) componentScopes).unset();
	}

	/**
	 * A list never built counts as unset, and this check does not create it.
	 */
	public boolean isSetComponentScopes() {
		return componentScopes != null && ((InternalEList.Unsettable<?>) componentScopes).isSet();
	}

	/**
	 * Reached when the contained descriptor leaves this entry from its own side; the basic unset
	 * clears the field without calling back into the descriptor, which avoids a loop.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case ScmPackage.FLOW_ENTRY__REMOTE_DESCRIPTOR:
			return basicUnsetRemoteDescriptor(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmPackage.FLOW_ENTRY__FLAGS:
			return getFlags();
		case ScmPackage.FLOW_ENTRY__DESCRIPTION:
			return getDescription();
		case ScmPackage.FLOW_ENTRY__TARGET_WORKSPACE:
			return getTargetWorkspace();
		case ScmPackage.FLOW_ENTRY__REMOTE_DESCRIPTOR:
			return getRemoteDescriptor();
		case ScmPackage.FLOW_ENTRY__COMPONENT_SCOPES:
			return getComponentScopes();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmPackage.FLOW_ENTRY__FLAGS:
			setFlags(((Integer) newValue).intValue());
			return;
		case ScmPackage.FLOW_ENTRY__DESCRIPTION:
			setDescription((String) newValue);
			return;
		case ScmPackage.FLOW_ENTRY__TARGET_WORKSPACE:
			setTargetWorkspace((IWorkspaceHandle) newValue);
			return;
		case ScmPackage.FLOW_ENTRY__REMOTE_DESCRIPTOR:
			setRemoteDescriptor((RemoteDescriptor) newValue);
			return;
		// Replaces the whole list, clearing it and then adding each element of the given
		// collection in order; the element type is not checked before the cast.
		case ScmPackage.FLOW_ENTRY__COMPONENT_SCOPES:
			getComponentScopes().clear();
			getComponentScopes().addAll((Collection<? extends IComponentHandle>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmPackage.FLOW_ENTRY__FLAGS:
			unsetFlags();
			return;
		case ScmPackage.FLOW_ENTRY__DESCRIPTION:
			unsetDescription();
			return;
		case ScmPackage.FLOW_ENTRY__TARGET_WORKSPACE:
			unsetTargetWorkspace();
			return;
		case ScmPackage.FLOW_ENTRY__REMOTE_DESCRIPTOR:
			unsetRemoteDescriptor();
			return;
		case ScmPackage.FLOW_ENTRY__COMPONENT_SCOPES:
			unsetComponentScopes();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmPackage.FLOW_ENTRY__FLAGS:
			return isSetFlags();
		case ScmPackage.FLOW_ENTRY__DESCRIPTION:
			return isSetDescription();
		case ScmPackage.FLOW_ENTRY__TARGET_WORKSPACE:
			return isSetTargetWorkspace();
		case ScmPackage.FLOW_ENTRY__REMOTE_DESCRIPTOR:
			return isSetRemoteDescriptor();
		case ScmPackage.FLOW_ENTRY__COMPONENT_SCOPES:
			return isSetComponentScopes();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Only flags and description are printed; the workspace, descriptor and component scopes are
	 * left out. A proxy prints only the inherited form.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (flags: "); //$NON-NLS-1$
		if ((eSetFlags & FLAGS_ESETFLAG) != 0) result.append(flags); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", description: "); //$NON-NLS-1$
		if ((eSetFlags & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	/**
	 * The target workspace handle serves as the flow node, so this is null whenever the target
	 * workspace is unset.
	 */
	public IFlowNodeHandle getFlowNode() {
		return getTargetWorkspace();
	}

	public void addComponent(IComponentHandle component) {
		getComponentScopes().add(component);
	}

	public void removeComponent(IComponentHandle component) {
		// The scope holds handles, which compare by identity: remove the one of the same item.
		for (Iterator<IComponentHandle> it = getComponentScopes().iterator(); it.hasNext();) {
			// Only the first handle with the same item id is removed; when none matches, the list
			// is left unchanged.
			if (it.next().sameItemId(component)) {
				it.remove();
				return;
			}
		}
	}

	/**
	 * Null when no descriptor is attached; otherwise the descriptor's repo root, which can itself
	 * be null if it was never set.
	 */
	public UUID getRemoteRepositoryIdentifier() {
		return remoteDescriptor == null ? null : remoteDescriptor.getRepoRoot();
	}

	public String getRemoteRepositoryURI() {
		return remoteDescriptor == null ? null : remoteDescriptor.getRepoURI();
	}
}
