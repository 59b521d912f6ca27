/*
 * Caches resource-planning data on the client and refetches it through the planning client only
 * when a cached entry is missing, stale, covers too small a time range or is not synchronized.
 * Contributor data lives in a bounded LRU cache keyed by item UUID, and each entry records the
 * time range it was fetched for. Process-area work locations live in a smaller LRU cache with a
 * two-hour lifetime. A repository item-change listener rebuilds cached contributor entries when
 * absences, work resource details or contributor resource details are inserted, updated or
 * deleted. Additions, changed replacements, removals and evictions reach registered resource
 * listeners through background jobs that share one exclusive scheduling rule. Contributor data is
 * guarded by the contributor cache's monitor, which is always taken before the listener list's
 * monitor.
 */
package com.ibm.team.apt.internal.client.resource;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IWorkDayDefinition;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.common.resource.ResourcePlanningUtils;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.util.LRUElementCache;
import com.ibm.team.apt.internal.common.resource.dto.DTO_ContributorInfo;
import com.ibm.team.apt.internal.common.resource.dto.DTO_TeamInfo;
import com.ibm.team.apt.internal.common.resource.dto.DtoFactory;
import com.ibm.team.apt.internal.common.resource.model.ResourceFactory;
import com.ibm.team.apt.internal.common.resource.model.WeekDay;
import com.ibm.team.apt.internal.common.resource.model.WorkDayDefinition;
import com.ibm.team.apt.internal.common.resource.model.WorkLocationDefinition;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.internal.model.DefaultModel;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public final class ResourcePlanningManager {

    /**
     * Read-only view over contributor DTOs gathered at lookup time. Because it keeps references to
     * the DTOs rather than the cache entries, a later cache replacement does not change what this
     * view returns. It is an inner class so that its getters can lock the manager's contributor
     * cache.
     */
    private final class ContributorInfo implements IContributorInfo {

        private static final String NO_INFO = "Resource planning info has no information about specified contributor"; //$NON-NLS-1$
        
        /**
         * Contributors the view was requested for. This can be fewer than the ids held in fInfos,
         * because the multi-contributor constructor receives a whole copy of the cache.
         */
        private final ItemCollection<IContributorHandle> fContributors;

        // map of UUID -> DTO_ContributorInfo	
        private final Map<UUID, DTO_ContributorInfo> fInfos;

        /**
         * Single-contributor view, used for listener notifications and for the unassigned
         * placeholder entry.
         */
        ContributorInfo(IContributorHandle contributor, ResourcePlanningEntry<DTO_ContributorInfo> cached) {
            Assert.isNotNull(contributor);
            Assert.isNotNull(cached);

            fInfos= Collections.singletonMap(contributor.getItemId(), cached.getValue());
            fContributors= ItemCollections.singleton(contributor);
        }

        /**
         * Unwraps each cache entry to its DTO, dropping the time range. The map passed in may hold
         * every cached contributor, not just the requested ones.
         */
        ContributorInfo(ItemCollection<IContributorHandle> contributors, Map<UUID, ResourcePlanningEntry<DTO_ContributorInfo>> cached) {
            Assert.isNotNull(contributors);
            Assert.isNotNull(cached);

            fInfos= new HashMap<UUID, DTO_ContributorInfo>(cached.size());
            for (Map.Entry<UUID, ResourcePlanningEntry<DTO_ContributorInfo>> cache : cached.entrySet())
                fInfos.put(cache.getKey(), cache.getValue().getValue());
            fContributors= ItemCollections.unmodifiableItemCollection(contributors);
        }

        /**
         * {@inheritDoc}
         */
        public ItemCollection<IContributorAbsence> getAbsences(IContributorHandle contributor) {
            Assert.isNotNull(contributor);

            final UUID uuid= contributor.getItemId();

            final ItemArrayList<IContributorAbsence> list;
            // Taken on the cache monitor so that the read does not interleave with the listener
            // code that rebuilds DTOs under the same lock.
            synchronized (fContributorCache) {
                // Precondition: the contributor must have been part of the lookup that built this
                // view. Otherwise Assert.isLegal throws instead of returning an empty result.
                Assert.isLegal(fInfos.containsKey(uuid), NO_INFO);

                final DTO_ContributorInfo info= fInfos.get(uuid);
                list= new ItemArrayList<IContributorAbsence>(info.getAbsences());
            }

            return list;
        }

        /**
         * {@inheritDoc}
         */
        public IContributorResourceDetails getContributorDetails(IContributorHandle contributor) {
            Assert.isNotNull(contributor);

            final UUID uuid= contributor.getItemId();

            synchronized (fContributorCache) {
                Assert.isLegal(fInfos.containsKey(uuid), NO_INFO);

                final DTO_ContributorInfo info= fInfos.get(uuid);
                return info.getContributorDetails();
            }
        }

        /**
         * {@inheritDoc}
         */
        public ItemCollection<IContributorHandle> getContributors() {
            return fContributors;
        }

        /**
         * {@inheritDoc}
         */
        public int getWorkAssignment(IContributorHandle contributor, IProcessAreaHandle area, IDevelopmentLineHandle line) {
            Assert.isNotNull(contributor);

            final UUID uuid= contributor.getItemId();

            synchronized (fContributorCache) {
                Assert.isLegal(fInfos.containsKey(uuid), NO_INFO);

                int assignment= 0;

                final DTO_ContributorInfo info= fInfos.get(uuid);
                final Collection<IWorkResourceDetails> details= info.getWorkDetails();

                for (IWorkResourceDetails detail : details) {

                	// When area is null, this filter is skipped, so details of all process areas
                	// count.
                	if (area != null && !area.sameItemId(detail.getOwner())) {
                		continue;
                	}
                	
                	if (line != null && !line.sameItemId(detail.getDevelopmentLine())) {
                		continue;
                	}
                	
                    assignment+= detail.getAssignment();
                }

                // Clamping keeps overlapping or negative assignments inside a percentage range.
                return Math.max(Math.min(assignment, 100), 0);
            }
        }

        /**
         * {@inheritDoc}
         */
        public ItemCollection<IWorkResourceDetails> getWorkDetails(IContributorHandle contributor) {
            Assert.isNotNull(contributor);

            final UUID uuid= contributor.getItemId();

            final ItemArrayList<IWorkResourceDetails> list;
            synchronized (fContributorCache) {
                Assert.isLegal(fInfos.containsKey(uuid), NO_INFO);

                final DTO_ContributorInfo info= fInfos.get(uuid);
                list= new ItemArrayList<IWorkResourceDetails>(info.getWorkDetails());
            }

            return list;
        }

        /**
         * {@inheritDoc}
         */
        public IWorkLocationDefinition getWorkLocation(IContributorHandle contributor) {
            Assert.isNotNull(contributor);

            final UUID uuid= contributor.getItemId();

            synchronized (fContributorCache) {
                Assert.isLegal(fInfos.containsKey(uuid), NO_INFO);

                final DTO_ContributorInfo info= fInfos.get(uuid);

                IWorkLocationDefinition definition= info.getWorkLocation();
                // The DTO's work location is null for contributors whose location comes only from
                // their resource details.
                if (definition == null) {

                    final IContributorResourceDetails details= info.getContributorDetails();
                    if (details != null) {
                        definition= details.getWorkLocation();
                    }
                }

                return definition;
            }
        }
    }

    /**
     * Scheduling rule shared by all notification jobs. Two jobs whose rules conflict cannot run at
     * once, so listener notifications are delivered one job at a time.
     */
    private static final class ExclusiveSchedulingRule implements ISchedulingRule {

        /**
         * {@inheritDoc}
         */
        public boolean contains(ISchedulingRule rule) {
            // Only the rule itself is contained, so a job holding it cannot start a nested job
            // under another rule.
            if (rule == this) {
                return true;
            }

            return false;
        }

        /**
         * {@inheritDoc}
         */
        public boolean isConflicting(ISchedulingRule rule) {
            // Conflicts with any instance of this class, not just the same object. The static
            // EXCLUSIVE_SCHEDULING_RULE is the only instance used here.
            return rule instanceof ExclusiveSchedulingRule;
        }
    }

    /**
     * Snapshot of a process area's work location, stamped when it is created.
     * findCachedProcessAreaInfo uses that stamp for expiry.
     */
    private final class ProcessAreaInfo implements IProcessAreaInfo {

        private final IProcessAreaHandle fArea;

        private final IWorkLocationDefinition fLocation;

        /**
         * Creation time in epoch milliseconds. It is compared with now minus LONG_EXPIRY_INTERVAL
         * to decide whether the info may still be served from the cache.
         */
        private final long fStamp;
        
        ProcessAreaInfo(IProcessAreaHandle area, IWorkLocationDefinition location) {
            Assert.isNotNull(area);
            Assert.isNotNull(location);

            fStamp= System.currentTimeMillis();
            
            fArea= area;
            fLocation= location;
        }

        /**
         * {@inheritDoc}
         */
        public IProcessAreaHandle getProcessArea() {
            return fArea;
        }

        /**
         * Returns a new Timestamp on each call, so callers cannot change the stored creation time.
         */
        public Timestamp getStamp() {
            return new Timestamp(fStamp);
        }
        
        /**
         * {@inheritDoc}
         */
        public long getWorkDayMillis() {
            // Derives the day length from the stored location through ResourcePlanningUtils.
            // getProjectWorkEnvironment ignores values that are zero or less.
            return ResourcePlanningUtils.getWorkDayMillis(fLocation);
        }

        /**
         * {@inheritDoc}
         */
        public IWorkLocationDefinition getWorkLocation() {
            return fLocation;
        }

        /**
         * {@inheritDoc}
         */
        public int getWorkWeekDays() {
            return ResourcePlanningUtils.getWorkWeekDays(fLocation);
        }
    }

    /**
     * Cache value that pairs data with the time range [lower, upper] it was fetched for. A null
     * upper means the range is open-ended. needsUpdate compares a requested range against this
     * range.
     */
    private static final class ResourcePlanningEntry<V> {

        private final Timestamp fLower;

        /**
         * Null means unbounded. Only the third constructor can set a finite value.
         */
        private final Timestamp fUpper;

        private final V fValue;

        /**
         * Covers all time, from epoch 0 with no upper bound. Used for process-area entries, which
         * are not time-ranged.
         */
        ResourcePlanningEntry(V value) {
            Assert.isNotNull(value);

            fValue= value;

            fLower= new Timestamp(0L);
            fUpper= null;
        }

        /**
         * Keeps the predecessor's range. The item-change listener uses this when it rebuilds a
         * DTO, because a local patch does not change the period the data was fetched for.
         */
        ResourcePlanningEntry(V value, ResourcePlanningEntry<V> predecessor) {
            Assert.isNotNull(value);
            Assert.isNotNull(predecessor);

            fValue= value;

            fLower= predecessor.getLower();
            fUpper= predecessor.getUpper();
        }

        /**
         * Lower must not be null because needsUpdate and getContributorInfo call before() on it.
         * Upper may be null.
         */
        ResourcePlanningEntry(V value, Timestamp lower, Timestamp upper) {
            Assert.isNotNull(value);
            Assert.isNotNull(lower);

            fValue= value;

            fLower= lower;
            fUpper= upper;
        }

        public Timestamp getLower() {
            return fLower;
        }

        public Timestamp getUpper() {
            return fUpper;
        }

        public V getValue() {
            return fValue;
        }
    }

    /**
     * Keeps cached contributor DTOs in step with repository changes to absences, work resource
     * details and contributor resource details. It is registered for those three item types in
     * hookItemManager. It patches only contributors that are already cached, and it never fetches
     * from the server.
     */
    private final class TeamRepositoryListener implements ISharedItemChangeListener {

        /**
         * {@inheritDoc}
         */
        public void itemsChanged(List events) {
            Assert.isNotNull(events);

            for (Object event : events) {
                // Events that are not ISharedItemChangeEvent carry no before and after states, so
                // they are ignored.
                if (event instanceof ISharedItemChangeEvent) {

                    final ISharedItemChangeEvent extended= (ISharedItemChangeEvent) event;

                    final IItem beforeState= extended.getBeforeState();
                    final IItem afterState= extended.getAfterState();

                    // update
                    if (beforeState != null && afterState != null) {

                        if (afterState instanceof IContributorAbsence) {
                            final IContributorAbsence absence= (IContributorAbsence) afterState;
                            updateCachedAbsence(absence, 2);
                        } else if (afterState instanceof IWorkResourceDetails) {
                            final IWorkResourceDetails details= (IWorkResourceDetails) afterState;
                            updateCachedWorkDetails(details, 2);
                        } else if (afterState instanceof IContributorResourceDetails) {
                            final IContributorResourceDetails details= (IContributorResourceDetails) afterState;
                            updateCachedContributorDetails(details, 2);
                        }

                        // Skips the checks below, which would otherwise treat this event as a
                        // delete as well, since before is non-null.
                        continue;
                    }

                    // delete
                    if (beforeState != null) {

                        if (beforeState instanceof IContributorAbsence) {
                            final IContributorAbsence absence= (IContributorAbsence) beforeState;
                            updateCachedAbsence(absence, 3);
                        } else if (beforeState instanceof IWorkResourceDetails) {
                            final IWorkResourceDetails details= (IWorkResourceDetails) beforeState;
                            updateCachedWorkDetails(details, 3);
                        } else if (beforeState instanceof IContributorResourceDetails) {
                            final IContributorResourceDetails details= (IContributorResourceDetails) beforeState;
                            updateCachedContributorDetails(details, 3);
                        }
                        
                        continue;
                    }

                    // insert
                    if (afterState != null) {

                        if (afterState instanceof IContributorAbsence) {
                            final IContributorAbsence absence= (IContributorAbsence) afterState;
                            updateCachedAbsence(absence, 1);
                        } else if (afterState instanceof IWorkResourceDetails) {
                            final IWorkResourceDetails details= (IWorkResourceDetails) afterState;
                            updateCachedWorkDetails(details, 1);
                        } else if (afterState instanceof IContributorResourceDetails) {
                        	final IContributorResourceDetails details= (IContributorResourceDetails) afterState;
                        	updateCachedContributorDetails(details, 1);
                        }
                    }
                }
            }
        }

        /**
         * Rebuilds the contributor's DTO with its absence list changed by type: 1 inserts or
         * replaces, 2 replaces only an existing absence, and 3 removes one. Cases 2 and 3 leave
         * the cache alone when no absence has the same item id.
         */
        private void updateCachedAbsence(IContributorAbsence absence, int type) {
            final IContributorHandle contributor= absence.getContributor();

            final UUID uuid= contributor.getItemId();

            synchronized (fContributorCache) {
                final ResourcePlanningEntry<DTO_ContributorInfo> predecessor= fContributorCache.get(uuid);
                // Contributors that are not cached are ignored, so an absence change never creates
                // a new cache entry.
                if (predecessor != null) {

                    final DTO_ContributorInfo info= predecessor.getValue();
                    // Invariant kept by all cached contributor entries: at least one source of
                    // work location is present.
                    Assert.isLegal(info.getWorkLocation() != null || info.getContributorDetails() != null, "Either work location or contributor resource details must be set."); //$NON-NLS-1$

                    // A fresh DTO is built instead of editing the cached one. This lets
                    // updateContributorCache compare old and new structurally, and it leaves views
                    // that already hold the old DTO unchanged.
                    final DTO_ContributorInfo workingCopy= DtoFactory.eINSTANCE.createDTO_ContributorInfo();
                    workingCopy.setContributor(info.getContributor());
                    workingCopy.setContributorDetails(info.getContributorDetails());
                    workingCopy.setSynchronized(info.isSynchronized());
                    workingCopy.setTimeStamp(info.getTimeStamp());
                    workingCopy.setWorkLocation(info.getWorkLocation());
                    workingCopy.getWorkDetails().addAll(info.getWorkDetails());

                    // Switches on the type code that itemsChanged passes in.
                    switch (type) {
                        // Insert: an absence with the same item id is replaced by the incoming
                        // one, otherwise the absence is appended. Either way it ends up last in
                        // the list.
                        case 1: {

                            IContributorAbsence existing= null;

                            final Collection<IContributorAbsence> absences= info.getAbsences();
                            for (IContributorAbsence current : absences) {
                                if (current.sameItemId(absence)) {
                                    existing= current;
                                    break;
                                }
                            }

                            // The copy is edited rather than info.getAbsences() itself, so the
                            // predecessor DTO keeps its original list.
                            final Collection<IContributorAbsence> updated= new ArrayList<IContributorAbsence>(absences);
                            if (existing == null) {
                                updated.add(absence);
                            } else {
                                updated.remove(existing);
                                updated.add(absence);
                            }
                            workingCopy.getAbsences().addAll(updated);

                            updateContributorCache(new ResourcePlanningEntry<DTO_ContributorInfo>(workingCopy, predecessor));
                            break;
                        }
                        // Update: an event for an absence that is not in the cached list is
                        // ignored rather than added.
                        case 2: {

                            IContributorAbsence existing= null;

                            final Collection<IContributorAbsence> absences= info.getAbsences();
                            for (IContributorAbsence current : absences) {
                                if (current.sameItemId(absence)) {
                                    existing= current;
                                    break;
                                }
                            }

                            // Without a matching absence, no replacement entry is stored, so
                            // listeners are not notified.
                            if (existing != null) {
                                final Collection<IContributorAbsence> updated= new ArrayList<IContributorAbsence>(absences);
                                updated.remove(existing);
                                updated.add(absence);
                                workingCopy.getAbsences().addAll(updated);

                                updateContributorCache(new ResourcePlanningEntry<DTO_ContributorInfo>(workingCopy, predecessor));
                            }

                            break;
                        }
                        // Delete: the absence with the same item id is dropped. Nothing changes if
                        // none matches.
                        case 3: {

                            IContributorAbsence existing= null;

                            final Collection<IContributorAbsence> absences= info.getAbsences();
                            for (IContributorAbsence current : absences) {
                                if (current.sameItemId(absence)) {
                                    existing= current;
                                    break;
                                }
                            }

                            // The working copy gets every absence except the matched one. An empty
                            // result is allowed.
                            if (existing != null) {
                                final Collection<IContributorAbsence> updated= new ArrayList<IContributorAbsence>(absences);
                                updated.remove(existing);
                                workingCopy.getAbsences().addAll(updated);

                                updateContributorCache(new ResourcePlanningEntry<DTO_ContributorInfo>(workingCopy, predecessor));
                            }

                            break;
                        }
                    }
                }
            }
        }

        /**
         * Rebuilds the contributor's DTO when its resource details change. Insert and update
         * (types 1 and 2) install the new details; delete (3) leaves the details unset and
         * guarantees a work location instead. In every case the work location is rebuilt as a
         * separate object field by field, including each work day.
         */
        private void updateCachedContributorDetails(IContributorResourceDetails details, int type) {
            final IContributorHandle contributor= details.getOwner();

            final UUID uuid= contributor.getItemId();

            synchronized (fContributorCache) {
                final ResourcePlanningEntry<DTO_ContributorInfo> predecessor= fContributorCache.get(uuid);
                if (predecessor != null) {

                    final DTO_ContributorInfo info= predecessor.getValue();
                    // Checked on the predecessor before building the working copy, which starts
                    // with no details and no location.
                    Assert.isLegal(info.getWorkLocation() != null || info.getContributorDetails() != null, "Either work location or contributor resource details must be set."); //$NON-NLS-1$

                    final DTO_ContributorInfo workingCopy= DtoFactory.eINSTANCE.createDTO_ContributorInfo();
                    workingCopy.setContributor(info.getContributor());
                    workingCopy.setSynchronized(info.isSynchronized());
                    workingCopy.setTimeStamp(info.getTimeStamp());
                    workingCopy.getAbsences().addAll(info.getAbsences());
                    workingCopy.getWorkDetails().addAll(info.getWorkDetails());

                    // The predecessor's own location. It is null when the location came only from
                    // the details being replaced.
                    final IWorkLocationDefinition location= info.getWorkLocation();
                    switch (type) {
                    	// Insert and update are handled alike: the incoming details replace
                    	// whatever was cached.
                    	case 1:
                        case 2: {
                            // The new details satisfy the invariant even when location is null,
                            // because the invariant needs only one of the two.
                            workingCopy.setContributorDetails(details);

                            if (location != null) {
                                // Language, country, variant, time zone, zone offset and each work
                                // day's day, working time and end time go into new objects, so the
                                // working copy does not share the predecessor's location.
                                final WorkLocationDefinition locationCopy= ResourceFactory.eINSTANCE.createWorkLocationDefinition();
                                locationCopy.setLanguage(location.getLanguage());
                                locationCopy.setCountry(location.getCountry());
                                locationCopy.setVariant(location.getVariant());
                                locationCopy.setTimeZone(location.getTimeZone());
                                locationCopy.setZoneOffset(location.getZoneOffset());

                                final Collection<IWorkDayDefinition> days= location.getWorkDays();
                                for (IWorkDayDefinition day : days) {
                                    WorkDayDefinition dayCopy= ResourceFactory.eINSTANCE.createWorkDayDefinition();
                                    // The day value goes through Object so that it can be cast to
                                    // the model's WeekDay type.
                                    dayCopy.setDay((WeekDay) (Object) day.getDay());
                                    dayCopy.setWorkingTime(day.getWorkingTime());
                                    dayCopy.setEndTime(day.getEndTime());
                                    locationCopy.getWorkDays().add(dayCopy);
                                }

                                workingCopy.setWorkLocation(locationCopy);
                            }

                            // Details were just set, so this assertion holds in cases 1 and 2.
                            Assert.isLegal(workingCopy.getWorkLocation() != null || workingCopy.getContributorDetails() != null, "Either work location or contributor resource details must be set."); //$NON-NLS-1$

                            updateContributorCache(new ResourcePlanningEntry<DTO_ContributorInfo>(workingCopy, predecessor));
                            break;
                        }
                        // Delete: the working copy gets no contributor details, so it must get a
                        // work location to keep the invariant.
                        case 3: {
                            if (location != null) {
                                final WorkLocationDefinition locationCopy= ResourceFactory.eINSTANCE.createWorkLocationDefinition();
                                locationCopy.setLanguage(location.getLanguage());
                                locationCopy.setCountry(location.getCountry());
                                locationCopy.setVariant(location.getVariant());
                                locationCopy.setTimeZone(location.getTimeZone());
                                locationCopy.setZoneOffset(location.getZoneOffset());

                                final Collection<IWorkDayDefinition> days= location.getWorkDays();
                                for (IWorkDayDefinition day : days) {
                                    WorkDayDefinition dayCopy= ResourceFactory.eINSTANCE.createWorkDayDefinition();
                                    dayCopy.setDay((WeekDay) (Object) day.getDay());
                                    dayCopy.setWorkingTime(day.getWorkingTime());
                                    dayCopy.setEndTime(day.getEndTime());
                                    locationCopy.getWorkDays().add(dayCopy);
                                }

                                workingCopy.setWorkLocation(locationCopy);
                            } else {
                                // No location to copy, so a default is created: 5 working days,
                                // 28800000 ms (8 hours) per day and the JVM's default locale, the
                                // same defaults getProjectWorkEnvironment and the constructor use.
                                workingCopy.setWorkLocation(ResourcePlanningUtils.createWorkLocation(5, 28800000L, Locale.getDefault()));
                            }

                            // Both branches above set a location, so this assertion holds after a
                            // delete.
                            Assert.isLegal(workingCopy.getWorkLocation() != null || workingCopy.getContributorDetails() != null, "Either work location or contributor resource details must be set."); //$NON-NLS-1$

                            updateContributorCache(new ResourcePlanningEntry<DTO_ContributorInfo>(workingCopy, predecessor));
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Same pattern as updateCachedAbsence, applied to the work-details list. It affects only
         * contributors that are already cached and keeps the predecessor's time range.
         */
        private void updateCachedWorkDetails(IWorkResourceDetails detail, int type) {
            final IContributorHandle contributor= detail.getContributor();

            final UUID uuid= contributor.getItemId();

            synchronized (fContributorCache) {
                final ResourcePlanningEntry<DTO_ContributorInfo> predecessor= fContributorCache.get(uuid);
                if (predecessor != null) {

                    final DTO_ContributorInfo info= predecessor.getValue();
                    Assert.isLegal(info.getWorkLocation() != null || info.getContributorDetails() != null, "Either work location or contributor resource details must be set."); //$NON-NLS-1$

                    final DTO_ContributorInfo workingCopy= DtoFactory.eINSTANCE.createDTO_ContributorInfo();
                    workingCopy.setContributor(info.getContributor());
                    workingCopy.setContributorDetails(info.getContributorDetails());
                    workingCopy.setSynchronized(info.isSynchronized());
                    workingCopy.setTimeStamp(info.getTimeStamp());
                    workingCopy.setWorkLocation(info.getWorkLocation());
                    workingCopy.getAbsences().addAll(info.getAbsences());

                    // Type 1 inserts or replaces, 2 replaces only when the id is present, and 3
                    // removes when the id is present.
                    switch (type) {
                        case 1: {

                            IWorkResourceDetails existing= null;

                            final Collection<IWorkResourceDetails> details= info.getWorkDetails();
                            for (IWorkResourceDetails current : details) {
                                if (current.sameItemId(detail)) {
                                    existing= current;
                                    break;
                                }
                            }

                            // A replaced detail moves to the end of the list. getWorkAssignment
                            // sums over all details, so order does not change its result.
                            final Collection<IWorkResourceDetails> updated= new ArrayList<IWorkResourceDetails>(details);
                            if (existing == null) {
                                updated.add(detail);
                            } else {
                                updated.remove(existing);
                                updated.add(detail);
                            }
                            workingCopy.getWorkDetails().addAll(updated);

                            updateContributorCache(new ResourcePlanningEntry<DTO_ContributorInfo>(workingCopy, predecessor));
                            break;
                        }
                        case 2: {

                            IWorkResourceDetails existing= null;

                            final Collection<IWorkResourceDetails> details= info.getWorkDetails();
                            for (IWorkResourceDetails current : details) {
                                if (current.sameItemId(detail)) {
                                    existing= current;
                                    break;
                                }
                            }

                            // An update for a detail that is not in the cached list leaves the
                            // entry and its listeners untouched.
                            if (existing != null) {
                                final Collection<IWorkResourceDetails> updated= new ArrayList<IWorkResourceDetails>(details);
                                updated.remove(existing);
                                updated.add(detail);
                                workingCopy.getWorkDetails().addAll(updated);

                                updateContributorCache(new ResourcePlanningEntry<DTO_ContributorInfo>(workingCopy, predecessor));
                            }

                            break;
                        }
                        case 3: {

                            IWorkResourceDetails existing= null;

                            final Collection<IWorkResourceDetails> details= info.getWorkDetails();
                            for (IWorkResourceDetails current : details) {
                                if (current.sameItemId(detail)) {
                                    existing= current;
                                    break;
                                }
                            }

                            // A delete with no matching id has no effect. Otherwise the working
                            // copy holds the remaining details.
                            if (existing != null) {
                                final Collection<IWorkResourceDetails> updated= new ArrayList<IWorkResourceDetails>(details);
                                updated.remove(existing);
                                workingCopy.getWorkDetails().addAll(updated);

                                updateContributorCache(new ResourcePlanningEntry<DTO_ContributorInfo>(workingCopy, predecessor));
                            }

                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Estimated members per team. getTeamInfo multiplies it by the number of areas to size its
     * contributor set.
     */
    private static final int AVERAGE_MEMBERS= 16;

    /**
     * Contributor cache size, with half of it passed as the cache's second constructor argument.
     * getContributorInfo and getTeamInfo can grow the cache past this.
     */
    private static final int CACHE_SIZE= 512;

    /**
     * The single rule instance shared by all notification jobs, so they run one after another.
     */
    private static final ISchedulingRule EXCLUSIVE_SCHEDULING_RULE= new ExclusiveSchedulingRule();

    /**
     * Three minutes. Contributor data stamped earlier than now minus this counts as stale.
     */
    private static final long EXPIRY_INTERVAL= 3 * 60 * 1000;

    /**
     * Two hours. Process-area info created earlier than now minus this is not served from the
     * cache.
     */
    private static final long LONG_EXPIRY_INTERVAL= 60 * 60 * 2 * 1000;

    /**
     * Id of the unassigned contributor, which is never fetched and always answered from
     * fUnassignedEntry.
     */
    private static final UUID UNASSIGNED_UUID= DefaultModel.NULL_CONTRIBUTOR_ITEM_ID;

    /**
     * Decides whether a cached contributor entry must be refetched. It returns true when the entry
     * is missing, when it does not cover [lower, upper], when its DTO timestamp is older than
     * threshold, or when synchronize is set and the DTO is not synchronized. lower must not be
     * null. Example: cached range 100..500 and requested 200..600 gives true because 600 is after
     * 500.
     */
    private static boolean needsUpdate(UUID uuid, ResourcePlanningEntry<DTO_ContributorInfo> entry, Timestamp lower, Timestamp upper, Timestamp threshold, boolean synchronize) {

        Assert.isNotNull(uuid);

        if (entry == null) {
            return true;
        }

        // A cached lower bound of 0, as set by the single-value and team constructors, covers any
        // requested start.
        if (lower.before(entry.getLower())) { // requested range starts before cached range
            return true;
        }

        // A finite request inside an unbounded cached range passes this check, since a null cached
        // upper covers everything.
        if (upper != null && entry.getUpper() != null && upper.after(entry.getUpper())) { // requested range ends after cached range
            return true;
        }

        // The only case where a null requested upper forces a refetch. An unbounded cached range
        // satisfies it.
        if (upper == null && entry.getUpper() != null) { // requested range is unbounded, cached range is not
            return true;
        }

        final DTO_ContributorInfo info= entry.getValue();

        // A null DTO timestamp skips the staleness check, so such an entry counts as fresh here.
        final Timestamp time= info.getTimeStamp();
        if (time != null && time.before(threshold)) { // cached time stamp before threshold
            return true;
        }

        // Only callers that ask for synchronized data force a refetch of unsynchronized entries.
        if (synchronize && !info.isSynchronized()) {
            return true;
        }

        return false;
    }

    /**
     * Structural EMF comparison. Decides whether a cache replacement is reported as an update or
     * passes silently.
     */
    private static boolean sameContributorInfos(DTO_ContributorInfo first, DTO_ContributorInfo second) {
        return EcoreUtil.equals((EObject) first, (EObject) second);
    }

    /**
     * Two infos match when they share the process-area item id and their work locations are
     * EMF-equal. The creation stamp is ignored, so a refresh that yields the same location fires
     * no update.
     */
    private static boolean sameProcessAreaInfos(ProcessAreaInfo first, ProcessAreaInfo second) {

        if (!first.getProcessArea().sameItemId(second.getProcessArea())) {
            return false;
        }

        if (!EcoreUtil.equals((EObject) first.getWorkLocation(), (EObject) second.getWorkLocation())) {
            return false;
        }

        return true;
    }

    /**
     * Process-area LRU cache whose explicit removals and evictions both notify resource listeners
     * that the info was removed.
     */
    private final LRUElementCache<UUID, ResourcePlanningEntry<ProcessAreaInfo>> fAreaCache= new LRUElementCache<UUID, ResourcePlanningEntry<ProcessAreaInfo>>(64, 32) {

		private static final long serialVersionUID = 1L;

		/**
         * {@inheritDoc}
         */
        public synchronized ResourcePlanningEntry<ProcessAreaInfo> remove(Object key) {

            final ResourcePlanningEntry<ProcessAreaInfo> entry= super.remove(key);
            if (entry != null) {

                final ProcessAreaInfo info= entry.getValue();
                fireInfoRemoved(info.getProcessArea(), info);
            }

            return entry;
        }

        /**
         * {@inheritDoc}
         */
        protected synchronized boolean removeEldestEntry(Map.Entry<UUID, ResourcePlanningEntry<ProcessAreaInfo>> entry) {

            final boolean result= super.removeEldestEntry(entry);
            if (result) {

                final ProcessAreaInfo info= entry.getValue().getValue();
                fireInfoRemoved(info.getProcessArea(), info);
            }

            return result;
        }
    };

    /**
     * Server access used for fetches and for the team repository's item manager.
     */
    private final ResourcePlanningClient fClient;

    /**
     * Main contributor cache, keyed by contributor item UUID. Its monitor also guards the views'
     * reads and every cache rebuild. Removals and evictions notify listeners with a
     * single-contributor view of the dropped entry.
     */
    private final LRUElementCache<UUID, ResourcePlanningEntry<DTO_ContributorInfo>> fContributorCache= new LRUElementCache<UUID, ResourcePlanningEntry<DTO_ContributorInfo>>(CACHE_SIZE, CACHE_SIZE / 2) {

		private static final long serialVersionUID = 1L;

		/**
         * {@inheritDoc}
         */
        public synchronized ResourcePlanningEntry<DTO_ContributorInfo> remove(Object key) {

            final ResourcePlanningEntry<DTO_ContributorInfo> entry= super.remove(key);
            if (entry != null) {

                final IContributorHandle contributor= entry.getValue().getContributor();
                fireInfoRemoved(contributor, new ContributorInfo(contributor, entry));
            }

            return entry;
        }

        /**
         * {@inheritDoc}
         */
        protected synchronized boolean removeEldestEntry(Map.Entry<UUID, ResourcePlanningEntry<DTO_ContributorInfo>> entry) {

            final boolean result= super.removeEldestEntry(entry);
            if (result) {
                final ResourcePlanningEntry<DTO_ContributorInfo> value= entry.getValue();
                final IContributorHandle contributor= value.getValue().getContributor();

                fireInfoRemoved(contributor, new ContributorInfo(contributor, value));
            }

            return result;
        }
    };

    /**
     * Non-null only while the item-change listener is registered with the item manager. Read and
     * written only under fListeners.
     */
    private TeamRepositoryListener fListener= null;

    /**
     * Identity-based, so adding the same listener object twice keeps one registration.
     */
    private final ListenerList fListeners= new ListenerList(ListenerList.IDENTITY);

    /**
     * Synthetic entry that answers lookups for the unassigned contributor id. It is never stored
     * in fContributorCache and never fetched.
     */
    private final ResourcePlanningEntry<DTO_ContributorInfo> fUnassignedEntry;

    /**
     * Builds the unassigned placeholder once. Its data never changes afterwards.
     */
    ResourcePlanningManager(ResourcePlanningClient client) {

        Assert.isNotNull(client);

        fClient= client;

        final DTO_ContributorInfo info= DtoFactory.eINSTANCE.createDTO_ContributorInfo();
        // The handle is created for the client's repository with the unassigned id and a null
        // state id.
        info.setContributor((IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(fClient.getTeamRepository(), UNASSIGNED_UUID, null));

        // 5 working days of 8 hours each (8*60*60*1000 = 28800000 ms) in the default locale,
        // marked customized and not universal.
        final WorkLocationDefinition definition= (WorkLocationDefinition) ResourcePlanningUtils.createWorkLocation(5, 8 * 60 * 60 * 1000L, Locale.getDefault());
        definition.setCustomized(true);
        definition.setUniversal(false);

        info.setWorkLocation(definition);

        info.setSynchronized(true);
        // A timestamp near Long.MAX_VALUE is never before any threshold, so the placeholder never
        // counts as stale.
        info.setTimeStamp(new Timestamp(Long.MAX_VALUE - 1));

        // Covers from epoch 0 with no upper bound, so no requested range exceeds it.
        fUnassignedEntry= new ResourcePlanningEntry<DTO_ContributorInfo>(info, new Timestamp(0L), null);
    }

    /**
     * Registers a resource listener. When it becomes the first one (size 0 to 1), the item-change
     * listener is hooked and the contributor cache is cleared, so the next lookups refetch. Locks
     * fContributorCache before fListeners, the same order used everywhere else.
     */
    public void addResourceListener(IResourcePlanningListener listener) {
        Assert.isNotNull(listener);

        // The outer cache lock keeps the listener change and the cache clear together with respect
        // to lookups.
        synchronized (fContributorCache) {

            boolean one= false;
            int previous= -1;

            synchronized (fListeners) {
                previous= fListeners.size();
                fListeners.add(listener);

                // Adding a listener that is already registered leaves the size unchanged, so it
                // can never trigger the first-listener path twice.
                if (fListeners.size() == 1) {
                    one= true;
                    hookItemManager();
                }
            }

            // Both flags hold only when this call moved the list from empty to one listener.
            if (one && previous == 0) {
                fContributorCache.clear();
            }
        }
    }

    /**
     * Returns a view for the contributor only when the cached DTO is at most three minutes old. It
     * does not check the cached time range and never fetches. Returns null when the contributor is
     * not cached or the entry is stale.
     */
    public IContributorInfo findCachedContributorInfo(IContributorHandle contributor) {

        Assert.isNotNull(contributor);

        synchronized (fContributorCache) {

            final UUID uuid= contributor.getItemId();
            // The unassigned id is answered from the placeholder, which is never stale.
            if (UNASSIGNED_UUID.equals(uuid)) {
                return new ContributorInfo(contributor, fUnassignedEntry);
            }

            // Threshold: now minus EXPIRY_INTERVAL. An entry stamped exactly at the threshold
            // still counts as fresh because before() is false.
            final Timestamp stamp= new Timestamp(System.currentTimeMillis() - EXPIRY_INTERVAL);

            final ResourcePlanningEntry<DTO_ContributorInfo> entry= fContributorCache.get(uuid);
            // Reads the DTO timestamp without a null check, unlike needsUpdate.
            if (entry != null && !entry.getValue().getTimeStamp().before(stamp)) {
                return new ContributorInfo(contributor, entry);
            }

            return null;
        }
    }

    /**
     * Returns the cached process-area info when it was created within the last two hours,
     * otherwise null. Never fetches.
     */
    public IProcessAreaInfo findCachedProcessAreaInfo(IProcessAreaHandle area) {

        Assert.isNotNull(area);

        synchronized (fAreaCache) {

            // Example: with the current time at T ms, entries created before T minus 7200000 are
            // rejected.
            final Timestamp stamp= new Timestamp(System.currentTimeMillis() - LONG_EXPIRY_INTERVAL);

            final ResourcePlanningEntry<ProcessAreaInfo> entry= fAreaCache.get(area.getItemId());
            if (entry != null && !entry.getValue().getStamp().before(stamp)) {
                return entry.getValue();
            }

            return null;
        }
    }

    /**
     * Notifies listeners asynchronously with event kind 1 (added). Because a job delivers the
     * notification, callers return, and release their locks, before listeners run.
     */
    private void fireInfoAdded(final IAuditableHandle auditable, final IResourcePlanningInfo info) {

        final Job job= new Job(Messages.ResourcePlanningManager_0) {

            /**
             * {@inheritDoc}
             */
            protected IStatus run(IProgressMonitor monitor) {
                // The listener snapshot is taken when the job runs, so listeners added after
                // scheduling also receive the event.
                final Object[] listeners= fListeners.getListeners();
                for (Object object : listeners) {
                    final IResourcePlanningListener listener= (IResourcePlanningListener) object;
                    // Each listener runs inside SafeRunner, so an exception from one is logged and
                    // the rest are still notified.
                    SafeRunner.run(new ISafeRunnable() {

                        /**
                         * {@inheritDoc}
                         */
                        public void handleException(Throwable exception) {
                            PlanningClientPlugin.log(exception);
                        }

                        /**
                         * {@inheritDoc}
                         */
                        public void run() throws Exception {
                            // Kind 1 marks an addition. fireInfoUpdated uses 2 and fireInfoRemoved
                            // uses 3.
                            listener.resourceNotification(new ResourcePlanningEvent(ResourcePlanningManager.this, auditable, info, 1));
                        }
                    });
                }

                return Status.OK_STATUS;
            }
        };

        // The shared exclusive rule makes these jobs run one at a time.
        job.setRule(EXCLUSIVE_SCHEDULING_RULE);
        // System jobs are hidden from the user's progress views.
        job.setSystem(true);
        job.schedule();
    }

    /**
     * Same delivery as fireInfoAdded, with event kind 3. The cache removal and eviction hooks call
     * it while holding the cache monitor.
     */
    private void fireInfoRemoved(final IAuditableHandle auditable, final IResourcePlanningInfo info) {

        final Job job= new Job(Messages.ResourcePlanningManager_1) {

            /**
             * {@inheritDoc}
             */
            protected IStatus run(IProgressMonitor monitor) {
                final Object[] listeners= fListeners.getListeners();
                for (Object object : listeners) {
                    final IResourcePlanningListener listener= (IResourcePlanningListener) object;
                    SafeRunner.run(new ISafeRunnable() {

                        /**
                         * {@inheritDoc}
                         */
                        public void handleException(Throwable exception) {
                            PlanningClientPlugin.log(exception);
                        }

                        /**
                         * {@inheritDoc}
                         */
                        public void run() throws Exception {
                            // The info describes the removed data, which listeners cannot get from
                            // the cache any more.
                            listener.resourceNotification(new ResourcePlanningEvent(ResourcePlanningManager.this, auditable, info, 3));
                        }
                    });
                }

                return Status.OK_STATUS;
            }
        };

        job.setRule(EXCLUSIVE_SCHEDULING_RULE);
        job.setSystem(true);
        job.schedule();
    }

    /**
     * Same delivery as fireInfoAdded, with event kind 2. It is called only when a cache
     * replacement differs structurally from its predecessor.
     */
    private void fireInfoUpdated(final IAuditableHandle auditable, final IResourcePlanningInfo info) {

        final Job job= new Job(Messages.ResourcePlanningManager_2) {

            /**
             * {@inheritDoc}
             */
            protected IStatus run(IProgressMonitor monitor) {
                final Object[] listeners= fListeners.getListeners();
                for (Object object : listeners) {
                    final IResourcePlanningListener listener= (IResourcePlanningListener) object;
                    SafeRunner.run(new ISafeRunnable() {

                        /**
                         * {@inheritDoc}
                         */
                        public void handleException(Throwable exception) {
                            PlanningClientPlugin.log(exception);
                        }

                        /**
                         * {@inheritDoc}
                         */
                        public void run() throws Exception {
                            // Kind 2 marks an update and carries the new state of the entry.
                            listener.resourceNotification(new ResourcePlanningEvent(ResourcePlanningManager.this, auditable, info, 2));
                        }
                    });
                }

                return Status.OK_STATUS;
            }
        };

        job.setRule(EXCLUSIVE_SCHEDULING_RULE);
        job.setSystem(true);
        job.schedule();
    }

    /**
     * Convenience lookup for one contributor over a range from midnight one year ago to unbounded.
     * It always asks for synchronized data, which may force a fetch of otherwise fresh entries.
     */
    public IContributorInfo getContributorInfo(IContributorHandle contributor, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {

        Assert.isNotNull(contributor);

        // Uses the default time zone and locale. At 15:42 now, the lower bound becomes
        // 00:00:00.000 on the same calendar day one year earlier.
        final Calendar calendar= Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.YEAR, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // end is null, so the range is open-ended.
        return getContributorInfo(ItemCollections.singleton(contributor), new Timestamp(calendar.getTimeInMillis()), null, refresh, true, monitor);
    }

    public IContributorInfo getContributorInfo(IContributorHandle contributor, Timestamp start, Timestamp end, IProgressMonitor monitor) throws TeamRepositoryException {

        Assert.isNotNull(contributor);

        // Neither refresh nor synchronization is required, so a fresh cached entry that covers
        // [start, end] is reused as it is.
        return getContributorInfo(ItemCollections.singleton(contributor), start, end, false, false, monitor);
    }

    /**
     * Returns a view covering the requested contributors. Each one that is missing, stale, too
     * narrow or unsynchronized (or every one, when refresh is set) is fetched in a single server
     * call. Fetched entries replace their cache entries and are pushed into the item manager.
     * start must not be null; a null end means unbounded.
     */
    public IContributorInfo getContributorInfo(ItemCollection<IContributorHandle> contributors, Timestamp start, Timestamp end, boolean refresh, boolean synchronize, IProgressMonitor monitor) throws TeamRepositoryException {

        Assert.isNotNull(contributors);

        // Hooked before taking the cache lock, which keeps the lock order cache then listeners
        // when hookItemManager runs again inside the lock.
        hookItemManager();

        synchronized (fContributorCache) {

            // Grows the cache so that this request alone cannot evict its own entries. Example:
            // size 512 and 600 contributors give a delta of 88.
            final int delta= (contributors.size() - fContributorCache.getSize());
            if (delta > 0) {
                fContributorCache.increaseSize(delta);
            }

            // Contributors to fetch from the server.
            final Collection<IContributorHandle> toFetch= new ArrayList<IContributorHandle>(contributors.size());
            // Cache entries of contributors being refetched. Their ranges widen the fetch so the
            // new entry covers what was cached before.
            final Collection<ResourcePlanningEntry<DTO_ContributorInfo>> toMatch= new ArrayList<ResourcePlanningEntry<DTO_ContributorInfo>>(contributors.size());

            // Entries whose DTO timestamp is older than three minutes are refetched.
            final Timestamp threshold= new Timestamp(System.currentTimeMillis() - EXPIRY_INTERVAL);
            for (IContributorHandle contributor : contributors) {

                final UUID uuid= contributor.getItemId();
                // The unassigned contributor is served from fUnassignedEntry and never fetched.
                if (UNASSIGNED_UUID.equals(uuid)) {
                    continue;
                }

                final ResourcePlanningEntry<DTO_ContributorInfo> entry= fContributorCache.get(uuid);
                // refresh short-circuits needsUpdate, so every non-unassigned contributor is
                // refetched.
                if (refresh || needsUpdate(uuid, entry, start, end, threshold, synchronize)) {

                    toFetch.add(contributor);
                    if (entry != null) {
                        toMatch.add(entry);
                    }
                }
            }

            // Snapshot of the whole cache, plus the placeholder. The returned view reads from this
            // copy, not from the live cache.
            final Map<UUID, ResourcePlanningEntry<DTO_ContributorInfo>> cached= new HashMap<UUID, ResourcePlanningEntry<DTO_ContributorInfo>>(fContributorCache);
            cached.put(UNASSIGNED_UUID, fUnassignedEntry);

            if (!toFetch.isEmpty()) {

                // Starts from the requested range and widens it to the union with each replaced
                // entry's range.
                Timestamp lower= start;
                Timestamp upper= end;

                // Example: request 200..300 and a cached entry 100..250 give a fetch of 100..300.
                for (ResourcePlanningEntry<DTO_ContributorInfo> entry : toMatch) {

                    if (entry.getLower().before(lower)) {
                        lower= entry.getLower();
                    }

                    if (upper != null) {

                        final Timestamp stamp= entry.getUpper();
                        // Any unbounded cached range makes the fetch unbounded. The continue skips
                        // the after() check, which would fail on a null.
                        if (stamp == null) {
                            upper= null;
                            continue;
                        }

                        if (stamp.after(upper)) {
                            upper= stamp;
                        }
                    }
                }

                // One server call for all stale contributors, using the widened range. A
                // contributor missing from the result stays out of the map unless it was already
                // cached, and the view then rejects it with NO_INFO.
                final DTO_ContributorInfo[] infos= fClient.fetchContributorInfo(toFetch.toArray(new IContributorHandle[toFetch.size()]), lower, upper, synchronize, monitor);
                try {
                    // The item-change listener is detached while fetched items are applied, so
                    // that changes made here are not fed back into the cache update handlers.
                    unhookItemManager();

                    for (DTO_ContributorInfo info : infos) {

                        // Each fetched DTO is stored with the widened range it was actually
                        // fetched for.
                        final ResourcePlanningEntry<DTO_ContributorInfo> entry= new ResourcePlanningEntry<DTO_ContributorInfo>(info, lower, upper);
                        cached.put(info.getContributor().getItemId(), entry);

                        // Updates the live cache, firing added or updated, and then applies the
                        // DTO's items to the item manager.
                        updateContributorCache(entry);
                        updateItemManager(entry);
                    }
                } finally {
                    // The listener is reattached in finally so that it is restored even when
                    // applying updates fails.
                    hookItemManager();
                }
            }

            // The view covers exactly the requested contributors and holds DTOs for them from the
            // snapshot and the fetch.
            return new ContributorInfo(contributors, cached);
        }
    }

    /**
     * Returns the process area's info from the cache when it is under two hours old and refresh is
     * false. Otherwise it fetches the work location, stores a new stamped entry and returns it.
     */
    public IProcessAreaInfo getProcessAreaInfo(IProcessAreaHandle area, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {

        Assert.isNotNull(area);

        // Ensures repository changes are tracked, as the contributor lookups do.
        hookItemManager();

        synchronized (fAreaCache) {
            // refresh bypasses the cached info even when it is still fresh.
            if (!refresh) {

                final ProcessAreaInfo cached= (ProcessAreaInfo) findCachedProcessAreaInfo(area);
                if (cached != null) {
                    return cached;
                }
            }
        }

        // The fetch runs outside the area-cache lock. ProcessAreaInfo's constructor rejects a null
        // location returned by the client.
        final ProcessAreaInfo result= new ProcessAreaInfo(area, fClient.getWorkLocation(area, monitor));
        // The entry covers all time. updateProcessAreaCache fires added, or fires updated when the
        // area or location differs.
        updateProcessAreaCache(new ResourcePlanningEntry<ProcessAreaInfo>(result));

        return result;
    }

    public IResourcePlanningClient getResourcePlanningClient() {
        return fClient;
    }

    /**
     * Fetches the members of the given team areas with all-time, synchronized data and stores each
     * member in the contributor cache. Returns a view over the distinct members, which always
     * refreshes from the server rather than checking the cache first.
     */
    public IContributorInfo getTeamInfo(ItemCollection<ITeamAreaHandle> areas, IProgressMonitor monitor) throws TeamRepositoryException {

        hookItemManager();

        synchronized (fContributorCache) {

            int size= 0;

            // Initial capacity is an estimate: three areas give 3 * 16 = 48. A member of several
            // teams is stored only once.
            final ItemSet<IContributorHandle> contributors= new ItemHashSet<IContributorHandle>(areas.size() * AVERAGE_MEMBERS);
            // Snapshot of the cache plus the placeholder, which the fetched members then override.
            final Map<UUID, ResourcePlanningEntry<DTO_ContributorInfo>> cached= new HashMap<UUID, ResourcePlanningEntry<DTO_ContributorInfo>>(fContributorCache);
            cached.put(UNASSIGNED_UUID, fUnassignedEntry);

            // Asks for range 0 to unbounded with synchronization, matching the range each member
            // entry is stored with below.
            for (DTO_TeamInfo teamInfo : fClient.fetchTeamInfo(areas.toArray(new ITeamAreaHandle[areas.size()]), new Timestamp(0L), null, true, monitor)) {
                final Collection<DTO_ContributorInfo> contributorInfos= teamInfo.getContributorInfos();
                // The running total counts a member once per team, so the cache grows at least as
                // much as needed.
                size+= contributorInfos.size();

                // Grows the cache before inserting, so earlier members of this call are not
                // evicted by later ones.
                final int delta= (size - fContributorCache.getSize());
                if (delta > 0) {
                    fContributorCache.increaseSize(delta);
                }

                try {
                    // Detached so that applying the fetched items does not re-enter the cache
                    // handlers. It is reattached in finally.
                    unhookItemManager();

                    for (DTO_ContributorInfo contributorInfo : contributorInfos) {

                        final IContributorHandle contributor= contributorInfo.getContributor();

                        // Epoch 0 to unbounded, the range that was fetched, so needsUpdate never
                        // asks for a wider range for these entries.
                        final ResourcePlanningEntry<DTO_ContributorInfo> entry= new ResourcePlanningEntry<DTO_ContributorInfo>(contributorInfo, new Timestamp(0L), null);
                        cached.put(contributor.getItemId(), entry);

                        updateContributorCache(entry);
                        updateItemManager(entry);

                        // The ItemHashSet drops duplicates across teams.
                        contributors.add(contributor);
                    }
                } finally {
                    hookItemManager();
                }
            }

            // The view covers each distinct member returned for the areas, possibly none.
            return new ContributorInfo(contributors, cached);
        }
    }

    /**
     * Calculates the work environment for a process area.
     * 
     * @param processAreaHandle the process area
     * @param refresh whether cached process area information is bypassed
     * @param subMonitor the progress monitor
     * @return the work environment, with 5 days and 8 hours as defaults
     */
    public ProjectWorkEnvironment getProjectWorkEnvironment(IProcessAreaHandle processAreaHandle, boolean refresh, IProgressMonitor subMonitor) throws TeamRepositoryException {
        // Goes through getProcessAreaInfo, so the work environment comes from the cache or a fetch
        // as refresh dictates.
        IProcessAreaInfo processAreaInfo= getProcessAreaInfo(processAreaHandle, refresh, subMonitor);

        int periodLengthInDays= 5;
        long workingDayLengthInMilliSeconds= 8 * 60 * 60 * 1000; // default value 8 hours

        if (processAreaInfo != null) {
            // Only positive values override the defaults of 5 days and 8 hours (28800000 ms).
            if (processAreaInfo.getWorkWeekDays() > 0) 
                periodLengthInDays= processAreaInfo.getWorkWeekDays();
            if (processAreaInfo.getWorkDayMillis() > 0)
                workingDayLengthInMilliSeconds= processAreaInfo.getWorkDayMillis();
        }
        return new ProjectWorkEnvironment(workingDayLengthInMilliSeconds, periodLengthInDays);
    }
    
    /**
     * Registers one TeamRepositoryListener for absences, work resource details and contributor
     * resource details. Calling it while a listener is registered does nothing.
     */
    private void hookItemManager() {
        synchronized (fListeners) {
            // fListener being null marks the unhooked state, which unhookItemManager restores.
            if (fListener == null) {

                fListener= new TeamRepositoryListener();

                final IItemManager manager= fClient.getTeamRepository().itemManager();
                manager.addItemChangeListener(IContributorAbsence.ITEM_TYPE, fListener);
                manager.addItemChangeListener(IWorkResourceDetails.ITEM_TYPE, fListener);
                manager.addItemChangeListener(IContributorResourceDetails.ITEM_TYPE, fListener);
            }
        }
    }

    /**
     * Unregisters a resource listener. When none remain, the item-change listener is detached and
     * the contributor cache is cleared, since nothing will keep cached entries current. Locks in
     * the same order as addResourceListener.
     */
    public void removeResourceListener(IResourcePlanningListener listener) {

        Assert.isNotNull(listener);

        synchronized (fContributorCache) {

            boolean none= false;

            synchronized (fListeners) {
                fListeners.remove(listener);
                // Removing the last listener detaches the item-change listener. A later lookup
                // hooks it again.
                if (fListeners.size() == 0) {
                    none= true;
                    unhookItemManager();
                }
            }

            // The clear happens under the cache lock but after the listener lock is released.
            if (none) {
                fContributorCache.clear();
            }
        }
    }

    /**
     * Detaches the listener from all three item types and nulls the field, so the next
     * hookItemManager registers a new listener object.
     */
    private void unhookItemManager() {
        synchronized (fListeners) {
            if (fListener != null) {

                final IItemManager manager= fClient.getTeamRepository().itemManager();
                manager.removeItemChangeListener(IContributorAbsence.ITEM_TYPE, fListener);
                manager.removeItemChangeListener(IWorkResourceDetails.ITEM_TYPE, fListener);
                manager.removeItemChangeListener(IContributorResourceDetails.ITEM_TYPE, fListener);

                fListener= null;
            }
        }
    }

    /**
     * Stores a contributor entry. A replacement fires updated only when the DTO differs
     * structurally from the old one; a new key fires added. Asserts the work-location invariant
     * first.
     */
    private void updateContributorCache(ResourcePlanningEntry<DTO_ContributorInfo> entry) {

        synchronized (fContributorCache) {

            final DTO_ContributorInfo info= entry.getValue();
            // Every stored entry needs a work location or contributor details to derive one from.
            Assert.isLegal(info.getWorkLocation() != null || info.getContributorDetails() != null, "Either work location or contributor resource details must be set."); //$NON-NLS-1$

            final IContributorHandle contributor= info.getContributor();
            final UUID uuid= contributor.getItemId();

            // Replacement and insertion take different cache paths, internalPut for existing keys
            // and put for new ones.
            if (fContributorCache.containsKey(uuid)) {

                final DTO_ContributorInfo predecessor= fContributorCache.get(uuid).getValue();
                final DTO_ContributorInfo successor= entry.getValue();

                // Stored before the comparison. predecessor was read first, so the comparison
                // still sees the old DTO.
                fContributorCache.internalPut(uuid, entry);
                if (!sameContributorInfos(predecessor, successor)) {
                    fireInfoUpdated(contributor, new ContributorInfo(contributor, entry));
                }

            } else {

                // Inserting may evict the eldest entry, which fires removed through the overridden
                // removeEldestEntry.
                fContributorCache.put(uuid, entry);
                fireInfoAdded(contributor, new ContributorInfo(contributor, entry));
            }
        }
    }

    /**
     * Pushes the DTO's absences, work details and, when present, contributor details into the
     * repository's item manager. Callers detach the item-change listener around this call.
     */
    private void updateItemManager(ResourcePlanningEntry<DTO_ContributorInfo> entry) {

        final IItemManager manager= fClient.getTeamRepository().itemManager();

        final DTO_ContributorInfo info= entry.getValue();
        // The absence and work-detail lists are passed as they are, and either may be empty.
        manager.applyItemUpdates(info.getAbsences());
        manager.applyItemUpdates(info.getWorkDetails());

        // Contributor details are optional, so a null is skipped.
        final IContributorResourceDetails details= info.getContributorDetails();
        if (details != null) {
            manager.applyItemUpdates(Collections.singletonList(details));
        }
    }

    /**
     * Stores process-area info with the same update-or-add pattern as updateContributorCache,
     * comparing area id and work location only.
     */
    private void updateProcessAreaCache(ResourcePlanningEntry<ProcessAreaInfo> entry) {

        final ProcessAreaInfo info= entry.getValue();
        final IProcessAreaHandle area= info.getProcessArea();
        final UUID uuid= area.getItemId();

        synchronized (fAreaCache) {
            // Reads and writes happen under the area cache's monitor, which its synchronized
            // overrides also use.
            if (fAreaCache.containsKey(uuid)) {

                final ProcessAreaInfo predecessor= fAreaCache.get(uuid).getValue();
                final ProcessAreaInfo successor= entry.getValue();

                fAreaCache.internalPut(uuid, entry);
                if (!sameProcessAreaInfos(predecessor, successor)) {
                    fireInfoUpdated(area, info);
                }

            } else {

                // New areas may evict the eldest, which fires removed through the cache override.
                fAreaCache.put(uuid, entry);
                fireInfoAdded(area, info);
            }
        }
    }
}
