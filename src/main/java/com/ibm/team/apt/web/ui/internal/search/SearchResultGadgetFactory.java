/*
 * Builds the grid gadgets (rows, column headers and cells) for a plan search result table. Row
 * entries hold either a ResultEntry for a plan record or an IterationGroupElement that groups
 * records by iteration, and newCellGadget picks a cell class from that element type and the
 * column's SearchResultColumns value. Each gadget receives the GridViewer stored by setGridViewer,
 * so that call has to happen before the viewer asks for gadgets. The plan label and iteration
 * label cells follow the viewer's base text direction by connecting to its publishTextDir method,
 * and they disconnect in doDestroy.
 */
package com.ibm.team.apt.web.ui.internal.search;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.jazz.ui.ResourceLink.ResourceLinkParameters;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.NLS;
import com.ibm.jdojo.util.TypedJSSet;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.BidiUtil;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.client.internal.query.SearchResult.ResultEntry;
import com.ibm.team.apt.web.client.internal.util.Location;
import com.ibm.team.apt.web.ui.internal.common.plan.gadgets.PlanProgressCell;
import com.ibm.team.apt.web.ui.internal.common.viewer.UIItemCell;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CommonPlanImagePool;
import com.ibm.team.apt.web.ui.internal.search.SearchPage.ICallableWithArgs;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.apt.web.ui.internal.widgets.FutureLabel.IDecorator;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.EmptyCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IFocusElementProvider;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.LabelCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.UnsupportedCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class SearchResultGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

    /**
     * Not final and only assigned by setGridViewer; any gadget created before that call is handed
     * null as its viewer.
     */
    private GridViewer fGridViewer;

    private final IServiceProvider fServiceProvider;

    /**
     * Receives the owner's item id when an owner cell is clicked; the same callback is attached to
     * every OwnerLabelCell this factory creates.
     */
    private final ICallableWithArgs<Undefined, String> fOnClickTeamArea;

    /**
     *
     * @param onClickTeamArea
     *            callback to set team area filter
     */
    public SearchResultGadgetFactory(IServiceProvider serviceProvider, ICallableWithArgs<Undefined, String> onClickTeamArea) {
        this.fServiceProvider = serviceProvider;
        this.fOnClickTeamArea = onClickTeamArea;
    }

    public void setGridViewer(GridViewer gridViewer) {
        this.fGridViewer = gridViewer;
    }

    /**
     * Every entry becomes a PlanRecordRow. Its display class is "item" by default and "group" for
     * an iteration grouping, e.g. an IterationGroupElement row gets {"group"} and is marked not
     * collapsible, while a ResultEntry row gets {"item"}.
     */
    public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn,
            IViewModelReader readAccessor) {
        GridRow result = new PlanRecordRow(rowEntry, entryColumn, readAccessor, this, this.fGridViewer);
        String displayClass = "item";
        if (rowEntry.getElement() instanceof IterationGroupElement) {
            displayClass = "group";
            result.setCollapsible(false);
        }
        result.setDisplayClasses(new String[] { displayClass });
        return result;
    }

    @Override
    public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
        // The view entry argument is not used; headers depend only on the column and the viewer.
        return new ColumnHeaderGadget(column, this.fGridViewer);
    }

    @Override
    public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
        // Assumes every property column of this table carries a SearchResultColumns descriptor;
        // any other descriptor type makes this cast throw ClassCastException.
        SearchResultColumns columnProperty = (SearchResultColumns) column.getPropertyDescriptor();

        IMappable element = rowEntry.getElement();

        if (element instanceof ResultEntry) {
            // entry for a plan record
            IPlanRecord plan = ((ResultEntry) element).fPlan;

            // A result entry can exist before its plan record is available: the name column then
            // shows a "Loading..." label and every other column an empty cell.
            if (plan == null) {
                // no plan record
                if (columnProperty == SearchResultColumns.PlanName) {
                    return new LabelCell("Loading...", (String) null, column, (IViewEntry) rowEntry, this.fGridViewer);
                } else {
                    return new EmptyCell(column, this.fGridViewer);
                }
            }

            // Columns not handled here (such as IterationLabel on a plan row) leave the switch and
            // fall through to the UnsupportedCell at the end of the method.
            switch (columnProperty) {
            case PlanName:
                return new PlanRecordLabelCell(plan, column, rowEntry, this.fGridViewer);
            case PlanOwner:
                // The owner handle comes from the plan record and no label decorator is used; the
                // click handler is attached right after construction, before the cell can render.
                OwnerLabelCell result = new OwnerLabelCell(((ResultEntry) element).fPlan.getOwner(), (IDecorator<? extends IUIItem>) null, column, this.fGridViewer);
                result.setClickHandler(this.fOnClickTeamArea);
                return result;
            case PlanActions:
                // The delete action gets the view model's transformer, cast to
                // SearchResultTransformer, together with the plan and the service provider.
                SearchResultTransformer transformer = (SearchResultTransformer) this.fGridViewer.getViewModel().getModelTransformer();
                ToolbarCell result2 = new ToolbarCell(column, (IViewEntry) rowEntry, this.fGridViewer);
                result2.addAction(new DeletePlanAction(plan, transformer, this.fServiceProvider));
                return result2;
            case PlanProgress:
                return new PlanProgressCell(column, rowEntry, this.fGridViewer, (ResultEntry) element);
            }
        } else if (element instanceof IterationGroupElement) {
            // entry for an iteration grouping
            if (columnProperty == SearchResultColumns.IterationLabel) {
                return new IterationGroupLabelCell(column, rowEntry, this.fGridViewer);
            }
        }

        // Reached for elements of any other type, for group rows in any column except
        // IterationLabel, and for plan columns the switch does not handle.
        return new UnsupportedCell(column, (IViewEntry) rowEntry, this.fGridViewer);
    }

    /**
     * Renders an iteration group heading: the iteration's icon, its label and, except for
     * backlogs, its start and end dates, all filled in after the iteration item has been loaded.
     */
    static class IterationGroupLabelCell extends CellGadget {

        HTMLElement fIterationLabel;

        /**
         * Null means bidirectional text handling is off; the constructor only subscribes to
         * direction changes when the viewer reports a non-null direction.
         */
        String fTextDir;

        private ConnectHandle fOnDirectionChangeHandle;

        public IterationGroupLabelCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
            super(column, (IViewEntry) rowEntry, viewer);
            addDisplayClasses(new String[] { "iteration" });
            fTextDir = viewer.getBaseTextDir();
            if (fTextDir != null) {
                // Each call of the viewer's publishTextDir then runs setBaseTextDir on this cell;
                // the handle is kept so doDestroy can disconnect it.
                fOnDirectionChangeHandle = dojo.connect(fViewer, "publishTextDir", this, "setBaseTextDir");
            }
        }

        @Override
        protected void doCreateCellContent(final HTMLElement cellContainer) {
            // The content is built asynchronously: store.withItem resolves the handle and
            // completes the future, whose callback appends the content, so the container stays
            // empty until the iteration arrives.
            IterationGroupElement element = (IterationGroupElement) this.fRowEntry.getElement();

            IUIItemHandle<IIteration> handle = element.getIterationHandle();
            PlanningItemStore store = PlanningClient2.getInstance().getItemStore();
            Future<IIteration, Object> onItem = new Future<IIteration, Object>();
            onItem.setCallback(new IResultCallback<IIteration>() {

                @Override
                public void call(IIteration iteration) {

                    HTMLElement fillContainer = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("fill"), cellContainer);
                    // The current iteration is shown with the pool's CURRENT_ITERATION icon
                    // instead of its own icon URI.
                    String iconUri = iteration.isCurrent() ? PlanImagePool.CURRENT_ITERATION.toUri() : iteration.getIconUri();
                    ImageSource icon = ImageSource.fromIconUri(iconUri);
                    Sprites.create(icon, new HTMLImageElement.HTMLImageElementAttrs().className("icon"), fillContainer);

                    // Add text for label value
                    fIterationLabel = dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label"), fillContainer);
                    // The label is added as a text node, so markup characters in it are displayed
                    // literally.
                    dojo.place(dojo.doc.createTextNode(iteration.getLabel()), fIterationLabel);

                    // Add dates (if any)
                    if (!iteration.isBacklog()) {
                        if (fTextDir != null) {
                            // With bidi handling on, a segment separator keeps the label and the
                            // dates as separate directional runs.
                            dojo.place(dojo.doc.createTextNode(BidiUtil.getSegmentSeparator()), fillContainer);
                        }
                        HTMLElement iterationDates = dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("dates"), fillContainer);
                        IInstant startDate = iteration.getStartDate();
                        // Missing dates are replaced by placeholder text; with neither date set
                        // the span reads " no start date - no end date", including the leading
                        // space from the pattern below.
                        String formattedStartDate = PlanningUtil.formatDate(startDate, "no start date");

                        IInstant endDate = iteration.getEndDate();
                        String formattedEndDate = PlanningUtil.formatDate(endDate, "no end date");

                        String timeSpanLabel = NLS.bind(" ${0} - ${1}", formattedStartDate, new String[] { formattedEndDate });

                        iterationDates.appendChild(dojo.doc.createTextNode(timeSpanLabel));
                    }
                    // The direction can only be applied here because fIterationLabel does not
                    // exist until the callback has run.
                    if (fTextDir != null) {
                        setBaseTextDir();
                    }
                }
            });
            store.withItem(handle, onItem, new Flag[0]);
        }

        @Override
        protected void doDestroy() {
            // The handle is null when the viewer had no text direction at construction, so nothing
            // was connected.
            if (fOnDirectionChangeHandle != null) {
                dojo.disconnect(fOnDirectionChangeHandle);
            }
            super.doDestroy();
        }

        /**
         * Re-reads the viewer's direction and caches it in fTextDir. "auto" is resolved from the
         * label's own text through BidiUtil; "none" clears the inline direction and unicode-bidi
         * styles; any other value, e.g. "rtl", is set as the direction with unicode-bidi "embed".
         */
        public void setBaseTextDir() {
            String dir = fTextDir = fViewer.getBaseTextDir();
            if (dir.equals("auto")) {
                dir = BidiUtil.getElementBaseTextDir(fIterationLabel);
            }
            if (dir.equals("none")) {
                dojo.style(fIterationLabel, "direction", "");
                dojo.style(fIterationLabel, "unicodeBidi", "");
            } else {
                dojo.style(fIterationLabel, "direction", dir);
                dojo.style(fIterationLabel, "unicodeBidi", "embed");
            }
        }
    }

    /**
     * Owner cell that turns a click into a call of the team area filter callback with the owner's
     * item id, and shows "Filter by Owner" as its tooltip.
     */
    static class OwnerLabelCell extends UIItemCell {
        ICallableWithArgs<Undefined, String> fOnClick;

        IUIItemHandle<? extends IUIItem> fItem;

        public OwnerLabelCell(IUIItemHandle<? extends IUIItem> item, IDecorator<? extends IUIItem> labelDecorator, IPropertyColumn column, GridViewer viewer) {
            super(item, labelDecorator, column, viewer);
            fItem = item;
        }

        public void setClickHandler(ICallableWithArgs<Undefined, String> onClick) {
            fOnClick = onClick;
        }

        @Override
        protected HTMLElement doCreate() {
            HTMLElement domNode = super.doCreate();
            // The click connection is not stored or disconnected here; fOnClick must already be
            // set when a click arrives, which the factory ensures by calling setClickHandler
            // immediately after construction.
            dojo.connect(domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    fOnClick.call(fItem.getItemId());
                }
            });
            domNode.title = "Filter by Owner";
            return domNode;
        }

    }

    /**
     * Plan name cell: an icon plus a ResourceLink around an anchor to the plan view; it also
     * serves as the cell's focus provider, with the anchor as the focus target.
     */
    private static class PlanRecordLabelCell extends CellGadget implements IFocusElementProvider {

        private final IPlanRecord fPlan;

        private ResourceLink fResourceLink;

        private HTMLAnchorElement anchor;

        private String fTextDir;

        private ConnectHandle fOnDirectionChangeHandle;

        public PlanRecordLabelCell(IPlanRecord plan, IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
            super(column, (IViewEntry) rowEntry, viewer);
            this.fPlan = plan;
            fTextDir = viewer.getBaseTextDir();
            if (fTextDir != null) {
                fOnDirectionChangeHandle = dojo.connect(fViewer, "publishTextDir", this, "setBaseTextDir");
            }
        }

        @Override
        protected void doCreateCellContent(HTMLElement cellContainer) {
            // Create a plan record label cell.

            Document doc = dojo.doc;
            HTMLElement planContainer = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("planContainer"), cellContainer);
            // The same plan view URI is used both as the anchor's href and as the link's
            // presentationUri, while args.uri carries the item URI from Location.
            String linkRef = PlanningUtil.getPlanViewURI(this.fPlan.getItemId(), null);
            this.anchor = (HTMLAnchorElement) doc.createElement(HTMLTags.A);
            this.anchor.appendChild(doc.createTextNode(this.fPlan.getLabel()));
            this.anchor.href = linkRef;

            ResourceLinkParameters args = new ResourceLinkParameters();
            args.uri = Location.getItemURI(this.fPlan);
            args.presentationUri = linkRef;
            args.label = this.fPlan.getLabel();

            // Falls back to the empty plan icon when the plan has no icon URI or an empty one.
            ImageSource icon = CommonPlanImagePool.EMPTY;
            String imageUrl = this.fPlan.getIconUri();
            if (imageUrl != null && imageUrl.length() > 0) {
                icon = ImageSource.fromIconUri(imageUrl);
            }
            Sprites.create(icon, new HTMLElementAttrs().className("icon"), planContainer);

            // The ResourceLink is built on the anchor created above, and its domNode, not the bare
            // anchor, is placed into the "plan" div.
            this.fResourceLink = new ResourceLink(args, this.anchor);

            HTMLElement plan = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("plan"), planContainer);

            dojo.place(this.fResourceLink.domNode, plan);

            // the inherited cellContainer.title would mask the cell text (this.anchor.text)
            cellContainer.removeAttribute("title");
            // As with the iteration cell, the direction is applied only once the anchor exists.
            if (fTextDir != null) {
                setBaseTextDir();
            }
        }

        @Override
        protected void doDestroy() {
            // Destroying the link and clearing the field means a repeated doDestroy does not
            // destroy it a second time.
            if (this.fResourceLink != null) {
                this.fResourceLink.destroy(false);
                this.fResourceLink = null;
            }
            if (fOnDirectionChangeHandle != null) {
                dojo.disconnect(fOnDirectionChangeHandle);
            }
            super.doDestroy();
        }

        /**
         * Returns true only when the viewer asks for a reset, so focus lands on the anchor once
         * and never moves further within the cell.
         */
        public boolean nextFocusElement(boolean reset, boolean leftToRight) {
            // no sub-elements in this cell; we always choose the current default.
            return reset;
        }

        /**
         * Null until doCreateCellContent has run.
         */
        public HTMLElement getFocusElement() {
            return this.anchor;
        }

        /**
         * Same direction logic as the iteration cell, applied to the plan anchor; "auto" is
         * resolved from the anchor's text.
         */
        public void setBaseTextDir() {
            String dir = fTextDir = fViewer.getBaseTextDir();
            if (dir.equals("auto")) {
                dir = BidiUtil.getElementBaseTextDir(anchor);
            }
            if (dir.equals("none")) {
                dojo.style(anchor, "direction", "");
                dojo.style(anchor, "unicodeBidi", "");
            } else {
                dojo.style(anchor, "direction", dir);
                dojo.style(anchor, "unicodeBidi", "embed");
            }
        }

    }

    /**
     * Row that limits repainting to the cells whose column ids match the changed property names.
     */
    private static class PlanRecordRow extends GridRow {

        public PlanRecordRow(IViewEntry<? extends IMappable> entry, IEntryColumn entryColumn, IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory,
                GridViewer viewer) {
            super((IViewEntry) entry, entryColumn, readAccessor, gadgetFactory, viewer);
        }

        /**
         * Each changed property name is matched against the ids of this row's property columns.
         * For properties {"PlanName", "other"}, only the PlanName column is returned if a column
         * has that id; for null or empty properties, or when no id matches, the method returns
         * null instead of an empty set.
         */
        protected TypedJSSet<IPropertyColumn> getColumnsToUpdate(String[] properties, IViewModelReader readAccessor) {
            boolean foundColumsToUpdate = false;
            TypedJSSet<IPropertyColumn> columnsToUpdate = new TypedJSSet<IPropertyColumn>();
            if (properties != null && properties.length > 0) {
                // something changed on the entry's element.
                // TODO - get the changed element, figure out the property(s) of the element that changed, and find the
                // one (only) table cell that renders that property
                for (String property : properties) {
                    for (IPropertyColumn propertyColumn : this.fPropertyColumns) {
                        String id = propertyColumn.getId();
                        if (id.equals(property)) {
                            columnsToUpdate.add(propertyColumn);
                            foundColumsToUpdate = true;
                            // Only the first column with a matching id is taken for each property.
                            break;
                        }
                    }
                }
            } else {
                // if no properties are given we have to assume that the element instance has changed or one of
                // the children has changed. In that case there is no way to detect which cell needs to be
                // repainted and hence all the cells of this row are repainted.
            }
            return foundColumsToUpdate ? columnsToUpdate : null;
        }

    }

}
