package com.raltafen.clm.hr;

import com.raltafen.clm.cnam.core.CNAMParameters;

/**
 * liste des paramètres de la lib Sesam-hr-client
 *
 */
public class HRParameters extends CNAMParameters {

    /**
     * période de recherche des lignes
     */
    public static final String HR_PERIODE = "hrPeriode";
    
    /** liste des paramètres de la requete */
    public static final String REQUETE_START_DATE = "sujet.certificat.validite.debut";
    /**
     * Pairs with REQUETE_START_DATE to give the validity period of the request.
     */
    public static final String REQUETE_END_DATE = "sujet.certificat.validite.fin";
    /**
     * Key for the requested objects, under the same prefix as the dates.
     */
    public static final String REQUETE_TYPE_REMBOURSEMENTS = "sujet.certificat.objets";
    
    /**
     * url du service HR
     */
    public static final String HR_SERVER_URL = "hr.client.prefixUrl";

}
