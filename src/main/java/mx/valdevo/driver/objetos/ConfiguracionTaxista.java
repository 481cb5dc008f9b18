/*
 * Holds a driver's configuration as seven int fields, each with a plain getter and setter and no
 * validation. getTarifa and setTarifa are a second accessor pair over tarifaTaxista.
 */
package mx.valdevo.driver.objetos;

public class ConfiguracionTaxista {
    /**
     * Every field defaults to 0 until it is set.
     */
    private int tarifaTaxista;
    private int taxistaConTerminal;
    private int tarifaAutomatica;
    private int paypal;
    private int premium;
    private int grabarCamino;
    private int chat;

    public int getGrabarCamino() {
        return grabarCamino;
    }

    public void setGrabarCamino(int grabarCamino) {
        this.grabarCamino = grabarCamino;
    }

    public int getTarifaTaxista() {
        return tarifaTaxista;
    }

    public void setTarifaTaxista(int tarifaTaxista) {
        this.tarifaTaxista = tarifaTaxista;
    }

    public int getTaxistaConTerminal() {
        return taxistaConTerminal;
    }

    public void setTaxistaConTerminal(int taxistaConTerminal) {
        this.taxistaConTerminal = taxistaConTerminal;
    }

    public int getTarifaAutomatica() {
        return tarifaAutomatica;
    }

    public void setTarifaAutomatica(int tarifaAutomatica) {
        this.tarifaAutomatica = tarifaAutomatica;
    }

    public int getPaypal() {
        return paypal;
    }

    public void setPaypal(int paypal) {
        this.paypal = paypal;
    }

    /**
     * Reads the same field as getTarifaTaxista. For example, after setTarifa(30),
     * getTarifaTaxista() also returns 30.
     */
    public int getTarifa(){
        return tarifaTaxista;
    }

    public void setTarifa(int tarifaTaxista) {
        this.tarifaTaxista = tarifaTaxista;
    }

    public int getPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }

    public int getChat() {
        return chat;
    }

    public void setChat(int chat) {
        this.chat = chat;
    }
}
