/*
 * Two static helpers that each take a new connection from BDproxyFile, run fixed Oracle SQL and
 * close statement and connection in finally, printing errors instead of throwing them.
 * getEsquemaXce reports the session's current schema. updateDemonios24 switches the scheduling
 * rows of DEMONIOS_FTP between two fixed configurations chosen by its flag.
 */
package es.zenmeto.xcefile.client.core.utils;

import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UtilsXceFile {

	public static String getEsquemaXce (){
		Connection con = null;
		PreparedStatement pstm =null; 
		ResultSet rs = null;
		String nombreEsquema ="";
		try{	
			if(con == null || con.isClosed()){
				con=BDproxyFile.getConnectionFile();
			}
			// sys_context over dual returns exactly one row, the schema that unqualified names
			// resolve to for this session.
			String sqlParametros ="SELECT sys_context('USERENV', 'CURRENT_SCHEMA') as NOMBRE  from dual";
			pstm = con.prepareStatement(sqlParametros); 			
			rs = pstm.executeQuery();
			if(rs.next()){
				nombreEsquema = rs.getString("NOMBRE");  
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			try{			
				if(rs != null){
					try {rs.close();rs=null;} catch (SQLException e) {}
				} 
				if(pstm != null){
					try {pstm.close();pstm=null;} catch (SQLException e) {}
				} 
				if(con!= null && !con.isClosed()){
					try {con.close();con=null;} catch (SQLException e) {}
				} 
			}catch(Exception ec){}
		}
		// When the query fails or yields no row, the initial value is returned.
		return nombreEsquema;
	}
	
	/**
	 * Runs three updates in order on one connection. The first two set the planned execution date
	 * for two groups of message types. The third rewrites the Error_SP row's done-file check, lead
	 * time, file name pattern, file time and FTP directory. activado picks which fixed values each
	 * statement writes.
	 */
	public static String updateDemonios24 (boolean activado){
		Connection con = null;
		PreparedStatement pstm =null; 
		String nombreEsquema ="";
		try{	
			if(con == null || con.isClosed()){
				con=BDproxyFile.getConnectionFile();
			}
			String sqlParametros ="";
			if(activado){
				sqlParametros = "UPDATE DEMONIOS_FTP "
							+ " SET FECHA_EJECUCION_PREVISTA = TO_DATE('01/01/2013','DD/MM/YYYY') "
							+ " WHERE TIPO_MENSAJE IN ('Error_ASP_15', 'Error_ASP_16', 'Error_DSP2_15', 'Error_DSP2_16',"
							+ " 'ACK_SP', 'ACK_ASP_15', 'ACK_ASP_16', 'ACK_DSP2_15', 'ACK_DSP2_16', 'SP_BATCH', 'ASP_15',"
							+ " 'ASP_16', 'DSP2_15', 'DSP2_16', 'DSP1_BATCH', 'QSP', 'W_15', 'W_16') ";
			}else{
				sqlParametros = "UPDATE DEMONIOS_FTP "
						+ " SET FECHA_EJECUCION_PREVISTA = TO_DATE('22/02/2019','DD/MM/YYYY') "
						+ " WHERE TIPO_MENSAJE IN ('Error_ASP_15', 'Error_ASP_16', 'Error_DSP2_15', 'Error_DSP2_16',"
						+ " 'ACK_SP', 'ACK_ASP_15', 'ACK_ASP_16', 'ACK_DSP2_15', 'ACK_DSP2_16', 'SP_BATCH', 'ASP_15',"
						+ " 'ASP_16', 'DSP2_15', 'DSP2_16', 'DSP1_BATCH', 'QSP', 'W_15', 'W_16') ";
			}
			
			pstm = con.prepareStatement(sqlParametros); 			
			pstm.executeUpdate(); 		
			// Closed here because pstm is reassigned; finally only closes the last statement.
			pstm.close();
			
			sqlParametros ="";
			if(activado){
				sqlParametros = "UPDATE DEMONIOS_FTP "
						+ " SET FECHA_EJECUCION_PREVISTA = TO_DATE('01/01/3013','DD/MM/YYYY') "
						+ " WHERE TIPO_MENSAJE IN ('SP','ASP','DSP2','CP',"
						+ "'W','DSP1','SPACK','ASPACK','DSP2ACK','Error_ASP','Error_DSP2')";
			}else{
				sqlParametros = "UPDATE DEMONIOS_FTP "
						+ " SET FECHA_EJECUCION_PREVISTA = TO_DATE('01/01/2013','DD/MM/YYYY') "
						+ " WHERE TIPO_MENSAJE IN ('SP','ASP','DSP2','CP',"
						+ "'W','DSP1','SPACK','ASPACK','DSP2ACK','Error_ASP','Error_DSP2')";
			}
			
			pstm = con.prepareStatement(sqlParametros); 			
			pstm.executeUpdate(); 						
			pstm.close();
					
			if(activado ){
				sqlParametros = "UPDATE DEMONIOS_FTP "
						+ " SET CHECK_DONE_FILE = 'S', ANTELACION_FICHEROS = '-1', NOMBRE_FICHERO = '$0_$1_$2_$3',"
						+ " FECHA_EJECUCION_PREVISTA = TO_DATE('01/01/2013','DD/MM/YYYY'),"
						+ "  HORA_FICHERO = '07:05:00',"
						+ "  DIRECTORIO_FTP = '../../portaBatch/00029'"
						+ "  WHERE TIPO_MENSAJE = 'Error_SP'";										
			}else{
				sqlParametros = "UPDATE DEMONIOS_FTP "
						+ " SET CHECK_DONE_FILE = 'N', ANTELACION_FICHEROS = '', NOMBRE_FICHERO = '$0_$2_$3',"
						+ " FECHA_EJECUCION_PREVISTA = TO_DATE('01/01/2013','DD/MM/YYYY'),"
						+ "  HORA_FICHERO = '08:00:00',"
						+ "  DIRECTORIO_FTP = '../../ULLBatch/00029'"
						+ "  WHERE TIPO_MENSAJE = 'Error_SP'";						
			}
			
			pstm = con.prepareStatement(sqlParametros); 		
			pstm.executeUpdate(); 
			
			// Commits the three updates together when the connection has auto-commit off; if any
			// update throws, this commit is skipped and the exception is only printed.
			con.commit();
			
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			try{			
				
				if(pstm != null){
					try {pstm.close();pstm=null;} catch (SQLException e) {}
				} 
				if(con!= null && !con.isClosed()){
					try {con.close();con=null;} catch (SQLException e) {}
				} 
			}catch(Exception ec){}
		}
		return nombreEsquema;
	}
	
}
