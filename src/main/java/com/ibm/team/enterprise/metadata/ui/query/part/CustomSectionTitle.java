/*
 * A hyperlink that draws a bold title followed by a menu text and a small drop-down handle, and
 * opens the control's context menu when that menu area is activated. paintText records the menu
 * area in menuTextBox on every paint. Mouse move, enter and exit compare the pointer's x against
 * that box to set menuMode, which drives the highlight, the title colour and the href value.
 * computeTextSize reserves room for the widest of the menu text and the menu item labels.
 * BoldFontHolder caches a bold form of the control's font and is released when the widget is
 * disposed.
 */
package com.ibm.team.enterprise.metadata.ui.query.part;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Hyperlink label for section title with context menu
 * 
 */
public class CustomSectionTitle extends Hyperlink {
    /**
     * Caches a bold copy of the last font asked for; the LocalResourceManager owns that copy.
     */
    private static class BoldFontHolder {
        private Font normalFont, boldFont;
        private ResourceManager resourceManager;
        public BoldFontHolder() {
            resourceManager = new LocalResourceManager(JFaceResources.getResources());
        }
        public Font getBoldFont(Font font) {
            initBoldFont(font);
            return boldFont;
        }
        public Font getBoldFont(Control control) {
            return getBoldFont(control.getFont());
        }
        private void initBoldFont(Font font) {
            // A different font releases the cached bold font, so the next lines build a fresh one
            // from the new font.
            if (normalFont == null || !normalFont.equals(font)) {
                normalFont = font;
                dispose();
                // the previous bold font was released above, so it has to be recreated
                boldFont = null;
            }
            if (boldFont == null)
                boldFont = createBoldFont(normalFont);
        }
        private Font createBoldFont(Font regularFont) {
            FontData[] fontDatas = regularFont.getFontData();
            for (int i= 0; i < fontDatas.length; i++) {
                // Adds bold to each font entry's existing style bits, so italic and other flags
                // are kept.
                fontDatas[i].setStyle(fontDatas[i].getStyle() | SWT.BOLD);
            }
            return resourceManager.createFont(FontDescriptor.createFrom(fontDatas));
        }
        public void dispose() {
            resourceManager.dispose();
        }
    }
    
    private DisposeListener fDisposeListener = new DisposeListener() {
        public void widgetDisposed(DisposeEvent e) {
            onDispose(e);
        }
    };
    
    public static final String TITLE_HREF = "title_href"; //$NON-NLS-1$
    public static final String MENU_HREF = "menu_href"; //$NON-NLS-1$
    /**
     * Width in pixels of the handle; drawMenuHandle's widest line spans x to x+4.
     */
    private static final int MENU_HANDLE_WIDTH = 5;
    private String menuText;
    /**
     * Set by paintText; while null, before the first paint, isOverMenu reports false.
     */
    private Rectangle menuTextBox;
    /**
     * hovering is true while the pointer is inside the control, and menuMode while it is over the
     * menu box.
     */
    private boolean hovering, menuMode, hoverHighlighting;
    private BoldFontHolder boldFontHolder;
    private Color textHoverColor, menuTextHoverBackground;
    private int menuBoxVMargin = 1, menuBoxHMargin = 2, menuTextSpacing = 5; // space between title and menu text
    
