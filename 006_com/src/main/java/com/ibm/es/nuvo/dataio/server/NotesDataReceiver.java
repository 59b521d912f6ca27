/*
 * Answers export and ingest requests by writing binary reply blocks built with MessageBlock to the
 * caller's output stream. exporting turns the first URI's path into a template file name, runs a
 * NotesExporter over all URIs and then writes a fixed success reply. ingesting connects a
 * NotesAccessor, writes a header carrying the expected document count, then streams each
 * document's attributes, content and attachments, skipping any that cannot be built. When a
 * connection fails, the sendFailBlock overloads write an error reply instead. Both methods
 * disconnect their worker in finally, whatever path ends them.
 */
package com.ibm.es.nuvo.dataio.server;

import com.ibm.es.nuvo.dataio.util.fenced.DataReceiver;
import com.ibm.es.nuvo.dataio.util.fenced.MessageBlock;
import com.ibm.es.nuvo.dataio.util.fenced.MessageHandler;
import com.ibm.es.nuvo.dataio.util.fenced.ProcessConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Lotus Notes dynamic data I/O receiver */

public class NotesDataReceiver implements DataReceiver, ProcessConstants {

	private static final String COPYRIGHT = "IBM Confidential OCO Source Materials 5724-R21 \u00a9 Copyright IBM Corp.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

	private MessageHandler msgHandler;
	
	public NotesDataReceiver(MessageHandler handler) {
		msgHandler = handler;
	}
	
	/**
	 * @see com.ibm.es.nuvo.dataio.util.fenced.DataReceiver#exporting(java.io.OutputStream, java.lang.String[], java.lang.String, boolean)
	 */
	public void exporting(OutputStream dos, String[] uris, String outFile, boolean append) {
		
		NotesExporter exporter = new NotesExporter();
		byte[] blk;
		MessageBlock msg = null;
		String uri, templateFileName;
		int index, docsExported = 0;
		Properties config;
		
		try {
			exporter = new NotesExporter();
			
			if (uris.length > 0) {
				uri = uris[0];
				uri = uri.substring(uri.indexOf("://") + 3);
				uri = uri.substring(uri.indexOf("/") + 1);
				
				// Only a "?" after at least one character cuts the query off, so "dir/t.ntf?a=1"
				// becomes "dir/t.ntf".
				if ((index= uri.indexOf("?"))>0) {
					uri=uri.substring(0,index);
				}
				
				config = System.getProperties();
				templateFileName = uri;
				// When the platform file separator is a backslash, the URI's forward slashes are
				// converted so the exporter gets a native path.
				if (config.get("file.separator").equals("\\")) {
					templateFileName = uri.replace('/', '\\');
				}

				if (!exporter.connect(outFile, templateFileName, append)) {
					// A failed connect writes a fail reply for command 2 with the default error id
					// and an empty message, and sends no success reply.
					sendFailBlock(dos, 2);
					return;
				}

				docsExported = exporter.exportURIs(uris);

				exporter.disconnect();
			}

			// The success reply is written whether or not any URIs were given. It carries result 0
			// and one document, with the export sender and receiver ids.
			msg = new MessageBlock();
			msg.setMessageType(2);
			msg.setCommand(2);
			msg.setResult(0);
			msg.setNumOfDocuments(1);
			msg.setSender(65283);
			msg.setReceiver(65284);

			blk = msg.createHeaderBlock();
			dos.write(blk, 0, blk.length);
			dos.flush();

			// Four zero int blocks follow the header, and each is flushed as soon as it is
			// written.
			blk = MessageBlock.createIntBlk(0);
			dos.write(blk, 0, blk.length);
			dos.flush();

			blk = MessageBlock.createIntBlk(0);
			dos.write(blk, 0, blk.length);
			dos.flush();

			blk = MessageBlock.createIntBlk(0);
			dos.write(blk, 0, blk.length);
			dos.flush();

			blk = MessageBlock.createIntBlk(0);
			dos.write(blk, 0, blk.length);
			dos.flush();
		
			return;
		} catch (Throwable t) {
			// Any failure ends the export quietly, so the reply may be partial or missing.
			return;
		} finally {
			if (exporter != null) {
				exporter.disconnect();
			}
		}
	}
	
