/*
 * Small absolutely positioned icon that shows the severity of an IStatus and reveals its message
 * in a hover popup. postCreate builds the popup and sets an OK status, which hides both. setStatus
 * swaps the severity sprite class and shows or hides the indicator. The popup's text node is
 * created on first display and afterwards updated in place, so message changes appear without
 * rebuilding the popup.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;

/**
 * A status indicator widget allows a model object to indicate problems with its 
 * model data to the consumer. 
 *
 */
public class StatusIndicator extends _Widget implements _Templated {

	@InitializeInPrototype
	protected String templateString = "<div dojoAttachPoint='_statusDiv' style='left:1px; position:absolute; top:5px;'></div>"; //$NON-NLS-1$

	private HTMLElement _statusDiv;
	private HoverPopup _hoverPopup;
	private IStatus fCurrentStatus;
	private Text fCurrentText = null;
	
	@Overload
	public StatusIndicator() {
		this((_WidgetParameters) JSConstants.VOID, (HTMLElement) JSConstants.VOID);
	}

	@Overload
	public StatusIndicator(_WidgetParameters params) {
		this(params, (HTMLElement) JSConstants.VOID);
	}

	public StatusIndicator(_WidgetParameters params, HTMLElement node) {
		super(params, node);
	}

	public void postCreate() {
		super.postCreate();
		
		HoverPopup.HoverPopupConstructorParameters args = new HoverPopup.HoverPopupConstructorParameters();
		
		args.around = new Node[] { _statusDiv };
		args.orientation = HoverPopup.Orientation.LEFT;

		args.createContents = new HoverPopup.ICreateContentsCallback() {
			public Node invoke(HoverPopup hoverPopup) {
				// The text node is built on first open from the current status message and then
				// reused; setStatus keeps its text current.
				if (fCurrentText == null) {
					fCurrentText = BrowserEnvironment.window.document.createTextNode(fCurrentStatus.getMessage());
				}
				return fCurrentText;
			}
		};
		
		_hoverPopup = new HoverPopup(args);

		// initial state
		setStatus(Status.OK_STATUS);
	}

	
	public void test() {
		setStatus(new Status(Severity.ERROR, "test")); //$NON-NLS-1$
	}

	public void setStatus(IStatus status) {
		if (status == null) {
			status = Status.OK_STATUS;
		}
		if (status.isOK())
			hide();
		else
			show();

		// This must run before fCurrentStatus is replaced, since _setIcon uses the old status to
		// remove the previous sprite class. For example, going from WARNING to ERROR removes the
		// warning class and adds the error one.
		_setIcon(status.getSeverity());

		fCurrentStatus = status;
		if (fCurrentText != null)
			fCurrentText.nodeValue = fCurrentStatus.getMessage();
	}

	public void show() {
		_hoverPopup.set("enabled", true); //$NON-NLS-1$
		_statusDiv.style.display = ""; //$NON-NLS-1$
	}

	public void hide() {
		// The popup is closed as well as disabled, so one that is already open is dismissed along
		// with the icon.
		_hoverPopup.close();
		_hoverPopup.set("enabled", false); //$NON-NLS-1$
		_statusDiv.style.display = "none"; //$NON-NLS-1$
	}

	private void _setIcon(Severity severity) {
		if (fCurrentStatus != null) {
			dojo.removeClass(_statusDiv, _getCSSClassName(fCurrentStatus
					.getSeverity()));
		}
		dojo.addClass(_statusDiv, _getCSSClassName(severity));
	}

	private String _getCSSClassName(Severity severity) {
		switch (severity) {
		case INFO:
			return Sprites.cssClassName(ImagePool.INFO_ANNOTATION);
		case WARNING:
			return Sprites.cssClassName(ImagePool.WARNING_ANNOTATION);
		case ERROR:
			return Sprites.cssClassName(ImagePool.ERROR_ANNOTATION);
		// Severities other than INFO, WARNING and ERROR map to an empty class name, so such
		// statuses get no sprite.
		default:
			return ""; //$NON-NLS-1$
		}
	}

	public void destroy(boolean preserveDom) {
		if (_hoverPopup != null)
			_hoverPopup.destroy(preserveDom);
		// The null check covers destroy before postCreate has run. Clearing the field makes a
		// second destroy skip the popup.
		_hoverPopup = null;
		
		super.destroy(preserveDom);
	}
}
