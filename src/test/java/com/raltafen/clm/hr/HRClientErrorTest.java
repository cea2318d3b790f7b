/*
 * Checks that the String form of retrieveHR reports failures inside the returned XML as an erreur
 * element. The first call uses an init map with no server URL and gives HR_CLIENT_000. The second
 * gets a SOAP fault from HRServiceStub and gives HR_CLIENT_999.
 */
package com.raltafen.clm.hr;

import static org.junit.Assert.assertTrue;

import com.raltafen.clm.hr.model.HRRequest;

import org.junit.Test;

public class HRClientErrorTest {

	@Test
	public void erreurForMissingUrlThenForServiceFault() throws Exception {
		HRRequest request = HRTestSupport.startServerAndRequest();
		String url = request.getInit().remove(HRParameters.HR_SERVER_URL);
		String xml = HRClient.Factory.getInstance().retrieveHR(HRTestSupport.toXml(request));
		assertTrue(xml, xml.contains("<erreur>") && xml.contains("HR_CLIENT_000"));

		// The URL is put back so the second call reaches the stub, which faults with subcode
		// BENEF_INCONNU and a label ending in the NIR; both come back as detailCode and
		// detailLabel.
		request.getInit().put(HRParameters.HR_SERVER_URL, url);
		request.getConsulterHistorique().put("beneficiaire.identite.NIRcertifie.value", "1999999999999");
		xml = HRClient.Factory.getInstance().retrieveHR(HRTestSupport.toXml(request));
		assertTrue(xml, xml.contains("<code>HR_CLIENT_999</code>") && xml.contains("<detailCode>BENEF_INCONNU</detailCode>")
				&& xml.contains("<detailLabel>Bénéficiaire inconnu : 1999999999999</detailLabel>"));
	}
}
