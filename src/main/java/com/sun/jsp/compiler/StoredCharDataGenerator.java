package com.sun.jsp.compiler;

import java.util.Vector;

/**
 * Large-file mode: puts template text in the data file, and prints it
 * from there in the service method.
 */
public class StoredCharDataGenerator
	implements Generator, ClassDeclarationPhase, InitMethodPhase, ServiceMethodPhase
{
	String dataFile;
	int stringId;

	public StoredCharDataGenerator(Vector htmlData, String dataFile, int stringId, char[] chars) {
		this.dataFile = dataFile;
		this.stringId = stringId;
		// The text is appended here, so stringId must be its index in htmlData for the service
		// method to print it.
		htmlData.addElement(new String(chars));
	}

	public boolean generateCoordinates(Class phase) {
		return phase == ServiceMethodPhase.class;
	}

	/**
	 * The first one declares and reads the data once; each prints its text.
	 */
	public void generate(ServletWriter out, Class phase) {
		if (phase == ServiceMethodPhase.class) {
			out.println("_jspx_writeString(out, _jspx_html_data[" + stringId + "]);");
		} else if (stringId != 0) {
			return;
		} else if (phase == ClassDeclarationPhase.class) {
			out.println("private static StringBuffer[] _jspx_html_data = null;");
		} else {
			// The remaining phase is the init method: the whole array is read once there, before
			// any request prints from it, and a read failure becomes a JspException naming the
			// file without its directory.
			out.println("try (ObjectInputStream oin = new ObjectInputStream(new FileInputStream(" +
				    ServletWriter.quoteString(dataFile) + "))) {");
			out.println("    _jspx_html_data = (StringBuffer[]) oin.readObject();");
			out.println("} catch (Exception ex) {");
			out.println("    throw new JspException(\"Cannot read " + new java.io.File(dataFile).getName() +
				    "\", ex);");
			out.println("}");
		}
	}
}
