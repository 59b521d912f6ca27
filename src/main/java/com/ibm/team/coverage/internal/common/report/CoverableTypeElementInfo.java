/*
 * Holds six coverage counters for a type, each -1 until read, and moves them to and from a binary
 * stream. read skips one minor-version byte, reads six ints, then lets the superclass read its
 * data. write mirrors this, so a record written here can be read back field for field.
 */
package com.ibm.team.coverage.internal.common.report;

import java.io.DataInput;
import java.io.IOException;

/**
 * Stores coverage information for a coverable type.
 * <p><b>Warning:</b> This class is an internal API and subject to change or removal.
 */
final class CoverableTypeElementInfo extends AbstractCoverableElementInfo {

    /**
     * Stays -1 until read fills it in.
     */
    int blockCovered = -1;
    int blockTotal = -1;
    int lineCovered = -1;
    int lineTotal = -1;
    int methodCovered = -1;
    int methodTotal = -1;

    @Override
    public void read(final DataInput _input) throws IOException {

        _input.readByte(); // Ignore minor version

        // The stream order is method, block and line pairs, not the order in which the fields are
        // declared; write must keep the same order.
        methodCovered = _input.readInt();
        methodTotal = _input.readInt();
        blockCovered = _input.readInt();
        blockTotal = _input.readInt();
        lineCovered = _input.readInt();
        lineTotal = _input.readInt();

        // The superclass data follows the six counters, so this call must come after them.
        super.read(_input);
    }

    @Override
    public String toString() {

        final StringBuilder _builder = new StringBuilder(128);
        _builder.append("Type[methodCovered="); //$NON-NLS-1$

        _builder.append(methodCovered);
        _builder.append(",methodTotal="); //$NON-NLS-1$
        _builder.append(methodTotal);
        _builder.append(",blockCovered="); //$NON-NLS-1$
        _builder.append(blockCovered);
        _builder.append(",blockTotal="); //$NON-NLS-1$
        _builder.append(blockTotal);
        _builder.append(",lineCovered="); //$NON-NLS-1$
        _builder.append(lineCovered);
        _builder.append(",lineTotal="); //$NON-NLS-1$
        _builder.append(lineTotal);
        _builder.append(",pointers="); //$NON-NLS-1$

        // pointers is inherited from the superclass. The entries are joined by commas with no
        // brackets of their own, so the final ']' closes "Type[".
        for (int i = 0; i < pointers.length; i++) {
            if (i != 0) _builder.append(',');

            _builder.append(pointers[i].toString());
        }

        _builder.append(']');

        return _builder.toString();
    }

    @Override
    public void write(final IElementInfoOutput _output, final boolean _offsets) throws IOException {

        // Writes minor version 1. read skips this byte without checking its value.
        _output.writeByte(1); // Minor

        _output.writeInt(methodCovered);
        _output.writeInt(methodTotal);
        _output.writeInt(blockCovered);
        _output.writeInt(blockTotal);
        _output.writeInt(lineCovered);
        _output.writeInt(lineTotal);

        super.write(_output, _offsets);
    }
}
