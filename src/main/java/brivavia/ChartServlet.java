package brivavia;

import com.jrefinery.chart.ChartFactory;
import com.jrefinery.chart.JFreeChart;
import com.jrefinery.chart.PiePlot;
import com.jrefinery.data.CategoryDataset;
import com.jrefinery.data.DefaultCategoryDataset;
import com.jrefinery.data.DefaultPieDataset;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.XPath;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Types;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartServlet extends DBServlet
{
  private static final long serialVersionUID = 1L;

  /**
   * init()
   */
  public void init() throws ServletException
  {
    try {
      this.loadAppProperties(); // Esto es siempre la primera instruccion.
      
      String tmp = AppProperties.getProperty("enable-perflog");
      m_enableLog = (tmp != null && tmp.equals("true"));
    }
    catch (Exception e) {
      System.err.println("Problemas iniciando ChartServlet. " + e.getMessage());
    }
  }
  
  /**
   * @param req
   * @param res
   */
  public void service(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
  {
    try {
      String stamp = Util.getTime();
      long t1 = 0, t2 = 0, tTotal = 0;
      t1 = System.currentTimeMillis();

      // -- Por parametro se adquiere el nombre del archivo con los datos de la grafica.
      String queryParam = req.getParameter("datafile");
      
      // -- El nombre de la configuracion que determina como se construye la
      // -- imagen en el archivo /WEB-INF/chart.xml
      String configID = req.getParameter("config");
      if (configID == null) {
        throw new Exception("chartServlet: El parametro 'config' no esta definido; revise el URL de invocacion a este servlet.");
      }

      String tempDir = getTempDir();
      String fileName = tempDir + queryParam; // Se construye el nombre del archivo fisico.
      String tempBase = new File(tempDir).getCanonicalPath() + File.separator;
      if (!new File(fileName).getCanonicalPath().startsWith(tempBase)) {
        throw new Exception("chartServlet: El parametro 'datafile' no es valido: " + queryParam);
      }
      DataSet ds = DataBase.loadDataSet(fileName); // El archivo contiene los datos.
      Util.fileDelete(fileName); // Despues de leido, se borra el archivo.

      // -- Valores para formar el gradiente de la grafica
      int iniColor = 0, finColor = 2;

      // -- Se carga del archivo XML las propiedades de la grafica.
      Document doc = new Document(this.getResource("/WEB-INF/chart.xml")); 
      Element root = doc.getRoot();
      Element chartcfg = root.getElement(new XPath("//chart[@name='" + configID + "']")); // Se busca el elemento.
      if (chartcfg == null) {
        throw new Exception("El archivo chart.xml no contiene la configuracion solicitada: " + configID);
      }

      String title = chartcfg.getAttributeValue("title");
      int bufferSize = Integer.parseInt(chartcfg.getAttributeValue("buffer-size"));
      String labely = chartcfg.getAttributeValue("labely");
      String labelx = chartcfg.getAttributeValue("labelx");
      int width = Integer.parseInt(chartcfg.getAttributeValue("width"));
      int height = Integer.parseInt(chartcfg.getAttributeValue("height"));
      String chartType = chartcfg.getAttributeValue("type");

      String fieldX = chartcfg.getElement("datax").getTextString();
      DataSet fieldY = new DataSet();
        fieldY.append("name", Types.VARCHAR);
      Enumeration yvalues = chartcfg.getElements("datay");
      while (yvalues.hasMoreElements()) {
        Element yvalue = (Element) yvalues.nextElement();
        fieldY.addNew();
        fieldY.setValue("name", yvalue.getTextString());
      }
      if (fieldY.count() == 0) {
        String[] fields = ds.getFields();
        for (int k = 0; k < fields.length; k++) {
          if (fields[k].equals(fieldX) || fields[k].equals("_row"))
            continue;

          fieldY.addNew();
          fieldY.setValue("name", fields[k]);
        }
      }

      // -- Se genera la grafica de acuerdo al tipo especificado en la configuracion.
      JFreeChart chart;
      if (chartType.equals("bar")) {
        chart = this.createBarChart(iniColor, finColor, title, labelx, labely, ds, fieldX, fieldY);
      }
      else if (chartType.equals("line")) {
        chart = this.createLineChart(iniColor, finColor, title, labelx, labely, ds, fieldX, fieldY);
      }
      else if (chartType.equals("pie")) {
        chart = this.createPieChart(iniColor, finColor, title, labelx, labely, ds, fieldX, fieldY);
      }
      else {
        throw new Exception("chartServlet: Tipo de chart inválido en web.xml:" + chartType);
      }
      
      // -- Se crea el objeto con la imagen de la grafica
      BufferedImage img = this.draw(chart, width, height);
      
      // -- Se crea la imagen de la grafica para ser enviada hacia el cliente.
      OutputStream out = res.getOutputStream();
      ByteArrayOutputStream b = new ByteArrayOutputStream(bufferSize);
      JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(b);
      JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(img);
      param.setQuality(1.0f, true); // Calidad maxima posible.
      encoder.encode(img, param);

      // -- Se prepara el response para enviar el resultado al usuario.
      if (m_enableLog) {
        res.setHeader("profile-server-thread", String.valueOf(Thread.currentThread().hashCode()));
        res.setHeader("profile-server-date", Util.getDate());
        res.setHeader("profile-server-time", Util.getTime());
      }
      byte[] bits = b.toByteArray();
      res.setContentType("image/jpeg");
      res.setContentLength(bits.length);
      out.write(bits);
      out.close();

      // -- Se liberan todos los recursos aqui utilizados
      chart = null; doc = null; root = null; chartcfg = null;
      encoder = null; img = null; ds = null; fieldY = null;
      param = null; out = null; b = null; bits = null;

      t2 = System.currentTimeMillis();
      tTotal = t2 - t1; // Total elapsed time.
      if (m_enableLog) this.savePerformanceLog(req.getRequestURI(), tTotal, stamp);
    }
    catch (Throwable err) {
      throw new ServletException(err);
    }
  }

  /**
   * draw() - Graficacion del objeto JFreeChart.
   * @param chartObj El object JFreeChart con la informacion ya procesada.
   * @param width
   * @param height
   */
  private BufferedImage draw(JFreeChart chartObj, int width, int height)
  {
    BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2 = img.createGraphics();
    chartObj.draw(g2, new Rectangle2D.Double(0, 0, width, height));
    g2.dispose();
    g2 = null;
    
    return img;
  }

  /**
   * createBarChart()
   * @param color1
   * @param color2
   * @param title
   * @param labelx
   * @param labely
   * @param ds
   * @param labelField
   * @param dataField
   * @throws Exception
   */
  private JFreeChart createBarChart(int color1, int color2, String title,
    String labelx, String labely, DataSet ds, String labelField, DataSet dataField) throws Exception
  {
    Double[][] data = new Double[dataField.count()][ds.count()];
    String[] categories = new String[ds.count()];
    String[] seriesNames = new String[dataField.count()];
    JFreeChart myChart;

    int j = 0;
    dataField.first();
    while (dataField.next()) {
      seriesNames[j] = dataField.getValue("name");
      j = j + 1;
    }

    int i = 0, k;
    ds.first();
    while (ds.next()) {
      categories[i] = ds.getValue(labelField);

      k = 0; dataField.first();
      while (dataField.next()) {
        data[k][i] = new Double(ds.getValue(dataField.getValue("name")));
        k = k + 1;
      }

      i = i + 1;
    }

    // -- Create the dataset
    CategoryDataset myDS = new DefaultCategoryDataset(data);
    boolean useLegend = (dataField.count() > 1);
    myChart = ChartFactory.createVerticalBarChart(title, labelx, labely, myDS, useLegend);

    // -- Se crea el objeto con la informacion
    DefaultCategoryDataset d = (DefaultCategoryDataset) myDS;
      d.setCategories(categories);
      d.setSeriesNames(seriesNames);

    // -- Create the background
    myChart.setBackgroundPaint(new GradientPaint(0, 0, getColor(color1), 1000, 0, getColor(color2)));
    data = null;

    return myChart;
  }
  
  /**
   * createLineChart()
   * @param color1
   * @param color2
   * @param title
   * @param labelx
   * @param labely
   * @param ds
   * @param labelField
   * @param dataField
   * @throws Exception
   */
  private JFreeChart createLineChart(int color1, int color2, String title,
    String labelx, String labely, DataSet ds, String labelField, DataSet dataField) throws Exception
  {
    Double[][] data = new Double[dataField.count()][ds.count()];
    String[] categories = new String[ds.count()];
    String[] seriesNames = new String[dataField.count()];
    JFreeChart myChart;

    int j = 0;
    dataField.first();
    while (dataField.next()) {
      seriesNames[j] = dataField.getValue("name");
      j = j + 1;
    }

    int i = 0, k;
    ds.first();
    while (ds.next()) {
      categories[i] = ds.getValue(labelField);

      k = 0; dataField.first();
      while (dataField.next()) {
        data[k][i] = new Double(ds.getValue(dataField.getValue("name")));
        k = k + 1;
      }

      i = i + 1;
    }

    // -- Create the dataset
    CategoryDataset myDS = new DefaultCategoryDataset(data);
    boolean useLegend = (dataField.count() > 1);
    myChart = ChartFactory.createLineChart(title, labelx, labely, myDS, useLegend);

    // -- Se crea el objeto con la informacion
    DefaultCategoryDataset d = (DefaultCategoryDataset) myDS;
      d.setCategories(categories);
      d.setSeriesNames(seriesNames);

    // -- Create the background
    myChart.setBackgroundPaint(new GradientPaint(0, 0, getColor(color1), 1000, 0, getColor(color2)));
    data = null;
    d = null;
    myDS = null;

    return myChart;
  }

  private JFreeChart createPieChart(int color1, int color2, String title,
    String labelx, String labely, DataSet ds, String labelField, DataSet dataField) throws Exception
  {
    DefaultPieDataset data = new DefaultPieDataset();
    JFreeChart myChart;

    // -- Solo se usa el primer campo de datos para la grafica de torta.
    dataField.first(); dataField.next();
    ds.first();
    while (ds.next()) {
      data.setValue(ds.getValue(labelField), new Double(ds.getValue(dataField.getValue("name"))));
    }

    myChart = ChartFactory.createPieChart(title, data, true);
    PiePlot plot = (PiePlot) myChart.getPlot();
    plot.setSectionLabelType(3);

    // -- Create the background
    myChart.setBackgroundPaint(new GradientPaint(0, 0, getColor(color1), 1000, 0, getColor(color2)));
    data = null;

    return myChart;
  }

  /**
   * @param color
   */
  protected Color getColor(int color)
  {
    switch (color % 11) {
      case 0: return Color.white;
      case 1: return Color.black;
      case 2: return Color.blue;
      case 3: return Color.green;
      case 4: return Color.red;
      case 5: return Color.yellow;
      case 6: return Color.gray;
      case 7: return Color.orange;
      case 8: return Color.cyan;
      case 9: return Color.magenta;
      case 10: return Color.pink;
      default: return Color.white;
    }
  }

  private void loadAppProperties() throws Exception
  {
    AppProperties.init(getServletContext(), m_dso);
  }

}
