/*
 * Holds one link type record as an EMF object: seven string attributes, two boolean attributes,
 * and three references to other DTOs (source, target, and owner). Every feature has a "set" bit in
 * the shared int ALL_FLAGS, and the two booleans keep their values as bits in the same int, so
 * whether a feature has been set is tracked apart from its value. Setters and unsetters capture
 * the old value and old set bit before changing anything, then send a SET or UNSET notification
 * when eNotificationRequired() says adapters are listening. The reflective eGet, eSet, eUnset and
 * eIsSet methods route RestPackage feature IDs to the typed accessors, and pass any other ID to
 * EObjectImpl.
 */
package com.ibm.team.calm.foundation.common.internal.rest.dto.impl;

import com.ibm.team.calm.foundation.common.internal.rest.dto.ArtifactTypeDescriptorDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.LinkTypeDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.LinkTypeOwnerDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * ALL_FLAGS uses bits 0 through 13 in declaration order. For each string or reference feature
 * there is one bit (for example, label is 1 << 0 = 1 and linkTypeOwner is 1 << 13 = 8192). Each
 * boolean uses two bits: one for its value and one for its set state. For example, after
 * setLabel("a") and setIncludedInProject(true), ALL_FLAGS is 1 | 512 | 1024 = 1537.
 */
public class LinkTypeDTOImpl extends EObjectImpl implements LinkTypeDTO {

    /**
     * To store all the flags.
     */
    protected int ALL_FLAGS = 0;
    
