/*
 * Stand-in for the old com.jrefinery chart API (not served by any registry):
 * a chart made and drawn by org.jfree.chart 1.5.
 */
package com.jrefinery.chart;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

public class JFreeChart
{
	private final org.jfree.chart.JFreeChart chart;

	JFreeChart(org.jfree.chart.JFreeChart chart)
	{
		this.chart = chart;
	}

	public Plot getPlot()
	{
		org.jfree.chart.plot.Plot plot = chart.getPlot();
		return plot instanceof org.jfree.chart.plot.PiePlot ? new PiePlot((org.jfree.chart.plot.PiePlot) plot) : new Plot();
	}

	public void setBackgroundPaint(Paint paint)
	{
		chart.setBackgroundPaint(paint);
	}

	public void draw(Graphics2D g2, Rectangle2D area)
	{
		chart.draw(g2, area);
	}
}
