package es.zenmeto.xcefile.core.email;

/**
 * Interface EMailConstants
 * 
 * Img EMailConstants.java
 * 
 */
public interface EMailConstants {
	
	/**
	 * Espacio en blanco.
	 */
	String SPACE = " ";

	/**
	 * Cadena vac&iacute;a.
	 */
	String EMPTY = "";

	/**
	 * Separador de l&iacute;neas.
	 */
	String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * El tipo MIME de los mensajes de texto plano.
	 */
	String TEXT_MIME_TYPE = "text/plain";

	/**
	 * El tipo MIME de los mensajes de texto html.
	 */
	String HTML_MIME_TYPE = "text/html";

	/**
	 * El tipo MIME de imagen JPG.
	 */
	String JPG_MIME_TYPE = "image/jpg";

	/**
	 * El tipo MIME de imagen JPEG.
	 */
	String JPEG_MIME_TYPE = "image/jpeg";

	/**
	 * El tipo MIME de imagen GIF.
	 */
	String GIF_MIME_TYPE = "image/gif";

	/**
	 * El tipo MIME de imagen BMP.
	 */
	String BMP_MIME_TYPE = "image/bmp";

	/**
	 * El tipo MIME de los mensajes con confirmaci&oacute;n de recepci&oacute;n.
	 */
	String ACK_MIME_TYPE = "message/disposition-notification";
	
	/**
	 * Versi&oacute;n del MIME.
	 */
	String MIME_VERSION = "1.0";

	/**
	 * Identificador del tipo de mensaje plano.
	 */
	int TEXT_PLAIN = 1;
		
	/**
	 * Identificador del tipo de mensaje html.
	 */
	int TEXT_HTML = 2;

	/**
	 * Identificador del tipo de mensaje imagen.
	 */
	int IMAGE = 3;
	
	/**
	 * Identificador para el car&aacute;cter <b>Quote</b>.
	 */
	String QUOTE = "\"";
		
	/**
	 * M&eacute;todo de ordenaci&oacute;n por asunto del mensaje.
	 */
	int SORT_BY_SUBJECT = 2;

	/**
	 * M&eacute;todo de ordenaci&oacute;n por remitente del mensaje.
	 */
	int SORT_BY_FROM = 1;

	/**
	 * M&eacute;todo de ordenaci&oacute;n por fecha de recepci&oacute;n del 
	 * mensaje.
	 */
	int SORT_BY_DATE = 0;
	
	/**
	 * Etiqueta de apertura del cuerpo.
	 */
	String START_TAG = "&lt;";
	
	/**
	 * Etiqueta de cierre del cuerpo.
	 */
	String END_TAG = "&gt;";
	
	/**
	 * Coma con espacio peque&ntilde;o.
	 */
	String COMMA = ", ";

	/**
	 * Tipo de operaci&oacute;n con el email: <i>reply</i>.
	 */
	String REPLY = "reply";

	/**
	 * Tipo de operaci&oacute;n con el email: <i>reply all</i>.
	 */
	String REPLY_ALL = "replyall";

	/**
	 * Tipo de operaci&oacute;n con el email: <i>forward</i>.
	 */
	String FORWARD = "forward";
	
	/**
	 * Tipo de operaci&oacute;n con el email: <i>new</i>.
	 */
	String NEW = "new";

	/**
	 * Etiqueta para el cliente SMTP.
	 */
	String SMTP_CLIENT = "smtp.client";
	
	/**
	 * Etiqueta para el cliente IMAP.
	 */
	String IMAP_CLIENT = "imap.client";
	
	/**
	 * Protocolo IMAP.
	 */
	String IMAP_PROTOCOL = "imap";

	/**
	 * Protocolo SMTP.
	 */
	String SMTP_PROTOCOL = "smtp";


	/**
	 * Formato de la fecha para los mensajes.
	 */   
	String DATE_FORMAT = "dd/MM/yyyy, HH:mm:ss";


	/**
	 * Idioma utilizado para el formato de la fecha.
	 */
	String LOCALE1 = "es";

	/**
	 * Pa&iacute;s utilizado para el formato de la fecha.
	 */
	String LOCALE2 = "ES";
}