    /**
     * The default value of the '{@link #getLabel() <em>Label</em>}' attribute.
     * @see #getLabel()
     */
    protected static final String LABEL_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getLabel() <em>Label</em>}' attribute.
     * @see #getLabel()
     */
    protected String label = LABEL_EDEFAULT;
    /**
     * The flag representing whether the label attribute has been set.
     */
    protected static final int LABEL_ESETFLAG = 1 << 0;
    /**
     * The default value of the '{@link #getInternalId() <em>Internal Id</em>}' attribute.
     * @see #getInternalId()
     */
    protected static final String INTERNAL_ID_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getInternalId() <em>Internal Id</em>}' attribute.
     * @see #getInternalId()
     */
    protected String internalId = INTERNAL_ID_EDEFAULT;
    /**
     * The flag representing whether the internalId attribute has been set.
     */
    protected static final int INTERNAL_ID_ESETFLAG = 1 << 1;
    /**
     * The default value of the '{@link #getPropertyUri() <em>Property Uri</em>}' attribute.
     * @see #getPropertyUri()
     */
    protected static final String PROPERTY_URI_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getPropertyUri() <em>Property Uri</em>}' attribute.
     * @see #getPropertyUri()
     */
    protected String propertyUri = PROPERTY_URI_EDEFAULT;
    /**
     * The flag representing whether the propertyUri attribute has been set.
     */
    protected static final int PROPERTY_URI_ESETFLAG = 1 << 2;
    /**
     * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
     * @see #getDescription()
     */
    protected static final String DESCRIPTION_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
     * @see #getDescription()
     */
    protected String description = DESCRIPTION_EDEFAULT;
    /**
     * The flag representing whether the description attribute has been set.
     */
    protected static final int DESCRIPTION_ESETFLAG = 1 << 3;
    /**
     * The default value of the '{@link #getReverseLabel() <em>Reverse Label</em>}' attribute.
     * @see #getReverseLabel()
     */
    protected static final String REVERSE_LABEL_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getReverseLabel() <em>Reverse Label</em>}' attribute.
     * @see #getReverseLabel()
     */
    protected String reverseLabel = REVERSE_LABEL_EDEFAULT;
    /**
     * The flag representing whether the reverseLabel attribute has been set.
     */
    protected static final int REVERSE_LABEL_ESETFLAG = 1 << 4;
    /**
     * The default value of the '{@link #getIconUri() <em>Icon Uri</em>}' attribute.
     * @see #getIconUri()
     */
    protected static final String ICON_URI_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getIconUri() <em>Icon Uri</em>}' attribute.
     * @see #getIconUri()
     */
    protected String iconUri = ICON_URI_EDEFAULT;
    /**
     * The flag representing whether the iconUri attribute has been set.
     */
    protected static final int ICON_URI_ESETFLAG = 1 << 5;
    /**
     * The default value of the '{@link #getReverseIconUri() <em>Reverse Icon Uri</em>}' attribute.
     * @see #getReverseIconUri()
     */
    protected static final String REVERSE_ICON_URI_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getReverseIconUri() <em>Reverse Icon Uri</em>}' attribute.
     * @see #getReverseIconUri()
     */
    protected String reverseIconUri = REVERSE_ICON_URI_EDEFAULT;
    /**
     * The flag representing whether the reverseIconUri attribute has been set.
     */
    protected static final int REVERSE_ICON_URI_ESETFLAG = 1 << 6;
    /**
     * The cached value of the '{@link #getSource() <em>Source</em>}' reference.
     * @see #getSource()
     */
    protected ArtifactTypeDescriptorDTO source;
    /**
     * The flag representing whether the source reference has been set.
     */
    protected static final int SOURCE_ESETFLAG = 1 << 7;
    /**
     * The cached value of the '{@link #getTarget() <em>Target</em>}' reference.
     * @see #getTarget()
     */
    protected ArtifactTypeDescriptorDTO target;
    /**
     * The flag representing whether the target reference has been set.
     */
    protected static final int TARGET_ESETFLAG = 1 << 8;
    /**
     * The default value of the '{@link #isIncludedInProject() <em>Included In Project</em>}' attribute.
     * @see #isIncludedInProject()
     */
    protected static final boolean INCLUDED_IN_PROJECT_EDEFAULT = false;
    /**
     * The flag representing the value of the '{@link #isIncludedInProject() <em>Included In Project</em>}' attribute.
     * @see #isIncludedInProject()
     */
    protected static final int INCLUDED_IN_PROJECT_EFLAG = 1 << 9;
    /**
     * The flag representing whether the includedInProject attribute has been set.
     */
    protected static final int INCLUDED_IN_PROJECT_ESETFLAG = 1 << 10;
    /**
     * The default value of the '{@link #isIsModifiable() <em>Is Modifiable</em>}' attribute.
     * @see #isIsModifiable()
     */
    protected static final boolean IS_MODIFIABLE_EDEFAULT = false;
    /**
     * The flag representing the value of the '{@link #isIsModifiable() <em>Is Modifiable</em>}' attribute.
     * @see #isIsModifiable()
     */
    protected static final int IS_MODIFIABLE_EFLAG = 1 << 11;
    /**
     * The flag representing whether the isModifiable attribute has been set.
     */
    protected static final int IS_MODIFIABLE_ESETFLAG = 1 << 12;
    /**
     * The cached value of the '{@link #getLinkTypeOwner() <em>Link Type Owner</em>}' reference.
     * @see #getLinkTypeOwner()
     */
    protected LinkTypeOwnerDTO linkTypeOwner;
    /**
     * The flag representing whether the linkTypeOwner reference has been set.
     */
    protected static final int LINK_TYPE_OWNER_ESETFLAG = 1 << 13;

    /**
     * A new instance has every field null and ALL_FLAGS at 0. So every isSet method returns false,
     * and both booleans read false until they are assigned.
     */
    protected LinkTypeDTOImpl() {
        super();
    }

    /**
     * EMF's reflective machinery uses the metaclass returned here to resolve the feature IDs used
     * in the eGet/eSet/eUnset/eIsSet switches below.
     */
    @Override
    protected EClass eStaticClass() {
        return RestPackage.Literals.LINK_TYPE_DTO;
    }

    /**
     * Returns the cached field without checking LABEL_ESETFLAG. A null result can mean either that
     * the label was never set or that it was explicitly set to null; isSetLabel tells the two
     * apart.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Does not compare the new value with the old one, so setting the same label again still sets
     * the bit and still sends a SET notification. The last constructor argument is true only on
     * the first set after construction or an unset.
     */
    public void setLabel(String newLabel) {
        String oldLabel = label;
        label = newLabel;
        // This must run before the next line turns the bit on; otherwise the old set state would
        // always read true, and the notification would never report a change in set state.
        boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
        ALL_FLAGS |= LABEL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RestPackage.LINK_TYPE_DTO__LABEL, oldLabel, label, !oldLabelESet));
    }

    /**
     * Captures the value and set bit before resetting, so the UNSET notification carries the real
     * previous label. After this, getLabel returns LABEL_EDEFAULT (null) and isSetLabel returns
     * false.
     */
    public void unsetLabel() {
        String oldLabel = label;
        boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
        label = LABEL_EDEFAULT;
        ALL_FLAGS &= ~LABEL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, RestPackage.LINK_TYPE_DTO__LABEL, oldLabel, LABEL_EDEFAULT, oldLabelESet));
    }

    /**
     * Returns true after any setLabel call, including setLabel(null). It returns false only
     * initially or after unsetLabel.
     */
    public boolean isSetLabel() {
        if ((ALL_FLAGS & LABEL_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Plain field read; as with getLabel, null does not show whether the id was set.
     */
    public String getInternalId() {
        return internalId;
    }

    /**
     * Same sequence as setLabel, using bit 1 << 1 = 2. For example, on a fresh object,
     * setInternalId("x") moves ALL_FLAGS from 0 to 2, and the notification reports a set-state
     * change.
     */
    public void setInternalId(String newInternalId) {
        String oldInternalId = internalId;
        internalId = newInternalId;
        boolean oldInternalIdESet = (ALL_FLAGS & INTERNAL_ID_ESETFLAG) != 0;
        ALL_FLAGS |= INTERNAL_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RestPackage.LINK_TYPE_DTO__INTERNAL_ID, oldInternalId, internalId, !oldInternalIdESet));
    }

    /**
     * Clears bit 2 and restores the null default. The UNSET notification reports a set-state
     * change only if the id had been set.
     */
    public void unsetInternalId() {
        String oldInternalId = internalId;
        boolean oldInternalIdESet = (ALL_FLAGS & INTERNAL_ID_ESETFLAG) != 0;
        internalId = INTERNAL_ID_EDEFAULT;
        ALL_FLAGS &= ~INTERNAL_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, RestPackage.LINK_TYPE_DTO__INTERNAL_ID, oldInternalId, INTERNAL_ID_EDEFAULT, oldInternalIdESet));
    }

    /**
     * Reads INTERNAL_ID_ESETFLAG (value 2) from ALL_FLAGS.
     */
    public boolean isSetInternalId() {
        if ((ALL_FLAGS & INTERNAL_ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getPropertyUri() {
        return propertyUri;
    }

    /**
     * Same pattern as setLabel, using PROPERTY_URI_ESETFLAG = 1 << 2 = 4. The old set state is
     * read before the bit is ORed in.
     */
    public void setPropertyUri(String newPropertyUri) {
        String oldPropertyUri = propertyUri;
        propertyUri = newPropertyUri;
        boolean oldPropertyUriESet = (ALL_FLAGS & PROPERTY_URI_ESETFLAG) != 0;
        ALL_FLAGS |= PROPERTY_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RestPackage.LINK_TYPE_DTO__PROPERTY_URI, oldPropertyUri, propertyUri, !oldPropertyUriESet));
    }

    /**
     * Resets to the null default and clears bit 4, keeping the prior value for the notification.
     */
    public void unsetPropertyUri() {
        String oldPropertyUri = propertyUri;
        boolean oldPropertyUriESet = (ALL_FLAGS & PROPERTY_URI_ESETFLAG) != 0;
        propertyUri = PROPERTY_URI_EDEFAULT;
        ALL_FLAGS &= ~PROPERTY_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, RestPackage.LINK_TYPE_DTO__PROPERTY_URI, oldPropertyUri, PROPERTY_URI_EDEFAULT, oldPropertyUriESet));
    }

    /**
     * True only while bit 4 is set, which happens after setPropertyUri and before
     * unsetPropertyUri.
     */
    public boolean isSetPropertyUri() {
        if ((ALL_FLAGS & PROPERTY_URI_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Uses DESCRIPTION_ESETFLAG = 1 << 3 = 8. Setting null still marks the description as set.
     */
    public void setDescription(String newDescription) {
        String oldDescription = description;
        description = newDescription;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RestPackage.LINK_TYPE_DTO__DESCRIPTION, oldDescription, description, !oldDescriptionESet));
    }

    /**
     * Clears bit 8. The notification's new value is DESCRIPTION_EDEFAULT (null).
     */
    public void unsetDescription() {
        String oldDescription = description;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        description = DESCRIPTION_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, RestPackage.LINK_TYPE_DTO__DESCRIPTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
    }

    /**
     * Depends only on bit 8, not on whether description is null.
     */
    public boolean isSetDescription() {
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getReverseLabel() {
        return reverseLabel;
    }

    /**
     * Uses REVERSE_LABEL_ESETFLAG = 1 << 4 = 16, in the same order as setLabel: capture old,
     * assign, read old bit, set bit, notify.
     */
    public void setReverseLabel(String newReverseLabel) {
        String oldReverseLabel = reverseLabel;
        reverseLabel = newReverseLabel;
        boolean oldReverseLabelESet = (ALL_FLAGS & REVERSE_LABEL_ESETFLAG) != 0;
        ALL_FLAGS |= REVERSE_LABEL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RestPackage.LINK_TYPE_DTO__REVERSE_LABEL, oldReverseLabel, reverseLabel, !oldReverseLabelESet));
    }

    /**
     * Restores the null default and clears bit 16. The old set state is captured first so the
     * notification can report whether anything was actually unset.
     */
    public void unsetReverseLabel() {
        String oldReverseLabel = reverseLabel;
        boolean oldReverseLabelESet = (ALL_FLAGS & REVERSE_LABEL_ESETFLAG) != 0;
        reverseLabel = REVERSE_LABEL_EDEFAULT;
        ALL_FLAGS &= ~REVERSE_LABEL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, RestPackage.LINK_TYPE_DTO__REVERSE_LABEL, oldReverseLabel, REVERSE_LABEL_EDEFAULT, oldReverseLabelESet));
    }

    /**
     * Reads bit 16 from ALL_FLAGS.
     */
    public boolean isSetReverseLabel() {
        if ((ALL_FLAGS & REVERSE_LABEL_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getIconUri() {
        return iconUri;
    }

    /**
     * Uses ICON_URI_ESETFLAG = 1 << 5 = 32. No format check is made on the string.
     */
    public void setIconUri(String newIconUri) {
        String oldIconUri = iconUri;
        iconUri = newIconUri;
        boolean oldIconUriESet = (ALL_FLAGS & ICON_URI_ESETFLAG) != 0;
        ALL_FLAGS |= ICON_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RestPackage.LINK_TYPE_DTO__ICON_URI, oldIconUri, iconUri, !oldIconUriESet));
    }

    /**
     * Clears bit 32 and resets iconUri to null.
     */
    public void unsetIconUri() {
        String oldIconUri = iconUri;
        boolean oldIconUriESet = (ALL_FLAGS & ICON_URI_ESETFLAG) != 0;
        iconUri = ICON_URI_EDEFAULT;
        ALL_FLAGS &= ~ICON_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, RestPackage.LINK_TYPE_DTO__ICON_URI, oldIconUri, ICON_URI_EDEFAULT, oldIconUriESet));
    }

    /**
     * True only while bit 32 is set.
     */
    public boolean isSetIconUri() {
        if ((ALL_FLAGS & ICON_URI_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getReverseIconUri() {
        return reverseIconUri;
    }

    /**
     * Uses REVERSE_ICON_URI_ESETFLAG = 1 << 6 = 64, following the same steps as the other string
     * setters.
     */
    public void setReverseIconUri(String newReverseIconUri) {
        String oldReverseIconUri = reverseIconUri;
        reverseIconUri = newReverseIconUri;
        boolean oldReverseIconUriESet = (ALL_FLAGS & REVERSE_ICON_URI_ESETFLAG) != 0;
        ALL_FLAGS |= REVERSE_ICON_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RestPackage.LINK_TYPE_DTO__REVERSE_ICON_URI, oldReverseIconUri, reverseIconUri, !oldReverseIconUriESet));
    }

    /**
     * Clears bit 64 and restores the null default, notifying with the previous value.
     */
    public void unsetReverseIconUri() {
        String oldReverseIconUri = reverseIconUri;
        boolean oldReverseIconUriESet = (ALL_FLAGS & REVERSE_ICON_URI_ESETFLAG) != 0;
        reverseIconUri = REVERSE_ICON_URI_EDEFAULT;
        ALL_FLAGS &= ~REVERSE_ICON_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, RestPackage.LINK_TYPE_DTO__REVERSE_ICON_URI, oldReverseIconUri, REVERSE_ICON_URI_EDEFAULT, oldReverseIconUriESet));
    }

    /**
     * Reads bit 64 from ALL_FLAGS.
     */
    public boolean isSetReverseIconUri() {
        if ((ALL_FLAGS & REVERSE_ICON_URI_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Resolves lazily. If the cached reference is an EMF proxy, eResolveProxy replaces it, and the
     * result is written back into the field, so later calls skip resolution. A RESOLVE
     * notification goes out only when resolution returned a different object. The set bit is not
     * touched.
     */
    public ArtifactTypeDescriptorDTO getSource() {
        if (source != null && source.eIsProxy()) {
            InternalEObject oldSource = (InternalEObject)source;
            source = (ArtifactTypeDescriptorDTO)eResolveProxy(oldSource);
            if (source != oldSource) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, RestPackage.LINK_TYPE_DTO__SOURCE, oldSource, source));
            }
        }
        return source;
    }

    /**
     * Returns the raw field, which may still be an unresolved proxy. eGet uses this when the
     * caller passes resolve = false.
     */
    public ArtifactTypeDescriptorDTO basicGetSource() {
        return source;
    }

    /**
     * Only this object's field and SOURCE_ESETFLAG (1 << 7 = 128) change; nothing is updated on
     * the referenced descriptor. A null argument still marks source as set.
     */
    public void setSource(ArtifactTypeDescriptorDTO newSource) {
        ArtifactTypeDescriptorDTO oldSource = source;
        source = newSource;
        boolean oldSourceESet = (ALL_FLAGS & SOURCE_ESETFLAG) != 0;
        ALL_FLAGS |= SOURCE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RestPackage.LINK_TYPE_DTO__SOURCE, oldSource, source, !oldSourceESet));
    }

    /**
     * Clears bit 128 and sets the field to null, which is what getSource returns afterwards.
     */
    public void unsetSource() {
        ArtifactTypeDescriptorDTO oldSource = source;
        boolean oldSourceESet = (ALL_FLAGS & SOURCE_ESETFLAG) != 0;
        source = null;
        ALL_FLAGS &= ~SOURCE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, RestPackage.LINK_TYPE_DTO__SOURCE, oldSource, null, oldSourceESet));
    }

    /**
     * Reads bit 128; a source set to null still reports true.
     */
    public boolean isSetSource() {
        if ((ALL_FLAGS & SOURCE_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Same lazy proxy resolution as getSource: the resolved object replaces the cached proxy, and
     * a RESOLVE notification is sent only if the object changed.
     */
    public ArtifactTypeDescriptorDTO getTarget() {
        if (target != null && target.eIsProxy()) {
            InternalEObject oldTarget = (InternalEObject)target;
            target = (ArtifactTypeDescriptorDTO)eResolveProxy(oldTarget);
            if (target != oldTarget) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, RestPackage.LINK_TYPE_DTO__TARGET, oldTarget, target));
            }
        }
        return target;
    }

    /**
     * Returns the target without resolving proxies.
     */
    public ArtifactTypeDescriptorDTO basicGetTarget() {
        return target;
    }

    /**
     * Uses TARGET_ESETFLAG = 1 << 8 = 256. Like setSource, it only changes this object.
     */
    public void setTarget(ArtifactTypeDescriptorDTO newTarget) {
        ArtifactTypeDescriptorDTO oldTarget = target;
        target = newTarget;
        boolean oldTargetESet = (ALL_FLAGS & TARGET_ESETFLAG) != 0;
        ALL_FLAGS |= TARGET_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RestPackage.LINK_TYPE_DTO__TARGET, oldTarget, target, !oldTargetESet));
    }

    /**
     * Sets target to null and clears bit 256, reporting the previous set state in the
     * notification.
     */
    public void unsetTarget() {
        ArtifactTypeDescriptorDTO oldTarget = target;
        boolean oldTargetESet = (ALL_FLAGS & TARGET_ESETFLAG) != 0;
        target = null;
        ALL_FLAGS &= ~TARGET_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, RestPackage.LINK_TYPE_DTO__TARGET, oldTarget, null, oldTargetESet));
    }

    /**
     * True only while bit 256 is set.
     */
    public boolean isSetTarget() {
        if ((ALL_FLAGS & TARGET_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * There is no boolean field; the value is bit 9 (512) of ALL_FLAGS. It reads false until set,
     * which matches INCLUDED_IN_PROJECT_EDEFAULT because ALL_FLAGS starts at 0.
     */
    public boolean isIncludedInProject() {
        if ((ALL_FLAGS & INCLUDED_IN_PROJECT_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Writes the value bit first and the set bit second. For example, on a fresh object,
     * setIncludedInProject(false) leaves bit 512 clear but turns on 1024, so ALL_FLAGS is 1024:
     * isIncludedInProject() is false and isSetIncludedInProject() is true.
     */
    public void setIncludedInProject(boolean newIncludedInProject) {
        // The old value must be read before the value bit changes, or the notification would carry
        // the new value as the old one.
        boolean oldIncludedInProject = (ALL_FLAGS & INCLUDED_IN_PROJECT_EFLAG) != 0;
        if (newIncludedInProject)
            ALL_FLAGS |= INCLUDED_IN_PROJECT_EFLAG;
        else
            ALL_FLAGS &= ~INCLUDED_IN_PROJECT_EFLAG;
        boolean oldIncludedInProjectESet = (ALL_FLAGS & INCLUDED_IN_PROJECT_ESETFLAG) != 0;
        ALL_FLAGS |= INCLUDED_IN_PROJECT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RestPackage.LINK_TYPE_DTO__INCLUDED_IN_PROJECT, oldIncludedInProject, newIncludedInProject, !oldIncludedInProjectESet));
    }

    /**
     * Clears both the value bit (512) and the set bit (1024), so the boolean reverts to false as
     * well as becoming unset.
     */
    public void unsetIncludedInProject() {
        boolean oldIncludedInProject = (ALL_FLAGS & INCLUDED_IN_PROJECT_EFLAG) != 0;
        boolean oldIncludedInProjectESet = (ALL_FLAGS & INCLUDED_IN_PROJECT_ESETFLAG) != 0;
        ALL_FLAGS &= ~INCLUDED_IN_PROJECT_EFLAG;
        ALL_FLAGS &= ~INCLUDED_IN_PROJECT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, RestPackage.LINK_TYPE_DTO__INCLUDED_IN_PROJECT, oldIncludedInProject, INCLUDED_IN_PROJECT_EDEFAULT, oldIncludedInProjectESet));
    }

    /**
     * Reads bit 1024, which is independent of the value bit, so a value of false can still count
     * as set.
     */
    public boolean isSetIncludedInProject() {
        if ((ALL_FLAGS & INCLUDED_IN_PROJECT_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * The value is kept in IS_MODIFIABLE_EFLAG (1 << 11 = 2048) and reads false until set to true.
     */
    public boolean isIsModifiable() {
        if ((ALL_FLAGS & IS_MODIFIABLE_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Same two-step update as setIncludedInProject, using value bit 2048 and set bit 4096. For
     * example, setIsModifiable(true) on a fresh object gives ALL_FLAGS = 6144.
     */
    public void setIsModifiable(boolean newIsModifiable) {
        boolean oldIsModifiable = (ALL_FLAGS & IS_MODIFIABLE_EFLAG) != 0;
        if (newIsModifiable)
            ALL_FLAGS |= IS_MODIFIABLE_EFLAG;
        else
            ALL_FLAGS &= ~IS_MODIFIABLE_EFLAG;
        boolean oldIsModifiableESet = (ALL_FLAGS & IS_MODIFIABLE_ESETFLAG) != 0;
        ALL_FLAGS |= IS_MODIFIABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RestPackage.LINK_TYPE_DTO__IS_MODIFIABLE, oldIsModifiable, newIsModifiable, !oldIsModifiableESet));
    }

    /**
     * Clears bits 2048 and 4096 together. The old value and old set state are read before either
     * bit is cleared.
     */
    public void unsetIsModifiable() {
        boolean oldIsModifiable = (ALL_FLAGS & IS_MODIFIABLE_EFLAG) != 0;
        boolean oldIsModifiableESet = (ALL_FLAGS & IS_MODIFIABLE_ESETFLAG) != 0;
        ALL_FLAGS &= ~IS_MODIFIABLE_EFLAG;
        ALL_FLAGS &= ~IS_MODIFIABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, RestPackage.LINK_TYPE_DTO__IS_MODIFIABLE, oldIsModifiable, IS_MODIFIABLE_EDEFAULT, oldIsModifiableESet));
    }

    /**
     * True only while bit 4096 is set.
     */
    public boolean isSetIsModifiable() {
        if ((ALL_FLAGS & IS_MODIFIABLE_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Resolves a proxy owner on first access and caches the result, notifying with RESOLVE only
     * when a different object came back.
     */
    public LinkTypeOwnerDTO getLinkTypeOwner() {
        if (linkTypeOwner != null && linkTypeOwner.eIsProxy()) {
            InternalEObject oldLinkTypeOwner = (InternalEObject)linkTypeOwner;
            linkTypeOwner = (LinkTypeOwnerDTO)eResolveProxy(oldLinkTypeOwner);
            if (linkTypeOwner != oldLinkTypeOwner) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, RestPackage.LINK_TYPE_DTO__LINK_TYPE_OWNER, oldLinkTypeOwner, linkTypeOwner));
            }
        }
        return linkTypeOwner;
    }

    /**
     * Raw access that leaves a proxy owner unresolved.
     */
    public LinkTypeOwnerDTO basicGetLinkTypeOwner() {
        return linkTypeOwner;
    }

    /**
     * Uses LINK_TYPE_OWNER_ESETFLAG = 1 << 13 = 8192, the highest bit in use. Only this object's
     * reference changes.
     */
    public void setLinkTypeOwner(LinkTypeOwnerDTO newLinkTypeOwner) {
        LinkTypeOwnerDTO oldLinkTypeOwner = linkTypeOwner;
        linkTypeOwner = newLinkTypeOwner;
        boolean oldLinkTypeOwnerESet = (ALL_FLAGS & LINK_TYPE_OWNER_ESETFLAG) != 0;
        ALL_FLAGS |= LINK_TYPE_OWNER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RestPackage.LINK_TYPE_DTO__LINK_TYPE_OWNER, oldLinkTypeOwner, linkTypeOwner, !oldLinkTypeOwnerESet));
    }

    /**
     * Nulls the owner and clears bit 8192, sending an UNSET notification with the previous owner.
     */
    public void unsetLinkTypeOwner() {
        LinkTypeOwnerDTO oldLinkTypeOwner = linkTypeOwner;
        boolean oldLinkTypeOwnerESet = (ALL_FLAGS & LINK_TYPE_OWNER_ESETFLAG) != 0;
        linkTypeOwner = null;
        ALL_FLAGS &= ~LINK_TYPE_OWNER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, RestPackage.LINK_TYPE_DTO__LINK_TYPE_OWNER, oldLinkTypeOwner, null, oldLinkTypeOwnerESet));
    }

    /**
     * True only while bit 8192 is set.
     */
    public boolean isSetLinkTypeOwner() {
        if ((ALL_FLAGS & LINK_TYPE_OWNER_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * The resolve flag decides, for the three references only, whether proxies are resolved (getX)
     * or returned as is (basicGetX). Booleans are returned as Boolean.TRUE or Boolean.FALSE.
     * Unknown IDs, and the coreType flag, go to the superclass.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case RestPackage.LINK_TYPE_DTO__LABEL:
                return getLabel();
            case RestPackage.LINK_TYPE_DTO__INTERNAL_ID:
                return getInternalId();
            case RestPackage.LINK_TYPE_DTO__PROPERTY_URI:
                return getPropertyUri();
            case RestPackage.LINK_TYPE_DTO__DESCRIPTION:
                return getDescription();
            case RestPackage.LINK_TYPE_DTO__REVERSE_LABEL:
                return getReverseLabel();
            case RestPackage.LINK_TYPE_DTO__ICON_URI:
                return getIconUri();
            case RestPackage.LINK_TYPE_DTO__REVERSE_ICON_URI:
                return getReverseIconUri();
            case RestPackage.LINK_TYPE_DTO__SOURCE:
                if (resolve) return getSource();
                return basicGetSource();
            case RestPackage.LINK_TYPE_DTO__TARGET:
                if (resolve) return getTarget();
                return basicGetTarget();
            case RestPackage.LINK_TYPE_DTO__INCLUDED_IN_PROJECT:
                return isIncludedInProject() ? Boolean.TRUE : Boolean.FALSE;
            case RestPackage.LINK_TYPE_DTO__IS_MODIFIABLE:
                return isIsModifiable() ? Boolean.TRUE : Boolean.FALSE;
            case RestPackage.LINK_TYPE_DTO__LINK_TYPE_OWNER:
                if (resolve) return getLinkTypeOwner();
                return basicGetLinkTypeOwner();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Casts newValue to each feature's type. A value of the wrong type throws ClassCastException.
     * For the two boolean features, a null value throws NullPointerException when it is unboxed.
     * Each case returns so the superclass fallback runs only for IDs not listed.
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case RestPackage.LINK_TYPE_DTO__LABEL:
                setLabel((String)newValue);
                return;
            case RestPackage.LINK_TYPE_DTO__INTERNAL_ID:
                setInternalId((String)newValue);
                return;
            case RestPackage.LINK_TYPE_DTO__PROPERTY_URI:
                setPropertyUri((String)newValue);
                return;
            case RestPackage.LINK_TYPE_DTO__DESCRIPTION:
                setDescription((String)newValue);
                return;
            case RestPackage.LINK_TYPE_DTO__REVERSE_LABEL:
                setReverseLabel((String)newValue);
                return;
            case RestPackage.LINK_TYPE_DTO__ICON_URI:
                setIconUri((String)newValue);
                return;
            case RestPackage.LINK_TYPE_DTO__REVERSE_ICON_URI:
                setReverseIconUri((String)newValue);
                return;
            case RestPackage.LINK_TYPE_DTO__SOURCE:
                setSource((ArtifactTypeDescriptorDTO)newValue);
                return;
            case RestPackage.LINK_TYPE_DTO__TARGET:
                setTarget((ArtifactTypeDescriptorDTO)newValue);
                return;
            case RestPackage.LINK_TYPE_DTO__INCLUDED_IN_PROJECT:
                setIncludedInProject((Boolean)newValue);
                return;
            case RestPackage.LINK_TYPE_DTO__IS_MODIFIABLE:
                setIsModifiable((Boolean)newValue);
                return;
            case RestPackage.LINK_TYPE_DTO__LINK_TYPE_OWNER:
                setLinkTypeOwner((LinkTypeOwnerDTO)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Delegates to the typed unset methods, so each feature gets its default value, loses its set
     * bit, and sends an UNSET notification.
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case RestPackage.LINK_TYPE_DTO__LABEL:
                unsetLabel();
                return;
            case RestPackage.LINK_TYPE_DTO__INTERNAL_ID:
                unsetInternalId();
                return;
            case RestPackage.LINK_TYPE_DTO__PROPERTY_URI:
                unsetPropertyUri();
                return;
            case RestPackage.LINK_TYPE_DTO__DESCRIPTION:
                unsetDescription();
                return;
            case RestPackage.LINK_TYPE_DTO__REVERSE_LABEL:
                unsetReverseLabel();
                return;
            case RestPackage.LINK_TYPE_DTO__ICON_URI:
                unsetIconUri();
                return;
            case RestPackage.LINK_TYPE_DTO__REVERSE_ICON_URI:
                unsetReverseIconUri();
                return;
            case RestPackage.LINK_TYPE_DTO__SOURCE:
                unsetSource();
                return;
            case RestPackage.LINK_TYPE_DTO__TARGET:
                unsetTarget();
                return;
            case RestPackage.LINK_TYPE_DTO__INCLUDED_IN_PROJECT:
                unsetIncludedInProject();
                return;
            case RestPackage.LINK_TYPE_DTO__IS_MODIFIABLE:
                unsetIsModifiable();
                return;
            case RestPackage.LINK_TYPE_DTO__LINK_TYPE_OWNER:
                unsetLinkTypeOwner();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * The answer comes from the set bits, not from comparing against defaults, so a label
     * explicitly set to null, or a boolean set to false, still reports as set here.
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case RestPackage.LINK_TYPE_DTO__LABEL:
                return isSetLabel();
            case RestPackage.LINK_TYPE_DTO__INTERNAL_ID:
                return isSetInternalId();
            case RestPackage.LINK_TYPE_DTO__PROPERTY_URI:
                return isSetPropertyUri();
            case RestPackage.LINK_TYPE_DTO__DESCRIPTION:
                return isSetDescription();
            case RestPackage.LINK_TYPE_DTO__REVERSE_LABEL:
                return isSetReverseLabel();
            case RestPackage.LINK_TYPE_DTO__ICON_URI:
                return isSetIconUri();
            case RestPackage.LINK_TYPE_DTO__REVERSE_ICON_URI:
                return isSetReverseIconUri();
            case RestPackage.LINK_TYPE_DTO__SOURCE:
                return isSetSource();
            case RestPackage.LINK_TYPE_DTO__TARGET:
                return isSetTarget();
            case RestPackage.LINK_TYPE_DTO__INCLUDED_IN_PROJECT:
                return isSetIncludedInProject();
            case RestPackage.LINK_TYPE_DTO__IS_MODIFIABLE:
                return isSetIsModifiable();
            case RestPackage.LINK_TYPE_DTO__LINK_TYPE_OWNER:
                return isSetLinkTypeOwner();
        }
        return super.eIsSet(featureID);
    }

    /**
     * A proxy returns only the superclass text. Otherwise, the seven strings and two booleans are
     * appended as "name: value" pairs, with "<unset>" wherever the set bit is clear. The three
     * references are not printed.
     */
    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (label: ");
        // Tests the set bit rather than the value, so a label explicitly set to null prints as
        // "null", while one never set prints as "<unset>".
        if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>");
        result.append(", internalId: ");
        if ((ALL_FLAGS & INTERNAL_ID_ESETFLAG) != 0) result.append(internalId); else result.append("<unset>");
        result.append(", propertyUri: ");
        if ((ALL_FLAGS & PROPERTY_URI_ESETFLAG) != 0) result.append(propertyUri); else result.append("<unset>");
        result.append(", description: ");
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
        result.append(", reverseLabel: ");
        if ((ALL_FLAGS & REVERSE_LABEL_ESETFLAG) != 0) result.append(reverseLabel); else result.append("<unset>");
        result.append(", iconUri: ");
        if ((ALL_FLAGS & ICON_URI_ESETFLAG) != 0) result.append(iconUri); else result.append("<unset>");
        result.append(", reverseIconUri: ");
        if ((ALL_FLAGS & REVERSE_ICON_URI_ESETFLAG) != 0) result.append(reverseIconUri); else result.append("<unset>");
        result.append(", includedInProject: ");
        // Prints the value bit as true or false only when the set bit is on. For example,
        // ALL_FLAGS = 1024 prints "includedInProject: false", and ALL_FLAGS = 0 prints
        // "includedInProject: <unset>".
        if ((ALL_FLAGS & INCLUDED_IN_PROJECT_ESETFLAG) != 0) result.append((ALL_FLAGS & INCLUDED_IN_PROJECT_EFLAG) != 0); else result.append("<unset>");
        result.append(", isModifiable: ");
        if ((ALL_FLAGS & IS_MODIFIABLE_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_MODIFIABLE_EFLAG) != 0); else result.append("<unset>");
        // Closes the parenthesis opened by " (label: ", which was appended right after the
        // superclass text.
        result.append(')');
        return result.toString();
    }
} // LinkTypeDTOImpl
