package ixlavik.astronomytools2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The MAIN/LAUNCHER intent that a launcher sends to this entry of the manifest. */
    static Intent launcherIntent(Class<? extends Activity> entry) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("ixlavik.astronomytools2023");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            // Entries are matched by full class name, and the label check expects one label for
            // FlatBoxActivity and another for every other entry.
            if (info.activityInfo.name.equals(entry.getName())) {
                assertEquals(entry == FlatBoxActivity.class ? "Flat box" : "Astronomy Tools", info.loadLabel(pm).toString());
                return main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        // Reached only when no launcher entry resolves to the class, which fails the test.
        throw new AssertionError(entry.getSimpleName() + " is no launcher entry");
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class, launcherIntent(MainActivity.class)).setup().get();
    }

    @Test
    public void menuButtonsOpenTheirScreensAndTheCopyrightOpensTheSite() {
        MainActivity activity = launch();
        int[] buttons = {R.id.compass_btn, R.id.level_btn, R.id.polaris_btn, R.id.moon_btn};
        List<Class<? extends Activity>> screens = Arrays.asList(
                CompassActivity.class, LevelActivity.class, PolarisActivity.class, MoonActivity.class);
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Each click queues one started intent and getNextStartedActivity takes it off, so the
            // screens must be listed in the same order as the buttons.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
        }

        activity.findViewById(R.id.copyrightText).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://skyapps.example", site.getDataString());
    }

    @Test
    public void splashShowsACreditedPhotoInTheBundledFont() {
        MainActivity activity = launch();
        ImageView photo = activity.findViewById(R.id.splashImage);
        TextView author = activity.findViewById(R.id.splashAuthor);
        // The views passed in are throwaway; the object is built only to read its ResId and Author
        // lists.
        SplashImage lists = new SplashImage(new ImageView(activity), new TextView(activity));

        int shown = shadowOf(photo.getDrawable()).getCreatedFromResId();
        boolean credited = false;
        for (int i = 0; i < lists.ResId.length; i++) {
            // The lists are parallel, so the shown picture counts as credited only when the author
            // at the same index matches the shown text.
            credited |= lists.ResId[i] == shown && lists.Author[i].equals(author.getText().toString());
        }
        assertTrue("photo " + shown + " credited to " + author.getText(), credited);
        assertNotNull(author.getTypeface());
        // The recorded family name equals the asset path, which shows that the bundled font was
        // loaded.
        assertEquals("fonts/wwDigital.ttf", shadowOf(author.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void flatBoxIsALauncherEntryShowingItsLayout() {
        FlatBoxActivity box = Robolectric.buildActivity(FlatBoxActivity.class, launcherIntent(FlatBoxActivity.class))
                .setup().get();
        ViewGroup content = box.findViewById(android.R.id.content);
        // The first child of the content frame is the layout's root, and its background colour is
        // what is checked.
        assertEquals(0xFFFAFAFA, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
    }
}
