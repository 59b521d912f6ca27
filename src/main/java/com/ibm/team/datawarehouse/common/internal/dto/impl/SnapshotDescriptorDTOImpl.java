/*
 * Holds eight attributes of a snapshot descriptor as an EMF model object and tracks, for each one,
 * both its value and whether it has been explicitly set. The five String attributes live in their
 * own fields. The three boolean values and all eight "is set" markers are packed as bits into the
 * single int ALL_FLAGS, which every setter, unsetter and isSet query reads or writes. Setters and
 * unsetters send an EMF notification only when eNotificationRequired() reports that someone is
 * listening. The reflective eGet, eSet, eUnset and eIsSet methods route feature IDs 0 to 7 to the
 * typed accessors, and toString prints each attribute, or "<unset>", from the same bits.
 */
package com.ibm.team.datawarehouse.common.internal.dto.impl;

import com.ibm.team.datawarehouse.common.internal.dto.DtoPackage;
import com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Snapshot Descriptor DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.dto.impl.SnapshotDescriptorDTOImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.dto.impl.SnapshotDescriptorDTOImpl#isEnabled <em>Enabled</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.dto.impl.SnapshotDescriptorDTOImpl#getUserId <em>User Id</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.dto.impl.SnapshotDescriptorDTOImpl#getPassword <em>Password</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.dto.impl.SnapshotDescriptorDTOImpl#getDisplayName <em>Display Name</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.dto.impl.SnapshotDescriptorDTOImpl#getQualifiedClassName <em>Qualified Class Name</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.dto.impl.SnapshotDescriptorDTOImpl#isConfigurable <em>Configurable</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.dto.impl.SnapshotDescriptorDTOImpl#isCurrentlyRunning <em>Currently Running</em>}</li>
 * </ul>
 * </p>
 */
public class SnapshotDescriptorDTOImpl extends EObjectImpl implements SnapshotDescriptorDTO {

    /**
	 * The flags representing which features are set.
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
	 * The flag representing whether the Name attribute has been set.
	 */
    protected static final int NAME_ESETFLAG = 1;

    /**
	 * The default value of the '{@link #isEnabled() <em>Enabled</em>}' attribute.
	 * @see #isEnabled()
	 */
    protected static final boolean ENABLED_EDEFAULT = true;

    /**
	 * The flag representing the value of the '{@link #isEnabled() <em>Enabled</em>}' attribute.
	 * @see #isEnabled()
	 */
    protected static final int ENABLED_EFLAG = 1 << 1;

    /**
	 * The flag representing whether the Enabled attribute has been set.
	 */
    protected static final int ENABLED_ESETFLAG = 1 << 2;

    /**
	 * The default value of the '{@link #getUserId() <em>User Id</em>}' attribute.
	 * @see #getUserId()
	 */
    protected static final String USER_ID_EDEFAULT = null;

    /**
	 * The cached value of the '{@link #getUserId() <em>User Id</em>}' attribute.
	 * @see #getUserId()
	 */
    protected String userId = USER_ID_EDEFAULT;

    /**
	 * The flag representing whether the User Id attribute has been set.
	 */
    protected static final int USER_ID_ESETFLAG = 1 << 3;

    /**
	 * The default value of the '{@link #getPassword() <em>Password</em>}' attribute.
	 * @see #getPassword()
	 */
    protected static final String PASSWORD_EDEFAULT = null;

    /**
	 * The cached value of the '{@link #getPassword() <em>Password</em>}' attribute.
	 * @see #getPassword()
	 */
    protected String password = PASSWORD_EDEFAULT;

    /**
	 * The flag representing whether the Password attribute has been set.
	 */
    protected static final int PASSWORD_ESETFLAG = 1 << 4;

    /**
	 * The default value of the '{@link #getDisplayName() <em>Display Name</em>}' attribute.
	 * @see #getDisplayName()
	 */
    protected static final String DISPLAY_NAME_EDEFAULT = "";

    /**
	 * The cached value of the '{@link #getDisplayName() <em>Display Name</em>}' attribute.
	 * @see #getDisplayName()
	 */
    protected String displayName = DISPLAY_NAME_EDEFAULT;

    /**
	 * The flag representing whether the Display Name attribute has been set.
	 */
    protected static final int DISPLAY_NAME_ESETFLAG = 1 << 5;

    /**
	 * The default value of the '{@link #getQualifiedClassName() <em>Qualified Class Name</em>}' attribute.
	 * @see #getQualifiedClassName()
	 */
    protected static final String QUALIFIED_CLASS_NAME_EDEFAULT = null;

