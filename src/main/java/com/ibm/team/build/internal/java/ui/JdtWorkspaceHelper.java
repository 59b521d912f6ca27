package com.ibm.team.build.internal.java.ui;

import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.common.helper.FileHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.ui.helper.BuildUIHelperMessages;
import com.ibm.team.build.internal.ui.helper.CompileSourceHelper;
import com.ibm.team.build.internal.ui.helper.WorkspaceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.eclipse.jdt.core.search.TypeNameMatchRequestor;
import org.eclipse.jdt.core.search.TypeNameRequestor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ide.dialogs.OpenResourceDialog;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/*******************************************************************************
 * Helper class to open Java source files and JUnit source files in Eclipse JDT.
 * 
 * Open sources file 
 * @see org.eclipse.ui.actions.OpenFileAction
 * @see org.eclipse.jdt.internal.ui.actions.OpenActionUtil.open(IType type,
 *  boolean activate) in org.eclipse.jdt.internal.ui.actions.OpenActionUtil
 * 
 * Open resource dialog
 * @see org.eclipse.ui.actions.OpenResourceAction
 * @see org.eclipse.ui.internal.ide.dialogs.OpenResourceDialog
 * 
 * Search for java resource in workspace 
 * @see org.eclipse.jdt.core.search.SearchEngine.searchAllTypeNames
 * 
 * @see org.eclipse.jdt.junit.JUnitCore
 * 
 * Steps to open a java source file:
 * a) Search for the java type in the workspace using the fullyQualifiedTypeName.
 * b) If the java type is found, get the IFile associated with it.
 * c) If the file is found, open the file using the IDE.openEditor(IWorkbenchPage, IFile) routine.
 *    java: org.eclipse.ui.ide.IDE.openEditor(IWorkbenchPage, IFile) 
 * d) If line number is provided, navigate to it in the document.
 *    If the testCaseName is provided, navigate to the testcase.
 * 
 * Steps to open a JUnit source file
 * a) Same as open java source file
 * 
 ******************************************************************************/
public class JdtWorkspaceHelper extends WorkspaceHelper
{

    /**
     * Singleton helper for resolving file locations.
     */
    private static JdtWorkspaceHelper SINGLETON_WORKSPACE_HELPER = new JdtWorkspaceHelper();
    
    /**
     * Opens an editor on an Java resource for a fully qualified java class name.
     * 
     * The routine asks for overriding:
     * a) to find the java type in the workspace and 
     * b) to open the editor on the java type using the editorSite
     * 
     * @param fullyQualifiedTypeName e.g. com.my.example.Calc
     * @param editorSite passed iff editor is located in text editor (file opened from log)
     */
    public static boolean openJavaSourceFile(String fullyQualifiedTypeName, int lineNumber, IEditorSite editorSite)
    {    
    	ValidationHelper.validateNotEmpty("fullyQualifiedTypeName", fullyQualifiedTypeName); //$NON-NLS-1$
    	ValidationHelper.validateNotNull("editorSite", editorSite); //$NON-NLS-1$
        // All static entry points delegate to the shared instance so that subclasses' protected
        // hooks are used consistently.
        return SINGLETON_WORKSPACE_HELPER.doOpenJavaSourceFile(fullyQualifiedTypeName, lineNumber, editorSite);
    }
    
    /**
     * Opens an editor on a Java resource for a fully qualified java class name and
     * the name of the testcase to locate.
     * 
     * The routine asks for overriding:
     * a) to find the java type in the workspace and 
     * b) to open the editor on the java type using the editorSite
     * 
     * @param fullyQualifiedTypeName e.g. com.my.example.CalcTest
     * @param testCaseName name of the testcase to locate
     * @param editorSite passed iff editor is located in text editor (file opened from log)
     */
    public static boolean openJUnitSourceFile(String fullyQualifiedTypeName, String testCaseName, IEditorSite editorSite)
    {    
    	ValidationHelper.validateNotEmpty("fullyQualifiedTypeName", fullyQualifiedTypeName); //$NON-NLS-1$
    	ValidationHelper.validateNotEmpty("testCaseName", testCaseName); //$NON-NLS-1$
    	ValidationHelper.validateNotNull("editorSite", editorSite); //$NON-NLS-1$
        return SINGLETON_WORKSPACE_HELPER.doOpenJUnitSourceFile(fullyQualifiedTypeName, testCaseName, editorSite);
    }
    
