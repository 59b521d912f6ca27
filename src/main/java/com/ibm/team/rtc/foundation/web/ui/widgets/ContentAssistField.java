/*
 * Provides a text input widget that offers completion proposals in a popup list. Key presses in
 * the input either handle popup navigation or run the proposal computer, at once or after a delay.
 * The results fill a select element inside ProposalPopup, which is shown around the input.
 * Choosing a proposal with Enter or a click calls back into applyProposal, which splices the
 * proposal value into the text. On blur, the text change listener is notified after a short delay
 * unless focus has moved into the list; both widgets keep their own focus flag, and the field owns
 * the timer and popup handle.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dijit.popup;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.util.PopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.util.SelectablePopupMenuManager;

public class ContentAssistField extends _Widget {

	/**
	 * Holds proposals in an eight-row select element, keeps each Proposal on its option element,
	 * and passes the chosen one to the selection listener.
	 */
	static class ProposalPopup extends _Widget {

		private static class ProposalPopupParameters extends _Widget._WidgetParameters {
			public IProposalSelectionListener proposalSelectionListener;
			public HTMLInputElement text;
		}

		/**
		 * Property key under which each option element stores its Proposal object, read back on
		 * click or Enter.
		 */
		private static final String PROPOSAL = "__proposal"; //$NON-NLS-1$
		/**
		 * Set by the select's focus and blur events; the field's blur timer reads it to tell
		 * whether focus only moved into the list.
		 */
		boolean fHasFocus;
		HTMLSelectElement fSelectElement;
		IProposalSelectionListener fProposalSelectionListener;
		HTMLInputElement fText;

		interface IProposalSelectionListener extends IJSFunction {
			void onProposal(Proposal proposal);
		}

		public ProposalPopup(ProposalPopupParameters params) {
			super(params);
			fProposalSelectionListener = params.proposalSelectionListener;
			fText = params.text;
		}

		@Override
		public void postCreate() {
			dojo.addClass(domNode, "com-ibm-team-rtc-foundation-web-ui-widgets-ContentAssistField"); //$NON-NLS-1$
			fSelectElement = (HTMLSelectElement) dojo.create(HTMLTags.SELECT,
					new HTMLSelectElement.HTMLSelectElementAttrs().size(8), domNode);
			dojo.addClass(fSelectElement, "width-input"); //$NON-NLS-1$
			// Handles Enter to choose the highlighted option, sends printable characters back to
			// the input, and turns backspace into deleting the input's last character.
			connect(fSelectElement, KeyboardEventType.KEY_PRESS,
					new IEventHandler<KeyboardEvent>() {

						public void handle(KeyboardEvent event) {
							int idx = fSelectElement.selectedIndex;
							int keyCode = event.keyCode;
							switch (keyCode) {
							case 13: {
								// An index of -1 means no option is highlighted, so Enter keeps
								// its default behaviour.
								if (idx != -1) {
									event.preventDefault();
									selectProposalAtLocation(idx);
								}
								break;
							}
							}
							// Checks the typed character's code point against 48..122, so for
							// example 'a' (97) moves focus back to the input.
							if (isCharacterOrDigit(event.keyChar.codePointAt(0))) {
								dijit.focus(fText);
								// Only in these three browsers is the character appended here;
								// elsewhere the code relies on the focus change alone.
								if (dojo.isFF() || dojo.isChrome() || dojo.isSafari()) {
									fText.value = fText.value + event.keyChar;
								}
							}
							keyCode = event.keyCode;
							switch (keyCode) {
							// Backspace: the default action is suppressed and slice(0, -1) drops
							// the last character, so "abc" becomes "ab" and an empty value stays
							// empty.
							case 8: {
								event.preventDefault();
								dijit.focus(fText);
								String newString = JSStrings.slice(fText.value, 0, -1);
								fText.value = newString;
								break;
							}
							}
						}
					});
			connect(fSelectElement, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {

				public void handle(MouseEvent event) {
					HTMLOptionElement optionElement;
					// In IE the click target is the select itself, so the option is found by
					// selectedIndex; other browsers report the clicked option as the target.
					if (dojo.isIE()) {
						HTMLSelectElement selectElement = (HTMLSelectElement) event.target;
						optionElement = (HTMLOptionElement) selectElement.options
								.item(selectElement.selectedIndex);
					} else {
						optionElement = (HTMLOptionElement) event.target;
					}
					Proposal proposal = (Proposal) com.ibm.jdojo.lang.reflection.Properties
							.getProperty(optionElement, PROPOSAL);
					if (fProposalSelectionListener != null) {
						fProposalSelectionListener.onProposal(proposal);
					}
				}
			});
			connect(fSelectElement, EventType.FOCUS, new IEventHandler<Event>() {

				public void handle(Event event) {
					fHasFocus = true;
				}
			});
			connect(fSelectElement, EventType.BLUR, new IEventHandler<Event>() {

				public void handle(Event event) {
					fHasFocus = false;
				}
			});
		}

		public boolean hasFocus() {
			return fHasFocus;
		}

		public void focus() {
			dijit.focus(fSelectElement);
		}

		/**
		 * Called from the popup close callback so that a closed list is no longer counted as
		 * focused.
		 */
		void onClose() {
			fHasFocus = false;
		}

		/**
		 * An empty array leaves the list and its selection untouched; otherwise the options are
		 * appended after any existing ones and the first row is highlighted.
		 */
		public void add(Proposal[] proposals) {
			if (proposals.length == 0) {
				return;
			}
			for (Proposal proposal : proposals) {
				HTMLOptionElement optionElement = (HTMLOptionElement) dojo.create(
						HTMLTags.OPTION, null, fSelectElement);
				optionElement.appendChild(dojo.doc.createTextNode(proposal.label));
				Properties.setProperty(optionElement, PROPOSAL, proposal);
			}
			fSelectElement.selectedIndex = 0;
		}

		public void clear() {
			// Removes the first child until none remain, emptying the list before a refill.
			while (fSelectElement.childNodes.length > 0) {
				Node node = fSelectElement.childNodes.item(0);
				node.parentNode.removeChild(node);
			}
		}

		/**
		 * Nothing happens when the option carries no proposal or when no listener is set.
		 */
		public void selectProposalAtLocation(int idx) {
			HTMLOptionElement optionElement = (HTMLOptionElement) fSelectElement.options.item(idx);
			Proposal proposal = (Proposal) com.ibm.jdojo.lang.reflection.Properties.getProperty(
					optionElement, PROPOSAL);
			if (proposal != null && fProposalSelectionListener != null) {
				fProposalSelectionListener.onProposal(proposal);
			}
		}

	}

	/**
	 * The value replaces the text from start up to end (end exclusive), and cursorPosition adjusts
	 * the selection after the insertion.
	 */
	public static class Proposal {
		public String label;
		public String value;
		public int start;
		public int end;
		public int cursorPosition;
	}

	public static class ContentAssistFieldParameters extends _Widget._WidgetParameters {
		public String initialValue;
		public IProposalComputer proposalComputer;
		public ITextChangeListener textChangeListener;
		public IExpressionEvaluationListener evaluationlistener;
	}

	public interface IProposalComputer extends IJSFunction {
		Proposal[] compute(String expression, int cursorPosition);
	}

	public interface IExpressionEvaluationListener extends IJSFunction {
		void showError(String message);
	}

	public interface ITextChangeListener extends IJSFunction {
		void onTextChanged(String newValue);
	}

	private ITextChangeListener fTextChangeListener;
	private IProposalComputer fProposalComputer;
	private IExpressionEvaluationListener fEvaluationListener;

	/**
	 * Id of the pending delayed computation; 0 means none has been scheduled yet.
	 */
	private int fTimeoutHandle;
	private String fInitialValue;
	private boolean fHasFocus;
	private ProposalPopup fPopup;

	/**
	 * Null until the popup is first shown; isPopupShown checks for both null and closed.
	 */
	private PopupMenuManager.PopupHandle fPopupHandle;

	protected HTMLInputElement fText;

	public ContentAssistField(ContentAssistFieldParameters params) {
		super(params);
		fInitialValue = params.initialValue != null ? params.initialValue : ""; //$NON-NLS-1$
		fProposalComputer = params.proposalComputer;
		fTextChangeListener = params.textChangeListener;
		fEvaluationListener = params.evaluationlistener;
	}

	@Override
	public void postCreate() {
		dojo.addClass(domNode, "com-ibm-team-rtc-foundation-web-ui-widgets-ContentAssistField");//$NON-NLS-1$
		HTMLElement inputContainer = (HTMLElement) dojo.create(HTMLTags.DIV, null, domNode);
		dojo.addClass(inputContainer, "inputContainer"); //$NON-NLS-1$
		fText = (HTMLInputElement) dojo.create(HTMLTags.INPUT,
				new HTMLInputElement.HTMLInputElementAttrs().type("text").value(fInitialValue), inputContainer); //$NON-NLS-1$
		dojo.addClass(fText, "width-input"); //$NON-NLS-1$
		// Bound with Functions.getFunction so the handler runs as a method of this widget.
		connect(fText, KeyboardEventType.KEY_UP, (IEventHandler) Functions.getFunction(this,
				"doTriggerProposalComputation")); //$NON-NLS-1$
		connect(fText, EventType.FOCUS, new IEventHandler<Event>() {

			public void handle(Event event) {
				fHasFocus = true;
				// If the field is empty when it gains focus, proposals appear after one second.
				if (fText.value.length() == 0) {
					doDeplayedProposalComputation(1000);
				}
			}
		});
		connect(fText, KeyboardEventType.KEY_PRESS, new IEventHandler<KeyboardEvent>() {

			public void handle(KeyboardEvent event) {
				switch (event.keyCode) {
				case 13: {
					event.preventDefault(); // prevent form submit on return
				}
				}
			}
		});
		connect(fText, EventType.BLUR, new IEventHandler<Event>() {

			public void handle(Event event) {
				fHasFocus = false;
				// The 50 ms delay lets focus settle. If focus returned to the input or went into
				// the list, the listener is not notified and the popup stays open.
				BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {

					public void run() {
						if (fHasFocus)
							return;
						if (fTextChangeListener == null)
							return;
						if (!isPopupShown() || !fPopup.hasFocus()) {
							fTextChangeListener.onTextChanged(fText.value);
							if (isPopupShown()) {
								fPopupHandle.close();
							}
						}
					}
				}, 50);
			}
		});
		ProposalPopup.ProposalPopupParameters params = new ProposalPopup.ProposalPopupParameters();
		// Binds applyProposal as the popup's listener, so a choice in the list calls back into
		// this widget.
		params.proposalSelectionListener = (ProposalPopup.IProposalSelectionListener) com.ibm.jdojo.lang.reflection.Functions
				.getFunction(this, "applyProposal"); //$NON-NLS-1$
		params.text = fText;
		fPopup = new ProposalPopup(params);
		if (fEvaluationListener != null) {
			// The evaluation listener receives the initial text through showError right after
			// creation.
			fEvaluationListener.showError(fText.value);
		}
	}

	public void focus() {
		fText.focus();
	}

	public void setEditable(boolean editable) {
		fText.disabled = !editable;
	}

	private void doTriggerProposalComputation(KeyboardEvent event) {
		// Cancelling first means each key release replaces any pending delayed computation.
		cancelPendingComputation();
		if (isPopupShown()) {
			int keyCode = event.keyCode;
			switch (keyCode) {
			// With the popup open, Down moves focus into the list and Escape closes it and
			// refocuses the input.
			case 40: { // arrow down
				fPopup.focus();
				return;
			}
			case 27: { // escape
				fPopupHandle.close();
				dijit.focus(fText);
				return;
			}
			}
			// Keys other than backspace and codes 48..122 end handling here; for example Shift
			// (16) returns, while 'A' (65) recomputes.
			if (keyCode != 8 && !isCharacterOrDigit(keyCode)) {
				switch (keyCode) {
				case 13: { // return
					event.preventDefault();
					// Enter applies the first proposal, then recomputes for the new text, closing
					// the popup when one or no proposal remains.
					fPopup.selectProposalAtLocation(0);
					performProposalComputation();
				}
				}
				return;
			}
			doProposalComputation(); // back space and visible characters
		} else {
			// With no popup open, the computation waits 500 ms, so fast typing triggers only one
			// run.
			doDeplayedProposalComputation(500);
		}
	}

	/**
	 * The inclusive range 48..122 is applied both to key codes on key up and to character code
	 * points on key press.
	 */
	static boolean isCharacterOrDigit(int keyCode) {
		if (keyCode < 48 || keyCode > 122) {
			return false;
		}
		return true;
	}

	private void doProposalComputation() {
		fPopup.clear();
		// Runs only while the input or the list has focus, so a timer that fires after blur only
		// clears the list.
		if (fPopup.hasFocus() || fHasFocus) {
			// Passes the text length as the cursor position, which is the end of the text rather
			// than the caret.
			Proposal[] propsals = fProposalComputer.compute(fText.value, fText.value.length());
			if (propsals.length > 0) {
				fPopup.add(propsals);
				if (!isPopupShown()) {
					// The popup is opened once; later computations refill the same list in place.
					fPopupHandle = SelectablePopupMenuManager.INSTANCE.show(new popup.PopupArgs()
							.around(fText).popup(fPopup).onClose(new popup.IPopupCallback() {
								public void run() {
									fPopup.onClose();
								}
							}));
				}
			} else {
				if (isPopupShown()) {
					fPopupHandle.close();
				}
			}
		}
	}

	/**
	 * Target of the delayed timer. After refilling, it asks the computer again and closes the
	 * popup when at most one proposal comes back.
	 */
	private void performProposalComputation() {
		doProposalComputation();
		if (isPopupShown()
				&& fProposalComputer.compute(fText.value, fText.value.length()).length <= 1) {
			fPopupHandle.close();
		}
	}

	private void doDeplayedProposalComputation(int millies) {
		cancelPendingComputation();
		// Replaces any pending run with performProposalComputation after millies milliseconds and
		// keeps its id for cancelling.
		fTimeoutHandle = BrowserEnvironment.window.setTimeout((Window.IDeferredRunnable) Functions.getFunction(this,
				"performProposalComputation"), millies); //$NON-NLS-1$
	}

	private void cancelPendingComputation() {
		if (fTimeoutHandle != 0) {
			BrowserEnvironment.window.clearTimeout(fTimeoutHandle);
		}
	}

	private boolean isPopupShown() {
		return fPopupHandle != null && !fPopupHandle.isClosed();
	}

	@SuppressWarnings("unused")
	private void applyProposal(Proposal proposal) {
		// Cancels any pending timer so it does not reopen the popup right after a choice.
		cancelPendingComputation();
		fPopupHandle.close();
		dijit.focus(fText);
		String value = fText.value;
		// Example: the value "foo.ba" with start 4, end 6 and value "bar" becomes "foo." + "bar" +
		// "" = "foo.bar".
		String s1 = value.substring(0, proposal.start);
		String s2 = value.substring(proposal.end);
		fText.value = s1 + proposal.value + s2;
		// selectionEnd is advanced by cursorPosition, and selectionStart is then computed from
		// that updated selectionEnd.
		fText.selectionEnd = fText.selectionEnd + proposal.cursorPosition;
		fText.selectionStart = fText.selectionEnd + proposal.cursorPosition;
	}
}
