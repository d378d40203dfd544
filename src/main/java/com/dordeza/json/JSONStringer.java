package com.dordeza.json;

import java.io.StringWriter;

/**
 * A JSONStringer is a JSONWriter that writes its JSON text into a string,
 * which can be obtained with <code>toString()</code>.
 */
public class JSONStringer extends JSONWriter {
	/**
	 * Make a fresh JSONStringer. It can be used to build one JSON text.
	 */
	public JSONStringer() {
		// All output is buffered in memory so toString can hand it back as one string.
		super(new StringWriter());
	}

	/**
	 * Return the JSON text. This method is used to obtain the product of the
	 * JSONStringer instance. It will return <code>null</code> if there was a
	 * problem in the construction of the JSON text (such as the calls to
	 * <code>array</code> were not properly balanced with calls to
	 * <code>endArray</code>).
	 * 
	 * @return The json in text.
	 */
	@Override
	public String toString() {
		// Text is returned only in mode 'd'. Any other mode yields null instead of partial JSON.
		return this.mode == 'd' ? this.writer.toString() : null;
	}
}
