package com.raltafen.clm.cnam.core;

import fr.sesam_vitale.xmlschemas.cps.TypeDonneesCPS;
import fr.sesam_vitale.xmlschemas.vitale.TypeDonneesVitale;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * paramètres d'un appel (init, session, requête) et données construites à partir d'eux
 */
public class CNAMContext {

	private final Map<String, String> parameters = new HashMap<>();

	private boolean readFacturation;

	public void clear() {
		parameters.clear();
		readFacturation = false;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	/**
	 * la carte Vitale doit donner le NIR certifié ou le matricule de l'assuré
	 */
	public void validationECarteVitale(Map<String, String> vitaleParameters) throws CNAMException {
		if (StringUtils.isBlank(vitaleParameters.get(CNAMParameters.NIR_CERTIFIE))
				&& StringUtils.isBlank(vitaleParameters.get(CNAMParameters.MATRICULE_ASSURE))) {
			throw new CNAMException("CNAM_VITALE", "Données Vitale incomplètes : ni NIR certifié ni matricule de l'assuré");
		}
	}

	public boolean isReadFacturation() {
		return readFacturation;
	}

	public void setReadFacturation(boolean readFacturation) {
		this.readFacturation = readFacturation;
	}

	public TypeDonneesVitale createDonneesVitale() {
		TypeDonneesVitale donneesVitale = new TypeDonneesVitale();
		CNAMObjectFactory.INSTANCE.getBeanConverter().putMetadata(donneesVitale, parameters);
		return donneesVitale;
	}

	public TypeDonneesCPS createDonneesCPS() {
		TypeDonneesCPS donneesCPS = new TypeDonneesCPS();
		CNAMObjectFactory.INSTANCE.getBeanConverter().putMetadata(donneesCPS, parameters);
		return donneesCPS;
	}
}
