package mx.valdevo.driver.chat;

/**
 * Un mensaje del chat con el pasajero: quien lo manda, el texto y la hora; sentByMe dice si lo
 * escribio este taxista.
 */
public class ChatMessage {
    private String sender;
    private String msg;
    private String hora;
    private boolean sentByMe;

    /**
     * This leaves every text field null and sentByMe false.
     */
    public ChatMessage() {
    }

    public ChatMessage(String sender, String msg, String hora) {
        this.sender = sender;
        this.msg = msg;
        this.hora = hora;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public void setSentByMe(boolean sentByMe) {
        this.sentByMe = sentByMe;
    }
}
