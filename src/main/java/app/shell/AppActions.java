/*
 * Carries out user actions that leave the app or touch storage: opening store, developer and
 * privacy pages, composing a support email, sharing the app link or an image file, asking for an
 * in-app review, and writing a drawing to the gallery or to a private widget folder. One shared
 * instance is reached through getShared or Companion.getInstance. Each method reads the current
 * activity from ActivityBoundModule when it runs, and does nothing or returns false when none is
 * attached. The only mutable state is pendingImagePath, which the gallery save writes on devices
 * below Q.
 */
package app.shell;

import com.google.android.gms.tasks.Task;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;

import com.jalmerex.MainApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;

import com.jalmerex.R;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public final class AppActions extends ActivityBoundModule {
    /**
     * Set to the source path when a gallery save below Q has to wait for the storage permission
     * request, and cleared after a save below Q succeeds.
     */
    private String pendingImagePath;
    public static final InstanceHolder Companion = new InstanceHolder(null);
    /**
     * The one instance that both getShared and Companion.getInstance return.
     */
    private static final AppActions shared = new AppActions();

    public static final AppActions getShared() {
        return shared;
    }

    /**
     * Completion callback for the review request: the review dialog is launched only when
     * obtaining the ReviewInfo succeeded, and a failed request ends with nothing shown.
     */
    private static final void onReviewFlowComplete(ReviewManager manager, final Activity activity, Task task) {
        if (task.isSuccessful()) {
            manager.launchReviewFlow(activity, (ReviewInfo) task.getResult());
        }
    }

    /**
     * Starts the two-step in-app review. requestReviewFlow completes asynchronously, and the
     * activity captured here is the one later passed to launchReviewFlow, even if another activity
     * has been attached by then.
     */
    public final void rateApp() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Context baseContext = activity.getBaseContext();
        if (baseContext == null) {
            return;
        }
        final ReviewManager manager = ReviewManagerFactory.create(baseContext);
        Task request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> onReviewFlowComplete(manager, activity, task));
    }

    /**
     * Below Q this checks whether WRITE_EXTERNAL_STORAGE is granted to the current activity, and
     * reports false when there is no activity. From Q on it returns true, matching
     * saveImageToGallery, which then writes through a MediaStore insert and does not consult this
     * check.
     */
    public final boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Chooses the target package by appId: 2 and 3 select their own packages, and any other value,
     * including 1, 0 or a negative, keeps the first one.
     */
    public final void openStoreListing(int appId) {
        String packageName = "com.example.app.animal";
        if (appId == 2) {
            packageName = "com.example.app.girl";
        } else if (appId == 3) {
            packageName = "com.example.app.christmas";
        }
        Uri parse = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent("android.intent.action.VIEW", parse);
        // NO_HISTORY keeps the opened page out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a separate task rather than inside this app's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException unused) {
            Activity activity2 = getActivity();
            if (activity2 != null) {
                Uri parse2 = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                try {
                    activity2.startActivity(new Intent("android.intent.action.VIEW", parse2));
                } catch (ActivityNotFoundException noApp) {
                    // No app on the device can open the link either, so nothing opens.
                }
            }
        }
    }

    /**
     * Same market-then-web sequence as openStoreListing, but for this app's own package; returns
     * at once when the application instance is unavailable.
     */
    public final void openOwnStoreListing() {
        Context context = MainApplication.Companion.getInstance();
        String packageName = context == null ? null : context.getPackageName();
        if (packageName == null) {
            return;
        }
        Uri parse = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent("android.intent.action.VIEW", parse);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException unused) {
            Activity activity2 = getActivity();
            if (activity2 != null) {
                Uri parse2 = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                try {
                    activity2.startActivity(new Intent("android.intent.action.VIEW", parse2));
                } catch (ActivityNotFoundException noApp) {
                    // No app on the device can open the link either, so nothing opens.
                }
            }
        }
    }

    /**
     * SENDTO with a mailto URI limits the candidates to apps that handle mail links. If one
     * resolves, it is started directly; with no match or no package manager, the intent is wrapped
     * in a chooser titled Contact us instead.
     */
    public final void contactSupport() {
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:" + "support@apps.example"));
        intent.putExtra("android.intent.extra.EMAIL", "support@apps.example");
        intent.putExtra("android.intent.extra.SUBJECT", "Animal Coloring android app");
        Context activity = getActivity();
        ComponentName componentName = null;
        if (activity != null) {
            PackageManager packageManager = activity.getPackageManager();
            componentName = packageManager == null ? null : intent.resolveActivity(packageManager);
        }
        if (componentName != null) {
            Activity activity2 = getActivity();
            if (activity2 == null) {
                return;
            }
            activity2.startActivity(intent);
            return;
        }
        Activity activity3 = getActivity();
        if (activity3 == null) {
            return;
        }
        activity3.startActivity(Intent.createChooser(intent, "Contact us"));
    }

    /**
     * Opens the developer page through the market dev scheme and falls back to the web store page
     * when no app handles that scheme; nothing opens if both fail.
     */
    public final void openDeveloperPage() {
        Uri parse = Uri.parse("market://dev?id=0000000000000000000");
        Intent intent = new Intent("android.intent.action.VIEW", parse);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException unused) {
            Activity activity2 = getActivity();
            if (activity2 != null) {
                Uri parse2 = Uri.parse("https://play.google.com/store/apps/dev?id=1111111111111111111");
                try {
                    activity2.startActivity(new Intent("android.intent.action.VIEW", parse2));
                } catch (ActivityNotFoundException noApp) {
                    // No app on the device can open the link either, so nothing opens.
                }
            }
        }
    }

    /**
     * On ActivityNotFoundException the same address is tried once more as a plain intent without
     * the launch flags, and a second failure is swallowed.
     */
    public final void openPrivacyPolicy() {
        Uri parse = Uri.parse("https://apps.example/Privacy.html");
        Intent intent = new Intent("android.intent.action.VIEW", parse);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException unused) {
            Activity activity2 = getActivity();
            if (activity2 == null) {
                return;
            }
            try {
                activity2.startActivity(new Intent("android.intent.action.VIEW", parse));
            } catch (ActivityNotFoundException noApp) {
                // No app on the device can open the link either, so nothing opens.
            }
        }
    }

    /**
     * Copies the image at imgPath into the shared picture collection under a name made from the
     * current time in milliseconds plus .jpg. From Q on it writes through MediaStore; below Q it
     * needs the storage permission first. An exception from openOutputStream is not caught here
     * and reaches the caller as the declared FileNotFoundException.
     */
    public final boolean saveImageToGallery(String imgPath) throws FileNotFoundException {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Kotlin's Ref holder keeps the output stream reachable from all three cleanup paths.
            // It stays null when there is no resolver or the insert returns no URI, and the loop
            // then reads the source without writing.
            final Ref.ObjectRef outputRef = new Ref.ObjectRef();
            ContentResolver contentResolver = activity.getContentResolver();
            if (contentResolver != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", fileName);
                contentValues.put("mime_type", "image/jpeg");
                contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
                Uri insert = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                outputRef.element = insert != null ? contentResolver.openOutputStream(insert) : null;
            }
            BufferedInputStream bufferedInputStream = null;
            try {
                try {
                    bufferedInputStream = new BufferedInputStream(new FileInputStream(imgPath));
                    byte[] buffer = new byte[1024];
                    // Copies in 1024-byte chunks and writes only the count actually read: a
                    // 2500-byte file goes out as 1024, 1024 and 452 bytes before read returns -1.
                    int count = bufferedInputStream.read(buffer);
                    while (count != -1) {
                        OutputStream outputStream = (OutputStream) outputRef.element;
                        if (outputStream != null) {
                            outputStream.write(buffer, 0, count);
                        }
                        count = bufferedInputStream.read(buffer);
                    }
                    try {
                        bufferedInputStream.close();
                        OutputStream outputStream2 = (OutputStream) outputRef.element;
                        if (outputStream2 != null) {
                            outputStream2.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    try {
                        if (bufferedInputStream != null) {
                            bufferedInputStream.close();
                        }
                        OutputStream outputStream3 = (OutputStream) outputRef.element;
                        if (outputStream3 != null) {
                            outputStream3.close();
                        }
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
                return true;
            } catch (Throwable throwable) {
                try {
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                    OutputStream outputStream4 = (OutputStream) outputRef.element;
                    if (outputStream4 != null) {
                        outputStream4.close();
                    }
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
                throw throwable;
            }
        }
        // Without the permission, the method asks for it with request code 21, keeps the path in
        // pendingImagePath and returns false; this call saves nothing.
        if (!hasStoragePermission()) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 21);
            this.pendingImagePath = imgPath;
            return false;
        }
        // The decoded bitmap goes to the legacy insertImage call with a fixed title and
        // description.
        MediaStore.Images.Media.insertImage(activity.getContentResolver(), BitmapFactory.decodeFile(imgPath), "image", "colored image");
        this.pendingImagePath = null;
        return true;
    }

    /**
     * Writes a scaled JPEG copy into the app's private widget directory under the given name,
     * replacing any file with that name. Returns false with no base context, or when the source
     * cannot be decoded, before any file is opened.
     */
    public final boolean saveWidgetImage(String imgPath, String name) {
        ContextWrapper activity = getActivity();
        Context baseContext = activity == null ? null : activity.getBaseContext();
        if (baseContext == null) {
            return false;
        }
        File dir = baseContext.getDir("widget", Context.MODE_PRIVATE);
        FileOutputStream fileOutputStream = null;
        File file = new File(dir, name);
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        if (bitmap == null) {
            return false;
        }
        // Scales to exactly 800 by 800 with filtering and ignores the aspect ratio: a 1600x1200
        // source is halved horizontally and shrunk to two thirds vertically.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 800, 800, true);
        try {
            try {
                fileOutputStream = new FileOutputStream(file);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Shares a plain-text message holding the web store link for this app's package through a
     * chooser; any exception is printed rather than thrown.
     */
    public final void shareAppLink() {
        Context context = MainApplication.Companion.getInstance();
        String packageName = context == null ? null : context.getPackageName();
        if (packageName == null) {
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.SUBJECT", "Example apps link");
            intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + packageName);
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.startActivity(Intent.createChooser(intent, "Share Example apps"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the file through a FileProvider content URI and returns false with no activity or a
     * missing file. getUriForFile throws when the file lies outside the provider's configured
     * paths or the authority is unknown; that exception, like any other here, is printed and
     * becomes false. True means only that the chooser was started.
     */
    public final boolean shareImageFile(String imgPath) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        try {
            File file = new File(imgPath);
            if (!file.exists()) {
                return false;
            }
            Context context = MainApplication.Companion.getInstance();
            Resources resources;
            String authority;
            // Fall back to the default authority when the resource is not reachable
            if (context == null || (resources = context.getResources()) == null
                    || (authority = resources.getString(R.string.fileProviderAuthority)) == null) {
                authority = "com.example.app.fileprovider";
            }
            Uri uri = FileProvider.getUriForFile(activity, authority, file);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.setType("image/*");
            activity.startActivity(Intent.createChooser(intent, "Example apps"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * getInstance returns the same shared instance as AppActions.getShared; the constructor that
     * takes the Kotlin marker is the one used to build the Companion field.
     */
    public static final class InstanceHolder {
        private InstanceHolder() {
        }

        public /* synthetic */ InstanceHolder(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final AppActions getInstance() {
            return AppActions.getShared();
        }
    }
}
