// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server;

/**
 * Text returned by a REST method, written to the response as it is, with its media type.
 */
public class ReaderResource {

	private final String contents;
	private final String mediaType;

	public ReaderResource(String contents, String mediaType) {
		this.contents = contents;
		this.mediaType = mediaType;
	}

	public String getMediaType() {
		return mediaType;
	}

	@Override
	public String toString() {
		return contents;
	}
}
