package com.cyvirel.lumani;

/**
 * Receives the clicks of a FileBrowser. item is the full path of the clicked file or folder.
 */
public interface OnFileBrowserListener {

	void onFileItemClick(String item);

	void onDirItemClick(String item);
}
