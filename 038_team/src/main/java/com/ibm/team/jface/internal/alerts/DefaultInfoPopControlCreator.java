/*
 * Builds and drives a small framed popup that shows a list of notifications one at a time. init
 * must run first to hand over the event list and the alert site; createControl then builds nested
 * border composites, a header with a severity icon, paging arrows, a position label, a drop-down
 * menu and a close button, and a content area, and it shows the first entry. showInfo refreshes
 * the header and content widgets for a given index and records that index in fShowingIndex; the
 * arrows, eventAdded and onClick all go through it. Clicking the text or choosing Open removes the
 * entry from the list, or closes the alert when it is the last one, and then runs the entry's
 * action. Images and colors come from a local resource manager bound to the parent widget.
 */
package com.ibm.team.jface.internal.alerts;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.core.ILinkProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.internal.notification.NotificationManager;
import com.ibm.team.foundation.rcp.core.notification.NotificationInfo;
import com.ibm.team.foundation.rcp.core.notification.NotificationTrigger;
import com.ibm.team.jface.GradientUtilities;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.jface.internal.ImagePool;
import com.ibm.team.jface.internal.JFacePlugin;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Simple popup control creator that shows and handles
 * <code>NotificationInfo</code>s.
 */
public class DefaultInfoPopControlCreator implements IAlertControlCreator {
	
	/**
	 * A title prefix that marks a notification as new. It is stripped from the displayed title and
	 * adds a new-item overlay to the content image instead.
	 */
	private static final String NEW_ITEM_INDICATOR = "*"; //$NON-NLS-1$
	/**
	 * Used only when the reduced-color theme is off. The title background feeds the header
	 * gradient, and the two border colors fill the nested border composites.
	 */
	private static final RGB TITLE_BACKGROUND = new RGB(216, 228, 248);
	private static final RGB INNER_BORDER = new RGB(49, 106, 197);
	private static final RGB OUTER_BORDER = new RGB(157, 185, 235);
	/**
	 * Created in createControl with the parent as owner, so the images and colors it creates are
	 * released when the parent is disposed.
	 */
	private ResourceManager fResourceManager;
	/**
	 * This is the same List object passed to init; onClick removes entries from it in place.
	 */
	private List/*<NotificationInfo>*/ fEvents;
	private Label fLeftHeaderImage;
	private Label fNavLabel;
	/**
	 * Index into fEvents of the notification on display. Only showInfo assigns it.
	 */
	private int fShowingIndex = 0;
	private ToolItem fNavRight;
	private ToolItem fNavLeft;
	private Label fContentImage;
	private StyledText fContentText;
	private IAlertSite fAlertSite;
	/**
	 * Replaced on every showInfo because it captures that call's style ranges. fMouseAdapter is
	 * installed once, since it reads fShowingIndex at click time.
	 */
	private MouseTrackAdapter fMouseTrackAdapter;
	private MouseListener fMouseAdapter;
	/**
	 * Set by init; eventAdded does nothing before that.
	 */
	private boolean fInitialized;
	private ToolBar fLeftBar;
	private ToolBar fRightBar;
	private Composite fNavigation;
	private Composite fHeaderContainer;
	
	/**
	 * Must be called before createControl, whose showInfo(0) reads the first event; an empty list
	 * makes that get throw.
	 */
	public void init(IAlertSite alertSite, List events) {
		fInitialized = true;
		fEvents = events;
		fAlertSite = alertSite;
	}

