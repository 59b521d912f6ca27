/*
 * Shows a fractional attribute value as a rounded percentage inside a tag. The tag's background
 * blends from the LOW color at 0 to the HIGH color at 1, and the text is black or white depending
 * on that background's brightness. The tag and label nodes are created on the first fill and
 * reused afterwards.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.Color;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.rtc.foundation.web.ui.util.NodeUtils;

/**
 * it shows a tag with a color that depends on the probability.
 * it makes use of the blend color tool that depends on inline css in javascript
 *
 */

public class PercentageGadget extends AttributeGadget<Double>
{

    private static Color BLACK = new Color(Color.named.black);
    private static Color WHITE = new Color(Color.named.white);
    private final static Color LOW = new Color("#c60000"); //$NON-NLS-1$
    private final static Color HIGH = new Color("#ffffff"); //$NON-NLS-1$
    private HTMLElement fProbabilityContainer;
    private final static String PROBABILITY_TAG_CLASS = "probabilityTag"; //$NON-NLS-1$

    public PercentageGadget(AttributeGadgetParameters args)
    {
        super(args);
    }

    protected void fillGadgetHTML(Double value)
    {
        // The containers are created only once; later fills just rewrite the label text and
        // colors.
        if (fLabelContainer == null)
        {
            fProbabilityContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(PROBABILITY_TAG_CLASS),
                domNode);
            fLabelContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label"), //$NON-NLS-1$
                fProbabilityContainer);
        }
        fillLabelContainer(value);
    }

    @SuppressWarnings("nls")
    protected String getLabelTextValue(Double value)
    {
        if (value == null)
        {
            return getDefaultLabel();
        }
        // The value is a fraction: 0.456 times 100 is 45.6, which rounds to 46 and is bound as
        // 46%.
        return NLS.bind(Messages.PercentageGadget_PERCENTAGE, String.valueOf(JSMath.round(value.doubleValue() * 100.0)));
    }

    @Override
    protected void fillLabelContainer(Double value)
    {
        NodeUtils.empty(fLabelContainer);
        fLabelContainer.appendChild(dojo.doc.createTextNode(getLabelTextValue(value)));
        // A null value writes only the default label; no colors are set here.
        if (value != null)
        {
            // The value serves as the blend weight between LOW and HIGH.
            Color blend = dojo.blendColors(LOW, HIGH, value);
            // Weighted brightness whose weights sum to 32; a gray blend of 128,128,128 gives 128,
            // which is not above 128, so it gets white text.
            int grayValue = (11 * blend.r + 16 * blend.g + 5 * blend.b) / 32;
            Color foregroundColor = (grayValue > 128 ? BLACK : WHITE);
            dojo.style(fProbabilityContainer, new CSS2Properties.CSS2Attrs().backgroundColor(blend.toCss(false)).color(foregroundColor.toCss(false)));
        }
    }
}
