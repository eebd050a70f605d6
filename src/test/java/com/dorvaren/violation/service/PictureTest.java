/*
 * Robolectric tests of the ticket form's single picture slot. ticketForm reaches the form, the
 * picture chooser offers the camera or the album, and the test answers the resulting activity
 * request itself. The camera test feeds a generated JPEG through the content resolver for the
 * camera's output uri. It then waits until the slot's tag holds an upload address on the local
 * server and its image is the picture downloaded back. The second test covers a cancelled camera,
 * an album answer with two files, a file deleted before it is read, and a 3000×2000 picture that
 * must arrive scaled down.
 */
package com.dorvaren.violation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dorvaren.violation.DorvarenContext;
import com.dorvaren.violation.R;
import com.dorvaren.violation.common.utils.MD5;
import com.dorvaren.violation.fadan.activity.AddFaDanActivity;
import com.dorvaren.violation.thirdparty.lib.chooseview.ChoosePictureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PictureTest extends ServiceTestBase {

    @Test
    public void takeAPhotoWithTheCameraUploadAndShowIt() throws Exception {
        AddFaDanActivity form = ticketForm("330100200012345678");
        open(R.id.ticketImage);
        assertEquals("选择图片", text(R.id.title));
        click(R.id.take_picture);
        // The chooser starts the camera for a result; its intent carries the MediaStore uri from
        // which the app later reads the picture.
        Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes its picture to the MediaStore uri it was handed
        File taken = jpeg("camera");
        // Each read of that uri opens the generated file anew; if the file cannot be opened, the
        // test fails rather than handing the app a broken stream.
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(taken);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        ImageView iv = (ImageView) view(R.id.ticketImage);
        waitFor(() -> iv.getTag() != null);
        String cache = DorvarenContext.getInstance().getFileSysDir("cache");
        // The picture is first copied into the cache directory, named by the MD5 of the uri's path
        // plus .jpg.
        assertTrue(new File(cache, MD5.getMD5String(uri.getPath()) + ".jpg").exists());
        assertTrue(iv.getTag().toString().startsWith("http://localhost:" + PORT + "/upload/"));
        // the uploaded picture comes back from the server into the slot
        waitFor(() -> iv.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // A width of 40 and a strongly red pixel at (5,5) identify the generated picture after its
        // round trip through the server.
        assertTrue(Color.red(shown.getPixel(5, 5)) > 200 && Color.green(shown.getPixel(5, 5)) < 50);
    }

    @Test
    public void onlyOneUsablePictureIsUploadedAndLargeOnesAreShrunk() throws Exception {
        AddFaDanActivity form = ticketForm("330100200012345678");
        ImageView iv = (ImageView) view(R.id.ticketImage);
        // a cancelled camera leaves the slot empty
        open(R.id.ticketImage);
        click(R.id.take_picture);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        settle();
        assertNull(iv.getTag());
        // two pictures from the album
        open(R.id.ticketImage);
        album(form, jpeg("one"), jpeg("two"));
        // The album answers with more pictures than the chooser's maximum of one, which yields the
        // choose_picture_tips_2 toast.
        assertEquals(app.getString(R.string.choose_picture_tips_2), toast());
        // a picture deleted from the album meanwhile
        File gone = jpeg("gone");
        assertTrue(gone.delete());
        open(R.id.ticketImage);
        album(form, gone);
        // Loading the vanished file fails asynchronously, so the test waits for the load_pic_fail
        // toast before checking that the slot is still empty.
        waitFor(() -> app.getString(R.string.load_pic_fail).equals(toast()));
        settle();
        assertNull(iv.getTag());
        // a large photo goes up with its longer side cut to 1280 px
        open(R.id.ticketImage);
        album(form, jpeg("big", 3000, 2000));
        waitFor(() -> iv.getTag() != null);
        BufferedImage uploaded = ImageIO.read(new URL(iv.getTag().toString()));
        // Scaling 3000×2000 so that the longer side is 1280 gives a height of 2000 × 1280 / 3000 =
        // 853.3, truncated to 853.
        assertEquals(1280, uploaded.getWidth());
        assertEquals(853, uploaded.getHeight());
    }

    /** With the picture chooser open: the album answers with these files, which the album's screen itself never gives. */
    private void album(Activity form, File... files) {
        click(R.id.photo_album);
        Intent pickIntent = nextIntent(ChoosePictureActivity.class);
        // The chooser asks the album for at most one picture.
        assertEquals(1, pickIntent.getIntExtra("max", 0));
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getAbsolutePath());
        }
        // The reply carries the file paths as a string list under the data extra.
        shadowOf(form).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));
    }
}
