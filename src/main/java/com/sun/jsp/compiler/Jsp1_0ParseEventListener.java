/*
 * Turns the parser's events for one JSP page into the Java source of a servlet. Each handle method
 * either changes page settings on this listener (page directive attributes go through the pdhis
 * table of per-attribute handlers) or appends a Generator, usually inside a GeneratorWrapper, to
 * the generators list. beginPageProcessing must run first to seed the standard imports, and
 * endPageProcessing must run last, because it reads every setting while it writes the header, the
 * service body, the BSF cleanup and the footer. It then serializes the collected static text to
 * the data file. Each generator is emitted in the phase it implements, so the order in which
 * generators are added only matters within a phase.
 */
package com.sun.jsp.compiler;

import com.sun.jsp.Constants;
import com.sun.jsp.JspException;
import com.sun.jsp.runtime.JspLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;

/**
 * The release 1 version of ParseEventListener.
 *
 * @see ParseEventListener
 */ 

public class Jsp1_0ParseEventListener extends BaseJspListener {
    ServletContext context;
    String servletClassName;
    String servletPackageName;
    String jspFile;
    String docBase;
    /**
     * Superclass written into the class declaration whenever extendsClass is still the empty
     * string.
     */
    String jspServletBase = "HttpJspBase";
    /**
     * Name printed for the generated service method in generateHeader.
     */
    String serviceMethodName = "_jspService";
    /**
     * Passed, quoted, to response.setContentType in the generated service method; the contentType
     * attribute replaces it.
     */
    String servletContentType = "text/html";
    /**
     * The empty string means no extends attribute was seen; generateHeader then falls back to
     * jspServletBase.
     */
    protected String extendsClass = "";
    /**
     * Names written after "implements" in the class declaration; generateHeader appends
     * SingleThreadModel here when singleThreaded is set.
     */
    Vector interfaces = new Vector();
    /**
     * Filled first with Constants.standardImports, then with each comma-separated token of import
     * attributes and with a dot-free extends class name; emitted in that order.
     */
    protected Vector imports = new Vector();
    /**
     * Error page URL from the errorPage attribute; the empty string means none. It is quoted into
     * the getPageContext call and decides which branch the footer's catch block takes.
     */
    protected String error = "";
    /**
     * Starts from the constructor argument and can be replaced by the isErrorPage attribute; when
     * true the service method declares an exception variable read from the request.
     */
    protected boolean isErrorPage = false;
    /**
     * Controls the generated session variable and is passed to getPageContext and to each
     * BeanGenerator.
     */
    boolean genSessionVariable = true;
    /**
     * Set when isThreadSafe is "false"; generateHeader then adds SingleThreadModel to the
     * interfaces.
     */
    boolean singleThreaded = false;
    boolean autoFlush = true;
    /**
     * True only when the system property was.debug.enabled equals "true", ignoring case;
     * GeneratorWrapper then emits debug markers.
     */
    boolean wasDebugOn = false;
    /**
     * Encoding used to read included files when an include directive gives none; set only when the
     * loader is a JspLoader.
     */
    String fileEncoding = null;
    /**
     * Set only under the ivj.version system property with a JspLoader; it suppresses begin/end
     * coordinate comments, shortens file names to the last path segment and turns on stop-position
     * tracking in handleCharData.
     */
    protected boolean isJspSrcDebug = false;

    /**
     * Generators in the order the parser reported the constructs; generateAll walks this list once
     * per phase.
     */
    protected Vector generators = new Vector();
    /**
     * Shared by the bean, getProperty and setProperty generators so they see the same declared
     * beans.
     */
    protected BeanRepository beanInfo;

    /**
     * Page buffer in bytes as passed to getPageContext; 0 means "none".
     */
    int bufferSize = 8192;

    // Page directive booleans indicating whether they have been seen
    boolean languageDir = false;
    /**
     * Each handler sets its flag on first use and throws on a second use; this class never clears
     * the flags, so a repeat is rejected for the whole page.
     */
    boolean extendsDir = false;
    boolean sessionDir = false;
    boolean bufferDir = false;
    boolean threadsafeDir = false;
    boolean errorpageDir = false;
    boolean iserrorpageDir = false;
    boolean infoDir = false;
    boolean autoFlushDir = false;
    boolean contentTypeDir = false;

    /**
     * Running index handed to each StoredCharDataGenerator in large-file mode; increased once per
     * character-data chunk.
     */
    protected int stringId = 0;
    protected Vector htmlData = new Vector(); // strings written to the data file

    /**
     * Path built in the constructor; endPageProcessing serializes htmlData to it.
     */
    protected String dataFile;

    /**
     * Created on the first non-Java declaration, expression or scriptlet, or installed by a
     * language attribute other than java.
     */
    BSFBlockHandler bsfBlockHandler;
    /**
     * Language used for blocks whose own attributes carry no language; it changes only through a
     * language attribute other than java.
     */
    String pageLanguage = "java";    

    /**
     * Attribute names matched in handleDirective against the keys of a page directive; each pairs
     * with one handler in pdhis.
     */
    static final String languageStr = "language";
    static final String extendsStr = "extends";
    static final String importStr = "import";
    static final String sessionStr = "session";
    static final String bufferStr = "buffer";
    static final String autoFlushStr = "autoFlush";
    static final String isThreadSafeStr = "isThreadSafe";
    static final String infoStr = "info";
    static final String errorPageStr = "errorPage";
    static final String isErrorPageStr = "isErrorPage";
    static final String contentTypeStr = "contentType";

    /**
     * Handler for a single page directive attribute.
     */
    interface PageDirectiveHandler {
	/**
	 * Handle the given value for the given attribute for the
	 * given event listener.
	 *
	 * @param listener The PageDirectiveHandler's parse event listener.
	 *
	 * @param attrValue The value specified for the attribute being
	 * processed.
	 *
	 * @param start The file position of the start of the directive.
	 *
	 * @param stop The file position of the end of the directive.
	 *
	 * @exception JspException is thrown if the page directive is
	 * already defined, or if an invalid value is given for the
	 * attribute being handled.
	 */
	void handlePageDirectiveAttribute(Jsp1_0ParseEventListener listener,
					  String attrValue,
					  Mark start, Mark stop)
	    throws JspException ;
    }

    /**
     * Class for capturing pairings of specific page directive attributes
     * their handlers.
     */
    static final class PageDirectiveHandlerInfo {
	/**
	 * The attribute to be handled
	 */ 
	String attribute;

	/**
	 * The attribute's handler
	 */ 
	PageDirectiveHandler handler;

	/**
	 * Constructor.
	 */ 
	PageDirectiveHandlerInfo(String attribute,
				 PageDirectiveHandler handler) {
	    this.attribute = attribute;
	    this.handler = handler;
	}
    }

    /**
     * Table of PageDirectiveHandlerInfo's used by handleDirective.
     */
    PageDirectiveHandlerInfo[] pdhis = {
	new PageDirectiveHandlerInfo(languageStr, new LanguageHandler()),
	new PageDirectiveHandlerInfo(extendsStr, new ExtendsHandler()),
	new PageDirectiveHandlerInfo(importStr, new ImportsHandler()),
	new PageDirectiveHandlerInfo(sessionStr, new SessionHandler()),
	new PageDirectiveHandlerInfo(bufferStr, new BufferHandler()),
	new PageDirectiveHandlerInfo(autoFlushStr, new AutoFlushHandler()),
	new PageDirectiveHandlerInfo(isThreadSafeStr, new IsThreadSafeHandler()),
	new PageDirectiveHandlerInfo(infoStr, new InfoHandler()),
	new PageDirectiveHandlerInfo(isErrorPageStr, new IsErrorPageHandler()),
	new PageDirectiveHandlerInfo(contentTypeStr, new ContentTypeHandler()),
	new PageDirectiveHandlerInfo(errorPageStr, new ErrorPageHandler())
	};