    public CustomSectionTitle(Composite parent, int style) {
        super(parent, style);
        
        menuText = ""; //$NON-NLS-1$
        hovering = false;
        menuMode = false;
        hoverHighlighting = false;
        boldFontHolder = new BoldFontHolder();
        // Both colours default to the current ones, so hover highlighting changes nothing visible
        // until the setters are called.
        textHoverColor = getForeground();
        menuTextHoverBackground = getBackground();

        addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent e) {
                handleMouseMove(e);
            }
        });
        addDisposeListener(fDisposeListener);
    }
    
    public void setHoverHighlighting(boolean on) {
        hoverHighlighting = on;
    }
    
    public void setMenuText(String text) {
        menuText = text != null ? text : ""; //$NON-NLS-1$
        // also trigger text size recomputation:
        getParent().layout();
        redraw();
    }
    
    public void setTextHoverColor(Color color) {
        textHoverColor = color;
    }
    
    public void setMenuTextHoverBackground(Color color) {
        menuTextHoverBackground = color;
    }

    public Color getTextFGColor() {
        // The hover colour applies only when highlighting is on and the pointer is over the title,
        // not over the menu.
        return hoverHighlighting && hovering && !menuMode ? textHoverColor : getForeground();
    }

    public Object getHref() {
        // Lets hyperlink listeners tell a menu click from a title click.
        return menuMode ? MENU_HREF : TITLE_HREF;
    }
    
    @Override
    protected Point computeTextSize(int widthHint, int heightHint) {
        Point extent;
        GC gc = new GC(this);
        String text = getText();
        
        gc.setFont(boldFontHolder.getBoldFont(this));
        Point titleExtent = gc.textExtent(text != null ? text : ""); //$NON-NLS-1$
        
        gc.setFont(getFont());
        Point menuExtent = getMaxMenuExtent(gc);
        
        // Example: title 80, widest menu label 40, spacing 5, margins 2*2 and handle 5 gives
        // 80+40+5+4+5 = 134 pixels.
        int width = (titleExtent.x + menuExtent.x + menuTextSpacing + 2 * menuBoxHMargin + MENU_HANDLE_WIDTH);
        
        extent = new Point(width, Math.max(titleExtent.y, menuExtent.y));
        // Hints act only as minimums; a larger measured size is kept.
        if (extent.x < widthHint) {
            extent.x = widthHint;
        }
        if (extent.y < heightHint) {
            extent.y = heightHint;
        }
        
        gc.dispose();
        return extent;
    }
    
    private Point getMaxMenuExtent(GC gc) {
        // Geometry.max keeps the larger width and height separately, e.g. menu text 30x15 and an
        // item 50x14 give 50x15.
        Point maxExtent = gc.textExtent(getMenuText());
        Menu menu = getMenu();
        if (menu != null && menu.getItemCount() != 0) {
            for (MenuItem menuItem: menu.getItems()) {
                Point extent = gc.textExtent(menuItem.getText());
                maxExtent = Geometry.max(maxExtent, extent);
            }
            return maxExtent;
        }
        return maxExtent;
    }

    @Override
    protected void paintText(GC gc, Rectangle bounds) {
        gc.setFont(boldFontHolder.getBoldFont(this));
        gc.setForeground(getTextFGColor());
        
        String textToDraw = getText();
        Point textExtent = gc.textExtent(textToDraw);
        gc.drawText(textToDraw, bounds.x, bounds.y, true);
        
        gc.setFont(getFont());
        gc.setForeground(getForeground());
        
        String menuTextToDraw = getMenuText();
        Point menuTextExtent = gc.textExtent(menuTextToDraw);
        // The menu text starts menuTextSpacing (5) pixels after the bold title.
        int menuTextStart = bounds.x + textExtent.x + menuTextSpacing;
        
        // The box starts 2 pixels left of and 1 above the menu text and is 15 wider and 2 taller;
        // menu text 40 wide at x=100 gives a box from x=98 with width 55.
        menuTextBox = new Rectangle(
                menuTextStart - menuBoxHMargin, bounds.y - menuBoxVMargin,
                menuTextExtent.x + 5 * menuBoxHMargin + MENU_HANDLE_WIDTH,
                bounds.height + 2 * menuBoxVMargin);
        if (menuMode) {
            gc.setBackground(menuTextHoverBackground);
            // Filled before the handle and the menu text so the highlight sits behind them.
            gc.fillRoundRectangle(menuTextBox.x, menuTextBox.y, menuTextBox.width, menuTextBox.height, 2, 2);
        }
    
        // draw menu handle
        drawMenuHandle(gc,
                menuTextBox.x + menuTextBox.width - 2 * menuBoxHMargin - MENU_HANDLE_WIDTH,
                menuTextBox.y + menuTextBox.height / 2);
        gc.drawText(menuTextToDraw, menuTextStart, bounds.y, true);
    }
    
    private void drawMenuHandle(GC gc, int x, int y) {
        gc.drawLine(x, y - 1, x + 4, y - 1);
        gc.drawLine(x + 1, y, x + 3, y);
        gc.drawLine(x + 2, y + 1, x + 2, y + 1);
    }
    
    private String getMenuText() {
        return menuText;
    }
    
    @Override
    protected void handleActivate(Event e) {
        // The superclass runs first, so hyperlink listeners fire before the menu opens.
        super.handleActivate(e);
        // A keyboard activation opens the menu wherever the pointer is; a mouse activation opens
        // it only over the menu area.
        if (isOverMenu(e.x) || e.type == SWT.KeyDown) {
            Menu menu = getMenu();
            if (menu != null) {
                // Opens below the box's bottom-left corner, converted to screen coordinates.
                Point location = toDisplay(menuTextBox.x, menuTextBox.y + menuTextBox.height);
                menu.setLocation(location);
                menu.setVisible(true);
            }
        }
    }
    
    @Override
    protected void handleEnter(Event e) {
        // Only mouse entry changes hover state; other enter events just pass on to the superclass.
        if (e.type == SWT.MouseEnter) {
            hovering = true;
            menuMode = isOverMenu(e.x);
        }
        super.handleEnter(e);
    }
    
    @Override
    protected void handleExit(Event e) {
        if (e.type == SWT.MouseExit) {
            hovering = false;
            menuMode = false;
        }
        super.handleExit(e);
    }
    
    private void handleMouseMove(MouseEvent e) {
        boolean overMenu = isOverMenu(e.x);
        // Repaints only when the pointer crosses the menu box edge, not on every move.
        if (overMenu != menuMode) {
            menuMode = overMenu;
            redraw();
        }
    }
    
    private boolean isOverMenu(int x) {
        if (menuTextBox == null) return false;
        // Only x is tested, with both edges excluded; the box spans the full text height.
        if (x > menuTextBox.x && x < menuTextBox.x + menuTextBox.width) {
            return true;
        }
        return false;
    }
    
    private void onDispose(DisposeEvent e) {
        // Releases the bold font created for this control.
        boldFontHolder.dispose();
    }
}
