package es.zenmeto.xcefile.core.email;

import es.zenmeto.xcefile.client.core.utils.LoggerUtil;

import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;

/**
 * Wraps a javax.mail Message for building, reading and acknowledging mail. Most getters log
 * and return a neutral value ("" or false) on failure instead of throwing.
 */
public class EMail {

	/**
	 * Set only by the Session constructors; stays null when an existing Message is wrapped.
	 */
	protected Session mSession;

	private Message mMessage = null;

	private BodyHandler mBodyHandler = null;

	private Attachment[] mAttachments = null;

	private int mMessageID = -1;

	/**
	 * Shared by all instances. Each message that asks for an ID without having one takes the
	 * current value, so IDs run upward from 135.
	 */
	private static int sCounter = 135;

	/**
	 * Filled only by getConciliateId.
	 */
	private String ackContent = null;
	
    String fileConfigLog = new String();
    
    static LoggerUtil log = null;

	/**
	 * Info log.
	 * 
	 * @param msg
	 *            the msg
	 */
	void infoLog(String msg) {
		// Lines are prefixed with the simple class name: class a.b.EMail and msg "x()" give
		// "EMail.x()". This method writes at LOG_INFO, errorLog at LOG_ERROR and debugLog at
		// LOG_DEBUG.
		try {
			getLog().write(
					this.getClass().getName().substring(
							this.getClass().getName().lastIndexOf(".") + 1,
							this.getClass().getName().length())
							+ "." + msg, LoggerUtil.LOG_INFO);
		} catch (Exception e) {
			System.out.println("Error al escribir el log "
					+ this.getClass().getName() + e + " MSG: " + msg);
		}
	}

	/**
	 * Error log.
	 * 
	 * @param msg
	 *            the msg
	 */
	void errorLog(String msg) {
		try {
			getLog().write(
					this.getClass().getName().substring(
							this.getClass().getName().lastIndexOf(".") + 1,
							this.getClass().getName().length())
							+ "." + msg, LoggerUtil.LOG_ERROR);
		} catch (Exception e) {
			System.out.println("Error al escribir el log "
					+ this.getClass().getName() + " MSG: " + msg);
		}
	}

	/**
	 * Debug log.
	 * 
	 * @param msg
	 *            the msg
	 */
	void debugLog(String msg) {
		try {
			getLog().write(
					this.getClass().getName().substring(
							this.getClass().getName().lastIndexOf(".") + 1,
							this.getClass().getName().length())
							+ "." + msg, LoggerUtil.LOG_DEBUG);
		} catch (Exception e) {
			System.out.println("Error al escribir el log "
					+ this.getClass().getName() + e + " MSG: " + msg);
		}
	}

	/**
	 * Gets the log.
	 * 
	 * @return the log
	 */
	LoggerUtil getLog() {
		// The logger is static, so the first instance to log creates it with its own class name
		// and later instances reuse it. If creation fails, null is returned and nothing is cached,
		// so the next call tries again.
		try {
			if (log == null)
				log = new LoggerUtil(initLog(), this.getClass().getName());
			return log;
		} catch (Exception e) {
			System.err.println("Error al crear el log de"
					+ this.getClass().getName() + " Error " + e);
			return null;
		}
	}

	/**
	 * Inits the log.
	 * 
	 * @return the string
	 */
	String initLog() {
		// The JNDI lookup runs only while no logger exists. On failure the error is printed and
		// the field is returned unchanged.
		if (log == null)
			try {
				InitialContext ctx = new InitialContext();
				
				
				fileConfigLog = (String)ctx.lookup("java:comp/env/config/logs");
				
			} catch (Exception e) {
				System.out
						.println("initLog(): ****Error al incializar ReceiveConfig:"
								+ e);
			}
		return fileConfigLog;
	}

	/**
	 * Instantiates a new e mail.
	 * 
	 * @param session
	 *            the session
	 */
	public EMail(Session session) {
		// Exceptions are only logged. If MimeMessage creation fails, mMessage stays null.
		try {
			debugLog("EMail(Session session): Instanciando EMail en base a la SESSION: "
					+ session);
			mSession = session;
			debugLog("EMail(Session session): Creando un nuevo mensaje MimeMessage.");
			mMessage = new MimeMessage(mSession);
		} catch (Exception e) {
			debugLog("EMail(Session session): ****Error en el constructor: "
					+ e);
		}
	}

	/**
	 * Instantiates a new e mail.
	 * 
	 * @param msg
	 *            the msg
	 */
	public EMail(Message msg) {
		debugLog("EMail(Message msg): Instanciando EMail en base a un objeto Message: "
				+ msg);
		mMessage = msg;
	}

	/**
	 * Instantiates a new e mail.
	 * 
	 * @param msg
	 *            the msg
	 */
	public EMail(EMail msg) {
		// The new instance shares the source's Message and BodyHandler objects rather than copies,
		// so changes made through either are seen by both. Asking the source for its ID assigns
		// one if it had none, and both then carry it. mSession is not taken over, and any
		// exception is only logged.
		try {
			debugLog("EMail(EMail msg): Instanciando la clase EMail en base a otro EMail: "
					+ msg);
			debugLog("EMail(EMail msg): Obteniendo el mensaje.");
			mMessage = msg.getMessage();
			debugLog("EMail(EMail msg): Obteniendo el BodyHandler.");
			mBodyHandler = msg.getBodyHandler();
			debugLog("EMail(EMail msg): Obteniendo el MessageID");
			mMessageID = msg.getMessageID();
			debugLog("EMail(EMail msg): ");
		} catch (Exception e) {
			debugLog("EMail(EMail msg): ****Error en el constructor: " + e);
		}
	}

	/**
	 * Instantiates a new e mail.
	 * 
	 * @param session
	 *            the session
	 * @param fromList
	 *            the from list
	 * @throws EMailException
	 *             the e mail exception
	 */
	public EMail(Session session, String fromList) throws EMailException {
		// Only From is set. The subject becomes "Sin Asunto" and the body is passed as null with
		// text/plain.
		this(session, fromList, null, null, null, null, null);
	}

	/**
	 * Instantiates a new e mail.
	 * 
	 * @param session
	 *            the session
	 * @param fromList
	 *            the from list
	 * @param toList
	 *            the to list
	 * @param ccList
	 *            the cc list
	 * @param bccList
	 *            the bcc list
	 * @param subject
	 *            the subject
	 * @param body
	 *            the body
	 * @throws EMailException
	 *             the e mail exception
	 */
	public EMail(Session session, String fromList, String toList,
			String ccList, String bccList, String subject, String body)
			throws EMailException {
		// Por defecto, se tratara de enviar un mensaje de TextPlain.
		this(session, fromList, toList, ccList, bccList, subject, body, "text/plain");
	}

