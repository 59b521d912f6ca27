/*
 * Ant task that creates or updates an IBM i translator definition in the project area held by
 * InitTask and saves it. It first looks for a translator with the same name in this project area;
 * if one exists, it edits a working copy after clearing its variables and search path. Otherwise,
 * when InitTask ignores duplicates, the task stops if any translator in the repository already has
 * that name; if not, it creates a new item. Attributes from the setters are then copied on, the
 * search path is resolved, and any exception is rethrown as a BuildException.
 */
package team.ant.task;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.MemberNamePattern;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.IVariable;
import com.ibm.team.enterprise.systemdefinition.common.model.OutputNameKind;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractTranslatorTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.PathType;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

public class TranslatorTask extends AbstractTranslatorTask {
	
	/**
	 * Attributes left unset stay empty strings and are copied to the translator as such.
	 */
	private String fCommandIfObjectExists = ZERO_LENGTH_STRING;
	private String fCommandIfObjectDoesntExist = ZERO_LENGTH_STRING;
	private String fSearchPath = ZERO_LENGTH_STRING;
	private String fOutputType= ZERO_LENGTH_STRING;
	private String fDeployType= ZERO_LENGTH_STRING;
	private boolean introspection = false;
	private String outputNameKind = OutputNameKind.SAME_AS_INPUT_LITERAL.getLiteral();
	private String outputName;
	
	private static final String BUILD_PROPERTY_PREFIX = "${"; //$NON-NLS-1$
	private static final String BUILD_PROPERTY_SUFFIX = "}";  //$NON-NLS-1$
	private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
	
	/**
	 * Nested path elements are accepted by Ant through this method but do not affect the
	 * translator.
	 */
	public final void addPath(PathType pathToAdd) {}
	
