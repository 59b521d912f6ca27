/*
 * Maps Java types that serialize as one text value to handlers that convert between the object and
 * its string, and indexes the same handlers by their XML Schema type name. The constructor fills
 * both maps through register with boxed and primitive numbers, booleans, characters, void,
 * strings, dates, timestamps and repository UUIDs. Each handler is a stateless singleton;
 * getXsiType supplies its namespace key.
 */
package com.ibm.team.repository.common.serialize.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.serialize.IPrimitiveHandler;
import com.ibm.team.repository.common.serialize.IPrimitiveRegistry;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.utils.DateUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class PrimitiveRegistry implements IPrimitiveRegistry{
	/**
	 * Class-to-handler map; weak keys let an entry drop once its Class is no longer strongly
	 * reachable, and the synchronized wrapper guards each single get or put.
	 */
	private final Map primitives; 
	/**
	 * Keyed by namespace URI, a space, then the local type name, e.g. the XMLSchema URI followed
	 * by " int" for the Integer handler. Several classes share one key, and the key keeps
	 * whichever handler registered last.
	 */
	private final Map nsPrimitives;
	
	public PrimitiveRegistry(){
		primitives = Collections.synchronizedMap(new WeakHashMap());
		nsPrimitives = Collections.synchronizedMap(new HashMap());
		addInstrinsicHandlers();
	}
	
	/**
	 * Each number, boolean and character type is registered twice, as its primitive TYPE and its
	 * wrapper, because getClass on a boxed value returns the wrapper while a declared type may be
	 * the primitive Class.
	 */
	private void addInstrinsicHandlers(){
		register(Byte.TYPE, PrimitiveHandlerByte.INSTANCE);
		register(Byte.class, PrimitiveHandlerByte.INSTANCE);
		register(Short.TYPE, PrimitiveHandlerShort.INSTANCE);
		register(Short.class, PrimitiveHandlerShort.INSTANCE);
		register(Integer.TYPE, PrimitiveHandlerInteger.INSTANCE);
		register(Integer.class, PrimitiveHandlerInteger.INSTANCE);
		register(Long.TYPE, PrimitiveHandlerLong.INSTANCE);
		register(Long.class, PrimitiveHandlerLong.INSTANCE);
		register(Float.TYPE, PrimitiveHandlerFloat.INSTANCE);
		register(Float.class, PrimitiveHandlerFloat.INSTANCE);
		register(Double.TYPE, PrimitiveHandlerDouble.INSTANCE);
		register(Double.class, PrimitiveHandlerDouble.INSTANCE);
		register(Boolean.TYPE, PrimitiveHandlerBoolean.INSTANCE);
		register(Boolean.class, PrimitiveHandlerBoolean.INSTANCE);
		register(Character.TYPE, PrimitiveHandlerCharacter.INSTANCE);
		register(Character.class, PrimitiveHandlerCharacter.INSTANCE);
		register(Void.TYPE, PrimitiveHandlerVoid.INSTANCE);
		
		register(String.class, PrimitiveHandlerString.INSTANCE);

		// Date and Timestamp both report xs:dateTime, so Timestamp, registered second, owns that
		// namespace key.
		register(Date.class, PrimitiveHandlerDate.INSTANCE);
		register(Timestamp.class, PrimitiveHandlerTimestamp.INSTANCE);
		// Character, Void, String and UUID all report xs:string; UUID registers last, so a
		// namespace lookup for xs:string returns the UUID handler.
		register(UUID.class, PrimitiveHandlerRepoUUID.INSTANCE);
	}

	/**
	 * Exact lookup: a subclass of a registered class gets null unless it was registered itself.
	 */
	public IPrimitiveHandler getHandler(Class clazz) {
		return (IPrimitiveHandler)primitives.get(clazz);
	}

	/**
	 * nsType needs at least two elements, namespace then local name, joined with a space to match
	 * the key built in register.
	 */
	public IPrimitiveHandler getHandler(String[] nsType) {
		final String nsKey = nsType[0] + ' ' + nsType[1];
		return (IPrimitiveHandler)nsPrimitives.get(nsKey);
	}

	/**
	 * Adds or replaces the class entry, then the namespace entry; a later call for the same class
	 * or xsi type overwrites the earlier handler. The two puts are separate steps, so a concurrent
	 * reader can see one without the other.
	 */
	public void register(Class clazz, IPrimitiveHandler handler) {
		primitives.put(clazz, handler);
		final String[] xsiType = handler.getXsiType();
		final String nsKey = xsiType[0] + ' ' + xsiType[1];
		nsPrimitives.put(nsKey, handler);
	}

	/**
	 * True only when the exact Class is a key, e.g. Integer.class but never Number.class, since no
	 * superclass search is done.
	 */
	public boolean isPrimitive(final Class clazz) {
		return primitives.containsKey(clazz);
	}

	// ******************************* Byte
	static class PrimitiveHandlerByte implements IPrimitiveHandler {
		static final IPrimitiveHandler INSTANCE = new PrimitiveHandlerByte();

		public String objectToString(Object object) {
			return ((Byte) object).toString();
		}

		public Object stringToObject(String string) {
			// Byte.decode accepts decimal, 0x or # hex and leading-zero octal, so "010" yields 8
			// and "0x7f" yields 127; text outside -128..127 throws NumberFormatException.
			return Byte.decode(string);
		}

		public String[] getXsiType() { // xsi:type="xs:unsignedByte"
			return new String[] { "http://www.w3.org/2001/XMLSchema", "unsignedByte" };
		}
		
		public boolean isEmptyValid(){
			return false;
		}
	}

	// ******************************** Short
	static class PrimitiveHandlerShort implements IPrimitiveHandler {
		static final IPrimitiveHandler INSTANCE = new PrimitiveHandlerShort();

		public String objectToString(Object object) {
			return ((Short) object).toString();
		}

		public Object stringToObject(String string) {
			// Same decode rules as Byte, within -32768..32767.
			return Short.decode(string);
		}

		public String[] getXsiType() { // xsi:type="xs:short"
			return new String[] { "http://www.w3.org/2001/XMLSchema", "short" };
		}
		
		public boolean isEmptyValid(){
			return false;
		}
	}

	// ******************************** Integer
	static class PrimitiveHandlerInteger implements IPrimitiveHandler {
		static final IPrimitiveHandler INSTANCE = new PrimitiveHandlerInteger();

		public String objectToString(Object object) {
			return ((Integer) object).toString();
		}

		public Object stringToObject(String string) {
			// Same decode rules, so "0x10" returns 16; values beyond the int range throw
			// NumberFormatException.
			return Integer.decode(string);
		}

		public String[] getXsiType() { // xsi:type="xs:int"
			return new String[] { "http://www.w3.org/2001/XMLSchema", "int" };
		}
		
		public boolean isEmptyValid(){
			return false;
		}
	}

	// ******************************** Long
	static class PrimitiveHandlerLong implements IPrimitiveHandler {
		static final IPrimitiveHandler INSTANCE = new PrimitiveHandlerLong();

		public String objectToString(Object object) {
			return ((Long) object).toString();
		}

		public Object stringToObject(String string) {
			return Long.decode(string);
		}

		public String[] getXsiType() { // xsi:type="xs:long"
			return new String[] { "http://www.w3.org/2001/XMLSchema", "long" };
		}

		public boolean isEmptyValid(){
			return false;
		}
	}

	// ******************************** Float
	static class PrimitiveHandlerFloat implements IPrimitiveHandler {
		static final IPrimitiveHandler INSTANCE = new PrimitiveHandlerFloat();

		public String objectToString(Object object) {
			return ((Float) object).toString();
		}

		public Object stringToObject(String string) {
			// Float.valueOf also accepts "NaN" and "Infinity", the same text objectToString
			// produces for those values, so they round-trip.
			return Float.valueOf(string);
		}

		public String[] getXsiType() { // xsi:type="xs:float"
			return new String[] { "http://www.w3.org/2001/XMLSchema", "float" };
		}
		
		public boolean isEmptyValid(){
			return false;
		}
	}

	// ******************************** Double
	static class PrimitiveHandlerDouble implements IPrimitiveHandler {
		static final IPrimitiveHandler INSTANCE = new PrimitiveHandlerDouble();

		public String objectToString(Object object) {
			return ((Double) object).toString();
		}

		public Object stringToObject(String string) {
			// Same parsing as the Float handler, at double precision.
			return Double.valueOf(string);
		}

		public String[] getXsiType() { // xsi:type="xs:double"
			return new String[] { "http://www.w3.org/2001/XMLSchema", "double" };
		}
		
		public boolean isEmptyValid(){
			return false;
		}
	}

	// ******************************* Boolean
	static class PrimitiveHandlerBoolean implements IPrimitiveHandler {
		static final IPrimitiveHandler INSTANCE = new PrimitiveHandlerBoolean();

		public String objectToString(Object object) {
			return ((Boolean) object).toString();
		}

		public Object stringToObject(String string) {
			// Any text other than "true", ignoring case, yields false rather than an error.
			return Boolean.valueOf(string);
		}

		public String[] getXsiType() { // xsi:type="xs:boolean"
			return new String[] { "http://www.w3.org/2001/XMLSchema", "boolean" };
		}
		
		public boolean isEmptyValid(){
			return false;
		}
	}

	// ********************************* Character
	static class PrimitiveHandlerCharacter implements IPrimitiveHandler {
		static final IPrimitiveHandler INSTANCE = new PrimitiveHandlerCharacter(); 

		public String objectToString(Object object) {
			return ((Character) object).toString();
		}

		public Object stringToObject(String string) {
			// Keeps only the first char, so "ab" yields 'a'; an empty string makes charAt throw
			// StringIndexOutOfBoundsException.
			return Character.valueOf(string.charAt(0));
		}

		public String[] getXsiType() { // xsi:type="xs:string"
			return new String[] { "http://www.w3.org/2001/XMLSchema", "string" };
		}
		
		public boolean isEmptyValid(){
			return false;
		}
	}

	static class PrimitiveHandlerVoid implements IPrimitiveHandler {
		static final IPrimitiveHandler INSTANCE = new PrimitiveHandlerVoid(); 

		public String objectToString(Object object) {
			// Both directions yield null, so a void value carries no text.
			return null;
		}

		public Object stringToObject(String string) {
			return null;
		}

		public String[] getXsiType() { // xsi:type="xs:string"
			return new String[] { "http://www.w3.org/2001/XMLSchema", "string" };
		}
		
		public boolean isEmptyValid(){
			return false;
		}
	}

	// ******************************* String
	static class PrimitiveHandlerString implements IPrimitiveHandler {
		static final IPrimitiveHandler INSTANCE = new PrimitiveHandlerString();  

		public String objectToString(Object object) {
			// Identity in both directions; this is the only handler here whose isEmptyValid
			// returns true.
			return (String) object;
		}

		public Object stringToObject(String string) {
			return string;
		}

		public String[] getXsiType() { // xsi:type="xs:string"
			return new String[] { "http://www.w3.org/2001/XMLSchema", "string" };
		}
		
		public boolean isEmptyValid(){
			return true;
		}
	}

	// ********************************* Date
	static class PrimitiveHandlerDate implements IPrimitiveHandler {
		static final IPrimitiveHandler INSTANCE = new PrimitiveHandlerDate();

		public String objectToString(Object object) {
			return DateUtils.formatTimeRFC3339((Date)object);
		}

		public Object stringToObject(String string) throws SerializeException {
			try {
				final Timestamp time = DateUtils.parseTimeRFC3339(string);
				// Parses to a Timestamp, then copies its millisecond time into a plain Date,
				// dropping the subtype and any precision below a millisecond.
				return new Date(time.getTime());
			} catch (ParseException e) {
				throw SerializeException.from(e);
			}
		}

		public String[] getXsiType() { // xsi:type="xs:dateTime"
			return new String[] { "http://www.w3.org/2001/XMLSchema", "dateTime" };
		}

		public boolean isEmptyValid(){
			return false;
		}
	}

	// ******************************** Timestamp
	static class PrimitiveHandlerTimestamp implements IPrimitiveHandler {
		static final IPrimitiveHandler INSTANCE = new PrimitiveHandlerTimestamp();
		
		/**
		 * Timestamp extends Date, so the cast succeeds and formatting follows the same RFC 3339
		 * path as the Date handler.
		 */
		public String objectToString(Object object) {
			return DateUtils.formatTimeRFC3339((Date)object);
		}

		public Object stringToObject(String string) throws SerializeException {
			try {
				final Timestamp time = DateUtils.parseTimeRFC3339(string);
				// Returned as the Timestamp itself, keeping the subtype the Date handler discards.
				return time;
			} catch (ParseException e) {
				throw SerializeException.from(e);
			}
		}

		public String[] getXsiType() { // xsi:type="xs:dateTime"
			return new String[] { "http://www.w3.org/2001/XMLSchema", "dateTime" };
		}

		public boolean isEmptyValid(){
			return false;
		}
	}

	// ******************************** RepoUUID
	static class PrimitiveHandlerRepoUUID implements IPrimitiveHandler {
		static final IPrimitiveHandler INSTANCE = new PrimitiveHandlerRepoUUID();
		
		public String objectToString(Object object) {
			// Writes the UUID's own string value; stringToObject hands text to UUID.valueOf for
			// the reverse step.
			return ((UUID)object).getUuidValue();
		}

		public Object stringToObject(String string) {
			return UUID.valueOf(string);
		}

		public String[] getXsiType() { // xsi:type="xs:string"
			return new String[] { "http://www.w3.org/2001/XMLSchema", "string" };
		}

		public boolean isEmptyValid(){
			return false;
		}
	}
}