	/**
	 * @see com.ibm.es.nuvo.dataio.util.fenced.DataReceiver#ingesting(java.io.OutputStream, java.lang.String, java.util.Date, java.lang.String, java.lang.String)
	 */
	public void ingesting(OutputStream dos, String inFile, Date baseDate, String userIdPath, String userPass) throws IOException {

		NotesAccessor notesAccessor = new NotesAccessor();

		try {
			// getDateTime returns null for a null baseDate, so the log then shows "null" for it.
			DebugIngest.debugLog(inFile + " started " + getDateTime(new Date()) + "  baseDate = " + getDateTime(baseDate));
			notesAccessor = new NotesAccessor();

			try {
				if (notesAccessor.connect(inFile, baseDate, userIdPath, userPass) != 0) {
					// A nonzero connect result writes a fail reply for command 1 with error id
					// 1000 and one empty message.
					sendFailBlock(dos, 1);
					DebugIngest.debugLog(inFile + " connection exception");
					return;
				}
			} catch (NotesAccessorException nae) {
				// The accessor's own error id is sent together with the stack trace text. The
				// rethrow is caught by the outer catch below, which logs it and returns.
				sendFailBlock(dos, 1, nae.getErrId(), nae); 
				DebugIngest.debugLog(inFile + " connection exception:" + nae.getMessage());
				throw nae;
			} catch (Throwable e) {
				StringWriter writer = new StringWriter();
				e.printStackTrace(new PrintWriter(writer));
				sendFailBlock(dos, 1, writer.toString());
				DebugIngest.debugLog(inFile + " connection exception:" + e.getMessage());
				throw e;
			}

			// The header announces getDocumentCount documents. The end marker below relies on
			// comparing that count with the number actually sent.
			MessageBlock msg = new MessageBlock();
			msg.setMessageType(2);
			msg.setCommand(1);
			msg.setResult(0);

			int amountOfDocuments = notesAccessor.getDocumentCount();
			msg.setNumOfDocuments(amountOfDocuments);
			msg.setSender(65281);
			msg.setReceiver(65282);
			byte[] blk = msg.createHeaderBlock();
			dos.write(blk, 0, blk.length);
			DebugIngest.debugLog(inFile + " amount of expected documents = " + amountOfDocuments);

			int amountOfDocumentsSkipped = 0;
			int amountOfAttachmentsSkipped = 0;
			int amountOfReleasedDocuments = 0;
			int amountOfReleasedAttachments;

			while (notesAccessor.nextDocument(baseDate)) {
				byte[] documentAttrBlock = null;
				byte[] content = null;
				
				// Building the attributes and content inside this try means a failure leaves one
				// of them null. That document is then skipped instead of ending the whole ingest.
				try {

					MessageBlock subMsg = new MessageBlock();
  
					Hashtable<String, String> attributes = notesAccessor.getDocumentFields();
					Set<Map.Entry<String,String>> attribSet = attributes.entrySet();
					Iterator<Map.Entry<String,String>> iter = attribSet.iterator();

					while (iter.hasNext()) {
						Map.Entry<String,String> entry = iter.next();
						subMsg.add(entry.getKey(), entry.getValue());
					}

					documentAttrBlock = subMsg.createAttributeBlock();
					String contentStr;
					contentStr = notesAccessor.getContent();
					content = contentStr.getBytes("UTF-8");
				}
				catch (Throwable e){
					DebugIngest.debugLog(inFile + " Throwable in document iteration: " + e.getMessage(), e);
				}
				if (dontSendDocument(content, documentAttrBlock)){
					amountOfDocumentsSkipped++;
					continue;
				}
				
				//document ready to send
				amountOfReleasedDocuments++;
				// Each sent document is framed as int 0, int 4372, the attribute block, the
				// content length, the UTF-8 content bytes and then the attachment count.
				blk = MessageBlock.createIntBlk(0);
				dos.write(blk, 0, blk.length);
				blk = MessageBlock.createIntBlk(4372);
				dos.write(blk, 0, blk.length);
				dos.write(documentAttrBlock, 0, documentAttrBlock.length);
				blk = MessageBlock.createIntBlk(content.length);
				dos.write(blk, 0, blk.length);
				dos.write(content, 0, content.length);

				// The count written here is the accessor's total, taken before any attachment is
				// filtered out. Skipped attachments therefore make it larger than the number
				// actually sent.
				int amountOfAttachments = notesAccessor.getAttachmentCount();
				blk = MessageBlock.createIntBlk(amountOfAttachments);
				dos.write(blk, 0, blk.length);
				amountOfReleasedAttachments = 0;

				while (notesAccessor.hasMoreAttachments()) {
					
					// When nextAttachment returns false, nothing is written and the loop asks
					// hasMoreAttachments again.
					if (notesAccessor.nextAttachment()){
						int attachFS = -1;
						MessageBlock attachMsg = null;
						InputStream is = null;
						byte[] attachMetadataBlock = null;

						try{
							attachMsg = new MessageBlock();
							Hashtable<String, String> attachAttrib = notesAccessor.getAttachmentMetadata();
							// attachFS stays -1 if an exception occurs before this point, and
							// dontSendAttachment treats -1 as a reason to skip.
							attachFS = notesAccessor.getAttachmentFilesize();
							is = notesAccessor.getAttachmentStream();
							
							if (attachAttrib != null){
								Set<Map.Entry<String,String>> attachAttribSet = attachAttrib.entrySet();
								Iterator<Map.Entry<String, String>> attachIter = attachAttribSet.iterator();

								while (attachIter.hasNext()) {
									Map.Entry<String, String> entry = attachIter.next();
									attachMsg.add(entry.getKey(), entry.getValue());
								}
							}
							
								attachMetadataBlock = attachMsg.createAttributeBlock();
						}
						catch (Throwable e){
							DebugIngest.debugLog(inFile + " Throwable in attachments iteration: " + e.getMessage(), e);
						}
						if (dontSendAttachment(attachFS, attachMsg, attachMetadataBlock, is)){
							amountOfAttachmentsSkipped++;
							continue;
						}
							
						//attachment ready to send
						blk = MessageBlock.createIntBlk(3); 
						dos.write(blk, 0, blk.length);
						dos.write(attachMetadataBlock, 0, attachMetadataBlock.length);
						blk = MessageBlock.createIntBlk(attachFS);
						dos.write(blk, 0, blk.length);
						
						// Bytes are copied in chunks of up to 1024 until the stream reports end of
						// stream. The number copied comes from the stream, not from attachFS.
						byte[] buffer = new byte[1024];
						int byteCount;
						byteCount = is.read(buffer);
							
						while ((byteCount != -1)) {
							dos.write(buffer, 0, byteCount);
			        byteCount = is.read(buffer);
						}
		
						amountOfReleasedAttachments++;

						is.close();
					}
				}
				
				// some attachments were skipped: mark the end of the attachment list
				if (amountOfReleasedAttachments < amountOfAttachments){ 
					// For example, a count of 3 with one attachment skipped gives 2 < 3, so int 4
					// follows the second attachment.
					blk = MessageBlock.createIntBlk(4);
					dos.write(blk, 0, blk.length);
				}
				
				dos.flush();
			}
			
			// For example, a header count of 10 with 8 documents sent writes the end block (int
			// 2). When every announced document was sent, no end block is written.
			if(amountOfReleasedDocuments < amountOfDocuments){
				sendEndBlock(dos);
			}
			
			dos.flush();
			DebugIngest.debugLog(inFile + " amount of delivered documents = " + amountOfReleasedDocuments);
			DebugIngest.debugLog(inFile + " amount of skipped documents = " + amountOfDocumentsSkipped);
			DebugIngest.debugLog(inFile + " amount of skipped attachments = " + amountOfAttachmentsSkipped);
			DebugIngest.debugLog(inFile + " ended " + getDateTime(new Date()));
			return;
		} catch (Throwable t) {
			// Every Throwable, including the exceptions rethrown from connect, is logged here. The
			// method then returns normally instead of propagating them.
			DebugIngest.debugLog(inFile + " Throwable in NotesDataReciever: " + t.getMessage(), t);
			return;
		} finally {
			// Disconnect runs on every path, including connect failures and the early return.
			if (notesAccessor != null)
				notesAccessor.disconnect();
		}
	}
	
