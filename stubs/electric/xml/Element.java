/*
 * Stand-in for the electric.xml parser (not served by any registry): an element
 * of a JDK DOM tree, with child look-ups by name or by XPath (javax.xml.xpath).
 */
package electric.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Element
{
	private final org.w3c.dom.Element dom;

	Element(org.w3c.dom.Element dom)
	{
		this.dom = dom;
	}

	// First child element with the given name, or null
	public Element getElement(String name)
	{
		Elements e = getElements(name);
		return e.hasMoreElements() ? e.next() : null;
	}

	// Child elements with the given name
	public Elements getElements(String name)
	{
		List<Element> list = new ArrayList<Element>();
		for (Node n = dom.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
				list.add(new Element((org.w3c.dom.Element) n));
		return new Elements(list);
	}

	public Element getElement(XPath xpath) throws Exception
	{
		Elements e = getElements(xpath);
		return e.hasMoreElements() ? e.next() : null;
	}

	// Elements matched by the expression, read from this element; a leading "//"
	// searches below this element
	public Elements getElements(XPath xpath) throws Exception
	{
		String expr = xpath.toString();
		if (expr.startsWith("//"))
			expr = "." + expr;
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
			.evaluate(expr, dom, XPathConstants.NODESET);
		List<Element> list = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
				list.add(new Element((org.w3c.dom.Element) nodes.item(i)));
		return new Elements(list);
	}

	// Text of the element, trimmed; null when it has none
	public String getTextString()
	{
		String text = getString();
		return text.length() == 0 ? null : text;
	}

	public String getString()
	{
		return dom.getTextContent().trim();
	}

	public String getText()
	{
		return getString();
	}

	// Attribute value, or null when absent
	public String getAttribute(String name)
	{
		return dom.hasAttribute(name) ? dom.getAttribute(name) : null;
	}

	public String getAttributeValue(String name)
	{
		return getAttribute(name);
	}
}
