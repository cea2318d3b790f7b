package com.raltafen.clm.cnam.core.impl;

import com.raltafen.clm.cnam.core.CNAMContextHolder;
import com.raltafen.clm.cnam.core.CNAMException;
import com.raltafen.clm.cnam.core.CNAMParameters;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * contrôle du certificat du serveur : validité ce jour et absence de la liste de révocation
 * (paramètre tls.crl)
 */
public final class CNAMCheckCRL {

	private CNAMCheckCRL() {
	}

	public static void checkServerCertificate(SSLContext sslContext, String url) throws CNAMException {
		try {
			URL serverUrl = new URL(url);
			// en http, pas de certificat
			if (!"https".equalsIgnoreCase(serverUrl.getProtocol())) {
				return;
			}
			String crlLocation = CNAMContextHolder.currentContext().getParameters().get(CNAMParameters.TLS_CRL);
			X509CRL crl = null;
			if (crlLocation != null) {
				try (InputStream in = crlLocation.contains("://") ? new URL(crlLocation).openStream()
						: new FileInputStream(crlLocation)) {
					crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
				}
			}
			int port = serverUrl.getPort() < 0 ? serverUrl.getDefaultPort() : serverUrl.getPort();
			try (SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket(serverUrl.getHost(), port)) {
				socket.startHandshake();
				for (Certificate certificate : socket.getSession().getPeerCertificates()) {
					X509Certificate x509 = (X509Certificate) certificate;
					x509.checkValidity();
					if (crl != null && crl.isRevoked(x509)) {
						throw new CNAMException("CRL_002", "Certificat du serveur révoqué : " + x509.getSubjectX500Principal());
					}
				}
			}
		} catch (IOException | GeneralSecurityException e) {
			throw new CNAMException("CRL_001", "Certificat du serveur non vérifié : " + e.getMessage());
		}
	}
}
