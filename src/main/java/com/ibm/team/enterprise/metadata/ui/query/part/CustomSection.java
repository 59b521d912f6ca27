/*
 * Draws a panel with a rounded border, a title row holding a title widget and a flat toolbar, a
 * client area for callers' content and, only when STYLE_STATUS is given, a status line at the
 * bottom. The constructor hooks painting and disposal, then builds the children in a form layout,
 * so the client area sits below the title and above either the status label or the bottom edge.
 * Status messages are kept per key, and the newest key that still has text decides what is shown.
 * Hovering the status icon shows tooltip markup for the selection provider that callers set. The
 * context menu is built only on first request.
 */
package com.ibm.team.enterprise.metadata.ui.query.part;

import com.ibm.team.enterprise.common.ui.EESharedImages;
import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.query.control.AbstractSelectionProvider;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.jface.tooltip.TooltipSupport;

import java.util.HashMap;
import java.util.Stack;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

public class CustomSection extends Composite {

	/**
	 * On win32 the border is drawn without switching antialiasing on or off.
	 */
	private static boolean WORK_AROUND_30701 = "win32".equals(SWT.getPlatform()); //$NON-NLS-1$
		
	/**
	 * Style bit read only by createControls; the superclass always receives SWT.NONE, so other
	 * bits in the style argument have no effect.
	 */
	public static final int STYLE_STATUS = 1 << 1;
	
	/**
	 * Arc width and height, in pixels, of the rounded border corners.
	 */
	private static final int BORDER_RADIUS = 6;
	
	private Color borderColor;
	private Composite titleComposite;
	private CustomSectionTitle sectionTitle;
	private ToolBarManager toolBarManager;
	private Composite clientComposite;
	private CLabel statusLabel;
	private final PaintListener borderPaintListener = new PaintListener() {
		public void paintControl(PaintEvent e) {
			onPaint(e);
		}
	};
	
	private final DisposeListener disposeListener = new DisposeListener() {
		public void widgetDisposed(DisposeEvent e) {
			onDispose(e);
		}
	};
	private MenuManager menuManager;
	private Label titleLabel;
	
	/**
	 * Status text per key; keyStack orders the keys by first insertion, so setting a key that is
	 * already present updates its text without moving it to the top.
	 */
	private final HashMap<String, String> messageMap = new HashMap<String, String>();
	private final Stack<String> keyStack = new Stack<String>();
	private Image fInfoIcon;
	
	private AbstractSelectionProvider fSelectionProvider;

	public CustomSection(Composite parent, int style) {
		super(parent, SWT.NONE);
		// Default border colour, which setBorderColor can later replace with any non-null colour.
		this.borderColor = MetadataUIPlugin.getDefault().getMidShadow();
		// Children without their own background inherit this composite's background, so they blend
		// with the area inside the border.
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		addPaintListener(borderPaintListener);
		addDisposeListener(disposeListener);
		
		createControls(style);
	}
	
	private void createControls(int style) {
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 2;
		formLayout.marginWidth = 2;
		setLayout(formLayout);
		
		titleComposite = new Composite(this, SWT.NONE);
		FormData titleFormData = new FormData();
		titleFormData.left = new FormAttachment(0);
		titleFormData.right = new FormAttachment(100);
		titleFormData.top = new FormAttachment(0);
		titleComposite.setLayoutData(titleFormData);
		// Two columns: the title grabs the spare width and the toolbar is pushed to the right end.
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(5, 5, 1, 1).applyTo(titleComposite);
		
		sectionTitle = new CustomSectionTitle(titleComposite, SWT.NONE);
		GridDataFactory.swtDefaults().grab(true, false).applyTo(sectionTitle);

		toolBarManager = new ToolBarManager(SWT.FLAT);
		ToolBar toolBar = toolBarManager.createControl(titleComposite);
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(toolBar);
		
		if ((style & STYLE_STATUS) != 0) {
			statusLabel = new CLabel(this, SWT.NO_FOCUS);
			fInfoIcon = EESharedImages.getInstance().getImage("IMG_INFO");
			new com.ibm.team.jface.tooltip.TooltipSupport(statusLabel, true, false) {
				@Override
				protected Object mapElement(int x, int y) {
					if (statusLabel != null && !statusLabel.isDisposed() && statusLabel.getImage() != null) {
						Rectangle bounds = statusLabel.getImage().getBounds();
						if(bounds.contains(x, y)) {
							return fSelectionProvider;
						}
					}
					return null;
				}
				// A null element, a null resolution or an element with no domain adapter each
				// yield no tooltip; otherwise the flags mark a hover or a focus tooltip and the
				// markup is computed in the background.
				protected String getMarkup(Object element, boolean isFocus) {
					Object finalElem = null;
					if(element != null) {
						  finalElem = doResolve(element);
					} else {
						return null;
					}
					if(finalElem == null) {
						return null;
					}
					IDomainAdapter adapter = DomainAdapterUtils.getDomainAdapter(finalElem);
					if(adapter==null) {
						return null;
					}
					IDomainAdapter.Info info = new IDomainAdapter.Info();
					info.isHoverTooltip = !isFocus;
					info.isFocusTooltip = isFocus;
					return getMarkupInBackground(adapter, finalElem, info, null);
				}
			}.setPreferredFocusSize(TooltipSupport.PREFERRED_SIZE);

			// Only left, right and bottom are attached, so the label's height follows its
			// preferred size.
			FormData statusFormData = new FormData();
			statusFormData.left = new FormAttachment(0, 10);
			statusFormData.right = new FormAttachment(100, -10);
			statusFormData.bottom = new FormAttachment(100, -7);
			statusLabel.setLayoutData(statusFormData);
		}

		clientComposite = new Composite(this, 1);
		clientComposite.setBackground(null);
		FormData clientFormData = new FormData();
		clientFormData.left = new FormAttachment(0, 10);
		clientFormData.right = new FormAttachment(100, -10);
		// The client area ends 4 px above the status label when there is one, otherwise 10 px
		// above the bottom edge.
		clientFormData.bottom = statusLabel != null ? new FormAttachment(statusLabel, -4) : new FormAttachment(100, -10);
		clientFormData.top = new FormAttachment(titleComposite, 10);
		clientComposite.setLayoutData(clientFormData);
	}
	public void setBorderColor(Color color) {
		Assert.isNotNull(color);
		this.borderColor = color;
	}
	public void setTitleForegroundColor(Color color) {
		sectionTitle.setForeground(color);
	}
	public void setTitleBackgroundColor(Color color) {
		titleComposite.setBackground(color);
	}
	public void setTitle(String text) {
		Assert.isNotNull(text);
		sectionTitle.setText(text);
	}
	
