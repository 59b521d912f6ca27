package com.ibm.team.enterprise.systemdefinition.ui.util;

import com.ibm.team.process.common.IProjectArea;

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

public class FilteredSystemDefinitionTree extends FilteredTree {
	private WorkbenchJob refreshJob;

	private final Set<Object> expandedProjectAreas = new HashSet<Object>();
	private final ViewerFilter extraFilter;

	public FilteredSystemDefinitionTree(Composite parent, int treeStyle, boolean useNewLook, ViewerFilter extraFilter) {
		// No filter is passed because init replaces it with createPatternFilter(). extraFilter is
		// assigned after super() has already run init, so it may only be read at match time.
		super(parent, treeStyle, null, useNewLook);
		this.extraFilter = extraFilter;
	}

	@Override
	protected void init(int treeStyle, PatternFilter filter) {
		// The filter argument is ignored.
		super.init(treeStyle, createPatternFilter());

		// prevent project areas from being filtered out by default
		// use a listener to detect when project areas are expanded
		getViewer().addTreeListener(new ITreeViewerListener() {

			public void treeExpanded(TreeExpansionEvent event) {
				// Any expanded element is recorded, not only project areas. Nothing is ever
				// removed, even on collapse.
				expandedProjectAreas.add(event.getElement());
			}

			public void treeCollapsed(TreeExpansionEvent event) {}
		});

		// also detect when one is opened directly
		getViewer().addOpenListener(new IOpenListener() {
			public void open(final OpenEvent event) {
				if (event.getSelection() instanceof TreeSelection) {
					Iterator it = ((TreeSelection)event.getSelection()).iterator();
					while (it.hasNext()) {
						expandedProjectAreas.add(it.next());
					}
				}				
			}
		});
	}
	
	protected PatternFilter createPatternFilter() {
		return new SystemDefinitionPatternFilter();
	}
	
	@Override
	protected WorkbenchJob doCreateRefreshJob() {
		// keep a reference to the job so that refresh() can reschedule it
		refreshJob = super.doCreateRefreshJob();
		return refreshJob;		
	}
	
	/**
	 * refreshJob must already exist; it is set when the base class calls doCreateRefreshJob.
	 */
	public void refresh() {
		// cancel any pending refresh and schedule a new one
		refreshJob.cancel();
		refreshJob.schedule(getRefreshJobDelay());
	}

	protected class SystemDefinitionPatternFilter extends PatternFilter {

		/**
		 * Once a non-empty pattern has been set, this stays true even after the pattern is
		 * cleared. Unexpanded project areas then stop passing through.
		 */
		private boolean hasPatternEverBeenSet;

		public SystemDefinitionPatternFilter() {
			// The leading wildcard lets the pattern match anywhere in a label, not only at its
			// start.
			setIncludeLeadingWildcard(true);
		}

		@Override
		protected boolean isParentMatch(Viewer viewer, Object element) {
			// always return the project area if it hasn't been expanded
			// yet, otherwise we won't be able to expand into sub-elements
			// (and therefore we won't be able to access those if they don't match)
			if (!hasPatternEverBeenSet && element instanceof IProjectArea && !expandedProjectAreas.contains(element)) {
				return true;
			}

			return super.isParentMatch(viewer, element);
		}

		@Override
		protected boolean isLeafMatch(Viewer viewer, Object element) {
			// pending update placeholders must not be filtered out
			if (element instanceof PendingUpdateAdapter) {
				return true;
			}

			boolean match = super.isLeafMatch(viewer, element);
			if (match && extraFilter != null) {
				// The extra filter is consulted only after the text matched, so an element must
				// pass both. It is given no parent element.
				match = extraFilter.select(viewer, null, element);
			}
			return match;
		}

		@Override
		public void setPattern(String patternString) {
			if (patternString != null && !patternString.isEmpty()) {
				hasPatternEverBeenSet = true;
			}
			super.setPattern(patternString);
		}
	}
}
