package brivavia;

/**
 * Validaciones de los valores de un formulario segun el tipo
 * de cada campo del record.xml (ver DataSet.isValid).
 */
public class Validator
{
	/**
	 * Fecha como dd-mm-aaaa; las partes pueden separarse con '-', '/', '.' o ','.
	 * Tambien acepta aaaa-mm-dd, la forma en que el sistema guarda las fechas.
	 */
	public boolean isValidDate(String value)
	{
		return toDate(value) != null;
	}

	// Lleva una fecha valida a la forma yyyy-MM-dd
	public String formatDate(String value)
	{
		return toDate(value);
	}

	// Cifra con signo opcional y punto decimal
	public boolean isValidDouble(String value)
	{
		return value != null && value.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
	}

	// Cifra entera, sin punto decimal
	public boolean isValidNumber(String value)
	{
		return value != null && value.trim().matches("[-+]?\\d+");
	}

	private String toDate(String value)
	{
		if (value == null)
			return null;
		String[] p = value.trim().split("[-/.,]");
		if (p.length != 3)
			return null;
		String d = p[0], m = p[1], y = p[2];
		if (p[0].length() == 4)
		{
			y = p[0];
			d = p[2];
		}
		if (!d.matches("\\d{1,2}") || !m.matches("\\d{1,2}") || !y.matches("\\d{4}"))
			return null;
		int day = Integer.parseInt(d), month = Integer.parseInt(m), year = Integer.parseInt(y);
		if (month < 1 || month > 12 || day < 1 || day > java.time.YearMonth.of(year, month).lengthOfMonth())
			return null;
		return String.format("%04d-%02d-%02d", year, month, day);
	}
}
