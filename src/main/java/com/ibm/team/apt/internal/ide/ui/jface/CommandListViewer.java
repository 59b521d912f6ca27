/*
 * A JFace content viewer that renders each element from a structured content provider as a
 * hyperlink in a horizontal row and reports link clicks to command link listeners. refresh is the
 * single rebuild path: it disposes the current links, gets elements from the content provider,
 * sorts and then filters them, and creates one link per remaining element. setInput,
 * setComparator, setFilter and update all end in refresh. Each link carries its element as widget
 * data, which is how setEnabled and getEnabled find it. The viewer always reports an empty
 * selection.
 */
package com.ibm.team.apt.internal.ide.ui.jface;

import com.ibm.team.apt.internal.ide.ui.util.UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class CommandListViewer extends ContentViewer {

    private final Composite fContainer;
    /**
     * The links currently shown, in display order; removeAll empties this list on every refresh.
     */
    private final List<Hyperlink> fControls;
    private final ListenerList fLinkListeners;
    private ViewerComparator fSorter;
    private ViewerFilter fFilter;
    private final HyperlinkGroup fHyperlinkGroup;
    /**
     * Elements shown after the last refresh, already sorted and filtered; update checks membership
     * against this array.
     */
    private Object[] fElements;

    public CommandListViewer(Composite parent, HyperlinkGroup hyperlinkGroup, int style) {
        fControls = new ArrayList<Hyperlink>();
        fLinkListeners = new ListenerList();
        fHyperlinkGroup = hyperlinkGroup;
        // Overrides setEnabled so that enabling or disabling the row also sets each link's own
        // enabled flag.
        fContainer = new Composite(parent, style) {
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                for (Control control : getChildren()) {
                    control.setEnabled(enabled);
                }
            }
        };
        fContainer.setLayout(new RowLayout(SWT.HORIZONTAL));
    }

    public void addCommandLinkListener(ICommandLinkListener listener) {
        fLinkListeners.add(listener);
    }

    public void removeCommandLinkListener(ICommandLinkListener listener) {
        fLinkListeners.remove(listener);
    }

    @Override
    public Control getControl() {
        return fContainer;
    }

    @Override
    public void setLabelProvider(IBaseLabelProvider labelProvider) {
        // Anything other than an ILabelProvider fails with IllegalArgumentException, because
        // refresh casts the label provider to that type.
        Assert.isLegal(labelProvider instanceof ILabelProvider);
        super.setLabelProvider(labelProvider);
    }

    @Override
    public void setContentProvider(IContentProvider contentProvider) {
        Assert.isLegal(contentProvider instanceof IStructuredContentProvider);
        super.setContentProvider(contentProvider);
    }

    public void setComparator(ViewerComparator comparator) {
        // Compares by identity, so setting the same comparator again causes no rebuild, while
        // setting null clears sorting and rebuilds.
        if (fSorter != comparator) {
            fSorter = comparator;
            refresh();
        }
    }

    public void setFilter(ViewerFilter filter) {
        if (fFilter != filter) {
            fFilter = filter;
            refresh();
        }
    }

    public void setEnabled(Object element, boolean enabled) {
        findElement(element).setEnabled(enabled);
    }

    public boolean getEnabled(Object element) {
        return findElement(element).getEnabled();
    }

    /**
     * super.setInput reports the new input to the content provider before refresh reads elements
     * from it.
     */
    @Override
    public void setInput(Object input) {
        super.setInput(input);
        refresh();
    }

    @Override
    public void refresh() {
        IStructuredContentProvider contentProvider = (IStructuredContentProvider) getContentProvider();
        ILabelProvider labelProvider = (ILabelProvider) getLabelProvider();

        // Links are rebuilt from scratch, so enabled states set through setEnabled do not carry
        // over a refresh.
        removeAll();

        // If either provider is missing, the row stays empty.
        if (contentProvider != null && labelProvider != null) {
            fElements = contentProvider.getElements(getInput());
            if (fSorter != null) {
                // The content provider's array is sorted in place before filtering.
                fSorter.sort(this, fElements);
            }

            int filtered = fElements.length;
            if (fFilter != null) {
                // The parent argument is null because the list is flat.
                fElements = fFilter.filter(this, null, fElements);
                filtered -= fElements.length;
            }

            for (Object element : fElements) {
                createElementControl(element, labelProvider);
            }
        }
        // Lays out the container and all its descendants so the new links are sized and placed.
        fContainer.layout(true, true);
    }

    /**
     * Rebuilds the whole row if toUpadate equals any shown element, and does nothing otherwise.
     * For example, with elements A, B and C shown, update(B) recreates all three links.
     */
    public void update(Object toUpadate) {
        boolean found = false;
        for (Object element : fElements) {
            if (element.equals(toUpadate)) {
                found = true;
            }
        }
        if (found) {
            refresh();
        }
    }

    @Override
    public ISelection getSelection() {
        return StructuredSelection.EMPTY;
    }

    @Override
    public void setSelection(ISelection selection, boolean reveal) {
        // do nothing
    }

    /**
     * Linear search comparing element with each link's data using equals; returns null when no
     * link matches.
     */
    private Control findElement(final Object element) {
        Assert.isLegal(element != null);
        for (Hyperlink link : fControls) {
            if (element.equals(link.getData())) {
                return link;
            }
        }
        return null;
    }

    private void removeAll() {
        for (Hyperlink link : fControls) {
            link.dispose();
        }
        fControls.clear();
    }

    /**
     * Delivers one event carrying the clicked element to every listener in the array ListenerList
     * returns.
     */
    private void fireEvent(Object element) {
        CommandLinkEvent event = new CommandLinkEvent(this, element);
        Object[] listeners = fLinkListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            ICommandLinkListener listener = (ICommandLinkListener)listeners[i];
            listener.selected(event);
        }
    }

    /**
     * Appends one link for element to the row and records it in fControls and the hyperlink group;
     * activating the link fires an event for element.
     */
    private void createElementControl(final Object element, ILabelProvider labelProvider) {
        final String text = labelProvider.getText(element);

        Hyperlink link = new Hyperlink(fContainer, SWT.NONE);
        link.setText(UI.safeString(text));
        link.setToolTipText(UI.safeString(text));
        link.setData(element);
        link.addHyperlinkListener(new IHyperlinkListener() {
            public void linkExited(HyperlinkEvent e) {
                // nothing to do
            }

            public void linkEntered(HyperlinkEvent e) {
                // nothing to do
            }

            public void linkActivated(HyperlinkEvent e) {
                fireEvent(element);
            }
        });

        // A non-null font from an IFontProvider label provider replaces the link's default font.
        if (labelProvider instanceof IFontProvider) {
            Font font = ((IFontProvider) labelProvider).getFont(element);
            if (font != null) {
                link.setFont(font);
            }
        }

        // Joins the group passed to the constructor, so all links in this row are managed together
        // with that group's other links.
        fHyperlinkGroup.add(link);
        fControls.add(link);
    }
}
