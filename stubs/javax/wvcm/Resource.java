/*
 * Stand-in for javax.wvcm.Resource of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import java.util.Date;

import javax.wvcm.PropertyNameList.PropertyName;
import javax.wvcm.PropertyRequestItem.PropertyRequest;

/**
 * A resource of a versioning provider, with its location and its properties.
 */
public interface Resource {

	PropertyName<String> COMMENT = new PropertyName<String>("comment"); //$NON-NLS-1$
	PropertyName<String> CONTENT_CHARACTER_SET = new PropertyName<String>("content-character-set"); //$NON-NLS-1$
	PropertyName<Long> CONTENT_LENGTH = new PropertyName<Long>("content-length"); //$NON-NLS-1$
	PropertyName<String> CONTENT_TYPE = new PropertyName<String>("content-type"); //$NON-NLS-1$
	PropertyName<Date> CREATION_DATE = new PropertyName<Date>("creation-date"); //$NON-NLS-1$
	PropertyName<String> CREATOR_DISPLAY_NAME = new PropertyName<String>("creator-display-name"); //$NON-NLS-1$
	PropertyName<String> DISPLAY_NAME = new PropertyName<String>("display-name"); //$NON-NLS-1$
	PropertyName<Boolean> IS_EXECUTABLE = new PropertyName<Boolean>("is-executable"); //$NON-NLS-1$
	PropertyName<Location> PATHNAME_LOCATION = new PropertyName<Location>("pathname-location"); //$NON-NLS-1$
	PropertyName<String> RESOURCE_IDENTIFIER = new PropertyName<String>("resource-identifier"); //$NON-NLS-1$

	Location location();

	Provider provider();

	<T> T getProperty(PropertyName<T> name) throws WvcmException;

	<T> void setProperty(PropertyName<T> name, T value);

	Resource doReadProperties(PropertyRequest wantedPropertyRequest) throws WvcmException;

	/** This resource with the properties that the feedback asks for the result. */
	Resource doReadProperties(Feedback feedback) throws WvcmException;

	/** The value of a property read before, or null where it was not read. */
	Object lookupProperty(PropertyName<?> name);

	/** The provider of a workspace this resource belongs to. */
	WorkspaceProvider workspaceProvider();

	String getComment() throws WvcmException;

	String getContentType() throws WvcmException;

	Date getCreationDate() throws WvcmException;

	String getCreatorDisplayName() throws WvcmException;

	String getDisplayName() throws WvcmException;

	void setDisplayName(String displayName);

	Boolean getIsExecutable() throws WvcmException;

	Location getPathnameLocation() throws WvcmException;

	String getResourceIdentifier() throws WvcmException;

	/** The resource this one, as a query, finds, with the properties the feedback asks for. */
	Resource doFind(Feedback feedback) throws WvcmException;

	Resource doFind(PropertyRequest wantedPropertyRequest) throws WvcmException;

	/** The resources this one, as a query, finds. */
	ResourceList.ResponseIterator<Resource> doFindAll(Feedback feedback) throws WvcmException;

	ResourceList.ResponseIterator<Resource> doFindAll(PropertyRequest wantedPropertyRequest) throws WvcmException;

	/** The one resource this one, as a query, finds. */
	Resource doFindOne(Feedback feedback) throws WvcmException;

	/** Writes the properties set on this resource. */
	void doWriteProperties(Feedback feedback) throws WvcmException;

	boolean doExists(Feedback feedback) throws WvcmException;
}
