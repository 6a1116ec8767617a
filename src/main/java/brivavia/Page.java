package brivavia;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.XPath;

import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Componente Utilizado para el manejo de las paginas WEB bajo el enfoque de que &eacute;stos son plantillas que
 * deben ser "llenadas" con los datos a devolver.
 * 
 * Ejemplo:
 * <pre>
 * Page p = new Page();
 * String template = "&lt;html&gt;&lt;body&gt;Esta es una plantilla con un campo
 * field1: &lt;b&gt;@field1@&lt;/b&gt;&lt;/body&gt;&lt;/html&gt;";
 * p.setTemplate(template);
 * p.replace("@field1@","valor-del-field1");
 * p.getPage();
 * 
 * <b>OUTPUT1 (getPage)</b>
 * &lt;html&gt;&lt;body&gt;Esta es una plantilla con un campo field1: &lt;b&gt;valor-del-field1&lt;/b&gt;&lt;/body&gt;&lt;/html&gt;
 * 
 * </pre>
 * 
 */
public class Page {
	String DSNULL = "";
	boolean encodeValue = false;
	String template;
	String value;
	String[] templateHTML = new String[3];
	int[] fields = new int[100];
	String[] parts = new String[100];
	String[] html = new String[100];
	int cols = 0;

	// set the content type
	private String _contentType = "text/html";

	// XML with the format masks for the date and number fields
	private Document _formats = null;
	private Element _formatsRoot = null;

	// locale for the date and number formats
	private Locale _locale = null;

	/**
	 * Define la configuraci&oacute;n regional a usar en los formatos.
	 * 
	 * @param country
	 *            Codigo ISO Pais (ej: US)
	 * @param lang
	 *            Codigo ISO Idioma (ej: en)
	 */
	public void setLocale(String lang, String country) throws Exception {
		_locale = new Locale(lang, country);
	}

	/**
	 * Define el Content Type a retornar con la pagina (por defecto es
	 * 'text/html'). Util si va a renderizar para impresoras POSTSCRIPT o si
	 * est&aacute; usando VML o X-HTML.
	 * 
	 * @param type
	 *            Nuevo content type
	 */
	public void setContentType(String type) {
		_contentType = type;
	}

	/**
	 * encodeValue solamente condificara el caracter "@".<br>
	 * Podria expandirse este mecanismo para encodificar cualquier caracter
	 * segun la necesidad en funci&oacute;n del sistema
	 */
	public void setEncodeValue(boolean flag) throws Exception {
		encodeValue = flag;
	}

	/**
	 * Define el String a utilizar en caso de campos que sean NULLS. Por
	 * defecto, este String es vac&iacute;o pero puede especificarse aqu&iacute; el
	 * valor reemplazo. <br>
	 * NOTA: si este valor es vac&iacute;o y el tipo de contenido es 'text/html' se
	 * retornar&aacute; '&amp;nbsp;'
	 * 
	 * @param value
	 *            El valor de reemplazo
	 */
	public void setDSNULL(String value) throws Exception {
		DSNULL = value;
	}

	public String getDSNULL() throws Exception {
		return DSNULL;
	}

	/**
	 * Define el XML que se utilizar&aacute; para m&aacute;scaras en DATEs y
	 * NUMBERs
	 * 
	 * @param value
	 *            El XML
	 */
	public void setFormats(String value) throws Exception {
		_formats = new Document(value);
		_formatsRoot = _formats.getRoot();
	}

	// format-mask XML contains the format specification for each field
	// in the page
	// this method gets the specification for a field name & builds a formatting
	// string

	private String getFieldFormat(String fieldName) throws Exception {

		// assume no spec available
		String fmtMask = "";
		Element fieldElement;

		// if a spec exists then get the mask
		if (_formatsRoot != null) {

			try {

				// xpath to get the field specification
				fieldElement = _formatsRoot.getElement(new XPath("format[@field-name='" + fieldName + "']"));

				// if found, get the complete mask
				if (fieldElement != null) {

					// build mask

					fmtMask = fieldElement.getAttribute("mask");

					if (fmtMask == null) {
						throw new Exception("Atributo mask no puede ser nulo en un elemento format (archivo format-mask.xml) - campo: " + fieldName);
					}

				}

			} catch (Exception e) {
				throw e;
			}

		}

		return fmtMask;

	}

	public String getFieldAttribute(String join, String attrName) {

		int ix_name = join.indexOf(attrName + "='");

		if (ix_name < 0)
			return null;

		ix_name = ix_name + attrName.length() + 2;

		int ix_name2 = join.indexOf("'", ix_name);

		return join.substring(ix_name, ix_name2);

	}