	public void setTitleToolTip(String toolTipText) {
		titleLabel.setToolTipText(toolTipText);
	}
	
	public void setMenuHoverBackgroundColor(Color color) {
		sectionTitle.setMenuTextHoverBackground(color);
	}
	public void setMenuLabel(String label) {
		sectionTitle.setMenuText(label);
	}
	
	public void setSelectionProvider(AbstractSelectionProvider fSelectionProvider) {
		this.fSelectionProvider = fSelectionProvider;
	}

	/**
	 * Does nothing without STYLE_STATUS. Null or empty text removes the key. Example: set A to
	 * "x", then B to "y", and "y" shows; clearing B shows "x" again; clearing A empties both text
	 * and icon.
	 */
	public void setStatusText(String key, String statusText) {
		if(statusLabel == null) {
			return;
		}
		if(statusText==null || "".equals(statusText)) { //$NON-NLS-1$
			messageMap.remove(key);
			keyStack.remove(key);
		} else {
			messageMap.put(key, statusText);
			if(!keyStack.contains(key)) {
				keyStack.push(key);
			}
		}
		if(keyStack.isEmpty()) {
			statusLabel.setText(""); //$NON-NLS-1$
			statusLabel.setImage(null);
		} else {
			statusLabel.setImage(fInfoIcon);
			statusLabel.setText(messageMap.get(keyStack.peek()));
		}
	}

	/**
	 * Repeated calls return the same manager, whose menu is attached to the section title.
	 */
	public IMenuManager getMenuManager() {
		if (menuManager == null) {
			menuManager = new MenuManager("#popup"); //$NON-NLS-1$
			Menu menu = menuManager.createContextMenu(sectionTitle);
			sectionTitle.setMenu(menu);
		}
		return menuManager;
	}

	public IToolBarManager getToolBarManager() {
		return toolBarManager;
	}
	
	public Composite getClientComposite() {
		return clientComposite;
	}
	/**
	 * Width and height minus one keep the right and bottom border lines inside the client area.
	 * The two bottom corner pixels are then repainted in the background colour. The finally block
	 * restores antialiasing and the original foreground even if drawing throws.
	 */
	private void onPaint(PaintEvent e) {
		GC gc = e.gc;
		Color foreground = getForeground();
		try {
			Rectangle clientArea = getClientArea();
			if (!WORK_AROUND_30701) gc.setAntialias(SWT.ON);
			gc.setForeground(borderColor);
			gc.drawRoundRectangle(0, 0, clientArea.width - 1, clientArea.height - 1, BORDER_RADIUS, BORDER_RADIUS);
			
			gc.setForeground(getBackground());
			gc.drawPoint(0, clientArea.height - 1);
			gc.drawPoint(clientArea.width - 1, clientArea.height - 1);
		} finally {
			if (!WORK_AROUND_30701) gc.setAntialias(SWT.OFF);
			gc.setForeground(foreground);
		}
	}
	private void onDispose(DisposeEvent e) {
	}
}
