// Stand-in for the PDF viewer's PDF codec context: no PDF renderer here; it checks that a file is
// a PDF and counts its pages.
package org.vudroid.pdfdroid.codec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfContext {

	/** A page object; "/Type /Pages" (the page tree) does not match. */
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	/** The number of page objects in the file, which must start with "%PDF". */
	public int countPages(byte[] data) throws IOException {
		String text = new String(data, StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF")) {
			throw new IOException("Not a PDF file");
		}
		Matcher matcher = PAGE.matcher(text);
		int pages = 0;
		while (matcher.find()) {
			pages++;
		}
		return pages;
	}
}
