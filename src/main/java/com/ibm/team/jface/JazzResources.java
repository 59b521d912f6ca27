package com.ibm.team.jface;

import com.ibm.team.jface.internal.JFacePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.DeviceResourceException;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.FormColors;
import org.osgi.framework.Bundle;

/**
 * Caches for the widgets used in the title bar
 *
 */
@SuppressWarnings("all")
public class JazzResources {
	/**
	 * Keys into the JFace color and font registries. init fills in any of them that the registry
	 * does not already hold.
	 */
	public static final String TITLE_FONT = "com.ibm.team.jface.itemview.TitleFont";
	public static final String OUTLINE_COLOR = "com.ibm.team.jface.itemview.OutlineColor";
	public static final String GRADIENT_COLOR = "com.ibm.team.jface.itemview.GradientColor";
	public static final String TITLE_COLOR = "com.ibm.team.jface.itemview.TitleColor";
	public static final String SIDEBAR_COLOR = "com.ibm.team.jface.itemview.SidebarColor";
	
	/**
	 * When this theme is current, init uses plain system list colors instead of the blended title
	 * bar colors.
	 */
	public static final String REDUCED_COLORS_THEME= "org.eclipse.ui.ide.systemDefault"; 

	private static final RGB WHITE = new RGB (255, 255, 255);
	private static final RGB BLACK = new RGB (0, 0, 0);

	/**
	 * registerPath fills the path and plugin maps together. Lookups go through the descriptor's
	 * equals and hashCode, and the synchronized wrappers let registration and lookup run on
	 * different threads.
	 */
	private static Map<ImageDescriptor, String> fgPathMap = Collections.synchronizedMap(new HashMap<ImageDescriptor, String>());
	private static Map<ImageDescriptor, String> fgPluginMap = Collections.synchronizedMap(new HashMap<ImageDescriptor, String>());
	private static Map<ImageDescriptor, URL> fgUrlMap = Collections.synchronizedMap(new HashMap<ImageDescriptor, URL>());
	/**
	 * Set only at the end of init, so every caller before then triggers init. Repeated runs do no
	 * harm because init skips keys that are already present.
	 */
	private static boolean fgInitialized;
	
	/**
	 * Fills the registry lazily first. init asks PlatformUI for the current theme, so the
	 * workbench must be running.
	 */
	public static Color getColor(String id) {
		if (!fgInitialized) {
			init();
		}
		return JFaceResources.getColorRegistry().get(id);
	}

	public static RGB getRGB(String id) {
		if (!fgInitialized) {
			init();
		}
		return JFaceResources.getColorRegistry().getRGB(id);
	}

	public static Font getFont(String id) {
		if (!fgInitialized) {
			init();
		}
		return JFaceResources.getFont(id);
	}

	/**
	 * Get the image from given {@link ResourceManager}.
	 * <p>
	 * If the image is already in {@link ResourceManager}, it is returned.
	 * <br>
	 * If the image can be created in {@code Display}, just create and return it.
	 * <br>
	 * If the image can't be created, return default image.
	 *
	 * @param mgr	{@link ResourceManager} to be used
	 * @param imageDesc	{@link ImageDescriptor} image descriptor to create image; if {@code null}, the default image is returned
	 * @param defaultImage	{@link Image} default image to return
	 * @return {@link Image} may be {@code null}
	 * 			when default image is {@code null}
	 */
	public static Image getImage(ResourceManager mgr, ImageDescriptor imageDesc, Image defaultImage) {
		// A null descriptor goes straight to the default image.
		if (imageDesc != null) {
			Object obj = mgr.find(imageDesc);
			if (obj != null) {
				return (Image)obj;
			}
			// Without a device nothing can be allocated, so the default is returned without
			// trying.
			if (mgr.getDevice() != null) {
				try {
					// A created image is counted by the manager, so it is released through the
					// manager rather than disposed directly.
					return mgr.createImage(imageDesc);
				} catch (DeviceResourceException dre) {
					JFacePlugin.log(dre);
					return defaultImage;
				}
			}
		}
		return defaultImage;
	}
	
	public static Image getImageWithDefault(ResourceManager mgr, ImageDescriptor imageDesc) {
		Object obj = mgr.find(imageDesc);
		if (obj != null) {
			return (Image) obj;
		}
		if (mgr.getDevice() != null) {
			// JFace substitutes its missing-image image when creation fails, so this method
			// returns null only when the manager has no device.
			return mgr.createImageWithDefault(imageDesc);
		}
		return null;
	}

