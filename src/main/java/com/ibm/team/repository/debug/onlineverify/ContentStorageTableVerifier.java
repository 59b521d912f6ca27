/*
 * Checks every row of the CONTENT_STORAGE table by recomputing the content's decompressed size,
 * stored size and hash and comparing them with the values recorded in the row. extractRow picks
 * one of three strategies for each row: delta-compressed content is read through the content
 * service, large content is streamed and evaluated at once, and smaller content is kept as bytes
 * and evaluated later when processRow asks for the values. Failures during eager evaluation are
 * captured in a row object and rethrown when processRow asks for the values, so each row problem
 * is returned as a WARNING status and the scan continues.
 */
package com.ibm.team.repository.debug.onlineverify;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashComputingInputStream;
import com.ibm.team.repository.common.utils.UnsynchronizedByteArrayInputStream;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.input.CountingInputStream;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ContentStorageTableVerifier extends AbstractTableVerifier<ContentStorageTableVerifier.ContentStorageRow> {

    /**
     * COMPRESSION_METHOD values that calculateValues can read: RAW content is hashed as it is,
     * GZIP content is inflated first, and any other value makes the row fail verification.
     */
    private static final int RAW = 0;

    private static final int GZIP = 2;

    /**
     * Used only for delta-compressed rows, which are read through this service rather than decoded
     * from the column bytes.
     */
    private final IContentService contentService;

    public ContentStorageTableVerifier(IMappingService mappingService, IContentService contentService, boolean fixMode) {
        super(mappingService, fixMode);
        this.contentService = contentService;
    }

    @Override
    protected String getDescription() {
        return "CONTENT_STORAGE table";
    }

    @Override
    protected String getResultCountQuery() {
        return "select count(*) from {REPOSITORY.CONTENT_STORAGE S}";
    }

    @Override
    protected String getQuery() throws TeamRepositoryException {
        // Column order matters: extractRow and ContentStorageRow read columns 1 to 9 by position.
        // The left outer join keeps rows whose owner type has no ALL_TYPES entry, leaving
        // ITEM_TYPE null.
        return "select {S.UUID}, {S.OWNER_ITEM_UUID}, {T.ITEM_TYPE}, {S.DELTA_PARENT}, {S.FILE_SIZE}, {S.COMPRESSION_METHOD}, {S.CONTENT_HASH_CODE}, {S.STORED_LENGTH}, {S.CONTENT_BYTES}"
                + " from {REPOSITORY.CONTENT_STORAGE S}"
                + " left outer join {REPOSITORY.ALL_TYPES T} on {S.owner_item_type_dbid} = {T.DBID}";
    }

    @Override
    protected ContentStorageRow extractRow(ResultSet rs) throws SQLException {
        final String uuid = rs.getString(1);
        final String deltaParent = rs.getString(4);
        final int compressionMethod = rs.getInt(6);
        final long storedLength = rs.getLong(8);

        // Content larger than a tenth of the max heap is streamed and evaluated right away instead of being held in memory
        long max = Runtime.getRuntime().maxMemory();
        // With a 4 GB maximum heap, maxContent is about 410 MB, so a row storing 500 MB is
        // streamed while a 300 MB row is loaded into a byte array.
        long maxContent = max / 10;

        if (deltaParent != null) { // delta compressed content is read through the content service
            try {
                // Any failure, including one from the content service, is stored in an
                // ExceptionThrowingResult so that processRow reports it against this row.
                return new EagerResult(rs, calculateValuesForDeltaCompressedRow(rs, uuid));
            } catch (Exception e) {
                return new ExceptionThrowingResult(rs, e);
            }
        } else if (storedLength > maxContent) {
            InputStream binaryStream = rs.getBinaryStream(9);
            if (binaryStream == null) {
                // A null column is treated as empty content, which gives a computed size and
                // stored length of 0.
                binaryStream = new UnsynchronizedByteArrayInputStream(new byte[0]);
            }
            try {
                // The bytes are not kept, so a corrupt gzip trailer found here cannot be retried
                // and is reported as not easily repairable.
                return new EagerResult(rs, calculateValues(uuid, compressionMethod, binaryStream));
            } catch (Exception e) {
                return new ExceptionThrowingResult(rs, e);
            } finally {
                try {
                    binaryStream.close();
                } catch (IOException e) {
                    // Nothing useful can be done if closing fails
                }
            }
        } else {
            byte[] bytes = rs.getBytes(9);
            if (bytes == null) {
                bytes = new byte[0];
            }
            // Evaluation is deferred to LazyResult, which keeps the bytes so that it can retry
            // with modified trailer bytes.
            return new LazyResult(rs, bytes);
        }
    }

    /**
     * Computes the stored length by draining the raw column stream, and the content size and hash
     * by reading the decompressed content from the content service. The column stream is fully
     * read and closed before the content service is called.
     */
    private CalculatedValues calculateValuesForDeltaCompressedRow(ResultSet rs, final String uuid) throws SQLException, IOException,
            TeamRepositoryException {

        InputStream binaryStream = rs.getBinaryStream(9);
        if (binaryStream == null) {
            binaryStream = new UnsynchronizedByteArrayInputStream(new byte[0]);
        }

        long buffer; // Read and discard the rs stream, because we are using IContentService.getWithReceiver() to read the real content below
        final long storedSize;
        try {
            byte[] bytes = new byte[500];
            long total = 0;
            // read returns the number of bytes it read, so a 1200-byte column read in chunks of
            // 500, 500 and 200 leaves total at 1200.
            while ((buffer = binaryStream.read(bytes)) != -1) {
                total += buffer;
            }
            storedSize = total;
        } finally {
            binaryStream.close();
        }

        // A one-element array is used because the anonymous receiver cannot assign to a local
        // variable. The method returns whatever receiveContent stored there.
        final CalculatedValues[] values = new CalculatedValues[1];

        // Use the content service to get a correctly decompressing stream instead of reading the raw column via JDBC.
        contentService.getWithReceiver(uuid, new IDirectWritingContentService.ITeamContentReceiver() {

            @Override
            public void receiveContent(TeamContent tc) throws IOException, InternalRepositoryException {
                HashComputingInputStream hcis = new HashComputingInputStream(tc.getInputStream());
                try {

                    // Read and discard
                    byte[] bytes = new byte[500];
                    while (hcis.read(bytes) != -1) {
                    }
                    // Size and hash are taken only after the stream is drained, so they cover the
                    // whole decompressed content.
                    values[0] = new CalculatedValues(hcis.getContentSize(), storedSize, hcis.getHash());
                } finally {
                    hcis.close();
                }
            }
        });

        return values[0];
    }

    /**
     * CountingInputStream counts the bytes read from the column, which becomes the stored length.
     * HashComputingInputStream over the decompressed stream gives the content size and hash. For a
     * 100-byte gzip body that inflates to 1000 bytes, the result is fileSize 1000 and storedLength
     * 100.
     */
    private static CalculatedValues calculateValues(String uuid, int compressionMethod, InputStream storageStream) throws Exception {

        CountingInputStream cis = new CountingInputStream(storageStream);

        InputStream is;
        if (compressionMethod == RAW) {
            is = cis;
        } else if (compressionMethod == GZIP) {
            is = new GZIPInputStream(cis);
        } else {
            // The counting stream is closed here because no HashComputingInputStream exists yet
            // for the finally block to close.
            cis.close();
            // Failure of calculateValues() will be added as a problem with the row
            throw new TeamRepositoryException(NLS.bind("The content with UUID ''{0}'' could not be verified because it uses an unsupported compression method ({1})",
                uuid, compressionMethod));
        }
        HashComputingInputStream hcis = new HashComputingInputStream(is);
        try {
            byte[] bytes = new byte[500];
            try {
                while (hcis.read(bytes) != -1) {
                }
            } catch (IOException exp) {
                // A corrupt gzip trailer is reported separately so that it can be checked for repair
                if ("Corrupt GZIP trailer".equals(exp.getMessage()))
                    throw new CorruptGzipTrailerException();
                throw exp;
            }
        } finally {
            hcis.close();
        }
        return new CalculatedValues(hcis.getContentSize(), cis.getCount(), hcis.getHash());
    }

    private String getContentRowDetailsForLogging(ContentStorageRow r) {
        return NLS.bind("uuid = ''{0}'', owning ItemId = ''{1}'', and owning item type = ''{2}''", r.uuid, r.ownerItemId, r.ownerItemType);
    }

    @Override
    protected IStatus processRow(ContentStorageRow rs, IRdbRepositoryDataMediator rrdm) throws SQLException {
        // The two gzip trailer exceptions must be caught before the generic Exception, or they
        // would be reported without the repair hint. Only the first mismatch is reported, checked
        // in the order file size, stored length, hash.
        CalculatedValues cvs;
        try {
            cvs = rs.getCalculatedValues();
        } catch (RepairableCorruptGzipTrailerException e) {
            return StatusUtils.createStatus(IStatus.WARNING, //
                "An error occurred while trying to calculate the size and hashcode of the CONTENT_STORAGE row with {0} because the gzip trailer was corrupt and can be repaired by setting the last two bytes to 0", //
                getContentRowDetailsForLogging(rs));
        } catch (CorruptGzipTrailerException e) {
            return StatusUtils.createStatus(IStatus.WARNING, //
                "An error occurred while trying to calculate the size and hashcode of the CONTENT_STORAGE row with {0} because the gzip trailer was corrupt and is not easily repairable", //
                getContentRowDetailsForLogging(rs));
        } catch (Exception e) {
            return StatusUtils.createStatus(IStatus.WARNING, //
                "An error occurred while trying to calculate the size and hashcode of the CONTENT_STORAGE row with {0}", //
                e, getContentRowDetailsForLogging(rs));
        }
        // fileSize is the decompressed length; storedLength is the number of bytes read from the
        // column, including for delta rows.
        if (rs.fileSize != cvs.fileSize)
            return StatusUtils.createStatus(IStatus.WARNING, //
                "The CONTENT_STORAGE row with {0} claimed to be {1} bytes in size, but the actual content was {2} bytes long", //
                getContentRowDetailsForLogging(rs), rs.fileSize, cvs.fileSize);
        if (rs.storedLength != cvs.storedLength)
            return StatusUtils.createStatus(IStatus.WARNING, //
                "The CONTENT_STORAGE row with {0} claimed to take {1} bytes for storage, but the actual content was took {2} bytes", //
                getContentRowDetailsForLogging(rs), rs.storedLength, cvs.storedLength);
        if (rs.hashcode != cvs.hashcode)
            return StatusUtils.createStatus(IStatus.WARNING, //
                "The CONTENT_STORAGE row with {0} declared a hashcode of {1}, but the calculated hashcode from the content was {2}", //
                getContentRowDetailsForLogging(rs), rs.hashcode, cvs.hashcode);
        return Status.OK_STATUS;
    }

    /**
     * Holds the recorded values of one row, read by column position when the row is constructed;
     * the subclasses differ only in when and how the computed values are obtained. ownerItemType
     * may be null because of the outer join in getQuery.
     */
    abstract static class ContentStorageRow {
        String uuid;
        String ownerItemId;
        String ownerItemType;
        long fileSize;
        long hashcode;
        long storedLength;
        int compressionMethod;

        public ContentStorageRow(ResultSet rs) throws SQLException {
            this.uuid = rs.getString(1);
            this.ownerItemId = rs.getString(2);
            this.ownerItemType = rs.getString(3);
            this.fileSize = rs.getLong(5);
            this.compressionMethod = rs.getInt(6);
            this.hashcode = rs.getLong(7);
            this.storedLength = rs.getLong(8);
        }

        /**
         * May throw the two gzip trailer exceptions, which processRow reports with their own
         * messages.
         */
        public abstract CalculatedValues getCalculatedValues() throws Exception;
    }

    private static class LazyResult extends ContentStorageRow {
        private final byte[] bytes;

        public LazyResult(ResultSet rs, byte[] bytes) throws SQLException {
            super(rs);
            this.bytes = bytes;
        }

        @Override
        public CalculatedValues getCalculatedValues() throws Exception {
            // On a corrupt trailer, the last two bytes of the array are zeroed in place and the
            // content is evaluated again. Success throws RepairableCorruptGzipTrailerException and
            // discards the retry's values, while any failure rethrows the original exception.
            try {
                return calculateValues(uuid, compressionMethod, new ByteArrayInputStream(bytes));
            } catch (CorruptGzipTrailerException exp) {
                // Retry with the last two bytes zeroed to find out whether the trailer is repairable
                bytes[bytes.length - 1] = 0;
                bytes[bytes.length - 2] = 0;
                try {
                    calculateValues(uuid, compressionMethod, new ByteArrayInputStream(bytes));
                } catch (Exception e) {
                    throw exp;
                }
                throw new RepairableCorruptGzipTrailerException();
            }
        }
    }

    /**
     * Holds values computed during extractRow, for delta-compressed and large rows.
     */
    private static class EagerResult extends ContentStorageRow {
        private final CalculatedValues values;

        public EagerResult(ResultSet rs, CalculatedValues values) throws SQLException {
            super(rs);
            this.values = values;
        }

        @Override
        public CalculatedValues getCalculatedValues() throws Exception {
            return values;
        }
    }

    /**
     * Carries a failure from extractRow to processRow, which turns it into a warning for this row.
     */
    private static class ExceptionThrowingResult extends ContentStorageRow {
        private final Exception exception;

        public ExceptionThrowingResult(ResultSet rs, Exception e) throws SQLException {
            super(rs);
            this.exception = e;
        }

        @Override
        public CalculatedValues getCalculatedValues() throws Exception {
            throw exception;
        }
    }

    /**
     * Computed counterparts of the recorded FILE_SIZE, STORED_LENGTH and CONTENT_HASH_CODE
     * columns.
     */
    private static class CalculatedValues {
        long fileSize;
        long storedLength;
        long hashcode;

        public CalculatedValues(long fileSize, long storedLength, long hashcode) {
            this.fileSize = fileSize;
            this.storedLength = storedLength;
            this.hashcode = hashcode;
        }
    }

    /**
     * Thrown by calculateValues when GZIPInputStream reports a corrupt trailer.
     */
    public static class CorruptGzipTrailerException extends Exception {
    }

    /**
     * Thrown by LazyResult when zeroing the last two bytes makes the content readable.
     */
    public static class RepairableCorruptGzipTrailerException extends Exception {
    }

}
