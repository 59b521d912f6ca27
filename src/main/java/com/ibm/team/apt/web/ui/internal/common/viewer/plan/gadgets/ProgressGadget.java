/*
 * Renders a plan element's progress text followed by an info icon, and shows a hover on that icon
 * listing the work items the progress is computed from. fillGadgetHTML renders at once when
 * PROGRESS is already defined; otherwise it asks the plan model to initialize that attribute and
 * renders in the callback. createProgressContent stores the progress information and fills the
 * label through a lazily built label provider. That provider gets its complexity label and unit
 * from the plan model. A mouse-move handler on the gadget node uses onTooltip to build popup
 * parameters, and the popup content loads the descendant work items asynchronously.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IProgressInformationDetailed;
import com.ibm.team.apt.shared.client.internal.model.attributes.ComplexityAttribute;
import com.ibm.team.apt.shared.client.internal.progress.AbstractProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider2;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.items.workitem.WorkItem;
import com.ibm.team.apt.web.client.internal.util.Location;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CommonPlanImagePool;
import com.ibm.team.apt.web.ui.internal.widgets.FutureLabel;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;

/**
 * Gadget displaying the progress of a plan element, with an info icon whose hover lists the work items the progress
 * is computed from.
 */
public class ProgressGadget extends AttributeGadget<String> {

	private static final String PROGRESS_GADGET_STYLE = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-ProgressGadget"; //$NON-NLS-1$
	private static final String INFO_ICON_CLASS_NAME = "info-icon"; //$NON-NLS-1$

	/**
	 * Created once by getLabelProvider and reused for every later label update.
	 */
	private ProgressLabelProvider2 fLabelProvider;
	/**
	 * Set on each createProgressContent; the tooltip content callback reads it when the popup
	 * opens, so it shows the latest value.
	 */
	private IProgressInformationDetailed fProgressInformation;

	private HTMLElement fInfoIcon;
	private HoverPopup fHoverPopup;
	private HoverPopup.HoverPopupConstructorParameters fPopupParams;
	/**
	 * Null until the first createProgressContent, which also creates fInfoIcon; a later call
	 * reuses both and only replaces the text.
	 */
	private HTMLElement fLabelContainer;

	public ProgressGadget(AttributeGadgetParameters args) {
		super(args);
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// The mouse handler is attached after the superclass setup, once per widget.
		initializeEventHandlers();
	}

	@Override
	protected void fillGadgetHTML(String value) {
		// We do not use a title to display the tooltip. The tooltip is implemented below in the mouse move
		// handler.
		domNode.title = ""; //$NON-NLS-1$

		dojo.addClass(domNode, PROGRESS_GADGET_STYLE);

		if (fElement.isDefined(IPlanItem.PROGRESS)) {
			createProgressContent(domNode, fElement);
		} else {
			// Only this element and only the PROGRESS attribute are initialized; the callback then
			// renders with the loaded value.
			IFuture<Void, Object> deferred = new Future<Void, Object>();
			deferred.setCallback(new IFuture.IResultCallback<Void>() {
				public void call(Void result) {
					createProgressContent(domNode, fElement);
				}
			});
			fElement.getPlanModel().initialize(new IPlanningAttributeIdentifier[] { IPlanItem.PROGRESS }, new IPlanElement[] { fElement },
					deferred);
		}
	}

	private void createProgressContent(HTMLElement cellContainer, IPlanElement planElement) {
		fProgressInformation = (IProgressInformationDetailed) planElement.getAttributeValue(IPlanItem.PROGRESS);

		if (fLabelContainer == null) {
			fLabelContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, //
					new HTMLElement.HTMLElementAttrs().className("label"), //$NON-NLS-1$
					cellContainer);
			fInfoIcon = Sprites.create( //
					CommonPlanImagePool.INFO_ICON_URL, //
					new HTMLElement.HTMLElementAttrs().className(INFO_ICON_CLASS_NAME), //
					cellContainer);
		}

