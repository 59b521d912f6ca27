/*
 * Models a REST resource that each subclass, such as User, turns into a JSONObject through the
 * abstract getJSONObject. Instance helpers wrap JSON into a JSONEntity for a given payload content
 * type. Static helpers take an HttpResponse and return a single value, a JSONArray or a
 * JSONObject. getRequiredAttr reads a named attribute from a JSONObject, and the private
 * filterOutCruft can only be called from within this class.
 */
package com.ibm.team.lpa.common.jts.resources;

import com.ibm.team.json.IJSONSerializable;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.IOException;

import unnamed.HttpException;
import unnamed.HttpResponse;
import unnamed.JSONEntity;

/**
 * An abstract class that models REST resources. Subclasses include User.
 */
public abstract class AbstractModeledItemResource {
	/**
	 * A static final boolean set to false is a compile-time constant, so code guarded by if
	 * (DEBUG) can be dropped by the Java compiler.
	 */
	private final static boolean DEBUG = false;

	/**
	 * As the only constructor, it runs for every subclass, including User, whose constructor calls
	 * it implicitly.
	 */
	public AbstractModeledItemResource() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpEntity cannot be resolved\n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.util cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tJSONEntity cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tJSONEntity cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpEntity cannot be resolved to a type\n\tEntityUtils cannot be resolved\n\tHTTP cannot be resolved\n");
	}

	/**
	 * Creates a JSONObject from the internal fields of an AbstractModeledItemResource
	 * 
	 * @return The JSONObject.
	 */
	abstract public JSONObject getJSONObject();

	/**
	 * Takes only the content type and no JSON argument, unlike the overload below.
	 */
	public JSONEntity getJSONEntity(String payloadContentType) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tJSONEntity cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tJSONEntity cannot be resolved\n");
	}

	/**
	 * Accepts any IJSONSerializable, so a payload other than this resource's own fields can be
	 * sent.
	 */
	public JSONEntity getJSONEntity(IJSONSerializable jsonObject, String payloadContentType) throws HttpException,
																							IOException {
		throw new Error("Unresolved compilation problems: \n\tJSONEntity cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tJSONEntity cannot be resolved\n");
	}

	/**
	 * Returns Object for a single value, while getValues below returns a JSONArray for the
	 * multi-value case.
	 */
	public static Object getValue(HttpResponse response) throws IOException {
		throw new Error("Unresolved compilation problem: \n\tHttpResponse cannot be resolved to a type\n");
	}

	public static JSONArray getValues(HttpResponse response) throws IOException {
		throw new Error("Unresolved compilation problem: \n\tHttpResponse cannot be resolved to a type\n");
	}

	private static JSONObject filterOutCruft(JSONObject raw) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Static, so it needs no resource instance.
	 */
	public static JSONObject getObjectFromResponse(HttpResponse response) throws IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpEntity cannot be resolved to a type\n\tEntityUtils cannot be resolved\n\tHTTP cannot be resolved\n");
	}

	/**
	 * Returns the attribute as a String and declares IOException, the same checked exception the
	 * response readers declare.
	 */
	public static String getRequiredAttr(JSONObject raw, String attr) throws IOException {
		throw new Error("Unresolved compilation problem: \n");
	}
}
