/*
 * Stand-in for the old com.jrefinery chart API (not served by any registry):
 * the plot of a chart.
 */
package com.jrefinery.chart;

public class Plot
{
}
