/*
 * Helpers for the marshalling layer: tests on marshallers, references and features that decide
 * what gets written, and a line-based text format that carries an exception chain and rebuilds it.
 * encodeExceptions writes a marker line and then, for each exception, its class chain, its message
 * ended by the marker, its stack frames, and either SQL state data with a "next:" link or a
 * "cause:" link. decodeExceptions reads the same layout back, loads the named classes through the
 * given class loader and appends the local stack. A simpler pair, encodeStackTrace and
 * decodeStackTrace, carries only a message and frames after a fixed token.
 */
package com.ibm.team.repository.common.internal.marshal.util;

import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.serialize.IStackAdjuster;
import com.ibm.team.repository.common.serialize.StackUtil;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.miberel.schemas.soap.envelope.Fault;

public class MarshallerUtil {

	// Decoded SQLException carrying the SQL state, error code and chained exception
	static class SQLException extends java.sql.SQLException {
		
		private final String SQLState;
		private final int vendorCode;
		private final SQLException next;
		
		/**
		 * Built only by the decoder. An empty SQL state string becomes null, so a state encoded as
		 * "SQLState:" with nothing after it decodes to getSQLState() == null.
		 */
		public SQLException(String reason, String SQLState, int vendorCode, SQLException next) {
			super(reason);
			this.SQLState = "".equals(SQLState)? null: SQLState;
			this.vendorCode = vendorCode;
			this.next = next;
		}
		public int getErrorCode() {
			return vendorCode;
		}
		public SQLException getNextException() {
			return next;
		}

		public String getSQLState() {
			return SQLState;
		}

		/**
		 * The chained exception doubles as the cause, so code that follows getCause() walks the
		 * same chain as getNextException().
		 */
		public Throwable getCause() {
			return next;
		}

		/**
		 * Reports the base class name rather than the nested one, so the text reads
		 * "java.sql.SQLException: msg"; with no message only the name is returned.
		 */
		public String toString(){
			String msg = getLocalizedMessage();
			String name = "java.sql.SQLException";
			if (msg == null) return name;
			return new StringBuffer(name.length()+2+msg.length()).append(name).append(": ").append(msg).toString();
		}		
	}

    
	/**
	 * CAUSE, NEXT, ERROR_CODE and SQLSTATE prefix lines of the encoded format, and the decoder
	 * matches them with startsWith.
	 */
	public static final String CAUSE = "cause:";
	
	private static final String NEXT = "next:";
	private static final String ERROR_CODE = "errorCode:";
	private static final String SQLSTATE = "SQLState:";

	/**
	 * Tests the COMPLEX bit of the marshaller type's value with a bitwise AND, so a type value
	 * that combines COMPLEX with other bits still counts as complex.
	 */
	public static boolean isComplexMarshaller(Marshaller marshaller) {
		if((marshaller.getMarshallerType().getValue() & MarshallerType.COMPLEX_LITERAL.getValue()) != 0)
			return true;
		return false;
	}
	
	public static final String MARSHALLER_ANNOTATION = "http:///com/ibm/team/core/marshal";
	public static final String MARSHALLER_CONTAINMENT_ANNOTATION_KEY = "containment";

	/**
	 * Decides in this order: a real containment reference gives true, a reference typed by an
	 * Ecore built-in class other than EObject gives false, and a marshal annotation whose
	 * containment detail is "true" gives true. Otherwise the result is true for every reference
	 * that ItemUtil does not report as a handle.
	 */
	public static boolean shouldConsiderAsContainment(EReference reference) {
		if(reference.isContainment())
			return true;
		if (reference.getEReferenceType().getEPackage() == EcorePackage.eINSTANCE &&
				reference.getEReferenceType() != EcorePackage.eINSTANCE.getEObject()) {  // (Really only eObjects are containment from the EObject builtin stuff)
			return false;
		}
		String marshallerAnnotation = getAnnotation(reference, MARSHALLER_ANNOTATION, MARSHALLER_CONTAINMENT_ANNOTATION_KEY);
		boolean containment = (marshallerAnnotation != null && marshallerAnnotation.equals(String.valueOf(true)));
		if(!containment) // Now check that if ItemHandle or ItemRef then it is not containment, unless overridden
			return !ItemUtil.isHandle(reference);
		return containment;
	}

