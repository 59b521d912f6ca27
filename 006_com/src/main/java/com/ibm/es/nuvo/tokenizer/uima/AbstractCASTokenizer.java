/*
 * Runs document text through a chain of UIMA text analysis engines and hands the filled CAS to a
 * subclass, which turns its annotations into tokens. configure reads the properties and calls
 * initUimaTae. That method parses the root descriptor and the per-collection descriptors, copies
 * any extension jars, and produces one engine per descriptor. It then builds a single TCAS over
 * the merged type systems, compiles the index build items, and caches DocumentAnnotation feature
 * codes. Each process call fills that shared CAS through preloadCAS, runs the first engine on the
 * full text and the rest on a delegate limited to plaintext, then calls extractAnnotations. The
 * CAS is reset after every document, and engines and CAS are rebuilt every NUM_DOCS_FOR_UIMA_RESET
 * documents, so configure must run before any process call.
 */
package com.ibm.es.nuvo.tokenizer.uima;

import com.ibm.es.nuvo.common.Message;
import com.ibm.es.nuvo.configuration.GlobalConfiguration;
import com.ibm.es.nuvo.parser.XMLTagInfo;
import com.ibm.es.nuvo.tokenizer.AbstractTokenizer;
import com.ibm.es.nuvo.tokenizer.AnnotationTruncatedException;
import com.ibm.es.nuvo.tokenizer.ResultHandler;
import com.ibm.es.nuvo.tokenizer.TToken;
import com.ibm.es.nuvo.tokenizer.TokenizerException;
import com.ibm.es.nuvo.tokenizer.TokenizerProcessInput;
import com.ibm.supa.config.AnalysisScopeConfig;
import com.ibm.supa.config.ConfigurationLoader;
import com.ibm.supa.uima.DelegateTCAS;
import com.ibm.supa.uima.IndexedTAESpec;
import com.ibm.supa.uima.UIMAConfig;
import com.ibm.supa.uima.index.FilterParser;
import com.ibm.supa.uima.index.Mapping;
import com.ibm.uima.UIMAFramework;
import com.ibm.uima.analysis_engine.AnalysisEngineProcessException;
import com.ibm.uima.analysis_engine.TaeDescription;
import com.ibm.uima.analysis_engine.TextAnalysisEngine;
import com.ibm.uima.analysis_engine.annotator.AnnotatorProcessException;
import com.ibm.uima.analysis_engine.metadata.AnalysisEngineMetaData;
import com.ibm.uima.cas.CASRuntimeException;
import com.ibm.uima.cas.FSMatchConstraint;
import com.ibm.uima.cas.Type;
import com.ibm.uima.cas.TypeSystem;
import com.ibm.uima.cas.impl.LowLevelCAS;
import com.ibm.uima.cas.impl.LowLevelIndexRepository;
import com.ibm.uima.cas.impl.LowLevelIterator;
import com.ibm.uima.cas.text.AnnotationFS;
import com.ibm.uima.cas.text.TCAS;
import com.ibm.uima.cas.text.TCASRuntimeException;
import com.ibm.uima.resource.ResourceInitializationException;
import com.ibm.uima.resource.ResourceManager;
import com.ibm.uima.resource.metadata.FsIndexCollection;
import com.ibm.uima.resource.metadata.TypePriorities;
import com.ibm.uima.resource.metadata.TypeSystemDescription;
import com.ibm.uima.search.Filter;
import com.ibm.uima.search.IndexBuildItem;
import com.ibm.uima.search.IndexBuildSpecification;
import com.ibm.uima.search.IndexRule;
import com.ibm.uima.search.IndexingException;
import com.ibm.uima.search.Style;
import com.ibm.uima.util.CasCreationUtils;
import com.ibm.uima.util.InvalidXMLException;
import com.ibm.uima.util.Level;
import com.ibm.uima.util.XMLInputSource;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * Base class for the UIMA-based tokenizers.
 * Runs the configured pipeline of analysis engines on a CAS and leaves the
 * extraction of the resulting annotations to subclasses through the
 * <code>extractAnnotations(TCAS, ResultHandler)</code> abstract method.
 */
public abstract class AbstractCASTokenizer extends AbstractTokenizer {

    private static final String copyright = "Example Confidential " //$NON-NLS-1$
    		+ "OCO Source Materials 5724-R21 " //$NON-NLS-1$
    		+ '\u00A9' +" Copyright Example Corp.  2006, 2007. " //$NON-NLS-1$
    		+ "  All Rights Reserved. " //$NON-NLS-1$
    		+ "The source code for this program is not published or otherwise divested " //$NON-NLS-1$
    		+ "of its trade secrets, irrespective of what has been deposited with the " //$NON-NLS-1$
    		+ "U.S. Copyright Office."; //$NON-NLS-1$

    
    /**
     * <code>String</code> parameter name:  path to XML file containing the UIMA TaeDescriptor.
     */
	public static final String PARAM_DESC = "whitney.tokenizer.uima.descriptor"; //$NON-NLS-1$
	
    /**
     * <code>String</code> parameter name:  UIMA <tt>DataPath</tt> setting.  Value may be null.
     */
	public static final String PARAM_DATA = "whitney.tokenizer.uima.data"; //$NON-NLS-1$
	
	public static final String PARAM_OPTS = "whitney.tokenizer.uima.options"; //$NON-NLS-1$
	
