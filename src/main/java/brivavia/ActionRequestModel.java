/*
 * Wraps a servlet request and passes every call to it, except for user identity and request
 * parameters. Identity checks first look for a principal stored in the session under
 * "framework.user.principal" and fall back to the container only when none is stored. getParameter
 * and getParameterValues double single quotes and replace < and > with HTML entities while the
 * filter flag is on. The flag starts on and can be switched per wrapper with setHttpFilter, which
 * affects only the calls made after it.
 */
package brivavia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ActionRequestModel implements HttpServletRequest {
    private HttpServletRequest _req = null;
    /**
     * Starts true, so every new wrapper escapes parameters until setHttpFilter(false) is called.
     */
    private boolean HttpFilter=true;

    /**
     * Creates a request wrapper with a request object.
     */
    public ActionRequestModel(HttpServletRequest req){
        // Each method that is not overridden below simply forwards to this request.
        this._req = req;
    }

    public String getMethod(){
        return _req.getMethod();
    }

    public String getRequestURI(){
        return _req.getRequestURI();
    }

    public StringBuffer getRequestURL(){
        return _req.getRequestURL();
    }

    public String getContextPath(){
        return _req.getContextPath();
    }

    public String getServletPath(){
        return _req.getServletPath();
    }

    public String getPathInfo(){
        return _req.getPathInfo();
    }

    public String getPathTranslated(){
        return _req.getPathTranslated();
    }

    public String getQueryString(){
        return _req.getQueryString();
    }

    public String getHeader(String name){
        return _req.getHeader(name);
    }

    public Enumeration getHeaders(String name){
        return _req.getHeaders(name);
    }

    public Enumeration getHeaderNames(){
        return _req.getHeaderNames();
    }

    public int getIntHeader(String name){
        return _req.getIntHeader(name);
    }

    public long getDateHeader(String name){
        return _req.getDateHeader(name);
    }

    /**
     * Retrieves all cookies in the request.
     */
    public Cookie[] getCookies(){
        return _req.getCookies();
    }

    public HttpSession getSession(boolean create){
        return _req.getSession(create);
    }

    public HttpSession getSession(){
        return _req.getSession();
    }

    public String getRequestedSessionId(){
        return _req.getRequestedSessionId();
    }

    public boolean isRequestedSessionIdValid(){
        return _req.isRequestedSessionIdValid();
    }

    public boolean isRequestedSessionIdFromCookie(){
        return _req.isRequestedSessionIdFromCookie();
    }

    public boolean isRequestedSessionIdFromURL(){
        return _req.isRequestedSessionIdFromURL();
    }

    public String getAuthType() {
        return _req.getAuthType();
    }

    public String getRemoteUser(){
        // Goes through getUserPrincipal, so a framework user held in the session supplies the name
        // even when the container has authenticated nobody.
        String user = null;
        Principal u = this.getUserPrincipal();
        if(u!=null) {
            user = u.getName();
        }
        return user;
    }

    public boolean isUserInRole(String role){
        Principal p = null;
        // getSession(false) lets a role check run without creating a session when none exists.
        HttpSession s = _req.getSession(false);
        if(s!=null)
            p = (Principal)s.getAttribute("framework.user.principal");

        // A session principal is cast to ActionUser and must match its single role name exactly,
        // case included; the container's role check is used only when no such principal is stored.
        if(p!=null) {
            ActionUser user = (ActionUser)p;
            return user.getRoleName().equals(role);
        }else {
            return _req.isUserInRole(role);
        }
    }

    public Principal getUserPrincipal(){
        Principal p = null;
        // Same lookup order as isUserInRole: the session principal first, then the container's.
        HttpSession s = _req.getSession(false);
        if(s!=null)
            p = (Principal)s.getAttribute("framework.user.principal");
        if(p!=null)
            return p;
        else
            return _req.getUserPrincipal();
    }

    public boolean isRequestedSessionIdFromUrl() {
        return _req.isRequestedSessionIdFromUrl();
    }

    public String getProtocol() {
        return _req.getProtocol();
    }

    public String getScheme() {
        return _req.getScheme();
    }

    public String getServerName() {
        return _req.getServerName();
    }

    public int getServerPort() {
        return _req.getServerPort();
    }

    public String getRemoteAddr() {
        return _req.getRemoteAddr();
    }

    public String getRemoteHost() {
        return _req.getRemoteHost();
    }

    public void setCharacterEncoding(String encoding)
    throws UnsupportedEncodingException {
        _req.setCharacterEncoding(encoding);
    }

    public String getParameter(String name){

        String v = _req.getParameter(name);

        // Escapa comillas simples y los signos < > salvo que el filtro este desactivado
        if((v != null)&&(HttpFilter)){

            v = Util.replace(v,"\'","\'\'");
            v = Util.replace(v,"<","&lt;");
            v = Util.replace(v,">","&gt;");
        }

        return v;
    }

    public String[] getParameterValues(String name){

        String[] v = _req.getParameterValues(name);

        if(v==null) return null;

        // Each value in the array gets the same three replacements as getParameter.
        if(HttpFilter){
            for(int i=0;i<v.length;i++){
                v[i] = Util.replace(v[i],"\'","\'\'");
                v[i] = Util.replace(v[i],"<","&lt;");
                v[i] = Util.replace(v[i],">","&gt;");
            }
        }

        return v;
    }

    /**
     * Parameter names are returned as sent, without escaping.
     */
    public Enumeration getParameterNames(){
        return _req.getParameterNames();
    }

    public Map getParameterMap(){
        // While filtering is on, the map is built from this wrapper by
        // HTTPRequestWrapper.filteredParameterMap, so it goes through the same filtering path.
        return HttpFilter ? HTTPRequestWrapper.filteredParameterMap(this) : _req.getParameterMap();
    }

    public ServletInputStream getInputStream()
    throws IOException {
        return _req.getInputStream();
    }

    public BufferedReader getReader()
    throws IOException, IllegalStateException{
        return _req.getReader();
    }

    public String getCharacterEncoding(){
        return _req.getCharacterEncoding();
    }

    public int getContentLength(){
        return _req.getContentLength();
    }

    public String getContentType(){
        return _req.getContentType();
    }

    public Locale getLocale(){
        return _req.getLocale();
    }

    public Enumeration getLocales(){
        return _req.getLocales();
    }

    public boolean isSecure(){
        return _req.isSecure();
    }

    public Object getAttribute(String name){
        return _req.getAttribute(name);
    }

    public void setAttribute(String name, Object value){
        _req.setAttribute(name,value);
    }

    public Enumeration getAttributeNames(){
        return _req.getAttributeNames();
    }

    public void removeAttribute(String name){
        _req.removeAttribute(name);
    }

    public RequestDispatcher getRequestDispatcher(String path){
        return _req.getRequestDispatcher(path);
    }

    public String getRealPath(String path){
        return _req.getRealPath(path);
    }

    public void setHttpFilter(boolean filter) throws Exception
    {
      // Only later parameter reads on this wrapper see the new setting.
      HttpFilter=filter;
    }


}