    /**
	 * The cached value of the '{@link #getQualifiedClassName() <em>Qualified Class Name</em>}' attribute.
	 * @see #getQualifiedClassName()
	 */
    protected String qualifiedClassName = QUALIFIED_CLASS_NAME_EDEFAULT;

    /**
	 * The flag representing whether the Qualified Class Name attribute has been set.
	 */
    protected static final int QUALIFIED_CLASS_NAME_ESETFLAG = 1 << 6;

    /**
	 * The default value of the '{@link #isConfigurable() <em>Configurable</em>}' attribute.
	 * @see #isConfigurable()
	 */
    protected static final boolean CONFIGURABLE_EDEFAULT = true;

    /**
	 * The flag representing the value of the '{@link #isConfigurable() <em>Configurable</em>}' attribute.
	 * @see #isConfigurable()
	 */
    protected static final int CONFIGURABLE_EFLAG = 1 << 7;

    /**
	 * The flag representing whether the Configurable attribute has been set.
	 */
    protected static final int CONFIGURABLE_ESETFLAG = 1 << 8;

    /**
	 * The default value of the '{@link #isCurrentlyRunning() <em>Currently Running</em>}' attribute.
	 * @see #isCurrentlyRunning()
	 */
    protected static final boolean CURRENTLY_RUNNING_EDEFAULT = true;

    /**
	 * The flag representing the value of the '{@link #isCurrentlyRunning() <em>Currently Running</em>}' attribute.
	 * @see #isCurrentlyRunning()
	 */
    protected static final int CURRENTLY_RUNNING_EFLAG = 1 << 9;

    /**
	 * The flag representing whether the Currently Running attribute has been set.
	 */
    protected static final int CURRENTLY_RUNNING_ESETFLAG = 1 << 10;

    /**
     * Starts every boolean at its default of true by turning on its value bit while leaving all
     * set bits clear, so the booleans read true yet report unset. The bits are: name set = 1,
     * enabled value = 2, enabled set = 4, userId set = 8, password set = 16, displayName set = 32,
     * qualifiedClassName set = 64, configurable value = 128, configurable set = 256,
     * currentlyRunning value = 512, currentlyRunning set = 1024. After these three lines ALL_FLAGS
     * is 2 + 128 + 512 = 642.
     */
    protected SnapshotDescriptorDTOImpl() {
        super();
        ALL_FLAGS |= ENABLED_EFLAG;
        ALL_FLAGS |= CONFIGURABLE_EFLAG;
        ALL_FLAGS |= CURRENTLY_RUNNING_EFLAG;
    }

