/*
 * Shows a status as a small icon: a templated div whose CSS class follows the status severity,
 * with a hover popup that shows the status message. postCreate wraps the div in the popup and then
 * sets an OK status, which hides both. Each setStatus call shows or hides the indicator, swaps the
 * severity class and stores the status that the popup reads when it opens.
 */
package com.ibm.team.workitem.web.ui2.internal.widget;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;

public class StatusIndicator extends _Widget implements _Templated {

  /**
   * overwrite the base class member 'templateString'
   */
  @InitializeInPrototype
  protected String templateString =
    "<div dojoAttachPoint='_statusDiv' class='com-ibm-team-workitem-web-ui2-internal-widget-StatusIndicator'>" +
        "</div>";

  private HTMLElement _statusDiv;
  private HoverPopup _hoverPopup;
  private IStatus fCurrentStatus;

  public void postCreate() {
    super.postCreate();
    HoverPopup.HoverPopupConstructorParameters args = new HoverPopup.HoverPopupConstructorParameters();
    args.around = new Node[] { _statusDiv };
    args.orientation = HoverPopup.Orientation.LEFT;
    args.createContents = new HoverPopup.ICreateContentsCallback() {
      public Node invoke(HoverPopup hoverPopup) {
        // Reads the field when the popup opens, so it shows the message of the most recent status.
        return BrowserEnvironment.window.document.createTextNode(fCurrentStatus.getMessage());
      }
    };
    _hoverPopup = new HoverPopup(args);
    setStatus(Status.OK_STATUS);
  }

  public void setStatus(IStatus status) {
    if (status == null) {
      status = Status.OK_STATUS;
    }
    if (status.isOK()) {
      hide();
    } else {
      show();
    }

    // Must run before fCurrentStatus is replaced, because _setIcon removes the previous severity's
    // class using the old status.
    _setIcon(status.getSeverity());
    fCurrentStatus = status;
  }

  public void show() {
    _hoverPopup.attr("enabled", true);
    _statusDiv.style.display = "";
  }

  public void hide() {
    // Closes an open popup before disabling it.
    _hoverPopup.close();
    _hoverPopup.attr("enabled", false);
    _statusDiv.style.display = "none";
  }

  private void _setIcon(final Severity severity) {
    if (fCurrentStatus != null) {
      dojo.removeClass(_statusDiv, _getCSSClassName(fCurrentStatus.getSeverity()));
    }
    dojo.addClass(_statusDiv, _getCSSClassName(severity));
  }

  private String _getCSSClassName(final Severity severity) {
    // For example, Severity.ERROR gives "Annotation-ERROR".
    return new StringBuilder("Annotation-").append(severity.name()).toString();
  }

  public void destroy(boolean preserveDom) {
    if (_hoverPopup != null) {
      _hoverPopup.destroy(preserveDom);
    }
    // Cleared so that a second destroy call skips destroying the popup.
    _hoverPopup = null;
    super.destroy(preserveDom);
  }

  public void test() {
    // An ERROR status with the message "test" shows the indicator.
    this.setStatus(new Status(Severity.ERROR, "test"));
  }

}
