package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.GadgetUtility;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeTwistie;

/**
 * Specific cell renderer for Compare snapshots. This is for a cell that belongs to
 * a Group Row. This is just to give Group rows different
 * behaviour such as showing Tree icons, etc. rather than seem similar to Child
 * rows.
 * 
 * 
 */
public class CompareGroupInfoCell extends CellGadget {

  /**
   * Attribute ID of the cell
   * */
  protected final String fAttributeId;

  private TreeTwistie fTreeTwistie;

  /**
   * The row entry must wrap a CompareGroupElement, because getAttributeValue casts to it.
   */
  public CompareGroupInfoCell(IPropertyColumn column, IViewEntry<? extends IGroupElement> rowEntry, GridViewer viewer) {
    super(column, rowEntry, viewer);
    fAttributeId = column.getId();

    // The twistie depth is computed with CompareGroupElement as the group type.
    int treeLevel = GadgetUtility.getTreeLevel(rowEntry, CompareGroupElement.class);
    fTreeTwistie = new TreeTwistie(treeLevel, rowEntry, (GridViewer) fViewer);
    registerChild(fTreeTwistie);
  }

  @Override
  protected void doCreateCellContent(HTMLElement cellContainer) {
    // Is used to apply specific styling to info column cells
    dojo.addClass(cellContainer, "info"); //$NON-NLS-1$

    // The twistie is placed before the label span, so it appears to the left of the text.
    dojo.place(fTreeTwistie.createGadget(), cellContainer);

    HTMLElement labelContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("labelContainer"), cellContainer); //$NON-NLS-1$

    dojo.place(dojo.doc.createTextNode(getAttributeValue()), labelContainer);
  }

  /**
   * gets the value of the required attribute using the Enum label
   * 
   * @return String value of the cell
   */

  protected String getAttributeValue() {
    CompareGroupElement groupElement = (CompareGroupElement) fRowEntry.getElement();

    // Only the GROUP_ID column shows the group label; every other column of a group row renders
    // empty text.
    String value = ""; //$NON-NLS-1$
    if (fAttributeId.compareTo(CompareColumnEnum.GROUP_ID.getId()) == 0) {
      value = groupElement.getLabel();
    }     
    return value;
  }
}