    /**
     * Opens an editor on a Java resource for a fully qualified java class name. 
     * 
     * The routine asks for overriding:
     * a) to find the java type in the workspace and 
     * b) to open the editor on the java type using the editorSite
     * 
     * @param fullyQualifiedTypeName e.g. com.my.example.Calc
     * @param editorSite passed iff editor is located in text editor (file opened from log)
     */
    protected boolean doOpenJavaSourceFile(String fullyQualifiedTypeName, int lineNumber, IEditorSite editorSite) 
    {
        // With no matching type, a not-found dialog has already been shown, so false is returned
        // without opening anything.
        IFile javaFile = findJavaSourceFile(fullyQualifiedTypeName);
        if (javaFile == null)
        {
            return false;
        }
        
        return openWorkspaceFileToLocation(javaFile, lineNumber, editorSite);        
    }

    /**
     * Opens an editor on a Java resource for a fully qualified java class name and
     * the name of the testcase to locate.
     * 
     * The routine asks for overriding:
     * a) to find the java type in the workspace and 
     * b) to open the editor on the java type using the editorSite
     * 
     * @param fullyQualifiedTypeName e.g. com.my.example.CalcTest
     * @param testCaseName name of the testcase to locate
     * @param editorSite passed iff editor is located in text editor (file opened from log)
     */
    protected boolean doOpenJUnitSourceFile(String fullyQualifiedTypeName, String testCaseName, IEditorSite editorSite) 
    {
        // Same lookup as doOpenJavaSourceFile, but navigation goes to the test method by name
        // instead of to a line.
        IFile javaFile = findJavaSourceFile(fullyQualifiedTypeName);
        if (javaFile == null)
        {
            return false;
        }
        
        return openWorkspaceFileToLocation(javaFile, testCaseName, editorSite);        
    }

    /**
     * Opens an editor on a Java resource for a fully qualified java class name. First tries to
     * find the Java file in the workspace. If it is not found, treats it as a location.
     * It opens the file in an JUnit fashion with line number navigation
     * 
     * * The routine asks for overriding:
     * a) to open the editor on the java type using the editorSite
     * 
     * @param filePath location of the resource
     * @param fullyQualifiedTypeName e.g. com.my.example.Calc
     * @param editorSite passed iff editor is located in text editor (file opened from log)
     */
    protected boolean doOpenJavaSourceFile(String filePath, String fullyQualifiedTypeName, int lineNumber, IEditorSite editorSite) 
    {
    	// false suppresses the "not found" dialog, because a miss here is not an error; the
    	// path-based fallback below gets a turn first.
    	IFile javaFile = findJavaSourceFile(fullyQualifiedTypeName, false);
    	if(null != javaFile)
    		return openWorkspaceFileToLocation(javaFile, lineNumber, editorSite); // open java file like JDT would
    	else
    		return openSourceFileToLocation(filePath, fullyQualifiedTypeName, lineNumber, editorSite); // try to open location of java file
    }
    
    /**
     * Opens an editor on a Java resource for a fully qualified java class name and
     * the name of the testcase to locate.
     * 
     * The routine asks for overriding:
     * a) to find the java type in the workspace and 
     * b) to open the editor on the java type using the editorSite
     * 
     * @param filePath e.g. com/my/example/CalcTest.java
     * @param fullyQualifiedTypeName e.g. com.my.example.CalcTest
     * @param testCaseName name of the testcase to locate
     * @param editorSite passed iff editor is located in text editor (file opened from log)
     */
    protected boolean doOpenJUnitSourceFile(String filePath, int lineNum, String fullyQualifiedTypeName, String testCaseName, IEditorSite editorSite) 
    {
    	IFile javaFile = findJavaSourceFile(fullyQualifiedTypeName, false);
    	if(null != javaFile)
    		return openWorkspaceFileToLocation(javaFile, testCaseName, editorSite); // open java file like JDT would
    	else
    		return openSourceFileToLocation(filePath, fullyQualifiedTypeName, (lineNum > 0 ? lineNum : 1), editorSite); // try to open location of java file
    }
    
