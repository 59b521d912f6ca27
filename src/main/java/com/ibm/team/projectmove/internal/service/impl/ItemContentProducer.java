/*
 * Serves as an Apache ContentProducer that streams one item, its content blobs and
 * component-specific extra data into a request body. writeTo first writes the marshalled item with
 * a length prefix. It then writes a true marker, metadata and bytes for each content not already
 * exported, and a false terminator, then hands the stream to the source handler registered for the
 * item's namespace. exportedContentIds is only read, while newlyExportedContentIds collects every
 * content ID written. Marshalling and repository errors are printed and swallowed, so the body can
 * end early without the caller being told.
 */
package com.ibm.team.projectmove.internal.service.impl;

import com.ibm.team.projectmove.internal.handler.IProjectMoveSourceHandler;
import com.ibm.team.projectmove.internal.impl.ProjectMoveHandlerRegistry;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMigrationMarshaller;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.utils.UnsynchronizedByteArrayOutputStream;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.entity.ContentProducer;
import org.eclipse.emf.ecore.EObject;

public class ItemContentProducer implements ContentProducer {

    /**
     * IDs of contents already sent earlier; a content whose ID is in this set is skipped entirely.
     */
    protected final Set<UUID> exportedContentIds;
    /**
     * Receives the ID of each content whose bytes this producer wrote.
     */
    protected final Set<UUID> newlyExportedContentIds;

    private final IItem item;
    private final List<IItemHandle> projectAreasMoved;
    private final boolean isCurrent;
    /**
     * Passed unchanged to the source handler along with isCurrent and the moved project areas.
     */
    private final Object context;
    /**
     * One producer shared by all contents of this item; setValues reconfigures it before each
     * content's bytes are written.
     */
    private final ContentProducer2 contentProducer;

    public ItemContentProducer(IItem workingCopy, boolean isCurrent, Object context, List<IItemHandle> projectAreasMoved, Set<UUID> exportedContentIds, ContentProducer2 contentProducer,
            Set<UUID> newlyExportedContentIds) {
        this.item = workingCopy;
        this.isCurrent = isCurrent;
        this.context = context;
        this.projectAreasMoved = projectAreasMoved;
        this.exportedContentIds = exportedContentIds;
        this.contentProducer = contentProducer;
        this.newlyExportedContentIds = newlyExportedContentIds;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // write the item
        writeItem(outstream);

        // The additional content follows directly after the false terminator written by
        // copyContents, and it is still attempted when writing the item failed.
        writeAdditionalContent(outstream);
    }

    private void writeItem(OutputStream outputStream) throws IOException {
        try {
            // Marshalling into memory first lets the exact byte length be written before the
            // bytes; for example, 1200 marshalled bytes go out as the 4-byte big-endian int 1200
            // followed by those 1200 bytes.
            UnsynchronizedByteArrayOutputStream bOut = new UnsynchronizedByteArrayOutputStream();
            Marshaller marshaller = new EObjectMigrationMarshaller();
            marshaller.marshalObjectToOutputStream(item, bOut);

            DataOutputStream dataOut = new DataOutputStream(outputStream);
            dataOut.writeInt(bOut.size());
            bOut.writeTo(dataOut);
            copyContents((EObject) item, item.getItemType(), dataOut);
        } catch (MarshallingException e) {
            e.printStackTrace();
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes zero or more content records, each preceded by a true boolean, and always ends with
     * one false, even when the object is null or has no contents.
     */
    protected void copyContents(EObject object, IItemType itemType, DataOutputStream dOut) throws TeamRepositoryException, IOException {
        if (object != null) {
            ArrayList<Content> contents = new ArrayList<Content>();
            ReplicationUtil.INSTANCE.getContents(object, contents);
            // if the item has any content, note whether or not it is managed by an application because this will note the
            // location where it will be stored
            int size = contents.size();
            if (size != 0) {
                // Internal item types are treated the same as application-managed ones when the
                // producer is configured.
                boolean isApplicationManaged = itemType.isApplicationManaged() || itemType.isInternal();
                for (int i = 0; i < size; i++) {
                    Content content = contents.get(i);
                    copyContent(content, isApplicationManaged, dOut);
                }
            }
        }
        dOut.writeBoolean(false);
    }

    private void copyContent(Content content, boolean isApplicationManaged, DataOutputStream dOut) throws TeamRepositoryException, IOException {
        UUID contentId = content.getContentId();
        // A content without an ID aborts the whole item; writeItem catches this and prints it,
        // leaving a partly written stream.
        if (contentId == null) {
            throw new TeamRepositoryException(Messages.getServerString("ContentUtil.InvalidContentId")); //$NON-NLS-1$
        }

        // Skipped contents write nothing, not even a marker; only exportedContentIds is checked
        // here, not newlyExportedContentIds.
        if (shouldExportContent(contentId)) {
            dOut.writeBoolean(true);
            // only publish if content was not already publish / exported

            contentProducer.setValues(content, isApplicationManaged);
            doCopyContent(content, dOut);

        }
    }

    /**
     * Writes the length in chars as an int, then each char as 2 bytes, so "ab" becomes the int 2
     * followed by 4 bytes; null is written as -1 with no chars.
     */
    private static void writeString(DataOutputStream dOut, String s) throws IOException {
        if (s != null) {
            int length = s.length();
            dOut.writeInt(length);
            dOut.writeChars(s);
        } else {
            dOut.writeInt(-1);
        }
    }

    private void doCopyContent(Content content, DataOutputStream dOut) throws IOException {
        // Field order is ID, checksum, encoding, content type, line delimiter column value, raw
        // length, then the bytes from the shared producer.
        writeString(dOut, content.getContentId().getUuidValue());
        dOut.writeLong(content.getChecksum());
        writeString(dOut, content.getCharacterEncoding());
        writeString(dOut, content.getContentType());
        dOut.writeInt(content.getLineDelimiter().columnValue());
        dOut.writeLong(content.getRawLength());
        contentProducer.writeTo(dOut);
        // The ID is recorded only after the bytes were written, so a failed write leaves it
        // unrecorded.
        newlyExportedContentIds.add(content.getContentId());
    }

    private boolean shouldExportContent(UUID contentId) {
        if (contentId != null && !exportedContentIds.contains(contentId)) {
            // we haven't already exported this item
            return true;
        }
        return false;
    }

    private void writeAdditionalContent(OutputStream outputStream) {
        try {
            String componentId = item.getItemType().getNamespaceURI();
            // The handler is chosen by the item type's namespace URI; a TeamRepositoryException
            // from it is printed and not rethrown.
            IProjectMoveSourceHandler sourceHandler = ProjectMoveHandlerRegistry.INSTANCE.getSourceHandler(componentId);
            sourceHandler.sendAdditionalContentToTarget(item, isCurrent, context, projectAreasMoved, outputStream);
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
        }
    }

}