	/**
	 * Returns null when the feature has no annotation with that source, or when the annotation has
	 * no entry under detailsKey.
	 */
	static public String getAnnotation(EStructuralFeature structuralFeature, String sourceAnnotationName, String detailsKey) {
		EAnnotation annotation = structuralFeature.getEAnnotation(sourceAnnotationName);
		if(annotation != null) {
			return (String)annotation.getDetails().get(detailsKey);
		}
		return null;
	}

	/**
	 * Transient features are never written; any other feature is written only when eIsSet is true
	 * for it on this object.
	 */
	public static boolean shouldBeMarshalled(EObject object, EStructuralFeature feature) {
		if(feature.isTransient()) 
			return false;
		return object.eIsSet(feature);
	}
	
	/**
	 * The marker is a freshly generated UUID value, written once on the first line and again after
	 * each message. For an exception with message "boom", no frames and no cause, the output is
	 * the marker line, the class chain line, ">boom" directly followed by the marker, and then
	 * "0".
	 */
	public static String encodeExceptions(Throwable exception) {
		String marker = UUID.generate().getUuidValue();
		StringWriter result = new StringWriter(1000); 
		PrintWriter output = new PrintWriter(result, true);
		output.println(marker);
		encodeExceptions(marker, output, exception);
		output.close();
		final String s = result.toString();
		return s;
	}
	
	private static void encodeExceptions(String marker, PrintWriter output, Throwable exception) {
		Class exClass = exception.getClass(); 
		// Writes the class and then its superclasses joined by '>', stopping after the first name
		// that starts with "java.lang.". So java.sql.SQLException gives
		// "java.sql.SQLException>java.lang.Exception", and a java.lang type writes only itself.
		while (true) {
			String className = exClass.getName();
			output.print(className);
			if (className.startsWith("java.lang.")) break; 
			output.print('>');
			exClass = exClass.getSuperclass();
		}
		output.println();
		
		// A null message writes nothing before the marker, and the decoder reads that back as
		// null. A non-null message gets a '>' prefix, so an empty message is kept apart from null.
		String message = exception.getMessage();
		if (message != null) {
			output.print('>');
			output.print(message);
		}
		output.println(marker);
		
		final StackTraceElement[] traceElements;
		// When stack serialization is turned off the count line is still written, as 0, so the
		// decoder's layout stays the same.
		if (shouldAvoidSerializingExceptions()) {
			traceElements = new StackTraceElement[0];
		} else {
			traceElements = exception.getStackTrace();
		}
		output.println(traceElements.length);
		// One frame per line, as class,method,file,line.
		for (StackTraceElement element : traceElements) {
			output.print(element.getClassName());
			output.print(',');
			output.print(element.getMethodName());
			output.print(',');
			output.print(element.getFileName());
			output.print(',');
			output.print(element.getLineNumber());
			output.println();
		}
		
		// SQL exceptions follow the next-exception chain instead of getCause(). The state line is
		// written even for a null state, as just the prefix, and the method returns here so the
		// cause is not encoded.
		if (exception instanceof java.sql.SQLException) {
			java.sql.SQLException se = (java.sql.SQLException)exception;
			output.print(SQLSTATE);
			if (se.getSQLState() != null) output.print(se.getSQLState());
			output.println();
			output.print(ERROR_CODE);
			output.println(se.getErrorCode());
			se = se.getNextException();
			if (se == null) return;
			output.println(NEXT);
			encodeExceptions(marker, output, se);
			return;
		}
		
		// Each cause recurses with the same marker and writer, so a chain of n exceptions adds n-1
		// "cause:" lines.
		Throwable cause = exception.getCause(); 
		if (cause == null) return;
		output.println(CAUSE);
		encodeExceptions(marker, output, cause);
	}
	
