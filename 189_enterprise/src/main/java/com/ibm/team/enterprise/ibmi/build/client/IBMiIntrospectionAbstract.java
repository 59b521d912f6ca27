package com.ibm.team.enterprise.ibmi.build.client;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.UserSpace;
import com.ibm.etools.iseries.comm.interfaces.ISeriesHostObjectBasic;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * IBMiIntrospectionAbstract requires that a concrete class override the
 * initialize method which populates the parameters for introspection of an
 * entity. The initialize() method is responsible for populating the values of
 * variables in this class for the entity being introspected. Provides
 * {@link #getModules()} and {@link #getSrvpgms()} methods to return a List
 * holding results populated in the {@link #runAPI()} function. Once {@link #runAPI()}
 * is ran a user could implement their own translation or simply use the methods
 * {@link #getBindFileContents()} and {@link #dump()} to see the contents and results.
 * 
 */
public abstract class IBMiIntrospectionAbstract {

    private String program  = null;
    private String library  = null;
    private String tempLib  = null;
    private AS400 conn      = null;
    private final List<ISeriesHostObjectBasic> modules = new ArrayList<ISeriesHostObjectBasic>();
    private final List<ISeriesHostObjectBasic> srvpgms = new ArrayList<ISeriesHostObjectBasic>();
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS "); //$NON-NLS-1$

    /**
     * These defaults name the QBNLSPGM API and formats, and initialize() in each subclass
     * overwrites them.
     */
    protected String API            =
        "QSYS.LIB/QSYS.LIB/QBNLSPGM.PGM";   // The QBNLSPGM API to query both modules and srv pgms
    protected String MODULES_ONLY   =
        "SPGL0100";      // This is the modules only format for use in the QBNLSPGM API
    protected String SRVPGM_ONLY    =
        "SPGL0200";      // This is the srv pgms only format for use in the QBNLSPGM API
    protected String PREFIX         = "";
    protected String TYPE           = "";
    protected int    ProjectMSG_DEBUG = 4; // Logs debug
    protected int    ProjectMSG_VERBOSE = 3;
    protected int    ProjectMSG_INFO = 2;
    protected int    ProjectMSG_ERR = 0; // Logs errors

    /**
     * initialize() runs last, after the connection and names are stored. It runs before any
     * subclass field initializers, so it may only set the inherited fields.
     */
    public IBMiIntrospectionAbstract(AS400 conn, String library, String pgmName, String tempLib) {
        this.program = pgmName;
        this.library = library;
        this.tempLib = tempLib;
        this.conn = conn;
        initialize();
    }

    protected abstract void initialize();

    public int runAPI() throws AS400SecurityException, ErrorCompletingRequestException, InterruptedException, IOException, ObjectDoesNotExistException, PropertyVetoException {
    	return this.runAPI(null);
    }
    
    public int runAPI(Object task) throws AS400SecurityException, ErrorCompletingRequestException,
            InterruptedException, IOException, ObjectDoesNotExistException, PropertyVetoException {

        int count = 0;

        // Missing values are only logged. Nothing is thrown and both lists stay as they were.
        if ((program == null) || (tempLib == null) || (conn == null)) {
            log(task, Messages.INTROSPECTION_REQUIRED_PARAMETER_IS_MISSING, ProjectMSG_ERR);
        } else {
            // Results are appended and the lists are never cleared, so each further call to runAPI
            // adds the same entries again.
            getList(modules, task, MODULES_ONLY, "*MODULE"); //$NON-NLS-1$
            getList(srvpgms, task, SRVPGM_ONLY, "*SRVPGM");  //$NON-NLS-1$
        }

        return count;
    }

    private void getList(List<ISeriesHostObjectBasic> list, Object task, String formatName, String minedObjectType)
            throws AS400SecurityException, ErrorCompletingRequestException, InterruptedException,
            IOException, ObjectDoesNotExistException, PropertyVetoException {

        // A qualified name is 20 bytes: a 10-byte blank-padded name, then a 10-byte library. For
        // example, MYPGM in MYLIB becomes "MYPGM     MYLIB     ".
        byte[][] programName  = { new AS400Text(10).toBytes(program), new AS400Text(10).toBytes(library) };
        // The user space is named after the program and placed in tempLib. Both list calls reuse
        // this name.
        byte[][] userSpaceName = { new AS400Text(10).toBytes(program), new AS400Text(10).toBytes(tempLib) };

        ProgramParameter[] parameterList = new ProgramParameter[4];

        parameterList[0] = new ProgramParameter(convert2to1(userSpaceName));         // qualified user space name
        parameterList[1] = new ProgramParameter(new AS400Text(8).toBytes(formatName));  // format name
        parameterList[2] = new ProgramParameter(convert2to1(programName));           // qualified program name
        // An error code structure whose bytes-provided field is 0 makes the API signal errors as
        // messages. A failure therefore shows as run() returning false, with the details in
        // getMessageList().
        parameterList[3] = new ProgramParameter(new byte[32], 0);                 // error code structure



        UserSpace US = new UserSpace(conn, "/QSYS.LIB/" + tempLib + ".LIB/" + program + ".USRSPC");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

        // Access to the user space goes through the host servers over sockets, even when this runs
        // on IBM i itself.
        US.setMustUseProgramCall(true);
        US.setMustUseSockets(true);
        // The replace flag is true, so a user space left in tempLib by an earlier call or run is
        // recreated rather than causing an error.
        US.create(256, true, "", (byte) 0, "Created by IBM i Introspect " + PREFIX + " Ant utility", "*USE"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$

        ProgramCall pgm = new ProgramCall(conn);

        // Dump the command being run to the log
        log(task, PREFIX + ">> " + getCommand(), ProjectMSG_DEBUG); //$NON-NLS-1$

        Boolean success = pgm.run(API, parameterList);

        // If program errors out report back messages
        if (!success) {
            // On failure the user space is still closed. Nothing is added to the list.
            AS400Message[] msgList = pgm.getMessageList();
            log(task, "  Unable to get object information for " + PREFIX + ": " + library + "/" + program, ProjectMSG_ERR);  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ 
            for (int msgIndex = 0; msgIndex < msgList.length; msgIndex++) {
                log(task, "  <<" + msgList[msgIndex].getText(), ProjectMSG_ERR);  //$NON-NLS-1$
            }
        } else {
            // Read the list header: offset, number and size of the entries
            int list_offset     = readInt(US, 124);
            int list_count      = readInt(US, 132);
            int list_sizePer    = readInt(US, 136);

            log(task, "  Retrieved object information for " + PREFIX + ": " + library + "/" + program + ".  Using API-format [" + API + "-" + formatName + "]", ProjectMSG_DEBUG); //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-2$ //$NON-NLS-1$

            for (int i = 0; i < list_count; i++) {
                // In each entry, the name is at bytes 20-29 and the library at bytes 30-39. For
                // example, an entry at offset 200 has its name at 220 and its library at 230.
                list.add(convert2IHOB(readString(US, list_offset + 20 + 10, 10),
                        readString(US, list_offset + 20, 10),  minedObjectType));
                // The step uses the entry size from the header, not a fixed length, so entries
                // longer than the fields read here still line up.
                list_offset += list_sizePer;
            }
        }

        // The user space is closed but not deleted. It stays in tempLib until the next create
        // replaces it.
        US.close();
    }

    public String getCommand() {
        return "API=" + API + ", userspace=" + tempLib + "/" + program + ".USRSPC";  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    private int readInt( UserSpace US, int offset ) throws AS400SecurityException, ErrorCompletingRequestException, InterruptedException, IOException, ObjectDoesNotExistException {
        AS400Bin4 ib4 = new AS400Bin4();
        byte[] b4 = new byte[4];

        US.read( b4, offset );

        // AS400Bin4 reads 4 bytes as a big-endian signed int.
        return ( ( Integer ) ib4.toInt( b4 ) ).intValue();

    }

    private String readString( UserSpace US, int offset, int size ) throws AS400SecurityException, ErrorCompletingRequestException, InterruptedException, IOException, ObjectDoesNotExistException {
        AS400Text textConverter = new AS400Text( size );

        byte[] ba = new byte[size];
        US.read( ba, offset );

        // trim() removes the blank padding of fixed-width fields, so "MYLIB     " becomes "MYLIB".
        return ((String) textConverter.toObject(ba)).trim();
    }

	/**
	 * Parts are joined in order with no separator. For example, two 10-byte parts give 20 bytes.
	 */
	private static byte[] convert2to1(byte[][] parts) {

		// Collect number of bytes in "parts"...
		int size = 0;
		for (byte[] part : parts) {
			size += part.length;
		}

		// Copy content of "parts" into a 1-dimensional byte array...
		byte[] joined = new byte[size];
		int pos = 0;

		for (byte[] part : parts) {
			for (byte b : part) {
				joined[pos++] = b;
			}
		}

		return joined;
	}
	
    /**
     * messageLevel is one of the ProjectMSG constants, from 0 for errors to 4 for debug.
     */
    protected abstract void log(Object task, String messageText, int messageLevel);

    /**
     * This is the live list, not a copy. Changes made by callers show up in dump() and
     * getBindFileContents().
     */
    public List<ISeriesHostObjectBasic> getSrvpgms() {
        return srvpgms;
    }

    public List<ISeriesHostObjectBasic> getModules() {
        return modules;
    }

    /**
     * Dumps the introspection results to System.out
     */
    public void dump(){

        System.out.println("Introspection for " + library + "/" + program + TYPE + "\nModules:"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        for (ISeriesHostObjectBasic o : modules) {
            System.out.println(o.toString());
        }
        System.out.println("SRVPGM's:"); //$NON-NLS-1$
        for (ISeriesHostObjectBasic o : srvpgms) {
            System.out.println(o.toString());
        }
    }

    /**
     * Returns a string representing the bind file that has been introspected
     * @return string representing bind file
     */
    public String getBindFileContents() {
        StringBuffer sb = new StringBuffer(""); //$NON-NLS-1$
        sb.append("// "+NLS.bind(Messages.INTROSPECTION_COMMENT1, library +"/" + program + TYPE)); //$NON-NLS-1$ //$NON-NLS-2$ 
        sb.append("\n// "+NLS.bind(Messages.INTROSPECTION_COMMENT2, DATE_FORMAT.format(new Date()))); //$NON-NLS-1$
        // This needs a non-null conn, which runAPI does not require when it only logs a missing
        // parameter.
        sb.append("\n// "+NLS.bind(Messages.INTROSPECTION_COMMENT3, conn.getSystemName())); //$NON-NLS-1$
        // Output looks like "MODULE(A B )\nBNDSRVPGM(C )". Each name is followed by a space, and
        // the parentheses stay even when a list is empty.
        sb.append("\n\nMODULE("); //$NON-NLS-1$
        for (ISeriesHostObjectBasic o : modules) {
            // System objects are left out. The check is a prefix match, so a library such as QSYS2
            // is skipped too.
            if(!o.getLibrary().startsWith( "QSYS"))  //$NON-NLS-1$
                sb.append( o.getName() +" ");  //$NON-NLS-1$
        }
        sb.append(")\nBNDSRVPGM(");  //$NON-NLS-1$
        for (ISeriesHostObjectBasic o : srvpgms) {
            if(!o.getLibrary().startsWith( "QSYS")) //$NON-NLS-1$
                sb.append( o.getName() +" ");  //$NON-NLS-1$
        }
        sb.append(")"); //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * Converts the results of introspection on a module to an ISeriesHostObjectBasic
     * @param lib Library of object
     * @param object Name of object
     * @param type type of object we are populating 
     * @return converted ISeriesHostObjectBasic
     */
    public ISeriesHostObjectBasic convert2IHOB(String lib, String object, String type){
        ISeriesHostObjectBasic o = new ISeriesHostObjectBasic();
        o.setLibrary(lib);
        o.setFile(object);
        o.setName(object);
        o.setType(type);
        return o;
    }

}
