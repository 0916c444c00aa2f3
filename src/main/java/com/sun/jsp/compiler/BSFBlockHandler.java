package com.sun.jsp.compiler;

import com.ibm.bsf.BSFManager;
import com.sun.jsp.Constants;
import com.sun.jsp.JspException;

/**
 * Turns the blocks of a page in a language other than Java into calls
 * to the servlet's BSFManager, named bsf.
 */
public class BSFBlockHandler {
	/**
	 * Pairs: an even index holds an object name the service method has, and the next index holds
	 * the class given to declareBean.
	 */
	static final String[] pageObjects = {
		"request", "HttpServletRequest", "response", "HttpServletResponse", "out", "JspWriter",
		"application", "ServletContext", "config", "ServletConfig", "page", "Object",
		"pageContext", "PageContext", "session", "HttpSession"
	};
	Jsp1_0ParseEventListener listener;
	/**
	 * Set by the first service-method block, so the declareBean calls are written only once.
	 */
	boolean beansDeclared = false;

	/**
	 * With declareManager, declares the bsf field itself; the callers
	 * that declare it pass false.
	 */
	public BSFBlockHandler(Jsp1_0ParseEventListener listener, boolean declareManager) {
		this.listener = listener;
		if (declareManager)
			listener.generators.addElement(new DeclarationGenerator(
				"com.ibm.bsf.BSFManager bsf = new com.ibm.bsf.BSFManager();".toCharArray()));
	}

	/**
	 * Throws a JspException when no engine serves language.
	 */
	public void checkIfLanguageRegistered(String language) throws JspException {
		if (!BSFManager.isLanguageRegistered(language))
			throw new JspException(Constants.getString("jsp.error.bsf.language", language));
	}

	/**
	 * A declaration: run once, when the servlet is first used.
	 */
	public void handleBSFDecl(Mark start, Mark stop, String language) throws JspException {
		// Declarations go into the init phase, and any BSF failure there leaves as a JspException.
		add(InitMethodPhase.class, "try {\n    " + call("exec", start, stop, language) +
		    ";\n} catch (Exception e) {\n    throw new JspException(e.getMessage(), e);\n}", start, stop);
	}

	/**
	 * A scriptlet: run in the service method, with the page's objects declared.
	 */
	public void handleBSFScript(Mark start, Mark stop, String language) throws JspException {
		add(ServiceMethodPhase.class, call("exec", start, stop, language) + ";", start, stop);
	}

	/**
	 * An expression: its value printed in the service method.
	 */
	public void handleBSFExpr(Mark start, Mark stop, String language) throws JspException {
		add(ServiceMethodPhase.class, "out.print(" + call("eval", start, stop, language) + ");",
		    start, stop);
	}

	/**
	 * Writes the undeclare calls matching the page objects declared.
	 */
	public void undeclareBeans(ServletWriter out) {
		if (beansDeclared)
			printBeans(out, false);
	}

	void printBeans(ServletWriter out, boolean declare) {
		for (int i = 0; i < pageObjects.length; i += 2) {
			String name = pageObjects[i];
			// session is declared only when the page has a session variable, since otherwise the
			// name would not compile in the servlet.
			if (listener.genSessionVariable || !name.equals("session"))
				out.println(declare ? "bsf.declareBean(\"" + name + "\", " + name + ", " +
					    pageObjects[i + 1] + ".class);" : "bsf.undeclareBean(\"" + name + "\");");
		}
	}

	String call(String method, Mark start, Mark stop, String language) {
		return "bsf." + method + "(" + ServletWriter.quoteString(language) + ", " +
			ServletWriter.quoteString(new String(listener.reader.getChars(start, stop))) + ", " +
			(start.getLine() + 1) + ", " + start.getCol() + ", null)";
	}

	void add(Class phase, String code, Mark start, Mark stop) {
		// The declaring generator goes in before the first service-method block, so the page
		// objects are declared before any exec or eval.
		if (phase == ServiceMethodPhase.class && !beansDeclared) {
			beansDeclared = true;
			listener.generators.addElement(new BSFGenerator(phase, null));
		}
		// Each block is wrapped in its source position; the declaring generator is not.
		listener.generators.addElement(listener.getGeneratorWrapper(
			new BSFGenerator(phase, code), start, stop));
	}

	/**
	 * Writes code in one phase; with no code, declares the page objects.
	 */
	class BSFGenerator implements Generator, InitMethodPhase, ServiceMethodPhase {
		Class phase;
		String code;

		BSFGenerator(Class phase, String code) {
			this.phase = phase;
			this.code = code;
		}

		/**
		 * Source positions go only around its own phase.
		 */
		public boolean generateCoordinates(Class phase) {
			return phase == this.phase;
		}

		public void generate(ServletWriter out, Class phase) {
			// It implements both phase interfaces, so it is asked in both, but it writes only in
			// its own.
			if (phase != this.phase)
				return;
			if (code == null)
				printBeans(out, true);
			else
				out.println(code);
		}
	}
}
