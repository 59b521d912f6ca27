/*
 * Extends the configuration-element combo cell with a text field for the element's expression
 * parameter. The field offers content assist, sample text and error hovers, all driven by a
 * QuickQueryParser built from the input's quick query definition. Typed text is written back to
 * the element's expression parameter, and the same element reference is then passed through
 * replaceConfigurationElement. The parser's sample callback, set in the constructor, writes into
 * the label that doFillCellContent creates. doDestroy tears down the field before the base cell.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLLabelElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.app.ua.PageHoverHelp;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryParser;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryProposal;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.widgets.ContentAssistField;
import com.ibm.team.rtc.foundation.web.ui.widgets.InfoLink2;

public class ExpressionFilterCell extends ConfigurationElementCell {

	/**
	 * Parameter key used for the field's initial value, the change check and the write-back.
	 */
	private static final String PARAM_EXPRESSION= "expression"; //$NON-NLS-1$

	private final QuickQueryParser fParser;
	private final IConfigurationElement fElement;
	private HTMLLabelElement fExpressionAid;
	private HTMLElement fErrorContainer;
	private InfoLink2 fInfoLinkIcon;

	private ContentAssistField fContentAssistField;

	public ExpressionFilterCell(IPropertyColumn column, IViewEntry<? extends IMappable> item, GridViewer viewer) {
		super(column, item, viewer);
		fParser= new QuickQueryParser(fInput.quickQueryDefinition);
		fElement = (IConfigurationElement)fItem;
		fParser.setSampleCallback(new QuickQueryParser.IInstantAttributeListener() {

				@Override
				public void showSamples(String samples) {
					// A null sample becomes empty text, so showSampleMessage can test its length
					// and clear the label.
					samples= samples == null? "" : samples; //$NON-NLS-1$
					showSampleMessage(samples);
				}
			});

	}

	@Override
	protected void doFillCellContent(HTMLElement container) {
		// The base combo is built first, so the expression box follows it in the container.
		super.doFillCellContent(container);

		// This is the container for the error icon, the ContentAssistField and the sample label
		HTMLElement contentAssistContainer= (HTMLElement)dojo.create(HTMLTags.DIV, null, container);
		dojo.addClass(contentAssistContainer, "expressionContainer"); //$NON-NLS-1$
		dojo.addClass(contentAssistContainer, "inline"); //$NON-NLS-1$

		fErrorContainer= (HTMLElement)dojo.create(HTMLTags.DIV, null, contentAssistContainer);

		ContentAssistField.ContentAssistFieldParameters params= new ContentAssistField.ContentAssistFieldParameters();
		params.initialValue= fElement.getParameter(PARAM_EXPRESSION);
		// Maps each parser proposal to a field proposal, using its content as both the label and
		// the inserted value and keeping its start, end and cursor position.
		params.proposalComputer= new ContentAssistField.IProposalComputer() {
			@Override
			public ContentAssistField.Proposal[] compute(String value, int position) {

				JSArray<ContentAssistField.Proposal> result= new JSArray<ContentAssistField.Proposal>();

				for (QuickQueryProposal qProposal : fParser.getContentProposals(value, position)) {
					ContentAssistField.Proposal proposal= new ContentAssistField.Proposal();
					proposal.label= qProposal.getContent();
					proposal.value= qProposal.getContent();
					proposal.start= qProposal.getStart();
					proposal.end= qProposal.getEnd();
					proposal.cursorPosition= qProposal.getCursorPosition();
					result.push(proposal);
				}

				return result.toArray();
			}
		};

		params.textChangeListener= new ContentAssistField.ITextChangeListener() {

			@Override
			public void onTextChanged(String newValue) {
				// Writes only when the text differs from the stored parameter. The element is
				// changed in place and then handed to replaceConfigurationElement as both the old
				// and the new element.
				if (newValue != fElement.getParameter(PARAM_EXPRESSION)) {
					fElement.setParameter(PARAM_EXPRESSION, newValue);
					fInput.planMode.replaceConfigurationElement(fItem, fItem);
				}
			}
		};
		params.evaluationlistener= new ContentAssistField.IExpressionEvaluationListener() {

			@Override
			public void showError(String newValue) {
				showErrorMessage(newValue);
			}
		};

		fContentAssistField= new ContentAssistField(params);
		contentAssistContainer.appendChild(fContentAssistField.domNode);

		fExpressionAid= (HTMLLabelElement)dojo.create(HTMLTags.LABEL, new HTMLLabelElement.HTMLLabelElementAttrs(), contentAssistContainer);

		// This container holds the hover help.
		HTMLElement helpContainer= (HTMLElement)dojo.create(HTMLTags.DIV, null, container);
		dojo.addClass(helpContainer, "inline"); //$NON-NLS-1$
		PageHoverHelp.PageHoverHelpParameters hoverHelpParams= new PageHoverHelp.PageHoverHelpParameters("com.ibm.team.apt.web.ui.plan_colors_field"); //$NON-NLS-1$
		helpContainer.appendChild(new PageHoverHelp(hoverHelpParams).domNode);

	}

	@Override
	protected void doDestroy() {
		fContentAssistField.destroy(false);
		super.doDestroy();
	}

	/**
	 * Adds the sample-text style only for non-empty samples. The label's inner HTML is set to the
	 * samples, so any markup in them is rendered.
	 */
	private void showSampleMessage(String samples) {
		if (samples.length() > 0) {
			dojo.addClass(fExpressionAid, "sample-text"); //$NON-NLS-1$
		} else {
			dojo.removeClass(fExpressionAid, "sample-text"); //$NON-NLS-1$
		}
		fExpressionAid.innerHTML = samples;
	}

	private void showErrorMessage(String newValue) {
		// A null message from evaluateExpression adds nothing to the error container.
		String message = fParser.evaluateExpression(newValue);

		if (message != null) {
			HTMLElement iconSpan= (HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("iconInfo"), fErrorContainer); //$NON-NLS-1$
			// Only one InfoLink2 is kept: the previous one is destroyed before a new one is built
			// around the new icon span.
			if (fInfoLinkIcon != null) {
				fInfoLinkIcon.destroy(false);
			}
			HoverPopup.HoverPopupConstructorParameters hoverParams = new HoverPopup.HoverPopupConstructorParameters();
			hoverParams.around = new Node[]{iconSpan};
			// The popup is anchored around the icon, opens below it and shows the parser's message
			// as HTML.
			hoverParams.orientation = HoverPopup.Orientation.BOTTOM;
			hoverParams.html = message;
			fInfoLinkIcon = new InfoLink2(iconSpan, hoverParams);

		}

	}
}
