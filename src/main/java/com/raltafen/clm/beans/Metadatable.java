package com.raltafen.clm.beans;

import java.util.Map;

/**
 * objet décrit par une map de métadonnées
 */
public interface Metadatable {

	Map<String, String> getMetadata();
}
