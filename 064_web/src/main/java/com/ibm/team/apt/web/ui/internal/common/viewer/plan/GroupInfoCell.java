/*
 * Renders the label cell of a group row in the plan grid: a tree twistie, a photo when the group's
 * item is a contributor, the group label and a line with the counts of resolved and unresolved
 * plan elements under the group. The counts come from one read of the view model that visits the
 * group's subtree before any markup is built. Clicking the cell toggles the row's expansion. The
 * node holding the label text is kept so setBaseTextDir can restyle its bidi direction after
 * content creation and on each direction change published by the viewer, through the dojo
 * connection made in the constructor and released in doDestroy.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.shared.ui.structure.ScheduleGroupElement;
import com.ibm.team.apt.web.client.BidiUtil;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeTwistie;

public class GroupInfoCell extends CellGadget implements IMouseClickHandler,IKeyboardHandler {

    /**
     * Indented by the number of consecutive IGroupElement ancestors, as counted by
     * GadgetUtility.getTreeLevel.
     */
    private TreeTwistie fTreeTwistie;
    /**
     * Both counters start at zero and are only incremented by readCounts.
     */
    private int fOpenCount = 0;
    private int fClosedCount = 0;
    private String fTextDir;
    private ConnectHandle fOnDirectionChangeHandle;
    /**
     * Stays null until doCreateCellContent runs; setBaseTextDir uses that null to do nothing
     * before the content exists.
     */
    private HTMLElement fNodeWithText;

    public GroupInfoCell(IPropertyColumn column, IViewEntry<? extends IGroupElement> rowEntry, GridViewer viewer) {
        super(column, rowEntry, viewer);
        fTreeTwistie = (TreeTwistie) registerChild(new TreeTwistie(GadgetUtility.getTreeLevel(rowEntry, IGroupElement.class), rowEntry, (GridViewer) fViewer));
        // set initial text direction and subscribe to changes of grid's text direction 
        fTextDir = viewer.getBaseTextDir();
        // The direction subscription is made only when the viewer reports a direction at
        // construction, so doDestroy disconnects only when a handle exists.
        if (fTextDir != null)
            fOnDirectionChangeHandle = dojo.connect(fViewer, "publishTextDir", this, "setBaseTextDir");
    }

    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {

        // Counts must be read first because the counts message below is built from them.
        readCounts();
        dojo.addClass(cellContainer, "info");

        dojo.place(fTreeTwistie.createGadget(), cellContainer);

        IGroupElement element = (IGroupElement) fRowEntry.getElement();
        IUIItem uiItem = (IUIItem) element.getAdapter(IUIItem.class);
        if (uiItem instanceof IContributor) {
            dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().src(((IContributor) uiItem).getPhotoUri()).className("photo"), cellContainer);
        }

        HTMLElement labelContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("labelContainer"), cellContainer);

        HTMLElement title = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("title"), labelContainer);

        // Iterations get their label in a separate SPAN so that only the label receives the text direction;
        // the date details must not be re-ordered.
        if (uiItem instanceof IIteration) {
            HTMLElement subTitle = (HTMLElement) dojo.create(HTMLTags.SPAN, null, title);
            dojo.place(dojo.doc.createTextNode(element.getLabel()), subTitle);
            fNodeWithText = subTitle;

            // separator - begin
            dojo.place(dojo.doc.createTextNode(com.ibm.team.apt.web.client.BidiUtil.getSegmentSeparator()), title);
            // separator - end

            HTMLElement titleDetails = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("details"), title);
            dojo.place(dojo.doc.createTextNode(((IIteration) uiItem).getDatesLabel()), titleDetails);
        } else {
            dojo.place(dojo.doc.createTextNode(element.getLabel()), title);
            fNodeWithText = title;
        }

        // Applied here because any earlier published direction change returned early while
        // fNodeWithText was still null.
        setBaseTextDir();

        HTMLElement counts = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("counts"), labelContainer);

        String itemCountMessage = NLS.bind("Closed Items: ${0} | Open Items: ${1}", fClosedCount, new Object[] { fOpenCount }); //$NON-NLS-1$ //$NON-NLS-2$
        // Schedule groups show only the total instead, so 3 closed and 4 open items give "(7
        // Items)".
        if (fRowEntry.getElement() instanceof ScheduleGroupElement) {
            itemCountMessage = NLS.bind("(${0} Items)", fClosedCount + fOpenCount); //$NON-NLS-1$ //$NON-NLS-2$
        }
        dojo.place(dojo.doc.createTextNode(itemCountMessage), counts);

    }

    /**
     * Any click on the cell toggles the row and reports the event as handled.
     */
    public boolean onMouseClick(MouseEvent event) {
        fViewer.toggleExpansionState(fRowEntry);
        return true;
    }

    @Override
    public boolean onKeyDown(KeyboardEvent event) {
        // The space key (code 32) is reported as handled; every other key returns false.
        switch (event.keyCode) {
        case 32: // space
            return true;
        }
        return false;
    }

    /**
     * Visits the row's entry and its descendants, since the visitor always returns true; only
     * entries tagged PrimaryLocationTag whose element is an IPlanElement are counted, as closed
     * when RESOLVED is true and as open otherwise.
     */
    private void readCounts() {
        fRowEntry.getModel().readModel(new IViewModelReadFunction<Void, RuntimeException>() {
            @Override
            public Void run(IViewModelReader readAccessor) throws RuntimeException {
                readAccessor.accept(new IViewEntryVisitor() {
                    @Override
                    public boolean visit(IViewEntry<?> entry) {
                        Object element = entry.getElement();
                        if (entry.hasTag(PrimaryLocationTag.INSTANCE) && element instanceof IPlanElement) {
                            if (((IPlanElement) element).getAttributeValue(IPlanItem.RESOLVED).booleanValue()) {
                                ++fClosedCount;
                            } else {
                                ++fOpenCount;
                            }
                        }
                        return true;
                    }
                }, fRowEntry);
                return null;
            }
        });
    }

    @Override
    protected void doDestroy() {
        // disconnect connection to view changes
        if (fOnDirectionChangeHandle != null)
            dojo.disconnect(fOnDirectionChangeHandle);
        // The direction listener is disconnected before the superclass tears the cell down.
        super.doDestroy();
    }

    public void setBaseTextDir() {
        if (fNodeWithText == null) // Abort if the cell content has not been created yet.
            return;

        // "auto" resolves the base direction from the text of the node itself.
        String dir = fViewer.getBaseTextDir();
        // A null direction leaves the current styling as it is.
        if (dir == null)
            return;
        fTextDir = dir;
        if (dir.equals("none")) { // no need for bidi support. cleanup the styles if needed. //$NON-NLS-1$
            dojo.style(fNodeWithText, "direction", ""); //$NON-NLS-1$ //$NON-NLS-2$
            dojo.style(fNodeWithText, "unicodeBidi", ""); //$NON-NLS-1$ //$NON-NLS-2$
            dojo.style(fNodeWithText, "textAlign", ""); //$NON-NLS-1$ //$NON-NLS-2$
        } else { // need first char based direction support. mark the deepest nodes with their Unicode bidi properties
            if (dir.equals("auto")) {
                // "auto" is resolved to a concrete direction from the node's own text before it is
                // applied.
                dir = com.ibm.team.apt.web.client.BidiUtil.getElementBaseTextDir(fNodeWithText);
            }
            // Alignment follows the page body's direction, not the label's resolved direction.
            String defDir = dojo.style(dojo.body(), "direction"); //$NON-NLS-1$

            dojo.style(fNodeWithText, "direction", dir); //$NON-NLS-1$
            dojo.style(fNodeWithText, "unicodeBidi", "embed"); //$NON-NLS-1$ //$NON-NLS-2$
            dojo.style(fNodeWithText, "textAlign", defDir == "rtl" ? "right" : "left"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        }
    }

}
