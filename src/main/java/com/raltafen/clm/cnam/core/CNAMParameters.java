package com.raltafen.clm.cnam.core;

/**
 * liste des paramètres du core CNAM (carte CPS, TLS)
 */
public class CNAMParameters {

	/** fichier de la carte CPS (PKCS#12) */
	public static final String CPS_KEYSTORE = "cps.keystore";

	/** code PIN de la carte CPS */
	public static final String CPS_PIN = "cps.pin";

	/** magasin des certificats de confiance */
	public static final String TLS_TRUSTSTORE = "tls.truststore";

	public static final String TLS_TRUSTSTORE_PASSWORD = "tls.truststore.password";

	/** liste de révocation (fichier ou URL) */
	public static final String TLS_CRL = "tls.crl";

	/** "true" : contexte TLS 1.2 */
	public static final String TLS_V12 = "TLVSV12_JRE6_COMPATIBILITY";

	/** données Vitale : NIR certifié et matricule de l'assuré */
	public static final String NIR_CERTIFIE = "beneficiaire.identite.NIRcertifie.value";

	public static final String MATRICULE_ASSURE = "contratAMO.matriculeAssure.value";

	/** données CPS lues sur la carte */
	public static final String PS_IDENTIFIANT_NATIONAL = "porteur.caracteristiquesNationales.identifiantNational.value";

	public static final String PS_NOM_EXERCICE = "porteur.caracteristiquesNationales.nomExercice";

	public static final String PS_NUMERO_FACTURATION = "porteur.situationExercice.numeroFacturation";
}
