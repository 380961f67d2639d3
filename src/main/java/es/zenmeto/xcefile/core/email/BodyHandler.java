package es.zenmeto.xcefile.core.email;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * Est&aacute; clase permitir&aacute; el acceso en el manejo de los adjuntos de un Correo electr&oacute;nico.
 *
 * Img BodyHandler.java
 *
 */
public class BodyHandler {
	
	/**
	 * Lista de los adjuntos sobre un mensaje Correo electr&oacute;nico.
	 */
	private final List mAttachments = new LinkedList ();
    
	/**
	 * Condici&oacute;n para determinar sobre la procesar o no una determinado elemento.
	 */
	private boolean mProcessed = false;

	/**
	 * Condici&oacute;n para determinar si se encuentran le&iacute;dos
	 * los adjuntos.
	 */
	private boolean mAttachmentsRead = false;

	/**
	 * Contenido del cuerpo del mensaje establecido en texto plano.
	 */
	private final StringBuffer mPlainContent = new StringBuffer ();
	
	/**
	 * Correo electr&oacute;nico con la informaci&oacute;n del adjunto.
	 */
	private EMail mEMail = null;
	
	/**
	 * Objeto tipo Mensaje representativo del adjunto.
	 */
	private Message mMimeMessage = null;

	/**
	 * Identificador del mensaje en el cual se aloja el adjunto.
	 */
	private int mMessageNumber = -1;

	/**
	 * Constructor con el mensaje en caso de que existan adjuntos.
	 * 
	 * @param msg EMail con los adjuntos.
	 */
	protected BodyHandler (EMail msg) {
		// The message, its number and the EMail are captured once. Attachments are read lazily,
		// later.
		mEMail = msg;
		mMimeMessage = msg.getMessage ();
		mMessageNumber = msg.getMessageID ();
	}

    /**
     * Indica booleanamente la existencia de adjuntos o no.
     *
     * @return boolean, mostrando la existencia los de adjuntos.
     */
	public boolean hasAttachments () {
		// Calling this triggers the one-time attachment scan.
		return getAttachments ().length > 0;
	}

    /**
     * Obtiene un array de objetos Attachment con la representaci&oacute;n
     * de los adjuntos.
     *
     * @return El arra de objetos Attachment con la representaci&oacute;n de los adjuntos.
     */
	public Attachment[] getAttachments () {
		// The scan runs at most once. Even after a failure the flag is set, so later calls return
		// only what was collected before the error.
		if( !mAttachmentsRead ) {
			try {
				checkAttachment();
			}
			catch( Exception e ) {
				System.out.println ("Imap: Failed to get attachments:" + e);
			}
			mAttachmentsRead = true;
		}
		
		int size = mAttachments.size();
		Attachment [] attach= new Attachment [size];
		// Returns a new array, so callers changing it do not affect the tracked list.
		return (Attachment []) mAttachments.toArray (attach);
	}

	/**
	 * Agrega un adjunto al elemento.
     *
     * @param attachment que adjuntaremos.
     * @throws EMailException Indica que no se pudo adjuntar contenido al cuerpo.
	 */
	public void addAttachment (Attachment attachment) throws EMailException {
		try{
			Multipart lMultiPart = null;
			// The attachments already in the message are collected first, so the scan does not
			// find the new one a second time.
			getAttachments ();
					
			// A multipart message gets the attachment appended to its existing parts. Any other
			// message has its content replaced by a new multipart holding only the attachment.
			if (mMimeMessage.isMimeType ("multipart/*")) {
				lMultiPart = (Multipart) mMimeMessage.getContent ();
				lMultiPart.addBodyPart (attachment.getBodyPart ());
			} 
			else {
				lMultiPart = new MimeMultipart ();
				lMultiPart.addBodyPart(attachment.getBodyPart ());						
				mMimeMessage.setContent(lMultiPart);
			}
		
			// Headers are updated before the attachment is tracked. The list changes only if the
			// message changes succeeded.
			mMimeMessage.saveChanges();
			mAttachments.add (attachment);
			
		}catch (IOException e){
			throw 
			new EMailException ("Error al leer el contenido: "+ e.toString () );
		}catch (MessagingException e){
			throw 
			new EMailException ("Error al adjuntar fichero/contenido al Attach: "+ e.toString () );
		}		
	}

