/*
 * Implements the EMF model object for a packaged resource: twelve single-valued attributes, a
 * lazily created properties map and three handle references, each with get, set, unset and isSet
 * methods. Every attribute and reference except the map keeps its explicitly-set state in its own
 * bit of the shared int ALL_FLAGS. A value set to null or to its default therefore still counts as
 * set. Each mutator updates the field and flag first, then sends a SET, UNSET or RESOLVE
 * notification only when listeners need one. The reflective eGet, eSet, eUnset and eIsSet methods
 * subtract eOFFSET_CORRECTION from the incoming feature ID and dispatch local numbers 1 through 16
 * to the typed methods; other IDs go to the superclass.
 */
package com.ibm.team.enterprise.packaging.common.internal.model.impl;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.packaging.common.internal.model.ModelPackage;
import com.ibm.team.enterprise.packaging.common.internal.model.Resource;
import com.ibm.team.enterprise.packaging.common.model.IResource;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Resource</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ResourceImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ResourceImpl#getType <em>Type</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ResourceImpl#getCreationTimestamp <em>Creation Timestamp</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ResourceImpl#getLastModifiedTimestamp <em>Last Modified Timestamp</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ResourceImpl#getIbmiType <em>IBMi Type</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ResourceImpl#getIbmiAttribute <em>IBMi Attribute</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ResourceImpl#getSize <em>Size</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ResourceImpl#getTag <em>Tag</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ResourceImpl#getPackageName <em>Package Name</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ResourceImpl#getMissing <em>Missing</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ResourceImpl#getDeployType <em>Deploy Type</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ResourceImpl#getVersionId <em>Version Id</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ResourceImpl#getProperties <em>Properties</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ResourceImpl#getWorkitem <em>Workitem</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ResourceImpl#getPackageDefinition <em>Package Definition</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ResourceImpl#getPackageResult <em>Package Result</em>}</li>
 * </ul>
 */
public class ResourceImpl extends HelperImpl implements Resource {
	/**
	 * Bit flags recording which features have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * This is true if the Name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getType() <em>Type</em>}' attribute.
	 * @see #getType()
	 */
	protected static final String TYPE_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
	 * @see #getType()
	 */
	protected String type = TYPE_EDEFAULT;

