/*
 * Owner-draws each row of a team load table: a contributor photo with a presence overlay, or an
 * icon and name when images are off, then a load bar drawn by LoadBarPainter, then status text
 * under the bar. The constructor creates the fonts and measures text heights once. The viewer then
 * calls measure to size rows, erase to draw the border, selection and focus itself, and paint to
 * lay out the row. paint stores the contributor and bar rectangles on each TableItem so
 * TeamLoadToolTip can hit-test them. Contributor photos load in the background through a cache of
 * TeamFuture objects, and a row is redrawn once its photo resolves.
 */
package com.ibm.team.apt.internal.ide.ui.teamload;

import com.ibm.team.apt.internal.client.teamload.LoadInformation;
import com.ibm.team.apt.internal.client.teamload.LoadItem;
import com.ibm.team.apt.internal.client.teamload.LoadItems;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureAdapter;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureEvent;
import com.ibm.team.apt.internal.ide.ui.util.ContributorImageResolver;
import com.ibm.team.apt.internal.ide.ui.util.GCState;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.util.UITeamFutureAdapter;
import com.ibm.team.apt.internal.ide.ui.util.UserLabelProvider;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.LoadBarPainter;
import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.ui.CollaborationUI;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.FormColors;

/**
 * draws contributors and their load.
 */
public class TeamLoadLabelProvider extends OwnerDrawLabelProvider {
    
    /**
     * On Carbon the status font is made two points smaller instead of one (see createResources).
     */
    private static final boolean IS_CARBON = "carbon".equals(SWT.getPlatform()); //$NON-NLS-1$
    
    /**
     * Image size.
     */
    private static final Point IMAGE_SIZE = new Point(32, 32);

    /**
     * Maps each contributor to a pending or resolved photo future, so later paints reuse an entry
     * instead of starting a new request; every access synchronizes on the map itself.
     */
    private ItemMap<IContributorHandle, TeamFuture<Image>> fContributorImageCache = new ItemHashMap<IContributorHandle, TeamFuture<Image>>();
    
    /**
     * Tied to the viewer's control, so the fonts and images created through it are released when
     * that control is disposed.
     */
    private LocalResourceManager fResourceManager;
    private final TableViewer fViewer;
    private final TeamLoadConfiguration fConfiguration;
    private UserLabelProvider fUserLabelProvider;
    private LoadBarPainter fBarPainter;
    private Image fDefaultContributorImage;
    /**
     * Shared by createResources for measuring and by paint for drawing the status line; it is not
     * owned by fResourceManager, so dispose frees it.
     */
    private TextLayout fTextLayout;
    private Font fContributorFont;
    private Font fStatusFont;
    private int fContributorFontHeight;
    private int fStatusFontHeight;
    /**
     * Width of the measurement message in the status font; used as the minimum row width in
     * measure and paint.
     */
    private int fMinimalStatusTextWidth;

    private BarResources fBarResources;
    /**
     * Set in measure and read in paint, so paint relies on measure having run for the row; before
     * that it is 0.
     */
    private int fBarHeight;
    
    /**
     * Resources must exist before setUpOwnerDraw, because that hooks the viewer up to call
     * measure, erase and paint.
     */
    public TeamLoadLabelProvider(TeamLoadConfiguration configuration, TableViewer viewer) {
        fResourceManager = new LocalResourceManager(JFaceResources.getResources(), viewer.getControl());
        this.fConfiguration = configuration;
        fViewer = viewer;

        createResources();
        setUpOwnerDraw(fViewer);
    }

    /*
     * create the resources (fonts and colours).
     */
    private void createResources() {
        Display display = fViewer.getControl().getDisplay();
        Font defaultFont = JFaceResources.getDefaultFont();
        
        // Status font is the default font one point smaller (two on Carbon); the contributor font
        // keeps the default size, and style 0 leaves the style as it is.
        fStatusFont = (Font) fResourceManager.createFont(modifyFont(defaultFont, -(IS_CARBON ? 2 : 1), 0));
        fContributorFont = (Font) fResourceManager.createFont(modifyFont(defaultFont, 0, 0));
        
        fTextLayout = new TextLayout(display);
        // Any sample text works here; only the line height of each font is read.
        fTextLayout.setText("FOO"); //$NON-NLS-1$
        fTextLayout.setFont(fContributorFont);
        fContributorFontHeight = fTextLayout.getBounds().height;
        fTextLayout.setFont(fStatusFont);
        fStatusFontHeight = fTextLayout.getBounds().height;

        // XXX: measure only once as the font is fixed
        fTextLayout.setText(Messages.TeamLoadLabelProvider_UTIL_MEASUREMENT_STRING);
        // The layout still holds the status font, so this width is measured in the status font.
        fMinimalStatusTextWidth = fTextLayout.getBounds().width;

        fBarResources = new BarResources(fResourceManager, fStatusFont);
        fBarPainter = new LoadBarPainter(fBarResources);
        // Placeholder returned while a contributor's photo has not resolved yet.
        fDefaultContributorImage = (Image) fResourceManager.createImage(ImagePool.TEAM_UNKNOWN);
        fUserLabelProvider = new UserLabelProvider();
    }

