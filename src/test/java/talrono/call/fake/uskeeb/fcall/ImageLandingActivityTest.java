/*
 * Robolectric tests for choosing a caller picture, checked both in saved Utils values and in what
 * LandingActivity shows on its next start. Preset callers are tapped in the ViewPager's
 * RecyclerViews after a forced layout. Device pictures go through the chooser result path, with a
 * content resolver stream registered for the URI.
 */
package talrono.call.fake.uskeeb.fcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageLandingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ImageLandingActivity open() {
        ImageLandingActivity activity = Robolectric.buildActivity(ImageLandingActivity.class).setup().get();
        // Runs pending fragment work and the dialog shown on opening before the test looks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static RecyclerView list(Activity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // No smooth scroll, so the page is selected at once; the idle then attaches its fragment.
        pager.setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
        // Takes the pager child at the page index, which relies on the children being added in
        // page order.
        RecyclerView list = (RecyclerView) pager.getChildAt(page).findViewById(R.id.recycleView);
        list.measure(0, 0);
        // Without a measure and layout the list has no rows and findViewHolderForAdapterPosition
        // returns null; 4000 px of height is room for the rows tapped below.
        list.layout(0, 0, 480, 4000);
        return list;
    }

    @Test
    public void tappingACallerSavesItAndTheLandingScreenShowsIt() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.imageView.performClick();
        assertEquals(ImageLandingActivity.class.getName(),
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        // Seeded so the test can see that picking a preset clears a device picture.
        Utils.setSelectedImage("content://media/external/images/media/3", app);

        ImageLandingActivity activity = open();
        RecyclerView men = list(activity, 0);
        assertEquals(11, men.getAdapter().getItemCount());
        // Row 2 of the first page is expected to be this caller; its number and drawable are
        // checked below.
        RecyclerView.ViewHolder row = men.findViewHolderForAdapterPosition(2);
        assertEquals("Leonardo Dicaprio", ((TextView) row.itemView.findViewById(R.id.nameTextView)).getText().toString());
        row.itemView.performClick();

        assertEquals("Leonardo Dicaprio", Utils.getName(app));
        assertEquals("982-374-645", Utils.getNumber(app));
        assertEquals(R.drawable.decab, Utils.getImageRec(app));
        assertNull(Utils.getSelectedImage(app));
        assertTrue(activity.isFinishing());

        landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertEquals("Leonardo Dicaprio", landing.nameEditText.getText().toString());
        assertEquals(R.drawable.decab, shadowOf(landing.imageView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void secondPageListsTheOtherCallersAndTheTutorialShowsOnce() {
        ImageLandingActivity activity = open();
        // The first open shows the tutorial and records that in the alert flag.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Utils.getAlertState(app));

        RecyclerView others = list(activity, 1);
        assertEquals(5, others.getAdapter().getItemCount());
        others.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("Kosa", Utils.getName(app));
        assertEquals("555-555-505", Utils.getNumber(app));
        assertEquals(R.drawable.kosa, Utils.getImageRec(app));

        // After the reset, a second open with the flag still saved must show no dialog.
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pictureFromTheDeviceIsSavedAndShownOnTheLandingScreen() {
        ImageLandingActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.galleryButton).performClick();
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        // createChooser wraps the real request in EXTRA_INTENT, so the type is read from there.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", pick.getType());

        Uri picture = Uri.parse("content://media/external/images/media/5");
        // Backs the URI with the bytes of a bundled drawable so the landing screen can decode it
        // into a BitmapDrawable.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture,
                () -> app.getResources().openRawResource(R.drawable.rock));
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture.toString(), Utils.getSelectedImage(app));
        assertTrue(activity.isFinishing());

        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertTrue(landing.imageView.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void anUnreadablePictureLeavesThePlaceholder() {
        // Nothing is registered for this URI, so opening it fails and the picture view is expected
        // to stay empty.
        Utils.setSelectedImage("content://media/external/images/media/404", app);

        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();

        assertNull(landing.imageView.getDrawable());
    }
}
