package com.ibm.team.repository.service.internal.query.crud.util;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Implements methods for Printing and Writing data to file, StringBuffer
 * or System output
 */
public class OutputDevice implements Printable {

	/**
	 * Output goes to the StringBuffer when one is set, otherwise to the PrintWriter. When neither
	 * is set, output is dropped.
	 */
	private PrintWriter printWriter = null;
	/**
	 * Kept only so isUsingSystemOut can compare identity. It is never written to directly.
	 */
	private PrintStream printStream = null;
	private StringBuffer stringBuffer = null;
	
	/**
	 * Constructor 
	 */
	public OutputDevice() {
		// Writes to System.out through an auto-flushing writer.
		this(System.out);
	}
	
	/**
	 * Constructor 
	 * @param aStream -- FileOutputStream
	 */
	public OutputDevice(FileOutputStream aStream) {
		// This writer does not auto-flush, so nothing reaches the file until flush or close.
		this(new PrintWriter(aStream));
	}
	
	/**
	 * Constructor 
	 * @param aStream -- PrintStream
	 */
	public OutputDevice(PrintStream aStream) {
		// PrintWriter auto-flush acts only on println, so plain print calls may sit in the writer
		// until flush.
		this(new PrintWriter(aStream, true));
		setPrintStream(aStream);
	}
	
	/**
	 * Constructor 
	 * @param aWriter -- PrintWriter
	 */
	public OutputDevice(PrintWriter aWriter) {		
		setPrintWriter(aWriter);
	}
	
	/**
	 * Constructor 
	 * @param aBuffer -- StringBuffer
	 */
	public OutputDevice(StringBuffer aBuffer) {		
		// No writer is set here, so close and flush do nothing for a buffer device.
		setStringBuffer(aBuffer);
	}
	
	/**
	 * Close the <code>Writer</code>, if necessary
	 */
	public void close() {
		// Closing the writer also closes the stream beneath it, including System.out for the
		// no-argument constructor.
		if (isUsingPrintWriter()) {
			getPrintWriter().close();
		}
	} //close
	
	/**
	 * Flush the contents of the <code>Writer</code>, if necessary
	 */
	public void flush() {
		// A file device needs this, or close, before its text appears in the file.
		if (isUsingPrintWriter()) {
			getPrintWriter().flush();
		}
	} //flush
	
	/**
	 * Return a system specific newline character(s)
	 * @return String representing newline character(s)
	 */
	private String getNewLine() {
		// The value is platform-dependent, for example "\r\n" on Windows and "\n" on Unix.
		return System.getProperties().getProperty("line.separator");
	} //getNewLine
	
	/**
	 * Return the <code>PrintStream</code> if it exist 
	 * @return PrintStream or null if no <code>PrintStream</code> was given
	 */
	public PrintStream getPrintStream() {
		return printStream;
	} //getPrintStream
	
	/**
	 * Return the <code>PrintWriter</code> if it exist otherwise
	 * @return PrintWriter or null if the <code>StringBuffer</code> is being used
	 */
	public PrintWriter getPrintWriter() {
		return printWriter;
	} //getPrintWriter
	
	/**
	 * Return the <code>StringBuffer</code> if it exist otherwise
	 * @return StringBuffer or null if the <code>PrintWriter</code> is being used
	 */
	public StringBuffer getStringBuffer() {
		return stringBuffer;
	} //getStringBuffer
	
	/**
	 * Returns true if using <code>PrintWriter</code> , false otherwise
	 * @return boolean -- true if a <code>PrintWriter</code> exists
	 */
	private boolean isUsingPrintWriter() {
		boolean status=false;
		
		if (getPrintWriter() != null) {
			status = true;
		}
		return status;
	} //isUsingPrintWriter
	
	/**
	 * Returns true if using <code>StringBuffer</code> , false otherwise
	 * @return boolean -- true if a <code>StringBuffer</code> exists
	 */
	private boolean isUsingStringBuffer() {
		boolean status=false;
		
		if (getStringBuffer() != null) {
			status = true;
		}
		return status;
	} //isUsingStringBuffer
	
	/**
	 * Returns true if using <code>System.out</code>
	 * @return true if using System.out
	 */
	public boolean isUsingSystemOut() {
		boolean status=false;
		
		// This is an identity comparison. Another PrintStream that also writes to standard output
		// does not count.
		if ((getPrintStream() != null) && 
			(getPrintStream() == System.out)) {
			status = true;
		}
		return status;
	} //isUsingSystemOut

	
	/**
	 * Print a newline character(s) to designated destination (file, System.out or StringBuffer) 
	 */
	public void newLine() {
		// The separator goes through print, so it reaches the same destination as any other text.
		print(getNewLine());
	} //newLine
	
	/**
	 * Print a char array to designated destination (file, System.out or StringBuffer) 
	 * @param aChar -- char[]
	 */
	public void print(char[] aChar) {
		// The buffer is checked first. If a buffer and a writer are both set through the setters,
		// only the buffer receives output.
		if (isUsingStringBuffer()) {
			getStringBuffer().append(aChar);
		} else {
			if (isUsingPrintWriter()) {
				getPrintWriter().print(aChar);
			}
		}
	} //print
	
	/**
	 * Print a char to designated destination (file, System.out or StringBuffer)
	 * @param aChar -- char
	 */
	public void print(char aChar) {
		if (isUsingStringBuffer()) {
			getStringBuffer().append(aChar);
		} else {
			if (isUsingPrintWriter()) {
				getPrintWriter().print(aChar);
			}
		}
	} //print
	
