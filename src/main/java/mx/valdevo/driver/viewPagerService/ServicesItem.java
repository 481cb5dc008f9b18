package mx.valdevo.driver.viewPagerService;

/**
 * Un servicio cercano que espera taxi, llenado por Gson desde "servicios". Dos items son iguales
 * cuando tienen el mismo id de servicio, como en CardPagerAdapterService.addIsPossible.
 */
public class ServicesItem {
    private int serviceId;
    private String descriptionPassengerOrigin;
    private String descriptionDestination;
    private String reference;
    /**
     * Tarifa ya fijada para el viaje, como texto numerico; "0" cuando no hay tarifa.
     */
    private String tarifaTaxista;

    public int getServiceId() {
        return serviceId;
    }

    public String getDescriptionPassengerOrigin() {
        return descriptionPassengerOrigin;
    }

    public String getDescriptionDestination() {
        return descriptionDestination;
    }

    public String getReference() {
        return reference;
    }

    public String getTarifaTaxista() {
        return tarifaTaxista;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServicesItem && ((ServicesItem) o).serviceId == serviceId;
    }

    @Override
    public int hashCode() {
        // Matches equals by using only serviceId. HashSet, HashMap, contains and remove treat two
        // items with the same id as one, even when their texts differ.
        return serviceId;
    }
}