    /**
     * Opens an editor on a Java resource, looking it up by type name first and by file path otherwise.
     * 
     * @param filePath location of the resource
     * @param fullyQualifiedTypeName e.g. com.my.example.Calc
     * @param editorSite the current IEditorSite
     */
    public static boolean openJavaSourceFile(String filePath, String fullyQualifiedTypeName, int lineNumber, IEditorSite editorSite)
    {
    	ValidationHelper.validateNotEmpty("fullyQualifiedTypeName", fullyQualifiedTypeName); //$NON-NLS-1$
    	ValidationHelper.validateNotNull("editorSite", editorSite); //$NON-NLS-1$
        return SINGLETON_WORKSPACE_HELPER.doOpenJavaSourceFile(filePath, fullyQualifiedTypeName, lineNumber, editorSite);
    }
    
    /**
     * Opens an editor on a JUnit resource, looking it up by type name first and by file path otherwise.
     * 
     * @param filePath location of the resource
     * @param lineNumber line to navigate to when the type is not found in the workspace
     * @param fullyQualifiedTypeName e.g. com.my.example.CalcTest
     * @param testCaseName name of the testcase to locate
     * @param editorSite the current IEditorSite
     */
    public static boolean openJUnitSourceFile(String filePath, int lineNumber, String fullyQualifiedTypeName, String testCaseName, IEditorSite editorSite)
    {
    	ValidationHelper.validateNotEmpty("fullyQualifiedTypeName", fullyQualifiedTypeName); //$NON-NLS-1$
    	ValidationHelper.validateNotEmpty("testCaseName", testCaseName); //$NON-NLS-1$
    	ValidationHelper.validateNotNull("editorSite", editorSite); //$NON-NLS-1$
        return SINGLETON_WORKSPACE_HELPER.doOpenJUnitSourceFile(filePath, lineNumber, fullyQualifiedTypeName, testCaseName, editorSite);
    }
    
    /**
     * Find a Java file for the given fully qualified Java type name.
     * If a file cannot be found, an error is reported.
     * @param fullyQualifiedTypeName e.g. com.my.proj.BaseTest
     * @return the file, or <code>null</code> if it cannot be found
     */
    protected IFile findJavaSourceFile(String fullyQualifiedTypeName) 
    {
        // The one-argument form always reports a missing type to the user.
        return findJavaSourceFile(fullyQualifiedTypeName, true);
    }
    
    /**
     * Find a Java file for the given fully qualified Java type name.
     * @param fullyQualifiedTypeName e.g. com.my.proj.BaseTest
     * @param showErrorDlg <code>true</code> iff an error should be shown in dialog if file not found
     * @return the file, or <code>null</code> if it cannot be found
     */
    protected IFile findJavaSourceFile(String fullyQualifiedTypeName, boolean showErrorDlg) 
    {
        IFile javaFile = null;
        try 
        {
            // A JavaModelException is reported in a dialog even when showErrorDlg is false; only
            // the plain not-found case is governed by that flag.
            javaFile = doFindJavaFile(fullyQualifiedTypeName);
        }
        catch (JavaModelException exception) 
        {
            showErrorDialog(NLS.bind(BuildUIHelperMessages.WorkspaceHelper_ERROR_OPENING_FILE_MESSAGE, fullyQualifiedTypeName), null, exception);
            return null;
        }
        
        if (javaFile == null && showErrorDlg)
        {
            showErrorDialog(
                NLS.bind(BuildUIHelperMessages.WorkspaceHelper_JAVA_SOURCE_FILE_NOT_FOUND_ERROR_MESSAGE, fullyQualifiedTypeName), 
                BuildUIHelperMessages.WorkspaceHelper_FILE_NOT_FOUND_DIALOG_TITLE, 
                null);
            return null;
        }
        return javaFile;
    }    
    
    /**
     * Opens an editor on a file and navigates to a specific line number.
     * 
     * @param file The file to open.
     * @param lineNumber The line number to navigate to.
     * @param editorSite The current IEditorSite (used to determine the IWorkbenchPage in which to open the editor).
     */
    public static boolean openWorkspaceFile(IFile file, int lineNumber, IEditorSite editorSite)
    {
    	ValidationHelper.validateNotNull("file", file); //$NON-NLS-1$
    	ValidationHelper.validateNotNull("editorSite", editorSite); //$NON-NLS-1$
        return SINGLETON_WORKSPACE_HELPER.openWorkspaceFileToLocation(file, lineNumber, editorSite);
    }
    
