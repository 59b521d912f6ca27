/*
 * Renders the header of one group in a plan board. The header has an expand twistie, an optional
 * contributor photo that loads lazily, a title and a line of item counts. postCreate does all the
 * work in order: it sets up the twistie, fills fOpenCount and fClosedCount through readCounts,
 * then builds the label from those counts. For contributor groups, a viewport listener and a 350
 * ms timer both call addImageIfVisible. That method inserts the photo once and releases the
 * listener handle; destroy releases the handle if the photo was never loaded.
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

	private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-GroupInfoGadget"; //$NON-NLS-1$
	/**
	 * Delay in milliseconds passed to setTimeout before the first visibility check of the photo
	 * placeholder.
	 */
	private static final int DEFAULT_DELAY = 350;

	private static final String NON_EMPTY_GROUP_CLASS = "nonEmpty";	//$NON-NLS-1$
	private static final String PHOTO_CLASS = "photo";	//$NON-NLS-1$
	private static final String PHOTO_PLACEHOLDER_CLASS = "photoPlaceholder";	//$NON-NLS-1$
	/**
	 * The placeholder div gets both classes, and only PHOTO_PLACEHOLDER_CLASS is removed when the
	 * image is inserted, so photoContainer stays on the node.
	 */
	private static final String PHOTO_PLACEHOLDER_CLASSES = "photoContainer " + PHOTO_PLACEHOLDER_CLASS;	//$NON-NLS-1$
	private static final String LABEL_CONTENT_CLASS = "labelContent";	//$NON-NLS-1$
	private static final String PHOTO_LABEL_CLASS = "photoLabel";	//$NON-NLS-1$

	public static class GroupInfoGadgetParameters extends _Widget._WidgetParameters {
		public IViewEntry<?>	groupEntry;
		public AbstractBoard	board;

		public native GroupInfoGadgetParameters groupEntry(IViewEntry<?> groupEntry);
		public native GroupInfoGadgetParameters board(AbstractBoard board);
	}

	private final IViewEntry<?> fGroupEntry;
	private final AbstractBoard fBoard;
	private SimpleTwistie fTwistie;
	/**
	 * Counters start at zero and readCounts only adds to them, so they are correct only while
	 * readCounts runs once, before the counts text is built.
	 */
	private int fOpenCount = 0;
	private int fClosedCount=0;
	private String fImgSrc;
	private HTMLElement fImgContainerNode;

	/**
	 * Non-null only while a contributor photo is still waiting to load; addImageIfVisible and
	 * destroy use it as that flag.
	 */
	ListenerCollection.IListenerHandle fListenerHandle;

	protected ListenerCollection.IListener<Void, Void> handleViewportChange;

	public GroupInfoGadget(GroupInfoGadgetParameters parameters) {
		fGroupEntry= parameters.groupEntry;
		fBoard= parameters.board;
	}

	@Override
	public void postCreate() {
		dojo.addClass(this.domNode, CLASS_NAME);
		// Emptiness is computed first so the click handlers are only wired for groups with
		// children.
		setupTwistie(isGroupEmpty());
		readCounts();

		dojo.addClass(this.domNode, "info"); //$NON-NLS-1$

		IGroupElement element= (IGroupElement) fGroupEntry.getElement();
		IUIItem uiItem= (IUIItem) element.getAdapter(IUIItem.class);
		
		
		HTMLElement labelContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(
				"labelContainer"), domNode);
		if (uiItem instanceof IContributor) {
			dojo.addClass(labelContainer, PHOTO_LABEL_CLASS);
			// Add a placeholder for the photo; the photo itself is loaded lazily once the placeholder is visible
			fImgContainerNode = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLImageElement.HTMLImageElementAttrs().className(
					PHOTO_PLACEHOLDER_CLASSES), labelContainer);
			
			fImgSrc = ((IContributor) uiItem).getPhotoUri();
			// The listener is registered before the timer, so viewport changes during or after the
			// delay can also trigger the photo load.
			fListenerHandle = ViewportChangeHandler.addListener((ListenerCollection.IListener) dojo.hitch(
					this, handleViewportChange));
			
			// One deferred check covers a placeholder that is already on screen when no viewport
			// change follows.
			BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
				public void run() {
					addImageIfVisible(fImgContainerNode);
				}
			}, DEFAULT_DELAY);
		}
		HTMLElement labelContent = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(
				LABEL_CONTENT_CLASS), labelContainer);
		HTMLElement title = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(
				"title"), labelContent); 
		// For iterations the title is the label in its own span, then a bidi segment separator,
		// then a details span with the iteration's dates label.
		if (uiItem instanceof IIteration) {
			HTMLElement subTitle = (HTMLElement) dojo.create(HTMLTags.SPAN, null, title);
			dojo.place(dojo.doc.createTextNode(element.getLabel()), subTitle);
          
            dojo.place(dojo.doc.createTextNode(BidiUtil.getSegmentSeparator()), title);

            HTMLElement titleDetails = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(
                "details"), title);
			dojo.place(dojo.doc.createTextNode(
					((IIteration) uiItem).getDatesLabel()), titleDetails);
		} else {
			dojo.place(dojo.doc.createTextNode(element.getLabel()), title);
		}

		HTMLElement counts = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(
				"counts"), labelContent);

		String itemCountMessage = NLS.bind(
				"Closed Items: ${0} | Open Items: ${1}", fClosedCount, //$NON-NLS-1$
				new Object[] { fOpenCount });
		
		// Schedule groups show only the total; for example, 2 closed and 3 open items give "(5
		// Items)" instead of the closed/open split.
		if(fGroupEntry.getElement() instanceof ScheduleGroupElement){
			itemCountMessage=NLS.bind("(${0} Items)", fClosedCount+fOpenCount); //$NON-NLS-1$
		}
		
		dojo.place(dojo.doc.createTextNode(itemCountMessage), counts);
	}

	public AbstractBoard getBoard() {
		return fBoard;
	}

	protected SimpleTwistie getTwistie() {
		return fTwistie;
	}

	private void setupTwistie(boolean isGroupEmpty) {
		// The twistie is bound to the group entry and to the viewer of the entry's ViewModel, so
		// the model must be a ViewModel.
		fTwistie = new ViewEntryTwistie(new ViewEntryTwistie.ViewEntryTwistieParameters().fViewEntry(fGroupEntry).fViewer(
				((ViewModel)fGroupEntry.getModel()).getViewer()));
		fTwistie.setParent(fBoard);
		dojo.place(fTwistie.getHTMLElement(), domNode);
		if (!isGroupEmpty) {
			dojo.addClass(this.domNode, NON_EMPTY_GROUP_CLASS);
			// own ties these connections to the widget, so dijit disconnects them when the widget
			// is destroyed.
			this.own(connect(domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent> () {
				public void handle(MouseEvent event) {
					// A click anywhere on the header flips the twistie value and then signals a
					// viewport change, since expanding or collapsing can reveal or hide other
					// photo placeholders.
					fTwistie.setGadgetValue(!fTwistie.getGadgetValue());
					ViewportChangeHandler.notifyViewportHasChanged();
				}
			}));
			this.own(connect(fTwistie.domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent> () {
				public void handle(MouseEvent event) {
					ViewportChangeHandler.notifyViewportHasChanged();
				}
			}));
			fTwistie.refreshGadget();
		}
	}

	/**
	 * Returns true when the model's entry navigator lists no child entries under the group entry.
	 */
	private boolean isGroupEmpty() {
		return fGroupEntry.getModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
			public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
				return readAccessor.getEntryNavigator(true).childEntries(fGroupEntry).isEmpty();
			}
		});
	}

	private void readCounts() {

		// Visits entries starting at fGroupEntry and returns true from each visit to keep walking.
		// It counts only entries tagged PrimaryLocationTag whose element is an IPlanElement, as
		// closed when RESOLVED is true and otherwise as open.
		fGroupEntry.getModel().readModel(new IViewModelReadFunction<Void,RuntimeException>() {
			public Void run(IViewModelReader readAccessor) throws RuntimeException {
				readAccessor.accept(new IViewEntryVisitor(){
					public boolean visit(IViewEntry<?> entry) {
						Object element = entry.getElement();
						
						if(entry.hasTag(PrimaryLocationTag.INSTANCE) && element instanceof IPlanElement){
							// The RESOLVED value is unboxed here, so it must be a non-null
							// Boolean.
							if((Boolean)((IPlanElement)element).getAttributeValue(IPlanItem.RESOLVED)){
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
	
	public IViewEntry getViewEntry(){
		return fGroupEntry;
	}
	
	protected void handleViewportChange(Object unused) {
		addImageIfVisible(fImgContainerNode);
	}
	
	/**
	 * Does nothing until the placeholder is reported visible.
	 */
	protected void addImageIfVisible(HTMLElement imageContainerNode) {
		if (!ViewportChangeHandler.isNodeVisible(imageContainerNode)) {
			return;
		}
		// The photo is inserted at most once: only while the handle is held and the container is
		// empty. Afterwards the listener is removed and the handle cleared, so later timer or
		// viewport calls return without change.
		if (fListenerHandle != null && !imageContainerNode.hasChildNodes()) {
			dojo.removeClass(imageContainerNode, PHOTO_PLACEHOLDER_CLASS);
			dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().src(fImgSrc).className(
					PHOTO_CLASS), imageContainerNode);
			
			ViewportChangeHandler.removeListener(fListenerHandle);
			fListenerHandle = null;
		}
	}
	
	/**
	 * Removes the viewport listener when destroying
	 */
	@Override
	public void destroy(boolean preserveDOM) {
		// Covers groups destroyed before their photo became visible, so the viewport listener does
		// not outlive the widget.
		if (fListenerHandle != null) {
			ViewportChangeHandler.removeListener(fListenerHandle);
			fListenerHandle = null;
		}
		super.destroy(preserveDOM);
	}
}