	/**
	 * M&eacute;todo para eliminar un adjunto a partir de su nombre.
     *
     * @param name Nombre del adjunto a eliminar.
     * @throws EMailException Indica que no se pudo eliminar el adjunto en base a su nombre.
	 */
	public void removeAttachment (String name) throws EMailException {
		
		// Every attachment whose name matches is removed, not just the first. An exception stops
		// the loop, and earlier removals stay done.
		Iterator itr = mAttachments.iterator ();
		while (itr.hasNext ()) {
			
			Attachment a = (Attachment) itr.next ();
			String filename = a.getFilename ();
			
			if (filename != null && filename.equals (name)) {
				try{
					BodyPart bp = a.getBodyPart ();
					// The body part must still belong to a multipart, since getParent supplies the
					// container it is removed from.
					bp.getParent ().removeBodyPart (bp);
					itr.remove ();					
				}catch (Exception e){
					throw 
					new EMailException ("Error al eliminar el contenido en base al nombre "+name+" al Attachment: "+ e.toString () );
				}
			}
		}
	}

	/**
	 * M&eacute;todo para eliminar un adjunto por su identificador.
     *
     * @param id de adjunto a eliminar.
     * @throws EMailException Indica que no se pudo eliminar el adjunto en base a su id.
	 */
	public void removeAttachment (int id) throws EMailException {
		
		Iterator itr = mAttachments.iterator ();
		while (itr.hasNext ()) {
			
			Attachment a = (Attachment) itr.next ();
			// getId may assign an id here if the attachment never had one.
			int attachId = a.getId();
			
			if (attachId == id) {
				try{
					BodyPart bp = a.getBodyPart ();
					bp.getParent ().removeBodyPart (bp);
					itr.remove ();					
				}catch (Exception e){
					throw 
					new EMailException ("Error al eliminar el contenido en base al id "+id+" al Attachment: "+ e.toString () );
				}				
			}
		}
	}
	
	/**
	 * M&eacute;todo para eliminar todos los adjunto.
     *
     * @throws EMailException Indica que no se pudo eliminar el adjunto en base a su id.
	 */
	public void removeAttachments () throws EMailException {
		if( hasAttachments() ) {
			// Iterates a snapshot array, so removing from the list does not disturb this loop.
			Attachment [] a = getAttachments ();
			for (int i = 0; i < a.length; i++)
				removeAttachment (a [i].getId());
		}
	}

	/**
	 * M&eacute;todo para obtener un elemento adjunto a partir de su identificador.
     *
     * @param id Es el identificador del adjunto.
     * @return Adjunto obtenido a partir de su identificador.
     * @throws EMailException Indica que no se pudo encontrar un adjunto por su identificador.
	 */
	public Attachment getAttachment (int id) throws EMailException {
		// Searches only attachments already tracked. Unlike getAttachments, it does not start the
		// scan. It throws rather than returning null when nothing matches.
		int size = mAttachments.size ();
		for (int i = 0; i < size; i++) {
			Attachment a = (Attachment) mAttachments.get (i);
			if (a.getId () == id)
				return a;
		}
		throw new EMailException (new StringBuffer (50).append ("No attachments found with id: ").append (id).toString ());
	}

	/**
	 * M&eacute;todo para obtener un elemento adjunto a partir de su nombre.
     *
     * @param name Nombre del adjunto a obtener.
     * @return Adjunto obtenido a partir de su nombre.
     * @throws EMailException Indica que no se pudo encontrar un adjunto por su nombre.
	 */
	public Attachment getAttachment (String name) throws EMailException {
		int size = mAttachments.size ();
		for (int i = 0; i < size; i++) {
			Attachment a = (Attachment) mAttachments.get (i);
			// getFilename never returns null, since it falls back to "Unknown", so equals is safe
			// here.
			if (a.getFilename ().equals (name))
				return a;
		}
		throw new EMailException (new StringBuffer (50).append ("No attachments found with name: ").append (name).toString ());
	}

