/*
 * Each call starts another HRServiceStub and loads the sample request with its server URL aimed at
 * that stub. toXml turns a request back into XML text for the String form of retrieveHR and for
 * the HRMain request file.
 */
package com.raltafen.clm.hr;

import com.raltafen.clm.hr.model.HRRequest;

import fr.interregimes.hr5.HRServiceStub;

import java.io.File;
import java.io.StringWriter;
import java.net.ServerSocket;

import javax.xml.bind.JAXB;

/**
 * service HR de remplacement sur un port libre, et la requête d'exemple pointée sur lui
 */
final class HRTestSupport {

	private HRTestSupport() {
	}

	static HRRequest startServerAndRequest() throws Exception {
		int port;
		// Port 0 makes the system pick a free port, which is read and released before the stub
		// binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		HRServiceStub.start(port);
		HRRequest request = JAXB.unmarshal(new File("stubs/requete-hr.xml"), HRRequest.class);
		request.getInit().put(HRParameters.HR_SERVER_URL, "https://localhost:" + port + "/hr");
		return request;
	}

	static String toXml(HRRequest request) {
		StringWriter sw = new StringWriter();
		JAXB.marshal(request, sw);
		return sw.toString();
	}
}
