/*
 * Draws a flow node as a rounded box with three stacked parts: a header with an icon and a title,
 * a toolbar, and a scrolling compartment of component figures. The toolbar holds a toggle that
 * shows or hides the compartment, and buttons that show how many incoming and outgoing connections
 * are hidden. The outer figure stacks one private inner figure and passes every public call on to
 * it, so callers never reach the inner widgets directly. Subclasses choose the icon and the
 * outline and fill colours, and the inner figure creates its colours, fonts and images from the
 * resource manager it is given. Highlighting and the busy state change only what the inner figure
 * shows.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.figures;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.ZestImagePool;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies.ColorSelectionEditPolicy;
import com.ibm.team.jface.internal.ImagePool;

import org.eclipse.draw2d.ActionListener;
import org.eclipse.draw2d.Clickable;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.RoundedRectangle;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.Toggle;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public abstract class AbstractFlowNodeFigure extends Figure implements ColorSelectionEditPolicy.IHighlightableFigure {
	private SolidFigure solidFigure;

	protected AbstractFlowNodeFigure(ResourceManager resourceManager, ImageDescriptor imageDesc, RGB fgRGB, RGB bgRGB) {
		StackLayout layout = new StackLayout();
		// Observing visibility makes the stack layout skip hidden children when it sizes and
		// places them.
		layout.setObserveVisibility(true);
		setLayoutManager(layout);
		solidFigure = new SolidFigure(resourceManager, imageDesc, fgRGB, bgRGB);
		add(solidFigure);
	}
	

	/**
	 * A vertical stack of header, toolbar and compartment, painted as a rounded rectangle with a
	 * white lower part and a white inner rim while it is not highlighted.
	 */
	private class SolidFigure extends RoundedRectangle {
        /**
         * The maximum length the title can be.
         * After that, it will be truncated.
         */
        private static final int MAX_TITLE_LENGTH = 20;
        
		/**
		 * This is the normal fill. fillShape and outlineShape compare the local background to this
		 * exact instance to tell whether the node is unhighlighted.
		 */
		private Color bgColor;
		private Color highlightColor;
		private Label titleLabel;
        private Image titleIcon;
        private Label titleTooltip;
		private CompartmentFigure componentsFigure;
		private ScrollPane componentsScrollPane;
		private Image expandComponentsIcon;
		private Image collapseComponentsIcon;
		private Label loadingLabel;
		private Label expandCollapseLabel;
		private Toggle expandCollapseToggle;
		private Label expandIncomingConnectionsLabel;
		private Label expandOutgoingConnectionsLabel;
		private Label expandAllConnectionsLabel;
		private Clickable expandIncomingConnectionsButton;
		private Clickable expandOutgoingConnectionsButton;
		private Clickable expandAllConnectionsButton;
		
		public SolidFigure(ResourceManager resourceManager, ImageDescriptor imageDesc, RGB fgRGB, RGB bgRGB) {
			super();
			// The loading label is built here but added only while showBusy(true) is in effect.
			loadingLabel = new Label(Messages.AbstractFlowNodeFigure_0);
			
			bgColor = resourceManager.createColor(bgRGB);
			highlightColor = resourceManager.createColor(new RGB(0xFB, 0xD8, 0x6F));
            
			/* create the expand/collapse images */
			expandComponentsIcon = resourceManager.createImageWithDefault(ImagePool.CHEVRON_DN);
			collapseComponentsIcon = resourceManager.createImageWithDefault(ImagePool.CHEVRON_UP);

			ToolbarLayout layout = new ToolbarLayout(false);
			// With visibility observed, a compartment hidden by setComponentsExpanded takes no
			// space, so the box shrinks to the header and toolbar.
			layout.setObserveVisibility(true);
			layout.setStretchMinorAxis(true);
            layout.setMinorAlignment(0);
            setLayoutManager(layout);
            setBorder(new MarginBorder(3));
            Color fgColor = resourceManager.createColor(fgRGB);
			setForegroundColor(fgColor);
            // Caps the box at 200 by 100 pixels for any layout that honours maximum sizes.
            setMaximumSize(new Dimension(200, 100));
            
            // The order of these adds fixes the top-to-bottom order. The compartment goes last, so
            // showBusy can remove it and append the loading label in the same place.
            add(createHeader(resourceManager, imageDesc));
            add(createToolbar(resourceManager));
			add(createComponentsFigure(fgColor));
            
            // Sets the starting backgrounds so the white painting in fillShape and outlineShape
            // applies from the first paint.
            unhighlight();
		}

		/**
		 * Builds a horizontal row holding the title label. The label's tooltip is a separate Label
		 * kept in titleTooltip.
		 */
		private IFigure createHeader(ResourceManager resourceManager, ImageDescriptor imageDesc) {
			Figure header = new Figure();

			ToolbarLayout layout = new ToolbarLayout(true);
			layout.setMinorAlignment(2);
			layout.setSpacing(3);
			header.setLayoutManager(layout);
			header.setBorder(new MarginBorder(2));
            header.setForegroundColor(ColorConstants.black);
			
			titleLabel = new Label();
            titleIcon = resourceManager.createImageWithDefault(imageDesc);
            titleLabel.setIcon(titleIcon);
            titleLabel.setFont(resourceManager.createFont(FontDescriptor.createFrom("Tahoma", 10, SWT.NONE))); //$NON-NLS-1$
			header.add(titleLabel);
			titleTooltip = new Label();
            titleTooltip.setFont(resourceManager.createFont(FontDescriptor.createFrom("Tahoma", 8, SWT.NONE))); //$NON-NLS-1$
			titleTooltip.setBorder(new MarginBorder(2));
            // setTitleTooltip later reads this tooltip back and casts it to Label, so it must stay
            // a Label.
            titleLabel.setToolTip(titleTooltip);

			return header;
		}

		private IFigure createToolbar(ResourceManager resourceManager) {
			Figure toolbar = new Figure();
			ToolbarLayout layout = new ToolbarLayout(true);
			toolbar.setLayoutManager(layout);
            Font countFont = resourceManager.createFont(FontDescriptor.createFrom("Tahoma", 7, SWT.NONE)); //$NON-NLS-1$
            
			expandCollapseLabel = new Label();
            expandCollapseLabel.setForegroundColor(ColorConstants.black);
            expandCollapseLabel.setFont(countFont);
            expandCollapseLabel.setLabelAlignment(PositionConstants.LEFT);
            
			// The toggle wraps the label. setComponentsExpanded changes the label's icon and
			// setComponentCount changes its text.
			expandCollapseToggle = new Toggle(expandCollapseLabel);
            expandCollapseToggle.setPreferredSize(30, 20);
            toolbar.add(expandCollapseToggle);

			expandIncomingConnectionsLabel = new Label(resourceManager.createImage(ZestImagePool.ARROW_RIGHT_GREEN));
            expandIncomingConnectionsLabel.setForegroundColor(ColorConstants.black);
            expandIncomingConnectionsLabel.setFont(countFont);
            // Both connection buttons use the same arrow image. WEST puts the incoming count left
            // of the arrow, and EAST puts the outgoing count to its right.
            expandIncomingConnectionsLabel.setTextPlacement(PositionConstants.WEST);
            expandIncomingConnectionsButton = new Clickable(expandIncomingConnectionsLabel);
            expandIncomingConnectionsButton.setPreferredSize(40, 20);
            toolbar.add(expandIncomingConnectionsButton);

			expandAllConnectionsLabel = new Label(resourceManager.createImage(ZestImagePool.RADIAL_LAYOUT));
			expandAllConnectionsButton = new Clickable(expandAllConnectionsLabel);
            
            expandOutgoingConnectionsLabel = new Label(resourceManager.createImage(ZestImagePool.ARROW_RIGHT_GREEN));
            expandOutgoingConnectionsLabel.setForegroundColor(ColorConstants.black);
            expandOutgoingConnectionsLabel.setFont(countFont);
            expandOutgoingConnectionsLabel.setTextPlacement(PositionConstants.EAST);
            expandOutgoingConnectionsButton = new Clickable(expandOutgoingConnectionsLabel);
            expandOutgoingConnectionsButton.setPreferredSize(40, 20);
            toolbar.add(expandOutgoingConnectionsButton);
			
            return toolbar;
		}

		/**
		 * The label shows total minus showing. For example, 2 shown of 5 gives "3" and a visible
		 * button, while 5 of 5 gives 0 and hides it. Any result of zero or less hides the button.
		 */
		public void setOutgoingConnectionCount(int showing, int total) {
			int missing = total - showing;
			expandOutgoingConnectionsLabel.setText(Integer.toString(missing));
			expandOutgoingConnectionsLabel.setToolTip(new Label(NLS.bind(Messages.AbstractFlowNodeFigure_10, missing)));
			expandOutgoingConnectionsButton.setVisible(missing > 0);
			// Either count setter can run first. Each one recomputes the all-connections button
			// from both buttons' current visibility.
			expandAllConnectionsButton.setVisible(expandOutgoingConnectionsButton.isVisible() || expandIncomingConnectionsButton.isVisible());
		}

		/**
		 * Mirrors setOutgoingConnectionCount for the incoming side. For example, showing 0 of 4
		 * displays "4" and makes the button and the all-connections button visible.
		 */
		public void setIncomingConnectionCount(int showing, int total) {
			int missing = total - showing;
			expandIncomingConnectionsLabel.setText(Integer.toString(missing));
			expandIncomingConnectionsLabel.setToolTip(new Label(NLS.bind(Messages.AbstractFlowNodeFigure_11, missing)));
			expandIncomingConnectionsButton.setVisible(missing > 0);
			expandAllConnectionsButton.setVisible(expandOutgoingConnectionsButton.isVisible() || expandIncomingConnectionsButton.isVisible());
		}

		public void addExpandIncomingConnectionsListener(ActionListener listener) {
			expandIncomingConnectionsButton.addActionListener(listener);
		}

		public void addExpandOutgoingConnectionsListener(ActionListener listener) {
			expandOutgoingConnectionsButton.addActionListener(listener);
		}

		public void addExpandAllConnectionsListener(ActionListener listener) {
			expandAllConnectionsButton.addActionListener(listener);
		}

		/**
		 * The scroll pane, not the compartment, is what gets added, removed or hidden. Component
		 * figures go into the compartment, which scrolls only vertically.
		 */
		private IFigure createComponentsFigure(Color fgColor) {
			componentsFigure = new CompartmentFigure();
			componentsFigure.setForegroundColor(fgColor);
			
			componentsScrollPane = new ScrollPane();
			componentsScrollPane.setHorizontalScrollBarVisibility(ScrollPane.NEVER);
			componentsScrollPane.setContents(componentsFigure);
			
			return componentsScrollPane;
		}
		
		@Override
		protected void fillShape(Graphics graphics) {
			super.fillShape(graphics);
			
			if (getLocalBackgroundColor() == bgColor && componentsScrollPane.isVisible()) {
				graphics.setBackgroundColor(ColorConstants.white);
				Rectangle bounds = getBounds();
				Rectangle componentsBounds = componentsScrollPane.getBounds();
				Rectangle rect = new Rectangle(bounds.x, componentsBounds.y, bounds.width, bounds.height - (componentsBounds.y - bounds.y));
				graphics.setClip(rect);
				super.fillShape(graphics);
				// Puts back the saved graphics state so the clip and white colour do not carry
				// over into the outline.
				graphics.restoreState();
			}

		}
		
		@Override
		protected void outlineShape(Graphics graphics) {
			super.outlineShape(graphics);
			
			Rectangle r = getBounds();

			if (getLocalBackgroundColor() == bgColor) {
				graphics.setForegroundColor(ColorConstants.white);
				Rectangle f = Rectangle.SINGLETON;
				f.x = r.x + lineWidth / 2 + 1;
				f.y = r.y + lineWidth / 2 + 1;
				f.width = r.width - lineWidth - 2;
				f.height = r.height - lineWidth - 2;
				graphics.drawRoundRectangle(f, corner.width, corner.height);				
				graphics.restoreState();
			}
			
		}

		public CompartmentFigure getComponentsCompartment() {
			return componentsFigure;
		}

		/**
		 * Titles of up to 20 characters are shown as given. Longer ones keep their first 20
		 * characters, wrapped in the truncated-title message. A null title throws
		 * NullPointerException.
		 */
		public void setTitle(String title) {
            if (title.length() <= MAX_TITLE_LENGTH) {
                titleLabel.setText(title);
            } else {
			/* titles longer than MAX_TITLE_LENGTH are truncated */
                titleLabel.setText(NLS.bind(Messages.AbstractFlowNodeFigure_truncatedTitleFormat, title
					.substring(0, MAX_TITLE_LENGTH)));
            }
		}
		
		public void setTitleTooltip(String text) {
			((Label)titleLabel.getToolTip()).setText(text);
		}

		/**
		 * Once the background is no longer bgColor, fillShape and outlineShape skip their white
		 * painting, so the whole box, compartment included, shows the highlight colour.
		 */
		public void highlight() {
			setBackgroundColor(highlightColor);
			componentsScrollPane.setBackgroundColor(highlightColor);
		}

		public void unhighlight() {
			setBackgroundColor(bgColor);
			componentsScrollPane.setBackgroundColor(ColorConstants.white);
		}

		/**
		 * Each call must change the state, because Figure.remove rejects a figure that is not
		 * currently a child. Component figures stay in the compartment while it is detached and
		 * reappear when busy ends.
		 */
		public void showBusy(boolean busy) {
			if (busy) {
				remove(componentsScrollPane);
				add(loadingLabel);
			} else {
				remove(loadingLabel);
				add(componentsScrollPane);
			}
		}
		
		
		/**
		 * Adds a listener that is called when the 'expando'/'collapso'
		 * toggle is toggled. 
		 */
		public void addExpandCollapseListener(ActionListener listener) {
			expandCollapseToggle.addActionListener(listener);
		}
		
		/**
		 * Shows or hides the components of this node and updates the
		 * expand/collapse icon accordingly.
		 */
		public void setComponentsExpanded(boolean expanded) {
			// The icon shows the next action: collapse while expanded, expand while collapsed.
			// Hiding the scroll pane also stops fillShape from painting the white lower part.
			if (expanded) {
				componentsScrollPane.setVisible(true);
				expandCollapseLabel.setIcon(collapseComponentsIcon);
			} else {
				componentsScrollPane.setVisible(false);
				expandCollapseLabel.setIcon(expandComponentsIcon);
			}
		}

		/**
		 * Enables or disables the toggle that expands the components.
		 */
		public void setComponentsExpandable(boolean expandable) {
			expandCollapseToggle.setEnabled(expandable);
		}

		/**
		 * A null count means the count is unknown, so fixed placeholder text and a fixed tooltip
		 * are shown instead of a number.
		 */
		public void setComponentCount(Integer count) {
			if (count != null) {
				expandCollapseLabel.setText(count.toString());
				expandCollapseLabel.setToolTip(new Label(NLS.bind(Messages.AbstractFlowNodeFigure_13, count)));
			} else {
				expandCollapseLabel.setText(Messages.AbstractFlowNodeFigure_8);
				expandCollapseLabel.setToolTip(new Label(Messages.AbstractFlowNodeFigure_9));
			}
		}

	}
	
	public void addExpandIncomingConnectionsListener(ActionListener listener) {
		solidFigure.addExpandIncomingConnectionsListener(listener);
	}

	public void addExpandOutgoingConnectionsListener(ActionListener listener) {
		solidFigure.addExpandOutgoingConnectionsListener(listener);
	}

	public void addExpandAllConnectionsListener(ActionListener listener) {
		solidFigure.addExpandAllConnectionsListener(listener);
	}

	public void setIncomingConnectionCount(int showing, int total) {
		solidFigure.setIncomingConnectionCount(showing, total);
	}

	public void setOutgoingConnectionCount(int showing, int total) {
		solidFigure.setOutgoingConnectionCount(showing, total);
	}

	public void addExpandCollapseListener(ActionListener listener) {
		solidFigure.addExpandCollapseListener(listener);
	}

	public void highlight() {
		solidFigure.highlight();
	}

	public void showBusy(boolean busy) {
		solidFigure.showBusy(busy);
	}

	public void unhighlight() {
		solidFigure.unhighlight();
	}

	/**
	 * The figure goes into the compartment inside the scroll pane, so it is shown only while the
	 * node is expanded and not busy.
	 */
	public void addComponentFigure(IFigure figure) {
		solidFigure.getComponentsCompartment().add(figure);
	}

	public void removeComponentFigure(IFigure figure) {
		solidFigure.getComponentsCompartment().remove(figure);
	}

	public void setComponentsExpandable(boolean expandable) {
		solidFigure.setComponentsExpandable(expandable);
	}

	public void setComponentsExpanded(boolean expanded) {
		solidFigure.setComponentsExpanded(expanded);
	}

	public void setTitleTooltip(String text) {
		solidFigure.setTitleTooltip(text);
	}

    public void setTitle(String title) {
        solidFigure.setTitle(title);
    }

	public void setComponentCount(Integer count) {
		solidFigure.setComponentCount(count);
	}

}
