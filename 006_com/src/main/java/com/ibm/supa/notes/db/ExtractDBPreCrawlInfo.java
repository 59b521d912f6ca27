/*
 * Runs as a separate JVM that reports Notes database change data back to a parent process over a
 * loopback socket. main connects to the parent's port and writes "Starting". It then opens the
 * session and database through connect and, unless only the database date is wanted, walks every
 * document to map document and attachment URLs to last-modified times. It writes the database date
 * as a Long and then the map, in that order, and ends the JVM with NO_ERROR or EXTRACTION_ERROR.
 * Timers kill the process if connecting or the document walk runs too long.
 */
package com.ibm.supa.notes.db;

import com.ibm.es.nuvo.dataio.server.NotesAccessorException;
import com.ibm.es.nuvo.dataio.server.NotesDocument;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.EmbeddedObject;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Registration;
import lotus.domino.Session;

public class ExtractDBPreCrawlInfo {

	public static final int NO_ERROR = 0;

	public static final int EXTRACTION_ERROR = 1;
	
	private static final int TIMEOUT_FOR_CONNECTION = 240000; //4 minutes
	private static final int TIMEOUT_FOR_DB_ITERATION = 3600000; // 1hour
	
	/**
	 * Maps each URL to its last-modified time as a decimal string of epoch milliseconds. It stays
	 * null when only the database date is requested.
	 */
	Map<String, String> urlsModifiedDate = null;

	Long lastDBModifiedDate = null;

	Session session = null;

	Database database = null;

	String dbPath = "";

	NotesDocument document = null;

	DocumentCollection allDocs = null;

	/**
	 * True between NotesThread.sinitThread and the matching stermThread. disconnect checks it, so
	 * the thread is termed at most once per init.
	 */
	private boolean isNotesThreadInitialized;
	
	/**
	 * Armed when main starts. createAllDocsList cancels it, so in date-only mode it stays armed
	 * for the whole run.
	 */
	private static Timer connectionTimer = new Timer(); 

