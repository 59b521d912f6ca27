/*
 * Builds the header for one group on a plan board: a twistie, a title, a count of closed and open
 * items, and, for contributor groups, a photo that loads only when visible. The constructor stores
 * the group entry and board, and postCreate builds the DOM. postCreate reads the view model twice:
 * once to see whether the group has children, and once to count resolved and unresolved entries
 * beneath it. A delayed timer and viewport-change notifications both lead to addImageIfVisible.
 * That method adds the photo once, drops the listener and publishes a topic, and destroy drops a
 * listener still registered.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.shared.ui.structure.ScheduleGroupElement;
import com.ibm.team.apt.web.client.BidiUtil;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoard;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.ViewEntryTwistie;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractWidgetHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.ListenerCollection;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.SimpleTwistie;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;

public class GroupInfoGadget extends AbstractWidgetHTMLGadget {

    public static class GroupInfoGadgetParameters extends _Widget._WidgetParameters {
        public IViewEntry<?> groupEntry;
        public AbstractBoard board;
        public native GroupInfoGadgetParameters groupEntry(IViewEntry<?> entry);
        public native GroupInfoGadgetParameters board(AbstractBoard pBoard);
    }

    private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-GroupInfoGadget"; //$NON-NLS-1$
    /**
     * Delay in milliseconds before the first photo visibility check, passed to window.setTimeout.
     */
    private static final int DEFAULT_DELAY = 350;
    private static final String NON_EMPTY_GROUP_CLASS = "nonEmpty"; //$NON-NLS-1$
    private static final String PHOTO_CLASS = "photo"; //$NON-NLS-1$
    private static final String PHOTO_PLACEHOLDER_CLASS = "photoPlaceholder"; //$NON-NLS-1$
    private static final String PHOTO_PLACEHOLDER_CLASSES = "photoContainer " + PHOTO_PLACEHOLDER_CLASS; //$NON-NLS-1$
    private static final String LABEL_CONTENT_CLASS = "labelContent"; //$NON-NLS-1$
    private static final String PHOTO_LABEL_CLASS = "photoLabel"; //$NON-NLS-1$

    private final IViewEntry<?> fGroupEntry;
    private final AbstractBoard fBoard;
    private SimpleTwistie fTwistie;

    /**
     * Filled in by readCounts, which postCreate calls before it writes the count text, so the
     * label never shows the initial zeros unless the group really has none.
     */
    private int fOpenCount = 0;
    private int fClosedCount = 0;
    private String fImgSrc;
    private HTMLElement fImgContainerNode;
    /**
     * Non-null only while a viewport listener is registered, which is from postCreate until the
     * photo is inserted or the widget is destroyed; addImageIfVisible also treats it as the "photo
     * not yet added" flag.
     */
    ListenerCollection.IListenerHandle fListenerHandle;
    protected ListenerCollection.IListener<Void, Void> handleViewportChange;

    public GroupInfoGadget(GroupInfoGadgetParameters pParams) {
        fGroupEntry = pParams.groupEntry;
        fBoard = pParams.board;
    }

    @SuppressWarnings({ "rawtypes", "unchecked", "nls" })
    public void postCreate() {
        dojo.addClass(this.domNode, CLASS_NAME);

        // The twistie is placed into domNode before the label container, so it comes first in the
        // header.
        setupTwistie(isGroupEmpty());

        readCounts();
        
        dojo.addClass(this.domNode, "info");

        IGroupElement groupElement = (IGroupElement) fGroupEntry.getElement();
        IUIItem uiItem = (IUIItem) groupElement.getAdapter(IUIItem.class);

        HTMLElement labelContainer = (HTMLElement) dojo.create("div", new HTMLElement.HTMLElementAttrs().className("labelContainer"), this.domNode);
        // Only contributor groups get a photo; other groups get the label content alone.
        if (uiItem instanceof IContributor) {
            dojo.addClass(labelContainer, PHOTO_LABEL_CLASS);

            fImgContainerNode = (HTMLElement) dojo.create("div", new HTMLImageElement.HTMLImageElementAttrs().className(PHOTO_PLACEHOLDER_CLASSES), labelContainer);

            IContributor contributor = (IContributor) uiItem;
            fImgSrc = contributor.getPhotoUri();

            // Registers for viewport changes so a placeholder that scrolls into view later still
            // gets its image; the handle is kept so the listener can be removed.
            fListenerHandle = ViewportChangeHandler.addListener((ListenerCollection.IListener) dojo.hitch(this, handleViewportChange));

            // The first check runs after DEFAULT_DELAY, which covers a header that is already
            // visible when no viewport change ever fires.
            BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
                @Override
                public void run() {
                    addImageIfVisible(fImgContainerNode);

                }
            }, DEFAULT_DELAY);
        }

        HTMLElement labelContent = (HTMLElement) dojo.create("div", new HTMLElement.HTMLElementAttrs().className(LABEL_CONTENT_CLASS), labelContainer);

        HTMLElement title = (HTMLElement) dojo.create("div", new HTMLElement.HTMLElementAttrs().className("title"), labelContent);

        // An iteration title is the label span, a bidi segment separator, then a "details" span
        // holding the iteration's dates label.
        if (uiItem instanceof IIteration) {
            HTMLElement subTitle = (HTMLElement) dojo.create(HTMLTags.SPAN, null, title);
            dojo.place(dojo.doc.createTextNode(groupElement.getLabel()), subTitle);
            
            dojo.place(dojo.doc.createTextNode(BidiUtil.getSegmentSeparator()), title);
            
            HTMLElement titleDetails = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("details"), title);
            dojo.place(dojo.doc.createTextNode(((IIteration) uiItem).getDatesLabel()), titleDetails);
        } else {
            dojo.place(dojo.doc.createTextNode(groupElement.getLabel()), title);
        }

        HTMLElement counts = (HTMLElement) dojo.create("div", new HTMLElement.HTMLElementAttrs().className("counts"), labelContent);
        // With 3 resolved and 5 unresolved entries this gives "Closed Items: 3 | Open Items: 5"; a
        // schedule group instead shows the total, "(8 Items)".
        String itemCountMessage = NLS.bind("Closed Items: ${0} | Open Items: ${1}", fClosedCount, fOpenCount);
        if (fGroupEntry.getElement() instanceof ScheduleGroupElement) {
            itemCountMessage = NLS.bind("(${0} Items)", fClosedCount + fOpenCount);
        }
        dojo.place(dojo.doc.createTextNode(itemCountMessage), counts);
    }

    public AbstractBoard getBoard() {
        return fBoard;
    }

    protected SimpleTwistie getTwistie() {
        return fTwistie;
    }

    @SuppressWarnings({ "unchecked", "rawtypes", "nls" })
    private void setupTwistie(boolean isGroupEmpty) {
        // The twistie is bound to the group entry and to the viewer of the entry's view model, and
        // its parent is the board.
        fTwistie = new ViewEntryTwistie((new ViewEntryTwistie.ViewEntryTwistieParameters()).fViewEntry(fGroupEntry).fViewer(((ViewModel) fGroupEntry.getModel()).getViewer()));
        fTwistie.setParent(fBoard);
        dojo.place(fTwistie.getHTMLElement(), this.domNode);

        // Empty groups get no nonEmpty class and no click handlers, so their header cannot be
        // toggled.
        if (!isGroupEmpty) {
            dojo.addClass(this.domNode, NON_EMPTY_GROUP_CLASS);

            // A click anywhere on the header flips the twistie's value, then announces a viewport
            // change, because expanding or collapsing moves the other headers; own ties the
            // connection to this widget's lifetime.
            this.own(this.connect(this.domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent pEvent) {
                    fTwistie.setGadgetValue(!fTwistie.getGadgetValue());
                    ViewportChangeHandler.notifyViewportHasChanged();
                }
            }));

            // Clicks on the twistie node also announce a viewport change so photo placeholders are
            // rechecked.
            this.own(this.connect(fTwistie.domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent pEvent) {
                    ViewportChangeHandler.notifyViewportHasChanged();
                }
            }));

            fTwistie.refreshGadget();
        }
    }

    private boolean isGroupEmpty() {
        // Runs under the model's read access and returns true when the navigator lists no child
        // entries for the group.
        return fGroupEntry.getModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
            @Override
            public Boolean run(IViewModelReader pReadAccessor) throws RuntimeException {
                return pReadAccessor.getEntryNavigator(true).childEntries(fGroupEntry).isEmpty();
            }
        });
    }

    private void readCounts() {
        fGroupEntry.getModel().readModel(new IViewModelReadFunction<Void, RuntimeException>() {
            @Override
            public Void run(IViewModelReader pReadAccessor) throws RuntimeException {
                // Visits the group entry and, because visit always returns true, everything the
                // visitor descends into; only plan elements tagged with PrimaryLocationTag are
                // counted, split on the RESOLVED attribute.
                pReadAccessor.accept(new IViewEntryVisitor() {
                    @Override
                    public boolean visit(IViewEntry<?> pEntry) {
                        final Object element = pEntry.getElement();
                        if (pEntry.hasTag(PrimaryLocationTag.INSTANCE) && element instanceof IPlanElement) {
                            if ((Boolean) ((IPlanElement) element).getAttributeValue(IPlanItem.RESOLVED)) {
                                fClosedCount++;
                            } else {
                                fOpenCount++;
                            }
                        }
                        return true;
                    }
                }, fGroupEntry);

                return null;
            }
        });
    }

    public IViewEntry getViewEntry() {
        return fGroupEntry;
    }

    /**
     * Viewport-change callback; the parameter is ignored and the photo check is simply retried.
     */
    protected void handleViewportChange(Object pParam) {
        addImageIfVisible(fImgContainerNode);
    }

    @SuppressWarnings({ "rawtypes", "nls" })
    protected void addImageIfVisible(HTMLElement pImgContainerNode) {
        // When the placeholder is not visible, nothing is removed, so the listener stays and a
        // later viewport change tries again.
        if (!ViewportChangeHandler.isNodeVisible(pImgContainerNode)) {
            return;
        }

        // The timer and the listener can both reach this point; the null handle or an existing
        // child node makes the second call a no-op, so the image is inserted once.
        if (fListenerHandle != null && !pImgContainerNode.hasChildNodes()) {
            dojo.removeClass(pImgContainerNode, PHOTO_PLACEHOLDER_CLASS);
            dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().src(fImgSrc).className(PHOTO_CLASS), pImgContainerNode);

            ViewportChangeHandler.removeListener(fListenerHandle);
            fListenerHandle = null;

            // Announces on the "PUBLISH_GROUP_VISIBLE" topic, with the board as argument, that
            // this group's photo has been shown.
            dojo.publish("PUBLISH_GROUP_VISIBLE", fBoard);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void destroy(boolean preserveDOM) {
        // A group destroyed before its photo appeared still holds a listener; removing it stops
        // notifications from reaching a destroyed widget.
        if (fListenerHandle != null) {
            ViewportChangeHandler.removeListener(fListenerHandle);
            fListenerHandle = null;
        }
        super.destroy(preserveDOM);
    }
}
