package com.zenvira.whitenoise.library;

import android.content.Context;

import com.zenvira.library.Utils;
import com.zenvira.whitenoise.common.SoundInfo;
import com.zenvira.whitenoise.common.SoundScene;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Files and clean-up shared by the engine tests. */
final class EngineTestFiles {
    private EngineTestFiles() {
    }

    /** A mono 16-bit .wnd laid out as WhiteNoiseData reads it (5-int header, one 7-int entry). */
    static byte[] wnd(int samples) {
        int size = 48 + samples * 2;
        int magic = 0x20646E77;
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(magic).putInt(1).putInt(1).putInt(1).putInt(magic * size * 2 * 2);
        b.putInt(1).putInt(16).putInt(1).putInt(22050).putInt(48).putInt(samples * 2).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) ((i % 50) * 600 - 15000));
        return b.array();
    }

    /**
     * A single-sound scene whose .wnd sits in the data directory, named as a generated sound is;
     * a stock sound counts as owned (and its play time is uploaded).
     */
    static SoundScene sound(Context context, String uid, boolean stock) throws Exception {
        FileOutputStream out = new FileOutputStream(Utils.getDataDirWithFile(context, "." + uid + ".wnd"));
        out.write(wnd(4410));
        out.close();
        SoundInfo info = new SoundInfo();
        info.getDict().put("uid", uid);
        info.getDict().put("filename", "." + uid);
        info.getDict().put("label", "Sound " + uid);
        info.getDict().put("title", "Sound " + uid);
        if (stock) info.getDict().put("stock", true);
        return new SoundScene(info);
    }

    /** Process-wide singletons keep the first test's context; each test starts without them. */
    static void reset() throws Exception {
        WhiteNoiseEngine engine = field(WhiteNoiseEngine.class, "instance");
        if (engine != null) engine.shutdown();
        for (Class<?> c : new Class<?>[]{WhiteNoiseEngine.class, ServiceController.class, EnginePreferences.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(null);
    }
}
