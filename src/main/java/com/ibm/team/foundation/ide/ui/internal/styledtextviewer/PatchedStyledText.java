package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import com.ibm.team.foundation.ide.ui.internal.FoundationIDEUIPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A StyledText that, when running on SWT 3.3 with word wrap in use, computes
 * its size itself, reading the private state of StyledText by reflection.
 */
public class PatchedStyledText extends StyledText {
    private static final int DEFAULT_WIDTH = 64;
    private static final int DEFAULT_HEIGHT = 64;
    /**
     * IS_33 is computed once, when the class loads, from the Bundle-Version header of the
     * org.eclipse.swt bundle. Only a String value starting with "3.3" turns on the reflective
     * sizing; any other value, or no value, leaves StyledText's own computeSize in use.
     */
    private static final boolean IS_33;
    static {
        Object version = Platform.getBundle("org.eclipse.swt").getHeaders().get("Bundle-Version");
        IS_33 = version instanceof String && ((String)version).startsWith("3.3");
    }

    public PatchedStyledText(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Returns a point describing the receiver's ideal size.
     * The x coordinate of the result is the ideal width of the receiver.
     * The y coordinate of the result is the ideal height of the receiver.
     * <p>
     * The <em>ideal</em> size is the width and height of the receiver that
     * is best for displaying all of the text with as few line wraps as
     * possible (the width) and least number of lines required (the height).
     * </p>
     *
     * @param wHint the width hint (can be <code>SWT.DEFAULT</code>)
     * @param hHint the height hint (can be <code>SWT.DEFAULT</code>)
     * @param changed whether or not the cache should be flushed first
     * @return the ideal size
     *
     * @exception SWTException <ul>
     *		<li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
     * </ul>
     * @exception SWTError <ul>
     *		<li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that
     *			created the receiver</li>
     * </ul>
     */
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Any failure of the reflective path, such as a missing private field or method or an
        // unexpected type, surfaces here as an exception. It is logged and StyledText computes the
        // size instead, so callers always get a result.
        if (IS_33 && getWordWrap()) {
            try {
                return computeSize2(wHint, hHint, changed);
            } catch (Exception x) {
                FoundationIDEUIPlugin.getDefault().log(x.getLocalizedMessage(), x);
                return super.computeSize(wHint, hHint, changed);
            }
        } else {
            return super.computeSize(wHint, hHint, changed);
        }
    }

    private Point computeSize2(int wHint, int hHint, boolean changed) {
        
        checkWidget ();
        int lineCount = 1;
        if ((getStyle() & SWT.SINGLE) == 0) {
            lineCount = getContent().getLineCount();
        }

        int width = 0, height = 0;
        // Lines are laid out only if at least one hint is SWT.DEFAULT. When both hints are given,
        // they replace any measured size anyway.
        if (wHint == SWT.DEFAULT || hHint == SWT.DEFAULT) {
            Display display = getDisplay();
            int clientHeight = display.getClientArea().height;
            for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                TextLayout layout = getTextLayout(lineIndex);
                int wrapWidth = layout.getWidth();
                if (getWordWrap()) {
                    // TextLayout rejects a width of 0, so a zero hint becomes 1. SWT.DEFAULT (-1)
                    // passes through and lays the line out unwrapped.
                    layout.setWidth(wHint == 0 ? 1 : wHint);
                }
                Rectangle rect = layout.getBounds();
                height += rect.height;
                width = Math.max(width, rect.width);
                // The layout belongs to the renderer. Its previous width is restored before it is
                // handed back through disposeTextLayout, so measuring leaves it as it was found.
                layout.setWidth(wrapWidth);
                disposeTextLayout(layout);
                // stop if size exceeds client area height
                if (isFixedLineHeight2() && height > clientHeight) break;
            }
            // With fixed line heights the total is recomputed from lineCount, so the early break
            // above only limits which lines contribute to the width. For example, 200 lines at 15
            // pixels give 3000.
            if (isFixedLineHeight2()) height = lineCount * getLineHeight();
        }
        // An empty measurement, or no measurement at all, falls back to 64 by 64 before the
        // explicit hints are applied.
        if (width == 0) width = PatchedStyledText.DEFAULT_WIDTH;
        if (height == 0) height = PatchedStyledText.DEFAULT_HEIGHT;
        if (wHint != SWT.DEFAULT) width = wHint;
        if (hHint != SWT.DEFAULT) height = hHint;
        
        // Trim adds both margins plus the caret width horizontally and both margins vertically.
        // For example, margins 2+2 and a 1-pixel caret turn a width of 100 into 105 before
        // computeTrim adds the widget border.
        int wTrim = getLeftMargin2().intValue() + getRightMargin2().intValue() + getCaretWidth2();
        int hTrim = getTopMargin2().intValue() + getBottomMargin2().intValue();
        Rectangle rect = computeTrim(0, 0, width + wTrim, height + hTrim);
        return new Point(rect.width, rect.height);
        
    }

    /**
     * "renderer" is a private field of StyledText. The method is then looked up on the renderer's
     * own class.
     */
    private TextLayout getTextLayout(int lineIndex) {
        Object renderer = get("renderer");
        return (TextLayout)call(renderer, "getTextLayout", int.class, lineIndex);
    }
    
    private void disposeTextLayout(TextLayout layout) {
        Object renderer = get("renderer");
        call(renderer, "disposeTextLayout", TextLayout.class, layout);
    }

    private Integer getTopMargin2() {
        return (Integer)get("topMargin");
    }

    private Integer getBottomMargin2() {
        return (Integer)get("bottomMargin");
    }

    private Integer getRightMargin2() {
        return (Integer)get("rightMargin");
    }

    private Integer getLeftMargin2() {
        return (Integer)get("leftMargin");
    }

    /**
     * A text without a caret adds no caret width.
     */
    private int getCaretWidth2() {      
        Caret caret = getCaret();
        if (caret == null) {
            return 0;
        }
        Point caretSize= caret.getSize();
        return caretSize.x;     
    }
    
    private boolean isFixedLineHeight2() {
        return ((Boolean)get("fixedLineHeight")).booleanValue();
    }
    
    /**
     * getDeclaredMethod searches only the runtime class of the object, not its superclasses. Every
     * reflective failure, including an exception thrown by the invoked method, is rethrown as
     * IllegalStateException, which computeSize catches.
     */
    private Object call(Object object, String method, Class<?> argumentType, Object argument) {
        try {
            Method accessor = object.getClass().getDeclaredMethod(method, argumentType);
            accessor.setAccessible(true);
            return accessor.invoke(object, argument);
        } catch (SecurityException x) {
            throw new IllegalStateException(x);
        } catch (NoSuchMethodException x) {
            throw new IllegalStateException(x);
        } catch (IllegalArgumentException x) {
            throw new IllegalStateException(x);
        } catch (IllegalAccessException x) {
            throw new IllegalStateException(x);
        } catch (InvocationTargetException x) {
            throw new IllegalStateException(x);
        }
    }
    
    /**
     * Fields are looked up on StyledText itself, not on this subclass. Primitive fields come back
     * boxed, hence the Integer and Boolean casts in the callers.
     */
    private Object get(String field) {
        try {
            Field accessor = StyledText.class.getDeclaredField(field);
            accessor.setAccessible(true);
            return accessor.get(this);
        } catch (SecurityException x) {
            throw new IllegalStateException(x);
        } catch (NoSuchFieldException x) {
            throw new IllegalStateException(x);
        } catch (IllegalArgumentException x) {
            throw new IllegalStateException(x);
        } catch (IllegalAccessException x) {
            throw new IllegalStateException(x);
        }
    }

}
