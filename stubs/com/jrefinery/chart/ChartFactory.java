/*
 * Stand-in for the old com.jrefinery chart API (not served by any registry):
 * the chart makers brivavia calls, handed to org.jfree.chart 1.5.
 */
package com.jrefinery.chart;

import com.jrefinery.data.CategoryDataset;
import com.jrefinery.data.DefaultPieDataset;

import org.jfree.chart.plot.PlotOrientation;

/**
 * Builds each chart through org.jfree's ChartFactory, always vertical where orientation applies,
 * without tooltips or URLs, wrapped in this package's JFreeChart.
 */
public class ChartFactory
{
	public static JFreeChart createVerticalBarChart(String title, String labelx, String labely, CategoryDataset data, boolean legend)
	{
		return new JFreeChart(org.jfree.chart.ChartFactory.createBarChart(title, labelx, labely, data.toJFree(),
			PlotOrientation.VERTICAL, legend, false, false));
	}

	public static JFreeChart createLineChart(String title, String labelx, String labely, CategoryDataset data, boolean legend)
	{
		return new JFreeChart(org.jfree.chart.ChartFactory.createLineChart(title, labelx, labely, data.toJFree(),
			PlotOrientation.VERTICAL, legend, false, false));
	}

	public static JFreeChart createPieChart(String title, DefaultPieDataset data, boolean legend)
	{
		return new JFreeChart(org.jfree.chart.ChartFactory.createPieChart(title, data.toJFree(), legend, false, false));
	}
}
