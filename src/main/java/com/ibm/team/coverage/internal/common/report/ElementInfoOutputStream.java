/*
 * A DataOutputStream that reports its absolute file position as the starting offset plus the bytes
 * written so far. Starting at 1000 and writing one long gives 1008.
 */
package com.ibm.team.coverage.internal.common.report;

import java.io.DataOutputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.Assert;

final class ElementInfoOutputStream extends DataOutputStream implements IElementInfoOutput {
    private final long fOffset;

    ElementInfoOutputStream(OutputStream out, long offset) {
        super(out);
        Assert.isTrue(offset >= 0);
        fOffset = offset;
    }

    public long getOffset() {
        return fOffset + written;
    }
}
