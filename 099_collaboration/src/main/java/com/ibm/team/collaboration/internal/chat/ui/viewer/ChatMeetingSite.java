package com.ibm.team.collaboration.internal.chat.ui.viewer;

import com.ibm.team.collaboration.internal.chat.ui.CollaborationChatPlugin;
import com.ibm.team.jface.JazzResources;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/**
 * The site associated with a chat meeting. It acts as an interface between the
 * {@link ChatMeetingViewer} and the {@link CTabItem} hosting it, and to help
 * metadata be shared between the two.
 */
final class ChatMeetingSite {

    /**
     * A theme font key; the bold and italic variants of this entry are taken from the current
     * theme's registry.
     */
    private static final String TAB_TEXT_FONT = "org.eclipse.ui.workbench.TAB_TEXT_FONT"; //$NON-NLS-1$

    /** State of whether this site is marked as busy. Defaults to not busy. */
    private boolean fBusy = false;

    /** Reference to the tab item associated with this site. */
    private final CTabItem fItem;

    /** Reference to the last font applied to the site. */
    private Font fLastFont = null;

    /**
     * Images created for the composing indicator are owned by this manager, not by the tab item.
     */
    private final ResourceManager fResourceManager;

    /** State of whether this site is marked as unread. Defaults to false. */
    private boolean fUnread = false;

    /** Reference to the view hosting this site. */
    private final ChatMeetingView fView;

    /** Reference to the viewer associated with this site. */
    private final ChatMeetingViewer fViewer;

    /**
     * Creates a new chat meeting site; initializes all required fields to
     * their default values.
     * 
     * @param view
     *            reference to the view hosting this site
     * @param viewer
     *            reference to the viewer associated with this site
     * @param item
     *            reference to the tab item associated with this site
     * @throws AssertionFailedException
     *             if any argument is null
     */
    ChatMeetingSite(ChatMeetingView view, ChatMeetingViewer viewer, CTabItem item) {
        Assert.isNotNull(view);
        Assert.isNotNull(viewer);
        Assert.isNotNull(item);
        fViewer = viewer;
        fItem = item;
        fView = view;
        // The manager is tied to the tab's control, so its resources are released when that
        // control is disposed.
        fResourceManager = new LocalResourceManager(JFaceResources.getResources(), fItem.getControl());
    }

    /** @return tab label text corresponding to this viewer */
    public String getLabel() {
        return fItem.getText();
    }

    /** @return tab tooltip text corresponding to this viewer */
    public String getToolTip() {
        return fItem.getToolTipText();
    }

    /** @return reference to the view */
    public ChatMeetingView getView() {
        return fView;
    }

    /** @return reference to the viewer */
    public ChatMeetingViewer getViewer() {
        return fViewer;
    }

    /** @return reference to the tab item */
    public Widget getWidget() {
        return fItem;
    }

    /**
     * Sets the busy state of this chat viewer. When this viewer is busy and not
     * unread, the tab title is drawn in italic text.
     * 
     * @param busy
     *            {@code true} if the widget is to be marked busy; {@code false}
     *            if the widget is not to be marked busy
     */
    public void setBusy(boolean busy) {
        // The font is only recomputed when the busy state actually changes.
        if (busy != fBusy) {
            fBusy = busy;
            updateSite();
        }
    }

    /**
     * Sets the name of a composing participant. If the provided name is either
     * null or the empty string, then the composing indicator is hidden from
     * view.
     * 
     * @param name
     *            name of the participant to indicate as composing
     */
    public void setComposing(String name) {
        // Both null and the empty string clear the indicator image.
        if (name == null || "".equals(name)) { //$NON-NLS-1$
            fItem.setImage(null);
        } else {
            fItem.setImage(JazzResources.getImageWithDefault(fResourceManager,
                CollaborationChatPlugin.getImageDescriptor("$nl$/icons/full/obj16/composing.gif"))); //$NON-NLS-1$
        }
    }

    /**
     * @param label
     *            value of the label for the chat meeting tab
     * @throws AssertionFailedException
     *             if the label is null
     */
    public void setLabel(String label) {
        Assert.isNotNull(label);
        fItem.setText(label);
    }

    /**
     * @param tooltip
     *            value of the tooltip for the chat meeting tab
     * @throws AssertionFailedException
     *             if the tooltip is null
     */
    public void setToolTip(String tooltip) {
        Assert.isNotNull(tooltip);
        fItem.setToolTipText(tooltip);
    }

    /**
     * Sets the "unread" state for this chat viewer. When this viewer is marked
     * as unread, the viewer's tab title is drawn in bold text, and the view
     * shows an alert if it is not visible.
     * 
     * @param unread
     *            if {@code true}, set the tab title to a bold font; if
     *            {@code false} set the tab title to a normal font.
     */
    public void setUnread(boolean unread) {
        // The font is only recomputed on a real change, but the alert check below runs on every
        // call.
        if (unread != fUnread) {
            fUnread = unread;
            updateSite();
        }

        // The alert is shown only while unread and the view is not visible on its page; any other
        // call hides it.
        if (unread && !fView.getSite().getPage().isPartVisible(fView))
            fView.showAlert();
        else
            fView.hideAlert();
    }

    /**
     * Updates the tab font: bold when unread, otherwise italic when busy,
     * otherwise the default font.
     */
    private void updateSite() {
        // Fonts come from the theme registry, which owns them, so they are never disposed here.
        FontRegistry registry = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry();
        Font font = null;
        // Unread takes precedence over busy; if neither is set, the font is null and the tab uses
        // its default font.
        if (fUnread) {
            font = registry.getBold(TAB_TEXT_FONT);
        } else if (fBusy) {
            font = registry.getItalic(TAB_TEXT_FONT);
        }
        // This is an identity check, so setFont is skipped when the same registry font would be
        // applied again.
        if (font != fLastFont) {
            fItem.setFont(font);
            fLastFont = font;
        }
    }
}
