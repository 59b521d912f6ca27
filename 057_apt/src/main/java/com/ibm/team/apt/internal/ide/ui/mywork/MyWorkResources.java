/*
 * Allocates the colors, fonts, images, spacings and duration format used by the My Work outline on
 * top of the shared plan outline resources. Most values are computed once in the constructor,
 * several through the inherited resource manager, and returned by getters. The timespan group
 * colors are theme colors blended with the canvas background, and some spacings are constants or
 * derived from font metrics on each call. The overrides supply the table grid color, the marker id
 * column color and the duration format.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Insets;
import com.ibm.team.jface.ColorUtils;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.dashboard.ColorRegistry;
import com.ibm.team.workitem.common.model.DurationFormat;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.FormColors;

/**
 * A resource bundle for allocating resources, such as colors, fonts, icons, etc.,  used by the 'My Work' pane.
 * 
 */
public class MyWorkResources extends PlanOutlineResources {

	private Color fGroupStatusColor;
	private Color fTimespanGroupLineColor;
	private Color fTimespanGroupBackgroundColor;
	private Insets fMarginInsets;
	private int fGroupNodeSpacing;
	private int fPlanItemSpacing;
	private Color fCanvasBackground;
	private Font fSchedulingErrorFont;
	private Color fSchedulingErrorColor;
	private int fDurationLabelWidth;

	public MyWorkResources(Control control) {
		super(control);

		LocalResourceManager manager= getResourceManager();
		
		// Taken from the plugin rather than allocated through the resource manager.
		fGroupStatusColor= PlanningUIPlugin.getDefault().getDarkShadow();
		fSchedulingErrorFont= getTextFonts().getNormalFont();
		// The error color comes from the current workbench theme and is allocated through the
		// local resource manager.
		fSchedulingErrorColor= JazzResources.getColor(manager, 
			PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().
			getColorRegistry().getColorDescriptor("com.ibm.team.apt.ide.ui.ERROR")); //$NON-NLS-1$
		ColorRegistry colorreg= ColorRegistry.getDefault();
		// Must be set before the blends below, which read its RGB.
		fCanvasBackground= JazzResources.getColor(manager, colorreg.getColorDescriptor("TEAM_CENTRAL_BACKGROUND")); //$NON-NLS-1$

		RGB timeSpanBackSourceRGB= JazzResources.getColor("com.ibm.team.jface.itemview.GradientColor").getRGB(); //$NON-NLS-1$
		RGB timeSpanLineSourceRGB= JazzResources.getColor("com.ibm.team.jface.itemview.OutlineColor").getRGB(); //$NON-NLS-1$
		
		// The timespan background and line colors are item view theme colors blended with the
		// canvas background at ratios 20 and 30, so they follow the canvas color.
		RGB timeSpanBackRGB= ColorUtils.blend(timeSpanBackSourceRGB, fCanvasBackground.getRGB(), 20);
		RGB timeSpanLineRGB= ColorUtils.blend(timeSpanLineSourceRGB, fCanvasBackground.getRGB(), 30);
		
		fTimespanGroupBackgroundColor= JazzResources.getColor(manager, timeSpanBackRGB);
		fTimespanGroupLineColor= JazzResources.getColor(manager, timeSpanLineRGB);
		
		fGroupNodeSpacing= 0;
		fPlanItemSpacing= 0;
		
		fMarginInsets= new Insets(2, 2, 2, 4);
		
		// Measures the sample text "0.0w" unwrapped to fix a width for duration labels; this
		// changes the width and text of the layout returned by getTextLayout.
		TextLayout textlayout= getTextLayout();
		textlayout.setWidth(SWT.DEFAULT);
		textlayout.setText("0.0w"); //$NON-NLS-1$
		fDurationLabelWidth= textlayout.getBounds().width;
	}
	
	protected void dispose() {
		super.dispose();
	}
	
	public Image getWorkItemTypeImage(IWorkItemType type) {
	  ImageDescriptor descriptor= WorkItemUI.getImageDescriptor(type);
	  return JazzResources.getImageWithDefault(getResourceManager(), descriptor);
  }
	
	/**
	 * @return the background color
	 */
	public Color getBackgroundColor() {
		return fCanvasBackground;
	}
	
	public Color getGroupStatusColor() {
		return fGroupStatusColor;
	}
	
	public Font getGroupTextFont() {
		return getTextFonts().getNormalFont();
	}

	public int getGroupNodeSpacing() {
		return fGroupNodeSpacing;
	}

	/**
	 * @return the color to use for the timespan groups
	 */
	public Color getTimespanGroupBackgroundColor() {
		return fTimespanGroupBackgroundColor;
	}
	
	public Color getTimespanGroupLineColor() {
		return fTimespanGroupLineColor;
	}	

	public int getPlanItemSpacing() {
		return fPlanItemSpacing;
	}

	public int getTypePrioSpacing() {
		return 2;
	}
	
	public int getDurationLabelWidth() {
		return fDurationLabelWidth;
	}

	public int getSummaryDurationSpacing() {
		return 2;
	}
	
	public Font getSchedulingErrorFont()
	{
		return fSchedulingErrorFont;
	}
	
	public Color getSchedulingErrorColor()
	{
		return fSchedulingErrorColor;
	}
	
	public int getErrorTextSpacing() {
		// Follows the font's leading, e.g. a leading of 2 gives 6.
		return getFontMetrics().getLeading()*3;
	}
	
	public int getFirstErrorSpacing() {
		return 2;
	}
	
	public int getSubsequentErrorSpacing() {
		return 3;
	}
	
	/**
	 * @return the margin insets used for tree nodes, like group nodes (non-exclusive)
	 */
	public Insets getTreeNodeInsets() {
		// The same Insets instance, built in the constructor, is returned on every call.
		return fMarginInsets;
	}
	
	  /**
	   * @return the color for the table's grid lines
	   */
		@Override
	    protected Color createTableGridColor()
	    {
	        return blend(18, 25, 50);
	    }
	    
	    /**
	     * @return a color that is a blend of the widget background and the team central background.
	     */
	    @Override
	    protected Color createMarkerIdColumnColor()
	    {
	      ColorRegistry colorreg = ColorRegistry.getDefault();	    	
	      // The team central background color is allocated only to read its RGB; the result mixes
	      // 60 percent widget background with 40 percent of that color.
	      Color color = getResourceManager().createColor(colorreg.getColorDescriptor("TEAM_CENTRAL_BACKGROUND"));  //$NON-NLS-1$
	        Color bg = getResourceManager().createColor(FormColors.blend(getSystemColor(SWT.COLOR_WIDGET_BACKGROUND),
	                color.getRGB(), 60));
	        return bg;
	    }
	    
	    @Override
	    protected DurationFormat createDurationFormat()
	    {
	        DurationFormat result = new DurationFormat(5);
	      	        
	        // Durations with no value are shown as four dashes.
	        result.setUnspecifiedString("----"); //$NON-NLS-1$

	        return result;
	    }
}
