package es.zenmeto.xcefile.client.core.send;

import es.zenmeto.xcefile.client.core.members.Member;
import es.zenmeto.xcefile.client.core.msgs.MensajeEntrada;
import es.zenmeto.xcefile.client.core.msgs.MensajeSalida;
import es.zenmeto.xcefile.client.core.msgs.MensajeTRK;
import es.zenmeto.xcefile.client.core.msgs.MessagesTypes;
import es.zenmeto.xcefile.client.core.utils.XCEFileCalendar;
import es.zenmeto.xcefile.client.core.utils.bd.BDproxyFile;

import java.util.Date;
import java.util.Vector;

public class JXCEFileSubmit implements XCEFileSubmitter {

	private String emisor = null;

	private XCEFileCalendar fechaSalida = null;

	private String mensaje = null;

	private String receptor = null;

	private String tipoMensaje = null;
	
	private boolean diferido = false;

	private JXCEFileSubmit() {
	}

	public static XCEFileSubmitter getXCESubmitter() {
		return new JXCEFileSubmit();
	}

	public void setEmisor(String emisor) {
		this.emisor = emisor;
	}

	public void setReceptor(String receptor) {
		this.receptor = receptor;
	}

	public void setFechaSalida(Date fecha) {
		fechaSalida = new XCEFileCalendar(fecha);
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public void setTipoMensaje(String tipoMensaje) {
		this.tipoMensaje = tipoMensaje;
	}
	
		public void setDiferido(boolean esDiferido) {
		diferido = esDiferido;
	}

	public int submit() throws Exception {
		// Validamos parametros de entrada
		validaParametros();

		// Creamos un mensaje de tracking y utilizamos datos de validación para guardarlo con atributos completos.
		MensajeTRK mensajeTrk = new MensajeTRK(true);

		mensajeTrk.setRemitente(emisor);
		mensajeTrk.setDestinatario(receptor);

		mensajeTrk.setDiferido(diferido);

		// En envio de salida,el estado es unicamente pendiente de envio
		mensajeTrk.marcarComoPendienteEnvio();

		mensajeTrk.setInout("O");
		
		mensajeTrk.setFecha_inout(null);

		XCEFileCalendar fecha_insert = new XCEFileCalendar();
		mensajeTrk.setFecha_insert(fecha_insert);
		mensajeTrk.setFecha_salida(fechaSalida);

		mensajeTrk.setMensaje(mensaje);
		mensajeTrk.setTipo_mensaje(tipoMensaje);

		MensajeSalida mensajeSalida = new MensajeSalida(mensajeTrk.getTrk());
		mensajeSalida.setFecha_salida(fechaSalida);

		// Salvamos todo en una transacción.
		Vector vectorSQL = new Vector();
		vectorSQL.add(mensajeTrk.getInsert());
		vectorSQL.add(mensajeSalida.getInsert());
		BDproxyFile.ejecutarQueryEnumeration(null, vectorSQL.elements());
		
		//en caso de excepcion salta fuera de este metodo automaticamente

		// Devolvemos su trk unico.
		return mensajeTrk.getTrk();
	}
	
	public int submitProcesoULL() throws Exception {
		// Validamos parametros de entrada
		validaParametros();

		// Creamos un mensaje de tracking y utilizamos datos de validación para guardarlo con atributos completos.
		MensajeTRK mensajeTrk = new MensajeTRK(true);

		mensajeTrk.setRemitente(emisor);
		mensajeTrk.setDestinatario(receptor);

		mensajeTrk.setDiferido(diferido);

		// En envio de salida,el estado es unicamente pendiente de envio
		mensajeTrk.marcarComoPendienteEnvio();

		mensajeTrk.setInout("O");
		mensajeTrk.setFecha_inout(null);

		XCEFileCalendar fecha_insert = new XCEFileCalendar();
		mensajeTrk.setFecha_insert(fecha_insert);
		mensajeTrk.setFecha_salida(fechaSalida);

		mensajeTrk.setMensaje(mensaje);
		mensajeTrk.setTipo_mensaje(tipoMensaje);


		// Salvamos todo en una transacción.
		Vector vectorSQL = new Vector();
		vectorSQL.add(mensajeTrk.getInsert());
		BDproxyFile.ejecutarQueryEnumeration(null, vectorSQL.elements());
		
		//en caso de excepcion salta fuera de este metodo automaticamente

		// Devolvemos su trk unico.
		return mensajeTrk.getTrk();
	}
	
	public int internalSubmit() throws Exception {
		// Validamos parametros de entrada
		validaParametros();

		// Creamos un mensaje de tracking y utilizamos datos de validación para guardarlo con atributos completos.
		MensajeTRK mensajeTrk = new MensajeTRK(true);

		mensajeTrk.setRemitente(emisor);
		mensajeTrk.setDestinatario(receptor);

		mensajeTrk.setDiferido(diferido);

		mensajeTrk.marcarComoPendienteProcesar();

		mensajeTrk.setInout("I");
		XCEFileCalendar fecha_insert = new XCEFileCalendar();
		mensajeTrk.setFecha_inout(fecha_insert);
		mensajeTrk.setFecha_insert(fecha_insert);
		
		mensajeTrk.setFecha_salida(fechaSalida);

		mensajeTrk.setMensaje(mensaje);
		mensajeTrk.setTipo_mensaje(tipoMensaje);

		MensajeEntrada mensajeEntrada = new MensajeEntrada(mensajeTrk.getTrk());

		// Salvamos todo en una transacción.
		Vector vectorSQL = new Vector();
		vectorSQL.add(mensajeTrk.getInsert());
		vectorSQL.add(mensajeEntrada.getInsert());
		BDproxyFile.ejecutarQueryEnumeration(null, vectorSQL.elements());

		// Devolvemos su trk unico.
		return mensajeTrk.getTrk();
	}

	private void validaParametros() throws Exception {

		// Validamos datos del emisor.
		if (emisor == null)
			throw new Exception("El emisor del mesaje es NULL.");
		Member memberEmisor = new Member(emisor);
		if (!memberEmisor.cargar())
			throw new Exception("Error al cargar los datos del emisor: " + emisor);

		// Validamos el mensaje que se desea enviar
		if (mensaje == null)
			throw new Exception("El contenido del mensaje es NULL.");

		// Validamos que se puedan cargar los datos del miembro receptor fijo "00000".
		Member memberReceptor = new Member("00000");
		if (!memberReceptor.cargar())
			throw new Exception("Error al cargar los datos del receptor: " + receptor);
			
		
		// Verificamos que el tipo de mensaje es correcto y que la longitud del
		// mensaje a enviar es coherente.
		if (tipoMensaje == null)
			throw new Exception("El tipo de mensaje es NULL.");
		if (!MessagesTypes.existeMessageType(tipoMensaje))
			throw new Exception(
					"El tipo de mensaje no es un mensaje tratable por la aplicacion. (Tipo de mensaje): "
							+ tipoMensaje);
		int longitudMensaje = mensaje.length();
		if (!MessagesTypes.checkLongitudMensaje(tipoMensaje, longitudMensaje))
			throw new Exception("La longitud del mensaje no corresponde con su tipo. (Tipo de mensaje): "+ tipoMensaje + " (Tama\uFFFDo):" + longitudMensaje);

		// En caso de que no tengamos relleno el valor de la fecha de
		// lanzamiento, asumimos que quiere lanzarlo a esta misma hora
		if (fechaSalida == null) {
			fechaSalida = new XCEFileCalendar();
		}
	}
	
	public boolean submitOK(String trk) throws Exception	{
		MensajeTRK mensajeTrk = new MensajeTRK(Integer.parseInt(trk));
		mensajeTrk.select(null);
		int estadoActual = Integer.parseInt(mensajeTrk.getEstado());
		int estadoEsperado = Integer.parseInt(MensajeTRK.estadoEnviado());
		System.out.println(estadoActual + "/" + estadoEsperado);
		if (estadoActual >= estadoEsperado)	
			return true;
		else	{
			mensajeTrk.marcarComoAnuladoAplicacionExterna();
			return false;	
		}
	}
}
