/*
 * Exposes DOM character data nodes to scripts through a readable and writable data property and
 * the standard editing functions, each casting the inherited subject to CharacterData and
 * forwarding the call. Offsets and counts follow DOM rules in 16-bit units, and an out-of-range
 * offset makes the underlying node throw a DOMException that reaches the script unchanged.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.Property;
import com.ibm.team.rtc.common.scriptengine.annotation.Property.Kind;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;

@WrapType(CharacterData.class)
@Stub("DOMCharacterData")
public class DOMCharacterDataScriptType extends DOMNodeScriptType {

	/**
	 * Taking only CharacterData here is what keeps every cast in the methods below valid.
	 */
	public DOMCharacterDataScriptType(Context cx, Scriptable scope,
			CharacterData subject) {
		super(cx, scope, subject);
	}

	@Property(name="data", accessor=Kind.Getter)
	public String getData() throws DOMException {
		return ((CharacterData) getSubject()).getData();
	}
	
	@Property(name="data", accessor=Kind.Setter)
	public void setData(String data) throws DOMException {
		((CharacterData) getSubject()).setData(data);
	}

	@Function
	public void appendData(String data) throws DOMException {
		((CharacterData) getSubject()).appendData(data);
	}
	
	/**
	 * Per DOM, a count past the end deletes to the end: on "hello", deleteData(3, 10) leaves
	 * "hel".
	 */
	@Function
	public void deleteData(int offset, int count) throws DOMException {
		((CharacterData) getSubject()).deleteData(offset, count);
	}
	
	/**
	 * Length is offered as a function, not as a property like data.
	 */
	@Function
	public int getLength() {
		return ((CharacterData) getSubject()).getLength();
	}

	@Function
	public void insertData(int offset, String data) throws DOMException {
		((CharacterData) getSubject()).insertData(offset, data);
	}
	
	@Function
	public void replaceData(int offset, int count, String arg) throws DOMException {
		((CharacterData) getSubject()).replaceData(offset, count, arg);
	}
	
	/**
	 * Example: on "hello", substringData(1, 3) returns "ell".
	 */
	@Function
	public String substringData(int offset, int count) throws DOMException {
		return ((CharacterData) getSubject()).substringData(offset, count);
	}
}
