/*
 * Lists the modules and service programs bound into one ILE object on IBM i and renders them as
 * binder source. The base constructor stores the connection and names, then calls initialize so a
 * subclass can set the API path, both list formats and the labels. runAPI calls getList twice;
 * each call has the API fill a user space in the temporary library and copies its entries into
 * modules or srvpgms. The getters, dump and getBindFileContents only read those lists, so they see
 * nothing until runAPI has run.
 */
package com.ibm.team.enterprise.ibmi.build.common;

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

public abstract class IBMiIntrospectionAbstract {
	private String program = null;
	private String library = null;
	private String tempLib = null;
	private AS400 conn = null;

	/**
	 * Filled only by getList, which appends, so a second runAPI on the same instance duplicates
	 * every entry.
	 */
	private List<ISeriesHostObjectBasic> modules = new ArrayList<ISeriesHostObjectBasic>();
	private List<ISeriesHostObjectBasic> srvpgms = new ArrayList<ISeriesHostObjectBasic>();

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ");
	
	// Construct with defaults as SRVPGM
	protected String API = "QSYS.LIB/QSYS.LIB/QBNLSPGM.PGM";
	protected String MODULES_ONLY = "SPGL0100";
	protected String SRVPGM_ONLY = "SPGL0200";
	protected String PREFIX = "";
	protected String TYPE = "";
	
	
	// Log levels passed to log()
	protected int ProjectMSG_DEBUG = 4;
	protected int ProjectMSG_VERBOSE = 3;
	protected int ProjectMSG_INFO = 2;
	protected int ProjectMSG_ERR = 0;

	/**
	 * initialize runs before any subclass constructor body, so an override may only set these
	 * inherited fields and must not depend on subclass state.
	 */
	public IBMiIntrospectionAbstract(AS400 conn, String library, String pgmName, String tempLib) {
		program = pgmName;
		this.library = library;
		this.tempLib = tempLib;
		this.conn = conn;
		initialize();
	}

	protected abstract void initialize();

	protected abstract void log(Object task, String message, int level);

	public int runAPI() throws AS400SecurityException, ErrorCompletingRequestException, InterruptedException, IOException, ObjectDoesNotExistException,
	PropertyVetoException {
		return runAPI(null);
	}
	public int runAPI( Object task) throws AS400SecurityException, ErrorCompletingRequestException, InterruptedException, IOException, ObjectDoesNotExistException,
	PropertyVetoException {
		int count = 0;

		// A missing program, temporary library or connection logs an error and returns before any
		// API call, leaving both lists empty.
		if( program==null || tempLib==null || conn==null ) {
			this.log( task,Messages.INTROSPECTION_REQUIRED_PARAMETER_IS_MISSING,ProjectMSG_ERR);
			return count;
		}

		getList( modules, task, MODULES_ONLY, "*MODULE");
		getList( srvpgms, task,  SRVPGM_ONLY, "*SRVPGM");

		return count;
	}

	private void getList( List<ISeriesHostObjectBasic> list, Object task, String formatName, String minedObjectType) throws AS400SecurityException, ErrorCompletingRequestException, InterruptedException, IOException, ObjectDoesNotExistException,
	PropertyVetoException {
		// Set up the parameters given to API
		byte[][] programName = { (new AS400Text(10)).toBytes(program),
				(new AS400Text(10)).toBytes(library) };
		byte[][] userSpaceName = { (new AS400Text(10)).toBytes(program),
				(new AS400Text(10)).toBytes(tempLib) };

		ProgramParameter[] parameterList = new ProgramParameter[4];
		parameterList[0] = new ProgramParameter(convert2to1(userSpaceName));
		parameterList[1] = new ProgramParameter((new AS400Text(8)).toBytes(formatName));
		parameterList[2] = new ProgramParameter(convert2to1(programName));
		// 32-byte error code area, returned by the call but not inspected here.
		parameterList[3] = new ProgramParameter(new byte[32], 0);

		// Named after the program and created with replace set, so each getList call discards the
		// space left by the previous one before the API refills it.
		UserSpace US = new UserSpace(conn, "/QSYS.LIB/" + tempLib + ".LIB/"
				+ program + ".USRSPC");
		US.create(256, true, "", (byte) 0x00, "Created by IBM i Introspect "+
				PREFIX +" Ant utility", "*USE");
		ProgramCall pgm = new ProgramCall(conn); // Initialize the
		// program call

		this.log(task,PREFIX+">> " + this.getCommand(),ProjectMSG_DEBUG);
		Boolean success = pgm.run(API, parameterList);

		if (!success) {
			AS400Message[] msgList = pgm.getMessageList();
			this.log(task,"  Unable to get object information for "+PREFIX+": " + library + "/" + program,ProjectMSG_ERR);
			for (int msgIndex = 0; msgIndex < msgList.length; msgIndex++) {
				this.log(task,"  <<" + msgList[msgIndex].getText(), ProjectMSG_ERR);
			}
		} else {
			// These list header fields give where the entries start, how many there are and each
			// entry's size; entries are stepped by that size, not by a fixed width.
			int list_offset = readInt(US, 124);
			int list_count = readInt(US, 132);
			int list_sizePer = readInt(US, 136);
			this.log(task,"  Retrieved object information for "+PREFIX+": " + library + "/"
					+ program + ".  Using API-format ["+API+"-"+formatName+"]", ProjectMSG_DEBUG);
			// With offset 200 and size 100, entry 0 reads the name at 220 and the library at 230,
			// and entry 1 reads them at 320 and 330; a zero count adds nothing.
			for (int i = 0; i < list_count; i++) {
				// Read the list of module/programs in the ile-pgm
				// object name is @ offset+20, its library @ offset+30
				list.add(convert2IHOB(readString(US, list_offset + 20 + 10, 10), 
						readString(US, list_offset + 20, 10),
						minedObjectType));
				list_offset += list_sizePer;
			}
		}
		US.close();
	}

