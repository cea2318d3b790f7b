/**
 * Données Vitale : un nom ou une identification vide n'est pas écrit dans la requête.
 */
@XmlJavaTypeAdapters({ @XmlJavaTypeAdapter(value = TypeNomDetailleAdapter.class, type = TypeNomDetaille.class),
		@XmlJavaTypeAdapter(value = TypeIdentificationInterneAdapter.class, type = TypeIdentificationInterne.class),
		@XmlJavaTypeAdapter(value = TypeIdentificationExterneAdapter.class, type = TypeIdentificationExterne.class) })
package fr.sesam_vitale.xmlschemas.vitale;

import com.raltafen.clm.hr.adapter.TypeIdentificationExterneAdapter;
import com.raltafen.clm.hr.adapter.TypeIdentificationInterneAdapter;
import com.raltafen.clm.hr.adapter.TypeNomDetailleAdapter;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapters;
