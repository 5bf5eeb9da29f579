/*
 * Loads the shipped settings through StartupLoader and checks the AppSettings values that the
 * launcher's routing and the skins screen read: the lock mode flag, the skin list, defaults for
 * missing keys and the trimming of list items. Because AppSettings is a singleton, the test loads
 * the shipped settings again at the end so the three test skins do not remain.
 */
package com.zallalin.aplication.template.helpers;

import com.zallalin.aplication.template.startup.StartupLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings that the launcher's routing and the skins screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    @Test
    public void shippedSettingsGiveLockModeSkinsAndDefaults() throws Exception {
        // load must run before the singleton is read, or isLoaded would not hold.
        new StartupLoader(RuntimeEnvironment.getApplication()).load();
        AppSettings settings = AppSettings.getInstance();
        assertTrue(settings.isLoaded());
        assertEquals("YES", settings.getString("secretFolderLockMode"));
        assertEquals("NO", settings.getString("showLoadingAfterCMSRestart"));
        List<String> skins = settings.getList("theme");
        // At least two skins are required so the skins screen has a choice to offer, and none of
        // them may be empty.
        assertTrue(skins.size() >= 2);
        for (String skin : skins) {
            assertFalse(skin.isEmpty());
        }

        // A missing key gives the caller's default, null, or an empty list
        assertEquals("ffffff", settings.getString("noSuchColor", "ffffff"));
        assertNull(settings.getString("noSuchColor"));
        assertTrue(settings.getList("noSuchList").isEmpty());

        // List items are trimmed
        Map<String, String> values = new HashMap<>();
        // Items are split on commas and trimmed, so "Classic , Night,Sea" becomes Classic, Night
        // and Sea.
        values.put("theme", "Classic , Night,Sea");
        settings.setValues(values);
        assertEquals("[Classic, Night, Sea]", settings.getList("theme").toString());
        new StartupLoader(RuntimeEnvironment.getApplication()).load();
    }
}
