/*
 * Renders the grid cell for a Bars configuration element as a combo box of every valid Bars value;
 * picking one replaces the element in the plan mode. The enum values are wrapped in cached IUIItem
 * adapters because the combo box works with IUIItem, and the cache hands back the same wrapper for
 * a value on every call. After the combo box, a note is appended when bars cannot show: when the
 * group provider is a VoidGroupProvider, or when Load is chosen but the grouping is not by owner.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.planning.Bars;
import com.ibm.team.apt.api.ui.structure.IGroupProvider;
import com.ibm.team.apt.shared.ui.internal.structure.AbstractAttributeGroupProvider;
import com.ibm.team.apt.shared.ui.internal.structure.OwnerScheduleGroupProvider;
import com.ibm.team.apt.shared.ui.internal.structure.VoidGroupProvider;
import com.ibm.team.apt.web.ui.internal.widgets.ComboBox;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class BarsCell extends AbstractGadget {

	/**
	 * Lets a Bars value appear in the combo box; it has no state id, icon or item type.
	 */
	private static class EnumBasedUIItem extends DojoObject implements IUIItem {
		/**
		 * The wrapped bar configuration element.
		 */
		private Bars fEnumElement;
		
		/**
		 * Static, so all cells share one wrapper per Bars value for as long as the class is
		 * loaded.
		 */
		private static JSMap<EnumBasedUIItem> fgCache = new JSMap<EnumBasedUIItem>();
		
		/**
		 * For example, two calls with Bars.Load both build the key from the Bars type name plus
		 * "Load" and return the same object.
		 */
		private static EnumBasedUIItem getInstance(Bars enumElement) {
			String key = key(enumElement);
			EnumBasedUIItem result = fgCache.get(key);
			if (result==null) {
				result = new EnumBasedUIItem(enumElement);
				fgCache.put(key, result);
			}
			return result;
		}
		
		private static String key(Enum<?> enumElement) {
			// The type name and constant name are joined with no separator.
			return new StringBuilder(String.valueOf(Types.getName(enumElement.getClass()))).append(enumElement.name()).toString();
		}
		
		private EnumBasedUIItem(Bars enumElement) {
			this.fEnumElement = enumElement;
		}
		
		public Enum<?> getEnumElement() {
			return this.fEnumElement;
		}
		
		
		@Override
		public String getItemId() {
			// The item id is the same string as the cache key, so it is unique per enum type and
			// constant.
			return key(this.fEnumElement);
		}

		@Override
		public String getLabel() {
			return this.fEnumElement.getLabel();
		}

		@Override
		public ItemType getItemType() {
			return ItemType.$UNKNOWN;
		}

		public String getStateId() {
			return null;
		}

		public boolean isNew() {
			return false;
		}

		@Override
		public boolean isArchived() {
			return false;
		}

		@Override
		public String getIconUri() {
			return null;
		}
	}
	
	/**
	 * Field initializers run after the superclass constructor, so this reads whatever fItem the
	 * AbstractGadget constructor set.
	 */
	private Bars fBarConfiguration = (Bars) fItem;
	private ComboBox fComboBox;

	public BarsCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry,
			GridViewer viewer) {
		super(column, rowEntry, viewer);
	}

	@Override
	protected void doFillCellContent(HTMLElement container) {
		dojo.addClass(container, "com-ibm-team-apt-web-ui-internal-editor-config-BarsCell");
		dojo.addClass(container, "optionElement");
		
		JSArray<IUIItem> input = new JSArray<IUIItem>();
		for (Bars value : Bars.validValues()) {
			input.push(EnumBasedUIItem.getInstance(value));
		}
		
		fComboBox = new ComboBox(new ComboBox.ComboBoxParameters());
		fComboBox.add((IUIItem[]) input.toArray());
		// Because getInstance returns the cached wrapper, the selection is the very object already
		// in the list passed to add.
		fComboBox.setSelected(EnumBasedUIItem.getInstance(fBarConfiguration));
		container.appendChild(fComboBox.domNode);
		
		// The callback is looked up by the method name "onBar", so renaming that method breaks the
		// binding.
		fComboBox.getListener().addListener((ComboBox.ISelectionListener) Functions.getFunction(this, "onBar"));
		IGroupProvider groupProvider = fInput.planMode.getGroupProvider();
		// Without groups the note is shown whatever bar is selected, and the Load check below is
		// skipped.
		if (groupProvider instanceof VoidGroupProvider) {
			HTMLElement element = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("info-label sec-label"));
			element.appendChild(dojo.doc.createTextNode("Bars are not shown because Groups are not configured."));
			container.appendChild(element);
		} else if (fBarConfiguration == Bars.Load) {
			boolean isLoadPossible = false;
			if (groupProvider instanceof AbstractAttributeGroupProvider) {
				AbstractAttributeGroupProvider attributeGroupProvider = (AbstractAttributeGroupProvider) groupProvider;
				IPlanningAttributeIdentifier attribute = attributeGroupProvider.getAttribute();
				// Load is possible only when grouping by the owner attribute (matched by attribute
				// id) or when using the owner schedule grouping.
				isLoadPossible  = IPlanItem.OWNER.getId() == attribute.getId();
			} else if (groupProvider instanceof OwnerScheduleGroupProvider) {
				isLoadPossible = true;
			}
				
			if (!isLoadPossible) {
				HTMLElement element = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("info-label sec-label"));
				element.appendChild(dojo.doc.createTextNode("Load Bars are not shown because Group is not Owner."));
				container.appendChild(element);
			}
		}
	}
	
	@SuppressWarnings("unused") // callback
	private void onBar(IUIItem entry) {
		// fBarConfiguration is not updated here, so it still holds the value the cell was built
		// with.
		fInput.planMode.replaceConfigurationElement(fBarConfiguration, ((EnumBasedUIItem)entry).getEnumElement());
	}
}
