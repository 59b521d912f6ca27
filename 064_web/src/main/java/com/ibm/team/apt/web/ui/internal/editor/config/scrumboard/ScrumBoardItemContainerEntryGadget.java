/*
 * Renders one row of the scrum board configuration grid for a single item container: a checkbox,
 * the item's icon and label, and an arrow that opens a color palette. The checkbox shows and sets
 * whether the shared board configuration includes the container. The chosen color is stored in
 * that configuration and painted on the row's borders. doCreate must run before doCreateContent
 * and before any click, because it creates the elements those methods read.
 */
package com.ibm.team.apt.web.ui.internal.editor.config.scrumboard;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.ColorPalette;
import com.ibm.jdojo.dijit.popup;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.ui.structure.IScrumBoardItemContainer;
import com.ibm.team.apt.shared.ui.internal.viewmodes.BoardColumnsAndLimitsViewConfiguration;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;

@Deprecated
public class ScrumBoardItemContainerEntryGadget extends ViewEntryGadget implements IMouseClickHandler {
	
	/**
	 * Taken from the view entry's element. It supplies the icon and label, and it is the key for
	 * every configuration lookup and update.
	 */
	private final IScrumBoardItemContainer<IUIItem> fContainer;
	/**
	 * Taken from the viewer's model input and shared with the other rows, so each click writes to
	 * it directly.
	 */
	private final BoardColumnsAndLimitsViewConfiguration fConfiguration;
	
	/**
	 * These three elements are null until doCreate builds them.
	 */
	private HTMLElement fContainerDiv;
	private HTMLElement fColorSelector;
	private HTMLInputElement fCheckBox;

	public ScrumBoardItemContainerEntryGadget(IViewEntry<? extends IMappable> viewEntry,
			IEntryColumn column,
			IViewModelReader readAccessor,
			IGridGadgetFactory gadgetFactory,
			GridViewer viewer) {
		super((IViewEntry) viewEntry, column, readAccessor, gadgetFactory, viewer);
		fContainer= (IScrumBoardItemContainer<IUIItem>)fViewEntry.getElement();
		// The cast requires the viewer's input to be a ScrumBoardConfigurationViewMode.Input.
		ScrumBoardConfigurationViewMode.Input input= (ScrumBoardConfigurationViewMode.Input)viewer.getViewModel().getInput();
		fConfiguration= input.configuration;
	}
	
	@Override
	protected HTMLElement doCreate() {
		HTMLElement parent= super.doCreate();
		dojo.addClass(parent, "container"); //$NON-NLS-1$
		dojo.addClass(parent, "board-container"); //$NON-NLS-1$
		// The checkbox sits in its own div, outside the bordered container div, so changeColor
		// does not color it.
		HTMLElement checkBoxDiv= (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("checkbox"), parent); //$NON-NLS-1$
		fCheckBox= (HTMLInputElement) dojo.create(HTMLTags.INPUT, new HTMLInputElement.HTMLInputElementAttrs().type("checkbox"), checkBoxDiv); //$NON-NLS-1$
		fContainerDiv= (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("scrum-item-container"), parent); //$NON-NLS-1$
		HTMLElement labelDiv= (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("labelDiv"), fContainerDiv); //$NON-NLS-1$
		dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().src(fContainer.getItem().getIconUri()), labelDiv);
		HTMLElement labelSpan= (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label"), labelDiv); //$NON-NLS-1$
		labelSpan.appendChild(BrowserEnvironment.window.document.createTextNode(fContainer.getItem().getLabel()));
		HTMLElement colorSelectorDiv= (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("color-selector-div"), parent); //$NON-NLS-1$
		fColorSelector= (HTMLElement) dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().src(PlanImagePool.MENU_ARROW_HOV.toUri()).className("color-selector"), colorSelectorDiv); //$NON-NLS-1$
		return parent;
	}
	
	@Override
	protected HTMLElement doCreateContent() {
		HTMLElement element= super.doCreateContent();
		// The checkbox starts in the state that matches the configuration, not a default.
		fCheckBox.checked= fConfiguration.isContainerExists(fContainer);
		String color= fConfiguration.getContainerColor(fContainer);
		// If no color is stored, the border keeps its stylesheet color.
		if (color != null) {
			changeColor(color);
		}
		// The color arrow is shown only for containers that are included, so a color can be picked
		// only for checked rows.
		dojo.toggleClass(fColorSelector, "hide", !fCheckBox.checked); //$NON-NLS-1$
		return element;
	}
	
	public boolean onMouseClick(MouseEvent event) {
		// By the time the click handler runs, the browser has already flipped the checkbox, so
		// checked holds the new state.
		if (event.target == fCheckBox) {
			dojo.toggleClass(fColorSelector, "hide", !fCheckBox.checked); //$NON-NLS-1$
			if (fCheckBox.checked) {
				fConfiguration.addContainer(fContainer);
			} else {
				fConfiguration.removeContainer(fContainer);
				// Unchecking also drops the stored color, so the configuration keeps no color for
				// an excluded container.
				fConfiguration.removeContainerColor(fContainer);
			}
			return false;
		} else if (event.target == fColorSelector) {
			showColorPicker();
			return true;
		}
		return false;
	}
	
	private void showColorPicker() {
		ColorPalette.ColorPaletteParameters paletteParams= new ColorPalette.ColorPaletteParameters();
		paletteParams.palette= ColorPalette.Palette._7x10;
		// The callback is found by the name string, so it must match the private method
		// onColorChange below.
		paletteParams.onChange= (ColorPalette.IValueCallback) Functions.getFunction(this, "onColorChange"); //$NON-NLS-1$
		ColorPalette palette= new ColorPalette(paletteParams);
		// The palette pops up anchored around the arrow image and gets focus once it is shown.
		popup.PopupArgs popupParams= new popup.PopupArgs().popup(palette).around(fColorSelector);
		fViewer.showPopup(popupParams);
		palette.focus();
	}
	
	private void onColorChange(String value) {
		changeColor(value);
		// The color is painted first and then stored, so the row updates even before the
		// configuration is saved.
		fConfiguration.setContainerColor(fContainer, value);
	}
	
	protected void changeColor(String value) {
		// Only the left and right borders take the color.
		fContainerDiv.style.borderLeftColor= value;
		fContainerDiv.style.borderRightColor= value;
	}
}