	/**
	 * Instantiates a new e mail.
	 * 
	 * @param session
	 *            the session
	 * @param fromList
	 *            the from list
	 * @param toList
	 *            the to list
	 * @param ccList
	 *            the cc list
	 * @param bccList
	 *            the bcc list
	 * @param subject
	 *            the subject
	 * @param body
	 *            the body
	 * @param contentType
	 *            the content type
	 * @throws EMailException
	 *             the e mail exception
	 */
	public EMail(Session session, String fromList, String toList,
			String ccList, String bccList, String subject, String body,
			String contentType) throws EMailException {
		// Fields are filled in this order. Null or blank address lists are skipped by the add
		// methods, and a blank subject becomes "Sin Asunto". Only MessagingException is converted
		// here; setContent reports EMailException, which passes through without this log line.
		try {
			debugLog("EMail(session,fromList,toList,ccList,bccList,subject,body,contentType) Instanciando EMail en base a:");
			debugLog("EMail(session,fromList,toList,ccList,bccList,subject,body,contentType) session: "
					+ session);
			mSession = session;
			mMessage = new MimeMessage(session);
			debugLog("EMail(session,fromList,toList,ccList,bccList,subject,body,contentType) fromList: "
					+ fromList);
			addFrom(fromList);
			debugLog("EMail(session,fromList,toList,ccList,bccList,subject,body,contentType) toList: "
					+ toList);
			addToRecipients(toList);
			debugLog("EMail(session,fromList,toList,ccList,bccList,subject,body,contentType) ccList: "
					+ ccList);
			addCcRecipients(ccList);
			debugLog("EMail(session,fromList,toList,ccList,bccList,subject,body,contentType) bccList: "
					+ bccList);
			addBccRecipients(bccList);
			debugLog("EMail(session,fromList,toList,ccList,bccList,subject,body,contentType) subject: "
					+ subject);
			setSubject(subject);
			debugLog("EMail(session,fromList,toList,ccList,bccList,subject,body,contentType) body: "
					+ body);
			debugLog("EMail(session,fromList,toList,ccList,bccList,subject,body,contentType) contentType: "
					+ contentType);
			setContent(body, contentType);

			debugLog("EMail(session,fromList,toList,ccList,bccList,subject,body,contentType)");
		} catch (MessagingException e) {
			debugLog("EMail(session,fromList,toList,ccList,bccList,subject,body,contentType): ****Error en el constructor:"
					+ e);
			throw new EMailException("Error al construir el objeto EMail: "
					+ e.toString());
		}
	}

	/**
	 * Instantiates a new e mail.
	 * 
	 * @param msg
	 *            the msg
	 * @param id
	 *            the id
	 */
	protected EMail(Message msg, int id) {
		// A positive id keeps getMessageID from drawing on the shared counter.
		debugLog("EMail(Message msg, int id): Instanciando EMail en base a:");
		debugLog("EMail(Message msg, int id): Message:" + msg);
		mMessage = msg;
		debugLog("EMail(Message msg, int id): mMessageID:" + id);
		mMessageID = id;
	}

	/**
	 * Gets the messageID.
	 * 
	 * @return the messageID
	 */
	public int getMessageID() {
		debugLog("getMessageID(): Obteniendo el ID del mensaje.");
		// IDs are assigned lazily. Any value of zero or below counts as unassigned and takes the
		// next value of the static counter. Once assigned, the same ID is returned on every later
		// call.
		if (mMessageID <= 0) {
			mMessageID = sCounter++;
			debugLog("getMessageID(): No tiene ID; es asignado uno.");
		}
		debugLog("getMessageID(): Retornando el valor de ID:" + mMessageID);
		return mMessageID;
	}

	/**
	 * Gets the message uid.
	 * 
	 * @return the message uid
	 * @throws EMailException
	 *             the e mail exception
	 */
	public String getMessageUID() throws EMailException {
		// All Message-ID header values are concatenated without a separator. When the header is
		// absent, getHeader returns null and the resulting exception surfaces as EMailException.
		String uid = "";
		try {
			debugLog("getMessageUID(): Obteniendo el UID del mensaje.");
			String arrUid[] = mMessage.getHeader("Message-ID");
			debugLog("getMessageUID(): UID del mensaje: " + arrUid);
			for (int i = 0; i < arrUid.length; i++)
				uid += arrUid[i];
		} catch (Exception e) {
			debugLog("getMessageUID(): ***Error al obtener el UID: " + e);
			throw new EMailException(
					"Error al obtener el UID correspondiente al mensaje: "
							+ e.toString());
		}
		debugLog("getMessageUID(): Retornando el valor UID:" + uid);
		return uid;
	}

	/**
	 * Gets the all headers.
	 * 
	 * @return the all headers
	 */
	public Header[] getAllHeaders() {
		try {
			debugLog("getAllHeaders(): Obteniendo las cabeceras del mensaje.");
			Enumeration enumMessage = mMessage.getAllHeaders();
			List<Header> headers = new ArrayList<Header>();
			debugLog("getAllHeaders(): Adjuntando cabeceras.");
			while (enumMessage.hasMoreElements())
				headers.add((Header) enumMessage.nextElement());
			debugLog("getAllHeaders(): Convirtiendo cabeceras a Header[].");
			Header headArr[] = new Header[headers.size()];
			debugLog("getAllHeaders(): Adjuntando cabeceras.");
			headers.toArray(headArr);
			debugLog("getAllHeaders(): Retornando cabeceras:" + headArr);
			return headArr;
		} catch (MessagingException e) {
			debugLog("getAllHeaders(): ****Error al obtener las cabeceras: "
					+ e);
			return new Header[0];
		}
	}

	/**
	 * Gets the all recipients.
	 * 
	 * @return the all recipients
	 * @throws EMailException
	 *             the e mail exception
	 */
	public Address[] getAllRecipients() throws EMailException {
		try {
			debugLog("getAllRecipients(): Obteniendo los destinatarios.");
			return mMessage.getAllRecipients();
		} catch (MessagingException e) {
			debugLog("getAllRecipients(): ****Error al obtener los destinatarios.");
			throw new EMailException(
					"Error al obtener todos los receptores: " + e.toString());
		}
	}

	/**
	 * Gets the flags.
	 * 
	 * @return the flags
	 * @throws EMailException
	 *             the e mail exception
	 */
	public Flags getFlags() throws EMailException {
		try {
			debugLog("getFlags(): Retornando todos los Flags asociados al Mail.");
			return mMessage.getFlags();
		} catch (MessagingException e) {
			debugLog("getFlags(): ****Error al obtener los Flags asociados al Mail.");
			throw new EMailException("Error al obtener Flags: " + e.toString());
		}
	}

	/**
	 * Gets the content type.
	 * 
	 * @return the content type
	 * @throws EMailException
	 *             the e mail exception
	 */
	public String getContentType() throws EMailException {
		try {
			debugLog("getContentType(): Obteniendo el tipo de contenido para el mensaje: "
					+ mMessage.getContentType());
			return mMessage.getContentType();
		} catch (MessagingException e) {
			debugLog("getContentType(): ****Error al obtener el tipo de contenido del mensaje: "
					+ e);
			throw new EMailException(
					"Error al obtener el tipo de contenido del mensaje: "
							+ e.toString());
		}
	}

	/**
	 * Checks if is recent.
	 * 
	 * @return true, if is recent
	 */
	public boolean isRecent() {
		try {
			debugLog("isRecent(): Comprobando flag RECENT.");
			// A getFlags failure and null flags both count as not recent. isSeen and isDeleted
			// apply the same rule.
			Flags f = getFlags();
			if ((f != null) &&

			f.contains(Flags.Flag.RECENT)) {
				debugLog("isRecent(): RECENT:true");
				return true;
			} else {
				debugLog("isRecent(): RECENT:false");
				return false;
			}
		} catch (Exception e) {
			debugLog("isRecent(): ****Error al comprobar flag RECENT: " + e);
			return false;
		}
	}

