/*
 * Reads documents and attachments from a Notes database through the lotus.domino API. connect
 * starts a Notes thread and opens a session, optionally switched to a user ID with a decrypted
 * password. It then opens the database and loads either all documents or those modified since a
 * base date, and nextDocument walks that collection, wrapping each entry in a NotesDocument for
 * the content, field and attachment getters. The session, database, collection and current
 * document are shared instance state; disconnect releases them child-first and ends the thread.
 */
package com.ibm.es.nuvo.dataio.server;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.dataio.util.fenced.ProcessConstants;
import com.ibm.es.nuvo.util.Encryption;
import com.ibm.supa.notes.NotesConfigManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Registration;
import lotus.domino.Session;

public class NotesAccessor implements ProcessConstants {
    private static final String COPYRIGHT = "Examplesoft Confidential " + //$NON-NLS-1$
    "OCO Source Materials 5724-R21 " + //$NON-NLS-1$
    "\u00a9 Copyright Examplesoft Corp.  2006, 2007. " + //$NON-NLS-1$
    "  All Rights Reserved. " + //$NON-NLS-1$
    "The source code for this program is not published or otherwise " + //$NON-NLS-1$
    "divested of its trade secrets, irrespective of what has been " + //$NON-NLS-1$
    "deposited with the U.S. Copyright Office."; //$NON-NLS-1$

    /**
     * Handles held between connect and disconnect; each is reset to null when recycled, and null
     * is how the other methods tell a handle is gone.
     */
    Session session = null;
    Database database = null;
    NotesDocument document = null;
    DocumentCollection allDocs = null;
    String dbPath = ""; //$NON-NLS-1$
	/**
	 * True from connect until teardown; disconnect acts only when it is set, so after a failed
	 * connect, which already ended the thread, disconnect does nothing.
	 */
	private boolean isNotesThreadInitialized;

    private void recycleAllDocs(){
        try{
            if (allDocs != null)
                allDocs.recycle();
        }
        catch (NotesException ne){
            return;
        }
        finally{
            // Cleared in finally so the field is null even when recycle throws; the return in the
            // catch does not skip this.
            allDocs = null;
        }
    }
    
    private void recycleDocument(){
        if (document != null){
            document.recycle();
            document = null;
        }
    }

    private void recycleDatabase(){
        try{
            if (database != null)
                database.recycle();
        }
        catch (NotesException ne){
            return;
        }
        finally{
            database = null;
        }
    }

    private void recycleSession(){
        try{
            if (session != null)
                session.recycle();
        }
        catch (NotesException ne){
            return;
        }
        finally{
            session = null;
        }
    }

    /**
     * Children go before parents: the current document, then the collection, then the database,
     * then the session that owns them.
     */
    public void recycleAll(){
        recycleDocument();
        recycleAllDocs();
        recycleDatabase();
        recycleSession();
    }

    /**
     * Returns 0 only when the database opened and the collection is non-empty; every other outcome
     * throws NotesAccessorException. The codes are 1060 for no session or a NotesException, 1062
     * for a missing database and 1065 for a null or empty collection. Before throwing, handles are
     * recycled and the thread ended, leaving the instance unconnected. A null baseDate selects all
     * documents.
     */
    public int connect(String databasePath, Date baseDate, 
            String userIdPath, String userPass) throws NotesAccessorException {
    	int errorCode;
    	String errorString;
    	
    	// Locked on the class object so Notes thread setup and session creation cannot interleave
    	// with those of another instance of this class.
    	synchronized(getClass()){
    		NotesThread.sinitThread();
    		isNotesThreadInitialized = true;
        	errorCode = 0;
        	errorString = "No error";	 //$NON-NLS-1$
    	}
    	
        try{
        	synchronized(getClass()){
                session = NotesFactory.createSession();
                
                if (userIdPath != null && userPass != null){
                	Registration notesReg = session.createRegistration();
            		try{
            			// The stored password is decrypted with the configured key; if decryption
            			// fails, switchToID is called with a null password instead of aborting.
            			userPass = Encryption.decrypt(userPass, NotesConfigManager.secKey);
            		} catch(ExtendedException ee){
            			userPass = null;
            		}
                	notesReg.switchToID(userIdPath, userPass);
                }
        	}
            if (session != null){
                database = session.getDatabase(null, databasePath, false);
                if (database != null){
                    if (baseDate == null){
                        allDocs = database.getAllDocuments();
                    }
                    else
                        allDocs = database.getModifiedDocuments(session.createDateTime(baseDate));
                    dbPath = databasePath;
                    if (allDocs != null && allDocs.getCount() > 0)
                        return 0; // successful execution if non-empty document list
                    errorCode = 1065;
                    errorString = "No documents in DB";     //$NON-NLS-1$
                }
                else{
                    errorCode = 1062;
                    errorString = "Cannot access DB";       //$NON-NLS-1$
                }
            }
            else{
                errorCode = 1060;
                errorString = "Cannot connect to DB";       //$NON-NLS-1$
            }
        }
        catch (NotesException ne){
            ne.printStackTrace();
            recycleAll();
        	synchronized(getClass()){
        		NotesThread.stermThread();
        		isNotesThreadInitialized = false;
        	}

        	NotesAccessorException nae 
        	= new NotesAccessorException(1060, ne);
        	
        	throw nae;
        }

        recycleAll();
    	synchronized(getClass()){
    		NotesThread.stermThread();
    		isNotesThreadInitialized = false;
    	}

    	throw new NotesAccessorException(errorCode, errorString);
    }

