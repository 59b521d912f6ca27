/*
 * Answers floating-license questions for one contributor by combining the checkouts reported by a
 * ManagedFloatingLicenseClient with policy rules from an ILicensePolicyOperationAdvisor. It finds
 * an existing checkout that allows an operation, lists checked-out licenses whose operation a
 * target license could also serve, and orders license IDs and operations. Client failures are
 * logged and turned into null, empty or false answers instead of being thrown. License ordering
 * goes to a supplied comparator or, when none is given, to DefaultLicenseComparator, which calls
 * findLicenseExchangeCandidates and so queries the client on each comparison.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

public class FloatingLicenseAdvisor implements IFloatingLicenseAdvisor {

    private final ManagedFloatingLicenseClient client;
    private final ILicensePolicyOperationAdvisor opAdvisor;
    private final IContributor contributor;

    /**
     * An inner class so that it can use the enclosing advisor's opAdvisor and client. Sorting with
     * it places a subset before its superset and, among unrelated licenses, the one with more
     * exchange candidates first; e.g. if "x" could replace 3 checkouts and "y" 1, compare("x","y")
     * returns -1.
     */
    class DefaultLicenseComparator implements Comparator<String> {

        /**
         * Compares two licenseIds. Returns -1 if licenseId1 is a subset of
         * licenseId2 or if licenseId1 has more possible overlaps than licenseId2 returns 1 if
         * licenseId1 is a superset of licenseId2 or if licenseId2 has more possible overlaps than
         * licenseId1 returns 0 if licenseId1 and licenseId2 have the same number of possible
         * overlaps and neither is a subset or superset
         */
        public int compare(String licenseId1, String licenseId2) {
            LicenseState.RulesComparison compareResult = opAdvisor.comparePolicyOperationRules(licenseId1, licenseId2);
            if (compareResult == LicenseState.RulesComparison.SUBSET) {
                return -1;
            } else if (compareResult == LicenseState.RulesComparison.SUPERSET) {
                return 1;
            } else {
                int numExchanges1 = findLicenseExchangeCandidates(licenseId1).size();
                int numExchanges2 = findLicenseExchangeCandidates(licenseId2).size();
                return (numExchanges1 == numExchanges2) ? 0 : (numExchanges1 > numExchanges2) ? -1 : 1;
            }
        }
    }

    private final static Log LOGGER = LogFactory.getLog(FloatingLicenseAdvisor.class);

    /**
     * Replaced in the constructor only by a non-null comparator.
     */
    private Comparator<String> licenseComparator = new DefaultLicenseComparator();

    public FloatingLicenseAdvisor(IContributor contributor, ManagedFloatingLicenseClient client,
        ILicensePolicyOperationAdvisor opAdvisor) {
        this(contributor, client, opAdvisor, null);
    }

    public FloatingLicenseAdvisor(IContributor contributor, ManagedFloatingLicenseClient client,
        ILicensePolicyOperationAdvisor opAdvisor, Comparator<String> licenseComparator) {
        this.client = client;
        this.opAdvisor = opAdvisor;
        this.contributor = contributor;
        if (licenseComparator != null) {
            this.licenseComparator = licenseComparator;
        }
    }

    /**
     * @see com.ibm.team.repository.service.internal.license.IFloatingLicenseAdvisor#findExistingCheckout(java.lang.String)
     */
    public String findExistingCheckout(String operationId) {
        try {
            // Returns the first checkout, in the client's iteration order, whose license allows
            // the operation; null means none matched or the checkouts could not be fetched, and
            // only the warning log tells these apart.
            for (String licenseId : client.getCheckouts(contributor)) {
                if (opAdvisor.isOperationAllowed(operationId, licenseId)) {
                    // found a checkout that satisfies the operation
                    return licenseId;
                }
            }
        } catch (TeamRepositoryException ex) {
            LOGGER
                .warn(
                    NLS
                        .bind(
                            "The floating license checkouts could not be determined from the floating license client.  It is unknown whether a license checkout exists that satisfies the operation: \"{0}\"", //$NON-NLS-1$
                            operationId), ex);
        }
        return null;
    }

    private boolean isSubset(String licenseId1, String licenseId2) {
        LicenseState.RulesComparison compareResult = opAdvisor.comparePolicyOperationRules(licenseId1, licenseId2);
        if (compareResult == LicenseState.RulesComparison.SUBSET) {
            return true;
        }
        return false;
    }

    private boolean isSubOrSuperset(String licenseId1, String licenseId2) {
        LicenseState.RulesComparison compareResult = opAdvisor.comparePolicyOperationRules(licenseId1, licenseId2);
        if (compareResult == LicenseState.RulesComparison.SUBSET || compareResult == LicenseState.RulesComparison.SUPERSET) {
            return true;
        }
        return false;
    }

    /**
     * A checked-out license is a candidate when it is not the target, is not a subset of the
     * target, and the operation it was checked out for is allowed by the target. Example:
     * checkouts {A: "op1", B: "op2"}, target T allowing only op1, A unrelated to T, gives {A}. On
     * a client error the set gathered so far is returned.
     */
    public Set<String> findLicenseExchangeCandidates(String targetLicenseId) {
        Set<String> licenseIds = new HashSet<String>();
        try {
            for (Map.Entry<String, String> entry : client.getCheckoutOperations(contributor).entrySet()) {
                String licenseId = entry.getKey();
                if (licenseId.equals(targetLicenseId) || isSubset(licenseId, targetLicenseId))
                    continue;
                String checkoutOperation = entry.getValue();
                if (opAdvisor.isOperationAllowed(checkoutOperation, targetLicenseId))
                    licenseIds.add(licenseId);
            }
        } catch (TeamRepositoryException ex) {
            LOGGER.warn(
                "An error occured trying to fetch the checkout operations for the contributors acquired floating licenses.", //$NON-NLS-1$
                ex);
        }
        return licenseIds;
    }

    public int compare(String licenseId1, String licenseId2) {
        return licenseComparator.compare(licenseId1, licenseId2);
    }

    /**
     * An operation that fewer floating policies can handle sorts first; one served by 1 policy
     * compares as -1 against one served by 3.
     */
    public int compareOperation(String operation1, String operation2) {
        Set<String> policies1 =
            opAdvisor.findPoliciesThatCanHandleOperation(operation1,
                ILicensePolicyOperationAdvisor.ILicenseFilter.FLOATING_FILTER);
        Set<String> policies2 =
            opAdvisor.findPoliciesThatCanHandleOperation(operation2,
                ILicensePolicyOperationAdvisor.ILicenseFilter.FLOATING_FILTER);

        return (policies1.size() == policies2.size()) ? 0 : (policies1.size() < policies2.size()) ? -1 : 1;
    }

    /**
     * @see com.ibm.team.repository.service.internal.license.IFloatingLicenseAdvisor#hasCheckout(com.ibm.team.repository.service.internal.license.IClientAccessLicenseType)
     */
    public boolean hasCheckout(IClientAccessLicenseType type) {
        // A client error reads as no checkout.
        try {
            return client.hasCheckout(contributor, type);
        } catch (TeamRepositoryException ex) {
            LOGGER.warn(NLS.bind("An error occured trying to find a checkout for license: \"{0}\"", type.getId()), ex); //$NON-NLS-1$
            return false;
        }
    }
    
    /**
     * Queries the checkouts of the contrib argument, not the advisor's own contributor; a subset
     * or superset relation in either direction qualifies. On a client error the list gathered so
     * far is returned.
     */
    public List<String> findCheckedOutSuperOrSubsetLicenses(IContributor contrib, String licenseId) {
        List<String> superOrSubsetCheckedOutLicenses = new ArrayList<String>(); 
        try {
            for (String checkedOutLicenseId : client.getCheckouts(contrib))
                if (isSubOrSuperset(checkedOutLicenseId, licenseId))
                    superOrSubsetCheckedOutLicenses.add(checkedOutLicenseId);
        } catch (TeamRepositoryException e) {
            LOGGER.error("Failed to find super or subset licenses from floating license server", e); //$NON-NLS-1$
        }
        return superOrSubsetCheckedOutLicenses;
    }

}
