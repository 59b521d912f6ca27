/*
 * Declares a HoverPopup subtype, marked @Stub, that passes its parameters straight to HoverPopup
 * and adds no members.
 */
package com.ibm.team.workitem.web.ui2.internal.widget;

import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class HoverBar extends HoverPopup {
  public HoverBar(final HoverPopupConstructorParameters params) {
    super(params);
  }
}