    private boolean openSourceFileToLocation(String filePath, String fullyQualifiedTypeName, int lineNumber, IEditorSite editorSite) 
    {
    	// Files are matched on their simple name only, so the first file with that name in
    	// depth-first member order is taken, whatever folder it sits in.
    	IFile iFile = findFileInWorkspace(filePath);
    	if (iFile != null)
    		return openWorkspaceFile(iFile, lineNumber, editorSite);
    	
    	// Last resort: the user picks the file, with the dialog filtered to files only.
    	OpenResourceDialog dialog = new OpenResourceDialog(editorSite.getShell(), ResourcesPlugin.getWorkspace().getRoot(), IResource.FILE);
    	String fileName = getFileName(filePath); // try to find file based on path (including file type suffix)
    	// With no usable path, the type name becomes the dialog's initial filter.
    	fileName = (null != fileName ? fileName : fullyQualifiedTypeName); // if that fails, try to find based on fully qualified type name
    	dialog.setInitialPattern(fileName);
    	if (dialog.open() == Window.OK) // try to open file in workspace
    	{
    		// OK with nothing selected still counts as success: the active editor is positioned
    		// and true is returned.
    		if(dialog.getResult().length <= 0) // nothing selected, position in the active editor anyway
    		{    			
    			IEditorPart activeEditor = editorSite.getPage().getActiveEditor();
    	        SINGLETON_WORKSPACE_HELPER.positionToLocationInEditor(activeEditor, lineNumber, fileName);
    			return true;
    		}
    		// A selected resource that is not a file falls through and returns false.
    		if(dialog.getResult()[0] instanceof IFile) // the found resource is a file, all is well
    		{
    			IFile file = (IFile) dialog.getResult()[0];
    	    	return openWorkspaceFile(file, lineNumber, editorSite);
    		}
    		
    	} 
    	return false;
    }
    
    private String getFileName(String filePath)
    {
    	try {
			if (filePath == null) 
				return null;
			// Backslashes are normalised so that File.getName splits Windows-style paths on any
			// platform. For example, "src\\com\\my\\Calc.java" yields "Calc.java". Without this, a
			// non-Windows runtime would treat the whole string as the name.
			filePath = filePath.replace("\\", "/"); // make all delimiters forward-slash //$NON-NLS-1$ //$NON-NLS-2$
			File f = new File(filePath);
			return f.getName();
		} catch (Exception e) {
			return null;
		}
    }
    
    private IFile findFileInWorkspace(String filePath)
    {
    	if(null != filePath)
    		return findFileInWorkspace(ResourcesPlugin.getWorkspace().getRoot(), filePath, getFileName(filePath));
    	else
    		return null;
    }
    
    private IFile findFileInWorkspace(IContainer container, String filePath, String fileName)
    {
    	try {
			// members() throws CoreException for containers it cannot list. A failure inside a
			// nested folder is caught by that recursive call, which returns null, so the scan goes
			// on with its siblings. A failure at this level ends the scan with null.
			IResource[] members = container.members();
			for(IResource member : members)
			{
				if(member instanceof IContainer) // is a folder
				{
					IFile found = findFileInWorkspace((IContainer) member, filePath, fileName); // recursive call on folder
					if(found != null)
						return found;
				}
				else if(member instanceof IFile) // is a file
				{
					// Comparison is on the name alone and is case-sensitive.
					if(((IFile) member).getName().equals(fileName)) // filenames match
						return (IFile) member;
				}
			}	
			return null;
		} catch (CoreException e) {
			return null;
		}
    }
    
