/*
 * Turns license key bytes into server or contributor policies, caches them by license id, and
 * hands each one to a NewPolicyHandler that adds it to a LicenseState. getPolicy tries the server
 * format first and then the contributor format, stopping at once on an invalid key but moving on
 * after other read failures. loadLicenseState builds a state from every installed key contributor,
 * keeps going when one key fails, and, when no server policy ends up installed, adds a
 * development-time server license and a default contributor license so the repository can still
 * operate.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.PolicySupersededException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.cache.Cache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.license.contents.ILicenseContents;
import com.ibm.team.repository.service.internal.license.contents.NonPersistingLicenseContents;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractLicenseService extends AbstractService {

    public static final String DEVELOPMENT_TIME_LICENSE_ID = "com.ibm.team.repository.test.DevelopmentLicense";
    /**
     * Appended, after an underscore, to the assignment id of floating contributor keys read
     * locally by readContributorPolicy.
     */
    public static final String LOCAL_FLOATING_ASSIGNMENT_UNIQUER = "b92a5960-cb65-11df-bd3b-0800200c9a66"; // fixed value to add to assignment id to uniquely split floating keys on a server

    /**
     * Static, so every service instance shares parsed policies, keyed by license id.
     */
    private static final LicensePolicyCache licesePolicyCache = new LicensePolicyCache();

    private static final Log LOGGER = LogFactory.getLog(AbstractLicenseService.class);

    private static LicensePolicy cacheAndReturn(String cacheKey, LicensePolicy policy) {
        licesePolicyCache.put(cacheKey, policy);
        return policy;
    }

    private static LicensePolicy getPolicy(ILicenseContents license, Log log) throws TeamRepositoryException {
        String cacheKey = license.getId();
        // A cached policy is returned without reading the key bytes again.
        LicensePolicy licensePolicy = licesePolicyCache.get(cacheKey);
        if (licensePolicy != null) {
            return licensePolicy;
        }

        byte[] licenseBytes = license.getBytes();
        {
            // Each format attempt reads a fresh stream over the same bytes, because the earlier
            // attempt may have consumed part of its stream.
            InputStream input = new ByteArrayInputStream(licenseBytes);
            try {
                PolicyJarReader<ServerLicensePolicy> jarReader = PolicyJarReader.getServerJarReader(true);
                LicensePolicy policy = jarReader.readPolicy(input);
                if (policy != null) {
                    // A null server result is not cached and falls through to the contributor
                    // attempt.
                    return cacheAndReturn(cacheKey, policy);
                }
            } catch (InvalidLicensePolicyException ex) {
                // An invalid key ends the lookup at once instead of trying the other format.
                throw createTeamRepositoryException(ex, log);
            } catch (TeamRepositoryException exp) {
                // if we failed to read it as a server license, log it
                if (log != null)
                    log.debug(Messages.getServerString("LicenseService.NotAServerLicense"), exp); //$NON-NLS-1$
            }
        }
        {
            // try to read the same format as a contributor policy
            InputStream input = new ByteArrayInputStream(licenseBytes);
            try {
                PolicyJarReader<ContributorLicenseKey> jarReader = PolicyJarReader.getContributorJarReader(true);
                // isLocal is true here, so floating contributor keys are split as described in
                // readContributorPolicy.
                ContributorLicenseKey contribPolicy = readContributorPolicy(jarReader, input, true);
                if (contribPolicy == null) {
                    // A null contributor result is returned uncached, and addLicense then handles
                    // it in its final branch.
                    return null;
                }
                return cacheAndReturn(cacheKey, contribPolicy);
            } catch (InvalidLicensePolicyException ex) {
                // Other repository failures reach the exception below after both formats have been
                // tried.
                throw createTeamRepositoryException(ex, log);
            } catch (TeamRepositoryException exp) {
                // if we failed to read it as a contributor license, log it
                if (log != null)
                    log.debug(Messages.getServerString("LicenseService.NotAContributorLicense"), exp); //$NON-NLS-1$
            }
        }

        // if we got here then we failed to read it as either a server or contributor license: throw an exception
        throw new TeamRepositoryException(Messages.getClientString("LicenseService.NotValidLicenseFile")); //$NON-NLS-1$                
    }

    protected static void addLicense(ILicenseContents licenseContents, LicenseService.NewPolicyHandler newPolicyHandler, Log log) throws TeamRepositoryException {
        // Dispatches on the parsed type: server policies go to handleNewServerPolicy, contributor
        // keys to handleNewContributorPolicy, anything else including null only to a debug
        // message.
        LicensePolicy policy = getPolicy(licenseContents, log);
        if (policy instanceof ServerLicensePolicy) {
            ServerLicensePolicy serverPolicy = (ServerLicensePolicy) policy;
            newPolicyHandler.handleNewServerPolicy(serverPolicy, licenseContents);
        } else if (policy instanceof ContributorLicenseKey) {
            ContributorLicenseKey contribPolicy = (ContributorLicenseKey) policy;
            newPolicyHandler.handleNewContributorPolicy(contribPolicy, licenseContents);
        } else {
            log.debug("The license was not a contributor or server policy");
        }
    }

    protected static TeamRepositoryException createTeamRepositoryException(InvalidLicensePolicyException ex, Log log) {
        if (log != null)
            log.debug(Messages.getServerString("LicenseService.InvalidKey"), ex); //$NON-NLS-1$
        // The returned message includes the invalid-key detail; the cause is logged at debug, not
        // attached.
        return new TeamRepositoryException(NLS.bind(Messages.getClientString("LicenseService.InvalidKey"), new String[] { ex.getMessage() })); //$NON-NLS-1$
    }

    protected static LicenseService.NewPolicyHandler getAddPolicyHandler(final LicenseState newState) {
        // Uses the default validator for the trial-key check in contributor handling.
        return getAddPolicyHandler(newState, ILicensePolicyValidator.DEFAULT_VALIDATOR);
    }

    protected static LicenseService.NewPolicyHandler getAddPolicyHandler(final LicenseState newState, final ILicensePolicyValidator validator) {
        LicenseService.NewPolicyHandler policyHandler = new LicenseService.NewPolicyHandler() {
            @Override
            public void handleNewServerPolicy(ServerLicensePolicy serverPolicy, ILicenseContents licenseContents) throws TeamRepositoryException {
                try {
                    // Server policies are added without any validator check.
                    newState.addLicense(serverPolicy);
                } catch (IOException exp) {
                    throw createLicenseKeySaveFailedException(exp);
                }
            }

            @Override
            public void handleNewContributorPolicy(ContributorLicenseKey contribPolicy, ILicenseContents licenseContents) throws TeamRepositoryException {
                try {
                    AbstractTrialLicense trial = contribPolicy.getLicense();
                    // Only trial keys are validated; a rejected trial key is skipped with a debug
                    // message, not an exception, so callers see success.
                    if (trial != null && !validator.isValidTrialKey(trial, newState.getTrialLicenseManager())) {
                        LOGGER.debug(String.format("Trial key \"%s\" is invalid.  Not adding to license state", contribPolicy.getId()));
                        return;
                    }
                    newState.addLicense(contribPolicy);
                } catch (IOException exp) {
                    // Save failures are wrapped in a repository exception for both policy kinds.
                    throw createLicenseKeySaveFailedException(exp);
                }
            }
        };
        return policyHandler;
    }

    private static TeamRepositoryException createLicenseKeySaveFailedException(IOException exp) {
        return new TeamRepositoryException(Messages.getClientString("LicenseService.PolicySaveFailed"), exp); //$NON-NLS-1$
    }

    /**
     * This method handles the case when we receive a policy from a file versus from the wire.
     * 
     * @param jarReader - The contributor reader
     * @param input - The jar file
     * @param isLocal - TRUE if we are reading from a file
     * @return - The updated policy.
     * @throws TeamRepositoryException
     */
    protected static ContributorLicenseKey readContributorPolicy(PolicyJarReader<ContributorLicenseKey> jarReader, InputStream input, boolean isLocal)
        throws TeamRepositoryException {
        ContributorLicenseKey policy = jarReader.readPolicy(input);
        // local floating must split policies
        if (isLocal && policy.isFloating()) {
            // use the purchase id as the id and make a non-floating assignment id that is a composite
            // of the floating id plus the uuid hard coded by the server
            policy.setId(policy.getPurchaseId());
            policy.setAssignmentId(policy.getAssignmentId() + '_' + LOCAL_FLOATING_ASSIGNMENT_UNIQUER);
        }
        return policy;
    }

    protected static LicenseState loadLicenseState(TrialLicenseManager licenseManager, IDbProvider dbProvider, Log log,
        ILicenseKeyContributor... installedLicenseContributors) {
        LicenseState newLicenseState = new LicenseState(licenseManager, dbProvider);
        for (ILicenseKeyContributor licenseContributor : installedLicenseContributors) {
            ILicenseKeyContributor.ContributedKey[] contributedLicenses = licenseContributor.getContributedKeys();
            // The contributor itself is passed as the validator, so each contributor decides which
            // of its own trial keys are valid.
            LicenseService.NewPolicyHandler addPolicyHandler = getAddPolicyHandler(newLicenseState, licenseContributor);
            for (ILicenseKeyContributor.ContributedKey contributedLicense : contributedLicenses) {
                try {
                    // NonPersistingLicenseContents wraps each contributed key for parsing.
                    addLicense(new NonPersistingLicenseContents(contributedLicense), addPolicyHandler, log);
                } catch (PolicySupersededException exp) {
                    // A superseded key only gets a debug message; any other failure is logged as a
                    // warning and the loop goes on, so one bad key never stops the rest.
                    log.debug(NLS.bind("A license with the id \"{0}\" was contributed from \"{1}\", but it will be ignored because it was superseded by another key.", exp.getID(), contributedLicense.getSourceURL()), exp); //$NON-NLS-1$
                } catch (Throwable t) {
                    log.warn(NLS.bind(Messages.getServerString("LicenseService.ContributedLicenseKeyFailedToBeProcessed"), contributedLicense.getSourceURL()), t); //$NON-NLS-1$ 
                }
            }
        }

        // ensure we always have a development time license...
        try {
            // we have no server license... we'd better add a development time license in order for the repository to do anything
            if (newLicenseState.getServerPolicy() == null) {
                Calendar calendar = Calendar.getInstance();
                // Fixed end date for the development license; once it has passed, the code below
                // uses 16 hours from the current time.
                calendar.set(2011, 6, 3);
                Date endDate = calendar.getTime();
                // if that date has already gone by...
                if (endDate.before(new Date())) {
                    // ...setup a temp license that expires later
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.HOUR, 16);
                    endDate = calendar.getTime();
                }
                String warningText = Messages.getServerString("LicenseService.DevelopmentTimeLicenseWarning");
                ServerLicensePolicy newServerLicensePolicy = new ServerLicensePolicy(DEVELOPMENT_TIME_LICENSE_ID);
                newServerLicensePolicy.setProductName("Jazz Development");
                newServerLicensePolicy.setDescription(warningText);
                newServerLicensePolicy.setMaxUsers("unlimited");
                newServerLicensePolicy.setTrial(true);
                // The second argument is true, the same value used for the allow-all rule on the
                // default contributor license below.
                IOperationRule rule = new OperationPatternRule("com.ibm.team.repository.support.*", true);
                newServerLicensePolicy.addOperationRule(rule);
                newLicenseState.addLicense(newServerLicensePolicy);
                // The expiration is stored on the state by license id, not on the policy object.
                newLicenseState.setExpirationDate(newServerLicensePolicy.getId(), endDate);

                // we also add an internal "default" contributor license to provide development time user licenses
                ContributorLicenseKey defaultCAL = new ContributorLicenseKey(LicenseService.class.getName() + ".defaultCAL", "Default");
                defaultCAL.setDefault(true);
                defaultCAL.setCountedInServerLimit(false);
                defaultCAL.addCompatibleLicenseBehavior("*"); //$NON-NLS-1$
                defaultCAL.addCompatibleServer(newServerLicensePolicy.getId());
                defaultCAL.setFreeUsers("unlimited");
                defaultCAL.setMaxEvaluationUsers("unlimited");
                defaultCAL.setMaxUsers("unlimited");
                defaultCAL.addOperationRule(new OperationPatternRule("*", true));
                newLicenseState.addLicense(defaultCAL);
                log.warn(warningText);
            }
        } catch (Throwable t) {
            // Any failure while adding the fallback is only logged; the state is returned either
            // way, possibly without a server policy.
            log.warn("The development time license failed to be installed", t);
        }

        return newLicenseState;
    }

    protected static byte[] getLicenseBytes(InputStream licenseStream) throws IOException {
        byte[] licenseBytes;
        // Reads the whole stream into memory; the caller still owns and must close the stream.
        licenseBytes = IOUtils.toByteArray(licenseStream);
        return licenseBytes;
    }

    /**
     * Exposes the Cache base class's getCacheEntry and cache under the plain names get and put.
     */
    private static class LicensePolicyCache extends Cache<String, LicensePolicy> {
        public LicensePolicy get(String key) {
            return super.getCacheEntry(key);
        }

        public void put(String key, LicensePolicy policy) {
            super.cache(key, policy);
        }
    }
}
