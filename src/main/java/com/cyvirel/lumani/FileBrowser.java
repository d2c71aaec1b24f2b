package com.cyvirel.lumani;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.comparator.NameFileComparator;

/**
 * Lists the folders and files of one folder, starting at the external storage root. A tap on a
 * folder (or "..") enters it and reports it with onDirItemClick; a tap on a file reports it with
 * onFileItemClick. Items are reported as full paths. Files are filtered by wildcardStr and left
 * out when onlyFolder is set.
 */
public class FileBrowser extends ListView implements AdapterView.OnItemClickListener {

	/**
	 * Set by FileBrowseActivity: 0 pick a file, 1 pick a folder, 2 browse only. Static, so shared by
	 * every FileBrowser.
	 */
	public static int browsePath;
	public static String wildcardStr = "*";
	public boolean onlyFolder = false;

	private OnFileBrowserListener onFileBrowserListener;
	private File currentDir;
	/**
	 * Index-aligned with the adapter rows; the ".." row holds the parent folder.
	 */
	private List<File> entries = new ArrayList<File>();
	private ArrayAdapter<String> adapter;

	public FileBrowser(Context context) {
		this(context, null);
	}

	public FileBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		setAdapter(adapter);
		setOnItemClickListener(this);
		currentDir = Environment.getExternalStorageDirectory();
	}

	public void setOnFileBrowserListener(OnFileBrowserListener listener) {
		onFileBrowserListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// FileBrowseActivity sets the filter and onlyFolder after inflating, so the listing waits
		// until the view is shown.
		browseTo(currentDir);
	}

	/**
	 * Fills the list with ".." (unless at the top), the folders, then the matching files, each
	 * sorted by name.
	 */
	private void browseTo(File dir) {
		currentDir = dir;
		entries.clear();
		List<String> names = new ArrayList<String>();

		if (dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			names.add("..");
		}

		File[] files = dir.listFiles();
		// An unreadable folder lists as empty.
		if (files == null)
			files = new File[0];
		Arrays.sort(files, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);

		for (File f : files) {
			if (f.isDirectory()) {
				entries.add(f);
				names.add(f.getName() + "/");
			}
		}
		if (!onlyFolder) {
			for (File f : files) {
				if (!f.isDirectory() && FilenameUtils.wildcardMatch(f.getName(), wildcardStr)) {
					entries.add(f);
					names.add(f.getName());
				}
			}
		}

		adapter.clear();
		adapter.addAll(names);
		setSelection(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File f = entries.get(position);
		if (f.isDirectory()) {
			browseTo(f);
			if (onFileBrowserListener != null)
				onFileBrowserListener.onDirItemClick(f.getAbsolutePath());
		}
		else {
			if (onFileBrowserListener != null)
				onFileBrowserListener.onFileItemClick(f.getAbsolutePath());
		}
	}
}