    /**
     * <code>String</code> parameter name:  UIMA <tt>cas_initial_heap_size</tt> setting.  Value may be null.
     */
	public static final String PARAM_INIT_SIZE = "whitney.tokenizer.uima.cas.initsize"; //$NON-NLS-1$

	/**
	 * Forces the use of N-grams for CJK text.
	 */
    public static final String PARAM_FORCE_NGRAM = "whitney.tokenizer.force_ngram"; //$NON-NLS-1$

    /**
	 * Indicates that all lemma returned by analysis should be used.
	 */
    public static final String PARAM_INDEX_ALL_LEMMAS = "whitney.tokenizer.all_lemmas"; //$NON-NLS-1$
    
    /**
     * Names of boolean configuration parameters read from the first engine in initUimaTae; a
     * missing or non-Boolean value yields true.
     */
    private static final String UIMA_PARAM_USE_PUNC_FOR_MATH = "CreatePunctuationInsteadOfMathSymbol"; //$NON-NLS-1$
    private static final String UIMA_PARAM_USE_PUNC_FOR_CURRENCY = "CreatePunctuationInsteadOfCurrencySymbol"; //$NON-NLS-1$

    /**
	 * <code>String</code> parameter name: Collection ID.
	 */
    public static final String PARAM_COLLECTION_ID = "whitney.tokenizer.collection.id";

    /**
     * Number of documents analyzed by a UIMA TAE before resetting it.
     */
    private static final int NUM_DOCS_FOR_UIMA_RESET = 1000;
 
    /** Collection ID used to look up the analysis configuration. **/
    protected String collectionId;
    
    // the root descriptor for a pipeline of annotators
    private String aTaeDescriptorName;
    /**
     * May be null, in which case the resource manager keeps its default data path.
     */
    private String uimaDataPath;
    /**
     * When non-null, passed unchanged as cas_initial_heap_size in the performance tuning
     * properties.
     */
    private String initSize;
    /**
     * Copied per document in preloadCAS; text from this offset on is cut off before the engines
     * after the first run.
     */
    protected int endOfPlaintextPosition;

    // pipeline of TAE's
    private TextAnalysisEngine[] taes;
	/**
	 * Built by compile from the index build specifications; null after destroyTAE until
	 * initUimaTae runs again.
	 */
	protected CompiledIndexBuildItem[] compiledItems;
	
	/**
	 * Pre-resolved form of one IndexBuildItem: either an exact Type or, for names ending in ".*",
	 * a name prefix, plus an optional parsed filter and optional feature-to-index-name mappings.
	 */
	static class CompiledIndexBuildItem {
		Type type;
		String typePrefix; // !=null, if type is null
		/**
		 * The item name as written in the specification, including any ".*" suffix.
		 */
		String name;
		IndexRule rule;
		FSMatchConstraint filter; // may be null
		/**
		 * Maps feature name to index name; filled only for items with an Annotation style that
		 * have an entry in the spec's attribute mappings.
		 */
		Map<String, String> attributeMappings; // may be null

