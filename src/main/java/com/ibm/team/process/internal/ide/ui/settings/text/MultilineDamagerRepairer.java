/*
 * Damager-repairer that reports the whole partition as damaged on any edit, so a multi-line
 * partition is rescanned and recolored as a unit rather than only from the changed line.
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;

public class MultilineDamagerRepairer extends DefaultDamagerRepairer {

    public MultilineDamagerRepairer(ITokenScanner scanner, TextAttribute defaultTextAttribute) {
        super(scanner);
        setDefaultTextAttribute(defaultTextAttribute);
    }

    public MultilineDamagerRepairer(ITokenScanner scanner) {
        super(scanner);
    }

    public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event, boolean documentPartitioningChanged) {
        // The event offsets are ignored; the damage is always the full partition.
        return partition;
    }

    public void setDefaultTextAttribute(TextAttribute defaultTextAttribute) {
        // Sets the inherited DefaultDamagerRepairer field used to color text the scanner returns
        // no attribute for.
        fDefaultTextAttribute = defaultTextAttribute;
    }
}