	/**
	 * Print a double to designated destination (file, System.out or StringBuffer)
	 * @param aDouble -- double
	 */
	public void print(double aDouble) {
		if (isUsingStringBuffer()) {
			getStringBuffer().append(aDouble);
		} else {
			if (isUsingPrintWriter()) {
				getPrintWriter().print(aDouble);
			}
		}
	} //print
	
	/**
	 * Print a float to designated destination (file, System.out or StringBuffer)
	 * @param aFloat -- float
	 */
	public void print(float aFloat) {
		if (isUsingStringBuffer()) {
			getStringBuffer().append(aFloat);
		} else {
			if (isUsingPrintWriter()) {
				getPrintWriter().print(aFloat);
			}
		}
	} //print
	
	/**
	 * Print an int to designated destination (file, System.out or StringBuffer)
	 * @param anInt -- int
	 */
	public void print(int anInt) {
		if (isUsingStringBuffer()) {
			getStringBuffer().append(anInt);
		} else {
			if (isUsingPrintWriter()) {
				getPrintWriter().print(anInt);
			}
		}
	} //print

	/**
	 * Print a long to designated destination (file, System.out or StringBuffer)
	 * @param aLong -- long
	 */
	public void print(long aLong) {
		if (isUsingStringBuffer()) {
			getStringBuffer().append(aLong);
		} else {
			if (isUsingPrintWriter()) {
				getPrintWriter().print(aLong);
			}
		}
	} //print
	
	/**
	 * Print a String or Object to designated destination (file, System.out or StringBuffer) after calling toString() 
	 * @param anObject -- Object
	 */
	public void print(Object anObject) {
		if (isUsingStringBuffer()) {
			// A null object is written as "null" to either destination.
			getStringBuffer().append(anObject);
		} else {
			if (isUsingPrintWriter()) {
				getPrintWriter().print(anObject);
			}
		}
	} //print

	/**
	 * Print a boolean to designated destination (file, System.out or StringBuffer)
	 * @param aBoolean -- boolean
	 */
	public void print(boolean aBoolean) {
		if (isUsingStringBuffer()) {
			getStringBuffer().append(aBoolean);
		} else {
			if (isUsingPrintWriter()) {
				getPrintWriter().print(aBoolean);
			}
		}
	} //print

	/**
	 * Print a newline a character(s) to designated destination (file, System.out or StringBuffer)  
	 *
	 */
	public void println() {
		// The buffer gets line.separator explicitly. The writer's println ends the line in its own
		// way.
		if (isUsingStringBuffer()) {
			getStringBuffer().append(getNewLine());
		} else {
			if (isUsingPrintWriter()) {
				getPrintWriter().println();
			}
		}
	} //println
	
	/**
	 * Print a char array followed by newline character(s) to designated destination (file, System.out or StringBuffer)  
	 * @param aChar -- char[]
	 */
	public void println(char[] aChar) {
		// Every println overload is print followed by println, so the value and its line end
		// always reach the same destination.
		print(aChar);
		println();
	} //println
	
	/**
	 * Print a char followed by newline character(s) to designated destination (file, System.out or StringBuffer) 
	 * @param aChar -- char
	 */
	public void println(char aChar) {
		print(aChar);
		println();
	} //println
	
	/**
	 * Print a double followed by newline character(s) to designated destination (file, System.out or StringBuffer)  
	 * @param aDouble -- double
	 */
	public void println(double aDouble) {
		print(aDouble);
		println();
	} //println
	
	/**
	 * Print a float to designated destination (file, System.out or StringBuffer)  followed by new line character(s)
	 * @param aFloat -- float
	 */
	public void println(float aFloat) {
		print(aFloat);
		println();
	} //println
	
	/**
	 * Print an int to designated destination (file, System.out or StringBuffer) followed by new line character(s) 
	 * @param anInt -- int
	 */
	public void println(int anInt) {
		print(anInt);
		println();
	} //println
	
	/**
	 * Print a long to designated destination (file, System.out or StringBuffer) followed by newline character(s)
	 * @param aLong -- long
	 */
	public void println(long aLong) {
		print(aLong);
		println();
	} //println
	
	/**
	 * Print a String or Object to designated destination (file, System.out or StringBuffer) after calling toString() 
	 * followed by new line character(s)
	 * @param anObject -- Object
	 */
	public void println(Object anObject) {
		print(anObject);
		println();
	} //println

	/**
	 * Print a boolean to designated destination (file, System.out or StringBuffer) followed by newline character(s)
	 * @param aBoolean -- boolean
	 */
	public void println(boolean aBoolean) {
		print(aBoolean);
		println();
	} //println

	/**
	 * Set the printStream
	 * @param aStream -- PrintStream
	 */
	public void setPrintStream(PrintStream aStream) {
		printStream = aStream;
	} //setPrintStream
	
	/**
	 * Set the printWriter
	 * @param aWriter -- PrintWriter
	 */
	public void setPrintWriter(PrintWriter aWriter) {
		// Replacing the writer does not flush or close the previous one.
		printWriter = aWriter;
	} //setPrintWriter
	
	/**
	 * Set the stringBuffer
	 * @param aBuffer -- StringBuffer
	 */
	public void setStringBuffer(StringBuffer aBuffer) {
		// Setting a buffer diverts all later output away from any writer. Text already in the
		// writer stays there until flush or close.
		stringBuffer = aBuffer;
	} //setStringBuffer
	


}