	public Control createControl(Composite parent) {
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
		
		// use old coloring when Compatibility theme is active
		boolean useReducedColors = "org.eclipse.ui.ide.systemDefault".equals( //$NON-NLS-1$
				PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getId());
		
		// With reduced colors, all three use the system widget shadow color, so the header and
		// both frames share one plain tone.
		Color titleBg = null;
		Color innerBorder = null;
		Color outerBorder = null;
		if (useReducedColors) {
			titleBg = parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
			innerBorder = titleBg;
			outerBorder = titleBg;
		} else {
			titleBg = JazzResources.getColor(fResourceManager, TITLE_BACKGROUND);
			innerBorder = JazzResources.getColor(fResourceManager, INNER_BORDER);
			outerBorder = JazzResources.getColor(fResourceManager, OUTER_BORDER);
		}
		
		// Three nested composites, each with 1-pixel margins: the outer and inner backgrounds show
		// through as two 1-pixel frames around the white window.
		Composite outerBorderComposite = createBorderComposite(parent, outerBorder, /*onlyBottomBorder*/false);
		Composite innerBorderComposite = createBorderComposite(outerBorderComposite, innerBorder, /*onlyBottomBorder*/false);
		Composite window = createBorderComposite(innerBorderComposite, null, /*onlyBottomBorder*/false);
		window.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		fHeaderContainer = createHeader(window);
		GradientUtilities.setVerticalGradient(fHeaderContainer, titleBg, parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Control control= createContent(window);
		// The width hint of 194 fixes the content width. addBorderPaintListener hardcodes the same
		// 194 for the header's top-right corner, so the two values must change together.
		GridData contentLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		contentLayoutData.widthHint = 194;
		control.setLayoutData(contentLayoutData);
				
		// Must come after createHeader and createContent, because showInfo writes to the
		// navigation, header image and text widgets they create.
		showInfo(0);
		
		// Pixels painted in the enclosing color cover each composite's corners so the frames look
		// rounded: 2-pixel corners on the inner frame, 1-pixel corners on the window, and only the
		// top corners of the header.
		addBorderPaintListener(innerBorderComposite, outerBorderComposite.getBackground(), 2, true);
		addBorderPaintListener(window, innerBorderComposite.getBackground(), 1, true);
		addBorderPaintListener(fHeaderContainer, window.getBackground(), 1, false);
		
		// Outside the carbon platform, the shell itself is clipped with cut corners. roundEdges
		// measures the shell's preferred size, so it runs only after all content exists.
		if (!SWT.getPlatform().equals("carbon")) { //$NON-NLS-1$
			roundEdges(parent.getShell());
		}
		
		return outerBorderComposite;
	}

	/**
	 * Moves one entry past the current one and marks the header icon with the new-item overlay.
	 * For example, with index 1 shown out of 3 and a fourth event added, index 2 is shown as the
	 * third of four.
	 */
	public void eventAdded() {
		if (fInitialized) {
			showInfo(fShowingIndex + 1);
			
			ImageDescriptor overlay = ImagePool.NEWINFO_OVRL;
			ImageDescriptor baseImageDescriptor = getHeaderImageDescriptor((NotificationInfo) fEvents.get(this.fShowingIndex));
			Image baseImage = JazzResources.getImageWithDefault(fResourceManager, baseImageDescriptor);
			// Composes the severity icon of the entry now showing with the new-item overlay at
			// 16x16, anchored top-right, and replaces the header image that showInfo just set.
			OverlayIcon ovIcon = new OverlayIcon(baseImageDescriptor, baseImage, new ImageDescriptor[] {null, overlay}, new Point(16,16), SWT.TOP | SWT.RIGHT);
			this.fLeftHeaderImage.setImage(JazzResources.getImageWithDefault(fResourceManager, ovIcon));
		}
	}

	/**
	 * Sets up a four-column grid: severity icon, navigation, menu bar, and the close bar that
	 * createHeaderBar adds to the same parent as the fourth child.
	 */
	protected Composite createHeader(Composite parent) {
		Composite titleContainer = new Composite(parent, SWT.NONE);
		GridLayout titleBarLayout = new GridLayout(4, false);
		titleBarLayout.marginHeight = 0;
		titleBarLayout.marginWidth = 2;
		titleBarLayout.horizontalSpacing = 0;
		titleContainer.setLayout(titleBarLayout);
		GridData titleBarLayoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		titleContainer.setLayoutData(titleBarLayoutData);
		
		fLeftHeaderImage = new Label(titleContainer, SWT.NONE);
		fLeftHeaderImage.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		
		fNavigation = createNavigation(titleContainer);
		// The navigation grabs the extra horizontal space, which pushes the two toolbars to the
		// right edge.
		fNavigation.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, true, false));
		
