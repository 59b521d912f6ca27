/*
 * Renders tree labels whose text carries inline markers: each "%n" plus CR LF pair wraps a span to
 * draw in style n, and each "%iconN" plus CR LF inserts a small change icon. The static markup
 * helpers build such strings, a DecoratingLabelProvider supplies them per element, and the inner
 * owner-draw provider passes each label through one shared Parser into one shared TextLayout
 * during measure and paint. The Parser strips the markers, records the spans with their TextStyles
 * and the icon positions, and format applies them to the layout. init must be called once after
 * construction to install the owner-draw provider, while styles and icons are built in the
 * constructor and released when the tree is disposed.
 */
package com.ibm.team.internal.filesystem.ui.changes;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.configuration.LocalConfiguration;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * 
 * Custom tree viewer which allows per-element foreground and background colors and font changes (via markup in the text)
 */
public class CustomTreeViewer extends TreeViewer {

	/**
	 * One style per markup number, index n serving "%n"; filled by updateStyles and shared by
	 * reference with the parser, so rebuilt entries are seen on the next format.
	 */
	TextStyle[] styles;

	/**
	 * Single layout reused for every measure and paint; its text and styles are overwritten by
	 * each format call.
	 */
	TextLayout textLayout;

	ColorRegistry colorRegistry;

	Parser parser;

	/**
	 * Optional; when set, supplies per-element row background colors in erase.
	 */
	LocalConfiguration configuration;

	/**
	 * Tree font that the current styles were built from, compared in updateStyles to detect a font
	 * change.
	 */
	Font defaultFont;

	/**
	 * Images for the "%iconN" markers, index N; created in createIcons and disposed with the tree.
	 */
	Image[] icons;

	/**
	 * Owns the derived italic and bold fonts; it is bound to the tree, so they are freed when the
	 * tree is disposed.
	 */
	private ResourceManager resources;

	/**
	 * Set once by init and null until then.
	 */
	LocalWorkspaceOwnerDrawLabelProvider odlp;

	IPropertyChangeListener colorRegistryListener;

	/**
	 * Owner-draw provider wrapping the decorating provider: measure and paint draw the parsed
	 * markup themselves, while update gives the cell plain text.
	 */
	private final class LocalWorkspaceOwnerDrawLabelProvider extends OwnerDrawLabelProvider implements ILabelProvider {

		DecoratingLabelProvider dlp;

		/**
		 * Re-sends changes from the wrapped provider with this provider as the source, so
		 * listeners registered on this provider, such as the viewer, refresh the affected
		 * elements.
		 */
		private ILabelProviderListener nestedLabelProviderListener = new ILabelProviderListener() {
			public void labelProviderChanged(LabelProviderChangedEvent event) {
				LabelProviderChangedEvent toSend = new LabelProviderChangedEvent(LocalWorkspaceOwnerDrawLabelProvider.this,
						event.getElements());
				fireLabelProviderChanged(toSend);
			}
		};

		public LocalWorkspaceOwnerDrawLabelProvider(DecoratingLabelProvider dlp) {
			this.dlp = dlp;
			dlp.addListener(nestedLabelProviderListener);
		}

		/**
		 * Detaches from the wrapped provider before the standard disposal; the wrapped provider
		 * itself is disposed by the tree's dispose listener.
		 */
		@Override
		public void dispose() {
			dlp.removeListener(nestedLabelProviderListener);
			super.dispose();
		}

		public DecoratingLabelProvider getDecoratingLabelProvider() {
			return dlp;
		}

		@Override
		protected void measure(Event event, Object element) {
			if (element == null) {
				return;
			}
			String text = dlp.getText(element);

			if (text == null) {
				StatusUtil.log(this, "PC Label provider returns null for element " + element); //$NON-NLS-1$
				return;
			}

			// gc stays null here, so measuring uses the plain styles; the layout bounds then
			// reflect the markup-free text with its fonts and the space reserved for icons.
			FormatData data = new FormatData();
			data.textLayout = textLayout;
			data.text = text;
			parser.format(data);

			Rectangle d = textLayout.getBounds();

			// Adds ICON_WIDTH for the main image drawn left of the text and two pixels of padding;
			// a 120 by 16 layout gives 147 by 18.
			event.width = d.width + 2 + ICON_WIDTH;
			event.height = d.height + 2;
		}

