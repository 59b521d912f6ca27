/*
 * Wraps a table viewer and a "more" pager in one composite, and shows the pager only while the
 * current input can fetch more rows. setInput adapts the input to IPageable, hands it to the pager
 * and listens to its hasMore value. Each change reruns updatePagerVisibility, which shows or hides
 * the pager and lays the composite out again. PopupLayout keeps the table filling the space the
 * pager leaves.
 */
package com.ibm.team.repository.rcp.ui.internal.query;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.parts.IContextMenuHandler;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.osgi.service.prefs.Preferences;

public class PagedTable<T> {

    SimpleTableViewer<T> stv;
    Pager pager;
    private Composite popupParent;
    private IPageable pageable;
    /**
     * Runs on every hasMore change; the disposed check drops updates that arrive after the table
     * is gone.
     */
    private IChangeListener pageableListener = new IChangeListener() {
        public void handleChange(ChangeEvent event) {
            if (stv.getTable().isDisposed()) return;
            updatePagerVisibility();
        }
    };
    /**
     * Mirrors the pager's current visibility, so updatePagerVisibility touches the widgets only
     * when the value actually flips.
     */
    public boolean pagerVisible = false;
    
    public PagedTable(Composite parent, WidgetFactoryContext context, int style, Preferences savedState,
            IContextMenuHandler cmh) {
        WidgetToolkit toolkit = context.getToolkit();
        this.popupParent = toolkit.createComposite(parent);
        Table tbl = toolkit.createTable(popupParent, style);
        tbl.setHeaderVisible(true);
        tbl.setLinesVisible(true);
        stv = new SimpleTableViewer<T>(tbl, savedState, cmh);
        // The pager is created after the table, so PopupLayout stacks it below the table as a
        // child that follows the main control; it starts hidden until an input reports more rows.
        pager = new Pager(popupParent, context);
        pager.getControl().setVisible(false);
        PopupLayout layout = new PopupLayout();
        popupParent.setLayout(layout);
        layout.setMainControl(stv.getTable());
    }

    public SimpleTableViewer<T> getViewer() {
        return stv;
    }

    public void setInput(ISetWithListeners<T> newInput) {
        // An input that does not adapt to IPageable gives null, which hides the pager.
        IPageable pageable = (IPageable) Adapters.getAdapter(newInput, IPageable.class);
        setPageable(pageable);
        stv.setInput(newInput);
    }

    private void setPageable(IPageable pageable) {
        // Passing the same pageable again keeps the existing listener and does not register it a
        // second time.
        if (this.pageable == pageable) return;
        if (this.pageable != null) this.pageable.hasMore().removeChangeListener(pageableListener);
        this.pageable = pageable;
        pager.setInput(pageable);
        if (this.pageable != null) this.pageable.hasMore().addChangeListener(pageableListener);
        updatePagerVisibility();
    }

    private void updatePagerVisibility() {
        boolean visible = false;
        if (pageable != null) {
            visible = pageable.hasMore().getValue().equals(true);
        }
        if (visible == pagerVisible) return;
        pagerVisible = visible;
        pager.getControl().setVisible(visible);
        // Marks the pager as changed so the layout measures its new state before it sizes the
        // table.
        popupParent.changed(new Control[] { pager.getControl() });
        popupParent.layout(false);
    }

    public Control getControl() {
        return popupParent;
    }

}
