/*
 * Shows "Error" in a grid cell whose value could not be displayed, and explains the failure in a
 * tooltip. doCreateCellContent builds the text span and keeps it in fTextContainer. onTooltip
 * answers only for that span, unwraps a JavaScriptException to the thrown value, and renders its
 * escaped message and stack trace as HTML. The stack trace is a JSError's "stack" property with
 * line breaks turned into <br /> tags.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

class ErrorCellGadget extends CellGadget implements ITooltipListener {

	private final Exception fException;
	private HTMLElement fTextContainer;

	public ErrorCellGadget(final Exception exception, final IPropertyColumn column, final IViewEntry<? extends IMappable> rowEntry, final GridViewer viewer) {
		super(column, rowEntry, viewer);
		this.fException = exception;
	}

	@Override
	protected void doCreateCellContent(final HTMLElement cellContainer) {
		dojo.addClass(cellContainer, "gridCellError");
		final HTMLElement message = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("message label"), cellContainer);
		// Kept so that onTooltip can recognise its own element by identity.
		this.fTextContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("inner"), message);

		final String errorText = "Error";
		dojo.place(dojo.doc.createTextNode(errorText), this.fTextContainer);
	}

	/*
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.ITooltipListener#onTooltip(com.ibm.jdojo.dom.HTMLElement)
	 */
	public TooltipParameters onTooltip(final HTMLElement element) {
		TooltipParameters result = null;
		// Tooltip requests for any other element get null, so this gadget adds no tooltip to them.
		if (element == this.fTextContainer) {
			result = new TooltipParameters();
			result.around = this.fTextContainer;
			Object exception = this.fException;
			// The wrapped JavaScript value is used, since only a JSError yields a message and
			// stack.
			if (exception instanceof JavaScriptException) {
				exception = ((JavaScriptException) exception).getThrown();
			}
			String message = "";
			String stackTrace = "";
			// For any other value, the message and trace stay empty and the tooltip shows only the
			// title.
			if (exception instanceof JSError) {
				final JSError error = (JSError) exception;
				message = escapeHtml(error.toString());
				// The stack is used only when it is a string; after escaping, each newline becomes
				// "<br />" so the trace keeps its line layout in HTML.
				if (Properties.isString(error, "stack")) {
					stackTrace = JSStrings //
							.replace(escapeHtml((String) Properties.getProperty(error, "stack")), new JSRegExp("\\n", "g"), "<br />");
				}
			}
			final String title = "Error occured while displaying value";
			result.html = new StringBuilder() //
					.append("<div class='com-ibm-team-rtc-foundation-web-ui-gridviewer-ErrorCellGadget'>").append("<div class='title'>") //
					.append(title) //
					.append("</div>").append("<div class='message'>") //
					.append(message) //
					.append("</div>").append("<div class='trace'>") //
					.append(stackTrace) //
					.append("</div>").append("</div>") //
					.toString();
		}
		return result;
	}

	// error text is inserted into tooltip markup, so markup characters must be escaped
	private static String escapeHtml(final String text) {
		// "&" must go first, or the entities added below would be escaped again: "<" would end up
		// as "&amp;lt;".
		String result = JSStrings.replace(text, new JSRegExp("&", "g"), "&amp;");
		// For example, a<b>"c" becomes a&lt;b&gt;&quot;c&quot;.
		result = JSStrings.replace(result, new JSRegExp("<", "g"), "&lt;");
		result = JSStrings.replace(result, new JSRegExp(">", "g"), "&gt;");
		result = JSStrings.replace(result, new JSRegExp("\"", "g"), "&quot;");
		result = JSStrings.replace(result, new JSRegExp("'", "g"), "&#39;");
		return result;
	}

}
