package es.zenmeto.xcefile.core.email;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;

/**
 * Clase EMailUtils.
 * 
 * Img EMailUtils.java
 * 
 */
public class EMailUtils {

	/**
	 * M&eacute;todo para tratar direcciones de correo electr&oacute;nico.
	 * @param addressList String
	 * @return Array de EMailAddress con las direcciones tratadas.
	 */
	public static EMailAddress[] parseAddresses(String addressList) {
		// Null, blank and unparseable input all return null, not an empty array.
		if (addressList != null && addressList.trim().length() > 0) {
			try {
				InternetAddress[] addrs = InternetAddress.parse (addressList);
				if( addrs == null )
					return null;
				
				int size = addrs.length;
				// Duplicates collapse by InternetAddress equality. The result follows HashMap
				// iteration order, not input order.
				Map eliminateDuplicateMap = new HashMap ();
				
				for (int i = 0; i < size; i++) {
					eliminateDuplicateMap.put(addrs [i], addrs [i]);
				}
				
				size = eliminateDuplicateMap.size ();
				EMailAddress[] emailAddrs = new EMailAddress [size];
				Iterator itr = eliminateDuplicateMap.keySet ().iterator ();
				
				int i = 0;
				while (itr.hasNext ()) {
					emailAddrs [i] = new EMailAddress((InternetAddress) itr.next ());
					i++;
				}
				return emailAddrs;
			}
			catch (Exception e) {
				System.out.println (e.toString ());
				return null;
			}			
		}		
		return null;
	}

	/**
	 * M&eacute;todo para envolver mensajes de correo electr&oacute;nico.
	 * @param msgs Array de Message para envolver.
	 * @return Array de EMail con los datos recibidos.
	 */
	public static EMail[] wrapMessages(Message[] msgs) {
		// A null input gives an empty array, unlike parseAddresses.
		if (msgs != null) {
			int size = msgs.length;
			EMail[] em = new EMail[size];
			
			for (int i = 0; i < size; i++) {
				em[i] = new EMail(msgs[i]);
			}
			
			return em;
		}
		return new EMail[0];
	}

	/**
	 * M&eacute;todo para envolver mensajes de correo electr&oacute;nico.
	 * @param msgs Array de Message para envolver.
	 * @param sortOn Ordenado.
	 * @param ascending Ascendente.
	 * @return Array de EMail con los datos recibidos.
	 */
	public static EMail[] wrapMessages (Message[] msgs, int sortOn, boolean ascending) {
		if (msgs != null) {
			int size = msgs.length;
			EMail[] em = new EMail[size];
			
			for (int i = 0; i < size; i++) {
				em [i] = new EMail (msgs [i]);
			}
			
			sortMessages (em, sortOn, ascending);
			return em;		
		}
		
		return new EMail[0];
	}

	/**
	 * M&eacute;todo para ordenar mensajes.
	 * @param messages Array de EMail
	 * @param compare Comparator.
	 */
	public static void sortMessages(EMail[] messages, Comparator compare) {
		Arrays.sort(messages, compare);
	}
	
	/**
	 * M&eacute;todo para ordenar mensajes.
	 * @param messages Array de EMail
	 * @param sortOn Ordenado.
	 * @param ascending Ascendente.
	 */
	public static void sortMessages(EMail[] messages, int sortOn, boolean ascending) {
		// Arrays.asList is backed by the array, so sorting the list already reorders messages in
		// place.
		List l = Arrays.asList(messages);
		sortMessages(l, sortOn, ascending);
		l.toArray (messages);
	}
	
	/**
	 * M&eacute;todo para ordenar mensajes.
	 * @param messages List De Email
	 * @param sortOn Ordenado.
	 * @param ascending Ascendente.
	 */
	public static void sortMessages(List messages, int sortOn, boolean ascending) {
		Comparator c = new SimpleComparator(sortOn);
		Collections.sort(messages, c);
		
		// Descending order is produced by reversing the ascending result, which also reverses the
		// order of equal elements.
		if( !ascending ) 
			Collections.reverse(messages);
	}
	
	/**
	 * Clase SimpleComparator.
	 */
	static class SimpleComparator implements Comparator {
			
		/**
		 * Ordenador.
		 */
		int mSortOn = 0;
		
		/**
		 * Constructor de la clase.
		 * @param sortOn Ordenado.
		 */
		public SimpleComparator(int sortOn) {
			mSortOn = sortOn;
		}

		/**
		 * M&eacute;todo para comparar.
		 * @param obj1 Objeto 1.
		 * @param obj2 Objeto 2.
		 * @return Resultado de la comparaci&oacute;n.
		*/
		@Override
		public int compare(Object obj1, Object obj2) {
			if( obj1 instanceof EMail && obj2 instanceof EMail ) {
				EMail msg1 = (EMail) obj1;
				EMail msg2 = (EMail) obj2;

				switch(mSortOn) {
				
					// An unknown sortOn value sorts by received date.
					default:
					case EMailConstants.SORT_BY_DATE:
						try{
							Message m1 = msg1.getMessage ();
							Message m2 = msg2.getMessage ();
							
							Date d1 = m1.getReceivedDate ();
							Date d2 = m2.getReceivedDate ();
							
							// A missing received date on either message raises an exception, and
							// the pair then compares as 0.
							return d1.compareTo (d2);						
						}catch (Exception e){
							return 0;
						}
						
					case EMailConstants.SORT_BY_FROM:
						return msg1.getFrom().compareTo(msg2.getFrom());
						
					case EMailConstants.SORT_BY_SUBJECT:
						return msg1.getSubject().compareTo(msg2.getSubject());
				}
			}
			
			return -1;
		}
	}


	/**
	 * M&eacute;todo para obtener un array con los identificadores a eliminar.
	 * @param str Cadena con los identificadores de forma CSV.
	 * @return Array de int.
	 */
	public static int[] getRemovedAttachmentIDs (String str) {
		
		if (str != null) {
			// Empty entries are skipped, so "3,,5" gives [3, 5]. Entries are not trimmed, so " 3"
			// makes parseInt throw NumberFormatException.
			StringTokenizer parser = new StringTokenizer ( str , "," );
			List list = new LinkedList ();
			
			while (parser.hasMoreTokens()) {
				String fileId = parser.nextToken ();
				if (fileId != null && fileId.trim().length() > 0)
				list.add (fileId);
			}
			
			int [] fileIds = new int[list.size()];
			
			for (int i = 0; i < list.size (); i++) {
				fileIds [i] = Integer.parseInt ((String) list.get (i));
			}
			
			return fileIds;
		}
		
		return new int[0];
	}

}