	public String getFieldName(String join) {
		int pos = join.indexOf(" ");

		if (pos < 0)
			return join;

		return join.substring(0, pos);
	}

	/**
	 * Crea un objeto Page que puede ser utilizado mediante la especificaci&oacute;n de los m&eacute;todos
	 * setTemplate / getPage.<br>
	 * 
	 * NOTA: los elementos que hay que reemplazar se escriben como {@literal @nombre@}<br>
	 * Si quiere poner un arroba como valor simple debe duplicar el mismo ({@literal @@}).
	 * 
	 * @see #replace
	 */
	public Page() {
	}

	/**
	 * Crea un objeto Page sobre la plantilla indicada como par&aacute;metro.
	 * Ten en cuenta que cuando se crea un Page por constructor se deben
	 * respetar ciertas reglas:
	 * <ul>
	 * <li><b>Llaves </b><br>
	 * Las llaves deben escribirse en la p&aacute;gina como {@literal @nombre@}<br>
	 * Un arroba literal se escribe doble para que no sea
	 * confundido con una llave.</li>
	 * 
	 * <li><b>Repeticiones de un DataSet </b><br>
	 * La repeticion se hace sobre un segmento HTML delimitado por etiquetas. La forma correcta de hacer la repeticion es:<br>
	 * <font face=courier>&lt;'nombre-repeticion'&gt;</font>... cualquier HTML ....<font face=courier>&lt;/'nombre-repetición'&gt;</font></li>
	 * <li>Si no se encuentra la etiqueta de apertura o de cierre se lanza una excepción.</li>
	 * </ul>
	 * 
	 * @see #replace
	 * @see #repeat
	 */
	public Page(String tmpl) {
		template = tmpl;
	}

	/**
	 * Metodo que tiene por objeto definir el template base en operaciones con
	 * Page que son definidas bajo el constructor por defecto (Page()).
	 * 
	 * @see #replace
	 * @see #repeat
	 */
	public void setTemplate(String tmpl) {
		template = tmpl;
	}

	/**
	 * Este m&aacute;todo <b>repeat </b> toma el dataset y lo repite en n
	 * lugares visto por el tag repeatSection<br>
	 * Util cuando se hacen paginaciones de registros en pantalla<br>
	 * Ej: si el template contiene un segmento HTML como
	 * 
	 * <pre>
	 * &lt;muestra_lista&gt;
	 * &lt;tr&gt;&lt;td&gt;Nro:&lt;/td&gt;&lt;td&gt;@contador@&lt;/td&gt;&lt;td&gt;Nombre:&lt;/td&gt;&lt;td&gt;&lt;b&gt;@Nombre@&lt;/b&gt;&lt;/td&gt;&lt;td&gt;Descripcion&lt;/td&gt;&lt;td&gt;&lt;i&gt;@Descripcion@&lt;/i&gt;&lt;/td&gt;&lt;/tr&gt;
	 * &lt;/muestra_lista&gt;
	 * </pre>
	 * 
	 * y un DataSet con los campos "contador", "Nombre" y "Descripcion" armar&aacute; la tabla repitiendo en todas sus filas los
	 * valores de los campos indicados en 'contador', 'Nombre' y 'Descripcion'
	 */
	public void repeat(DataSet ds, int page, String repeatSection) throws Exception {
		replace("@page_total_records@", "" + ds.count());
		DataSet ds1 = ds.getPage(page);
		repeat(ds1, repeatSection);
		return;
	}

