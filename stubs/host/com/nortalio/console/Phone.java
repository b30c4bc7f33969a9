// Stand-in for the phone's screen and finger: runs MainAc under Robolectric, prints each screen and takes typed commands.
package com.nortalio.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nortalio.sdk.MainAc;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.data.GBAppsFlyer;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.newFloatView.FloatingView;
import com.nortalio.sdk.newFloatView.GBFloatListener;
import com.nortalio.sdk.payment.GooglePay;
import com.nortalio.sdk.usersystem.floatwindow.FloatWindowManager;
import com.nortalio.sdk.usersystem.welcome.NortalioWelcomeFragment;
import com.nortalio.stubs.billing.BillingStandIn;
import com.nortalio.stubs.server.GameServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class Phone {

    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(Session.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One activity on the stack: its controller, and who started it for which request code. */
    static class Rec {
        ActivityController<? extends Activity> ctl;
        Activity requester;
        Intent intent;
        int requestCode = -1;
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        final List<Rec> stack = new ArrayList<>();
        Application app;
        ShadowLooper looper;
        int toastCount;
        long lastTap;
        View skip;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            looper = shadowOf(Looper.getMainLooper());
            // An installed app is signed; Robolectric's own package carries no signature.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] {new Signature("0a")};
            GameServer server = GameServer.start();
            System.setProperty("nortalio.server.url", server.baseUrl());
            BillingStandIn.register(app);
            launch();
            settle();
            print();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                if (line.equals("quit")) {
                    break;
                }
                try {
                    command(line);
                    settle();
                } catch (Throwable t) {
                    System.out.println("! " + trace(t));
                }
                print();
                if (stack.isEmpty()) {
                    break;
                }
            }
            server.stop();
        }

        void command(String line) throws Exception {
            String[] w = line.split("\\s+", 3);
            String arg = w.length > 1 ? w[1] : "";
            switch (w[0]) {
                case "tap":
                    // Unlike a real touch, which lands on whatever is drawn at a point, the view
                    // is found by id or by exact text. The search goes through the newest dialog
                    // first, then float windows, then the top activity. A view inside a list row
                    // picks that row through performItemClick instead of clicking the view.
                    View v = find(line.substring(4).trim());
                    // A finger on a list row picks that row.
                    for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                        if (p.getParent() instanceof AdapterView) {
                            AdapterView<?> list = (AdapterView<?>) p.getParent();
                            int n = list.getPositionForView(p);
                            list.performItemClick(p, n, list.getItemIdAtPosition(n));
                            return;
                        }
                    }
                    // A finger on a label inside a clickable row taps the row.
                    for (View p = v; !v.isClickable() && p.getParent() instanceof View; ) {
                        p = (View) p.getParent();
                        v = p.isClickable() ? p : v;
                    }
                    // A finger's taps are at least a second apart (BaseFragment drops quicker ones).
                    Thread.sleep(Math.max(0, lastTap + 1000 - System.currentTimeMillis()));
                    lastTap = System.currentTimeMillis();
                    v.performClick();
                    break;
                case "type":
                    ((EditText) find(arg)).setText(w.length > 2 ? w[2] : "");
                    break;
                case "select":
                    ((Spinner) find(arg)).setSelection(Integer.parseInt(w[2]));
                    break;
                case "menu":
                    pickMenu(line.substring(5).trim());
                    break;
                case "back":
                    back();
                    break;
                case "wait":
                    // Both clocks move: Handler delays run on Robolectric's, java.util.Timer on the real one.
                    for (long left = Long.parseLong(arg); left > 0; left -= 100) {
                        Thread.sleep(Math.min(100, left));
                        looper.idleFor(Duration.ofMillis(Math.min(100, left)));
                        manage();
                    }
                    break;
                case "restart":
                    restart();
                    break;
                case "screen":
                    break;
                default:
                    System.out.println("? commands: tap <id|text>, type <id> <text>, menu <n|text>, select <id> <n>, back, wait <ms>, restart, screen, quit");
            }
        }

        /** The player closes the game and opens it again: a new process, the stored data kept. */
        void restart() throws Exception {
            stack.get(stack.size() - 1).ctl.pause().stop();
            for (int i = stack.size() - 1; i >= 0; i--) {
                stack.get(i).ctl.destroy();
            }
            stack.clear();
            // Unlike a real new process, only these static fields are reset. Any other static
            // state, and the Robolectric environment with its stored preferences, carries over.
            Object[][] singletons = {{GBSdkAPI.class, "instance"}, {GBHttpHelper.class, "instance"},
                    {GBAppsFlyer.class, "instance"}, {GBAppsFlyer.class, "activity"}, {FloatingView.class, "instance"}, {GBFloatListener.class, "instance"},
                    {GooglePay.class, "googlePay"}, {PayResult.class, "payResult"}, {FloatWindowManager.class, "smallWindow"},
                    {FloatWindowManager.class, "openWindow"}, {FloatWindowManager.class, "mWindowManager"},
                    {NortalioWelcomeFragment.class, "mFragment"}};
            for (Object[] f : singletons) {
                Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            launch();
        }

        /** The launcher opens the game. */
        void launch() {
            push(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainAc.class), null, -1);
        }

        Activity top() {
            return stack.get(stack.size() - 1).ctl.get();
        }

        /** Showing dialogs whose activity is still on the stack, newest last. */
        List<Dialog> dialogs() {
            List<Dialog> out = new ArrayList<>();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                Context c = d.getContext();
                while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                if (d.isShowing() && (!(c instanceof Activity) || onStack((Activity) c))) {
                    out.add(d);
                }
            }
            return out;
        }

        boolean onStack(Activity a) {
            for (Rec r : stack) {
                if (r.ctl.get() == a) {
                    return true;
                }
            }
            return false;
        }

        /** Windows added through WindowManager that are not an activity or a dialog (the float panel). */
        List<View> windows() {
            List<View> out = new ArrayList<>();
            ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
            for (View v : wm.getViews()) {
                boolean known = false;
                for (Rec r : stack) {
                    known |= r.ctl.get().getWindow().peekDecorView() == v;
                }
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    known |= d.getWindow().peekDecorView() == v;
                }
                if (!known) {
                    out.add(v);
                }
            }
            return out;
        }

        /** Roots in the order a finger meets them: newest dialog, float windows, the activity. */
        List<View> roots() {
            List<View> out = new ArrayList<>();
            List<Dialog> ds = dialogs();
            for (int i = ds.size() - 1; i >= 0; i--) {
                out.add(ds.get(i).getWindow().getDecorView());
            }
            out.addAll(windows());
            out.add(top().getWindow().getDecorView());
            return out;
        }

        View find(String key) {
            for (View root : roots()) {
                View v = find(root, key);
                if (v != null) {
                    return v;
                }
            }
            throw new IllegalArgumentException("no visible view " + key);
        }

        View find(View v, String key) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (key.equals(idName(v)) || (v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText())))) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    View f = find(g.getChildAt(i), key);
                    if (f != null) {
                        return f;
                    }
                }
            }
            return null;
        }

        /** Picks an entry of the newest list dialog (a context menu shows as one). */
        void pickMenu(String key) {
            List<Dialog> ds = dialogs();
            for (int i = ds.size() - 1; i >= 0; i--) {
                if (ds.get(i) instanceof AlertDialog && ((AlertDialog) ds.get(i)).getListView() != null) {
                    ListView list = ((AlertDialog) ds.get(i)).getListView();
                    Adapter a = list.getAdapter();
                    for (int n = 0; n < a.getCount(); n++) {
                        if (key.equals(String.valueOf(n)) || key.equals(String.valueOf(a.getItem(n)))) {
                            list.performItemClick(list.getChildAt(n), n, a.getItemId(n));
                            return;
                        }
                    }
                    throw new IllegalArgumentException("no menu entry " + key);
                }
            }
            throw new IllegalArgumentException("no menu open");
        }

        void back() {
            List<Dialog> ds = dialogs();
            if (!ds.isEmpty()) {
                Dialog d = ds.get(ds.size() - 1);
                d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        }

        /** Runs the main looper until it and the network have been quiet for 300 ms (at most 3 s). */
        void settle() throws InterruptedException {
            long start = System.currentTimeMillis();
            long quiet = start;
            while (true) {
                boolean moved = !looper.isIdle();
                looper.idle();
                moved |= manage();
                moved |= busy();
                long now = System.currentTimeMillis();
                if (moved) {
                    quiet = now;
                }
                if (now - quiet >= 300 || now - start >= 3000) {
                    return;
                }
                Thread.sleep(20);
            }
        }

        /** A Volley dispatcher or an AsyncTask thread at work means an answer may still come. */
        boolean busy() {
            ThreadGroup root = Thread.currentThread().getThreadGroup();
            while (root.getParent() != null) {
                root = root.getParent();
            }
            Thread[] ts = new Thread[root.activeCount() + 10];
            int n = root.enumerate(ts);
            for (int i = 0; i < n; i++) {
                String c = ts[i].getClass().getName();
                if ((c.startsWith("com.android.volley.") || ts[i].getName().startsWith("AsyncTask"))
                        && ts[i].getState() == Thread.State.RUNNABLE) {
                    return true;
                }
            }
            return false;
        }

        /** The activity manager: brings started activities up, takes finished ones down. */
        boolean manage() {
            boolean changed = false;
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowActivity.IntentForResult s;
            while ((s = shadowOf(app).getNextStartedActivityForResult()) != null) {
                started.add(0, s);
            }
            shadowOf(app).clearNextStartedActivities();
            for (ShadowActivity.IntentForResult f : started) {
                // An intent without a component is only printed and nothing opens. A phone would
                // try to resolve it to an activity or another app.
                if (f.intent.getComponent() == null) {
                    System.out.println("(outside the app: " + f.intent + ")");
                } else {
                    // Android returns a result to the activity that called startActivityForResult.
                    // Here the requester is taken to be whichever activity is on top when the
                    // start is seen.
                    push(f.intent, f.requestCode >= 0 ? top() : null, f.requestCode);
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Rec r = stack.get(i);
                if (r.ctl.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    if (wasTop) {
                        r.ctl.pause();
                    }
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).ctl.restart();
                    }
                    deliver(r);
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).ctl.resume();
                    }
                    r.ctl.close();
                    changed = true;
                }
            }
            return changed;
        }

        void deliver(Rec r) {
            if (r.requester == null || r.requestCode < 0 || !onStack(r.requester)) {
                return;
            }
            ShadowActivity sa = shadowOf(r.ctl.get());
            shadowOf(r.requester).receiveResult(r.intent, sa.getResultCode(), sa.getResultIntent());
        }

        void push(Intent intent, Activity requester, int requestCode) {
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("(no activity " + intent.getComponent().getClassName() + ")");
                return;
            }
            Rec below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.ctl.pause();
            }
            Rec r = new Rec();
            r.intent = intent;
            r.requester = requester;
            r.requestCode = requestCode;
            try {
                // If the activity throws while starting, it is left off the stack and the one
                // below resumes. On a phone the app would crash instead.
                r.ctl = Robolectric.buildActivity(cls, intent).setup();
            } catch (RuntimeException e) {
                System.out.println("! " + cls.getSimpleName() + " did not start: " + trace(e));
                if (below != null) {
                    below.ctl.resume();
                }
                return;
            }
            stack.add(r);
            if (below != null) {
                below.ctl.stop();
            }
        }

        void print() {
            StringBuilder out = new StringBuilder();
            if (stack.isEmpty()) {
                System.out.println("== no activity (the app has closed)");
                return;
            }
            out.append("== ").append(top().getClass().getSimpleName());
            if (stack.size() > 1) {
                out.append("   (stack:");
                for (Rec r : stack) {
                    out.append(' ').append(r.ctl.get().getClass().getSimpleName());
                }
                out.append(')');
            }
            out.append('\n');
            walk(top().getWindow().getDecorView(), 1, out);
            for (View w : windows()) {
                out.append("-- window ").append(w.getClass().getSimpleName()).append('\n');
                walk(w, 1, out);
            }
            for (Dialog d : dialogs()) {
                out.append("-- dialog ").append(d.getClass().getSimpleName()).append('\n');
                skip = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : null;
                walk(d.getWindow().getDecorView(), 1, out);
                if (skip != null) {
                    Adapter a = ((ListView) skip).getAdapter();
                    for (int n = 0; n < a.getCount(); n++) {
                        out.append("  [").append(n).append("] ").append(a.getItem(n)).append('\n');
                    }
                }
            }
            if (ShadowToast.shownToastCount() != toastCount) {
                toastCount = ShadowToast.shownToastCount();
                out.append("toast: ").append(toastText()).append('\n');
            }
            System.out.print(out);
        }

        String toastText() {
            String text = ShadowToast.getTextOfLatestToast();
            Toast t = ShadowToast.getLatestToast();
            if (text == null && t != null && t.getView() instanceof TextView) {
                text = String.valueOf(((TextView) t.getView()).getText());
            }
            return text;
        }

        void walk(View v, int depth, StringBuilder out) {
            if (v.getVisibility() != View.VISIBLE || v == skip) {
                return;
            }
            String id = idName(v);
            String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
            boolean own = id != null && !"android".equals(v.getResources().getResourcePackageName(v.getId()));
            if (own || !text.isEmpty()) {
                out.append("  ".repeat(depth)).append(id == null ? "-" : id).append(' ')
                        .append(v.getClass().getSimpleName());
                if (v instanceof CompoundButton) {
                    out.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
                }
                if (v instanceof TextView) {
                    out.append(" \"").append(text.replace("\n", "\\n")).append('"');
                }
                if (v instanceof Spinner) {
                    out.append(" \"").append(((Spinner) v).getSelectedItem()).append("\" (")
                            .append(((Spinner) v).getCount()).append(" entries)");
                }
                if (v instanceof WebView) {
                    String url = ((WebView) v).getUrl();
                    out.append(" url=").append(url != null ? url : shadowOf((WebView) v).getLastLoadedUrl());
                }
                out.append('\n');
                depth++;
            }
            if (v instanceof ViewGroup && !(v instanceof Spinner)) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    walk(g.getChildAt(i), depth, out);
                }
            }
        }

        /** The exception and where it came from, on one line. */
        static String trace(Throwable t) {
            while (t.getCause() != null) {
                t = t.getCause();
            }
            StackTraceElement[] st = t.getStackTrace();
            return t + (st.length > 0 ? " at " + st[0] : "");
        }

        static String idName(View v) {
            if (v.getId() == View.NO_ID) {
                return null;
            }
            try {
                return v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
