/*
 * Builds DOM nodes or CSS class names for images described by an ImageSource. A composed source
 * becomes an OverlayImage with up to four corner overlays, and any other source becomes a plain
 * DomNodeSpriteImage. The create overloads fill omitted arguments with VOID and delegate to the
 * four-argument form, which fetches the sprite and asks it for its node.
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.CSSSpriteImage;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.DomNodeSpriteImage;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.OverlayImage;

public class Sprites extends DojoObject
{
    /**
     * A missing corner overlay gives a null sprite instead of failing.
     */
    private static DomNodeSpriteImage createDomNodeSpriteImage(ImageSource img)
    {
        if(img == null) {
            return null;
        }
        
        return new DomNodeSpriteImage(img);
    }

    /**
     * The overlay images are built here but the base image is not; it is passed as is to
     * OverlayImage along with the dimmed flag.
     */
    private static DomNodeSpriteImage createSpriteImage(ImageSource img)
    {
        if (img.isComposedImage())
        {
            return new OverlayImage(img, 
                    createDomNodeSpriteImage(img.getTopLeftOverlay()),
                    createDomNodeSpriteImage(img.getTopRightOverlay()),
                    createDomNodeSpriteImage(img.getBottomLeftOverlay()),
                    createDomNodeSpriteImage(img.getBottomRightOverlay()),                    
                    img.isDimmed());
        }

        return new DomNodeSpriteImage(img);
    }

    /**
     * The Overload overloads pass JSConstants.VOID for the arguments they omit, so the final call
     * receives undefined rather than null for them.
     */
    @Overload
    public static HTMLElement create(ImageSource imgageSource)
    {
        return create(imgageSource, JSConstants.VOID, (HTMLElement) JSConstants.VOID, (dojo.Position) JSConstants.VOID);
    }

    @Overload
    public static HTMLElement create(ImageSource imgageSource, Object attrs)
    {
        return create(imgageSource, attrs, (HTMLElement) JSConstants.VOID, (dojo.Position) JSConstants.VOID);
    }

    @Overload
    public static HTMLElement create(ImageSource imgageSource, Object attrs, HTMLElement refNode)
    {
        return create(imgageSource, attrs, refNode, (dojo.Position) JSConstants.VOID);
    }

    /**
     * Builds the sprite, calls fetch on it, and returns the node that getDomNode makes from the
     * attributes, reference node and position.
     */
    public static HTMLElement create(ImageSource imgageSource, Object attrs, HTMLElement refNode, dojo.Position position)
    {
        return createSpriteImage(imgageSource).fetch().getDomNode(attrs, refNode, position);
    }

    /**
     * Uses the CSS sprite path instead of the DOM-node path and returns only the class name.
     */
    public static String cssClassName(ImageSource imageSource)
    {
        return new CSSSpriteImage(imageSource).fetch().getCSSClassName();
    }
}
