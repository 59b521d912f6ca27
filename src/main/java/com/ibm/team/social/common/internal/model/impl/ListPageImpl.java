package com.ibm.team.social.common.internal.model.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.social.common.internal.model.ListEntry;
import com.ibm.team.social.common.internal.model.ListPage;
import com.ibm.team.social.common.internal.model.SocialPackage;
import com.ibm.team.social.common.internal.model.Tag;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>List Page</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.ListPageImpl#getSize <em>Size</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.ListPageImpl#getStartIndex <em>Start Index</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.ListPageImpl#getTotalResults <em>Total Results</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.ListPageImpl#getEntries <em>Entries</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.ListPageImpl#getTags <em>Tags</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ListPageImpl extends HelperImpl implements ListPage {
    /**
     * All settable flags.
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getSize() <em>Size</em>}' attribute.
     * @see #getSize()
     * @generated
     * @ordered
     */
    protected static final int SIZE_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getSize() <em>Size</em>}' attribute.
     * @see #getSize()
     * @generated
     * @ordered
     */
    protected int size = SIZE_EDEFAULT;

    /**
     * Indicates whether the value of the '{@link #getSize() <em>Size</em>}' attribute has been set since it was last unset.
     * @see #getSize()
     * @generated
     * @ordered
     */
    protected static final int SIZE_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getStartIndex() <em>Start Index</em>}' attribute.
     * @see #getStartIndex()
     * @generated
     * @ordered
     */
    protected static final int START_INDEX_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getStartIndex() <em>Start Index</em>}' attribute.
     * @see #getStartIndex()
     * @generated
     * @ordered
     */
    protected int startIndex = START_INDEX_EDEFAULT;

    /**
     * Indicates whether the value of the '{@link #getStartIndex() <em>Start Index</em>}' attribute has been set since it was last unset.
     * @see #getStartIndex()
     * @generated
     * @ordered
     */
    protected static final int START_INDEX_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getTotalResults() <em>Total Results</em>}' attribute.
     * @see #getTotalResults()
     * @generated
     * @ordered
     */
    protected static final int TOTAL_RESULTS_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getTotalResults() <em>Total Results</em>}' attribute.
     * @see #getTotalResults()
     * @generated
     * @ordered
     */
    protected int totalResults = TOTAL_RESULTS_EDEFAULT;

    /**
     * Indicates whether the value of the '{@link #getTotalResults() <em>Total Results</em>}' attribute has been set since it was last unset.
     * @see #getTotalResults()
     * @generated
     * @ordered
     */
    protected static final int TOTAL_RESULTS_ESETFLAG = 1 << 3;

    /**
     * The cached value of the '{@link #getEntries() <em>Entries</em>}' reference list.
     * @see #getEntries()
     * @generated
     * @ordered
     */
    protected EList entries;

    /**
     * The cached value of the '{@link #getTags() <em>Tags</em>}' reference list.
     * @see #getTags()
     * @generated
     * @ordered
     */
    protected EList tags;

    /**
     * This is correction need because of this class extends Helper.
     */
    private static final int EOFFSET_CORRECTION = SocialPackage.Literals.LIST_PAGE.getFeatureID(SocialPackage.Literals.LIST_PAGE__SIZE) - 1;

    protected ListPageImpl() {
        // Nothing to do
    }

    protected EClass eStaticClass() {
        return SocialPackage.Literals.LIST_PAGE;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int newSize) {
        int oldSize = size;
        size = newSize;
        boolean oldSizeESet = (ALL_FLAGS & SIZE_ESETFLAG) != 0;
        ALL_FLAGS |= SIZE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldSize, size, !oldSizeESet));
    }

    public void unsetSize() {
        int oldSize = size;
        boolean oldSizeESet = (ALL_FLAGS & SIZE_ESETFLAG) != 0;
        size = SIZE_EDEFAULT;
        ALL_FLAGS &= ~SIZE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldSize, SIZE_EDEFAULT, oldSizeESet));
    }

    public boolean isSetSize() {
        return (ALL_FLAGS & SIZE_ESETFLAG) != 0;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int newStartIndex) {
        int oldStartIndex = startIndex;
        startIndex = newStartIndex;
        boolean oldStartIndexESet = (ALL_FLAGS & START_INDEX_ESETFLAG) != 0;
        ALL_FLAGS |= START_INDEX_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldStartIndex, startIndex, !oldStartIndexESet));
    }

    public void unsetStartIndex() {
        int oldStartIndex = startIndex;
        boolean oldStartIndexESet = (ALL_FLAGS & START_INDEX_ESETFLAG) != 0;
        startIndex = START_INDEX_EDEFAULT;
        ALL_FLAGS &= ~START_INDEX_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldStartIndex, START_INDEX_EDEFAULT, oldStartIndexESet));
    }

    public boolean isSetStartIndex() {
        return (ALL_FLAGS & START_INDEX_ESETFLAG) != 0;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(int newTotalResults) {
        int oldTotalResults = totalResults;
        totalResults = newTotalResults;
        boolean oldTotalResultsESet = (ALL_FLAGS & TOTAL_RESULTS_ESETFLAG) != 0;
        ALL_FLAGS |= TOTAL_RESULTS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldTotalResults, totalResults, !oldTotalResultsESet));
    }

    public void unsetTotalResults() {
        int oldTotalResults = totalResults;
        boolean oldTotalResultsESet = (ALL_FLAGS & TOTAL_RESULTS_ESETFLAG) != 0;
        totalResults = TOTAL_RESULTS_EDEFAULT;
        ALL_FLAGS &= ~TOTAL_RESULTS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldTotalResults, TOTAL_RESULTS_EDEFAULT, oldTotalResultsESet));
    }

    public boolean isSetTotalResults() {
        return (ALL_FLAGS & TOTAL_RESULTS_ESETFLAG) != 0;
    }

    public List getEntries() {
        if (entries == null) {
            entries = new EObjectResolvingEList.Unsettable(ListEntry.class, this, 4 + EOFFSET_CORRECTION);
        }
        return entries;
    }

    public void unsetEntries() {
        if (entries != null) ((InternalEList.Unsettable)entries).unset();
    }

    public boolean isSetEntries() {
        return entries != null && ((InternalEList.Unsettable)entries).isSet();
    }

    public List getTags() {
        if (tags == null) {
            tags = new EObjectResolvingEList.Unsettable(Tag.class, this, 5 + EOFFSET_CORRECTION);
        }
        return tags;
    }

    public void unsetTags() {
        if (tags != null) ((InternalEList.Unsettable)tags).unset();
    }

    public boolean isSetTags() {
        return tags != null && ((InternalEList.Unsettable)tags).isSet();
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return new Integer(getSize());
            case 2:
                return new Integer(getStartIndex());
            case 3:
                return new Integer(getTotalResults());
            case 4:
                return getEntries();
            case 5:
                return getTags();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setSize(((Integer)newValue).intValue());
                return;
            case 2:
                setStartIndex(((Integer)newValue).intValue());
                return;
            case 3:
                setTotalResults(((Integer)newValue).intValue());
                return;
            case 4:
                getEntries().clear();
                getEntries().addAll((Collection)newValue);
                return;
            case 5:
                getTags().clear();
                getTags().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetSize();
                return;
            case 2:
                unsetStartIndex();
                return;
            case 3:
                unsetTotalResults();
                return;
            case 4:
                unsetEntries();
                return;
            case 5:
                unsetTags();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetSize();
            case 2:
                return isSetStartIndex();
            case 3:
                return isSetTotalResults();
            case 4:
                return isSetEntries();
            case 5:
                return isSetTags();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == ListPage.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                case 3: return 3 + EOFFSET_CORRECTION;
                case 4: return 4 + EOFFSET_CORRECTION;
                case 5: return 5 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (size: ");
        if ((ALL_FLAGS & SIZE_ESETFLAG) != 0) result.append(size); else result.append("<unset>");
        result.append(", startIndex: ");
        if ((ALL_FLAGS & START_INDEX_ESETFLAG) != 0) result.append(startIndex); else result.append("<unset>");
        result.append(", totalResults: ");
        if ((ALL_FLAGS & TOTAL_RESULTS_ESETFLAG) != 0) result.append(totalResults); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ListPageImpl
