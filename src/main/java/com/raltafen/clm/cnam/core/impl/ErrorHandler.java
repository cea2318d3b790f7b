package com.raltafen.clm.cnam.core.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.apache.log4j.Logger;

/**
 * supervision : trace le statut HTTP et le contenu d'une réponse en erreur du service
 */
public class ErrorHandler extends AbstractPhaseInterceptor<Message> {

	private static final Logger LOGGER = Logger.getLogger(ErrorHandler.class);

	public ErrorHandler() {
		super(Phase.RECEIVE);
	}

	@Override
	public void handleMessage(Message message) {
		Integer status = (Integer) message.get(Message.RESPONSE_CODE);
		InputStream in = message.getContent(InputStream.class);
		if (status == null || status < 400 || in == null) {
			return;
		}
		try {
			byte[] content = IOUtils.toByteArray(in);
			// le contenu reste lisible pour la suite de la chaîne
			message.setContent(InputStream.class, new ByteArrayInputStream(content));
			LOGGER.error("réponse en erreur du service : HTTP " + status + " " + new String(content, StandardCharsets.UTF_8));
		} catch (IOException e) {
			LOGGER.error("réponse en erreur du service : HTTP " + status, e);
		}
	}
}
