package com.raltafen.clm.cnam.core;

import com.raltafen.clm.security.CLMSecurityContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;
import javax.xml.ws.BindingProvider;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.log4j.Logger;

/**
 * carte CPS du professionnel de santé (lue comme un KeyStore PKCS#12) et connexion TLS
 * authentifiée par la carte
 */
public class CPSListenerAndTLSManager {

	private static final Logger LOGGER = Logger.getLogger(CPSListenerAndTLSManager.class);

	private KeyStore cardKeyStore;

	private char[] pin;

	private X509Certificate cardCertificate;

	private KeyStore trustStore;

	private boolean tls12;

	/**
	 * ouvre la carte avec son code PIN et le magasin de confiance
	 */
	public void init(Map<String, String> parameters) throws CNAMException {
		cardKeyStore = null;
		cardCertificate = null;
		String cardPath = parameters.get(CNAMParameters.CPS_KEYSTORE);
		if (cardPath == null) {
			throw new CNAMException("CPS_001", "Carte CPS absente (paramètre " + CNAMParameters.CPS_KEYSTORE + ")");
		}
		String pinValue = parameters.get(CNAMParameters.CPS_PIN);
		pin = pinValue == null ? new char[0] : pinValue.toCharArray();
		KeyStore card;
		try {
			card = load(cardPath, "PKCS12", pin);
		} catch (IOException | GeneralSecurityException e) {
			throw new CNAMException("CPS_002", e.getCause() instanceof UnrecoverableKeyException ? "Code PIN de la carte CPS erroné"
					: "Lecture de la carte CPS impossible : " + e.getMessage());
		}
		try {
			for (String alias : Collections.list(card.aliases())) {
				if (card.isKeyEntry(alias)) {
					cardCertificate = (X509Certificate) card.getCertificate(alias);
				}
			}
			String trustPath = parameters.get(CNAMParameters.TLS_TRUSTSTORE);
			String trustPassword = parameters.get(CNAMParameters.TLS_TRUSTSTORE_PASSWORD);
			trustStore = trustPath == null ? null
					: load(trustPath, KeyStore.getDefaultType(), trustPassword == null ? null : trustPassword.toCharArray());
		} catch (IOException | GeneralSecurityException e) {
			throw new CNAMException("CPS_003", "Magasin de confiance illisible : " + e.getMessage());
		}
		if (cardCertificate == null) {
			throw new CNAMException("CPS_002", "La carte CPS ne contient pas de clé");
		}
		cardKeyStore = card;
		tls12 = Boolean.parseBoolean(parameters.get(CNAMParameters.TLS_V12));
		CLMSecurityContext.get().setKeyStoreInfo(new CLMSecurityContext.KeyStoreInfo(attribute("CN")));
		LOGGER.info("carte CPS ouverte : " + cardCertificate.getSubjectX500Principal());
	}

	/**
	 * contexte SSL : clé de la carte et certificats de confiance
	 */
	public SSLContext createSSLContext() throws CNAMException {
		check();
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(cardKeyStore, pin);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trustStore);
			SSLContext sslContext = SSLContext.getInstance(tls12 ? "TLSv1.2" : "TLS");
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			return sslContext;
		} catch (GeneralSecurityException e) {
			throw new CNAMException("CPS_004", "Contexte TLS impossible : " + e.getMessage());
		}
	}

	public void setTLS(BindingProvider provider, SSLContext sslContext) {
		HTTPConduit conduit = (HTTPConduit) ClientProxy.getClient(provider).getConduit();
		TLSClientParameters tlsParameters = new TLSClientParameters();
		tlsParameters.setSSLSocketFactory(sslContext.getSocketFactory());
		conduit.setTlsClientParameters(tlsParameters);
	}

	/**
	 * la carte doit être ouverte
	 */
	public void check() throws CNAMException {
		if (cardKeyStore == null) {
			throw new CNAMException("CPS_005", "Carte CPS non initialisée");
		}
	}

	/**
	 * le certificat de la carte doit être valide ce jour
	 */
	public void checkPS() throws CNAMException {
		try {
			cardCertificate.checkValidity();
		} catch (GeneralSecurityException e) {
			throw new CNAMException("CPS_006", "Certificat de la carte CPS invalide : " + e.getMessage());
		}
	}

	/**
	 * données du porteur lues sur la carte, rangées dans les paramètres du contexte
	 */
	public void initPSParams() {
		CNAMContext context = CNAMContextHolder.currentContext();
		context.getParameters().put(CNAMParameters.PS_IDENTIFIANT_NATIONAL, attribute("CN"));
		context.getParameters().put(CNAMParameters.PS_NOM_EXERCICE, attribute("SURNAME"));
		if (context.isReadFacturation()) {
			context.getParameters().put(CNAMParameters.PS_NUMERO_FACTURATION, attribute("OU"));
		}
	}

	private String attribute(String type) {
		String name = cardCertificate.getSubjectX500Principal().getName(X500Principal.RFC2253,
				Collections.singletonMap("2.5.4.4", "SURNAME"));
		try {
			for (Rdn rdn : new LdapName(name).getRdns()) {
				if (rdn.getType().equalsIgnoreCase(type)) {
					return rdn.getValue().toString();
				}
			}
		} catch (InvalidNameException e) {
			LOGGER.warn("nom du certificat illisible : " + name);
		}
		return null;
	}

	private static KeyStore load(String path, String type, char[] password) throws IOException, GeneralSecurityException {
		KeyStore keyStore = KeyStore.getInstance(type);
		try (InputStream in = new FileInputStream(path)) {
			keyStore.load(in, password);
		}
		return keyStore;
	}
}
