/*
 * Builds one buildable subset object from its XML form by handling SAX callbacks on this object.
 * startElement sets an in-element flag or raises criteriaDepth and starts a fresh text buffer,
 * characters appends text while any of these is active, and endElement turns the buffered text
 * into a field, a file description, a criterion or a property. Nested criteria are tracked on
 * criteriaStack: a criteria element's type child creates and pushes a criterion, and the closing
 * criteria tag pops it. fSubset is created once in the constructor, so a second parse call adds to
 * the same subset unless createSubset runs again.
 */
package com.ibm.team.enterprise.buildablesubset.common.util;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetSubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetWorkItemCriteria;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubsetSubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubsetWorkItemCriteria;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Deserializes a buildable subset from its XML form.
 */
public class BuildableSubsetParser extends DefaultHandler implements Constants {

    /**
     * SAX reader created in the constructor, with this object as its content, DTD, entity and
     * error handler.
     */
    private XMLReader fParser;
    /**
     * Subset that every callback fills; parse returns this same object.
     */
    private IBuildableSubset fSubset;
    /**
     * Text buffer, replaced with a new one at the start of each element whose text is used, so it
     * holds only that element's text when the element ends.
     */
    private StringBuilder chars;
    /**
     * The in-element flags are read only by characters, to decide whether text is kept.
     */
    protected boolean inLabel = false;
    protected boolean inWorkspace = false;
    protected boolean inBuildDefinition = false;
    protected boolean inFileItem = false;
    protected boolean inDescription = false;
    protected boolean inOwnerId = false;
    protected boolean inVisibility = false;
    protected boolean inFileDescReference = false;
    protected boolean inName;
    protected boolean inValue;

    /**
     * Number of criteria elements currently open; while above zero, all text is buffered and the
     * criterion child elements are handled.
     */
    protected int criteriaDepth = 0;
    /**
     * Criteria being built, innermost on top; setters peek it so values land on the criterion
     * whose element is open.
     */
    protected Stack<Object> criteriaStack;
    /**
     * When true, scm paths in fileDesc values are not read, so file descriptions are created
     * without one.
     */
    protected boolean isIgnoreScmPath = false;
    private static final String UTF_8 = "UTF-8";
    /**
     * Property whose name and value are being read; null outside a property element.
     */
    protected Property currentProperty;
    
    /**
     * Creates a Buildable Subset Parser using a SAX Parser.
     * 
     * @throws SAXException if the XML reader cannot be created
     */
    public BuildableSubsetParser() throws SAXException {
        // XMLReaderFactory picks the platform's default SAX reader, which throws SAXException if
        // none can be created.
        fParser = XMLReaderFactory.createXMLReader();
        fParser.setContentHandler(this);
        fParser.setDTDHandler(this);
        fParser.setEntityResolver(this);
        fParser.setErrorHandler(this);
        criteriaStack = new Stack<Object>();
        // The empty subset exists before any parse, so the callbacks can write to it.
        createSubset();
    }

    // Creates the empty subset that the parser fills
    protected void createSubset() {
        fSubset = new BuildableSubset();
        // A fresh list is set so that addBuildableFileDesc and addFileReference can append to it
        // and read back its last entry.
        fSubset.setBuildableFileDescs(new ArrayList<IBuildableFileDesc>());
    }

    /**
     * Converts a inputstream of an xml document into a BuildableSubset
     * object.
     * 
     * @param inputStream	xml document inputStream
     * @param ignoreScmPath	whether scm paths of file descriptions are skipped
     * @return		A BuildableSubset
     * @throws IOException if the document cannot be read
     * @throws SAXException if the document cannot be parsed
     */
    public Object parse(InputStream inputStream, boolean ignoreScmPath) throws SAXException, IOException {
    	// Stored before parsing because createBuildableFileDesc reads it during the callbacks.
    	isIgnoreScmPath = ignoreScmPath;
        InputSource source = new InputSource(inputStream);
        // Tells the reader to decode the stream as UTF-8, matching the bytes that parse(String,
        // boolean) produces.
        source.setEncoding(UTF_8);
        // Runs synchronously; all callbacks, and any SAXException they throw, happen inside this
        // call.
        fParser.parse(source);	
        return fSubset;
    }
    
    /**
     * Converts a xml document into a BuildableSubset object.
     * 
     * @param input	xml document
     * @return		A BuildableSubset
     * @throws IOException if the document cannot be read
     * @throws SAXException if the document cannot be parsed
     */
    public Object parse(String input) throws SAXException, IOException {
    	return parse(input, false);
    }
    
