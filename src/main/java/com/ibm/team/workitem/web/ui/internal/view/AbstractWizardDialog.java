package com.ibm.team.workitem.web.ui.internal.view;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.workitem.web.ui.internal.view.query.Messages;

/**
 * Provides basic functionality necessary to implement wizard dialogs. <br>
 * <br>
 * <ul>
 * <li>Framework to create dialog content that consists of multiple sections. Sub-classes must implement the
 * <code>_loadSections()</code> method</li>
 * <li>Loads the template layout</li>
 * <li>Manages the progress indicator</li>
 * <li>Manages the navigation between sections</li>
 * </ul>
 */
public abstract class AbstractWizardDialog extends _Widget implements _Templated {
	public static class AbstractWizardDialogParams extends _Widget._WidgetParameters {
		public native AbstractWizardDialogParams cancelCallback(IParameterValueCancelCallback callback);

		/**
		 * The cancel callback that will be invoked when the wizard dialog is cancelled
		 */
		public IParameterValueCancelCallback cancelCallback;
	}

	public interface IParameterValueCancelCallback extends IJSFunction {
		public void onCancel();
	}

	public interface IParameterValueResultCallback<R> extends IJSFunction {
		public void onResult(R result);
	}

	/**
	 * The messages bundle for this widget
	 */
	@InitializeInPrototype
	protected final Class<Messages> _messages = Messages.class;

	/**
	 * The location of the template file that will be used to create the content of this widget
	 */
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/templates/AbstractWizardDialog.html");

	private Dialog _dialog;

	/**
	 * A reference to the progress bar node. Reference to root progress bar node
	 * <p>
	 * attach-point=_progressBarNode
	 * </p>
	 */
	private HTMLElement _progressBarNode;

	/**
	 * A reference to the progress indicator node. Reference to the node responsible for shifting the progress indicator
	 * <p>
	 * attach-point=_progressIndicatorNode
	 * </p>
	 */
	private HTMLElement _progressIndicatorNode;

	/**
	 * The container for section panels The container for the section panels
	 * <p>
	 * attach-point=_sectionContainerNode
	 * </p>
	 */
	protected HTMLElement _sectionContainerNode;

	/**
	 * The location where status messages will be displayed Location for status messages
	 * <p>
	 * attach-point=_messageBoxNode
	 * </p>
	 */
	protected HTMLElement _messageBoxNode;

	/**
	 * Reference to back button Reference to back button
	 * <p>
	 * attach-point=_backButtonNode
	 * </p>
	 */
	protected HTMLElement _backButtonNode;

	/**
	 * Reference to next button Reference to next button
	 * <p>
	 * attach-point=_nextButtonNode
	 * </p>
	 */
	protected HTMLElement _nextButtonNode;

	/**
	 * Reference to cancel button Reference to cancel button
	 * <p>
	 * attach-point=_cancelButtonNode
	 * </p>
	 */
	protected HTMLElement _cancelButtonNode;

	/**
	 * Reference to finish button Reference to finish button
	 * <p>
	 * attach-point=_finishButtonNode
	 * </p>
	 */
	protected HTMLElement _finishButtonNode;

	/**
	 * A list of HTML elements that reference to each state's DOM node Holds references to each state node
	 */
	protected HTMLElement[] _states;

	/**
	 * A map containing all the pages of the wizard The pages part of the wizard
	 */
	protected JSMap<IWizardDialogPage> _pages;

	/**
	 * The index of the current page
	 */
	protected int _currentPageIndex;

	/**
	 * The primary title for the wizard page
	 */
	protected String _primaryTitle = "";
	/**
	 * The secondary title for the wizard pages
	 */
	protected String _secondaryTitle = "";
	/**
	 * The icon URL for the wizard icon
	 */
	protected String _iconUrl = "";
	/**
	 * Label used for "back" button
	 */
	protected String _backButtonLabel = Html.escape("< Back");
	/**
	 * Label used for "next" button
	 */
	protected String _nextButtonLabel = Html.escape("Next >");

	/**
	 * The cancel callback that will be invoked when the wizard dialog is cancelled
	 */
	protected IParameterValueCancelCallback _cancelCallback;

	/**
	 * Creates a new wizard dialog
	 */
	@Overload
	public AbstractWizardDialog() {
		// VOID is passed for both arguments so that all constructors run through the two-argument
		// one.
		this((AbstractWizardDialogParams) JSConstants.VOID, (HTMLElement) JSConstants.VOID);
	}

	/**
	 * Creates a new wizard dialog and initializes it from the specified parameters
	 * 
	 * @param params
	 *        The parameters used to initialize the wizard dialog
	 */
	@Overload
	public AbstractWizardDialog(AbstractWizardDialogParams params) {
		this(params, (HTMLElement) JSConstants.VOID);
	}

