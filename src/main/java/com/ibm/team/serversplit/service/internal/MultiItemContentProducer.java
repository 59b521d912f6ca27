/*
 * Streams items one after another as an HTTP entity body. Each item is a true flag, the marshalled
 * item's byte length and bytes, its isCurrent and isInConfig flags, and then its content records.
 * Each content record starts with true, and the record list ends with false. A final false ends
 * the item sequence. The content bytes come from one shared ServerSplitContentProducer. Its
 * setValues must be called for a content before its writeTo, and the two calls alternate for every
 * content in turn.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMarshaller;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.utils.UnsynchronizedByteArrayOutputStream;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;
import com.ibm.team.serversplit.common.dto.ItemDTO;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.entity.ContentProducer;
import org.eclipse.emf.ecore.EObject;

public class MultiItemContentProducer implements ContentProducer {

	private final ItemDTO[] itemDtos;
	private final ServerSplitContentProducer contentProducer;
	
	public MultiItemContentProducer(ItemDTO[] itemDtos, ServerSplitContentProducer contentProducer) {
		this.itemDtos = itemDtos;
		this.contentProducer = contentProducer;
	}

	@Override
	public void writeTo(OutputStream outputStream) throws IOException {
		
		for(ItemDTO itemDto : itemDtos) {
			writeItem(outputStream, itemDto);
		}
		
		// final false condition
		DataOutputStream dataOut = new DataOutputStream(outputStream);
		dataOut.writeBoolean(false);
		
	}

	/**
	 * Marshals into memory first so that the byte length can be written before the bytes. If
	 * marshalling fails, nothing is written for the item. If a content fails, the item header
	 * stays written, but the remaining content records and the closing false are not. Both
	 * failures are caught silently.
	 */
	private void writeItem(OutputStream outputStream, ItemDTO itemDto) throws IOException {
		IItem item = itemDto.getItem();
		boolean isCurrent = itemDto.isCurrent();
		boolean isInConfig = itemDto.isInConfig();
		try {
			UnsynchronizedByteArrayOutputStream bOut = new UnsynchronizedByteArrayOutputStream();
			Marshaller marshaller = new EObjectMarshaller();
			marshaller.marshalObjectToOutputStream(item, bOut);
			DataOutputStream dataOut = new DataOutputStream(outputStream);
			// start true condition
			dataOut.writeBoolean(true);
			dataOut.writeInt(bOut.size());
			bOut.writeTo(dataOut);
			dataOut.writeBoolean(isCurrent);
			dataOut.writeBoolean(isInConfig);
			copyContents((EObject)item, item.getItemType(), dataOut);
		} catch (MarshallingException e) {
		} catch (TeamRepositoryException e) {
		}
	}
	

	protected void copyContents(EObject object, IItemType itemType, DataOutputStream dOut)
			throws TeamRepositoryException, IOException {
		if (object != null) {			
		    ArrayList<Content> contents = new ArrayList<Content>();
		    ReplicationUtil.INSTANCE.getContents(object, contents);
			int size = contents.size();
			if (size != 0) {
				// Internal item types are treated the same as application-managed ones when
				// contentProducer is configured.
				boolean isApplicationManaged = itemType.isApplicationManaged() ||
				  itemType.isInternal();
				
				for (int i = 0; i < size; i++)
				    copyContent(contents.get(i), isApplicationManaged, dOut);
			}
		}
		// false condition for content
		dOut.writeBoolean(false);
	}
	
	private void copyContent(Content content, boolean isApplicationManaged, DataOutputStream dOut) throws TeamRepositoryException, IOException {
        UUID contentId = content.getContentId();
		// The id is checked before the true flag is written, so an invalid content adds no partial
		// record.
		if (contentId == null)
		    throw new TeamRepositoryException(Messages.getServerString("ContentUtil.InvalidContentId")); //$NON-NLS-1$
		dOut.writeBoolean(true);
		contentProducer.setValues(content, isApplicationManaged);
		doCopyContent(content, dOut);
	}
	
	/**
	 * Writes a length in chars, then two bytes for each UTF-16 char; a null string is written as
	 * -1. For example, "abc" becomes the int 3 followed by 6 bytes.
	 */
	private static void writeString(DataOutputStream dOut, String s) throws IOException
	{
		if (s != null)
		{
			dOut.writeInt(s.length());
			dOut.writeChars(s);
		}
		else
		{
			dOut.writeInt(-1);
		}
	}
	
	/**
	 * Field order: id, checksum, encoding, content type, line-delimiter column value and raw
	 * length. The content bytes written by the shared producer follow.
	 */
	private void doCopyContent(Content content, DataOutputStream dOut) throws IOException {
		writeString(dOut, content.getContentId().getUuidValue());

		dOut.writeLong(content.getChecksum());
				
		writeString(dOut, content.getCharacterEncoding());
		writeString(dOut, content.getContentType());
		
		dOut.writeInt(content.getLineDelimiter().columnValue());
		dOut.writeLong(content.getRawLength());

		contentProducer.writeTo(dOut);
	}

}