    /**
     * Row height is the larger of the image-beside-bar layout and the name-above-bar layout.
     * Example: status font 12, contributor font 15, bar 20 gives height1 = max(32, 32) = 32 and
     * height2 = 15 + 20 + 12 + 3 = 50, so rows are 50 high.
     */
    protected void measure(Event event, Object element) {
        Assert.isTrue(element instanceof LoadItem);
        Assert.isTrue(event.item instanceof TableItem);
        
        fBarHeight = fBarPainter.computeTrimHeight(fStatusFontHeight);

        int height1 = Math.max(IMAGE_SIZE.y, fBarHeight + fStatusFontHeight);
        int height2 = fContributorFontHeight + fBarHeight + fStatusFontHeight + (fStatusFontHeight / 4);
        event.height = Math.max(height1, height2);
        // The photo width is added only when images are shown, because only then does the photo
        // sit beside the bar.
        event.width = fMinimalStatusTextWidth + (fConfiguration.isShowImages() ? IMAGE_SIZE.x : 0);
    }
    
    protected void erase(Event event, Object element) {   

        // Draw the bottom border
        event.gc.setForeground(fBarResources.getOutline());
        event.gc.drawLine(event.x, event.y + event.height - 1, event.x + event.width - 1, event.y + event.height
                - 1);

        // Clearing the foreground bit stops the table from drawing its own text over what paint
        // draws.
        int mask = ~SWT.FOREGROUND;
        event.detail = event.detail & mask;

        // If this is a selected item, then fill in background using
        // slightly transparent tableselection color
        if ((event.detail & SWT.SELECTED) != 0) {
            GCState gcstate = GCState.save(event.gc, 10);
            // A lighter alpha of 0x28 is used when FormColors.testTwoPrimaryColors holds for the
            // selection colour with bounds 0 and 120; otherwise 0x32.
            int alpha = FormColors.testTwoPrimaryColors(event.gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB(), 0, 120) ? 0x28 : 0x32; 
            event.gc.setAlpha(alpha);
            event.gc.setBackground(event.gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION));
            // One pixel short of the full height, so the bottom border drawn above stays visible.
            event.gc.fillRectangle(event.x, event.y, event.width, event.height - 1);
            // Clearing the bit keeps the native selection from being painted over the translucent
            // fill.
            event.detail &= ~SWT.SELECTED;
            // Restoring the GC keeps the alpha and background from leaking into later drawing.
            gcstate.restore();
        }

        // The focus mark is a one-pixel dotted rectangle around the row, drawn here in place of
        // the native one.
        if ((event.detail & SWT.FOCUSED) != 0) {
            GCState gcstate = GCState.save(event.gc, 2304);
            LineAttributes lineAttributes = new LineAttributes(1);
            lineAttributes.style = SWT.LINE_CUSTOM;
            lineAttributes.dash = new float[] { 1, 1 };
            event.gc.setLineAttributes(lineAttributes);
            event.gc.setForeground(event.gc.getDevice().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
            event.gc.drawRectangle(event.x, event.y, event.width - 1, event.height - 1);
            gcstate.restore();
            event.detail &= ~SWT.FOCUSED;
        }

    }
    
