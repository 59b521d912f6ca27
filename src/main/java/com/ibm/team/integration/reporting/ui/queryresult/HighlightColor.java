package com.ibm.team.integration.reporting.ui.queryresult;

/**
 * A highlight color of a result cell or text: red, green and blue (0-255) with an opacity
 * (0.0-1.0). Its text is the CSS value, e.g. "rgba(255,136,0,0.5)", as written into the style
 * attributes of the result table.
 */
public class HighlightColor {

	private float red;
	private float green;
	private float blue;
	private float opacity;

	public HighlightColor(int red, int green, int blue, float opacity) {
		this((float) red, (float) green, (float) blue, opacity);
	}

	private HighlightColor(float red, float green, float blue, float opacity) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.opacity = opacity;
	}

	/**
	 * @return a new color with the same values; mixing into it leaves this one unchanged
	 */
	public HighlightColor duplicate() {
		return new HighlightColor(red, green, blue, opacity);
	}

	/**
	 * Lays the given color over this one, in place: the given color covers this one by its own
	 * opacity, and what shows through of this one keeps its color.
	 */
	public void mixColor(HighlightColor over) {
		float top = over.opacity;
		float below = opacity * (1f - top);
		float mixed = top + below;
		if (mixed > 0f) {
			red = (over.red * top + red * below) / mixed;
			green = (over.green * top + green * below) / mixed;
			blue = (over.blue * top + blue * below) / mixed;
		}
		opacity = mixed;
	}

	@Override
	public String toString() {
		return "rgba(" + Math.round(red) + ',' + Math.round(green) + ',' + Math.round(blue) + ',' + opacity + ')'; //$NON-NLS-1$
	}
}