	public void repeat(DataSet ds, String repeatSection) throws Exception {
		// this first section is identical to the repeatCurrent

		replace("@rc@", String.valueOf(ds.count()));
		StringBuffer work = new StringBuffer();
		int startPos = template.indexOf("<" + repeatSection + ">");
		if (startPos < 0)
			throw new Exception("Opening Tag " + repeatSection + " not found in template");
		work.append(template.substring(0, startPos));
		int endPos = template.indexOf("</" + repeatSection + ">", startPos + repeatSection.length() + 2);

		if (endPos < 0)
			throw new Exception("Closing Tag " + repeatSection + " not found in template");
		templateHTML[2] = template.substring(endPos + repeatSection.length() + 3);
		templateHTML[1] = template.substring(startPos + repeatSection.length() + 2, endPos);

		int ix = 0;
		int lastix = 0;
		int ixWork = 0;

		do {

			// look for a @ or @@

			ix = templateHTML[1].indexOf('@', ix);

			if (ix > -1) {
				ix++;

				if (templateHTML[1].charAt(ix) == '@') {
					// un @@ queda como un @ simple y se sigue buscando despues de el
					templateHTML[1] = templateHTML[1].substring(0, ix) + templateHTML[1].substring(ix + 1);
					continue;
				}

			}

			// and then split the segment into an array of @'ed column names and
			// divider HTML ..

			if (ix < 0) {

				parts[ixWork++] = templateHTML[1].substring(lastix);

				break;

			}

			parts[ixWork] = templateHTML[1].substring(lastix, ix - 1);

			ixWork++;

			lastix = templateHTML[1].indexOf('@', ix + 1);

			parts[ixWork] = templateHTML[1].substring(ix, lastix);

			lastix++;

			ix = lastix;

			ixWork++;

		} while (true);

		String formats[] = new String[fields.length];
		String name = null;

		String nullValue[] = new String[ixWork];

		// now get a list of field index values ..
		for (int i = 1; i < ixWork; i += 2) {
			try {
				name = getFieldName(parts[i]);

				fields[i] = ds.getColIndex(name);

				nullValue[i] = getFieldAttribute(parts[i], "null-value");

				formats[i] = getFieldAttribute(parts[i], "format-mask");

				if (formats[i] == null)
					formats[i] = getFieldFormat(name);

			} catch (Exception e) {
				// set result of failed lookup to a negative value so algo
				// knows to skip it

				fields[i] = -1;
			}
		}

		// we got our 2-D list of HTML & column index values.
		// now use it to construct the result HTML page

		String defaultDateFormat = "dd-MM-yyyy";

		String defaultNumberFormat = "#,##0.00";

		DecimalFormat decfmt = null;

		if (_locale == null) {
			decfmt = (DecimalFormat) NumberFormat.getInstance();
		} else {
			decfmt = (DecimalFormat) NumberFormat.getInstance(_locale);
		}

		String value = null;

		int[] jdbcType = ds.getTypes();
		String[] columnNames = ds.getFields();
		int alternate = 0;
		String[][] data = ds.getData();

		int dsCount = ds.count();

		int numReplacements = ixWork - 2;
		for (int row = 0; row < dsCount; row++) {
			for (int col = 0; col < numReplacements; col += 2) {
				int testcol = col + 1;
				if (fields[testcol] != -1) {
					value = data[row][fields[testcol]];
					if (columnNames[fields[testcol]].equals("row_color")) {
						if (value == null) { // only attempt to set if a value
												// does not pre-exist
							if (alternate == 0) {
								value = "tableCell_1";
								alternate = 1;
							} else {
								value = "tableCell_2";
								alternate = 0;
							}
						}
					}

					if (value != null) {

						switch (jdbcType[fields[testcol]]) {

						// dates & date/times

						case Types.DATE: {

							String thisFormat = formats[testcol];

							if (thisFormat.equals("")) {
								thisFormat = defaultDateFormat;
							}
							value = formatDate(thisFormat, value);

							break;
						}

						// varchars

						case Types.VARCHAR: {

							if (encodeValue) {
								if (value.indexOf("@") > -1)
									value = replace(value, "@", "&#64;");
							}

							break;
						}

						// integer: only formatted if a mask is given

						case Types.INTEGER: {

							String thisFormat = formats[testcol];

							if (!thisFormat.equals("")) {
								decfmt.applyPattern(thisFormat);
								value = decfmt.format(Double.parseDouble(value));
							}

							break;
						}

						// decimal

						case Types.DECIMAL: {

							String thisFormat = formats[testcol];

							if (thisFormat.equals("")) {
								thisFormat = defaultNumberFormat;
							}

							decfmt.applyPattern(thisFormat);

							value = decfmt.format(Double.parseDouble(value));

							break;
						}

						// do nothing for any other type

						default: {
							break;
						}
						}
					} else {

						// use a null replacement value if configured to do so:
						// this is stored in the null-value
						// attribute of the @@ segment..

						if (nullValue[testcol] != null) {
							value = nullValue[testcol];

							// else an &nbsp; if DSNULL is empty & content is HTML

						} else if ((DSNULL.length() == 0) && (_contentType.equals("text/html"))) {
							value = "&nbsp;";

							// if all fails use DSNULL

						} else {
							value = DSNULL;
						}

					}

					work.append(parts[col]);
					work.append(value);

				} else {
					work.append(parts[col]);
					work.append("@");
					work.append(parts[testcol]);
					work.append("@");
				}

			}

			work.append(parts[ixWork - 1]);
		}

		work.append(templateHTML[2]);
		template = work.toString();

	}

