/*
 * Renders a plan-mode configuration cell for the new ranking option. After the parent cell's
 * content, it adds a "Sort unranked items by:" label and a combo box. The combo lists one entry
 * per enumeration attribute of the plan model plus a fixed user-defined entry, all kept in a map
 * by id. The current choice is read from and written back to the configuration element's
 * secondary-selection parameter, and each change is pushed into the plan mode. The map is filled
 * only when the list is built, so the list must be built before the selection is looked up.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.web.ui.internal.widgets.ComboBox;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class NewRankCell extends ConfigurationElementCell {

	private final SecondaryItemsProvider fItemsProvider;
	private final SecondarySelector fSelector;

	private static final String CLASS_SECONDARY_LABEL= "secondary-label"; //$NON-NLS-1$
	private static final String CLASS_SECONDARY_COMBO= "secondary-combo"; //$NON-NLS-1$

	/**
	 * Minimal IUIItem wrapper so an attribute or the user-defined choice can appear in the combo;
	 * it reports an unknown item type, is never new or archived, and has no state or icon.
	 */
	private static class SecondaryUIItem extends DojoObject implements IUIItem {
		/**
		 * Shared fixed entry added to every list; its id is the value stored when the user picks
		 * it.
		 */
		final static SecondaryUIItem USER_DEFINED_UIITEM= new SecondaryUIItem("User Defined", "rank-secondary-user-defined"); //$NON-NLS-1$ //$NON-NLS-2$
		private final String label, id;

		static SecondaryUIItem createFromAttribute(IPlanningAttribute<?> attribute) {
			return new SecondaryUIItem(attribute.getDescription().getLabel(), attribute.getId());
		}

		private SecondaryUIItem(String label, String id) {
			this.label= label;
			this.id= id;
		}

		public String getItemId() {
			return id;
		}

		public ItemType getItemType() {
			return ItemType.$UNKNOWN;
		}

		public String getStateId() {
			return null;
		}

		public boolean isNew() {
			return false;
		}

		public boolean isArchived() {
			return false;
		}

		public String getLabel() {
			return label;
		}

		public String getIconUri() {
			return null;
		}

	}

	/**
	 * Builds the combo entries from the plan model and keeps them keyed by id, so a stored
	 * selection id can be mapped back to its entry.
	 */
	private static class SecondaryItemsProvider extends DojoObject {

		private final IPlanModel planModel;
		private final JSMap<SecondaryUIItem> fItemsById= new JSMap<SecondaryUIItem>();

		private SecondaryItemsProvider(IPlanModel planModel) {
			this.planModel= planModel;
		}

		/**
		 * Each call re-scans every attribute and puts entries into the same map again, so repeated
		 * calls replace entries that have equal ids instead of duplicating them; for example, two
		 * enumeration attributes plus the user-defined entry give three values.
		 */
		public SecondaryUIItem[] getSecondaryEntries() {
			for (IPlanningAttribute<?> attribute : planModel.getAllAttributes()) {
				if (attribute.getDescription().getAttributeType() == PlanningAttributeType.ENUMERATION) {
					SecondaryUIItem item= SecondaryUIItem.createFromAttribute(attribute);
					fItemsById.put(item.id, item);
				}
			}
			fItemsById.put(SecondaryUIItem.USER_DEFINED_UIITEM.id, SecondaryUIItem.USER_DEFINED_UIITEM);
			return fItemsById.values();
		}

		/**
		 * Finds only what the last getSecondaryEntries call stored; before that call the map is
		 * empty.
		 */
		public SecondaryUIItem getEntryById(String id) {
			return fItemsById.get(id);
		}
	}

	private static class SecondarySelector extends DojoObject {

		private final SecondaryItemsProvider fItemsProvider;
		private final IConfigurationElement fConfiguration;

		public SecondarySelector(IConfigurationElement configuration, SecondaryItemsProvider itemsProvider) {
			this.fConfiguration= configuration;
			this.fItemsProvider= itemsProvider;
		}

		/**
		 * Stores the chosen id in the element, then passes the element to the plan mode as both
		 * the element to replace and its replacement.
		 */
		public void updatePlanMode(SecondaryUIItem entry, ResolvedPlanMode planMode) {
			fConfiguration.setParameter("secondary-selection", entry.getItemId()); //$NON-NLS-1$
			planMode.replaceConfigurationElement(fConfiguration, fConfiguration);
		}

		/**
		 * An unset parameter, or an id with no matching entry, finds nothing in the map.
		 */
		public SecondaryUIItem getSelected() {
			String selectionId= fConfiguration.getParameter("secondary-selection"); //$NON-NLS-1$
			return fItemsProvider.getEntryById(selectionId);
		}

	}

	public NewRankCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
		fItemsProvider= new SecondaryItemsProvider(fInput.planModel);
		// The row's item is cast, so this cell fits only rows whose item is a configuration
		// element; both helpers share one provider, so the selection lookup sees the same entries
		// the combo lists.
		fSelector= new SecondarySelector((IConfigurationElement) fItem, fItemsProvider);
	}

	@Override
	protected void doFillCellContent(HTMLElement container) {
		super.doFillCellContent(container);
		dojo.addClass(container, "optionElement"); //$NON-NLS-1$
		fillSecondaryLabel(container);
		fillSecondaryCombo(container);
	}

	private void fillSecondaryLabel(HTMLElement container) {
		HTMLElement.HTMLElementAttrs atts= new HTMLElement.HTMLElementAttrs();
		atts.className(CLASS_SECONDARY_LABEL);
		dojo.create(HTMLTags.SPAN, atts.innerHTML("Sort unranked items by:"), container); //$NON-NLS-1$
	}

	private void fillSecondaryCombo(HTMLElement container) {
		ComboBox secondaryBox= new ComboBox(new ComboBox.ComboBoxParameters());
		// Must run before getSelected below, because it fills the map that the lookup reads.
		secondaryBox.add(fItemsProvider.getSecondaryEntries());
		SecondaryUIItem selected= fSelector.getSelected();
		secondaryBox.setSelected(selected);
		// Every user choice is written straight into the configuration and the current plan mode.
		secondaryBox.getListener().addListener(new ComboBox.ISelectionListener() {
			public void onSelection(IUIItem entry) {
				fSelector.updatePlanMode((SecondaryUIItem) entry, fInput.planMode);
			}
		});
		dojo.addClass(secondaryBox.domNode, CLASS_SECONDARY_COMBO);
		container.appendChild(secondaryBox.domNode);
	}

}
