/*
 * Shows email template errors inside a MessageBox, with a summary line that gives the error count
 * and a link that toggles a HoverPopup listing each error. postCreate must run before showMessage
 * or hideMessage, because it creates the message box that both of those use. Each showMessage call
 * builds a new summary and a new popup. The popup's open and close callbacks keep fHoverOpen and
 * the link text in step, and the link's click handler reads fHoverOpen to decide whether to open
 * or close. Each popup entry shows a readable type label, an optional line and column, and the
 * escaped detail text.
 */
package com.ibm.team.workitem.web.ui.internal.page.emailtemplates;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.client.dtos.EmailTemplateErrorInfoRestDTO;

public class TemplateErrorMessageBox extends _Widget {

	/**
	 * Created in postCreate; showMessage, hideMessage and the popup placement all use it.
	 */
	private MessageBox fMessageBox;

	/**
	 * Maps the exception type names sent by the server to display labels; the lookup compares the
	 * constant's name() with the incoming string.
	 */
	private enum ExceptionType {
		PARSE_ERROR("Parse error"),
		INVALID_REFERENCE("Invalid reference"),
		METHOD_INVOCATION_EXCEPTION("Method invocation exception"),
		IO_EXCEPTION("IO Exception"),
		EXCEPTION("Exception");

		private final String fLabel;

		private ExceptionType(String label) {
			fLabel = label;
		}

		public String getLabel() {
			return fLabel;
		}
	}

	/**
	 * Set only by the popup's onOpen and onClose callbacks, so it reflects the popup's real state
	 * rather than the clicks on the link.
	 */
	private boolean fHoverOpen = false;
	/**
	 * Holds the popup from the latest showMessage call; close, hideMessage and destroy act only on
	 * this one.
	 */
	private HoverPopup fHoverPopup;


	@Override
	public void postCreate() {
		fMessageBox = new MessageBox();
		dojo.place(fMessageBox.domNode, this.domNode);
	}

	@Override
	public void destroy(boolean preserveDom) {
		// Closes any open popup before the message box and the popup are destroyed.
		close();
		if (fMessageBox != null) {
			fMessageBox.destroy(preserveDom);
		}

		if (fHoverPopup != null) {
			fHoverPopup.destroy(preserveDom);
		}
	}


	/**
	 * exceptions must not be null, because showMessage reads its length; closable is passed
	 * through as the message box's closeable flag.
	 */
	public static class ShowTemplateErrorParams {
		public EmailTemplateErrorInfoRestDTO[] exceptions;
		public boolean closable;

		public ShowTemplateErrorParams() {
		}

		public ShowTemplateErrorParams(EmailTemplateErrorInfoRestDTO[] exceptions) {
			this.exceptions = exceptions;
		}
	}

	public void close() {
		if (fHoverPopup != null) {
			fHoverPopup.close();
		}
	}

	public void showMessage(final ShowTemplateErrorParams args) {
		String message = null;

		// For example, 3 errors give "3 errors in template"; both 1 and 0 errors give "1 error in
		// template".
		if (args.exceptions.length > 1) {
			message = JSStrings.substitute("${0} errors in template", Integer.valueOf(args.exceptions.length));
		} else {
			message = "1 error in template";
		}

		HTMLElement container = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("com-ibm-team-workitem-mailtemplates-error-box"));
		HTMLElement summary = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().innerHTML(Html.escape(message)).className("messageSummary"));
		final HTMLAnchorElement link = dojo.create(HTMLTags.A, new HTMLElement.HTMLElementAttrs().innerHTML("show details").className("detailsLink"));

		container.appendChild(summary);
		summary.appendChild(link);

		HoverPopup.HoverPopupConstructorParameters hoverParams = new HoverPopup.HoverPopupConstructorParameters();
		hoverParams.around = new Node[]{fMessageBox.domNode};
		hoverParams.programmatic = true;
		// The contents are built from the exceptions array captured in args, which ties each popup
		// to the showMessage call that created it.
		hoverParams.createContents = new HoverPopup.ICreateContentsCallback(){
			public Node invoke(HoverPopup hoverPopup) {
				return getHoverBoxContent(args.exceptions);
			}
		};
		hoverParams.onClose = new HoverPopup.ICloseCallback() {
			public void invoke(HoverPopup hoverPopup) {
				fHoverOpen = false;
				link.innerHTML = "show details";
			}
		};
		hoverParams.onOpen = new HoverPopup.IOpenCallback() {
			public void invoke(HoverPopup hoverPopup, long lastOpened) {
				fHoverOpen = true;
				link.innerHTML = "hide details";
			}
		};

		fHoverPopup = new HoverPopup(hoverParams);

		// Each click toggles the popup: it closes it if it is open, otherwise it opens it anchored
		// at the message box node.
		connect(link, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (fHoverOpen) {
					fHoverPopup.close();
				} else {
					fHoverPopup.open(fMessageBox.domNode);
				}
			}
		});

		fMessageBox.showMessage(new MessageBox.ShowMessageParams(container).closeable(args.closable).type(MessageBox.Type.Error));
	}

	/**
	 * Builds one block per error, made of a heading with the type label and position, then the
	 * detail text, with an hr between blocks but not after the last; for example, 3 errors get hr
	 * elements after the first and second only.
	 */
	private Node getHoverBoxContent(EmailTemplateErrorInfoRestDTO[] exceptions) {

		HTMLElement container = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("com-ibm-team-workitem-mailtemplates-error-box" + " hoverContent"));

		for(int i = 0; i < exceptions.length; i++) {
			EmailTemplateErrorInfoRestDTO exception = exceptions[i];

			HTMLElement e = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("exception"));

			HTMLElement caption = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("heading"));

			dojo.place(dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().innerHTML(Html.escape(getExceptionTypeLabel(exception.exceptionType))).className("type")), caption);
			
			String positionInfo = getPosInfo(exception);
			if (positionInfo.length() > 0) {
				HTMLElement position = dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().innerHTML("(" + positionInfo + ")").className("position-info"));
				dojo.place(position, caption);
			}
			
			dojo.place(caption, e);

			// The text is escaped first and the newlines are replaced afterwards, so the inserted
			// br tags stay as markup; for example, "a\nb" becomes "a<br/>b".
			String content = Html.escape(exception.additionalInfo);
			while(content.indexOf("\n") > -1) {
				content = content.replace("\n", "<br/>");
			}

			HTMLElement contentElement = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().innerHTML(content).className("additional-info"));

			dojo.place(contentElement, e);

			if (i < exceptions.length - 1) {
				dojo.place(dojo.create("hr", new HTMLElement.HTMLElementAttrs()), e);
			}

			dojo.place(e, container);
		}

		return container;
	}

	private String getPosInfo(EmailTemplateErrorInfoRestDTO exception) {

		if (exception.line == 0 && exception.column == 0) {
			return "";
		}
		
		return JSStrings.substitute("Line ${0}, Column ${1}", new Object[] {Integer.valueOf(exception.line), Integer.valueOf(exception.column)});
		
	}

	/**
	 * Closes the popup only when it is open, then hides the message box.
	 */
	public void hideMessage() {
		if (fHoverOpen) {
			fHoverPopup.close();
		}
		fMessageBox.hideMessage();
	}

	/**
	 * A type name that matches no constant is returned unchanged, so, for example, "FOO" is shown
	 * as "FOO".
	 */
	private String getExceptionTypeLabel(String exceptionType) {

		for(ExceptionType e : ExceptionType.values()) {
			if (e.name().equals(exceptionType)) {
				return e.getLabel();
			}
		}

		return exceptionType;
	}

}
