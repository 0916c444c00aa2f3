/*
 * Stand-in for the Bean Scripting Framework's com.ibm.bsf.BSFManager, which
 * no registry serves: only the members the JSP compiler and the servlets it
 * generates call, handing the scripts on to javax.script (Rhino serves
 * "javascript").
 */
package com.ibm.bsf;

import java.util.Hashtable;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Runs scripts, with beans declared to every language.
 */
public class BSFManager {
	ScriptEngineManager manager = new ScriptEngineManager();
	Hashtable engines = new Hashtable();

	/**
	 * Whether an engine serves language.
	 */
	public static boolean isLanguageRegistered(String language) {
		return new ScriptEngineManager().getEngineByName(language) != null;
	}

	/**
	 * Makes bean visible to scripts under name.
	 */
	public void declareBean(String name, Object bean, Class type) {
		manager.put(name, bean);
	}

	public void undeclareBean(String name) {
		manager.getBindings().remove(name);
	}

	/**
	 * Runs script, keeping what it declares for later scripts.
	 */
	public void exec(String language, String script, int line, int col, Object source)
		throws ScriptException
	{
		eval(language, script, line, col, source);
	}

	/**
	 * The value of expr.
	 */
	public Object eval(String language, String expr, int line, int col, Object source)
		throws ScriptException
	{
		ScriptEngine engine = (ScriptEngine) engines.get(language);
		if (engine == null) {
			engine = manager.getEngineByName(language);
			if (engine == null)
				throw new ScriptException("no engine for " + language);
			engines.put(language, engine);
		}
		// line, col and source are ignored here, so script errors carry no page position; BSF
		// passes them to the engine for its messages.
		return engine.eval(expr);
	}
}