		ToolBar headerBar = createHeaderBar(titleContainer);
		headerBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
		
		return titleContainer;
	}

	/**
	 * Lays out three columns: left arrow bar, position label and right arrow bar. The arrows call
	 * showInfo with the index minus or plus one, and showInfo disables each arrow at its end so
	 * the index stays in range.
	 */
	protected Composite createNavigation(Composite parent) {
		Composite navContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginLeft = 20;
		layout.horizontalSpacing = 3;
		navContainer.setLayout(layout);
		fLeftBar = new ToolBar(navContainer, SWT.FLAT);
		fNavLeft = new ToolItem(fLeftBar, SWT.PUSH);
		fNavLeft.setImage(JazzResources.getImageWithDefault(fResourceManager, 
				ImagePool.NAV_LEFT));
		fNavLeft.setDisabledImage(JazzResources.getImageWithDefault(fResourceManager, 
				ImagePool.NAV_LEFT_DISABLED));
		fNavLeft.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showInfo(fShowingIndex-1);
			}
		});
		
		fNavLabel = new Label(navContainer, SWT.NONE);
		
		fRightBar = new ToolBar(navContainer, SWT.FLAT);
		fNavRight = new ToolItem(fRightBar, SWT.PUSH);
		fNavRight.setImage(JazzResources.getImageWithDefault(fResourceManager,
				ImagePool.NAV_RIGHT));
		fNavRight.setDisabledImage(JazzResources.getImageWithDefault(fResourceManager, 
				ImagePool.NAV_RIGHT_DISABLED));
		fNavRight.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showInfo(fShowingIndex+1);
			}
		});
		
		return navContainer;
	}

	/**
	 * Builds the drop-down menu (Open, Make sticky, Disable trigger, Preferences) behind a push
	 * button. It also adds a separate close toolbar to the same parent and returns only the menu
	 * bar.
	 */
	protected ToolBar createHeaderBar(Composite parent) {
		final ToolBar bar = new ToolBar(parent, SWT.FLAT);
		final Menu prefMenu = new Menu(bar);
		// The menu is disposed together with the toolbar that shows it.
		bar.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				prefMenu.dispose();
			}
		});
		final MenuItem open = new MenuItem(prefMenu, SWT.NONE);
		open.setText(Messages.DefaultInfoPopControlCreator_OPEN);
		open.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Open behaves like clicking the text, acting on the entry showing when the item
				// is chosen.
				onClick((NotificationInfo) fEvents.get(fShowingIndex));
			}
		});
		
		final MenuItem sticky = new MenuItem(prefMenu, SWT.CHECK);
		sticky.setText(Messages.DefaultInfoPopControlCreator_MAKE_STICKY);
		sticky.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fAlertSite.setSticky(sticky.getSelection());
			}
		});
		
		new MenuItem(prefMenu, SWT.SEPARATOR);
		
		final MenuItem disable = new MenuItem(prefMenu, SWT.CHECK);
		disable.setText(Messages.DefaultInfoPopControlCreator_DISABLE_TRIGGER);
		disable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Looks up the trigger by the site's trigger id at click time. Checking the item
				// disables the trigger, unchecking re-enables it, and a missing trigger is
				// ignored.
				NotificationTrigger trigger = NotificationManager.getInstance().getTrigger(fAlertSite.getTriggerId());
				if (trigger != null) {
					trigger.setEnabled(!disable.getSelection());
				}
			}
		});
		
		new MenuItem(prefMenu, SWT.SEPARATOR);
		
		MenuItem showPrefs = new MenuItem(prefMenu, SWT.NONE);
		showPrefs.setText(Messages.DefaultInfoPopControlCreator_PREFERENCES);
		showPrefs.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Opens the preference page with id "NotificationsPreferencePage" and passes the
				// site's trigger id as the dialog's data argument.
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(fAlertSite.getParentShell(), "NotificationsPreferencePage", null, fAlertSite.getTriggerId()); //$NON-NLS-1$
				dialog.open();
			}
		});
		
		final ToolItem pref = new ToolItem(bar, SWT.PUSH);
		pref.setImage(JazzResources.getImageWithDefault(fResourceManager, 
				ImagePool.DROP_DOWN));
		pref.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Places the menu at the button's bottom-left corner. The point is converted from
				// toolbar to display coordinates because setLocation expects display coordinates.
				Rectangle rect = pref.getBounds();
		        Point pt = new Point(rect.x, rect.y + rect.height);
		        pt = bar.toDisplay(pt);
		        prefMenu.setLocation(pt.x, pt.y);
		        prefMenu.setVisible(true);
			}
		});
		
		// The close button sits in its own toolbar in the header's fourth column; createHeader
		// sets the layout data only for the returned bar.
		ToolBar bar2 = new ToolBar(parent, SWT.FLAT);
		bar2.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
		ToolItem close = new ToolItem(bar2, SWT.PUSH);
		close.setImage(JazzResources.getImageWithDefault(fResourceManager, 
				ImagePool.CLOSE));
		close.setHotImage(JazzResources.getImageWithDefault(fResourceManager, 
				ImagePool.CLOSE_ACTIVE));
		close.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fAlertSite.closeAlert();
			}
		});
		
		return bar;
	}

	/**
	 * Builds a two-column white area: an image label, then wrapping read-only text with a hand
	 * cursor. showInfo attaches the click and hover listeners to that text.
	 */
	protected Control createContent(Composite parent) {
		Display display= parent.getDisplay();
		Font fPopupNormalFont = JFaceResources.getFontRegistry().get(""); //$NON-NLS-1$
		
		Composite contentContainer = new Composite(parent, SWT.NONE);
		contentContainer.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		contentContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				true));
		contentContainer.setLayout(new GridLayout(2, false));
		
		this.fContentImage = new Label(contentContainer, SWT.NONE);
		fContentImage.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true));
		fContentImage.setBackground(contentContainer.getBackground());
		
		fContentText= new StyledText(contentContainer, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		fContentText.setFont(fPopupNormalFont);
		fContentText.setCursor(display.getSystemCursor(SWT.CURSOR_HAND));
		GridData contentLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		fContentText.setLayoutData(contentLayoutData);
		return contentContainer;
	}

	/**
	 * Strips the new-item prefix and surrounding spaces, so "* Build done" becomes "Build done". A
	 * title of just "*" becomes an empty string, not null, so it still yields a bold first line. A
	 * null title stays null.
	 */
	protected String getContentTitle(NotificationInfo event) {
		String title = event.getTitle();
		if (title != null && title.startsWith(NEW_ITEM_INDICATOR)) {
			title = title.substring(NEW_ITEM_INDICATOR.length());
			title = title.trim();
		}
		return title;
	}

	protected String getContentText(NotificationInfo event) {
		return event.getMessage();
	}

	/**
	 * An image URL takes precedence over the category image; a malformed URL falls back to the
	 * category. Either source gets the new-item overlay when the title has the prefix. A null
	 * result clears the content image label.
	 */
	protected Image getContentImage(NotificationInfo event) {
		boolean decorateWithSparkle = false;
		if (event.getTitle() != null && event.getTitle().startsWith(NEW_ITEM_INDICATOR)) {
			decorateWithSparkle = true;
		}
		
		if (event.getImageUrl() != null) {
			try {
				URL imageUrl = new URL(event.getImageUrl());
				ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(imageUrl);
				if (imageDescriptor != null) {
					if (decorateWithSparkle) {
						return fResourceManager.createImageWithDefault(
								new OverlayIcon(imageDescriptor, new ImageDescriptor[] {null, ImagePool.NEWINFO_OVRL}, SWT.TOP | SWT.RIGHT));
					} else {
						return fResourceManager.createImageWithDefault(imageDescriptor);
					}
				}
			} catch (MalformedURLException e) {
			}
		}
		
		if (event.getCategory() != null) {
			ImageDescriptor descriptor = JFacePlugin.getDefault().getItemImage(event.getCategory());
			if (descriptor != null) {
				if (decorateWithSparkle) {
					return JazzResources.getImageWithDefault(fResourceManager,
							new OverlayIcon(descriptor, new ImageDescriptor[] {null, ImagePool.NEWINFO_OVRL}, SWT.TOP | SWT.RIGHT));
				} else {
					return JazzResources.getImageWithDefault(fResourceManager, 
							descriptor);
				}
			}
		}
		return null;
	}
		
	/**
	 * An explicit runnable on the event wins. Otherwise a non-array detail object is asked for a
	 * link provider, and the link becomes a runnable that opens the hyperlink in a scheduled job.
	 * A link that cannot be parsed as a URI, or no link provider at all, gives null.
	 */
	protected Runnable getRunnable(NotificationInfo event) {
		if (event.getRunnable() != null) {
			return event.getRunnable();
		} else if (event.getDetail() != null) {
			Object reason = event.getDetail();
			if (!(reason instanceof Object[])) {
				ILinkProvider linkProvider = getLinkProvider(reason);
				if (linkProvider != null) {
					try {
						IDomainAdapter adapter = DomainAdapterUtils.getDomainAdapter(reason);
						final URI link = new URI(linkProvider.getLink());
						// The job name uses the domain adapter's title, falling back to the link
						// text when no adapter is found.
						final String title = adapter != null ? adapter.generateTitle(reason) : link.toString();
						Runnable runnable = new Runnable() {
							public void run() {
								// The runnable only schedules the job, so the hyperlink is opened
								// inside that job rather than in the click handler.
								FoundationJob job = new FoundationJob(NLS.bind(Messages.DefaultInfoPopControlCreator_OPENING_ALERT, title)) {
									protected IStatus runProtected(IProgressMonitor monitor) {
										Hyperlinks.openHyperlink(link);
										return Status.OK_STATUS;
									}
								};
								job.schedule();
							}
						};
						return runnable;
					} catch (URISyntaxException e) {
						// no link to open 
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns null for an unknown severity; showInfo then keeps the previously shown header image.
	 */
	protected Image getHeaderImage(NotificationInfo event) {
		ImageDescriptor descr = getHeaderImageDescriptor(event);
		if (descr != null) {
			return JazzResources.getImageWithDefault(fResourceManager, descr);
		}
		
		return null;
	}

	/**
	 * Any severity other than 0, 1 or 2 yields null.
	 */
	private ImageDescriptor getHeaderImageDescriptor(NotificationInfo event) {
		// severity: 0 = error, 1 = warning, 2 = info
		switch (event.getSeverity())
		{
		case 0:
			return ImagePool.ERROR_ICON;
		case 1:
			return ImagePool.WARN_ICON; 
		case 2:
			return ImagePool.INFO_ICON;
		}
		return null;
	}

	/**
	 * Removes the clicked entry before running its action. For example, with three entries,
	 * clicking index 1 leaves two entries and shows index 1 (the former third). Clicking index 2
	 * shows index 1, because the size 2 is not greater than 2. A single entry closes the alert
	 * instead and stays in the list.
	 */
	protected void onClick(NotificationInfo event) {
		
		if (fEvents.size() == 1) {
			fAlertSite.closeAlert();
		} else {
			int index = fEvents.indexOf(event);
			fEvents.remove(index);
			if (fEvents.size() > index) {
				showInfo(index);
			} else if (index - 1 >= 0) {
				showInfo(index-1);
			}
		}
		
		// The runnable is taken from the event object itself, so it still works after removal.
		// SafeRunner logs any exception it throws instead of letting it escape the widget
		// listener.
		final Runnable runnable = getRunnable(event);
		if (runnable != null) {
			SafeRunner.run(new ISafeRunnable() {
				public void handleException(Throwable exception) {
					JFacePlugin.log(exception);
				}
				public void run() throws Exception {
					runnable.run();
				}
			});
		}
		
	}

	/**
	 * Precondition: index must satisfy 0 <= index < fEvents.size(); get throws otherwise. Every
	 * header, navigation and content widget is refreshed for that entry.
	 */
	private void showInfo(int index) {
		fShowingIndex = index;
		NotificationInfo event = (NotificationInfo) fEvents.get(index);
		
		Image image = getHeaderImage(event);
		if (image != null) {
			fLeftHeaderImage.setImage(image);
		}
		
		// The navigation is hidden for a single event. For index 0 of 3, the label is bound with 1
		// and 3, the left arrow is disabled, and the right arrow is enabled because 3 > 1.
		fNavLabel.setVisible(fEvents.size() > 1);
		fNavLabel.setText(NLS.bind(Messages.DefaultInfoPopControlCreator_X_OF_Y, Integer.valueOf(index+1), Integer.valueOf(fEvents.size())));
		fLeftBar.setVisible(fEvents.size() > 1);
		fNavLeft.setEnabled(index > 0);
		fRightBar.setVisible(fEvents.size() > 1);
		fNavRight.setEnabled(fEvents.size() > index+1);
		// Relayout is needed because the label text and the visibility of the navigation bars may
		// have changed.
		fHeaderContainer.layout();
		
		fContentImage.setImage(getContentImage(event));
		String titleText = getContentTitle(event);
		String messageText = getContentText(event);
		final String text;
		final StyleRange[] ranges;
		// Builds the styled text. With title "Done" and message "Ok", the text is "Done\nOk":
		// range 0 is bold with length 4, and range 1 starts at 5 with length 2. StyleRange's
		// default start of 0 covers the first range.
		if (titleText != null && messageText != null) {
			text = titleText + "\n" + messageText; //$NON-NLS-1$
			ranges = new StyleRange[] {new StyleRange(), new StyleRange()};
			ranges[0].length = titleText.length();
			ranges[0].fontStyle = SWT.BOLD;
			ranges[1].start = ranges[0].length + 1;
			ranges[1].length = messageText.length();
		} else if (titleText != null) {
			text = titleText;
			ranges = new StyleRange[] {new StyleRange()};
			ranges[0].length = text.length();
			ranges[0].fontStyle = SWT.BOLD;
		} else if (messageText != null) {
			text = messageText;
			ranges = new StyleRange[] {new StyleRange()};
			ranges[0].length = text.length();
		} else {
			text = "";//$NON-NLS-1$
			ranges= new StyleRange[0];
		}
		fContentText.setText(text);
		fContentText.setStyleRanges(ranges);
		
		// Added only once; it reads fShowingIndex when clicked, so it follows paging and removals.
		if (fMouseAdapter == null) {
			fMouseAdapter = new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					onClick((NotificationInfo) fEvents.get(fShowingIndex));
				}
			};
			fContentText.addMouseListener(fMouseAdapter);
		}
		// The previous track listener still holds the previous call's ranges. Without removing it,
		// hovering would reapply the old text's styles.
		if (fMouseTrackAdapter != null) {
			fContentText.removeMouseTrackListener(fMouseTrackAdapter);
		}
		fMouseTrackAdapter= new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {

				// Underlines every range so the whole text looks like a link, then reapplies the
				// array to the widget; mouseExit undoes this the same way.
				for (int i= 0; i < ranges.length; i++) {
					ranges[i].underline = true;
				}
				fContentText.setStyleRanges(ranges);
				
			}
			public void mouseExit(MouseEvent e) {				
				for (int i= 0; i < ranges.length; i++)
					ranges[i].underline= false;
				fContentText.setStyleRanges(ranges);
			}
		};
		
		fContentText.addMouseTrackListener(fMouseTrackAdapter);
	}

	/**
	 * Paints single pixels in the enclosing color over a composite's corners so they look cut. The
	 * corners are computed from the preferred size, not the actual bounds. Width 2 also covers the
	 * two pixels next to each corner. For 200x100 with bottom corners, it paints (0,0), (199,0),
	 * (0,99), (199,99), then (0,1), (1,0), (198,0), (199,1) and the matching bottom pixels.
	 */
	private void addBorderPaintListener(Composite composite, final Color color, final int width, final boolean fourthBottomCorner) {
		composite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				
				Point size = ((Composite) e.widget).computeSize(SWT.DEFAULT, SWT.DEFAULT);
				if (!fourthBottomCorner) { // if only rounding the top two edges, use the width of the content composite
					// The header's preferred width can differ from the content's 194-pixel hint,
					// so the top-right corner is placed using 194.
					size.x = 194;
				}
				e.gc.setForeground(color);
				// top left and top rite
				e.gc.drawPoint(0, 0);
				e.gc.drawPoint(size.x - 1, 0);
				
				if (fourthBottomCorner) {
					// bot left and bot rite
					e.gc.drawPoint(0, size.y - 1);
					e.gc.drawPoint(size.x - 1, size.y - 1);
				}
				
				if (width == 2) {
					// top left and top right #2
					e.gc.drawPoint(0, 1);
					e.gc.drawPoint(1, 0);
					e.gc.drawPoint(size.x - 2, 0);
					e.gc.drawPoint(size.x - 1, 1);
					
					if (fourthBottomCorner) {
						// bot left and bot rite #2
						e.gc.drawPoint(1, size.y - 1);
						e.gc.drawPoint(0, size.y - 2);
						e.gc.drawPoint(size.x - 2, size.y - 1);
						e.gc.drawPoint(size.x - 1, size.y - 2);
					}
				}
				
			}});
	}

	/**
	 * Returns the element itself when it is a link provider, otherwise its adapter for
	 * ILinkProvider, or null when neither exists.
	 */
	private ILinkProvider getLinkProvider(Object element) {
		if (element instanceof ILinkProvider) {
			return (ILinkProvider) element;
		}
		if (element instanceof IAdaptable) {
			IAdaptable adapter = (IAdaptable) element;
			if (adapter.getAdapter(ILinkProvider.class) != null) {
				return (ILinkProvider) adapter.getAdapter(ILinkProvider.class);
			}
		}
		return null;
	}

	/**
	 * Creates a one-column grid whose 1-pixel margins let the background color show as a frame
	 * around the single child. onlyBottomBorder keeps only a 1-pixel bottom margin, and a null
	 * color keeps the default background.
	 */
	private Composite createBorderComposite(Composite parent, Color color, boolean onlyBottomBorder) {
		Composite borderComposite = new Composite(parent, SWT.NONE);
		GridLayout borderLayout = new GridLayout(1, false);
		if (onlyBottomBorder) {
			borderLayout.marginHeight = 0;
			borderLayout.marginWidth = 0;
			borderLayout.marginBottom = 1;
		} else {
			borderLayout.marginHeight = 1;
			borderLayout.marginWidth = 1;
		}
		borderLayout.verticalSpacing = 0;
		borderComposite.setLayout(borderLayout);
		if (color != null) {
			borderComposite.setBackground(color);
		}
		return borderComposite;
	}
	/**
	 * Clips the shell to its preferred size minus three pixels at each corner: two along the edge
	 * row and one on the next row, matching the 2-pixel corners painted by addBorderPaintListener.
	 * For 200x100, the top-left cut is (0,0), (1,0) and (0,1).
	 */
	private void roundEdges(Shell shell) {
		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		final int x = size.x;
		final int y = size.y;
		final Region region = new Region();
		region.add(0,0,x,y);
		region.subtract(0, 0, 2, 1);
		region.subtract(0, 1, 1, 1);
		region.subtract(x-2, 0, 2, 1);
		region.subtract(x-1, 1, 1, 1);
		region.subtract(0, y-1, 2, 1);
		region.subtract(0, y-2, 1, 1);
		region.subtract(x-2, y-1, 2, 1);
		region.subtract(x-1, y-2, 1, 1);
		shell.setRegion(region);
		// The region is disposed together with the shell it clips.
		shell.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				region.dispose();
			}});
	}

}
