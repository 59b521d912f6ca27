/*
 * Keeps a cache of leases from a floating license server, so that repeat checkouts of one license
 * for one contributor reuse a lease instead of asking the server again. The cache is a pair of
 * maps: one holds lease URL to lease, and one holds a "contributorUuid!licenseId" key to the lease
 * URL. Both are distributed maps from the given service, or in-memory maps when there is no
 * service. checkoutLicense serializes callers per contributor and license, then either reuses the
 * cached lease or gets a new one from the client and records it in both maps. Reused and related
 * leases are queued in leasesToExtend, and a daemon Timer drains that queue at a fixed rate and
 * asks the server to extend each one. Returning or terminating a lease removes it from the maps
 * and the queue, then hands it back to the server.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.jfs.app.distributed.InMemoryMap;
import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.LicenseLeaseDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ExternalLicenseNotGrantedException;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.distributed.RepoDistributedMapWrapper;
import com.ibm.team.repository.service.internal.license.nls.Messages;
import com.ibm.team.repository.service.internal.util.ThreadHelper;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ManagedFloatingLicenseClient
{
    /**
     * Value type of the pair-to-lease map; it is Serializable so it can be stored in a distributed
     * map, and equality over all three fields lets a conditional remove succeed only when the
     * stored lease id matches.
     */
    public static class ContributorPairWithLeaseId implements Serializable
    {

        private static final long serialVersionUID = -8103127260106692110L;

        /**
         * Takes the contributor UUID and license id from the pair and stores them apart from it.
         */
        public ContributorPairWithLeaseId(FloatingLicenseClient.ContributorPolicyPair pair, String leaseId)
        {
            this(pair.getContribUUID(), pair.getLicenseId(), leaseId);
        }

        public ContributorPairWithLeaseId(UUID contribUUID, String licenseId, String leaseId)
        {
            this.contribUUID = contribUUID;
            this.licenseId = licenseId;
            this.leaseId = leaseId;
        }

        public UUID getContribUUID()
        {
            return this.contribUUID;
        }

        public String getLicenseId()
        {
            return this.licenseId;
        }

        public String getLeaseId()
        {
            return this.leaseId;
        }

        /**
         * Rebuilds a fresh pair from the stored UUID and license id; the lease id is not part of
         * the pair.
         */
        public FloatingLicenseClient.ContributorPolicyPair getPair()
        {
            return new FloatingLicenseClient.ContributorPolicyPair(getContribUUID(), getLicenseId());
        }

        /**
         * Combines the three fields with prime 31 and counts a null field as 0, which matches
         * equals, where two null fields are equal.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            UUID contribUUID = getContribUUID();
            String licenseId = getLicenseId();
            String leaseId = getLeaseId();
            result = prime * result + (contribUUID == null ? 0 : contribUUID.hashCode());
            result = prime * result + (licenseId == null ? 0 : licenseId.hashCode());
            result = prime * result + (leaseId == null ? 0 : leaseId.hashCode());

            return result;
        }

        /**
         * True only for the same concrete class with each of contributor UUID, license id and
         * lease id equal or both null.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ManagedFloatingLicenseClient.ContributorPairWithLeaseId other =
                (ManagedFloatingLicenseClient.ContributorPairWithLeaseId)obj;

            UUID contribUUID = getContribUUID();
            if (contribUUID == null)
            {
                if (other.getContribUUID() != null)
                    return false;
            }
            else if (!contribUUID.equals(other.getContribUUID()))
                return false;
            String purchaseId = getLicenseId();
            if (purchaseId == null)
            {
                if (other.getLicenseId() != null)
                    return false;
            }
            else if (!purchaseId.equals(other.getLicenseId()))
                return false;

            String leaseId = getLeaseId();
            if (leaseId == null)
            {
                if (other.getLeaseId() != null)
                    return false;
            }
            else if (!leaseId.equals(other.getLeaseId()))
                return false;

            return true;
        }

        private final UUID contribUUID;

        private final String licenseId;

        /**
         * The code in this file puts a lease URL here (see cachePairAndLease), and that URL is the
         * key of the leases map.
         */
        private final String leaseId;
    }

    /**
     * Holds the two lease maps; a lookup by pair goes through pairsWithLeaseIds to a lease URL,
     * then through leases to the lease.
     */
    class LeaseCache
    {
        /**
         * Counts successful puts minus successful removes made through this instance only, not the
         * contents of the shared map; getLeasesCount clamps a negative count to zero.
         */
        AtomicInteger size = new AtomicInteger(0);

        /**
         * With a service, the maps are named from the FloatingLicenseClient class name plus
         * ".leases" or ".pairsWithLeaseIds", and their values are serialized with this class's
         * loader; without one, each map is a private in-memory map.
         */
        LeaseCache(IDistributedOperationService service) throws TeamRepositoryException
        {
            if (service != null)
            {
                this.leases =
                    service.getStringKeyedMap(new StringBuilder(
                        String.valueOf(FloatingLicenseClient.class.getName())).append(".leases").toString(),
                        new SerializeableSerializer(getClass().getClassLoader()));
                this.pairsWithLeaseIds =
                    service.getStringKeyedMap(new StringBuilder(String.valueOf(FloatingLicenseClient.class
                        .getName())).append(".pairsWithLeaseIds").toString(),
                        new SerializeableSerializer(getClass().getClassLoader()));
            }
            else
            {
                this.leases =
                    (IDistributedOperationService.IDistributedMap)new RepoDistributedMapWrapper(new InMemoryMap());
                this.pairsWithLeaseIds =
                    (IDistributedOperationService.IDistributedMap)new RepoDistributedMapWrapper(new InMemoryMap());
            }
        }

        /**
         * Joins the contributor UUID value and the license id with '!', so UUID "_u1" and license
         * "dev" give "_u1!dev"; getAllPairsWithLeaseIds relies on this prefix when it filters by
         * contributor.
         */
        private String createInternalKey(FloatingLicenseClient.ContributorPolicyPair pair)
        {
            if (pair == null)
            {
                return null;
            }
            return new StringBuilder(String.valueOf(pair.getContribUUID().getUuidValue())).append("!").append(
                pair.getLicenseId()).toString();
        }

        /**
         * A null id returns null without touching the map.
         */
        FloatingLicenseClient.LicenseLease getLease(String leaseId) throws TeamRepositoryException
        {
            if (leaseId == null)
            {
                return null;
            }
            return leases.get(leaseId);
        }

        /**
         * The replace runs only while the URL still maps to oldLease, and newLease is stored under
         * oldLease's URL; it returns false if another thread replaced or removed the entry first,
         * and size does not change because the entry count stays the same.
         */
        boolean replaceLease(FloatingLicenseClient.LicenseLease oldLease, FloatingLicenseClient.LicenseLease newLease)
            throws TeamRepositoryException
        {
            debug(true, "Replacing lease (op={0}, exp={1}) with (op={2}, exp={3})", oldLease.getOperationId(),
                new Object[] {oldLease.getDate().toString(), newLease.getOperationId(), newLease.getDate().toString()});

            boolean b = leases.replace(oldLease.getURL(), oldLease, newLease);
            debug("replace worked=", Boolean.valueOf(b));
            return b;
        }

        /**
         * Removes only when the URL still maps to this exact lease, and decrements size only on a
         * real removal; a null lease gives false.
         */
        boolean removeLease(FloatingLicenseClient.LicenseLease lease) throws TeamRepositoryException
        {
            boolean removed = false;
            if (lease != null)
            {
                removed = leases.remove(lease.getURL(), lease);
                if (removed)
                {
                    int current = size.decrementAndGet();
                    if (current < 0)
                    {
                        debug("Lease cache size is ", Integer.valueOf(current));
                    }
                }
            }
            return removed;
        }

        int getLeasesCount() throws UnsupportedOperationException
        {
            return Math.max(size.get(), 0);
        }

        /**
         * An existing entry for the URL is kept and returned, with size unchanged; null means this
         * lease was stored and counted.
         */
        FloatingLicenseClient.LicenseLease putLeaseIfAbsent(FloatingLicenseClient.LicenseLease lease)
            throws TeamRepositoryException
        {
            FloatingLicenseClient.LicenseLease prevValue = leases.putIfAbsent(lease.getURL(), lease);

            if (prevValue == null)
            {
                size.incrementAndGet();
            }
            return prevValue;
        }

        /**
         * Returns the lease URL recorded for the pair, or null when none is recorded or the pair
         * is null.
         */
        private String lookupCachedLeaseIdForPair(FloatingLicenseClient.ContributorPolicyPair pair)
            throws TeamRepositoryException
        {
            String key = createInternalKey(pair);
            ManagedFloatingLicenseClient.ContributorPairWithLeaseId p =
                (ManagedFloatingLicenseClient.ContributorPairWithLeaseId)this.pairsWithLeaseIds.get(key);
            if (p == null)
            {
                return null;
            }
            return p.getLeaseId();
        }

        /**
         * Stores pair to URL only if the pair has no entry yet; returns true when stored or when
         * the existing entry already names this URL, and false when another lease URL got there
         * first, which checkoutLicense treats as a collision.
         */
        private boolean cachePairAndLease(FloatingLicenseClient.ContributorPolicyPair pair, String leaseURL)
            throws TeamRepositoryException
        {
            String key = createInternalKey(pair);
            ManagedFloatingLicenseClient.ContributorPairWithLeaseId p =
                (ManagedFloatingLicenseClient.ContributorPairWithLeaseId)this.pairsWithLeaseIds.putIfAbsent(key,
                    new ManagedFloatingLicenseClient.ContributorPairWithLeaseId(pair, leaseURL));
            if (p != null)
            {
                if (leaseURL.equals(p.getLeaseId()))
                {
                    return true;
                }
                return false;
            }
            return true;
        }

        /**
         * The conditional remove compares the full record, so a different lease recorded for the
         * pair in the meantime is kept.
         */
        boolean removePairAndLease(FloatingLicenseClient.ContributorPolicyPair pair, String leaseURL)
            throws TeamRepositoryException
        {
            String key = createInternalKey(pair);
            ManagedFloatingLicenseClient.ContributorPairWithLeaseId p =
                new ManagedFloatingLicenseClient.ContributorPairWithLeaseId(pair, leaseURL);
            return this.pairsWithLeaseIds.remove(key, p);
        }

        /**
         * Scans every key; a null contributor means all entries, otherwise only keys starting with
         * the contributor's UUID value. Keys removed between getKeys and get give null and are
         * skipped.
         */
        private Set<ManagedFloatingLicenseClient.ContributorPairWithLeaseId> getAllPairsWithLeaseIds(
            IContributor contributor) throws TeamRepositoryException
        {
            Set<String> keys = this.pairsWithLeaseIds.getKeys();
            Set<ManagedFloatingLicenseClient.ContributorPairWithLeaseId> pairs = new HashSet();
            String contrId = contributor == null ? null : contributor.getItemId().getUuidValue();
            for (String key : keys)
            {
                if ((contrId != null) && (!key.startsWith(contrId)))
                {
                    continue;
                }
                ManagedFloatingLicenseClient.ContributorPairWithLeaseId p =
                    (ManagedFloatingLicenseClient.ContributorPairWithLeaseId)this.pairsWithLeaseIds.get(key);
                if (p != null)
                {
                    pairs.add(p);
                }
            }
            return pairs;
        }

        /**
         * Reads only the pair map; whether the lease still exists or has expired is not checked
         * here, so callers check each pair with getLease(pair).
         */
        Set<FloatingLicenseClient.ContributorPolicyPair> getActivePairs() throws TeamRepositoryException
        {
            Set<ManagedFloatingLicenseClient.ContributorPairWithLeaseId> all = getAllPairsWithLeaseIds(null);
            java.util.Set<FloatingLicenseClient.ContributorPolicyPair> pairs = new java.util.HashSet();
            for (ManagedFloatingLicenseClient.ContributorPairWithLeaseId pair : all)
            {
                pairs.add(pair.getPair());
            }
            return pairs;
        }

        /**
         * License ids recorded for the contributor, with no check that their leases still exist or
         * are live.
         */
        Set<String> getAcquiredLicenses(IContributor contributor) throws TeamRepositoryException
        {
            Set<String> acquiredLicenses = new HashSet();

            for (ManagedFloatingLicenseClient.ContributorPairWithLeaseId pair : getAllPairsWithLeaseIds(contributor))
            {
                acquiredLicenses.add(pair.getLicenseId());
            }

            return acquiredLicenses;
        }

        /**
         * Maps each license id to the operation id of its cached lease; a record whose lease is
         * gone is removed from the pair map while the scan runs.
         */
        private Map<String, String> getCheckoutOperations(IContributor contributor) throws TeamRepositoryException
        {
            Map<String, String> licenseToOperationMap = new HashMap();

            for (ManagedFloatingLicenseClient.ContributorPairWithLeaseId pair : getAllPairsWithLeaseIds(contributor))
            {
                String leaseUrl = pair.getLeaseId();
                FloatingLicenseClient.LicenseLease lease = getLease(leaseUrl);

                if (lease != null)
                {
                    licenseToOperationMap.put(pair.getLicenseId(), lease.getOperationId());
                }
                else
                {
                    removePairAndLease(pair.getPair(), leaseUrl);
                }
            }

            return licenseToOperationMap;
        }

        /**
         * Resolves a pair through both maps. An expired lease is removed from both maps and null
         * is returned; a record pointing to a missing lease is removed too. Example: a lease with
         * expiry 10:00 looked up at 10:01 is dropped.
         */
        public FloatingLicenseClient.LicenseLease getLease(FloatingLicenseClient.ContributorPolicyPair pair)
            throws TeamRepositoryException
        {
            String leaseURL = lookupCachedLeaseIdForPair(pair);
            if (leaseURL != null)
            {
                FloatingLicenseClient.LicenseLease lease = getLease(leaseURL);
                if (lease != null)
                {
                    if (isLeaseExpired(lease))
                    {
                        removeLease(lease);
                        removePairAndLease(pair, leaseURL);
                        return null;
                    }
                    return lease;
                }
                removePairAndLease(pair, leaseURL);
            }
            return null;
        }

        /**
         * Expired only when the expiry time is strictly before now; a lease expiring at the
         * current millisecond still counts as live.
         */
        private boolean isLeaseExpired(FloatingLicenseClient.LicenseLease lease)
        {
            if (lease.getDate().getTime() < System.currentTimeMillis())
            {
                return true;
            }
            return false;
        }

        /**
         * Lease URL to lease; the same URL is the value stored in pairsWithLeaseIds records.
         */
        private final IDistributedOperationService.IDistributedMap<String, FloatingLicenseClient.LicenseLease> leases;

        /**
         * "contributorUuid!licenseId" key (see createInternalKey) to the record naming that pair's
         * lease URL.
         */
        private final IDistributedOperationService.IDistributedMap<String, ManagedFloatingLicenseClient.ContributorPairWithLeaseId> pairsWithLeaseIds;
    }

    /**
     * The Timer runs on a daemon thread, so it does not hold the JVM open; renewals start at a
     * 60000 ms period, and denialTimeout is the number of milliseconds an externally denied lease
     * is kept with its error.
     */
    public ManagedFloatingLicenseClient(String serverURL, IDistributedOperationService service,
        IServerDescriptionService descriptionService, long denialTimeout) throws TeamRepositoryException
    {
        this.timer =
            new Timer(ThreadHelper.getThreadNameForURIRoot("Floating lease extending timer", descriptionService), true);
        this.client = new FloatingLicenseClient(serverURL);
        this.denialTimeout = denialTimeout;
        this.cache = new LeaseCache(service);
        this.leasesToExtend = new ConcurrentHashMap();

        setRenewalRate(60000);
    }

    /**
     * The timer is cancelled before the client is shut down.
     */
    public void shutdown()
    {
        stopRenewals();
        this.client.shutdown();
    }

    /**
     * Builds the new task first, then under the same monitor as stopRenewals cancels any old task
     * and schedules the new one with delay and period equal to the rate; once the timer is null,
     * only the cancel happens.
     */
    public void setRenewalRate(int renewalRateInMs)
    {
        TimerTask newTask = new TimerTask()
        {
            @Override
            public void run()
            {
                try
                {
                    ManagedFloatingLicenseClient.this.extendLeases();
                }
                catch (TeamRepositoryException e)
                {
                    // Only this run is lost; the timer still fires at the next period.
                    ManagedFloatingLicenseClient.this.LOG.warn(
                        Messages.getServerString("FloatingLicenseClient.ExtendingLeasesFailed"), e);
                }
            }
        };
        synchronized (this)
        {
            if (this.extendLeaseTask != null)
            {
                this.extendLeaseTask.cancel();
            }
            if (this.timer == null)
            {
                return;
            }
            try
            {
                this.timer.scheduleAtFixedRate(newTask, renewalRateInMs, renewalRateInMs);
            }
            catch (Exception e)
            {
                // Scheduling errors, such as a non-positive rate, are logged and not thrown, and
                // the new task is still recorded as the current one.
                this.LOG.error("Failed to start background lease extender", e);
            }
            this.extendLeaseTask = newTask;
        }
    }

    /**
     * Timer callback. Each queued URL is claimed with a conditional remove, the server extends the
     * lease, and the cached entry is replaced. A lease is extended once per queuing, so it is
     * renewed on later runs only if checkout queues it again.
     */
    protected void extendLeases() throws TeamRepositoryException
    {
        debug("Entering extendLeases");

        // A snapshot of the keys; URLs queued while the loop runs wait for the next timer run.
        Set<String> leaseURLs = new HashSet(this.leasesToExtend.keySet());
        for (String leaseURL : leaseURLs)
        {
            debug("extendLeases: extending lease for url:", leaseURL);
            // Removing the key only if it maps to itself claims the URL, so when two runs or a
            // return overlap, only one of them handles it.
            if (this.leasesToExtend.remove(leaseURL, leaseURL))
            {
                // This lookup by URL does not check expiry.
                FloatingLicenseClient.LicenseLease lease = this.cache.getLease(leaseURL);
                if (lease != null)
                {
                    debug(true, "extendLeases: found lease for URL \'{0}\', op={1}, expiration={2}", leaseURL,
                        new Object[] {lease.getOperationId(), lease.getDate()});
                    try
                    {
                        FloatingLicenseClient.LicenseLease newLease = this.client.extendLease(lease);
                        this.cache.replaceLease(lease, newLease);
                    }
                    catch (Throwable e)
                    {
                        // Only the cause is inspected, so a denial is recognized only when the
                        // client wraps it in another throwable.
                        Throwable cause = e.getCause();

                        if ((cause instanceof ExternalLicenseNotGrantedException))
                        {
                            // The lease is kept, with its error, until now plus denialTimeout; for
                            // example, 300000 gives five minutes, during which checkoutLicense
                            // refuses the pair without asking the server.
                            Date newExpireDate = new Date(System.currentTimeMillis() + this.denialTimeout);
                            debug(true,
                                "extendLeases: failed to extend external license lease: {0}. Caching error for lease \"{1}\" for: {2}ms. Lease will now expire at: {3}",
                                cause.getMessage(), new Object[] {lease.getURL(), Long.valueOf(this.denialTimeout),
                                    newExpireDate});

                            FloatingLicenseClient.LicenseLease newLease = lease.setDate(newExpireDate);
                            newLease = newLease.setErrorMsg(cause.getMessage());
                            this.cache.replaceLease(lease, newLease);
                        }
                        else if (this.LOG.isDebugEnabled())
                        {
                            this.LOG
                                .debug(
                                    Messages.getServerString("FloatingLicenseClient.Info_LeaseFailedToBeExtended"), e);
                        }
                    }
                }
                else
                {
                    debug(true, "extendLeases: lease for URL \'{0}\' not found, nothing done", leaseURL, new Object[0]);
                }
            }
            else
            {
                debug(true, "extendLeases: lease for URL \'{0}\' was not on the list of leases to extend, nothing done",
                    leaseURL, new Object[0]);
            }
        }
        debug("Exiting extendLeases()");
    }

    /**
     * Builds a DTO for each active pair whose lease is live and whose license id is among the
     * given policies; other pairs are skipped. Expired leases found on the way are pruned by
     * getLease(pair).
     */
    public List<LicenseLeaseDTO> getActiveLeases(Collection<? extends IClientAccessLicenseType> contributorPolicies)
        throws TeamRepositoryException
    {
        Map<String, IContributorLicensePolicy> map = buildPolicyMap(contributorPolicies);

        Set<FloatingLicenseClient.ContributorPolicyPair> entrySet = this.cache.getActivePairs();

        List<LicenseLeaseDTO> result = new ArrayList(entrySet.size());
        for (FloatingLicenseClient.ContributorPolicyPair pair : entrySet)
        {
            FloatingLicenseClient.LicenseLease lease = this.cache.getLease(pair);
            if (lease == null)
            {
                continue;
            }
            IContributorLicensePolicy license = (IContributorLicensePolicy)map.get(pair.getLicenseId());
            if (license != null)
            {
                LicenseLeaseDTO leaseDto = RepositoryFactory.eINSTANCE.createLicenseLeaseDTO();

                leaseDto.setContributorUUID(pair.getContribUUID());
                leaseDto.setLicenseId(license.getId());
                leaseDto.setLicenseName(license.getName());
                leaseDto.setEndDate(new java.sql.Timestamp(lease.getDate().getTime()));
                leaseDto.setUserId(lease.getUserId());
                leaseDto.setUserName(lease.getName());
                leaseDto.setId(lease.getURL());
                leaseDto.setCounted(license.isCountedInServerLimit());
                result.add(leaseDto);
            }
        }
        return result;
    }

    /**
     * A lease carrying an error is left in place, so the denial stays cached until the lease
     * expires. Otherwise the local records and the queue entry are removed before the server call,
     * so the cache forgets the lease even if returnLease throws.
     */
    public void returnLicense(IContributorHandle contributor, IContributorLicensePolicy license)
        throws TeamRepositoryException
    {
        debug(true, "returnLicense: returning license {0} for contributor: \"{1}\"", license.getId(),
            new Object[] {contributor.getItemId().toString()});
        FloatingLicenseClient.ContributorPolicyPair pair =
            new FloatingLicenseClient.ContributorPolicyPair(contributor, license);

        FloatingLicenseClient.LicenseLease lease = this.cache.getLease(pair);
        if (lease != null)
        {
            String errorMsg = lease.getErrorMsg();
            if ((errorMsg != null) && (errorMsg.length() > 0))
            {
                debug(true, "returnLicense: lease has errors {0}, lease expiration={1}", errorMsg,
                    new Object[] {lease.getDate()});
                return;
            }

            this.cache.removePairAndLease(pair, lease.getURL());
            this.cache.removeLease(lease);
            this.leasesToExtend.remove(lease.getURL(), lease.getURL());
            this.client.returnLease(lease);
            debug("returnLicense: : lease returned, expiration=", lease.getDate());
        }
        else
        {
            debug("Returning license: lease not found");
        }
    }

    /**
     * When two policies share an id, the later one wins.
     */
    private Map<String, IContributorLicensePolicy> buildPolicyMap(
        Collection<? extends IClientAccessLicenseType> contributorPolicies)
    {
        Map<String, IContributorLicensePolicy> map = new HashMap();
        for (IContributorLicensePolicy policy : contributorPolicies)
        {
            map.put(policy.getId(), policy);
        }
        return map;
    }

    /**
     * Counts distinct contributor UUIDs that have a live lease on a policy counted in the server
     * limit; a contributor holding two such leases counts once.
     */
    public int getActiveContributorCount(Collection<? extends IClientAccessLicenseType> contributorPolicies)
        throws TeamRepositoryException
    {
        Set<UUID> uuids = new HashSet();
        Map<String, IContributorLicensePolicy> map = buildPolicyMap(contributorPolicies);
        Set<FloatingLicenseClient.ContributorPolicyPair> entrySet = this.cache.getActivePairs();
        for (FloatingLicenseClient.ContributorPolicyPair pair : entrySet)
        {
            IContributorLicensePolicy policy = (IContributorLicensePolicy)map.get(pair.getLicenseId());
            if (policy != null)
            {
                if ((!policy.isCountedInServerLimit()) || (this.cache.getLease(pair) == null))
                {
                    continue;
                }
                uuids.add(pair.getContribUUID());
            }
        }
        return uuids.size();
    }

    /**
     * After this the timer is null, so later setRenewalRate calls schedule nothing, and repeated
     * calls do nothing.
     */
    public void stopRenewals()
    {
        synchronized (this)
        {
            if (this.timer == null)
            {
                return;
            }
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Looks the lease up by URL; only the call whose conditional remove succeeds dequeues the
     * lease and returns it, so concurrent terminations return it once. The pair record stays and
     * is pruned when a later getLease(pair) finds no lease.
     */
    public void terminateLease(String leaseId) throws TeamRepositoryException
    {
        FloatingLicenseClient.LicenseLease lease = this.cache.getLease(leaseId);
        if (lease != null)
        {
            if (this.cache.removeLease(lease))
            {
                this.leasesToExtend.remove(lease.getURL(), lease.getURL());
                this.client.returnLease(lease);
            }
        }
    }

    /**
     * Does not contact the server; it queues the live leases of the given licenses for the next
     * timer run and returns the ids that were queued. A cache failure for one id is logged and
     * that id is skipped.
     */
    private List<String> extendLeases(IContributor contributor, List<String> licenseIds)
    {
        debug("Entering extendLeases for:", licenseIds.toString());
        List<String> successfulExtensions = new ArrayList();

        for (String licenseId : licenseIds)
        {
            FloatingLicenseClient.ContributorPolicyPair pair =
                new FloatingLicenseClient.ContributorPolicyPair(contributor, licenseId);
            FloatingLicenseClient.LicenseLease lease = null;

            try
            {
                lease = this.cache.getLease(pair);
            }
            catch (TeamRepositoryException e)
            {
                this.LOG.error(NLS.bind("Could not extend the lease for license id: \"{0}\"", licenseId, new Object[0]));
            }

            if (lease != null)
            {
                debug(true, "extendLeases: found lease: expiration={0}", lease.getDate(), new Object[0]);
                this.leasesToExtend.putIfAbsent(lease.getURL(), lease.getURL());
                successfulExtensions.add(licenseId);
            }
        }
        debug("Exiting extendLeases with successful:", successfulExtensions.toString());
        return successfulExtensions;
    }

    /**
     * One fair lock per "contributorUuid:licenseId" key, used to serialize checkoutLicense callers
     * for the same contributor and license.
     */
    private ConcurrentHashMap<String, ReentrantReadWriteLock> checkoutsInProgress = new ConcurrentHashMap();

    /**
     * Returns true only when a new lease was obtained from the server; reusing a cached lease
     * returns false. It throws when the cached lease carries an error or when the cache maps fail.
     */
    public boolean checkoutLicense(FloatingLicenseCheckoutRequest request) throws LicenseNotGrantedException
    {
        boolean checkedOut = false;

        String operationId = request.getOperationId();
        IClientAccessLicenseType type = request.getLicense();
        IContributor contributor = request.getContributor();
        // For example, UUID value "_u1" and license "dev" give the key "_u1:dev".
        String checkoutFor = new StringBuilder(
            String.valueOf(contributor.getItemId().getUuidValue())).append(':').append(type.getId()).toString();
        // putIfAbsent then get, so that callers racing to create the entry use whichever lock was
        // stored first.
        this.checkoutsInProgress.putIfAbsent(checkoutFor,
            new ReentrantReadWriteLock(true));

        ReentrantReadWriteLock lock = (ReentrantReadWriteLock)this.checkoutsInProgress.get(checkoutFor);

        // The first caller for a contributor/license takes the write lock; concurrent callers wait on the read lock
        java.util.concurrent.locks.Lock checkoutLock;
        if (lock.writeLock().tryLock())
        {
            checkoutLock = lock.writeLock();
            debug(true, "Acquired write lock for: \"{0}\"", checkoutFor, new Object[0]);
        }
        else
        {
            debug(true, "Asking for read lock for: \"{0}\"", checkoutFor, new Object[0]);
            // A fair read lock waits here until the write holder releases.
            checkoutLock = lock.readLock();
            checkoutLock.lock();
            debug(true, "Acquired read lock for: \"{0}\"", checkoutFor, new Object[0]);
        }

        IFloatingLicenseAdvisor advisor = request.getAdvisor();

        FloatingLicenseClient.ContributorPolicyPair pair =
            new FloatingLicenseClient.ContributorPolicyPair(contributor, type);
        FloatingLicenseClient.LicenseLease lease = null;
        debug(true, "Entering checkoutLicense for type: \"{0}\", for op \"{1}\"", type.getId(),
            new Object[] {operationId});
        try
        {
            try
            {
                debug("checkoutLicense: leases in cache:", Integer.valueOf(this.cache.getLeasesCount()));
                // Expired leases are dropped by this lookup, so an expired lease leads to a fresh
                // server checkout below.
                lease = this.cache.getLease(pair);
            }
            catch (TeamRepositoryException e)
            {
                throw createLicenseExceptionFromDistributedMapFailure(e);
            }

            if (lease != null)
            {
                debug(true, "checkoutLicense: lease exists.  Using lease: \"{0}\", expiration={1}, op={2}",
                    lease.getURL(), new Object[] {lease.getDate(), lease.getOperationId()});
                String error = lease.getErrorMsg();
                if (error != null && error.length() > 0)
                {
                    debug("checkoutLicense: the lease contains an error, denying checkout:", error);
                    // The error was stored by extendLeases after an external denial, so the
                    // checkout is refused without asking the server until that lease expires.
                    throw new LicenseNotGrantedException(error);
                }
                String storedOperation = lease.getOperationId();
                // Only when the advisor returns 1 is the stored operation id replaced with the
                // caller's; any other result keeps it.
                if (advisor.compareOperation(storedOperation, operationId) == 1)
                {
                    FloatingLicenseClient.LicenseLease old = lease;

                    debug(true, "checkoutLicense: replacing operation, {0}->{1}", storedOperation,
                        new Object[] {operationId});

                    // The value returned by setOperationId is what gets stored; old is kept so the
                    // replace happens only if the cache still holds it.
                    lease = lease.setOperationId(operationId);
                    try
                    {
                        this.cache.replaceLease(old, lease);
                    }
                    catch (TeamRepositoryException e)
                    {

                        throw createLicenseExceptionFromDistributedMapFailure(e);
                    }
                }

                // The reused lease is queued for the next renewal run.
                this.leasesToExtend.putIfAbsent(lease.getURL(), lease.getURL());
            }
            else
            {
                debug("checkoutLicense: existing lease not found, attempting a new checkout on floating license server");

                FloatingLicenseClient.LicenseLease newLease = this.client.checkoutLicense(request);

                String absoluteURLString = newLease.getURL();
                debug(true, "checkoutLicense: got new lease from client: \"{0}\", expiration={1}, op={2}",
                    newLease.getURL(), new Object[] {newLease.getDate(), newLease.getOperationId()});
                try
                {
                    // The lease is stored by URL before the pair record is written.
                    this.cache.putLeaseIfAbsent(newLease);

                    // Another thread recorded a different lease for this pair first, so this one
                    // is removed locally and handed back to the server; checkedOut is still set to
                    // true below.
                    if (!this.cache.cachePairAndLease(pair, absoluteURLString))
                    {
                        this.cache.removeLease(newLease);
                        this.leasesToExtend.remove(absoluteURLString, absoluteURLString);
                        debug(true,
                            "checkoutLicense: cache thread collision, returning lease: \"{0}\", expiration={1}",
                            newLease.getURL(), new Object[] {newLease.getDate()});
                        this.client.returnLease(newLease);
                    }
                }
                catch (TeamRepositoryException e)
                {

                    throw createLicenseExceptionFromDistributedMapFailure(e);
                }

                checkedOut = true;
            }
            // Related licenses the contributor already holds have their leases queued for renewal
            // as well.
            List<String> superOrSubsetLicenses = advisor.findCheckedOutSuperOrSubsetLicenses(contributor, type.getId());

            List<String> licensesThatWereExtended = extendLeases(contributor, superOrSubsetLicenses);

            logExtendingLeasesOnCheckout(type, licensesThatWereExtended);

            debug(
                true,
                "checkoutLicense: exiting type: \"{0}\", for op \"{1}\", checked out={2}",
                type.getId(), new Object[] {operationId, Boolean.valueOf(checkedOut)});

            return checkedOut;
        }
        finally
        {
            debug(true, "Thread {0} releasing lock for {1}: ",
                Thread.currentThread().getName(), new Object[] {checkoutFor});
            // Runs on every exit, including thrown denials; the map entry is removed, so the next
            // caller for this key creates a fresh lock.
            this.checkoutsInProgress.remove(checkoutFor);
            debug("Releasing lock");
            // Releases whichever lock was taken, write or read.
            checkoutLock.unlock();
        }
    }

    /**
     * Joins the ids with commas, so ["a","b"] gives "a,b"; the result is only written to the debug
     * log.
     */
    private void logExtendingLeasesOnCheckout(IClientAccessLicenseType initialType, List<String> licenseIds)
    {
        if ((licenseIds == null) || (licenseIds.isEmpty()))
        {
            return;
        }
        String idsAsCommaDelimitedString = "";
        Iterator<String> idIter = licenseIds.iterator();

        while (idIter.hasNext())
        {
            idsAsCommaDelimitedString = new StringBuilder(String.valueOf(idsAsCommaDelimitedString)).append(
                (String)idIter.next()).toString();
            if (idIter.hasNext())
            {
                idsAsCommaDelimitedString = new StringBuilder(String.valueOf(idsAsCommaDelimitedString)).append(
                    ",").toString();
            }
        }

        debug(
            true,
            "In the process of checking out a license for type: \"{0}\", the following checkouts had their leases extended: {1}",
            initialType.getId(), new Object[] {idsAsCommaDelimitedString});
    }

    /**
     * Wraps a cache map failure in a license denial, with a localized message and the original
     * exception as its cause.
     */
    private LicenseNotGrantedException createLicenseExceptionFromDistributedMapFailure(TeamRepositoryException exp)
    {
        return new LicenseNotGrantedException(
            Messages.getClientString("FloatingLicenseClient.FailureCommunicatingWithCluster"), exp);
    }

    /**
     * The next four methods pass straight through to the wrapped client.
     */
    public JSONObject getLicensesInUse(String policyId) throws TeamRepositoryException
    {
        return this.client.getLicensesInUse(policyId);
    }

    public Iterable<ContributorLicenseKey> getFloatingPolicies() throws TeamRepositoryException
    {
        return this.client.getFloatingPolicies();
    }

    public String getServerURL()
    {
        return this.client.getServerURL();
    }

    public Exception getLastException()
    {
        return this.client.getLastException();
    }

    /**
     * Taken from the pair map, with no expiry check.
     */
    public Set<String> getCheckouts(IContributor contributor) throws TeamRepositoryException
    {
        return this.cache.getAcquiredLicenses(contributor);
    }

    /**
     * Records whose leases are gone are removed while this result is built.
     */
    public Map<String, String> getCheckoutOperations(IContributor contributor) throws TeamRepositoryException
    {
        return this.cache.getCheckoutOperations(contributor);
    }

    /**
     * True only for a live lease; an expired one is removed as a side effect.
     */
    public boolean hasCheckout(IContributor contributor, IClientAccessLicenseType type) throws TeamRepositoryException
    {
        FloatingLicenseClient.ContributorPolicyPair pair =
            new FloatingLicenseClient.ContributorPolicyPair(contributor, type);
        if (this.cache.getLease(pair) != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Joins the parts with spaces instead of formatting placeholders.
     */
    private void debug(String first, Object... more)
    {
        debug(false, first, null, more);
    }

    /**
     * The message is built only when debug logging is on. With nls false, first, next (when not
     * null) and more are joined with spaces; with nls true, the placeholders in first are filled
     * through NLS.bind from next and more.
     */
    private void debug(boolean nls, String first, Object next, Object... more)
    {
        if (this.LOG.isDebugEnabled())
        {
            if (!nls)
            {
                StringBuilder sb = new StringBuilder(first);
                if (next != null)
                {
                    sb.append(' ');
                    sb.append((next instanceof String) ? next : next.toString());
                }
                for (Object something : more)
                {
                    sb.append(' ');
                    sb.append((something instanceof String) ? something : something.toString());
                }
                first = sb.toString();
            }
            else
            {
                first = NLS.bind(first, next, more);
            }
            this.LOG.debug(first);
        }
    }

    /**
     * The logger is named after the runtime class.
     */
    private final Log LOG = LogFactory.getLog(getClass());

    private final FloatingLicenseClient client;

    private final LeaseCache cache;

    /**
     * Lease URLs waiting for the timer, with key and value both the URL; a conditional remove(url,
     * url) claims an entry.
     */
    private final ConcurrentMap<String, String> leasesToExtend;

    /**
     * Set to null by stopRenewals; reads and writes happen under synchronized(this).
     */
    private Timer timer;

    /**
     * The task currently scheduled, which setRenewalRate cancels before it schedules a
     * replacement.
     */
    private TimerTask extendLeaseTask;

    private long denialTimeout = 0L;
}
