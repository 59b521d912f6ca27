/*
 * Renders one cell of a progress row in the snapshot comparison grid. doCreateCellContent asks
 * getProgressAttributeValue for a node chosen by the column id: the attribute name, a "--"
 * placeholder for the comparison column, or a progress bar for either snapshot column.
 * constructProgressBar builds that bar from the row's ProgressInformationParams and keeps it in
 * fProgressBar. That bar is destroyed before a new one is made and again when the cell is
 * destroyed.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.shared.client.internal.progress.AbstractProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider;
import com.ibm.team.apt.web.ui.internal.view.widgets.ProgressBar;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

/**
 * 
 * Progress bar representation inside a compare cell.
 * 
 * 
 */
public class CompareProgressCell extends CellGadget {
  protected final String fAttributeId;
  protected ProgressBar fProgressBar;

  public CompareProgressCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
    super(column, rowEntry, viewer);
    fAttributeId = column.getId();
  }


  @Override
  protected void doCreateCellContent(HTMLElement cellContainer) {   // drop the strings in place
    HTMLElement container = cellContainer;
    // Give the first cell a special look
    if(fAttributeId.compareTo(CompareColumnEnum.ATTRIBUTE_ID.getId()) == 0) {
      // Only the attribute column gets the rowHeader class on the cell and an inner span, and its
      // text goes into that span rather than the cell.
      container = createHeaderSpan(cellContainer);
    }
    Node value= getProgressAttributeValue(cellContainer);    
    // For the snapshot columns the node is already inside cellContainer; dojo.place with no
    // position makes it the last child, after the numbers and quality divs.
    dojo.place(value, container);
  }

  private HTMLElement createHeaderSpan(HTMLElement cellContainer) {
    dojo.addClass(cellContainer, "rowHeader"); //$NON-NLS-1$

    HTMLElement container = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("attributeRowHeader"), cellContainer);  //$NON-NLS-1$
    return container;
  }
  /**
   *  Get the value for this progress cell. 
   * @param cellContainer
   * @return Node representation of this cell.
   */
  protected Node getProgressAttributeValue(HTMLElement cellContainer){
    // Starts as an empty span, which is what a column id matching none of the four branches gets.
    Node value = (Node) dojo.doc.createElement(HTMLTags.SPAN);
    CompareProgressBarElement progressBarElement = (CompareProgressBarElement)fRowEntry.getElement();
    if (fAttributeId.compareTo(CompareColumnEnum.ATTRIBUTE_ID.getId()) == 0) {
      value = dojo.doc.createTextNode(progressBarElement.getAttributeName());
    } else if(fAttributeId.compareTo(CompareColumnEnum.COMPARISON_ID.getId()) == 0) {
      dojo.addClass(cellContainer, "fillComparison");
      dojo.addClass((HTMLElement)value, "label"); //$NON-NLS-1$
      // Progress rows show no comparison value, only this dash text.
      dojo.place(dojo.doc.createTextNode("--"), (HTMLElement)value);  //$NON-NLS-1$ 
    } else if(fAttributeId.compareTo(CompareColumnEnum.FIRST_SNAPSHOT_ID.getId()) == 0) {
      value= constructProgressBar(progressBarElement.getFirstSnapshotProgressInfo(), cellContainer);
    } else if(fAttributeId.compareTo(CompareColumnEnum.SECOND_SNAPSHOT_ID.getId()) == 0) {
      value= constructProgressBar(progressBarElement.getSecondSnapshotProgressInfo(), cellContainer);
    } 
    return value; 
  }
  
  /**
   * Construct a progress bar based on the ProgressInformationParams.
   * @param progressInformation
   * @param cellContainer
   * @return
   */
  protected Node constructProgressBar(ProgressInformationParams progressInformation, HTMLElement cellContainer) {
    dojo.addClass(cellContainer, "progress");
    // Both real-time values are passed as -1; only the delta steps, counts and estimate from the
    // params are set, and a null params object leaves them all unset.
    CompareProgressInformation element = new CompareProgressInformation(-1L, -1L, progressInformation);
    AbstractProgressLabelProvider.LabelProviderOptions options= new AbstractProgressLabelProvider.LabelProviderOptions(new AbstractProgressLabelProvider.IParamaterProvider() {
      @Override
      public String getParameter(String parameterName) {
       // Only the showLabels parameter is answered, with "false"; every other name gets null.
       if(parameterName == "showLabels") {
         return "false";
       }
       return null;
      }
    });
    ProgressLabelProvider labelProvider = new ProgressLabelProvider(options);
    
    // Drops the bar of an earlier render so only one bar widget is held per cell.
    if (fProgressBar != null) {
      fProgressBar.destroy(false);
    }
    fProgressBar = new ProgressBar(ProgressBar.constructorArgs(element, labelProvider, "60%", "1em"), null); //$NON-NLS-1$ //$NON-NLS-2$
    
    
    // Put the progress bar in its place
    dojo.place(fProgressBar.domNode, cellContainer, dojo.Position.only);
    // Position.only above made the bar the cell's sole child, removing anything placed earlier;
    // the two divs below are then appended after it.
    dojo.addClass(fProgressBar.domNode, "progressBar inline-block");

    // Render the text
    dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().innerHTML(labelProvider.getProgressText(element)).className("progressNumbers inline-block"), cellContainer);  //$NON-NLS-1$

    // Render the estimate quality
    dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().innerHTML(labelProvider.getQualityText(element)).className("estimate inline-block"), cellContainer);  //$NON-NLS-1$      
        
    // Returns the bar's own DOM node, which the caller places again.
    return fProgressBar.domNode;
  }

  @Override
  protected void doDestroy() {
    // Nulled after destroying so the bar is released once, before the base class cleanup runs.
    if(fProgressBar != null) {
      fProgressBar.destroy(false);
      fProgressBar = null;
    }
    super.doDestroy();
  }
}
