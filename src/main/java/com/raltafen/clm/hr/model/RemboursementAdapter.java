package com.raltafen.clm.hr.model;

import com.raltafen.clm.cnam.core.MetadataAdapter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Un remboursement en XML : la même liste {@code <entry key value/>} que MetadataAdapter.
 */
public class RemboursementAdapter extends XmlAdapter<MetadataAdapter.Entries, HRRemboursement> {

	private final MetadataAdapter metadataAdapter = new MetadataAdapter();

	@Override
	public HRRemboursement unmarshal(MetadataAdapter.Entries v) {
		HRRemboursement remboursement = new HRRemboursement();
		remboursement.putAll(metadataAdapter.unmarshal(v));
		return remboursement;
	}

	@Override
	public MetadataAdapter.Entries marshal(HRRemboursement v) {
		return metadataAdapter.marshal(v);
	}
}