	/**
	 * A document is skipped when its content or attribute block could not be built.
	 */
	private boolean dontSendDocument(byte[] content, byte[] documentAttrBlock) {
		if (content == null || documentAttrBlock== null){
			return true;
		}
		return false;
	}

	/**
	 * An attachment is skipped when its stream, message or metadata block is missing, its size is
	 * unknown (-1), or its size or metadata block exceeds 10,000,000 bytes. For example, a
	 * 12,000,000-byte file is skipped.
	 */
	private boolean dontSendAttachment(int attachFS, MessageBlock attachMsg,
			byte[] attachMetadataBlock, InputStream is) {
		if (is == null || attachMsg == null || attachFS == -1 || attachFS > 10000000 || attachMetadataBlock == null || attachMetadataBlock.length > 10000000){
			return true;
		}
		return false;
	}

	/**
	 * Writes int 2, the marker that ingesting sends after the last document when fewer documents
	 * were sent than the header announced.
	 */
	private void sendEndBlock(OutputStream dos) throws IOException{
		byte[] blk  = MessageBlock.createIntBlk(2);
		dos.write(blk, 0, blk.length);
	}

	/**
	 * The whole stack trace is sent as a single error message.
	 */
	private void sendFailBlock(OutputStream dos, int command, int errorId, Throwable e) throws IOException {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		sendFailBlock(dos, command, errorId, sw.toString());
	}
	
