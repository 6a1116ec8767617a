/*
 * Stand-in for the electric.xml parser (not served by any registry): the members
 * that brivavia calls, over the JDK's DOM parser.
 */
package electric.xml;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class Document
{
	private final org.w3c.dom.Document dom;

	public Document(String xml) throws Exception
	{
		dom = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader(xml.trim())));
	}

	public Document(File file) throws Exception
	{
		dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	public Element getRoot()
	{
		return new Element(dom.getDocumentElement());
	}
}
