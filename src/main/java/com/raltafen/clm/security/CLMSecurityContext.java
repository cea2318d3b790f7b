package com.raltafen.clm.security;

/**
 * contexte de sécurité : la carte CPS ouverte
 */
public final class CLMSecurityContext {

	private static final CLMSecurityContext INSTANCE = new CLMSecurityContext();

	private volatile KeyStoreInfo keyStoreInfo;

	public static CLMSecurityContext get() {
		return INSTANCE;
	}

	public KeyStoreInfo getKeyStoreInfo() {
		return keyStoreInfo;
	}

	public void setKeyStoreInfo(KeyStoreInfo keyStoreInfo) {
		this.keyStoreInfo = keyStoreInfo;
	}

	/**
	 * carte ouverte : nameId = CN de son certificat
	 */
	public static class KeyStoreInfo {

		private final String nameId;

		public KeyStoreInfo(String nameId) {
			this.nameId = nameId;
		}

		public String getNameId() {
			return nameId;
		}
	}
}