	/**
	 * Este m&eacute;todo sirve para dar formato segun una plantilla indicada
	 */
	private String formatDate(String mask, String value) throws Exception {

		String template = null;
		int len = value.length();

		if (len > 19) {
			template = "yyyy-MM-dd HH:mm:ss.SSS";
		} else if (len == 19) {
			template = "yyyy-MM-dd HH:mm:ss";
		} else if (len == 10 && value.charAt(2) != '-') {
			template = "yyyy-MM-dd";
		} else if (len == 10 && value.charAt(2) == '-') {
			template = "dd-MM-yyyy";
		} else {
			throw new Exception("La fecha no viene en un formato aceptable (" + value + ")");
		}

		SimpleDateFormat sdf = null;
		if (_locale == null) {
			sdf = new SimpleDateFormat(mask);
		} else {
			sdf = new SimpleDateFormat(mask, _locale);
		}

		SimpleDateFormat sdf2 = new SimpleDateFormat(template);
		sdf2.setLenient(false);
		Date toNewFormat;

		try {
			toNewFormat = sdf2.parse(value);
			return sdf.format(toNewFormat);

		} catch (Exception e) {
			throw (e);
		}

	}

	/**
	 * Retorna el p&aacute;gina como String. Este proceso es el opuesto del
	 * setTemplate.
	 * 
	 * @see #setTemplate
	 * @see #replace
	 */
	public String getPage() {
		return this.toString();
	}

	/**
	 * retorna la p&aacute;gina como String. Este proceso es el opuesto del
	 * setTemplate.
	 * 
	 * @see #setTemplate
	 * @see #replace
	 */
	@Override
	public String toString() {
		return this.template;
	}

	/**
	 * Hace un remplazo de un identificador por un valor. Una indicaci&oacute;n en formato
	 * archivo de estructura que reemplaza el tag indicado por el texto
	 * seleccionado. Sintaxis para el tag : arroba + fieldname + arroba
	 * <ul>
	 * Ejemplo: <br>
	 * <font face=courier>
	 * <pre>
	 * &nbsp;&nbsp;&nbsp;&nbsp;p.replace("@tag@","esto-reemplaza")
     * </pre>
	 * </font><br>
	 * </ul>
	 * 
	 * @param from
	 *            Nombre del tag incluyendo el arroba al principio y final
	 * @param to
	 *            Texto a reemplazar en el tag
	 * 
	 */
	public void replace(String from, String to) {
		if (from.equals(""))
			return;
		// initial capacity for the result
		int initSize = (template.length() + to.length());
		StringBuffer buf = new StringBuffer(initSize);
		int previndex = 0, index = 0;
		int flen = from.length();
		while (true) {
			index = template.indexOf(from, previndex);
			if (index == -1) {
				buf.append(template.substring(previndex));
				template = buf.toString();
				return;
			}
			buf.append(template.substring(previndex, index)).append(to);
			previndex = index + flen;
		}
	}

	/**
	 * Hace un remplazo de un identificador por un valor con un formato
	 * determinado. Una indicaci&oacute;n en formato archivo de estructura que reemplaza el tag indicado
	 * por el texto seleccionado. Sintaxis para el tag : arroba + fieldname +
	 * arroba
	 * <ul>
	 * Ejemplo: <br>
	 * <font face=courier>
	 * <pre>
	 * &nbsp;&nbsp;&nbsp;&nbsp;p.replace("@tag@","esto-reemplaza",java.sql.Types.DATE)
     * </pre>
	 * </font><br>
	 * </ul>
	 * 
	 * @param from
	 *            Nombre del tag incluyendo el arroba al principio y final
	 * @param to
	 *            Texto a reemplazar en el tag
	 * @param type
	 *            Tipo JDBC (java.sql.Types) que define el formato de salida
	 * 
	 */
	public void replace(String from, String to, int type) throws Exception {

		if (from.equals(""))
			return;

		// remove ending @
		from = from.substring(0, from.length() - 1);
		// initial capacity for the result
		int initSize = (template.length() + 100);
		StringBuffer buf = new StringBuffer(initSize);
		int previndex = 0, index = 0, indexEnd = 0;
		StringBuffer datebuf = new StringBuffer();
		String to2use = "";

		while (true) {

			index = template.indexOf(from + " ", previndex);
			int plain = template.indexOf(from + "@", previndex);

			if (index == -1 || (plain != -1 && plain < index))
				index = plain;
			indexEnd = template.indexOf("@", index + 1);

			if (index == -1) {

				buf.append(template.substring(previndex));
				template = buf.toString();
				return;
			} else {

				String fmt = template.substring(index + 1, indexEnd);
				String nullValue = getFieldAttribute(fmt, "null-value");
				String value = getFieldAttribute(fmt, "format-mask");

				to2use = to;
				if ((to == null) && (nullValue != null)) {
					to2use = nullValue;
				} else if ((to == null) && (nullValue == null)) {
					to2use = "";
				} else if (to != null && (value != null)) {
					// apply the format-mask of the tag to dates and numbers
					try {
						switch (type) {
						case java.sql.Types.DECIMAL:
						case java.sql.Types.INTEGER: {
							if (value != null) {
								DecimalFormat decfmt = null;

								if (_locale == null) {
									decfmt = (DecimalFormat) NumberFormat.getInstance();
								} else {
									decfmt = (DecimalFormat) NumberFormat.getInstance(_locale);
								}

								decfmt.applyPattern(value);
								to2use = decfmt.format(Double.parseDouble(to));
							} else {
								to2use = to;
							}
							break;
						}
						case java.sql.Types.DATE: {
							to2use = formatDate(value, to);
							break;
						}
						default:
							// do nothing
							break;
						}
					} catch (Exception e) {
						throw new Exception("El Valor '" + to + "' no pudo ser Formateado a la máscara '" + value + "'. " + e.getMessage());
					}
				} else if (to != null && (value == null)) {
					switch (type) {
					case java.sql.Types.DATE: {
						// no format-mask given: turn yyyy-MM-dd into dd-MM-yyyy
						datebuf.delete(0, datebuf.length());
						to2use = datebuf.append(to.substring(8, 10)).append("-").append(to.substring(5, 7)).append("-").append(to.substring(0, 4)).toString();
						break;
					}
					default:
						// do nothing
						break;
					}
				}
			}
			buf.append(template.substring(previndex, index)).append(to2use);
			previndex = indexEnd + 1;
		}
	}

