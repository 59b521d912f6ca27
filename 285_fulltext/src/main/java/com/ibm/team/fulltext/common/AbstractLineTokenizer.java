package com.ibm.team.fulltext.common;

import java.util.LinkedList;

/**
 * Abstract superclass for {@link ILineTokenizer} implementations.
 */
public abstract class AbstractLineTokenizer implements ILineTokenizer {

	private final LinkedList<ArtifactToken> fTokenQueue;
	
	/**
	 * Creates a new line tokenizer and initializes the token queue.
	 */
	public AbstractLineTokenizer() {
		fTokenQueue = new LinkedList<ArtifactToken>();
	}
	
	public ArtifactToken next() {
		// Returns null once the queue is empty, which callers of ILineTokenizer.next() read as "no
		// more tokens".
		if(!fTokenQueue.isEmpty())
			return fTokenQueue.removeFirst();
		else
			return null;
	}
	
	protected void addToQueue(ArtifactToken token) {
		// Null tokens and tokens with an empty term are dropped, so next() never hands out an
		// empty term.
		if(token != null && token.term().length() > 0)
			fTokenQueue.add(token);
	}
	
}
