/*
 * Stand-in for the electric.xml parser (not served by any registry): an XPath
 * expression, evaluated by Element through javax.xml.xpath.
 */
package electric.xml;

public class XPath
{
	private final String expression;

	public XPath(String expression)
	{
		this.expression = expression;
	}

	public String toString()
	{
		return expression;
	}
}
