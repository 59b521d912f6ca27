/*
 * Editor page for new-workspace configuration data, backed by an HTML template with a name pattern
 * input and a visibility dropdown. postCreate parses the stored XML and fills both controls, using
 * defaults for any missing value. It also connects key-up handlers that mark the page dirty.
 * getUnsavedConfigurationDataList rebuilds the XML from the current control values, and canSave
 * depends on validate. The handles collected in postCreate are released in destroy.
 */
package com.ibm.team.scm.web.ui.internal.process.data;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dojox.xml.DomParser;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.team.process.web.ui.configdata.AbstractConfigurationDataEditor;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;

import java.util.ArrayList;
import java.util.List;

public class NewWorkspaceConfigurationDataPage extends AbstractConfigurationDataEditor implements _Templated {

    //setup some constants for the data xml
    private final String SPACE        = " ";
    private final String NEWLINE      = "\n";
    /**
     * Fragments that generateConfigDataFromTable joins into the saved XML; the outer begin tag
     * carries the same id the constructor stores in _configurationDataId.
     */
    private final String CFD_BEGIN_OUTER_TAG = "<configuration-data final=\"false\" id=\"com.ibm.team.scm.service.newWorkspaceConfigurationData\">";
    private final String CFD_END_OUTER_TAG   = "</configuration-data>";
    private final String CFD_BEGIN_INNER_TAG = "<newWorkspaceConfigurationData";     
    private final String CFD_END_INNER_TAG   = " />";
    
	private final String NEW_CONFIGURATION_DATA_ELEMENT = "newWorkspaceConfigurationData";
	private final String NAME_PATTERN_ATTRIBUTE			= "namePattern";
	private final String READ_SCOPE_ATTRIBUTE			= "readScope";
	/**
	 * convertToIndex and getSelectedReadScope map these values to dropdown indexes: private is 0,
	 * public is 1 and project is 2.
	 */
	private final String READ_SCOPE_PUBLIC 				= "public";
	private final String READ_SCOPE_PRIVATE 			= "private";
	private final String READ_SCOPE_PROJECT 			= "project";
	

    /**
     * Reset to false in the constructor and again after super.postCreate, set to true by
     * setDirtyFlag, and reported by changesPending.
     */
    private boolean isDirty;
    private String configData;

	private HTMLInputElement _namePatternNode;
	private HTMLSelectElement _visibilityDropdown;

	/**
	 * Filled in postCreate and disconnected in destroy.
	 */
	private ConnectHandle[] _connectHandles = JSArrays.create();
	
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.scm.web","ui/internal/process/data/templates/NewWorkspaceConfigurationDataPage.html");
	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
	
	@InitializeInPrototype
	private String myid = dijit.getUniqueId("ScmNewWorkspaceConfigurationDataPage");
	
	/**
	 * Pair of raw attribute values; both are null when parse finds no matching element.
	 */
	public static class NewWorkspaceConfigurationData extends DojoObject {
		
		private String namePattern;
		private String readScope;
		
		public NewWorkspaceConfigurationData(String namePattern, String readScope) {
			this.namePattern = namePattern;
			this.readScope = readScope;
		}
		
		public String getNamePattern() {
			return this.namePattern;
		}
		
		public String getReadScope() {
			return this.readScope;
		}
	}
	
	public NewWorkspaceConfigurationDataPage() {
		super();
		this._configurationDataId = "com.ibm.team.scm.service.newWorkspaceConfigurationData";
		isDirty = false;
	}
	
	public void postCreate() {
		super.postCreate();
        isDirty = false;

        
		// Only the first content entry is read.
		String configData = this._configurationDataContentList[0].configurationDataContent;
		
		// The fallback has no inner element, so the controls show "${stream-name} Workspace" and
		// the private scope at index 0.
		if(configData == null || configData.length() < 1) {
			// fall back to an empty configuration
			configData ="<configuration-data final=\"false\" id=\"com.ibm.team.scm.service.newWorkspaceConfigurationData\"> </configuration-data>";
		}
		
		NewWorkspaceConfigurationData nwcd = parse(configData);
		
		// Setting the control values below from code fires no key-up, so loading leaves the page
		// clean.
		JSArrays.push(this._connectHandles, 
				dojo.connect(
						this._namePatternNode, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {

			public void handle(KeyboardEvent event) {
                NewWorkspaceConfigurationDataPage.this.setDirtyFlag();
			}
		}), dojo.connect(this._visibilityDropdown, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {

			public void handle(KeyboardEvent event) {
                NewWorkspaceConfigurationDataPage.this.setDirtyFlag();
			}
		}));
		
		this._namePatternNode.value = getNamePattern(nwcd);

		this._visibilityDropdown.selectedIndex = convertToIndex(getReadScope(nwcd));
	}
    	    
    /**
     * Any value other than public or project maps to 0; for example "team" selects private.
     * readScope is never null here because getReadScope supplies a default.
     */
    private int convertToIndex(String readScope) {
    	if(readScope.equals(READ_SCOPE_PUBLIC))
    		return 1;
    	if(readScope.equals(READ_SCOPE_PROJECT))
    		return 2;
    	return 0;
	}
    
