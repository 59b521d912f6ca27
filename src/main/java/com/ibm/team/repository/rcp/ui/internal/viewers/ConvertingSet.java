package com.ibm.team.repository.rcp.ui.internal.viewers;

/**
 * A dynamic function that converts each element of a domain set with an {@link IConversion}.
 * Its range holds the converted values of the domain elements, and follows the domain as
 * elements come and go.
 * 
 * @param <K> domain element type
 * @param <V> converted value type
 */
public class ConvertingSet<K, V> extends SetTransformer<K, V> {

	private final IConversion<K, V> conversion;

	/**
	 * Converts the elements as they are added to the domain.
	 * 
	 * @param domain
	 *            the elements to convert, not null
	 * @param conversion
	 *            the conversion, not null
	 */
	public ConvertingSet(ISetWithListeners<K> domain, IConversion<K, V> conversion) {
		this(domain, conversion, false);
	}

	/**
	 * @param domain
	 *            the elements to convert, not null
	 * @param conversion
	 *            the conversion, not null
	 * @param lazy
	 *            true to convert an added element only when its value is first asked for, false
	 *            to convert each element as it is added to the domain
	 */
	public ConvertingSet(ISetWithListeners<K> domain, IConversion<K, V> conversion, boolean lazy) {
		super(domain, lazy);
		this.conversion = conversion;
	}

	protected V doComputeResult(K domainElement) {
		return conversion.createAdapter(domainElement);
	}
}