    public void disconnect(){
        if (isNotesThreadInitialized){
            recycleAll();
        	synchronized(getClass()){
        		NotesThread.stermThread();
        		isNotesThreadInitialized = false;
        	}
        	
        	dbPath = null;
        }
    }

    /**
     * 0 when there is no collection or its count cannot be read.
     */
    public int getDocumentCount(){
        int count = 0;
        if (allDocs != null){
	        try{
	            count = allDocs.getCount();
	        }
	        catch (NotesException ne){
	        }
        }
        return count;
    }

	/**
	 * Needs a current document from a nextDocument call that returned true; with none, this
	 * throws.
	 */
	public String getContent() {
		return document.getContent();
	}
	
    /**
     * Returns whether a readable document became current. With no collection it refetches the list
     * (baseDate is used only here) and starts from the first entry; with a current document it
     * steps past it; with none it starts from the first. Failures return false.
     */
    public boolean nextDocument(Date baseDate){
        try{
            if (allDocs == null){
                if (database == null)
                    return false; // allDocs gets initialized by the connect method
                // retry fetching the document list
                try{
                    if (baseDate == null)
                        allDocs = database.getAllDocuments();
                    else
                        allDocs = database.getModifiedDocuments(session.createDateTime(baseDate));
                    if (allDocs != null){                        
                        Document notesDoc = allDocs.getFirstDocument();
                        if (notesDoc != null){
                            document = validateDocAndSkipIfNecessary(notesDoc);
                            if (document == null){
                                recycleAllDocs();
                                return false;
                            }
                            else {
                            	return true;
                        	}
                        }
                        else
                            return false;
                    }
                }
                
                catch(NotesException ne){
                    recycleAllDocs();
                    return false;
                }                
            }

            if (allDocs == null){
                return false;
            }
            Document newDoc;
            if (document != null){
                newDoc = null;
                try{
                    // The next entry is fetched through the current document's handle before
                    // finally recycles that document; if this throws, document is left null, so a
                    // later call restarts from the first entry.
                    newDoc = allDocs.getNextDocument(document.getDocument());
                }
                catch(NotesException ne1){
                    return false;
                }
                finally{
                    recycleDocument();
                }
                if (newDoc != null){                    
                    document = validateDocAndSkipIfNecessary(newDoc);
                    if (document == null){
                        // When no remaining entry can be wrapped the collection is dropped; a
                        // later call then refetches it and starts again from the first document.
                        recycleAllDocs();
                        return false;
                    }
                    else {
                    	return true;
                	}
                }
                else
                    return false;
            }
            else{
                try{
                    Document notesDoc = allDocs.getFirstDocument();
                    if (notesDoc != null){
                        document = validateDocAndSkipIfNecessary(notesDoc);
                        if (document != null){
                        	return true;
                        }
                        else{
                            recycleAllDocs();
                            return false;
                        }
                    }
                    else
                        return false;
                }
                catch(NotesException ne1){
                    recycleAllDocs();
                    return false;
                }
            }
        }
        catch(Throwable t){
            return false;
        }
    }