	private String getReadScope(NewWorkspaceConfigurationData nwcd) {
    	String rs = nwcd.getReadScope();
    	if(rs != null && rs.length() > 0)
    		return rs;
		return READ_SCOPE_PRIVATE;
	}
	
	private String getNamePattern(NewWorkspaceConfigurationData nwcd) {
    	String np = nwcd.getNamePattern();
    	if(np != null && np.length() > 0)
    		return np;
    	return getDefaultNamePattern();
	}
	
	private String getDefaultNamePattern() {
		return "${stream-name} Workspace";
	}

	/**
	 * Input of one character or less skips parsing. Only the first matching element counts, and a
	 * document without it yields nulls that the getters above replace with defaults.
	 */
	private NewWorkspaceConfigurationData parse(String configData) {
		
		if(configData != null && configData.length() > 1) {
			
			DomParser.DomParserNode dom = DomParser.parse(configData);
			DomParser.DomParserNode[] nodes = dom.getElementsByTagName(NEW_CONFIGURATION_DATA_ELEMENT);
			if(nodes.length > 0) {
				String namePattern = nodes[0].getAttribute(NAME_PATTERN_ATTRIBUTE);
				String readScope = nodes[0].getAttribute(READ_SCOPE_ATTRIBUTE);
				return new NewWorkspaceConfigurationData(namePattern, readScope);
			}
		}
		return new NewWorkspaceConfigurationData(null, null);
		
	}
	
	/**
	 * Always returns one entry, built from the current control values; the generated XML is also
	 * kept in configData.
	 */
	public UnsavedContent[] getUnsavedConfigurationDataList() {
		List<UnsavedContent> unsavedContentList = new ArrayList<UnsavedContent>();
		UnsavedContent unsavedContent = new UnsavedContent();
		
		this.configData = generateConfigDataFromTable();
		
		unsavedContent.configurationDataContent = this.configData;
		unsavedContent.configurationDataId = this._configurationDataId;
		
		unsavedContentList.add(unsavedContent);
		
		return unsavedContentList.toArray(new UnsavedContent[unsavedContentList.size()]);
	}
	
	/**
	 * With pattern "${stream-name} Workspace" and index 2, the result is the outer begin tag, then
	 * <newWorkspaceConfigurationData namePattern="${stream-name} Workspace" readScope="project"
	 * />, then the outer end tag, each on its own line.
	 */
	private String generateConfigDataFromTable() {
		String strConfigData;
		
		NewWorkspaceConfigurationData newConfigurationData = new NewWorkspaceConfigurationData( this._namePatternNode.value, getSelectedReadScope());
		String temp = CFD_BEGIN_INNER_TAG + " ";
		
		// namePattern attribute
		temp += NAME_PATTERN_ATTRIBUTE + "=\"" + newConfigurationData.getNamePattern() + "\"" + " ";
		
		// readScope attribute
		temp += READ_SCOPE_ATTRIBUTE + "=\"" + newConfigurationData.getReadScope() + "\"";

		temp += CFD_END_INNER_TAG + NEWLINE;
			
		// Assemble config data final string
		strConfigData = CFD_BEGIN_OUTER_TAG + NEWLINE
						+ temp
						+ CFD_END_OUTER_TAG;
		
		return strConfigData;
	}

	/**
	 * Inverse of convertToIndex: index 1 gives public, 2 gives project, and any other index gives
	 * private.
	 */
	private String getSelectedReadScope() {
		if (this._visibilityDropdown.selectedIndex == 1)
			return READ_SCOPE_PUBLIC;
		if (this._visibilityDropdown.selectedIndex == 2)
			return READ_SCOPE_PROJECT;
		return READ_SCOPE_PRIVATE;
	}

	public boolean changesPending() {
		return this.isDirty;
	}

	public String validate() {
		String err = "";
        configData = readConfigDataFromPage();
        if(configData != null && configData.length() >= 1) {
            return err;
        }
		setErrorStatus(err);
		setErrorStatus(err);

		return err;

	}

    private String readConfigDataFromPage() {
       return null;
    }

	/**
	 * Saving is allowed exactly when validate returns an empty string.
	 */
	public boolean canSave() {
		if (validate().length() < 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mark the editor as dirty.
	 */
	public void setDirtyFlag() {
        isDirty = true;
        // The process area editor then takes its dirty state from its own changesPending result.
        NewWorkspaceConfigurationDataPage.this._processAreaEditor.setDirty(_processAreaEditor.changesPending());
    }
	
	@Override
	public void destroy(boolean preserveDom) {
		// Disconnects the key-up handlers before the base class destroys the widget.
		for (ConnectHandle connectHandle : this._connectHandles) {
			dojo.disconnect(connectHandle);
		}
		super.destroy(preserveDom);
	}

	/**
	 * Marks the page dirty, just as a key-up in either control does.
	 */
	public void _visibilityChanged() {
        setDirtyFlag();
	}
}
