/*
 * Holds a player's undo and hint counts plus per-deal score and time arrays, and converts them to
 * and from bytes with standard Java object serialization. serialize and deserialize are inverses
 * while the class stays compatible. Both return null instead of throwing when the stream fails.
 */
package com.welvera.churchill.playservice;

import com.welvera.churchill.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SaveData implements Serializable {

    /**
     * This value is written into every serialized stream, so changing it makes previously saved
     * bytes fail to deserialize, and deserialize then returns null.
     */
    static final long serialVersionUID = 8203190243020782756L;

    private int undos;
    private int hints;
    private int[] dealScore;
    private long[] dealTime;

    public SaveData(int undos, int hints, int[] dealScore, long[] dealTime) {
        this.undos = undos;
        this.hints = hints;
        // The arrays are kept by reference, so later changes made by the caller show up here and
        // in the next serialize.
        this.dealScore = dealScore;
        this.dealTime = dealTime;
    }

    public void setHints(int hints) {
        this.hints = hints;
    }

    public void setUndos(int undos) {
        this.undos = undos;
    }

    public void setDealScore(int[] dealScore) {
        this.dealScore = dealScore;
    }

    public void setDealTime(long[] dealTime) {
        this.dealTime = dealTime;
    }

    public int getUndos() {
        return undos;
    }

    public int getHints() {
        return hints;
    }

    public int[] getDealScore() {
        return dealScore;
    }

    public long[] getDealTime() {
        return dealTime;
    }


    public static byte[] serialize(SaveData saveData) {

        byte[] bytes = null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ObjectOutputStream os = new ObjectOutputStream(out);
            os.writeObject(saveData);
            bytes = out.toByteArray();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    public static SaveData deserialize(byte[] data) {
        // Logs the raw serialized bytes decoded with the platform charset; a null array throws
        // here before any reading starts.
        Logger.log("DEBUG", "deserialize data :" + new String(data));
        SaveData saveData = null;

        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try {
            ObjectInputStream is = new ObjectInputStream(in);
            // A stream that holds some other object type throws ClassCastException, which is not
            // caught.
            saveData = (SaveData) is.readObject();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return saveData;
    }

}
