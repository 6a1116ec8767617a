/*
 * Stand-in for the electric.xml parser (not served by any registry): a list of
 * elements read as an Enumeration.
 */
package electric.xml;

import java.util.Enumeration;
import java.util.List;

public class Elements implements Enumeration
{
	private final List<Element> list;
	private int pos = 0;

	Elements(List<Element> list)
	{
		this.list = list;
	}

	public boolean hasMoreElements()
	{
		return pos < list.size();
	}

	public Object nextElement()
	{
		return next();
	}

	public Element next()
	{
		return list.get(pos++);
	}

	public int size()
	{
		return list.size();
	}
}