    /**
     * Implementation of PageDirectiveHandler for 'contentType' attribute.
     */ 
    static final class ContentTypeHandler implements PageDirectiveHandler {
	public void handlePageDirectiveAttribute(Jsp1_0ParseEventListener listener,
						 String contentType,
						 Mark start, Mark stop)
            throws JspException 
	{
	    // The flag is set before the value is checked, so a rejected value still counts as the
	    // attribute having been seen.
	    if (listener.contentTypeDir)
		throw new
		    JspException(Constants.getString("jsp.error.page.multiple.contenttypes"));
	    else 
		listener.contentTypeDir = true;
			
	    if (contentType == null) 
		throw new
		    JspException(Constants.getString("jsp.error.page.invalid.contenttype"));
		
	    // Stored as given with no format check; it reaches generated code only through quoteString
	    // in generateHeader.
	    listener.servletContentType = contentType;
	}
    }

    /**
     * Implementation of PageDirectiveHandler for 'session' attribute.
     */ 
    static final class SessionHandler implements PageDirectiveHandler {
	public void handlePageDirectiveAttribute(Jsp1_0ParseEventListener listener,
						 String session,
						 Mark start, Mark stop)
            throws JspException 
	{
	    if (listener.sessionDir)
                throw new
		JspException(Constants.getString("jsp.error.page.multiple.session"));
	    else 
                listener.sessionDir = true;
			
	    // Only "true" or "false", in any case, are accepted; any other string throws with a
	    // literal message and null throws the localized one.
	    if (session != null) {
                if (session.equalsIgnoreCase("true")) 
		    listener.genSessionVariable = true;
		else if (session.equalsIgnoreCase("false"))
		    listener.genSessionVariable = false;
		else
		    throw new JspException("Invalid value for session");
	    }
	    else
		throw new
		    JspException(Constants.getString("jsp.error.page.invalid.session"));
	}
    }

    /**
     * Implementation of PageDirectiveHandler for 'buffer' attribute.
     */ 
    static final class BufferHandler implements PageDirectiveHandler {
	public void handlePageDirectiveAttribute(Jsp1_0ParseEventListener listener,
						 String buffer,
						 Mark start, Mark stop)
            throws JspException 
	{
	    if (listener.bufferDir)
		throw new
		    JspException(Constants.getString("jsp.error.page.multiple.buffer"));
	    else
		listener.bufferDir = true;
			
	    if (buffer != null) {
		// "none", in any case, disables buffering; it is the only non-numeric value accepted.
		if (buffer.equalsIgnoreCase("none"))
		    listener.bufferSize = 0;
		else  {   
		    Integer i = null;
		    try {
			// Everything from the first lowercase "k" on is dropped and the rest is read as
			// kilobytes: "16kb" gives 16, then 16384 bytes, and "32" gives 32768. An uppercase
			// "8K" is not stripped, so parsing fails and a JspException results.
			int ind = buffer.indexOf("k");
			String num;
			if (ind == -1)
			    num = buffer;
			else 
			    num = buffer.substring (0, ind);
			i = new Integer(num);
		    } catch (NumberFormatException n) {
			throw new JspException(Constants.getString("jsp.error.page.invalid.buffer"), n);
		    }
						
		    // The multiplication is in int, so numbers of 2097152 or more wrap around instead of
		    // failing.
		    listener.bufferSize = (i.intValue() * 1024);
		}
	    }
	    else
		throw new
		    JspException(Constants.getString("jsp.error.page.invalid.buffer"));
	}
    }

    /**
     * Implementation of PageDirectiveHandler for 'autoflush' attribute.
     */ 
    static final class AutoFlushHandler implements PageDirectiveHandler {
	public void handlePageDirectiveAttribute(Jsp1_0ParseEventListener listener,
						 String autoflush,
						 Mark start, Mark stop)
            throws JspException 
	{
	    // Accepts only "true" or "false", in any case; null and any other string throw the same
	    // invalid-autoflush error.
	    if (listener.autoFlushDir)
		throw new
		    JspException(Constants.getString("jsp.error.page.multiple.autoflush"));
	    else
		listener.autoFlushDir = true;
			
	    if (autoflush != null) {
		if (autoflush.equalsIgnoreCase("true"))
		    listener.autoFlush = true;
		else if (autoflush.equalsIgnoreCase("false")) 
		    listener.autoFlush = false;
		else 
		    throw new JspException(Constants.getString("jsp.error.page.invalid.autoflush"));
	    }
	    else
		throw new JspException(Constants.getString("jsp.error.page.invalid.autoflush"));
	}
    }

    /**
     * Implementation of PageDirectiveHandler for 'threadsafe' attribute.
     */ 
    static final class IsThreadSafeHandler implements PageDirectiveHandler {
	public void handlePageDirectiveAttribute(Jsp1_0ParseEventListener listener,
						 String threadsafe,
						 Mark start, Mark stop)
            throws JspException 
	{
	    if (listener.threadsafeDir)
		throw new
		    JspException(Constants.getString("jsp.error.page.multiple.threadsafe"));
	    else 
		listener.threadsafeDir = true;
	    
	    if (threadsafe != null) {
		// The sense is inverted: isThreadSafe="true" clears singleThreaded and "false" sets it.
		if (threadsafe.equalsIgnoreCase("true")) 
		    listener.singleThreaded = false;
		else if (threadsafe.equalsIgnoreCase("false"))
		    listener.singleThreaded = true;
		else 
		    throw new
			JspException(Constants.getString("jsp.error.page.invalid.threadsafe"));
	    }
	    else 
		throw new
		    JspException(Constants.getString("jsp.error.page.invalid.threadsafe"));
	}
    }

    /**
     * Implementation of PageDirectiveHandler for 'info' attribute.
     */ 
    static final class InfoHandler implements PageDirectiveHandler {
	public void handlePageDirectiveAttribute(Jsp1_0ParseEventListener listener,
						 String info,
						 Mark start, Mark stop)
            throws JspException 
	{
	    if (listener.infoDir)
		throw new
		    JspException(Constants.getString("jsp.error.page.multiple.info"));
	    else 
		listener.infoDir = true;
		
	    // No field holds the info text; an InfoGenerator is queued instead, wrapped so its output
	    // gets the directive's source position. The wrapper needs the listener as its enclosing
	    // instance because this handler class is static.
	    if (info == null) 
		throw new
		    JspException(Constants.getString("jsp.error.page.invalid.info"));
		
	    GeneratorWrapper gen =
		listener.new GeneratorWrapper(new InfoGenerator(info),
					      start, stop);
	    listener.generators.addElement(gen);
	}
    }