    /**
     * Get the font from given {@link ResourceManager}.
     * <p>
     * If the font is already in {@link ResourceManager}, it is returned.
     * <br>
     * If the font can be created in {@link ResourceManager}, just create and return it.
     * <br>
     * If the font can't be created, return default.
     *
     * @param mgr		{@link ResourceManager} to be used
     * @param fontDesc	{@link FontDescriptor} font descriptor to create font, must not be {@code null}
     * @param defaultFont	{@link Font} default font to return
     * @return Font 	may be {@code null}
     * 					when default font is {@code null}
     */
	public static Font getFont(ResourceManager mgr, FontDescriptor fontDesc, Font defaultFont) {
		Object obj = mgr.find(fontDesc);
		if (obj != null) {
			return (Font)obj;
		}
		// Same order as getImage: cached value first, then creation, then defaultFont when there
		// is no device or creation fails.
		if (mgr.getDevice() != null) {
			try {
				return mgr.createFont(fontDesc);
			} catch (DeviceResourceException dre) {
				JFacePlugin.log(dre);
				return defaultFont;
			}
		}
		return defaultFont;
	}

	/**
	 * Get the color from given {@link ResourceManager}.
	 * <p>
	 * If the {@link Color} is already in {@link ResourceManager}, it is returned.
	 * <br>
	 * Otherwise, create it and return.
	 *
	 * @param mgr		{@link ResourceManager} to be used
	 * @param colorDesc	{@link ColorDescriptor} color descriptor to create color, must not be {@code null}
	 * @return Color	may be {@code null}
	 */
	public static Color getColor(ResourceManager mgr, ColorDescriptor colorDesc) {
		Object obj = mgr.find(colorDesc);
		if (obj != null) {
			return (Color)obj;
		}
		// Colors get no default. Both a missing device and a creation failure yield null.
		if (mgr.getDevice() != null) {
			try {
				return mgr.createColor(colorDesc);
			} catch (DeviceResourceException dre) {
				JFacePlugin.log(dre);
				return null;
			}
		}
		return null;
	}

	/**
	 * Get the color from given {@link ResourceManager}.
	 * <p>
	 * If the {@link Color} is already in {@link ResourceManager}, it is returned.
	 * <br>
	 * Otherwise, create it and return.
	 *
	 * @param mgr		{@link ResourceManager} to be used
	 * @param color		{@link RGB} color to create color, must not be {@code null}
	 * @return Color	may be {@code null}
	 */
	public static Color getColor(ResourceManager mgr, RGB color) {
		// Wraps the RGB in a descriptor so that the same manager cache serves
		// getColor(ResourceManager, ColorDescriptor).
		return getColor(mgr, ColorDescriptor.createFrom(color));
	}

	/**
	 * Register the path information for the given image descriptor. The image descriptor
	 * must have the same identity as the image descriptor passed to the <code>createImage</code>
	 * method. Only one path can be registered.
	 *
	 * @param id
	 *            ImageDescriptor Image descriptor, must not be <code>null</code>
	 * @param plugin
	 *            String Plugin id, must not be <code>null</code>
	 * @param path
	 *            String Plugin-based path, must not be <code>null</code>
	 */
	public static void registerPath(ImageDescriptor id, String plugin, String path) {
		// createURL and createDataURLForImageDescriptor use these entries only when both are
		// present. A later call replaces both.
		fgPluginMap.put(id, plugin);
		fgPathMap.put(id, path);
	}

	/**
	 * Register a URL for the given image descriptor. Any previous URL will be
	 * replaced. The image descriptor must have the same identity as the image
	 * descriptor passed to the <code>createImage</code> method.
	 *
	 * @param id
	 *            ImageDescriptor Image descriptor, must not be <code>null</code>.
	 * @param url
	 *            {@link URL} for icon, must not be <code>null</code>.
	 */

	public static void registerUrl(ImageDescriptor id, URL url) {
		fgUrlMap.put(id, url);
	}

