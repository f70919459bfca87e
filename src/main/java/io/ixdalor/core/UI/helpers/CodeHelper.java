/*
 * Watches a stream of entered fragments for registered codes: each call to enterCodePart appends
 * to a rolling buffer and notifies the listener once for every code the buffer now ends with.
 */
package io.ixdalor.core.UI.helpers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CodeHelper {
    private CodeEnteredListener mListener;
    private List<String> mCodes = new ArrayList<>();
    private String enteredString = "";

    public void setListener(CodeEnteredListener mListener) {
        this.mListener = mListener;
    }

    public void addCodes(String...codes){
        mCodes.addAll(Arrays.asList(codes));
    }

    public void enterCodePart(String part) {
        enteredString += part;
        Log.i("test", "ent= " + enteredString);
        int maxChars = 0;
        for (String code : mCodes) {
            maxChars = Math.max(maxChars, code.length());
            if (enteredString.endsWith(code)){
                if (mListener != null){
                    mListener.onCodeEntered(code);
                }
            }
        }
        // Keeps only the last maxChars + 1 characters, the longest code plus one; e.g. with codes
        // "abc" and "xy", "qzab" plus "c" gives "qzabc", matches "abc" and is trimmed to "zabc".
        enteredString = enteredString.substring(Math.max(0, enteredString.length() - maxChars - 1));
    }

    public interface CodeEnteredListener {
        void onCodeEntered(String code);
    }
}
