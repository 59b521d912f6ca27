/*
 * Shows one icon coloured by the most severe message for a plan element, with a hover popup that
 * lists every message. The messages are the element's custom marker tags plus the plan check
 * problems read from its STATUS_REPORT attribute. postCreate, refreshGadget and setGadgetValue all
 * store a Problems value and call fillGadgetHTML. fillGadgetHTML rebuilds the icon, gathers and
 * orders the messages into fMessages, and attaches a HoverPopup. That popup builds its list from
 * fMessages on the first hover and reuses it afterwards.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.IMessage;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.ui.essentials.tags.CustomMarkerTag;
import com.ibm.team.apt.shared.client.internal.model.attributes.PlanCheckAttribute;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractWidgetHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IRefreshable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IUpdateable;

/**
 * Gadget displaying plan check problems and custom marker tags of a plan element as a severity icon with a hover
 * tooltip listing the messages.
 */
public class PlanTagsGadget extends AbstractWidgetHTMLGadget implements IUpdateable, IRefreshable {

	private IPlanElement fElement;
	private CustomMarkerTag[] fCustomTags;
	/**
	 * Problems value last rendered, returned by getGadgetValue; each of the three entry points
	 * replaces it before redrawing.
	 */
	private PlanCheckAttribute.Problems fGadgetValue;

	private HTMLElement fIconDiv;
	/**
	 * Messages gathered by the latest fillGadgetHTML; createTooltip reads this array when the
	 * popup is first opened.
	 */
	private JSArray<IMessage> fMessages;
	/**
	 * Tooltip node built on the first hover and returned again on later hovers instead of being
	 * rebuilt.
	 */
	private HTMLElement fPopupContent;

	private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-PlanTagsGadget"; //$NON-NLS-1$
	private static final String ICON_DIV_CLASS = CLASS_NAME + "-iconDiv"; //$NON-NLS-1$
	private static final String ICON_PADDING_CLASS = "icon-padding"; //$NON-NLS-1$
	private static final String TOOLTIP_CLASS = CLASS_NAME + "-tooltip"; //$NON-NLS-1$

	/**
	 * Constructor arguments for the widget; the native setters return the parameters object so
	 * calls can be chained.
	 */
	public static class PlanTagsGadgetParameters extends _Widget._WidgetParameters {
		public IPlanElement fElement;
		private CustomMarkerTag[] fCustomTags;

		public native PlanTagsGadgetParameters fElement(IPlanElement element);

		public native PlanTagsGadgetParameters fCustomTags(CustomMarkerTag[] customTags);
	}

	public PlanTagsGadget(PlanTagsGadgetParameters args) {
		super(args);
	}

	@Override
	public void postCreate() {
		addGadgetClass(domNode);
		initializeGadget();
	}

	protected void addGadgetClass(HTMLElement domNode) {
		dojo.addClass(domNode, CLASS_NAME);
	}

	protected void initializeGadget() {
		fGadgetValue = _getModelValue();
		fillGadgetHTML(fGadgetValue);
	}

	protected PlanCheckAttribute.Problems _getModelValue() {
		// The STATUS_REPORT value is cast to Problems, so a value of any other type fails here.
		return (PlanCheckAttribute.Problems) fElement.getAttributeValue(IPlanItem.STATUS_REPORT);
	}

	@Override
	public void refreshGadget() {
		fGadgetValue = _getModelValue();
		fillGadgetHTML(fGadgetValue);
	}

	@Override
	public PlanCheckAttribute.Problems getGadgetValue() {
		return fGadgetValue;
	}

	@Override
	public void setGadgetValue(Object value) {
		fGadgetValue = (PlanCheckAttribute.Problems) value;
		fillGadgetHTML(fGadgetValue);
	}

	protected void fillGadgetHTML(PlanCheckAttribute.Problems value) {
		// Clearing the node first keeps repeated refreshes from stacking several icon divs.
		emptyDomNode();
		fIconDiv = (HTMLElement) dojo.create(HTMLTags.DIV, //
				new HTMLElement.HTMLElementAttrs().className(ICON_DIV_CLASS), //
				domNode);

		fMessages = new JSArray<IMessage>();
		// Tags are pushed before problems; when there are no problems no sort runs, so the icon
		// takes the severity of the first tag as given.
		for (CustomMarkerTag tag : fCustomTags) {
			fMessages.push(tag);
		}
		if (value.hasProblems()) {
			for (PlanCheckAttribute.Problem problem : value.getProblems().toArray()) {
				fMessages.push(problem);
			}
			// Most severe messages first
			fMessages.sort(new JSArray.IComparator<IMessage>() {
				@Override
				public int compare(IMessage left, IMessage right) {
					// Negating the enum comparison reverses declaration order, so constants
					// declared later sort ahead of earlier ones.
					return -left.getSeverity().compareTo(right.getSeverity());
				}
			});
		}

		// With no tags and no problems the icon div gets no severity class and no popup is
		// attached.
		if (fMessages.length > 0) {
			dojo.addClass(fIconDiv, classForSeverity(fMessages.get(0).getSeverity()));
			new HoverPopup(//
					new HoverPopup.HoverPopupConstructorParameters() //
					.around(new Node[] { fIconDiv })//
					.orientation(HoverPopup.Orientation.RIGHT) //
					.createContents(new HoverPopup.ICreateContentsCallback() {
						@Override
						public Node invoke(HoverPopup hoverPopup) {
							if (fPopupContent == null) {
								fPopupContent = createTooltip();
							}
							return fPopupContent;
						}
					}));
		}
	}

	private String classForSeverity(Severity severity) {
		// ERROR and FATAL_ERROR share the "error" class, so both show the same icon.
		switch (severity) {
		case INFO:
			return "info";
		case WARNING:
			return "warning";
		case ERROR:
		case FATAL_ERROR:
			return "error";
		default:
			return null;
		}
	}

	private HTMLElement createTooltip() {
		HTMLElement tooltipDomNode = (HTMLElement) dojo.create(HTMLTags.DIV);
		dojo.addClass(tooltipDomNode, TOOLTIP_CLASS);
		HTMLElement tooltipListNode = (HTMLElement) dojo.create(HTMLTags.UL, null, tooltipDomNode);
		for (IMessage message : fMessages.toArray()) {
			HTMLElement messageLine = (HTMLElement) dojo.create(HTMLTags.LI, null, tooltipListNode);
			HTMLElement iconPadding = (HTMLElement) dojo.create(HTMLTags.SPAN, null, messageLine);
			dojo.addClass(iconPadding, ICON_PADDING_CLASS);
			HTMLElement messageIcon = (HTMLElement) dojo.create(HTMLTags.DIV, null, iconPadding);
			dojo.addClass(messageIcon, ICON_DIV_CLASS);
			dojo.addClass(messageIcon, classForSeverity(message.getSeverity()));
			// The message is added as a text node, so any markup in it is shown literally rather
			// than parsed.
			messageLine.appendChild(dojo.doc.createTextNode(message.getMessage()));
		}
		return tooltipDomNode;
	}

}
