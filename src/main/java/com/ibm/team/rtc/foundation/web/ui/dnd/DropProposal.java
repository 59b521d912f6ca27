/*
 * Tells DropController which element the overlay covers, what message it shows, and an optional
 * style applied over that placement.
 */
package com.ibm.team.rtc.foundation.web.ui.dnd;

import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;

public class DropProposal {
  public HTMLElement aroundElement;
  public String message;
  public CSS2Properties.CSS2Attrs messageStyle;
  
  public DropProposal(HTMLElement aroundElement, String message) {
    this.aroundElement = aroundElement;
    this.message = message;
  }
}
