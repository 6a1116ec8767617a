/*
 * Renders "section.htm" once per master row, filling in the detail rows, an optional subtotal and
 * the master values. The sections are joined into @body@. The optional grand total is repeated on
 * the outer page.
 */
package brivavia;

public class GenericMasterDetailView extends AbstractView
{

	public void execute() throws Exception
	{
		// Both switches are on only when the element text equals "true"; any other value turns
		// them off.
		String useSubTotal = _config.getXmlDocument().getRoot().getElement("sub-total").getString();
		String useGranTotal = _config.getXmlDocument().getRoot().getElement("gran-total").getString();

		StringBuffer buf = new StringBuffer(16384);
		String tpl = getResource(_config.configDir+"section.htm");
		AbstractMasterDetail model = (AbstractMasterDetail)_model;
		DataSet master = model.getDataSet("master");
		DataSet total=null;

		if (useGranTotal.equals("true"))
			total = model.getDataSet("gran-total");
		while (master.next())
		{
			Page p = new Page(tpl);
			p.repeat(model.getDetail(), "rows");
			if (useSubTotal.equals("true"))
				p.repeatCurrent(master, "subtotal");
			p.setFormValues(master);
			buf.append(p.getPage());
		}
		if (total != null)
			_page.repeat(total, "grantotal");
		_page.replace("@body@", buf.toString());
		buf =null;
	}
}