	/**
	 * Returns null when the fault string holds nothing after its marker line; otherwise the
	 * rebuilt throwable is given extra data from the fault.
	 */
	public static Throwable decodeFault(Fault fault, ClassLoader classLoader) {
		Throwable throwable = decodeExceptions(fault.getFaultstring(), classLoader);
		if (throwable == null) {
			return null;
		}
		final EMap<String, EObject> extraData = fault.getExtraData();
		populateExtraData(throwable, extraData);
		return throwable;
	}

	/**
	 * Reads only two keys, processReportData for PermissionDeniedException and exceptionData for
	 * TeamRepositoryException. The two checks run independently of each other.
	 */
	private static void populateExtraData(Throwable throwable, final EMap<String, EObject> extraData) {
		if (extraData == null || extraData.isEmpty()) {
			return;
		}
		if (throwable instanceof PermissionDeniedException) {
			EObject value = extraData.get("processReportData");
			if (value != null) {
				((PermissionDeniedException) throwable).setProcessReportData(value);
			}
		}
		if (throwable instanceof TeamRepositoryException) {
			EObject value = extraData.get("exceptionData");
			if (value != null) {
				((TeamRepositoryException) throwable).setData(value);
			}
		}
	}
	
	public static Throwable decodeExceptions(String encodedException, ClassLoader classLoader) {
        return decodeExceptions(encodedException, classLoader, null);
    }
	
	/**
	 * The local stack is captured once here and appended to the frames of every rebuilt exception
	 * in the chain. An input with no first line, or one whose parsing hits an IOException, ends in
	 * a RuntimeException whose message holds the reader's line number and the whole encoded text.
	 */
	public static Throwable decodeExceptions(String encodedException, ClassLoader classLoader, IStackAdjuster adj) {
		StringReader sr = new StringReader(encodedException);
		LineNumberReader input = new LineNumberReader(sr);
		Throwable throwable = null;
		StackTraceElement[] localStackTrace = new Exception().fillInStackTrace().getStackTrace();
		String marker = null;
		try {
			marker = input.readLine();
			if (marker == null) { 
				unparsable("Unable to read marker", input, encodedException);
			}
			throwable = decodeExceptions(marker, input, classLoader, localStackTrace, adj, encodedException);
		} catch (IOException e) {
			unparsable(null,input, encodedException);
		}
		return throwable;
	}
	
