/*
 * Inflates the main layout and hooks its gallery button to an explicit intent naming FruitGal. The
 * intent is built from the application context, which only supplies the package, and startActivity
 * is called on this activity itself.
 */
package quavania.fruitscamera_blueberry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher screen: its one button opens FruitGal, as FruitGal's own gallery button does.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        findViewById(R.id.button_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FruitGal.class);
                startActivity(intent);
            }
        });
    }
}
