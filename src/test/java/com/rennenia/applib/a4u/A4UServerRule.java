package com.rennenia.applib.a4u;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Starts the A4U server stand-in (stubs/server/A4UServer.java) on a free loopback port for one
 * test, points a4u.server at it, and stops it after.
 */
public class A4UServerRule extends ExternalResource {
    private Process process;
    private File keep;

    @Override
    protected void before() throws Exception {
        keep = Files.createTempDirectory("a4u").toFile();
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/A4UServer.java", "0",
                keep.getPath()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        System.setProperty("a4u.server", line.substring(line.indexOf("http://")));
    }

    @Override
    protected void after() {
        process.destroy();
        System.clearProperty("a4u.server");
    }

    /** The decoded bodies the server kept in the log (recom_report.log, a4u_event.log). */
    public List<String> kept(String log) throws Exception {
        File file = new File(keep, log);
        List<String> lines = new ArrayList<>();
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath())) {
                lines.add(URLDecoder.decode(line, StandardCharsets.UTF_8));
            }
        }
        return lines;
    }

    /** Runs an A4U update against the server and waits for it to end. */
    public static void update(Context context) {
        new A4uUpdateTask((byte) 0).execute(context);
        await(() -> !A4uUpdateTask.isRunning());
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void install(Context context, String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }
}
