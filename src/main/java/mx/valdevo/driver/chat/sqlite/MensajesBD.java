package mx.valdevo.driver.chat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import mx.valdevo.driver.chat.ChatMessage;

import static mx.valdevo.driver.chat.sqlite.ConstantDB.HORA;
import static mx.valdevo.driver.chat.sqlite.ConstantDB.MENSAJE;
import static mx.valdevo.driver.chat.sqlite.ConstantDB.SENDER;
import static mx.valdevo.driver.chat.sqlite.ConstantDB.TABLA_MENSAJES;
import static mx.valdevo.driver.chat.sqlite.ConstantDB.TABLA_MENSAJES_PENDIENTES;
import static mx.valdevo.driver.chat.sqlite.ConstantDB.TABLA_MENSAJES_PENDIENTES_SQL;
import static mx.valdevo.driver.chat.sqlite.ConstantDB.TABLA_MENSAJES_SQL;
import static mx.valdevo.driver.chat.sqlite.ConstantDB.VERSION_DB;

/**
 * Each public call opens the database and closes it again before returning, so no connection is
 * held between calls.
 */
public class MensajesBD {
    private DBHelper dbHelper;
    private SQLiteDatabase db;
    String DB_NAME = "";
    /**
     * open database for read SQL
     */
    private void openReadableDb(){
        db = dbHelper.getReadableDatabase();
    }

    /**
     * open database for write SQL
     */
    private void openWriteableDb(){
        db = dbHelper.getWritableDatabase();
    }

    /**
     * close database
     */
    private void closeDB(){
        if (db!=null){
            db.close();
        }
    }
    /**
     * creates the helper used to open the messages database
     * **/
    public MensajesBD(Context context){
        dbHelper = new DBHelper(context);
    }

    /**
     * Map entity ChatMessage to ContentValues
     * @param mensaje message to store
     * @return ContentValues CV
     */
    private ContentValues MensajesMapper(ChatMessage mensaje) {
        ContentValues cv = new ContentValues();
        cv.put(SENDER, mensaje.getSender());
        cv.put(MENSAJE, mensaje.getMsg());
        cv.put(HORA, mensaje.getHora());
        return cv;
    }

    /**
     * CRUD
     * insert new row in table
     * @return id of the inserted row, -1 on error
     */
    public Long insertMensaje(ChatMessage mensaje){
        Long id = -1L;
        //mandamos la base de datos a modo escritura
        openWriteableDb();
        //id devuelve el id del resgitro insertado
        id = db.insert(TABLA_MENSAJES,null,MensajesMapper(mensaje));
        closeDB();
        return id;
    }

    /**
     * Same as insertMensaje but writes to the pending table.
     */
    public Long insertMensajePendiente(ChatMessage mensaje){
        Long id = -1L;
        //mandamos la base de datos a modo escritura
        openWriteableDb();
        //id devuelve el id del resgitro insertado
        id = db.insert(TABLA_MENSAJES_PENDIENTES,null,MensajesMapper(mensaje));
        closeDB();
        return id;
    }


    /**
     * True only when the pending table holds at least one row; an empty table or no result row
     * gives false.
     */
    public boolean existenMensajesPendientes(){
        openReadableDb();
        String counterRows = "SELECT COUNT(*) FROM "+TABLA_MENSAJES_PENDIENTES;
        Cursor c = null;
        int rowCount = 0;
        c = db.rawQuery(counterRows, null);
        if (c.moveToFirst()){rowCount = c.getInt(0);}
        c.close();
        closeDB();
        if (rowCount > 0) return true;
        return false;
    }


    /**
     * leer toda la tabla de mensajes indicada
     * @return Arraylist de mensajes
     */
    public ArrayList loadMensajes(String TablaMensajes){
        ArrayList mensajesList = new ArrayList();
        openReadableDb();
        Cursor c = null;
        String[] campos = { SENDER, MENSAJE ,HORA};

        // Columns are read by position below, so the order in campos must match indexes 0, 1 and
        // 2.
        c=db.query(TablaMensajes,campos,null,null,null,null,null);
        try {
            while (c.moveToNext()){
                Log.e("Cursor",": "+c.getColumnNames().toString());
                ChatMessage msgs = new ChatMessage();
                msgs.setSender(c.getString(0));
                msgs.setMsg(c.getString(1));
                msgs.setHora(c.getString(2));
                mensajesList.add(msgs);
            }
        }finally {
            // The cursor is closed even when reading a row throws, before the database itself is
            // closed.
            c.close();
        }
        closeDB();

        return mensajesList;
    }

    /**
     * Empties both tables by dropping and recreating them, which also resets the AUTOINCREMENT
     * counters.
     */
    public void truncateDataFull(){
        openReadableDb();
        db.execSQL("DROP TABLE IF EXISTS '"+TABLA_MENSAJES+"'");
        db.execSQL(TABLA_MENSAJES_SQL);
        // This call closes the database itself, so closeDB afterwards finds it already closed.
        truncateTablaPendientes();
        closeDB();
    }

    public void truncateTablaPendientes(){
        openReadableDb();
        db.execSQL("DROP TABLE IF EXISTS '"+TABLA_MENSAJES_PENDIENTES+"'");
        db.execSQL(TABLA_MENSAJES_PENDIENTES_SQL);
        closeDB();
    }

    /**
     * ****** INTERNAL CLASS DBHelper
     */
    private static class  DBHelper extends SQLiteOpenHelper{
        /**
         * CONSTRUCTOR CLASS
         * chats
         * @param context
         */
        public DBHelper(Context context) {
            // Raising VERSION_DB makes SQLiteOpenHelper call onUpgrade, which does nothing here,
            // so schema changes would not reach existing installs.
            super(context, ConstantDB.DB_NAME, null, VERSION_DB);
        }

        /**
         * init create SQL query
         * @param db
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only the first time the database file is created; both tables must exist before
            // any insert or load.
            db.execSQL(TABLA_MENSAJES_SQL);
            db.execSQL(TABLA_MENSAJES_PENDIENTES_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
