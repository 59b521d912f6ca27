/*
 * Renders and edits one colour rule row in a grid. Each row shows a coloured swatch holding an
 * editable name and a colour selector, a quick-query expression field with content assist, a
 * sample label and hover help. Clicks and F2 or Enter on the name start an in-place edit inside a
 * viewer edit session, and on the selector they open a palette popup. Every accepted change is
 * written into the description and then handed back to the owning input, either a colour filters
 * list or plan mode edit data. The parser drives proposals, sample text and error hovers.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.ColorPalette;
import com.ibm.jdojo.dijit.popup;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLLabelElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.app.ua.PageHoverHelp;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.common.planning.IColorizeDescription;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryParser;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryProposal;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.PlanCellUtils;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor;
import com.ibm.team.apt.web.ui.internal.viewlet.internal.ColorFiltersList;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.widgets.ContentAssistField;
import com.ibm.team.rtc.foundation.web.ui.widgets.InfoLink2;

public class ColorizeCell extends AbstractGadget implements IMouseClickHandler, IKeyboardHandler {
	
	private HTMLElement fColorContainer;
	private HTMLElement fSelectorContainer;
	private HTMLElement fNameContainer;
	private HTMLElement fErrorContainer;
	
	private InPlaceLabelEditor fNameEditor;
	private ContentAssistField fContentAssistField;
	private QuickQueryParser fParser;
    private IColorizeDescription fDescription;
	private HTMLLabelElement fExpressionAid;
	private InfoLink2 fInfoLinkIcon;
	
	protected Object fInput;;
	
	public ColorizeCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
		assert fItem instanceof IColorizeDescription;
		if(Types.isInstance(fInput, ColorFiltersList.class)){
			fInput= (ColorFiltersList) viewer.getViewModel().getInput();
			fParser = new QuickQueryParser(((ColorFiltersList) fInput).quickQueryDefinition);
		} else {
			fInput= (PlanModeConfigWidget.PlanModeEditData) viewer.getViewModel().getInput();
			fParser = new QuickQueryParser(((PlanModeConfigWidget.PlanModeEditData) fInput).quickQueryDefinition);
		}
		// The parser may report a null sample; it becomes an empty string so showSampleMessage can
		// call length() and clear the label.
		fParser.setSampleCallback(new QuickQueryParser.IInstantAttributeListener(){
			@Override
			public void showSamples(String sample) {
		        sample= sample==null ? "" : sample;
		        showSampleMessage(sample);
		    }
		});
		// The row's item is kept as a colorize description for the label, colour and expression
		// reads and writes below.
		fDescription = (IColorizeDescription)fItem;
	}
	
	@Override
	protected void doFillCellContent(HTMLElement container) {
		dojo.addClass(container, "com-ibm-team-apt-web-ui-internal-editor-config-ColorizeCell");
		dojo.addClass(container, "optionElement");
		// One text colour, derived from the rule's colour, is used for the name and the selector
		// so both match on the swatch.
		String foregroundColor = PlanCellUtils.getTextColor(fDescription.getColor());
		
		fColorContainer = (HTMLElement)dojo.create(HTMLTags.DIV, null, container);
		dojo.addClass(fColorContainer, "colorContainer");
		fColorContainer.style.background = fDescription.getColor();
		
		fNameContainer = (HTMLElement)dojo.create(HTMLTags.DIV, null, fColorContainer);
		fNameContainer.style.color = foregroundColor;
		fNameContainer.appendChild(dojo.doc.createTextNode(fDescription.getLabel()));
		// Change and end handlers are looked up by method name, so renaming onNameChange or
		// onNameEditEnd breaks the editor silently.
		InPlaceLabelEditor.InPlaceLabelEditorAttrs editorAttrs = new InPlaceLabelEditor.InPlaceLabelEditorAttrs(fNameContainer, Functions.getFunction(this, "onNameChange"));
		editorAttrs.fEditEndHandler = Functions.getFunction(this, "onNameEditEnd");
		fNameEditor = new InPlaceLabelEditor(editorAttrs);
		
		fSelectorContainer = (HTMLElement)dojo.create(HTMLTags.DIV, null, fColorContainer);
		dojo.addClass(fSelectorContainer, "selectorContainer");
		fSelectorContainer.style.borderLeftColor = foregroundColor;
		fSelectorContainer.style.color = foregroundColor;
		
		HTMLElement expressionContainer = (HTMLElement)dojo.create(HTMLTags.DIV, null, container);
		dojo.addClass(expressionContainer, "expressionContainer");
		dojo.addClass(expressionContainer, "inline");
		
		fErrorContainer = (HTMLElement)dojo.create(HTMLTags.DIV, null, expressionContainer);
		
		// The field starts with the stored expression; each edit goes to onExpressionChange, which
		// is also resolved by name.
		ContentAssistField.ContentAssistFieldParameters params = new ContentAssistField.ContentAssistFieldParameters();
		params.initialValue = fDescription.getExpression();
		params.textChangeListener =  Functions.getFunction(this, "onExpressionChange");
		// Maps each parser proposal to a field proposal, using its content as both label and
		// inserted value and keeping its start, end and cursor position.
		params.proposalComputer = new ContentAssistField.IProposalComputer() {
			@Override
			public ContentAssistField.Proposal[] compute(String value, int position) { 
				JSArray<ContentAssistField.Proposal> result = new JSArray<ContentAssistField.Proposal>();
				for(QuickQueryProposal qProposal : fParser.getContentProposals(value, position)){
					ContentAssistField.Proposal proposal = new ContentAssistField.Proposal();
					proposal.label = qProposal.getContent();
					proposal.value = qProposal.getContent();
					proposal.start = qProposal.getStart();
					proposal.end = qProposal.getEnd();
					proposal.cursorPosition = qProposal.getCursorPosition();
					result.push(proposal);
				}
				return result.toArray();
				}
		};
		// Evaluation results are routed to showErrorMessage, which asks the parser for a message
		// and shows it as a hover.
		params.evaluationlistener = new ContentAssistField.IExpressionEvaluationListener() {
			@Override
			public void showError(String value) {
				showErrorMessage(value);
			}
		};
		
		fContentAssistField = new ContentAssistField(params);
		expressionContainer.appendChild(fContentAssistField.domNode);
		
		// Holds the sample text shown by showSampleMessage.
		fExpressionAid = (HTMLLabelElement)dojo.create(HTMLTags.LABEL, new HTMLLabelElement.HTMLLabelElementAttrs(), container);
		
		HTMLElement helpContainer = (HTMLElement)dojo.create(HTMLTags.DIV, null, container);
		dojo.addClass(helpContainer, "inline");
		PageHoverHelp.PageHoverHelpParameters hoverHelpParams = new PageHoverHelp.PageHoverHelpParameters("com.ibm.team.apt.web.ui.plan_colors_field");
		helpContainer.appendChild(new PageHoverHelp(hoverHelpParams).domNode);
		
		((HTMLAnchorElement)fNameContainer).tabIndex = 0;
		((HTMLAnchorElement)fSelectorContainer).tabIndex = 0;
	}
	

	@Override
	protected void doDestroy() {
		// The content assist field is destroyed before the superclass tears down the rest of the
		// cell.
		fContentAssistField.destroy(false);
		super.doDestroy();
	}


	@Override
	public boolean onMouseClick(MouseEvent event) {
		// Returns true only when the click hits the name or the selector. A name edit opens a
		// viewer edit session first, and onNameEditEnd closes it when the editor finishes.
		if(dojo.isDescendant((Element)event.target, fNameContainer)){
			fViewer.onBeginEditSession();
			fNameEditor.startEdit();
			return true;
		}else if (dojo.isDescendant((Element)event.target, fSelectorContainer)){
			showColorPicker();
			return true;
		}
		return false;
	}


	/**
	 * A 7x10 palette shown around the swatch; picking a colour calls onColorChange, again resolved
	 * by name. Focus goes to the palette so it can be used from the keyboard.
	 */
	private void showColorPicker() {
		ColorPalette.ColorPaletteParameters paletteParams = new ColorPalette.ColorPaletteParameters();
		paletteParams.palette = ColorPalette.Palette._7x10;
		paletteParams.onChange = Functions.getFunction(this, "onColorChange");
		ColorPalette palette = new ColorPalette(paletteParams);
		popup.PopupArgs popupParams = new popup.PopupArgs().popup(palette).around(fColorContainer);
		fViewer.showPopup(popupParams);
		palette.focus();
	}


	@Override
	public boolean onKeyDown(KeyboardEvent event) {
		// Same two targets as a mouse click; preventDefault keeps the key from also acting on the
		// page. Any other key, or a target outside both containers, returns false.
		HTMLElement target = (HTMLElement)event.target;
		if(dojo.isDescendant(target, fNameContainer)){
			// F2 or Enter
			if(113 == event.keyCode || 13 == event.keyCode){
				fViewer.onBeginEditSession();
				event.preventDefault();
				fNameEditor.startEdit();
				return true;
			}
		} else if(dojo.isDescendant(target, fSelectorContainer)){
			// F2 or Enter
			if(113 == event.keyCode || 13 == event.keyCode){
				event.preventDefault();
				showColorPicker();
				return true;
			} 
		}
		return false;
	}


	@SuppressWarnings("unused")
	private String onNameChange(String newName, String oldName) {
		String value = dojo.trim(newName);
		if(value.length()==0){
			return oldName;
		}else{
			if((value) != oldName){
				// After the label changes, the same item is passed as both old and new element so
				// the owner learns it changed.
				fDescription.setLabel(value);
				if(Types.isInstance(fInput, ColorFiltersList.class)){
					((ColorFiltersList) fInput).replaceColorFilter(fItem, fItem);
				}else{
					((PlanModeConfigWidget.PlanModeEditData) fInput).planMode.replaceConfigurationElement(fItem, fItem);
				}
			}
		    return newName;
		}
	}
	
	@SuppressWarnings("unused")
	private void onNameEditEnd(boolean changed) {
		fViewer.onEndEditSession(changed);
	}
	
	@SuppressWarnings("unused")
	private void onColorChange(String color) {
		// The owner is updated only when the picked colour differs from the stored one.
		if(color != fDescription.getColor()){
			fDescription.setColor(color);
			
			if(Types.isInstance(fInput, ColorFiltersList.class)){
				((ColorFiltersList) fInput).replaceColorFilter(fItem, fItem);
			}else{
				((PlanModeConfigWidget.PlanModeEditData) fInput).planMode.replaceConfigurationElement(fItem, fItem);
			}

		}
	}
	/**
	 * Stores a changed expression and, as with names and colours, passes the same item back to the
	 * owner.
	 */
	private void onExpressionChange(String newExpression) {
	    if (newExpression != fDescription.getExpression()) {
	    	fDescription.setExpression(newExpression);
	    	if(Types.isInstance(fInput, ColorFiltersList.class)){
	    		((ColorFiltersList) fInput).replaceColorFilter(fItem, fItem);
			}else{
	    		((PlanModeConfigWidget.PlanModeEditData) fInput).planMode.replaceConfigurationElement(fItem, fItem);
			}
	    }
	}
	
	
    /**
     * Shows the sample text of the expression in the expression aid label.
     */
    private void showSampleMessage(String sample) {
        // The sample-text class is present only while there is a sample; an empty sample removes
        // it and leaves the label blank.
        if (sample.length()>0) {
        	if(!dojo.hasClass(fExpressionAid, "sample-text")){
        		dojo.addClass(fExpressionAid, "sample-text");
        	}
        } else {
        	if(dojo.hasClass(fExpressionAid, "sample-text")){
        		dojo.removeClass(fExpressionAid, "sample-text");
        	}
        }
        // Clearing and then adding a text node means the sample is shown as literal text.
        fExpressionAid.innerHTML = "";
        fExpressionAid.appendChild(dojo.doc.createTextNode(sample));
    }

    /**
     * Shows an info icon with the evaluation message as hover, if the expression yields one.
     */
	private void showErrorMessage(String input) {
		// A null result from the parser means no message and nothing changes. Otherwise a new icon
		// span is added and any earlier info link is destroyed before a new one hovers the message
		// below the icon.
		String message = fParser.evaluateExpression(input);
		if (message != null){
			HTMLElement iconSpan = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("iconInfo"), fErrorContainer);
			if (fInfoLinkIcon != null) {
				fInfoLinkIcon.destroy(false);
			}
			HoverPopup.HoverPopupConstructorParameters hoverParams = new HoverPopup.HoverPopupConstructorParameters();
			hoverParams.around = new Node[] {iconSpan};
			hoverParams.orientation = HoverPopup.Orientation.BOTTOM;					
			hoverParams.html = message;
			fInfoLinkIcon = new InfoLink2(iconSpan, hoverParams);
		}
	}

}