	/**
	 * This is true if the Type attribute has been set.
	 */
	protected static final int TYPE_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getCreationTimestamp() <em>Creation Timestamp</em>}' attribute.
	 * @see #getCreationTimestamp()
	 */
	protected static final String CREATION_TIMESTAMP_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getCreationTimestamp() <em>Creation Timestamp</em>}' attribute.
	 * @see #getCreationTimestamp()
	 */
	protected String creationTimestamp = CREATION_TIMESTAMP_EDEFAULT;

	/**
	 * This is true if the Creation Timestamp attribute has been set.
	 */
	protected static final int CREATION_TIMESTAMP_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getLastModifiedTimestamp() <em>Last Modified Timestamp</em>}' attribute.
	 * @see #getLastModifiedTimestamp()
	 */
	protected static final String LAST_MODIFIED_TIMESTAMP_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getLastModifiedTimestamp() <em>Last Modified Timestamp</em>}' attribute.
	 * @see #getLastModifiedTimestamp()
	 */
	protected String lastModifiedTimestamp = LAST_MODIFIED_TIMESTAMP_EDEFAULT;

	/**
	 * This is true if the Last Modified Timestamp attribute has been set.
	 */
	protected static final int LAST_MODIFIED_TIMESTAMP_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getIbmiType() <em>IBMi Type</em>}' attribute.
	 * @see #getIbmiType()
	 */
	protected static final String IBMI_TYPE_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getIbmiType() <em>IBMi Type</em>}' attribute.
	 * @see #getIbmiType()
	 */
	protected String ibmiType = IBMI_TYPE_EDEFAULT;

	/**
	 * This is true if the IBMi Type attribute has been set.
	 */
	protected static final int IBMI_TYPE_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getIbmiAttribute() <em>IBMi Attribute</em>}' attribute.
	 * @see #getIbmiAttribute()
	 */
	protected static final String IBMI_ATTRIBUTE_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getIbmiAttribute() <em>IBMi Attribute</em>}' attribute.
	 * @see #getIbmiAttribute()
	 */
	protected String ibmiAttribute = IBMI_ATTRIBUTE_EDEFAULT;

	/**
	 * This is true if the IBMi Attribute attribute has been set.
	 */
	protected static final int IBMI_ATTRIBUTE_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #getSize() <em>Size</em>}' attribute.
	 * @see #getSize()
	 */
	protected static final int SIZE_EDEFAULT = 0;
	/**
	 * The cached value of the '{@link #getSize() <em>Size</em>}' attribute.
	 * @see #getSize()
	 */
	protected int size = SIZE_EDEFAULT;

	/**
	 * This is true if the Size attribute has been set.
	 */
	protected static final int SIZE_ESETFLAG = 1 << 7;

	/**
	 * The default value of the '{@link #getTag() <em>Tag</em>}' attribute.
	 * @see #getTag()
	 */
	protected static final String TAG_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getTag() <em>Tag</em>}' attribute.
	 * @see #getTag()
	 */
	protected String tag = TAG_EDEFAULT;

	/**
	 * This is true if the Tag attribute has been set.
	 */
	protected static final int TAG_ESETFLAG = 1 << 8;

	/**
	 * The default value of the '{@link #getPackageName() <em>Package Name</em>}' attribute.
	 * @see #getPackageName()
	 */
	protected static final String PACKAGE_NAME_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getPackageName() <em>Package Name</em>}' attribute.
	 * @see #getPackageName()
	 */
	protected String packageName = PACKAGE_NAME_EDEFAULT;

	/**
	 * This is true if the Package Name attribute has been set.
	 */
	protected static final int PACKAGE_NAME_ESETFLAG = 1 << 9;

	/**
	 * The default value of the '{@link #getMissing() <em>Missing</em>}' attribute.
	 * @see #getMissing()
	 */
	protected static final String MISSING_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getMissing() <em>Missing</em>}' attribute.
	 * @see #getMissing()
	 */
	protected String missing = MISSING_EDEFAULT;

	/**
	 * This is true if the Missing attribute has been set.
	 */
	protected static final int MISSING_ESETFLAG = 1 << 10;

	/**
	 * The default value of the '{@link #getDeployType() <em>Deploy Type</em>}' attribute.
	 * @see #getDeployType()
	 */
	protected static final String DEPLOY_TYPE_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getDeployType() <em>Deploy Type</em>}' attribute.
	 * @see #getDeployType()
	 */
	protected String deployType = DEPLOY_TYPE_EDEFAULT;

	/**
	 * This is true if the Deploy Type attribute has been set.
	 */
	protected static final int DEPLOY_TYPE_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getVersionId() <em>Version Id</em>}' attribute.
	 * @see #getVersionId()
	 */
	protected static final String VERSION_ID_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getVersionId() <em>Version Id</em>}' attribute.
	 * @see #getVersionId()
	 */
	protected String versionId = VERSION_ID_EDEFAULT;

	/**
	 * This is true if the Version Id attribute has been set.
	 */
	protected static final int VERSION_ID_ESETFLAG = 1 << 12;

	/**
	 * The cached value of the '{@link #getProperties() <em>Properties</em>}' map.
	 * @see #getProperties()
	 */
	protected EMap<Object, Object> properties;

	/**
	 * The cached value of the '{@link #getWorkitem() <em>Workitem</em>}' reference.
	 * @see #getWorkitem()
	 */
	protected IWorkItemHandle workitem;

	/**
	 * This is true if the Workitem reference has been set.
	 */
	protected static final int WORKITEM_ESETFLAG = 1 << 13;

	/**
	 * The cached value of the '{@link #getPackageDefinition() <em>Package Definition</em>}' reference.
	 * @see #getPackageDefinition()
	 */
	protected IBuildDefinitionHandle packageDefinition;

	/**
	 * This is true if the Package Definition reference has been set.
	 */
	protected static final int PACKAGE_DEFINITION_ESETFLAG = 1 << 14;

	/**
	 * The cached value of the '{@link #getPackageResult() <em>Package Result</em>}' reference.
	 * @see #getPackageResult()
	 */
	protected IBuildResultHandle packageResult;

	/**
	 * This is true if the Package Result reference has been set.
	 */
	protected static final int PACKAGE_RESULT_ESETFLAG = 1 << 15;

	/**
	 * Offset between the local feature numbers used below and the actual feature IDs of the Resource class.
	 */
	private static final int eOFFSET_CORRECTION = ModelPackage.Literals.RESOURCE.getFeatureID(ModelPackage.Literals.RESOURCE__NAME) - 1;

	/**
	 * Protected, so only subclasses and classes in this package can construct it. A new instance
	 * starts with ALL_FLAGS at 0, so every flag-based isSet method returns false and every
	 * attribute holds its EDEFAULT value.
	 */
	protected ResourceImpl() {
		super();
	}

	/**
	 * Returns the same RESOURCE metaclass that eOFFSET_CORRECTION was computed from, so the
	 * feature IDs EMF derives from this class match the local numbers 1 to 16 used in the switch
	 * statements below.
	 */
	@Override
	protected EClass eStaticClass() {
		return ModelPackage.Literals.RESOURCE;
	}

	/**
	 * Returns the cached field without checking the flag. Null comes back both when the name was
	 * never set and when it was explicitly set to null; only isSetName tells the two apart.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Stores the new value even when it equals the old one. The set flag is raised and a
	 * notification is still sent, so listeners may see SET events whose old and new values are
	 * equal.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// The old set state must be read before the next line raises the flag. Otherwise the
		// notification could never report that this call was the first to set the name.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		// OR-ing in NAME_ESETFLAG (1 << 1, value 2) changes only that bit. For example, ALL_FLAGS
		// 0b100 becomes 0b110, leaving the type flag intact.
		ALL_FLAGS |= NAME_ESETFLAG;
		// The notification object is built only when adapters are attached. Its feature ID is 1 +
		// eOFFSET_CORRECTION, which by construction of the offset equals the metaclass ID of the
		// name feature. The final argument is true only when this call moved the feature from
		// unset to set.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + eOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	/**
	 * Restores NAME_EDEFAULT, which is null, and clears the flag. Calling it on a name that was
	 * never set still sends an UNSET notification whose set-change argument is false.
	 */
	public void unsetName() {
		String oldName = name;
		// Captured before the flag is cleared two lines below. Reading it afterwards would always
		// yield false, and the UNSET notification would then never report a change in set state.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		// AND-ing with the complement clears just bit 1 << 1. For example, 0b110 becomes 0b100, so
		// the other features keep their set state.
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + eOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	/**
	 * True from any setName call, including setName(null), until unsetName clears the bit. It
	 * never compares the current value against NAME_EDEFAULT.
	 */
	public boolean isSetName() {
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) return true;
		return false;
	}

	public String getType() {
		return type;
	}

	/**
	 * Same pattern as setName, using TYPE_ESETFLAG (1 << 2, value 4) and local feature number 2.
	 * The type is an unvalidated String, and null is accepted and still marks the feature as set.
	 */
	public void setType(String newType) {
		String oldType = type;
		type = newType;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + eOFFSET_CORRECTION, oldType, type, !oldTypeESet));
	}

	/**
	 * Resets type to TYPE_EDEFAULT (null). The old set state is read before the flag is cleared so
	 * that the UNSET notification reports whether anything was actually unset.
	 */
	public void unsetType() {
		String oldType = type;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		type = TYPE_EDEFAULT;
		ALL_FLAGS &= ~TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + eOFFSET_CORRECTION, oldType, TYPE_EDEFAULT, oldTypeESet));
	}

	/**
	 * Reports only bit 1 << 2 of ALL_FLAGS, so an explicitly stored null still counts as set.
	 */
	public boolean isSetType() {
		if ((ALL_FLAGS & TYPE_ESETFLAG) != 0) return true;
		return false;
	}

	public String getCreationTimestamp() {
		return creationTimestamp;
	}

	/**
	 * The timestamp is kept as an opaque String; nothing here parses or checks its format. It uses
	 * flag 1 << 3 (value 8) and local feature 3.
	 */
	public void setCreationTimestamp(String newCreationTimestamp) {
		String oldCreationTimestamp = creationTimestamp;
		creationTimestamp = newCreationTimestamp;
		boolean oldCreationTimestampESet = (ALL_FLAGS & CREATION_TIMESTAMP_ESETFLAG) != 0;
		ALL_FLAGS |= CREATION_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + eOFFSET_CORRECTION, oldCreationTimestamp, creationTimestamp, !oldCreationTimestampESet));
	}

	/**
	 * Reverts to CREATION_TIMESTAMP_EDEFAULT (null) and clears bit 1 << 3. The UNSET notification
	 * carries the old value, so listeners can still see what was removed.
	 */
	public void unsetCreationTimestamp() {
		String oldCreationTimestamp = creationTimestamp;
		boolean oldCreationTimestampESet = (ALL_FLAGS & CREATION_TIMESTAMP_ESETFLAG) != 0;
		creationTimestamp = CREATION_TIMESTAMP_EDEFAULT;
		ALL_FLAGS &= ~CREATION_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + eOFFSET_CORRECTION, oldCreationTimestamp, CREATION_TIMESTAMP_EDEFAULT, oldCreationTimestampESet));
	}

	public boolean isSetCreationTimestamp() {
		if ((ALL_FLAGS & CREATION_TIMESTAMP_ESETFLAG) != 0) return true;
		return false;
	}

	public String getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}

	/**
	 * Setting the last-modified timestamp leaves the creation timestamp untouched. Each of the two
	 * has its own flag bit, 1 << 4 (value 16) for this one, and no ordering between them is
	 * enforced.
	 */
	public void setLastModifiedTimestamp(String newLastModifiedTimestamp) {
		String oldLastModifiedTimestamp = lastModifiedTimestamp;
		lastModifiedTimestamp = newLastModifiedTimestamp;
		boolean oldLastModifiedTimestampESet = (ALL_FLAGS & LAST_MODIFIED_TIMESTAMP_ESETFLAG) != 0;
		ALL_FLAGS |= LAST_MODIFIED_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + eOFFSET_CORRECTION, oldLastModifiedTimestamp, lastModifiedTimestamp, !oldLastModifiedTimestampESet));
	}

	/**
	 * Clears bit 1 << 4 only. A resource can therefore have a creation timestamp set while this
	 * one reports unset.
	 */
	public void unsetLastModifiedTimestamp() {
		String oldLastModifiedTimestamp = lastModifiedTimestamp;
		boolean oldLastModifiedTimestampESet = (ALL_FLAGS & LAST_MODIFIED_TIMESTAMP_ESETFLAG) != 0;
		lastModifiedTimestamp = LAST_MODIFIED_TIMESTAMP_EDEFAULT;
		ALL_FLAGS &= ~LAST_MODIFIED_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + eOFFSET_CORRECTION, oldLastModifiedTimestamp, LAST_MODIFIED_TIMESTAMP_EDEFAULT, oldLastModifiedTimestampESet));
	}

	public boolean isSetLastModifiedTimestamp() {
		if ((ALL_FLAGS & LAST_MODIFIED_TIMESTAMP_ESETFLAG) != 0) return true;
		return false;
	}

	public String getIbmiType() {
		return ibmiType;
	}

	/**
	 * Uses flag 1 << 5 (value 32) and local feature 5. Like the other String attributes, it
	 * accepts any value, including null, and marks the feature as set.
	 */
	public void setIbmiType(String newIbmiType) {
		String oldIbmiType = ibmiType;
		ibmiType = newIbmiType;
		boolean oldIbmiTypeESet = (ALL_FLAGS & IBMI_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= IBMI_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + eOFFSET_CORRECTION, oldIbmiType, ibmiType, !oldIbmiTypeESet));
	}

	/**
	 * Restores IBMI_TYPE_EDEFAULT (null). The flag is read before it is cleared so that the
	 * notification's set-change argument is accurate.
	 */
	public void unsetIbmiType() {
		String oldIbmiType = ibmiType;
		boolean oldIbmiTypeESet = (ALL_FLAGS & IBMI_TYPE_ESETFLAG) != 0;
		ibmiType = IBMI_TYPE_EDEFAULT;
		ALL_FLAGS &= ~IBMI_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + eOFFSET_CORRECTION, oldIbmiType, IBMI_TYPE_EDEFAULT, oldIbmiTypeESet));
	}

	public boolean isSetIbmiType() {
		if ((ALL_FLAGS & IBMI_TYPE_ESETFLAG) != 0) return true;
		return false;
	}

	public String getIbmiAttribute() {
		return ibmiAttribute;
	}

	/**
	 * Uses flag 1 << 6 (value 64) and local feature 6. It is independent of the IBMi type: setting
	 * one never sets or clears the other.
	 */
	public void setIbmiAttribute(String newIbmiAttribute) {
		String oldIbmiAttribute = ibmiAttribute;
		ibmiAttribute = newIbmiAttribute;
		boolean oldIbmiAttributeESet = (ALL_FLAGS & IBMI_ATTRIBUTE_ESETFLAG) != 0;
		ALL_FLAGS |= IBMI_ATTRIBUTE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6 + eOFFSET_CORRECTION, oldIbmiAttribute, ibmiAttribute, !oldIbmiAttributeESet));
	}

	/**
	 * Clears bit 1 << 6 and restores IBMI_ATTRIBUTE_EDEFAULT (null).
	 */
	public void unsetIbmiAttribute() {
		String oldIbmiAttribute = ibmiAttribute;
		boolean oldIbmiAttributeESet = (ALL_FLAGS & IBMI_ATTRIBUTE_ESETFLAG) != 0;
		ibmiAttribute = IBMI_ATTRIBUTE_EDEFAULT;
		ALL_FLAGS &= ~IBMI_ATTRIBUTE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + eOFFSET_CORRECTION, oldIbmiAttribute, IBMI_ATTRIBUTE_EDEFAULT, oldIbmiAttributeESet));
	}

	public boolean isSetIbmiAttribute() {
		if ((ALL_FLAGS & IBMI_ATTRIBUTE_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * A primitive int, so it is 0 both before any set and after setSize(0). Only isSetSize can
	 * distinguish an explicit zero from no value.
	 */
	public int getSize() {
		return size;
	}

	/**
	 * Accepts any int, including negative values; no range check is made. The old and new sizes
	 * are passed to the notification as plain ints. Flag bit 1 << 7 has the value 128.
	 */
	public void setSize(int newSize) {
		int oldSize = size;
		size = newSize;
		boolean oldSizeESet = (ALL_FLAGS & SIZE_ESETFLAG) != 0;
		ALL_FLAGS |= SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + eOFFSET_CORRECTION, oldSize, size, !oldSizeESet));
	}

	/**
	 * Resets size to SIZE_EDEFAULT (0) and clears bit 1 << 7. After this call getSize still
	 * returns 0, but isSetSize returns false.
	 */
	public void unsetSize() {
		int oldSize = size;
		boolean oldSizeESet = (ALL_FLAGS & SIZE_ESETFLAG) != 0;
		size = SIZE_EDEFAULT;
		ALL_FLAGS &= ~SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + eOFFSET_CORRECTION, oldSize, SIZE_EDEFAULT, oldSizeESet));
	}

	/**
	 * The only way to tell whether a size of 0 was stored on purpose or is just the default.
	 */
	public boolean isSetSize() {
		if ((ALL_FLAGS & SIZE_ESETFLAG) != 0) return true;
		return false;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Uses flag 1 << 8 (value 256) and local feature 8.
	 */
	public void setTag(String newTag) {
		String oldTag = tag;
		tag = newTag;
		boolean oldTagESet = (ALL_FLAGS & TAG_ESETFLAG) != 0;
		ALL_FLAGS |= TAG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8 + eOFFSET_CORRECTION, oldTag, tag, !oldTagESet));
	}

	/**
	 * Restores TAG_EDEFAULT (null) and clears bit 1 << 8.
	 */
	public void unsetTag() {
		String oldTag = tag;
		boolean oldTagESet = (ALL_FLAGS & TAG_ESETFLAG) != 0;
		tag = TAG_EDEFAULT;
		ALL_FLAGS &= ~TAG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + eOFFSET_CORRECTION, oldTag, TAG_EDEFAULT, oldTagESet));
	}

	public boolean isSetTag() {
		if ((ALL_FLAGS & TAG_ESETFLAG) != 0) return true;
		return false;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * Uses flag 1 << 9 (value 512) and local feature 9. The stored String is not linked to the
	 * packageDefinition or packageResult references; each is set independently.
	 */
	public void setPackageName(String newPackageName) {
		String oldPackageName = packageName;
		packageName = newPackageName;
		boolean oldPackageNameESet = (ALL_FLAGS & PACKAGE_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= PACKAGE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9 + eOFFSET_CORRECTION, oldPackageName, packageName, !oldPackageNameESet));
	}

	/**
	 * Restores PACKAGE_NAME_EDEFAULT (null) and clears bit 1 << 9.
	 */
	public void unsetPackageName() {
		String oldPackageName = packageName;
		boolean oldPackageNameESet = (ALL_FLAGS & PACKAGE_NAME_ESETFLAG) != 0;
		packageName = PACKAGE_NAME_EDEFAULT;
		ALL_FLAGS &= ~PACKAGE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9 + eOFFSET_CORRECTION, oldPackageName, PACKAGE_NAME_EDEFAULT, oldPackageNameESet));
	}

	public boolean isSetPackageName() {
		if ((ALL_FLAGS & PACKAGE_NAME_ESETFLAG) != 0) return true;
		return false;
	}

	public String getMissing() {
		return missing;
	}

	/**
	 * The value is a String rather than a boolean, so any text, or null, is stored as given. It
	 * uses flag 1 << 10 (value 1024) and local feature 10.
	 */
	public void setMissing(String newMissing) {
		String oldMissing = missing;
		missing = newMissing;
		boolean oldMissingESet = (ALL_FLAGS & MISSING_ESETFLAG) != 0;
		ALL_FLAGS |= MISSING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10 + eOFFSET_CORRECTION, oldMissing, missing, !oldMissingESet));
	}

	/**
	 * Restores MISSING_EDEFAULT (null) and clears bit 1 << 10.
	 */
	public void unsetMissing() {
		String oldMissing = missing;
		boolean oldMissingESet = (ALL_FLAGS & MISSING_ESETFLAG) != 0;
		missing = MISSING_EDEFAULT;
		ALL_FLAGS &= ~MISSING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10 + eOFFSET_CORRECTION, oldMissing, MISSING_EDEFAULT, oldMissingESet));
	}

	public boolean isSetMissing() {
		if ((ALL_FLAGS & MISSING_ESETFLAG) != 0) return true;
		return false;
	}

	public String getDeployType() {
		return deployType;
	}

	/**
	 * Uses flag 1 << 11 (value 2048) and local feature 11. Nothing checks the value against the
	 * type or IBMi type attributes.
	 */
	public void setDeployType(String newDeployType) {
		String oldDeployType = deployType;
		deployType = newDeployType;
		boolean oldDeployTypeESet = (ALL_FLAGS & DEPLOY_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= DEPLOY_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 11 + eOFFSET_CORRECTION, oldDeployType, deployType, !oldDeployTypeESet));
	}

	/**
	 * Restores DEPLOY_TYPE_EDEFAULT (null) and clears bit 1 << 11.
	 */
	public void unsetDeployType() {
		String oldDeployType = deployType;
		boolean oldDeployTypeESet = (ALL_FLAGS & DEPLOY_TYPE_ESETFLAG) != 0;
		deployType = DEPLOY_TYPE_EDEFAULT;
		ALL_FLAGS &= ~DEPLOY_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 11 + eOFFSET_CORRECTION, oldDeployType, DEPLOY_TYPE_EDEFAULT, oldDeployTypeESet));
	}

	public boolean isSetDeployType() {
		if ((ALL_FLAGS & DEPLOY_TYPE_ESETFLAG) != 0) return true;
		return false;
	}

	public String getVersionId() {
		return versionId;
	}

	/**
	 * Uses flag 1 << 12 (value 4096) and local feature 12, the last of the twelve single-valued
	 * attributes that toString prints.
	 */
	public void setVersionId(String newVersionId) {
		String oldVersionId = versionId;
		versionId = newVersionId;
		boolean oldVersionIdESet = (ALL_FLAGS & VERSION_ID_ESETFLAG) != 0;
		ALL_FLAGS |= VERSION_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 12 + eOFFSET_CORRECTION, oldVersionId, versionId, !oldVersionIdESet));
	}

	/**
	 * Restores VERSION_ID_EDEFAULT (null) and clears bit 1 << 12.
	 */
	public void unsetVersionId() {
		String oldVersionId = versionId;
		boolean oldVersionIdESet = (ALL_FLAGS & VERSION_ID_ESETFLAG) != 0;
		versionId = VERSION_ID_EDEFAULT;
		ALL_FLAGS &= ~VERSION_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 12 + eOFFSET_CORRECTION, oldVersionId, VERSION_ID_EDEFAULT, oldVersionIdESet));
	}

	public boolean isSetVersionId() {
		if ((ALL_FLAGS & VERSION_ID_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * Creates the backing map on first use, so a freshly built resource allocates no map until
	 * something asks for it.
	 */
	public Map<Object, Object> getProperties() {
		if (properties == null) {
			// An Unsettable EcoreEMap tracks its own set state, which is why properties has no bit
			// in ALL_FLAGS. Its entries are StringToStringMapEntryImpl objects typed by
			// STRING_TO_STRING_MAP_ENTRY. It is owned by this object under feature 13 +
			// eOFFSET_CORRECTION, so its changes notify through this resource.
			properties = new EcoreEMap.Unsettable<Object,Object>(ModelPackage.Literals.STRING_TO_STRING_MAP_ENTRY, StringToStringMapEntryImpl.class, this, 13 + eOFFSET_CORRECTION);
		}
		// Hands back the java.util.Map view of the EMap, so ordinary put and remove calls go
		// through the EMap and its notifications. eGet with coreType returns the underlying EMap
		// instead.
		return properties.map();
	}

	/**
	 * When the map was never created there is nothing to clear: no map is allocated and no
	 * notification is sent.
	 */
	public void unsetProperties() {
		if (properties != null) ((InternalEList.Unsettable<?>)properties).unset();
	}

	/**
	 * False while the map has never been created. After that, the answer comes from the map's own
	 * set tracking rather than from ALL_FLAGS.
	 */
	public boolean isSetProperties() {
		if (properties != null) return ((InternalEList.Unsettable<?>)properties).isSet();
		return false;
	}

	/**
	 * Resolves the stored work item handle lazily. Only a non-null proxy is resolved; null and
	 * already-resolved handles are returned as they are.
	 */
	public IWorkItemHandle getWorkitem() {
		if (workitem != null && ((EObject)workitem).eIsProxy()) {
			InternalEObject oldWorkitem = (InternalEObject)workitem;
			// eResolveProxy can return the same proxy when resolution fails. The field then keeps
			// that proxy, and the next call tries again.
			workitem = (IWorkItemHandle)eResolveProxy(oldWorkitem);
			// A RESOLVE notification is sent only when a different object replaced the proxy. The
			// set flag is deliberately left as it was, because resolving is not a change made by
			// the caller.
			if (workitem != oldWorkitem) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 14 + eOFFSET_CORRECTION, oldWorkitem, workitem));
			}
		}
		return workitem;
	}

	/**
	 * Returns the stored handle, possibly still an unresolved proxy, without resolving it or
	 * notifying anyone. eGet uses this when its resolve argument is false.
	 */
	public IWorkItemHandle basicGetWorkitem() {
		return workitem;
	}

	/**
	 * Stores the handle as given, without resolving it, so a proxy passed in stays a proxy until
	 * getWorkitem is called. It uses flag 1 << 13 (value 8192).
	 */
	public void setWorkitem(IWorkItemHandle newWorkitem) {
		IWorkItemHandle oldWorkitem = workitem;
		workitem = newWorkitem;
		boolean oldWorkitemESet = (ALL_FLAGS & WORKITEM_ESETFLAG) != 0;
		ALL_FLAGS |= WORKITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 14 + eOFFSET_CORRECTION, oldWorkitem, workitem, !oldWorkitemESet));
	}

	/**
	 * References have no EDEFAULT constant, so unsetting stores null directly and clears bit 1 <<
	 * 13.
	 */
	public void unsetWorkitem() {
		IWorkItemHandle oldWorkitem = workitem;
		boolean oldWorkitemESet = (ALL_FLAGS & WORKITEM_ESETFLAG) != 0;
		workitem = null;
		ALL_FLAGS &= ~WORKITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 14 + eOFFSET_CORRECTION, oldWorkitem, null, oldWorkitemESet));
	}

	/**
	 * True after setWorkitem(null) as well. A null handle on its own does not mean the reference
	 * is unset.
	 */
	public boolean isSetWorkitem() {
		if ((ALL_FLAGS & WORKITEM_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * Same lazy proxy resolution as getWorkitem, applied to the build definition handle under
	 * local feature 15.
	 */
	public IBuildDefinitionHandle getPackageDefinition() {
		if (packageDefinition != null && ((EObject)packageDefinition).eIsProxy()) {
			InternalEObject oldPackageDefinition = (InternalEObject)packageDefinition;
			// A resolved object replaces the proxy in the field, so later calls and
			// basicGetPackageDefinition both see the resolved handle.
			packageDefinition = (IBuildDefinitionHandle)eResolveProxy(oldPackageDefinition);
			if (packageDefinition != oldPackageDefinition) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 15 + eOFFSET_CORRECTION, oldPackageDefinition, packageDefinition));
			}
		}
		return packageDefinition;
	}

	/**
	 * May return an unresolved proxy; callers that need a loaded definition should use
	 * getPackageDefinition.
	 */
	public IBuildDefinitionHandle basicGetPackageDefinition() {
		return packageDefinition;
	}

	/**
	 * Uses flag 1 << 14 (value 16384). The new handle is not resolved here.
	 */
	public void setPackageDefinition(IBuildDefinitionHandle newPackageDefinition) {
		IBuildDefinitionHandle oldPackageDefinition = packageDefinition;
		packageDefinition = newPackageDefinition;
		boolean oldPackageDefinitionESet = (ALL_FLAGS & PACKAGE_DEFINITION_ESETFLAG) != 0;
		ALL_FLAGS |= PACKAGE_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 15 + eOFFSET_CORRECTION, oldPackageDefinition, packageDefinition, !oldPackageDefinitionESet));
	}

	/**
	 * Stores null and clears bit 1 << 14. The old handle, possibly a proxy, is reported in the
	 * UNSET notification.
	 */
	public void unsetPackageDefinition() {
		IBuildDefinitionHandle oldPackageDefinition = packageDefinition;
		boolean oldPackageDefinitionESet = (ALL_FLAGS & PACKAGE_DEFINITION_ESETFLAG) != 0;
		packageDefinition = null;
		ALL_FLAGS &= ~PACKAGE_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 15 + eOFFSET_CORRECTION, oldPackageDefinition, null, oldPackageDefinitionESet));
	}

	public boolean isSetPackageDefinition() {
		if ((ALL_FLAGS & PACKAGE_DEFINITION_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * Resolves the build result handle lazily under local feature 16, the highest local number
	 * this class handles.
	 */
	public IBuildResultHandle getPackageResult() {
		if (packageResult != null && ((EObject)packageResult).eIsProxy()) {
			InternalEObject oldPackageResult = (InternalEObject)packageResult;
			// When resolution returns the same proxy, the identity check below suppresses the
			// RESOLVE notification.
			packageResult = (IBuildResultHandle)eResolveProxy(oldPackageResult);
			if (packageResult != oldPackageResult) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 16 + eOFFSET_CORRECTION, oldPackageResult, packageResult));
			}
		}
		return packageResult;
	}

	/**
	 * Returns the raw stored handle without resolving a proxy.
	 */
	public IBuildResultHandle basicGetPackageResult() {
		return packageResult;
	}

	/**
	 * Uses flag 1 << 15 (value 32768), the highest bit this class assigns in ALL_FLAGS.
	 */
	public void setPackageResult(IBuildResultHandle newPackageResult) {
		IBuildResultHandle oldPackageResult = packageResult;
		packageResult = newPackageResult;
		boolean oldPackageResultESet = (ALL_FLAGS & PACKAGE_RESULT_ESETFLAG) != 0;
		ALL_FLAGS |= PACKAGE_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 16 + eOFFSET_CORRECTION, oldPackageResult, packageResult, !oldPackageResultESet));
	}

	/**
	 * Stores null and clears bit 1 << 15.
	 */
	public void unsetPackageResult() {
		IBuildResultHandle oldPackageResult = packageResult;
		boolean oldPackageResultESet = (ALL_FLAGS & PACKAGE_RESULT_ESETFLAG) != 0;
		packageResult = null;
		ALL_FLAGS &= ~PACKAGE_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 16 + eOFFSET_CORRECTION, oldPackageResult, null, oldPackageResultESet));
	}

	public boolean isSetPackageResult() {
		if ((ALL_FLAGS & PACKAGE_RESULT_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * Reached when a map entry is being removed from this object through EMF's inverse handling.
	 * Only the properties feature is handled here.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Converts the metaclass feature ID to a local number. For example, if the name feature
		// had ID 20, the offset would be 19, so an incoming properties ID of 32 becomes case 13.
		switch (featureID - eOFFSET_CORRECTION) {
			case 13:
				// Removes otherEnd from the properties entry list without further inverse
				// processing and adds any notification to msgs. Calling getProperties means the
				// map is created first if it does not exist yet.
				return ((InternalEList<?>)((EMap.InternalMapView<Object, Object>)getProperties()).eMap()).basicRemove(otherEnd, msgs);
		}
		// Every other feature ID is passed to the superclass unchanged, not corrected.
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * Reflective read. resolve selects between the proxy-resolving getter and its basicGet
	 * counterpart for the three references. coreType selects the EMap or the Map view for
	 * properties.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - eOFFSET_CORRECTION) {
			case 1:
				return getName();
			case 2:
				return getType();
			case 3:
				return getCreationTimestamp();
			case 4:
				return getLastModifiedTimestamp();
			case 5:
				return getIbmiType();
			case 6:
				return getIbmiAttribute();
			case 7:
				// The int size is boxed into an Integer because eGet returns Object.
				return new Integer(getSize());
			case 8:
				return getTag();
			case 9:
				return getPackageName();
			case 10:
				return getMissing();
			case 11:
				return getDeployType();
			case 12:
				return getVersionId();
			case 13:
				// With coreType true the caller receives the EMap itself, a list of entries that
				// EMF can treat as a feature setting. Otherwise it receives the plain Map view.
				// Either way the map is created if absent.
				if (coreType) return ((EMap.InternalMapView<Object, Object>)getProperties()).eMap();
				else return getProperties();
			case 14:
				// With resolve true, reading the reference may replace a proxy in the field and
				// send a RESOLVE notification. With resolve false, nothing changes.
				if (resolve) return getWorkitem();
				return basicGetWorkitem();
			case 15:
				if (resolve) return getPackageDefinition();
				return basicGetPackageDefinition();
			case 16:
				if (resolve) return getPackageResult();
				return basicGetPackageResult();
		}
		// Local numbers outside 1 to 16 belong to features the superclass handles.
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Reflective write. Each value is cast to the feature's type, so a value of the wrong type
	 * throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - eOFFSET_CORRECTION) {
			case 1:
				setName((String)newValue);
				return;
			case 2:
				setType((String)newValue);
				return;
			case 3:
				setCreationTimestamp((String)newValue);
				return;
			case 4:
				setLastModifiedTimestamp((String)newValue);
				return;
			case 5:
				setIbmiType((String)newValue);
				return;
			case 6:
				setIbmiAttribute((String)newValue);
				return;
			case 7:
				// A null newValue throws NullPointerException on unboxing. To return size to its
				// default and clear its set flag, use eUnset instead.
				setSize(((Integer)newValue).intValue());
				return;
			case 8:
				setTag((String)newValue);
				return;
			case 9:
				setPackageName((String)newValue);
				return;
			case 10:
				setMissing((String)newValue);
				return;
			case 11:
				setDeployType((String)newValue);
				return;
			case 12:
				setVersionId((String)newValue);
				return;
			case 13:
				((EStructuralFeature.Setting)((EMap.InternalMapView<Object, Object>)getProperties()).eMap()).set(newValue);
				return;
			case 14:
				setWorkitem((IWorkItemHandle)newValue);
				return;
			case 15:
				setPackageDefinition((IBuildDefinitionHandle)newValue);
				return;
			case 16:
				setPackageResult((IBuildResultHandle)newValue);
				return;
		}
		// Feature IDs not handled here, after correction, go to the superclass.
		super.eSet(featureID, newValue);
	}

	/**
	 * Reflective unset. Attributes revert to their EDEFAULT values, references to null, and
	 * properties is cleared only if its map already exists.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID - eOFFSET_CORRECTION) {
			case 1:
				unsetName();
				return;
			case 2:
				unsetType();
				return;
			case 3:
				unsetCreationTimestamp();
				return;
			case 4:
				unsetLastModifiedTimestamp();
				return;
			case 5:
				unsetIbmiType();
				return;
			case 6:
				unsetIbmiAttribute();
				return;
			case 7:
				unsetSize();
				return;
			case 8:
				unsetTag();
				return;
			case 9:
				unsetPackageName();
				return;
			case 10:
				unsetMissing();
				return;
			case 11:
				unsetDeployType();
				return;
			case 12:
				unsetVersionId();
				return;
			case 13:
				unsetProperties();
				return;
			case 14:
				unsetWorkitem();
				return;
			case 15:
				unsetPackageDefinition();
				return;
			case 16:
				unsetPackageResult();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the flag bits and the map's own tracking, never by comparing values to
	 * defaults. A feature explicitly set to its default therefore reports true.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - eOFFSET_CORRECTION) {
			case 1:
				return isSetName();
			case 2:
				return isSetType();
			case 3:
				return isSetCreationTimestamp();
			case 4:
				return isSetLastModifiedTimestamp();
			case 5:
				return isSetIbmiType();
			case 6:
				return isSetIbmiAttribute();
			case 7:
				return isSetSize();
			case 8:
				return isSetTag();
			case 9:
				return isSetPackageName();
			case 10:
				return isSetMissing();
			case 11:
				return isSetDeployType();
			case 12:
				return isSetVersionId();
			case 13:
				return isSetProperties();
			case 14:
				return isSetWorkitem();
			case 15:
				return isSetPackageDefinition();
			case 16:
				return isSetPackageResult();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Translates a feature ID declared by an interface into this class's feature ID, as EMF needs
	 * when features are looked up through an implemented type.
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		// IResource is mapped to -1 for every ID, so none of its feature IDs are translated by
		// this method.
		if (baseClass == IResource.class)
			return -1;
		if (baseClass == Resource.class) {
			// Resource IDs map to themselves. For example, an incoming 5 + eOFFSET_CORRECTION
			// gives local case 5 and returns the same value, while any local number outside 1 to
			// 16 returns -1.
			switch (baseFeatureID - eOFFSET_CORRECTION) {
				case 1: return 1 + eOFFSET_CORRECTION;
				case 2: return 2 + eOFFSET_CORRECTION;
				case 3: return 3 + eOFFSET_CORRECTION;
				case 4: return 4 + eOFFSET_CORRECTION;
				case 5: return 5 + eOFFSET_CORRECTION;
				case 6: return 6 + eOFFSET_CORRECTION;
				case 7: return 7 + eOFFSET_CORRECTION;
				case 8: return 8 + eOFFSET_CORRECTION;
				case 9: return 9 + eOFFSET_CORRECTION;
				case 10: return 10 + eOFFSET_CORRECTION;
				case 11: return 11 + eOFFSET_CORRECTION;
				case 12: return 12 + eOFFSET_CORRECTION;
				case 13: return 13 + eOFFSET_CORRECTION;
				case 14: return 14 + eOFFSET_CORRECTION;
				case 15: return 15 + eOFFSET_CORRECTION;
				case 16: return 16 + eOFFSET_CORRECTION;
				default: return -1;
			}
		}
		// Any other base class is left to the superclass.
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * Produces a debugging string with the twelve single-valued attributes, in the order name
	 * through versionId.
	 */
	@Override
	public String toString() {
		// A proxy prints only the superclass text, since its attribute fields carry no loaded
		// values.
		if (eIsProxy()) return super.toString();

		// Starts from the superclass text and appends a parenthesized list of name: value pairs.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		// A cleared flag prints <unset> instead of the default. A name explicitly set to null
		// prints "null", which lets a reader tell the two cases apart.
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", type: ");
		if ((ALL_FLAGS & TYPE_ESETFLAG) != 0) result.append(type); else result.append("<unset>");
		result.append(", creationTimestamp: ");
		if ((ALL_FLAGS & CREATION_TIMESTAMP_ESETFLAG) != 0) result.append(creationTimestamp); else result.append("<unset>");
		result.append(", lastModifiedTimestamp: ");
		if ((ALL_FLAGS & LAST_MODIFIED_TIMESTAMP_ESETFLAG) != 0) result.append(lastModifiedTimestamp); else result.append("<unset>");
		result.append(", ibmiType: ");
		if ((ALL_FLAGS & IBMI_TYPE_ESETFLAG) != 0) result.append(ibmiType); else result.append("<unset>");
		result.append(", ibmiAttribute: ");
		if ((ALL_FLAGS & IBMI_ATTRIBUTE_ESETFLAG) != 0) result.append(ibmiAttribute); else result.append("<unset>");
		result.append(", size: ");
		// The size is appended as a decimal int. An explicit 0 prints 0, while a never-set size
		// prints <unset>.
		if ((ALL_FLAGS & SIZE_ESETFLAG) != 0) result.append(size); else result.append("<unset>");
		result.append(", tag: ");
		if ((ALL_FLAGS & TAG_ESETFLAG) != 0) result.append(tag); else result.append("<unset>");
		result.append(", packageName: ");
		if ((ALL_FLAGS & PACKAGE_NAME_ESETFLAG) != 0) result.append(packageName); else result.append("<unset>");
		result.append(", missing: ");
		if ((ALL_FLAGS & MISSING_ESETFLAG) != 0) result.append(missing); else result.append("<unset>");
		result.append(", deployType: ");
		if ((ALL_FLAGS & DEPLOY_TYPE_ESETFLAG) != 0) result.append(deployType); else result.append("<unset>");
		result.append(", versionId: ");
		if ((ALL_FLAGS & VERSION_ID_ESETFLAG) != 0) result.append(versionId); else result.append("<unset>");
		// Properties and the three handle references are not included, so two resources that
		// differ only in those print the same.
		result.append(')');
		return result.toString();
	}

} //ResourceImpl
