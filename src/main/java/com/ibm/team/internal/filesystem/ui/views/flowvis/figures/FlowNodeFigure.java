/*
 * Draws one rounded node of a flow diagram with Draw2d: a header label with an icon and a
 * name/owner/description tooltip, a toolbar with a component count and two drop-downs showing
 * incoming and outgoing connection counts, and an optional scrollable list of component figures.
 * The constructor picks colours from the stream and remote flags, adds the header, toolbar and
 * components pane in that order, and hands painting to a GradientPaint built from three
 * PaintRunnables. The paint code reads the header, toolbar and components bounds at paint time, so
 * its bands follow whatever the last layout produced. Callers then drive the figure through
 * setters for counts, tooltips, busy state, expansion, highlight and hover.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.figures;

import com.ibm.team.filesystem.ui.changes.views.DecorationImageDescriptor;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.gradient.GradientPaint;
import com.ibm.team.internal.filesystem.ui.views.flowvis.gradient.PaintRunnable;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.GridData;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;

public class FlowNodeFigure extends Figure implements IHighlightableFigure {
    
    /**
     * Decorated workspace icon shown on the drop-down for remote incoming connections; being
     * static, one descriptor serves every node.
     */
    public static final ImageDescriptor INCOMING = new DecorationImageDescriptor(ImagePool.WORKSPACE, 12, 0);
    /**
     * Decorated workspace icon shown on the drop-down for flow targets.
     */
    public static final ImageDescriptor OUTGOING = new DecorationImageDescriptor(ImagePool.WORKSPACE, 13, 0);
    /**
     * One loading label per node, added and removed as a child by setBusy.
     */
    private final Label loadingLabel = new Label(Messages.FlowNodeFigure_0);
    
    /**
     * Arc size for the outer keyline, the background fills and the rounded bottom of the
     * components area.
     */
    private static final int CORNER= 8;
    /**
     * Smaller arc for the inner keyline, which is drawn one pixel inside the outer one.
     */
    private static final int INSIDE_CORNER= 6;
    /**
     * Header gradient end colour and the flat fill colour.
     */
    private Color bgColor;
    /**
     * Toolbar gradient start colour; the seam strip blends from bgColor into this.
     */
    private Color bgColor2;
    /**
     * Used for the outer keyline, the separator above the components list and the figure's
     * foreground.
     */
    private Color lineColor;
    private Figure componentsFigure;
    private ScrollPane componentsScrollPane;
    private Image expandComponentsIcon;
    private Image collapseComponentsIcon;
    private Label titleLabel;
    private Label expandCollapseLabel;
    private Label expandRemoteIncomingConnectionsLabel;
    private Label expandFlowTargetsConnectionsLabel;
    private DropDown remoteIncomingDropDown;
    private DropDown flowTargetsDropDown;
    private IFigure toolbar;
    private TitleToolTip titleTooltip;

    /**
     * Tooltip for the title: a two-column grid pairing a bold caption with its value for name,
     * owner and description. The description sits in a FlowPage so long text can wrap.
     */
    private static class TitleToolTip extends Figure {
        private Label name;
        private Label owner;
        private TextFlow description;
        private GridLayout layout;
        private FlowPage flowPage;
        
        public TitleToolTip(ResourceManager resourceManager) {
            layout = new GridLayout(2, false);
            layout.verticalSpacing = 0;
            setLayoutManager(layout);
            
            // SWT returns new FontData objects here, so making them bold changes only the font
            // created below, not the default font.
            FontData[] fontData= JFaceResources.getDefaultFont().getFontData();
            for (FontData data : fontData) {
                data.setStyle(SWT.BOLD);
            }
            Font f = resourceManager.createFont(FontDescriptor.createFrom(fontData));
            
            Label nameLabel = new Label(Messages.FlowNodeFigure_2);
            nameLabel.setFont(f);
            nameLabel.setLabelAlignment(Label.TOP);
            add(nameLabel);
            name = new Label();
            name.setFont(JFaceResources.getDefaultFont());
            name.setLabelAlignment(Label.LEFT);
            // Values grab the spare width and stay top-aligned, so they fill the second column
            // next to their captions.
            layout.setConstraint(name, newGridData());
            add(name);
            
            Label ownerLabel = new Label(Messages.FlowNodeFigure_3);
            ownerLabel.setFont(f);
            ownerLabel.setLabelAlignment(Label.TOP);
            add(ownerLabel);
            owner = new Label();
            owner.setFont(JFaceResources.getDefaultFont());
            owner.setLabelAlignment(Label.LEFT);
            layout.setConstraint(owner, newGridData());
            add(owner);
            
            flowPage = new FlowPage();
            Label descriptionLabel = new Label(Messages.FlowNodeFigure_4);
            descriptionLabel.setFont(f);
            descriptionLabel.setLabelAlignment(Label.TOP);
            // The description caption neither grabs space nor centres, so it stays at the top of
            // its row beside wrapped text.
            layout.setConstraint(descriptionLabel, new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
            add(descriptionLabel);
            description = new TextFlow();
            description.setFont(JFaceResources.getDefaultFont());
            flowPage.add(description);
            layout.setConstraint(flowPage, newGridData());
            add(flowPage);
        }
        /**
         * Each call builds a fresh GridData, because every constrained figure needs its own
         * instance.
         */
        private GridData newGridData() {
            GridData gridData = new GridData();
            gridData.verticalAlignment= SWT.BEGINNING;
            gridData.grabExcessHorizontalSpace= true;
            gridData.grabExcessVerticalSpace = true;
            return gridData;
        }
        
        public void setName(String text) {
            name.setText(text);
        }
        
        public void setOwner(String text) {
            owner.setText(text);
        }
        
        /**
         * Sets the wrapping width of the description. The text is first measured as one line and
         * capped at 200 pixels, then widened to the name or owner width if either is larger.
         * Example: description 350, name 120, owner 90 gives a hint of 200, so the text wraps;
         * description 80 and name 150 gives 150. It reads the name and owner sizes, so it must run
         * after setName and setOwner.
         */
        public void setDescription(String text) {
            description.setText(text);
            GridData gridData = newGridData();
            // Never added to a parent; it exists only to measure the text's one-line width.
            Label temp = new Label(text);
            temp.setFont(JFaceResources.getDefaultFont());
            int descriptionWidth = temp.getPreferredSize().width;
            if (descriptionWidth > 200) descriptionWidth = 200;
            gridData.widthHint = Math.max(
                    descriptionWidth,
                    Math.max(name.getPreferredSize().width, owner.getPreferredSize().width));
            layout.setConstraint(flowPage, gridData);
        }
        
    }

    /**
     * Builds the node. Stream nodes use gray, or dark gray when remote; other nodes use dark cyan.
     * Remote nodes get a 10 pixel margin instead of 6.
     */
    public FlowNodeFigure(final ResourceManager resourceManager, boolean isStream, boolean isRemote) {
        Color c = null;
        
        int marginSize = 6;
        if (isStream) {
            c = resourceManager.getDevice().getSystemColor(SWT.COLOR_GRAY);
            if (isRemote) {
                c = resourceManager.getDevice().getSystemColor(SWT.COLOR_DARK_GRAY);
            }
            RGB rgbc = c.getRGB();
            RGB rgbbg = ColorConstants.listBackground.getRGB();
            // FormColors.blend takes the percentage of the first colour, here the list background,
            // so bgColor (70%) is paler than bgColor2 (30%).
            bgColor = resourceManager.createColor(FormColors.blend(rgbbg, rgbc, 70));
            bgColor2 = resourceManager.createColor(FormColors.blend(rgbbg, rgbc, 30));
            // The system colour itself is used here, while the else branch creates its line colour
            // through the resource manager.
            lineColor = c;
        } else {
            c = resourceManager.getDevice().getSystemColor(SWT.COLOR_DARK_CYAN);
            RGB rgbc = c.getRGB();
            RGB rgbbg = ColorConstants.listBackground.getRGB();
            RGB rgbwhite = new RGB(255, 255, 255);
            // Non-stream nodes use paler tints (90% and 70% list background) and a line colour
            // halfway between white and cyan.
            bgColor = resourceManager.createColor(FormColors.blend(rgbbg, rgbc, 90));
            bgColor2 = resourceManager.createColor(FormColors.blend(rgbbg, rgbc, 70));
            int fgIntensity = 50;
            RGB fgc = FormColors.blend(rgbwhite, rgbc, fgIntensity);
            lineColor = resourceManager.createColor(fgc);
        }
        ImageDescriptor image = isStream ? ImagePool.STREAM : ImagePool.WORKSPACE;
        expandComponentsIcon = resourceManager.createImageWithDefault(com.ibm.team.jface.internal.ImagePool.CHEVRON_DN);
        collapseComponentsIcon = resourceManager.createImageWithDefault(com.ibm.team.jface.internal.ImagePool.CHEVRON_UP);
        ToolbarLayout layout = new ToolbarLayout(false);
        // Invisible children take no space, and stretching the minor axis makes every child as
        // wide as the node.
        layout.setObserveVisibility(true);
        layout.setStretchMinorAxis(true);
        layout.setMinorAlignment(ToolbarLayout.ALIGN_CENTER);
        setLayoutManager(layout);
        if (isRemote) {
            marginSize = 10;
        }
        // The margin leaves room for the keylines and hover ring that the paint code draws 3 to 4
        // pixels inside the bounds.
        setBorder(new MarginBorder(marginSize));
        // The order header, toolbar, components pane matters: the gradients assume the header is
        // above the toolbar, and paintFigure2 assumes the components pane comes after both.
        final IFigure header = createHeader(resourceManager, image);
        add(header);
        this.toolbar = createToolbar(resourceManager);
        add(toolbar);
        add(createComponentsFigure());
        setForegroundColor(lineColor);
        setHighlight(false);
        // Draws the highlight or hover ring in paintFigure2, given an arc two pixels rounder than
        // the keyline.
        paintHover = new PaintHover(resourceManager, CORNER + 2);
        // Three painters: the first fills the background and paints the header and toolbar
        // gradient bands, the second paints a flat bgColor fill, and the third draws keylines, the
        // components area and the hover ring.
        gradientPaint = new GradientPaint(
                new PaintRunnable() {
                    public void paint(Graphics g) {
                        Rectangle b = getBounds();
                        g.setBackgroundColor(ColorConstants.listBackground);
                        
                        // Inset 4 on the top and left but only 3 on the right and bottom. Example:
                        // bounds 0,0,100,60 give 4,4,93,53, ending at x 97 and y 57.
                        Rectangle insideKeyline = new Rectangle(b.x + 4, b.y + 4, b.width - 7, b.height - 7);
                        
                        g.fillRoundRectangle(insideKeyline, CORNER, CORNER);
                        
                        int x = b.x + 3;
                        int y = b.y + 3;
                        int width = b.width - 6;
                        
                        // The header band runs from 3 pixels inside the top to the header's height
                        // plus 3, with a vertical gradient (both x coordinates equal) from list
                        // background to bgColor.
                        Rectangle r = new Rectangle(
                                x,
                                y,
                                width,
                                header.getBounds().height + 3);
                        g.setBackgroundPattern(
                                new Pattern(
                                        Display.getCurrent(),
                                        b.x,
                                        y,
                                        b.x,
                                        header.getBounds().bottom() - 1,
                                        ColorConstants.listBackground,
                                        bgColor));
                        g.fillRoundRectangle(r, CORNER, CORNER);
                        
                        // The toolbar band starts one pixel above the header bottom so the two
                        // bands overlap, and fades from bgColor2 back to list background.
                        r = new Rectangle(
                                x,
                                header.getBounds().bottom() - 1,
                                width,
                                toolbar.getBounds().height + 2);
                        g.setBackgroundPattern(
                                new Pattern(
                                        Display.getCurrent(),
                                        b.x,
                                        header.getBounds().bottom() - 1,
                                        b.x,
                                        toolbar.getBounds().bottom() + 2,
                                        bgColor2,
                                        ColorConstants.listBackground));
                        g.fillRoundRectangle(r, CORNER, CORNER);
                        
                        // A 3 pixel strip across the header/toolbar seam blends bgColor into
                        // bgColor2, covering the rounded corners where the two bands meet.
                        g.setBackgroundPattern(
                                new Pattern(
                                        Display.getCurrent(),
                                        b.x,
                                        header.getBounds().bottom() - 2,
                                        b.x,
                                        header.getBounds().bottom() + 1,
                                        bgColor,
                                        bgColor2));
                        g.fillRectangle(
                                x,
                                header.getBounds().bottom() - 2,
                                width,
                                3);
                    }
                },
                new PaintRunnable() {
                    public void paint(Graphics g) {
                        fillRectangle(g);
                    }
                },
                new PaintRunnable() {
                    public void paint(Graphics g) {
                        paintFigure2(g);
                    }
                });
    }
    
    /**
     * The title label carries the node icon, starts with no text until setTitle, and shows the
     * rich TitleToolTip.
     */
    private IFigure createHeader(ResourceManager resourceManager, ImageDescriptor imageDesc) {
    	Image image= resourceManager.createImageWithDefault(imageDesc);
		titleLabel= new Label(image);
		titleLabel.setLabelAlignment(Label.LEFT);
		titleLabel.setForegroundColor(ColorConstants.black);
		titleLabel.setBorder(new MarginBorder(2, 0, 0, 2));
		titleTooltip = new TitleToolTip(resourceManager);
		titleLabel.setToolTip(titleTooltip);
		return titleLabel;
    }

    /**
     * Reuses a Label tooltip already on the figure, so count updates don't create new figures each
     * time. Any other kind of tooltip, or none, is replaced by a new Label with a 2 pixel margin.
     */
    private static void setToolTip(IFigure figure, String text) {
        IFigure tooltip = figure.getToolTip();
        Label tooltipLabel= null;
        if (tooltip instanceof Label) {
            tooltipLabel= (Label)tooltip;
        } else {
            tooltipLabel= new Label();
            tooltipLabel.setBorder(new MarginBorder(2));
            figure.setToolTip(tooltipLabel);
        }
        tooltipLabel.setText(text);
    }

    /**
     * Horizontal row, 8 pixels apart: the expand/collapse count label, then the incoming
     * drop-down, then the flow targets drop-down. All three share one font at 0.875 of the default
     * size.
     */
    private IFigure createToolbar(ResourceManager resourceManager) {
        IFigure toolbar= new Figure();
        toolbar.setBorder(new MarginBorder(0, 2, 0, 1));
        ToolbarLayout layout = new ToolbarLayout(true);
        layout.setStretchMinorAxis(true);
        layout.setSpacing(8);
        toolbar.setLayoutManager(layout);
        
        expandCollapseLabel= new Label();
        expandCollapseLabel.setForegroundColor(ColorConstants.black);
        FontDescriptor dfd= scaleFont(JFaceResources.getDefaultFont().getFontData(), 0.875f);
        Font countFont= resourceManager.createFont(dfd);
        expandCollapseLabel.setFont(countFont);
        expandCollapseLabel.setLabelAlignment(Label.LEFT);
        toolbar.add(expandCollapseLabel);
        
        expandRemoteIncomingConnectionsLabel= new Label(resourceManager.createImage(INCOMING));
        expandRemoteIncomingConnectionsLabel.setForegroundColor(ColorConstants.black);
        expandRemoteIncomingConnectionsLabel.setFont(countFont);
        expandRemoteIncomingConnectionsLabel.setTextPlacement(Label.EAST);
        remoteIncomingDropDown = new DropDown(expandRemoteIncomingConnectionsLabel);
        toolbar.add(remoteIncomingDropDown);
        
        expandFlowTargetsConnectionsLabel= new Label(resourceManager.createImage(OUTGOING));
        expandFlowTargetsConnectionsLabel.setForegroundColor(ColorConstants.black);
        expandFlowTargetsConnectionsLabel.setFont(countFont);
        expandFlowTargetsConnectionsLabel.setTextPlacement(Label.EAST);
        flowTargetsDropDown = new DropDown(expandFlowTargetsConnectionsLabel);
        toolbar.add(flowTargetsDropDown);
        return toolbar;
    }

    /**
     * Changes the given FontData objects in place before building the descriptor.
     */
    private FontDescriptor scaleFont(FontData[] dataArray, float scale) {
        for (FontData data : dataArray) {
            // The cast truncates: height 9 becomes 7.875 and then 7, while height 10 becomes 8.
            data.setHeight((int)(data.getHeight() * scale));
        }
        return FontDescriptor.createFrom(dataArray);
    }

    /**
     * Component figures stack vertically and stretch to full width inside an opaque figure. Only
     * its ScrollPane, which never shows a horizontal bar, is returned and added to the node.
     */
    private IFigure createComponentsFigure() {
        componentsFigure = new Figure() {
            protected void paintFigure(Graphics graphics) {
          super.paintFigure(graphics);
            }
        };
        ToolbarLayout layout= new ToolbarLayout();
        layout.setStretchMinorAxis(true);
        componentsFigure.setLayoutManager(layout);
        componentsFigure.setBorder(new MarginBorder(2));
        componentsFigure.setOpaque(true);

        componentsScrollPane= new ScrollPane();
        componentsScrollPane.setHorizontalScrollBarVisibility(ScrollPane.NEVER);
        componentsScrollPane.setContents(componentsFigure);
        return componentsScrollPane;
    }
    
    private GradientPaint gradientPaint;
    
    /**
     * All background and outline painting goes through gradientPaint; the three runnables reach
     * back into this figure's state.
     */
    @Override
    protected void paintFigure(Graphics graphics) {
        gradientPaint.paint(graphics);
    }

    private boolean hover;

	private boolean highlight;

	private PaintHover paintHover;
    
    /**
     * Draws the inner keyline first. When the components pane is present, it fills from one pixel
     * above the pane to near the bottom with the components background, then rounds the bottom
     * with a rectangle and two ovals of diameter CORNER. Example: bounds 0,0,100,60 give a
     * rectangle at 5,49 sized 90 by 8 and ovals at x 4 and 89, y 49.
     */
    private void paintFigure2(Graphics graphics) {
        Rectangle b = getBounds();
        graphics.setLineWidth(1);
        
        Rectangle b2 = new Rectangle(b.x + 4, b.y + 4, b.width - 8, b.height - 8);
        graphics.setForegroundColor(ColorConstants.listBackground);
        
        graphics.drawRoundRectangle(b2, INSIDE_CORNER, INSIDE_CORNER);
        
        if (getChildren().contains(componentsScrollPane)) {
            Rectangle componentsBounds = componentsScrollPane.getBounds();

            graphics.setBackgroundColor(componentsFigure.getBackgroundColor());
            graphics.fillRectangle(
                    b.x + 4, 
                    componentsBounds.y - 1, 
                    b.width - 7, 
                    b.bottom() - componentsBounds.y - CORNER);
            int insideCorner = INSIDE_CORNER - 1;
            graphics.fillRectangle(
                    b.x + insideCorner, 
                    b.bottom() - CORNER - 3, 
                    b.width - insideCorner*2, 
                    CORNER);
            graphics.fillOval(
                    b.x + 4,
                    b.bottom() - CORNER - 3, 
                    CORNER, 
                    CORNER);
            graphics.fillOval(
                    b.right() - CORNER - 3,
                    b.bottom() - CORNER - 3, 
                    CORNER, 
                    CORNER);

            // Draw border around the components list
            graphics.setForegroundColor(ColorConstants.listBackground);
            // The fill covered the inner keyline, so it is drawn again, followed by a light line
            // and then a lineColor separator just above the pane.
            graphics.drawRoundRectangle(b2, INSIDE_CORNER, INSIDE_CORNER);
            graphics.drawLine(b.x + 3, componentsBounds.y - 2, b.right() - 4, componentsBounds.y - 2);
            
            graphics.setForegroundColor(lineColor);
            graphics.drawLine(b.x + 3, componentsBounds.y - 1, b.right() - 4, componentsBounds.y - 1);
            
        }

        // The outer keyline is drawn after the fills so nothing covers it.
        Rectangle b1 = new Rectangle(b.x + 3, b.y + 3, b.width - 6, b.height - 6);

        graphics.setForegroundColor(lineColor);
        graphics.drawRoundRectangle(b1, CORNER, CORNER);
        
        // The ring is painted twice, inside then outside the keyline; pushState and popState keep
        // its graphics settings from leaking out.
        if (isHighlighted() || isHover()) {
            graphics.pushState();
            paintHover.setBounds(getBounds());
            paintHover.setSelected(isHighlighted());
            paintHover.setInside(true);
            paintHover.paint(graphics);
            paintHover.setInside(false);
            paintHover.paint(graphics);
            graphics.popState();
        }
    }

    /**
     * Same rectangle as the background fill in the first gradient painter, filled flat with
     * bgColor.
     */
    private void fillRectangle(Graphics graphics) {
        Rectangle b = getBounds();
        graphics.setBackgroundColor(bgColor);
      Rectangle insideKeyline = new Rectangle(b.x + 4, b.y + 4, b.width - 7, b.height - 7);
      graphics.fillRoundRectangle(insideKeyline, CORNER, CORNER);
    }

    /**
     * The figure that holds component rows, not the ScrollPane that is actually a child of this
     * node.
     */
    public IFigure getComponentsFigure() {
        return componentsFigure;
    }

    /**
     * Expanding adds the components pane and gives the toolbar a 4 pixel bottom margin; collapsing
     * removes the pane only if it is present and drops that margin. The chevron shows the action
     * available next: up when expanded, down when collapsed.
     */
    public void setComponentsExpanded(boolean expanded) {
        if (expanded) {
            toolbar.setBorder(new MarginBorder(0, 2, 4, 1));
            add(componentsScrollPane);
        } else {
            toolbar.setBorder(new MarginBorder(0, 2, 0, 1));
            if (getChildren().contains(componentsScrollPane)) {
                remove(componentsScrollPane);
            }
        }
        Image icon = expanded ? collapseComponentsIcon : expandComponentsIcon;
        expandCollapseLabel.setIcon(icon);
    }

    /**
     * A null count means the number is unknown; a placeholder text and tooltip are shown instead
     * of a number.
     */
    public void setComponentCount(Integer count) {
        if (count != null) {
            expandCollapseLabel.setText(count.toString());
            setToolTip(expandCollapseLabel, NLS.bind(Messages.FlowNodeFigure_9, count));
        } else {
            expandCollapseLabel.setText(Messages.FlowNodeFigure_10);
            setToolTip(expandCollapseLabel, Messages.FlowNodeFigure_11);
        }
    }

    /**
     * The label shows the total, while the tooltip gets visible as its first argument and count as
     * its second.
     */
    public void setFlowTargetsCount(int count, int visible) {
        expandFlowTargetsConnectionsLabel.setText(Integer.toString(count));
        setToolTip(flowTargetsDropDown, NLS.bind(Messages.FlowNodeFigure_12, visible, count));
    }

    /**
     * The tooltip wording depends on whether the target is a stream or a workspace; visible and
     * count are bound in the same order as for flow targets.
     */
    public void setRemoteIncomingCount(int count, int visible, boolean isStream) {
        expandRemoteIncomingConnectionsLabel.setText(Integer.toString(count));
        String tooltip;
        if (isStream) {
            tooltip = NLS.bind(Messages.FlowNodeFigure_RemoteIncomingCountToStream, visible, count);
        } else {
            tooltip = NLS.bind(Messages.FlowNodeFigure_RemoteIncomingCountToWorkspace, visible, count);
        }
        setToolTip(remoteIncomingDropDown, tooltip);
    }
    
    /**
     * The loading label is appended after the existing children, so the layout puts it at the
     * bottom. It is removed only if present, so clearing busy twice does nothing.
     */
    public void setBusy(boolean busy) {
        if (busy) {
            add(loadingLabel);
        } else {
            if (getChildren().contains(loadingLabel)) {
                remove(loadingLabel);
            }
        }
    }
    
    public void setTitle(String title) {
    	titleLabel.setText(title);
    }
    
    public String getTitle() {
        return titleLabel.getText();
    }
    
    /**
     * Order matters: setDescription sizes the wrap width from the name and owner labels, so those
     * are set first.
     */
    public void setTitleTooltip(String name, String owner, String description) {
        titleTooltip.setName(name);
        titleTooltip.setOwner(owner);
        titleTooltip.setDescription(description);
    }
    
	public boolean isHighlighted() {
		return highlight;
	}

	/**
	 * Repaints because paintFigure2 reads this flag when choosing whether to draw the ring.
	 */
	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
		repaint();
	}

	public IFigure getExpandCollapseLabel() {
	    return expandCollapseLabel;
	}
	
	public IFigure getRemoteIncomingButton() {
	    return remoteIncomingDropDown;
	}
	
	public IFigure getFlowTargetsButton() {
		return flowTargetsDropDown;
	}
	
	public boolean isHover() {
		return hover;
	}

	/**
	 * Repaints for the same reason as setHighlight; hover and highlight draw the same ring, with
	 * setSelected telling PaintHover which one applies.
	 */
	public void setHover(boolean hover) {
		this.hover = hover;
		repaint();
	}

}
