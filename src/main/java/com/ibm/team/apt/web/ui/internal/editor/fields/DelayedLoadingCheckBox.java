package com.ibm.team.apt.web.ui.internal.editor.fields;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CommonPlanImagePool;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;

/**
 * Checkbox row for fetching child plan items on demand, with fixed label and info text. When the
 * feature is turned off in server properties, create adds a warning icon next to the checkbox
 * whose hover explains that it is disabled. Editing and values are handled unchanged by
 * CheckBoxField.
 */
public class DelayedLoadingCheckBox extends CheckBoxField {

	private static final String INFO_HOVER_CLASS = "info-hover"; //$NON-NLS-1$
	private static final String INFOLINK = "Child plan items are loaded only when their parents are expanded, wherever possible."; //$NON-NLS-1$
	private static final String LABEL = "Fetch Children On Demand"; //$NON-NLS-1$
	private static final String FEATURE_DISABLED_WARNING = "This feature is currently disabled in the advanced server properties."; //$NON-NLS-1$

	private final boolean fIsDelayedLoadingEnabled;

	public DelayedLoadingCheckBox(ICheckBoxFieldChanged callback, boolean isDelayedLoadingEnabled) {
		super(callback, LABEL, INFOLINK);
		fIsDelayedLoadingEnabled = isDelayedLoadingEnabled;
	}

	@Override
	public HTMLElement create() {
		// Builds the standard row first so the warning can be added to its existing cell.
		HTMLElement container = super.create();

		if (!fIsDelayedLoadingEnabled) {
			// The first child of the row is the single two-column cell built by CheckBoxField, so
			// the icon lands after the checkbox and label.
			HTMLElement column = (HTMLElement)container.childNodes.item(0);
			buildHover(column);
		}

		return container;
	}

	private void buildHover(HTMLElement container) {
		// create the hover for disabled warning
		HTMLElement infoHover = (HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(INFO_HOVER_CLASS), container);
		dojo.place(Sprites.create(CommonPlanImagePool.WARNING_OVR_URL), infoHover);

		// The popup opens to the right of the icon with no open or close delay, and its message
		// element is built by the callback each time content is needed.
		HoverPopup.HoverPopupConstructorParameters hoverParameters = new HoverPopup.HoverPopupConstructorParameters().around(new Node[] {infoHover}).orientation(HoverPopup.Orientation.RIGHT).openDelay(0).closeDelay(0).createContents(new HoverPopup.ICreateContentsCallback() {
			public Node invoke(HoverPopup popup) {
				return buildHoverMessage();
			}
		});
		@SuppressWarnings("unused")
		HoverPopup hoverPopup = new HoverPopup(hoverParameters);
	}

	private HTMLElement buildHoverMessage() {
		HTMLElement label = (HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs());
		dojo.place(dojo.doc.createTextNode(FEATURE_DISABLED_WARNING), label);

		return label;
	}
}