    /**
     * Implementation of PageDirectiveHandler for 'iserrorpage' attribute.
     */ 
    static final class IsErrorPageHandler implements PageDirectiveHandler {
	public void handlePageDirectiveAttribute(Jsp1_0ParseEventListener listener,
						 String iserrorpage,
						 Mark start, Mark stop)
            throws JspException 
	{
	    if (listener.iserrorpageDir)
		throw new
		    JspException(Constants.getString("jsp.error.page.multiple.iserrorpage"));
	    else 
		listener.iserrorpageDir = true;
			
	    // The value replaces the isErrorPage passed to the constructor; only "true" or "false", in
	    // any case, are accepted.
	    if (iserrorpage == null)
		throw new
		    JspException(Constants.getString("jsp.error.page.invalid.iserrorpage"));
			
	    if (iserrorpage.equalsIgnoreCase("true"))
		listener.isErrorPage = true;
	    else if (iserrorpage.equalsIgnoreCase("false")) 
		listener.isErrorPage = false;
	    else 
		throw new
		    JspException(Constants.getString("jsp.error.page.invalid.iserrorpage"));
	}
    }

    /**
     * Implementation of PageDirectiveHandler for 'errorpage' attribute.
     */ 
    static final class ErrorPageHandler implements PageDirectiveHandler {
	public void handlePageDirectiveAttribute(Jsp1_0ParseEventListener listener,
						 String errorpage,
						 Mark start, Mark stop)
            throws JspException 
	{
	    if (listener.errorpageDir)
		throw new
		    JspException(Constants.getString("jsp.error.page.multiple.errorpage"));
	    else 
		listener.errorpageDir = true;
			
	    // A null value leaves error empty, but the flag is already set, so a later errorPage
	    // attribute is still rejected.
	    if (errorpage != null) 
		listener.error = errorpage;
	}
    }

    /**
     * Implementation of PageDirectiveHandler for 'language' attribute.
     */ 
    static final class LanguageHandler implements PageDirectiveHandler {
	/**
	 * Kept per handler instance; because pdhis is an instance field, each listener has its own
	 * LanguageHandler and so its own copy of this field.
	 */
	BSFBlockHandler bsfBlockHandler;
	public void handlePageDirectiveAttribute(Jsp1_0ParseEventListener listener,
						 String language,
						 Mark start, Mark stop)
            throws JspException 
	{
	    if (listener.languageDir)
		throw new
		    JspException(Constants.getString("jsp.error.page.multiple.language"));
	    else
		listener.languageDir = true;
	    
	    // A null value or "java" in any case leaves pageLanguage as it is; any other language goes
	    // through the BSF handler.
	    if ((language != null) &&
		(!language.equalsIgnoreCase("java"))) {
		// The first time on this handler, the handler is created and a declaration of a BSFManager
		// named bsf is queued for the generated class.
		if (bsfBlockHandler == null) {
		    bsfBlockHandler =
			new BSFBlockHandler(listener, false);
		    String bsfInitStr =
			"com.ibm.bsf.BSFManager bsf = " +
			"new com.ibm.bsf.BSFManager();";
		    listener.generators.addElement
			(new DeclarationGenerator(bsfInitStr.toCharArray()));
		}
		// The listener's handler is replaced with this one, and the language is passed to it for
		// checking before it becomes the page default.
		listener.bsfBlockHandler = bsfBlockHandler;
		listener.bsfBlockHandler.
		    checkIfLanguageRegistered(language);		
		listener.pageLanguage = language;
	    }
	}
    }

    /**
     * Implementation of PageDirectiveHandler for 'import' attribute.
     */ 
    static final class ImportsHandler implements PageDirectiveHandler {
	public void handlePageDirectiveAttribute(Jsp1_0ParseEventListener listener,
						 String importPkgs,
						 Mark start, Mark stop)
            throws JspException 
	{
	    // There is no seen-flag here, so several import attributes are all accepted and their
	    // packages accumulate.
	    if (importPkgs == null)
		return;
			
	    // Tokens are split on commas and not trimmed: "java.util.*, java.io.*" adds " java.io.*"
	    // with its leading space, and it is printed into the import line like that.
	    StringTokenizer tokenizer =
		new StringTokenizer(importPkgs, ",");
	    while (tokenizer.hasMoreTokens()) 
		listener.imports.addElement(tokenizer.nextToken());
	}
    }

    /**
     * Implementation of PageDirectiveHandler for 'extends' attribute.
     */ 
    static final class ExtendsHandler implements PageDirectiveHandler {
	public void handlePageDirectiveAttribute(Jsp1_0ParseEventListener listener,
						 String extendsClzz,
						 Mark start, Mark stop)
            throws JspException 
	{
	    if (listener.extendsDir)
		throw new
		    JspException(Constants.getString("jsp.error.page.multiple.extends"));
	    else 
		listener.extendsDir = true;
			
	    if (extendsClzz != null) {
		listener.extendsClass = extendsClzz;
		// A class name with no dot, such as "MyBase", is also added to imports so that "import
		// MyBase;" is emitted; a dotted name is only used in the extends clause.
		if (extendsClzz.indexOf(".") == -1) {
		    listener.imports.addElement(extendsClzz);
		}
	    }
	}
    }

    /**
     * Wraps a generator and writes source position comments around
     * its output.
     */
    public class GeneratorWrapper
	implements Generator,
		   ClassDeclarationPhase,
		   FileDeclarationPhase,
		   ServiceMethodPhase,
		   InitMethodPhase
    {
	/**
	 * The wrapped generator; the wrapper itself implements every phase interface and passes work
	 * to it only in phases the wrapped object implements.
	 */
	public Generator generator;
	/**
	 * Source positions of the construct; either may be null, in which case a plain "// begin" line
	 * is written.
	 */
	public Mark start;
	public Mark stop;

	public GeneratorWrapper(Generator generator, Mark start, Mark stop) {
	    this.generator = generator;
	    this.start = start;
	    this.stop = stop;
	}

	public boolean generateCoordinates(Class phase) {
	    return generator.generateCoordinates(phase);
	}

	/**
	 * Because the wrapper implements all four phase interfaces, generateAll's isInstance test
	 * always passes for it; the real phase filter is the check on the wrapped generator below, and
	 * in any other phase nothing is written.
	 */
	public void generate(ServletWriter out, Class phase) 
	    throws JspException
	{
	    if (phase.isInstance(generator)) {
		boolean genCoords =
		    generator.generateCoordinates(phase);

		// Coordinate comments are written only when the generator asks for them in this phase and
		// source debugging is off.
		if ((genCoords) && (!isJspSrcDebug)) {
		    if (start != null && stop != null) {
			// Marks from the same file give one file path, with backslashes turned into forward
			// slashes, plus short positions; marks from different files print each full Mark.
			if (start.fileid == stop.fileid) {
			    String temp = start.getFile();
			    if (File.separatorChar == '\\')
				temp = temp.replace('\\', '/');
			    out.println("// begin " + "[file=" + temp +
					";from=" + start.toShortString() +
					";to=" + stop.toShortString() + "]");
			} else {
			    out.println("// begin " + "[from=" +
					start + ";to=" + stop + "]");
			}
		    } else {
			out.println("// begin");
		    }
		    out.pushIndent();
		}

                // In debug mode, only service-phase output gets a marker such as "// ##DEBUG##
                // page.jsp 4,2-page.jsp 6,0". File names are cut to their last path segment, and
                // each line number is printed as getLine() plus one.
                if (wasDebugOn || isJspSrcDebug) {
		    if (start != null && stop != null) {
                        if (phase.equals(ServiceMethodPhase.class)) {
                            String jspStartFilename =
                                start.getFile().replace(File.separatorChar,
                                                        '/');
                            int lastSeparatorIndex =
                                jspStartFilename.lastIndexOf('/');
                            if ((lastSeparatorIndex != -1) &&
                                (jspStartFilename.length() > (lastSeparatorIndex + 1))) {
                                jspStartFilename =
                                    jspStartFilename.substring(lastSeparatorIndex + 1);
                            }
                            String jspStopFilename =
                                stop.getFile().replace(File.separatorChar,
                                                       '/');
                            lastSeparatorIndex = jspStopFilename.lastIndexOf('/');
                            if ((lastSeparatorIndex != -1) &&
                                (jspStopFilename.length() > (lastSeparatorIndex + 1))) {
                                jspStopFilename =
                                    jspStopFilename.substring(lastSeparatorIndex + 1);
                            }
                            out.println("// ##DEBUG## " +
					jspStartFilename + " " +
					(start.getLine() + 1) +"," +
					start.getCol() + "-" +
					jspStopFilename + " " +
					(stop.getLine() + 1) + "," +
					stop.getCol());
                        }
                   }
                   
                   // This indent is pushed in debug mode even when no marker was printed, because
                   // the marker depends on the phase and on both marks.
                   out.pushIndent();
                }
            
		generator.generate(out, phase);

		// When coordinates were requested, one indent level is popped and the block is closed with
		// a "// end" line.
		if (genCoords) {
		    out.popIndent();
		    out.println("// end");
                }
            }
        }
    }