	/**
	 * <b>setFormValues </b> remplaza en el template los tags {@literal @campo@} con los valores de un <b>DataSet</b>.<br>
	 * Por cada columna del DataSet se reemplaza el tag con su nombre, aplicando el formato que corresponda a su tipo.
	 * 
	 * <br>
	 * Este m&eacute;todo utiliza el registro actual del DataSet (o el primero si
	 * el cursor no ha sido posicionado). Si el DataSet est&aacute; vac&iacute;o lanza una excepci&oacute;n.
	 */
	public void setFormValues(DataSet ds) throws Exception {

		String value = null;

		// get the data out of the DS
		String[][] data = ds.getData();
		String[] fields = ds.getFields();

		if (ds.count() == 0)
			throw new Exception("El DataSet está vacío - no puede hacer data-binding con un template usando este método.");
		if (ds.cursorPos() == -1 && ds.count() > 0)
			ds.next();

		int row = ds.cursorPos();

		int[] types = ds.getTypes();

		for (int x = ds.colCount() - 1; x >= 0; x--) {
			// loop through each column & replace the tag with the same name
			value = data[row][x];
			if (fields[x].trim().length() == 0)
				continue;

			// check if any reserved chars, & encode if reqd
			// very minimal replacement with RC of "@"
			if (encodeValue) {
				if (value != null)
					value = replace(value, "@", "&#064;");
			}
			replace("@" + fields[x] + "@", value, types[x]);
		}

	}

	/**
	 * Este m&eacute;todo elimina los tags {@literal @campo@} contenidos en el formulario indicado
	 * 
	 * @param formName
	 *            Nombre del formulario
	 */
	public void clearForm(String formName) throws Exception {

		String strTemp = template.toLowerCase();
		int index1 = 0, index2 = 0, lastIndex = 0;

		// Search until one of them failed
		index2 = 0;
		do {
			index1 = strTemp.indexOf("<form", index2);
			if (index1 != -1) {
				index2 = strTemp.indexOf(">", index1);
				if (index2 == -1)
					throw new Exception("Page.clearForm: bad formated template");
			} else {
				throw new Exception("Page.clearForm: form '" + formName + "' not found");
			}
		} while (strTemp.substring(index1, index2).indexOf(formName.toLowerCase()) == -1);
		lastIndex = strTemp.indexOf("</form>", index1);
		if (lastIndex == -1)
			throw new Exception("Page.clearForm: bad formated template");
		strTemp = template.substring(index1, lastIndex);
		StringBuffer buf = new StringBuffer(template.length());
		buf.append(template.substring(0, index1));
		index2 = 0;
		do {
			index1 = strTemp.indexOf("@", index2);
			if (index1 >= 0) {
				buf.append(strTemp.substring(index2, index1));
				index2 = strTemp.indexOf("@", index1 + 1);
				if (index2 < 0) {
					buf.append(strTemp.substring(index1));
					break;
				}
			} else {
				buf.append(strTemp.substring(index2));
				break;
			}
			index2++;
		} while (true);
		buf.append(template.substring(lastIndex));
		template = buf.toString();

	}

