package com.ibm.team.repository.servlet.internal;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;

public class CountingStreamsTest {

    @Test
    public void bytesReadAreAddedToTheCounterOnceOnClose() throws IOException {
        ICounterService service = mock(ICounterService.class);
        IRangeCounter counter = mock(IRangeCounter.class);
        CountingInputStream in = new CountingInputStream(service, counter, new ByteArrayInputStream(new byte[10]));
        in.read();
        in.read(new byte[4], 0, 4);
        in.skip(2);
        verifyNoInteractions(service);
        in.close();
        in.close();
        assertEquals(7, in.getBytesTransmitted());
        verify(service, times(1)).updateCounter(counter, 7);
    }

    @Test
    public void bytesWrittenAreCountedWithoutACounter() throws IOException {
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        CountingOutputStream out = new CountingOutputStream(target);
        out.write(1);
        out.write(new byte[] { 1, 2, 3, 4, 5 }, 1, 3);
        out.close();
        assertEquals(4, out.getBytesTransmitted());
        assertEquals(4, target.size());
    }

    @Test
    public void endOfStreamIsNotCounted() throws IOException {
        CountingInputStream in = new CountingInputStream(new ByteArrayInputStream(new byte[2]));
        byte[] buffer = new byte[8];
        assertEquals(2, in.read(buffer, 0, 8));
        assertEquals(-1, in.read(buffer, 0, 8));
        assertEquals(-1, in.read());
        assertEquals(2, in.getBytesTransmitted());
    }
}
