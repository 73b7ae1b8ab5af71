/*
 * Sets up a two-page ViewPager of preset caller lists and a button that opens the system content
 * chooser for any image. The chooser's answer comes back through onActivityResult, which stores
 * the returned URI string through Utils and closes the screen, so the next screen reads the choice
 * only from saved preferences.
 */
package talrono.call.fake.uskeeb.fcall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Picks the caller's picture: the preset callers on two swipeable pages (ManFragment, then
 * GirlFragment), or a picture from the device.
 */
public class ImageLandingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_landing);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // FragmentPagerAdapter calls getItem only the first time a page's fragment is needed and
        // keeps that fragment afterwards, so each page gets its newInstance argument once.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? ManFragment.newInstance(1) : GirlFragment.newInstance(2);
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        findViewById(R.id.galleryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imageIntent = new Intent();
                imageIntent.setType("image/*");
                imageIntent.setAction(Intent.ACTION_GET_CONTENT);
                // CATEGORY_OPENABLE limits results to URIs that can be opened as a stream, which
                // Utils.getImageBitmapFromURI needs later.
                imageIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(imageIntent, "Select Picture"), 2);
            }
        });
    }

    // Code 2 is the picture chooser above. The picked URI is saved and the screen closes.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Utils.setSelectedImage(String.valueOf(data.getData()), this);
            finish();
        }
        // Runs for every result, including cancelled ones, which leave the saved picture unchanged
        // and the screen open; super also passes results on to the support fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
