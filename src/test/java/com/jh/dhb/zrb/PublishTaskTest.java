/*
 * Publishes a task end to end as user 1 and follows it into the list and its detail. Two PNGs of
 * different colours are written to the pictures directory first, so the album can offer them and
 * the downloaded image can later be matched to one of them. The form is reached from my tasks
 * through the six-item category menu, then gets an address, an end time, a detail, a reward and
 * two album photos before a long press publishes it. A pull-down refresh must bring the detail
 * into my list, and its detail screen must show two images whose pager intent and served bytes are
 * checked.
 */
package com.jh.dhb.zrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import base.org.dhb.frame.widget.AdvancedAutoCompleteTextView;
import base.org.dhb.frame.widget.wheel.WheelView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jh.dhb.MainActivity;
import com.jh.dhb.R;
import com.jh.dhb.activity.photo.AlbumActivity;
import com.jh.dhb.activity.zrb.PublishTaskAct;
import com.jh.dhb.activity.zrb.ZrbTaskAct;
import com.jh.dhb.activity.zrb.ZrbTaskDetailAct;
import com.jh.dhb.core.picturePreview.ImagePagerActivity;
import com.jh.dhb.entity.ImageInfo;

/** 找人帮 job 1: publish a task of a category from the home tile, with an address, an end time and two photos. */
@RunWith(RobolectricTestRunner.class)
public class PublishTaskTest extends Zrb {

	@Test
	public void publishesATaskWithPhotosThatShowsInMyList() throws Exception {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The album can only list the images if the directory exists before the files are written
		// into it.
		pictures.mkdirs();
		for (int i = 1; i <= 2; i++) {
			Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			// Red for the first file and blue for the second make the two PNGs differ in bytes.
			b.eraseColor(i == 1 ? Color.RED : Color.BLUE);
			try (FileOutputStream out = new FileOutputStream(new File(pictures, "zrb" + i + ".png"))) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		MainActivity main = Zrb.login("1").get();
		ActivityController<ZrbTaskAct> list = Zrb.openMyTasks(main);
		list.get().findViewById(R.id.publish_task).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		GridView categories = (GridView) menu.findViewById(R.id.altdog_menugrid);
		assertEquals(6, categories.getAdapter().getCount());
		Zrb.tapItem(categories, 2); // 娱乐
		ActivityController<PublishTaskAct> pubC = Zrb.start(list.get(), PublishTaskAct.class);
		PublishTaskAct pub = pubC.get();
		assertEquals("娱乐", ((TextView) pub.findViewById(R.id.action_bar_title_publictask)).getText().toString());

		// the address: suggestions of the places data in the current city
		Zrb.waitFor(() -> false, 200);
		AutoCompleteTextView address = ((AdvancedAutoCompleteTextView) pub.findViewById(R.id.zrb_publish_task_adress_e))
				.getAutoCompleteTextView();
		Zrb.pickWulinYintai(address);
		assertEquals("武林银泰百货", address.getText().toString());
		assertEquals("30.2752", ((TextView) pub.findViewById(R.id.simple_item_lat)).getText().toString());

		// the end time: tomorrow on the wheel
		pub.findViewById(R.id.zrb_publish_endtime).performClick();
		AlertDialog wheel = ShadowAlertDialog.getLatestAlertDialog();
		// Only the first wheel moves, to item 1; the others keep what the dialog set.
		Zrb.views(wheel.getWindow().getDecorView(), WheelView.class).get(0).setCurrentItem(1);
		wheel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView end = (TextView) pub.findViewById(R.id.zrb_publish_endtime);
		assertTrue(Zrb.waitFor(() -> end.getText().length() > 0, 1000));

		// System.nanoTime makes the detail unique, so the list search below finds this run's task
		// and no older one.
		String detail = "周六来玩狼人杀 " + System.nanoTime();
		Zrb.type(pub, R.id.zrb_publish_task_detail_e, detail);
		Zrb.type(pub, R.id.zrb_publish_offer_count_e, "5");

		// two photos from the album
		GridView photos = (GridView) pub.findViewById(R.id.noScrollgridview);
		// Tapping cell 0 opens a popup whose photo item starts the album.
		Zrb.tapItem(photos, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		ActivityController<AlbumActivity> album = Zrb.start(pub, AlbumActivity.class);
		GridView images = (GridView) album.get().findViewById(com.king.photo.R.id.myGrid);
		Zrb.tapItem(images, 0);
		// Items 0 and 1 are the two PNGs written above.
		Zrb.tapItem(images, 1);
		album.get().findViewById(com.king.photo.R.id.ok_button).performClick();
		// A pause and resume, as when coming back from the album, is what lets the form take in
		// the album's choice.
		pubC.pause().resume();
		assertEquals(3, photos.getAdapter().getCount()); // two photos and the add cell

		pub.findViewById(R.id.btn_publish_task).performLongClick();
		// The form finishing is the sign that publishing worked; the wait allows up to 10 s.
		assertTrue(Zrb.waitFor(pub::isFinishing, 10000));

		// back in my list: a pull-down brings the new task to the top
		PullToRefreshListView ptr = (PullToRefreshListView) list.get().findViewById(R.id.task_list_zrb);
		Zrb.pull(ptr, true);
		ListView rows = ptr.getRefreshableView();
		assertTrue(Zrb.waitFor(() -> Zrb.texts(rows).contains(detail), 5000));

		// its detail shows the two photos as the server stored them
		Zrb.tapItem(rows, 1);
		ZrbTaskDetailAct act = Zrb.start(list.get(), ZrbTaskDetailAct.class).get();
		GridView shown = (GridView) act.findViewById(R.id.image_gridview_zrb_detail);
		assertEquals(2, shown.getAdapter().getCount());
		String url = ((ImageInfo) shown.getAdapter().getItem(0)).getImageUrl();
		// Tapping the second image starts the pager at index 1, carrying both image URLs.
		Zrb.tapItem(shown, 1);
		Intent pager = shadowOf(act).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("image_index", -1));
		assertEquals(2, pager.getStringArrayListExtra("image_urls").size());
		// The server may store the photos in either order, so the first image's bytes may match
		// either file.
		byte[] sent = Zrb.get(url);
		assertTrue(Arrays.equals(sent, Files.readAllBytes(new File(pictures, "zrb1.png").toPath()))
				|| Arrays.equals(sent, Files.readAllBytes(new File(pictures, "zrb2.png").toPath())));
	}
}