	/**
	 * Creates a new wizard dialog and initializes it from the specified parameters
	 * 
	 * @param params
	 *        The parameters used to initialize the wizard dialog
	 * @param srcNodeRef
	 *        The node where the DOM for this dialog will be placed
	 */
	public AbstractWizardDialog(AbstractWizardDialogParams params, final HTMLElement srcNodeRef) {
		super(params, srcNodeRef);
		_cancelCallback = params.cancelCallback;
	}

	/**
	 * Connects the buttons, loads the pages and sets up the progress indicator
	 */
	public void postCreate() {
		// Order matters. _initPages creates the empty map that _loadSections fills. _initStates
		// and the progress indicator count the pages, so they must run after loading. A wizard
		// with exactly one page also gets the "singlePage" class.
		super.postCreate();
		this._connectHandlers();
		this._initPages();
		this._loadSections();
		this._initStates();
		this.setStatus(new Status(Severity.INFO, "Loading..."));
		this._initializeProgressIndicator();
		if (((IWizardDialogPage[]) this._pages.values()).length == 1) {
			dojo.addClass(this.domNode, "singlePage");
		}
	}

	/**
	 * Resets to an empty page map with the first page current.
	 */
	private void _initPages() {
		this._pages = new JSMap<IWizardDialogPage>();
		this._currentPageIndex = 0;
	}

	/**
	 * Initialize any state nodes required by the wizard
	 */
	protected void _initStates() {
		// One state node per page, and only the last is the end state. For 3 pages this gives
		// normal, normal, end. With no pages the loop is skipped and a single end state is still
		// added.
		this._states = (HTMLElement[]) JSArrays.create();
		int noPages = this._pages.keys().length;
		for (int i = 0; i < noPages - 1; i++) {
			JSArrays.push(this._states, this._appendState(false), new HTMLElement[] {});
		}
		JSArrays.push(this._states, this._appendState(true), new HTMLElement[] {});
	}

	/**
	 * Creates the dialog widget content and display in it.
	 */
	public void open() {
		// Subclasses may supply their own parameters. The icon, titles, content, focus node and
		// width set below always override theirs.
		Dialog.DialogParameters args = this.getDialogParameters();

		args.iconPath = this._iconUrl;
		args.primaryTitle = this._primaryTitle;
		args.secondaryTitle = this._secondaryTitle;
		args.contentNode = this.domNode;
		args.focusNode = this.getFocusNode();
		args.width = "37em";

		// The cancel callback runs only if Finish was not clicked. _dialog is cleared before
		// destroy so that destroy does not destroy the closing dialog again.
		args.onClose = new StyledBox.IStyledBoxCallback() {
			public boolean invoke() {
				if (!AbstractWizardDialog.this._successful) {
					AbstractWizardDialog.this._onCancel();
				}
				AbstractWizardDialog.this._dialog = null;
				AbstractWizardDialog.this.destroy(false);
				return true;
			}
		};
		this._dialog = new Dialog(args);
	}

	/**
	 * Returns the parameters used to create the dialog.
	 * 
	 * @return The dialog parameters
	 */
	protected Dialog.DialogParameters getDialogParameters() {
		return new Dialog.DialogParameters();
	}

	/**
	 * Returns the HTML focus node
	 * 
	 * @return The HTML focus node
	 */
	protected Node getFocusNode() {
		return this._nextButtonNode;
	}

	public void destroy(boolean preserveDom) {
		// Destroys the dialog and every page. Each page must be a _Widget for the cast to succeed.
		// The fields are nulled, so a second call skips these parts.
		if (this._dialog != null) {
			this._dialog.destroy(preserveDom);
			this._dialog = null;
		}
		if (this._pages != null) {
			for (IWizardDialogPage cur : (IWizardDialogPage[]) this._pages.values()) {
				((_Widget) cur).destroy(preserveDom);
			}
			this._pages = null;
		}
		super.destroy(preserveDom);
	}

	/**
	 * Updates the state of the page indicator to adjust for number of sections
	 */
	protected void _initializeProgressIndicator() {
		// One step fewer than pages. With 4 pages: 3 * 17 + 10 = 61px. A single page gives 10px.
		int noSteps = this._pages.keys().length - 1;
		int statusWidth = noSteps * 17 + 10; /*
											 * width per step & the container & the indicator (length is 10)
											 */
		this._progressIndicatorNode.style.width = String.valueOf(statusWidth) + "px";
	}

