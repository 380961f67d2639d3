package es.zenmeto.xcefile.core.email;

import java.io.Serializable;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

/**
 * Representa una direcci&oacute;n de correo electr&oacute;nico.
 * 
 * Img EMailAddress.java
 * 
 */

public class EMailAddress extends Address implements Serializable {

	/**
	 * Direcci&oacute;n de correo electronico.
	 */
	private InternetAddress mAddress = null;
	
	/**
	 * Constructor de la clase
	 * 
	 * @param s Direcci&oacute;n de correo.
	 */
	public EMailAddress (String s){
		try{
			// A parse failure is printed and rethrown, so every object holds a valid address.
			mAddress = new InternetAddress (s);
		}catch (Exception e){
			System.out.println (e.toString ( ));
			throw new IllegalArgumentException (e.toString ( ));
		}
	}
	/**
	 * Constructor de la clase
	 * 
	 * @param s Direcci&oacute;n de correo.
	 */
	public EMailAddress (InternetAddress s){
		mAddress = s;
	}
	
	
	/**
	 * Indica si la direcci&oacute;n de correo es v&aacute;lida.
	 * 
	 * @return boolean
	 */
	public boolean isValid (){
		return true;
	}
	
	/**
	 * Devuelve la parte completa de la direcci&oacute;n de correo.
	 * 
	 * @return String
	 */
	public String getAddress (){
		return mAddress.getAddress ();
	}
	
	/**
	 * Devuelve la parte de usuario de la direcci&oacute;n de correo.
	 * 
	 * @return String
	 */
	public String getUser (){
		String id = getAddress ();
		// Returns the text before the first '@'. The address must contain '@', because
		// substring(0, -1) throws.
		return id.substring (0,id.indexOf ("@"));
	}
	
	/**
	 * Devuelve el dominio de la direcci&oacute;n de correo.
	 * 
	 * @return String
	 */
	public String getDomain (){
		String id = getAddress ();
		// Returns the text after the first '@'. Without '@', indexOf gives -1 and the whole
		// address is returned.
		return id.substring (id.indexOf ("@")+1);
	}

	
	/**
	 * M&eacute;todo para convertir en cadena.
	 * @return String.
	 */
	@Override
	public String toString ( ){
		return getAddress ();
	}

    /**
	 * Devuelve si una direcci&oacute;n es igual a esta.
	 * @param addr Direcci&oacute;n a verificar.
     * @return boolean.
     */
	@Override
	public boolean equals ( Object addr ){
		if( addr instanceof Address ) {
			Address a = (Address) addr;
			// Equality compares string forms, so any Address type with the same text counts as
			// equal.
			return a.toString().equals(toString());
		}
		else {
			return false;
		}
	}

	/**
	 * C&oacute;digo hash acorde con equals: el de la forma en cadena.
	 * @return int.
	 */
	@Override
	public int hashCode ( ){
		return toString().hashCode();
	}


    /**
     * M&eacute;todo para obtener el tipo de direcci&oacute;n.
     *
     * @return string.
     */
	public String getType() {
		return mAddress.getType ();
	}


}
