/*
 * Stand-in for the old com.jrefinery chart API (not served by any registry):
 * named pie sections over org.jfree's DefaultPieDataset.
 */
package com.jrefinery.data;

public class DefaultPieDataset
{
	private final org.jfree.data.general.DefaultPieDataset<String> jfree = new org.jfree.data.general.DefaultPieDataset<String>();

	public void setValue(String key, Double value)
	{
		jfree.setValue(key, value);
	}

	public org.jfree.data.general.PieDataset<String> toJFree()
	{
		return jfree;
	}
}
