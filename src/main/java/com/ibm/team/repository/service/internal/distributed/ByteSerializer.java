/*
 * Serializes a byte array by writing its bytes unchanged to the output stream. A null value is
 * written as the UTF-8 text null.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.juno.core.annotation.Produces;
import com.ibm.juno.core.serializer.OutputStreamSerializer;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.serializer.SerializerContext;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

@SuppressWarnings("deprecation")
@Produces("application/octet-stream")
public class ByteSerializer extends OutputStreamSerializer {

    protected void doSerialize(Object roa, OutputStream os, SerializerContext ctx) throws IOException, SerializeException {
        // The null check comes before the cast, so null produces text output instead of an empty
        // body.
        if (roa == null) {
            os.write("null".getBytes(Charset.forName("UTF-8"))); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            // Any non-null value that is not a byte array fails here with a ClassCastException.
            byte[] buff = (byte[]) roa;
            os.write(buff);
        }

    }
}
