/*
 * Grid cell that shows a UI item as a FutureLabel, with an optional decorator, and keeps the
 * label's text direction matched to the viewer's. The constructor takes the viewer's base text
 * direction. Only when one is set does it connect setBaseTextDir to the viewer's publishTextDir,
 * and doDestroy removes that connection. The label is built only when the cell content is created.
 * A direction change that arrives earlier is stored and applied when the label is built.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.web.ui.internal.widgets.FutureLabel;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class UIItemCell extends CellGadget {

    private final IUIItemHandle<IUIItem> fItem;
    private final FutureLabel.IDecorator<IUIItem> fLabelDecorator;
    private FutureLabel fFutureLabel;
    private String fTextDir;
    private ConnectHandle fOnDirectionChangeHandle;

    public UIItemCell(IUIItemHandle<? extends IUIItem> item, FutureLabel.IDecorator<? extends IUIItem> labelDecorator,
            IPropertyColumn column, GridViewer viewer) {
        super(column, null, viewer);
        // Unchecked casts drop the wildcards so the handle and decorator fit
        // FutureLabelParameters<IUIItem>.
        fItem = (IUIItemHandle<IUIItem>) item;
        fLabelDecorator = (FutureLabel.IDecorator<IUIItem>) labelDecorator;
        addDisplayClasses("uiItem");
        fTextDir = viewer.getBaseTextDir();
        // If the viewer has no base direction at construction, no listener is connected and later
        // direction changes are never picked up.
        if (fTextDir != null) {
            fOnDirectionChangeHandle = dojo.connect(fViewer, "publishTextDir", this, "setBaseTextDir");
        }
    }

    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {
        FutureLabel.FutureLabelParameters<IUIItem> param = new FutureLabel.FutureLabelParameters<IUIItem>(fItem);
        param.fDecorator = fLabelDecorator;
        param.fTextDir = fTextDir;
        fFutureLabel = new FutureLabel(param);
        dojo.addClass(fFutureLabel.domNode, "inline-block");
        dojo.place(fFutureLabel.domNode, cellContainer);
    }

    @Override
    protected void doDestroy() {
        // The handle stays null when no direction listener was connected, so there is nothing to
        // disconnect.
        if (fOnDirectionChangeHandle != null) {
            dojo.disconnect(fOnDirectionChangeHandle);
        }
        super.doDestroy();
    }

    /**
     * Called through the connection made in the constructor. It takes no argument and reads the
     * direction from the viewer again. Before content creation fFutureLabel is null, so only the
     * field is updated.
     */
    public void setBaseTextDir() {
        fTextDir = fViewer.getBaseTextDir();
        if (fFutureLabel != null) {
            fFutureLabel.setBaseTextDir(fTextDir);
        }

    }

}