    /**
     * The returned class serves as this object's EMF class unless another one is assigned, and its
     * features are what the IDs 0 to 7 below refer to.
     */
    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.SNAPSHOT_DESCRIPTOR_DTO;
    }

    public String getName() {
        return name;
    }

    /**
     * Stores the new value first, then records whether the set bit was already on before marking
     * it set. The last notification argument is true only when this call turns an unset name into
     * a set one: a first setName("x") on a fresh object reports a set-state change, while a second
     * call does not. Null is accepted and still counts as set, so isSetName() stays true after
     * setName(null).
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name, !oldNameESet));
    }

    /**
     * Restores the null default and clears bit 1. The old set state is captured before the bit is
     * cleared so the UNSET notification can report whether the state really changed. Calling it on
     * a name that is already unset still notifies, with false as the last argument.
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName, NAME_EDEFAULT, oldNameESet));
    }

    /**
     * Reads only the set bit and ignores the stored value, so a name explicitly set to null counts
     * as set, and a fresh object reports false.
     */
    public boolean isSetName() {
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * Reads the value bit, which the constructor turns on, so a never-set object reports true even
     * though isSetEnabled() is false.
     */
    public boolean isEnabled() {
        if ((ALL_FLAGS & ENABLED_EFLAG) != 0) return true;
        return false;
    }

    /**
     * The old value must be read from bit 2 before it is overwritten, because no separate field
     * keeps it. Updating the value bit and then reading the set bit is harmless because they are
     * different bits (2 and 4). Example: on a fresh object (642), setEnabled(false) clears 2 and
     * sets 4, giving 644, and notifies with old true, new false and a set-state change of true.
     */
    public void setEnabled(boolean newEnabled) {
        boolean oldEnabled = (ALL_FLAGS & ENABLED_EFLAG) != 0;
        if (newEnabled) ALL_FLAGS |= ENABLED_EFLAG; else ALL_FLAGS &= ~ENABLED_EFLAG;
        boolean oldEnabledESet = (ALL_FLAGS & ENABLED_ESETFLAG) != 0;
        ALL_FLAGS |= ENABLED_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 1, oldEnabled, newEnabled, !oldEnabledESet));
    }

    /**
     * Unsetting forces the value bit back on rather than clearing it, because the default is true;
     * only the set bit is cleared. Continuing the example, 644 | 2 = 646, then 646 & ~4 = 642,
     * which is the constructor state again.
     */
    public void unsetEnabled() {
        boolean oldEnabled = (ALL_FLAGS & ENABLED_EFLAG) != 0;
        boolean oldEnabledESet = (ALL_FLAGS & ENABLED_ESETFLAG) != 0;
        ALL_FLAGS = ALL_FLAGS | ENABLED_EFLAG;
        ALL_FLAGS &= ~ENABLED_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldEnabled, ENABLED_EDEFAULT, oldEnabledESet));
    }

    public boolean isSetEnabled() {
        if ((ALL_FLAGS & ENABLED_ESETFLAG) != 0) return true;
        return false;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Follows the setName pattern with set bit 8 and feature ID 2. A null value is stored and
     * still marks the attribute set.
     */
    public void setUserId(String newUserId) {
        String oldUserId = userId;
        userId = newUserId;
        boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
        ALL_FLAGS |= USER_ID_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 2, oldUserId, userId, !oldUserIdESet));
    }

    /**
     * Resets the value to null and clears bit 8, notifying under feature ID 2 with the prior set
     * state.
     */
    public void unsetUserId() {
        String oldUserId = userId;
        boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
        userId = USER_ID_EDEFAULT;
        ALL_FLAGS &= ~USER_ID_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldUserId, USER_ID_EDEFAULT, oldUserIdESet));
    }

    public boolean isSetUserId() {
        if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0) return true;
        return false;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Follows the same pattern with set bit 16 and feature ID 3. Once set, the stored text also
     * appears in toString.
     */
    public void setPassword(String newPassword) {
        String oldPassword = password;
        password = newPassword;
        boolean oldPasswordESet = (ALL_FLAGS & PASSWORD_ESETFLAG) != 0;
        ALL_FLAGS |= PASSWORD_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 3, oldPassword, password, !oldPasswordESet));
    }

    /**
     * Resets the value to null and clears bit 16, notifying under feature ID 3.
     */
    public void unsetPassword() {
        String oldPassword = password;
        boolean oldPasswordESet = (ALL_FLAGS & PASSWORD_ESETFLAG) != 0;
        password = PASSWORD_EDEFAULT;
        ALL_FLAGS &= ~PASSWORD_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldPassword, PASSWORD_EDEFAULT, oldPasswordESet));
    }

    public boolean isSetPassword() {
        if ((ALL_FLAGS & PASSWORD_ESETFLAG) != 0) return true;
        return false;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Follows the same pattern with set bit 32 and feature ID 4. Unlike the other strings, this
     * attribute defaults to the empty string, so a fresh object returns "" rather than null.
     */
    public void setDisplayName(String newDisplayName) {
        String oldDisplayName = displayName;
        displayName = newDisplayName;
        boolean oldDisplayNameESet = (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= DISPLAY_NAME_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 4, oldDisplayName, displayName, !oldDisplayNameESet));
    }

    /**
     * Restores "" rather than null, so after this call getDisplayName() returns the empty string
     * while isSetDisplayName() is false.
     */
    public void unsetDisplayName() {
        String oldDisplayName = displayName;
        boolean oldDisplayNameESet = (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
        displayName = DISPLAY_NAME_EDEFAULT;
        ALL_FLAGS &= ~DISPLAY_NAME_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldDisplayName, DISPLAY_NAME_EDEFAULT, oldDisplayNameESet));
    }

    public boolean isSetDisplayName() {
        if ((ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0) return true;
        return false;
    }

    public String getQualifiedClassName() {
        return qualifiedClassName;
    }

    /**
     * Follows the same pattern with set bit 64 and feature ID 5. A null value still counts as set.
     */
    public void setQualifiedClassName(String newQualifiedClassName) {
        String oldQualifiedClassName = qualifiedClassName;
        qualifiedClassName = newQualifiedClassName;
        boolean oldQualifiedClassNameESet = (ALL_FLAGS & QUALIFIED_CLASS_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= QUALIFIED_CLASS_NAME_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 5, oldQualifiedClassName, qualifiedClassName, !oldQualifiedClassNameESet));
    }

    /**
     * Resets the value to null and clears bit 64, notifying under feature ID 5.
     */
    public void unsetQualifiedClassName() {
        String oldQualifiedClassName = qualifiedClassName;
        boolean oldQualifiedClassNameESet = (ALL_FLAGS & QUALIFIED_CLASS_NAME_ESETFLAG) != 0;
        qualifiedClassName = QUALIFIED_CLASS_NAME_EDEFAULT;
        ALL_FLAGS &= ~QUALIFIED_CLASS_NAME_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldQualifiedClassName, QUALIFIED_CLASS_NAME_EDEFAULT, oldQualifiedClassNameESet));
    }

    public boolean isSetQualifiedClassName() {
        if ((ALL_FLAGS & QUALIFIED_CLASS_NAME_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * Reads value bit 128, which starts on, so a fresh object reports true while
     * isSetConfigurable() is false.
     */
    public boolean isConfigurable() {
        if ((ALL_FLAGS & CONFIGURABLE_EFLAG) != 0) return true;
        return false;
    }

    /**
     * Uses the same scheme as setEnabled, with value bit 128, set bit 256 and feature ID 6.
     */
    public void setConfigurable(boolean newConfigurable) {
        boolean oldConfigurable = (ALL_FLAGS & CONFIGURABLE_EFLAG) != 0;
        if (newConfigurable) ALL_FLAGS |= CONFIGURABLE_EFLAG; else ALL_FLAGS &= ~CONFIGURABLE_EFLAG;
        boolean oldConfigurableESet = (ALL_FLAGS & CONFIGURABLE_ESETFLAG) != 0;
        ALL_FLAGS |= CONFIGURABLE_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 6, oldConfigurable, newConfigurable, !oldConfigurableESet));
    }

    /**
     * Turns bit 128 back on because the default is true, then clears 256. From 642 with both bits
     * set (642 + 256 = 898), this returns ALL_FLAGS to 642.
     */
    public void unsetConfigurable() {
        boolean oldConfigurable = (ALL_FLAGS & CONFIGURABLE_EFLAG) != 0;
        boolean oldConfigurableESet = (ALL_FLAGS & CONFIGURABLE_ESETFLAG) != 0;
        ALL_FLAGS = ALL_FLAGS | CONFIGURABLE_EFLAG;
        ALL_FLAGS &= ~CONFIGURABLE_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldConfigurable, CONFIGURABLE_EDEFAULT, oldConfigurableESet));
    }

    public boolean isSetConfigurable() {
        if ((ALL_FLAGS & CONFIGURABLE_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * Reads value bit 512, which starts on, so a fresh descriptor reports running until
     * setCurrentlyRunning(false) is called.
     */
    public boolean isCurrentlyRunning() {
        if ((ALL_FLAGS & CURRENTLY_RUNNING_EFLAG) != 0) return true;
        return false;
    }

    /**
     * Uses value bit 512, set bit 1024 and feature ID 7. For example, setCurrentlyRunning(true) on
     * a fresh object leaves the value bit unchanged but adds 1024, and it still notifies, with old
     * and new both true.
     */
    public void setCurrentlyRunning(boolean newCurrentlyRunning) {
        boolean oldCurrentlyRunning = (ALL_FLAGS & CURRENTLY_RUNNING_EFLAG) != 0;
        if (newCurrentlyRunning) ALL_FLAGS |= CURRENTLY_RUNNING_EFLAG; else ALL_FLAGS &= ~CURRENTLY_RUNNING_EFLAG;
        boolean oldCurrentlyRunningESet = (ALL_FLAGS & CURRENTLY_RUNNING_ESETFLAG) != 0;
        ALL_FLAGS |= CURRENTLY_RUNNING_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 7, oldCurrentlyRunning, newCurrentlyRunning, !oldCurrentlyRunningESet));
    }

    /**
     * Turns bit 512 back on for the true default and clears 1024. The notification's new value is
     * always true.
     */
    public void unsetCurrentlyRunning() {
        boolean oldCurrentlyRunning = (ALL_FLAGS & CURRENTLY_RUNNING_EFLAG) != 0;
        boolean oldCurrentlyRunningESet = (ALL_FLAGS & CURRENTLY_RUNNING_ESETFLAG) != 0;
        ALL_FLAGS = ALL_FLAGS | CURRENTLY_RUNNING_EFLAG;
        ALL_FLAGS &= ~CURRENTLY_RUNNING_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldCurrentlyRunning, CURRENTLY_RUNNING_EDEFAULT, oldCurrentlyRunningESet));
    }

    public boolean isSetCurrentlyRunning() {
        if ((ALL_FLAGS & CURRENTLY_RUNNING_ESETFLAG) != 0) return true;
        return false;
    }

    // Feature IDs 0..7 follow the attribute order of the model class.
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Boolean features are returned autoboxed from their bits. resolve and coreType matter
        // only for IDs outside 0 to 7, which fall through to the inherited lookup.
        switch(featureID) {
            case 0:
                return getName();
            case 1:
                return isEnabled();
            case 2:
                return getUserId();
            case 3:
                return getPassword();
            case 4:
                return getDisplayName();
            case 5:
                return getQualifiedClassName();
            case 6:
                return isConfigurable();
            case 7:
                return isCurrentlyRunning();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        // newValue must be a String for IDs 0, 2, 3, 4 and 5 and a non-null Boolean for IDs 1, 6
        // and 7. A wrong type throws ClassCastException, and a null Boolean throws
        // NullPointerException when unboxed. Passing null for a String feature stores null and
        // marks it set, which differs from eUnset. Each case returns, so the inherited eSet sees
        // only unknown IDs.
        switch(featureID) {
            case 0:
                setName((String) newValue);
                return;
            case 1:
                setEnabled((Boolean) newValue);
                return;
            case 2:
                setUserId((String) newValue);
                return;
            case 3:
                setPassword((String) newValue);
                return;
            case 4:
                setDisplayName((String) newValue);
                return;
            case 5:
                setQualifiedClassName((String) newValue);
                return;
            case 6:
                setConfigurable((Boolean) newValue);
                return;
            case 7:
                setCurrentlyRunning((Boolean) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Sends each ID to its typed unsetter, so boolean features return to true and string
        // features to null, except ID 4, which returns to "".
        switch(featureID) {
            case 0:
                unsetName();
                return;
            case 1:
                unsetEnabled();
                return;
            case 2:
                unsetUserId();
                return;
            case 3:
                unsetPassword();
                return;
            case 4:
                unsetDisplayName();
                return;
            case 5:
                unsetQualifiedClassName();
                return;
            case 6:
                unsetConfigurable();
                return;
            case 7:
                unsetCurrentlyRunning();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Reports the set bits, not whether a value differs from its default. After
        // setEnabled(true) the value equals the default, but eIsSet(1) is true.
        switch(featureID) {
            case 0:
                return isSetName();
            case 1:
                return isSetEnabled();
            case 2:
                return isSetUserId();
            case 3:
                return isSetPassword();
            case 4:
                return isSetDisplayName();
            case 5:
                return isSetQualifiedClassName();
            case 6:
                return isSetConfigurable();
            case 7:
                return isSetCurrentlyRunning();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // A proxy prints only the inherited text and skips the attribute list.
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        // Each attribute shows its value only when its set bit is on and "<unset>" otherwise. A
        // fresh object prints "<unset>" for every attribute, including enabled, even though
        // isEnabled() returns true.
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(", enabled: ");
        // For booleans, the printed value comes from the value bit, while the set bit decides
        // whether it is shown at all.
        if ((ALL_FLAGS & ENABLED_ESETFLAG) != 0) result.append((ALL_FLAGS & ENABLED_EFLAG) != 0); else result.append("<unset>");
        result.append(", userId: ");
        if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0) result.append(userId); else result.append("<unset>");
        result.append(", password: ");
        if ((ALL_FLAGS & PASSWORD_ESETFLAG) != 0) result.append(password); else result.append("<unset>");
        result.append(", displayName: ");
        if ((ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0) result.append(displayName); else result.append("<unset>");
        result.append(", qualifiedClassName: ");
        if ((ALL_FLAGS & QUALIFIED_CLASS_NAME_ESETFLAG) != 0) result.append(qualifiedClassName); else result.append("<unset>");
        result.append(", configurable: ");
        if ((ALL_FLAGS & CONFIGURABLE_ESETFLAG) != 0) result.append((ALL_FLAGS & CONFIGURABLE_EFLAG) != 0); else result.append("<unset>");
        result.append(", currentlyRunning: ");
        if ((ALL_FLAGS & CURRENTLY_RUNNING_ESETFLAG) != 0) result.append((ALL_FLAGS & CURRENTLY_RUNNING_EFLAG) != 0); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
}