	/**
	 * Fills the HTML block enclosed by the given tag once, using only the
	 * current row of the DataSet.
	 * 
	 * @see #repeat
	 */
	public void repeatCurrent(DataSet ds, String tagName) throws Exception {

		// this first section is identical to the repeat

		replace("@rc@", String.valueOf(ds.count()));
		StringBuffer work = new StringBuffer();
		int startPos = template.indexOf("<" + tagName + ">");
		if (startPos < 0)
			throw new Exception("Opening Tag " + tagName + " not found in template");
		work.append(template.substring(0, startPos));
		int endPos = template.indexOf("</" + tagName + ">", startPos + tagName.length() + 2); // ending
		// after
		// starting
		// tag
		if (endPos < 0)
			throw new Exception("Closing Tag " + tagName + " not found in template");
		templateHTML[2] = template.substring(endPos + tagName.length() + 3); // ending
		// after
		// closing
		// tag
		templateHTML[1] = template.substring(startPos + tagName.length() + 2, endPos); // between
		// tags

		int ix = 0, lastix = 0;
		int ixWork = 0;

		// and then split the segment into an array of @'ed column names and
		// divider HTML ..
		do {
			ix = templateHTML[1].indexOf("@", lastix);
			if (ix < 0) {
				parts[ixWork++] = templateHTML[1].substring(lastix);
				break;
			}
			parts[ixWork] = templateHTML[1].substring(lastix, ix);
			lastix = ix + 1;
			ixWork++;
		} while (true);

		// now get a list of field index values ..
		String formats[] = new String[fields.length];

		for (int i = 1; i < ixWork; i += 2) {
			fields[i] = ds.getColIndex(parts[i]);

			// returns "" if no format exists
			formats[i] = getFieldFormat(parts[i]);
		}

		// we got our 2-D list of HTML & column index values.
		// now use it to construct the result HTML page

		String defaultDateFormat = "dd-MM-yyyy";
		String defaultNumberFormat = "#,##0.00";
		DecimalFormat decfmt = null;

		if (_locale == null) {
			decfmt = (DecimalFormat) NumberFormat.getInstance();
		} else {
			decfmt = (DecimalFormat) NumberFormat.getInstance(_locale);
		}

		String value = null;

		int[] jdbcType = ds.getTypes();

		String[][] recordData = ds.getData();

		int numReplacements = ixWork - 2;
		if (ds.cursorPos() == -1 && ds.count() > 0)
			ds.next();
		int pos = ds.cursorPos();

		for (int col = 0; col < numReplacements; col += 2) {
			int testcol = col + 1;
			value = recordData[pos][fields[testcol]];

			if (value != null) {

				switch (jdbcType[fields[testcol]]) {

				// dates & date/times

				case Types.DATE: {

					String thisFormat = formats[testcol];

					if (thisFormat.equals("")) {
						thisFormat = defaultDateFormat;
					}

					value = formatDate(thisFormat, value);

					break;
				}

				// integer: only formatted if a mask is given

				case Types.INTEGER: {

					String thisFormat = formats[testcol];

					if (!thisFormat.equals("")) {
						decfmt.applyPattern(thisFormat);
						value = decfmt.format(Double.parseDouble(value));
					}

					break;
				}

				// decimal

				case Types.DECIMAL: {

					String thisFormat = formats[testcol];

					if (thisFormat.equals("")) {
						thisFormat = defaultNumberFormat;
					}

					decfmt.applyPattern(thisFormat);
					value = decfmt.format(Double.parseDouble(value));
					break;
				}

				default:
					break;
				}

			} else {
				if (_contentType.equals("text/html")) {
					value = "&nbsp;";
				} else {
					value = "";
				}
			}

			work.append(parts[col]);
			work.append(value);
		}

		work.append(parts[ixWork - 1]);
		work.append(templateHTML[2]);
		template = work.toString();

	}

	/**
	 * Selecciona un item dentro de una lista de opciones, marcando mediante el SELECTED la opci&oacute;n dependiendo del valor
	 * indicado en &eacute;ste. Un item es una secci&oacute;n sobre el template contenida entre un <SELECT>y un </SELECT>
	 * 
	 * @param controlName
	 *            Nombre del control
	 * @param value
	 *            El valor seleccionado
	 */
	public void selectItem(String controlName, String value) throws Exception {

		int ini = 0, end = -1, offset = 0;

		StringBuffer htm = new StringBuffer(template);
		String control;

		while (ini != -1) {
			ini = template.indexOf("<SELECT", offset);
			if (ini <= -1) {
				continue;
			}

			end = template.indexOf("</SELECT>", ini) + 9;
			control = template.substring(ini, end);
			String controlU = control.toUpperCase();
			if (controlU.indexOf("NAME=\"" + controlName.toUpperCase() + "\"") > -1) {
				control = selectItemOption(0, control, controlName, value);
				template = htm.replace(ini, end, control).toString();
				break;
			}
			offset = end;
		}

	}