	public static void main(String[] args) {
		connectionTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				System.exit(EXTRACTION_ERROR);
			}
		}, TIMEOUT_FOR_CONNECTION);
		ObjectOutputStream dos = null;
		Socket clientSocket = null;
		final String LOCAL_HOST = "127.0.0.1";
		// Expects five arguments: database path, ID file path, password, parent port and the
		// date-only flag. A non-numeric port makes parseInt throw out of main.
		if (args.length != 5) {
			System.exit(EXTRACTION_ERROR);
		}
		String databasePath = args[0];
		String userIdPath = args[1];
		String decryptedUserPass = args[2];
		Integer portNumber = Integer.parseInt(args[3]);
		Boolean onlyDBModifiedDate = Boolean.parseBoolean(args[4]);
		// if the connection back to the caller fails, we exit
		try {
			clientSocket = new Socket(LOCAL_HOST, portNumber);
			dos = new ObjectOutputStream(clientSocket.getOutputStream());
			dos.writeObject("Starting");
		} catch (UnknownHostException e1) {
			System.exit(EXTRACTION_ERROR);
		} catch (IOException e1) {
			
			System.exit(EXTRACTION_ERROR);
		}
		
		ExtractDBPreCrawlInfo eri = new ExtractDBPreCrawlInfo();
		try{
			// connect either returns NO_ERROR or throws. On a throw, the catch ends the JVM with
			// EXTRACTION_ERROR, and the parent receives nothing after "Starting".
			int error = eri.connect(databasePath, userIdPath, decryptedUserPass);
			if (!onlyDBModifiedDate)
				eri.createAllDocsList();
			try {
				// The write order must match the parent's reads: the Long first, then the map only
				// when the flag is false.
				dos.writeObject(eri.getLastDBModifiedDate());
				if (!onlyDBModifiedDate)
					dos.writeObject(eri.getUrlsModifiedDate());
				dos.flush();
				dos.close();
				clientSocket.close();
			} catch (IOException e) {
				
				System.exit(EXTRACTION_ERROR);
			}
			eri.disconnect();
			if (error == NO_ERROR)
				System.exit(NO_ERROR);
			else
				System.exit(EXTRACTION_ERROR);
			
		}catch (Exception e){
			eri.disconnect();
			System.exit(EXTRACTION_ERROR);
		}finally{
			eri.disconnect();
		}
		eri.disconnect();
		System.exit(NO_ERROR);
	}


	/**
	 * Needs the collection that connect opened. Each document adds the key replicaID/0/UNID
	 * (replica R and UNID U give "R/0/U") and then its attachments. A failure on one document is
	 * swallowed and the walk goes on. A failure in navigation ends the walk and leaves a partial
	 * map.
	 */
	private void createAllDocsList() throws NotesException {
		
		urlsModifiedDate = new HashMap<String, String>();
		// cancel and purge stop the connection-phase exit task. The new timer gives the document
		// walk its own one-hour limit.
		connectionTimer.cancel();
		connectionTimer.purge();
		Timer dbIterationTimer = new Timer();
		dbIterationTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				System.exit(EXTRACTION_ERROR);
			}
		}, TIMEOUT_FOR_DB_ITERATION);
		String replicaID = database.getReplicaID();
		try {
			Document doc = allDocs.getFirstDocument();
			if (doc != null) { // add first doc
				try {
					// add document
					String curUrl = replicaID + "/0/" + doc.getUniversalID();
					curUrl = curUrl.trim();
					urlsModifiedDate.put(curUrl, new Long(doc
							.getLastModified().toJavaDate().getTime())
							.toString());
					// now, deal with attachments if any
					addAllDocAttachments(doc, curUrl);
				} catch (Exception e) {
				}
				doc = allDocs.getNextDocument(doc); // go to next
			}
			while (doc != null) { // add all docs
				try {
					// add document
					String curUrl = replicaID + "/0/" + doc.getUniversalID();
					curUrl = curUrl.trim();
					urlsModifiedDate.put(curUrl, new Long(doc
							.getLastModified().toJavaDate().getTime())
							.toString());
					// now, deal with attachments if any
					addAllDocAttachments(doc, curUrl);
				} catch (Exception e) {
				}
				doc = allDocs.getNextDocument(doc); // go to next
			} // end while (doc != null)
		} catch (Exception e) {
		}
	}

	/**
	 * Checks each item with type code 1084 and looks up the attachment its value names. Each
	 * attachment of type 1454 adds one URL under the document URL: "R/0/U" with "my file.pdf"
	 * gives "R/0/U/?NotesEntry=my+file.pdf". The date comes from the item, or from the document
	 * when the item has none. Errors for one attachment are swallowed, so the others are still
	 * added.
	 */
	private void addAllDocAttachments(Document doc, String preUrl)
			throws NotesException {
		
		Vector items = doc.getItems();
		Iterator iter = items.iterator();
		while (iter.hasNext()) {  // for each item
			Item item = (Item) iter.next();
			if (item.getType() == 1084) {
				// this could be a link to the file as attachment
				String filename = item.getValueString();
				if (filename != null) {
					EmbeddedObject attachment = doc
							.getAttachment(filename);
					if ((attachment != null)
							&& (attachment.getType() == 1454)) { // if an attachment,
						try {
							filename = attachment.getName();
							String encFileName = null;
							try {
								encFileName = URLEncoder.encode(filename, "utf-8");
							} catch (UnsupportedEncodingException e) {
								// if error, get the plain text file name
								encFileName = filename;
							}
							String curUrl = preUrl + "/?NotesEntry="
									+ encFileName; // the relative url
													// of the file.
							curUrl = curUrl.trim();
							DateTime dt = item.getLastModified();
							if (dt == null) {
								dt = doc.getLastModified();
							}
							urlsModifiedDate.put(curUrl,
									new Long(dt.toJavaDate().getTime())
											.toString());
						} catch (Exception e) {
						}
					} // end if (attachment != null) && (attachment.getType()
					// == 1454)
				} // end if (filename != null)
			} // end if (item.getType()==1084)
		} // end while (iter.hasNext())
	}
	
	
	public Map<String, String> getUrlsModifiedDate() {
		return urlsModifiedDate;
	}

	public Long getLastDBModifiedDate() {
		return lastDBModifiedDate;
	}

	/**
	 * Initialises the Notes thread and opens the session under a class-level lock. It switches to
	 * the given ID only when both the ID path and the password are non-null. Every failure path
	 * recycles all handles, terms the thread, clears the flag and throws NotesAccessorException
	 * with a code, so disconnect finds nothing left to release.
	 */
	private int connect(String databasePath, String userIdPath,
			String decryptedUserPass) throws NotesAccessorException {
		try {
			synchronized (getClass()) {
				NotesThread.sinitThread();
				isNotesThreadInitialized = true;
				session = NotesFactory.createSession();
				if (userIdPath != null && decryptedUserPass != null) {
					Registration notesReg = session.createRegistration();
					notesReg.switchToID(userIdPath, decryptedUserPass);
				}	
			}
			if (session != null) {
				// A null server opens the database locally by path, and false means it is not
				// created if missing.
				database = session.getDatabase(null, databasePath, false);
				if (database != null) {
					// Read before the document list, so the date is available in date-only mode
					// too.
					lastDBModifiedDate = database.getLastModified().toJavaDate().getTime();
					allDocs = database.getAllDocuments();
					dbPath = databasePath;
					if (allDocs != null) {
						return NO_ERROR;
					} else {
						recycleAll();
						synchronized (getClass()) {
							NotesThread.stermThread();
							isNotesThreadInitialized = false;
						}
						throw new NotesAccessorException(1000,
								"No documents in DB");
					}
				} else {
					recycleAll();
					synchronized (getClass()) {
						NotesThread.stermThread();
						isNotesThreadInitialized = false;
					}
					throw new NotesAccessorException(1062, "Cannot access DB");
				}
			} else {
				recycleAll();
				synchronized (getClass()) {
					NotesThread.stermThread();
					isNotesThreadInitialized = false;
				}
				throw new NotesAccessorException(1060, "Cannot connect to DB");
			}

		} catch (NotesException e) {
			e.printStackTrace();
			recycleAll();
			synchronized (getClass()) {
				NotesThread.stermThread();
				isNotesThreadInitialized = false;
			}
			NotesAccessorException nae = new NotesAccessorException(1060, e);
			throw nae;
		}
	}

	/**
	 * Does nothing unless the thread flag is set, so calls after the first have no effect.
	 */
	private void disconnect() {
		if (isNotesThreadInitialized) {
			recycleAll();
			synchronized (getClass()) {
				NotesThread.stermThread();
				isNotesThreadInitialized = false;
			}
			dbPath = null;
		}
	}
	
	private void recycleAllDocs() {
		try {
			if (allDocs != null) {
				allDocs.recycle();
			}
		} catch (NotesException e) {
		} finally {
			allDocs = null;
		}
	}

	private void recycleDocument() {
		if (document != null) {
			document.recycle();
			document = null;
		}
	}

	private void recycleDatabase() {
		try {
			if (database != null) {
				database.recycle();
			}
		} catch (NotesException e) {
		} finally {
			database = null;
		}
	}

	private void recycleSession() {
		try {
			if (session != null) {
				session.recycle();
			}
		} catch (NotesException e) {
		} finally {
			session = null;
		}
	}

	/**
	 * Releases the document, then the collection, the database and finally the session that owns
	 * them. Each helper nulls its field in finally, so a second call finds nothing to release.
	 */
	private void recycleAll() {
		recycleDocument();
		recycleAllDocs();
		recycleDatabase();
		recycleSession();
	}
	/**
	 * Appends one line to extractAllUrls.log in the working directory. It opens and closes the
	 * file on every call and ignores I/O errors.
	 */
	private static void debugLog(String msg){
		PrintWriter pw = null;
		try {
			String debugFile = "extractAllUrls.log";
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(debugFile, true)));
			pw.println(msg);
		}catch (IOException e){
			
		}finally{
			try {if (pw!=null) pw.close();} catch (Throwable e1){}
		}
		
		
	}

	
	
}
