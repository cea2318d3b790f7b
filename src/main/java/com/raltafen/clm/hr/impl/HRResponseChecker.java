package com.raltafen.clm.hr.impl;

import com.raltafen.clm.hr.HRException;

import fr.interregimes.hr5.TypeConsulterHR;
import fr.interregimes.hr5.TypeConsulterHRResponse;
import fr.interregimes.namespace.exp._0._0.CURMED;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Stateless singleton. The checks run in a fixed order: nature, then date, then LPP. The first
 * failure stops the run with an HRException.
 */
public enum HRResponseChecker {

	INSTANCE;

	public void checkResponse(TypeConsulterHR request,
			TypeConsulterHRResponse response) throws HRException {
		checkNature(request, response);

		checkDate(request, response);

		checkLPP(response);
	}

	private void checkNature(TypeConsulterHR request,
			TypeConsulterHRResponse response) throws HRException {
		// Nature de la réponse
		String responseNature = response.getCURMED().getFonction().getValue();
		// Vérifier que quand l'utilisateur demande RD cela ne renvoie pas AM.
		String requestNature = request.getRequetePersonne().getFonction()
				.getValue();

		// Exact, case-sensitive match between the function requested and the one returned.
		if (!requestNature.equals(responseNature)) {
			throw new HRException("HR_CLIENT_002", null, requestNature,
					responseNature);
		}
	}

	private void checkDate(TypeConsulterHR request,
			TypeConsulterHRResponse response) throws HRException {
		// Comparer la date fournie par l'utilisateur avec celle de la
		// réponse.
		XMLGregorianCalendar requestDate = request.getRequetePersonne()
				.getDate();
		XMLGregorianCalendar responseDate = response.getCURMED().getDate();
		// Only year, month and day are compared, so time and timezone are ignored:
		// 2020-03-01T23:00 and 2020-03-01T01:00 pass.
		if (requestDate.getYear() != responseDate.getYear()
				|| requestDate.getDay() != responseDate.getDay()
				|| requestDate.getMonth() != responseDate.getMonth()) {
			throw new HRException("HR_CLIENT_003", requestDate.toString(),
					responseDate.toString());
		}

	}

	private void checkLPP(TypeConsulterHRResponse response) throws HRException {

		// Only contexts of nature "OF" are checked. Other natures pass whatever their deliveries
		// are.
		for (CURMED.ContexteMA contexteMA : response.getCURMED().getContexteMA()) {
			// Vérifier qu'il s'agit d'un OF, pour les autres natures, il
			// n'est pas nécessaire de faire cette vérification.
			if ("OF".equals(contexteMA.getNature()
					.getValue())) {
				// Vérifier qu'une liste 'LPP' ne contient pas plusieurs délivrances
				for (CURMED.ContexteMA.Execution execution : contexteMA.getExecution()) {
					for (CURMED.ContexteMA.Execution.PrestationFacturee prestationFacturee : execution
							.getPrestationFacturee()) {
						for (CURMED.ContexteMA.Execution.PrestationFacturee.DetailDePrestation detailDePrestation : prestationFacturee
								.getDetailDePrestation()) {
							// The rule keys on the first delivery's code alone. A detail starting
							// with "LPP" must hold exactly one delivery. A detail starting with
							// another code may hold several, LPP ones included.
							if (detailDePrestation.getDelivre().size() > 0) {
								CURMED.ContexteMA.Execution.PrestationFacturee.DetailDePrestation.Delivre delivre = detailDePrestation
										.getDelivre().get(0);
								if ("LPP".equals(delivre.getCode())
										&& detailDePrestation.getDelivre()
												.size() > 1) {
									throw new HRException("HR_CLIENT_005") ;
								}
							}
						}
					}
				}
			}
		}

		
	}

}