	/**
	 * Update the status in the status message box.
	 * 
	 * @param status
	 *        The status messages to be displayed
	 */
	public void setStatus(Status status) {
		/* Clear the messageBox */
		while (this._messageBoxNode.hasChildNodes()) {
			// Empties the box first so that only the latest status is shown.
			this._messageBoxNode.removeChild(this._messageBoxNode.lastChild);
		}
		// OK statuses hide the box. Any other status is shown.
		if (!status.isOK()) {
			dojo.removeClass(this._messageBoxNode, "hidden");

			/* If the message is not valid then we should display it */
			Element statusDiv = (Element) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().style(new CSS2Properties.CSS2Attrs().color("#CCC")));
			// The message goes in as a text node, so it is shown literally and never parsed as
			// HTML.
			statusDiv.appendChild(BrowserEnvironment.window.document.createTextNode(status.getMessage()));
			this._messageBoxNode.appendChild(statusDiv);
		} else {
			dojo.addClass(this._messageBoxNode, "hidden");
		}
	}

	/**
	 * Creates and returns a new state for the state indicator widget
	 * 
	 * @param isEndState
	 *        Indicates whether the state created should be marked as end state
	 */
	private HTMLElement _appendState(boolean isEndState) {
		// States are appended to the progress bar in creation order, so their DOM order matches
		// the page order.
		HTMLElement result = (HTMLElement) dojo.create("div", null);
		if (isEndState) {
			dojo.addClass(result, "step end");
		} else {
			dojo.addClass(result, "step normal");
		}
		this._progressBarNode.appendChild(result);
		return result;
	}

	/**
	 * Updates the dialog content (state indicator, sections content, focus) to reflect the current section index. If a
	 * section was already shown, the previous index must be supplied.
	 * 
	 * @param previousIndex
	 *        The index of the previous section (the one being replaced), if any.
	 */
	protected void _updateCurrentPage(int previousIndex) {
		// Navigation moves one step at a time, so only the neighbours can still hold "current".
		// Pages are ordered by the key order of _pages. Pass a negative previousIndex on first
		// display so the page is appended instead of replacing another.
		HTMLElement curState = this._states[this._currentPageIndex];
		if (this._currentPageIndex > 0) {
			HTMLElement prevState = this._states[this._currentPageIndex - 1];
			dojo.removeClass(prevState, "current");
		}
		if (this._currentPageIndex < this._states.length - 1) {
			HTMLElement nextState = this._states[this._currentPageIndex + 1];
			dojo.removeClass(nextState, "current");
		}
		dojo.addClass(curState, "current");
		String[] pageNames = this._pages.keys();
		String currentPageName = pageNames[this._currentPageIndex];
		IWizardDialogPage currentPage = this._pages.get(currentPageName);
		if (previousIndex >= 0) {
			this._sectionContainerNode.replaceChild(((_Widget) currentPage).domNode, ((_Widget) this._pages.get(pageNames[previousIndex])).domNode);
		} else {
			this._sectionContainerNode.appendChild(((_Widget) currentPage).domNode);
		}
		currentPage.focus();
	}

	/**
	 * Imitate user clicking on back button
	 */
	private void _onBack() {
		// Passes the page being left, one past the new index. The presence of the "disabled"
		// attribute is what disables a button.
		if (this._currentPageIndex > 0) {
			this._currentPageIndex--;
			this._updateCurrentPage(this._currentPageIndex + 1);
		}

		if (this._currentPageIndex <= 0) {
			this._backButtonNode.setAttribute("disabled", null);
		}
		if (this._currentPageIndex < this._pages.keys().length - 1) {
			this._nextButtonNode.removeAttribute("disabled");
		}
	}

	/**
	 * Imitate user clicking on next button
	 */
	private void _onNext() {
		// On reaching the last page, Next is disabled and focus moves to Finish. Back is
		// re-enabled after any Next.
		int max = this._pages.keys().length - 1;
		if (this._currentPageIndex < max) {
			this._currentPageIndex++;
			this._updateCurrentPage(this._currentPageIndex - 1);
		}

		if (this._currentPageIndex >= max) {
			this._nextButtonNode.setAttribute("disabled", null);
			this._finishButtonNode.focus();
		}
		this._backButtonNode.removeAttribute("disabled");
	}

	/**
	 * Loads the wizard dialog's page content. Must be implemented by sub-classes
	 */
	protected abstract void _loadSections();

	/**
	 * Called when the dialog is cancelled
	 */
	protected void _onCancel() {
		// The cancel callback is optional.
		if (this._cancelCallback != null) {
			this._cancelCallback.onCancel();
		}
	}

	/**
	 * Executes the dialog action performed by clicking the finish button. Must be implemented by sub classes
	 */
	protected abstract void _onFinish();

	/**
	 * Connects the button handlers to the corresponding buttons.
	 */
	private void _connectHandlers() {
		// Cancel and Finish use _dialog, which is set only in open(), so they require the dialog
		// to be open.
		this.connect(this._backButtonNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				AbstractWizardDialog.this._onBack();
			}
		});
		this.connect(this._nextButtonNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				AbstractWizardDialog.this._onNext();
			}
		});
		this.connect(this._cancelButtonNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				AbstractWizardDialog.this._dialog.close(event);
			}
		});
		this.connect(this._finishButtonNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// Set before closing so the onClose handler skips the cancel callback.
				AbstractWizardDialog.this._successful = true;
				AbstractWizardDialog.this._onFinish();
				AbstractWizardDialog.this._dialog.close(event);
			}
		});
	}

	/**
	 * Becomes true only on Finish and is never reset.
	 */
	private boolean _successful = false;

}
