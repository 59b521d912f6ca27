package com.ibm.team.build.internal.java.ui.editors.result.junit;

import com.ibm.team.build.internal.java.ui.AbstractJavaSourceHyperlink;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;

import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorSite;

/**
 * A link for one stack trace line that has its "at " prefix already removed.
 */
public class JavaStackTraceHyperlinkNoConsole extends AbstractJavaSourceHyperlink {
	
	private final String fLine;
	private final IRegion fRegion;
	private String fFileName;

	public JavaStackTraceHyperlinkNoConsole(String line, IRegion region, IEditorSite  editorSite) {
		super(editorSite);
		fLine = line;
		fRegion = region;
	}

	protected String getLinkText() {
		// Example: "a.b.C.m(C.java:39)" has no space, so lastIndexOf gives -1 and the text starts
		// at 0. 41 is the char code of ')'.
		int i = fLine.indexOf(".java:");//$NON-NLS-1$
		
		// Start after the last space before the ".java:" marker
		int startOffset = fLine.lastIndexOf(' ', i);
		
		// End at the closing parenthesis after the marker
		int endOffset = fLine.indexOf(41, i);
		return fLine.substring(startOffset + 1, endOffset + 1);
	}

	public String getHyperlinkText() {
		return fLine;
	}

	public String getTypeLabel() {
		return BuildResultEditorMessages.JavaStackTraceHyperlinkNoConsole_JAVA_STACK_TRACE_LABEL; 
	}

	public IRegion getHyperlinkRegion() {
		return fRegion;
	}
	
	/**
	 * Null until getTypeName() has run, because only that method sets it.
	 */
	protected String getFileName(){
		return fFileName;
	}
	
	/**
	 * Example: "a.b.C.m(C.java:39)" sets fFileName to "C.java" and returns "a.b.C". For
	 * "a.b.C$D.m(C.java:5)" it also returns "a.b.C", taken from the file name. "C.m(C.java:1)"
	 * gives "C".
	 */
	public String getTypeName() {
		String linkText= getLinkText();
		
		int pos1= linkText.indexOf('(');
		int pos2= linkText.indexOf(')');
		if (pos1 >= 0 && pos2 > pos1) {
			String locationInfo=linkText.substring(pos1+1, pos2);
			int pos3=locationInfo.indexOf(":");
			if (pos3>=0){
				locationInfo=locationInfo.substring(0, pos3);
			}
			fFileName=locationInfo;
			String pathString=linkText.substring(0, pos1);
			// strip the method name and the simple type name to leave the package
			int dotLocation=pathString.lastIndexOf('.');
			if (dotLocation >=0){
				pathString=pathString.substring(0,dotLocation);
				dotLocation=pathString.lastIndexOf('.');
				if (dotLocation==-1){
					dotLocation=0;
				}
			}
			if (dotLocation>=0){
				pathString=pathString.substring(0,dotLocation);
			}
			
			// if there is a .java remove it
			int index=locationInfo.indexOf(".java");//$NON-NLS-1$
			if (index>=0){
				locationInfo=locationInfo.substring(0, index);
			}
			
			if (pathString.length()>0){
				locationInfo=pathString+"."+locationInfo; //$NON-NLS-1$
			}
			return locationInfo;
		}
		
		return null;
	}

	/**
	 * Example: "a.b.C.m(C.java:39)" gives 39. An empty number, which the detector regex allows,
	 * fails to parse, is logged, and gives -1.
	 */
	public int getLineNumber() {
		String linkText= getLinkText();
		// Get text after the last colon, up to the closing paren
		int pos= linkText.lastIndexOf(':');
		if(pos>=0) {
			String lineString= linkText.substring(pos+1);
			pos=lineString.indexOf(')');
			if (pos>=0){
				lineString=lineString.substring(0,pos);
			}
			try {
				int lineNumber= Integer.parseInt(lineString);
				return lineNumber;
			} catch (NumberFormatException e) {
				BuildUIPlugin.log(e);
			}
		}
		// test line was not correct
		return -1;
	}
}
