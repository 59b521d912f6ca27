package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemHierarchy;

/**
 * Service used to open tree selection popups.
 */
public class TreeSelectionDialog extends DojoObject {
    public static class TreeSelectionDialogParameters {
        /**
         * The title to show in the modal dialog.
         */
        public String fTitle;

        /**
         * The title to show in the filer input.
         */
        public String fFilterInputTitle;

        /**
         * The title to show in checkbox input.
         */
        public String fCheckBoxInputTitle;

        /**
         * Flag that indicates the checkbox option must be shown.
         */
        public boolean fShowCheckBox;

        /**
         * Flag that indicates to sort the tree.
         */
        public boolean fSort;

        /**
         * The loading message to show when the data is loading
         */
        public String fLoadingMessage;

        /**
         * The callback for the OK event
         */
        public IOkCallback fOnOk;
    }

    /**
     * fDialog is non-null only between open() and the dialog's onClose. setInput and isVisible
     * depend on this.
     */
    private Dialog fDialog;

    private HTMLElement fDialogContent;

    private TreeSelectionDialogContent fTreeContent;

    private final TreeSelectionDialogParameters fParams;

    public interface IOkCallback extends IJSFunction {
        void call(IUIItem currentSelection);
    }

    public TreeSelectionDialog(TreeSelectionDialogParameters params) {
        fParams = params;
    }

    public void setInput(IUIItemHierarchy<IUIItem>[] input, IUIItemHandle<?>[] initialSelection) {

        // check if the dialog is showing in the ui
        if (this.fDialog == null) {
            return;
        }

        final TreeSelectionDialog dialog = this;
        TreeSelectionDialogContent.TreeSelectionDialogContentParameters treeParams = new TreeSelectionDialogContent.TreeSelectionDialogContentParameters();

        treeParams.fInput = input;
        treeParams.fFilterInputTitle = fParams.fFilterInputTitle;
        treeParams.fCheckBoxInputTitle = fParams.fCheckBoxInputTitle;
        treeParams.fShowCheckBox = fParams.fShowCheckBox;
        treeParams.fSort = fParams.fSort;

        treeParams.fOnCancel = new StyledBox.IStyledBoxCallback() {
            public boolean invoke() {
                dialog.close();
                return false;
            }
        };
        treeParams.fOnOK = new StyledBox.IStyledBoxCallback() {
            public boolean invoke() {
                assert (TreeSelectionDialog.this.fTreeContent != null);

                dialog.close();

                IUIItem[] selection = fTreeContent.getTreeSelection();
                // An empty or null selection reaches the callback as null. Otherwise only the
                // first selected item is passed on.
                IUIItem selected = (selection == null || selection.length == 0) ? null : selection[0];

                // fOnOk must be set in the parameters, because it is called without a null check.
                fParams.fOnOk.call(selected);

                return false;
            }
        };

        fTreeContent = new TreeSelectionDialogContent(treeParams);

        // Set the initial selection if there is one available, otherwise
        // expand the first node of the tree widget.
        if (initialSelection != null) {
            fTreeContent.setTreeSelection(initialSelection);
        } else {
            fTreeContent.setFirstNodeExpanded();
        }

        // Add the tree content to the dom of the dialog
        dojo.place(this.fTreeContent.domNode, this.fDialogContent, dojo.Position.only);

        this.fTreeContent.resetFilter();

        // The content size has changed, so the dialog is repositioned.
        this.fDialog.updatePosition(null);
    }

    public void open() {
        // create the dialog content
        this.fDialogContent = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs());

        if (this.fParams.fLoadingMessage != null) {
            // This text stays visible until setInput places the tree.
            dojo.place(dojo.doc.createTextNode(this.fParams.fLoadingMessage + "..."), this.fDialogContent);
        }

        Dialog.DialogParameters dialogParams = new Dialog.DialogParameters();

        dialogParams.primaryTitle = this.fParams.fTitle;
        dialogParams.contentNode = this.fDialogContent;

        dialogParams.onClose = new StyledBox.IStyledBoxCallback() {
            public boolean invoke() {
                // Clearing fDialog here makes isVisible return false and makes later setInput
                // calls do nothing.
                fDialog = null;
                fTreeContent.destroy(false);
                return true;
            }

        };

        this.fDialog = new Dialog(dialogParams);
    }

    public boolean isVisible() {
        return (this.fDialog != null);
    }

    public void close() {
        if (this.fDialog != null) {
            this.fDialog.close(null);
        }

        // clear the dialog content.
        this.fTreeContent.destroy(false);
    }
}
