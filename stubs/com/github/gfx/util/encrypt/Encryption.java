// Stand-in for com.github.gfx.util.encrypt.Encryption, which no registry serves here.
// The key it would decrypt is kept out of this build on purpose, so it decodes nothing.
package com.github.gfx.util.encrypt;

import android.content.Context;

public class Encryption {

    public Encryption(String cipher, Context context) {
    }

    public static String getDefaultCipher() {
        return "AES/CBC/PKCS5Padding";
    }

    // no decoder in this build
    public String decrypt(String encrypted) {
        return null;
    }
}
