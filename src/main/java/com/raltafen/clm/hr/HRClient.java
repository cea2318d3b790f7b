package com.raltafen.clm.hr;

import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.cnam.core.impl.CNAMFactoryImpl;
import com.raltafen.clm.hr.model.HRHistorique;

import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * Client HR
 * 
 */
public interface HRClient {

	/**
	 * initialise la configuration du client HR, dans ce mode la communication se fera normalement en TLS
	 * 
	 * @param parameters les paramètres d'init
	 */
	public void init(Map<String, String> parameters) throws CNAMException;
	
	/**
	 * initialise une session utilisateur
	 * @param parameters les paramètres
	 */
	public void initSession(Map<String, String> parameters);

	/**
	 * Sends the history query built from these parameters and returns the converted result.
	 */
	public HRHistorique retrieveHR(Map<String, String> parameters) throws CNAMException;

	/**
	 * Description HR à partir d'un XML
	 */
	public String retrieveHR(String xmlInput) throws HRException;

	class Factory {

		private static HRClient HR_CLIENT;

		/**
		 * Obtient une instance de client de WebService HR
		 * 
		 * @return le client
		 */
		public static HRClient getInstance() {
			// The Spring bean is looked up on the first call and cached, so the application
			// context must be ready by then. Later calls return the same instance.
			if (HR_CLIENT == null) {
				ApplicationContext springContext = CNAMFactoryImpl.getApplicationContext();
				HR_CLIENT = (HRClient) springContext.getBean("hr-client.client");
			}
			return HR_CLIENT;
		}
	}
	
}
