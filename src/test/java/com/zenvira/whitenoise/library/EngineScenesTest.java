/*
 * Drives the engine's named scene lists, "sounds" and "favorites", through addScene, moveScene and
 * indexOfScene, and through EngineTestFiles.reset, after which the next getInstance builds a new
 * engine from the saved files. Further tests call the private merge of stock and imported scenes,
 * drop a scene whose sound file is gone, parse the XML scene list and check SoundInfo equality.
 * tearDown resets so no engine or saved list carries into the next test.
 */
package com.zenvira.whitenoise.library;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zenvira.whitenoise.common.SoundInfo;
import com.zenvira.whitenoise.common.SoundScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Scene lists: insertion order, clamping of the index, and the lists saved and loaded again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineScenesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        EngineTestFiles.reset();
    }

    @Test
    public void scenesKeepTheirOrderAcrossSaveAndLoad() throws Exception {
        WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);
        SoundScene a = EngineTestFiles.sound(context, "a", false);
        SoundScene b = EngineTestFiles.sound(context, "b", false);
        SoundScene c = EngineTestFiles.sound(context, "c", false);
        // Index 0 inserts at the front, so scenes added at the same index end up in reverse order
        // of insertion.
        engine.addScene(a, 0, "sounds");
        engine.addScene(b, 0, "sounds");   // b goes in front of a
        engine.addScene(c, 99, "sounds");  // an index past the end appends
        assertEquals("b a c", uids(engine.getSceneList("sounds")));
        // Moving from 2 to 0 takes c out and inserts it at the front, which shifts b and a down
        // one place.
        engine.moveScene(2, 0, "sounds");
        assertEquals("c b a", uids(engine.getSceneList("sounds")));

        EngineTestFiles.reset();  // saves, then a new engine loads sounds.plist
        engine = WhiteNoiseEngine.getInstance(context);
        assertEquals("c b a", uids(engine.getSceneList("sounds")));
        // After the reload, b sits at position 1 of "c b a".
        assertEquals(1, engine.indexOfScene(b, "sounds"));

        // favorites is a separate list, and adding to it leaves "sounds" as it was.
        engine.addScene(a, 0, "favorites");
        engine.addScene(c, 0, "favorites");  // c goes in front of a
        assertEquals("c a", uids(engine.getSceneList("favorites")));
    }

    @Test
    public void aStockSceneReplacesTheSoundOfItsImportedCopy() throws Exception {
        WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);
        SoundScene imported = EngineTestFiles.sound(context, "old", false);
        imported.setUid("rain");
        SoundScene stock = EngineTestFiles.sound(context, "rain", true);
        // mergeMissingScenes is private, so it is looked up by its exact ArrayList parameter types
        // and opened with setAccessible. The first list holds the stock scene and the second the
        // imported one.
        java.lang.reflect.Method merge = WhiteNoiseEngine.class.getDeclaredMethod("mergeMissingScenes", ArrayList.class, ArrayList.class);
        merge.setAccessible(true);
        merge.invoke(engine, new ArrayList<>(Arrays.asList(stock)), new ArrayList<>(Arrays.asList(imported)));
        // The imported scene now holds a single sound, the stock one with uid rain, in place of
        // the one it was made with.
        assertEquals(1, imported.getSoundCount());
        assertEquals("rain", imported.getSound(0).getUid());
    }

    @Test
    public void aSceneWhoseSoundIsGoneIsDroppedOnLoad() throws Exception {
        WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);
        engine.addScene(EngineTestFiles.sound(context, "kept", false), 0, "sounds");
        engine.addScene(EngineTestFiles.sound(context, "lost", false), 0, "sounds");
        EngineTestFiles.reset();
        // Only the stored sound file of lost is deleted after saving, and the saved list still
        // names the scene.
        new java.io.File(com.zenvira.library.Utils.getDataDirWithFile(context, ".lost.wnd")).delete();
        engine = WhiteNoiseEngine.getInstance(context);
        // On load, the scene whose sound is missing is left out while kept survives.
        assertEquals("kept", uids(engine.getSceneList("sounds")));
    }

    private static String uids(List<SoundScene> scenes) {
        StringBuilder sb = new StringBuilder();
        // The uids are joined with single spaces so order can be asserted as one string.
        for (SoundScene s : scenes) sb.append(sb.length() > 0 ? " " : "").append(s.getUid());
        return sb.toString();
    }

    @Test
    public void aSoundsTintIsReadFromTheXmlSceneList() {
        String xml = "<scenes><soundScene><uid>s</uid><soundArray><soundinfo><uid>t</uid>"
                + "<tint>16711680</tint></soundinfo></soundArray></soundScene></scenes>";
        List<SoundScene> scenes = com.zenvira.whitenoise.common.SoundParser.parseScenesXml(
                context, new java.io.ByteArrayInputStream(xml.getBytes()));
        // 16711680 is decimal for 0xff0000.
        assertEquals(0xff0000, scenes.get(0).getSound(0).getTint());
    }

    @Test
    public void equalSoundsAreOneInAHashSet() {
        SoundInfo a = new SoundInfo(), b = new SoundInfo();
        a.getDict().put("uid", "rain");
        b.getDict().put("uid", "Rain");  // equals ignores case
        a.setName("Night");
        // The names differ only in case as well. For the set to hold one element, hashCode must
        // agree with this case-insensitive equals.
        b.setName("night");
        HashSet<SoundInfo> set = new HashSet<SoundInfo>(Arrays.asList(a, b));
        assertEquals(1, set.size());
        // A copy made by the copy constructor counts as the same sound.
        assertEquals(true, set.contains(new SoundInfo(a)));
    }
}
