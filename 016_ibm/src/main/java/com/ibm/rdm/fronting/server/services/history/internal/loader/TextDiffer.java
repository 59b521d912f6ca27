/*
 * Computes a change diff between two field values: null values become empty strings, then the pair
 * goes to the rich-text or plain-text differencer with a progress monitor that ignores progress,
 * with HTML escaping asked for on plain text.
 */
package com.ibm.rdm.fronting.server.services.history.internal.loader;

import com.ibm.rdm.fronting.server.services.history.internal.textdiff.PlainTextDifferencer;
import com.ibm.rdm.fronting.server.services.history.internal.textdiff.RichTextDifferencer;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Facade to rich/plain text differ.
 * 
 */
class TextDiffer
{
    /**
     * Arguments arrive new value first, but both differencers take the old value first, so the
     * order is swapped when calling them.
     */
    String getDiff(String newVal, String oldVal, boolean isRichText)
    {
        String diffXmlFragment = ""; //$NON-NLS-1$

        if (oldVal == null) oldVal = ""; //$NON-NLS-1$
        if (newVal == null) newVal = ""; //$NON-NLS-1$

        if (isRichText)
        {
            diffXmlFragment = RichTextDifferencer.diff(oldVal, newVal, new NullProgressMonitor());
        }
        else
        {
            // isPlainText
            diffXmlFragment = PlainTextDifferencer.diff(oldVal, newVal, new NullProgressMonitor(), true);
        }

        return diffXmlFragment;
    }

}