    /**
     * Converts a xml document into a BuildableSubset object.
     * 
     * @param input	xml document
     * @param ignoreScmPath	whether scm paths of file descriptions are skipped
     * @return		A BuildableSubset
     * @throws IOException if the document cannot be read
     * @throws SAXException if the document cannot be parsed
     */
    public Object parse(String input, boolean ignoreScmPath) throws SAXException, IOException {
        // The string is encoded as UTF-8 so it agrees with the encoding the stream overload sets.
        return parse(new ByteArrayInputStream(input.getBytes(UTF_8)), ignoreScmPath);
    }

    // External entities and DTDs are never loaded
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // An empty character stream makes any external reference resolve to no content instead of
        // being fetched.
        return new InputSource(new StringReader(""));
    }
    
    /**
     * The Parser begins to parse the start of an element.  This marks the
     * element being read and starts collecting its text.
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        if (localName.equals("label")) {
            inLabel = true;
            chars = new StringBuilder();
        } else if (localName.equals("workspaceUUID")) {
            inWorkspace = true;
            chars = new StringBuilder();
        } else if (localName.equals("buildDefinitionUUID")) {
            inBuildDefinition = true;
            chars = new StringBuilder();
        } else if (localName.equals("fileDesc")) {
            inFileItem = true;
            chars = new StringBuilder();
        } else if (localName.equals("description")) {
            inDescription = true;
            chars = new StringBuilder();
        } else if (localName.equals("ownerId")) {
            inOwnerId = true;
            chars = new StringBuilder();
        } else if (localName.equals("visibility")) {
            inVisibility = true;
            chars = new StringBuilder();
        } else if (localName.equals("fileDescRef")) {
        	inFileDescReference = true;
            chars = new StringBuilder();
        } else if (localName.equals("criteria")) {
            // Only counts nesting; the criterion object is created later, when its type element
            // ends.
            criteriaDepth++;
        } else if (localName.equals("type") || localName.equals("dynamic") ||
        		localName.equals("uuid") || localName.equals("includeChildren") ||
        		localName.equals("includeImpacted") || localName.equals("workItems") ||
        		localName.equals("extraWorkItems") || localName.equals("slug")) {
            // These names are handled only inside a criteria element; outside one their text is
            // neither buffered nor used.
            if (criteriaDepth > 0) {
                chars = new StringBuilder();
            }
        } else if (localName.equals("property")) {
            // Starts a new name and value pair; name and value elements outside a property are
            // buffered, but their text is dropped.
            currentProperty = new Property();
        } else if (localName.equals("name")) {
            inName = true;
            chars = new StringBuilder();
        } else if (localName.equals("value")) {
            inValue = true;
            chars = new StringBuilder();
        }
    }

    @Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	if (localName.equals("label")) {
    		inLabel = false;
    		// setLabel decides whether the label belongs to the subset or to the innermost subset
    		// criterion.
    		setLabel(chars.toString());
    	}
    	else if (localName.equals("workspaceUUID")) {
    		inWorkspace = false;
    		setWorkspaceUUID(chars.toString());
    	}
    	else if (localName.equals("buildDefinitionUUID")) {
    		inBuildDefinition = false;
    		setBuildDefinitionUUID(chars.toString());
    	}
    	else if (localName.equals("fileDesc")) {
    		inFileItem = false;
    		// The whole fileDesc text is one encoded string, split apart by
    		// createBuildableFileDesc.
    		createBuildableFileDesc(chars.toString());
    	}
    	else if (localName.equals("description")) {
    		inDescription = false;
    		String desc = chars.toString();
    		try {
            	// Description text is URL-encoded in the document, so "a%20b" becomes "a b" and
            	// "+" also becomes a space; if decoding fails the raw text is kept.
            	desc = URLDecoder.decode(desc, UTF_8);
            } catch (UnsupportedEncodingException e) {
            }
    		setDescription(desc);
    	}
    	else if (localName.equals("ownerId")) {
    		inOwnerId = false;
    		setOwner(chars.toString());
    	}
    	else if (localName.equals("visibility")) {
    		inVisibility = false;
    		setVisibility(chars.toString());
    	}
    	else if(localName.equals("fileDescRef")) {
    		inFileDescReference = false;
    		// Empty references are skipped, so an empty fileDescRef element adds nothing.
    		if (chars.length() > 0) {
    			addFileReference(chars.toString());
    		}
    	} else if (localName.equals("criteria")) {
        	criteriaDepth--;
        	// Pops the criterion this element pushed, so later children and siblings attach to the
        	// enclosing criterion or the subset.
        	criteriaStack.pop();
        } else if (localName.equals("type")) {
        	if (criteriaDepth > 0) {
        		if (chars.length() > 0) {
        			String type = chars.toString();
        			// Only the exact values "workItem" and "subset" create a criterion; any other
        			// type creates nothing.
        			if("workItem".equals(type)) {
        				createWorkItemCriterion();
        			} else if("subset".equals(type)) {
        				createSubsetCriterion();
        			}
        		}
        	}
        } else if (localName.equals("dynamic")) {
        	if (criteriaDepth > 0) {
        		if (chars.length() > 0) {
        			// Boolean.valueOf yields true only for "true" in any case, so "yes" or "1"
        			// give false.
        			setCriterionDynamic(Boolean.valueOf(chars.toString()));
        		}
        	}
        } else if (localName.equals("uuid")) {
        	if (criteriaDepth > 0) {
        		if (chars.length() > 0) {
        			// UUID.valueOf parses the criterion's UUID text; it is not caught here, so a
        			// parse failure ends the parse.
        			setCriterionUUID(UUID.valueOf(chars.toString()));
        		}
        	}
        } else if (localName.equals("includeChildren")) {
        	if (criteriaDepth > 0) {
        		if (chars.length() > 0) {
        			setCriterionIncludeChildren(Boolean.valueOf(chars.toString()));
        		}
        	}
        } else if (localName.equals("includeImpacted")) {
        	if (criteriaDepth > 0) {
        		if (chars.length() > 0) {
        			setCriterionIncludeImpacted(Boolean.valueOf(chars.toString()));
        		}
        	}
        } else if (localName.equals("workItems")) {
        	if (criteriaDepth > 0) {
        		// The comma-separated ids go to the criterion on top of the stack.
        		addWorkItems(parseWorkItems(chars.toString()));
        	}
        } else if (localName.equals("extraWorkItems")) {
        	if (criteriaDepth > 0) {
        		addAdditionalWorkItems(parseWorkItems(chars.toString()));
        	}
        } else if (localName.equals("slug")) {
        	if (criteriaDepth > 0) {
        		setCriterionSlug(chars.toString());
        	}
        } else if (localName.equals("property")) {
            // A property is kept only when both its name and value were read; otherwise it is
            // dropped.
            if (currentProperty != null && currentProperty.name != null && currentProperty.value != null) {
                addProperty(currentProperty);
            }
            currentProperty = null;
        } else if (localName.equals("name")) {
            inName = false;
            if (currentProperty != null) {
                currentProperty.name = chars.toString();
                try {
                    // Names and values are URL-decoded like descriptions, so "key%3D1" becomes
                    // "key=1"; on a decoding failure the raw text stays.
                    currentProperty.name = URLDecoder.decode(currentProperty.name, UTF_8);
                } catch (UnsupportedEncodingException e) {
                }
            }
        } else if (localName.equals("value")) {
            inValue = false;
            if (currentProperty != null) {
                currentProperty.value = chars.toString();
                try {
                    currentProperty.value = URLDecoder.decode(currentProperty.value, UTF_8);
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
    }

    protected void setLabel(String label) {
    	// A label read while a criterion is open goes to that criterion when it is a subset
    	// criterion, and is dropped when it is a work item criterion; it never goes to the subset
    	// then.
    	if (!criteriaStack.isEmpty()) {
    		Object criterion = criteriaStack.peek();
    		if (criterion instanceof IBuildableSubsetSubsetCriteria) {
    			((IBuildableSubsetSubsetCriteria) criterion).setLabel(label);
    		}
    	} else {
    		fSubset.setLabel(label);
    	}
    }
    
	protected void setDescription(String desc) {
		fSubset.setDescription(desc);
    }
    
	protected void setOwner(String owner) {
    	fSubset.setOwnerID(owner);
    }
    
    protected void setVisibility(String visibility) {
    	// The text must match a Visibility constant name exactly, as enum valueOf throws
    	// IllegalArgumentException otherwise.
    	fSubset.setVisibility(IBuildableSubset.Visibility.valueOf(visibility));
    }

	protected void setWorkspaceUUID(String uuid) {
    	fSubset.setWorkspaceUUID(uuid);
    }
    
    protected void setBuildDefinitionUUID(String uuid) {
    	fSubset.setBuildDefinitionUUID(uuid);
    }
    
    protected void setCriterionDynamic(boolean dynamic) {
    	// Applies to whichever criterion is on top, of either kind, since both share the criteria
    	// interface.
    	if (!criteriaStack.isEmpty()) {
    		((IBuildableSubsetCriteria) criteriaStack.peek()).setDynamic(dynamic);
    	}
    }
    
    protected void setCriterionUUID(UUID uuid) {
    	if (!criteriaStack.isEmpty()) {
    		((IBuildableSubsetCriteria) criteriaStack.peek()).setUUID(uuid);
    	}
    }

    protected void setCriterionIncludeChildren(boolean includeChildren) {
    	if (!criteriaStack.isEmpty()) {
    		// Only work item criteria have this flag; for a subset criterion on top the value is
    		// dropped.
    		Object criterion = criteriaStack.peek();
    		if (criterion instanceof IBuildableSubsetWorkItemCriteria) {
    			((IBuildableSubsetWorkItemCriteria) criterion).setIncludeChildren(includeChildren);
    		}
    	}
    }

    protected void setCriterionIncludeImpacted(boolean includeImpacted) {
    	if (!criteriaStack.isEmpty()) {
    		Object criterion = criteriaStack.peek();
    		if (criterion instanceof IBuildableSubsetWorkItemCriteria) {
    			((IBuildableSubsetWorkItemCriteria) criterion).setIncludeImpacted(includeImpacted);
    		}
    	}
    }
    
    protected void setCriterionSlug(String slug) {
    	if (!criteriaStack.isEmpty()) {
    		// Only subset criteria carry a slug; for a work item criterion on top the value is
    		// dropped.
    		Object criterion = criteriaStack.peek();
    		if (criterion instanceof IBuildableSubsetSubsetCriteria) {
    			((IBuildableSubsetSubsetCriteria) criterion).setSlug(slug);
    		}
    	}
    }

    protected void addFileReference(String reference) {
    	// A reference belongs to the file description read most recently, so fileDescRef must
    	// follow its fileDesc; references before any fileDesc are dropped.
    	if(fSubset.getBuildableFileDescs().size() > 0) {
    		IBuildableFileDesc latestDesc = fSubset.getBuildableFileDescs().get(fSubset.getBuildableFileDescs().size() - 1);
    		latestDesc.getCriteriaReferences().add(reference);
    	}
    }
    
    protected void addWorkItems(List<Integer> workItems) {
    	// Ids are added to the existing list, so repeated workItems elements in one criterion
    	// accumulate.
    	if (workItems.size() > 0 && !criteriaStack.isEmpty()) {
    		Object criterion = criteriaStack.peek();
    		if (criterion instanceof IBuildableSubsetWorkItemCriteria) {
    			((IBuildableSubsetWorkItemCriteria) criterion).getWorkItems().addAll(workItems);
    		}
    	}
    }
    
    protected void addAdditionalWorkItems(List<Integer> workItems) {
    	if (workItems.size() > 0 && !criteriaStack.isEmpty()) {
    		Object criterion = criteriaStack.peek();
    		if (criterion instanceof IBuildableSubsetWorkItemCriteria) {
    			((IBuildableSubsetWorkItemCriteria) criterion).getAdditionalWorkItems().addAll(workItems);
    		}
    	}
    }
    
    protected void addProperty(Property property) {
    	// Properties go to the subset itself, whatever criterion is open.
    	fSubset.getProperties().put(property.name, property.value);
    }
    
    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        // SAX may split one element's text over several calls, so text is appended instead of
        // assigned.
        if (inLabel || inWorkspace || inBuildDefinition || inFileItem || 
        		inDescription || inOwnerId || inVisibility || inFileDescReference ||
        		criteriaDepth > 0 || inName || inValue) {
            chars.append(new String(ch, start, length));
        }
    }
    
    // Create the buildable file desc from the encoded string value
    private void createBuildableFileDesc(String fileDesc) {
        // _componentId=worksCompWV_fileItemId=worksCompWV.ba_scmPath=%2Fpath%2Ftest.c
        int cIdx = fileDesc.indexOf("_componentId=");
        // componentId must come before fileItemId, as the component id is cut from between the two
        // markers; if either marker is missing, nothing is created.
        int fIdx = fileDesc.indexOf("_fileItemId=");
        
        if (cIdx > -1 && fIdx > -1) {
            boolean alwaysBuild = false;
            int alwaysBuildIdx = fileDesc.indexOf("_alwaysBuild=");
            if(alwaysBuildIdx != -1) {
            	// The flag is the text between "_alwaysBuild=" and "_componentId=", so it must
            	// come first; parseBoolean gives true only for "true" in any case.
            	alwaysBuild =  Boolean.parseBoolean(fileDesc.substring(alwaysBuildIdx + "_alwaysBuild=".length(), cIdx));
            }
        	
            String componentId = fileDesc.substring(cIdx + "_componentId=".length(), fIdx);
            String scmPath = null;
            String fileItemId;
            
            // For "_componentId=c1_fileItemId=f9_scmPath=%2Fsrc%2Fa.c" this gives componentId
            // "c1", fileItemId "f9" and scmPath "/src/a.c"; without "_scmPath=" the file item id
            // runs to the end.
            int scmPathIndex = fileDesc.indexOf("_scmPath=");
            if (scmPathIndex == -1) {
            	fileItemId = fileDesc.substring(fIdx + "_fileItemId=".length());
            } else {
            	fileItemId = fileDesc.substring(fIdx + "_fileItemId=".length(), scmPathIndex);
            	// With isIgnoreScmPath the path text is still cut off the file item id but not
            	// stored.
            	if (!isIgnoreScmPath) {
            		scmPath = fileDesc.substring(scmPathIndex + "_scmPath=".length());
            		try {
            			scmPath = URLDecoder.decode(scmPath, UTF_8);
            		} catch (UnsupportedEncodingException e) {
            		}            	
            	}
            }
            addBuildableFileDesc(componentId, fileItemId, scmPath, alwaysBuild);
        }
    }
    
    /**
     * The new criterion becomes a child of the criterion on top when that is a subset criterion;
     * otherwise, including under a work item criterion, it joins the subset's top-level list.
     */
    protected void createWorkItemCriterion() {
    	IBuildableSubsetWorkItemCriteria criterion = new BuildableSubsetWorkItemCriteria();
    	criterion.setSubset(fSubset);
    	if (!criteriaStack.isEmpty() && criteriaStack.peek() instanceof IBuildableSubsetSubsetCriteria) {
    		((IBuildableSubsetSubsetCriteria) criteriaStack.peek()).getChildCriteria().add(criterion);
    	} else {
    		fSubset.getCriteria().add(criterion);
    	}
    	// Pushed so the criterion's following child elements and the closing criteria tag act on
    	// it.
    	criteriaStack.push(criterion);
    }

    protected void createSubsetCriterion() {
    	// Subset criteria attach to the tree the same way as work item criteria, but can
    	// themselves hold children.
    	IBuildableSubsetSubsetCriteria criterion = new BuildableSubsetSubsetCriteria();
    	criterion.setSubset(fSubset);
    	if (!criteriaStack.isEmpty() && criteriaStack.peek() instanceof IBuildableSubsetSubsetCriteria) {
    		((IBuildableSubsetSubsetCriteria) criteriaStack.peek()).getChildCriteria().add(criterion);
    	} else {
    		fSubset.getCriteria().add(criterion);
    	}
    	criteriaStack.push(criterion);
    }

    // Create and add the buildable file desc
    protected void addBuildableFileDesc(String componentId, String fileItemId, String scmPath, boolean alwaysBuild) {
        IBuildableFileDesc desc = new BuildableFileDesc(componentId, fileItemId, alwaysBuild);
    	// A null path leaves the description's scm path unset, as when isIgnoreScmPath is on or no
    	// path was encoded.
    	if (scmPath != null) {
        	desc.setScmPath(scmPath);
        }
        fSubset.getBuildableFileDescs().add(desc);
    }

    /**
     * For "12,x,34" this returns [12, 34]; a part that fails to parse, such as "x" or " 34" with a
     * space, is printed and skipped, and a null or empty value returns null instead of a list.
     */
    public static List<Integer> parseWorkItems(String value) {
    	if (value != null && !value.isEmpty()) {
        	String[] wis = value.split(",");
        	List<Integer> ids = new ArrayList<Integer>();
        	for (String wi : wis) {
        		try {
        			ids.add(Integer.parseInt(wi));
        		} catch (NumberFormatException e) {
        			e.printStackTrace();
        		}
        	}
        	return ids;
        }
    	return null;
    }
    
    /**
     * Returns null instead of throwing for any text UUID.valueOf rejects.
     */
    public static UUID parseUUID(String value) {
    	try {
    		return UUID.valueOf(value);
    	} catch (Exception e) {
    		return null;
    	}
    }
    
    /**
     * Holder for one property pair while its elements are read; endElement fills both fields
     * before the pair is added.
     */
    protected static class Property {
    	public String name;
    	public String value;
    }
}
