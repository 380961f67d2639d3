package es.zenmeto.xcefile.config.mail;

import es.zenmeto.xcefile.client.core.utils.LoggerUtil;
import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;
import es.zenmeto.xcefile.client.core.utils.bd.ObjetoPersistenteFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.InitialContext;

/**
 * Clase para la persistencia de la tabla MAILSERVERS.
 * Columns: SERVERNAME | SERVERIP | SMTPPORT | POPPORT | USERPOP | PASSPOP
 * 
 *          	SERVERNAME (PK)			Nombre que le queremos dar al servidor
 *							SERVERIP						Nombre o IP del servidor
 *							SMTPPORT						Puerto de SMTP
 *							POPPORT						Puerto de POP
 *							USERPOP						Usuario de POP
 *							PASSPOP						Password de POP
 */
public class MailServers extends ObjetoPersistenteFile {
	
	
	/** Nombre que le queremos dar al servidor */
	private String serverName = null;
	
	/** Nombre o IP del servidor */
	private String serverIp = null;
	
	/** Puerto de SMTP */
	private String smtpPort = null;
	
	/** Puerto de POP */
	private String popPort = null;
	
	/** Usuario de POP */
	private String userPop = null;
	
	/** Password de POP */
	private String passPop = null;
	
	private static MailServers mailServers = null;
	
	/** hashMailServers - Contiene la totalidad de la tabla MAILSERVERS. */
	private static Hashtable hashMailServers;
	
	/** Logger */
	String fileConfigLog = new String();
	static LoggerUtil log = null;
	
