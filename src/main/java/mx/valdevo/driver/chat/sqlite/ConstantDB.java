/*
 * Holds the SQLite file name, schema version, table and column names, and the CREATE TABLE
 * statements built from them.
 */
package mx.valdevo.driver.chat.sqlite;

public class ConstantDB {
    /**
     * Opening a helper with a different name starts an empty, separate database file.
     */
    public static final String DB_NAME = "databaseMsg.db";
    public static final int VERSION_DB = 1;
    public static final String TABLA_MENSAJES = "MENSAJES";
    public static final String TABLA_MENSAJES_PENDIENTES = "MENSAJES_PENDIENTES";
    public static final String ID = "ID_MENSAJE";
    public static final String SENDER = "SENDER";
    public static final String MENSAJE = "MENSAJE";
    public static final String HORA = "HORA";

    //obtiene tabla de mensajes sql

    public static final String TABLA_MENSAJES_SQL = "CREATE TABLE "+TABLA_MENSAJES + "(" + ID +" INTEGER PRIMARY KEY AUTOINCREMENT," + SENDER+ " TEXT NOT NULL," + MENSAJE +" TEXT," + HORA +" TEXT);";
    /**
     * Identical column layout to TABLA_MENSAJES with only the table name changed, so one
     * ChatMessage maps into either table the same way.
     */
    public static final String TABLA_MENSAJES_PENDIENTES_SQL = "CREATE TABLE "+TABLA_MENSAJES_PENDIENTES + "(" + ID +" INTEGER PRIMARY KEY AUTOINCREMENT," + SENDER+ " TEXT NOT NULL," + MENSAJE +" TEXT," + HORA +" TEXT);";


}
