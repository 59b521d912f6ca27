package com.ibm.team.enterprise.zos.ref.integrity.internal;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Key factory for IBM SYstem z Common UI images.
 */
public class Images
{
    /**
     * Both fields are read from Activator.getDefault() when this class first loads, so nothing
     * here may be called before the plugin's Activator is available.
     */
    private static ImageRegistry imageRegistry = Activator.getDefault().getImageRegistry();

    /**
     * Bundle root; every icon URL is resolved relative to this entry.
     */
    private static URL installURL = Activator.getDefault().getBundle().getEntry("/");//$NON-NLS-1$  

    private Images()
    {
        // no instances
    }

    /**
     * Retrieves the image defined by the relative name.
     * The relative name is resolved as icons/&lt;name&gt;.gif
     * below the root of this plugin's bundle.
     * 
     * For example, the identifier obj16/dsdef_obj resolves to 
     * icons/obj16/dsdef_obj.gif 
     * 
     * @param imagePath path of image relative to default icon folder
     * @return the specified image
     */
    public static final Image getSpecifiedImage(String imagePath) { return getImage(imagePath); }

    /**
     * @return Image for data set definitions
     */
    public static final Image getDataSetDefinitionImage()
    {
        return getImage("obj16/dsdef_obj"); //$NON-NLS-1$
    }

    /**
     * @return Image for language definitions
     */
    public static final Image getLanguageDefinitionImage()
    {
        return getImage("obj16/langdef_obj"); //$NON-NLS-1$
    }

    /**
     * @return Image for translators
     */
    public static final Image getTranslatorImage()
    {
        return getImage("obj16/translator_obj"); //$NON-NLS-1$
    }

    /**
     * @return archived Image for data set definitions
     */
    public static final Image getDataSetDefinitionArchivedImage()
    {
        return getImage("obj16/dsdef_arch_obj"); //$NON-NLS-1$
    }

    /**
     * @return archived Image for language definitions
     */
    public static final Image getLanguageDefinitionArchivedImage()
    {
        return getImage("obj16/langdef_arch_obj"); //$NON-NLS-1$
    }

    /**
     * @return archived Image for translators
     */
    public static final Image getTranslatorArchivedImage()
    {
        return getImage("obj16/translator_arch_obj"); //$NON-NLS-1$
    }

    /**
     * Returns the requested image identified by the given key. If need be,
     * creates the image and adds it to the registry.
     * 
     * @param key identifier relative to the image base location
     * @return the image identified by the given key
     */
    private static Image getImage(String key)
    {
        // The key is the registry key. Only the first request for a key builds a descriptor, and
        // later calls reuse the cached Image. The registry owns the Image, so callers must not
        // dispose it.
        Image image = imageRegistry.get(key);
        if (image == null)
        {
            // The key (path of the icon relative to the icons folder) serves
            // both as registry identifier and as source of the file name.
            imageRegistry.put(key, getImageDescriptor(key));
            // Read back from the registry so the returned Image is the one it created and owns.
            image = imageRegistry.get(key);
        }
        return image;
    }

    /**
     * Returns the requested description. Does not attempt to record the
     * descriptor.
     * 
     * @param key identifier relative to the image base location
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String key)
    {
        ImageDescriptor imageDescriptor = primGetImageDescriptor(key);
        return imageDescriptor;
    }

    private static ImageDescriptor primGetImageDescriptor(String key)
    {
        // Stays null when the URL cannot be formed, so callers can receive a null descriptor.
        ImageDescriptor imageDescriptor = null;
        try
        {
            // Key "obj16/translator_obj" gives "icons/obj16/translator_obj.gif" under the bundle
            // root. Keys carry no extension because ".gif" is always appended.
            imageDescriptor = ImageDescriptor.createFromURL(new URL(installURL,
                    new StringBuilder("icons/").append(key).append(".gif").toString())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (MalformedURLException e)
        {
            // Nothing to do
        }
        return imageDescriptor;
    }
}