    protected void paint(Event event, Object element) {

        Assert.isTrue(element instanceof LoadItem);
        LoadItem item = (LoadItem) element;
        // Hours text with colouring is shown only in TIME mode; any other mode shows the
        // open/close text.
        boolean showEstimate = item.getLoadInformation().getMode() == LoadInformation.Mode.TIME;
        boolean isOverbooked = LoadItems.isOverbooked(item);

        int x = event.x;
        int y = event.y;
        int rem = UI.height(fBarResources.getMessageFont());
        // Width is the table's client width, but no less than the minimum row width, minus a
        // margin equal to the message font height. Example: client 400, minimum 150 + 32 = 182,
        // margin 14 gives 386.
        int width = Math.max(fMinimalStatusTextWidth + (fConfiguration.isShowImages() ? IMAGE_SIZE.x : 0), ((TableItem) event.item).getParent().getClientArea().width ) - rem;

        int height = event.height;
        if (fConfiguration.isShowImages()) {

            // presence indicator
            CollaborationPresenceStatus presenceStatus = CollaborationCore.getCollaborationService().getPresenceStatus(item.getContributor());
            Image overlay = JazzResources.getImageWithDefault(fResourceManager,CollaborationUI.getOverlayDescriptor(presenceStatus));
            Rectangle oBounds = overlay.getBounds();

            // TODO: better alignment
            int extraVertical = Math.max(0, (height - IMAGE_SIZE.y) / 2);

            Rectangle photoFrame = new Rectangle(x, y + extraVertical, IMAGE_SIZE.x, IMAGE_SIZE.y);
            Image photo = resolveContributorImage(item);
            Rectangle photoBounds = photo.getBounds();

            event.gc.setBackground(fBarResources.getWhite());
            event.gc.fillRoundRectangle(photoFrame.x, photoFrame.y, photoFrame.width, photoFrame.height, 4, 4);
            event.gc.setForeground(fBarResources.getOutline());
            event.gc.drawRoundRectangle(photoFrame.x, photoFrame.y, photoFrame.width, photoFrame.height, 4, 4);

            // The photo is scaled to 29×29 inside the frame, inset 2 pixels from its left and top
            // edges.
            event.gc.drawImage(photo, 0, 0, photoBounds.width, photoBounds.height, x + 2, y + extraVertical + 2, IMAGE_SIZE.x - 3, IMAGE_SIZE.y - 3);
            // Presence overlay sits at the bottom-right corner of the photo frame.
            event.gc.drawImage(overlay, x + IMAGE_SIZE.x - oBounds.width + 1, y + IMAGE_SIZE.y - oBounds.height + extraVertical + 1);

            ImageDescriptor contributorIconDescriptor = CollaborationUI.getOverlayDescriptor(item.getContributor());
            if (contributorIconDescriptor != null) {
                overlay = JazzResources.getImageWithDefault(fResourceManager,contributorIconDescriptor);
                // A second overlay is placed one presence-overlay width further left, so the two
                // sit side by side.
                event.gc.drawImage(overlay, x + IMAGE_SIZE.x - 2 * oBounds.width + 1, y + IMAGE_SIZE.y - oBounds.height + extraVertical + 1);
            }
            
            // The bounds of the user that is hovered over
            event.item.setData(TeamLoadToolTip.CONTRIBUTOR_BOUNDS, new Rectangle(x, y + extraVertical, IMAGE_SIZE.x, IMAGE_SIZE.y ));
            // Moves past the photo plus a margin; the photo width itself is taken off the bar
            // width further down.
            x = x + IMAGE_SIZE.x + rem;
            width = width - rem;
        } else { 
            // Without images the contributor icon and name go on one line above the bar.
            Image overlay = fUserLabelProvider.getImage(item.getContributor());
            Rectangle oBounds = overlay.getBounds();

            Color userColor = fUserLabelProvider.getForeground(item.getContributor());
            event.gc.setForeground(userColor != null ? userColor : fBarResources.getOutline());
            event.gc.setFont(fContributorFont);
            
            Point nameSize = event.gc.stringExtent(item.getContributor().getName());
            
            int tx = x;
            
            // Centers icon and name on each other. Example: name 16 high, icon 10 high gives
            // offset 3, so the icon drops 3 (plus 1) and the text stays at y; when the icon is
            // taller, offset is negative and the text drops instead.
            int offset = nameSize.y / 2 - oBounds.height / 2;

            event.gc.drawImage(overlay, tx, 1 + y + Math.max(0, offset));
            event.gc.drawString(item.getContributor().getName(), tx + 2 + oBounds.width, y + Math.max(0, -offset), true);
            // TODO: fix the hover coordinates (so last name elment spans the gap to the next level)
            event.item.setData(TeamLoadToolTip.CONTRIBUTOR_BOUNDS, new Rectangle(tx, y, nameSize.x + 2 + oBounds.width, nameSize.y));
            // Next line starts below the taller of name and icon, less the font descent, pulling
            // the bar up against the name.
            y += Math.max(nameSize.y, oBounds.height) - event.gc.getFontMetrics().getDescent();
        }

        Rectangle barBounds = new Rectangle(x, y, width, fBarHeight );
        int offset = 0;
        if (fConfiguration.isShowImages()) {
            // With images on, the bar and status text are centered vertically in the row beside
            // the photo.
            offset = Math.max(0, (event.height - (fBarHeight+fStatusFontHeight))/2);
            y += offset;
            barBounds.y += offset;
            barBounds.width -= IMAGE_SIZE.x;
        }

        fBarPainter.paint(event.gc, barBounds, item);
        // Stored so TeamLoadToolTip can tell whether the pointer is over the bar.
        event.item.setData(TeamLoadToolTip.BAR_BOUNDS, barBounds);
        y += fBarHeight ;
        
        // textual content below the bar.
        event.gc.setForeground(fBarResources.getBlack());
        event.gc.setFont(fStatusFont);

        String estInfo = LoadItems.getTextEstimate(item);
        Point sizeStr = event.gc.stringExtent(estInfo);
        // The estimate text is right-aligned to the bar's right edge.
        event.gc.drawString(estInfo, x + barBounds.width - sizeStr.x, y, true);

        fTextLayout.setFont(fStatusFont);
        if (showEstimate) {
            String text = LoadItems.getTextHours(item);
            fTextLayout.setText(text);
            Color color = isOverbooked ? fBarResources.getRed() : fBarResources.getGreen();
            // Colours the text after the last '|' up to the character before the last 'h', or up
            // to the final character when there is no 'h'. Example: "a|12h" gives hh = 1 and
            // indexhour = 4, so characters 2..3 ("12") are red when overbooked and green
            // otherwise.
            int hh = text.lastIndexOf('|');
            if (hh != -1) {
                int indexhour = text.lastIndexOf('h');
                if (indexhour == -1)
                    indexhour = text.length();
                fTextLayout.setStyle(new TextStyle(null, color, null), hh + 1, Math.max(hh + 1, indexhour - 1));
            }
        } else {
            String text = LoadItems.getTextOpenClose(item);
            fTextLayout.setText(text);
        }
        fTextLayout.draw(event.gc, x, y);
    }
    

