/*
 * Static helper that opens database connections from a classpath properties file and runs SQL
 * through them. getConnectionFile reads xcefile.ds.name and either opens a direct JDBC connection
 * or looks up a DataSource by JNDI, caching it for later calls. Every query method takes a
 * connection: given null, it opens one through getConnectionFile and closes it in its finally
 * block; otherwise the caller keeps ownership and the connection stays open. SQL errors are logged
 * and rethrown as a plain Exception carrying the vendor code and message, and getVector builds one
 * ObjetoPersistenteFile per row.
 */
package es.zenmeto.xcefile.client.core.utils.bd;

import es.zenmeto.bd.LineaCombo;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class BDproxyFile {

  private static InitialContext ctx  = null; 
  /**
   * Filled by the first successful JNDI lookup and reused by every later call; the direct JDBC
   * path never reads or sets it.
   */
  private static DataSource ds       = null;
  
  /**
   * Returns a new connection on each call, and the caller must close it.
   */
  public static Connection getConnectionFile() throws Exception {

    Connection         _con      = null;
    Properties         props = new Properties();
    String             url           = "";
    // Obtenemos propiedades del fichero xcefile.properties.
    InputStream is = BDproxyFile.class 
			.getResourceAsStream("/conf/properties/xcefile.properties");
	
	//Cargar el fichero de propiedades.
	props.load(is);
	
	is.close();

	// This one property holds either a full JDBC URL or a JNDI name; the check below decides
	// which.
	url = props.getProperty("xcefile.ds.name");

    if (url==null){
      throw new Exception("BDProxyFile::getConnection -> Error al obtener el jndi mediante la " +
                            "propiedad: xcefile.ds.name");
    }
    
	// conexion directa por JDBC
    if(url.startsWith("jdbc:") && (url.indexOf("@", 5) != -1)){
    	try{
    	  String driver = props.getProperty("xcefile.db.driver");
    	  if (driver == null)
    	      throw new Exception("BDProxyFile::getConnection -> Error al obtener el driver mediante la " +
		                      "propiedad: xcefile.db.driver");
    	  
    	  // Registrar el Driver
    	  Class.forName(driver);
    	  
    	  // Not pooled or cached: each call opens a fresh connection through DriverManager.
    	  _con = DriverManager.getConnection(url);
    	  return _con;
    	}catch(Exception e){
	    // A missing driver property, an unknown driver class and a refused connection all arrive
	    // here, with the URL appended to the message.
	    throw new Exception("BDProxyFile::getConnection -> Error al inicializar contexto (" + e.getMessage() + ")" + url);
    	}
    }
    
    // The lookup runs only until one succeeds; once ds is set, later calls go straight to
    // getConnection.
    if(ds == null){
      InitialContext ctx;
      try {
		  ctx = new InitialContext();
		  // Tries the name as given, then with java: in front, then under java:comp/env/, so both
		  // a global name and a component-local name can resolve.
		  ds = (DataSource) ctx.lookup(url);
      } catch (NamingException en) {

	      try{
		  ctx = new InitialContext();
		  ds = (DataSource) ctx.lookup("java:" + url);	
	      } catch (NamingException e) {
		  try{
		      ctx = new InitialContext();
		      ds = (DataSource) ctx.lookup("java:comp/env/" + url);
		  } catch (NamingException e1) {
	              // When all three lookups fail, the message reports the first lookup's error, not
	              // the last one's.
	              throw new Exception("BDProxy::getConnection -> Error al inicializar contexto (" + en.getMessage() + ") "+ url);
		  }
	      }
      }
    }
    try {
      // Sacamos una conexion.
      _con = ds.getConnection();
      // La devolvemos.
      return _con;
    } catch (Exception en){
      if(_con != null){
        _con.close();
        _con = null;
      }
      en.printStackTrace();
      System.out.println("Error al obtener conexion de " + props.getProperty("xcefile.ds.name") + " " + en);
      // The cause is reduced to its message here; its stack trace is only printed above.
      throw new Exception("BDproxyFile::getConnection Error -> SQL al obtener la conexion (" + en.getMessage() + ")");
    }
  } 
 
  
  // Ejecucion de una query, con los valores de sus parametros (?) en orden
  public static int ejecutarQuery(Connection con,String sql,String... valores) throws Exception {
    // A connection opened inside this method is closed in finally; a connection passed in by the
    // caller is left open.
    PreparedStatement _stm      = null;
    boolean _cerrarConexion 	= false;
    try {
      if (con == null){
        con  = getConnectionFile();
        _cerrarConexion = true;
      }  
      _stm = con.prepareStatement(sql);
      // JDBC parameters are 1-based, so valores[0] binds the first ?. Every value is bound as a
      // string, and fewer values than placeholders make executeUpdate fail.
      for (int i = 0; i < valores.length; i++) _stm.setString(i + 1, valores[i]);
      // Returns the update count, for example 1 for a single-row UPDATE; ObjetoPersistenteFile
      // relies on this.
      return _stm.executeUpdate();
    } catch(SQLException e) {
      // Vendor error code 1 is rethrown as the original SQLException, so callers can test its
      // code; every other SQL error is logged and wrapped.
      if (e.getErrorCode() == 1) throw e;   
      System.err.println ("Error en la query: " + sql + "\nError:" + e);
      throw new Exception ("BDproxyFile::ejecutarQuery -> Error SQL " + e.getErrorCode() + " (" + e.getMessage() + ")");
    } finally {
      try {
        if (_stm != null) _stm.close();		
        if (con != null && _cerrarConexion) con.close();
      } catch (Exception ec){
	System.err.println("Error en el cierre de la conexion "+ec);
      }
    }
  }
  
  // Ejecucion de varias queries en una transaccion
  public static void ejecutarQueryEnumeration(Connection con,Enumeration sqls) throws Exception {
    // Runs each String element as its own update on one statement, inside a single transaction.
    Statement _stm              = null;
    boolean _cerrarConexion 	= false;
    String query = "";
    boolean _autoCommit = true;
    try {
      if (con == null){
        con  = getConnectionFile();
        _cerrarConexion = true;
      }  
      // Saves the previous auto-commit mode so finally can give a caller's connection back in the
      // mode it came in.
      _autoCommit = con.getAutoCommit();
      // With auto-commit off, every update waits for the single commit: either all statements
      // apply, or on SQLException the rollback discards them.
      con.setAutoCommit(false);
      _stm = con.createStatement();
	  while(sqls.hasMoreElements()){
	  	// query keeps the last statement attempted, so the error log names the one that failed;
	  	// each element must be a String.
	  	query = (String) sqls.nextElement();
		_stm.executeUpdate(query);
	  }
      con.commit();
    } catch(SQLException e) {
	  con.rollback();
      if (e.getErrorCode() == 1) throw e;   
      System.err.println ("Error en la query: " + query + "\nError:" + e);
      throw new Exception ("BDproxyFile::ejecutarQuery -> Error SQL " + e.getErrorCode() + " (" + e.getMessage() + ")");
    } finally {
      try {
        if (_stm != null) _stm.close();		
        // Restored before closing, so a connection this method opened is also closed in its
        // original mode.
        if (con != null) con.setAutoCommit(_autoCommit);
        if (con != null && _cerrarConexion) con.close();
      } catch (Exception ec){
	System.err.println("Error en el cierre: "+ec);
      }
    }
  }  
  
  // Ejecucion de una query select devolviendo un entero
  // Si no encontramos nada devolvemos -1
  public static int selectInt(Connection con,String sql) throws Exception {
    // Reads only the first column of the first row and ignores extra rows. No rows gives -1, while
    // a SQL NULL gives 0, as getInt does.
    Statement _stm              = null;
    ResultSet _rs               = null;
    boolean _cerrarConexion 	= false;

    try {
      if (con == null){
        con  = getConnectionFile();
        _cerrarConexion = true;
      }  
      _stm = con.createStatement();
      _rs = _stm.executeQuery(sql);
      if (!_rs.next()) return -1;
      return _rs.getInt(1);
    } catch(SQLException e) {
      System.err.println("Error en la query: " + sql + "\nError:" + e);
      throw new Exception("BDproxyFile::selectInt -> Error SQL " + e.getErrorCode() + " (" + e.getMessage() + ")");
    } finally {
      try {
        // Closing the statement also closes its result set.
        if (_stm != null) _stm.close();
        if (con != null && _cerrarConexion) con.close();
      } catch (Exception ec) {
    	  System.err.println("Error al cerrar la conexion: "+ec);
      }
    }
  }
  
  // Ejecucion de una query select devolviendo un String
  // Si no encontramos nada devolvemos null
  public static String selectString(Connection con, String sql) throws Exception {
    // No rows and a SQL NULL in the first column both return null.
    Statement _stm              = null;
    ResultSet _rs               = null;
    boolean _cerrarConexion 	= false;

    try {
      if (con == null){
        con  = getConnectionFile();
        _cerrarConexion = true;
      }  
      _stm = con.createStatement();
      _rs = _stm.executeQuery(sql);
      if (!_rs.next()) return null;
      return _rs.getString(1);
    } catch(SQLException e) {
      System.err.println("Error en la query: " + sql + "\nError:" + e);
      throw new Exception("BDproxyFile::selectString -> Error SQL " + e.getErrorCode() + " (" + e.getMessage() + ")");
    } finally {
      try{
        if (_stm != null) _stm.close();
        if (con != null && _cerrarConexion) con.close();
      } catch (Exception ec){
	System.out.println("Error al cerrar la conexion: "+ec);
      }
    }
  }
  
  // Ejecucion de una query select devolviendo un Enumeration de String
  // Si no encontramos nada devolvemos un Enumeration vacio
  public static Enumeration selectEnumerationString(Connection con, String sql) throws Exception {
    Statement _stm              = null;
    ResultSet _rs               = null;
    boolean _cerrarConexion 	= false;
    // Filled completely before the statement closes, so the returned enumeration stays readable
    // after the result set is gone.
    Vector _v = new Vector();
    try {
      if (con == null){
        con  = getConnectionFile();
        _cerrarConexion = true;
      }  
      _stm = con.createStatement();
      _rs = _stm.executeQuery(sql);
      while (_rs.next()) _v.addElement(_rs.getString(1));
      return _v.elements();
    } catch(SQLException e) {
      System.err.println("Error en la query: " + sql + "\nError:" + e);
      throw new Exception("BDproxyFile::selectEnumerationString -> Error SQL " + e.getErrorCode() + " (" + e.getMessage() + ")");
    } finally {
      try{
        if (_stm != null) _stm.close();
        if (con != null && _cerrarConexion) con.close();
      } catch (Exception ec){
	    System.out.println("Error al cerrar la conexion: "+ec);
      }
    }
  }  
  
  public static Enumeration getVectorCombo (Connection con,String sql,String nCodigo,String nDescripcion,String seleccionado, boolean todos) throws Exception {
     
    ResultSet _rs       = null;
    Statement _stm            = null;
    String _nCodigo           = null;
    String _nDescripcion      = null;
    LineaCombo _lineaCombo    = null;
    Vector _lista             = null;
    boolean _cerrarConexion	  = false;
    // Crear el Vector.
    _lista = new Vector();
    if (todos) {
    	_lineaCombo = new LineaCombo("*", "", seleccionado);
    	// Incluir el resultado en la lista.
    	_lista.addElement(_lineaCombo);    
    }
    try     {
      if (con == null){
        con  = getConnectionFile();
        _cerrarConexion = true;
      }  
      _stm = con.createStatement ();
      _rs = _stm.executeQuery(sql);
      // Recorrer sentencias
      while(_rs.next ()) {      
    	// Columns are read by label, so the query must return columns with exactly these names.
    	_nCodigo = _rs.getString(nCodigo);
    	_nDescripcion = _rs.getString(nDescripcion);
    	_lineaCombo = new LineaCombo(_nCodigo, _nDescripcion, seleccionado);
    	// Incluir el resultado en la lista.
    	_lista.addElement(_lineaCombo);
      }
      return(_lista.elements());
    } catch (SQLException e) {
      System.err.println("En la query: " + sql + "\nError:" + e);
      throw new Exception("BDproxyFile::getVectorCombo -> Error SQL " + e.getErrorCode() + " (" + e.getMessage() + ")");
    } finally	{
      try{
        if (_stm != null) _stm.close();
        if (con != null && _cerrarConexion) con.close();
      } catch (Exception ec){
		System.err.println("Error al cerrar la conexion: "+ec);
      }
    }
  }  
  
  /**
   * Same rows as getVector, returned as an enumeration over the filled vector.
   */
  public static Enumeration getEnumeration(String query, ObjetoPersistenteFile obj) throws Exception{    
    return getVector(query,obj).elements(); 
  }
  
  
  /**
   * Always opens and closes its own connection. obj serves only as a prototype: its runtime class
   * needs a public no-argument constructor, and each row goes into a fresh instance, which is
   * added even when load returns false.
   */
  public static Vector getVector(String query,ObjetoPersistenteFile obj) throws Exception {   
    Vector _vectorObjetosPersistentes  = new Vector();
    Connection _con     = null;
    Statement _stmt     = null;
    try {      
      _con = getConnectionFile();
      _stmt = _con.createStatement();
      ResultSet _rs = _stmt.executeQuery(query);   
      while(_rs.next()) {  
        ObjetoPersistenteFile _obj = obj.getClass().newInstance();
        _obj.load(_rs);
        _vectorObjetosPersistentes.addElement(_obj);
      }  
    } catch (SQLException e){
	  System.err.println ("Error en la query "+query);
      throw new Exception ("BDproxyFile::getEnumeration -> Error SQL " + e.getErrorCode() + " (" + e.getMessage() + ")");    
    } finally {
      try {
        if (_stmt != null)_stmt.close();        
	    if (_con != null)_con.close();        
      } catch (Exception ec){
		System.err.println("Error al cerrar la conexion: "+ec);
      }
    }
    return  _vectorObjetosPersistentes;  
   }
  
}