	/**
	 * M&eacute;todo para establecer contenido al cuerpo del mensaje.
     *
     * @param body Cuerpo a asignar al mensaje.
     * @param contentType Es el mime type del cuerpo.
     * @throws EMailException Indica que no se pudo adjuntar contenido al cuerpo.
	 */
	public void setContent(String body, String contentType) throws EMailException {
		try {			
			// Matching uses the lowercased type as a substring, so "text/plain; charset=UTF-8"
			// counts as plain text. A null type is treated as text/plain.
			String lContentType = (contentType != null ? contentType.toLowerCase() : EMailConstants.TEXT_MIME_TYPE);
			body = (body == null ? EMailConstants.EMPTY : body);
			contentType = (contentType == null ? EMailConstants.TEXT_MIME_TYPE : contentType);

			Multipart multipart = new MimeMultipart();
			
			// Se trata de un mensaje texto plano o texto html.
			if ((lContentType.indexOf(EMailConstants.TEXT_MIME_TYPE) != -1) || (lContentType.indexOf(EMailConstants.HTML_MIME_TYPE) != -1)) { 
				
				MimeBodyPart bodyPart = new MimeBodyPart();
				bodyPart.setContent(body, contentType);
				multipart.addBodyPart(bodyPart);
			} 
			else {
				// Any other type sends the same body twice inside multipart/alternative, plain
				// text first and then HTML.
				Multipart alternativePart = new MimeMultipart("alternative");
				MimeBodyPart bodyPart1 = new MimeBodyPart();
				bodyPart1.setContent(body, EMailConstants.TEXT_MIME_TYPE);
				alternativePart.addBodyPart(bodyPart1);
				
				MimeBodyPart bodyPart2 = new MimeBodyPart();
				bodyPart2.setContent(body, EMailConstants.HTML_MIME_TYPE);
				alternativePart.addBodyPart(bodyPart2);
				
				MimeBodyPart amp = new MimeBodyPart();
				amp.setContent(alternativePart);
				multipart.addBodyPart(amp);
			}
			
			// Attachments must be collected from the current message before setContent below
			// replaces its content. Otherwise the scan would read the new multipart instead.
			Attachment [] attachments = getAttachments ();
			if( attachments != null ) {
				// Se añaden todos los adjuntos al nuevo contenido.
				for (int i = 0; i < attachments.length; i++) {
					multipart.addBodyPart(attachments [i].getBodyPart ());
				}
			}
			
			mMimeMessage.setContent (multipart);
			mMimeMessage.saveChanges ();

			// Both branches store the raw body, so toString returns it whatever the content type.
			if ((lContentType.indexOf(EMailConstants.TEXT_MIME_TYPE) != -1)) { 
				mPlainContent.setLength(0);
				mPlainContent.append(body);
			}
			else {
				mPlainContent.setLength(0);
				mPlainContent.append(body);
			}
		} catch (Exception e) {
			throw new EMailException ("Error al adjuntar contenido al cuerpo del mensaje: " + e.toString());
		}
	}	
	
	/**
	 * M&eacute;todo para convertir en cadena.
     *
     * @return string.
	 */
	@Override
	public String toString () {
		return mPlainContent.toString ();
	}
	
