package com.garrobex.mobile.engadget.host;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * The host's part: Android starts an app's process by creating the content providers its manifest declares for that
 * process, and only then calls Application.onCreate; Robolectric creates them only when one is first queried. This
 * creates and registers them first, as a device does (the Urban Airship autopilot, for one, takes off in its
 * provider's onCreate). A device also keeps the app's data between starts: with -Dappdata=&lt;folder&gt; the data
 * kept there is the app's at its start, and {@link #keepAppData} keeps it there for the next start.
 */
@Implements(Instrumentation.class)
public class DeviceProcessStart extends ShadowInstrumentation {

    @Implementation
    protected void callApplicationOnCreate(Application application) throws Exception {
        String kept = System.getProperty("appdata", "");
        if (!kept.isEmpty() && new File(kept).isDirectory()) {
            copy(new File(kept).toPath(), application.getDataDir().toPath());
        }
        ProviderInfo[] providers = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        String process = application.getApplicationInfo().processName != null
                ? application.getApplicationInfo().processName : application.getPackageName();
        for (ProviderInfo info : providers != null ? providers : new ProviderInfo[0]) {
            if (!info.enabled || (info.processName != null && !info.processName.equals(process))) {
                continue;
            }
            ContentProvider provider = (ContentProvider) Class.forName(info.name, true, application.getClassLoader())
                    .newInstance();
            provider.attachInfo(application, info);
            for (String authority : info.authority.split(";")) {
                ShadowContentResolver.registerProviderInternal(authority, provider);
            }
        }
        application.onCreate();
    }

    /** Keeps the app's data, as it is now, in the -Dappdata folder, if one is given, for the next start. */
    public static void keepAppData(Context context) throws IOException {
        String kept = System.getProperty("appdata", "");
        if (kept.isEmpty()) {
            return;
        }
        if (new File(kept).isDirectory()) {
            Files.walkFileTree(new File(kept).toPath(), new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    Files.delete(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
                    Files.delete(dir);
                    return FileVisitResult.CONTINUE;
                }
            });
        }
        copy(context.getDataDir().toPath(), new File(kept).toPath());
    }

    private static void copy(final Path from, final Path to) throws IOException {
        Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Files.createDirectories(to.resolve(from.relativize(dir).toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
