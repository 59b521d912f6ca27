/*
 * An action that switches the history view to a stored input. It starts disabled and is enabled
 * only while an input is set. Running it asks the view to change to that input.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.internal.filesystem.ui.views.history.HistoryView;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.repository.rcp.ui.internal.menus.AbstractActionExt;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import org.eclipse.jface.resource.ImageDescriptor;

public class SwitchHistoryInputAction extends AbstractActionExt {

    private HistoryView historyView;
    private AbstractHistoryViewInput input;

    public SwitchHistoryInputAction(ImageDescriptor image, ImageDescriptor disabledImage, String text, HistoryView historyView) {
        super(image, disabledImage, text);
        setEnabled(false);
        this.historyView = historyView;
    }

    public void setInput(AbstractHistoryViewInput input) {
        this.input = input;
        // Setting the input to null disables the action again.
        setEnabled(input != null);
    }

    public AbstractHistoryViewInput getInput() {
        return this.input;
    }

    public void setDescription(String description) {
        setText(description);
        // The tooltip gets the same text with mnemonic markers filtered out, while the label keeps
        // them.
        setTooltip(SWTUtil.filterMnemonics(description));
    }

    public int getStyle() {
        return 8;
    }

    public void run() {
        // Skips the request when there is no input or the view's parent control is already
        // disposed.
        if (this.input == null || this.historyView.getControlSite().getParent().isDisposed()) {
            return;
        }
        this.historyView.requestInputChange(this.input);
    }

}