    /**
     * Opens an editor on a file and optionally navigates to a specific line number or JUnit test case name.
     * 
     * @param file The file to open.
     * @param location The location object used for line number or test case name navigation (optional).
     * @param editorSite The current IEditorSite (used to determine the IWorkbenchPage in which to open the editor).
     */
    protected boolean openWorkspaceFileToLocation(IFile file, Object location, IEditorSite editorSite)
    {
        String errorMessage = null;
        Exception exception = null;
        
        // Test if the file exists
        if (!file.exists())
        {
            errorMessage = NLS.bind(BuildUIHelperMessages.WorkspaceHelper_FILE_NOT_FOUND_ERROR_MESSAGE, file.getName());
            showErrorDialog(errorMessage, BuildUIHelperMessages.WorkspaceHelper_FILE_NOT_FOUND_DIALOG_TITLE, exception);
            return false;
        }
        
        try
        {
            IEditorPart editorPart = openEditor(editorSite.getPage(), file);
            
            // Navigate to the provided location
            String fileName = file.getName();
            // location is an Integer (the int line number is autoboxed) or a String test case
            // name, depending on which caller got here.
            positionToLocationInEditor(editorPart, location, fileName);
            
            return true;                
        }
        catch (CoreException coreException)
        {
            BuildUIPlugin.log(coreException.getStatus());
            showErrorDialog(BuildUIHelperMessages.WorkspaceHelper_ERROR_OPENING_FILE_MESSAGE, null, coreException);
        }
        return false;
    }
    
    protected void navigateToLineNumber(ITextEditor textEditor, IDocument document, int lineNumber, String fileName)
    {
        // Select the line in the text editor that has the failure
        try
        {
        	int editorLineNumber = lineNumber;
        	if (editorLineNumber != 0)
        	{
        		// Incoming line numbers are 1-based and IDocument lines are 0-based, so line 12
        		// becomes document line 11. A value of 0 is left as 0 and still selects the first
        		// line.
        		editorLineNumber--;
        	}
            // A line outside the document makes getLineInformation throw BadLocationException,
            // which is reported as a warning instead of moving the selection.
            IRegion line = document.getLineInformation(editorLineNumber);
            textEditor.selectAndReveal(line.getOffset(), line.getLength());
        }
        catch (BadLocationException badLocation)
        {
            // The location is not valid in this file
            openWarningDialog(NLS.bind(BuildUIHelperMessages.WorkspaceHelper_LOCATION_NOT_FOUND_ERROR_MESSAGE, 
                new String[] {Integer.toString(lineNumber), fileName}), 
                BuildUIHelperMessages.WorkspaceHelper_LOCATION_NOT_FOUND_DIALOG_TITLE);                        
        }
    }

    protected void navigateToTestMethod(ITextEditor textEditor, IDocument document, String testCaseName, String fileName)
    {
        // TODO: Consider using the JavaDocument to look at the type?
        Pattern testCasePattern = Pattern.compile("public[\\s]*void[\\s]*" + Pattern.quote(testCaseName) + "[\\s]*\\("); //$NON-NLS-1$ //$NON-NLS-2$
        Matcher testCaseMatcher = testCasePattern.matcher(document.get());        
        if (testCaseMatcher.find())
        {
            // Offset of the test name itself rather than of the whole match, so only the name gets
            // selected. Example: "public void testAdd(" matched at offset 100 has the name at
            // index 12, giving start 112 and length 7.
            int start = testCaseMatcher.start() + testCaseMatcher.group().indexOf(testCaseName);
            textEditor.selectAndReveal(start, testCaseName.length());
        }
        else
        {
            openWarningDialog(NLS.bind(BuildUIHelperMessages.WorkspaceHelper_JUNIT_TESTCASE_NOT_FOUND_ERROR_MESSAGE, 
                new String[] {testCaseName, fileName}), 
                BuildUIHelperMessages.WorkspaceHelper_LOCATION_NOT_FOUND_DIALOG_TITLE);            
        }
    }
    
    /**
     * Find a Java IFile for the given fully qualified Java type name.
     * @param fullyQualifiedTypeName e.g. com.my.proj.BaseTest
     * @return the Java IFile, or <code>null</code> if it cannot be found
     */
    public static IFile findJavaFile(String fullyQualifiedTypeName) throws JavaModelException
    {
    	ValidationHelper.validateNotEmpty("qualifiedTypeName", fullyQualifiedTypeName); //$NON-NLS-1$
        return SINGLETON_WORKSPACE_HELPER.doFindJavaFile(fullyQualifiedTypeName);
    }

