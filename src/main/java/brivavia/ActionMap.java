package brivavia;

public class ActionMap {
    public String configDir = null;

    public String constraint = null;
    public String description = null;

    /**
     * Indicates if the exception stack trace should be shown the
     * web browser when a run-time error occurrs in the application.
     */
     public boolean debug = true;

     /**
      * Indicates if after the transaction executes successfully
      * the XML request body should be sent to the page
      * output for debug.
      */
    public boolean includeRequestBody = false;

    /**
     * Indicates if the application should cache the
     * configuration files in memory
     * so they are not loaded from disk when an HTTP
     * request is received.
     */
    public boolean keepAlive = false;
}
