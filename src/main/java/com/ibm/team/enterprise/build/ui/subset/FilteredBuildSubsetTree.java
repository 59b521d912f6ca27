/*
 * A filtered tree for build subsets, using a pattern filter that also matches text after a leading
 * wildcard and can further narrow matching leaves with an optional extra viewer filter. Expand and
 * open events on the viewer record elements in a shared set. Until a non-empty pattern is set, the
 * filter consults that set to decide whether to report build definition entries as matches without
 * checking their children. The refresh job created by the superclass is kept so callers can
 * reschedule it through refresh().
 */
package com.ibm.team.enterprise.build.ui.subset;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.progress.PendingUpdateAdapter;
import org.eclipse.ui.progress.WorkbenchJob;

public class FilteredBuildSubsetTree extends FilteredTree {

    private WorkbenchJob refreshJob;

    /**
     * Filled by the expand and open listeners and read by the pattern filter; nothing here removes
     * entries, so a recorded element stays subject to normal parent matching.
     */
    private final Set<Object> expandedBuildDefinitions = new HashSet<Object>();

    private final ViewerFilter extraFilter;

    public FilteredBuildSubsetTree(Composite parent, int treeStyle, boolean useNewLook, ViewerFilter extraFilter) {
        super(parent, treeStyle, null, useNewLook);
        this.extraFilter = extraFilter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.dialogs.FilteredTree#init(int,
     * org.eclipse.ui.dialogs.PatternFilter)
     */
    @Override
    protected void init(int treeStyle, PatternFilter filter) {
        // The filter argument is ignored and the subclass filter is installed instead.
        super.init(treeStyle, createPatternFilter());

        getViewer().addTreeListener(new ITreeViewerListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                expandedBuildDefinitions.add(event.getElement());
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
            }
        });
        // Each element of an opened tree selection is also recorded, in the same way as an
        // expanded one.
        getViewer().addOpenListener(new IOpenListener() {
            @Override
            public void open(OpenEvent event) {
                if (event.getSelection() instanceof TreeSelection) {
                    TreeSelection selection = (TreeSelection) (event.getSelection());
                    Iterator it = selection.iterator();
                    while (it.hasNext()) {
                        expandedBuildDefinitions.add(it.next());
                    }
                    return;
                }
            }
        });
    }

    protected PatternFilter createPatternFilter() {
        return new BuildSubsetPatternFilter();
    }

    @Override
    protected WorkbenchJob doCreateRefreshJob() {
        // Kept so refresh() can reuse it; refresh() dereferences it, so it must not be called
        // before the superclass has created the job.
        refreshJob = super.doCreateRefreshJob();
        return refreshJob;
    }

    public void refresh() {
        // Cancelling before scheduling restarts the delay, so rapid repeated calls end in a single
        // refresh.
        refreshJob.cancel();
        refreshJob.schedule(getRefreshJobDelay());
    }

    protected class BuildSubsetPatternFilter extends PatternFilter {

        private boolean hasPatternEverBeenSet;

        public BuildSubsetPatternFilter() {
            setIncludeLeadingWildcard(true);
        }

        /**
         * Returns whether any children elements match.
         * 
         * @param viewer
         * @param element
         * @return boolean <code>true</code> if any children are a match.
         */
        @Override
        protected boolean isParentMatch(Viewer viewer, Object element) {
            // don't try to match build definition names unless we know we've got
            // a pattern to match on. This avoids clearing the pattern and unnecessarily
            // expanding the tree where there's no filter applied to it
            if (!hasPatternEverBeenSet && element instanceof BuildSubsetSelectionDialog.BuildDefinitionEntry
                && !expandedBuildDefinitions.contains(element)) {
                return true;
            }
            return super.isParentMatch(viewer, element);
        }

        @Override
        protected boolean isLeafMatch(Viewer viewer, Object element) {
            // Placeholder nodes shown while children load always pass, so they stay visible.
            if (element instanceof PendingUpdateAdapter) {
                return true;
            }
            boolean match = super.isLeafMatch(viewer, element);
            // The extra filter can only remove leaves that already match the pattern, and it
            // receives null as the parent element.
            if (match && extraFilter != null)
                match = extraFilter.select(viewer, null, element);
            return match;
        }

        @Override
        public void setPattern(String patternString) {
            // The flag is never reset, so clearing the pattern later keeps normal parent matching;
            // null or empty patterns leave it as it was.
            if (patternString != null && !patternString.isEmpty())
                this.hasPatternEverBeenSet = true;
            super.setPattern(patternString);
        }
    }
}
