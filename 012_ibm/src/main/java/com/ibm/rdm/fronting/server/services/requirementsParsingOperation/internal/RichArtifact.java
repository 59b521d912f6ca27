/*
 * Bundles one parsed requirement with its artifact, comment and link strings, rich-text images and
 * a unique ID in a Serializable holder. RichTextImage serialises its transient data stream by hand
 * as a length-prefixed byte array. The comments and links lists are NoNullsList wrappers that drop
 * null elements on add.
 */
package com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal;

import com.google.common.collect.ForwardingList;
import com.ibm.rdm.fronting.server.common.HttpContentType;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.parsing.ParsedRequirement;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RichArtifact implements Serializable{

	private static final long serialVersionUID = -27629304077998784L;

	public static class RichTextImage implements Serializable {

		private static final long serialVersionUID = 4343406951025475735L;

		public String id;

		public String type;

		public String name;

		public HttpContentType contentType;

		public String resourceURI;

		public String wrappedResourceURI;

		public transient InputStream data;

		/**
		 * Reads back what writeObject wrote, an int length and then that many bytes; a length of 0
		 * restores data as null, so an empty stream also comes back as null rather than as an
		 * empty stream.
		 */
		private void readObject(ObjectInputStream in) throws IOException,
				ClassNotFoundException {
			// recover from plain writing of non-transient fields
			in.defaultReadObject();
			// read the length-prefixed bytes back into the data stream
			int length = in.readInt();
			if (length == 0) {
				data = null;
			} else {
				byte[] b = new byte[length];
				in.readFully(b);

				data = StreamUtil.toStream(b);
			}

		}

		/**
		 * For example, a 3-byte stream is written as the int 3 followed by those 3 bytes after the
		 * default fields, while a null stream is written as just the int 0.
		 */
		private void writeObject(ObjectOutputStream s) throws IOException {
			// write all serializable fields (default write)
			s.defaultWriteObject();
			// serialize transient fields
			// serialize the data stream, that is, get all the bytes and write
			// in an array of bytes
			if (data == null) {
				s.writeInt(0);
			} else {
				byte[] b = StreamUtil.toBytes(data);
				s.writeInt(b.length);
				s.write(b);
			}
		}

	}

	public Artifact artifact;

	public List<String> comments = new NoNullsList<String>(new ArrayList<String>());

	public ParsedRequirement req;

	public List<String> links = new NoNullsList<String>(new ArrayList<String>());
	
	public List<RichTextImage> image;

	public String richArtifactUniqueID = "";

	private class NoNullsList<T> extends ForwardingList<T> implements Serializable {

		private static final long serialVersionUID = 572976124553449340L;

		private final List<T> delegate;

		public NoNullsList(List<T> delegate) {
			this.delegate = delegate;
		}

		@Override
		protected List<T> delegate() {
			return delegate;
		}

		/**
		 * Null elements are ignored, yet true is still returned, so callers cannot tell from the
		 * result whether anything was added.
		 */
		@Override
		public boolean add(T element) {
			if (element != null) {
				super.add(element);
			}
			return true;
		}

		@Override
		public boolean addAll(Collection<? extends T> collection) {
			// A null collection returns false; otherwise each element goes through add, so nulls
			// inside the collection are skipped too.
			if (collection == null) {
				return false;
			}
			for (T e : collection) {
				add(e);
			}

			return true;
		}

	}

	public RichArtifact(String richArtifactUniqueID) {
		this.richArtifactUniqueID = richArtifactUniqueID;
	}

	@SuppressWarnings("unused")
	private RichArtifact() {
	}
}
