/*
 * Builds the header row for one group on a plan board and makes it a drop target for dragged
 * groups. A nested factory assembles the action, info and progress gadgets for one group entry and
 * passes them in through a parameters object. After creation, postCreate lays them into a one-row
 * styled table, indents it by board depth, and wires hover, focus and native drag handlers. It
 * then schedules a deferred height fix. Drop checks and drop handling go to the viewer's
 * BoardMoveHelper, and destroy cancels any pending height timer and destroys the child gadgets
 * that are destroyable.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoard;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardViewer;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.BoardMoveHelper;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractWidgetHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.EmptyGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.IDropable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.ListenerCollection;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.NativeDragHelper;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.Table;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.SimpleTwistie;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.StyledTable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.StyledTableColumn;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.StyledTableRow;
import com.ibm.team.rtc.foundation.web.ui.util.FocusManager;

public class GroupHeaderContainerGadget extends AbstractWidgetHTMLGadget implements IDropable {

    /**
     * A tabindex of -1 lets the header table take focus from a click or script while leaving it
     * out of the keyboard tab order.
     */
    private static final String OMITTED_TABINDEX = "-1";
    private static final String PROGRESS_COLUMN = "progressColumn";
    private static final String INFO_COLUMN = "infoColumn";
    private static final String ACTION_COLUMN = "actionColumn";
    private static final String INDENTATION_COLUMN = "indentationColumn";
    private static final String DROP_ENABLED_CLASS = "dropEnabled";
    /**
     * Pixels of indentation per level of board depth; setGroupIndentation multiplies it by the
     * depth.
     */
    private static final int INDENT_SIZE = 16;
    
    /**
     * Holds the id of the pending height timer, or -1 when none is pending; destroy reads it to
     * cancel a timer that has not fired yet.
     */
    private int fSetHeaderHeightTimeoutID;

    /**
     * Creates one header gadget per call from the six values captured at construction. The same
     * group entry is given to both the action gadget and the info gadget, and the progress gadget
     * is built from it too.
     */
    public static class GroupHeaderContainerGadgetFactory extends DojoObject implements IHTMLGadgetFactory<GroupHeaderContainerGadget> {
        private final IViewEntry<?> fGroupEntry;
        private final IPlanModel fPlanModel;
        private final IPlanningAttributeDependent fPlanningAttributeDependent;
        private final IServiceProvider fServiceProvider;
        private final AbstractBoard fBoard;
        private final AbstractBoardViewer fViewer;

        public GroupHeaderContainerGadgetFactory(IViewEntry<?> groupEntry, IPlanModel planModel, IPlanningAttributeDependent planningAttributeDependent, IServiceProvider serviceProvider, AbstractBoard board, AbstractBoardViewer viewer) {
            fGroupEntry = groupEntry;
            fPlanModel = planModel;
            fPlanningAttributeDependent = planningAttributeDependent;
            fServiceProvider = serviceProvider;
            fBoard = board;
            fViewer = viewer;
        }

        @Override
        public GroupHeaderContainerGadget createGadget() {
            GroupHeaderContainerGadget headerContainerGadget = new GroupHeaderContainerGadget(
                    new GroupHeaderParameters().planModel(fPlanModel).planActionGadget(
                            new PlanActionGadget(new PlanActionGadget.PlanActionGadgetParameters().groupEntry(fGroupEntry).planningAttributeDependent(
                                    fPlanningAttributeDependent).serviceProvider(fServiceProvider)))
                            .groupInfoGadget(new GroupInfoGadget(new GroupInfoGadget.GroupInfoGadgetParameters().groupEntry(fGroupEntry).board(fBoard)))
                            .groupProgressGadget(new GroupProgressGadget(fGroupEntry)).viewer(fViewer));
            return headerContainerGadget;
        }
    }

    /**
     * Parameter bag for the widget constructor; the native setters return the object itself so
     * calls can be chained, as the factory does.
     */
    public static class GroupHeaderParameters extends _Widget._WidgetParameters {
        public IViewEntry<?> groupEntry;
        public IPlanModel planModel;
        public AbstractBoardViewer viewer;
        
        public PlanActionGadget planActionGadget;
        public GroupInfoGadget groupInfoGadget;
        public IHTMLGadget groupProgressGadget;
        
        public native GroupHeaderParameters groupEntry(IViewEntry<?> groupEntry);
        public native GroupHeaderParameters planModel(IPlanModel groupModel);
        public native GroupHeaderParameters viewer(AbstractBoardViewer boardViewer);

        public native GroupHeaderParameters planActionGadget(PlanActionGadget planActionGadget);
        public native GroupHeaderParameters groupInfoGadget(GroupInfoGadget groupInfoGadget);
        public native GroupHeaderParameters groupProgressGadget(IHTMLGadget groupProgressGadget);
    };

    private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-GroupHeaderContainerGadget";
    private static final String CLASS_SELECTED = "selected";

    private final PlanActionGadget fPlanActionGadget;
    private final GroupInfoGadget fGroupInfoGadget;
    private final IHTMLGadget fGroupProgressGadget;
    private final IPlanModel fPlanModel;
  
    
    private StyledTable fStyledTable;
    private final AbstractBoardViewer fViewer;
    
    @SuppressWarnings("unchecked")
    private ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onDragOver;
    @SuppressWarnings("unchecked")
    private ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onDragLeave;
    @SuppressWarnings("unchecked")
    private ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onDrop;

    private NativeDragHelper fDropHelper;
    
    public GroupHeaderContainerGadget(GroupHeaderParameters parameters) {
        super(parameters);

        fPlanActionGadget = parameters.planActionGadget;
        fGroupInfoGadget = parameters.groupInfoGadget;
        fGroupProgressGadget = parameters.groupProgressGadget;
        fPlanModel = parameters.planModel;
        fViewer = parameters.viewer;
        
        // Starts with no timer pending so an early destroy skips clearTimeout.
        fSetHeaderHeightTimeoutID = -1;
    }

    /**
     * Requires a viewer; the constructor takes it from the parameters without checking it.
     */
    protected BoardMoveHelper getBoardMoveHelper() {
        return fViewer.getBoardMoveHelper();
    }

    public SimpleTwistie getTwistie() {
        return fGroupInfoGadget.getTwistie();
    }

    @Override
    public void postCreate() {
        // The table has four columns in a fixed order: action, indentation, info, progress. Each
        // cell starts with an empty gadget whose element receives the real child gadget below.
        fStyledTable = new StyledTable("header");

        StyledTableColumn actionColumn = fStyledTable.addColumn(ACTION_COLUMN, null, new EmptyGadgetFactory(), null);
        actionColumn.addCellClass(ACTION_COLUMN);

        StyledTableColumn indentationColumn = fStyledTable.addColumn(INDENTATION_COLUMN, null, new EmptyGadgetFactory(), null);
        indentationColumn.addCellClass(INDENTATION_COLUMN);

        StyledTableColumn infoColumn = fStyledTable.addColumn(INFO_COLUMN, null, new EmptyGadgetFactory(), null);
        infoColumn.addCellClass(INFO_COLUMN);
        StyledTableColumn progressColumn = fStyledTable.addColumn(PROGRESS_COLUMN, null, new EmptyGadgetFactory(), null);
        progressColumn.addCellClass(PROGRESS_COLUMN);
        
        StyledTableRow row = fStyledTable.addRow("row", null);
        row.getCellByColumn(actionColumn).getGadget().getHTMLElement().appendChild(fPlanActionGadget.getHTMLElement());
        row.getCellByColumn(infoColumn).getGadget().getHTMLElement().appendChild(fGroupInfoGadget.getHTMLElement());
        row.getCellByColumn(progressColumn).getGadget().getHTMLElement().appendChild(fGroupProgressGadget.getHTMLElement());

        HTMLElement tableElement = fStyledTable.getHTMLElement();
        dojo.addClass(tableElement, CLASS_NAME);
        dojo.place(tableElement, this.domNode);
        
        // The indentation cell gets no child gadget; only its width is set, which shifts the info
        // and progress columns right.
        HTMLElement indentationElement = row.getCellByColumn(indentationColumn).getHTMLElement();
        setGroupIndentation(indentationElement);
        
        // Hovering the header shows the action gadget, and leaving hides it. Passing each handle
        // to own ties its disconnection to this widget's destruction.
        ConnectHandle mouseOverConnection = connect(domNode, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                fPlanActionGadget.show(true);
            }
        });
        own(new ConnectHandle[] { mouseOverConnection });
        
        ConnectHandle mouseOutConnection = connect(domNode, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                fPlanActionGadget.show(false);
            }
        });
        own(new ConnectHandle[] { mouseOutConnection });
        
        dojo.attr(fStyledTable.getHTMLElement(), "tabindex", OMITTED_TABINDEX);
        // The focus manager is owned by the widget so it is cleaned up with it. Its focus and blur
        // callbacks toggle the "selected" class on the table, which marks the header as the
        // focused group.
        FocusManager focusManager = ((FocusManager[]) own(new FocusManager[] { new FocusManager(new HTMLElement[] { fStyledTable.getHTMLElement() }) }))[0];
        focusManager.onFocus.addListener(new CallBacks.ICallback<Void>() {
            @Override
            public void invokeCallback(Void callbackArg) {
                dojo.addClass(fStyledTable.getHTMLElement(), CLASS_SELECTED);
            }
        });
        focusManager.onBlur.addListener(new CallBacks.ICallback<Void>() {
            @Override
            public void invokeCallback(Void callbackArg) {
                dojo.removeClass(fStyledTable.getHTMLElement(), CLASS_SELECTED);
            }
        });
        focusManager.connect();

        addConnectionHandles();
       
        // The measurement is deferred with a zero delay so it runs after the current call
        // finishes, once the table has been placed in domNode. The callback resets the id to -1 so
        // destroy does not try to cancel a timer that has already run.
        fSetHeaderHeightTimeoutID = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
            @Override
            public void run() {
                setHeight();
                BrowserEnvironment.window.clearTimeout(fSetHeaderHeightTimeoutID);
                fSetHeaderHeightTimeoutID = -1;
            }
        }, 0);
    }

    /**
     * Writing the same value to both min-height and max-height pins domNode to exactly one height.
     * For example, a table measuring 38px tall makes domNode exactly 38px.
     */
    public void setHeight() {
        // IE 9 and older get a fixed height instead of the measured one
        int height = 41;
        if (!(dojo.isIE <= 9)) {
            height = dojo.marginBox(fStyledTable.getHTMLElement()).h;
        }
        dojo.style(domNode, CSSAttributeName.MIN_HEIGHT, height + "px");
        dojo.style(domNode, CSSAttributeName.MAX_HEIGHT, height + "px");
    }

    /**
     * Any existing drag helper is destroyed before a new one is built, so calling this more than
     * once does not stack duplicate drag-over, drag-leave and drop listeners on the same element.
     */
    protected void addConnectionHandles() {
        if (fDropHelper != null) {
            fDropHelper.destroy();
        }
        fDropHelper = new NativeDragHelper(this);
        fDropHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DRAG_OVER, (ListenerCollection.IListener) dojo.hitch(this, onDragOver));
        fDropHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DRAG_LEAVE, (ListenerCollection.IListener) dojo.hitch(this, onDragLeave));
        fDropHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DROP, (ListenerCollection.IListener) dojo.hitch(this, onDrop));
    }
    
    @Override
    public boolean canDrop(NativeDragHelper.DragObject data) {
        // if we can move the item then we can drop it.
        if(getBoardMoveHelper().canDropGroup(this, data) == null)
            return true;
        return false;
    }

    @Override
    public HTMLElement getDropHTMLElement() {
        return getHTMLElement();
    }

    public AbstractBoard getBoard() {
        return fGroupInfoGadget.getBoard();
    }
    
    public IPlanModel getPlanModel() {
        return fPlanModel;
    }

    public IViewEntry<?> getViewEntry() {
        return fPlanActionGadget.getGroupEntry();
    }

    /**
     * Returns null when there is no group entry, rather than calling getModel on null.
     */
    public IViewModel getViewModel() {
        return getViewEntry() == null ? null : getViewEntry().getModel();
    }

    @Override
    public void destroy(boolean preserveDom) {
        if (fSetHeaderHeightTimeoutID != -1) {
            BrowserEnvironment.window.clearTimeout(fSetHeaderHeightTimeoutID);
            fSetHeaderHeightTimeoutID = -1;
        }
        doDestroy(fPlanActionGadget, fGroupInfoGadget, fGroupProgressGadget);
        super.destroy(preserveDom);
    }

    /**
     * Gadgets that do not implement IDestroyable are skipped silently; only destroyable ones get
     * destroy called.
     */
    private void doDestroy(IHTMLGadget... gadgets) {
        for(IHTMLGadget gadget : gadgets)
            if (Types.isInstance(gadget, IDestroyable.class))
                ((IDestroyable)Types.cast(gadget, IDestroyable.class)).destroy();
    }

    /* Drag & Drop */

    private boolean onDragOver(NativeDragHelper.DragObject data) {
        if(canDrop(data)) {
            dojo.addClass(fStyledTable.getHTMLElement(), DROP_ENABLED_CLASS);
            return true;
        }
        return false;
    }

    /**
     * Always returns true. The class is removed only if present, so a leave after a refused
     * drag-over does nothing.
     */
    private boolean onDragLeave(NativeDragHelper.DragObject data) {
        if (dojo.hasClass(fStyledTable.getHTMLElement(), DROP_ENABLED_CLASS)) {
            dojo.removeClass(fStyledTable.getHTMLElement(), DROP_ENABLED_CLASS);
        }
        return true;
    }

    /**
     * canDrop is checked again at drop time because the data may differ from what was seen on
     * drag-over. The drop is then handed to the move helper with this header and the group's view
     * model.
     */
    private boolean onDrop(NativeDragHelper.DragObject data) {
        if (canDrop(data)) {
            getBoardMoveHelper().onDropGroup(this, getViewEntry().getModel(), data);
            return true;
        }
        return false;
    }
    
    /**
     * The width is the board table's depth times 16 pixels. For example, depth 0 gives a 0px cell
     * and depth 2 gives a 32px cell.
     */
    private void setGroupIndentation(HTMLElement element) {
        AbstractBoard board = fGroupInfoGadget.getBoard();
        Table table = board.getBoard();
        int margin = table.getDepth() * INDENT_SIZE;
        dojo.style(element, CSSAttributeName.WIDTH, JSNumbers.toString(margin) + "px");
    }
  
}