	/**
	 * Checks if is seen.
	 * 
	 * @return true, if is seen
	 */
	public boolean isSeen() {
		try {
			Flags f = getFlags();
			if ((f != null) && f.contains(Flags.Flag.SEEN))
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Checks if is priority high.
	 * 
	 * @return true, if is priority high
	 */
	public boolean isPriorityHigh() {
		// Only the first X-Priority value is read. It counts as high when it contains "high" in
		// any case or equals exactly "1". So "1 (Highest)" and "2 (High)" are high, while "3
		// (Normal)" is not, and a missing header is not.
		try {
			String[] priority = mMessage.getHeader("X-Priority");
			if (priority != null) {
				debugLog("isPriorityHigh(): Verificando la prioridad del mensaje.");
				if (priority[0].toLowerCase().indexOf("high") != -1) {
					debugLog("isPriorityHigh(): La prioridad del mensaje es Alta.");
					return true;
				}
				if (priority[0].equals("1")) {
					debugLog("isPriorityHigh(): La prioridad del mensaje es Alta.");
					return true;
				}
			}
		} catch (Exception e) {
			debugLog("isPriorityHigh(): ****Error al verificar la prioridad del mensaje: "
					+ e);
		}
		debugLog("isPriorityHigh():  La prioridad del mensaje NO es Alta.");
		return false;
	}

	/**
	 * Checks if is deleted.
	 * 
	 * @return true, if is deleted
	 */
	public boolean isDeleted() {
		try {
			debugLog("isDeleted(): Verificando si el mensaje de correo ha sido marcado para borrar.");
			Flags f = getFlags();
			if ((f != null) && f.contains(Flags.Flag.DELETED)) {
				debugLog("isDeleted(): El mensaje de correo SI ha sido marcado para borrar.");
				return true;
			} else {
				debugLog("isDeleted(): El mensaje de correo NO ha sido marcado para borrar.");
				return false;
			}
		} catch (Exception e) {
			debugLog("isDeleted(): ****Error al verificar si el mensaje ha sido marcado para borrar: "
					+ e);
			return false;
		}
	}

	/**
	 * Checks if is user blind carbon copied.
	 * 
	 * @param user
	 *            the user
	 * @return true, if is user blind carbon copied
	 */
	public boolean isUserBlindCarbonCopied(String user) {
		// This is a plain substring search in the formatted Bcc string, not a match per address. A
		// user text that is part of a longer address or of a display name also matches.
		return getBcc().indexOf(user) != -1;
	}

	/**
	 * Gets the to.
	 * 
	 * @return the to
	 */
	public String getTo() {
		try {
			debugLog("getTo(): Obteniendo destinatario mensaje: "
					+ mMessage.getRecipients(Message.RecipientType.TO));
			return formatAddresses(mMessage
					.getRecipients(Message.RecipientType.TO));
		} catch (MessagingException e) {
			debugLog("getTo(): ****Error al obtener el destinatario del mensaje: "
					+ e);
			return "";
		}
	}

	/**
	 * Gets the from.
	 * 
	 * @return the from
	 */
	public String getFrom() {
		try {
			debugLog("getFrom(): Obteniendo emisor del mensaje: "
					+ formatAddresses(mMessage.getFrom()) + "");
			return formatAddresses(mMessage.getFrom());
		} catch (MessagingException e) {
			debugLog("getFrom(): ****Error al obtener el emisor del mensaje: "
					+ e);
			return "";
		}
	}

	/**
	 * Gets the bcc.
	 * 
	 * @return the bcc
	 */
	public String getBcc() {
		try {
			debugLog("getBcc(): Obteniendo bcc: "
					+ mMessage.getRecipients(Message.RecipientType.BCC) + "");
			return formatAddresses(mMessage
					.getRecipients(Message.RecipientType.BCC));
		} catch (MessagingException e) {
			debugLog("getBcc(): ****Error al obtener el Bcc: " + e);
			return "";
		}
	}

	/**
	 * Gets the cc.
	 * 
	 * @return the cc
	 */
	public String getCc() {
		try {
			debugLog("getCc(): Obteniendo el CC: "
					+ mMessage.getRecipients(Message.RecipientType.CC) + "");
			return formatAddresses(mMessage
					.getRecipients(Message.RecipientType.CC));
		} catch (MessagingException e) {
			debugLog("getCc(): ****Error al obtener el CC: " + e);
			return "";
		}
	}

	/**
	 * Gets the reply to.
	 * 
	 * @return the reply to
	 */
	public String getReplyTo() {
		try {
			debugLog("getReplyTo() Obteninendo replicas: " + mMessage.getReplyTo()
					+ "");
			return formatAddresses(mMessage.getReplyTo());
		} catch (MessagingException e) {
			debugLog("getReplyTo() ****Error al obtener las replicas: " + e);
			// On error the From addresses stand in for Reply-To.
			return getFrom();
		}
	}

	/**
	 * Obtiene la fecha de recepcion o, en su defecto, de envio del mensaje,
	 * en formato dd/MM/yyyy, HH:mm:ss
	 * 
	 * @return the date
	 */
	public String getDate() {
		try {
			debugLog("getDate(): Obteniendo la fecha en la que el mensaje fue enviado.");
			debugLog("getDate(): Estableciendo los locales a: es/ES");
			Locale miLocale = new Locale("es", "ES");
			debugLog("getDate(): Estableciendo el formato de la fecha a: dd/MM/yyyy, HH:mm:ss");
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss",
					miLocale);
			Date date;
			// The received date takes precedence. The sent date is used only when no received date
			// exists, and "" when neither does. The pattern gives day/month/four-digit year, a
			// comma, then 24-hour time.
			if ((date = mMessage.getReceivedDate()) != null) {
				debugLog("getDate(): Fecha en la cual fue recibido el mensaje: "
						+ df.format(date));
				return (df.format(date));
			}
			if ((date = mMessage.getSentDate()) != null) {
				debugLog("getDate(): Fecha en la cual fue enviado el mensaje: "
						+ df.format(date));
				return (df.format(date));
			} else {
				debugLog("getDate(): Fecha no encontrada");
				return "";
			}
		} catch (MessagingException e) {
			debugLog("getDate(): ****Error al obtener las fechas del mensaje: "
					+ e);
			return "";
		}
	}

	/**
	 * Gets the received date.
	 * 
	 * @return the received date
	 */
	public String getReceivedDate() {
		// Unlike getDate, this and getSentDate return Date.toString() in its default form, not
		// dd/MM/yyyy.
		try {
			debugLog("getReceivedDate(): Obteniendo la fecha del campo ReceivedDate.");
			if (hasReceivedDate()) {
				debugLog("getReceivedDate(): Fecha:"
						+ mMessage.getReceivedDate().toString());
				return mMessage.getReceivedDate().toString();
			} else {
				debugLog("getReceivedDate(): Fecha Vacia.");
				return "";
			}
		} catch (MessagingException e) {
			debugLog("getReceivedDate(): ****Error al obtener la fecha: " + e);
			return "";
		}
	}

	/**
	 * Gets the sent date.
	 * 
	 * @return the sent date
	 */
	public String getSentDate() {
		try {
			debugLog("getSentDate() Obteniendo la fecha en la que se envio el mensaje.");
			if (hasSentDate()) {
				debugLog("getSentDate() Fecha:"
						+ mMessage.getSentDate().toString());
				return mMessage.getSentDate().toString();
			} else {
				debugLog("getSentDate() No se encontro fecha.");
				return "";
			}
		} catch (MessagingException e) {
			debugLog("getSentDate() : ****Error al obtener la fecha: " + e);
			return "";
		}
	}

	/**
	 * Obtiene el asunto del mensaje. En caso de no tener asunto, devuelve
	 * "No Subject"
	 * 
	 * @return the subject
	 */
	public String getSubject() {
		try {
			debugLog("getSubject(): Obteniendo el asunto del mensaje.");
			// Only a null subject yields "No Subject"; an empty subject is returned as is. A
			// subject written through setSubject is never null.
			if (hasSubject()) {
				debugLog("getSubject(): Asunto: " + mMessage.getSubject() + "");
				return mMessage.getSubject();
			} else {
				debugLog("getSubject(): No Subject");
				return "No Subject";
			}
		} catch (MessagingException e) {
			return "No Subject";
		}
	}

	/**
	 * Gets the body handler.
	 * 
	 * @return the body handler
	 * @throws EMailException
	 *             the e mail exception
	 */
	public BodyHandler getBodyHandler() throws EMailException {
		// If a BodyHandler is not already set up
		if (mBodyHandler == null)
			mBodyHandler = new BodyHandler(this);
		// Created on first use and kept, so later calls, and copies made with EMail(EMail), share
		// the same handler.
		return (mBodyHandler);
	}

	/**
	 * Gets the content.
	 * 
	 * @return the content
	 */
	public String getContent() {
		try {
			debugLog("getContent(): Obteniendo el body del mensaje en caso de ser texto plano.");
			debugLog("getContent(): Contenido del mensaje: "
					+ getBodyHandler().toString());
			// The body text is whatever the handler's toString gives. Both calls reach the same
			// cached handler, and EMailException yields "".
			return getBodyHandler().toString();
		} catch (EMailException e) {
			debugLog("getContent(): ****Error al obtener el contenido del mensaje: "
					+ e);
			return "";
		}
	}

	/**
	 * Checks for attachments.
	 * 
	 * @return true, if successful
	 */
	public boolean hasAttachments() {
		// unseen is true only when SEEN was not set on entry, and it alone decides whether the
		// finally block clears SEEN.
		boolean unseen = true;
		debugLog("hasAttachments(): Verificando si el Mail contiene ficheros Attach.");
		if (isSeen()) {
			debugLog("hasAttachments(): El Mail no contiene ficheros Attach.");
			unseen = false;
		}
		// If the message was unseen on entry, the finally block clears SEEN again, because reading
		// the body through the BodyHandler can set SEEN on stores that mark a message read when
		// its content is fetched. Asking about attachments then leaves the read state as it was. A
		// message that was already seen is left alone.
		try {
			debugLog("hasAttachments(): Tiene Attachs?: "
					+ getBodyHandler().hasAttachments());
			return getBodyHandler().hasAttachments();
		} catch (EMailException e) {
			debugLog("hasAttachments(): ****Error al verificar si mail contiene Attachs: "
					+ e);
			return false;
		} finally {
			if (unseen)
				setFlag(Flags.Flag.SEEN, false);
		}
	}

	/**
	 * Sets the flag.
	 * 
	 * @param f
	 *            the f
	 * @param value
	 *            the value
	 */
	public void setFlag(Flags.Flag f, boolean value) {
		try {
			debugLog("setFlag(Flags.Flag f, boolean value): Asignando un nuevo Flag al mail: "
					+ f);
			mMessage.setFlag(f, value);
		} catch (Exception e) {
			debugLog("setFlag(Flags.Flag f, boolean value): ****Error al asignar un nuevo Flag al mail: "
					+ e);
		}
	}

	/**
	 * Checks for bcc.
	 * 
	 * @return true, if successful
	 */
	public boolean hasBcc() {
		try {
			debugLog("hasBcc(): Verificando si el mensaje tiene BCC: "
					+ mMessage.getRecipients(Message.RecipientType.BCC));
			// True only when the header yields a non-null array, and any exception gives false.
			// hasCc, hasTo and hasFrom work the same way.
			return (mMessage.getRecipients(Message.RecipientType.BCC) != null);
		} catch (Exception e) {
			debugLog("hasBcc(): ****Error al verificar si el mensaje tiene BCC: "
					+ e);
			return false;
		}
	}

	/**
	 * Checks for cc.
	 * 
	 * @return true, if successful
	 */
	public boolean hasCc() {
		try {
			debugLog("hasCc(): Verificando si el mensaje tiene CC: "
					+ mMessage.getRecipients(Message.RecipientType.CC));
			return (mMessage.getRecipients(Message.RecipientType.CC) != null);
		} catch (Exception e) {
			debugLog("hasCc(): ****Error al verificar si el mensaje tiene CC: "
					+ e);
			return false;
		}
	}

	/**
	 * Checks for date.
	 * 
	 * @return true, if successful
	 */
	public boolean hasDate() {
		try {
			debugLog("hasDate(): Verificando si el mensaje tiene campo referente a la fecha Send o Received: "
					+ hasSentDate() + "/" + hasReceivedDate());
			// Either date is enough. The helpers already turn their own errors into false.
			return (hasSentDate() || hasReceivedDate());
		} catch (Exception e) {
			debugLog("hasDate(): ****Error al verificar si el mensaje tiene campo referente a la fecha Send o Received: "
					+ e);
			return false;
		}

	}

	/**
	 * Checks for from.
	 * 
	 * @return true, if successful
	 */
	public boolean hasFrom() {
		try {
			debugLog("hasFrom(): Verificando si el mensaje tiene FROM: "
					+ mMessage.getFrom());
			return (mMessage.getFrom() != null);
		} catch (Exception e) {
			debugLog("hasFrom(): ****Error al verificar si el mensaje tiene FROM: "
					+ e);
			return false;
		}
	}

	/**
	 * Checks for mime type.
	 * 
	 * @param mimeType
	 *            the mime type
	 * @return true, if successful
	 */
	public boolean hasMimeType(String mimeType) {
		try {
			debugLog("hasMimeType(String mimeType): Verificando si el mensaje es de tipo Mime: "
					+ mMessage.isMimeType(mimeType) + "");
			return mMessage.isMimeType(mimeType);
		} catch (Exception e) {
			debugLog("hasMimeType(String mimeType): ****Error al verificar si el mensaje es de tipo Mime: "
					+ e);
			return false;
		}
	}

	/**
	 * Checks for received date.
	 * 
	 * @return true, if successful
	 */
	public boolean hasReceivedDate() {
		try {
			debugLog("hasReceivedDate(): Verificando si el mensaje tiene fecha Received: "
					+ mMessage.getReceivedDate() + "");
			return (mMessage.getReceivedDate() != null);
		} catch (Exception e) {
			debugLog("hasReceivedDate(): ***Error al verificar si el mensaje tiene fecha Received: "
					+ e);
			return false;
		}
	}

	/**
	 * Checks for sent date.
	 * 
	 * @return true, if successful
	 */
	public boolean hasSentDate() {
		try {
			debugLog("hasSentDate(): Verificando si el mensaje tiene fecha Sent: "
					+ mMessage.getSentDate() + "");
			return (mMessage.getSentDate() != null);
		} catch (Exception e) {
			debugLog("hasSentDate(): ****Error al verificar si el mensaje tiene fecha Sent: "
					+ e);
			return false;
		}
	}

	/**
	 * Checks for subject.
	 * 
	 * @return true, if successful
	 */
	public boolean hasSubject() {
		try {
			debugLog("hasSubject(): Verificando si el mensaje tiene asunto: "
					+ mMessage.getSubject() + "");
			return (mMessage.getSubject() != null);
		} catch (Exception e) {
			debugLog("hasSubject(): ****Error al verificar si el mensaje tiene asunto: "
					+ e);
			return false;
		}
	}

	/**
	 * Checks for to.
	 * 
	 * @return true, if successful
	 */
	public boolean hasTo() {
		try {
			debugLog("hasTo(): Verificando TO: "
					+ mMessage.getRecipients(Message.RecipientType.TO) + "");
			return (mMessage.getRecipients(Message.RecipientType.TO) != null);
		} catch (Exception e) {
			debugLog("hasTo(): ***Error al obtener TO: " + e);
			return false;
		}
	}

	public void addHeader(String key, String value) throws EMailException {
		try {
			debugLog("addHeader(String key, String value): Clave/Valor: " + key
					+ "/" + value);
			mMessage.addHeader(key, value);
		} catch (Exception e) {
			debugLog("addHeader(String key, String value): ****Error al asignar Header: "
					+ e);
			throw new EMailException("Error al asignar la cabecera " + key
					+ " con valor " + value + ": " + e.toString());
		}
	}

	/**
	 * Gets the attachments.
	 * 
	 * @return the attachments
	 * @throws EMailException
	 *             the e mail exception
	 */
	// Attachments
	public Attachment[] getAttachments() throws EMailException {
		debugLog("getAttachments(): Obteniendo los Attachments.");
		return getBodyHandler().getAttachments();
	}

	/**
	 * Gets the attachment.
	 * 
	 * @param id
	 *            the id
	 * @return the attachment
	 * @throws EMailException
	 *             the e mail exception
	 */
	public Attachment getAttachment(int id) throws EMailException {
		debugLog("getAttachment(int id): " + id);
		return getBodyHandler().getAttachment(id);
	}

	/**
	 * Gets the attachment.
	 * 
	 * @param name
	 *            the name
	 * @return the attachment
	 * @throws EMailException
	 *             the e mail exception
	 */
	public Attachment getAttachment(String name) throws EMailException {
		debugLog("getAttachment(String name): " + name);
		return getBodyHandler().getAttachment(name);
	}

	/**
	 * Adds the attachment.
	 * 
	 * @param attachment
	 *            the attachment
	 * @throws EMailException
	 *             the e mail exception
	 */
	public void addAttachment(Attachment attachment) throws EMailException {
		getBodyHandler().addAttachment(attachment);
	}

	/**
	 * Removes the attachment.
	 * 
	 * @param id
	 *            the id
	 * @throws EMailException
	 *             the e mail exception
	 */
	public void removeAttachment(int id) throws EMailException {
		debugLog("removeAttachment(int id).");
		getBodyHandler().removeAttachment(id);
	}

	/**
	 * Removes the attachment.
	 * 
	 * @param filename
	 *            the filename
	 * @throws EMailException
	 *             the e mail exception
	 */
	public void removeAttachment(String filename) throws EMailException {
		debugLog("removeAttachment(String filename).");
		getBodyHandler().removeAttachment(filename);
	}

	/**
	 * Removes the attachments.
	 * 
	 * @throws EMailException
	 *             the e mail exception
	 */
	public void removeAttachments() throws EMailException {
		debugLog("removeAttachments().");
		getBodyHandler().removeAttachments();
	}

	/**
	 * Delete.
	 */
	// Flags
	public void delete() {
		debugLog("delete(): DELETE.");
		// Only the DELETED flag is set. The message leaves its folder only when the store expunges
		// it.
		setFlag(Flags.Flag.DELETED, true);
	}

	/**
	 * To string.
	 * 
	 * @return the string
	 */
	@Override
	public String toString() {
		// getMessageID assigns an ID here if none exists yet, so printing a message fixes its ID.
		try {
			debugLog("toString() Asunto del mensaje Message: " + getSubject()
					+ ", Id: " + getMessageID());
			return ((new StringBuffer(25)).append("Message: ")
					.append(getSubject()).append(", Id: ")
					.append(getMessageID())).toString();
		} catch (Exception e) {
			debugLog("");
			return super.toString();
		}
	}

	/**
	 * Adds the from.
	 * 
	 * @param fromList
	 *            the from list
	 * @throws MessagingException
	 *             the messaging exception
	 */
	// Setters
	public void addFrom(String fromList) throws MessagingException {
		debugLog("addFrom(String fromList): Adjuntando FROM: " + fromList);
		// Null or blank lists are ignored. Otherwise the parsed addresses are appended to any
		// existing From entries rather than replacing them. The To, Cc and Bcc add methods below
		// follow the same rule.
		if ((fromList != null) && (fromList.trim().length() > 0)) {
			debugLog("");
			mMessage.addFrom(EMailUtils.parseAddresses(fromList));
		}
	}

	/**
	 * Adds the to recipients.
	 * 
	 * @param toList
	 *            the to list
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void addToRecipients(String toList) throws MessagingException {
		debugLog("addToRecipients(String toList): Asignando TO:" + toList);
		if ((toList != null) && (toList.trim().length() > 0)) {
			debugLog("");
			mMessage.addRecipients(Message.RecipientType.TO,
					EMailUtils.parseAddresses(toList));
		}
	}

	/**
	 * Adds the cc recipients.
	 * 
	 * @param ccList
	 *            the cc list
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void addCcRecipients(String ccList) throws MessagingException {
		debugLog("addCcRecipients(String ccList): Asignando CC: " + ccList);
		if ((ccList != null) && (ccList.trim().length() > 0)) {
			debugLog("");
			mMessage.addRecipients(Message.RecipientType.CC,
					EMailUtils.parseAddresses(ccList));
		}
	}

	/**
	 * Adds the bcc recipients.
	 * 
	 * @param bccList
	 *            the bcc list
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void addBccRecipients(String bccList) throws MessagingException {
		debugLog("addBccRecipients(String bccList): A\ufffdadiendo Bcc: " + bccList);
		if ((bccList != null) && (bccList.trim().length() > 0)) {
			debugLog("");
			mMessage.addRecipients(Message.RecipientType.BCC,
					EMailUtils.parseAddresses(bccList));
		}
	}

	/**
	 * Sets the from.
	 * 
	 * @param fromList
	 *            the from list
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void setFrom(String fromList) throws MessagingException {
		debugLog("setFrom(String fromList): Asignando FROM: " + fromList);
		// Only the first parsed address becomes From. When parsing yields null, From is cleared.
		EMailAddress[] addr = EMailUtils.parseAddresses(fromList);
		if (addr != null)
			mMessage.setFrom(addr[0]);
		else
			mMessage.setFrom(null);
	}

	/**
	 * Sets the to recipients.
	 * 
	 * @param toList
	 *            the to list
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void setToRecipients(String toList) throws MessagingException {
		debugLog("setToRecipients(String toList): Asignando TO: " + toList);
		// Replaces all To recipients, unlike addToRecipients, which appends. The Cc and Bcc
		// setters below do the same for their types.
		mMessage.setRecipients(Message.RecipientType.TO,
				EMailUtils.parseAddresses(toList));
	}

	/**
	 * Sets the cc recipients.
	 * 
	 * @param ccList
	 *            the cc list
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void setCcRecipients(String ccList) throws MessagingException {
		debugLog("setCcRecipients(String ccList): Asignando CC: " + ccList);
		mMessage.setRecipients(Message.RecipientType.CC,
				EMailUtils.parseAddresses(ccList));
	}

	/**
	 * Sets the bcc recipients.
	 * 
	 * @param bccList
	 *            the bcc list
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void setBccRecipients(String bccList) throws MessagingException {
		debugLog("setBccRecipients(String bccList): Asignando Bcc: " + bccList);
		mMessage.setRecipients(Message.RecipientType.BCC,
				EMailUtils.parseAddresses(bccList));
	}

	/**
	 * Sets the subject.
	 * 
	 * @param subject
	 *            the subject
	 * @throws MessagingException
	 *             the messaging exception
	 */
	public void setSubject(String subject) throws MessagingException {
		debugLog("setSubject(String subject): Asignando asunto al mensaje.");
		// Null, empty or whitespace-only subjects are replaced by "Sin Asunto". Other subjects are
		// stored untrimmed.
		if ((subject != null) && (subject.trim().length() > 0)) {
			debugLog("setSubject(String subject): " + subject);
			mMessage.setSubject(subject);
		} else {
			debugLog("setSubject(String subject): Sin Asunto");
			mMessage.setSubject("Sin Asunto");
		}
	}

	/**
	 * Sets the content.
	 * 
	 * @param body
	 *            the body
	 * @param contentType
	 *            the content type
	 * @throws EMailException
	 *             the e mail exception
	 */
	public void setContent(String body, String contentType)
			throws EMailException {
		debugLog("setContent(String body, String contentType): Asignando contenido al mensaje: "
				+ body + "/" + contentType);
		getBodyHandler().setContent(body, contentType);
	}

	/**
	 * Gets the message.
	 * 
	 * @return the message
	 */
	public Message getMessage() {
		debugLog("getMessage(): Obteniendo el mensaje: " + mMessage);
		return mMessage;
	}

	/**
	 * Format addresses.
	 * 
	 * @param addrs
	 *            the addrs
	 * @return the string
	 */
	protected String formatAddresses(Address[] addrs) {
		// Null gives "". Each address is followed by ", " and the last separator is cut off, so
		// addresses A and B give "A, B". An empty array never appends a separator and returns the
		// empty buffer.
		if (addrs == null) {
			debugLog("formatAddresses(Address[] addrs): ");
			return "";
		}
		debugLog("formatAddresses(Address[] addrs): ");
		StringBuffer strBuf = new StringBuffer(100);
		for (int i = 0; i < addrs.length; i++) {
			debugLog("formatAddresses(Address[] addrs): Add las direcciones al buffer.");
			appendDisplayAddress(addrs[i], strBuf);
			debugLog("formatAddresses(Address[] addrs): Separando direcciones por comas.");
			strBuf.append(", ");
		}
		String addr = strBuf.toString();
		if (addr.endsWith(", ")) {
			debugLog("formatAddresses(Address[] addrs): "
					+ addr.substring(0, addr.lastIndexOf(", ")));
			return (addr.substring(0, addr.lastIndexOf(", ")));
		}
		debugLog("formatAddresses(Address[] addrs): " + addr);
		return addr;
	}

	/**
	 * Append display address.
	 * 
	 * @param a
	 *            the a
	 * @param addrBuf
	 *            the addr buf
	 */
	protected void appendDisplayAddress(Address a, StringBuffer addrBuf) {
		String pers = null, addr = null;
		// Only an InternetAddress with a personal name uses the name form, with angle brackets
		// written as HTML entities: personal P and address A give "P &lt;A&gt;". All other
		// addresses use their toString.
		if ((a instanceof InternetAddress)
				&& ((pers = ((InternetAddress) a).getPersonal()) != null)) {
			addrBuf.append(pers).append(" ").append("&lt;")
					.append(((InternetAddress) a).getAddress())
					.append("&gt;");
			debugLog("appendDisplayAddress(Address a, StringBuffer addrBuf): "
					+ addrBuf);
		} else {
			debugLog("appendDisplayAddress(Address a, StringBuffer addrBuf): "
					+ a.toString());
			addrBuf.append(a.toString());
		}
	}

	/**
	 * Sets the request ack.
	 * 
	 * @param mailAddress
	 *            the new request ack
	 */
	public void setRequestACK(String mailAddress) {
		try {
			infoLog("setRequestACK(String mailAddress): Marcando solicitud de acuse de recibo para la direccion: "
					+ mailAddress);
			// Failures are only logged. The header is appended, so repeated calls add repeated
			// Disposition-notification-to headers.
			addHeader("Disposition-notification-to", mailAddress);
		} catch (Exception e) {
			debugLog("setRequestACK(String mailAddress): ****Error al marcar la solicitud de acuse de recibo para la direccion: "
					+ mailAddress);
		}
	}

	/**
	 * Checks if is aCK.
	 * 
	 * @return true, if is aCK
	 */
	public boolean isACK() {
		infoLog("isACK(): Verificando si se trata de un ACK (Disposition Notification).");
		String contentType = new String();
		try {
			debugLog("isACK(): Obteniendo el asunto del mensaje.");
			// The check is a case-insensitive substring test, so "multipart/report;
			// report-type=disposition-notification" counts as an ACK. A null content type is not
			// an ACK, and any error returns false.
			contentType = mMessage.getContentType();
			debugLog("isACK(): contentType: " + contentType);
			if (contentType == null)
				contentType = "";
			debugLog("isACK(): Validamos si se trata de un ACK.");
			if (contentType.toUpperCase().indexOf("DISPOSITION-NOTIFICATION") > -1) {
				infoLog("isACK(): ES UN ACK.");
				return true;
			}
		} catch (Exception e) {
			errorLog("isACK(): ****Error al verificar si se trata de un ACK: "
					+ e);
			return false;
		}
		infoLog("isACK(): NO ES UN ACK.");
		return false;
	}

	/**
	 * Check request ack.
	 * 
	 * @return the string
	 */
	public String checkRequestACK() {
		infoLog("checkRequestACK(): Verificando si el mensaje solicita un ACK (Disposition Notification).");
		try {
			debugLog("checkRequestACK(): Obtenemos la totalidad de las cabeceras del mensaje.");
			// getAllHeaders returns an empty array on MessagingException, so a read failure looks
			// the same as no request.
			Header arrHeaders[] = getAllHeaders();
			debugLog("checkRequestACK(): Validamos cabecera por cabera si es una 'Disposition-Notification-To'.");
			for (int i = 0; i < arrHeaders.length; i++) {
				debugLog("checkRequestACK(): Chequeando el valor para: "
						+ arrHeaders[i].getName());
				// Header names are compared case-insensitively and the first matching header's
				// value is returned. Null means either no request or an error.
				if (arrHeaders[i].getName().toUpperCase().equals(
						"DISPOSITION-NOTIFICATION-TO")) {
					infoLog("checkRequestACK(): Se solicita ACK a la direccion: "
							+ arrHeaders[i].getValue());
					return arrHeaders[i].getValue();
				}
			}
		} catch (Exception e) {
			errorLog("checkRequestACK(): ****Error al verificar si el mensaje solicita un ACK: "
					+ e);
			return null;
		}
		infoLog("checkRequestACK(): El mensaje No solicita ningun ACK.");
		return null;
	}

	/**
	 * Gets the conciliate id.
	 * 
	 * @return the conciliate id
	 */
	public String getConciliateId() {
		// Extracts the Message-ID of the original mail from a received disposition notification,
		// so the notification can be matched to what was sent. Any exception, such as a missing
		// label or line end, returns null.
		infoLog("getConciliateId(): Tratandose de un ACK, intentamos obtener el ID del mensaje a conciliar.");
		try {
			debugLog("getConciliateId(): Obteniendo la totalidad de los Attachments.");
			Attachment arrAttachments[] = getAttachments();
			String originalMessageID = null;
			int initIndx;
			int lastIndx;
			// With attachments, the first part whose content type contains
			// DISPOSITION-NOTIFICATION decides the result and ends the loop. If no part matches,
			// the method ends with null. Without attachments, the message's own body is searched
			// instead.
			if (arrAttachments.length > 0) {
				debugLog("getConciliateId(): Recorriendo los Attachments: "
						+ arrAttachments.length);
				for (int i = 0; i < arrAttachments.length; i++) {
					debugLog("getConciliateId(): Verificando el tipo para el ContentType para attach: "
							+ arrAttachments[i].getContentType());
					debugLog("getConciliateId(): Verificando el contenido para el ContentType para attach: "
							+ arrAttachments[i].getContentAsString());
					if (arrAttachments[i].getContentType().toUpperCase()
							.indexOf("TEXT/PLAIN") > -1)
						ackContent = arrAttachments[i].getContentAsString()+'\n';
					if (arrAttachments[i].getContentType().toUpperCase()
							.indexOf("DISPOSITION-NOTIFICATION") > -1) {
						debugLog("getConciliateId(): Se trata de un disposition-notification para attach.");
						Header header = null;
						debugLog("getConciliateId(): Obtenemos la totalidad de sus cabeceras para attach.");
						Enumeration enumHeaders = arrAttachments[i]
								.getBodyPart().getAllHeaders();
						debugLog("getConciliateId(): Tenemos las cabeceras para attach: "
								+ enumHeaders.hasMoreElements());
						while (enumHeaders.hasMoreElements()) {
							header = (Header) enumHeaders.nextElement();
							debugLog("getConciliateId(): Validando el tipo para attach: "
									+ header.getName());
							if (header.getName().toUpperCase().equals(
									"ORIGINAL-MESSAGE-ID")) {
								originalMessageID = header.getValue();
								debugLog("getConciliateId(): Obtenido el ORIGINAL-MESSAGE-ID para attach: "
										+ header.getValue());
								debugLog("getConciliateId(): Reemplazando los caracteres no validos para attach.");
								originalMessageID = originalMessageID.replace('<', ' ');
								originalMessageID = originalMessageID.replace('>', ' ');
								originalMessageID = originalMessageID.trim();
								infoLog("getConciliateId(): ID del correo obtenida para attach: "
										+ originalMessageID);
							}
						}
						debugLog("getConciliateId(): Verificamos en base al SUBSTRING para attach:");
						// The value starts 21 characters after the label: 20 for
						// "ORIGINAL-MESSAGE-ID:" plus the one space after it. lastIndx - 1 ends
						// the value one character before the newline. For "Original-Message-ID:
						// <abc>\r\n" this gives "<abc>", dropping the \r.
						initIndx = arrAttachments[i].getContentAsString()
								.toUpperCase().indexOf("ORIGINAL-MESSAGE-ID:");
						lastIndx = arrAttachments[i].getContentAsString()
								.indexOf("\n", initIndx + 21);
						originalMessageID = arrAttachments[i]
								.getContentAsString().substring(
										initIndx + 21, lastIndx - 1);
						originalMessageID = originalMessageID.replace('<', ' ');
						originalMessageID = originalMessageID.replace('>', ' ');
						originalMessageID = originalMessageID.trim();
						debugLog("getConciliateId(): ID del mensaje original a conciliar para attach: '"
								+ originalMessageID + "'");
						return originalMessageID;
					}
				}
			} else {
				debugLog("getConciliateId(): Verificando el tipo para el ContentType para texto adjunto: "
						+ getContentType());
				debugLog("getConciliateId(): Verificando el contenido para el ContentType para texto adjunto: "
						+ getContent());
				// Only a body whose content type mentions DISPOSITION-NOTIFICATION is parsed. Any
				// other body returns originalMessageID still null.
				if (getContentType().toUpperCase().indexOf(
						"DISPOSITION-NOTIFICATION") > -1) {
					initIndx = getContent().toUpperCase().indexOf(
							"ORIGINAL-MESSAGE-ID:");
					lastIndx = getContent().indexOf("\n", initIndx + 21);
					originalMessageID = getContent().substring(initIndx + 21,
							lastIndx - 1);
					originalMessageID = originalMessageID.replace('<', ' ');
					originalMessageID = originalMessageID.replace('>', ' ');
					originalMessageID = originalMessageID.trim();
					debugLog("getConciliateId(): ID del mensaje original a conciliar para attach: '"
							+ originalMessageID + "'");
				}
				return originalMessageID;
			}
		} catch (Exception e) {
			errorLog("getConciliateId(): ****Error al obtener el ID del mensaje a conciliar: "
					+ e);
			return null;
		}
		infoLog("getConciliateId(): No se ha encontrado el ID del mensaje a conciliar.");
		return null;
	}

	/**
	 * Gets the ack content as string.
	 * 
	 * @return the ack content as string
	 */
	public String getAckContentAsString() {
			// Null until getConciliateId has stored a text/plain attachment. The stored text ends
			// with an added newline.
			return ackContent;
	}

	/**
	 * Attach ack ok.
	 * 
	 * @param fromAddress
	 *            the from address
	 * @param toAddress
	 *            the to address
	 * @param idMsg
	 *            the id msg
	 * @param date
	 *            the date
	 * @throws EMailException
	 *             the e mail exception
	 */
	public void attachAckOK(String fromAddress, String toAddress, String idMsg,
			String date) throws EMailException {
		// Builds a disposition notification reporting successful processing into this message. Any
		// failure is logged and rethrown as EMailException.
		infoLog("attachAckOK(fromAddress,toAddress,idMsg,date): Iniciando el envio de un ACK-OK.");
		try {
			debugLog("attachAckOK(fromAddress,toAddress,idMsg,date): Creando el cuerpo del mensaje.");
			// The multipart/report body is written as plain text around the literal boundary
			// BDGMDNBoundary. The first part is the readable notice and the second holds the
			// machine-readable fields. The closing marker is the boundary followed by "--".
			String text = "--BDGMDNBoundary\n\n";
			text += "The message sent on "
					+ date
					+ " to "
					+ fromAddress
					+ " has been received, the result of the process is: processed. "
					+ "There is no guarantee that the content of the message was syntactically "
					+ "correct, or was received by any application.";
			text += "\n\n--BDGMDNBoundary\nContent-Type: message/disposition-notification\n\n";
			
			// Reporting-UA takes the part of fromAddress after the first '@': "x@y" gives "y;
			// XCEFile". Without an '@', indexOf returns -1, so the whole address is used. A null
			// fromAddress fails here and is rethrown as EMailException.
			String msg = "Reporting-UA: "
				+ fromAddress.substring(fromAddress.indexOf("@") + 1,
							fromAddress.length()) + "; XCEFile"
				+ "\nOriginal-Recipient: rfc822; " + fromAddress
				+ "\nFinal-Recipient: rfc822; " + fromAddress
				+ "\nOriginal-Message-ID: " + idMsg
				+ "\nDisposition: automatic-action/MDN-sent-automatically; processed\n\n";
			
			text += msg + "--BDGMDNBoundary--";
			debugLog("attachAckOK(fromAddress,toAddress,idMsg,date): Contenido del attach: "
					+ text);
			debugLog("attachAckOK(fromAddress,toAddress,idMsg,date): Adjuntando texto al mensaje.");
			mMessage.setText(text);

			debugLog("attachAckOK(fromAddress,toAddress,idMsg,date): Adjuntando Cabecera Multipart/report.");
			// The Boundary parameter in this header has to stay identical to the BDGMDNBoundary
			// markers written into the text above.
			mMessage
					.addHeader(
							"Content-type",
							"Multipart/report; Boundary=BDGMDNBoundary;\r\n report-type=disposition-notification");
		} catch (Exception e) {
			errorLog("attachAckOK(fromAddress,toAddress,idMsg,date): ********Error en el envio del ACK: "
					+ e.toString());
			throw new EMailException("Error en el envio del ACK-OK: "
					+ e.toString());
		}
		infoLog("attachAckOK(fromAddress,toAddress,idMsg,date): ");
	}

	/**
	 * Attach ack no k.
	 * 
	 * @param fromAddress
	 *            the from address
	 * @param toAddress
	 *            the to address
	 * @param idMsg
	 *            the id msg
	 * @param date
	 *            the date
	 * @throws EMailException
	 *             the e mail exception
	 */
	public void attachAckNOK(String fromAddress, String toAddress, String idMsg,
			String date) throws EMailException {
		infoLog("attachAckNOK(fromAddress,toAddress,idMsg,date): Iniciando el envio de un ACK-OK.");
		try {
			debugLog("attachAckNOK(fromAddress,toAddress,idMsg,date): Creando el cuerpo del mensaje.");
			// Same layout as attachAckOK. Only the result phrase and the Disposition line differ,
			// reporting an error instead of a plain processed.
			String text = "--BDGMDNBoundary\n\n";
			text += "The message sent on "
					+ date
					+ " to "
					+ fromAddress
					+ " has been received, the result of the process is: unexpected-processiong-error. "
					+ "There is no guarantee that the content of the message was syntactically "
					+ "correct, or was received by any application.";
			text += "\n\n--BDGMDNBoundary\nContent-Type: message/disposition-notification\n\n";
			debugLog("attachAckNOK(fromAddress,toAddress,idMsg,date): Texto: "
					+ text);

			String msg = "Reporting-UA: "
					+ fromAddress.substring(fromAddress.indexOf("@") + 1,
							fromAddress.length()) + "; XCEFile"
					+ "\nOriginal-Recipient: rfc822; " + fromAddress
					+ "\nFinal-Recipient: rfc822; " + fromAddress
					+ "\nOriginal-Message-ID: " + idMsg
					+ "\nDisposition: automatic-action/MDN-sent-automatically; processed/ error, unexpected-procession-error\n\n";

			text += msg + "--BDGMDNBoundary--";
			debugLog("attachAckNOK(fromAddress,toAddress,idMsg,date): Contenido del attach: "
					+ text);
			debugLog("attachAckNOK(fromAddress,toAddress,idMsg,date): Adjuntando texto al mensaje.");
			mMessage.setText(text);
			
			debugLog("attachAckNOK(fromAddress,toAddress,idMsg,date): Adjuntando Cabecera Multipart/report.");
			mMessage
					.addHeader(
							"Content-type",
							"Multipart/report; Boundary=BDGMDNBoundary;\r\n report-type=disposition-notification");
		} catch (Exception e) {
			errorLog("attachAckNOK(fromAddress,toAddress,idMsg,date): ********Error en el envio del ACK: "
					+ e.toString());
			throw new EMailException(
					"attachAckNOK(fromAddress,toAddress,idMsg,String date): ****Error en el envio del ACK: "
							+ e.toString());
		}
		infoLog("attachAckNOK(fromAddress,toAddress,idMsg,date): ");
	}

	/**
	 * Adds the content message.
	 * 
	 * @param contentType
	 *            the content type
	 * @param contentMsg
	 *            the content msg
	 * @throws EMailException
	 *             the e mail exception
	 */
	public void addContentMessage(String contentType, String contentMsg)
			throws EMailException {
		try {
			debugLog("addContentMessage(String contentType, String contentMsg): Adjuntando Content-type:"
					+ contentType);

			mMessage.addHeader("Content-type", contentType);

			debugLog("addContentMessage(String contentType, String contentMsg): Creando ByteArrayDataSource en base al contenido y al tipo.");

			// The contentType string is used both as the header value and as the data source type.
			// Content-Transfer-Encoding is added after the DataHandler is set, taking the encoding
			// the data source reports. Errors are rethrown as EMailException.
			ByteArrayDataSource ds = new ByteArrayDataSource(contentMsg,
					contentType);

			debugLog("addContentMessage(String contentType, String contentMsg): Asignando DataHandler al mensaje.");
			mMessage.setDataHandler(new DataHandler(ds));

			debugLog("addContentMessage(String contentType, String contentMsg): Adjuntando Content-Transfer-Encoding:"
					+ ds.getTransferEncoding());

			mMessage.addHeader("Content-Transfer-Encoding", ds
					.getTransferEncoding());

		} catch (Exception e) {
			errorLog("addContentMessage(String contentType, String contecnMsg): ****Error al adjuntar el contenido al mensaje: "
					+ e);
			throw new EMailException(
					"addMessageType(String msgType, String contectMsg): ****Error al adjuntar el contenido al mensaje: "
							+ e.toString());
		}
	}

	/**
	 * Adds the message type.
	 * 
	 * @param msgType
	 *            the msg type
	 * @param contentMsg
	 *            the content msg
	 * @throws EMailException
	 *             the e mail exception
	 */
	public void addMessageType(String msgType, String contentMsg)
			throws EMailException {
		try {
			debugLog("addMessageType(String msgType, String contentMsg): Adjuntando MIME-version:1.0");
			// Headers are appended, so calling this again adds a second MIME-version and
			// Content-type. The type is built as "Application/" + msgType: "xml" gives
			// "Application/xml".
			mMessage.addHeader("MIME-version", "1.0");

			debugLog("addMessageType(String msgType, String contentMsg): Adjuntando Content-type:Application/"
					+ msgType);
			mMessage.addHeader("Content-type", "Application/" + msgType);

			debugLog("addMessageType(String msgType, String contentMsg): Creando ByteArrayDataSource en base al contenido y al tipo.");
			ByteArrayDataSource ds = new ByteArrayDataSource(contentMsg,
					"Application/" + msgType);

			debugLog("addMessageType(String msgType, String contentMsg): Asignando DataHandler al mensaje.");
			mMessage.setDataHandler(new DataHandler(ds));

			debugLog("addMessageType(String msgType, String contentMsg): Adjuntando Content-Transfer-Encoding:"
					+ ds.getTransferEncoding());
			mMessage.addHeader("Content-Transfer-Encoding", ds
					.getTransferEncoding());
		} catch (Exception e) {
			errorLog("addMessageType(String msgType, String contectMsg): ****Error al adjuntar un mensaje: "
					+ e);
			throw new EMailException(
					"addMessageType(String msgType, String contectMsg): ****Error al adjuntar un mensaje: "
							+ e.toString());
		}

	}

	/**
	 * Gets the content as string.
	 * 
	 * @return the content as string
	 * @throws EMailException
	 *             the e mail exception
	 */
	public String getContentAsString() throws EMailException {
		InputStreamReader isr = null;
		StringBuffer buf = null;
		try {
			debugLog("getContentAsString(): ");
			debugLog("getContentAsString(): ");
			// InputStreamReader without a charset decodes with the platform default. The stream is
			// read one char at a time until read returns -1.
			isr = new InputStreamReader(mMessage.getDataHandler()
					.getInputStream());

			debugLog("getContentAsString(): ");
			buf = new StringBuffer();

			debugLog("getContentAsString(): ");
			int nextChar;
			while (((nextChar = isr.read()) != -1))
				buf.append((char) nextChar);
		} catch (Exception e) {
			errorLog("getContentAsString(): ****Error al transformar el contenido del mensaje a String: "
					+ e);
			throw new EMailException(
					"getContentAsString(): ****Error al transformar el contenido del mensaje a String: "
							+ e.toString());
		} finally {
			// If getDataHandler fails, isr is still null. The exception from close is swallowed,
			// so the EMailException from the catch is the one that propagates.
			try {
				isr.close();
			} catch (Exception e) {

			}
		}
		return buf.toString();
	}
}// End of EMail
