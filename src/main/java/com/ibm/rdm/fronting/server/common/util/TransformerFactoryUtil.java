package com.ibm.rdm.fronting.server.common.util;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

/**
 * Pools identity Transformers (serializers of DOM trees), as {@link XMLDocumentBuilderUtil} pools
 * document builders. The factory is made once, with secure processing on.
 */
public class TransformerFactoryUtil {

	/** Whether checked-in transformers go back to the pool; when false they are dropped. */
	public volatile static boolean RECYCLE_TRANSFORMERS = true;

	private static final ConcurrentLinkedQueue<Transformer> transformers = new ConcurrentLinkedQueue<Transformer>();

	private static final TransformerFactory transformerFactory;
	static {
		// The factory implementation is found through the thread's context class loader, so this
		// class's loader is set for the lookup and the caller's restored after.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(TransformerFactoryUtil.class.getClassLoader());
			transformerFactory = TransformerFactory.newInstance();
			transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch (TransformerConfigurationException e) {
			throw new IllegalStateException(e);
		} finally {
			Thread.currentThread().setContextClassLoader(loader);
		}
	}

	private TransformerFactoryUtil() {
	}

	/**
	 * @return an identity transformer from the pool, or a new one where the pool is empty; check
	 *         it in again with {@link #checkinTransformer(Transformer)} when done
	 */
	public static Transformer checkoutTransformer() {
		Transformer transformer = transformers.poll();
		if (transformer != null) {
			return transformer;
		}
		try {
			synchronized (transformerFactory) {
				return transformerFactory.newTransformer();
			}
		} catch (TransformerConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Puts the transformer back in the pool (reset to its first settings) where
	 * {@link #RECYCLE_TRANSFORMERS} is set.
	 */
	public static void checkinTransformer(Transformer transformer) {
		if (RECYCLE_TRANSFORMERS && transformer != null) {
			transformer.reset();
			transformers.add(transformer);
		}
	}
}
