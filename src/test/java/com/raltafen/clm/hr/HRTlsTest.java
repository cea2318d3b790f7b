/*
 * Adds the CRL from stubs/tls/crl-revoked.pem to the init map, after which init must throw
 * CNAMException with code CRL_002. The loop checks that a second init call fails the same way
 * rather than passing.
 */
package com.raltafen.clm.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.cnam.core.CNAMParameters;
import com.raltafen.clm.hr.model.HRRequest;

import org.junit.Test;

public class HRTlsTest {

	@Test
	public void revokedServerCertificateStopsInit() throws Exception {
		HRRequest request = HRTestSupport.startServerAndRequest();
		request.getInit().put(CNAMParameters.TLS_CRL, "stubs/tls/crl-revoked.pem");
		for (int i = 0; i < 2; i++) {
			try {
				HRClient.Factory.getInstance().init(request.getInit());
				fail("certificat révoqué accepté");
			} catch (CNAMException e) {
				assertEquals("CRL_002", e.getErrorCode());
			}
		}
	}
}
