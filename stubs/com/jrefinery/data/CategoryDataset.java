/*
 * Stand-in for the old com.jrefinery chart API (not served by any registry):
 * a category dataset, handed to org.jfree.chart 1.5 for drawing.
 */
package com.jrefinery.data;

public interface CategoryDataset
{
	org.jfree.data.category.CategoryDataset toJFree();
}
