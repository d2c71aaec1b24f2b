/*
 * Holds one listed entry's name, directory, icon, size and check value.
 */
package com.cyvirel.lumani;

import android.graphics.drawable.Drawable;

public class FilesArray 
{
	String fileName;
	String dirPath;
	Drawable drawable;
	int fileSize;
	int check;
	
}
