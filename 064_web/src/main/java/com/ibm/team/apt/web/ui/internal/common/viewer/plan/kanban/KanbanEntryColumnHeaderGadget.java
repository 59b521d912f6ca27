/*
 * Renders a Kanban column header that, besides the base label, shows an "actual / expected" tag
 * colored by the descriptor's deviation and an icon marked warn or error once the actual count
 * passes the expected value. The constructor adds doApplyStyle to the descriptor's listener array,
 * so each call of those listeners restyles the header, and doDestroy removes that entry again. The
 * tag and icon exist only after doCreateCellContent runs with a positive expected value; until
 * then doApplyStyle does nothing. onTooltip explains the icon while the limit is exceeded.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.kanban;

import com.ibm.jdojo.base.Color;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojox.color;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.shared.ui.internal.columns.KanbanStateGroupColumnDescriptor;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.EntryColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ITooltipListener;

/**
 * Custom {@link IColumnHeaderGadget gadget} for Kanban columns title.
 * 
 */
public class KanbanEntryColumnHeaderGadget extends EntryColumnHeaderGadget implements ITooltipListener {
	private static final String CLASS_WARN = "warn"; //$NON-NLS-1$
	private static final String CLASS_ERROR = "error"; //$NON-NLS-1$

	private final KanbanStateGroupColumnDescriptor fDescriptor;
	private HTMLElement fTag;
	private HTMLElement fIcon;
	/**
	 * Position of this gadget's callback in the descriptor's listener array, used by doDestroy to
	 * splice it out.
	 */
	private final int fListenerHandle;

	/**
	 * Creates a new instance.
	 * 
	 * @param column
	 * @param viewer the associated viewer.
	 */
	public KanbanEntryColumnHeaderGadget(IEntryColumn column, GridViewer viewer) {
		super(column, viewer);

		fDescriptor = (KanbanStateGroupColumnDescriptor) column.getColumnDescriptor();
		fDescriptor.getListener().push(Functions.getFunction(this, "doApplyStyle")); //$NON-NLS-1$
		// index of the listener just pushed
		fListenerHandle = fDescriptor.getListener().length - 1;
	}

	private void doApplyStyle(KanbanStateGroupColumnDescriptor descriptor) {
		// Ignores calls for other descriptors and calls made before the tag exists, for example
		// when expected was 0 or less.
		if (fDescriptor != descriptor || fTag == null)
			return;

		// With actual 3.6 and expected 5 the tag reads "4 / 5".
		fTag.innerHTML = NLS.bind(Messages.KanbanEntryColumnHeaderGadget_LABEL_PATTERN,
				JSMath.round(fDescriptor.getActual()), fDescriptor.getExpected());
		applyColor();
		applyStrategy();
	}

	private void applyColor() {
		double deviation = fDescriptor.getDeviation();
		// Hue scales with deviation: 0 gives red, 0.5 gives yellow (hue 60) and 1 gives green (hue
		// 120), with saturation 75 and lightness 50 fixed.
		Color bgColor = color.fromHsl(deviation * 120, 75, 50);

		dojo.style(fTag, new CSS2Properties.CSS2Attrs().backgroundColor(bgColor.toCss(false)));
	}

	private void applyStrategy() {
		// At or under the limit both classes are cleared. Above it only one class stays: with
		// actual 6 and expected 5 under the ERROR strategy, only "error" remains.
		if (fDescriptor.getActual() <= fDescriptor.getExpected())
			dojo.removeClass(fIcon, new String[] { CLASS_WARN, CLASS_ERROR });
		else
			switch (fDescriptor.getKanbanConfiguration().getLimitStrategy()) {
				case ERROR: {
					dojo.replaceClass(fIcon, CLASS_ERROR, CLASS_WARN);
					break;
				}
				case WARN:
				default: {
					dojo.replaceClass(fIcon, CLASS_WARN, CLASS_ERROR);
					break;
				}
			}
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		super.doCreateCellContent(cellContainer);

		int expected = fDescriptor.getExpected();
		if (expected <= 0)
			return;

		// set up tag
		HTMLElement labelElement = dojo.query(".label", fLabelContainer).get(0); //$NON-NLS-1$

		// A colon separates the column label from the count tag that follows it.
		labelElement.innerHTML += ":"; //$NON-NLS-1$
		fTag = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("kanban-label"), //$NON-NLS-1$
				fFillContainer, dojo.Position.last);
		fIcon = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("limitExceed"), //$NON-NLS-1$
				fFillContainer, dojo.Position.last);

		doApplyStyle(fDescriptor);
	}

	@Override
	protected void doDestroy() {
		fDescriptor.getListener().splice(fListenerHandle, 1);
	}

	public TooltipParameters onTooltip(HTMLElement element) {
		if (element == fIcon) {
			String html = null;
			// A tooltip is built only while the limit is exceeded; returning null means no tooltip
			// is shown.
			if (fDescriptor.getActual() > fDescriptor.getExpected())
				html = NLS.bind(Messages.KanbanEntryColumnHeaderGadget_LIMIT_EXCEEDED,
						fDescriptor.getKanbanConfiguration().getLimit().getLabel());

			if (html != null) {
				TooltipParameters result = new TooltipParameters();
				result.around = element;
				result.html = html;
				return result;
			}
		}

		return null;
	}
}
