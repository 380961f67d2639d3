/*
 * Keeps one administrator record from the ADMIN table in a cached instance and sends plain-text
 * notification mails to it. The private constructor fills the instance through the inherited
 * select. load copies a row into the fields and then calls loadServer, which turns the stored
 * server name into the SMTP host and port that enviaNotificacion needs. update finds the row by
 * usuarioOld, not by the current usuario.
 */
package es.zenmeto.xcefile.client.core.users;

import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;
import es.zenmeto.xcefile.client.core.utils.bd.ObjetoPersistenteFile;
import es.zenmeto.xcefile.config.mail.MailServers;
import es.zenmeto.xcefile.core.email.ByteArrayDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class AdminUser extends ObjetoPersistenteFile {

	private String nombre = null;
	private String telefono = null;
	private String mail = null;
	private String serverName = null;
	private String serverIp = null;
	private String serverPort = null;
	private String usuario = null;
	/**
	 * Match key for the WHERE clause in update; load never sets it, so it stays null until a
	 * caller sets it to the user name the row currently holds.
	 */
	private String usuarioOld = null;
	private String password = null;
	/**
	 * Shared by every instance and used only to look a server up by name in loadServer.
	 */
	private static MailServers notifServer = new MailServers(true);
	private static AdminUser adminUser = null;

	private AdminUser() throws Exception {

		super();

		System.out.println("AdminUser(): Creando una nueva instancia del objeto AdminUser.");

		this.select(null);

		System.out.println("AdminUser(): Objeto creado y cargado.");
	}

	/**
	 * If the constructor throws, the exception propagates and the cache stays null, so the next
	 * call tries the load again.
	 */
	public static AdminUser getInstance() throws Exception {
		if (adminUser != null) {
			return adminUser;
		}

		adminUser = new AdminUser();

		return adminUser;
	}

	/**
	 * Replaces the cached instance with a freshly loaded one; references obtained earlier from
	 * getInstance keep pointing at the old object.
	 */
	public static void refresh() throws Exception {
		adminUser = new AdminUser();
	}

	public String getDelete() {
		return null;
	}

	public String getInsert() {
		String sql = "Insert into ADMIN "
				+ "(NOMBRE, TELEFONO, MAIL, SERVERNAME, USUARIO, PASSWORD) " + "Values " + " (?, ?, ?, ?, ?, ?)";

		return sql;
	}

	public boolean insert(Connection con) throws Exception {
		// True only when exactly one row was inserted; the argument order must match the
		// placeholders in getInsert.
		return BDproxyFile.ejecutarQuery(con, getInsert(), nombre, telefono, mail, serverName, usuario, password) == 1;
	}

	public String getSelect() {
		String sql = "Select NOMBRE, TELEFONO, MAIL, " + "SERVERNAME, USUARIO, PASSWORD "
				+ "from ADMIN";

		return sql;
	}

	public String getUpdate() {
		String sql = "Update ADMIN set " + " NOMBRE = ?," + " TELEFONO = ?,"
				+ " MAIL = ?," + " SERVERNAME = ?," + " USUARIO = ?,"
				+ " PASSWORD = ?" + " Where USUARIO = ?";

		return sql;
	}

	public boolean update(Connection con) throws Exception {
		// The seventh placeholder is bound to usuarioOld; if that is null, the SQL comparison with
		// NULL matches no row and this returns false, as it does whenever the count is not exactly
		// one.
		return BDproxyFile.ejecutarQuery(con, getUpdate(), nombre, telefono, mail, serverName, usuario, password, usuarioOld) == 1;
	}

	/**
	 * Any failure, including one from loadServer, is printed and yields false, and fields read
	 * before the failure keep their new values.
	 */
	public boolean load(ResultSet r) {
		try {

			nombre = r.getString("NOMBRE");

			telefono = r.getString("TELEFONO");
			mail = r.getString("MAIL");
			serverName = r.getString("SERVERNAME");
			usuario = r.getString("USUARIO");
			password = r.getString("PASSWORD");

			this.loadServer(serverName);

			return (true);
		} catch (Exception e) {
			System.out.println("load(java.sql.ResultSet r): ****Error al obtener en base al ResultSet: " + e);
			return (false);
		}
	}

	/**
	 * An unknown name leaves serverIp and serverPort as they were, which is null on a freshly
	 * loaded instance.
	 */
	public void loadServer(String serverName) {
		MailServers servidor = notifServer.getMailServer(serverName);

		if (servidor != null) {
			this.serverIp = servidor.getServerIp();
			this.serverPort = servidor.getSmtpPort();
		} else {
			System.out.println("loadServer(String serverName): No se pudo encontrar el servidor.");
		}

	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void enviaNotificacion(String asunto, String texto) throws Exception {
		Properties props = null;
		Session session = null;
		MimeMessage msg = null;
		Transport mTransport = null;

		try {
			// System properties serve only as defaults, so the puts below change just this object;
			// a null serverIp or serverPort makes put throw, which ends in the catch below and is
			// rethrown wrapped.
			props = new Properties(System.getProperties());

			props.put("mail.smtp.host", this.serverIp);
			props.put("mail.smtp.port", this.serverPort);
			props.put("mail.smtp.allow8bitmime", "true");

			session = Session.getInstance(props);
			msg = new MimeMessage(session);

			msg.setFrom(new InternetAddress("notificaciones@servicio.example"));
			// Non-strict parsing accepts a comma-separated list, so mail may hold several
			// recipients.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(this.mail, false));
			msg.setSubject(asunto);
			msg.setHeader("X-Priority", "1");

			msg.setSentDate(new Date());
			ByteArrayDataSource ds = new ByteArrayDataSource(texto, "text/plain; charset=ISO-8859-1");
			msg.setDataHandler(new DataHandler(ds));

			msg.saveChanges();
			// Set after saveChanges because saveChanges recomputes the encoding headers and would
			// replace this value.
			msg.setHeader("Content-Transfer-Encoding", "8BIT");

			mTransport = session.getTransport("smtp");
			mTransport.send(msg);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("enviaNotificacion(String asunto, String texto): ****Error al enviar el eMail de notificacion: " + e);
			throw new Exception(e);
		}

	}

	public String getUsuarioOld() {
		return usuarioOld;
	}

	public void setUsuarioOld(String usuarioOld) {
		this.usuarioOld = usuarioOld;
	}

}
