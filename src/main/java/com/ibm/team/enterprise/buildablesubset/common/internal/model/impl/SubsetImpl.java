/*
 * Holds one buildable subset as an EMF model object with nine features: a label, a description,
 * build definition and owner references, a visibility, a transient flag, a contained criteria
 * object, a contained list of file descriptions and a string-to-string properties map. Each
 * single-valued feature keeps a "has been set" bit in the shared ALL_FLAGS integer, so an unset
 * feature can be told apart from one that holds its default value. The transient flag's value is
 * also stored there rather than in a field. Each setter and unsetter updates the value and its
 * bit, then sends an EMF notification if anyone is listening. The reflective eGet, eSet, eUnset
 * and eIsSet methods shift a feature ID by EOFFSET_CORRECTION, send it to the matching accessor,
 * and pass IDs they do not know to AuditableImpl.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model.impl;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelPackage;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Subset;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.SubsetHandle;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Visibility;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Subset</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.SubsetImpl#getLabel <em>Label</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.SubsetImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.SubsetImpl#getBuildDefinition <em>Build Definition</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.SubsetImpl#getOwner <em>Owner</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.SubsetImpl#getVisibility <em>Visibility</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.SubsetImpl#isTransientSubset <em>Transient Subset</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.SubsetImpl#getCriteria <em>Criteria</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.SubsetImpl#getFileDescs <em>File Descs</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.SubsetImpl#getProperties <em>Properties</em>}</li>
 * </ul>
 */