    /**
     * Creates a parse event listener that generates the servlet source
     * for a JSP page.
     *
     * @param context The servlet context.
     *
     * @param reader The file's reader.
     *
     * @param writer Where the generated servlet source is written.
     *
     * @param jspFile The JSP file being translated.
     * 
     */
    public Jsp1_0ParseEventListener(ServletContext context,
				    ClassLoader loader,
				    JspReader reader,
				    ServletWriter writer, String jspFile,
				    String servletClassName,
				    String servletPackageName,
				    boolean isErrorPage,
				    String docBase,
				    String outputDir) 
	{
	    // The parent keeps the reader and writer; every later method reads and writes through
	    // super.reader and super.writer.
	    super(reader,writer);
	    this.context = context;
	    this.servletClassName = servletClassName;
	    this.servletPackageName = servletPackageName;
	    this.beanInfo = new BeanRepository(loader);
	    this.jspFile = jspFile;
	    this.isErrorPage = isErrorPage;
	    this.docBase = docBase;

	    // Without the ivj.version property the data file is outputDir/<base class name>.dat. With
	    // it, the file goes under outputDir/etc plus the package as a path: for package "a.b" on a
	    // '/' system that is outputDir/etc/a/b/<base>.dat.
	    if (System.getProperty("ivj.version") == null) {
		dataFile = outputDir + File.separatorChar + 
		    Main.getBaseClassName(new File(jspFile), docBase) + 
		    ".dat";
	    } else {
		String separator = File.separator;
		String dataFileDir = outputDir + separator + "etc";
		if (servletPackageName != null &&
		    servletPackageName.length() != 0) {
		    String curServletPackageName =
			servletPackageName.replace('.', File.separatorChar);
		    dataFileDir += separator + curServletPackageName;
		}
		File fp = new File( dataFileDir );
		// If the directory cannot be created, a message goes to standard output and the data file
		// falls back to outputDir itself.
		if ( !fp.isDirectory() ) {
		if ( !fp.mkdirs() ) {
                    System.out.println("Error: Cannot create the html data cache directory \"" + dataFileDir +
				       "\""); 
		    dataFileDir = outputDir;
		}
		}
		dataFile = dataFileDir + File.separatorChar +
		Main.getBaseClassName(new File(jspFile), docBase) + ".dat";
		if (loader instanceof JspLoader) {
		    // Source debugging is enabled only in this branch, so without ivj.version
		    // isJspSrcDebug always stays false.
		    isJspSrcDebug = JspLoader.getIsJspSrcDebug();
		}
	    }

            String wasDebugProp = System.getProperty("was.debug.enabled");
            if (wasDebugProp != null &&
		wasDebugProp.equalsIgnoreCase("true")) {
		wasDebugOn = true;
            }
            else {
		wasDebugOn = false;
            }

	    // Get the script encoding.  Note this is not the encoding desired
	    // by the client browser on the output, but rather the encoding
	    // used by the filesystem for reading JSP pages.
	    if (loader instanceof JspLoader) {
		// This is the encoding for reading JSP sources, not the response encoding; handleDirective
		// uses it for includes that name no encoding.
		fileEncoding = ((JspLoader) loader).getFileEncoding();
	    }
	}

    /**
     * Empty hook; generateHeader calls it once for each import line it writes, so subclasses can
     * track imports.
     */
    protected void addImportElement(String curImport) {
    }

    /**
     * Called when starting the processing of a new file.
     * 
     * @exception JspException if a JspException occurs
     */
    public void beginPageProcessing() throws JspException {
	// Standard imports go in first so they come before any import attribute in the generated
	// import list.
	for (int i = 0; i < Constants.standardImports.length; i++) {
	    imports.addElement(Constants.standardImports[i]);
	}
    }

    /**
     * Turns "name(row,col)" into "name row,col". For "page.jsp(1,0)", index1 is 8; the buffer
     * becomes "page.jsp(1,0)", position 8 becomes a space giving "page.jsp 1,0)", and cutting the
     * last character leaves "page.jsp 1,0". Both branches below append the same name.
     */
    public String convertMarkStrToDebugStr(String markStr) {
	StringBuffer debugStrBuf = null;
	if ((markStr != null) && (markStr.length() > 0)) {
	    String jspFileName;
	    int index1 = markStr.lastIndexOf('(');
	    if ((index1 != -1) && (markStr.endsWith(")"))) {
		debugStrBuf = new StringBuffer();
		jspFileName = markStr.substring(0, index1);
		if (markStr.charAt(0) == '/') {
		    // absolute path
		    debugStrBuf.append(jspFileName);
		} else {
		    jspFileName = markStr.substring(0, index1);
		    debugStrBuf.append(jspFileName);
		}
		int pathStrLen = debugStrBuf.length();
		debugStrBuf.append(markStr.substring(index1));
		debugStrBuf.setCharAt(pathStrLen, ' ');

                debugStrBuf.setLength(debugStrBuf.length() - 1);
	    }
	}

	// The input must contain '(' and end with ')'; for null, empty or other input the buffer stays
	// null and this call throws NullPointerException.
	return debugStrBuf.toString();
    }