	// Describes the API called and the user space it fills
	public String getCommand() {
		return "API=" + API
				+ ", userspace=" + tempLib
				+ "/" + program + ".USRSPC";
	}

	private int readInt(UserSpace US, int offset) throws AS400SecurityException, ErrorCompletingRequestException,
	InterruptedException, IOException, ObjectDoesNotExistException {
		AS400Bin4 ib4 = new AS400Bin4();
		byte[] b4;
		b4 = new byte[4];
		US.read(b4, offset);
		return ib4.toInt(b4);
	}

	/**
	 * Trims the blank padding, so a 10-byte field holding MOD1 comes back as MOD1 without trailing
	 * spaces.
	 */
	private String readString(UserSpace US, int offset, int size) throws AS400SecurityException,
	ErrorCompletingRequestException, InterruptedException, IOException, ObjectDoesNotExistException {
		AS400Text textConverter = new AS400Text(size);
		byte[] ba = new byte[size];
		US.read(ba, offset);
		return ((String) textConverter.toObject(ba)).trim();
	}

	/**
	 * Accepts an array of byte arrays and returns a byte array of all the bytes
	 * from each of the byte arrays concatenated in the order the arrays are
	 * arranged in. This is a static utility method to facilitate working with
	 * ProgramParameters, since all the call requires a byte array.
	 * 
	 */
	private static byte[] convert2to1(byte[][] parts) {
		// The first pass sums the lengths and the second copies the bytes in order, so the two
		// 10-byte name parts become one 20-byte qualified name.
		int size = 0;

		for (byte[] e : parts) {
			size += e.length;
		}

		byte[] joined = new byte[size];

		int pos = 0;
		for (byte[] e : parts) {
			for (byte b : e) {
				joined[pos++] = b;
			}
		}

		return joined;
	}
	
	public List<ISeriesHostObjectBasic> getSrvpgms() {
		return srvpgms;
	}
	public List<ISeriesHostObjectBasic> getModules() {
		return modules;
	}
	/**
	 * Writes to standard output, so it prints even though the subclass log methods discard
	 * everything.
	 */
	public void dump(){
		System.out.println("Introspection for "+library+"/"+program+TYPE+"\n"
				+"Modules:");
		for(ISeriesHostObjectBasic o : modules){
			System.out.println(o.toString());
		}
		System.out.println("SRVPGM's:");
		for(ISeriesHostObjectBasic o : srvpgms){
			System.out.println(o.toString());
		}
	}

	/**
	 * Entries whose library starts with QSYS are left out, so module A in MYLIB and module B in
	 * QSYS give MODULE(A ), each name followed by a space; empty lists give MODULE() and
	 * BNDSRVPGM(). conn must be non-null for the system name line.
	 */
	public String getBindFileContents(){
		StringBuffer sb = new StringBuffer("");
		sb.append("// "+NLS.bind(Messages.INTROSPECTION_COMMENT1,  
				(library+"/"+program+TYPE)));
		sb.append("\n// "+NLS.bind(Messages.INTROSPECTION_COMMENT2,DATE_FORMAT.format(new Date()) ));
		sb.append("\n// "+NLS.bind(Messages.INTROSPECTION_COMMENT3,conn.getSystemName()));
		sb.append("\n\nMODULE(");
		for(ISeriesHostObjectBasic o : modules){
			if( !o.getLibrary().startsWith("QSYS")){
				sb.append(o.getName() + " ");
			}
		}
		sb.append(")\nBNDSRVPGM(");
		for(ISeriesHostObjectBasic o : srvpgms){
			if( !o.getLibrary().startsWith("QSYS")){
				sb.append(o.getName() + " ");
			}
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Both file and name receive the object name; the library and type are stored as given.
	 */
	public ISeriesHostObjectBasic convert2IHOB( String lib, String object, String type) {
		ISeriesHostObjectBasic o = new ISeriesHostObjectBasic();
		o.setLibrary(lib);
		o.setFile(object);
		o.setName(object);
		o.setType(type);
		return o;
	}
}