	/**
	 * Reads one exception in the order encodeExceptions wrote it: class chain, message, frames,
	 * and then at most one trailing link line.
	 */
	private static Throwable decodeExceptions(String marker, 
											 LineNumberReader input, 
											 ClassLoader classLoader,
											 StackTraceElement[] localStackTrace, 
											 IStackAdjuster adj,
											 String encodedException) throws IOException {
		
		// Running out of input here means no exception follows, so null is returned.
		final String typeHierarchy = input.readLine();
		if (typeHierarchy==null) {
			return null;
		}
		
		final String message = extractExceptionMessage(marker, input);				
		final StackTraceElement[] elems = extractStackTrace(input, localStackTrace, adj);
		String SQLState = null;
		int errorCode = 0;
		Throwable cause = null;
		SQLException next = null;
		String line;
		// SQL state and error code lines continue the loop. A next or cause line recurses to read
		// the linked exception from the same reader, and after that or any other line the loop
		// ends.
		while ((line = input.readLine())!=null) {
			if (line.startsWith(SQLSTATE)) {
				SQLState = line.substring(SQLSTATE.length());
				continue;
			} else if (line.startsWith(ERROR_CODE)) {
				String tmp = line.substring(ERROR_CODE.length());
				errorCode = Integer.parseInt(tmp);
				continue;
			} else if (line.startsWith(NEXT)) {
				try {
					Throwable tmp = decodeExceptions(marker, input, classLoader, localStackTrace, adj, encodedException);
					// A next entry was written by the SQL branch and so carries a state line,
					// which makes the recursive call return the nested SQLException type.
					next = (SQLException) tmp;
				} catch (StackOverflowError e) {
					// In case too many exceptions stacked up it is possible to get a stack overflow
					// when deserializing. This may cause the method to return a null SQLException.
				}
			} else if (line.startsWith(CAUSE)) {
				// A stack overflow while reading a deep cause chain is kept as the cause itself
				// instead of being thrown.
				try {
					cause = decodeExceptions(marker, input, classLoader, localStackTrace, adj, encodedException);
				} catch(StackOverflowError error){
					cause = error;			
					//represents a recursive problem was found
				}
			}
			break;
		}	
		
		// Construct an appropriate throwable from what we got...
		if (SQLState != null || next != null) { // This is the SQLException case
			SQLException se = new SQLException(message, SQLState, errorCode, next); 
			se.setStackTrace(elems);
			return se;
		}
		
		// Tries the remote class first and then each superclass in the order written. For
		// "a.BadThing>java.lang.RuntimeException", if a.BadThing cannot be loaded or built, a
		// RuntimeException is built carrying the backup message.
		final String[] typeNames = typeHierarchy.split(">");
		
		Throwable exception;
		
		// Localized text built from the first type name and the message. It is used whenever a
		// type other than the exact remote one is constructed.
		final String backupMessage = NLS.bind(Messages.getClientString("MarshallerUtil.RemoteExceptionWas"), //$NON-NLS-1$
				typeNames[0],
				new Object[]{message}
		);
		for (int i = 0; i < typeNames.length; i++) {
			final String type = typeNames[i];
			try {
				exception = constructException(type, i==0? message: backupMessage, classLoader, elems, cause);
				if(exception != null) {
					return exception;
				}
			} catch (ClassNotFoundException e) {
				// ignore
			}
		}
		
		// If no listed type can be loaded and built, a plain Throwable carries the backup message,
		// the cause and the frames.
		exception = new Throwable(backupMessage, cause); 
		exception.setStackTrace(elems);
		return exception;
	}
	
	
	/**
	 * Returns the remote frames first and then the local frames, so a count of 2 and a local stack
	 * of 5 yield 7 elements. The adjuster, when given, receives the combined array and the number
	 * of remote frames.
	 */
	private static StackTraceElement[] extractStackTrace(LineNumberReader input,
														StackTraceElement[] localStackTrace,
														IStackAdjuster adj /*=null*/) throws IOException {
		
		String line = input.readLine();
		if (line==null) {
			throw new IOException("Invalid input");
		}
		final int numElements = Integer.parseInt(line);
		StackTraceElement[] elems = new StackTraceElement[numElements+localStackTrace.length];
		for (int ndx = 0; ndx<numElements; ndx++) {
			line = input.readLine();
			if (line==null) {
				throw new IOException("Invalid input");
			}
			// Each line is split on commas into class, method, file and line, and the line number
			// is parsed from the fourth part.
			final String[] parts = line.split(",");
			final String className  = parts[0];
			final String methodName = parts[1];
			final String fileName   = parts[2];
			final String lineNumber = parts[3];
			final StackTraceElement elem = new StackTraceElement(className, methodName, fileName, Integer.valueOf(lineNumber));
			elems[ndx] = elem;
		}				
		// Combine this with the stack trace for this region, so that we always get a valid stack trace... 
		for (int ndx = 0; ndx<localStackTrace.length; ndx++) {
			elems[numElements+ndx] = localStackTrace[ndx];
		}
		
		if(adj !=null){
			elems = adj.adjustFrames(elems,numElements);
		}
		return elems;
		
		
	}
	
