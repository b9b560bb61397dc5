/*
 * Lets the user browse external storage and sends back the absolute path of the file they tap.
 * show() rebuilds two parallel lists together: files holds each row's File and adapter holds its
 * label, so one row position indexes both. Tapping a directory calls show() again, and tapping a
 * file finishes with RESULT_OK. After a permission answer, the current directory is listed again,
 * because a listing made before access was granted can come back empty.
 */
package com.valvadex.hitcc.chat.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hitcc.tcchr.R;
import com.valvadex.hitcc.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Written from its callers: browses external storage; tapping a folder opens it, ".." goes up,
 * tapping a file returns its path as the extra "choosed_file_path" with RESULT_OK.
 */
public class FileExplorerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * The top of browsing: show() adds no ".." row here, so the user can never climb above it.
	 */
	private File root = Environment.getExternalStorageDirectory();
	private File current;
	private List<File> files = new ArrayList<File>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		checkPermission(checkPhotoAlbumPermissions);
		show(root);
	}

	private void show(File dir) {
		current = dir;
		setTitle(dir.getName());
		files.clear();
		adapter.clear();
		// Below root, row 0 is ".." backed by the parent File, so onItemClick sees a directory and
		// moves up one level.
		if (!dir.equals(root)) {
			files.add(dir.getParentFile());
			adapter.add("..");
		}
		// listFiles returns null when the directory can't be read; then only the ".." row, if any,
		// is shown.
		File[] list = dir.listFiles();
		if (list != null) {
			Arrays.sort(list);
			for (File f : list) {
				// Hidden entries are skipped in both lists at once, which keeps each position in
				// files matched to its label.
				if (f.isHidden()) continue;
				files.add(f);
				adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File f = files.get(position);
		if (f.isDirectory()) {
			show(f);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("choosed_file_path", f.getAbsolutePath()));
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		show(current);
	}
}
