/*
 * Checks the launcher path. The package's launch intent must name MainActivity, and tapping that
 * activity's gallery button must start FruitGal, which is read from its shadow after the click.
 */
package quavania.fruitscamera_blueberry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherButtonOpensFruitGal() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // Built from the real launch intent, so the activity starts the way the home screen would
        // start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.findViewById(R.id.button_gallery).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FruitGal.class.getName(), next.getComponent().getClassName());
    }
}
