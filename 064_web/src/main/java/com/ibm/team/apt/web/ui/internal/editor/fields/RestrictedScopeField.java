/*
 * Builds a table row where the user edits a plan scope expression with content assist, and
 * converts between stored scope values and expression text through a ScopeTransformer. create must
 * run first: it makes the row and the header cell with the label and help hover. initValue then
 * converts the incoming value to expression text and appends the editor cell, so the label sits
 * before the editor. Each edit, whether typed or sent through triggerChange, goes through one text
 * listener that stores the raw text, notifies the owner and sets the changed flag. getValue
 * converts that text back with the transformer.
 */
package com.ibm.team.apt.web.ui.internal.editor.fields;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.ui.essentials.IPlanModelContext;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryProposal;
import com.ibm.team.apt.web.ui.internal.editor.scope.IScopeTransformer;
import com.ibm.team.apt.web.ui.internal.editor.scope.ScopeTransformer;
import com.ibm.team.rtc.foundation.web.ui.widgets.ContentAssistField;
import com.ibm.team.rtc.foundation.web.ui.widgets.InfoLink2;

/**
 * Table row field with content assist for entering a plan scope expression.
 */
public class RestrictedScopeField extends DojoObject implements IField<String> {

	private static final String LABEL_MESSAGE = "Plan Scope:"; //$NON-NLS-1$
	private static final String CELL_CLASS = "cell"; //$NON-NLS-1$
	private static final String LABEL_CLASS = "restricted-scope-label"; //$NON-NLS-1$
	private static final String EMPHASIS_CLASS = "restricted-scope-emphasis"; //$NON-NLS-1$

	/**
	 * Shared by the content assist field and triggerChange, so programmatic and typed edits update
	 * state the same way.
	 */
	private final ContentAssistField.ITextChangeListener fTextChangeListener;
	private final IFieldChanged fChangeCallback;
	private final IScopeTransformer<String, String> fScopeTransformer;

	/**
	 * Holds expression text, not the converted value: initValue stores the transformer's
	 * expression form and the listener stores raw typed text.
	 */
	private String fValue;
	/**
	 * Stays null until initValue runs; isSet and updateEditable test it to tell whether the editor
	 * cell exists yet.
	 */
	private ContentAssistField fContentAssist;
	private HTMLElement fElement;
	private InfoLink2 fInfoLink;
	private boolean fIsChanged;
	/**
	 * Defaults to false, so the editor starts read-only unless setEditable(true) is called.
	 */
	private boolean fIsEditable;

	public RestrictedScopeField(IFieldChanged onChange, IPlanModelContext planModelContext)
	{
		fChangeCallback = onChange;
		fTextChangeListener = createTextChangeListener();
		fScopeTransformer = new ScopeTransformer(planModelContext);
	}

	@Override
	public HTMLElement create() {
		// Repeated calls return the same row, so the label header is only built once.
		if (fElement == null) {
			fElement = (HTMLElement)dojo.create(HTMLTags.TR);
			createLabel(fElement);
		}
		return fElement;
	}

	@Override
	public String getValue() {
		// Converts the current expression text back through the transformer on every call rather
		// than caching a result.
		return fScopeTransformer.toObject(fValue);
	}

	/**
	 * Expects create to have run, because the new cell is appended to fElement; calling it twice
	 * would append a second editor cell.
	 */
	public void initValue(String value) {
		fValue = fScopeTransformer.toExpression(value);
		createContentAssistTableCell(fElement, fValue);
		// Applies any editable state set before the editor existed, since setEditable could not
		// reach a null content assist field earlier.
		updateEditable();
	}

