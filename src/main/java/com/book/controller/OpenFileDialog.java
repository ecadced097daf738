package com.book.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.solbeno.newui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dialog that browses the folders of the external storage and hands the chosen file to a
 * callback.
 */
public class OpenFileDialog {

	/**
	 * Shows, on the UI thread, a list that starts at the external storage root: a ".." row to go
	 * up (not at the root), the folders, then the files whose extension is one of suffix (like
	 * ".txt;.zip;", case ignored), each in name order. images gives the icons: ".." and "." for
	 * the up row and the folders, the extension in lower case without the dot for a file, ""
	 * for a file whose extension has none. Clicking a folder opens it; clicking a file closes the
	 * dialog and calls callback with "path" = the file's absolute path. What the callback throws
	 * is logged and shown as a toast. id is not used.
	 */
	public static void createDialog(int id, final Context context, final String title,
			final CallbackBundle callback, final String suffix,
			final Map<String, Integer> images) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				FileList list = new FileList(context, callback, suffix, images);
				list.dialog = new AlertDialog.Builder(context).setTitle(title)
						.setView(list.listView).create();
				list.dialog.show();
			}
		});
	}

	private static class FileList implements AdapterView.OnItemClickListener {
		private final Context context;
		private final CallbackBundle callback;
		private final Map<String, Integer> images;
		private final List<String> suffixes = new ArrayList<String>();
		private final String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		private String path = root;
		private List<Map<String, Object>> rows;
		final ListView listView;
		Dialog dialog;

		FileList(Context context, CallbackBundle callback, String suffix,
				Map<String, Integer> images) {
			this.context = context;
			this.callback = callback;
			this.images = images;
			for (String s : suffix.split(";")) {
				if (s.length() > 0) {
					suffixes.add(s.toLowerCase());
				}
			}
			listView = new ListView(context);
			// lets a caller (or a test) find the list with dialog.findViewById
			listView.setId(android.R.id.list);
			listView.setOnItemClickListener(this);
			refresh();
		}

		private void refresh() {
			rows = new ArrayList<Map<String, Object>>();
			if (!path.equals(root)) {
				rows.add(row("..", new File(path).getParent(), icon("..")));
			}
			File[] files = new File(path).listFiles();
			if (files == null) {
				files = new File[0];
			}
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File o1, File o2) {
					return o1.getName().compareToIgnoreCase(o2.getName());
				}
			});
			List<Map<String, Object>> fileRows = new ArrayList<Map<String, Object>>();
			for (File f : files) {
				String name = f.getName();
				if (f.isDirectory()) {
					rows.add(row(name, f.getAbsolutePath(), icon(".")));
				} else if (accepts(name)) {
					String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
					fileRows.add(row(name, f.getAbsolutePath(),
							images.containsKey(ext) ? icon(ext) : icon("")));
				}
			}
			rows.addAll(fileRows);
			listView.setAdapter(new SimpleAdapter(context, rows, R.layout.filedialogitem,
					new String[] { "img", "name", "path" }, new int[] {
							R.id.filedialogitem_img, R.id.filedialogitem_name,
							R.id.filedialogitem_path }));
		}

		private boolean accepts(String name) {
			String n = name.toLowerCase();
			for (String s : suffixes) {
				if (n.endsWith(s)) {
					return true;
				}
			}
			return false;
		}

		private Integer icon(String key) {
			Integer img = images.get(key);
			return img != null ? img : Integer.valueOf(R.drawable.filedialog_file);
		}

		private Map<String, Object> row(String name, String path, Integer img) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("name", name);
			row.put("path", path);
			row.put("img", img);
			return row;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String p = (String) rows.get(position).get("path");
			if (new File(p).isDirectory()) {
				path = p;
				refresh();
				return;
			}
			dialog.dismiss();
			Bundle bundle = new Bundle();
			bundle.putString("path", p);
			try {
				callback.callback(bundle);
			} catch (Exception e) {
				// UploadHandler's messages ("error:...") are meant for the user.
				Log.e("OpenFileDialog", "callback failed for " + p, e);
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
}
