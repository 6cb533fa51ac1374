/*
 * Checks, under Robolectric, that text RsaUtil encrypts with a public key parsed from its Base64
 * X.509 encoding comes back as Base64, which a standard RSA/ECB/PKCS1Padding cipher holding the
 * matching private key decrypts to the same UTF-8 string.
 */
package com.eldatia.activity.util.crypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class RsaUtilTest {
    @Test
    public void whatTheAppEncryptsTheKeyHolderDecrypts() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String published = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        String sent = RsaUtil.encrypt("13900000000", RsaUtil.parsePublicKey(published));
        // Encrypting the same number twice must give different text, as PKCS#1 padding adds random
        // bytes each time.
        assertNotEquals(sent, RsaUtil.encrypt("13900000000", RsaUtil.parsePublicKey(published)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        assertEquals("13900000000", new String(cipher.doFinal(Base64.getDecoder().decode(sent)), "UTF-8"));
    }
}