public class SubsetImpl extends AuditableImpl implements Subset {
	/**
	 * Bit flags holding the set state of the features and the value of the boolean feature.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * The default value of the '{@link #getLabel() <em>Label</em>}' attribute.
	 * @see #getLabel()
	 */
	protected static final String LABEL_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getLabel() <em>Label</em>}' attribute.
	 * @see #getLabel()
	 */
	protected String label = LABEL_EDEFAULT;

	/**
	 * This is true if the Label attribute has been set.
	 */
	protected static final int LABEL_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * @see #getDescription()
	 */
	protected static final String DESCRIPTION_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * @see #getDescription()
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * This is true if the Description attribute has been set.
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 15;

	/**
	 * The cached value of the '{@link #getBuildDefinition() <em>Build Definition</em>}' reference.
	 * @see #getBuildDefinition()
	 */
	protected IBuildDefinitionHandle buildDefinition;

	/**
	 * This is true if the Build Definition reference has been set.
	 */
	protected static final int BUILD_DEFINITION_ESETFLAG = 1 << 16;

	/**
	 * The cached value of the '{@link #getOwner() <em>Owner</em>}' reference.
	 * @see #getOwner()
	 */
	protected IContributorHandle owner;

	/**
	 * This is true if the Owner reference has been set.
	 */
	protected static final int OWNER_ESETFLAG = 1 << 17;

	/**
	 * The default value of the '{@link #getVisibility() <em>Visibility</em>}' attribute.
	 * @see #getVisibility()
	 */
	protected static final Visibility VISIBILITY_EDEFAULT = Visibility.PUBLIC_LITERAL;

	/**
	 * The cached value of the '{@link #getVisibility() <em>Visibility</em>}' attribute.
	 * @see #getVisibility()
	 */
	protected Visibility visibility = VISIBILITY_EDEFAULT;

	/**
	 * This is true if the Visibility attribute has been set.
	 */
	protected static final int VISIBILITY_ESETFLAG = 1 << 18;

	/**
	 * The default value of the '{@link #isTransientSubset() <em>Transient Subset</em>}' attribute.
	 * @see #isTransientSubset()
	 */
	protected static final boolean TRANSIENT_SUBSET_EDEFAULT = false;

	/**
	 * The flag holding the value of the Transient Subset attribute.
	 */
	protected static final int TRANSIENT_SUBSET_EFLAG = 1 << 19;

	/**
	 * This is true if the Transient Subset attribute has been set.
	 */
	protected static final int TRANSIENT_SUBSET_ESETFLAG = 1 << 20;

	/**
	 * The cached value of the '{@link #getCriteria() <em>Criteria</em>}' containment reference.
	 * @see #getCriteria()
	 */
	protected ICriteria criteria;

	/**
	 * This is true if the Criteria containment reference has been set.
	 */
	protected static final int CRITERIA_ESETFLAG = 1 << 21;

	/**
	 * The cached value of the '{@link #getFileDescs() <em>File Descs</em>}' containment reference list.
	 * @see #getFileDescs()
	 */
	protected EList fileDescs;

	/**
	 * The cached value of the '{@link #getProperties() <em>Properties</em>}' map.
	 * @see #getProperties()
	 */
	protected EMap properties;
	// Feature IDs below are written relative to 21, the ID of the Label feature.
	private static final int EOFFSET_CORRECTION = ModelPackage.Literals.SUBSET.getFeatureID(ModelPackage.Literals.SUBSET__LABEL) - 21;

	/**
	 * A new instance starts with its fields at their defaults and every set bit clear, so each
	 * feature reports unset until a setter runs.
	 */
	protected SubsetImpl() {
		super();
	}

	/**
	 * EMF uses the SUBSET class returned here for reflective feature lookup. The feature IDs used
	 * throughout this class are positions in that class.
	 */
	protected EClass eStaticClass() {
		return ModelPackage.Literals.SUBSET;
	}

	/**
	 * After unsetLabel this returns the empty default, the same value an explicit setLabel("")
	 * leaves. Only isSetLabel tells the two cases apart.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Null is stored as given and still raises the set bit. The old bit is read before it is
	 * raised so the notification can report whether this call turned the feature from unset to
	 * set: on a fresh object the first setLabel("A") reports true, and a following setLabel("B")
	 * reports false. Adding EOFFSET_CORRECTION turns the relative number 21 into the class's real
	 * feature ID.
	 */
	public void setLabel(String newLabel) {
		String oldLabel = label;
		label = newLabel;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		ALL_FLAGS |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldLabel, label, !oldLabelESet));
	}

	/**
	 * The old bit is read before it is cleared, so the UNSET notification reports whether a value
	 * had actually been set. The label then returns to the empty default.
	 */
	public void unsetLabel() {
		String oldLabel = label;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		ALL_FLAGS &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldLabel, LABEL_EDEFAULT, oldLabelESet));
	}

	public boolean isSetLabel() {
		if ((ALL_FLAGS & LABEL_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * This returns the cached description, which is the empty default both before any set and
	 * after unsetDescription.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * This follows the same pattern as setLabel under relative ID 22. A null value is stored and
	 * still counts as set.
	 */
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
	}

	/**
	 * This restores the empty default and clears the description's set bit. The notification
	 * reports whether the feature had been set.
	 */
	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	public boolean isSetDescription() {
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * A proxy is resolved on first access and the field is overwritten with the result, so later
	 * calls skip resolution. A RESOLVE notification is sent only when resolution returns a
	 * different object. The set bit is not touched here.
	 */
	public IBuildDefinitionHandle getBuildDefinition() {
		if (buildDefinition != null && ((EObject)buildDefinition).eIsProxy()) {
			InternalEObject oldBuildDefinition = (InternalEObject)buildDefinition;
			buildDefinition = (IBuildDefinitionHandle)eResolveProxy(oldBuildDefinition);
			if (buildDefinition != oldBuildDefinition) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 23 + EOFFSET_CORRECTION, oldBuildDefinition, buildDefinition));
			}
		}
		return buildDefinition;
	}

	/**
	 * This returns the field without resolving a proxy. eGet uses it when the caller asks for no
	 * resolution.
	 */
	public IBuildDefinitionHandle basicGetBuildDefinition() {
		return buildDefinition;
	}

	/**
	 * Setting null still marks the reference as set, so setBuildDefinition(null) leaves
	 * isSetBuildDefinition true. unsetBuildDefinition leaves it false.
	 */
	public void setBuildDefinition(IBuildDefinitionHandle newBuildDefinition) {
		IBuildDefinitionHandle oldBuildDefinition = buildDefinition;
		buildDefinition = newBuildDefinition;
		boolean oldBuildDefinitionESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldBuildDefinition, buildDefinition, !oldBuildDefinitionESet));
	}

	/**
	 * This clears both the reference and its set bit. The notification carries null as the new
	 * value and reports whether the reference had been set.
	 */
	public void unsetBuildDefinition() {
		IBuildDefinitionHandle oldBuildDefinition = buildDefinition;
		boolean oldBuildDefinitionESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
		buildDefinition = null;
		ALL_FLAGS &= ~BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldBuildDefinition, null, oldBuildDefinitionESet));
	}

	public boolean isSetBuildDefinition() {
		if ((ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * This resolves a proxy lazily, like getBuildDefinition, but under relative ID 24.
	 */
	public IContributorHandle getOwner() {
		if (owner != null && ((EObject)owner).eIsProxy()) {
			InternalEObject oldOwner = (InternalEObject)owner;
			owner = (IContributorHandle)eResolveProxy(oldOwner);
			if (owner != oldOwner) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 24 + EOFFSET_CORRECTION, oldOwner, owner));
			}
		}
		return owner;
	}

	/**
	 * This returns the owner field without resolving a proxy, for eGet calls made with resolve
	 * false.
	 */
	public IContributorHandle basicGetOwner() {
		return owner;
	}

	/**
	 * A null owner is stored and still counts as set, which is different from unsetOwner.
	 */
	public void setOwner(IContributorHandle newOwner) {
		IContributorHandle oldOwner = owner;
		owner = newOwner;
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
		ALL_FLAGS |= OWNER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldOwner, owner, !oldOwnerESet));
	}

	/**
	 * This clears the owner and its set bit, then notifies with null as the new value.
	 */
	public void unsetOwner() {
		IContributorHandle oldOwner = owner;
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
		owner = null;
		ALL_FLAGS &= ~OWNER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldOwner, null, oldOwnerESet));
	}

	public boolean isSetOwner() {
		if ((ALL_FLAGS & OWNER_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * This never returns null while only the methods shown here write the field, because
	 * setVisibility maps null to the default.
	 */
	public Visibility getVisibility() {
		return visibility;
	}

	/**
	 * A null argument is replaced by PUBLIC_LITERAL, but the set bit is still raised. So
	 * setVisibility(null) ends with PUBLIC and isSetVisibility true, while unsetVisibility ends
	 * with PUBLIC and false.
	 */
	public void setVisibility(Visibility newVisibility) {
		Visibility oldVisibility = visibility;
		visibility = newVisibility == null ? VISIBILITY_EDEFAULT : newVisibility;
		boolean oldVisibilityESet = (ALL_FLAGS & VISIBILITY_ESETFLAG) != 0;
		ALL_FLAGS |= VISIBILITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldVisibility, visibility, !oldVisibilityESet));
	}

	/**
	 * This restores PUBLIC_LITERAL and clears the set bit. The notification reports whether
	 * visibility had been set.
	 */
	public void unsetVisibility() {
		Visibility oldVisibility = visibility;
		boolean oldVisibilityESet = (ALL_FLAGS & VISIBILITY_ESETFLAG) != 0;
		visibility = VISIBILITY_EDEFAULT;
		ALL_FLAGS &= ~VISIBILITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldVisibility, VISIBILITY_EDEFAULT, oldVisibilityESet));
	}

	public boolean isSetVisibility() {
		if ((ALL_FLAGS & VISIBILITY_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * The value lives in bit 19 of ALL_FLAGS rather than in a field. It reads false whenever the
	 * feature is unset, because unsetTransientSubset clears the value bit as well.
	 */
	public boolean isTransientSubset() {
		if ((ALL_FLAGS & TRANSIENT_SUBSET_EFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * The value bit is updated first and the set bit second. The notification carries the old and
	 * new booleans, and it reports whether this was the first set.
	 */
	public void setTransientSubset(boolean newTransientSubset) {
		boolean oldTransientSubset = (ALL_FLAGS & TRANSIENT_SUBSET_EFLAG) != 0;
		if (newTransientSubset) ALL_FLAGS |= TRANSIENT_SUBSET_EFLAG;
		else ALL_FLAGS &= ~TRANSIENT_SUBSET_EFLAG;
		boolean oldTransientSubsetESet = (ALL_FLAGS & TRANSIENT_SUBSET_ESETFLAG) != 0;
		ALL_FLAGS |= TRANSIENT_SUBSET_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldTransientSubset, newTransientSubset, !oldTransientSubsetESet));
	}

	/**
	 * Both the value bit and the set bit are cleared, so the flag returns to its false default and
	 * reports unset.
	 */
	public void unsetTransientSubset() {
		boolean oldTransientSubset = (ALL_FLAGS & TRANSIENT_SUBSET_EFLAG) != 0;
		boolean oldTransientSubsetESet = (ALL_FLAGS & TRANSIENT_SUBSET_ESETFLAG) != 0;
		ALL_FLAGS &= ~TRANSIENT_SUBSET_EFLAG;
		ALL_FLAGS &= ~TRANSIENT_SUBSET_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldTransientSubset, TRANSIENT_SUBSET_EDEFAULT, oldTransientSubsetESet));
	}

	/**
	 * This reads the separate set bit, so an explicit setTransientSubset(false) reports true here
	 * even though the value equals the default.
	 */
	public boolean isSetTransientSubset() {
		if ((ALL_FLAGS & TRANSIENT_SUBSET_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * No proxy resolution happens here because the criteria is held by containment.
	 */
	public ICriteria getCriteria() {
		return criteria;
	}

	/**
	 * This changes only the field and its set bit, and it leaves the criteria's container link
	 * alone. The notification is added to the given chain, or becomes the chain when msgs is null.
	 * Nothing is sent here, so the caller must dispatch the returned chain.
	 */
	public NotificationChain basicSetCriteria(ICriteria newCriteria, NotificationChain msgs) {
		ICriteria oldCriteria = criteria;
		criteria = newCriteria;
		boolean oldCriteriaESet = (ALL_FLAGS & CRITERIA_ESETFLAG) != 0;
		ALL_FLAGS |= CRITERIA_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldCriteria, newCriteria, !oldCriteriaESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * When the object changes, the old criteria is first detached from this container and the new
	 * one attached, using the EOPPOSITE_FEATURE_BASE minus feature ID form that EMF uses for a
	 * container link without a named opposite. Notifications from both ends and from
	 * basicSetCriteria are collected in one chain and sent once, after every link has been
	 * updated.
	 */
	public void setCriteria(ICriteria newCriteria) {
		if (newCriteria != criteria) {
			NotificationChain msgs = null;
			if (criteria != null)
				msgs = ((InternalEObject)criteria).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (27 + EOFFSET_CORRECTION), null, msgs);
			if (newCriteria != null)
				msgs = ((InternalEObject)newCriteria).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (27 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicSetCriteria(newCriteria, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			// Passing the criteria already held, including null when none is held, moves nothing.
			// It only raises the set bit and sends a SET notification whose old and new values are
			// the same object.
			boolean oldCriteriaESet = (ALL_FLAGS & CRITERIA_ESETFLAG) != 0;
			ALL_FLAGS |= CRITERIA_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, newCriteria, newCriteria, !oldCriteriaESet));
		}
	}

	/**
	 * This nulls the field and clears the set bit without detaching anything. It is reached from
	 * unsetCriteria after the detach, and from eInverseRemove when the contained criteria is taken
	 * away from the other side.
	 */
	public NotificationChain basicUnsetCriteria(NotificationChain msgs) {
		ICriteria oldCriteria = criteria;
		criteria = null;
		boolean oldCriteriaESet = (ALL_FLAGS & CRITERIA_ESETFLAG) != 0;
		ALL_FLAGS &= ~CRITERIA_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldCriteria, null, oldCriteriaESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * An existing criteria is detached from this container before the field is cleared. With no
	 * criteria, only the set bit is cleared, and the notification carries null as both old and new
	 * values.
	 */
	public void unsetCriteria() {
		if (criteria != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)criteria).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (27 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicUnsetCriteria(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldCriteriaESet = (ALL_FLAGS & CRITERIA_ESETFLAG) != 0;
			ALL_FLAGS &= ~CRITERIA_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, null, null, oldCriteriaESet));
		}
	}

	public boolean isSetCriteria() {
		if ((ALL_FLAGS & CRITERIA_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * The list is created on first access, typed to ISubsetFileDesc and bound to relative feature
	 * 28. Adding an element makes this subset its container. The list's Unsettable variant keeps
	 * its own set state, which is separate from ALL_FLAGS.
	 */
	public List getFileDescs() {
		if (fileDescs == null) {
			fileDescs = new EObjectContainmentEList.Unsettable(ISubsetFileDesc.class, this, 28 + EOFFSET_CORRECTION);
		}
		return fileDescs;
	}

	/**
	 * When the list has never been created there is nothing to unset, so the call does nothing.
	 * Otherwise the list's own unset runs.
	 */
	public void unsetFileDescs() {
		if (fileDescs != null) ((InternalEList.Unsettable)fileDescs).unset();
	}

	/**
	 * This reports false until getFileDescs has created the list. After that it reports the list's
	 * own set state.
	 */
	public boolean isSetFileDescs() {
		if (fileDescs != null) return ((InternalEList.Unsettable)fileDescs).isSet();
		return false;
	}

	/**
	 * The EcoreEMap is built on first access and stores StringToStringMapEntryImpl entries
	 * contained under relative feature 29. Callers get its Map view. eGet and eSet reach the
	 * underlying EMap through eMap().
	 */
	public Map getProperties() {
		if (properties == null) {
			properties = new EcoreEMap.Unsettable(ModelPackage.Literals.STRING_TO_STRING_MAP_ENTRY, StringToStringMapEntryImpl.class, this, 29 + EOFFSET_CORRECTION);
		}
		return properties.map();
	}

	/**
	 * This does nothing when the map was never created. Otherwise it unsets the map's backing
	 * entry list.
	 */
	public void unsetProperties() {
		if (properties != null) ((InternalEList.Unsettable)properties).unset();
	}

	/**
	 * This reports false until getProperties has created the map, and after that the backing
	 * list's own set state.
	 */
	public boolean isSetProperties() {
		if (properties != null) return ((InternalEList.Unsettable)properties).isSet();
		return false;
	}

	/**
	 * This is called when a contained object leaves this subset from its own side, so the removal
	 * here must not call back into that object. For that reason the criteria is only nulled
	 * through basicUnsetCriteria, and file descs and map entries are removed with basicRemove.
	 * Other features go to AuditableImpl.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 27:
				return basicUnsetCriteria(msgs);
			case 28:
				return ((InternalEList)getFileDescs()).basicRemove(otherEnd, msgs);
			case 29:
				return ((InternalEList)((EMap.InternalMapView)getProperties()).eMap()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * Subtracting EOFFSET_CORRECTION turns the real ID back into a relative case number: if
	 * Label's real ID were 25, the correction would be 4, and ID 27 would select case 23, the
	 * build definition. The resolve flag chooses a proxy-resolving getter over basicGet. The
	 * transient flag is boxed, and properties are returned as the EMap for coreType and as the Map
	 * view otherwise.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return getLabel();
			case 22:
				return getDescription();
			case 23:
				if (resolve) return getBuildDefinition();
				return basicGetBuildDefinition();
			case 24:
				if (resolve) return getOwner();
				return basicGetOwner();
			case 25:
				return getVisibility();
			case 26:
				return isTransientSubset() ? Boolean.TRUE : Boolean.FALSE;
			case 27:
				return getCriteria();
			case 28:
				return getFileDescs();
			case 29:
				if (coreType) return ((EMap.InternalMapView)getProperties()).eMap();
				else return getProperties();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * For file descs the list is cleared and refilled, so it ends up holding exactly the given
	 * collection's elements. Properties are replaced through the EMap's Setting. Case 26 unboxes
	 * newValue, so it must be a non-null Boolean.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				setLabel((String)newValue);
				return;
			case 22:
				setDescription((String)newValue);
				return;
			case 23:
				setBuildDefinition((IBuildDefinitionHandle)newValue);
				return;
			case 24:
				setOwner((IContributorHandle)newValue);
				return;
			case 25:
				setVisibility((Visibility)newValue);
				return;
			case 26:
				setTransientSubset((Boolean)newValue);
				return;
			case 27:
				setCriteria((ICriteria)newValue);
				return;
			case 28: {
				getFileDescs().clear();
				getFileDescs().addAll((Collection)newValue);
				return;
			}
			case 29:
				((EStructuralFeature.Setting)((EMap.InternalMapView)getProperties()).eMap()).set(newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case calls the matching unset method, so reflective unsets clear the same bits and send
	 * the same notifications as direct calls.
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				unsetLabel();
				return;
			case 22:
				unsetDescription();
				return;
			case 23:
				unsetBuildDefinition();
				return;
			case 24:
				unsetOwner();
				return;
			case 25:
				unsetVisibility();
				return;
			case 26:
				unsetTransientSubset();
				return;
			case 27:
				unsetCriteria();
				return;
			case 28:
				unsetFileDescs();
				return;
			case 29:
				unsetProperties();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * The answer comes from set bits or the collections' own set state rather than from comparing
	 * against defaults. So a label explicitly set to "" reports true.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return isSetLabel();
			case 22:
				return isSetDescription();
			case 23:
				return isSetBuildDefinition();
			case 24:
				return isSetOwner();
			case 25:
				return isSetVisibility();
			case 26:
				return isSetTransientSubset();
			case 27:
				return isSetCriteria();
			case 28:
				return isSetFileDescs();
			case 29:
				return isSetProperties();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * This maps a feature ID declared on a supertype or interface to this class's ID.
	 * ISubsetHandle, SubsetHandle and ISubset contribute no features here and yield -1. Subset's
	 * features keep their IDs unchanged, and any other class is passed to the superclass.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ISubsetHandle.class) {
			return -1;
		}
		if (baseClass == SubsetHandle.class) {
			return -1;
		}
		if (baseClass == ISubset.class) {
			return -1;
		}
		if (baseClass == Subset.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				case 23: return 23 + EOFFSET_CORRECTION;
				case 24: return 24 + EOFFSET_CORRECTION;
				case 25: return 25 + EOFFSET_CORRECTION;
				case 26: return 26 + EOFFSET_CORRECTION;
				case 27: return 27 + EOFFSET_CORRECTION;
				case 28: return 28 + EOFFSET_CORRECTION;
				case 29: return 29 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * A proxy shows only the superclass text. Otherwise the text lists the label, description,
	 * visibility and transient flag, printing "<unset>" for any whose set bit is clear.
	 * References, criteria, file descs and properties are left out.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (label: ");
		if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(", visibility: ");
		if ((ALL_FLAGS & VISIBILITY_ESETFLAG) != 0) result.append(visibility); else result.append("<unset>");
		result.append(", transientSubset: ");
		if ((ALL_FLAGS & TRANSIENT_SUBSET_ESETFLAG) != 0) result.append((ALL_FLAGS & TRANSIENT_SUBSET_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // SubsetImpl
