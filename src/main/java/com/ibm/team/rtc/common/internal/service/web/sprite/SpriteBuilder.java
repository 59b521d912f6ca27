/*
 * Packs small images into one PNG sprite and a JSON map that tells clients where each image lies
 * inside it. Callers call addImage repeatedly and then buildSprite. Oversized images are dropped,
 * and images that ImageRectangle judges equal share one rectangle, whose data lists every
 * (context, path) that uses it. The no-argument buildSprite derives an eTag from the images'
 * hashes and then lays them out with SpriteImageCreator. It writes the sprite to a temporary PNG
 * and builds the map grouped by bundle name. A list passed to the constructor is used directly as
 * fImages and not copied.
 */
package com.ibm.team.rtc.common.internal.service.web.sprite;

import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.rtc.common.internal.service.web.sprite.layout.ImageRectangle;
import com.ibm.team.rtc.common.internal.service.web.sprite.layout.SpriteImageCreator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

public class SpriteBuilder {

    private final List<ImageRectangle> fImages;
    /**
     * When true, every imagePath written into the mapping gets the sprite's eTag appended.
     */
    private final boolean fImmutableImageContent;
    public static class SpriteImage {
        final String eTag;
        final boolean immutableImageContent;
        final File pngFile; // The image sprite
        final JSONObject mappingData; // Mapping from image URIs to sprite
        final Set<String> ids;

        /*
         * The eTag identifies the set of images that are part of this sprite.
         */
        SpriteImage(String eTag, boolean immutableImageContent, File pngFile, JSONObject mappingData, Set<String> ids) {
            this.eTag = eTag;
            this.immutableImageContent = immutableImageContent;
            this.pngFile = pngFile;
            this.mappingData = mappingData;
            this.ids = ids;
        }

        /**
         * exists reports whether the temporary PNG is still on disk, and destroy deletes that
         * file.
         */
        public boolean exists() {
            return pngFile.exists();
        }

        public void destroy() {
            pngFile.delete();
        }


    }

    static class ContextInfo {
        final String name; // Name of the bundle that contains this image
        final String alias;  // The bundle alias name if defined
        final String imagePath; // Image URI prefix, can be absolute URI like http://... or can be relative
        final boolean allowBigSprites;
        ContextInfo(String name, String alias, String imagePath, boolean allowBigSprites) {
            this.name = name;
            this.alias = alias;
            this.imagePath = imagePath;
            this.allowBigSprites = allowBigSprites;
        }
    }

    static class WebBundleImageInfo {
        final ContextInfo context; // Context of the bundle (name+imagePath) that contains this image
        final String path; // Image URI suffix
        WebBundleImageInfo(ContextInfo context, String path) {
            this.context = context;
            this.path = path;
        }

    }

    public SpriteBuilder(boolean immutableImageContent){
        this(immutableImageContent, new ArrayList<ImageRectangle>());
    }

    public SpriteBuilder(boolean immutableImageContent, List<ImageRectangle> images) {
        fImages = images;
        fImmutableImageContent = immutableImageContent;
    }

    public void addImage(ContextInfo context, String path, BufferedImage img) {
        // Images may be at most 20 pixels on each side, or 64 when the context allows big sprites;
        // for example, a 32x16 image is kept only with big sprites. Larger images are skipped
        // without notice and so never appear in the sprite or the mapping.
        int maxSize = context.allowBigSprites ? 64 : 20;
        if (img.getWidth() <= maxSize && img.getHeight() <= maxSize) {
            List<WebBundleImageInfo> currentInfos = new ArrayList<WebBundleImageInfo>();
            WebBundleImageInfo currentInfo = new WebBundleImageInfo(context, path);
            currentInfos.add(currentInfo);
            ImageRectangle currentImgRectangle = new ImageRectangle(img, currentInfos);
            // A linear scan, so adding n images costs on the order of n squared comparisons.
            for (ImageRectangle imgRectangle : fImages) {
                if (imgRectangle.imgsAreEqual(currentImgRectangle)) {
                    // The cast relies on every rectangle in fImages carrying a List of
                    // WebBundleImageInfo as its data, as addImage creates it; this also applies to
                    // rectangles passed to the constructor.
                    @SuppressWarnings("unchecked")
                    List<WebBundleImageInfo> infos = (List<WebBundleImageInfo>) imgRectangle.getData();
                    infos.add(currentInfo);
                    return;
                }
            }
            fImages.add(currentImgRectangle);
        }
    }