    /** 
     * Called when ending the processing of a new file.
     * 
     * @exception JspException if a JspException occurs
     */
    public void endPageProcessing() throws JspException {
	// The header writes the file-, class- and init-phase output and opens the service method's try
	// block; service-phase output goes inside it, then the BSF cleanup, and the footer closes
	// every open block.
	generateHeader();
	super.writer.println();
	generateAll(ServiceMethodPhase.class);
	super.writer.println();
	if (bsfBlockHandler != null) {
	    bsfBlockHandler.undeclareBeans(super.writer);
	    super.writer.println();
	}
	generateFooter();
	try {
	    // Each stored string becomes a StringBuffer and the whole array is written as one
	    // serialized object; the file is written even when htmlData is empty, as a zero-length
	    // array.
	    ObjectOutputStream o =
		new ObjectOutputStream(new FileOutputStream(dataFile));
	    StringBuffer[] tempArray = new StringBuffer[htmlData.size()];
	    for (int i=0; i<htmlData.size();i++) {
		tempArray[i] = new StringBuffer((String)htmlData.elementAt(i));
	    }
	    o.writeObject(tempArray);
	    o.close();
	    // The servlet writer is closed only after the data file is written; an IOException from
	    // either is rethrown as a JspException.
	    super.writer.close();
	} catch (IOException ex) {
	    throw new JspException(Constants.getString("jsp.error.data.file.write") ,ex);
	}
    }

    /**
     * Generate out components of specified phase.
     */
    protected void generateAll(Class phase) throws JspException {
	for (int i = 0; i < generators.size(); i++) {
	    Generator gen = (Generator) generators.elementAt(i);
	    // Wrappers always pass this test; generators added directly, such as the BSF manager
	    // declaration, are filtered here by the interfaces they implement.
	    if (phase.isInstance(gen)) 
		gen.generate(super.writer, phase);
	}
    }	

    /**
     * Generate the footer.
     */
    protected void generateFooter() throws JspException {
	// Pops the level of the try block that generateHeader opened, so the catch clauses line up
	// with its "try {".
	super.writer.popIndent();
	super.writer.println("} catch (Exception t) {");
	super.writer.pushIndent();
	super.writer.println("if ((!_jspx_cleared_due_to_forward) && (out != null) &&  (out.getBufferSize()" + 
			     " != 0))");
	super.writer.pushIndent();
	super.writer.println("out.clearBuffer();");
	super.writer.popIndent();
       
	// A page that names an error page and is not itself an error page sends the exception to
	// pageContext.handlePageException. Otherwise it is rethrown, either as a JspException or, when
	// Main.useJspDefaultErrorPage is off, as JspWithNoErrorPageException carrying the JSP file
	// name after its last separator.
	if ((!error.equals("")) && !isErrorPage){
	    super.writer.pushIndent();
	    super.writer.println("pageContext.handlePageException(t);");
	    super.writer.popIndent();
	}
	else {
	    if (Main.useJspDefaultErrorPage)
		super.writer.println("throw new JspException(\"Unknown exception: \", t);");
	    else
		super.writer.println("throw new com.sun.jsp.JspWithNoErrorPageException(\"" +
				     jspFile.substring(jspFile.lastIndexOf(File.separatorChar) + 1) + 
				     "\", t);");
	}
	// Any other Throwable is handed to the page context, wrapped in an Exception when it has a
	// message and in a ServletException when it does not.
	super.writer.println("} catch ( Throwable t) {");
	super.writer.pushIndent();
	super.writer.println("if(pageContext != null)");
	super.writer.println("{");
	super.writer.pushIndent();
	super.writer.println("if (t.getMessage() !=null){");
	super.writer.pushIndent();
	super.writer.println("pageContext.handlePageException(new Exception(t.getMessage()));");
	super.writer.popIndent();
	super.writer.println("}else{");
	super.writer.pushIndent();
	super.writer.println("pageContext.handlePageException(new javax.servlet.ServletException(t));");
	super.writer.popIndent();
	super.writer.println("}");
	super.writer.popIndent();
	super.writer.println("}");
	super.writer.popIndent();
	// The finally block closes out only when no forward cleared the page, ignores IOException from
	// close, and always releases the page context.
	super.writer.println("} finally {");
	super.writer.pushIndent();
	super.writer.println("if (!_jspx_cleared_due_to_forward) {");
	super.writer.pushIndent();
	super.writer.println("try {");
	super.writer.pushIndent();
	super.writer.println("if(out != null){");
	super.writer.pushIndent();
	super.writer.println("out.close();");
	super.writer.popIndent();
	super.writer.println("}");
	super.writer.popIndent(); 
	super.writer.println("} catch(IOException ignoredException) {");
	super.writer.println("}");
	super.writer.popIndent();
	super.writer.println("}");
	super.writer.println("_jspxFactory.releasePageContext(pageContext);");
	super.writer.popIndent();
	super.writer.println("}");
	super.writer.popIndent();
	// This brace closes the service method; the helper that follows and the last brace close the
	// class opened in generateHeader.
	super.writer.println("}");
	
	// Emits the helper called at the start of each service call. It reads the init parameter
	// jsp.repeatTag.ignoreException once per class, through the static
	// checkedAttributeIgnoreException flag, and clears throwException when the value is "true" in
	// any case.
	super.writer.println("private void setBooleanIgnoreException() {");
	super.writer.pushIndent();
	super.writer.println("if (checkedAttributeIgnoreException) return;");
	super.writer.println("");
	super.writer.popIndent();
	super.writer.pushIndent();
	super.writer.println("checkedAttributeIgnoreException = true;");
	super.writer.println("String initParamIgnoreException =(String)(getServletConfig().getInitParameter(\"jsp.repeatTag.ignoreException\"));");
	super.writer.println("if ((initParamIgnoreException != null) && (initParamIgnoreException.toLowerCase().equals(\"true\"))){ ");
	super.writer.println("    throwException = false;");
	super.writer.println("}");
	super.writer.popIndent();
	super.writer.println("}");
	super.writer.popIndent();	
	super.writer.println("}");	
    }

