/*
 * Builds, per control, the fonts, font metrics, colors, images and fixed layout sizes that outline
 * painting code reads through getters. The constructor measures the control's font with a
 * temporary GC. It derives insets and alpha values from those metrics and from system colors, and
 * allocates colors and images through a LocalResourceManager owned by the control. A dispose
 * listener registered at the end of the constructor releases the text layout, fonts, form colors
 * and label provider when the control goes away. getTextLayout hands out one shared TextLayout
 * that is reset on every call, so each caller must be done with it before the next call.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;

import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.FormColors;

public class OutlineResources {
	
	/**
	 * Created with the control as owner, so JFace frees every color and image made through it when
	 * the control is disposed; dispose() below therefore does not release these.
	 */
	private LocalResourceManager fResourceManager;
	
	private FormColors fFormColors;
	private StandardLabelProvider fStandardLabelProvider;

	private TextFonts fTextFonts;
	/**
	 * One instance is shared by all callers of getTextLayout; it is returned directly, not copied.
	 */
	private TextLayout fTextLayout;
	
	private int fSpaceWidth;
	private FontMetrics fFontMetrics;

	/**
	 * Null until setPaintPaneBounds is called; the constructor never sets it.
	 */
	private Rectangle fPaintPaneBounds;

	private Insets fTreeNodeInsets;
	
	private Color fLinkColor;
	private Color fSelectionColor;
	private int fSelectionAlpha;
	private int fDropUnderFeedbackAlpha;
	private Color fSelectionBorderColor;
	private Color fInsertionMarkColor;
	private Color fTwistieColor;

	private int fInsertionMarkLineWidth;
	private int fInsertionMarkEndingWidth;
	private final Color fGroupStroke1Color;
	private final Color fGroupHighlightColor;
	private final Color fGroupGradientStartColor;
	private final Color fGroupGradientEndColor;
	private final Color fGroupStroke2Color;
	private final Color fGroupStroke3Color;
	/**
	 * Eight reds running from lightest at index 0 to darkest at index 7, so valid indexes are 0 to
	 * 7.
	 */
	private final Color[] fProbabilityColors;
	private final Color fSubHeadingStart;
	private final Color fSubHeadingMain;
	private final Color fSubHeadingEnd;
	private Color fDropDownTriangleColor;
	private Color fHoverHightlightColor;

	private Image fFatalErrorImage;
	private Image fErrorImage;
	private Image fWarningImage;
	private Image fInfoImage;
	private Image fDoesNotBelongToImage;
	private Image fPinnedItemImage;

	public boolean debugLayout= false;

	public OutlineResources(Control control) {
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), control);
		
		fFormColors= new FormColors(control.getDisplay());
		fStandardLabelProvider= new StandardLabelProvider(new ElementRemovedNotifierImpl());
		
		Font font= control.getFont();
		// The GC exists only to read the font metrics and the width of a space. It is disposed in
		// finally because it holds a native handle, and that release must happen even if measuring
		// throws.
		GC gc= null;
		try {
			gc= new GC(control);
			gc.setFont(font);
			fFontMetrics= gc.getFontMetrics();
			fSpaceWidth= gc.getCharWidth(' ');
			
		} finally {
			if (gc != null) {
				gc.dispose();
			}
		}
		
		// TextFonts is built from the control's font, and the layout starts with its normal font;
		// getTextLayout restores that font on every call.
		fTextFonts= new TextFonts(font);
		fTextLayout= new TextLayout(control.getDisplay());
		fTextLayout.setFont(fTextFonts.getNormalFont());

		// The vertical inset is a third of the line height, truncated. A 15-pixel line gives
		// (int)(15 * .333) = 4. That value goes to the first and third Insets arguments, and a
		// fixed 4 goes to the other two.
		int topBottom= (int)(getFontMetrics().getHeight() * .333);
		fTreeNodeInsets= new Insets(topBottom, 4, topBottom, 4);

        RGB listSelection= getSystemColor(SWT.COLOR_LIST_SELECTION);
		fSelectionColor= JazzResources.getColor(fResourceManager, getSystemColor(SWT.COLOR_LIST_SELECTION));
		// When FormColors.testTwoPrimaryColors passes for the selection RGB with range 0 to 120,
		// the selection alpha is 60, otherwise 50. Drop-under feedback uses half of it by integer
		// division, giving 30 or 25.
		fSelectionAlpha= FormColors.testTwoPrimaryColors(listSelection, 0, 120) ? 60 : 50;
		fDropUnderFeedbackAlpha= fSelectionAlpha / 2;
		
		// FormColors.blend takes ratio percent of the first color, so this is 60% selection and
		// 40% white. For example, a channel at 0 becomes (60*0 + 40*255)/100 = 102.
		fSelectionBorderColor= JazzResources.getColor(fResourceManager, ColorDescriptor.createFrom(FormColors.blend(listSelection, new RGB(255,255,255), 60)));

		
		// Black comes straight from the device, so the display owns it and this class never
		// disposes it.
		fInsertionMarkColor= fResourceManager.getDevice().getSystemColor(SWT.COLOR_BLACK);
		fInsertionMarkLineWidth= 2;
		fInsertionMarkEndingWidth= 6;
		
		fDropDownTriangleColor= getFormColors().getColor(FormColors.TITLE);
		
		// A half-and-half mix of the list selection and list background colors; see blend below.
		fHoverHightlightColor= blend(SWT.COLOR_LIST_SELECTION, SWT.COLOR_LIST_BACKGROUND, 50);
		
		fLinkColor= JFaceColors.getHyperlinkText(control.getDisplay());
		
		// Each image is obtained through the resource manager, so it lives as long as the control
		// does.
		fFatalErrorImage= JazzResources.getImageWithDefault(fResourceManager, ImagePool.FATALERROR_OVR);  
		fErrorImage= JazzResources.getImageWithDefault(fResourceManager, ImagePool.ERROR_ANNOTATION); 
		fWarningImage= JazzResources.getImageWithDefault(fResourceManager, ImagePool.WARNING_ANNOTATION);
		fInfoImage= JazzResources.getImageWithDefault(fResourceManager, ImagePool.INFO_ANNOTATION);
		fDoesNotBelongToImage= JazzResources.getImageWithDefault(fResourceManager, ImagePool.DOES_NOT_BELONG_TO);
		fPinnedItemImage= JazzResources.getImageWithDefault(fResourceManager, ImagePool.PINNED_ITEM);

		fTwistieColor= getFormColors().getColor(FormColors.TITLE);
	    fGroupStroke1Color= blend(SWT.COLOR_WIDGET_NORMAL_SHADOW, SWT.COLOR_WIDGET_BACKGROUND, 60);
	    fGroupHighlightColor= JazzResources.getColor(fResourceManager, getSystemColor(SWT.COLOR_WHITE));
	    fGroupGradientStartColor= blend(SWT.COLOR_WIDGET_BACKGROUND, SWT.COLOR_LIST_BACKGROUND, 70);
	    fGroupGradientEndColor= JazzResources.getColor(fResourceManager, getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	    fGroupStroke2Color= blend(SWT.COLOR_WIDGET_NORMAL_SHADOW, SWT.COLOR_WIDGET_BACKGROUND, 80);
	    fGroupStroke3Color= JazzResources.getColor(fResourceManager, getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	    // These are created directly through the manager's createColor, so the manager also frees
	    // them with the control.
	    fProbabilityColors= new Color[] {
	    		fResourceManager.createColor(ColorDescriptor.createFrom(new RGB(250, 233, 233))),
	    		fResourceManager.createColor(ColorDescriptor.createFrom(new RGB(242, 198, 198))),
	    		fResourceManager.createColor(ColorDescriptor.createFrom(new RGB(234, 163, 163))),
	    		fResourceManager.createColor(ColorDescriptor.createFrom(new RGB(226, 128, 128))),
	    		fResourceManager.createColor(ColorDescriptor.createFrom(new RGB(219, 93, 93))),
	    		fResourceManager.createColor(ColorDescriptor.createFrom(new RGB(211, 58, 58))),
	    		fResourceManager.createColor(ColorDescriptor.createFrom(new RGB(202, 23, 23))),
	    		fResourceManager.createColor(ColorDescriptor.createFrom(new RGB(198, 0, 0))),
	    };
	    fSubHeadingStart= JazzResources.getColor(fResourceManager, getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	    fSubHeadingMain= blend(SWT.COLOR_WIDGET_BACKGROUND, SWT.COLOR_LIST_BACKGROUND, 20);
	    fSubHeadingEnd= JazzResources.getColor(fResourceManager, getSystemColor(SWT.COLOR_LIST_BACKGROUND));

	    // Ties dispose() to the control's lifetime. Resources held by the manager are released
	    // separately by the manager itself.
	    control.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
	}
	
	/**
	 * Frees only the objects this class made outside the resource manager: the text layout, the
	 * fonts, the FormColors and the label provider. Getters that return these objects must not be
	 * used after the control is disposed.
	 */
	protected void dispose() {
		fTextLayout.dispose();
		fTextFonts.dispose();
		fFormColors.dispose();
		fStandardLabelProvider.dispose();
	}
	
	public LocalResourceManager getResourceManager() {
		return fResourceManager;
	}
	
	/**
	 * Loads any descriptor through the same resource manager, so the image stays valid only while
	 * the control lives.
	 */
	public Image getImage(ImageDescriptor descriptor) {
		return JazzResources.getImageWithDefault(fResourceManager, descriptor);
	}
	
	protected FormColors getFormColors() {
		return fFormColors;
	}
	
	public StandardLabelProvider getStandardLabelProvider() {
		return fStandardLabelProvider;
	}
	
	/**
	 * Returns null until setPaintPaneBounds has been called. The stored rectangle is shared, not
	 * copied.
	 */
	public Rectangle getPaintPaneBounds() {
		return fPaintPaneBounds;
	}

	public void setPaintPaneBounds(Rectangle paintPaneBounds) {
		fPaintPaneBounds= paintPaneBounds;
	}
	
	public int getSpaceWidth() {
		return fSpaceWidth;
	}
	
	public FontMetrics getFontMetrics() {
		return fFontMetrics;
	}

	public TextFonts getTextFonts() {
		return fTextFonts;
	}
	
	/**
	 * Resets ascent, descent and width to -1, which SWT treats as unset and no wrapping. It also
	 * clears the text, restores the normal font and left alignment, so each caller starts from
	 * defaults whatever the previous caller changed. Because the same instance comes back every
	 * time, a caller must not keep using it after another call.
	 */
	public TextLayout getTextLayout() {
		fTextLayout.setAscent(-1);
		fTextLayout.setDescent(-1);
		fTextLayout.setWidth(-1);
		fTextLayout.setText("");
		fTextLayout.setFont(fTextFonts.getNormalFont());
		fTextLayout.setAlignment(SWT.LEFT);
		return fTextLayout;
	}
	
	public Insets getTreeNodeInsets() {
		return fTreeNodeInsets;
	}

	public int getTwistieSpacing() {
		return 4;
	}
	
	public int getMinimalTextWidth() {
		return 150;
	}

	public Color getBulletColor() {
		return getFormColors().getBorderColor();
	}
	
	public Color getHoverHightlightColor() {
		return fHoverHightlightColor;
	}
	
	public Color getDropDownTriangleColor() {
		return fDropDownTriangleColor;
	}
	
	public Color getSubHeadingStart() {
		return fSubHeadingStart;
	}

	public Color getSubHeadingMain() {
		return fSubHeadingMain;
	}
	
	public Color getSubHeadingEnd() {
		return fSubHeadingEnd;
	}
	
	public Color getGroupStroke1Color() {
		return fGroupStroke1Color;
	}

	public Color getGroupHighlightColor() {
		return fGroupHighlightColor;
	}
	
	public Color getGroupGradientStartColor() {
		return fGroupGradientStartColor;
	}

	public Color getGroupGradientEndColor() {
		return fGroupGradientEndColor;
	}
	
	public Color getGroupStroke2Color() {
		return fGroupStroke2Color;
	}
	
	public Color getGroupStroke3Color() {
		return fGroupStroke3Color;
	}
	
	public Color getSelectionColor() {
		return fSelectionColor;
	}
	
	public int getSelectionAlpha() {
		return fSelectionAlpha;
	}
	
	public int getDropUnderFeedbackAlpha() {
		return fDropUnderFeedbackAlpha;
	}
	
	public Color getSelectionBorderColor() {
		return fSelectionBorderColor;
	}
	
	public Color getInsertionMarkColor() {
		return fInsertionMarkColor;
	}

	public int getInsertionMarkLineWidth() {
		return fInsertionMarkLineWidth;
	}

	/**
	 * Returns the fixed 6 set in the constructor.
	 */
	public int getInsertionMarkEndingLength() {
		return fInsertionMarkEndingWidth;
	}
	
	public Color getLinkColor() {
		return fLinkColor;
	}
	
	public Image getFatalErrorImage() {
		return fFatalErrorImage;
	}
	
	public Image getErrorImage() {
		return fErrorImage;
	}
	
	public Image getWarningImage() {
		return fWarningImage;
	}
	
	public Image getInfoImage() {
		return fInfoImage;
	}
	
	public Image getDoesNotBelongToImage() {
		return fDoesNotBelongToImage;
	}
	
	public Image getPinnedItemImage() {
		return fPinnedItemImage;
	}
	
	public Color getTwistieColor() {
		return fTwistieColor;
	}
	
	/**
	 * A new Point on every call (width 7, height 4), so a caller may change it without affecting
	 * others.
	 */
	public Point getTwistieSize() {
		return new Point(7, 4);
	}
	
	/**
	 * Only the RGB is kept, because system colors belong to the display; new colors are allocated
	 * from the RGB.
	 */
	protected RGB getSystemColor(int code) {
		return fResourceManager.getDevice().getSystemColor(code).getRGB();
	}
	
	/**
	 * Mixes two SWT system color constants, where ratio is the percentage of c1: ratio 60 gives
	 * 60% c1 and 40% c2. The result is allocated in the resource manager and freed with the
	 * control.
	 */
	public Color blend(int c1, int c2, int ratio) {
		return fResourceManager.createColor(FormColors.blend(getSystemColor(c1), getSystemColor(c2), ratio));
	}
	
	public int getChildIndent() {
		return 16;
	}
	
    public final boolean isSingleClickMode() {
        // The JFace open strategy, not the one in this package
        if ((org.eclipse.jface.util.OpenStrategy.getOpenMethod() & org.eclipse.jface.util.OpenStrategy.SINGLE_CLICK) != 0) {
            return true;
        }
        return false;
    }
    
    public Color[] getProbabilityColors() {
    	return fProbabilityColors;
    }

}