	private String selectItemOption(int offset, String select, String fieldName, String value) throws Exception {

		int ini = 0, end = -1;

		if (value == null) {
			value = "";
		}

		StringBuffer htm = new StringBuffer(select);
		ini = select.indexOf("<OPTION", offset);

		if (ini > -1) {

			end = select.indexOf(">", ini) + 1;
			String control = htm.substring(ini, end);
			String controlU = control.toUpperCase();

			if (controlU.indexOf("VALUE=\"" + value.toUpperCase() + "\"") > -1) {
				select = htm.insert(end - 1, " SELECTED").toString();
			}

			select = selectItemOption(end, select, fieldName, value);

		}

		return select;

	}

	/**
	 * Selecciona un item dentro de una lista de opciones, marcando mediante el SELECTED la opci&oacute;n dependiendo del valor
	 * indicado en el <b>DataSet</b> argumento de tipo select multiple posible. <br>
	 * Un item es una secci&oacute;n sobre el template contenida entre un <SELECT>y un </SELECT>
	 * 
	 * @param controlName
	 *            el nombre del control <SELECT NAME="LST"><OPTION VALUE="1">
	 *            <OPTION VALUE="2></SELECT>
	 * @param ds
	 *            Contendr&aacute; los campos que se deben marcar en la lista
	 * @param fieldName
	 *            El nombre del campo dentro del dataset que contiene el valor a
	 *            marcar (sobre VALUE="")
	 * @see DataSet
	 */
	public void selectItem(String controlName, DataSet ds, String fieldName) throws Exception {

		int ini = 0, end = -1, offset = 0;

		StringBuffer htm = new StringBuffer(template);
		String control;
		while (ini != -1) {
			ini = template.indexOf("<SELECT", offset);
			if (ini <= -1)
				continue;

			end = template.indexOf("</SELECT>", ini) + 9;
			control = template.substring(ini, end);
			String controlU = control.toUpperCase();
			if (controlU.indexOf("NAME=\"" + controlName.toUpperCase() + "\"") > -1) {
				control = selectItemOption(0, control, ds, fieldName);
				template = htm.replace(ini, end, control).toString();
				break;
			}
			offset = end;
		}

	}

	private String selectItemOption(int offset, String select, DataSet ds, String fieldName) throws Exception {

		int ini = 0, end = -1;

		StringBuffer htm = new StringBuffer(select);
		ini = select.indexOf("<OPTION", offset);

		if (ini > -1) {

			end = select.indexOf(">", ini) + 1;
			String control = htm.substring(ini, end);
			String controlU = control.toUpperCase();

			ds.first();
			while (ds.next()) {

				String value = ds.getValue(fieldName);
				if (value == null) {
					value = "";
				}

				if (controlU.indexOf("VALUE=\"" + value.toUpperCase() + "\"") > -1) {
					select = htm.insert(end - 1, " SELECTED").toString();
					break;
				}

			}

			select = selectItemOption(end, select, ds, fieldName);

		}

		return select;

	}

	/**
	 * Selecciona unn checkBox a partir de su nombre
	 * 
	 * @param controlName
	 *            Nombre del control
	 */
	private void selectCheckBox(String controlName) throws Exception {

		int ini = -1, end = -1, offset = 0;

		StringBuffer htm = new StringBuffer(template);
		String control;

		ini = template.indexOf("<INPUT", offset);
		if (ini > -1) {

			end = template.indexOf(">", ini) + 1;
			control = template.substring(ini, end);
			String controlU = control.toUpperCase();
			if (controlU.indexOf("TYPE=\"CHECKBOX\"") > -1 && controlU.indexOf("NAME=\"" + controlName.toUpperCase() + "\"") > -1) {
				if (controlU.indexOf("CHECKED") == -1) {
					template = htm.insert(end - 1, " CHECKED").toString();
				}

			}

		}

	}

	/**
	 * Selecciona un CheckBox segun el valor indicado en el <b>DataSet</b> argumento <br>
	 * Recibe el nombre del control <INPUT NAME="CHK" TYPE="CHECKBOX" VALUE="ST"> , el DataSet con la lista de valores a
	 * seleccionar y el campo del DataSet que contiene esos valores
	 * 
	 * @see DataSet
	 */
	public void selectCheckBox(String controlName, DataSet ds, String fieldName) throws Exception {
		selectCheckBox(0, controlName, ds, fieldName);
	}

