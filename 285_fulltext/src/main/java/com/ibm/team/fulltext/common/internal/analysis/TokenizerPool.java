/*
 * Lends out line tokenizers built from one extension configuration element, reusing up to ten
 * pooled instances. Callers borrow with getTokenizer and hand them back with returnTokenizer; when
 * the pool is empty, a new instance is created instead of waiting.
 */
package com.ibm.team.fulltext.common.internal.analysis;

import com.ibm.team.fulltext.common.ILineTokenizer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class TokenizerPool {

	private static final String TOKENIZER_CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
	private final static int POOL_SIZE = 10;

	/**
	 * With a capacity of ten, offer returns false once the queue is full, so surplus returned
	 * tokenizers are simply dropped.
	 */
	private final BlockingQueue<ILineTokenizer> fTokenizerPool = new LinkedBlockingQueue<ILineTokenizer>(POOL_SIZE);
	private final IConfigurationElement fConfigurationElement;

	public TokenizerPool(IConfigurationElement configurationElement) throws CoreException {
		fConfigurationElement = configurationElement;
		for(int i = 0; i < POOL_SIZE; i++) {
			ILineTokenizer tokenizer = (ILineTokenizer) configurationElement.createExecutableExtension(TOKENIZER_CLASS_ATTRIBUTE);
			// Null results are skipped, so the pool can start with fewer than ten tokenizers.
			if(tokenizer != null) {
				fTokenizerPool.offer(tokenizer);
			}
		}
	}

	public ILineTokenizer getTokenizer() throws CoreException {
		ILineTokenizer tokenizer = fTokenizerPool.poll();
		if(tokenizer == null) {
			return (ILineTokenizer) fConfigurationElement.createExecutableExtension(TOKENIZER_CLASS_ATTRIBUTE);
		}
		return tokenizer;
	}

	public void returnTokenizer(ILineTokenizer tokenizer) {
		fTokenizerPool.offer(tokenizer);
	}

}
