/*
 * Builds a small bar with a "more" link and a count label, bound to one IPageable at a time.
 * setInput moves a shared listener onto the pageable's hasMore and fetchedSize values. Each change
 * reruns updateEnablement, which enables the link only while hasMore is true and rewrites the
 * label from the fetched and total sizes. Clicking the link calls goMore on the current pageable.
 */
package com.ibm.team.repository.rcp.ui.internal.query;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.internal.layout.LayoutUtil;

public final class Pager {

    private Composite control;
    private IPageable pageable = null;
    /**
     * One listener serves both observed values; it skips work once the bar's composite is
     * disposed, because updateEnablement touches its widgets.
     */
    private IChangeListener enablementListener = new IChangeListener() {
        public void handleChange(ChangeEvent event) {
            if (control.isDisposed()) return;
            updateEnablement();
        }
    };
    private Link more;
    private Label label;

    public Pager(Composite parent, WidgetFactoryContext context) {
        WidgetToolkit toolkit = context.getToolkit();
        this.control = toolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(control);
        Composite linkWrapper = toolkit.createComposite(control);
        more = new Link(linkWrapper, SWT.NONE);
        more.setText(Messages.Pager_3); 
        more.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                goMore();
            }
        });
        more.setBackground(linkWrapper.getBackground());
        // Stays disabled until a pageable with more data is set.
        more.setEnabled(false);
        label = toolkit.createLabel(control, ""); 
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.FILL)
                .applyTo(linkWrapper);
        // Uses one column per child of the wrapper, which is just the link now, so any extra
        // children would sit side by side.
        GridLayoutFactory.fillDefaults().numColumns(linkWrapper.getChildren().length).equalWidth(
                false).generateLayout(linkWrapper);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.END).applyTo(
                label);
        // Two columns: the wrapper takes the spare width on the left, and the label sits at the
        // right and bottom.
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).generateLayout(control);
    }

    protected void updateEnablement() {
        // With no pageable only the link is reset; the label keeps its last text.
        if (pageable == null) {
            more.setEnabled(false);
        } else {
            more.setEnabled(pageable.hasMore().getValue().equals(true));
            String newLabelText = ""; 
            // A total of zero or less leaves the label empty; otherwise the fetched size and the
            // total size are bound into the message.
            if (((Long) pageable.totalSize().getValue()) > 0) {
                newLabelText = NLS.bind(Messages.Pager_4, pageable.fetchedSize().getValue(),
                        new Object[] { pageable.totalSize().getValue() });
            }
            // Only a changed text triggers setText and a resize, so layout passes happen only for
            // real changes.
            if (label != null && !label.getText().equals(newLabelText)) {
                label.setText(newLabelText);
                LayoutUtil.resize(label);
            }
        }
    }

    protected void goMore() {
        // Does nothing when no pageable is set.
        if (pageable != null) pageable.goMore();
    }

    public void setInput(IPageable pageable) {
        // The same pageable already has the listeners attached, so there is nothing to do.
        if (pageable == this.pageable) return;
        if (this.pageable != null) {
            this.pageable.hasMore().removeChangeListener(enablementListener);
            this.pageable.fetchedSize().removeChangeListener(enablementListener);
        }
        this.pageable = pageable;
        if (this.pageable != null) {
            this.pageable.hasMore().addChangeListener(enablementListener);
            this.pageable.fetchedSize().addChangeListener(enablementListener);
        }
        updateEnablement();
    }

    public Composite getControl() {
        return control;
    }

}