		/**
		 * Type test first, then the filter; a null filter accepts every annotation of a matching
		 * type.
		 */
		boolean matches(AnnotationFS aAnnotation) {
			if (!matchesType(aAnnotation.getType())) {
				return false;
			}
			if (filter != null) {
				if (!filter.match(aAnnotation)) {
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Exact types are compared by identity, which holds because all types come from the one
		 * merged type system. The prefix test is a plain string test, so prefix "a.b" accepts both
		 * "a.b.Token" and "a.bc.X". When both type and typePrefix are null, as for an unknown type
		 * name, nothing matches.
		 */
		boolean matchesType(Type annotationType) {
			if (type != null) {
				if (annotationType != type) {
					return false;
				}			
			} else if ((typePrefix == null) || (!annotationType.getName().startsWith(typePrefix))) {
				return false;
			}
			return true;
		}
	}

	/** Count of documents processed.  After NUM_DOCS_FOR_UIMA_RESET is hit,
	 * the TAE is destroyed and re-initialized.*/
	private int numDocsHandledSinceLastDestroy = 0;

	// the CAS
    private TCAS tcas;

    // features of DocumentAnnotation type
    private int documentTypeCode;
    /**
     * Feature codes resolved in initUimaTae against the current CAS's type system; they are looked
     * up again whenever the CAS is rebuilt.
     */
    private int useNgramForCJKFeatureCode;
    private int indexAllLemmasFeatureCode;
    private int fallbackLanguageFeatureCode;
    /**
     * Low-level helper bound to the current tcas; recreated in initUimaTae and cleared in
     * destroyTAE.
     */
    protected XMLLowLevelCASSupport xll;
    private int xmlAttrValueTextBeginFeatureCode;

	// configuration parameters
	private boolean useNgramForCJK;
	/**
	 * True only when the property value is "true", ignoring case.
	 */
	private boolean indexAllLemmas;
    /**
     * Read from the first engine's configuration in initUimaTae; subclasses use these flags when
     * building tokens.
     */
    protected boolean usePuncForMathSymbol;
    protected boolean usePuncForCurrencySymbol;
    /**
     * Offset in the document text where the attribute-value section begins; attribute value
     * positions from XMLTagInfo are relative to it.
     */
    protected int startOfAttributeValues;
    /**
     * Copied from each input in preloadCAS, so it reflects the document currently being processed.
     */
    protected boolean indexSentenceAnnotations;
   
    /**
     * Called after every engine has run and before the CAS is reset; implementations read the
     * annotations from the full CAS.
     */
    protected abstract void extractAnnotations(TCAS cas, ResultHandler rh);

    /**
     * Fills a freshly reset CAS: sets the text, writes the DocumentAnnotation features, then adds
     * one Tag per XML element and one Attr per attribute to the index through xll.
     */
    protected void preloadCAS(TCAS cas, TokenizerProcessInput tpi) {
       	
    	// The whole text, including the hidden section and attribute values, goes into the CAS;
    	// only the later engines see a truncated copy.
    	String docTextAsString = tpi.getText().toString();
        cas.setDocumentText(docTextAsString);
        
        startOfAttributeValues = tpi.getStartOfAttributeValues();
        endOfPlaintextPosition = tpi.getEndOfPlaintextPosition();
        indexSentenceAnnotations = tpi.indexSentenceAnnotations();
        
    	// set parameters of DocumentAnnotation
        LowLevelCAS llcas = cas.getLowLevelCAS();
        LowLevelIndexRepository llir = llcas.ll_getIndexRepository();
        // Takes the first DocumentAnnotation from the annotation index; this relies on setting the
        // document text having created one.
        LowLevelIterator llIter = llir.ll_getIndex("AnnotationIndex", documentTypeCode).ll_iterator(); //$NON-NLS-1$
        int docAnAddr = llIter.ll_get();
        // The CJK flag is written as 2 when forced and 1 otherwise, unlike the 1/0 encoding of the
        // lemma flag below.
        llcas.ll_setIntValue(docAnAddr, useNgramForCJKFeatureCode, useNgramForCJK ? 2 : 1);
        llcas.ll_setIntValue(docAnAddr, indexAllLemmasFeatureCode, indexAllLemmas ? 1 : 0);
        // The fallback language is written only when present; a known language also sets the CAS
        // document language directly.
        if (tpi.getDefaultLanguage() != null) {
            llcas.ll_setStringValue(docAnAddr, fallbackLanguageFeatureCode, tpi.getDefaultLanguage());
        }
        if (tpi.getKnownLanguage() != null) {
            cas.setDocumentLanguage(tpi.getKnownLanguage());
        }
        
        // pass the XML text buffers to the low-level CAS support
        xll.setXMLTextBuffers(tpi.getXMLTextBuffers());
       	
        // index the XML tags and their attributes
	    if (tpi.getXMLTextBuffers() != null) {
       	    // The attribute section start is recorded only for XML input, so annotators can tell
       	    // attribute-value text from body text.
       	    llcas.ll_setIntValue(docAnAddr, xmlAttrValueTextBeginFeatureCode, startOfAttributeValues);
		    Iterator<XMLTagInfo> it = tpi.getXMLTagInfo();
		    // A null iterator is treated the same as an empty one.
		    while(it != null && it.hasNext()){
		    	// iterate on XML elements ...
		    	XMLTagInfo xmlTagInfo = it.next();
		    	int textStart = xmlTagInfo.getTagTextStartPos();
		    	// Tag span is [start, start + length): for a start of 10 and length 5 the tag
		    	// covers offsets 10 to 15.
		    	int textEnd = textStart + xmlTagInfo.getTagTextLength();
		    	int serial = xmlTagInfo.getSerialNumber();
				int lastDesc = xmlTagInfo.getLastDescendant();
				int depth = xmlTagInfo.getDepth();
				// ... an index element for each one of them ...
			    XMLLowLevelCASSupport.Tag t = xll.new Tag();
			    t.setTagAttrBegin(textStart);
			    t.setTagAttrEnd(textEnd);
			    t.setTagAttrName(xmlTagInfo.getTagName());
			    t.setTagAttrSerial(serial);
			    t.setTagAttrLastDescendant(lastDesc);
			    t.setTagAttrDepth(depth);
			    t.addToIndex();
			    // ... and, for each one of the potentially many attributes on the same tag,
		    	Iterator<XMLTagInfo.Attribute> it2 = xmlTagInfo.getAttributes();
			    while(it2 != null && it2.hasNext()){
				    // another index element
					XMLTagInfo.Attribute attr = it2.next();
					XMLLowLevelCASSupport.Attr a = xll.new Attr();
					// A value at relative position 3 with length 4 and startOfAttributeValues 500
					// covers offsets 503 to 507.
					int valueStart = attr.getValueStartPos() + startOfAttributeValues; // relative to the beginning of ATT values
					int valueEnd = valueStart + attr.getValueLength();
					a.setTagAttrBegin(valueStart);
					a.setTagAttrEnd(valueEnd);
					a.setTagAttrName(attr.getName());
					// Attributes reuse the owning tag's serial, last descendant and depth so they
					// can be tied back to their element.
					a.setTagAttrSerial(serial);
					a.setTagAttrLastDescendant(lastDesc);
					a.setTagAttrDepth(depth);
			    	a.addToIndex();
			    }
		    }
	    }
    }

    /**
     * Translate the document into a series of annotations.
     */
    @Override
    public void process(ResultHandler aRh, TokenizerProcessInput aTpi)
    		throws TokenizerException {
    	// Every failure is rethrown as a TokenizerException carrying P6001E.CANNOT_PROCESS_CAS;
    	// the finally block runs after success and failure alike.
    	try {
			try {
				// Errors while preloading are printed and not rethrown, so the engines still run
				// on whatever the CAS holds.
				preloadCAS(tcas, aTpi);
			} catch (Exception e) {
				e.printStackTrace();
		    }
			
	    	// run the first engine on the full CAS
	        taes[0].process(tcas);

	        // create a delegate TCAS for remaining engines
	        if (taes.length > 1) {
	        	// keep the original text, restored after the remaining engines ran
	        	String oldCasText = tcas.getDocumentText();
		        // exclude hidden text section
				DelegateTCAS dTcas = new DelegateTCAS(tcas, aTpi.getTokenizationParams());
		        // With a text length of 100 and an end-of-plaintext position of 60, the delegate
		        // sees the first 60 characters; a negative position or one at or past the length
		        // keeps the full text.
		        String docText = tcas.getDocumentText();
				if (aTpi.getEndOfPlaintextPosition() >= 0 && aTpi.getEndOfPlaintextPosition() < docText.length())
					docText = docText.substring(0, aTpi.getEndOfPlaintextPosition());
		        dTcas.setDocumentText(docText);

	        	// Engines after the first run in descriptor order on the delegate, so their
	        	// annotations cover only the plaintext part.
	        	for (int i=1; i<taes.length; i++) {
					try {
						taes[i].process(dTcas);
					} catch (Exception e) {
						// A time-out is recognised only when the cause is an
						// AnnotatorProcessException whose own cause has exactly the message "time
						// out as occured."; that engine's failure is then ignored and the loop
						// goes on with the next engine.
						boolean localTimeOutAsOccured = false;
						if( e.getCause() != null && e.getCause() instanceof AnnotatorProcessException ){
							if( e.getCause().getCause() != null ){
								String msg = e.getCause().getCause().getMessage();
								if( msg.equals("time out as occured.") ){
									localTimeOutAsOccured = true; 
								}
							}
						}
						
						// anything other than a time out is passed on
						if( !localTimeOutAsOccured ){
							// Any other failure leaves the loop and reaches the outer handlers,
							// which wrap it.
							throw e;
						}
					}
	        	}
	        	
	        	// reset document text
				dTcas.setDocumentText(oldCasText);
	        }	        

    		// now use CAS index to iterate over all tokens found
    		extractAnnotations(tcas, aRh);
    	}
    	catch (TCASRuntimeException e) {
    		// All three handlers produce the same message; the separate catches only distinguish
    		// the exception types.
    		Message msg = new Message("P6001E.CANNOT_PROCESS_CAS"); //$NON-NLS-1$
            throw new TokenizerException(msg, e);
    	}
		catch (AnalysisEngineProcessException e) {
			Message msg = new Message("P6001E.CANNOT_PROCESS_CAS"); //$NON-NLS-1$
            throw new TokenizerException(msg, e);
		} 
		catch (Throwable e) {
    		Message msg = new Message("P6001E.CANNOT_PROCESS_CAS"); //$NON-NLS-1$
            throw new TokenizerException(msg, e);
		}
		finally {
			// Resetting here clears the CAS for the next document even after a failure.
			tcas.reset();

	    	// upon completion of current doc, check to see if we need
	    	// to reset UIMA.
	    	numDocsHandledSinceLastDestroy++;
	    	// Failed documents count too. After 1000 documents the engines and CAS are rebuilt,
	    	// and destroyTAE sets the counter back to 0. A TokenizerException from initUimaTae
	    	// here replaces any exception thrown above.
	    	if (numDocsHandledSinceLastDestroy >= NUM_DOCS_FOR_UIMA_RESET) {
	    		destroyTAE();
	    		initUimaTae();
	    	}
		}
    }

    /**
     * Translate the document into a series of annotations.
     */
    public void processWithATimeOut(ResultHandler aRh, TokenizerProcessInput aTpi)
    		throws TokenizerException {
    	// Works like process, but only AnalysisEngineProcessException from the later engines is
    	// checked for a time-out. Time-outs are remembered and reported as
    	// AnnotationTruncatedException after the annotations have been extracted.
    	try {
			try {
				preloadCAS(tcas, aTpi);
			} catch (Exception e) {
				e.printStackTrace();
		    }
			
	    	// run the first engine on the full CAS
	        taes[0].process(tcas);
	        
	        // Set when any engine after the first timed out; the remaining engines still run.
	        boolean timeOutAsOccured = false;
	        
	        // create a delegate TCAS for remaining engines
	        if (taes.length > 1) {
	        	// keep the original text, restored after the remaining engines ran
	        	String oldCasText = tcas.getDocumentText();
		        // exclude hidden text section
				DelegateTCAS dTcas = new DelegateTCAS(tcas, aTpi.getTokenizationParams());
		        String docText = tcas.getDocumentText();
				if (aTpi.getEndOfPlaintextPosition() >= 0 && aTpi.getEndOfPlaintextPosition() < docText.length())
					docText = docText.substring(0, aTpi.getEndOfPlaintextPosition());
	        	dTcas.setDocumentText(docText);

	        	for (int i=1; i<taes.length; i++) {
					try {
						taes[i].process(dTcas);
					}
					catch (AnalysisEngineProcessException e) {
						boolean localTimeOutAsOccured = false;
						if( e.getCause() != null && e.getCause() instanceof AnnotatorProcessException ){
							if( e.getCause().getCause() != null ){
								String msg = e.getCause().getCause().getMessage();
								if( msg.equals("time out as occured.") ){
									localTimeOutAsOccured = true; 
								}
							}
						}
						
						// anything other than a time out is passed on
						if( !localTimeOutAsOccured ){
							throw e;
						}else{
							// Only the flag is set, so extraction still gets the annotations made
							// before and after the timed-out engine.
							timeOutAsOccured = true;
						}
					}
	        	}
	        	
	        	// reset document text
				dTcas.setDocumentText(oldCasText);
	        }	        

    		// now use CAS index to iterate over all tokens found
    		extractAnnotations(tcas, aRh);
    		
    		// Thrown after extractAnnotations so the handler has already received the partial
    		// results.
    		if( timeOutAsOccured == true ){
    			throw new AnnotationTruncatedException(new Message());
    		}
    	}
    	catch (TCASRuntimeException e) {
    		Message msg = new Message("P6001E.CANNOT_PROCESS_CAS"); //$NON-NLS-1$
            throw new TokenizerException(msg, e);
    	}
		catch (AnalysisEngineProcessException e) {
			Message msg = new Message("P6001E.CANNOT_PROCESS_CAS"); //$NON-NLS-1$
            throw new TokenizerException(msg, e);
		} 
		catch (Throwable e) {
			// A truncation that reaches this handler is thrown again as
			// AnnotationTruncatedException rather than wrapped, so callers can tell partial
			// results from failures.
			if (e instanceof AnnotationTruncatedException){
	    		throw new AnnotationTruncatedException(new Message());
			}else{
	    		Message msg = new Message("P6001E.CANNOT_PROCESS_CAS"); //$NON-NLS-1$
	            throw new TokenizerException(msg, e);
			}
		}
		finally {
			// Same reset and rebuild rule as in process.
			tcas.reset();

	    	// upon completion of current doc, check to see if we need
	    	// to reset UIMA.
	    	numDocsHandledSinceLastDestroy++;
	    	if (numDocsHandledSinceLastDestroy >= NUM_DOCS_FOR_UIMA_RESET) {
	    		destroyTAE();
	    		initUimaTae();
	    	}
		}
    }

    /**
     * Set tokenizer configuration parameters.
     */
    public void configure(Properties params)
    		throws TokenizerException {
    	
        // Null properties are rejected before any state changes.
        if (params == null) {
            throw new NullPointerException();
        }

        // read configuration
        aTaeDescriptorName = params.getProperty(PARAM_DESC);
        uimaDataPath = params.getProperty(PARAM_DATA);
        initSize = params.getProperty(PARAM_INIT_SIZE);
        collectionId = params.getProperty(PARAM_COLLECTION_ID);
        
        // Any value other than "true", ignoring case, including a missing one, leaves the flag
        // false.
        useNgramForCJK = "true".equalsIgnoreCase(params.getProperty(PARAM_FORCE_NGRAM)); //$NON-NLS-1$
        indexAllLemmas = "true".equalsIgnoreCase(params.getProperty(PARAM_INDEX_ALL_LEMMAS)); //$NON-NLS-1$

        // initialize UIMA PE
        destroyTAE(); // just in case...
        // destroyTAE runs first, so calling configure again replaces the engines and CAS.
        initUimaTae();
    }

    /**
     * Rejects a missing path or a directory with an unchecked IllegalArgumentException, which
     * initUimaTae does not wrap; otherwise parses the file as a TAE description.
     */
    private TaeDescription loadDescription(File aTaeDescriptor)
    		throws IOException, InvalidXMLException {
    	
        // check arg
        boolean validArg = aTaeDescriptor.exists() && !aTaeDescriptor.isDirectory();
        if (!validArg) {
            throw new IllegalArgumentException(
            		aTaeDescriptor + " TAE descriptor file not found."); //$NON-NLS-1$
        }

        XMLInputSource in = new XMLInputSource(aTaeDescriptor);
        TaeDescription result = UIMAFramework.getXMLParser().parseTaeDescription(in);

        return result;
    }

    /**
     * Builds the engine list with the root description first and the collection's TAE descriptions
     * after it, so taes[0] is always the root engine that sees the full text. It then creates one
     * CAS from the merged metadata of every engine and compiles the index items against that CAS's
     * type system.
     */
    private void loadEnginesAndTCas(TaeDescription aRootDesc, ResourceManager manager, Properties perfProps) 
    		throws InvalidXMLException, IOException, ResourceInitializationException, IndexingException, CASRuntimeException {

    	List<TaeDescription> taeDescs = new LinkedList<TaeDescription>();
    	taeDescs.add(aRootDesc);
    	// The analysis scope configuration and the supa directory are both looked up by
    	// collectionId.
    	AnalysisScopeConfig config = ConfigurationLoader.getAnalysisScopeConfig(collectionId);
    	String supaDirPath = ConfigurationLoader.getSupaDirectoryPath(collectionId);
    	UIMAConfig uimaConfig = config.getUIMAConfig();
    	
    	// copy the configured jars to a temp directory and add them to the extension class path
    	List <String> jarPaths = uimaConfig.getJarPaths();
    	// Each jar is copied to <temp>/supa_temp_jars/collections/<collectionId>/supa/<jarPath>.
    	// The temp directory string is concatenated without a separator, so it must already end
    	// with one.
    	if (jarPaths != null && !jarPaths.isEmpty()){
    		String tempDir = GlobalConfiguration.getConfiguration().getTempDirectory();
    		String baseTempCollectionDir = tempDir + "supa_temp_jars" + File.separator + "collections";
    		String baseCollectionDir = baseTempCollectionDir + File.separator + collectionId + File.separator + "supa";
    		URL[] urls = new URL[jarPaths.size()];
    		int i = 0;
    		for (String jarPath : jarPaths){
    			File tempFile = new File(baseCollectionDir + File.separator + jarPath);
   				new File(tempFile.getParent()).mkdirs();
   				File srcFile = new File(supaDirPath, jarPath);
   				boolean tempFileExists = false;
   				// An existing temp copy is reused as is and is not refreshed from the source jar.
   				if (tempFile.exists()){
   					tempFileExists = true;
   				}
  				if (!tempFileExists){
	   				try {
		   				FileUtils.copyFile(srcFile, tempFile);
	   				} catch (IOException e){
	   					// A null exception message becomes empty so the new message stays
	   					// readable.
	   					String message = e.getLocalizedMessage();
	   					if (message == null){
	   						message = "";
	   					}
	   					IOException ex = new IOException("Can't copy temp supa jar: " + message);
	   					throw ex;
	   				}
	   				// Only files copied in this run are marked for deletion at JVM exit.
	   				tempFile.deleteOnExit();
   				}
   				urls[i++] = tempFile.toURL();
    		}
    		// The copied jars are loaded with this class's loader as parent and given to the
    		// resource manager, which produces the engines.
    		URLClassLoader extensionClassLoader = new URLClassLoader(urls, getClass().getClassLoader());
    		manager.setExtensionClassPath(extensionClassLoader, "", true);
    	}

    	List<IndexedTAESpec> taeSpecs = uimaConfig.getIndexedTAESpecs();
    	// With no TAE specs configured, only the root engine runs, and compile produces no items.
    	if (taeSpecs == null) {
    		taeSpecs = Collections.emptyList(); 
    	}
    	for (IndexedTAESpec taeSpec : taeSpecs) {
    		// TAE descriptor paths are resolved relative to the supa directory.
    		taeDescs.add(loadDescription(new File(supaDirPath, taeSpec.getTAEDescriptorPath())));
    	}
    	
    	List<TypeSystemDescription> systemDescs = new LinkedList<TypeSystemDescription>();
    	List<TypePriorities> priorities = new LinkedList<TypePriorities>();
    	List<FsIndexCollection> fsIndexes = new LinkedList<FsIndexCollection>();

    	int index = 0;
    	this.taes = new TextAnalysisEngine[taeDescs.size()];
    	HashMap<String,Properties> props = new HashMap<String,Properties>();
    	// All engines share one resource manager and receive the same performance tuning settings
    	// under this key.
    	props.put("PERFORMANCE_TUNING_SETTINGS", perfProps);
    	for (TaeDescription taeDesc : taeDescs) {
    		taes[index] = UIMAFramework.produceTAE(taeDesc, manager, props);
    		
    		AnalysisEngineMetaData metaData = taes[index].getAnalysisEngineMetaData();
			// Type systems, priorities and index definitions of all engines are collected so the
			// single CAS can hold every engine's types.
			systemDescs.add(metaData.getTypeSystem());
			priorities.add(metaData.getTypePriorities());
			fsIndexes.add(metaData.getFsIndexCollection());

    		index++;
    	}

        // Create CAS
    	tcas = CasCreationUtils.createTCas(
    			CasCreationUtils.mergeTypeSystems(systemDescs, manager),
    			CasCreationUtils.mergeTypePriorities(priorities, manager),
    			CasCreationUtils.mergeFsIndexes(fsIndexes, manager).getFsIndexes(),
    			perfProps,
    			manager);
		
    	// Compiling after CAS creation lets item type names resolve against the merged type
    	// system.
    	compile(supaDirPath, taeSpecs, tcas.getTypeSystem());
    }
    
    
    /**
     * Parses each non-empty index build specification path relative to the supa directory and
     * turns every IndexBuildItem into a CompiledIndexBuildItem. The resulting array replaces
     * compiledItems.
     */
    private void compile(String baseDirPath, List<IndexedTAESpec> taeSpecs, TypeSystem aTypeSystem) throws IndexingException, InvalidXMLException, IOException {
    	List<CompiledIndexBuildItem> result = new ArrayList<CompiledIndexBuildItem>();
    	for (IndexedTAESpec taeSpec : taeSpecs) {
    		if (taeSpec.getIndexBuildSpecificationPath() != null && taeSpec.getIndexBuildSpecificationPath().length() != 0) {    		
	    		File indxSpecFile = new File(baseDirPath, taeSpec.getIndexBuildSpecificationPath());
	    		IndexBuildSpecification spec = (IndexBuildSpecification)UIMAFramework.getXMLParser().parse(new XMLInputSource(indxSpecFile));
	    		IndexBuildItem[] items = spec.getIndexBuildItems();
	    		for (IndexBuildItem item : items) {
	    			CompiledIndexBuildItem compiledItem = new CompiledIndexBuildItem();
	    			String name = item.getName();
	    			compiledItem.name = name;
	    			// A name such as "x.y.*" becomes the prefix "x.y" with no exact type.
	    			if (name.endsWith(".*")) {
	    				compiledItem.type = null;
	    				compiledItem.typePrefix = name.substring(0, name.length()-2);
	    			} else {
		    			compiledItem.type = aTypeSystem.getType(item.getName());
		    			
		    			// unknown types are logged and left null
		    			if(compiledItem.type == null) {
		    				// The unknown type is only logged; the item is still added but, with
		    				// no type and no prefix, it never matches.
		    				UIMAFramework.getLogger(getClass()).log(Level.WARNING, "Unknown type \""+item.getName()+"\" in IndexBuildSpecification.");
		    			}
	    			}
	    			Filter filter = item.getFilter();
	    			// Filters are parsed once here rather than for each annotation.
	    			compiledItem.filter = (filter == null) ? null : FilterParser.parse(filter);
	    			compiledItem.rule = item.getIndexRule();
	    			result.add(compiledItem);
	    			// Styles are inspected only when the spec has attribute mappings; an
	    			// unsupported style is logged but the item is kept.
	    			if(taeSpec.getAttributeMappings() != null) {
		    			Style[] styles = item.getIndexRule().getStyles();
		    			for(int j = 0; j < styles.length; j++) {
		    				String styleName = styles[j].getName();
		    				if(!"Term".equals(styleName) && !"Breaking".equals(styleName) && !"Annotation".equals(styleName))
		    					UIMAFramework.getLogger(getClass()).log(Level.WARNING, "Unsupported style \"" + styleName + "\" in IndexBuildSpecification.");
		    				
		    				if("Annotation".equals(styleName)) {
		    					// Mappings are looked up by the item's name as written, including
		    					// any ".*" suffix.
		    					List<Mapping> attrMappings = (List<Mapping>) taeSpec.getAttributeMappings().get(item.getName());
		    					if(attrMappings != null) {
		    						compiledItem.attributeMappings = new HashMap<String, String>();
		    						for (Mapping mapping: attrMappings) {
		    							// If a feature appears twice, the later mapping's index
		    							// name wins.
		    							compiledItem.attributeMappings.put(mapping.getFeature(), mapping.getIndexName());
		    						}
		    					}
		    				}
		    			}
	    			}
	    		}
    		}
    	}
    	this.compiledItems = result.toArray(new CompiledIndexBuildItem[result.size()]);
    }
    
    /**
     * Creates the resource manager with the optional data path and heap size and loads the engines
     * and CAS. It then wraps the CAS for XML support, resolves the DocumentAnnotation feature
     * codes and reads the punctuation flags from the first engine. Checked failures are wrapped in
     * a TokenizerException with P6000E.CANNOT_CREATE_CAS_TOKENIZER.
     */
    private void initUimaTae()
			throws TokenizerException {
		try {
	    	
			ResourceManager rsrcMgr = UIMAFramework.newDefaultResourceManager();
			if (uimaDataPath != null) {
				rsrcMgr.setDataPath(uimaDataPath);
			}
			Properties perfProps = UIMAFramework.getDefaultPerformanceTuningProperties();
			if( initSize != null ){
				perfProps.setProperty("cas_initial_heap_size", initSize);
			}
			
			// The root descriptor path comes from PARAM_DESC, so configure must have set it.
			this.loadEnginesAndTCas(loadDescription(new File(aTaeDescriptorName)), rsrcMgr, perfProps);

	        final LowLevelCAS llCas;
	        llCas = tcas.getLowLevelCAS();
	        xll = new XMLLowLevelCASSupport(tcas);

	        // initialize the feature codes for the DocumentAnnotation
	        documentTypeCode = llCas.ll_getTypeSystem().ll_getCodeForTypeName("uima.tcas.DocumentAnnotation"); //$NON-NLS-1$
	        // Codes are looked up by fixed feature names in the merged type system; preloadCAS
	        // writes through them for every document.
	        useNgramForCJKFeatureCode = llCas.ll_getTypeSystem().ll_getCodeForFeatureName("uima.tcas.DocumentAnnotation:useNgramForCJK"); //$NON-NLS-1$
	        indexAllLemmasFeatureCode = llCas.ll_getTypeSystem().ll_getCodeForFeatureName("uima.tcas.DocumentAnnotation:indexAllLemmas"); //$NON-NLS-1$
	        fallbackLanguageFeatureCode = llCas.ll_getTypeSystem().ll_getCodeForFeatureName("uima.tcas.DocumentAnnotation:fallbackLanguage"); //$NON-NLS-1$
	        xmlAttrValueTextBeginFeatureCode = llCas.ll_getTypeSystem().ll_getCodeForFeatureName("uima.tcas.DocumentAnnotation:xmlAttrValueTextBegin"); //$NON-NLS-1$
	        
	        // read the punctuation settings of the first engine
            usePuncForMathSymbol = getConfigParameterValue(taes[0], UIMA_PARAM_USE_PUNC_FOR_MATH, true); //$NON-NLS-1$
            // Only the first engine's parameters are consulted; the default is true.
            usePuncForCurrencySymbol = getConfigParameterValue(taes[0], UIMA_PARAM_USE_PUNC_FOR_CURRENCY, true); //$NON-NLS-1$
        }
		catch (IOException e) {
			// Each handled failure carries the descriptor name and the data path as message
			// arguments.
			Message msg = new Message("P6000E.CANNOT_CREATE_CAS_TOKENIZER"); //$NON-NLS-1$
			msg.addArgument(aTaeDescriptorName);
			msg.addArgument(uimaDataPath);
            throw new TokenizerException(msg, e);
        } catch (InvalidXMLException e) {
			Message msg = new Message("P6000E.CANNOT_CREATE_CAS_TOKENIZER"); //$NON-NLS-1$
			msg.addArgument(aTaeDescriptorName);
			msg.addArgument(uimaDataPath);
            throw new TokenizerException(msg, e);
		} catch (ResourceInitializationException e) {
			Message msg = new Message("P6000E.CANNOT_CREATE_CAS_TOKENIZER"); //$NON-NLS-1$
			msg.addArgument(aTaeDescriptorName);
			msg.addArgument(uimaDataPath);
            throw new TokenizerException(msg, e);
		} catch (IndexingException e) {
			Message msg = new Message("P6000E.CANNOT_CREATE_CAS_TOKENIZER"); //$NON-NLS-1$
			msg.addArgument(aTaeDescriptorName);
			msg.addArgument(uimaDataPath);
            throw new TokenizerException(msg, e);
		}
	}

	/**
	 * Drops the CAS and the XML helper, destroys each engine, clears the compiled items and sets
	 * the document counter back to 0. With taes null no engine is touched, so it can run before
	 * the first initialisation.
	 */
	private void destroyTAE() {

		// the CAS
		tcas = null;
		xll = null;
		
        // the TAE's
		if (this.taes != null) {
			for (TextAnalysisEngine tae : this.taes) {
		        tae.destroy();
	        }
	        this.taes = null;
		}
		
		this.compiledItems = null;
    	this.numDocsHandledSinceLastDestroy = 0;
	}
	
	/**
	 * Base-class cleanup runs first, then the engines and CAS are released.
	 */
	@Override
	public void destroy() {
		super.destroy();
		destroyTAE();
	}
	
	/**
	 * Compares the two sequences case-insensitively one character at a time after checking
	 * lengths: "Runs" and "runs" are equal, while "ran" and "run" differ at index 1.
	 */
	protected boolean lemmaEqualsOriginal(CharSequence original, CharSequence lemma) {
		int oLen = original.length();
		int lLen = lemma.length();
		if (oLen != lLen) {
			return false;
		}
		
		if (Character.toLowerCase(original.charAt(0)) != Character.toLowerCase(lemma.charAt(0))) {
			return false;
		}
				
		for (int i=lLen-1; i>0; --i) {
            if (Character
                    .toLowerCase(original.charAt(i)) != Character.toLowerCase(lemma
                    .charAt(i))) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Buffer handed to getLemmas on each call to avoid allocating a new list for every token; its
	 * contents are valid only until the next call.
	 */
	private List<CharSequence> lemmaList = new ArrayList<CharSequence>(); // Reuse

	/**
	 * Add the original form and the lemma(s) if any. <code>it</code> is
	 * assumed to be fresh (just moved to next token)
	 */
	protected void generateRegularTokens(List<TToken> tokens, TokenIterator it, boolean isRuntime) {
		
		// The caller's list is cleared, so it holds only this token's forms afterwards.
		tokens.clear();
		
		// always use original
		CharSequence orig = it.getOriginal();

		boolean equalLemma = false;
		
		// In all-lemmas mode every distinct lemma becomes a token; otherwise only the single lemma
		// is used.
		if (indexAllLemmas) {
			List<CharSequence> lemmas = it.getLemmas(lemmaList);
			if (lemmas != null) {
				// drop lemmas equal to the original
				for (int i=lemmas.size()-1; i>=0; --i) {
					if (lemmaEqualsOriginal(orig, lemmas.get(i))) { 
						lemmas.remove(i);
						equalLemma = true;
					}
				}
				if (lemmas.size() == 0) {
					lemmas = null;
				}
			}
			// For "Books" with lemmas "books" and "book", "books" is removed, giving BOTH "Books"
			// followed by LEMMA "book".
			if (equalLemma) {
				tokens.add(TToken.newToken(orig, TToken.Type.BOTH));
			} else {
				tokens.add(TToken.newToken(orig, TToken.Type.ORIGINAL));
			}
			if (lemmas != null) {
				for (int i=0; i<lemmas.size(); ++i) {
					tokens.add(TToken.newToken(lemmas.get(i), TToken.Type.LEMMA));
				}
			}
		} else {
			// use lemma
			CharSequence lemma = it.getLemma();
			// For "Ran" with lemma "run" the result is ORIGINAL "Ran" then LEMMA "run"; for "Run"
			// with lemma "run" it is a single BOTH token.
			if (lemma != null && lemmaEqualsOriginal(orig, lemma)) {
				lemma = null;
				equalLemma = true;
			}
			if (equalLemma) {
				tokens.add(TToken.newToken(orig, TToken.Type.BOTH));
			} else {
				tokens.add(TToken.newToken(orig, TToken.Type.ORIGINAL));
				if (lemma != null) {
					tokens.add(TToken.newToken(lemma, TToken.Type.LEMMA));
				}
			}
		}
	}
	
	/**
	 * Returns the engine's parameter only when it is a Boolean; a missing or other-typed value
	 * gives defaultValue.
	 */
	protected static boolean getConfigParameterValue(TextAnalysisEngine tae, String param, boolean defaultValue) {
		Object v = tae.getConfigParameterValue(param);
		if (v != null && v instanceof Boolean) {
			return ((Boolean)v).booleanValue();
		} else {
			return defaultValue;
		}
	}
}