		// Old text is removed first so that re-rendering replaces the label instead of appending
		// to it.
		dojo.empty(fLabelContainer);
		String progressInfo = getLabelProvider().getProgressText(fProgressInformation);
		fLabelContainer.appendChild(dojo.doc.createTextNode(progressInfo));
	}

	/** Attach the mouse event handlers for the decorator */
	private void initializeEventHandlers() {
		// own ties the connection to the widget's lifetime, so it is released when the widget is
		// destroyed.
		own(connect(domNode, MouseEventType.MOUSE_MOVE, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// onTooltip returns null for any target other than the info icon, including before
				// the icon exists, so moves over the label do nothing.
				fPopupParams = onTooltip((HTMLElement) event.target);
				if (fPopupParams == null) {
					return;
				}
				// The popup is anchored to the info icon whatever onTooltip set.
				fPopupParams.around = new Node[] { fInfoIcon };
				fHoverPopup = new HoverPopup(fPopupParams);
				fHoverPopup.open(fInfoIcon);
			}
		}));
	}

	/**
	 * Called during the mouse move handler. If the event is on the info icon in the progress cell, we will create a
	 * tooltip that lists the descendants of the work item that are used to compute its progress.
	 * 
	 * @param element
	 * @return The popup parameters to use to show the tool tip.
	 */

	public HoverPopup.HoverPopupConstructorParameters onTooltip(HTMLElement element) {
		// If the event is not on the info icon, no tooltip is shown.

		if (element != fInfoIcon) {
			return null;
		}

		HoverPopup.HoverPopupConstructorParameters popupParams = new HoverPopup.HoverPopupConstructorParameters();
		// This callback runs when the popup opens, not when the parameters are built.
		popupParams.createContents = new HoverPopup.ICreateContentsCallback() {
			public Node invoke(HoverPopup hoverPopup) {

				final HTMLElement tooltipDomNode = (HTMLElement) dojo.create(HTMLTags.DIV, null);
				// Each descendant ID becomes a WorkItem handle; an empty list skips loading and
				// shows the fixed text below.
				IUIItemHandle[] handles = JSArrays.create();
				for (String itemId : fProgressInformation.getDescendantsItemIds()) {
					JSArrays.push(handles, UIItemHandle.itemHandleFrom(ItemType.WorkItem, itemId));
				}

				if (handles.length > 0) {

					// The placeholder stays in the node that is returned at once, and the result
					// callback replaces it after loading.
					dojo.place(dojo.doc.createTextNode("Loading..."), tooltipDomNode); //$NON-NLS-1$

					final Future<WorkItem[], Object> onWorkItemsLoaded = new Future<WorkItem[], Object>();
					onWorkItemsLoaded.setCallback(new IFuture.IResultCallback<WorkItem[]>() {
						public void call(WorkItem[] result) {
							dojo.empty(tooltipDomNode);
							dojo.place(dojo.doc.createTextNode("The progress for this work item is computed using the following work items:"), //$NON-NLS-1$ 
									tooltipDomNode);

							HTMLElement list = (HTMLElement) dojo.create(HTMLTags.UL, null, tooltipDomNode);

							for (WorkItem wi : result) {
								HTMLElement listItem = (HTMLElement) dojo.create(HTMLTags.LI, //
										new HTMLElement.HTMLElementAttrs().className("ProgressCell-hover-item"), list); //$NON-NLS-1$

								// Each item gets a FutureLabel rendered as a link into its list
								// entry, with the href taken from the work item's named URI.
								FutureLabel.FutureLabelParameters<WorkItem> params = new FutureLabel.FutureLabelParameters<WorkItem>(UIItemHandle.itemHandleFor(wi));

								params.fDomNode = listItem;
								params.fHref = Location.getNamedURI(wi);
								params.fStyles = new FutureLabel.Style[] { FutureLabel.Style.Link };

								new FutureLabel(params);
							}
						}
					});

					// Load the descendant work items.
					PlanningClient2.getInstance().getItemStore().withItems(handles, onWorkItemsLoaded);

				} else {
					dojo.place(dojo.doc.createTextNode("The progress for this work item is computed using only its own information."), tooltipDomNode);//$NON-NLS-1$ 
				}
				return tooltipDomNode;
			}
		};

		return popupParams;
	}

	private String getLabelProviderParameter(String name) {
		// Only "complexityLabel" and "complexityUnit" are answered, from the COMPLEXITY
		// attribute's presentation label and abbreviation; any other name yields null.
		if ("complexityLabel" == name) { //$NON-NLS-1$
			IPlanningAttribute<?> attribute = fElement.getPlanModel().findAttribute(IPlanItem.COMPLEXITY);
			return ((ComplexityAttribute) attribute).getPresentationOptions().label;
		} else if ("complexityUnit" == name) { //$NON-NLS-1$
			IPlanningAttribute<?> attribute = fElement.getPlanModel().findAttribute(IPlanItem.COMPLEXITY);
			return ((ComplexityAttribute) attribute).getPresentationOptions().abbreviation;
		}
		return null;
	}

	private ProgressLabelProvider2 getLabelProvider() {
		if (fLabelProvider == null) {
			AbstractProgressLabelProvider.LabelProviderOptions options = new AbstractProgressLabelProvider.LabelProviderOptions( //
					new AbstractProgressLabelProvider.IParamaterProvider() {
						@Override
						public String getParameter(String parameterName) {
							return getLabelProviderParameter(parameterName);
						}
					});
			fLabelProvider = new ProgressLabelProvider2(options);
		}
		return fLabelProvider;
	}
}
