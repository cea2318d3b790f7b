/*
 * Formats one log line per HR exchange and writes it at info level: a request line, a response
 * line or a response-error line. Each line starts with its kind and a timestamp, then carries
 * semicolon-separated fields read from the request or response objects. The enum holds no state
 * besides the shared logger, so the three methods can be called in any order.
 */
package com.raltafen.clm.hr.impl;

import fr.interregimes.hr5.TypeConsulterHR;
import fr.interregimes.hr5.TypeConsulterHRResponse;
import fr.interregimes.namespace.exp._0._0.CURMED;
import fr.interregimes.namespace.exp._0._0.RequetePersonne;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public enum HRTraceManager {

	INSTANCE;
	private static final Logger LOGGER = Logger.getLogger(HRTraceManager.class);

	/**
	 * Joda-Time pattern in which the two S letters print the fraction of a second with two digits.
	 */
	private static final String DATE_FORMAT = "dd/MM/yyyy-HH:mm:ss'.'SS";

	public void traceRequest(TypeConsulterHR consulterHistorique) {
		StringBuilder sb = new StringBuilder();
		sb.append("request;")
				.append(new DateTime(System.currentTimeMillis())
						.toString(DATE_FORMAT)).append(";");
		sb.append(consulterHistorique.getRequetePersonne().getFonction()
				.getValue()).append(";");
		// Periode
		XMLGregorianCalendar dateDebut = consulterHistorique
				.getRequetePersonne().getSujet().getCertificat().getValidite()
				.getDebut();
		// A missing start date leaves its slot empty, so an open period prints as "/" followed by
		// the end date alone.
		if (dateDebut != null) {
			sb.append(dateDebut.toXMLFormat());
		}
		sb.append("/");
		XMLGregorianCalendar dateFin = consulterHistorique.getRequetePersonne()
				.getSujet().getCertificat().getValidite().getFin();
		if (dateFin != null) {
			sb.append(dateFin.toXMLFormat());
		}
		sb.append(";");

		// Les objets demandés
		for (RequetePersonne.Sujet.Certificat.Objet objet : consulterHistorique.getRequetePersonne().getSujet().getCertificat().getObjet()) {
			sb.append(objet.getCode()).append("/");
		}

		// Drops the slash after the last object code; with no objects the last character is the
		// semicolon, so nothing is removed and the field stays empty.
		if (sb.charAt(sb.length() - 1) == '/') {
			sb.deleteCharAt(sb.length() - 1);
		}

		LOGGER.info(sb.toString());
	}

	public void traceResponse(TypeConsulterHRResponse hrResponse) {
		StringBuilder sb = new StringBuilder();
		sb.append("response;")
				.append(new DateTime(System.currentTimeMillis())
						.toString(DATE_FORMAT)).append(";");
		// Nature de la réponse
		sb.append(hrResponse.getCURMED().getFonction()
				.getValue()).append(";;");

		// Détail de la réponse
		for (CURMED.ContexteMA contexteMA : hrResponse
				.getCURMED().getContexteMA()) {
			// Each context gives its nature and its execution count, e.g. two OF contexts with 3
			// and 1 executions print "OF(3)/OF(1)".
			sb.append(contexteMA.getNature().getValue()).append("(")
					.append(contexteMA.getExecution().size()).append(")");
			sb.append("/");
		}

		// Enlever le dernier "/"
		if (sb.charAt(sb.length() - 1) == '/') {
			sb.deleteCharAt(sb.length() - 1);
		}

		LOGGER.info(sb.toString());
	}

	public void traceResponseError(String code, String label) {
		StringBuilder sb = new StringBuilder();
		sb.append("response;")
				.append(new DateTime(System.currentTimeMillis())
						.toString(DATE_FORMAT)).append(";");
		// Code et libellé de l'erreur
		sb.append(code).append(" - ").append(label).append(";;;");

		LOGGER.info(sb.toString());
	}
}
