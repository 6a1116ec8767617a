/*
 * Contract for a pluggable logger: init takes a properties table and close ends it, both reporting
 * success as a boolean; debug, error, warning, info and fatal each take the source object and
 * text, with an overload that adds a Throwable.
 */
package brivavia;

import java.util.Hashtable;

public abstract class AbstractLogger
{
	public abstract boolean isTraceEnabled();

	public abstract boolean init( Hashtable properties );

	public abstract boolean close();

	public abstract void debug( Object source, String text );

	public abstract void debug( Object source, String text, Throwable e );

	public abstract void error( Object source, String text );

	public abstract void error( Object source, String text, Throwable e );

	public abstract void warning( Object source, String text );

	public abstract void warning( Object source, String text, Throwable e );

	public abstract void info( Object source, String text );

	public abstract void info( Object source, String text, Throwable e );

	public abstract void fatal( Object source, String text );

	public abstract void fatal( Object source, String text, Throwable e );

	/**
	 * Exposes the underlying logging object behind this wrapper.
	 */
	public abstract Object getLoggerPlugin();
}
