/*
 * Builds the request for a history consultation. createConsulterHR wraps the card and practitioner
 * data with a RequetePersonne from createRequetePersonne. That request gets fixed version and
 * profile values, a function code chosen by card nature, the current date, and optional
 * certificate validity bounds and requested object codes. These are all read from the parameters
 * of the current CNAM context, so that context must be set before either call.
 */
package com.raltafen.clm.hr.impl;

import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.cnam.core.util.DateUtils;
import com.raltafen.clm.hr.HRException;

import fr.interregimes.hr5.TypeConsulterHR;
import fr.interregimes.namespace.exp._0._0.ObjectFactory;
import fr.interregimes.namespace.exp._0._0.RequetePersonne;
import fr.interregimes.namespace.exp._0._0.RequetePersonne.Sujet;
import fr.interregimes.namespace.exp._0._0.SimpleCode;
import fr.sesam_vitale.xmlschemas.cps.TypeDonneesCPS;
import fr.sesam_vitale.xmlschemas.vitale.TypeDonneesVitale;
import fr.sesam_vitale.xmlschemas.vitale.TypeNature;

import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

public enum HRObjectFactory {
	
	INSTANCE;
	
	private static final String PGMD_PROFIL = "WPSREQ";
	private static final String PGMD_VERSION = "1.4";
	private static final String PROFIL_VERSION = "1.7";
	
	private static final String TEST_REQUEST_VALUE= "53";
	private static final String REAL_REQUEST_VALUE= "9";
	
	/**
	 * Both JAXB factories are created once with the singleton and reused by every call.
	 */
	private ObjectFactory requeteFactory = new ObjectFactory(); 
	private fr.interregimes.hr5.ObjectFactory hrFactory = new fr.interregimes.hr5.ObjectFactory();

	public TypeConsulterHR createConsulterHR(TypeDonneesVitale donneesVitale, TypeDonneesCPS donneesCPS) throws HRException {
		
		TypeConsulterHR consulterHR = hrFactory.createTypeConsulterHR();
		consulterHR.setDonneesVitale(donneesVitale);
		consulterHR.setDonneesCPS(donneesCPS);
		consulterHR.setRequetePersonne(createRequetePersonne());		
		
		return consulterHR;
	}

	
	public RequetePersonne createRequetePersonne() throws HRException{
				
		// Fails if no current context is available; all later lookups read from this parameter
		// map.
		Map<String, String> context = CNAMContextHolder.currentContext().getParameters();
		RequetePersonne requetePersonne = requeteFactory.createRequetePersonne();
		requetePersonne.setPGMDVersion(PGMD_VERSION);
		requetePersonne.setProfilVersion(PROFIL_VERSION);
		requetePersonne.setPGMDProfil(PGMD_PROFIL);
				
		// Type requete
		String vitaleNature = context.get("carte.nature");
		
		// FONCTION value: 9 for a real card, 53 otherwise
		SimpleCode simpleCode = requeteFactory.createSimpleCode();
		requetePersonne.setFonction(simpleCode);
		if(TypeNature.R.name().equals(vitaleNature)) {
			simpleCode.setValue(REAL_REQUEST_VALUE);	
		} else {
			simpleCode.setValue(TEST_REQUEST_VALUE);
		}
		// The request date is the current time when the request is built.
		XMLGregorianCalendar date = DateUtils.INSTANCE.currentXMLDate();
		requetePersonne.setDate(date);
		
		
		// The Validite element is always attached, even when both bounds are absent and it stays
		// empty.
		RequetePersonne.Sujet sujet = new RequetePersonne.Sujet();
		Sujet.Certificat certificat = new Sujet.Certificat();
		Sujet.Certificat.Validite validite  = new Sujet.Certificat.Validite();
		if(context.get("sujet.certificat.validite.debut") != null){
			date = DateUtils.INSTANCE.parseToXMLDate(context.get("sujet.certificat.validite.debut"));
			validite.setDebut(date);
		}
		
		if(context.get("sujet.certificat.validite.fin") != null){
			date = DateUtils.INSTANCE.parseToXMLDate(context.get("sujet.certificat.validite.fin"));
			validite.setFin(date);
		}
		
		certificat.setValidite(validite);
		
		// requested objects, separated by '@'
		if(context.get("sujet.certificat.objets") != null){
			
			// Splitting "A@B" yields two Objet entries with codes A and B, added in that order.
			String[] typeRemboursements = context.get("sujet.certificat.objets").split("@");
			assert (typeRemboursements.length > 0);
			Sujet.Certificat.Objet objet = null;
			for(String typeRemboursement : typeRemboursements) {
				objet = requeteFactory.createRequetePersonneSujetCertificatObjet();
				objet.setCode(typeRemboursement);
				certificat.getObjet().add(objet);
			}
		}
		sujet.setCertificat(certificat);		
		requetePersonne.setSujet(sujet);
		return requetePersonne;
	}
}