    /**
     * Returns the cached photo when its future has resolved and the placeholder while it is
     * pending. On a first request it creates a future, caches it, and returns the placeholder; a
     * listener on the UI thread then updates the row once resolving finishes.
     */
    private Image resolveContributorImage(final LoadItem loadItem) {
        synchronized (fContributorImageCache) {
            final TeamFuture<Image> image = fContributorImageCache.get(loadItem.getContributor());
            if (image != null) {
                if (image.isResolved()) {
                    return image.getResult();
                } else {
                    return fDefaultContributorImage;
                }
            }
        }
        
        Display display = fViewer.getControl().getDisplay();

        final TeamFuture<Image> image = new TeamFuture<Image>(new ContributorImageResolver(display, fResourceManager, loadItem.getContributor()));

        synchronized (fContributorImageCache) {
            fContributorImageCache.put(loadItem.getContributor(), image);
        }

        // TODO not a good idea to parialIUpdate from the label provider
        image.addListener(UITeamFutureAdapter.create(display, new TeamFutureAdapter<Image>() {
            @Override
            public void resolvingDone(TeamFutureEvent<Image> event) {
                // The row is redrawn only if images are still shown, since the photo is drawn only
                // in that mode.
                if (fConfiguration.isShowImages()) {
                    fViewer.update(loadItem, null);
                }
                // The listener removes itself, so it acts only once per future.
                image.removeListener(this);
            }
        }));      
        return fDefaultContributorImage;
    }

    /**
     * Dispose any created images or resources.
     */
    @Override
    public void dispose() {
        // Fonts and images from fResourceManager are not disposed here; they go with the viewer's
        // control.
        fTextLayout.dispose();
        fUserLabelProvider.dispose();
        super.dispose();
    }

    /**
     * Adds fontModifier to the height of each FontData of the font and ORs style into its style,
     * then builds a descriptor for fResourceManager to create.
     */
    private static FontDescriptor modifyFont(Font originalFont, int fontModifier, int style) {

        FontData[] fontDef = originalFont.getFontData();

        for (FontData data : fontDef) {
            data.setHeight(data.getHeight() + fontModifier);
            data.setStyle(data.getStyle() | style);
        }

        return FontDescriptor.createFrom(fontDef);
    }


}
