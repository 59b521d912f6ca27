/*
 * Displays plan items in a scrollable outline canvas and lets the user edit each item's summary
 * and description in place. Two shared text editors, one for summaries and one for descriptions,
 * are moved onto whichever GText starts an edit session. doStartEditSession picks the editor from
 * the GText id, unless the item's plan refuses editing. Key and traverse listeners on both editor
 * controls use Ctrl with Tab traversal, and arrow keys that leave the caret where it was, to move
 * between an item's summary and description or to a neighbouring plan item gadget.
 * fLastCaretOffset is state shared by these paths: it holds the caret offset last seen, which
 * checkCursorVisible compares against to detect an unmoved caret. forceCursorVisible scrolls the
 * canvas so the caret stays in view, and any text change marks the input plan dirty once setInput
 * has supplied one.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.ide.ui.common.IOutlineSettingsListener;
import com.ibm.team.apt.internal.ide.ui.common.PlanCanvas;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.DescriptionEditor;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.SummaryEditor;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.AbstractTextEditor;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GText;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ITextEditor;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ITextEditorListener;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Outline;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;

public class PlanItemOutline extends PlanCanvas {

    /**
     * One editor instance serves every item's summary; it is created in the constructor and
     * disposed in handleDisposed.
     */
    private SummaryEditor fSummaryEditor;
    private DescriptionEditor fDescriptionEditor;
    /**
     * Null until setInput is called; while it is null, the content listeners skip marking the plan
     * dirty.
     */
    private ResolvedIterationPlan fPlan;
    /**
     * Kept in a field so that handleDisposed removes the same instance the constructor registered.
     */
    private final IOutlineSettingsListener fSettingsListener;

    public PlanItemOutline(Composite parent, int style, IPlanOutlineSettings settings) {
        // Both scroll bars are always added to the caller's style bits, because forceCursorVisible
        // scrolls this canvas.
        super(parent, style | SWT.V_SCROLL | SWT.H_SCROLL, settings);

        // Only the show-details setting is handled here, and a change in it re-lays out the items.
        fSettingsListener= new PlanOutlineSettingsListener(settings) {
            @Override
            public void showDetailsChanged(boolean show) {
                handleShowDetailsChanged(show);
            }
        };

        // Traversal into the canvas is always allowed. If nothing has been selected yet, the first
        // item is selected so keyboard navigation has a starting point; with no items, nothing is
        // selected.
        addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                e.doit= true;
                if (fLastSelectedItem == null && getItemCount() > 0) {
                    setSelectionByUserInteraction(getItem(0), Outline.SelectionMode.SINGLE, null);
                }
            }
        });

        Font font= getFont();
        PlanOutlineResources resources= getPlanOutlineResources();

        fSummaryEditor= new SummaryEditor(this, SWT.WRAP);
        // Stopping the session right after creation leaves the editor bound to no GText until
        // doStartEditSession hands it one.
        fSummaryEditor.stopEditSession();
        StyledText summaryControl= fSummaryEditor.getControl();
        summaryControl.setBackground(resources.getTextFieldColor());
        summaryControl.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                doTextEditKeyPressed(e);
            }
        });
        // Ctrl with forward tab goes from a draft item's summary to its own description, and from
        // any other summary to the next plan item gadget's summary. With no next gadget, e.detail
        // is left as is, so normal traversal happens.
        summaryControl.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                boolean ctrl= (e.stateMask & SWT.CONTROL) != 0;
                switch (e.detail) {
                case SWT.TRAVERSE_TAB_NEXT:
                    if (ctrl) {
                        stopEditSession();
                        PlanItemGadget gadget= (PlanItemGadget)getLastSelectedItem().getContent();
                        if (gadget.getPlanItem().isDraftItem()) {
                            activateDescriptionEditorFor(gadget, false);
                            // TRAVERSE_NONE consumes the traversal, so focus stays in the editor
                            // that was just activated.
                            e.detail= SWT.TRAVERSE_NONE;
                        } else {
                            gadget= getNextPlanItemGadget();
                            if (gadget != null) {
                                activateSummaryEditorFor(gadget, false);
                                e.detail= SWT.TRAVERSE_NONE;
                            }
                        }
                    } else {
                        // Without Ctrl the traversal is cancelled, so the Tab key goes to the text
                        // control instead of moving focus.
                        e.doit = false;
                    }
                    break;
                // Backward goes to the previous plan item gadget: its description if it is a
                // draft, otherwise its summary. With no previous gadget, traversal proceeds
                // normally.
                case SWT.TRAVERSE_TAB_PREVIOUS:
                    if (ctrl) {
                        stopEditSession();
                        PlanItemGadget gadget= getPreviousPlanItemGadget();
                        if (gadget != null) {
                            if (gadget.getPlanItem().isDraftItem()) {
                                activateDescriptionEditorFor(gadget, false);
                            } else {
                                activateSummaryEditorFor(gadget, false);
                            }
                            e.detail= SWT.TRAVERSE_NONE;
                        }
                    } else {
                        e.doit = false;
                    }
                    break;
                }
            }
        });
        fSummaryEditor.addListener(new ITextEditorListener() {
            public void contentChanged(ITextEditor editor) {
                // Every content change marks the plan dirty, so the plan records unsaved edits.
                if(fPlan != null)
                    fPlan.markAsDirty();
            }
        });

        fDescriptionEditor= new DescriptionEditor(this, SWT.WRAP);
        fDescriptionEditor.stopEditSession();
        StyledText descriptionControl= fDescriptionEditor.getControl();
        descriptionControl.setFont(font);
        // A null background restores the control's default, unlike the summary, which uses the
        // text field colour.
        descriptionControl.setBackground(null);
        descriptionControl.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                doTextEditKeyPressed(e);
            }
        });
        // From a description, Ctrl with backward tab returns to the same item's summary with the
        // caret at its end, because endEdit is true. Ctrl with forward tab goes to the next
        // gadget's summary.
        descriptionControl.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                boolean ctrl= (e.stateMask & SWT.CONTROL) != 0;
                switch (e.detail) {
                case SWT.TRAVERSE_TAB_PREVIOUS:
                    if (ctrl) {
                        stopEditSession();
                        PlanItemGadget gadget= (PlanItemGadget)getLastSelectedItem().getContent();
                        activateSummaryEditorFor(gadget, true);
                        e.detail= SWT.TRAVERSE_NONE;
                    } else {
                        e.doit = false;
                    }
                    break;
                case SWT.TRAVERSE_TAB_NEXT:
                    if (ctrl) {
                        stopEditSession();
                        PlanItemGadget gadget= getNextPlanItemGadget();
                        if (gadget != null) {
                            activateSummaryEditorFor(gadget, false);
                            e.detail= SWT.TRAVERSE_NONE;
                        }
                    } else {
                        e.doit = false;
                    }
                    break;
                }
            }
        });
        fDescriptionEditor.addListener(new ITextEditorListener() {
            public void contentChanged(ITextEditor editor) {
                if (fPlan != null)
                    fPlan.markAsDirty();
            }
        });

        // The shared layout copies the summary control's metrics: ascent is the baseline and
        // descent is the rest of the line height. For example, line height 17 and baseline 13 give
        // descent 4.
        TextLayout textLayout= resources.getTextLayout();

        int ascent= summaryControl.getBaseline();
        int descent= summaryControl.getLineHeight() - ascent;

        textLayout.setAscent(ascent);
        textLayout.setDescent(descent);

        // Converts the tab width from characters to pixels by measuring that many spaces; for
        // example, 4 gives the width of four spaces. The text is then cleared and only the tab
        // stop is kept.
        int tabs= summaryControl.getTabs();
        StringBuffer buffer= new StringBuffer(tabs);
        for (int i= 0; i < tabs; i++) {
            buffer.append(' ');
        }
        textLayout.setText(buffer.toString());
        textLayout.setTabs(new int[] {textLayout.getBounds().width});
        textLayout.setText(""); //$NON-NLS-1$

        // Registered last and removed again in handleDisposed.
        getSettings().addSettingsChangeListener(fSettingsListener);
    }

    public void setInput(ResolvedIterationPlan plan) {
        fPlan= plan;
    }

    @Override
    protected OutlineResources createOutlineResource() {
        return new PlanOutlineResources(this);
    }

    public PlanOutlineResources getPlanOutlineResources() {
        return (PlanOutlineResources)getOutlineResources();
    }

    @Override
    public IPlanOutlineSettings getSettings() {
        return (IPlanOutlineSettings)super.getSettings();
    }

    /**
     * Unregisters the settings listener and disposes both shared editors before the superclass
     * cleans up.
     */
    @Override
    protected void handleDisposed(DisposeEvent e) {
        getSettings().removeSettingsChangeListener(fSettingsListener);
        fSummaryEditor.dispose();
        fDescriptionEditor.dispose();
        super.handleDisposed(e);
    }

    /**
     * Acts only when an active editor is bound to this item's entry. It then moves the editor onto
     * the item's gadget, repositions it with the current transformation and gives it focus.
     */
    public void adjustTextEditor(PlanItemOutlineItem outlineItem) {
        AbstractTextEditor editor= getCurrentTextEditor();
        if (editor != null && editor.isActive()) {
            if (outlineItem.getData() != null && outlineItem.getData().equals(editor.getEntry())) {
                editor.transferOwnership(outlineItem.getPlanItemGadget());
                editor.adjustBounds(getTransformation());
                editor.setFocus();
            }
        }
    }

    @Override
    public void stopEditSession() {
        // A real caret offset can never equal MIN_VALUE, so after this the next checkCursorVisible
        // always treats the caret as moved.
        fLastCaretOffset= Integer.MIN_VALUE;
        super.stopEditSession();
    }

    /**
     * Returns the editor now bound to the text, or null when no session starts: either the plan
     * does not allow editing this plan item, or the id is neither summary nor description.
     * Recording the caret offset right after the start lets a following arrow key that leaves the
     * caret in place be seen as reaching the edge of the text.
     */
    @Override
    protected AbstractTextEditor doStartEditSession(GText text) {
        String id= text.getId();
        IViewEntry<?> entry= (IViewEntry<?>)text.getOutlineItem().getData();
        if (entry.getElement() instanceof PlanItem) {
            PlanItem planItem= (PlanItem)entry.getElement();
            if (!((ResolvedIterationPlan)planItem.getPlan()).isEditingSupported(planItem)) {
                fLastCaretOffset= Integer.MIN_VALUE;
                return null;
            }
        }

        if ("summary".equals(id)) { //$NON-NLS-1$
            fSummaryEditor.startEditSession(text, entry, getTransformation());
            fLastCaretOffset= fSummaryEditor.getControl().getCaretOffset();
            return fSummaryEditor;
        } else if ("description".equals(id)) { //$NON-NLS-1$
            fDescriptionEditor.startEditSession(text, entry, getTransformation());
            fLastCaretOffset= fDescriptionEditor.getControl().getCaretOffset();
            return fDescriptionEditor;
        }
        fLastCaretOffset= Integer.MIN_VALUE;
        return null;
    }

    @Override
    public void setTextEditorFullSelection() {
        super.setTextEditorFullSelection();
        // The caret offset after select-all is recorded as the baseline for the next unmoved-caret
        // check.
        fLastCaretOffset= getCurrentTextEditor().getControl().getCaretOffset();
    }

    @Override
    public void hookContextMenu(IMenuListener listener) {
        // The same menu listener serves both editors, so either gives the same context menu.
        fSummaryEditor.addMenuListener(listener);
        fDescriptionEditor.addMenuListener(listener);
    }

    /**
     * Caret offset seen by the last check or edit start; MIN_VALUE means none has been recorded.
     */
    private int fLastCaretOffset= Integer.MIN_VALUE;

    /**
     * checkCursorVisible runs first on every key, recording the offset and scrolling even when
     * modifiers are held. The jumps below happen only without modifiers and only when the caret
     * offset equals the recorded one, which is treated as the key reaching the edge of the text.
     */
    private void doTextEditKeyPressed(KeyEvent e) {
        StyledText control= (StyledText)e.widget;
        if (!checkCursorVisible(control) && e.stateMask == 0) {
            switch (e.keyCode) {
            case SWT.ARROW_UP:
            case SWT.ARROW_LEFT:
                // Up or Left in a description jumps to the selected item's summary. Left also puts
                // the caret at the summary's end and records that offset.
                if (getCurrentTextEditor() == fDescriptionEditor) {
                    stopEditSession();
                    PlanItemGadget gadget= (PlanItemGadget)getLastSelectedItem().getContent();
                    startEditSession(gadget.getSummary());
                    control= fSummaryEditor.getControl();
                    if (e.keyCode == SWT.ARROW_LEFT) {
                        control.setSelection(control.getCharCount());
                        fLastCaretOffset= control.getCaretOffset();
                    }
                    // Scrolls the summary's caret into view after the jump.
                    checkCursorVisible(control);
                }
                break;
            case SWT.ARROW_DOWN:
            case SWT.ARROW_RIGHT: {
                PlanItemGadget gadget= (PlanItemGadget)getLastSelectedItem().getContent();
                // Down or Right moves from a summary into the description only for draft items.
                if (getCurrentTextEditor() == fSummaryEditor && gadget.getPlanItem().isDraftItem()) {
                    stopEditSession();
                    gadget= (PlanItemGadget)getLastSelectedItem().getContent();
                    startEditSession(gadget.getDescription());
                    checkCursorVisible(fDescriptionEditor.getControl());
                }
                break;
            }
            }
        }
    }

    /**
     * Returns false only when the caret offset equals the recorded one. Otherwise it records the
     * offset and scrolls, and forceCursorVisible then returns true.
     */
    private boolean checkCursorVisible(StyledText text) {
        int offset= text.getCaretOffset();
        if (fLastCaretOffset == offset) {
            return false;
        }
        return forceCursorVisible(text, offset);
    }

    private boolean forceCursorVisible(StyledText text) {
        return forceCursorVisible(text, text.getCaretOffset());
    }

    /**
     * Maps the caret position into canvas coordinates by way of the display. The test point is the
     * caret's top when it is above the area, else its bottom. For example, with area y 0 and
     * height 400, caret y 395 and line height 17, dY = 412 - 400 = 12.
     */
    private boolean forceCursorVisible(StyledText text, int offset) {
        fLastCaretOffset= offset;
        Point cursorLocation= toControl(text.toDisplay(text.getLocationAtOffset(offset)));
        Rectangle displayRect= getClientArea();
        int lineHeight= text.getLineHeight();
        Point test= cursorLocation.y < 0 ? cursorLocation : new Point(cursorLocation.x, cursorLocation.y + lineHeight);
        if (!displayRect.contains(test)) {
            int dX= 0;
            int dY= 0;
            if (cursorLocation.y < 0) {
                dY= cursorLocation.y;
            } else if (cursorLocation.y + lineHeight > displayRect.y + displayRect.height) {
                dY= (cursorLocation.y + lineHeight) - (displayRect.y + displayRect.height);
            }
            Caret caret= text.getCaret();
            int width= (caret != null) ? caret.getSize().x : 0;
            // Horizontally, the caret width plus one pixel must fit. For example, area width 300,
            // caret x 298 and width 2 give dX = 301 - 300 = 1.
            if (cursorLocation.x < 0) {
                dX= cursorLocation.x;
            } else if (cursorLocation.x + width >= displayRect.x + displayRect.width) {
                dX= (cursorLocation.x + width + 1) - (displayRect.x + displayRect.width);
            }
            scroll(dX, dY);
            return true;
        }
        return true;
    }

    /**
     * Walks back over visible items for which isPlanItemGadget is true, meaning their content is
     * not a PlanItemGadget. It stops at the first PlanItemGadget, or returns null when it runs out
     * of items.
     */
    private PlanItemGadget getPreviousPlanItemGadget() {
        OutlineItem item= getPreviousVisibleItem(getLastSelectedItem());
        while (isPlanItemGadget(item)) {
            item= getPreviousVisibleItem(item);
        }
        return item == null ? null : ((PlanItemGadget)item.getContent());
    }

    private PlanItemGadget getNextPlanItemGadget() {
        OutlineItem item= getNextVisibleItem(getLastSelectedItem());
        while (isPlanItemGadget(item)) {
            item= getNextVisibleItem(item);
        }
        return item == null ? null : ((PlanItemGadget)item.getContent());
    }

    /**
     * True only for a non-null item whose content is not a PlanItemGadget; the walking loops
     * continue while it is true.
     */
    private boolean isPlanItemGadget(OutlineItem item) {
        if (item == null || item.getContent() instanceof PlanItemGadget)
            return false;
        return true;
    }

    private void activateSummaryEditorFor(PlanItemGadget gadget, boolean endEdit) {
        activateEditorFor(fSummaryEditor, gadget.getSummary(), endEdit);
    }

    private void activateDescriptionEditorFor(PlanItemGadget gadget, boolean endEdit) {
        activateEditorFor(fDescriptionEditor, gadget.getDescription(), endEdit);
    }

    /**
     * Selects the text's item if it is not already selected, then starts the session. With endEdit
     * true, the caret goes to the end and that offset is recorded; the caret is then scrolled into
     * view.
     */
    private void activateEditorFor(AbstractTextEditor editor, GText text, boolean endEdit) {
        if (getLastSelectedItem() != text.getOutlineItem()) {
            setSelection(text.getOutlineItem(), true);
        }
        startEditSession(text);
        StyledText control= editor.getControl();
        if (endEdit) {
            control.setCaretOffset(control.getCharCount());
            fLastCaretOffset= control.getCaretOffset();
        }
        forceCursorVisible(control);
    }

    /**
     * The show value is not used; any change simply relays out the outline.
     */
    private void handleShowDetailsChanged(boolean show) {
        relayout();
    }

}
