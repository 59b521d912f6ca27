/*
 * Carries one ignore-pattern change for a single share. The provider's dispatch job builds it from
 * a queued record holding the share, the patterns before and after the change, and the rules then
 * in force, and puts it on the ignore manager's event queue. Both the root and the optimal
 * traversal root are the share's shareable, the event reports itself in effect for every target,
 * and the ignore manager also serves as the event source. The categories list is built lazily
 * under the instance lock and reused on later calls.
 */
package com.ibm.team.filesystem.ide.ui.platformignores;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreEvent;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreManager;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;
import com.ibm.team.repository.client.util.IEventSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.core.IIgnoreInfo;

public class EclipseIgnoreEvent implements IIgnoreEvent {

    final IShare share;
    final IIgnoreManager ignoreManager;
    /**
     * Patterns installed before the change; null if the provider had not loaded any patterns when
     * the change arrived.
     */
    final IIgnoreInfo[] oldPatterns;
    final IIgnoreInfo[] newPatterns;
    /**
     * The same rule list object is handed to every event created from one ignoresChanged call.
     */
    final Collection<? extends IIgnoreProvider.IIgnoreRule> rules;
    
    protected EclipseIgnoreEvent(IIgnoreManager ignoreManager, IShare share, IIgnoreInfo[] oldPatterns, IIgnoreInfo[] newPatterns, List<? extends IIgnoreProvider.IIgnoreRule> rules) {
        this.ignoreManager = ignoreManager;
        this.share=share;
        this.oldPatterns = oldPatterns;
        this.newPatterns = newPatterns;
        this.rules = rules;
    }
    
    public String getChangeType() {
        return "unknown";
    }

    public Collection<IShareable> getChanged(IProgressMonitor newChild) throws FileSystemException {
        return null;
    }

    public Collection<IShareable> getOptimalKnownTraversalRoots() {
        return Collections.singletonList(share.getShareable());
    }

    public IShareable getRoot() {
        return share.getShareable();
    }

    public Collection<? extends IIgnoreProvider.IIgnoreRule> getRules() {
        return rules;
    }

    /**
     * Returns true for every target, so a consumer cannot narrow the event to less than the whole
     * share.
     */
    public boolean isInEffectFor(IShareable target) {
        return true;
    }

    /**
     * Built on the first call and then returned as the same mutable list; the second entry tags
     * the event as a platform ignore change using the provider's constant.
     */
    private List<String> categories = null;
    public synchronized List getCategories() {
        if (categories==null) {
            categories = new ArrayList<String>();
            categories.add("unknown");
            categories.add(EclipseIgnoreProvider.EVENT_PLATFORM_CHANGE);
        }
        return categories;
    }

    public IEventSource getEventSource() {
        return ignoreManager;
    }

    public String getEventType() {
        return "unknown";
    }

    public IShare getShare() {
        return share;
    }

    public IIgnoreInfo[] getOldPatterns() {
        return oldPatterns;
    }

    public IIgnoreInfo[] getNewPatterns() {
        return newPatterns;
    }

    public ISandbox getSandbox() {
        return share.getSandbox();
    }
    
    /**
     * Renders as the simple class name, a colon and the share's path.
     */
    @Override public String toString() {
        return new StringBuilder(this.getClass().getSimpleName())
                              .append(":")
                              .append(share.getPath().toString())
                              .toString();
    }

}
