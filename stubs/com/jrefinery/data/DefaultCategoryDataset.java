/*
 * Stand-in for the old com.jrefinery chart API (not served by any registry):
 * series x categories of values over org.jfree's DefaultCategoryDataset. The
 * names may be set after the chart is made; the chart shows them when drawn.
 */
package com.jrefinery.data;

public class DefaultCategoryDataset implements CategoryDataset
{
	private final Double[][] data;
	private String[] categories;
	private String[] seriesNames;
	private final org.jfree.data.category.DefaultCategoryDataset jfree = new org.jfree.data.category.DefaultCategoryDataset();

	public DefaultCategoryDataset(Double[][] data)
	{
		this.data = data;
		fill();
	}

	public void setCategories(String[] categories)
	{
		this.categories = categories;
		fill();
	}

	public void setSeriesNames(String[] seriesNames)
	{
		this.seriesNames = seriesNames;
		fill();
	}

	public org.jfree.data.category.CategoryDataset toJFree()
	{
		return jfree;
	}

	private void fill()
	{
		jfree.clear();
		for (int s = 0; s < data.length; s++)
			for (int c = 0; c < data[s].length; c++)
				jfree.addValue(data[s][c],
					seriesNames != null ? seriesNames[s] : "Series " + (s + 1),
					categories != null ? categories[c] : "Category " + (c + 1));
	}
}
