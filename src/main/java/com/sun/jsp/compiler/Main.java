package com.sun.jsp.compiler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import com.sun.jsp.JspException;
import com.sun.jsp.runtime.JspLoader;

/**
 * Translates JSP pages into the Java source of servlets, from the command line.
 */
public class Main {
	/**
	 * Template text goes to a .dat file that the servlet reads.
	 */
	public static boolean largeFile = false;

	/**
	 * A servlet without an error page throws a JspException, not a
	 * JspWithNoErrorPageException.
	 */
	public static boolean useJspDefaultErrorPage = false;

	static final String usage =
		"usage: java com.sun.jsp.compiler.Main [-d outputDir] [-p package] [-docbase dir]\n" +
		"       [-encoding enc] [-largefile] [-defaulterrorpage] [-srcdebug] page.jsp...";

	/**
	 * Translates each page given; exits non-zero when one has an error.
	 */
	public static void main(String[] args) {
		String outputDir = ".", pkg = "", docBase = ".", encoding = null;
		boolean srcDebug = false;
		int i = 0;
		// Options come before the pages; the first argument not starting with - ends them.
		for (; i < args.length && args[i].startsWith("-"); i++) {
			String option = args[i];
			// A value-taking option given last, or an unknown option, stops the loop, and the
			// check below then prints the usage.
			if (option.equals("-largefile"))
				largeFile = true;
			else if (option.equals("-defaulterrorpage"))
				useJspDefaultErrorPage = true;
			else if (option.equals("-srcdebug"))
				srcDebug = true;
			else if (i + 1 == args.length)
				break;
			else if (option.equals("-d"))
				outputDir = args[++i];
			else if (option.equals("-p"))
				pkg = args[++i];
			else if (option.equals("-docbase"))
				docBase = args[++i];
			else if (option.equals("-encoding"))
				encoding = args[++i];
			else
				break;
		}
		// With no page left, or when stopped at an option, the exit code is 2, unlike 1 for pages
		// that failed.
		if (i == args.length || args[i].startsWith("-")) {
			System.err.println(usage);
			System.exit(2);
		}
		JspLoader loader = new JspLoader(Main.class.getClassLoader(), encoding, srcDebug);
		int errors = 0;
		// A failed page does not stop the rest; the count decides the exit code.
		for (; i < args.length; i++) {
			try {
				compile(args[i], outputDir, pkg, docBase, loader);
			} catch (JspException | IOException e) {
				System.err.println(e.getMessage());
				errors++;
			}
		}
		System.exit(errors == 0 ? 0 : 1);
	}

	/**
	 * Writes the servlet of one page into outputDir and returns its file.
	 */
	public static File compile(String jspFile, String outputDir, String pkg,
				   String docBase, JspLoader loader)
		throws JspException, IOException
	{
		File jsp = new File(jspFile).getAbsoluteFile();
		// Made absolute, so the prefix test in getBaseClassName compares like paths.
		docBase = new File(docBase).getAbsolutePath();
		outputDir = new File(outputDir).getAbsolutePath();
		String className = getBaseClassName(jsp, docBase);
		JspReader reader = new JspReader(jsp.getPath(), loader.getFileEncoding());
		File java = new File(outputDir, className + ".java");
		ServletWriter writer = new ServletWriter(new PrintWriter(
			new OutputStreamWriter(new FileOutputStream(java), "UTF-8")));
		try {
			new Parser(reader, new Jsp1_0ParseEventListener(null, loader, reader, writer,
				jsp.getPath(), className, pkg, false, docBase, outputDir)).parse();
		} catch (JspException e) {
			// A page that fails to parse leaves no partial .java; the file is closed before it is
			// deleted.
			writer.close();
			java.delete();
			throw e;
		}
		return java;
	}

	/**
	 * The servlet's class name: the page's path under docBase, made a
	 * Java identifier.
	 */
	public static String getBaseClassName(File jspFile, String docBase) {
		String path = jspFile.getAbsolutePath();
		String base = new File(docBase).getAbsolutePath() + File.separator;
		// A page outside docBase keeps its whole absolute path.
		if (path.startsWith(base))
			path = path.substring(base.length());
		StringBuffer name = new StringBuffer();
		// With docBase /web and page /web/1a/x.jsp, the path is 1a/x.jsp and the name is
		// _1a_x_jsp.
		if (!Character.isJavaIdentifierStart(path.charAt(0)))
			name.append('_');
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			name.append(Character.isJavaIdentifierPart(c) ? c : '_');
		}
		return name.toString();
	}
}
