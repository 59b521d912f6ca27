package com.ibm.team.repository.service.internal.setup.processor.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.setup.processor.ScriptableSetupWizardProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WizardSorter {

	private static Log LOGGER = LogFactory.getLog(WizardSorter.class);

	protected static final Comparator<WizardGroup> RUN_ORDER_COMPARATOR = new Comparator<WizardGroup>() {
		@Override
		public int compare(WizardGroup wizard1, WizardGroup wizard2) {

			// Orders groups by run order. Ties are broken by application name, with null sorting
			// like an empty string.
			long diff = wizard1.getRunOrder() - wizard2.getRunOrder();

			if (diff != 0) {
				// Only the sign of the long difference is returned, because compare must return an
				// int.
				return diff < 0 ? -1 : 1;
			} else {
				String name1 = wizard1.getApplicationName();
				String name2 = wizard2.getApplicationName();

				return (name1 == null ? "" : name1).compareTo(name2 == null ? "" : name2);
			}

		}

	};

	/**
	 * Sorts a list of wizards using the wizards run order. Returns the sorted list in ascending order.
	 * 
	 * Wizards that have the same application name will be run in the order they have been added.
	 * 
	 * @param wizardsToSort
	 *            a list of wizards to sort
	 * @return the sorted list of wizards
	 * @throws TeamRepositoryException
	 */
	public static List<ScriptableSetupWizardProcessor> sortWizards(List<ScriptableSetupWizardProcessor> wizardsToSort) throws TeamRepositoryException
	{
		LOGGER.debug(wizardsToSort);

		// Wizards of one application stay together. A group takes its run order from its first
		// wizard, so the run orders of later wizards in that group are ignored.
		Collection<WizardGroup> wizardGroupsToSort = groupWizardsByApplication(wizardsToSort);

		List<WizardGroup> sortedWizardGroups = sortWizardGroups(wizardGroupsToSort);

		LOGGER.debug(sortedWizardGroups);

		return getWizardsSortedByGroup(sortedWizardGroups);
	}

	/**
	 * Sorts a collection of WizardGroups in ascending order of their runOrder and returns them in a list.
	 * 
	 * @param allWizardGroups
	 *            the wizard groups to sort
	 * @return the sorted list of wizard groups
	 * @throws TeamRepositoryException
	 */
	public static List<WizardGroup> sortWizardGroups(Collection<WizardGroup> allWizardGroups) throws TeamRepositoryException {
		List<WizardGroup> wizardGroupsToSort = new ArrayList<WizardGroup>(allWizardGroups);
		// Collections.sort is stable, so groups that compare equal keep the order of the unsorted
		// collection.
		Collections.sort(wizardGroupsToSort, RUN_ORDER_COMPARATOR);
		return wizardGroupsToSort;
	}

	/**
	 * Groups wizards by the name of the application they correspond to.
	 * 
	 * @param wizards
	 * @return
	 */
	private static Collection<WizardGroup> groupWizardsByApplication(List<ScriptableSetupWizardProcessor> wizards) {
		Map<String, WizardGroup> map = new HashMap<String, WizardGroup>();

		for (ScriptableSetupWizardProcessor wizard : wizards) {
			// The application name is the key. HashMap accepts a null key, so all wizards without
			// a name form a single group.
			WizardGroup wizardGroup = map.get(wizard.getApplicationName());
			if (wizardGroup == null) {
				map.put(wizard.getApplicationName(), new WizardGroup(wizard));
			} else {
				wizardGroup.addWizard(wizard);
			}
		}

		// The order of this collection is unspecified, so it must be sorted before use.
		return map.values();
	}

	/**
	 * Returns a list of wizards that correspond to the <code>sortedWizardGroups</code>. The wizards of each group are
	 * placed next to each other in the list.
	 * 
	 * @param sortedWizardGroups
	 * @return a list of wizards
	 */
	private static List<ScriptableSetupWizardProcessor> getWizardsSortedByGroup(List<WizardGroup> sortedWizardGroups) {
		List<ScriptableSetupWizardProcessor> wizardsSortedByApplication = new ArrayList<ScriptableSetupWizardProcessor>();
		for (WizardGroup wizardGroup : sortedWizardGroups) {
			// Each group's wizards are appended in the order they were added.
			wizardsSortedByApplication.addAll(wizardGroup.getWizards());
		}
		LOGGER.debug(wizardsSortedByApplication);
		return wizardsSortedByApplication;
	}

	/**
	 * 
	 * A WizardGroup contains wizard instances which have the same application name. The WizardGroup has the same
	 * runOrder as the wizards it contains.
	 * 
	 */
	private static class WizardGroup {
		/**
		 * A Stack iterates from bottom to top, so the wizards come out in insertion order, not
		 * last-in-first-out.
		 */
		private Stack<ScriptableSetupWizardProcessor> wizards;

		private String applicationName;

		private long runOrder;

		/**
		 * The run order and application name are fixed here from the first wizard.
		 */
		public WizardGroup(ScriptableSetupWizardProcessor wizard) {
			this.applicationName = wizard.getApplicationName();
			this.runOrder = wizard.getRunOrder();
			this.wizards = new Stack<ScriptableSetupWizardProcessor>();
			addWizard(wizard);
		}

		public void addWizard(ScriptableSetupWizardProcessor wizard) {
			this.wizards.push(wizard);
		}

		public Collection<ScriptableSetupWizardProcessor> getWizards() {
			// Returns the stack itself, not a copy.
			return wizards;
		}

		public String getApplicationName() {
			return applicationName;
		}

		@Override
		public String toString() {
			return String.format("[Application Name: %s, Run order: %d, Wizards: %s, %s]", this.applicationName,
					this.runOrder, this.wizards, super.toString());
		}

		public long getRunOrder() {
			return runOrder;
		}

	}
}