    /**
     * If wrapping throws, it moves to the next entry and retries, recursing once per consecutive
     * failing document. It returns null at the end of the collection, when the collection is gone
     * or when moving on fails. For example, if the second of three entries cannot be wrapped, the
     * third is returned in its place.
     */
    private NotesDocument validateDocAndSkipIfNecessary(Document doc) {
        if (allDocs == null)
            return null;
        
        NotesDocument tempDoc = null;
        try {
        	tempDoc = new NotesDocument(doc, session);
        } catch (Throwable t) {
            try {
				Document nextDoc = allDocs.getNextDocument(doc);
				if (nextDoc == null)
				    return null;
				return validateDocAndSkipIfNecessary(nextDoc);
			} catch (NotesException e) {
			    return null;
			}
        }
        return tempDoc;
    }
    
    /**
     * This and the two methods below turn any failure, including having no current document, into
     * false or 0.
     */
    public boolean nextAttachment(){
        try{
            return document.nextAttachment();
        }
        catch(Throwable t){
            return false;
        }
    }

    public int getAttachmentCount(){
      try{
          return document.getAttachmentCount();
      }
      catch(Throwable t){
          return 0;
      }
    }

    public boolean hasMoreAttachments(){
        try{
            return document.hasMoreAttachments();
        }
        catch(Throwable t){
            return false;
        }
    }

	/**
	 * Unlike the attachment methods above, this and the getters below let exceptions through, so
	 * they need a current document.
	 */
	public InputStream getAttachmentStream() {
		return document.getAttachmentStream();
	}

    public Hashtable<String,String> getAttachmentMetadata(){
        return document.getAttachmentMetadata();
    }

	public int getAttachmentFilesize() {
		return document.getAttachmentFilesize();
	}

	public Hashtable<String,String> getDocumentFields(){
		return document.getFields();
	}

	/**
	 * Appends one line to notesAccessor.log in the working directory, opening and closing the file
	 * on each call; write errors are ignored.
	 */
	private static void debugLog(String msg){
        PrintWriter pw = null;
        
        try{
            String debugFile =  "notesAccessor.log"; //$NON-NLS-1$
            pw = new PrintWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(debugFile, true)));            
            pw.println(msg);
        }
        catch(IOException ioe){
        }
        finally{
            try{
                if (pw != null)
                    pw.close();
            }
            catch(Throwable th){
            }
        }
	}

	/**
	 * Connects to the database named by the argument with no base date and no user ID, then prints
	 * the document count, and for each document its fields, attachment file names and content. A
	 * missing argument or a non-zero connect result exits with status 0; a connect exception exits
	 * with 1.
	 */
	public static void main(String[] args) {
	    
	    if (args.length < 1){
	        System.out.println("NotesAccessor <input nsf>"); //$NON-NLS-1$
	        System.exit(0);
	    }
	    
	    String dbName = args[0];
	    
	    NotesAccessor notesAccessor = new NotesAccessor();
	    
	    try {
            if (0 != notesAccessor.connect(dbName, null, null, null)){
                notesAccessor.disconnect();
                System.err.println("Could not connect to db " + dbName); //$NON-NLS-1$
                System.exit(0);
            }
        } catch (NotesAccessorException nae) {
            nae.printStackTrace();
            System.exit(1);
        }
	    
	    System.out.println("Number of documents: " + notesAccessor.getDocumentCount()); //$NON-NLS-1$
	    
	    while (notesAccessor.nextDocument(null)){
	        System.out.print("Document 1: "); //$NON-NLS-1$
	        System.out.println("Document Fields: " + notesAccessor.getDocumentFields().size()); //$NON-NLS-1$
	        Hashtable<String,String> fields = notesAccessor.getDocumentFields();
	        for (Map.Entry<String,String> entry : fields.entrySet()){
	            System.out.print("Field: "); //$NON-NLS-1$
	            System.out.print(entry.getKey());
	            System.out.print(": "); //$NON-NLS-1$
	            System.out.println(entry.getValue());
	        }
	        System.out.println("Attachments: " + notesAccessor.getAttachmentCount()); //$NON-NLS-1$
	        while (notesAccessor.nextAttachment()){
	            System.out.println("Attachment filename: " + notesAccessor.getAttachmentMetadata().get("filename")); //$NON-NLS-1$ //$NON-NLS-2$
	        }
	        System.out.println("Content:" + notesAccessor.getContent()); //$NON-NLS-1$
	    }
	    
	    notesAccessor.disconnect();
	    System.exit(0);
	}

}
