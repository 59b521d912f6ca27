/*
 * Renders one workflow-state container row of the board configuration grid as a checkbox followed
 * by the container's icon and label, and keeps the checkbox in step with the shared configuration.
 * The constructor takes the container from the view entry and the configuration from the viewer's
 * model input. doCreate builds the nodes and stores them in fields, so it has to run before
 * doCreateContent, which sets the checkbox, and before any click or color change reaches them. A
 * click on the checkbox adds the container to the configuration or removes it, and a chosen color
 * is applied to the container's side borders and saved in the configuration.
 */
package com.ibm.team.apt.web.ui.internal.editor.config.scrumboard;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.ColorPalette;
import com.ibm.jdojo.dijit.ColorPalette.ColorPaletteParameters;
import com.ibm.jdojo.dijit.ColorPalette.Palette;
import com.ibm.jdojo.dijit.popup.PopupArgs;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLImageElement.HTMLImageElementAttrs;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLInputElement.HTMLInputElementAttrs;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.ui.structure.IScrumBoardItemContainer;
import com.ibm.team.apt.shared.ui.internal.viewmodes.BoardColumnsAndLimitsViewConfiguration;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;

public class BoardColumnConfigurationStateContainerEntryGadget extends ViewEntryGadget implements IMouseClickHandler {

	private final IScrumBoardItemContainer<IUIItem> fContainer;
	private final BoardColumnsAndLimitsViewConfiguration fConfiguration;
	private HTMLElement fContainerDiv;
	private HTMLElement fColorSelector;
	private HTMLInputElement fCheckBox;
	
	public BoardColumnConfigurationStateContainerEntryGadget(IViewEntry<? extends IMappable> viewEntry, IEntryColumn column, IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer) {
		super(viewEntry, column, readAccessor, gadgetFactory, viewer);
		// The element is cast without a check, so this gadget only fits entries whose element is a
		// scrum board item container.
		fContainer = (IScrumBoardItemContainer<IUIItem>) fViewEntry.getElement();
		// Expects the viewer's model input to be a ScrumBoardConfigurationViewMode.Input and keeps
		// only its configuration, which every row of the grid shares.
		fConfiguration = ((ScrumBoardConfigurationViewMode.Input) viewer.getViewModel().getInput()).configuration;
	}
	
	protected HTMLElement doCreate() {
		HTMLElement parent = super.doCreate();
		dojo.addClass(parent, "container");
		dojo.addClass(parent, "board-container");
        HTMLElement checkBoxDiv = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().
                        className("checkbox"), parent);
        fCheckBox = (HTMLInputElement) dojo.create(HTMLTags.INPUT, new HTMLInputElementAttrs().
                        type("checkbox"),checkBoxDiv);
        dojo.addClass(checkBoxDiv, "board-state-checkbox");
		fContainerDiv = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("scrum-item-container"), parent);
        HTMLElement labelDiv = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().
        		className("labelDiv"), fContainerDiv);
        dojo.create(HTMLTags.IMG, new HTMLImageElementAttrs().src(fContainer.getItem().getIconUri()), labelDiv);
		// The label goes through escapeHtml because innerHTML parses markup, so a label such as
		// a<b> is shown as text rather than as an element.
		dojo.create(HTMLTags.SPAN, new HTMLElementAttrs().className("label").innerHTML(escapeHtml(fContainer.getItem().getLabel())), labelDiv);
		return parent;
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, and returns "" for null. Example:
	 * Tom's "A&B" becomes Tom&#39;s &quot;A&amp;B&quot;.
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return "";
		// Each character is mapped on its own, so text that is already escaped is escaped again:
		// "&amp;" becomes "&amp;amp;".
		String result = "";
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&') {
				result += "&amp;";
			} else if (c == '<') {
				result += "&lt;";
			} else if (c == '>') {
				result += "&gt;";
			} else if (c == '"') {
				result += "&quot;";
			} else if (c == '\'') {
				result += "&#39;";
			} else {
				result += c;
			}
		}
		return result;
	}
	
	protected HTMLElement doCreateContent() {
		HTMLElement element = super.doCreateContent();
		// The box is set from the configuration each time content is built, so it shows whether
		// the container is currently included.
		fCheckBox.checked = fConfiguration.isContainerExists(fContainer);
		return element;
	}

	public boolean onMouseClick(MouseEvent event) {
		// Clicks anywhere else in the row fall through and change nothing.
		if (event.target == fCheckBox) {
			// The browser toggles a checkbox before the click event is dispatched, so checked
			// already holds the new state here.
			if(fCheckBox.checked)
			  fConfiguration.addContainer(fContainer);
			else
			  fConfiguration.removeContainer(fContainer);
			return false;
		}
		return false;
	}

	private void showColorPicker() {
		  ColorPaletteParameters paletteParams = new ColorPaletteParameters();
		  paletteParams.palette = Palette._7x10;
		  // The handler is looked up by its method name, so renaming onColorChange would break the
		  // palette callback.
		  paletteParams.onChange = Functions.getFunction(this, "onColorChange");
		  
		  ColorPalette palette = new ColorPalette(paletteParams);
		  PopupArgs popupParams = new PopupArgs().popup(palette).around(fColorSelector);
		  
		  fViewer.showPopup(popupParams);
		  
		  palette.focus();
	}
	
	/**
	 * Updates the borders first and then records the color, so the view and the configuration get
	 * the same value.
	 */
	private void onColorChange(String value) {
		changeColor(value);
		fConfiguration.setContainerColor(fContainer, value);
	}

	
	/**
	 * Sets both side borders of the container div, so it needs doCreate to have run first.
	 */
	protected void changeColor(String value) {
		fContainerDiv.style.borderLeftColor = value;
		fContainerDiv.style.borderRightColor = value;
	}

}
