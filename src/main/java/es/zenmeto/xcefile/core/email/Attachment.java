package es.zenmeto.xcefile.core.email;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeUtility;

/**
 * Esta clase es una abstracci&oacute;n de un fichero o contenido adjunto a un mensaje. 
 * 
 * Img Attachment.java
 * 
 */
public class Attachment {
	
	/** 
	 * Objeto BodyPart. Las Partes son un componente de los mensajes JavaMail. 
	 * Son abstracciones de una Parte MIME. La clase Mensaje extiende de la Parte MIME.
	 */
	private BodyPart mBodyPart = null;

	/**
	 * Contenido del cuerpo cuando se construy&oacute; el Adjunto. Este puede ser del tipo tanto texto como imagen.
	 */
	private byte[] mContent = null;
	
	/**
	 * Nombre original del adjunto.
	 */
	private String mFilename = null;
	
	/**
	 * Nombre del campo adjunto.
	 */
	private String mFieldname = null;

	/**
	 * Identificador del presente attachment.
	 */
	private int mAttachmentID ;

	/**
	 * Contador est&aacute;tico para otorgar identificadores a los distintos
	 * adjuntos creados.
	 */
	private static int sCounter = 135;
	
	/**
	 * Constructor por defecto de la clase.
	 */
	public Attachment (){		
	}
		
	/**
	 * Constructor de la clase.
	 *
	 * @param bp BodyPart, desde el cual creamos el adjunto.
	 * @throws EMailException En caso de no poder construir el Attachment en base al BodyPart.
	 */
	public Attachment (BodyPart bp) throws EMailException{
		// Any failure while reading the part, including the content read below, is rethrown as
		// EMailException with the original as cause.
		try{
			mBodyPart = bp;
			try {
				// If the file name cannot be read or decoded, the name becomes "ATTCH" plus the
				// shared counter, e.g. "ATTCH135" when the counter is untouched. This uses up a
				// value that getId would otherwise hand out.
				mFilename = MimeUtility.decodeText (mBodyPart.getFileName());
			}
			catch (Exception e) {
				mFilename = "ATTCH"+ sCounter++;
			}
			mFieldname = getFieldname( mBodyPart );

			// Text parts are stored as the string form of their content, encoded with the platform
			// default charset.
			if (mBodyPart.isMimeType ("text/*")) {
				mContent = mBodyPart.getContent().toString().getBytes();
			}
			else {
				// Non-text content is copied only when JavaMail returns it as an InputStream. Any
				// other content object leaves mContent null.
				Object o = mBodyPart.getContent();
				if (o instanceof InputStream) {
					InputStream in = (InputStream) o;
					
					ByteArrayOutputStream out = new ByteArrayOutputStream ();
					// The buffer is at least 8192 bytes, or larger when available() reports more.
					// For example, 20000 available bytes give a 20000-byte buffer.
					int size = Math.max (in.available(), 8192);
					int len = 0;
					byte[] data = new byte[size];
					// Reads until end of stream and writes only the len bytes actually read in
					// each pass.
					while ((len = in.read (data, 0, data.length)) != -1) {
						out.write (data, 0, len);
					}					
					in.close ();
					mContent = out.toByteArray ();
				}
			}
		}catch (Exception e){
			throw 
			new EMailException("Error al construir un Attachment en base al BodyPart:", e);
		}
	}
	
	/**
	 * Constructor de la clase.
	 *
	 * @param fieldName Nombre del campo que se anexar&aacute; al attach.
	 * @param name Nombre original del attach para su descarga.
	 * @param content Byte[], contenido del attachment.
	 * @param mime Tipo MIME.
	 * @throws EMailException En caso de no poder construir el Attachment con los parametros recibidos.
	 */
	public Attachment (String fieldName, String name, byte[] content, String mime) throws EMailException {
		   
		try{
			mFieldname = fieldName;
			mContent = content;
			mFilename = name;
			// The data source supplies both the Content-Type and the Content-Transfer-Encoding
			// headers. The file name is set last, on the finished part.
			ByteArrayDataSource ds = new ByteArrayDataSource (mContent, mime);
			mBodyPart = new MimeBodyPart ();		
			mBodyPart.setDataHandler (new DataHandler (ds));
			mBodyPart.addHeader ("Content-Type", ds.getContentType ());
			mBodyPart.addHeader ("Content-Transfer-Encoding", ds.getTransferEncoding ());
			mBodyPart.setFileName (mFilename);
		}catch (Exception e){
			throw 
			new EMailException("Error al construir el Attachment:", e);
		}
	}
	