	/**
	 * M&eacute;todo para chequear los adjuntos.
     *
     * @throws Exception.
	 */
	private void checkAttachment () throws Exception {
				
		// Only top-level parts of a multipart message are examined. Nested multiparts are not
		// descended into.
		if(! mAttachmentsRead && mMimeMessage.isMimeType ("multipart/*")) {

			Object content = mMimeMessage.getContent ();
			StringBuffer buf = new StringBuffer (100);
			System.out.println (buf.append ("BodyHandler: checkAttachments: ").append (content).toString ());
			
			Multipart mp = (Multipart) content;
			int count = mp.getCount ();
			
			for (int i = 0; i < count; i++) {

				BodyPart bp = mp.getBodyPart (i);
				String disp = bp.getDisposition ();
				// Content is fetched for every part, including those that end up skipped.
				Object bpContent = bp.getContent  ();
				
				if (disp != null && disp.equalsIgnoreCase (Part.ATTACHMENT)) {

					buf.setLength (0);
					System.out.println (buf.append ("BodyPart at: ").append (i).append (" is an attachment").toString ());

					// Parts with an attachment disposition that are nested multiparts or embedded
					// messages are only logged, never wrapped as Attachment.
					if( bp.isMimeType ("multipart/*") || bpContent instanceof Part ) {
						
						buf.setLength (0);
						System.out.println (buf.append ("BodyPart at: ").append (i).append (" is attached Message.").toString ());
					}
					else {
						
						Attachment attachment = new Attachment(bp);
						mAttachments.add (attachment);
					}
				}
				else {

				// A part without an "attachment" disposition can still be an attachment:
				// recognized mime types stay in the message, others are added as an attachment.

					if( !bp.isMimeType ("multipart/*") && !(bpContent instanceof Part) && !isMimeRecognized(bp) ) {
						// A non-recognized mime type attachment it will be added into an attachment
						buf.setLength (0);
						System.out.println (buf.append ("BodyPart at: ").append (i).append (" is an not recognized content type: ").append (bp.getContentType ()).append (", adding it as an attachment").toString ());
						
						Attachment attachment = new Attachment(bp);
						mAttachments.add (attachment);
					}
				}
			}
			
			// Marks the scan done so repeated calls do not add duplicates.
			mAttachmentsRead = true;
		}
	}

	/**
	 * M&eacute;todo para verificar si un mime type es reconocido como adjunto.
     *
     * @param bp BodyPart
     * @return boolean.
	 */
	private boolean isMimeRecognized (BodyPart bp) {
		// A part is recognized if it has one of the listed image or text types. Otherwise it
		// counts only if it is a MimeBodyPart with a Content-ID and a file name ending in jpg, gif
		// or jpeg, in any case.
		try {
			// A recognized mime type attachment will be added into a message
			if ( (bp.isMimeType("image/jpeg")) ||
				  (bp.isMimeType("image/jpg")) ||
				  (bp.isMimeType("image/gif")) ||
				  (bp.isMimeType("image/bmp")) ||
				  (bp.isMimeType("text/plain")) ||
				  (bp.isMimeType("text/html"))) 
				return true;
			else if (! (bp instanceof MimeBodyPart))
				return false;

			String file = null;
			String contentID = ((MimeBodyPart)bp).getContentID();
			if( contentID == null )
				return false;

			file = bp.getFileName();
			if( file == null )
				return false;

			String lf = file.toLowerCase();
			// The suffix check has no dot, so "xjpg" also matches.
			if( lf.endsWith("jpg") ||
				 lf.endsWith("gif") ||
				 lf.endsWith("jpeg") )
				return true;

			return false;
		}
		catch (Exception ee) {
			System.out.println ("BodyHandler: Failed at isMimeRecognized "+ ee);
			return false;
		}
	}

	/**
	 * M&eacute;todo para la codificaci&oacute;n.
     *
     * @param actlString string.
     * @param oldToken string.
     * @param newToken string.
     * @return string.
	 */
	private String encode (String actlString, String oldToken , String newToken) {

		// With no occurrence, the input is returned unchanged, including null.
		if( actlString == null || actlString.indexOf (oldToken) == -1 )
			return actlString;
		
		StringBuffer  actlStringBuffer = new StringBuffer (actlString);

		int iCurrPos =  0;
		int iOldTokenPos = -1;
		int newTokenLen = newToken.length ();
		int oldTokenLen = oldToken.length ();

		for( ;; ) {
			iOldTokenPos = actlString.indexOf (oldToken , iCurrPos);
			if (iOldTokenPos < 0) 
				break;

			actlStringBuffer.replace (iOldTokenPos, iOldTokenPos + oldTokenLen, newToken);
			actlString = actlStringBuffer.toString ();
			// Searching resumes after the inserted token, so a newToken that contains oldToken is
			// not replaced again. For example, ("a&b&c", "&", "&amp;") gives "a&amp;b&amp;c".
			iCurrPos = iOldTokenPos + newTokenLen;
		}
		
		return actlStringBuffer.toString();
	}
}
