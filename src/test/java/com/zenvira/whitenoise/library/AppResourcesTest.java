/*
 * Checks that each resource number held in the nested tables of AppResources still names a
 * resource of the same name and type in the app's resources, so a renamed or renumbered resource
 * fails here. The one test hands check a table class, a resource type and a space-separated list
 * of names, and check looks each number up through the Robolectric application's Resources.
 */
package com.zenvira.whitenoise.library;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppResourcesTest {

    /** Each name that code reaches through AppResources keeps the number the class holds. */
    @Test
    public void pinnedNumbersResolveToTheirResources() throws Exception {
        check(AppResources.DrawableRes.class, "drawable",
                "default_photo default_thumb");
        check(AppResources.IdRes.class, "id",
                "Menu_Reset audioView blueLabel brownLabel colorLabelGroup colorWidget "
                + "fragmentContainer highCutWidget label lowCutWidget minusButton pinkLabel "
                + "playButton plusButton seekBar tipLabel valueLabel violetLabel volumeView "
                + "whiteLabel");
        check(AppResources.LayoutRes.class, "layout",
                "generator_control_view generator_noise");
        check(AppResources.StringRes.class, "string",
                "android_generating_progress android_generator_progress_beat "
                + "android_generator_progress_tone error error_generator_failed "
                + "generator_beat_alpha_short_title generator_beat_alpha_tip "
                + "generator_beat_beta_short_title generator_beat_beta_tip "
                + "generator_beat_delta_short_title generator_beat_delta_tip "
                + "generator_beat_gamma_short_title generator_beat_gamma_tip "
                + "generator_beat_mu_short_title generator_beat_mu_tip "
                + "generator_beat_theta_short_title generator_beat_theta_tip generator_blue "
                + "generator_blue_violet generator_brown generator_brown_pink "
                + "generator_frequency_value_format generator_high_cut generator_low_cut "
                + "generator_noise_title_format generator_pink generator_pink_white "
                + "generator_sound_color generator_title_beat_format "
                + "generator_title_tone_format generator_tone_tip generator_violet "
                + "generator_white generator_white_blue ok play stop volume");
    }

    /**
     * Each name is read as a static int field of table by reflection, which is why getInt takes
     * null. A name with no such field throws NoSuchFieldException and fails the test.
     */
    private static void check(Class<?> table, String type, String names) throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Splitting on runs of spaces means extra spaces between names in the concatenated lists
        // add no empty entries.
        for (String name : names.split(" +")) {
            int id = table.getField(name).getInt(null);
            // The field's own name must come back as the entry name, so IdRes.seekBar must resolve
            // to an entry called seekBar. The name is the failure message, so a failure says which
            // entry is wrong.
            assertEquals(name, res.getResourceEntryName(id));
            // The type check catches a number that points at a resource of the right name but
            // another type, such as a string where an id is expected.
            assertEquals(name, type, res.getResourceTypeName(id));
        }
    }
}
