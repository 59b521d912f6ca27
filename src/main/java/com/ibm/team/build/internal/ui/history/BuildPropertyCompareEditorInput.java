package com.ibm.team.build.internal.ui.history;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

/**
 * Input of a compare editor on the build properties of two items, each given as text (one property
 * a line), with an optional common ancestor text. Two inputs are equal when they compare the same
 * texts under the same labels, so that an open compare editor can be reused.
 */
public class BuildPropertyCompareEditorInput extends CompareEditorInput {

    private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

    private final String fLeftText;
    private final String fRightText;
    private final String fAncestorText;
    private final String fLeftLabel;
    private final String fRightLabel;

    /**
     * @param leftText The properties of the left side, as text.
     * @param rightText The properties of the right side, as text.
     * @param ancestorText The properties of the common ancestor, or <code>null</code> for a two-way
     *            compare.
     * @param leftLabel The name of the left side.
     * @param rightLabel The name of the right side.
     * @param configuration The compare configuration.
     */
    public BuildPropertyCompareEditorInput(String leftText, String rightText, String ancestorText,
            String leftLabel, String rightLabel, CompareConfiguration configuration) {
        super(configuration);
        fLeftText = leftText;
        fRightText = rightText;
        fAncestorText = ancestorText;
        fLeftLabel = leftLabel;
        fRightLabel = rightLabel;
    }

    protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        ITypedElement left = new PropertiesTextElement(fLeftLabel, fLeftText);
        ITypedElement right = new PropertiesTextElement(fRightLabel, fRightText);
        ITypedElement ancestor = fAncestorText == null ? null : new PropertiesTextElement(null, fAncestorText);
        int kind = fAncestorText == null ? Differencer.CHANGE : Differencer.CONFLICTING | Differencer.CHANGE;
        return new DiffNode(null, kind, ancestor, left, right);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BuildPropertyCompareEditorInput)) {
            return false;
        }
        BuildPropertyCompareEditorInput input = (BuildPropertyCompareEditorInput) other;
        return same(fLeftText, input.fLeftText) && same(fRightText, input.fRightText)
                && same(fAncestorText, input.fAncestorText) && same(fLeftLabel, input.fLeftLabel)
                && same(fRightLabel, input.fRightLabel);
    }

    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + hash(fLeftText);
        hash = 31 * hash + hash(fRightText);
        hash = 31 * hash + hash(fAncestorText);
        hash = 31 * hash + hash(fLeftLabel);
        return 31 * hash + hash(fRightLabel);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static int hash(String s) {
        return s == null ? 0 : s.hashCode();
    }

    /**
     * One side of the compare: a named, read-only text.
     */
    private static class PropertiesTextElement implements ITypedElement, IEncodedStreamContentAccessor {

        private final String fName;
        private final String fText;

        PropertiesTextElement(String name, String text) {
            fName = name;
            fText = text == null ? "" : text; //$NON-NLS-1$
        }

        public String getName() {
            return fName;
        }

        public Image getImage() {
            return null;
        }

        public String getType() {
            return ITypedElement.TEXT_TYPE;
        }

        public InputStream getContents() throws CoreException {
            try {
                return new ByteArrayInputStream(fText.getBytes(ENCODING));
            } catch (UnsupportedEncodingException e) {
                return new ByteArrayInputStream(fText.getBytes());
            }
        }

        public String getCharset() throws CoreException {
            return ENCODING;
        }
    }
}
