/*
 * Decorates viewer elements in three ways. It adds an image overlay (flag 2) when the element's
 * IActivationTracker reports it active, and a bold font when its IReadStateTracker reports it
 * unread. It also gives a foreground colour to the active work item or to elements the user owns.
 * Each tracker is found through the element's own getAdapter when it is IAdaptable, otherwise
 * through the platform adapter manager. Colours live in the current theme's colour registry under
 * class-name-prefixed keys that the constructor registers and computeForeground reads back.
 * Decorated images are cached in the plugin's image registry.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.foundation.rcp.core.IReadStateTracker;
import com.ibm.team.jface.internal.DecorationImageDescriptor;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.ClientModel;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IColorDecorator;
import org.eclipse.jface.viewers.IFontDecorator;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;

/**
 * The PendingNotificationsDecorator will decorate high level UI elements
 * (e.g. TreeViewer and TableViewer) to show what elements have pending
 * unread changes.<br>
 * 
 * <p>
 * Represents: (un)read state, activation state and the user's relationship
 * to the element.
 * </p>
 */
public class PendingNotificationsDecorator implements ILabelDecorator,
		IFontDecorator, IColorDecorator {

	/**
	 * The prefix keeps these entries apart from other keys in the theme-wide colour registry.
	 */
	private static final String PREFIX = PendingNotificationsDecorator.class.getName();
	private static final String MY_CURRENT_WORKITEM_COLOR = "my_current_workitem"; //$NON-NLS-1$

    private final ListenerList fListeners;
	private final ImageRegistry fRegistry;
	private final ColorRegistry fColorRegistry;

	private final Font fBold;
	/**
	 * Set only in the constructor. When true, decorateForeground and decorateBackground skip every
	 * colour lookup and return null.
	 */
	private boolean fUseReducedColors;

	public PendingNotificationsDecorator() {
		fListeners = new ListenerList();
		ITheme currentTheme = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
		// Only the theme with this exact id switches to reduced colours.
		fUseReducedColors = "org.eclipse.ui.ide.systemDefault".equals(currentTheme.getId()); //$NON-NLS-1$
		FontRegistry fontRegistry = currentTheme.getFontRegistry();
		fBold = fontRegistry.getBold(JFaceResources.DEFAULT_FONT);
		fColorRegistry = currentTheme.getColorRegistry();
		// This must run before any decorate call, because computeForeground can only find keys
		// that were put here.
		initializeColors(fColorRegistry);
		fRegistry = WorkItemRCPUIPlugin.getDefault().getImageRegistry();
	}

	private void initializeColors(ColorRegistry registry) {
		// Each key is PREFIX plus a constant, the same string computeForeground builds.
		// Constructing another decorator puts the same keys again.
		fColorRegistry.put(PREFIX + MY_CURRENT_WORKITEM_COLOR, new RGB(6, 97, 240)); // blue
		fColorRegistry.put(PREFIX + ISubjectRelationshipTracker.OWNER.toString(), new RGB(0, 0, 128));
		fColorRegistry.put(PREFIX + ISubjectRelationshipTracker.CREATOR.toString(), new RGB(254, 211, 222)); // light red
		fColorRegistry.put(PREFIX + ISubjectRelationshipTracker.SUBSCRIBER.toString(), new RGB(226, 228, 254)); // light blue
		fColorRegistry.put(PREFIX + ISubjectRelationshipTracker.CONTRIBUTOR.toString(), new RGB(240,241,255)); // lighter blue
		fColorRegistry.put(PREFIX + ISubjectRelationshipTracker.CONSUMER.toString(), new RGB(255,255,255)); // white
		fColorRegistry.put(PREFIX + ISubjectRelationshipTracker.UNKNOWN.toString(), new RGB(255,255,255)); // white
	}

	public void dispose() {
	}

	/**
	 * <i>The decorated images are cached based on the ImageDescriptor's 
	 * hashCode(), so decoration should go quickly.</i>
	 */
	public Image decorateImage(Image image, Object element) {
		if (image == null)
			return null;
		// A zero result means no overlay applies, so the caller's image is returned unchanged.
		int flags = computeFlags(element);
		if (flags != 0) {
			Rectangle bounds = image.getBounds();
			ImageDescriptor descriptor = new DecorationImageDescriptor(image, flags, new Point(bounds.width, bounds.height));
			// The key joins the descriptor hash and the flags. For example, hash 12345 with flags
			// 2 gives "12345_2", so a later call with an equal key reuses the cached image.
			String key = generateKey(descriptor, flags);
			Image result = fRegistry.get(key);
			if (result == null) {
				// After the put, the get makes the registry create the image from the descriptor;
				// the registry then holds that image.
				fRegistry.put(key, descriptor);
				result = fRegistry.get(key);
			}
			return result;
		} else {
			return image;
		}
	}

	public String decorateText(String text, Object element) {
		return text;
	}

	public Font decorateFont(Object element) {
		// Returning null leaves the viewer's normal font in place.
		if (isMarkedUnread(element)) {
			return fBold;
		}
		return null;
	}

	public Color decorateForeground(Object element) {
		if (!fUseReducedColors) {
			// This check comes first, so the active work item gets its colour even when the user
			// also owns it.
			if (isMyCurrentWorkItem(element))
				return computeForeground(MY_CURRENT_WORKITEM_COLOR);
			// The relationship is compared with ==, so only the OWNER constant object itself
			// matches, not an equal string.
			if (getRelationship(element) == ISubjectRelationshipTracker.OWNER)
				return computeForeground(ISubjectRelationshipTracker.OWNER);
		}
		return null;
	}

	public Color decorateBackground(Object element) {
		if (!fUseReducedColors) {
			if (isMarkedUnread(element)) {
				// getRelationship falls back to UNKNOWN, so a relationship is always passed on.
				String relationship = getRelationship(element);
				return computeBackground(relationship);
			}
		}
		return null;
	}

	/**
	 * Returning true tells viewers that a change to any property may alter the decoration.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return true;
	}
	
	public void addListener(ILabelProviderListener listener) {
		fListeners.add(listener);
	}
	
	public void removeListener(ILabelProviderListener listener) {
		fListeners.remove(listener);
	}
	
	private int computeFlags(Object element) {
		int result = 0;
		if (isActive(element)) {
			// Activation is the only source of flags, so the result is either 0 or 2.
			result |= 2;
		}
		return result;
	}

	private String generateKey(ImageDescriptor descriptor, int flags) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(descriptor.hashCode());
		buffer.append('_');
		buffer.append(flags);
		return buffer.toString();
	}

	private boolean isMyCurrentWorkItem(Object element) {
		// Only work item handles can match. The item id is compared with the activation manager's
		// active work item.
		if (element instanceof IWorkItemHandle)
			return ((IWorkItemHandle)element).sameItemId(ClientModel.getWorkItemActivationManager().getActiveWorkItem());
		return false;
	}

	private boolean isMarkedUnread(Object element) {
		boolean result = false;
		// A null element, or one with no tracker, counts as read and gets no bold font.
		if (element instanceof IAdaptable) {
			/* Use IAdaptable's adaptation */
			IAdaptable adaptable = (IAdaptable) element;
			IReadStateTracker adapter = (IReadStateTracker) adaptable.getAdapter(IReadStateTracker.class);
			if (adapter != null) {
				result = !adapter.isMarkedRead();
			}
		} else if (element != null) {
			/* Not adaptable, so ask the platform's adapter manager */
			IAdapterManager adapterManager = Platform.getAdapterManager();
			IReadStateTracker adapter = (IReadStateTracker) adapterManager.getAdapter(element, IReadStateTracker.class);
			if(adapter != null) {
				result = !adapter.isMarkedRead();
			}
		}
		return result;
	}

	private boolean isActive(Object element) {
		boolean result = false;
		if (element instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable)element;
			IActivationTracker activationTracker = (IActivationTracker)adaptable.getAdapter(IActivationTracker.class);
			if (activationTracker != null)
				result = activationTracker.isActive();
		} else {
			// Unlike isMarkedUnread, there is no null check here, so a null element also goes to
			// the adapter manager.
			IAdapterManager manager = Platform.getAdapterManager();
			IActivationTracker activationTracker = (IActivationTracker)manager.getAdapter(element, IActivationTracker.class);
			if (activationTracker != null)
				result = activationTracker.isActive();
		}
		return result;
	}

	private String getRelationship(Object element) {
		if (element instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable)element;
			ISubjectRelationshipTracker relationship = (ISubjectRelationshipTracker)adaptable.getAdapter(ISubjectRelationshipTracker.class);
			if (relationship != null)
				return relationship.getRelationship();
		}
		// An IAdaptable element whose own getAdapter returns null also reaches this step. UNKNOWN
		// is returned when neither path yields a tracker.
		IAdapterManager manager = Platform.getAdapterManager();
		ISubjectRelationshipTracker relationship = (ISubjectRelationshipTracker)manager.getAdapter(element, ISubjectRelationshipTracker.class);
		if (relationship != null)
			return relationship.getRelationship();
		else
			return ISubjectRelationshipTracker.UNKNOWN;
	}

	private Color computeForeground(String relationship) {
		// Builds the same PREFIX-plus-key string used in initializeColors. A key that was never
		// put there yields null.
		return fColorRegistry.get(PREFIX + relationship.toString());
	}

	private Color computeBackground(String relationship) {
		return null;
	}

}