	void infoLog (String msg) {
		try{
			// The prefix is the simple class name, so es.zenmeto.xcefile.config.mail.MailServers
			// becomes "MailServers." followed by msg. infoLog passes LOG_INFO, errorLog passes
			// LOG_ERROR and debugLog passes LOG_DEBUG.
			getLog().write(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1,this.getClass().getName().length()) + "." + msg, LoggerUtil.LOG_INFO);
		}
		catch (Exception e) {
			System.out.println("Error al escribir el log " + this.getClass().getName() + e + " MSG: " + msg);				
		}
	}	
	
	
	void errorLog (String msg) {
		try{
			getLog().write(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1,this.getClass().getName().length()) + "." + msg, LoggerUtil.LOG_ERROR);
		}
		catch (Exception e) {
			System.out.println("Error al escribir el log " + this.getClass().getName() + " MSG: " + msg);
		}
	}
	
	
	void debugLog (String msg) {
		try{
			getLog().write(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1,this.getClass().getName().length()) + "." + msg, LoggerUtil.LOG_DEBUG);
		}
		catch (Exception e) {
			System.out.println("Error al escribir el log " + this.getClass().getName()+ e + " MSG: " + msg);				
		}
	}	
	
	
	LoggerUtil getLog () {
		try {
			// log is static, so one LoggerUtil is created for the class on the first write and
			// then reused by every instance.
			if (log == null) {
				log=new LoggerUtil(initLog(),getClass().getName());				
			}	
			
			return log;
		}
		catch (Exception e) {
			System.err.println("Error al crear el log de" + getClass().getName() + " Error " + e);
			// On failure this returns null, and the next call tries to create the logger again.
			return null;
		}
	}
	
	
	String initLog () {
		
		// JNDI is looked up only while no logger exists. If the lookup fails, fileConfigLog keeps
		// its empty initial value.
		if (log == null) {
		    InitialContext ctx;
			try {
				ctx = new InitialContext();
				fileConfigLog = (String)ctx.lookup("java:comp/env/config/logs");
			} 
			catch (Exception e) {
				e.printStackTrace();
				System.out.println("initLog(): ****Error al incializar ReceiveConfig:"  + e);
			}
		}
		
		return fileConfigLog;
	}
	
	
	/** Duplica las comillas simples para poder incluir el valor en un literal SQL. */
	private static String escapeSql(String value) {
		// A single quote is doubled so the value stays inside its SQL literal. For example, O'Neil
		// becomes O''Neil. Null is passed through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	
	/** La sentencia para el log, con la password de POP ocultada. */
	private String sqlParaLog(String sql) {
		return passPop == null ? sql : sql.replace("'" + escapeSql(passPop) + "'", "'****'");
	}
	
	
	/**
	 * This constructor reads nothing from the database. loadMailServers uses an instance built
	 * this way as the object passed to BDproxyFile.getEnumeration.
	 */
	public MailServers(){}
	
	/**
	 * Obtencion de la totalidad de los MailServers, en caso que no hayan sido ya cargados en memoria.
	 */
	public MailServers(boolean cargar){
		debugLog("MailServers(boolean load): Instanciamos la totalidad de los MailServers registrados en BBDD.");
		// The table is static and shared by all instances, so only the first MailServers(true)
		// reads the database. It stays null when the query returns no rows or the load fails, and
		// the next MailServers(true) then tries again. refresh() always reloads.
		if(hashMailServers == null) {
			loadMailServers();
		}
	}
	
	public void refresh(){
		loadMailServers();
	}
	
	
	public MailServers (String serverName, 
			            String serverIp, 
			            String smtpPort, 
			            String popPort, 
			            String userPop, 
			            String passPop){
		
		debugLog("MailServers(serverName, serverIp, smtpPort, popPort, userPop, passPop): Asignando valores al objeto MailServers: ");
		
		this.serverName = serverName;
		debugLog("MailServers(serverName, serverIp, smtpPort, popPort, userPop, passPop): SERVERNAME: " + serverName);
		
		this.serverIp = serverIp;
		debugLog("MailServers(serverName, serverIp, smtpPort, popPort, userPop, passPop): SERVERIP: " + serverIp);
		
		this.smtpPort = smtpPort;
		debugLog("MailServers(serverName, serverIp, smtpPort, popPort, userPop, passPop): SMTPPORT: " + smtpPort);
		
		this.popPort = popPort;
		debugLog("MailServers(serverName, serverIp, smtpPort, popPort, userPop, passPop): POPPORT: " + popPort);
		
		this.userPop = userPop;
		debugLog("MailServers(serverName, serverIp, smtpPort, popPort, userPop, passPop): USERPOP: " + userPop);
		
		this.passPop = passPop;
		// The password is masked here, in the getter, the setter and load so that it does not
		// reach the log.
		debugLog("MailServers(serverName, serverIp, smtpPort, popPort, userPop, passPop): PASSPOP: ****");
		
	}
	
    
    
    
	/**
	 * loadMailServers - Metodo utilizado para cargar la totalidad de los objetos MailServers de BBDD.
	 */
	private void loadMailServers (){
		/** Sql con el que trabajar. Consulta a la BBDD. */
		String sql = "Select SERVERNAME, SERVERIP, SMTPPORT, POPPORT, USERPOP, PASSPOP From MAILSERVERS";
		debugLog("loadMailServers(): Obteniendo la todalidad de los MailServers de BBDD en base a: ");
		/** Definimos una Enumeration. */
		Enumeration enumMailServers = null;
		debugLog("loadMailServers(): Query: " + sql);
		/** Incializamos el objeto MailServers */
		MailServers objPersistente = new MailServers();
		debugLog("loadMailServers(): ");
		try {
			debugLog("loadMailServers(): Obtenemos MailServers.");
			/**
			 * Obtencion de los objetos MailServers en base a la query.
			 */
			enumMailServers = BDproxyFile.getEnumeration (sql, objPersistente);
			debugLog("loadMailServers(): MailServers Obtenidos.");
			/**
			 * En caso de existir objeto lo cargamos, si no mostramos el correspondiente mensaje informativo de que no existe.
			 */
			if (enumMailServers.hasMoreElements ()) {
				debugLog("loadMailServers(): Cargamos el objeto en hashMailServers.");
				// A new table is created only when rows exist. A refresh that finds no rows
				// therefore keeps the previous table and its entries. The new table is filled
				// aside and then replaces the shared one, so readers never see it half filled.
				Hashtable tabla = new Hashtable();
				/**
				 * Asignacion del objeto MailServers al Hashtable en base al SERVERNAME.
				 */
				while (enumMailServers.hasMoreElements()) {
					// Every element of the enumeration is cast to MailServers. An element of any
					// other type would throw ClassCastException, which is caught below.
					objPersistente = (MailServers)enumMailServers.nextElement();
					debugLog("loadMailServers(): Objeto a cargar con 'SERVERNAME': " + objPersistente.getServerName());
					// Rows are keyed by SERVERNAME, so a repeated name keeps the last row read.
					// Hashtable rejects a null key or value. A null SERVERNAME throws
					// NullPointerException, which the catch below logs, and the previous table
					// stays in place.
					tabla.put(objPersistente.getServerName(), objPersistente);
				}
				hashMailServers = tabla;
			}else
				debugLog("loadMailServers(): No existe ningun MailServers en BBDD.");		
			
			debugLog("loadMailServers(): Cargados los objetos MailServers existentes en BBDD.");		
		}
		/**
		 * Captura del error en caso existente y asignamos el correspondiente mensaje informativo.
		 */
		catch (Exception e) {
			errorLog("loadMailServers(): ****Error al cargar los objetos MailServers de BBDD: " + e);
		}
	}	
	
	
	/**
	 * getMailServer - Obteniendo el objeto MailServers en base al nombre del servidor.
	 * 
	 * @param serverName 		Nombre del servidor.
	 * @return					Objeto MailServers conincidente en base al nombre del servidor.
	 */
	public MailServers getMailServer (String serverName) {
		infoLog("getMailServer(String serverName): Obteniendo objeto MailServers en base a 'SERVERNAME': " + serverName);
		/**
		 * Si en el Hashtable tiene elemento, retornamos el objeto coincidente al 'SERVERNAME' y si no retornamos nulo. 
		 */
		if (hashMailServers != null && hashMailServers.size() > 0){
			infoLog("getMailServer(String serverName): Objeto cargado.");
			return (MailServers)hashMailServers.get(serverName);
		}
		else {
			infoLog("getMailServer(String serverName): No existe coincidencias con ese nombre.");
			return null;			
		}
		
	}	
	
	
	/**
	 * getMailServers - Obtencion de la totalidad de los elementos contenidos en hashMailServers.
	 * 
	 * @return Enumeration con la totalidad dd los registros.
	 */
	public Enumeration getMailServers (){
		/** Retornamos los elementos que contiene el hashtable, ninguno si no se ha cargado. */
		return hashMailServers == null ? new Hashtable().elements() : hashMailServers.elements();
	}

	
	/**
	 * actualizaListaMailServers - Actualizar el elemento mailServer contenido en la lista. 
	 * 
	 * @param mailServer
	 */
	public void actualizaListaMailServers (MailServers mailServer){
		/**
		 * Actualizamos el mailServer en el hashMailServers.
		 */
		hashMailServers.put(mailServer.getServerName(), mailServer);
		
	}
	
	
	/**
	 * getServerName - Obtencion del valor que contiene serverName. 
	 * 
	 * @return serverName String.
	 */
	public String getServerName() {
		debugLog("getServerName(): Retornando el valor 'serverName': " + serverName);
		return serverName;
	}
	

	/**
	 * setServerName - Asignaremos el valor received al serverName. 
	 * 
	 * @param serverName String.
	 */
	public void setServerName(java.lang.String serverName) {
		debugLog("setServerName(java.lang.String serverName): Asignando valor a 'serverName': " + serverName);
		this.serverName = serverName;
	}
	
	
	/**
	 * getServerIp - Obtenemos el valor que contiene serverIp. 
	 * 
	 * @return serverIp String.
	 */
	public String getServerIp() {
		debugLog("getServerIp(): Retornando el valor 'serverIp': " + serverIp);
		return serverIp;
	}
	

	/**
	 * setServerIp - Asignaremos el valor received al serverIp. 
	 * 
	 * @param serverIp String.
	 */
	public void setServerIp(java.lang.String serverIp) {
		debugLog("setServerIp(java.lang.String serverIp): Asignando valor a 'serverIp': " + serverIp);
		this.serverIp = serverIp;
	}
	
	
	/**
	 * getSmtpPort - Obtenemos el valor que contiene smtpPort. 
	 * 
	 * @return smtpPort String.
	 */
	public String getSmtpPort() {
		debugLog("getSmtpPort(): Retornando el valor 'smtpPort': " + smtpPort);
		return smtpPort;
	}
	

	/**
	 * setSmtpPort - Asignaremos el valor received al smtpPort. 
	 * 
	 * @param smtpPort String.
	 */
	public void setSmtpPort(String smtpPort) {
		debugLog("setSmtpPort(String smtpPort): Asignando valor a 'smtpPort': " + smtpPort);
		this.smtpPort = smtpPort;
	}
	
	
	/**
	 * getPopPort - Obtenemos el valor que contiene popPort. 
	 * 
	 * @return popPort String.
	 */
	public String getPopPort() {
		debugLog("getPopPort(): Retornando el valor 'getPopPort': " + popPort);
		return popPort;
	}
	

	/**
	 * setPopPort - Asignaremos el valor received al popPort. 
	 * 
	 * @param popPort String.
	 */
	public void setPopPort(String popPort) {
		debugLog("setPopPort(String popPort): Asignando valor a 'popPort': " + popPort);
		this.popPort = popPort;
	}
	
	
	/**
	 * getUserPop - Obtenemos el valor que contiene userPop. 
	 * 
	 * @return userPop String.
	 */
	public String getUserPop() {
		debugLog("getUserPop(): Retornando el valor 'userPop': " + userPop);
		return userPop;
	}
	

	/**
	 * setUserPop - Asignaremos el valor received al userPop. 
	 * 
	 * @param userPop String.
	 */
	public void setUserPop(java.lang.String userPop) {
		debugLog("setUserPop(java.lang.String userPop): Asignando valor a 'userPop': " + userPop);
		this.userPop = userPop;
	}
	
	
	/**
	 * getPassPop - Obtenemos el valor que contiene passPop. 
	 * 
	 * @return passPop String.
	 */
	public String getPassPop() {
		debugLog("getPassPop(): Retornando el valor 'passPop': ****");
		return passPop;
	}
	

	/**
	 * setPassPop - Asignaremos el valor received al passPop. 
	 * 
	 * @param passPop String.
	 */
	public void setPassPop(java.lang.String passPop) {
		debugLog("setPassPop(java.lang.String passPop): Asignando valor a 'passPop': ****");
		this.passPop = passPop;
	}




	@Override
	public String getDelete() {
		debugLog("getDelete(): Obteniendo valor para DELETE. ");
		/**
		 * Borramos el registro en base a 'SERVERNAME'
		 */
		String sql = "Delete MAILSERVERS Where SERVERNAME = '" + escapeSql(serverName) + "'";
		debugLog("getDelete(): Query: ");
		return sql;
	}


	@Override
	public String getInsert() {
		debugLog("getInsert(): ");
		String sql = "Insert into MAILSERVERS (SERVERNAME, SERVERIP";
		
		// The optional columns here and the values appended below must use the same null tests in
		// the same order, or values land in the wrong columns. For example, with only smtpPort
		// set, the result is (SERVERNAME, SERVERIP, SMTPPORT) Values ('n','ip', '25'). Null fields
		// are left out of the statement entirely.
		if(smtpPort != null) sql += ", SMTPPORT";
		if(popPort != null) sql += ", POPPORT";
		if(userPop != null) sql += ", USERPOP";
		if(passPop != null) sql += ", PASSPOP";
		
		sql += ") Values ('" + escapeSql(serverName) + "','" + escapeSql(serverIp) + "'";
		
		if(smtpPort != null) sql += ", '" + escapeSql(smtpPort) + "'";
		if(popPort != null) sql += ", '" + escapeSql(popPort) + "'";
		if(userPop != null) sql += ", '" + escapeSql(userPop) + "'";
		if(passPop != null) sql += ", '" + escapeSql(passPop) + "'";
		
		sql += ")";
		
		debugLog("getInsert(): Query: " + sqlParaLog(sql));
		return sql;
	}


	@Override
	public String getSelect() {
		debugLog("getSelect(): Obteniendo valor para SELECT."); 
		/**
		 * Obteniendo la totalidad de los valores en base a 'SERVERNAME'.
		 */
		String sql = "Select SERVERNAME, SERVERIP, SMTPPORT, POPPORT, USERPOP, PASSPOP From MAILSERVERS Where SERVERNAME = '" + escapeSql(serverName) + "'";
		debugLog("getSelect(): Query: " + sql);
		return sql;
	}


	@Override
	public String getUpdate() {
		debugLog("getUpdate(): Obteniendo valor para UPDATE.");
		/**
		 * Actualizamos el registro en base a 'SERVERNAME'.
		 */
		String sql = "Update MAILSERVERS set SERVERIP = '" + escapeSql(serverIp) + "'";
		
		// Null fields are left out of the SET list, so their stored columns keep their current
		// values. SERVERIP is always written.
		if(smtpPort != null) sql += ", SMTPPORT = '" + escapeSql(smtpPort) + "'";
		if(popPort != null) sql += ", POPPORT = '" + escapeSql(popPort) + "'";
		if(userPop != null) sql += ", USERPOP = '" + escapeSql(userPop) + "'";
		if(passPop != null) sql += ", PASSPOP = '" + escapeSql(passPop) + "'";
		sql += " Where SERVERNAME ='" + escapeSql(serverName) + "'" ;
		debugLog("getUpdate(): Query: " + sqlParaLog(sql));
		return sql;
	}


	@Override
	public boolean load(ResultSet r) {
		try {
			debugLog("load(java.sql.ResultSet r): Asignando valores en base al ResultSet:");
			// Every column is read by name. The first failure returns false and leaves the earlier
			// fields already assigned.
			serverName = r.getString("SERVERNAME");
			debugLog("load(java.sql.ResultSet r): SERVERNAME: " + serverName);
			serverIp = r.getString("SERVERIP");
			debugLog("load(java.sql.ResultSet r): SERVERIP: " + serverIp);
			smtpPort = r.getString("SMTPPORT");
			debugLog("load(java.sql.ResultSet r): SMTPPORT: " + smtpPort);
			popPort = r.getString("POPPORT");
			debugLog("load(java.sql.ResultSet r): POPPORT: " + popPort);
			userPop = r.getString("USERPOP");
			debugLog("load(java.sql.ResultSet r): USERPOP: " + userPop);
			passPop = r.getString("PASSPOP");
			debugLog("load(java.sql.ResultSet r): PASSPOP: ****");
		}
		catch(Exception e) {
			errorLog("load(java.sql.ResultSet r): ****Error al obtener en base al ResultSet: " + e);
			return false;
		}
		
		debugLog("load(java.sql.ResultSet r): Totalidad de valores asignados.");
		return true;
	}
	
	
	@Override
	public boolean update(Connection con) throws Exception {
		debugLog("update(Connection con): Actualizando objeto MailServer en base a:");
		int _res = -1;
		
		// getUpdate() is built twice, once for the log and once to execute. Both calls produce the
		// same text because no field changes in between.
		debugLog("update(Connection con): Query: " + sqlParaLog(getUpdate()));
		_res = BDproxyFile.ejecutarQuery(con, getUpdate());
		
		debugLog("update(Connection con): Asignando nuevos valores.");
		// Only a result of exactly 1 counts as success and leads to select(con). Any other count
		// returns false without calling select.
		if (_res == 1){
		    select(con);
		    
			debugLog("update(Connection con): Valores asignados con exito.");
		    return true;
		}
		
		debugLog("update(Connection con): No existe replica a actualizar.");
		return false;
		
	}
	

}
