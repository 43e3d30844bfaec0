/*
 * Checks CloudAdCrypto three ways: a round trip through encrypt and decrypt with the derived key,
 * the fixed key derived from the configured media code, and the exceptions raised for an empty
 * code, a short key and a ciphertext that does not decrypt.
 */
package net.duohuo.magappx.cloudad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudAdCryptoTest {

    @Test
    public void encryptThenDecryptGivesTextBack() {
        String key = CloudAdCrypto.key();
        String cipher = CloudAdCrypto.encrypt("{\"adType\":\"SPLASH\",\"phone\":\"手机\"}", key);
        // The text holds non-ASCII characters, so the round trip also covers turning them into
        // bytes and back.
        assertNotEquals("{\"adType\":\"SPLASH\",\"phone\":\"手机\"}", cipher);
        assertEquals("{\"adType\":\"SPLASH\",\"phone\":\"手机\"}", CloudAdCrypto.decrypt(cipher, key));
    }

    @Test
    public void keyIsMd5OfMd5OfAppCode() {
        // md5(md5("magapp-demo"))，app_code 即 magapp-demo
        assertEquals("magapp-demo", CloudAdCrypto.mediaCode());
        assertEquals("ae46de40f44a3f3a25ca3a25f209d213", CloudAdCrypto.key());
    }

    @Test
    public void emptyCodeAndShortKeyAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> CloudAdCrypto.key(""));
        // A 16-character key is refused with IllegalStateException, not IllegalArgumentException,
        // and so is a ciphertext that is not a valid encryption under the right key.
        assertThrows(IllegalStateException.class, () -> CloudAdCrypto.encrypt("x", "0123456789abcdef"));
        assertThrows(IllegalStateException.class, () -> CloudAdCrypto.decrypt("AAAA", CloudAdCrypto.key()));
    }
}
