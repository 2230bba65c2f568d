package com.nd.pad.smartclass.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.network.mock.MockConnectionChanged;
import com.nd.pad.icr.network.mock.MockNetworkManager;
import com.nd.pad.icr.network.mock.MockReceivedCmd;
import com.nd.pad.icr.network.mock.MockReceivedData;
import com.nd.pad.icr.network.mock.MockReceivedFile;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host of the app in Robolectric (run by HostRunner), for Start and for the tests. It plays the system: it starts
 * the launcher activity, creates the activities and services the app starts or binds, destroys
 * what finishes, and runs the main looper with the clock. It prints each window that shows (with
 * its visible texts), each toast and each message the app sends to the teacher. It plays lines of
 * the teacher (through MockNetworkManager) and of the student:
 * <pre>
 *   DELAY connect|disconnect|congest [TEACHER_ID]
 *   DELAY cmd|data|file TYPE ACTIVITY_ID PROPERTIES_JSON|- [FILE]   (a cmd's FILE is its data block)
 *   DELAY click TEXT|#ID | type HINT|#ID = TEXT | back | draw X,Y X,Y... | tilt PITCH
 *   DELAY page BRIDGE METHOD [JSON]
 *   on TYPE DELAY (any line above but "on")
 * </pre>
 * DELAY is in ms after the line before (the first counts from the moment the app listens to the
 * teacher). An "on TYPE" line answers, DELAY ms later, every message of that activity type that
 * the app sends; ${name} in it stands for that property of the app's message. "click" and "type"
 * find the view by the text or hint it shows, or by its id; "page" calls the bridge as the lesson
 * page does.
 */
public class Host {

    private static final long STEP_MS = 25;
    private static final List<String> STUDENT = Arrays.asList("click", "type", "back", "page", "draw", "tilt");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\w+)\\}");

    private final PrintStream out;
    private final Application app;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<View, String> shownTexts = new IdentityHashMap<>();
    private final Map<View, String> windowNames = new IdentityHashMap<>();
    private final List<String[]> script = new ArrayList<>();
    private final List<String[]> replies = new ArrayList<>();
    /** Teacher lines due, each {time, line...}, kept in time order. */
    private final List<Object[]> due = new ArrayList<>();
    private final List<NetworkMessage> sent = new ArrayList<>();
    private final List<NetworkMessage> toTeacher = new ArrayList<>();
    private final List<String> toPage = new ArrayList<>();
    private long start;
    private long lastChange;
    private long scriptClock = -1;
    private int toasts;
    private int startId;
    /** Set while the app runs a step: an exit then is the app's own. */
    private volatile boolean stepping;
    /** The tablet's orientation sensor. */
    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

    public Host(PrintStream out) {
        this.out = out;
        app = RuntimeEnvironment.getApplication();
    }

    /** The student starts the app from the launcher, on a tablet on the classroom's Wi-Fi. */
    public void launch() throws Exception {
        if (start == 0) {
            boot();
        }
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The tablet is on, on the classroom's Wi-Fi, with the app installed but not started. */
    public void boot() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The tablet: a battery at 80% (a sticky broadcast, as the system keeps one) and its SD
        // card mounted, with this machine's free space at /sdcard.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int free = (int) Math.min(Integer.MAX_VALUE, new File("/sdcard").getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), free, free, free);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(orientation);
        bindOnDemand();
        // Frames follow the clock, so an animation plays over its time instead of ending at once.
        ShadowChoreographer.setPaused(true);
        MockNetworkManager.getInstance().setNetHandler((seq, message) -> {
            synchronized (sent) {
                sent.add(message);
            }
        });
        // When the app ends its process, what it sent last is still shown.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!stepping) {
                return;
            }
            synchronized (sent) {
                sent.forEach(this::printSent);
            }
            print("host: the app ended its process");
        }));
        start = SystemClock.uptimeMillis();
        lastChange = now();
    }

    /** Queues lines to play (see the class comment). */
    public void play(String... lines) {
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("on ")) {
                replies.add(line.split("\\s+", 3));
            } else {
                script.add(line.split("\\s+", 2));
            }
        }
    }

    /** Runs until every line is played and nothing has happened for quietMs. */
    public void run(long quietMs) throws Exception {
        while (!script.isEmpty() || !due.isEmpty() || now() - lastChange < quietMs) {
            step();
        }
    }

    /** Runs until done says so, for at most maxMs; tells whether it did. */
    public boolean runUntil(BooleanSupplier done, long maxMs) throws Exception {
        long end = now() + maxMs;
        while (!done.getAsBoolean() && now() < end) {
            step();
        }
        return done.getAsBoolean();
    }

    private void step() throws Exception {
        Thread.sleep(STEP_MS);
        stepping = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        playTeacher();
        runServices();
        runActivities();
        printWindows();
        stepping = false;
    }

    /** The activity on top, or null. */
    public Activity top() {
        return activities.isEmpty() ? null : topController().get();
    }

    /** What the app handed to the lesson page so far: pages, scripts and the bridges' answers. */
    public List<String> givenToPage() {
        return toPage;
    }

    /** The messages sent to the teacher so far. */
    public List<NetworkMessage> sentToTeacher() {
        return toTeacher;
    }

    private long now() {
        return SystemClock.uptimeMillis() - start;
    }

    private void toPage(String text) {
        toPage.add(text);
        print("app -> page: " + text);
    }

    private void printSent(NetworkMessage message) {
        print("app -> teacher: " + message.getActivityType() + " " + message.getActivityId() + " " + message.getProperties());
    }

    private void print(String text) {
        out.println(String.format("[%6.1fs] %s", now() / 1000f, text));
        lastChange = now();
    }

    // ---- the teacher

    private void playTeacher() throws Exception {
        if (scriptClock < 0 && EventBus.getDefault().hasSubscriberForEvent(MockReceivedCmd.class)) {
            scriptClock = now();
            print("host: the app listens to the teacher");
        }
        if (scriptClock < 0) {
            return;
        }
        while (!script.isEmpty() && scriptClock + Long.parseLong(script.get(0)[0]) <= now()) {
            scriptClock += Long.parseLong(script.get(0)[0]);
            send(script.remove(0)[1], null);
        }
        List<NetworkMessage> messages;
        synchronized (sent) {
            messages = new ArrayList<>(sent);
            sent.clear();
        }
        toTeacher.addAll(messages);
        for (NetworkMessage message : messages) {
            printSent(message);
            for (String[] reply : replies) {
                String[] rest = reply[2].split("\\s+", 2);
                if (reply[1].equals(String.valueOf(message.getActivityType()))) {
                    due.add(new Object[] {now() + Long.parseLong(rest[0]), rest[1], message});
                }
            }
        }
        for (Iterator<Object[]> it = due.iterator(); it.hasNext(); ) {
            Object[] line = it.next();
            if ((Long) line[0] <= now()) {
                it.remove();
                send((String) line[1], (NetworkMessage) line[2]);
            }
        }
    }

    /** Plays one line ("cmd 202 id {...}", "connect t1"...) through MockNetworkManager. */
    private void send(String line, NetworkMessage answered) throws Exception {
        if (answered != null) {
            JSONObject asked = properties(answered);
            Matcher m = PLACEHOLDER.matcher(line);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(asked.optString(m.group(1))));
            }
            line = m.appendTail(sb).toString();
        }
        String[] words = line.split("\\s+", 4);
        if (STUDENT.contains(words[0])) {
            student(line);
            return;
        }
        print("teacher -> app: " + line);
        EventBus bus = EventBus.getDefault();
        if (words[0].equals("connect") || words[0].equals("disconnect") || words[0].equals("congest")) {
            MockConnectionChanged changed = new MockConnectionChanged();
            changed.type = words[0].equals("connect") ? 0 : words[0].equals("disconnect") ? 1 : 2;
            changed.teacherId = words.length > 1 ? words[1] : "teacher";
            bus.post(changed);
            return;
        }
        NetworkMessage message = new NetworkMessage();
        message.setActivityType(Integer.parseInt(words[1]));
        message.setActivityId(words[2]);
        String rest = words.length > 3 ? words[3].trim() : "-";
        int end = rest.startsWith("{") ? rest.lastIndexOf('}') + 1 : 1;
        message.setProperties(rest.startsWith("{") ? rest.substring(0, end) : "");
        String file = rest.substring(end).trim();
        byte[] bytes = file.isEmpty() ? new byte[0] : Files.readAllBytes(new File(file).toPath());
        if (words[0].equals("cmd")) {
            if (!file.isEmpty()) {
                message.setData(new byte[][] {bytes});
                message.setBlockCount(1);
            }
            MockReceivedCmd cmd = new MockReceivedCmd();
            cmd.message = message;
            bus.post(cmd);
        } else if (words[0].equals("data")) {
            MockReceivedData data = new MockReceivedData();
            data.dataInfo = message;
            data.data = bytes;
            bus.post(data);
        } else {
            // The app takes the received file over, so it gets a copy, where the network SDK puts files.
            Path copy = Files.createTempFile(Files.createDirectories(Path.of("/sdcard/eci/file")), "teacher-", new File(file).getName());
            Files.write(copy, bytes);
            MockReceivedFile received = new MockReceivedFile();
            received.sessionId = MockNetworkManager.getInstance().acquireMockSessionId(); // one session a transfer
            received.fileInfo = message;
            received.filePath = copy.toString();
            received.fileSize = bytes.length;
            bus.post(received);
        }
    }

    /** Plays the student's line: "click TEXT", "type HINT = TEXT", "back", "page NAME METHOD JSON". */
    private void student(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        print((words[0].equals("page") ? "page -> app: " : "student: ") + line);
        if (words[0].equals("back")) {
            // The key goes to the focused window (a dialog over its screen takes it first).
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            View window = windows.get(windows.size() - 1);
            for (int i = windows.size() - 1; i > 0 && (((WindowManager.LayoutParams) window.getLayoutParams()).flags
                    & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0; i--) {
                window = windows.get(i - 1);
            }
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (words[0].equals("draw")) {
            draw(rest.split("\\s+"));
        } else if (words[0].equals("tilt")) {
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(orientation, new float[] {0, Float.parseFloat(rest), 0}).build());
        } else if (words[0].equals("click") || words[0].equals("type")) {
            String[] field = rest.split("\\s+=(\\s+|$)", 2);
            View view = null;
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            for (int i = windows.size() - 1; i >= 0 && view == null; i--) {
                view = field[0].startsWith("#") ? windows.get(i).findViewById(
                        app.getResources().getIdentifier(field[0].substring(1), "id", app.getPackageName())) : find(windows.get(i), field[0]);
                view = view != null && view.isShown() ? view : null;
            }
            if (view == null) {
                print("host: nothing shows \"" + field[0] + "\"");
            } else if (words[0].equals("click")) {
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (view.isEnabled()) {
                    view.performClick();
                } else {
                    print("host: \"" + field[0] + "\" can't be tapped now");
                }
            } else {
                ((TextView) view).setText(field.length > 1 ? field[1] : "");
            }
        } else {
            String[] call = rest.split("\\s+", 3);
            Object bridge = shadowOf(webView(top().getWindow().getDecorView())).getJavascriptInterface("AndroidInterface");
            Object result = bridge.getClass().getMethod("invokeMethod", String.class, String.class, String.class)
                    .invoke(bridge, call[0], call[1], call.length > 2 ? call[2] : "{}");
            toPage(call[0] + "." + call[1] + " answered " + result);
        }
    }

    /** A stroke of the student's finger through the points ("x,y", in pixels of the top window). */
    private void draw(String[] points) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View window = windows.get(windows.size() - 1);
        // As on the tablet, the finger touches what a drawn frame shows (Robolectric draws none).
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        long down = SystemClock.uptimeMillis();
        int n = Math.max(points.length, 2);
        for (int i = 0; i < n; i++) {
            String[] xy = points[Math.min(i, points.length - 1)].split(",");
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 10L * i, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The visible text view that shows the text, or has it as its hint. */
    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (text.contentEquals(textView.getText()) || (textView.getHint() != null && text.contentEquals(textView.getHint()))) {
                return textView;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JSONObject properties(NetworkMessage message) {
        try {
            return new JSONObject(message.getProperties());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    // ---- the system's part: services and activities

    /**
     * A bind gets the service's own binder: the service is created when the app first uses the
     * binder it was handed.
     */
    private void bindOnDemand() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo service : info.services) {
            ComponentName component = new ComponentName(app, service.name);
            shadowOf(app).setComponentNameAndServiceForBindService(component, new Binder() {
                private IBinder binder;

                private IBinder binder() {
                    if (binder == null) {
                        Intent intent = new Intent().setComponent(component);
                        binder = service(intent).get().onBind(intent);
                    }
                    return binder;
                }

                @Override
                public IInterface queryLocalInterface(String descriptor) {
                    return binder().queryLocalInterface(descriptor);
                }

                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    return binder().transact(code, data, reply, flags);
                }
            });
        }
    }

    /** The running service of the intent's class, created if need be. */
    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, service);
        }
        return service;
    }

    private void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service(intent).withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> service = it.next();
            ShadowService shadow = shadowOf(service.get());
            if (shadow.isStoppedBySelf()) {
                it.remove();
                service.destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void runActivities() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                print("host: the app asks the system for " + intent.getAction() + " " + intent.getDataString());
                continue;
            }
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
            ActivityController<? extends Activity> top = topController();
            ActivityController<? extends Activity> same = null;
            for (ActivityController<? extends Activity> c : activities) {
                if (c.get().getClass().getName().equals(component.getClassName())
                        && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                    same = c;
                }
            }
            if (same != null) {
                for (ActivityController<? extends Activity> c : activities.subList(activities.indexOf(same) + 1, activities.size())) {
                    c.get().finish();
                }
                same.newIntent(intent);
                continue;
            }
            if (top != null) {
                top.pause();
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            activities.add(Robolectric.buildActivity(cls, intent).setup());
            if (top != null && !top.get().isFinishing()) {
                top.stop();
            }
        }
        boolean topGone = false;
        for (Iterator<ActivityController<? extends Activity>> it = activities.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing() || c.get().isDestroyed()) {
                topGone |= c == topController();
                it.remove();
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
        }
        if (topGone && topController() != null) {
            topController().restart().resume();
        }
    }

    private ActivityController<? extends Activity> topController() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    // ---- what the user sees

    private void printWindows() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (Iterator<Map.Entry<View, String>> it = shownTexts.entrySet().iterator(); it.hasNext(); ) {
            View window = it.next().getKey();
            if (!windows.contains(window) || window.getVisibility() != View.VISIBLE) {
                it.remove();
                print("closed " + windowNames.remove(window));
            }
        }
        for (View window : windows) {
            if (window.getVisibility() != View.VISIBLE) {
                continue;
            }
            List<String> texts = new ArrayList<>();
            collectTexts(window, texts);
            String shown = String.join(" | ", texts);
            if (!shown.equals(shownTexts.get(window))) {
                boolean isNew = !shownTexts.containsKey(window);
                shownTexts.put(window, shown);
                if (isNew) {
                    windowNames.put(window, windowName(window));
                }
                print((isNew ? "window " : "  now ") + windowNames.get(window) + ": " + shown);
            }
        }
        synchronized (ShadowPage.GIVEN) {
            for (String page : ShadowPage.GIVEN) {
                toPage(page);
            }
            ShadowPage.GIVEN.clear();
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            View view = shown.get(toasts).getView();
            List<String> texts = new ArrayList<>();
            if (view != null) {
                collectTexts(view, texts);
            }
            print("toast: " + (texts.isEmpty() ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                    : String.join(" | ", texts)));
        }
    }

    private String windowName(View window) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get().getWindow().getDecorView() == window) {
                return "screen " + c.get().getClass().getSimpleName();
            }
        }
        return window.getClass().getSimpleName().contains("Popup") ? "popup" : "dialog";
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText();
            if (shown.length() == 0 && view instanceof EditText && text.getHint() != null) {
                shown = "(" + text.getHint() + ")";
            }
            if (shown.length() > 0) {
                texts.add(shown.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
