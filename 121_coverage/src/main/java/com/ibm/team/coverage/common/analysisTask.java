/*
 * Provides an Ant task that checks its attributes, collects project directories from a referenced
 * DirSet, and hands them to an EmmaCoverageAnalysisProcessor, which it then runs. The processor
 * also receives the coverage data files, the source path and the merged report settings. The
 * attribute setters only store values. The source path methods delegate to the ReportCfg built in
 * init, so init must run before them. execute checks its inputs in a fixed order and throws a
 * BuildException at the first failure, and it wraps an EMMARuntimeException from the processor in
 * the same way.
 */
package com.ibm.team.coverage.common;

import com.ibm.team.coverage.internal.common.report.EmmaCoverageAnalysisProcessor;
import com.vladium.emma.EMMARuntimeException;
import com.vladium.emma.ant.FileTask;
import com.vladium.emma.ant.SuppressableTask;
import com.vladium.emma.report.ReportCfg;
import com.vladium.util.IProperties;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.types.DirSet;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;

public final class analysisTask extends FileTask {
   /**
    * Flags default to 1 and every other attribute to null, and fConfiguration stays unset until
    * init runs.
    */
   public analysisTask(SuppressableTask rootTask)
   {
      super(rootTask);

      fComponentMap = null;
      fFlags        = 1;
      fOutFile      = null;
      fProjects     = null;
      fSummaryFile  = null;
   } // ()

   // public: -----------------------------------------------------------

   /**
    * @see com.vladium.emma.ant.FileTask#init()
    */
   public void init() throws BuildException
   {
      super.init ();
      // createSourcepath, setSourcepath and setSourcepathRef all call into this object, so they
      // would throw a NullPointerException if Ant called them before init.
      fConfiguration = new ReportCfg (getProject (), this);
   }

   public Path createSourcepath ()
   {
      return fConfiguration.createSourcepath ();
   }

   public void setComponentMap (final File value)
   {
      fComponentMap = value;
   }

   public void setFlags (final int value)
   {
      fFlags = value;
   }

   public void setOutfile (final String value)
   {
      fOutFile = value;
   }

   public void setProjectsRef (final Reference value)
   {
      fProjects = value;
   }

   public void setSourcepath (final Path value)
   {
      fConfiguration.setSourcepath (value);
   }

   public void setSourcepathRef (final Reference value)
   {
      fConfiguration.setSourcepathRef (value);
   }

   public void setSummaryFile (final String value)
   {
      fSummaryFile = value;
   }

   /**
    * @see com.vladium.emma.ant.FileTask#execute()
    */
   public void execute() throws BuildException
   {
      // A disabled task returns at once, without checking any attribute or raising an error.
      if(!isEnabled())
         return;

      String [] dataPathEntries = getDataPath(true);

      // A null data path and an empty one both fail the build with the same message.
      if(dataPathEntries == null || dataPathEntries.length == 0)
      {
         // fillInStackTrace resets the trace to this throw point, and its Throwable result has to
         // be cast back to BuildException.
         throw (BuildException)newBuildException(getTaskName () + ": no valid input data files have been specified", getLocation()).fillInStackTrace();
      } // end of if ()

      if(this.fProjects == null)
      {
         throw (BuildException)newBuildException(getTaskName () + ": no valid projects have been specified", getLocation()).fillInStackTrace();
      }

      String [] inputProjects = null;

      Object projectsRef = this.fProjects.getReferencedObject();

      // Only a DirSet reference is accepted, so a reference to any other type fails the build.
      if(projectsRef instanceof DirSet)
      {
         DirSet dirSet = (DirSet)projectsRef;
         DirectoryScanner directories = dirSet.getDirectoryScanner(getProject());
         // The DirectoryScanner returns directory names relative to the DirSet's base directory,
         // and a DirSet that matches nothing is rejected below.
         inputProjects = directories.getIncludedDirectories();

         if(inputProjects.length == 0)
         {
            throw (BuildException)newBuildException(getTaskName() + ": an empty DirSet has been specified", getLocation()).fillInStackTrace();
         } // end of if ()
      }
      else
      {
         throw (BuildException)newBuildException(getTaskName() + ": no valid DirSet reference has been specified", getLocation()).fillInStackTrace();
      }

      // Zero is accepted, and only a negative flags value fails the build.
      if(this.fFlags < 0)
      {
         throw (BuildException)newBuildException(getTaskName() + ": no valid report flags have been specified", getLocation()).fillInStackTrace();
      }

      // The output file must be a non-empty string, while the summary file and the component map
      // may stay null and are passed on as they are.
      if(this.fOutFile == null || "".equals(this.fOutFile))
      {
         throw (BuildException)newBuildException(getTaskName() + ": no valid output file has been specified", getLocation()).fillInStackTrace();
      }

      final Path sourcePath = fConfiguration.getSourcepath ();

      final EmmaCoverageAnalysisProcessor processor = new EmmaCoverageAnalysisProcessor();

      try
      {
         processor.setComponentMap(this.fComponentMap);
         processor.setProjects(inputProjects);
         processor.setOutfile(this.fOutFile);
         processor.setSummaryFile(this.fSummaryFile);
         processor.setDataPath (dataPathEntries);
         // When no source path is configured, the processor receives null rather than an empty
         // array.
         processor.setSourcePath(sourcePath != null ? sourcePath.list () : null);
         // The ReportCfg settings and the task's own settings are merged into one property set,
         // which the processor uses as overrides.
         processor.setPropertyOverrides(IProperties.Factory.combine (fConfiguration.getReportSettings (), getTaskSettings ()));

         processor.run();
      }
      catch(EMMARuntimeException err)
      {
         // Only an EMMARuntimeException is wrapped, so any other runtime exception from the
         // processor passes through unchanged.
         throw (BuildException)newBuildException(getTaskName() + ": internal error", err, getLocation()).fillInStackTrace();
      }
   } // execute()

   // private: ----------------------------------------------------------

   private File fComponentMap;
   
   /**
    * Starts at 1 and must not be negative by the time execute runs.
    */
   private int fFlags;
   
   private String fOutFile;
   
   /**
    * Must resolve to a DirSet when execute runs.
    */
   private Reference fProjects;
   
   private String fSummaryFile;
   
   /**
    * Null until init creates it.
    */
   private ReportCfg fConfiguration; 
}
