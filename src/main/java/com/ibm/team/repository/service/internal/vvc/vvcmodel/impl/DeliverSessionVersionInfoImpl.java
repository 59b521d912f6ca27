package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfo;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSessionVersionInfoHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Deliver Session Version Info</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.DeliverSessionVersionInfoImpl#getDeliverSession
 * <em>Deliver Session</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.DeliverSessionVersionInfoImpl#getConcept
 * <em>Concept</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.DeliverSessionVersionInfoImpl#getVersion
 * <em>Version</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.DeliverSessionVersionInfoImpl#isAccepted
 * <em>Accepted</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.DeliverSessionVersionInfoImpl#isRejected
 * <em>Rejected</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.DeliverSessionVersionInfoImpl#isMerged
 * <em>Merged</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.DeliverSessionVersionInfoImpl#isIgnored
 * <em>Ignored</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.DeliverSessionVersionInfoImpl#isInternal
 * <em>Internal</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class DeliverSessionVersionInfoImpl
    extends SimpleItemImpl
    implements DeliverSessionVersionInfo
{
    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * The cached value of the '{@link #getDeliverSession() <em>Deliver Session</em>}' reference. <!-- begin-user-doc -->
     * This field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @see #getDeliverSession()
     * @generated
     * @ordered
     */
    protected DeliverSessionHandle deliverSession;

    /**
     * The flag representing whether the deliver session reference has been set. <!-- begin-user-doc --> This
     * field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int DELIVER_SESSION_ESETFLAG = 1 << 11;

    /**
     * The default value of the '{@link #getConcept() <em>Concept</em>}' attribute. <!-- begin-user-doc --> This
     * field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @see #getConcept()
     * @generated
     * @ordered
     */
    protected static final String CONCEPT_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getConcept() <em>Concept</em>}' attribute. <!-- begin-user-doc --> This
     * field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @see #getConcept()
     * @generated
     * @ordered
     */
    protected String concept = CONCEPT_EDEFAULT;

    /**
     * The flag representing whether the concept attribute has been set. <!-- begin-user-doc --> This field/method will
     * be replaced during code generation. <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int CONCEPT_ESETFLAG = 1 << 12;

    /**
     * The default value of the '{@link #getVersion() <em>Version</em>}' attribute. <!-- begin-user-doc --> This
     * field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @see #getVersion()
     * @generated
     * @ordered
     */
    protected static final String VERSION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getVersion() <em>Version</em>}' attribute. <!-- begin-user-doc --> This
     * field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @see #getVersion()
     * @generated
     * @ordered
     */
    protected String version = VERSION_EDEFAULT;

    /**
     * The flag representing whether the version attribute has been set. <!-- begin-user-doc --> This field/method will
     * be replaced during code generation. <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int VERSION_ESETFLAG = 1 << 13;

    /**
     * The default value of the '{@link #isAccepted() <em>Accepted</em>}' attribute. <!-- begin-user-doc --> This
     * field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @see #isAccepted()
     * @generated
     * @ordered
     */
    protected static final boolean ACCEPTED_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isAccepted() <em>Accepted</em>}' attribute. <!-- begin-user-doc
     * --> This field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @see #isAccepted()
     * @generated
     * @ordered
     */
    protected static final int ACCEPTED_EFLAG = 1 << 14;

    /**
     * The flag representing whether the accepted attribute has been set. <!-- begin-user-doc --> This field/method will
     * be replaced during code generation. <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int ACCEPTED_ESETFLAG = 1 << 15;

    /**
     * The default value of the '{@link #isRejected() <em>Rejected</em>}' attribute. <!-- begin-user-doc --> This
     * field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @see #isRejected()
     * @generated
     * @ordered
     */
    protected static final boolean REJECTED_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isRejected() <em>Rejected</em>}' attribute. <!-- begin-user-doc
     * --> This field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @see #isRejected()
     * @generated
     * @ordered
     */
    protected static final int REJECTED_EFLAG = 1 << 16;

    /**
     * The flag representing whether the rejected attribute has been set. <!-- begin-user-doc --> This field/method will
     * be replaced during code generation. <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int REJECTED_ESETFLAG = 1 << 17;

    /**
     * The default value of the '{@link #isMerged() <em>Merged</em>}' attribute. <!-- begin-user-doc --> This
     * field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @see #isMerged()
     * @generated
     * @ordered
     */
    protected static final boolean MERGED_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isMerged() <em>Merged</em>}' attribute. <!-- begin-user-doc -->
     * This field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @see #isMerged()
     * @generated
     * @ordered
     */
    protected static final int MERGED_EFLAG = 1 << 18;

    /**
     * The flag representing whether the merged attribute has been set. <!-- begin-user-doc --> This field/method will
     * be replaced during code generation. <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int MERGED_ESETFLAG = 1 << 19;

    /**
     * The default value of the '{@link #isIgnored() <em>Ignored</em>}' attribute. <!-- begin-user-doc --> This
     * field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @see #isIgnored()
     * @generated
     * @ordered
     */
    protected static final boolean IGNORED_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isIgnored() <em>Ignored</em>}' attribute. <!-- begin-user-doc -->
     * This field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @see #isIgnored()
     * @generated
     * @ordered
     */
    protected static final int IGNORED_EFLAG = 1 << 20;

    /**
     * The flag representing whether the ignored attribute has been set. <!-- begin-user-doc --> This field/method will
     * be replaced during code generation. <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int IGNORED_ESETFLAG = 1 << 21;

    /**
     * The default value of the '{@link #isInternal() <em>Internal</em>}' attribute. <!-- begin-user-doc --> This
     * field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @see #isInternal()
     * @generated
     * @ordered
     */
    protected static final boolean INTERNAL_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isInternal() <em>Internal</em>}' attribute. <!-- begin-user-doc
     * --> This field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @see #isInternal()
     * @generated
     * @ordered
     */
    protected static final int INTERNAL_EFLAG = 1 << 22;

    /**
     * The flag representing whether the internal attribute has been set. <!-- begin-user-doc --> This field/method will
     * be replaced during code generation. <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int INTERNAL_ESETFLAG = 1 << 23;

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated NOT
     */
    private static final int EOFFSET_CORRECTION = VvcmodelPackage.Literals.DELIVER_SESSION_VERSION_INFO.getFeatureID(VvcmodelPackage.Literals.DELIVER_SESSION_VERSION_INFO__DELIVER_SESSION) - 17;

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    protected DeliverSessionVersionInfoImpl()
    {
        super();
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    protected EClass eStaticClass()
    {
        return VvcmodelPackage.Literals.DELIVER_SESSION_VERSION_INFO;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public DeliverSessionHandle getDeliverSession()
    {
        if (deliverSession != null && ((EObject)deliverSession).eIsProxy())
        {
            InternalEObject oldDeliverSession = (InternalEObject)deliverSession;
            deliverSession = (DeliverSessionHandle)eResolveProxy(oldDeliverSession);
            if (deliverSession != oldDeliverSession)
            {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 17 + EOFFSET_CORRECTION, oldDeliverSession,
                        deliverSession));
            }
        }
        return deliverSession;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @generated
     */
    public DeliverSessionHandle basicGetDeliverSession()
    {
        return deliverSession;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setDeliverSession(DeliverSessionHandle newDeliverSession)
    {
        DeliverSessionHandle oldDeliverSession = deliverSession;
        deliverSession = newDeliverSession;
        boolean oldDeliverSessionESet = (ALL_FLAGS & DELIVER_SESSION_ESETFLAG) != 0;
        ALL_FLAGS |= DELIVER_SESSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldDeliverSession,
                deliverSession, !oldDeliverSessionESet));
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetDeliverSession()
    {
        DeliverSessionHandle oldDeliverSession = deliverSession;
        boolean oldDeliverSessionESet = (ALL_FLAGS & DELIVER_SESSION_ESETFLAG) != 0;
        deliverSession = null;
        ALL_FLAGS &= ~DELIVER_SESSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldDeliverSession, null,
                oldDeliverSessionESet));
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetDeliverSession()
    {
        return (ALL_FLAGS & DELIVER_SESSION_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getConcept()
    {
        return concept;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setConcept(String newConcept)
    {
        String oldConcept = concept;
        concept = newConcept;
        boolean oldConceptESet = (ALL_FLAGS & CONCEPT_ESETFLAG) != 0;
        ALL_FLAGS |= CONCEPT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldConcept, concept,
                !oldConceptESet));
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetConcept()
    {
        String oldConcept = concept;
        boolean oldConceptESet = (ALL_FLAGS & CONCEPT_ESETFLAG) != 0;
        concept = CONCEPT_EDEFAULT;
        ALL_FLAGS &= ~CONCEPT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldConcept,
                CONCEPT_EDEFAULT, oldConceptESet));
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetConcept()
    {
        return (ALL_FLAGS & CONCEPT_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setVersion(String newVersion)
    {
        String oldVersion = version;
        version = newVersion;
        boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
        ALL_FLAGS |= VERSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldVersion, version,
                !oldVersionESet));
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetVersion()
    {
        String oldVersion = version;
        boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
        version = VERSION_EDEFAULT;
        ALL_FLAGS &= ~VERSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldVersion,
                VERSION_EDEFAULT, oldVersionESet));
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetVersion()
    {
        return (ALL_FLAGS & VERSION_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isAccepted()
    {
        return (ALL_FLAGS & ACCEPTED_EFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setAccepted(boolean newAccepted)
    {
        boolean oldAccepted = (ALL_FLAGS & ACCEPTED_EFLAG) != 0;
        if (newAccepted) ALL_FLAGS |= ACCEPTED_EFLAG;
        else
            ALL_FLAGS &= ~ACCEPTED_EFLAG;
        boolean oldAcceptedESet = (ALL_FLAGS & ACCEPTED_ESETFLAG) != 0;
        ALL_FLAGS |= ACCEPTED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldAccepted, newAccepted,
                !oldAcceptedESet));
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetAccepted()
    {
        boolean oldAccepted = (ALL_FLAGS & ACCEPTED_EFLAG) != 0;
        boolean oldAcceptedESet = (ALL_FLAGS & ACCEPTED_ESETFLAG) != 0;
        ALL_FLAGS &= ~ACCEPTED_EFLAG;
        ALL_FLAGS &= ~ACCEPTED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldAccepted,
                ACCEPTED_EDEFAULT, oldAcceptedESet));
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetAccepted()
    {
        return (ALL_FLAGS & ACCEPTED_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isRejected()
    {
        return (ALL_FLAGS & REJECTED_EFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setRejected(boolean newRejected)
    {
        boolean oldRejected = (ALL_FLAGS & REJECTED_EFLAG) != 0;
        if (newRejected) ALL_FLAGS |= REJECTED_EFLAG;
        else
            ALL_FLAGS &= ~REJECTED_EFLAG;
        boolean oldRejectedESet = (ALL_FLAGS & REJECTED_ESETFLAG) != 0;
        ALL_FLAGS |= REJECTED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldRejected, newRejected,
                !oldRejectedESet));
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetRejected()
    {
        boolean oldRejected = (ALL_FLAGS & REJECTED_EFLAG) != 0;
        boolean oldRejectedESet = (ALL_FLAGS & REJECTED_ESETFLAG) != 0;
        ALL_FLAGS &= ~REJECTED_EFLAG;
        ALL_FLAGS &= ~REJECTED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldRejected,
                REJECTED_EDEFAULT, oldRejectedESet));
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetRejected()
    {
        return (ALL_FLAGS & REJECTED_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isMerged()
    {
        return (ALL_FLAGS & MERGED_EFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setMerged(boolean newMerged)
    {
        boolean oldMerged = (ALL_FLAGS & MERGED_EFLAG) != 0;
        if (newMerged) ALL_FLAGS |= MERGED_EFLAG;
        else
            ALL_FLAGS &= ~MERGED_EFLAG;
        boolean oldMergedESet = (ALL_FLAGS & MERGED_ESETFLAG) != 0;
        ALL_FLAGS |= MERGED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldMerged, newMerged,
                !oldMergedESet));
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetMerged()
    {
        boolean oldMerged = (ALL_FLAGS & MERGED_EFLAG) != 0;
        boolean oldMergedESet = (ALL_FLAGS & MERGED_ESETFLAG) != 0;
        ALL_FLAGS &= ~MERGED_EFLAG;
        ALL_FLAGS &= ~MERGED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldMerged, MERGED_EDEFAULT,
                oldMergedESet));
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetMerged()
    {
        return (ALL_FLAGS & MERGED_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isIgnored()
    {
        return (ALL_FLAGS & IGNORED_EFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setIgnored(boolean newIgnored)
    {
        boolean oldIgnored = (ALL_FLAGS & IGNORED_EFLAG) != 0;
        if (newIgnored) ALL_FLAGS |= IGNORED_EFLAG;
        else
            ALL_FLAGS &= ~IGNORED_EFLAG;
        boolean oldIgnoredESet = (ALL_FLAGS & IGNORED_ESETFLAG) != 0;
        ALL_FLAGS |= IGNORED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldIgnored, newIgnored,
                !oldIgnoredESet));
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetIgnored()
    {
        boolean oldIgnored = (ALL_FLAGS & IGNORED_EFLAG) != 0;
        boolean oldIgnoredESet = (ALL_FLAGS & IGNORED_ESETFLAG) != 0;
        ALL_FLAGS &= ~IGNORED_EFLAG;
        ALL_FLAGS &= ~IGNORED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldIgnored, IGNORED_EDEFAULT,
                oldIgnoredESet));
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetIgnored()
    {
        return (ALL_FLAGS & IGNORED_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isInternal()
    {
        return (ALL_FLAGS & INTERNAL_EFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setInternal(boolean newInternal)
    {
        boolean oldInternal = (ALL_FLAGS & INTERNAL_EFLAG) != 0;
        if (newInternal) ALL_FLAGS |= INTERNAL_EFLAG;
        else
            ALL_FLAGS &= ~INTERNAL_EFLAG;
        boolean oldInternalESet = (ALL_FLAGS & INTERNAL_ESETFLAG) != 0;
        ALL_FLAGS |= INTERNAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldInternal, newInternal,
                !oldInternalESet));
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetInternal()
    {
        boolean oldInternal = (ALL_FLAGS & INTERNAL_EFLAG) != 0;
        boolean oldInternalESet = (ALL_FLAGS & INTERNAL_ESETFLAG) != 0;
        ALL_FLAGS &= ~INTERNAL_EFLAG;
        ALL_FLAGS &= ~INTERNAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldInternal,
                INTERNAL_EDEFAULT, oldInternalESet));
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetInternal()
    {
        return (ALL_FLAGS & INTERNAL_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 17:
                if (resolve) return getDeliverSession();
                return basicGetDeliverSession();
            case 18:
                return getConcept();
            case 19:
                return getVersion();
            case 20:
                return isAccepted() ? Boolean.TRUE : Boolean.FALSE;
            case 21:
                return isRejected() ? Boolean.TRUE : Boolean.FALSE;
            case 22:
                return isMerged() ? Boolean.TRUE : Boolean.FALSE;
            case 23:
                return isIgnored() ? Boolean.TRUE : Boolean.FALSE;
            case 24:
                return isInternal() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void eSet(int featureID, Object newValue)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 17:
                setDeliverSession((DeliverSessionHandle)newValue);
                return;
            case 18:
                setConcept((String)newValue);
                return;
            case 19:
                setVersion((String)newValue);
                return;
            case 20:
                setAccepted(((Boolean)newValue).booleanValue());
                return;
            case 21:
                setRejected(((Boolean)newValue).booleanValue());
                return;
            case 22:
                setMerged(((Boolean)newValue).booleanValue());
                return;
            case 23:
                setIgnored(((Boolean)newValue).booleanValue());
                return;
            case 24:
                setInternal(((Boolean)newValue).booleanValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public void eUnset(int featureID)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 17:
                unsetDeliverSession();
                return;
            case 18:
                unsetConcept();
                return;
            case 19:
                unsetVersion();
                return;
            case 20:
                unsetAccepted();
                return;
            case 21:
                unsetRejected();
                return;
            case 22:
                unsetMerged();
                return;
            case 23:
                unsetIgnored();
                return;
            case 24:
                unsetInternal();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean eIsSet(int featureID)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 17:
                return isSetDeliverSession();
            case 18:
                return isSetConcept();
            case 19:
                return isSetVersion();
            case 20:
                return isSetAccepted();
            case 21:
                return isSetRejected();
            case 22:
                return isSetMerged();
            case 23:
                return isSetIgnored();
            case 24:
                return isSetInternal();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
    {
        if (baseClass == DeliverSessionVersionInfoHandle.class)
        {
            switch (baseFeatureID)
            {
                default:
                    return -1;
            }
        }
        if (baseClass == DeliverSessionVersionInfo.class)
        {
            switch (baseFeatureID - EOFFSET_CORRECTION)
            {
                case 17:
                    return 17 + EOFFSET_CORRECTION;
                case 18:
                    return 18 + EOFFSET_CORRECTION;
                case 19:
                    return 19 + EOFFSET_CORRECTION;
                case 20:
                    return 20 + EOFFSET_CORRECTION;
                case 21:
                    return 21 + EOFFSET_CORRECTION;
                case 22:
                    return 22 + EOFFSET_CORRECTION;
                case 23:
                    return 23 + EOFFSET_CORRECTION;
                case 24:
                    return 24 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    public String toString()
    {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (concept: ");
        if ((ALL_FLAGS & CONCEPT_ESETFLAG) != 0) result.append(concept);
        else
            result.append("<unset>");
        result.append(", version: ");
        if ((ALL_FLAGS & VERSION_ESETFLAG) != 0) result.append(version);
        else
            result.append("<unset>");
        result.append(", accepted: ");
        if ((ALL_FLAGS & ACCEPTED_ESETFLAG) != 0) result.append((ALL_FLAGS & ACCEPTED_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", rejected: ");
        if ((ALL_FLAGS & REJECTED_ESETFLAG) != 0) result.append((ALL_FLAGS & REJECTED_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", merged: ");
        if ((ALL_FLAGS & MERGED_ESETFLAG) != 0) result.append((ALL_FLAGS & MERGED_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", ignored: ");
        if ((ALL_FLAGS & IGNORED_ESETFLAG) != 0) result.append((ALL_FLAGS & IGNORED_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", internal: ");
        if ((ALL_FLAGS & INTERNAL_ESETFLAG) != 0) result.append((ALL_FLAGS & INTERNAL_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} // DeliverSessionVersionInfoImpl
