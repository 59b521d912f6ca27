// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import com.ibm.juno.core.CoreApi;
import com.ibm.juno.core.ClassMeta;
import com.ibm.juno.core.ObjectList;
import com.ibm.juno.core.ObjectMap;

/**
 * Reads text in one format into Java objects of a wanted type. The input type is T (a reader).
 */
public abstract class Parser<T> extends CoreApi {

	@Override
	public Parser<T> setProperty(String name, Object value) {
		super.setProperty(name, value);
		return this;
	}

	@Override
	public Parser<T> addFilters(Class<?>... filters) {
		super.addFilters(filters);
		return this;
	}

	/** The media types of the content this parser reads. */
	public abstract String[] getMediaTypes();

	/**
	 * Reads the whole input into a tree of {@link ObjectMap}s, {@link ObjectList}s, strings, numbers,
	 * booleans and nulls.
	 */
	protected abstract Object parseTree(Reader in) throws IOException, ParseException;

	public <X> X parse(CharSequence in, Class<X> type) throws ParseException {
		return parse(new StringReader(in == null ? "" : in.toString()), -1, getBeanContext().getClassMeta(type));
	}

	public <X> X parse(Reader in, Class<X> type) throws ParseException {
		return parse(in, -1, getBeanContext().getClassMeta(type));
	}

	public <X> X parse(InputStream in, Class<X> type) throws ParseException {
		return parse(new InputStreamReader(in, StandardCharsets.UTF_8), -1, getBeanContext().getClassMeta(type));
	}

	public <X> X parse(Reader in, int estimatedSize, Class<X> type) throws ParseException {
		return parse(in, estimatedSize, getBeanContext().getClassMeta(type));
	}

	public <X> X parse(Reader in, int estimatedSize, ClassMeta<X> type) throws ParseException {
		try {
			return convert(parseTree(in), type);
		} catch (IOException e) {
			throw new ParseException(e);
		}
	}

	/** Reads an array whose entries are taken as the given argument types, in order. */
	public Object[] parseArgs(Reader in, int estimatedSize, ClassMeta<?>[] argTypes) throws ParseException {
		ObjectList l = parse(in, estimatedSize, ObjectList.class);
		if (l == null)
			l = new ObjectList();
		if (l.size() != argTypes.length)
			throw new ParseException("Expected {0} arguments but found {1}", argTypes.length, l.size());
		Object[] args = new Object[argTypes.length];
		for (int i = 0; i < args.length; i++)
			args[i] = convert(l.get(i), argTypes[i]);
		return args;
	}

	private <X> X convert(Object tree, ClassMeta<X> type) throws ParseException {
		try {
			return getBeanContext().convertToType(tree, type);
		} catch (IllegalArgumentException e) {
			throw new ParseException(e);
		}
	}
}