    /**
     * Find a Java IFile for the given fully qualified Java type name.
     * @param fullyQualifiedTypeName e.g. com.my.proj.BaseTest
     * @return the Java IFile, or <code>null</code> if it cannot be found
     */
    protected IFile doFindJavaFile(String fullyQualifiedTypeName) throws JavaModelException
    {
        SearchEngine engine = new SearchEngine();

        // Build search scopes
        IJavaSearchScope scope = SearchEngine.createWorkspaceScope();

        // Find the containing type and get the package name
        final IFile[] file = new IFile[1];
        
        TypeNameRequestor requestor = new TypeNameRequestor()
        {
            public void acceptType(int modifiers, char[] packageNameChars, char[] simpleTypeName, char[][] enclosingTypeNames, String path)
            {
                // Called once per match, and each call overwrites the slot, so the last reported
                // match is the one returned. The one-element array lets the anonymous class write
                // a result back. getFile only builds a handle and does not check that the file
                // exists.
                file[0] = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path));
            }
        };
        
        // Runs synchronously and blocks until the indexes are ready, so file[0] is final once this
        // returns. It matches any TYPE by exact name, not only classes, without the case-sensitive
        // flag used in doFindJavaType. With no match, file[0] stays null.
        engine.searchAllTypeNames(
            getPackageName(fullyQualifiedTypeName).toCharArray(), SearchPattern.R_EXACT_MATCH,
            getClassName(fullyQualifiedTypeName).toCharArray(), SearchPattern.R_EXACT_MATCH,
            IJavaSearchConstants.TYPE,
            scope,
            requestor,
            IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH,
            null);
        
        return file[0];
    }
    
    /**
     * Find a Java IType for the given fully qualified Java type name.
     * @param fullyQualifiedTypeName e.g. com.my.proj.BaseTest
     * @return the IType, or <code>null</code> if it cannot be found
     */
    public static IType findJavaType(String fullyQualifiedTypeName) throws JavaModelException
    {
    	ValidationHelper.validateNotEmpty("qualifiedTypeName", fullyQualifiedTypeName); //$NON-NLS-1$
        return SINGLETON_WORKSPACE_HELPER.doFindJavaType(fullyQualifiedTypeName);
    }
    
    /**
     * Find a Java IType for the given fully qualified Java type name.
     * @param fullyQualifiedTypeName e.g. com.my.proj.BaseTest
     * @return the IType, or <code>null</code> if it cannot be found
     */
    protected IType doFindJavaType(String fullyQualifiedTypeName) throws JavaModelException
    {
        // Find the containing type and get the package name
        final ArrayList<TypeNameMatch> typeNameMatches = new ArrayList<TypeNameMatch>();
        IJavaSearchScope scope = SearchEngine.createWorkspaceScope();
        
        TypeNameMatchRequestor requestor = new TypeNameMatchRequestor()
        {
            public void acceptTypeNameMatch(TypeNameMatch match)
            {
                typeNameMatches.add(match);
            }
        };
        
        SearchEngine engine = new SearchEngine();
        
        engine.searchAllTypeNames(
            getPackageName(fullyQualifiedTypeName).toCharArray(), SearchPattern.R_EXACT_MATCH | SearchPattern.R_CASE_SENSITIVE,
            getClassName(fullyQualifiedTypeName).toCharArray(), SearchPattern.R_EXACT_MATCH | SearchPattern.R_CASE_SENSITIVE,
            IJavaSearchConstants.CLASS,
            scope,
            requestor,
            IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH,
            null);
        
        if (!typeNameMatches.isEmpty())
        {
            // With several matches, whichever one the search reported first is returned.
            TypeNameMatch match = typeNameMatches.get(0);
            return match.getType();
        }
        
        return null;
    }
    
    /**
     * Opens an editor on a given file in the specified workbench page.
     */
    protected IEditorPart openEditor(IWorkbenchPage page, IFile file) throws PartInitException
    {
        // Overridable hook. IDE.openEditor reports failure as PartInitException, which callers
        // catch as CoreException.
        return IDE.openEditor(page, file);
    }

    /**
     * Connects the document provider to the editor input.
     */
    protected void connectProvider(IDocumentProvider provider, IEditorInput editorInput) throws CoreException
    {
        provider.connect(editorInput);        
    }

    /**
     * Shows an error dialog with the given message and an
     * optional exception.
     * 
     * @param message The error message.
     * @param exception The resulting exception, if any.
     */
    protected void showErrorDialog(String message, String title, Exception exception)
    {
        BuildUIHelper.showErrorDialog(message, title, exception);
    }

    protected MessageDialog createWarningDialog(String message, String title)
    {
        // The dialog has no parent shell and a single OK button, which is also the default (index
        // 0).
        return new MessageDialog(null, title, null, message, MessageDialog.WARNING, new String[] {IDialogConstants.OK_LABEL}, 0);
    }
    
    protected void openWarningDialog(String message, String title)
    {
        // open() blocks until the user dismisses the warning.
        createWarningDialog(message, title).open();
    }
    
    /**
     * Return the package name from a fully qualified Java type name.
     * @param fullyQualifiedTypeName e.g. com.my.proj.BaseTest
     * @return the package name, e.g. com.my.proj
     */
    private String getPackageName(String fullyQualifiedTypeName)
    {
        // Splits at the last dot, so "com.my.proj.BaseTest" (last dot at index 11) gives
        // "com.my.proj". A name without a dot yields the default package "".
        int index = fullyQualifiedTypeName.lastIndexOf(".");                 //$NON-NLS-1$
        if (index == -1)
        {
            return ""; //$NON-NLS-1$
        }
        String packageName = fullyQualifiedTypeName.substring(0, index);
        return packageName;
    }
    
    /**
     * Return the class name from a fully qualified Java type name.
     * @param fullyQualifiedTypeName e.g. com.my.proj.BaseTest
     * @return the class name, e.g. BaseTest
     */
    private String getClassName(String fullyQualifiedTypeName)
    {
        // Same split as getPackageName: everything after the last dot, or the whole string when
        // there is no dot. A nested name such as "a.Outer.Inner" therefore gives "Inner" here and
        // "a.Outer" as the package.
        int index = fullyQualifiedTypeName.lastIndexOf(".");             //$NON-NLS-1$
        if (index == -1)
        {
            return fullyQualifiedTypeName;
        }
        String className = fullyQualifiedTypeName.substring(index + 1);          
        return className;
    }

    public static boolean openSourceFile(ICompileSource compileSource, int lineNumber, IEditorSite editorSite) 
    {
		// Only compile sources of package type "package" with a .java suffix go through the type
		// search. Everything else is looked up through the Open Resource dialog by source name.
		if (isJavaSource(compileSource)) {
			String fullTypeName = CompileSourceHelper.getFullyQualifiedTypeName(compileSource);
			return openJavaSourceFile(fullTypeName, lineNumber, editorSite);
		} else {
		    String initialPattern = compileSource.getSourceName() ;
	    	OpenResourceDialog dialog = new OpenResourceDialog(editorSite.getShell(), ResourcesPlugin.getWorkspace().getRoot(), IResource.FILE);
	    	dialog.setInitialPattern(initialPattern);
	    	
	    	if (dialog.open() == Window.OK) {
	    		// Unlike openSourceFileToLocation, OK with nothing selected positions the active
	    		// editor but still returns false.
	    		if (dialog.getResult().length > 0) 
	    		{
		    		// A selected resource that is not a file also returns false.
		    		if(dialog.getResult()[0] instanceof IFile) // the found resource is a file, all is well
		    		{
		    			IFile file = (IFile) dialog.getResult()[0];
		    	    	return openWorkspaceFile(file, lineNumber, editorSite);
		    		}
	    		} else {
	     			IEditorPart activeEditor = editorSite.getPage().getActiveEditor();
	     	        SINGLETON_WORKSPACE_HELPER.positionToLocationInEditor(activeEditor, lineNumber, initialPattern);	    			
	    		}
	    	    
	    	    return false;
	    	}
	    	return false;
		}
	}

	private static boolean isJavaSource(ICompileSource compileSource){
		// The constant is on the left of equals, so a null package type yields false instead of
		// throwing. Both the package type and the suffix must match.
		if ("package".equals(compileSource.getCompilePackage().getPackageType()) //$NON-NLS-1$
		     && FileHelper.hasFileSuffix(compileSource.getSourceName(),
		       new String[] { ".java"}))  //$NON-NLS-1$
			return true;
		
	   return false;
	}
	
}
