/*
 * Supplies ignore decisions from the platform's global ignore patterns. Patterns are loaded once
 * through the startup synchronizer, only the enabled ones are compiled into matchers, and rules
 * wrapping those matchers are built on demand. When the platform patterns change, ignoresChanged
 * installs and persists the new set, raises the cache-invalidation flag and queues one record per
 * share; a system job then drains the queue and posts one ignore event per record. The provider is
 * its own tester for every root and refuses requests to add or remove rules. Pattern state is
 * guarded by the instance lock, the invalidation flag by cacheLock, and the queue by its own
 * monitor.
 */
package com.ibm.team.filesystem.ide.ui.platformignores;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.Share;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreManager;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreProvider;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.core.IIgnoreInfo;

public class EclipseIgnoreProvider extends IgnoreProvider implements IIgnoreProvider.IIgnoreTester {

    /**
     * Being true, it makes sameAsInstalled compare pattern sets without regard to case.
     */
    private static final boolean IGNORE_CASE = true;
    /**
     * Id under which getInstance asks the ignore manager for this provider.
     */
    public static final String ECLIPSE_PROVIDER = "team_ignores";
    public static final String EVENT_PLATFORM_CHANGE = "platform_change";
    /**
     * Guards only shouldInvalidateCache, so the flag's getter and cacheInvalidated do not wait on
     * the instance lock held while patterns load.
     */
    private Object cacheLock = new Object();
    
    @SuppressWarnings("unused")
    public static EclipseIgnoreProvider getInstance(IProgressMonitor monitor) {
        // Throws ClassCastException if the provider registered under ECLIPSE_PROVIDER is of
        // another type.
        return (EclipseIgnoreProvider)SharingManager.getInstance().getIgnoreManager().getIgnoreProvider(ECLIPSE_PROVIDER, monitor);
    }
    