	/**
	 * Create a URL for an image from an {@link ImageDescriptor}; if no image
	 * can be created, <code>null</code> is returned.
	 *
	 * @param id
	 *            ImageDescriptor Image descriptor, must not be <code>null</code>
	 * @return {@link URL} for image descriptor; may be <code>null</code>
	 */
	public static URL createURL(ImageDescriptor id) {
		//see if url is registered
		URL url = fgUrlMap.get(id);
		// A registered URL takes precedence over a registered plugin path.
		if (url != null){
			return url;
		}
		//see if plugin path is registered
		String path = fgPathMap.get(id);
		String plugins = fgPluginMap.get(id);
		if (path != null && plugins != null){
			try {
				// Resolving the plugin path copies the entry into the configuration area, so the
				// URL returned points at that copy.
				return createImageURL(plugins, path);
			} catch (IOException e) {
				return null;
			}
		}
		else{
			return null;
		}

	}

	/**
	 * Create a data URL for an image from an {@link ImageDescriptor} if the
	 * image is a url or plugin path, null otherwise
	 *
	 * @param id
	 *            ImageDescriptor Image descriptor, must not be <code>null</code>
	 * @return String containing the data of the imagedescriptor if it exists , may be <code>null</code>
	 */
	public static String createDataURLForImageDescriptor(ImageDescriptor id) {
		// see if the url is registered for the particular descriptor
		URL urlImage = fgUrlMap.get(id);
		String root = null;
		// Read failures on the registered URL are swallowed so that the plugin path below still
		// gets a try.
		if(urlImage != null){
			try {
				root = createImageDataURL(urlImage);
				return root;
			}
			catch (java.io.FileNotFoundException fe){

			}
			catch (java.io.IOException ie){

			}
		}
		
		// see if plugin path is registered
		String path = fgPathMap.get(id);
		String plugins = fgPluginMap.get(id);
		if (path != null && plugins != null) {
			try {		
				root = createImageDataURL(plugins, path);
				return root;
			} catch (IOException e) {
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Create a URL for an image contained in the plugin specified.
	 *
	 * @param pluginId
	 *            String Plugin id, must not be <code>null</code>.
	 * @param pathRelToPlugin
	 *            String Plugin-relative path, must not be <code>null</code>.
	 * @return {@link URL} for image, may be <code>null</code>.
	 * @throws IOException
	 *             if image URL cannot be resolved.
	 */
	public static URL createImageURL(String pluginId, String pathRelToPlugin) throws IOException {

		// Null when the bundle is missing or not ready, or when the path has no entry in it.
		URL rootUrl = getBundleEntryURL(pluginId, pathRelToPlugin);
		if (rootUrl != null) {
			return createImageURL(rootUrl);
		}

		return null;
	}

	/**
	 * Create the data url for an image from a file specified by a plugin id
	 * and relative path to a bundle entry URL
	 *
	 * @param pluginId
	 *            String Plugin id, must not be <code>null</code>.
	 * @param pathRelToPlugin
	 *            String Plugin-relative path, must not be <code>null</code>.
	 * @return  String containing the data of the image at that URL
	 * @throws IOException
	 *             if image URL cannot be resolved.
	 */
	public static String createImageDataURL(String pluginId, String pathRelToPlugin) throws IOException {

		URL rootUrl = getBundleEntryURL(pluginId, pathRelToPlugin);
		if (rootUrl != null) {
			return createImageDataURL(rootUrl);
		}

		return null;
	}
	/**
	 * Create a URL for an image from a bundle entry URL.
	 *
	 * @param url
	 *            {@link URL} for bundle entry.
	 * @return {@link URL}, may be <code>null</code>.
	 * @throws IOException
	 *             if image URL cannot be resolved.
	 */
	public static URL createImageURL(URL url) throws FileNotFoundException, IOException {
		// Null only when a file: URL cannot be turned into a File. Other protocols are copied into
		// the configuration area first.
		File createdFile = createFileFromURL(url);
		
		if (createdFile == null) {
			return null;
		}
		return createdFile.toURL();
	}

	/**
	 * Create a data URL for an image from a bundle entry URL.
	 *
	 * @param url
	 *            {@link URL} for bundle entry.
	 * @return String containing the data, may be <code>null</code>.
	 * @throws IOException
	 *             if image URL cannot be resolved.
	 */
	public static String createImageDataURL(URL url) throws FileNotFoundException, IOException {
		// A null file passes through, and generateDataURLFromFile then returns null.
		File createdFile = createFileFromURL(url);
		String data  =  generateDataURLFromFile(createdFile);
		return data;
	}

	/**
	 * Create the data url for an image from its file
	 *
	 * @param file	{@link File} for image cannot be null
	 * @return String containing the data
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static String generateDataURLFromFile(File file)throws FileNotFoundException, IOException{
		String encodedImageData = null;
		
		encodedImageData = encodeFiletoBase64(file);
		if(encodedImageData != null){
			String fileName = file.getName();
			// The extension is whatever follows the last dot, so "logo.png" gives
			// "data:image/png;base64,...". A name with no dot uses the whole name, because
			// lastIndexOf yields -1 and substring then starts at 0.
			String fileExtension = fileName.substring(fileName.lastIndexOf(".")+1);
			return "data:image/"+fileExtension+";base64,"+encodedImageData;
		}
		else{
			return null;
		}
	}

	/**
	 * Read the contents of the given file and encode them to Base64 format
	 *
	 * @param file	{@link File} File cannot be null
	 * @return String containing the encoded image data
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static String encodeFiletoBase64(File file)throws FileNotFoundException, IOException{
		String encodedData = null;
		if(file != null){
			// The buffer is sized from the file length, cast to int.
			byte[] imageData = new byte[(int) file.length()];
			InputStream inputStream = new FileInputStream(file);
			try{
				inputStream.read(imageData);
				encodedData = Base64.getEncoder().encodeToString(imageData);
				return encodedData;
			}
			catch (Exception e){
				// Errors while reading or encoding are printed, not rethrown, and the method
				// returns null. The stream is still closed in the finally block.
				System.out.print(e.getMessage());
			}
			finally {
				inputStream.close();
			}
		}
		return null;
	}
	
	
	/**
	 * Create the resource url  by creating the file from the bundle entry url obtained from pluginId
	 *
	 * @param pluginId
	 * @param pathRelToPlugin

	 * @return String containing the url of the resource corresponding to the file, empty if it cannot be created
	 */
	public static String createResourceURL(String pluginId, String pathRelToPlugin){
		// Returns a URL string rather than image data.
		return createResourceURL(pluginId, pathRelToPlugin, false);
	}

	
	/**
	 * Create the resource url  by creating the file from the bundle entry url obtained from pluginId with a boolean flag value
	 *
	 * @param pluginId
	 * @param pathRelToPlugin
	 * @param imageFlag if set to true the function returns the data value of the image as stream else returns the url for the file

	 * @return String containing the url or the data value of the resource corresponding to the file, may be <code>null</code>
	 */
	public static String createResourceURL(String pluginId, String pathRelToPlugin, boolean imageFlag){

		try {
			URL rootUrl = getBundleEntryURL(pluginId, pathRelToPlugin);
			if (rootUrl == null){
				// Failures return an empty string, not null. Only the data URL branch can yield
				// null.
				return "";
			}
			File createdFile = createFileFromURL(rootUrl);
			if(createdFile == null){
				return "";
			}
			if(imageFlag){    //returns the file contents in base64 encoded data
				return generateDataURLFromFile(createdFile);
			}
			else{
				URI uri = createdFile.toURI();
				String path = uri.toASCIIString();
				path = path.replaceFirst("/", "///");
				return path;
			}
		} catch (FileNotFoundException e) {
			JFacePlugin.getDefault().log("Error while creating resource URL", e);
			return "";
		} catch (MalformedURLException me) {
			JFacePlugin.getDefault().log("Error while creating resource URL", me);
			return "";
		} catch (IOException ie) {
			JFacePlugin.getDefault().log("Error while creating resource URL", ie);
			return "";
		}
		
	}

	public static String getConformingURL(URL url){
		String toStr = url.toExternalForm();
		if (toStr.startsWith("file:/"))
			return toStr.replaceFirst("/", "///");

		return toStr;
	}

	private JazzResources() {
	}

	/**
	 * Derives the gradient from the system title gradient and the list background. blend(a, b, r)
	 * weights a by r percent and b by the rest, so channels 255 and 100 at 77 give (77*255 +
	 * 23*100)/100 = 219.
	 */
	private static RGB getTitleBarGradientRGB() {
		//get the viewTitleBar part's background color, may be system-wide external color
		RGB tbBg = Display.getDefault().getSystemColor(
				SWT.COLOR_TITLE_BACKGROUND_GRADIENT).getRGB();
		//get the form's background color
		Color bg = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		RGB formBackground = bg.getRGB();

		//get the blended RGB of the above two RGBs, 77 is a magic number to decide the strength of the blending
		tbBg = FormColors.blend(formBackground, tbBg, 77);

		// use white gradient background for white form background user case
		if (JazzResources.isWhiteBackground(Display.getDefault())) {
			// On a white background, a blend that is nearly white in two channels is darkened
			// slightly. Moderately light blends are pushed toward white so the gradient stays
			// pale.
			if (FormColors.testTwoPrimaryColors(tbBg, 241, 256)) {
						tbBg = FormColors.blend(tbBg, JazzResources.BLACK, 90);
					}
			else if (FormColors.testTwoPrimaryColors(tbBg, 0, 231)) {
				if (FormColors.testAnyPrimaryColor(tbBg, 214, 231)) {
					tbBg = FormColors.blend(tbBg, JazzResources.WHITE, 95);
				}
				else if (FormColors.testAnyPrimaryColor(tbBg, 199,215)){
					tbBg = FormColors.blend(tbBg, JazzResources.WHITE, 90);
				}
			}
		} else { // use black gradient background for black form background user case
			// On any other background only colors that are light in two channels are darkened. The
			// lightest keep 20 percent against black rather than 60, so they are darkened more.
			if (FormColors.testTwoPrimaryColors(tbBg, 209, 256)) // too light
			{
				if (FormColors.testAnyPrimaryColor(tbBg, 210, 236)) {
					tbBg = FormColors.blend(tbBg, JazzResources.BLACK, 60);
				} else if (FormColors.testAnyPrimaryColor(tbBg, 235, 256)) {
					tbBg = FormColors.blend(tbBg, JazzResources.BLACK, 20);
				}
			}
		}

		// The result is an even mix of the list background and the adjusted color.
		RGB tbGbg = FormColors.blend(formBackground, tbBg, 50);

		return tbGbg;

	}

	/**
	 * Starts from the inactive title gradient. It is darkened when too light or lightened when too
	 * dark for a white background.
	 */
	private static RGB getTitleBarOutlineRGB() {
		RGB tbBorder = Display.getDefault().getSystemColor(
				SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT).getRGB();

		if (JazzResources.isWhiteBackground(Display.getDefault())) {// for white form background
			if (FormColors.testTwoPrimaryColors(tbBorder, 215, 256)) {// too light

				if (FormColors.testAnyPrimaryColor(tbBorder, 215, 226)) {
					tbBorder = FormColors.blend(tbBorder, JazzResources.BLACK,
							90);

				} else if (FormColors.testAnyPrimaryColor(tbBorder, 225, 256)) {
					tbBorder = FormColors.blend(tbBorder, JazzResources.BLACK,
							70);
				}
			} else if (FormColors.testTwoPrimaryColors(tbBorder, 0, 186)) {// too dark

				if (FormColors.testAnyPrimaryColor(tbBorder, 175, 186)) {
					tbBorder = FormColors.blend(tbBorder, JazzResources.WHITE,
							95);
				} else if (FormColors.testTwoPrimaryColors(tbBorder, 154, 176)) {

					tbBorder = FormColors.blend(tbBorder, JazzResources.WHITE,
							90);
				} else if (FormColors.testTwoPrimaryColors(tbBorder, 124, 155)) {
					tbBorder = FormColors.blend(tbBorder, JazzResources.WHITE,
							80);
				}
			}

		} else { // for black form background
			// Non-white backgrounds only get a halving toward black, and only when the color is
			// light.
			if (FormColors.testTwoPrimaryColors(tbBorder, 200, 256)) {// too light
				tbBorder = FormColors.blend(tbBorder, JazzResources.BLACK, 50);
			}

		}
		return tbBorder;
	}
	/**
	 * The title color is the list selection color, darkened: mid tones keep 80 percent and light
	 * ones 50 percent.
	 */
	private static RGB getTitleRGB() {
		RGB rgb = Display.getDefault().getSystemColor(
				SWT.COLOR_LIST_SELECTION).getRGB();

		if (FormColors.testTwoPrimaryColors(rgb, 120, 151)) {
			rgb = FormColors.blend(rgb, JazzResources.BLACK, 80);
		} else if (FormColors.testTwoPrimaryColors(rgb, 150, 256)) {
			rgb = FormColors.blend(rgb, JazzResources.BLACK, 50);
		}

		return rgb;

	}
	private static RGB getSideBarRGB() {
		// Fixed light grey, used only when the reduced colors theme is off.
		RGB  rgb = new RGB (248, 248, 248);
		return rgb;
	}
	/**
	 * Chunk size for the copy loop in createFileFromURL.
	 */
	private static final int BUFF_LEN = 4096; // 4K buffer

	private static boolean isWhiteBackground(Display display) {
		Color bg = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		// Only exact white counts. Any off-white list background takes the dark-background
		// branches.
		if (bg.getRed() == 255 && bg.getGreen() == 255 && bg.getBlue() == 255) {
			return true;
		}
		return false;

	}

	private static void init() {

		boolean useReducedColors = REDUCED_COLORS_THEME.equals(PlatformUI
				.getWorkbench().getThemeManager().getCurrentTheme().getId());

		Display display = Display.getDefault();

		// Each key is set only when absent, so values already in the registry are never
		// overwritten here.
		if (!JFaceResources.getColorRegistry().hasValueFor(GRADIENT_COLOR)) {
			if (!useReducedColors) {
				JFaceResources.getColorRegistry().put(GRADIENT_COLOR,
						getTitleBarGradientRGB());
			} else {
				JFaceResources.getColorRegistry()
				.put(GRADIENT_COLOR,
						display.getSystemColor(SWT.COLOR_LIST_BACKGROUND)
								.getRGB());
			}
		}
		if (!JFaceResources.getColorRegistry().hasValueFor(SIDEBAR_COLOR)) {
			if (!useReducedColors) {
				JFaceResources.getColorRegistry().put(SIDEBAR_COLOR,
						getSideBarRGB());
			} else {
				JFaceResources.getColorRegistry()
				.put(SIDEBAR_COLOR,
						display.getSystemColor(SWT.COLOR_LIST_BACKGROUND)
								.getRGB());
			}
		}

		if (!JFaceResources.getColorRegistry().hasValueFor(OUTLINE_COLOR)) {
			if (!useReducedColors) {
				JFaceResources.getColorRegistry().put(OUTLINE_COLOR,
						getTitleBarOutlineRGB());
			} else {
				JFaceResources.getColorRegistry()
						.put(OUTLINE_COLOR,
								display.getSystemColor(
										SWT.COLOR_LIST_SELECTION)
										.getRGB());
			}
		}

		if (!JFaceResources.getColorRegistry().hasValueFor(TITLE_COLOR)) {
			if (!useReducedColors) {
				JFaceResources.getColorRegistry().put(TITLE_COLOR, getTitleRGB());
			} else {
				JFaceResources.getColorRegistry()
						.put(TITLE_COLOR,
								display.getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB());
			}
		}

		if (!JFaceResources.getFontRegistry().hasValueFor(TITLE_FONT)) {
			// The title font is the system font with every FontData entry set to bold.
			FontData data[] = Display.getDefault().getSystemFont().getFontData();
			for (final FontData fontData : data) {
				fontData.setStyle(SWT.BOLD);
			}
			JFaceResources.getFontRegistry().put(TITLE_FONT, data);
		}

		// Set last, so an exception above leaves init to run again on the next call.
		fgInitialized = true;

	}

	//Looks up an entry in the given bundle if the bundle is resolved or active
	private static URL getBundleEntryURL(String pluginId, String pathRelToPlugin) {
		Bundle bundle = Platform.getBundle(pluginId);
		// A bundle that is only installed, or is uninstalled, yields null.
		if (!isReady(bundle)){
			return null;
		}
		URL uRL = FileLocator.find(bundle, new Path(pathRelToPlugin), null);
		return uRL;
	}

	private static File createFileFromURL(URL rootUrl) throws IOException,
			FileNotFoundException {
		File resFile;

		// file: URLs are used in place. Anything else is copied into the configuration area.
		if ("file".equals(rootUrl.getProtocol())) {
			try {
				resFile = new File(rootUrl.toURI());
			} catch (URISyntaxException e) {
				JFacePlugin.log(e);
				return null;
			} catch (IllegalArgumentException e) {
				// the URI cannot be converted to a file
				JFacePlugin.log(e);
				return null;
			}
		} else {
			Path rel = new Path(rootUrl.getFile());
			// The cache name is host plus last path segment: host "h" with "/icons/a.gif" gives
			// "h_a.gif". Two entries sharing host and file name map to one cache file.
			String fileName = rootUrl.getHost() + "_" + rel.lastSegment();
			resFile = new File(getRootURL().append(fileName).toOSString());
		}

		// An existing file is reused as is and never refreshed from the URL.
		if (!resFile.exists()) {
			InputStream is = rootUrl.openStream();
			FileOutputStream fos = new FileOutputStream(resFile);
			byte[] buf = new byte[JazzResources.BUFF_LEN];
			int readCount = 0;

			try {
				// Copies in BUFF_LEN chunks. Both streams are closed even if the copy fails.
				while ((readCount = is.read(buf, 0, JazzResources.BUFF_LEN)) != -1) {
					fos.write(buf, 0, readCount);
				}
			} finally {
				is.close();
				fos.close();
			}
		}
		return resFile;
	}

	public static File createFile(String pluginId, String pathRelToPlugin,
			byte[] data) throws IOException, FileNotFoundException,
			MalformedURLException {

		// This resolves the bundle entry and copies it into the configuration area before the
		// check below.
		IPath configPath = getFilePathFromConfigArea0(pluginId, pathRelToPlugin);
		String filePath = configPath != null ? configPath.toOSString() : null;
		if (filePath != null) {
			File resFile = new File(filePath);
			// data is written only when no file exists at that path. An existing file is returned
			// unchanged.
			if (!resFile.exists()) {
				FileOutputStream fos = new FileOutputStream(resFile);

				try {
					fos.write(data, 0, data.length);
				} catch (IOException ioe) {
					throw ioe;
				} finally {
					fos.close();
				}
			}
			return resFile;
		} else {
			return null;
		}
	}

	private static IPath getFilePathFromConfigArea0(String pluginId,
			String relPath) {
		URL rootUrl = getBundleEntryURL(pluginId, relPath);

		if (rootUrl == null) {
			return null;
		}

		try {
			File file = createFileFromURL(rootUrl);
			if (file == null) {
				return null;
			}
			IPath filePath = new Path(file.getAbsolutePath());
			return filePath;
		} catch (FileNotFoundException e) {
			// Errors are logged and reported as null.
			JFacePlugin.getDefault().log("Error while creating file from URL",e);
		} catch (IOException e) {
			JFacePlugin.getDefault().log("Error while creating file from URL",e);
		}

		return null;
	}

	public static IPath getFilePathFromConfigArea(String plugin, String relPath) {
		// Naming differs from createFileFromURL: plugin "p" with "icons/a.gif" gives
		// "<root>/p_icons/a.gif", so the slash becomes a subdirectory.
		return getRootURL().append(
				plugin + "_" + relPath);
	}

	/**
	 * Create an image descriptor from a resource inside a plugin.
	 *
	 * @param pluginId	a plugin id, must not be <code>null</code>
	 * @param relPath	a relative path to a resource inside given plugin
	 *
	 * @return ImageDescriptor or null if the image is missing
	 */
	public static ImageDescriptor getImageDescriptorFromFileCache(String pluginId, String relPath) {
		ImageDescriptor imgDesc = null;

		URL url = getBundleEntryURL(pluginId, relPath);

		if (url == null) {
			return null;
		}

		try {
			File file = createFileFromURL(url);

			// file: URLs are not copied, so a missing file here yields null.
			if (!file.exists()) {
				return imgDesc;		// imgDesc is null
			}

			url = file.toURL();
			imgDesc = ImageDescriptor.createFromURL(url);
			if (imgDesc == null) {
				return imgDesc;
			}

			// Registering the file URL lets createURL and createDataURLForImageDescriptor find
			// this descriptor later.
			registerUrl(imgDesc, url);

		} catch (MalformedURLException murle) {
		} catch (IOException ioe) {
	    }

		// URL and IO errors are swallowed. If one occurs before the descriptor is created, the
		// result is null.
		return imgDesc;
	}

	public static IPath getRootURL() {

		// The cache root is the configuration location plus "com.ibm.team.jface". mkdir creates
		// only that last level.
		IPath path = new ConfigurationScope().getLocation();
		path = path.append("com.ibm.team.jface");

		File rootDir = new File(path.toOSString());
		if (!rootDir.exists()) {
			rootDir.mkdir();
		}
		return path;
	}

	private static boolean isReady(Bundle bundle) {
		if (bundle == null) {
			return false;
		}
		// Any of these states lets the bundle's entries be looked up.
		if ((bundle.getState() & (Bundle.ACTIVE | Bundle.RESOLVED | Bundle.STARTING | Bundle.STOPPING)) != 0) {
			return true;
		}
		return false;
	}

}