	@Override
	public boolean isSet() {
		// True only once initValue has built the content assist field; the value itself is not
		// checked.
		if (fContentAssist != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isChanged() {
		return fIsChanged;
	}

	/**
	 * Relies on both initValue and create having run, since both widgets are dereferenced without
	 * null checks.
	 */
	public void destroy(boolean preserveDom){
		fContentAssist.destroy(preserveDom);
		fInfoLink.destroy(preserveDom);
	}

	public void setEditable(boolean editable) {
		fIsEditable = editable;
		// Remembers the flag even when no editor exists yet; initValue applies it later.
		updateEditable();
	}
	
	public void triggerChange(String newValue){
		fTextChangeListener.onTextChanged(newValue);
	}

	/**
	 * Skips the update before initValue; the stored flag is applied once the editor is created.
	 */
	private void updateEditable() {
		if (fContentAssist != null) {
			fContentAssist.setEditable(fIsEditable);
		}
	}

	private void createContentAssistTableCell(HTMLElement container, String initialValue) {
		// The editor cell carries the same cell class and row scope as the label header built in
		// createLabel.
		HTMLElement tableCell = (HTMLElement)dojo.create(HTMLTags.TD, new HTMLElement.HTMLElementAttrs().className(CELL_CLASS), container);
		tableCell.setAttribute("scope", "row"); //$NON-NLS-1$ //$NON-NLS-2$
		ContentAssistField.ContentAssistFieldParameters params = createContentAssistParams(initialValue, tableCell);
		
		fContentAssist = createContentAssistField(params);
	}
	
	/**
	 * Protected so a subclass can supply a different ContentAssistField built from the same
	 * parameters.
	 */
	protected ContentAssistField createContentAssistField(ContentAssistField.ContentAssistFieldParameters params){
			ContentAssistField contentAssist = new ContentAssistField(params);
		return contentAssist;
	}

	private ContentAssistField.ContentAssistFieldParameters createContentAssistParams(String initialValue, HTMLElement tableCell) {
		ContentAssistField.ContentAssistFieldParameters params = new ContentAssistField.ContentAssistFieldParameters();
		params.domNode = tableCell;
		params.initialValue = initialValue;
		// Passing the shared listener makes every keystroke update fValue and the changed flag.
		params.textChangeListener = fTextChangeListener;
		params.proposalComputer = createProposalComputer();
		return params;
	}

	private void createLabel(HTMLElement container) {
		HTMLElement tableHeader = (HTMLElement)dojo.create(HTMLTags.TH, new HTMLElement.HTMLElementAttrs().className(CELL_CLASS), container);
		tableHeader.setAttribute("scope", "row"); //$NON-NLS-1$ //$NON-NLS-2$
		// The header gets both the shared cell class and labelCell, so it can be styled apart from
		// the editor cell.
		dojo.addClass(tableHeader, "labelCell"); //$NON-NLS-1$

		HTMLElement label = (HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs(), tableHeader);
		dojo.addClass(label, LABEL_CLASS);
		dojo.addClass(label, "sec-label"); //$NON-NLS-1$
		createInfoLink(label);
	}

	private void createInfoLink(HTMLElement parent) {
		// The label text is placed before the info link is built on the same span, so the text
		// comes first inside it.
		dojo.place(dojo.doc.createTextNode(LABEL_MESSAGE), parent);
		HoverPopup.HoverPopupConstructorParameters hoverParams = new HoverPopup.HoverPopupConstructorParameters();
		// The hover is anchored around the label span and opens below it, showing the help HTML
		// built by HelpMessageBuilder.
		hoverParams.around = new Node[] {parent};
		hoverParams.orientation = HoverPopup.Orientation.BOTTOM;
		hoverParams.html = (new HelpMessageBuilder()).getHTML();
		fInfoLink = new InfoLink2(parent, hoverParams);
	}

	private ContentAssistField.IProposalComputer createProposalComputer() {
		return new ContentAssistField.IProposalComputer() {
			@Override
			public ContentAssistField.Proposal[] compute(String input, int offset) {
				JSArray<ContentAssistField.Proposal> result = new JSArray<ContentAssistField.Proposal>();
				
				QuickQueryProposal[] qProposals = fScopeTransformer.getProposals(input, offset);
				for	(QuickQueryProposal qProposal :  qProposals) {
					ContentAssistField.Proposal proposal = new ContentAssistField.Proposal();
					proposal.label = qProposal.getContent();
					proposal.value = qProposal.getContent();
					proposal.start = qProposal.getStart();
					proposal.end = qProposal.getEnd();
					proposal.cursorPosition = qProposal.getCursorPosition();
					
					result.push(proposal);
				}
				
				return (ContentAssistField.Proposal[]) result.toArray();
			}
		};
	}

	private ContentAssistField.ITextChangeListener createTextChangeListener() {
		return new ContentAssistField.ITextChangeListener() {
			@Override
			public void onTextChanged(String newValue) {
				// Stores the text unconverted; conversion happens only when getValue is called.
				fValue = newValue;
				if (fChangeCallback != null) {
					fChangeCallback.fieldChanged();
				}
				// Set after the callback runs and never reset here, so once any edit happens
				// isChanged stays true.
				fIsChanged = true;
			}
		};
	}

	/**
	 * Assembles the help text shown in the label hover, with each inserted term wrapped in an
	 * emphasis span.
	 */
	public static class HelpMessageBuilder extends DojoObject {

		private static final String EXPRESSION_FORMAT = "${0}:${1}"; //$NON-NLS-1$
		// Description message with holes for strings. The holes must be in the order they are used.
		private static final String EXPLANATION_FORMAT = "Use this field to display specific work items. Expressions must follow the syntax of '${0}', where attribute is '${1}', '${2}' or '${3}'. Expressions can be combined, or they can be negated with an exclamation point (${4}) before the expression."; //$NON-NLS-1$
		private static final String ATTRIBUTE_MESSAGE = "attribute"; //$NON-NLS-1$
		private static final String VALUE_MESSAGE = "value"; //$NON-NLS-1$

		public String getHTML() {
			// The first argument fills ${0} and the array fills ${1} to ${4} in order, so ${0}
			// receives the emphasized example "attribute:value" and the rest receive type, state,
			// filedAgainst and the exclamation point.
			return NLS.bind(EXPLANATION_FORMAT,
					wrapInEmphasizedSpan(buildTranslatedSyntaxExample()),
					new Object[] {
							wrapInEmphasizedSpan("type"), //$NON-NLS-1$
							wrapInEmphasizedSpan("state"), //$NON-NLS-1$
							wrapInEmphasizedSpan("filedAgainst"), //$NON-NLS-1$
							wrapInEmphasizedSpan("!") //$NON-NLS-1$
					});
		}

		private String buildTranslatedSyntaxExample() {
			// With ATTRIBUTE_MESSAGE and VALUE_MESSAGE, the format gives "attribute:value".
			return NLS.bind(EXPRESSION_FORMAT,
					ATTRIBUTE_MESSAGE,
					new Object[] {VALUE_MESSAGE});
		}

		private String wrapInEmphasizedSpan(String content){
			HTMLElement container = (HTMLElement)dojo.create(HTMLTags.DIV);
			HTMLElement span = (HTMLElement)dojo.create(HTMLTags.SPAN,
					new HTMLElement.HTMLElementAttrs().className(EMPHASIS_CLASS),
					container);
			// Setting textContent and then reading innerHTML yields span markup in which the
			// content is escaped as text rather than parsed as HTML.
			span.textContent = content;
			return container.innerHTML;
		}
	}
}
