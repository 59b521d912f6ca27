package com.ibm.team.coverage.internal.common.report;

import java.io.DataInput;
import java.io.IOException;

/**
 * Stores coverage information for a coverable unit.
 * <p><b>Warning:</b> This class is an internal API and subject to change or removal.
 */
final class CoverableUnitElementInfo extends AbstractTypeContainerElementInfo {

    /**
     * Fixed offset. Unlike the report header, the unit header has no version-dependent fields of
     * its own, so minor does not shift it.
     */
    private static final long CONTAINER_POINTER_ARRAY_OFFSET = 33;

    SourceElementInfo sourceInfo = null;

    /**
     * Gets the offset of the pointer to the container's pointer array.
     *
     * @return The offset.
     */
    long getContainerPointerArrayOffset() {
        return CONTAINER_POINTER_ARRAY_OFFSET;
    }

    @Override
    public void read(final DataInput _input) throws IOException {
        // Only the minor byte precedes the inherited fields. read discards it and write emits 3.
        _input.readByte(); // Ignore minor version
        super.read(_input);
    }

    @Override
    public String toString() {

        final StringBuilder _builder = new StringBuilder(128);
        _builder.append("Unit[typeCovered="); //$NON-NLS-1$

        _builder.append(typeCovered);
        _builder.append(",typeTotal="); //$NON-NLS-1$
        _builder.append(typeTotal);
        _builder.append(",methodCovered="); //$NON-NLS-1$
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
        _builder.append(",pointers=["); //$NON-NLS-1$

        for (int i = 0; i < pointers.length; i++) {
            if (i != 0) _builder.append(',');

            _builder.append(pointers[i].toString());
        }

        // Closes both the pointer list and the Unit bracket, unlike Report and Type, which print
        // the list without its own brackets.
        _builder.append("]]"); //$NON-NLS-1$

        return _builder.toString();
    }

    @Override
    public void write(final IElementInfoOutput _output, final boolean _offsets) throws IOException {
        _output.writeByte(3); // Minor
        super.write(_output, _offsets);
    }
}
