package com.daldetix.upc.configuration;

import com.daldetix.commons.thread.CarrierIdentifier;
import com.daldetix.upc.bean.Carrier;
import com.daldetix.upc.integration.atlas.AtlasAPI;
import com.movile.commons.phone.Phone;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Classe que indentifica a operadora que os dados do UPC serão acessados. Pensado em ser um cache dos dados do
 * banco para não fazer operações constantes no banco.
 */
public class CarrierManager {

	/**
	 * Eager singleton; the map is not synchronized and is filled once during loading.
	 */
	public static CarrierManager instance = new CarrierManager();
	
	public Map<Long, Carrier> carriers = new HashMap<Long, Carrier>();
	
	private boolean loaded = false;

	public static CarrierManager getInstance() {
		return instance;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	public void addCarriers(Collection<Carrier> carriersList) {
		for(Carrier carrier : carriersList) {
			this.carriers.put(carrier.getId(), carrier);
		}
	}
	
	public Map<Long, Carrier> getCarriersMap() {
		return this.carriers;
	}

	/**
	 * Resolution order: IP range lookup, then WAP gateway IPs, then the phone number through
	 * Atlas. Returns null if none matches or the Atlas lookup fails.
	 */
	public Carrier getCarrier(String ip, String phone) {
		Carrier carrierResult = null;
		com.daldetix.commons.bean.Carrier carrierByIp = null;
		
		if(ip != null) {
			carrierByIp = CarrierIdentifier.identifyByIP(ip);
			if(carrierByIp != null) {
				return this.getCarrierByName(carrierByIp.name());
			}
		}
		
		// Also reached when ip is null, so containsWapGateway receives null.
		if(carrierByIp == null) {
			//se não encontrou a carrier por ip, vamos testa pelo IP dos gateway WAP
			for(Carrier carrier : this.carriers.values()) {
				if(carrier.containsWapGateway(ip)) {
					return carrier;
				}
			}	
		}
		
		if(StringUtils.isNotEmpty(phone)) {
			// The phone is normalised before the Atlas query.
			phone = Phone.parse(phone, false).getPhoneAsString();
			try {
				String carrierId = AtlasAPI.getCarrierId(phone);
				carrierResult = this.getCarrierById(Long.valueOf(carrierId));
			} catch (Exception e) {
				carrierResult = null;
			}
		}
		
		return carrierResult;
	}
	
	public Carrier getCarrierById(Long id) {
		return this.carriers.get(id);
	}
	
	public Carrier getCarrierByName(String name) {
		for(Carrier carrier : this.carriers.values()) {
			if(carrier.getName().equalsIgnoreCase(name)) {
				return carrier;
			}
		}
		
		return null;
	}
}
