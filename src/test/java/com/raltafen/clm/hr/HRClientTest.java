/*
 * Runs the typed client path against HRServiceStub: init with the connection map, then
 * initSession, then retrieveHR on the query map. It checks that the returned HRHistorique holds
 * the sections, per-entry dates, completudes and flattened CURMED metadata.
 */
package com.raltafen.clm.hr;

import static org.junit.Assert.assertEquals;

import com.raltafen.clm.hr.model.HRHistorique;
import com.raltafen.clm.hr.model.HRRemboursement;
import com.raltafen.clm.hr.model.HRRequest;
import com.raltafen.clm.hr.model.HRSection;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

public class HRClientTest {

	@Test
	public void initSessionAndRetrieveHR() throws Exception {
		HRRequest request = HRTestSupport.startServerAndRequest();
		HRClient client = HRClient.Factory.getInstance();
		client.init(request.getInit());
		client.initSession(request.getInitSession());
		Map<String, String> parameters = request.getConsulterHistorique();
		// Several natures go in one value joined with @, and the sections come back in that order,
		// AM then CP, which the index-based reads below rely on.
		parameters.put(HRParameters.REQUETE_TYPE_REMBOURSEMENTS, "AM@CP");
		parameters.put(HRParameters.REQUETE_START_DATE, "2025-01-01");
		HRHistorique historique = client.retrieveHR(parameters);
		assertEquals("AM,CP", historique.getSections().stream().map(HRSection::getName).collect(Collectors.joining(",")));
		HRRemboursement acte = historique.getSections().get(0).getRemboursements().get(0);
		assertEquals("2025-03-11", acte.get(HRRemboursement.DATE));
		assertEquals("2025-03-10", acte.get(HRRemboursement.DATE_HOSPITALISATION));
		assertEquals("4", historique.getSections().get(1).getRemboursements().get(0).get(HRRemboursement.DUREE_HOSPITALISATION));
		assertEquals(2, historique.getCompletudes().size());
		// Metadata keys are dotted paths into CURMED, so the response fonction is read under
		// CURMED.fonction.value.
		assertEquals("9", historique.getMetadata().get("CURMED.fonction.value"));
	}
}
