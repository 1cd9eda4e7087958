/*
 * Feeds the config loader JSON text under the "tr" prefix and reads Core.settings back to check
 * which loads take effect.
 */
package neko.anc.nstatic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import arc.Core;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SettingStaticsTest {
	static void load(boolean versionCheck, String json) {
		SettingStatics.loadConfigByInputStream("tr", versionCheck, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void aVersionedFileIsLoadedOnlyWhenItsVersionChanges() {
		load(true, "{\"tr_config_version\": \"1\", \"text\": \"one\"}");
		load(true, "{\"tr_config_version\": \"1\", \"text\": \"same version\"}");
		// The second load repeats version 1, so the first file's text must still stand.
		assertEquals("one", Core.settings.getString("text", null));

		load(true, "{\"tr_config_version\": \"2\", \"text\": \"two\"}");
		load(true, "{\"text\": \"no version\"}");
		load(true, "not json");
		// Neither the file without a version nor the text that is not JSON may replace "two" while
		// the version check is on.
		assertEquals("two", Core.settings.getString("text", null));

		// With the check off, a file without any version is applied.
		load(false, "{\"text\": \"unchecked\"}");
		assertEquals("unchecked", Core.settings.getString("text", null));
	}
}