    /**
     * Generate the servlet preamble.
     */
    protected void generateHeader() throws JspException {
	// The package line is skipped for both null and an empty package name.
	if (!"".equals(servletPackageName) &&
	    servletPackageName != null) {
	    super.writer.println("package " + servletPackageName + ";");
	    super.writer.println();
	}
	Enumeration e = imports.elements();
	String curImport = null;
	while (e.hasMoreElements()) {
	    curImport = (String) e.nextElement();
	    super.writer.println("import " + curImport + ";");
	    // The hook is called after each import line is written, in the same order as the imports
	    // list.
	    addImportElement(curImport);
	}
	super.writer.println();

	// File-phase output goes between the imports and the class declaration.
	generateAll(FileDeclarationPhase.class);
	super.writer.println();
	
	super.writer.print("public class " + servletClassName +
			   " extends ");
	super.writer.print(
	    extendsClass.equals("") ?
	    jspServletBase : extendsClass);

	// The interface is appended to the shared list, so the implements clause shows it after any
	// interfaces already present.
	if (singleThreaded)
	    interfaces.addElement("SingleThreadModel");

	// For n interfaces the first n-1 lines end in a comma and the last does not, giving a valid
	// implements list.
	if (interfaces.size() != 0) {
	    super.writer.println();
	    super.writer.println("     implements ");
	    for (int i = 0; i < interfaces.size() - 1; i++)
		super.writer.println(" " + interfaces.elementAt(i) + ",");
	    super.writer.println(" " +
				 interfaces.elementAt(interfaces.size() - 1));
	}

	super.writer.println(" {");

	super.writer.pushIndent();
	super.writer.println();
	// Class-phase output, such as declarations and the BSF manager field, goes at the top of the
	// class body.
	generateAll(ClassDeclarationPhase.class);

        printHaltAtServiceBeginVariable();

	super.writer.println();
	super.writer.println("public " +
			     servletClassName + "( ) {");
	super.writer.println("}");

	super.writer.println();
	// Static flag checked at the start of each service call: _jspx_init runs when it is false, and
	// setJspInitedToFalse resets it so the next request runs init again.
	super.writer.println("private static boolean _jspx_inited = false;");

        printJspAgentStatement();

	super.writer.println();
	// Static state used by the emitted setBooleanIgnoreException helper written in the footer.
	super.writer.println("private static boolean checkedAttributeIgnoreException = false;");
	super.writer.println("private static boolean throwException = true;");

	super.writer.println("public final void _jspx_init() throws JspException {");
	super.writer.pushIndent();
	// Init-phase output becomes the body of _jspx_init, which the service method calls once while
	// _jspx_inited is false.
	generateAll(InitMethodPhase.class);
		
	super.writer.popIndent();
	super.writer.println("}");

	super.writer.println();
	super.writer.println("public void setJspInitedToFalse() {");
	super.writer.println("  _jspx_inited = false;");
	super.writer.println("}");

	super.writer.println();
	// In large-file mode, static text and values are printed through overloaded _jspx_writeString
	// helpers. Every overload ends in the String version, which ignores IOException; null char
	// arrays and null objects are passed on as a null String.
	if (Main.largeFile) {
	    super.writer.println("private void _jspx_writeString(JspWriter jOut, String staticContent) {");
	    super.writer.pushIndent();
	    super.writer.println("try {");
	    super.writer.pushIndent(); 
	    super.writer.println("jOut.print(staticContent);");
	    super.writer.popIndent();
	    super.writer.println("} catch(IOException ignoredException) {");
	    super.writer.println("}");
	    super.writer.popIndent();
	    super.writer.println("}");
	    super.writer.println();
	    
	    super.writer.println("private void _jspx_writeString(JspWriter jOut, char[] staticContent) {");
	    super.writer.pushIndent();
	    super.writer.println("if (staticContent == null) {");
	    super.writer.pushIndent();
	    super.writer.println("_jspx_writeString(jOut, (String)null);");
	    super.writer.popIndent();
	    super.writer.println("} else {");
	    super.writer.pushIndent();
	    super.writer.println("_jspx_writeString(jOut, new String(staticContent));");
	    super.writer.popIndent();
	    super.writer.println("}");
	    super.writer.popIndent();
	    super.writer.println("}");
	    super.writer.println();
	    
	    super.writer.println("private void _jspx_writeString(JspWriter jOut, Object staticContent) {");
	    super.writer.pushIndent();
	    super.writer.println("if (staticContent == null) {");
	    super.writer.pushIndent();
	    super.writer.println("_jspx_writeString(jOut, (String)null);");
	    super.writer.popIndent();
	    super.writer.println("} else {");
	    super.writer.pushIndent();
	    super.writer.println("_jspx_writeString(jOut, staticContent.toString());");
	    super.writer.popIndent();
	    super.writer.println("}");
	    super.writer.popIndent();
	    super.writer.println("}");
	    super.writer.println();
	    
	    super.writer.println("private void _jspx_writeString(JspWriter jOut, boolean staticContent) {");
	    super.writer.pushIndent();
	    super.writer.println("_jspx_writeString(jOut, staticContent ? \"true\" : \"false\");");
	    super.writer.popIndent();
	    super.writer.println("}");
	    super.writer.println();
	    
	    super.writer.println("private void _jspx_writeString(JspWriter jOut, char staticContent) {");
	    super.writer.pushIndent();
	    super.writer.println("_jspx_writeString(jOut, String.valueOf(staticContent));");
	    super.writer.popIndent();
	    super.writer.println("}");
	    super.writer.println();
	    
	    super.writer.println("private void _jspx_writeString(JspWriter jOut, int staticContent) {");
	    super.writer.pushIndent();
	    super.writer.println("_jspx_writeString(jOut, String.valueOf(staticContent));");
	    super.writer.popIndent();
	    super.writer.println("}");
	    super.writer.println();
	    
	    super.writer.println("private void _jspx_writeString(JspWriter jOut, long staticContent) {");
	    super.writer.pushIndent();
	    super.writer.println("_jspx_writeString(jOut, String.valueOf(staticContent));");
	    super.writer.popIndent();
	    super.writer.println("}");
	    super.writer.println();
	    
	    super.writer.println("private void _jspx_writeString(JspWriter jOut, float staticContent) {");
	    super.writer.pushIndent();
	    super.writer.println("_jspx_writeString(jOut, String.valueOf(staticContent));");
	    super.writer.popIndent();
	    super.writer.println("}");
	    super.writer.println();
	    
	    super.writer.println("private void _jspx_writeString(JspWriter jOut, double staticContent) {");
	    super.writer.pushIndent();
	    super.writer.println("_jspx_writeString(jOut, String.valueOf(staticContent));");
	    super.writer.popIndent();
	    super.writer.println("}");
	    super.writer.println();
	}

        // The three halt hooks write output only when the ivj.version property is set, adding a
        // field, its setter and a check at the start of the service method.
        printHaltAtServiceBeginMethod();

	super.writer.println(
	    "public void " +
	    serviceMethodName +
	    "(" +
	    "HttpServletRequest request, " +
	    "HttpServletResponse  response)");
		
	super.writer.println(
	    "    throws IOException, ServletException {");

	super.writer.pushIndent();
	super.writer.println();

        printHaltAtServiceBeginImpl();

	// Locals are declared before the try so the generated catch and finally blocks can use them;
	// each starts as null or false.
	super.writer.println("boolean _jspx_cleared_due_to_forward = false;");
	super.writer.println("JspFactory _jspxFactory = null;");
	super.writer.println("PageContext pageContext = null;");
	// The session local exists only when session is enabled; bean and scriptlet code that uses it
	// would not compile otherwise.
	if (genSessionVariable)
	    super.writer.println("HttpSession session = null;");
	// For error pages the exception implicit object is read from the request attribute
	// javax.servlet.jsp.jspException.
	if (isErrorPage) 
	    super.writer.println("Throwable exception = " +
				 "(Throwable) request.getAttribute(\"javax.servlet.jsp.jspException\");");
			
	super.writer.println("ServletContext application = null;");
	super.writer.println("ServletConfig config = null;");
	// Declared through a hook so subclasses can change how out is declared; the footer code needs
	// a local named out.
	printJspWriterStatement();
	super.writer.println("Object page = this;");
	
	super.writer.println("String  _value = null;");
	// Called before the try, so the init parameter is read before any page code runs.
	super.writer.println("setBooleanIgnoreException();");
	super.writer.println("try {");
	super.writer.pushIndent();

	super.writer.println();
	super.writer.println("if (_jspx_inited == false) {");
	super.writer.pushIndent();
	super.writer.println("_jspx_init();");
	super.writer.println("_jspx_inited = true;");
	super.writer.popIndent();
	super.writer.println("}");
	super.writer.println("_jspxFactory = JspFactory.getDefaultFactory();");
	super.writer.println("try");
	super.writer.println("{");
	super.writer.pushIndent();
	// setContentType is wrapped so an IllegalStateException in generated code is swallowed and the
	// page goes on.
	super.writer.println("response.setContentType(" 
			     + super.writer.quoteString(servletContentType) + ");");
	super.writer.popIndent();
	super.writer.println("}");
	super.writer.println("catch (IllegalStateException ws_jsp_ise)");
	super.writer.println("{");
	super.writer.println("}");
	// With the defaults this emits getPageContext(this, request, response, "", true, 8192, true):
	// the error URL, session flag, buffer size in bytes and autoFlush, all taken from the page
	// directive state.
	super.writer.println("pageContext = _jspxFactory.getPageContext(this, request, response, " +
			     super.writer.quoteString(error) + ", " + 
			     genSessionVariable + ", " + 
			     bufferSize + ", " + 
			     autoFlush + ");");
	super.writer.println();
	super.writer.println("application = pageContext.getServletContext();");
	super.writer.println("config = pageContext.getServletConfig();");
	if (genSessionVariable)
	    super.writer.println("session = pageContext.getSession();");
	// The header ends inside the open try block with its indent still pushed; service-phase output
	// and the footer continue from there.
	super.writer.println("out = pageContext.getOut();");
    }

