package com.daldetix.upc.util;

import com.daldetix.commons.bean.Carrier;
import com.daldetix.commons.util.Phone;
import com.daldetix.upc.integration.IntegrationMessages;

/**
 * Class: CarrierUtils
 * Profile: Util para obter uma operadora a partir de um numero de telefone.
 */
public class CarrierUtils {

    /**
     * Read once at class load; falls back to the fixed host when no Atlas URL is configured.
     * setUrlGetCarrier replaces it for all later calls.
     */
    private static String urlGetCarrier = (IntegrationMessages.getAtlasRequestUrl() != null ? IntegrationMessages.getAtlasRequestUrl() : "http://atlasws.example:9996");

    /** Obter uma operadora a partir de um numero de telefone.
     */
    public static Carrier getCarrier(String phone){
        String carrierId = getExternalGetCarrier(phone);
        Carrier carrier = null;
        // A null or empty reply from the service falls back to the local number-based lookup
        // below.
        if(carrierId != null && !carrierId.equals("")){
            // The service reply may end in a newline, which is stripped before parsing; any other
            // non-numeric text makes Long.valueOf throw NumberFormatException.
            carrier = Carrier.getCarrierFromId(Long.valueOf(carrierId.replace("\n","")));
        }else {
            carrier = Phone.carrierIndentifier(phone);
        }
        return carrier;
    }

    /** Obter o id da operadora de um numero de telefone pelo servico externo.
     */
    private static String getExternalGetCarrier(String phone){
        String urlService = "/atlas/getCarrier/?msisdn=";
        String carrierId = "";
        // A null or empty phone skips the remote call and returns "", so getCarrier uses the local
        // lookup.
        if(phone != null && !"".equals(phone)){
            try{
                carrierId = WebUtil.doGet(urlGetCarrier + urlService + phone);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return carrierId;
    }

    public static String getUrlGetCarrier() {
        return urlGetCarrier;
    }

    public static void setUrlGetCarrier(String urlGetCarrier) {
        CarrierUtils.urlGetCarrier = urlGetCarrier;
    }
}
