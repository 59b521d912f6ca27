/*
 * Groups dashboard query counts by tag. Each raw key is split into its separate tags, and the
 * key's count is added to one summary per tag, so a key holding two tags adds its count to both
 * groups.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.util.SeparatedStringList;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public class TagGroupingProvider extends WorkItemGroupingProvider {

	private static class DefaultCollector extends AbstractGroupingCollector {

		@Override
		public void add(IProjectAreaHandle projectArea, String key, int count, IProgressMonitor monitor) throws TeamRepositoryException {
			Collection<String> tags= new SeparatedStringList( key);
			// When the key splits into no tags, the whole key becomes a single group, so its count
			// still lands somewhere.
			if (!tags.isEmpty()) {
				for (String tag : tags) {
					QuerySummary summary = findSummary(tag);
					summary.addCount(count);
				}
			} else {
				QuerySummary summary= findSummary( key);
				summary.addCount(count);
			}
		}

		private QuerySummary findSummary(String key) {
			QuerySummary summary = findExisting( key);
			if (summary == null) {
				// Summaries start at count zero and are registered at once, so a later key with
				// the same tag finds this one and adds to it. A key that isEmptyKey accepts gets
				// the shared not-set label instead of its own text.
				summary= new QuerySummary(isEmptyKey(key) ? TagGroupingProvider.EMPTY_LABEL : key, 0);
				summary.addValue(key);
				addSummary(summary);
			}
			return summary;
		}
	}

	
	public TagGroupingProvider(String label, Identifier<IAttribute> identifier) {
		super(label, identifier);
	}

	@Override
	public IGroupingCollector createCollector(IGroupingCollector.Mode mode) {
		return new DefaultCollector();
	}
}