	private void sendFailBlock(OutputStream dos, int command) throws IOException {
		// Uses error id 1000 with one empty message, which is encoded as a length of 0 with no
		// bytes.
		sendFailBlock(dos, command, 1000, "");
	}

	private void sendFailBlock(OutputStream dos, int command, String message) throws IOException {
		sendFailBlock(dos, command, 1000, message);
	}
	
	/**
	 * Writes a fail reply: a header with result 1 and one document, then an error count of 1, the
	 * error id, the message count, and each message as its UTF-8 length followed by its bytes.
	 * Null and empty messages both encode as length 0. The sender and receiver ids are the ingest
	 * pair even when the command is 2.
	 */
	private void sendFailBlock(OutputStream dos, int command, int errorId, String... messages) throws IOException {
		MessageBlock msg = null;
		byte[] blk;
		byte[] content;
		msg = new MessageBlock();
		msg.setMessageType(2);
		msg.setCommand(command);
		msg.setResult(1);
		msg.setNumOfDocuments(1);
		msg.setSender(65281);
		msg.setReceiver(65282);

		blk = msg.createHeaderBlock();
		dos.write(blk, 0, blk.length);

		blk = MessageBlock.createIntBlk(1); //Number of errors
		dos.write(blk, 0, blk.length);
			
		blk = MessageBlock.createIntBlk(errorId);
		dos.write(blk, 0, blk.length);
			
		blk = MessageBlock.createIntBlk(messages.length); //Number of error messages
		dos.write(blk, 0, blk.length);
			
		for (String message: messages){
			if (message == null || message.length() == 0){
				blk = MessageBlock.createIntBlk(0); //Error message length
				dos.write(blk, 0, blk.length);
			} 
			else {
				content = message.getBytes("UTF-8");
				blk = MessageBlock.createIntBlk(content.length); //Error message length
				dos.write(blk, 0, blk.length);
		
				if (content.length > 0)
					dos.write(content, 0, content.length);
			}
		}
		dos.flush();
	}  
	
	private static String getDateTime(Date date) {
		if (date == null){
			return null;
		}
		// A new formatter is made on each call, so no SimpleDateFormat, which is not thread-safe,
		// is shared. The output shows day/month/year, then the 24-hour time in parentheses.
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy(HH:mm:ss)");
		return dateFormat.format(date);
	}	

}
