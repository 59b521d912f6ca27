/*
 * Adds six features to ResourceImpl as an EMF model object: a title, an updated timestamp, a
 * shredded content reference, a contained member naming policy, a jurisdiction management string
 * and a member content policy reference. Each feature has a field and a set-state bit, so set,
 * unset and isSet can tell an explicit value from a default. Five bits sit in the inherited
 * ALL_FLAGS word at positions 27 to 31, and the sixth uses a second word, ALL_FLAGS1. The
 * reflective eGet, eSet, eUnset and eIsSet methods turn runtime feature IDs into local numbers 34
 * to 39 and route them to the typed accessors, passing any other ID to ResourceImpl.
 */
package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.IAtomCollection;
import com.ibm.team.jrs.IAtomCollectionHandle;
import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomCollectionHandle;
import com.ibm.team.jrs.internal.ContentPolicy;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.jrs.internal.MemberNamingPolicy;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * This represents an Atom <i>collection</i>.
 *
 */
public class AtomCollectionImpl extends ResourceImpl implements AtomCollection {

    /**
     * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
     */
    protected static final String TITLE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTitle() <em>Title</em>}' attribute.
     */
    protected String title = TITLE_EDEFAULT;

    /**
     * Set-state bit for title in the inherited ALL_FLAGS word; this class uses positions 27 to 31
     * of that word.
     */
    protected static final int TITLE_ESETFLAG = 1 << 27;

    /**
     * The default value of the '{@link #getUpdated() <em>Updated</em>}' attribute.
     */
    protected static final Timestamp UPDATED_EDEFAULT = (Timestamp)RepositoryFactory.eINSTANCE.createFromString(RepositoryPackage.eINSTANCE.getTimestamp(), ""); //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getUpdated() <em>Updated</em>}' attribute.
     */
    protected Timestamp updated = UPDATED_EDEFAULT;

    protected static final int UPDATED_ESETFLAG = 1 << 28;

    /**
     * The cached value of the '{@link #getShreddedContent() <em>Shredded Content</em>}' reference.
     */
    protected IContent shreddedContent;

    protected static final int SHREDDED_CONTENT_ESETFLAG = 1 << 29;

    /**
     * The cached value of the '{@link #getMemberNamingPolicy() <em>Member Naming Policy</em>}'
     * containment reference.
     */
    protected MemberNamingPolicy memberNamingPolicy;

    /**
     * Set-state bit for the contained naming policy. It can be on while memberNamingPolicy is
     * null, because setting the same null value still marks the feature set.
     */
    protected static final int MEMBER_NAMING_POLICY_ESETFLAG = 1 << 30;

    /**
     * The default value of the '{@link #getJurisdictionManagement()
     * <em>Jurisdiction Management</em>}' attribute.
     */
    protected static final String JURISDICTION_MANAGEMENT_EDEFAULT = "single"; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getJurisdictionManagement() <em>Jurisdiction
     * Management</em>}' attribute.
     */
    protected String jurisdictionManagement = JURISDICTION_MANAGEMENT_EDEFAULT;

    /**
     * 1 << 31 is the sign bit, the last position in ALL_FLAGS; every test compares with != 0, so a
     * negative word still reads correctly.
     */
    protected static final int JURISDICTION_MANAGEMENT_ESETFLAG = 1 << 31;

    /**
     * The cached value of the '{@link #getMemberContentPolicy() <em>Member Content Policy</em>}'
     * reference.
     */
    protected ContentPolicy memberContentPolicy;

    /**
     * Second flag word, needed because the sixth feature's bit has no room after position 31 of
     * ALL_FLAGS.
     */
    protected int ALL_FLAGS1 = 0;

    /**
     * Bit 0 here belongs to ALL_FLAGS1, not ALL_FLAGS; only the memberContentPolicy accessors read
     * or write this word.
     */
    protected static final int MEMBER_CONTENT_POLICY_ESETFLAG = 1 << 0;

    /*
     * Offset between the local feature numbers and the runtime feature IDs.
     */
    private static final int EOFFSET_CORRECTION = JrsPackage.Literals.ATOM_COLLECTION.getFeatureID(JrsPackage.Literals.ATOM_COLLECTION__TITLE) - 34;

    protected AtomCollectionImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return JrsPackage.Literals.ATOM_COLLECTION;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Marks title set even when the value is unchanged or null; the notification's last argument
     * is true only when this call moved title from unset to set.
     */
    public void setTitle(String newTitle) {
        String oldTitle = title;
        title = newTitle;
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        ALL_FLAGS |= TITLE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 34 + EOFFSET_CORRECTION, oldTitle, title, !oldTitleESet));
        }
    }

    /**
     * Returns title to its null default and clears its bit; the notification's last argument is
     * true only if title had been set.
     */
    public void unsetTitle() {
        String oldTitle = title;
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        title = TITLE_EDEFAULT;
        ALL_FLAGS &= ~TITLE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 34 + EOFFSET_CORRECTION, oldTitle, TITLE_EDEFAULT, oldTitleESet));
        }
    }

    public boolean isSetTitle() {
        if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    public Timestamp getUpdated() {
        return updated;
    }

    public void setUpdated(Timestamp newUpdated) {
        Timestamp oldUpdated = updated;
        updated = newUpdated;
        boolean oldUpdatedESet = (ALL_FLAGS & UPDATED_ESETFLAG) != 0;
        ALL_FLAGS |= UPDATED_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 35 + EOFFSET_CORRECTION, oldUpdated, updated, !oldUpdatedESet));
        }
    }

    /**
     * Resets updated to the class default UPDATED_EDEFAULT and clears its bit, so isSetUpdated
     * turns false while getUpdated returns that default.
     */
    public void unsetUpdated() {
        Timestamp oldUpdated = updated;
        boolean oldUpdatedESet = (ALL_FLAGS & UPDATED_ESETFLAG) != 0;
        updated = UPDATED_EDEFAULT;
        ALL_FLAGS &= ~UPDATED_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 35 + EOFFSET_CORRECTION, oldUpdated, UPDATED_EDEFAULT, oldUpdatedESet));
        }
    }

    public boolean isSetUpdated() {
        if ((ALL_FLAGS & UPDATED_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Resolves a proxy lazily on first read and caches the result in the field. A RESOLVE
     * notification goes out only when resolution produced a different object, and the set-state
     * bit is left unchanged.
     */
    public IContent getShreddedContent() {
        if (shreddedContent != null && ((EObject)shreddedContent).eIsProxy()) {
            InternalEObject oldShreddedContent = (InternalEObject)shreddedContent;
            shreddedContent = (IContent)eResolveProxy(oldShreddedContent);
            if (shreddedContent != oldShreddedContent) {
                if (eNotificationRequired()) {
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 36 + EOFFSET_CORRECTION, oldShreddedContent, shreddedContent));
                }
            }
        }
        return shreddedContent;
    }

    /**
     * Returns the field as stored, which may be an unresolved proxy; eGet uses this when asked not
     * to resolve.
     */
    public IContent basicGetShreddedContent() {
        return shreddedContent;
    }

    public void setShreddedContent(IContent newShreddedContent) {
        IContent oldShreddedContent = shreddedContent;
        shreddedContent = newShreddedContent;
        boolean oldShreddedContentESet = (ALL_FLAGS & SHREDDED_CONTENT_ESETFLAG) != 0;
        ALL_FLAGS |= SHREDDED_CONTENT_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 36 + EOFFSET_CORRECTION, oldShreddedContent, shreddedContent, !oldShreddedContentESet));
        }
    }

    /**
     * Clears the reference to null and clears its bit; unlike the naming policy, no inverse call
     * is made on the old target.
     */
    public void unsetShreddedContent() {
        IContent oldShreddedContent = shreddedContent;
        boolean oldShreddedContentESet = (ALL_FLAGS & SHREDDED_CONTENT_ESETFLAG) != 0;
        shreddedContent = null;
        ALL_FLAGS &= ~SHREDDED_CONTENT_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 36 + EOFFSET_CORRECTION, oldShreddedContent, null, oldShreddedContentESet));
        }
    }

    public boolean isSetShreddedContent() {
        if ((ALL_FLAGS & SHREDDED_CONTENT_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    public MemberNamingPolicy getMemberNamingPolicy() {
        return memberNamingPolicy;
    }

    /**
     * Swaps the field and bit without touching the child's container link, and adds its
     * notification to msgs instead of sending it. When msgs is null the notification itself
     * becomes the chain, because ENotificationImpl is also a NotificationChain, so the caller must
     * dispatch the returned chain.
     */
    public NotificationChain basicSetMemberNamingPolicy(MemberNamingPolicy newMemberNamingPolicy, NotificationChain msgs) {
		Object o = msgs;
        MemberNamingPolicy oldMemberNamingPolicy = memberNamingPolicy;
        memberNamingPolicy = newMemberNamingPolicy;
        boolean oldMemberNamingPolicyESet = (ALL_FLAGS & MEMBER_NAMING_POLICY_ESETFLAG) != 0;
        ALL_FLAGS |= MEMBER_NAMING_POLICY_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 37 + EOFFSET_CORRECTION, oldMemberNamingPolicy, newMemberNamingPolicy, !oldMemberNamingPolicyESet);
            if (o == null) {
				o = notification;
			} else {
				((NotificationChain)o).add(notification);
			}
        }
        return (NotificationChain)o;
    }

    /**
     * Order matters: the old child is detached, then the new child attached, and only then is the
     * field swapped; all notifications are gathered into one chain and dispatched at the end. The
     * negative ID, -1 minus this feature's runtime ID, tells the child it is held through this
     * containment feature with no opposite. Passing the current object again skips all of that: it
     * only marks the bit and sends a touch SET whose old and new values match.
     */
    public void setMemberNamingPolicy(MemberNamingPolicy newMemberNamingPolicy) {
        if (newMemberNamingPolicy != memberNamingPolicy) {
            NotificationChain msgs = null;
            if (memberNamingPolicy != null) {
				msgs = ((InternalEObject)memberNamingPolicy).eInverseRemove(this, -38 - EOFFSET_CORRECTION, null, msgs);
			}
            if (newMemberNamingPolicy != null) {
				msgs = ((InternalEObject)newMemberNamingPolicy).eInverseAdd(this, -38 - EOFFSET_CORRECTION, null, msgs);
			}
            msgs = basicSetMemberNamingPolicy(newMemberNamingPolicy, msgs);
            if (msgs != null) {
				msgs.dispatch();
			}
        } else {
            boolean oldMemberNamingPolicyESet = (ALL_FLAGS & MEMBER_NAMING_POLICY_ESETFLAG) != 0;
            ALL_FLAGS |= MEMBER_NAMING_POLICY_ESETFLAG;
            if (eNotificationRequired()) {
				eNotify(new ENotificationImpl(this, Notification.SET, 37 + EOFFSET_CORRECTION, newMemberNamingPolicy, newMemberNamingPolicy, !oldMemberNamingPolicyESet));
			}
        }
    }

    /**
     * Counterpart of basicSetMemberNamingPolicy: it nulls the field, clears the bit and chains the
     * UNSET notification for the caller to dispatch.
     */
    public NotificationChain basicUnsetMemberNamingPolicy(NotificationChain msgs) {
		Object o = msgs;
        MemberNamingPolicy oldMemberNamingPolicy = memberNamingPolicy;
        memberNamingPolicy = null;
        boolean oldMemberNamingPolicyESet = (ALL_FLAGS & MEMBER_NAMING_POLICY_ESETFLAG) != 0;
        ALL_FLAGS &= ~MEMBER_NAMING_POLICY_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 37 + EOFFSET_CORRECTION, oldMemberNamingPolicy, null, oldMemberNamingPolicyESet);
            if (o == null) {
				o = notification;
			} else {
				((NotificationChain)o).add(notification);
			}
        }
        return (NotificationChain)o;
    }

    /**
     * When a child is present, it is first detached from this container and then the field is
     * cleared; when there is none, only the bit is cleared and an UNSET with null old and new
     * values is sent.
     */
    public void unsetMemberNamingPolicy() {
        if (memberNamingPolicy != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject)memberNamingPolicy).eInverseRemove(this, -38 - EOFFSET_CORRECTION, null, msgs);
            msgs = basicUnsetMemberNamingPolicy(msgs);
            if (msgs != null) {
				msgs.dispatch();
			}
        } else {
            boolean oldMemberNamingPolicyESet = (ALL_FLAGS & MEMBER_NAMING_POLICY_ESETFLAG) != 0;
            ALL_FLAGS &= ~MEMBER_NAMING_POLICY_ESETFLAG;
            if (eNotificationRequired()) {
				eNotify(new ENotificationImpl(this, Notification.UNSET, 37 + EOFFSET_CORRECTION, null, null, oldMemberNamingPolicyESet));
			}
        }
    }

    public boolean isSetMemberNamingPolicy() {
        if ((ALL_FLAGS & MEMBER_NAMING_POLICY_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    public String getJurisdictionManagement() {
        return jurisdictionManagement;
    }

    public void setJurisdictionManagement(String newJurisdictionManagement) {
        String oldJurisdictionManagement = jurisdictionManagement;
        jurisdictionManagement = newJurisdictionManagement;
        boolean oldJurisdictionManagementESet = (ALL_FLAGS & JURISDICTION_MANAGEMENT_ESETFLAG) != 0;
        ALL_FLAGS |= JURISDICTION_MANAGEMENT_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 38 + EOFFSET_CORRECTION, oldJurisdictionManagement, jurisdictionManagement, !oldJurisdictionManagementESet));
        }
    }

    /**
     * Unset restores the default "single", not null, so getJurisdictionManagement still returns
     * "single" while isSetJurisdictionManagement reports false.
     */
    public void unsetJurisdictionManagement() {
        String oldJurisdictionManagement = jurisdictionManagement;
        boolean oldJurisdictionManagementESet = (ALL_FLAGS & JURISDICTION_MANAGEMENT_ESETFLAG) != 0;
        jurisdictionManagement = JURISDICTION_MANAGEMENT_EDEFAULT;
        ALL_FLAGS &= ~JURISDICTION_MANAGEMENT_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 38 + EOFFSET_CORRECTION, oldJurisdictionManagement, JURISDICTION_MANAGEMENT_EDEFAULT, oldJurisdictionManagementESet));
        }
    }

    public boolean isSetJurisdictionManagement() {
        if ((ALL_FLAGS & JURISDICTION_MANAGEMENT_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same lazy proxy resolution as getShreddedContent, reported under local feature 39.
     */
    public ContentPolicy getMemberContentPolicy() {
        if (memberContentPolicy != null && ((EObject)memberContentPolicy).eIsProxy()) {
            InternalEObject oldMemberContentPolicy = (InternalEObject)memberContentPolicy;
            memberContentPolicy = (ContentPolicy)eResolveProxy(oldMemberContentPolicy);
            if (memberContentPolicy != oldMemberContentPolicy) {
                if (eNotificationRequired()) {
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 39 + EOFFSET_CORRECTION, oldMemberContentPolicy, memberContentPolicy));
                }
            }
        }
        return memberContentPolicy;
    }

    public ContentPolicy basicGetMemberContentPolicy() {
        return memberContentPolicy;
    }

    /**
     * Uses ALL_FLAGS1 instead of ALL_FLAGS and otherwise follows the same set-and-notify steps as
     * the attributes.
     */
    public void setMemberContentPolicy(ContentPolicy newMemberContentPolicy) {
        ContentPolicy oldMemberContentPolicy = memberContentPolicy;
        memberContentPolicy = newMemberContentPolicy;
        boolean oldMemberContentPolicyESet = (ALL_FLAGS1 & MEMBER_CONTENT_POLICY_ESETFLAG) != 0;
        ALL_FLAGS1 |= MEMBER_CONTENT_POLICY_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 39 + EOFFSET_CORRECTION, oldMemberContentPolicy, memberContentPolicy, !oldMemberContentPolicyESet));
        }
    }

    public void unsetMemberContentPolicy() {
        ContentPolicy oldMemberContentPolicy = memberContentPolicy;
        boolean oldMemberContentPolicyESet = (ALL_FLAGS1 & MEMBER_CONTENT_POLICY_ESETFLAG) != 0;
        memberContentPolicy = null;
        ALL_FLAGS1 &= ~MEMBER_CONTENT_POLICY_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 39 + EOFFSET_CORRECTION, oldMemberContentPolicy, null, oldMemberContentPolicyESet));
        }
    }

    public boolean isSetMemberContentPolicy() {
        if ((ALL_FLAGS1 & MEMBER_CONTENT_POLICY_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Handles removal of the contained naming policy reported from the other side. It calls only
     * basicUnsetMemberNamingPolicy, so no further inverse call goes back to the child, and it
     * returns the chain for the caller to dispatch.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 37 :
                return basicUnsetMemberNamingPolicy(msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * EOFFSET_CORRECTION is title's runtime ID minus 34, so subtracting it turns runtime IDs into
     * local numbers 34 to 39. For example, if the package gives title ID 40, the correction is 6,
     * and runtime ID 43 lands on case 37, the naming policy. Any ID outside that range falls
     * through to ResourceImpl.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 34 :
                return getTitle();
            case 35 :
                return getUpdated();
            case 36 :
                // Proxy resolution is optional here; with resolve false, the stored value is
                // returned, possibly still a proxy.
                if (resolve) {
					return getShreddedContent();
				}
                return basicGetShreddedContent();
            case 37 :
                return getMemberNamingPolicy();
            case 38 :
                return getJurisdictionManagement();
            case 39 :
                if (resolve) {
					return getMemberContentPolicy();
				}
                return basicGetMemberContentPolicy();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Casts newValue to the feature's type, so a value of the wrong type throws ClassCastException
     * before any state changes; the naming policy goes through setMemberNamingPolicy so that
     * container links are kept.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 34 :
                setTitle((String)newValue);
                return;
            case 35 :
                setUpdated((Timestamp)newValue);
                return;
            case 36 :
                setShreddedContent((IContent)newValue);
                return;
            case 37 :
                setMemberNamingPolicy((MemberNamingPolicy)newValue);
                return;
            case 38 :
                setJurisdictionManagement((String)newValue);
                return;
            case 39 :
                setMemberContentPolicy((ContentPolicy)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Each case delegates to the typed unset method, so defaults and notifications match direct
     * calls.
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 34 :
                unsetTitle();
                return;
            case 35 :
                unsetUpdated();
                return;
            case 36 :
                unsetShreddedContent();
                return;
            case 37 :
                unsetMemberNamingPolicy();
                return;
            case 38 :
                unsetJurisdictionManagement();
                return;
            case 39 :
                unsetMemberContentPolicy();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 34 :
                return isSetTitle();
            case 35 :
                return isSetUpdated();
            case 36 :
                return isSetShreddedContent();
            case 37 :
                return isSetMemberNamingPolicy();
            case 38 :
                return isSetJurisdictionManagement();
            case 39 :
                return isSetMemberContentPolicy();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Each implemented interface is checked in turn; IAtomCollectionHandle, AtomCollectionHandle
     * and IAtomCollection have no mapped features in this method, so any ID asked through them
     * yields -1.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IAtomCollectionHandle.class) {
			switch (baseFeatureID) {
                default :
                    return -1;
            }
		}
        if (baseClass == AtomCollectionHandle.class) {
			switch (baseFeatureID) {
                default :
                    return -1;
            }
		}
        if (baseClass == IAtomCollection.class) {
			switch (baseFeatureID) {
                default :
                    return -1;
            }
		}
        // For AtomCollection the feature IDs match this class's, so each of the six maps to itself
        // and anything else yields -1.
        if (baseClass == AtomCollection.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 34 :
                    return 34 + EOFFSET_CORRECTION;
                case 35 :
                    return 35 + EOFFSET_CORRECTION;
                case 36 :
                    return 36 + EOFFSET_CORRECTION;
                case 37 :
                    return 37 + EOFFSET_CORRECTION;
                case 38 :
                    return 38 + EOFFSET_CORRECTION;
                case 39 :
                    return 39 + EOFFSET_CORRECTION;
                default :
                    return -1;
            }
		}
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * Dumps additional information about this object's internals.
     */
    public String toString() {
        // A proxy prints only the superclass form, without these fields.
        if (eIsProxy()) {
			return super.toString();
		}

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (title: "); //$NON-NLS-1$
        // Only the three attributes are printed, each checked through its bit, so an unset one
        // shows <unset> even when its field holds a default such as "single"; the three references
        // are left out.
        if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) {
			result.append(title);
		} else {
			result.append("<unset>"); //$NON-NLS-1$
		}
        result.append(", updated: "); //$NON-NLS-1$
        if ((ALL_FLAGS & UPDATED_ESETFLAG) != 0) {
			result.append(updated);
		} else {
			result.append("<unset>"); //$NON-NLS-1$
		}
        result.append(", jurisdictionManagement: "); //$NON-NLS-1$
        if ((ALL_FLAGS & JURISDICTION_MANAGEMENT_ESETFLAG) != 0) {
			result.append(jurisdictionManagement);
		} else {
			result.append("<unset>"); //$NON-NLS-1$
		}
        result.append(')');
        return result.toString();
    }

}
