// Stand-in for the health insurer's HR web service (not the real server): answers from stubs/data/<NIR>.xml over HTTPS.
package fr.interregimes.hr5;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

import org.apache.cxf.BusFactory;
import org.apache.cxf.binding.soap.Soap12;
import org.apache.cxf.binding.soap.SoapFault;
import org.apache.cxf.configuration.jsse.TLSServerParameters;
import org.apache.cxf.configuration.security.ClientAuthentication;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;
import org.apache.cxf.ws.addressing.WSAddressingFeature;

import fr.interregimes.namespace.exp._0._0.CURMED;
import fr.interregimes.namespace.exp._0._0.RequetePersonne;
import siram.bam.ctxbam.Beneficiaire;
import siram.bam.ctxbam.ContexteBAM;
import siram.bam.ctxbam.Couverture;
import siram.bam.ctxbam.NIRCertifie;
import siram.lps.ctxlps.ContexteLPS;

public class HRServiceStub implements HRService {
	static final String NS = "http://www.interregimes.fr/hr5";
	private static final JAXBContext JAXB;
	static {
		try {
			JAXB = JAXBContext.newInstance(CURMED.class);
		} catch (JAXBException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static Server start(int port) throws Exception {
		TLSServerParameters tls = new TLSServerParameters();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(load("stubs/tls/server.p12"), "changeit".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(load("stubs/tls/truststore.p12"));
		tls.setKeyManagers(kmf.getKeyManagers());
		tls.setTrustManagers(tmf.getTrustManagers());
		ClientAuthentication auth = new ClientAuthentication();
		auth.setWant(true);
		auth.setRequired(true);
		tls.setClientAuthentication(auth);
		JaxWsServerFactoryBean sf = new JaxWsServerFactoryBean();
		sf.setBus(BusFactory.getDefaultBus());
		JettyHTTPServerEngineFactory jetty = sf.getBus().getExtension(JettyHTTPServerEngineFactory.class);
		if (jetty.retrieveJettyHTTPServerEngine(port) == null) { // engine of a stopped stub is reused as is
			jetty.setTLSServerParametersForPort(port, tls);
		}
		sf.setServiceClass(HRService.class);
		sf.setServiceBean(new HRServiceStub());
		sf.setServiceName(new QName(NS, "HRService"));
		sf.setEndpointName(new QName(NS, "HRServicePort"));
		sf.setAddress("https://localhost:" + port + "/hr");
		sf.setBindingId("http://schemas.xmlsoap.org/wsdl/soap12/");
		sf.getFeatures().add(new WSAddressingFeature());
		return sf.create();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		start(port);
		System.out.println("HR stub listening on https://localhost:" + port + "/hr");
		Thread.currentThread().join();
	}

	private static KeyStore load(String file) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, "changeit".toCharArray());
		}
		return ks;
	}

	@Override
	public TypeConsulterHRResponse consulterHistorique(TypeConsulterHR consulterHR, String entete, ContexteLPS contexteLPS,
			ContexteBAM contexteBAM, String trace) {
		String nir = Optional.ofNullable(contexteBAM).map(ContexteBAM::getCouverture).map(Couverture::getBeneficiaire)
				.map(Beneficiaire::getNir).map(NIRCertifie::getNum).orElse("");
		File file = new File("stubs/data", nir + ".xml");
		if (!nir.matches("\\d{13}") || !file.isFile()) {
			SoapFault fault = new SoapFault("Bénéficiaire inconnu : " + nir, Soap12.getInstance().getSender());
			fault.addSubCode(new QName(NS, "BENEF_INCONNU"));
			throw fault;
		}
		CURMED curmed;
		try {
			curmed = (CURMED) JAXB.createUnmarshaller().unmarshal(file);
		} catch (JAXBException e) {
			throw new SoapFault("Historique illisible : " + nir, e, Soap12.getInstance().getReceiver());
		}
		RequetePersonne rp = consulterHR.getRequetePersonne();
		RequetePersonne.Sujet.Certificat cert = rp.getSujet().getCertificat();
		Set<String> objets = cert.getObjet().stream().map(RequetePersonne.Sujet.Certificat.Objet::getCode).collect(Collectors.toSet());
		XMLGregorianCalendar debut = cert.getValidite() == null ? null : cert.getValidite().getDebut();
		XMLGregorianCalendar fin = cert.getValidite() == null ? null : cert.getValidite().getFin();
		curmed.getContexteMA().removeIf(ma -> !objets.isEmpty() && !objets.contains(ma.getNature().getValue()));
		curmed.getContexteMA().removeIf(ma -> {
			boolean had = !ma.getExecution().isEmpty();
			ma.getExecution().removeIf(ex -> {
				boolean some = !ex.getActeFacture().isEmpty() || !ex.getPrestationFacturee().isEmpty();
				ex.getActeFacture().removeIf(a -> !within(a.getDate(), debut, fin));
				ex.getPrestationFacturee().removeIf(p -> !within(p.getDate(), debut, fin));
				return some && ex.getActeFacture().isEmpty() && ex.getPrestationFacturee().isEmpty();
			});
			return had && ma.getExecution().isEmpty(); // nothing left in the requested period
		});
		curmed.setFonction(rp.getFonction());
		curmed.setDate(rp.getDate());
		TypeConsulterHRResponse response = new TypeConsulterHRResponse();
		response.setCURMED(curmed);
		return response;
	}

	private static boolean within(XMLGregorianCalendar d, XMLGregorianCalendar debut, XMLGregorianCalendar fin) {
		return d == null || (debut == null || d.compare(debut) != DatatypeConstants.LESSER)
				&& (fin == null || d.compare(fin) != DatatypeConstants.GREATER);
	}
}
