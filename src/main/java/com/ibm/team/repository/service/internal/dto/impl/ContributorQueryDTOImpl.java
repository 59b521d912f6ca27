package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.repository.service.internal.dto.ContributorDTO;
import com.ibm.team.repository.service.internal.dto.ContributorQueryDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import java.util.Collection;
import java.util.List;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * One page of a contributor query: the contributors found, the total number of results, where the
 * page starts and the token that fetches the next page.
 * Each single-valued feature keeps whether it is set in a bit of ALL_FLAGS, apart from its value.
 */
public class ContributorQueryDTOImpl extends VirtualImpl implements ContributorQueryDTO {

    /**
     * One bit a single-valued feature of this class: set while the feature holds a value.
     */
    protected int ALL_FLAGS = 0;

    protected ContributorQueryDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.CONTRIBUTOR_QUERY_DTO;
    }

    protected EList contributors;

    public List getContributors() {
        if (contributors == null) {
            contributors = new EObjectResolvingEList.Unsettable(ContributorDTO.class, this, 0);
        }
        return contributors;
    }

    public void unsetContributors() {
        if (contributors != null) ((InternalEList.Unsettable) contributors).unset();
    }

    public boolean isSetContributors() {
        return contributors != null && ((InternalEList.Unsettable) contributors).isSet();
    }

    protected static final int TOTAL_RESULTS_EDEFAULT = 0;
    protected int totalResults = TOTAL_RESULTS_EDEFAULT;

    protected static final int TOTAL_RESULTS_ESETFLAG = 1 << 0;

    public int getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(int newTotalResults) {
        int oldTotalResults = totalResults;
        totalResults = newTotalResults;
        boolean oldTotalResultsESet = (ALL_FLAGS & TOTAL_RESULTS_ESETFLAG) != 0;
        ALL_FLAGS |= TOTAL_RESULTS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldTotalResults, totalResults,
                !oldTotalResultsESet));
    }

    public void unsetTotalResults() {
        int oldTotalResults = totalResults;
        boolean oldTotalResultsESet = (ALL_FLAGS & TOTAL_RESULTS_ESETFLAG) != 0;
        totalResults = TOTAL_RESULTS_EDEFAULT;
        ALL_FLAGS &= ~TOTAL_RESULTS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldTotalResults,
                TOTAL_RESULTS_EDEFAULT, oldTotalResultsESet));
    }

    public boolean isSetTotalResults() {
        return (ALL_FLAGS & TOTAL_RESULTS_ESETFLAG) != 0;
    }

    protected static final int START_INDEX_EDEFAULT = 0;
    protected int startIndex = START_INDEX_EDEFAULT;

    protected static final int START_INDEX_ESETFLAG = 1 << 1;

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int newStartIndex) {
        int oldStartIndex = startIndex;
        startIndex = newStartIndex;
        boolean oldStartIndexESet = (ALL_FLAGS & START_INDEX_ESETFLAG) != 0;
        ALL_FLAGS |= START_INDEX_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldStartIndex, startIndex,
                !oldStartIndexESet));
    }

    public void unsetStartIndex() {
        int oldStartIndex = startIndex;
        boolean oldStartIndexESet = (ALL_FLAGS & START_INDEX_ESETFLAG) != 0;
        startIndex = START_INDEX_EDEFAULT;
        ALL_FLAGS &= ~START_INDEX_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldStartIndex, START_INDEX_EDEFAULT,
                oldStartIndexESet));
    }

    public boolean isSetStartIndex() {
        return (ALL_FLAGS & START_INDEX_ESETFLAG) != 0;
    }

    protected static final String TOKEN_EDEFAULT = null;
    protected String token = TOKEN_EDEFAULT;

    protected static final int TOKEN_ESETFLAG = 1 << 2;

    public String getToken() {
        return token;
    }

    public void setToken(String newToken) {
        String oldToken = token;
        token = newToken;
        boolean oldTokenESet = (ALL_FLAGS & TOKEN_ESETFLAG) != 0;
        ALL_FLAGS |= TOKEN_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldToken, token, !oldTokenESet));
    }

    public void unsetToken() {
        String oldToken = token;
        boolean oldTokenESet = (ALL_FLAGS & TOKEN_ESETFLAG) != 0;
        token = TOKEN_EDEFAULT;
        ALL_FLAGS &= ~TOKEN_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldToken, TOKEN_EDEFAULT,
                oldTokenESet));
    }

    public boolean isSetToken() {
        return (ALL_FLAGS & TOKEN_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getContributors();
            case 1:
                return Integer.valueOf(getTotalResults());
            case 2:
                return Integer.valueOf(getStartIndex());
            case 3:
                return getToken();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                getContributors().clear();
                getContributors().addAll((Collection) newValue);
                return;
            case 1:
                setTotalResults(((Integer) newValue).intValue());
                return;
            case 2:
                setStartIndex(((Integer) newValue).intValue());
                return;
            case 3:
                setToken((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetContributors();
                return;
            case 1:
                unsetTotalResults();
                return;
            case 2:
                unsetStartIndex();
                return;
            case 3:
                unsetToken();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetContributors();
            case 1:
                return isSetTotalResults();
            case 2:
                return isSetStartIndex();
            case 3:
                return isSetToken();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (totalResults: ");
        if ((ALL_FLAGS & TOTAL_RESULTS_ESETFLAG) != 0) result.append(totalResults); else result.append("<unset>");
        result.append(", startIndex: ");
        if ((ALL_FLAGS & START_INDEX_ESETFLAG) != 0) result.append(startIndex); else result.append("<unset>");
        result.append(", token: ");
        if ((ALL_FLAGS & TOKEN_ESETFLAG) != 0) result.append(token); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