		@Override
		protected void paint(Event event, Object element) {

			if (element == null) {
				return;
			}

			// refresh the styles if the tree font has changed
			updateStyles(false);
			String text = dlp.getText(element);
			if (text == null) {
				StatusUtil.log(this, "PC Label provider returns null for element " + element); //$NON-NLS-1$
				return;
			}

			// Only a selected item in the focused tree gets recolored text; otherwise spans keep
			// their own colors.
			boolean itemSelected = (event.detail & SWT.SELECTED) != 0;
			boolean treeFocused = getTree().isFocusControl();
			boolean selectionFocused = itemSelected && treeFocused;

			FormatData data = new FormatData();
			data.textLayout = textLayout;
			data.text = text;
			// Passing the gc makes format replace every span's color with the gc's current
			// foreground, keeping font and strikeout, so the text matches the selection drawing.
			if (selectionFocused) {
				data.gc = event.gc;
			} else {
				data.gc = null;
			}
			parser.format(data);

			Image image = dlp.getImage(element);
			if (image != null) {
				int dx = event.x;
				// Centers the image vertically in the row: row height 20 and image height 16 give
				// an offset of 2.
				int dy = event.y + (event.height - image.getBounds().height) / 2;
				event.gc.drawImage(image, dx, dy);
				if (event.item != null) {
					Rectangle rect = image.getBounds();
					Rectangle bounds = new Rectangle(dx, dy, rect.width, rect.height);
					// Stores the painted image rectangle, in widget coordinates, on the item under
					// CUSTOM_TREE_ITEM_MAIN_IMAGE_BOUNDS; it is overwritten on each paint.
					event.item.setData(CUSTOM_TREE_ITEM_MAIN_IMAGE_BOUNDS, bounds);
				}
			}

			// The text starts ICON_WIDTH pixels right of the cell origin whether or not an image
			// was drawn, and is centered vertically by the layout height.
			textLayout.draw(event.gc, event.x + ICON_WIDTH, event.y + (event.height - textLayout.getBounds().height) / 2);
			// Each embedded icon sits on the placeholder character the parser inserted; format
			// reserved a glyph of the icon's width there, so the icon is drawn at that character's
			// layout position plus the same ICON_WIDTH shift.
			for (IconInfo info : parser.getIconInfos()) {
				Point pt = textLayout.getLocation(info.offset, false);
				event.gc.drawImage(info.icon, event.x + pt.x + ICON_WIDTH, event.y + (event.height - info.icon.getBounds().height)
						/ 2);
			}
		}

		/**
		 * Fills a configured background color for the element, then clears the foreground bit so
		 * the native text is not drawn under the owner-drawn text.
		 */
		@Override
		protected void erase(Event event, Object element) {
			if (element == null) {
				return;
			}
			GC gc = event.gc;

			if (configuration != null) {
				Color backgroundColor = configuration.getBackgroundColor(element);
				if (backgroundColor != null) {
					Rectangle area = getTree().getClientArea();
					int columnCount = getTree().getColumnCount();
					// The fill happens only for the last column, or when the tree has no columns,
					// and stretches from the cell's left edge to the right edge of the client
					// area: client x 0 and width 500 with event.x 40 give width 460.
					if (event.index == columnCount - 1 || columnCount == 0) {
						int width = area.x + area.width - event.x;
						if (width > 0) {
							// Adds the stretched rectangle to the current clipping so the fill can
							// reach beyond the cell's own clip.
							Region region = new Region();
							gc.getClipping(region);
							region.add(event.x, event.y, width, event.height);
							gc.setClipping(region);
							region.dispose();
						}
						gc.setBackground(backgroundColor);
						gc.fillRectangle(event.x, event.y, width, event.height);
					}
				}
			}
			// paint only background
			event.detail &= ~SWT.FOREGROUND;
		}