    final String JOB_NAME = Messages.EclipseIgnoreProvider_IgnoreEventsjobName;
    /**
     * Takes records off pendingEvents one at a time and turns each into an EclipseIgnoreEvent,
     * stopping when remove() reports an empty queue.
     */
    Job dispatchJob = new Job(JOB_NAME) {
        
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            SubMonitor mon = SubMonitor.convert(monitor, JOB_NAME, 100);
            EventRecord rec;
            int count = 0;
            while (true) {
                int qLength = 0;
                try {
                    synchronized (pendingEvents) {
                        // Size and remove run under the same lock, so ignoresChanged cannot add
                        // records between the two reads.
                        qLength = pendingEvents.size();
                        rec = pendingEvents.remove();
                    }
                } catch (NoSuchElementException e) {
                    mon.done();
                    return Status.OK_STATUS;
                }
                count++;
                mon.setTaskName(NLS.bind(Messages.EclipseIgnoreProvider_dispatchingProgressName,
                                         new Object[] {rec.share.getPath().segment(0), count, count + qLength}));
                // Resets the remaining work to the current queue length, so records added during
                // the run are reflected in progress.
                mon.setWorkRemaining(qLength);
                queueEvent(new EclipseIgnoreEvent(getIgnoreManager(), rec.share, rec.oldPatterns, rec.newPatterns, rec.rules));
            }
        }
    };
    
    public EclipseIgnoreProvider() {
        // Marked as a system job, as Eclipse jobs allow, so it runs as background work rather than
        // as a user job.
        dispatchJob.setSystem(true);
    }

    /**
     * Null until patterns are first loaded; initializePatterns uses that null as its trigger to
     * load.
     */
    private StringMatcher[] instMatchers = null;
    private IIgnoreInfo[] infos;
    /**
     * Cache derived from instMatchers; setPatterns clears it so getRules rebuilds it against the
     * new matchers.
     */
    private List<IIgnoreProvider.IIgnoreRule> instRules = null;

    public synchronized IIgnoreInfo[] getInfos(IProgressMonitor monitor) {
        initializePatterns(monitor);
        return infos;
    }
    
    protected synchronized void setPatterns(IIgnoreInfo[] newPatterns) {
        instRules=null;
        infos = newPatterns;
        // infos keeps every entry, disabled ones included, but only enabled patterns are compiled:
        // five infos with two disabled give a three-element matcher array copied out of this
        // five-slot scratch array.
        StringMatcher[] newMatchers = new StringMatcher[newPatterns.length];
        int count = 0;
        for (IIgnoreInfo info : newPatterns) {
            if (info.getEnabled()) {
                StringMatcher matcher = new StringMatcher(info.getPattern(), true, false);
                newMatchers[count++] = matcher;
            }
        }
        // set the instance data
        instMatchers = new StringMatcher[count];
        System.arraycopy(newMatchers, 0, instMatchers, 0, count);
        // Makes the next shouldInvalidateCache call report true, because results computed from the
        // old matchers no longer hold.
        synchronized (cacheLock) {
            shouldInvalidateCache=true;
        }
    }

    /**
     * Loads only on first need; the synchronizer may hand back the previously stored set rather
     * than the current platform set when the two differ.
     */
    private synchronized void initializePatterns(IProgressMonitor monitor) {
        if (instMatchers==null) {
            EclipseIgnoreStartupSynchronizer sync = EclipseIgnoreStartupSynchronizer.getInstance();
            setPatterns(sync.initialize(monitor));
        }
    }
    
    
    private synchronized StringMatcher[] getPatterns(IProgressMonitor monitor) {
        initializePatterns(monitor);
        return instMatchers;
    }

    /**
     * Builds one rule per enabled matcher and returns the same list until setPatterns clears it.
     */
    public synchronized List<IIgnoreProvider.IIgnoreRule> getRules(IProgressMonitor monitor) {
        if (instRules==null) {
            StringMatcher[] patterns = getPatterns(monitor);
            instRules = new ArrayList<IIgnoreProvider.IIgnoreRule>(patterns.length);
            for (StringMatcher pattern : patterns) {
                instRules.add(new EclipseIgnoreRule(this, pattern));
            }
        }
        return instRules;
    }
    
    /**
     * Starts true, so the first check after creation reports that invalidation is needed;
     * cacheInvalidated resets it.
     */
    boolean shouldInvalidateCache = true;
    
    @SuppressWarnings("unused")
    public void addIgnoreRule(IIgnoreProvider.IIgnoreRule externalRule, IProgressMonitor monitor) throws FileSystemException {
        // Rules change only through ignoresChanged, so direct rule edits are refused with an
        // exception.
        throw new IllegalStateException(Messages.EclipseIgnoreProvider_ExceptionAddIgnoreRules); 
    }

    @SuppressWarnings("unused")
    public void addIgnoreRules(Collection<? extends IIgnoreProvider.IIgnoreRule> externalRules, IProgressMonitor monitor) throws FileSystemException {
        throw new IllegalStateException(Messages.EclipseIgnoreProvider_ExceptionAddIgnoreRules2);
    }

    public IIgnoreProvider.IIgnoreTester getTester(@SuppressWarnings("unused") IShareable root) {
        return this;
    }

    @SuppressWarnings("unused")
    public void removeIgnoreRule(IIgnoreProvider.IIgnoreRule externalRule, IProgressMonitor monitor) throws FileSystemException {
        throw new IllegalStateException(Messages.EclipseIgnoreProvider_ExceptionRemoveIgnoreRules); 
    }
    
    private static boolean canBeIgnored(IRelativeLocation path) {
        // Platform ignores never apply to project names, i.e. paths
        // with fewer than two segments.
        return path.segmentCount()>=2;
    }

    /**
     * Collects every rule whose pattern matches, in pattern order, rather than stopping at the
     * first; unlike shouldBeIgnored it does not apply the canBeIgnored segment check.
     */
    public List findIgnoreReasons(@SuppressWarnings("unused") IShareable target, IRelativeLocation path, IProgressMonitor monitor) {
        List<IIgnoreProvider.IIgnoreRule> rules = getRules(monitor);
        LinkedList<IIgnoreProvider.IIgnoreRule> results = new LinkedList<IIgnoreProvider.IIgnoreRule>();
        for (IIgnoreProvider.IIgnoreRule rule : rules) {
            // The cast holds because getRules only ever creates EclipseIgnoreRule instances.
            if (((EclipseIgnoreRule)rule).matcherMatches(path)) {
                results.add(rule);
            }
        }
        return results;
    }

    public boolean shouldBeIgnored(@SuppressWarnings("unused") IShareable target, IRelativeLocation path, IProgressMonitor monitor) {
        if (!canBeIgnored(path)) {
            return false;
        }
        // for each rule
        // look at the path to see if it is an absolute pattern
        // return true if we have a match.
        StringMatcher[] patterns = getPatterns(monitor);
        // A path pattern is tried against the whole relative path, which is turned into a string
        // at most once, and every pattern is also tried against the last segment, so a pattern
        // matching names like A.class ignores proj/bin/A.class by its name.
        String path_segment = path.getName();
        String path_string = null;
        for (StringMatcher matcher : patterns) {
            if (matcher.isPathPattern()) {
                if (path_string==null)
                    path_string = path.toString();
                if (matcher.match(path_string))
                    return true;
            }
            if (matcher.match(path_segment))
                return true;
        }
        return false;
    }

    /**
     * Only reports the flag; it stays raised until cacheInvalidated is called.
     */
    public boolean shouldInvalidateCache(@SuppressWarnings("unused") IShareable workspace, @SuppressWarnings("unused") IProgressMonitor monitor) {
        synchronized (cacheLock) {
            return shouldInvalidateCache;
        }
    }

    public void cacheInvalidated(@SuppressWarnings("unused") IShareable target) {
        synchronized (cacheLock) {
            shouldInvalidateCache=false;
        }
    }
    
    /**
     * ignoresChanged adds records and dispatchJob removes them; every access synchronizes on this
     * list.
     */
    protected final LinkedList<EventRecord> pendingEvents = new LinkedList<EventRecord>();
    
    /**
     * Snapshot for one share; all records from one ignoresChanged call share the same pattern
     * arrays and rule list.
     */
    private static class EventRecord {
        IShare share;
        IIgnoreInfo[] oldPatterns;
        IIgnoreInfo[] newPatterns;
        List<IIgnoreProvider.IIgnoreRule> rules;
        
        EventRecord(IShare share, IIgnoreInfo[] oldPatterns, IIgnoreInfo[] newPatterns, List<IIgnoreProvider.IIgnoreRule> rules) {
            this.share = share;
            this.oldPatterns = oldPatterns;
            this.newPatterns = newPatterns;
            this.rules = rules;
        }
    }
    
    /**
     * Installs the new patterns, stores them and queues an ignore event for every share.
     */
    public synchronized void ignoresChanged(IIgnoreInfo[] newPatterns, IProgressMonitor monitor) {
        SubMonitor mon = SubMonitor.convert(monitor, 2);

        // Taken before setPatterns overwrites it, so events can report both the old and the new
        // patterns.
        IIgnoreInfo[] oldInfos = infos;
        setPatterns(newPatterns);
        
        EclipseIgnoreStartupSynchronizer sync = EclipseIgnoreStartupSynchronizer.getInstance();
        // Persisting the new set is what the next startup's initialize compares against.
        sync.storeCurrentIgnores(newPatterns);

        synchronized (cacheLock) {
            shouldInvalidateCache=true;
        }
        try {
            // The queue lock is held while the whole batch is added, so the dispatch job never
            // sees only some of this call's shares.
            synchronized (pendingEvents) {
                IShare[] allShares = SharingManager.getInstance().allShares(mon.newChild(1));
                List<IIgnoreProvider.IIgnoreRule> rules = getRules(mon.newChild(1));
                for (IShare share : allShares) {
                    pendingEvents.add(new EventRecord(share, oldInfos, newPatterns, rules));
                }
                if (pendingEvents.size()>0)
                    dispatchJob.schedule();
            }
        } catch (FileSystemException e) {
            StatusUtil.log("com.ibm.team.filesystem.ide.ui", Messages.EclipseIgnoreProvider_ExceptionAllSharesLogName, e);
        }
    }

    /**
     * Compares only enabled patterns as sets, so order, duplicates, disabled entries and case do
     * not matter: enabled {"*.o", "Bin"} equals {"bin", "*.o", "*.o"}. getInfos may trigger the
     * initial pattern load.
     */
    public synchronized boolean sameAsInstalled(IIgnoreInfo[] newInfos, IProgressMonitor monitor) {
        Comparator<String> comparator = null;
        if (IGNORE_CASE) {
            comparator = String.CASE_INSENSITIVE_ORDER;
        }
        TreeSet<String> newPatterns = new TreeSet<String>(comparator);
        for (IIgnoreInfo info : newInfos) {
            if (info.getEnabled()) {
                newPatterns.add(info.getPattern());
            }
        }
        TreeSet<String> installedPatterns = new TreeSet<String>(comparator);
        for (IIgnoreInfo info : getInfos(monitor)) {
            if (info.getEnabled()) {
                installedPatterns.add(info.getPattern());
            }
        }
        return installedPatterns.equals(newPatterns);
    }
    
    @SuppressWarnings("unused")
    protected IgnoreProvider createCopyInternal(@SuppressWarnings("unused") Collection<IIgnoreManager.ICopyParameter> copyParameter, IIgnoreManager ignoreManager, IProgressMonitor monitor) {
        // The copy reuses this instance's matcher array, so its initializePatterns never loads
        // anything and its rules are built from those matchers on first use.
        EclipseIgnoreProvider inst = new EclipseIgnoreProvider();
        inst.instMatchers = this.getPatterns(monitor);
        return inst;
    }

    @Override
    public void setIgnoreManager(IIgnoreManager ignoreManager2, EventSource eventQueue, IProgressMonitor monitor) {
        SubMonitor mon = SubMonitor.convert(monitor, 100);
        // once the ignore manager is set, tell the tracker of every share
        // that its metadata has changed
        super.setIgnoreManager(ignoreManager2, eventQueue, mon.newChild(70));
        IShare[] allShares;
        try {
            // If listing shares fails, the error is logged and no tracker is notified, although
            // the ignore manager is already set by then.
            allShares = SharingManager.getInstance().allShares(mon.newChild(30));
        } catch (FileSystemException e) {
            StatusUtil.log("com.ibm.team.filesystem.client", e);
            return;
        }
        // The cast requires each share to be the internal Share implementation, which exposes the
        // tracker.
        for (IShare share : allShares)
            ((Share)share).getTracker().metadataChanged();
    }

    @SuppressWarnings("unused")
    public void flushInAbsenceOfEvents(Collection<IShareable> roots, IProgressMonitor monitor) {
    }

}
