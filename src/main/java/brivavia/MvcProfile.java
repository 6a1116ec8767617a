/*
 * Records how long each step of one MVC request took and stores the result as one row in the
 * mvc_profile table. The constructor captures the request URI, an id, and the start date and time
 * strings. Callers then fill in the public t_ timing fields. savePerformanceLog builds an insert
 * statement by replacing @name@ placeholders in a SQL template with those values. It then runs the
 * statement through DataBase.exec, and a failure is printed, not thrown.
 */
package brivavia;

import java.util.Date;

import javax.sql.DataSource;

/**
 * Collects performance measure information
 */
public class MvcProfile {

	String _uri = null;
	String _id  = null;
	/**
	 * These start values are all taken when the object is built, not when the log is saved.
	 */
	long   _start = System.currentTimeMillis();
	String _logDate  = Util.getDate();
	/**
	 * substring(0,8) throws if Util.getTime() returns fewer than 8 characters.
	 */
	String _logTime  = Util.getTime().substring(0,8);
	String _startTime = Util.getTime();
	String _startTimeStamp =  Util.getTimeStamp();
	
	//Time for each step in the MVC
	public int t_loadsecurity   = -1;
	/**
	 * Every timing starts at -1 and is written unchanged, so a step that was never timed is stored
	 * as -1.
	 */
	public int t_prepareaction  = -1;
	public int t_buildreq   	= -1;
	public int t_verifyauth     = -1;
	public int t_modelcreate    = -1;
	public int t_modelexec      = -1;
	public int t_viewcreate     = -1;
	public int t_viewexec       = -1;
	public int t_readform       = -1;
	public int t_totaltime       = -1;
	
	//Flags for each step in the MVC
	public boolean b_loadsecurity   = false;
	public boolean b_prepareaction  = false;
	public boolean b_buildreq       = false;
	public boolean b_verifyauth     = false;
	public boolean b_modelcreate    = false;
	public boolean b_modelexec      = false;
	public boolean b_viewcreate     = false;
	public boolean b_viewexec       = false;
	public boolean b_readform       = false;
	public boolean b_totaltime      = false;
	
	public MvcProfile(String uri) {
		_uri = uri;
		// The id is assigned once per instance, at construction.
		_id  = getUniqueID();
	}
	
	public String getUniqueID() {
		try {
			return Util.getUniqueID();
		} catch(Exception e) {
			// The fallback is the current epoch milliseconds as text, so two profiles built in the
			// same millisecond get the same id.
			return new Date().getTime()+"";
		}
	}
	
	public void savePerformanceLog(DataSource ds) {
		String sql = 
		"insert into mvc_profile (" +
		"thread_id, uri, log_date, log_time, " +
		"start_time, time_loadsecurity, time_prepareaction, "+
		"time_buildrequest, time_verifyauth, time_modelcreate, "+ 
		"time_modelexec, time_viewcreate, time_viewexec, "+
		"time_readform, total_time)" +
		" values (@thread_id@, '@uri@', {d '@log_date@'}, '@log_time@', '@start_time@', " +
		"@time_loadsecurity@, @time_prepareaction@, @time_buildrequest@, "+
		"@time_verifyauth@, @time_modelcreate@, @time_modelexec@, "+
		"@time_viewcreate@, @time_viewexec@, @time_readform@, @total_time@" +
		")";
		
		// The thread's hash code goes in unquoted; different threads can share a hash code.
		sql = Util.replace(sql, "@thread_id@", Thread.currentThread().hashCode()+"");
		//Escape single quotes so the uri stays inside its SQL literal
		sql = Util.replace(sql, "@uri@", _uri == null ? null : Util.replace(_uri, "'", "''"));
		// log_date sits inside the JDBC {d '...'} escape, which expects the yyyy-mm-dd form.
		sql = Util.replace(sql, "@log_date@", _logDate);
		sql = Util.replace(sql, "@log_time@", _logTime);
		sql = Util.replace(sql, "@start_time@", _startTime);
		
		// Timings are ints inserted without quotes, so they cannot break out of the statement.
		sql = Util.replace(sql, "@time_loadsecurity@", t_loadsecurity+"");
		sql = Util.replace(sql, "@time_prepareaction@", t_prepareaction+"");
		sql = Util.replace(sql, "@time_buildrequest@", t_buildreq+"");
		sql = Util.replace(sql, "@time_verifyauth@", t_verifyauth+"");
		sql = Util.replace(sql, "@time_modelcreate@", t_modelcreate+"");
		sql = Util.replace(sql, "@time_modelexec@", t_modelexec+"");
		sql = Util.replace(sql, "@time_viewcreate@", t_viewcreate+"");
		sql = Util.replace(sql, "@time_viewexec@", t_viewexec+"");
		sql = Util.replace(sql, "@time_readform@", t_readform+"");
		sql = Util.replace(sql, "@total_time@", t_totaltime+"");
		
		try {
			// Any database error is reduced to a stderr line, so a failed profile write never
			// propagates to the caller.
			DataBase.exec(ds, sql);
		} catch (Exception e) {
			System.err.println("MVC profiler error: "+e.getMessage());
		}
	}
}