		/**
		 * Gives the cell the label with style markers 1 to 10 removed and line breaks turned to
		 * spaces; the styled drawing itself is done in paint.
		 */
		@Override
		public void update(ViewerCell cell) {
			super.update(cell);
			Object element = cell.getElement();
			// remove all the markup
			String value = dlp.getText(element);
			value = removeMarkup(value);
			cell.setText(convertToSingleLine(value));
		}

		public Image getImage(Object element) {
			return dlp.getImage(element);
		}

		public String getText(Object element) {
			return dlp.getText(element);
		}
	}

	/**
	 * init must be called before the tree is disposed, since the dispose listener reads odlp.
	 */
	public CustomTreeViewer(Tree tree) {
		super(tree);
		final Display display = tree.getDisplay();
		resources = new LocalResourceManager(JFaceResources.getResources(), tree);
		colorRegistry = UiPlugin.getDefault().getColorRegistry();
		textLayout = new TextLayout(display);
		// Rebuilds the styles and repaints the tree when one of the five listed color keys in the
		// JFace color registry changes; other keys are ignored.
		colorRegistryListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String property = e.getProperty();
				if (property.equals("com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_CONFLICT_DESCRIPTION_COLOR") //$NON-NLS-1$
						|| property.equals("com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_DATE_COLOR") //$NON-NLS-1$
						|| property.equals("com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_CONTRIBUTOR_NAME_COLOR") //$NON-NLS-1$
						|| property.equals("com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_LOCKED_BY_OTHER_COLOR") //$NON-NLS-1$
						|| property.equals("com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_LOCKED_BY_ME_COLOR")) { //$NON-NLS-1$
					updateStyles(true);
					tree.redraw();
				}
			}
		};
		JFaceResources.getColorRegistry().addListener(colorRegistryListener);
		// Eleven entries, one per markup number 0 to 10; this size also fixes how many "%n"
		// markers the parser recognizes, so styles and icons must exist before the parser is
		// created.
		styles = new TextStyle[11];

		updateStyles(true);
		createIcons();
		parser = new Parser(styles, icons);
		// On tree disposal, unregisters the color listener and frees the layout, both label
		// providers and the icons; the fonts go with the resource manager.
		tree.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				JFaceResources.getColorRegistry().removeListener(colorRegistryListener);
				textLayout.dispose();
				DecoratingLabelProvider dlp = odlp.getDecoratingLabelProvider();
				odlp.dispose();
				dlp.dispose();
				disposeIcons();
			}
		});
	}

	/**
	 * Installs the owner-draw wrapper around the given provider and hooks measure, erase and paint
	 * on the tree; a second call throws IllegalStateException.
	 */
	public void init(DecoratingLabelProvider dlp) {
		if (odlp != null)
			throw new IllegalStateException(); // init with label provider only
		// once, or labelprovider already
		// set
		odlp = new LocalWorkspaceOwnerDrawLabelProvider(dlp);
		setLabelProvider(odlp);
		LocalWorkspaceOwnerDrawLabelProvider.setUpOwnerDraw(this);
	}

	/**
	 * Index order matches the "%iconN" markers: 0 incoming, 1 incoming disabled, 2 outgoing, 3
	 * outgoing disabled, 4 outgoing none, 5 incoming none.
	 */
	private void createIcons() {
		icons = new Image[6];
		icons[0] = ImagePool.INCOMING_CHANGE_ICON.createImage();
		icons[1] = ImagePool.INCOMING_CHANGE_DISABLED_ICON.createImage();
		icons[2] = ImagePool.OUTGOING_CHANGE_ICON.createImage();
		icons[3] = ImagePool.OUTGOING_CHANGE_DISABLED_ICON.createImage();
		icons[4] = ImagePool.OUTGOING_CHANGE_NONE_ICON.createImage();
		icons[5] = ImagePool.INCOMING_CHANGE_NONE_ICON.createImage();
	}

	private void disposeIcons() {
		for (Image icon : icons) {
			icon.dispose();
		}
	}

	/*
	 * Return whether the styles were updated
	 */
	private boolean updateStyles(boolean force) {
		Tree tree = getTree();
		Font treeFont = tree.getFont();
		// Without force, styles are rebuilt only when the tree font differs from the one they were
		// built for; color changes pass force because the font is unchanged then.
		if (!force && treeFont.equals(defaultFont)) {
			return false;
		}

		// Italic and bold variants derive from the current tree font through the resource manager,
		// which disposes them with the tree.
		FontDescriptor italicFontDescriptor = FontDescriptor.createFrom(treeFont);
		italicFontDescriptor = italicFontDescriptor.setStyle(SWT.ITALIC);
		Font italicFont = resources.createFont(italicFontDescriptor);

		FontDescriptor boldFontDescriptor = FontDescriptor.createFrom(treeFont);
		boldFontDescriptor = boldFontDescriptor.setStyle(SWT.BOLD);
		Font boldFont = resources.createFont(boldFontDescriptor);

		// Style 0 is the plain tree font with no color of its own and is used for all unmarked
		// text.
		styles[0] = new TextStyle(treeFont, null, null);
		styles[1] = new TextStyle(treeFont, JFaceResources.getColorRegistry().get(
				"com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_CONTRIBUTOR_NAME_COLOR"), null); //$NON-NLS-1$
		styles[2] = new TextStyle(treeFont, JFaceResources.getColorRegistry().get(
				"com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_DATE_COLOR"), null); //$NON-NLS-1$
		styles[3] = new TextStyle(italicFont, JFaceResources.getColorRegistry().get(
				"com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_DATE_COLOR"), null); //$NON-NLS-1$
		styles[4] = new TextStyle(italicFont, null, null);
		styles[5] = new TextStyle(treeFont, JFaceResources.getColorRegistry().get(
				"com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_CONFLICT_DESCRIPTION_COLOR"), null); //$NON-NLS-1$
		styles[6] = new TextStyle(treeFont, JFaceResources.getColorRegistry().get(
				"com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_LOCKED_BY_OTHER_COLOR"), null); //$NON-NLS-1$
		styles[7] = new TextStyle(treeFont, JFaceResources.getColorRegistry().get(
				"com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_LOCKED_BY_ME_COLOR"), null); //$NON-NLS-1$
		styles[8] = new TextStyle(treeFont, JFaceResources.getColorRegistry().get(
				"com.ibm.team.internal.filesystem.ui.ColorDefinitions.PENDING_CHANGES_DATE_COLOR"), null); //$NON-NLS-1$
		// Style 8 is the date color with strikeout; format keeps the strikeout flag when
		// recoloring for a focused selection.
		styles[8].strikeout = true;
		styles[9] = new TextStyle(boldFont, null, null);
		styles[10] = new TextStyle(treeFont, JFaceResources.getColorRegistry().get("DECORATIONS_COLOR"), null); //$NON-NLS-1$

		defaultFont = treeFont;
		return true;
	}

	public void setLocalConfiguration(LocalConfiguration config) {
		this.configuration = config;
	}

	/**
	 * Drops an open event for an item other than the first selected one; when nothing is selected
	 * or the control is gone, the event passes through.
	 */
	@Override
	protected void handleOpen(SelectionEvent event) {
		Control control = getControl();
		if (control != null && !control.isDisposed()) {
			Widget[] items = getSelection(getControl());
			if (items.length > 0 && items[0] != event.item) {
				return;
			}
		}
		super.handleOpen(event);
	}

	/**
	 * Replaces each CR and each LF by one space, so length is kept: "a\r\nb" becomes "a  b". This
	 * keeps the parser's icon offsets valid after conversion.
	 */
	static String convertToSingleLine(String string) {
		return string.replace('\r', ' ').replace('\n', ' ');
	}

	/**
	 * Input to Parser.format: the label text, the layout to fill and an optional gc.
	 */
	class FormatData {
		TextLayout textLayout;

		String text;

		/**
		 * When non-null, format recolors every span with this gc's foreground.
		 */
		GC gc;

		int[] imageOffsets;

		int[] imageIds;
	}

	/**
	 * An icon to draw and the offset of its placeholder character in the parsed user text.
	 */
	class IconInfo {
		Image icon;

		int offset;
	}

	/**
	 * Turns marked-up label text into plain text plus style spans and icon positions; all results
	 * live in fields overwritten by each parseContent call, so one instance serves one label at a
	 * time.
	 */
	class Parser {
		TextStyle[] styles;

		/**
		 * Parallel with contentStyles: entry i uses style i, and the entries joined in order equal
		 * userText.
		 */
		List<String> contents;

		List<TextStyle> contentStyles;

		String[] types;

		String userText;

		Image[] icons;

		String[] iconTypes;

		List<IconInfo> iconInfos;

		/**
		 * Builds "%n" plus CR LF for every style index and "%iconN" plus CR LF for every icon
		 * index; these exact strings are what getType and getIconType match.
		 */
		public Parser(TextStyle[] styles, Image[] icons) {
			this.styles = styles;
			this.icons = icons;
			this.contents = new ArrayList<String>();
			this.contentStyles = new ArrayList<TextStyle>();
			// %"n"
			// the string associated with type "n"
			// %"n"
			this.types = new String[styles.length];
			this.iconTypes = new String[icons.length];
			for (int i = 0; i < types.length; i++) {
				types[i] = "%" + i + "\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			for (int i = 0; i < iconTypes.length; i++) {
				iconTypes[i] = "%icon" + i + "\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			this.iconInfos = new ArrayList<IconInfo>();
		}

		TextStyle[] getContentStyle() {
			return contentStyles.toArray(new TextStyle[contentStyles.size()]);
		}

		String[] getContent() {
			return contents.toArray(new String[contents.size()]);
		}

		IconInfo[] getIconInfos() {
			return iconInfos.toArray(new IconInfo[iconInfos.size()]);
		}

		// look for at least one markup value (style or icon) in the text
		boolean hasMarkup(String text) {
			// Looks only at the first "%" that begins a known marker: true if another copy of the
			// same marker follows it, false otherwise or if none is found.
			if (text == null)
				return false;
			int startIndex = -1;
			while (true) {
				startIndex = text.indexOf("%", startIndex + 1); //$NON-NLS-1$

				// exit when we can't find a markup start
				if (startIndex == -1)
					break;

				int type = getType(text, startIndex);
				int iconType = getIconType(text, startIndex);

				// this is false markup start
				if (type == -1 && iconType == -1)
					continue;

				// we have a markup type
				if (type != -1) {
					// make sure we can find an end of markup type
					int endIndex = text.indexOf(types[type], startIndex + types[type].length());

					// if we can't, its even more false markup start
					if (endIndex == -1)
						return false;

					// we found the end of markup section
					return true;
				}

				// we have an embedded image type
				if (iconType != -1) {
					// make sure we can find an end of icon type
					int endIndex = text.indexOf(iconTypes[iconType], startIndex + iconTypes[iconType].length());

					// if we can't, its even more false markup start
					if (endIndex == -1) {
						return false;
					}
					// we found the end of markup section
					return true;
				}
			}
			return false;
		}

		/**
		 * Applies the parse to the shared layout: spans get their styles in order over consecutive
		 * ranges, then each icon placeholder gets a glyph as wide as its icon with the first
		 * line's ascent and descent, reserving the room paint draws the icon into.
		 */
		void format(FormatData data) {
			parseContent(data.text);

			int startIndex = 0;
			textLayout.setText(userText);
			Iterator<String> contentIterator = contents.iterator();
			Iterator<TextStyle> styleIterator = contentStyles.iterator();
			// Spans are laid end to end: contents "x", "Bob", " y" start at 0, 1 and 4.
			for (int i = 0; i < contents.size(); i++) {
				String content = contentIterator.next();
				int endIndex = startIndex + content.length();
				TextStyle style = styleIterator.next();

				// A fresh TextStyle is made so the recoloring leaves the shared styles array
				// untouched.
				if (data.gc != null) {
					boolean strikeout = style.strikeout;
					style = new TextStyle(style.font, data.gc.getForeground(), null);
					style.strikeout = strikeout;
				}
				textLayout.setStyle(style, startIndex, endIndex);
				startIndex = endIndex;
			}

			for (IconInfo info : iconInfos) {
				TextStyle imageStyle = new TextStyle(null, null, null);
				Rectangle bounds = info.icon.getBounds();
				FontMetrics fm = textLayout.getLineMetrics(0);
				imageStyle.metrics = new GlyphMetrics(fm.getAscent(), fm.getDescent(), bounds.width);
				textLayout.setStyle(imageStyle, info.offset, info.offset);
			}
		}

		/**
		 * Returns the index of the style marker starting at offset, or -1 when none does or offset
		 * is -1; "%1" plus CR LF does not match at "%10" because the third character differs.
		 */
		int getType(String text, int offset) {
			if (offset == -1)
				return -1;
			for (int j = 0; j < types.length; j++) {
				String type = types[j];
				if (text.startsWith(type, offset)) {
					return j;
				}
			}
			return -1;
		}

		int getIconType(String text, int offset) {
			if (offset == -1)
				return -1;
			for (int j = 0; j < iconTypes.length; j++) {
				String type = iconTypes[j];
				if (text.startsWith(type, offset)) {
					return j;
				}
			}
			return -1;
		}

		/**
		 * "x%1\r\nBob%1\r\n y" gives contents "x" (style 0), "Bob" (style 1) and " y" (style 0),
		 * with userText "xBob y". After each closed span the text is cut past the closing marker
		 * and the search restarts from its start.
		 */
		void parseContent(String text) {
			contents.clear();
			contentStyles.clear();
			iconInfos.clear();
			int startIndex = -1;
			this.userText = ""; //$NON-NLS-1$
			while (true) {
				startIndex = text.indexOf("%", startIndex + 1); //$NON-NLS-1$
				if (startIndex == -1)
					break;
				int type = getType(text, startIndex);
				int iconType = getIconType(text, startIndex);
				if (type == -1 && iconType == -1)
					continue;
				else if (type != -1) {
					// The closing marker is searched from just past the opening one, so a span may
					// be empty but cannot reuse the opening marker.
					int endIndex = text.indexOf(types[type], startIndex + types[type].length());

					// An unclosed marker stops parsing; the rest of the text, marker included,
					// becomes plain style-0 text with its CR LF shown as spaces.
					if (endIndex == -1)
						break;
					if (startIndex != 0) {
						String content = text.substring(0, startIndex);
						content = convertToSingleLine(content);
						userText += content;
						contents.add(content);
						contentStyles.add(styles[0]);
					}
					String content = text.substring(startIndex + types[type].length(), endIndex);
					content = convertToSingleLine(content);
					userText += content;
					contents.add(content);
					contentStyles.add(styles[type]);
					text = text.substring(endIndex + types[type].length());
					startIndex = -1;
				} else if (iconType != -1) {
					// An icon marker has no closing marker; it is replaced by one U+FFFC character
					// so the icon occupies one position in the layout.
					IconInfo iconInfo = new IconInfo();
					iconInfo.icon = icons[iconType];
					// startIndex is relative to the text not yet consumed, so adding the length of
					// userText so far gives the position in the final text: "a%icon0\r\nb" yields
					// offset 1 and userText "a", U+FFFC, "b".
					iconInfo.offset = startIndex + userText.length();
					iconInfos.add(iconInfo);
					String marker = Character.toString('\ufffc');
					String start = text.substring(0, startIndex);
					text = start + marker + text.substring(startIndex + iconTypes[iconType].length());
					startIndex = -1;
				}
			}
			// User text only
			if (text.length() != 0) {
				// Any text left after the last marker, or all of it when there is none, is added
				// as plain style 0.
				String content = convertToSingleLine(text);
				userText += content;
				contents.add(content);
				contentStyles.add(styles[0]);
			}
		}
	}

	/**
	 * Item data key under which paint stores the Rectangle of the element's main image.
	 */
	public static final String CUSTOM_TREE_ITEM_MAIN_IMAGE_BOUNDS = "com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer.TREE_ITEM_MAIN_IMAGE_BOUNDS"; //$NON-NLS-1$

	/**
	 * Pixels reserved left of the label text for the main image, used by both measure and paint.
	 */
	static final int ICON_WIDTH = 25;

	/**
	 * The span helpers strip markers 1 to 10 from the input first, so spans never nest; with color
	 * false the string is returned as given.
	 */
	public static String markupName(String string, boolean color) {
		return color ? "%1\r\n" + removeMarkup(string) + "%1\r\n" : string; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String markupDate(String string, boolean color) {
		return color ? "%2\r\n" + removeMarkup(string) + "%2\r\n" : string; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Uses style 2, the same as markupDate.
	 */
	public static String markupInaccessible(String string, boolean color) {
		return color ? "%2\r\n" + removeMarkup(string) + "%2\r\n" : string; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String markupSpecial(String string, boolean color) {
		return color ? "%3\r\n" + removeMarkup(string) + "%3\r\n" : string; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String markupBusy(String string, boolean color) {
		return color ? "%4\r\n" + removeMarkup(string) + "%4\r\n" : string; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String markupConflict(String string, boolean color) {
		return color ? "%5\r\n" + removeMarkup(string) + "%5\r\n" : string; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String markupLockedByOther(String string, boolean color) {
		return color ? "%6\r\n" + removeMarkup(string) + "%6\r\n" : string; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String markupLockedByMe(String string, boolean color) {
		return color ? "%7\r\n" + removeMarkup(string) + "%7\r\n" : string; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String markupGrayStrikeout(String string, boolean color) {
		return color ? "%8\r\n" + removeMarkup(string) + "%8\r\n" : string; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String markupBold(String string, boolean color) {
		return color ? "%9\r\n" + removeMarkup(string) + "%9\r\n" : string; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String markupDecorations(String string, boolean color) {
		return color ? "%10\r\n" + removeMarkup(string) + "%10\r\n" : string; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Icon helpers return the marker only when color is true and an empty string otherwise; the
	 * number picks the entry of icons.
	 */
	public static String markupIconIncomingChange(boolean color) {
		return color ? "%icon0\r\n" : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String markupIconIncomingChangeDisabled(boolean color) {
		return color ? "%icon1\r\n" : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String markupIconIncomingChangeNone(boolean color) {
		return color ? "%icon5\r\n" : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String markupIconOutgoingChange(boolean color) {
		return color ? "%icon2\r\n" : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String markupIconOutgoingChangeDisabled(boolean color) {
		return color ? "%icon3\r\n" : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String markupIconOutgoingChangeNone(boolean color) {
		return color ? "%icon4\r\n" : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns an empty string for null; otherwise deletes each style marker from 1 to 10, leaving
	 * "%0" and icon markers in place.
	 */
	public static String removeMarkup(String string) {
		final String substitute = ""; //$NON-NLS-1$
		if (string == null) {
			return substitute;
		}
		return string.replace("%1\r\n", substitute).replace("%2\r\n", substitute).replace("%3\r\n", substitute).replace( //$NON-NLS-1$ //$NON-NLS-2$
				"%4\r\n", substitute).replace("%5\r\n", substitute).replace("%6\r\n", substitute).replace("%7\r\n", substitute) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.replace("%8\r\n", substitute).replace("%9\r\n", substitute).replace("%10\r\n", substitute); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
