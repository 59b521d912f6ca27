/*
 * Draws a fractional attribute value as a colored box labelled with the rounded percentage. The
 * background is blended between LOW and HIGH by the fraction itself. The text is black or white
 * depending on an approximate brightness of that background.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.Color;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class PercentageCell extends AttributeCell {

	private static Color BLACK= new Color(Color.named.black);
	private static Color WHITE= new Color(Color.named.white);
	
	private static final Color LOW = new Color("#c60000");
	private static final Color HIGH = new Color("#ffffff");
	
	public PercentageCell(IPlanningAttribute<?> attribute,
			IPropertyColumn column, IViewEntry<IPlanElement> rowEntry,
			GridViewer viewer) {
		super(attribute, column, rowEntry, viewer);
	}

	@Override
	protected void doCreateAttributeCellContent(HTMLElement cellContainer,
			Object value) {
		// The value is cast to Double and read as a fraction, where 1.0 means 100%.
		double percentage= (Double) value;
		HTMLElement probabilityTag = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("probabilityTag"), cellContainer);
		// The label is rounded to a whole percent, so 0.456 gives round(45.6) = 46 and shows
		// "46%".
		dojo.place(createLabel(JSMath.round(percentage*100) +"%"), probabilityTag);
		// A fraction of 0 gives LOW and 1 gives HIGH, with proportional mixing in between.
		final Color probabilityColor = dojo.blendColors(LOW, HIGH, percentage);
		// Y = (R * 0.299 + G * 0.587 + B * 0.114)
		final int grayValue= (11*probabilityColor.r + 16*probabilityColor.g + 5*probabilityColor.b) / 32; // approx.
		// Bright backgrounds above 128 get black text and darker ones get white text, which keeps
		// the label readable.
		final Color textColor= grayValue > 128 ? BLACK : WHITE;
		dojo.style(probabilityTag, new CSS2Properties.CSS2Attrs().backgroundColor(probabilityColor.toCss(false)).color(textColor.toCss(false)));
	}

}