    /**
     * A block's own language attribute wins; a null table or a missing attribute falls back to
     * pageLanguage.
     */
    private String getBlockLanguage(Hashtable attrs) {
	String blockLanguage = null;
	if (attrs != null)
	    blockLanguage = (String)attrs.get("language");
	if (blockLanguage == null)
	    blockLanguage = pageLanguage;

	return blockLanguage;
    }
	

    /**
     * Every action and block handler wraps its generator through this method, so a subclass that
     * overrides it changes the wrapping for all of them.
     */
    public GeneratorWrapper getGeneratorWrapper(Generator generator,
						Mark start,
						Mark stop) {
	return new GeneratorWrapper(generator, start, stop);
    }

    /**
     * Builds "file(row,col)" and converts it, so with jspFile "/x/page.jsp", getMarkInfoStr(1, 0)
     * gives "/x/page.jsp 1,0", or "page.jsp 1,0" when source debugging cuts the path to its last
     * segment.
     */
    public String getMarkInfoStr(int row, int col) {
	String curJspFilename = jspFile.replace(File.separatorChar, '/');
	if (isJspSrcDebug) {
	    int lastSeparatorIndex =
		curJspFilename.lastIndexOf('/');
	    if ((lastSeparatorIndex != -1) &&
		(curJspFilename.length() > (lastSeparatorIndex + 1)))
		{
		    curJspFilename =
			curJspFilename.substring(lastSeparatorIndex + 1);
		}
	}
	String markStr = curJspFilename + "(" + row + "," + col + ")";
	return convertMarkStrToDebugStr(markStr);
    }

    /**
     * Handles the <jsp:bean/> action.
     */
    public void handleBean(Mark start, Mark stop, Hashtable attrs)
	throws JspException 
    {
	// The shared bean repository and the session flag go to the generator so later property
	// actions can find the bean.
	Generator gen =
	    getGeneratorWrapper(new BeanGenerator(start, attrs,
						  beanInfo, genSessionVariable), 
				start, stop);
	generators.addElement(gen);
    }

    /**
     * Handles the </jsp:bean> 
     */
    public void handleBeanEnd(Mark start, Mark stop, Hashtable attrs)
	throws JspException 
    {
	Generator gen = getGeneratorWrapper(new BeanEndGenerator(),
					    start, stop);
	generators.addElement(gen);
    }

    /**
     * Handles character data.
     */
    public void handleCharData(char[] chars, Mark start)
	throws JspException
    {
	Generator o;
	// In large-file mode the text is stored under the next stringId together with htmlData and the
	// data file path; otherwise the characters are emitted inline.
	if (Main.largeFile)
	    o = new StoredCharDataGenerator(htmlData, dataFile, stringId++, chars);
	else
	    o = new CharDataGenerator(chars);

	// The stop mark is a copy so the changes below leave start untouched; without source debugging
	// it stays equal to start.
	Mark stop = new Mark(start);
	if (isJspSrcDebug) {
	    if ((chars != null) && (chars.length > 0)) {
		int lineNum = stop.line;
		int colNum = stop.col;

		final int endOfLineChar = '\n';

		int strLen = chars.length;
		int copyStrLen = strLen;
		// A trailing newline is left out of the scan, so it neither adds a line nor resets the
		// column.
		if (chars[strLen - 1] == endOfLineChar) {
		    copyStrLen--;
		}
		String curStr = new String(chars, 0, copyStrLen);

		int endOfLineIndex =
		    curStr.indexOf(endOfLineChar);

		int curStartIndex = 0;
		// Counts newlines to advance the line, and remembers where the last line begins.
		while (endOfLineIndex != -1) {
		    lineNum++;

		    curStartIndex =
			endOfLineIndex + 1;
		    endOfLineIndex =
			curStr.indexOf(endOfLineChar, curStartIndex);
		}

		if (curStartIndex == 0) {
		    colNum += chars.length;
		} else {
		    if (curStartIndex == chars.length) {
			colNum = 0;
		    } else {
			colNum = chars.length - curStartIndex;
		    }
		}

		stop.line = lineNum;
		stop.col = colNum;
	    }
	}
	
	Generator gen =
	    getGeneratorWrapper(o,
				start,
				stop);
	generators.addElement(gen);
    }

    /**
     * Handles comments.  Comments are ignored.
     */
    public void handleComment(Mark start, Mark stop)
	throws JspException 
    {
    }

    /**
     * Handles declaration blocks.
     */
    public void handleDeclaration(Mark start, Mark stop, Hashtable attrs)
	throws JspException 
    {
	String declLanguage = getBlockLanguage(attrs);
	// The comparison is case-sensitive, so language="Java" on a block goes to BSF, unlike the page
	// attribute, which ignores case.
	if (declLanguage.equals("java")) {
	    Generator gen = getGeneratorWrapper(new DeclarationGenerator(super.reader.getChars(start, stop)),
						start, stop);
	    generators.addElement(gen);
	}
	else {
	    // The BSF handler and its BSFManager declaration are created once per listener, by
	    // whichever non-Java block comes first.
	    if (bsfBlockHandler == null) {
		bsfBlockHandler = new BSFBlockHandler(this, false);
		String bsfInitStr =
		    "com.ibm.bsf.BSFManager bsf = " +
		    "new com.ibm.bsf.BSFManager();";
		generators.addElement
		    (new DeclarationGenerator(bsfInitStr.toCharArray()));
	    }
	
	    // The BSF handler is given only the marks and the language; no wrapper is added here.
	    bsfBlockHandler.handleBSFDecl(start, stop, declLanguage);
	}
    }