	/**
	 * Convierte el adjunto en una notificaci&oacute;n de confirmado de mensaje.
	 *
	 * @param addressTo Direcci&oacute;n destino de env&iacute;o de confirmado de mensaje.
	 * @param addressFrom Direcci&oacute;n de procedencia de env&iacute;o de confirmado de mensaje.
	 * @param idMsgACK Identificador del mensaje para el cual se telicitar&aacute; el confirmado de lectura.
	 * @throws EMailException En caso de no poder construir el Attachment con los parametros recibidos.
	 */
	public void setAttachmentAckOK (String addressTo , String addressFrom, String idMsgACK) throws EMailException {
		try {

			String msg = "Reporting-UA: "
				+ addressFrom.substring(
					addressFrom.indexOf("@") + 1,
					addressFrom.length())
				+ "; XCEFile\n"
				+ "Original-Recipient: rfc822;"
				+ addressFrom
				+ "\n"
				+ "Final-Recipient: rfc822;"
				+ addressFrom
				+ "\n"
				+ "Original-Message-ID: "
				+ idMsgACK
				+ "\n"
				+ "Disposition: automatic-action/MDN-sent-automatically; processed\n";

			// Replaces whatever this attachment held before. The body part, content, field name
			// and file name all describe the notification from here on.
			mFieldname = "elFielname";
			mContent = msg.getBytes();
			mFilename = "";
			ByteArrayDataSource ds =
				new ByteArrayDataSource(
					mContent,
					"message/disposition-notification");
			mBodyPart = new MimeBodyPart();
			mBodyPart.setDataHandler(new DataHandler(ds));
			mBodyPart.addHeader("Content-Type", ds.getContentType());
			mBodyPart.addHeader(
				"Content-Transfer-Encoding",
				ds.getTransferEncoding());
			mBodyPart.setFileName(mFilename);
		} catch (Exception e) {
			throw new EMailException(
				"Error al construir el Attachment:",
				e);
		}
	}
	
	/**
	 * Identificador del adjunto.
	 *
	 * @return int, identificar del adjunto.
	 */
	public int getId (){
		// The id is assigned lazily on first call from the static counter shared by all instances,
		// then stays fixed. Ids are only unique as long as every assignment goes through sCounter.
		if( mAttachmentID <= 0 ) 
			mAttachmentID = sCounter++;
		
		return mAttachmentID;
	}
		
	/**
	 * Nos permite conocer el tipo MIME del contenido del adjunto.
	 *
	 * @return Devuelve un string con el tipo MIME del contenido.
	 */
	public String getContentType (){
		// Falls back to a generic binary type whenever the body part cannot report one, including
		// when no body part is set.
		try {
			return mBodyPart.getContentType ();
		}
		catch (Exception e) {
			return "application/octet-stream";
		}
	}

	/**
	 * M&eacute;todo para obtener el contenido del adjunto en formato cadena.
	 *
	 * @return Contenido del adjunto en formato cadena.
	 */
	public String getContentAsString (){
		
		InputStreamReader isr = null;
		StringBuffer buf = new StringBuffer();
		
		try {
			// Decodes the stream one char at a time with the platform default charset. On an
			// error, the characters read so far are kept; without a body part the text is empty.
			isr= new InputStreamReader(this.getBodyPart().getDataHandler().getInputStream());
			int nextChar;

			while ((nextChar = isr.read()) != -1) 
			    buf.append((char) nextChar);
			}
			catch (Exception e) {
				System.out.println("ERROR_getContentAsString(): "+e);
				
			}finally{
				try{
					// Closing errors are ignored so that the collected text is still returned.
					isr.close();
				} catch (Exception e) {}
			}
		
		return buf.toString();
	}
	
	/**
	 * Nos permite obtener el nombre original.
	 * 
	 * @return Devuelve el nombre del fichero original.
	 */
	public String getFilename (){
		// Una vez guardado el fichero, debe retornar el nombre del nombre original.
		if( mFilename != null )
			return mFilename;
		else
			return "Unknown";
	}

	/**
	 * M&eacute;todo para obtener el contenido del fichero.
	 *
	 * @return Contenido del fichero.
	 */
	public byte[] getFileContent (){
		return mContent;
	}
	
	/**
	 * Nos permite obtener el nombre del campo que se anexar&aacute; al attach.
	 * 
	 * @return Devuelve el nombre del campo.
	 */
	public String getFieldname (){
		return mFieldname;
	}

	/**
	 * Nos permite obtener el nombre del campo que se anexar&aacute; al attach.
	 * 
	 * @param bp BodyPart
	 * @return Devuelve el nombre del campo.
	 */
	private String getFieldname (BodyPart bp){

		try {
			
			String [] s = bp.getHeader ("Content-Disposition");
			if (s == null)
				return null;
				
			// The name parameter of the whole Content-Disposition header, as in
			// form-data; name="campo"; filename="a.txt". Without one, the result is null.
			return new ContentDisposition (s [0]).getParameter ("name");
		}
		catch (Exception e) {
			return null;
		}
	}
		
	/**
	 * Nos permite obtener la codificaci&oacute;n de transferencia del contenido.
	 *
	 * @return String con la codificaci&oacute;n de transferencia del contenido.
	 */
	public String getEncoding (){
		try {
			// Only the first Content-Transfer-Encoding header is returned. Null means the header
			// is absent or could not be read.
			String [] hdrs = mBodyPart.getHeader ("Content-Transfer-Encoding");
      		if (hdrs == null) 
				return null;
			
			return hdrs [0];
		}
		catch (Exception e){
			System.out.println ("Failed to getEncoding: "+ e);
		}
		
		return null;
	}

	/**
	 * Nos permite obtener el bodypart.
	 *
	 * @return BodyPart del adjunto.
	 */
	public BodyPart getBodyPart (){
		return mBodyPart;
	}
	
		
	/**
	 * M&eacute;todo para convertir en cadena.
	 * 
	 * @return Devuelve una cadena con el nombre, la longitud y el tipo de contenido del adjunto.
	 */
	@Override
	public String toString (){
		return new StringBuffer (100).append ("File: ").append (mFilename).append (", Length: ").append (mContent == null ? 0 : mContent.length).append (", ").append ("Content Type: ").append (getContentType ()).toString ();
	}
}
