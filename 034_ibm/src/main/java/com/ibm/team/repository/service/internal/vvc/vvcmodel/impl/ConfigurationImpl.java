/*
 * Holds the state of one configuration item as an EMF object with eleven features: id, name,
 * description, parent, creation time, type, archived flag, dependents, context, component and
 * creator. Every single-valued feature follows one cycle. Its setter stores the value and turns on
 * a per-feature bit in ALL_FLAGS, its unset method restores the default and clears that bit, and
 * its isSet method reads only the bit. Each setter and unset method sends an EMF notification when
 * listeners need one. The reflective eGet, eSet, eUnset and eIsSet shift the incoming feature ID
 * by EOFFSET_CORRECTION, route it to these accessors and hand other IDs to SimpleItemImpl.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ConfigurationImpl extends SimpleItemImpl implements Configuration {

	protected ConfigurationImpl() {
		super();
	}

	/**
	 * Bit set shared by all features. Bits 11 to 16 and 18 to 21 mark which features have been
	 * set, and bit 17 holds the archived value itself; the code here never touches bits 0 to 10.
	 */
	protected int ALL_FLAGS = 0;

	protected EClass eStaticClass() {
		return VvcmodelPackage.Literals.CONFIGURATION;
	}

	protected static final String ID_EDEFAULT = null;
	protected String id = ID_EDEFAULT;
	/**
	 * Bit 11 of ALL_FLAGS. It stays on after setId(null), so whether id is set is tracked apart
	 * from its value.
	 */
	protected static final int ID_ESETFLAG = 1 << 11;

	public String getId() {
		return id;
	}

	/**
	 * The old set bit is read before the bit is turned on, so the notification's last argument is
	 * true only on the first set after construction or unset. For a fresh object, setId("a")
	 * reports old value null, new value "a" and true; a second setId then reports false.
	 */
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		
		boolean oldIdESet = (ALL_FLAGS &  ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, VvcmodelPackage.CONFIGURATION__ID + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
	}

	/**
	 * Restores null and clears bit 11. The notification flags a set-state change only if the bit
	 * was on, so unsetting an id that is already unset reports false.
	 */
	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS &  ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, VvcmodelPackage.CONFIGURATION__ID + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
	}

	/**
	 * Reads the bit, not the value: after setId(null) this returns true although getId() is null.
	 */
	public boolean isSetId() {
		if ((ALL_FLAGS &  ID_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * Name (bit 12) and description (bit 13) follow the same set, unset and isSet cycle as id,
	 * including counting a null argument as set.
	 */
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	protected static final int NAME_ESETFLAG = 1 << 12;

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		
		boolean oldNameESet = (ALL_FLAGS &  NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, VvcmodelPackage.CONFIGURATION__NAME + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS &  NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, VvcmodelPackage.CONFIGURATION__NAME + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		if ((ALL_FLAGS &  NAME_ESETFLAG) != 0) return true;
		return false;
	}

	protected static final String DESCRIPTION_EDEFAULT = null;
	protected String description = DESCRIPTION_EDEFAULT;
	protected static final int DESCRIPTION_ESETFLAG = 1 << 13;

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		
		boolean oldDescriptionESet = (ALL_FLAGS &  DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, VvcmodelPackage.CONFIGURATION__DESCRIPTION + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
	}

	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS &  DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, VvcmodelPackage.CONFIGURATION__DESCRIPTION + EOFFSET_CORRECTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	public boolean isSetDescription() {
		if ((ALL_FLAGS &  DESCRIPTION_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * Parent reference; it can hold an unresolved proxy until getParent() resolves it. Its set
	 * state lives in bit 14.
	 */
	protected IConfigurationHandle parent;
	protected static final int PARENT_ESETFLAG = 1 << 14;

	/**
	 * When the stored parent is a proxy, it is resolved through eResolveProxy and the field is
	 * overwritten with the result, so later calls skip resolution. A RESOLVE notification goes out
	 * only when resolution yields a different object, and the set bit is left as it was.
	 */
	public IConfigurationHandle getParent() {
		if (parent != null && ((EObject)parent).eIsProxy()) {
			InternalEObject oldParent = (InternalEObject)parent;
			parent = (IConfigurationHandle)eResolveProxy(oldParent);
			if (parent != oldParent) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, VvcmodelPackage.CONFIGURATION__PARENT + EOFFSET_CORRECTION, oldParent, parent));
			}
		}
		return parent;
	}

	/**
	 * Returns the stored reference as is, which may still be a proxy; eGet takes this path when
	 * resolve is false.
	 */
	public IConfigurationHandle basicGetParent() {
		return parent;
	}

	public void setParent(IConfigurationHandle newParent) {
		IConfigurationHandle oldParent = parent;
		parent = newParent;
		
		boolean oldParentESet = (ALL_FLAGS &  PARENT_ESETFLAG) != 0;
		ALL_FLAGS |= PARENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, VvcmodelPackage.CONFIGURATION__PARENT + EOFFSET_CORRECTION, oldParent, parent, !oldParentESet));
	}

	/**
	 * References have no EDEFAULT constant, so unsetting writes null directly and clears bit 14.
	 */
	public void unsetParent() {
		IConfigurationHandle oldParent = parent;
		boolean oldParentESet = (ALL_FLAGS &  PARENT_ESETFLAG) != 0;
		parent = null;
		ALL_FLAGS &= ~PARENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, VvcmodelPackage.CONFIGURATION__PARENT + EOFFSET_CORRECTION, oldParent, null, oldParentESet));
	}

	public boolean isSetParent() {
		if ((ALL_FLAGS &  PARENT_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * Creation time uses bit 15 and defaults to null, with the same cycle as id.
	 */
	protected static final Timestamp CREATION_TIME_EDEFAULT = null;
	protected Timestamp creationTime = CREATION_TIME_EDEFAULT;
	protected static final int CREATION_TIME_ESETFLAG = 1 << 15;

	public Timestamp getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Timestamp newCreationTime) {
		Timestamp oldCreationTime = creationTime;
		creationTime = newCreationTime;
		
		boolean oldCreationTimeESet = (ALL_FLAGS &  CREATION_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= CREATION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, VvcmodelPackage.CONFIGURATION__CREATION_TIME + EOFFSET_CORRECTION, oldCreationTime, creationTime, !oldCreationTimeESet));
	}

	public void unsetCreationTime() {
		Timestamp oldCreationTime = creationTime;
		boolean oldCreationTimeESet = (ALL_FLAGS &  CREATION_TIME_ESETFLAG) != 0;
		creationTime = CREATION_TIME_EDEFAULT;
		ALL_FLAGS &= ~CREATION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, VvcmodelPackage.CONFIGURATION__CREATION_TIME + EOFFSET_CORRECTION, oldCreationTime, CREATION_TIME_EDEFAULT, oldCreationTimeESet));
	}

	public boolean isSetCreationTime() {
		if ((ALL_FLAGS &  CREATION_TIME_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * Unlike the other features, the default here is a real value, so a fresh object already
	 * returns a stream type while isSetType() is still false.
	 */
	protected static final ConfigurationType TYPE_EDEFAULT = ConfigurationType.STREAM_LITERAL;
	protected ConfigurationType type = TYPE_EDEFAULT;
	protected static final int TYPE_ESETFLAG = 1 << 16;

	public ConfigurationType getType() {
		return type;
	}

	public void setType(ConfigurationType newType) {
		ConfigurationType oldType = type;
		// A null argument is replaced by the default, so getType() does not return null through
		// these accessors, and setType(null) still turns the set bit on.
		type = newType == null ? TYPE_EDEFAULT : newType;
		
		boolean oldTypeESet = (ALL_FLAGS &  TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, VvcmodelPackage.CONFIGURATION__TYPE + EOFFSET_CORRECTION, oldType, type, !oldTypeESet));
	}

	/**
	 * Resets to the stream default rather than to null, then clears bit 16.
	 */
	public void unsetType() {
		ConfigurationType oldType = type;
		boolean oldTypeESet = (ALL_FLAGS &  TYPE_ESETFLAG) != 0;
		type = TYPE_EDEFAULT;
		ALL_FLAGS &= ~TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, VvcmodelPackage.CONFIGURATION__TYPE + EOFFSET_CORRECTION, oldType, TYPE_EDEFAULT, oldTypeESet));
	}

	public boolean isSetType() {
		if ((ALL_FLAGS &  TYPE_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * Archived has no field of its own: bit 17 holds its value and bit 18 records whether it was
	 * set, so a cleared bit 17 matches the false default.
	 */
	protected static final boolean ARCHIVED_EDEFAULT = false;
	protected static final int ARCHIVED_EFLAG = 1 << 17;
	protected static final int ARCHIVED_ESETFLAG = 1 << 18;

	public boolean isArchived() {
		return (ALL_FLAGS &  ARCHIVED_EFLAG) != 0;
	}

	/**
	 * The notification's new value is the argument itself. For example, setArchived(true) on a
	 * fresh object turns bit 17 from 0 to 1 and reports old false, new true and a set-state change
	 * of true.
	 */
	public void setArchived(boolean newArchived) {
		boolean oldArchived = (ALL_FLAGS &  ARCHIVED_EFLAG) != 0;
		if (newArchived) ALL_FLAGS |= ARCHIVED_EFLAG; else ALL_FLAGS &= ~ARCHIVED_EFLAG;
		boolean oldArchivedESet = (ALL_FLAGS &  ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS |= ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, VvcmodelPackage.CONFIGURATION__ARCHIVED + EOFFSET_CORRECTION, oldArchived, newArchived, !oldArchivedESet));
	}

	public void unsetArchived() {
		boolean oldArchived = (ALL_FLAGS &  ARCHIVED_EFLAG) != 0;
		boolean oldArchivedESet = (ALL_FLAGS &  ARCHIVED_ESETFLAG) != 0;
		// Clearing bit 17 restores the false default; the next line then drops the set mark in bit
		// 18.
		ALL_FLAGS &= ~ARCHIVED_EFLAG;
		ALL_FLAGS &= ~ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, VvcmodelPackage.CONFIGURATION__ARCHIVED + EOFFSET_CORRECTION, oldArchived, ARCHIVED_EDEFAULT, oldArchivedESet));
	}

	public boolean isSetArchived() {
		if ((ALL_FLAGS &  ARCHIVED_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * Created lazily by getDependents(), so it stays null until the first call or an eSet or eGet
	 * on this feature.
	 */
	protected EList dependents;

	public List getDependents() {
		if (dependents == null) {
			// The list holds IConfigurationHandle elements, resolves proxies as elements are read
			// and tracks its own set state. It reports changes under this feature's
			// offset-corrected ID.
			dependents = new EObjectResolvingEList.Unsettable(IConfigurationHandle.class, this, VvcmodelPackage.CONFIGURATION__DEPENDENTS + EOFFSET_CORRECTION);
		}
		return dependents;
	}

	public void unsetDependents() {
		// A list that was never created is left null, so nothing is notified and isSetDependents()
		// stays false.
		if (dependents != null) ((InternalEList.Unsettable)dependents).unset();
	}

	public boolean isSetDependents() {
		// Set state comes from the list's own flag, not from ALL_FLAGS, and is false while the
		// list does not exist.
		if (dependents != null) return ((InternalEList.Unsettable)dependents).isSet();
		return false;
	}

	/**
	 * Context uses bit 19 and defaults to null, following the same cycle as id.
	 */
	protected static final UUID CONTEXT_EDEFAULT = null;
	protected UUID context = CONTEXT_EDEFAULT;
	protected static final int CONTEXT_ESETFLAG = 1 << 19;

	public UUID getContext() {
		return context;
	}

	public void setContext(UUID newContext) {
		UUID oldContext = context;
		context = newContext;
		
		boolean oldContextESet = (ALL_FLAGS &  CONTEXT_ESETFLAG) != 0;
		ALL_FLAGS |= CONTEXT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, VvcmodelPackage.CONFIGURATION__CONTEXT + EOFFSET_CORRECTION, oldContext, context, !oldContextESet));
	}

	public void unsetContext() {
		UUID oldContext = context;
		boolean oldContextESet = (ALL_FLAGS &  CONTEXT_ESETFLAG) != 0;
		context = CONTEXT_EDEFAULT;
		ALL_FLAGS &= ~CONTEXT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, VvcmodelPackage.CONFIGURATION__CONTEXT + EOFFSET_CORRECTION, oldContext, CONTEXT_EDEFAULT, oldContextESet));
	}

	public boolean isSetContext() {
		if ((ALL_FLAGS &  CONTEXT_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * Component reference with set bit 20; like parent, it may hold a proxy until getComponent()
	 * resolves it.
	 */
	protected IComponentHandle component;
	protected static final int COMPONENT_ESETFLAG = 1 << 20;

	/**
	 * Resolves a proxy component the same way getParent() does, replacing the field and notifying
	 * only when the resolved object differs.
	 */
	public IComponentHandle getComponent() {
		if (component != null && ((EObject)component).eIsProxy()) {
			InternalEObject oldComponent = (InternalEObject)component;
			component = (IComponentHandle)eResolveProxy(oldComponent);
			if (component != oldComponent) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, VvcmodelPackage.CONFIGURATION__COMPONENT + EOFFSET_CORRECTION, oldComponent, component));
			}
		}
		return component;
	}

	public IComponentHandle basicGetComponent() {
		return component;
	}

	public void setComponent(IComponentHandle newComponent) {
		IComponentHandle oldComponent = component;
		component = newComponent;
		
		boolean oldComponentESet = (ALL_FLAGS &  COMPONENT_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, VvcmodelPackage.CONFIGURATION__COMPONENT + EOFFSET_CORRECTION, oldComponent, component, !oldComponentESet));
	}

	public void unsetComponent() {
		IComponentHandle oldComponent = component;
		boolean oldComponentESet = (ALL_FLAGS &  COMPONENT_ESETFLAG) != 0;
		component = null;
		ALL_FLAGS &= ~COMPONENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, VvcmodelPackage.CONFIGURATION__COMPONENT + EOFFSET_CORRECTION, oldComponent, null, oldComponentESet));
	}

	public boolean isSetComponent() {
		if ((ALL_FLAGS &  COMPONENT_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * Creator reference with set bit 21, resolved lazily by getCreator() like parent and
	 * component.
	 */
	protected IContributorHandle creator;
	protected static final int CREATOR_ESETFLAG = 1 << 21;

	public IContributorHandle getCreator() {
		if (creator != null && ((EObject)creator).eIsProxy()) {
			InternalEObject oldCreator = (InternalEObject)creator;
			creator = (IContributorHandle)eResolveProxy(oldCreator);
			if (creator != oldCreator) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, VvcmodelPackage.CONFIGURATION__CREATOR + EOFFSET_CORRECTION, oldCreator, creator));
			}
		}
		return creator;
	}

	public IContributorHandle basicGetCreator() {
		return creator;
	}

	public void setCreator(IContributorHandle newCreator) {
		IContributorHandle oldCreator = creator;
		creator = newCreator;
		
		boolean oldCreatorESet = (ALL_FLAGS &  CREATOR_ESETFLAG) != 0;
		ALL_FLAGS |= CREATOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, VvcmodelPackage.CONFIGURATION__CREATOR + EOFFSET_CORRECTION, oldCreator, creator, !oldCreatorESet));
	}

	public void unsetCreator() {
		IContributorHandle oldCreator = creator;
		boolean oldCreatorESet = (ALL_FLAGS &  CREATOR_ESETFLAG) != 0;
		creator = null;
		ALL_FLAGS &= ~CREATOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, VvcmodelPackage.CONFIGURATION__CREATOR + EOFFSET_CORRECTION, oldCreator, null, oldCreatorESet));
	}

	public boolean isSetCreator() {
		if ((ALL_FLAGS &  CREATOR_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * Shift between the feature IDs this EClass assigns at runtime and the package constants used
	 * in the switches: the runtime ID of the id feature minus 17. If getFeatureID returns 17, the
	 * shift is 0. If it returns 20, the shift is 3, so eGet(20, ...) is matched as 17 and each
	 * notification adds 3 back.
	 */
	private static final int EOFFSET_CORRECTION = 
		VvcmodelPackage.Literals.CONFIGURATION.getFeatureID(VvcmodelPackage.Literals.CONFIGURATION__ID) - 17;

	/**
	 * For the three references, the resolve flag chooses between the proxy-resolving getter and
	 * the basic getter. Archived is boxed from bit 17, and a dependents lookup creates the list if
	 * needed.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case VvcmodelPackage.CONFIGURATION__ID:
				return getId();
			case VvcmodelPackage.CONFIGURATION__NAME:
				return getName();
			case VvcmodelPackage.CONFIGURATION__DESCRIPTION:
				return getDescription();
			case VvcmodelPackage.CONFIGURATION__PARENT:
				if (resolve) return getParent();
				return basicGetParent();
			case VvcmodelPackage.CONFIGURATION__CREATION_TIME:
				return getCreationTime();
			case VvcmodelPackage.CONFIGURATION__TYPE:
				return getType();
			case VvcmodelPackage.CONFIGURATION__ARCHIVED:
				return isArchived() ? Boolean.TRUE : Boolean.FALSE;
			case VvcmodelPackage.CONFIGURATION__DEPENDENTS:
				return getDependents();
			case VvcmodelPackage.CONFIGURATION__CONTEXT:
				return getContext();
			case VvcmodelPackage.CONFIGURATION__COMPONENT:
				if (resolve) return getComponent();
				return basicGetComponent();
			case VvcmodelPackage.CONFIGURATION__CREATOR:
				if (resolve) return getCreator();
				return basicGetCreator();
		}
		// IDs that match none of the eleven cases go to SimpleItemImpl.
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Casts newValue to each feature's type, so a value of the wrong type raises
	 * ClassCastException, and archived needs a non-null Boolean to unbox.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case VvcmodelPackage.CONFIGURATION__ID:
				setId((String)newValue);
				return;
			case VvcmodelPackage.CONFIGURATION__NAME:
				setName((String)newValue);
				return;
			case VvcmodelPackage.CONFIGURATION__DESCRIPTION:
				setDescription((String)newValue);
				return;
			case VvcmodelPackage.CONFIGURATION__PARENT:
				setParent((IConfigurationHandle)newValue);
				return;
			case VvcmodelPackage.CONFIGURATION__CREATION_TIME:
				setCreationTime((Timestamp)newValue);
				return;
			case VvcmodelPackage.CONFIGURATION__TYPE:
				setType((ConfigurationType)newValue);
				return;
			case VvcmodelPackage.CONFIGURATION__ARCHIVED:
				setArchived(((Boolean)newValue).booleanValue());
				return;
			case VvcmodelPackage.CONFIGURATION__DEPENDENTS:
				// Dependents are replaced in place: the existing list is cleared and refilled, so
				// the same list instance and its notifications are kept.
				getDependents().clear();
				getDependents().addAll((Collection)newValue);
				return;
			case VvcmodelPackage.CONFIGURATION__CONTEXT:
				setContext((UUID)newValue);
				return;
			case VvcmodelPackage.CONFIGURATION__COMPONENT:
				setComponent((IComponentHandle)newValue);
				return;
			case VvcmodelPackage.CONFIGURATION__CREATOR:
				setCreator((IContributorHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case calls the matching unset method, which restores the default, clears the bit and
	 * notifies. For dependents, only a list that already exists is unset.
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case VvcmodelPackage.CONFIGURATION__ID:
				unsetId();
				return;
			case VvcmodelPackage.CONFIGURATION__NAME:
				unsetName();
				return;
			case VvcmodelPackage.CONFIGURATION__DESCRIPTION:
				unsetDescription();
				return;
			case VvcmodelPackage.CONFIGURATION__PARENT:
				unsetParent();
				return;
			case VvcmodelPackage.CONFIGURATION__CREATION_TIME:
				unsetCreationTime();
				return;
			case VvcmodelPackage.CONFIGURATION__TYPE:
				unsetType();
				return;
			case VvcmodelPackage.CONFIGURATION__ARCHIVED:
				unsetArchived();
				return;
			case VvcmodelPackage.CONFIGURATION__DEPENDENTS:
				unsetDependents();
				return;
			case VvcmodelPackage.CONFIGURATION__CONTEXT:
				unsetContext();
				return;
			case VvcmodelPackage.CONFIGURATION__COMPONENT:
				unsetComponent();
				return;
			case VvcmodelPackage.CONFIGURATION__CREATOR:
				unsetCreator();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the set bits and the list's own flag, so a feature explicitly set to its
	 * default value still counts as set.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case VvcmodelPackage.CONFIGURATION__ID:
				return isSetId();
			case VvcmodelPackage.CONFIGURATION__NAME:
				return isSetName();
			case VvcmodelPackage.CONFIGURATION__DESCRIPTION:
				return isSetDescription();
			case VvcmodelPackage.CONFIGURATION__PARENT:
				return isSetParent();
			case VvcmodelPackage.CONFIGURATION__CREATION_TIME:
				return isSetCreationTime();
			case VvcmodelPackage.CONFIGURATION__TYPE:
				return isSetType();
			case VvcmodelPackage.CONFIGURATION__ARCHIVED:
				return isSetArchived();
			case VvcmodelPackage.CONFIGURATION__DEPENDENTS:
				return isSetDependents();
			case VvcmodelPackage.CONFIGURATION__CONTEXT:
				return isSetContext();
			case VvcmodelPackage.CONFIGURATION__COMPONENT:
				return isSetComponent();
			case VvcmodelPackage.CONFIGURATION__CREATOR:
				return isSetCreator();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * For the three handle and interface types, every ID maps to -1, meaning no matching feature
	 * here. For Configuration, each of the eleven IDs maps to itself, since subtracting and
	 * re-adding the shift cancels out, and any other ID maps to -1.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IConfigurationHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == ConfigurationHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == IConfiguration.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == Configuration.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case VvcmodelPackage.CONFIGURATION__ID: return VvcmodelPackage.CONFIGURATION__ID + EOFFSET_CORRECTION;
				case VvcmodelPackage.CONFIGURATION__NAME: return VvcmodelPackage.CONFIGURATION__NAME + EOFFSET_CORRECTION;
				case VvcmodelPackage.CONFIGURATION__DESCRIPTION: return VvcmodelPackage.CONFIGURATION__DESCRIPTION + EOFFSET_CORRECTION;
				case VvcmodelPackage.CONFIGURATION__PARENT: return VvcmodelPackage.CONFIGURATION__PARENT + EOFFSET_CORRECTION;
				case VvcmodelPackage.CONFIGURATION__CREATION_TIME: return VvcmodelPackage.CONFIGURATION__CREATION_TIME + EOFFSET_CORRECTION;
				case VvcmodelPackage.CONFIGURATION__TYPE: return VvcmodelPackage.CONFIGURATION__TYPE + EOFFSET_CORRECTION;
				case VvcmodelPackage.CONFIGURATION__ARCHIVED: return VvcmodelPackage.CONFIGURATION__ARCHIVED + EOFFSET_CORRECTION;
				case VvcmodelPackage.CONFIGURATION__DEPENDENTS: return VvcmodelPackage.CONFIGURATION__DEPENDENTS + EOFFSET_CORRECTION;
				case VvcmodelPackage.CONFIGURATION__CONTEXT: return VvcmodelPackage.CONFIGURATION__CONTEXT + EOFFSET_CORRECTION;
				case VvcmodelPackage.CONFIGURATION__COMPONENT: return VvcmodelPackage.CONFIGURATION__COMPONENT + EOFFSET_CORRECTION;
				case VvcmodelPackage.CONFIGURATION__CREATOR: return VvcmodelPackage.CONFIGURATION__CREATOR + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * A proxy prints only the inherited form. Otherwise only attribute values appear, each shown
	 * as <unset> when its bit is off; parent, dependents, component and creator are left out.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		if ((ALL_FLAGS &  ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS &  NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS &  DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(", creationTime: ");
		if ((ALL_FLAGS &  CREATION_TIME_ESETFLAG) != 0) result.append(creationTime); else result.append("<unset>");
		result.append(", type: ");
		if ((ALL_FLAGS &  TYPE_ESETFLAG) != 0) result.append(type); else result.append("<unset>");
		result.append(", archived: ");
		// Prints the value from bit 17 only when set bit 18 is on.
		if ((ALL_FLAGS &  ARCHIVED_ESETFLAG) != 0) result.append((ALL_FLAGS &  ARCHIVED_EFLAG) != 0); else result.append("<unset>");
		result.append(", context: ");
		if ((ALL_FLAGS &  CONTEXT_ESETFLAG) != 0) result.append(context); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

    /**
     * Casts the resolved parent. A parent that is not a ConfigurationHandle raises
     * ClassCastException, while null passes through.
     */
    public ConfigurationHandle getFullParent() {
        return (ConfigurationHandle) getParent();
    }

    /**
     * Tests the type's numeric value: 0 here, 1 in isBaseline(). A type with any other value makes
     * both methods return false.
     */
    public boolean isStream() {
        if (getType().getValue() == 0) return true;
        return false;
    }

    public boolean isBaseline() {
        if (getType().getValue() == 1) return true;
        return false;
    }

    /**
     * Only baselines count as immutable; streams and any other type are treated as changeable.
     */
    public boolean isImmutableConfiguration() {
        return isBaseline();
    }
}