	/**
	 * Collects lines until one contains the marker, keeping the text before it, and joins
	 * multi-line messages with '\n'. A line ">boom" followed by the marker gives "boom", a line
	 * that is only the marker gives null, and ">" followed by the marker gives the empty string.
	 */
	private static String extractExceptionMessage(String marker, LineNumberReader input) throws IOException {
		final StringBuilder msg = new StringBuilder();
		String line; 
		while (true) {
			line = input.readLine();
			if (line==null) {
				throw new IOException("Invalid input");
			}
			if (msg.length()>0) msg.append('\n');
			final int indexOf = line.indexOf(marker);
			if (indexOf == 0) break;
			if (indexOf > 0) {
				msg.append(line, 0, indexOf);
				break;
			}
			msg.append(line);
		}
		
		// Handle null case...
		//
		if (msg.length() == 0) {
			return null;
		}
		
		// Trim off the leading '>' prefix
		msg.deleteCharAt(0);
		final String message = msg.toString();
		return message;
	}

	/**
	 * Always throws, so callers do not go on after it.
	 */
	private static void unparsable(String msg, LineNumberReader input, String encodedException) {
		if (msg==null) msg = "Unparsable encoded exception";
		msg = new StringBuilder(msg)
			.append("\nAt line ").append(input.getLineNumber())
			.append("\nEncoded exception: ").append(encodedException).toString();
		throw new RuntimeException(msg);
	}
	
	
	/**
	 * Loads the class without initializing it and returns null if it is not a Throwable.
	 * Constructors are tried as (String, Throwable) and then (String). If the message is non-null
	 * and neither exists, null is returned so the caller tries the next supertype; a null message
	 * also allows (Throwable) and no-argument constructors.
	 */
	private static Throwable constructException(String exceptionType, final String exceptionMesg, 
							       				   ClassLoader classLoader,
							       				   StackTraceElement[] elems,
							       				   Throwable cause) throws ClassNotFoundException {

		final Class exceptionClass = Class.forName(exceptionType, false, classLoader);
		if (!Throwable.class.isAssignableFrom(exceptionClass)) {
			return null;
		}
		
		Throwable result = null;		
		result = constructException(exceptionClass, new Class[]{ String.class, Throwable.class }, new Object[] {exceptionMesg, cause});
		if (result == null) {
		
			result = constructException(exceptionClass, new Class[]{ String.class }, new Object[] {exceptionMesg});
			if(result == null) {
				if (exceptionMesg != null) {
					// Can't set message so bail out
					return null;
				}
			
				result = constructException(exceptionClass, new Class[]{ Throwable.class }, new Object[] {cause});
				if(result == null) { 
	
					result = constructException(exceptionClass, new Class[0], new Object[0]);
					if(result == null) {
						return null;
					}
				}
			}
		}
		
		// test the cause.
		if (cause != result.getCause()) {
			// If we can't set the cause it will be lost.
			try {
				// When the constructor did not take the cause, initCause attaches it. A
				// RuntimeException from this, for example when a cause is already set, is
				// swallowed and the cause is not attached.
				result.initCause(cause);
			} catch (RuntimeException e) {
				// We couldn't set the cause for some reason, we don't want to bail out now
				// its better that the cause information is lost then none of it
				cause = null;
			}
		}
		// Replace the stack trace with the deserialized one.
		if(elems != null && elems.length > 0)
			result.setStackTrace(elems);
		
		return result;
	}
		
	/**
	 * Any failure to find or invoke the constructor, including an exception thrown inside it,
	 * yields null rather than propagating.
	 */
	private static Throwable constructException(Class exceptionClass, Class[] parameterTypes, final Object[] parameterValues) {
		Constructor exceptionConstructor = null;
		Throwable result = null;
		try {
			exceptionConstructor = exceptionClass.getConstructor(parameterTypes);
			result = (Throwable)exceptionConstructor.newInstance(parameterValues);
			return result;
		} catch (SecurityException ex) {
		} catch (NoSuchMethodException ex) {
		} catch (IllegalArgumentException ex) {
		} catch (InstantiationException ex) {
		} catch (IllegalAccessException ex) {
		} catch (InvocationTargetException ex) {
		} catch (RuntimeException ex) {			
		}
		return null;
	}