    /**
     * Handles a directive.
     */
    public void handleDirective(String directive, Mark start, Mark stop, Hashtable attrs)
	throws JspException
    {
	if (directive.equals("page")) {
	    // Each key of the page directive is matched against pdhis; unmatched attributes are
	    // ignored without error, and the order follows the Hashtable's key enumeration.
	    Enumeration e = attrs.keys();
	    while (e.hasMoreElements()) {
		String attr = (String) e.nextElement();
		for (int i=0; i<pdhis.length ; i++ ) 
		    {
			PageDirectiveHandlerInfo pdhi = pdhis[i];
			if (attr.equals(pdhi.attribute)) {
			    String value = (String) attrs.get(pdhi.attribute);
			    pdhi.handler.handlePageDirectiveAttribute
				(this, value, start, stop);
			}
		    }
	    }
	}

	// This check runs after every directive, of any kind: buffer="none" together with
	// autoFlush="false" leaves bufferSize 0 and autoFlush false and is rejected.
	if (!((bufferSize != 0) || autoFlush))
	    throw new JspException(Constants.getString("jsp.error.page.bad_b_and_a_combo"));
			
	if (directive.equals("taglib")) 
	    throw new JspException(Constants.getString("jsp.error.not.impl.taglib"));
			
	if (directive.equals("include")) {
	    String file = (String) attrs.get("file");
	    String encoding = (String) attrs.get("encoding");
	    if (encoding == null)
		encoding = fileEncoding;

	    if (file == null) 
		throw new
		    JspException(Constants.getString("jsp.error.include.missing.file"));
		
	    // A path starting with '/' is resolved against docBase: "/inc/a.jsp" with docBase "/web"
	    // on a '/' system becomes "/web/inc/a.jsp", and "/" alone becomes docBase.
	    if (file.charAt(0) != '/') {
		// a relative path is passed on unchanged
	    } else  {
		try {
		    if (file.equals("/"))
			file = "";

		    file = file.replace('/', File.separatorChar);
		    file = docBase + file;
		} 
		catch (Exception ex) {
		    throw new
			JspException(Constants.getString("jsp.error.include.bad.file"), ex);
		}
	    }
	    // The reader switches to the included file with the directive's encoding, or the loader's
	    // encoding when none is given.
	    super.reader.pushFile(file, encoding);
	}
    }

    /**
     * Handles expressions.
     */
    public void handleExpression(Mark start, Mark stop, Hashtable attrs)
	throws JspException 
    {
	String exprLanguage = getBlockLanguage(attrs);
	// Java expressions are wrapped with the raw source characters between the marks; any other
	// language goes to the BSF handler, which is created on first use.
	if (exprLanguage.equals("java")) {
	    Generator gen = getGeneratorWrapper(new ExpressionGenerator(super.reader.getChars(start, stop)),
						start, stop);
	    generators.addElement(gen);
	}
	else {
	    if (bsfBlockHandler == null) {
		bsfBlockHandler = new BSFBlockHandler(this, false);
		String bsfInitStr =
		    "com.ibm.bsf.BSFManager bsf = " +
		    "new com.ibm.bsf.BSFManager();";
		generators.addElement
		    (new DeclarationGenerator(bsfInitStr.toCharArray()));
	    }
	
	    bsfBlockHandler.handleBSFExpr(start, stop, exprLanguage);
	}
    }

    /**
     * Handles &lt;jsp:forward/&gt;.
     */
    public void handleForward(Mark start, Mark stop, Hashtable attrs)
	throws JspException 
    {	
	// The attributes go unchanged to the forward generator; the marks are used only by the
	// wrapper.
	Generator gen = getGeneratorWrapper(new ForwardGenerator(attrs),
					    start, stop);
	generators.addElement(gen);
    }

    /**
     * Handles &lt;jsp:getProperty/&gt;.
     */
    public void handleGetProperty(Mark start, Mark stop, Hashtable attrs)
	throws JspException 
    {
	// Property access gets both marks and the shared bean repository so it can find beans declared
	// earlier.
	Generator gen = getGeneratorWrapper(new GetPropertyGenerator(start, stop,
								      attrs, beanInfo),
					    start, stop);
	generators.addElement(gen);
    }

    /**
     * Handles &lt;jsp:include/&gt;.
     */
    public void handleInclude(Mark start, Mark stop, Hashtable attrs)
	throws JspException 
    {
	Generator gen = getGeneratorWrapper(new IncludeGenerator(attrs),
					    start, stop);
	generators.addElement(gen);
    }

    /**
     * Handles &lt;jsp:plugin&gt;.
     */
    public void handlePlugin(Mark start, Mark stop,  Hashtable attrs,
				Hashtable param, String fallback)
	throws JspException 
    {
	// The plugin's attributes, its nested params and the fallback text all go to one generator.
	Generator gen = getGeneratorWrapper(new PluginGenerator(attrs, param, fallback),
					    start, stop);
	generators.addElement(gen);
    }
    
    /**
     * Handle scriptlets.
     */
    public void handleScriptlet(Mark start, Mark stop, Hashtable attrs)
	throws JspException 
    {
	String scriptLanguage = getBlockLanguage(attrs);
	
	// Same split as for declarations and expressions: Java scriptlets are copied from the reader
	// between the marks, and other languages go to the BSF handler.
	if (scriptLanguage.equals("java")) {
	    Generator gen = getGeneratorWrapper(new ScriptletGenerator(super.reader.getChars(start, stop)),
						start, stop);
	    generators.addElement(gen);
	}
	else {
	    if (bsfBlockHandler == null) {
		bsfBlockHandler = new BSFBlockHandler(this, false);
		String bsfInitStr =
		    "com.ibm.bsf.BSFManager bsf = " +
		    "new com.ibm.bsf.BSFManager();";
		generators.addElement
		    (new DeclarationGenerator(bsfInitStr.toCharArray()));
	    }
	
	    bsfBlockHandler.handleBSFScript(start, stop, scriptLanguage);
	}
    }

    /**
     * Handles &lt;jsp:setProperty/&gt;.
     */
    public void handleSetProperty(Mark start, Mark stop, Hashtable attrs)
	throws JspException 
    {
	Generator gen = getGeneratorWrapper(new SetPropertyGenerator(start, stop,
								     attrs, beanInfo),
					    start, stop);
	generators.addElement(gen);
    }
    
    public void printHaltAtServiceBeginImpl() {
        if (System.getProperty("ivj.version") != null) {
            super.writer.println("if (isHaltAtServiceBegin) {");
            super.writer.pushIndent();
            // Writes a debug marker spanning row 1, columns 0 to 1, of the JSP file, such as "//
            // ##DEBUG## page.jsp 1,0-page.jsp 1,1", just before the halt call.
            super.writer.println("// ##DEBUG## " + getMarkInfoStr(1, 0) +
                                 "-" + getMarkInfoStr(1, 1));
            super.writer.println("com.ibm.uvm.tools.DebugSupport.halt();");
            super.writer.popIndent();
            super.writer.println("}");
        }
    }
    
    public void printHaltAtServiceBeginMethod() {
        if (System.getProperty("ivj.version") != null) {
            // The setter takes a Boolean object and stores its boolean value in the
            // isHaltAtServiceBegin field declared by printHaltAtServiceBeginVariable.
            super.writer.println("public void setIsHaltAtServiceBegin(Boolean curIsHaltAtServiceBegin) {");
            super.writer.pushIndent();
            super.writer.println("isHaltAtServiceBegin = curIsHaltAtServiceBegin.booleanValue();");
            super.writer.popIndent();
            super.writer.println("}");
        }
    }
    
    public void printHaltAtServiceBeginVariable() {
        if (System.getProperty("ivj.version") != null) {
            super.writer.println("private boolean isHaltAtServiceBegin = false;");
        }
    }
    
    /**
     * Empty hook called in generateHeader right after the _jspx_inited declaration.
     */
    public void printJspAgentStatement() {
    }
    
    public void printJspWriterStatement() {
        // The local out starts as null; generateHeader later assigns it from pageContext.getOut().
        super.writer.println("JspWriter out = null;");
    }
}
