/*
 * Wraps one GregorianCalendar fixed to the Europe/Madrid zone and the Spanish locale. It can be
 * built from the current time, a Date, separate numeric fields or a text date, and then shifted,
 * compared and formatted. Every constructor that takes separate values sets the calendar and then
 * reads the fields back through the string getters in compruebaFormato, rejecting any input the
 * lenient calendar had to normalise. The add methods change that one calendar in place, and all
 * getters and toString format it in the same zone, so the text matches the fields that were set.
 */
package es.zenmeto.xcefile.client.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class XCEFileCalendar {
	
	/**
	 * The only mutable state: every add, compare and format method works on this calendar, and
	 * each constructor assigns it.
	 */
	private GregorianCalendar gTime;
	/**
	 * Captured when the instance is created; only the no-argument constructor uses it, so that
	 * instance starts at its creation time.
	 */
	private Date fechaHoy = new Date();
	
	/**
	 * Used both for the calendar and for every formatter; if the two differed, the getters would
	 * report shifted hours or days and compruebaFormato would reject valid input.
	 */
	private TimeZone zonaHoraria = TimeZone.getTimeZone("Europe/Madrid");
	
	public XCEFileCalendar(){
		Locale miLocale = new Locale("es", "ES");		
		gTime = (GregorianCalendar)GregorianCalendar.getInstance (zonaHoraria, miLocale);
		gTime.setTime(fechaHoy);
	}
	
	public XCEFileCalendar(Date fechDate){
		Locale miLocale = new Locale("es", "ES");		
		gTime = (GregorianCalendar)GregorianCalendar.getInstance (zonaHoraria, miLocale);
		gTime.setTime(fechDate);
	}
	
	/**
	 * Accepts two shapes. The slash form is day/month/four-digit year, optionally followed by a
	 * space and HH:mm or HH:mm:ss. The compact form is yyyyMMdd, optionally followed by a space
	 * and HHmmss. A null or short string, a non-numeric part, a missing token or an out-of-range
	 * value all end in the catch at the bottom, so callers only ever see XCEFileCalendarException
	 * with the input in its message.
	 */
	public XCEFileCalendar(String fechaHora)
							throws XCEFileCalendarException{
		int day=-1,month=-1,year=-1,horas=-1,minutos=-1,segundos=-1;
		StringTokenizer separadorFecha = null;
		StringTokenizer separadorFechaHora = null;				
		String _fecha, _s,_hora;
		try{
			// Eight characters is the length of both the bare compact form and the shortest slash
			// form, with one-digit day and month.
			if(fechaHora.length()<8){ //Como mínimo debe haber 8 carácteres
				throw new XCEFileCalendarException ("Fecha no v\ufffdlida: "+fechaHora);
			}
			// A slash anywhere after the first character selects the slash form; a leading slash
			// falls through to the compact branch, where parseInt fails.
			if(fechaHora.indexOf("/")>0){
				separadorFechaHora = new StringTokenizer(fechaHora, " ");
				// Any other token count, such as three space-separated parts, leaves year at -1
				// and is rejected further down.
				if(separadorFechaHora.countTokens()==2){		
					_fecha=separadorFechaHora.nextToken();
					separadorFecha = new StringTokenizer(_fecha, "/");
					day=Integer.parseInt(separadorFecha.nextToken());
					month=Integer.parseInt(separadorFecha.nextToken());
					_s=separadorFecha.nextToken();
					// Requires exactly four year digits, so a year written as 21 is refused
					// instead of being set literally.
					if(_s.length()!=4){
						throw new XCEFileCalendarException ("Fecha no v\ufffdlida "+fechaHora);
					}
					year=Integer.parseInt(_s);
					_hora=separadorFechaHora.nextToken();
					// Five characters means HH:mm, and seconds default to 0; anything longer is
					// read as HH:mm:ss, and a missing third token makes nextToken throw.
					if(_hora.length()<5){		
						throw new XCEFileCalendarException ("Fecha no v\ufffdlida "+fechaHora);
					}
					else if (_hora.length()==5){							
						separadorFecha = new StringTokenizer(_hora, ":");
						horas=Integer.parseInt(separadorFecha.nextToken());
						minutos=Integer.parseInt(separadorFecha.nextToken());
						segundos = 0;
					}
					else{
						separadorFecha = new StringTokenizer(_hora, ":");					
						horas=Integer.parseInt(separadorFecha.nextToken());
						minutos=Integer.parseInt(separadorFecha.nextToken());
						segundos=Integer.parseInt(separadorFecha.nextToken());				
					}
				}
				else if(separadorFechaHora.countTokens()==1){
					_fecha=separadorFechaHora.nextToken();
					separadorFecha = new StringTokenizer(_fecha, "/");
					day=Integer.parseInt(separadorFecha.nextToken());
					month=Integer.parseInt(separadorFecha.nextToken());
					_s=separadorFecha.nextToken();
					if(_s.length()!=4){
						throw new XCEFileCalendarException ("Fecha no v\ufffdlida " + fechaHora);
					}
					year=Integer.parseInt(_s);
					horas=0;
					minutos=0;
					segundos=0;
				}
			}
			else{
				// Compact form read by fixed offsets: the space at index 8 separates yyyyMMdd from
				// HHmmss, and a time part shorter than six digits makes substring throw.
				separadorFechaHora = new StringTokenizer(fechaHora, " ");
				if(separadorFechaHora.countTokens()==2){				
					year=Integer.parseInt(fechaHora.substring(0,4));
					month=Integer.parseInt(fechaHora.substring(4,6));
					day=Integer.parseInt(fechaHora.substring(6,8));
					horas=Integer.parseInt(fechaHora.substring(9,11));
					minutos=Integer.parseInt(fechaHora.substring(11,13));
					segundos=Integer.parseInt(fechaHora.substring(13,15));
				}
				else if(separadorFechaHora.countTokens()==1){
					year=Integer.parseInt(fechaHora.substring(0,4));
					month=Integer.parseInt(fechaHora.substring(4,6));
					day=Integer.parseInt(fechaHora.substring(6,8));
					horas=0;
					minutos=0;
					segundos=0;
				}		
			}
			// Reached when no branch matched, for example with three space-separated tokens.
			if(year==-1){
				throw new XCEFileCalendarException ("Error al crear el objeto calendario '_year==-1' ");				
			}
			Locale miLocale = new Locale("es", "ES");		
			gTime = (GregorianCalendar)GregorianCalendar.getInstance (zonaHoraria, miLocale);
			// Calendar months are zero-based, so month 3 from the text is stored as 2, and getMes
			// formats it back as 03.
			gTime.set(year,month-1,day,horas,minutos,segundos);
			// getInstance starts from the current instant, and set keeps that instant's
			// milliseconds; clearing them stops after, before and between from depending on when
			// the object was built.
			gTime.set(Calendar.MILLISECOND,0);
			if (!compruebaFormato(this,day,month,year,horas,minutos,segundos)){
				throw new XCEFileCalendarException ("Formato de fecha no v\ufffdlido : "+fechaHora);				
			}
			return;
		}
		catch(Exception exFech){
			throw new XCEFileCalendarException ("Formato de fecha no v\ufffdlido :" + fechaHora);		
		}
	}
	
	/**
	 * Midnight on the given day, with a 1-based month. Out-of-range values such as month 13 roll
	 * into the next year and are then refused by the read-back check.
	 */
	public XCEFileCalendar(int dia,int mes,int anio) 
						throws XCEFileCalendarException{
		
		Locale miLocale = new Locale("es", "ES");		
		gTime = (GregorianCalendar)GregorianCalendar.getInstance (zonaHoraria, miLocale);
		gTime.set(anio,mes-1,dia,0,0,0);		
		gTime.set(Calendar.MILLISECOND,0);
		if (!compruebaFormato(this,dia,mes,anio,0,0,0)){
			throw new XCEFileCalendarException ("Fecha no v\ufffdlida: "+dia+""+mes+""+anio);				
		}
	}
	
	
	/**
	 * Like the date-only constructor but with an explicit time; hour 24 or minute 60 roll over and
	 * are refused the same way.
	 */
	public XCEFileCalendar(int dia,int mes,int anio,int hora,int minuto,int segundo) throws XCEFileCalendarException{
		
		Locale miLocale = new Locale("es", "ES");		
		gTime = (GregorianCalendar)GregorianCalendar.getInstance (zonaHoraria, miLocale);
		gTime.set(anio,mes-1,dia,hora,minuto,segundo);
		gTime.set(Calendar.MILLISECOND,0);
		if (!compruebaFormato(this,dia,mes,anio,hora,minuto,segundo)){
			throw new XCEFileCalendarException ("Fecha no v\ufffdlida: "+dia+""+mes+""+anio+""+hora+""+minuto+""+segundo);				
		}
	}
	
	// <<Método privado>>
	// Indica si se ha pasado un formato válido de fecha, en caso contrario
	// el XCEFileCalendar ajustaría los valores
	private boolean compruebaFormato(XCEFileCalendar preXCEFileCalendar,int dia,int mes,int anio,int hora,int minuto,int segundo){
		if (anio==Integer.parseInt(preXCEFileCalendar.getAnio()) && mes==Integer.parseInt(preXCEFileCalendar.getMes()) && 
	     	dia==Integer.parseInt(preXCEFileCalendar.getDia()) && hora==Integer.parseInt(preXCEFileCalendar.getHora()) && 
			minuto==Integer.parseInt(preXCEFileCalendar.getMinutos()) && segundo==Integer.parseInt(preXCEFileCalendar.getSegundos())){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns false for any string the text constructor rejects, null included.
	 */
	public static boolean esValida(String fecha){
		try{
			new XCEFileCalendar(fecha);
			return true;
		}catch(Exception exx){
			return false;
		}
	}
	
	/**
	 * Adds one day per iteration in the direction of the sign, so the cost grows with the absolute
	 * count; adding to DATE lets month and year roll over.
	 */
	public void addDias(int cantidad){
		if(cantidad>=0){
			for(int i=0;i<cantidad;i++){
				gTime.add(Calendar.DATE,1);
			}
		}
		else{
			for(int i=0;i>cantidad;i--){
				gTime.add(Calendar.DATE,-1);
			}
		}		
	}
	
	/**
	 * Strictly later: equal instants give false here and in before.
	 */
	public boolean after(XCEFileCalendar afterXCEFileCalendar){
	    if (gTime.after(afterXCEFileCalendar.gTime)) return true;
		else return false;
	}
	
	public void addHoras(int cantidad){
		gTime.add(Calendar.HOUR_OF_DAY,cantidad);
	}
	
	public void addMinutos(int cantidad){
		gTime.add(Calendar.MINUTE,cantidad);
	}
	
	public void addSegundos(int cantidad){
		gTime.add(Calendar.SECOND,cantidad);
	}
	
	/**
	 * Only the unit names MINUTOS and DIAS are handled; any other name leaves the calendar
	 * unchanged.
	 */
	public void addTiempo(String tiempo, int cantidad){
		if (tiempo.equals("MINUTOS")){
			int nMin, nDias, restMin;
			
		
			if (cantidad>=0){
				nMin	 = cantidad;
				// Splits minutes into whole days plus a remainder, so 1500 becomes 1 day and 60
				// minutes. Integer division truncates toward zero, so -1500 becomes -1 day and -60
				// minutes, the same total.
				nDias 	 = nMin / (24*60);
		   	 	addDias(nDias);
		   	 	restMin	 = nMin % (24*60);	
				addMinutos(restMin);
			} else { 
				nMin	 = cantidad;
				nDias 	 = nMin / (24*60);
			   	addDias(nDias);
			   	restMin	 = nMin % (24*60);	
				addMinutos(restMin);
			}
		}

		if( tiempo.equals("DIAS")){

			this.addDias(cantidad);
			  
		}
	}
	
	public boolean before(XCEFileCalendar beforeXCEFileCalendar){
	    if (gTime.before(beforeXCEFileCalendar.gTime)) return true;
		else return false;
	}
	
	/**
	 * Exclusive at both ends: a value equal to min or max returns false.
	 */
	public boolean between(XCEFileCalendar minXCEFileCalendar,XCEFileCalendar maxXCEFileCalendar){
		if (gTime.before(maxXCEFileCalendar.gTime) && gTime.after(minXCEFileCalendar.gTime)) return true;
		else return false;		
	} 
	
	/**
	 * Each getter returns a zero-padded string in the calendar's zone, such as 03 for month three,
	 * which compruebaFormato parses back to an int.
	 */
	public String getAnio(){
		SimpleDateFormat formatoAnio = new SimpleDateFormat("yyyy");
		formatoAnio.setTimeZone(zonaHoraria);
		return formatoAnio.format(gTime.getTime());
	}
	
	public String getDia(){
		SimpleDateFormat formatoDias = new SimpleDateFormat("dd");
		formatoDias.setTimeZone(zonaHoraria);
		return formatoDias.format(gTime.getTime());
	}	
	
	/**
	 * The pattern uses SimpleDateFormat syntax; text fields such as month names use the default
	 * locale, not the Spanish one given to the calendar.
	 */
	public String getFechaFormato (String formato){
		SimpleDateFormat fechaFormato = new SimpleDateFormat(formato);
		fechaFormato.setTimeZone(zonaHoraria);
		return fechaFormato.format(gTime.getTime());	
	}
	
	public String getHora(){
		SimpleDateFormat formatoHora = new SimpleDateFormat("HH");
		formatoHora.setTimeZone(zonaHoraria);
		return formatoHora.format(gTime.getTime());
	}
	
	public String getMes(){
		SimpleDateFormat formatoMes = new SimpleDateFormat("MM");
		formatoMes.setTimeZone(zonaHoraria);
		return formatoMes.format(gTime.getTime());
	}
	
	public String getMinutos(){
		SimpleDateFormat formatoMinutos = new SimpleDateFormat("mm");
		formatoMinutos.setTimeZone(zonaHoraria);
		return formatoMinutos.format(gTime.getTime());
	}
	
	public String getSegundos(){
		SimpleDateFormat formatoSegundos = new SimpleDateFormat("ss");
		formatoSegundos.setTimeZone(zonaHoraria);
		return formatoSegundos.format(gTime.getTime());
	}
	
	/**
	 * Wraps toString in a SQL to_date call whose mask dd/mm/yyyy hh24:mi:ss matches the dd/MM/yyyy
	 * HH:mm:ss pattern of toString, so the two must change together.
	 */
	public String getSQLFormat(){
		return "to_date('" + this.toString() + "'," + "'dd/mm/yyyy hh24:mi:ss')";
	}
	
	public String toString(){
		SimpleDateFormat fechaString = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss");
		fechaString.setTimeZone(zonaHoraria);
		return fechaString.format(gTime.getTime());
	}
		
}
