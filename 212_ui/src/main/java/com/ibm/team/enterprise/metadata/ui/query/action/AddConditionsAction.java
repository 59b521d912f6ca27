/*
 * Lets the user pick attributes in a dialog and adds one condition per picked attribute to a fixed
 * term. The shell and term are set once in the constructor. run builds a SelectAttributeDialog
 * whose content provider is tied to the active query editor, or to null if there is none, and
 * fills it with the default attributes sorted by a Collator-based comparator. When the user
 * presses OK, each selection goes through AddConditionAction, so bulk adds follow the same path as
 * a single-condition add.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.icu.text.Collator;
import com.ibm.team.enterprise.metadata.common.query.util.AttributeProviderFactory;
import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.Term;
import com.ibm.team.enterprise.metadata.ui.query.ImagePool;
import com.ibm.team.enterprise.metadata.ui.query.dialog.AttributeContentProvider;
import com.ibm.team.enterprise.metadata.ui.query.dialog.AttributeLabelProvider;
import com.ibm.team.enterprise.metadata.ui.query.dialog.SelectAttributeDialog;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditor;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Action for adding conditions to a query
 */
public class AddConditionsAction extends Action {

    private final Term term;
    private final Shell shell;

    /**
     * The Constructor
     * 
     * @param shell
     * @param term
     *            The term to which the condition/expression will be added
     */
    public AddConditionsAction(Shell shell, Term term) {
        this.term = term;
        this.shell = shell;
        setImageDescriptor(ImagePool.ADD_CONDITION_ICON);
        setText(Messages.AddConditionsAction_LABEL);
    }

    public void run() {
        SelectAttributeDialog dialog = new SelectAttributeDialog(
                new AttributeLabelProvider(), new AttributeContentProvider(
                        getCurrentEditor()), shell);
        // The factory singleton's default attributes are the full list of choices offered in the
        // dialog.
        List<IAttribute> attributes = AttributeProviderFactory.getInstance()
                .getDefaultAttributes();

        // ViewerComparator sorts element labels with the comparator returned here; a Collator
        // orders them by locale rules rather than raw character codes.
        ViewerComparator comparator = new ViewerComparator() {
            @Override
            protected Comparator<Object> getComparator() {
                return Collator.getInstance();
            }
        };
        dialog.setComparator(comparator);
        dialog.setInput(attributes);

        // Only OK changes the term; cancelling leaves it untouched.
        if (dialog.open() == Window.OK) {
            List<IAttribute> selected = dialog.getSelectedAttributes();
            for (IAttribute att : selected) {
                // Each selected attribute becomes its own expression on the same term, in the
                // order the dialog returns them.
                Action rootAction = new AddConditionAction(term,
                        new AttributeExpression(term, att, null));
                rootAction.run();
            }
        }
    }

    /**
     * Returns the active query editor, or null if there is none
     */
    private static QueryEditor getCurrentEditor() {
        // If there is no active window or page, a getter in this chain returns null and the next
        // call throws; the catch turns that into null, the same result as a non-query editor.
        try {
            IEditorPart part = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getActivePage()
                    .getActiveEditor();
            if (part instanceof QueryEditor) {
                return (QueryEditor) part;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
