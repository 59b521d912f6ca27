/*
 * Holds the fixed registry of grouping providers offered for work item charts, plus a placeholder
 * that means no grouping. Lookups walk the list by id, getAll exposes it read-only in registration
 * order, and COMPARATOR orders providers by localized display name with the placeholder first.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.icu.text.Collator;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.ISeverity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class GroupingProviders {

	/**
	 * Id of the placeholder provider; COMPARATOR relies on it to put that provider first.
	 */
	public static final String NULL_GROUPING_PROVIDER_ID = "com.ibm.team.workitem.groupingProvider.null";

	/**
	 * The placeholder sorts before everything else; all other providers compare with an ICU
	 * collator, so names follow the default locale's rules rather than raw character codes. For
	 * example, the placeholder, "Severity" and "Priority" sort as placeholder, Priority, Severity.
	 */
	public static final Comparator<? super IGroupingProvider> COMPARATOR = new Comparator<IGroupingProvider>() {

		Collator collator = Collator.getInstance();

		public int compare(IGroupingProvider gp1, IGroupingProvider gp2) {
			if (NULL_GROUPING_PROVIDER_ID.equals(gp1.getId())) {
				return -1;
			} else if (NULL_GROUPING_PROVIDER_ID.equals(gp2.getId())) {
				return 1;
			}
			return collator.compare(gp1.getDisplayName(), gp2.getDisplayName());
		}
	};

	/**
	 * Declared before fgProviders so that static initialization has created it by the time the
	 * list is built; moved below, the list would hold null. It creates no collector, returning
	 * null, reports no attribute and leaves summaries unsorted, so callers of createCollector get
	 * null for it.
	 */
	private static IGroupingProvider NULL_GROUPING_PROVIDER = new IGroupingProvider() {

		public IGroupingCollector createCollector(IGroupingCollector.Mode mode) {
			return null;
		}

		public String getId() {
			return NULL_GROUPING_PROVIDER_ID;
		}

		public String getDisplayName() {
			return Messages.GroupingProviders_NO_GROUPING;
		}

		public boolean supportsShowAllGroups() {
			return false;
		}

		public void sort(List<IQuerySummary> summaries) { }

		public IQueryableAttribute getAttribute(IProjectAreaHandle projectArea, IProgressMonitor monitor)
				throws TeamRepositoryException {
			return null;
		}
	};

	/**
	 * The known grouping providers.
	 */
	private static List<? extends IGroupingProvider> fgProviders = Arrays.asList(NULL_GROUPING_PROVIDER,
			new EnumerationGroupingProvider<IPriority>(IPriority.class, Messages.GroupingProviders_PRIORITY,
					WorkItemAttributes.PRIORITY, EnumerationGroupingProvider.SortOrder.SORT_BY_IDENTIFIER), new EnumerationGroupingProvider<ISeverity>(
					ISeverity.class, Messages.GroupingProviders_SEVERITY, WorkItemAttributes.SEVERITY, EnumerationGroupingProvider.SortOrder.SORT_BY_IDENTIFIER),
			new TypeGroupingProvider(Messages.GroupingProviders_TYPE, WorkItemAttributes.TYPE), new StateGroupingProvider(
					Messages.GroupingProviders_STATUS, false, WorkItemAttributes.STATE.getStringIdentifier()),
			new StateGroupingProvider(Messages.GroupingProviders_STATUS_GROUPS, true,
					"com.ibm.team.workitem.customGroups.statusGroup"),
			new ResolutionGroupingProvider(Messages.GroupingProviders_RESOLUTION, WorkItemAttributes.RESOLUTION),
			new TagGroupingProvider(Messages.GroupingProviders_TAGS, WorkItemAttributes.TAGS),
			new AuditableGroupingProvider(Messages.GroupingProviders_OWNER, WorkItemAttributes.OWNER,
					IContributor.ITEM_TYPE),
			new AuditableGroupingProvider(Messages.GroupingProviders_RESOLVER, WorkItemAttributes.RESOLVER,
					IContributor.ITEM_TYPE),
			new AuditableGroupingProvider(Messages.GroupingProviders_CREATOR, WorkItemAttributes.CREATOR,
					IContributor.ITEM_TYPE),
			new AuditableGroupingProvider(Messages.GroupingProviders_CATEGORY, WorkItemAttributes.CATEGORY,
					ICategory.ITEM_TYPE),
			new AuditableGroupingProvider(Messages.GroupingProviders_PLANNED_FOR, WorkItemAttributes.TARGET,
					IIteration.ITEM_TYPE),
			new AuditableGroupingProvider(Messages.GroupingProviders_FOUND_IN, WorkItemAttributes.VERSION,
					IDeliverable.ITEM_TYPE));

	/**
	 * Returns an unmodifiable list with all known grouping providers.
	 * 
	 * @return The list with the known grouping providers.
	 */
	public static List<IGroupingProvider> getAll() {
		// Arrays.asList already gives a fixed-size list; wrapping also forbids replacing elements
		// and widens the element type to IGroupingProvider.
		return Collections.unmodifiableList(fgProviders);
	}

	/**
	 * Returns the grouping provider that represents the given id.
	 * 
	 * <code>null</code> is returned, iff the id could not be
	 * resolved to a grouping provider.
	 * 
	 * @param id The id that identifies the grouping provider.
	 * @return The provider for the given identifier or <code>null</code>.
	 */
	public static IGroupingProvider get(String id) {
		// Linear search in registration order where the first provider with an equal id wins; a
		// null id throws NullPointerException because equals is called on it.
		for (IGroupingProvider provider : fgProviders) {
			if (id.equals(provider.getId())) {
				return provider;
			}
		}
		return null;
	}

}
