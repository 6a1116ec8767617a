/*
 * Checked exception that carries a DataSet of form validation errors and an optional next URL;
 * getMessage ignores both and returns fixed text.
 */
package brivavia;

public class FormException extends Exception
{
    private static final long serialVersionUID = 1L;
	private DataSet _errors=null;
    /**
     * Stays null when the one-argument constructor is used.
     */
    private String _errNextUrl=null;

    public FormException(DataSet formErrors)
    {
        _errors = formErrors;
    }

    public FormException(DataSet formErrors, String errNextUrl)
    {
        _errors = formErrors;
        _errNextUrl = errNextUrl;
    }

    public DataSet getErrors()
    {
        return _errors;
    }

    public String getMessage()
    {
    	return "Error de validacion en el formulario.";
    }

    public String getErrNextUrl()
    {
    return _errNextUrl;
    }
}
