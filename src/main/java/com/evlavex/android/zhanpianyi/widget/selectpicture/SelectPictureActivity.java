/*
 * Lists every .jpg, .jpeg and .png file found under external storage in a grid, newest first, and
 * lets the user tick up to maxNum of them. onCreate scans and sorts the paths into pictures before
 * the adapter is attached; selected holds the ticked paths in tap order and drives both the check
 * marks and the OK button. OK returns selected as "intent_selected_picture" with RESULT_OK; the
 * back button in the title finishes with no result set.
 */
package com.evlavex.android.zhanpianyi.widget.selectpicture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks up to {@code intent_max_num} pictures from the device's storage. Answers RESULT_OK with the chosen
 * file paths in {@code intent_selected_picture} (ArrayList&lt;String&gt;).
 */
public class SelectPictureActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private int maxNum;
	private final List<String> pictures = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private Button okButton;
	private PictureAdapter adapter;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_picture);
		// Defaults to 9 when the caller gives no limit.
		maxNum = getIntent().getIntExtra("intent_max_num", 9);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_no_res_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_no_res_bg);
		((TextView) findViewById(R.id.title_text)).setText(R.string.select_picture_title);
		findViewById(R.id.left_title_img).setOnClickListener(this);
		okButton = (Button) findViewById(R.id.select_picture_ok);
		okButton.setOnClickListener(this);
		collect(Environment.getExternalStorageDirectory());
		Collections.sort(pictures, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Compares b to a, so later modification times come first.
				return Long.compare(new File(b).lastModified(), new File(a).lastModified());
			}
		});
		GridView grid = (GridView) findViewById(R.id.select_picture_grid);
		adapter = new PictureAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		findViewById(R.id.select_picture_empty).setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
		updateOkButton();
	}

	/** Adds the picture files under dir, its sub-folders included. */
	private void collect(File dir) {
		// listFiles gives null for a non-folder or a folder that cannot be read, which ends this
		// branch.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				// Folders whose names start with a dot are not scanned; the lowercased name lets
				// upper-case extensions such as .JPG match too.
				if (!name.startsWith(".")) {
					collect(f);
				}
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				pictures.add(f.getAbsolutePath());
			}
		}
	}

	private void updateOkButton() {
		// Shows the picked count against maxNum and disables OK while nothing is picked, so OK
		// never returns an empty list.
		okButton.setText(getString(R.string.select_picture_ok, selected.size(), maxNum));
		okButton.setEnabled(!selected.isEmpty());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = pictures.get(position);
		// Unticking always works; a new tick at the limit shows a toast and changes nothing.
		// Example with maxNum 9: with nine picked, tapping a tenth picture is refused, while
		// tapping a picked one drops the count to eight.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= maxNum) {
			Toast.makeText(this, getString(R.string.select_picture_max, maxNum), Toast.LENGTH_SHORT).show();
			return;
		} else {
			selected.add(path);
		}
		adapter.notifyDataSetChanged();
		updateOkButton();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.select_picture_ok) {
			Intent data = new Intent();
			data.putExtra("intent_selected_picture", selected);
			setResult(RESULT_OK, data);
		}
		// Only the OK click sets a result; the title-bar back button finishes without one, so the
		// caller sees a cancelled result.
		finish();
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are rebound in full, image and check mark alike, so nothing carries
			// over from the cell's previous position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.wealth_select_picture_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.select_picture_item_img);
			bitmapUtils.display(image, pictures.get(position));
			convertView.findViewById(R.id.select_picture_item_check)
					.setVisibility(selected.contains(pictures.get(position)) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
