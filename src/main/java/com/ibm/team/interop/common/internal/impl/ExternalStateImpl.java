package com.ibm.team.interop.common.internal.impl;

import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.ExternalStateContent;
import com.ibm.team.interop.common.internal.ExternalStateHandle;
import com.ibm.team.interop.common.internal.InteropFactory;
import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * The external state value store.
 */
public class ExternalStateImpl extends AuditableImpl
		implements ExternalState {
	/**
	* The cached value of the '{@link #getContentValues() <em>Content Values</em>}' containment reference list.
	* <!-- begin-user-doc -->
	* <!-- end-user-doc -->
	* @see #getContentValues()
	* @generated
	* @ordered
	*/
	protected EList contentValues;

	/**
	* @generated This field/method will be replaced during code generation
	*/
	private static final int EOFFSET_CORRECTION = InteropPackage.Literals.EXTERNAL_STATE.getFeatureID(InteropPackage.Literals.EXTERNAL_STATE__CONTENT_VALUES) - 20;
	/**
	 * The flags representing the maximum value of set bits in all_flags.
	 * 
	 * @generated This field/method will be replaced during code generation.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * This is a default representation of ""
	 */
	private static final String EMPTY_STRING = new String();

	/**
	 * UTF-8 format for character encoding within the string externaliser
	 */
	private static final String	UTF8	= "UTF-8"; //$NON-NLS-1$

	/**
	 * Format string describing the content descriptor encoding.  Fields are:<br>
	 * <br>0: content ID, as UUID
	 * <br>1: content type
	 * <br>2: content character encoding
	 * <br>3: content length
	 * <br>4: content checksum
	 */
	private static final String CONTENT_DESCRIPTOR_FORMAT = "%s|%s|%s|%d|%d"; //$NON-NLS-1$
	
	/**
	 * Regular expression used to extract the fields from the content descriptor
	 */
	private static final String FIELD_SEPARATOR_PATTERN = "\\|"; //$NON-NLS-1$
	
	/**
	 * Expected number of fields in a content descriptor.
	 */
	private static final int CONTENT_FIELD_LENGTH = 5;
	/**
	 * Defines a separator for properties far potentially longer value.
	 * Should be used to append in every of those mapped values an number to keep them in the desired order.
	 */
	private static final String MULTI_STRING_VALUE_PROPERTY_SEPARATOR = "##"; //$NON-NLS-1$
	/**
	 * The maximum string length
	 */
	private static final int MAX_STRING_LENGTH = new Long(32768L).intValue();

	protected ExternalStateImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return InteropPackage.Literals.EXTERNAL_STATE;
	}

	/**

	 * @generated This field/method will be replaced during code generation.
	 */
	public List getContentValues() {
		if (contentValues == null) {
			contentValues = new EObjectContainmentEList.Unsettable(ExternalStateContent.class, this, 20 + EOFFSET_CORRECTION);
		}
		return contentValues;
	}

	/**

	 * @generated This field/method will be replaced during code generation.
	 */
	public void unsetContentValues() {
		if (contentValues != null) ((InternalEList.Unsettable)contentValues).unset();
	}

	/**

	 * @generated This field/method will be replaced during code generation.
	 */
	public boolean isSetContentValues() {
		if (contentValues != null) return ((InternalEList.Unsettable)contentValues).isSet();
		return false;
	}

	/**

	 * @generated This field/method will be replaced during code generation.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return ((InternalEList)getContentValues()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**

	 * @generated This field/method will be replaced during code generation.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return getContentValues();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**

	 * @generated This field/method will be replaced during code generation.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				getContentValues().clear();
				getContentValues().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**

	 * @generated This field/method will be replaced during code generation.
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				unsetContentValues();
				return;
		}
		super.eUnset(featureID);
	}

	/**

	 * @generated This field/method will be replaced during code generation.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return isSetContentValues();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * @generated This field/method will be replaced during code generation.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IExternalStateHandle.class) return -1;
		if (baseClass == ExternalStateHandle.class) return -1;
		if (baseClass == IExternalState.class) return -1;
		if (baseClass == ExternalState.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 20: return 20 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/*
	 * Javadoc copied from interface.
	 */
	public Map<String, Object> getState() {
		
		Set<String> keys = getExtensionKeys();
		final Map<String, Object> state = new HashMap<String, Object>(keys.size());

		String prevMultiKey = null;
		String keyToCompare = null;
		StringBuilder sb = new StringBuilder();
		boolean isMultiKey = false;
		String[] sortedKeys = new String[keys.size()];
		sortedKeys = keys.toArray(sortedKeys);
		Arrays.sort(sortedKeys);
		
		// now sortedKeys contains all the sorted keys from the map
		// stating with the same prefix and bearing with number in the end
		// should be sorted by the number
		for (String key : sortedKeys) {
			// only iterate over the relevant keys
			if (key.startsWith("com.ibm.team.interop.xstate.")) { //$NON-NLS-1$
				if (key.contains(MULTI_STRING_VALUE_PROPERTY_SEPARATOR)) {
					keyToCompare = key.substring(0, key.lastIndexOf(MULTI_STRING_VALUE_PROPERTY_SEPARATOR));
					isMultiKey = true;
				} else {
					keyToCompare = key;
					isMultiKey = false;
				}

				if (!isMultiKey) {
					state.put(key.substring("com.ibm.team.interop.xstate.".length()), getExtensionValue(key)); //$NON-NLS-1$
					if (prevMultiKey != null) {
						state.put(prevMultiKey.substring("com.ibm.team.interop.xstate.".length()), sb.toString()); //$NON-NLS-1$
						prevMultiKey = null;
						sb = new StringBuilder();
					}
				} else if (prevMultiKey == null) {
					// if it's the first loop
					prevMultiKey = keyToCompare;
					sb.append(getExtensionValue(key));
				} else if (prevMultiKey.equals(keyToCompare)) {
					// if it's not the first loop but
					// values correspond
					sb.append(getExtensionValue(key));
				} else {
					// if the values dont correspond
					state.put(prevMultiKey.substring("com.ibm.team.interop.xstate.".length()), sb.toString()); //$NON-NLS-1$
					prevMultiKey = keyToCompare;
					sb = new StringBuilder();
					sb.append(getExtensionValue(key));
				}

			}
		}
		if (prevMultiKey != null) {
			// in the case when the last property is the multivalue,
			// otherwise sould be nothing
			state.put(prevMultiKey.substring("com.ibm.team.interop.xstate.".length()), sb.toString()); //$NON-NLS-1$
		}
		return state;
	}

	/*
	 * Javadoc copied from interface.
	 */
	public void setState(Map<String, ?> state) {
		setState(state, true);
	}

	/*
	 * Javadoc copied from interface.
	 */
	public void setState(Map<String, ?> state, boolean split) {
		for (Map.Entry<String, ?> entry : state.entrySet()) {
			String key = "com.ibm.team.interop.xstate." + entry.getKey(); //$NON-NLS-1$
			int i = 0;
			String multiKey = key + MULTI_STRING_VALUE_PROPERTY_SEPARATOR + i;
			// if the single value is set for this key
			if (!isLargeStringExtensionSet(multiKey)) {
				unsetExtensionValue(key);
			} else {
				// if the multi value is set for this key
				do {
					unsetExtensionValue(multiKey);
					i++;
					multiKey = key + MULTI_STRING_VALUE_PROPERTY_SEPARATOR + i;
				} while (isLargeStringExtensionSet(multiKey));
			}
			if (entry.getValue() != null) {
				setExtensionValue(key, entry.getValue(), split);
			}
		}
	}

	/*
	 * Javadoc copied from interface.
	 */
	public void addContent(IContent content) {
		ExternalStateContent xcontent = InteropFactory.eINSTANCE.createExternalStateContent();
		xcontent.setContent(content);
		getContentValues().add(xcontent);
	}

	/*
	 * Javadoc copied from interface.
	 */
	public IContent getContent(UUID contentId) {
		for (Iterator it = getContentValues().iterator(); it.hasNext();) {
			ExternalStateContent xcontent = (ExternalStateContent) it.next();
			IContent content = xcontent.getContent();
			if (content != null && content.getContentId().equals(contentId)) {
				return content;  // return a single match
			}
		}

		return null;
	}

	/*
	 * Javadoc copied from interface.
	 */
	public String encodeContentDescriptor(IContent content) {
		if (content == null) throw new IllegalArgumentException("content argument must not be null"); //$NON-NLS-1$
		if (content.getLineDelimiter() != LineDelimiter.LINE_DELIMITER_NONE) {
			throw new IllegalArgumentException("Content with specific line delimiter formats not supported"); //$NON-NLS-1$
		}

		return String.format(CONTENT_DESCRIPTOR_FORMAT, content.getContentId().getUuidValue(), 
				content.getContentType(), content.getCharacterEncoding() == null ? EMPTY_STRING : content.getCharacterEncoding(),
						content.getRawLength(), content.getRawHashCode() == null ? 0 : content.getRawHashCode().getValue());
	}

	/*
	 * Javadoc copied from interface.
	 */
	public IContent decodeContentDescriptor(String contentDescriptor) {
		if (contentDescriptor == null || contentDescriptor.length() == 0) throw new IllegalArgumentException("contentDescriptor argument must not be null or empty"); //$NON-NLS-1$
		String[] fields = contentDescriptor.split(FIELD_SEPARATOR_PATTERN);
		if (fields.length != CONTENT_FIELD_LENGTH) throw new IllegalArgumentException("Invalid content descriptor encoding: " + contentDescriptor); //$NON-NLS-1$

		Content content = RepositoryFactory.eINSTANCE.createContent();
		content.setContentId(UUID.valueOf(fields[0]));
		content.setContentType(fields[1]);
		content.setCharacterEncoding(fields[2]);
		content.setContentLength(Long.parseLong(fields[3]));
		content.setChecksum(Long.parseLong(fields[4]));
		content.setLineDelimiter(LineDelimiter.LINE_DELIMITER_NONE);

		return content;
	}

	/**
	 * Retrieves an extension value for the specified key
	 * @param key the extension key
	 * @return the extention value
	 */
	private Object getExtensionValue(String key) {
		if (isStringExtensionSet(key)) {
			return getStringExtension(key);
		} else if (isMediumStringExtensionSet(key)) {
			return getMediumStringExtension(key);
		} else if (isLargeStringExtensionSet(key)) {
			return getLargeStringExtension(key);
		} else if (isIntExtensionSet(key)) {
			return getIntExtension(key);
		} else if (isLongExtensionSet(key)) {
			return getLongExtension(key);
		} else if (isBooleanExtensionSet(key)) {
			return getBooleanExtension(key);
		} else if (isTimestampExtensionSet(key)) {
			return getTimestampExtension(key);
		}
		throw new RuntimeException(String.format("Unhandled state extension value type for key \"%s\"",key)); //$NON-NLS-1$
	}

	/**
	 * Sets an extension value for the specified key
	 * @param key the extension key
	 * @param value the extention value
	 */
	private void setExtensionValue(String key, Object value, boolean split) {
		if (value == null) {
			setStringExtension(key, null); 
		} else if (value instanceof Integer) {
			setIntExtension(key,((Integer)value).intValue());
		} else if (value instanceof Long) {
			setLongExtension(key,((Long)value).longValue());
		} else if (value instanceof Boolean) {
			setBooleanExtension(key,((Boolean)value).booleanValue());
		} else if (value instanceof BigDecimal) {
			setBigDecimalExtension(key,(BigDecimal) value);
		} else if (value instanceof Timestamp) {
			setTimestampExtension(key,(Timestamp) value);
		} else {
			// treat anything else as a string
			String stringValue  = value.toString();
			byte[] bytes; 
			try {
				bytes = stringValue.getBytes(UTF8);
			} catch (UnsupportedEncodingException e) {
				// UTF-8 must be supported
				throw new RuntimeException("Value cannot be encoded as UTF-8",e); //$NON-NLS-1$
			}
			if (bytes.length <= 250L) {
				setStringExtension(key,stringValue);
			} else if (bytes.length <= 1000L) {
				setMediumStringExtension(key,stringValue);
			} else if (bytes.length <= 32768L) {
				setLargeStringExtension(key,stringValue);
			} else {
				// the value is too long and must be split
				if (split) {
					int count = 0;
					int pos = 0;
					int startCharPos;
					int offset;
					// in case of UTF-8 has parts using several bytes, the end might be wrong,
					// and the string can not be parsed properly if otherwise
					while (bytes.length - pos > MAX_STRING_LENGTH) {
						startCharPos = 0;
						offset = 1;
						do {
							// scanning back for the first first byte of the correspondent symbol
							if ((0xc0 & bytes[pos + MAX_STRING_LENGTH - offset]) == 0x80) {
								offset++;
							} else {
								startCharPos = MAX_STRING_LENGTH - offset;
							}
						} while (startCharPos == 0);
						try {
							setLargeStringExtension(key + MULTI_STRING_VALUE_PROPERTY_SEPARATOR + count,
									new String(bytes, pos, startCharPos, UTF8));
						} catch (UnsupportedEncodingException e) {
							// UTF-8 must be supported
							throw new RuntimeException("Value cannot be encoded as UTF-8",e); //$NON-NLS-1$
						}
						pos += startCharPos;
						count++;
					}
					try {
						setLargeStringExtension(key + MULTI_STRING_VALUE_PROPERTY_SEPARATOR + count,
								new String(bytes, pos, bytes.length - pos, UTF8));
					} catch (UnsupportedEncodingException e) {
						// UTF-8 must be supported
						throw new RuntimeException("Value cannot be encoded as UTF-8",e); //$NON-NLS-1$
					}
				} else {
					setLargeStringExtension(key, stringValue);
				}
			}
		}
	}

	/**
	* Unsets all possible values under a key
	* @param key the extension key
	*/
	private void unsetExtensionValue(String key) {
		unsetStringExtension(key);
		unsetMediumStringExtension(key);
		unsetLargeStringExtension(key);
		unsetIntExtension(key);
		unsetLongExtension(key);
		unsetBooleanExtension(key);
		unsetTimestampExtension(key);
	}
}
