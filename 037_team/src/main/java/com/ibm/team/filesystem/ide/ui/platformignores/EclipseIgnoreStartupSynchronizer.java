/*
 * Keeps the platform ignore patterns consistent across sessions by storing the enabled patterns in
 * the UI plugin's preferences as newline-separated text. At startup, initialize compares the
 * platform's current ignores with the stored ones; when they differ, it returns the stored set for
 * immediate use and schedules an update operation whose handler runs a change collector with a
 * startup dialog. The provider calls initialize on its first pattern load and storeCurrentIgnores
 * after each change it installs. One lazily created instance serves all callers.
 */
package com.ibm.team.filesystem.ide.ui.platformignores;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.ui.UiPlugin;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.team.core.IIgnoreInfo;
import org.eclipse.team.core.Team;

public class EclipseIgnoreStartupSynchronizer {
    
    /**
     * Plain String ordering, so stored patterns that differ only in case stay distinct.
     */
    private static class CaseSensitiveComparator implements Comparator<String> {
        public int compare(String o1, String o2) {
            return o1.compareTo(o2);
        }
    }

    /**
     * Written after each stored pattern; deserializing splits on it and drops empty tokens.
     */
    private static String PREF_PATTERN_SEPARATOR = "\n";

    private static EclipseIgnoreStartupSynchronizer instance;
    
    /**
     * The class-level lock ensures the instance is created only once.
     */
    public synchronized static EclipseIgnoreStartupSynchronizer getInstance() {
        if (instance==null) {
            instance = new EclipseIgnoreStartupSynchronizer();
        }
        return instance;
    }

    /* Compares the current platform ignores with the ones stored in the preference store.
     * If they differ, the stored ignores stay in effect and an update of the platform
     * ignores is scheduled.
     */
    synchronized IIgnoreInfo[] initialize(IProgressMonitor monitor) {
        IIgnoreInfo[] infos = Team.getAllIgnores();
        ISharingManager sm = FileSystemCore.getSharingManager();
        int numUrShares = sm.getRegisteredSandboxes().size();
        // nothing shared yet: just record the current ignores
        try {
        	// One registered sandbox holding no shares counts as unshared, while two empty
        	// sandboxes go on to the stored comparison.
        	if (numUrShares==0 || ( numUrShares==1 && (sm.allShares(monitor).length==0) )) {
        		storeCurrentIgnores(infos);
                return infos;
        	}
        } catch (FileSystemException fse) {
        	// fall through and compare with the stored ignores
        }
        // what do we have serialized?
        String serialized = UiPlugin.getDefault().getPreferenceStore().getString("previous_ignore_patterns");

        if ("".equals(serialized)) {
        	// don't know anything about the previous ignores
            storeCurrentIgnores(infos);
            return infos;
        }
        
        // we have something, or more correctly, we expect something
        SortedSet<String> previousStrings = deserializeInfos(serialized);
        
        // Out of sync when any enabled current pattern is missing from the stored set, or when the
        // counts differ: with stored {a, b, c} and current enabled {a, b}, the loop passes but 3
        // != 2 triggers the update.
        int activeIgnoreCount = 0;
        for (IIgnoreInfo info : infos) {
            if (info.getEnabled()) {
                activeIgnoreCount++;
                if (!previousStrings.contains(info.getPattern())) {
                    return handleOutOfSync(infos, previousStrings);
                }
            }
        }
        if (previousStrings.size()!=activeIgnoreCount) {
            return handleOutOfSync(infos, previousStrings);
        }
        // no changes in ignores!
        return infos;
    }
    
    /**
     * The stored patterns, all marked enabled, stay in effect for now, while the current platform
     * set is passed to the update operation together with the dialog handler.
     */
    private IIgnoreInfo[] handleOutOfSync(IIgnoreInfo[] infos, SortedSet<String> previousStrings) {
        IIgnoreInfo[] previousInfos = stringsToInfos(previousStrings);
        UpdatePlatformIgnoreOperation.getInstance().schedule(infos, updatePlatformIgnoreDilemmaHandler);
        return previousInfos;
    }
    
    private UpdatePlatformIgnoreOperation.IUpdatePlatformIgnoreDilemmaHandler updatePlatformIgnoreDilemmaHandler = new UpdatePlatformIgnoreOperation.IUpdatePlatformIgnoreDilemmaHandler() {
        
        // The collector's dialog factory yields the startup variant of the change dialog, and the
        // collector's return code is passed back as the handler's answer.
        public int changesAcceptable(IIgnoreInfo[] old_patterns, IIgnoreInfo[] new_patterns, SubMonitor newChild) {
            PlatformIgnoreChangeCollector collector = new PlatformIgnoreChangeCollector(old_patterns, new_patterns);
            collector.setDialogFactory(new PlatformIgnoreChangeCollector.DialogFactory() {
                public PlatformIgnoreChangeDialog createDialog(IIgnoreInfo[] old_patterns, IIgnoreInfo[] new_patterns, PlatformIgnoreChangeCollector collector) {
                    return new StartupPlatformIgnoreChangeDialog(old_patterns, new_patterns, collector);
                }
            });
            collector.run(SubMonitor.convert(newChild));
            return collector.getReturnCode();
        }
    };

    /**
     * Every rebuilt info reports enabled, since only enabled patterns were ever stored.
     */
    private IIgnoreInfo[] stringsToInfos(SortedSet<String> strings) {
        IIgnoreInfo[] infos = new IIgnoreInfo[strings.size()];
        int i = 0;
        for (final String pattern : strings) {
            infos[i++] = new IIgnoreInfo () {
                public boolean getEnabled() {
                    return true;
                }
                public String getPattern() {
                    return pattern;
                }
            };
        }
        return infos;
    }

    private static SortedSet<String> infoToSortedStrings(IIgnoreInfo[] infos) {
        // some sort of mostly unique representation for the ignores
        SortedSet<String> list = new TreeSet<String>(new CaseSensitiveComparator());
        for (IIgnoreInfo info : infos) {
            if (info.getEnabled())
                list.add(info.getPattern());
        }
        return list;
    }
    
    /**
     * Enabled {b, a} plus a disabled c serialize as a, newline, b, newline: sorted, with a
     * separator after the last pattern too.
     */
    private String serializeInfos(IIgnoreInfo[] infos) {
        SortedSet<String> list = infoToSortedStrings(infos);
        StringBuffer serialized = new StringBuffer();
        for (String pattern : list) {
            serialized.append(pattern);
            serialized.append(PREF_PATTERN_SEPARATOR);
        }
        return serialized.toString();
    }
    
    /**
     * Builds a case-sensitive sorted set, the same ordering infoToSortedStrings uses, so the
     * membership checks in initialize line up.
     */
    private SortedSet<String> deserializeInfos(String serialized) {
        TreeSet<String> rv = new TreeSet<String>();
        StringTokenizer strtok = new StringTokenizer(serialized, PREF_PATTERN_SEPARATOR);
        while (strtok.hasMoreTokens()) {
            String pattern = strtok.nextToken();
            rv.add(pattern);
        }
        return rv;
    }
    

    /**
     * Replaces the stored text with the enabled subset of infos; disabled entries are not kept.
     */
    synchronized void storeCurrentIgnores(IIgnoreInfo[] infos) {
        UiPlugin.getDefault().getPreferenceStore().setValue("previous_ignore_patterns", 
                                                            serializeInfos(infos));        
    }
}