    public SpriteImage buildSprite() {
        MessageDigest md = null;
        try {
            // Every Java platform is required to provide MD5, so the catch below is not expected
            // to run.
            md = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        md.reset();
        // The hashes are combined in list order, so the same images added in a different order
        // give a different eTag.
        for (ImageRectangle img : fImages) {
            md.update(img.getImgHash());
        }
        byte[] combinedHash = md.digest();
        String etag = ""; //$NON-NLS-1$
        // Each byte becomes two lowercase hex digits, so a 16-byte MD5 digest gives a 32-character
        // eTag.
        for (int i = 0; i < combinedHash.length; i++) {
            etag += String.format("%02x", combinedHash[i]);  //$NON-NLS-1$
        }
        return buildSprite(etag);
    }

    public SpriteImage buildSprite(String eTag) {
        SpriteImageCreator spriteCreator = new SpriteImageCreator();
        // The layout step sets each rectangle's deltaX and deltaY, which the mapping reads below,
        // so it must run first.
        SpriteImageCreator.SpriteInfo spriteInfo = spriteCreator.process(fImages);
        File pngFile;
        try {
            pngFile = File.createTempFile("sprite", ".png"); //$NON-NLS-1$ //$NON-NLS-2$
            // The file is deleted on JVM exit if destroy has not removed it earlier.
            pngFile.deleteOnExit();
            // With no layout image, the temporary file stays empty.
            if (spriteInfo.getImg() != null) {
                ImageIO.write(spriteInfo.getImg(), "png", pngFile); //$NON-NLS-1$
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        JSONObject mappingData = new JSONObject();
        Set<String> ids = new HashSet<String>(3);
        for (ImageRectangle img : fImages) {
            @SuppressWarnings("unchecked")
            List<WebBundleImageInfo> infos = (List<WebBundleImageInfo>) img.getData();
            for (WebBundleImageInfo info : infos) {
                String imagePath = info.context.imagePath;
                // For example, an imagePath of "/img?b=x" becomes "/img?b=x&etag=" followed by the
                // eTag.
                if (fImmutableImageContent) {
                    imagePath += "&etag=" + eTag; //$NON-NLS-1$
                }
                // Entries are grouped by bundle name. The first image seen for a name fixes that
                // group's imagePath and contexts, and later images with the same name only add to
                // its images.
                JSONObject contextInfo = (JSONObject) mappingData.get(info.context.name);
                if (contextInfo == null) {
                    contextInfo = new JSONObject();
                    JSONArray contexts = new JSONArray();
                    contexts.add(info.context.name);
                    // ids collects every bundle name and alias that appears in the mapping.
                    ids.add(info.context.name);
                    if(info.context.alias != null) {
                        contexts.add(info.context.alias);
                        ids.add(info.context.alias);
                    }
                    contextInfo.put("contexts", contexts); //$NON-NLS-1$
                    contextInfo.put("images", new JSONObject()); //$NON-NLS-1$
                    contextInfo.put("imagePath", imagePath); //$NON-NLS-1$
                    mappingData.put(info.context.name, contextInfo);
                }
                // Width and height come from the rectangle and x and y are its offset in the
                // sprite, so all paths sharing a duplicate image get the same coordinates.
                JSONObject imageInfo = new JSONObject();
                imageInfo.put("w", img.getSize().getWidth()); //$NON-NLS-1$
                imageInfo.put("h", img.getSize().getHeight()); //$NON-NLS-1$
                imageInfo.put("x", img.getDeltaX()); //$NON-NLS-1$
                imageInfo.put("y", img.getDeltaY()); //$NON-NLS-1$
                JSONObject imgs = (JSONObject) contextInfo.get("images"); //$NON-NLS-1$
                // A repeated path within the same bundle name overwrites the earlier entry.
                imgs.put(info.path, imageInfo);
            }
        }
        return new SpriteImage(eTag, fImmutableImageContent, pngFile, mappingData, ids);
    }

}
