package com.raltafen.clm.cnam.core;

import javax.xml.soap.SOAPFault;
import javax.xml.ws.soap.SOAPFaultException;

/**
 * conversion d'une exception quelconque en exception CNAM du type demandé
 */
public final class ErrorHelper {

	private ErrorHelper() {
	}

	/**
	 * l'exception elle-même si elle est déjà du type ; pour une faute SOAP, son code (le premier
	 * sous-code s'il y en a) et sa raison en détail ; sinon le message de l'exception
	 */
	public static CNAMException handleException(Exception e, String code, Class<? extends CNAMException> type) {
		if (type.isInstance(e)) {
			return (CNAMException) e;
		}
		try {
			CNAMException cnamException;
			if (e instanceof SOAPFaultException) {
				SOAPFault fault = ((SOAPFaultException) e).getFault();
				cnamException = type.getConstructor(String.class).newInstance(fault.getFaultString());
				cnamException.setDetailCode(fault.getFaultSubcodes().hasNext()
						? fault.getFaultSubcodes().next().getLocalPart()
						: fault.getFaultCodeAsQName().getLocalPart());
				cnamException.setDetailLabel(fault.getFaultString());
			} else {
				cnamException = type.getConstructor(String.class).newInstance(e.getMessage());
			}
			cnamException.setErrorCode(code);
			return cnamException;
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException(type.getName(), ex);
		}
	}
}