	private void selectCheckBox(int offset, String controlName, DataSet ds, String fieldName) throws Exception {
		int ini = 0, end = -1;
		StringBuffer htm = new StringBuffer(template);
		ini = template.indexOf("<INPUT", offset);

		if (ini > -1) {

			end = template.indexOf(">", ini) + 1;
			String control = template.substring(ini, end);
			String controlU = control.toUpperCase();
			if (controlU.indexOf("TYPE=\"CHECKBOX\"") > -1 && controlU.indexOf("NAME=\"" + controlName.toUpperCase() + "\"") > -1) {
				if (controlU.indexOf("CHECKED") == -1) {
					ds.first();
					while (ds.next()) {
						String value = ds.getValue(fieldName);
						if (value == null) {
							value = "";
						}

						if (controlU.indexOf("VALUE=\"" + value.toUpperCase() + "\"") > -1) {
							template = htm.insert(end - 1, " CHECKED").toString();
							break;
						}
					}
				}

			}

			selectCheckBox(end, controlName, ds, fieldName);

		}

	}

	/**
	 * Selecciona radio buttons. Recibe el nombre del control <INPUT NAME="rdo"
	 * TYPE="RADIO" VALUE="item1" CHECKED> <INPUT NAME="rdo" TYPE="RADIO"
	 * VALUE="item2"> <INPUT NAME="rdo" TYPE="RADIO" VALUE="item3"> y el valor a
	 * seleccionar
	 * 
	 * @param controlName
	 *            Nombre del campo
	 * @param value
	 *            El valor de referencia
	 */
	public void selectRadio(String controlName, String value) throws Exception {
		selectRadio(0, controlName, value);
	}

	private void selectRadio(int offset, String controlName, String value) throws Exception {

		int ini = 0, end = -1;

		if (value == null) {
			value = "";
		}

		StringBuffer htm = new StringBuffer(template);
		ini = template.indexOf("<INPUT", offset);

		if (ini > -1) {
			end = template.indexOf(">", ini) + 1;
			String control = template.substring(ini, end);
			String controlU = control.toUpperCase();
			if (controlU.indexOf("TYPE=\"RADIO\"") > -1 && controlU.indexOf("NAME=\"" + controlName.toUpperCase() + "\"") > -1) {
				if (control.indexOf("VALUE=\"" + value + "\"") > -1) {
					if (control.indexOf("CHECKED") == -1) { // added to prevent
						// duplicate 'CHECKED
						// flags

						template = htm.insert(end - 1, " CHECKED").toString();

					}
				} else if (controlU.indexOf("VALUE=\"" + value.toUpperCase() + "\"") == -1) {
					if (controlU.indexOf("CHECKED") > -1) {

						control = Util.replace(control, "CHECKED", "");
						template = htm.replace(ini, end, control).toString();
						end = ini + control.length();

					}
				}
			}
			selectRadio(end, controlName, value);

		}

	}

	// collects the ids of the @part:id@ markers in the template
	String[] getParts() throws Exception {
		int currPos = 0;
		ArrayList l = new ArrayList();
		String fld;
		while (currPos >= 0) {
			int posS = 0, posE = 0;
			posS = template.indexOf("@part:", currPos);
			if (posS >= 0) {
				posE = template.indexOf("@", posS + 7);
				if (posE > 0) {
					fld = template.substring(posS + 6, posE);
					if ((fld.indexOf(" ") < 0) && (fld.indexOf("\r") < 0) && (fld.indexOf("\n") < 0) && (fld.indexOf('\t') < 0)) {
						l.add(fld);
						currPos = posE + 1;
					} else {
						throw new Exception("Invalid Part ID: " + fld);
					}
				} else {
					throw new Exception("El marcador de PART no esta correctamente cerrado con '@'");
				}
			} else {
				currPos = -1;
			}
		}

		Object[] o = l.toArray();
		String[] s = new String[o.length];
		for (int i = 0; i < s.length; i++) {
			s[i] = (String) o[i];
		}
		return s;
	}

	public static String replace(String target, String from, String to) {
		// Get the starting position;
		int start = target.indexOf(from);
		if (start == -1) {
			return target;
		}
		int lf = from.length();

		char[] targetChars = target.toCharArray();
		StringBuffer buffer = new StringBuffer();
		int copyFrom = 0;
		while (start != -1) {
			buffer.append(targetChars, copyFrom, start - copyFrom);
			buffer.append(to);
			copyFrom = start + lf;
			start = target.indexOf(from, copyFrom);
		}
		buffer.append(targetChars, copyFrom, targetChars.length - copyFrom);
		return buffer.toString();
	}

}
