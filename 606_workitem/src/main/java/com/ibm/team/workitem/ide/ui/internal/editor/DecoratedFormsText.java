/*
 * Builds a text field inside a form: an outer composite sized by team form layout data, an
 * optional image label, then a bordered composite that holds the text widget. The outer composite
 * is what createContent stores as the control, while getDecoratedControl points the status and
 * content-assist decorations at the border. setValue keeps the raw value and shows it through an
 * optional label provider as text and image. When the workbench part has a selection provider, a
 * SelectionUpdater keeps this field's text selection from staying highlighted once another text
 * selection appears, and clipboard handlers are installed when the site offers the needed
 * services.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.ActiveControlTracker;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.HandlerUpdater;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.SelectAllHandler;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormLayouts;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.services.IServiceLocator;

public class DecoratedFormsText extends DecoratedText {

    /**
     * Listens to the workbench part's selection provider for the life of the text widget and
     * unregisters itself when that widget is disposed.
     */
    private static class SelectionUpdater implements ISelectionChangedListener, DisposeListener {
        private DecoratedText fText;
        private ISelectionProvider fSelectionProvider;

        public SelectionUpdater(DecoratedText text, ISelectionProvider selectionProvider) {
            fText = text;
            fText.getText().addDisposeListener(this);
            fSelectionProvider = selectionProvider;
            selectionProvider.addSelectionChangedListener(this);
        }

        public void selectionChanged(SelectionChangedEvent event) {
            ITextSelection selection = (ITextSelection) fText.getSelection();
            // Acts only when this field has selected text and a different source reports a
            // non-empty text selection; the field's selection then collapses to a caret at its
            // start, for example offset 5 length 3 becomes offset 5 length 0.
            if (selection.getLength() > 0
                    && fText != event.getSource()
                    && event.getSelection() instanceof ITextSelection
                    && ((ITextSelection) event.getSelection()).getLength() > 0) {
                fText.setSelection(new TextSelection(selection.getOffset(), 0));
            }
        }
        
        public void widgetDisposed(DisposeEvent e) {
            fSelectionProvider.removeSelectionChangedListener(this);
            fSelectionProvider = null;
        }

    }

    /**
     * Margins of the border composite, leaving room for the painted border; the form layout data
     * adds the same amounts so the outer size matches.
     */
    private static final int BORDER_MARGIN_WIDTH = 1;
    private static final int BORDER_MARGIN_HEIGHT = 2;

    private static final ITeamFormData SINGLE_LINE = ITeamFormData.SINGLE_LINE_TEXT.addOffset(BORDER_MARGIN_WIDTH, BORDER_MARGIN_HEIGHT);
    private static final ITeamFormData MULTI_LINE = ITeamFormData.MULTI_LINE_TEXT.addOffset(BORDER_MARGIN_WIDTH, BORDER_MARGIN_HEIGHT);

    private ITeamFormPartSite fSite;
    private Composite fBorder;

    private int fBackgroundStyle;

    private Label fImageLabel;
    private ILabelProvider fLabelProvider;
    private Object fValue;

    /**
     * Stores site and background style before createContent, because createText reads both.
     */
    public DecoratedFormsText(Composite parent, ITeamFormPartSite site, int style, int options, int backgroundStyle) {
        super(options);
        fSite = site;
        fBackgroundStyle = backgroundStyle;
        createContent(parent, style);
    }

    @Override
    protected Control createText(Composite parent, int style) {
        WorkItemEditorToolkit toolkit = ((WorkItemEditorToolkit) fSite.getToolkit());
        boolean isMultiLine = (style & SWT.MULTI) != 0;
        // With a decoration and an image the offset grows by 7 + 16 = 23 pixels over the base
        // single- or multi-line data.
        boolean isDecorated = (getOptions() & DecoratedControl.NO_DECORATION_OPTION) == 0;
        boolean hasImage = (getOptions() & DecoratedControl.IMAGE_OPTION) != 0;

        Composite decoration = toolkit.createComposite(parent, SWT.NULL, fBackgroundStyle);
        ITeamFormData layoutData = isMultiLine ? MULTI_LINE : SINGLE_LINE;
        if (isDecorated) {
            layoutData = layoutData.addOffset(DECORATION_WIDTH, 0);
        }
        if (hasImage) {
            layoutData = layoutData.addOffset(IMAGE_WIDTH, 0);
        }
        TeamFormLayouts.setLayoutData(decoration, layoutData);
        GridLayout gridLayout;
        // With an image the two columns are image and border, and the decoration space becomes the
        // gap between them; without one it becomes a left margin.
        if (hasImage) {
            gridLayout = new GridLayout(2, false);
            if (isDecorated) {
                gridLayout.horizontalSpacing = DECORATION_WIDTH; 
            }
        } else {
            gridLayout = new GridLayout();
            if (isDecorated) {
                gridLayout.marginLeft = DECORATION_WIDTH; 
            }
        }
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        decoration.setLayout(gridLayout);

        if (hasImage) {
            fImageLabel = toolkit.createLabel(decoration, null, SWT.NULL, fBackgroundStyle);
            GridData data = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
            data.widthHint = IMAGE_WIDTH;
            data.heightHint = IMAGE_WIDTH;
            fImageLabel.setLayoutData(data);
        }

        fBorder = toolkit.createComposite(decoration, SWT.NULL, fBackgroundStyle);
        // Multi-line text fills vertically and grabs extra height; single-line text stays at the
        // top.
        fBorder.setLayoutData(new GridData(SWT.FILL, isMultiLine ? SWT.FILL : SWT.TOP, true, isMultiLine));
        gridLayout = new GridLayout();
        gridLayout.marginHeight = BORDER_MARGIN_HEIGHT;
        gridLayout.marginWidth = BORDER_MARGIN_WIDTH;
        fBorder.setLayout(gridLayout);
        // Borders are painted only for editable text.
        if ((style & SWT.READ_ONLY) == 0) {
            toolkit.paintBordersFor(fBorder);
        }

        fText = toolkit.createText(fBorder, "", style); //$NON-NLS-1$
        GridData data = new GridData(SWT.FILL, isMultiLine ? SWT.FILL : SWT.TOP, true, isMultiLine);
        fText.setLayoutData(data);
        // Registers this field as the selection provider for the text widget, so getSelection here
        // serves the site.
        fSite.registerSelectionProvider(this, fText);
        IWorkbenchPart workbenchPart = (IWorkbenchPart) fSite.getAdapter(IWorkbenchPart.class);
        if (workbenchPart != null && workbenchPart.getSite().getSelectionProvider() != null) {
            new SelectionUpdater(this, workbenchPart.getSite().getSelectionProvider());
        }
        
        createClipboardHandlers();

        // The outer composite, not the text, is returned, so getLayoutControl gives the composite
        // carrying the form layout data.
        return decoration;
    }

    private void createClipboardHandlers() {
        IServiceLocator serviceLocator = (IServiceLocator) fSite.getAdapter(IServiceLocator.class);
        ActiveControlTracker tracker = (ActiveControlTracker) fSite.getAdapter(ActiveControlTracker.class);
        // Nothing is installed unless the site adapts to both a service locator and an
        // active-control tracker.
        if (serviceLocator != null && tracker != null) {
            HandlerUpdater updater = new HandlerUpdater(serviceLocator, tracker);
            TextClipboardAction.installCut(getText(), updater);
            TextClipboardAction.installCopy(getText(), updater);
            TextClipboardAction.installPaste(getText(), updater);
            SelectAllHandler.install(getText(), updater);
            updater.install(this, getText(), true);
        }
    }

    public void setValue(Object value) {
        fValue = value;
        // The displayed string comes from the label provider, while getValue returns the raw
        // object stored first.
        super.setValue(getText(value));
        if (fImageLabel != null) {
            fImageLabel.setImage(getImage(value));
        }
        // Lays out the outer composite again, naming the text as changed, so a new string or image
        // resizes the field.
        fText.getParent().getParent().layout(new Control[]{fText});
    }

    public Object getValue() {
        return fValue;
    }

    private Image getImage(Object element) {
        return fLabelProvider != null ? fLabelProvider.getImage(element) : null; 
    }

    public void setLabelProvider(ILabelProvider labelProvider) {
        fLabelProvider = labelProvider;
    }

    /**
     * Without a label provider null shows as an empty string; with one a null label also shows as
     * empty.
     */
    private String getText(Object element) {
        if (fLabelProvider == null) {
            return element == null ? "" : element.toString(); //$NON-NLS-1$
        }
        String text = fLabelProvider.getText(element);
        return text == null ? "" : text; //$NON-NLS-1$
    }

    /**
     * The new hint takes effect at the next layout of the field.
     */
    public void setHeightHint(int heightHint) {
        GridData gridData = (GridData) fText.getLayoutData();
        if (gridData == null){
            return;
        }
        
        gridData.heightHint = heightHint;
    }

    @Override
    protected Control getDecoratedControl() {
        return fBorder;
    }

    @Override
    public Control getImageControl() {
        return fImageLabel;
    }
}
