/*
 * Builds a small SWT strip that holds a "more" link and a count label, and binds it to an
 * IPageable. setInput moves a single change listener from the old pageable's hasMore and
 * fetchedSize observables to the new one's. Every change event reruns updateEnablement, which
 * enables the link while more results exist and shows fetched and total counts when the total is
 * positive. Clicking the link calls the pageable's goMore. The total alone triggers nothing, so a
 * change to it shows up at the next hasMore or fetchedSize event.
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
    
    /**
     * Null until setInput is called; while it is null the link stays disabled and goMore does
     * nothing.
     */
    private IPageable pageable = null;
    private IChangeListener enablementListener = new IChangeListener() {
        public void handleChange(ChangeEvent event) {
            // Change events can arrive after the widgets are disposed; returning early avoids
            // touching them.
            if (control.isDisposed()) {
                return;
            }
            updateEnablement();
        }
    };
    private Link more;
    private Label label;
    
    public Pager(Composite parent, WidgetFactoryContext context) {
        WidgetToolkit ft = context.getToolkit();
        control = ft.createComposite(parent);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(control);
        // The link sits in its own wrapper so it can be aligned left, apart from the right-aligned
        // label.
        Composite linkWrapper = ft.createComposite(control);
        more = new Link(linkWrapper, SWT.NONE);
        more.setText(Messages.Pager_3);
        more.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                goMore();
            }
        });
        // Copies the wrapper's toolkit background so the link does not stand out against it.
        more.setBackground(linkWrapper.getBackground());
        more.setEnabled(false);
        label = ft.createLabel(control, ""); // NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.FILL).applyTo(linkWrapper);
        GridLayoutFactory.fillDefaults().numColumns(linkWrapper.getChildren().length).equalWidth(false).generateLayout(linkWrapper);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.END).applyTo(label);
        
        // Replaces the earlier one-column layout with two columns: wrapper on the left, label on
        // the right.
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).generateLayout(control);
    }

    protected void updateEnablement() {
        if (pageable == null) {
            more.setEnabled(false);
        } else {
            // Enabled only when hasMore holds Boolean true.
            more.setEnabled(pageable.hasMore().getValue().equals(true));
            String newLabelText = ""; //$NON-NLS-1$
            // The label stays empty while the total is zero, for example before any page has been
            // counted.
            if (((Long)pageable.totalSize().getValue()).longValue() > 0)
                newLabelText = NLS.bind(Messages.Pager_4, 
                        new Object[]{pageable.fetchedSize().getValue(), pageable.totalSize().getValue()});
            
            // set and resize only if necessary (improves layout performance)
            if (label != null && !label.getText().equals(newLabelText)) {
                label.setText(newLabelText);
                // Asks the enclosing layouts to make room for the new text width.
                LayoutUtil.resize(label);
            }
        }
    }
    
    protected void goMore() {
        if (pageable != null) {
            pageable.goMore();
        }
    }

    public void setInput(IPageable pageable) {
        // The same input returns early, so the listener is never added twice to one pageable.
        if (pageable == this.pageable) {
            return;
        }
        // Detaches from the old pageable so its changes no longer reach this widget.
        if (this.pageable != null) {
            this.pageable.hasMore().removeChangeListener(enablementListener);
            this.pageable.fetchedSize().removeChangeListener(enablementListener);
        }
        this.pageable = pageable;
        if (this.pageable != null) {
            this.pageable.hasMore().addChangeListener(enablementListener);
            this.pageable.fetchedSize().addChangeListener(enablementListener);
        }
        // Runs even for null input, so the link and label match the new input at once.
        updateEnablement();
    }

    public Composite getControl() {
        return control;
    }
}