	public void execute() {
		log(NLS.bind(Messages.CREATE_TRANSLATOR, getName()));
			
		try {
			IIBMiTranslator translator = null;
			boolean found = false;
			ITranslator existingTranslator = null;
			// The set may be null, in which case no local match is possible.
			Set<ITranslator> translators = InitTask.getInstance().getTranslatorsInThisProjectArea();
			if(translators != null) {
				for(ITranslator tr : translators) {
					 if(getName().equals(tr.getName())){
						 existingTranslator = tr;
						 break;
					 }
				 }
			}
			
			found = (existingTranslator == null) ? false : true;
			 
				
			if(found) {
				//reuse the existing translator in this project area
				log(NLS.bind(Messages.SAME_TRANSLATOR_FOUND_IN_THIS_PROJECT_AREA,getName()), Project.MSG_INFO);
				
				// All later edits go to this working copy, which is what is saved at the end.
				translator = (IIBMiTranslator) existingTranslator.getWorkingCopy();
				
				List<IVariable> vars = translator.getVariables();
				if(vars != null) {
					// Clearing before addVariables at the end means a rerun replaces the variables
					// rather than adding to them.
					vars.clear();
				}
				
				translator.setSearchPath("");
				
			 }
			
			
			  if(!found) {
				// Reached only when this project area has no translator of this name.
				if(InitTask.getInstance().isIgnoreDuplicateItemException()) {
					//search the entire repository
					
						translators = InitTask.getInstance().getTranslators();
						
						for(ITranslator t : translators) {
							if(t.getName().equals(getName())) {
								//using the original translator
								log(NLS.bind(Messages.SAME_TRANSLATOR_FOUND, getName()), Project.MSG_INFO);
								
								// Returning here skips the save, so the matching translator
								// elsewhere is left unchanged.
								return; //do not create duplicate translator
							}
						}
					}
				}
			  
			  // Null means no local match, so a new item is created, either because duplicates are
			  // not ignored or because no repository translator had this name.
			  if(translator == null) {
				  translator = (IIBMiTranslator) IIBMiTranslator.ITEM_TYPE.createItem();
			  }

			 translator.setProjectArea(InitTask.getInstance().getProjectAreaHandle());
			 translator.setName(getName());
			 translator.setDescription(getDescription());
			 translator.setNonImpacting(isNonImpacting());
				 	
			 

				if (getSearchpath() != null && !getSearchpath().trim().isEmpty()) {  
					
					Set<ISearchPath> searchPaths = ((InitTask)InitTask.getInstance()).getSearchPaths();
					found = false;
					if(searchPaths != null) {
						for(ISearchPath sp : searchPaths) {
							 // Names must match exactly; a match stores the search path's UUID
							 // string instead of a property reference.
							 if(sp.getName().equals(getSearchpath())) {
								 found = true;
								 translator.setSearchPath(sp.getItemId().getUuidValue());
								 break;
							 }
						}
					}
					
					
					if(!found) {  //build property is also acceptable.
						log(MessageFormat.format("search path={0} is a build property.", getSearchpath()), Project.MSG_DEBUG); //$NON-NLS-1$
						//must be a build property
						translator.setSearchPath(formatBuildProperty(getSearchpath())); 
					}
					
				} else { //using default and it is always assumed as a build property
					log("Default search path will be used.", Project.MSG_DEBUG); //$NON-NLS-1$
					
					// Stored as ${com.ibm.team.enterprise.ibmi.build.searchPath}.
					String property = formatBuildProperty("com.ibm.team.enterprise.ibmi.build.searchPath"); //$NON-NLS-1$
					translator.setSearchPath(property);
				}
					
				 	
			 	
				 translator.setOutputType(getOutputtype());
				 translator.setDeployType(getDeployType());
				 translator.setCommandIfObjectExists(getCommandifobjectexists());
				 translator.setCommandIfObjectDoesntExist(getCommandifobjectdoesntexist());
				 translator.setIntrospection(isIntrospection());
				 addVariables(translator);
					
					// Only the pattern kind validates the output name; other non-default kinds set
					// the name as given, which may be null.
					if (!getOutputNameKind().equals(OutputNameKind.SAME_AS_INPUT_LITERAL.getLiteral())) {
						if (getOutputNameKind().equals(OutputNameKind.USE_PATTERN_LITERAL.getLiteral())) {
							MemberNamePattern pattern = new MemberNamePattern(
									IIBMiPlatformObject.class);
							pattern.validate(getOutputName());
						}
					translator.setOutputNameKind(OutputNameKind.get(getOutputNameKind()));
					translator.setOutputName(getOutputName());
					

					}
					// Both new and reused translators are saved here.
					InitTask.getInstance().saveTranslator(translator);
		} catch (Exception e) {
			// The trace is printed before wrapping, so Ant fails the build with the original
			// exception as cause.
			e.printStackTrace();
			throw new BuildException(e);
		}
			
		}
	
	/**
	 * Wraps a name in Ant property syntax, e.g. abc becomes ${abc}.
	 */
	private String formatBuildProperty(String property) {
		StringBuffer sb = new StringBuffer();
		sb.append(BUILD_PROPERTY_PREFIX);
		sb.append(property);
		sb.append(BUILD_PROPERTY_SUFFIX);
		return sb.toString();
	}

	public String getCommandifobjectexists() {
		return fCommandIfObjectExists;
	}
	
	public void setCommandifobjectdoesntexist(String command) {
		this.fCommandIfObjectDoesntExist = command;
	}
	
	public String getCommandifobjectdoesntexist() {
		return fCommandIfObjectDoesntExist;
	}
	
	public void setCommandifobjectexists(String command) {
		this.fCommandIfObjectExists = command;
	}
	
	public String getSearchpath() {
		return fSearchPath;
	}
	
	public void setSearchpath(String searchPath) {
		this.fSearchPath = searchPath;
	}

	public String getOutputtype() {
		return fOutputType;
	}
	
	public void setOutputtype(String outputType) {
		this.fOutputType = outputType;
	}

	public boolean isIntrospection() {
		return introspection;
	}

	public void setIntrospection(boolean introspection) {
		this.introspection = introspection;
	}

	public String getOutputNameKind() {
		return outputNameKind;
	}

	public void setOutputNameKind(String outputNameKind) {
		this.outputNameKind = outputNameKind;
	}
	
	public String getOutputName() {
		return outputName;
	}

	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}

	public String getDeployType() {
		return fDeployType;
	}

	public void setDeployType(String deployType) {
		this.fDeployType = deployType;
	}
	
}
