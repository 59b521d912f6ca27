/*
 * Abstract row of a query result keyed by column name: subclasses supply raw values through
 * getObject and get, and this class turns them into typed results. getDate, getByteArray and
 * getBigInteger each call getObject once and branch on the runtime type of the value. This lets a
 * subclass return database-native objects or plain strings and still be read through the same
 * typed accessors.
 */
package com.ibm.team.vvc.server.common.services.query;

import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public abstract class QResult {
	
	public abstract Set<String> keySet();
	public abstract Object getObject(String s);
	public abstract String get(String s);	
	
	/**
	 * Returns defaultValue only when get yields null, so any non-null value wins.
	 */
	public String get(String s, String defaultValue) {
		String v = get(s);
		if(v != null) {
			return v;
		}
		return defaultValue;
	}
	
	public Date getDate(String s) {
		Object value = getObject(s);
		if(value instanceof Date) {
			return (Date)value;
		} else if(value instanceof Long) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis((Long)value);
			return c.getTime();
		} else if(value instanceof BigDecimal) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(((BigDecimal) value).longValue());
			return c.getTime();
		} else if(value instanceof String){
			try {
				String v = (String)value;
				// RFC 3339 allows the '.000' fractional part to be omitted;
				// add it back before parsing when no fraction is present.
				if (v.indexOf('.') < 0){
					v = v.replace("Z", ".000Z");
				}
				return DateUtil.parseTimeRFC3339(v);
			} catch (ParseException e) {
				// fall through
			}
		}
		// Reached for null, for any other type, and for a string that fails to parse; with
		// assertions disabled the caller gets null.
		assert false;
		return null;
	}
	
	public abstract boolean getBoolean(String s,boolean defaultValue);
	
	public byte[] getByteArray(String s)  {
		try {
			Object value = getObject(s);
			if(value instanceof byte[]) {
				return (byte[])value;
			} else if(value instanceof Blob) {
				Blob b = (Blob) value;
				// JDBC Blob positions start at 1, so this reads the whole blob into one array,
				// with its length narrowed to int.
				return b.getBytes(1,(int)b.length());
			}		
			assert(false) : "Unkown blob type";
			return null;
		} catch(Exception e) {
			ServerRuntimeException.propagate(e);
			return null;
		}
	}
	
	public BigInteger getBigInteger(String s) {
		Object value = getObject(s);
		if(value instanceof String) {
			// A BigDecimal or string is accepted only when its text is a plain integer; text such
			// as 1.5 makes the BigInteger constructor throw NumberFormatException.
			return new BigInteger((String)value);
		} else if(value instanceof Long) {
			return new BigInteger(value.toString());
		} else if(value instanceof BigDecimal) {
			return new BigInteger(value.toString());
		} else {
			assert(false);
			return null;
		}
	}
	
	public abstract void put(String s, String value);
}
