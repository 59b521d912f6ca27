/*
 * Turns each incoming token into zero or more output tokens. A subclass's splitToken fills a queue
 * through addToQueue, and incrementToken hands out that queue one entry per call. It copies each
 * entry into the shared stream attribute that consumers read. Input is pulled only when the queue
 * is empty, so an input token whose pieces are all dropped simply yields nothing.
 */
package com.ibm.team.fulltext.common.internal.analysis;

import com.ibm.team.fulltext.common.internal.util.QueryUtils;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.util.AttributeImpl;

public abstract class SplitTokenFilter extends TokenFilter {

	/**
	 * Pending pieces of the current input token, in output order; an entry may be the stream's own
	 * attribute when a subclass queues the token unchanged.
	 */
	private final LinkedList<CharTermAttribute> fTokenQueue = new LinkedList<CharTermAttribute>();
	private ArtifactAttribute attribute;
	

	protected SplitTokenFilter(TokenStream stream) {
		super(stream);
		attribute = ArtifactAttributeImpl.addAttributeToStream(this);
	}
	
	@Override
	public boolean incrementToken() throws IOException {
		while (fTokenQueue.isEmpty()) {
			if (!input.incrementToken())
				return false;
			splitToken(attribute);
		}
		
		CharTermAttribute first = fTokenQueue.removeFirst();
		// An entry that is the stream attribute already holds its own state, so it is returned as
		// is; any other entry overwrites that attribute.
		if (first != attribute) {
			((AttributeImpl) first).copyTo((AttributeImpl) attribute);
		}
		return true;
	}

	protected abstract void splitToken(ArtifactAttribute attribute) throws IOException;
	
	
	protected void addToQueue(CharTermAttribute token) {
		// Null and empty-text pieces are dropped, e.g. the leading "" that splitting " a" on
		// whitespace produces.
		if (token != null && QueryUtils.termText(token).length() > 0)
			fTokenQueue.add(token);
	}
}
