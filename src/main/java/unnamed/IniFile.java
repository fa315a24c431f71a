/*
 * Wraps Android private app-file streams to read or write a whole byte array at once. Callers open
 * the file, move one array with read or write, and then close it, because read, write and both
 * close methods use stream fields that only a successful open sets. The input stream is static and
 * so shared by all instances, while each instance has its own output stream. Errors are printed,
 * and are reported back only through the boolean returns.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IniFile {

    public File file = null;
    public int inputAvailable = 0;
    public DataOutputStream outputStream = null;
    public int outputCount = 0;

    public static DataInputStream inputStream = null;

    public void closeInput() {
        inputAvailable = 0;
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeOutput() {
        outputCount = 0;
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only for a missing file; an IOException from available() is printed, and the
     * method still returns true with the stream open.
     */
    public boolean openInput(Context context, String filename) {
        try {
            FileInputStream fIS = context.openFileInput(filename);
            inputStream = new DataInputStream(new BufferedInputStream(fIS));
            inputAvailable = inputStream.available();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean openOutput(Context context, String filename)
    {
        boolean retval = false;
        try {
            // MODE_PRIVATE replaces any existing contents of the file.
            FileOutputStream fOS = context.openFileOutput(filename, Context.MODE_PRIVATE);
            BufferedOutputStream bOS = new BufferedOutputStream(fOS);
            outputStream = new DataOutputStream(bOS);
            retval = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Returns false when the file ends before the buffer is full or the read fails.
     */
    public boolean read(byte[] buffer) {
        // readFully throws EOFException, which is an IOException, when the file ends early.
        try {
            inputStream.readFully(buffer);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The bytes may sit in the BufferedOutputStream until closeOutput closes the stream and
     * flushes them to the file.
     */
    public void write(byte[] buffer) {
        try {
            outputStream.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
