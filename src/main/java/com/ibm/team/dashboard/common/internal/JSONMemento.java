/*
 * Wraps a JSON object as a memento and converts values at its boundary. Values read through get
 * come out with nested objects wrapped as child mementos and arrays as Object arrays, and values
 * passed to set are converted back. Each child memento handed out or stored gets this instance as
 * an observer. A change made in a child therefore calls update here, which notifies this
 * instance's own observers, so notifications climb the tree.
 */
package com.ibm.team.dashboard.common.internal;

import com.ibm.team.dashboard.common.IMemento;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.Observable;
import java.util.Observer;

//TODO This is not thread safe!!
public class JSONMemento extends Observable implements IMemento, Observer {

	private JSONObject jsonObj;
	
	public JSONMemento(String source) {
		try {
			jsonObj = JSONObject.parse(new StringReader(source));
		} catch (IOException e) {
			try {
				// If the first parse fails, every occurrence of undefined is rewritten as null and
				// parsing is tried once more. A second failure becomes an unchecked exception that
				// carries the source text.
				source = source.replace("undefined", "null");
				jsonObj  = JSONObject.parse(new StringReader(source));
			} catch (IOException e1) {
				throw new RuntimeException("Error parsing memento JSON - memento was \"" +source +"\"", e1);
			}
		}
	}
	
	public JSONMemento(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
	}

	public IMemento createChild() {
		return new JSONMemento(new JSONObject());
	}

	public Object get(String key) {
		return fromJSONType(jsonObj.get(key));
	}

	public void serialize(Writer writer) {
		try {
			jsonObj.serialize(writer);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void set(String key, Object obj) {
		// A null value removes the key instead of storing it, and observers are notified in both
		// cases.
		if (obj != null)
			jsonObj.put(key, toJSONType(obj));
		else
			jsonObj.remove(key);
		setChanged();
		notifyObservers();
	}

	public void update(Observable o, Object arg) {
		setChanged();
		notifyObservers();
	}
	
	private Object fromJSONType(Object obj) {
		if (obj instanceof JSONObject) {
			JSONMemento memento = new JSONMemento((JSONObject)obj);
			memento.addObserver(this);
			return memento;
		}
		if (obj instanceof JSONArray) {
			JSONArray ja = (JSONArray) obj;
			Object[] arr = new Object[ja.size()];
			for (int i = 0, len = ja.size(); i < len; i++) {
				arr[i] = fromJSONType(ja.get(i));
			}
			return arr;
		}
		return obj;
	}
	
	private Object toJSONType(Object obj) {
		if (obj instanceof JSONMemento) {
			JSONMemento memento = (JSONMemento) obj;
			memento.addObserver(this);
			return memento.jsonObj;
		}
		if (obj instanceof Object[]) {
			Object[] objects = (Object[]) obj;
			JSONArray ja = new JSONArray();
			for (int i = 0; i < objects.length; i++) {
				ja.add(toJSONType(objects[i]));
			}
			return ja;
		}
		return obj;
	}

}
