/*
 * A JUnit test that main runs through JUnitCore, printing each failure's trace and exiting with 0
 * on success or 1 otherwise. start() reads the package's manifest for its permissions and
 * launcher, sets the activity up, finds its WebView by walking the view tree, then drives the
 * bridge one input line at a time. The main looper is drained before and after each call so that
 * posted work, such as the bridge's own task, has run before results are printed. printEvents
 * keeps logsShown as a cursor into ShadowLog so that each log line is printed once.
 */
package org.prineno.apps.dh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app under Robolectric, its host here: the manifest's launcher activity, then plays
 * the page, with the manifest's permissions granted. Each line "methodName json" read from standard input goes to the object that the
 * activity registered with addJavascriptInterface; its answer is printed, with any toast, any
 * activity started and the app's log lines that the call raised. Ends with the input.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private int logsShown;

    public static void main(String[] args) throws Exception {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user grants what the manifest asks for (camera, storage, ...).
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        System.out.println("granted " + String.join(", ", permissions));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest, so the harness is not tied to a particular
        // activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, which is where the page
        // loads and the bridge is registered.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The activity must contain a WebView, since findWebView returns null otherwise.
        ShadowWebView webView = shadowOf(findWebView(activity.getWindow().getDecorView()));
        System.out.println("started " + launcher.getName() + ", page " + webView.getLastLoadedUrl());
        Object bridge = webView.getJavascriptInterface("JSCallApp");
        // The bridge must have at least one @JavascriptInterface method; with several, the last
        // one getMethods lists is used.
        Method call = null;
        for (Method method : bridge.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                call = method;
            }
        }
        printEvents(app);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // The limit of 2 keeps spaces inside the json: "callShareQQ {"a": 1}" splits into
            // "callShareQQ" and {"a": 1}; a bare method name is sent with "{}", and a blank line
            // gives an empty first word and is skipped.
            String[] words = line.trim().split("\\s+", 2);
            if (words[0].isEmpty()) {
                continue;
            }
            // Runs anything still queued on the main thread before the call.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("> " + call.invoke(bridge, words[0], words.length > 1 ? words[1] : "{}"));
            printEvents(app);
        }
    }

    private void printEvents(Application app) {
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest toast is printed; resetting keeps it from being printed again after the
        // next call.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // Drains every activity start recorded since the last check.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started + " " + started.getExtras());
        }
        for (; logsShown < ShadowLog.getLogs().size(); logsShown++) {
            ShadowLog.LogItem item = ShadowLog.getLogs().get(logsShown);
            // Keeps only the app's tags, such as BusinessActivity's class-name tag and tags
            // starting with PrineNo.
            if (item.tag.startsWith("org.prineno") || item.tag.startsWith("PrineNo")) {
                System.out.println("log " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " (" + item.throwable + ")"));
            }
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Depth-first over the children; the first WebView found is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
