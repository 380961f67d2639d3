/*
 * Base class for records that carry their own SQL: subclasses supply the text of each statement
 * and fill themselves from a result row in load. update, insert and delete run that text through
 * BDproxyFile.ejecutarQuery with no bound values. They report success only when exactly one row
 * changed, so 0 or 2 affected rows both give false. select runs getSelect, loads the first row if
 * there is one and returns what load returns; a null connection is opened and closed within the
 * call.
 */
package es.zenmeto.xcefile.client.core.utils.bd;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class ObjetoPersistenteFile implements Serializable {
	  
	  public abstract boolean load(ResultSet rs);
	  
	  public abstract String getUpdate();
	  
	  public abstract String getInsert();
	  
	  public abstract String getSelect();
	  
	  public abstract String getDelete();

	  public boolean update(Connection con) throws Exception{
		int _res=-1;
		_res = BDproxyFile.ejecutarQuery(con,getUpdate());
		if (_res==1)return true;
	    return false;
	  }

	  public boolean insert(Connection con) throws Exception{
		int _res=-1;
		_res = BDproxyFile.ejecutarQuery(con,getInsert());		
		if (_res==1)return true;
		return false;
	  }
	  
	  public boolean delete(Connection con) throws Exception{
		int _res=-1;
		_res = BDproxyFile.ejecutarQuery(con,getDelete());
		if (_res==1)return true;
	    return false;		
	  }
	  
	  public boolean select(Connection con) throws Exception{
		  	ResultSet _rs = null;
	  		boolean _cerrarConexion = false;
	  		Statement _stm = null;
	  		boolean _res = false;

	        try {
	        	if (con == null){
	        		con  = BDproxyFile.getConnectionFile();
	           _cerrarConexion = true;
	          }
	        	_stm = con.createStatement();
	        	_rs = _stm.executeQuery(getSelect());
	        	// Only the first row is loaded; with no rows, _res stays false.
	        	if (_rs.next()) {
	        		_res=load(_rs);
	        	}
	        }
	        catch (SQLException e){
	          System.err.println("ObjetoPersistente::select:: -> Error SQL " + getSelect() + "\nError:" + e);
	          throw new Exception("ObjetoPersistente::select:: -> Error SQL " + e.getErrorCode() + " (" + e.getMessage() + ")");        
	        } 
	        finally{
	        	try  {
	        		if (_rs != null) { try {_rs.close(); _rs = null;}catch(Exception exRs){}}
	        		if (_stm != null){ try {_stm.close(); _stm = null;}catch(Exception exStm){}}	            	
	        		// Only a connection opened in this call is closed; a caller's connection is
	        		// left open.
	        		if (con != null && _cerrarConexion){ if (!con.isClosed()){con.close(); con = null;}}
	          }catch (Exception ec){
	             System.out.println("Error en el cierre: "+ec);
	          }
	        }
	        return _res;
	  }	
	  
	  
	}
