/*
 * Checks how HostUtils builds https URLs from a host prefix and a path, choosing the domain by the
 * project id in the manifest metadata. It also checks that AESUtils decrypts its own ciphertext
 * only with the same key.
 */
package com.brilavan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.brilavan.core.common.utils.AESUtils;
import com.brilavan.core.common.utils.HostUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostUtilsTest {

    @Test
    public void hostAssetOfTheManifestProjectReplacesTheDefaultSuffix() {
        Application app = RuntimeEnvironment.getApplication();
        // the manifest's project id 20001 has a host asset that decrypts to sdk.test
        assertEquals("https://p.sdk.test/pay/queryOrder/v3", HostUtils.getHostUrl(app, "p", "pay/queryOrder/v3"));
        // A trailing dot on the prefix and a leading slash on the path give the same URL form as
        // the call without them.
        assertEquals("https://c.sdk.test/v2/x", HostUtils.getHostUrl(app, "c.", "/v2/x"));
        // An empty prefix gives an empty string.
        assertEquals("", HostUtils.getHostUrl(app, "", "/v2/x"));
    }

    @Test
    public void projectWithoutHostAssetUsesTheDefaultSuffix() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("vigame_prjid", "11111");
        // Replacing the package's metadata switches the project id to 11111, which has no host
        // asset.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("https://d.vigame.cn/v4/postSdkData", HostUtils.getHostUrl(app, "d", "/v4/postSdkData"));
        // The overload with true and an empty path returns only the scheme and host.
        assertEquals("https://d.kmlitetool.com", HostUtils.getHostUrl(app, true, "d", ""));
        // The result of the false variant is not checked; the call only has to return.
        HostUtils.getHostUrl(app, false, "d", "");
    }

    @Test
    public void aesRoundTrip() {
        String encrypted = AESUtils.encrypt("host.example", "0123456789abcdef0123");
        assertNotEquals("host.example", encrypted);
        assertEquals("host.example", AESUtils.decrypt(encrypted, "0123456789abcdef0123"));
        // A wrong key yields an empty string rather than an exception.
        assertEquals("", AESUtils.decrypt(encrypted, "another key"));
    }
}
