/*
 * Supplies the gadgets for the board columns tab grid. Every property cell becomes a
 * BoardColumnsAndLimitsViewCell, every entry becomes a ConfigurationElementRow, and every header
 * becomes a HiddenHeaderGadget rendered as a hidden table cell. All three receive fViewer, so
 * setGridViewer has to be called before the grid asks for gadgets; otherwise they are built with a
 * null viewer.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.web.ui.internal.util.MappableObject;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;

public class BoardColumnsTabGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

	public BoardColumnsTabGadgetFactory(){
		super();
	}
	
	/**
	 * Set only by setGridViewer, and passed to each gadget this factory creates.
	 */
	protected GridViewer fViewer;
	
	
	/**
	 * Row gadget that tags configuration rows with CSS classes and handles hover while the pointer
	 * moves within the row.
	 */
	public static class ConfigurationElementRow extends GridRow {

		public ConfigurationElementRow(IViewEntry<? extends IMappable> entry, IEntryColumn entryColumn, IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer) {
			super((IViewEntry) entry, entryColumn, readAccessor, gadgetFactory, viewer);
		}

		/**
		 * Render a row of column configurations.
		 */
		@Override
		protected HTMLElement doCreateContent() {
			HTMLElement result = super.doCreateContent();
			dojo.addClass(result, "com-ibm-team-apt-web-ui-internal-editor-config-ConfigurationElementRow");
			dojo.addClass(result,"row");
			// Only rows whose element is a MappableObject with a non-IAction value get the
			// "configuration" class, so a row holding an action does not.
			IMappable element = fViewEntry.getElement();
			if(element instanceof MappableObject) {
				Object value = ((MappableObject<?>)element).value;
				if(!(value instanceof IAction)){
					dojo.addClass(result, "configuration");
				}
			}
			return result;
		}

		@Override
		public boolean onMouseEnter(HTMLElement fromElement) {
			// When the row is editable and the pointer came from inside this row's node, hover is
			// set with (false, true) and the event is consumed instead of reaching the superclass.
			if(!isReadOnly() && dojo.isDescendant(fromElement, fGadgetNode)) {
				setHover(false, true);
				return true;
			}
			return super.onMouseEnter(fromElement);
		}

		@Override
		public boolean onMouseLeave(HTMLElement toElement) {
			// Same rule as onMouseEnter, checked against the element the pointer moves to.
			if(!isReadOnly() && dojo.isDescendant(toElement, fGadgetNode)) {
				setHover(false, true);
				return true;
			}
			return super.onMouseLeave(toElement);
		}
	}

	/**
	 * Header that creates a TD carrying the "hidden" class plus the viewer's class name for the
	 * column, and reports a minimal height of "0".
	 */
	private static class HiddenHeaderGadget extends ColumnHeaderGadget {
		public static final String DEFAULT_HEIGHT = "0";

		private ConnectHandle fConnectHandle;

		private HoverPopup fHoverPopup;

		public HiddenHeaderGadget(IColumn column, GridViewer viewer) {
			super(column, viewer);
		}

		@Override
		protected HTMLElement doCreate() {
			String classNames = new StringBuilder("column com_ibm_team_apt_web_ui_internal_editor_config_BoardCardDisplayGadgetFactory_ColumnHeaders ").append(fViewer.getColumnClassName(fColumn)).toString();
			HTMLElement result = (HTMLElement) dojo.create(HTMLTags.TD, new HTMLElement.HTMLElementAttrs().className(classNames));
			dojo.addClass(result,"hidden");
			return result;
		}

		public String getMinimalHeight() {
			return DEFAULT_HEIGHT;
		}

		@Override
		protected void doDestroy() {
			// The popup is destroyed only if one exists, and the connect handle is disconnected
			// before the superclass cleanup runs.
			if(fHoverPopup != null) {
				fHoverPopup.destroy(false);
			}
			dojo.disconnect(fConnectHandle);
			super.doDestroy();
		}

	}

	@Override
	public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
		return new BoardColumnsAndLimitsViewCell(column, rowEntry, fViewer);
	}
	
	public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
		return new ConfigurationElementRow(rowEntry, entryColumn, readAccessor, this, fViewer);
	}

	
	public void setGridViewer(GridViewer gridViewer) {
		this.fViewer = gridViewer;		
	}
	
	@Override
	public HiddenHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
		return new HiddenHeaderGadget(column, fViewer);
	}
	
}
