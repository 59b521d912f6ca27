/*
 * Groups work item counts by the literals of an enumeration attribute, such as priority or
 * severity. A collector resolves the attribute's enumeration once per project area. On the first
 * counted key it seeds one zero-count summary per literal, in identifier order or declaration
 * order; each key's count then goes to the summary holding its identifier, and unknown keys get a
 * summary of their own. In actual-values mode, summaries still at zero are dropped when read, and
 * the empty sort keeps the seeded order.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.icu.text.Collator;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class EnumerationGroupingProvider<T extends ILiteral> extends WorkItemGroupingProvider {

	public enum SortOrder {
		SORT_BY_IDENTIFIER, SORT_BY_DECLARATION
	}

	private class EnumerationCollector extends AbstractGroupingCollector {
		private final Mode fMode;
		private final HashMap<UUID, IEnumeration<T>> fCache;

		public EnumerationCollector(Mode mode) {
			fMode = mode;
			fCache = new HashMap<UUID, IEnumeration<T>>();
		}

		public void add(IProjectAreaHandle projectArea, String key, int count, IProgressMonitor monitor)
				throws TeamRepositoryException {
			// Null or empty keys are dropped without any group.
			if (isEmptyKey(key)) {
				return;
			}
			IEnumeration<T> enumeration = findEnumeration(projectArea, monitor);
			// When the attribute is not found in the project area, the count is skipped.
			if (enumeration != null) {
				QuerySummary summary = findSummary(enumeration, key);
				summary.addCount(count);
			}
		}

		public List<IQuerySummary> getSummaries() {
			List<IQuerySummary> sumarries = super.getSummaries();
			if (Mode.ACTUAL_VALUES == fMode) {
				// The superclass hands out a copy, so removing here leaves the collector's list
				// intact; literals that were seeded but never counted vanish, while ALL_VALUES
				// keeps them.
				for (Iterator<IQuerySummary> iterator = sumarries.iterator(); iterator.hasNext();) {
					IQuerySummary summary = iterator.next();
					if (summary.getCount() == 0) {
						iterator.remove();
					}
				}
				return sumarries;
			}
			return sumarries;
		}

		private QuerySummary findSummary(IEnumeration<T> enumeration, String key) {
			// on first use, create an empty summary for every literal of the enumeration
			if (isEmpty()) {
				// Seeding runs only while the collector has no summaries, so it uses the
				// enumeration of the first project area that contributes a key; literals from
				// other areas appear only as their keys arrive. Sorting works on a copy, not on
				// the returned list.
				List<T> literals = new ArrayList<T>((List<T>) enumeration.getEnumerationLiterals());
				if (fSortOrder == SortOrder.SORT_BY_IDENTIFIER) {
					Collections.sort(literals, new Comparator<T>() {
						private Collator collator = Collator.getInstance();

						@Override
						public int compare(T o1, T o2) {
							return collator.compare(o1.getIdentifier2().getStringIdentifier(),
									o2.getIdentifier2().getStringIdentifier());
						}
					});
				}
				for (T literal : literals) {
					QuerySummary summary = new QuerySummary(literal.getName(), 0);
					summary.addValue(literal.getIdentifier2());
					addSummary(summary);
				}
			}

			// The identifier is each summary's stored value, so findExisting locates the seeded
			// summary for a key through the identifier's equality.
			Identifier<T> identifier = Identifier.create(fType, key);
			QuerySummary summary = findExisting(identifier);
			if (summary == null) {
				String label = null;
				if (isEmptyKey(key)) {
					label = EMPTY_LABEL;
				}
				else {
					T literal = (T) enumeration.findEnumerationLiteral(identifier);
					// A key that matches no literal keeps its raw text as the label.
					label = literal != null ? literal.getName() : key;
				}
				summary = new QuerySummary(label, 0);
				summary.addValue(identifier);
				addSummary(summary);
			}
			return summary;
		}

		private IEnumeration<T> findEnumeration(IProjectAreaHandle projectArea, IProgressMonitor monitor)
				throws TeamRepositoryException {
			// Keyed by the project area's item id, so each area's enumeration is resolved at most
			// once per collector; a failed attribute lookup is not cached and is retried on the
			// next key.
			IEnumeration<T> enumeration = fCache.get(projectArea.getItemId());
			if (enumeration == null) {
				IWorkItemClient workItemClient = (IWorkItemClient) ClientUtils.getClientLibrary(projectArea,
						IWorkItemClient.class);
				IAttribute attribute = workItemClient.findAttribute(projectArea, getAttributeIdentifier(), monitor);
				if (attribute != null) {
					enumeration = (IEnumeration<T>) workItemClient.resolveEnumeration(attribute, monitor);
					fCache.put(projectArea.getItemId(), enumeration);
				}
			}
			return enumeration;
		}
	}

	private Class<T> fType;

	private SortOrder fSortOrder;

	public EnumerationGroupingProvider(Class<T> type, String displayName, Identifier<IAttribute> attributeIdentifier,
			SortOrder sortOrder) {
		super(displayName, attributeIdentifier);
		fType = type;
		fSortOrder = sortOrder;
	}

	@Override
	public boolean supportsShowAllGroups() {
		return true;
	}

	public IGroupingCollector createCollector(IGroupingCollector.Mode mode) {
		return new EnumerationCollector(mode);
	}

	/**
	 * Left empty so summaries keep the order in which they were seeded and added.
	 */
	public void sort(List<IQuerySummary> summaries) {
	}

}
