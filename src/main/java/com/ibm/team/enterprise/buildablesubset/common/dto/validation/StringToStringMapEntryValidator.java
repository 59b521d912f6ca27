package com.ibm.team.enterprise.buildablesubset.common.dto.validation;

/**
 * The interface for validating StringToStringMapEntry objects
 * @noimplement This interface is not intended to be implemented by clients. Clients should instead subclass the class which implements this interface.
 * @noreference This interface is not intended to be referenced by clients.
 * @generated
 */
public interface StringToStringMapEntryValidator
{
	public boolean validate();
	
	public boolean validateTypedKey(String value);
	public boolean validateTypedValue(String value);
}
