/*
 * Stand-in for the old com.jrefinery chart API (not served by any registry):
 * the plot of a pie chart, over org.jfree's PiePlot.
 */
package com.jrefinery.chart;

import org.jfree.chart.labels.StandardPieSectionLabelGenerator;

public class PiePlot extends Plot
{
	// Section labels by type: none, name, value, percent, name and value, name and percent
	private static final String[] LABELS = { null, "{0}", "{1}", "{2}", "{0} = {1}", "{0} ({2})" };

	private final org.jfree.chart.plot.PiePlot plot;

	PiePlot(org.jfree.chart.plot.PiePlot plot)
	{
		this.plot = plot;
	}

	public void setSectionLabelType(int type)
	{
		String format = LABELS[type];
		plot.setLabelGenerator(format == null ? null : new StandardPieSectionLabelGenerator(format));
	}
}
