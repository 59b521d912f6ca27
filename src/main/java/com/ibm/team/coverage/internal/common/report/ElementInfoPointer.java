/*
 * A named reference to another record in the report file, stored as a modified-UTF name followed
 * by an 8-byte offset. read interns the name and rejects a negative offset. write throws on a
 * negative offset only when writingTable is true, and otherwise writes it as is. The default -1
 * marks an offset not yet set.
 */
package com.ibm.team.coverage.internal.common.report;

import com.ibm.team.coverage.internal.common.CoverageMessages;

import java.io.DataInput;
import java.io.IOException;

final class ElementInfoPointer implements IElementInfo {
    String name = null;
    long offset = -1;

    public void read(DataInput in) throws IOException {
        name = in.readUTF().intern();
        offset = in.readLong();

        if (offset < 0) {
            throw new IOException(CoverageMessages.getString("ElementInfoPointer_0")); //$NON-NLS-1$
        }
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Pointer[offset="); //$NON-NLS-1$
        builder.append(offset);
        builder.append(",name=\""); //$NON-NLS-1$
        builder.append(name);
        builder.append("\"]"); //$NON-NLS-1$

        return builder.toString();
    }

    public void write(IElementInfoOutput out, boolean writingTable) throws IOException {
        out.writeUTF(name);

        // Outside table writing, a negative offset is written unchanged instead of being rejected.
        if (writingTable && offset < 0) {
            throw new IOException(CoverageMessages.getString("ElementInfoPointer_0")); //$NON-NLS-1$
        }

        out.writeLong(offset);
    }
}