	/**
	 * Writes the token and then class,method,file,line, for each frame, with a comma after every
	 * field. Null names become "unknown" so no field is empty, which lets StringTokenizer on
	 * decode read groups of four.
	 */
	public static String encodeStackTrace(Throwable exception) {
		StringBuffer buffer = new StringBuffer();
		StackTraceElement[] traceElements = exception.getStackTrace();
		for (StackTraceElement element : traceElements) {
			String encoded = new StringBuilder().append(nonNull(element.getClassName())).append(',')
					.append(nonNull(element.getMethodName())).append(',').append(nonNull(element.getFileName()))
					.append(',').append(element.getLineNumber()).append(',').toString();
			buffer.append(encoded);
		}
		return new StringBuilder(STACK_TRACE_TOKEN).append(buffer.toString()).toString();
	}

	/**
	 * Marks where the frames start; in a decoded string, the text before it is taken as the
	 * message.
	 */
	private static final String STACK_TRACE_TOKEN = "Stack Trace follows:";
	
	/**
	 * Returns null when the token is absent. Text before the token becomes the message, or
	 * "Undefined Exception" when the token is at the start. For example, "boom", then the token,
	 * then "a.B,run,B.java,12," gives a Throwable "boom" with frame a.B.run(B.java:12) followed by
	 * the current local stack.
	 */
	public static Throwable decodeStackTrace(String encodedStackTrace) {
		Throwable stackTraceException = null;
		int stackTraceTextIndex = encodedStackTrace.indexOf(STACK_TRACE_TOKEN);
		String stackTraceText = null;
		if (stackTraceTextIndex != -1) {
			stackTraceText = 
				encodedStackTrace.substring(stackTraceTextIndex + STACK_TRACE_TOKEN.length(),
						encodedStackTrace.length());
			int endMessageIndex = stackTraceTextIndex;
			String exceptionMesg = "Undefined Exception";
			if(endMessageIndex != 0) {
				exceptionMesg = encodedStackTrace.substring(0,endMessageIndex);	
			} 
			
			ArrayList<StackTraceElement> traceElements = new ArrayList<StackTraceElement>();
			// StringTokenizer skips empty tokens, so reading four fields per frame depends on none
			// of them being empty.
			StringTokenizer tokenizer = new StringTokenizer(stackTraceText, ",");
			while (tokenizer.hasMoreTokens()) {
				String className = tokenizer.nextToken();
				String methodName = tokenizer.nextToken();
				String fileName = tokenizer.nextToken();
				String lineNumber = tokenizer.nextToken();
				traceElements.add(new StackTraceElement(className, methodName,
						fileName, Integer.valueOf(lineNumber)));
			}
				
			stackTraceException = new Throwable(exceptionMesg);

			Exception e = new Exception();
			e.fillInStackTrace();
			StackTraceElement[] elements = e.getStackTrace();
			List completedTrace = new ArrayList<StackTraceElement>();
			completedTrace.addAll(traceElements);
			completedTrace.addAll(Arrays.asList(elements));
			stackTraceException.setStackTrace((StackTraceElement[]) completedTrace.toArray(new StackTraceElement[completedTrace.size()]));
			return stackTraceException;
		}
		return stackTraceException;
	}

	/**
	 * Replaces a null frame field with "unknown".
	 */
	private static String nonNull(String s) {
		return s == null ? "unknown" : s;
	}
	/**
	 * @return True if exceptions should not be serialized
	 */
	private static boolean shouldAvoidSerializingExceptions() {
		return StackUtil.shouldAvoidSerializingExceptions();
	}
	
}
